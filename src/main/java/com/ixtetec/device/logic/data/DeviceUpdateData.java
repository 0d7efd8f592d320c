/*
 * Describes one downloadable update, with size, checksum and version, read from JSON, where
 * missing keys keep current values. GetVersion splits a dotted version name into numbers so
 * versions can be compared part by part.
 */
package com.ixtetec.device.logic.data;

import java.util.ArrayList;

import org.json.JSONObject;

public class DeviceUpdateData extends BaseData {

	public int 			id 			= 0;
	public int 			size 		= 0;
	public int 			crc 		= 0;
	public int 			versionCode 	= 0;
	public int 			downloadNum 	= 0;
	public String 		url 		= "";
	public String 		name 		= "";
	public String 		desc 		= "";
	public String 		versionName 	= "";
	public String 		versionDesc 	= "";
	
	public DeviceUpdateData(JSONObject object)
	{
		this.Set(object);
	}
	public void Set(JSONObject object)
	{
		if (object == null) return ;
		
		this.id = object.optInt("id",this.id);
		this.size = object.optInt("size",this.size);
		this.crc = object.optInt("crc",this.crc);
		this.versionCode = object.optInt("versionCode",this.versionCode);
		this.downloadNum = object.optInt("downloadNum",this.downloadNum);
		
		this.url = object.optString("url",this.url);
		this.name = object.optString("name",this.name);
		this.desc = object.optString("desc",this.desc);
		this.versionName = object.optString("versionName",this.versionName);
		this.versionDesc = object.optString("versionDesc",this.versionDesc);
	}
	
	/**
	 * For example "1.2.10" gives [1,2,10]. The first non-numeric part ends parsing but keeps the
	 * earlier numbers, so "1.2b.3" gives [1] and "" gives an empty list. A null name throws
	 * NullPointerException, because the split runs outside the try.
	 */
	public static ArrayList<Integer> GetVersion(String versionName)
	{
		String []array =  versionName.split("\\.");
		ArrayList<Integer> result = new ArrayList<>();
		
		try {
			for (String value : array) result.add(Integer.valueOf(value));
		}
		catch (Exception e)
		{}
		
		return result;
	}
}
