package com.velrivik.hb2509lib.utils;

/**
 * CRC-16/IBM (also called ARC): reflected polynomial 0xA001, initial value 0.
 */
public class CRC16Standard {
    public static int CRC16_IBM(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}
