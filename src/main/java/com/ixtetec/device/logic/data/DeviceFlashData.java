/*
 * Describes one flash resource, with typed watch entries, read from JSON. Set falls back to each
 * field's current value for a missing key, so repeated calls merge rather than reset. writeIdx and
 * data sit beside the resource fields and Set never touches them.
 */
package com.ixtetec.device.logic.data;

import org.json.JSONObject;

public class DeviceFlashData extends BaseData {

	public static final int Flash_Type_Other 	= 0;
	public static final int Flash_Type_Watch 	= 1; 
	public static final int UpdateFlashSize 	= 512;
	
	public long 	id 			;
	public int 		resVersion 	;
	public int 		resId 		;
	public int 		resType 	;
	public int 		size 		;
	public int 		crc 		;
	/**
	 * String fields start null, and Set leaves them null when their key is absent.
	 */
	public String 	updateTime 	;
	public String 	name 		;
	public String 	url 		;
	public String 	watchIcon 	;
	public String 	watchName 	;
	
	
	/**
	 * writeIdx starts at zero and data starts null.
	 */
	public int			writeIdx= 0;
	public byte[]		data	= null;
	
	public DeviceFlashData()
	{}
	
	public DeviceFlashData(JSONObject object)
	{
		this.Set(object);
	}
	
	public void Set(JSONObject object)
	{
		if (object == null) return;
	
		this.id 		= object.optLong	("id", 		this.id);
		this.resVersion = object.optInt		("resVersion", 	this.resVersion);
		this.resId 		= object.optInt		("resId", 		this.resId);
		this.resType 	= object.optInt		("resType", 	this.resType);
		this.size 		= object.optInt		("size", 		this.size);
		this.crc 		= object.optInt		("crc", 		this.crc);
		
		this.updateTime = object.optString	("updateTime", 	this.updateTime);
		this.name 		= object.optString	("name", 		this.name);
		this.url 		= object.optString	("url", 		this.url);
		this.watchIcon 	= object.optString	("watchIcon", 	this.watchIcon);
		this.watchName 	= object.optString	("watchName", 	this.watchName);
	}
}
