/*
 * Sends time commands of type 0x02 through BleService: syncTime sends key 0x01 with calendar
 * fields that buildTimeMap derives from a millisecond timestamp, and requestTime sends key 0x2b
 * with an empty parameter map.
 */
package app.command2;

import sdk.app.bluetooth.BleService;
import app.bluetooth.BluetoothBase;
import app.bluetooth.CallbackRouter;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TimeCommand extends CallbackRouter {

    public static TimeCommand instance;
    public static TimeCommand getInstance(){
        if(instance==null) instance = new TimeCommand(0x02);
        return  instance;
    }
    public TimeCommand(int type) {
        super(type);
    }

    public static Map<String,Object> buildTimeMap(long timestamp){
        Map<String,Object> map = new HashMap<>();
        // Calendar.getInstance uses the default time zone, so the fields are local wall-clock
        // time, not UTC.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timestamp));
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so January comes back as 0 and is sent as 1.
        int month = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY runs from 0 to 23, so 3 pm is sent as 15 rather than 3.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        // the device stores the year as an offset from 2000
        map.put("Year", year-2000);
        map.put("Month", month);
        map.put("Day", day);
        map.put("Hour", hour);
        map.put("Minute", min);
        map.put("Second", sec);
        return map;
    }
    public void syncTime(long timestamp,BluetoothBase.OnValueListener callback){
        BluetoothBase.Command command = new BluetoothBase.Command();
        command.command = type;
        command.key = 0x01;
        Map<String,Object> params = buildTimeMap(timestamp);
        command.params = params;
        BleService.getInstance().sendCommand(command,callback);
    }
    public void requestTime(BluetoothBase.OnValueListener callback){
        BluetoothBase.Command command = new BluetoothBase.Command();
        command.command = type;
        command.key = 0x2b;
        Map<String,Object> params = new HashMap<>();
        // The params map is empty but not null.
        command.params = params;
        BleService.getInstance().sendCommand(command,callback);
    }

}
