/*
 * Modal progress dialog with a message, an animated spinner, success and failure icons, and an
 * optional progress bar. The constructor inflates the layout and caches its views and the
 * spinner's AnimationDrawable, which onWindowFocusChanged starts. show() does nothing unless the
 * context is a live Activity. dismissWithSuccess and dismissWithFailure swap the spinner for an
 * icon and text, dismiss the dialog, and reset the views to the loading state for the next show().
 */
package com.ixtetec.framework.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtetec.device.R;

public class ZProgressHUD extends Dialog {

    public final TextView messageView;
    public final ImageView successView;
    public final ImageView failureView;
    public final ImageView spinnerView;
    public final ProgressBar progressBar;
    public AnimationDrawable spinnerAnimation;
    public Context context;
    /**
     * If it is set before a dismissWith call, it becomes the Dialog's dismiss listener and stays
     * installed after that.
     */
    public OnDismissListener dismissListener;

    public ZProgressHUD(Context context) {
        super(context, R.style.DialogTheme);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        this.context = context;
        View view = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        messageView = view.findViewById(R.id.textview_message);
        successView = view.findViewById(R.id.imageview_success);
        failureView = view.findViewById(R.id.imageview_failure);
        spinnerView = view.findViewById(R.id.imageview_progress_spinner);
        progressBar = view.findViewById(R.id.progress_bar);
        prepareSpinner(0);
        setContentView(view);
    }


    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * The cast needs loading_round_spinner to be an animation-list drawable; any other drawable
     * throws ClassCastException.
     */
    public void prepareSpinner(int type) {
        spinnerView.setImageResource(R.drawable.loading_round_spinner);
        spinnerAnimation = (AnimationDrawable) spinnerView.getDrawable();
    }


    public void setMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void show() {
        // With a non-Activity context, or an Activity that is finishing, the call does nothing, so
        // no window is added for a closing screen.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                super.show();
            }
        }
    }


    public void dismissWithSuccess(String text) {
        showSuccessIcon();
        messageView.setText(text != null ? text : "");

        if (dismissListener != null) {
            setOnDismissListener(dialog -> dismissListener.onDismiss());
        }

        // dismissAndReset puts the spinner and "Loading ..." back right after dismiss(), so a
        // later show() opens in the loading state.
        dismissAndReset();
    }

    /**
     * The failure twin of dismissWithSuccess: the failure icon and text replace the spinner, and
     * the dialog is dismissed and reset at once.
     */
    public void dismissWithFailure(String text) {
        spinnerView.setVisibility(View.GONE);
        failureView.setVisibility(View.VISIBLE);
        messageView.setText(text != null ? text : "");
        if (dismissListener != null) {
            setOnDismissListener(dialog -> dismissListener.onDismiss());
        }
        dismissAndReset();
    }

    public int getProgress() {
        return progressBar.getProgress();
    }

    /**
     * Shows the progress bar under the spinner at the given value (0 to 100).
     */
    public void setProgress(int progress) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void showSuccessIcon() {
        spinnerView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
    }


    public void resetToLoading() {
        spinnerView.setVisibility(View.VISIBLE);
        failureView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
        messageView.setText("Loading ...");
    }

    public void dismissAndReset() {
        dismiss();
        resetToLoading();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The start is posted to the spinner view's queue and happens again on every focus change,
        // whether focus is gained or lost.
        spinnerView.post(() -> spinnerAnimation.start());
    }

}
