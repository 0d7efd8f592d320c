/*
 * Handles the two buttons of the location dialog opened by DeviceStateFragment.checkLocation. Both
 * clear the fragment's dialogShown flag and dismiss the dialog.
 */
package app.sport.setting;

import android.content.Intent;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.activityresult.ActivityResultFragment;
import app.bluetooth.HandRingService;
import app.util.PermissionHelper;

import com.ixtetec.device.dialog.DialogConfirm;

class LocationDialogListener implements DialogConfirm.ConfirmListener {
    private final AlertDialog dialog;
    private final DeviceStateFragment fragment;

    LocationDialogListener(DeviceStateFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    /**
     * Opens the system location settings. When that screen returns, GPS is checked again, and if
     * it is on the scan is stopped, the display refreshed and a 30000 ms scan started.
     */
    @Override
    public void onConfirm() {
        fragment.setDialogShown(false);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ActivityResultFragment.startForResult(fragment.getHostActivity(), intent, new ActivityResultFragment.ResultCallback() {
            @Override
            public void onResult(int requestCode, @Nullable Intent data) {
                if(fragment.setLocationEnabled(PermissionHelper.isGpsEnabled(fragment.getHostActivity()))) {
                    HandRingService.getInstance().stopScan();
                    fragment.updateState(null);
                    HandRingService.getInstance().startScan(30000L);
                }
            }
        });
        dialog.dismiss();
    }

    /**
     * Declining stops the HandRingService scan, then refreshes the display with GPS still off.
     */
    @Override
    public void onCancel() {
        fragment.setDialogShown(false);
        HandRingService.getInstance().stopScan();
        fragment.updateState(null);
        dialog.dismiss();
    }
}
