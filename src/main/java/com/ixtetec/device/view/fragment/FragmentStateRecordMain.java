/*
 * Shows one day of state records per page in a swipeable pager, newest day on the right and older
 * days added to the left as data pages arrive. mPagerViewData holds the days newest-first, so
 * pager position equals size - index - 1 and mCurPos is always an index into that list. Each page
 * of records comes from LogicState by page index, either straight from GetAllDataByPageIdx or
 * later through the listener callback. UpdateData turns each page into one entry per calendar day,
 * filling gaps with empty days. The adapter reuses a small pool of item views and binds real data
 * only to the page on screen.
 */
package com.ixtetec.device.view.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetec.device.R;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.view.ui.IxtetecOnMultiClickListener;
import com.ixtetec.device.view.ui.UIStateRecordMainItem;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.view.TDViewPager;
import com.ixtetec.framework.view.UIHead;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Must be built with an optional "curDate" argument; when given, the first load keeps pulling
 * pages until that day is in the list and then opens on it.
 */
public class FragmentStateRecordMain extends BaseFragment {
    private UIHead mViewHead;
    private TextView mViewDate;
    private ImageView mViewLeft;
    private ImageView mViewRight;
    private TDViewPager mViewPager;

    /**
     * Data of the day now shown; always mPagerViewData.get(mCurPos) after any page change or
     * reload.
     */
    private AllData mAllData = null;
    /**
     * One entry per day, index 0 the newest day, with no gaps between consecutive entries.
     */
    private final ArrayList<AllData> mPagerViewData = new ArrayList<>();
    /**
     * Pool of item views shared by pager positions; it only grows, and every view in it is
     * destroyed in onDestroyView.
     */
    private final ArrayList<UIStateRecordMainItem> mPagerViewItem = new ArrayList<>();
    /**
     * Maps a pager position now attached to its view's index in mPagerViewItem; destroyItem
     * removes the entry, so a missing key means that page is not attached.
     */
    private final Map<Integer, Integer> mPosToIdx = new HashMap<>();

    /**
     * mAllDataIdx is the next LogicState page index to fetch; mCurPos is the list index of the
     * visible day, where 0 is the newest.
     */
    private int mAllDataIdx, mCurPos;
    /**
     * Target day from the arguments, -1 for none; it is reset to -1 at the end of init so later
     * loads no longer jump to it.
     */
    private long mCurDate = -1;
    /**
     * Cleared once LogicState reports no more data, which stops position 0 from asking for further
     * pages.
     */
    private boolean mHasUpdate = true;

    private final Runnable mInitRunnable = new Runnable() {
        @Override
        public void run() {
            init();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.ixtetec_fragment_state_record_main, null);
        Bundle data = getArguments();
        if (data != null) {
            mCurDate = data.getLong("curDate", mCurDate);
        }
        findView();
        // init runs 300 ms later on the view's message queue, so listeners, adapter and first data
        // load are all set up after the view is returned.
        mView.postDelayed(mInitRunnable, 300);
        return mView;
    }

    private void findView() {
        mViewHead = (UIHead) mView.findViewById(R.id.state_record_main_head);
        mViewDate = (TextView) mView.findViewById(R.id.state_record_main_date);
        mViewLeft = (ImageView) mView.findViewById(R.id.state_record_main_left);
        mViewRight = (ImageView) mView.findViewById(R.id.state_record_main_right);
        mViewPager = (TDViewPager) mView.findViewById(R.id.state_record_main_pager);
    }

    private void init() {
        mViewHead.setOnClickButtonListener(OnHead);
        mViewLeft.setOnClickListener(OnLeft);
        mViewRight.setOnClickListener(OnRight);

        mViewHead.setTitle(mContext.getResources().getString(R.string.ixtetec_state_record_main_title));

        // 初始化状态
        mCurPos = mAllDataIdx = 0;
        mHasUpdate = true;
        mPagerViewData.clear();
        // Seeds the view pool with one item; instantiateItem adds more whenever the pooled view it
        // picks is still attached.
        mPagerViewItem.add(new UIStateRecordMainItem(mContext, this));

        // 初始化ViewPager
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mDayPageChangeListener);
        // A false result means page 0 is not available yet, so a single empty entry for the
        // current server date is shown with both arrows hidden until the listener delivers data.
        if (!UpdateAllData(mAllDataIdx)) {
            AllData allData = new AllData();
            allData.date = DateUtil.getCurServerDate();
            mPagerViewData.add(allData);
            mAdapter.notifyDataSetChanged();
            mViewLeft.setVisibility(View.INVISIBLE);
            mViewRight.setVisibility(View.INVISIBLE);
        }
        // With mCurPos 0 this selects the last position, the newest day; for example 5 days gives
        // position 4.
        mViewPager.setCurrentItem(mPagerViewData.size() - mCurPos - 1);
        mViewPager.setVisibility(View.VISIBLE);

        if (mCurPos >= mPagerViewData.size() - 1) {
            mViewLeft.setVisibility(View.INVISIBLE);
        } else {
            mViewLeft.setVisibility(View.VISIBLE);
        }
        if (mCurPos <= 0) {
            mViewRight.setVisibility(View.INVISIBLE);
        } else {
            mViewRight.setVisibility(View.VISIBLE);
        }
        // 设置状态
        mAllData = mPagerViewData.get(mCurPos);
        mViewDate.setText(DateUtil.timeToDate(
                mContext.getResources().getString(R.string.ixtetec_date_form_ymd),
                mAllData.date));
        // Clearing the target after the first load keeps later page loads from moving the pager
        // back to it.
        mCurDate = -1;
        // Registered under this fragment's toString() and removed again in onDestroyView.
        LogicMgr.Get(LogicState.class).AddListener(mStateListener, this.toString());
    }

    private final LogicState.Listener mStateListener = new LogicState.Listener() {
        @Override
        public void GetAllDataRet(boolean flag, int idx,
                                  Map<Long, AllData> allDatas) {
            if (!flag) {
                return;
            }
            // A failed call is ignored; an index below -1 or an empty map marks the end of the
            // data and stops further requests, while anything else is merged through
            // UpdateAllData.
            if (idx != -1 && (idx < 0 || allDatas.size() <= 0)) {
                //没拉到数据，不继续拉了
                mHasUpdate = false;
            } else {
                UpdateAllData(idx);
            }
        }
    };

    /**
     * Returns false when the page is not available yet, after only refreshing the arrows.
     * Otherwise it merges the page, keeps the visible day on screen and returns true.
     */
    private boolean UpdateAllData(int idx) {
        Map<Long, AllData> allDatas = LogicMgr.Get(LogicState.class).GetAllDataByPageIdx(idx);
        if (null == allDatas) {
            int count = mPagerViewData.size();
            int pos = mCurPos;
            if (pos >= count - 1) {
                mViewLeft.setVisibility(View.INVISIBLE);
            } else {
                mViewLeft.setVisibility(View.VISIBLE);
            }
            if (pos <= 0) {
                mViewRight.setVisibility(View.INVISIBLE);
            } else {
                mViewRight.setVisibility(View.VISIBLE);
            }
            return false;
        }
        // Only a page that is the next expected one moves the counter, so a late or repeated
        // callback for an older index does not skip pages.
        if (mAllDataIdx == idx) {
            mAllDataIdx += 1;
        }

        UpdateData(allDatas);
        // 如果目标日期早于已加载的最早一天，继续拉下一页数据
        if (mCurDate > 0 && !mPagerViewData.isEmpty() &&
                mCurDate < mPagerViewData.get(mPagerViewData.size() - 1).date) {
            // Recurses while the target day is older than the oldest loaded day and each next page
            // is available; once one is missing, the search below runs on what is loaded.
            if (UpdateAllData(mAllDataIdx)) {
                return true;
            }
        }
        if (mCurDate > 0) {
            // Scans from the oldest day towards the newest; it stops on an exact date match or
            // once a day newer than the target is reached, leaving mCurPos unchanged if the target
            // is not in the list.
            for (int i = mPagerViewData.size() - 1; i >= 0; i--) {
                long date = mPagerViewData.get(i).date;
                if (mCurDate == date) {
                    mCurPos = i;
                    break;
                } else if (mCurDate < date) {
                    break;
                }
            }
        }
        int count = mPagerViewData.size();
        int curItem = mViewPager.getCurrentItem();
        int pos = mCurPos;
        // If the visible page's view is attached and still shows mCurPos, its data is rebound now,
        // since a merged page may have replaced an empty placeholder for that day.
        if (mPosToIdx.containsKey(curItem) && curItem == count - mCurPos - 1) {
            mAllData = mPagerViewData.get(mCurPos);
            mViewDate.setText(DateUtil.timeToDate(
                    mContext.getResources().getString(R.string.ixtetec_date_form_ymd),
                    mAllData.date));
            mPagerViewItem.get(mPosToIdx.get(curItem)).setAllData(mAllData);
        }
        if (pos >= count - 1) {
            mViewLeft.setVisibility(View.INVISIBLE);
        } else {
            mViewLeft.setVisibility(View.VISIBLE);
        }
        if (pos <= 0) {
            mViewRight.setVisibility(View.INVISIBLE);
        } else {
            mViewRight.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
        // Older days are appended at the list end, which pushes the visible day to a higher
        // position; for example with mCurPos 0, count growing from 3 to 10 moves the pager from
        // position 2 to 9 without animation.
        mViewPager.setCurrentItem(count - mCurPos - 1, false);
        return true;
    }

    /**
     * Appends the days of one page after the current oldest entry, expecting them in descending
     * date order as the map yields them, and keeps one entry per day.
     */
    private void UpdateData(Map<Long, AllData> allDatas) {
        AllData item;
        long oneDayTimeTTL = 24 * 60 * 60 * 1000;
        Iterator<AllData> iterator = allDatas.values().iterator();
        // endTime is the date the next entry should have: one day before the oldest entry, or the
        // current server date when the list is empty.
        long endTime = mPagerViewData.size() > 0 ?
                mPagerViewData.get(mPagerViewData.size() - 1).date - oneDayTimeTTL :
                DateUtil.getCurServerDate();
        int daysBetween, start = -1;
        while (iterator.hasNext()) {
            item = iterator.next();
            if (item.date > DateUtil.getCurServerDate()) {
                // 不显示当前时间之后的数据
                continue;
            }
            // daysBetween counts how far the item lies from the expected date endTime; it decides
            // whether gap days must be inserted first.
            daysBetween = DateUtil.getDifDay(item.date, endTime);
            // 补上无数据的天
            if (daysBetween < 0) {
                // A negative difference points start back into the existing tail, so this item and
                // the following ones overwrite entries already in the list, such as a trailing
                // placeholder, instead of appending.
                start = mPagerViewData.size() + daysBetween;
            } else {
                // Each missing day gets an empty AllData dated endTime, one day earlier each
                // round; for example an item two days beyond endTime adds two placeholders before
                // the item itself.
                while (daysBetween > 0) {
                    AllData tmpItem = new AllData();
                    tmpItem.date = endTime;
                    if (start >= 0 && start < mPagerViewData.size()) {
                        mPagerViewData.remove(start);
                        mPagerViewData.add(start, tmpItem);
                        start++;
                    } else {
                        start = -1;
                        mPagerViewData.add(tmpItem);
                    }
                    endTime -= oneDayTimeTTL;
                    daysBetween--;
                }
            }
            // The next expected date is one day before this item, whether the item overwrote a
            // slot or was appended.
            endTime = item.date - oneDayTimeTTL;
            // While overwriting, start walks forward through the list; once it runs past the end,
            // start becomes -1 and entries are appended instead.
            if (start >= 0 && start < mPagerViewData.size()) {
                mPagerViewData.remove(start);
                mPagerViewData.add(start, item);
                start++;
            } else {
                start = -1;
                mPagerViewData.add(item);
            }
        }
        // 追加到末尾时，再补上前一天的空数据
        if (start == -1 || start >= mPagerViewData.size()) {
            // The extra empty day at endTime gives the pager an older page to swipe to; the next
            // page's entry for that day can overwrite it through the negative-difference path.
            AllData tmpItem = new AllData();
            tmpItem.date = endTime;
            mPagerViewData.add(tmpItem);
        }
    }

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getItemPosition(Object object) {
            // Forces every page to be recreated on notifyDataSetChanged, since inserting days
            // shifts which day each position shows.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return mPagerViewData.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (!mPosToIdx.containsKey(position)) {
                return;
            }
            int index = mPosToIdx.get(position);
            mPosToIdx.remove(position);
            container.removeView(mPagerViewItem.get(index));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Picks a pooled view by position; if that view is still attached elsewhere, a new one
            // is created and added to the pool.
            int index = position % mPagerViewItem.size();
            UIStateRecordMainItem fItem = mPagerViewItem.get(index);
            if (fItem.getParent() != null) {
                fItem = new UIStateRecordMainItem(mContext, FragmentStateRecordMain.this);
                mPagerViewItem.add(fItem);
                index = mPagerViewItem.size() - 1;
            }
            mPosToIdx.put(position, index);
            fItem.setTag(position);
            container.addView(fItem);
            // Only the page of the current day gets its data here; other pages are cleared on the
            // next loop pass and filled later by onPageScrolled when they become current.
            if (position == mPagerViewData.size() - 1 - mCurPos) {
                mAllData = mPagerViewData.get(mCurPos);
                fItem.setAllData(mAllData);
                mViewDate.setText(DateUtil.timeToDate(
                        mContext.getResources().getString(R.string.ixtetec_date_form_ymd),
                        mAllData.date));
            } else {
                final UIStateRecordMainItem fItem1 = fItem;
                // 清空ItemView
                mViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        fItem1.setAllData(null);
                    }
                });
            }

            // Creating position 0 means the oldest loaded day is near, so the next page is
            // requested; this continues until mHasUpdate is cleared.
            if (position == 0 && mHasUpdate) {
                mViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        UpdateAllData(mAllDataIdx);
                    }
                });
            }
            return fItem;
        }
    };

    private ViewPager.OnPageChangeListener mDayPageChangeListener = new ViewPager.OnPageChangeListener() {
        boolean selected = false;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Runs once per selection, only when the pager has settled exactly on the selected day
            // and that page is attached, so its data is bound after the clearing posted by
            // instantiateItem.
            if (!selected || mPagerViewData.size() - position - 1 != mCurPos || positionOffset >= 0.000001) {
                return;
            }
            if (!mPosToIdx.containsKey(position)) {
                return;
            }

            selected = false;
            UIStateRecordMainItem item = mPagerViewItem.get(mPosToIdx.get(position));
            mAllData = mPagerViewData.get(mCurPos);
            item.setAllData(mAllData);
            mViewDate.setText(DateUtil.timeToDate(
                    mContext.getResources().getString(R.string.ixtetec_date_form_ymd),
                    mAllData.date));
        }

        @Override
        public void onPageSelected(int position) {
            selected = true;
            // Converts the position back to a list index; for example 10 days at position 9 gives
            // mCurPos 0, the newest day.
            mCurPos = mPagerViewData.size() - position - 1;
            mAllData = mPagerViewData.get(mCurPos);
            mViewDate.setText(DateUtil.timeToDate(
                    mContext.getResources().getString(R.string.ixtetec_date_form_ymd),
                    mAllData.date));

            if (mCurPos >= mPagerViewData.size() - 1) {
                mViewLeft.setVisibility(View.INVISIBLE);
            }else{
                mViewLeft.setVisibility(View.VISIBLE);
            }
            if (mCurPos <= 0) {
                mViewRight.setVisibility(View.INVISIBLE);
            } else {
                mViewRight.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private UIHead.OnClickButtonListener OnHead = new UIHead.OnClickButtonListener() {
        @Override
        public void onBack() {
            goBack(false);
        }

        @Override
        public void onClickItem(View v) {
        }
    };

    private IxtetecOnMultiClickListener OnLeft = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            if (mCurPos < mPagerViewData.size() - 1) {
                // Left moves to the next older day, which sits one position lower in the pager.
                mViewPager.setCurrentItem(mPagerViewData.size() - mCurPos - 2);
            }
        }
    };

    private IxtetecOnMultiClickListener OnRight = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            if (mCurPos > 0) {
                // Right moves to the next newer day, one position higher; size - mCurPos equals
                // the current position plus one.
                mViewPager.setCurrentItem(mPagerViewData.size() - mCurPos);
            }
        }
    };

    @Override
    public void onDestroyView() {
        mView.removeCallbacks(mInitRunnable);
        for (UIStateRecordMainItem item : mPagerViewItem) {
            item.Destory();
        }
        // Unregistering stops callbacks into views that are being destroyed.
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
        super.onDestroyView();
    }
}
