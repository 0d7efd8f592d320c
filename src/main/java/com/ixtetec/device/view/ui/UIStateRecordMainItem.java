/*
 * Shows one day's activity record as a card: a burning curve from the day's step data, and rows
 * for step, heart rate and sleep summaries, free workouts and step-attitude results. setAllData is
 * the entry point. It looks up each summary by id through LogicMgr and then rebuilds the chart and
 * the rows. Two listeners, registered in init and removed in Destory, re-run all or part of that
 * work when a load or update for one of the current ids completes. The shared fields mBeginTime
 * and mEndTime link the chart's time range to the workout icons placed along it.
 */
package com.ixtetec.device.view.ui;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.ixtetec.device.R;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicRunSpirit;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.HandringSportFreeDataBrief;
import com.ixtetec.device.logic.data.HeartRateDataBrief;
import com.ixtetec.device.logic.data.SleepDataBrief;
import com.ixtetec.device.logic.data.StepAttitudeDataBrief;
import com.ixtetec.device.logic.data.StepData;
import com.ixtetec.device.logic.data.StepDataBrief;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.DisplayUtil;
import com.ixtetec.framework.view.NetworkCircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class UIStateRecordMainItem extends IxtetecRelativeLayout {
    // define class
    private static class BurningChartData{
        /**
         * Chart points are x = burning (kcal) and y = time / 3600, so time is in seconds, counted
         * from the same base as the segment offsets in StepData.
         */
        int burning;
        int time;
    }

    // views
    private IxtetecLineChart mViewChart;
    private TextView mViewBeginTime;
    private TextView mViewEndTime;
    private TextView mViewNoBurningData;
    private LinearLayout mViewListRoot;
    private UISportMainSportDataItem mViewStepItem;
    private UISportMainSportDataItem mViewHrItem;
    private UISportMainSportDataItem mViewSleepItem;
    private UIStepAttitudeItem mViewStepAttitudeItem;
    private View mViewTopLine;
    private View mViewBottomLine;
    private RelativeLayout mViewPointRoot;

    // datas
    private AllData mAllData = null;
    private StepData mStepData = null;
    private StepDataBrief mStepBrief = null;
    private HeartRateDataBrief mHrBrief = null;
    private SleepDataBrief mSleepBrief = null;
    /**
     * Rebuilt from mStepData by updateBurningData and read by setChartData.
     */
    private final ArrayList<BurningChartData> mBurningChartData = new ArrayList<>();
    /**
     * A pool of free-workout rows that is only ever added to. updateAllData shows the first N of
     * them and hides the rest, so the visible rows are always a prefix of this list.
     */
    private final ArrayList<UISportMainSportDataItem> mItems = new ArrayList<>();
    /**
     * A pool of workout icons over the chart, reused by index in updateChartsX in the same prefix
     * manner as mItems.
     */
    private final ArrayList<NetworkCircleImageView> mSportIcons = new ArrayList<>();
    /**
     * Absolute times in seconds, or -1 when there are no step segments. They are multiplied by
     * 1000 again before formatting.
     */
    private long mBeginTime;
    private long mEndTime;

    // net
    private final LogicState.Listener mStateListener = new LogicState.Listener() {
        // The reload runs only when errorId is -1, or when it is positive and the result map
        // contains the current record's id. After that it fetches the record again by date and
        // reloads all of it.
        @Override
        public void GetAllDataRet(boolean isSucceed, int errorId, Map<Long, AllData> datas) {
            if(!isSucceed || mAllData == null) return;
            if(errorId != -1 && (errorId <= 0 || !datas.containsKey(mAllData.id))) return;
            AllData data = LogicMgr.Get(LogicState.class).GetAllDataByDate(mAllData.date);
            if(data == null) return;
            setAllData(data);
        }

        // If this summary was absent, the full setAllData reload is needed so the row becomes
        // visible and the visibility and last-item markers are recomputed. If the summary already
        // existed, only its row is refreshed in place.
        @Override
        public void UpdateSleepRet(int result_id, String des, long data_id) {
            if(result_id != 0) return;
            if(mAllData == null || data_id != mAllData.sleepData) return;
            if(mSleepBrief == null) {
                setAllData(mAllData);
            }
            else {
                mSleepBrief = LogicMgr.Get(LogicState.class).GetSleepDataBrief(data_id);
                mViewSleepItem.Refresh(mSleepBrief, mAllData.date);
            }
        }

        @Override
        public void GetSleepBriefRet(int result_id, String des, final  Map<Long, Boolean> ids) {
            if(result_id != 0) return;
            if(mAllData == null || !ids.containsKey(mAllData.sleepData)) return;
            if(mSleepBrief == null) {
                setAllData(mAllData);
            }
            else {
                mSleepBrief = LogicMgr.Get(LogicState.class).GetSleepDataBrief(mAllData.sleepData);
                mViewSleepItem.Refresh(mSleepBrief, mAllData.date);
            }
        }

        // This follows the same pattern as the sleep handlers, keyed by the record's stepData id.
        @Override
        public void GetStepBriefRet(int result_id, String des, final Map<Long, Boolean> ids) {
            if(result_id != 0) return;
            if(mAllData == null || !ids.containsKey(mAllData.stepData)) return;
            if(mStepBrief == null) {
                setAllData(mAllData);
            }
            else {
                mStepBrief = LogicMgr.Get(LogicState.class).GetStepDataBrief(mAllData.stepData);
                mViewStepItem.Refresh(mStepBrief, mAllData.date);
            }
        }

        // Matches on the summary's dataId, not on the record's stepData id, because step detail is
        // fetched by dataId in setAllData. A hit only rebuilds the chart, since the rows do not
        // use step detail.
        @Override
        public void GetStepRet(int result_id, String des, long data_id) {
            if(result_id != 0) return;
            if(mStepBrief == null || data_id != mStepBrief.dataId) return;
            mStepData = LogicMgr.Get(LogicState.class).GetStepData(data_id);
            updateBurningData();
        }

        @Override
        public void UpdateStepRet(int result_id, String des, long data_id) {
            if(result_id != 0) return;
            if(mAllData == null || data_id != mAllData.stepData) return;
            if(mStepBrief == null) {
                setAllData(mAllData);
            }
            else {
                mStepBrief = LogicMgr.Get(LogicState.class).GetStepDataBrief(data_id);
                mViewStepItem.Refresh(mStepBrief, mAllData.date);
            }
        }

        @Override
        public void GetHeartRateBriefRet(int result_id, String des, final Map<Long, Boolean> ids) {
            if(result_id != 0) return;
            if(mAllData == null || !ids.containsKey(mAllData.heartData)) return;
            if(mHrBrief == null) {
                setAllData(mAllData);
            }
            else {
                mHrBrief = LogicMgr.Get(LogicState.class).GetHeartRateDataBrief(mAllData.heartData);
                mViewHrItem.Refresh(mHrBrief, mAllData.date);
            }
        }

        @Override
        public void UpdateHeartRateRet(int result_id, String des, long data_id) {
            if(result_id != 0) return;
            if(mAllData == null || data_id != mAllData.heartData) return;
            if(mHrBrief == null) {
                setAllData(mAllData);
            }
            else {
                mHrBrief = LogicMgr.Get(LogicState.class).GetHeartRateDataBrief(data_id);
                mViewHrItem.Refresh(mHrBrief, mAllData.date);
            }
        }

        // One matching id is enough, because updateAllData re-reads every free-workout summary of
        // the record.
        @Override
        public void GetHandringSportFreeBriefRet(int result_id, String des, Map<Long, Boolean> ids) {
            if(result_id != 0 || mAllData == null) return;
            for(long id : mAllData.handringSportFreeData) {
                if(ids.containsKey(id)) {
                    updateAllData();
                    break;
                }
            }
        }

        @Override
        public void UpdateHandringSportFreeRet(int result_id, String des, long data_id) {
            if(result_id != 0 || mAllData == null) return;
            if(mAllData.handringSportFreeData.contains(data_id))
                updateAllData();
        }
    };

    /**
     * When this arrives, updateAllData retries collecting the step-attitude summaries that were
     * previously requested.
     */
    private final LogicRunSpirit.Listener mRunSpiritListener = new LogicRunSpirit.Listener(){
        @Override
        public void GetStepAttitudeDataBriefRet(int result_id, String des, Map<Long, Boolean> ids) {
            if(result_id != 0 || ids == null || mAllData == null) return;
            for(long id : mAllData.stepAttitudeData) {
                if(ids.containsKey(id)) {
                    updateAllData();
                    break;
                }
            }
        }
    };

    /**
     * The constructed view is already listening for logic results, so Destory must be called when
     * it is discarded.
     */
    public UIStateRecordMainItem(FragmentActivity activity, BaseFragment owner){
        super(activity, owner);
        // With a null parent the layout's root parameters are not applied, and the view is then
        // added as a child of this layout.
        mView = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_ui_state_record_main_item, null);
        addView(mView);
        findView();
        init();
    }

    private void findView(){
        mViewChart = mView.findViewById(R.id.state_record_item_chart);
        mViewBeginTime = mView.findViewById(R.id.state_record_item_begin_time);
        mViewEndTime = mView.findViewById(R.id.state_record_item_end_time);
        mViewNoBurningData = mView.findViewById(R.id.state_record_item_no_burning_data);
        mViewListRoot = mView.findViewById(R.id.state_record_item_list);
        mViewTopLine = mView.findViewById(R.id.state_record_item_line1);
        mViewBottomLine = mView.findViewById(R.id.state_record_item_line2);
        mViewPointRoot = mView.findViewById(R.id.state_record_item_point_root);
    }

    /**
     * The list root must already hold at least one child from the layout: inserting at index 1
     * into an empty ViewGroup throws. The four rows end up at positions 1 to 4, after that child.
     */
    private void init(){
        mViewStepItem = new UISportMainSportDataItem(mContext, mOwner, 0);
        mViewHrItem = new UISportMainSportDataItem(mContext, mOwner, 0);
        mViewSleepItem = new UISportMainSportDataItem(mContext, mOwner, 0);
        mViewStepAttitudeItem = new UIStepAttitudeItem(mContext, mOwner, 0);
        mViewStepAttitudeItem.setVisibility(GONE);
        mViewListRoot.addView(mViewStepItem, 1);
        mViewListRoot.addView(mViewHrItem, 2);
        mViewListRoot.addView(mViewSleepItem, 3);
        mViewListRoot.addView(mViewStepAttitudeItem, 4);
        GenerateLineData();
        // toString() is used as the listener key, so each instance registers under its own
        // identity string.
        LogicMgr.Get(LogicState.class).AddListener(mStateListener, toString());
        LogicMgr.Get(LogicRunSpirit.class).AddListener(mRunSpiritListener, toString());
    }

    /**
     * A null record, or an id of -1, leaves the matching summary null, and that hides its row.
     * Step detail is fetched only when a step summary is found, so the chart stays empty without
     * one.
     */
    public void setAllData(AllData data){
        //reset
        mAllData = data;

        mStepData = null;
        mStepBrief = null;
        if(mAllData != null && mAllData.stepData != -1) {
            mStepBrief = LogicMgr.Get(LogicState.class).GetStepDataBrief(mAllData.stepData);
            if(mStepBrief != null)
                mStepData = LogicMgr.Get(LogicState.class).GetStepData(mStepBrief.dataId);
        }

        mSleepBrief = null;
        if(mAllData != null && mAllData.sleepData != -1) {
            mSleepBrief = LogicMgr.Get(LogicState.class).GetSleepDataBrief(mAllData.sleepData);
        }

        mHrBrief = null;
        if(mAllData != null && mAllData.heartData != -1) {
            mHrBrief = LogicMgr.Get(LogicState.class).GetHeartRateDataBrief(mAllData.heartData);
        }

        // update
        updateBurningData();
        // This runs after updateBurningData because its closing updateChartsX needs mBeginTime and
        // mEndTime already recomputed.
        updateAllData();
    }

    /**
     * Shows or hides each row according to whether its data is present, in a fixed order: step,
     * heart rate, sleep, then free workouts by start time. lastItem tracks the final visible row
     * so that only that row is flagged as last.
     */
    private void updateAllData(){
        // This counts the visible summary and free-workout rows. The step-attitude item is not
        // included, and the count decides whether the divider lines show.
        int count = 0;
        UISportMainSportDataItem lastItem = null;
        if(mStepBrief != null) {
            ++count;
            mViewStepItem.setVisibility(VISIBLE);
            mViewStepItem.setLastItem(false);
            mViewStepItem.Refresh(mStepBrief, mAllData == null ? 0 : mAllData.date);
            lastItem = mViewStepItem;
        }
        else {
            mViewStepItem.setVisibility(GONE);
        }

        if(mHrBrief != null) {
            ++count;
            mViewHrItem.setVisibility(VISIBLE);
            mViewHrItem.setLastItem(false);
            mViewHrItem.Refresh(mHrBrief, mAllData == null ? 0 : mAllData.date);
            lastItem = mViewHrItem;
        }
        else {
            mViewHrItem.setVisibility(GONE);
        }

        if(mSleepBrief != null) {
            ++count;
            mViewSleepItem.setVisibility(VISIBLE);
            mViewSleepItem.setLastItem(false);
            mViewSleepItem.Refresh(mSleepBrief, mAllData == null ? 0 : mAllData.date);
            lastItem = mViewSleepItem;
        }
        else {
            mViewSleepItem.setVisibility(GONE);
        }

        // 自由运动
        Map<Integer, Object> free_sport = new TreeMap<>();
        // The TreeMap key is the workout start time, so rows come out in time order. Two workouts
        // with the same start time keep only the one read later.
        if(mAllData != null) {
            for(long handring_sport_free_id : mAllData.handringSportFreeData) {
                HandringSportFreeDataBrief brief = LogicMgr.Get(LogicState.class).GetHandringSportFreeDataBrief(handring_sport_free_id);
                // Missing summaries and those with timeLen under 30 are skipped, so they get no
                // row and no chart icon.
                if(brief == null || brief.timeLen < 30) continue;
                free_sport.put(brief.time, brief);
            }

            // 跑姿
            ArrayList<StepAttitudeDataBrief> storage_result = new ArrayList<>();
            // This is all-or-nothing: if any summary is not cached yet, the list is cleared and
            // nothing is shown.
            for(long storage_id : mAllData.stepAttitudeData){
                StepAttitudeDataBrief brief = LogicMgr.Get(LogicRunSpirit.class).GetStepAttitudeDataBrief(storage_id);
                if(brief == null) {
                    storage_result.clear();
                    break;
                }
                storage_result.add(brief);
            }

            // An empty result with ids present fires a request for all ids. The step-attitude
            // listener later calls this method again to fill the item in.
            if(storage_result.isEmpty()) {
                if(!mAllData.stepAttitudeData.isEmpty())
                    LogicMgr.Get(LogicRunSpirit.class).RequestStepAttitudeDataBrief(new ArrayList<>(mAllData.stepAttitudeData));
                mViewStepAttitudeItem.setVisibility(GONE);
            }
            else {
                mViewStepAttitudeItem.Refresh(storage_result, mAllData.date);
                mViewStepAttitudeItem.setVisibility(VISIBLE);
            }
        }
        else {
            mViewStepAttitudeItem.setVisibility(GONE);
        }
        // Reuses pooled rows by index and creates rows only when the pool is too short. Example: 3
        // workouts with 2 pooled rows reuses rows 0 and 1 and creates row 2.
        int free_index = 0;
        for(Object sport_data : free_sport.values()){
            UISportMainSportDataItem item;
            if(free_index < mItems.size()) {
                item = mItems.get(free_index);
            }
            else {
                item = new UISportMainSportDataItem(mContext, mOwner, 0);
                // New rows go two positions from the end of the list root, so they land before its
                // last two children.
                mViewListRoot.addView(item, mViewListRoot.getChildCount() - 2);
                mItems.add(item);
            }
            lastItem = item;
            item.setVisibility(VISIBLE);
            item.setLastItem(false);
            if(sport_data instanceof HandringSportFreeDataBrief) {
                item.Refresh((HandringSportFreeDataBrief)sport_data, mAllData == null ? 0 : mAllData.date);
            }
            ++free_index;
        }
        // After the loop free_index equals the number of workouts. The loop that follows hides
        // every pooled row from there on.
        count += free_index;
        for(; free_index < mItems.size(); ++free_index){
            mItems.get(free_index).setVisibility(GONE);
        }
        // Marked after all rows are processed, so the final visible row wins even when it is a
        // reused free-workout row.
        if(lastItem != null)
            lastItem.setLastItem(true);

        // With no visible rows, both dividers are hidden.
        mViewTopLine.setVisibility(count > 0 ? VISIBLE : GONE);
        mViewBottomLine.setVisibility(count > 0 ? VISIBLE : GONE);
        updateChartsX();
    }

    // 更新燃烧数据
    private void updateBurningData(){
        // Cleared first, so a record without step detail leaves an empty series and the chart
        // shows its no-data state.
        mBurningChartData.clear();

        // Reset to the -1 sentinel, which the time labels show as "--" and which gives icon
        // placement an empty range.
        mBeginTime = -1;
        mEndTime = -1;
        if(mStepData != null) {
            int index = 0;
            for(StepData.Data data : mStepData.getDatas()) {
                BurningChartData chart = new BurningChartData();
                // The first point uses the segment's begin and sets the range start. The last
                // point uses its end and sets the range end. Points in between use the midpoint,
                // e.g. begin 3600 and end 5400 give 4500.
                if(index == 0) {
                    if(mAllData != null)
                        mBeginTime = mAllData.date / 1000 + data.begin;
                    if(mAllData != null && mStepData.getDatasSize() == 1)
                        mEndTime = mAllData.date / 1000 + data.end;
                    chart.time = data.begin;
                }
                else if(index == mStepData.getDatasSize() - 1) {
                    if(mAllData != null)
                        mEndTime = mAllData.date / 1000 + data.end;
                    chart.time = data.end;
                }
                else {
                    chart.time = (data.begin + data.end) / 2;
                }
                chart.burning = data.burning;
                mBurningChartData.add(chart);
                ++index;
            }
        }

        // The labels and icons are updated here as well as in updateAllData, so the chart range
        // never lags behind new step detail.
        updateChartsX();
        setChartData();
    }

    /**
     * Sets the range labels, then places one icon above the chart for each visible free-workout
     * row whose midpoint falls inside the step range.
     */
    private void updateChartsX(){
        // x
        if(mBeginTime >= 0) {
            // The pattern text is passed to DateUtil.timeToDate with the time in milliseconds.
            mViewBeginTime.setText(DateUtil.timeToDate("ah:mm", mBeginTime * 1000));
        }
        else {
            mViewBeginTime.setText("--");
        }

        if(mEndTime >= 0) {
            mViewEndTime.setText(DateUtil.timeToDate("ah:mm", mEndTime * 1000));
        }
        else {
            mViewEndTime.setText("--");
        }

        // 自由运动位置
        int count = 0;
        // The range is converted back to offsets from the record date, so it matches the workout
        // times. The icon's left margin is (midpoint − begin) × max_width / total_time. Example:
        // begin 20000, end 60000, midpoint 40000 and max_width 1000 give a margin of 500.
        long total_time = mEndTime - mBeginTime;
        long begin_time = mBeginTime - (mAllData == null ? 0 : mAllData.date / 1000);
        long end_time = mEndTime - (mAllData == null ? 0 : mAllData.date / 1000);
        // This is the horizontal space for icons: the screen width minus 92 dp.
        int max_width = DisplayUtil.screenWidth - DisplayUtil.dp2px(92);
        for(UISportMainSportDataItem item : mItems) {
            // Stops at the first hidden row, because visible rows always form a prefix of mItems.
            if(item.getVisibility() != VISIBLE) break;
            // Rows without a free-workout summary keep -2. That value is then tested against the
            // range like any other.
            int start_time = -2;
            if(item.getHandringSportFreeBrief() != null) {
                start_time = item.getHandringSportFreeBrief().time + item.getHandringSportFreeBrief().timeLen / 2;
            }
            // The midpoint is start plus half the length, e.g. time 30000 and timeLen 600 give
            // 30300. Workouts outside the step range get no icon.
            if(start_time < begin_time || start_time > end_time) continue;
            NetworkCircleImageView icon_view = null;
            RelativeLayout.LayoutParams params;
            // Icons are reused by position in the same way as rows, and new ones are created at
            // 17.5 dp, centred vertically.
            if(mSportIcons.size() > count) {
                icon_view = mSportIcons.get(count);
                params = (RelativeLayout.LayoutParams) icon_view.getLayoutParams();
            }
            else {
                icon_view = new NetworkCircleImageView(mContext);
                icon_view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ixtetec_shape_state_record_main_icon_bg));
                params = new RelativeLayout.LayoutParams(DisplayUtil.dp2px(17.5f), DisplayUtil.dp2px(17.5f));
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                icon_view.setLayoutParams(params);
                mViewPointRoot.addView(icon_view);
                mSportIcons.add(icon_view);
            }
            icon_view.setVisibility(VISIBLE);
            icon_view.setImageResource(item.getItemIconId());
            icon_view.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_transparent));

            // 更新位置
            params.leftMargin = (int) ((start_time - begin_time) * max_width / total_time);
            ++count;
        }

        // Hides pooled icons beyond those placed in this pass.
        for(; count < mSportIcons.size(); ++count){
            NetworkCircleImageView icon_view = mSportIcons.get(count);
            icon_view.setVisibility(GONE);
        }

        // Needed because the margins were changed in place on existing LayoutParams objects.
        mViewPointRoot.requestLayout();
    }

    /**
     * One-time chart configuration, called from init. The closing setChartData call draws the
     * empty placeholder until data arrives.
     */
    private void GenerateLineData() {
        mViewChart.clear();
        mViewChart.setData(null);
        mViewChart.setMinOffset(0);

        // no extra offsets
        mViewChart.setExtraRightOffset(0);
        mViewChart.setExtraLeftOffset(0);
        mViewChart.setExtraBottomOffset(0);
        mViewChart.setExtraTopOffset(0);

        // no grid background, no description, no touch
        mViewChart.setDrawGridBackground(false);
        mViewChart.getDescription().setEnabled(false);
        mViewChart.setTouchEnabled(false);

        // enable scaling and dragging
        mViewChart.setDragEnabled(true);
        mViewChart.setScaleEnabled(true);

        // no axis
        XAxis xAxis = mViewChart.getXAxis();
        // The x axis is hidden. The begin and end TextViews stand in for its labels.
        xAxis.setEnabled(false);

        YAxis leftAxis = mViewChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextColor(getResources().getColor(R.color.ixtetec_text_light));
        leftAxis.setTextSize(8.5f);
        // Labels use a fixed count and a fixed width of 30 so the plot area width does not vary
        // between records.
        leftAxis.setLabelCount(5);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setMinWidth(30f);
        leftAxis.setMaxWidth(30f);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Hides the label at zero so the bottom of the axis stays blank.
                if(value == 0.0) return "";
                return String.valueOf((int) value);
            }
        });

        YAxis rightAxis = mViewChart.getAxisRight();
        rightAxis.setEnabled(false);

        mViewChart.setPinchZoom(true);
        setChartData();
    }

    /**
     * Turns mBurningChartData into one or more filled curves and rescales the y axis. It reuses
     * the chart's existing data sets when their count matches and rebuilds them otherwise.
     */
    private void setChartData() {
        mViewChart.getXAxis().removeAllLimitLines();
        // Five is the smallest axis maximum. Otherwise the maximum is 20% above the highest point,
        // e.g. a burning value of 10 plots at 10 and sets the maximum to 12.
        float max_value = 5;
        ArrayList<List<Entry>> all_actions = new ArrayList<>();
        List<Entry> entries = null;
        // Starts ten hours back, so the first point is always far enough from it to open a series.
        int last_time = -10 * 60 * 60;
        for(BurningChartData data : mBurningChartData) {
            float time = data.time;
            // A gap of one hour (3600 s) or more starts a new data set, so the curve is not drawn
            // across idle periods. Example: points at 3600 and 7300 fall into separate sets.
            if (time - last_time >= 60 * 60 || entries == null) {
                entries = new ArrayList<>();
                all_actions.add(entries);
            }
            last_time = data.time;
            entries.add(new Entry(time / 3600.f, data.burning));
            max_value = Math.max(max_value, data.burning * 1.2f);
        }

        // INVISIBLE rather than GONE, so the layout keeps its space when data exists.
        mViewNoBurningData.setVisibility(all_actions.isEmpty() ? VISIBLE : INVISIBLE);
        // With no data, ten zero points under a maximum of 200 keep the chart drawing a flat
        // baseline.
        if(all_actions.isEmpty()) {
            max_value = 200;
            ArrayList<Entry> no_data = new ArrayList<>();
            all_actions.add(no_data);
            for(int i = 0; i < 10; ++i) no_data.add(new Entry(i, 0));
        }

        // axis
        mViewChart.getAxisLeft().setAxisMaximum(max_value);
        mViewChart.getAxisLeft().setAxisMinimum(0);

        // When the number of data sets is unchanged, their values are swapped in place and the
        // style set at creation is kept.
        if (mViewChart.getData() != null && mViewChart.getData().getDataSetCount() == all_actions.size()) {
            for(int i = 0; i < all_actions.size(); ++i) {
                LineDataSet set = (LineDataSet)mViewChart.getData().getDataSetByIndex(i);
                set.setValues(all_actions.get(i));
            }
            mViewChart.getData().notifyDataChanged();
            mViewChart.notifyDataSetChanged();
        } else {
            // create the data sets
            ArrayList<ILineDataSet> datas = new ArrayList<>();
            for(int i = 0; i < all_actions.size(); ++i) {
                // Each set gets a distinct label from its index. The legend is disabled below, so
                // the labels are not shown.
                LineDataSet set_1 = new LineDataSet(all_actions.get(i), String.format(Locale.getDefault(),"action_%d", i));
                set_1.setDrawIcons(false);
                set_1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                set_1.setCubicIntensity(0.2f);
                set_1.setLineWidth(0f);
                set_1.setDrawCircles(false);
                set_1.setDrawCircleHole(false);
                set_1.setDrawFilled(true);

                // set the filled area
                if (Utils.getSDKInt() >= 18) {
                    // The fill style depends on the SDK level: a drawable fill from 18 up, a flat
                    // colour below that.
                    set_1.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.ixtetec_fade_sleep_action));
                } else {
                    set_1.setFillColor(ContextCompat.getColor(mContext, R.color.ixtetec_sleep_deep));
                }
                datas.add(set_1);
            }

            LineData data = new LineData(datas);
            data.setDrawValues(false);
            mViewChart.setData(data);
        }

        // The legend is turned off and the chart redrawn on every call.
        mViewChart.getLegend().setEnabled(false);
        mViewChart.invalidate();
    }

    /**
     * Removes both logic listeners and releases the pooled free-workout rows. The fixed rows and
     * the step-attitude item are not released here.
     */
    public void Destory(){
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
        LogicMgr.Get(LogicRunSpirit.class).RemoveListener(mRunSpiritListener);
        for(UISportMainSportDataItem i : mItems)
            i.onDestroy();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
