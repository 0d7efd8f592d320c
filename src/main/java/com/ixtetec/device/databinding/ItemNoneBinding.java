/*
 * Binding for the item_none layout, a list row that shows nothing.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class ItemNoneBinding extends ViewDataBinding {
  public ItemNoneBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
