package com.velrivik.lib.spp.utils;

/**
 * Hex text and bytes: "A502a8" gives {0xA5, 0x02, 0xA8}, and back as upper-case "A502A8".
 */
public class BleBaseUtil {

    public static byte[] getHexData(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    public static String bytes2HexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
