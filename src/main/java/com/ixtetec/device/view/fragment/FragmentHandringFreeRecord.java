/*
 * Shows the summary of one recorded free-mode wristband workout. onCreateView reads an id from the
 * fragment arguments, fetches the brief record from LogicState by that id and then the detailed
 * record by the brief's dataId, inflates the layout, binds views in findView and fills them in
 * init. init formats the brief's totals into text, styles and fills a pie chart of the six
 * heart-rate level durations, and hands both records to a full-screen chart view placed in the
 * chart root. Scrolling fades in a header background, and back presses go to the base fragment
 * first, then to the full-screen chart.
 */
package com.ixtetec.device.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.ixtetec.device.R;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.HandringSportFreeData;
import com.ixtetec.device.logic.data.HandringSportFreeDataBrief;
import com.ixtetec.device.view.ui.IxtetecOnMultiClickListener;
import com.ixtetec.device.view.ui.UIHandringFreeFullScreenChart;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.view.TDScrollView;

import java.util.ArrayList;
import java.util.Locale;

public class FragmentHandringFreeRecord extends BaseFragment
{
    private TDScrollView mViewScroll;
    private View mViewBg;
    private ImageView mViewBack;
    private ImageView mViewShare;

    private TextView mViewTitle;

    private TextView mViewTimeLen;
    private TextView mViewBurning;
    private TextView mViewSpeedAve;
    private TextView mViewHrAve;
    private TextView mViewHrMax;
    private TextView mViewStep;
    private TextView mViewStepAve;
    private TextView mViewStepDisAve;

    private RelativeLayout mViewChartRoot;
    private PieChart mViewChart;
    private TextView mViewHeartLevelTime1;
    private TextView mViewHeartLevelTime2;
    private TextView mViewHeartLevelTime3;
    private TextView mViewHeartLevelTime4;
    private TextView mViewHeartLevelTime5;
    private TextView mViewHeartLevelTime6;

    private UIHandringFreeFullScreenChart mViewFullScreenChart;

    /**
     * Looked up in onCreateView and read without a null check throughout init, so the arguments
     * must carry an id with a matching brief.
     */
    private HandringSportFreeDataBrief mDataBrief;
    /**
     * Detailed record fetched by mDataBrief.dataId; it stays null when no brief was found and is
     * only passed on to the full-screen chart.
     */
    private HandringSportFreeData mData;

    /**
     * Key read from the "id" argument; Bundle.getLong returns 0 when the key is absent.
     */
    private long mId;
    private long mDataId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the layout root's layout params are not applied; the
        // result becomes this fragment's view.
        mView = inflater.inflate(R.layout.ixtetec_fragment_handring_free_record, null);

        Bundle bundle = getArguments();
        if(bundle != null)
        {
            mId = bundle.getLong("id");
            // Both lookups go through LogicState, and the second depends on the first because the
            // detail key comes from the brief.
            mDataBrief = LogicMgr.Get(LogicState.class).GetHandringSportFreeDataBrief(mId);
            if(mDataBrief != null)
            {
                mData = LogicMgr.Get(LogicState.class).GetHandringSportFreeData(mDataBrief.dataId);
            }
        }

        // findView must run before init, since init dereferences every bound view.
        findView();

        init();

        return mView;
    }

    private void findView()
    {
        mViewScroll = mView.findViewById(R.id.view_scroll);

        mViewBg = mView.findViewById(R.id.handring_free_record_bg);
        mViewBack = mView.findViewById(R.id.handring_free_record_back);
        mViewShare = mView.findViewById(R.id.handring_free_record_share);

        mViewTitle = mView.findViewById(R.id.record_card_sport_type);

        mViewTimeLen = mView.findViewById(R.id.record_card_timeLen);
        mViewBurning = mView.findViewById(R.id.record_card_all_burning);
        mViewSpeedAve = mView.findViewById(R.id.record_card_speed_ave);
        mViewHrAve = mView.findViewById(R.id.record_card_heartrate_ave);
        mViewHrMax = mView.findViewById(R.id.record_card_heartrate_max);
        mViewStep = mView.findViewById(R.id.record_card_step);
        mViewStepAve = mView.findViewById(R.id.record_card_step_ave);
        mViewStepDisAve = mView.findViewById(R.id.record_card_step_dis_ave);

        mViewChartRoot = mView.findViewById(R.id.handring_free_record_card_hr_chart_root);
        mViewChart = mView.findViewById(R.id.handring_free_record_card_hr_chart);
        mViewHeartLevelTime1 = mView.findViewById(R.id.handring_free_record_card_hr_level1);
        mViewHeartLevelTime2 = mView.findViewById(R.id.handring_free_record_card_hr_level2);
        mViewHeartLevelTime3 = mView.findViewById(R.id.handring_free_record_card_hr_level3);
        mViewHeartLevelTime4 = mView.findViewById(R.id.handring_free_record_card_hr_level4);
        mViewHeartLevelTime5 = mView.findViewById(R.id.handring_free_record_card_hr_level5);
        mViewHeartLevelTime6 = mView.findViewById(R.id.handring_free_record_card_hr_level6);
    }

    private void init()
    {
        mViewBack.setOnClickListener(OnBack);
        mViewShare.setOnClickListener(OnShare);
        mViewScroll.setOnScrollChangedListener(OnScroll);

        // The header background starts fully transparent; OnScroll raises its alpha as the page
        // scrolls.
        mViewBg.setAlpha(0.0f);

        // Chart styling is applied here, before setData at the end of init loads the entries.
        GenerateLineData();

        // The full-screen chart is added into the chart root beside the pie chart and receives the
        // same records near the end of init.
        mViewFullScreenChart = new UIHandringFreeFullScreenChart(mContext, this);
        mViewChartRoot.addView(mViewFullScreenChart);

        mViewTitle.setText(R.string.ixtetec_sport_free);
        // timeLen is in seconds and is split into hours, minutes and seconds, e.g. 3725 gives
        // "01:02:05".
        mViewTimeLen.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", mDataBrief.timeLen / 3600, mDataBrief.timeLen % 3600 / 60, mDataBrief.timeLen % 60));
        mViewBurning.setText(String.valueOf(mDataBrief.burning));

        // 速度
        final float speed = (float) mDataBrief.walkLen / mDataBrief.timeLen;
        // speed is metres per second; pace is seconds per 1000 m, e.g. walkLen 5000 over 1500 s
        // gives 3.33, ave 300, shown as "05:00". Speeds of 0.1 or less show "--", which also keeps
        // 1000 / speed away from a zero divisor.
        if(speed > 0.1)
        {
            int ave = (int) (1000 / speed);
            mViewSpeedAve.setText(String.format(Locale.getDefault(), "%02d:%02d", ave / 60, ave % 60));
        }
        else
        {
            mViewSpeedAve.setText("--");
        }

        // 心率
        mViewHrAve.setText(String.valueOf(mDataBrief.aveHeartRate));
        mViewHrMax.setText(String.valueOf(mDataBrief.maxHeartRate));

        // 步频，步幅
        mViewStep.setText(String.valueOf(mDataBrief.stepNum));
        // Steps per minute with integer division, e.g. 3000 steps in 1500 s gives 120.
        int stepPerMin = mDataBrief.stepNum * 60 / mDataBrief.timeLen;
        // Stride length, e.g. 5000 m over 3000 steps shows "1.67".
        float stepDis = (float) mDataBrief.walkLen / mDataBrief.stepNum; // 米

        mViewStepAve.setText(String.valueOf(stepPerMin));
        mViewStepDisAve.setText(mDataBrief.stepNum > 0 ? String.format(Locale.getDefault(), "%.2f", stepDis) : "--");

        // Each level's duration in seconds is shown as whole minutes through the ixtetec_min format
        // string, truncated, so 754 s shows 12 and anything under 60 s shows 0.
        mViewHeartLevelTime1.setText(String.format(Locale.getDefault(), mContext.getResources().getString(R.string.ixtetec_min), mDataBrief.heartRateLevel1 / 60));
        mViewHeartLevelTime2.setText(String.format(Locale.getDefault(), mContext.getResources().getString(R.string.ixtetec_min), mDataBrief.heartRateLevel2 / 60));
        mViewHeartLevelTime3.setText(String.format(Locale.getDefault(), mContext.getResources().getString(R.string.ixtetec_min), mDataBrief.heartRateLevel3 / 60));
        mViewHeartLevelTime4.setText(String.format(Locale.getDefault(), mContext.getResources().getString(R.string.ixtetec_min), mDataBrief.heartRateLevel4 / 60));
        mViewHeartLevelTime5.setText(String.format(Locale.getDefault(), mContext.getResources().getString(R.string.ixtetec_min), mDataBrief.heartRateLevel5 / 60));
        mViewHeartLevelTime6.setText(String.format(Locale.getDefault(), mContext.getResources().getString(R.string.ixtetec_min), mDataBrief.heartRateLevel6 / 60));

        // mData may be null here when no brief was found, as noted at its field.
        mViewFullScreenChart.setData(mData, mDataBrief);

        // Loads the pie entries last, once GenerateLineData has styled the chart.
        setData();
    }

    private final IxtetecOnMultiClickListener OnBack = new IxtetecOnMultiClickListener()
    {
        @Override
        public void onMultiClick(View v)
        {
            // Closes this record page through the base fragment's goBack.
            goBack(false);
        }
    };

    private final IxtetecOnMultiClickListener OnShare = new IxtetecOnMultiClickListener()
    {
        @Override
        public void onMultiClick(View v)
        {

        }
    };

    // 初始化饼图
    private void GenerateLineData()
    {
        // Clearing and setting null data removes any previous entries, so the chart stays empty
        // until setData runs.
        mViewChart.clear();

        mViewChart.setData(null);
        mViewChart.setUsePercentValues(false);
        mViewChart.getDescription().setEnabled(false);

        mViewChart.setDrawHoleEnabled(false);

        // 无缩放和拖动
        mViewChart.setTouchEnabled(false);
        mViewChart.setHighlightPerTapEnabled(false);

        // This later call overrides the disable above, so the chart draws as a ring with a
        // transparent hole at 60 percent of the radius.
        mViewChart.setDrawHoleEnabled(true);
        mViewChart.setHoleColor(Color.TRANSPARENT);
        mViewChart.setHoleRadius(60);
    }

    // 设置数据
    private void setData()
    {
        ArrayList<PieEntry> values = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        // Six entries, one per heart-rate level in order; negative durations clamp to 0 so no
        // slice has a negative size. Entry i is painted with colors[i], so both lists must keep
        // the same order.
        values.add(new PieEntry(Math.max(mDataBrief.heartRateLevel1, 0)));
        values.add(new PieEntry(Math.max(mDataBrief.heartRateLevel2, 0)));
        values.add(new PieEntry(Math.max(mDataBrief.heartRateLevel3, 0)));
        values.add(new PieEntry(Math.max(mDataBrief.heartRateLevel4, 0)));
        values.add(new PieEntry(Math.max(mDataBrief.heartRateLevel5, 0)));
        values.add(new PieEntry(Math.max(mDataBrief.heartRateLevel6, 0)));

        colors.add(mContext.getResources().getColor(R.color.ixtetec_sport_heart_level1));
        colors.add(mContext.getResources().getColor(R.color.ixtetec_sport_heart_level2));
        colors.add(mContext.getResources().getColor(R.color.ixtetec_sport_heart_level3));
        colors.add(mContext.getResources().getColor(R.color.ixtetec_sport_heart_level4));
        colors.add(mContext.getResources().getColor(R.color.ixtetec_sport_heart_level5));
        colors.add(mContext.getResources().getColor(R.color.ixtetec_sport_heart_level6));

        // The label is not displayed, because the legend is disabled below.
        PieDataSet set = new PieDataSet(values, "Handring Free brief");
        set.setDrawIcons(false);

        // The selection shift has no visible effect while touch and tap highlighting are disabled
        // in GenerateLineData.
        set.setSliceSpace(3f);
        set.setSelectionShift(5f);

        set.setColors(colors);

        PieData data = new PieData(set);
        // Slice values are hidden and the legend is off, so the ring only shows proportions; the
        // minutes per level appear in the text views instead.
        data.setDrawValues(false);

        mViewChart.setData(data);

        mViewChart.getLegend().setEnabled(false);
        // Forces a redraw with the new data.
        mViewChart.invalidate();
    }

    @Override
    public boolean handleBackPress()
    {
        // The base class handles the press first; only if it declines does the full-screen chart
        // get to consume it, and its result is returned as is.
        if(super.handleBackPress())
        {
            return true;
        }

        return mViewFullScreenChart.onBackPressed();
    }

    private TDScrollView.OnScrollChangedListener OnScroll = new TDScrollView.OnScrollChangedListener()
    {
        @Override
        public void onScrollBegin(TDScrollView view)
        {

        }

        @Override
        public void onScrollEnd(TDScrollView view)
        {

        }

        @Override
        public void onScrollChanged(TDScrollView view, int x, int y, int oldx, int oldy)
        {
            // Alpha rises linearly over the first 200 px of scroll: y 100 gives 0.5, y 300 clamps
            // to 1, and a negative y clamps to 0.
            float alpha = ((float) y) / 200.0F;
            alpha = alpha > 1.0f ? 1.0F : alpha;
            alpha = alpha < 0.0F ? 0.0F : alpha;

            mViewBg.setAlpha(alpha);
        }
    };
}
