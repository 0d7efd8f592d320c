/*
 * Shows step statistics as a horizontally paged history, one page per day, week or month, with a
 * summary header above the pager. Data arrives from LogicState in numbered pages: UpdateAllData
 * turns each loaded page into PageViewData entries via UpdateDayData or UpdateWeekOrMonthData,
 * appending older periods to the end of mPagerViewData. Index 0 of that list is always the newest
 * period, so a pager position is always size - 1 - index, and the newest page sits at the right
 * edge. When the leftmost pager page is built, the adapter asks for the next data page, so history
 * loads as the user scrolls back. Summary figures are fetched as step briefs and redrawn when the
 * state listener reports them.
 */
package com.ixtetec.device.view.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetec.device.R;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.StepData;
import com.ixtetec.device.logic.data.StepDataBrief;
import com.ixtetec.device.view.ui.IxtetecOnMultiClickListener;
import com.ixtetec.device.view.ui.UIStepMainItem;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.DisplayUtil;
import com.ixtetec.framework.utils.LoadingUtil;
import com.ixtetec.framework.utils.LogUtil;
import com.ixtetec.framework.view.CircleProgress;
import com.ixtetec.framework.view.TDViewPager;
import com.ixtetec.framework.view.UIHead;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class FragmentStepMain extends BaseFragment {
    public static final int SELDAY = 0;          // 日统计
    public static final int SELWEEK = 1;         // 周统计
    public static final int SELMON = 2;          // 月统计

    private UIHead mViewHead;
    private TDViewPager mViewPager;
    private LinearLayout mViewBottom;
    private LinearLayout mViewDay;
    private LinearLayout mViewWeek;
    private LinearLayout mViewMonth;
    private TextView mViewStepNum;              // 当日步数
    private TextView mViewStepNumUnit;          // 步数单位
    private TextView mViewTarget;               // 目标
    private TextView mViewWalkLen;              // 行走
    private TextView mViewBurning;              // 消耗
    private ImageView mViewLeft;                // 左
    private ImageView mViewRight;               // 右
    private TextView mViewTargetSetting;        // 设定步数
    private TextView mViewTitle;                // 标题
    private CircleProgress mViewProgress;       // 进度条
    private Runnable mStartRunnable;
    /**
     * Brief currently shown in the header; in week or month mode it holds the summed totals of
     * every day on the page, not one day's values.
     */
    private StepDataBrief mStepDataBrief = null;// 当前显示的步数统计
    /**
     * Pager pages, newest first; each entry's allDataArr.get(0).date is treated as the page's date
     * by the titles, gap filling and mCurDate lookup.
     */
    private final ArrayList<PageViewData> mPagerViewData = new ArrayList<>();
    /**
     * Reusable item views; it grows whenever the view picked for a position is still attached
     * elsewhere.
     */
    private final ArrayList<UIStepMainItem> mPagerViewItem = new ArrayList<>();
    /**
     * Maps a pager position that currently has a view to that view's index in mPagerViewItem; an
     * entry is added when the item is built and removed when it is destroyed.
     */
    private final Map<Integer, Integer> mPosToIdx = new HashMap<>();

    /**
     * A value above zero makes UpdateAllData keep loading older pages until it reaches this date,
     * then select that page; SelDay resets it to -1 after the first load.
     */
    private long mCurDate = -1; // 初始-1，其他时刻取Date对应时间戳

    private int mCurPos;                        // 当前页（从最新一页倒数）
    private int mCurSel;                        // 日周月统计
    /**
     * Advanced only when UpdateAllData loads exactly this page, so repeated callbacks for an older
     * page do not skip ahead.
     */
    private int mAllDataIdx;                    // 下一个要加载的数据页
    private String mDateFormat;                 // 时间格式
    /**
     * Cleared once LogicState reports an empty or invalid page, which stops the adapter from
     * asking for more history.
     */
    private boolean mHasUpdate;                 // 是否有更新

    /**
     * Day records of the week or month now shown, kept so brief notifications can tell whether the
     * totals must be rebuilt.
     */
    private final ArrayList<AllData> mAllDataArr = new ArrayList<>();
    /**
     * Set only in day mode; brief notifications compare its stepData to decide whether to redraw
     * the single-day header.
     */
    private AllData mAllData = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.ixtetec_fragment_step_main, null);

//        获取开始统计时间
        Bundle bundle = getArguments();
        // The caller may pass a timestamp to open on; without it mCurDate stays -1 and the newest
        // page is shown.
        if (null != bundle) {
            mCurDate = bundle.getLong("curDate", mCurDate);
        }

        findView();
        init();
        return mView;
    }

    private void findView() {
        mViewHead = mView.findViewById(R.id.step_statistic_head);
        mViewPager = mView.findViewById(R.id.step_statistic_pager);
        mViewBottom = mView.findViewById(R.id.step_statistic_bottom);
        mViewDay = mViewBottom.findViewById(R.id.data_bottom_day);
        mViewWeek = mViewBottom.findViewById(R.id.data_bottom_week);
        mViewMonth = mViewBottom.findViewById(R.id.data_bottom_month);
        mViewStepNum = mView.findViewById(R.id.step_statistic_stepnum);
        mViewStepNumUnit = mView.findViewById(R.id.step_statistic_stepnum_unit);
        mViewWalkLen = mView.findViewById(R.id.step_stepinfo_walknum);
        mViewTarget = mView.findViewById(R.id.step_statistic_target);
        mViewBurning = mView.findViewById(R.id.step_stepinfo_burning);
        mViewLeft = mView.findViewById(R.id.step_statistic_left);
        mViewRight = mView.findViewById(R.id.step_statistic_right);
        mViewProgress = mView.findViewById(R.id.step_statistic_progress);
        mViewTitle = mView.findViewById(R.id.step_title);
        mViewTargetSetting = mView.findViewById(R.id.step_target_setting);
    }

    private void init() {
        mViewTargetSetting.setOnClickListener(OnTargetSetting);
        mViewHead.setOnClickButtonListener(OnHead);
        mViewDay.setOnClickListener(OnDay);
        mViewWeek.setOnClickListener(OnWeek);
        mViewMonth.setOnClickListener(OnMonth);
        mViewLeft.setOnClickListener(OnLeft);
        mViewRight.setOnClickListener(OnRight);

        // Starts in day mode at the newest page with paging enabled; SelDay repeats this reset
        // when it runs.
        mCurSel = SELDAY;
        mAllDataIdx = 0;
        mCurPos = 0;
        mHasUpdate = true;
        mDateFormat = mContext.getResources().getString(R.string.ixtetec_date_form_md);
        mViewHead.setTitle(DateUtil.timeToDate(mDateFormat, DateUtil.getCurServerDate()));
        // The pool starts with one item; instantiateItem adds more when that one is already in
        // use.
        mPagerViewItem.add(new UIStepMainItem(mContext, this));
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mViewTitle.setText(R.string.ixtetec_step_title_once);

        int[] colors = new int[3];
        colors[0] = ContextCompat.getColor(mContext, R.color.ixtetec_step_circle3);
        colors[1] = ContextCompat.getColor(mContext, R.color.ixtetec_step_circle2);
        colors[2] = ContextCompat.getColor(mContext, R.color.ixtetec_step_circle1);

        mViewProgress.setPreProgress(mContext.getResources().getColor(R.color.ixtetec_app_line))
                .setCircleBackgroud(mContext.getResources().getColor(R.color.ixtetec_app_bg))
                .setProgressColor(colors)
                .setProdressWidth(DisplayUtil.dp2px(10.0f));
        // The ring stays empty until the first summary is drawn.
        mViewProgress.setValue(0);

        // The first day load and the listener registration run together 300 ms after the view is
        // built, so no state or mine callback can arrive before the pager has its first pages.
        mStartRunnable = new Runnable() {
            @Override
            public void run() {
                SelDay();
                LogicMgr.Get(LogicState.class).AddListener(mStateListener, getClass().getName());
                LogicMgr.Get(LogicMine.class).AddListener(mMineListener, getClass().getName());
            }
        };
        mView.postDelayed(mStartRunnable, 300);
    }

    @Override
    public void BeginLoadData() {

    }

    @Override
    public void EndLoadData() {

    }

    /**
     * Refreshes the header for a selected page: the title from SetDate, then either the single
     * day's brief or the summed totals of the period.
     */
    private void UpdateView(PageViewData pageViewData) {
        SetDate(pageViewData);

//        若是以日统计，则是指当天统计，更新所有信息
        switch (mCurSel) {
            case SELDAY:
                // Day pages always hold exactly one record, so index 0 is the day itself.
                mAllData = pageViewData.allDataArr.get(0);
                mAllDataArr.clear();
                // A null brief is replaced by an empty one so the header shows zeros instead of
                // failing.
                mStepDataBrief = LogicMgr.Get(LogicState.class).GetStepDataBrief(mAllData.stepData);
                if (null == mStepDataBrief) {
                    mStepDataBrief = new StepDataBrief();
                }
                UpdateStepDataBrief();
                break;
            case SELWEEK:
            case SELMON:
                UpdateAllDatas(pageViewData.allDataArr);
                break;
        }
    }

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged rebuild all visible pages,
            // which is needed because appending older pages shifts every position.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return mPagerViewData.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only positions with a recorded view are removed; the view stays in the pool for
            // reuse.
            if (mPosToIdx.containsKey(position)) {
                int idx = mPosToIdx.get(position);
                mPosToIdx.remove(position);
                container.removeView(mPagerViewItem.get(idx));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Picks a pool view by position modulo pool size; with a pool of 3, position 4 tries
            // view 1.
            int idx = position % mPagerViewItem.size();
            UIStepMainItem uiStepMainItem = mPagerViewItem.get(idx);
            // A view that still has a parent is showing another page, so a new one is created and
            // appended to the pool instead of being moved.
            if (null != uiStepMainItem.getParent()) {
                uiStepMainItem = new UIStepMainItem(mContext, FragmentStepMain.this);
                mPagerViewItem.add(uiStepMainItem);
                idx = mPagerViewItem.size() - 1;
            }

            // The view's tag and this map let the scroll listener and UpdateAllData find the view
            // showing a given position.
            mPosToIdx.put(position, idx);
            uiStepMainItem.InitView();
            uiStepMainItem.setTag(position);
            container.addView(uiStepMainItem);
//            判断当前位置是否正确，如果相同，则更新子类数据
            if (position == mPagerViewData.size() - 1 - mCurPos) {
                PageViewData pagerViewData = mPagerViewData.get(mCurPos);
                switch (mCurSel) {
                    case SELDAY:
                        uiStepMainItem.UpdateAllData(pagerViewData.allDataArr.get(0));
                        break;
                    case SELWEEK:
                    case SELMON:
                        uiStepMainItem.UpdateAllDatas(pagerViewData.allDataArr);
                        break;
                }
            }

//            是否需要更新统计数据
            if (position == 0) {
                // Position 0 is the oldest page, so building it means the user has reached the
                // left edge and the next data page is requested.
                if (mHasUpdate) {
                    // Posted so the list is changed after this instantiate call has returned, not
                    // while the pager is still adding views.
                    mViewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            UpdateAllData(mAllDataIdx);
                        }
                    });
                }
            }

            return uiStepMainItem;
        }
    };

    /**
     * Chart data is pushed to a page only after it is selected and the scroll has come to rest on
     * it, one time per selection.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        // Set by onPageSelected and cleared once the settled page has been filled.
        boolean selected = false;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!selected) {
                return;
            }
//            当前pager位置 + 移动位置，相等原来选中内容
            int index = mPagerViewData.size() - position - 1;
            // Scroll events for any page other than the selected one are ignored.
            if (index != mCurPos) {
                return;
            }
            // An offset below 0.000001 is taken as the scroll having settled exactly on the page.
            if (positionOffset < 0.000001) {
                if (!mPosToIdx.containsKey(position)) {
                    return;
                }
                // Clearing the flag first makes later scroll events for the same page do nothing.
                selected = false;
                int idx = mPosToIdx.get(position);
                UIStepMainItem uiStepMainItem = mPagerViewItem.get(idx);
                PageViewData pageViewData = mPagerViewData.get(mCurPos);
                switch (mCurSel) {
                    case SELDAY:
                        uiStepMainItem.UpdateAllData(pageViewData.allDataArr.get(0));
                        break;
                    case SELWEEK:
                    case SELMON:
                        uiStepMainItem.UpdateAllDatas(pageViewData.allDataArr);
                        break;
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
//            更新选中状态，和选中位置
            selected = true;

//            当前界面位置更新
            mCurPos = mPagerViewData.size() - position - 1;
            // The pager position is turned back into a newest-first index before reading the page;
            // with 10 pages, position 9 gives mCurPos 0, the newest.
            PageViewData pageViewData = mPagerViewData.get(mCurPos);
            UpdateView(pageViewData);

//            左右箭头状态更新
            if (mCurPos >= mPagerViewData.size() - 1) {
                // The left arrow goes to older pages, so it is hidden on the oldest one; the right
                // arrow is hidden on the newest.
                mViewLeft.setVisibility(View.INVISIBLE);
            } else {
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

    /**
     * 更新当天 统计
     */
    private void UpdateStepDataBrief() {
        mViewTitle.setText(R.string.ixtetec_step_title_once);
        // Draws a single day's brief with its target progress. Counts of 10000 or more are shown
        // in thousands with two decimals plus the unit string, so 12345 becomes 12.35.
        if (mStepDataBrief.stepNum >= 10000) {
            mViewStepNum.setText(String.format(Locale.getDefault(), "%.2f%s", mStepDataBrief.stepNum / 1000.0f, mContext.getResources().getString(R.string.ixtetec_step_num_unit)));
        } else {
            mViewStepNum.setText(String.valueOf(mStepDataBrief.stepNum));
        }
        // Distances under 1000 are shown in meters, others in kilometers with one decimal, so 2500
        // becomes 2.5.
        if (mStepDataBrief.walkLen < 1000) {
            mViewWalkLen.setText(String.format(Locale.getDefault(), "%d%s", mStepDataBrief.walkLen, mContext.getResources().getString(R.string.ixtetec_meter)));
        } else {
            mViewWalkLen.setText(String.format(Locale.getDefault(), "%.1f%s", mStepDataBrief.walkLen / 1000.0f, mContext.getResources().getString(R.string.ixtetec_dir_unit_km)));
        }
        // The target comes from the current device settings; mMineListener calls this method again
        // when those settings change.
        int targetStep = LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().stepNum;
        mViewTarget.setVisibility(View.VISIBLE);
        mViewTarget.setText(String.format(mContext.getResources().getString(R.string.ixtetec_step_target), targetStep));
        mViewBurning.setText(String.format(Locale.getDefault(), "%d%s", mStepDataBrief.burning, mContext.getResources().getString(R.string.ixtetec_calorie)));
        // Integer percentage of the target, clamped to 0..100 and 0 when no target is set; 4500
        // steps of 8000 gives 56, and 12000 of 8000 is capped at 100.
        int progress = targetStep == 0 ? 0 : mStepDataBrief.stepNum * 100 / targetStep;
        progress = Math.max(Math.min(progress, 100), 0);
        mViewProgress.setValue(progress);
    }

    /**
     * 更新周期统计
     */
    private void UpdateStepDataBriefAverage() {
        // Same layout as the single-day header but for period totals, with each figure prefixed by
        // the ixtetec_step_all string and the target and progress hidden.
        mViewTitle.setText(R.string.ixtetec_step_title_all);
        if (mStepDataBrief.stepNum >= 10000) {
            mViewStepNum.setText(String.format(Locale.getDefault(), "%.2f%s", mStepDataBrief.stepNum / 1000.0f, mContext.getResources().getString(R.string.ixtetec_step_num_unit)));
        } else {
            mViewStepNum.setText(String.valueOf(mStepDataBrief.stepNum));
        }
        if (mStepDataBrief.walkLen < 1000) {
            mViewWalkLen.setText(String.format(Locale.getDefault(), "%s%d%s", mContext.getResources().getString(R.string.ixtetec_step_all), mStepDataBrief.walkLen, mContext.getResources().getString(R.string.ixtetec_meter)));
        } else {
            mViewWalkLen.setText(String.format(Locale.getDefault(), "%s%.1f%s", mContext.getResources().getString(R.string.ixtetec_step_all), mStepDataBrief.walkLen / 1000.0f, mContext.getResources().getString(R.string.ixtetec_dir_unit_km)));
        }
        mViewBurning.setText(String.format(Locale.getDefault(), "%s%d%s", mContext.getResources().getString(R.string.ixtetec_step_all), mStepDataBrief.burning, mContext.getResources().getString(R.string.ixtetec_calorie)));
        // A period total has no daily target to compare with, so the target line is hidden and the
        // ring emptied.
        mViewTarget.setVisibility(View.INVISIBLE);
        mViewProgress.setValue(0);
    }

    /**
     * Sums the briefs of every day on a week or month page into one StepDataBrief and shows it
     * with UpdateStepDataBriefAverage.
     */
    public void UpdateAllDatas(final ArrayList<AllData> allDatas) {
        // With no records, the header falls back to an all-zero brief in the single-day layout.
        if (null == allDatas || allDatas.isEmpty()) {
            mAllData = null;
            mAllDataArr.clear();
            mStepDataBrief = new StepDataBrief();
            UpdateStepDataBrief();
            return;
        }
        // Clearing mAllData stops brief notifications from treating this as day mode.
        mAllData = null;
        mAllDataArr.clear();
        int idx = 0;
        StepDataBrief brief = new StepDataBrief();
        for (AllData allData : allDatas) {
            // Every record is kept in mAllDataArr, even placeholders, so the list matches the
            // page.
            mAllDataArr.add(allData);

            // A stepData of -1 marks a day with no step record; it adds nothing to the totals.
            if (allData.stepData == -1) {
                continue;
            }
            StepDataBrief stepDataBrief = LogicMgr.Get(LogicState.class).GetStepDataBrief(allData.stepData);
            // A day whose brief is not yet loaded is skipped; GetStepBriefRet rebuilds the totals
            // once it arrives.
            if (null == stepDataBrief) {
                continue;
            }
            brief.stepNum += stepDataBrief.stepNum;
            brief.timeLen += stepDataBrief.timeLen;
            brief.burning += stepDataBrief.burning;
            brief.percent += stepDataBrief.percent;
            brief.walkLen += stepDataBrief.walkLen;
            brief.floor += stepDataBrief.floor;

            ++idx;
        }

        // The header shows sums of all days, not per-day figures.
        mStepDataBrief = brief;
        UpdateStepDataBriefAverage();
    }

    private final LogicMine.Listener mMineListener = new LogicMine.Listener() {
        @Override
        public void UpdateHandRingSetting(int ret, String text) {
            switch (ret) {
                case 0: {
                    // A successful settings update only changes the target, so only the day view,
                    // which shows target and progress, is redrawn.
                    switch (mCurSel) {
                        case SELDAY:
                            UpdateStepDataBrief();
                            break;
                    }
                    break;
                }
            }
        }
    };

    private final LogicState.Listener mStateListener = new LogicState.Listener() {
        @Override
        public void GetAllDataRet(boolean success, int curPage, Map<Long, AllData> allDataMap) {
            // Failed loads are ignored and paging stays enabled, so a later build of the leftmost
            // page can ask again.
            if (!success) {
                return;
            }
            // A page of -1 is always passed on; any other negative page or an empty map means no
            // more history, so further requests are stopped.
            if (-1 != curPage && (curPage < 0 || allDataMap.size() <= 0)) {
                mHasUpdate = false;
                return;
            }
            UpdateAllData(curPage);
        }

        @Override
        public void GetStepBriefRet(int ret, String text, Map<Long, Boolean> isNeedReloadDatas) {
            if (ret != 0) {
                return;
            }
            // Redraws the single-day header when its brief was just reloaded.
            if (mAllData != null && isNeedReloadDatas.containsKey(mAllData.stepData)) {
                mStepDataBrief = LogicMgr.Get(LogicState.class).GetStepDataBrief(mAllData.stepData);
                if (null == mStepDataBrief) {
                    mStepDataBrief = new StepDataBrief();
                }
                UpdateStepDataBrief();
            }
            // Rebuilds the period totals when any day on the shown page is among the reloaded
            // briefs.
            for (AllData allData : mAllDataArr) {
                if (isNeedReloadDatas.containsKey(allData.stepData)) {
                    // A copy is passed because UpdateAllDatas clears and refills mAllDataArr, the
                    // list being looped over; the break leaves the loop before the list is touched
                    // again.
                    UpdateAllDatas(new ArrayList<>(mAllDataArr));
                    break;
                }
            }
        }

        @Override
        public void UpdateStepRet(int ret, String text, long stepData) {
            if (ret != 0) {
                return;
            }
            // Same handling as GetStepBriefRet but for a single updated stepData.
            if (mAllData != null && stepData == mAllData.stepData) {
                mStepDataBrief = LogicMgr.Get(LogicState.class).GetStepDataBrief(stepData);
                if (null == mStepDataBrief) {
                    mStepDataBrief = new StepDataBrief();
                }
                UpdateStepDataBrief();
            }
            for (AllData allData : mAllDataArr) {
                if (stepData == allData.stepData) {
                    UpdateAllDatas(new ArrayList<>(mAllDataArr));
                    break;
                }
            }
        }
    };
    /**
     * Paging is turned off while an item is long-pressed so dragging across the chart does not
     * turn the page; ShowDayData turns it back on.
     */
    public void ItemLongClick() {
        mViewPager.setSlide(false);
    }

    /**
     * Restores the page title and the day or period summary after ShowTimeData replaced them.
     */
    public void ShowDayData() {
        mViewPager.setSlide(true);
        PageViewData pageViewData = mPagerViewData.get(mCurPos);
        SetDate(pageViewData);
        switch (mCurSel) {
            case SELDAY:
                UpdateStepDataBrief();
                break;
            case SELWEEK:
            case SELMON:
                UpdateStepDataBriefAverage();
                break;
            default:
                UpdateStepDataBriefAverage();
                break;
        }
    }

    public void ShowTimeData(final StepDataBrief brief, StepData.Data data, long time) {
        // Nothing is shown when neither a time slot nor a brief is given.
        if (null == data && null == brief) {
            return;
        }
        StepDataBrief dataBrief = new StepDataBrief();
        if (null != data) {
            // begin and end are read as seconds of the day; 3660 gives 61 minutes and the label
            // 01:01.
            int minute = data.begin / 60;
            String beginTime = String.format(Locale.getDefault(), "%02d:%02d", minute / 60, minute % 60);
            minute = data.end / 60;
            String endTime = String.format(Locale.getDefault(), "%02d:%02d", minute / 60, minute % 60);
            mViewHead.setTitle(String.format("%s-%s", beginTime, endTime));
            dataBrief.stepNum = (data.stepNum);
            dataBrief.walkLen = (data.walkLen);
            dataBrief.floor = (data.floor);
            dataBrief.timeLen = (data.end - data.begin);
            dataBrief.burning = data.burning;
            mViewTitle.setText(R.string.ixtetec_step_title_time);
        } else {
            // Without a time slot, the given brief is shown under the date of time.
            mDateFormat = mContext.getResources().getString(R.string.ixtetec_date_form_md);
            mViewHead.setTitle(DateUtil.timeToDate(mDateFormat, time));
            dataBrief = brief;
            mViewTitle.setText(R.string.ixtetec_step_title_once);
        }

        if (dataBrief.stepNum >= 10000) {
            mViewStepNum.setText(String.format(Locale.getDefault(), "%.2f%s", dataBrief.stepNum / 1000.0f, mContext.getResources().getString(R.string.ixtetec_step_num_unit)));
        } else {
            mViewStepNum.setText(String.valueOf(dataBrief.stepNum));
        }
        if (dataBrief.walkLen < 1000) {
            mViewWalkLen.setText(String.format(Locale.getDefault(), "%d%s", dataBrief.walkLen, mContext.getResources().getString(R.string.ixtetec_meter)));
        } else {
            mViewWalkLen.setText(String.format(Locale.getDefault(), "%.1f%s", dataBrief.walkLen / 1000.0f, mContext.getResources().getString(R.string.ixtetec_dir_unit_km)));
        }
        mViewBurning.setText(String.format(Locale.getDefault(), "%d%s", dataBrief.burning, mContext.getResources().getString(R.string.ixtetec_calorie)));
        // In day mode the chosen value is a part of the day, so target and progress are hidden; in
        // week or month mode it is one day of the period, so that day's progress toward the target
        // is shown.
        if(mCurSel==SELDAY){
            mViewTarget.setVisibility(View.INVISIBLE);
            mViewProgress.setValue(0);
        }else{
            int targetStep = LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().stepNum;
            mViewTarget.setVisibility(View.VISIBLE);
            mViewTarget.setText(String.format(mContext.getResources().getString(R.string.ixtetec_step_target), targetStep));
            // A zero target would divide by zero, so the ring is emptied and the method ends here.
            if (targetStep == 0){
                mViewProgress.setValue(0);
                return;
            }
            int progress = dataBrief.stepNum * 100 / targetStep;
            progress = Math.max(Math.min(progress, 100), 0);
            mViewProgress.setValue(progress);
        }
    }

    /**
     * 更新所有数据
     */
    private boolean UpdateAllData(int curPage) {
        // Loads one data page, turns it into pager pages for the current mode and moves the pager
        // back to the same newest-first position. Returns false only when LogicState has no map
        // for the page, leaving the pages unchanged apart from the arrows.
        Map<Long, AllData> allDataMap = LogicMgr.Get(LogicState.class).GetAllDataByPageIdx(curPage);
        // Without data, only the arrow visibility is updated for the current page count.
        if (null == allDataMap) {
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
            return false;
        }
        // Loading the page just requested moves the index on to the next older page.
        if (mAllDataIdx == curPage) {
            ++mAllDataIdx;
        }
        // Briefs are requested for every real record on the page; placeholder records with -1 are
        // left out.
        ArrayList<Long> stepDatas = new ArrayList<>();
        for (AllData allData : allDataMap.values()) {
            if (allData.stepData == -1) {
                continue;
            }
            stepDatas.add(allData.stepData);
        }
        if (!stepDatas.isEmpty()) {
            LogicMgr.Get(LogicState.class).RequestStepDataBrief(stepDatas);
        }
//         更新其他数据，对应日周月
        switch (mCurSel) {
            case SELDAY:
                UpdateDayData(allDataMap);
                break;
            case SELWEEK:
                UpdateWeekOrMonthData(allDataMap, true);
                break;
            case  SELMON:
                UpdateWeekOrMonthData(allDataMap, false);
                break;
        }

//        递归向上查找最新数据
        if (mCurDate > 0 && !mPagerViewData.isEmpty() && mCurDate < mPagerViewData.get(mPagerViewData.size() - 1).allDataArr.get(0).date) {
           // While the target date is older than the oldest page, the next page is loaded by
           // recursion; a true result means a deeper call has already updated the pager, and a
           // false one means history ran out, so selection continues with what is loaded.
           if (UpdateAllData(mAllDataIdx)){
               return true;
           }
        }

//        如果当前时间存在，选中
        if (mCurDate > 0) {
            // Scans from the oldest page toward the newest, whose dates rise; once a page is newer
            // than mCurDate the date is not on a page start and mCurPos is left as it was.
            for (int i = mPagerViewData.size() - 1; i >= 0; --i) {
                long date = mPagerViewData.get(i).allDataArr.get(0).date;
                if (mCurDate == date) {
                    mCurPos = i;
                    break;
                }
                if (mCurDate < date) {
                    break;
                }
            }
        }
        // The current view is updated only when it exists and already shows the page mCurPos
        // points to.
        int curItem = mViewPager.getCurrentItem();
        if (mPosToIdx.containsKey(curItem) && curItem == mPagerViewData.size() - mCurPos - 1) {
            PageViewData pagerViewData = mPagerViewData.get(mCurPos);
            UIStepMainItem uiStepMainItem = mPagerViewItem.get(mPosToIdx.get(curItem));
            // 更新当前的界面
            UpdateView(pagerViewData);
            switch (mCurSel) {
                case SELDAY:
                    uiStepMainItem.UpdateAllData(pagerViewData.allDataArr.get(0));
                    break;
                case SELWEEK:
                case SELMON:
                    uiStepMainItem.UpdateAllDatas(pagerViewData.allDataArr);
                    break;
            }
        }

//        更新当前pager界面
        if (mCurPos >= mPagerViewData.size() - 1) {
            // Arrows are set again because the page count may have changed.
            mViewLeft.setVisibility(View.INVISIBLE);
        } else {
            mViewLeft.setVisibility(View.VISIBLE);
        }
        if (mCurPos <= 0) {
            mViewRight.setVisibility(View.INVISIBLE);
        } else {
            mViewRight.setVisibility(View.VISIBLE);
        }
        //更新当前位置
        mAdapter.notifyDataSetChanged();
        // Appending older pages grows the list, so the same newest-first index maps to a larger
        // position; with 5 pages and mCurPos 0 the pager sits at 4, and after 3 more it moves to
        // 7.
        mViewPager.setCurrentItem(mPagerViewData.size() - mCurPos - 1, false);
        return true;
    }

    /**
     * Adds one page per day, filling gaps with placeholder days so consecutive pages are always
     * one day apart. The gap filling expects the records to arrive newest first.
     */
    private void UpdateDayData(Map<Long, AllData> allDataMap) {
        // One day in milliseconds.
        long oneDay = 86400000;
        Iterator<AllData> iterator = allDataMap.values().iterator();
        // startTime is the day expected next: the day before the oldest page, or the current
        // server date when there are no pages.
        long startTime = mPagerViewData.size() > 0 ? mPagerViewData.get(mPagerViewData.size() - 1).allDataArr.get(0).date - oneDay : DateUtil.getCurServerDate();
        int idx = -1;
        while (iterator.hasNext()) {
            AllData allData = iterator.next();
            // Records dated after the current server date are skipped.
            if (allData.date > DateUtil.getCurServerDate()) {
                continue;
            }
            // As this code uses it, a negative result means the record is newer than startTime and
            // so already has a page; with 5 pages whose oldest is day D and startTime D-1, a
            // record for D gives -1 and overwrites page 4.
            int diffDays = DateUtil.getDifDay(allData.date, startTime);
            if (diffDays < 0) {
                // 数据落在已有页中，从对应位置开始覆盖
                idx = mPagerViewData.size() + diffDays;
            } else {
                // A positive difference means days are missing before this record, so one
                // placeholder page is made per missing day, each one day older than the last.
                for (; diffDays > 0; --diffDays) {
                    PageViewData pageViewData = new PageViewData();
                    AllData all = new AllData();
                    all.date = startTime;
                    pageViewData.allDataArr.add(all);

                    // An idx of -1 or past the end appends; otherwise the page at idx is replaced
                    // and idx moves to the next older page.
                    if (idx < 0 || idx >= mPagerViewData.size()) {
                        idx = -1;
                        mPagerViewData.add(pageViewData);
                    } else {
                        mPagerViewData.remove(idx);
                        mPagerViewData.add(idx, pageViewData);
                        ++idx;
                    }
                    startTime -= oneDay;
                }
            }

            // The next expected day is the one just before this record.
            startTime = allData.date - oneDay;
            PageViewData pageViewData = new PageViewData();
            pageViewData.allDataArr.add(allData);

            // Same append-or-replace rule as for placeholders.
            if (idx < 0 || idx >= mPagerViewData.size()) {
                idx = -1;
                mPagerViewData.add(pageViewData);
            } else {
                mPagerViewData.remove(idx);
                mPagerViewData.add(idx, pageViewData);
                ++idx;
            }
        }
        // Unless an overwrite stopped inside the list, one more placeholder page is appended for
        // the day before the oldest; the next load overwrites it if that day has data.
        if (idx == -1 || idx >= mPagerViewData.size()) {
            PageViewData pageViewData = new PageViewData();
            AllData allData = new AllData();
            allData.date = startTime;
            pageViewData.allDataArr.add(allData);
            mPagerViewData.add(pageViewData);
        }
    }

    /**
     * 按周或按月更新 解析数据
     * @param allDataMap 数据集合
     * @param isWeek 周或月
     */
    private void UpdateWeekOrMonthData(Map<Long, AllData> allDataMap, boolean isWeek) {
        long oneDay = 86400000;
        // Finds the period just before the oldest page, or the current one when there are no
        // pages.
        long startTime = mPagerViewData.size() > 0 ? mPagerViewData.get(mPagerViewData.size() - 1).allDataArr.get(0).date - oneDay : DateUtil.getCurServerDate();
        // The returned day list is used as the period's days, with index 0 the earliest and the
        // last index the newest.
        ArrayList<Long> weeks = isWeek ? DateUtil.getWeeks(startTime) : DateUtil.getMonth(startTime);
        int idx = -1;
        Iterator<AllData> iterator = allDataMap.values().iterator();
        AllData allData = null;
        // Loops while records remain or a record taken from the iterator is still waiting to be
        // placed; such a record is carried into the next period.
        while (iterator.hasNext() || allData != null) {
            if (allData == null) {
                allData = iterator.next();
                // Records dated after the current server date are skipped.
                if (allData.date > DateUtil.getCurServerDate()) {
                    allData = null;
                    continue;
                }
            }
            // Days from the record to the last day of the period being built: negative means newer
            // than this period, above size - 1 means older.
            int diffDays = DateUtil.getDifDay(allData.date, weeks.get(weeks.size() - 1));
            PageViewData pageViewData;
            // A newer record belongs to a page already in the list.
            if (diffDays < 0) {
                LogUtil.d(TAG, "difDay:" + diffDays);
                LogUtil.d(TAG, "mPagerViewData.size():" + mPagerViewData.size());

                // floor rounds toward older pages; with 7-day weeks a difference of -3 gives size
                // - 1 and -10 gives size - 2.
                idx = mPagerViewData.size() + (int) Math.floor((double) diffDays / weeks.size());
                // If no page matches, an empty page is inserted at the front and filled as the
                // newest.
                if (idx < 0 || idx >= mPagerViewData.size()) {
                    idx = 0;
                    pageViewData = new PageViewData();
                    mPagerViewData.add(0, pageViewData);
                } else {
                    pageViewData = mPagerViewData.get(idx);
                }
                // The day list is switched to the record's own period so the day loop below lines
                // up with that page.
                weeks = isWeek ? DateUtil.getWeeks(allData.date) : DateUtil.getMonth(allData.date);
            } else if (diffDays > (weeks.size() - 1)) {
                // Each pass adds one all-placeholder page for a whole period without records and
                // steps back one period, subtracting the period's length from the difference,
                // until the record's period is reached.
                while (diffDays > (weeks.size() - 1)) {
                    pageViewData = new PageViewData();
                    for (long date : weeks) {
                        AllData all = new AllData();
                        all.date = date;
                        pageViewData.allDataArr.add(all);
                        --diffDays;
                    }

                    if (idx < 0 || idx >= mPagerViewData.size()) {
                        idx = -1;
                        mPagerViewData.add(pageViewData);
                    } else {
                        mPagerViewData.remove(idx);
                        mPagerViewData.add(idx, pageViewData);
                        ++idx;
                    }
                    weeks = isWeek ? DateUtil.getWeeks(weeks.get(0) - oneDay) : DateUtil.getMonth(weeks.get(0) - oneDay);
                }

                // The record's own period starts as a new empty page.
                pageViewData = new PageViewData();
            } else {
                pageViewData = new PageViewData();
            }

            // Walks the period's days from newest to oldest, so front insertions leave the page in
            // date order.
            for (int i = weeks.size() - 1; i >= 0; --i) {
                long date = weeks.get(i);
                // Days without a matching record get a placeholder, but only while the page is not
                // yet full; an existing full page keeps its entries.
                if (allData == null || DateUtil.getDifDay(allData.date, date) != 0) {
                    if (pageViewData.allDataArr.size() < weeks.size()) {
                        AllData all = new AllData();
                        all.date = date;
                        pageViewData.allDataArr.add(0, all);
                    }
                    continue;
                }

                // A full page, one taken from the list, gets its entry at index i replaced; a new
                // page has the record inserted at the front.
                if (pageViewData.allDataArr.size() == weeks.size()) {
                    pageViewData.allDataArr.remove(i);
                    pageViewData.allDataArr.add(i, allData);
                } else {
                    pageViewData.allDataArr.add(0, allData);
                }
                // After placing a record, the next non-future one is read, except on the period's
                // first day; there the outer loop reads it on its next pass.
                allData = null;
                while (i != 0 && iterator.hasNext()) {
                    allData = iterator.next();
                    if (allData.date > DateUtil.getCurServerDate()) {
                        allData = null;
                    } else {
                        break;
                    }
                }
            }

            // The finished page is appended, or replaces the page at idx, which then moves one
            // page older.
            if (idx < 0 || idx >= mPagerViewData.size()) {
                idx = -1;
                mPagerViewData.add(pageViewData);
            } else {
                mPagerViewData.remove(idx);
                mPagerViewData.add(idx, pageViewData);
                ++idx;
            }
            // Steps to the period just before the one just built.
            weeks = isWeek ? DateUtil.getWeeks(weeks.get(0) - oneDay) : DateUtil.getMonth(weeks.get(0) - oneDay);
        }
    }

    /**
     * Sets the head title from the page's dates: one day, a first-to-last day range for a week, or
     * the year and month of the first day for a month.
     */
    private void SetDate(PageViewData pageViewData) {
        switch (mCurSel) {
            case SELDAY: {
                mDateFormat = mContext.getResources().getString(R.string.ixtetec_date_form_md);
                mViewHead.setTitle(DateUtil.timeToDate(mDateFormat, pageViewData.allDataArr.get(0).date));
                break;
            }
            case SELWEEK: {
                mDateFormat = mContext.getResources().getString(R.string.ixtetec_date_form_md);
                String title = DateUtil.timeToDate(mDateFormat, pageViewData.allDataArr.get(0).date) +
                        "-" +
                        DateUtil.timeToDate(mDateFormat, pageViewData.allDataArr.get(pageViewData.allDataArr.size() - 1).date);
                mViewHead.setTitle(title);
                break;
            }
            case SELMON: {
                mDateFormat = mContext.getResources().getString(R.string.ixtetec_date_form_ym);
                mViewHead.setTitle(DateUtil.timeToDate(mDateFormat, pageViewData.allDataArr.get(0).date));
                break;
            }
        }
    }

    /**
     * 统计天数据
     */
    private void SelDay() {
        // Switches to day mode: the day button is disabled to mark it as chosen, state is reset
        // and pages are rebuilt from data page 0.
        mViewDay.setEnabled(false);
        mViewWeek.setEnabled(true);
        mViewMonth.setEnabled(true);
        mCurSel = SELDAY;
        mAllDataIdx = 0;
        mCurPos = 0;
        mHasUpdate = true;
        // Pages are cleared so UpdateAllData rebuilds them from the current server date.
        mPagerViewData.clear();
        mViewTitle.setText(R.string.ixtetec_step_title_once);
        // When page 0 has no data, a single placeholder for today is shown so the pager is never
        // empty.
        if (!UpdateAllData(mAllDataIdx)) {
            PageViewData pageViewData = new PageViewData();
            AllData allData = new AllData();
            allData.date = (DateUtil.getCurServerDate());
            pageViewData.allDataArr.add(allData);
            mPagerViewData.add(pageViewData);
            mAdapter.notifyDataSetChanged();
        }
        // mCurPos may have been moved to mCurDate by UpdateAllData, so the page is read after
        // loading.
        PageViewData pageViewData = mPagerViewData.get(mCurPos);
        UpdateView(pageViewData);
        mViewPager.setCurrentItem(mPagerViewData.size() - mCurPos - 1, false);
        // The start date is applied only to the first load; later mode switches open on the newest
        // page.
        mCurDate = -1;
    }

    /**
     * 统计周数据
     */
    private void SelWeek() {
        // Week mode follows the same steps as SelDay; mCurDate is already -1 here because SelDay
        // always runs first.
        mViewDay.setEnabled(true);
        mViewWeek.setEnabled(false);
        mViewMonth.setEnabled(true);
        mCurSel = SELWEEK;
        mAllDataIdx = 0;
        mCurPos = 0;
        mHasUpdate = true;
        mPagerViewData.clear();
        mViewTitle.setText(R.string.ixtetec_step_title_all);
        // With no data, one page holding every day of the current week is shown.
        if (!UpdateAllData(mAllDataIdx)) {
            ArrayList<Long> weeks = DateUtil.getWeeks(DateUtil.getCurServerDate());
            PageViewData pageViewData = new PageViewData();
            for (long l: weeks) {
                AllData allData = new AllData();
                allData.date = l;
                pageViewData.allDataArr.add(allData);
            }
            mPagerViewData.add(pageViewData);
            mAdapter.notifyDataSetChanged();
        }
        PageViewData pageViewData = mPagerViewData.get(mCurPos);
        UpdateView(pageViewData);
        mViewPager.setCurrentItem(mPagerViewData.size() - mCurPos - 1, false);
    }

    /**
     * 统计月数据
     */
    private void SelMonth() {
        // Month mode follows the same steps as SelWeek.
        mViewDay.setEnabled(true);
        mViewWeek.setEnabled(true);
        mViewMonth.setEnabled(false);
        mCurSel = SELMON;
        mAllDataIdx = 0;
        mCurPos = 0;
        mHasUpdate = true;
        mPagerViewData.clear();
        mViewTitle.setText(R.string.ixtetec_step_title_all);
        // With no data, one page holding every day of the current month is shown.
        if (!UpdateAllData(mAllDataIdx)) {
            ArrayList<Long> month = DateUtil.getMonth(DateUtil.getCurServerDate());
            PageViewData pageViewData = new PageViewData();
            for (long l: month) {
                AllData allData = new AllData();
                allData.date = l;
                pageViewData.allDataArr.add(allData);
            }
            mPagerViewData.add(pageViewData);
            mAdapter.notifyDataSetChanged();
        }
        PageViewData pageViewData = mPagerViewData.get(mCurPos);
        UpdateView(pageViewData);
        mViewPager.setCurrentItem(mPagerViewData.size() - mCurPos - 1, false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private final IxtetecOnMultiClickListener OnTargetSetting = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            addFragment(new FragmentTargetStep());
        }
    };

    private final UIHead.OnClickButtonListener OnHead = new UIHead.OnClickButtonListener() {
        @Override
        public void onBack() {
            goBack(false);
        }

        @Override
        public void onClickItem(View v) {

        }
    };

    private final IxtetecOnMultiClickListener OnDay = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            SelDay();
        }
    };

    private final IxtetecOnMultiClickListener OnWeek = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            SelWeek();
        }
    };

    private final IxtetecOnMultiClickListener OnMonth = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            SelMonth();
        }
    };

    private final IxtetecOnMultiClickListener OnLeft = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // Left moves one page older, which is one position to the left; nothing happens on the
            // oldest page.
            if (mCurPos < mPagerViewData.size() - 1) {
                mViewPager.setCurrentItem(mPagerViewData.size() - mCurPos - 2);
            }
        }
    };

    private final IxtetecOnMultiClickListener OnRight = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            if (mCurPos > 0) {
                // Right moves one page newer: size - mCurPos is the current position plus one.
                mViewPager.setCurrentItem(mPagerViewData.size() - mCurPos);
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Every pooled item is destroyed, including ones not attached to the pager.
        for (UIStepMainItem item : mPagerViewItem) {
            item.Destory();
        }
        // Listeners are removed so LogicState and LogicMine callbacks stop reaching this fragment
        // after its views are gone.
        mView.removeCallbacks(mStartRunnable);
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
        LogicMgr.Get(LogicMine.class).RemoveListener(mMineListener);
        LoadingUtil.close();
        super.onDestroyView();
    }

    /**
     * One pager page: a single record for a day, or one record per day of a week or month in date
     * order, with placeholders where no data exists.
     */
    private static class PageViewData {
        ArrayList<AllData> allDataArr = new ArrayList<>();
    }
}
