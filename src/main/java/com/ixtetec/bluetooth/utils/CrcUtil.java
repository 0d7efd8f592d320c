/*
 * CRC-16 for frame bodies, watch-face (flash) data and firmware images: polynomial 0x1021,
 * most significant bit first, no reflection and no final XOR, starting from the given seed
 * (the callers pass 0). Only the low 16 bits of the result are set.
 */
package com.ixtetec.bluetooth.utils;

public class CrcUtil {

    public static int tdCrc16(int seed, byte[] data, int len) {
        int crc = seed & 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}
