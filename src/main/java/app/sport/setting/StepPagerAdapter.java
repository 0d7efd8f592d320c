/*
 * Supplies the step pager's pages from a pool of reusable UIStepMainItem views owned by
 * StepStatisticFragment, with one page per fragment.pageList entry. Pager positions are pageList
 * reversed, so the selected page sits at position size - 1 - index. fragment.itemPositions records
 * which pool view each live position uses.
 */
package app.sport.setting;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ixtetec.device.view.ui.UIStepMainItem;

class StepPagerAdapter extends PagerAdapter {
    final StepStatisticFragment fragment;

    StepPagerAdapter(StepStatisticFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages, which
     * loadPageData relies on after pageList grows.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return fragment.pageList.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Positions never recorded in itemPositions are ignored; otherwise the mapping is dropped
        // and the view is detached but kept in itemList for reuse.
        if (!fragment.itemPositions.containsKey(position)) {
            return;
        }

        int poolIndex = fragment.itemPositions.get(position);
        fragment.itemPositions.remove(position);

        container.removeView(fragment.itemList.get(poolIndex));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Starts from pool slot position % size; if that view is still attached for another
        // position, the pool grows by a new view instead of sharing one.
        int poolIndex = position % fragment.itemList.size();

        UIStepMainItem item;
        item = fragment.itemList.get(poolIndex);
        if (item.getParent() != null) {
            item = new UIStepMainItem(fragment.getBaseActivity(), fragment);
            fragment.itemList.add(item);
            poolIndex = fragment.itemList.size() - 1;
        }
        fragment.itemPositions.put(position, poolIndex);
        item.registerListener();

        item.setTag(position);
        container.addView(item);

        // Only the page at the selected index is filled immediately; other pages are drawn later
        // by the page change listener.
        if (position == fragment.pageList.size() - 1 - fragment.index) {
            StepStatisticFragment.PageData data = fragment.pageList.get(fragment.index);
            switch (fragment.mode) {
                case 0:
                    item.showRecord(data.records.get(0));
                    break;
                case 1:
                case 2:
                    item.showRecords(data.records);
                    break;
                default:
                    break;
            }
        }

        // Position 0 is the oldest page; while firstLoad is set, reaching it posts a load of the
        // next older batch so it runs after instantiation returns.
        if (position == 0 && fragment.firstLoad) {
            fragment.pager.post(new SelectPageRunnable(this));
        }

        return item;
    }
}
