/*
 * Binding for the item_no_more layout, the no-more row of a list: one text.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

public abstract class ItemNoMoreBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvText;

  public ItemNoMoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvText = tvText;
  }
}
