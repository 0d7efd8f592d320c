/*
 * Wraps android.util.Log behind one global level field and can also append a line to a daily log
 * file. Each level method checks mLevel first and returns without logging when mLevel is at or
 * above that method's level. Otherwise it logs under this class's own tag and passes the caller's
 * tag as a format argument. LogToFile logs through d first, then writes to a file only while
 * external storage is mounted.
 */
package com.ixtetec.framework.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {

    private static final String TAG = LogUtil.class.getSimpleName();
    /**
     * Public and mutable, so any caller can change which level methods emit; each method compares
     * it against its own android.util.Log constant.
     */
    public static int mLevel = Log.VERBOSE;

    /**
     * 写入按日期命名的日志文件（需外部存储已挂载）
     */
    public static void LogToFile(Context context, String TAG, String text) {
        d(TAG, text);
        try {
            DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            DateFormat dateformat2 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
            // The file name comes from the server-adjusted date from DateUtil, while the line
            // timestamp below uses the device clock. A line can therefore carry a device time from
            // a different day than its file's name.
            long currentTime = DateUtil.getCurServerDate();
            String date = dateformat.format(new Date(currentTime));
            String fileName = "" + date + ".log";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String time = dateformat2.format(new Date());
                String content = time + "" + text + "";
                FileUtil.writeToFile(context, "", fileName, content.getBytes(Charset.forName("UTF-8")), true);
            }
        } catch (Exception e) {
            // Any failure, such as a date or file error, is printed and swallowed, so logging
            // never throws to the caller.
            e.printStackTrace();
        }

    }

    public static void v(String TAG, String text) {
        if (mLevel >= Log.VERBOSE)
            return;
        String tag = LogUtil.TAG;
        String message = String.format("", TAG, text);
        Log.v(tag, message);
    }

    public static void d(String TAG, String text) {
        if (mLevel >= Log.DEBUG)
            return;
        String tag = LogUtil.TAG;
        String message = String.format("", TAG, text);
        Log.d(tag, message);

    }


    public static void i(String TAG, String text) {
        if (mLevel >= Log.INFO)
            return;
        String tag = LogUtil.TAG;
        String message = String.format("", TAG, text);
        Log.i(tag, message);

    }

    public static void w(String TAG, String text) {
        if (mLevel >= Log.WARN)
            return;
        String tag = LogUtil.TAG;
        String message = String.format("", TAG, text);
        Log.w(tag, message);
    }

    public static void e(String TAG, String text, Throwable tr) {
        if (mLevel >= Log.ERROR)
            return;
        String tag = LogUtil.TAG;
        // Log.getStackTraceString renders the stack trace of tr as text, which is passed as an
        // extra format argument.
        String message = String.format("", TAG, text, Log.getStackTraceString(tr));
        Log.e(tag, message);
    }


    public static void a(String TAG, String text, Throwable tr) {
        if (mLevel >= Log.ASSERT)
            return;
        String tag = LogUtil.TAG;
        String message = String.format("", TAG, text, Log.getStackTraceString(tr));
        // Output goes through Log.e; only the early check uses Log.ASSERT.
        Log.e(tag, message);
    }

}
