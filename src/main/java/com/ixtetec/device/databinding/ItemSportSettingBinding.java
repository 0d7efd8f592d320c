/*
 * Abstract binding for a layout with one exposed TextView, tvText, which a subclass passes to the
 * constructor and this class keeps as a final field.
 */
package com.ixtetec.device.databinding;

import android.view.View;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.databinding.ViewDataBinding;

public abstract class ItemSportSettingBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvText;

  public ItemSportSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvText = tvText;
  }
}
