/*
 * Singleton hand-ring variant of the shared Bluetooth device layer, built and registered in
 * mBluetooths by GetInstance. Bind state, login and the bound address all come from the LogicMine
 * module, and parsed replies go to BTMgr. When service discovery succeeds, every listener gets
 * OnConnectComplete(0) through mHandler and scanning stops.
 */
package com.ixtetec.bluetooth;

import com.ixtetec.bluetooth.handring.BTMgr;
import com.ixtetec.bluetooth.proto.BindProto;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.data.UserDeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class BlueToothHandring extends BlueToothDevice {
    private static BlueToothHandring mInstance = null;

    public static BlueToothHandring GetInstance() {
        // Created without locking; Init runs before the instance joins mBluetooths.
        if (mInstance == null) {
            mInstance = new BlueToothHandring();
            mInstance.Init();
            mBluetooths.add(mInstance);
        }
        return mInstance;
    }

    @Override
    public void setIsBackground(boolean backGround) {
        super.setIsBackground(backGround);
    }

    /**
     * Protected, so code outside this package and its subclasses obtains the object only through
     * GetInstance.
     */
    protected BlueToothHandring() {
    }

    protected void Init() {
        TAG = "=======BluetoothHandring";
        super.Init();
    }

    /**
     * 服务列表查找完毕
     */
    @Override
    public boolean OnServicesDiscovered(final boolean isConnect) {
        if (!super.OnServicesDiscovered(isConnect)) {
            return false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A copy of the listeners is iterated, so a listener that adds or removes
                // listeners during OnConnectComplete does not disturb the loop.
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
        return LogicMgr.Get(LogicMine.class).IsBindHandring();
    }

    @Override
    protected void loginDev() {
        if (!isBindDev()) {
            return;
        }
        // Login is skipped only when the first queued write has command 3 and key 1 or 3; an empty
        // queue still logs in.
        if (!mWriteData.isEmpty() && null != mWriteData.get(0).struct
                && mWriteData.get(0).struct.command == BindProto.COMMAND
                && (mWriteData.get(0).struct.key == BindProto.KEYS.BIND || mWriteData.get(0).struct.key == BindProto.KEYS.LOGIN)) {
        } else {
            LogicMgr.Get(LogicMine.class).LoginDevice();
        }
    }

    @Override
    protected void connectBindDev(LeDeviceInfo deviceInfo) {
        if (!isBindDev()) {
            return;
        }
        UserDeviceInfo mUserInfo = LogicMgr.Get(LogicMine.class).getHandRingUserInfo();
        if (null != mUserInfo) {
            BluetoothDeviceData mDeviceData = LogicMgr.Get(LogicMine.class).getCurDeviceInfo().deviceData;
            // The address is pulled from the advertisement with the current device description and
            // must equal the bound address exactly before ConnectDevice runs.
            String mac = getMac(deviceInfo.scanRecord, mDeviceData);
            if (mUserInfo.devBT.equals(mac)) {
                ConnectDevice(deviceInfo);
            }
        }
    }

    @Override
    protected void Receive(int id, int command, Map<String, Object> datas) {
        BTMgr.Receive(id, command, datas);
    }
}
