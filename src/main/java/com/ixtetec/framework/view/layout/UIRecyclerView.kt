/*
 * Wraps a refreshable RecyclerView and drives it from a BaseRVViewModel. The init block wires the
 * adapter, layout manager, scroll tracking and pull-to-refresh, then observes the view model's
 * LiveData streams. Load-error and has-update events either close the refresh header or choose
 * which tips cell the adapter shows: net error, no more, empty, load more or loading. Add, insert,
 * refresh and remove events turn data into cells through the Listener and edit the adapter's cell
 * list. mIsRefreshing decides which of these two paths an event takes, and the scroll totals feed
 * the scroll helpers.
 */
package com.ixtetec.framework.view.layout

import android.arch.lifecycle.Observer
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import com.ixtetec.device.R
import com.ixtetec.device.databinding.UiRecyclerViewBinding
import com.ixtetec.framework.base.BaseActivity
import com.ixtetec.framework.base.BaseLiveDataUIView
import com.ixtetec.framework.base.basefragment.BaseFragment
import com.ixtetec.framework.base.baseviewmodel.BaseRVViewModel
import com.ixtetec.framework.view.recyclerview.ICell
import com.ixtetec.framework.view.recyclerview.NetErrorCell
import com.ixtetec.framework.view.recyclerview.RVBaseCell
import com.ixtetec.framework.view.recyclerview.RVLoadMoreCommonAdapter
import com.ixtetec.framework.view.refresh.RefreshBaseView
import java.lang.reflect.ParameterizedType
import java.util.ArrayList
import kotlin.math.abs

class UIRecyclerView<A : RVLoadMoreCommonAdapter>(context: BaseActivity<*>,
                                                  owner: BaseFragment,
                                                  binding: UiRecyclerViewBinding?,
                                                  vm: BaseRVViewModel,
                                                  private var mListener: Listener?)
    : BaseLiveDataUIView<UiRecyclerViewBinding>(context, owner, binding, vm) {

    /**
     * True from a pull-to-refresh until the view model reports success or failure. While it is
     * true, has-update and load-error events only close the refresh header.
     */
    internal var mIsRefreshing = false

    /**
     * Reads the base class's mViewModel as a BaseRVViewModel on first use, so any other type fails
     * here with a ClassCastException.
     */
    private val mRVViewModel by lazy { mViewModel as BaseRVViewModel }

    /**
     * Running scroll totals in pixels, summed from each onScrolled dx and dy. smoothScrollTo and
     * the paged position search measure distances against them.
     */
    var offsetX = 0
    var offsetY = 0

    override fun getLayoutId(): Int {
        return R.layout.ui_recycler_view
    }

    // region RV

    val rv by lazy {
        mBinding.rv
    }

    /**
     * Lazy, but the init block reads it first, so the adapter is built during construction.
     */
    val adapter: A by lazy {
        initAdapter()
    }

    // Instantiates the adapter type given as a type argument of the superclass, else the default adapter
    private fun initAdapter(): A {
        // Looks through the type arguments of the direct generic superclass for the first
        // RVLoadMoreCommonAdapter subtype. If instantiating it throws, the error is printed and
        // the search goes on.
        val types = (javaClass.genericSuperclass as ParameterizedType?)?.actualTypeArguments
        types?.forEach {
            val c = it as Class<*>
            if (RVLoadMoreCommonAdapter::class.java.isAssignableFrom(c)) {
                try {
                    return c.newInstance() as A
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        return RVLoadMoreCommonAdapter() as A
    }

    /**
     * Used when there is no Listener or it returns null: a vertical linear list.
     */
    private fun initLayoutManger(): RecyclerView.LayoutManager {
        val manager = LinearLayoutManager(mContext)
        manager.orientation = RecyclerView.VERTICAL
        return manager
    }
    // endregion RV

    // region Refresh

    private fun onPullRefresh() {
        mRVViewModel.refresh()
    }

    internal fun onLoadMore() {
        mRVViewModel.loadMore()
    }
    // endregion Refresh

    private fun getCells(startIndex: Int, data: List<*>?): List<ICell> {
        // Maps view-model data to cells through the Listener. A missing listener or a null result
        // yields no cells.
        return mListener?.getCells(startIndex, data) ?: emptyList()
    }

    /**
     * Host callbacks for click routing, an optional layout manager and the data-to-cell mapping.
     * startIndex is the adapter position the new cells will take.
     */
    interface Listener {

        fun itemOnClick(cell: ICell)

        fun itemOnLongClick(cell: ICell): Boolean

        fun initLayoutManger(): RecyclerView.LayoutManager?

        fun getCells(startIndex: Int, data: List<*>?): List<ICell>?
    }

    /**
     * Turns off pull-to-refresh by putting the RecyclerView where the refresh container was,
     * reusing the container's layout params. The rv must be detached from refreshView before the
     * root can take it as a child.
     */
    fun disableRefreshView() {
        val lp = mBinding.refreshView.layoutParams
        mBinding.root.removeView(mBinding.refreshView)
        mBinding.refreshView.removeView(mBinding.rv)
        mBinding.root.addView(mBinding.rv, lp)
    }

    /**
     * Jumps instantly over all but one viewport of the distance and smooth-scrolls the rest.
     * Example: offsetY 0, y 2500, height 1000 gives dy 2500, clamped to 1000; scrollBy moves 1500
     * at once, then smoothScrollBy animates the last 1000.
     */
    fun smoothScrollTo(x: Int, y: Int) {
        var dy = y - offsetY
        var dx = x - offsetX

        val abs = abs(dy)
        val needPreScrollBy = if (abs > mBinding.rv.height) {
            if (dy > 0) dy = mBinding.rv.height
            else dy = -mBinding.rv.height
            y - dy - offsetY
        } else {
            0
        }

        val abs1 = abs(dx)
        val needPreScrollBx = if (abs1 > mBinding.rv.width) {
            if (dx > 0) dx = mBinding.rv.width
            else dx = -mBinding.rv.width
            x - dx - offsetX
        } else {
            0
        }

        if (needPreScrollBx != 0 || needPreScrollBy != 0) {
            mBinding.rv.scrollBy(needPreScrollBx, needPreScrollBy)
        }

        mBinding.rv.smoothScrollBy(dx, dy)
    }

    /**
     * Out-of-range positions are ignored. Without a layout manager it jumps straight to pos. If
     * pos is already laid out, it smooth-scrolls directly. Otherwise it uses the first attached
     * child to pick a direction for the paged search.
     */
    fun smoothScrollToPosition(pos: Int) {
        if (pos < 0 || pos >= adapter.itemCount) {
            return;
        }

        val layoutManager = mBinding.rv.layoutManager
        if(layoutManager == null){
            mBinding.rv.scrollToPosition(pos)
            return
        }

        if(layoutManager.findViewByPosition(pos) != null){
            mBinding.rv.smoothScrollToPosition(pos)
            return
        }

        val child = mBinding.rv.getChildAt(0)
        // An empty list counts as position 0.
        val position = if (child == null) 0 else layoutManager.getPosition(child)

        if (position == pos) {
            mBinding.rv.smoothScrollToPosition(pos)
            return
        }

        // A first child past pos means the target lies before it, so the direction is -1.
        smoothScrollToPosition(pos, if (position > pos) -1 else 1)
    }

    /**
     * Jumps one full viewport at a time until the layout manager has a view for pos, then
     * smooth-scrolls the final stretch. offset records the starting total so that part of the
     * jumped distance can be undone before the animation.
     */
    private fun smoothScrollToPosition(pos: Int, direction: Int) {
        val layoutManager = mBinding.rv.layoutManager
        if(layoutManager == null){
            return
        }

        val offset = if(layoutManager.canScrollVertically()) offsetY else offsetX
        val dis = if(layoutManager.canScrollVertically()) mBinding.rv.height else mBinding.rv.width

        if (dis == 0) {
            mBinding.rv.scrollToPosition(pos)
            return
        }

        var dy = if (direction > 0) dis else -dis

        // In reversed linear, grid or staggered layouts, scrolling runs opposite to item order, so
        // the step sign flips.
        if(layoutManager is LinearLayoutManager && layoutManager.reverseLayout){
            dy = -dy
        } else if(layoutManager is GridLayoutManager && layoutManager.reverseLayout){
            dy = -dy
        }else if(layoutManager is StaggeredGridLayoutManager && layoutManager.reverseLayout){
            dy = -dy
        }

        while (true){
            if(layoutManager.findViewByPosition(pos) != null) {
                val toffset = if(layoutManager.canScrollVertically()) offsetY else offsetX
                // Example, going forward with height 1000: after three jumps toffset - offset is
                // 3000. It scrolls back min(1000, 3000) = 1000, which leaves one viewport for
                // smoothScrollToPosition to animate.
                if (toffset != offset) {
                    val back = if (dy > 0) Math.min(dy, toffset-offset) else Math.max(dy, toffset-offset)
                    if(layoutManager.canScrollVertically()){
                        mBinding.rv.scrollBy(0, -back)
                    }else{
                        mBinding.rv.scrollBy(-back, 0)
                    }
                }
                mBinding.rv.smoothScrollToPosition(pos)
                return
            }
            if(layoutManager.canScrollVertically()){
                mBinding.rv.scrollBy(0, dy)
            }else{
                mBinding.rv.scrollBy(dy, 0)
            }

        }
    }


    fun hideTipsCell() {
        adapter.hideTipsCell()
    }

    fun showLoading() {
        adapter.showLoading()
    }

    /**
     * If the footer was not showing yet, it only shows it and leaves loading to the adapter's
     * loadMore callback. If it was already showing, a page has just been answered, and the delayed
     * check below keeps loading while the footer stays visible.
     */
    fun showLoadMore() {
        if (!adapter.isShowLoadMore) {
            adapter.showLoadMore()
            return
        }

        adapter.showLoadMore()
        // If the last item is still visible after the delay, load more right away
        mBinding.root.postDelayed({
            val rv = mBinding.rv
            val layoutManager = rv.layoutManager
            if (adapter.isShowLoadMore && layoutManager != null) {
                val v = layoutManager.findViewByPosition(adapter.itemCount - 1)
                if (v != null) {
                    onLoadMore()
                }
            }
        }, 300)
    }

    fun showNoMore() {
        adapter.showNoMore()
    }

    fun showEmpty() {
        adapter.showEmpty()
    }

    /**
     * setRefreshing, setRefreshOK and setRefreshFailed keep mIsRefreshing in step with the refresh
     * header.
     */
    fun setRefreshing() {
        mIsRefreshing = true
        mBinding.refreshView.refreshing()
    }

    fun setRefreshOK() {
        mIsRefreshing = false
        mBinding.refreshView.finishRefresh(true)
    }

    fun setRefreshFailed() {
        mIsRefreshing = false
        mBinding.refreshView.finishRefresh(false)
    }

    init {
        adapter.setICellListener(object : ICell.ItemClickListener {
            override fun itemOnClick(cell: ICell) {
                mListener?.itemOnClick(cell)
            }

            override fun itemOnLongClick(cell: ICell): Boolean {
                return mListener?.itemOnLongClick(cell) ?: false
            }
        })

        adapter.setAdapterListener(object : RVLoadMoreCommonAdapter.AdapterListener {
            override fun loadMore() {
                // Loading is deferred by 300 ms on the main thread instead of running inside the
                // adapter callback.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    onLoadMore()
                }, 300)
            }
        })

        // The Listener's manager is used first; null falls back to the vertical default.
        mBinding.rv.layoutManager = mListener?.initLayoutManger() ?: initLayoutManger()
        mBinding.rv.adapter = adapter
        mBinding.rv.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                offsetX += dx
                offsetY += dy
            }
        })

        mBinding.refreshView.setRefreshListener(object : RefreshBaseView.RefreshListener {
            override fun onRefresh() {
                // The flag is set before the view model is asked, so the events that follow close
                // the header instead of changing the tips cell.
                setRefreshing()
                onPullRefresh()
                hideTipsCell()
            }
        })

        // Events are dropped while the owner is not visible. An error during a refresh only fails
        // the header. Otherwise a net-error cell is shown. Its retry shows the final state when
        // hasUpdate is false; else it requests another page and shows load-more or loading,
        // depending on whether any cells exist.
        mRVViewModel.isLoadErr.observe(mOwner, Observer {
            if (!mOwner.isVisible) {
                return@Observer
            }

            // A null value throws here, and false is ignored.
            if (it!!) {
                if (mIsRefreshing) {
                    setRefreshFailed()
                } else {
                    adapter.setOnNetErrorRetry(object : NetErrorCell.Callback {
                        override fun retry() {
                            // Only an explicit false means there is no more data; null or true
                            // leads to another load.
                            if (mRVViewModel.hasUpdate.value != null && !mRVViewModel.hasUpdate.value!!) {
                                if (adapter.cells.size > 0) {
                                    showNoMore()
                                } else {
                                    showEmpty()
                                }
                            } else {
                                mRVViewModel.loadMore()
                                if (adapter.cells.size > 0) {
                                    showLoadMore()
                                } else {
                                    showLoading()
                                }
                            }
                        }
                    })
                    adapter.showNetError()
                }
            }
        })

        // During a refresh, any value just ends it successfully. Otherwise false, posted to run
        // later on the root's message queue, shows no-more or empty, and true shows load-more or
        // loading.
        mRVViewModel.hasUpdate.observe(mOwner, Observer {
            if (!mOwner.isVisible) {
                return@Observer
            }

            if (mIsRefreshing) {
                setRefreshOK()
            } else if (!it!!) {
                mBinding.root.post {
                    if (adapter.cells.size > 0) {
                        showNoMore()
                    } else {
                        showEmpty()
                    }
                }
            } else {
                if (adapter.cells.size > 0) {
                    showLoadMore()
                } else {
                    showLoading()
                }
            }
        })

        // New cells are appended; their start index is the current cell count.
        mRVViewModel.addData.observe(mOwner, Observer {
            adapter.addAll(getCells(adapter.cells.size, it))
        })

        // Each map entry pairs an insert position with the data to place there, applied in the
        // map's iteration order.
        mRVViewModel.insertData.observe(mOwner, Observer {
            it?.forEach { entry ->
                val key = entry.key
                val value = entry.value
                adapter.addAll(key, getCells(key, value))
            }
        })

        // Replaces every cell, then jumps to the top only when adapter.getCellPosition(0) returns
        // 0.
        mRVViewModel.refreshData.observe(mOwner, Observer {
            adapter.setCells(getCells(0, it))
            if (adapter.getCellPosition(0) == 0) {
                mBinding.rv.scrollToPosition(0)
            }
        })

        // Cells are matched to removal ids by equality with RVBaseCell.data, and cells of other
        // types are skipped. Each id is used once, so a duplicated id matches two cells, and the
        // scan stops when every id is matched. If no cells remain, the empty cell is shown.
        mRVViewModel.removeData.observe(mOwner, Observer {
            val removeIds = ArrayList(it!!)
            val position = mutableListOf<Int>()
            for (i: Int in 0 until adapter.cells.size) {
                val rvBaseCell = adapter.cells[i] as? RVBaseCell<*, *>
                if(rvBaseCell == null){
                    continue
                }
                val index = removeIds.indexOf(rvBaseCell.data)
                if(index>=0){
                    position.add(i)
                    removeIds.removeAt(index)
                    if(removeIds.isEmpty()){
                        break
                    }
                }
            }
            position.asReversed().forEach {
                adapter.remove(it)
            }
            if(adapter.cells.isEmpty()){
                adapter.showEmpty()
            }
        })

        // Null positions are ignored. scrollPos jumps directly, while smoothScrollPos goes through
        // the paged smooth scroll.
        mRVViewModel.scrollPos.observe(mOwner, Observer {
            val rv = mBinding.rv
            if(it != null){
                rv.scrollToPosition(it)
            }
        })

        mRVViewModel.smoothScrollPos.observe(mOwner, Observer {
            if(it!= null){
                smoothScrollToPosition(it)
            }
        })
    }

}
