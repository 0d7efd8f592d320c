/*
 * Lets the user pick one of eight preset reminder intervals for free sport and pushes the choice
 * to the device settings. onCreateView takes the shared HandRingSportSettingData from LogicMine.
 * It then builds one clickable row per option, tags each row with its index, and preselects the
 * row that matches the stored position. Clicking a row moves the single selection held in mCurSel
 * and rewrites the preview, showing either the no-remind label or a value plus unit. The right
 * title button runs send, which turns the selected index into a remind type and amount on the
 * shared data and calls sendFree; the LogicMine listener then shows a tip and closes the page when
 * errCode is 0.
 */
package com.ixtetec.device.view.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.FragmentSportSettingIntervalFreeBinding;
import com.ixtetec.device.databinding.ItemSportSettingBinding;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.data.HandRingSportSettingData;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.TipsUtil;
import com.ixtetec.framework.view.UIHead;
import com.ixtetec.framework.view.listener.OnStandardClick;

import java.util.ArrayList;

public class SportSettingIntervalFreeFragment extends BaseFragment{

    private final ArrayList<String> list = new ArrayList<>();
    /**
     * Indexed the same as the row tags and the switch in send: index 0 is the no-remind option,
     * 1–4 are distances and 5–7 are minutes, with intervalUnitArray giving the unit for the same
     * index.
     */
    private final String[] intervalArray = new String[]{"不提醒","0.5","1","2","3","5","15","20"};
    private final String[] intervalUnitArray = new String[]{"","公里","公里","公里","公里","分钟","分钟","分钟"};


    private FragmentSportSettingIntervalFreeBinding dataBinding;
    /**
     * The one selected row; every path that selects a row clears the previous one first, so only
     * one row ever shows as selected.
     */
    private View mCurSel;
    private HandRingSportSettingData sportSettingData;

    private boolean isError;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        dataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_sport_setting_interval_free, container, false);
        mView = dataBinding.getRoot();
        // Must be set before initListData, which reads the stored position from it; send later
        // writes into this copy, and the stored setting changes with the server's answer.
        sportSettingData = new HandRingSportSettingData(LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().sportSettingData);
        dataBinding.layoutTitle.setTitle("运动提醒间隔");
        dataBinding.layoutTitle.addRightItemWithTitle("确定", R.id.right_btn, R.color.blue);
        initListData();
        initListener();
        return dataBinding.getRoot();
    }

    private void initListener() {
        dataBinding.layoutTitle.setOnClickButtonListener(_clickTitle);
        // Registered here and removed again in onDestroyView, so the callback is tied to the
        // view's lifetime.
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
            if (v.getId() == R.id.right_btn) {
                send();
            }
        }
    };

    private final OnStandardClick _selectInterval = new OnStandardClick() {
        @Override
        public void click(View v) {
            // 只响应有标志的
            if (!(v.getTag() instanceof Integer) || (int)v.getTag() < 0) return;
            // 如果有选中的就取消选中
            if (mCurSel != null) {
                mCurSel.setSelected(false);
            }
            // 保存当前选中的，并设置状态
            mCurSel = v;
            mCurSel.setSelected(true);
            // The tag equals the row index, e.g. tag 6 puts "15" in tvValue and 分钟 in tvUnit.
            int pos = (int)v.getTag();
            // Index 0 has no numeric value or unit, so the value/unit layout is swapped for the
            // single no-remind label.
            if (pos == 0) {
                dataBinding.layoutInterval.setVisibility(View.GONE);
                dataBinding.tvNoRemind.setVisibility(View.VISIBLE);
                dataBinding.tvNoRemind.setText(intervalArray[pos]);
            } else {
                dataBinding.layoutInterval.setVisibility(View.VISIBLE);
                dataBinding.tvNoRemind.setVisibility(View.GONE);
                dataBinding.tvValue.setText(intervalArray[pos]);
                dataBinding.tvUnit.setText(intervalUnitArray[pos]);
            }
        }
    };

    private final LogicMine.Listener httpCommit = new LogicMine.Listener(){
        @Override
        public void UpdateHandRingSetting(int errCode, String data) {
            // Only a zero errCode leaves the page; any other code keeps it open.
            if (errCode == 0){
                TipsUtil.show(mContext, "保存成功");
                goBack(false);
            }
        }
    };

    /**
     * 初始化所有间隔的选择
     * */
    private void initListData() {
        list.add("不提醒");
        list.add("0.5公里");
        list.add("1公里");
        list.add("2公里");
        list.add("3公里");
        list.add("5分钟");
        list.add("15分钟");
        list.add("20分钟");
        // The stored position picks the initial row; the preview after the loop is set directly
        // because setSelected does not run the click listener.
        int pos = sportSettingData.getFreeRemindPosition();
        for (int i = 0; i < list.size(); ++i) {
            ItemSportSettingBinding binding = DataBindingUtil.inflate(LayoutInflater.from(mContext),
                    R.layout.item_sport_setting, null, false);
            binding.tvText.setText(list.get(i));
            View item = binding.getRoot();
            // This index tag is what both _selectInterval and send read back to know which option
            // a row stands for.
            item.setTag(i);
            item.setOnClickListener(_selectInterval);
            // Inserted at index i so the row order matches the list order.
            dataBinding.llContent.addView(item, i);
            if (pos == i) {
                mCurSel = item;
                mCurSel.setSelected(true);
            }
        }
        if (pos == 0) {
            dataBinding.layoutInterval.setVisibility(View.GONE);
            dataBinding.tvNoRemind.setVisibility(View.VISIBLE);
            dataBinding.tvNoRemind.setText(intervalArray[pos]);

        } else {
            dataBinding.layoutInterval.setVisibility(View.VISIBLE);
            dataBinding.tvNoRemind.setVisibility(View.GONE);
            dataBinding.tvValue.setText(intervalArray[pos]);
            dataBinding.tvUnit.setText(intervalUnitArray[pos]);
        }
    }

    private void send() {
        // With no row selected, the page closes without changing or sending anything.
        if (mCurSel == null) {
            goBack(false);
            return;
        }
        int pos = (int)mCurSel.getTag();
        switch (pos) {
            case 0: // 不提醒
                // Type 4 marks no reminder; freeRemind keeps whatever value it had.
                sportSettingData.freeRemindType = 4;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                sportSettingData.freeRemindType = 1;
                // Distance entries: the text in tvValue is scaled by 1000, e.g. "0.5" becomes 500
                // and "3" becomes 3000.
                sportSettingData.freeRemind = (int)(SportSettingFragment.getEditFloat(dataBinding.tvValue) * 1000);
                break;
            case 5:
            case 6:
            case 7:
                sportSettingData.freeRemindType = 2;
                // Time entries: the minutes in tvValue are scaled by 60, e.g. "15" becomes 900.
                sportSettingData.freeRemind = SportSettingFragment.getEditInt(dataBinding.tvValue) * 60;
                break;
        }
        // Closing the page after a successful save is left to httpCommit.
        sportSettingData.sendFree(mContext);
    }
}
