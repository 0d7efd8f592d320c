/*
 * Handles the confirm action of the update-failure prompt from DeviceStateListener by opening a
 * BraceletSettingFragment for the selected device in the host activity.
 */
package com.ixtetec.device.activity;

import app.sport.setting.BraceletSettingFragment;
import app.device.sync.DeviceController;
import app.device.sync.ServiceLocator;
import app.device.model.ProductInfo;

import android.os.Bundle;

import com.ixtetec.device.dialog.DialogConfirm;

public class RetryConfirmListener implements DialogConfirm.ConfirmListener {
    public final DeviceStateListener listener;

    public RetryConfirmListener(DeviceStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm() {
        // Looked up with the class name as tag; a new fragment is built only when none is found,
        // otherwise confirm does nothing.
        BraceletSettingFragment setting = (BraceletSettingFragment)this.listener.hostActivity.getSupportFragmentManager().findFragmentByTag(BraceletSettingFragment.class.getName());
        if (null == setting) {
            ProductInfo device = ServiceLocator.getInstance(DeviceController.class).getSelectedDeviceInfo();
            BraceletSettingFragment settingFragment = new BraceletSettingFragment();
            Bundle bundle = new Bundle();
            // The selected ProductInfo is passed as a Serializable under the key DeviceData.
            bundle.putSerializable("DeviceData", device);
            settingFragment.setArguments(bundle);
            this.listener.hostActivity.showFragment(settingFragment);
        }

    }

    /**
     * Cancel takes no action.
     */
    @Override
    public void onCancel() {
    }
}
