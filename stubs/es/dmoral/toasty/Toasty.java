/*
 * Stand-in for the Toasty library (es.dmoral.toasty), which no registry here serves: only the
 * members TipsUtil calls. Each returns the plain Android toast with the text; the styled
 * backgrounds and icons of the real library are not drawn.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

public class Toasty {

    /**
     * The int is a duration (Toast.LENGTH_SHORT or LENGTH_LONG) or an icon resource; anything
     * other than LENGTH_LONG shows the toast for the short time.
     */
    public static Toast normal(Context context, CharSequence message, int durationOrIcon) {
        return plain(context, message, durationOrIcon);
    }

    public static Toast normal(Context context, CharSequence message, Drawable icon) {
        return plain(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return plain(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return plain(context, message, duration);
    }

    private static Toast plain(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }
}
