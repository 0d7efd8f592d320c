/*
 * Builds device-configuration commands for handler type 2 and sends them through HandRingService:
 * time sync, user profile, alarms, targets, switches, schedules and a full query. Each method
 * fills a fresh Command with the shared type, a fixed key and a parameter map, then passes the
 * caller's listener on unchanged. Some payloads are reshaped first: dates are split into fields,
 * profile values are rescaled, alarms are capped at eight and modification lists are padded to
 * sixteen. dateFields is static, so it can be called without an instance.
 */
package app.command;

import app.bluetooth.BluetoothBase.Command;
import app.bluetooth.BluetoothBase.OnValueListener;
import app.bluetooth.CallbackRouter;
import app.bluetooth.HandRingService;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceRequests extends CallbackRouter {

    public static DeviceRequests instance;

    public DeviceRequests(int type) {
        super(type);
    }

    public static DeviceRequests getInstance() {
        if (instance == null) {
            instance = new DeviceRequests(2);
        }
        return instance;
    }

    /**
     * Splits an epoch-millisecond time into six integer fields through Calendar.getInstance, which
     * uses the JVM's default time zone and locale. Calendar.MONTH counts from 0, hence the +1:
     * January becomes 1 and December becomes 12. HOUR_OF_DAY uses the 24-hour clock, so 3 pm gives
     * 15.
     */
    public static Map<String, Object> dateFields(long time) {
        Map<String, Object> params = new HashMap<>();
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(time);
        calendar.setTime(date);
        int year, month, day, hour, minute, second;
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        // The year is sent as an offset from 2000
        params.put("Year", year - 2000);
        params.put("Month", month);
        params.put("Day", day);
        params.put("Hour", hour);
        params.put("Minute", minute);
        params.put("Second", second);
        return params;
    }

    public void syncTime(long time, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 1;
        // The command carries local wall-clock fields from dateFields, not the raw millisecond
        // value.
        Map<String, Object> params = DeviceRequests.dateFields(time);
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    /**
     * Dividing birthday by 10000 keeps only the leading digits of a value laid out as yyyyMMdd.
     * Age is the current year minus that year, so month and day are ignored, and the result is one
     * higher than the true age until the birthday has passed in the current year.
     */
    public void sendProfile(boolean sex, long birthday, int height, int weight, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 16;
        int year = (int) (birthday / 10000);
        // The current year is found by formatting the current time with the pattern yyyy and
        // parsing that text as an int.
        int current = Integer.parseInt(DateUtils.formatDate("yyyy", DateUtils.getCurrentTime()));
        Map<String, Object> params = new HashMap<>();
        params.put("sex", sex);
        params.put("age", current - year);
        // The values are rescaled: height 170 is sent as 340, and weight 65000 is sent as 130 by
        // integer division, as is 65499.
        params.put("height", height * 2);
        params.put("weight", weight / 500);
        params.put("reserved", 0);
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    /**
     * With more than eight alarms, subList gives a view backed by the caller's list rather than a
     * copy. With eight or fewer, the caller's list itself goes into the map.
     */
    public void sendAlarms(List<Map<String, Object>> alarms, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 2;
        Map<String, Object> params = new HashMap<>();
        // At most 8 alarms are sent
        params.put("alarms", alarms.size() > 8 ? alarms.subList(0, 8) : alarms);
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    /**
     * Sends key 8 with the interval fixed at 6. setInterval sends key 42 with the same open flag
     * but an interval of 2.
     */
    public void setOpenWithInterval(boolean open, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 8;
        Map<String, Object> params = new HashMap<>();
        params.put("open", open ? 1 : 0);
        params.put("interval", 6);
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    /**
     * Key 32; the reserved field is always 0 and the level is passed through unchanged.
     */
    public void setLevel(int level, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 32;
        Map<String, Object> params = new HashMap<>();
        params.put("reserved", 0);
        params.put("level", level);
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    /**
     * Key 5; the target is sent as given, with no scaling or range check.
     */
    public void setTarget(int target, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 5;
        Map<String, Object> params = new HashMap<>();
        params.put("target", target);
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    /**
     * The caller's map is used directly as the parameter map, with no copy and no added fields.
     */
    public void sendSettings(Map<String, Object> settings, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 33;
        cmd.params = settings;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    public void setHand(int hand, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 34;
        Map<String, Object> params = new HashMap<>();
        params.put("hand", hand);
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    public void setOpen(boolean open, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 7;
        Map<String, Object> params = new HashMap<>();
        params.put("open", open ? 1 : 0);
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    /**
     * Key 9 reuses the parameter name open for the enabled flag: true is sent as 1 and false as 0.
     */
    public void setEnabled(boolean enabled, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 9;
        Map<String, Object> params = new HashMap<>();
        params.put("open", enabled ? 1 : 0);
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    /**
     * Builds the same command as pushSchedule: key 38 with the caller's map as parameters.
     * pushRoutineAlt likewise matches pushRoutine with key 39.
     */
    public void pushScheduleAlt(Map<String, Object> schedule, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 38;
        cmd.params = schedule;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    public void pushRoutineAlt(Map<String, Object> routine, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 39;
        cmd.params = routine;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    public void pushSchedule(Map<String, Object> schedule, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 38;
        cmd.params = schedule;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    public void pushRoutine(Map<String, Object> routine, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 39;
        cmd.params = routine;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    /**
     * modCount holds the real number of entries, while mods is padded with zeros up to 16. For
     * example, [4, 7, 9] gives modCount 3 and a 16-element list ending in 13 zeros. A list that
     * already holds 16 or more entries is copied without padding or trimming.
     */
    public void sendModifications(ArrayList<Integer> modifications, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 40;
        int total = 16;

        // Pad the list with zeros to 16 elements
        List<Integer> data = new ArrayList<>(modifications);
        while (data.size() < total) data.add(0);

        Map<String, Object> params = new HashMap<>();
        params.put("modCount", modifications.size());
        params.put("mods", data);
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    public void setInterval(boolean open, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 42;
        Map<String, Object> params = new HashMap<>();
        params.put("open", open ? 1 : 0);
        params.put("interval", 2);
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    /**
     * Key 43 sends an empty but non-null parameter map, unlike the commands that leave params
     * unset.
     */
    public void queryAll(OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 43;
        Map<String, Object> params = new HashMap<>();
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

}
