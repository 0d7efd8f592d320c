/*
 * Shows one day of a week of sleep as a row with weekday, month-day, a ring chart of sleep phases,
 * total sleep time and a tag icon. The constructor inflates the layout, binds its views and styles
 * the chart, so a grey placeholder ring appears before any data arrives. The owner then calls
 * refresh with the day's AllData and SleepDataBrief, which redraws the labels and the ring. A tap
 * either shows a no-data tip or passes the AllData to the owning FragmentSleepMain2.
 */
package com.ixtetec.device.view.ui;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.ixtetec.device.R;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.SleepDataBrief;
import com.ixtetec.device.view.fragment.FragmentSleepMain2;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.TipsUtil;

import java.util.ArrayList;
import java.util.Locale;

public class UISleepMainWeekItem extends IxtetecRelativeLayout{
	private TextView mViewWeek;
	private TextView mViewDate;
	private PieChart mViewChart;
	private TextView mViewSleepTime;
	private ImageView mViewTag;

	/**
	 * Both stay null until refresh is called. Either may be null afterwards too; every reader
	 * checks for null first.
	 */
	private AllData mAllData = null;
	private SleepDataBrief mDataBrief = null;


	public UISleepMainWeekItem(FragmentActivity mActivity, BaseFragment mFragment){
		super(mActivity, mFragment);
		// The layout is inflated without a parent and then added as this layout's only child, so
		// mView holds every child view that findView looks up.
		mView = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_ui_sleep_main_week_item, null);
		addView(mView);
		findView();
		init();
	}

	private void findView() {
		mViewWeek = (TextView)mView.findViewById(R.id.sleep_main_week_item_week);
		mViewDate = (TextView)mView.findViewById(R.id.sleep_main_week_item_date);
		mViewChart = (PieChart)mView.findViewById(R.id.sleep_main_week_item_piechart);
		mViewTag = (ImageView)mView.findViewById(R.id.sleep_main_week_item_tag);
		mViewSleepTime = (TextView)mView.findViewById(R.id.sleep_main_week_item_sleep_time);
	}

	private void init(){
		mView.setOnClickListener(OnClick);
		// Runs while mDataBrief is still null, so the first setData call draws the four-slice
		// placeholder ring.
		GenerateLineData();
	}

	public void refresh(AllData data, SleepDataBrief brief){
		mAllData = data;
		mDataBrief = brief;
		
		// With no AllData the weekday and date labels keep whatever text they had before.
		if (mAllData != null) {
			mViewWeek.setText(DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_week), mAllData.date));
			mViewDate.setText(DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_md), mAllData.date));
		}
		
		// 睡眠满8小时高亮
		if(mDataBrief != null && mDataBrief.sleepLen >= 8 * 3600){
			// The threshold is 8 * 3600 = 28800 seconds. A sleepLen of 28800 lights the tag, and
			// 28799 leaves it in the plain text color.
			mViewTag.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_app_light));
		}else
			mViewTag.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_text_light));
		
		if(mDataBrief != null && mDataBrief.sleepLen > 0){
			// The hours and minutes come from sleepLen in seconds. For example, 30600 gives 30600
			// / 3600 = 8 hours and 30600 % 3600 / 60 = 30 minutes. Leftover seconds are dropped.
			mViewSleepTime.setText(String.format(Locale.getDefault(), mContext.getResources().getString(R.string.ixtetec_sleep_time_fm),
                    mDataBrief.sleepLen / 3600,
                    mDataBrief.sleepLen % 3600 / 60));
		} else
			mViewSleepTime.setText("--");
		
		// The ring is rebuilt on every refresh, so a null or empty brief turns it back into the
		// placeholder.
		setData();
	}

	private IxtetecOnMultiClickListener OnClick = new IxtetecOnMultiClickListener() {
		@Override
		public void onMultiClick(View v) {
			// With no AllData the tip is shown instead of calling the owner. Otherwise mOwner must
			// be a FragmentSleepMain2, or the cast throws ClassCastException.
			if(mAllData == null)
				TipsUtil.show(mContext, mContext.getResources().getString(R.string.ixtetec_sleep_no_data));
			else
				((FragmentSleepMain2)mOwner).clickItem(mAllData);
		}
	};
	
	private void GenerateLineData() {
		mViewChart.clear();
		mViewChart.setData(null);
		
		mViewChart.setUsePercentValues(false);
		mViewChart.getDescription().setEnabled(false);
		mViewChart.setDrawHoleEnabled(false);

		// The ring is only for display. Touch and tap highlighting are off, so it never reacts to
		// taps.
		mViewChart.setTouchEnabled(false);

		mViewChart.setHighlightPerTapEnabled(false);
		mViewChart.setDrawHoleEnabled(true);// 内圆是否绘制
		mViewChart.setHoleColor(Color.TRANSPARENT);// 内圆颜色，透明
		// A transparent hole at 85 percent of the radius leaves a thin ring, with the row's
		// background showing through the middle.
		mViewChart.setHoleRadius(85f);// 内圆半径占外圆的百分比

		setData();
	}

	/**
	 * Rebuilds the ring from mDataBrief. Slices are added in a fixed order (deep, shallow, kuai,
	 * sober), and each slice's color is added at the same index.
	 */
	private void setData() {
		ArrayList<PieEntry> entries = new ArrayList<>();
		ArrayList<Integer> colors = new ArrayList<>();
		
		// When there is no brief, or all four lengths are zero, four equal slices in the disabled
		// color draw a full grey ring. Without them the data set would be empty and no ring would
		// be drawn.
		if(mDataBrief == null || (mDataBrief.deepLen == 0 && mDataBrief.shallowLen == 0 && mDataBrief.kuaiLen == 0 && mDataBrief.soberLen == 0)){
			entries.add(new PieEntry(1));
			entries.add(new PieEntry(1));
			entries.add(new PieEntry(1));
			entries.add(new PieEntry(1));

			colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_edit_btn_disenable));
			colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_edit_btn_disenable));
			colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_edit_btn_disenable));
			colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_edit_btn_disenable));
		}else{
			// Only positive lengths get a slice, so phases with no time leave no zero-width gap.
			// For example, deep 3600 and shallow 7200 with nothing else give two slices filling
			// one third and two thirds of the ring.
			if(mDataBrief.deepLen > 0){
				entries.add(new PieEntry(mDataBrief.deepLen));
				colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_deep));
			}
			if(mDataBrief.shallowLen > 0){
				entries.add(new PieEntry(mDataBrief.shallowLen));
				colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_shallow));
			}
			if(mDataBrief.kuaiLen > 0){
				entries.add(new PieEntry(mDataBrief.kuaiLen));
				colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_kuai));
			}
			if(mDataBrief.soberLen > 0){
				entries.add(new PieEntry(mDataBrief.soberLen));
				colors.add(mContext.getResources().getColor(R.color.ixtetec_sleep_sober));
			}
		}
		
		PieDataSet	dataSet = new PieDataSet(entries, "Sleep brief");
		dataSet.setDrawIcons(false);
		dataSet.setSliceSpace(1f);//区块间隔
		dataSet.setSelectionShift(5f);//选中区域大小
		dataSet.setColors(colors);

		PieData data = new PieData(dataSet);
		// Value labels and the legend are both turned off, so the ring shows only colored slices.
		data.setDrawValues(false);
		
		mViewChart.setData(data);
		mViewChart.getLegend().setEnabled(false);
		// Forces a redraw so the new data appears at once and not only on the next layout pass.
		mViewChart.invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
