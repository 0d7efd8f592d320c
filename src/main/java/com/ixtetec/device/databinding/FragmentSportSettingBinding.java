/*
 * Binding for the fragment_sport_setting layout of SportSettingFragment: the head, the picture and
 * the rows of the sport targets and reminders.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ixtetec.framework.view.NetworkImageView;
import com.ixtetec.framework.view.UIHead;

/**
 * Holds the twelve id'd views of the sport setting layout as public final fields, set once by the
 * constructor. The Impl subclass finds the views and passes them in.
 */
public abstract class FragmentSportSettingBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout btnFreeInterval;

  @NonNull
  public final LinearLayout btnFreeTarget;

  @NonNull
  public final LinearLayout btnRunInterval;

  @NonNull
  public final LinearLayout btnStepsTarget;

  @NonNull
  public final LinearLayout btnTarget;

  @NonNull
  public final NetworkImageView ivImage;

  @NonNull
  public final UIHead layoutTitle;

  @NonNull
  public final TextView tvFreeRemindInterval;

  @NonNull
  public final TextView tvFreeTarget;

  @NonNull
  public final TextView tvOutdoorRemindInterval;

  @NonNull
  public final TextView tvOutdoorTarget;

  @NonNull
  public final TextView tvStepsTarget;

  /**
   * Views arrive in alphabetical order of field name, not layout order. The five LinearLayouts
   * could be swapped without a compile error, so callers must keep this order.
   */
  public FragmentSportSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout btnFreeInterval,
      LinearLayout btnFreeTarget,
      LinearLayout btnRunInterval,
      LinearLayout btnStepsTarget,
      LinearLayout btnTarget,
      NetworkImageView ivImage,
      UIHead layoutTitle,
      TextView tvFreeRemindInterval,
      TextView tvFreeTarget,
      TextView tvOutdoorRemindInterval,
      TextView tvOutdoorTarget,
      TextView tvStepsTarget) {
    // The Impl passes 0 here, as the layout has no observed fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFreeInterval = btnFreeInterval;
    this.btnFreeTarget = btnFreeTarget;
    this.btnRunInterval = btnRunInterval;
    this.btnStepsTarget = btnStepsTarget;
    this.btnTarget = btnTarget;
    this.ivImage = ivImage;
    this.layoutTitle = layoutTitle;
    this.tvFreeRemindInterval = tvFreeRemindInterval;
    this.tvFreeTarget = tvFreeTarget;
    this.tvOutdoorRemindInterval = tvOutdoorRemindInterval;
    this.tvOutdoorTarget = tvOutdoorTarget;
    this.tvStepsTarget = tvStepsTarget;
  }
}
