/*
 * Public entry point of the device SDK, held as a lazily created singleton. init must run before
 * anything else: it stores the application context, applies the debug or release settings, starts
 * the three bluetooth managers plus the HTTP, network and logic layers, and registers the bind
 * listener on LogicMine. bind and connect then record the user id and a current UserDeviceInfo in
 * LogicMine and open TDHandRingStateActivity hosting a search, settings or state fragment.
 * onBindCallback hands a bind result back to LogicMine.
 */
package com.ixtetec.device.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.fitnessring.BTFRMgr;
import com.ixtetec.bluetooth.handring.BTMgr;
import com.ixtetec.bluetooth.runspirit.BTRSMgr;
import com.ixtetec.device.activity.TDHandRingStateActivity;
import com.ixtetec.device.constants.SdkConfig;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.data.DeviceInfoData;
import com.ixtetec.device.logic.data.UserDeviceInfo;
import com.ixtetec.device.view.fragment.FragmentBlueToothSearch;
import com.ixtetec.device.view.fragment.FragmentBraceletSetting;
import com.ixtetec.device.view.fragment.FragmentState;
import com.ixtetec.framework.base.BaseNet;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.http.VolleyHttp;
import com.ixtetec.framework.utils.ContextUtil;
import com.ixtetec.framework.utils.LogUtil;
import com.ixtetec.framework.utils.StringUtil;
import com.ixtetec.framework.utils.TipsUtil;

import java.util.List;

public class TdoDeviceApi {

    private static final String TAG = TdoDeviceApi.class.getSimpleName();

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static TdoDeviceApi INSTANCE = null;
    public static TdoDeviceApi getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TdoDeviceApi();
        }
        return INSTANCE;
    }

    /**
     * A null stored context means init has not run yet; bind and connect call this and return
     * early, after logging an error, when it is false.
     */
    private boolean checkInit() {
        if (ContextUtil.get() == null) {
            LogUtil.e(TAG, "未调用初始化接口", null);
            return false;
        }
        return true;
    }

    // 初始化SDK
    public void init(Context context, String key, String javaKey, boolean debug, BindDeviceListener listener) {
        // Only the first call initialises; later calls keep the first key, javaKey and debug
        // setting and only replace the listener.
        if (ContextUtil.get() == null) {
            // Keeps the application context rather than the caller's, so the static reference does
            // not hold an Activity alive.
            ContextUtil.set(context.getApplicationContext());
            // Must come before BaseNet.init, which reads SdkConfig.ORIGIN_URL; that field stays
            // null until setDebug assigns it.
            SdkConfig.setDebug(debug);
            BlueToothBase.SetContext(context.getApplicationContext());

            BTMgr.Init();
            BTRSMgr.Init();
            BTFRMgr.Init();
            VolleyHttp.Init();
            BaseNet.init(key, javaKey, SdkConfig.ORIGIN_URL, null);
            LogicMgr.Init();

        }

        // Runs on every call, so the listener passed last replaces any earlier one.
        LogicMgr.Get(LogicMine.class).setBindListener(listener);
    }

    // 绑定设备
    public void bind(DeviceInfo deviceInfo, String code) {
        // An uninitialised SDK, a null deviceInfo or a code that StringUtil rejects ends the call
        // with no message to the user.
        if (!checkInit() || deviceInfo == null || !StringUtil.isValid(code)) {
            return;
        }

        // deviceInfo.id must match a known device description; an unknown id shows a toast and
        // stops before any state changes.
        DeviceInfoData deviceInfoData = LogicMgr.Get(LogicMine.class).GetDeviceInfoData(deviceInfo.id);
        if (deviceInfoData == null) {
            TipsUtil.show(ContextUtil.get(), "未识别设备类型");
            return;
        }

        LogicMgr.Get(LogicMine.class).setUserId(code);

        UserDeviceInfo userDeviceInfo = new UserDeviceInfo(null);

        userDeviceInfo.devType = deviceInfoData.typeId;
        userDeviceInfo.devId = deviceInfoData.id;
        // New entries built here carry unBind true and no devBT, whereas connect builds its
        // entries with unBind false and a devBT.
        userDeviceInfo.unBind = true;

        // Becomes LogicMine's current device before the search screen opens.
        LogicMgr.Get(LogicMine.class).setCurUserDeviceInfo(userDeviceInfo);

        Bundle args = new Bundle();
        args.putSerializable("DeviceData", deviceInfoData);
        FragmentBlueToothSearch fragmentBlueToothSearch = new FragmentBlueToothSearch();
        fragmentBlueToothSearch.setArguments(args);

        Intent intent = TDHandRingStateActivity.getLaunchIntent(ContextUtil.get(), fragmentBlueToothSearch);
        // Required because startActivity is called on the application context, not on an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextUtil.get().startActivity(intent);
    }

    public void onBindCallback(boolean isSuccess) {
        // Forwards the caller's bind result without the init check that bind and connect make.
        LogicMgr.Get(LogicMine.class).onBindCallback(isSuccess);
    }

    // 连接设备
    public void connect(UserDevice userDevice, DeviceInfo deviceInfo, String code) {
        if (!checkInit() || deviceInfo == null) {
            return;
        }

        LogicMgr.Get(LogicMine.class).setUserId(code);
        // Searches the stored list for an entry whose devId and devBT both equal userDevice's; the
        // first match wins.
        List<UserDeviceInfo> list = LogicMgr.Get(LogicMine.class).GetUserDeviceInfoData();
        UserDeviceInfo curDeviceInfo = null;
        for (UserDeviceInfo deviceInfo1 : list) {
            if (deviceInfo1.devId == userDevice.devId && deviceInfo1.devBT.equals(userDevice.devBT)) {
                curDeviceInfo = deviceInfo1;
                break;
            }
        }
        // With no stored match, a new entry is built from the arguments and sendGetUserDevice is
        // called with its devId and devBT; the method does not wait and uses the new entry as
        // current straight away.
        if (curDeviceInfo == null) {
            curDeviceInfo = new UserDeviceInfo(null);
            curDeviceInfo. devType = deviceInfo. typeId;
            curDeviceInfo. devId = userDevice. devId;
            curDeviceInfo. devBT = userDevice. devBT;
            curDeviceInfo.unBind = false;

            LogicMgr.Get(LogicMine.class).sendGetUserDevice(
                    curDeviceInfo.devId,
                    curDeviceInfo.devBT
            );
        }
        LogicMgr.Get(LogicMine.class).setCurUserDeviceInfo(curDeviceInfo);

        BaseFragment fragment;
        // Type id 3 opens FragmentBraceletSetting with the description looked up by the current
        // devId; every other type opens FragmentState without arguments.
        if (deviceInfo.typeId == 3) {
            fragment = new FragmentBraceletSetting();
            Bundle args = new Bundle();
            args.putSerializable("DeviceData",
                    LogicMgr.Get(LogicMine.class).GetDeviceInfoData(curDeviceInfo.devId)
            );
            fragment.setArguments(args);
        }else{
            fragment = new FragmentState();
        }

        Intent intent = TDHandRingStateActivity.getLaunchIntent(ContextUtil.get(), fragment);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextUtil.get().startActivity(intent);
    }
}
