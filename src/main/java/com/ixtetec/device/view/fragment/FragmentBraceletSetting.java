/*
 * Drives the device settings screen for one bound wearable: it shows the device's identity,
 * connection state, battery level, today's step figures, watch faces and, for the hand-ring type,
 * its settings and switches. The DeviceInfoData passed as the "DeviceData" argument picks the
 * branch through its typeId: 1 goes through LogicMine, BTSetting and BlueToothHandring, 2 through
 * LogicRunSpirit and the BTRS classes, and 3 through LogicFitnessRing and the BTFR classes. After
 * a short delay, init registers listeners on four logic singletons, and their callbacks redraw the
 * screen as login, power, flash and day data arrive. Setting changes are sent to the device over
 * Bluetooth first, and they are persisted through SendUpdateDeviceSetting only after a zero result
 * code. Unbinding either waits for the bind-change callback or goes straight on, then unbinds over
 * Bluetooth, removes the bond and finishes the activity.
 */
package com.ixtetec.device.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.BatteryManager;
import android.os.Build;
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
import com.ixtetec.bluetooth.BlueToothFitnessRing;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.BlueToothRunSprite;
import com.ixtetec.bluetooth.BlueToothUpdate;
import com.ixtetec.bluetooth.fitnessring.BTFRBind;
import com.ixtetec.bluetooth.fitnessring.BTFRDeviceInfo;
import com.ixtetec.bluetooth.handring.BTBind;
import com.ixtetec.bluetooth.handring.BTDeviceInfo;
import com.ixtetec.bluetooth.handring.BTSetting;
import com.ixtetec.bluetooth.runspirit.BTRSBind;
import com.ixtetec.bluetooth.runspirit.BTRSDeviceInfo;
import com.ixtetec.bluetooth.utils.BluetoothPermissionUtil;
import com.ixtetec.device.R;
import com.ixtetec.device.api.BindDeviceListener;
import com.ixtetec.device.api.UserDevice;
import com.ixtetec.device.databinding.IxtetecFragmentBraceletSettingBinding;
import com.ixtetec.device.dialog.DialogConfirm;
import com.ixtetec.device.dialog.DialogTips;
import com.ixtetec.device.dialog.IxtetecAppDialog;
import com.ixtetec.device.logic.LogicFitnessRing;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.LogicRunSpirit;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.AlarmData;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.DeviceFlashData;
import com.ixtetec.device.logic.data.DeviceInfoData;
import com.ixtetec.device.logic.data.DeviceSettingData;
import com.ixtetec.device.logic.data.StepAttitudeDataBrief;
import com.ixtetec.device.logic.data.StepDataBrief;
import com.ixtetec.device.logic.data.UserDeviceInfo;
import com.ixtetec.device.view.ui.IxtetecOnMultiClickListener;
import com.ixtetec.device.view.ui.UIBraceletConnectState;
import com.ixtetec.device.view.ui.UIStepAttitudeItem;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.http.VolleyHttp;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.DisplayUtil;
import com.ixtetec.framework.utils.LoadingUtil;
import com.ixtetec.framework.utils.StringUtil;
import com.ixtetec.framework.utils.TipsUtil;
import com.ixtetec.framework.view.ChildClickableLinearLayout;
import com.ixtetec.framework.view.NetworkImageView;
import com.ixtetec.framework.view.SwitchBtn;
import com.ixtetec.framework.view.UIHead;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The screen holds no static state. Everything it shows is read again from LogicMgr singletons
 * whenever a callback or redraw method runs, so the view fields only cache what was last
 * displayed.
 */
public class FragmentBraceletSetting extends BaseFragment {

    private UIHead mViewHead;
    private NetworkImageView mViewDeviceImg;
    private TextView mViewDeviceName;
    private TextView mViewDeviceStatus;
    private TextView mViewDeviceSystemVersion;
    private TextView mViewDeviceBtIp;
    private TextView mViewDeviceSN;
    private TextView mViewDeviceFirmVersion;
    private ImageView mViewDevicePowerIcon;
    private TextView mViewDevicePowerTx;

    private RelativeLayout mViewHeightRoot;
    private TextView mViewHeightTips;
    private RelativeLayout mViewWeightRoot;
    private TextView mViewWeightTips;
    private RelativeLayout mViewBirthdayRoot;
    private TextView mViewBirthdayTips;
    private RelativeLayout mViewSexRoot;
    private TextView mViewSexTips;
    private RelativeLayout mViewAlarmRoot;
    private TextView mViewAlarmTips;
    private RelativeLayout mViewSitLongRoot;
    private TextView mViewSitLongTips;

    private RelativeLayout mViewFindDevRoot;
    private TextView mViewFindDevTips;

    private RelativeLayout mViewWearRoot;//佩戴手
    private TextView mViewWearTips;

    private RelativeLayout mViewHandUpRoot;//抬腕亮屏
    private TextView mViewHandUpTips;
    private SwitchBtn mViewHandUpSwitchBtn;
    private RelativeLayout mViewHandTurnRoot;//翻转显示
    private TextView mViewHandTurnTips;
    private SwitchBtn mViewHandTurnSwitchBtn;

    private RelativeLayout mViewHeartRateRoot;//心率监测
    private TextView mViewHeartRateTips;
    private SwitchBtn mViewHeartRateSwitchBtn;

    private RelativeLayout mViewTemperatureRoot;//体温监测
    private TextView mViewTemperatureTips;
    private SwitchBtn mViewTemperatureSwitchBtn;

    private TextView mViewUnbindBtn;
    private LinearLayout mViewBraceletBindLayout;
    private ChildClickableLinearLayout mViewContent;
    private UIBraceletConnectState mViewBraceletConnect;

    private IxtetecFragmentBraceletSettingBinding dataBinding;
    /**
     * Comes from the "DeviceData" argument. Almost every method reads its typeId without a null
     * test, so the screen needs this argument to run.
     */
    private DeviceInfoData mDeviceData = null;
    /**
     * Refreshed from LogicMine.getCurUserDeviceInfo in onCreateView, SetDeviceStatic and
     * OnUpdateBindDevice. When it is null, the version, address, serial and firmware fields fall
     * back to the "unknown" string, and the watch-face section stays hidden.
     */
    private UserDeviceInfo mUserDeviceInfo = null;//设备信息

    /**
     * Holds at most four flash entries whose resType is 1, rebuilt by setWatchData. Its size
     * decides whether init or OnUpdateBindDevice asks LogicMine for the flash list again.
     */
    private java.util.ArrayList<DeviceFlashData> mDeviceFlashDatas = new ArrayList<>();
    /**
     * Set in onStop and cleared in onResume. The connection widget is therefore re-initialised
     * only on a resume that follows a stop, not on the first resume after creation.
     */
    private boolean mIsStop = false;

    /**
     * These four flags mirror the matching DeviceSettingData booleans. They are overwritten on
     * every call to setHandRingSettingData and only drive the switch styles and the opened/closed
     * tips.
     */
    private Boolean mScreenOn = false;    //抬腕亮屏
    private Boolean mTurnOn = false;    //翻转显示
    private Boolean mHeartOn = false;    //心率监测
    private Boolean mTemperatureOn = false;    //体温监测

    /**
     * A value of 1 shows the left-hand text and 2 the right-hand text. It stays 0 until the
     * settings are first read, and then neither choice in the wear dialog is marked.
     */
    private int mHandWear; //佩戴手

    /**
     * Holds the last battery percentage shown. It is written by SetDeviceStatic from the stored
     * device info, and by the OnGetPower callback of whichever listener matches the current
     * typeId.
     */
    private int mPower = 0;
    private UIStepAttitudeItem mUIStepAttitudeItem;
    /**
     * Holds today's day record from LogicState. It is set in findView for typeId 2 and replaced by
     * every GetAllDataRet, and setRunSpiritData reads its stepAttitudeData ids.
     */
    private AllData mAllData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The binding must be inflated before findView, because findView both looks views up under
        // mView and toggles sections through dataBinding.
        dataBinding = DataBindingUtil.inflate(inflater, R.layout.ixtetec_fragment_bracelet_setting, container, false);
        mView = dataBinding.getRoot();
        if(getArguments() != null) {
            // mUserDeviceInfo is fetched only when device data was passed. Without it the field
            // stays null until SetDeviceStatic or OnUpdateBindDevice runs.
            mDeviceData = (DeviceInfoData) getArguments().getSerializable("DeviceData");
            if(mDeviceData != null) {
                mUserDeviceInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
            }
        }

        // findView reads mDeviceData.typeId to hide sections, so the argument must be unpacked
        // before this call.
        findView();

        // init runs 300 ms after the view is returned. Until it runs, no listeners are registered
        // and mViewBraceletConnect is still null, so onHiddenChanged, onResume and listener
        // callbacks all rely on init having run first.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                init();
            }
        }, 300);

        return mView;
    }

    /**
     * Each time the fragment is shown again, a fresh connection widget replaces the old one inside
     * the bind layout. The field is reassigned so that later OnBTLogin and onResume calls reach
     * the widget that is actually on screen.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden) return;

        // The widget is rebuilt with the current typeId and the same OnBraceletCallback, so it
        // behaves the same as the widget init created.
        mViewBraceletConnect = new UIBraceletConnectState(mContext, this, mDeviceData.typeId);
        mViewBraceletBindLayout.removeAllViews();
        mViewBraceletBindLayout.addView(mViewBraceletConnect);
        mViewBraceletConnect.setCallBack(OnBraceletCallback);
        mViewBraceletConnect.initBraceletConnect();
    }

    /**
     * Looks up the views and hides sections by device type. The watch-face header, body and
     * divider start hidden, and only setWatchData makes them visible, once it has at least one
     * resType 1 entry.
     */
    private void findView() {
        mViewHead = (UIHead) mView.findViewById(R.id.view_head);
        mViewDeviceImg = (NetworkImageView) mView.findViewById(R.id.view_device_img);
        mViewDeviceName = (TextView) mView.findViewById(R.id.view_device_name);
        mViewDeviceStatus = (TextView) mView.findViewById(R.id.view_device_status);
        mViewDeviceSystemVersion = (TextView) mView.findViewById(R.id.view_device_system_version);
        mViewDeviceBtIp = (TextView) mView.findViewById(R.id.view_device_bt);
        mViewDeviceSN = (TextView) mView.findViewById(R.id.view_device_sn);
        mViewDeviceFirmVersion = (TextView) mView.findViewById(R.id.view_device_firm);
        mViewDevicePowerIcon = (ImageView) mView.findViewById(R.id.view_device_power_icon);
        mViewDevicePowerTx = (TextView) mView.findViewById(R.id.view_device_power_tx);

        mViewBraceletBindLayout = (LinearLayout) mView.findViewById(R.id.bracelet_bind_view);
        mViewContent = (ChildClickableLinearLayout) mView.findViewById(R.id.bracelet_setting_content);
        /** 初始化UI */
        mViewUnbindBtn = (TextView) mView.findViewById(R.id.bracelet_setting_unbind);

        mViewHeightRoot = (RelativeLayout) mView.findViewById(R.id.bracelet_setting_height);
        mViewHeightTips = (TextView) mView.findViewById(R.id.bracelet_setting_height_tips);
        mViewWeightRoot = (RelativeLayout) mView.findViewById(R.id.bracelet_setting_weight);
        mViewWeightTips = (TextView) mView.findViewById(R.id.bracelet_setting_weight_tips);
        mViewBirthdayRoot = (RelativeLayout) mView.findViewById(R.id.bracelet_setting_birthday);
        mViewBirthdayTips = (TextView) mView.findViewById(R.id.bracelet_setting_birthday_tips);
        mViewSexRoot = (RelativeLayout) mView.findViewById(R.id.bracelet_setting_sex);
        mViewSexTips = (TextView) mView.findViewById(R.id.bracelet_setting_sex_tips);
        mViewAlarmRoot = (RelativeLayout) mView.findViewById(R.id.bracelet_setting_alarm);
        mViewAlarmTips = (TextView) mView.findViewById(R.id.bracelet_setting_alarm_tips);
        mViewSitLongRoot = (RelativeLayout) mView.findViewById(R.id.bracelet_setting_sitlong);
        mViewSitLongTips = (TextView) mView.findViewById(R.id.bracelet_setting_sitlong_tips);

        mViewFindDevRoot = (RelativeLayout) mView.findViewById(R.id.bracelet_setting_finddev);
        mViewFindDevTips = (TextView) mView.findViewById(R.id.bracelet_setting_finddev_tips);

        mViewWearRoot = (RelativeLayout) mView.findViewById(R.id.bracelet_setting_wear);
        mViewWearTips = (TextView) mView.findViewById(R.id.bracelet_setting_wear_tips);

        mViewHandUpRoot = (RelativeLayout) mView.findViewById(R.id.bracelet_setting_handup);
        mViewHandUpTips = (TextView) mView.findViewById(R.id.bracelet_setting_handup_tips);
        mViewHandUpSwitchBtn = (SwitchBtn) mView.findViewById(R.id.bracelet_setting_handup_select_btn);
        mViewHandTurnRoot = (RelativeLayout) mView.findViewById(R.id.bracelet_setting_handturn);
        mViewHandTurnTips = (TextView) mView.findViewById(R.id.bracelet_setting_handturn_tips);
        mViewHandTurnSwitchBtn = (SwitchBtn) mView.findViewById(R.id.bracelet_setting_handturn_select_btn);

        mViewHeartRateRoot = (RelativeLayout) mView.findViewById(R.id.bracelet_setting_heartrate);
        mViewHeartRateTips = (TextView) mView.findViewById(R.id.bracelet_setting_heartrate_tips);
        mViewHeartRateSwitchBtn = (SwitchBtn) mView.findViewById(R.id.bracelet_setting_heartrate_select_btn);
        mViewTemperatureRoot = (RelativeLayout) mView.findViewById(R.id.bracelet_setting_temperature);
        mViewTemperatureTips = (TextView) mView.findViewById(R.id.bracelet_setting_temperature_tips);
        mViewTemperatureSwitchBtn = (SwitchBtn) mView.findViewById(R.id.bracelet_setting_temperature_select_btn);

        dataBinding.watchTitleRoot.setVisibility(View.GONE);
        dataBinding.watchRoot.setVisibility(View.GONE);
        dataBinding.line3.setVisibility(View.GONE);

        // For typeId 2, the current server time is formatted to "yyyy-MM-dd" and parsed back. This
        // drops the time of day, so the lookup key is the start of today.
        if (mDeviceData.typeId == 2) {
            String date = DateUtil.timeToDate("yyyy-MM-dd", DateUtil.getCurServerDate());
            long longDate = DateUtil.dateToTime("yyyy-MM-dd", date);

            mAllData = LogicMgr.Get(LogicState.class).GetAllDataByDate(longDate);

            // If today has no step-attitude ids, the section is hidden. Otherwise a new item view
            // bound to the day's date is attached; the parent check detaches it first in case the
            // constructor already attached it somewhere.
            if (mAllData == null || mAllData.stepAttitudeData.isEmpty()) {
                dataBinding.flRunSpiritStepAttitudeRoot.setVisibility(View.GONE);
            }else {
                mUIStepAttitudeItem = new UIStepAttitudeItem(mContext, this, mAllData.date);
                if (mUIStepAttitudeItem.getParent() != null) {
                    ((ViewGroup) mUIStepAttitudeItem.getParent()).removeView(mUIStepAttitudeItem);
                }
                dataBinding.flRunSpiritStepAttitudeRoot.addView(mUIStepAttitudeItem);
                dataBinding.flRunSpiritStepAttitudeRoot.setVisibility(View.VISIBLE);
            }
            // Types 2 and 3 both lose the divider lines and the hand-ring settingRoot block. Type
            // 3 also hides the data title and data body.
            dataBinding.line1.setVisibility(View.GONE);
            dataBinding.line2.setVisibility(View.GONE);

            dataBinding.settingRoot.setVisibility(View.GONE);

        }else if (mDeviceData.typeId == 3) {
            dataBinding.dataTitleRoot.setVisibility(View.GONE);
            dataBinding.dataRoot.setVisibility(View.GONE);

            dataBinding.line1.setVisibility(View.GONE);
            dataBinding.line2.setVisibility(View.GONE);

            dataBinding.settingRoot.setVisibility(View.GONE);

        }

        // The four labels hold format templates in the layout, and %s is replaced with the device
        // description. Because the template is read from the label's current text, running this a
        // second time would find no placeholder left to fill.
        String deviceDesc = mDeviceData != null ? mDeviceData.desc : mContext.getResources().getString(R.string.ixtetec_bracelet_device);
        dataBinding.tvAlarm.setText(String.format(dataBinding.tvAlarm.getText().toString(), deviceDesc));
        dataBinding.tvCustomRingFun.setText(String.format(dataBinding.tvCustomRingFun.getText().toString(), deviceDesc));
        dataBinding.braceletSettingHandupDesc.setText(String.format(dataBinding.braceletSettingHandupDesc.getText().toString(), deviceDesc));
        dataBinding.braceletSettingHandturnDesc.setText(String.format(dataBinding.braceletSettingHandturnDesc.getText().toString(), deviceDesc));
    }

    /**
     * Registers the four logic listeners under this class's name and wires every click handler. It
     * then attaches the connection widget, shows cached watch faces, and starts a flash fetch plus
     * either a power request or a Bluetooth login for the device type.
     */
    private void init() {
        LogicMgr.Get(LogicState.class).AddListener(mStateListener, getClass().getName());
        LogicMgr.Get(LogicMine.class).AddListener(mMineListener, getClass().getName());
        LogicMgr.Get(LogicRunSpirit.class).AddListener(mRunSpiritListener, getClass().getName());
        LogicMgr.Get(LogicFitnessRing.class).AddListener(mFitnessRingListener, getClass().getName());

        // Adds the header's right-side text button. Its clicks arrive in OnHead.onClickItem, which
        // starts a device reset.
        mViewHead.addRightItemWithTitle("修复设备", R.id.right_btn, R.color.ixtetec_app_light);
        mViewHead.setOnClickButtonListener(OnHead);
        mViewWearRoot.setOnClickListener(OnHandWear);
        mViewFindDevRoot.setOnClickListener(OnFindDev);
        mViewUnbindBtn.setOnClickListener(OnUnbind);

        mViewHeightRoot.setOnClickListener(OnClickItem);
        mViewWeightRoot.setOnClickListener(OnClickItem);
        mViewBirthdayRoot.setOnClickListener(OnClickItem);
        mViewSexRoot.setOnClickListener(OnClickItem);

        mViewAlarmRoot.setOnClickListener(OnClickItem);
        mViewSitLongRoot.setOnClickListener(OnClickItem);

        mViewHandUpSwitchBtn.setOnMbClickListener(OnHandUpSwitch);
        mViewHandTurnSwitchBtn.setOnMbClickListener(OnHandTurnSwitch);
        mViewHeartRateSwitchBtn.setOnMbClickListener(OnHeartRateSwitch);
        mViewTemperatureSwitchBtn.setOnMbClickListener(OnTemperatureSwitch);

        dataBinding.btnSportSetting.setOnClickListener(_clickSportSetting);
        dataBinding.btnCustomRing.setOnClickListener(_clickCustomRing);
        dataBinding.lyWatchMore.setOnClickListener(OnWatchMore);
        dataBinding.watchDataRoot1.setOnClickListener(OnWatchMore);
        dataBinding.watchDataRoot2.setOnClickListener(OnWatchMore);
        dataBinding.watchDataRoot3.setOnClickListener(OnWatchMore);
        dataBinding.watchDataRoot4.setOnClickListener(OnWatchMore);
        // Makes each of the four watch images square with a quarter of the screen width after 100
        // dp is taken off. For example, a 1080 px wide screen where dp2px(100) gives 300 px yields
        // (1080 − 300) / 4 = 195 px.
        int width = (DisplayUtil.screenWidth - DisplayUtil.dp2px(100)) / 4;

        ((LinearLayout.LayoutParams)dataBinding.watchDataImg1.getLayoutParams()).height = width;
        ((LinearLayout.LayoutParams)dataBinding.watchDataImg2.getLayoutParams()).height = width;
        ((LinearLayout.LayoutParams)dataBinding.watchDataImg3.getLayoutParams()).height = width;
        ((LinearLayout.LayoutParams)dataBinding.watchDataImg4.getLayoutParams()).height = width;

        /** 设备添加 */
        mViewHead.setTitle(mContext.getResources().getString(R.string.ixtetec_mine_mydevice));
        // The connection widget must exist before setWatchData and the login steps below, because
        // OnBTLogin callbacks call initBraceletConnect on this field.
        mViewBraceletConnect = new UIBraceletConnectState(mContext, this, mDeviceData.typeId);
        mViewBraceletBindLayout.addView(mViewBraceletConnect);
        mViewBraceletConnect.setCallBack(OnBraceletCallback);
        mViewBraceletConnect.initBraceletConnect();

        // Fills the watch-face slots from whatever LogicMine has cached. The fetch just below is
        // made only when that cache yields fewer than four usable entries.
        setWatchData();

        if(mDeviceFlashDatas.size() < 4 && mUserDeviceInfo != null) {

            // The result comes back through mMineListener.OnGetDeviceFlash, which calls
            // setWatchData again on a successful, non-empty reply.
            LogicMgr.Get(LogicMine.class).sendGetDeviceFlash(mUserDeviceInfo.swId, null, null, 1);
        }
        // If the device is already logged in over Bluetooth, only the battery level is requested,
        // and it arrives in the matching listener's OnGetPower. Otherwise a login starts, but only
        // if the Bluetooth check passes and no firmware update is running. Its outcome arrives in
        // OnBTLogin.
        if (mDeviceData.typeId == 1) {

            if(LogicMgr.Get(LogicMine.class).GetIsBTLogin()) {
                BTDeviceInfo.GetInstance().SendGetPower(null);
            } else {
                if (BluetoothPermissionUtil.checkBlueTooth(mContext) && !BlueToothUpdate.GetInstance().IsUpdateing()) {
                    LogicMgr.Get(LogicMine.class).LoginDevice();
                }
            }
        } else if (mDeviceData.typeId == 2) {

            if(LogicMgr.Get(LogicRunSpirit.class).GetIsBTLogin()) {
                BTRSDeviceInfo.GetInstance().SendGetPower(null);
            } else {
                if (BluetoothPermissionUtil.checkBlueTooth(mContext) && !BlueToothUpdate.GetInstance().IsUpdateing()) {
                    LogicMgr.Get(LogicRunSpirit.class).LoginDevice();
                }
            }
            // For typeId 2 this runs the same login-or-power step again, then fills the step
            // figures and the step-attitude item.
            setRunSpiritData();
        } else if (mDeviceData.typeId == 3) {

            if(LogicMgr.Get(LogicFitnessRing.class).GetIsBTLogin()) {
                BTFRDeviceInfo.GetInstance().SendGetPower(null);
            } else {
                if (BluetoothPermissionUtil.checkBlueTooth(mContext) && !BlueToothUpdate.GetInstance().IsUpdateing()) {
                    LogicMgr.Get(LogicFitnessRing.class).LoginDevice();
                }
            }
        }
    }

    /**
     * Runs only for typeId 2. Shows the attitude section when today has attitude ids, fills step
     * figures and attitude data for today. It refreshes the
     * attitude item only when every id in mAllData.stepAttitudeData resolves to a cached brief.
     */
    private void setRunSpiritData() {
        if (mDeviceData.typeId != 2) {
            return;
        }

        if (LogicMgr.Get(LogicRunSpirit.class).GetIsBTLogin()) {

            BTRSDeviceInfo.GetInstance().SendGetPower(null);
        } else {

            if (BluetoothPermissionUtil.checkBlueTooth(mContext) && !BlueToothUpdate.GetInstance().IsUpdateing()) {
                LogicMgr.Get(LogicRunSpirit.class).LoginDevice();
            }
        }

        dataBinding.flRunSpiritStepAttitudeRoot.setVisibility(mAllData == null || mAllData.stepAttitudeData.isEmpty() ? View.GONE : View.VISIBLE);

        //设置步数数据信息
        setStepData();

        // 刷新数据
        ArrayList<StepAttitudeDataBrief> stepAttitudeDataBriefs = new ArrayList<>();

        if (mAllData != null) {
            for (long stepAttitudeDataID : mAllData.stepAttitudeData) {
                StepAttitudeDataBrief stepAttitudeData = LogicMgr.Get(LogicRunSpirit.class).GetStepAttitudeDataBrief(stepAttitudeDataID);
                // A single missing brief empties the whole list, so the item is never refreshed
                // with a partial day.
                if (stepAttitudeData == null) {
                    stepAttitudeDataBriefs.clear();
                    break;
                }
                stepAttitudeDataBriefs.add(stepAttitudeData);
            }

            if (stepAttitudeDataBriefs.isEmpty()) {
                // The full id list is requested again as a copy, so the request does not share
                // mAllData's own list. The method then returns without refreshing, and runs again
                // when a new GetAllDataRet arrives.
                if (!mAllData.stepAttitudeData.isEmpty()) {
                    LogicMgr.Get(LogicRunSpirit.class).RequestStepAttitudeDataBrief(new ArrayList<>(mAllData.stepAttitudeData));
                }
                return;
            }

            // This is reached only with a non-empty list, which means mAllData has attitude ids.
            // mUIStepAttitudeItem was created alongside mAllData in both findView and
            // GetAllDataRet.
            mUIStepAttitudeItem.Refresh(stepAttitudeDataBriefs, mAllData.date);
        }
    }

    /**
     * Looks up today's day record with the same start-of-day key as findView. A stepData id of -1
     * means no step record, and the labels are left unchanged.
     */
    private void setStepData() {
        String date = DateUtil.timeToDate("yyyy-MM-dd", DateUtil.getCurServerDate());
        long longDate = DateUtil.dateToTime("yyyy-MM-dd", date);

        AllData allData = LogicMgr.Get(LogicState.class).GetAllDataByDate(longDate);
        if (allData == null || allData.stepData == -1) {
            return;
        }
        StepDataBrief step = LogicMgr.Get(LogicState.class).GetStepDataBrief(allData.stepData);
        if (step != null) {//没有数据的时候会为空
            dataBinding.tvSteps.setText(String.valueOf(step.stepNum));
            dataBinding.tvBurning.setText(String.valueOf(step.burning));

            // walkLen is divided by 1000 for display. For example, 2350 shows as 2.35, and 0 is
            // kept as 0 without dividing.
            float distance = step.walkLen == 0 ? 0 : (float)step.walkLen / 1000;
            dataBinding.tvDistance.setText(String.valueOf(distance));
        }
    }

    /** 设置静态框 */
    private void SetDeviceStatic() {
        // Without device data, only the name and a disconnected status are shown. Battery,
        // versions and the hand-ring settings are left as they are.
        if(mDeviceData == null) {
            mViewDeviceName.setText(R.string.ixtetec_unknow_number);
            mViewDeviceStatus.setText(R.string.ixtetec_disconnect);
            return;
        }
        // Re-reads the current device info on every call, so bind and unbind callbacks that lead
        // here show the latest stored values.
        mUserDeviceInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();

        mViewDeviceName.setText(mDeviceData.name);
        if(StringUtil.isValid(mDeviceData.iconUrl)) {
            VolleyHttp.loadImage(mViewDeviceImg, mDeviceData.iconUrl);
        }

        // Reads the login state from the logic class that matches the typeId. Any other typeId
        // leaves it false, which shows as disconnected.
        boolean isbtLogin = false;

        if (mDeviceData.typeId == 1) {

            isbtLogin = LogicMgr.Get(LogicMine.class).GetIsBTLogin();
        } else if (mDeviceData.typeId == 2) {

            isbtLogin = LogicMgr.Get(LogicRunSpirit.class).GetIsBTLogin();

        } else if (mDeviceData.typeId == 3) {
            isbtLogin = LogicMgr.Get(LogicFitnessRing.class).GetIsBTLogin();

        }

        mViewDeviceStatus.setText(isbtLogin ? R.string.ixtetec_connected : R.string.ixtetec_disconnect);
        String version = mUserDeviceInfo !=null ? mUserDeviceInfo.swRev: mContext.getResources().getString(R.string.ixtetec_unknow_number);
        mViewDeviceSystemVersion.setText(String.format(mContext.getResources().getString(R.string.ixtetec_device_system_version), version));

        String ip = mUserDeviceInfo !=null ? mUserDeviceInfo.devBT: mContext.getResources().getString(R.string.ixtetec_unknow_number);
        mViewDeviceBtIp.setText(String.format(mContext.getResources().getString(R.string.ixtetec_device_btIp_tx), ip));

        String sn = mUserDeviceInfo !=null ? mUserDeviceInfo.sn: mContext.getResources().getString(R.string.ixtetec_unknow_number);
        mViewDeviceSN.setText(String.format("产品序列: %1$s", sn));

        String firmware = mUserDeviceInfo !=null ? mUserDeviceInfo.swId: mContext.getResources().getString(R.string.ixtetec_unknow_number);
        mViewDeviceFirmVersion.setText(String.format(mContext.getResources().getString(R.string.ixtetec_device_firmwareId_tx), firmware));

        // 设置电量
        mPower = mUserDeviceInfo != null ? mUserDeviceInfo.power : 0;

        // Uses the stored power from the device info, not the live Bluetooth reading. OnGetPower
        // later overwrites the display with the value reported by the device.
        String sPowerTx = String.format(Locale.getDefault(), "%d%%", mPower);
        mViewDevicePowerTx.setText(sPowerTx);
        // Picks one of four icons. 67–100 is high, 34–66 is medium, 1–33 is low, and 0 or below is
        // empty. For example, a power of 50 shows "50%" with the medium icon.
        if(mPower > 66) {
            mViewDevicePowerIcon.setImageResource(R.drawable.ixtetec_power_high);
        } else if(mPower > 33) {
            mViewDevicePowerIcon.setImageResource(R.drawable.ixtetec_power_in);
        } else if(mPower > 0) {
            mViewDevicePowerIcon.setImageResource(R.drawable.ixtetec_power_low);
        } else {
            mViewDevicePowerIcon.setImageResource(R.drawable.ixtetec_power_not);
        }

        // Only typeId 1 has the hand-ring settings block, so only that type redraws the switches
        // and the height, weight, birthday, alarm and sit-long tips.
        if (mDeviceData.typeId == 1) {
            setHandRingSettingData();
            UpdateTips();
        }
    }

    // 设置手环配置数据
    private void setHandRingSettingData() {
        // Copies the stored hand-ring settings into the wear text, the four switch styles and
        // their tips, then refreshes the step figures. Every Bluetooth setting callback calls it
        // to redraw the outcome.
        DeviceSettingData deviceSettingData = LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData();
        // 设置佩戴手
        mHandWear = deviceSettingData.handWear;
        // A handWear value other than 1 or 2 leaves the previous wear text on screen.
        if(mHandWear == 1) {
            mViewWearTips.setText(R.string.ixtetec_mine_left_hand);
        } else if(mHandWear == 2) {
            mViewWearTips.setText(R.string.ixtetec_mine_right_hand);
        }

        // 设置抬腕亮屏
        mScreenOn = deviceSettingData.screenOn;
        // 设置翻转显示
        mTurnOn = deviceSettingData.turnOn;
        // 设置心率检测
        mHeartOn = deviceSettingData.heartOn;
        // 设置体温检测
        mTemperatureOn = deviceSettingData.temperatureOn;

        // Each switch is styled from the stored flag, and its tip is set to opened or closed to
        // match.
        mViewHandUpSwitchBtn.initStyle(mScreenOn);
        mViewHandUpTips.setText(mScreenOn ? R.string.ixtetec_mine_opened : R.string.ixtetec_mine_closed);

        mViewHandTurnSwitchBtn.initStyle(mTurnOn);
        mViewHandTurnTips.setText(mTurnOn ? R.string.ixtetec_mine_opened : R.string.ixtetec_mine_closed);

        mViewHeartRateSwitchBtn.initStyle(mHeartOn);
        mViewHeartRateTips.setText(mHeartOn ? R.string.ixtetec_mine_opened : R.string.ixtetec_mine_closed);

        mViewTemperatureSwitchBtn.initStyle(mTemperatureOn);
        mViewTemperatureTips.setText(mTemperatureOn ? R.string.ixtetec_mine_opened : R.string.ixtetec_mine_closed);

        // The step labels are refreshed here as well, so hand-ring devices get today's steps
        // whenever the settings are redrawn.
        setStepData();

    }

    /** 设置表盘数据 */
    private void setWatchData() {
        // Hides the whole watch-face area when there is no device info, no cached flash list, or
        // no entry with resType 1. In every other case all three parts are shown together.
        if(mUserDeviceInfo == null) {
            dataBinding.watchTitleRoot.setVisibility(View.GONE);
            dataBinding.watchRoot.setVisibility(View.GONE);
            dataBinding.line3.setVisibility(View.GONE);
            return;
        }

        // 刷新信息
        java.util.ArrayList<DeviceFlashData> deviceFlashDatas = LogicMgr.Get(LogicMine.class).getDeviceFlash(mUserDeviceInfo.swId);
        if(deviceFlashDatas == null) {
            dataBinding.watchTitleRoot.setVisibility(View.GONE);
            dataBinding.watchRoot.setVisibility(View.GONE);
            dataBinding.line3.setVisibility(View.GONE);
            return;
        }

        // Keeps entries in their listed order, skips any whose resType is not 1, and stops at
        // four. A list with six type-1 entries therefore keeps only the first four.
        mDeviceFlashDatas.clear();
        for(DeviceFlashData data : deviceFlashDatas) {
            if(data.resType != 1) {
                continue;
            }
            mDeviceFlashDatas.add(data);
            if(mDeviceFlashDatas.size() >= 4) {
                break;
            }
        }

        if(mDeviceFlashDatas.isEmpty()) {
            dataBinding.watchTitleRoot.setVisibility(View.GONE);
            dataBinding.watchRoot.setVisibility(View.GONE);
            dataBinding.line3.setVisibility(View.GONE);
            return;
        }

        dataBinding.watchTitleRoot.setVisibility(View.VISIBLE);
        dataBinding.watchRoot.setVisibility(View.VISIBLE);
        dataBinding.line3.setVisibility(View.VISIBLE);

        LinearLayout[] watchDataRoots = new LinearLayout[]{dataBinding.watchDataRoot1, dataBinding.watchDataRoot2, dataBinding.watchDataRoot3, dataBinding.watchDataRoot4};
        NetworkImageView[] watchDataImgs = new NetworkImageView[]{dataBinding.watchDataImg1, dataBinding.watchDataImg2, dataBinding.watchDataImg3, dataBinding.watchDataImg4};
        TextView[] watchDataNames = new TextView[]{dataBinding.watchDataName1, dataBinding.watchDataName2, dataBinding.watchDataName3, dataBinding.watchDataName4};
        // Slots past the kept count become INVISIBLE rather than GONE, so the remaining slots keep
        // their width. With two entries, slots 1 and 2 show faces and slots 3 and 4 are blank but
        // still take up space.
        for(int i = 0; i < watchDataRoots.length; i++) {
            if(mDeviceFlashDatas.size() <= i) {
                watchDataRoots[i].setVisibility(View.INVISIBLE);
            } else {
                DeviceFlashData flashData = mDeviceFlashDatas.get(i);
                watchDataRoots[i].setVisibility(View.VISIBLE);
                watchDataNames[i].setText(flashData.watchName);
                VolleyHttp.loadImage(watchDataImgs[i], flashData.watchIcon);
            }
        }
    }

    /**
     * Saves the wear hand under the "handWear" key through LogicMine. It is only called after the
     * device has accepted the change.
     */
    private void sendHandWearUpdate(int handWear) {
        Map<String, Object> Data = new HashMap<>();
        Data.put("handWear", handWear);
        LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(Data);
    }

    /** 设置佩戴手 */
    private void SendHandWearBT(final int handWear) {
        // The change is sent only when the hand-ring is both connected and logged in over
        // Bluetooth. Otherwise a failure tip is shown and nothing is sent.
        if (BlueToothHandring.GetInstance().DeviceIsConnect() && LogicMgr.Get(LogicMine.class).GetIsBTLogin()) {
            BTSetting.GetInstance().SendSetHandWear(handWear, new BlueToothBase.Callback() {

                @Override
                public void back(int resultCode) {
                    // On a zero result, the choice is saved and the screen redrawn. On any other
                    // result, a failure toast appears and the screen is redrawn from the stored
                    // settings, which puts the old hand back.
                    if(resultCode == 0) {
                        sendHandWearUpdate(handWear);
                        setHandRingSettingData();
                        return;
                    }
                    Toast.makeText(getActivity(), R.string.ixtetec_bracelet_fail, Toast.LENGTH_SHORT).show();
                    setHandRingSettingData();
                }
            });
        } else {
            TipsUtil.show(mContext, mContext.getResources().getString(R.string.ixtetec_bracelet_fail));
        }
    }

    /**
     * Lets the connection widget gate the settings content. When bound, the children are clickable
     * at full opacity; when unbound, they are not clickable and are dimmed to 0.3 on a gray
     * background. Both cases redraw the device header.
     */
    private final UIBraceletConnectState.CallBack OnBraceletCallback = new UIBraceletConnectState.CallBack() {
        @Override
        public void braceletBindSuccess() {
            mViewContent.setChildClickable(true);
            mViewContent.setBackgroundColor(mContext.getResources().getColor(R.color.ixtetec_transparent));
            mViewContent.setAlpha(1.0f);
            SetDeviceStatic();
        }

        @Override
        public void braceletBindDis() {
            mViewContent.setChildClickable(false);
            mViewContent.setBackgroundColor(mContext.getResources().getColor(R.color.ixtetec_bg_gray_light));
            mViewContent.setAlpha(0.3f);
            SetDeviceStatic();
        }
    };

    /**	基本信息变化通知*/
    private final LogicState.Listener mStateListener = new LogicState.Listener() {

        @Override
        public void GetAllDataRet(boolean success, int id, Map<Long, AllData> datas) {
            if (!success || datas.isEmpty()) {
                return;
            }
            if (mDeviceData.typeId != 2) {
                setStepData();
                return;
            }
            mAllData = datas.values().iterator().next();

            // Both branches end in setRunSpiritData. Only the non-empty branch attaches a new item
            // view before that call, so setRunSpiritData then has an item to refresh.
            if (mAllData == null || mAllData.stepAttitudeData.isEmpty()) {
                dataBinding.flRunSpiritStepAttitudeRoot.setVisibility(View.GONE);
                setRunSpiritData();
            }else {
                dataBinding.flRunSpiritStepAttitudeRoot.removeAllViews();
                mUIStepAttitudeItem = new UIStepAttitudeItem(mContext, FragmentBraceletSetting.this, mAllData.date);
                if (mUIStepAttitudeItem.getParent() != null) {
                    ((ViewGroup) mUIStepAttitudeItem.getParent()).removeView(mUIStepAttitudeItem);
                }
                dataBinding.flRunSpiritStepAttitudeRoot.addView(mUIStepAttitudeItem);
                dataBinding.flRunSpiritStepAttitudeRoot.setVisibility(View.VISIBLE);
                setRunSpiritData();
            }
        }

    };

    /**	用户信息变化通知*/
    private final LogicMine.Listener mMineListener = new LogicMine.Listener() {

        @Override
        public void OnDeviceBindChange(int result, String tx) {
            if(!mViewBraceletConnect.mWaitingUnbind) {
                return;
            }
            mViewBraceletConnect.mWaitingUnbind = false;
            LoadingUtil.close();
            // A zero result carries on with onUnbind. Any other result shows a tips dialog whose
            // confirm does nothing, and the device stays on this screen.
            if(result == 0) {
                onUnbind();
            } else {
                DialogTips.ShowDialog(mContext, R.string.ixtetec_unbind_fail_title, R.string.ixtetec_unbind_fail_context, -1, new DialogTips.Callback() {

                    @Override
                    public void OnConfirm() {

                    }
                });
            }
        }


        @Override
        public void OnBTLogin(int result) {
            // All three logic classes report logins here. Each listener acts only when the typeId
            // matches its own device type, so only the matching login re-initialises the widget.
            if (mDeviceData.typeId != 1) {
                return;
            }
            mViewBraceletConnect.initBraceletConnect();
        }

        @Override
        public void UpdateHandRingSetting(int resultCode, String tx) {
            if(resultCode != 0) {
                return;
            }
            SetDeviceStatic();
        }

        @Override
        public void OnUpdateBindDevice() {
            if(mDeviceData != null) {
                mUserDeviceInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
                if(mUserDeviceInfo != null && StringUtil.isValid(mUserDeviceInfo.swId) && mDeviceFlashDatas.isEmpty()) {

                    LogicMgr.Get(LogicMine.class).sendGetDeviceFlash(mUserDeviceInfo.swId, null, null, 1);
                }
            }
            SetDeviceStatic();
        }

        @Override
        public void OnGetPower(int power) {
            if (mDeviceData.typeId != 1) {
                return;
            }
            //获取蓝牙电量，刷新显示
            mPower = power;

            String sPowerTx = String.format(Locale.getDefault(), "%d%%", mPower);
            mViewDevicePowerTx.setText(sPowerTx);
            if(mPower > 66) {
                mViewDevicePowerIcon.setImageResource(R.drawable.ixtetec_power_high);
            } else if(mPower > 33) {
                mViewDevicePowerIcon.setImageResource(R.drawable.ixtetec_power_in);
            } else if(mPower > 0) {
                mViewDevicePowerIcon.setImageResource(R.drawable.ixtetec_power_low);
            } else {
                mViewDevicePowerIcon.setImageResource(R.drawable.ixtetec_power_not);
            }
        }

        @Override
        public void OnGetDeviceFlash(int resultCode, String tx, java.util.ArrayList<DeviceFlashData> deviceFlashDatas) {
            // Redraws the faces only on success with a non-empty list. setWatchData reads
            // LogicMine's cache, not the list passed in here.
            if(resultCode == 0 && !deviceFlashDatas.isEmpty()) {
                setWatchData();
            }
        }

    };

    private final LogicRunSpirit.Listener mRunSpiritListener = new LogicRunSpirit.Listener() {

        @Override
        public void OnBTLogin(int result) {

            if (mDeviceData.typeId != 2) {
                return;
            }
            mViewBraceletConnect.initBraceletConnect();
        }

        @Override
        public void OnGetPower(int power) {

            if (mDeviceData.typeId != 2) {
                return;
            }
            mPower = power;

            String sPowerTx = String.format(Locale.getDefault(), "%d%%", mPower);
            mViewDevicePowerTx.setText(sPowerTx);
            if(mPower > 66) {
                mViewDevicePowerIcon.setImageResource(R.drawable.ixtetec_power_high);
            } else if(mPower > 33) {
                mViewDevicePowerIcon.setImageResource(R.drawable.ixtetec_power_in);
            } else if(mPower > 0) {
                mViewDevicePowerIcon.setImageResource(R.drawable.ixtetec_power_low);
            } else {
                mViewDevicePowerIcon.setImageResource(R.drawable.ixtetec_power_not);
            }

        }

    };

    private final LogicFitnessRing.Listener mFitnessRingListener = new LogicFitnessRing.Listener() {

        @Override
        public void OnBTLogin(int result) {

            if (mDeviceData.typeId != 3) {
                return;
            }
            mViewBraceletConnect.initBraceletConnect();
            setRunSpiritData();
        }

        @Override
        public void OnGetPower(int power) {

            if (mDeviceData.typeId != 3) {
                return;
            }
            mPower = power;

            String sPowerTx = String.format(Locale.getDefault(), "%d%%", mPower);
            mViewDevicePowerTx.setText(sPowerTx);
            if(mPower > 66) {
                mViewDevicePowerIcon.setImageResource(R.drawable.ixtetec_power_high);
            } else if(mPower > 33) {
                mViewDevicePowerIcon.setImageResource(R.drawable.ixtetec_power_in);
            } else if(mPower > 0) {
                mViewDevicePowerIcon.setImageResource(R.drawable.ixtetec_power_low);
            } else {
                mViewDevicePowerIcon.setImageResource(R.drawable.ixtetec_power_not);
            }

        }

    };

	/*item点击事件*/
    private final IxtetecOnMultiClickListener OnClickItem = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {

            DeviceSettingData deviceSettingData = LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData();

            if(v == mViewHeightRoot) {

                IxtetecAppDialog.userHeightDialog(mContext, deviceSettingData);
            } else if(v == mViewWeightRoot) {

                IxtetecAppDialog.userWeightDialog(mContext, deviceSettingData);
            } else if(v == mViewBirthdayRoot) {

                IxtetecAppDialog.userBirthDialog(mContext, deviceSettingData);
            } else if(v == mViewSexRoot) {

                IxtetecAppDialog.userSexDialog(mContext, deviceSettingData);
            } else if(v == mViewAlarmRoot) {
                FragmentBraceletAlarmClock fragment = new FragmentBraceletAlarmClock();

                Bundle args = new Bundle();
                args.putSerializable("DeviceData", mDeviceData);
                fragment.setArguments(args);

                addFragment(fragment);
            } else if(v == mViewSitLongRoot) {

                FragmentBraceletSitLong fragment = new FragmentBraceletSitLong();

                Bundle args = new Bundle();
                args.putSerializable("DeviceData", mDeviceData);
                fragment.setArguments(args);

                addFragment(fragment);
            }
        }
    };

    /** 手环佩戴 */
    private IxtetecOnMultiClickListener OnHandWear = new IxtetecOnMultiClickListener() {

        @Override
        public void onMultiClick(View v) {
            // Opens the wear dialog with the current hand, which marks that choice as selected.
            userHandWearDialog(mContext, mHandWear);
        }
    };

    /**	查找功能*/
    private IxtetecOnMultiClickListener OnFindDev = new IxtetecOnMultiClickListener() {

        @Override
        public void onMultiClick(View v) {
            // The find-device fragment gets the same "DeviceData" argument as this screen.
            FragmentBraceletFindDev fragment = new FragmentBraceletFindDev();

            Bundle args = new Bundle();
            args.putSerializable("DeviceData", mDeviceData);
            fragment.setArguments(args);

            addFragment(fragment);
        }
    };

    private final SwitchBtn.OnMClickListener OnHandUpSwitch = new SwitchBtn.OnMClickListener() {
        @Override
        public void onClick(boolean open) {
            SendHandUpBT("screenOn", open);
        }
    };

    private final SwitchBtn.OnMClickListener OnHandTurnSwitch = new SwitchBtn.OnMClickListener() {
        @Override
        public void onClick(boolean open) {
            SendHandTurnBT("turnOn", open);
        }
    };

    private final SwitchBtn.OnMClickListener OnHeartRateSwitch = new SwitchBtn.OnMClickListener() {
        @Override
        public void onClick(boolean open) {
            SendHeartBT("heartOn", open);
        }
    };

    private final SwitchBtn.OnMClickListener OnTemperatureSwitch = new SwitchBtn.OnMClickListener() {
        @Override
        public void onClick(boolean open) {
            SendTemperatureBT("temperatureOn", open);
        }
    };

    /**	运动设置*/
    private final View.OnClickListener _clickSportSetting = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The sport settings fragment gets only the background URL from the device data, not
            // the device itself.
            SportSettingFragment sportSettingFragment = new SportSettingFragment();
            Bundle bundle = new Bundle();
            bundle.putString("sportSettingBgUrl", mDeviceData.sportSettingBgUrl);
            sportSettingFragment.setArguments(bundle);
            addFragment(sportSettingFragment);
        }
    };

    /**	自定义手环功能*/
    private final View.OnClickListener _clickCustomRing = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           // The custom-ring fragment is built from the full device data.
           addFragment(CustomRingFunctionFragment.getInstance(mDeviceData));
        }
    };

    /**	表盘更多*/
    private final IxtetecOnMultiClickListener OnWatchMore = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // The header and all four face slots open the same full watch-face list.
            addFragment(FragmentWatchPlateList.newInstance(mDeviceData));
        }
    };

    /**	解除绑定*/
    private final IxtetecOnMultiClickListener OnUnbind = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
        		if(!BluetoothPermissionUtil.checkBlueTooth(mContext)){
            		DialogConfirm.ShowDialog(mContext, R.string.ixtetec_bracelet_openbt_title, R.string.ixtetec_bracelet_openbt_content, DialogConfirm.ID_DEV_SETTING_DIALOG, new DialogConfirm.Callback() {
						
						@Override
						public void OnConfirm() {
							BluetoothPermissionUtil.openBlueTooth(mContext);
						}
						
						@Override
						public void OnCancel() {
							
						}
					});
            		return;
            	}
            showUniteDialog();
        }
    };

    /** 修复设备点击事件 */
    private final UIHead.OnClickButtonListener OnHead = new UIHead.OnClickButtonListener() {

        @Override
        public void onBack() {
            goBack(false);
        }

        @Override
        public void onClickItem(View v) {
        		if(!BluetoothPermissionUtil.checkBlueTooth(mContext)){
            		DialogConfirm.ShowDialog(mContext, R.string.ixtetec_bracelet_openbt_title, R.string.ixtetec_bracelet_openbt_content, DialogConfirm.ID_DEV_SETTING_DIALOG, new DialogConfirm.Callback() {
						
						@Override
						public void OnConfirm() {
							BluetoothPermissionUtil.openBlueTooth(mContext);
						}
						
						@Override
						public void OnCancel() {
							
						}
					});
            		return;
            	}

                // A battery reading of 0 or below, which can mean the value is not available,
                // passes this check. Below API 21 the check is skipped entirely.
                if(Build.VERSION.SDK_INT >= 21){
                    BatteryManager manager = (BatteryManager) mContext.getSystemService(mContext.BATTERY_SERVICE);
                    int power = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    if(power > 0 && power <= 10){
                        DialogTips.ShowDialog(mContext, R.string.ixtetec_power_low_title, R.string.ixtetec_power_low_content, -1, new DialogTips.Callback() {
                            @Override
                            public void OnConfirm() {
                            }
                        });
                        return;
                    }
                }

                // The widget is marked as resetting before LogicMine starts the reset, so it can
                // tell reset activity apart from a normal connection.
                mViewBraceletConnect.setIsResetDevice(true);
                LogicMgr.Get(LogicMine.class).StartResetDev();
        }
    };

    /** 确认联合 */
    private void showUniteDialog(){
        // Asks the user to confirm unbinding the named device. What happens on confirm depends on
        // whether LogicMine holds a BindDeviceListener.
        DialogConfirm.ShowDialog(mContext, mContext.getResources().getString(R.string.ixtetec_unite_device), String.format(mContext.getResources().getString(R.string.ixtetec_unite_device_tips), mDeviceData.name), DialogConfirm.ID_DEV_SETTING_DIALOG, new DialogConfirm.Callback() {

            @Override
            public void OnConfirm() {
                BindDeviceListener listener = LogicMgr.Get(LogicMine.class).getBindListener();
                // With no bind listener, a loading dialog is shown and the widget's waiting flag
                // is set before the device record is removed. The outcome then arrives in
                // OnDeviceBindChange, which closes the loading dialog.
                if(listener == null) {
                    LoadingUtil.show(mContext);
                    LoadingUtil.setText(mContext.getResources().getString(R.string.ixtetec_uniteing));
                    mViewBraceletConnect.mWaitingUnbind = true;

                    LogicMgr.Get(LogicMine.class).removeCurUserDeviceInfo();
                }else {

                    // With a bind listener, it receives the device id and Bluetooth address when
                    // device info exists, and onUnbind runs at once without waiting for any
                    // result.
                    if(mUserDeviceInfo != null) {

                        UserDevice userDevice = new UserDevice();
                        userDevice.devId = mUserDeviceInfo.devId;
                        userDevice.devBT = mUserDeviceInfo.devBT;
                        listener.onUnbindDevice(userDevice);
                    }
                    onUnbind();
                }
            }

            @Override
            public void OnCancel() {

            }
        });
    }

    /** 佩戴方式选择 */
    public void userHandWearDialog(final Activity con, final int handWear) {

        final View view = LayoutInflater.from(con).inflate(
                R.layout.ixtetec_dialog_edit_handwear, null);
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(con);
        alertBuilder.setView(view);

        final AlertDialog dialog = alertBuilder.create();
        // The window is set up before show(). getWindow is used right after create(), so it must
        // return a window at this point.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // 设置弹出框加载的动画效果
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);

        RelativeLayout leftLayout = (RelativeLayout) view.findViewById(R.id.dialogedithand_left);
        leftLayout.setOnClickListener(new IxtetecOnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // 1 means left and 2 right, matching the values setHandRingSettingData reads. The
                // dialog closes at once, and the device result arrives later through
                // SendHandWearBT's callback.
                SendHandWearBT(1);
                dialog.dismiss();
            }
        });
        ((TextView) leftLayout.findViewById(R.id.handitem_hand)).setText(con.getResources().getString(R.string.ixtetec_mine_left_hand));
        if(handWear == 1) {
            ((TextView) leftLayout.findViewById(R.id.handitem_hand)).setEnabled(false);
            ((ImageView) leftLayout.findViewById(R.id.handitem_imageview)).setVisibility(View.VISIBLE);;
        }

        RelativeLayout rightLayout = (RelativeLayout) view.findViewById(R.id.dialogedithand_right);
        rightLayout.setOnClickListener(new IxtetecOnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                SendHandWearBT(2);
                dialog.dismiss();
            }
        });
        ((TextView) rightLayout.findViewById(R.id.handitem_hand)).setText(con.getResources().getString(R.string.ixtetec_mine_right_hand));
        if(handWear == 2) {
            ((TextView) rightLayout.findViewById(R.id.handitem_hand)).setEnabled(false);
            ((ImageView) rightLayout.findViewById(R.id.handitem_imageview)).setVisibility(View.VISIBLE);;
        }

        // The cancel view uses the id dialogeditsex_cancel in this layout. It only closes the
        // dialog.
        TextView cancel = (TextView) view
                .findViewById(R.id.dialogeditsex_cancel);
        cancel.setOnClickListener(new IxtetecOnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Saves a switch as 1 when on and 0 when off under the given key. For example, ("heartOn",
     * true) sends {"heartOn": 1}.
     */
    private void sendUpdate(String key, boolean check) {
        int value = check ? 1 : 0;
        Map<String, Object> Data = new HashMap<>();
        Data.put(key, value);
        LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(Data);
    }

	/**	腕上切换按钮 */
	private void SendHandUpBT(final String key, final boolean check) {
        // Needs both a hand-ring connection and Bluetooth login. Only a zero result saves; every
        // result redraws the switch from the stored settings.
        if (BlueToothHandring.GetInstance().DeviceIsConnect() && LogicMgr.Get(LogicMine.class).GetIsBTLogin()) {
            BTSetting.GetInstance().SendSetScreenOn(check, new BlueToothBase.Callback() {

                @Override
                public void back(int resultCode) {
                    if(resultCode == 0) {
                        sendUpdate(key, check);
                    }
                    setHandRingSettingData();
                }
            });
        } else {
            TipsUtil.show(mContext, mContext.getResources().getString(R.string.ixtetec_bracelet_fail));
        }
    }

    private void SendHandTurnBT(final String key, final boolean check) {
        // Same gate and flow as SendHandUpBT, using the device's turn setting.
        if (BlueToothHandring.GetInstance().DeviceIsConnect() && LogicMgr.Get(LogicMine.class).GetIsBTLogin()) {
            BTSetting.GetInstance().SendSetTurnOn(check, new BlueToothBase.Callback() {

                @Override
                public void back(int resultCode) {
                    if(resultCode == 0) {
                        sendUpdate(key, check);
                    }
                    setHandRingSettingData();
                }
            });
        } else {
            TipsUtil.show(mContext, mContext.getResources().getString(R.string.ixtetec_bracelet_fail));
        }
    }

    private void SendHeartBT(final String key, final boolean check) {
        // Same gate and flow as SendHandUpBT, using the device's heart-rate setting.
        if (BlueToothHandring.GetInstance().DeviceIsConnect() && LogicMgr.Get(LogicMine.class).GetIsBTLogin()) {
            BTSetting.GetInstance().SendSetHeartOn(check, new BlueToothBase.Callback() {

                @Override
                public void back(int resultCode) {
                    if(resultCode == 0) {
                        sendUpdate(key, check);
                    }
                    setHandRingSettingData();
                }
            });
        } else {
            TipsUtil.show(mContext, mContext.getResources().getString(R.string.ixtetec_bracelet_fail));
        }
    }

    private void SendTemperatureBT(final String key, final boolean check) {
        // Same gate and flow as SendHandUpBT, using the device's temperature setting.
        if (BlueToothHandring.GetInstance().DeviceIsConnect() && LogicMgr.Get(LogicMine.class).GetIsBTLogin()) {
            BTSetting.GetInstance().SendSetTemperatureOn(check, new BlueToothBase.Callback() {

                @Override
                public void back(int resultCode) {
                    if(resultCode == 0) {
                        sendUpdate(key, check);
                    }
                    setHandRingSettingData();
                }
            });
        } else {
            TipsUtil.show(mContext, mContext.getResources().getString(R.string.ixtetec_bracelet_fail));
        }
    }

    /**	点击解绑后的操作*/
    private void onUnbind(){
        // Picks the logic class that matches the typeId and reads its login state. An unknown
        // typeId returns here, before the success message is shown.
        boolean isLogin = false;
        if(mDeviceData.typeId == 1) {

            LogicMgr.Get(LogicMine.class).IsBindHandring();
            isLogin = LogicMgr.Get(LogicMine.class).GetIsBTLogin();
        }else if (mDeviceData.typeId == 2) {

            LogicMgr.Get(LogicRunSpirit.class).IsBindDev();
            isLogin = LogicMgr.Get(LogicRunSpirit.class).GetIsBTLogin();
        }else if (mDeviceData.typeId == 3) {

            LogicMgr.Get(LogicFitnessRing.class).IsBindDev();
            isLogin = LogicMgr.Get(LogicFitnessRing.class).GetIsBTLogin();
        } else {
            return;
        }

        // The success message appears before the Bluetooth unbind is sent, and before the bond is
        // removed.
        LoadingUtil.dismissWithSuccess(mContext.getResources().getString(R.string.ixtetec_unite_success));

        if(isLogin) {
            // When logged in, the device is told to unbind, and UniteBindNet runs whatever
            // resultCode comes back. When not logged in, UniteBindNet runs directly.
            BlueToothBase.Callback callback = new BlueToothBase.Callback() {

                @Override
                public void back(int resultCode) {
                    UniteBindNet();
                }
            };

            if (mDeviceData.typeId == 1) {
                BTBind.GetInstance().SendUnbind(callback);
            }else if (mDeviceData.typeId == 2) {
                BTRSBind.GetInstance().SendUnbind(callback);
            }else if (mDeviceData.typeId == 3) {
                BTFRBind.GetInstance().SendUnbind(callback);
            }
        } else {
            UniteBindNet();
        }
    }

    /**	解绑*/
    private void UniteBindNet() {
        BlueToothBase.LeDeviceInfo leDevice = null;
        if (mDeviceData.typeId == 1) {
            leDevice = BlueToothHandring.GetInstance().GetConnectDevice() ;
        }else if (mDeviceData.typeId == 2) {
            leDevice = BlueToothRunSprite.GetInstance().GetConnectDevice();
            BlueToothRunSprite.GetInstance().DisconnectDevice();
        }else if (mDeviceData.typeId == 3) {
            leDevice = BlueToothFitnessRing.GetInstance().GetConnectDevice();
            BlueToothFitnessRing.GetInstance().DisconnectDevice();
        }

        // When a connected Bluetooth device is known, its bond is removed for the matching type
        // and the activity finishes.
        if(leDevice != null && leDevice.mDevice != null) {

            LogicMgr.Get(LogicMine.class).setCurUserDeviceInfo(null);
            if (mDeviceData.typeId == 1) {
                BlueToothHandring.GetInstance().RemoveBondDevice(leDevice.mDevice);
            }else if (mDeviceData.typeId == 2) {
                BlueToothRunSprite.GetInstance().RemoveBondDevice(leDevice.mDevice);
            }else if (mDeviceData.typeId == 3) {
                BlueToothFitnessRing.GetInstance().RemoveBondDevice(leDevice.mDevice);
            }
            mContext.finish();
        } else {
            // With no connected device, typeId 1 shows a dialog whose confirm finishes the
            // activity and opens the system Bluetooth settings. Its cancel only finishes. Other
            // types just finish.
            LogicMgr.Get(LogicMine.class).setCurUserDeviceInfo(null);
            if (mDeviceData.typeId == 1) {
                DialogConfirm.ShowDialog(mContext, R.string.ixtetec_unite_success, R.string.ixtetec_unite_success_tips
                        , R.string.ixtetec_unite_success_confirm, R.string.ixtetec_device_bind_fail_cancel, 3
                        , new DialogConfirm.Callback() {
                            @Override
                            public void OnConfirm() {
                                mContext.finish();
                                Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                                mContext.startActivity(intent);
                            }

                            @Override
                            public void OnCancel() {
                                mContext.finish();
                            }
                        });
            } else {
                mContext.finish();
            }
        }
    }

    /**
     * Fills the personal-data and reminder tips from the stored hand-ring settings. A height,
     * weight or birthday of zero shows the "not set" text.
     */
    private void UpdateTips() {
        DeviceSettingData deviceSettingData = LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData();

        // Only a userSex of 1 shows the men text. Every other value, 0 included, shows the women
        // text.
        mViewSexTips.setText(deviceSettingData.userSex == 1 ? R.string.ixtetec_men
                : R.string.ixtetec_women);

        // For example, a height of 170 shows as "170" followed by the cm unit string.
        String heightTips = deviceSettingData.height != 0 ? String.format("%d" + mContext.getResources().getString(R.string.ixtetec_cm), deviceSettingData.height)
                : getResources().getString(R.string.ixtetec_not_set);
        mViewHeightTips.setText(heightTips);

        // Weight is divided by 1000 and shown with two decimals. For example, 65500 shows as
        // "65.50" followed by the unit string.
        String weightTips = deviceSettingData.weight != 0 ? String.format("%.2f" + mContext.getResources().getString(R.string.ixtetec_mine_tart_weight_num4), (float)deviceSettingData.weight / 1000f)
                : getResources().getString(R.string.ixtetec_not_set);
        mViewWeightTips.setText(weightTips);

        // The birthday is split as decimal digits. For example, 12345678 gives a year of 1234, a
        // month of 56 (5678 / 100) and a day of 78.
        int year = (int) (deviceSettingData.birthday / 10000);
        int month = (int) (deviceSettingData.birthday % 10000 / 100);
        int day = (int) (deviceSettingData.birthday % 100);
        String birthday = String.format(Locale.getDefault(), mContext.getResources().getString(R.string.ixtetec_birth_format_day1)
                , year
                , month
                , day);
        String birthTips = deviceSettingData.birthday != 0 ? birthday
                : getResources().getString(R.string.ixtetec_not_set);
        mViewBirthdayTips.setText(birthTips);

        java.util.ArrayList<AlarmData> alarms = deviceSettingData.alarm;
        int num = 0;
        // Counts open alarms, but skips an open alarm with flag 0 when its time in whole minutes
        // is at or before the server time in whole minutes. For example, an alarm time of 120000
        // ms is minute 2, and it is skipped when the server time is 179999 ms, also minute 2.
        for (int i = 0; i < alarms.size(); i++) {
            AlarmData alarmData = alarms.get(i);
            if(alarmData.open) {
                if(alarmData.flag == 0 && (alarmData.time / 60000L) <= (DateUtil.getCurServerDate() / 60000L)) {
                } else {
                    num++;
                }
            }
        }
        // A count of zero shows the "not open" text. Any other count is put into the opened-count
        // template.
        String alarmTips = num == 0 ? mContext.getResources().getString(R.string.ixtetec_mine_not_open)
                : String.format(mContext.getResources().getString(R.string.ixtetec_mine_opened_num), num);
        mViewAlarmTips.setText(alarmTips);

        String sitlongTips = deviceSettingData.walkRemind.open ? mContext.getResources().getString(R.string.ixtetec_mine_opened)
                : mContext.getResources().getString(R.string.ixtetec_mine_closed);
        mViewSitLongTips.setText(sitlongTips);
    }

    @Override
    public void onDestroyView() {
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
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
        if(!mIsStop) {
            //还没走到 onstop 就返回执行下面代码
            return;
        }

        mViewBraceletConnect.initBraceletConnect();
        mIsStop = false;
    }

}
