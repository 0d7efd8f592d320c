/*
 * Holds target and reminder settings for two sport modes, outdoor and free, and turns them into
 * maps for storage and for device commands. applyJson lays stored values over the field defaults,
 * and toMap writes the same twelve keys back. The build methods convert one mode's setting into a
 * command map, choosing the unit conversion by its type. The sync methods push a reminder map to
 * the device and upload the full settings only when the device reports success. The index methods
 * map a reminder value to its position in remindOptions.
 */
package app.device.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.bluetooth.BluetoothBase;
import app.command.DeviceRequests;
import app.device.sync.DeviceController;
import app.device.sync.ServiceLocator;
import app.util.ToastUtil;

public class SportSettings extends BaseModel {
    public int sportFlag;

    /**
     * Target type 4, like any value other than 1, 2 or 3, makes the target builders send targetNum
     * 0.
     */
    public int outdoorTargetType = 4;
    public int outdoorTargetDistance = 0;
    public int outdoorTargetTime = 0;
    public int outdoorTargetBurning = 0;
    /**
     * Reminder type 4, like any value other than 1, makes the reminder builders divide the value
     * by 60.
     */
    public int outdoorRemindType = 4;
    public int outdoorRemind = 0;

    public int freeTargetType = 4;
    public int freeTargetTime = 0;
    public int freeTargetBurning = 0;
    public int freeRemind = 0;
    public int freeTargetDistance = 0;
    public int freeRemindType = 4;

    /**
     * The index methods return positions in this list, e.g. value 900 is at position 6; the list
     * is not sorted, so positions do not follow size.
     */
    public final List<Integer> remindOptions = new ArrayList<Integer>(){{
        add(0);
        add(500);
        add(1000);
        add(2000);
        add(3000);
        add(300);
        add(900);
        add(1200);
    }};

    public SportSettings() {}

    public SportSettings(JSONObject json) {
        // Fields start at their declared defaults, and a null json keeps every one of them.
        applyJson(json);
    }

    public void applyJson(JSONObject json) {
        if (json == null) {
            return;
        }

        // Each key replaces its field only when present, so partial JSON keeps the other values.
        outdoorTargetType = json.optInt("outdoorTargetType", outdoorTargetType);
        outdoorTargetDistance = json.optInt("outdoorTargetDistance", outdoorTargetDistance);
        outdoorTargetTime = json.optInt("outdoorTargetTime", outdoorTargetTime);
        outdoorTargetBurning = json.optInt("outdoorTargetBurning", outdoorTargetBurning);
        outdoorRemindType = json.optInt("outdoorRemindType", outdoorRemindType);
        outdoorRemind = json.optInt("outdoorRemind", outdoorRemind);

        freeTargetType = json.optInt("freeTargetType", freeTargetType);
        freeTargetTime = json.optInt("freeTargetTime", freeTargetTime);
        freeTargetBurning = json.optInt("freeTargetBurning", freeTargetBurning);
        freeRemind = json.optInt("freeRemind", freeRemind);
        freeTargetDistance = json.optInt("freeTargetDistance", freeTargetDistance);
        freeRemindType = json.optInt("freeRemindType", freeRemindType);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> dict = new HashMap<>();

        dict.put("outdoorTargetType", outdoorTargetType);
        dict.put("outdoorTargetDistance", outdoorTargetDistance);
        dict.put("outdoorTargetTime", outdoorTargetTime);
        dict.put("outdoorTargetBurning", outdoorTargetBurning);
        dict.put("outdoorRemindType", outdoorRemindType);
        dict.put("outdoorRemind", outdoorRemind);

        dict.put("freeTargetType", freeTargetType);
        dict.put("freeTargetTime", freeTargetTime);
        dict.put("freeTargetBurning", freeTargetBurning);
        dict.put("freeRemind", freeRemind);
        dict.put("freeTargetDistance", freeTargetDistance);
        dict.put("freeRemindType", freeRemindType);

        return dict;
    }

    public Map<String, Object> buildOutdoorTarget() {
        Map<String, Object> target = new HashMap<>();
        // sportType 1 marks the outdoor mode in the command map; the free mode uses 2.
        target.put("sportType", 1);
        target.put("sportTargetType", this.outdoorTargetType);

        if (this.outdoorTargetType == 1) {
            target.put("targetNum", outdoorTargetDistance);
        } else if (this.outdoorTargetType == 2) {
            // Time is divided by 60 with integer truncation, e.g. 1830 gives 30.
            target.put("targetNum", outdoorTargetTime / 60);
        } else if (this.outdoorTargetType == 3) {
            // Burning is multiplied by 1000, e.g. 5 gives 5000; values above 2147483 overflow int.
            target.put("targetNum", outdoorTargetBurning * 1000);
        } else {
            target.put("targetNum", 0);
        }
        return target;
    }

    public Map<String, Object> buildFreeTarget() {
        Map<String, Object> target = new HashMap<>();
        target.put("sportType", 2);
        target.put("sportTargetType", this.freeTargetType);

        if (this.freeTargetType == 1) {
            target.put("targetNum", this.freeTargetDistance);
        } else if (this.freeTargetType == 2) {
            // Same conversions as the outdoor target: distance is sent as it is, time is divided
            // by 60, burning is multiplied by 1000, and any other type sends 0.
            target.put("targetNum", this.freeTargetTime / 60);
        } else if (this.freeTargetType == 3) {
            target.put("targetNum", this.freeTargetBurning * 1000);
        } else {
            target.put("targetNum", 0);
        }
        return target;
    }

    public Map<String, Object> buildOutdoorRemind() {
        Map<String, Object> target = new HashMap<>();
        target.put("sportType", 1);
        target.put("sportRemindType", this.outdoorRemindType);

        // Type 1 sends the value as it is; every other type sends it divided by 60, e.g. 900 gives
        // 15.
        if (this.outdoorRemindType == 1) {
            target.put("remindNum", this.outdoorRemind);
        } else {
            target.put("remindNum", this.outdoorRemind / 60);
        }
        return target;
    }

    public Map<String, Object> buildFreeRemind() {
        Map<String, Object> target = new HashMap<>();
        target.put("sportType", 2);
        target.put("sportRemindType", this.freeRemindType);

        if (this.freeRemindType == 1) {
            target.put("remindNum", this.freeRemind);
        } else {
            // Same rule as the outdoor reminder, e.g. freeRemind 300 with type 2 gives 5.
            target.put("remindNum", this.freeRemind / 60);
        }
        return target;
    }

    public void syncOutdoorRemind(final Context context) {
        // The reply arrives in a callback, and result 0 counts as success: the settings of both
        // modes are then uploaded under sportSettingData. Any other result only shows a failure
        // toast and uploads nothing.
        DeviceRequests.getInstance().pushSchedule(this.buildOutdoorRemind(), new BluetoothBase.OnValueListener() {

            @Override
            public void onValue(int result) {
                if (result == 0) {
                    Map<String, Object> datas = new HashMap<>();
                    datas.put("sportSettingData", SportSettings.this.toMap());
                    ServiceLocator.getInstance(DeviceController.class).uploadSettings(datas);
                } else {
                    ToastUtil.showToast(context, "同步手环失败");
                }
            }
        });
    }

    public void syncFreeRemind(final Context context) {
        // Same flow as syncOutdoorRemind, but it sends the free-mode reminder through
        // pushScheduleAlt.
        DeviceRequests.getInstance().pushScheduleAlt(this.buildFreeRemind(), new BluetoothBase.OnValueListener() {

            @Override
            public void onValue(int result) {
                if (result == 0) {
                    Map<String, Object> datas = new HashMap<>();
                    datas.put("sportSettingData", SportSettings.this.toMap());
                    ServiceLocator.getInstance(DeviceController.class).uploadSettings(datas);
                } else {
                    ToastUtil.showToast(context, "同步手环失败");
                }
            }
        });
    }

    public int outdoorRemindIndex() {
        if (outdoorRemindType == 2) {
            // For types 1 and 2 this returns the value's position in remindOptions, or -1 if the
            // value is not listed, e.g. 1200 gives 7 and 700 gives -1; other types give 0.
            return remindOptions.indexOf(outdoorRemind);
        } else if (outdoorRemindType == 1) {
            return remindOptions.indexOf(outdoorRemind);
        } else {
            return 0;
        }
    }

    public int freeRemindIndex() {
        // Same lookup as outdoorRemindIndex, applied to the free-mode fields.
        if (freeRemindType == 2) {
            return remindOptions.indexOf(freeRemind);
        } else if (freeRemindType == 1) {
            return remindOptions.indexOf(freeRemind);
        } else {
            return 0;
        }
    }
}
