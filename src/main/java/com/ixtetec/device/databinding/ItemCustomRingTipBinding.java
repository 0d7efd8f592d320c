/*
 * Binding for the item_custom_ring_tip layout, the tip under the custom ring function list.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class ItemCustomRingTipBinding extends ViewDataBinding {
  public ItemCustomRingTipBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
