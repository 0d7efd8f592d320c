/*
 * Wraps the device-related server calls as static methods. Each one passes the caller's argument
 * map, callback and extra arguments unchanged to BaseNet's send or sendTdApi, together with a
 * fixed base path, a fixed method path, null as the sixth argument and a fixed boolean flag. No
 * fields are kept, so the calls can be made in any order and from anywhere. The methods return
 * void, so any result has to come back through onCallBack.
 */
package com.ixtetec.device.net;

import com.ixtetec.framework.base.BaseNet;

import java.util.Map;

public class NetDevice extends BaseNet {
    /**
     * This helper and sendTdkDeviceNoCache both send to the device base path. The only difference
     * is the last flag given to send: true here and false there.
     */
    private static void sendTdkDevice(String method, Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        send("/api/ixtetec/tdk/device", method, argJson, onCallBack, extArg, null, true);
    }
    private static void sendTdkDeviceNoCache(String method, Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        send("/api/ixtetec/tdk/device", method, argJson, onCallBack, extArg, null, false);
    }

    /**
     * 获取设备信息 getDeviceInfo
     */
    public static void sendGetDeviceInfo(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        // Goes through sendTdApi rather than the private helpers. The second argument is a full
        // path, while the settings calls below pass only the method segment. The last flag is
        // true, the same as for getDeviceSettings.
        sendTdApi("/api/ixtetec/tdk/device", "/ixtetec/tdk/device/getDeviceInfo", argJson, onCallBack, extArg, null, true);
    }
    /**
     * 获取设备配置 getDeviceSettings
     */
    public static void sendGetDeviceSettings(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        sendTdApi("/api/ixtetec/tdk/device", "/getDeviceSettings", argJson, onCallBack, extArg, null, true);
    }
    /**
     * 更新设备配置 updateDeviceSettings
     */
    public static void sendUpdateDeviceSettings(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        // Updating settings passes false as the last flag, while the two getters above pass true.
        sendTdApi("/api/ixtetec/tdk/device", "/updateDeviceSettings", argJson, onCallBack, extArg, null, false);
    }
    /**
     * 获得固件版本 getDeviceVersion
     */
    public static void sendGetDeviceVersion(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        // The version, flash and update-finish calls use the sys base path instead of the device
        // base path. All three pass false as the last flag.
        sendTdApi("/api/ixtetec/tdk/sys", "/ixtetec/tdk/getDeviceVersion", argJson, onCallBack, extArg, null, false);
    }
    /**
     * 获得手环升级固件 getDeviceFlash
     */
    public static void sendGetDeviceFlash(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        sendTdApi("/api/ixtetec/tdk/sys", "/getDeviceFlash", argJson, onCallBack, extArg, null, false);
    }
    /**
     * 手环升级结束后调用该接口 deviceUpdateFinish
     */
    public static void sendDeviceUpdateFinish(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        // Only the notes suggest an order: version check, then flash download, then this call.
        // Each method sends on its own, and nothing here checks that the earlier steps ran.
        sendTdApi("/api/ixtetec/tdk/sys", "/ixtetec/tdk/deviceUpdateFinish", argJson, onCallBack, extArg, null, false);
    }

    /**
     * 获取device信息 getUserDevice
     */
    public static void sendGetUserDevice(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        // The three binding calls go through sendTdkDeviceNoCache. They reach the device base path
        // with only the method segment as the path and false as the last flag.
        sendTdkDeviceNoCache("/getUserDevice", argJson, onCallBack, extArg);
    }
    /**
     * 更新绑定设备信息 updateBindDevice
     */
    public static void sendUpdateBindDevice(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        sendTdkDeviceNoCache("/updateBindDevice", argJson, onCallBack, extArg);
    }
    /**
     * 解绑设备 unbindDevice
     */
    public static void sendUnBindDevice(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        sendTdkDeviceNoCache("/unbindDevice", argJson, onCallBack, extArg);
    }
}
