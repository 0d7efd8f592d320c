/*
 * Lazily creates one instance per class through its no-argument constructor and caches it, keyed
 * by class name. startAll, stopAll and pauseAll call lifecycle methods on the four managers in a
 * fixed order. The cache is a static HashMap with no locking.
 */
package app.device.sync;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class ServiceLocator {
    public static Map<String, Object> instances = new HashMap<>();

    /**
     * Cached instances are never removed, so each class keeps the same object for as long as the
     * static map holds it.
     */
    static @NonNull public <T> T getInstance(Class<T> clazz) {
        String nodeName = clazz.getName();
        if (instances.containsKey(nodeName)) {
            return (T) instances.get(nodeName);
        } else {
            try {
                T instance = clazz.newInstance();
                instances.put(nodeName, instance);
                return instance;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return (T) new Object();
        }
    }

    /**
     * DeviceLoginManager registers last, after DeviceController has registered its callbacks.
     */
    public static void startAll() {
        ServiceLocator.getInstance(DeviceDataManager.class).startSyncing();
        ServiceLocator.getInstance(DeviceController.class).registerCallbacks();
        ServiceLocator.getInstance(StepDataManager.class).initSync();
        ServiceLocator.getInstance(DeviceLoginManager.class).registerCallbacks();
    }

    public static void stopAll() {
        ServiceLocator.getInstance(DeviceDataManager.class).release();
        ServiceLocator.getInstance(DeviceController.class).onStop();
        ServiceLocator.getInstance(StepDataManager.class).onSyncStopped();
        ServiceLocator.getInstance(DeviceLoginManager.class).onResume();
    }

    public static void pauseAll() {
        ServiceLocator.getInstance(DeviceDataManager.class).initialize();
        ServiceLocator.getInstance(DeviceController.class).restoreSelectedDevice();
        ServiceLocator.getInstance(StepDataManager.class).loadOnCreate();
        ServiceLocator.getInstance(DeviceLoginManager.class).onPause();
    }
}
