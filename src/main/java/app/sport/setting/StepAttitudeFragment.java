/*
 * Shows step-attitude detail pages for one exercise in a tabbed ViewPager, with a date bar that
 * walks through daily HealthData records fetched page by page from DeviceDataManager. onCreateView
 * reads the arguments and calls bindData, which builds the tabs and loads the first page of days
 * through selectRecord. bindData also registers dataListener for pages that arrive later and, 300
 * ms on, runs setupPager to attach the adapter. records is kept newest first, with mergeRecords
 * filling missing days with empty HealthData entries. ivLeft steps to older days and ivRight to
 * newer ones, and each page built so far is refreshed through loadRecord.
 */
package app.sport.setting;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.IxtetecFragmentStepAttitudeBinding;
import com.ixtetec.device.view.ui.UIStepAttitudePage;
import com.ixtetec.framework.view.UIHead;

import app.device.sync.DeviceDataManager;
import app.device.sync.ServiceLocator;
import app.device.sync.StepDataManager;
import app.device.model.DailySummary;
import app.device.model.ExerciseData;
import app.device.model.HealthData;
import app.ui.widget.ThrottledClickListener;
import app.ui.fragment.base.BaseFragment;
import app.util.ColorUtils;
import app.util.DateUtils;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StepAttitudeFragment extends BaseFragment {
    /**
     * Read from the "type" argument: 0 gives five tabs, any other value gives two.
     */
    public int pageType;
    /**
     * The item type whose tab is opened first; setupPager looks it up in itemTypes.
     */
    public int itemType;
    /**
     * Target day compared against dataDate; -1 hides the date bar and turns off paging, and
     * bindData sets it to -1 after the first selection so later selectRecord calls keep the
     * current selectedIndex.
     */
    public long date;
    public IxtetecFragmentStepAttitudeBinding binding;
    /**
     * itemTypes, tabViews and pages share positions: entry i is tab i and pager page i, and pages
     * holds null until instantiateItem builds that page.
     */
    public ArrayList<Integer> itemTypes = new ArrayList<>();
    public ArrayList<TextView> tabViews = new ArrayList<>();
    public ArrayList<UIStepAttitudePage> pages = new ArrayList<>();
    /**
     * Newest day at index 0, older days at higher indexes, including empty placeholder entries for
     * days without data.
     */
    public ArrayList<HealthData> records = new ArrayList<>();
    public HealthData currentRecord = null;
    public ExerciseData stepData = null;
    public DailySummary attitudeRecord = null;
    /**
     * Next page number to request from getDailyDataPage; selectRecord advances it only when it has
     * loaded exactly that page.
     */
    public int pendingIndex;
    public int selectedIndex;
    /**
     * True while older pages may still be requested; cleared when date is -1 or when a callback
     * brings no records.
     */
    public boolean initialLoad = true;
    /**
     * The lambda parameter records hides the field, so the size check here is on the callback's
     * list; type -1 or a non-empty result calls selectRecord(type), using type as the page number,
     * and anything else stops further loading.
     */
    public final DeviceDataManager.SportDataListener dataListener = (success, type, records) -> {
        if(success && initialLoad) {
            if(type == -1 || (type >= 0 && records.size() > 0)) {
                selectRecord(type);
            }else initialLoad = false;
        }
    };

    /**
     * Keys are read back in onCreateView; "type" becomes pageType.
     */
    public static StepAttitudeFragment newInstance(long id, long dataId, int type, int itemType, long date){
        StepAttitudeFragment fragment = new StepAttitudeFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        bundle.putLong("dataId", dataId);
        bundle.putInt("type", type);
        bundle.putInt("itemType", itemType);
        bundle.putLong("date", date);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.ixtetec_fragment_step_attitude, container, false);
        rootView = binding.getRoot();

        Bundle argument = getArguments();
        if(null != argument){
            pageType = argument.getInt("type");
            itemType = argument.getInt("itemType");
            date = argument.getLong("date");
            long id = argument.getLong("id");
            long dataId = argument.getLong("dataId");
            // id is used with getBriefData and dataId with getAttitudeData; both results are
            // handed unchanged to every UIStepAttitudePage.
            attitudeRecord = ServiceLocator.getInstance(StepDataManager.class).getBriefData(id);
            stepData = ServiceLocator.getInstance(StepDataManager.class).getAttitudeData(dataId);
        }

        // setupViews is empty; bindData needs the binding and the arguments read above.
        setupViews();
        bindData();

        return rootView;
    }

    @Override
    public final void setupViews(){
    }

    public final UIHead.HeadListener headListener = new UIHead.HeadListener() {
        @Override
        public void onBackClick() {
            popFragment(false);
        }

        @Override
        public void onRightClick(View view) {

        }
    };

    /**
     * indexOf(v) equals the pager position because addTab appends tabs in itemTypes order.
     */
    public ThrottledClickListener tabClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            ((ViewPager)binding.viewPager).setCurrentItem(tabViews.indexOf(v));
        }
    };


    /**
     * Bound to ivLeft; moves one day older. Example: 7 records and selectedIndex 5 becomes 6, the
     * last index, so ivLeft is hidden and, while initialLoad holds, the next page is requested
     * after the click finishes.
     */
    public ThrottledClickListener nextClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            int len = records.size();
            if(selectedIndex < len - 1){
                selectedIndex ++;
                currentRecord = records.get(selectedIndex);
                binding.dateText.setText(DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_ymd), currentRecord.dataDate));
                for(UIStepAttitudePage page: pages){
                    if(null != page) page.loadRecord(currentRecord);
                }
                // Reached the oldest loaded day: load the next page of data
                if(selectedIndex >= len - 1 && initialLoad){
                    rootView.post(() -> selectRecord(pendingIndex));
                }
            }

            // Arrow rule kept after every move: ivLeft is hidden at the oldest loaded entry and
            // ivRight at index 0, the newest.
            if(selectedIndex >= len - 1){
                binding.ivLeft.setVisibility(View.INVISIBLE);
            }else{
                binding.ivLeft.setVisibility(View.VISIBLE);
            }

            if(selectedIndex <= 0){
                binding.ivRight.setVisibility(View.INVISIBLE);
            }else{
                binding.ivRight.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Bound to ivRight; moves one day newer and never fetches, since index 0 is already the newest
     * loaded day.
     */
    public ThrottledClickListener prevClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            int len = records.size();
            if(selectedIndex > 0){
                selectedIndex --;
                currentRecord = records.get(selectedIndex);
                binding.dateText.setText(DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_ymd), currentRecord.dataDate));
                for(UIStepAttitudePage page: pages){
                    if(null != page) page.loadRecord(currentRecord);
                }
            }

            if(selectedIndex >= len - 1){
                binding.ivLeft.setVisibility(View.INVISIBLE);
            }else{
                binding.ivLeft.setVisibility(View.VISIBLE);
            }
            if(selectedIndex <= 0){
                binding.ivRight.setVisibility(View.INVISIBLE);
            }else{
                binding.ivRight.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Returns false and only refreshes the arrows when the page has no data; otherwise it merges
     * the page, picks the record and pushes it to the built pages. dateText is left unchanged
     * here.
     */
    public final boolean selectRecord(int page){
        Map<Long, HealthData> map = ServiceLocator.getInstance(DeviceDataManager.class).getDailyDataPage(page);
        if(map == null){
            int len = records.size();
            if(selectedIndex >= len - 1){
                binding.ivLeft.setVisibility(View.INVISIBLE);
            }else{
                binding.ivLeft.setVisibility(View.VISIBLE);
            }
            if(selectedIndex <= 0){
                binding.ivRight.setVisibility(View.INVISIBLE);
            }else{
                binding.ivRight.setVisibility(View.VISIBLE);
            }
            return false;
        }
        // A page other than pendingIndex leaves the counter alone: with pendingIndex 2 and page 1,
        // it stays 2.
        if(pendingIndex == page) pendingIndex ++;
        mergeRecords(map);
        // When the target day is older than the oldest loaded entry, the next page is loaded
        // recursively, and this repeats until a page reaches that day or none is returned; a true
        // result means the inner call already made the selection.
        if(date > 0 && !records.isEmpty() && date < records.get(records.size() - 1).dataDate){
            if(selectRecord(pendingIndex)){
                return true;
            }
        }
        if(date > 0) {
            // Searches from the oldest end, where dates grow as i falls, and stops once an entry
            // is newer than date; no match leaves selectedIndex unchanged.
            for (int i = records.size() - 1; i >= 0; i--) {
                long time = records.get(i).dataDate;
                if (date == time) {
                    selectedIndex = i;
                    break;
                } else if (date < time) {
                    break;
                }
            }
        }
        int len = records.size();
        // records is non-empty here because mergeRecords always leaves at least one entry.
        currentRecord = records.get(selectedIndex);
        for(UIStepAttitudePage fmt : pages){
            if(null != fmt) fmt.loadRecord(currentRecord);
        }
        if(selectedIndex >= len - 1){
            binding.ivLeft.setVisibility(View.INVISIBLE);
        }else{
            binding.ivLeft.setVisibility(View.VISIBLE);
        }
        if(selectedIndex <= 0){
            binding.ivRight.setVisibility(View.INVISIBLE);
        }else{
            binding.ivRight.setVisibility(View.VISIBLE);
        }

        return true;
    }

    // Merges a page of daily records into the list, inserting empty records for missing days.
    public final void mergeRecords(Map<Long, HealthData> map){
        Iterator<HealthData> iterator = map.values().iterator();
        // -1 means append; otherwise it is the position to overwrite next, moving forward after
        // each replacement.
        int index = -1;
        long time;
        if(records.size() > 0){
            // time is the next expected day: one day (86,400,000 ms) before the oldest loaded
            // entry, or now when the list is empty.
            time = records.get(records.size() - 1).dataDate - 24 * 3600 * 1000L;
        }else{
            time = DateUtils.getCurrentTime();
        }
        while (iterator.hasNext()){
            HealthData hd = iterator.next();
            // Records dated in the future are skipped.
            if(hd.dataDate > DateUtils.getCurrentTime()) continue;
            // A positive count from hd.dataDate to time is a gap: placeholders dated time are
            // added for each missing day, stepping time back one day each, e.g. time D and hd at
            // D-2 with days 2 give placeholders for D and D-1, then hd.
            int days = DateUtils.daysBetween(hd.dataDate, time);
            if(days >= 0){
                while (days > 0){
                    HealthData brief = new HealthData();
                    brief.dataDate = time;
                    if(index >= 0 && index < records.size()){
                        records.remove(index);
                        records.add(index, brief);
                        index ++;
                    }else{
                        index = -1;
                        records.add(brief);
                    }
                    days --;
                    time = time - 24 * 3600 * 1000L;
                }
            }else{
                // A negative count means hd's day is already in the list: with 10 entries and days
                // -1, index 9 is overwritten, typically the trailing placeholder from the previous
                // merge.
                index = records.size() + days;
            }
            // The day before hd becomes the next expected day.
            time = hd.dataDate - 24 * 3600 * 1000L;
            if(index >= 0 && index < records.size()){
                records.remove(index);
                records.add(index, hd);
                index ++;
            }else{
                index = -1;
                records.add(hd);
            }
        }
        // Adds a trailing placeholder for the day before the last merged record; the next merge
        // starts one day before it, and a record for that day then gives a negative count and
        // replaces it.
        if(index == -1 || index >= records.size()){
            HealthData brief = new HealthData();
            brief.dataDate = time;
            records.add(brief);
        }
    }


    @Override
    public final void bindData(){
        // ivRight goes to newer days (prevClickListener) and ivLeft to older ones
        // (nextClickListener).
        binding.head.setListener(headListener);
        binding.ivRight.setOnClickListener(prevClickListener);
        binding.ivLeft.setOnClickListener(nextClickListener);
        pendingIndex = selectedIndex = 0;
        if(date == -1){
            initialLoad = false;
            binding.dateRoot.setVisibility(View.GONE);
        }else {
            initialLoad = true;
            binding.dateRoot.setVisibility(View.VISIBLE);
        }

        // pages gets one null per item type so its indexes line up with itemTypes for
        // instantiateItem.
        if(pageType == 0){
            binding.head.setTitle(activity.getResources().getString(R.string.ixtetec_step_attitude_title));
            itemTypes.add(0);
            itemTypes.add(1);
            itemTypes.add(2);
            itemTypes.add(3);
            itemTypes.add(4);
            pages.add(null);
            pages.add(null);
            pages.add(null);
            pages.add(null);
            pages.add(null);
        }else{
            binding.head.setTitle(activity.getResources().getString(R.string.ixtetec_step_attitude_walk_title));
            itemTypes.add(2);
            itemTypes.add(4);
            pages.add(null);
            pages.add(null);
        }

        binding.ctrlLayout.setColor(activity.getResources().getColor(R.color.ixtetec_text_dark));
        binding.ctrlLayout.setCursorWidth(ScreenUtils.dp2px(30));
        ((LinearLayout)binding.ctrlLayout).setVisibility(View.VISIBLE);
        ((ViewPager)binding.viewPager).setVisibility(View.VISIBLE);

        for(int type : itemTypes){
            addTab(type);
        }
        // Mirrors the 20 dp leftMargin addTab gives each tab, so the last tab has space on both
        // sides.
        if(!tabViews.isEmpty()){
            ((LinearLayout.LayoutParams)tabViews.get(tabViews.size() - 1).getLayoutParams()).rightMargin = ScreenUtils.dp2px(20);
        }

        if(date != -1){
            // With no first page, a placeholder for the current time is added so records.get below
            // stays in range, and both arrows are hidden.
            boolean hasData = selectRecord(pendingIndex);
            if(!hasData){
                HealthData record = new HealthData();
                record.dataDate = DateUtils.getCurrentTime();
                records.add(record);
                binding.ivLeft.setVisibility(View.INVISIBLE);
                binding.ivRight.setVisibility(View.INVISIBLE);
            }
            if(selectedIndex >= records.size() - 1){
                binding.ivLeft.setVisibility(View.INVISIBLE);
            }else{
                binding.ivLeft.setVisibility(View.VISIBLE);
            }
            if(selectedIndex <= 0){
                binding.ivRight.setVisibility(View.INVISIBLE);
            }else{
                binding.ivRight.setVisibility(View.VISIBLE);
            }
            currentRecord = records.get(selectedIndex);
            binding.dateText.setText(DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_date_form_ymd), currentRecord.dataDate));
            // Keyed by toString(); pages that arrive later reach selectRecord through
            // dataListener.
            ServiceLocator.getInstance(DeviceDataManager.class).registerListener(dataListener, this.toString());
            date = -1;
        }
        // Pages built in setupPager take currentRecord as it is when this runs.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupPager();
            }
        }, 300);
    }

    @Override
    public final void setupPager() {
        PagerAdapter ad = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return itemTypes.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // destroyItem never removes views, so the Integer tag check stops a page from
                // being added twice; the returned page is the view itself, matching
                // isViewFromObject's identity test.
                if (container.findViewWithTag(position) == null) {
                    UIStepAttitudePage fmt = pages.get(position);
                    if(null == fmt) {
                        fmt = new UIStepAttitudePage(activity, StepAttitudeFragment.this, stepData, attitudeRecord, currentRecord, pageType, itemTypes.get(position));
                        pages.remove(position);
                        pages.add(position, fmt);
                    }
                    fmt.setTag(position);
                    container.addView(fmt);
                }
                return pages.get(position);
            }
        };

        ((ViewPager)binding.viewPager).setOffscreenPageLimit(2);
        ((ViewPager)binding.viewPager).setAdapter(ad);
        ((ViewPager)binding.viewPager).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The cursor follows the fractional scroll position, e.g. 1.5 halfway between tabs
                // 1 and 2.
                binding.ctrlLayout.setCursorPos(position + positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                scrollToTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ((ViewPager)binding.viewPager).setCurrentItem(itemTypes.indexOf(itemType));
        // If itemType is not in itemTypes, indexOf gives -1 and scrollToTab returns early through
        // its range check.
        scrollToTab(itemTypes.indexOf(itemType));
        binding.ctrlLayout.setCursorPos(itemTypes.indexOf(itemType));
    }

    /**
     * The lookup in addTab unboxes to int, so every value placed in itemTypes must be a key here.
     */
    public final Map<Integer, Integer> tabTitleIds = new HashMap<Integer, Integer>(){
        {
            put(0, R.string.ixtetec_step_attitude_step_time);
            put(1, R.string.ixtetec_step_attitude_step_force);
            put(2, R.string.ixtetec_step_attitude_step_angle);
            put(3, R.string.ixtetec_step_attitude_hangring_angle);
            put(4, R.string.ixtetec_step_attitude_step_type);
        }
    };

    public final void addTab(int tabType) {
        int titleId = tabTitleIds.get(tabType);
        TextView textView = new TextView(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = ScreenUtils.dp2px(20);
        textView.setLayoutParams(lp);
        textView.setText(titleId);
        textView.setTextSize(15);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(tabClickListener);
        // Only the normal color is light; scrollToTab marks the current tab by disabling it, so
        // its color comes from the disabled state.
        int normal = activity.getResources().getColor(R.color.ixtetec_text_light);
        int enable = activity.getResources().getColor(R.color.ixtetec_text_dark);
        int selected = activity.getResources().getColor(R.color.ixtetec_text_dark);
        int unselected = activity.getResources().getColor(R.color.ixtetec_text_dark);
        textView.setTextColor(ColorUtils.createColorStateList(normal, enable, selected, unselected));
        ((LinearLayout)binding.ctrlLayout).addView(textView);
        tabViews.add(textView);
    }

    /**
     * Makes the span from the previous tab's left edge to the next tab's right edge, widened by 20
     * dp, fully visible. Example: scrollX 0, width 300 and right 360 scroll to 60; a span already
     * in view causes no scroll.
     */
    public final void scrollToTab(int position){
        if(position < 0 || position >= tabViews.size()) return;
        for(TextView tv : tabViews){
            tv.setEnabled(true);
            tv.setTextSize(15);
        }
        TextView view = tabViews.get(position);
        view.setEnabled(false);
        int left = position > 0 ? tabViews.get(position - 1).getLeft() : view.getLeft();
        int right = position < tabViews.size() - 1 ? tabViews.get(position + 1).getRight() : view.getRight();
        left -= ScreenUtils.dp2px(20);
        right += ScreenUtils.dp2px(20);
        int scrollX = binding.ctrlScroll.getScrollX();
        if(left < scrollX){
            binding.ctrlScroll.smoothScrollTo(left, 0);
        }else if(right > scrollX + binding.ctrlScroll.getWidth()){
            binding.ctrlScroll.smoothScrollTo(right - binding.ctrlScroll.getWidth(), 0);
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Pages still null were never built and registered nothing, so they are skipped.
        for(UIStepAttitudePage page : pages){
            if(null == page) continue;
            page.unregisterListener();
        }
        ServiceLocator.getInstance(DeviceDataManager.class).unregisterListener(dataListener);
    }
}
