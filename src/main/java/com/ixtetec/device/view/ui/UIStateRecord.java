/*
 * Shows today's calorie burn and active minutes, taken from LogicState, and animates both counters
 * from the values on screen to the new totals. The constructor inflates the layout, finds the text
 * views, registers a LogicState listener and loads the first totals. Each listener callback may
 * reload the totals, and detaching from the window unregisters the listener. Tapping the panel
 * opens FragmentStateRecordMain.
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
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.StepDataBrief;
import com.ixtetec.device.view.fragment.FragmentStateRecordMain;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;

import java.util.Map;

public class UIStateRecord extends IxtetecRelativeLayout {
    
    private TextView mViewBurning;
    private TextView mViewTimeLen;
    /**
     * Today's record as last looked up, or null when none exists; the listener callbacks check
     * this null to decide whether to reload even after a failed request.
     */
    private AllData mLastDay = null;

    /**
     * mCur values are what the views show now, while mEnd values are the targets of the running
     * animation.
     */
    private int mCurBurning = 0;
    private int mCurMin = 0;
    private int mEndBurning = 0;
    private int mEndMin = 0;
    
    public UIStateRecord(FragmentActivity con,BaseFragment owner) {
        super(con,owner);
        mView = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_ui_user_state_record, this, false);
        addView(mView);
        // Must run before init, because init's first UpdateRecordData call writes to these text
        // views.
        findView();
        init();
    }
    
    private void findView(){
        mViewBurning = (TextView)mView.findViewById(R.id.state_record_burning);
        mViewTimeLen = (TextView)mView.findViewById(R.id.state_record_timeLen);
    }
    
    private void init(){
        mView.setOnClickListener(OnClick);
        LogicMgr.Get(LogicState.class).AddListener(mStateListener,this.getClass().getName());
        UpdateRecordData();
    }
    
    private void UpdateRecordData(){
        int burn = 0;
        int len = 0;
        // Formatting the server time as "yyyy-MM-dd" and parsing it back drops the time of day, so
        // the lookup uses the day's date value.
        long date = DateUtil.dateToTime("yyyy-MM-dd",DateUtil.timeToDate("yyyy-MM-dd", DateUtil.getCurServerDate()));
        mLastDay = LogicMgr.Get(LogicState.class).GetAllDataByDate(date);
        if(mLastDay == null){
            showInfo(burn, len);
            return;
        }
        // A stepData of -1 means the day has no step data, so zeros are shown.
        if(mLastDay.stepData != -1){
            StepDataBrief brief = LogicMgr.Get(LogicState.class).GetStepDataBrief(mLastDay.stepData);
            if(brief != null){
                len += brief.timeLen;
                burn += brief.burning;
            }
        }
        showInfo(burn, len);
    }
    
    private void showInfo(int burn,int len){
        // timeLen is divided by 60 with truncation, so 150 becomes 2.
        mEndMin = len / 60;
        mEndBurning = burn;
        Animation animation = new Animation() {
            // Captured when the animation is created, so a new animation starts from wherever an
            // interrupted one left the counters.
            private int startMin = mCurMin;
            private int startBurning = mCurBurning;
            
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Linear interpolation: start 10, end 30, interpolatedTime 0.5 gives 20.
                mCurMin = (int) (startMin + (mEndMin - startMin) * interpolatedTime);
                mCurBurning = (int) (startBurning + (mEndBurning - startBurning) * interpolatedTime);
                mViewBurning.setText(String.valueOf(mCurBurning));
                mViewTimeLen.setText(String.format(mContext.getResources().getString(R.string.ixtetec_min),mCurMin));
            }
            
            @Override
            public boolean willChangeBounds() {
              return true;
            }
        };
        animation.setDuration(600);
        // Cancels any running animation before the new one starts.
        mView.clearAnimation();
        mView.startAnimation(animation);
    }
    
    private IxtetecOnMultiClickListener OnClick = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            FragmentStateRecordMain fragment = new FragmentStateRecordMain();
            mOwner.addFragment(fragment);
        }
    };
    
    private final LogicState.Listener mStateListener = new LogicState.Listener() {
        @Override
        public void UpdateStepRet(int code, String operationTag,long date) {
            // A failed request is ignored only while a day is already shown; with nothing shown,
            // the totals are reloaded anyway.
            if(code != 0){
                if(mLastDay != null)
                    return;    
            }
            UpdateRecordData();
        }
        
        @Override
        public void GetStepBriefRet(int code, String operationTag,Map<Long,Boolean> map) {
            if(code != 0){
                if(mLastDay != null)
                    return;    
            }
            UpdateRecordData();
        }
        
        @Override
        public void GetAllDataRet(boolean isSucc, int code,Map<Long,AllData> map) {
            if(!isSucc)
                return;
            
            if(map == null || map.isEmpty())
                return;
            
            // Takes the first value in the map's iteration order, which the map's own
            // implementation decides.
            AllData data = map.values().iterator().next();
            
            // With no day loaded, or a code of -1, the totals are always reloaded.
            if(mLastDay == null || code == -1){
                mLastDay = null;
                UpdateRecordData();
                return;
            }
            
            // Reloads when the result includes the day currently shown.
            AllData lastday = map.get(mLastDay.date);
            if(lastday != null){
                mLastDay = null;
                UpdateRecordData();
                return;
            }
            
            // Otherwise reloads only for a later day that has step data.
            if(data.stepData != -1 && data.date > mLastDay.date){
                mLastDay = null;
                UpdateRecordData();
            }
        }
    };
    
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after an earlier detach; removing first keeps a single registration.
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
        LogicMgr.Get(LogicState.class).AddListener(mStateListener,this.getClass().getName());
        UpdateRecordData();
    }
    
    protected void onDetachedFromWindow() {
        // Unregisters so that LogicState callbacks stop updating this view once it has left the
        // window.
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
        super.onDetachedFromWindow();
    }

}
