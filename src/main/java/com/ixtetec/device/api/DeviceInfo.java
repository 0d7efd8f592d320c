package com.ixtetec.device.api;

import java.io.Serializable;

/**
 * 设备基本信息
 */
public class DeviceInfo implements Serializable{
    /**
     * 设备ID
     */
    public int id = 0;
    /**
     * 设备类别
     */
    public int typeId = 0;
    /**
     * 设备名称
     */
    public String name = "";
    /**
     * 设备描述
     */
    public String desc = "";
    /**
     * 设备图片资源
     */
    public String imgUrl = "";
    /**
     * 设备图标资源
     */
    public String iconUrl = "";
    /**
     * 背景图片
     */
    public String sportSettingBgUrl = "";
}
