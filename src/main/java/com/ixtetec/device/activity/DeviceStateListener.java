/*
 * Turns device-controller callbacks into dialog updates on the host activity. The status, session
 * and resource callbacks rewrite the title, content and confirm-button state of the activity's
 * progress or wait dialog. Several of them pick update or reset wording from
 * DeviceController.isWorking(). Status codes 5 to 9 also queue a reconnect, login and state query
 * on the UI thread when Bluetooth is on. One failure case and device selection open a
 * DialogConfirm instead; its confirm either opens a settings fragment through RetryConfirmListener
 * or makes the chosen device active and starts the work for its devType.
 */
package com.ixtetec.device.activity;

import app.bluetooth2.BluetoothUtils;
import app.device.sync.DeviceController;
import app.device.sync.DeviceLoginManager;
import app.device.sync.ServiceLocator;
import app.device.sync.StepDataManager;
import app.device.model.DeviceInfo;
import app.device.model.ProductInfo;

import com.ixtetec.device.R;
import com.ixtetec.device.dialog.DialogConfirm;
import com.ixtetec.device.dialog.DialogTips;

import java.util.Locale;

/**
 * Holds no state besides the host activity; callbacks that depend on device state read it from
 * DeviceController through ServiceLocator at call time.
 */
public class DeviceStateListener implements DeviceController.DeviceListener {
    /**
     * Public so RetryConfirmListener can reach the activity's fragment manager and showFragment
     * through this listener; every dialog helper call below passes it as the owning activity.
     */
    public final TDHandRingStateActivity hostActivity;

    public DeviceStateListener(TDHandRingStateActivity activity) {
        this.hostActivity = activity;
    }

    @Override
    public void onStatusChanged(int state, int errCode, int errReason, DeviceInfo deviceInfo) {
        // Codes 5 through 9 hand the reconnect to runOnUiThread, but the dialog updates below run
        // at once on the calling thread, so off the UI thread they may happen before the
        // reconnect. Code 9 has no dialog branch below, so for it this block is the only effect.
        if (state == 5 || state == 6 || state == 7 || state == 8 || state == 9) {
            hostActivity.runOnUiThread(
                () -> {
                    // Reconnection is skipped entirely while Bluetooth is off, and nothing in this
                    // class retries it later.
                    if (BluetoothUtils.isBluetoothEnabled(hostActivity)) {
                        // Order is reconnect, then login flow, then device-state query, each on a
                        // service instance fetched from ServiceLocator.
                        ServiceLocator.getInstance(DeviceController.class).reconnectDevice();
                        ServiceLocator.getInstance(StepDataManager.class).startLoginFlow();
                        ServiceLocator.getInstance(DeviceLoginManager.class).queryDeviceState();
                    }
                }
            );
        }

        // Fallback label used in the formatted titles and messages when no DeviceInfo is passed;
        // otherwise it is replaced by the ProductInfo description looked up by devId.
        String desc = "设备";
        if (deviceInfo != null) {
            ProductInfo device = ServiceLocator.getInstance(DeviceController.class).getDeviceInfo(deviceInfo.devId);
            desc = device.desc;
        }

        // Codes not handled here, for example 0 or 9, leave the dialogs untouched. In each
        // progress branch showProgress runs before getProgressDialog so the setters act on the
        // shown dialog, and isWorking() chooses update wording with the device label or reset
        // wording.
        if (state == 6) {
            if (ServiceLocator.getInstance(DeviceController.class).isWorking()) {
                // Only while working: the progress dialog is dismissed and its reference cleared
                // before the failure prompt appears, so the two are not shown together; the null
                // check covers the case where no progress dialog exists.
                if (TDHandRingStateActivity.getProgressDialog(hostActivity) != null) {
                    TDHandRingStateActivity.getProgressDialog(hostActivity).dismiss();
                    TDHandRingStateActivity.setProgressDialog(hostActivity, (DialogTips)null);
                }

                // The failure text embeds errCode then errReason; confirming hands off to
                // RetryConfirmListener, which opens the settings fragment when it is not already
                // present.
                DialogConfirm.showWithButtons(hostActivity, hostActivity.getResources().getString(R.string.ixtetec_dev_updatefail_title), String.format(hostActivity.getResources().getString(R.string.ixtetec_dev_updatefail_content), errCode, errReason), hostActivity.getResources().getString(R.string.ixtetec_dev_updatefail_confirm), hostActivity.getResources().getString(R.string.ixtetec_cancel), 2, new RetryConfirmListener(this));
            } else {
                // When not working, the same error codes are shown inside the progress dialog
                // instead of a separate prompt, with confirm enabled.
                TDHandRingStateActivity.showProgress(hostActivity);
                TDHandRingStateActivity.getProgressDialog(hostActivity).setConfirmEnabled(true);
                TDHandRingStateActivity.getProgressDialog(hostActivity).setTitle(hostActivity.getResources().getString(R.string.ixtetec_reset_title));
                TDHandRingStateActivity.getProgressDialog(hostActivity).setContent(String.format(hostActivity.getResources().getString(R.string.ixtetec_reset_state_err), errCode, errReason));
            }
        } else if (state == 7) {
            String title = "";
            String content = "";
            if (ServiceLocator.getInstance(DeviceController.class).isWorking()) {
                title = String.format(hostActivity.getResources().getString(R.string.ixtetec_update_title), desc);
                content = hostActivity.getResources().getString(R.string.ixtetec_update_state_powerlow);
            } else {
                title = hostActivity.getResources().getString(R.string.ixtetec_reset_title);
                content = hostActivity.getResources().getString(R.string.ixtetec_update_state_powerlow);
            }

            TDHandRingStateActivity.showProgress(hostActivity);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setConfirmEnabled(true);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setTitle(title);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setContent(content);
        } else if (state == 8) {
            String title = "";
            String content = "";
            if (ServiceLocator.getInstance(DeviceController.class).isWorking()) {
                title = String.format(hostActivity.getResources().getString(R.string.ixtetec_update_title), desc);
                content = String.format(hostActivity.getResources().getString(R.string.ixtetec_update_state_timeout), desc);
            } else {
                title = hostActivity.getResources().getString(R.string.ixtetec_reset_title);
                content = String.format(hostActivity.getResources().getString(R.string.ixtetec_update_state_timeout), desc);
            }

            TDHandRingStateActivity.showProgress(hostActivity);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setConfirmEnabled(true);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setTitle(title);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setContent(content);
        } else if (state == 1) {
            String title = "";
            String content = "";
            if (ServiceLocator.getInstance(DeviceController.class).isWorking()) {
                title = String.format(hostActivity.getResources().getString(R.string.ixtetec_update_title), desc);
                content = hostActivity.getResources().getString(R.string.ixtetec_update_state_sync);
            } else {
                title = hostActivity.getResources().getString(R.string.ixtetec_reset_title);
                content = hostActivity.getResources().getString(R.string.ixtetec_update_state_sync);
            }

            TDHandRingStateActivity.showProgress(hostActivity);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setConfirmEnabled(true);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setTitle(title);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setContent(content);
        } else if (state == 2) {
            String title = "";
            String content = "";
            if (ServiceLocator.getInstance(DeviceController.class).isWorking()) {
                title = String.format(hostActivity.getResources().getString(R.string.ixtetec_update_title), desc);
                content = hostActivity.getResources().getString(R.string.ixtetec_update_state_seach);
            } else {
                title = hostActivity.getResources().getString(R.string.ixtetec_reset_title);
                content = hostActivity.getResources().getString(R.string.ixtetec_reset_state_seach);
            }

            TDHandRingStateActivity.showProgress(hostActivity);
            DeviceInfo currentDevice = ServiceLocator.getInstance(DeviceController.class).getActiveDevice();
            // Confirm is enabled only when getActiveDevice() returns null; with an active device
            // it is disabled while searching.
            TDHandRingStateActivity.getProgressDialog(hostActivity).setConfirmEnabled(null == currentDevice);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setTitle(title);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setContent(content);
        } else if (state == 3) {
            String title = "";
            String content = "";
            if (ServiceLocator.getInstance(DeviceController.class).isWorking()) {
                title = String.format(hostActivity.getResources().getString(R.string.ixtetec_update_title), desc);
                content = hostActivity.getResources().getString(R.string.ixtetec_update_state_down);
            } else {
                title = hostActivity.getResources().getString(R.string.ixtetec_reset_title);
                content = hostActivity.getResources().getString(R.string.ixtetec_reset_state_down);
            }

            TDHandRingStateActivity.showProgress(hostActivity);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setConfirmEnabled(false);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setTitle(title);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setContent(content);
        } else if (state == 4) {
            String title = "";
            String content = "";
            if (ServiceLocator.getInstance(DeviceController.class).isWorking()) {
                title = String.format(hostActivity.getResources().getString(R.string.ixtetec_update_title), desc);
                // The second format argument is fixed at 0 here, while onSessionChanged passes its
                // mode into the same two strings.
                content = String.format(hostActivity.getResources().getString(R.string.ixtetec_update_state_start), desc, 0);
            } else {
                title = hostActivity.getResources().getString(R.string.ixtetec_reset_title);
                content = String.format(hostActivity.getResources().getString(R.string.ixtetec_reset_state_start), desc, 0);
            }

            TDHandRingStateActivity.showProgress(hostActivity);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setConfirmEnabled(false);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setTitle(title);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setContent(content);
        } else if (state == 5) {
            String title = "";
            String content = "";
            if (ServiceLocator.getInstance(DeviceController.class).isWorking()) {
                title = String.format(hostActivity.getResources().getString(R.string.ixtetec_update_title), desc);
                content = hostActivity.getResources().getString(R.string.ixtetec_update_state_finish);
            } else {
                title = hostActivity.getResources().getString(R.string.ixtetec_reset_title);
                content = hostActivity.getResources().getString(R.string.ixtetec_reset_state_finish);
            }

            TDHandRingStateActivity.showProgress(hostActivity);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setConfirmEnabled(true);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setTitle(title);
            TDHandRingStateActivity.getProgressDialog(hostActivity).setContent(content);
        }

    }

    /**
     * Only progress is used; name, type and state are ignored. The progress value is formatted
     * with the default locale into the wait dialog, which keeps confirm disabled.
     */
    @Override
    public void onResourceProgress(String name, int type, int state, int progress) {
        String title = hostActivity.getResources().getString(R.string.ixtetec_write_flash_title);
        String content = String.format(Locale.getDefault(), hostActivity.getResources().getString(R.string.ixtetec_write_flash_state_start), progress);
        TDHandRingStateActivity.showWait(hostActivity);
        TDHandRingStateActivity.getWaitDialog(hostActivity).setConfirmEnabled(false);
        TDHandRingStateActivity.getWaitDialog(hostActivity).setTitle(title);
        TDHandRingStateActivity.getWaitDialog(hostActivity).setContent(content);
    }

    @Override
    public void onTransferStatus(String name, int type, int state, int transType, int errCode) {
        // The wait dialog is shown first so the setters below act on it; the title is always the
        // write-flash title.
        TDHandRingStateActivity.showWait(hostActivity);
        int titleId = R.string.ixtetec_write_flash_title;
        String content = "";
        // errCode 0 is the success path: transType 1 keeps confirm disabled with the
        // wait-for-watch message, and any other transType enables confirm with the finished
        // message. Any nonzero errCode is formatted into the error message and enables confirm.
        if (errCode == 0) {
            if (transType == 1) {
                content = hostActivity.getResources().getString(R.string.ixtetec_write_flash_state_finish_wait_watch);
                TDHandRingStateActivity.getWaitDialog(hostActivity).setConfirmEnabled(false);
            } else {
                content = hostActivity.getResources().getString(R.string.ixtetec_write_flash_state_finish);
                TDHandRingStateActivity.getWaitDialog(hostActivity).setConfirmEnabled(true);
            }
        } else {
            content = String.format(hostActivity.getResources().getString(R.string.ixtetec_write_flash_state_err), errCode);
            TDHandRingStateActivity.getWaitDialog(hostActivity).setConfirmEnabled(true);
        }

        TDHandRingStateActivity.getWaitDialog(hostActivity).setTitle(hostActivity.getResources().getString(titleId));
        TDHandRingStateActivity.getWaitDialog(hostActivity).setContent(content);
    }

    /**
     * The message depends only on errCode: 2 gives the finish text, and every other value gives
     * the error text, with a comma and a specific reason added for 1, 3, 4 or 5. For example
     * errCode 4 yields the install error text, a comma, then the err4 text, while errCode 7 yields
     * the bare error text. Confirm is enabled in every case.
     */
    @Override
    public void onResourceStateChanged(String name, int type, int state, int errCode) {
        int titleId = R.string.ixtetec_install_watch_title;
        String content = "";
        if (errCode == 2) {
            content = hostActivity.getResources().getString(R.string.ixtetec_install_watch_finish);
        } else {
            content = hostActivity.getResources().getString(R.string.ixtetec_install_watch_err);
            if (errCode == 1) {
                content = content + "," + hostActivity.getResources().getString(R.string.ixtetec_watch_install_err1);
            } else if (errCode == 3) {
                content = content + "," + hostActivity.getResources().getString(R.string.ixtetec_watch_install_err3);
            } else if (errCode == 4) {
                content = content + "," + hostActivity.getResources().getString(R.string.ixtetec_watch_install_err4);
            } else if (errCode == 5) {
                content = content + "," + hostActivity.getResources().getString(R.string.ixtetec_watch_install_err5);
            }
        }

        TDHandRingStateActivity.showWait(hostActivity);
        TDHandRingStateActivity.getWaitDialog(hostActivity).setConfirmEnabled(true);
        TDHandRingStateActivity.getWaitDialog(hostActivity).setTitle(hostActivity.getResources().getString(titleId));
        TDHandRingStateActivity.getWaitDialog(hostActivity).setContent(content);
    }

    /**
     * Same label lookup as onStatusChanged; mode is the second format argument of the start
     * message, and confirm is disabled while this message shows.
     */
    @Override
    public void onSessionChanged(int mode, DeviceInfo deviceInfo) {
        String desc = "设备";
        if (deviceInfo != null) {
            ProductInfo device = ServiceLocator.getInstance(DeviceController.class).getDeviceInfo(deviceInfo.devId);
            desc = device.desc;
        }

        String title = "";
        String content = "";
        if (ServiceLocator.getInstance(DeviceController.class).isWorking()) {
            title = String.format(hostActivity.getResources().getString(R.string.ixtetec_update_title), desc);
            content = String.format(hostActivity.getResources().getString(R.string.ixtetec_update_state_start), desc, mode);
        } else {
            title = hostActivity.getResources().getString(R.string.ixtetec_reset_title);
            content = String.format(hostActivity.getResources().getString(R.string.ixtetec_reset_state_start), desc, mode);
        }

        TDHandRingStateActivity.showProgress(hostActivity);
        TDHandRingStateActivity.getProgressDialog(hostActivity).setConfirmEnabled(false);
        TDHandRingStateActivity.getProgressDialog(hostActivity).setTitle(title);
        TDHandRingStateActivity.getProgressDialog(hostActivity).setContent(content);
    }

    /**
     * deviceInfo is read without a null check, so callers must pass a device; its ProductInfo desc
     * fills the prompt title.
     */
    @Override
    public void onSelectedDeviceChanged(DeviceInfo deviceInfo) {
        ProductInfo device = ServiceLocator.getInstance(DeviceController.class).getDeviceInfo(deviceInfo.devId);
        String title = String.format(Locale.getDefault(), hostActivity.getResources().getString(R.string.ixtetec_dev_update_title), device.desc);
        String content = hostActivity.getResources().getString(R.string.ixtetec_dev_update_content);
        String confirm = hostActivity.getResources().getString(R.string.ixtetec_dev_update_confirm);
        String cancel = hostActivity.getResources().getString(R.string.ixtetec_cancel);
        // The value 4 is passed to DialogConfirm unchanged; the anonymous listener captures
        // deviceInfo, so the selection is applied only on confirm.
        DialogConfirm.showWithButtons(this.hostActivity, title, content, confirm, cancel, 4, new DialogConfirm.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The device is made active before any follow-up work. devType 1 enables work
                // mode, 2 starts step sync, 3 starts a power check, and any other type only sets
                // the active device.
                ServiceLocator.getInstance(DeviceController.class).setActiveDevice(deviceInfo);
                if (deviceInfo.devType == 1) {
                    ServiceLocator.getInstance(DeviceController.class).setWorkMode(true);
                } else if (deviceInfo.devType == 2) {
                    ServiceLocator.getInstance(StepDataManager.class).handleStepSync(true);
                } else if (deviceInfo.devType == 3) {
                    ServiceLocator.getInstance(DeviceLoginManager.class).startPowerCheck(true);
                }

            }

            // Cancelling leaves the active device unchanged.
            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Shows the same wait dialog as onResourceProgress with progress fixed at 0, with confirm
     * disabled.
     */
    @Override
    public void onResourceFound(String name, int type, int state) {
        String title = this.hostActivity.getResources().getString(R.string.ixtetec_write_flash_title);
        String content = String.format(Locale.getDefault(), this.hostActivity.getResources().getString(R.string.ixtetec_write_flash_state_start), 0);
        TDHandRingStateActivity.showWait(this.hostActivity);
        TDHandRingStateActivity.getWaitDialog(this.hostActivity).setConfirmEnabled(false);
        TDHandRingStateActivity.getWaitDialog(this.hostActivity).setTitle(title);
        TDHandRingStateActivity.getWaitDialog(this.hostActivity).setContent(content);
    }
}
