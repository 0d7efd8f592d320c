/*
 * Holds one alarm and converts it between two layouts. Set(JSONObject) and ToMap use the stored
 * layout, keyed by id, dayflags, time, open and fond, so one reads back what the other writes.
 * Set(Map) and ToBtData use the device layout instead, with separate Year to Minute fields and a
 * dayflags byte one bit higher than the stored one. ToBtData also writes the year as its offset
 * from 2000.
 */
package com.ixtetec.device.logic.data;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlarmData extends BaseData implements Serializable{

	public boolean 	open 		= false;		// 是否打开
	public int 		id			= -1;			// 闹钟id
	/**
	 * Day bitmask in the stored layout, one bit lower than the device layout: Set(Map) shifts
	 * right and ToBtData shifts left.
	 */
	public byte 	flag		= 0x00;
	public boolean 	fond 		= false;		// 是否准时起床
	public long		time		= 0;	 		// 毫秒
	
	public AlarmData()
	{	}
	public AlarmData(Map<String, Object> data)
	{
		this.Set(data);
	}
	public AlarmData(JSONObject data)
	{
		this.Set(data);
	}
	public void Set(Map<String, Object> data)
	{
		this.id			= ((Integer) data.get("id"));
		// The low bit is dropped on the way in, e.g. device 0xFE becomes 0x7F.
		this.flag		= (byte) (((Integer) data.get("dayflags")>>1));
		this.open		= (Boolean) data.get("open");
		this.fond		= (Boolean) data.get("fond");
		
 		int year = (int) data.get("Year");
		int month = (int) data.get("Month");
		int day = (int) data.get("Day");
		int hour = (int) data.get("Hour");
		int minute = (int) data.get("Minute");
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year + 2000);
		// Calendar months are zero-based, so device month 1 is stored as 0; ToBtData adds the 1
		// back.
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		
		this.time = calendar.getTimeInMillis();
	}
	public void Set(JSONObject object)
	{
		if (object == null) return ;
		
		this.id			= object.optInt("id",-1);
		// Taken as-is with no shift, because ToMap writes the stored form.
		this.flag		= (byte) object.optInt("dayflags",0);
		this.time		= object.optLong("time",0);	 	
		this.open		= object.optBoolean("open",false);
		this.fond		= object.optBoolean("fond",false);
	}
	@Override
	public Map<String, Object> ToMap() {
		HashMap<String, Object> object = new HashMap<>();
		
		object.put("time", this.time);
		object.put("id", this.id);
		object.put("dayflags", this.flag);
		object.put("open", this.open);
		object.put("fond", this.fond);
		
		return object;
	}
	public Map<String, Object> ToBtData() {
		HashMap<String, Object> object = new HashMap<>();
		
		Calendar instance = Calendar.getInstance();
		instance.setTime(new Date(time));
		
		int year = instance.get(Calendar.YEAR);
		int month = instance.get(Calendar.MONTH)+1;
		int day = instance.get(Calendar.DAY_OF_MONTH);
		int hour = instance.get(Calendar.HOUR_OF_DAY);
		int minute = instance.get(Calendar.MINUTE);
		
		// The year leaves as its offset from 2000, so it fits the device's small year field.
		object.put("Year", year - 2000);
		object.put("Month", month);
		object.put("Day", day);
		object.put("Hour", hour);
		object.put("Minute", minute);
		object.put("id", this.id);
		object.put("fond", this.fond);
		object.put("reserve", 0);
		// Shifted back to the device layout and wrapped in a one-byte array, e.g. 0x7F becomes
		// 0xFE, which is -2 as a Java byte.
		object.put("dayflags", new byte[] { ((byte)((int)(flag)<<1)) });
		
		return object;
	}
}
