/*
 * Supplies the day pager's pages from the fragment's dayList and a pool of UISleepMainDay views
 * that grows whenever the candidate view is still attached elsewhere. dayPositions maps each page
 * position to its pool index, so destroyItem can detach the right view. Only the selected day's
 * page gets its record at once; every other page is cleared in a later message-queue turn.
 * Instantiating position 0, the oldest day, while firstLoad holds queues a load of the next page
 * of daily data.
 */
package app.sport.setting;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ixtetec.device.R;
import com.ixtetec.device.view.ui.UISleepMainDay;

import app.device.model.HealthData;
import app.util.DateUtils;

public class SleepDayAdapter extends PagerAdapter {
    public final SleepMainFragment fragment;

    public SleepDayAdapter(SleepMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return SleepMainFragment.getDayList(fragment).size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Positions with no mapping are skipped, so a second destroy for the same position does
        // nothing.
        if (SleepMainFragment.getDayPositions(fragment).containsKey(position)) {
            int index = SleepMainFragment.getDayPositions(fragment).get(position);
            SleepMainFragment.getDayPositions(fragment).remove(position);
            container.removeView(SleepMainFragment.getDayViews(fragment).get(index));
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone makes each notifyDataSetChanged destroy and re-create all
        // pages, which is needed because appending older days shifts every position.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // With a pool of 2 views, position 5 first tries view 1; if that view already has a
        // parent, a third view is appended and index becomes 2.
        int index = position % SleepMainFragment.getDayViews(fragment).size();
        UISleepMainDay dayView = SleepMainFragment.getDayViews(fragment).get(index);
        if (dayView.getParent() != null) {
            dayView = new UISleepMainDay(SleepMainFragment.getDayAdapterActivity(fragment), fragment);
            SleepMainFragment.getDayViews(fragment).add(dayView);
            index = SleepMainFragment.getDayViews(fragment).size() - 1;
        }
        SleepMainFragment.getDayPositions(fragment).put(position, index);

        dayView.setTag(position);
        container.addView(dayView);

        // The pager shows the newest day last, so the selected day sits at position size - 1 -
        // dayIndex.
        if (position == SleepMainFragment.getDayList(fragment).size() - 1 - SleepMainFragment.getDayIndex(fragment)) {
            SleepMainFragment.setSelectedDay(fragment, SleepMainFragment.getDayList(fragment).get(SleepMainFragment.getDayIndex(fragment)));
            dayView.setRecord(SleepMainFragment.getSelectedDay(fragment));
            if (SleepMainFragment.getMode(fragment) == 0) {
                SleepMainFragment.getDateText(fragment).setText(DateUtils.formatDate(SleepMainFragment.getDayTextActivity(fragment).getResources().getString(R.string.ixtetec_date_form_sleep_main), SleepMainFragment.getSelectedDay(fragment).dataDate));
            }
        } else {
            final UISleepMainDay dayViewRef = dayView;
            SleepMainFragment.getDayPager(fragment).post(new Runnable() {
                @Override
                public void run() {
                    dayViewRef.setRecord((HealthData) null);
                }

            });
        }
        // firstLoad stays true until the data listener receives an empty page; after that,
        // reaching the oldest page no longer triggers loading.
        if (position == 0 && SleepMainFragment.isFirstLoad(fragment)) {
            SleepMainFragment.getDayPager(fragment).post(new SleepDayPostRunnable(this));
        }
        return dayView;
    }

}
