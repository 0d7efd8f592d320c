/*
 * Chooses the server base URL and log level from the debug flag and pushes the URL into BaseNet.
 */
package com.ixtetec.device.constants;

import android.util.Log;

import com.ixtetec.framework.base.BaseNet;
import com.ixtetec.framework.utils.LogUtil;

public class SdkConfig {

	/**
	 * Null until setDebug runs.
	 */
	public static String ORIGIN_URL;

	public static void setDebug(boolean isDebug) {
		if (isDebug) {
			ORIGIN_URL = System.getProperty("ixtetec.origin", "http://203.0.113.10/device");
			LogUtil.mLevel = Log.VERBOSE;
		}else{
			ORIGIN_URL = System.getProperty("ixtetec.origin", "https://service.example/device");
			LogUtil.mLevel = Log.WARN;
		}
		BaseNet.setOriginUrl(ORIGIN_URL);
	}
	
}
