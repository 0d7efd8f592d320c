/*
 * Holds the record ids for one day's sleep, step, heart, action and temperature data, plus lists
 * of ids for posture and band sport records. The constructor parses them from a server JSON
 * record, in which the three lists arrive as JSON-array text. ToMap and ToJsonString write them
 * back. The date is kept in milliseconds here but travels in seconds.
 */
package com.ixtetec.device.logic.data;

import com.ixtetec.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllData extends BaseData {

	public long 				sleepData 				= -1;	// 睡眠数据id
	public long 				stepData 				= -1;	// 步数
	public long 				heartData 				= -1;	// 心率
	public long 				actionData				= -1;	// 行为（手环、头盔、手表）
	public long 				temperatureData 		= -1;	// 温度
	public long 				date 					= -1;
	public long 				id 						= -1;
	
	public ArrayList<Long> 		stepAttitudeData 		= new ArrayList<>();		
	public ArrayList<Long> 		handringSportFreeData 	= new ArrayList<>();		// 手环自由运动数据
	public ArrayList<Long> 		handringSportOutData 	= new ArrayList<>();		// 手环户外运动数据
	
	public AllData()
	{	}
	public AllData(JSONObject object)
	{
		if (object == null) return ;
		
		try {
			
			// ToMap writes id as "id" only when it is not -1.
			this.id				= object.optLong("id",-1);
			this.sleepData 		= object.optLong("sleepData",-1);
			this.stepData 		= object.optLong("stepData",-1);
			this.heartData 		= object.optLong("heartData",-1);
			this.temperatureData= object.optLong("temperature",-1);
			this.actionData 	= object.optLong("actionData",-1);
			this.date 			= object.optLong("dataDate",0);
			// The JSON holds seconds, e.g. 1 becomes 1000 ms. A missing key gives 0.
			this.date *= 1000;
			
			JSONArray array = null;
			
			// Each list is stored as text, not as a nested array, and a missing key parses as an
			// empty "[]". Malformed text throws JSONException, which skips every later list but
			// keeps the fields already set.
			array = new JSONArray(object.optString("stepAttitudeData","[]"));
			this.stepAttitudeData.clear();
			int len = array.length();
			for (int j=0; j<len; j++)
			{
				// JSON nulls are skipped rather than stored, because optLong would turn them into
				// 0.
				if (array.get(j).equals(JSONObject.NULL))	continue;
				this.stepAttitudeData.add(array.optLong(j));
			}
			
			array = new JSONArray(object.optString("handringSportFreeData","[]"));
			this.handringSportFreeData.clear();
			len = array.length();
			for (int j=0; j<len; j++)
			{
				if (array.get(j).equals(JSONObject.NULL))	continue;
				this.handringSportFreeData.add(array.optLong(j));
			}
				
			array = new JSONArray(object.optString("handringSportOutData","[]"));
			this.handringSportOutData.clear();
			len = array.length();
			for (int j=0; j<len; j++)
			{
				if (array.get(j).equals(JSONObject.NULL))	continue;
				this.handringSportOutData.add(array.optLong(j));
			}
		}
		catch (JSONException e)
		{
			LogUtil.d(TAG, String.format("Parse %s error:%s\n%s",
					this.getClass().getSimpleName(), object.toString(),
					e.getLocalizedMessage()));
		}
	}
	
	@Override
	public String ToJsonString() {
		// The JSONObject built from the map turns the ArrayList values into JSON arrays.
		return new JSONObject(this.ToMap()).toString();
	}

	@Override
	public Map<String, Object> ToMap() {
		HashMap<String, Object> object = new HashMap<>();
		
		object.put("sleepData", this.sleepData);
		object.put("stepData", this.stepData);
		object.put("heartData", this.heartData);
		object.put("temperature", this.temperatureData);
		object.put("stepAttitudeData", this.stepAttitudeData);
		object.put("handringSportFreeData", this.handringSportFreeData);
		object.put("handringSportOutData", this.handringSportOutData);
		object.put("actionData", this.actionData);
		// Integer division drops any milliseconds below a whole second.
		object.put("dataDate", this.date/1000);
		
		if (this.id != -1)	object.put("id", this.id);
		
		return object;
	}
}
