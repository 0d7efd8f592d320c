/*
 * Drives one Android BLE link at a time: it scans with the adapter's LE scan, opens a single
 * BluetoothGatt, and forwards scan results, connection changes, discovery results, write statuses
 * and notifications to a BluetoothBase callback. connect() only marks the state CONNECTING and
 * posts a ConnectRunnable, which opens the link and arms a 30-second timeout;
 * onConnectionStateChange then starts service discovery or tears the link down through
 * releaseGatt(). The gatt field, connectingAddress and connectionState are shared between caller
 * threads and GATT callbacks under gattLock. init() must succeed first, since it supplies the
 * adapter and the handler.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import app.bluetooth2.BluetoothUtils;
import app.util.Logger;

import java.util.Arrays;
import java.util.UUID;

public class BluetoothGattManager {
    public Context context;
    public BluetoothBase connectionCallback;
    public Handler handler;
    public boolean scanning;
    public Runnable scanTimeoutTask;
    /**
     * Pending timeout for the current connection attempt; removed by disconnect(), by any
     * CONNECTED or DISCONNECTED callback, and cleared by the task itself when it fires.
     */
    public Runnable connectTimeoutTask;

    public BluetoothManager bluetoothManager=null;
    public BluetoothAdapter bluetoothAdapter=null;
    /**
     * Address of the last device given to ConnectRunnable; it is not cleared on disconnect, so a
     * later connect() to the same address while a gatt object still exists reuses that object.
     */
    public String connectingAddress=null;
    public BluetoothGatt gatt=null;//BluetoothGatt对象


    /**
     * Holds BluetoothProfile.STATE_DISCONNECTED, STATE_CONNECTING or STATE_CONNECTED; connect()
     * refuses to start unless it is DISCONNECTED.
     */
    public int connectionState;


    public final Object gattLock = new Object();//同步连接对象，防止多线程冲突

    public boolean isClosed() {
        return closed;
    }

    /**
     * Starts true and becomes false only in init(); while true, releaseGatt() also drops the
     * adapter and manager, so the next use needs another init().
     */
    public boolean closed = true;

    /**
     * With Bluetooth off, init() is skipped, so the adapter stays null and startScan() and
     * connect() return false until init() is called later.
     */
    public BluetoothGattManager(BluetoothBase connectionCallback,Context context) {
        this.connectionCallback = connectionCallback;
        this.context = context;
        if (BluetoothUtils.isBluetoothEnabled(context)) {
            init();
        }
    }

    /*
     *初始化，初始化Bleservice,获取系统蓝牙服务
     */
    public boolean init() {


        // Cleared before any check, so closed stays false even when init() returns false below.
        closed = false;
        // 初始化系统蓝牙服务
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Logger.debug("=======BluetoothInstance", "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        // 得到一个蓝牙适配器对象（设备连接需要）
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Logger.debug("=======BluetoothInstance","Unable to obtain a BluetoothAdapter.");
            return false;
        }

        // 判断设备是否支持Bluetooth LE.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        // The no-argument Handler binds to the Looper of the calling thread, so the first init()
        // must run on a thread that has one; scan timeouts, connect timeouts and ConnectRunnable
        // all run there.
        if (handler == null) {
            handler = new Handler();
            scanTimeoutTask = null;
        }


        scanning = false;
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
        Logger.debug("=======BluetoothInstance", "MGService init");
        return true;
    }

    /**
     * 关闭MGService
     */
    public boolean close() {

        // Set first so that the releaseGatt() triggered by the coming disconnect callback also
        // drops the adapter and manager.
        closed = true;
        //关闭扫描以及gatt连接
        stopScan2();
        // Only requests the disconnect; the gatt is closed later in onConnectionStateChange
        // through releaseGatt().
        disconnect();
        return true;
    }

    public void destroy() {
        close();
        connectionCallback = null;
        context = null;
    }

    /**
     * 获得链接状态
     */
    public int getConnectionState() {
        return connectionState;
    }


    public boolean startScan(UUID[] services, long timeoutMillis) {
        Logger.debug("=======BluetoothInstance", "=======================**************************************");

        // A second call while a scan runs returns false and leaves the running scan and its
        // timeout untouched.
        if (scanning) {
            return false;
        }

        if (bluetoothAdapter == null) {
            Logger.warn("=======BluetoothInstance", "BluetoothAdapter not initialized .");
            return false;
        }

        scanning = true;
        // Uses the same scanCallback instance that stopScan2() passes to stopLeScan, so the
        // adapter can match and stop this scan.
        bluetoothAdapter.startLeScan(services, scanCallback);

        // Example: timeoutMillis 10000 stops the scan 10 seconds later unless stopScan2() ran
        // first and removed this task.
        scanTimeoutTask = new Runnable() {
            @Override
            public void run() {
                scanTimeoutTask = null;
                stopScan2();
            }
        };
        handler.postDelayed(scanTimeoutTask, timeoutMillis);
        Logger.warn("=======BluetoothInstance", "startScan:" + Arrays.toString(services));
        if(connectionCallback !=null) {
            // Scan start is reported through onConnect(); stopScan2() pairs it with onClose().
            connectionCallback.onConnect();
        }
        return true;
    }

    /**
     * 停止扫描
     */
    public boolean stopScan2() {

        // The timeout is removed before the scanning check, so a pending timeout is cancelled even
        // when no scan is running.
        if (scanTimeoutTask != null) {
            handler.removeCallbacks(scanTimeoutTask);
            scanTimeoutTask = null;
        }

        if (!scanning) {
            Logger.warn("=======BluetoothInstance", "This is bad stopScan()");
            if(connectionCallback !=null) {
                // onClose() is reported on every path, including when no scan was running, so
                // close() always yields one onClose() when a callback is set.
                connectionCallback.onClose();
            }
            return false;
        }

        if (bluetoothAdapter == null) {
            Logger.warn("=======BluetoothInstance", "BluetoothAdapter not initialized .");
            if(connectionCallback !=null) {
                connectionCallback.onClose();
            }
            return false;
        }
        scanning = false;
        bluetoothAdapter.stopLeScan(scanCallback);
        Logger.debug("=======BluetoothInstance", "stopScan()");
        if(connectionCallback !=null) {
            connectionCallback.onClose();
        }
        return true;
    }

    /**
     * 连接设备
     */
    public boolean connect(final BluetoothDevice device) {
        if (bluetoothAdapter == null || device == null) {
            Logger.warn("=======BluetoothInstance", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Any attempt in progress or established link blocks a new one; the caller must disconnect
        // and wait for the DISCONNECTED callback first.
        if(connectionState != BluetoothProfile.STATE_DISCONNECTED)
            return false;


        synchronized (gattLock) {
            // Example: last address A with gatt still set and device A: the existing gatt
            // reconnects and no ConnectRunnable is posted. With device B instead, the next block
            // flags the old link for disconnect.
            if (connectingAddress != null && device.getAddress().equals(connectingAddress) && gatt != null) {
                //连接同一台设备
                Logger.debug("=======BluetoothInstance", "Trying to use an existing mBluetoothGatt for connection.");
                if (gatt.connect()) {
                    connectionState = BluetoothProfile.STATE_CONNECTING;
                    return true;
                } else {
                    return false;
                }
            }
        }
        boolean disconnectFlag=false;
        synchronized (gattLock) {
            if (connectingAddress != null && !device.getAddress().equals(connectingAddress) && gatt != null) {
                //连接新设备
                Logger.debug("=======BluetoothInstance", "Trying to use other device.");
                disconnectFlag=true;
            }
        }
        if(disconnectFlag) { //关闭同步锁后再disconnect()
            disconnect();//释放旧连接
        }
        // Marked before the post so a second connect() made before the runnable executes is
        // refused.
        connectionState = BluetoothProfile.STATE_CONNECTING;
        // 加入等待队列
        handler.post(new ConnectRunnable(this, device));
        Logger.debug("=======BluetoothInstance", "Trying to create a new connection.-xyz");
        return true;
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        synchronized (gattLock) {
            if (bluetoothAdapter == null || gatt == null) {
                Logger.warn("=======BluetoothInstance", "BluetoothAdapter not initialized");
                return;
            } else {

                if(connectTimeoutTask!=null){
                    handler.removeCallbacks(connectTimeoutTask);
                    connectTimeoutTask=null;
                }

                // Only asks the stack to disconnect; connectionState and the gatt field are reset
                // later by releaseGatt() when the DISCONNECTED callback arrives.
                gatt.disconnect();
                Logger.debug("=======BluetoothInstance", "mBluetoothGatt.disconnect()");
            }
        }
    }

    /**
     * 设置特征值通知
     */
    public void setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        synchronized (gattLock) {
            if (bluetoothAdapter == null || gatt == null) {
                Logger.warn("=======BluetoothInstance", "BluetoothAdapter not initialized");
                return;
            } else {
                // Enables local delivery to onCharacteristicChanged; the peripheral starts sending
                // only once the client configuration descriptor below is written.
                gatt.setCharacteristicNotification(characteristic, enable);

                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                        UUID.fromString(BleUuids.clientConfigDescriptor));

                if (enable) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                // Completes asynchronously; its status reaches the callback through
                // onDescriptorWrite().
                gatt.writeDescriptor(descriptor);
            }
        }
    }

    /**
     * 读取特征值
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        synchronized (gattLock) {
            if (bluetoothAdapter == null || gatt == null) {
                Logger.warn("=======BluetoothInstance", "BluetoothAdapter not initialized");
                return;
            }
            // The value arrives in onCharacteristicRead, which only logs it and forwards nothing
            // to the callback.
            gatt.readCharacteristic(characteristic);
        }
    }

    /**
     * 发送数据
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] writeData) {
        synchronized (gattLock) {
            if (gatt == null) {
                return false;
            }
            //设置数据内容
            characteristic.setValue(writeData);
            // Returns whether the write was started, not whether it succeeded; the outcome arrives
            // in onCharacteristicWrite as onStatus(status).
            return gatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * 获得服务
     */
    public BluetoothGattService getService(UUID uuid) {
        synchronized (gattLock) {
            if (gatt == null) {
                return null;
            }
            return gatt.getService(uuid);
        }
    }

    /**
     * 扫描回调
     */
    public BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            // Called for each received advertisement, so the same device can be reported many
            // times with changing rssi.
            Logger.info("=======BluetoothInstance", "updata device addr = " + device.getAddress() + "   rssi = " + rssi);


            if(connectionCallback !=null) {
                connectionCallback.onScanResult(device, rssi, scanRecord);
            }
        }
    };

    /**
     * GATT 回调
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            Logger.debug("=======BluetoothInstance", "onConnectionStateChange: " + newState);
            // Cancelling the timeout first keeps ConnectTimeoutTask from releasing a link that has
            // just come up.
            if (newState == BluetoothProfile.STATE_CONNECTED) {//只要有连接就不再进行超时操作
                if(connectTimeoutTask!=null){
                    handler.removeCallbacks(connectTimeoutTask);
                    connectTimeoutTask=null;
                }
                synchronized (gattLock) {
                    // Adopts the callback's gatt only when the field is empty; normally
                    // ConnectRunnable already stored the object returned by connectGatt.
                    if (BluetoothGattManager.this.gatt == null) {
                        BluetoothGattManager.this.gatt = gatt;
                    }
                    connectionState = BluetoothProfile.STATE_CONNECTED;
                    Logger.info("=======BluetoothInstance", "Connected to GATT server." + gatt.getDevice().getAddress());
                    // discoverServices() is invoked inside this log message, so deleting the log
                    // line would also stop service discovery.
                    Logger.info("=======BluetoothInstance", "Attempting to start service discovery:" + BluetoothGattManager.this.gatt.discoverServices());

                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if(connectTimeoutTask!=null){
                    handler.removeCallbacks(connectTimeoutTask);
                    connectTimeoutTask=null;
                }
                // Other states such as connecting or disconnecting are ignored; this is where a
                // disconnect() or a remote drop finishes, with the gatt closed and onInit()
                // reported.
                releaseGatt();
                Logger.info("=======BluetoothInstance", "Disconnected from GATT server.");
            }
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Discovery success or failure is reported through canRetry(); on failure the link is
            // also dropped, which later ends in releaseGatt().
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if(connectionCallback !=null) {
                    connectionCallback.canRetry(true);
                }
            } else {
                if(connectionCallback !=null) {
                    connectionCallback.canRetry(false);
                }
                disconnect();
                Logger.debug("=======BluetoothInstance", "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Logger.debug("=======BluetoothInstance", "回调失败 " + status + "  - UUID: " + characteristic.getUuid());
            }
            if(connectionCallback !=null) {
                // Every write completion, successful or not, is forwarded as the raw GATT status
                // code.
                connectionCallback.onStatus(status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.info("=======BluetoothInstance", "onCharacteristicRead" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.info("READ SUCCESS", "onCharacteristicRead() - status: " + status + "  - UUID: " + characteristic.getUuid());
            }
        }

        /*
         * 接收到蓝牙返回数据
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            synchronized (gattLock) {
                // Notifications from a gatt other than the current one, such as a link being
                // replaced by a new connection, are dropped.
                if(gatt != BluetoothGattManager.this.gatt){
                    return;
                }
            }

            //如果是自己这个Gatt，才回调
            if(connectionCallback !=null) {
                connectionCallback.onCharacteristic(characteristic);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            Logger.info("=======BluetoothInstance", "onDescriptorRead");

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            Logger.info("=======BluetoothInstance", "onDescriptorWrite");
            if(connectionCallback !=null) {
                connectionCallback.onStatus(status);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            Logger.debug("=======BluetoothInstance", "onReliableWriteCompleted");
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Logger.debug("=======BluetoothInstance", "onReadRemoteRssi");
        }
    };


    // 发起连接并设置超时
    public class ConnectRunnable implements Runnable {
        private final BluetoothDevice device;
        private final BluetoothGattManager manager;

        public ConnectRunnable(BluetoothGattManager manager, BluetoothDevice device) {
            this.manager = manager;
            this.device = device;
        }

        /**
         * Runs on the handler thread: arms the timeout (30*1000L = 30000 ms), then under gattLock
         * records the address, closes any previous gatt and opens a new one with autoConnect
         * false, which makes one direct connection attempt.
         */
        @Override
        public void run() {
            // 设置超时
            manager.connectTimeoutTask = new ConnectTimeoutTask(this);
            manager.handler.postDelayed(manager.connectTimeoutTask, 30*1000L);
            synchronized (manager.gattLock) {
                manager.connectingAddress = device.getAddress();
                if (manager.gatt != null) {
                    manager.gatt.close();
                }
                // Stored here, before any callback, so onConnectionStateChange normally finds the
                // field already set.
                manager.gatt=device.connectGatt(manager.context, false, manager.gattCallback);
            }
        }
    }

    /**
     * Fires only if no CONNECTED or DISCONNECTED callback and no disconnect() removed it within 30
     * seconds; it then closes the gatt without calling disconnect() first.
     */
    public class ConnectTimeoutTask implements Runnable {
        private final ConnectRunnable runnable;
        public ConnectTimeoutTask(ConnectRunnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            Logger.debug("=======BluetoothInstance", "run: mConnectTimeoutRunnable disconnect");
            runnable.manager.releaseGatt();
            runnable.manager.connectTimeoutTask = null;
        }
    }

    /**
     * Shared teardown for the disconnect callback and the connect timeout. The state becomes
     * DISCONNECTED even when nothing is open, but onInit() is reported only when a gatt was
     * actually closed, and outside gattLock.
     */
    public final void releaseGatt() {
        synchronized (gattLock) {
            if (bluetoothAdapter == null || gatt == null) {
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                return;
            }
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
            gatt.close();
            gatt = null;
            // After close(), the adapter and manager are dropped too, so startScan() and connect()
            // return false until init() runs again.
            if(closed) {
                bluetoothAdapter = null;
                bluetoothManager = null;
            }
        }
        if(connectionCallback !=null) {
            connectionCallback.onInit();
        }
    }
}
