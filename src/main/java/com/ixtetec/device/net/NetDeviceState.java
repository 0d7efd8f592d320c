/*
 * Wraps the wristband data calls as static methods, mostly under the state base path. Most data
 * kinds have three calls: a history getter, a brief (profile) getter and an upload. Each forwards
 * argJson, onCallBack and extArg unchanged, with a fixed path and a fixed flag. The class keeps no
 * state, so callers choose the order, for example uploading data before reading it back. Results
 * can only come back through onCallBack, because every method returns void.
 */
package com.ixtetec.device.net;

import com.ixtetec.framework.base.BaseNet;

import java.util.Map;

public class NetDeviceState extends BaseNet {
    /**
     * Both helpers send to the state base path and differ only in the last flag passed to send.
     * Every public method in this class that uses a helper calls sendTdkStateNoCache, so these all
     * pass false.
     */
    private static void sendTdkState(String method, Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        send("/api/ixtetec/tdk/state", method, argJson, onCallBack, extArg, null, true);
    }
    private static void sendTdkStateNoCache(String method, Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        send("/api/ixtetec/tdk/state", method, argJson, onCallBack, extArg, null, false);
    }

    /**
     * handleHandRingAction
     */
    public static void sendHandleHandRingAction(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        // Even though it sits in the state class, this call goes to the device base path through
        // sendTdApi, with false as the last flag.
        sendTdApi("/api/ixtetec/tdk/device", "/handleHandRingAction", argJson, onCallBack, extArg, null, false);
    }


    /**
     * 获取手环日常数据 getAllData
     */
    public static void sendGetAllData(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        // Asks for the wristband's daily data in one request. The per-kind getters below ask for a
        // single data kind at a time.
        sendTdkStateNoCache("/getAllData", argJson, onCallBack, extArg);
    }
    /**
     * 获取心率历史数据 getHeartRate
     */
    public static void sendGetHeartRate(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        // The heart-rate group sets the pattern that the later groups repeat: history, brief, then
        // upload. Only the method segment changes between them.
        sendTdkStateNoCache("/getHeartRate", argJson, onCallBack, extArg);
    }
    /**
     * 获取心率 profile getHeartRateBrief
     */
    public static void sendGetHeartRateBrief(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        sendTdkStateNoCache("/getHeartRateBrief", argJson, onCallBack, extArg);
    }
    /**
     * 上传心率 updateHeartRate
     */
    public static void sendUpdateHeartRate(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        sendTdkStateNoCache("/updateHeartRate", argJson, onCallBack, extArg);
    }


    /**
     * 获取睡眠简介 getSleepTip
     */
    public static void sendGetSleepTip(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        // The sleep tip is the only sleep call that goes through sendTdApi with a full path as the
        // second argument. Its flag is still false, like its neighbours.
        sendTdApi("/api/ixtetec/tdk/state", "/ixtetec/tdk/state/getSleepTip", argJson, onCallBack, extArg, null, false);
    }
    /**
     * 获取睡眠历史数据 getSleep
     */
    public static void sendGetSleep(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        sendTdkStateNoCache("/getSleep", argJson, onCallBack, extArg);
    }
    /**
     * 获取睡眠 profile getSleepBrief
     */
    public static void sendGetSleepBrief(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        sendTdkStateNoCache("/getSleepBrief", argJson, onCallBack, extArg);
    }
    /**
     * 上传睡眠 updateSleep
     */
    public static void sendUpdateSleep(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        sendTdkStateNoCache("/updateSleep", argJson, onCallBack, extArg);
    }


    /**
     * 获取静步历史数据 getStep
     */
    public static void sendGetStep(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        // Steps follow the same three-call pattern: history getter, brief getter, upload.
        sendTdkStateNoCache("/getStep", argJson, onCallBack, extArg);
    }
    /**
     * 获取静步 profile getStepBrief
     */
    public static void sendGetStepBrief(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        sendTdkStateNoCache("/getStepBrief", argJson, onCallBack, extArg);
    }
    /**
     * 上传静步 updateStep
     */
    public static void sendUpdateStep(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        sendTdkStateNoCache("/updateStep", argJson, onCallBack, extArg);
    }


    /**
     * 获取dynamic加速度计的日常数据和激活度信息 getAction
     */
    public static void sendGetAction(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        // Accelerometer activity has only a getter and an upload. There is no brief call in this
        // group.
        sendTdkStateNoCache("/getAction", argJson, onCallBack, extArg);
    }
    /**
     * 上传dynamic加速度计的日常数据和激活度信息 updateAction
     */
    public static void sendUpdateAction(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        sendTdkStateNoCache("/updateAction", argJson, onCallBack, extArg);
    }



    /**
     * 获取手环脱腕的历史数据 getHandRingFreeData
     */
    public static void sendGetHandRingFreeData(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        // Wrist-off data uses the same history, brief and upload pattern, with method names built
        // on the HandRingFree stem.
        sendTdkStateNoCache("/getHandRingFreeData", argJson, onCallBack, extArg);
    }
    /**
     * 获取手环脱腕 profile getHandRingFreeBrief
     */
    public static void sendGetHandRingFreeBrief(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        sendTdkStateNoCache("/getHandRingFreeBrief", argJson, onCallBack, extArg);
    }
    /**
     * 上传手环脱腕的历史数据 updateHandRingFree
     */
    public static void sendUpdateHandRingFree(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        sendTdkStateNoCache("/updateHandRingFree", argJson, onCallBack, extArg);
    }


    /**
     * 获取手环温度的历史数据 getTemperature
     */
    public static void sendGetTemperature(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        // Temperature history, brief and sensor upload follow the same pattern as heart rate.
        sendTdkStateNoCache("/getTemperature", argJson, onCallBack, extArg);
    }
    /**
     * 获取手环温度 profile getTemperatureBrief
     */
    public static void sendGetTemperatureBrief(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        sendTdkStateNoCache("/getTemperatureBrief", argJson, onCallBack, extArg);
    }
    /**
     * 上传温度传感器数据 updateTemperature
     */
    public static void sendUpdateTemperature(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        sendTdkStateNoCache("/updateTemperature", argJson, onCallBack, extArg);
    }


    /**
     * 获取step-attitude的历史数据 getStepAttitudeData
     */
    public static void sendGetStepAttitudeData(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        // Step-attitude data finishes the list with the same three calls. Its method names use the
        // StepAttitude stem.
        sendTdkStateNoCache("/getStepAttitudeData", argJson, onCallBack, extArg);
    }
    /**
     * 获取step-attitude的 profile getStepAttitudeBrief
     */
    public static void sendGetStepAttitudeBrief(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        sendTdkStateNoCache("/getStepAttitudeBrief", argJson, onCallBack, extArg);
    }
    /**
     * 上传step-attitude数据 updateStepAttitude
     */
    public static void sendUpdateStepAttitude(Map<String, Object> argJson, NetCallBack onCallBack, Map<String, Object> extArg) {
        // Like every other upload, this sends the caller's map as it is. No checks or changes
        // happen here.
        sendTdkStateNoCache("/updateStepAttitude", argJson, onCallBack, extArg);
    }

}
