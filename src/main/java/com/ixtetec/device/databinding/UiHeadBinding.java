/*
 * Binding for the ui_head layout that UIHead inflates: the back arrow, the title, the divider line
 * and the bar that the right-hand items are added to.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class UiHeadBinding extends ViewDataBinding {
  @NonNull
  public final ImageView headBack;

  @NonNull
  public final RelativeLayout headContent;

  @NonNull
  public final View headLine;

  @NonNull
  public final TextView headTitle;

  public UiHeadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView headBack,
      RelativeLayout headContent,
      View headLine,
      TextView headTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headBack = headBack;
    this.headContent = headContent;
    this.headLine = headLine;
    this.headTitle = headTitle;
  }
}
