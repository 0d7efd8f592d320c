/*
 * Facts about the host app and the apps installed beside it.
 */
package com.ixtetec.framework.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtil {

    private static final String PACKAGE_TAOBAO = "com.taobao.taobao";
    private static final String PACKAGE_JD = "com.jingdong.app.mall";

    /**
     * The label of the host app, as the launcher shows it.
     */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static boolean isTaoBaoAvilible(Context context) {
        return isInstalled(context, PACKAGE_TAOBAO);
    }

    public static boolean isJDAvilible(Context context) {
        return isInstalled(context, PACKAGE_JD);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
