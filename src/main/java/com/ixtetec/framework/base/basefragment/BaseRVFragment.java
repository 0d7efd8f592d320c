/*
 * Builds a list screen on a fixed layout. onViewInit wraps the binding's refresh view, the view
 * model and this fragment in a UIRecyclerView, whose listener routes item clicks, layout-manager
 * creation and cell building back to overridable hooks here. The adapter is taken from that
 * wrapper, and optional toolbar and bottom views are moved into their containers. The public
 * methods forward to the wrapper, so all of them require onViewInit to have run first.
 */
package com.ixtetec.framework.base.basefragment;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.FragmentBaseRvBinding;
import com.ixtetec.framework.base.baseviewmodel.BaseRVViewModel;
import com.ixtetec.framework.utils.ViewUtil;
import com.ixtetec.framework.view.layout.UIRecyclerView;
import com.ixtetec.framework.view.recyclerview.ICell;
import com.ixtetec.framework.view.recyclerview.RVLoadMoreCommonAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * RecyclerView Fragment，集合RefreshView
 */

public abstract class BaseRVFragment<VM extends BaseRVViewModel, A extends RVLoadMoreCommonAdapter>
        extends BaseViewModelFragment<FragmentBaseRvBinding, VM> {

    protected UIRecyclerView<A> mRV = null;
    protected A mAdapter;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_base_rv;
    }

    @Override
    @CallSuper
    protected void onViewInit(@Nullable Bundle savedInstanceState) {

        //初始化关联
        mRV = new UIRecyclerView<>(mContext, this, mBinding.refreshView, mViewModel, new UIRecyclerView.Listener() {

            @Override
            public void itemOnClick(@NonNull ICell cell) {
                onItemClick(cell);
            }

            @Override
            public boolean itemOnLongClick(@NonNull ICell cell) {
                return onItemLongClick(cell);
            }

            @Override
            public RecyclerView.LayoutManager initLayoutManger() {
                return BaseRVFragment.this.initLayoutManger();
            }

            @Override
            @Nullable
            public List<ICell> getCells(int viewType, List<?> list) {
                // An unchecked cast lets subclasses work with List<Object> while the listener
                // receives a wildcard list.
                return BaseRVFragment.this.getCells(viewType, (List<Object>) list);
            }
        });

        // Taken from the wrapper rather than built here, so mAdapter is the same instance the list
        // displays.
        mAdapter = mRV.getAdapter();

        //设置Toolbar
        View toolBar = getToolbar();
        if (toolBar != null) {
            // Detaching first lets a view that already has a parent be re-added; addView throws
            // for a child that still has a parent.
            ViewUtil.removeParent(toolBar);
            mBinding.flToolbarContainer.addView(toolBar);
        }

        //获取BottomView
        View bottomView = getBottomView();
        if (bottomView != null) {
            ViewUtil.removeParent(bottomView);
            mBinding.flBottomContainer.addView(bottomView);
        }

    }


    /**************************RecyclerView方法封装******************************************************************/
    public void smoothScrollTo(int dx, int dy) {
        mRV.smoothScrollTo(dx, dy);
    }

    public void smoothScrollToPosition(int position) {
        mRV.smoothScrollToPosition(position);
    }


    public void hideTipsCell() {
        mRV.hideTipsCell();
    }

    public void showLoading() {
        mRV.showLoading();
    }

    public void showLoadMore() {
        mRV.showLoadMore();
    }

    public void showNoMore() {
        mRV.showNoMore();
    }

    public void showEmpty() {
        mRV.showEmpty();
    }

    public void setRefreshing() {
        mRV.setRefreshing();
    }

    public void setRefreshOK() {
        mRV.setRefreshOK();
    }

    public void setRefreshFailed() {
        mRV.setRefreshFailed();
    }

    protected RecyclerView.LayoutManager getLayoutManger() {
        return mRV.getRv().getLayoutManager();
    }

    /**
     * 下拉刷新
     */
    protected void onPullRefresh() {
        mViewModel.refresh();
    }

    /**
     * 加载更多
     */
    protected void onLoadMore() {
        mViewModel.loadMore();
    }

    /**
     * 关闭下拉刷新
     */
    protected void disableRefreshView() {
        mRV.disableRefreshView();
    }

    protected void onItemClick(ICell cell) {

    }


    protected boolean onItemLongClick(ICell cell) {
        return false;
    }

    protected View getToolbar() {
        return null;
    }

    protected View getBottomView() {
        return null;
    }

    protected RecyclerView.LayoutManager initLayoutManger() {
        // Null by default; subclasses return a manager to control how the cells are laid out.
        return null;
    }


    protected List<ICell> getCells(int viewType, @NotNull List<Object> list) {
        // The default ignores viewType, so subclasses with one kind of cell override only the
        // single-argument form.
        return getCells(list);
    }

    protected List<ICell> getCells(@NotNull List<Object> list) {
        // The default gives an empty list, so a subclass that overrides neither form shows no
        // cells.
        return new ArrayList<>();
    }


}
