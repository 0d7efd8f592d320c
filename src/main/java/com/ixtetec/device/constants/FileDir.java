/*
 * Defines the user directory name as a single string constant.
 */
package com.ixtetec.device.constants;

public class FileDir {

	/** 用户文件路径 */
	public static final String USER_DIR = "td_device";

}
