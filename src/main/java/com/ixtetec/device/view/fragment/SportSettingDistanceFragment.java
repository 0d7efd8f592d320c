/*
 * Lets the user set a distance goal for the sport mode in the shared sport setting data, where
 * targetType 5 means outdoor and any other value means free mode. The user picks one of six preset
 * rows or types a whole number into a bottom popup. The chosen value is kept only as text in
 * tvValue until the title's right button calls send(). send() converts it to metres and stores it
 * on HandRingSportSettingData, pushes it to the band over Bluetooth, and on code 0 uploads it
 * through LogicMine. The LogicMine listener is registered in initListener and removed in
 * onDestroyView, and it closes the page once the upload answers with code 0.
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
import com.ixtetec.device.databinding.DialogSportSettingDistanceBinding;
import com.ixtetec.device.databinding.FragmentSportSettingDistanceBinding;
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

public class SportSettingDistanceFragment extends BaseFragment {

    private FragmentSportSettingDistanceBinding dataBinding;
    /**
     * Inflated once in onCreateView and reused every time the popup is shown, so the edit text and
     * error state carry over between openings.
     */
    private DialogSportSettingDistanceBinding dialogBinding;

    /**
     * Row labels: entry i here, entry i of distanceArray and the tag of row i all refer to the
     * same preset.
     */
    private final ArrayList<String> list = new ArrayList<>();
    /**
     * Kilometre values as text. getDefaultSelectPosition matches against them by string equality,
     * and send parses the chosen one back as a float.
     */
    private final ArrayList<String> distanceArray = new ArrayList<String>() {
        {
            add("1");
            add("3");
            add("5");
            add("10");
            add("21.25");
            add("42.25");
        }
    };

    /**
     * The highlighted preset row. It is null when a custom value is shown or when the stored
     * distance matched no preset.
     */
    private View mCurSel;
    private HandRingSportSettingData sportSettingData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        dataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_sport_setting_distance, container, false);
        mView = dataBinding.getRoot();

        dialogBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_sport_setting_distance, container, false);
        // Must be read before initListData, which uses it to choose the default row and the title.
        sportSettingData = new HandRingSportSettingData(LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().sportSettingData);
        initListData();
        initListener();

        return dataBinding.getRoot();
    }

    // 得到默认选择位置
    private int getDefaultSelectPosition() {
        // The stored metres are divided by 1000 as an int and compared as text. For example, 10000
        // gives "10", which is index 3. A text not found in distanceArray gives -1.
        if (sportSettingData.targetType == 5) // 户外
            return distanceArray.indexOf((sportSettingData.outdoorTargetDistance / 1000) + "");
        else // 自由
            return distanceArray.indexOf((sportSettingData.freeTargetDistance / 1000) + "");
    }

    private void initListener() {
        dataBinding.layoutTitle.setOnClickButtonListener(_clickTitle);
        dataBinding.btnCustom.setOnClickListener(_clickCustom);
        dialogBinding.btnSure.setOnClickListener(_clickCustomDialogSure);

        // Must stay paired with RemoveListener in onDestroyView, so callbacks stop once the view
        // is gone.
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
        public void onClickItem(View v) {
            // Only the right button added in initListData starts the save.
            if (v.getId() == R.id.right_btn)
                send();
        }
    };

    private final OnStandardClick _selectDistance = new OnStandardClick() {
        @Override
        public void click(View v) {
            // Rows get their index as tag in initListData. The check ignores views without a
            // non-negative Integer tag.
            if (v.getTag() instanceof Integer && ((Integer) v.getTag()) >= 0) {
                if (mCurSel != null)
                    mCurSel.setSelected(false);

                mCurSel = v;
                mCurSel.setSelected(true);
                // For example, tag 4 shows "21.25", which send later turns into 21250 metres.
                dataBinding.tvValue.setText(distanceArray.get((Integer) v.getTag()));
            }
        }
    };

    private final View.OnClickListener _clickCustom = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first tap creates the popup from dialogBinding's root. Later taps reshow the
            // same window after clearing any error left from the last attempt.
            if (popupWindow == null) {
                popupWindow = IxtetecAppDialog.showPopupBottom(mContext, dialogBinding.getRoot(), false);
            } else {
                editError(false);
                IxtetecAppDialog.showPopupBottom(mContext, popupWindow, false);
            }

            // Asks for the keyboard on the distance field every time the popup opens.
            UtilDialog.postShowSoftInput(mContext, dialogBinding.etDistance);
        }
    };

    private PopupWindow popupWindow;
    private boolean isError;
    private final View.OnClickListener _clickCustomDialogSure = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While the error message is showing, the first tap on the sure button only restores
            // the edit layout and refocuses the field. Validation happens on the next tap.
            if (isError) {
                editError(false);
                dialogBinding.etDistance.requestFocus();
            } else {
                int tmp = getEditData();
                // -1 means getEditData rejected the input. The popup stays open with the error
                // shown.
                if (tmp != -1) {
                    popupWindow.dismiss();
                    // For example, input "42" sets tvValue to "42". The preset highlight is
                    // dropped because the value no longer belongs to a row.
                    dataBinding.tvValue.setText(String.valueOf(tmp));
                    if (null != mCurSel) {
                        mCurSel.setSelected(false);
                        mCurSel = null;
                    }
                }
            }
        }
    };

    private final LogicMine.Listener httpCommit = new LogicMine.Listener() {
        @Override
        public void UpdateHandRingSetting(int code, String message) {
            // The page closes only when the upload reports code 0.
            if (code == 0) {
                TipsUtil.show(mContext, "保存成功");
                goBack(false);
            }
        }
    };

    private void initListData() {
        list.add("1公里");
        list.add("3公里");
        list.add("5公里");
        list.add("10公里");
        list.add("半马");
        list.add("全马");
        int defaultSelectPosition = getDefaultSelectPosition();
        // When the stored distance matches no preset, the whole-kilometre value is shown and no
        // row is highlighted.
        if (defaultSelectPosition == -1) {
            if (sportSettingData.targetType == 5) { // 户外运动
                dataBinding.tvValue.setText(String.valueOf(
                        sportSettingData.outdoorTargetDistance / 1000)
                );
            } else { // 自由运动
                dataBinding.tvValue.setText(String.valueOf(
                        sportSettingData.freeTargetDistance / 1000)
                );
            }
        }
        dataBinding.layoutTitle.setTitle(sportSettingData.targetType == 5 ? "单次户外运动距离设置" : "运动距离设置");

        dataBinding.layoutTitle.addRightItemWithTitle("确定", R.id.right_btn, R.color.blue);

        for (int i = 0; i < list.size(); i++) {
            // Rows are inserted in list order, and each row's index becomes its tag for
            // _selectDistance.
            ItemSportSettingBinding subView = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.item_sport_setting, null, false);
            subView.tvText.setText(list.get(i));
            View view = subView.getRoot();
            view.setTag(i);
            view.setOnClickListener(_selectDistance);
            dataBinding.llContent.addView(view, i);

            if (defaultSelectPosition == i) {
                mCurSel = view;
                mCurSel.setSelected(true);
                dataBinding.tvValue.setText(distanceArray.get(i));
            }
        }
    }

    /**
     * Accepts integers from 1 to 100 inclusive. getEditInt returns 0 for empty text and -1 for
     * unparsable text, and both fall outside the range. For example, "0", "101" and "2.5" are all
     * rejected.
     */
    private int getEditData() {
        int data = SportSettingFragment.getEditInt(dialogBinding.etDistance);

        if (data > 100 || data < 1) {
            editError(true);
            return -1;
        } else {
            editError(false);
            return data;
        }
    }

    /**
     * Switches between the error message and the edit layout. The text is cleared on error so the
     * next entry starts blank.
     */
    private void editError(boolean isError) {
        this.isError = isError;
        dialogBinding.tvError.setVisibility(isError ? View.VISIBLE : View.GONE);
        dialogBinding.layoutEdit.setVisibility(isError ? View.GONE : View.VISIBLE);
        if (isError)
            dialogBinding.etDistance.setText("");
    }

    private void send() {
        // Runs after the band answers. On code 0 it uploads the whole sport setting map through
        // SendUpdateDeviceSetting, whose reply reaches httpCommit.
        BlueToothBase.Callback callback = new BlueToothBase.Callback() {
            @Override
            public void back(int code) {
                if (code == 0) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("sportSettingData", sportSettingData.ToMap());
                    LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(data);
                } else TipsUtil.show(mContext, "同步手环失败");
            }
        };

        if (sportSettingData.targetType == 5) {
            sportSettingData.outdoorTargetType = 1;
            // The text in tvValue is parsed as a float, scaled to metres and truncated. For
            // example, "21.25" gives 21250 and "5" gives 5000. Target type 1 is the distance kind,
            // matching the labels built in SportSettingFragment.
            sportSettingData.outdoorTargetDistance = (int) (1000 * SportSettingFragment.getEditFloat(dataBinding.tvValue));
            BTSetting.GetInstance().SendSetSportOutdoorTarget(sportSettingData.toSportOutdoorTarget(), callback);
        } else {
            sportSettingData.freeTargetType = 1;
            sportSettingData.freeTargetDistance = (int) (1000 * SportSettingFragment.getEditFloat(dataBinding.tvValue));
            BTSetting.GetInstance().SendSetSportFreeTarget(sportSettingData.toSportFreeTarget(), callback);
        }
    }
}
