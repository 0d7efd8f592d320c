/*
 * Binding for the fragment_sport_setting_time layout of SportSettingTimeFragment: the head, the
 * target hours and minutes, the choices and the custom button.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ixtetec.framework.view.UIHead;

/**
 * Holds the eight views that callers reach by name. Hour and minute each have a separate value
 * view and unit view, and tvNullTarget is one more view beside them. The Impl subclass supplies
 * all of them, and no data variables are bound.
 */
public abstract class FragmentSportSettingTimeBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnCustom;

  @NonNull
  public final UIHead layoutTitle;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final TextView tvNullTarget;

  @NonNull
  public final TextView tvValueHour;

  @NonNull
  public final TextView tvValueHourUnit;

  @NonNull
  public final TextView tvValueMinute;

  @NonNull
  public final TextView tvValueMinuteUnit;

  /**
   * Stores views the subclass has already found and cast. The final fields keep each reference
   * fixed for the binding's lifetime, so a caller may hold on to them.
   */
  public FragmentSportSettingTimeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnCustom,
      UIHead layoutTitle,
      LinearLayout llContent,
      TextView tvNullTarget,
      TextView tvValueHour,
      TextView tvValueHourUnit,
      TextView tvValueMinute,
      TextView tvValueMinuteUnit) {
    // _localFieldCount tells the base how many observable fields to watch; the subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCustom = btnCustom;
    this.layoutTitle = layoutTitle;
    this.llContent = llContent;
    this.tvNullTarget = tvNullTarget;
    this.tvValueHour = tvValueHour;
    this.tvValueHourUnit = tvValueHourUnit;
    this.tvValueMinute = tvValueMinute;
    this.tvValueMinuteUnit = tvValueMinuteUnit;
  }
}
