/*
 * Shows step statistics for a day, week or month and lets the user page back through history in a
 * ViewPager built from device health records. Each load asks DeviceDataManager for one batch of
 * daily records, requests the step briefs those records reference, and turns the batch into
 * PageData entries in pageList, newest first, filling gaps with empty day records. The pager shows
 * pageList reversed, so position = pageList.size() - 1 - index and the newest page is at the right
 * end. The fields index, mode, pendingPosition and firstLoad are shared with StepPagerAdapter and
 * SelectPageRunnable, which trigger further loads. Listeners on the data manager and device
 * controller re-render the summary when briefs arrive or the step target is saved; initViews must
 * run before bindListeners, and loading starts 300 ms after binding.
 */
package app.sport.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtetec.device.R;
import com.ixtetec.device.view.fragment.FragmentTargetStep;
import com.ixtetec.device.view.ui.UIStepMainItem;
import com.ixtetec.framework.base.BaseActivity;
import com.ixtetec.framework.view.CircleProgress;
import com.ixtetec.framework.view.TDViewPager;
import com.ixtetec.framework.view.UIHead;

import app.device.model.ActivityData;
import app.device.model.DailyStats;
import app.device.model.HealthData;
import app.device.sync.DeviceController;
import app.device.sync.DeviceDataManager;
import app.device.sync.ServiceLocator;
import app.ui.fragment.base.BaseFragment;
import app.ui.widget.ThrottledClickListener;
import app.util.DateUtils;
import app.util.LoadingHelper;
import app.util.Logger;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class StepStatisticFragment extends BaseFragment {
    public UIHead head;
    public TDViewPager pager;
    public LinearLayout bottomLayout;
    public LinearLayout dayButton;
    public LinearLayout weekButton;
    public LinearLayout monthButton;
    public TextView stepNumText;
    public TextView stepUnitText;
    public TextView walkText;
    public TextView targetText;
    public TextView burningText;
    public ImageView leftArrow;
    public ImageView rightArrow;
    public TextView targetSettingText;
    public CircleProgress progressView;
    public TextView titleText;

    /**
     * Date pattern last used for the header; updateDateHeader and showSummary overwrite it per
     * mode.
     */
    public String dateFormat;

    /**
     * Brief shown by refreshDayStats and refreshAllStats; both read it without a null check, so
     * every caller sets it first, falling back to an empty DailyStats.
     */
    public DailyStats stepData = null;
    /**
     * One pager page: a single record in day mode, or one entry per day of a week or month in the
     * order of that period's day list.
     */
    public static class PageData {
        public ArrayList<HealthData> records = new ArrayList<>();
    }
    /**
     * Pages newest first: index 0 is the current day, week or month and older periods are appended
     * after it.
     */
    public final ArrayList<PageData> pageList = new ArrayList<>();
    /**
     * pageList index of the selected page; 0 is the newest.
     */
    public int index;
    /**
     * Batch number for the next getDailyDataPage call; loadPageData advances it whenever it loads
     * the batch it names, so repeated loads walk further back.
     */
    public int pendingPosition;
    // 0 = day, 1 = week, 2 = month
    public int mode;
    /**
     * Pool of page views reused by StepPagerAdapter; it starts with one item and grows when a
     * pooled view is still attached.
     */
    public final ArrayList<UIStepMainItem> itemList = new ArrayList<>();
    /**
     * Maps each currently instantiated pager position to its view's index in itemList.
     */
    public final Map<Integer, Integer> itemPositions = new HashMap<>();

    /**
     * Record whose brief is shown in day mode; null in week and month mode.
     */
    public HealthData selectedRecord = null;
    /**
     * Records whose briefs are summed into stepData in week and month mode.
     */
    public final ArrayList<HealthData> selectedRecords = new ArrayList<>();

    /**
     * While true, instantiating pager position 0, the oldest page, posts a load of the next batch;
     * cleared once a data update brings an empty missing-records map for a batch.
     */
    public boolean firstLoad;

    /**
     * Date to open at, read from the fragment arguments; -1 means none, and showDayMode resets it
     * to -1 after its load.
     */
    public long curDate = -1;

    /**
     * Kept so onDestroyView can cancel the start task if the view goes away within the 300 ms
     * delay.
     */
    private Runnable startRunnable;

    /**
     * Resolves every view from rootView, with the three mode buttons looked up inside the bottom
     * layout; bindListeners dereferences these fields, so this runs first.
     */
    public final void initViews() {
        head = rootView.findViewById(R.id.step_statistic_head);
        pager = rootView.findViewById(R.id.step_statistic_pager);

        bottomLayout = rootView.findViewById(R.id.step_statistic_bottom);
        dayButton = bottomLayout.findViewById(R.id.data_bottom_day);
        weekButton = bottomLayout.findViewById(R.id.data_bottom_week);
        monthButton = bottomLayout.findViewById(R.id.data_bottom_month);

        stepNumText = rootView.findViewById(R.id.step_statistic_stepnum);
        stepUnitText = rootView.findViewById(R.id.step_statistic_stepnum_unit);
        walkText = rootView.findViewById(R.id.step_stepinfo_walknum);
        targetText = rootView.findViewById(R.id.step_statistic_target);

        burningText = rootView.findViewById(R.id.step_stepinfo_burning);
        leftArrow = rootView.findViewById(R.id.step_statistic_left);
        rightArrow = rootView.findViewById(R.id.step_statistic_right);

        progressView = rootView.findViewById(R.id.step_statistic_progress);
        titleText = rootView.findViewById(R.id.step_title);
        targetSettingText = rootView.findViewById(R.id.step_target_setting);
    }

    @Override
    public final void bindListeners() {
        targetSettingText.setOnClickListener(targetClick);
        head.setListener(headListener);
        dayButton.setOnClickListener(refreshClick);
        weekButton.setOnClickListener(weekClick);
        monthButton.setOnClickListener(monthClick);
        leftArrow.setOnClickListener(prevClick);
        rightArrow.setOnClickListener(nextClick);

        // Paging state is reset before the adapter is attached, since the adapter reads pageList,
        // index and firstLoad.
        pendingPosition = 0;
        mode = 0;
        index = 0;
        firstLoad = true;

        dateFormat = activity.getResources().getString(R.string.ixtetec_date_form_md);
        head.setTitle(DateUtils.formatDate(dateFormat, DateUtils.getCurrentTime()));

        // Seeds the view pool with one page so the modulo in instantiateItem never divides by
        // zero.
        itemList.add(new UIStepMainItem(activity, this));

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageChangeListener);

        titleText.setText(R.string.ixtetec_step_title_once);
        progressView.setBgColor(activity.getResources().getColor(R.color.ixtetec_app_line))
                .setRingColor(activity.getResources().getColor(R.color.ixtetec_app_bg))
                .setColors(new int[]{ContextCompat.getColor(activity, R.color.ixtetec_step_circle3), ContextCompat.getColor(activity, R.color.ixtetec_step_circle2), ContextCompat.getColor(activity, R.color.ixtetec_step_circle1)})
                .setStrokeWidth(ScreenUtils.dp2px(10.0F));
        // The ring starts empty until stats are loaded.
        progressView.setValue(0);

        // Loading and listener registration are deferred 300 ms; because registration follows
        // showDayMode, no data update can reach the listeners before pageList has its first pages.
        rootView.postDelayed(startRunnable = new Runnable() {
            @Override
            public void run() {
                showDayMode();

                // Both listeners are keyed by the SyncRunnable class name and removed again in
                // onDestroyView.
                ServiceLocator.getInstance(DeviceDataManager.class).registerListener(stepRecordListener, SyncRunnable.class.getName());
                ServiceLocator.getInstance(DeviceController.class).addListener(stepGoalListener, SyncRunnable.class.getName());
            }
        }, 300);

    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onStop2() {
    }

    // Host activity for pages created by the pager adapter.
    public BaseActivity getBaseActivity() {
        return activity;
    }

    /**
     * Adapter sharing this fragment's pageList, itemList and itemPositions.
     */
    public final PagerAdapter pagerAdapter = new StepPagerAdapter(this);

    /**
     * Reverses pager positions into pageList indexes and draws the selected page's records into
     * its view once the scroll settles.
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Set by onPageSelected and cleared after the selected page has been drawn, so
        // onPageScrolled draws it once per selection.
        public boolean start = false;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!start) {
                return;
            }
            // Waits until the scroll rests on the selected page: the position must map back to
            // index and the offset be essentially zero.
            if (pageList.size() - position - 1 != index || positionOffset >= 1.e-6) {
                return;
            }
            // If that position's view isn't instantiated yet the flag stays set and a later scroll
            // callback retries.
            if (!itemPositions.containsKey(position)) {
                return;
            }

            start = false;
            UIStepMainItem item = itemList.get(itemPositions.get(position));
            PageData data = pageList.get(index);
            switch (mode) {
                case 0:
                    item.showRecord(data.records.get(0));
                    break;
                case 1:
                case 2:
                    item.showRecords(data.records);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageSelected(int position) {
            start = true;

            // Converts pager position to pageList index, e.g. with 5 pages position 4 is index 0,
            // the newest page.
            position = pageList.size() - position - 1;
            index = position;

            PageData data = pageList.get(position);

            showPageData(data);

            // The left arrow leads to older pages and hides on the last pageList entry; the right
            // arrow leads to newer pages and hides on index 0.
            if (index >= pageList.size() - 1) {
                leftArrow.setVisibility(View.INVISIBLE);
            } else {
                leftArrow.setVisibility(View.VISIBLE);
            }
            if (index <= 0) {
                rightArrow.setVisibility(View.INVISIBLE);
            } else {
                rightArrow.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * After the device saves settings successfully, day mode re-renders because its target text
     * and ring percentage read the step target; week and month summaries don't show it.
     */
    public final DeviceController.DeviceListener stepGoalListener = new DeviceController.DeviceListener() {
        @Override
        public void onSettingsSaved(int errCode, String err) {
            if (errCode != 0) {
                return;
            }

            if (mode == 0) {
                refreshDayStats();
            }
        }
    };
    public final DeviceDataManager.SportDataListener stepRecordListener = new DeviceDataManager.SportDataListener() {
        @Override
        public void onDailyDataUpdated(boolean success, int begin, Map<Long, HealthData> missingRecords) {
            if (!success) {
                return;
            }
            if (begin == -1 || (begin >= 0 && missingRecords.size() > 0)) {
                loadPageData(begin);
                return;
            }
            firstLoad = false;
        }

        @Override
        public void onStepBriefsLoaded(int errCode, String err, Map<Long, Boolean> loadRecords) {
            if (errCode != 0) {
                return;
            }
            // In day mode the summary is refreshed when the selected record's brief is among those
            // just loaded.
            if (selectedRecord != null && loadRecords.containsKey(selectedRecord.stepData)) {
                stepData = ServiceLocator.getInstance(DeviceDataManager.class).getStepBrief(selectedRecord.stepData);
                if (stepData == null) {
                    stepData = new DailyStats();
                }
                refreshDayStats();
            }
            // A copy is passed because setSelectedRecords clears selectedRecords before iterating
            // its argument; passing the field itself would sum an empty list.
            for (HealthData data : selectedRecords) {
                if (loadRecords.containsKey(data.stepData)) {
                    ArrayList<HealthData> selected = new ArrayList<>(selectedRecords);
                    setSelectedRecords(selected);
                    break;
                }
            }
        }

        // Same handling as onStepBriefsLoaded, for a single updated brief key.
        @Override
        public void onStepUpdated(int errCode, String err, long recordKey) {
            if (errCode != 0) {
                return;
            }
            if (selectedRecord != null && recordKey == selectedRecord.stepData) {
                stepData = ServiceLocator.getInstance(DeviceDataManager.class).getStepBrief(recordKey);
                if (stepData == null) {
                    stepData = new DailyStats();
                }
                refreshDayStats();
            }
            for (HealthData data : selectedRecords) {
                if (recordKey == data.stepData) {
                    ArrayList<HealthData> selected = new ArrayList<>(selectedRecords);
                    setSelectedRecords(selected);
                    break;
                }
            }
        }
    };

    public final ThrottledClickListener targetClick = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            startFragment(new FragmentTargetStep());
        }
    };

    public final UIHead.HeadListener headListener = new UIHead.HeadListener() {
        @Override
        public void onBackClick() {
            popFragment(false);
        }

        @Override
        public void onRightClick(View view) {}
    };

    /**
     * Day button: rebuilds day mode from batch 0; the week and month buttons do the same for their
     * modes.
     */
    public final ThrottledClickListener refreshClick = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            showDayMode();
        }
    };
    public final ThrottledClickListener weekClick = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            showWeekMode();
        }
    };
    public final ThrottledClickListener monthClick = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            showMonthMode();
        }
    };

    /**
     * Moves to the next older page: index + 1 maps to position size - index - 2, e.g. 5 pages and
     * index 1 give position 2.
     */
    public final ThrottledClickListener prevClick = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            if (index < pageList.size() - 1) {
                pager.setCurrentItem(pageList.size() - index - 2);
            }
        }
    };
    /**
     * Moves to the next newer page: index - 1 maps to position size - index, e.g. 5 pages and
     * index 2 give position 3.
     */
    public final ThrottledClickListener nextClick = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            if (index > 0) {
                pager.setCurrentItem(pageList.size() - index);
            }
        }
    };

    /**
     * Updates header and summary for a page: day mode reads the brief of the page's single record,
     * week and month modes sum all the page's records through setSelectedRecords.
     */
    public final void showPageData(PageData data) {
        updateDateHeader(data);

        switch (mode) {
            case 0:
                // Day pages hold exactly one record, so records.get(0) is the day itself.
                selectedRecord = data.records.get(0);
                selectedRecords.clear();
                stepData = ServiceLocator.getInstance(DeviceDataManager.class).getStepBrief(selectedRecord.stepData);
                // A missing brief shows as all zeros.
                if (stepData == null) {
                    stepData = new DailyStats();
                }
                refreshDayStats();

                break;
            case 1:
            case 2:
                setSelectedRecords(data.records);
                break;
        }
    }

    @Override
    public final void refreshDayStats() {
        titleText.setText(R.string.ixtetec_step_title_once);

        // 10000 steps and above are shown in thousands with two decimals in the default locale,
        // e.g. 12345 gives 12.35 followed by the unit string.
        if (stepData.stepNum >= 10000) {
            stepNumText.setText(String.format(Locale.getDefault(), "%.2f%s", stepData.stepNum / 1000.f, activity.getResources().getString(R.string.ixtetec_step_num_unit)));
        } else {
            stepNumText.setText(String.valueOf(stepData.stepNum));
        }

        // Below 1000 m the walk length is whole meters, otherwise kilometres with one decimal,
        // e.g. 2500 gives 2.5.
        if (stepData.walkLen < 1000) {
            walkText.setText(String.format(Locale.getDefault(), "%d%s", stepData.walkLen, activity.getResources().getString(R.string.ixtetec_meter)));
        } else {
            walkText.setText(String.format(Locale.getDefault(), "%.1f%s", stepData.walkLen / 1000.f, activity.getResources().getString(R.string.ixtetec_dir_unit_km)));
        }
        int target = ServiceLocator.getInstance(DeviceController.class).getSelectedSettingsOrNew().stepTarget;
        targetText.setVisibility(View.VISIBLE);
        targetText.setText(String.format(activity.getResources().getString(R.string.ixtetec_step_target), target));

        burningText.setText(String.format(Locale.getDefault(), "%d%s", stepData.burning, activity.getResources().getString(R.string.ixtetec_calorie)));

        // Percent of target, capped at 100 and floored at 0; a zero target leaves 0 instead of
        // dividing. E.g. 7500 steps with target 10000 gives 75.
        int value = 0;
        if (target != 0) {
            value = Math.min(stepData.stepNum * 100 / target, 100);
        }
        value = Math.max(value, 0);
        progressView.setValue(value);
    }

    /**
     * Summary for a week or month total: same number formatting as refreshDayStats, each line
     * prefixed with the step_all string, target hidden and ring zeroed.
     */
    public final void refreshAllStats() {
        titleText.setText(R.string.ixtetec_step_title_all);

        if (stepData.stepNum >= 10000) {
            stepNumText.setText(String.format(Locale.getDefault(), "%.2f%s", stepData.stepNum / 1000.f, activity.getResources().getString(R.string.ixtetec_step_num_unit)));
        } else {
            stepNumText.setText(String.valueOf(stepData.stepNum));
        }

        if (stepData.walkLen < 1000) {
            walkText.setText(String.format(Locale.getDefault(), "%s%d%s", activity.getResources().getString(R.string.ixtetec_step_all), stepData.walkLen, activity.getResources().getString(R.string.ixtetec_meter)));
        } else {
            walkText.setText(String.format(Locale.getDefault(), "%s%.1f%s", activity.getResources().getString(R.string.ixtetec_step_all), stepData.walkLen / 1000.f, activity.getResources().getString(R.string.ixtetec_dir_unit_km)));
        }

        burningText.setText(String.format(Locale.getDefault(), "%s%d%s", activity.getResources().getString(R.string.ixtetec_step_all), stepData.burning, activity.getResources().getString(R.string.ixtetec_calorie)));

        targetText.setVisibility(View.INVISIBLE);
        progressView.setValue(0);
    }

    /**
     * Fetches batch begin of daily records, extends pageList for the current mode, moves index
     * onto curDate if set, and re-syncs the pager. Returns false without touching pageList when
     * the batch is null; callers then add an empty page themselves.
     */
    public final boolean loadPageData(int begin) {
        Map<Long, HealthData> records = ServiceLocator.getInstance(DeviceDataManager.class).getDailyDataPage(begin);
        if (records == null) {
            if (index >= pageList.size() - 1) {
                leftArrow.setVisibility(View.INVISIBLE);
            } else {
                leftArrow.setVisibility(View.VISIBLE);
            }
            if (index <= 0) {
                rightArrow.setVisibility(View.INVISIBLE);
            } else {
                rightArrow.setVisibility(View.VISIBLE);
            }
            return false;
        }

        // Advances only when the awaited batch is loaded, so reloading an earlier batch from
        // onDailyDataUpdated doesn't skip one.
        if (pendingPosition == begin) {
            pendingPosition++;
        }

        // Collects brief keys of records that reference one (-1 means none) and asks the manager
        // for them; their arrival is handled by onStepBriefsLoaded.
        ArrayList<Long> missingScratchRecordIds = new ArrayList<>();
        for (HealthData record : records.values()) {
            if (record.stepData != -1) {
                missingScratchRecordIds.add(record.stepData);
            }
        }
        if (!missingScratchRecordIds.isEmpty()) {
            ServiceLocator.getInstance(DeviceDataManager.class).requestMissingStepBriefs(missingScratchRecordIds);
        }

        // The fill methods either append older pages or overwrite existing ones in place.
        switch (mode) {
            case 0:
                fillDayPages(records);
                break;
            case 1:
                fillPagesByMode(records, true);
                break;
            case 2:
                fillPagesByMode(records, false);
                break;
        }

        // If curDate is older than the oldest page's first date, the next batch is loaded
        // recursively until it is covered or no data comes back; a successful deeper call has
        // already updated the pager, so this returns at once.
        if (curDate > 0 && !pageList.isEmpty() && curDate < pageList.get(pageList.size() - 1).records.get(0).dataDate) {
            if (loadPageData(pendingPosition)) {
                return true;
            }
        }
        // Searches from the oldest page towards the newest for one starting on curDate, stopping
        // once a page starts after curDate, since newer pages start later still.
        if (curDate > 0) {
            for (int i = pageList.size() - 1; i >= 0 ; --i) {
                long reqDate = pageList.get(i).records.get(0).dataDate;
                if (curDate == reqDate) {
                    index = i;
                    break;
                }
                if (curDate < reqDate) {
                    break;
                }
            }
        }

        int position = pager.getCurrentItem();
        // If the visible view is the selected page and already instantiated, it and the summary
        // are redrawn directly rather than waiting for a page change.
        if (itemPositions.containsKey(position) && position == (pageList.size() - index - 1)) {
            PageData data = pageList.get(index);
            UIStepMainItem item = itemList.get(itemPositions.get(position));
            showPageData(data);
            switch (mode) {
                case 0:
                    item.showRecord(data.records.get(0));
                    break;
                case 1:
                case 2:
                    item.showRecords(data.records);
                    break;
                default:
                    break;
            }
        }

        if (index >= pageList.size() - 1) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }
        if (index <= 0) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }

        // Every page is rebuilt and the current item reset, because appending older pages shifts
        // positions: index 0 is position 2 with 3 pages but position 9 with 10.
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(pageList.size() - index - 1, false);

        return true;
    }
    /**
     * Turns a batch into one page per day, continuing from the day before the oldest page, or from
     * now when empty. Each record moves nextDay to the day before it, so records are expected in
     * the map's iteration order newest first.
     */
    public final void fillDayPages(Map<Long, HealthData> records) {
        long dayMillis = 86400000L;
        long nextDay;
        if (pageList.size() > 0) {
            nextDay = pageList.get(pageList.size() - 1).records.get(0).dataDate - dayMillis;
        } else {
            nextDay = DateUtils.getCurrentTime();
        }
        int insert = -1;
        for (Iterator<HealthData> iterator = records.values().iterator(); iterator.hasNext(); ) {
            HealthData data = iterator.next();
            // Records dated in the future are skipped.
            if (data.dataDate > DateUtils.getCurrentTime()) {
                continue;
            }

            long nextWeekDay = data.dataDate - dayMillis;

            // A non-negative difference adds that many empty days (nextDay, nextDay - 1 day, ...)
            // before the record; a negative one points insert back at an existing page, e.g. 10
            // pages and difDay -2 give insert 8.
            int difDay = DateUtils.daysBetween(data.dataDate, nextDay);
            if (difDay < 0) {
                insert = pageList.size() + difDay;
            } else {
                for (int i = difDay; i > 0; i--) {
                    PageData dataAdd = new PageData();
                    HealthData dayDataAdd = new HealthData();
                    dayDataAdd.dataDate = nextDay;
                    dataAdd.records.add(dayDataAdd);

                    // While insert is inside the list the new page replaces the existing one and
                    // insert moves on; once past the end, insert becomes -1 and pages are
                    // appended.
                    if (insert >= 0 && insert < pageList.size()) {
                        pageList.remove(insert);
                        pageList.add(insert, dataAdd);
                        insert++;
                    } else {
                        insert = -1;
                        pageList.add(dataAdd);
                    }

                    nextDay -= dayMillis;
                }
            }

            {
                // The record itself becomes the next page and nextDay moves to the day before it.
                PageData dataAdd = new PageData();
                HealthData dayDataAdd = data;
                dataAdd.records.add(dayDataAdd);
                nextDay = nextWeekDay;

                if (insert >= 0 && insert < pageList.size()) {
                    pageList.remove(insert);
                    pageList.add(insert, dataAdd);
                    insert++;
                } else {
                    insert = -1;
                    pageList.add(dataAdd);
                }
            }
        }
        // One trailing empty day for nextDay is appended, so a later batch whose first record
        // falls on that day gets a negative difference and replaces it.
        if (insert == -1 || insert >= pageList.size()) {
            PageData dataAdd = new PageData();
            HealthData dayDataAdd = new HealthData();
            dayDataAdd.dataDate = nextDay;
            dataAdd.records.add(dayDataAdd);
            pageList.add(dataAdd);
        }
    }
    /**
     * Builds week (flag true) or month (flag false) pages with one entry per day of the period,
     * records where they exist and empty ones elsewhere. weekDays holds the days of the period
     * being filled and, after each page, is recomputed from the day before its first entry,
     * stepping one period back.
     */
    public final void fillPagesByMode(Map<Long, HealthData> records, boolean flag) {
        long dayMillis = 86400000L;
        long nextDay;
        if (pageList.size() > 0) {
            nextDay = pageList.get(pageList.size() - 1).records.get(0).dataDate - dayMillis;
        } else {
            nextDay = DateUtils.getCurrentTime();
        }
        ArrayList<Long> weekDays;
        if (flag) {
            weekDays = DateUtils.getWeekDays(nextDay);
        } else {
            weekDays = DateUtils.getMonthDays(nextDay);
        }
        int insert = -1;
                                            // data can carry a record into the next outer
                                            // iteration when it belongs to an earlier period than
                                            // the page just finished, so the loop also runs while
                                            // data is non-null.
                                            Iterator<HealthData> iterator = records.values().iterator();
        HealthData data = null;
        while (iterator.hasNext() || data != null) {
            if (data == null) {
                data = iterator.next();
                if (data.dataDate > DateUtils.getCurrentTime()) {
                    data = null;
                    continue;
                }
            }

            // Days from the record to the period's last day; negative means the record falls after
            // this period, in a page already built.
            int difDay = DateUtils.daysBetween(data.dataDate, weekDays.get(weekDays.size() - 1));
            PageData dataAdd = null;
            if (difDay < 0) {
                Logger.debug(tag, "difDay:" + difDay);
                Logger.debug(tag, "mPagerViewData.size():" + pageList.size());
                // Reopens the page holding that record by counting back from the end in whole
                // periods, e.g. 4 pages, difDay -3, 7-day week: ceil(3 / 7) = 1, insert 3; out of
                // range, a new page goes to the front.
                insert = pageList.size() - (int) Math.ceil((difDay * -1) * 1. / weekDays.size());
                if (insert >= 0 && insert < pageList.size()) {
                    dataAdd = pageList.get(insert);
                } else {
                    insert = 0;
                    dataAdd = new PageData();
                    pageList.add(0, dataAdd);
                }
                if (flag) {
                    weekDays = DateUtils.getWeekDays(data.dataDate);
                } else {
                    weekDays = DateUtils.getMonthDays(data.dataDate);
                }
            } else {
                // The record is older than this whole period, so full pages of empty days are
                // added for each skipped period, lowering difDay by the period length each time.
                while (difDay > weekDays.size() - 1) {
                    dataAdd = new PageData();
                    for (long day : weekDays) {
                        HealthData dayDataAdd = new HealthData();
                        dayDataAdd.dataDate = day;
                        dataAdd.records.add(dayDataAdd);
                        difDay--;
                    }
                    if (insert >= 0 && insert < pageList.size()) {
                        pageList.remove(insert);
                        pageList.add(insert, dataAdd);
                        insert++;
                    } else {
                        insert = -1;
                        pageList.add(dataAdd);
                    }

                    if (flag) {
                        weekDays = DateUtils.getWeekDays(weekDays.get(0) - dayMillis);
                    } else {
                        weekDays = DateUtils.getMonthDays(weekDays.get(0) - dayMillis);
                    }
                }
                // Fresh page for the period that contains the record.
                dataAdd = new PageData();
            }

            // Walks the period's days from last to first and prepends, so entries keep the
            // period's order; a reopened page is already full, so its matching slot is replaced
            // instead.
            for (int i = weekDays.size() - 1; i >= 0; i--) {
                long day = weekDays.get(i);
                if (data != null && DateUtils.daysBetween(data.dataDate, day) == 0) {
                    if (dataAdd.records.size() == weekDays.size()) {
                        dataAdd.records.remove(i);
                        dataAdd.records.add(i, data);
                    } else {
                        dataAdd.records.add(0, data);
                    }
                    // fetch the next record of this page, skipping future dates
                    do {
                        // At i == 0 no days remain on this page, so data stays null and the outer
                        // loop fetches the next record; otherwise the following record stays in
                        // data and is matched against the remaining earlier days.
                        data = null;
                    } while (i != 0 && iterator.hasNext() && (data = iterator.next()).dataDate > DateUtils.getCurrentTime());
                } else {
                    // Only a page still short of days gets an empty entry; a reopened full page
                    // keeps its existing entries.
                    if (dataAdd.records.size() < weekDays.size()) {
                        HealthData dayDataAdd = new HealthData();
                        dayDataAdd.dataDate = day;
                        dataAdd.records.add(0, dayDataAdd);
                    }
                }
            }

            // Same replace-or-append rule as fillDayPages.
            if (insert >= 0 && insert < pageList.size()) {
                pageList.remove(insert);
                pageList.add(insert, dataAdd);
                insert++;
            } else {
                insert = -1;
                pageList.add(dataAdd);
            }

            if (flag) {
                weekDays = DateUtils.getWeekDays(weekDays.get(0) - dayMillis);
            } else {
                weekDays = DateUtils.getMonthDays(weekDays.get(0) - dayMillis);
            }
        }
    }

    /**
     * Header per mode: month-day of the day, a month-day range from the first to the last entry of
     * the week, or year-month of the month.
     */
    public final void updateDateHeader(PageData data) {
        switch (mode) {
            case 0:
                dateFormat = activity.getResources().getString(R.string.ixtetec_date_form_md);
                head.setTitle(DateUtils.formatDate(dateFormat, data.records.get(0).dataDate));
                break;
            case 1:
                dateFormat = activity.getResources().getString(R.string.ixtetec_date_form_md);
                String time = DateUtils.formatDate(dateFormat, data.records.get(0).dataDate) + "-" + DateUtils.formatDate(dateFormat, data.records.get(data.records.size() - 1).dataDate);
                head.setTitle(time);
                break;
            case 2:
                dateFormat = activity.getResources().getString(R.string.ixtetec_date_form_ym);
                head.setTitle(DateUtils.formatDate(dateFormat, data.records.get(0).dataDate));
                break;
            default:
                break;
        }
    }

    @Override
    public final void showDayMode() {
        dayButton.setEnabled(false);
        weekButton.setEnabled(true);
        monthButton.setEnabled(true);

        mode = 0;
        pendingPosition = 0;
        index = 0;
        firstLoad = true;
        pageList.clear();

        titleText.setText(R.string.ixtetec_step_title_once);

        if (!loadPageData(pendingPosition)) {
            PageData dataAdd = new PageData();
            HealthData dayDataAdd = new HealthData();
            dayDataAdd.dataDate = DateUtils.getCurrentTime();
            dataAdd.records.add(dayDataAdd);
            pageList.add(dataAdd);

            pagerAdapter.notifyDataSetChanged();
        }

        showPageData(pageList.get(index));
        pager.setCurrentItem(pageList.size() - index - 1, false);

        // Clearing curDate stops later loads from jumping back to the requested date.
        curDate = -1;
    }

    @Override
    public final void showWeekMode() {
        dayButton.setEnabled(true);
        weekButton.setEnabled(false);
        monthButton.setEnabled(true);

        mode = 1;
        pendingPosition = 0;
        index = 0;
        firstLoad = true;
        pageList.clear();

        titleText.setText(R.string.ixtetec_step_title_all);

        if (!loadPageData(pendingPosition)) {
            ArrayList<Long> weekDays = DateUtils.getWeekDays(DateUtils.getCurrentTime());
            PageData dataAdd = new PageData();
            for (long day : weekDays) {
                HealthData dayDataAdd = new HealthData();
                dayDataAdd.dataDate = day;
                dataAdd.records.add(dayDataAdd);
            }
            pageList.add(dataAdd);
            pagerAdapter.notifyDataSetChanged();
        }

        showPageData(pageList.get(index));
        pager.setCurrentItem(pageList.size() - index - 1, false);
    }

    @Override
    public final void showMonthMode() {
        dayButton.setEnabled(true);
        weekButton.setEnabled(true);
        monthButton.setEnabled(false);

        mode = 2;
        pendingPosition = 0;
        index = 0;
        firstLoad = true;
        pageList.clear();

        titleText.setText(R.string.ixtetec_step_title_all);

        if (!loadPageData(pendingPosition)) {
            ArrayList<Long> monthDays = DateUtils.getMonthDays(DateUtils.getCurrentTime());
            PageData dataAdd = new PageData();
            for (long day : monthDays) {
                HealthData dayDataAdd = new HealthData();
                dayDataAdd.dataDate = day;
                dataAdd.records.add(dayDataAdd);
            }
            pageList.add(dataAdd);
            pagerAdapter.notifyDataSetChanged();
        }

        showPageData(pageList.get(index));
        pager.setCurrentItem(pageList.size() - index - 1, false);
    }

    /**
     * Sets stepData to the sum of the briefs of the given records, skipping records with key -1 or
     * no cached brief, and shows it with refreshAllStats; null or empty input shows zeros in the
     * day layout instead. The argument must not be selectedRecords itself, which is cleared before
     * the loop.
     */
    public void setSelectedRecords(ArrayList<HealthData> selected) {
        if (selected == null || selected.isEmpty()) {
            selectedRecord = null;
            selectedRecords.clear();
            stepData = new DailyStats();
            refreshDayStats();
            return;
        }
        selectedRecord = null;
        selectedRecords.clear();
        stepData = new DailyStats();
        for (HealthData record : selected) {
            selectedRecords.add(record);
            if (record.stepData != -1) {
                DailyStats update = ServiceLocator.getInstance(DeviceDataManager.class).getStepBrief(record.stepData);
                if (update != null) {
                    stepData.stepNum += update.stepNum;
                    stepData.timeLen += update.timeLen;
                    stepData.burning += update.burning;
                    stepData.percent += update.percent;
                    stepData.walkLen += update.walkLen;
                    stepData.floor += update.floor;
                }
            }
        }
        refreshAllStats();
    }

    @Override
    public void disableSlide() {
        pager.setSlide(false);
    }
    @Override
    public void enableSlide() {
        pager.setSlide(true);
        updateDateHeader(pageList.get(index));
        switch (mode) {
            case 0:
                refreshDayStats();
                break;
            case 1:
                refreshAllStats();
                break;
            case 2:
                refreshAllStats();
                break;
            default:
                refreshAllStats();
                break;
        }
    }

    /**
     * Shows stats for one activity segment, or for a whole day when segment is null, in the header
     * and summary views without changing pageList or the selection.
     */
    public void showSummary(DailyStats update, ActivityData.ActivitySegment segment, long dataDate) {
        if (segment == null && update == null) {
            return;
        }

        DailyStats update2 = new DailyStats();
        if (segment != null) {
            // Segment times are treated as seconds, shown as hh:mm, e.g. 30600 is 510 minutes,
            // giving 08:30.
            int beg = segment.begin / 60;
            String _begin = String.format(Locale.getDefault(), "%02d:%02d", beg / 60, beg % 60);
            int end = segment.end / 60;
            String _end = String.format(Locale.getDefault(), "%02d:%02d", end / 60, end % 60);
            head.setTitle(String.format("%s-%s", _begin, _end));

            update2.stepNum = segment.stepNum;
            update2.walkLen = segment.walkLen;
            update2.floor = segment.floor;
            update2.timeLen = segment.end - segment.begin;
            // burning is divided by 1000 and rounded up, e.g. 1500 gives 2.
            update2.burning = (int) Math.ceil(segment.burning / 1000.f);

            titleText.setText(R.string.ixtetec_step_title_time);
        } else {
            // segment is null here, so the early return guarantees update is non-null.
            update2 = update;
            dateFormat = activity.getResources().getString(R.string.ixtetec_date_form_md);
            head.setTitle(DateUtils.formatDate(dateFormat, dataDate));

            titleText.setText(R.string.ixtetec_step_title_once);
        }

        if (update2.stepNum >= 10000) {
            stepNumText.setText(String.format(Locale.getDefault(), "%.2f%s", update2.stepNum / 1000.f, activity.getResources().getString(R.string.ixtetec_step_num_unit)));
        } else {
            stepNumText.setText(String.valueOf(update2.stepNum));
        }

        if (update2.walkLen < 1000) {
            walkText.setText(String.format(Locale.getDefault(), "%d%s", update2.walkLen, activity.getResources().getString(R.string.ixtetec_meter)));
        } else {
            walkText.setText(String.format(Locale.getDefault(), "%.1f%s", update2.walkLen / 1000.f, activity.getResources().getString(R.string.ixtetec_dir_unit_km)));
        }

        burningText.setText(String.format(Locale.getDefault(), "%d%s", update2.burning, activity.getResources().getString(R.string.ixtetec_calorie)));

        if (mode == 0) {
            targetText.setVisibility(View.INVISIBLE);
            progressView.setValue(0);
        } else {
            int target = ServiceLocator.getInstance(DeviceController.class).getSelectedSettingsOrNew().stepTarget;
            targetText.setVisibility(View.VISIBLE);
            targetText.setText(String.format(activity.getResources().getString(R.string.ixtetec_step_target), target));

            if (target != 0) {
                int value = Math.min(update2.stepNum * 100 / target, 100);
                value = Math.max(value, 0);
                progressView.setValue(value);
            } else {
                progressView.setValue(0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ixtetec_fragment_step_main, null);
        // curDate is read before bindListeners schedules the first load that uses it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            curDate = bundle.getLong("curDate", curDate);
        }
        initViews();
        bindListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending start task so it can't load data or register listeners on a
        // destroyed view, then detaches every pooled page and both listeners registered at start.
        rootView.removeCallbacks(startRunnable);
        for (UIStepMainItem item : itemList) {
            item.unregisterListener();
        }

        ServiceLocator.getInstance(DeviceDataManager.class).unregisterListener(stepRecordListener);
        ServiceLocator.getInstance(DeviceController.class).removeListener(stepGoalListener);

        LoadingHelper.dismiss2();

        super.onDestroyView();
    }
}
