/*
 * Exposes the health-state endpoints as static wrappers that pass the caller's arguments, callback
 * and config straight through. Most calls use requestState, which only adds the state base path to
 * a sub-path. The data kinds come in get, brief and update groups: heart rate, sleep, step,
 * action, hand-ring free data, temperature and step attitude. Two calls break the pattern and use
 * requestPath directly: one targets the device base and one uses a longer second path.
 */
package app.net.api;

import java.util.Map;

import app.base.RequestManager;

public class StateApi extends RequestManager {

    public static void handleHandRingAction(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        // This action goes to the device base path rather than the state one, even though it sits
        // among the state calls.
        requestPath("/api/example/tdk/device", "/handleHandRingAction", args, l, config, null, false);
    }

    public static void getAllData(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        // Like every requestState wrapper, this adds nothing but its sub-path; all argument
        // shaping is left to the caller's args map.
        requestState("/getAllData", args, l, config);
    }

    /**
     * Each data kind follows the same trio of sub-paths: a full get, a Brief variant and an
     * update, all sent the same way.
     */
    public static void getHeartRate(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestState("/getHeartRate", args, l, config);
    }

    public static void getHeartRateBrief(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestState("/getHeartRateBrief", args, l, config);
    }

    public static void updateHeartRate(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestState("/updateHeartRate", args, l, config);
    }

    public static void getSleepTip(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        // Unlike the other sleep calls, this one uses requestPath with a second path that repeats
        // the state prefix, so it does not go through requestState.
        requestPath("/api/example/tdk/state", "/example/tdk/state/getSleepTip", args, l, config, null, false);
    }

    public static void getSleep(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestState("/getSleep", args, l, config);
    }

    public static void getSleepBrief(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestState("/getSleepBrief", args, l, config);
    }

    public static void updateSleep(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        // The update wrappers take the same parameters as the reads; what is sent is decided
        // entirely by args and config.
        requestState("/updateSleep", args, l, config);
    }

    public static void getStep(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestState("/getStep", args, l, config);
    }

    public static void getStepBrief(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestState("/getStepBrief", args, l, config);
    }

    public static void updateStep(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestState("/updateStep", args, l, config);
    }

    public static void getAction(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestState("/getAction", args, l, config);
    }

    public static void updateAction(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestState("/updateAction", args, l, config);
    }

    public static void getHandRingFreeData(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestState("/getHandRingFreeData", args, l, config);
    }

    public static void getHandRingFreeBrief(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestState("/getHandRingFreeBrief", args, l, config);
    }

    public static void updateHandRingFree(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestState("/updateHandRingFree", args, l, config);
    }

    public static void getTemperature(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        // The temperature calls carry no parsing of their own; the callback receives whatever
        // request delivers.
        requestState("/getTemperature", args, l, config);
    }

    public static void getTemperatureBrief(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestState("/getTemperatureBrief", args, l, config);
    }

    public static void updateTemperature(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestState("/updateTemperature", args, l, config);
    }

    public static void getStepAttitudeData(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestState("/getStepAttitudeData", args, l, config);
    }

    public static void getStepAttitudeBrief(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestState("/getStepAttitudeBrief", args, l, config);
    }

    public static void updateStepAttitude(Map<String, Object> args, ResponseCallback l, Map<String, Object> config) {
        requestState("/updateStepAttitude", args, l, config);
    }

    /**
     * Every requestState call goes to the state base through request, with a null argument and a
     * false flag; the final modifier on the callback changes nothing about what is passed.
     */
    public static void requestState(String path, Map<String, Object> args, final ResponseCallback l, Map<String, Object> config) {
        request("/api/example/tdk/state", path, args, l, config, null, false);
    }
}
