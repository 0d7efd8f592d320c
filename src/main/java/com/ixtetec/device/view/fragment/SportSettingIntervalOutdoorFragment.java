/*
 * Lets the user pick one of eight preset reminder intervals for a single outdoor sport session and
 * writes the choice to the device settings. On creation it takes the shared
 * HandRingSportSettingData from LogicMine. It then fills llContent with one index-tagged row per
 * option and marks the row matching getOutdoorRemindPosition as selected. Row clicks move the
 * selection kept in mCurSel and refresh the preview. The confirm button maps the selected index to
 * outdoorRemindType and outdoorRemind and calls sendOutdoor; the registered LogicMine listener
 * closes the page once errCode is 0.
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
import com.ixtetec.device.databinding.FragmentSportSettingIntervalOutdoorBinding;
import com.ixtetec.device.databinding.ItemSportSettingBinding;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.data.HandRingSportSettingData;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.TipsUtil;
import com.ixtetec.framework.view.UIHead;
import com.ixtetec.framework.view.listener.OnStandardClick;

import java.util.ArrayList;

public class SportSettingIntervalOutdoorFragment extends BaseFragment{

    private final ArrayList<String> list = new ArrayList<>();
    /**
     * Parallel to intervalUnitArray and to the row order in list: position 0 means no reminder,
     * 1–4 are kilometre values, 5–7 are minute values.
     */
    private final String[] intervalArray = new String[]{"不提醒","0.5","1","2","3","5","15","20"};
    private final String[] intervalUnitArray = new String[]{"","公里","公里","公里","公里","分钟","分钟","分钟"};


    private FragmentSportSettingIntervalOutdoorBinding dataBinding;
    /**
     * Holds the currently selected row so the next selection can unselect it; it stays null if no
     * stored position matches a row.
     */
    private View mCurSel;
    private HandRingSportSettingData sportSettingData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        dataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_sport_setting_interval_outdoor, container, false);
        mView = dataBinding.getRoot();
        // Fetched before initListData because the initial selection is read from it; send writes
        // the new outdoor values into this copy; the stored one changes with the server's answer.
        sportSettingData = new HandRingSportSettingData(LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().sportSettingData);
        dataBinding.layoutTitle.setTitle("单次户外运动提醒间隔");
        dataBinding.layoutTitle.addRightItemWithTitle("确定", R.id.right_btn, R.color.blue);
        initListData();
        initListener();
        return dataBinding.getRoot();
    }

    private void initListener() {
        dataBinding.layoutTitle.setOnClickButtonListener(_clickTitle);
        // Paired with RemoveListener in onDestroyView so the callback stops once the view is gone.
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
            // The row index chooses the preview, e.g. tag 2 puts "1" in tvValue and 公里 in tvUnit.
            int pos = (int)mCurSel.getTag();
            // Position 0 has no number or unit, so only the no-remind label is shown.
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
            // The page closes only for errCode 0; any other value leaves it open.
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
        // Rows are built first and the preview is then set here by hand, since setSelected alone
        // does not trigger _selectInterval.
        int pos = sportSettingData.getOutdoorRemindPosition();
        for (int i = 0; i < list.size(); ++i) {
            ItemSportSettingBinding binding = DataBindingUtil.inflate(LayoutInflater.from(mContext),
                    R.layout.item_sport_setting, null, false);
            binding.tvText.setText(list.get(i));
            View item = binding.getRoot();
            // The tag is the row index that both the click handler and send rely on.
            item.setTag(i);
            item.setOnClickListener(_selectInterval);
            // Added at position i so the rows keep the list order.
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
        // Nothing selected means nothing is written or sent; the page just closes.
        if (mCurSel == null) {
            goBack(false);
            return;
        }
        int pos = (int)mCurSel.getTag();
        switch (pos) {
            case 0:
                // Type 4 marks no reminder and leaves outdoorRemind unchanged.
                sportSettingData.outdoorRemindType = 4;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                sportSettingData.outdoorRemindType = 1;
                // Distance options: the value in tvValue is multiplied by 1000, e.g. "2" gives
                // 2000 and "0.5" gives 500.
                sportSettingData.outdoorRemind = (int)(SportSettingFragment.getEditFloat(dataBinding.tvValue) * 1000);
                break;
            case 5:
            case 6:
            case 7:
                sportSettingData.outdoorRemindType = 2;
                // Minute options: the value in tvValue is multiplied by 60, e.g. "20" gives 1200.
                sportSettingData.outdoorRemind = SportSettingFragment.getEditInt(dataBinding.tvValue)* 60;
                break;
        }
        // Leaving the page after a successful save is handled by httpCommit.
        sportSettingData.sendOutdoor(mContext);
    }
}
