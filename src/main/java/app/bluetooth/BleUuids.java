/*
 * Holds GATT service, characteristic and descriptor UUIDs as strings, plus a small table from
 * lowercase UUID strings to display names that is filled once when the class is initialized.
 * Callers turn the constants into java.util.UUID where needed, as BluetoothGattManager does with
 * clientConfigDescriptor.
 */
package app.bluetooth;

import java.util.HashMap;

public class BleUuids {

    /**
     * Keys are compared as exact strings and are all lowercase, so a UUID must be lowercased
     * before lookup; an uppercase form such as deviceInformationService finds nothing.
     */
    public final static HashMap<String, String> nameByUuid = new HashMap<>();

    /**
     * Client Characteristic Configuration descriptor (0x2902); setNotification() writes the enable
     * or disable value to it to switch notifications on the peripheral.
     */
    public static String clientConfigDescriptor = "00002902-0000-1000-8000-00805f9b34fb";
    public static String reportReferenceDescriptor = "00002908-0000-1000-8000-00805f9b34fb";

    // ==================== Generic Access (0x1800) ====================
    public static String genericAccessService = "00001800-0000-1000-8000-00805f9b34fb";
    /**
     * Standard 16-bit assigned numbers sit in the Bluetooth base UUID
     * 0000xxxx-0000-1000-8000-00805f9b34fb; UUID.fromString ignores hex case, so mixed-case
     * constants like this one parse to the same UUID as their lowercase form.
     */
    public static String deviceNameCharacteristic = "00002A00-0000-1000-8000-00805f9b34fb";
    public static String appearanceCharacteristic = "00002A01-0000-1000-8000-00805f9b34fb";
    public static String peripheralPreferredConnection = "00002A04-0000-1000-8000-00805f9b34fb";
    public static String centralAddressResolution = "00002AA6-0000-1000-8000-00805f9b34fb";

    // ==================== Generic Attribute (0x1801) ====================
    public static String genericAttributeService = "00001801-0000-1000-8000-00805f9b34fb";
    public static String serviceChangedCharacteristic = "00002A05-0000-1000-8000-00805f9b34fb";

    // ==================== Battery Service (0x180F) ====================
    public static String batteryService = "0000180F-0000-1000-8000-00805f9b34fb";
    public static String batteryLevelCharacteristic = "00002A19-0000-1000-8000-00805f9b34fb";

    // ==================== Device Information (0x180A) ====================
    public static String deviceInformationService = "0000180A-0000-1000-8000-00805f9b34fb";
    public static String manufacturerNameCharacteristic = "00002A29-0000-1000-8000-00805f9b34fb";
    public static String modelNumberCharacteristic = "00002A24-0000-1000-8000-00805f9b34fb";
    public static String firmwareRevisionCharacteristic = "00002A26-0000-1000-8000-00805f9b34fb";
    public static String softwareRevisionCharacteristic = "00002A28-0000-1000-8000-00805f9b34fb";
    public static String pnpIdCharacteristic = "00002A50-0000-1000-8000-00805f9b34fb";

    // ==================== HID Service (0x1812) ====================
    public static String hidService = "00001812-0000-1000-8000-00805f9b34fb";
    public static String protocolModeCharacteristic = "00002A4E-0000-1000-8000-00805f9b34fb";
    public static String hidReportCharacteristic = "00002A4D-0000-1000-8000-00805f9b34fb";
    public static String reportMapCharacteristic = "00002A4B-0000-1000-8000-00805f9b34fb";
    public static String bootKeyboardInputReport = "00002A22-0000-1000-8000-00805f9b34fb";

    // ==================== HID 补充特征 ====================
    public static String uuid2A32 = "00002A32-0000-1000-8000-00805f9b34fb";
    public static String uuid2A4A = "00002A4A-0000-1000-8000-00805f9b34fb";
    public static String uuid2A4C = "00002A4C-0000-1000-8000-00805f9b34fb";

    // ==================== Heart Rate Service (0x180D) ====================
    public static String heartRateService = "0000180D-0000-1000-8000-00805f9b34fb";
    public static String heartRateMeasurement = "00002A37-0000-1000-8000-00805f9b34fb";
    public static String bodySensorLocation = "00002A38-0000-1000-8000-00805f9b34fb";

    // ==================== 厂商自定义 (A6D3EDxx...) ====================
    public static String vendorUuidA5 = "A6D3EDA5-B7CF-CED3-B7BB-D6CAAFB6ABCB";
    /**
     * These vendor values share every field except the last byte of the first group, and they do
     * not use the Bluetooth base UUID.
     */
    public static String vendorUuidA6 = "A6D3EDA6-B7CF-CED3-B7BB-D6CAAFB6ABCB";
    public static String vendorUuidA7 = "A6D3EDA7-B7CF-CED3-B7BB-D6CAAFB6ABCB";
    public static String vendorUuidA8 = "A6D3EDA8-B7CF-CED3-B7BB-D6CAAFB6ABCB";
    public static String vendorUuidA9 = "A6D3EDA9-B7CF-CED3-B7BB-D6CAAFB6ABCB";
    public static String vendorUuidAA = "A6D3EDAA-B7CF-CED3-B7BB-D6CAAFB6ABCB";

    // ==================== 协议服务 (0x1530) ====================
    public static String vendorService1530 = "00001530-0000-1000-8000-00805f9b34fb";
    /**
     * Unlike the service above, these two use their own 128-bit base rather than the Bluetooth
     * base UUID.
     */
    public static String vendorUuid1531 = "8ec91531-f315-4f60-9fb8-838830daea50";
    public static String vendorUuid1532 = "8ec91532-f315-4f60-9fb8-838830daea50";
    /**
     * Parses to the same UUID as vendorService1530 but is a different string, so the two differ
     * only where UUIDs are compared as text.
     */
    public static String vendorService1530Upper = "00001530-0000-1000-8000-00805F9B34FB";

    static {
        // Filled once at class initialization; the map is public and mutable, so a later put with
        // an existing key replaces its name.
        nameByUuid.put("0000fff0-0000-1000-8000-00805f9b34fb", "示例穿戴");
        nameByUuid.put("0000180a-0000-1000-8000-00805f9b34fb", "示例穿戴信息");
        nameByUuid.put("00002a37-0000-1000-8000-00805f9b34fb", "TD Name");
        nameByUuid.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
    }
}
