/*
 * Shows today's step count, active minutes and calories on a ring gauge, and opens the step detail
 * page when tapped. On construction it builds the view and configures the gauge, then registers a
 * LogicState listener and loads today's record. UpdateStepData looks up today's AllData by the
 * server day's midnight timestamp and resolves its StepDataBrief. It then animates the displayed
 * numbers from their current values to the new totals. Listener callbacks repeat that refresh
 * whenever state data arrives, and the listener is removed when the view detaches.
 */
package com.ixtetec.device.view.ui;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.ixtetec.device.R;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.StepDataBrief;
import com.ixtetec.device.view.fragment.FragmentStepMain;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.DisplayUtil;
import com.ixtetec.framework.view.InstrumentView;

import java.util.Map;

public class UIStateStep extends IxtetecRelativeLayout {

    private InstrumentView mViewInstrument;
    private TextView mViewStepNum;
    private TextView mViewInfo1;
    private TextView mViewInfo2;

    /**
     * Today's record as last looked up; the state listener compares incoming dates against it to
     * decide whether a refresh is needed.
     */
    private AllData mStepDataLastDay = null;

    /**
     * 当前显示值
     */
    private int mCurStep = 0;
    private int mCurMin = 0;
    private int mCurBurning = 0;

    /**
     * 最终值
     */
    private int mEndStep = 0;
    private int mEndMin = 0;
    private int mEndBurning = 0;

    public UIStateStep(FragmentActivity context, BaseFragment fragment) {
        super(context, fragment);
        mView = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_ui_state_step, null);
        addView(mView);

        findView();
        init();
    }

    private void findView() {
        mViewInstrument = (InstrumentView) mView.findViewById(R.id.state_step_instrument);
        mViewStepNum =   (TextView) mView.findViewById(R.id.state_step_num);
        mViewInfo1 =   (TextView) mView.findViewById(R.id.state_step_info1);
        mViewInfo2 =   (TextView) mView.findViewById(R.id.state_step_info2);
    }

    private void init() {
        mView.setOnClickListener(OnClick);

        // The gauge arc starts at 30 degrees and sweeps 300, leaving a gap.
        mViewInstrument.drawDialEnable(false);//隐藏刻度盘
        mViewInstrument.setInCircleWidth(DisplayUtil.dp2px(6.0F));//设置边框宽度
        mViewInstrument.setStartAngle(30);
        mViewInstrument.setAllAngle(300);
        mViewInstrument.setColor_progress(mContext.getResources().getColor(R.color.ixtetec_state_step_head));

        mViewStepNum.setText(String.valueOf(0));
        mViewInstrument.setProgress((float) 0);
        mViewInfo1.setText(String.format(mContext.getResources().getString(R.string.ixtetec_state_step_info1), 0, 0));
        mViewInfo2.setText("");

        // Formatting the server time as yyyy-MM-dd and parsing it back drops the time of day,
        // giving the timestamp of the day's start used as the lookup key.
        long curDayZero = DateUtil.dateToTime("yyyy-MM-dd",
                DateUtil.timeToDate("yyyy-MM-dd", DateUtil.getCurServerDate()));
        mStepDataLastDay = LogicMgr.Get(LogicState.class).GetAllDataByDate(curDayZero);

        LogicMgr.Get(LogicState.class).AddListener(mStateListener, getClass().getName());
        UpdateStepData();
    }

    /**
     * Totals are recomputed in full on every call; only the displayed numbers animate, so calling
     * it repeatedly is harmless.
     */
    private void UpdateStepData() {
        int SettingStepNum = LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().stepNum;

        long curDayZero = DateUtil.dateToTime("yyyy-MM-dd",
                DateUtil.timeToDate("yyyy-MM-dd", DateUtil.getCurServerDate()));
        mStepDataLastDay = LogicMgr.Get(LogicState.class).GetAllDataByDate(curDayZero);
        StepDataBrief stepDataBrief = null;
        // A stepData of -1 means the day has no step record. In that case only the goal text is
        // shown, with the whole goal as the remaining count.
        if (mStepDataLastDay != null && mStepDataLastDay.stepData != -1) {
            stepDataBrief = LogicMgr.Get(LogicState.class).GetStepDataBrief(mStepDataLastDay.stepData);
        } else {
            mView.clearAnimation();
            mCurStep = mCurMin = mCurBurning = 0;
            mEndStep = mEndMin = mEndBurning = 0;
            mViewStepNum.setText(String.valueOf(0));
            mViewInstrument.setProgress((float) 0);
            mViewInfo1.setText(String.format(mContext.getResources().getString(R.string.ixtetec_state_step_info1), 0, 0));
            mViewInfo2.setText(String.format(mContext.getResources().getString(R.string.ixtetec_state_step_info2), SettingStepNum));
            return;
        }
        if (stepDataBrief == null) {
            mViewInfo2.setText(String.format(mContext.getResources().getString(R.string.ixtetec_state_step_info2), SettingStepNum));
            return;
        }

        mEndStep = stepDataBrief.stepNum;
        // Integer division truncates seconds, so a timeLen of 125 shows as 2 minutes.
        mEndMin = stepDataBrief.timeLen / 60;
        mEndBurning = stepDataBrief.burning;

        Animation animation = new Animation() {
            // The start values are captured when the animation is built, so a refresh that arrives
            // mid-animation continues from the numbers currently on screen rather than from zero.
            private final int startStep = mCurStep;
            private final int startMin = mCurMin;
            private final int startBurning = mCurBurning;

            @Override
            public boolean willChangeBounds() {
                return true;
            }

            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // interpolatedTime runs from 0 to 1. With a start of 1000, an end of 5000 and a
                // time of 0.5, this gives 3000.
                mCurStep = (int) (startStep + (mEndStep - startStep) * interpolatedTime);
                mCurMin = (int) (startMin + (mEndMin - startMin) * interpolatedTime) ;
                mCurBurning = (int) (startBurning + (mEndBurning - startBurning) * interpolatedTime);

                mViewStepNum.setText(String.valueOf(mCurStep));
                // With a goal of 8000 and 4000 steps, progress is 50. A goal of 0 shows a full
                // ring instead of dividing by zero, and steps beyond the goal push progress past
                // 100.
                int progress = SettingStepNum == 0 ? 100 : (mCurStep * 100 / SettingStepNum);
                mViewInstrument.setProgress((float) progress);
                mViewInfo1.setText(String.format(mContext.getResources().getString(R.string.ixtetec_state_step_info1), mCurMin, mCurBurning));

                // Once the goal is reached a fixed message replaces the countdown. Otherwise the
                // remaining steps are shown: 8000 minus 4000 gives 4000.
                if (mCurStep >= SettingStepNum) {
                    mViewInfo2.setText(R.string.ixtetec_state_step_info3);
                } else {
                    mViewInfo2.setText(String.format(mContext.getResources().getString(R.string.ixtetec_state_step_info2), SettingStepNum - mCurStep));
                }
            }
        };
        animation.setDuration(600);
        // Stops any running count-up so two animations never write to the same fields at once.
        mView.clearAnimation();
        mView.startAnimation(animation);
    }

    /**
     * The multi-click listener wrapper routes taps to onMultiClick, which pushes the step detail
     * fragment through the owning fragment.
     */
    private View.OnClickListener OnClick = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            FragmentStepMain fragment = new FragmentStepMain();
            mOwner.addFragment(fragment);
        }
    };

    private final LogicState.Listener mStateListener = new LogicState.Listener() {
        @Override
        public void GetAllDataRet(boolean bSuccess, int errType, Map<Long, AllData> mapMetail) {
            if (!bSuccess) {
                return;
            }
            if (mapMetail == null || mapMetail.isEmpty()) {
                return;
            }

            // Takes whichever entry the map's iterator yields first; its date and stepData feed
            // the last test below.
            AllData allData = mapMetail.values().iterator().next();

            // 满足以下任一条件时重新刷新当天数据
            if (mStepDataLastDay == null || errType == -1 || mapMetail.get(mStepDataLastDay.date) != null ||
                    (allData.stepData != -1 && allData.date >= mStepDataLastDay.date)) {
                // Cleared before refreshing; UpdateStepData fetches the record again anyway.
                mStepDataLastDay = null;
                UpdateStepData();
            }
        }

        @Override
        public void UpdateStepRet(int errCode, String errMessage, long date) {
            // Only a zero error code triggers a reload; failures keep the current display.
            if (errCode == 0) {
                UpdateStepData();
            }
        }

        @Override
        public void GetStepBriefRet(int errCode, String errMessage,Map<Long, Boolean> mapIndexOverFlag) {
            if (errCode == 0) {
                UpdateStepData();
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here stops callbacks from updating a view that is no longer on screen.
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
        super.onDetachedFromWindow();
    }
}
