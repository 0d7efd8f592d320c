/*
 * Displays a bar chart of step counts for one day, one week or one month, choosing the layout by
 * the call used: UpdateAllData for a single day, or UpdateAllDatas for a list of days. Each update
 * reads cached step summaries and detailed records from LogicState. If something is missing, it
 * shows the loading text and asks the owning FragmentStepMain to start loading. The state listener
 * then reruns the same update once a matching result arrives. mChartData holds one entry per bar
 * and is shared by the update methods, setData and the chart's formatters and touch listeners. The
 * owner must be a FragmentStepMain, and Destory must be called to unregister the listener.
 */
package com.ixtetec.device.view.ui;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.ixtetec.device.R;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.StepData;
import com.ixtetec.device.logic.data.StepDataBrief;
import com.ixtetec.device.view.fragment.FragmentStepMain;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Wraps the inflated layout and switches between three overlapping views: the chart, a loading
 * text and a no-data text placed over the chart.
 */
public class UIStepMainItem extends IxtetecRelativeLayout {

	private IxtetecBarChart	mViewChart;
	private TextView		mViewLoading;
	private TextView		mViewNoData;

	/**
	 * The single day currently shown. It is null in week or month mode, and the listener nulls it
	 * before calling UpdateAllData again so the duplicate check there does not skip the refresh.
	 */
	private AllData				mAllData =				null;
	private StepDataBrief		mStepDataBrief =		null;
	/**
	 * The days of the current week or month view, kept so the listener can tell whether an
	 * arriving result belongs to this view.
	 */
	private ArrayList<AllData>	mAllDataArr =			new ArrayList<>();
	/**
	 * Axis labels: five clock times in day mode, seven weekday names in week mode, four dates in
	 * month mode.
	 */
	private ArrayList<String>	mXAxis =				new ArrayList<>();
	private int					mType = 0;								// 0-天模式， 1-周模式， 2-月模式
	/**
	 * One entry per bar, in bar order, so an entry's list index is its bar's x value.
	 */
	private ArrayList<ChartData> mChartData =			new ArrayList<>();
	
	/**
	 * Week and month bars fill stepDataBrief, while day bars fill data for one time slot; setData
	 * checks stepDataBrief first. allData supplies the date when a bar is selected.
	 */
	private class ChartData {
		StepDataBrief stepDataBrief = null;
		StepData.Data data = null;
		AllData allData = null;
	}

	/**
	 * Every callback ignores failed results (nonzero result), and each refresh only happens when
	 * the returned id belongs to what this view is showing.
	 */
	private LogicState.Listener	mStateListener = new LogicState.Listener() {
		@Override
		public void UpdateStepRet(int result, String err, long dataId) {
			if (result != 0)
				return;

			if (mAllData != null && dataId == mAllData.stepData) {
				AllData data = mAllData; 
				mAllData = null;
				UpdateAllData(data);
				return;
			}

			for (AllData data : mAllDataArr) {
				if (dataId == data.stepData) {
					// A copy is passed because UpdateAllDatas clears mAllDataArr before looping
					// over its argument, so passing the field itself would loop over an emptied
					// list.
					ArrayList<AllData> dataArr = new ArrayList<>(mAllDataArr);
					UpdateAllDatas(dataArr);
					return;
				}
			}
		}

		@Override
		public void GetStepRet(int result, String err, long dataId) {
			if (result != 0)
				return;

			// Only the detailed record for the current day's summary triggers a redraw.
			if (mAllData != null && mStepDataBrief != null && dataId == mStepDataBrief.dataId) {
				StepData data = LogicMgr.Get(LogicState.class).GetStepData(dataId);
				UpdateStepData(data);
			}
		}

		@Override
		public void GetStepBriefRet(int result, String err, Map<Long, Boolean> dataMap) {
			if (result != 0)
				return;

			// Only the key set of dataMap matters here; any returned id that belongs to the shown
			// day or days causes a full rerun.
			if (mAllData != null && dataMap.containsKey(mAllData.stepData)) {
				AllData data = mAllData;
				mAllData = null;
				UpdateAllData(data);
				return;
			}

			for (AllData data : mAllDataArr) {
				if (dataMap.containsKey(data.stepData)) {
					ArrayList<AllData> dataArr = new ArrayList<>(mAllDataArr);
					UpdateAllDatas(dataArr);
					return;
				}
			}
		}
	};

	public UIStepMainItem(FragmentActivity context, BaseFragment owner) {
		super(context, owner);

		// Inflated without a parent and then added as this layout's only child.
		mView = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_ui_step_main_item, null);
		addView(mView);

		findView();
		init();
	}

	// 初始化组件
	private void findView() {

		mViewChart = mView.findViewById(R.id.step_statistic_chart);
		mViewLoading = mView.findViewById(R.id.step_statistic_loading);
		mViewNoData = mView.findViewById(R.id.step_statistic_nodata);
	}

	// 初始化数据
	private void init() {

		mViewLoading.setVisibility(View.VISIBLE);
		mViewChart.setVisibility(View.INVISIBLE);
		mViewNoData.setVisibility(View.INVISIBLE);

		GenerateLineData();

		// Registered under this object's toString() key; it stays registered until Destory is
		// called.
		LogicMgr.Get(LogicState.class).AddListener(mStateListener, toString());
	}
	
	/**
	 * Returns to the loading state and drops all bar data; mType and mStepDataBrief keep their old
	 * values until the next update.
	 */
	public void InitView() {
		mAllData = null;
		mAllDataArr.clear();
		mChartData.clear();

		mViewLoading.setVisibility(View.VISIBLE);
		mViewChart.setVisibility(View.INVISIBLE);
		mViewNoData.setVisibility(View.INVISIBLE);
	}

	// 更新单天活动数据
	public void UpdateAllData(AllData allData) {

		// Switching to day mode; the five time labels span the 96 bars built in UpdateStepData.
		mType = 0;
		mXAxis.clear();
		mXAxis.add("00:00");
		mXAxis.add("06:00");
		mXAxis.add("12:00");
		mXAxis.add("18:00");
		mXAxis.add("23:59");

		// A stepData of -1 means the day has no record. With mChartData empty, setData draws one
		// zero bar per label, with a y maximum of 70, under the no-data text.
		if (allData == null || allData.stepData == -1) {
			mAllData = null;
			mAllDataArr.clear();
			mChartData.clear();

			mViewNoData.setVisibility(View.VISIBLE);
			mViewChart.setVisibility(View.VISIBLE);
			mViewLoading.setVisibility(View.INVISIBLE);
			setData();
			return;
		}

		// The same day is already displayed, so nothing is rebuilt; this is why the listener
		// clears mAllData first.
		if (mAllData != null && mAllData.stepData == allData.stepData)
			return;

		mAllData = allData;
		mAllDataArr.clear();
		mChartData.clear();

		mStepDataBrief = LogicMgr.Get(LogicState.class).GetStepDataBrief(allData.stepData);
		// The summary is not cached yet for a positive id, so the view shows loading and
		// GetStepBriefRet reruns this method later. Other ids with no summary fall through to the
		// no-data case below.
		if (mStepDataBrief == null && mAllData.stepData > 0) {
			mViewLoading.setVisibility(View.VISIBLE);
			mViewChart.setVisibility(View.INVISIBLE);
			mViewNoData.setVisibility(View.INVISIBLE);
			((FragmentStepMain)mOwner).BeginLoadData();
			return;
		}

		if (mStepDataBrief == null || mStepDataBrief.dataId == -1) {
			mViewNoData.setVisibility(View.VISIBLE);
			mViewChart.setVisibility(View.VISIBLE);
			mViewLoading.setVisibility(View.INVISIBLE);
			((FragmentStepMain)mOwner).EndLoadData();
			setData();
			return;
		}

		// The summary exists, but the 15-minute detail still has to be fetched; GetStepRet
		// continues from here.
		StepData data = LogicMgr.Get(LogicState.class).GetStepData(mStepDataBrief.dataId);
		if (data == null) {
			mViewLoading.setVisibility(View.VISIBLE);
			mViewChart.setVisibility(View.INVISIBLE);
			mViewNoData.setVisibility(View.INVISIBLE);
			((FragmentStepMain)mOwner).BeginLoadData();
			return;
		}

		UpdateStepData(data);
	}

	// 更新多天活动数据
	public void UpdateAllDatas(ArrayList<AllData> allDatas) {
		// An empty or null list is treated as still loading rather than as a period with no steps.
		if (allDatas == null || allDatas.isEmpty()) {
			mAllData = null;
			mXAxis.clear();
			mChartData.clear();
			mAllDataArr.clear();

			mViewLoading.setVisibility(View.VISIBLE);
			mViewChart.setVisibility(View.INVISIBLE);
			mViewNoData.setVisibility(View.INVISIBLE);
			((FragmentStepMain)mOwner).BeginLoadData();
			return;
		} else {
			mXAxis.clear();
			// Exactly seven days means week mode; any other size is month mode, which reads
			// entries 0, 9, 19 and the last one for its four labels, so a month list must hold at
			// least 20 days.
			if (allDatas.size() == 7) {		// 周模式
				mType = 1;
				mXAxis.add(mContext.getResources().getString(R.string.ixtetec_monday));
				mXAxis.add(mContext.getResources().getString(R.string.ixtetec_tuesday));
				mXAxis.add(mContext.getResources().getString(R.string.ixtetec_wednesday));
				mXAxis.add(mContext.getResources().getString(R.string.ixtetec_thursday));
				mXAxis.add(mContext.getResources().getString(R.string.ixtetec_friday));
				mXAxis.add(mContext.getResources().getString(R.string.ixtetec_saturday));
				mXAxis.add(mContext.getResources().getString(R.string.ixtetec_sunday));
			} else {						// 月模式
				mType = 2;
				String formatter = mContext.getResources().getString(R.string.ixtetec_date_form_md);
				mXAxis.add(DateUtil.timeToDate(formatter, allDatas.get(0).date));
				mXAxis.add(DateUtil.timeToDate(formatter, allDatas.get(9).date));
				mXAxis.add(DateUtil.timeToDate(formatter, allDatas.get(19).date));
				mXAxis.add(DateUtil.timeToDate(formatter, allDatas.get(allDatas.size() - 1).date));
			}
		}

		// Clearing mAllData marks multi-day mode, so later single-day callbacks no longer match.
		mAllData = null;
		mChartData.clear();
		mAllDataArr.clear();

		boolean hasData = false;
		boolean hasBrief = false;
		for (AllData allData : allDatas) {
			mAllDataArr.add(allData);
			// A day without a record still gets a bar slot holding a fresh StepDataBrief, so bar
			// positions stay aligned with the days.
			if (allData.stepData == -1) {
				ChartData data = new ChartData();
				data.allData = allData;
				data.stepDataBrief = new StepDataBrief();
				mChartData.add(data);
				continue;
			}

			StepDataBrief dataBrief = LogicMgr.Get(LogicState.class).GetStepDataBrief(allData.stepData);
			// The summary is not cached; a placeholder keeps the slot, and hasBrief records that a
			// load is still pending.
			if (dataBrief == null) {
				ChartData data = new ChartData();
				data.allData = allData;
				data.stepDataBrief = new StepDataBrief();
				mChartData.add(data);
				hasBrief = true;
				continue;
			}

			// Once any day has positive steps, hasData stays true.
			hasData = hasData ? true : dataBrief.stepNum > 0;

			ChartData data = new ChartData();
			data.allData = allData;
			data.stepDataBrief = dataBrief;
			mChartData.add(data);
		}

		// Any real data shows the chart at once, even if some summaries are still pending; those
		// bars are refreshed when GetStepBriefRet arrives. Only when nothing has data does a
		// pending load show loading; otherwise the flat placeholder chart appears with the no-data
		// text.
		if (hasData) {
			mViewChart.setVisibility(View.VISIBLE);
			mViewLoading.setVisibility(View.INVISIBLE);
			mViewNoData.setVisibility(View.INVISIBLE);
			((FragmentStepMain)mOwner).EndLoadData();
			setData();
		} else if (hasBrief) {
			mViewLoading.setVisibility(View.VISIBLE);
			mViewChart.setVisibility(View.INVISIBLE);
			mViewNoData.setVisibility(View.INVISIBLE);
			((FragmentStepMain)mOwner).BeginLoadData();
		} else {
			mChartData.clear();

			mViewNoData.setVisibility(View.VISIBLE);
			mViewChart.setVisibility(View.VISIBLE);
			mViewLoading.setVisibility(View.INVISIBLE);
			((FragmentStepMain)mOwner).EndLoadData();
			setData();
		}
	}

	// 更新单天活动数据
	private void UpdateStepData(StepData stepData) {

		mViewChart.setVisibility(View.VISIBLE);
		mViewLoading.setVisibility(View.INVISIBLE);
		mViewNoData.setVisibility(View.INVISIBLE);
		((FragmentStepMain)mOwner).EndLoadData();

		mChartData.clear();

		int stepSum = 0;
		int time_slot = 60 * 15;
		int slot_count = 86400 / time_slot;
		int data_index = 0;
		for (int i = 0; i < slot_count; ++i) {
			StepData.Data data = new StepData.Data();
			// A segment that crosses a slot boundary is not advanced past at the break, so the
			// next slot picks up its remainder.
			while (stepData.getDatasSize() > data_index) {
				StepData.Data item = stepData.getData(data_index);

				// Case one: the segment starts in this slot. If it also ends here, it is added
				// whole and the loop moves to the next segment.
				if (item.begin >= i * time_slot && item.begin < (i + 1) * time_slot) {
					if (item.end < (i + 1) * time_slot) {
						data.stepNum += item.stepNum;
						data.walkLen += item.walkLen;
						data.floor += item.floor;
						data.burning += item.burning;

						// A begin of 0 is treated as "not set yet", so only the first contributing
						// segment fixes the slot's begin time.
						if (data.begin == 0)
							data.begin = item.begin;
						data.end = item.end;

						++data_index;
						continue;
					}

					// Worked example: a segment from 600 to 1200 with 60 steps gives slot 0 (0 to
					// 900) a share of (900 - 600) / 600 = 0.5, so 30 steps. Slot 1 then gets the
					// other 30 through the next case.
					float value = (float)((i + 1) * time_slot - item.begin) / (float)(item.end - item.begin);

					data.stepNum += item.stepNum * value;
					data.walkLen += item.walkLen * value;
					data.floor += item.floor * value;
					data.burning += item.burning * value;

					if (data.begin == 0)
						data.begin = item.begin;
					data.end = (i + 1) * time_slot;
					break;
				}

				// Case two: the segment ends in this slot but started in an earlier one, so only
				// the tail share counts, and the segment is then used up.
				if (item.end >= i * time_slot && item.end < (i + 1) * time_slot) {
					if (item.begin > i * time_slot) {
						data.stepNum += item.stepNum;
						data.walkLen += item.walkLen;
						data.floor += item.floor;
						data.burning += item.burning;

						if (data.begin == 0)
							data.begin = item.begin;
						data.end = item.end;

						++data_index;
						continue;
					}

					float value = (float)(item.end - i * time_slot) / (float)(item.end - item.begin);

					data.stepNum += item.stepNum * value;
					data.walkLen += item.walkLen * value;
					data.floor += item.floor * value;
					data.burning += item.burning * value;

					if (data.begin == 0)
						data.begin = i * time_slot;
					data.end = item.end;

					++data_index;
					continue;
				}

				// Case three: the segment covers the whole slot and adds 900 / duration of its
				// values. It is not advanced, so later slots keep splitting it.
				if (item.begin <= i * time_slot && item.end >= (i + 1) * time_slot) {
					float value = (float)time_slot / (float)(item.end - item.begin);

					data.stepNum += item.stepNum * value;
					data.walkLen += item.walkLen * value;
					data.floor += item.floor * value;
					data.burning += item.burning * value;

					if (data.begin == 0)
						data.begin = i * time_slot;
					data.end = (i + 1) * time_slot;
				}

				// A segment that starts after this slot stops the inner loop and waits for a later
				// slot.
				break;
			}

			ChartData chartData = new ChartData();
			// Every slot bar carries the day's AllData so a selected bar can report its date.
			chartData.allData = mAllData;
			chartData.data = data;
			stepSum += data.stepNum;
			mChartData.add(chartData);
		}

		// The chart is drawn before the zero check, so an all-zero day still shows its axes
		// beneath the no-data text.
		setData();
		if (stepSum < 1) {
			mViewNoData.setVisibility(View.VISIBLE);
			mViewChart.setVisibility(View.VISIBLE);
			mViewLoading.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The listener is not removed here; that is only done in Destory.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	// 生成图表数据
	private void GenerateLineData() {

		// Runs once from init, while mType is still 0. setData later reapplies the mode-dependent
		// axis settings.
		mViewChart.clear();
		mViewChart.setData(null);

		mViewChart.setDrawGridBackground(true);
		mViewChart.setBackgroundColor(mContext.getResources().getColor(R.color.ixtetec_transparent));
		mViewChart.setGridBackgroundColor(mContext.getResources().getColor(R.color.ixtetec_transparent));

		// 设置图表边距
		if (mType == 1)
			mViewChart.setExtraRightOffset(0f);
		else
			mViewChart.setExtraRightOffset(0f);
		mViewChart.setExtraLeftOffset(0f);
		mViewChart.setExtraTopOffset(10f);
		mViewChart.setExtraBottomOffset(10f);
		mViewChart.setMinOffset(0f);

		// no description text
		mViewChart.getDescription().setEnabled(false);

		// 设置可选中
		mViewChart.setTouchEnabled(true);

		// 设置可拖拽
		mViewChart.setDragEnabled(true);

		// 禁止拉伸
		mViewChart.setScaleEnabled(false);

		YAxis mViewLeftAxis = mViewChart.getAxisLeft();
		// Forces six evenly spaced labels from 0 up to the maximum set in setData.
		mViewLeftAxis.setLabelCount(6, true);
		mViewLeftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		mViewLeftAxis.setSpaceTop(10f);
		mViewLeftAxis.setSpaceBottom(0f);
		mViewLeftAxis.setAxisMinimum(0f);
		mViewLeftAxis.setDrawGridLines(true);
		mViewLeftAxis.setTextColor(mContext.getResources().getColor(R.color.ixtetec_gray_font));
		mViewLeftAxis.setTextSize(8);
		mViewLeftAxis.setDrawAxisLine(false);
		mViewLeftAxis.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				// Values above 1000 are shown in thousands with one decimal, for example 2500
				// becomes "2.5k"; exactly 1000 stays "1000".
				if (value > 1000f) {
					String string = String.format(Locale.getDefault(), "%.1f", value / 1000f);
					return string + "k";
				}
				return String.valueOf((int)value);
			}
		});

		YAxis mViewRightAxis = mViewChart.getAxisRight();
		mViewRightAxis.setEnabled(false);
		mViewRightAxis.setSpaceTop(10f);
		mViewRightAxis.setSpaceBottom(0f);

		mViewChart.setPinchZoom(false);

		XAxis mViewXAxis = mViewChart.getXAxis();
		// Day and month modes force exactly one label per mXAxis entry at even spacing; week mode
		// passes the count as a hint, so labels can fall on bar positions.
		if (mType == 0 || mType == 2) {
			mViewXAxis.setLabelCount(mXAxis.size(), true);
		} else if (mType == 1)
			mViewXAxis.setLabelCount(mXAxis.size());
		mViewXAxis.setTextColor(mContext.getResources().getColor(R.color.ixtetec_gray_font));
		mViewXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		mViewXAxis.setAvoidFirstLastClipping((mType == 0 || mType == 2));
		mViewXAxis.setTextSize(8);
		mViewXAxis.setDrawGridLines(false);
		mViewXAxis.setDrawAxisLine(false);
		mViewXAxis.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				String result = "";
				if (mType == 0 || mType == 2) {
					if (mChartData.isEmpty()) {
						// With only placeholder bars, the position is scaled by (n - 1) / n and
						// wrapped; for example, with 5 labels a value of 2 gives 2.9 * 4 / 5 =
						// 2.32, so label index 2.
						result = mXAxis.get((int)((value + 0.9f) * (mXAxis.size() - 1) / mXAxis.size()) % mXAxis.size());
					} else {
						// Each label covers bars / (labels - 1) bars. With 96 bars and 5 labels
						// that is 24, so a value of 47.5 gives 48.4 / 24 = 2, which is "12:00".
						int idx = (int)((value + 0.9) / ((float) mChartData.size() / (float) (mXAxis.size() - 1)));
						if (idx >= 0 && idx < mXAxis.size()) {
							result = mXAxis.get(idx);
						}
					}
				} else if (mType == 1) {
					// In week mode the bar index is used directly as the weekday label, with a
					// bounds check.
					if ((int)value < mXAxis.size() && (int)value >= 0)
						result = mXAxis.get((int)value);
				}
				return result;
			}
		});

		setData();

		mViewChart.setOnChartGestureListener(new OnChartGestureListener() {
			@Override
			public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

			}

			@Override
			public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
				// Highlighting is off by default and is turned on only during a long press, so
				// ending the gesture turns it off again and returns the owner to its day view.
				if (mChartData.isEmpty())
					return;
				IBarDataSet set = mViewChart.getData().getDataSetByIndex(0);
				set.setHighlightEnabled(false);
		
				((FragmentStepMain)mOwner).ShowDayData();
			}

			@Override
			public void onChartLongPressed(MotionEvent me) {
				if (mChartData.isEmpty())
					return;
				IBarDataSet set = mViewChart.getData().getDataSetByIndex(0);
				set.setHighlightEnabled(true);

				// Highlights the bar under the finger on data set 0; this highlight is what fires
				// onValueSelected below.
				Highlight h = mViewChart.getHighlighter().getHighlight(me.getX(), me.getY());
				mViewChart.highlightValue(h.getX(), 0);

				((FragmentStepMain)mOwner).ItemLongClick();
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
				FragmentStepMain fragment = (FragmentStepMain)mOwner;
				// The entry data is the ChartData attached in setData. A bar is reported only if
				// it has positive steps, either from its summary or from its time slot.
				ChartData data = (ChartData) e.getData();

				if ((data.stepDataBrief != null && data.stepDataBrief.stepNum > 0)
				|| (data.data != null && data.data.stepNum > 0))
					fragment.ShowTimeData(data.stepDataBrief, data.data, data.allData.date);
			}

			@Override
			public void onNothingSelected() {

			}
		});
	}

	private void setData() {

		// Runs on every update because mType can change after GenerateLineData first configured
		// the axes.
		if (mType == 1)
			mViewChart.setExtraRightOffset(0f);
		else
			mViewChart.setExtraRightOffset(0f);

		XAxis mViewXAxis = mViewChart.getXAxis();
		if (mType == 0 || mType == 2) {
			mViewXAxis.setLabelCount(mXAxis.size(), true);
		} else if (mType == 1)
			mViewXAxis.setLabelCount(mXAxis.size());
		mViewXAxis.setAvoidFirstLastClipping((mType == 0 || mType == 2));

		ArrayList<BarEntry> BarEntries = new ArrayList<>();
		// With no bar data, one zero bar per label is drawn so the axis and its labels still
		// appear.
		if (mChartData.isEmpty()) {
			for (int i = 0, count = mXAxis.size(); i < count; ++i) {
				BarEntries.add(new BarEntry(i, 0));
			}

			mViewChart.getAxisLeft().setAxisMinimum(0f);
			mViewChart.getAxisLeft().setAxisMaximum(70f);
		} else {
			int max = 0;
			int idx = 0;
			for (ChartData data : mChartData) {
				// Summary bars come first; day-mode slot bars have no summary, so their data is
				// used instead.
				if (data.stepDataBrief != null) {
					BarEntries.add(new BarEntry(idx, data.stepDataBrief.stepNum, data));
					max = Math.max(max, data.stepDataBrief.stepNum);
				} else if (data.data != null) {
					BarEntries.add(new BarEntry(idx, data.data.stepNum, data));
					max = Math.max(max, data.data.stepNum);
				}
				++idx;
			}

			// The y maximum never goes below 70, so small counts do not fill the whole height; a
			// peak of 40 still uses 70.
			max = Math.max(max, 70);

			mViewChart.getAxisLeft().setAxisMinimum(0f);
			mViewChart.getAxisLeft().setAxisMaximum(max);
		}

		// Reuses the existing data set so its color and flags stay; only the first call creates
		// the set and turns on fitted bars.
		if (mViewChart.getData() != null && mViewChart.getData().getDataSetCount() > 0) {
			BarDataSet set = (BarDataSet) mViewChart.getData().getDataSetByIndex(0);
			set.setValues(BarEntries);

			mViewChart.getData().notifyDataChanged();
			mViewChart.notifyDataSetChanged();
		} else {
			BarDataSet set = new BarDataSet(BarEntries, "StepData");
			set.setDrawIcons(false);
			set.setDrawValues(false);
			set.setHighlightEnabled(false);
			set.setColor(ContextCompat.getColor(mContext, R.color.ixtetec_step_chart2));

			ArrayList<IBarDataSet> dataSets = new ArrayList<>();
			dataSets.add(set);

			BarData data = new BarData(dataSets);
			data.setValueTextSize(10f);
			// Each bar takes 0.8 of its unit width, which leaves a gap between neighbours.
			data.setBarWidth(0.8f);

			mViewChart.setData(data);
			mViewChart.setFitBars(true);
		}

		mViewChart.getLegend().setEnabled(false);

		mViewChart.invalidate();
	}

	/**
	 * Must be called when the view is discarded; otherwise LogicState keeps this listener and
	 * keeps calling into the view.
	 */
	public void Destory() {
		LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
	}
}
