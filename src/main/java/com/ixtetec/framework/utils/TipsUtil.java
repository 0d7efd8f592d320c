/*
 * Shows short Toasty toasts in plain, success, error, warning, info and custom-icon styles. Every
 * method builds the toast and shows it at once.
 */
package com.ixtetec.framework.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.ixtetec.device.R;

import es.dmoral.toasty.Toasty;

public class TipsUtil {

    @SuppressLint("UseCompatLoadingForDrawables")
    public static void show(Context context, String text) {
        Toasty.normal(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showSuccess(Context context, String text) {
        // The success and info variants load their icon through ContextCompat and pass it to a
        // plain toast.
        Toasty.normal(context, text, ContextCompat.getDrawable(context, R.drawable.ic_ok)).show();
    }

    public static void showError(Context context, String text) {
        // The trailing true asks Toasty to show its built-in error icon; the warning variant does
        // the same.
        Toasty.error(context, text, Toast.LENGTH_SHORT, true).show();
    }

    public static void showWarning(Context context, String text) {
        Toasty.warning(context, text, Toast.LENGTH_SHORT, true).show();
    }

    /**
     * Unlike the rest, this is an instance method, so it needs a TipsUtil object.
     */
    public void showInfo(Context context, String text) {
        Toasty.normal(context, text, ContextCompat.getDrawable(context, R.drawable.ic_info)).show();
    }

    public static void showIcon(Context context, String text, @DrawableRes int res) {
        Toasty.normal(context, text, ContextCompat.getDrawable(context, res)).show();
    }

}
