/*
 * Parses a raw BLE advertising record into service UUID strings, a local name and the payload of
 * type 0xff, and keeps the raw bytes alongside. parseFromBytes walks the length-type-data
 * structures and uses parseUuids, copyRange and toHex for the pieces; an exception during the walk
 * yields an instance that holds only the raw bytes.
 */
package com.ixtetec.bluetooth.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScanRecordUtil {
    public List<String> serviceUuids;
    public final int txPowerLevel;
    public final String localName;
    public final int advertiseFlags;
    public final byte[] serviceData;
    public final byte[] rawBytes;

    /**
     * Stores the given references without copying, so the arrays and the list are shared with the
     * caller.
     */
    public ScanRecordUtil(List<String> serviceUuids, int txPowerLevel, int advertiseFlags, String localName, byte[] rawBytes, byte[] serviceData) {
        this.localName = localName;
        this.txPowerLevel = txPowerLevel;
        this.advertiseFlags = advertiseFlags;
        this.rawBytes = rawBytes;
        this.serviceData = serviceData;
        this.serviceUuids = serviceUuids;
    }

    public static ScanRecordUtil parseFromBytes(byte[] data) {
        List<String> serviceUuids = new ArrayList<>();
        String localName = null;
        byte[] serviceData = null;

        // Null input returns null rather than an empty record.
        if (data == null) {
            return null;
        }

        int currentPos = 0;
        // advertiseFlags and txPowerLevel never change, so a successful parse also reports
        // advertiseFlags MIN_VALUE and txPowerLevel -1.
        int advertiseFlags = Integer.MIN_VALUE;
        int txPowerLevel = -1;
        try {
            // each advertising structure: length byte, type byte, then (length - 1) data bytes
            while (currentPos < data.length) {
                int fieldLen = data[currentPos++] & 0xFF;
                // A zero length byte ends parsing, so trailing zero bytes are ignored.
                if (fieldLen == 0) {
                    break;
                }
                // Example: bytes 03 03 0D 18 give fieldLen 3, dataLen 2 and type 0x03, and
                // parseUuids then adds "180D".
                int dataLen = fieldLen - 1;
                int fieldType = data[currentPos++] & 0xFF;
                switch (fieldType) {
                    case 0x03:
                        parseUuids(data,currentPos,dataLen,serviceUuids);
                        break;
                    case 9:
                        localName = new String(copyRange(data,currentPos,dataLen));
                        break;
                    case 0xff:
                        // A later 0xff structure replaces an earlier one, so only the last payload
                        // is kept.
                        serviceData = new byte[dataLen];
                        System.arraycopy(data,currentPos,serviceData,0,dataLen);
                        break;
                }
                // Unhandled types are skipped by this same advance; if the advance runs past the
                // end, the loop simply stops.
                currentPos += dataLen;
            }
        }catch (Exception e){
            String msg =  "unable to parse scan record: "+ Arrays.toString(data);
            // A truncated structure makes an index or arraycopy throw, and all partial results are
            // discarded.
            return new ScanRecordUtil(null, -1,
                    Integer.MIN_VALUE, null, data, null);
        }
        return new ScanRecordUtil(serviceUuids, txPowerLevel,
                advertiseFlags, localName, data, serviceData);
    }



    public static String toHex(byte[] buffer) {
        StringBuilder builder = new StringBuilder(buffer.length * 2);
        for ( byte b:buffer) {
            // Masking with 255 keeps negative bytes positive, so 0xFF prints as "FF"; each byte
            // becomes two uppercase hex digits.
            builder.append(String.format("%02X", b & 255));
        }
        return builder.toString();
    }
    /**
     * Each 16-bit UUID (two bytes) becomes one string, and the returned position is just past
     * the field.
     */
    public static int parseUuids(byte[] scanRecord,int currentPos,int dataLength,List<String> serviceUuids) {
        byte[] uuidBytes;
        // An odd length leaves a last one-byte chunk, which gives a two-digit string; a length of
        // zero or less adds nothing.
        while (dataLength > 0) {
            uuidBytes = copyRange(scanRecord,currentPos,Math.min(2,dataLength));
            String msg = "dataLength=="+"uuidBytes.length"+(dataLength==uuidBytes.length);
            // UUID bytes arrive little-endian; reverse them before hex encoding
            byte[] reversedBytes = new byte[uuidBytes.length];
            for (int i = 0; i < uuidBytes.length; i++) {
                reversedBytes[i]=uuidBytes[uuidBytes.length-1-i];
            }
            serviceUuids.add(toHex(reversedBytes));
            currentPos += uuidBytes.length;
            dataLength -= uuidBytes.length;
        }
        return currentPos;
    }
    public static byte[] copyRange(byte[] src,int offset,int len){
        // Throws if offset plus len runs past the end of src or if len is negative.
        byte[]result = new byte[len];
        System.arraycopy(src,offset,result,0,len);
        return result;
    }

    public byte[] getSpeData() {
        // Returns the stored array itself, so a caller's changes show up in this record.
        return serviceData;
    }
}
