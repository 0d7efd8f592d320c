/*
 * Shows the summary of one free-sport record from the wristband: its duration, calories, pace,
 * heart rate, steps, stride and six heart-rate zone times, with a donut chart of the zones.
 * onCreateView loads the brief record by the "id" argument, and the detailed record by the brief's
 * dataId, then calls initViews and initData. initData fills the texts and hands both records to a
 * full-screen chart widget. It also calls updateView to set up the pie chart first and applyData
 * to give it data last. Scrolling fades in the header background, and a back press first leaves
 * full-screen chart mode.
 */
package app.sport.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.device.model.SportRecordList;
import app.device.model.SportSummary;
import app.device.sync.DeviceDataManager;
import app.device.sync.ServiceLocator;
import app.ui.fragment.base.BaseFragment;
import app.ui.widget.ThrottledClickListener;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.ixtetec.device.R;
import com.ixtetec.device.view.ui.UIHandringFreeFullScreenChart;
import com.ixtetec.framework.view.TDScrollView;

import java.util.ArrayList;
import java.util.Locale;

public class HandringFreeRecordFragment extends BaseFragment {
    public long recordId;
    public SportSummary sportRecord;
    public SportRecordList recordSummary;

    public ImageView backButton;
    public ImageView shareButton;
    public View bgView;
    public TextView sportTypeTips;
    public TextView timeLenTips;
    public TextView allBurningTips;
    public TextView speedAveTips;
    public TextView heartAveTips;
    public TextView heartMaxTips;
    public TextView stepTips;
    public TextView stepAveTips;
    public TextView stepDisAveTips;
    public TextView hrLevel1Tips;
    public TextView hrLevel2Tips;
    public TextView hrLevel3Tips;
    public TextView hrLevel4Tips;
    public TextView hrLevel5Tips;
    public TextView hrLevel6Tips;
    public PieChart hrChart;
    public RelativeLayout hrChartRoot;

    public UIHandringFreeFullScreenChart fullScreenChart;
    public TDScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ixtetec_fragment_handring_free_record, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            recordId = bundle.getLong("id");
            // The detailed record is loaded only when the brief exists. initData reads
            // sportRecord's fields without checking, so a valid id argument is required.
            sportRecord = ServiceLocator.getInstance(DeviceDataManager.class).getHandringSportFreeBrief(recordId);
            if (sportRecord != null) {
                recordSummary = ServiceLocator.getInstance(DeviceDataManager.class).getHandringSportFree(sportRecord.dataId);
            }
        }
        initViews();
        initData();
        return rootView;
    }

    @Override
    public boolean handleBackPressed() {
        // The base class handles the back press first; otherwise it is consumed only if the
        // full-screen chart was open and now leaves full screen.
        if (super.handleBackPressed()) {
            return true;
        }
        return fullScreenChart.exitFullScreenIfNeeded();
    }

    @Override
    public final void initViews() {
        scrollView = rootView.findViewById(R.id.view_scroll);
        bgView = rootView.findViewById(R.id.handring_free_record_bg);
        backButton = rootView.findViewById(R.id.handring_free_record_back);
        shareButton = rootView.findViewById(R.id.handring_free_record_share);
        sportTypeTips = rootView.findViewById(R.id.record_card_sport_type);
        timeLenTips = rootView.findViewById(R.id.record_card_timeLen);
        allBurningTips = rootView.findViewById(R.id.record_card_all_burning);
        speedAveTips = rootView.findViewById(R.id.record_card_speed_ave);
        heartAveTips = rootView.findViewById(R.id.record_card_heartrate_ave);
        heartMaxTips = rootView.findViewById(R.id.record_card_heartrate_max);
        stepTips = rootView.findViewById(R.id.record_card_step);
        stepAveTips = rootView.findViewById(R.id.record_card_step_ave);
        stepDisAveTips = rootView.findViewById(R.id.record_card_step_dis_ave);
        hrChartRoot = rootView.findViewById(R.id.handring_free_record_card_hr_chart_root);
        hrChart = rootView.findViewById(R.id.handring_free_record_card_hr_chart);
        hrLevel1Tips = rootView.findViewById(R.id.handring_free_record_card_hr_level1);
        hrLevel2Tips = rootView.findViewById(R.id.handring_free_record_card_hr_level2);
        hrLevel3Tips = rootView.findViewById(R.id.handring_free_record_card_hr_level3);
        hrLevel4Tips = rootView.findViewById(R.id.handring_free_record_card_hr_level4);
        hrLevel5Tips = rootView.findViewById(R.id.handring_free_record_card_hr_level5);
        hrLevel6Tips = rootView.findViewById(R.id.handring_free_record_card_hr_level6);
    }

    public final ThrottledClickListener backClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            popFragment(false);
        }
    };
    public final ThrottledClickListener shareClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {

        }
    };

    @Override
    public final void initData() {
        backButton.setOnClickListener(backClickListener);
        shareButton.setOnClickListener(shareClickListener);
        scrollView.setOnScrollChangedListener(scrollListener);

        // The header background starts fully transparent; scrollListener raises its alpha.
        bgView.setAlpha(0f);
        // Sets up the chart's look before any data; applyData at the end of this method supplies
        // the slices.
        updateView();
        fullScreenChart = new UIHandringFreeFullScreenChart(activity, this);
        hrChartRoot.addView(fullScreenChart);

        sportTypeTips.setText(R.string.ixtetec_sport_free);
        // timeLen is treated as seconds: e.g. 3725 gives 3725/3600=1, (3725%3600)/60=2 and
        // 3725%60=5, shown as "01:02:05".
        timeLenTips.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", sportRecord.timeLen / 3600, (sportRecord.timeLen % 3600) / 60, sportRecord.timeLen % 60));
        allBurningTips.setText(String.valueOf(sportRecord.burning));
        // Pace is the time per 1000 units of walkLen. E.g. walkLen 3000 over 1200 s gives 2.5 per
        // second, so sec = 400, shown as "06:40". Averages of 0.1 or less show "--".
        float aveSpeed = (float) sportRecord.walkLen / sportRecord.timeLen;
        if (aveSpeed > 0.1) {
            int sec = (int) (1000.0f / aveSpeed);
            speedAveTips.setText(String.format(Locale.getDefault(), "%02d:%02d", sec / 60, sec % 60));
        } else {
            speedAveTips.setText("--");
        }
        heartAveTips.setText(String.valueOf(sportRecord.aveHeartRate));
        heartMaxTips.setText(String.valueOf(sportRecord.maxHeartRate));
        stepTips.setText(String.valueOf(sportRecord.stepNum));
        // Steps per minute, or 0 when timeLen is 0: e.g. 1800 steps in 900 s gives 120.
        int aveStep = sportRecord.timeLen > 0 ? sportRecord.stepNum * 60 / sportRecord.timeLen : 0;
        // Average stride, walkLen divided by stepNum. It is shown with two decimals only when
        // stepNum > 0, e.g. 3000/4000 gives "0.75"; otherwise "--".
        float stepWidth = ((float) sportRecord.walkLen) / sportRecord.stepNum;
        stepAveTips.setText(String.valueOf(aveStep));
        stepDisAveTips.setText(sportRecord.stepNum > 0 ? String.format(Locale.getDefault(), "%.2f", stepWidth) : "--");

        // Zone times are in seconds and are integer-divided down to whole minutes for the
        // ixtetec_min pattern: e.g. 150 s shows as 2.
        hrLevel1Tips.setText(String.format(Locale.getDefault(), activity.getResources().getString(R.string.ixtetec_min), (sportRecord.heartRateLevel1 / 60)));
        hrLevel2Tips.setText(String.format(Locale.getDefault(), activity.getResources().getString(R.string.ixtetec_min), (sportRecord.heartRateLevel2 / 60)));
        hrLevel3Tips.setText(String.format(Locale.getDefault(), activity.getResources().getString(R.string.ixtetec_min), (sportRecord.heartRateLevel3 / 60)));
        hrLevel4Tips.setText(String.format(Locale.getDefault(), activity.getResources().getString(R.string.ixtetec_min), (sportRecord.heartRateLevel4 / 60)));
        hrLevel5Tips.setText(String.format(Locale.getDefault(), activity.getResources().getString(R.string.ixtetec_min), (sportRecord.heartRateLevel5 / 60)));
        hrLevel6Tips.setText(String.format(Locale.getDefault(), activity.getResources().getString(R.string.ixtetec_min), (sportRecord.heartRateLevel6 / 60)));

        // The full-screen widget receives both the detailed record and the brief.
        fullScreenChart.bindData(recordSummary, sportRecord);
        applyData();
    }

    public TDScrollView.OnScrollChangedListener scrollListener = new TDScrollView.OnScrollChangedListener() {

        @Override
        public void onScrolled(TDScrollView pullRefreshScrollView, int l, int t, int oldl, int oldt) {
            // Header alpha follows the vertical scroll offset and is clamped to 0..1. It reaches
            // full at 200: e.g. t = 50 gives 0.25.
            float subY = t / 200.0f;
            if (subY > 1) subY = 1;
            if (subY < 0) subY = 0;
            bgView.setAlpha(subY);
        }

        @Override
        public void onPullStart(TDScrollView pullRefreshScrollView) {
        }

        @Override
        public void onRestored(TDScrollView pullRefreshScrollView) {
        }
    };

    @Override
    public final void updateView() {
        // Clears old data and disables touch and tap highlighting. The later
        // setDrawHoleEnabled(true) overrides the earlier false, giving a transparent hole at 60%
        // radius.
        hrChart.clear();
        hrChart.setData(null);
        hrChart.setUsePercentValues(false);
        hrChart.getDescription().setEnabled(false);
        hrChart.setDrawHoleEnabled(false);

        hrChart.setTouchEnabled(false);
        hrChart.setHighlightPerTapEnabled(false);

        hrChart.setDrawHoleEnabled(true);
        hrChart.setHoleColor(Color.TRANSPARENT);
        hrChart.setHoleRadius(60.0f);
    }

    @Override
    public final void applyData() {
        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        // Negative zone times are clamped to 0. The six entries line up by index with the six
        // colors below, zone 1 to zone 6.
        entries.add(new PieEntry(Math.max(sportRecord.heartRateLevel1, 0)));
        entries.add(new PieEntry(Math.max(sportRecord.heartRateLevel2, 0)));
        entries.add(new PieEntry(Math.max(sportRecord.heartRateLevel3, 0)));
        entries.add(new PieEntry(Math.max(sportRecord.heartRateLevel4, 0)));
        entries.add(new PieEntry(Math.max(sportRecord.heartRateLevel5, 0)));
        entries.add(new PieEntry(Math.max(sportRecord.heartRateLevel6, 0)));

        colors.add(activity.getResources().getColor(R.color.ixtetec_sport_heart_level1));
        colors.add(activity.getResources().getColor(R.color.ixtetec_sport_heart_level2));
        colors.add(activity.getResources().getColor(R.color.ixtetec_sport_heart_level3));
        colors.add(activity.getResources().getColor(R.color.ixtetec_sport_heart_level4));
        colors.add(activity.getResources().getColor(R.color.ixtetec_sport_heart_level5));
        colors.add(activity.getResources().getColor(R.color.ixtetec_sport_heart_level6));

        PieDataSet dataSet = new PieDataSet(entries, "Handring Free brief");

        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);

        PieData pieData = new PieData(dataSet);
        // Slice values are not drawn and the legend is hidden, so the dataset label never shows;
        // invalidate redraws with the new data.
        pieData.setDrawValues(false);
        hrChart.setData(pieData);
        hrChart.getLegend().setEnabled(false);
        hrChart.invalidate();
    }

}
