package com.ixtetec.device.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.databinding.ViewDataBinding;

/**
 * Holds the views of one temperature row: an image, a title, a value and its time inside a
 * RelativeLayout.
 */
public abstract class IxtetecUiTemperatureBinding extends ViewDataBinding {
  @NonNull
  public final ImageView image;

  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView stateTemperatureNum;

  @NonNull
  public final TextView stateTemperatureRecently;

  /**
   * The constructor order is root, image, titleText, stateTemperatureNum, stateTemperatureRecently,
   * which differs from the field order. Callers must follow the constructor.
   */
  public IxtetecUiTemperatureBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout root, ImageView image, TextView titleText, TextView stateTemperatureNum,
      TextView stateTemperatureRecently) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.image = image;
    this.titleText = titleText;
    this.stateTemperatureNum = stateTemperatureNum;
    this.stateTemperatureRecently = stateTemperatureRecently;
  }
}
