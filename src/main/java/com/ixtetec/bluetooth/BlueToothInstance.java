/*
 * Wraps one Android BluetoothAdapter and a single BluetoothGatt connection for a BlueToothBase
 * owner. It runs time-limited LE scans, opens and tears down GATT links, enables notifications and
 * writes characteristics, and it passes every scan hit, discovery result, write completion and
 * notification back to the owner. init must succeed before scanning or connecting, because both
 * need the adapter and the Handler. A connection moves from connectDevice through
 * onConnectionStateChange to service discovery, and every disconnect ends in gattDisConnect, which
 * closes the handle. mWait guards the handle and the address, because GATT callbacks arrive on a
 * different thread from the callers.
 */
package com.ixtetec.bluetooth;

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

import com.ixtetec.bluetooth.utils.BluetoothPermissionUtil;
import com.ixtetec.framework.utils.LogUtil;

import java.util.Arrays;
import java.util.UUID;

//蓝牙底层模块
public class BlueToothInstance {
    private Context mContext;

    public void setContext(Context c) {
        mContext = c;
    }

    public static final String TAG = "=======BluetoothInstance";
    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Address last passed to connectGatt; connectDevice uses it to tell a reconnect to the same
     * device from a switch to another device.
     */
    private String mBluetoothDeviceAddress = null;
    private BluetoothGatt mBluetoothGatt = null;
    private Handler mHandler;
    private boolean mScanning;
    /**
     * Pending scan timeout posted by startScan, kept so that stopScan can cancel it.
     */
    private Runnable mRunnable;
    /**
     * Pending 30-second connect timeout, cleared once the link comes up or goes down.
     */
    private Runnable mConnectTimeoutRunnable;
    /**
     * Holds one of the STATE_ constants. connectDevice sets STATE_CONNECTING, link-up sets
     * STATE_CONNECTED, and gattDisConnect or init set STATE_DISCONNECTED.
     */
    private int mConnectionState;
    private final Object mWait = new Object();
    /**
     * Starts true, so an instance built without permission counts as uninitialised; init clears it
     * and uninit sets it again.
     */
    private boolean mIsUninit = true;
    private BlueToothBase mBlueTooth = null;
    public static final int STATE_DISCONNECTED = 0;// 没有连接上
    public static final int STATE_CONNECTING = 1;// 正在连接
    public static final int STATE_CONNECTED = 2;// 连接完成

    public boolean IsUninit() {
        return mIsUninit;
    }

    /**
     * Final step of every disconnect: closes the handle, resets the state and tells the owner. A
     * repeated call returns early because the handle is already null.
     */
    private void gattDisConnect() {
        synchronized (mWait) {
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                mConnectionState = STATE_DISCONNECTED;
                return;
            }
            mConnectionState = STATE_DISCONNECTED;
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            // After uninit the adapter and manager are dropped as well, so scanning or connecting
            // needs init again.
            if (mIsUninit) {
                mBluetoothAdapter = null;
                mBluetoothManager = null;
            }
        }
        // The owner is called outside the lock, so its code never runs while mWait is held.
        if (mBlueTooth != null) {
            mBlueTooth.OnDisconnect();
        }
    }

    public BlueToothInstance(BlueToothBase callback, Context c) {
        mBlueTooth = callback;
        mContext = c;
        // Without the Bluetooth permission init is skipped, and the object stays uninitialised
        // until init is called later.
        if (BluetoothPermissionUtil.checkBlueTooth(mContext)) {
            init();
        }
    }

    public boolean init() {
        mIsUninit = false;
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                LogUtil.d(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            LogUtil.d(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        if (mHandler == null) {
            // new Handler() binds to the calling thread's Looper, so the first init must run on a
            // thread that has one; scan and connect timeouts run there later.
            mHandler = new Handler();
            mRunnable = null;
        }
        mScanning = false;
        mConnectionState = STATE_DISCONNECTED;
        LogUtil.d(TAG, "MGService init");
        return true;
    }

    public boolean uninit() {
        mIsUninit = true;
        // The scan is stopped first, then the link is asked to drop. The close happens when the
        // disconnect callback reaches gattDisConnect, which also discards the adapter because
        // mIsUninit is now set.
        stopScan();
        disconnectDevice();
        return true;
    }

    public void destroy() {
        uninit();
        mBlueTooth = null;
        mContext = null;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    /**
     * Returns false while a scan is already running or before init. Otherwise it starts an LE scan
     * filtered by serviceUuids and schedules stopScan after timeOut milliseconds; for example,
     * 10000 stops it ten seconds later.
     */
    public boolean startScan(final UUID[] serviceUuids, final long timeOut) {
        LogUtil.d(TAG, "=======================**************************************");
        if (mScanning) {
            return false;
        }
        if (mBluetoothAdapter == null) {
            LogUtil.w(TAG, "BluetoothAdapter not initialized .");
            return false;
        }
        mScanning = true;
        mBluetoothAdapter.startLeScan(serviceUuids, mLeScanCallback);
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared before stopScan runs, so stopScan does not try to remove the callback
                // that is running now.
                mRunnable = null;
                stopScan();
            }
        };
        mHandler.postDelayed(mRunnable, timeOut);
        LogUtil.w(TAG, "startScan:" + Arrays.toString(serviceUuids));
        if (mBlueTooth != null)
            mBlueTooth.OnStartScan();
        return true;
    }

    /**
     * Always cancels the pending timeout and always sends OnStopScan to the owner, even when no
     * scan was running or the adapter is gone; only the return value says whether a scan was
     * actually stopped.
     */
    public boolean stopScan() {
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
        if (!mScanning) {
            LogUtil.w(TAG, "This is bad stopScan()");
            if (mBlueTooth != null)
                mBlueTooth.OnStopScan();
            return false;
        }
        if (mBluetoothAdapter == null) {
            LogUtil.w(TAG, "BluetoothAdapter not initialized .");
            if (mBlueTooth != null)
                mBlueTooth.OnStopScan();
            return false;
        }
        mScanning = false;
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        LogUtil.d(TAG, "stopScan()");
        if (mConnectionState == STATE_DISCONNECTED) {
        }
        if (mBlueTooth != null)
            mBlueTooth.OnStopScan();
        return true;
    }

    /**
     * A return of true means an attempt has started, not that the link is up; the result arrives
     * through onConnectionStateChange and then OnServicesDiscovered. Any state other than
     * STATE_DISCONNECTED refuses the call.
     */
    public boolean connectDevice(final BluetoothDevice device) {
        if (mBluetoothAdapter == null || device == null) {
            LogUtil.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        if (mConnectionState != STATE_DISCONNECTED) {
            return false;
        }
        synchronized (mWait) {
            // Same device with an open handle: the existing handle reconnects instead of a new one
            // being created.
            if (mBluetoothDeviceAddress != null
                    && device.getAddress().equals(mBluetoothDeviceAddress)
                    && mBluetoothGatt != null) {
                LogUtil.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                if (mBluetoothGatt.connect()) {
                    mConnectionState = STATE_CONNECTING;
                    return true;
                } else {
                    return false;
                }
            }
        }
        boolean switchDevice = false;
        synchronized (mWait) {
            // Different device while a handle is open: the old link is asked to disconnect before
            // the new attempt.
            if (mBluetoothDeviceAddress != null
                    && !device.getAddress().equals(mBluetoothDeviceAddress)
                    && mBluetoothGatt != null) {
                LogUtil.d(TAG, "Trying to use other device.");
                switchDevice = true;
            }
        }
        if (switchDevice) {
            disconnectDevice();
        }
        // Set before the posted work runs, so a second call made in between is refused by the
        // state check above.
        mConnectionState = STATE_CONNECTING;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // If neither a connected nor a disconnected event arrives within 30000 ms, this
                // closes the handle through gattDisConnect.
                mConnectTimeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG, "run: mConnectTimeoutRunnable disconnect");
                        gattDisConnect();
                        mConnectTimeoutRunnable = null;
                    }
                };
                mHandler.postDelayed(mConnectTimeoutRunnable, 30000L);
                synchronized (mWait) {
                    mBluetoothDeviceAddress = device.getAddress();
                    // autoConnect is false, so Android makes one direct attempt instead of waiting
                    // for the device to reappear.
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.close();
                    }
                    mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
                }
            }
        });
        LogUtil.d(TAG, "Trying to create a new connection.-lwl");
        return true;
    }

    /**
     * Each advertisement seen during the scan goes to the owner with its signal strength and raw
     * scan record.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtil.i(TAG, "updata device addr = " + device.getAddress()
                    + "   rssi = " + rssi);
            if (mBlueTooth != null)
                mBlueTooth.OnFindDeviced(device, rssi, scanRecord);
        }
    };

    /**
     * Only requests the drop and cancels a pending connect timeout; the handle stays open until
     * STATE_DISCONNECTED is reported and gattDisConnect closes it.
     */
    public void disconnectDevice() {
        synchronized (mWait) {
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                LogUtil.w(TAG, "BluetoothAdapter not initialized");
                return;
            }
            if (mConnectTimeoutRunnable != null) {
                mHandler.removeCallbacks(mConnectTimeoutRunnable);
                mConnectTimeoutRunnable = null;
            }
            mBluetoothGatt.disconnect();
        }
        LogUtil.d(TAG, "mBluetoothGatt.disconnect()");
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            LogUtil.d(TAG, "onConnectionStateChange: " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (mConnectTimeoutRunnable != null) {
                    mHandler.removeCallbacks(mConnectTimeoutRunnable);
                    mConnectTimeoutRunnable = null;
                }
                synchronized (mWait) {
                    // Takes the callback's handle if none is stored, so discovery below always has
                    // a handle to run on.
                    if (mBluetoothGatt == null) {
                        mBluetoothGatt = gatt;
                    }
                    mConnectionState = STATE_CONNECTED;
                    LogUtil.i(TAG, "Connected to GATT server." + gatt.getDevice().getAddress());
                    // Starts service discovery; the result comes back in onServicesDiscovered.
                    LogUtil.i(TAG, "Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (mConnectTimeoutRunnable != null) {
                    mHandler.removeCallbacks(mConnectTimeoutRunnable);
                    mConnectTimeoutRunnable = null;
                }
                gattDisConnect();
                LogUtil.i(TAG, "Disconnected from GATT server.");
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // GATT_SUCCESS is the only status treated as success. On failure the owner first hears
            // false, and then the link is dropped.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (mBlueTooth != null)
                    mBlueTooth.OnServicesDiscovered(true);
            } else {
                if (mBlueTooth != null)
                    mBlueTooth.OnServicesDiscovered(false);
                disconnectDevice();
                LogUtil.d(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // 回调根据status判断写入结果
            if (status != BluetoothGatt.GATT_SUCCESS)
                //写入失败处理
                LogUtil.d(TAG, "回调失败 " + status + "  - UUID: " + characteristic.getUuid());
            // Characteristic writes and descriptor writes both report through OnWrite, so the
            // owner gets one completion per write of either kind, failed ones included.
            if (mBlueTooth != null)
                mBlueTooth.OnWrite(status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.i(TAG, "onCharacteristicRead" + status);
            // Reads are only logged; no value reaches the owner.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtil.i("READ SUCCESS", "onCharacteristicRead() - status: " + status
                        + "  - UUID: " + characteristic.getUuid());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            synchronized (mWait) {
                // Notifications from any handle other than the current one are dropped, for
                // example from a link that is being replaced.
                if (gatt != mBluetoothGatt) {
                    return;
                }
            }
            if (mBlueTooth != null)
                mBlueTooth.Notify(characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.i(TAG, "onDescriptorRead");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.i(TAG, "onDescriptorWrite");
            if (mBlueTooth != null)
                mBlueTooth.OnWrite(status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            LogUtil.d(TAG, "onReliableWriteCompleted");
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            LogUtil.d(TAG, "onReadRemoteRssi");
        }
    };

    /**
     * Registers locally for changes, then writes the client configuration descriptor so the device
     * starts or stops sending; the completion comes back as OnWrite through onDescriptorWrite.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        synchronized (mWait) {
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                LogUtil.w(TAG, "BluetoothAdapter not initialized");
                return;
            }
            mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
            BluetoothGattDescriptor descriptor = characteristic
                    .getDescriptor(UUID.fromString(GattAttributes.SY_ClientCharConfigDes));
            if (enabled) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Issues a single read of the characteristic; onCharacteristicRead only logs the result.
     */
    public void setDeviceInfoCharacteristicNotification(BluetoothGattCharacteristic characteristic) {
        synchronized (mWait) {
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                LogUtil.w(TAG, "BluetoothAdapter not initialized");
                return;
            }
            mBluetoothGatt.readCharacteristic(characteristic);
        }
    }

    /**
     * Returns false when no handle exists. true only means the write was queued, and its result
     * arrives later as OnWrite.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
        synchronized (mWait) {
            if (mBluetoothGatt == null) {
                return false;
            }
            characteristic.setValue(data);
            return mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * Returns null when no link is open or the device lacks the service.
     */
    public BluetoothGattService getSupportedGattServices(UUID uuid) {
        synchronized (mWait) {
            if (mBluetoothGatt == null) {
                return null;
            }
            return mBluetoothGatt.getService(uuid);
        }
    }
}
