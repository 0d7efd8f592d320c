/*
 * Defines the contract every list row meets so RVBaseAdapter can create, bind and recycle rows
 * without knowing their concrete type. The adapter asks a cell for its view type and holder, binds
 * it (fully or with payloads), forwards attach and detach events, and runs the cell's click hooks
 * before the shared ItemClickListener.
 */
package com.ixtetec.framework.view.recyclerview;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import java.util.List;

/**
 * recycler view adapter 的 item, 处理界面和数据符合操作
 */
public interface ICell {
    // methods used in adapter
    /**
     * 最好猜一个唯一的ViewType值
     */
    int getViewType();

    /**
     * 根据viewType返回不同的viewHolder
     */
    RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * 绑定数据
     */
    void onBindViewHolder(@NonNull RVBaseViewHolder holder, int position);

    /**
     * 带payloads的局部刷新
     */
    void onBindViewHolder(@NonNull RVBaseViewHolder holder, int position, @NonNull List<Object> payloads);

    /**
     * item进入窗口
     */
    void onViewAttachedToWindow();

    /**
     * item离开窗口
     */
    void onViewDetachedFromWindow();

    int getLayoutId();

    /**
     * Returning true consumes the click, so the adapter's ItemClickListener is not called for it.
     */
    boolean onItemClick();

    boolean onItemLongClick();

    /**
     * 清除不需要的数据(绑定等)
     */
    void releaseResource();

    /**
     * These comparison hooks exist for list diffing; RVBaseCell treats same layout plus equal data
     * as the same item.
     */
    boolean areItemsTheSame(ICell cell);

    boolean areContentsTheSame(ICell cell);

    Object getChangePayload(ICell cell);

    interface ItemClickListener {
        /**
         * 列表的item点击事件
         * @param cell 数据
         */
        void itemOnClick(ICell cell);

        boolean itemOnLongClick(ICell cell);
    }
}
