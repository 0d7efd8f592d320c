/*
 * Binding for the item_net_error layout, the network-error row of a list: the message and a retry
 * button.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

public abstract class ItemNetErrorBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvRetry;

  @NonNull
  public final TextView tvText;

  public ItemNetErrorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvRetry,
      TextView tvText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvRetry = tvRetry;
    this.tvText = tvText;
  }
}
