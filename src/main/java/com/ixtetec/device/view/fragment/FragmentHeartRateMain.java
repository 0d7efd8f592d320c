/*
 * Shows a user's heart-rate history as a swipeable pager of day, week or month pages, and runs
 * one-off heart-rate measurements on a bound band. Pages are built from LogicState data, fetched
 * one page index at a time from newest to oldest. Reaching the oldest loaded page triggers the
 * next fetch, and asynchronous LogicState callbacks feed later results back through the same
 * UpdateAllData path. The header shows either the latest recorded test or the figures of the shown
 * page. A measurement runs from BeginTest through live band callbacks to EndTest, which appends
 * the reading to today's record and sends it to LogicState; looping animations run only while
 * mIsPlayAni is true.
 */
package com.ixtetec.device.view.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.handring.BTSport;
import com.ixtetec.device.R;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.HeartRateData;
import com.ixtetec.device.logic.data.HeartRateDataBrief;
import com.ixtetec.device.view.ui.IxtetecOnMultiClickListener;
import com.ixtetec.device.view.ui.UIHeartRateMainItem;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.DisplayUtil;
import com.ixtetec.framework.utils.LogUtil;
import com.ixtetec.framework.utils.TipsUtil;
import com.ixtetec.framework.view.TDViewPager;
import com.ixtetec.framework.view.UIHead;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/*
心率数据详情
 */
public class FragmentHeartRateMain extends BaseFragment
{
    private static final String             TAG                             = "======FragmentHeartRateMain";

    private UIHead mViewHead;
    private TDViewPager mViewPager;
    private LinearLayout                    mViewBottom;
    private LinearLayout                    mViewDay;
    private LinearLayout                    mViewWeek;
    private LinearLayout                    mViewMonth;
    private TextView mViewHeartRate;
    private TextView mViewLastTest;
    private TextView mViewStaticNum;
    private TextView mViewMaxNum;

    private ImageView mViewLeft;
    private ImageView mViewRight;

    private RelativeLayout                  mViewTestMain;
    private TextView mViewTestHeart;
    private TextView mViewTestHeartUnit;
    private LinearLayout                    mViewTestLine;
    private LinearLayout                    mViewTestHeartLine;

    private ImageView mViewHeartIcon1;
    private ImageView mViewHeartIcon2;
    private ImageView mViewHeartIcon3;

    private TextView mViewStartTest;

    /**
     * Display modes held in mCurSel. The mode decides how pages are built (one day, or every day
     * of a week or month) and how the title is formatted.
     */
    private static final int                SELDAY                          = 0;
    private static final int                SELWEEK                         = 1;
    private static final int                SELMON                          = 2;

    /**
     * Summary (static and max rate) shown in the header. In day mode it belongs to the shown
     * page's record; in the other modes SetHeartRateData sets it to the latest record that has
     * samples.
     */
    private HeartRateDataBrief              mHeartRateBrief                 = null;
    /**
     * One pager page. In day mode it holds a single AllData; in week and month mode it holds one
     * AllData per day of the period, oldest first. Days without stored data get placeholders that
     * carry only a date.
     */
    private class PageViewData
    {
        ArrayList<AllData>  allDataArr  = new ArrayList<>();
    };
    /**
     * Pages are ordered newest first, so index 0 is the current day or period. The pager shows
     * them reversed, with pager position = size - 1 - index, which puts the newest page rightmost.
     */
    private ArrayList<PageViewData>         mPagerViewData                  = new ArrayList<>();
    /**
     * Pool of page views reused across pager positions. It only grows, and only when the view in
     * the chosen slot is still attached to another page.
     */
    private ArrayList<UIHeartRateMainItem>  mPagerViewItem                  = new ArrayList<>();
    /**
     * Maps an instantiated pager position to its view's index in mPagerViewItem. An entry exists
     * only while that page is attached, so a missing key means the page's view isn't built.
     */
    private Map<Integer, Integer>           mPosToIdx                       = new HashMap<>();

    /**
     * Record of the day page currently shown in day mode, set by UpdateView.
     */
    private AllData                         mAllData                        = null;
    /**
     * Day record where the backward search for the latest test currently stands. SetHeartRateData
     * walks it back one day at a time, and setting it to null restarts the search.
     */
    private AllData                         mLastDayData                    = null;
    /**
     * Most recent record with at least one sample, shown as the last test; null shows "--".
     */
    private HeartRateData                   mLastHeartRate                  = null;

    /**
     * mAniSet1 holds the running icon pulse so that a new pulse or CloseAnimation can cancel it.
     */
    private AnimatorSet                     mAniSet1                        = null;
    private AnimatorSet                     mAniSet2                        = null;
    private AnimatorSet                     mAniSet3                        = null;

    // 定时任务
    private Handler mHandler = new Handler();
    /**
     * Pending 30 second timeout that ends a measurement. It is kept so that EndTest or a repeated
     * success answer can remove it from mHandler.
     */
    private Runnable                        mRunnable                       = null;

    /**
     * Next page index to request from LogicState. UpdateAllData advances it only when the index it
     * loaded equals this value.
     */
    private int                             mAllDataIdx;
    private int                             mCurSel;
    /**
     * Index into mPagerViewData of the page being shown; 0 is the newest.
     */
    private int                             mCurPos;
    /**
     * Width in pixels of one heart-line tile, which is also the distance the line moves in one
     * animation cycle.
     */
    private int                             mHeartLineW;
    /**
     * Whether older pages may still exist. GetAllDataRet clears it on an empty result, which stops
     * instantiateItem from requesting more.
     */
    private boolean                         mHasUpdate;
    /**
     * True from StartHeartLineAni until CloseAnimation. It gates every test callback, the icon
     * loop and EndTest.
     */
    private boolean                         mIsPlayAni                      = false;
    /**
     * Latest reading received during a measurement. -1 or 0 means none, and EndTest saves only a
     * positive value.
     */
    private int                             mLastHeartRateData              = -1;

    /**
     * Only values above zero take effect. SelDay sets it back to -1 after the first load, so it
     * steers only the opening position.
     */
    private long                            mCurDate                        = -1; // 外部默认看的Date

    /**
     * Inflates the layout and reads the optional "curDate" argument, keeping -1 when it is absent.
     * View lookups happen at once, but init runs 300 ms later on the view's queue; init wires the
     * listeners, loads the data and starts a measurement.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.ixtetec_fragment_heart_main, null);
        Bundle bundle = this.getArguments();
        if(bundle != null)
        {
            mCurDate =  bundle.getLong("curDate", mCurDate);
        }
        findView();
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                init();
            }
        }, 300);

        return  mView;
    }

    private void findView()
    {
        mViewHead = (UIHead) mView.findViewById(R.id.heart_main_head);
        mViewPager = (TDViewPager) mView.findViewById(R.id.heart_main_pager);
        mViewBottom = (LinearLayout) mView.findViewById(R.id.heart_main_bottom);
        mViewDay = (LinearLayout) mView.findViewById(R.id.data_bottom_day);
        mViewWeek = (LinearLayout) mView.findViewById(R.id.data_bottom_week);
        mViewMonth = (LinearLayout) mView.findViewById(R.id.data_bottom_month);
        mViewHeartRate = (TextView) mView.findViewById(R.id.heart_main_heartrate);
        mViewLastTest = (TextView) mView.findViewById(R.id.heart_main_last_test);
        mViewStaticNum = (TextView) mView.findViewById(R.id.heart_main_static_num);
        mViewMaxNum = (TextView) mView.findViewById(R.id.heart_main_max_num);

        mViewLeft = (ImageView) mView.findViewById(R.id.heart_main_left);
        mViewRight = (ImageView) mView.findViewById(R.id.heart_main_right);

        mViewTestMain = (RelativeLayout) mView.findViewById(R.id.heart_main_test_main);
        mViewTestHeart = (TextView) mView.findViewById(R.id.heart_main_test_heartrate);
        mViewTestHeartUnit = (TextView) mView.findViewById(R.id.heart_main_test_heartrate_unit);
        mViewTestLine = (LinearLayout) mView.findViewById(R.id.heart_main_test_line);
        mViewTestHeartLine = (LinearLayout) mView.findViewById(R.id.heart_main_test_heart_line);

        mViewHeartIcon1 = (ImageView) mView.findViewById(R.id.heart_main_hearticon1);
        mViewHeartIcon2 = (ImageView) mView.findViewById(R.id.heart_main_hearticon2);
        mViewHeartIcon3 = (ImageView) mView.findViewById(R.id.heart_main_hearticon3);

        mViewStartTest = (TextView) mView.findViewById(R.id.btn_start_test);

    }

    /**
     * Listeners are registered before SelDay so that asynchronous data results reach this
     * fragment. SetHeartRateData runs before SelDay so the ShowLastHeartRate call at the end of
     * SelDay already sees any record found. SelSta stops any measurement and hides the test panel
     * before BeginTest runs.
     */
    private void init()
    {
        mViewHead.setOnClickButtonListener(OnHead);
        mViewDay.setOnClickListener(OnDay);
        mViewWeek.setOnClickListener(OnWeek);
        mViewMonth.setOnClickListener(OnMonth);

        mViewLeft.setOnClickListener(OnLeft);
        mViewRight.setOnClickListener(OnRight);

        mViewHeartIcon1.setOnClickListener(OnHeartIcon);
        mViewStartTest.setOnClickListener(OnStartTest);

        mCurSel = SELDAY;
        mAllDataIdx = 0;
        mCurPos = 0;
        mHasUpdate = true;

        // The title shows today's date until a page is selected.
        String strForm1 = mContext.getResources().getString(R.string.ixtetec_date_form_md);
        String strDate = DateUtil.timeToDate(strForm1, DateUtil.getCurServerDate());
        mViewHead.setTitle(strDate);

        InitHeartLine();
        // Seeds the pool with one page view; instantiateItem adds more when a slot's view is still
        // attached.
        mPagerViewItem.add( new UIHeartRateMainItem(mContext, this) );

        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        LogicMgr.Get(LogicState.class).AddListener(mStateListener, this.getClass().getName());
        BlueToothHandring.GetInstance().AddListener(mBlueToothListener, this.getClass().getName());

        SetHeartRateData();
        SelDay();
        SelSta();
        BeginTest();
    }

    /**
     * Refreshes the header for a page. In day mode it makes the page's record current and loads
     * that record's summary from the LogicState cache. It falls back to an empty summary when the
     * record has no heart data (-1) or the summary isn't cached yet; GetHeartRateBriefRet reloads
     * it later. Week and month pages only change the title.
     */
    private void UpdateView(PageViewData data)
    {
        switch (mCurSel)
        {
            case SELDAY:
            {
                // Day pages always hold exactly one AllData.
                mAllData = data.allDataArr.get(0);
                if (mAllData.heartData == -1)
                {
                    mHeartRateBrief = new HeartRateDataBrief();
                }
                else
                {
                    mHeartRateBrief = LogicMgr.Get(LogicState.class).GetHeartRateDataBrief(mAllData.heartData);
                    if (mHeartRateBrief == null)
                        mHeartRateBrief = new HeartRateDataBrief();
                }
                ShowLastHeartRate();
            }
            break;
            case SELWEEK:
            {
                SetDate(data);
            }
            break;
            case SELMON:
            {
                SetDate(data);
            }
            break;
            default:
                break;
        }
    }

    private PagerAdapter mAdapter = new PagerAdapter()
    {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every attached
        // page. After pages are inserted or replaced, each position is therefore bound again to
        // the right data.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        @Override
        public int getCount()
        {
            return  mPagerViewData.size();
        }

        // Only positions recorded by instantiateItem are removed, and dropping the mapping frees
        // the pooled view for reuse.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            if (mPosToIdx.containsKey(position))
            {
                int idx = mPosToIdx.get(position);
                mPosToIdx.remove(position);
                container.removeView( mPagerViewItem.get(idx) );
            }
        }

        // Takes pool slot position % pool size. If that view still hosts another page, a new view
        // is created, pooled and used instead. Example: with a pool of 3, position 5 takes slot 2;
        // if slot 2's view is attached, a fourth view is added and mapped.
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            int idx = position % mPagerViewItem.size();
            UIHeartRateMainItem view = mPagerViewItem.get(idx);
            if (view.getParent() != null)
            {
                view = new UIHeartRateMainItem(mContext, FragmentHeartRateMain.this);
                mPagerViewItem.add(view);
                idx = mPagerViewItem.size()-1;
            }

            mPosToIdx.put(position, idx);
            view.initView();
            view.setTag(position);
            container.addView(view);

            // Only the page being shown gets its data here. Neighbouring pages stay blank until
            // onPageScrolled or a later refresh fills them.
            if (position == mPagerViewData.size()-1-mCurPos)
            {
                PageViewData data = mPagerViewData.get(mCurPos);
                switch (mCurSel)
                {
                    case SELDAY:
                        view.UpdateAllData(data.allDataArr.get(0));
                        break;
                    case SELWEEK:
                    case SELMON:
                        view.UpdateAllDatas(data.allDataArr);
                        break;
                    default:
                        break;
                }
            }
            // Position 0 is the oldest loaded page, so instantiating it means the user is near the
            // end of what is loaded, and the next page index is fetched. The fetch is posted so
            // that the data list and notifyDataSetChanged change only after the pager finishes its
            // current pass.
            if (position == 0 && mHasUpdate)
            {
                mViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        UpdateAllData(mAllDataIdx);
                    }
                });
            }
            return view;
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener()
    {

        // Fills the selected page once the scroll has settled on it (offset near zero) and its
        // view exists. The selected flag makes this happen only once per selection.
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            // 起始位置页面切换回来，数据在onPageScrolled
            // 最末一页切换到倒数第二页，数据在onPageSelected // 新增一页，比如第二次测量，最新一页重复，在onPageSelected处理
            // 中间页面有值可以获取，没有也不用管
            if (selected && mPagerViewData.size() - position - 1 == mCurPos && positionOffset < 0.000001
                    && mPosToIdx.containsKey(position))
            {
                selected = false;

                UIHeartRateMainItem view = mPagerViewItem.get(mPosToIdx.get(position));
                PageViewData data = mPagerViewData.get(mCurPos);
                switch (mCurSel)
                {
                    case SELDAY:
                        view.UpdateAllData(data.allDataArr.get(0));
                        break;
                    case SELWEEK:
                    case SELMON:
                        view.UpdateAllDatas(data.allDataArr);
                        break;
                    default:
                        break;
                }
            }
        }

        // Set by onPageSelected and cleared once onPageScrolled has filled the view.
        boolean selected = false;
        @Override
        public void onPageSelected(int position)
        {
            // 起始位置页面切换回来，数据在onPageScrolled
            // 最末一页切换到倒数第二页，数据在onPageSelected // 新增一页，比如第二次测量，最新一页重复，在onPageSelected处理
            // 中间页面有值可以获取，没有也不用管
            selected = true;

            // Converts the pager position back to a data index. Example: with 5 pages, position 4
            // gives mCurPos 0, the newest page.
            mCurPos = mPagerViewData.size() - position - 1;
            PageViewData data = mPagerViewData.get(mCurPos);
            UpdateView(data);

            // The left arrow hides on the oldest page and the right arrow on the newest.
            // UpdateAllData repeats the same rule.
            if (mCurPos >= mPagerViewData.size()-1)
            {
                mViewLeft.setVisibility(View.INVISIBLE);
            }
            else
            {
                mViewLeft.setVisibility(View.VISIBLE);
            }

            if (mCurPos <= 0)
            {
                mViewRight.setVisibility(View.INVISIBLE);
            }
            else
            {
                mViewRight.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    /**
     * Searches backward, day by day from mLastDayData, for the latest record that has samples, and
     * shows it. When a summary or sample set isn't in the LogicState cache yet, it stops without
     * changing mLastHeartRate and leaves mLastDayData on that day; the GetHeartRateRet and
     * GetHeartRateBriefRet callbacks then run it again from there. It also stops when
     * GetBeforeDayAllData returns null.
     */
    private void SetHeartRateData()
    {
        while (true)
        {
            if (mLastDayData != null && mLastDayData.heartData != -1)
            {
                HeartRateDataBrief brief = LogicMgr.Get(LogicState.class).GetHeartRateDataBrief(mLastDayData.heartData);
                if (brief == null)
                    return;
                HeartRateData data = LogicMgr.Get(LogicState.class).GetHeartRate(brief.dataId);
                if (data == null)
                    return;
                if (data.GetDataSize() > 0)
                {
                    mLastHeartRate = data;
                    // In day mode the header summary follows the shown page, so only the other
                    // modes take the latest record's summary.
                    if (mCurSel != SELDAY)
                        mHeartRateBrief = brief;
                    ShowLastHeartRate();
                    return;
                }
            }
            // Days without a record, or whose record has no samples, are skipped by stepping one
            // day back.
            AllData beforeData = LogicMgr.Get(LogicState.class).GetBeforeDayAllData(mLastDayData);
            if (beforeData == null)
                return;
            mLastDayData = beforeData;
        }
    }

    // 长按事件，禁止viewpager滑动
    public void ItemLongClick()
    {
        // Stops swiping so a long press can be held; ShowLastHeartRate switches swiping back on.
        mViewPager.setSlide(false);
    }

    /**
     * Resets the header to its default content. The title comes from the current page, or from the
     * latest record's day when no page exists yet. The header then shows the latest sample of
     * mLastHeartRate with a last-test line, and the static and max rates from mHeartRateBrief,
     * where 0 shows "--".
     */
    public void ShowLastHeartRate()
    {
        mViewPager.setSlide(true);
        if (mPagerViewData.size() > mCurPos)
        {
            SetDate(mPagerViewData.get(mCurPos));
        }
        else if (mLastDayData != null)
        {
            String strForm1 = mContext.getResources().getString(R.string.ixtetec_date_form_md);
            String strDate = DateUtil.timeToDate(strForm1, mLastDayData.date);
            mViewHead.setTitle(strDate);
        }

        if (mLastHeartRate == null)
        {
            mViewHeartRate.setText("--");
            mViewLastTest.setVisibility(View.INVISIBLE);
        }
        else
        {
            mViewHeartRate.setText(String.valueOf(mLastHeartRate.GetData(mLastHeartRate.GetDataSize()-1).heartRate) );
            mViewLastTest.setVisibility(View.VISIBLE);

            String strText = mContext.getResources().getString(R.string.ixtetec_heart_last1) + " ";
            // The day label is relative to today. Differences of 0, 1 and 2 days have their own
            // strings; anything older shows the month and day.
            int interval = DateUtil.getDifDay(mLastDayData.date, DateUtil.getCurServerDate());
            if (interval == 0) {
                strText += mContext.getResources().getString(R.string.ixtetec_heart_last2);
            } else if (interval == 1) {
                strText += mContext.getResources().getString(R.string.ixtetec_heart_last3);
            } else if (interval == 2) {
                strText += mContext.getResources().getString(R.string.ixtetec_heart_last4);
            } else {
                String strForm = mContext.getResources().getString(R.string.ixtetec_date_form_md);
                strText += DateUtil.timeToDate(strForm, mLastDayData.date);
            }

            // The sample time is in seconds into the day and is shown as hh:mm. Example: 30600 s
            // gives 510 min, shown as "08:30".
            int min = mLastHeartRate.GetData(mLastHeartRate.GetDataSize() - 1).time / 60;
            strText += String.format(Locale.getDefault(), "%02d:%02d", min / 60, min % 60);
            mViewLastTest.setText(strText);
        }

        if (mHeartRateBrief == null)
        {
            mViewStaticNum.setText("--");
            mViewMaxNum.setText("--");
        }
        else
        {
            // The ternary yields either a String or an Integer, and String.valueOf prints both.
            mViewStaticNum.setText(String.valueOf( mHeartRateBrief.staticRate==0?"--":mHeartRateBrief.staticRate));
            mViewMaxNum.setText(String.valueOf(mHeartRateBrief.maxRate==0?"--":mHeartRateBrief.maxRate));
        }
    }

    /**
     * Shows one chosen sample instead of the latest: the title from date, the sample's rate and
     * hh:mm time, and the given summary. A null item leaves the rate and time line unchanged; a
     * null summary shows "--" for both numbers.
     */
    public void ShowTimeData(HeartRateDataBrief brief, HeartRateData.Data item, long date)
    {
        String strForm1 = mContext.getResources().getString(R.string.ixtetec_date_form_md);
        String strDate = DateUtil.timeToDate(strForm1, date);
        mViewHead.setTitle(strDate);

        if (item != null)
        {
            mViewHeartRate.setText(String.valueOf(item.heartRate));
            mViewLastTest.setVisibility(View.VISIBLE);

            int min = item.time / 60;
            String strText = String.format(Locale.getDefault(), "%02d:%02d", min / 60, min % 60);
            mViewLastTest.setText(strText);
        }

        if (brief != null)
        {
            mViewStaticNum.setText(String.valueOf( brief.staticRate==0?"--":brief.staticRate));
            mViewMaxNum.setText(String.valueOf(brief.maxRate==0?"--":brief.maxRate));
        }
        else
        {
            mViewStaticNum.setText("--");
            mViewMaxNum.setText("--");
        }
    }

    /**
     * Loads page index idx from LogicState, merges it into mPagerViewData for the current mode,
     * then resyncs the pager. It returns false when the index isn't available, refreshing only the
     * arrows, and true once data was merged. Summaries are requested for every record with heart
     * data so that later callbacks can fill the header and the pages.
     */
    private boolean UpdateAllData(int idx)
    {
        Map<Long, AllData> map = LogicMgr.Get(LogicState.class).GetAllDataByPageIdx(idx);
        if (map == null)
        {
            // View控件刷新
            if (mCurPos >= mPagerViewData.size()-1)
            {
                mViewLeft.setVisibility(View.INVISIBLE);
            }
            else
            {
                mViewLeft.setVisibility(View.VISIBLE);
            }

            if (mCurPos <= 0)
            {
                mViewRight.setVisibility(View.INVISIBLE);
            }
            else
            {
                mViewRight.setVisibility(View.VISIBLE);
            }

            return false;
        }
        else if (mAllDataIdx == idx)
        {
            ++mAllDataIdx;
        }

        ArrayList<Long> briefArr = new ArrayList<>();
        Iterator<AllData> it = map.values().iterator();
        while (it.hasNext())
        {
            AllData data = it.next();
            if (data.heartData != -1)
            {
                briefArr.add(data.heartData);
            }
        }
        if (!briefArr.isEmpty())
        {
            LogicMgr.Get(LogicState.class).RequestHeartRateBrief(briefArr);
        }

        switch (mCurSel)
        {
            case SELDAY:
                UpdateDayData(map);
                break;
            case SELWEEK:
                UpdateWeekOrMonthData(map, true);
                break;
            case SELMON:
                UpdateWeekOrMonthData(map, false);
                break;
            default:
                break;
        }

        // When a start date was requested and it is older than the oldest loaded page, the next
        // index is loaded recursively. A true result means that call already repositioned the
        // pager, so this one returns. A false result (no more data) falls through and positions on
        // what exists.
        if (mCurDate > 0 && !mPagerViewData.isEmpty() && mCurDate < mPagerViewData.get(mPagerViewData.size()-1).allDataArr.get(0).date)
        {
            if (UpdateAllData(mAllDataIdx))
                return true;
        }

        // Pages run from the oldest at the end of the list to the newest at index 0. The scan
        // therefore moves forward in time and stops at a matching page or at the first page newer
        // than the requested date.
        if (mCurDate > 0)
        {
            for(int i = mPagerViewData.size()-1; i >= 0; i--)
            {
                long date = mPagerViewData.get(i).allDataArr.get(0).date;
                if (mCurDate == date)
                {
                    mCurPos = i;
                    break;
                }
                else if (mCurDate < date)
                {
                    break;
                }
            }
        }

        // 如果有重复数据，刷新作图
        int curPage = mViewPager.getCurrentItem();
        // The current page is refreshed in place only when its view exists and it still shows
        // mCurPos; new data for the same day replaces the plot.
        if (mPosToIdx.get(curPage) != null && curPage == mPagerViewData.size()-mCurPos-1)
        {
            PageViewData data = mPagerViewData.get(mCurPos);
            UIHeartRateMainItem view = mPagerViewItem.get(mPosToIdx.get(curPage));
            UpdateView(data);
            switch (mCurSel)
            {
                case SELDAY:
                    view.UpdateAllData(data.allDataArr.get(0));
                    break;
                case SELWEEK:
                case SELMON:
                    view.UpdateAllDatas(data.allDataArr);
                    break;
                default:
                    break;
            }
        }

        // View控件刷新
        if (mCurPos >= mPagerViewData.size()-1)
        {
            mViewLeft.setVisibility(View.INVISIBLE);
        }
        else
        {
            mViewLeft.setVisibility(View.VISIBLE);
        }

        if (mCurPos <= 0)
        {
            mViewRight.setVisibility(View.INVISIBLE);
        }
        else
        {
            mViewRight.setVisibility(View.VISIBLE);
        }

        // 刷新数据
        mAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(mPagerViewData.size()-mCurPos-1, false);

        return true;
    }

    /**
     * Appends one page per day, going back from the day before the oldest page (or from now), and
     * fills gaps with dated placeholder pages. A record that is not older than that day lands on
     * an existing page: selPos points at it, and the following pages overwrite from there. Records
     * dated in the future are ignored.
     */
    private void UpdateDayData(Map<Long, AllData> map)
    {
        Iterator<AllData> it = map.values().iterator();
        long oneDay = 24 * 60 * 60 * 1000;

        long lastDate = DateUtil.getCurServerDate();
        if (mPagerViewData.size() > 0)
        {
            PageViewData data = mPagerViewData.get(mPagerViewData.size() - 1);
            lastDate = data.allDataArr.get(0).date - oneDay;
        }

        int selPos = -1;
        while (it.hasNext())
        {
            AllData alldata = it.next();
            if (alldata.date > DateUtil.getCurServerDate())
            {
                continue;
            }

            // A positive difDay means the record is that many days older than lastDate;
            // ShowLastHeartRate reads getDifDay the same way, with 1 meaning yesterday. Example:
            // with lastDate on day 10 and a record on day 8, placeholders are added for days 10
            // and 9, then the record's page, and lastDate becomes day 7.
            int difDay = DateUtil.getDifDay(alldata.date, lastDate);
            if (difDay < 0)
            {
                // A negative difDay means the record falls on a page that already exists. Example:
                // lastDate is one day before the oldest page, so a record for that oldest day
                // gives difDay -1 and selPos size-1. It then replaces the trailing placeholder
                // left by the previous load.
                selPos = mPagerViewData.size() + difDay;
            }
            else
            {
                while (difDay-- > 0)
                {
                    PageViewData data = new PageViewData();
                    AllData temp = new AllData();
                    temp.date = lastDate;
                    data.allDataArr.add(temp);
                    // While selPos is inside the list, new pages overwrite in place and selPos
                    // moves on. Once it passes the end it becomes -1 and pages are appended.
                    if (selPos >= 0 && selPos < mPagerViewData.size())
                    {
                        mPagerViewData.remove(selPos);
                        mPagerViewData.add(selPos, data);
                        ++selPos;
                    }
                    else
                    {
                        selPos = -1;
                        mPagerViewData.add(data);
                    }
                    lastDate -= oneDay;
                }
            }

            lastDate = alldata.date - oneDay;
            PageViewData data = new PageViewData();
            data.allDataArr.add(alldata);
            if (selPos >= 0 && selPos < mPagerViewData.size())
            {
                mPagerViewData.remove(selPos);
                mPagerViewData.add(selPos, data);
                ++selPos;
            }
            else
            {
                selPos = -1;
                mPagerViewData.add(data);
            }
        }

        // 放个空的在最后
        // 如果selPos刚好是最后一页，那么下面不需要重复添加
        if (selPos != -1 && selPos < mPagerViewData.size()) {}
        else
        {
            PageViewData data = new PageViewData();
            AllData temp = new AllData();
            temp.date = lastDate;
            data.allDataArr.add(temp);
            mPagerViewData.add(data);
        }
    }

    /**
     * Builds one page per week or month. dateArr holds the days of the period being filled, oldest
     * first, and it steps back one period through DateUtil using its first day minus one day. Each
     * record is matched to its day in the period, and days without one get placeholders. Periods
     * with no record become whole placeholder pages, and a record newer than the current period
     * goes back into an already built page or onto a new front page.
     */
    private void UpdateWeekOrMonthData(Map<Long, AllData> map, boolean isWeekData)
    {
        AllData alldata = null;
        Iterator<AllData> it = map.values().iterator();
        long oneDay = 24 * 60 * 60 * 1000;

        long curDate = DateUtil.getCurServerDate();
        if (mPagerViewData.size() > 0)
        {
            PageViewData data = mPagerViewData.get(mPagerViewData.size() - 1);
            curDate = data.allDataArr.get(0).date - oneDay;
        }

        ArrayList<Long> dateArr;
        if (isWeekData)
        {
            dateArr = DateUtil.getWeeks(curDate);
        }
        else
        {
            dateArr = DateUtil.getMonth( curDate);
        }

        int selPos = -1;
        // A record fetched while filling one period can belong to an older one. It is carried into
        // the next pass, which is why the loop also runs while alldata is non-null.
        while (it.hasNext() ||  alldata != null)
        {
            if(alldata == null) {
                alldata  =  it.next();
                if (alldata.date > DateUtil.getCurServerDate())
                {
                    alldata = null;
                    continue;
                }
            }

            // difDay counts days from the record to the period's last day. A value from 0 to
            // size-1 means the record is inside this period; larger values mean an older period.
            int difDay = DateUtil.getDifDay(alldata.date, dateArr.get(dateArr.size()-1));
            PageViewData data;
            if (difDay < 0)
            {
                // Maps a newer record to an existing page, counting whole periods back from the
                // end. Example for weeks: difDay -3 gives floor(-3/7) = -1, so selPos is size-1,
                // the oldest page; difDay -10 gives -2, so selPos is size-2. With no matching
                // page, a new page is inserted at index 0, the newest.
                selPos = mPagerViewData.size()+(int)Math.floor((double) difDay / dateArr.size());
                if (selPos >= 0 && selPos < mPagerViewData.size())
                {
                    data = mPagerViewData.get(selPos);
                }
                else
                {
                    selPos = 0;
                    data = new PageViewData();
                    mPagerViewData.add(0, data);
                }

                if (isWeekData)
                {
                    dateArr = DateUtil.getWeeks(alldata.date);
                }
                else
                {
                    dateArr = DateUtil.getMonth( alldata.date);
                }
            }
            else
            {
                // Each pass emits a placeholder page for a period with no record and subtracts
                // that period's length from difDay. Example for weeks: difDay 9 gives one empty
                // week, then difDay 2 in the previous week.
                while (difDay > dateArr.size()-1)
                {
                    PageViewData temp = new PageViewData();
                    Iterator<Long> it1 = dateArr.iterator();
                    while (it1.hasNext())
                    {
                        long tempDate = it1.next();
                        AllData  alldata_1 = new AllData();
                        alldata_1.date = tempDate;
                        temp.allDataArr.add(alldata_1);
                        --difDay;
                    }

                    if (selPos >= 0 && selPos < mPagerViewData.size())
                    {
                        mPagerViewData.remove(selPos);
                        mPagerViewData.add(selPos, temp);
                        ++selPos;
                    }
                    else
                    {
                        selPos = -1;
                        mPagerViewData.add(temp);
                    }

                    if (isWeekData)
                    {
                        dateArr = DateUtil.getWeeks(dateArr.get(0)-oneDay);
                    }
                    else
                    {
                        dateArr = DateUtil.getMonth( dateArr.get(0) - oneDay);
                    }
                }
                data = new PageViewData();
            }

            // Days are walked from last to first. A new page is built by prepending, while an
            // existing full page has the matching day replaced in place.
            for (int i=dateArr.size()-1; i>=0; --i)
            {
                long tempDate = dateArr.get(i);
                if (alldata != null && DateUtil.getDifDay(alldata.date, tempDate) == 0)
                {
                    if (data.allDataArr.size() == dateArr.size())
                    {
                        data.allDataArr.remove(i);
                        data.allDataArr.add(i, alldata);
                    }
                    else
                    {
                        data.allDataArr.add(0, alldata);
                    }

                    alldata = null;
                    // After a match, the next record that isn't in the future is fetched. On the
                    // first day the period is complete, so the fetch is left to the next outer
                    // pass.
                    while (i != 0 && it.hasNext())
                    {
                        alldata = it.next();
                        if (alldata.date > DateUtil.getCurServerDate()) {
                            alldata = null;
                            continue;
                        }
                        break;
                    }
                }
                else if (data.allDataArr.size() < dateArr.size())
                {
                    AllData  temp = new AllData();
                    temp.date = tempDate;
                    data.allDataArr.add(0, temp);
                }
            }

            if (selPos >= 0 && selPos < mPagerViewData.size())
            {
                mPagerViewData.remove(selPos);
                mPagerViewData.add(selPos, data);
                ++selPos;
            }
            else
            {
                selPos = -1;
                mPagerViewData.add(data);
            }

            // Steps back to the previous period for the next record.
            if (isWeekData)
            {
                dateArr = DateUtil.getWeeks(dateArr.get(0)-oneDay);
            }
            else
            {
                dateArr = DateUtil.getMonth( dateArr.get(0)-oneDay);
            }
        }
    }

    /**
     * Sets the title by mode. Day pages show the month and day, week pages show the first and last
     * day joined by "-", and month pages show the year and month of the first day.
     */
    private void SetDate(PageViewData data)
    {
        switch (mCurSel)
        {
            case SELDAY:
            {
                String strForm1 = mContext.getResources().getString(R.string.ixtetec_date_form_md);
                String strDate = DateUtil.timeToDate(strForm1, data.allDataArr.get(0).date);
                mViewHead.setTitle(strDate);
            }
            break;
            case SELWEEK:
            {
                String strForm1 = mContext.getResources().getString(R.string.ixtetec_date_form_md);
                String strDate = DateUtil.timeToDate(strForm1, data.allDataArr.get(0).date);
                strDate += "-";
                strDate += DateUtil.timeToDate(strForm1, data.allDataArr.get(data.allDataArr.size()-1).date);
                mViewHead.setTitle(strDate);
            }
            break;
            case SELMON:
            {
                String strForm1 = mContext.getResources().getString(R.string.ixtetec_date_form_ym);
                String strDate = DateUtil.timeToDate(strForm1, data.allDataArr.get(0).date);
                mViewHead.setTitle(strDate);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Switches to day mode and rebuilds from page index 0, disabling the pressed mode button. If
     * nothing is available yet, a placeholder page for today is added so that get(mCurPos) below
     * always finds a page until GetAllDataRet delivers data.
     */
    private void SelDay()
    {
        mViewDay.setEnabled(false);
        mViewWeek.setEnabled(true);
        mViewMonth.setEnabled(true);

        mCurSel = SELDAY;
        mAllDataIdx = 0;
        mCurPos = 0;
        mHasUpdate = true;
        mPagerViewData.clear();
        if (!UpdateAllData(mAllDataIdx))
        {
            PageViewData data = new PageViewData();
            AllData temp = new AllData();
            temp.date = DateUtil.getCurServerDate();
            data.allDataArr.add(temp);
            mPagerViewData.add(data);
            mAdapter.notifyDataSetChanged();
        }
        UpdateView(mPagerViewData.get(mCurPos));
        mViewPager.setCurrentItem(mPagerViewData.size()-mCurPos-1, false);

        // Clearing the requested date here means it affects only the first day load.
        mCurDate = -1;
        ShowLastHeartRate();
    }

    /**
     * Works like SelDay for weeks. The fallback page holds every day of the current week as
     * placeholders, and mCurDate is left as it is.
     */
    private void SelWeek()
    {
        mViewDay.setEnabled(true);
        mViewWeek.setEnabled(false);
        mViewMonth.setEnabled(true);

        mCurSel = SELWEEK;
        mAllDataIdx = 0;
        mCurPos = 0;
        mHasUpdate = true;
        mPagerViewData.clear();

        if (!UpdateAllData(mAllDataIdx))
        {
            ArrayList<Long> dateArr = DateUtil.getWeeks(DateUtil.getCurServerDate());
            PageViewData data = new PageViewData();
            Iterator<Long> it = dateArr.iterator();
            while (it.hasNext())
            {
                long date = it.next();
                AllData  alldata = new AllData();
                alldata.date = date;
                data.allDataArr.add(alldata);
            }
            mPagerViewData.add(data);
            mAdapter.notifyDataSetChanged();
        }
        UpdateView(mPagerViewData.get(mCurPos));
        mViewPager.setCurrentItem(mPagerViewData.size()-mCurPos-1, false);
        ShowLastHeartRate();
    }

    /**
     * Works like SelDay for months. The fallback page holds every day of the current month as
     * placeholders.
     */
    private void SelMonth()
    {
        mViewDay.setEnabled(true);
        mViewWeek.setEnabled(true);
        mViewMonth.setEnabled(false);

        mCurSel = SELMON;
        mAllDataIdx = 0;
        mCurPos = 0;
        mHasUpdate = true;
        mPagerViewData.clear();

        if (!UpdateAllData(mAllDataIdx))
        {
            ArrayList<Long> dateArr = DateUtil.getMonth(DateUtil.getCurServerDate());
            PageViewData data = new PageViewData();
            Iterator<Long> it = dateArr.iterator();
            while (it.hasNext())
            {
                long date = it.next();
                AllData  alldata = new AllData();
                alldata.date = date;
                data.allDataArr.add(alldata);
            }
            mPagerViewData.add(data);
            mAdapter.notifyDataSetChanged();
        }
        UpdateView(mPagerViewData.get(mCurPos));
        mViewPager.setCurrentItem(mPagerViewData.size()-mCurPos-1, false);
        ShowLastHeartRate();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /************************************************* 接口调用 **********************************************/
    private final LogicState.Listener       mStateListener = new LogicState.Listener()
    {
        @Override
        public void GetAllDataRet(boolean isOk, int idx, Map<Long, AllData> map)
        {
            if (!isOk)
            {
                return;
            }

            // An idx of -1 is always processed. Any other negative idx, or an empty map, means
            // there are no more pages, which stops instantiateItem from fetching further.
            if (idx != -1 && (idx < 0 || map.size() <= 0))
                mHasUpdate = false;
            else
            {
                Iterator<AllData> it = map.values().iterator();
                AllData data = it.next();
                // Compares the first record of the result with the day the latest-test search
                // stands on. A newer record restarts the search from null.
                if (mLastDayData == null || data.date > mLastDayData.date)
                {
                    mLastDayData = null;
                    SetHeartRateData();
                }
                UpdateAllData(idx);
            }
        }

        @Override
        public void UpdateHeartRateRet(int code, String msg, long heartData)
        {
            // On failure the header returns to the stored latest test, replacing the value shown
            // during the measurement.
            if (code != 0)
            {
                ShowLastHeartRate();
                return;
            }

            SetHeartRateData();
            // The header summary is reloaded only in day mode, and only when the updated record is
            // the one on the shown page.
            if (mCurSel != SELDAY || mAllData == null || heartData != mAllData.heartData)
                return;

            mHeartRateBrief = LogicMgr.Get(LogicState.class).GetHeartRateDataBrief(heartData);
            if (mHeartRateBrief == null)
                mHeartRateBrief = new HeartRateDataBrief();

            ShowLastHeartRate();
        }

        @Override
        public void GetHeartRateRet(int code, String msg, long heartData)
        {
            if (code != 0)
                return;

            // Resumes the latest-test search when nothing has been found yet or the record just
            // received is the one shown.
            if (mLastHeartRate == null || mLastHeartRate.dataId == heartData)
                SetHeartRateData();
        }

        @Override
        public void GetHeartRateBriefRet(int code, String msg, Map<Long, Boolean> map)
        {
            if (code != 0)
                return;

            // A search stalled on a missing summary can continue now.
            if (mLastHeartRate == null)
                SetHeartRateData();

            // The map's keys are the summary ids in this result. The header summary reloads only
            // if the shown day page's record is among them.
            if (mCurSel != SELDAY || mAllData == null || !map.containsKey(mAllData.heartData))
                return;

            mHeartRateBrief = LogicMgr.Get(LogicState.class).GetHeartRateDataBrief(mAllData.heartData);
            if (mHeartRateBrief == null)
                mHeartRateBrief = new HeartRateDataBrief();

            ShowLastHeartRate();
        }

        @Override
        public void OnGetHeartRateOnce(int type, int heartRate)
        {
            // Results arriving outside a measurement are ignored. A type 3 result is shown at once
            // and kept for EndTest to save.
            if (!mIsPlayAni) {
                return;
            }
            if (type == 3)
            {
                mLastHeartRateData = heartRate;
                mViewHeartRate.setText( "" + mLastHeartRateData ); // 值改变
            }
            else if (type == 4)
            {
                // 录取失败
                EndTest();
            }
        }
    };

    BlueToothBase.Listener                  mBlueToothListener = new BlueToothBase.Listener()
    {
        @Override
        public void OnDisconnect()
        {
            // A band disconnect during a measurement shows a failure tip and ends the measurement,
            // saving any reading already received.
            if (mIsPlayAni)
            {
                TipsUtil.show(mContext, mContext.getResources().getString(R.string.ixtetec_heartrate_test_fail));
                EndTest();
            }
        }
    };

    /*************************************** Heart ********************************************/
    private IxtetecOnMultiClickListener OnDay = new IxtetecOnMultiClickListener()
    {
        @Override
        public void onMultiClick(View v)
        {
            SelDay();
        }
    };

    private IxtetecOnMultiClickListener OnWeek = new IxtetecOnMultiClickListener()
    {
        @Override
        public void onMultiClick(View v)
        {
            SelWeek();
        }
    };

    private IxtetecOnMultiClickListener OnMonth = new IxtetecOnMultiClickListener()
    {
        @Override
        public void onMultiClick(View v)
        {
            SelMonth();
        }
    };

    private IxtetecOnMultiClickListener       OnLeft                          = new IxtetecOnMultiClickListener()
    {
        @Override
        public void onMultiClick(View v)
        {
            // Moves one page older, one pager position to the left; the check stops at the oldest
            // page.
            if (mCurPos < mPagerViewData.size() - 1)
            {
                mViewPager.setCurrentItem(mPagerViewData.size() - mCurPos - 2);
            }
        }
    };

    private IxtetecOnMultiClickListener OnRight = new IxtetecOnMultiClickListener()
    {
        @Override
        public void onMultiClick(View v)
        {
            // Moves one page newer, to position size - mCurPos, one to the right of the current
            // page.
            if (mCurPos > 0)
            {
                mViewPager.setCurrentItem(mPagerViewData.size()-mCurPos);
            }
        }
    };

    private final UIHead.OnClickButtonListener
            OnHead                          = new UIHead.OnClickButtonListener()
    {
        @Override
        public void onClickItem(View view) {

        }

        @Override
        public void onBack() {
            goBack(false);
        }
    };

    /******************************************** Test ********************************************/
    private void InitHeartLine()
    {
        // Tiles the heart-line bitmap across the screen with two spare tiles, so shifting the row
        // left by one tile width never shows a gap. Example: a 1080 px screen and a 200 px tile
        // give 5 + 2 = 7 tiles and a 1400 px row, with a right margin of -320 letting the row
        // extend past the edge.
        Bitmap bp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ixtetec_heart_line);
        mHeartLineW = bp.getWidth();

        int line = DisplayUtil.screenWidth / mHeartLineW +2;
        int linew = line * mHeartLineW;
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mViewTestHeartLine.getLayoutParams();
        param.width = linew;
        param.leftMargin = 0;
        param.rightMargin = DisplayUtil.screenWidth-linew;

        for (int i = 0; i < line; ++i)
        {
            ImageView view = new ImageView(mContext);
            view.setImageBitmap(bp);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            mViewTestHeartLine.addView(view);
        }
    }

    private void BeginTest()
    {
        // Starts a one-off measurement. It does nothing if one is running, and without a bound
        // band it shows the idle line and a tip instead. Otherwise it clears the previous reading,
        // starts the animations (which sets mIsPlayAni), disables the start button and asks the
        // band to measure.
        LogUtil.d(TAG, "BeginTest()");
        if (mIsPlayAni)
            return;

        if (!LogicMgr.Get(LogicMine.class).IsBindHandring())
        {
            mViewTestLine.setVisibility(View.VISIBLE);
            mViewTestHeart.setVisibility(View.INVISIBLE);
            mViewTestHeartUnit.setVisibility(View.INVISIBLE);
            mViewTestHeartLine.setVisibility(View.INVISIBLE);
            TipsUtil.show(mContext, mContext.getResources().getString(R.string.ixtetec_heart_tips));
            return;
        }

        mLastHeartRateData = -1;
        StartHeartLineAni();
        mViewTestHeart.setVisibility(View.INVISIBLE);
        mViewTestHeartUnit.setVisibility(View.INVISIBLE);
        mViewTestHeartLine.setVisibility(View.VISIBLE);
        mViewTestLine.setVisibility(View.VISIBLE);

        mViewStartTest.setEnabled(false);
        mViewStartTest.setText(R.string.ixtetec_heart_takeing);

        BTSport.GetInstance().SendGetHeartRateOnce(true, new BlueToothBase.Callback() {
            @Override
            public void back(int code)
            {
                // The measurement may have ended before the band answers; in that case the answer
                // is dropped.
                if (!mIsPlayAni) {
                    return;
                }
                if (code != 0) {
                    TipsUtil.show(mContext, mContext.getResources().getString(R.string.ixtetec_heartrate_test_fail));
                    EndTest();
                    return;
                }

                // A success answer arms a 30 s limit. Any earlier timeout is removed first so that
                // only one is pending.
                if (mRunnable != null)
                {
                    mHandler.removeCallbacks(mRunnable);
                    mRunnable = null;
                }

                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        EndTest();
                    }
                };
                mHandler.postDelayed(mRunnable, 30*1000);
            }
        });
    }

    private void EndTest()
    {
        // Finishes a measurement at most once: the timeout is removed and the button restored.
        // Without a positive reading, the idle line and the stored latest test come back.
        // Otherwise the reading is appended to today's record, the summary is recomputed and the
        // update is sent to LogicState, whose UpdateHeartRateRet refreshes the header.
        if (!mIsPlayAni)
        {
            return;
        }

        if (mRunnable != null)
        {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }

        mViewStartTest.setEnabled(true);
        mViewStartTest.setText(R.string.ixtetec_heart_take_a_test);

        if (mLastHeartRateData <= 0)
        {
            mViewTestHeart.setVisibility(View.INVISIBLE);
            mViewTestHeartUnit.setVisibility(View.INVISIBLE);
            mViewTestHeartLine.setVisibility(View.INVISIBLE);
            mViewTestLine.setVisibility(View.VISIBLE);

            CloseAnimation();
            ShowLastHeartRate();
            return;
        }

        mViewTestHeart.setVisibility(View.VISIBLE);
        mViewTestHeartUnit.setVisibility(View.VISIBLE);
        mViewTestLine.setVisibility(View.INVISIBLE);
        mViewTestHeartLine.setVisibility(View.INVISIBLE);

        HeartRateDataBrief brief = null;
        HeartRateData data = null;
        // Today's record is reused only when the latest-test search stands on today and that day
        // has heart data whose summary and samples are cached. Otherwise a fresh record and
        // summary are started.
        if (mLastDayData != null &&
                DateUtil.getDifDay(mLastDayData.date, DateUtil.getCurServerDate()) == 0 &&
                mLastDayData.heartData != -1) {
            brief = LogicMgr.Get(LogicState.class).GetHeartRateDataBrief(mLastDayData.heartData);
            if (brief != null) {
                data = LogicMgr.Get(LogicState.class).GetHeartRate(brief.dataId);
            }
        }
        if (data == null) {
            data = new HeartRateData();
        }
        if (brief == null) {
            brief = new HeartRateDataBrief();
        }

        // Computes seconds since midnight of DateUtil.getCurServerDate() by formatting today's
        // date and parsing it back to midnight. Example: 08:30:00 gives 30600.
        String strDate = DateUtil.timeToDate("yyyy-MM-dd", DateUtil.getCurServerDate());
        long curDate = DateUtil.dateToTime("yyyy-MM-dd", strDate);
        long second = (DateUtil.getCurServerDate() - curDate) / 1000;

        int heartRate = mLastHeartRateData;
        mLastHeartRateData = -1;

        data.AddData(0, (int)second, heartRate);

        // 计算静息心率和最大心率
        long staticRate = 0;
        // The static rate is the integer average of samples whose type is 1. The max rate is the
        // largest sample, never lower than the summary's previous max. Example: type-1 samples of
        // 60 and 71 give a static rate of 65.
        int staticCount = 0;
        for (int i = 0; i < data.GetDataSize(); i++)
        {
            HeartRateData.Data item = data.GetData(i);
            if (item.type == 1)
            {
                staticRate += item.heartRate;
                ++staticCount;
            }
            if (brief.maxRate < item.heartRate)
            {
                brief.maxRate = item.heartRate;
            }
        }

        brief.staticRate = staticCount==0?0:(int)(staticRate/staticCount);
        LogicMgr.Get(LogicState.class).SendUpdateHeartRate(data, brief, strDate, null);
        mViewTestHeart.setText( String.valueOf(heartRate) );

        CloseAnimation();
    }

    private void StartHeartLineAni()
    {
        // Marks the measurement as running and loops the heart line left by one tile width every
        // 700 ms at constant speed. Because the tiles repeat, the motion looks continuous.
        mIsPlayAni = true;

        TranslateAnimation translateAnimation = new TranslateAnimation(0f, -mHeartLineW, 0f, 0.f);
        translateAnimation.setDuration(700);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setInterpolator(new LinearInterpolator());
        mViewTestHeartLine.startAnimation(translateAnimation);

        StartIconAni();
    }

    private void StartIconAni()
    {
        // 第二个
        ObjectAnimator scaleXAnim1 = ObjectAnimator.ofFloat(mViewHeartIcon2, "scaleX", new float[]{0.5f, 1.0f});
        ObjectAnimator scaleYAnim1 = ObjectAnimator.ofFloat(mViewHeartIcon2, "scaleY", new float[]{0.5f, 1.0f});
        AnimatorSet mAniSet4 = new AnimatorSet();
        mAniSet4.setDuration(400);
        mAniSet4.playTogether(scaleXAnim1, scaleYAnim1);

        // 第三个
        ObjectAnimator scaleXAnim2 = ObjectAnimator.ofFloat(mViewHeartIcon3, "scaleX", new float[]{0.25f, 1.0f});
        ObjectAnimator scaleYAnim2 = ObjectAnimator.ofFloat(mViewHeartIcon3, "scaleY", new float[]{0.25f, 1.0f});
        AnimatorSet mAniSet5 = new AnimatorSet();
        mAniSet5.setDuration(600);
        mAniSet5.playTogether(scaleXAnim2, scaleYAnim2);

        AnimatorSet mAniSet6 = new AnimatorSet();
        mAniSet6.playTogether(mAniSet4, mAniSet5);

        // 放大结束
        // 第二个
        ObjectAnimator scaleXAnim11 = ObjectAnimator.ofFloat(mViewHeartIcon2, "scaleX", new float[]{1.0f, 0.5f});
        ObjectAnimator scaleYAnim11 = ObjectAnimator.ofFloat(mViewHeartIcon2, "scaleY", new float[]{1.0f, 0.5f});
        AnimatorSet mAniSet11 = new AnimatorSet();
        mAniSet11.setDuration(200);
        mAniSet11.playTogether(scaleXAnim11, scaleYAnim11);

        // 第三个
        ObjectAnimator scaleXAnim21 = ObjectAnimator.ofFloat(mViewHeartIcon3, "scaleX", new float[]{1.0f, 0.25f});
        ObjectAnimator scaleYAnim21 = ObjectAnimator.ofFloat(mViewHeartIcon3, "scaleY", new float[]{1.0f, 0.25f});
        AnimatorSet mAniSet21 = new AnimatorSet();
        mAniSet21.setDuration(200);
        mAniSet21.playTogether(scaleXAnim21, scaleYAnim21);

        AnimatorSet mAniSet31 = new AnimatorSet();
        mAniSet31.playTogether(mAniSet21, mAniSet11);

        if (mAniSet1 != null)
        {
            mAniSet1.cancel();
        }
        mAniSet1 = new AnimatorSet();
        mAniSet1.playSequentially(mAniSet6, mAniSet31);
        mAniSet1.start();

        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsPlayAni) {
                    return;
                }
                StartIconAni();
            }
        }, 900);
    }

    private void CloseAnimation()
    {
        // Stops the test animations and clears the flag, which also ends the icon loop at its next
        // tick. The icons are set back to full size because cancelling leaves them at their
        // current scale.
        mIsPlayAni = false;
        mViewTestHeartLine.clearAnimation();
        if (mAniSet1 != null)
        {
            mAniSet1.cancel();
        }
        if (mAniSet2 != null)
        {
            mAniSet2.cancel();
        }
        if (mAniSet3 != null)
        {
            mAniSet3.cancel();
        }

        mViewHeartIcon1.setScaleY(1f);
        mViewHeartIcon1.setScaleX(1f);
        mViewHeartIcon2.setScaleY(1f);
        mViewHeartIcon2.setScaleX(1f);
        mViewHeartIcon3.setScaleY(1f);
        mViewHeartIcon3.setScaleX(1f);
    }

    private void SelTest()
    {
        // Shows the test panel, then starts a measurement.
        mViewTestMain.setVisibility(View.VISIBLE);
        BeginTest();
    }

    private void SelSta()
    {
        // 开始则取消，没打开停止是没有影响的
        if (mIsPlayAni)
        {
            BTSport.GetInstance().SendGetHeartRateOnce(false, null);
        }

        EndTest();
        mViewTestMain.setVisibility(View.INVISIBLE);
        CloseAnimation();
    }

    private void setStaticAndMaxNum(AllData allData) {
        // Shows the highest sample of one day's record as the max rate. When there is none, both
        // max and static show "--"; otherwise the static rate is left unchanged.
        LogUtil.d(TAG, "setStaticAndMaxNum");
        int memMax = 0;
        // 原有心率数据
        HeartRateData heartRate = null;
        HeartRateDataBrief briefData = null;
        if (allData.heartData != -1)
        {
            briefData = LogicMgr.Get(LogicState.class).GetHeartRateDataBrief(allData.heartData);
            if (briefData != null) {
                heartRate = LogicMgr.Get(LogicState.class).GetHeartRate(briefData.dataId);
            }
        }
        int dataSize = heartRate==null?0:heartRate.GetDataSize();
        for (int i=0; i<dataSize; ++i)
        {
            HeartRateData.Data data = heartRate.GetData(i);
            if(data.heartRate > memMax)
                memMax =  data.heartRate;
        }
        if (memMax != 0) {
            mViewMaxNum.setText(String.valueOf(memMax));
        } else {
            mViewMaxNum.setText("--");
            mViewStaticNum.setText("--");
        }
    }

    private void setStaticAndMaxNums(ArrayList<AllData> datas) {
        // For each record, every sample that raises that record's running maximum is collected.
        // The shown max is the integer average of all collected values. Example: samples 70, 90
        // and 80 collect 70 and 90, which gives 80.
        LogUtil.d(TAG, "setStaticAndMaxNums");
        ArrayList<Integer> arrays = new ArrayList<>();
        Iterator<AllData> it = datas.iterator();
        int total = 0;
        while (it.hasNext()) {
            AllData allData = it.next();
            HeartRateData heartRate = null;
            HeartRateDataBrief briefData = null;
            if (allData.heartData != -1) {
                briefData = LogicMgr.Get(LogicState.class).GetHeartRateDataBrief(allData.heartData);
                if (briefData != null) {
                    heartRate = LogicMgr.Get(LogicState.class).GetHeartRate(briefData.dataId);
                }
            }
            int memMax = 0;
            int dataSize = heartRate == null ? 0 : heartRate.GetDataSize();
            for (int i = 0; i < dataSize; ++i) {
                HeartRateData.Data data = heartRate.GetData(i);
                if (data.heartRate > memMax) {
                    memMax = data.heartRate;
                    arrays.add(memMax);
                }
            }
        }
        for (Integer value : arrays) {
            total += value;
        }
        if (total != 0) {
            mViewMaxNum.setText(String.valueOf(total / arrays.size()));
        } else {
            mViewMaxNum.setText("--");
            mViewStaticNum.setText("--");
        }
    }

    private IxtetecOnMultiClickListener       OnTest                          = new IxtetecOnMultiClickListener()
    {
        @Override
        public void onMultiClick(View v)
        {
            SelTest();
        }
    };

    private IxtetecOnMultiClickListener OnSta = new IxtetecOnMultiClickListener()
    {
        @Override
        public void onMultiClick(View v)
        {
            SelSta();
        }
    };
    /**
     * Tapping the heart icon or the start button both call BeginTest, which ignores taps while a
     * measurement runs.
     */
    private IxtetecOnMultiClickListener OnHeartIcon = new IxtetecOnMultiClickListener()
    {

        @Override
        public void onMultiClick(View v)
        {
            BeginTest();
        }
    };
    private IxtetecOnMultiClickListener OnStartTest                          = new IxtetecOnMultiClickListener()
    {
        @Override
        public void onMultiClick(View v)
        {
            BeginTest();
        }
    };

    /**
     * Ends any running measurement (saving its reading), releases every pooled page view and
     * unregisters the listeners added in init before the view is torn down.
     */
    @Override
    public void onDestroyView()
    {
        // 退出时，退出心率测试
        if (mIsPlayAni)
        {
            BTSport.GetInstance().SendGetHeartRateOnce(false, null);
        }
        EndTest();

        Iterator<UIHeartRateMainItem> it = mPagerViewItem.iterator();
        while (it.hasNext())
        {
            UIHeartRateMainItem view = it.next();
            view.Destory();
        }
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
        BlueToothHandring.GetInstance().RemoveListener(mBlueToothListener);
        super.onDestroyView();
    }
}
