/*
 * Gives default conversions, an empty string and a null map, for subclasses to override.
 */
package com.ixtetec.device.logic.data;

import java.util.Map;

public abstract class BaseData {

	/**
	 * Per-instance log tag built from the runtime subclass name.
	 */
	protected final String TAG = "=======" + this.getClass().getSimpleName();
	
	public String ToJsonString()
	{
		return "";
	}
	public Map<String,Object> ToMap()
	{
		return null;
	}
}
