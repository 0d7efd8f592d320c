/*
 * User and device settings profile merged from server JSON and written back as a map, with a set
 * of default values and a device sync for the gesture list. readJson fills the scalars using
 * current values as fallbacks, hands each nested setting to its own reader, then rebuilds the
 * gesture and alarm lists and the update time. A JSONException stops it at that step and is only
 * logged. syncHandRangMods sends the gesture list to the device and uploads it to the cloud only
 * when the device call reports code 0.
 */
package app.device.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.command.DeviceRequests;
import app.device.sync.DeviceController;
import app.device.sync.ServiceLocator;
import app.util.DateUtils;
import app.util.Logger;
import app.util.ToastUtil;

public class UserProfile extends BaseModel {
    /**
     * Static, so a single flag is shared by every instance.
     */
    public static boolean updated = false;
    public long id = -1; //云上记录的
    public String devBT = ""; //设备蓝牙地址
    public boolean turnOn; //翻腕亮屏
    public boolean screenOn; //显示屏
    public boolean heartOn; //是否测手环心率
    public boolean temperatureOn; //手环体温开关
    public boolean sportRemind; //运动提醒
    public boolean sleepRemind; //睡眠提醒
    public int handWear = 1; //佩戴方式
    public int preloss; //丢失提醒
    public int devType, devId;

    public int userSex = 1; //性别
    public int height; //用户身高(单位CM)
    /**
     * Grams, so the default 60000 is 60 kg.
     */
    public int weight; //用户体重(单位克)
    public int stepNum; //步数
    public long birthday = 19950101; //生日(年月日)

    public DisplaySettings style = new DisplaySettings(); //显示样式
    public StepRemind walkRemind = new StepRemind(); //走路提醒设置
    public SportSettings sportSettingData = new SportSettings(); //运动目标设置
    public RemindSettings phoneRemind = new RemindSettings(); //消息提醒的相关配置
    public ArrayList<Alarm> alarms = new ArrayList<>();
    public ArrayList<Integer> sports = new ArrayList<>();
    public ArrayList<Integer> handrangMods = new ArrayList<>();//手势动作

    // 最后更新时间
    public long updatedAt = 0;


    public UserProfile() {
    }

    public UserProfile(JSONObject jsonObject) {
        readJson(jsonObject);
    }

    /**
     * Keeps only alarms whose open flag is set, in list order, each as its watch display map; the
     * result is empty when none are open.
     */
    public static List<Map<String, Object>> collectActiveAlarms(ArrayList<Alarm> alarms) {
        List<Map<String, Object>> output = new ArrayList<>();
        for (Alarm alarm : alarms) {
            if (alarm.open)
                output.add(alarm.toDisplayMap());
        }
        return output;
    }

    public void readJson(JSONObject jsonObject) {
        if (jsonObject == null) return;
        try {
            id = jsonObject.optLong("id", id);

            preloss = jsonObject.optInt("preloss", preloss);
            handWear = jsonObject.optInt("handWear", handWear);
            // The current flag becomes the 1/0 fallback, so an absent key keeps it; any value
            // other than 1, such as 2, reads as false.
            screenOn = jsonObject.optInt("screenOn", screenOn ? 1 : 0) == 1;
            turnOn = jsonObject.optInt("turnOn", turnOn ? 1 : 0) == 1;
            heartOn = jsonObject.optInt("heartOn", heartOn ? 1 : 0) == 1;
            temperatureOn = jsonObject.optInt("temperatureOn", temperatureOn ? 1 : 0) == 1;
            sportRemind = jsonObject.optInt("sportRemind", sportRemind ? 1 : 0) == 1;
            sleepRemind = jsonObject.optInt("sleepRemind", sleepRemind ? 1 : 0) == 1;

            userSex = jsonObject.optInt("userSex", userSex);
            height = jsonObject.optInt("height", height);
            weight = jsonObject.optInt("weight", weight);
            stepNum = jsonObject.optInt("stepNum", stepNum);
            birthday = jsonObject.optLong("birthday", birthday);
            devType = jsonObject.optInt("devType", devType);
            devId = jsonObject.optInt("devId", devId);
            devBT = jsonObject.optString("devBT", devBT);

            // Each nested setting may arrive as JSON text or as an object, since optString gives
            // an object's text; an absent key passes an empty object, which for walkRemind resets
            // every field to 0 or false because StepRemind.readJson uses fixed defaults.
            phoneRemind.loadFromJson(new JSONObject(jsonObject.optString("phoneRemind", "{}")));
            walkRemind.readJson(new JSONObject(jsonObject.optString("walkRemind", "{}")));
            sportSettingData.applyJson(new JSONObject(jsonObject.optString("sportSettingData", "{}")));
            style.readJson(new JSONObject(jsonObject.optString("style", "{}")));

            // The lists are cleared only after the nested settings have parsed, so a malformed
            // nested string leaves the previous gesture and alarm lists untouched.
            handrangMods.clear();
            JSONArray handrangModsJson = new JSONArray(jsonObject.optString("handrangMods", "[]"));
            int length = handrangModsJson.length();
            for (int i = 0; i < length; i++) {
                int mod = handrangModsJson.optInt(i);
                // Drops repeats while keeping first-seen order, e.g. [1, 2, 2, 5] becomes [1, 2,
                // 5]; elements that are not numbers read as 0.
                if (!handrangMods.contains(mod)) handrangMods.add(mod);
            }

            alarms.clear();
            // The key is "alarm", the same one toMap writes; array elements that are not objects
            // are skipped.
            JSONArray alarmJson = new JSONArray(jsonObject.optString("alarm", "[]"));
            int alarmSize = alarmJson.length();
            for (int i = 0; i < alarmSize; i++) {
                JSONObject o = alarmJson.optJSONObject(i);
                if (o != null) {
                    alarms.add(new Alarm(o));
                }
            }

            // When "updated_at" is absent a fixed fallback string is parsed, so updatedAt then
            // holds that parsed moment rather than 0.
            updatedAt = DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", jsonObject.optString("updated_at", "2000-01-01 00:00:00"));
        } catch (JSONException e) {
            Logger.debug(tag, String.format("Parse %s error:%s\n%s"
                    , UserProfile.class.getSimpleName(), jsonObject.toString(), e.getLocalizedMessage()));
        }
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // -1 means no cloud record yet, so the key is left out.
        if (id != -1) map.put("id", id);
        map.put("preloss", preloss);
        map.put("handWear", handWear);

        map.put("userSex", userSex);
        map.put("height", height);
        map.put("weight", weight);
        map.put("stepNum", stepNum);
        map.put("birthday", birthday);
        map.put("devType", devType);
        map.put("devId", devId);
        map.put("devBT", devBT);

        map.put("screenOn", screenOn ? 1 : 0);
        map.put("turnOn", turnOn ? 1 : 0);
        map.put("heartOn", heartOn ? 1 : 0);
        map.put("temperatureOn", temperatureOn ? 1 : 0);
        map.put("sportRemind", sportRemind ? 1 : 0);
        map.put("sleepRemind", sleepRemind ? 1 : 0);
        // Nested settings go in as maps, not JSON text; once the map is turned into a JSONObject,
        // optString in readJson still yields their text.
        map.put("walkRemind", walkRemind.toMap());
        map.put("phoneRemind", phoneRemind.toMap());
        map.put("sportSettingData", sportSettingData.toMap());
        map.put("style", style.toMap());
        // sports is only written here; readJson does not fill it, so it keeps whatever the object
        // already held.
        map.put("sports", sports);
        map.put("handrangMods", handrangMods);
        map.put("updated_at", DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", updatedAt));
        List<Map<String, Object>> alarmPayload = new ArrayList<>();
        for (Alarm alarm : alarms) {
            alarmPayload.add(alarm.toMap());
        }
        map.put("alarm", alarmPayload);
        return map;
    }

    /**
     * 设置默认配置
     */
    public void resetDefaults() {
        // Fields not set here, such as handWear, temperatureOn, sportRemind, alarms and
        // walkRemind.interval, keep their current values.
        screenOn = true;
        turnOn = true;
        heartOn = false;
        preloss = 1;

        userSex = 1;
        height = 170;
        weight = 60000;
        stepNum = 2000;
        birthday = 19950101;

        devType = 1;
        devId = 1;
        devBT = "";

        phoneRemind.phoneRemind = false;
        phoneRemind.phoneDelay = 3;
        phoneRemind.phoneName = true;
        phoneRemind.phoneStrange = false;
        phoneRemind.smsRemind = false;
        phoneRemind.smsName = true;
        phoneRemind.smsStrange = false;
        phoneRemind.appRemindOpen = false;
        phoneRemind.appRemindScreenOff = true;
        phoneRemind.appRemindArd.clear();

        // Two fixed app package ids are added to the app reminder list, after it is cleared so
        // repeated calls do not duplicate them.
        phoneRemind.appRemindArd.add("com.tencent.mobileqq");
        phoneRemind.appRemindArd.add("com.tencent.mm");

        walkRemind.open = true;
        walkRemind.begintime = 9;
        walkRemind.endtime = 21;
        walkRemind.noonOpen = true;
        // 127 sets all seven low flag bits.
        walkRemind.dayflag = 127;
        walkRemind.stepnum = 100;

        handrangMods.clear();
        // Default gesture ids; the list is cleared first so calling resetDefaults again does not
        // add duplicates.
        handrangMods.add(1);
        handrangMods.add(2);
        handrangMods.add(3);
        handrangMods.add(5);
        handrangMods.add(7);
        handrangMods.add(8);
    }

    //同步手环动作设置
    public void syncHandRangMods(Context context) {
        // Passes the live list; on result code 0 the callback uploads a map holding only
        // "handrangMods", and on any other code it shows a toast, with no retry.
        DeviceRequests.getInstance().sendModifications(this.handrangMods, code -> {
            if (code == 0) {
                Map<String, Object> map = new HashMap<>();
                map.put("handrangMods", this.handrangMods); //上传到云上
                ServiceLocator.getInstance(DeviceController.class).uploadSettings(map);
            } else
                ToastUtil.showToast(context, "同步手环失败");
        });
    }
}
