/*
 * Shows today's latest heart rate, resting rate and maximum rate on a gauge card, and opens the
 * heart-rate detail fragment when tapped. The constructor inflates the layout, binds the views,
 * sets placeholders, registers a LogicState listener and then loads data. SetHeartRateData follows
 * today's AllData to its brief record and then to the full sample list, and animates the shown
 * numbers toward the new values. Listener callbacks rerun that load when matching server results
 * arrive, and the listener is removed when the view leaves the window.
 */
package com.ixtetec.device.view.ui;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.ixtetec.device.R;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.HeartRateData;
import com.ixtetec.device.logic.data.HeartRateDataBrief;
import com.ixtetec.device.view.fragment.FragmentHeartRateMain;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.DisplayUtil;
import com.ixtetec.framework.view.InstrumentView;

import java.util.Map;

public class UIHeartRate extends IxtetecRelativeLayout {
    private InstrumentView mViewInstrument;
    private TextView mViewNum, mViewInfo1, mViewInfo2;

    private AllData mLastDayData = null;
    private HeartRateDataBrief mUserHeartBrief;
    private HeartRateData mUserHeartInfo;

    public UIHeartRate(FragmentActivity context, BaseFragment owner){
        super(context, owner);

        mView = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_ui_heart_rate, null);
        addView(mView);

        findView();
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the listener added in init so LogicState no longer calls back into a view that
        // is off screen.
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);

        super.onDetachedFromWindow();
    }

    private void findView(){
        mViewInstrument = (InstrumentView) mView.findViewById(R.id.state_hr_instrument);
        mViewNum = (TextView) mView.findViewById(R.id.state_hr_num);
        mViewInfo1 = (TextView) mView.findViewById(R.id.state_hr_info1);
        mViewInfo2 = (TextView) mView.findViewById(R.id.state_hr_info2);
    }

    private void init(){
        mView.setOnClickListener(OnHeartRate);

        mViewInstrument.drawDialEnable(false);
        mViewInstrument.setInCircleWidth(DisplayUtil.dp2px(6.0F));
        mViewInstrument.setStartAngle(30);
        mViewInstrument.setAllAngle(300);
        mViewInstrument.setColor_progresss(new int[]{ContextCompat.getColor(mContext, R.color.ixtetec_state_hr_circel1),
                ContextCompat.getColor(mContext, R.color.ixtetec_state_hr_circel2),
                ContextCompat.getColor(mContext, R.color.ixtetec_state_hr_circel3)});

        // These placeholders stay until a load reaches the animation; any early return below
        // leaves them, or the last shown values, unchanged.
        mViewNum.setText("--");
        mViewInstrument.setProgress(0.0F);
        mViewInfo1.setText("--");
        mViewInfo2.setText("--");

        // Registering before the first load means that data not cached yet still gets shown once a
        // callback below reports it.
        LogicMgr.Get(LogicState.class).AddListener(mStateListener, getClass().getName());

        SetHeartRateData();
    }

    private void SetHeartRateData(){
        // start of the current server day
        long date = DateUtil.dateToTime("yyyy-MM-dd", DateUtil.timeToDate("yyyy-MM-dd", DateUtil.getCurServerDate()));

        mLastDayData = LogicMgr.Get(LogicState.class).GetAllDataByDate(date);
        // A heartData of -1 marks a day with no heart-rate record.
        if(mLastDayData == null || mLastDayData.heartData == -1L){
            return;
        }

        mUserHeartBrief = LogicMgr.Get(LogicState.class).GetHeartRateDataBrief(mLastDayData.heartData);
        if(mUserHeartBrief == null){
            return;
        }

        mUserHeartInfo = LogicMgr.Get(LogicState.class).GetHeartRate(mUserHeartBrief.dataId);
        if(mUserHeartInfo == null)
            return;

        // The last entry of the sample list is taken as the current rate, while resting and
        // maximum rates come from the brief record.
        mEndNum = mUserHeartInfo.GetData(mUserHeartInfo.GetDataSize() - 1).heartRate;
        mEndMax = mUserHeartBrief.maxRate;
        mEndSta = mUserHeartBrief.staticRate;

        // The start values are captured when the animation is built, so a reload during a running
        // animation continues from the numbers on screen instead of jumping back to zero.
        Animation animation =new Animation() {
            private int startNum = mCurNum;
            private int startMax = mCurMax;
            private int startSta = mCurSta;

            @Override
            public boolean willChangeBounds() {
                return true;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Linear interpolation from start to target. For example, going from 0 to 80 shows
                // 40 at time 0.5, and a rate of 125 gives the gauge (125-40)*100/170 = 50 percent.
                mCurNum = (int)(startNum + (mEndNum - startNum) * interpolatedTime);
                mCurSta = (int)(startSta + (mEndSta - startSta) * interpolatedTime);
                mCurMax = (int)(startMax + (mEndMax - startMax) * interpolatedTime);

                // Zero or below counts as no data and shows "--".
                if(mCurNum > 0)
                    mViewNum.setText(String.valueOf(mCurNum));
                else
                    mViewNum.setText("--");

                mViewInfo1.setText(mCurSta > 0 ? String.valueOf(mCurSta) : "--");
                mViewInfo2.setText(mCurMax > 0 ? String.valueOf(mCurMax) : "--");

                // maps 40..210 bpm onto 0..100 percent
                mViewInstrument.setProgress(Math.max(Math.min((mCurNum - 40) * 100 / 170, 100 ), 0));
            }

        };
        animation.setDuration(600);
        // Any running animation is cancelled first so two animations never write the same fields.
        mView.clearAnimation();
        mView.startAnimation(animation);
    }

    /**
     * The Cur fields hold what is on screen and persist between loads; the End fields are the
     * targets of the latest load.
     */
    private int mCurNum = 0, mCurSta = 0, mCurMax = 0;
    private int mEndNum = 0, mEndSta = 0, mEndMax = 0;

    private final LogicState.Listener mStateListener = new LogicState.Listener(){

        @Override
        public void GetAllDataRet(boolean isHistory, int code, Map<Long, AllData> datas) {
            // Only history results with at least one day are handled.
            if(!isHistory || datas.isEmpty())
                return;

            // This takes whichever entry the map yields first.
            AllData value = datas.values().iterator().next();

            // With no day loaded yet, or on a failure code, this always reloads from scratch.
            if(mLastDayData == null || code == -1){
                mLastDayData = null;
                SetHeartRateData();
                return;
            }

            // The loaded day is in the result, so its data may have changed.
            if(datas.get(mLastDayData.date) != null){
                mLastDayData = null;
                SetHeartRateData();
                return;
            }

            // Reloads only for a day with heart data that is the same as or newer than the one
            // shown.
            if(value.heartData != -1L){
                if(value.date >= mLastDayData.date){
                    mLastDayData = null;
                    SetHeartRateData();
                    return;
                }
            }

        }

        @Override
        public void GetHeartRateRet(int code, String message, long dataId) {
            if(code != 0)
                return;

            // Once a record is shown, results for other records are ignored; before that, any
            // success retries the load.
            if(mUserHeartInfo != null && mUserHeartInfo.dataId != dataId)
                return;

            SetHeartRateData();
        }

        @Override
        public void GetHeartRateBriefRet(int code, String message, Map<Long, Boolean> datas) {
            if(code != 0)
                return;

            // Brief results matter only while no full record has been loaded.
            if(mUserHeartInfo != null)
                return;

            SetHeartRateData();
        }

        @Override
        public void UpdateHeartRateRet(int code, String message, long dataId) {
            if (code != 0)
                return;

            SetHeartRateData();
        }

    };

    private IxtetecOnMultiClickListener OnHeartRate = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            FragmentHeartRateMain fragment = new FragmentHeartRateMain();
            mOwner.addFragment(fragment);
        }
    };

}
