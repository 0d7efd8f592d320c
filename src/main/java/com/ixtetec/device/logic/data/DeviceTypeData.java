/*
 * A device group record with id, name and description, read from JSON, where missing keys keep
 * their current values. ToMap is static and takes the instance as an argument, so it does not
 * override BaseData.ToMap, and calling ToMap on an instance still gives null.
 */
package com.ixtetec.device.logic.data;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceTypeData extends BaseData {

	/// 设备组
	public static final int DEV_TYPE_HAND_RING 	= 	1;
	public static final int DEV_TYPE_RUN_SPIRIT = 	2;
	public static final int DEV_TYPE_FITNESS_RING = 3;
	
	public int 				id 					= 0;
	public String 			name 				= "";		
	public String 			desc 				= "";
	
	public DeviceTypeData(JSONObject object)
	{
		this.Set(object);
	}
	public void Set(JSONObject object)
	{
		// With null, the current values stay.
		if (object == null) return ;
		
		this.id		= object.optInt("id", this.id);
		this.name	= object.optString("name", this.name);
		this.desc	= object.optString("desc", this.desc);
	}
	public static Map<String, Object> ToMap(DeviceTypeData deviceType)
	{
		HashMap<String , Object> object = new HashMap<String, Object>();
		
		object.put("id", deviceType.id);
		object.put("name", deviceType.name);
		object.put("desc", deviceType.desc);
		
		return object;
	}
}
