/*
 * Serializable settings for one kind of Bluetooth device; the device classes pass it, together
 * with each scan record, to getMac to extract the address.
 */
package com.ixtetec.bluetooth;

import java.io.Serializable;

public class BluetoothDeviceData implements Serializable {
    public int connectBG = 1;
    public String name = "";//蓝牙设备名称
    public String uuid = "";//uuid
    public String searchTag = "";//查询标记
    public int searchTagId;//查询标记wIndex
    public String mac = "";//蓝牙mac地址筛选标记
    public int macTagId;
    public int mac2TagId;
}
