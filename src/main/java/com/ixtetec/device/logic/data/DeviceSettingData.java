/*
 * Holds a band's whole settings: switches, the user's body data, nested style, walk, phone and
 * sport settings, alarms and the list of band function modules. Set reads server JSON in which
 * switches are 0 or 1 and nested objects and arrays arrive as JSON text, keeping current values
 * for missing scalar keys. ToMap writes switches back as 0 or 1 and nested settings as maps and
 * lists. sendHandRingMods sends handrangMods to the band and, only after the band accepts them, to
 * the server through LogicMine.
 */
package com.ixtetec.device.logic.data;

import android.content.Context;

import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.handring.BTSetting;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.LogUtil;
import com.ixtetec.framework.utils.TipsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSettingData extends BaseData{

	public static boolean IS_UPDATE = false;
	
 	public static final int SEX_MEN 			= 	1;
 	public static final int SEX_WOMEN 			= 	2;
 	
	/**
	 * Module ids stored in handrangMods. The list goes to the band in its own order.
	 */
	public static final int HAND_RING_MOD_MAIN 			= 	0;
	public static final int HAND_RING_MOD_STEP 			= 	1;
	public static final int HAND_RING_MOD_HEART_RATE 	= 	2;
	public static final int HAND_RING_MOD_BURNING 		= 	3;
	public static final int HAND_RING_MOD_DISTANCE 		= 	4;
	public static final int HAND_RING_MOD_STOPWATCH 	= 	5;
	public static final int HAND_RING_MOD_SPORT_OUTDOOR = 	6;
	public static final int HAND_RING_MOD_SPORT_FREE 	= 	7;
	public static final int HAND_RING_MOD_FIND_PHONE 	= 	8;
	public static final int HAND_RING_MOD_BLOODP 		= 	9;
	public static final int HAND_RING_MOD_RESET 		= 	10;
	public static final int HAND_RING_MOD_TEMPERATURE 	= 	11;
	public static final int HAND_RING_MOD_WEATHER 		= 	12;
	
	/// 数据内容
	public long 				id 				= -1;
	public int					preloss			= 0;				// 检测遗失
	public int					handWear		= 1;				// 佩戴方式
	public boolean 				screenOn 		= false; 			// 点亮屏
	public boolean 				turnOn			= false;			// 转手点亮
	public boolean				heartOn			= false;			// 自动检测心率
	public boolean				temperatureOn	= false;			// 自动检测温度
	public boolean				sportRemind		= false;			// 运动提醒
	public boolean				sleepRemind		= false;			// 睡眠提醒
	
	/**
	 * Uses SEX_MEN or SEX_WOMEN.
	 */
	public int					userSex			= 1;
	public int					height			= 0; 
	public int					weight			= 0;
	public int					stepNum			= 0;
	/**
	 * Digits are laid out as year, month and day, as the default shows.
	 */
	public long					birthday		= 19950101;		
	public int					devType			= 0;
	public int					devId			= 0;
	public String				devBT			= "";
	
	public StyleData 			style 			= new StyleData();				// 表盘样式
	public WalkRemindData 		walkRemind 		= new WalkRemindData();			// 走动提醒
	public PhoneRemindData 		phoneRemind 	= new PhoneRemindData();		// 手机通知
	public HandRingSportSettingData	sportSettingData = new HandRingSportSettingData(); // 运动设置数据
	public ArrayList<AlarmData> alarm 			= new ArrayList<>();			// 闹钟
	public ArrayList<Integer>	sports			= new ArrayList<>();			// 运动项目
	public ArrayList<Integer> 	handrangMods	= new ArrayList<>();			// 手环功能
	
	public long					updated_at		= 0;
	
	public DeviceSettingData()
	{
		
	}
	
	public DeviceSettingData(JSONObject object)
	{
		this.Set(object);
	}
	/**
	 * Deep-copies the nested settings, but addAll shares the AlarmData objects, so editing an
	 * alarm in the copy also changes the original. userSex, height, weight, stepNum, birthday,
	 * devType, devId and devBT are not copied and keep their defaults.
	 */
	public DeviceSettingData(DeviceSettingData deviceSetting) {
		
		this.id				= deviceSetting.id;
		this.preloss		= deviceSetting.preloss;
		this.handWear		= deviceSetting.handWear;
		this.screenOn		= deviceSetting.screenOn;
		this.turnOn			= deviceSetting.turnOn;
		this.heartOn		= deviceSetting.heartOn;
		this.temperatureOn	= deviceSetting.temperatureOn;
		this.sportRemind	= deviceSetting.sportRemind;
		this.sleepRemind	= deviceSetting.sleepRemind;
		this.updated_at		= deviceSetting.updated_at;
		
		
		this.walkRemind		= new WalkRemindData(deviceSetting.walkRemind);
		this.phoneRemind	= new PhoneRemindData(deviceSetting.phoneRemind);
		this.sportSettingData = new HandRingSportSettingData(deviceSetting.sportSettingData);
		this.style			= new StyleData(deviceSetting.style);
		this.alarm.addAll(deviceSetting.alarm);
		this.sports.addAll(deviceSetting.sports);
		this.handrangMods.addAll(deviceSetting.handrangMods);
	}
	public void Set(JSONObject object)
	{
		// With null, every field stays unchanged.
		if (object == null) return ;

		try {
			this.id				= object.optLong("id", 				this.id);
			this.preloss		= object.optInt	("preloss", 		this.preloss);
			this.handWear		= object.optInt	("handWear", 		this.handWear);
			// Only exactly 1 is true, so 2 gives false. A missing key keeps the current switch.
			this.screenOn		= object.optInt ("screenOn", this.screenOn?1:0	) == 1;
			this.turnOn			= object.optInt ("turnOn", this.turnOn?1:0	) == 1;
			this.heartOn		= object.optInt ("heartOn", this.heartOn?1:0	) == 1;
			this.temperatureOn	= object.optInt ("temperatureOn", this.temperatureOn?1:0	) == 1;
			this.sportRemind	= object.optInt ("sportRemind", this.sportRemind?1:0	) == 1;
			this.sleepRemind	= object.optInt ("sleepRemind", this.sleepRemind?1:0	) == 1;
			this.userSex		= object.optInt ("userSex", this.userSex);
			this.height			= object.optInt ("height", this.height);
			this.weight			= object.optInt ("weight", this.weight);
			this.stepNum		= object.optInt ("stepNum", this.stepNum);
			this.birthday		= object.optLong("birthday", this.birthday);
			this.devType		= object.optInt ("devType", this.devType);
			this.devId			= object.optInt ("devId", this.devId);
			this.devBT			= object.optString("devBT", this.devBT);
			
			// Nested settings arrive as JSON text. Malformed text throws JSONException, which the
			// catch logs, leaving the earlier fields set and skipping every later step, including
			// alarms and updated_at.
			this.phoneRemind.Set(new JSONObject(object.optString("phoneRemind","{}")));
			this.walkRemind.Set(new JSONObject(object.optString("walkRemind","{}")));
			this.sportSettingData.Set(new JSONObject(object.optString("sportSettingData","{}")));
			this.style.Set(new JSONObject(object.optString("style","{}")));
			
			// Duplicates are dropped, keeping the first occurrence, e.g. [1,2,1] becomes [1,2]. A
			// non-numeric entry is read as 0.
			this.handrangMods.clear();
			JSONArray array = new JSONArray(object.optString("handrangMods","[]"));
			int len = array.length();
			for (int j=0; j<len; j++)
			{
				int type = array.optInt(j);
				if (!this.handrangMods.contains(type))
					this.handrangMods.add(type);
			}
			
			// Entries that are not JSON objects are skipped, so the alarm count can be lower than
			// the array length.
			this.alarm.clear();
			array = new JSONArray(object.optString("alarm","[]"));
			len = array.length();
			for (int j=0; j<len; j++)
			{
				JSONObject object2 = array.optJSONObject(j);
				if (object2 == null) 
					continue;
				this.alarm.add(new AlarmData(object2));
			}
				
			// When updated_at is absent, this fixed fallback text is parsed instead.
			this.updated_at = DateUtil.dateToTime("yyyy-MM-dd HH:mm:ss", object.optString("updated_at", "2000-01-01 00:00:00"));
		}
		catch (JSONException e)
		{
			LogUtil.d(TAG, String.format("Parse %s error:%s\n%s", this.getClass().getSimpleName(), object.toString(), e.getLocalizedMessage()));
		}
	}
	
	@Override
	public String ToJsonString() {
		return new JSONObject(this.ToMap()).toString();
	}
	
	@Override
	public Map<String, Object> ToMap() {
		HashMap<String, Object> object = new HashMap<>();
		
		// id is left out while it is -1.
		if (id != -1)	object.put("id", id);
		object.put("preloss", preloss);
		object.put("handWear", handWear);
		object.put("userSex", userSex);
		object.put("height", height);
		object.put("weight", weight);
		object.put("stepNum", stepNum);
		object.put("birthday", birthday);
		object.put("devType", devType);
		object.put("devId", devId);
		object.put("devBT", devBT);
		// Switches go back out as 1 or 0, the same form Set reads.
		object.put("screenOn", screenOn	?1:0);
		object.put("turnOn", turnOn	?1:0);
		object.put("heartOn", heartOn	?1:0);
		object.put("temperatureOn", temperatureOn	?1:0);
		object.put("sportRemind", sportRemind	?1:0);
		object.put("sleepRemind", sleepRemind	?1:0);
		object.put("walkRemind", walkRemind.ToMap());
		object.put("phoneRemind", phoneRemind.ToMap());
		object.put("sportSettingData", sportSettingData.ToMap());
	
		object.put("style", style.ToMap());
		
		// Set never fills sports, so it holds only what the copy constructor or callers add.
		object.put("sports", sports);
		object.put("handrangMods", handrangMods);
		
		// Formatted with the same pattern Set uses to parse it.
		object.put("updated_at", DateUtil.timeToDate("yyyy-MM-dd HH:mm:ss", updated_at));
		
		ArrayList<Map<String, Object>> list = new ArrayList<>();
		// Alarms are written in the stored ToMap form, with a millisecond time, not the device
		// form.
		for (AlarmData tmp : alarm)
			list.add(tmp.ToMap());
		object.put("alarm", list);
		
		return object;
	}
	
	/**
	 * Restores band defaults for the listed fields only. id, temperatureOn, sportRemind,
	 * sleepRemind, handWear, style, sport settings and alarms are left as they are.
	 */
	public void reset()
	{
		// 设备设置初始化（手环）
		screenOn				=				true;
		turnOn					=				true;
		heartOn					=				false;
		preloss					= 				1;
		userSex					= 				1;
		height					= 				170; 
		weight					= 				60000;
		stepNum					= 				2000;
		birthday				= 				19950101;		
		devType					= 				1;
		devId					= 				1;
		devBT					= 				"";
		
		// 手机提醒数据设置
		phoneRemind.phoneRemind				= 	false;
		phoneRemind.phoneDelay				= 	3;
		phoneRemind.phoneName				= 	true;
		phoneRemind.phoneStrange			= 	false;
		phoneRemind.SMSRemind				= 	false;
		phoneRemind.SMSName					= 	true;
		phoneRemind.SMSStrange				= 	false;
		phoneRemind.appRemindOpen			= 	false;
		phoneRemind.appRemindScreenOff		= 	true;
		phoneRemind.appRemind.clear();
		phoneRemind.appRemind.add("com.tencent.mobileqq");
		phoneRemind.appRemind.add("com.tencent.mm");
		
		// 走动提醒
		walkRemind.open				=			true;
		walkRemind.begin			=			9;
		walkRemind.end				=			21;
		walkRemind.noonOpen			=			true;
		// Sets the low seven day bits, matching the seven-bit width that AlarmData's stored day
		// flags keep.
		walkRemind.flag				=			(byte)0x7F;
		walkRemind.stepnum			=			100;
		
		// 手环功能
		handrangMods.clear();
		handrangMods.add(HAND_RING_MOD_STEP);
		handrangMods.add(HAND_RING_MOD_HEART_RATE);
		handrangMods.add(HAND_RING_MOD_BURNING);
		handrangMods.add(HAND_RING_MOD_STOPWATCH);
		handrangMods.add(HAND_RING_MOD_SPORT_FREE);
		handrangMods.add(HAND_RING_MOD_FIND_PHONE);
	}
	
	/**
	 * 将已打开的闹钟转为蓝牙闹钟数组
	 */
	public static List<Map<String,Object>> getBtAlarmData(ArrayList<AlarmData> array)
	{
		// Alarms that are not open are skipped, so output indexes need not match input indexes,
		// and an empty or all-closed list gives an empty result.
		ArrayList<Map<String, Object>> arrayBt = new ArrayList<>();
		for (AlarmData alarmData : array) 
		{
			if (!alarmData.open) 	
				continue;
			arrayBt.add(alarmData.ToBtData());
		}
		return arrayBt;
	}
	
	public void sendHandRingMods(final Context context)
	{	
		// The band answers asynchronously. Code 0 is the only success path, and only then is the
		// server updated.
		BTSetting.GetInstance().SendSetSortMod(handrangMods, new BlueToothBase.Callback() {
			
			@Override
			public void back(int code) {
				if (code == 0)		// 上传数据
				{
					Map<String, Object> data = new HashMap<>();
					// Puts the live list itself, not a copy, so later edits to handrangMods show
					// up in this map.
					data.put("handrangMods", DeviceSettingData.this.handrangMods);
						
					LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(data);
				}
				else
				{
					// On any other code only a tip is shown, and the server keeps its old module
					// list.
					TipsUtil.show(context, "同步手环失败");
				}
			}
		});
	}
}
