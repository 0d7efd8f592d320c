/*
 * Keeps one lazily created instance per logic class and runs the lifecycle calls on the four logic
 * classes in a fixed order: state, mine, run spirit, then fitness ring.
 */
package com.ixtetec.device.logic;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class LogicMgr {
    /**
     * Keyed by the class's full name, so each class maps to a single shared instance.
     */
    private static Map<String, Object> logicMap = new HashMap<>();
    @NonNull
    public static <T> T Get(Class<T> clazz) {
        final String key = clazz.getName();
        if (logicMap.containsKey(key))
            return (T)logicMap.get(key);

        Object logic = null;
        try {
            // Needs an accessible no-argument constructor; a failure returns a plain Object that
            // is not stored, so the next call tries again.
            logic = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return (T)(new Object());
        }
        logicMap.put(key, logic);

        return (T)logic;
    }

    /**
     * Runs once per startup; Init registers Bluetooth listeners and starts the parse thread, so it
     * must come before any device traffic.
     */
    public static void Init() {
        Get(LogicState.class).Init();
        Get(LogicMine.class).Init();
        Get(LogicRunSpirit.class).Init();
        Get(LogicFitnessRing.class).Init();
    }
    public static void Reset() {
        Get(LogicState.class).LoadStaticData();
        Get(LogicMine.class).LoadStaticData();
        Get(LogicRunSpirit.class).LoadStaticData();
        Get(LogicFitnessRing.class).LoadStaticData();
    }
    public static void OnSaveState() {
        Get(LogicState.class).OnSaveState();
        Get(LogicMine.class).OnSaveState();
        Get(LogicRunSpirit.class).OnSaveState();
        Get(LogicFitnessRing.class).OnSaveState();
    }
    public static void OnLoadState() {
        Get(LogicState.class).OnLoadState();
        Get(LogicMine.class).OnLoadState();
        Get(LogicRunSpirit.class).OnLoadState();
        Get(LogicFitnessRing.class).OnLoadState();
    }
}
