/*
 * Shows one watch face entry (image and name) in a recycler list, with an install button whose
 * label and enabled state depend on whether this entry's resId is the one currently installed on
 * the device. The constructor subscribes to two view-model LiveData streams, the user's device
 * info and install events, both tied to the owner fragment's lifecycle; both feed
 * setCurrentInstalledResId. Binding also reads the latest device info once, so a freshly bound
 * view is correct before any new event arrives. Tapping install sends the resource over Bluetooth,
 * and if the send call reports status 0 the entry is recorded as the current install and the
 * button shows installing, disabled.
 */
package com.ixtetec.device.view.cell;

import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.handring.BTFlash;
import com.ixtetec.device.R;
import com.ixtetec.device.databinding.IxtetecItemWatchPlateBinding;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.data.DeviceFlashData;
import com.ixtetec.device.logic.data.UserDeviceInfo;
import com.ixtetec.device.viewModel.WatchPlateViewModel;
import com.ixtetec.framework.base.BaseActivity;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.http.VolleyHttp;
import com.ixtetec.framework.view.recyclerview.RVBaseCell;
import com.ixtetec.framework.view.recyclerview.RVBaseViewHolder;

public class UIWatchListCell extends RVBaseCell<DeviceFlashData, IxtetecItemWatchPlateBinding>
{
    @Override
    public int getLayoutId()
    {
        return R.layout.ixtetec_item_watch_plate;
    }

    protected BaseActivity<?> mContext;
    protected BaseFragment mOwner;
    protected WatchPlateViewModel mViewModel;

    public UIWatchListCell(BaseActivity<?> context, BaseFragment owner, WatchPlateViewModel viewModel, DeviceFlashData data)
    {
        super(data);

        mContext   = context;
        mOwner     = owner;
        mViewModel = viewModel;

        // Every cell registers its own observers, so each update reaches all cells and each
        // compares it against its own resId; they stay registered for as long as mOwner's
        // lifecycle allows.
        mViewModel.userDeviceInfoLiveData.observe(mOwner, new Observer<UserDeviceInfo>()
        {
            @Override
            public void onChanged(@Nullable UserDeviceInfo info)
            {
                if(info != null)
                    setCurrentInstalledResId(info.resId);
            }
        });

        mViewModel.onInstalledLiveData.observe(mOwner, new Observer<Object[]>()
        {
            @Override
            public void onChanged(@Nullable Object[] values)
            {
                // The array is read by position as name, type, resource id and status; an array
                // shaped differently would throw on these casts. Only status 2 changes the button,
                // and any other status leaves it as it is.
                if(values == null) return;

                String deviceName = (String) values[0];
                int type = (int) values[1];
                int resId = (int) values[2];
                int status = (int) values[3];

                if (status == 2)
                {
                    setCurrentInstalledResId(resId);
                }
            }
        });
    }

    /**
     * Example: with mData.resId 5, an installed id of 5 gives a disabled "installed" button and 7
     * gives an enabled "install" button. Updates that arrive before the view is bound are dropped
     * here, but onRvBaseCellBind reads the current value again.
     */
    protected void setCurrentInstalledResId(int currentInstalledResId)
    {
        if(mBinding == null) return;

        if(mData.resId == currentInstalledResId)
        {
            mBinding.btInstall.setText(R.string.ixtetec_watch_installed);
            mBinding.btInstall.setEnabled(false);
        }
        else
        {
            mBinding.btInstall.setText(R.string.ixtetec_watch_install);
            mBinding.btInstall.setEnabled(true);
        }

    }

    @Override
    protected void onRvBaseCellBind(@NonNull RVBaseViewHolder holder, int position)
    {
        VolleyHttp.postLoadImage(mBinding.ivImage, mData.watchIcon);
        mBinding.ivText.setText(mData.watchName);
        UserDeviceInfo info = mViewModel.userDeviceInfoLiveData.getValue();
        // When no device info has arrived, -1 is passed, so the button shows install unless this
        // entry's own resId is -1.
        setCurrentInstalledResId(info == null ? -1 : info.resId);

        mBinding.btInstall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The listener is set again on every bind, so it always sends the data this cell
                // currently holds. A non-zero status leaves the button unchanged.
                BTFlash.GetInstance().SendInstallRes(mData.name, mData.resVersion, mData.resId, new BlueToothBase.Callback()
                {
                    @Override
                    public void back(int status)
                    {
                        if(status == 0)
                        {
                            LogicMgr.Get(LogicMine.class).setCurInstallWatch(mData);
                            mBinding.btInstall.setText(R.string.ixtetec_watch_installing);
                            mBinding.btInstall.setEnabled(false);
                        }
                    }
                });
            }
        });
    }
}
