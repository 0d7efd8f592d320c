/*
 * Tag-and-message logging helpers gated by the static level: each method returns at once when
 * level is at or above its own priority.
 */
package app.util;

import android.util.Log;

public class Logger {
    /**
     * With this default of VERBOSE, the lowest Log priority, only verbose returns early; debug
     * through error all pass the check.
     */
    public static int level = Log.VERBOSE;

    public static void verbose(String tag, String msg) {
        if (level >= Log.VERBOSE)
            return;
        String.format("%s-%s", tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (level >= Log.DEBUG)
            return;
        String.format("%s-%s", tag, msg);
    }

    public static void info(String tag, String msg) {
        if (level >= Log.INFO)
            return;
        String.format("%s-%s", tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (level >= Log.WARN)
            return;
        String.format("%s-%s", tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        if (level >= Log.ERROR)
            return;
        String.format("%s-%s \n%s", tag, msg, Log.getStackTraceString(throwable));
    }
}
