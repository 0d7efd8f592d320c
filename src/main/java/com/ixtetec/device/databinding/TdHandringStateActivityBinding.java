/*
 * Abstract binding for a layout with no exposed views or variables; it only forwards its
 * constructor arguments to ViewDataBinding.
 */
package com.ixtetec.device.databinding;

import android.view.View;

import android.databinding.ViewDataBinding;

public abstract class TdHandringStateActivityBinding extends ViewDataBinding {
  public TdHandringStateActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
