/*
 * Builds outgoing command frames as uppercase hex strings and holds the hex codes for frame heads,
 * send commands and received messages. Both builders lay out the send head, a command byte, a
 * one-byte total length, the payload and a CRC8 byte. The check value comes from CRC8.calcCrc8
 * over every byte before it. BleBaseUtil converts the hex header to bytes and the payload to hex.
 */
package com.velrivik.bl1175lib.constants;

import com.velrivik.bl1175lib.utils.CRC8;
import com.velrivik.lib.spp.utils.BleBaseUtil;

public class Cmd {

    public static final String SEND_HEAD = "A5";           //命令发送头
    public static final String RECEIVE_HEAD = "5A";           //命令接收头

    /****************************   发送命令   ************************************/

    public static final String SET_STATUS = "10";                               //设置状态
    public static final String SET_PHONE_NAME = "12";                           //手机信息

    /***************************   接收命令   *********************************/

    public static final String Get_Status = "0F51";               //获取状态信息
    public static final String Get_LIFE = "115E";               //获取寿命
    public static final String Get_VERSION = "135F";               //获取固件版本
    public static final String Get_backUp = "0EAE";                 //通知手机让小车回充
    public static final String Program_Update = "0D50";                    //系统升级

    public static final String KEY_OK = "0156";                    //ok
    public static final String KEY_R_DOWN = "0357";                    //r向下1
    public static final String KEY_RIGHT = "02a8";                    //r向上1
    public static final String KEY_L_DOWN = "04AB";                    //l向下1
    public static final String KEY_LEFT = "0554";                    //l向上1
    public static final String KEY_STOP = "0755";                    //暂停开始
    public static final String KEY_PULSE = "0952";                    //往复
    public static final String KEY_PULSE_UP = "0AAC";                    //往复 向上
    public static final String KEY_BACK = "06AA";                    //回充
    public static final String KEY_AUTO = "08AD";                    //自动/手动


    //设置手机名
    public static String getPhoneNameCrc(String name) {
        StringBuffer sb = new StringBuffer();

        // getBytes uses the platform default charset (UTF-8 on Android), so the byte count drives
        // the length, not the character count.
        byte[] data = name.getBytes();
        // The total counts head, command, length and CRC bytes plus the payload: a 3-byte name
        // gives 7, written as "07".
        int dataLength = data.length + 4;


        // Holds everything covered by the check value (head, command, length, payload) but not the
        // CRC byte itself, hence 3 rather than 4 extra bytes.
        byte[] crcBuf = new byte[data.length + 3];

        // Single hex digits are padded to two so the length occupies exactly one byte; the field
        // holds totals only up to 255, meaning payloads up to 251 bytes.
        String cmdLength = SEND_HEAD + SET_PHONE_NAME + (Integer.toHexString(dataLength).length() == 1 ? "0" + Integer.toHexString(dataLength) : Integer.toHexString(dataLength));

        sb.append(cmdLength);
        byte[] cl = BleBaseUtil.getHexData(cmdLength);

        System.arraycopy(cl, 0, crcBuf, 0, cl.length);
        System.arraycopy(data, 0, crcBuf, cl.length, data.length);
        // For the name "ab" the CRC runs over A5 12 06 61 62.
        String crc8 = CRC8.calcCrc8(crcBuf);
        sb.append(BleBaseUtil.bytes2HexString(data)).append(crc8);
        // Uppercasing normalises the hex digits from toHexString and bytes2HexString into one
        // case.
        return sb.toString().toUpperCase();
    }

    // 设置状态
    public static String setStatusCmd(byte[] data) {
        // Same framing as getPhoneNameCrc, but with the status command code and a caller-supplied
        // raw byte payload.
        StringBuffer sb = new StringBuffer();

        int dataLength = data.length + 4;

        byte[] crcBuf = new byte[data.length + 3];

        String cmdLength = SEND_HEAD + SET_STATUS + (Integer.toHexString(dataLength).length() == 1 ? "0" + Integer.toHexString(dataLength) : Integer.toHexString(dataLength));

        sb.append(cmdLength);
        byte[] cl = BleBaseUtil.getHexData(cmdLength);

        System.arraycopy(cl, 0, crcBuf, 0, cl.length);
        System.arraycopy(data, 0, crcBuf, cl.length, data.length);
        String crc8 = CRC8.calcCrc8(crcBuf);
        sb.append(BleBaseUtil.bytes2HexString(data)).append(crc8);
        return sb.toString().toUpperCase();
    }
}
