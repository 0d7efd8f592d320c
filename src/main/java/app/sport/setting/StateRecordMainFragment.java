/*
 * Shows daily health records one per pager page, with the newest at the last position, plus a date
 * label and arrows that step to older (left) or newer (right) days. After a 300 ms delay,
 * setupViews resets state, attaches RecordPagerAdapter and loads page 0 through loadPage. loadPage
 * fetches a page from DeviceDataManager, merges it into records via mergeRecords, and re-syncs the
 * pager, the label and the arrows. Older pages load when the oldest pager page is created or when
 * the registered data listener reports data. The page listener keeps currentPosition, an index
 * into records, in step with the pager.
 */
package app.sport.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtetec.device.R;
import com.ixtetec.device.view.ui.UIStateRecordMainItem;
import com.ixtetec.framework.view.TDViewPager;
import com.ixtetec.framework.view.UIHead;

import app.device.model.HealthData;
import app.device.sync.DeviceDataManager;
import app.device.sync.ServiceLocator;
import app.ui.fragment.base.BaseFragment;
import app.ui.widget.ThrottledClickListener;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StateRecordMainFragment extends BaseFragment {
    public UIHead header;
    public TextView dateText;
    public ImageView leftArrow;
    public ImageView rightArrow;
    public TDViewPager pager;

    public HealthData currentRecord = null;

    // Records are ordered newest first; pager pages run in the opposite direction.
    public final ArrayList<HealthData> records = new ArrayList<>();
    /**
     * Pool of page views shared with the adapter; it only grows, and every entry is unregistered
     * in onDestroyView.
     */
    public final ArrayList<UIStateRecordMainItem> pageItems = new ArrayList<>();

    // Pager position -> index in pageItems
    public final Map<Integer, Integer> pageIndexMap = new HashMap<>();

    /**
     * Number of the next page to request; loadPage advances it only when the loaded page equals
     * it, so reloading an earlier page or page -1 leaves it unchanged.
     */
    public int loadedCount;
    /**
     * Index into records of the shown day; the matching pager position is records.size() -
     * currentPosition - 1.
     */
    public int currentPosition;

    /**
     * Day to open on, taken from the curDate argument, or -1 for none; it is reset at the end of
     * setupViews, so only the first load seeks it.
     */
    public long targetDate = -1;

    /**
     * Lets the creation of the oldest page request another page; the data listener clears it once
     * a requested page comes back empty.
     */
    public boolean needsScroll = true;

    private final Runnable setupRunnable = new Runnable() {
        @Override
        public void run() {
            setupViews();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ixtetec_fragment_state_record_main, null);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // When curDate is absent, targetDate keeps its default of -1.
            targetDate = arguments.getLong("curDate", targetDate);
        }

        initViews();

        // setupViews runs after 300 ms; onDestroyView cancels it if the view is destroyed first.
        rootView.postDelayed(setupRunnable, 300);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView.removeCallbacks(setupRunnable);
        for (UIStateRecordMainItem item : pageItems) {
            item.unregisterListeners();
        }

        ServiceLocator.getInstance(DeviceDataManager.class).unregisterListener(recordListener);
        super.onDestroyView();
    }

    @Override
    public final void initViews() {
        header = rootView.findViewById(R.id.state_record_main_head);
        dateText = rootView.findViewById(R.id.state_record_main_date);
        leftArrow = rootView.findViewById(R.id.state_record_main_left);
        rightArrow = rootView.findViewById(R.id.state_record_main_right);
        pager = rootView.findViewById(R.id.state_record_main_pager);
    }

    @Override
    public final void setupViews() {
        header.setListener(headListener);
        leftArrow.setOnClickListener(leftClickListener);
        rightArrow.setOnClickListener(rightClickListener);

        header.setTitle(activity.getResources().getString(R.string.ixtetec_state_record_main_title));

        loadedCount = 0;
        currentPosition = 0;
        needsScroll = true;
        records.clear();
        // The pool starts with one view; the adapter adds more whenever a pooled view is still
        // attached.
        pageItems.add(new UIStateRecordMainItem(activity, this));

        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageListener);

        // With no data for page 0, a single placeholder record dated now keeps the pager and the
        // label usable, and both arrows stay hidden.
        if (!loadPage(loadedCount)) {
            HealthData record = new HealthData();
            record.dataDate = DateUtils.getCurrentTime();
            records.add(record);
            adapter.notifyDataSetChanged();

            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        }

        // Shows the page for currentPosition, which loadPage may already have moved to targetDate.
        pager.setCurrentItem(records.size() - currentPosition - 1);
        pager.setVisibility(View.VISIBLE);

        // The left (older) arrow hides on the oldest loaded record, and the right (newer) arrow
        // hides on the newest.
        if (currentPosition >= records.size() - 1) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }

        if (currentPosition <= 0) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }

        currentRecord = records.get(currentPosition);
        dateText.setText(DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_ymd), currentRecord.dataDate));

        targetDate = -1;

        ServiceLocator.getInstance(DeviceDataManager.class).registerListener(recordListener, toString());
    }

    public final DeviceDataManager.SportDataListener recordListener = new DeviceDataManager.SportDataListener() {

        @Override
        public void onDailyDataUpdated(boolean isLattestData, int page, Map<Long, HealthData> pageRecords) {
            // Page -1 is always reloaded and a non-empty page is merged; an empty page means there
            // is no older data, so reaching the oldest page stops requesting more.
            if (!isLattestData) {
                return;
            }

            if (page == -1 || (page >= 0 && pageRecords.size() > 0)) {
                loadPage(page);
            } else {
                needsScroll = false;
            }
        }
    };

    /**
     * Returns false, updating only the arrows, when the manager has no such page. On success it
     * re-points the pager at currentPosition, which keeps the same day on screen because merged
     * older days are appended and shift every pager position up by the number added.
     */
    public final boolean loadPage(int page) {
        Map<Long, HealthData> pageRecords = ServiceLocator.getInstance(DeviceDataManager.class).getDailyDataPage((page));
        if (pageRecords == null) {
            int count = records.size();

            if (currentPosition >= count - 1) {
                leftArrow.setVisibility(View.INVISIBLE);
            } else {
                leftArrow.setVisibility(View.VISIBLE);
            }

            if (currentPosition <= 0) {
                rightArrow.setVisibility(View.INVISIBLE);
            } else {
                rightArrow.setVisibility(View.VISIBLE);
            }

            return false;
        }

        if (loadedCount == page) {
            ++loadedCount;
        }

        mergeRecords(pageRecords);

        // While the target date is older than the oldest record, keep loading pages; a successful
        // nested call has already updated the view, so this call returns at once.
        if (targetDate > 0 && !records.isEmpty() && targetDate < records.get(records.size() - 1).dataDate) {
            if (loadPage(loadedCount)) {
                return true;
            }
        }

        if (targetDate > 0) {
            // Scans from the oldest record towards newer ones; only an exact millisecond match
            // sets currentPosition, and meeting a newer record first means the target day is
            // absent, leaving currentPosition unchanged.
            for (int i = records.size() - 1; i >= 0; --i) {
                if (targetDate == records.get(i).dataDate) {
                    currentPosition = i;
                    break;
                } else if (targetDate < records.get(i).dataDate) {
                    break;
                }
            }
        }

        int count = records.size();
        int index = pager.getCurrentItem();
        int position = currentPosition;

        // If the page on screen is instantiated and is the page for currentPosition, its data and
        // the date label are refreshed directly.
        if (pageIndexMap.containsKey(index)) {
            if (index == count - currentPosition - 1) {
                currentRecord = records.get(currentPosition);
                dateText.setText(DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_ymd), currentRecord.dataDate));
                pageItems.get(pageIndexMap.get(index)).setAllData(currentRecord);
            }
        }

        if (position >= count - 1) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }

        if (position <= 0) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();

        // Jumps without smooth scrolling; for example, with 10 records and currentPosition 2, the
        // item becomes 7.
        pager.setCurrentItem(count - currentPosition - 1, false);

        return true;
    }

    // Merges a page of daily records into the list, filling missing days with empty records.
    public final void mergeRecords(Map<Long, HealthData> pageRecords) {
        int lastIndex = -1;
        final long DAY_MILLI_SECONDS = 24 * 60 * 60 * 1000L;

        Iterator<HealthData> iterator = pageRecords.values().iterator();

        // Expected date of the next record: one day before the oldest record, or the current time
        // when the list is empty.
        long date = records.size() > 0 ? records.get(records.size() - 1).dataDate - DAY_MILLI_SECONDS : DateUtils.getCurrentTime();
        while (iterator.hasNext()) {
            HealthData newRecord = iterator.next();

            // Records dated in the future are dropped.
            if (newRecord.dataDate > DateUtils.getCurrentTime()) {
                continue;
            }

            int interval = DateUtils.daysBetween(newRecord.dataDate, date);

            // A lastIndex other than -1 is the slot after the previous record written inside the
            // list, so writing continues there by overwriting; -1 means append.
            int insertIndex = lastIndex;

            // A non-negative interval first writes that many placeholder days dated date, date
            // minus one day, and so on; for example, interval 2 with date D writes D and D minus
            // one day, then the record.
            if (interval >= 0) {
                while (interval > 0) {
                    HealthData tempRecord = new HealthData();
                    tempRecord.dataDate = date;
                    date -= DAY_MILLI_SECONDS;

                    if (insertIndex >= 0 && insertIndex < records.size()) {
                        records.remove(insertIndex);
                        records.add(insertIndex, tempRecord);

                        ++insertIndex;
                    } else {
                        records.add(tempRecord);
                        insertIndex = -1;
                    }

                    --interval;
                }
            } else {
                // A negative interval points back into existing entries; -1 overwrites the last
                // entry, such as the trailing placeholder left by the previous merge.
                insertIndex = records.size() + interval;
            }

            // Each record moves the expected date to its own day minus one, so the next record is
            // measured from there.
            date = newRecord.dataDate - DAY_MILLI_SECONDS;

            if (insertIndex >= 0 && insertIndex < records.size()) {
                records.remove(insertIndex);
                records.add(insertIndex, newRecord);

                lastIndex = insertIndex + 1;
            } else {
                records.add(newRecord);
                lastIndex = -1;
            }
        }

        // When the last write appended or reached the end, a placeholder dated one day before the
        // last processed record is appended; for an empty page, that placeholder takes the
        // expected date.
        if (lastIndex == -1 || lastIndex >= records.size()) {
            HealthData tempRecord = new HealthData();
            tempRecord.dataDate = date;
            records.add(tempRecord);
        }
    }

    public final PagerAdapter adapter = new RecordPagerAdapter(this);

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        // Set by onPageSelected and cleared once the selected page has settled and received its
        // data.
        public boolean pendingScroll = false;

        @Override
        public void onPageScrolled(int i, float v, int i1) {
            if (!pendingScroll) {
                return;
            }

            // Waits until the scroll rests on the selected page, with an offset under 0.000001,
            // and that page has a view.
            if (records.size() - i - 1 != currentPosition
                    || v >= 0.000001 || !pageIndexMap.containsKey(i)) {
                return;
            }

            pendingScroll = false;
            UIStateRecordMainItem item = pageItems.get(pageIndexMap.get(i));
            currentRecord = records.get(currentPosition);
            item.setAllData(currentRecord);
            dateText.setText(DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_ymd), currentRecord.dataDate));
        }

        @Override
        public void onPageSelected(int i) {
            pendingScroll = true;

            // Converts the pager position to a record index; for example, position 9 of 10 records
            // is index 0, the newest.
            currentPosition = records.size() - i - 1;
            currentRecord = records.get(currentPosition);
            dateText.setText(DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_ymd), currentRecord.dataDate));

            if (currentPosition >= records.size() - 1) {
                leftArrow.setVisibility(View.INVISIBLE);
            } else {
                leftArrow.setVisibility(View.VISIBLE);
            }

            if (currentPosition <= 0) {
                rightArrow.setVisibility(View.INVISIBLE);
            } else {
                rightArrow.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    public UIHead.HeadListener headListener = new UIHead.HeadListener() {
        @Override
        public void onBackClick() {
            popFragment(false);
        }

        @Override
        public void onRightClick(View view) {
        }
    };

    public ThrottledClickListener leftClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // Moves one pager position lower, to the next older record.
            if (currentPosition < records.size() - 1) {
                pager.setCurrentItem(records.size() - currentPosition - 2);
            }
        }
    };

    public ThrottledClickListener rightClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // Moves one pager position higher, to the next newer record.
            if (currentPosition > 0) {
                pager.setCurrentItem(records.size() - currentPosition);
            }
        }
    };
}
