/*
 * Shows one day's sleep breakdown: deep, shallow and sober durations as text plus a ring chart,
 * and the total of deep and shallow sleep against a fixed eight-hour norm. A caller passes an
 * AllData to UpdateAllData, which looks up the SleepDataBrief by its sleepData id and chooses
 * between the loading, no-data and data views. It then rebuilds the labels and the chart from
 * mDataBrief. The LogicState listener re-runs UpdateAllData when the brief for the shown id is
 * fetched or updated. The listener is removed only by Destory, so the owner has to call it when
 * the item is discarded.
 */
package com.ixtetec.device.view.ui;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.ixtetec.device.R;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.SleepDataBrief;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class UISleepMainItem extends IxtetecRelativeLayout {
    private PieChart mViewChart;
    private TextView mViewDeepNum;
    private TextView mViewShallowNum;
    private TextView mViewSoberNum;
    private TextView mViewSleepNum;
    private TextView mViewNorNum;
    private TextView mViewLoading;
    private TextView mViewNoData;
    private RelativeLayout mViewSleepInfo;

    private AllData mAllData = null;
    private SleepDataBrief mDataBrief = null;

    private static final String TAG = "======UISleepMainItem";

    public UISleepMainItem(FragmentActivity context, BaseFragment owner) {
        super(context, owner);

        mView = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_ui_sleep_main_item, null);
        addView(mView);

        findView();
        init();
    }
    private void findView() {
        mViewSleepInfo = mView.findViewById(R.id.sleep_main_item_info);
        mViewDeepNum = mView.findViewById(R.id.sleep_main_item_deep_num);
        mViewShallowNum = mView.findViewById(R.id.sleep_main_item_shallow_num);
        mViewSoberNum = mView.findViewById(R.id.sleep_main_item_sober_num);
        mViewSleepNum = mView.findViewById(R.id.sleep_main_item_sleeptime_num);
        mViewNorNum = mView.findViewById(R.id.sleep_main_item_nor_num);
        mViewChart = mView.findViewById(R.id.sleep_main_item_chart);
        mViewLoading = mView.findViewById(R.id.sleep_main_item_loading);
        mViewNoData = mView.findViewById(R.id.sleep_main_item_nodata);
    }
    private void init() {
        mViewLoading.setVisibility(VISIBLE);
        mViewSleepInfo.setVisibility(INVISIBLE);
        mViewNoData.setVisibility(INVISIBLE);
        GenerateLineData();
        // Keyed by this instance's toString() rather than its class name; Destory removes it.
        LogicMgr.Get(LogicState.class).AddListener(mStateListener, this.toString());
    }
    public void Destory() {
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
    }
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private LogicState.Listener mStateListener = new LogicState.Listener() {
        @Override
        public void GetSleepBriefRet(int err, String msg, Map<Long, Boolean> dataIdsMap) {
            if (err != 0) {
                return;
            }
            // mAllData is nulled before the call so UpdateAllData's same-id check does not return
            // early and the brief is looked up again.
            if (mAllData != null) {
                if (dataIdsMap.containsKey(mAllData.sleepData)) {
                    AllData data = mAllData;
                    mAllData = null;
                    UpdateAllData(data);
                }
            }
        }
        @Override
        public void UpdateSleepRet(int err, String msg, long dataId) {
            if (err != 0) {
                return;
            }
            // Same forced refresh when the shown brief was edited.
            if (mAllData != null && dataId == mAllData.sleepData) {
                AllData data = mAllData;
                mAllData = null;
                UpdateAllData(data);
            }
        }
    };

    public void UpdateAllData(AllData data) {
        // -1 in sleepData marks a day with no sleep record.
        if (data == null || data.sleepData == -1) {
            mAllData = null;
            mDataBrief = null;
            UpdateSleepData();
            mViewNoData.setVisibility(VISIBLE);
            mViewSleepInfo.setVisibility(INVISIBLE);
            mViewLoading.setVisibility(INVISIBLE);
            return;
        }

        // Returns early when the same sleepData id is already shown, so repeated calls with one
        // day's data do no work; the listeners clear mAllData to get past this.
        if (mAllData == null || mAllData.sleepData != data.sleepData) {
            mAllData = data;
        } else {
            return;
        }

        mDataBrief = LogicMgr.Get(LogicState.class).GetSleepDataBrief(data.sleepData);
        // Runs on every path that gets here, so labels and chart follow whatever mDataBrief now
        // holds.
        UpdateSleepData();
        // A positive id with no cached brief means it is still being fetched, so the loading state
        // is shown and GetSleepBriefRet later calls back with the same data.
        if (mDataBrief == null && mAllData.sleepData > 0) {
            mViewLoading.setVisibility(VISIBLE);
            mViewSleepInfo.setVisibility(INVISIBLE);
            mViewNoData.setVisibility(INVISIBLE);
        } else if (mDataBrief == null || mDataBrief.begin == mDataBrief.end) {
            mViewNoData.setVisibility(VISIBLE);
            mViewSleepInfo.setVisibility(INVISIBLE);
            mViewLoading.setVisibility(INVISIBLE);
        }
    }
    private void UpdateSleepData() {
        // Each call starts by showing the info panel and hiding the loading and no-data texts.
        mViewSleepInfo.setVisibility(VISIBLE);
        mViewLoading.setVisibility(INVISIBLE);
        mViewNoData.setVisibility(INVISIBLE);

        int deepmin = 0;
        if (mDataBrief != null && mDataBrief.deepLen > 0) {
            // Lengths are in seconds: e.g. deepLen 5400 gives 90 minutes, printed as 1 hour 30 min
            // with the localized unit strings; zero or negative shows dashes and adds nothing to
            // the total.
            deepmin = mDataBrief.deepLen / 60;
            mViewDeepNum.setText(String.format(Locale.getDefault(), "%d %s %d %s"
                    , deepmin/60, mContext.getResources().getString(R.string.ixtetec_time_hour1)
                    , deepmin%60, mContext.getResources().getString(R.string.ixtetec_time_min1)));
        } else {
            mViewDeepNum.setText("--");
        }
        int shallowmin = 0;
        if (mDataBrief != null && mDataBrief.shallowLen > 0) {
            shallowmin = mDataBrief.shallowLen / 60;
            mViewShallowNum.setText(String.format(Locale.getDefault(), "%d %s %d %s"
                    , shallowmin/60, mContext.getResources().getString(R.string.ixtetec_time_hour1)
                    , shallowmin%60, mContext.getResources().getString(R.string.ixtetec_time_min1)));
        } else {
            mViewShallowNum.setText("--");
        }
        int sobermin = 0;
        if (mDataBrief != null && mDataBrief.soberLen > 0) {
            sobermin = mDataBrief.soberLen / 60;
            mViewSoberNum.setText(String.format(Locale.getDefault(), "%d %s %d %s"
                    , sobermin/60, mContext.getResources().getString(R.string.ixtetec_time_hour1)
                    , sobermin%60, mContext.getResources().getString(R.string.ixtetec_time_min1)));
        } else {
            mViewSoberNum.setText("--");
        }

        // The total counts deep and shallow sleep only, leaving out sober time; e.g. 90 + 300
        // minutes prints as 6:30.
        int sleepmin = deepmin + shallowmin;
        mViewSleepNum.setText(String.format(Locale.getDefault(), "%d:%02d"
                , sleepmin/60, sleepmin%60));
        // The reference value is always 8:00.
        mViewNorNum.setText(String.format(Locale.getDefault(), "%d:%02d", 8, 0));
        setData();
    }
    /******************************************************************************************
     * 设置图表
     ******************************************************************************************/
    private void GenerateLineData() {
        // Resets the chart and sets its fixed look once; setData then only swaps the slices.
        mViewChart.clear();
        mViewChart.setData(null);
        mViewChart.setUsePercentValues(false);
        // 取消描述
        mViewChart.getDescription().setEnabled(false);

        mViewChart.setDrawHoleEnabled(false);
        // 触摸旋转
        mViewChart.setTouchEnabled(false);
        // 点击放大并显示字体
        mViewChart.setHighlightPerTapEnabled(false);

        // Leaves a transparent centre hole of 55 percent of the radius, so the pie draws as a ring
        // with the centre text inside.
        mViewChart.setDrawHoleEnabled(true);
        mViewChart.setHoleColor(Color.TRANSPARENT);
        mViewChart.setHoleRadius(55f);

        // Draws the grey placeholder ring, since mDataBrief is still null when init calls this.
        setData();
    }
    private void setData() {
        LogUtil.d(TAG, "setData()");
        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        // Real slices are drawn only when at least one stage length is nonzero; negative lengths
        // become zero-size slices.
        if (mDataBrief != null && (mDataBrief.deepLen!=0 || mDataBrief.shallowLen!=0 || mDataBrief.soberLen != 0)) {
            // Entry order deep, shallow, sober must match the colour order added below.
            entries.add(new PieEntry(mDataBrief.deepLen>0?mDataBrief.deepLen:0));
            entries.add(new PieEntry(mDataBrief.shallowLen>0?mDataBrief.shallowLen:0));
            entries.add(new PieEntry(mDataBrief.soberLen>0?mDataBrief.soberLen:0));
            colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_deep));
            colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_shallow));
            colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_sober));

            mViewChart.setDrawCenterText(true);
            // Converts deep plus shallow seconds to hours and minutes, e.g. 23400 seconds gives
            // 390 minutes, printed as 6 hour 30 min.
            mViewChart.setCenterText(String.format(Locale.getDefault(), "%d %s %d %s"
                    , (mDataBrief.deepLen+mDataBrief.shallowLen)/60/60, mContext.getResources().getString(R.string.ixtetec_time_hour1)
                    , (mDataBrief.deepLen+mDataBrief.shallowLen)/60%60, mContext.getResources().getString(R.string.ixtetec_time_min1)));
            mViewChart.setCenterTextSize(12);
            mViewChart.setCenterTextColor(getResources().getColor(R.color.ixtetec_gray));
        } else {
            // Three equal slices in the disabled colour draw an even grey ring when there is
            // nothing to show.
            mViewChart.setDrawCenterText(false);
            entries.add(new PieEntry(1f));
            entries.add(new PieEntry(1f));
            entries.add(new PieEntry(1f));
            colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_edit_btn_disenable));
            colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_edit_btn_disenable));
            colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_edit_btn_disenable));
        }

        PieDataSet dataSet = new PieDataSet(entries, "Sleep brief");
        dataSet.setDrawIcons(false);
        // Gaps of 3 separate the slices; values are not drawn on them and the legend is hidden
        // below.
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setDrawValues(false);
        mViewChart.setData(data);

        mViewChart.getLegend().setEnabled(false);
        // Forces a redraw with the new data.
        mViewChart.invalidate();
    }
}
