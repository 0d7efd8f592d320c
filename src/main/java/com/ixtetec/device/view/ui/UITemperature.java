/*
 * Shows the latest body temperature recorded for the current server day, with the time it was
 * taken, and opens the temperature detail screen when tapped. The constructor inflates the layout
 * and then registers a LogicState listener. Each data callback re-runs setTemperatureData, which
 * walks day record, then brief, then full data, and stops quietly at the first missing link. The
 * view is refreshed only once all three are cached. The listener is removed when the view leaves
 * the window and registered again when it comes back.
 */
package com.ixtetec.device.view.ui;

import android.databinding.DataBindingUtil;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.IxtetecUiTemperatureBinding;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.TemperatureData;
import com.ixtetec.device.logic.data.TemperatureDataBrief;
import com.ixtetec.device.view.fragment.FragmentTemperatureMain;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;

import java.util.Map;

public class UITemperature extends IxtetecRelativeLayout {

    IxtetecUiTemperatureBinding mBinding;

    private TemperatureDataBrief mTemperatureDataBrief;
    private TemperatureData      mTemperatureData;
    private float                mLastTemperature;
    private long                 mLastTime;
    private AllData              mRecentlyAllData;

    public UITemperature(FragmentActivity activity, BaseFragment owner) {
        super(activity, owner);

        mBinding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.ixtetec_ui_temperature,
                this, true);

        init();
    }

    private void init() {
        mBinding.getRoot().setOnClickListener(onRootClick);
        // Registered under the class name, so all instances of this view share one key.
        LogicMgr.Get(LogicState.class).AddListener(mStateListener, this.getClass().getName());
        // Fills the view at once if the data is already cached; otherwise the callbacks below
        // retry when it arrives.
        setTemperatureData();
    }

    private final LogicState.Listener mStateListener = new LogicState.Listener() {

        @Override
        public void GetAllDataRet(boolean suc, int error, Map<Long, AllData> data) {
            if (!suc || data.isEmpty()) return;

            // 获取到数据
            setTemperatureData();
        }

        @Override
        public void GetTemperatureRet(int error, String msg, long dataId) {
            // Skipped once full data for a different record has been loaded, so a fetch for
            // another day cannot trigger a redraw; before any data is loaded, every successful
            // fetch retries.
            if (error != 0 || (mTemperatureData != null && mTemperatureData.dataId != dataId)) {
                return;
            }
            // 获取历史数据成功
            setTemperatureData();
        }

        @Override
        public void GetTemperatureBriefRet(int error, String msg, Map<Long, Boolean> datas) {
            // After the brief has been found once, later brief results are ignored.
            if (error != 0 || mTemperatureDataBrief != null) return;

            // 获取到数据
            setTemperatureData();
        }

        @Override
        public void UpdateTemperatureRet(int error, String msg, long dataId) {
            if (error != 0) return;

            // 更新体温数据成功
            setTemperatureData();
        }
    };


    private void setTemperatureData() {
        // Formatting today's server time as a date and parsing it back drops the time of day,
        // giving the start of the day used as the lookup key.
        String curDate = DateUtil.timeToDate("yyyy-MM-dd",DateUtil.getCurServerDate());
        long curTime = DateUtil.dateToTime("yyyy-MM-dd",curDate);
        mRecentlyAllData = LogicMgr.Get(LogicState.class).GetAllDataByDate(curTime);
        if (mRecentlyAllData == null) return;
        long dataId      = mRecentlyAllData.temperatureData;
        // A temperatureData of -1 marks a day with no temperature record.
        if (dataId == -1) {
            return;
        }

        mTemperatureDataBrief = LogicMgr.Get(LogicState.class).getTemperatureDataBrief(dataId);
        if (mTemperatureDataBrief == null) return;

        // The full record is looked up by the id the brief carries, not by the id from the day
        // record.
        mTemperatureData = LogicMgr.Get(LogicState.class).getTemperatureData(mTemperatureDataBrief.dataId);
        if (mTemperatureData == null) return;

        TemperatureData.Data data = mTemperatureData.getLastData();
        // Stored in tenths of a degree: 365 becomes 36.5.
        mLastTemperature = data.temperature / 10.0f;
        mLastTime = data.time;
        // The sample time is an offset in seconds from the day's start, while date is in
        // milliseconds: an offset of 3600 gives date + 3,600,000, one hour into the day.
        mLastTime = mRecentlyAllData.date + mLastTime * 1000;
        mBinding.stateTemperatureNum.setText(String.valueOf(mLastTemperature));
        mBinding.stateTemperatureRecently.setText(DateUtil.timeToDate(getResources().getString(R.string.ixtetec_state_recently_one),mLastTime));
    }

    private final IxtetecOnMultiClickListener onRootClick = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            FragmentTemperatureMain fragment = new FragmentTemperatureMain();
            // The detail screen is pushed onto the owning fragment's stack.
            mOwner.addFragment(fragment);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after an earlier detach, as when the home screen removes this panel
        // and later adds it back; removing first keeps a single registration.
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
        LogicMgr.Get(LogicState.class).AddListener(mStateListener, this.getClass().getName());
        setTemperatureData();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here keeps LogicState from calling back into a detached view.
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
        super.onDetachedFromWindow();
    }
}
