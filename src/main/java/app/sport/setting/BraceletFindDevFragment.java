/*
 * Shows a bracelet's find-device switches and its anti-loss ("proloss") reminder level, greyed out
 * while the device is not connected. onCreateView reads the ProductInfo argument, then initViews
 * binds the views and initData registers three manager listeners, fills the texts and adds a
 * connection-state widget. The widget's callback turns the content on or off and, on connect,
 * reloads the level label from the stored settings. Tapping the level item opens a bottom dialog;
 * a chosen level goes to the device over Bluetooth, and only on success is it uploaded and shown.
 * The listeners added in initData are removed again in onDestroyView.
 */
package app.sport.setting;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.bluetooth.BluetoothBase;
import app.bluetooth.HandRingService;
import app.command.DeviceRequests;
import app.command.ThresholdRequests;
import app.device.model.ProductInfo;
import app.device.model.UserProfile;
import app.device.sync.DeviceController;
import app.device.sync.DeviceLoginManager;
import app.device.sync.ServiceLocator;
import app.device.sync.StepDataManager;
import app.ui.fragment.base.BaseFragment;
import app.ui.widget.ThrottledClickListener;
import app.util.ScreenUtils;
import app.util.ToastUtil;

import com.ixtetec.device.R;
import com.ixtetec.device.view.ui.UIBraceletConnectState;
import com.ixtetec.framework.view.ChildClickableLinearLayout;
import com.ixtetec.framework.view.SwitchBtn;

import java.util.HashMap;
import java.util.Map;

public class BraceletFindDevFragment extends BaseFragment {
    public RelativeLayout headLayout;
    public View backView;
    public LinearLayout bindView;

    //成员变量
    public ProductInfo deviceData;

    //丢失方向
    public RelativeLayout prolossItem;
    public ChildClickableLinearLayout contentView;
    public TextView prolossTips;
    public UserProfile prolossSetting;
    public int prolossType;

    //寻机功能
    public RelativeLayout braceletItem;
    public SwitchBtn phoneSwitch;
    public TextView phoneTips;
    public TextView braceletTitle;
    public TextView braceletDesc;
    public SwitchBtn braceletSwitch;
    public TextView braceletTips;

    //连接状态
    public UIBraceletConnectState connectState;
    /**
     * Set in onStop and cleared in onResume, so the connection check in onResume runs only when
     * resuming after a stop, not on the first resume after creation (initData already checks
     * then).
     */
    public boolean stopped = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ixtetec_fragment_bracelet_find_dev, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // initData reads deviceData.desc and deviceData.typeId, so callers must pass a
            // ProductInfo under "DeviceData"; without arguments the field stays null.
            deviceData = (ProductInfo) bundle.getSerializable("DeviceData");
        }
        initViews();
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes the same three listener instances that initData registered.
        ServiceLocator.getInstance(DeviceController.class).removeListener(prolossCallback);
        ServiceLocator.getInstance(StepDataManager.class).removeListener(connectCallback);
        ServiceLocator.getInstance(DeviceLoginManager.class).removeListener(heartRateCallback);
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // First resume after onCreateView: nothing to refresh yet.
        if (!stopped) {
            return;
        }
        connectState.checkConnectState();

        stopped = false;
    }

    public final DeviceController.DeviceListener prolossCallback = new DeviceController.DeviceListener() {
        @Override
        public void onLogoutResult(int errCode) {
            // Each of the three manager callbacks reacts only for one device typeId (1, 2 or 3).
            // So only the manager that matches the shown device triggers a re-check of the
            // connection widget.
            if (deviceData.typeId == 1) {
                connectState.checkConnectState();
            }
        }

        @Override
        public void onSettingsSaved(int errCode, String desc) {
            if (errCode != 0) {
                return;
            }
        }
    };

    public final StepDataManager.StepDataListener connectCallback = new StepDataManager.StepDataListener() {
        @Override
        public void onSyncCodeChanged(int syncCode) {
            if (deviceData.typeId == 2) {
                connectState.checkConnectState();
            }
        }
    };

    public final DeviceLoginManager.LoginListener heartRateCallback = new DeviceLoginManager.LoginListener() {
        @Override
        public void onLoginResult(int errCode) {
            if (deviceData.typeId == 3) {
                connectState.checkConnectState();
            }
        }
    };

    public class BraceletFindDevSwitchListener implements SwitchBtn.OnMbClickListener {

        /**
         * Holds the outer fragment explicitly; the fragment's views and braceletSwitchListener are
         * reached through it.
         */
        public final BraceletFindDevFragment fragment;

        public BraceletFindDevSwitchListener(BraceletFindDevFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSwitchChanged(boolean isOpen) {
            // The tip text changes at once, before the device answers. Opening sends setThresholdA
            // with a result callback that can undo the switch. Closing sends setThresholdB with no
            // callback, so its result is not checked.
            if (isOpen) {
                fragment.braceletTips.setText(R.string.ixtetec_mine_opened);
                ThresholdRequests.getInstance().setThresholdA(new SwitchResultCallback(this));
            } else {
                fragment.braceletTips.setText(R.string.ixtetec_mine_closed);
                ThresholdRequests.getInstance().setThresholdB(null);
            }
        }

        public class SwitchResultCallback implements BluetoothBase.OnValueListener {

            public final BraceletFindDevSwitchListener listener;

            public SwitchResultCallback(BraceletFindDevSwitchListener listener) {
                this.listener = listener;
            }

            @Override
            public void onValue(int error) {
                // Error 0 means success and nothing happens. Any other code, e.g. 5, resets the
                // switch's style to off and runs the fragment's off branch again: the tip shows
                // "closed" and setThresholdB(null) is sent.
                Boolean isOpen = (error == 0);
                if (!isOpen) {
                    listener.fragment.braceletSwitch.initStyle(false);
                    listener.fragment.braceletSwitchListener.onSwitchChanged(false);
                }
            }
        }
    }

    /**
     * Set on the connection widget in initData; it decides whether the settings below the widget
     * can be used.
     */
    public UIBraceletConnectState.StateCallback connectStateCallback = new UIBraceletConnectState.StateCallback() {
        @Override
        public void onConnected() {
            // On connect, child views become clickable again at full opacity, and the level label
            // is reloaded from the stored settings.
            contentView.setChildClickable(true);
            contentView.setBackgroundColor(getResources().getColor(R.color.ixtetec_transparent));
            contentView.setAlpha(1.0f);
            refreshView();
        }

        @Override
        public void onDisconnected() {
            // On disconnect, child clicks are blocked and the content is dimmed to 30% over a gray
            // background. The label keeps its last text.
            contentView.setChildClickable(false);
            contentView.setBackgroundColor(getResources().getColor(R.color.ixtetec_bg_gray_light));
            contentView.setAlpha(0.3f);
        }
    };

    @Override
    public final void refreshView() {
        // Caches the stored level in prolossType, which the dialog uses to mark the current row
        // and applyData uploads.
        prolossSetting = ServiceLocator.getInstance(DeviceController.class).getSelectedSettingsOrNew();
        prolossType = prolossSetting.preloss;
        // Levels outside 0..2 leave the label's previous text unchanged.
        switch (prolossSetting.preloss) {
            case 0:
                prolossTips.setText(R.string.ixtetec_not_remind);
                break;
            case 1:
                prolossTips.setText(R.string.ixtetec_low_remind);
                break;
            case 2:
                prolossTips.setText(R.string.ixtetec_height_remind);
                break;
            default:
                break;
        }
    }

    @Override
    public final void applyData() {
        // Uploads a one-entry map under the key "preloss" holding the current prolossType.
        Map<String, Object> settings = new HashMap<>();
        settings.put("preloss", prolossType);
        ServiceLocator.getInstance(DeviceController.class).uploadSettings(settings);
    }

    @Override
    public final void updateView() {
        // Builds a bottom-anchored dialog with three rows for levels 0, 1 and 2 plus a cancel row.
        // Each level row sends its level and closes the dialog.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.ixtetec_dialog_edit_preloss, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        RelativeLayout dialogNoRemind = dialogView.findViewById(R.id.dialogeditproless_0);
        dialogNoRemind.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                sendProlossType(0);
                // The dialog closes at once; the device's answer is handled later by the callback
                // in sendProlossType.
                dialog.dismiss();
            }
        });
        TextView dialogText0 = dialogNoRemind.findViewById(R.id.sexitem_sex);
        dialogText0.setText(activity.getResources().getString(R.string.ixtetec_not_remind));
        // The row for the current level gets disabled text and a visible check image.
        if (prolossType == 0) {
            dialogText0.setEnabled(false);
            ImageView dialogImage0 = dialogNoRemind.findViewById(R.id.sexitem_imageview);
            dialogImage0.setVisibility(View.VISIBLE);
        }
        RelativeLayout dialogLowRemind = dialogView.findViewById(R.id.dialogeditproless_1);
        dialogLowRemind.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                sendProlossType(1);
                dialog.dismiss();
            }
        });
        TextView dialogText1 = dialogLowRemind.findViewById(R.id.sexitem_sex);
        dialogText1.setText(activity.getResources().getString(R.string.ixtetec_low_remind));
        if (prolossType == 1) {
            dialogText1.setEnabled(false);
            ImageView dialogImage1 = dialogLowRemind.findViewById(R.id.sexitem_imageview);
            dialogImage1.setVisibility(View.VISIBLE);
        }
        RelativeLayout dialogHightRemind = dialogView.findViewById(R.id.dialogeditproless_2);
        dialogHightRemind.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                sendProlossType(2);
                dialog.dismiss();
            }
        });
        TextView dialogText2 = dialogHightRemind.findViewById(R.id.sexitem_sex);
        dialogText2.setText(activity.getResources().getString(R.string.ixtetec_height_remind));
        if (prolossType == 2) {
            dialogText2.setEnabled(false);
            ImageView dialogImage2 = dialogHightRemind.findViewById(R.id.sexitem_imageview);
            dialogImage2.setVisibility(View.VISIBLE);
        }
        // Cancel only closes the dialog; no request is sent.
        TextView dialogCancel = dialogView.findViewById(R.id.dialogeditsex_cancel);
        dialogCancel.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public final void sendProlossType(int type) {
        // Sends only when the bracelet service is connected and the device is logged in. Otherwise
        // a failure toast is shown and prolossType is not changed.
        if (HandRingService.getInstance().isConnected() && ServiceLocator.getInstance(DeviceController.class).isDevLogin()) {
            DeviceRequests.getInstance().setLevel(type, new BluetoothBase.OnValueListener() {
                @Override
                public void onValue(int errCode) {
                    // On success the order matters. refreshView overwrites prolossType with the
                    // stored setting, so applyData must upload the new level before refreshView
                    // runs.
                    if (errCode == 0) {
                        prolossType = type;
                        applyData();
                        refreshView();
                    } else {
                        // On failure, refreshView restores prolossType and the label from the
                        // stored setting, which drops the unconfirmed choice.
                        Toast.makeText(getActivity(), R.string.ixtetec_bracelet_fail, Toast.LENGTH_SHORT).show();
                        refreshView();
                    }
                }
            });
        } else {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.ixtetec_bracelet_fail));
        }
    }

    @Override
    public final void initViews() {
        headLayout = rootView.findViewById(R.id.bracelet_find_dev_head);
        backView = rootView.findViewById(R.id.bracelet_find_dev_back);
        bindView = rootView.findViewById(R.id.bracelet_bind_view);
        contentView = rootView.findViewById(R.id.view_content);
        braceletItem = rootView.findViewById(R.id.bracelet_find_bracelet_item);
        phoneSwitch = rootView.findViewById(R.id.bracelet_find_phone_item_btn);
        phoneTips = rootView.findViewById(R.id.bracelet_find_phone_item_tips);
        braceletSwitch = rootView.findViewById(R.id.bracelet_find_bracelet_item_btn);
        braceletTitle = rootView.findViewById(R.id.bracelet_find_bracelet_title);
        braceletDesc = rootView.findViewById(R.id.bracelet_find_bracelet_desc);
        braceletTips = rootView.findViewById(R.id.bracelet_find_bracelet_item_tips);
        prolossItem = rootView.findViewById(R.id.bracelet_proloss_item);
        prolossTips = rootView.findViewById(R.id.ixtetec_bracelet_setting_proloss_tips);
    }

    public final ThrottledClickListener backClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            popFragment(false);
        }
    };

    public final ThrottledClickListener prolossItemClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            updateView();
        }
    };

    @Override
    public final void initData() {
        // All three listeners are registered under this class's name and are removed in
        // onDestroyView.
        ServiceLocator.getInstance(DeviceController.class).addListener(prolossCallback, BraceletFindDevFragment.class.getName());
        ServiceLocator.getInstance(StepDataManager.class).addListener(connectCallback, BraceletFindDevFragment.class.getName());
        ServiceLocator.getInstance(DeviceLoginManager.class).addListener(heartRateCallback, BraceletFindDevFragment.class.getName());

        //Set the fragment page data
        braceletTitle.setText(String.format(braceletTitle.getText().toString(), deviceData.desc));
        // As with the title above, the text from the layout is used as a format pattern, and
        // deviceData.desc is filled in.
        braceletDesc.setText(String.format(braceletDesc.getText().toString(), deviceData.desc));
        backView.setOnClickListener(backClickListener);
        prolossItem.setOnClickListener(prolossItemClickListener);

        phoneSwitch.setOnMbClickListener(phoneSwitchListener);
        braceletSwitch.setOnMbClickListener(braceletSwitchListener);

        // The widget gets the device typeId. Its callback is set before the first
        // checkConnectState so that this first result reaches connectStateCallback.
        connectState = new UIBraceletConnectState(activity, this, deviceData.typeId);
        bindView.addView(connectState);
        connectState.setCallBack(connectStateCallback);
        connectState.checkConnectState();
        ScreenUtils.setTitleBarHeight(headLayout);
    }

    /**
     * The phone switch changes only its tip text; no device request is sent.
     */
    public SwitchBtn.OnMbClickListener phoneSwitchListener = new SwitchBtn.OnMbClickListener() {
        @Override
        public void onSwitchChanged(boolean isOpen) {
            if (isOpen) {
                phoneTips.setText(R.string.ixtetec_mine_opened);
            } else {
                phoneTips.setText(R.string.ixtetec_mine_closed);
            }
        }
    };

    /**
     * Created with this fragment as its owner; SwitchResultCallback reverts the switch through
     * this same field.
     */
    public SwitchBtn.OnMbClickListener braceletSwitchListener = new BraceletFindDevSwitchListener(this);

} //class BraceletFindDevFragment
