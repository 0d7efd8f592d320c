/*
 * Adds one footer slot to RVBaseAdapter that shows a single status cell at a time (loading, error,
 * load more, no more, network error or empty) by passing it to updateFootCell. Each status cell is
 * built lazily by its getter and then reused, so the isShow methods can tell which one is current
 * by comparing object identity with mFootCell. Paging runs from onViewAttachedToWindow: when the
 * load-more cell comes into view and data is present, the registered AdapterListener is asked to
 * load more. That callback can fire only after showLoadMore, getLoadMoreCell or setLoadMoreCell
 * has set the load-more cell.
 */
package com.ixtetec.framework.view.recyclerview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

public class RVLoadMoreCommonAdapter extends RVBaseAdapter {

    protected ICell mEmptyCell;
    protected ICell mErrorCell;
    protected ICell mLoadingCell;
    protected ICell mLoadMoreCell;
    protected ICell mNoMoreCell;
    protected ICell mNetErrorCell;

    private AdapterListener mListener = null;
    /**
     * Read at retry time by the default network-error cell, so it may be set before or after that
     * cell is built.
     */
    private NetErrorCell.Callback mOnNetErrorRetry;

    public interface AdapterListener {

        void loadMore();
    }

    public void setAdapterListener(AdapterListener listener) {
        mListener = listener;
    }

    public void setOnNetErrorRetry(NetErrorCell.Callback onRetry) {
        mOnNetErrorRetry = onRetry;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    // 每个条目占用的格子数，默认为 1
    public int getSpanSize(int position) {
        return 1;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RVBaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Fires only when data is non-empty, so an empty list with the load-more footer does not
        // page. The holder must have been bound to this exact load-more instance, and every new
        // attach of it, such as scrolling back to the bottom, calls loadMore again.
        if (null != mListener && mData.size() > 0) {
            if (null != mLoadMoreCell && holder.lastCell == mLoadMoreCell) {
                mListener.loadMore();
            }
        }
    }

    /**
     * Replacing a cell while it is the footer makes the matching isShow check false, since the new
     * object is not mFootCell.
     */
    public void setEmptyCell(ICell cell) {
        mEmptyCell = cell;
    }

    public ICell getEmptyCell() {
        if (null == mEmptyCell) {
            // Built once and cached, so later calls return the same object that the identity
            // checks rely on.
            mEmptyCell = new EmptyCell(null);
        }
        return mEmptyCell;
    }

    public void setErrorCell(ICell cell) {
        mErrorCell = cell;
    }

    public ICell getErrorCell() {
        if (null == mErrorCell) {
            mErrorCell = new ErrorCell(null);
        }
        return mErrorCell;
    }

    public void setLoadingCell(ICell cell) {
        mLoadingCell = cell;
    }

    public ICell getLoadingCell() {
        if (null == mLoadingCell) {
            mLoadingCell = new LoadingCell(null);
        }
        return mLoadingCell;
    }

    public void setLoadMoreCell(ICell cell) {
        mLoadMoreCell = cell;
    }

    public ICell getLoadMoreCell() {
        if (null == mLoadMoreCell) {
            mLoadMoreCell = new LoadMoreCell(null);
        }
        return mLoadMoreCell;
    }

    public void setNoMoreCell(ICell cell) {
        mNoMoreCell = cell;
    }

    public ICell getNoMoreCell() {
        if (null == mNoMoreCell) {
            mNoMoreCell = new NoMoreCell(null);
        }
        return mNoMoreCell;
    }

    public void setNetErrorCell(ICell cell) {
        mNetErrorCell = cell;
    }

    public ICell getNetErrorCell() {
        if (null == mNetErrorCell) {
            // The default cell forwards retry to whatever mOnNetErrorRetry holds at that moment,
            // and does nothing if none is set.
            mNetErrorCell = new NetErrorCell("加载出错", new NetErrorCell.Callback() {
                @Override
                public void retry() {
                    if (null != mOnNetErrorRetry) {
                        mOnNetErrorRetry.retry();
                    }
                }
            });
        }
        return mNetErrorCell;
    }

    // 判断该条目是否属于StaggeredGridLayout
    protected boolean isStaggeredGridLayout(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        return layoutParams instanceof StaggeredGridLayoutManager.LayoutParams;
    }

    /**
     * Loading状态
     */
    public void showLoading() {
        updateFootCell(getLoadingCell());
    }

    public boolean isShowLoading() {
        // Identity test: true only while this very loading cell is the footer, and false before
        // the cell exists.
        return (mLoadingCell != null && mLoadingCell == mFootCell);
    }

    /**
     * 加载出错后的错误提示
     */
    public void showError() {
        updateFootCell(getErrorCell());
    }

    public boolean isShowError() {
        return (mErrorCell != null && mErrorCell == mFootCell);
    }

    /**
     * 显示加载更多
     */
    public void showLoadMore() {
        updateFootCell(getLoadMoreCell());
    }

    public boolean isShowLoadMore() {
        return (mLoadMoreCell != null && mLoadMoreCell == mFootCell);
    }

    /**
     * 没有更多后的显示
     */
    public void showNoMore() {
        updateFootCell(getNoMoreCell());
    }

    public boolean isShowNoMore() {
        return (mNoMoreCell != null && mNoMoreCell == mFootCell);
    }

    /**
     * 网络错误的显示
     */
    public void showNetError() {
        updateFootCell(getNetErrorCell());
    }

    public boolean isShowNetError() {
        return (mNetErrorCell != null && mNetErrorCell == mFootCell);
    }

    /**
     * 没有数据后的显示
     */
    public void showEmpty() {
        updateFootCell(getEmptyCell());
    }

    public boolean isShowEmpty() {
        return (mEmptyCell != null && mEmptyCell == mFootCell);
    }

    /**
     * 统一将底部状态的置为空
     */
    public void hideTipsCell() {
        updateFootCell(null);
    }
}
