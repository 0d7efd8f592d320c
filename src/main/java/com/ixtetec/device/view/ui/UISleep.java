/*
 * Shows last night's sleep on a dial card. It looks up today's AllData from LogicState, fetches
 * the SleepDataBrief that entry points to, and turns the sleep length into a rating text, a tip
 * and an animated hour/minute readout with dial progress. Both lookups are cached in mAllData and
 * mDataBrief. The LogicState listener clears those caches and re-runs ShowLastnightSleepData
 * whenever matching data arrives or changes. Tips are requested per rating index and kept in
 * mTipsMap, with mTipsIndex recording which index the next reply belongs to, and tapping the card
 * opens FragmentSleepMain2 through the owning fragment.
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
import com.ixtetec.device.logic.data.SleepDataBrief;
import com.ixtetec.device.view.fragment.FragmentSleepMain2;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.DisplayUtil;
import com.ixtetec.framework.view.InstrumentView;

import java.util.HashMap;
import java.util.Map;

public class UISleep extends IxtetecRelativeLayout {
    private TextView mViewSleepScore;
    private TextView mViewTips;
    private TextView mViewHour;
    private TextView mViewMin;
    private InstrumentView mViewInstrument;
    private TextView mViewTimeTitle;

    private AllData mAllData = null;
    private SleepDataBrief mDataBrief = null;

    /**
     * Tip text per rating index: 0 for no data and 1 to 4 for the four sleep ratings; filled only
     * by GetSleepTipRet.
     */
    private Map<Integer, String> mTipsMap = new HashMap<>();
    /**
     * Index the most recent tip request was made for; a reply is only shown when it was sent for
     * this index.
     */
    private int mTipsIndex = 0;
    /**
     * Index of the one tip request in flight, or -1 when none is pending; a reply is filed under it.
     */
    private int mTipsRequested = -1;

    public UISleep(FragmentActivity context, BaseFragment owner) {
        super(context, owner);

        mView = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_ui_sleep, null);
        addView(mView);

        findView();
        init();
    }
    private void findView() {
        mViewInstrument = mView.findViewById(R.id.state_sleep_instrument);
        mViewHour = mView.findViewById(R.id.state_sleep_time_hour);
        mViewMin = mView.findViewById(R.id.state_sleep_time_min);
        mViewSleepScore = mView.findViewById(R.id.state_sleep_num);
        mViewTips = mView.findViewById(R.id.state_sleep_tips);
        mViewTimeTitle = mView.findViewById(R.id.state_sleep_time_title);
    }
    private void init() {
        mView.setOnClickListener(OnSleep);

        mViewInstrument.drawDialEnable(false);
        mViewInstrument.setInCircleWidth(DisplayUtil.dp2px(6));
        // The progress arc starts at 30 degrees and spans 300, so the ring is not closed.
        mViewInstrument.setStartAngle(30);
        mViewInstrument.setAllAngle(300);
        int[] colors = {
                ContextCompat.getColor(mContext, R.color.ixtetec_state_sleep_circel1),
                ContextCompat.getColor(mContext, R.color.ixtetec_state_sleep_circel2),
                ContextCompat.getColor(mContext, R.color.ixtetec_state_sleep_circel3)
        };
        mViewInstrument.setColor_progresss(colors);
        // Placeholders until data loads; the same dashes and zero progress are restored on every
        // no-data path of ShowLastnightSleepData.
        mViewSleepScore.setText("--");
        mViewTips.setText("");
        mViewHour.setText("--");
        mViewMin.setText("--");
        mViewInstrument.setProgress(0);

        // Registered before the first load so replies to requests sent by ShowLastnightSleepData
        // reach this view; removed again in onDetachedFromWindow.
        LogicMgr.Get(LogicState.class).AddListener(mStateListener, this.getClass().getName());
        ShowLastnightSleepData();
    }
    protected void onDetachedFromWindow() {
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
        super.onDetachedFromWindow();
    }
    private void requestTip(int index) {
        mTipsIndex = index;
        if (mTipsRequested < 0) {
            mTipsRequested = index;
            LogicMgr.Get(LogicState.class).SendGetSleepTip(index);
        }
    }
    private void ShowLastnightSleepData() {
        if (mAllData == null) {
            // Formats the current server time as a yyyy-MM-dd string and parses it back,
            // truncating it to the start of the day to use as the lookup key.
            long today = DateUtil.dateToTime("yyyy-MM-dd", DateUtil.timeToDate("yyyy-MM-dd", DateUtil.getCurServerDate()));
            mAllData = LogicMgr.Get(LogicState.class).GetAllDataByDate(today);
            // Treated as no data when nothing is cached for today, the entry's date is not the
            // current server day, or sleepData holds the -1 sentinel; mAllData is cleared so the
            // next call looks it up again.
            if (mAllData == null || DateUtil.getDifDay(mAllData.date, DateUtil.getCurServerDate()) != 0 || mAllData.sleepData == -1) {
                mAllData = null;
                mViewSleepScore.setText("--");
                mViewHour.setText("--");
                mViewMin.setText("--");
                mViewInstrument.setProgress(0);
                mViewTimeTitle.setText(R.string.ixtetec_sleep_lastnight);
                // Uses the cached no-data tip if one arrived earlier, otherwise clears the text
                // and asks for tip 0.
                if (mTipsMap.containsKey(0)) {
                    mViewTips.setText(mTipsMap.get(0));
                } else {
                    mViewTips.setText("");
                    requestTip(0);
                }
                return;
            }
        }
        if (mDataBrief == null) {
            // sleepData serves as the brief's id; a null result means it is not loaded yet, and
            // GetSleepBriefRet or UpdateSleepRet will clear mDataBrief and call back in once it
            // is.
            mDataBrief = LogicMgr.Get(LogicState.class).GetSleepDataBrief(mAllData.sleepData);
            if (mDataBrief == null) {
                mViewSleepScore.setText("--");
                mViewHour.setText("--");
                mViewMin.setText("--");
                mViewInstrument.setProgress(0);
                mViewTimeTitle.setText(R.string.ixtetec_sleep_lastnight);
                if (mTipsMap.containsKey(0)) {
                    mViewTips.setText(mTipsMap.get(0));
                } else {
                    mViewTips.setText("");
                    requestTip(0);
                }
                return;
            }
        }

        // states 4 and 5 mark data affected by a wristband error
        if (mDataBrief.state == 5 || mDataBrief.state == 4) {
            mViewTimeTitle.setText(R.string.ixtetec_sleep_lastnight_handring_err);
        } else {
            mViewTimeTitle.setText(R.string.ixtetec_sleep_lastnight);
        }

        // Equal begin and end means no recorded sleep span, so it is shown like missing data.
        if(mDataBrief.begin == mDataBrief.end){
            mAllData = null;
            mViewSleepScore.setText("--");
            mViewHour.setText("--");
            mViewMin.setText("--");
            mViewInstrument.setProgress(0);
            if (mTipsMap.containsKey(0)) {
                mViewTips.setText(mTipsMap.get(0));
            } else {
                mViewTips.setText("");
                requestTip(0);
            }
            return;
        }

        // sleepLen is divided by 60 here and later split with /60 and %60 into hours and minutes,
        // so mEndTime is in minutes; e.g. 27000 gives 450, shown as 7 h 30 min.
        mEndTime = mDataBrief.sleepLen / 60;
        // 420 to 510 minutes gets the first rating and a full dial; e.g. 450 lands here with
        // progress 100.
        if(mEndTime >= 7*60 && mEndTime <= 8*60+30){
            mViewSleepScore.setText(R.string.ixtetec_state_sleep_score1);
            mEndPro = 100;
            if (mTipsMap.containsKey(1)) {
                mViewTips.setText(mTipsMap.get(1));
            } else {
                requestTip(1);
            }
        }else if(mEndTime >= 6*60){
            mViewSleepScore.setText(R.string.ixtetec_state_sleep_score2);
            mEndPro = 75;
            if (mTipsMap.containsKey(2)) {
                mViewTips.setText(mTipsMap.get(2));
            } else {
                requestTip(2);
            }
        }else{
            // 300 to 359 minutes gives the third rating at 25 percent; below 300 gives the fourth
            // with an empty dial.
            if(mEndTime >= 5*60){
                mViewSleepScore.setText(R.string.ixtetec_state_sleep_score3);
                mEndPro = 25;
                if (mTipsMap.containsKey(3)) {
                    mViewTips.setText(mTipsMap.get(3));
                } else {
                    requestTip(3);
                }
            }else{
                mViewSleepScore.setText(R.string.ixtetec_state_sleep_score4);
                mEndPro = 0;
                if (mTipsMap.containsKey(4)) {
                    mViewTips.setText(mTipsMap.get(4));
                } else {
                    requestTip(4);
                }
            }
        }

        // Interpolates both the minute count and the dial progress from the values on screen to
        // the new targets over 600 ms. It writes mCurTime and mCurPro each frame, so a restarted
        // animation continues from where the last one stopped.
        Animation anim = new Animation() {
             // Captured when the animation object is built, before it starts, so the start point
             // is the last displayed value.
             private int startTime = mCurTime;
             private int startPro = mCurPro;

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                mCurTime = (int) (startTime + (mEndTime - startTime) * interpolatedTime);
                mCurPro = (int) (startPro+(mEndPro - startPro)*interpolatedTime);

                mViewHour.setText(String.valueOf(mCurTime / 60));
                mViewMin.setText(String.valueOf(mCurTime % 60));
                mViewInstrument.setProgress(mCurPro);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        anim.setDuration(600);
        // Cancels any running count-up before starting the new one.
        mView.clearAnimation();
        mView.startAnimation(anim);
    }
    /**
     * Each handler narrows to the data this card shows, drops the matching cache field and re-runs
     * ShowLastnightSleepData.
     */
    private final LogicState.Listener mStateListener = new LogicState.Listener() {
        @Override
        public void GetAllDataRet(boolean success, int err, Map<Long, AllData> allDataMap) {
            // A failed or empty reload keeps the current display.
            if (!success || allDataMap.isEmpty()) {
                return;
            }
            // Both caches are dropped because the day's entry, and with it the brief id, may have
            // changed.
            mAllData = null;
            mDataBrief = null;
            ShowLastnightSleepData();
        }

        @Override
        public void GetSleepRet(int err, String msg, long dataId) {
            if (err != 0) {
                return;
            }
            // Only redisplays for the brief already shown, keeping both caches, so nothing is
            // re-fetched.
            if (mDataBrief == null || mDataBrief.dataId != dataId) {
                return;
            }

            ShowLastnightSleepData();
        }

        @Override
        public void GetSleepBriefRet(int err, String msg, Map<Long, Boolean> dataIdsMap) {
            if (err != 0) {
                return;
            }
            if (mAllData != null) {
                // dataIdsMap keys are brief ids and its values are ignored; only a key matching
                // this card's sleepData forces the brief to be looked up again.
                if (dataIdsMap.containsKey(mAllData.sleepData)) {
                    mDataBrief = null;
                    ShowLastnightSleepData();
                }
            }
        }
        @Override
        public void UpdateSleepRet(int err, String msg, long dataId) {
            if (err != 0) {
                return;
            }
            if (mAllData != null && dataId == mAllData.sleepData) {
                mDataBrief = null;
                ShowLastnightSleepData();
            }
        }

        @Override
        public void GetSleepTipRet(String tips) {
            // Null or empty replies are ignored so an existing tip stays on screen.
            int index = mTipsRequested;
            mTipsRequested = -1;
            if (index >= 0 && tips != null && !tips.equals("")) {
                mTipsMap.put(index, tips);
                if (index == mTipsIndex) {
                    mViewTips.setText(tips);
                }
            }
            if (index >= 0 && index != mTipsIndex && !mTipsMap.containsKey(mTipsIndex)) {
                requestTip(mTipsIndex);
            }
        }
    };

    private IxtetecOnMultiClickListener OnSleep = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            FragmentSleepMain2 fragment = new FragmentSleepMain2();
            mOwner.addFragment(fragment);
        }
    };

    /**
     * Declared last, but as field initializers these are set before the constructor body runs;
     * they hold the values currently displayed and are the animation's start point.
     */
    private int mCurTime = 0;
    private int mCurPro = 0;

    /**
     * Animation targets computed in ShowLastnightSleepData: minutes of sleep and dial percent (0,
     * 25, 75 or 100).
     */
    private int mEndTime = 0;
    private int mEndPro = 0;
}
