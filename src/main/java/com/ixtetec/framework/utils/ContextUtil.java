/*
 * Holds the application context that TdoDeviceApi.init stores, so that code without a context of
 * its own (logic, resources, HTTP) can reach one. get() is null until set has run.
 */
package com.ixtetec.framework.utils;

import android.content.Context;

public class ContextUtil {

    private static Context sContext;

    public static void set(Context context) {
        sContext = context;
    }

    public static Context get() {
        return sContext;
    }
}
