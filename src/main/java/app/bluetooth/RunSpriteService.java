/*
 * Singleton BLE manager gated by StepDataManager.isLoggedIn(): it connects to a scanned device
 * matching the shoe entry's devBT from DeviceController, starts the login flow after service
 * discovery, and routes results to CommandDispatcher.
 */
package app.bluetooth;

import app.command2.CommandDispatcher;
import app.device.sync.ServiceLocator;
import app.device.sync.DeviceController;
import app.device.sync.StepDataManager;
import app.device.model.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/*
 智能鞋蓝牙管理类
 */
public class RunSpriteService extends BleConnectionManager {

    // 单例蓝牙对象
    public static RunSpriteService mBluetooth;

    /**
     * Lazily created; initGatt() and registration in BluetoothBase.instances happen on the first
     * call only.
     */
    public static RunSpriteService getInstance() {

        if (mBluetooth == null) {

            mBluetooth = new RunSpriteService();
            mBluetooth.initGatt();
            BluetoothBase.instances.add(mBluetooth);
        }

        return mBluetooth;
    }

    @Override
    public void initGatt() {
        // Assigned before super.initGatt() so base setup runs with this tag.
        tag = "=======BluetoothRunSprite";
        super.initGatt();


    }

    @Override
    public boolean canRetry(boolean status) {
        // When the base allows a retry, a copy of the listener map is taken on the handler thread,
        // each listener gets onError(0), and the scan state is reset.
        if (super.canRetry(status)) {
            handler.post(() -> {
                Map<Integer,LoginListener> tempListeners = new HashMap<>(listeners);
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
        StepDataManager stepDataManager = ServiceLocator.getInstance(StepDataManager.class);
        return stepDataManager.isLoggedIn();
    }

    @Override
    public void onServicesDiscovered() {

        if (!isReadyForCommand()) {
            return;
        }

        // Example: a first pending write with kind 3 and mode 3 skips startLoginFlow(); mode 2, a
        // null session or no pending writes start it.
        if(!pendingWrites.isEmpty()
                && pendingWrites.get(0).session!=null &&
                pendingWrites.get(0).session.kind==3
                && (pendingWrites.get(0).session.mode==1 || pendingWrites.get(0).session.mode==3)){

        }else{
            StepDataManager stepDataManager = ServiceLocator.getInstance(StepDataManager.class);
            stepDataManager.startLoginFlow();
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
        DeviceInfo runSpriteInfo = deviceController.getShoeDevice();
        // 鞋子设备为空判断
        if (runSpriteInfo != null) {
            Session session = ServiceLocator
                    .getInstance(DeviceController.class)
                    .getSelectedDeviceInfo()
                    .session;

            // The selected device's session is passed with the scan record to formatRange, and the
            // result must equal runSpriteInfo.devBT exactly for connectToDevice to run.
            String devBT = formatRange(find.scanRecord, session);

            // 匹配设备
            if (runSpriteInfo.devBT.equals(devBT)) {
                // 连接设备
                connectToDevice(find);
            }
        }
    }

    @Override
    public void onResult(int ret, int cmd, Map<String, Object> data) {
        CommandDispatcher.dispatch(ret,cmd, data);
    }

}
