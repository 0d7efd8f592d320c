/*
 * Reports true when no strings are given, or when any given string is null or empty.
 */
package com.ixtetec.framework.utils;

import android.text.TextUtils;

public class TextUtil {

    public static boolean isEmpty(String... value) {
        if (value == null || value.length == 0)
            return true;

        for (String item : value) {
            if (TextUtils.isEmpty(item))
                return true;
        }
        return false;
    }
}
