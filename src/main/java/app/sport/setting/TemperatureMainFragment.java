/*
 * Shows a temperature summary (max, min and latest reading) above a swipeable pager of per-day
 * chart pages. setupViews registers a listener with the DeviceDataManager from ServiceLocator and
 * puts today's date in the header. It then fills the summary for the day returned by
 * getFirstDailyData, builds the page list and attaches the pager. Scrolling a page reloads the
 * summary for that page's date. A chart gesture locks the pager and shows the touched value, and
 * ending the gesture restores the latest reading. onDestroyView unregisters every page view still
 * held in itemViews, then the data listener.
 */
package app.sport.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.device.model.HealthData;
import app.device.model.StatisticsRecord;
import app.device.model.TemperatureSeries;
import app.device.sync.DeviceDataManager;
import app.device.sync.ServiceLocator;
import app.ui.fragment.base.BaseFragment;
import app.util.DateUtils;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.IxtetecFragmentTemperatureMainBinding;
import com.ixtetec.device.view.ui.UITemperatureMainItem;
import com.ixtetec.framework.view.UIHead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TemperatureMainFragment extends BaseFragment {
    public IxtetecFragmentTemperatureMainBinding binding;
    /**
     * One entry per pager page. Gaps between days are filled with new HealthData objects that
     * carry only dataDate.
     */
    public ArrayList<HealthData> records = new ArrayList<>();
    /**
     * Keyed by adapter position and filled in instantiateItem. A later page at the same position
     * overwrites the entry.
     */
    public Map<Integer, UITemperatureMainItem> itemViews = new HashMap<>();

    /**
     * loadRecord sets these three fields together, and currentStat is non-null only when
     * currentReading and currentRecord are too.
     */
    public HealthData currentRecord = null;
    public TemperatureSeries currentStat = null;
    public StatisticsRecord currentReading = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.ixtetec_fragment_temperature_main, null, false);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        for (UITemperatureMainItem item : itemViews.values()) {
            item.unregister();
        }

        ServiceLocator.getInstance(DeviceDataManager.class).unregisterListener(recordListener);

        super.onDestroyView();
    }

    /**
     * All three callbacks have empty bodies, so manager updates do not change this screen by
     * themselves. The listener stays registered until onDestroyView.
     */
    public final DeviceDataManager.SportDataListener recordListener = new DeviceDataManager.SportDataListener() {
        @Override
        public void onTemperatureUpdated(int messageId, String messageText, long messageExtra) {

        }

        @Override
        public void onTemperatureBriefsLoaded(int messageId, String messageText, Map<Long, Boolean> messageExtra) {
        }

        @Override
        public void onTemperatureLoaded(int messageId, String messageText, long messageExtra) {
        }
    };

    @Override
    public final void setupViews() {
        // Registered under this class's name; it must be paired with the unregister call in
        // onDestroyView.
        ServiceLocator.getInstance(DeviceDataManager.class).registerListener(recordListener, TemperatureMainFragment.class.getName());
        bindHeader();
        // 0 makes loadRecord fall back to getFirstDailyData. This runs before setupPager, so the
        // summary is filled before any page exists.
        loadRecord(0);

        setupPager();
    }

    /**
     * 顶部
     */
    @Override
    public final void bindHeader() {
        String format = activity.getResources().getString(R.string.ixtetec_date_form_md);
        binding.head.setTitle(DateUtils.formatDate(format, DateUtils.getCurrentTime()));
        binding.head.setListener(headListener);
    }

    /**
     * 数据
     */
    public final void loadRecord(long dataDate) {
        // A dataDate of 0 means no date was chosen.
        if (dataDate == 0) {
            currentRecord = ServiceLocator.getInstance(DeviceDataManager.class).getFirstDailyData();
        } else {
            currentRecord = ServiceLocator.getInstance(DeviceDataManager.class).findDailyData(dataDate);
        }
        currentStat = null;
        currentReading = null;
        // A temperature of -1 means the day has no temperature data. Otherwise the value is the
        // key passed to getTemperatureBrief.
        if (currentRecord != null && currentRecord.temperature != -1) {
            currentReading = ServiceLocator.getInstance(DeviceDataManager.class).getTemperatureBrief(currentRecord.temperature);
            if (currentReading != null) {
                currentStat = ServiceLocator.getInstance(DeviceDataManager.class).getTemperature(currentReading.dataId);
            }
        }
        // Max and min come from the brief but are shown only when the full series also exists;
        // otherwise the no-temperature text is shown.
        if (currentStat != null) {
            // 高 低
            float max = this.currentReading.max;
            float min = this.currentReading.min;
            // Values above 100 are read as tenths of a degree: 365 becomes 36.5, while 36.8 stays
            // as it is.
            if (max > 100) {
                max = max / 10.f;
            }
            if (min > 100) {
                min = min / 10.f;
            }
            binding.tvMax.setText(String.format(activity.getResources().getString(R.string.ixtetec_temperature_num_unit), max));
            binding.tvMin.setText(String.format(activity.getResources().getString(R.string.ixtetec_temperature_num_unit), min));
        } else {
            binding.tvMax.setText(activity.getResources().getString(R.string.ixtetec_no_temperature));
            binding.tvMin.setText(activity.getResources().getString(R.string.ixtetec_no_temperature));
        }

        // 最近
        HealthData firstDailyData = ServiceLocator.getInstance(DeviceDataManager.class).getFirstDailyData();
        // The recent line always uses getFirstDailyData, not the date that was loaded. An early
        // return leaves the previous recent text on screen.
        if (firstDailyData == null) {
            return;
        }
        StatisticsRecord temperatureBrief = ServiceLocator.getInstance(DeviceDataManager.class).getTemperatureBrief(firstDailyData.temperature);
        if (temperatureBrief == null) {
            return;
        }
        float last = temperatureBrief.last;
        if (last > 100) {
            last = last / 10.f;
        }
        binding.tvRecentValue.setText(String.format(activity.getResources().getString(R.string.ixtetec_temperature_num_unit), last));
        String format = activity.getResources().getString(R.string.ixtetec_state_recently_one);
        // lastTime is in seconds after dataDate, so a lastTime of 3600 shows a time one hour after
        // the day's dataDate.
        String date = DateUtils.formatDate(format, firstDailyData.dataDate + temperatureBrief.lastTime * 1000);
        binding.tvRecentTime.setText(date);
    }

    public final UIHead.HeadListener headListener = new UIHead.HeadListener() {
        @Override
        public void onLeftViewClick(View leftView) {
        }

        @Override
        public void onBackClick() {
            popFragment(false);
        }
    };

    /**
     * Created when the field is initialised. Its count reads records live, so loadRecords must
     * fill records before the adapter is set.
     */
    public final PagerAdapter pagerAdapter = new TemperatureItemPagerAdapter(this);

    @Override
    public final void setupPager() {
        loadRecords();

        binding.viewPager.setSlide(true);
        binding.viewPager.setAdapter(pagerAdapter);
        // Starts on the last page. With no records this asks for -1, which ViewPager clamps to 0.
        binding.viewPager.setCurrentItem(records.size() - 1);
        binding.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly during a drag, so loadRecord runs many times per
                // swipe. Placeholder days show the no-temperature text.
                HealthData record = records.get(position);
                if (record == null) {
                    return;
                }
                loadRecord(record.dataDate);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public final void loadRecords() {
        records.clear();

        // The code treats the keys as millisecond dates that run in ascending order after
        // reversal, because each gap is computed as item minus current.
        Map<Long, HealthData> stepMaps = ServiceLocator.getInstance(DeviceDataManager.class).getDailyDataPage(0);
        if (stepMaps == null || stepMaps.isEmpty()) {
            return;
        }
        ArrayList<Map.Entry<Long, HealthData>> stepList = new ArrayList<>(stepMaps.entrySet());
        Collections.reverse(stepList);
        long current = 0;
        final long ONE_DAY = 1000 * 60 * 60 * 24L;
        for (Map.Entry<Long, HealthData> entry : stepList) {
            // Seeding current with the first key makes the first gap zero, so the first entry
            // always takes the plain add branch.
            if (current == 0) {
                current = entry.getKey();
            }

            long item = entry.getKey();

            // Gaps up to exactly one day take the else branch. For example, with current D and
            // item D+3 days: days is 3, i=3 adds a placeholder for D+1, i=2 adds one for D+2, and
            // i=1 matches item and adds the real entry.
            if (item - current > ONE_DAY) {
                // Integer division truncates, so a gap of 2.5 days counts as 2.
                int days = Long.valueOf((item - current) / ONE_DAY).intValue();
                for (int i = days ; i > 0 ; i --) {
                    HealthData model = new HealthData();
                    model.dataDate = item - (i - 1) * ONE_DAY;
                    if (item == model.dataDate) {
                        records.add(entry.getValue());
                    } else {
                        records.add(model);
                    }
                }
            }
            else {
                records.add(entry.getValue());
            }

            current = item;
        }

        // head is the first key in the map's own iteration order, read before any reversal.
        // Trailing pages run up to now: a head two days back adds pages for now minus one day and
        // for now.
        long head = stepMaps.keySet().iterator().next();
        long now = DateUtils.getCurrentTime();
        int days = Long.valueOf((now - head) / ONE_DAY).intValue();
        for (int i = days ; i > 0 ; i --) {
            HealthData record = new HealthData();
            record.dataDate = now - (i - 1) * ONE_DAY;
            records.add(record);
        }
    }

    public class TemperatureItemPagerAdapter extends PagerAdapter {
        public final TemperatureMainFragment fragment;

        public TemperatureItemPagerAdapter(TemperatureMainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // The page count is the size of records, so instantiateItem only runs when records is
            // non-empty. Its modulo therefore never divides by zero and maps p to position.
            return records.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            UITemperatureMainItem view = itemViews.get(position);
            if (view != null) {
                // The page stops listening before it leaves the container. Its itemViews entry
                // stays and is unregistered again in onDestroyView.
                view.unregister();
            }
            container.removeView(view);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            int p = position % records.size();
            HealthData record = records.get(p);
            UITemperatureMainItem item = new UITemperatureMainItem(activity, TemperatureMainFragment.this, record);
            item.setOnLineCharGestureListener(new ChartGestureListener(this));
            container.addView(item);
            itemViews.put(position, item);
            return item;
        }

        /**
         * Holds the adapter it was built for, and writes straight into the fragment's binding.
         */
        public class ChartGestureListener implements UITemperatureMainItem.LineChartListener {
            public final TemperatureItemPagerAdapter adapter;

            public ChartGestureListener(TemperatureItemPagerAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void onValueSelected2(String date, float value) {
                if (date == null) {
                    return;
                }
                // Locking the pager stops a drag on the chart from also swiping pages. The touched
                // value is shown as given, without the tenths scaling.
                binding.viewPager.setSlide(false);
                binding.tvRecentValue.setText(String.format(activity.getString(R.string.ixtetec_temperature_num_unit), value));
                binding.tvRecentTime.setText(date);
            }

            @Override
            public void onGestureEnd() {
                binding.viewPager.setSlide(true);
                // Only currentReading is checked, since loadRecord sets it only when currentRecord
                // is non-null. The restored text comes from the loaded record, whereas
                // loadRecord's recent line uses getFirstDailyData.
                if (currentReading == null) {
                    return;
                }
                float last = currentReading.last;
                if (last > 100) {
                    last = last / 10.f;
                }
                binding.tvRecentValue.setText(String.format(activity.getString(R.string.ixtetec_temperature_num_unit), last));
                String date = DateUtils.formatDate(activity.getResources().getString(R.string.ixtetec_state_recently_one), currentRecord.dataDate + currentReading.lastTime * 1000);
                binding.tvRecentTime.setText(date);
            }
        }
    }
}
