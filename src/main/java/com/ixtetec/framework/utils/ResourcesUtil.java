/*
 * Looks up strings and colours through the shared context from ContextUtil. When no context is
 * set, it returns an empty string, 0 or a ColorStateList of 0 instead of failing.
 */
package com.ixtetec.framework.utils;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;

public class ResourcesUtil {

    public static final String TAG = ResourcesUtil.class.getSimpleName();

    public static String getString(@StringRes int defaultId){
        if (ContextUtil.get() == null) {
            return "";
        }
        return ContextUtil.get().getString(defaultId);
    }

    public static int getColor(@ColorRes int strId){
        if (ContextUtil.get() == null) {
            return 0;
        }
        // From Android M the Context methods are used, which apply the context's theme to themed
        // colours. Older versions fall back to the Resources methods, which take no theme.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            return ContextUtil.get().getColor(strId);
        }else {
            return ContextUtil.get().getResources().getColor(strId);
        }
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    public static ColorStateList getColorStateList(@ColorRes int strId){
        if (ContextUtil.get() == null) {
            // Wraps colour value 0, fully transparent, in a state list that holds that single
            // colour for every state.
            return ColorStateList.valueOf(0);
        }
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            return ContextUtil.get().getColorStateList(strId);
        }else {
            return ContextUtil.get().getResources().getColorStateList(strId);
        }
    }
}
