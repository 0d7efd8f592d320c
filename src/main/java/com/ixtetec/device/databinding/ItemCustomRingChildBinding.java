/*
 * Binding for the item_custom_ring_child layout, one function of the custom ring function list: the
 * drag handle, the name and the add or remove button.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class ItemCustomRingChildBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivLeft;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final TextView tvContent;

  public ItemCustomRingChildBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivLeft,
      ImageView ivRight,
      TextView tvContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivLeft = ivLeft;
    this.ivRight = ivRight;
    this.tvContent = tvContent;
  }
}
