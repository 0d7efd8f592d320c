/*
 * Runnable posted to the pager that asks the fragment to load the next not-yet-loaded page of
 * records, numbered by its loadedCount.
 */
package app.sport.setting;

public class ScrollToCurrentTask implements Runnable {
    public final RecordPagerAdapter adapter;

    public ScrollToCurrentTask(RecordPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        StateRecordMainFragment fragment = adapter.fragment;
        fragment.loadPage(fragment.loadedCount);
    }
}
