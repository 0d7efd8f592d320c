/*
 * Holds Bluetooth GATT UUID strings as public static fields, each service followed by its
 * characteristics, plus a small name table used only by lookup. The fields and the table are
 * separate, so adding a field does not make that UUID resolvable by lookup.
 */
package com.ixtetec.bluetooth;

import java.util.HashMap;

/**
 * Standard and custom GATT attribute UUIDs.
 */
public class GattAttributes {

    //SIG-defined Descriptors
    public static String SY_ClientCharConfigDes = "00002902-0000-1000-8000-00805f9b34fb";
    public static String SY_ReportReference = "00002908-0000-1000-8000-00805f9b34fb";

    //SIG-defined GATT Services
    //Generic Access
    public static String SY_GenericAccess = "00001800-0000-1000-8000-00805f9b34fb";
    /**
     * Every SY_ value uses the Bluetooth base UUID and differs only in the four hex digits after
     * the leading 0000, which hold the assigned 16-bit number.
     */
    public static String SY_DeviceName = "00002A00-0000-1000-8000-00805f9b34fb";
    public static String SY_Appearance = "00002A01-0000-1000-8000-00805f9b34fb";
    public static String SY_PeripheralConnectParam = "00002A04-0000-1000-8000-00805f9b34fb";
    public static String SY_CentralAddressResolution = "00002AA6-0000-1000-8000-00805f9b34fb";

    //Generic Attribute
    public static String SY_GenericAttribute = "00001801-0000-1000-8000-00805f9b34fb";
    public static String SY_ServiceChanged = "00002A05-0000-1000-8000-00805f9b34fb";

    //Battery Service
    public static String SY_BatteryService = "0000180F-0000-1000-8000-00805f9b34fb";
    public static String SY_BatteryLevel = "00002A19-0000-1000-8000-00805f9b34fb";

    //Device Information
    public static String SY_DeviceInformation = "0000180A-0000-1000-8000-00805f9b34fb";
    public static String SY_ManufacturerName = "00002A29-0000-1000-8000-00805f9b34fb";
    public static String SY_ModelNumber = "00002A24-0000-1000-8000-00805f9b34fb";
    public static String SY_FirmwareRevision = "00002A26-0000-1000-8000-00805f9b34fb";
    public static String SY_SoftwareRevision = "00002A28-0000-1000-8000-00805f9b34fb";
    public static String SY_PnPID = "00002A50-0000-1000-8000-00805f9b34fb";

    //HID
    public static String SY_HumanInterfaceDevice = "00001812-0000-1000-8000-00805f9b34fb";
    public static String SY_HIDProtocolMode = "00002A4E-0000-1000-8000-00805f9b34fb";
    public static String SY_HIDReport = "00002A4D-0000-1000-8000-00805f9b34fb";
    public static String SY_HIDReportMap = "00002A4B-0000-1000-8000-00805f9b34fb";
    public static String SY_BootKeyboardInputReport = "00002A22-0000-1000-8000-00805f9b34fb";
    public static String SY_BootKeyboardOutputReport = "00002A32-0000-1000-8000-00805f9b34fb";
    public static String SY_HIDInformation = "00002A4A-0000-1000-8000-00805f9b34fb";
    public static String SY_HIDControlPoint = "00002A4C-0000-1000-8000-00805f9b34fb";

    //HEART RATE
    public static String SY_HeartRate = "0000180D-0000-1000-8000-00805f9b34fb";
    public static String SY_HeartRateMeasurement = "00002A37-0000-1000-8000-00805f9b34fb";
    public static String SY_BodySensorLocation = "00002A38-0000-1000-8000-00805f9b34fb";

    //Custom Specified
    public static String TD_ComService = "A6D3EDA5-B7CF-CED3-B7BB-D6CAAFB6ABCB";
    public static String TD_ComWCommand = "A6D3EDA6-B7CF-CED3-B7BB-D6CAAFB6ABCB";
    public static String TD_ComNotify = "A6D3EDA7-B7CF-CED3-B7BB-D6CAAFB6ABCB";
    //for 9SIX
    public static String TD_9SixService = "A6D3EDA8-B7CF-CED3-B7BB-D6CAAFB6ABCB";
    public static String TD_FlashWrite = "A6D3EDA9-B7CF-CED3-B7BB-D6CAAFB6ABCB";
    public static String TD_9SixRead = "A6D3EDAA-B7CF-CED3-B7BB-D6CAAFB6ABCB";

    /**
     * This service uses the Bluetooth base form, while its two characteristics below use a
     * separate 128-bit base.
     */
    public static String TD_UpdateService = "00001530-0000-1000-8000-00805f9b34fb";//新固件升级
    public static String TD_UpdateCode = "8ec91531-f315-4f60-9fb8-838830daea50";//新固件升级
    public static String TD_UpdateValue = "8ec91532-f315-4f60-9fb8-838830daea50";//新固件升级

    //扫描蓝牙设备
    public static String TD_UpdateScan = "00001530-0000-1000-8000-00805F9B34FB";

    /**
     * Keys are stored in lowercase and filled once by the static block.
     */
    private static final HashMap<String, String> attributes = new HashMap();

    static {
        //GATT Services
        attributes.put("0000fff0-0000-1000-8000-00805f9b34fb", "蓝海穿戴");
        //Device Information

        attributes.put("0000180a-0000-1000-8000-00805f9b34fb", "蓝海穿戴信息");

        //HEART RATE
        attributes.put("00002a37-0000-1000-8000-00805f9b34fb", "TD Name");
        attributes.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
    }

    /**
     * Finds an exact string match, otherwise returns defaultName; the uppercase
     * SY_ManufacturerName therefore gets defaultName, not its listed lowercase entry, and a null
     * uuid also gets defaultName.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
