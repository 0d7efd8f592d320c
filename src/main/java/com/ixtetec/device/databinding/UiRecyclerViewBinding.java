/*
 * Binding for the ui_recycler_view layout of UIRecyclerView: the RecyclerView inside its pull-to-refresh
 * view, in a root that the list can be moved to.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import com.ixtetec.framework.view.refresh.TDRefreshView;

public abstract class UiRecyclerViewBinding extends ViewDataBinding {
  @NonNull
  public final TDRefreshView refreshView;

  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final RecyclerView rv;

  public UiRecyclerViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TDRefreshView refreshView,
      RelativeLayout root,
      RecyclerView rv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.refreshView = refreshView;
    this.root = root;
    this.rv = rv;
  }
}
