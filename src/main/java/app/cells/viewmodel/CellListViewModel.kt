/*
 * Holds a list of cells for a paged list screen and publishes each change through LiveData.
 * Subclasses supply data by overriding fetchCells, onRefresh and onLoadMore. submitCells then
 * either replaces or extends the held list and emits on refreshedCells or appendedCells. loadMore
 * fetches on the main thread after a delay, and refresh clears the list so that the next
 * submission counts as a replacement.
 */
package app.cells.viewmodel

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.SortedMap

open class CellListViewModel : BaseViewModel(){
    private val cells = mutableListOf<Any>()

    private val appendedCells = MutableLiveData<List<Any>>()
    private val cellsByPage = MutableLiveData<SortedMap<Int, List<Any>>>()
    private val pendingCells = MutableLiveData<List<Any>>()
    private val refreshedCells = MutableLiveData<List<Any>>()

    private var hasMore = MutableLiveData(true)

    private var loadError = MutableLiveData(false)
    private var scrollPosition = MutableLiveData(0)
    private var smoothScrollPosition = MutableLiveData(0)

    fun getMutableHasMore() = hasMore

    fun getAppendedCells(): LiveData<List<Any>> = appendedCells

    fun getCellsByPage(): LiveData<SortedMap<Int, List<Any>>> = cellsByPage

    fun getPendingCells(): LiveData<List<Any>> = pendingCells

    fun getRefreshedCells(): LiveData<List<Any>> = refreshedCells

    fun getHasMore(): LiveData<Boolean> {
        return hasMore
    }

    fun getLoading(): LiveData<Boolean> {
        return loadError
    }


    fun getPageIndex(): LiveData<Int> = scrollPosition

    fun getPageSize(): LiveData<Int> = smoothScrollPosition

    override fun onArgumentsReceived(bundle: Bundle?) {
        super.onArgumentsReceived(bundle)
    }

    open fun onRefresh() {

    }

    open fun fetchCells(): List<Any> {
        return emptyList()
    }

    /**
     * 添加数据
     */
    fun appendCells(data: List<Any>) {
        cells.addAll(data)
        // Only the new batch is emitted, not the whole list, and setting value must happen on the
        // main thread.
        appendedCells.value = data
    }

    open fun onLoadMore() {

    }

    /**
     * 替换数据
     */
    fun replaceCells(data: List<Any>) {
        cells.clear()
        cells.addAll(data)
        refreshedCells.value = data
    }

    fun submitCells(addCells: List<Any>) {
        // Example: with an empty list, [a, b] replaces it and emits on refreshedCells; a later [c]
        // appends, emitting [c] while cells becomes [a, b, c].
        if (cells.isEmpty()) {
            replaceCells(addCells)
        } else {
            appendCells(addCells)
        }
    }

    fun loadMore() {
        //loadMore中在获取数据和请求更多数据之间徘徊
        Handler(Looper.getMainLooper()).postDelayed({
            //加载更多
            val newCells = fetchCells()
            //提交新增数据
            submitCells(newCells)
            // An empty fetch while hasMore is true hands off to onLoadMore; otherwise hasMore is
            // set to its own value so that observers receive it again.
            if (newCells.isEmpty() && getMutableHasMore().value == true) {
                onLoadMore()
            } else {
                //重新发送当前值以通知观察者
                getMutableHasMore().value = getMutableHasMore().value
            }
        }, 300)
    }

    fun refresh(){
        cells.clear()
        hasMore.value = true
        onRefresh()
    }
}
