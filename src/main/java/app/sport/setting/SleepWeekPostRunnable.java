/*
 * Runnable the week adapter posts to make the fragment load its next page of daily data, numbered
 * by the fragment's page counter.
 */
package app.sport.setting;

public class SleepWeekPostRunnable implements Runnable {
    public final SleepWeekAdapter weekAdapter;

    public SleepWeekPostRunnable(SleepWeekAdapter weekAdapter) {
        this.weekAdapter = weekAdapter;
    }

    @Override
    public void run() {
        SleepMainFragment.refreshDataOf(weekAdapter.fragment, SleepMainFragment.getCurrentIndex(weekAdapter.fragment));
    }
}
