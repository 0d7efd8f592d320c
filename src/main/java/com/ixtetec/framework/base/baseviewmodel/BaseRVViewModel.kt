/*
 * Keeps mCurData, a copy of the rows shown in a RecyclerView, in step with LiveData events that
 * tell the view how to change it: append, insert at positions, remove or replace. loadMore waits
 * 300 ms on the main looper, appends what onLoadData returns, and calls onLoadMore only when that
 * batch is empty and hasUpdate is still true. refresh clears the list, sets hasUpdate to true and
 * leaves reloading to onRefresh.
 */
package com.ixtetec.framework.base.baseviewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import java.util.SortedMap

open class BaseRVViewModel : BaseViewModel(){

    protected val mAddData = MutableLiveData<List<Any>>()
    protected val mInsertData = MutableLiveData<SortedMap<Int, List<Any>>>()
    protected val mRemoveData = MutableLiveData<List<Any>>()
    protected val mRefreshData = MutableLiveData<List<Any>>()
    protected var mHasUpdate = MutableLiveData<Boolean>()
    protected var mIsLoadErr = MutableLiveData<Boolean>()
    protected var mScrollPos = MutableLiveData<Int>()
    protected var mSmoothScrollPos = MutableLiveData<Int>()

    protected val mCurData = mutableListOf<Any>()

    val addData: LiveData<List<Any>>
        get() = mAddData
    val insertData: LiveData<SortedMap<Int, List<Any>>>
        get() = mInsertData
    val removeData: LiveData<List<Any>>
        get() = mRemoveData
    val refreshData: LiveData<List<Any>>
        get() = mRefreshData

    val hasUpdate: LiveData<Boolean>
        get() = mHasUpdate
    val isLoadErr: LiveData<Boolean>
        get() = mIsLoadErr
    val scrollPos: LiveData<Int>
        get() = mScrollPos
    val smoothScrollPos: LiveData<Int>
        get() = mSmoothScrollPos

    override fun initBundle(bundle: Bundle?) {
        super.initBundle(bundle)
    }

    protected fun addData(data : List<Any>){
        mCurData.addAll(data)
        mAddData.setValue(data)
    }

    /**
     * Keys are visited in ascending order, and each index applies to the list as already changed
     * by smaller keys: [a,b] with {0:[x], 2:[y]} gives [x,a,b], then [x,a,y,b]. A key larger than
     * the current size makes addAll throw.
     */
    protected fun insertData(data : SortedMap<Int, List<Any>>){
        for(key in data.keys){
            data.get(key)?.let { mCurData.addAll(key, it) }
        }
        mInsertData.setValue(data)
    }

    /**
     * removeAll drops every element equal to one in data; observers get postData when it is given,
     * otherwise data.
     */
    protected  fun removeData(data : List<Any> , postData : List<Any>?){
        mCurData.removeAll(data)
        mRemoveData.setValue(postData ?: data  )
    }

    protected fun refreshData(data: List<Any>) {
        mCurData.clear()
        mCurData.addAll(data)
        mRefreshData.setValue(data)
    }

    protected open fun onRefresh(){

    }

    protected open fun onLoadData() : List<Any>{
        return emptyList()
    }
    protected open fun onLoadMore(){

    }

    /**
     * An empty list gets a full refresh, so [a,b] becomes the whole list; a non-empty one gets an
     * append.
     */
    protected fun addDataToView(addCells : List<Any>){
        if(mCurData.isEmpty()){
            refreshData(addCells)
        }else{
            addData(addCells)
        }
    }

    fun loadMore(){
        Handler(Looper.getMainLooper()).postDelayed({
            val data = onLoadData()
            addDataToView(data)
            if (data.isEmpty() && mHasUpdate.value == true) {
                onLoadMore()
            }else{
                // Setting the same value again still makes LiveData notify active observers, so
                // they learn the load has finished.
                mHasUpdate.value = mHasUpdate.value
            }
        }, 300)
    }

    fun refresh(){
        mCurData.clear()
        mHasUpdate.value = true
        onRefresh()
    }
}
