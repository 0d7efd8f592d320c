/*
 * Binding for the ixtetec_ui_step_attitude_page layout of UIStepAttitudePage: the top value and state,
 * the chart with its loading and no-data texts, the step types, the proposal and the description.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixtetec.device.view.ui.IxtetecLineChart;

/**
 * Holds one final public reference for each view it is given. The constructor only stores what it
 * receives, so the fields stay fixed for the life of the binding.
 */
public abstract class IxtetecUiStepAttitudePageBinding extends ViewDataBinding {
  /**
   * Typed as IxtetecLineChart, so callers can use that type's own methods without a cast.
   */
  @NonNull
  public final IxtetecLineChart chartTop;

  @NonNull
  public final ImageView ivDesc;

  @NonNull
  public final RelativeLayout lyTopRoot;

  @NonNull
  public final RelativeLayout lyTopRoot1;

  @NonNull
  public final LinearLayout lyTopRoot2;

  @NonNull
  public final TextView speedUnit;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final TextView tvNodata;

  @NonNull
  public final TextView txDesc;

  @NonNull
  public final TextView txDescTitle;

  @NonNull
  public final TextView txProposal;

  @NonNull
  public final TextView txProposalTitle;

  /**
   * The three step-type texts are separate fields rather than an array, so code that updates all
   * of them must name each one.
   */
  @NonNull
  public final TextView txStepType1;

  @NonNull
  public final TextView txStepType2;

  @NonNull
  public final TextView txStepType3;

  @NonNull
  public final TextView txTopNum;

  @NonNull
  public final TextView txTopState;

  @NonNull
  public final TextView txTopTitle;

  @NonNull
  public final TextView txTopUnit;

  /**
   * The parameters run in the same order as the fields. Most are TextViews, so passing two of them
   * in swapped positions still compiles and quietly binds the wrong view.
   */
  public IxtetecUiStepAttitudePageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      IxtetecLineChart chartTop,
      ImageView ivDesc,
      RelativeLayout lyTopRoot,
      RelativeLayout lyTopRoot1,
      LinearLayout lyTopRoot2,
      TextView speedUnit,
      TextView tvLoading,
      TextView tvNodata,
      TextView txDesc,
      TextView txDescTitle,
      TextView txProposal,
      TextView txProposalTitle,
      TextView txStepType1,
      TextView txStepType2,
      TextView txStepType3,
      TextView txTopNum,
      TextView txTopState,
      TextView txTopTitle,
      TextView txTopUnit) {
    // The fields are assigned only after super returns, so they are still null while the base
    // constructor runs.
    super(_bindingComponent, _root, _localFieldCount);
    this.chartTop = chartTop;
    this.ivDesc = ivDesc;
    this.lyTopRoot = lyTopRoot;
    this.lyTopRoot1 = lyTopRoot1;
    this.lyTopRoot2 = lyTopRoot2;
    this.speedUnit = speedUnit;
    this.tvLoading = tvLoading;
    this.tvNodata = tvNodata;
    this.txDesc = txDesc;
    this.txDescTitle = txDescTitle;
    this.txProposal = txProposal;
    this.txProposalTitle = txProposalTitle;
    this.txStepType1 = txStepType1;
    this.txStepType2 = txStepType2;
    this.txStepType3 = txStepType3;
    this.txTopNum = txTopNum;
    this.txTopState = txTopState;
    this.txTopTitle = txTopTitle;
    // @NonNull is a lint annotation and is not checked at runtime, so a null argument is stored as
    // given.
    this.txTopUnit = txTopUnit;
  }
}
