/*
 * Binding for the ui_network_error_tips layout that TDWebView shows when a page cannot load:
 * a tip and the button that reloads.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

public abstract class UiNetworkErrorTipsBinding extends ViewDataBinding {
  @NonNull
  public final TextView networkRefreshBtn;

  public UiNetworkErrorTipsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView networkRefreshBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.networkRefreshBtn = networkRefreshBtn;
  }
}
