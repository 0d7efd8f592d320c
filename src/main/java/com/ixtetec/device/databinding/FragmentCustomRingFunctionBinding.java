/*
 * Holds typed references to a layout made of a UIHead title bar and a RecyclerView; the
 * constructor stores the views it is handed by a concrete subclass.
 */
package com.ixtetec.device.databinding;

import android.view.View;

import android.support.annotation.NonNull;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

import com.ixtetec.framework.view.UIHead;

public abstract class FragmentCustomRingFunctionBinding extends ViewDataBinding {
  @NonNull
  public final UIHead layoutTitle;

  @NonNull
  public final RecyclerView rv;

  public FragmentCustomRingFunctionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, UIHead layoutTitle, RecyclerView rv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutTitle = layoutTitle;
    this.rv = rv;
  }
}
