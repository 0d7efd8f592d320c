/*
 * Abstract holder for one watch-plate list item's views: an install button, a network image, a
 * text label and their ConstraintLayout, each fixed once at construction.
 */
package com.ixtetec.device.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.databinding.ViewDataBinding;

import com.ixtetec.framework.view.NetworkImageView;

public abstract class IxtetecItemWatchPlateBinding extends ViewDataBinding {
  @NonNull
  public final Button btInstall;

  @NonNull
  public final NetworkImageView ivImage;

  @NonNull
  public final TextView ivText;

  @NonNull
  public final ConstraintLayout root;

  /**
   * Subclasses pass views already found in the inflated layout; the first three arguments go
   * straight to ViewDataBinding.
   */
  public IxtetecItemWatchPlateBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btInstall,
      NetworkImageView ivImage, TextView ivText, ConstraintLayout root) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btInstall = btInstall;
    this.ivImage = ivImage;
    this.ivText = ivText;
    this.root = root;
  }
}
