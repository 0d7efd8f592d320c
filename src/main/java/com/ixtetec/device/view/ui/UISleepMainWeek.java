/*
 * Shows a week of sleep summaries. UpdateAllDatas takes per-day AllData records and looks up each
 * day's SleepDataBrief from LogicState, keeping both lists index-aligned alongside a per-night
 * average. UpdateSleepData then shows the average stage durations as hours and minutes, labels the
 * date range, fills one reusable row per night with sleep, and calls SetBarData to redraw a
 * seven-bar stacked chart. A LogicState listener, registered in init and removed only in Destory,
 * rebuilds everything when results arrive for any day on screen. findView must run before init,
 * and GenerateBarData configures the chart once before any data is set.
 */
package com.ixtetec.device.view.ui;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.ixtetec.device.R;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.SleepDataBrief;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.view.TDNestedScrollView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class UISleepMainWeek extends IxtetecRelativeLayout {

    private TDNestedScrollView mViewScroll;
    private TextView mViewAllTimeHour, mViewAllTimeHourUtil;
    private TextView mViewAllTimeMin, mViewAllTimeMinUtil;
    private TextView mViewDeepTimeHour, mViewDeepTimeHourUtil;
    private TextView mViewDeepTimeMin, mViewDeepTimeMinUtil;
    private TextView mViewShallowTimeHour, mViewShallowTimeHourUtil;
    private TextView mViewShallowTimeMin, mViewShallowTimeMinUtil;
    private TextView mViewKuaiTimeHour, mViewKuaiTimeHourUtil;
    private TextView mViewKuaiTimeMin, mViewKuaiTimeMinUtil;
    private TextView mViewSoberTimeHour, mViewSoberTimeHourUtil;
    private TextView mViewSoberTimeMin, mViewSoberTimeMinUtil;

    private RelativeLayout mViewChartRoot;
    private TextView mViewLoading, mViewNoData;
    private IxtetecBarChart mViewBarChart;
    private TextView mViewTimeStart, mViewTimeEnd;

    private LinearLayout mViewItemRoot;

    /**
     * Days last passed to UpdateAllDatas, in the order given; index i here refers to the same day
     * as index i in mDataBriefArr.
     */
    private ArrayList<AllData> mAllDataArr = new ArrayList<>();
    /**
     * Holds exactly one brief per entry of mAllDataArr. Days with no record or no lookup result
     * hold an empty SleepDataBrief, so the two lists always have the same length.
     */
    private ArrayList<SleepDataBrief> mDataBriefArr = new ArrayList<>();
    /**
     * Per-night average of every stage. It is null until the first UpdateAllDatas, and while null
     * UpdateSleepData shows dashes for every stage.
     */
    private SleepDataBrief mDataBriefAve = null;

    /**
     * Pool of row views reused across refreshes. Rows beyond the current count stay in this list
     * but are detached from mViewItemRoot.
     */
    private ArrayList<UISleepMainWeekItem> mItemArr = new ArrayList<>();

    /**
     * Inflates and attaches the layout before findView, because findView looks up children of
     * mView.
     */
    public UISleepMainWeek(FragmentActivity context, BaseFragment owner) {
        super(context, owner);

        mView = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_ui_sleep_main_week, null);
        addView(mView);

        findView();

        init();
    }

    private void findView() {
        mViewScroll = mView.findViewById(R.id.sleep_main_week_scroll);

        mViewAllTimeHour = mView.findViewById(R.id.sleep_main_week_all_time_hour);
        mViewAllTimeHourUtil = mView.findViewById(R.id.sleep_main_week_all_time_hour_unit);
        mViewAllTimeMin = mView.findViewById(R.id.sleep_main_week_all_time_min);
        mViewAllTimeMinUtil = mView.findViewById(R.id.sleep_main_week_all_time_min_unit);

        mViewDeepTimeHour = mView.findViewById(R.id.sleep_main_week_deep_time_hour);
        mViewDeepTimeHourUtil = mView.findViewById(R.id.sleep_main_week_deep_time_hour_unit);
        mViewDeepTimeMin = mView.findViewById(R.id.sleep_main_week_deep_time_min);
        mViewDeepTimeMinUtil = mView.findViewById(R.id.sleep_main_week_deep_time_min_unit);

        mViewShallowTimeHour = mView.findViewById(R.id.sleep_main_week_shallow_time_hour);
        mViewShallowTimeHourUtil = mView.findViewById(R.id.sleep_main_week_shallow_time_hour_unit);
        mViewShallowTimeMin = mView.findViewById(R.id.sleep_main_week_shallow_time_min);
        mViewShallowTimeMinUtil = mView.findViewById(R.id.sleep_main_week_shallow_time_min_unit);

        mViewKuaiTimeHour = mView.findViewById(R.id.sleep_main_week_kuai_time_hour);
        mViewKuaiTimeHourUtil = mView.findViewById(R.id.sleep_main_week_kuai_time_hour_unit);
        mViewKuaiTimeMin = mView.findViewById(R.id.sleep_main_week_kuai_time_min);
        mViewKuaiTimeMinUtil = mView.findViewById(R.id.sleep_main_week_kuai_time_min_unit);

        mViewSoberTimeHour = mView.findViewById(R.id.sleep_main_week_sober_time_hour);
        mViewSoberTimeHourUtil = mView.findViewById(R.id.sleep_main_week_sober_time_hour_unit);
        mViewSoberTimeMin = mView.findViewById(R.id.sleep_main_week_sober_time_min);
        mViewSoberTimeMinUtil = mView.findViewById(R.id.sleep_main_week_sober_time_min_unit);

        mViewChartRoot = mView.findViewById(R.id.sleep_main_week_chart_root);

        mViewLoading = mView.findViewById(R.id.sleep_main_week_loading);
        mViewNoData = mView.findViewById(R.id.sleep_main_week_nodata);
        mViewBarChart = mView.findViewById(R.id.sleep_main_week_chart);

        mViewTimeStart = mView.findViewById(R.id.sleep_main_week_time_start);
        mViewTimeEnd = mView.findViewById(R.id.sleep_main_week_time_end);

        mViewItemRoot = mView.findViewById(R.id.sleep_main_week_item_content);
    }

    private void init() {
        mViewScroll.setVelocity(10);

        // Sets axes and formatters once. It ends with SetBarData, so the chart starts with seven
        // empty bars.
        GenerateBarData();
        // mDataBriefAve is still null here, so every stage shows a dash and the date labels show
        // dashes.
        UpdateSleepData();

        // The listener is keyed by toString(). It is removed only by Destory, not on detach.
        LogicMgr.Get(LogicState.class).AddListener(mStateListener, toString());
    }

    /**
     * Replaces the week with datas and recomputes each day's brief and the average. It then picks
     * whether the chart, the loading label or the no-data label is shown, refreshes every view and
     * scrolls back to the top. A null or empty list resets to an empty week.
     */
    public void UpdateAllDatas(ArrayList<AllData> datas) {
        if (null != datas && !datas.isEmpty()) {
            // Clearing happens before datas is read. If datas were mAllDataArr itself, the loop
            // below would see an empty list; the listener passes a copy for this reason.
            mAllDataArr.clear();
            mDataBriefArr.clear();
            mDataBriefAve = new SleepDataBrief();

            // loaded means at least one day has positive sleep, and loading means at least one
            // lookup returned null. temLen counts days with positive sleep and is the divisor for
            // the average.
            boolean loaded = false;
            boolean loading = false;
            int temLen = 0;
            for (AllData data : datas) {
                mAllDataArr.add(data);

                // A sleepData of -1 gets an empty brief without any lookup. This keeps the lists
                // aligned and does not count as loading.
                if (data.sleepData == -1) {
                    mDataBriefArr.add(new SleepDataBrief());
                    continue;
                }

                // A null brief marks the week as loading and is replaced by an empty brief.
                // GetSleepBriefRet rebuilds the week when its timeMap contains this day's
                // sleepData.
                SleepDataBrief brief = LogicMgr.Get(LogicState.class).GetSleepDataBrief(data.sleepData);
                if (null == brief) {
                    loading = true;
                    mDataBriefArr.add(new SleepDataBrief());
                } else {
                    loaded = loaded || brief.sleepLen > 0;

                    temLen += brief.sleepLen > 0 ? 1 : 0;
                    // Stage lengths are summed from every returned brief, but the divisor counts
                    // only days whose sleepLen is above zero.
                    mDataBriefAve.sleepLen += brief.sleepLen;
                    mDataBriefAve.deepLen += brief.deepLen;
                    mDataBriefAve.shallowLen += brief.shallowLen;
                    mDataBriefAve.kuaiLen += brief.kuaiLen;
                    mDataBriefAve.soberLen += brief.soberLen;
                    mDataBriefArr.add(brief);
                }
            }

            // Integer average over nights with sleep. For example, briefs of 28800, 21600 and 0
            // seconds sum to 50400 with temLen 2, giving 25200 (7 h). When temLen is 0 the sums
            // are left undivided.
            if (temLen > 0) {
                mDataBriefAve.sleepLen /= temLen;
                mDataBriefAve.deepLen /= temLen;
                mDataBriefAve.shallowLen /= temLen;
                mDataBriefAve.kuaiLen /= temLen;
                mDataBriefAve.soberLen /= temLen;
            }

            // Any night with sleep shows the chart, even if other days are still loading. Loading
            // is shown only when no day has sleep yet. Otherwise the no-data label is made visible
            // together with the chart.
            if (loaded) {
                mViewBarChart.setVisibility(VISIBLE);
                mViewLoading.setVisibility(INVISIBLE);
                mViewNoData.setVisibility(INVISIBLE);
            } else if (loading) {
                mViewLoading.setVisibility(VISIBLE);
                mViewBarChart.setVisibility(INVISIBLE);
                mViewNoData.setVisibility(INVISIBLE);
            } else {
                mViewNoData.setVisibility(VISIBLE);
                mViewBarChart.setVisibility(VISIBLE);
                mViewLoading.setVisibility(INVISIBLE);
            }

            UpdateSleepData();

            // Every rebuild returns the scroll to the top.
            mViewScroll.setScrollY(0);
        } else {
            // For a null or empty list, mDataBriefArr is left empty, so SetBarData draws seven
            // zero bars and the date labels show dashes.
            mAllDataArr.clear();
            mDataBriefArr.clear();
            mDataBriefAve = new SleepDataBrief();

            UpdateSleepData();

            mViewScroll.setScrollY(0);
        }
    }

    /**
     * Writes the average into the five stage rows, sets the date range, syncs the per-night rows
     * and redraws the chart. It reads only state set by UpdateAllDatas or by the constructor.
     */
    private void UpdateSleepData() {
        // This branch runs only before the first UpdateAllDatas. Each stage shows a dash, and its
        // units and minute text are hidden.
        if (null == mDataBriefAve) {
            mViewAllTimeHour.setText("--");
            mViewAllTimeHourUtil.setVisibility(GONE);
            mViewAllTimeMin.setVisibility(GONE);
            mViewAllTimeMinUtil.setVisibility(GONE);

            mViewDeepTimeHour.setText("--");
            mViewDeepTimeHourUtil.setVisibility(GONE);
            mViewDeepTimeMin.setVisibility(GONE);
            mViewDeepTimeMinUtil.setVisibility(GONE);

            mViewShallowTimeHour.setText("--");
            mViewShallowTimeHourUtil.setVisibility(GONE);
            mViewShallowTimeMin.setVisibility(GONE);
            mViewShallowTimeMinUtil.setVisibility(GONE);

            mViewKuaiTimeHour.setText("--");
            mViewKuaiTimeHourUtil.setVisibility(GONE);
            mViewKuaiTimeMin.setVisibility(GONE);
            mViewKuaiTimeMinUtil.setVisibility(GONE);

            mViewSoberTimeHour.setText("--");
            mViewSoberTimeHourUtil.setVisibility(GONE);
            mViewSoberTimeMin.setVisibility(GONE);
            mViewSoberTimeMinUtil.setVisibility(GONE);
        } else {
            // Rounds seconds up to minutes, then splits them into hours and minutes. For example,
            // 27030 s gives ceil(450.5) = 451 min, 7 h 31 min. A zero length shows a dash with the
            // units hidden.
            if (mDataBriefAve.sleepLen > 0) {
                int min = (int) Math.ceil(mDataBriefAve.sleepLen / 60d);
                int hour = min / 60;
                min %= 60;
                mViewAllTimeHour.setText(String.valueOf(hour));
                mViewAllTimeMin.setText(String.valueOf(min));
                mViewAllTimeHourUtil.setVisibility(VISIBLE);
                mViewAllTimeMin.setVisibility(VISIBLE);
                mViewAllTimeMinUtil.setVisibility(VISIBLE);
            } else {
                mViewAllTimeHour.setText("--");
                mViewAllTimeHourUtil.setVisibility(GONE);
                mViewAllTimeMin.setVisibility(GONE);
                mViewAllTimeMinUtil.setVisibility(GONE);
            }

            // Each stage below repeats the same hour and minute split and the same dash fallback,
            // each for its own length field.
            if (mDataBriefAve.deepLen > 0) {
                int min = (int) Math.ceil(mDataBriefAve.deepLen / 60d);
                int hour = min / 60;
                min %= 60;
                mViewDeepTimeHour.setText(String.valueOf(hour));
                mViewDeepTimeMin.setText(String.valueOf(min));
                mViewDeepTimeHourUtil.setVisibility(VISIBLE);
                mViewDeepTimeMin.setVisibility(VISIBLE);
                mViewDeepTimeMinUtil.setVisibility(VISIBLE);
            } else {
                mViewDeepTimeHour.setText("--");
                mViewDeepTimeHourUtil.setVisibility(GONE);
                mViewDeepTimeMin.setVisibility(GONE);
                mViewDeepTimeMinUtil.setVisibility(GONE);
            }

            if (mDataBriefAve.shallowLen > 0) {
                int min = (int) Math.ceil(mDataBriefAve.shallowLen / 60d);
                int hour = min / 60;
                min %= 60;
                mViewShallowTimeHour.setText(String.valueOf(hour));
                mViewShallowTimeMin.setText(String.valueOf(min));
                mViewShallowTimeHourUtil.setVisibility(VISIBLE);
                mViewShallowTimeMin.setVisibility(VISIBLE);
                mViewShallowTimeMinUtil.setVisibility(VISIBLE);
            } else {
                mViewShallowTimeHour.setText("--");
                mViewShallowTimeHourUtil.setVisibility(GONE);
                mViewShallowTimeMin.setVisibility(GONE);
                mViewShallowTimeMinUtil.setVisibility(GONE);
            }

            if (mDataBriefAve.kuaiLen > 0) {
                int min = (int) Math.ceil(mDataBriefAve.kuaiLen / 60d);
                int hour = min / 60;
                min %= 60;
                mViewKuaiTimeHour.setText(String.valueOf(hour));
                mViewKuaiTimeMin.setText(String.valueOf(min));
                mViewKuaiTimeHourUtil.setVisibility(VISIBLE);
                mViewKuaiTimeMin.setVisibility(VISIBLE);
                mViewKuaiTimeMinUtil.setVisibility(VISIBLE);
            } else {
                mViewKuaiTimeHour.setText("--");
                mViewKuaiTimeHourUtil.setVisibility(GONE);
                mViewKuaiTimeMin.setVisibility(GONE);
                mViewKuaiTimeMinUtil.setVisibility(GONE);
            }

            if (mDataBriefAve.soberLen > 0) {
                int min = (int) Math.ceil(mDataBriefAve.soberLen / 60d);
                int hour = min / 60;
                min %= 60;
                mViewSoberTimeHour.setText(String.valueOf(hour));
                mViewSoberTimeMin.setText(String.valueOf(min));
                mViewSoberTimeHourUtil.setVisibility(VISIBLE);
                mViewSoberTimeMin.setVisibility(VISIBLE);
                mViewSoberTimeMinUtil.setVisibility(VISIBLE);
            } else {
                mViewSoberTimeHour.setText("--");
                mViewSoberTimeHourUtil.setVisibility(GONE);
                mViewSoberTimeMin.setVisibility(GONE);
                mViewSoberTimeMinUtil.setVisibility(GONE);
            }
        }

        // The range labels take the first and last entries in list order and format their date
        // with the ixtetec_date_form_mde pattern.
        if (mAllDataArr.isEmpty()) {
            mViewTimeStart.setText("--");
            mViewTimeEnd.setText("--");
        } else {
            mViewTimeStart.setText(DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_mde), mAllDataArr.get(0).date));
            mViewTimeEnd.setText(DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_mde), mAllDataArr.get(mAllDataArr.size() - 1).date));
        }

        // index counts the rows shown, and only nights with positive sleepLen get a row. i still
        // addresses mAllDataArr, because both lists are aligned.
        int index = 0;
        for (int i = 0; i < mDataBriefArr.size(); i++) {
            SleepDataBrief brief = mDataBriefArr.get(i);

            if (brief.sleepLen <= 0) {
                continue;
            }

            AllData data = mAllDataArr.get(i);
            UISleepMainWeekItem item = null;
            // Reuses a pooled row and reattaches it if an earlier refresh detached it. A new row
            // is created and pooled only when the pool runs out.
            if (mItemArr.size() > index) {
                item = mItemArr.get(index);

                if (null == item.getParent()) {
                    mViewItemRoot.addView(item);
                }
            } else {
                item = new UISleepMainWeekItem(mContext, mOwner);

                mViewItemRoot.addView(item);
                mItemArr.add(item);
            }

            item.refresh(data, brief);

            index++;
        }
        // Rows past the shown count are detached but kept in mItemArr for later reuse.
        for (int i = index; i < mItemArr.size(); i++) {
            if (null != mItemArr.get(i).getParent()) {
                mViewItemRoot.removeView(mItemArr.get(i));
            }
        }

        // The chart is drawn from the same mDataBriefArr as the rows, so the bars match the list
        // shown above.
        SetBarData();

    }

    /**
     * Applies fixed chart styling: no offsets, no description, and touch, drag and scale off. The
     * x axis is hidden, the left y axis is labelled in hours every 2 units at a fixed width of 40,
     * and the right axis is disabled.
     */
    private void GenerateBarData() {
        mViewBarChart.clear();
        // Clearing the data makes the following SetBarData take its branch that creates a new data
        // set.
        mViewBarChart.setData(null);

        mViewBarChart.setMinOffset(0f);
        mViewBarChart.setExtraRightOffset(0f);
        mViewBarChart.setExtraLeftOffset(0f);
        mViewBarChart.setExtraBottomOffset(0f);
        mViewBarChart.setExtraTopOffset(0f);
        mViewBarChart.setDrawGridBackground(false);
        mViewBarChart.getDescription().setEnabled(false);

        mViewBarChart.setTouchEnabled(false);
        mViewBarChart.setDragEnabled(false);
        mViewBarChart.setScaleEnabled(false);

        XAxis xAxis = mViewBarChart.getXAxis();
        xAxis.setTextColor(Color.TRANSPARENT);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setDrawGridLines(false);
        // X labels are empty strings drawn in a transparent colour, so bars carry no day label.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });

        YAxis yAxis = mViewBarChart.getAxisLeft();
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setTextColor(getResources().getColor(R.color.ixtetec_text_light));
        yAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Axis values are in hours. Zero gets no label, and other values are truncated to
                // an int and formatted with the ixtetec_time_hour3 pattern.
                if (value > 0) {
                    return String.format(Locale.getDefault(), mContext.getResources().getString(R.string.ixtetec_time_hour3), (int) value);
                }

                return "";
            }
        });
        yAxis.setGranularity(2);
        yAxis.setDrawGridLines(true);
        yAxis.setDrawAxisLine(false);
        yAxis.setSpaceBottom(0);

        yAxis.setMaxWidth(40);
        yAxis.setMinWidth(40);

        mViewBarChart.getAxisRight().setEnabled(false);

        mViewBarChart.setPinchZoom(true);

        SetBarData();
    }

    /**
     * Builds seven stacked bars from the first seven briefs. Each bar has seven segments in hours:
     * deep, gap, shallow, gap, kuaiLen, gap, soberLen. Each segment is coloured by the matching
     * entry of colors, and the gaps are white.
     */
    private void SetBarData() {
        mViewBarChart.getXAxis().removeAllLimitLines();

        ArrayList<BarEntry> values = new ArrayList<>();
        final ArrayList<Integer> colors = new ArrayList<>();
        colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_deep));
        colors.add(mContext.getResources().getColor(R.color.ixtetec_white));
        colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_shallow));
        colors.add(mContext.getResources().getColor(R.color.ixtetec_white));
        colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_kuai));
        colors.add(mContext.getResources().getColor(R.color.ixtetec_white));
        colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_sober));

        // The lowest y-axis maximum in hours; an empty week uses it as-is.
        float max = 10;

        if (mDataBriefArr.isEmpty()) {
            for (int i = 0; i < 7; i++) {
                values.add(new BarEntry(i, new float[]{0, 0, 0, 0, 0, 0, 0}));
            }
            mViewBarChart.getAxisLeft().setAxisMinimum(0);
            mViewBarChart.getAxisLeft().setAxisMaximum(max);
        } else {
            // temMax is the longest sleepLen in seconds, and the gap below is one sixtieth of it
            // in hours. For example, 28800 s gives 28800 / 60 / 3600 ≈ 0.133 h.
            float temMax = 0;
            for (SleepDataBrief item : mDataBriefArr) {
                temMax = Math.max(item.sleepLen, temMax);
            }
            // height of the white gap drawn between two stacked sleep phases
            float space = temMax / 60 / 3600;

            // Days after the seventh are not drawn, and a week with fewer than seven days is
            // padded with zero bars.
            for (int i = 0; i < 7; i++) {
                if (i < mDataBriefArr.size()) {
                    SleepDataBrief brief = mDataBriefArr.get(i);

                    boolean hasDeep = false;
                    boolean hasShallow = false;
                    boolean hasKuai = false;

                    float temData[] = new float[7];

                    if (brief.deepLen > 0) {
                        hasDeep = true;
                        temData[0] = brief.deepLen / 3600f;
                    } else {
                        temData[0] = 0;
                    }

                    // A gap goes below a stage only when some lower stage is non-zero. Shallow
                    // gets a gap only if deep is present, kuaiLen if deep or shallow is, and
                    // soberLen if any of the three is. A zero stage keeps both its gap and its
                    // value at 0, so segment positions stay fixed against the colours.
                    if (brief.shallowLen > 0) {
                        hasShallow = hasDeep;
                        temData[1] = hasShallow ? space : 0;
                        temData[2] = brief.shallowLen / 3600f;
                    } else {
                        temData[1] = 0;
                        temData[2] = 0;
                    }

                    if (hasDeep || brief.shallowLen > 0) {
                        hasKuai = true;
                    }
                    if (brief.kuaiLen > 0) {
                        temData[3] = hasKuai ? space : 0;
                        temData[4] = brief.kuaiLen / 3600f;
                    } else {
                        temData[3] = 0;
                        temData[4] = 0;
                    }

                    boolean hasSober = hasKuai || brief.kuaiLen > 0;
                    if (brief.soberLen > 0) {
                        temData[5] = hasSober ? space : 0;
                        temData[6] = brief.soberLen / 3600f;
                    } else {
                        temData[5] = 0;
                        temData[6] = 0;
                    }

                    values.add(new BarEntry(i, temData));
                } else {
                    values.add(new BarEntry(i, new float[]{0, 0, 0, 0, 0, 0, 0}));
                }
            }

            // Rounds the tallest night up to an even number of hours, with a floor of 10. For
            // example, 40000 s gives ceil(5.56) = 6, so 12; 25000 s gives 8, which is raised to
            // 10.
            max = (float) (Math.ceil(temMax / 7200f) * 2);

            if (max <= 10) {
                max = 10;
            }

            mViewBarChart.getAxisLeft().setAxisMaximum(max);
            mViewBarChart.getAxisLeft().setAxisMinimum(0);
        }

        // One label every 2 hours plus the zero label. For example, a max of 12 gives 7 labels,
        // from 0 to 12, matching the granularity of 2.
        mViewBarChart.getAxisLeft().setLabelCount((int) Math.ceil(max / 2) + 1, false);

        // Once a data set exists, it is updated in place and both the data and the chart are
        // notified. Otherwise a single data set is created with icons, values and highlighting
        // off.
        if (mViewBarChart.getData() != null &&
                mViewBarChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) mViewBarChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            set1.setColors(colors);
            mViewBarChart.getData().notifyDataChanged();
            mViewBarChart.notifyDataSetChanged();
        } else {
            BarDataSet set1;

            // create the data set
            set1 = new BarDataSet(values, "week");

            set1.setDrawIcons(false);
            set1.setDrawValues(false);
            set1.setHighlightEnabled(false);
            set1.setColors(colors);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);

            mViewBarChart.setData(data);
            mViewBarChart.setFitBars(true);
        }

        mViewBarChart.getLegend().setEnabled(false);

        mViewBarChart.invalidate();
    }

    /**
     * Both callbacks ignore a non-zero ret and rebuild the whole week when the reported id belongs
     * to a day on screen. They pass a copy because UpdateAllDatas clears mAllDataArr before
     * reading its argument.
     */
    private LogicState.Listener mStateListener = new LogicState.Listener() {
        @Override
        public void UpdateSleepRet(int ret, String des, long timeID) {
            if (ret != 0) {
                return;
            }

            for (AllData data : mAllDataArr) {
                // The break limits this to one rebuild, which already refreshes every day.
                if (timeID == data.sleepData) {
                    ArrayList<AllData> copy = new ArrayList<>(mAllDataArr);
                    UISleepMainWeek.this.UpdateAllDatas(copy);
                    break;
                }
            }
        }

        @Override
        public void GetSleepBriefRet(int ret, String des, Map<Long, Boolean> timeMap) {
            if (ret != 0) {
                return;
            }

            for (AllData data : mAllDataArr) {
                if (timeMap.containsKey(data.sleepData)) {
                    ArrayList<AllData> copy = new ArrayList<>(mAllDataArr);
                    UISleepMainWeek.this.UpdateAllDatas(copy);
                    break;
                }
            }
        }
    };

    /**
     * The listener registered in init is removed only here; onDetachedFromWindow does not remove
     * it.
     */
    public void Destory() {
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
