/*
 * Binding for the fragment_web layout of FragmentWeb: the head, the load progress and the web view.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;
import com.ixtetec.framework.view.TDWebView;
import com.ixtetec.framework.view.UIHead;

/**
 * Holds the three views that callers reach by name. The Impl subclass locates them, and no data
 * variables exist.
 */
public abstract class FragmentWebBinding extends ViewDataBinding {
  @NonNull
  public final UIHead head;

  @NonNull
  public final TDWebView viewWeb;

  @NonNull
  public final ProgressBar viewWebProgressbar;

  /**
   * Stores views the subclass has already found and cast. The fields are final, so the references
   * never change.
   */
  public FragmentWebBinding(Object _bindingComponent, View _root, int _localFieldCount,
      UIHead head,
      TDWebView viewWeb,
      ProgressBar viewWebProgressbar) {
    // _localFieldCount is passed as 0 by the subclass.
    super(_bindingComponent, _root, _localFieldCount);
    this.head = head;
    this.viewWeb = viewWeb;
    this.viewWebProgressbar = viewWebProgressbar;
  }
}
