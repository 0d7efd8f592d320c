/*
 * Shows a body-temperature page: a header with today's date, a top area with one day's high and
 * low, the latest reading and its time, and a pager with one chart page per day. initAllDataList
 * builds the day list, filling gaps with empty placeholder days, and the pager opens on the newest
 * page. Scrolling reloads the top area for the day under the pager through initTopInfo, which also
 * stores that day's data in fields. The chart gesture callbacks read those fields: a long press
 * shows the touched point, and ending the gesture restores the latest reading.
 */
package com.ixtetec.device.view.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.IxtetecFragmentTemperatureMainBinding;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.TemperatureData;
import com.ixtetec.device.logic.data.TemperatureDataBrief;
import com.ixtetec.device.view.ui.UITemperatureMainItem;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.view.UIHead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FragmentTemperatureMain extends BaseFragment {
    private IxtetecFragmentTemperatureMainBinding mBinding;
    /**
     * Pager pages in order, oldest day first; days with no record hold an AllData whose only field
     * set here is date.
     */
    private ArrayList<AllData> mAllDataList = new ArrayList<>();
    /**
     * Page views by pager position, so destroyItem and onDestroyView can call destroy on them.
     */
    private Map<Integer, UITemperatureMainItem> mPagerViewItem = new HashMap<>();
    /**
     * The day currently shown in the top area and its temperature records, set by initTopInfo and
     * read when a chart gesture ends.
     */
    private AllData mAllData = null;
    private TemperatureData mTemperatureData = null;
    private TemperatureDataBrief mTemperatureDataBrief = null;

    /**
     * Registered in init and removed in onDestroyView; each callback does nothing here.
     */
    private final LogicState.Listener mStateListener = new LogicState.Listener() {
        @Override
        public void UpdateTemperatureRet(int state,String msg,long dataID) {
        }
        @Override
        public void GetTemperatureBriefRet(int state,String msg,Map<Long, Boolean> idMap) {

        }
        @Override
        public void GetTemperatureRet(int state,String msg,long dataID){
        }

    };


    private final UIHead.OnClickButtonListener mOnHeadListener = new UIHead.OnClickButtonListener() {
        @Override
        public void onClickItem(View view) {
        }
        @Override
        public void onBack() {
            goBack(false);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.ixtetec_fragment_temperature_main,null,false);
        init ();
        return mBinding.getRoot();
    }

    private void init (){
        LogicMgr.Get(LogicState.class).AddListener(mStateListener, this.getClass().getName());
        initUIHead();
        // 0 selects the latest day instead of a given date.
        initTopInfo(0);
        initBottomPageView();
    }

    private void initUIHead (){
        String strForm = mContext.getResources().getString(R.string.ixtetec_date_form_md);
        long data = DateUtil.getCurServerDate();
        String strDate = DateUtil.timeToDate(strForm,data);
        mBinding.uiHead.setTitle(strDate);
        mBinding.uiHead.setOnClickButtonListener(mOnHeadListener);
    }

    /**
     * Fills the high/low labels for one day, then the current reading and its time, which always
     * come from the latest day whatever date is passed.
     */
    private void initTopInfo (long date){
        if (date == 0) {
            mAllData =  LogicMgr.Get(LogicState.class).GetLastDayAllData();
        }else{
            mAllData =  LogicMgr.Get(LogicState.class).GetAllDataByDate(date);
        }
        // Cleared first so a day without a record does not keep the previous day's values.
        mTemperatureData = null;
        mTemperatureDataBrief = null;
        if( null != mAllData){
            // -1 marks a day without a temperature record, so the labels fall back to the "no
            // temperature" text.
            if(mAllData.temperatureData != -1){
                mTemperatureDataBrief = LogicMgr.Get(LogicState.class).getTemperatureDataBrief(mAllData.temperatureData);
                // Without a summary the labels fall back to the "no temperature" text.
                if( null != mTemperatureDataBrief){
                    mTemperatureData = LogicMgr.Get(LogicState.class).getTemperatureData(mTemperatureDataBrief.dataId);
                }
            }
        }
        if (mTemperatureData != null) {
            float maxTemperature = mTemperatureDataBrief.maxTemperature;
            float minTemperature = mTemperatureDataBrief.minTemperature;
            // Values above 100 are divided by 10, e.g. 372 becomes 37.2, while 36.8 is shown as
            // is.
            if (maxTemperature > 100){
                maxTemperature = maxTemperature / 10;
            }
            if (minTemperature > 100){
                minTemperature = minTemperature / 10 ;
            }
            String strContent = mContext.getResources().getString(R.string.ixtetec_temperature_num_unit);
            mBinding.tvMaxTemperature.setText(String.format(strContent,maxTemperature));
            mBinding.tvMinTemperature.setText(String.format(strContent,minTemperature));
        } else {
            mBinding.tvMaxTemperature.setText(mContext.getResources().getString(R.string.ixtetec_no_temperature));
            mBinding.tvMinTemperature.setText(mContext.getResources().getString(R.string.ixtetec_no_temperature));
        }
        AllData allData = LogicMgr.Get(LogicState.class).GetLastDayAllData();
        if (null == allData) {
            return;
        }
        TemperatureDataBrief dataBrief = LogicMgr.Get(LogicState.class).getTemperatureDataBrief(allData.temperatureData);
        if (null == dataBrief) {
            return;
        }
        float temperature = dataBrief.lastTemperature;
        if (temperature > 100) {
            temperature = temperature / 10;
        }
        String strContent = mContext.getResources().getString(R.string.ixtetec_temperature_num_unit);
        strContent= String.format(strContent,temperature);
        mBinding.tvTemperature.setText(strContent);
        // The latest reading's offset is multiplied by 1000 and added to the latest day's date to
        // get the time shown.
        long time = dataBrief.lastTimeOffset * 1000;
        long date1 = allData.date + time;
        String strTime = mContext.getResources().getString(R.string.ixtetec_state_recently_one);
        strContent = DateUtil.timeToDate(strTime, date1) ;
        mBinding.tvRecently.setText(strContent);
    }

    private void initBottomPageView (){
        initAllDataList();
        mBinding.viewPager.setSlide(true);
        mBinding.viewPager.setAdapter(mAdapter);
        // Opens on the last page, the newest day; an empty list gives -1.
        int position = mAllDataList.size() - 1;
        mBinding.viewPager.setCurrentItem(position);
        mBinding.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires again and again while dragging, with the page at the left edge, and each
                // call reloads the top area by that day's date.
                AllData data = mAllDataList.get(position);
                if( null != data){
                    initTopInfo(data.date);
                }
            }
            @Override
            public void onPageSelected(int position) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Rebuilds the page list from the first data page, inserting one placeholder per missing day
     * and then placeholders up to the current server date.
     */
    private void initAllDataList () {
        mAllDataList.clear();
        Map<Long, AllData> map = LogicMgr.Get(LogicState.class).GetAllDataByPageIdx(0);
        if (null == map || map.isEmpty()){
            return ;
        }
        ArrayList<Map.Entry<Long, AllData>> mapList = new ArrayList<>(map.entrySet());
        // Reversed from the map's own order so the loop runs through the dates from old to new.
        Collections.reverse(mapList);
        long spacings = 86400 * 1000;//天数间隔
        long lastDate = 0;
        for (Map.Entry<Long, AllData> walkInfoEntry : mapList) {
            // The first entry compares with itself, so its gap is 0 and it is simply added.
            if (lastDate == 0) {
                lastDate = walkInfoEntry.getKey();
            }
            long curDate = walkInfoEntry.getKey();
            // Only gaps longer than one day are filled. For example, from day D to D+3 days gives
            // 3, so D+1 and D+2 become placeholders and i = 1 adds the real entry. A gap of 1.5
            // days gives 1 and adds only the real entry.
            if (curDate - lastDate > spacings) {
                long days = (curDate - lastDate) / spacings;//天数
                int dayInt = Long.valueOf(days).intValue();
                for (int i = dayInt; i > 0; i--) {
                    AllData allData = new AllData();
                    allData.date = curDate - (i - 1) * spacings;
                    if (curDate == allData.date) {
                        mAllDataList.add(walkInfoEntry.getValue());
                    } else {
                        mAllDataList.add(allData);
                    }
                }
            } else {
                mAllDataList.add(walkInfoEntry.getValue());
            }
            lastDate = curDate;
        }
        // The map's first key in its own order is the last date in the reversed list.
        long endDate = map.keySet().iterator().next();
        long mDate = DateUtil.getCurServerDate();
        // Adds whole days from the last record up to now, counted back from the current time. For
        // example, a record two days old adds now minus one day and now itself.
        long days = (mDate - endDate) / spacings;//天数
        int dayInt = Long.valueOf(days).intValue();
        for (int i = dayInt; i > 0; i--) {
            AllData allData = new AllData();
            allData.date = mDate - (i - 1) * spacings;
            mAllDataList.add(allData);
        }
    }

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page whenever the adapter is
            // notified of a change.
            return POSITION_NONE;
        }
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
        @Override
        public int getCount() {
            return mAllDataList.size();
        }
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Looks up the view by position, matching how instantiateItem stored it.
            UITemperatureMainItem pagerView = mPagerViewItem.get(position);
            if (pagerView != null) {
                pagerView.destroy();
            }
            container.removeView(pagerView);
        }
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Folds the position into the list's range before indexing it.
            position = position % mAllDataList.size();
            AllData allData = mAllDataList.get(position);
            UITemperatureMainItem pagerView = new UITemperatureMainItem(mContext, FragmentTemperatureMain.this, allData);
            pagerView.setOnLineCharGestureListener(new UITemperatureMainItem.OnLineCharGestureListener() {
                @Override
                public void onChartLongPressed(String time, float temperature) {
                    if (null == time) {
                        return;
                    }
                    // Paging is turned off while a chart point is held, so the drag moves along
                    // the chart and does not change the page.
                    mBinding.viewPager.setSlide(false);

                    String strContent = mContext.getString(R.string.ixtetec_temperature_num_unit);
                    strContent= String.format(strContent,temperature);
                    mBinding.tvTemperature.setText(strContent);
                    mBinding.tvRecently.setText(time);
                }

                @Override
                public void onChartGestureEnd() {
                    mBinding.viewPager.setSlide(true);
                    // Turns paging back on, then shows the latest day's latest reading again,
                    // timed from that day's own date.
                    AllData lastData = LogicMgr.Get(LogicState.class).GetLastDayAllData();
                    if (null == lastData) {
                        return;
                    }
                    TemperatureDataBrief lastBrief = LogicMgr.Get(LogicState.class).getTemperatureDataBrief(lastData.temperatureData);
                    if (null == lastBrief) {
                        return;
                    }
                    float tempeture = lastBrief.lastTemperature;
                    if (tempeture > 100) {
                        tempeture = (tempeture / 10);
                    }
                    String strContent = mContext.getString(R.string.ixtetec_temperature_num_unit);
                    strContent= String.format(strContent,tempeture);
                    mBinding.tvTemperature.setText(strContent);
                    String dataFormat = mContext.getResources().getString(R.string.ixtetec_state_recently_one);
                    strContent = DateUtil.timeToDate(dataFormat,lastData.date + lastBrief.lastTimeOffset * 1000);
                    mBinding.tvRecently.setText(strContent);
                }
            });
            container.addView(pagerView);
            // A later page at the same position replaces the stored view.
            mPagerViewItem.put(position, pagerView);
            return pagerView;
        }
    };
    @Override
    public void onDestroyView() {
        // Releases every page view created so far before unregistering and tearing down the view.
        for (UITemperatureMainItem pagerView : mPagerViewItem.values()) {
            pagerView.destroy();
        }
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
        super.onDestroyView();
    }
}
