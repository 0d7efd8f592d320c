/*
 * Gives typed access to the ui_watch_list_toolbar layout, which holds a UIHead header and the
 * LinearLayout that contains the content. The static inflate and bind methods create the binding
 * or attach it to a view through the data-binding runtime, and the concrete subclass fills the two
 * final view fields from the mapped views.
 */
package com.ixtetec.device.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixtetec.device.R;
import com.ixtetec.framework.view.UIHead;

public abstract class UiWatchListToolbarBinding extends ViewDataBinding {
  @NonNull
  public final UIHead head;

  @NonNull
  public final LinearLayout llContent;

  protected UiWatchListToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      UIHead head, LinearLayout llContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.head = head;
    this.llContent = llContent;
  }

  /**
   * Uses the default binding component. With attachToRoot false, root only supplies layout
   * parameters and the caller must add the view itself.
   */
  @NonNull
  public static UiWatchListToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static UiWatchListToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<UiWatchListToolbarBinding>inflateInternal(inflater, R.layout.ui_watch_list_toolbar, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the returned root view gets no layout parameters from a
   * container until it is added to one.
   */
  @NonNull
  public static UiWatchListToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static UiWatchListToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<UiWatchListToolbarBinding>inflateInternal(inflater, R.layout.ui_watch_list_toolbar, null, false, component);
  }

  /**
   * Attaches to a view that is already inflated. The view must come from ui_watch_list_toolbar,
   * because the cast assumes that layout's binding.
   */
  public static UiWatchListToolbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UiWatchListToolbarBinding bind(@NonNull View view, @Nullable Object component) {
    return (UiWatchListToolbarBinding)bind(component, view, R.layout.ui_watch_list_toolbar);
  }
}
