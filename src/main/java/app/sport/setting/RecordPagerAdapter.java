/*
 * Supplies the fragment's day-record pager with page views, mapping pager position p to record
 * index records.size() - p - 1, so position 0 shows the oldest loaded record and the last position
 * shows the newest. Views come from the fragment's shared pageItems pool, and each position's pool
 * index is kept in pageIndexMap so that destroyItem detaches the right view. Only the page for the
 * fragment's currentPosition gets record data when created. Creating position 0 while needsScroll
 * is set queues a ScrollToCurrentTask to load older records.
 */
package app.sport.setting;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ixtetec.device.R;
import com.ixtetec.device.view.ui.UIStateRecordMainItem;

import app.util.DateUtils;

public class RecordPagerAdapter extends PagerAdapter {
    public final StateRecordMainFragment fragment;

    public RecordPagerAdapter(StateRecordMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, which matters
        // because appending older records shifts every record to a new position.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getCount() {
        return fragment.records.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (fragment.pageIndexMap.containsKey(position)) {
            int index = fragment.pageIndexMap.get(position);
            fragment.pageIndexMap.remove(position);
            container.removeView(fragment.pageItems.get(index));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with two pooled views, position 5 tries view 1; if that view is still attached
        // to another page, a new view is appended to the pool and used instead.
        final int viewIndex = position % fragment.pageItems.size();

        UIStateRecordMainItem item = fragment.pageItems.get(viewIndex);
        int index = viewIndex;

        // Reuse a page view unless it is still attached elsewhere
        if (item.getParent() != null) {
            item = new UIStateRecordMainItem(fragment.activity, fragment);
            fragment.pageItems.add(item);
            index = fragment.pageItems.size() - 1;
        }

        fragment.pageIndexMap.put(position, index);
        item.setTag(position);

        container.addView(item);

        // True only for the page of currentPosition; with 10 records and currentPosition 0, that
        // is position 9.
        if (position == fragment.records.size() - fragment.currentPosition - 1) {
            fragment.currentRecord = fragment.records.get(fragment.currentPosition);
            item.setAllData(fragment.currentRecord);
            fragment.dateText.setText(DateUtils.formatDate(fragment.activity.getResources().getString(R.string.ixtetec_date_form_ymd), fragment.currentRecord.dataDate));
        } else {
            // Other pages are cleared on a later message-loop turn; the page listener fills in the
            // selected page once a scroll settles on it.
            final UIStateRecordMainItem finalItem = item;
            fragment.pager.post(new Runnable() {
                @Override
                public void run() {
                    finalItem.setAllData(null);
                }
            });
        }

        // Reaching the oldest page loads the next page of records
        if (position == 0 && fragment.needsScroll) {
            fragment.pager.post(new ScrollToCurrentTask(this));
        }

        return item;
    }
}
