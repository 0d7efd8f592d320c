/*
 * Singleton BLE manager for the bracelet entry: readiness comes from DeviceController, it connects
 * only to a scanned device whose formatted scan record matches the stored bracelet's devBT, and it
 * routes command results to RequestRouter.
 */
package app.bluetooth;

import app.command.RequestRouter;
import app.device.sync.DeviceController;
import app.device.sync.ServiceLocator;
import app.device.model.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/*
 手环蓝牙管理类
 */
public class HandRingService extends BleConnectionManager {

    // 单例蓝牙对象
    public static HandRingService mBluetooth;

    /**
     * Lazily creates the single instance, runs initGatt() once and registers it in
     * BluetoothBase.instances; later calls return the same object.
     */
    public static HandRingService getInstance() {

        if (mBluetooth == null) {

            mBluetooth = new HandRingService();
            mBluetooth.initGatt();
            BluetoothBase.instances.add(mBluetooth);
        }

        return mBluetooth;
    }

    @Override
    public void setBackground(boolean value) {
        super.setBackground(value);
    }

    @Override
    public void initGatt() {
        // Set before super.initGatt() so the base class sees this tag during its own setup.
        tag = "=======BluetoothHandring";
        super.initGatt();


    }

    @Override
    public boolean canRetry(boolean status) {
        // When the base accepts the retry, each registered login listener receives onError(0) on
        // the handler thread and the scan state is reset; the map is copied first so a listener
        // can unregister itself during onError without disturbing the loop.
        if (super.canRetry(status)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Map<Integer,LoginListener> tempListeners = new HashMap<>(listeners);
                    for(LoginListener l:tempListeners.values()){
                        l.onError(0);
                    }
                    resetScanState();
                }
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isReadyForCommand() {
        DeviceController deviceController = ServiceLocator.getInstance(DeviceController.class);
        return deviceController.isDeviceConnected();
    }

    @Override
    public void onServicesDiscovered() {

        if (!isReadyForCommand()) {
            return;
        }

        // Example: a first pending write with session kind 3 and mode 1 or 3 leaves the link
        // alone; kind 3 with mode 2, a null session or an empty queue all call reconnectDevice().
        if(!pendingWrites.isEmpty()
                && pendingWrites.get(0).session!=null &&
                pendingWrites.get(0).session.kind==3
                && (pendingWrites.get(0).session.mode==1 || pendingWrites.get(0).session.mode==3)){

        }else{
            ServiceLocator.getInstance(DeviceController.class)
                    .reconnectDevice();
        }
    }

    @Override
    public void onDeviceFound(ScanResult find) {

        if (!isReadyForCommand()) {
            return;
        }

        DeviceController deviceController = ServiceLocator
                .getInstance(DeviceController.class);

        DeviceInfo ringBluetoothInfo = deviceController.getBraceletDevice();

        if (ringBluetoothInfo
                != null) {

            Session session = ServiceLocator
                    .getInstance(DeviceController.class)
                    .getSelectedDeviceInfo()
                    .session;

            // The scan record goes through formatRange with the selected device's session and must
            // equal the stored devBT exactly before connectToDevice is called.
            String devBT = formatRange(
                    find.scanRecord, session);

            if (ringBluetoothInfo.devBT.equals(devBT)) {
                connectToDevice(find);
            }
        }
    }

    @Override
    public void onResult(int ret, int cmd, Map<String, Object> data) {
        RequestRouter.dispatch(ret,cmd, data);
    }

}
