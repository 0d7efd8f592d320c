/*
 * Binding for the item_load_more layout, the load-more row of a list: one text.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

public abstract class ItemLoadMoreBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvText;

  public ItemLoadMoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvText = tvText;
  }
}
