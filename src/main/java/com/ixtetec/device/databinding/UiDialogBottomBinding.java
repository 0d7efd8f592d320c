/*
 * Binding for the ui_dialog_bottom layout: the cancel and confirm buttons under a dialog.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

public abstract class UiDialogBottomBinding extends ViewDataBinding {
  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView confirm;

  public UiDialogBottomBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cancel,
      TextView confirm) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancel = cancel;
    this.confirm = confirm;
  }
}
