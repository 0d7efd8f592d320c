/*
 * Base list screen that inflates a shared recycler layout and connects it to the fragment's
 * CellListViewModel through RecyclerPageView. RecyclerPageView calls back through the anonymous
 * Callbacks into the overridable methods below: the layout manager, items built from each page of
 * data, and click and long-click handling. Optional header and footer views go into the toolbar
 * and bottom containers, and the adapter that RecyclerPageView creates is exposed as
 * itemController.
 */
package app.ui.fragment.base;

import app.cells.viewmodel.CellListViewModel;
import app.ui.adapter2.AdapterItem;
import app.ui.adapter2.StatusAdapter;
import app.ui.recycler.page.RecyclerPageView;
import app.util.ViewUtils;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.FragmentBaseRvBinding;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class BaseRecyclerFragment<VM extends CellListViewModel, A extends StatusAdapter> extends ViewModelFragment<FragmentBaseRvBinding, VM> {
    public RecyclerPageView<A> adapter = null;
    public A itemController;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_base_rv;
    }

    @Override
    @CallSuper
    public void onViewBound(@Nullable Bundle savedInstanceState) {
        // This runs from DataBindingFragment.onCreateView after binding is inflated, and viewModel
        // was already assigned in ViewModelFragment.onCreate, so both are ready to use here.
        adapter = new RecyclerPageView<>(
                activity, this, binding.uiRecyclerView, viewModel, new RecyclerPageView.Callbacks() {
            @Override
            public RecyclerView.LayoutManager createLayoutManager() {
                return BaseRecyclerFragment.this.createLayoutManager();
            }

            @Override
            public void onCellClicked(@NonNull AdapterItem it) {
                BaseRecyclerFragment.this.startFragment(it);
            }

            @Override
            public boolean onCellLongClicked(@NonNull AdapterItem it) {
                return BaseRecyclerFragment.this.onItemLongClick(it);
            }

            @Nullable
            @Override
            public List<AdapterItem> buildCells(int page, List<?> data) {
                // The page data is cast unchecked to List<Object>. By default buildPageItems
                // ignores the page number and delegates to buildItems.
                return BaseRecyclerFragment.this.buildPageItems(page, (List<Object>) data);
            }
        });

        //noinspection unchecked
        itemController = (A) adapter.getAdapter();

        View headerView;
        if ((headerView = getHeaderView()) != null) {
            // The view is detached from any current parent first, because addView throws
            // IllegalStateException for a view that already has a parent.
            ViewUtils.removeFromParent(headerView);
            binding.flToolbarContainer.addView(headerView);
        }

        View footerView;
        if ((footerView = getFooterView()) != null) {
            ViewUtils.removeFromParent(footerView);
            binding.flBottomContainer.addView(footerView);
        }
    }

    public List<AdapterItem> buildItems(@NotNull List<Object> data) {
        // Returns an immutable empty list, so a subclass that overrides neither builder shows no
        // items.
        return List.of();
    }

    public void startFragment(AdapterItem it) {

    }
    
    public boolean onItemLongClick(AdapterItem it) {
        return false;
    }


    public List<AdapterItem> buildPageItems(int page, @NotNull List<Object> data) {
        return buildItems(data);
    }

    public View getHeaderView() {
        return null;
    }

    public View getFooterView() {
        return null;
    }

    public RecyclerView.LayoutManager createLayoutManager() {
        return null;
    }
}
