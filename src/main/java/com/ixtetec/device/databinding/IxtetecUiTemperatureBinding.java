package com.ixtetec.device.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.databinding.ViewDataBinding;

/**
 * Holds the views of one temperature row: an image, a title and a value inside a RelativeLayout.
 */
public abstract class IxtetecUiTemperatureBinding extends ViewDataBinding {
  @NonNull
  public final ImageView image;

  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView valueText;

  /**
   * The constructor order is root, image, titleText, valueText, which differs from the field
   * order. Callers must follow the constructor.
   */
  public IxtetecUiTemperatureBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout root, ImageView image, TextView titleText, TextView valueText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.image = image;
    this.titleText = titleText;
    this.valueText = valueText;
  }
}
