/*
 * Checks whether the device supports BLE and has Bluetooth switched on, and asks the system to
 * enable it when it is off. checkBlueTooth only reports. openBlueTooth prompts the user through
 * FragmentOnResult, whose callback ignores the outcome.
 */
package com.ixtetec.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import com.ixtetec.framework.fragment.FragmentOnResult;
import com.ixtetec.framework.utils.TipsUtil;

import org.jetbrains.annotations.Nullable;

public class BluetoothPermissionUtil {

    //检查BLE设备可用性
    public static boolean checkBlueTooth(Context context){
        // 判断设备硬件是否支持BLE
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Only a missing BLE feature shows a tip; an absent or disabled adapter returns false
            // silently.
            TipsUtil.show(context, "当前设备不支持BLE");
            return false;
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // A null adapter means there is no Bluetooth hardware, so it counts as unavailable, the
        // same as a disabled one.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return false;
        }
        return true;
    }

    public static void openBlueTooth(FragmentActivity activity){
        BluetoothManager bluetoothManager =
                (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            // ACTION_REQUEST_ENABLE shows the system dialog asking the user to turn Bluetooth on;
            // nothing happens when it is already on.
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            FragmentOnResult.startActivityForResult(activity, intent, new FragmentOnResult.Callback() {
                @Override
                public void onActivityResult(int requestCode, @Nullable Intent data) {
                }
            });
        }
    }
}
