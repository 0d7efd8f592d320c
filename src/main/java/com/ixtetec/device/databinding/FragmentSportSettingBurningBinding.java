/*
 * Binding for the fragment_sport_setting_burning layout of SportSettingBurningFragment: the head, the
 * target value, the choices and the custom button.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ixtetec.framework.view.UIHead;

/**
 * Holds the four views that callers reach by name. The generated Impl subclass finds and passes
 * them in, and the layout declares no data variables, so these fields are the binding's whole
 * state.
 */
public abstract class FragmentSportSettingBurningBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnCustom;

  @NonNull
  public final UIHead layoutTitle;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final TextView tvValue;

  /**
   * Only stores views the subclass has already located. The fields are final, so they point at the
   * same view objects for the binding's whole life.
   */
  public FragmentSportSettingBurningBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnCustom,
      UIHead layoutTitle,
      LinearLayout llContent,
      TextView tvValue) {
    // _localFieldCount tells the base class how many observable fields to watch; the subclass
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCustom = btnCustom;
    this.layoutTitle = layoutTitle;
    this.llContent = llContent;
    this.tvValue = tvValue;
  }
}
