/*
 * Lets the user pick a daily step target on a scrolling wheel and save it. onCreateView inflates
 * the layout and wires the header; the wheel is built after a short delay from the step target in
 * the current device settings. Confirming sends the chosen value to a bound wristband over
 * Bluetooth first, when one is bound, and then to the server. The server's answer comes back
 * through mMineListener, which closes the loading dialog and either leaves or shows a failure tip.
 * The listener is added in init and removed in onDestroyView.
 */
package com.ixtetec.device.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.handring.BTSetting;
import com.ixtetec.device.R;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.data.DeviceSettingData;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DisplayUtil;
import com.ixtetec.framework.utils.LoadingUtil;
import com.ixtetec.framework.utils.TipsUtil;
import com.ixtetec.framework.view.UIHead;
import com.wx.wheelview.adapter.BaseWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FragmentTargetStep extends BaseFragment {
    private UIHead mViewHead;
    private WheelView<ItemData> mViewStep;
    private TextView mViewStepNum;
    private TextView mViewStepAvg;
    /**
     * Row height in dp, starting at 60. initWheel overwrites it so that a whole, odd number of
     * rows fills the wheel, and every WheelItem reads it when built to size its row.
     */
    private float mItemHeight = 60;
    private int mPrevStepNum;

    /**
     * One wheel row: numStr is the locale-formatted count shown, title is the caption under it
     * (empty for most rows), and num is the raw value saved on confirm.
     */
    private class ItemData {
        private String numStr;
        private String title;
        private int num;
    }

    public class WheelItem extends FrameLayout {
        private TextView viewNum;
        private TextView viewTitle;
        private View viewPointer;

        public WheelItem(Context context) {
            super(context);
            init();
        }

        public WheelItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public WheelItem(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {
            // The layout is inflated with no parent, so its root layout params are dropped;
            // addView supplies the width and the dp-converted row height instead.
            View root = LayoutInflater.from(getContext()).inflate(R.layout.ixtetec_ui_sport_target_item, null);
            addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(mItemHeight)));
            root.setBackgroundColor(mContext.getResources().getColor(R.color.ixtetec_transparent));
            viewNum = root.findViewById(R.id.sport_target_item_num);
            viewTitle = root.findViewById(R.id.sport_target_item_title);
            viewPointer = root.findViewById(R.id.view_pointer);
            viewPointer.setBackgroundColor(mContext.getResources().getColor(R.color.ixtetec_focus));

        }

        private void SetNum(String num){
            viewNum.setText(num);
        }

        private void SetTitle(String title){
            viewTitle.setText(title);
        }

    }

    /**
     * Reuses convertView when the wheel passes one back, so only the two texts are rebound per
     * position.
     */
    private class WheelAdapter<T> extends BaseWheelAdapter<T> {
        private final Context mContext;

        public WheelAdapter(Context context) {
            mContext = context;
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new WheelItem(mContext);
            }
            WheelItem wheelItem = (WheelItem) convertView;
            // The cast holds because the adapter is only ever given the ItemData list built in
            // initWheel.
            ItemData itemData = (ItemData) getItem(position);
            wheelItem.SetNum(itemData.numStr);
            wheelItem.SetTitle(itemData.title);
            return convertView;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.ixtetec_fragment_targetstep, null);
        findView();
        init();
        return mView;
    }

    private void findView() {
        mViewHead = mView.findViewById(R.id.head);
        mViewStep = mView.findViewById(R.id.targetstep_step);
        mViewStepNum = mView.findViewById(R.id.view_step_num);
        mViewStepAvg = mView.findViewById(R.id.view_step_avg);
    }

    private void init() {
        mViewHead.setOnClickButtonListener(OnHead);
        mViewHead.setTitle(mContext.getResources().getString(R.string.ixtetec_targetstep_setting));
        mViewHead.hideLine(true);
        // Adds a single confirm button with tag 1 on the right of the header; its clicks reach
        // OnHead.onClickItem, which does not check the tag.
        ArrayList<Integer> title = new ArrayList<>(), tag = new ArrayList<>();
        title.add(R.string.ixtetec_confirm);
        tag.add(1);
        List<View> items = mViewHead.addRightItemWithTitleId(title, tag);
        TextView item = (TextView) items.get(0);
        if (null != item) {
            item.setTextColor(mContext.getResources().getColor(R.color.ixtetec_app_light));
        }
        mViewStepAvg.setText(getResources().getString(R.string.ixtetec_mid_step_target));
        // initWheel reads the wheel's height, and a view that has not been laid out yet reports 0,
        // so the wheel is built after this delay.
        mViewStep.postDelayed(new Runnable() {
            @Override
            public void run() {
                initWheel();
            }
        }, 300);
        // The listener delivers the server result of the save started in onClickItem;
        // onDestroyView removes it.
        mPrevStepNum = LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().stepNum;
        LogicMgr.Get(LogicMine.class).AddListener(mMineListener, this.getClass().getName());
    }

    private void initWheel() {
        int stepNum = LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().stepNum;
        int curPosition = 0;
        ArrayList<ItemData> nums = new ArrayList<>();
        NumberFormat nf = NumberFormat.getIntegerInstance(Locale.getDefault());
        // Builds 49 rows, 2000 to 50000 in steps of 1000, so row index = (value - 2000) / 1000;
        // for example 8000 is row 6.
        for (int i = 2000; i <= 50000; i = i + 1000) {
            ItemData itemData = new ItemData();
            itemData.numStr = nf.format(i);
            itemData.num = i;
            // The row equal to the saved target gets the "last time" caption instead of its fixed
            // caption. A saved 8000 therefore loses the 8000 caption. A target that is no multiple
            // of 1000 in range leaves curPosition at 0.
            if (i == stepNum) {
                curPosition = nums.size();
                itemData.title = mContext.getResources().getString(R.string.ixtetec_sport_target_lasttime);
            } else {
                switch (itemData.num) {
                    case 3000:
                        itemData.title = mContext.getResources().getString(R.string.ixtetec_step_min);
                        break;
                    case 6000:
                        itemData.title = mContext.getResources().getString(R.string.ixtetec_min_num);
                        break;
                    case 8000:
                        itemData.title = mContext.getResources().getString(R.string.ixtetec_step_basketball_num);
                        break;
                    case 15000:
                        itemData.title = mContext.getResources().getString(R.string.ixtetec_step_football_num);
                        break;
                    case 30000:
                        itemData.title = mContext.getResources().getString(R.string.ixtetec_step_max);
                        break;
                    case 32000:
                        itemData.title = mContext.getResources().getString(R.string.ixtetec_sport_target_dis1);
                        break;
                    default:
                        itemData.title = "";
                        break;
                }
            }

            nums.add(itemData);
        }

        // The height is turned into dp and split into rows. For example, 360 dp / 60 = 6 rows;
        // that is even, so it becomes 5, and the row height becomes 360 / 5 = 72 dp.
        int height = mViewStep.getHeight();
        int pxHeight = DisplayUtil.px2dp(height);
        int wheelSize = pxHeight / (int)mItemHeight;
        if (wheelSize % 2 == 0) {
            --wheelSize;
        }
        mItemHeight = (float) pxHeight / wheelSize;
        WheelView.WheelViewStyle Style = new WheelView.WheelViewStyle();

        Style.selectedTextColor = mContext.getResources().getColor(R.color.ixtetec_app_light);
        Style.textColor = mContext.getResources().getColor(R.color.ixtetec_text_light);
        Style.holoBorderColor = mContext.getResources().getColor(R.color.ixtetec_transparent);
        Style.holoBorderWidth = 0;
        Style.selectedTextSize = 40;
        Style.backgroundColor = mContext.getResources().getColor(R.color.ixtetec_transparent);
        Style.textSize = 35;

        WheelAdapter<ItemData> Adapter = new WheelAdapter<>(mContext);

        mViewStep.setWheelAdapter(Adapter);
        mViewStep.setSkin(WheelView.Skin.Holo);
        // The row height is truncated to an int here, so a fractional height such as 73.3 is
        // passed as 73.
        mViewStep.setItemH((int) mItemHeight);//item高度
        mViewStep.setWheelData(nums);//数据集合
        mViewStep.setStyle(Style);//样式
        mViewStep.setWheelSize(wheelSize);
        // Starts on the saved target, or on 2000 when it was not found.
        mViewStep.setSelection(curPosition);
        mViewStep.setOnWheelItemSelectedListener(OnWheel);

    }

    /**
     * Mirrors the centred row's formatted count into the large number label; a null item leaves
     * the label as it was.
     */
    private final WheelView.OnWheelItemSelectedListener<ItemData> OnWheel = new WheelView.OnWheelItemSelectedListener<ItemData>() {
        @Override
        public void onItemSelected(int position, FragmentTargetStep.ItemData item) {
            if (null == item) {
                return;
            }
            mViewStepNum.setText(item.numStr);
        }
    };

    /**
     * Answer to SendUpdateDeviceSetting: any non-zero code shows a failure tip and keeps the page
     * open, and 0 closes it.
     */
    private final LogicMine.Listener mMineListener = new LogicMine.Listener() {
        @Override
        public void UpdateHandRingSetting(int code, String message) {
            LoadingUtil.close();
            if (0 != code) {
                LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().stepNum = mPrevStepNum;
                TipsUtil.show(mContext, mContext.getResources().getString(R.string.ixtetec_oper_fail));
                return;
            }
            goBack(false);
        }
    };

    private final UIHead.OnClickButtonListener OnHead = new UIHead.OnClickButtonListener() {
        @Override
        public void onBack() {
            goBack(false);
        }

        // Reads the centred row. If it equals the saved target, the page just closes. Otherwise
        // the new value is written into the cached settings and a loading dialog is shown until
        // mMineListener or the Bluetooth callback closes it.
        @Override
        public void onClickItem(View view) {
            DeviceSettingData data = LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData();
            FragmentTargetStep.ItemData item = mViewStep.getSelectionItem();
            if (data.stepNum == item.num) {
                goBack(false);
                return;
            }
            mPrevStepNum = data.stepNum;
            data.stepNum = item.num;
            final Map<String, Object> params = new HashMap<>();
            params.put("stepNum", item.num);
            LoadingUtil.show(mContext);
            // With a bound wristband the server is only updated after the band accepts the value.
            // A non-zero Bluetooth state stops there with a failure tip.
            if (LogicMgr.Get(LogicMine.class).IsBindHandring()) {
                BTSetting.GetInstance().SendSetStepTarget(data.stepNum, new BlueToothBase.Callback() {
                    @Override
                    public void back(int state) {
                        if (0 != state) {
                            LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().stepNum = mPrevStepNum;
                            LoadingUtil.close();
                            TipsUtil.show(mContext, mContext.getResources().getString(R.string.ixtetec_oper_fail));
                            return;
                        }
                        LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(params);
                    }
                });
            } else {
                LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(params);
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Unregisters before the base class tears the view down, so no late server answer reaches
        // this fragment.
        LogicMgr.Get(LogicMine.class).RemoveListener(mMineListener);
        super.onDestroyView();
    }

}
