/*
 * Deferred task that loads batch pendingPosition of the adapter's fragment through loadPageData.
 */
package app.sport.setting;

class SelectPageRunnable implements Runnable {
    private final StepPagerAdapter adapter;

    SelectPageRunnable(StepPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.fragment.loadPageData(adapter.fragment.pendingPosition);
    }
}
