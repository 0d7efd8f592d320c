/*
 * Singleton BLE manager whose readiness comes from DeviceLoginManager.isLoggedIn(); it connects to
 * a scanned device matching the fitness-ring entry from DeviceController, asks the login manager
 * to query device state after service discovery, and routes results to LegacyRequestRouter.
 */
package app.bluetooth;

import app.protocol.legacy.LegacyRequestRouter;
import app.device.sync.DeviceController;
import app.device.sync.DeviceLoginManager;
import app.device.sync.ServiceLocator;
import app.device.model.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class JumpRopeService extends BleConnectionManager {

    // 单例蓝牙对象
    public static JumpRopeService mBluetooth;

    /**
     * Lazily created on the first call; initGatt() and registration in BluetoothBase.instances
     * happen only then.
     */
    public static JumpRopeService getInstance() {

        if (mBluetooth == null) {

            mBluetooth = new JumpRopeService();
            mBluetooth.initGatt();
            BluetoothBase.instances.add(mBluetooth);
        }

        return mBluetooth;
    }

    @Override
    public void initGatt() {
        // Unlike the other services, no tag is set before base initialization.
        super.initGatt();
    }

    @Override
    public boolean canRetry(boolean status) {
        // On an accepted retry, each listener in a copy of the map gets onError(0) on the handler
        // thread, then the scan state is reset.
        if (super.canRetry(status)) {
            handler.post(() -> {
                Map<Integer, LoginListener> tempListeners = new HashMap<>(listeners);
                for(LoginListener l:tempListeners.values()){
                    l.onError(0);
                }
                resetScanState();
            });

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isReadyForCommand() {

        DeviceLoginManager loginManager=  ServiceLocator.getInstance(DeviceLoginManager.class);
        return loginManager.isLoggedIn();
    }

    @Override
    public void onServicesDiscovered() {

        if (!isReadyForCommand()) {
            return;
        }

        // A first pending write whose session has kind 3 and mode 1 or 3 suppresses the state
        // query; any other case, including an empty queue, calls queryDeviceState().
        if(!pendingWrites.isEmpty()
                && pendingWrites.get(0).session!=null &&
                pendingWrites.get(0).session.kind==3
                && (pendingWrites.get(0).session.mode==1 || pendingWrites.get(0).session.mode==3)){

        }else{
            DeviceLoginManager loginManager=  ServiceLocator.getInstance(DeviceLoginManager.class);
            loginManager.queryDeviceState();
        }

    }

    @Override
    public void onDeviceFound(ScanResult find) {

        if (!isReadyForCommand()) {
            return;
        }

        DeviceController deviceController = ServiceLocator
                .getInstance(DeviceController.class);

        // 获取设备信息
        DeviceInfo ringBluetoothInfo =
                deviceController.getFitnessRingDevice();

        if (ringBluetoothInfo != null) {

            Session session =
                    ServiceLocator.getInstance(DeviceController.class)
                            .getSelectedDeviceInfo()
                            .session;

            // Matches only when formatRange of the scan record, using the selected device's
            // session, equals the stored devBT string.
            String devBT = formatRange(find.scanRecord, session);

            // 如果是目标设备
            if (ringBluetoothInfo.devBT.equals(devBT)) {

                // 连接设备
                connectToDevice(find);
            }
        }
    }

    @Override
    public void onResult(int ret, int cmd, Map<String, Object> data) {
        LegacyRequestRouter.dispatch(ret,cmd, data);
    }

}
