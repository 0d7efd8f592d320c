/*
 * Typed view holder for the dialog_list layout, built on Android data binding. The protected
 * constructor stores the title TextView, the content LinearLayout and the cancel TextView as final
 * fields. Callers get an instance from the static inflate overloads, which inflate
 * R.layout.dialog_list, or from bind, which wraps a view that is already inflated. Overloads
 * without a component argument pass DataBindingUtil's default component on to the deprecated
 * overloads that take one.
 */
package com.ixtetec.device.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetec.device.R;

public abstract class DialogListBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnCancelBottom;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final TextView tvTitleTop;

  /**
   * The Impl subclass calls this with 0 observed fields and the three views in parameter order,
   * which differs from their slot order in the layout.
   */
  protected DialogListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnCancelBottom, LinearLayout llContent, TextView tvTitleTop) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancelBottom = btnCancelBottom;
    this.llContent = llContent;
    this.tvTitleTop = tvTitleTop;
  }

  @NonNull
  public static DialogListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root; with false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogListBinding>inflateInternal(inflater, R.layout.dialog_list, root, attachToRoot, component);
  }

  @NonNull
  public static DialogListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must add the returned root view to
    // a container itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogListBinding>inflateInternal(inflater, R.layout.dialog_list, null, false, component);
  }

  public static DialogListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogListBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from dialog_list.
    return (DialogListBinding)bind(component, view, R.layout.dialog_list);
  }
}
