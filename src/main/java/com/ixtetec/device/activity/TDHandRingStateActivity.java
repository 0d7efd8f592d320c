/*
 * Hosts one fragment whose class name arrives in the launch intent, and turns device update,
 * reset, flash-write and watch-install events into on-screen dialogs. getLaunchIntent packs a
 * fragment's arguments and class name, and onViewInit rebuilds that fragment by reflection on a
 * fresh start, or reloads saved logic and Bluetooth state on recreation. Listeners on four logic
 * modules are registered in onViewInit and removed in onDestroy. The sync listeners only show a
 * toast, while LogicMine events drive two create-once DialogTips: one for update and reset
 * progress, one for flash and install results. onStart, onStop and onSaveInstanceState keep the
 * Bluetooth handring singleton's background flag and saved state in step with the activity.
 */
package com.ixtetec.device.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.BlueToothUpdate;
import com.ixtetec.bluetooth.utils.BluetoothPermissionUtil;
import com.ixtetec.device.R;
import com.ixtetec.device.databinding.TdHandringStateActivityBinding;
import com.ixtetec.device.dialog.DialogConfirm;
import com.ixtetec.device.dialog.DialogTips;
import com.ixtetec.device.logic.LogicFitnessRing;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.LogicRunSpirit;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.DeviceInfoData;
import com.ixtetec.device.logic.data.UserDeviceInfo;
import com.ixtetec.device.view.fragment.FragmentBraceletSetting;
import com.ixtetec.framework.base.BaseActivity;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.StringUtil;
import com.ixtetec.framework.utils.TipsUtil;

import java.util.List;
import java.util.Locale;

public class TDHandRingStateActivity extends BaseActivity<TdHandringStateActivityBinding> {

    /**
     * Builds the intent that onViewInit reads back: the fragment's arguments, when present, are
     * copied as extras, and its fully qualified class name is added under "fragmentName". The name
     * is put after the arguments, so a "fragmentName" key inside the arguments would be
     * overwritten.
     */
    public static Intent getLaunchIntent(Context context, BaseFragment fragment) {
        Intent result = new Intent(context, TDHandRingStateActivity.class);
        if (fragment.getArguments() != null) {
            result.putExtras(fragment.getArguments());
        }

        result.putExtra("fragmentName", fragment.getClass().getName());
        return result;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.td_handring_state_activity;
    }

    @Override
    protected void onViewInit(Bundle savedInstanceState) {
        super.onViewInit(savedInstanceState);
        // The fragment is built from the intent only on a fresh start; after recreation the
        // fragment manager restores its fragments itself, so adding one here again would duplicate
        // it.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            // Every failure path (no extras, blank name, a class that is not a BaseFragment, any
            // reflection error) finishes the activity and returns before any listener is
            // registered.
            if (bundle == null) {
                finish();
                return;
            }

            String cls = bundle.getString("fragmentName");
            if (!StringUtil.isValid(cls)) {
                finish();
                return;
            }

            try {
                // newInstance needs an accessible no-argument constructor; without one it throws,
                // and the catch below finishes the activity.
                Class<?> clazz = Class.forName(cls);
                if (!BaseFragment.class.isAssignableFrom(clazz)) {
                    finish();
                    return;
                }

                BaseFragment baseFragment = (BaseFragment) clazz.newInstance();
                // The whole extras bundle, including the "fragmentName" entry itself, becomes the
                // fragment's arguments.
                baseFragment.setArguments(bundle);
                addFragmentWithoutAni(null, baseFragment, false);
            } catch (Exception e) {
                finish();
                return;
            }
        } else {
            // On recreation, an empty user id from LogicMine triggers reloading both the logic
            // manager and the Bluetooth handring from what onSaveInstanceState stored.
            if (!StringUtil.isValid(LogicMgr.Get(LogicMine.class).getUserId())) {
                LogicMgr.OnLoadState();
                BlueToothHandring.GetInstance().OnLoadState();
            }

        }
        // Each listener is keyed by this class name and is registered on both the fresh and the
        // recreated path; onDestroy removes all four.
        LogicMgr.Get(LogicMine.class).AddListener(mMineListener, getClass().getName());
        LogicMgr.Get(LogicState.class).AddListener(mStateListener, getClass().getName());
        LogicMgr.Get(LogicRunSpirit.class).AddListener(mRunSpiritListener, getClass().getName());
        LogicMgr.Get(LogicFitnessRing.class).AddListener(mFitnessRingListener, getClass().getName());
        // If an update is already running when the activity is created, the progress dialog is
        // shown again at 0% for the connected device. With no connected device, the update is only
        // stopped when a scan is still running, and nothing is done otherwise.
        if(BlueToothUpdate.GetInstance().IsUpdateing()) {
            if (BlueToothUpdate.GetInstance().GetConnectDevice() != null) {
                int resID;
                // Default label, used only when LogicMine has no current device info.
                String desc = "设备";
                DeviceInfoData currentDeviceInfo = LogicMgr.Get(LogicMine.class).getCurDeviceInfo();
                if (currentDeviceInfo != null) {
                    desc = currentDeviceInfo.desc;
                }

                if (LogicMgr.Get(LogicMine.class).GetIsUpdateDev()) {
                    resID = R.string.ixtetec_update_title;
                } else {
                    resID = R.string.ixtetec_reset_title;
                }

                int stateID;
                if (LogicMgr.Get(LogicMine.class).GetIsUpdateDev()) {
                    stateID = R.string.ixtetec_update_state_start;
                } else {
                    stateID = R.string.ixtetec_reset_state_start;
                }

                initDialog();

                mDialogTips.SetConfirmEnable(false);
                // The title format takes the device description; the content format takes the
                // description and a progress of 0, the same arguments UpdateProgressChange later
                // fills with real progress.
                mDialogTips.SetTitle(String.format(Locale.getDefault(), getResources().getString(resID), desc));
                mDialogTips.SetContent(String.format(Locale.getDefault(), getResources().getString(stateID), desc, 0));
            } else {
                if(BlueToothUpdate.GetInstance().IsStartScan()) {
                    LogicMgr.Get(LogicMine.class).StopUpdateDev();
                }
            }
        }
    }

    /**
     * The one update and reset progress dialog, non-null while it is on screen. Every state
     * handler calls initDialog first, so the dialog is created at most once and later events only
     * change its text.
     */
    private DialogTips mDialogTips = null;
    /**
     * Creates and shows the non-cancelable dialog only when none exists; the search text it starts
     * with is replaced right away by the caller's SetTitle and SetContent.
     */
    private void initDialog() {
        if (mDialogTips == null) {
            String title = getResources().getString(R.string.ixtetec_reset_title);
            String content = getResources().getString(R.string.ixtetec_reset_state_seach);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            mDialogTips = new DialogTips(this, null, title, content, null);
            builder.setView(mDialogTips);
            builder.setCancelable(false);

            final AlertDialog dialog = builder.create();
            dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);

            mDialogTips.SetDialog(dialog);
            mDialogTips.setKeepScreenOn(true);
            mDialogTips.SetCallback(new DialogTips.Callback() {
                @Override
                public void OnConfirm() {
                    // Clearing the field before stopping lets the next update event build a new
                    // dialog instead of writing into the dismissed one; confirming also stops
                    // LogicMine's update and the Bluetooth scan.
                    mDialogTips = null;
                    LogicMgr.Get(LogicMine.class).StopUpdateDev();
                    BlueToothUpdate.GetInstance().StopScan();
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * A second dialog for flash-write and watch-install events, so those never overwrite the
     * update dialog's text; it has the same create-once lifecycle.
     */
    private DialogTips mFlashDialogTips = null;
    private void initFlashDialog() {
        if (mFlashDialogTips == null) {
            String title = getResources().getString(R.string.ixtetec_reset_title);
            String content = getResources().getString(R.string.ixtetec_reset_state_seach);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            mFlashDialogTips = new DialogTips(this, null, title, content, null);
            builder.setView(mFlashDialogTips);
            builder.setCancelable(false);

            final AlertDialog dialog = builder.create();
            dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);

            mFlashDialogTips.SetDialog(dialog);
            mFlashDialogTips.setKeepScreenOn(true);
            mFlashDialogTips.SetCallback(new DialogTips.Callback() {
                @Override
                public void OnConfirm() {
                    // Confirming here only closes the dialog and clears the field; unlike the
                    // update dialog, it stops nothing.
                    mFlashDialogTips = null;
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only if some process with foreground importance has the same name as this app's
     * process; a null or empty process list gives false.
     */
    public boolean isRunningForeground (){
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        // 枚举进程
        if(appProcessInfos != null && !appProcessInfos.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
                if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (appProcessInfo.processName.equals(getApplicationInfo().processName)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The background flag is cleared only when the process is confirmed to be in the
        // foreground, while onStop always sets it.
        if (isRunningForeground()) {
            BlueToothHandring.GetInstance().setIsBackground(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        BlueToothHandring.GetInstance().setIsBackground(true);
        getSupportFragmentManager().getFragments();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves logic and Bluetooth state so that onViewInit's recreation path has something to
        // reload.
        LogicMgr.OnSaveState();
        BlueToothHandring.GetInstance().OnSaveState();
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onViewInit; the listeners are removed before super.onDestroy
        // runs.
        LogicMgr.Get(LogicMine.class).RemoveListener(mMineListener);
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
        LogicMgr.Get(LogicRunSpirit.class).RemoveListener(mRunSpiritListener);
        LogicMgr.Get(LogicFitnessRing.class).RemoveListener(mFitnessRingListener);
        if (mDialogTips != null) {
            mDialogTips.dismiss();
            mDialogTips = null;
        }
        if (mFlashDialogTips != null) {
            mFlashDialogTips.dismiss();
            mFlashDialogTips = null;
        }
        super.onDestroy();
    }

    /**
     * The three sync listeners show the same finish toast, whichever device module finished
     * syncing.
     */
    private final LogicState.Listener mStateListener = new LogicState.Listener() {

        @Override
        public void EndSyncData() {
            TipsUtil.show(TDHandRingStateActivity.this,
                    getResources().getString(R.string.ixtetec_state_title_sync_finish));
        }
    };

    private final LogicRunSpirit.Listener mRunSpiritListener = new LogicRunSpirit.Listener() {

        @Override
        public void EndSyncData() {
            TipsUtil.show(TDHandRingStateActivity.this,
                    getResources().getString(R.string.ixtetec_state_title_sync_finish));
        }
    };

    private final LogicFitnessRing.Listener mFitnessRingListener = new LogicFitnessRing.Listener() {

        @Override
        public void EndSyncData() {
            TipsUtil.show(TDHandRingStateActivity.this,
                    getResources().getString(R.string.ixtetec_state_title_sync_finish));
        }
    };

    private final LogicMine.Listener mMineListener = new LogicMine.Listener() {

        // Dispatches on state to set the dialog text. Each branch picks update or reset wording
        // from GetIsUpdateDev: the update title is formatted with the device description, and the
        // reset title is used as it is. Example: state 3 during an update shows the update title
        // with desc and the download text, with confirm disabled.
        @Override
        public void UpdateStateChange(int state, int current, int total, UserDeviceInfo dev) {
            int resID, stateID;
            String desc = "设备";
            // States 5..9 end an update or reset, so log the devices back in
            if (state == 5 || state == 6 || state == 7 || state == 8 || state == 9) {
                // The re-login runs on the UI thread, only when the Bluetooth check passes, and
                // comes on top of the dialog branches below. State 9 has no dialog branch, so it
                // only triggers this re-login.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (BluetoothPermissionUtil.checkBlueTooth(TDHandRingStateActivity.this)) {
                            LogicMgr.Get(LogicMine.class).LoginDevice();
                            LogicMgr.Get(LogicRunSpirit.class).LoginDevice();
                            LogicMgr.Get(LogicFitnessRing.class).LoginDevice();
                        }
                    }
                });
            }

            // desc comes from the registered device info for dev.devId; it keeps the default label
            // when dev is null.
            if (dev != null) {
                DeviceInfoData deviceInfoData = LogicMgr.Get(LogicMine.class).GetDeviceInfoData(dev.devId);
                desc = deviceInfoData.desc;
            }

            // In update mode, state 6 closes the progress dialog and opens a confirm dialog whose
            // failure text is formatted with current and total; in reset mode it shows the error
            // text in the progress dialog with confirm enabled.
            if (state == 6) {
                if (LogicMgr.Get(LogicMine.class).GetIsUpdateDev()) {
                    if (mDialogTips != null) {
                        mDialogTips.dismiss();
                        mDialogTips = null;
                    }
                    DialogConfirm.ShowDialog(TDHandRingStateActivity.this,
                            getResources().getString(R.string.ixtetec_dev_updatefail_title),
                            String.format(getResources().getString(R.string.ixtetec_dev_updatefail_content), current, total),
                            getResources().getString(R.string.ixtetec_dev_updatefail_confirm),
                            getResources().getString(R.string.ixtetec_cancel), DialogConfirm.ID_DEV_UPDATE_FAIL,
                            new DialogConfirm.Callback() {
                                @Override
                                public void OnConfirm() {
                                    // Looks the fragment up by a tag equal to its class name; a
                                    // new one, carrying the current device info under
                                    // "DeviceData", is added only when that lookup finds none.
                                    FragmentBraceletSetting fragment = (FragmentBraceletSetting)
                                            getSupportFragmentManager().findFragmentByTag(FragmentBraceletSetting.class.getName());
                                    if (fragment == null) {
                                        DeviceInfoData deviceInfoData = LogicMgr.Get(LogicMine.class).getCurDeviceInfo();
                                        fragment = new FragmentBraceletSetting();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("DeviceData", deviceInfoData);
                                        fragment.setArguments(bundle);
                                        addFragment(fragment);
                                    }
                                }
                                @Override
                                public void OnCancel() {
                                }
                            });
                }
                else
                {
                    resID = R.string.ixtetec_reset_title;
                    stateID = R.string.ixtetec_reset_state_err;
                    initDialog();

                    // With confirm enabled, the user can close the dialog, and through its
                    // callback that also stops the update and the scan.
                    mDialogTips.SetConfirmEnable(true);
                    mDialogTips.SetTitle(getResources().getString(resID));
                    mDialogTips.SetContent(String.format(getResources().getString(stateID), current, total));
                }

                return;
            }
            else if (state == 7)
            {
                // Low-power state: the content is the same in both modes, and only the title
                // differs.
                String title, content;
                if (LogicMgr.Get(LogicMine.class).GetIsUpdateDev()) {
                    title = String.format(getResources().getString(R.string.ixtetec_update_title), desc);
                    content = getResources().getString(R.string.ixtetec_update_state_powerlow);
                } else {
                    title = getResources().getString(R.string.ixtetec_reset_title);
                    content = getResources().getString(R.string.ixtetec_update_state_powerlow);
                }

                initDialog();
                mDialogTips.SetConfirmEnable(true);
                mDialogTips.SetTitle(title);
                mDialogTips.SetContent(content);
                return;
            }
            else if (state == 8)
            {
                String title, content;
                if (LogicMgr.Get(LogicMine.class).GetIsUpdateDev()) {
                    title = String.format(getResources().getString(R.string.ixtetec_update_title), desc);
                    // The timeout text is formatted with desc in both modes.
                    content = String.format(getResources().getString(R.string.ixtetec_update_state_timeout), desc);
                } else {
                    title = getResources().getString(R.string.ixtetec_reset_title);
                    content = String.format(getResources().getString(R.string.ixtetec_update_state_timeout), desc);
                }

                initDialog();
                mDialogTips.SetConfirmEnable(true);
                mDialogTips.SetTitle(title);
                mDialogTips.SetContent(content);
                return;
            } else if (state == 1) {
                String title, content;
                // Sync state: the text changes with the mode, and confirm stays enabled so the
                // dialog can be closed.
                if (LogicMgr.Get(LogicMine.class).GetIsUpdateDev()) {
                    title = String.format(getResources().getString(R.string.ixtetec_update_title), desc);
                    content = getResources().getString(R.string.ixtetec_update_state_sync);
                } else {
                    title = getResources().getString(R.string.ixtetec_reset_title);
                    content = getResources().getString(R.string.ixtetec_update_state_sync);
                }

                initDialog();
                mDialogTips.SetConfirmEnable(true);
                mDialogTips.SetTitle(title);
                mDialogTips.SetContent(content);
                return;
            } else if (state == 2) {
                String title, content;
                if (LogicMgr.Get(LogicMine.class).GetIsUpdateDev()) {
                    title = String.format(getResources().getString(R.string.ixtetec_update_title), desc);
                    content = getResources().getString(R.string.ixtetec_update_state_seach);
                } else {
                    title = getResources().getString(R.string.ixtetec_reset_title);
                    content = getResources().getString(R.string.ixtetec_reset_state_seach);
                }

                initDialog();
                // During the search, confirm (which stops the update) is enabled only while
                // LogicMine has no current update device; once one is set, the dialog cannot be
                // closed.
                UserDeviceInfo updateDevice = LogicMgr.Get(LogicMine.class).GetCurUpdateDeviceInfo();
                mDialogTips.SetConfirmEnable(updateDevice == null);
                mDialogTips.SetTitle(title);
                mDialogTips.SetContent(content);
                return;
            } else if (state == 3) {
                String title, content;
                if (LogicMgr.Get(LogicMine.class).GetIsUpdateDev()) {
                    title = String.format(getResources().getString(R.string.ixtetec_update_title), desc);
                    content = getResources().getString(R.string.ixtetec_update_state_down);
                } else {
                    title = getResources().getString(R.string.ixtetec_reset_title);
                    content = getResources().getString(R.string.ixtetec_reset_state_down);
                }

                initDialog();
                // The download and start stages disable confirm, so the dialog cannot be closed
                // while they run.
                mDialogTips.SetConfirmEnable(false);
                mDialogTips.SetTitle(title);
                mDialogTips.SetContent(content);
                return;
            }

            else if (state == 4) {
                String title, content;
                if (LogicMgr.Get(LogicMine.class).GetIsUpdateDev()) {
                    title = String.format(getResources().getString(R.string.ixtetec_update_title), desc);
                    content = getResources().getString(R.string.ixtetec_update_state_start);
                } else {
                    title = getResources().getString(R.string.ixtetec_reset_title);
                    content = getResources().getString(R.string.ixtetec_reset_state_start);
                }

                initDialog();
                mDialogTips.SetConfirmEnable(false);
                mDialogTips.SetTitle(title);
                // The content starts at 0%, and UpdateProgressChange later fills the same format
                // with the real value.
                mDialogTips.SetContent(String.format(content, desc, 0));
            }
             else if (state == 5)
            {
                String title, content;
                if (LogicMgr.Get(LogicMine.class).GetIsUpdateDev()) {
                    title = String.format(getResources().getString(R.string.ixtetec_update_title), desc);
                    content = getResources().getString(R.string.ixtetec_update_state_finish);
                } else {
                    title = getResources().getString(R.string.ixtetec_reset_title);
                    content = getResources().getString(R.string.ixtetec_reset_state_finish);
                }

                initDialog();
                // Finish state: confirm is enabled so the dialog can be closed, and the re-login
                // above also runs for this state.
                mDialogTips.SetConfirmEnable(true);
                mDialogTips.SetTitle(title);
                mDialogTips.SetContent(content);
                return;
            }
        }

        @Override
        public void UpdateProgressChange(int current, UserDeviceInfo dev) {
            String desc = "设备";

            if (dev != null) {
                DeviceInfoData deviceInfoData = LogicMgr.Get(LogicMine.class).GetDeviceInfoData(dev.devId);
                desc = deviceInfoData.desc;
            }
            String title, content;
            if (LogicMgr.Get(LogicMine.class).GetIsUpdateDev()) {
                title = String.format(getResources().getString(R.string.ixtetec_update_title), desc);
                content = String.format(getResources().getString(R.string.ixtetec_update_state_start), desc, current);
            } else {
                title = getResources().getString(R.string.ixtetec_reset_title);
                content = String.format(getResources().getString(R.string.ixtetec_reset_state_start), desc, current);
            }

            initDialog();
            mDialogTips.SetConfirmEnable(false);
            mDialogTips.SetTitle(title);
            mDialogTips.SetContent(content);
        }

        @Override
        public void OnUpdateFlashWriteData(String desc, int total, int index, int percent) {
            String title, content;
            title = getResources().getString(R.string.ixtetec_write_flash_title);
            // Only percent is formatted into the text; desc, total and index are not shown.
            content = String.format(Locale.getDefault(), getResources().getString(R.string.ixtetec_write_flash_state_start), percent);

            initFlashDialog();
            mFlashDialogTips.SetConfirmEnable(false);
            mFlashDialogTips.SetTitle(title);
            mFlashDialogTips.SetContent(content);
        }

        @Override
        public void OnUpdateFlashBegin(String desc, int total, int index) {
            String title, content;
            title = getResources().getString(R.string.ixtetec_write_flash_title);
            // The flash dialog opens at 0%, and OnUpdateFlashWriteData then replaces it with the
            // reported percent.
            content = String.format(Locale.getDefault(), getResources().getString(R.string.ixtetec_write_flash_state_start), 0);

            initFlashDialog();
            mFlashDialogTips.SetConfirmEnable(false);
            mFlashDialogTips.SetTitle(title);
            mFlashDialogTips.SetContent(content);
        }

        @Override
        public void OnUpdateFlashEnd(String desc, int total, int index, int percent, int result) {
            initFlashDialog();
            String title, content;
            title = getResources().getString(R.string.ixtetec_write_flash_title);
            if (result == 0) {
                if (percent == 1) {
                    content = getResources().getString(R.string.ixtetec_write_flash_state_finish_wait_watch);
                    mFlashDialogTips.SetConfirmEnable(false);
                } else {
                    content = getResources().getString(R.string.ixtetec_write_flash_state_finish);
                    mFlashDialogTips.SetConfirmEnable(true);
                }
            } else {
                content = String.format(getResources().getString(R.string.ixtetec_write_flash_state_err), result);
                mFlashDialogTips.SetConfirmEnable(true);
            }

            mFlashDialogTips.SetTitle(title);
            mFlashDialogTips.SetContent(content);
        }

        @Override
        public void OnInstallWatchRet(String desc, int total, int index, int result) {
            String title, content;
            title = getResources().getString(R.string.ixtetec_install_watch_title);
            if (result == 2) {
                content = getResources().getString(R.string.ixtetec_install_watch_finish);
            } else {
                content = getResources().getString(R.string.ixtetec_install_watch_err);
                if (result == 1) {
                    content += "," + getResources().getString(R.string.ixtetec_watch_install_err1);
                } else if (result == 3) {
                    content += "," + getResources().getString(R.string.ixtetec_watch_install_err3);
                } else if (result == 4) {
                    content += "," + getResources().getString(R.string.ixtetec_watch_install_err4);
                } else if (result == 5) {
                    content += "," + getResources().getString(R.string.ixtetec_watch_install_err5);
                }
            }

            initFlashDialog();
            mFlashDialogTips.SetConfirmEnable(true);
            mFlashDialogTips.SetTitle(title);
            mFlashDialogTips.SetContent(content);
        }

        @Override
        public void OnDevCanUpdate(UserDeviceInfo dev) {
            String desc = LogicMgr.Get(LogicMine.class).GetDeviceInfoData(dev.devId).desc;
            String title = String.format(Locale.getDefault(), getResources().getString(R.string.ixtetec_dev_update_title), desc);
            String content = getResources().getString(R.string.ixtetec_dev_update_content);
            String confirm = getResources().getString(R.string.ixtetec_dev_update_confirm);
            String cancel = getResources().getString(R.string.ixtetec_cancel);

            DialogConfirm.ShowDialog(TDHandRingStateActivity.this, title, content, confirm,
                    cancel, DialogConfirm.ID_DEV_UPDATE_TIPS, new DialogConfirm.Callback() {
                @Override
                public void OnConfirm() {
                    // The device is always stored in LogicMine, even when LogicRunSpirit or
                    // LogicFitnessRing runs the update; the state 2 handler reads LogicMine's
                    // GetCurUpdateDeviceInfo to decide whether confirm is enabled.
                    LogicMgr.Get(LogicMine.class).SetCurUpdateDeviceInfo(dev);
                    if (dev.devType == 1) {
                        LogicMgr.Get(LogicMine.class).StartUpdateDev(true);
                    } else if (dev.devType == 2) {
                        LogicMgr.Get(LogicRunSpirit.class).StartUpdateDev(true);
                    } else if (dev.devType == 3) {
                        LogicMgr.Get(LogicFitnessRing.class).StartUpdateDev(true);
                    }
                }
                @Override
                public void OnCancel() {
                }
            });
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls return the new extras rather than
        // the launch ones.
        setIntent(intent);
    }
}
