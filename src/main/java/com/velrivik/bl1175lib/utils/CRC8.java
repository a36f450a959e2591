/*
 * Computes 8-bit check values for command frames by table lookup. The three calcCrc8 overloads all
 * reach the four-argument form with a default start value of 0. That form folds each byte into a
 * running value through crc8_tab and returns the result as two hex characters. calcCrc8r instead
 * makes two lookups per byte in the 16-entry crc8_half_tab and returns the raw byte.
 */
package com.velrivik.bl1175lib.utils;

import android.util.Log;

import com.velrivik.lib.spp.utils.BleBaseUtil;

public class CRC8 {
    /**
     * 256 entries, indexed by the unsigned value of the running check byte XORed with the next
     * data byte.
     */
    static byte[] crc8_tab = {
            (byte)0, (byte)255, (byte)1, (byte)254, (byte)2, (byte)253, (byte)3, (byte)252, (byte)4, (byte)251, (byte)5, (byte)250, (byte)6, (byte)249,
            (byte)7, (byte)248, (byte)8, (byte)247, (byte)9, (byte)246, (byte)10, (byte)245, (byte)11, (byte)244, (byte)12, (byte)243, (byte)13, (byte)242,
            (byte)14, (byte)241, (byte)15, (byte)240, (byte)16, (byte)239, (byte)17, (byte)238, (byte)18, (byte)237, (byte)19, (byte)236, (byte)20, (byte)235,
            (byte)21, (byte)234, (byte)22, (byte)233, (byte)23, (byte)232, (byte)24, (byte)231, (byte)25, (byte)230, (byte)26, (byte) 229, (byte) 27, (byte)228,
            (byte)28, (byte)227, (byte)29, (byte)226, (byte)30, (byte)225, (byte)31, (byte)224, (byte)32, (byte)223, (byte)33, (byte)222, (byte)34, (byte)221,
            (byte)35, (byte)220, (byte)36, (byte)219, (byte)37, (byte)218, (byte)38, (byte)217, (byte)39, (byte)216, (byte)40, (byte)215, (byte)41, (byte)214,
            (byte)42, (byte)213, (byte)43, (byte)212, (byte)44, (byte)211, (byte)45, (byte)210, (byte)46, (byte)209, (byte)47, (byte)208, (byte)48, (byte)207,
            (byte)49, (byte)206, (byte)50, (byte)205, (byte)51, (byte)204, (byte)52, (byte)203, (byte)53, (byte)202, (byte)54, (byte)201, (byte)55, (byte)200,
            (byte)56, (byte)199, (byte)57, (byte)198, (byte)58, (byte)197, (byte)59, (byte)196, (byte)60, (byte)195, (byte)61, (byte)194, (byte)62, (byte)193,
            (byte)63, (byte)192, (byte)64, (byte)191, (byte)65, (byte)190, (byte)66, (byte)189, (byte)67, (byte)188, (byte)68, (byte)187, (byte)69, (byte)186,
            (byte)70, (byte)185, (byte)71, (byte)184, (byte)72, (byte)183, (byte)73, (byte)182, (byte)74, (byte)181, (byte)75, (byte)180, (byte)76, (byte)179,
            (byte)77, (byte)178, (byte)78, (byte)177, (byte)79, (byte)176, (byte)80, (byte)175, (byte)81, (byte)174, (byte)82, (byte)173, (byte)83, (byte)172,
            (byte)84, (byte)171, (byte)85, (byte)170, (byte)86, (byte)169, (byte)87, (byte)168, (byte)88, (byte)167, (byte)89, (byte)166, (byte)90, (byte)165,
            (byte)91, (byte)164, (byte)92, (byte)163, (byte)93, (byte)162, (byte)94, (byte)161, (byte)95, (byte)160, (byte)96, (byte)159, (byte)97, (byte)158,
            (byte)98, (byte)157, (byte)99, (byte)156, (byte)100, (byte)155, (byte)101, (byte)154, (byte)102, (byte)153, (byte)103, (byte)152, (byte)104, (byte)151,
            (byte)105, (byte)150, (byte)106, (byte)149, (byte)107, (byte)148, (byte)108, (byte)147, (byte)109, (byte)146, (byte)110, (byte)145, (byte)111, (byte)144,
            (byte)112, (byte)143, (byte)113, (byte)142, (byte)114, (byte)141, (byte)115, (byte)140, (byte)116, (byte)139, (byte)117, (byte)138, (byte)118, (byte)137,
            (byte)119, (byte)136, (byte)120, (byte)135, (byte)121, (byte)134, (byte)122, (byte)133, (byte)123, (byte)132, (byte)124, (byte)131, (byte)125, (byte)130,
            (byte)126, (byte)129, (byte)127, (byte)128
    };
    /**
     * 16 entries, indexed by a 4-bit value in calcCrc8r.
     */
    static byte[] crc8_half_tab = { (byte)0,(byte)255,(byte)1,(byte)254,(byte)2,(byte)253,(byte)3,(byte)252,(byte)4,(byte)251,(byte)5,(byte)250,(byte)6,(byte)249,(byte)7,(byte)248 };

    public static String calcCrc8(byte[] data) {
        // Covers the whole array with a start value of 0, as Cmd uses it.
        return calcCrc8(data, 0, data.length, (byte)0);
    }

    public static String calcCrc8(byte[] data, int off, int len) {
        return calcCrc8(data, off, len, (byte)0);
    }

    /**
     * off plus len must stay within data; an empty range returns init itself as hex.
     */
    public static String calcCrc8(byte[] data, int off, int len, byte init) {
        byte ret = init;
        int i;
        for (i = off; i < off + len; i++) {
            // The 0xFF mask turns a negative byte XOR into an index 0 to 255; without it, bytes at
            // or above 0x80 would give a negative index and throw.
            ret = crc8_tab[(0x000000FF & (int) (ret ^ data[i]))];
        }
        // Logs every result under the tag "test" as a signed decimal, so a value such as 0xF0
        // prints as -16.
        Log.i("test","ret=="+ ret);
        // One byte becomes two hex characters, the width Cmd appends as the trailing CRC field.
        return BleBaseUtil.bytes2HexString(new byte[]{ret});
    }

    // 按半字节查表计算校验值
    public static byte calcCrc8r(byte[] data) {
        // An empty array skips the loop and returns 0.
        byte crc = 0;

        for(int i = 0; i < data.length; ++i) {
            byte value = data[i];
            // & binds tighter than ^, so the index is (crc & 15) ^ (value & 15), always 0 to 15;
            // shifting crc left by 4 keeps only its low nibble, moved high.
            byte half = (byte)((byte)(crc << 4) ^ crc8_half_tab[(byte)(crc & 15 ^ value & 15)]);
            // Repeats the half step using the intermediate half in place of crc to give the new
            // running value.
            crc = (byte)((byte)(half << 4) ^ crc8_half_tab[(byte)(half & 15 ^ value & 15)]);
        }

        // Returns the raw byte, not a hex string as calcCrc8 does.
        return crc;
    }
}
