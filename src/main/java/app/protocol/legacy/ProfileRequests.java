/*
 * Sends time sync, profile and a full query under handler type 2 through JumpRopeService instead
 * of HandRingService. The payloads are built exactly as in DeviceRequests, so both classes produce
 * the same maps for the same inputs.
 */
package app.protocol.legacy;

import app.bluetooth.BluetoothBase.Command;
import app.bluetooth.BluetoothBase.OnValueListener;
import app.bluetooth.CallbackRouter;
import app.bluetooth.JumpRopeService;
import app.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProfileRequests extends CallbackRouter {

    public static ProfileRequests instance;

    public ProfileRequests(int type) {
        super(type);
    }

    public static ProfileRequests getInstance() {
        if (instance == null) {
            instance = new ProfileRequests(2);
        }
        return instance;
    }

    /**
     * Does the same split as DeviceRequests.dateFields: the default time zone, the month shifted
     * from 0-based to 1-based, and the year minus 2000.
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

    /**
     * The command carries local wall-clock fields, not the raw millisecond value.
     */
    public void syncTime(long time, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 1;
        Map<String, Object> params = ProfileRequests.dateFields(time);
        cmd.params = params;
        JumpRopeService.getInstance().sendCommand(cmd, callback);
    }

    /**
     * Age is the current year minus birthday/10000, ignoring month and day. Height 175 is sent as
     * 350 and weight 70000 as 140, with integer division dropping any remainder below 500.
     */
    public void sendProfile(boolean sex, long birthday, int height, int weight, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 16;
        int year = (int) (birthday / 10000);
        // The current year comes from formatting the current time with the pattern yyyy and
        // parsing that text.
        int current = Integer.parseInt(DateUtils.formatDate("yyyy", DateUtils.getCurrentTime()));
        Map<String, Object> params = new HashMap<>();
        params.put("sex", sex);
        params.put("age", current - year);
        params.put("height", height * 2);
        params.put("weight", weight / 500);
        params.put("reserved", 0);
        cmd.params = params;
        JumpRopeService.getInstance().sendCommand(cmd, callback);
    }

    /**
     * Key 43 with an empty, non-null parameter map.
     */
    public void queryAll(OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 43;
        Map<String, Object> params = new HashMap<>();
        cmd.params = params;
        JumpRopeService.getInstance().sendCommand(cmd, callback);
    }

}
