/*
 * Shows the find-device settings screen for one bound wearable. It has a find-phone switch, a
 * find-bracelet switch that sends on/off commands over Bluetooth, and a lost-connection reminder
 * level picked from a bottom dialog. onCreateView reads the DeviceInfoData argument and binds the
 * views, then init registers listeners on three logic modules and embeds a UIBraceletConnectState
 * whose callback enables or greys out the content area. The reminder level is held in mPreloss. A
 * change goes to the device first and only after the device accepts it is sent to LogicMine as a
 * setting update. Bluetooth-login events and a resume after a stop re-run the connection check, so
 * the content's enabled state follows the link.
 */
package com.ixtetec.device.view.fragment;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.handring.BTControl;
import com.ixtetec.bluetooth.handring.BTSetting;
import com.ixtetec.device.R;
import com.ixtetec.device.logic.LogicFitnessRing;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.LogicRunSpirit;
import com.ixtetec.device.logic.data.DeviceInfoData;
import com.ixtetec.device.logic.data.DeviceSettingData;
import com.ixtetec.device.view.ui.IxtetecOnMultiClickListener;
import com.ixtetec.device.view.ui.UIBraceletConnectState;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DisplayUtil;
import com.ixtetec.framework.utils.TipsUtil;
import com.ixtetec.framework.view.ChildClickableLinearLayout;
import com.ixtetec.framework.view.SwitchBtn;

import java.util.HashMap;
import java.util.Map;

public class FragmentBraceletFindDev extends BaseFragment {

    private RelativeLayout mViewHead;
    private View mViewBack;//返回
    private TextView mViewFindPhoneTips;//寻找手机tips
    private SwitchBtn mViewFindPhoneBtn;//寻找手机开关
    private RelativeLayout mViewFindBraceletLayout;//寻找手环整体布局
    private TextView mViewFindBraceletTittle;//寻找手环tittle
    private TextView mViewFindBraceletDesc;//寻找手环desc
    private TextView mViewFindBraceletTips;//寻找手环tips
    private SwitchBtn mViewFindBraceletBtn;//寻找手环开关
    private RelativeLayout mViewProlossLayout;//设备失连提醒
    private TextView mViewProlossDesc;//设备失连提醒desc

    private ChildClickableLinearLayout mViewContent;
    private UIBraceletConnectState mViewBraceletConnect;
    private LinearLayout mViewBraceletConnectView;

    /**
     * Setting snapshot taken from LogicMine each time the bind succeeds or a reminder change
     * finishes; it is the source that mPreloss and its label are refreshed from.
     */
    private DeviceSettingData mHandRingSettingData;
    private DeviceInfoData mDeviceData;
    /**
     * Reminder level in use: 0 means no reminder, 1 low, 2 high. It also decides which row the
     * dialog marks as current.
     */
    private int mPreloss;
    /**
     * Set by onStop and read by onResume, so the connection check reruns only when returning from
     * a stop and not on the first resume.
     */
    private boolean mIsStop = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.ixtetec_fragment_bracelet_find_dev, null);
        if (getArguments() != null) {
            // The rest of setup dereferences mDeviceData (desc and typeId), so callers must supply
            // a DeviceInfoData under the key "DeviceData".
            mDeviceData = (DeviceInfoData) getArguments().getSerializable("DeviceData");
        }
        findView();
        init();
        return mView;
    }

    private void findView() {
        mViewHead = (RelativeLayout) mView.findViewById(R.id.bracelet_find_dev_head);
        mViewBack = mView.findViewById(R.id.bracelet_find_dev_back);
        mViewBraceletConnectView = (LinearLayout) mView.findViewById(R.id.bracelet_bind_view);
        mViewContent = (ChildClickableLinearLayout) mView.findViewById(R.id.view_content);
        mViewFindBraceletLayout = (RelativeLayout) mView.findViewById(R.id.bracelet_find_bracelet_item);
        mViewFindPhoneBtn = (SwitchBtn) mView.findViewById(R.id.bracelet_find_phone_item_btn);
        mViewFindPhoneTips = (TextView) mView.findViewById(R.id.bracelet_find_phone_item_tips);

        mViewFindBraceletBtn = (SwitchBtn) mView.findViewById(R.id.bracelet_find_bracelet_item_btn);
        mViewFindBraceletTittle = (TextView) mView.findViewById(R.id.bracelet_find_bracelet_title);
        mViewFindBraceletDesc = (TextView) mView.findViewById(R.id.bracelet_find_bracelet_desc);
        mViewFindBraceletTips = (TextView) mView.findViewById(R.id.bracelet_find_bracelet_item_tips);

        mViewProlossLayout = (RelativeLayout) mView.findViewById(R.id.bracelet_proloss_item);
        mViewProlossDesc = (TextView) mView.findViewById(R.id.ixtetec_bracelet_setting_proloss_tips);
    }

    private void init() {
        // Each module's listener is keyed by this class name and removed again in onDestroyView,
        // so no callbacks reach the fragment after its views are gone.
        LogicMgr.Get(LogicMine.class).AddListener(mMineListener, getClass().getName());
        LogicMgr.Get(LogicRunSpirit.class).AddListener(mRunSpiritListener, getClass().getName());
        LogicMgr.Get(LogicFitnessRing.class).AddListener(mFitnessRingListener, getClass().getName());
        // The title and description texts from the layout serve as format templates, and the
        // device's desc fills their placeholder.
        mViewFindBraceletTittle.setText(String.format(mViewFindBraceletTittle.getText().toString(), mDeviceData.desc));
        mViewFindBraceletDesc.setText(String.format(mViewFindBraceletDesc.getText().toString(), mDeviceData.desc));
        mViewBack.setOnClickListener(OnBack);
        mViewProlossLayout.setOnClickListener(OnProlossClick);
        mViewFindPhoneBtn.setOnMbClickListener(OnFindPhone);
        mViewFindBraceletBtn.setOnMbClickListener(OnFindBracelet);

        mViewBraceletConnect = new UIBraceletConnectState(mContext, this, mDeviceData.typeId);
        mViewBraceletConnectView.addView(mViewBraceletConnect);
        mViewBraceletConnect.setCallBack(OnBraceletCallback);
        // Runs the first connection check. Its outcome arrives through OnBraceletCallback and
        // decides whether the settings below can be used.
        mViewBraceletConnect.initBraceletConnect();

        DisplayUtil.initHeadH(mViewHead);
    }

    UIBraceletConnectState.CallBack OnBraceletCallback = new UIBraceletConnectState.CallBack() {
        @Override
        public void braceletBindSuccess() {
            // Once the device is bound, the children become clickable again, the grey overlay is
            // cleared and the current reminder level is loaded.
            mViewContent.setChildClickable(true);
            mViewContent.setBackgroundColor(getResources().getColor(R.color.ixtetec_transparent));
            mViewContent.setAlpha(1.0f);
            setHandRingSettingData();
        }

        @Override
        public void braceletBindDis() {
            // While the device is unbound, taps on the settings are blocked and the content is
            // greyed to 30% opacity. mPreloss keeps its last value.
            mViewContent.setChildClickable(false);
            mViewContent.setBackgroundColor(getResources().getColor(R.color.ixtetec_bg_gray_light));
            mViewContent.setAlpha(0.3f);
        }
    };

    /**
     * Copies preloss from LogicMine's current device setting into mPreloss and shows the matching
     * label. A value outside 0 to 2 updates mPreloss but leaves the label as it was.
     */
    private void setHandRingSettingData() {
        mHandRingSettingData = LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData();
        mPreloss = mHandRingSettingData.preloss;
        switch (mPreloss) {
            case 0:
                mViewProlossDesc.setText(R.string.ixtetec_not_remind);
                break;
            case 1:
                mViewProlossDesc.setText(R.string.ixtetec_low_remind);
                break;
            case 2:
                mViewProlossDesc.setText(R.string.ixtetec_height_remind);
                break;
        }
    }

    /**
     * Sends the level to LogicMine as a one-entry map, for example {"preloss": 2}. It is only
     * called after the device has accepted the level.
     */
    private void sendProlossUpdate() {
        Map<String, Object> map = new HashMap<>();
        map.put("preloss", mPreloss);
        LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(map);
    }

    /**
     * Refuses with a tip unless the bracelet link is up and the Bluetooth login in LogicMine has
     * completed. Otherwise it asks the device to switch to the new level. A result code of 0
     * stores the level, sends it on and refreshes the label. Any other code shows a failure toast
     * and refreshes from the stored setting, so the label returns to the previous level.
     */
    private void SendProlessBT(final int preloss) {
        if (!BlueToothHandring.GetInstance().DeviceIsConnect()
                || !LogicMgr.Get(LogicMine.class).GetIsBTLogin()) {
            TipsUtil.show(mContext, mContext.getResources().getString(R.string.ixtetec_bracelet_fail));
            return;
        }
        BTSetting.GetInstance().SendSetPreLoss(preloss, new BlueToothBase.Callback() {
            @Override
            public void back(int code) {
                if (code == 0) {
                    mPreloss = preloss;
                    sendProlossUpdate();
                    setHandRingSettingData();
                } else {
                    Toast.makeText(getActivity(), R.string.ixtetec_bracelet_fail, Toast.LENGTH_SHORT).show();
                    setHandRingSettingData();
                }
            }
        });
    }

    private final IxtetecOnMultiClickListener OnBack = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            goBack(false);
        }
    };

    private final IxtetecOnMultiClickListener OnProlossClick = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            dialogPreloss();
        }
    };

    /**
     * Builds a bottom-anchored sheet with one row per reminder level and a cancel button. The row
     * matching mPreloss has its text disabled and its check image shown. Tapping a row starts the
     * Bluetooth send and closes the sheet at once, without waiting for the device's answer. The
     * label changes when the server's answer to the update arrives.
     */
    private void dialogPreloss() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_dialog_edit_preloss, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        RelativeLayout viewNotRemind = (RelativeLayout) view.findViewById(R.id.dialogeditproless_0);
        viewNotRemind.setOnClickListener(new IxtetecOnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Level 0 is the no-reminder option. Rows 1 and 2 below follow the same pattern
                // for low and high.
                SendProlessBT(0);
                dialog.dismiss();
            }
        });
        TextView tv_not_remind = (TextView) viewNotRemind.findViewById(R.id.sexitem_sex);
        tv_not_remind.setText(mContext.getResources().getString(R.string.ixtetec_not_remind));
        if (mPreloss == 0) {
            tv_not_remind.setEnabled(false);
            ((ImageView) viewNotRemind.findViewById(R.id.sexitem_imageview)).setVisibility(View.VISIBLE);
        }
        RelativeLayout viewlowRemind = (RelativeLayout) view.findViewById(R.id.dialogeditproless_1);
        viewlowRemind.setOnClickListener(new IxtetecOnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                SendProlessBT(1);
                dialog.dismiss();
            }
        });
        TextView tv_low_remind = (TextView) viewlowRemind.findViewById(R.id.sexitem_sex);
        tv_low_remind.setText(mContext.getResources().getString(R.string.ixtetec_low_remind));
        if (mPreloss == 1) {
            tv_low_remind.setEnabled(false);
            ((ImageView) viewlowRemind.findViewById(R.id.sexitem_imageview)).setVisibility(View.VISIBLE);
        }
        RelativeLayout viewHeightRemind = (RelativeLayout) view.findViewById(R.id.dialogeditproless_2);
        viewHeightRemind.setOnClickListener(new IxtetecOnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                SendProlessBT(2);
                dialog.dismiss();
            }
        });
        TextView tv_height_remind = (TextView) viewHeightRemind.findViewById(R.id.sexitem_sex);
        tv_height_remind.setText(mContext.getResources().getString(R.string.ixtetec_height_remind));
        if (mPreloss == 2) {
            tv_height_remind.setEnabled(false);
            ((ImageView) viewHeightRemind.findViewById(R.id.sexitem_imageview)).setVisibility(View.VISIBLE);
        }
        ((TextView) view.findViewById(R.id.dialogeditsex_cancel)).setOnClickListener(new IxtetecOnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only switches the tips text between opened and closed. No command is sent for this switch.
     */
    private SwitchBtn.OnMClickListener OnFindPhone = new SwitchBtn.OnMClickListener() {
        @Override
        public void onClick(boolean select) {
            if (select) {
                mViewFindPhoneTips.setText(R.string.ixtetec_mine_opened);
            } else {
                mViewFindPhoneTips.setText(R.string.ixtetec_mine_closed);
            }
        }
    };

    /**
     * Turning the switch on sends the find-bracelet start command, and turning it off sends the
     * stop command without a callback.
     */
    private SwitchBtn.OnMClickListener OnFindBracelet = new SwitchBtn.OnMClickListener() {
        @Override
        public void onClick(boolean select) {
            if (select) {
                mViewFindBraceletTips.setText(R.string.ixtetec_mine_opened);
                BTControl.GetInstance().SendFindHandringOn(new BlueToothBase.Callback() {
                    @Override
                    public void back(int code) {
                        // A nonzero result code shows a failure tip; the start command is not
                        // sent again.
                        if (code != 0) {
                            TipsUtil.show(mContext, mContext.getResources().getString(R.string.ixtetec_bracelet_fail));
                        }
                    }
                });
            } else {
                mViewFindBraceletTips.setText(R.string.ixtetec_mine_closed);
                BTControl.GetInstance().SendFindHandringOff(null);
            }
        }
    };

    private final LogicMine.Listener mMineListener = new LogicMine.Listener() {

        @Override
        public void UpdateHandRingSetting(int error, String errmsg) {
            if (error != 0) {
                return;
            }
            setHandRingSettingData();
        }

        @Override
        public void OnBTLogin(int err) {
            // The LogicMine login event matters only when this screen shows a device of type 1.
            // Types 2 and 3 are handled by the two listeners below.
            if (mDeviceData.typeId == 1) {
                mViewBraceletConnect.initBraceletConnect();
            }
        }
    };

    private final LogicRunSpirit.Listener mRunSpiritListener = new LogicRunSpirit.Listener() {
        @Override
        public void OnBTLogin(int err) {
            // The run-spirit login event refreshes the connection view only for a device of type
            // 2.
            if (mDeviceData.typeId == 2) {
                mViewBraceletConnect.initBraceletConnect();
            }
        }
    };

    private final LogicFitnessRing.Listener mFitnessRingListener = new LogicFitnessRing.Listener() {

        @Override
        public void OnBTLogin(int err) {
            // The fitness-ring login event refreshes the connection view only for a device of type
            // 3.
            if (mDeviceData.typeId == 3) {
                mViewBraceletConnect.initBraceletConnect();
            }
        }
    };

    @Override
    public void onDestroyView() {
        // These removals match the registrations in init, so the listeners above stop touching the
        // views after they are destroyed.
        LogicMgr.Get(LogicMine.class).RemoveListener(mMineListener);
        LogicMgr.Get(LogicRunSpirit.class).RemoveListener(mRunSpiritListener);
        LogicMgr.Get(LogicFitnessRing.class).RemoveListener(mFitnessRingListener);
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        mIsStop = true;
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after creation the check is skipped, because init already ran it.
        // After a stop, the link may have changed while the screen was hidden, so the check runs
        // again and the flag is cleared.
        if (!mIsStop) {
            return;
        }
        mViewBraceletConnect.initBraceletConnect();
        mIsStop = false;
    }
}
