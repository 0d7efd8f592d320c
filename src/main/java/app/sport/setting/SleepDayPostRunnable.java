/*
 * Runnable the day adapter posts to make the fragment load its next page of daily data, numbered
 * by the fragment's page counter.
 */
package app.sport.setting;

public class SleepDayPostRunnable implements Runnable {
    public final SleepDayAdapter dayAdapter;

    public SleepDayPostRunnable(SleepDayAdapter dayAdapter) {
        this.dayAdapter = dayAdapter;
    }

    @Override
    public void run() {
        SleepMainFragment.refreshDataOf(dayAdapter.fragment, SleepMainFragment.getCurrentIndex(dayAdapter.fragment));
    }
}
