/*
 * Links the selected wearable to the phone. It keeps the user's device list, per-device settings
 * and the product and type tables, which are cached in preferences and refreshed from the server.
 * It routes device protocol events from several request singletons to tagged DeviceListener
 * observers. It runs two flows: a resource transfer, where a file fetched by URL is announced with
 * its size and CRC and then pushed in 512-byte chunks as the device acknowledges them, and a
 * firmware upgrade, started from a Bluetooth scan, that downloads an image and hands it to
 * BluetoothUpdater. registerCallbacks must run first because it creates the timeout runnables and
 * wires the listeners. loginState, activeDevice, downloading, step and transferTasks are shared
 * between these callbacks and the handler's delayed tasks.
 */
package app.device.sync;

import app.bluetooth.BaseDevice;
import app.bluetooth.BluetoothUpdater;
import app.bluetooth.CallbackRouter;
import app.bluetooth.HandRingService;
import app.bluetooth.JumpRopeService;
import app.bluetooth.RunSpriteService;
import app.bluetooth.LoginListener;
import app.bluetooth.OnValueListener;
import app.bluetooth.ScanResult;
import app.bluetooth2.Checksum;
import app.command.AccountRequests;
import app.command.DeviceRequests;
import app.command.FirmwareRequests;
import app.command.MessageRequests;
import app.command.ResourceRequests;
import app.command.StateRequests;
import app.command.SyncRequests;
import app.command.ThresholdRequests;
import app.device.api.DeviceApiNew;
import app.device.model.Alarm;
import app.device.model.DeviceInfo;
import app.device.model.NamedItem;
import app.device.model.ProductInfo;
import app.device.model.ResourceInfo;
import app.device.model.UpdateInfo;
import app.device.model.UserProfile;
import app.imageloader.ImageLoader;
import app.base.ApiResponse;
import app.base.ResponseCallback;
import app.params.Codes;
import app.util.AppContext;
import app.util.BitBuffer;
import app.util.DataUtil;
import app.util.DateUtils;
import app.util.FileUtil;
import app.util.Logger;
import app.util.NotificationHelper;
import app.util.PrefsUtil;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.ixtetec.device.R;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理类 用于升级，登录设备
 */
public class DeviceController extends BaseDeviceController {
    public static final String TAG = "d";
    public static final String PREFS_NAME = "a.a.b.d.d";

    /**
     * Observers keyed by the tag given to addListener. Every notification loop in these files
     * iterates over a fresh HashMap copy, so a listener may add or remove listeners inside its
     * callback without disturbing the loop.
     */
    public final Map<String, DeviceListener> listeners = new HashMap<>();
    /**
     * Session state for the scan-and-upgrade flow. 0 is idle; setWorkMode moves it to 1 on start
     * and 2 on stop; finishLogin sets 3; resetSession or a finished install returns it to 0.
     * codeCallback acts only in state 2, and timeoutTask and onConnectTimeout act only in 1 or 2.
     */
    public int loginState = 0;
    /**
     * Device the current session targets. While it is set, scanListener accepts only results that
     * match it and deviceNameCallback skips its version check. resetSession clears it after
     * telling listeners.
     */
    public DeviceInfo activeDevice = null;
    /**
     * Time of the last sync started by requestDeviceLogin, in DateUtils.getCurrentTime units. A
     * later call within 200 * 1000 of it is dropped.
     */
    public long lastCheckTime = 0;
    /**
     * Set once, on the first setDevLogin(true) while still 0; nothing here resets it.
     */
    public long devLoginTime = 0;

    /**
     * devLogin follows the device's login, start and stop answers and is cleared on disconnect,
     * error or timeout. working marks an active start, stop or upgrade session.
     */
    public boolean devLogin = false, working = false;

    /**
     * step is the info query being polled, 1 to 7, with 0 meaning no poll. retryCount counts
     * unanswered attempts at that step and goes back to 0 whenever a step answers or is skipped.
     */
    public int step = 0, retryCount = 0;
    /**
     * ready gates scanListener and is set true only by the delayed restart in finishLogin.
     * powerReady is cleared by selectDevice and by a successful login, and set inside the task
     * powerCallback schedules, so a fresh selection or login leads to a version lookup after the
     * next power report.
     */
    public boolean ready = false, powerReady = false;
    /**
     * Created in registerCallbacks, and the paths that post or remove them expect that to have
     * run. timeoutTask ends a start or stop session, resourceTimeoutTask aborts a stalled transfer
     * with -2, and idleTask closes a pending resource with 0.
     */
    public Runnable timeoutTask = null, resourceTimeoutTask = null, idleTask = null;
    /**
     * All delays and timeouts in the class are posted to this main-looper handler, so their
     * runnables run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Server resource entries grouped by name, which resourceInfoCallback forms from the device id
     * as hex. No two entries of one list share an id.
     */
    public final Map<String, ArrayList<ResourceInfo>> resourceMap = new HashMap<>();
    /**
     * downloading is the resource being sent to the device. Each transfer step returns early when
     * it is null, so setting it to null in finishDownload stops the transfer. pendingResource is a
     * finished type 1 transfer waiting for the device's install state.
     */
    public ResourceInfo downloading = null, pendingResource = null;
    /**
     * Sequence number for firmware commands. Device messages set it to their id plus one, and
     * sendFirmwareInfo uses it and then increments it.
     */
    public int sendIndex = 0;

    /**
     * Empty means no user, in which case requestUserDevices does nothing. setUserId maps null to
     * empty.
     */
    public String userId = "";
    /**
     * Device the user picked; the bracelet, shoe and ring getters and most device commands work
     * from it. selectDevice persists it under $mCurUserDeviceInfo.
     */
    public DeviceInfo selectedDevice = null;

    // 硬件厂商设置
    public final SparseArray<ProductInfo> deviceInfos = new SparseArray<>();
    // 用户设置
    public final Map<String, UserProfile> deviceSettings = new HashMap<>();
    /**
     * Scan results queued for a firmware upgrade, keyed by the advertised name. Whether a name is
     * a key decides whether deviceNameCallback starts a download or only runs a version check.
     */
    public final Map<String, ScanResult> transferTasks = new HashMap<>();

    /**
     * User's bound devices as last loaded from the server or cache. Each device is identified by
     * devId, devType and devBT together.
     */
    public final List<DeviceInfo> userDevices = new ArrayList<>();
    /**
     * Device type entries keyed by id, taken from the server or from the built-in list in
     * loadLocalData.
     */
    public final SparseArray<NamedItem> deviceTypes = new SparseArray<>();

    /**
     * Connection events from HandRingService, registered in registerCallbacks under this class
     * name.
     */
    public final LoginListener connectionListener = new LoginListener() {
        @Override
        public void onDevice(ScanResult result) {
        }

        @Override
        public void onResult(boolean result) {
            // A link coming up logs in only when a bound bracelet is selected. A link going down
            // clears the login, closes any pending resource with 0, aborts any transfer with -1
            // and ends a non-idle session with status 6.
            if (result && isDeviceConnected()) {
                reconnectDevice();
            } else if (!result) {
                setDevLogin(false);
                finishPendingResource(0);
                finishDownload(-1);
                if (getLoginState() != 0)
                    resetSession(6, 0, 0);
            }
        }

        @Override
        public void onError(int error) {
            // Errors only clear the login and sync flags; transfers and the session stay as they
            // are.
            setDevLogin(false);
            ServiceLocator.getInstance(DeviceDataManager.class).setSyncSportData(false);
            ServiceLocator.getInstance(DeviceDataManager.class).setUserSyncSportData(false);
        }

        @Override
        public void onTimeout() {
            // A timeout does the disconnect cleanup. If a start or stop is in progress, it also
            // reports status 8 and resets loginState, activeDevice and working directly.
            setDevLogin(false);
            finishPendingResource(0);
            finishDownload(-1);
            ServiceLocator.getInstance(DeviceDataManager.class).setSyncSportData(false);
            ServiceLocator.getInstance(DeviceDataManager.class).setUserSyncSportData(false);
            if (getActiveDevice() != null) {
                if (getLoginState() == 1 || getLoginState() == 2) {
                    for (DeviceListener l : new HashMap<>(listeners).values()) {
                        l.onStatusChanged(8, 0, 0, getActiveDevice());
                    }
                    setLoginState(0);
                    setActiveDevice(null);
                    setWorking(false);
                }
            }
        }
    };

    /**
     * Scan results from BluetoothUpdater, used to pick the device to upgrade.
     */
    public final LoginListener scanListener = new LoginListener() {
        @Override
        public void onDevice(ScanResult scanResult) {
            // Results that arrive before finishLogin re-armed scanning, or after a device was
            // taken, are ignored.
            if (!ready) return;
            // A null result ends the scan. Status 6 with error -1 is reported only when nothing
            // was queued, and the session is cleared either way.
            if (scanResult == null) {
                if (transferTasks.size() == 0) {
                    resetSession(6, -1, 0);
                }
                setActiveDevice(null);
                setLoginState(0);
                ready = false;
                setWorking(false);
                return;
            }
            // Two fields are read from the advertisement record by index: 6 for the name compared
            // with swId, and 2 for the number compared with devBT. A result missing either is
            // skipped.
            String devName = BluetoothUpdater.getInstance().formatRange(scanResult.device.getScanRecord(), 6);
            String devNo = BluetoothUpdater.getInstance().formatRange(scanResult.device.getScanRecord(), 2);
            if (!DataUtil.isValidString(devName) || !DataUtil.isValidString(devNo)) return;

            // With an active device, the result must carry the same swId and a number whose first
            // value is one more than the first value of devBT, taken from the text before any "-",
            // with the rest equal. If devBT parses to {5, 7, 9}, only a number parsing to {6, 7,
            // 9} passes.
            if (getActiveDevice() != null) {
                if (!getActiveDevice().swId.equals(devName)) {
                    return;
                }
                short[] vals = BitBuffer.hexToShorts(devNo);
                String devKey = getActiveDevice().devBT;
                if (devKey.contains("-")) {
                    devKey = devKey.substring(0, devKey.indexOf("-"));
                }
                short[] values = BitBuffer.hexToShorts(devKey);
                if (vals.length < 1 || vals.length != values.length) return;
                if (vals[0] != values[0] + 1) return;
                for (int m = 1; m < vals.length; m++) {
                    if (vals[m] != values[m]) return;
                }
            } else {
                // Without an active device, only results with an RSSI of -50 or stronger are
                // taken.
                if (scanResult.rssi < -50) return;
            }
            // A name already queued is skipped. Queueing it and clearing ready means at most one
            // device is taken until scanning is re-armed.
            if (transferTasks.containsKey(devName)) return;
            transferTasks.put(devName, scanResult);
            ready = false;

            // Scanning stops before the version lookup. Because the name is now in transferTasks,
            // deviceNameCallback treats the answer as an upgrade.
            BluetoothUpdater.getInstance().stopScan();
            requestDeviceByName(devName);
            for (DeviceListener l : new HashMap<>(listeners).values()) {
                l.onStatusChanged(3, 0, 0, getActiveDevice());
            }
        }

        @Override
        public void onTimeout() {
            // A scan timeout ends a start or stop session with status 8.
            onConnectTimeout();
        }
    };

    // 登陆成功
    public final CallbackRouter.Listener loginCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {
            // A missing ret counts as -1, so listeners always receive a code.
            int ret = params.get("ret") == null ? -1 : (int) params.get("ret");
            // On success the selected device is registered, the clock synced, powerReady cleared
            // and the info poll started at step 1.
            if (ret == 0) {
                setPowerReady(false);
                connectSelectedDevice();
                DeviceRequests.getInstance().syncTime(DateUtils.getCurrentTime(), null);
                step = 1;
                retryCount = 0;

                scheduleStepPoll();
                setDevLogin(true);
            }

            for (DeviceListener l : new HashMap<>(listeners).values()) {
                l.onLoginResult(ret);
            }
        }
    };

    // 工作模式切换成功
    public final CallbackRouter.Listener startCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {
            int ret = params.get("ret") == null ? -1 : (int) params.get("ret");
            // Success starts a throttled sync and restarts the info poll at step 4. On failure the
            // bracelet link is dropped after listeners hear the code.
            if (ret == 0) {
                setDevLogin(true);

                requestDeviceLogin();

                step = 4;
                scheduleStepPoll();
                DeviceRequests.getInstance().refresh(null);
            }

            for (DeviceListener l : new HashMap<>(listeners).values()) {
                l.onStartResult(ret);
            }

            if (ret != 0) HandRingService.getInstance().disconnect();
        }
    };

    // 工作模式切换成功
    public final CallbackRouter.Listener stopCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {
            int ret = params.get("ret") == null ? -1 : (int) params.get("ret");
            // Only a successful stop clears devLogin; every result is passed on to listeners.
            if (ret == 0) {
                setDevLogin(false);
            }
            for (DeviceListener l : new HashMap<>(listeners).values()) {
                l.onStopResult(ret);
            }
        }
    };

    public final CallbackRouter.Listener statusCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {
            int ret = params.get("ret") == null ? -1 : (int) params.get("ret");
            for (DeviceListener l : new HashMap<>(listeners).values()) {
                l.onStatusResult(ret);
            }
        }
    };

    // 获取闹钟
    public final CallbackRouter.Listener alarmsCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {
            // A missing alarm list becomes an empty one, so listeners never receive null.
            ArrayList<Alarm> alarms = params.get("alarms") == null ? new ArrayList<>() : (ArrayList<Alarm>) params.get("alarms");
            for (DeviceListener l : new HashMap<>(listeners).values()) {
                l.onAlarmsUpdated(alarms);
            }
        }
    };

    // 同步时间
    public final CallbackRouter.Listener notifyCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {
            // A time request from the device is answered with the current time.
            DeviceRequests.getInstance().syncTime(DateUtils.getCurrentTime(), null);
        }
    };

    // 暂未实现
    public final CallbackRouter.Listener nullCallbackA = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {

        }
    };

    // 暂未实现
    public final CallbackRouter.Listener nullCallbackB = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {

        }
    };

    // 手机寻回提示
    public final CallbackRouter.Listener findPhoneCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {
            NotificationManager manager = (NotificationManager) AppContext.getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification0 = NotificationHelper.buildNotification(
                    AppContext.getContext(), R.string.ixtetec_notification_find_phone);
            // The notification uses the fixed id 10000, the same id cancelFindPhoneCallback and
            // setDevLogin(false) cancel, so a repeated request replaces it rather than stacking a
            // second one.
            manager.notify(10000, notification0);
        }
    };

    //取消手机寻回提示
    public final CallbackRouter.Listener cancelFindPhoneCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {
            NotificationManager manager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(10000);
        }
    };

    // 接收设备信息
    public final CallbackRouter.Listener listenCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {
            // Answers to scheduleStepPoll queries. The id tells which DeviceInfo field the content
            // fills, then the step moves on and the next query goes out at once. A selection that
            // is unbound or not a bracelet ignores them.
            DeviceInfo device = getBraceletDevice();
            if (device == null || device.unBind) return;

            int code = (int) params.get("id");
            byte[] data = (byte[]) params.get("content");
            if (data != null && data.length > 0) {
                // Decoded with the platform default charset, whereas dataCallback names UTF-8.
                String codeStr = new String(data);
                Logger.debug(TAG, "OnListen: " + code + "\tcodeStr:" + codeStr);

                if (code == 1) {
                    device.devName = codeStr;
                    step = 2;
                    scheduleStepPoll();
                } else if (code == 2) {
                    device.mfName = codeStr;
                    step = 3;
                    scheduleStepPoll();
                } else if (code == 3) {
                    device.devNo = codeStr;
                    step = 4;
                    scheduleStepPoll();
                } else if (code == 4) {
                    device.swRev = codeStr;
                    // After the software revision, steps 5 to 7 are queried only while swId is
                    // still empty; otherwise the poll stops and the resource summary is requested.
                    // With an empty swId the order is 4, 5, 6, 7, and the summary follows the
                    // answer to 7.
                    if ("".equals(device.swId)) {
                        step = 5;
                        scheduleStepPoll();
                    } else {
                        step = 0;
                        ResourceRequests.getInstance().requestSummary(null);
                    }
                } else if (code == 5) {
                    device.moduleNum = codeStr;
                    step = 6;
                    scheduleStepPoll();
                } else if (code == 6) {
                    device.sn = codeStr;
                    step = 7;
                    scheduleStepPoll();
                } else if (code == 7) {
                    device.swId = codeStr;
                    step = 0;
                    ResourceRequests.getInstance().requestSummary(null);
                }
                // Any non-empty answer resets the retry count and pushes the updated selected
                // device to the server.
                retryCount = 0;
                saveDevice(null);
            }
        }
    };

    // 接收电量回调
    public final CallbackRouter.Listener powerCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {
            DeviceInfo device = getBraceletDevice();
            if (device == null || device.unBind) return;
            // The level is stored on the selected bracelet and passed to listeners, and resources
            // are queried on every report.
            device.power = (int) params.get("power");
            // While powerReady is false, a version lookup by swId is scheduled 2 seconds later.
            // Its answer reaches deviceNameCallback, which runs the version check unless that name
            // is queued for an upgrade.
            if (!powerReady) {
                // 延迟 2 秒后按设备名请求版本信息
                handler.postDelayed(() -> {
                    powerReady = true;
                    requestDeviceByName(device.swId);
                }, 2000);
            }
            FirmwareRequests.getInstance().queryResources(null);

            for (DeviceListener l : new HashMap<>(listeners).values()) {
                l.onPowerChanged(device.power);
            }
        }
    };

    public final CallbackRouter.Listener codeCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {
            // Only a pending stop (state 2) takes the device's result code, and its timeout is
            // cancelled first. Code 0 finishes the stop through finishLogin, 1 reports status 7,
            // and anything else reports status 8.
            if (getLoginState() != 2) return;
            int code = (int) params.get("code");
            int err = (int) params.get("err");
            handler.removeCallbacks(timeoutTask);

            if (code == 0) {
                finishLogin();
            } else {
                if (code == 1) {
                    resetSession(7, 0, 0);
                } else {
                    resetSession(8, 0, 0);
                }
            }
        }
    };

    // 数据接收回调
    public final CallbackRouter.Listener dataCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {
            int len = 0, type = 0;
            byte[] bytes = null;
            if (params.containsKey("Length")) len = (int) params.get("Length");
            if (params.containsKey("Type")) type = (int) params.get("Type");
            if (params.containsKey("Content")) bytes = (byte[]) params.get("Content");

            // Length must lie between 0 and the content size, or the message is dropped. When
            // Length is absent it stays 0, so an empty message with length 0 is sent.
            if (bytes == null || bytes.length < 1) return;
            if (len < 0 || len > bytes.length) return;
            String content = new String(bytes, 0, len, Charset.forName("UTF-8"));
            // The count sent is in code points, not bytes or chars: a 4-byte UTF-8 emoji gives
            // content.length() 2 but a count of 1.
            int length = content.codePointCount(0, content.length());
            MessageRequests.getInstance().sendMessage(length, type, content, null);
        }
    };

    // 设备请求资源数据
    public final CallbackRouter.Listener resourceCheckCallback = new ResourceCheckCallback(this);

    // 获取到资源信息
    public final CallbackRouter.Listener resourceInfoCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {
            // The announced devId, as hex, names the resource list to search. A known entry starts
            // at once; otherwise a placeholder holding name, version and resId is set and the
            // server list is requested, and resourceListCallback starts it when a matching entry
            // arrives.
            int devId = (int) params.get("devId"), version = (int) params.get("resVersion"),
                    resId = (int) params.get("resId");
            String name = BitBuffer.intToHex(devId);
            ResourceInfo res = findResource(name, version, resId);
            if (res != null) {
                downloading = res;
                startDownload();
            } else {
                downloading = new ResourceInfo();
                downloading.name = name;
                downloading.resVersion = version;
                downloading.resId = resId;
                requestResource(name, version, resId, null);
            }
            // Each announcement restarts the 30 second timeout that aborts a stalled transfer with
            // -2.
            handler.removeCallbacks(resourceTimeoutTask);
            handler.postDelayed(resourceTimeoutTask, 30000);

            for (DeviceListener l : new HashMap<>(listeners).values()) {
                l.onResourceFound(downloading.name, downloading.resVersion, downloading.resId);
            }
        }
    };

    public final CallbackRouter.Listener resourceFailedCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {
            int status = (int) params.get("id");
            int resId = (int) params.get("resId");
            // A failure report from the device ends whatever transfer is current, with
            // RESOURCE_FINISH as the code.
            finishDownload(Codes.Firmware.RESOURCE_FINISH);
        }
    };

    public final CallbackRouter.Listener stateCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {
            int type = (int) params.get("devId"), version = (int) params.get("resVersion"),
                    resId = (int) params.get("resId"), state = (int) params.get("state");
            DeviceInfo device = getBraceletDevice();

            // State 2 records the installed version and resId on the selected bracelet and saves
            // it. Any state closes the pending resource, with that state as the code.
            if (state == 2 && device != null) {
                device.resVersion = version;
                device.resId = resId;
                saveDevice(null);
            }
            finishPendingResource(state);
        }
    };

    public final CallbackRouter.Listener installedCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {
            int content = (int) params.get("installed"), swhId = (int) params.get("devId"),
                    version = (int) params.get("resVersion"), resId = (int) params.get("resId");
            // Only an installed value of 2 updates the stored version.
            if (content != 2) return;
            DeviceInfo device = getBraceletDevice();
            if (device == null) return;
            device.resVersion = version;
            device.resId = resId;
            saveDevice(null);
        }
    };

    public final CallbackRouter.Listener modsCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {
            //当收到功能批量更新时（目前手环端）直接把支持的功能直接往后台上报一次
            DeviceInfo info = getBraceletDevice();
            if (info == null) return;

            // The product takes the device-reported flags as extraModels. A key becomes a command
            // only if the product's models has it and its flag is true: for models with keys 0 to
            // 2 and flags {"1": true, "2": false, "9": true}, the commands are [1].
            ProductInfo infoA = getDeviceInfo(info.devId);
            UserProfile setting = deviceSettings.get(info.devBT);
            if (infoA == null || setting == null) return;

            infoA.extraModels = params;

            ArrayList<Integer> commands = new ArrayList<>();
            for (String key : infoA.extraModels.keySet()) {
                if (!infoA.models.containsKey(key) || !(boolean) infoA.extraModels.get(key))
                    continue;

                commands.add(Integer.parseInt(key));
            }

            // safeCommand keeps the handrangMods entries that are also commands, in handrangMods
            // order and without repeats: handrangMods [1, 5, 1] with commands [1] gives [1].
            ArrayList<Integer> safeCommand = new ArrayList<Integer>(); ///获取bound表的功能和UI支持的功能集合
            for (int i = 0; i < setting.handrangMods.size(); i++) {
                //如果bound表命令集合元素 等于 UI集合 且 该元素不存在与最终集合中则合并进去
                if (commands.contains(setting.handrangMods.get(i)) && safeCommand.indexOf(setting.handrangMods.get(i)) == -1) {
                    safeCommand.add(setting.handrangMods.get(i));
                }
            }

            // The device gets the full handrangMods list. Only after it accepts does the server
            // receive the filtered list under the handrangMods key.
            DeviceRequests.getInstance().sendModifications(setting.handrangMods, errorCode -> {
                if (errorCode == 0) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("handrangMods", safeCommand);
                    ServiceLocator.getInstance(DeviceController.class).uploadSettings(data);
                }
            });

            for (DeviceListener l : new HashMap<>(listeners).values()) {
                l.onDevicesChanged();
            }
        }
    };

    public final CallbackRouter.Listener transferCallback = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> params) {
            // The device acknowledges data with its next id and the byte count received. A count
            // different from sent aborts with RESOURCE_DATA. Otherwise the next chunk goes out
            // until all bytes are sent, then state 1 is sent and its result finishes the transfer
            // with 0 or RESOURCE_FINISH.
            int next = (int) params.get("id"), received = (int) params.get("size");
            if (downloading == null) return;
            sendIndex = next + 1;
            if (received != downloading.sent) {
                finishDownload(Codes.Firmware.RESOURCE_DATA);
                return;
            }
            // For 1300 bytes, chunks of 512, 512 and 276 are sent. After the third acknowledgment
            // sent equals 1300 and the final state goes out.
            if (downloading.sent != downloading.content.length) {
                sendNextChunk();
                return;
            }
            sendIndex = next + 1;
            FirmwareRequests.getInstance().sendFirmwareState(sendIndex, 1, (errorCode) -> {
                if (errorCode == 0) finishDownload(0);
                else finishDownload(Codes.Firmware.RESOURCE_FINISH);
            });
        }
    };

    public final ResponseCallback settingUpdateCallback = new ResponseCallback() {
        @Override
        public void onResponse(@NonNull ApiResponse response, Map<String, Object> data) {
            // Entries from settingsList replace those with the same devBT, and the whole map is
            // saved under $mDeviceSettingData. A missing list returns without telling listeners; a
            // parse error is logged and listeners are still told.
            int code = response.code;
            String content = response.message;
            try {
                JSONObject json = new JSONObject(response.body);
                JSONArray array = json.optJSONArray("settingsList");
                if (array == null) return;

                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject settingJson = array.optJSONObject(i);
                    if (settingJson == null) continue;

                    UserProfile settings = new UserProfile(settingJson);
                    deviceSettings.put(settings.devBT, settings);
                }
                Map<String, Object> settingData = new HashMap<>();
                for (final UserProfile settings : deviceSettings.values()) {
                    settingData.put(settings.devBT, settings.toMap());
                }
                PrefsUtil.putString(AppContext.getContext(), PREFS_NAME, DeviceController.class.getName() + "$mDeviceSettingData",
                        new JSONObject(settingData).toString());
            } catch (final JSONException e) {
                Logger.debug(TAG, "OnUpdateHandRingSetting fail :" + response.body);
            }

            for (DeviceListener l : new HashMap<>(listeners).values()) {
                l.onSettingsSaved(code, content);
            }
        }
    };

    public final ResponseCallback settingSaveCallback = new ResponseCallback() {
        @Override
        public void onResponse(@NonNull ApiResponse response, Map<String, Object> data) {
            // Stores the one settings object the server returns after uploadSettings, keyed by
            // devBT, and re-saves the whole map. Listeners hear the code unless settings is
            // absent.
            int code = response.code;
            String content = response.message;
            try {
                JSONObject json = new JSONObject(response.body);
                JSONObject settingJson = json.optJSONObject("settings");
                if (settingJson == null) return;

                UserProfile settings = new UserProfile(settingJson);
                deviceSettings.put(settings.devBT, settings);
                Map<String, Object> settingData = new HashMap<>();
                for (final UserProfile setting : deviceSettings.values()) {
                    settingData.put(setting.devBT, setting.toMap());
                }
                PrefsUtil.putString(AppContext.getContext(), PREFS_NAME, DeviceController.class.getName() + "$mDeviceSettingData",
                        new JSONObject(settingData).toString());
            } catch (final JSONException e) {
                Logger.debug(TAG, "OnUpdateHandRingSetting fail :" + response.body);
            }

            for (DeviceListener l : new HashMap<>(listeners).values()) {
                l.onSettingsSaved(code, content);
            }
        }
    };

    public final ResponseCallback deviceSyncCallback = (response, data) -> {
        int code = response.code;
        String content = response.message;
        try {
            // Only a successful response replaces the tables; listeners receive the code and
            // message in every case.
            if (code == 0) {
                JSONObject json = new JSONObject(response.body);
                JSONArray typeArray = json.optJSONArray("deviceType");
                JSONArray infoArray = json.optJSONArray("deviceInfo");
                if (typeArray != null) {
                    // Types are cleared only when the response carries a deviceType array, then
                    // rebuilt and saved under $mDeviceTypeData.
                    deviceTypes.clear();
                    for (int i = 0; i < typeArray.length(); i++) {
                        JSONObject typeJson = typeArray.optJSONObject(i);
                        if (typeJson == null) continue;
                        NamedItem info = new NamedItem(typeJson);
                        deviceTypes.put(info.id, info);
                    }

                    List<Object> list = new ArrayList<>();
                    int length = deviceTypes.size();
                    for (int i = 0; i < length; i++) {
                        list.add(deviceTypes.valueAt(i).toMap());
                    }
                    PrefsUtil.putString(AppContext.getContext(), PREFS_NAME, this.getClass().getName() + "$mDeviceTypeData",
                            new JSONArray(list).toString());
                }
                if (infoArray != null) {
                    // The old table is cloned before clearing so that extraModels, which come from
                    // the device through modsCallback, carry over to the new entry with the same
                    // id.
                    SparseArray<ProductInfo> infos = deviceInfos.clone();
                    deviceInfos.clear();
                    for (int i = 0; i < infoArray.length(); i++) {
                        JSONObject typeJson = infoArray.optJSONObject(i);
                        if (typeJson == null) continue;
                        ProductInfo info = new ProductInfo(typeJson);
                        ProductInfo old = infos.get(info.id);
                        if (old != null) {
                            info.extraModels = old.extraModels;
                        }
                        deviceInfos.put(info.id, info);
                    }

                    List<Object> list = new ArrayList<>();
                    int length = deviceInfos.size();
                    for (int i = 0; i < length; i++) {
                        list.add(deviceInfos.valueAt(i).toMap());
                    }
                    PrefsUtil.putString(AppContext.getContext(), PREFS_NAME, this.getClass().getName() + "$mDeviceInfoData",
                            new JSONArray(list).toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (DeviceListener l : new HashMap<>(listeners).values()) {
            l.onDeviceTypesSynced(code, content);
        }
    };

    public final ResponseCallback userDevicesCallback = new ResponseCallback() {
        @Override
        public void onResponse(@NonNull ApiResponse response, Map<String, Object> data) {
            // The list is replaced only when devices is present. It is then sent back to fetch
            // each device's settings through settingUpdateCallback, cached under
            // $mUserDeviceInfoData, and listeners are told.
            int code = response.code;
            try {
                JSONObject json = new JSONObject(response.body);
                JSONArray array = json.optJSONArray("devices");
                if (array == null) return;

                userDevices.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject deviceJson = array.optJSONObject(i);
                    if (deviceJson == null) continue;
                    DeviceInfo _device = new DeviceInfo(deviceJson);
                    userDevices.add(_device);
                }
                uploadUserDevices(userDevices);

                List<Object> list = new ArrayList<>();
                for (DeviceInfo _device : userDevices) {
                    list.add(_device.toMap());
                }
                PrefsUtil.putString(AppContext.getContext(), PREFS_NAME, DeviceController.class.getName() + "$mUserDeviceInfoData",
                        new JSONArray(list).toString());

                for (DeviceListener l : new HashMap<>(listeners).values()) {
                    l.onDeviceListChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Answer to saveDevice and deleteDevice: listeners refresh the list and receive the server
     * code.
     */
    public final ResponseCallback refreshCallback = (response, data) -> {
        int code = response.code;
        String content = response.message;
        for (DeviceListener l : new HashMap<>(listeners).values()) {
            l.onDeviceListChanged();
            l.onDeviceInfoSynced(code, content);
        }
    };

    public final ResponseCallback deviceNameCallback = (response, data) -> {
        try {
            JSONObject json = new JSONObject(response.body);
            UpdateInfo item = new UpdateInfo(json);
            // A name not queued for upgrade means a version check for the selected device. It is
            // skipped while a session is active, when the battery reads 1 to 10 percent on API 21
            // and later, or when the name differs from swId.
            if (!transferTasks.containsKey(item.name)) {
                if (getActiveDevice() != null) return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    BatteryManager batteryManager = (BatteryManager) AppContext.getContext().getSystemService(Context.BATTERY_SERVICE);
                    int capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    if (capacity > 0 && capacity <= 10) {
                        return;
                    }
                }

                DeviceInfo devInfo = selectedDevice;
                if (devInfo == null || !devInfo.swId.equals(item.name)) return;

                // 逐段比较版本号，新版本较高时通知
                ArrayList<Integer> oldList = UpdateInfo.splitToIntList(selectedDevice.swRev);
                ArrayList<Integer> newList = UpdateInfo.splitToIntList(item.versionName);
                // Parts are compared left to right. The first higher new part, or an extra new
                // part, notifies onSelectedDeviceChanged, and a lower part stops silently. Against
                // old [1, 2, 3], new [1, 3, 0] notifies, [1, 2, 3] and [1, 1, 9] do not, and [1,
                // 2, 3, 1] notifies.
                for (int i = 0; i < newList.size(); i++) {
                    int version = newList.get(i);
                    if (oldList.size() > i && version <= oldList.get(i)) {
                        if (version < oldList.get(i)) {
                            return;
                        }
                        continue;
                    }
                    for (DeviceListener l : new HashMap<>(listeners).values()) {
                        l.onSelectedDeviceChanged(selectedDevice);
                    }
                    return;
                }
                return;
            }
            // For a queued upgrade, an empty URL ends the session with status 6, error -4.
            if (item.url == null || item.url.equals("")) {
                resetSession(6, -4, 0);
                return;
            }
            // The queued scan result travels with the download so UpgradeDownloadCallback can
            // flash that device.
            ScanResult res = transferTasks.get(item.name);
            for (DeviceListener l : new HashMap<>(listeners).values()) {
                l.onStatusChanged(3, 0, 0, activeDevice);
            }
            String url = item.url;
            ImageLoader.downloadFile(url, new UpgradeDownloadCallback(this, item, res));
        } catch (JSONException e) {
            e.printStackTrace();
            // An unreadable body ends the session only when an upgrade is queued.
            if (!transferTasks.isEmpty()) {
                resetSession(6, -4, 0);
            }
        }
    };

    public final ResponseCallback resourceListCallback = (response, data) -> {
        int code = -1;
        String info = "";
        ArrayList<ResourceInfo> list = new ArrayList<>();
        // A non-zero code or a missing body aborts any transfer with RESOURCE_INFO and reports -1
        // to listeners.
        if ((code = response.code) == 0 && response.body != null) {
            info = response.message;
            try {
                JSONArray array = new JSONArray(response.body);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject infoJson = array.optJSONObject(i);
                    if (infoJson == null) continue;
                    ResourceInfo res = new ResourceInfo(infoJson);
                    list.add(res);
                    ArrayList<ResourceInfo> resList;
                    if (resourceMap.containsKey(res.name)) {
                        resList = resourceMap.get(res.name);
                    } else {
                        resList = new ArrayList<>();
                        resourceMap.put(res.name, resList);
                    }
                    // Entries are merged by id. Only a newly added entry that matches the awaited
                    // transfer by name, version and resId replaces the placeholder and starts it.
                    boolean exist = false;
                    for (ResourceInfo _res : resList) {
                        if (_res.id == res.id) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        resList.add(res);
                        if (downloading != null && downloading.name.equals(res.name)) {
                            if (downloading.resVersion == res.resVersion && downloading.resId == res.resId) {
                                downloading = res;
                                startDownload();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (downloading != null) {
                finishDownload(Codes.Firmware.RESOURCE_INFO);
            }
            code = -1;
        }
        // Listeners receive only the entries from this response, not the merged map.
        for (DeviceListener l : new HashMap<>(listeners).values()) {
            l.onResourceListUpdated(code, info, list);
        }
    };

    public void addListener(DeviceListener listener, String tag) {
        // A repeated tag or listener is logged but still stored. The same tag replaces the earlier
        // listener, while one listener under two tags is called once per tag.
        if (listeners.containsKey(tag) || listeners.containsValue(listener)) {
            Logger.warn(TAG, "Login Listener repeat:" + tag);
        }
        listeners.put(tag, listener);
    }

    public void removeListener(DeviceListener listener) {
        // Removes, by identity, every tag mapped to this listener.
        Iterator<Map.Entry<String, DeviceListener>> iter = listeners.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DeviceListener> entry = iter.next();
            if (entry.getValue() == listener) iter.remove();
        }
    }

    public final SparseArray<ProductInfo> getDeviceInfos() {
        return deviceInfos;
    }

    public final ProductInfo getDeviceInfo(int id) {
        return deviceInfos.get(id);
    }

    public final UserProfile getSelectedSettings() {
        DeviceInfo info = getSelectedDevice();
        if (info == null) return null;
        // Settings are keyed by the device's devBT, not its id.
        return deviceSettings.get(info.devBT);
    }

    /**
     * 获取用户当前配置
     *
     * @return 配置
     */
    @NotNull
    public UserProfile getSelectedSettingsOrNew() {
        // A fresh default profile is returned without being stored in deviceSettings.
        UserProfile settings = getSelectedSettings();
        if (settings == null) {
            settings = new UserProfile();
            settings.resetDefaults();
        }
        return settings;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        // A change of user drops the cached devices and settings in memory and in preferences. The
        // device list is requested again even when the user is unchanged.
        if (userId == null) userId = "";
        if (!this.userId.equals(userId)) {

            userDevices.clear();
            deviceSettings.clear();

            PrefsUtil.remove(AppContext.getContext(), PREFS_NAME, DeviceController.class.getName() + "$mUserDeviceInfoData");
            PrefsUtil.remove(AppContext.getContext(), PREFS_NAME, DeviceController.class.getName() + "$mDeviceSettingData");
        }
        this.userId = userId;
        requestUserDevices();
    }

    public final NamedItem getDeviceType(int id) {
        return deviceTypes.get(id);
    }

    public DeviceInfo getActiveDevice() {
        return activeDevice;
    }

    public void setActiveDevice(DeviceInfo device) {
        this.activeDevice = device;
    }

    public final List<DeviceInfo> getUserDeviceList() {
        return userDevices;
    }

    /**
     * 获取当前选择的设备信息
     *
     * @return 无则为null
     */
    public DeviceInfo getSelectedDevice() {
        return selectedDevice;
    }

    public void selectDevice(DeviceInfo device) {
        // A different object with the same devId and devBT changes nothing. Otherwise powerReady
        // is cleared, the choice is saved to or removed from preferences, synced data is cleared,
        // and all three services are disconnected before the one matching the product type is
        // configured: 1 HandRingService, 2 RunSpriteService, 3 JumpRopeService.
        if (selectedDevice != device) {
            if (selectedDevice == null || device == null || selectedDevice.devId != device.devId || !selectedDevice.devBT.equals(device.devBT)) {
                setPowerReady(false);
                selectedDevice = device;

                if (device == null) {
                    PrefsUtil.remove(AppContext.getContext(), PREFS_NAME, DeviceController.class.getName() + "$mCurUserDeviceInfo");
                } else {
                    PrefsUtil.putString(AppContext.getContext(), PREFS_NAME, DeviceController.class.getName() + "$mCurUserDeviceInfo", selectedDevice.toJson());
                }

                //清除同步数据
                ServiceLocator.getInstance(StepDataManager.class).clearAllData();
                ServiceLocator.getInstance(DeviceDataManager.class).clearAllData();

                // 断开所有类型的设备
                HandRingService.getInstance().disconnect();
                RunSpriteService.getInstance().disconnect();
                JumpRopeService.getInstance().release();
                if (selectedDevice == null) return;

                ProductInfo productInfo = getSelectedDeviceInfo();
                if (productInfo == null) return;

                if (productInfo.devType == 1) {
                    HandRingService.getInstance().configure(productInfo.settings);
                } else if (productInfo.devType == 2) {
                    RunSpriteService.getInstance().configure(productInfo.settings);
                } else if (productInfo.devType == 3) {
                    JumpRopeService.getInstance().configure(productInfo.settings);
                }
            }
        }
    }

    public DeviceInfo getBraceletDevice() {
        DeviceInfo device = getSelectedDevice();
        // Only a selected device with devType 1 is returned.
        if (device == null || device.devType != 1) {
            return null;
        }
        return device;
    }

    public boolean isDeviceConnected() {
        DeviceInfo device = getBraceletDevice();
        // Checks binding, not the link: true when a type 1 device is selected and not marked
        // unBind. Login and the info poll are gated on it.
        return !(device == null || device.unBind);
    }

    public DeviceInfo getFitnessRingDevice() {
        DeviceInfo device = getSelectedDevice();
        // Only a selected device with devType 3 is returned.
        if (device == null || device.devType != 3) {
            return null;
        }
        return device;
    }

    public DeviceInfo getShoeDevice() {
        DeviceInfo device = getSelectedDevice();
        // Only a selected device with devType 2 is returned.
        if (device == null || device.devType != 2) {
            return null;
        }
        return device;
    }

    public ProductInfo getSelectedDeviceInfo() {
        DeviceInfo device = getSelectedDevice();
        if (device == null) return null;
        // Product entries are looked up by the device's devId.
        return deviceInfos.get(device.devId);
    }

    public boolean isDevLogin() {
        return devLogin;
    }

    public boolean isWorking() {
        return working;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setWorking(boolean working) {
        this.working = working;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public void setPowerReady(boolean powerReady) {
        this.powerReady = powerReady;
    }

    public void setPendingResource(ResourceInfo pendingResource) {
        this.pendingResource = pendingResource;
    }

    public ArrayList<ResourceInfo> getResourceList(String devKey) {
        return resourceMap.get(devKey);
    }

    public ResourceInfo findResource(String devKey, int version, int resId) {
        // Returns the first entry for that name with the same version and resId, or null when the
        // name has no list.
        ArrayList<ResourceInfo> resList = getResourceList(devKey);
        if (resList != null) {
            for (ResourceInfo res : resList) {
                if (res.resVersion == version && res.resId == resId) {
                    return res;
                }
            }
        }
        return null;
    }

    /**
     * 根据出生年份计算 220 减年龄的值
     *
     * @return 220 减年龄
     */
    public int getDeviceAge() {
        UserProfile profile = getSelectedSettingsOrNew();
        // Integer division by 10000 drops the last four digits of birthday. A 30 year gap between
        // that value and the current year gives 190.
        int birth = (int) (profile.birthday / 10000);

        return 220 - (Integer.parseInt(DateUtils.formatDate("yyyy", DateUtils.getCurrentTime())) - birth);
    }

    public void requestDeviceLogin() {
        // Calls less than 200 * 1000 getCurrentTime units after the last accepted one are dropped.
        // A successful sync sets the user sport data flag.
        if (DateUtils.getCurrentTime() - lastCheckTime < 200 * 1000) return;
        lastCheckTime = DateUtils.getCurrentTime();

        SyncRequests.getInstance().startSync(new OnValueListener() {
            @Override
            public void onResult(int code) {
                if (code == 0) ServiceLocator.getInstance(DeviceDataManager.class).setUserSyncSportData(true);
            }
        });
    }

    public void setDevLogin(boolean devLogin) {
        Logger.debug(TAG, "setDevLogin:" + devLogin);
        this.devLogin = devLogin;
        // Going false also cancels the find-phone notification and clears both sync flags.
        if (devLogin) {
            if (devLoginTime == 0) {
                devLoginTime = DateUtils.getCurrentTime();
            }
        } else {
            ((NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10000);
            ServiceLocator.getInstance(DeviceDataManager.class).setSyncSportData(false);
            ServiceLocator.getInstance(DeviceDataManager.class).setUserSyncSportData(false);
        }
    }

    // 更改设备备注
    public boolean updateDeviceKey(int devType, int id, String devBT, String alias) {
        // Only the first device matching devId, devType and devBT gets the alias, which is then
        // pushed to the server.
        for (DeviceInfo _device : userDevices) {
            if (_device.devId == id && _device.devType == devType && _device.devBT.equals(devBT)) {
                _device.alias = alias;
                saveDevice(_device);
                return true;
            }
        }
        return false;
    }

    // 保存设备，并在列表中没有时加入设备列表
    public void addUserDevice(DeviceInfo info) {
        // The device is saved to the server even when already listed. It is added locally only
        // when no entry matches devId, devType and devBT.
        saveDevice(info);
        boolean found = false;
        for (DeviceInfo _device : userDevices) {
            if (_device.devId == info.devId && _device.devType == info.devType && _device.devBT.equals(info.devBT)) {
                found = true;
                break;
            }
        }
        if (found) return;
        userDevices.add(info);
    }

    public boolean removeUserDevice(DeviceInfo info, boolean unBind) {
        if (info == null) return false;
        // The listed copy, not the argument, is removed and, with unBind, sent to the server as
        // unbound.
        DeviceInfo all = null;
        for (DeviceInfo _device : userDevices) {
            if (_device.devId == info.devId && _device.devType == info.devType && _device.devBT.equals(info.devBT)) {
                all = _device;
                break;
            }
        }
        if (all == null) return false;
        userDevices.remove(all);
        if (unBind) deleteDevice(all);
        return true;
    }

    public boolean removeSelectedDevice() {
        // selectedDevice itself stays set; only the list entry and, on the server, the binding go.
        return removeUserDevice(selectedDevice, true);
    }

    public void registerCallbacks() {
        timeoutTask = () -> {
            // Timeouts act only on a pending start or stop, reporting status 8.
            if (loginState == 1 || loginState == 2) {
                resetSession(8, 0, 0);
            }
        };
        resourceTimeoutTask = () -> finishDownload(-2);
        idleTask = () -> finishPendingResource(0);

        HandRingService.getInstance().addListener(connectionListener, DeviceController.class.getName());
        BluetoothUpdater.getInstance().addListener(scanListener, DeviceController.class.getName());

        // The numbers are message ids under which each request singleton routes device events to
        // these listeners.
        AccountRequests.getInstance().setBinding(2, loginCallback);
        AccountRequests.getInstance().setBinding(4, startCallback);
        AccountRequests.getInstance().setBinding(9, stopCallback);
        AccountRequests.getInstance().setBinding(11, statusCallback);

        DeviceRequests.getInstance().setHand(4, alarmsCallback);
        DeviceRequests.getInstance().setHand(6, notifyCallback);

        MessageRequests.getInstance().setHand(5, nullCallbackA);
        MessageRequests.getInstance().setHand(6, nullCallbackB);

        // 设备手机查找提示
        ThresholdRequests.getInstance().register(4, findPhoneCallback);
        ThresholdRequests.getInstance().register(5, cancelFindPhoneCallback);

        ResourceRequests.getInstance().register(4, listenCallback);
        ResourceRequests.getInstance().register(2, powerCallback);
        StateRequests.getInstance().register(2, codeCallback);
        MessageRequests.getInstance().setHand(7, dataCallback);

        FirmwareRequests.getInstance().register(Codes.Firmware.RESOURCE_REQUEST, resourceCheckCallback);
        FirmwareRequests.getInstance().register(Codes.Firmware.RESOURCE_INFO, resourceInfoCallback);
        FirmwareRequests.getInstance().register(Codes.Firmware.RESOURCE_FAILED, resourceFailedCallback);
        FirmwareRequests.getInstance().register(Codes.Firmware.RESOURCE_STATE, stateCallback);

        FirmwareRequests.getInstance().register(Codes.Firmware.RESOURCE_DATA, transferCallback);
        FirmwareRequests.getInstance().register(Codes.Firmware.RESOURCE_INSTALLED, installedCallback);

        DeviceRequests.getInstance().setHand(44, modsCallback);

        // Cached data is loaded last, after all routes are in place.
        loadLocalData();
    }

    public void onStop() {

    }

    public void restoreSelectedDevice() {
        loadLocalData();
        String json = PrefsUtil.getString(AppContext.getContext(), PREFS_NAME, DeviceController.class.getName() + "$mCurUserDeviceInfo");
        // Sets the field directly, so unlike selectDevice nothing is disconnected, configured or
        // cleared.
        if (!"".equals(json)) {
            try {
                JSONObject object = new JSONObject(json);
                selectedDevice = new DeviceInfo(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //读取用户信息、设备、设置、厂商信息
    public void loadLocalData() {
        // Each cached section is applied only when its string is non-empty. A list is cleared only
        // after its top-level JSON parses.
        String userId = PrefsUtil.getString(AppContext.getContext(), PREFS_NAME, DeviceController.class.getName() + "$mUserId");
        if (DataUtil.isValidString(userId)) {
            this.userId = userId;
        }

        String userDeviceInfo = PrefsUtil.getString(AppContext.getContext(), PREFS_NAME, DeviceController.class.getName() + "$mUserDeviceInfoData");
        if (!"".equals(userDeviceInfo)) {
            try {
                JSONArray array = new JSONArray(userDeviceInfo);
                int count = array.length();
                userDevices.clear();
                for (int i = 0; i < count; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        DeviceInfo info = new DeviceInfo(obj);
                        userDevices.add(info);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String infoSettingData = PrefsUtil.getString(AppContext.getContext(), PREFS_NAME, DeviceController.class.getName() + "$mDeviceSettingData");
        if (!"".equals(infoSettingData)) {
            try {
                JSONObject object = new JSONObject(infoSettingData);
                Iterator<String> keys = object.keys();
                deviceSettings.clear();
                while (keys.hasNext()) {
                    JSONObject obj = object.optJSONObject(keys.next());
                    if (obj != null) {
                        UserProfile info = new UserProfile(obj);
                        deviceSettings.put(info.devBT, info);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String typeData = PrefsUtil.getString(AppContext.getContext(), PREFS_NAME, DeviceController.class.getName() + "$mDeviceTypeData");

        if ("".equals(typeData)) {
            // Built-in type table, used until a server sync has been cached.
            typeData = "[\n" +
                    "    {\n" +
                    "        \"id\": \"1\",\n" +
                    "        \"name\": \"手环\",\n" +
                    "        \"desc\": \"手环设备\",\n" +
                    "        \"verify\": \"1\",\n" +
                    "        \"created_at\": \"13/8/2018 11:20:59\",\n" +
                    "        \"updated_at\": \"13/8/2018 11:21:02\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"id\": \"2\",\n" +
                    "        \"name\": \"智能跑鞋\",\n" +
                    "        \"desc\": \"跑鞋设备\",\n" +
                    "        \"verify\": \"1\",\n" +
                    "        \"created_at\": \"14/8/2018 09:58:01\",\n" +
                    "        \"updated_at\": \"14/8/2018 09:58:03\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"id\": \"3\",\n" +
                    "        \"name\": \"智能健身环\",\n" +
                    "        \"desc\": \"健身环设备\",\n" +
                    "        \"verify\": \"1\",\n" +
                    "        \"created_at\": \"14/8/2018 09:58:01\",\n" +
                    "        \"updated_at\": \"14/8/2018 09:58:03\"\n" +
                    "    }\n" +
                    "]";
        }

        try {
            JSONArray array = new JSONArray(typeData);
            int count = array.length();
            deviceTypes.clear();
            for (int i = 0; i < count; i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    NamedItem info = new NamedItem(obj);
                    deviceTypes.put(info.id, info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String infoData = PrefsUtil.getString(AppContext.getContext(), PREFS_NAME, DeviceController.class.getName() + "$mDeviceInfoData");
        if ("".equals(infoData)) {
            // Built-in product table, used until a server sync has been cached; the models values
            // are themselves JSON text.
            infoData = "[\n" +
                    "    {\n" +
                    "        \"id\": \"1\",\n" +
                    "        \"name\": \"示例银行手环\",\n" +
                    "        \"desc\": \"示例手环\",\n" +
                    "        \"iconUrl\": \"\",\n" +
                    "        \"imgUrl\": \"https://cdn.example/device/bindBg/device_bind_handring1.png\",\n" +
                    "        \"typeId\": \"1\",\n" +
                    "        \"useNum\": \"4\",\n" +
                    "        \"uuid\": \"FF00\",\n" +
                    "        \"seachTagId\": \"5\",\n" +
                    "        \"seachTag\": \"02\",\n" +
                    "        \"macTagId\": \"2\",\n" +
                    "        \"mac2TagId\": \"6\",\n" +
                    "        \"verify\": \"0\",\n" +
                    "        \"connectBG\": \"0\",\n" +
                    "        \"created_at\": \"13/8/2018 11:23:02\",\n" +
                    "        \"updated_at\": \"25/11/2020 10:32:34\",\n" +
                    "        \"sportSettingBgUrl\": \"\",\n" +
                    "        \"models\": \"\",\n" +
                    "        \"suitable\": \"0\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"id\": \"2\",\n" +
                    "        \"name\": \"示例品牌运动手环\",\n" +
                    "        \"desc\": \"运动手环\",\n" +
                    "        \"iconUrl\": \"https://cdn.example/device/icon/handring_case1.png\",\n" +
                    "        \"imgUrl\": \"https://cdn.example/device/bindBg/device_bind_handring2.png\",\n" +
                    "        \"typeId\": \"1\",\n" +
                    "        \"useNum\": \"0\",\n" +
                    "        \"uuid\": \"EDA5\",\n" +
                    "        \"seachTagId\": \"1\",\n" +
                    "        \"seachTag\": \"CDAB\",\n" +
                    "        \"macTagId\": \"2\",\n" +
                    "        \"mac2TagId\": \"-1\",\n" +
                    "        \"verify\": \"1\",\n" +
                    "        \"connectBG\": \"1\",\n" +
                    "        \"created_at\": \"13/8/2018 11:24:08\",\n" +
                    "        \"updated_at\": \"25/11/2020 10:13:14\",\n" +
                    "        \"sportSettingBgUrl\": \"\",\n" +
                    "        \"models\": \"\",\n" +
                    "        \"suitable\": \"0\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"id\": \"3\",\n" +
                    "        \"name\": \"示例品牌运动手表星火系列\",\n" +
                    "        \"desc\": \"运动手表\",\n" +
                    "        \"iconUrl\": \"https://cdn.example/device/icon/device_icon_watch.png\",\n" +
                    "        \"imgUrl\": \"https://cdn.example/device/bindBg/device_bind_watch.png\",\n" +
                    "        \"typeId\": \"1\",\n" +
                    "        \"useNum\": \"0\",\n" +
                    "        \"uuid\": \"EDA6\",\n" +
                    "        \"seachTagId\": \"1\",\n" +
                    "        \"seachTag\": \"CDAC\",\n" +
                    "        \"macTagId\": \"2\",\n" +
                    "        \"mac2TagId\": \"-1\",\n" +
                    "        \"verify\": \"1\",\n" +
                    "        \"connectBG\": \"1\",\n" +
                    "        \"created_at\": \"13/8/2018 11:24:08\",\n" +
                    "        \"updated_at\": \"25/11/2020 10:13:29\",\n" +
                    "        \"sportSettingBgUrl\": \"\",\n" +
                    "        \"models\": \"{\\\"0\\\":\\\"主界面\\\",\\\"1\\\":\\\"步数记录\\\",\\\"2\\\":\\\"心率\\\",\\\"3\\\":\\\"消耗卡路里记录\\\",\\\"4\\\":\\\"距离\\\",\\\"5\\\":\\\"秒表\\\",\\\"6\\\":\\\"户外运动\\\",\\\"7\\\":\\\"运动\\\",\\\"8\\\":\\\"找手机\\\",\\\"9\\\":\\\"血压\\\",\\\"10\\\":\\\"恢复出厂设置\\\",\\\"11\\\":\\\"体温\\\"}\",\n" +
                    "        \"suitable\": \"0\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"id\": \"4\",\n" +
                    "        \"name\": \"示例品牌运动小秘\",\n" +
                    "        \"desc\": \"运动小秘\",\n" +
                    "        \"iconUrl\": \"https://cdn.example/device/icon/device_icon_run_spirit.png\",\n" +
                    "        \"imgUrl\": \"https://cdn.example/device/bindBg/device_bind_run_spirit.png\",\n" +
                    "        \"typeId\": \"2\",\n" +
                    "        \"useNum\": \"0\",\n" +
                    "        \"uuid\": \"EDA7\",\n" +
                    "        \"seachTagId\": \"1\",\n" +
                    "        \"seachTag\": \"CDAD\",\n" +
                    "        \"macTagId\": \"2\",\n" +
                    "        \"mac2TagId\": \"-1\",\n" +
                    "        \"verify\": \"1\",\n" +
                    "        \"connectBG\": \"1\",\n" +
                    "        \"created_at\": \"13/8/2018 11:24:08\",\n" +
                    "        \"updated_at\": \"23/10/2020 14:56:36\",\n" +
                    "        \"sportSettingBgUrl\": \"\",\n" +
                    "        \"models\": \"\",\n" +
                    "        \"suitable\": \"0\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"id\": \"5\",\n" +
                    "        \"name\": \"健康环\",\n" +
                    "        \"desc\": \"健康环\",\n" +
                    "        \"iconUrl\": \"https://cdn.example/device/icon/icon_fitnessring.png\",\n" +
                    "        \"imgUrl\": \"https://cdn.example/device/bindBg/bg_fitnessring.png\",\n" +
                    "        \"typeId\": \"3\",\n" +
                    "        \"useNum\": \"0\",\n" +
                    "        \"uuid\": \"EDA8\",\n" +
                    "        \"seachTagId\": \"1\",\n" +
                    "        \"seachTag\": \"CDAE\",\n" +
                    "        \"macTagId\": \"2\",\n" +
                    "        \"mac2TagId\": \"-1\",\n" +
                    "        \"verify\": \"1\",\n" +
                    "        \"connectBG\": \"1\",\n" +
                    "        \"created_at\": \"14/12/2020 11:37:18\",\n" +
                    "        \"updated_at\": \"28/1/2022 12:01:47\",\n" +
                    "        \"sportSettingBgUrl\": \"\",\n" +
                    "        \"models\": \"{\\\"0\\\":\\\"主界面\\\",\\\"1\\\":\\\"步数记录\\\",\\\"3\\\":\\\"消耗卡路里记录\\\",\\\"5\\\":\\\"秒表\\\"}\",\n" +
                    "        \"suitable\": \"0\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"id\": \"6\",\n" +
                    "        \"name\": \"健康环儿童版\",\n" +
                    "        \"desc\": \"健康环\",\n" +
                    "        \"iconUrl\": \"https://cdn.example/device/icon/icon_fitnessring_c.png\",\n" +
                    "        \"imgUrl\": \"https://cdn.example/device/bindBg/bg_fitnessring_c.png\",\n" +
                    "        \"typeId\": \"3\",\n" +
                    "        \"useNum\": \"0\",\n" +
                    "        \"uuid\": \"EDA9\",\n" +
                    "        \"seachTagId\": \"1\",\n" +
                    "        \"seachTag\": \"CDAF\",\n" +
                    "        \"macTagId\": \"2\",\n" +
                    "        \"mac2TagId\": \"-1\",\n" +
                    "        \"verify\": \"0\",\n" +
                    "        \"connectBG\": \"1\",\n" +
                    "        \"created_at\": \"14/12/2020 11:37:18\",\n" +
                    "        \"updated_at\": \"4/1/2022 10:11:35\",\n" +
                    "        \"sportSettingBgUrl\": \"\",\n" +
                    "        \"models\": \"{\\\"0\\\":\\\"主界面\\\",\\\"1\\\":\\\"步数记录\\\",\\\"3\\\":\\\"消耗卡路里记录\\\",\\\"5\\\":\\\"秒表\\\"}\",\n" +
                    "        \"suitable\": \"0\"\n" +
                    "    }\n" +
                    "]";
        }

        try {
            JSONArray array = new JSONArray(infoData);
            int count = array.length();
            deviceInfos.clear();
            for (int i = 0; i < count; i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    ProductInfo info = new ProductInfo(obj);
                    deviceInfos.put(info.id, info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 逐步查询设备信息，失败或超时时重试，多次后跳到下一步
    public void scheduleStepPoll() {
        if (!isDeviceConnected()) return;
        // The step is captured so a delayed retry acts only if no answer moved the step meanwhile.
        // An answer calls this method itself, so the stale retry stops.
        final int step = this.step;
        // A step outside 1 to 7 ends the poll, including when step 7 is skipped.
        if (step < 1 || step > 7) return;

        ResourceRequests.getInstance().requestStatus(this.step, new OnValueListener() {
            @Override
            public void onResult(int code) {
                // A code of 0 waits 5 seconds for the answer before retrying; other codes retry
                // after 1 second.
                if (code == 0) {
                    handler.postDelayed(() -> {
                        if (step == DeviceController.this.step) {
                            // retryCount++ > 2 lets each step be asked four times: counts 0, 1 and
                            // 2 retry, and at 3 the poll moves to the next step with the count
                            // back at 0.
                            if (retryCount++ > 2) {
                                DeviceController.this.step++;
                                retryCount = 0;
                            }
                            scheduleStepPoll();
                        }
                    }, 5000);
                } else {
                    handler.postDelayed(() -> {
                        if (step == DeviceController.this.step) {
                            if (retryCount++ > 2) {
                                DeviceController.this.step++;
                                retryCount = 0;
                            }
                            scheduleStepPoll();
                        }
                    }, 1000);
                }
            }
        });
    }

    public void applySettings(UserProfile settings) {
        // Settings go to the device one command at a time with no callbacks, so a failed command
        // is not reported. Refresh and the profile are sent last, with userSex 1 sent as true.
        DeviceRequests.getInstance().setUnit(UserProfile.toUnit(settings.unit), null);
        DeviceRequests.getInstance().setStepTarget(settings.stepTarget, (OnValueListener) null);
        DeviceRequests.getInstance().setRaiseToWake(settings.raiseToWake, null);
        DeviceRequests.getInstance().setHeartRateMonitor(settings.heartRateMonitor, null);
        DeviceRequests.getInstance().setTimeFormat(settings.timeFormat, null);
        DeviceRequests.getInstance().setLanguage(settings.language, null);
        DeviceRequests.getInstance().setScreenTime(settings.screenTime, null);
        DeviceRequests.getInstance().setSedentary(settings.sedentary.getValue(), null);
        DeviceRequests.getInstance().setNoDisturbEnabled(settings.noDisturb.isEnabled(), null);
        DeviceRequests.getInstance().setNoDisturbStart(settings.noDisturb.getStart(), null);
        DeviceRequests.getInstance().setNoDisturbEnd(settings.noDisturb.getEnd(), null);
        DeviceRequests.getInstance().setNoDisturbMode(settings.noDisturb.getMode(), null);
        DeviceRequests.getInstance().refresh(null);
        DeviceRequests.getInstance().sendProfile(settings.userSex == 1, settings.birthday, settings.height,
                settings.weight, null);
    }

    public void connectSelectedDevice() {
        // The service for the product type supplies the current scan result. Its returned address
        // becomes devBT, and the device is marked bound, listed and saved before its settings are
        // fetched.
        final DeviceInfo info = selectedDevice;
        if (info == null) return;

        BaseDevice bleDev = null;
        ProductInfo infoA = getSelectedDeviceInfo();
        if (infoA.devType == 1) {
            bleDev = HandRingService.getInstance();
        } else if (infoA.devType == 2) {
            bleDev = RunSpriteService.getInstance();
        } else if (infoA.devType == 3) {
            bleDev = JumpRopeService.getInstance();
        }

        ScanResult result = bleDev.getCurrentDevice();
        if (result == null) return;
        final String address = bleDev.addDevice(result.device, infoA.settings);
        info.unBind = false;
        info.devBT = address;
        addUserDevice(info);
        requestDeviceSync(selectedDevice, (response, data) -> {
            // The response is merged through settingUpdateCallback first. A default profile is
            // stored for the address if none came back, and on success the settings are applied
            // according to device type.
            settingUpdateCallback.onResponse(response, data);
            if (selectedDevice == null) return;
            UserProfile settings = deviceSettings.get(address);
            if (settings == null) {
                settings = new UserProfile();
                settings.resetDefaults();
                deviceSettings.put(address, settings);
            }
            if (response.code != 0) return;
            if (selectedDevice.devType == 1) {
                applySettings(settings);
            } else if (selectedDevice.devType == 3) {
                ServiceLocator.getInstance(BatteryHandler.class).applyProfile(settings);
            } else if (selectedDevice.devType == 2) {
                ServiceLocator.getInstance(StepDataManager.class).applyProfile(settings);
            }
        });
    }

    public void reconnectDevice() {
        // A selection that is not a bound bracelet drops the link instead. Login is sent with the
        // MD5 of userId only when not already logged in. The answer arrives through loginCallback,
        // and a failed send is reported as onStartResult(-1).
        if (!isDeviceConnected()) {
            HandRingService.getInstance().disconnect();
            return;
        }
        if (devLogin)
            return;
        AccountRequests.getInstance().sendLogin(DataUtil.md5(userId), new OnValueListener() {
            @Override
            public void onResult(int code) {
                if (code != 0) {
                    for (DeviceListener l : new HashMap<>(listeners).values()) {
                        l.onStartResult(-1);
                    }
                }
            }
        });
    }

    public void setWorkMode(boolean start) {
        // Only an active bracelet is handled.
        if (activeDevice == null || activeDevice.devType != 1) return;

        working = true;
        if (start) {
            // Start acts only from idle. It sets state 1, starts a sync unless one is running
            // (arming the 30 second timeout only then), and reports status 1.
            if (loginState == 0) {
                loginState = 1;
                if (!ServiceLocator.getInstance(DeviceDataManager.class).isSyncSportData()) {
                    SyncRequests.getInstance().startSync(new OnValueListener() {
                        @Override
                        public void onResult(int code) {
                            if (code != 0) {
                                resetSession(8, 0, 0);
                            } else {
                                ServiceLocator.getInstance(DeviceDataManager.class).setUserSyncSportData(true);
                            }
                        }
                    });
                    handler.postDelayed(timeoutTask, 30000);
                }
                for (DeviceListener l : new HashMap<>(listeners).values()) {
                    l.onStatusChanged(1, 0, 0, activeDevice);
                }
            }
        } else {
            // Stop re-arms the timeout and asks the device to stop. Its answer arrives through
            // codeCallback, while a failed send reports status 8 and resets the session locally.
            handler.removeCallbacks(timeoutTask);
            loginState = 2;

            handler.postDelayed(timeoutTask, 30000);
            StateRequests.getInstance().requestStop(new OnValueListener() {
                @Override
                public void onResult(int code) {
                    if (code != 0) {
                        for (DeviceListener l : new HashMap<>(listeners).values()) {
                            l.onStatusChanged(8, 0, 0, activeDevice);
                        }

                        handler.removeCallbacks(timeoutTask);
                        activeDevice = null;
                        loginState = 0;
                        working = false;
                    }
                }
            });
        }
    }

    public void finishLogin() {
        // After a completed stop, status 2 is reported, queued upgrades cleared, state set to 3,
        // the bracelet disconnected and scanning restarted. ready becomes true only in the delayed
        // task, so scanListener ignores results until the restart.
        for (DeviceListener l : new HashMap<>(listeners).values()) {
            l.onStatusChanged(2, 0, 0, activeDevice);
        }
        transferTasks.clear();
        loginState = 3;
        HandRingService.getInstance().disconnect();
        ready = false;
        BluetoothUpdater.getInstance().stopScan();
        handler.postDelayed(() -> {
            BluetoothUpdater.getInstance().startScan();
            ready = true;
        }, 500);
    }

    public void cancelOperation() {
        // Idle has nothing to cancel; otherwise the session ends with status 9.
        if (loginState == 0) return;
        resetSession(9, 0, 0);
    }

    public void onConnectTimeout() {
        if (activeDevice != null) {
            if (loginState == 1 || loginState == 2) {
                resetSession(8, 0, 0);
            }
        }
    }

    public void resetSession(int state, int error, int arg) {
        // Listeners are told before the fields are cleared, so they still receive the active
        // device. downloading and pendingResource are not touched.
        for (DeviceListener l : new HashMap<>(listeners).values()) {
            l.onStatusChanged(state, error, arg, activeDevice);
        }
        ready = false;
        working = false;
        activeDevice = null;
        loginState = 0;
        handler.removeCallbacks(timeoutTask);
        transferTasks.clear();
    }

    public void broadcastStatus(int state) {
        for (DeviceListener l : new HashMap<>(listeners).values()) {
            l.onStatusChanged(state, 0, 0, activeDevice);
        }
    }

    public void startDownload() {
        // Every start re-arms the 30 second timeout. Without content or CRC, the file is fetched
        // and size-checked first. Either way the device is then sent the size, a CRC seeded with 0
        // and a chunk size of 512 under the next sendIndex, and a rejected send aborts with
        // RESOURCE_START.
        if (downloading == null) return;
        OnValueListener errorCallback = (code) -> {
            if (code != 0) {
                finishDownload(Codes.Firmware.RESOURCE_START);
            }
        };
        handler.removeCallbacks(resourceTimeoutTask);
        handler.postDelayed(resourceTimeoutTask, 30000);

        if (downloading.content == null && downloading.crc == 0) {
            ImageLoader.downloadFile(downloading.url, new ImageLoader.DownloadListener() {
                @Override
                public void onProgress(float progress) {
                }

                @Override
                public void onComplete(String path) {
                    // The timeout may have cleared downloading while the file was being fetched.
                    if (downloading == null) return;
                    byte[] bytes = FileUtil.readBytes(path);
                    if (bytes == null || bytes.length != downloading.size) {
                        finishDownload(Codes.Firmware.RESOURCE_INFO);
                        return;
                    }
                    downloading.content = bytes;
                    downloading.crc = Checksum.calculate(0, downloading.content, downloading.content.length);
                    FirmwareRequests.getInstance().sendFirmwareInfo(sendIndex++, downloading.resId,
                            downloading.size, downloading.crc, 512, errorCallback);
                }
            });
        } else {
            if (downloading.crc == 0) {
                downloading.crc = Checksum.calculate(0, downloading.content, downloading.content.length);
            }
            FirmwareRequests.getInstance().sendFirmwareInfo(sendIndex++, downloading.resId,
                    downloading.size, downloading.crc, 512, errorCallback);
        }
    }

    public void sendNextChunk() {
        // Progress is reported before each chunk as a truncated percent: 1024 of 1300 bytes gives
        // 78.
        if (downloading == null || downloading.content == null || downloading.content.length < 1)
            return;

        for (DeviceListener l : new HashMap<>(listeners).values()) {
            l.onResourceProgress(downloading.name, downloading.resVersion, downloading.resId,
                    downloading.sent * 100 / downloading.content.length);
        }

        if (downloading.content.length == downloading.sent) {
            return;
        }

        // Up to 512 bytes from offset sent go out. sent advances only when the send succeeds, and
        // the next chunk waits for transferCallback.
        final int len = Math.min(downloading.content.length - downloading.sent, 512);
        byte[] buffer = new byte[len];
        System.arraycopy(downloading.content, downloading.sent, buffer, 0, len);
        HandRingService.getInstance().sendFlashData(buffer, (errorCode) -> {
            if (downloading != null) {
                if (errorCode == 0) {
                    downloading.sent += len;
                    handler.removeCallbacks(resourceTimeoutTask);
                    handler.postDelayed(resourceTimeoutTask, 30000);
                } else {
                    finishDownload(Codes.Firmware.RESOURCE_REQUEST);
                }
            }
        });
    }

    public void finishDownload(int error) {
        if (downloading == null) return;
        // Any non-zero code tells the device state 2 before listeners hear it.
        if (error != 0) {
            FirmwareRequests.getInstance().sendFirmwareState(sendIndex, 2, null);
        }
        for (DeviceListener l : new HashMap<>(listeners).values()) {
            l.onTransferStatus(downloading.name, downloading.resVersion, downloading.resId, downloading.type, error);
        }
        // A successful type 1 transfer waits as pendingResource for the device's state, and
        // idleTask closes it with 0 after 30 seconds.
        if (error == 0 && downloading.type == 1) {
            pendingResource = downloading;
            handler.postDelayed(idleTask, 30000);
        }
        downloading = null;
        handler.removeCallbacks(resourceTimeoutTask);
    }

    public void finishPendingResource(int error) {
        if (pendingResource == null) return;

        // Listeners get the state once, after which the pending entry and its idle timer are
        // cleared.
        for (DeviceListener l : new HashMap<>(listeners).values()) {
            l.onResourceStateChanged(pendingResource.name, pendingResource.resVersion, pendingResource.resId, error);
        }
        pendingResource = null;
        handler.removeCallbacks(idleTask);
    }

    public void requestDeviceTypes() {
        // The answer is handled by deviceSyncCallback.
        DeviceApiNew.getDeviceInfo(null, deviceSyncCallback, null);
    }

    public void requestDeviceSync(DeviceInfo deviceInfo, ResponseCallback callback) {
        // The device is wrapped as a one-item devices list, the same shape uploadUserDevices
        // sends.
        List<Object> list = new ArrayList<>();
        list.add(deviceInfo.toMap());
        Map<String, Object> data = new HashMap<>();
        data.put("devices", list);
        DeviceApiNew.getDeviceSettings(data, callback, null);
    }

    public void uploadUserDevices(List<DeviceInfo> devices) {
        List<Object> list = new ArrayList<>();
        for (DeviceInfo deviceInfo : devices) {
            list.add(deviceInfo.toMap());
        }
        Map<String, Object> data = new HashMap<>();
        data.put("devices", list);
        DeviceApiNew.getDeviceSettings(data, settingUpdateCallback, null);
    }

    public void uploadSettings(Map<String, Object> data) {
        if (selectedDevice == null) return;

        Map<String, Object> _value = new HashMap<>();
        String _key;
        // Keys that are not declared fields of UserProfile are dropped, using reflection. The
        // selected device's devId, devType and devBT are then added, overriding any such keys.
        for (String key : data.keySet()) {
            _key = key;
            // 只上传 UserProfile 中存在的字段
            try {
                UserProfile.class.getDeclaredField(_key);
            } catch (NoSuchFieldException e) {
                continue;
            }
            _value.put(_key, data.get(key));
        }
        _value.put("devId", selectedDevice.devId);
        _value.put("devType", selectedDevice.devType);
        _value.put("devBT", selectedDevice.devBT);

        Map<String, Object> param = new HashMap<>();
        param.put("settings", _value);

        // The static updated flag on UserProfile is raised before sending.
        UserProfile.updated = true;
        DeviceApiNew.updateDeviceSettings(param, settingSaveCallback, null);
    }

    public void requestUserDevices() {
        if (!DataUtil.isValidString(userId)) return;
        Map<String, Object> data = new HashMap<>();
        data.put("userId", userId);
        DeviceApiNew.getUserDevice(data, userDevicesCallback, null);
    }

    // 更新设备为绑定设备
    public void saveDevice(DeviceInfo curDevice) {
        // The flag is raised even when no device is available. A null argument means the selected
        // device.
        DeviceInfo.updated = true;
        if (curDevice == null) curDevice = selectedDevice;
        if (curDevice == null) return;

        Map<String, Object> data = curDevice.toMap();
        data.put("userId", userId);

        DeviceApiNew.updateBindDevice(data, refreshCallback, null);
    }

    // 更新设备为解绑
    public void deleteDevice(DeviceInfo info) {
        DeviceInfo.updated = true;

        Map<String, Object> data = info.toMap();
        data.put("userId", userId);

        // The answer is handled by refreshCallback.
        DeviceApiNew.unbindDevice(data, refreshCallback, null);
    }


    public void requestDeviceByName(String name) {
        Map<String, Object> data = new HashMap<>();
        data.put("name", name);
        // The answer is handled by deviceNameCallback.
        DeviceApiNew.getDeviceVersion(data, deviceNameCallback, null);
    }

    public void requestResource(String name, Integer version, Integer resId, Integer resType) {
        Map<String, Object> data = new HashMap<>();
        // Null arguments are left out of the request, and the answer goes to resourceListCallback.
        if (name != null) data.put("name", name);
        if (version != null) data.put("resVersion", version);
        if (resId != null) data.put("resId", resId);
        if (resType != null) data.put("resType", resType);
        DeviceApiNew.getDeviceFlash(data, resourceListCallback, null);
    }

    public void requestDeviceById(UpdateInfo info) {
        Map<String, Object> data = new HashMap<>();
        data.put("id", info.id);

        // Sent without a callback, so its result is not observed.
        DeviceApiNew.finishDeviceUpdate(data, null, null);
    }

    /**
     * All methods default to no-ops, so a listener overrides only what it needs. Status values
     * sent here: 1 on start, 2 after a stop, 3 when a device is queued or its firmware download
     * begins, 4 before install, 5 after install, 6 for link loss and for scan or upgrade failures,
     * 7 and 8 from stop results and timeouts, 9 on cancel.
     */
    public interface DeviceListener {

        default void onLoginResult(int code) {
        }

        default void onStartResult(int code) {
        }

        default void onStopResult(int code) {
        }

        default void onStatusResult(int code) {
        }

        default void onAlarmsUpdated(ArrayList<Alarm> text) {
        }

        default void onDeviceTypesSynced(int code, String data) {
        }

        default void onDevicesChanged() {
        }

        default void onDeviceListChanged() {
        }

        default void onPowerChanged(int percent) {
        }

        default void onDeviceInfoSynced(int code, String data) {
        }

        default void onSettingsSaved(int code, String data) {
        }

        default void onResourceListUpdated(int i, String s, ArrayList<ResourceInfo> resourceList) {
        }

        default void onStatusChanged(int status, int errno, int value, DeviceInfo info) {
        }

        default void onSessionChanged(int sessionId, DeviceInfo info) {
        }

        default void onSelectedDeviceChanged(DeviceInfo curDevice) {
        }

        default void onResourceFound(String name, int resVersion, int resId) {
        }

        default void onResourceProgress(String name, int resVersion, int resId, int progress) {
        }

        default void onResourceStateChanged(String name, int resVersion, int resId, int state) {
        }

        default void onTransferStatus(String name, int resVersion, int resId, int type, int code) {
        }
    }
}
