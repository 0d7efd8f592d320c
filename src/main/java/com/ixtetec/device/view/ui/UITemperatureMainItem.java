/*
 * Draws one day's temperature samples as a smoothed line chart, with a fixed 30–40 degree scale
 * and a 24-hour x axis, and shows a no-data view when the day has none. The constructor stores the
 * day record and formats its date label. init configures the chart once through generateLineData,
 * which then calls setLineCharData to load the points. LogicState callbacks call setLineCharData
 * again when this day's brief or data becomes available. Long presses and value selections are
 * turned into a "date HH:mm" label plus temperature and passed to an optional
 * OnLineCharGestureListener. The owner must call destroy to unregister.
 */
package com.ixtetec.device.view.ui;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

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
import com.ixtetec.device.databinding.IxtetecUiTemperatureMainItemBinding;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.TemperatureData;
import com.ixtetec.device.logic.data.TemperatureDataBrief;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;

import java.util.ArrayList;
import java.util.Map;

public class UITemperatureMainItem extends IxtetecRelativeLayout {

    private IxtetecUiTemperatureMainItemBinding mBinding;
    private AllData                           mAllData;
    /**
     * The day's month-day text, shown in the header and used as the prefix of every label sent to
     * the gesture listener.
     */
    private String                            dateStr;
    /**
     * Optional; every callback checks for null before using it.
     */
    private OnLineCharGestureListener         onLineCharGestureListener = null;

    /**
     * Labels for the five x-axis ticks, at six-hour steps in seconds.
     */
    private ArrayList<String> mXAxisBottomPointList = new ArrayList<>();

    public UITemperatureMainItem(FragmentActivity activity, BaseFragment owner, @NonNull AllData allData) {
        super(activity, owner);

        mBinding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.ixtetec_ui_temperature_main_item,
                this, true);
        mAllData = allData;
        // mAllData.date is the day's start time, as passed to the date formatter.
        dateStr = DateUtil.timeToDate(activity.getResources().getString(R.string.ixtetec_date_form_md),
                mAllData.date);
        init();
    }

    private void init() {
        mBinding.tvDate.setText(dateStr);
        generateLineData();

        // Registered under this instance's toString(), so each day item has its own entry.
        LogicMgr.Get(LogicState.class).AddListener(mStateListener, this.toString());
    }

    /**
     * 生成 lineData
     */
    private void generateLineData() {
        IxtetecLineChart ixtetecLineChart = mBinding.temperatureChart;
        // Clearing and nulling the data first means a rebuilt chart starts without old points or
        // highlights.
        ixtetecLineChart.clear();
        ixtetecLineChart.setData(null);
        ixtetecLineChart.setExtraRightOffset(10.f);
        ixtetecLineChart.setExtraLeftOffset(0.f);
        ixtetecLineChart.setExtraTopOffset(10.f);
        ixtetecLineChart.setExtraBottomOffset(10.f);

        //表格背景颜色设置
        ixtetecLineChart.setDrawGridBackground(true);
        ixtetecLineChart.setBackgroundColor(mContext.getResources().getColor(R.color.ixtetec_transparent));
        ixtetecLineChart.setGridBackgroundColor(mContext.getResources().getColor(R.color.ixtetec_transparent));

        ixtetecLineChart.getDescription().setEnabled(false);

        // enable touch gestures
        ixtetecLineChart.setTouchEnabled(true);
        // enable dragging, disable scaling
        ixtetecLineChart.setDragEnabled(true);
        // Dragging stays on, so a long press can slide across the line, while scaling is off, so
        // the fixed axes keep one day at full width.
        ixtetecLineChart.setScaleEnabled(false);

        //图标左边Y轴
        YAxis yAxisLeft = ixtetecLineChart.getAxisLeft();
        //Y轴标签位置
        yAxisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        //Y轴颜色
        yAxisLeft.setTextColor(mContext.getResources().getColor(R.color.ixtetec_gray_font));
        //Y轴文字大小
        yAxisLeft.setTextSize(8f);
        //Y轴设置
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setDrawAxisLine(false);
        //最大值 和 最小值
        yAxisLeft.setAxisMaximum(40f);
        // Values outside 30–40 degrees are drawn beyond the visible range, not rescaled.
        yAxisLeft.setAxisMinimum(30f);

        //右边的边上的Y值不显示
        YAxis rightY = ixtetecLineChart.getAxisRight();
        rightY.setEnabled(false);

        ixtetecLineChart.setPinchZoom(false);
        ixtetecLineChart.setOnChartGestureListener(new OnChartGestureListener() {

            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                // Dataset 0 is the only line. Its highlight is turned back off when the gesture
                // ends, so the highlight line shows only while pressing.
                ILineDataSet set = ixtetecLineChart.getData().getDataSetByIndex(0);
                set.setHighlightEnabled(false);
                if (onLineCharGestureListener != null) {
                    onLineCharGestureListener.onChartGestureEnd();
                }
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {
                ILineDataSet set = ixtetecLineChart.getData().getDataSetByIndex(0);
                set.setHighlightEnabled(true);
                // Finds the point nearest the touch; null means no entry is close enough, and the
                // listener is not called.
                Highlight highlightByTouchPoint = ixtetecLineChart.getHighlightByTouchPoint(me.getX(), me.getY());
                if (highlightByTouchPoint == null) return;

                Entry entry = ixtetecLineChart.getData().getEntryForHighlight(highlightByTouchPoint);
                float time = entry.getX();
                float temperature = entry.getY();
                // Entry x is seconds into the day; times 1000 turns it into milliseconds for the
                // HH:mm formatter.
                String text = dateStr + " " + DateUtil.timeToHHmmFromCurrentDay(Float.valueOf(time * 1000).longValue());
                if (onLineCharGestureListener != null) {
                    onLineCharGestureListener.onChartLongPressed(text, temperature);
                }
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

        ixtetecLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                float time = e.getX();
                float temperature = e.getY();
                String text = dateStr + " " + DateUtil.timeToHHmmFromCurrentDay(Float.valueOf(time * 1000).longValue());
                if (onLineCharGestureListener != null) {
                    // A tap selection is reported through the same long-press callback, with the
                    // same label format.
                    onLineCharGestureListener.onChartLongPressed(text, temperature);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        mXAxisBottomPointList.clear();
        mXAxisBottomPointList.add("00:00");
        mXAxisBottomPointList.add("06:00");
        mXAxisBottomPointList.add("12:00");
        mXAxisBottomPointList.add("18:00");
        mXAxisBottomPointList.add("23:59");

        XAxis xAxis = ixtetecLineChart.getXAxis();
        // Forcing exactly five labels over 0–86400 puts them at 0, 21600, 43200, 64800 and 86400
        // seconds, matching the five strings.
        xAxis.setLabelCount(mXAxisBottomPointList.size(), true);
        xAxis.setTextColor(mContext.getResources().getColor(R.color.ixtetec_gray_font));
        // The x axis spans one day in seconds, the same unit as the sample times.
        xAxis.setAxisMaximum(86400f);
        xAxis.setAxisMinimum(0f);
        xAxis.setTextSize(8f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setValueFormatter(new ValueFormatter() {

            @Override
            public String getFormattedValue(float value) {
                if (mXAxisBottomPointList.isEmpty()) {
                    return "";
                }
                //ceil  对小数点向上取整
                int index = (int) Math.ceil(value / 60 / 60 / 6) % mXAxisBottomPointList.size();

                return mXAxisBottomPointList.get(index);
            }
        });

        setLineCharData();
    }

    /**
     * 给 lineData 添加数据
     */
    private void setLineCharData() {
        final IxtetecLineChart ixtetecLineChart = mBinding.temperatureChart;
        ixtetecLineChart.setData(null);
        // Queued before the lookups below, so it sees the final state: if any early return leaves
        // the data null, the no-data view replaces the chart. The loading indicator is hidden in
        // both cases.
        ixtetecLineChart.post(new Runnable() {
            @Override
            public void run() {
                mBinding.temperatureLoading.setVisibility(View.INVISIBLE);
                if (mBinding.temperatureChart.getData() == null) {
                    mBinding.temperatureChart.setVisibility(View.INVISIBLE);
                    mBinding.temperatureNodata.setVisibility(View.VISIBLE);
                } else {
                    mBinding.temperatureChart.setVisibility(View.VISIBLE);
                    mBinding.temperatureNodata.setVisibility(View.INVISIBLE);
                }
            }
        });

        TemperatureData temperatureData = null;
        if (mAllData != null && mAllData.temperatureData != -1) {
            //获取温度缓存列表数据
            TemperatureDataBrief dataBrief = LogicMgr.Get(LogicState.class).getTemperatureDataBrief(mAllData.temperatureData);
            // No brief yet: the chart stays empty until a brief callback arrives.
            if (dataBrief == null) return;

            temperatureData = LogicMgr.Get(LogicState.class).getTemperatureData(dataBrief.dataId);
        }
        if (temperatureData == null) return;

        final ArrayList<Entry> values = new ArrayList<>();

        for (TemperatureData.Data tem : temperatureData.datas) {
            // Readings above 100 are taken as tenths and divided (365 becomes 36.5), while values
            // such as 36 are used as they are. The raw sample is attached to each entry.
            values.add(new Entry(tem.time, tem.temperature > 100 ? tem.temperature / 10.0f : tem.temperature, tem));
        }

        LineDataSet lineSet = new LineDataSet(values, "Temperature");
        lineSet.setValues(values);
        lineSet.setDrawIcons(false);
        //设置折线模式
        lineSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        lineSet.setCubicIntensity(1f);

        lineSet.setDrawValues(false);
        //temp 颜色
        lineSet.setColor(mContext.getResources().getColor(R.color.ixtetec_state_temperature));
        //线的宽度
        lineSet.setLineWidth(1.5f);
        //是否在点后显示圆
        lineSet.setDrawCircles(false);
        //线面的填充
        lineSet.setDrawFilled(true);
        // Off until a long press turns it on.
        lineSet.setHighlightEnabled(false);
        lineSet.setHighLightColor(ContextCompat.getColor(mContext, R.color.ixtetec_state_temperature));
        //高亮线的宽度
        lineSet.setHighlightLineWidth(1f);

        //隐藏底部的图例
        Legend legend = ixtetecLineChart.getLegend();
        legend.setEnabled(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineSet);

        LineData lineData = new LineData(dataSets);
        lineData.setDrawValues(false);

        ixtetecLineChart.setData(lineData);
        // The data must recompute its min and max, and the chart its layout, before it draws the
        // new points.
        ixtetecLineChart.getLineData().notifyDataChanged();
        ixtetecLineChart.notifyDataSetChanged();
    }

    public void setOnLineCharGestureListener(OnLineCharGestureListener onLineCharGestureListener) {
        this.onLineCharGestureListener = onLineCharGestureListener;
    }

    public interface OnLineCharGestureListener {
        /**
         * Receives the "date HH:mm" label and the temperature in degrees, for both long presses
         * and tap selections.
         */
        void onChartLongPressed(String date, float value);

        void onChartGestureEnd();
    }

    private final LogicState.Listener mStateListener = new LogicState.Listener() {
        @Override
        public void UpdateTemperatureRet(int error, String key, long dataId) {
            // A successful update triggers no redraw here.
            if (error != 0) return;
        }

        @Override
        public void GetTemperatureRet(int error, String key, long dataId) {
            if (error == 0) {
                // Requires this day's brief to be cached. The reported dataId is not compared with
                // this day's id, so every such item redraws when that record's cache exists.
                TemperatureDataBrief dataBrief = LogicMgr.Get(LogicState.class).getTemperatureDataBrief(mAllData.temperatureData);
                if (dataBrief == null) return;

                if (LogicMgr.Get(LogicState.class).getTemperatureDataCache(dataId) != null) {
                    setLineCharData();
                }
            }
        }

        @Override
        public void GetTemperatureBriefRet(int error, String key, Map<Long, Boolean> isExist) {
            if (error == 0) {
                // A brief result redraws only the item whose day record id is in the returned set.
                // The Boolean values are not read.
                for (long id : isExist.keySet()) {
                    // 获取体温缓存列表成功
                    if (id == mAllData.temperatureData) {
                        setLineCharData();
                        return;
                    }
                }
            }
        }
    };

    public void destroy() {
        // Nothing else in this class unregisters the listener, so the owner has to call this when
        // the item is dropped.
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
    }
}
