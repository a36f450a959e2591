/*
 * Packs and unpacks big-endian integers and XORs byte arrays, using static methods with no state.
 */
package com.velrivik.hb2509lib.utils;

public class DataFormatUtil {
    public static byte[] shortToByte(short data) {
        byte returnValue[] = new byte[2];
        returnValue[0] = (byte) (data >> 8);
        returnValue[1] = (byte) (data & 0xff);
        return returnValue;
    }

    public static int getIntFromBytes(byte byte0, byte byte1) {
        // Masking with 0xFF stops sign extension: bytes 0x12 and 0xFF give 0x12FF (4863), never a
        // negative value.
        return (byte0 & 0xFF) << 8 | (byte1 & 0xFF);
    }

    public static int getIntFromBytes(byte byte0, byte byte1, byte byte2, byte byte3) {
        return (byte0 & 0xFF) << 24 | (byte1 & 0xFF) << 16 | (byte2 & 0xFF) << 8 | (byte3 & 0xFF);
    }

    public static byte getXor(byte[] datas) {
        // The XOR of every byte; an empty array returns 0.
        byte temp = 0;
        for (int i = 0; i < datas.length; i++) {
            temp ^= datas[i];
        }
        return temp;
    }
}
