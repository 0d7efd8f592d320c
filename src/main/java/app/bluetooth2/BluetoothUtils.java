/*
 * Checks whether the device supports BLE and has Bluetooth switched on, and asks the system to
 * turn Bluetooth on through ActivityResultFragment when it is off.
 */
package app.bluetooth2;

import app.activityresult.ActivityResultFragment;
import app.util.ToastUtil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

public class BluetoothUtils {

    public static boolean isBluetoothEnabled(Context context){
        PackageManager pm = context.getPackageManager();
        // The feature check comes first, so a device without BLE gets a toast saying BLE is
        // unsupported and a false result, and the adapter is never looked up.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.showToast(context, "当前设备不支持BLE");
            return false;
        }
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // A null adapter and a disabled adapter both end in false.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            return true;
        }
        return false;
    }


    public static void requestEnable(FragmentActivity activity){
        final BluetoothManager bluetoothManager =
                (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            // Launches the system request to enable Bluetooth; the callback ignores the result, so
            // callers must call isBluetoothEnabled again to learn the outcome.
            ActivityResultFragment.startForResult(activity, new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), new ActivityResultFragment.Callback() {
                @Override
                public void onActivityResult(int requestCode, Intent data) {

                }
            });
        }
    }
}
