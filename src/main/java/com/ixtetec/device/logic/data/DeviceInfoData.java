/*
 * Describes one supported device model read from server JSON. Set copies its search and connection
 * fields into the embedded BluetoothDeviceData, which is the form the Bluetooth layer receives.
 * ToMap writes the fields back, with models encoded as JSON text, the same form Set decodes.
 * deviceModels is never filled or written here.
 */
package com.ixtetec.device.logic.data;

import com.ixtetec.bluetooth.BluetoothDeviceData;
import com.ixtetec.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceInfoData extends BaseData implements Serializable{

	public int 					id 						= 0;				// ID
	public int 					typeId 					= 0;				// 设备组ID（所属组）
	public int					seachTagId				= 0;				// 搜索点亮不同的设备标识
	public int					macTagId				= 0;
	public int					mac2TagId				= 0;
	public int					connectBG				= 1; 				// 连接成功图片
	public String 				name 					= "";				// 设备名称
	public String 				desc 					= "";				// 设备描述
	public String 				imgUrl 					= ""; 				// 设备BG
	public String 				iconUrl 				= ""; 				// 设备ICON
	public String 				uuid 					= ""; 				// 蓝牙UUID
	public String				seachTag				= "";				// 搜索蓝牙的标识
	public String 				sportSettingBgUrl 		= ""; 				// 运动设置BG
	public Map<String, Object> 	models					= new HashMap<>();
	
	public Map<String, Object> 	deviceModels			= new HashMap<>();

	/**
	 * Mirrors the search fields only as of the last Set. Assigning the outer fields directly does
	 * not update it.
	 */
	public BluetoothDeviceData  deviceData				= new BluetoothDeviceData();// 设备数据

	
	public DeviceInfoData(JSONObject object)
	{
		this.Set(object);
	}

	@SuppressWarnings("unchecked")
	public void Set(JSONObject object) {
		// With null, the defaults stay and deviceData stays unset.
		if (object == null) return ;
		
		// Missing keys reset to these fixed defaults rather than keeping current values, unlike
		// the other Set methods here.
		this.id							= object.optInt		("id", 					0);
		this.typeId						= object.optInt		("typeId", 				0);
		this.seachTagId					= object.optInt		("seachTagId", 			0);
		this.macTagId					= object.optInt		("macTagId", 			0);
		this.mac2TagId					= object.optInt		("mac2TagId", 			0);
		this.connectBG					= object.optInt		("connectBG", 			1);
		this.name						= object.optString	("name", 				"");
		this.desc						= object.optString	("desc", 				"");
		this.imgUrl						= object.optString	("imgUrl", 				"");
		this.iconUrl					= object.optString	("iconUrl", 			"");
		this.uuid						= object.optString	("uuid", 				"");
		this.seachTag					= object.optString	("seachTag", 			"");
		this.sportSettingBgUrl			= object.optString	("sportSettingBgUrl", 	"");
		// models arrives as JSON text. The unchecked cast throws ClassCastException if the decoded
		// value is not a Map.
		this.models						= (Map<String, Object>) StringUtil.jsonDecode(object.optString("models","{}"));
		
		// 蓝牙设备的检索
		this.deviceData.searchTagId		= this.seachTagId;
		this.deviceData.macTagId		= this.macTagId;
		this.deviceData.mac2TagId		= this.mac2TagId;
		this.deviceData.connectBG		= this.connectBG;
		this.deviceData.name			= this.name;
		this.deviceData.uuid			= this.uuid;
		this.deviceData.searchTag		= this.seachTag;
	}

	@Override
	public Map<String, Object> ToMap() {
		HashMap<String, Object> object = new HashMap<>();
		
		object.put("id", this.id);
		object.put("typeId", this.typeId);
		object.put("seachTagId", this.seachTagId);
		object.put("macTagId", this.macTagId);
		object.put("mac2TagId", this.mac2TagId);
		object.put("connectBG", this.connectBG);
		object.put("name", this.name);
		object.put("desc", this.desc);
		object.put("imgUrl", this.imgUrl);
		object.put("iconUrl", this.iconUrl);
		object.put("uuid", this.uuid);
		object.put("seachTag", this.seachTag);
		object.put("sportSettingBgUrl", this.sportSettingBgUrl);
		// The key is left out when models is null. Otherwise it is written as text for Set to
		// decode again.
		if (this.models != null)	object.put("models", new JSONObject(this.models).toString());
		
		return object;
	}
}
