/*
 * Holds typed references to a fragment layout with toolbar and bottom frame containers around an
 * included recycler-view binding, all under a root relative layout. The constructor only stores
 * the references it is given; a concrete subclass supplies them.
 */
package com.ixtetec.device.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import android.support.annotation.NonNull;
import android.databinding.ViewDataBinding;

public abstract class FragmentBaseRvBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout flBottomContainer;

  @NonNull
  public final FrameLayout flToolbarContainer;

  @NonNull
  public final UiRecyclerViewBinding refreshView;

  @NonNull
  public final RelativeLayout rootLayout;

  public FragmentBaseRvBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flBottomContainer, FrameLayout flToolbarContainer,
      UiRecyclerViewBinding refreshView, RelativeLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flBottomContainer = flBottomContainer;
    this.flToolbarContainer = flToolbarContainer;
    this.refreshView = refreshView;
    this.rootLayout = rootLayout;
  }
}
