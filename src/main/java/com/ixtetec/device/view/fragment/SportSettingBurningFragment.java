/*
 * Lets the user set a calorie target for one workout, either from preset rows (100 to 800) or a
 * custom value from 50 to 5000 entered in a bottom popup. The current device setting decides the
 * mode: targetType 5 edits the outdoor target, any other value edits the free target, in both the
 * title and the fields that send writes. tvValue holds the chosen number and is the only place
 * send reads it from, while mCurSel tracks which preset row, if any, is highlighted. Confirming
 * sends the setting to the bracelet over Bluetooth; on success the setting is uploaded through
 * LogicMine, whose listener closes the screen when the upload returns code 0.
 */
package com.ixtetec.device.view.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.handring.BTSetting;
import com.ixtetec.device.R;
import com.ixtetec.device.databinding.DialogSportSettingHotBinding;
import com.ixtetec.device.databinding.FragmentSportSettingBurningBinding;
import com.ixtetec.device.databinding.ItemSportSettingBinding;
import com.ixtetec.device.dialog.IxtetecAppDialog;
import com.ixtetec.device.dialog.UtilDialog;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.data.HandRingSportSettingData;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.TipsUtil;
import com.ixtetec.framework.view.UIHead;
import com.ixtetec.framework.view.listener.OnStandardClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SportSettingBurningFragment extends BaseFragment {

    private FragmentSportSettingBurningBinding dataBinding;
    private DialogSportSettingHotBinding dialogBinding;

    /**
     * Display labels with the unit, built in initListData; row i here matches entry i of
     * burningArray.
     */
    private final ArrayList<String> list = new ArrayList<>();
    /**
     * Numbers without the unit, the text written to tvValue when a preset is chosen.
     */
    private final ArrayList<String> burningArray = new ArrayList<String>() {{
        add("100");
        add("200");
        add("300");
        add("400");
        add("500");
        add("600");
        add("800");
    }};

    private HandRingSportSettingData sportSettingData;
    /**
     * The highlighted preset row, or null when the value is custom or no preset matches.
     */
    private View mCurSel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        dataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_sport_setting_burning, container, false);
        mView = dataBinding.getRoot();
        // The popup's layout is inflated once here and reused by every popup shown later, so typed
        // text and error state carry over between openings.
        dialogBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_sport_setting_hot, container, false);

        // A copy of the stored setting shared by the whole screen; send changes its fields in place,
        // and the stored one changes with the server's answer.
        sportSettingData = new HandRingSportSettingData(LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().sportSettingData);
        dataBinding.layoutTitle.setTitle(sportSettingData.targetType == 5 ? "单次户外运动热量消耗设定" : "单次运动热量消耗设定");
        dataBinding.layoutTitle.addRightItemWithTitle("确定", R.id.right_btn, R.color.blue);

        initListData();
        initListener();
        return dataBinding.getRoot();
    }

    /**
     * Returns the preset index of the current target, or -1 when it matches none; for example 300
     * gives index 2, while 700 gives -1 and is written straight into tvValue, since no row will be
     * selected for it.
     */
    private int initDefaultData() {
        int value;
        if (sportSettingData.targetType == 5) {
            value = burningArray.indexOf(sportSettingData.outdoorTargetBurning + "");
            if (value == -1) {
                dataBinding.tvValue.setText(String.valueOf(sportSettingData.outdoorTargetBurning));
            }
        } else {
            value = burningArray.indexOf(sportSettingData.freeTargetBurning + "");
            if (value == -1) {
                dataBinding.tvValue.setText(String.valueOf(sportSettingData.freeTargetBurning));
            }
        }
        return value;
    }

    private void initListener() {
        dataBinding.layoutTitle.setOnClickButtonListener(_clickTitle);
        dataBinding.btnCustom.setOnClickListener(_clickCustom);
        dialogBinding.btnSure.setOnClickListener(_clickCustomDialogSure);
        // Registered under the class name and removed in onDestroyView, so upload results stop
        // arriving after the view is gone.
        LogicMgr.Get(LogicMine.class).AddListener(httpCommit, getClass().getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogicMgr.Get(LogicMine.class).RemoveListener(httpCommit);
    }

    private final UIHead.OnClickButtonListener _clickTitle = new UIHead.OnClickButtonListener() {

        @Override
        public void onBack() {
            goBack(false);
        }

        @Override
        public void onClickItem(View view) {
            int id = view.getId();
            if (id == R.id.right_btn) {
                send();
            }
        }
    };

    private final OnStandardClick _selectHot = new OnStandardClick() {

        @Override
        public void click(View view) {
            // Each row's tag is its index, set in initListData.
            if (view.getTag() instanceof Integer) {
                Integer position = (Integer) view.getTag();
                if (position >= 0) {
                    if (mCurSel != null) {
                        mCurSel.setSelected(false);
                    }
                    mCurSel = view;
                    mCurSel.setSelected(true);
                    // Writes the bare number, for example "300" and not "300千卡", so send can read
                    // it back from tvValue.
                    dataBinding.tvValue.setText(burningArray.get(position));
                }
            }
        }
    };

    private PopupWindow popupWindow;

    private final View.OnClickListener _clickCustom = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first tap builds the popup from the shared dialog layout; later taps reuse it
            // and first clear any error left from last time.
            if (popupWindow == null) {
                popupWindow = IxtetecAppDialog.showPopupBottom(mContext, dialogBinding.getRoot(), false);
            } else {
                editError(false);
                IxtetecAppDialog.showPopupBottom(mContext, popupWindow, false);
            }
            UtilDialog.postShowSoftInput(mContext, dialogBinding.etHot);
        }
    };

    private final View.OnClickListener _clickCustomDialogSure = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While the error text is shown, the first tap only hides it and returns focus to the
            // input, without checking a value.
            if (isError) {
                editError(false);
                dialogBinding.etHot.requestFocus();
            } else {
                int hotData = getEditData();
                // Out-of-range values leave the popup open with the error shown; a valid one
                // replaces tvValue and clears any preset highlight, since the value is now custom.
                if (hotData != -1) {
                    popupWindow.dismiss();
                    dataBinding.tvValue.setText(String.valueOf(hotData));
                    if (mCurSel != null) {
                        mCurSel.setSelected(false);
                        mCurSel = null;
                    }
                }
            }
        }
    };

    private void initListData() {
        // Computed before the rows are built, so the loop can highlight the matching row as it
        // adds it.
        int selectValue = initDefaultData();

        list.add("100千卡");
        list.add("200千卡");
        list.add("300千卡");
        list.add("400千卡");
        list.add("500千卡");
        list.add("600千卡");
        list.add("800千卡");

        for (int i = 0; i < list.size(); i++) {
            ItemSportSettingBinding binding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.item_sport_setting, null, false);
            binding.tvText.setText(list.get(i));
            View v = binding.getRoot();
            v.setTag(i);
            v.setOnClickListener(_selectHot);
            // Rows are inserted by index, keeping them in the same order as burningArray.
            dataBinding.llContent.addView(v, i);

            if (selectValue == i) {
                mCurSel = v;
                mCurSel.setSelected(true);
                dataBinding.tvValue.setText(burningArray.get(i));
            }
        }
    }

    private boolean isError;

    private int getEditData() {
        int data = SportSettingFragment.getEditInt(dialogBinding.etHot);
        // Accepts 50 to 5000 inclusive: 5000 passes, while 5001 or 30 set the error and return -1.
        if (data > 5000 || data < 50) {
            editError(true);
            return -1;
        } else {
            editError(false);
            return data;
        }
    }

    private void editError(boolean show) {
        isError = show;
        // The error text and the edit area replace each other, so only one is shown at a time.
        dialogBinding.tvError.setVisibility((show ? View.VISIBLE : View.GONE));
        dialogBinding.layoutEdit.setVisibility((show ? View.GONE : View.VISIBLE));
        if (show) {
            // Clears the rejected input, so the field is empty when the error is dismissed.
            dialogBinding.etHot.setText("");
        }
    }

    private void send() {
        BlueToothBase.Callback callback = new BlueToothBase.Callback() {
            @Override
            public void back(int code) {
                // Only a zero code from the bracelet leads to the server upload; any other code
                // shows a sync-failed message.
                if (code == 0) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("sportSettingData", sportSettingData.ToMap());
                    LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(map);
                } else {
                    TipsUtil.show(mContext, "同步手环失败");
                }
            }
        };

        // The fields are written before the Bluetooth call, so they stay changed whatever the
        // callback reports.
        if (sportSettingData.targetType == 5) {
            // Type 3 is set on whichever target, outdoor or free, this screen is editing.
            sportSettingData.outdoorTargetType = 3;
            sportSettingData.outdoorTargetBurning = SportSettingFragment.getEditInt(dataBinding.tvValue);
            BTSetting.GetInstance().SendSetSportOutdoorTarget(sportSettingData.toSportOutdoorTarget(), callback);
        } else {
            sportSettingData.freeTargetType = 3;
            sportSettingData.freeTargetBurning = SportSettingFragment.getEditInt(dataBinding.tvValue);
            BTSetting.GetInstance().SendSetSportFreeTarget(sportSettingData.toSportFreeTarget(), callback);
        }
    }

    private final LogicMine.Listener httpCommit = new LogicMine.Listener() {
        @Override
        public void UpdateHandRingSetting(int code, String msg) {
            if (code == 0) {
                TipsUtil.show(mContext, "保存成功");
                goBack(false);
            }
        }
    };
}
