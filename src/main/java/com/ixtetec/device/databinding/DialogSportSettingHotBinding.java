/*
 * Typed view holder for the dialog_sport_setting_hot layout, built on Android data binding. The
 * protected constructor fixes four fields: the layoutEdit container, the etHot EditText, the
 * tvError TextView and the btnSure TextView. The static inflate overloads create a fresh view
 * tree, while bind wraps a view that already exists. The overloads without a component argument
 * supply DataBindingUtil's default component and delegate to the deprecated overloads that accept
 * one.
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

public abstract class DialogSportSettingHotBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnSure;

  @NonNull
  public final EditText etHot;

  @NonNull
  public final LinearLayout layoutEdit;

  @NonNull
  public final TextView tvError;

  /**
   * The Impl subclass passes 0 observed fields and the four views in this parameter order, which
   * is not their slot order.
   */
  protected DialogSportSettingHotBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView btnSure, EditText etHot, LinearLayout layoutEdit,
      TextView tvError) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSure = btnSure;
    this.etHot = etHot;
    this.layoutEdit = layoutEdit;
    this.tvError = tvError;
  }

  @NonNull
  public static DialogSportSettingHotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the new view to root; false only takes layout parameters from root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSportSettingHotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogSportSettingHotBinding>inflateInternal(inflater, R.layout.dialog_sport_setting_hot, root, attachToRoot, component);
  }

  @NonNull
  public static DialogSportSettingHotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSportSettingHotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root view is not attached anywhere yet.
    return ViewDataBinding.<DialogSportSettingHotBinding>inflateInternal(inflater, R.layout.dialog_sport_setting_hot, null, false, component);
  }

  public static DialogSportSettingHotBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogSportSettingHotBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from dialog_sport_setting_hot.
    return (DialogSportSettingHotBinding)bind(component, view, R.layout.dialog_sport_setting_hot);
  }
}
