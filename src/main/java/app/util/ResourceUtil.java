/*
 * Looks up strings and colors through the global AppContext, returning "" or 0 when no context is
 * set.
 */
package app.util;

import android.os.Build;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

public class ResourceUtil {

    public static String getString2(@StringRes int id) {
        if (AppContext.getContext() == null) return "";
        return AppContext.getContext().getString(id);
    }

    public static int getColor2(@ColorRes int id) {
        if (AppContext.getContext() == null) return 0;
        // Context.getColor exists from Android M on; older versions use Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return AppContext.getContext().getColor(id);
        } else {
            return AppContext.getContext().getResources().getColor(id);
        }
    }
}
