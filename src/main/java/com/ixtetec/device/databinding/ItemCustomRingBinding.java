/*
 * Binding for the item_custom_ring layout, a group title of the custom ring function list.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class ItemCustomRingBinding extends ViewDataBinding {
  public ItemCustomRingBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
