/*
 * Two-method callback, each taking a UserDevice; init registers it with LogicMine.
 */
package com.ixtetec.device.api;

public interface BindDeviceListener {
    void onBindDevice(UserDevice userDevice);
    void onUnbindDevice(UserDevice userDevice);
}
