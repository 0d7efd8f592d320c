/*
 * Typed view holder for the dialog_sport_setting_time layout, built on Android data binding. It
 * holds six final views set once by the protected constructor: two EditTexts, etHour and etMinute,
 * each with its own error TextView, tvErrorHour and tvErrorMinute, plus the layoutEdit container
 * and the btnSure TextView. The static inflate overloads build a new view tree, and bind wraps a
 * view that is already inflated. The component-free overloads forward DataBindingUtil's default
 * component to the deprecated overloads.
 */
package com.ixtetec.device.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetec.device.R;

public abstract class DialogSportSettingTimeBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnSure;

  @NonNull
  public final EditText etHour;

  @NonNull
  public final EditText etMinute;

  @NonNull
  public final LinearLayout layoutEdit;

  @NonNull
  public final TextView tvErrorHour;

  @NonNull
  public final TextView tvErrorMinute;

  /**
   * Subclasses pass the observed-field count and the six views in exactly this parameter order.
   */
  protected DialogSportSettingTimeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView btnSure, EditText etHour, EditText etMinute,
      LinearLayout layoutEdit, TextView tvErrorHour, TextView tvErrorMinute) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSure = btnSure;
    this.etHour = etHour;
    this.etMinute = etMinute;
    this.layoutEdit = layoutEdit;
    this.tvErrorHour = tvErrorHour;
    this.tvErrorMinute = tvErrorMinute;
  }

  @NonNull
  public static DialogSportSettingTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the new view is added to root; with false, root only lends layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSportSettingTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogSportSettingTimeBinding>inflateInternal(inflater, R.layout.dialog_sport_setting_time, root, attachToRoot, component);
  }

  @NonNull
  public static DialogSportSettingTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSportSettingTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment, so the caller must add the returned root view itself.
    return ViewDataBinding.<DialogSportSettingTimeBinding>inflateInternal(inflater, R.layout.dialog_sport_setting_time, null, false, component);
  }

  public static DialogSportSettingTimeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogSportSettingTimeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from dialog_sport_setting_time.
    return (DialogSportSettingTimeBinding)bind(component, view, R.layout.dialog_sport_setting_time);
  }
}
