/*
 * Binding for the fragment_sport_setting_interval_free layout of SportSettingIntervalFreeFragment:
 * the head, the reminder interval or "no reminder", and the choices.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ixtetec.framework.view.UIHead;

/**
 * Holds the six views that callers reach by name. They include layoutInterval, which contains
 * tvValue and tvUnit, and the separate tvNoRemind. The Impl subclass finds them, and no data
 * variables are declared.
 */
public abstract class FragmentSportSettingIntervalFreeBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout layoutInterval;

  @NonNull
  public final UIHead layoutTitle;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final TextView tvNoRemind;

  @NonNull
  public final TextView tvUnit;

  @NonNull
  public final TextView tvValue;

  /**
   * Stores views already found and cast by the subclass. The final fields keep each reference
   * fixed for the binding's lifetime.
   */
  public FragmentSportSettingIntervalFreeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout layoutInterval,
      UIHead layoutTitle,
      LinearLayout llContent,
      TextView tvNoRemind,
      TextView tvUnit,
      TextView tvValue) {
    // _localFieldCount sets how many observable fields the base tracks; the subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutInterval = layoutInterval;
    this.layoutTitle = layoutTitle;
    this.llContent = llContent;
    this.tvNoRemind = tvNoRemind;
    this.tvUnit = tvUnit;
    this.tvValue = tvValue;
  }
}
