/*
 * Shows sleep history in two swipeable pagers, one page per day and one per week, with a header
 * label and left/right arrows to step between pages. Pages of cached data come from LogicState by
 * page index, and UpdateAllData merges each one into newest-first day and week lists, filling
 * calendar gaps with empty AllData entries and ending the day list with an empty day that marks
 * where more can be loaded. Pager positions run in reverse of those lists (position = size - index
 * - 1), so the newest item sits at the last position and showing position 0 asks for the next,
 * older page. A small pool of day and week views is reused across positions and mapped through
 * mDayPosToIdx and mWeekPosToIdx. The LogicState listener feeds new pages in until a load comes
 * back empty, and onDestroyView removes it again.
 */
package com.ixtetec.device.view.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetec.device.R;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.SleepData;
import com.ixtetec.device.logic.data.SleepDataBrief;
import com.ixtetec.device.view.ui.IxtetecOnMultiClickListener;
import com.ixtetec.device.view.ui.UISleepMainDay;
import com.ixtetec.device.view.ui.UISleepMainWeek;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.DisplayUtil;
import com.ixtetec.framework.utils.TipsUtil;
import com.ixtetec.framework.view.TDNestedScrollView;
import com.ixtetec.framework.view.TDViewPager;
import com.ixtetec.framework.view.UIHead;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Takes an optional long argument "curDate"; when it equals a loaded day's date, that day is
 * selected, and older pages are loaded until that date is covered.
 */
public class FragmentSleepMain2 extends BaseFragment
{
    /**
     * Values for mCurSel: they pick which pager is visible and which label format the header uses.
     */
    private static final int Sel_Day = 0;
    private static final int Sel_Week = 1;
    private UIHead mViewHead;
    private TDNestedScrollView mViewScroll;
    private TextView mViewSelDay;
    private TextView mViewSelWeek;
    private RelativeLayout mViewPagerRoot;
    private TDViewPager mViewPagerDay;
    private TDViewPager mViewPagerWeek;
    private TextView mViewDate;
    private ImageView mViewLeft;
    private ImageView mViewRight;

    /**
     * Day currently shown in the day pager; ShowTimeData uses its date as the base for segment
     * times.
     */
    private AllData mAllData = null;
    private SleepDataBrief mDataBrief = null;
    /**
     * Days newest first: index 0 is today or the newest loaded day, and higher indices are older.
     * The last entry is usually an empty day that triggers loading more.
     */
    private ArrayList<AllData> mPagerViewDayData = new ArrayList<>();
    /**
     * Weeks newest first; each is a list of AllData per day, ordered from the first day getWeeks
     * returns to the last.
     */
    private ArrayList<ArrayList<AllData>> mPagerViewWeekData = new ArrayList<>();
    /**
     * Pool of reusable page views; instantiateItem grows it when the candidate view is still
     * attached.
     */
    private ArrayList<UISleepMainDay> mPagerViewDayItem = new ArrayList<>();
    private ArrayList<UISleepMainWeek> mPagerViewWeekItem = new ArrayList<>();
    /**
     * Maps each pager position that has a view attached to its pool index; destroyItem removes
     * entries, so a missing key means that position has no view.
     */
    private Map<Integer, Integer> mDayPosToIdx = new HashMap<>();
    private Map<Integer, Integer> mWeekPosToIdx = new HashMap<>();
    private int mCurSel = Sel_Day;
    /**
     * Next LogicState page index to load; it advances only when UpdateAllData succeeds for that
     * exact index.
     */
    private int mAllDataIdx;
    /**
     * List index, not pager position, of the selected day; 0 is the newest.
     */
    private int mDayCurPos;
    /**
     * List index of the selected week; 0 is the newest week.
     */
    private int mWeekCurPos;
    /**
     * Cleared when a load returns an empty page, which stops position 0 from requesting more.
     */
    private boolean mHasUpdate = true;
    /**
     * Date to open on, taken from the arguments; -1 means none, and init clears it once the first
     * load has used it.
     */
    private long mCurDate = -1;

    /**
     * Reads the optional curDate argument before findView, then runs init 300 ms later on the
     * view's queue, so listeners, adapters and data are not attached until then.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.ixtetec_fragment_sleep_main2, null);

        Bundle bundle = getArguments();
        if(bundle != null)
        {
            mCurDate = bundle.getLong("curDate", mCurDate);
        }

        findView();

        mView.postDelayed(mInitRunnable, 300);

        return mView;
    }

    private final Runnable mInitRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            init();
        }
    };

    private void findView()
    {
        mViewHead = mView.findViewById(R.id.sleep_main_head);
        mViewScroll = mView.findViewById(R.id.sleep_main_scroll);
        mViewSelDay = mView.findViewById(R.id.sleep_main_sel_day);
        mViewSelWeek = mView.findViewById(R.id.sleep_main_sel_week);
        mViewPagerRoot = mView.findViewById(R.id.sleep_main_pager_root);
        mViewPagerDay = mView.findViewById(R.id.sleep_main_pager_day);
        mViewPagerWeek = mView.findViewById(R.id.sleep_main_pager_week);
        mViewDate = mView.findViewById(R.id.sleep_main_ctrl_date);
        mViewLeft = mView.findViewById(R.id.sleep_main_ctrl_left);
        mViewRight = mView.findViewById(R.id.sleep_main_ctrl_right);

        // Sizes the pager area to the screen height minus the status bar and 90+14 dp; e.g. a 1920
        // px screen with a 60 px status bar at density 3 gets 1920 - 60 - 312 = 1548 px.
        mViewPagerRoot.getLayoutParams().height = DisplayUtil.screenHeight -
                DisplayUtil.statusBarHeight - DisplayUtil.dp2px(90+14);
    }

    /**
     * Resets paging state, wires listeners and adapters, then loads page 0 from LogicState. When
     * LogicState returns no page, it shows today and today's week as empty pages and hides both
     * arrows. Either way the pagers are then moved to the newest entry, or to the day matched by
     * mCurDate.
     */
    private void init()
    {
        mViewHead.setOnClickButtonListener(OnHead);
        mViewScroll.setOnScrollChangedListener(OnScroll);
        mViewSelDay.setOnClickListener(OnSelDay);
        mViewSelWeek.setOnClickListener(OnSelWeek);
        mViewLeft.setOnClickListener(OnLeft);
        mViewRight.setOnClickListener(OnRight);
        mViewHead.setTitle(mContext.getResources().getString(R.string.ixtetec_sleep));

        mCurSel = Sel_Day;
        mAllDataIdx = 0;
        mDayCurPos = 0;
        mWeekCurPos = 0;
        mHasUpdate = true;
        mPagerViewDayData.clear();
        mPagerViewWeekData.clear();
        // Seeds each pool with one view; instantiateItem creates more on demand.
        mPagerViewDayItem.add(new UISleepMainDay(mContext, this));
        mPagerViewWeekItem.add(new UISleepMainWeek(mContext, this));

        mViewPagerDay.setAdapter(mDayAdapter);
        mViewPagerDay.addOnPageChangeListener(mDayPageChangeListener);
        mViewPagerWeek.setAdapter(mWeekAdapter);
        mViewPagerWeek.addOnPageChangeListener(mWeekPageChangeListener);

        // On success, UpdateAllData has already filled both lists, notified the adapters and
        // positioned the pagers.
        if(!UpdateAllData(mAllDataIdx))
        {
            AllData allData = new AllData();
            allData.date = DateUtil.getCurServerDate();
            mPagerViewDayData.add(allData);
            mDayAdapter.notifyDataSetChanged();

            ArrayList<Long> dates = DateUtil.getWeeks(DateUtil.getCurServerDate());
            ArrayList<AllData> allDatas = new ArrayList<>();
            for(long date : dates)
            {
                allData = new AllData();
                allData.date = date;
                allDatas.add(allData);
            }
            mPagerViewWeekData.add(allDatas);
            mWeekAdapter.notifyDataSetChanged();

            mViewLeft.setVisibility(View.INVISIBLE);
            mViewRight.setVisibility(View.INVISIBLE);
        }

        // Pager position is size - index - 1, so index 0 (newest) lands on the last position; e.g.
        // 30 days with mDayCurPos 0 gives item 29.
        mViewPagerDay.setCurrentItem(mPagerViewDayData.size() - mDayCurPos -1);
        mViewPagerWeek.setCurrentItem(mPagerViewWeekData.size() - mWeekCurPos -1);
        // Always starts in day mode; selDay reads mDayCurPos, so at least one day entry must exist
        // by now.
        selDay();

        //已经知道日期则重置日期
        mCurDate = -1;

        // Registered under this fragment's toString() key; GetAllDataRet then feeds pages into
        // UpdateAllData.
        LogicMgr.Get(LogicState.class).AddListener(mStateListener, toString());
    }

    /**
     * Freezes swiping in both pagers while a day or week view handles a long press;
     * ShowTimeData(null) unfreezes them.
     */
    public void ItemLongClick()
    {
        mViewPagerDay.setSlide(false);
        mViewPagerWeek.setSlide(false);
    }

    /**
     * With null, ends the long-press state: swiping is restored and the header goes back to the
     * selected day or the week range. Otherwise the header shows the segment's start and end time
     * and its sleep stage.
     */
    public void ShowTimeData(SleepData.Data data)
    {
        if(data == null)
        {
            mViewPagerDay.setSlide(true);
            mViewPagerWeek.setSlide(true);
            switch(mCurSel)
            {
                case Sel_Day:
                    // Also resets mAllData to the selected day, so later segment times use it.
                    mAllData = mPagerViewDayData.get(mDayCurPos);
                    mViewDate.setText(DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_sleep_main),
                            mAllData.date));
                    break;
                case Sel_Week:
                    ArrayList<AllData> allDatas = mPagerViewWeekData.get(mWeekCurPos);
                    mViewDate.setText(String.format(Locale.getDefault(), "%s-%s",
                            DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_md),
                            allDatas.get(0).date),
                            DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_md),
                                    allDatas.get(allDatas.size()-1).date)));
                    break;
                default:
                    break;
            }

            return;
        }

        // begin and end are minutes counted from 12 hours before mAllData.date; e.g. begin 720
        // gives exactly mAllData.date, and begin 60 gives 11 hours before it. The 60L keeps the
        // product in long.
        long date1 = mAllData.date - 12*60*60*1000 + data.begin*60L*1000;
        long date2 = mAllData.date - 12*60*60*1000 + data.end*60L*1000;
        String text = "";
        // Types 1, 2 and 3 pick the three stage strings; any other value, including 0, shows the
        // sober string.
        switch(data.type)
        {
            case 1:
                text = mContext.getResources().getString(R.string.ixtetec_sleep_deep);
                break;
            case 2:
                text = mContext.getResources().getString(R.string.ixtetec_sleep_shallow);
                break;
            case 3:
                text = mContext.getResources().getString(R.string.ixtetec_sleep_kuai);
                break;
            default:
                text = mContext.getResources().getString(R.string.ixtetec_sleep_sober);
                break;
        }
        mViewDate.setText(String.format(Locale.getDefault(), "%s-%s %s",
                DateUtil.timeToDate("ah:mm", date1),
                DateUtil.timeToDate("ah:mm", date2),
                text));
    }

    /**
     * Merges one cached LogicState page into the day and week lists and refreshes the pagers. When
     * LogicState has no data for pageIdx, it only fixes arrow visibility and returns false. When
     * mCurDate is older than everything loaded, it recurses into the next page until the date is
     * covered or pages run out.
     */
    private boolean UpdateAllData(int pageIdx)
    {
        Map<Long, AllData> allDatas = LogicMgr.Get(LogicState.class).GetAllDataByPageIdx(pageIdx);
        if (allDatas == null) //没数据
        {
            int pageCount = mCurSel == Sel_Day ?
                    mPagerViewDayData.size() : mPagerViewWeekData.size();
            int curPos = mCurSel == Sel_Day ? mDayCurPos : mWeekCurPos;
            if(curPos >= pageCount- 1)
                mViewLeft.setVisibility(View.INVISIBLE);
            else
                mViewLeft.setVisibility(View.VISIBLE);
            if(curPos <= 0)
                mViewRight.setVisibility(View.INVISIBLE);
            else
                mViewRight.setVisibility(View.VISIBLE);

            return false;
        }

        // Only loading the expected next page advances the counter, so reloading an earlier page,
        // or page -1, keeps the position for the next load-more.
        if (mAllDataIdx == pageIdx)
            ++mAllDataIdx;    //请求下一页

        //获取睡眠详情(每次只请求一页数据)
        ArrayList<Long> sleepDatas = new ArrayList<>();
        // A sleepData of -1 marks a day without a sleep record; the rest are requested as briefs
        // in one call per page.
        for (AllData allData : allDatas.values())
        {
            if (allData.sleepData != -1)
                sleepDatas.add(allData.sleepData);
        }
        if (!sleepDatas.isEmpty())
            LogicMgr.Get(LogicState.class).RequestSleepDataBrief(sleepDatas);

        // The day list must be merged before the mCurDate check below, which reads its oldest
        // entry.
        UpdateDayData(allDatas);
        UpdateWeekData(allDatas);

        //要加载下一页
        if (mCurDate > 0 && !mPagerViewDayData.isEmpty() &&
                mCurDate < mPagerViewDayData.get(mPagerViewDayData.size() -1).date)
        {
            // A true result means the recursive call already repositioned and notified everything,
            // so this call stops. False (no further page) falls through and selects from what is
            // loaded.
            if (UpdateAllData(mAllDataIdx))
                return true;
        }

        // Walks from the oldest day toward the newest, so dates grow as i falls. Once a day is
        // newer than mCurDate there can be no match, and mDayCurPos stays as it was.
        if(mCurDate > 0)
        {
            for (int i = mPagerViewDayData.size() - 1; i >= 0; --i)
            {
                long date = mPagerViewDayData.get(i).date;
                if (mCurDate == date)
                {
                    mDayCurPos = i;
                    break;
                }
                else if(mCurDate < date)
                {
                    break;
                }
            }
        }

        // pagerCur is the pager's position before the adapters are notified below; it is compared
        // with where the selected index sits under the new list size.
        int pageCount = mCurSel == Sel_Day ? mPagerViewDayData.size() : mPagerViewWeekData.size();
        int pagerCur = mCurSel == Sel_Day ? mViewPagerDay.getCurrentItem() : mViewPagerWeek.getCurrentItem();
        int curPos = mCurSel == Sel_Day ? mDayCurPos : mWeekCurPos;

        //更新当前页
        switch (mCurSel)
        {
            case Sel_Day:
                // Refreshes the visible view directly only when a view is attached at pagerCur and
                // that position matches the selected entry; e.g. with 8 days and mDayCurPos 0,
                // that is position 7.
                if (mDayPosToIdx.containsKey(pagerCur)
                        && pagerCur ==  pageCount - mDayCurPos - 1)
                {
                    mAllData = mPagerViewDayData.get(mDayCurPos);
                    mViewDate.setText(DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_sleep_main), mAllData.date));

                    int pagerIdx = mDayPosToIdx.get(pagerCur);
                    mPagerViewDayItem.get(pagerIdx).UpdateAllData(mAllData);
                }
                break;
            case Sel_Week:
                if (mWeekPosToIdx.containsKey(pagerCur)
                        && pagerCur ==  pageCount - mWeekCurPos - 1)
                {
                    ArrayList<AllData> allData = mPagerViewWeekData.get(mWeekCurPos);
                    mViewDate.setText(String.format(Locale.getDefault(), "%s-%s",
                            DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_md),
                                    allData.get(0).date),
                            DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_md),
                                    allData.get(allData.size()-1).date)));

                    int pagerIdx = mWeekPosToIdx.get(pagerCur);
                    mPagerViewWeekItem.get(pagerIdx).UpdateAllDatas(allData);
                }
                break;
        }
        // Left is hidden at the oldest loaded entry, and right at the newest (index 0).
        if(curPos >= pageCount- 1)
            mViewLeft.setVisibility(View.INVISIBLE);
        else
            mViewLeft.setVisibility(View.VISIBLE);
        if(curPos <= 0)
            mViewRight.setVisibility(View.INVISIBLE);
        else
            mViewRight.setVisibility(View.VISIBLE);

        // getItemPosition returns POSITION_NONE, so notifying rebuilds every attached page.
        mDayAdapter.notifyDataSetChanged();
        mWeekAdapter.notifyDataSetChanged();
        // Appending older entries raises the size and shifts every position up, so the item is set
        // again without animation to keep the same day and week on screen. E.g. with the selected
        // day at index 2, growing from 10 to 17 days moves it from position 7 to 14.
        mViewPagerDay.setCurrentItem(mPagerViewDayData.size() - mDayCurPos - 1, false);
        mViewPagerWeek.setCurrentItem(mPagerViewWeekData.size() - mWeekCurPos - 1, false);

        return true;
    }

    /**
     * Appends the page's days to mPagerViewDayData newest first, fills skipped calendar days with
     * empty AllData, and ends with an empty day for load-more. date holds the date the next
     * appended entry should have. A value newer than that overwrites the entry already holding its
     * day, and idx then walks forward overwriting in place until it passes the end, after which
     * entries are appended again.
     */
    private void UpdateDayData(Map<Long, AllData> allDatas)
    {
        //更新日数据
        long date = DateUtil.getCurServerDate();
        // Continues one day before the oldest entry, which is often the trailing empty day from
        // the previous page.
        if (!mPagerViewDayData.isEmpty())
            date = mPagerViewDayData.get(mPagerViewDayData.size() - 1).date - 24 * 60 * 60 * 1000;

        int idx = -1;
        for (AllData data : allDatas.values())
        {
            // Days after the current server date are dropped.
            if (data.date > DateUtil.getCurServerDate())
                continue;

            int difDay = DateUtil.getDifDay(data.date, date);
            // A negative difDay means the value belongs to a day already in the list: with 10
            // entries and difDay -1, the index is 9, the trailing empty day, which is overwritten
            // instead of duplicated.
            if(difDay < 0)
            {
                idx = mPagerViewDayData.size() + difDay;
            }

            // A positive difDay adds that many empty days first; e.g. difDay 2 adds the expected
            // date and the day before it, and then the value itself follows.
            for(; difDay > 0; --difDay)
            {
                AllData data1 = new AllData();
                data1.date = date;

                if (idx < 0 || idx >= mPagerViewDayData.size())
                {
                    idx = -1;
                    mPagerViewDayData.add(data1);
                }
                else
                {
                    mPagerViewDayData.remove(idx);
                    mPagerViewDayData.add(idx, data1);
                    ++idx;
                }
                date -= 24 * 60 * 60 * 1000;
            }
            // The next expected date is the day before this value, so gaps are measured from each
            // value in turn; this relies on values arriving newest first.
            date = data.date - 24 * 60 * 60 * 1000;

            if(idx < 0 ||  idx >= mPagerViewDayData.size())
            {
                idx = -1;
                mPagerViewDayData.add(data);
            }
            else
            {
                mPagerViewDayData.remove(idx);
                mPagerViewDayData.add(idx, data);
                ++idx;
            }
        }

        //加一条日无数据，用于加载更多
        if (idx == -1 || idx >= mPagerViewDayData.size())
        {
            // Skipped only when the last value overwrote an entry before the end. An empty map
            // still gets this day, dated one day before the previous oldest entry.
            AllData data = new AllData();
            data.date = date;
            mPagerViewDayData.add(data);
        }
    }

    /**
     * Builds week pages from the same values. Each page holds the days getWeeks returns for one
     * week, with the value on its matching day and empty AllData on the rest. Empty weeks are
     * appended for gaps, and a value in a week already listed is written into that existing week.
     * Values are taken from the iterator one at a time, and curData holds the one not yet placed.
     */
    private void UpdateWeekData(Map<Long, AllData> allDatas)
    {
        //更新周数据
        long date = DateUtil.getCurServerDate();
        // Starts from the week before the oldest listed week, by taking the day before that week's
        // first day.
        if (!mPagerViewWeekData.isEmpty())
            date = mPagerViewWeekData.get(mPagerViewWeekData.size() - 1).get(0).date
                    - 24 * 60 * 60 * 1000;

        ArrayList<Long> dates = DateUtil.getWeeks(date);
        ArrayList<AllData> datas = null;
        Iterator<AllData> iter = allDatas.values().iterator();
        int idx = -1;
        AllData curData = null;
        // Keeps looping while a value pulled by the inner day walk is still waiting to be placed,
        // even after the iterator is exhausted.
        while (iter.hasNext() || curData != null)
        {
            if(curData == null)
            {
                curData = iter.next();
                if(curData.date > DateUtil.getCurServerDate())
                {
                    curData = null;
                    continue;
                }
            }

            // w counts from the value's day to the last day of the current week; a negative w
            // means the value falls in a week already listed.
            int w = DateUtil.getDifDay(curData.date, dates.get(dates.size()-1));
            if (w < 0)
            {
                // floor rounds toward older weeks: with 7-day weeks, w -3 gives -1 (the last week
                // listed) and w -9 gives -2. That week is edited in place, and dates switches to
                // the value's own week.
                idx = mPagerViewWeekData.size() + (int) Math.floor((double) w / dates.size());
                datas = mPagerViewWeekData.get(idx);
                dates = DateUtil.getWeeks(curData.date);
            }
            else
            {
                // Each pass appends a week of empty days and steps back one week, lowering w by
                // the week's length; with 7-day weeks, w 16 adds two empty weeks and leaves w 2.
                while (w > dates.size() - 1)
                {
                    datas = new ArrayList<>();
                    for (long date1 : dates)
                    {
                        AllData data = new AllData();
                        data.date = date1;
                        datas.add(data);
                        --w;
                    }

                    if (idx >= 0 && idx < mPagerViewWeekData.size())
                    {
                        mPagerViewWeekData.remove(idx);
                        mPagerViewWeekData.add(idx, datas);
                        ++idx;
                    }
                    else
                    {
                        idx = -1;
                        mPagerViewWeekData.add(datas);
                    }

                    date = dates.get(0) - 24 * 60 * 60 * 1000;
                    dates = DateUtil.getWeeks(date);
                }

                // A fresh page for the week being built; it is filled from its last day backward.
                datas = new ArrayList<>();
            }

            // Walks the week from its last day to its first. A matching value replaces its slot in
            // a full existing week or is prepended to a page still being built, and missing days
            // are prepended as empty AllData.
            for (int i = dates.size() - 1; i >= 0; --i)
            {
                if (curData != null && DateUtil.getDifDay(curData.date, dates.get(i)) == 0)
                {
                    if (datas.size() == dates.size())
                    {
                        datas.remove(i);
                        datas.add(i, curData);
                    }
                    else
                    {
                        datas.add(0, curData);
                    }
                    curData = null;

                    // After placing a value, pulls the next non-future one so earlier days of the
                    // same week can match. At the first day (i 0) it leaves curData null, and the
                    // outer loop fetches the next value instead. This walk only works with values
                    // arriving newest first.
                    for(; i != 0 && iter.hasNext();)
                    {
                        curData = iter.next();
                        if(curData.date > DateUtil.getCurServerDate())
                            curData = null;
                        else
                            break;
                    }
                }
                else if (datas.size() < dates.size())
                {
                    AllData data = new AllData();
                    data.date = dates.get(i);
                    datas.add(0, data);
                }
            }

            // An existing week is replaced in place and idx moves to the next older week;
            // otherwise the page is appended.
            if (idx >= 0 && idx < mPagerViewWeekData.size())
            {
                mPagerViewWeekData.remove(idx);
                mPagerViewWeekData.add(idx, datas);
                ++idx;
            }
            else
            {
                idx = -1;
                mPagerViewWeekData.add(datas);
            }
            // Steps to the previous week for the next value.
            date = dates.get(0) - 24 * 60 * 60 * 1000;
            dates = DateUtil.getWeeks(date);

        }
    }

    /**
     * Switches to day mode on the loaded day whose date equals allData.date exactly. When none
     * matches, it shows the no-data tip and leaves the selection unchanged.
     */
    public void clickItem(AllData allData)
    {
        int pos = 0;
        for(AllData data : mPagerViewDayData)
        {
            if(data.date == allData.date)
            {
                mDayCurPos = pos;
                mViewPagerDay.setCurrentItem(mPagerViewDayData.size() - mDayCurPos -1);
                selDay();
                return;
            }
            ++pos;
        }

        TipsUtil.show(mContext, mContext.getResources().getString(R.string.ixtetec_sleep_no_data));
    }

    /**
     * Failed loads are ignored. Page -1, or any page with values, goes through UpdateAllData; an
     * empty page clears mHasUpdate, so scrolling to the oldest position stops asking for more.
     */
    private final LogicState.Listener mStateListener = new LogicState.Listener()
    {
        @Override
        public void GetAllDataRet(boolean success, int page, Map<Long, AllData> datas)
        {
            if (!success)
                return;

            if (-1 == page || (page >= 0 && datas.size() > 0))
                UpdateAllData(page);
            else
                mHasUpdate = false;
        }
    };

    /**
     * Serves one page per entry of mPagerViewDayData, with position 0 the oldest day, drawing its
     * views from the shared pool.
     */
    private final PagerAdapter mDayAdapter = new PagerAdapter()
    {
        // POSITION_NONE makes every notifyDataSetChanged drop and rebuild all attached pages; this
        // is needed because positions shift whenever older days are appended.
        @Override
        public int getItemPosition(Object object)
        {
            //不缓存，强制刷新
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }

        @Override
        public int getCount()
        {
            return mPagerViewDayData.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Only positions recorded by instantiateItem have a view to detach; the pooled view
            // itself is kept for reuse.
            if (mDayPosToIdx.containsKey(position))
            {
                int idx = mDayPosToIdx.get(position);
                mDayPosToIdx.remove(position);
                container.removeView(mPagerViewDayItem.get(idx));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            UISleepMainDay day;
            // Tries the pool slot at position modulo pool size; e.g. a pool of 3 and position 7
            // tries slot 1. If that view is still attached, a new view is created and added to the
            // pool.
            int idx = position % mPagerViewDayItem.size();
            day = mPagerViewDayItem.get(idx);
            if(day.getParent() != null)
            {
                day = new UISleepMainDay(mContext, FragmentSleepMain2.this);
                mPagerViewDayItem.add(day);
                idx = mPagerViewDayItem.size() - 1;
            }

            mDayPosToIdx.put(position, idx);
            day.setTag(position);
            container.addView(day);

            //更新当前日数据
            if(position == mPagerViewDayData.size() - 1 - mDayCurPos)
            {
                // The selected day gets its data and header text straight away.
                mAllData = mPagerViewDayData.get(mDayCurPos);
                day.UpdateAllData(mAllData);
                if(mCurSel == Sel_Day)
                    mViewDate.setText(DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_sleep_main), mAllData.date));
            }
            else
            {
                // Other pages are cleared with null after the current pass; a page gets its data
                // later, from onPageScrolled, once it is selected.
                final UISleepMainDay finalDay = day;
                mViewPagerDay.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finalDay.UpdateAllData(null);
                    }
                });
            }

            //往下加载更多
            if (position == 0 && mHasUpdate)
            {
                // Reaching position 0, the oldest loaded day, loads the next page after the pager
                // finishes this call, unless an empty page has already cleared mHasUpdate.
                mViewPagerDay.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        UpdateAllData(mAllDataIdx);
                    }
                });
            }

            return day;
        }
    };

    /**
     * onPageSelected records the new index at once; onPageScrolled then pushes data into that
     * page's view once, when the scroll has settled on it.
     */
    private final ViewPager.OnPageChangeListener mDayPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        // Set by onPageSelected and cleared after the one refresh, so scrolls that settle without
        // a new selection do nothing.
        boolean selected = false;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            //优化一下，每次只刷新当先选中页面
            if(selected)
            {
                // A positionOffset below 0.000001 means the pager rests exactly on position, and
                // the map check ensures a view is attached there.
                if (mPagerViewDayData.size() - position - 1 == mDayCurPos
                        && positionOffset < 0.000001
                        && mDayPosToIdx.containsKey(position))
                {
                    selected = false;
                    UISleepMainDay uiDay = mPagerViewDayItem.get(mDayPosToIdx.get(position));
                    mAllData = mPagerViewDayData.get(mDayCurPos);
                    uiDay.UpdateAllData(mAllData);
                    if (mCurSel == Sel_Day)
                        mViewDate.setText(DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_sleep_main), mAllData.date));
                }
            }
        }

        @Override
        public void onPageSelected(int position)
        {
            selected = true;
            // Converts pager position to list index; e.g. 10 days at position 9 gives index 0, the
            // newest.
            mDayCurPos = mPagerViewDayData.size() - position - 1;
            if (mCurSel == Sel_Day)
            {
                mAllData = mPagerViewDayData.get(mDayCurPos);
                mViewDate.setText(DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_sleep_main), mAllData.date));

                if (mDayCurPos >= mPagerViewDayData.size() - 1)
                    mViewLeft.setVisibility(View.INVISIBLE);
                else
                    mViewLeft.setVisibility(View.VISIBLE);
                if (mDayCurPos <= 0)
                    mViewRight.setVisibility(View.INVISIBLE);
                else
                    mViewRight.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {   //空实现

        }
    };

    /**
     * Same scheme as mDayAdapter, applied to mPagerViewWeekData and the week view pool; position 0
     * is the oldest week, and instantiating it loads the next page.
     */
    private final PagerAdapter mWeekAdapter = new PagerAdapter()
    {
        @Override
        public int getItemPosition(Object object)
        {
            //不缓存，强制刷新
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }

        @Override
        public int getCount()
        {
            return mPagerViewWeekData.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            if (mWeekPosToIdx.containsKey(position))
            {
                int idx = mWeekPosToIdx.get(position);
                mWeekPosToIdx.remove(position);
                container.removeView(mPagerViewWeekItem.get(idx));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            UISleepMainWeek week;
            // Same slot choice as for the day pool, with a new view added when the slot's view is
            // still attached.
            int idx = position % mPagerViewWeekItem.size();
            week = mPagerViewWeekItem.get(idx);
            if (week.getParent() != null)
            {
                week = new UISleepMainWeek(mContext, FragmentSleepMain2.this);
                mPagerViewWeekItem.add(week);
                idx = mPagerViewWeekItem.size() - 1;
            }

            mWeekPosToIdx.put(position, idx);
            week.setTag(position);
            container.addView(week);

            //更新当前周数据
            if(position == mPagerViewWeekData.size() - 1 - mWeekCurPos)
            {
                // The selected week's view is filled at once, and in week mode the header shows
                // its first and last day.
                ArrayList<AllData> allData = mPagerViewWeekData.get(mWeekCurPos);
                week.UpdateAllDatas(allData);

                if(mCurSel == Sel_Week)
                {
                    mViewDate.setText(String.format(Locale.getDefault(), "%s-%s",
                            DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_md),
                                    allData.get(0).date),
                            DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_md),
                                    allData.get(allData.size()-1).date)));
                }

            }
            else
            {
                // Other week pages are cleared with null after this pass.
                final UISleepMainWeek finalWeek = week;
                mViewPagerWeek.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finalWeek.UpdateAllDatas(null);
                    }
                });
            }

            //往下加载更多
            if (position == 0 && mHasUpdate)
            {
                // Position 0, the oldest week, loads the next page after this call, as long as
                // mHasUpdate holds.
                mViewPagerWeek.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        UpdateAllData(mAllDataIdx);
                    }
                });
            }

            return week;
        }
    };

    /**
     * Mirrors mDayPageChangeListener for weeks: it records the index on selection and refreshes
     * the view once the scroll settles.
     */
    private final ViewPager.OnPageChangeListener mWeekPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        boolean selected = false;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            //优化一下，每次只刷新当先选中页面
            if (selected)
            {
                // Same settle check as for days: an offset near zero, the selected index, and an
                // attached view.
                if (mPagerViewWeekData.size() - position - 1 == mWeekCurPos
                        && positionOffset < 0.000001
                        && mWeekPosToIdx.containsKey(position))
                {
                    selected = false;
                    UISleepMainWeek uiWeek = mPagerViewWeekItem.get(mWeekPosToIdx.get(position));
                    ArrayList<AllData> allDatas = mPagerViewWeekData.get(mWeekCurPos);
                    uiWeek.UpdateAllDatas(allDatas);
                    if (mCurSel == Sel_Week)
                    {
                        mViewDate.setText(String.format(Locale.getDefault(), "%s-%s",
                                DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_md),
                                        allDatas.get(0).date),
                                DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_md),
                                        allDatas.get(allDatas.size()-1).date)));
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int position)
        {
            selected = true;
            // E.g. 5 weeks at position 4 gives index 0, the newest week.
            mWeekCurPos = mPagerViewWeekData.size() - position - 1;
            if (mCurSel == Sel_Week)
            {
                ArrayList<AllData> allDatas = mPagerViewWeekData.get(mWeekCurPos);
                mViewDate.setText(String.format(Locale.getDefault(), "%s-%s",
                        DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_md),
                                allDatas.get(0).date),
                        DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_md),
                                allDatas.get(allDatas.size()-1).date)));

                if (mWeekCurPos >= mPagerViewWeekData.size() - 1)
                    mViewLeft.setVisibility(View.INVISIBLE);
                else
                    mViewLeft.setVisibility(View.VISIBLE);
                if (mWeekCurPos <= 0)
                    mViewRight.setVisibility(View.INVISIBLE);
                else
                    mViewRight.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            //空实现

        }
    };

    /**
     * The back button leaves via goBack(false); other head items are ignored.
     */
    private final UIHead.OnClickButtonListener OnHead = new UIHead.OnClickButtonListener()
    {
        @Override
        public void onBack()
        {
            goBack(false);
        }

        @Override
        public void onClickItem(View view)
        {

        }
    };

    /**
     * Shows the day pager, disables the day tab so it reads as selected, and sets the arrows and
     * header from mDayCurPos; at least one day entry must exist.
     */
    private void selDay()
    {
        mViewSelDay.setEnabled(false);
        mViewSelWeek.setEnabled(true);
        mViewPagerDay.setVisibility(View.VISIBLE);
        mViewPagerWeek.setVisibility(View.INVISIBLE);
        mCurSel = Sel_Day;
        if (mDayCurPos >= mPagerViewDayData.size() - 1)
            mViewLeft.setVisibility(View.INVISIBLE);
        else
            mViewLeft.setVisibility(View.VISIBLE);
        if (mDayCurPos <= 0)
            mViewRight.setVisibility(View.INVISIBLE);
        else
            mViewRight.setVisibility(View.VISIBLE);

        mAllData = mPagerViewDayData.get(mDayCurPos);
        mViewDate.setText(DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_sleep_main), mAllData.date));
    }

    /**
     * Week counterpart of selDay. The header shows the week's first and last day, so the selected
     * week must hold at least one day.
     */
    private void selWeek()
    {
        mViewSelDay.setEnabled(true);
        mViewSelWeek.setEnabled(false);
        mViewPagerDay.setVisibility(View.INVISIBLE);
        mViewPagerWeek.setVisibility(View.VISIBLE);
        mCurSel = Sel_Week;
        if (mWeekCurPos >= mPagerViewWeekData.size() - 1)
            mViewLeft.setVisibility(View.INVISIBLE);
        else
            mViewLeft.setVisibility(View.VISIBLE);
        if (mWeekCurPos <= 0)
            mViewRight.setVisibility(View.INVISIBLE);
        else
            mViewRight.setVisibility(View.VISIBLE);

        ArrayList<AllData> allDatas = mPagerViewWeekData.get(mWeekCurPos);
        mViewDate.setText(String.format(Locale.getDefault(), "%s-%s",
                DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_md),
                allDatas.get(0).date),
                DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_md),
                        allDatas.get(allDatas.size()-1).date)));
    }

    private final IxtetecOnMultiClickListener OnSelDay = new IxtetecOnMultiClickListener()
    {
        @Override
        public void onMultiClick(View view)
        {
            selDay();
        }
    };

    private final IxtetecOnMultiClickListener OnSelWeek = new IxtetecOnMultiClickListener()
    {
        @Override
        public void onMultiClick(View view)
        {
            selWeek();
        }
    };

    private final IxtetecOnMultiClickListener OnLeft = new IxtetecOnMultiClickListener()
    {
        @Override
        public void onMultiClick(View view)
        {
            // Left moves to the next older entry, one pager position lower; e.g. with 10 days,
            // index 0 at position 9 goes to position 8 (index 1). Nothing happens at the oldest
            // entry.
            if (mCurSel == Sel_Day)
            {
                if (mDayCurPos < mPagerViewDayData.size() - 1)
                    mViewPagerDay.setCurrentItem(mPagerViewDayData.size() - mDayCurPos - 2);
            }
            else
            {
                if (mWeekCurPos < mPagerViewWeekData.size() - 1)
                    mViewPagerWeek.setCurrentItem(mPagerViewWeekData.size() - mWeekCurPos - 2);
            }
        }
    };

    private final IxtetecOnMultiClickListener OnRight = new IxtetecOnMultiClickListener()
    {
        @Override
        public void onMultiClick(View view)
        {
            // Right moves one entry newer, one position higher; at index 0 it does nothing.
            if (mCurSel == Sel_Day)
            {
                if (mDayCurPos > 0)
                    mViewPagerDay.setCurrentItem(mPagerViewDayData.size() - mDayCurPos);
            }
            else
            {
                if (mWeekCurPos > 0)
                    mViewPagerWeek.setCurrentItem(mPagerViewWeekData.size() - mWeekCurPos);
            }
        }
    };

    /**
     * All callbacks are empty, so registering this listener has no effect on paging.
     */
    private final TDNestedScrollView.OnScrollChangedListener OnScroll = new TDNestedScrollView.OnScrollChangedListener()
    {
        @Override
        public void onScrollBegin(TDNestedScrollView view)
        {

        }

        @Override
        public void onScrollChanged(TDNestedScrollView view, int l, int t, int oldl, int oldt)
        {

        }

        @Override
        public void onScrollEnd(TDNestedScrollView view)
        {

        }
    };

    /**
     * Destroys every pooled view, including ones never attached, and unregisters the LogicState
     * listener before the base class tears the view down.
     */
    @Override
    public void onDestroyView()
    {
        if (mView != null)
            mView.removeCallbacks(mInitRunnable);

       for(UISleepMainDay uiSleepMainDay : mPagerViewDayItem)
           uiSleepMainDay.Destroy();

        for(UISleepMainWeek week : mPagerViewWeekItem)
            week.Destory();

        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);

        super.onDestroyView();
    }
}
