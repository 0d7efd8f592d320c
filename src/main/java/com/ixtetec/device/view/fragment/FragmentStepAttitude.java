/*
 * Shows a set of step-attitude chart pages in a ViewPager under a scrollable row of tab labels,
 * plus an optional date bar that steps through daily AllData records. onCreateView reads the
 * arguments and looks up the two step-attitude records. init then builds the tabs, loads the first
 * page of daily data from LogicState and seeks to the requested day. 300 ms later InitViewPager
 * creates the adapter, whose pages are built lazily into mPagerViews. Daily records live in
 * mAllDatas, newest at index 0, and mCurPos marks the day on screen; the arrow listeners move
 * mCurPos and reload every page created so far. Further pages arrive either when UpdateAllData
 * reads LogicState directly or when mStateListener is told a page is ready.
 */
package com.ixtetec.device.view.fragment;

import android.content.res.ColorStateList;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.IxtetecFragmentStepAttitudeBinding;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicRunSpirit;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.StepAttitudeData;
import com.ixtetec.device.logic.data.StepAttitudeDataBrief;
import com.ixtetec.device.view.ui.IxtetecOnMultiClickListener;
import com.ixtetec.device.view.ui.UIStepAttitudePage;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.ColorUtil;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.DisplayUtil;
import com.ixtetec.framework.view.UIHead;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FragmentStepAttitude extends BaseFragment {
    private IxtetecFragmentStepAttitudeBinding dataBinding;
    /**
     * Packs the five values into the argument bundle under the keys onCreateView reads back. A
     * date of -1 turns the date bar off; type 0 selects the five-tab layout and any other value
     * gives the two-tab one.
     */
    public static FragmentStepAttitude getInstance(long id, long dataId, int type, int itemType, long date)
    {
        FragmentStepAttitude fragment = new FragmentStepAttitude();
        Bundle b = new Bundle();
        b.putLong("id", id);
        b.putLong("dataId", dataId);
        b.putInt("type", type);
        b.putInt("itemType", itemType);
        b.putLong("date", date);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Layout selector: 0 gives tabs for item types 0 to 4, and any other value gives only types 2
     * and 4.
     */
    private int mType;
    /**
     * Item type whose tab is shown first; it is looked up by value in mItemTypes, not used as an
     * index.
     */
    private int mItemType;
    /**
     * Day to open on, or -1 to hide the date bar. init resets it to -1 after the first seek, so
     * pages loaded later leave mCurPos alone.
     */
    private long mDate;
    /**
     * Item types in tab order; mHeadBtns and mPagerViews are kept at the same length and order, so
     * one index addresses all three.
     */
    private ArrayList<Integer> mItemTypes = new ArrayList<>();
    private ArrayList<TextView> mHeadBtns = new ArrayList<>();
    private ArrayList<UIStepAttitudePage> mPagerViews = new ArrayList<>();

    /**
     * Daily records, newest at index 0, with one entry per day including the empty placeholders
     * UpdateData inserts for missing days.
     */
    private ArrayList<AllData> mAllDatas = new ArrayList<>();
    private AllData mAllData = null;
    private StepAttitudeData mStepAttitude = null;
    private StepAttitudeDataBrief mStepAttitudeBrief = null;
    /**
     * mAllDataIdx is the next LogicState page to request; mCurPos indexes mAllDatas for the day on
     * screen.
     */
    private int mAllDataIdx, mCurPos;
    /**
     * Turned off when the date bar is hidden or when LogicState reports a successful but empty
     * page. While false, listener results are ignored and reaching the oldest day requests
     * nothing.
     */
    private boolean mHasUpdate = true;

    /**
     * Receives page results from LogicState once init has registered it. An idx of -1, or a
     * non-empty page, re-reads that page through UpdateAllData; a successful empty page for idx >=
     * 0 marks the data as exhausted.
     */
    private final LogicState.Listener mStateListener = new LogicState.Listener() {
        @Override
        public void GetAllDataRet(boolean success, int idx, Map<Long, AllData> list) {
            if(!success || !mHasUpdate){
                return ;
            }
            if(idx == -1 || (idx >= 0 && list.size() > 0))
            {
                UpdateAllData(idx);
            }
            else
            {
                mHasUpdate = false;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dataBinding = DataBindingUtil.inflate(inflater, R.layout.ixtetec_fragment_step_attitude, container, false);
        mView = dataBinding.getRoot();

        // Without arguments every field keeps its default, so mDate is 0 rather than -1 and the
        // date bar still shows.
        Bundle b = getArguments();
        if (b != null)
        {
            mType = b.getInt("type");
            mItemType = b.getInt("itemType");
            mDate = b.getLong("date");
            long id = b.getLong("id");
            long dataId = b.getLong("dataId");
            // The brief is looked up by id and the full record by dataId; both are handed
            // unchanged to every page the adapter creates.
            mStepAttitudeBrief = LogicMgr.Get(LogicRunSpirit.class).GetStepAttitudeDataBrief(id);
            mStepAttitude = LogicMgr.Get(LogicRunSpirit.class).GetStepAttitudeData(dataId);
        }

        findView();
        init();

        return mView;
    }

    private void findView()
    {

    }

    private void init()
    {
        dataBinding.head.setOnClickButtonListener(OnHead);
        dataBinding.ivRight.setOnClickListener(OnRight);
        dataBinding.ivLeft.setOnClickListener(OnLeft);

        mAllDataIdx = 0;
        mCurPos = 0;

        // A hidden date bar also turns off further page loading, so only the pages themselves are
        // shown.
        if(mDate == -1)
        {
            mHasUpdate = false;
            dataBinding.rlDateRoot.setVisibility(View.GONE);
        }
        else
        {
            mHasUpdate = true;
            dataBinding.rlDateRoot.setVisibility(View.VISIBLE);
        }

        // Each item type gets a null slot in mPagerViews; InitViewPager replaces a slot with a
        // real page when that position is first instantiated.
        if(mType == 0)
        {
            dataBinding.head.setTitle(mContext.getResources().getString(R.string.ixtetec_step_attitude_title));
            mItemTypes.add(0);
            mItemTypes.add(1);
            mItemTypes.add(2);
            mItemTypes.add(3);
            mItemTypes.add(4);
            mPagerViews.add(null);
            mPagerViews.add(null);
            mPagerViews.add(null);
            mPagerViews.add(null);
            mPagerViews.add(null);
        }
        else
        {
            dataBinding.head.setTitle(mContext.getResources().getString(R.string.ixtetec_step_attitude_walk_title));
            mItemTypes.add(2);
            mItemTypes.add(4);
            mPagerViews.add(null);
            mPagerViews.add(null);
        }

        dataBinding.ctrlLayout.setColor(mContext.getResources().getColor(R.color.ixtetec_text_dark));
        dataBinding.ctrlLayout.setCursorWidth(DisplayUtil.dp2px(30.0f));
        dataBinding.ctrlLayout.setVisibility(View.VISIBLE);
        dataBinding.viewpager.setVisibility(View.VISIBLE);

        for (Integer type : mItemTypes)
        {
            makeHeadBtn(type);
        }

        // Every button carries a 20 dp left margin; giving the last one a 20 dp right margin as
        // well leaves matching padding at the scroll end.
        if(!mHeadBtns.isEmpty())
        {
            TextView textView = mHeadBtns.get(mHeadBtns.size() - 1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
            params.rightMargin = DisplayUtil.dp2px(20.0f);
        }

        if(mDate != -1)
        {
            // If page 0 is not available yet, a single empty record for the current server date
            // stands in, so the date label and pages have something to show; real data comes later
            // through mStateListener.
            if(!UpdateAllData(mAllDataIdx))
            {
                AllData allData = new AllData();
                allData.date = DateUtil.getCurServerDate();
                mAllDatas.add(allData);
                dataBinding.ivLeft.setVisibility(View.INVISIBLE);
                dataBinding.ivRight.setVisibility(View.INVISIBLE);
            }

            // Left steps to older days and hides at the last index; right steps to newer days and
            // hides at index 0.
            if(mCurPos >= mAllDatas.size() - 1)
            {
                dataBinding.ivLeft.setVisibility(View.INVISIBLE);
            }
            else
            {
                dataBinding.ivLeft.setVisibility(View.VISIBLE);
            }
            if(mCurPos <= 0)
            {
                dataBinding.ivRight.setVisibility(View.INVISIBLE);
            }
            else
            {
                dataBinding.ivRight.setVisibility(View.VISIBLE);
            }

            mAllData = mAllDatas.get(mCurPos);
            dataBinding.tvDate.setText(DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_ymd), mAllData.date));
            // Registered under this fragment's toString(), so results for later pages reach
            // mStateListener.
            LogicMgr.Get(LogicState.class).AddListener(mStateListener, toString());
            // Cleared so the seek inside UpdateAllData runs only for this first load and not for
            // pages that arrive later.
            mDate = -1;
        }

        // Until this delayed call runs, every mPagerViews slot is null and reloads skip them;
        // pages built afterwards read the current mAllData directly.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                InitViewPager();
            }
        }, 300);
    }

    /**
     * Returns false and leaves mAllDatas untouched when LogicState has no page idx. Otherwise it
     * merges the page, seeks mCurPos to mDate, reloads the created pages and returns true. Both
     * paths refresh the arrow visibility.
     */
    private boolean UpdateAllData(int idx)
    {
        Map<Long, AllData> list = LogicMgr.Get(LogicState.class).GetAllDataByPageIdx(idx);
        if(list == null)
        {
            int n = mAllDatas.size();
            if(mCurPos >= n - 1)
            {
                dataBinding.ivLeft.setVisibility(View.INVISIBLE);
            }
            else
            {
                dataBinding.ivLeft.setVisibility(View.VISIBLE);
            }
            if(mCurPos <= 0)
            {
                dataBinding.ivRight.setVisibility(View.INVISIBLE);
            }
            else
            {
                dataBinding.ivRight.setVisibility(View.VISIBLE);
            }
            return false;
        }
        else
        {
            // The page counter only advances when the loaded page is the expected next one, so
            // reloading an earlier page does not skip ahead.
            if(mAllDataIdx == idx)
            {
                mAllDataIdx ++;
            }
            UpdateData(list);
            // If the requested day is older than the oldest record held, the following page is
            // loaded first. The recursion continues page by page until the day is covered or a
            // page is missing; a successful inner call has already done the seek and the UI
            // update.
            if(mDate > 0 && !mAllDatas.isEmpty() && mDate < mAllDatas.get(mAllDatas.size() - 1).date)
            {
                if(UpdateAllData(mAllDataIdx))
                {
                    return true;
                }
            }
            if(mDate > 0)
            {
                // Walks from the oldest entry toward the newest, where dates rise. It stops on an
                // exact match, or as soon as a date passes mDate, since no match can lie beyond
                // that point. With no match, mCurPos keeps its old value.
                int k = mAllDatas.size() - 1;
                while (k >= 0)
                {
                    long date = mAllDatas.get(k).date;
                    if (mDate == date)
                    {
                        mCurPos = k;
                        break;
                    }
                    else if (mDate < date)
                    {
                        break;
                    }
                    k--;
                }
            }

            int n = mAllDatas.size();
            // UpdateData always leaves mAllDatas non-empty and never shrinks it, so an mCurPos set
            // by earlier navigation stays in range.
            mAllData = mAllDatas.get(mCurPos);
            for (UIStepAttitudePage pagerView : mPagerViews)
            {
                if(pagerView == null)
                {
                    continue;
                }
                pagerView.reload(mAllData);
            }

            if(mCurPos >= n - 1)
            {
                dataBinding.ivLeft.setVisibility(View.INVISIBLE);
            }
            else
            {
                dataBinding.ivLeft.setVisibility(View.VISIBLE);
            }
            if(mCurPos <= 0)
            {
                dataBinding.ivRight.setVisibility(View.INVISIBLE);
            }
            else
            {
                dataBinding.ivRight.setVisibility(View.VISIBLE);
            }
            return true;
        }
    }

    // Merges a page of daily data into mAllDatas (newest first), filling missing days with empty entries
    private void UpdateData(Map<Long, AllData> list)
    {
        // One day in milliseconds.
        long day = 86400000L;
        Iterator<AllData> it = list.values().iterator();

        // date holds the day the next appended entry should have: the day before the oldest entry
        // held, or today when the list is empty.
        long date;
        if(mAllDatas.size() > 0)
        {
            date = mAllDatas.get(mAllDatas.size() - 1).date - day;
        }
        else
        {
            date = DateUtil.getCurServerDate();
        }

        // k is the slot to overwrite inside the existing list; -1 means new entries are appended.
        int k = -1;
        while (it.hasNext())
        {
            AllData data = it.next();
            // Records dated after the current server date are dropped.
            if(data.date > DateUtil.getCurServerDate())
            {
                continue;
            }
            // A negative n is read as the record lying |n| entries before the end of the list. k =
            // size + n then points at an existing slot, which this record and the ones after it
            // overwrite in place.
            int n = DateUtil.getDifDay(data.date, date);
            if(n < 0)
            {
                k = mAllDatas.size() + n;
            }
            else
            {
                // A positive n counts the missing days before this record, and each gets an empty
                // placeholder one day earlier than the last. Example: empty list, today T, n = 2
                // appends empty entries for T and T minus one day, then the record.
                while (n > 0)
                {
                    AllData allData = new AllData();
                    allData.date = date;
                    // Overwriting moves k forward; once k runs past the end, the loop falls back
                    // to appending.
                    if(k >= 0 && k < mAllDatas.size())
                    {
                        mAllDatas.remove(k);
                        mAllDatas.add(k, allData);
                        k++;
                    }
                    else
                    {
                        k = -1;
                        mAllDatas.add(allData);
                    }
                    n--;
                    date -= day;
                }
            }
            // The next expected day is the one before this record, whatever gaps were filled.
            date = data.date - day;
            if(k >= 0 && k < mAllDatas.size())
            {
                mAllDatas.remove(k);
                mAllDatas.add(k, data);
                k++;
            }
            else
            {
                k = -1;
                mAllDatas.add(data);
            }
        }

        // When the merge ended by appending, one more empty entry is added for the next expected
        // day. Example: a last record for T-2 leaves date at T-3, so an empty T-3 entry is
        // appended.
        if(k == -1 || k >= mAllDatas.size())
        {
            AllData data = new AllData();
            data.date = date;
            mAllDatas.add(data);
        }
    }

    /**
     * Pages are created once and never removed: destroyItem does nothing, so a page stays in the
     * pager and in mPagerViews until onDestroyView.
     */
    private void InitViewPager()
    {
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself as the key, so identity is the
                // match.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return mItemTypes.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The Integer tag set below marks a page already in the container. Without this
                // check, a page the pager asks for again would be added a second time, and addView
                // rejects a view that already has a parent.
                View v = container.findViewWithTag(position);
                if (v == null) {
                    UIStepAttitudePage pagerView = mPagerViews.get(position);
                    if(pagerView == null)
                    {
                        // The page is built from mAllData as it stands now; later day changes
                        // reach it only through reload.
                        pagerView = new UIStepAttitudePage(mContext, FragmentStepAttitude.this, mStepAttitude, mStepAttitudeBrief, mAllData, mType, mItemTypes.get(position));
                        mPagerViews.remove(position);
                        mPagerViews.add(position, pagerView);
                    }

                    pagerView.setTag(position);
                    container.addView(pagerView);
                }
                return mPagerViews.get(position);
            }
        };

        // Keeping two pages on each side of the current one can hold all five pages of the full
        // layout alive.
        dataBinding.viewpager.setOffscreenPageLimit(2);
        dataBinding.viewpager.setAdapter(pagerAdapter);
        dataBinding.viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // i is the left page's index and v the fraction scrolled, so halfway between tabs
                // 1 and 2 puts the cursor at 1.5.
                dataBinding.ctrlLayout.setCursorPos(i + v);
            }

            @Override
            public void onPageSelected(int i) {
                SetButton(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The start tab is found by item-type value; indexOf gives -1 when mItemType is not one of
        // the listed types.
        dataBinding.viewpager.setCurrentItem(mItemTypes.indexOf(mItemType));
        dataBinding.ctrlLayout.setCursorPos(mItemTypes.indexOf(mItemType));
        SetButton(mItemTypes.indexOf(mItemType));
    }

    /**
     * Tab label string for each item type 0 to 4. makeHeadBtn unboxes this lookup, so every type
     * placed in mItemTypes must be a key here.
     */
    private final Map<Integer, Integer> mTitles = new HashMap<Integer, Integer>()
    {
        {
            put(0, R.string.ixtetec_step_attitude_step_time);
            put(1, R.string.ixtetec_step_attitude_step_force);
            put(2, R.string.ixtetec_step_attitude_step_angle);
            put(3, R.string.ixtetec_step_attitude_hangring_angle);
            put(4, R.string.ixtetec_step_attitude_step_type);
        }
    };

    /**
     * Appends one tab label to ctrlLayout and mHeadBtns in mItemTypes order, so a button's index
     * equals its page position.
     */
    private void makeHeadBtn(int itemType)
    {
        int title = mTitles.get(itemType);
        TextView textView = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = DisplayUtil.dp2px(20.0f);
        textView.setLayoutParams(params);
        textView.setText(title);
        textView.setTextSize(15.0f);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(OnHeadBtn);
        ColorStateList csl = ColorUtil.createColorStateList
                (
                        mContext.getResources().getColor(R.color.ixtetec_text_light),
                        mContext.getResources().getColor(R.color.ixtetec_text_dark),
                        mContext.getResources().getColor(R.color.ixtetec_text_dark),
                        mContext.getResources().getColor(R.color.ixtetec_text_dark)
                );
        textView.setTextColor(csl);
        dataBinding.ctrlLayout.addView(textView);
        mHeadBtns.add(textView);
    }

    private final UIHead.OnClickButtonListener OnHead = new UIHead.OnClickButtonListener() {
        @Override
        public void onBack() {
            goBack(false);
        }

        @Override
        public void onClickItem(View v) {

        }
    };

    private IxtetecOnMultiClickListener OnHeadBtn = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // Button index equals page position because buttons and pages both follow mItemTypes
            // order.
            dataBinding.viewpager.setCurrentItem(mHeadBtns.indexOf(v));
        }
    };

    /**
     * Steps to the next older day (higher index) if one is loaded, shows its date and reloads
     * every created page. On reaching the oldest loaded day it requests the next page.
     */
    private IxtetecOnMultiClickListener OnLeft = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            int n = mAllDatas.size();
            if(mCurPos < n - 1)
            {
                mCurPos ++;
                mAllData = mAllDatas.get(mCurPos);
                dataBinding.tvDate.setText(DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_ymd), mAllData.date));
                for(UIStepAttitudePage pagerView : mPagerViews)
                {
                    if(pagerView == null)
                    {
                        continue;
                    }
                    pagerView.reload(mAllData);
                }
                // On reaching the oldest loaded day while more pages may exist, page mAllDataIdx
                // is requested on a later pass of the main loop. The arrow states below use the
                // size n taken before that request, and UpdateAllData sets them again afterwards.
                if(mCurPos >= n - 1 && mHasUpdate)
                {
                    mView.post(new Runnable() {
                        @Override
                        public void run() {
                            UpdateAllData(mAllDataIdx);
                        }
                    });
                }
            }
            if(mCurPos >= n - 1)
            {
                dataBinding.ivLeft.setVisibility(View.INVISIBLE);
            }
            else
            {
                dataBinding.ivLeft.setVisibility(View.VISIBLE);
            }
            if(mCurPos <= 0)
            {
                dataBinding.ivRight.setVisibility(View.INVISIBLE);
            }
            else
            {
                dataBinding.ivRight.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Steps to the next newer day (lower index) if there is one, shows its date and reloads every
     * created page.
     */
    private IxtetecOnMultiClickListener OnRight = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            int n = mAllDatas.size();
            if(mCurPos > 0)
            {
                mCurPos --;
                mAllData = mAllDatas.get(mCurPos);
                dataBinding.tvDate.setText(DateUtil.timeToDate(mContext.getResources().getString(R.string.ixtetec_date_form_ymd), mAllData.date));
                for(UIStepAttitudePage pagerView : mPagerViews)
                {
                    if(pagerView == null)
                    {
                        continue;
                    }
                    pagerView.reload(mAllData);
                }
            }
            if(mCurPos >= n - 1)
            {
                dataBinding.ivLeft.setVisibility(View.INVISIBLE);
            }
            else
            {
                dataBinding.ivLeft.setVisibility(View.VISIBLE);
            }
            if(mCurPos <= 0)
            {
                dataBinding.ivRight.setVisibility(View.INVISIBLE);
            }
            else
            {
                dataBinding.ivRight.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Ignores positions outside the button list. Otherwise it re-enables every button, disables
     * the selected one, and scrolls ctrlScroll so the selected button, its neighbours and 20 dp on
     * each side are in view.
     */
    private void SetButton(int curPos)
    {
        if(curPos < 0 || curPos >= mHeadBtns.size())
        {
            return ;
        }
        for(TextView textView : mHeadBtns)
        {
            textView.setEnabled(true);
            textView.setTextSize(15.0f);
        }
        TextView textView = mHeadBtns.get(curPos);
        textView.setEnabled(false);

        // s and e run from the left neighbour's left edge to the right neighbour's right edge, or
        // to the button's own edge at either end of the row.
        int s = 0, e = 0;
        if(curPos > 0)
        {
            s = mHeadBtns.get(curPos - 1).getLeft();
        }
        else
        {
            s = textView.getLeft();
        }

        if(curPos < mHeadBtns.size() - 1)
        {
            e = mHeadBtns.get(curPos + 1).getRight();
        }
        else
        {
            e = textView.getRight();
        }
        s -= DisplayUtil.dp2px(20.0f);
        e += DisplayUtil.dp2px(20.0f);

        int x = dataBinding.ctrlScroll.getScrollX();
        // Example: with scroll x at 400 and s at 300, it scrolls back to 300; with x at 0, width
        // 720 and e at 900, it scrolls to 180 so e meets the right edge.
        if(s < x)
        {
            dataBinding.ctrlScroll.smoothScrollTo(s, 0);
        }
        else if(e > x + dataBinding.ctrlScroll.getWidth())
        {
            dataBinding.ctrlScroll.smoothScrollTo(e - dataBinding.ctrlScroll.getWidth(), 0);
        }
    }

    /**
     * Only pages the adapter created are destroyed; null slots were never instantiated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (UIStepAttitudePage pagerView : mPagerViews)
        {
            if(pagerView == null)
            {
                continue;
            }
            pagerView.destroy();
        }
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
    }
}
