/*
 * Draws a heart-rate line chart either for one day, from individual samples, or for a week or
 * month, from one resting-rate point per day, and switches between loading, no-data and chart
 * states. UpdateAllData handles a single day and UpdateAllDatas handles a range of days; both read
 * cached briefs and samples from LogicState and fill mXAxis and mChartData. When something is not
 * cached yet they stay in the loading state, and the LogicState listener later re-runs them.
 * setData turns mChartData into an invisible baseline dataset and the visible heart line.
 * GenerateLineData configures the chart once, and Destory must be called to unregister the
 * listener.
 */
package com.ixtetec.device.view.ui;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.ixtetec.device.R;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.HeartRateData;
import com.ixtetec.device.logic.data.HeartRateDataBrief;
import com.ixtetec.device.view.fragment.FragmentHeartRateMain;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class UIHeartRateMainItem extends IxtetecRelativeLayout {

    private IxtetecLineChart mViewChart;
    private TextView mViewLoading;
    private TextView mViewNoData;

    /**
     * Day being shown in single-day mode; null in range mode or after an empty update. The
     * listener compares its heartData id against incoming results to decide whether to refresh.
     */
    private AllData mAllData = null;
    /**
     * Brief for the single day: maxRate drives sample thinning in UpdateHeartRateData and dataId
     * is matched in GetHeartRateRet, so it must be set before either runs.
     */
    private HeartRateDataBrief mHeartRateBrief = null;
    /**
     * Days of the current week or month; the listener re-runs UpdateAllDatas from a copy of this
     * list when one of their ids arrives.
     */
    private ArrayList<AllData> mAllDataArr = new ArrayList<>();
    /**
     * X-axis labels; their count fixes the forced label count and the formatters index into them
     * modulo their size.
     */
    private ArrayList<String> mXAxis = new ArrayList<>();

    /**
     * Backing record for one plotted point, stored as the Entry's data so the selection listener
     * can recover it. Day mode fills data and allData; range mode fills heartRateBrief and allData
     * and leaves data null.
     */
    private class ChartData{
        HeartRateData.Data data;
        HeartRateDataBrief heartRateBrief;
        AllData allData;
    }

    private ArrayList<ChartData> mChartData = new ArrayList<>();
    /**
     * 0 for a day, 1 for a week, 2 for a month; selects how an x value maps to a label. Before any
     * update it is 0.
     */
    private int mType;

    /**
     * Inflates the item layout, caches its views, then configures the chart and registers for
     * LogicState results.
     */
    public UIHeartRateMainItem(final FragmentActivity context, BaseFragment owner) {
        super(context, owner);
        mView = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_ui_heart_rate_main_item, null);
        addView(mView);
        findView();
        init();
    }

    private void findView(){
        mViewChart = (IxtetecLineChart)mView.findViewById(R.id.heart_item_chart);
        mViewLoading = (TextView) mView.findViewById(R.id.heart_item_loading);
        mViewNoData = (TextView) mView.findViewById(R.id.heart_item_nodata);
    }

    /**
     * Starts in the loading state. GenerateLineData runs while mXAxis and mChartData are still
     * empty, so the first setData produces zero entries.
     */
    private void init() {
        mViewLoading.setVisibility(View.VISIBLE);
        mViewChart.setVisibility(INVISIBLE);
        mViewNoData.setVisibility(INVISIBLE);
        GenerateLineData();

        LogicState state = LogicMgr.Get(LogicState.class);
        // Keyed by this.toString(); the registration stays until Destory, since
        // onDetachedFromWindow does not remove it.
        state.AddListener(mStateListener, this.toString());
    }

    /**
     * Returns to the loading look without touching the stored data or chart contents.
     */
    public void initView(){
        mViewLoading.setVisibility(View.VISIBLE);
        mViewChart.setVisibility(INVISIBLE);
        mViewNoData.setVisibility(INVISIBLE);
    }

    /**
     * Single-day path. heartData of -1 means no record, which gives no-data. A positive id with no
     * cached brief gives loading until GetHeartRateBriefRet. A brief whose dataId is -1 gives
     * no-data. A cached brief whose samples are missing gives loading until GetHeartRateRet.
     */
    public void UpdateAllData(AllData allData){
        mType = 0;

        // Five labels six hours apart; the formatter maps an hour value to one by rounding
        // value/6, e.g. 13.5h gives 2.25, which rounds to 2, giving "12:00".
        mXAxis.clear();
        mXAxis.add("00:00");
        mXAxis.add("06:00");
        mXAxis.add("12:00");
        mXAxis.add("18:00");
        mXAxis.add("23:59");

        if(allData == null || allData.heartData == -1){
            // Posted to the chart so the state switch and redraw happen on its UI thread. Clearing
            // mAllData inside keeps later listener callbacks from matching this day.
            mViewChart.post(new Runnable() {
                @Override
                public void run() {
                    mAllData = null;
                    mAllDataArr.clear();
                    mChartData.clear();
                    mViewNoData.setVisibility(VISIBLE);
                    // The chart stays visible under the no-data text so the axes still show; with
                    // empty mChartData, setData plots placeholder points at -100, below the 30
                    // minimum of the axis.
                    mViewChart.setVisibility(VISIBLE);
                    mViewLoading.setVisibility(INVISIBLE);

                    setData();
                }
            });
        }else{
            mAllData = allData;
            mAllDataArr.clear();
            mChartData.clear();
            LogicState state = LogicMgr.Get(LogicState.class);
            mHeartRateBrief = state.GetHeartRateDataBrief(allData.heartData);
            // mAllData was already set above, so when the brief arrives GetHeartRateBriefRet finds
            // this id and calls UpdateAllData again.
            if(mHeartRateBrief == null && mAllData.heartData > 0){
                mViewLoading.setVisibility(View.VISIBLE);
                mViewChart.setVisibility(INVISIBLE);
                mViewNoData.setVisibility(INVISIBLE);
                return;
            }
            if(mHeartRateBrief == null || mHeartRateBrief.dataId == -1){
                mViewChart.post(new Runnable() {
                    @Override
                    public void run() {
                        mViewNoData.setVisibility(VISIBLE);
                        mViewChart.setVisibility(VISIBLE);
                        mViewLoading.setVisibility(INVISIBLE);

                        setData();
                    }
                });
            }else{
                HeartRateData heartRate = LogicMgr.Get(LogicState.class).GetHeartRate(mHeartRateBrief.dataId);
                // Samples not cached yet; GetHeartRateRet matches mHeartRateBrief.dataId and feeds
                // them to UpdateHeartRateData.
                if(heartRate == null){
                    mViewLoading.setVisibility(View.VISIBLE);
                    mViewChart.setVisibility(INVISIBLE);
                    mViewNoData.setVisibility(INVISIBLE);
                }else{
                    UpdateHeartRateData(heartRate);
                }
            }
        }
    }

    /**
     * Range path. A null or empty list resets everything and shows loading, not no-data.
     */
    public void UpdateAllDatas(ArrayList<AllData> datas) {
        if (datas == null || datas.isEmpty()) {
            mAllData = null;
            mXAxis.clear();
            mChartData.clear();
            mAllDataArr.clear();

            mViewLoading.setVisibility(View.VISIBLE);
            mViewChart.setVisibility(INVISIBLE);
            mViewNoData.setVisibility(INVISIBLE);
        } else {
            mXAxis.clear();
            // Exactly seven days is treated as a week and any other size as a month. The month
            // labels read indices 9 and 19, so the list needs at least 20 entries.
            if (datas.size() == 7) {
                //每周
                mType = 1;

                // Labels are matched by position, so datas[0] gets the Monday label. The formatter
                // uses ceil(value) as the index, so point i shows label i.
                mXAxis.add(mContext.getResources().getString(R.string.ixtetec_monday));
                mXAxis.add(mContext.getResources().getString(R.string.ixtetec_tuesday));
                mXAxis.add(mContext.getResources().getString(R.string.ixtetec_wednesday));
                mXAxis.add(mContext.getResources().getString(R.string.ixtetec_thursday));
                mXAxis.add(mContext.getResources().getString(R.string.ixtetec_friday));
                mXAxis.add(mContext.getResources().getString(R.string.ixtetec_saturday));
                mXAxis.add(mContext.getResources().getString(R.string.ixtetec_sunday));
            } else {
                //每月
                mType = 2;
                // Four labels taken from days 0, 9, 19 and the last day. For 30 days, four forced
                // labels land at x 0, 9.67, 19.33 and 29; rounding value/10 picks labels 0, 1, 2
                // and 3.
                String dateForm = mContext.getResources().getString(R.string.ixtetec_date_form_md);
                mXAxis.add(DateUtil.timeToDate(dateForm, datas.get(0).date));
                mXAxis.add(DateUtil.timeToDate(dateForm, datas.get(9).date));
                mXAxis.add(DateUtil.timeToDate(dateForm, datas.get(19).date));
                mXAxis.add(DateUtil.timeToDate(dateForm, datas.get(datas.size() - 1).date));
            }
            mAllData = null;
            mChartData.clear();
            mAllDataArr.clear();
            // isExist is set if any day has a cached brief and isNoQuery if any day's brief is
            // still missing. Days without a record get an empty brief so that every day keeps its
            // x slot and heartRateBrief is never null in setData.
            boolean isExist = false;
            boolean isNoQuery = false;
            for (AllData item : datas) {
                mAllDataArr.add(item);
                if (item.heartData == -1) {
                    ChartData chart = new ChartData();
                    chart.allData = item;
                    chart.heartRateBrief = new HeartRateDataBrief();
                    mChartData.add(chart);
                } else {
                    LogicState state = LogicMgr.Get(LogicState.class);
                    HeartRateDataBrief brief = state.GetHeartRateDataBrief(item.heartData);
                    if (brief == null) {
                        isNoQuery = true;
                        ChartData chart = new ChartData();
                        chart.allData = item;
                        chart.heartRateBrief = new HeartRateDataBrief();
                        mChartData.add(chart);
                    } else {
                        isExist = true;
                        ChartData chart = new ChartData();
                        chart.allData = item;
                        chart.heartRateBrief = brief;
                        mChartData.add(chart);
                    }
                }
            }

            // Any known day shows the chart even while other days are still loading; loading is
            // shown only when nothing is known and something is pending; otherwise no-data.
            if (isExist) {
                mViewChart.post(new Runnable() {
                    @Override
                    public void run() {
                        mViewChart.setVisibility(VISIBLE);
                        mViewLoading.setVisibility(INVISIBLE);
                        mViewNoData.setVisibility(INVISIBLE);

                        setData();
                    }
                });
            } else if (isNoQuery) {
                mViewLoading.setVisibility(View.VISIBLE);
                mViewChart.setVisibility(INVISIBLE);
                mViewNoData.setVisibility(INVISIBLE);
            } else {
                mViewChart.post(new Runnable() {
                    @Override
                    public void run() {
                        // The chart data is cleared so setData draws the placeholder row sized by
                        // mXAxis instead of empty briefs.
                        mChartData.clear();
                        mViewNoData.setVisibility(VISIBLE);
                        mViewChart.setVisibility(VISIBLE);
                        mViewLoading.setVisibility(INVISIBLE);

                        setData();
                    }
                });
            }
        }
    }

    /**
     * Thins the samples: one is kept only if it is at least 600 s after the last kept one, unless
     * it equals the day's maxRate, and each kept sample restarts the window. Starting at -600
     * keeps a sample at time 0. With samples at 0, 120 and 660 and none at the max, 0 is kept, 120
     * is dropped and 660 is kept.
     */
    private void UpdateHeartRateData(HeartRateData heartRate){
        mChartData.clear();
        int lastTime = -600;
        for(int i = 0; i < heartRate.GetDataSize(); i++){
            HeartRateData.Data data = heartRate.GetData(i);
            if(data.time - lastTime < 10 * 60){
                // within 10 minutes of the last kept sample, only keep samples at the max rate
                if(data.heartRate != mHeartRateBrief.maxRate){
                    continue;
                }
            }
            lastTime = data.time;
            ChartData chart = new ChartData();
            chart.allData = mAllData;
            chart.data = data;
            mChartData.add(chart);
        }

        mViewChart.post(new Runnable() {
            @Override
            public void run() {
                mViewChart.setVisibility(VISIBLE);
                mViewLoading.setVisibility(INVISIBLE);
                mViewNoData.setVisibility(INVISIBLE);

                setData();
            }
        });

    }

    /**
     * One-time chart setup run from init. Axis formatters read mType, mXAxis and mChartData at
     * draw time, so later updates only need setData.
     */
    private void GenerateLineData(){
        mViewChart.clear();
        mViewChart.setData(null);
        mViewChart.setDrawGridBackground(true);
        mViewChart.setBackgroundColor(mContext.getResources().getColor(R.color.ixtetec_transparent));
        mViewChart.setGridBackgroundColor(mContext.getResources().getColor(R.color.ixtetec_transparent));

        if(mType == 1)
            mViewChart.setExtraRightOffset(10);
        else
            mViewChart.setExtraRightOffset(10);
        mViewChart.setExtraLeftOffset(0);
        mViewChart.setExtraTopOffset(10);
        mViewChart.setExtraBottomOffset(10);


        mViewChart.setMinOffset(0);


        mViewChart.getDescription().setEnabled(false);
        mViewChart.setTouchEnabled(true);
        mViewChart.setDragEnabled(true);
        mViewChart.setScaleEnabled(false);

        // Seven evenly forced labels between the minimum and maximum that setData computes.
        mViewChart.getAxisLeft().setLabelCount(7, true);
        mViewChart.getAxisLeft().setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        mViewChart.getAxisLeft().setTextColor(mContext.getResources().getColor(R.color.ixtetec_gray_font));
        mViewChart.getAxisLeft().setTextSize(8f);
        mViewChart.getAxisLeft().setDrawGridLines(true);
        mViewChart.getAxisLeft().setDrawAxisLine(false);
        mViewChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Values above 1000 are shortened, e.g. 1500 becomes "1.5k "; others are shown as
                // whole numbers.
                if(value > 1000){
                    return String.format(Locale.getDefault(), "%.1f", value/1000.0f) + "k ";
                }else {
                    return String.format(Locale.getDefault(), "%d ", (int)value);
                }
            }
        });

        mViewChart.getAxisRight().setEnabled(false);
        mViewChart.setPinchZoom(false);

        XAxis xAxis = mViewChart.getXAxis();
        xAxis.setLabelCount(mXAxis.size(), true);
        xAxis.setTextColor(mContext.getResources().getColor(R.color.ixtetec_gray_font));
        xAxis.setTextSize(8f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Placeholder entries sit at integer x positions 0..n-1, so the value is used
                // directly as the label index. With no labels yet, as at construction, "" is
                // returned.
                if(mChartData.isEmpty()){
                    if(!mXAxis.isEmpty()){
                        if(mType == 0){
                            return mXAxis.get((int)value % mXAxis.size());
                        }else if(mType == 1){
                            return mXAxis.get((int)value % mXAxis.size());
                        }else if(mType == 2){
                            return mXAxis.get((int)value % mXAxis.size());
                        }
                    }
                }else{
                    if(mType == 0){
                        // Day mode x values are hours from 0 to about 24, so the five forced
                        // labels fall near 0, 6, 12, 18 and 24, and dividing by 6 gives indices 0
                        // to 4.
                        return mXAxis.get((Math.round(value/6.0f)) % mXAxis.size());
                    }else if(mType == 1){
                        return mXAxis.get(((int)Math.ceil(value)) % mXAxis.size());
                    }else if(mType == 2){
                        return mXAxis.get(Math.round(value/10.0f) % mXAxis.size());
                    }
                }
                return "";
            }
        });

        setData();

        // A long press turns on highlighting for the heart line and selects the nearest point; the
        // end of the gesture turns it off and asks the owner to show the latest rate. Index 1
        // relies on setData adding the baseline first. mOwner must be a FragmentHeartRateMain.
        mViewChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }
            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                if(mChartData.isEmpty())
                    return;

                LineData data = mViewChart.getData();
                ILineDataSet dataSet = data.getDataSetByIndex(1);
                dataSet.setHighlightEnabled(false);
                ((FragmentHeartRateMain)mOwner).ShowLastHeartRate();
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {
                if(mChartData.isEmpty())
                    return;

                LineData data = mViewChart.getData();
                ILineDataSet dataSet = data.getDataSetByIndex(1);
                dataSet.setHighlightEnabled(true);

                Highlight h = mViewChart.getHighlighter().getHighlight(me.getX(), me.getY());
                // Highlights by x on dataset 1, which also reports the selection to the
                // value-selected listener below.
                mViewChart.highlightValue(h.getX(), 1);

                ((FragmentHeartRateMain)mOwner).ItemLongClick();
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
            }
            @Override
            public void onChartSingleTapped(MotionEvent me) {
            }
            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            }
            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
            }
            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
            }
        });


        mViewChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // e.getData() is the ChartData attached in setData. Points are reported only when
                // there is a positive sample or a positive resting rate, along with the day's
                // date.
                FragmentHeartRateMain owner = (FragmentHeartRateMain) mOwner;
                ChartData chart = (ChartData) e.getData();

                if((chart.data != null && chart.data.heartRate > 0) || (chart.heartRateBrief != null && chart.heartRateBrief.staticRate > 0)){
                    owner.ShowTimeData(chart.heartRateBrief, chart.data, chart.allData.date);
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    /**
     * Rebuilds both datasets from mChartData. Day mode uses x = time/3600 hours and skips
     * non-positive rates. Range mode uses the running index as x and the resting rate as y. Only
     * positive rates count toward the min and max.
     */
    private void setData() {
        mViewChart.getXAxis().setLabelCount(mXAxis.size(), true);
        mViewChart.getXAxis().setAvoidFirstLastClipping(true);

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<Entry> yVals2 = new ArrayList<Entry>();

        int maxHeart = 0;
        int minHeart = 10000;

        int entryCount = 0;
        if(mChartData.isEmpty()){
            entryCount = mXAxis.size();
            for (int i = 0; i < entryCount; i++) {
                yVals2.add(new Entry(i, -100));
            }
        }else{
            for(ChartData data : mChartData){
                if(data.data != null){
                    float value = data.data.time / 3600.0f;
                    if(data.data.heartRate > 0) {
                        //有效数据
                        yVals2.add(new Entry(value, data.data.heartRate, data));
                        maxHeart = Math.max(maxHeart, data.data.heartRate);
                        minHeart = Math.min(minHeart, data.data.heartRate);
                    }
                    // A single-day sample fixes the baseline at 24 points, so the x range covers
                    // the whole day even when samples stop early.
                    entryCount = 24;
                }else{
                    if(data.heartRateBrief.staticRate > 0){
                        maxHeart = Math.max(maxHeart, data.heartRateBrief.staticRate);
                        minHeart = Math.min(minHeart, data.heartRateBrief.staticRate);
                    }
                    yVals2.add(new Entry(entryCount, data.heartRateBrief.staticRate, data));
                    entryCount++;
                }
            }
        }

        // No positive rate was seen, so the bottom of the range starts from 0.
        minHeart = minHeart == 10000 ? 0 : minHeart;

        // Transparent baseline at the minimum rate across every slot; it stretches the x range to
        // all hours or days even when the heart line has gaps.
        for (int i = 0; i < entryCount; i++) {
            yVals1.add(new Entry(i, (float)minHeart));
        }

        // Pads by half the spread, at least 50, then clamps to 30–230. For rates 60–120, dt is 30,
        // raised to 50, giving 170 and 10, which is raised to 30. With no data the axis becomes
        // 30–50.
        int dt = (maxHeart - minHeart) / 2;
        if(dt < 50){
            dt = 50;
        }

        maxHeart += dt;
        maxHeart = Math.min(maxHeart, 230);
        minHeart -= dt;
        minHeart = minHeart < 30 ? 30 : minHeart;

        mViewChart.getAxisLeft().setAxisMaximum(maxHeart);
        mViewChart.getAxisLeft().setAxisMinimum(minHeart);

        // When two datasets already exist their values are replaced in place, keeping the styling
        // and the index-1 lookups used by the gesture listener.
        if (mViewChart.getData() != null &&
                mViewChart.getData().getDataSetCount() > 1) {

            LineDataSet set1 = (LineDataSet) mViewChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) mViewChart.getData().getDataSetByIndex(1);
            // Fewer than five points are drawn with circles so sparse data stays visible.
            if(yVals2.size() < 5){
                set2.setDrawCircles(true);
                set2.setCircleColor(mContext.getResources().getColor(R.color.ixtetec_heart_head));
            }else{
                set2.setDrawCircles(false);
            }
            set1.setValues(yVals1);
            set2.setValues(yVals2);
            mViewChart.getData().notifyDataChanged();
            mViewChart.notifyDataSetChanged();
        } else {
            // Baseline styling makes it invisible and unselectable; it exists only to shape the
            // axes.
            LineDataSet set1 = new LineDataSet(yVals1, "null");
            set1.setDrawIcons(false);
            set1.setDrawValues(false);
            set1.setColor(mContext.getResources().getColor(R.color.ixtetec_transparent));
            set1.setDrawCircleHole(false);
            set1.setDrawCircles(false);
            set1.setDrawFilled(false);
            set1.setHighlightEnabled(false);
            set1.setHighLightColor(ContextCompat.getColor(mContext, R.color.ixtetec_transparent));


            LineDataSet set2 = new LineDataSet(yVals2, "HeartRateData");
            set2.setDrawIcons(false);
            set2.setDrawValues(false);
            set2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set2.setCubicIntensity(0.00f);
            set2.setColor(mContext.getResources().getColor(R.color.ixtetec_heart_head));
            set2.setLineWidth(2.5f);
            set2.setDrawCircles(false);
            set2.setDrawCircleHole(false);
            set2.setDrawFilled(false);
            // Highlighting stays off until a long press turns it on.
            set2.setHighlightEnabled(false);
            set2.setHighLightColor(ContextCompat.getColor(mContext, R.color.ixtetec_heart_head1));
            set2.setHighlightLineWidth(1.0f);
            if(yVals2.size() < 5){
                set2.setDrawCircles(true);
                set2.setCircleColor(mContext.getResources().getColor(R.color.ixtetec_heart_head));
            }else{
                set2.setDrawCircles(false);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            dataSets.add(set2);

            LineData data = new LineData(dataSets);
            data.setDrawValues(false);

            mViewChart.setData(data);
        }
        Legend l = mViewChart.getLegend();
        l.setEnabled(false);

        mViewChart.invalidate();
    }



    /**
     * Results with a non-zero ret are ignored. Matching ids re-run the matching update path so the
     * view leaves the loading state.
     */
    private LogicState.Listener mStateListener = new LogicState.Listener(){
        public void UpdateHeartRateRet(int ret, String msg, long dataId){
            if(ret != 0){
                return;
            }

            if(mAllData != null && dataId == mAllData.heartData){
                // The day is held locally because UpdateAllData rewrites mAllData itself.
                AllData allData = mAllData;
                mAllData = null;
                UpdateAllData(allData);
            }
            for(AllData data : mAllDataArr){
                if(dataId == data.heartData){
                    // A copy is passed because UpdateAllDatas clears mAllDataArr before iterating
                    // its argument; passing the field itself would empty the list being read. One
                    // match is enough, hence the break.
                    ArrayList<AllData> datas = new ArrayList<>(mAllDataArr);
                    UpdateAllDatas(datas);
                    break;
                }
            }
        }
        public void GetHeartRateRet(int ret, String msg, long dataId){
            if(ret != 0){
                return;
            }

            // Only the day's own detail id counts; UpdateHeartRateData then thins the samples and
            // redraws.
            if(mAllData != null && mHeartRateBrief != null && dataId == mHeartRateBrief.dataId){
                HeartRateData data = LogicMgr.Get(LogicState.class).GetHeartRate(dataId);
                UpdateHeartRateData(data);
            }
        }
        // Only the keys of the map are checked; the Boolean values are not read.
        public void GetHeartRateBriefRet(int ret, String msg, Map<Long, Boolean> heartRateIds){
            if(ret != 0){
                return;
            }

            if(mAllData != null && heartRateIds.containsKey(mAllData.heartData)){
                AllData allData = mAllData;
                mAllData = null;
                UpdateAllData(allData);
            }
            for(AllData data : mAllDataArr){
                if(heartRateIds.containsKey(data.heartData)){
                    ArrayList<AllData> datas = new ArrayList<>(mAllDataArr);
                    UpdateAllDatas(datas);
                    break;
                }
            }
        }
    };

    /**
     * Unregisters the listener added in init; without this call, LogicState keeps calling back
     * into this view.
     */
    public void Destory(){
        LogicState state = LogicMgr.Get(LogicState.class);
        state.RemoveListener(mStateListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


}
