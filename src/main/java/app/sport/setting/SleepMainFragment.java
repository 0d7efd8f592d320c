/*
 * Shows sleep history in two swipeable pagers, one page per day and one per week, with a date
 * header and left/right arrows to step between pages. Daily data arrives in numbered pages from
 * DeviceDataManager: refreshData fetches a page, fillDayList and fillWeekList merge it into
 * dayList and weekList, and the pagers are then rebuilt and moved back to the selected entry. The
 * lists run newest first while pager positions run oldest first, so position = size - 1 - index
 * throughout. The adapters, their posted runnables and the data listener all lead back into
 * refreshData and share this fragment's public fields through the static accessors. setupViews
 * must run after initViews, which onCreateView ensures by posting it 300 ms later.
 */
package app.sport.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtetec.device.R;
import com.ixtetec.device.view.ui.UISleepMainDay;
import com.ixtetec.device.view.ui.UISleepMainWeek;
import com.ixtetec.framework.base.BaseActivity;
import com.ixtetec.framework.view.TDNestedScrollView;
import com.ixtetec.framework.view.TDViewPager;
import com.ixtetec.framework.view.UIHead;

import app.device.model.HealthData;
import app.device.model.SegmentList;
import app.device.model.SleepRecord;
import app.device.sync.DeviceDataManager;
import app.device.sync.ServiceLocator;
import app.ui.fragment.base.BaseFragment;
import app.ui.widget.ThrottledClickListener;
import app.util.DateUtils;
import app.util.ScreenUtils;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class SleepMainFragment extends BaseFragment {

    public UIHead headView;
    public TDNestedScrollView scrollView;

    public TextView selectDayView;
    public TextView selectWeekView;

    public RelativeLayout pagerRoot;
    public TDViewPager dayPager;
    public TDViewPager weekPager;

    public TextView dateText;
    public ImageView leftArrow;
    public ImageView rightArrow;

    /**
     * Day whose record is on screen; showSegment computes segment times from its date, so it must
     * be set before a segment is shown.
     */
    public HealthData selectedSleepDay = null;
    public SleepRecord selectedSleepDetail = null;

    public ArrayList<HealthData> dayList = new ArrayList<>();              //按日排列的历史数据，最新的在前
    public ArrayList<ArrayList<HealthData>> weekList = new ArrayList<>();  //用于周模式，每周一组数据，缺失日期填充HealthData(空数据)，同以上属性关联同一个HealthData

    /**
     * Pools of page views; each starts with one view in setupViews and the adapters append more
     * when a candidate is still attached.
     */
    public ArrayList<UISleepMainDay> dayViews = new ArrayList<>();
    public ArrayList<UISleepMainWeek> weekViews = new ArrayList<>();
    /**
     * Map a pager position to an index in dayViews or weekViews; filled in instantiateItem,
     * removed in destroyItem, and checked before any code touches a page's view.
     */
    public Map<Integer, Integer> dayPositions = new HashMap<>();
    public Map<Integer, Integer> weekPositions = new HashMap<>();

    public int mode = 0;   //0:每日 / 1:每周
    /**
     * Number of the next daily data page to request; refreshData advances it only when it loads
     * exactly that page.
     */
    public int currentIndex = 0;
    /**
     * Index into dayList of the selected day, 0 being the newest; the day pager shows it at
     * position dayList.size() - dayIndex - 1.
     */
    public int dayIndex = 0;
    /**
     * Index into weekList of the selected week, with the same reversed mapping onto the week
     * pager.
     */
    public int weekIndex = 0;
    /**
     * While true, instantiating page 0 of either pager queues another page load; the data listener
     * clears it once a page comes back empty.
     */
    public boolean firstLoad = true;
    /**
     * Date to jump to, taken from the curDate argument; only values above 0 are acted on, and
     * setupViews resets it after the first load so later page loads keep the user's position.
     */
    public long curDate = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ixtetec_fragment_sleep_main2, null);
        Bundle args = getArguments();
        if (args != null) {
            curDate = args.getLong("curDate", curDate);
        }
        initViews();
        // The getView check skips setup if the view has already gone by the time the delayed call
        // runs.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                setupViews();
            }
        }, 300);
        return rootView;
    }

    @Override
    public final void initViews() {
        headView = rootView.findViewById(R.id.sleep_main_head);
        scrollView = rootView.findViewById(R.id.sleep_main_scroll);

        selectDayView = rootView.findViewById(R.id.sleep_main_sel_day);
        selectWeekView = rootView.findViewById(R.id.sleep_main_sel_week);

        pagerRoot = rootView.findViewById(R.id.sleep_main_pager_root);
        dayPager = rootView.findViewById(R.id.sleep_main_pager_day);
        weekPager = rootView.findViewById(R.id.sleep_main_pager_week);

        dateText = rootView.findViewById(R.id.sleep_main_ctrl_date);
        leftArrow = rootView.findViewById(R.id.sleep_main_ctrl_left);
        rightArrow = rootView.findViewById(R.id.sleep_main_ctrl_right);

        ViewGroup.LayoutParams rl = pagerRoot.getLayoutParams();
        // The pager area is given the screen's long side minus the status bar and 104 dp.
        rl.height = ScreenUtils.screenLongSide - ScreenUtils.statusBarHeight - ScreenUtils.dp2px(104.0F);
    }

    @Override
    public final void setupViews() {

        headView.setListener(headListener);
        scrollView.setOnScrollChangedListener(scrollListener);

        selectDayView.setOnClickListener(selectDayClick);
        selectWeekView.setOnClickListener(selectWeekClick);

        // The left arrow steps to older entries and the right arrow to newer ones, matching the
        // oldest-first pager order.
        leftArrow.setOnClickListener(nextClick);
        rightArrow.setOnClickListener(prevClick);

        headView.setTitle(activity.getResources().getString(R.string.ixtetec_sleep));

        // Reset paging state so every setup starts from the newest data and data page 0.
        mode = 0;
        currentIndex = 0;
        dayIndex = 0;
        weekIndex = 0;
        firstLoad = true;
        dayList.clear();
        weekList.clear();

        dayViews.add(new UISleepMainDay(activity, this));
        weekViews.add(new UISleepMainWeek(activity, this));

        dayPager.setAdapter(dayAdapter);
        dayPager.addOnPageChangeListener(dayPageListener);

        weekPager.setAdapter(weekAdapter);
        weekPager.addOnPageChangeListener(weekPageListener);
        // With no first page available, show a single placeholder for today and one placeholder
        // week so both pagers and showDayMode have an entry, and hide both arrows since there is
        // nowhere to step.
        if(!refreshData(currentIndex)){
            HealthData info = new HealthData();
            info.dataDate = DateUtils.getCurrentTime();
            dayList.add(info);
            dayAdapter.notifyDataSetChanged();

            ArrayList<Long> days = DateUtils.getWeekDays(DateUtils.getCurrentTime());
            ArrayList<HealthData> items = new ArrayList<>();
            for (long day : days) {
                info = new HealthData();
                info.dataDate = day;
                items.add(info);
            }
            weekList.add(items);
            weekAdapter.notifyDataSetChanged();
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        }

        // Both pagers open on the selected entry, which after the reset is the newest and so the
        // last position.
        dayPager.setCurrentItem(dayList.size() - dayIndex - 1);
        weekPager.setCurrentItem(weekList.size() - weekIndex - 1);

        showDayMode();
        curDate = -1;

        // Registered under this fragment's toString(); onDestroyView removes it again.
        ServiceLocator.getInstance(DeviceDataManager.class).registerListener(dataListener, SleepMainFragment.this.toString());
    }





    /**
     * Returns false when the manager has no page at index, after only re-evaluating the arrows for
     * the current mode; otherwise merges the page into both lists, re-syncs the pagers and returns
     * true.
     */
    public final boolean refreshData(int index) {
        //获取每日数据
        Map<Long, HealthData> portion = ServiceLocator.getInstance(DeviceDataManager.class).getDailyDataPage(index);
        if(portion == null){
            int size = mode == 0 ? dayList.size() : weekList.size();
            int pos = mode == 0 ? dayIndex : weekIndex;
            // The left arrow hides at the oldest entry and the right arrow at the newest.
            if (pos >= size - 1) {
                leftArrow.setVisibility(View.INVISIBLE);
            } else {
                leftArrow.setVisibility(View.VISIBLE);
            }

            if (pos <= 0) {
                rightArrow.setVisibility(View.INVISIBLE);
            } else {
                rightArrow.setVisibility(View.VISIBLE);
            }
            return false;
        }


        // Only loading the expected next page advances the counter, so reloading an earlier page
        // does not skip one.
        if (currentIndex == index) {
            currentIndex++;
        }

        // 请求这些日期对应的睡眠数据
        ArrayList<Long> sleepIndexList = new ArrayList<>();
        // Entries whose sleepData is -1 are left out of the brief request, and no request is made
        // when none remain.
        for (HealthData info : portion.values()) {
            long index1 = info.sleepData;
            if (index1 != -1) {
                sleepIndexList.add(index1);
            }
        }
        if (!sleepIndexList.isEmpty()) {
            ServiceLocator.getInstance(DeviceDataManager.class).requestMissingSleepBriefs(sleepIndexList);
        }

        fillDayList(portion);
        fillWeekList(portion);



        // If the jump target is older than the oldest loaded day, load the next page recursively
        // first; a true result means that call already positioned the pagers, while false (no more
        // pages) falls through and positions with what is loaded.
        if (curDate > 0 && !dayList.isEmpty()) {
            if (curDate < dayList.get(dayList.size() - 1).dataDate) {
                boolean noData = refreshData(currentIndex);
                if(noData){
                    return true;
                }
            }
        }

        //定位当前点的时间
        //小于当前数据的时间，日期跳到对应日期
        if (curDate > 0) {
            // Walk from the oldest day toward the newest; dates only grow along this walk, so once
            // an entry is newer than curDate no match can follow. Only an exact timestamp match
            // moves dayIndex.
            for (int j = dayList.size() - 1; j >= 0; j--) {
                if (curDate == dayList.get(j).dataDate) {
                    dayIndex = j;
                    break;
                } else if (curDate < dayList.get(j).dataDate) {
                    break;
                }
            }
        }

        int size = mode == 0 ? dayList.size() : weekList.size();//判断模式
        int currentItem = mode == 0 ? dayPager.getCurrentItem() : weekPager.getCurrentItem();
        int pos = mode == 0 ? dayIndex : weekIndex;
        if (mode == 0) {
            // Data is pushed into the visible page here only if its view exists and it is the
            // selected entry; otherwise instantiateItem fills it.
            if (dayPositions.containsKey(currentItem) && currentItem == size - dayIndex - 1) {
                selectedSleepDay = dayList.get(dayIndex);
                dateText.setText(DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_sleep_main), selectedSleepDay.dataDate));
                UISleepMainDay dayView = dayViews.get(dayPositions.get(currentItem));
                dayView.setRecord(selectedSleepDay);
            }
        } else if (mode == 1) {
            if (weekPositions.containsKey(currentItem) && currentItem == size - weekIndex - 1) {
                ArrayList<HealthData> weekData = weekList.get(weekIndex);
                dateText.setText(String.format(Locale.getDefault(), "%s-%s", DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_md), weekData.get(0).dataDate), DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_md), weekData.get(weekData.size() - 1).dataDate)));
                UISleepMainWeek weekView = weekViews.get(weekPositions.get(currentItem));
                weekView.setDayData(weekData);
            }
        }

        if (pos >= size - 1) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }

        if (pos <= 0) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }


        // Both adapters report POSITION_NONE, so this rebuilds every page; the pagers are then put
        // back on the selected entry without animation because appended older entries shift its
        // position: with dayIndex 0 and 7 days it was 6, after 7 more days it must be 13.
        dayAdapter.notifyDataSetChanged();
        weekAdapter.notifyDataSetChanged();

        dayPager.setCurrentItem(dayList.size() - dayIndex - 1, false);
        weekPager.setCurrentItem(weekList.size() - weekIndex - 1, false);
        return true;
    }

    /**
     * Merges a page into dayList, one entry per day from newest to oldest, writing placeholders
     * for days with no data. nextDate is the date the next appended entry should carry, and idx is
     * an overwrite cursor into existing entries, -1 meaning append.
     */
    public final void fillDayList(Map<Long, HealthData> portion) {
        long oneDayBack = -86400000L;
        Iterator<HealthData> iterator = portion.values().iterator();
        long nextDate = dayList.size() > 0 ? dayList.get(dayList.size() - 1).dataDate + oneDayBack : DateUtils.getCurrentTime();
        int idx = -1;
        while (iterator.hasNext()) {
            HealthData h = iterator.next();
            // Entries dated after the current time are dropped.
            if (h.dataDate > DateUtils.getCurrentTime()) continue;

            long entryDate = h.dataDate;
            int cnt = DateUtils.daysBetween(entryDate, nextDate);
            // A negative count places the entry inside the existing list, cnt slots from its end:
            // with 10 entries and cnt = -2 it overwrites slot 8, and the cursor then walks toward
            // the older end.
            if (cnt < 0) {
                idx = dayList.size() + cnt;
            } else {
                long current = nextDate;
                // Fill the gap with placeholders dated nextDate, nextDate - 1 day, and so on; for
                // cnt = 2 and nextDate D that adds D and D - 1 day before the entry itself.
                while (cnt > 0) {
                    HealthData info = new HealthData();
                    info.dataDate = current;

                    if (idx >= 0 && idx < dayList.size()) {
                        dayList.remove(idx);
                        dayList.add(idx, info);
                        idx++;
                    } else {
                        idx = -1;
                        dayList.add(info);
                    }
                    current += oneDayBack;
                    cnt--;
                }
            }
            // The entry after this one in list order belongs one day earlier.
            nextDate = entryDate + oneDayBack;
            if (idx >= 0 && idx < dayList.size()) {
                dayList.remove(idx);
                dayList.add(idx, h);
                idx++;
            } else {
                idx = -1;
                dayList.add(h);
            }
        }
        // When the cursor ended in append mode, one trailing placeholder for nextDate is added;
        // the next page's nextDate is then one day before it.
        if (idx == -1 || idx >= dayList.size()) {
            HealthData info = new HealthData();
            info.dataDate = nextDate;
            dayList.add(info);
        }
    }

    /**
     * Merges a page into weekList, each element one week of per-day entries in the order
     * DateUtils.getWeekDays returns the days, weeks running newest to oldest. days is the week
     * being built, cur the entry waiting to be placed, and idx an overwrite cursor into stored
     * weeks with -1 meaning append.
     */
    public final void fillWeekList(Map<Long, HealthData> portion) {
        // fill week data
        long oneDayBack = -86400000L;
        long entryDate = -1;
        int cnt = -1;
        int idx = -1;
        ArrayList<Long> days = null;
        ArrayList<HealthData> items = null;
        HealthData cur = null;
        Iterator<HealthData> iterator = portion.values().iterator();

        // Start from the week before the oldest stored week, or from the current week when none is
        // stored yet.
        long nextDate = weekList.size() > 0 ? weekList.get(weekList.size() - 1).get(0).dataDate + oneDayBack : DateUtils.getCurrentTime();
        days = DateUtils.getWeekDays(nextDate);

        // The loop continues while an entry is pending even after the iterator is exhausted, so a
        // fetched entry is always placed.
        while (iterator.hasNext() || cur != null) {
            if (cur == null) {
                cur = iterator.next();
                if (cur.dataDate > DateUtils.getCurrentTime()) {
                    cur = null;
                    continue;
                }
            }
            entryDate = cur.dataDate;
            // The count is taken against the last day of the week being built.
            cnt = DateUtils.daysBetween(entryDate, days.get(days.size() - 1));
            if (cnt < 0) {
                // A negative count reopens a stored week: with 7-day weeks, cnt = -3 gives
                // floor(-3/7) = -1, the oldest stored week, and cnt = -8 gives -2, the one before
                // it; days is then re-derived from the entry's own date.
                idx = weekList.size() + (int) Math.floor(cnt / (double) (days.size()));
                items = weekList.get(idx);
                days = DateUtils.getWeekDays(cur.dataDate);
            } else {
                // 过多的待填充数据继续填充
                while (cnt > days.size() - 1) {
                    // Each pass writes a whole placeholder week and lowers cnt by the week's
                    // length, until the entry falls within the current week.
                    items = new ArrayList<>();
                    for (long time : days) {
                        HealthData info = new HealthData();
                        info.dataDate = time;
                        items.add(info);
                        cnt--;
                    }
                    if (idx >= 0 && idx < weekList.size()) {
                        weekList.remove(idx);
                        weekList.add(idx, items);
                        idx++;
                    } else {
                        idx = -1;
                        weekList.add(items);
                    }
                    days = DateUtils.getWeekDays(days.get(0) + oneDayBack);
                }
                // A fresh week is built from its last day backward.
                items = new ArrayList<>();
            }
            // Walking from the week's last day back while inserting at index 0 leaves items in the
            // same order as days.
            for (int i = days.size() - 1; i >= 0; i--) {
                long day = days.get(i);
                // 判断当前日期数据是否存在
                if (cur == null || DateUtils.daysBetween(cur.dataDate, day) != 0) {
                    // 已填充的需要补齐
                    if (items.size() < days.size()) {
                        // Only a week still being built receives a placeholder; a reopened full
                        // week keeps what is already in that slot.
                        HealthData p = new HealthData();
                        p.dataDate = day;
                        items.add(0, p);
                    }
                } else {
                    // 已填充的需要覆盖之前的数据
                    if (items.size() == days.size()) {
                        // A reopened week has one slot per day, so slot i is replaced in place.
                        items.remove(i);
                        items.add(i, cur);
                    } else {
                        items.add(0, cur);
                    }

                    // Clearing cur and fetching the next entry not dated in the future lets
                    // earlier days of the same week match it; on the week's first day (i == 0) no
                    // fetch happens and the outer loop takes the next entry instead.
                    cur = null;//将当前指针置null，等于当前时间的不再添加进来，只留干净的数据
                    // 取下一条数据，跳过晚于当前时间的数据
                    while (i != 0 && iterator.hasNext()) {
                        cur = iterator.next();
                        if (cur.dataDate <= DateUtils.getCurrentTime()) {
                            break;
                        }
                        cur = null;
                    }
                }
            }
            // Store the week by overwriting at the cursor when reopening, otherwise appending,
            // then move days to the previous week.
            if (idx >= 0 && idx < weekList.size()) {
                weekList.remove(idx);
                weekList.add(idx, items);
                idx++;
            } else {
                idx = -1;
                weekList.add(items);
            }
            days = DateUtils.getWeekDays(days.get(0) + oneDayBack);
        }
    }

    /**
     * Both adapters reach this fragment through the static accessors below; as field initializers
     * they exist before setupViews attaches them.
     */
    public final PagerAdapter dayAdapter = new SleepDayAdapter(this);
    public final PagerAdapter weekAdapter = new SleepWeekAdapter(this);

    @Override
    public final void showDayMode() {
        selectDayView.setEnabled(false);
        selectWeekView.setEnabled(true);

        dayPager.setVisibility(View.VISIBLE);
        weekPager.setVisibility(View.INVISIBLE);
        mode = 0;

        if (dayIndex >= dayList.size() - 1) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }

        if (dayIndex <= 0) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }
        selectedSleepDay = dayList.get(dayIndex);
        dateText.setText(DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_sleep_main), selectedSleepDay.dataDate));

    }

    @Override
    public final void showWeekMode() {
        selectDayView.setEnabled(true);
        selectWeekView.setEnabled(false);

        dayPager.setVisibility(View.INVISIBLE);
        weekPager.setVisibility(View.VISIBLE);
        mode = 1;
        if (weekIndex >= weekList.size() - 1) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }

        if (weekIndex <= 0) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }
        ArrayList<HealthData> weekData = weekList.get(weekIndex);
        dateText.setText(String.format(Locale.getDefault(), "%s-%s", DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_md), weekData.get(0).dataDate), DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_md), weekData.get(weekData.size() - 1).dataDate)));
    }

    /**
     * The static accessors below hand the adapters and posted runnables the fragment's live lists,
     * maps and views, so changes made through them act on the fragment directly.
     */
    public static boolean refreshDataOf(SleepMainFragment fragment, int index) {
        return fragment.refreshData(index);
    }

    public static ArrayList<HealthData> getDayList(SleepMainFragment fragment) {
        return fragment.dayList;
    }

    public static Map<Integer, Integer> getDayPositions(SleepMainFragment fragment) {
        return fragment.dayPositions;
    }

    public static ArrayList<UISleepMainDay> getDayViews(SleepMainFragment fragment) {
        return fragment.dayViews;
    }

    public static BaseActivity getDayAdapterActivity(SleepMainFragment fragment) {
        return fragment.activity;
    }

    public static int getDayIndex(SleepMainFragment fragment) {
        return fragment.dayIndex;
    }

    /**
     * Returns the day it stored so the caller can use it in the same expression.
     */
    public static HealthData setSelectedDay(SleepMainFragment fragment, HealthData day) {
        fragment.selectedSleepDay = day;
        return day;
    }

    public static HealthData getSelectedDay(SleepMainFragment fragment) {
        return fragment.selectedSleepDay;
    }

    public static int getMode(SleepMainFragment fragment) {
        return fragment.mode;
    }

    public static BaseActivity getDayTextActivity(SleepMainFragment fragment) {
        return fragment.activity;
    }

    public static TextView getDateText(SleepMainFragment fragment) {
        return fragment.dateText;
    }

    public static TDViewPager getDayPager(SleepMainFragment fragment) {
        return fragment.dayPager;
    }

    public static boolean isFirstLoad(SleepMainFragment fragment) {
        return fragment.firstLoad;
    }

    public static int getCurrentIndex(SleepMainFragment fragment) {
        return fragment.currentIndex;
    }

    public static ArrayList<ArrayList<HealthData>> getWeekList(SleepMainFragment fragment) {
        return fragment.weekList;
    }

    public static Map<Integer, Integer> getWeekPositions(SleepMainFragment fragment) {
        return fragment.weekPositions;
    }

    public static ArrayList<UISleepMainWeek> getWeekViews(SleepMainFragment fragment) {
        return fragment.weekViews;
    }

    public static BaseActivity getWeekAdapterActivity(SleepMainFragment fragment) {
        return fragment.activity;
    }

    public static int getWeekIndex(SleepMainFragment fragment) {
        return fragment.weekIndex;
    }

    public static BaseActivity getWeekTextActivity(SleepMainFragment fragment) {
        return fragment.activity;
    }

    public static BaseActivity getWeekPrevActivity(SleepMainFragment fragment) {
        return fragment.activity;
    }

    public static TDViewPager getWeekPager(SleepMainFragment fragment) {
        return fragment.weekPager;
    }

    @Override
    public void disableSlide() {
        dayPager.setSlide(false);
        weekPager.setSlide(false);
    }

    /**
     * With a segment, shows its time range and stage in the header; with null, restores swiping
     * and the normal date header for the current mode.
     */
    public void showSegment(SegmentList.Segment segment) {
        String type = null;
        if (segment == null) {
            dayPager.setSlide(true);
            weekPager.setSlide(true);
            if (mode == 0) {
                selectedSleepDay = dayList.get(dayIndex);
                dateText.setText(DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_sleep_main), selectedSleepDay.dataDate));
            } else if (mode == 1) {
                ArrayList<HealthData> weekData = weekList.get(weekIndex);
                dateText.setText(String.format(Locale.getDefault(), "%s-%s", DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_md), weekData.get(0).dataDate), DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_md), weekData.get(weekData.size() - 1).dataDate)));
            }
        } else {
            // Segment begin and end count minutes from 12 hours before the selected day's date:
            // begin = 600 gives dataDate - 12 h + 10 h, which is 2 hours before dataDate.
            // selectedSleepDay is used even in week mode.
            long startTime = selectedSleepDay.dataDate - 43200000L + segment.begin * 60L * 1000L;
            long endTime = selectedSleepDay.dataDate - 43200000L + segment.end * 60L * 1000L;

            // Types 1, 2 and 3 pick the deep, shallow and ixtetec_sleep_kuai strings; any other
            // value falls back to the sober string.
            switch (segment.type) {
                case 1:
                    type = activity.getResources().getString(R.string.ixtetec_sleep_deep);
                    break;
                case 2:
                    type = activity.getResources().getString(R.string.ixtetec_sleep_shallow);
                    break;
                case 3:
                    type = activity.getResources().getString(R.string.ixtetec_sleep_kuai);
                    break;
                default:
                    type = activity.getResources().getString(R.string.ixtetec_sleep_sober);
                    break;

            }
            dateText.setText(String.format(Locale.getDefault(), "%s-%s %s", DateUtils.formatDate("ah:mm", startTime), DateUtils.formatDate("ah:mm", endTime), type));
        }
    }

    /**
     * Selects the first day with exactly the given timestamp, moves the day pager to it and
     * switches to day mode; if no entry matches, a toast is shown and nothing changes.
     */
    public void startFragment(HealthData date) {
        int pos = 0;
        boolean hasData = false;
        for (HealthData h : dayList) {
            if (h.dataDate == date.dataDate) {
                dayIndex = pos;
                hasData = true;
                break;
            }
            pos++;
        }
        if (hasData) {
            dayPager.setCurrentItem(dayList.size() - dayIndex - 1);
            showDayMode();
        } else {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.ixtetec_sleep_no_data));
        }
    }

    @Override
    public void onDestroyView() {
        for (UISleepMainDay dayView : dayViews) {
            dayView.release();
        }
        for (UISleepMainWeek weekView : weekViews) {
            weekView.unregisterListener();
        }
        ServiceLocator.getInstance(DeviceDataManager.class).unregisterListener( dataListener);

        super.onDestroyView();
    }

    /**
     * onPageSelected only records the new week and updates header and arrows; the view's data is
     * set in onPageScrolled once the page has settled at an offset near zero and its view exists,
     * and the scroll flag makes that happen once per selection.
     */
    public final ViewPager.OnPageChangeListener weekPageListener = new ViewPager.OnPageChangeListener() {

        private boolean scroll = false;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (scroll && weekList.size() - position - 1 == weekIndex && positionOffset < 0.000001 && weekPositions.containsKey(position)) {
                scroll = false;
                ArrayList<HealthData> weekData = weekList.get(weekIndex);
                UISleepMainWeek weekView = weekViews.get(weekPositions.get(position));
                weekView.setDayData(weekData);
                if (mode == 1) {
                    dateText.setText(String.format(Locale.getDefault(), "%s-%s", DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_md), weekData.get(0).dataDate), DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_md), weekData.get(weekData.size() - 1).dataDate)));
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            scroll = true;
            // Pager positions run oldest first: with 5 weeks, position 4 is weekIndex 0, the
            // newest.
            weekIndex = weekList.size() - position - 1;
            if (mode == 1) {
                ArrayList<HealthData> weekData = weekList.get(weekIndex);
                dateText.setText(String.format(Locale.getDefault(), "%s-%s", DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_md), weekData.get(0).dataDate), DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_md), weekData.get(weekData.size() - 1).dataDate)));
                if (weekIndex >= weekList.size() - 1) {
                    leftArrow.setVisibility(View.INVISIBLE);
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                }

                if (weekIndex <= 0) {
                    rightArrow.setVisibility(View.INVISIBLE);
                } else {
                    rightArrow.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Same scheme as weekPageListener for days; it also keeps selectedSleepDay in step with the
     * selected page.
     */
    public final ViewPager.OnPageChangeListener dayPageListener = new ViewPager.OnPageChangeListener() {
        private boolean scroll = false;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (scroll && dayList.size() - position - 1 == dayIndex && positionOffset < 0.000001 && dayPositions.containsKey(position)) {
                scroll = false;
                UISleepMainDay dayView = dayViews.get(dayPositions.get(position));
                selectedSleepDay = dayList.get(dayIndex);
                dayView.setRecord(selectedSleepDay);
                if (mode == 0) {
                    dateText.setText(DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_sleep_main), selectedSleepDay.dataDate));
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            scroll = true;
            dayIndex = dayList.size() - position - 1;
            if (mode == 0) {

                selectedSleepDay = dayList.get(dayIndex);
                dateText.setText(DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_sleep_main), selectedSleepDay.dataDate));
                if (dayIndex >= dayList.size() - 1) {
                    leftArrow.setVisibility(View.INVISIBLE);
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                }

                if (dayIndex <= 0) {
                    rightArrow.setVisibility(View.INVISIBLE);
                } else {
                    rightArrow.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public final UIHead.HeadListener headListener = new UIHead.HeadListener() {
        @Override
        public void onBackClick() {
            popFragment(false);
        }

        @Override
        public void onViewClick(View view) {

        }
    };


    public final TDNestedScrollView.ScrollListener scrollListener = new TDNestedScrollView.ScrollListener() {
        @Override
        public void onPullStart(TDNestedScrollView view) {

        }

        @Override
        public void onRestored(TDNestedScrollView view) {

        }

        @Override
        public void onScrolled(TDNestedScrollView view, int l, int t, int ol, int ot) {

        }
    };

    public final ThrottledClickListener selectDayClick = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            showDayMode();
        }
    };

    public final ThrottledClickListener selectWeekClick = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            showWeekMode();
        }
    };

    /**
     * Steps to the next older entry, one pager position left: with 10 days and dayIndex 3 the
     * pager moves from 6 to 5, and onPageSelected then sets dayIndex to 4. Nothing happens at the
     * oldest entry.
     */
    public final ThrottledClickListener nextClick = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (mode == 0) {
                if (dayIndex < dayList.size() - 1) {
                    dayPager.setCurrentItem(dayList.size() - dayIndex - 2);
                }
            } else {
                if (weekIndex < weekList.size() - 1) {
                    weekPager.setCurrentItem(weekList.size() - weekIndex - 2);
                }
            }
        }
    };

    /**
     * Steps one pager position right to the next newer entry; nothing happens at the newest.
     */
    public final ThrottledClickListener prevClick = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (mode == 0) {
                if (dayIndex > 0) {
                    dayPager.setCurrentItem(dayList.size() - dayIndex);
                }
            } else {
                if (weekIndex > 0) {
                    weekPager.setCurrentItem(weekList.size() - weekIndex);
                }
            }
        }
    };

    /**
     * Failed updates are ignored. Offset -1 or a non-empty page reloads that page, and refreshData
     * reads it from the manager again instead of using snapshot; an empty page at offset 0 or
     * above, or any offset below -1, ends first-load paging so reaching page 0 no longer queues
     * loads.
     */
    public final DeviceDataManager.SportDataListener dataListener = new DeviceDataManager.SportDataListener() {
        @Override
        public void onDailyDataUpdated(boolean success, int offset, Map<Long, HealthData> snapshot) {
            if (!success) return;

            if (offset == -1 || (offset >= 0 && snapshot.size() > 0)) {
                refreshData(offset);
            } else {
                firstLoad = false;
            }
        }
    };
}
