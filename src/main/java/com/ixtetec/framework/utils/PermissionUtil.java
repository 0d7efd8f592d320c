/*
 * Checks and requests Android runtime permissions for a set of names held by an instance. The
 * static location helpers pick four location and Wi-Fi permissions, adding background location
 * when requestAllTime is set on Android Q or later, so a check and a request with the same flag
 * cover the same set. A request runs through PermissionFragment, which is added once to the
 * activity's content view under a fixed tag and reused afterwards. The fragment asks the system
 * and turns the grant codes into booleans for the caller's OnPermissionsResultI.
 */
package com.ixtetec.framework.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class PermissionUtil {
    public String[] permissions;
    public boolean needsCheck = true;

    public PermissionUtil(String... permissions) {
        setPermissions(permissions);
    }

    /**
     * Returns true only when every permission in the chosen set is granted.
     */
    public static boolean checkLocationPermission(Context context, boolean requestAllTime) {
        PermissionUtil permissionHelper;
        // Background location is a separate permission only from Android Q on, so below that it is
        // left out even when requestAllTime is true.
        if (requestAllTime && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionHelper = new PermissionUtil(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else {
            permissionHelper = new PermissionUtil(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        }
        return permissionHelper.checkPermissions(context);
    }

    public static void requestLocationPermission(@NonNull FragmentActivity activity, @NonNull OnPermissionsResultI callback, boolean requestAllTime) {
        PermissionUtil permissionHelper;
        if (requestAllTime && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionHelper = new PermissionUtil(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else {
            permissionHelper = new PermissionUtil(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        }
        permissionHelper.requestPermissions2(activity, callback);
    }

    /**
     * Only the GPS provider is checked, so a device with network location on but GPS off gives
     * false.
     */
    public static boolean checkLocationEnable(Context context) {
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void gotoLocationSetting(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    public void setPermissions(String... permissions) {
        this.permissions = permissions;
        needsCheck = true;
    }

    /**
     * Before Android M, permissions are granted at install time, so this returns true without
     * checking. From M on, a null context gives false, and the first permission not granted ends
     * the loop with false.
     */
    public boolean checkPermissions(Context activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity == null)
                return false;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void requestPermissions2(FragmentActivity activity, OnPermissionsResultI callback) {
        // The fixed code 1 is stored in the fragment by setRequest, and that is how its result
        // handler recognizes the reply.
        int requestCode = 1;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(PermissionFragment.TAG);
        // On first use, setRequest must come before the add commit, because the new fragment fires
        // the request from onCreate using the stored permissions. A fragment that is already
        // present is updated and asked directly, and its earlier callback is replaced.
        if (fragment == null) {
            PermissionFragment permissionFragment = PermissionFragment.newInstance(null);
            permissionFragment.setRequest(requestCode, permissions, callback);
            fragmentManager.beginTransaction().add(android.R.id.content, permissionFragment, PermissionFragment.TAG)
                    .commit();
        } else {
            PermissionFragment permissionFragment = (PermissionFragment) fragment;
            permissionFragment.setRequest(requestCode, permissions, callback);
            permissionFragment.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Carries one pending request at a time; because the request is made through this fragment,
     * the system delivers the result to its onRequestPermissionsResult.
     */
    public static class PermissionFragment extends Fragment {
        public static String TAG = "permission_fragment";
        public int requestCode;
        public OnPermissionsResultI callback;
        public String[] permissions;

        public static PermissionFragment newInstance(Bundle args) {
            PermissionFragment fragment = new PermissionFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment the system recreates from saved state never had setRequest called on it,
            // so permissions is null and no request is made.
            if (permissions != null) {
                requestPermissions(permissions, requestCode);
            }
        }

        public void setRequest(int requestCode, String[] permissions, OnPermissionsResultI callback) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.callback = callback;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Grant code 0 is PackageManager.PERMISSION_GRANTED, so each boolean says whether the
            // permission at the same index was granted. The callback is skipped when the arrays
            // are empty, which is how the system reports an interrupted request.
            if (requestCode == this.requestCode) {
                boolean[] results = new boolean[grantResults.length];
                for (int i = 0; i < grantResults.length; i++) {
                    results[i] = grantResults[i] == 0;
                }
                if (callback != null && permissions.length > 0) {
                    callback.onResult(results);
                }
            }
        }
    }

    /**
     * Receives one flag per requested permission, in request order.
     */
    public interface OnPermissionsResultI {
        void onResult(boolean[] accept);
    }
}
