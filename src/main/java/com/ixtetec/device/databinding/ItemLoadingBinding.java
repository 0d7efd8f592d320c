/*
 * Binding for the item_loading layout, the loading row of a list: a spinner and text, in a container
 * that a custom loading view can replace.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class ItemLoadingBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout flContainer;

  @NonNull
  public final TextView tvText;

  public ItemLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flContainer,
      TextView tvText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flContainer = flContainer;
    this.tvText = tvText;
  }
}
