/*
 * Singleton fitness-ring variant of the shared Bluetooth device layer. Bind state and login come
 * from the LogicFitnessRing module, the bound address comes from LogicMine, and parsed replies go
 * to BTFRMgr. When service discovery succeeds, every listener gets OnConnectComplete(0) through
 * mHandler and scanning stops. GetInstance must be used to obtain it, since it runs Init and adds
 * the object to mBluetooths.
 */
package com.ixtetec.bluetooth;

import com.ixtetec.bluetooth.fitnessring.BTFRMgr;
import com.ixtetec.bluetooth.proto.BindProto;
import com.ixtetec.device.logic.LogicFitnessRing;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.data.UserDeviceInfo;

import java.util.HashMap;
import java.util.Map;

//蓝牙对外通用模块
public class BlueToothFitnessRing extends BlueToothDevice {
    private static BlueToothFitnessRing mInstance = null;

    public static BlueToothFitnessRing GetInstance() {
        // Created without locking; Init runs before the instance joins mBluetooths.
        if (mInstance == null) {
            mInstance = new BlueToothFitnessRing();
            mInstance.Init();
            mBluetooths.add(mInstance);
        }
        return mInstance;
    }

    protected void Init() {
        super.Init();
    }

    @Override
    public boolean OnServicesDiscovered(final boolean isConnect) {
        if (super.OnServicesDiscovered(isConnect) == false) {
            return false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A copy of the listeners is iterated, so a listener that adds or removes
                // listeners inside OnConnectComplete cannot disturb the loop.
                Map<String, Listener> listeners = new HashMap<String, Listener>(mListeners);
                for (Listener listener : listeners.values()) {
                    listener.OnConnectComplete(0);
                }
                StopScan();
            }
        });
        return true;
    }

    @Override
    protected boolean isBindDev() {
        return LogicMgr.Get(LogicFitnessRing.class).IsBindDev();
    }

    @Override
    protected void loginDev() {
        if (!isBindDev()) {
            return;
        }
        // Login is skipped only when the first queued write has command 3 with key 1 or 3; an
        // empty queue or any other first entry triggers LoginDevice.
        if (!mWriteData.isEmpty() && null != mWriteData.get(0).struct
                && mWriteData.get(0).struct.command == BindProto.COMMAND
                && (mWriteData.get(0).struct.key == BindProto.KEYS.BIND || mWriteData.get(0).struct.key == BindProto.KEYS.LOGIN)) {
        } else {
            LogicMgr.Get(LogicFitnessRing.class).LoginDevice();
        }
    }

    @Override
    protected void connectBindDev(LeDeviceInfo deviceInfo) {
        if (!isBindDev()) {
            return;
        }
        UserDeviceInfo mUserInfo = LogicMgr.Get(LogicMine.class).getFitnessRingUserInfo();
        if (null != mUserInfo) {
            BluetoothDeviceData mDeviceData = LogicMgr.Get(LogicMine.class).getCurDeviceInfo().deviceData;
            // The address is extracted from the scan record using the current device description,
            // and only an exact match with the bound address starts ConnectDevice.
            String mac = getMac(deviceInfo.scanRecord, mDeviceData);
            if (mUserInfo.devBT.equals(mac)) {
                ConnectDevice(deviceInfo);
            }
        }
    }

    @Override
    protected void Receive(int id, int command, Map<String, Object> datas) {
        BTFRMgr.Receive(id, command, datas);
    }
}
