/*
 * Typed view holder for the dialog_sport_setting_distance layout, built on Android data binding.
 * It exposes the layoutEdit container, the etDistance EditText, the tvError TextView and the
 * btnSure TextView as final fields that the protected constructor sets once. Instances come from
 * the static inflate overloads, which inflate the layout, or from bind, which wraps a view that is
 * already inflated. The overloads without a component argument forward DataBindingUtil's default
 * component to the deprecated overloads that take one.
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

public abstract class DialogSportSettingDistanceBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnSure;

  @NonNull
  public final EditText etDistance;

  @NonNull
  public final LinearLayout layoutEdit;

  @NonNull
  public final TextView tvError;

  /**
   * The Impl subclass passes 0 observed fields and the four views in this parameter order, not in
   * their slot order.
   */
  protected DialogSportSettingDistanceBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView btnSure, EditText etDistance, LinearLayout layoutEdit,
      TextView tvError) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSure = btnSure;
    this.etDistance = etDistance;
    this.layoutEdit = layoutEdit;
    this.tvError = tvError;
  }

  @NonNull
  public static DialogSportSettingDistanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true the new view joins root; otherwise root only supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSportSettingDistanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogSportSettingDistanceBinding>inflateInternal(inflater, R.layout.dialog_sport_setting_distance, root, attachToRoot, component);
  }

  @NonNull
  public static DialogSportSettingDistanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSportSettingDistanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment, so the caller has to place the returned root view itself.
    return ViewDataBinding.<DialogSportSettingDistanceBinding>inflateInternal(inflater, R.layout.dialog_sport_setting_distance, null, false, component);
  }

  public static DialogSportSettingDistanceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogSportSettingDistanceBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view came from dialog_sport_setting_distance.
    return (DialogSportSettingDistanceBinding)bind(component, view, R.layout.dialog_sport_setting_distance);
  }
}
