/*
 * A heart-rate line chart panel that can leave its normal place in the layout, fill the screen in
 * landscape, and then return. setData fills the average and maximum labels and rebuilds the chart
 * points. setScreenOrientation switches the window flags, action bar, header row and requested
 * orientation, then starts a 100 ms poll that moves the view once the requested orientation
 * matches. Three fields carry state between these steps: mIsFullScreen is the mode last asked for,
 * mIsVisibleFullScreen records whether the view has been moved for that mode, and
 * mViewPortraitParent keeps the original parent to return to. onConfigurationChanged can finish
 * the move before the poll does, and the host must forward back presses to onBackPressed.
 */
package com.ixtetec.device.view.ui;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.data.HandringSportFreeData;
import com.ixtetec.device.logic.data.HandringSportFreeDataBrief;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Locale;

public class UIHandringFreeFullScreenChart extends IxtetecRelativeLayout {

    /**
     * Orientation codes for setScreenOrientation. Portrait takes the portrait branch and any other value
     * takes the landscape branch, so Landscape and Landscape_Reverse behave the same there.
     */
    private static final int Orientation_Portrait            = 0;
    private static final int Orientation_Landscape           = 1;
    private static final int Orientation_Landscape_Reverse   = 2;

    private ImageView mViewBtnBack;
    private ImageView mViewBtnFullScreen;

    private LinearLayout mViewMaxHrRoot;

    private TextView mViewHrAve;
    private TextView mViewHrMax;

    private IxtetecLineChart mViewChart;

    /**
     * Parent the view had before its first move into the content root. It is saved once, used to
     * put the view back on return to portrait, and then cleared to null.
     */
    private ViewGroup mViewPortraitParent;

    private HandringSportFreeData mData;
    private HandringSportFreeDataBrief mDataBrief;

    private boolean mIsFullScreen = false;
    /**
     * Reset to false at each mode switch and set true by turnPortrait or turnLandscape. Whichever
     * of the poll or onConfigurationChanged moves the view first wins, and the other then returns
     * early.
     */
    private boolean mIsVisibleFullScreen = false;
    private int mOrientation = Orientation_Portrait;

    //region PUBLIC FUNC

    public UIHandringFreeFullScreenChart(FragmentActivity context, BaseFragment owner)
    {
        super(context, owner);

        mViewPortraitParent = null;
        mData = null;
        mDataBrief = null;

        mView = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_ui_handring_free_fullscreen_chart, null);
        addView(mView);

        // These MATCH_PARENT params stay on the view, so when it is added to the content root
        // without params it fills the screen.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        findView();
        init();
    }

    //endregion


    //region PRIVATE FUNC

    private void findView(){

        mViewBtnBack = (ImageView)mView.findViewById(R.id.handring_free_fullscreen_back);
        mViewBtnFullScreen = (ImageView)mView.findViewById(R.id.handring_free_fullscreen_btn);
        mViewMaxHrRoot = (LinearLayout)mView.findViewById(R.id.handring_free_fullscreen_hr_info_root);
        mViewHrAve = (TextView)mView.findViewById(R.id.handring_free_fullscreen_heartrate_ave);
        mViewHrMax = (TextView)mView.findViewById(R.id.handring_free_fullscreen_heartrate_max);
        mViewChart = (IxtetecLineChart)mView.findViewById(R.id.handring_free_fullscreen_chart);
    }

    private void init(){

        mViewBtnBack.setOnClickListener(OnBack);
        mViewBtnFullScreen.setOnClickListener(OnFullScreen);

        // Only configures the empty chart; its points arrive later through setData.
        GenerateLineData();
    }

    /**
     * A null brief shows "--" in both labels, but the chart is still rebuilt from data, taking its
     * start time from the first record instead.
     */
    public void setData(HandringSportFreeData data, HandringSportFreeDataBrief dataBrief)
    {
        mData = data;
        mDataBrief = dataBrief;

        if (mDataBrief != null)
        {
            mViewHrAve.setText(String.valueOf(mDataBrief.aveHeartRate));
            mViewHrMax.setText(String.valueOf(mDataBrief.maxHeartRate));
        }
        else
        {
            mViewHrAve.setText("--");
            mViewHrMax.setText("--");
        }

        setData();
    }

    @SuppressWarnings("deprecation")
    private void setScreenOrientation(int orientation)
    {
        if (orientation == Orientation_Portrait)
        {
            // Already in portrait mode, so repeated back presses or back-button taps do nothing.
            if (!mIsFullScreen)
                return;

            mIsFullScreen = false;
            mIsVisibleFullScreen = false;
            // The poll is started first, but its Handler posts to the current thread's queue. As a
            // result, the setRequestedOrientation call at the end of this branch runs before the
            // first check.
            turnPortraitDelayed();

            mViewBtnBack.setImageResource(R.drawable.ixtetec_sport_free_record_hr_icon);
            mViewBtnBack.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_transparent));
            mViewBtnFullScreen.setVisibility(VISIBLE);
            // Restores the 70 dp header row that the landscape branch collapses to zero height, so
            // the chart shrinks back under it.
            mViewMaxHrRoot.getLayoutParams().height = DisplayUtil.dp2px(70);
            mViewMaxHrRoot.setVisibility(VISIBLE);
            // Both branches re-apply the same axis span of 0 to the maximum heart rate that
            // GenerateLineData sets.
            mViewChart.getAxisLeft().setAxisMaximum(LogicMgr.Get(LogicMine.class).GetMaxHeartRate());
            mViewChart.getAxisLeft().setAxisMinimum(0);

            mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            ActionBar actionBar = mContext.getActionBar();
            if (actionBar != null)
            {
                actionBar.show();
            }

            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        else
        {
            if (mIsFullScreen)
            {
                // Already full screen: only the orientation is requested again, without restarting
                // the poll or touching flags.
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                return;
            }

            mIsFullScreen = true;
            mIsVisibleFullScreen = false;
            turnLandscapeDelayed();

            mViewBtnBack.setImageResource(R.drawable.ixtetec_back);
            mViewBtnBack.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_black));
            mViewBtnFullScreen.setVisibility(INVISIBLE);
            // Zero height plus INVISIBLE takes the header row out of the layout, giving the chart
            // the full screen height.
            mViewMaxHrRoot.getLayoutParams().height = 0;
            mViewMaxHrRoot.setVisibility(INVISIBLE);
            mViewChart.getAxisLeft().setAxisMaximum(LogicMgr.Get(LogicMine.class).GetMaxHeartRate());
            mViewChart.getAxisLeft().setAxisMinimum(0);

            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // These immersive flags hide the status and navigation bars. The portrait branch
            // clears FLAG_FULLSCREEN on the window again.
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);

            ActionBar actionBar = mContext.getActionBar();
            if (actionBar != null)
            {
                actionBar.hide();
            }

            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Does nothing when the view has no parent or its parent is not a ViewGroup.
     */
    public void removeFromParent()
    {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup)
        {
            ((ViewGroup)parent).removeView(this);
        }
    }

    // polls until the requested orientation is applied, then moves the view back
    private void turnPortraitDelayed()
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Ends the chain once the move has been done, either by turnPortrait or through
                // onConfigurationChanged.
                if (mIsVisibleFullScreen)
                    return;

                // Compares against the requested orientation, not the current screen orientation,
                // and reposts every 100 ms until they match.
                if (mContext.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
                {
                    turnPortrait();
                }
                else
                {
                    turnPortraitDelayed();
                }
            }
        }, 100);
    }

    /**
     * Marks the move as done. The view is only reparented when a parent was saved, so while it is
     * still inline, as on a configuration change before any full-screen switch, this only sets the
     * flag.
     */
    private void turnPortrait()
    {
        mIsVisibleFullScreen = true;

        if (mViewPortraitParent != null)
        {
            removeFromParent();
            mViewPortraitParent.addView(this);
            mViewPortraitParent = null;
        }
    }

    // polls until the requested orientation is applied, then moves the view to the content root
    private void turnLandscapeDelayed()
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mIsVisibleFullScreen)
                    return;

                // This chain ends only once landscape is requested. If portrait is requested
                // meanwhile, the portrait poll performs the move, and that sets the flag that
                // stops this one.
                if (mContext.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                {
                    turnLandscape();
                }
                else
                {
                    turnLandscapeDelayed();
                }
            }
        }, 100);
    }

    private void turnLandscape()
    {
        mIsVisibleFullScreen = true;

        // The original parent is saved only when none is kept. That way a repeat call while
        // already in the content root cannot overwrite it with the content root itself.
        if (mViewPortraitParent == null)
        {
            mViewPortraitParent = (ViewGroup)getParent();
        }

        // Detaching first is required, because adding a view that still has a parent to the
        // content root throws IllegalStateException.
        removeFromParent();

        ((ViewGroup)mContext.findViewById(android.R.id.content)).addView(this);
    }

    private void GenerateLineData()
    {
        // Dropping the data makes the first setData call take the branch that builds a new data
        // set.
        mViewChart.clear();
        mViewChart.setData(null);

        //region chart config
        mViewChart.setDrawGridBackground(true);
        mViewChart.setBackgroundColor(mContext.getResources().getColor(R.color.ixtetec_transparent));
        mViewChart.setGridBackgroundColor(mContext.getResources().getColor(R.color.ixtetec_transparent));
        mViewChart.setExtraRightOffset(10);
        mViewChart.setExtraLeftOffset(0);
        mViewChart.setExtraTopOffset(10);
        mViewChart.setExtraBottomOffset(10);
        mViewChart.setMinOffset(0);
        // no description text
        mViewChart.getDescription().setEnabled(false);
        // enable touch gestures
        mViewChart.setTouchEnabled(true);
        // enable dragging, disable scaling
        mViewChart.setDragEnabled(true);
        mViewChart.setScaleEnabled(false);
        mViewChart.getAxisLeft().setLabelCount(7);
        mViewChart.getAxisLeft().setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        mViewChart.getAxisLeft().setTextColor(mContext.getResources().getColor(R.color.ixtetec_gray_font));
        mViewChart.getAxisLeft().setTextSize(8);
        mViewChart.getAxisLeft().setDrawGridLines(true);
        mViewChart.getAxisLeft().setDrawAxisLine(false);
        mViewChart.getAxisLeft().setAxisMaximum(LogicMgr.Get(LogicMine.class).GetMaxHeartRate());
        mViewChart.getAxisLeft().setAxisMinimum(0);
        // Labels above 1000 are shown in thousands with one decimal, so 1500 becomes "1.5k ".
        // Other values are truncated to an integer, so 72.9 becomes "72 ". The default locale sets
        // the decimal separator.
        mViewChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                if (value > 1000)
                {
                    return String.format(Locale.getDefault(), "%.1f", value / 1000.0f) + "k ";
                }
                else
                {
                    return String.format(Locale.getDefault(), "%d ", (int)value);
                }
            }
        });
        mViewChart.getAxisRight().setEnabled(false);
        // disable pinch zoom
        mViewChart.setPinchZoom(false);
        XAxis xAxis = mViewChart.getXAxis();
        xAxis.setLabelCount(6);
        xAxis.setTextColor(mContext.getResources().getColor(R.color.ixtetec_gray_font));
        xAxis.setTextSize(8);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        //endregion
    }

    /**
     * Builds entries with x in minutes since the session start and y as heart rate. It then either
     * updates the existing chart data or installs a new data set.
     */
    private void setData() {

        ArrayList<Entry> values = new ArrayList<>();

        // With no data, 40 placeholder points at -100 are added, below the axis minimum of 0.
        if ((mData == null) || (mData.GetDataSize() < 1))
        {
            for(int i = 0; i < 40; i++)
            {
                values.add(new Entry(i, -100));
            }
        }
        else
        {
            int beginTime = 0;

            // The start time comes from the brief when present, otherwise from the first record's
            // begin.
            if (mDataBrief == null)
            {
                beginTime = mData.GetData(0).begin;
            }
            else
            {
                beginTime = mDataBrief.time;
            }

            // A first point at x = 0 uses the first record's rate, each record is plotted at the
            // midpoint of its begin and end, and a last point sits at the last record's end. For
            // example, beginTime 1000 and one record from 1000 to 1120 with rate 90 give points
            // (0, 90), (1.0, 90) and (2.0, 90).
            values.add(new Entry(0.0f, (float)mData.GetData(0).heartRate));

            for (HandringSportFreeData.Data d : mData.GetDatas())
            {
                float valTime = (d.begin + d.end) / 2.0f;

                values.add(new Entry((valTime - beginTime) / 60.0f, (float)d.heartRate));
            }

            values.add(new Entry((mData.GetData(mData.GetDataSize() - 1).end - beginTime) / 60.0f
                    , (float)mData.GetData(mData.GetDataSize() - 1).heartRate));
        }

        // Reuses the first data set only when the chart already holds more than one. Otherwise a
        // new single-set LineData replaces whatever is there.
        if (mViewChart.getData() != null &&
                mViewChart.getData().getDataSetCount() > 1) {

            LineDataSet set1 = (LineDataSet) mViewChart.getData().getDataSetByIndex(0);

            // Fewer than five points get circles so a short session stays visible. The
            // single-record example above yields three points, so they are drawn with circles.
            if (values.size() < 5)
            {
                set1.setDrawCircles(true);
                set1.setCircleColor(mContext.getResources().getColor(R.color.ixtetec_heart_head));
            }
            else
                set1.setDrawCircles(false);

            set1.setValues(values);
            mViewChart.getData().notifyDataChanged();
            mViewChart.notifyDataSetChanged();
        }
        else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(values, "HeartRateData");
            set1.setDrawIcons(false);

            // hide values
            set1.setDrawValues(false);

            // Cubic Bezier mode with intensity 0.2 smooths the line between the sparse record
            // points.
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);

            set1.setCubicIntensity(0.2f);

            // line color
            set1.setColor(mContext.getResources().getColor(R.color.ixtetec_heart_head));
            // line thickness
            set1.setLineWidth(2.5f);
            // no point circles
            set1.setDrawCircles(false);
            set1.setDrawCircleHole(false);

            // set the filled area
            set1.setDrawFilled(true);
            // disable highlighting
            set1.setHighlightEnabled(false);
            set1.setHighLightColor(ContextCompat.getColor(mContext, R.color.ixtetec_heart_head1));
            set1.setHighlightLineWidth(1);
            if (values.size() < 5)
            {
                set1.setDrawCircles(true);
                set1.setCircleColor(mContext.getResources().getColor(R.color.ixtetec_heart_head));
            }
            else
                set1.setDrawCircles(false);

            // set the filled area
            if (Utils.getSDKInt() >= 18)
            {
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ixtetec_fade_free_hr_fullscreen_chart);
                set1.setFillDrawable(drawable);
            }
            else
            {
                set1.setFillColor(ContextCompat.getColor(mContext, R.color.ixtetec_heart_head1));
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            data.setDrawValues(false);

            // set data
            mViewChart.setData(data);
        }

        mViewChart.getLegend().setEnabled(false);
        mViewChart.invalidate();
    }
    //endregion


    //region CLICK EVENT

    private IxtetecOnMultiClickListener OnBack = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {

            // Always asks for portrait. In portrait mode setScreenOrientation returns at once, so the
            // button then does nothing.
            setScreenOrientation(Orientation_Portrait);
        }
    };

    private IxtetecOnMultiClickListener OnFullScreen = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {

            // Toggles the mode: from full screen back to portrait, otherwise into landscape.
            if (mIsFullScreen)
            {
                setScreenOrientation(Orientation_Portrait);
            }
            else
            {
                if (mOrientation == Orientation_Landscape_Reverse)
                {
                    setScreenOrientation(Orientation_Landscape_Reverse);
                }
                else
                {
                    setScreenOrientation(Orientation_Landscape);
                }
            }
        }
    };

    //endregion


    //region LIFE EVENT

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Finishes a pending move when the configuration change arrives before the poll sees the
        // requested orientation. The move sets mIsVisibleFullScreen, which also stops the poll.
        if (mIsVisibleFullScreen)
        {
            return;
        }

        if (mIsFullScreen)
        {
            turnLandscape();
        }
        else
        {
            turnPortrait();
        }
    }

    /**
     * Returns true when the press was used to leave full screen, so the caller should then skip
     * its own back handling. False leaves the press to the caller.
     */
    public boolean onBackPressed()
    {
        if (mIsFullScreen)
        {
            setScreenOrientation(Orientation_Portrait);
            return true;
        }

        return false;
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
    }

    //endregion


}
