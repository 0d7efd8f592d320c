/*
 * Thin wrappers around SharedPreferences that read, write and remove values in a private
 * preferences file named by sp_name. Every writer opens an editor, puts one value and calls apply.
 * apply updates the in-memory store at once and writes to disk in the background, so a read right
 * after a save sees the new value. Readers return a fixed default, or the caller's default, when
 * the key is missing or holds a value of another type.
 */
package com.ixtetec.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreUtil {

    public static void save(Context context, String sp_name, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply is used rather than commit, so no result comes back and a failed disk write is not
        // reported to the caller.
        editor.apply();
    }

    public static void save(Context context, String sp_name, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void save(Context context, String sp_name, String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void save(Context context, String sp_name, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * A constant file name that callers can pass as sp_name; nothing in this class uses it itself.
     */
    public final static String sysSpName = "SysSharedPreferences";

    /**
     * 获取保存的数据
     */
    public static String get(Context context, String sp_name, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        try {
            // A ClassCastException means the key holds a non-string value, such as an int stored
            // through save(..., int). It is turned into the empty default.
            return sharedPreferences.getString(key, "");
        } catch (ClassCastException all) {
            return "";
        }
    }

    public static long getLong(Context context, String sp_name, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        try {
            return sharedPreferences.getLong(key, 0);
        } catch (ClassCastException all) {
            return 0;
        }
    }

    public static Map<String, ?> getAll(Context context, String sp_name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        // Mixed types come back as their boxed values, so callers must check each entry's type; a
        // file with no entries gives an empty map.
        return sharedPreferences.getAll();
    }

    public static boolean getBoolean(Context context, String sp_name, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        try {
            return sharedPreferences.getBoolean(key, false);
        } catch (ClassCastException all) {
            return false;
        }
    }

    /**
     * Works like the three-argument version but lets the caller choose the value for a missing or
     * non-boolean key, such as true for a setting that defaults to on.
     */
    public static boolean getBoolean(Context context, String sp_name, String key, boolean defv) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        try {
            return sharedPreferences.getBoolean(key, defv);
        } catch (ClassCastException all) {
            return defv;
        }
    }

    public static void clean(Context context, String sp_name, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        // Removing a key that does not exist is harmless; apply still runs and nothing changes.
        editor.apply();
    }

    public static void cleanAll(Context context, String sp_name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear empties every key in this one file only; files with other sp_name values are
        // untouched.
        editor.clear();
        editor.apply();
    }
}
