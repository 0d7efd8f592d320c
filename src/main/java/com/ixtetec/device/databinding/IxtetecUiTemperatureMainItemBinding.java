/*
 * Binding for the ixtetec_ui_temperature_main_item layout of UITemperatureMainItem: the date and the
 * temperature chart with its loading and no-data texts.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import com.ixtetec.device.view.ui.IxtetecLineChart;

/**
 * Stores the four views passed in as final public fields; the class itself binds no data.
 */
public abstract class IxtetecUiTemperatureMainItemBinding extends ViewDataBinding {
  @NonNull
  public final IxtetecLineChart temperatureChart;

  @NonNull
  public final TextView temperatureLoading;

  @NonNull
  public final TextView temperatureNodata;

  @NonNull
  public final TextView tvDate;

  /**
   * Three parameters share the TextView type, so a caller that swaps the loading, no-data or date
   * text still compiles and binds the wrong view.
   */
  public IxtetecUiTemperatureMainItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      IxtetecLineChart temperatureChart,
      TextView temperatureLoading,
      TextView temperatureNodata,
      TextView tvDate) {
    // The fields are set only after super returns, so they are null while the base constructor
    // runs.
    super(_bindingComponent, _root, _localFieldCount);
    this.temperatureChart = temperatureChart;
    this.temperatureLoading = temperatureLoading;
    this.temperatureNodata = temperatureNodata;
    this.tvDate = tvDate;
  }
}
