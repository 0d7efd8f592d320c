/*
 * Shows a short toast with the given message in the Toasty library's normal style.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

public class ToastUtil {
    @SuppressLint("UseCompatLoadingForDrawables")
    public static void showToast(Context context, String msg) {
        Toasty.normal(context, msg, Toast.LENGTH_SHORT).show();
    }
}
