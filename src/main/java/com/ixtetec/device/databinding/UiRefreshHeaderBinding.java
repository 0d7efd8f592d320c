/*
 * Binding for the ui_refresh_header layout of TDRefreshView: the pull arrow, spinner, tip and last
 * refresh time, and the row shown when a refresh ends.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The eight views are public final fields, each set once in the constructor and never replaced, so
 * a reference kept by a caller stays valid for the binding's life.
 */
public abstract class UiRefreshHeaderBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivOk;

  @NonNull
  public final ImageView ivRefresh;

  @NonNull
  public final LinearLayout llOk;

  @NonNull
  public final LinearLayout llRefresh;

  @NonNull
  public final ProgressBar pbRefresh;

  @NonNull
  public final TextView tvOk;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTip;

  /**
   * Views arrive in alphabetical order of the field names, not layout order; several share a type,
   * so a view passed in the wrong position still compiles and ends up in the wrong field.
   */
  public UiRefreshHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivOk,
      ImageView ivRefresh,
      LinearLayout llOk,
      LinearLayout llRefresh,
      ProgressBar pbRefresh,
      TextView tvOk,
      TextView tvTime,
      TextView tvTip) {
    // The superclass is built before any field is stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivOk = ivOk;
    this.ivRefresh = ivRefresh;
    this.llOk = llOk;
    this.llRefresh = llRefresh;
    this.pbRefresh = pbRefresh;
    this.tvOk = tvOk;
    this.tvTime = tvTime;
    this.tvTip = tvTip;
  }
}
