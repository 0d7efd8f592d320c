/*
 * Shows one night of sleep for a chosen day: a ring of stage totals, hour and minute figures per
 * stage, a per-minute stage bar chart, and a second panel with a 15-minute movement line chart
 * above one stacked bar of stage segments. The owner passes a day to UpdateAllData, which fetches
 * the brief from LogicState. UpdateSleepData then fills the texts and calls UpdateActionData and
 * UpdateStageData, which rebuild the lists that SetActionData, SetStageData and SetActionBarData
 * push into the charts. Charts are configured once in init and afterwards only get new values, so
 * the Generate methods must run before any Set method. LogicState callbacks registered in init
 * re-run the matching update when data arrives, and Destroy must be called to unregister them.
 */
package com.ixtetec.device.view.ui;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.ixtetec.device.R;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.SleepData;
import com.ixtetec.device.logic.data.SleepDataBrief;
import com.ixtetec.device.logic.data.UserActionData;
import com.ixtetec.device.view.fragment.FragmentSleepMain2;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.view.TDNestedScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * mAllData and mDataBrief are shared by every update method and by the chart value formatters,
 * which are evaluated later while drawing, so labels always reflect the fields as they are at draw
 * time.
 */
public class UISleepMainDay extends IxtetecRelativeLayout
{
    private TDNestedScrollView mViewScroll;     // 滑动View
    private PieChart mViewChart;                // 顶部图
    private TextView mViewAllTimeHour;          // 顶部睡眠时间 时
    private TextView mViewAllTimeHourUtil;      // 顶部睡眠时间　时的单位
    private TextView mViewAllTimeMin;           // 顶部睡眠时间　分
    private TextView mViewAllTimeMinUtil;       // 顶部睡眠时间　分的单位
    private TextView mViewDeepTimeHour;         // 中间深睡时间 时
    private TextView mViewDeepTimeHourUtil;     // 中间深睡时间　时的单位
    private TextView mViewDeepTimeMin;          // 中间深睡时间　分
    private TextView mViewDeepTimeMinUtil;      // 中间深睡时间　分的单位
    private TextView mViewShallowTimeHour;      // 中间浅睡时间 时
    private TextView mViewShallowTimeHourUtil;  // 中间浅睡时间　时的单位
    private TextView mViewShallowTimeMin;       // 中间浅睡时间　分
    private TextView mViewShallowTimeMinUtil;   // 中间浅睡时间　分的单位
    private TextView mViewKuaiTimeHour;         // 中间快速 时
    private TextView mViewKuaiTimeHourUtil;     // 中间快速　时的单位
    private TextView mViewKuaiTimeMin;          // 中间快速　分
    private TextView mViewKuaiTimeMinUtil;      // 中间快速　分的单位
    private TextView mViewSoberTimeHour;        // 中间清醒 时
    private TextView mViewSoberTimeHourUtil;    // 中间清醒　时的单位
    private TextView mViewSoberTimeMin;         // 中间清醒　分
    private TextView mViewSoberTimeMinUtil;     // 中间清醒　分的单位
    private ImageView mViewSleepTag;            // 标识
    private LinearLayout mViewPoints;           // 点击提示
    private RelativeLayout mViewStageRoot;      // 阶段图根
    private TextView mViewStageLoading;          // 睡眠数据加载中
    private TextView mViewStageNoData;          // 没有睡眠数据
    private IxtetecBarChart mViewStageChart;      // 阶段图
    private RelativeLayout mViewActionRoot;     // 动作层根
    private TextView mViewActionLoading;        // 动作数据加载中
    private TextView mViewActionNoData;         // 没有睡眠数据
    private IxtetecLineChart mViewActionChart;        // 动作图
    private HorizontalBarChart mViewActionBarChart; // 动作条图
    private TextView mViewActionTimeSleep;      // 入睡时间
    private TextView mViewActionTimeGetup;      // 出睡时间
    private TextView mViewActionBtn;            // 点击进入

    /**
     * Day record currently shown, or null when nothing valid is shown; its date is the base of
     * every absolute time here and its sleepData id is compared against incoming callbacks.
     */
    private AllData mAllData = null;
    /**
     * Summary for mAllData.sleepData; lengths are seconds, and begin and end are seconds counted
     * from mAllData.date minus 43200000 ms, so the absolute time is date - 43200000 + seconds *
     * 1000.
     */
    private SleepDataBrief mDataBrief = null;

    /**
     * One entry per minute index of the night, built by UpdateStageData; the list position is the
     * bar's x value.
     */
    private ArrayList<StageChartData> mStageChartData = new ArrayList<>();
    /**
     * One entry per 15-minute point from sleep start to sleep end; the list position is the line's
     * x value and the x-axis formatter indexes back into this list.
     */
    private ArrayList<ActionChartData> mActionChartData = new ArrayList<>();
    /**
     * Ids of every action record consulted by the last UpdateActionData, so the action callbacks
     * rebuild only when one of them changes; the stored value is always true.
     */
    private Map<Long, Boolean> mActionData = new HashMap<>();

    /**
     * mode is the SleepData.Data type, where 1 to 4 drive the color and the y-axis label; time is
     * a minute index (seconds divided by 60 and rounded). The object is attached to each BarEntry
     * so a selection can read it back.
     */
    private class StageChartData
    {
        int mode;
        long time;
    }

    /**
     * action is the plotted height, 0 when no record covers the point; time is an absolute
     * millisecond time used only for the x labels.
     */
    private class ActionChartData
    {
        int action;
        long time;
    }

    //是否可以编辑
    public boolean canEdit()
    {
    	// True only once a brief with positive sleepLen is loaded; with no day, or a night of zero
    	// length, editing is refused.
    	if(mDataBrief != null && mDataBrief.sleepLen > 0)
    	{
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * findView must run before init, because init configures the charts and listeners through the
     * fields that findView fills.
     */
    public UISleepMainDay(FragmentActivity activity, BaseFragment owner)
    {
        super(activity, owner);

        mView = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_ui_sleep_main_day, null);
        addView(mView);

        findView();
        init();
    }

    /**
     * Casts each view of ixtetec_ui_sleep_main_day to its field; an id missing from the layout
     * leaves a null field, and a changed widget type fails here with a ClassCastException.
     */
    private void findView()
    {
        mViewScroll = (TDNestedScrollView)mView.findViewById(R.id.sleep_main_day_scroll);
        mViewChart = (PieChart)mView.findViewById(R.id.sleep_main_day_info_top_chart);
        mViewAllTimeHour = (TextView)mView.findViewById(R.id.sleep_main_day_all_time_hour);
        mViewAllTimeHourUtil = (TextView)mView.findViewById(R.id.sleep_main_day_all_time_hour_unit);
        mViewAllTimeMin = (TextView)mView.findViewById(R.id.sleep_main_day_all_time_min);
        mViewAllTimeMinUtil = (TextView)mView.findViewById(R.id.sleep_main_day_all_time_min_unit);
        mViewDeepTimeHour = (TextView)mView.findViewById(R.id.sleep_main_day_deep_time_hour);
        mViewDeepTimeHourUtil = (TextView)mView.findViewById(R.id.sleep_main_day_deep_time_hour_unit);
        mViewDeepTimeMin = (TextView)mView.findViewById(R.id.sleep_main_day_deep_time_min);
        mViewDeepTimeMinUtil = (TextView)mView.findViewById(R.id.sleep_main_day_deep_time_min_unit);
        mViewShallowTimeHour = (TextView)mView.findViewById(R.id.sleep_main_day_shallow_time_hour);
        mViewShallowTimeHourUtil = (TextView)mView.findViewById(R.id.sleep_main_day_shallow_time_hour_unit);
        mViewShallowTimeMin = (TextView)mView.findViewById(R.id.sleep_main_day_shallow_time_min);
        mViewShallowTimeMinUtil = (TextView)mView.findViewById(R.id.sleep_main_day_shallow_time_min_unit);
        mViewKuaiTimeHour = (TextView)mView.findViewById(R.id.sleep_main_day_kuai_time_hour);
        mViewKuaiTimeHourUtil = (TextView)mView.findViewById(R.id.sleep_main_day_kuai_time_hour_unit);
        mViewKuaiTimeMin = (TextView)mView.findViewById(R.id.sleep_main_day_kuai_time_min);
        mViewKuaiTimeMinUtil = (TextView)mView.findViewById(R.id.sleep_main_day_kuai_time_min_unit);
        mViewSoberTimeHour = (TextView)mView.findViewById(R.id.sleep_main_day_sober_time_hour);
        mViewSoberTimeHourUtil = (TextView)mView.findViewById(R.id.sleep_main_day_sober_time_hour_unit);
        mViewSoberTimeMin = (TextView)mView.findViewById(R.id.sleep_main_day_sober_time_min);
        mViewSoberTimeMinUtil = (TextView)mView.findViewById(R.id.sleep_main_day_sober_time_min_unit);
        mViewSleepTag = (ImageView)mView.findViewById(R.id.sleep_main_day_info_top_tag);
        mViewPoints = (LinearLayout)mView.findViewById(R.id.sleep_main_day_points);
        mViewStageRoot = (RelativeLayout)mView.findViewById(R.id.sleep_main_day_stage_root);
        mViewStageLoading = (TextView)mView.findViewById(R.id.sleep_main_day_stage_loading);
        mViewStageNoData = (TextView)mView.findViewById(R.id.sleep_main_day_stage_nodata);
        mViewStageChart = (IxtetecBarChart)mView.findViewById(R.id.sleep_main_day_stage_chart);
        mViewActionRoot = (RelativeLayout)mView.findViewById(R.id.sleep_main_day_action_root);
        mViewActionLoading = (TextView)mView.findViewById(R.id.sleep_main_day_action_loading);
        mViewActionNoData = (TextView)mView.findViewById(R.id.sleep_main_day_action_nodata);
        mViewActionChart = (IxtetecLineChart)mView.findViewById(R.id.sleep_main_day_action_chart);
        mViewActionBarChart = (HorizontalBarChart)mView.findViewById(R.id.sleep_main_day_action_barchart);
        mViewActionTimeSleep = (TextView)mView.findViewById(R.id.sleep_main_day_action_time_sleep);
        mViewActionTimeGetup = (TextView)mView.findViewById(R.id.sleep_main_day_action_time_getup);
        mViewActionBtn = (TextView)mView.findViewById(R.id.sleep_main_day_action_btn);
    }

    /**
     * Runs once from the constructor. The Generate calls set axes, formatters and gesture
     * listeners and draw placeholders from the still-empty lists, so later Set calls only replace
     * values.
     */
    private void init()
    {
        mViewActionBtn.setOnClickListener(OnActionBtn);
        mViewScroll.setOnScrollChangedListener(OnScroll);
        mViewScroll.setVelocity(10);

        GenerateLineData();         // 生产顶部环形图
        GenerateActionBarData();    // 生成动作条图
        GenerateActionLineData();   // 生成动作线图
        GenerateStageLineData();    // 生成阶段图

        // The key is this.toString(); Destroy removes the listener again, and until then every
        // LogicState result below can re-run the updates.
        LogicMgr.Get(LogicState.class).AddListener(mStateListener, this.toString());
    }

    /**
     * Entry point from the owner. A null day or a sleepData of -1 clears the state and shows
     * placeholders. The same sleepData id as the one shown returns early, keeping scroll position
     * and panel choice. Otherwise the brief is fetched and drawn, and the view returns to the
     * stage panel scrolled to the top.
     */
    public void UpdateAllData(AllData allData)
    {
        if(allData == null || allData.sleepData == -1)
        {
            mAllData = null;
            mDataBrief = null;
            UpdateSleepData();

            // Both this branch and the normal path reset to the stage panel at scroll 0, so a new
            // or cleared day always starts at the summary.
            selAction(false);

            mViewScroll.setScrollY(0);

            return;
        }

        // Compared by sleep id only, so a new AllData with the same sleep id but a different date
        // or actionData is ignored.
        if(mAllData != null && mAllData.sleepData == allData.sleepData)
        {
            return;
        }

        mAllData = allData;
        // The brief may be null if it has not been loaded; UpdateSleepData then shows the empty
        // state, and GetSleepBriefRet re-runs it once this id is reported.
        mDataBrief = LogicMgr.Get(LogicState.class).GetSleepDataBrief(allData.sleepData);
        UpdateSleepData();
        selAction(false);
        mViewScroll.setScrollY(0);
    }

    /**
     * Renders mDataBrief into texts and charts; whenever the brief is valid, mAllData must be set
     * too, because the time labels add brief seconds to mAllData.date.
     */
    private void UpdateSleepData()
    {
        // 设置没有数据文字
        if(mDataBrief != null && (mDataBrief.state == 5 || mDataBrief.state == 4))
        {
            // Brief state 4 or 5 selects the ixtetec_sleep_handring_err text for both empty-chart
            // labels; any other state, or no brief, selects ixtetec_sleep_no_data.
            mViewActionNoData.setText(R.string.ixtetec_sleep_handring_err);
            mViewStageNoData.setText(R.string.ixtetec_sleep_handring_err);
        }
        else
        {
            mViewActionNoData.setText(R.string.ixtetec_sleep_no_data);
            mViewStageNoData.setText(R.string.ixtetec_sleep_no_data);
        }


        // 没有有效睡眠数据
        if(mDataBrief == null || mDataBrief.begin == mDataBrief.end || mDataBrief.sleepLen == 0)
        {
            // Empty case (no brief, begin equal to end, or sleepLen 0): every figure shows "--"
            // with its units hidden, the lists are cleared and all three charts are redrawn as
            // placeholders, returning before any time math on mAllData.
            mViewAllTimeHour.setText("--");
            mViewAllTimeHourUtil.setVisibility(View.GONE);
            mViewAllTimeMin.setVisibility(View.GONE);
            mViewAllTimeMinUtil.setVisibility(View.GONE);

            mViewDeepTimeHour.setText("--");
            mViewDeepTimeHourUtil.setVisibility(View.GONE);
            mViewDeepTimeMin.setVisibility(View.GONE);
            mViewDeepTimeMinUtil.setVisibility(View.GONE);

            mViewShallowTimeHour.setText("--");
            mViewShallowTimeHourUtil.setVisibility(View.GONE);
            mViewShallowTimeMin.setVisibility(View.GONE);
            mViewShallowTimeMinUtil.setVisibility(View.GONE);

            mViewKuaiTimeHour.setText("--");
            mViewKuaiTimeHourUtil.setVisibility(View.GONE);
            mViewKuaiTimeMin.setVisibility(View.GONE);
            mViewKuaiTimeMinUtil.setVisibility(View.GONE);

            mViewSoberTimeHour.setText("--");
            mViewSoberTimeHourUtil.setVisibility(View.GONE);
            mViewSoberTimeMin.setVisibility(View.GONE);
            mViewSoberTimeMinUtil.setVisibility(View.GONE);

            // The no-data labels are shown over the placeholder charts, which stay visible, rather
            // than hiding the charts.
            mViewActionLoading.setVisibility(View.INVISIBLE);
            mViewActionNoData.setVisibility(View.VISIBLE);
            mViewActionChart.setVisibility(View.VISIBLE);
            mViewActionBarChart.setVisibility(View.VISIBLE);

            mViewStageLoading.setVisibility(View.INVISIBLE);
            mViewStageNoData.setVisibility(View.VISIBLE);
            mViewStageChart.setVisibility(View.VISIBLE);

            mViewPoints.setVisibility(View.VISIBLE);

            mViewSleepTag.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_text_light));

            mViewActionTimeSleep.setText("--");
            mViewActionTimeGetup.setText("--");

            // Clearing is required because SetStageData and SetActionData fall back to their
            // 10-point placeholders only when these lists are empty.
            mActionChartData.clear();
            mActionData.clear();
            mStageChartData.clear();
            setData();

            SetStageData(); // 生成无数据阶段图
            SetActionData();// 生成无数据动作线图
            SetActionBarData(); // 生成无数据动作条图

            return;
        }

        // 更新数据
        if(mDataBrief.sleepLen > 0)
        {
            // Seconds rounded up to minutes, then split into hours and minutes; for example
            // 27000 s gives 450 min, 7 and 30, and 3601 s gives 61 min, 1 and 1. The same split
            // is repeated for each stage below.
            int min = (int)Math.ceil(mDataBrief.sleepLen / 60.0);
            int hour = min / 60;
            min %= 60;

            mViewAllTimeHour.setText(String.valueOf(hour));
            mViewAllTimeMin.setText(String.valueOf(min));

            mViewAllTimeHourUtil.setVisibility(View.VISIBLE);
            mViewAllTimeMin.setVisibility(View.VISIBLE);
            mViewAllTimeMinUtil.setVisibility(View.VISIBLE);
        }
        else
        {
            mViewAllTimeHour.setText("--");

            mViewAllTimeHourUtil.setVisibility(View.GONE);
            mViewAllTimeMin.setVisibility(View.GONE);
            mViewAllTimeMinUtil.setVisibility(View.GONE);
        }

        // Each stage is handled on its own: a stage with no time shows "--" with hidden units
        // while the others still show numbers.
        if(mDataBrief.deepLen > 0)
        {
            int min = (int)Math.ceil(mDataBrief.deepLen / 60.0);
            int hour = min / 60;
            min %= 60;

            mViewDeepTimeHour.setText(String.valueOf(hour));
            mViewDeepTimeMin.setText(String.valueOf(min));

            mViewDeepTimeHourUtil.setVisibility(View.VISIBLE);
            mViewDeepTimeMin.setVisibility(View.VISIBLE);
            mViewDeepTimeMinUtil.setVisibility(View.VISIBLE);
        }
        else
        {
            mViewDeepTimeHour.setText("--");

            mViewDeepTimeHourUtil.setVisibility(View.GONE);
            mViewDeepTimeMin.setVisibility(View.GONE);
            mViewDeepTimeMinUtil.setVisibility(View.GONE);
        }

        if(mDataBrief.shallowLen > 0)
        {
            int min = (int)Math.ceil(mDataBrief.shallowLen / 60.0);
            int hour = min / 60;
            min %= 60;

            mViewShallowTimeHour.setText(String.valueOf(hour));
            mViewShallowTimeMin.setText(String.valueOf(min));

            mViewShallowTimeHourUtil.setVisibility(View.VISIBLE);
            mViewShallowTimeMin.setVisibility(View.VISIBLE);
            mViewShallowTimeMinUtil.setVisibility(View.VISIBLE);
        }
        else
        {
            mViewShallowTimeHour.setText("--");

            mViewShallowTimeHourUtil.setVisibility(View.GONE);
            mViewShallowTimeMin.setVisibility(View.GONE);
            mViewShallowTimeMinUtil.setVisibility(View.GONE);

        }

        if(mDataBrief.kuaiLen > 0)
        {
            int min = (int)Math.ceil(mDataBrief.kuaiLen / 60.0);
            int hour = min / 60;
            min %= 60;

            mViewKuaiTimeHour.setText(String.valueOf(hour));
            mViewKuaiTimeMin.setText(String.valueOf(min));

            mViewKuaiTimeHourUtil.setVisibility(View.VISIBLE);
            mViewKuaiTimeMin.setVisibility(View.VISIBLE);
            mViewKuaiTimeMinUtil.setVisibility(View.VISIBLE);

        }
        else
        {
            mViewKuaiTimeHour.setText("--");

            mViewKuaiTimeHourUtil.setVisibility(View.GONE);
            mViewKuaiTimeMin.setVisibility(View.GONE);
            mViewKuaiTimeMinUtil.setVisibility(View.GONE);
        }

        if(mDataBrief.soberLen > 0)
        {
            int min = (int)Math.ceil(mDataBrief.soberLen / 60.0);
            int hour = min / 60;
            min %= 60;

            mViewSoberTimeHour.setText(String.valueOf(hour));
            mViewSoberTimeMin.setText(String.valueOf(min));

            mViewSoberTimeHourUtil.setVisibility(View.VISIBLE);
            mViewSoberTimeMin.setVisibility(View.VISIBLE);
            mViewSoberTimeMinUtil.setVisibility(View.VISIBLE);
        }
        else
        {
            mViewSoberTimeHour.setText("--");

            mViewSoberTimeHourUtil.setVisibility(View.GONE);
            mViewSoberTimeMin.setVisibility(View.GONE);
            mViewSoberTimeMinUtil.setVisibility(View.GONE);
        }

        // 睡眠时间达到8小时，才变色
        if(mDataBrief.sleepLen >= 28800)
        {
            // At 28800 s or more the tag is tinted ixtetec_app_light; below that it keeps
            // ixtetec_text_light, the same tint the empty state uses.
            mViewSleepTag.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_app_light));
        }
        else
        {
            mViewSleepTag.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_text_light));
        }

        // Valid data: loading and no-data labels are hidden on both panels and the charts are
        // shown.
        mViewActionLoading.setVisibility(View.INVISIBLE);
        mViewActionNoData.setVisibility(View.INVISIBLE);
        mViewActionChart.setVisibility(View.VISIBLE);
        mViewActionBarChart.setVisibility(View.VISIBLE);

        mViewStageLoading.setVisibility(View.INVISIBLE);
        mViewStageNoData.setVisibility(View.INVISIBLE);
        mViewStageChart.setVisibility(View.VISIBLE);

        mViewPoints.setVisibility(View.VISIBLE);

        // 更新时间点
        long time1 = mAllData.date - 43200000L + mDataBrief.begin * 1000;
        // For example, begin 36000 s places sleep start 10 hours after the base of date - 43200000
        // ms; start and end are formatted the same way.
        long time2 = mAllData.date - 43200000L + mDataBrief.end * 1000;
        mViewActionTimeSleep.setText(DateUtil.timeToDate("ah:mm", time1));
        mViewActionTimeGetup.setText(DateUtil.timeToDate("ah:mm", time2));

        // The ring needs only mDataBrief and is redrawn first; the action and stage rebuilds that
        // follow each push their own chart.
        setData();

        // 更新动作数据
        UpdateActionData();
        // 更新阶段数据
        UpdateStageData();
    }

    /**
     * Samples movement every 15 minutes from sleep start to sleep end inclusive. Each point
     * belongs to the day record whose [date, date + 1 day) range contains it, and that day's
     * action record is scanned forward for the first entry not more than 15 minutes before the
     * point. Days or records not yet loaded give 0 points, and their ids are kept in mActionData
     * so a later callback resamples.
     */
    private void UpdateActionData()
    {
        // Both collections are rebuilt from scratch, so ids from a previously shown night stop
        // triggering refreshes.
        mActionChartData.clear();
        mActionData.clear();

        long beginTime = mDataBrief.begin;
        long endTime = mDataBrief.end;
        long beginBaseDate = mAllData.date - 43200000L + beginTime * 1000;
        long endBaseDate = mAllData.date - 43200000L + endTime * 1000;
        // Formats the start time with the server date pattern and parses it back with the same
        // pattern, dropping what the pattern leaves out, to get the key used by GetAllDataByDate.
        long currentDate = DateUtil.dateToTime(
                mContext.getResources().getString(R.string.ixtetec_date_form_server),
                DateUtil.timeToDate(
                        mContext.getResources().getString(R.string.ixtetec_date_form_server),
                        beginBaseDate
                )
        );
        AllData currentDay = LogicMgr.Get(LogicState.class).GetAllDataByDate(currentDate);

        // A missing day is replaced by an AllData carrying only the date, so the day-range checks
        // below still work without a stored record.
        if(currentDay == null)
        {
            currentDay = new AllData();
            currentDay.date = currentDate;
        }

        UserActionData currentData = null;
        int index = 0;

        // The id is recorded even when GetAction returns null, so the chart is rebuilt once that
        // record arrives.
        if(currentDay.actionData != -1)
        {
            mActionData.put(currentDay.actionData, true);
            currentData = LogicMgr.Get(LogicState.class).GetAction(currentDay.actionData);

            if(currentData != null)
            {
                index = 0;
            }
        }

        // 一天的毫秒数
        long dayMillis = 86400000L;

        // Inclusive loop: begin 0 s and end 3600 s give points at 0, 15, 30, 45 and 60 minutes,
        // five points in total.
        while (beginBaseDate <= endBaseDate)
        {
            // When a point leaves the current day's range, the code steps exactly one day back or
            // forward; points advance only 15 minutes, so one step reaches the adjacent day.
            if(beginBaseDate < currentDay.date || beginBaseDate >= (currentDay.date + dayMillis))
            {
                long findReq = (beginBaseDate < currentDay.date) ? (currentDay.date - dayMillis) : (currentDay.date + dayMillis);
                AllData findRet = LogicMgr.Get(LogicState.class).GetAllDataByDate(findReq);

                if(findRet == null)
                {
                    findRet = new AllData();
                    findRet.date = findReq;
                }

                currentDay = findRet;
                // currentData is cleared first, so a day without a record yields 0 points instead
                // of reusing the previous day's entries; index restarts at 0 only when the new day
                // has a record.
                currentData = null;

                if(currentDay.actionData != -1)
                {
                    mActionData.put(currentDay.actionData, true);
                    currentData = LogicMgr.Get(LogicState.class).GetAction(currentDay.actionData);

                    if(currentData != null)
                    {
                        index = 0;
                    }
                }
            }

            // No action record for this day: the point is plotted at 0.
            if(currentData == null)
            {
                ActionChartData data = new ActionChartData();
                data.action = 0;
                data.time = beginBaseDate;

                mActionChartData.add(data);
            }
            else
            {
                boolean bFind = false;

                // index is kept across points and advances past every entry it reads, including
                // the one matched, so each entry feeds at most one point and the scan never goes
                // back.
                while(index >= 0 && index < currentData.GetDataSize())
                {
                    UserActionData.Data current = currentData.GetData(index++);

                    // Entry time is seconds from the day's date. For a point at date + 1800000 ms,
                    // an entry at 600 s is skipped (600000 + 900000 < 1800000) and an entry at
                    // 1000 s is taken (1900000 ≥ 1800000).
                    if(current.time * 1000 + currentDay.date + 900000L < beginBaseDate)
                    {
                        continue;
                    }

                    bFind = true;

                    ActionChartData data = new ActionChartData();
                    data.action = current.action;
                    data.time = beginBaseDate;

                    if(data.action == 0)
                    {
                        data.action = (int)(Math.random() * 20.0);
                    }

                    mActionChartData.add(data);
                    break;
                }

                // The record ran out before reaching this point, so it is plotted at 0.
                if(!bFind)
                {
                    ActionChartData data = new ActionChartData();
                    data.action = 0;
                    data.time = beginBaseDate;

                    mActionChartData.add(data);
                }
            }

            // 每15分钟一个点
            beginBaseDate += 900000L;
        }

        SetActionData();
    }

    /**
     * Expands the stored stage segments into one entry per minute index, starting at round(begin /
     * 60), each entry taking the type of the segment that reaches it. Without detailed SleepData
     * the cleared list draws the placeholder, and GetSleepRet calls again once the detail loads.
     * The action bar is redrawn here too because it reads the same SleepData.
     */
    private void UpdateStageData()
    {
        mStageChartData.clear();

        SleepData oSleepData = LogicMgr.Get(LogicState.class).GetSleepData(mDataBrief.dataId);

        if(oSleepData == null)
        {
            SetStageData();
        }
        else
        {
            // Minute indices are rounded seconds: begin 150 s gives Math.round(2.5f) = 3.
            int index = Math.round(mDataBrief.begin / 60f);
            int maxIndex = Math.round(mDataBrief.end / 60f);

            for(SleepData.Data current : oSleepData.GetDatas())
            {
                // Segments that end at or before sleep start contribute nothing.
                if(current.end <= mDataBrief.begin)
                {
                    continue;
                }

                // For example, begin 120 s with segments ending at 300 s (type 1) and 600 s (type
                // 2) gives indices 2 to 5 as type 1 and 6 to 10 as type 2, since each segment
                // fills up to its rounded end inclusive.
                if(maxIndex <= index)
                {
                    break;
                }

                while(index <= Math.round(current.end / 60f))
                {
                    StageChartData data = new StageChartData();
                    data.mode = current.type;
                    // time holds the minute index, not milliseconds; onValueSelected later passes
                    // these indices to the owner as begin and end.
                    data.time = index++;

                    mStageChartData.add(data);
                }
            }

            SetStageData();
        }

        SetActionBarData();
    }

    /**
     * The button's selected state is the only record of the mode: selected shows the action panel
     * and hides the stage panel, unselected does the reverse.
     */
    private void selAction(boolean bSel)
    {
        mViewActionBtn.setSelected(bSel);

        mViewActionRoot.setVisibility(bSel ? View.VISIBLE : View.INVISIBLE);
        mViewStageRoot.setVisibility(bSel ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * All three scroll callbacks are empty, so scrolling triggers nothing here.
     */
    private TDNestedScrollView.OnScrollChangedListener OnScroll = new TDNestedScrollView.OnScrollChangedListener()
    {
        @Override
        public void onScrollChanged(TDNestedScrollView who, int l, int t, int oldl, int oldt)
        {

        }

        @Override
        public void onScrollBegin(TDNestedScrollView who)
        {

        }

        @Override
        public void onScrollEnd(TDNestedScrollView who)
        {

        }
    };

    /**
     * Switches panels by inverting the button's current selected state.
     */
    private IxtetecOnMultiClickListener OnActionBtn = new IxtetecOnMultiClickListener()
    {
        @Override
        public void onMultiClick(View v)
        {
            boolean bSel = !mViewActionBtn.isSelected();

            selAction(bSel);
        }
    };

    /**
     * Sets up the top ring once: no touch, no description, and a transparent hole of 85 percent
     * radius so only a thin ring of stage slices shows; setData then draws it.
     */
    private void GenerateLineData()
    {
        mViewChart.clear();
        mViewChart.setData(null);

        mViewChart.setUsePercentValues(false);
        mViewChart.getDescription().setEnabled(false);
        mViewChart.setDrawHoleEnabled(false);
        mViewChart.setTouchEnabled(false);
        mViewChart.setHighlightPerTapEnabled(false);

        mViewChart.setDrawHoleEnabled(true);
        mViewChart.setHoleColor(Color.TRANSPARENT);
        mViewChart.setHoleRadius(85f);

        setData();
    }

    /**
     * Builds the ring from the brief: one slice per stage with positive length, in the order deep,
     * shallow, kuai, sober, sized in seconds. Each color is added in the same branch as its slice,
     * so the two lists stay aligned. With no brief, or all four lengths 0, four equal slices in
     * the disabled color keep the ring full.
     */
    private void setData()
    {
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // 没有数据，显示全满
        if(mDataBrief == null || (mDataBrief.deepLen == 0 && mDataBrief.shallowLen == 0 && mDataBrief.kuaiLen == 0 && mDataBrief.soberLen == 0))
        {
            entries.add(new PieEntry(1f));
            entries.add(new PieEntry(1f));
            entries.add(new PieEntry(1f));
            entries.add(new PieEntry(1f));

            colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_edit_btn_disenable));
            colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_edit_btn_disenable));
            colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_edit_btn_disenable));
            colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_edit_btn_disenable));
        }
        else
        {
            if(mDataBrief.deepLen > 0)
            {
                entries.add(new PieEntry(mDataBrief.deepLen));
                colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_deep));
            }

            if(mDataBrief.shallowLen > 0)
            {
                entries.add(new PieEntry(mDataBrief.shallowLen));
                colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_shallow));
            }

            if(mDataBrief.kuaiLen > 0)
            {
                entries.add(new PieEntry(mDataBrief.kuaiLen));
                colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_kuai));
            }

            if(mDataBrief.soberLen > 0)
            {
                entries.add(new PieEntry(mDataBrief.soberLen));
                colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_sober));
            }
        }

        // The data set label never appears because the legend is disabled; a slice space of 3
        // leaves gaps between the slices.
        PieDataSet dataSet = new PieDataSet(entries, "Sleep brief");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setDrawValues(false);

        mViewChart.setData(data);
        mViewChart.getLegend().setEnabled(false);
        mViewChart.invalidate();
    }

    /**
     * Configures the movement chart once: no margins, touch off, two x labels forced to the ends,
     * and a left axis whose formatter prints only two text labels.
     */
    private void GenerateActionLineData()
    {
        mViewActionChart.clear();
        mViewActionChart.setData(null);

        mViewActionChart.setMinOffset(0f);
        mViewActionChart.setExtraRightOffset(0f);
        mViewActionChart.setExtraLeftOffset(0f);
        mViewActionChart.setExtraBottomOffset(0f);
        mViewActionChart.setExtraTopOffset(0f);
        mViewActionChart.setDrawGridBackground(false);
        mViewActionChart.getDescription().setEnabled(false);

        mViewActionChart.setTouchEnabled(false);

        mViewActionChart.setDragEnabled(true);
        mViewActionChart.setScaleEnabled(true);

        XAxis xAxis = mViewActionChart.getXAxis();
        xAxis.setLabelCount(2, true);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value)
            {
                // x values are list positions; the modulo keeps any axis value inside the list,
                // and only the M/d date of that point is printed.
                if(mActionChartData.isEmpty())
                {
                    return "--";
                }

                ActionChartData data = mActionChartData.get(((int)value) % mActionChartData.size());
                return DateUtil.timeToDate("M/d", data.time);
            }
        });

        YAxis leftAxis = mViewActionChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextColor(getResources().getColor(R.color.ixtetec_text_light));
        leftAxis.setTextSize(8.5f);
        // Stateful formatter that expects labels in ascending order. For the fixed 0 to 1000 range
        // with 5 labels: 0 sets isLow and prints nothing, 250 prints the ixtetec_sleep_main_action_l
        // text, 500 prints nothing, 750 reaches 1000 - 250 (delay 250) and prints the
        // ixtetec_sleep_main_action_h text, and 1000 resets both flags and prints nothing.
        leftAxis.setValueFormatter(new ValueFormatter() {
            boolean isLow = false;
            boolean isHight = false;
            float lastValue = 0;
            int delay = 0;

            @Override
            public String getFormattedValue(float value, AxisBase axis)
            {
                delay = (int)(value - lastValue);

                if(isLow)
                {
                    isLow = false;
                    lastValue = value;
                    return mContext.getResources().getString(R.string.ixtetec_sleep_main_action_l);
                }

                // 最少的那个显示安静
                if(value <= axis.mAxisMinimum)
                {
                    isLow = true;
                }
                else if(value >= axis.mAxisMaximum)
                {
                    isLow = false;
                    isHight = false;
                }
                else if(value >= axis.mAxisMaximum - delay)
                {
                    isHight = true;
                }

                lastValue = value;

                if(isHight)
                {
                    isHight = false;
                    return mContext.getResources().getString(R.string.ixtetec_sleep_main_action_h);
                }

                return "";
            }
        });
        // Five labels forced evenly over 0 to 1000 give the 250 step that the formatter's delay
        // check depends on.
        leftAxis.setLabelCount(5, true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setMinWidth(40);
        leftAxis.setMaxWidth(40);

        YAxis rightAxis = mViewActionChart.getAxisRight();
        rightAxis.setEnabled(false);

        mViewActionChart.setPinchZoom(true);

        SetActionData();
    }

    /**
     * Pushes mActionChartData as line entries with x as the position and y as the action; an empty
     * list draws 10 flat zero points so the axes still render.
     */
    private void SetActionData()
    {
        LineData data;
        mViewActionChart.getXAxis().removeAllLimitLines();
        ArrayList<Entry> values = new ArrayList<Entry>();

        if(mActionChartData.isEmpty())
        {
            for(int i = 0, max = 10; i < max; i++)
            {
                values.add(i, new Entry((float) i, 0));
            }
        }
        else
        {
            for(int i = 0; i < mActionChartData.size(); i++)
            {
                ActionChartData current = mActionChartData.get(i);

                values.add(i, new Entry(i, current.action));
            }
        }

        // The y range is fixed at 0 to 1000 instead of being fitted to the values, which keeps the
        // left-axis labels at the same steps for every night.
        mViewActionChart.getAxisLeft().setAxisMaximum(1000);
        mViewActionChart.getAxisLeft().setAxisMinimum(0);

        // Later calls only replace the values in data set 0 and notify the chart, so the styling
        // in the else branch is applied only the first time.
        if (mViewActionChart.getData() != null && mViewActionChart.getData().getDataSetCount() > 0)
        {
            LineDataSet dataSet = (LineDataSet)mViewActionChart.getData().getDataSetByIndex(0);
            dataSet.setValues(values);
            mViewActionChart.getData().notifyDataChanged();
            mViewActionChart.notifyDataSetChanged();
        }
        else
        {
            LineDataSet set = new LineDataSet(values, "action");
            set.setDrawIcons(false);
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set.setCubicIntensity(0.2f);
            set.setLineWidth(0f);
            set.setDrawCircles(false);
            set.setDrawCircleHole(false);
            set.setDrawFilled(true);
            // The gradient drawable fill is used only on API 18 or later; older systems get a flat
            // fill color.
            if (Utils.getSDKInt() >= 18) {
                set.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.ixtetec_fade_sleep_action));
            } else {
                set.setFillColor(ContextCompat.getColor(mContext, R.color.ixtetec_sleep_deep));
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set);

            data = new LineData(dataSets);
            data.setDrawValues(false);

            mViewActionChart.setData(data);
        }

        mViewActionChart.getLegend().setEnabled(false);
        mViewActionChart.invalidate();
    }

    /**
     * Configures the stage chart once: dragging allowed, scaling off, two x labels, a left axis
     * labelled by stage code, and gesture and selection listeners that link long-press selection
     * to the owner fragment.
     */
    private void GenerateStageLineData()
    {
        mViewStageChart.clear();
        mViewStageChart.setData(null);

        mViewStageChart.setMinOffset(0f);
        mViewStageChart.setExtraRightOffset(0f);
        mViewStageChart.setExtraLeftOffset(0f);
        mViewStageChart.setExtraBottomOffset(0f);
        mViewStageChart.setExtraTopOffset(0f);
        mViewStageChart.setDrawGridBackground(false);
        mViewStageChart.getDescription().setEnabled(false);

        // Touch must stay enabled here because the long-press selection below depends on it.
        mViewStageChart.setTouchEnabled(true);

        mViewStageChart.setDragEnabled(true);
        mViewStageChart.setScaleEnabled(false);

        XAxis xAxis = mViewStageChart.getXAxis();
        xAxis.setLabelCount(2, true);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value)
            {
                if(mDataBrief == null || mAllData == null)
                {
                    return "--";
                }

                long time = 0;

                // With two forced labels, a label below 2 shows the sleep start date and any other
                // label shows the sleep end date, both derived from the brief and not from the
                // bars.
                if(value < 2)
                {
                    time = mAllData.date - 43200000L + mDataBrief.begin * 1000;
                }
                else
                {
                    time = mAllData.date - 43200000L + mDataBrief.end * 1000;
                }

                return DateUtil.timeToDate("M/d", time);
            }
        });

        YAxis leftAxis = mViewStageChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextColor(getResources().getColor(R.color.ixtetec_text_light));
        leftAxis.setTextSize(9f);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value)
            {
                // Stage codes 1 to 4 map to the deep, light, REM and awake labels, and any other
                // value prints nothing; granularity 1 keeps the labels on whole numbers.
                if(value == 1)
                {
                    return "深睡";
                }
                else if(value == 2)
                {
                    return "浅睡";
                }
                else if(value == 3)
                {
                    return "快速眼动";
                }
                else if(value == 4)
                {
                    return "清醒";
                }
                else
                {
                    return "";
                }
            }
        });
        leftAxis.setGranularity(1);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setSpaceBottom(0);
        leftAxis.setMaxWidth(40);
        leftAxis.setMinWidth(40);


        YAxis rightAxis = mViewStageChart.getAxisRight();
        rightAxis.setEnabled(false);

        mViewStageChart.setPinchZoom(true);

        mViewStageChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture)
            {
                Log.d(TAG, "onChartGestureStart: ");
            }

            // When any gesture ends, highlighting on the set is switched off again and the owner
            // receives ShowTimeData(null), so a long-press selection is dropped. The owner must be
            // a FragmentSleepMain2, otherwise the cast fails.
            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture)
            {
                // Placeholder bars carry no stage data, so there is nothing to select or clear.
                if(mStageChartData.isEmpty())
                {
                    return;
                }

                // The cast to BarData holds because SetStageData always installs BarData, starting
                // from init.
                IBarDataSet iBarDataSet = mViewStageChart.getData().getDataSetByIndex(0);
                iBarDataSet.setHighlightEnabled(false);

                ((FragmentSleepMain2)mOwner).ShowTimeData(null);
            }

            @Override
            public void onChartLongPressed(MotionEvent me)
            {
                if(mStageChartData.isEmpty())
                {
                    return;
                }

                // SetStageData creates the set with highlighting off; it is enabled only for the
                // long press. highlightValue with true fires onValueSelected, which widens the
                // selection before the owner is told about the long click.
                IBarDataSet iBarDataSet = mViewStageChart.getData().getDataSetByIndex(0);
                iBarDataSet.setHighlightEnabled(true);
                Highlight dstHighlight = mViewStageChart.getHighlightByTouchPoint(me.getX(), me.getY());

                if(dstHighlight != null)
                {
                    mViewStageChart.highlightValue(dstHighlight, true);
                }

                ((FragmentSleepMain2)mOwner).ItemLongClick();
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me)
            {
                Log.d(TAG, "onChartDoubleTapped: ");
            }

            @Override
            public void onChartSingleTapped(MotionEvent me)
            {
                Log.d(TAG, "onChartSingleTapped: ");
            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY)
            {
                Log.d(TAG, "onChartFling: ");
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY)
            {
                Log.d(TAG, "onChartScale: ");
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY)
            {
                Log.d(TAG, "onChartTranslate: ");
            }
        });
        mViewStageChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener()
        {
            // Widens one highlighted minute to the whole run of neighbouring entries with the same
            // mode, walking left and then right until an entry is missing, has no StageChartData,
            // or has another mode. newData holds the run in minute indices with an exclusive end:
            // selecting time 7 inside a run covering times 5 to 9 gives begin 5 and end 10,
            // highlights all five bars and passes the range to the owner.
            @Override
            public void onValueSelected(Entry e, Highlight h)
            {
                if(e == null || e.getData() == null)
                {
                    mViewChart.highlightValue(h.getX(), 0);
                    return;
                }

                float start = e.getY();
                int index = Math.round(e.getX());

                ArrayList<Highlight> highlights = new ArrayList<>();
                highlights.add(h);

                // 向前后扩展同一阶段的连续条目
                SleepData.Data newData = new SleepData.Data();
                // The entry data is the StageChartData attached by SetStageData; begin and end
                // start as the selected minute and the minute after it.
                StageChartData temp = (StageChartData) e.getData();
                newData.type = temp.mode;
                newData.begin = (int) temp.time;
                newData.end = (int) temp.time + 1;

                // getEntryForIndex takes list positions while the bounds are x values; the two
                // agree because SetStageData sets each entry's x to its position.
                for(int previous = -1; mViewStageChart.getData().getDataSetByIndex(0).getXMin() <= (index + previous); previous--)
                {
                    Entry preEntry = mViewStageChart.getData().getDataSetByIndex(0).getEntryForIndex(index + previous);
                    Highlight preHighlights = new Highlight(index + previous, start, 0);

                    if(preEntry == null || preEntry.getData() == null)
                        break;

                    temp = (StageChartData) preEntry.getData();

                    if(temp.mode != newData.type)
                        break;

                    newData.begin = (int) temp.time;
                    highlights.add(preHighlights);
                }

                for(int next = 1; mViewStageChart.getData().getDataSetByIndex(0).getXMax() >= (index + next); next++)
                {
                    Entry nextEntry = mViewStageChart.getData().getDataSetByIndex(0).getEntryForIndex(index + next);
                    Highlight nextHighlights = new Highlight(index + next, start, 0);

                    if(nextEntry == null || nextEntry.getData() == null)
                        break;

                    temp = (StageChartData) nextEntry.getData();

                    if(temp.mode != newData.type)
                        break;

                    newData.end = (int) temp.time + 1;
                    highlights.add(nextHighlights);
                }

                // highlightValues replaces the single touched highlight with the whole run.
                Highlight[] finalHighlights = new Highlight[highlights.size()];
                highlights.toArray(finalHighlights);

                mViewStageChart.highlightValues(finalHighlights);

                ((FragmentSleepMain2)mOwner).ShowTimeData(newData);
            }

            // Empty; the owner's display is cleared in onChartGestureEnd instead.
            @Override
            public void onNothingSelected()
            {

            }
        });

        SetStageData();
    }

    /**
     * Pushes mStageChartData as bars with x as the position and the mode as the height, attaching
     * each StageChartData for selection; an empty list draws 10 transparent bars of zero height.
     */
    private void SetStageData()
    {
        BarData barData;
        mViewStageChart.getXAxis().removeAllLimitLines();
        ArrayList<BarEntry> values = new ArrayList<BarEntry>();
        ArrayList<Integer> colors = new ArrayList<Integer>();

        if(mStageChartData.isEmpty())
        {
            for(int i = 0, max = 10; i < max; i++)
            {
                values.add(new BarEntry((float) i, 0f));
                colors.add(mContext.getResources().getColor(R.color.ixtetec_transparent));
            }
        }
        else
        {
            for(int i = 0; i < mStageChartData.size(); i++)
            {
                StageChartData current = mStageChartData.get(i);

                // x equals the list position, which onValueSelected relies on when it steps to
                // neighbouring bars by index.
                values.add(i, new BarEntry(i, current.mode, current));

                if(current.mode == 1)
                {
                    colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_deep));
                }
                else if(current.mode == 2)
                {
                    colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_shallow));
                }
                else if(current.mode == 3)
                {
                    colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_kuai));
                }
                else
                {
                    colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_sober));
                }
            }
        }

        // A fixed range of 0 to 4 puts each bar top exactly on its stage label.
        mViewStageChart.getAxisLeft().setAxisMaximum(4);
        mViewStageChart.getAxisLeft().setAxisMinimum(0);

        // Later calls swap values and colors in the existing set; highlighting stays off as
        // created, until a long press enables it.
        if (mViewStageChart.getData() != null && mViewStageChart.getData().getDataSetCount() > 0)
        {
            BarDataSet dataSet = (BarDataSet)mViewStageChart.getData().getDataSetByIndex(0);
            dataSet.setValues(values);
            dataSet.setColors(colors);
            mViewStageChart.getData().notifyDataChanged();
            mViewStageChart.notifyDataSetChanged();
        }
        else
        {
            BarDataSet set = new BarDataSet(values, "stage");
            set.setDrawIcons(false);
            set.setDrawValues(false);
            set.setHighlightEnabled(false);
            set.setColors(colors);

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set);

            barData = new BarData(dataSets);
            barData.setValueTextSize(10f);
            // A bar width of 2 x units exceeds the 1-unit spacing, so neighbouring minute bars
            // overlap into a continuous band; setFitBars pads the axis so the first and last bars
            // are not clipped.
            barData.setBarWidth(2f);

            mViewStageChart.setData(barData);
            mViewStageChart.setFitBars(true);
        }

        mViewStageChart.getLegend().setEnabled(false);
        mViewStageChart.invalidate();
    }

    /**
     * Configures the strip below the movement chart as a bare horizontal bar chart with no axes,
     * no touch and no spacing, so its single stacked bar fills the view.
     */
    private void GenerateActionBarData()
    {
        mViewActionBarChart.clear();
        mViewActionBarChart.setData(null);

        mViewActionBarChart.setExtraRightOffset(0f);
        mViewActionBarChart.setExtraLeftOffset(0f);
        mViewActionBarChart.setExtraTopOffset(0f);
        mViewActionBarChart.setExtraBottomOffset(0f);
        mViewActionBarChart.setMinOffset(0f);
        mViewActionBarChart.setDrawGridBackground(false);
        mViewActionBarChart.getDescription().setEnabled(false);

        mViewActionBarChart.setTouchEnabled(false);

        mViewActionBarChart.getXAxis().setEnabled(false);

        mViewActionBarChart.getAxisLeft().setEnabled(false);
        mViewActionBarChart.getAxisLeft().setSpaceTop(0);
        mViewActionBarChart.getAxisLeft().setSpaceBottom(0);
        mViewActionBarChart.getAxisRight().setEnabled(false);
        mViewActionBarChart.getAxisRight().setSpaceTop(0);
        mViewActionBarChart.getAxisRight().setSpaceBottom(0);

        mViewActionBarChart.setPinchZoom(true);

        SetActionBarData();
    }

    /**
     * Draws the night as one stacked bar at x 0, with one stack part per stored segment sized by
     * the seconds that segment overlaps the brief's begin to end window. With no brief, no stage
     * time, or no detailed SleepData, it draws a single part of 1 in the deep color.
     */
    private void SetActionBarData()
    {
        mViewActionBarChart.setData(null);

        BarData barData;
        ArrayList<BarEntry> values = new ArrayList<BarEntry>();
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // 没有数据，直接显示全满
        if(mDataBrief == null || (mDataBrief.deepLen <= 0 && mDataBrief.shallowLen <= 0 && mDataBrief.kuaiLen <= 0 && mDataBrief.soberLen <= 0))
        {
            float[] array = new float[1];
            array[0] = 1;

            colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_deep));
            values.add(new BarEntry(0, array));
        }
        else
        {
            SleepData oSleepData = LogicMgr.Get(LogicState.class).GetSleepData(mDataBrief.dataId);

            if(oSleepData == null)
            {
                float[] array = new float[1];
                array[0] = 1;

                colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_deep));
                values.add(new BarEntry(0, array));
            }
            else
            {
                // One stack part for every stored segment, including those outside the night, so
                // the array and the color list keep the same length.
                float[] array = new float[oSleepData.GetDataSize()];

                for(int index = 0; index < oSleepData.GetDataSize(); index++)
                {
                    SleepData.Data current = oSleepData.GetData(index);

                    // Clipping example: brief 100 to 1000 with segments 50 to 300 and 300 to 1200
                    // gives parts of 200 and 700; a segment lying wholly outside the window gets
                    // 0.
                    int begin = (current.begin > mDataBrief.begin) ? current.begin : mDataBrief.begin;
                    int end = (current.end < mDataBrief.end) ? current.end : mDataBrief.end;
                    if(current.end <= mDataBrief.begin || current.begin >= mDataBrief.end)
                    {
                        begin = 0;
                        end = 0;
                    }

                    array[index] = end - begin;

                    // Types 1, 2 and 3 use their stage colors, and every other type falls through
                    // to the sober color, so each part always gets exactly one color.
                    if(current.type == 1)
                    {
                        colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_deep));
                    }
                    else if(current.type == 2)
                    {
                        colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_shallow));
                    }
                    else if(current.type == 3)
                    {
                        colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_kuai));
                    }
                    else
                    {
                        colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_sober));
                    }
                }

                values.add(new BarEntry(0, array));
            }
        }

        if (mViewActionBarChart.getData() != null && mViewActionBarChart.getData().getDataSetCount() > 0)
        {
            BarDataSet dataSet = (BarDataSet)mViewActionBarChart.getData().getDataSetByIndex(0);
            dataSet.setValues(values);
            dataSet.setColors(colors);
            mViewActionBarChart.getData().notifyDataChanged();
            mViewActionBarChart.notifyDataSetChanged();
        }
        else
        {
            BarDataSet set = new BarDataSet(values, "SleepData");
            set.setDrawIcons(false);
            set.setDrawValues(false);
            set.setHighlightEnabled(false);
            set.setBarBorderWidth(0);
            set.setColors(colors);

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set);

            barData = new BarData(dataSets);
            // A bar width of 1 on a chart with a single bar fills its full height.
            barData.setBarWidth(1f); // 最多高度

            mViewActionBarChart.setData(barData);
        }

        mViewActionBarChart.getLegend().setEnabled(false);
        mViewActionBarChart.invalidate();
    }

    /**
     * Must be called by the owner when this view is discarded; onDetachedFromWindow does not
     * unregister the listener.
     */
    public void Destroy()
    {
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
    }

    /**
     * Callbacks from LogicState; each re-runs an update only when error is 0 and the id matches
     * what is currently shown, so results for other days are ignored.
     */
    private LogicState.Listener mStateListener = new LogicState.Listener()
    {

        @Override
        public void UpdateSleepRet(int error, String text, long dataId)
        {
            // The shown day's sleep was changed: the brief is reloaded and redrawn, and a null
            // brief returns before any redraw.
            if(error == 0)
            {
                if(mAllData != null && dataId == mAllData.sleepData)
                {
                    mDataBrief = LogicMgr.Get(LogicState.class).GetSleepDataBrief(dataId);

                    if(mDataBrief == null)
                    {
                        mActionData.clear();
                        return;
                    }

                    UpdateSleepData();
                }
            }
        }

        @Override
        public void GetSleepRet(int error, String text, long dataId)
        {
            if(error == 0)
            {
                // Detailed stage data arrived for the shown brief; only UpdateStageData runs,
                // which redraws both the stage chart and the action bar.
                if(mDataBrief != null && dataId == mDataBrief.dataId)
                {
                    UpdateStageData();
                }
            }
        }

        @Override
        public void GetSleepBriefRet(int error, String text, Map<Long, Boolean> mBriefData)
        {
            if(error == 0)
            {
                // The map holds the ids whose briefs were loaded; when it includes the shown day's
                // id, the brief that UpdateAllData may have found missing is fetched and drawn.
                if(mAllData != null && mBriefData.containsKey(mAllData.sleepData))
                {
                    mDataBrief = LogicMgr.Get(LogicState.class).GetSleepDataBrief(mAllData.sleepData);

                    if(mDataBrief == null)
                    {
                        return;
                    }

                    UpdateSleepData();
                }
            }
        }

        @Override
        public void GetActionRet(int error, String text, long dataId)
        {
            if(error == 0)
            {
                // Any action record used by the last sampling, including one that was still
                // missing then, triggers a full resample.
                if(mActionData.containsKey(dataId))
                {
                    UpdateActionData();
                }
            }
        }

        @Override
        public void UpdateActionRet(int error, String text, long dataId)
        {
            if(error == 0)
            {
                if(mActionData.containsKey(dataId))
                {
                    UpdateActionData();
                }
            }
        }
    };

    /**
     * Only defers to the superclass; the LogicState listener stays registered until Destroy is
     * called.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }
}
