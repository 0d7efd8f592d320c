/*
 * Hosts a paged list screen: it binds a RecyclerView and a refresh view to a CellListViewModel and
 * drives a StatusAdapter whose footer shows loading, error, empty and no-more states. Observers in
 * init turn view-model events into adapter changes. Appended, per-page, refreshed and removed
 * cells are turned into adapter items through Callbacks.buildCells. The `refreshing` flag decides
 * whether the next loadError or hasMore result closes the pull-to-refresh view or updates the
 * adapter's status footer. Scroll offsets gathered by a scroll listener let scrollToCell jump far
 * through the list before animating the final approach.
 */
package app.ui.recycler.page

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.base.BaseBindingPage
import app.cells.viewmodel.CellListViewModel
import app.ui.adapter2.AdapterItem
import app.ui.adapter2.BaseItem
import app.ui.adapter2.NetErrorItem
import app.ui.adapter2.StatusAdapter
import app.ui.fragment.base.BaseFragment
import com.ixtetec.device.R
import com.ixtetec.device.databinding.UiRecyclerViewBinding
import com.ixtetec.framework.base.BaseActivity
import com.ixtetec.framework.view.refresh.RefreshBaseView
import java.lang.reflect.ParameterizedType

class RecyclerPageView<A : StatusAdapter>(
        context: BaseActivity<*>,
        owner: BaseFragment,
        viewBinding: UiRecyclerViewBinding?,
        vm: CellListViewModel,
        private var callbacks: Callbacks?)
    : BaseBindingPage<UiRecyclerViewBinding>(context, owner, viewBinding, vm) {

    override val layoutId: Int
        get() = R.layout.ui_recycler_view

    /**
     * Casts the presenter passed to the base page, so the presenter must be a CellListViewModel.
     */
    val viewModel: CellListViewModel by lazy {
        presenter as CellListViewModel
    }

    val recyclerView by lazy { binding.recyclerView }
    /**
     * Running sums of every dx and dy reported by the scroll listener set in init; scrollToCell
     * reads them to measure how far its own scrollBy calls moved the list.
     */
    var scrollX = 0
    var scrollY = 0
    /**
     * True from a pull-to-refresh until the next loadError or hasMore result closes the refresh
     * view.
     */
    private var refreshing = false

    /**
     * Lazy, but the init block reads it at once, so the adapter exists from construction on.
     */
    val adapter: A by lazy { createAdapter() }

    // Instantiates the adapter class given as a type argument of the superclass, else a plain StatusAdapter.
    @Suppress("UNCHECKED_CAST")
    private fun createAdapter(): A {
        var adapterClass = RecyclerPageView::class.java.genericSuperclass
        if (adapterClass != null) {
            adapterClass = adapterClass as ParameterizedType
            // Only the first type argument that can be built with a no-argument constructor is
            // used; a failing constructor is printed and the loop moves on to the next argument.
            adapterClass.actualTypeArguments.forEach {
                if (StatusAdapter::class.java.isAssignableFrom(it as Class<*>)) {
                    try {
                        return it.newInstance() as A
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return StatusAdapter() as A
    }

    /**
     * Used only when Callbacks is null or its createLayoutManager returns null.
     */
    fun createLayoutManager(): RecyclerView.LayoutManager {
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        return layoutManager
    }

    fun reloadData() {
        viewModel.loadMore()
    }

    fun refreshViewModel() {
        viewModel.refresh()
    }

    fun buildCells(pos: Int, list: List<Any>?): List<AdapterItem> {
        // A null Callbacks or a null result both become an empty list, so observers can always add
        // the result.
        return callbacks?.buildCells(pos, list) ?: emptyList()
    }

    fun scrollToCell(position: Int, direction: Int) {
        val layoutManager = binding.recyclerView.layoutManager ?: return
        val jumped = if (layoutManager.canScrollVertically()) scrollY else scrollX
        // Each jump is one full viewport, for example 1000 px for a list 1000 px tall; direction
        // picks its sign, and reverse layouts flip it again.
        var distance = if (layoutManager.canScrollVertically()) binding.recyclerView.height else binding.recyclerView.width
        distance = if (direction > 0) distance else -distance
        distance = if (layoutManager is LinearLayoutManager && layoutManager.reverseLayout
                || layoutManager is GridLayoutManager && layoutManager.reverseLayout
                || layoutManager is StaggeredGridLayoutManager && layoutManager.reverseLayout) -distance else distance
        // Scroll page by page until the target item is laid out
        while (layoutManager.findViewByPosition(position) == null) {
            // Stops once the target view is laid out, or when a jump leaves the offset unchanged,
            // which means the list has reached its edge. The offset is read from scrollX/scrollY,
            // so this depends on the scroll listener updating them during scrollBy.
            val before = if (layoutManager.canScrollVertically()) scrollY else scrollX
            if (layoutManager.canScrollVertically()) {
                binding.recyclerView.scrollBy(0, distance)
            } else {
                binding.recyclerView.scrollBy(distance, 0)
            }
            if ((if (layoutManager.canScrollVertically()) scrollY else scrollX) == before) break
        }
        val newJumped = if (layoutManager.canScrollVertically()) scrollY else scrollX
        // Steps back by at most one viewport so the smooth scroll below has a visible distance to
        // animate. Example: jumps covered 2000 px with distance 1000, so it scrolls back min(1000,
        // 2000) = 1000; going up, max(-1000, -2000) = -1000 is negated to +1000.
        if (newJumped != jumped) {
            if (layoutManager.canScrollVertically()) {
                binding.recyclerView.scrollBy(0,
                        -(if (distance > 0) Math.min(distance, newJumped - jumped) else Math.max(distance, newJumped - jumped)))
            } else {
                binding.recyclerView.scrollBy(
                        -(if (distance > 0) Math.min(distance, newJumped - jumped) else Math.max(distance, newJumped - jumped)), 0)
            }
        }
        binding.recyclerView.smoothScrollToPosition(position)
    }

    fun scrollToItem(position: Int) {
        // Out-of-range positions are ignored. Without a layout manager it jumps directly, and a
        // target that is already laid out is only smooth-scrolled.
        if (position < 0 || position >= adapter.itemCount) return
        val layoutManager = binding.recyclerView.layoutManager
        if (layoutManager == null) {
            binding.recyclerView.scrollToPosition(position)
            return
        }
        if (layoutManager.findViewByPosition(position) != null) {
            binding.recyclerView.smoothScrollToPosition(position)
            return
        }
        val first = binding.recyclerView.getChildAt(0)
        // The first attached child decides the direction. An empty RecyclerView counts as position
        // 0.
        val firstPosition = if (first == null) 0 else layoutManager.getPosition(first)
        if (firstPosition == position) {
            binding.recyclerView.smoothScrollToPosition(position)
            return
        }
        val direction = if (firstPosition > position) -1 else 1
        scrollToCell(position, direction)
    }

    fun loadNextPage() {
        adapter.hideStatus()
    }

    /**
     * On the first call it only shows the load-more footer. Later calls re-show it and, after 300
     * ms, load the next page only if the footer is still shown and the last adapter position is
     * laid out. With no items, position -1 finds no view, so nothing loads.
     */
    fun scrollToLastAfterLoad() {
        if (!adapter.isLoadMoreShown) {
            adapter.showLoadMore()
            return
        }
        adapter.showLoadMore()
        binding.root.postDelayed({
            val layoutManager = binding.recyclerView.layoutManager
            if (!adapter.isLoadMoreShown || layoutManager == null
                    || layoutManager.findViewByPosition(adapter.itemCount - 1) == null)
                return@postDelayed
            reloadData()
        }, 300)
    }

    fun showLoadMoreSuccess() {
        adapter.showNoMore()
    }

    fun showEndOfList() {
        adapter.showEmpty()
    }

    /**
     * Shows the adapter's loading state. Both observers and the retry handler call it when there
     * are no items but more can still be loaded.
     */
    fun showEmpty() {
        adapter.showLoading()
    }

    fun startRefreshing() {
        refreshing = true
        binding.refreshView.startRefresh()
    }

    fun finishRefreshing() {
        refreshing = false
        binding.refreshView.stopRefresh(true)
    }

    fun failRefreshing() {
        refreshing = false
        binding.refreshView.stopRefresh(false)
    }

    init {
        adapter.itemListener = object : AdapterItem.ItemListener {
            override fun onItemClick(cell: AdapterItem) {
                callbacks?.onCellClicked(cell)
            }

            override fun onItemLongClick(cell: AdapterItem): Boolean {
                return callbacks?.onCellLongClicked(cell) ?: false
            }
        }

        adapter.loadMoreListener = object : StatusAdapter.LoadMoreListener {
            override fun onLoadMore() {
                // The load request is delayed 300 ms on the main looper, the same delay
                // scrollToLastAfterLoad uses.
                Handler(Looper.getMainLooper()).postDelayed({
                    reloadData()
                }, 300)
            }
        }

        // The layout manager is set before the adapter, and callbacks may supply their own.
        binding.recyclerView.layoutManager = callbacks?.createLayoutManager() ?: createLayoutManager()
        binding.recyclerView.adapter = adapter
        binding.recyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollX += dx
                scrollY += dy
            }
        })
        binding.refreshView.setRefreshListener(object : RefreshBaseView.RefreshListener {
            override fun onRefresh() {
                // The flag is set first so the loadError and hasMore observers treat the next result
                // as a refresh outcome.
                startRefreshing()
                refreshViewModel()
                loadNextPage()
            }
        })
        viewModel.loadError.observe(owner.viewLifecycleOwner, { loadError ->
            if (!owner.isVisible) return@observe
            // Events are skipped while the owner fragment is not visible, and a false value is not
            // an error. A failure during a refresh only closes the refresh view as failed and
            // shows no error item.
            if (!loadError) return@observe
            if (refreshing) {
                failRefreshing()
                return@observe
            }
            // The retry handler is replaced on each error. On retry, if hasMore is known to be
            // false it shows the no-more or empty footer depending on whether items exist;
            // otherwise it requests the next page and shows the load-more footer, or the loading
            // state when the list is empty.
            adapter.retryListener = object : NetErrorItem.RetryListener {
                override fun onRetry() {
                    if (viewModel.hasMore.value != null && viewModel.hasMore.value == false) {
                        if (adapter.items.size > 0) {
                            showLoadMoreSuccess()
                        } else {
                            showEndOfList()
                        }
                    } else {
                        viewModel.loadMore()
                        if (adapter.items.size > 0) {
                            scrollToLastAfterLoad()
                        } else {
                            showEmpty()
                        }
                    }
                }
            }
            adapter.showError()
        })
        viewModel.hasMore.observe(owner.viewLifecycleOwner, { hasMore ->
            if (!owner.isVisible) return@observe
            if (refreshing) {
                finishRefreshing()
                return@observe
            }
            if (!hasMore) {
                // The no-more or empty footer is posted, so it runs after messages already queued
                // on the main thread.
                binding.rootLayout.post {
                    if (adapter.items.size > 0) {
                        showLoadMoreSuccess()
                    } else {
                        showEndOfList()
                    }
                }
            } else {
                if (adapter.items.size > 0) {
                    scrollToLastAfterLoad()
                } else {
                    showEmpty()
                }
            }
        })
        // Appended cells are built with the current item count as their start position.
        viewModel.appendedCells.observe(owner.viewLifecycleOwner, { cells ->
            adapter.addAll(buildCells(adapter.items.size, cells))
        })
        // Each map key is used as the insert position and also as the start position passed to
        // buildCells.
        viewModel.cellsByPage.observe(owner.viewLifecycleOwner, { pageSet ->
            pageSet.forEach { item ->
                adapter.insertAll(item.key, buildCells(item.key, item.value))
            }
        })
        viewModel.refreshedCells.observe(owner.viewLifecycleOwner, { cells ->
            adapter.setAll(buildCells(0, cells))
            // Jumps to the top only when toAdapterPosition(0) returns exactly 0.
            if (adapter.toAdapterPosition(0) in 0..0) {
                binding.recyclerView.scrollToPosition(0)
            }
        })
        viewModel.pendingCells.observe(owner.viewLifecycleOwner, { cells ->
            val list: MutableList<Any?> = ArrayList(cells)
            val delPosList: MutableList<Int> = ArrayList()
            for (pos in adapter.items.indices) {
                // Non-BaseItem entries are skipped. Each matched data value is removed from the
                // working list, so one pending entry removes at most one item, and the scan stops
                // once every entry has been matched.
                val item = adapter.items[pos] as? BaseItem<*> ?: continue
                val idx = list.indexOf(item.data)
                if (idx >= 0) {
                    delPosList.add(pos)
                    list.removeAt(idx)
                    if (list.isEmpty()) {
                        break
                    }
                }
            }
            // Removal goes from the highest index down, so earlier indices stay valid. For matches
            // at 1 and 4, item 4 is removed first and then item 1.
            for (pos in delPosList.asReversed()) {
                adapter.removeItem(pos)
            }
            if (adapter.items.isEmpty()) {
                adapter.showEmpty()
            }
        })
        // Jumps directly, while smoothScrollPosition goes through scrollToItem's range checks and
        // page jumps.
        viewModel.scrollPosition.observe(owner.viewLifecycleOwner, {
            binding.recyclerView.scrollToPosition(it)
        })
        viewModel.smoothScrollPosition.observe(owner.viewLifecycleOwner, {
            scrollToItem(it)
        })
    }

    /**
     * A null buildCells result becomes an empty list and a null createLayoutManager falls back to
     * a vertical LinearLayoutManager. The onCellLongClicked result is returned from the adapter's
     * long-click listener, and a null Callbacks returns false there.
     */
    interface Callbacks {
        fun buildCells(pos: Int, list: List<Any>?): List<AdapterItem>?
        fun createLayoutManager(): RecyclerView.LayoutManager?
        fun onCellClicked(cell: AdapterItem)
        fun onCellLongClicked(cell: AdapterItem): Boolean
    }
}
