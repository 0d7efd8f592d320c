/*
 * Keeps one shared instance over a private SharedPreferences file named sp, built from the first
 * Context passed in. getInstance also takes a fresh editor on every call, and setRefreshTime
 * writes through it and commits synchronously. getRefreshTime returns an empty string when the key
 * is absent.
 */
package com.ixtetec.framework.view.refresh;

import android.content.Context;
import android.content.SharedPreferences;

public class TimeSPUtil {
    private static SharedPreferences mSharedPreferences;
    private static TimeSPUtil mPreferenceUtils;
    private static SharedPreferences.Editor editor;

    private static final String PREFERENCE_NAME = "sp";

    private TimeSPUtil(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
    }

    public static TimeSPUtil getInstance(Context context) {
        if (mPreferenceUtils == null) {
            mPreferenceUtils = new TimeSPUtil(context);
        }
        editor = mSharedPreferences.edit();
        return mPreferenceUtils;
    }

    public void setRefreshTime(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public String getRefreshTime(String key) {
        return mSharedPreferences.getString(key, "");
    }
}
