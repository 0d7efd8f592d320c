/*
 * Abstract binding for a confirm dialog layout that exposes a title TextView, a content TextView
 * and the binding of an included bottom layout; the subclass supplies all three and they are kept
 * final.
 */
package com.ixtetec.device.databinding;

import android.view.View;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.databinding.ViewDataBinding;

public abstract class IxtetecDialogConfirmBinding extends ViewDataBinding {
  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final UiDialogBottomBinding bottomBinding;

  public IxtetecDialogConfirmBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView contentText, TextView titleText, UiDialogBottomBinding bottomBinding) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentText = contentText;
    this.titleText = titleText;
    this.bottomBinding = bottomBinding;
  }
}
