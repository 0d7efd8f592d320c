/*
 * Exposes device and system endpoints as static wrappers. Each wrapper forwards the caller's
 * arguments, callback and config to an inherited request helper and fixes a base path and a
 * sub-path. The binding calls go through requestDevice and request. The rest call requestPath with
 * a null argument and a boolean flag.
 */
package app.net.api;

import java.util.Map;

import app.base.RequestManager;

public class DeviceApi extends RequestManager {

    public static void getDeviceInfo(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        // Of these wrappers, only this call and getDeviceSettings pass true as the final argument
        // to requestPath.
        requestPath("/api/example/tdk/device", "/example/tdk/device/getDeviceInfo", args, l, config, null, true);
    }

    public static void getDeviceSettings(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestPath("/api/example/tdk/device", "/getDeviceSettings", args, l, config, null, true);
    }

    public static void updateDeviceSettings(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestPath("/api/example/tdk/device", "/updateDeviceSettings", args, l, config, null, false);
    }

    public static void getDeviceVersion(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        // Some second paths repeat the service prefix while others are bare method names; each
        // string is passed on unchanged, so an edit must keep its exact text.
        requestPath("/api/example/tdk/sys", "/example/tdk/getDeviceVersion", args, l, config, null, false);
    }

    public static void getDeviceFlash(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestPath("/api/example/tdk/sys", "/getDeviceFlash", args, l, config, null, false);
    }

    public static void finishDeviceUpdate(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestPath("/api/example/tdk/sys", "/example/tdk/deviceUpdateFinish", args, l, config, null, false);
    }

    public static void getUserDevice(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestDevice("/getUserDevice", args, l, config);
    }

    public static void updateBindDevice(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestDevice("/updateBindDevice", args, l, config);
    }

    public static void unbindDevice(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestDevice("/unbindDevice", args, l, config);
    }

    /**
     * Shared by the three binding calls; it fixes the device base path and sends through request
     * rather than requestPath.
     */
    public static void requestDevice(String path, Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        request("/api/example/tdk/device", path, args, l, config, null, false);
    }
}
