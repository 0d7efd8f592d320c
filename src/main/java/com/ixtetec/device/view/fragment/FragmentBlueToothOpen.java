/*
 * Asks the user to turn Bluetooth on before searching for a device, and passes the DeviceInfoData
 * from its arguments on to FragmentBlueToothSearch. The search screen is reached in two ways:
 * tapping open when Bluetooth is already on, or the handring Bluetooth listener reporting that it
 * was enabled after the open request. That listener is registered in init and removed in
 * onDestroyView.
 */
package com.ixtetec.device.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.utils.BluetoothPermissionUtil;
import com.ixtetec.device.R;
import com.ixtetec.device.logic.data.DeviceInfoData;
import com.ixtetec.device.view.ui.IxtetecOnMultiClickListener;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.view.UIHead;

public class FragmentBlueToothOpen extends BaseFragment
{
    private UIHead mViewHead;
    private TextView mBtnOpen;
    /**
     * This can be null when the fragment has no arguments; it is forwarded as it is.
     */
    private DeviceInfoData mDeviceInfoData;
    private int mBarColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflating with a null parent means the root's layout_ attributes are not applied against
        // any container.
        mView = inflater.inflate(R.layout.ixtetec_fragment_bluetooth_open,null);
        if(getArguments() != null)
            mDeviceInfoData = (DeviceInfoData) getArguments().getSerializable("DeviceData");
        findView();
        init();
        return mView;
    }

    private void findView()
    {
        mViewHead = mView.findViewById(R.id.bluetoothopen_head);
        mBtnOpen = mView.findViewById(R.id.bluetoothopen_open);
    }

    private void init()
    {
        mViewHead.setOnClickButtonListener(OnBack);
        mBtnOpen.setOnClickListener(OnOpen);
        mViewHead.hideLine(true);
        BlueToothHandring.GetInstance().AddListener(mBluetoothListener,getClass().getName());
    }

    private final UIHead.OnClickButtonListener OnBack = new UIHead.OnClickButtonListener()
    {
        @Override
        public void onBack()
        {
            goBack(false);
        }

        @Override
        public void onClickItem(View view)
        {

        }
    };

    private final IxtetecOnMultiClickListener OnOpen = new IxtetecOnMultiClickListener() {
        // If checkBlueTooth reports Bluetooth as available, the search screen opens at once.
        // Otherwise only an enable request is made, and the search screen opens later from
        // OnBluetoothEnable.
        @Override
        public void onMultiClick(View v) {
            if(BluetoothPermissionUtil.checkBlueTooth(mContext))
            {
                FragmentBlueToothSearch fragment = new FragmentBlueToothSearch();
                Bundle bundle = new Bundle();
                bundle.putSerializable("DeviceData",mDeviceInfoData);
                fragment.setArguments(bundle);
                addFragment(fragment);
            }
            else
            {
                BluetoothPermissionUtil.openBlueTooth(mContext);
            }
        }
    };


    @Override
    public void onDestroyView() {
        // Removing the listener before super ensures no enable callback tries to add a fragment
        // after the view is gone.
        BlueToothHandring.GetInstance().RemoveListener(mBluetoothListener);
        super.onDestroyView();
    }

    BlueToothBase.Listener mBluetoothListener = new BlueToothBase.Listener()
    {
        @Override
        public void OnBluetoothEnable(boolean enable)
        {
            // Only the change to enabled is handled; a disable notice is ignored.
            if(enable)
            {
                FragmentBlueToothSearch fragment = new FragmentBlueToothSearch();
                Bundle bundle = new Bundle();
                bundle.putSerializable("DeviceData",mDeviceInfoData);
                fragment.setArguments(bundle);
                addFragment(fragment);
            }
        }
    };
}
