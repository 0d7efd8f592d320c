/*
 * Reports whether an active network is available and what kind it is, using the active network
 * info from ConnectivityManager.
 */
package com.ixtetec.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static boolean checkNetWork(Context activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network, as it does in checkNetWorkType,
        // which then returns 0.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * The active network's kind: 0 none (or not available), 1 Wi-Fi, 2 mobile data, 3 any other
     * (Ethernet, Bluetooth, VPN).
     */
    public static int checkNetWorkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // An active network that reports itself unavailable is treated the same as no network.
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return 0;
        }
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            default:
                return 3;
        }
    }
}
