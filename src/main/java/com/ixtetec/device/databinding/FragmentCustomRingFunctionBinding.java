package com.ixtetec.device.databinding;

import android.view.View;

import android.support.annotation.NonNull;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

import com.ixtetec.framework.view.UIHead;

/**
 * Binding for the custom ring function screen: a UIHead header and a RecyclerView, both fixed in
 * the constructor.
 */
public abstract class FragmentCustomRingFunctionBinding extends ViewDataBinding {
  @NonNull
  public final UIHead uiHead;

  @NonNull
  public final RecyclerView recyclerView;

  public FragmentCustomRingFunctionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, UIHead uiHead, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.uiHead = uiHead;
    this.recyclerView = recyclerView;
  }
}
