/*
 * Keeps at most one non-cancelable loading dialog in a static field, tied to the context it was
 * built with. show reuses the dialog for the same context and replaces it for any other. Each
 * dismiss method clears the field, so the next show builds a fresh dialog.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

public class LoadingHelper {
    public static LoadingDialog dialog;

    public static void show(Context context) {
        if (dialog != null)
            if (dialog.context == context) {
                if (!dialog.isShowing())
                    dialog.show();
                return;
            } else {
                dismiss2();
            }

        dialog = new LoadingDialog(context);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss2() {
        if (dialog != null) {
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                dialog = null;
            }
        }
    }

    public static void dismissIfOwner(Activity context) {
        if (dialog != null && dialog.context == context) {
            dismiss2();
        }
    }

    public static void updateMessage(String message) {
        if (dialog != null) {
            dialog.setMessage(message);
            if (!dialog.isShowing())
                dialog.show();
        }
    }

    public static void dismissWithMessage(String message) {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.showResult(message);
            // The field is cleared whether or not showResult ran, so later calls no longer reach
            // this dialog.
            dialog = null;
        }
    }
}
