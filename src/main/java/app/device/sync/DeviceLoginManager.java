/*
 * Drives the login and device-information handshake with a connected device. registerCallbacks
 * wires the listeners into the Bluetooth service and the legacy protocol request classes. A
 * successful bind reply sets stage and starts scheduleNextStage, which queries info ids 1–7 in
 * turn with retries, while queryCallback stores each answer in the DeviceInfo and advances stage.
 * stage, stageCounter and loginInProgress are shared with PowerCallback and PowerDelayTask through
 * static accessors, results fan out to registered LoginListeners, and DeviceController is fetched
 * from ServiceLocator at each use.
 */
package app.device.sync;

import app.bluetooth.BluetoothBase;
import app.bluetooth.CallbackRouter;
import app.bluetooth.JumpRopeService;
import app.protocol.legacy.ProfileRequests;
import app.protocol.legacy.QueryRequests;
import app.protocol.legacy.SessionBinder;
import app.protocol.legacy.StatusRequests;
import app.util.DataUtil;
import app.util.DateUtils;
import app.util.Logger;
import app.device.model.DeviceInfo;
import app.device.model.UserProfile;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DeviceLoginManager extends BaseDeviceController {
    /**
     * Both methods default to no-ops, so a listener overrides only what it needs; onLoginResult
     * receives the bind "ret" value, or -1.
     */
    public interface LoginListener {
        default public void onLoginResult(int isLogin) {}
        default public void onPowerChanged(int power) {}
    }

    /**
     * Current info query id, 1–7; any other value, such as 0 after the chain ends, makes
     * scheduleNextStage do nothing.
     */
    public int stage = 0;
    /**
     * Counts the timeouts at the current stage; once it has passed 2, the chain moves to the next
     * stage.
     */
    public int stageCounter = 0;

    public boolean devMode = false;
    /**
     * Set false on a fresh bind and true by PowerDelayTask; while it is true, PowerCallback
     * schedules no new device request.
     */
    public boolean loginInProgress = false;

    /**
     * Null until registerCallbacks assigns it, so registerCallbacks has to run before
     * startPowerCheck posts it.
     */
    public Runnable sportCheckTask = null;
    /**
     * Main-looper handler, so all delayed stage steps and the timeout task run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final static String TAG = "b";
    public final Map<String, LoginListener> loginListeners = new HashMap<>();

    /**
     * These static accessors let PowerCallback and PowerDelayTask read and write this state; each
     * setter returns the value it wrote.
     */
    public static int setStage(DeviceLoginManager manager, int stage) {
        manager.stage = stage;
        return stage;
    }

    public static int setStageCounter(DeviceLoginManager manager, int stageCounter) {
        manager.stageCounter = stageCounter;
        return stageCounter;
    }

    public static Map<String, LoginListener> getLoginListeners(DeviceLoginManager manager) {
        return manager.loginListeners;
    }

    public static boolean isLoginInProgress(DeviceLoginManager manager) {
        return manager.loginInProgress;
    }

    public static boolean setLoginInProgress(DeviceLoginManager manager, boolean loginInProgress) {
        manager.loginInProgress = loginInProgress;
        return loginInProgress;
    }

    public static Handler getHandler(DeviceLoginManager manager) {
        return manager.handler;
    }

    public static Runnable getSportCheckTask(DeviceLoginManager manager) {
        return manager.sportCheckTask;
    }

    /**
     * A repeated key replaces the previous listener; a duplicate only logs a warning and is still
     * stored, so one listener can sit under two keys.
     */
    public void addListener(LoginListener listener, String key) {
        if (loginListeners.containsKey(key) || loginListeners.containsValue(listener)) {
            Logger.warn(TAG, "Login Listener repeat:" + key);
        }
        loginListeners.put(key, listener);
    }

    /**
     * Removes, by identity, every key mapped to this listener; iterator removal avoids a
     * ConcurrentModificationException.
     */
    public void removeListener(LoginListener listener) {
        Iterator<Map.Entry<String, LoginListener>> it = loginListeners.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, LoginListener> entry = it.next();
            if (entry.getValue() == listener) {
                it.remove();
            }
        }
    }

    public boolean isDevMode() { return devMode; }
    public void setDevMode(boolean e) {
        Logger.debug(TAG, "SetDevLogin:" + e);
        devMode = e;
    }

    // 设置登录标志
    public void setLoginFlag(boolean e) {
        loginInProgress = e;
    }

    // 注册所有回调
    public void registerCallbacks() {
        // 超时任务：登录状态仍为1或2时重置会话
        sportCheckTask = () -> {
            // Runs 30 s after startPowerCheck posts it, unless a status reply or a failed basic
            // query removes it first.
            int state = ServiceLocator.getInstance(DeviceController.class).getLoginState();
            if (state == 1 || state == 2) {
                ServiceLocator.getInstance(DeviceController.class).resetSession(8, 0, 0);
            }
        };
        JumpRopeService.getInstance().addLoginListener(deviceCallback, DeviceLoginManager.class.getName());
        SessionBinder.getInstance().registerCallback(2, loginCallback);
        ProfileRequests.getInstance().registerCallback(6, dataCallback);
        QueryRequests.getInstance().registerCallback(4, queryCallback);
        QueryRequests.getInstance().registerCallback(2, powerCallback);
        StatusRequests.getInstance().registerCallback(2, statusCallback);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void scheduleNextStage() {
        // Stops the chain once the device is gone or unbound.
        if (!isLoggedIn()) return;
        if (stage >= 1 && stage <= 7) {
            // curr records the stage this query was for; if a reply has moved stage by the time
            // the delayed step runs, that step does nothing, so the chain is not scheduled twice.
            int curr = stage;
            QueryRequests.getInstance().queryById(stage, (status) -> {
                if (status == 0) {
                    // After a successful send it waits 5 s for queryCallback to advance stage; if
                    // no reply came, the same stage is queried again.
                    handler.postDelayed(() -> {
                        // The success path continues only if no reply has changed the stage in the
                        // meantime. The failure path has the same check.
                        if (curr == stage) {
                            // The post-increment compares before adding, so counter values 0, 1
                            // and 2 retry and the fourth timeout advances: each stage gets four
                            // queries, and stage 8 ends the chain.
                            if (stageCounter++ > 2) {
                                stage++;
                                stageCounter = 0;
                            }
                            scheduleNextStage();
                        }
                    }, 5000);
                } else {
                    // A failed send is retried after 1 s, with the same counting.
                    handler.postDelayed(() -> {
                        if (curr == stage) {
                            if (stageCounter++ > 2) {
                                stage++;
                                stageCounter = 0;
                            }
                            scheduleNextStage();
                        }
                    }, 1000);
                }
            });
        }
    }

    public void onStartSync(UserProfile userInfo) {
        // userSex 1 maps to true for the first profile argument.
        ProfileRequests.getInstance().sendProfile(userInfo.userSex == 1, userInfo.birthday,
                userInfo.height, userInfo.weight, null);
    }

    public void queryDeviceState() {
        // A missing or unbound device drops the Bluetooth connection instead of binding.
        if (!isLoggedIn()) {
            JumpRopeService.getInstance().disconnect();
            return;
        }
        // Once a bind has succeeded (devMode true), binding is skipped.
        if (devMode) return;
        String userId = ServiceLocator.getInstance(DeviceController.class).getUserId();
        // Binds with the MD5 of the controller's user id; only a failed send is reported here, as
        // -1, and the real result arrives in loginCallback.
        SessionBinder.getInstance().sendBind(DataUtil.md5(userId), (status) -> {
            if (status != 0) {
                // Iterates over a copy so listeners can add or remove themselves during the loop.
                for (LoginListener listener : new HashMap<>(loginListeners).values()) {
                    listener.onLoginResult(-1);
                }
            }
        });
    }

    /**
     * Logged in means a ring device is stored and not marked unbound.
     */
    public boolean isLoggedIn() {
        DeviceInfo device = ServiceLocator.getInstance(DeviceController.class).getFitnessRingDevice();
        return device != null && !device.unBind;
    }

    // 蓝牙设备事件回调
    public final BluetoothBase.LoginListener deviceCallback = new BluetoothBase.LoginListener() {
        @Override
        public void onDevice(BluetoothBase.ScanResult result) {}

        @Override
        public void onResult(boolean result) {
            // A true result without a bound device does nothing.
            if (result && isLoggedIn()) {
                // 已登录设备
                queryDeviceState();
            } else if (!result) {
                // 登录失败
                setDevMode(false);
            }
        }

        @Override
        public void onError(int code) {
            setDevMode(false);
        }

        @Override
        public void onTimeout() {
            setDevMode(false);
            ServiceLocator.getInstance(DeviceController.class).onConnectTimeout();
        }
    };

    // SessionBinder 登录结果回调
    public final CallbackRouter.Listener loginCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> data) {
            int result = -1;
            // A missing "ret" counts as failure (-1).
            if (data.get("ret") != null) result = (int) data.get("ret");
            if (result == 0) {
                // When no device is bound yet, it connects the selected device and queries from id
                // 1; an already bound device starts at id 4.
                if (!isLoggedIn()) {
                    setLoginFlag(false);
                    ServiceLocator.getInstance(DeviceController.class).connectSelectedDevice();
                    stage = 1;
                } else {
                    stage = 4;
                }
                stageCounter = 0;
                scheduleNextStage();
                // devMode true makes later queryDeviceState calls skip the bind.
                setDevMode(true);
            } else {
                JumpRopeService.getInstance().disconnect();
            }
            // Listeners hear the result on both success and failure.
            for (LoginListener listener : new HashMap<>(loginListeners).values()) {
                listener.onLoginResult(result);
            }
        }
    };

    // ProfileRequests 回调：同步时间
    public final CallbackRouter.Listener dataCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> data) {
            // Every profile reply is answered with a time sync to the current time.
            ProfileRequests.getInstance().syncTime(DateUtils.getCurrentTime(), null);
        }
    };

    // QueryRequests 数据查询结果回调
    public final CallbackRouter.Listener queryCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> data) {
            DeviceInfo device = ServiceLocator.getInstance(DeviceController.class).getFitnessRingDevice();
            // Replies are dropped while no bound device exists; stage stays the same, so the
            // pending retry runs again.
            if (device == null || device.unBind) return;

            int type = (int) data.get("id");
            byte[] content = (byte[]) data.get("content");
            // Empty content also leaves stage unchanged and lets the pending retry repeat.
            if (content == null || content.length <= 0) return;

            String text = new String(content);
            // Each id fills one field and sets stage to the next id, which cancels the pending
            // delayed step from the previous query through its curr check.
            if (type == 1) {
                device.devName = text;
                stage = 2;
                scheduleNextStage();
            } else if (type == 2) {
                device.mfName = text;
                stage = 3;
                scheduleNextStage();
            } else if (type == 3) {
                device.devNo = text;
                stage = 4;
                scheduleNextStage();
            } else if (type == 4) {
                device.swRev = text;
                // An empty swId sends the chain on through ids 5–7; any other value ends it at
                // stage 0 with a status query.
                if (device.swId.equals("")) {
                    stage = 5;
                    scheduleNextStage();
                } else {
                    stage = 0;
                    QueryRequests.getInstance().queryStatus(null);
                }
            } else if (type == 5) {
                device.moduleNum = text;
                stage = 6;
                scheduleNextStage();
            } else if (type == 6) {
                device.sn = text;
                stage = 7;
                scheduleNextStage();
            } else if (type == 7) {
                device.swId = text;
                stage = 0;
                QueryRequests.getInstance().queryStatus(null);
            }
            // A handled reply resets the retry count for the new stage and saves the device.
            stageCounter = 0;
            ServiceLocator.getInstance(DeviceController.class).saveDevice(null);
        }
    };

    // QueryRequests 电量变化回调
    public final CallbackRouter.Listener powerCallback = new PowerCallback(this);

    // StatusRequests 状态查询结果回调
    public final CallbackRouter.Listener statusCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> data) {
            DeviceController controller = ServiceLocator.getInstance(DeviceController.class);
            int loginState = controller.getLoginState();
            // Status replies count only in login state 2, which startPowerCheck sets.
            if (loginState != 2) return;

            int status = (int) data.get("code");
            int errCode = (int) data.get("err");
            // Any handled status reply cancels the 30 s timeout.
            handler.removeCallbacks(getSportCheckTask(DeviceLoginManager.this));
            // Code 0 finishes login; code 1 and all other codes reset the session with different
            // first arguments.
            if (status == 0) {
                controller.finishLogin();
            } else if (status == 1) {
                controller.resetSession(7, 0, 0);
            } else {
                controller.resetSession(8, 0, 0);
            }
        }
    };

    public void startPowerCheck(boolean b) {
        DeviceController controller = ServiceLocator.getInstance(DeviceController.class);
        DeviceInfo device = controller.getActiveDevice();
        // Only devType 3 devices go through this check.
        if (device == null || device.devType != 3) return;
        controller.setWorking(true);
        // Removing before posting leaves a single pending timeout.
        handler.removeCallbacks(sportCheckTask);
        controller.setLoginState(2);
        handler.postDelayed(sportCheckTask, 30000);
        StatusRequests.getInstance().queryBasic((int status) -> {
            // A failed send resets the session at once and cancels the timeout.
            if (status != 0) {
                controller.resetSession(8, 0, 0);
                handler.removeCallbacks(sportCheckTask);
            }
        });
    }
}
