/*
 * Lets the user choose a sport target duration for the hand ring, either from six preset rows or
 * from a custom hour/minute popup, and sends it to the device. onCreateView loads the current
 * setting data, builds the preset rows and registers the listeners. Every path writes the chosen
 * duration in seconds to the shared field second and updates the hour/minute labels. Confirming in
 * the title bar calls send, which stores second in the outdoor or free target fields depending on
 * targetType, sends them over Bluetooth and, if that succeeds, posts the settings to the server.
 * The server reply arrives in httpCommit, which closes the page; that listener is removed again in
 * onDestroyView.
 */
package com.ixtetec.device.view.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.handring.BTSetting;
import com.ixtetec.device.R;
import com.ixtetec.device.databinding.DialogSportSettingTimeBinding;
import com.ixtetec.device.databinding.FragmentSportSettingTimeBinding;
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

public class SportSettingTimeFragment extends BaseFragment {

    /**
     * Labels for the preset rows, filled once in initListData; position i matches the same
     * position in timeTextArray and timeSecondArray.
     */
    private final ArrayList<String> list = new ArrayList<>();
    /**
     * The currently chosen target in seconds. It is set by the default loading, a preset click or
     * the custom dialog, and send reads it.
     */
    private int second;
    private FragmentSportSettingTimeBinding dataBinding;
    private DialogSportSettingTimeBinding dialogBinding;

    /**
     * The preset row currently marked selected, or null when the value is custom; at most one row
     * is selected at a time.
     */
    private View mCurSel;
    /**
     * The number shown for each preset: the first three go in the minute label and the last three
     * in the hour label, so index 3 shows "1" as hours.
     */
    private final String[] timeTextArray = {"10", "20", "30", "1", "2", "3"};
    /**
     * Seconds for each preset, in the same order; for example, index 4 is 2*60*60 = 7200.
     */
    private final ArrayList<Integer> timeSecondArray = new ArrayList<Integer>() {
        {
            add(10 * 60);
            add(20 * 60);
            add(30 * 60);
            add(60 * 60);
            add(2 * 60 * 60);
            add(3 * 60 * 60);
        }
    };
    private HandRingSportSettingData sportSettingData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        dataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_sport_setting_time, container, false);
        mView = dataBinding.getRoot();
        dialogBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_sport_setting_time, container, false);
        // send changes this copy; the device setting data returned by LogicMine changes with the
        // server's answer.
        sportSettingData = new HandRingSportSettingData(LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().sportSettingData);

        // Runs before initListener, so the rows and the default value already exist when clicks
        // are wired.
        initListData();
        initListener();
        return dataBinding.getRoot();
    }

    /**
     * Copies the stored target for the current mode into second and returns its preset index, or
     * -1 when no preset matches; for example, 5400 seconds gives -1 and 1800 gives 2.
     */
    private int initDefaultData() {

        int index;
        if (sportSettingData.targetType == 5) {
            second = sportSettingData.outdoorTargetTime;
            index = timeSecondArray.indexOf(sportSettingData.outdoorTargetTime);
            if (index == -1) {
                setUI(sportSettingData.outdoorTargetTime);
            }
        } else {
            second = sportSettingData.freeTargetTime;
            index = timeSecondArray.indexOf(sportSettingData.freeTargetTime);
            if (index == -1) {
                setUI(sportSettingData.freeTargetTime);
            }
        }
        return index;
    }

    /**
     * Splits seconds into whole hours and the remaining minutes, e.g. 5400 gives 1 and 30, and
     * hides either label pair when its value is zero; leftover seconds under a minute are dropped.
     */
    private void setUI(int second) {
        final int hour = second / 3600;
        final int minute = (second - hour * 3600) / 60;
        dataBinding.tvValueHour.setVisibility(hour > 0 ? View.VISIBLE : View.GONE);
        dataBinding.tvValueHourUnit.setVisibility(hour > 0 ? View.VISIBLE : View.GONE);
        dataBinding.tvValueHour.setText(String.valueOf(hour));

        dataBinding.tvValueMinute.setVisibility(minute > 0 ? View.VISIBLE : View.GONE);
        dataBinding.tvValueMinuteUnit.setVisibility(minute > 0 ? View.VISIBLE : View.GONE);
        dataBinding.tvValueMinute.setText(String.valueOf(minute));

        dataBinding.tvNullTarget.setVisibility(second == 0 ? View.VISIBLE : View.GONE);
    }

    private void initListener() {
        dataBinding.layoutTitle.setOnClickButtonListener(_clickTitle);
        dataBinding.btnCustom.setOnClickListener(_clickCustom);
        dialogBinding.btnSure.setOnClickListener(_clickCustomDialogSure);
        // Paired with RemoveListener in onDestroyView.
        LogicMgr.Get(LogicMine.class).AddListener(httpCommit, getClass().getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogicMgr.Get(LogicMine.class).RemoveListener(httpCommit);
    }

    private final UIHead.OnClickButtonListener _clickTitle = new UIHead.OnClickButtonListener() {
        /**
         * 返回
         */
        @Override
        public void onBack() {
            goBack(false);
        }

        /**
         * 事件点击回调
         */
        @Override
        public void onClickItem(final View v) {
            // Only the right item added in initListData, with id right_btn, starts sending.
            if (v.getId() == R.id.right_btn)
                send();
        }

    };

    private final OnStandardClick _selectTime = new OnStandardClick() {

        @Override
        public void click(View v) {
            // Accepts only views tagged with a non-negative Integer; each preset row carries its
            // position as its tag.
            if (!(v.getTag() instanceof Integer)
                    || (int) v.getTag() < 0)
                return;
            if (null != mCurSel)
                mCurSel.setSelected(false);
            mCurSel = v;
            mCurSel.setSelected(true);
            final int tag = (int) mCurSel.getTag();
            dataBinding.tvNullTarget.setVisibility(View.GONE);
            // Tags 0–2 are minute presets and 3–5 are hour presets, so only one label pair is
            // shown for a preset.
            if (tag < 3) {
                dataBinding.tvValueMinute.setText(timeTextArray[tag]);
                dataBinding.tvValueHour.setVisibility(View.GONE);
                dataBinding.tvValueHourUnit.setVisibility(View.GONE);
                dataBinding.tvValueMinute.setVisibility(View.VISIBLE);
                dataBinding.tvValueMinuteUnit.setVisibility(View.VISIBLE);
            } else {
                dataBinding.tvValueHour.setText(timeTextArray[tag]);
                dataBinding.tvValueHour.setVisibility(View.VISIBLE);
                dataBinding.tvValueHourUnit.setVisibility(View.VISIBLE);
                dataBinding.tvValueMinute.setVisibility(View.GONE);
                dataBinding.tvValueMinuteUnit.setVisibility(View.GONE);
            }
            second = timeSecondArray.get(tag);//秒级
        }

    };

    private PopupWindow popupWindow;
    private final View.OnClickListener _clickCustom = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first click creates the popup around the dialog root; later clicks clear both
            // error states and show the same popup again, so earlier input stays in the fields.
            if (popupWindow == null)
                popupWindow = IxtetecAppDialog.showPopupBottom(mContext, dialogBinding.getRoot(), false);
            else {
                editErrorMinute(false);
                editErrorHour(false);
                IxtetecAppDialog.showPopupBottom(mContext, popupWindow, false);
            }
            // Focus goes to the field that last failed validation, or to the hour field if none
            // has.
            UtilDialog.postShowSoftInput(mContext, errorEditText == null ? dialogBinding.etHour : errorEditText);
        }
    };
    /**
     * True while an error message replaces the edit layout; both editError methods set it, so the
     * last call decides its value.
     */
    private boolean isError;
    private final View.OnClickListener _clickCustomDialogSure = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // While an error is shown, a tap only restores the inputs and focuses the failed
            // field; validation runs on the next tap.
            if (isError) {
                editErrorHour(false);
                editErrorMinute(false);

                if (errorEditText != null) {
                    errorEditText.requestFocus();
                }

            } else if (checkEdit()) {
                final int hour = SportSettingFragment.getEditInt(dialogBinding.etHour);
                final int minute = SportSettingFragment.getEditInt(dialogBinding.etMinute);

                dataBinding.tvValueHour.setVisibility(hour != 0 ? View.VISIBLE : View.GONE);
                dataBinding.tvValueHourUnit.setVisibility(hour != 0 ? View.VISIBLE : View.GONE);
                dataBinding.tvValueMinute.setVisibility(minute != 0 ? View.VISIBLE : View.GONE);
                dataBinding.tvValueMinuteUnit.setVisibility(minute != 0 ? View.VISIBLE : View.GONE);

                dataBinding.tvValueHour.setText(String.valueOf(hour));
                dataBinding.tvValueMinute.setText(String.valueOf(minute));
                // For example, 1 hour and 30 minutes gives 3600 + 1800 = 5400 seconds.
                second = (hour * 60 * 60) + minute * 60;
                popupWindow.dismiss();
                dataBinding.tvNullTarget.setVisibility(View.GONE);
                // A custom value always clears the preset selection, even when it equals a
                // preset's seconds.
                if (mCurSel != null) {
                    mCurSel.setSelected(false);
                    mCurSel = null;
                }
            }

        }
    };

    private final LogicMine.Listener httpCommit = new LogicMine.Listener() {
        @Override
        public void UpdateHandRingSetting(int code, String msg) {
            // Only code 0 shows the success tip and closes the page; other codes show the reply message.
            if (code == 0) {
                TipsUtil.show(mContext, "保存成功");
                goBack(false);
            } else {
                TipsUtil.show(mContext, msg);
            }
        }
    };

    private void initListData() {
        list.add("10分钟");
        list.add("20分钟");
        list.add("30分钟");
        list.add("1小时");
        list.add("2小时");
        list.add("3小时");

        // Computed before the rows are built, so the loop can mark the matching row as selected.
        final int index = initDefaultData();
        dataBinding.layoutTitle.setTitle(sportSettingData.targetType == 5 ? "单次户外运动时间设置" : "运动时间设置");

        // R.id.right_btn is the id that _clickTitle checks before calling send.
        dataBinding.layoutTitle.addRightItemWithTitle("确定", R.id.right_btn, R.color.blue);

        for (int i = 0; i < list.size(); i++) {
            final ItemSportSettingBinding itemBind = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.item_sport_setting, null, false);
            itemBind.tvText.setText(list.get(i));
            final View view = itemBind.getRoot();
            view.setTag(i);
            view.setOnClickListener(_selectTime);
            // The tag set above equals position i, which _selectTime uses to index both arrays.
            dataBinding.llContent.addView(view, i);
            if (index == i) {
                mCurSel = view;
                mCurSel.setSelected(true);
            }
        }

        dataBinding.tvNullTarget.setVisibility(second == 0 ? View.VISIBLE : View.GONE);
        // When no preset matches, the labels are built from second, e.g. 4500 seconds shows 1 hour
        // and 15 minutes.
        if (index < 0 || index >= timeTextArray.length) {
            final int hour = second / (3600);
            final int minute = (second % 3600) / 60;

            dataBinding.tvValueHour.setVisibility(hour != 0 ? View.VISIBLE : View.GONE);
            dataBinding.tvValueHourUnit.setVisibility(hour != 0 ? View.VISIBLE : View.GONE);
            dataBinding.tvValueMinute.setVisibility(minute != 0 ? View.VISIBLE : View.GONE);
            dataBinding.tvValueMinuteUnit.setVisibility(minute != 0 ? View.VISIBLE : View.GONE);

            dataBinding.tvValueHour.setText(String.valueOf(hour));
            dataBinding.tvValueMinute.setText(String.valueOf(minute));
        } else {
            // Same split as in _selectTime: indexes below 3 show minutes and the rest show hours.
            if (index < 3) {
                dataBinding.tvValueMinute.setText(timeTextArray[index]);
                dataBinding.tvValueHour.setVisibility(View.GONE);
                dataBinding.tvValueHourUnit.setVisibility(View.GONE);
                dataBinding.tvValueMinute.setVisibility(View.VISIBLE);
                dataBinding.tvValueMinuteUnit.setVisibility(View.VISIBLE);
            } else {
                dataBinding.tvValueHour.setText(timeTextArray[index]);
                dataBinding.tvValueHour.setVisibility(View.VISIBLE);
                dataBinding.tvValueHourUnit.setVisibility(View.VISIBLE);
                dataBinding.tvValueMinute.setVisibility(View.GONE);
                dataBinding.tvValueMinuteUnit.setVisibility(View.GONE);
            }
            second = timeSecondArray.get(index);//秒级
        }
    }

    /**
     * Checks hour (0–24), then minute (0–60), then that the total isn't zero; the first failure
     * marks its field and stops, so only one error shows at a time.
     */
    private boolean checkEdit() {
        final int hour = SportSettingFragment.getEditInt(dialogBinding.etHour);
        if (hour > 24 || hour < 0) {
            editErrorHour(true);
            return false;
        }

        final int minute = SportSettingFragment.getEditInt(dialogBinding.etMinute);
        if (minute > 60 || minute < 0) {
            editErrorMinute(true);
            return false;
        }

        // A zero duration is reported on the hour field.
        if (hour == 0 && minute == 0) {
            editErrorHour(true);
            return false;
        }

        return true;
    }

    private EditText errorEditText;

    /**
     * In error mode the edit layout is hidden, the hour error text is shown, the hour field is
     * cleared and remembered as errorEditText for later focus; passing false only restores
     * visibility.
     */
    private void editErrorHour(boolean error) {
        isError = error;
        dialogBinding.tvErrorHour.setVisibility(error ? View.VISIBLE : View.GONE);
        dialogBinding.layoutEdit.setVisibility(error ? View.GONE : View.VISIBLE);
        if (error)
            errorEditText = dialogBinding.etHour;
        if (error)
            dialogBinding.etHour.setText("");
    }

    /**
     * Same as editErrorHour for the minute field; it shares isError and the edit layout, so
     * calling either with false shows the inputs again.
     */
    private void editErrorMinute(boolean error) {
        isError = error;
        dialogBinding.tvErrorMinute.setVisibility(error ? View.VISIBLE : View.GONE);
        dialogBinding.layoutEdit.setVisibility(error ? View.GONE : View.VISIBLE);
        if (error)
            errorEditText = dialogBinding.etMinute;
        if (error)
            dialogBinding.etMinute.setText("");
    }

    /**
     * 发送指令
     */
    private void send() {
        // Runs after the Bluetooth command; state 0 posts the whole setting map under
        // "sportSettingData" to the server, whose reply arrives in httpCommit, and any other state
        // only shows a tip.
        final BlueToothBase.Callback callback = new BlueToothBase.Callback() {
            @Override
            public void back(int state) {
                if (state == 0) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("sportSettingData", sportSettingData.ToMap());
                    LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(map);
                } else
                    TipsUtil.show(mContext, "同步手环失败");
            }
        };
        // targetType 5 writes the outdoor fields, any other value writes the free fields; both set
        // their type to 2 and store second before the object is converted and sent.
        if (sportSettingData.targetType == 5) {
            sportSettingData.outdoorTargetType = 2;
            sportSettingData.outdoorTargetTime = second;
            BTSetting.GetInstance().SendSetSportOutdoorTarget(sportSettingData.toSportOutdoorTarget(), callback);
        } else {
            sportSettingData.freeTargetType = 2;
            sportSettingData.freeTargetTime = second;
            BTSetting.GetInstance().SendSetSportFreeTarget(sportSettingData.toSportFreeTarget(), callback);
        }

    }

}
