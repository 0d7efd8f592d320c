/*
 * Example host app: the part of an app that starts the device SDK, and no more. It initialises
 * TdoDeviceApi when it is created, answers every bind the SDK reports with onBindCallback(true),
 * and offers bind and connect for a model of the SDK's device catalogue.
 */
package com.ixtetec.example;

import android.app.Activity;
import android.os.Bundle;

import com.ixtetec.device.api.BindDeviceListener;
import com.ixtetec.device.api.DeviceInfo;
import com.ixtetec.device.api.TdoDeviceApi;
import com.ixtetec.device.api.UserDevice;

public class ExampleHostActivity extends Activity {

    // The host's keys for the backend.
    public static final String KEY = "example-key";
    public static final String JAVA_KEY = "example-java-key";

    // Device type of each catalogue model 1-6: hand rings, run spirit, fitness rings.
    private static final int[] TYPES = {0, 1, 1, 1, 2, 3, 3};

    private final BindDeviceListener mBindListener = new BindDeviceListener() {
        @Override
        public void onBindDevice(UserDevice userDevice) {
            TdoDeviceApi.getInstance().onBindCallback(true);
        }

        @Override
        public void onUnbindDevice(UserDevice userDevice) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TdoDeviceApi.getInstance().init(this, KEY, JAVA_KEY, true, mBindListener);
    }

    public static DeviceInfo deviceInfo(int model) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.id = model;
        deviceInfo.typeId = model > 0 && model < TYPES.length ? TYPES[model] : 0;
        return deviceInfo;
    }

    // Opens the bind wizard for the model, for the user with this code.
    public void bind(int model, String code) {
        TdoDeviceApi.getInstance().bind(deviceInfo(model), code);
    }

    // Opens the screens of a band of this model that the user has bound (devBT: its address in hex).
    public void connect(int model, String devBT, String code) {
        UserDevice userDevice = new UserDevice();
        userDevice.devId = model;
        userDevice.devBT = devBT;
        TdoDeviceApi.getInstance().connect(userDevice, deviceInfo(model), code);
    }
}
