/*
 * ItemAdapter whose footer shows one list status at a time: loading, load-more, no-more, error or
 * empty. Each status item is built lazily and then kept, so showing the same status twice is a
 * no-op in setFooter. Switching between statuses becomes a change at the footer position. Loading
 * more is triggered when the load-more footer's view attaches to the window.
 */
package app.ui.adapter2;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class StatusAdapter extends ItemAdapter {

    public AdapterItem emptyItem;
    public AdapterItem errorItem;
    public AdapterItem loadingItem;
    public AdapterItem loadMoreItem;
    public AdapterItem noMoreItem;

    public NetErrorItem.RetryListener retryListener;

    public LoadMoreListener loadMoreListener = null;

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    public void setRetryListener(NetErrorItem.RetryListener listener) {
        this.retryListener = listener;
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // This fires each time that footer attaches, such as when it scrolls back into view, and
        // never for an empty list. boundItem already matches because binding runs before the view
        // attaches.
        if (loadMoreListener != null && super.items.size() > 0 && loadMoreItem != null && holder.boundItem == loadMoreItem) {
            loadMoreListener.onLoadMore();
        }
    }


    public AdapterItem getEmptyItem() {
        if (emptyItem == null) {
            // Built with null data, so BaseItem skips onBindData and the layout's own text shows.
            emptyItem = new EmptyItem(null);
        }
        return emptyItem;
    }

    public AdapterItem getLoadingItem() {
        if (loadingItem == null) {
            loadingItem = new LoadingItem(null);
        }
        return loadingItem;
    }

    public AdapterItem getLoadMoreItem() {
        if (loadMoreItem == null) {
            loadMoreItem = new LoadMoreItem(null);
        }
        return loadMoreItem;
    }

    public AdapterItem getNoMoreItem() {
        if (noMoreItem == null) {
            noMoreItem = new NoMoreItem(null);
        }
        return noMoreItem;
    }

    public AdapterItem getErrorItem() {
        if (errorItem == null) {
            // The lambda reads retryListener at retry time, so setRetryListener may be called
            // after this item exists.
            errorItem = new NetErrorItem("加载出错", () -> {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            });
        }
        return errorItem;
    }


    public void showLoading() {
        this.setFooter(this.getLoadingItem());
    }

    public void showLoadMore() {
        this.setFooter(this.getLoadMoreItem());
    }

    public boolean isLoadMoreShown() {
        return this.loadMoreItem != null && this.loadMoreItem == super.footer;
    }

    public void showNoMore() {
        this.setFooter(this.getNoMoreItem());
    }

    public void showError() {
        this.setFooter(this.getErrorItem());
    }

    public void showEmpty() {
        this.setFooter(this.getEmptyItem());
    }

    public void hideStatus() {
        this.setFooter((AdapterItem) null);
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
