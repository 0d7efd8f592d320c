/*
 * One row in a list of scanned Bluetooth LE devices: it shows the device name and reports taps to
 * a caller-supplied listener. The constructor stores the device info, the DeviceInfoData and the
 * listener before inflating and initialising, because init reads mInfo to fill the title. Refresh
 * swaps in new info for the same row. A tap anywhere on the row hands the info that is current at
 * that moment to the listener.
 */
package com.ixtetec.device.view.ui;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.device.R;
import com.ixtetec.device.logic.data.DeviceInfoData;
import com.ixtetec.framework.base.basefragment.BaseFragment;

public class UIDeviceFind extends IxtetecRelativeLayout{

    private TextView mViewTitle;
    private ImageView mViewSignal;

    private Listener mItemClickListener = null;
    private BlueToothBase.LeDeviceInfo mInfo = null;
    private final DeviceInfoData mDeviceInfoData;

    //region PUBLIC FUNC

    public UIDeviceFind(FragmentActivity context, BaseFragment owner, BlueToothBase.LeDeviceInfo info, DeviceInfoData deviceInfoData, Listener itemClickListener)
    {
        super(context, owner);

        mInfo = info;
        mDeviceInfoData = deviceInfoData;
        mItemClickListener = itemClickListener;

        mView = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_ui_device_find, null);
        addView(mView);

        findView();
        init();
    }

    //endregion


    //region PRIVATE FUNC

    private void findView()
    {
        mViewTitle = (TextView)mView.findViewById(R.id.device_find_title);
        mViewSignal = (ImageView)mView.findViewById(R.id.device_find_signal);
    }

    private void init()
    {
        mView.setOnClickListener(OnClick);

        // A null info falls back to the unknown-device string instead of reading mInfo.mDevice.
        mViewTitle.setText(mInfo != null ? mInfo.mDevice.getName() : getResources().getString(R.string.ixtetec_unknown_device));
        showSignal();
    }

    /**
     * Replaces the stored info and rewrites the title with the same null fallback as init, so
     * later taps report the new info. Passing null turns the row into an unknown-device row.
     */
    public void Refresh(BlueToothBase.LeDeviceInfo info)
    {
        mInfo = info;
        mViewTitle.setText(mInfo != null ? mInfo.mDevice.getName() : getResources().getString(R.string.ixtetec_unknown_device));

        showSignal();
    }

    private void showSignal()
    {
        if (mInfo == null)
        {
            return;
        }
    }

    //endregion


    //region CLICK EVENT

    private final IxtetecOnMultiClickListener OnClick = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // The listener may be null, in which case taps are ignored. Otherwise it receives
            // mInfo as it stands now, which can be null.
            if (mItemClickListener != null)
            {
                mItemClickListener.onClick(mInfo);
            }
        }
    };

    //endregion


    //region LIFE EVENT

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    //endregion


    public interface Listener
    {
        void onClick(BlueToothBase.LeDeviceInfo info);
    }

}
