/*
 * Shows the band's sport settings, read from LogicMine's current device setting data: outdoor and
 * free-mode targets, reminder intervals and the step goal. Each row opens a sub-page or a choice
 * popup. Picking a target kind first writes targetType (5 for outdoor, 6 for free) into the shared
 * sport setting data, so the sub-page that opens, such as SportSettingDistanceFragment, knows
 * which mode it edits. Picking no goal saves directly through send(). Every UpdateHandRingSetting
 * callback re-reads the data and redraws the labels, so edits saved by sub-pages show up here. The
 * static getEditInt and getEditFloat are text parsers that the sub-pages share.
 */
package com.ixtetec.device.view.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.handring.BTSetting;
import com.ixtetec.device.R;
import com.ixtetec.device.databinding.FragmentSportSettingBinding;
import com.ixtetec.device.dialog.IxtetecAppDialog;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.data.DeviceSettingData;
import com.ixtetec.device.logic.data.HandRingSportSettingData;
import com.ixtetec.device.logic.data.ListDialogModel;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.http.VolleyHttp;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.TipsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SportSettingFragment extends BaseFragment {

    private FragmentSportSettingBinding mBinding;
    /**
     * Popup positions 0 to 3 follow the order in which initDialogData adds items: distance, time,
     * calories, no goal. The onClick switches depend on this order.
     */
    private final List<ListDialogModel> mRunTargetList = new ArrayList<>(); // 户外运动
    private final List<ListDialogModel> mFreeTargetList = new ArrayList<>(); // 自由运动
    /**
     * Taken from the fragment arguments. The image is loaded only when it is non-empty.
     */
    private String mSportSettingBgUrl;

    private DeviceSettingData mDeviceSettingData;
    private HandRingSportSettingData mSportSettingData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_sport_setting, container, false);
        mView = mBinding.getRoot();
        return mView;
    }

    /**
     * Order matters: the data must be fetched before setUI reads it, and the lists must be filled
     * before any popup can show.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            mSportSettingBgUrl = getArguments().getString("sportSettingBgUrl");
        }

        mDeviceSettingData = LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData();
        mSportSettingData = mDeviceSettingData.sportSettingData;

        mBinding.layoutTitle.back(this).setTitle("运动设置");

        initDialogData();
        initListener();
        setUI(mSportSettingData);
    }

    /**
     * The same four model objects go into both lists, so both popups display identical instances.
     */
    private void initDialogData() {
        ListDialogModel distanceModel = new ListDialogModel("距离目标");
        distanceModel.iconResId = R.drawable.setting_distance_selector;
        mRunTargetList.add(distanceModel);
        mFreeTargetList.add(distanceModel);

        ListDialogModel timeModel = new ListDialogModel("时间目标");
        timeModel.iconResId = R.drawable.setting_time_selector;
        mRunTargetList.add(timeModel);
        mFreeTargetList.add(timeModel);

        ListDialogModel burningModel = new ListDialogModel("热量目标");
        burningModel.iconResId = R.drawable.setting_heat_selector;
        mRunTargetList.add(burningModel);
        mFreeTargetList.add(burningModel);

        ListDialogModel noGoalModel = new ListDialogModel("  无目标 ");
        noGoalModel.iconResId = R.drawable.setting_no_goal_selector;
        mRunTargetList.add(noGoalModel);
        mFreeTargetList.add(noGoalModel);
    }

    /**
     * The four sport labels come from item, but the step goal comes from mDeviceSettingData.
     * Callers keep both from the same fetch.
     */
    private void setUI(HandRingSportSettingData item) {
        if (mSportSettingBgUrl != null && !mSportSettingBgUrl.isEmpty()) {
            VolleyHttp.postLoadImage(mBinding.ivImage, mSportSettingBgUrl);
        }
        mBinding.tvOutdoorTarget.setText(getOutdoorTargetString(item));
        mBinding.tvOutdoorRemindInterval.setText(getOutdoorRemindString(item));
        mBinding.tvFreeTarget.setText(getFreeTargetString(item));
        mBinding.tvFreeRemindInterval.setText(getFreeRemindString(item));
        mBinding.tvStepsTarget.setText(String.valueOf(mDeviceSettingData.stepNum));
    }

    private void initListener() {
        mBinding.btnStepsTarget.setOnClickListener(mClickStepsTarget);
        mBinding.btnTarget.setOnClickListener(mClickTarget);
        mBinding.btnRunInterval.setOnClickListener(mClickRunInterval);
        mBinding.btnFreeTarget.setOnClickListener(mClickFreeTarget);
        mBinding.btnFreeInterval.setOnClickListener(mClickFreeInterval);

        // Removed in onDestroy, so the listener stays registered for as long as the fragment
        // exists.
        LogicMgr.Get(LogicMine.class).AddListener(mOnMineListener, getClass().getName());
    }

    /**
     * Returns 0 for blank text and -1 for anything Integer.parseInt rejects, such as "2.5" or
     * "abc". A typed "-1" also gives -1. Callers that require at least 1 reject all of these.
     */
    public static int getEditInt(TextView mEdit) {
        String tmp = mEdit.getText().toString().trim();
        if ("".equals(tmp)) {
            return 0;
        } else {
            try {
                return Integer.parseInt(tmp);
            } catch (Exception e) {
                return -1;
            }
        }
    }

    /**
     * Follows the same contract for floats: "21.25" gives 21.25, blank gives 0, and unparsable
     * text gives -1. Callers multiply the result by 1000 to get metres.
     */
    public static float getEditFloat(TextView mEdit) {
        String tmp = mEdit.getText().toString().trim();
        if ("".equals(tmp)) {
            return 0;
        } else {
            try {
                return Float.parseFloat(tmp);
            } catch (Exception e) {
                return -1;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogicMgr.Get(LogicMine.class).RemoveListener(mOnMineListener);
    }

    private final View.OnClickListener mClickStepsTarget = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addFragment(new FragmentTargetStep());
        }
    };

    private final View.OnClickListener mClickTarget = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IxtetecAppDialog.showRadioPopupBottom(mContext,
                    "户外运动目标设定", mRunTargetList, -1,
                    new IxtetecAppDialog.OnClickPosition() {
                        @Override
                        public void onClick(int position) {
                            // targetType is set before navigating so the opened sub-page edits the
                            // outdoor fields. It stays set even if the sub-page never saves.
                            mSportSettingData.targetType = 5;
                            switch (position) {
                                case 0:
                                    addFragment(new SportSettingDistanceFragment());
                                    break;
                                case 1:
                                    addFragment(new SportSettingTimeFragment());
                                    break;
                                case 2:
                                    addFragment(new SportSettingBurningFragment());
                                    break;
                                default:
                                    // The no-goal branch is the only one that syncs right away.
                                    // The other choices leave saving to the sub-page.
                                    mSportSettingData.outdoorTargetType = 4; // 无目标
                                    send();
                                    break;
                            }
                        }
                    });
        }
    };

    private final View.OnClickListener mClickRunInterval = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addFragment(new SportSettingIntervalOutdoorFragment());
        }
    };

    private final View.OnClickListener mClickFreeTarget = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IxtetecAppDialog.showRadioPopupBottom(mContext,
                    "运动目标设定", mFreeTargetList, -1,
                    new IxtetecAppDialog.OnClickPosition() {
                        @Override
                        public void onClick(int position) {
                            // Reads the setting data fresh from LogicMine and writes targetType 6
                            // there, which makes send() and the sub-pages use the free-mode
                            // fields.
                            HandRingSportSettingData settingData = LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().sportSettingData;
                            settingData.targetType = 6;
                            switch (position) {
                                case 0:
                                    addFragment(new SportSettingDistanceFragment());
                                    break;
                                case 1:
                                    addFragment(new SportSettingTimeFragment());
                                    break;
                                case 2:
                                    addFragment(new SportSettingBurningFragment());
                                    break;
                                default:
                                    settingData.freeTargetType = 4; // 无目标
                                    send();
                                    break;
                            }
                        }
                    });
        }
    };

    private final View.OnClickListener mClickFreeInterval = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addFragment(new SportSettingIntervalFreeFragment());
        }
    };

    private final LogicMine.Listener mOnMineListener = new LogicMine.Listener() {
        @Override
        public void UpdateHandRingSetting(int code, String message) {
            // Runs whatever the code is, reloading from LogicMine and redrawing so every label
            // reflects the latest stored values.
            mDeviceSettingData = LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData();
            mSportSettingData = mDeviceSettingData.sportSettingData;
            setUI(mSportSettingData);
        }
    };

    /**
     * Type 1 is a distance in metres, shown as whole kilometres because of int division (5500
     * shows as 5). Type 2 is seconds formatted by DateUtil, and type 3 is calories. Any other
     * type, including 4, shows no goal.
     */
    private String getOutdoorTargetString(HandRingSportSettingData sportSettingData) {
        switch (sportSettingData.outdoorTargetType) {
            case 1:
                return sportSettingData.outdoorTargetDistance / 1000 + "公里"; // 米转换为公里
            case 2:
                return DateUtil.secondToString(sportSettingData.outdoorTargetTime);
            case 3:
                return sportSettingData.outdoorTargetBurning + "千卡";
            default:
                return "无目标";
        }
    }

    private String getOutdoorRemindString(HandRingSportSettingData sportSettingData) {
        switch (sportSettingData.outdoorRemindType) {
            case 1:
                // Type 1 divides metres as a float and keeps two decimals, so 1500 becomes "1.50".
                // The default locale may use a comma as the decimal separator.
                return String.format(Locale.getDefault(), "%.2f", sportSettingData.outdoorRemind / 1000f) + "公里";
            case 2:
                return DateUtil.secondToString(sportSettingData.outdoorRemind);
            default:
                return "不提醒";
        }
    }

    private String getFreeTargetString(HandRingSportSettingData sportSettingData) {
        switch (sportSettingData.freeTargetType) {
            case 1:
                // Uses the same int division as the outdoor label, so 42250 metres shows as 42
                // kilometres.
                return sportSettingData.freeTargetDistance / 1000 + "公里"; // 米转换为公里
            case 2:
                return DateUtil.secondToString(sportSettingData.freeTargetTime);
            case 3:
                return sportSettingData.freeTargetBurning + "千卡";
            default:
                return "无目标";
        }
    }

    private String getFreeRemindString(HandRingSportSettingData sportSettingData) {
        switch (sportSettingData.freeRemindType) {
            case 1:
                // Uses the same formatting as the outdoor reminder: 2500 becomes "2.50"
                // kilometres.
                return String.format(Locale.getDefault(), "%.2f", sportSettingData.freeRemind / 1000f) + "公里";
            case 2:
                return DateUtil.secondToString(sportSettingData.freeRemind);
            default:
                return "不提醒";
        }
    }

    /**
     * Only the mode named by targetType is sent to the band. On code 0 the callback uploads the
     * full sport setting map, and the reply reaches mOnMineListener, which redraws this page.
     */
    private void send() {
        BlueToothBase.Callback callback = new BlueToothBase.Callback() {
            @Override
            public void back(int code) {
                if (code == 0) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("sportSettingData", mSportSettingData.ToMap());
                    LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(data);
                } else TipsUtil.show(mContext, "同步手环失败");
            }
        };

        // 户外运动与自由运动分别同步到手环
        if (mSportSettingData.targetType == 5) {
            BTSetting.GetInstance().SendSetSportOutdoorTarget(mSportSettingData.toSportOutdoorTarget(), callback);
        } else {
            BTSetting.GetInstance().SendSetSportFreeTarget(mSportSettingData.toSportFreeTarget(), callback);
        }
    }
}
