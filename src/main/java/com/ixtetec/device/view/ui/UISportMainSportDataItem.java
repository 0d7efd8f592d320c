/*
 * Shows one summary row on the sport main screen: daily steps, heart rate, sleep, or a single
 * free-sport record. One layout serves every kind. Each Refresh overload stores its brief, clears
 * the other three and shows only the matching group of views, so which brief is non-null decides
 * both the content and what a tap opens. A free-sport record whose detail data is not yet loaded
 * sets a pending flag and shows a loading dialog; the LogicState listener registered in init opens
 * the record when the matching result arrives. The owner must call onDestroy to remove that
 * listener.
 */
package com.ixtetec.device.view.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetec.device.R;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.DeviceSettingData;
import com.ixtetec.device.logic.data.HandRingSportSettingData;
import com.ixtetec.device.logic.data.HandringSportFreeDataBrief;
import com.ixtetec.device.logic.data.HeartRateDataBrief;
import com.ixtetec.device.logic.data.SleepDataBrief;
import com.ixtetec.device.logic.data.StepDataBrief;
import com.ixtetec.device.view.fragment.FragmentHandringFreeRecord;
import com.ixtetec.device.view.fragment.FragmentHeartRateMain;
import com.ixtetec.device.view.fragment.FragmentSleepMain2;
import com.ixtetec.device.view.fragment.FragmentStepMain;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.LoadingUtil;

import java.util.Locale;

public class UISportMainSportDataItem extends IxtetecRelativeLayout{
	private ImageView mViewIcon;
	private TextView mViewName;
	private TextView mViewBeginTime;
	private View mViewLine;

	private RelativeLayout mViewStepRoot;//步数view
	private RelativeLayout mViewHrRoot;//心率view
	private RelativeLayout mViewSleepRoot;//睡眠view

	private TextView mViewStepNum;//步数本体
	private TextView mViewStepUnit;//单位（步）
	private TextView mViewStepBurning;//燃烧
	private TextView mViewStepTarget;//完成目标
	private TextView mViewStepTargetTitle;//标题完成目标

	private TextView mViewHrMax;
	private TextView mViewHrMin;

	private TextView mViewSleepErr;//睡眠错误
	private TextView mViewSleepHour;//睡眠 小时数值（例：2）
	private TextView mViewSleepHourUnit;//睡眠 小时单位 （h,hour,小时)
	private TextView mViewSleepMin;//睡眠 分钟数值（例：30）
	private TextView mViewSleepMinUnit;//睡眠 分钟单位 （m,min,分钟)

	/**
	 * The day this row belongs to. Each Refresh replaces it, and a tap passes it to the opened
	 * fragment as "curDate".
	 */
	private long mDate;
	/**
	 * The icon resource set by the last Refresh, which getItemIconId returns to callers.
	 */
	private int mIconId;

	/**
	 * True only while a tapped free-sport record waits for its data from LogicState. The listener
	 * clears it when it opens the record, and detaching clears it too.
	 */
	private boolean mOpenSportRecord = false;
	/**
	 * After any Refresh at most one of these four briefs is non-null. The click handler relies on
	 * that to choose its target.
	 */
	private StepDataBrief mStepBrief;
	private HeartRateDataBrief mHrBrief;
	private SleepDataBrief mSleepBrief;
	private HandringSportFreeDataBrief mHandringSportFreeBrief;

	public UISportMainSportDataItem(FragmentActivity mActivity, BaseFragment owner, long date){
		super(mActivity, owner);
		mView = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_ui_sport_main_sport_data_item, null);
		addView(mView);

		mDate = date;
		findView();
		init();
	}

	private void findView() {
		mViewIcon = (ImageView)mView.findViewById(R.id.sport_main_data_item_icon);
		mViewName = (TextView)mView.findViewById(R.id.sport_main_data_item_name);
		mViewBeginTime = (TextView)mView.findViewById(R.id.sport_main_data_item_begin_time);

		mViewStepRoot = (RelativeLayout)mView.findViewById(R.id.sport_main_data_item_step_root);
		mViewHrRoot = (RelativeLayout)mView.findViewById(R.id.sport_main_data_item_hr_root);
		mViewSleepRoot = (RelativeLayout)mView.findViewById(R.id.sport_main_data_item_sleep_root);

		mViewStepNum = (TextView)mView.findViewById(R.id.sport_main_data_item_step_num);
		mViewStepUnit = (TextView)mView.findViewById(R.id.sport_main_data_item_step_unit);
		mViewStepTargetTitle = (TextView)mView.findViewById(R.id.sport_main_data_item_step_target_title);
		mViewStepTarget = (TextView)mView.findViewById(R.id.sport_main_data_item_step_target);
		mViewStepBurning = (TextView)mView.findViewById(R.id.sport_main_data_item_step_burning);

		mViewHrMax = (TextView)mView.findViewById(R.id.sport_main_data_item_hr_max);
		mViewHrMin = (TextView)mView.findViewById(R.id.sport_main_data_item_hr_static);

		mViewSleepHour = (TextView)mView.findViewById(R.id.sport_main_data_item_sleep_hour);
		mViewSleepMin = (TextView)mView.findViewById(R.id.sport_main_data_item_sleep_min);
		mViewSleepHourUnit = (TextView)mView.findViewById(R.id.sport_main_data_item_sleep_hour_title);
		mViewSleepMinUnit = (TextView)mView.findViewById(R.id.sport_main_data_item_sleep_min_title);
		mViewSleepErr = (TextView)mView.findViewById(R.id.sport_main_data_item_sleep_err);


		mViewLine = mView.findViewById(R.id.sport_main_data_item_line);
	}

	private void init(){
		mView.setOnClickListener(OnClick);

		// Registers with LogicState under this object's toString key. The registration lasts until
		// onDestroy, not until the view is detached.
		LogicMgr.Get(LogicState.class).AddListener(mStateListener, toString());
	}

	public void setLastItem(boolean isLast){
		// INVISIBLE keeps the space of the divider, so the last row keeps the same height as the
		// others.
		mViewLine.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
	}

	public StepDataBrief getStepBrief(){
		return mStepBrief;
	}

	public HeartRateDataBrief getHrBrief(){
		return mHrBrief;
	}

	public SleepDataBrief getSleepBrief(){
		return mSleepBrief;
	}

	public HandringSportFreeDataBrief getHandringSportFreeBrief(){
		return mHandringSportFreeBrief;
	}

	public int getItemIconId(){
		return mIconId;
	}

	public void Refresh(StepDataBrief stepBrief, long date){
		mDate = date;
		mStepBrief = stepBrief;
		mHrBrief = null;
		mSleepBrief = null;
		mHandringSportFreeBrief = null;

		// Step rows show no start time, but INVISIBLE keeps its space so the layout does not shift
		// between row kinds.
		mViewBeginTime.setVisibility(View.INVISIBLE);
		mViewStepRoot.setVisibility(View.VISIBLE);
		mViewHrRoot.setVisibility(View.GONE);
		mViewSleepRoot.setVisibility(View.GONE);

		mViewName.setText(R.string.ixtetec_step_num);
		mIconId = R.drawable.ixtetec_sport_step_icon;
		mViewIcon.setImageResource(mIconId);
		mViewIcon.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_transparent));

		// With a null brief the row still shows the step title and icon, but the numbers keep
		// their earlier text.
		if(mStepBrief == null)
			return;

		// Made visible again because a free-sport Refresh may hide the unit and target in this shared group.
		mViewStepUnit.setVisibility(View.VISIBLE);
		mViewStepTargetTitle.setVisibility(View.VISIBLE);
		mViewStepTarget.setVisibility(View.VISIBLE);
		mViewStepNum.setText(String.valueOf(mStepBrief.stepNum));
		mViewStepBurning.setText(String.valueOf(mStepBrief.burning));

		DeviceSettingData deviceSettingData = LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData();
		// The percentage is integer division capped at 100. For example, 7500 steps with a goal of
		// 10000 gives 75%, and 12000 steps gives 120, shown as 100%. A goal of 0 or less shows
		// 100% and avoids dividing by zero. The shown code does not check the setting data for
		// null.
		if(deviceSettingData.stepNum > 0){
			mViewStepTarget.setText(String.format(Locale.getDefault(), "%d%%", Math.min(100, (mStepBrief.stepNum * 100 / deviceSettingData.stepNum))));
		} else
			mViewStepTarget.setText("100%");
	}

	public void Refresh(HeartRateDataBrief hrBrief, long date){
		mDate = date;
		mStepBrief = null;
		mHrBrief = hrBrief;
		mSleepBrief = null;
		mHandringSportFreeBrief = null;

		mViewBeginTime.setVisibility(View.INVISIBLE);
		mViewStepRoot.setVisibility(View.GONE);
		mViewHrRoot.setVisibility(View.VISIBLE);
		mViewSleepRoot.setVisibility(View.GONE);

		mViewName.setText(R.string.ixtetec_heart);
		mIconId = R.drawable.ixtetec_sport_hr_icon;
		mViewIcon.setImageResource(mIconId);
		mViewIcon.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_transparent));

		// With a null brief the heart-rate numbers keep whatever text they had before.
		if(mHrBrief == null)
			return;

		mViewHrMax.setText(String.valueOf(mHrBrief.maxRate));
		mViewHrMin.setText(String.valueOf(mHrBrief.staticRate));
	}

	public void Refresh(SleepDataBrief brief, long date){
		mDate = date;
		mStepBrief = null;
		mHrBrief = null;
		mSleepBrief = brief;
		mHandringSportFreeBrief = null;

		mViewBeginTime.setVisibility(View.INVISIBLE);
		mViewStepRoot.setVisibility(View.GONE);
		mViewHrRoot.setVisibility(View.GONE);
		mViewSleepRoot.setVisibility(View.VISIBLE);

		mViewName.setText(R.string.ixtetec_sleep);
		mIconId = R.drawable.ixtetec_sport_sleep_icon;
		mViewIcon.setImageResource(mIconId);
		mViewIcon.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_transparent));

		if(mSleepBrief == null)
			return;

		// 状态5和4显示睡眠错误
		if(mSleepBrief.state == 5 || mSleepBrief.state == 4){
			mViewSleepErr.setVisibility(View.VISIBLE);
			mViewSleepHour.setVisibility(View.INVISIBLE);
			mViewSleepMin.setVisibility(View.INVISIBLE);
			mViewSleepHourUnit.setVisibility(View.INVISIBLE);
			mViewSleepMinUnit.setVisibility(View.INVISIBLE);
		} else {
			mViewSleepErr.setVisibility(View.INVISIBLE);
			mViewSleepHour.setVisibility(View.VISIBLE);
			mViewSleepMin.setVisibility(View.VISIBLE);
			mViewSleepHourUnit.setVisibility(View.VISIBLE);
			mViewSleepMinUnit.setVisibility(View.VISIBLE);

			// sleepLen is in seconds. For example, 5400 gives 1 hour and 30 minutes, and any
			// leftover seconds are dropped.
			mViewSleepHour.setText(String.valueOf(mSleepBrief.sleepLen / 3600));
			mViewSleepMin.setText(String.valueOf(mSleepBrief.sleepLen % 3600 / 60));
		}
	}

	public void Refresh(HandringSportFreeDataBrief brief, long date){
		mDate = date;
		mStepBrief = null;
		mHrBrief = null;
		mSleepBrief = null;
		mHandringSportFreeBrief = brief;

		// Reuses the step group for duration and burning, and also shows the start time that the
		// other kinds hide.
		mViewBeginTime.setVisibility(View.VISIBLE);
		mViewStepRoot.setVisibility(View.VISIBLE);
		mViewHrRoot.setVisibility(View.GONE);
		mViewSleepRoot.setVisibility(View.GONE);

		mViewName.setText(R.string.ixtetec_sport_free);
		mIconId = R.drawable.ixtetec_sport_free_icon;
		mViewIcon.setImageResource(mIconId);
		mViewIcon.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_transparent));


		if(mHandringSportFreeBrief == null)
			return;

		// The unit is hidden because the number field now holds a duration, not a step count.
		mViewStepUnit.setVisibility(View.INVISIBLE);
		// timeLen is in seconds. For example, 3725 formats as 01:02:05.
		mViewStepNum.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", mHandringSportFreeBrief.timeLen / 3600,
			(mHandringSportFreeBrief.timeLen % 3600) / 60, mHandringSportFreeBrief.timeLen % 60));
		mViewStepBurning.setText(String.valueOf(mHandringSportFreeBrief.burning));

		// time is read as seconds into the day and shown as hours and minutes after the month-day.
		// For example, 30600 gives 08:30.
		mViewBeginTime.setText(String.format(Locale.getDefault(), "%s %02d:%02d",
                DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_md), mDate),
                mHandringSportFreeBrief.time / 3600,
				mHandringSportFreeBrief.time % 3600 / 60));

		HandRingSportSettingData sportSettingData = LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().sportSettingData;

		// 目标类型：2为时长，3为燃烧
		mViewStepTargetTitle.setVisibility(View.VISIBLE);
		mViewStepTarget.setVisibility(View.VISIBLE);
		// A type of 2 compares timeLen with freeTargetTime, and a type of 3 compares burning with
		// freeTargetBurning. Either result is capped at 100, so 1800 s against a 3600 s target
		// shows 50%. With no setting data, any other type, or a target of 0, the target title and
		// value are hidden.
		if(sportSettingData != null && sportSettingData.freeTargetType == 2 && sportSettingData.freeTargetTime > 0){
			mViewStepTarget.setText(String.format(Locale.getDefault(), "%d%%", Math.min(100, (mHandringSportFreeBrief.timeLen * 100 / sportSettingData.freeTargetTime))));
		}else if(sportSettingData != null && sportSettingData.freeTargetType == 3 && sportSettingData.freeTargetBurning > 0){
			mViewStepTarget.setText(String.format(Locale.getDefault(), "%d%%", Math.min(100, (mHandringSportFreeBrief.burning * 100 / sportSettingData.freeTargetBurning))));
		} else {
			mViewStepTargetTitle.setVisibility(View.INVISIBLE);
			mViewStepTarget.setVisibility(View.INVISIBLE);
		}
	}

	// 打开自由记录
	private void openFreeRecord(boolean querData){
		// With querData true, the record is opened only if LogicState already holds the data for
		// dataId. Otherwise the call only sets the pending flag and shows loading. The listener
		// calls this again with false, which skips the check and opens the record at once.
		if(mHandringSportFreeBrief == null)
			return;

		if(querData && LogicMgr.Get(LogicState.class).GetHandringSportFreeData(mHandringSportFreeBrief.dataId) == null){
			mOpenSportRecord = true;
			LoadingUtil.show(mContext);
		} else {
			FragmentHandringFreeRecord fragment = new FragmentHandringFreeRecord();
			Bundle bundle = new Bundle();
			// The fragment gets the brief's id, while the cache check and the listener match on
			// dataId.
			bundle.putLong("id", mHandringSportFreeBrief.id);
			fragment.setArguments(bundle);

			mOwner.addFragment(fragment);
		}
	}

	private final IxtetecOnMultiClickListener OnClick = new IxtetecOnMultiClickListener() {
		@Override
		public void onMultiClick(View v) {
			// The date bundle is built first and shared by the three fragment cases. The
			// free-sport case does not use it.
			Bundle bundle = new Bundle();
			bundle.putLong("curDate", mDate);

			if(mStepBrief != null){
				FragmentStepMain fragment = new FragmentStepMain();
				fragment.setArguments(bundle);
				mOwner.addFragment(fragment);
			} else if(mHrBrief != null){
				FragmentHeartRateMain fragment = new FragmentHeartRateMain();
				fragment.setArguments(bundle);
				mOwner.addFragment(fragment);
			} else if(mSleepBrief != null){
				FragmentSleepMain2 fragment = new FragmentSleepMain2();
				fragment.setArguments(bundle);
				mOwner.addFragment(fragment);
			}else if(mHandringSportFreeBrief != null){
				openFreeRecord(true);
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the flag means a result that arrives after detaching does not open a record
		// over a screen that has moved on.
		if(mOpenSportRecord)
			mOpenSportRecord = false;
		super.onDetachedFromWindow();
	}

	public void onDestroy(){
		// Must be called by the owner when the row is discarded, or LogicState keeps a reference
		// to this row and keeps delivering callbacks to it.
		LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
	}

	private final LogicState.Listener mStateListener = new LogicState.Listener() {
		@Override
		public void GetHandringSportFreeRet(int ret, String msg, final long id) {
			// Closes the loading dialog on every result, failed or unrelated ones included, before
			// any checks.
			LoadingUtil.close();
			if (ret != 0)
				return;

			// 等待中的记录数据已取回则打开
			if (mHandringSportFreeBrief == null || !mOpenSportRecord || id != mHandringSportFreeBrief.dataId)
				return;

			// The flag is cleared before opening, so a repeated callback for the same id does not
			// open the record twice.
			mOpenSportRecord = false;
			openFreeRecord(false);
		}
	};
}
