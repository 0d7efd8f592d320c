/*
 * Reads one value from the app's manifest meta-data and returns the caller's default when the key
 * is absent or the package lookup fails.
 */
package com.ixtetec.framework.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestUtil {


    public static String readMeta(Context context,String key,String defaultString){
        String value = defaultString;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get(key) != null) {
                // String.valueOf turns numeric or boolean meta-data into text, and every space is
                // removed, so " ab c " becomes "abc".
                value =String.valueOf(appInfo.metaData.get(key)).replace(" ","");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
}
