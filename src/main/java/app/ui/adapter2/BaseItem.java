/*
 * Base for list items that bind one data object into a data-binding layout and keep a two-way link
 * with the holder they occupy. bindItem moves a holder from its previous item to this one, calls
 * the onBindData hook, and registers with EventBusUtils so receiveEvent gets MessageEvent posts on
 * the main thread. unbind undoes all three. Subclasses supply getLayoutId and onBindData.
 */
package app.ui.adapter2;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.event.EventBusUtils;
import app.event.MessageEvent;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public abstract class BaseItem<T, B extends ViewDataBinding> implements AdapterItem {

    public final String className = this.getClass().getSimpleName();

    public ItemViewHolder holder = null;

    public T data;

    public B binding;

    public BaseItem(@NotNull T data) {
        this.data = data;
    }

    public T getData() {
        return this.data;
    }


    /**
     * The layout id doubles as view type, so items sharing a layout share recycled holders.
     */
    public int getViewType() {
        return this.getLayoutId();
    }

    public ItemViewHolder createViewHolder(ViewGroup parent, int viewType) {
        ViewDataBinding itemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), this.getLayoutId(), parent, false);
        return new ItemViewHolder(itemBinding);
    }

    @CallSuper
    public void bindItem(@NonNull ItemViewHolder holder, int position) {
        // If the holder is still bound to another item, that item first drops its event bus
        // registration and its references.
        if (holder.boundItem != null && holder.boundItem != this) {
            holder.boundItem.unbind();
        }

        // Binding an item to the holder it already holds does nothing, so its data is not redrawn.
        // this.unbind() then releases any holder this item held before.
        if (holder.boundItem != this) {
            this.unbind();
            holder.boundItem = this;
            this.holder = holder;
            this.binding = (B) holder.binding;
            // onBindData is skipped for null data, as with the status items StatusAdapter builds.
            if (this.data != null && this.binding != null) {
                this.onBindData(holder, position);
            }

            if (this.needsEventBus()) {
                EventBusUtils.register2(this);
            }
        }

    }


    public void bindItem(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
    }

    @CallSuper
    public void unbind() {
        if (this.needsEventBus()) {
            EventBusUtils.unregister2(this);
        }

        this.binding = null;
        if (this.holder != null) {
            this.holder.boundItem = null;
            this.holder = null;
        }

    }

    public void onAttached() {
    }

    public void onDetached() {
    }


    public boolean needsEventBus() {
        return true;
    }

    public void onBindData(@NonNull ItemViewHolder holder, int position) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(MessageEvent event) {
    }


    public boolean isLocked() {
        return false;
    }
}
