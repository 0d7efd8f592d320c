/*
 * Supplies the week pager's pages from weekList using a pool of UISleepMainWeek views that grows
 * whenever the candidate view is still attached elsewhere. weekPositions maps each page position
 * to its pool index so destroyItem detaches the right view. The selected week's page gets its data
 * at once, plus the header range in week mode; every other page is cleared in a later
 * message-queue turn. Instantiating position 0, the oldest week, while firstLoad holds queues a
 * load of the next page of daily data.
 */
package app.sport.setting;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ixtetec.device.R;
import com.ixtetec.device.view.ui.UISleepMainWeek;

import app.device.model.HealthData;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Locale;

public class SleepWeekAdapter extends PagerAdapter {
    public final SleepMainFragment fragment;

    public SleepWeekAdapter(SleepMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return SleepMainFragment.getWeekList(fragment).size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Unmapped positions are skipped, so repeated destroys for one position do nothing.
        if (SleepMainFragment.getWeekPositions(fragment).containsKey(position)) {
            int index = SleepMainFragment.getWeekPositions(fragment).get(position);
            SleepMainFragment.getWeekPositions(fragment).remove(position);
            container.removeView(SleepMainFragment.getWeekViews(fragment).get(index));
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes every notifyDataSetChanged rebuild all week pages, which is needed
        // because appended older weeks shift every position.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Position 7 with a pool of 3 tries view 1 first; if that view is attached, a new view is
        // appended and used at index 3.
        int index = position % SleepMainFragment.getWeekViews(fragment).size();
        UISleepMainWeek weekView = SleepMainFragment.getWeekViews(fragment).get(index);
        if (weekView.getParent() != null) {
            weekView = new UISleepMainWeek(SleepMainFragment.getWeekAdapterActivity(fragment), fragment);
            SleepMainFragment.getWeekViews(fragment).add(weekView);
            index = SleepMainFragment.getWeekViews(fragment).size() - 1;
        }
        SleepMainFragment.getWeekPositions(fragment).put(position, index);

        weekView.setTag(position);
        container.addView(weekView);
        // The pager shows the newest week last, so the selected week sits at position size - 1 -
        // weekIndex.
        if (position == SleepMainFragment.getWeekList(fragment).size() - 1 - SleepMainFragment.getWeekIndex(fragment)) {
            ArrayList<HealthData> weekData = SleepMainFragment.getWeekList(fragment).get(SleepMainFragment.getWeekIndex(fragment));
            weekView.setDayData(weekData);
            if (SleepMainFragment.getMode(fragment) == 1) {
                SleepMainFragment.getDateText(fragment).setText(String.format(Locale.getDefault(), "%s-%s", DateUtils.formatDate(SleepMainFragment.getWeekTextActivity(fragment).getResources().getString(R.string.ixtetec_date_form_md), weekData.get(0).dataDate), DateUtils.formatDate(SleepMainFragment.getWeekPrevActivity(fragment).getResources().getString(R.string.ixtetec_date_form_md), weekData.get(weekData.size() - 1).dataDate)));
            }

        } else {
            final UISleepMainWeek weekViewRef = weekView;
            SleepMainFragment.getWeekPager(fragment).post(new Runnable() {
                @Override
                public void run() {
                    weekViewRef.setDayData((ArrayList<HealthData>) null);
                }
            });
        }

        if (position == 0 && SleepMainFragment.isFirstLoad(fragment)) {
            SleepMainFragment.getWeekPager(fragment).post(new SleepWeekPostRunnable(this));
        }
        return weekView;
    }

}
