/*
 * Converts bytes to and from bit strings, hex text and big-endian integers, and formats weight and
 * volume conversions as fixed-decimal strings. The byte helpers chain together: byteToBit gives an
 * 8-character bit string, binaryToHex and binaryToDecimal parse it back in base 2, and addZero
 * pads the hex digits. Every unit conversion scales a double by one factor and hands it to
 * keepDecimal. Pound-and-ounce amounts travel as "lb:oz" strings, which g2lbOz builds through g2oz
 * and oz2lb, and which lbOz2g and lbOz2oz split apart. All members are static and keep no state.
 */
package cn.net.zalvotia.pabulumlibrary.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.IllegalFormatFlagsException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description: 参数解析工具类
 */
public class ParseData {


    /**
     * 把字节转成2为16进制表示的字符串
     *
     * @param b 字节数据
     * @return 2为16进制表示的字符串
     */
    public static String binaryToHex(byte b) {
        // Parses the 8 bits to the unsigned value 0 to 255, prints it in uppercase hex and pads
        // one digit to two. Example: 10 gives "00001010", then 10, "a", "A", "0A" and "0x0A"; -1
        // gives "0xFF".
        return "0x" + addZero(Integer.toHexString(Integer.parseInt(ParseData.byteToBit(b), 2)).
                toUpperCase());
    }

    /**
     * 把字节转成8位完整的二进制字符串
     *
     * @param b 字节数据
     * @return 8位完整的二进制字符串
     */
    public static String byteToBit(byte b) {
        // Each term shifts one bit down to position 0 and masks it with 0x1, so sign extension of
        // negative bytes never leaks in. The leading "" makes + join digits instead of adding
        // them. Example: -56 (0xC8) gives "11001000".
        return "" + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1) + (byte) ((b >> 5) & 0x1)
                + (byte) ((b >> 4) & 0x1) + (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1) +
                (byte) ((b >> 1) & 0x1) + (byte) ((b) & 0x1);
    }

    /**
     * 二进制字符串转字节
     *
     * @param hex 二进制字符串
     * @return 字节数据
     */
    public static byte bitToByte(String hex) {
        byte data = 0;
        if (hex == null) {
            return data;
        }
        int len = hex.length();
        // Empty strings and any character other than 0 or 1 fail here.
        if (!isBinary(hex)) {
            throw new IllegalFormatFlagsException("Not a binary format");
        }
        // len was taken before padding, so a 5 to 7 digit string padded here still takes the else
        // branch, where its value is at most 127.
        hex = addZero2Binary(hex);
        if (len == 8) {
            if (hex.charAt(0) == '0') {
                data = (byte) (Integer.parseInt(hex, 2));
            } else {
                // An 8-bit string starting with 1 is a negative two's-complement byte: "10000000"
                // parses to 128, and 128 - 256 gives -128.
                data = (byte) (Integer.parseInt(hex, 2) - 256);
            }
        } else {
            // The cast keeps only the low 8 bits; a value above Integer.MAX_VALUE makes
            // Integer.parseInt throw NumberFormatException.
            data = (byte) (Integer.parseInt(hex, 2));
        }
        return data;
    }

    /**
     * byte转成int
     */
    public static double getData(int a, int b, byte[] da) {
        // da[a] is the high byte and da[b] the low byte of a big-endian unsigned 16-bit value.
        // Example: 0x01 and 0x2C give 256 + 44 = 300.0.
        return (256.0 * (da[a] & 0xff)) + (da[b] & 0xff);
    }


    public static double getData(int a, int b, int c, byte[] da) {
        // Same as the 16-bit form, with da[a] most significant: 0x01, 0x00, 0x05 give 65536 + 5 =
        // 65541.0.
        return (256.0 * 256.0 * (da[a] & 0xff)) + (256.0 * (da[b] & 0xff)) + (da[c] & 0xff);
    }


    /**
     * 把无符号字节数据转换成int
     *
     * @param data 字节数据
     * @return int
     */
    public static int binaryToDecimal(byte data) {
        // The base-2 parse of all 8 bits gives 0 to 255: -1 becomes 255.
        return Integer.parseInt(byteToBit(data), 2);
    }

    /**
     * 为不足4位的二进制补齐到4位，为5到7位的二进制补齐到8位
     *
     * @param hex 原始二进制字符串
     * @return 补齐以后的二进制字符串
     */
    public static String addZero2Binary(String hex) {
        StringBuffer stringBuffer = new StringBuffer();
        // Lengths 4 and 8 or more are returned unchanged. Examples: "101" becomes "0101", and
        // "10110" becomes "00010110".
        if (hex.length() < 4) {
            for (int i = 0; i < 4 - hex.length(); i++) {
                stringBuffer.append("0");
            }
            stringBuffer.append(hex);
            return stringBuffer.toString();
        } else if (hex.length() > 4 && hex.length() < 8) {
            for (int i = 0; i < 8 - hex.length(); i++) {
                stringBuffer.append("0");
            }
            stringBuffer.append(hex);
            return stringBuffer.toString();
        } else {
            return hex;
        }
    }

    /**
     * 给不满足2位的16进制补齐2位满足显示要求
     *
     * @param hex 原始16进制表示字符串
     * @return 补齐以后的字符串
     */
    public static String addZero(String hex) {
        StringBuffer stringBuffer = new StringBuffer("0");
        // Only a one-character string is padded: "a" becomes "0a", while "1F" and "" stay as they
        // are.
        if (hex.length() == 1) {
            stringBuffer.append(hex);
            hex = stringBuffer.toString();
        }
        return hex;
    }

    /**
     * 把字节数组转成16进制字符串
     *
     * @param array 字节数组
     * @return 16进制字符串
     */
    public static String arr2Str(byte[] array) {
        // Null gives "", while an empty array gives "[]".
        if (null == array) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer("[");
        for (int i = 0; i < array.length; i++) {
            stringBuffer.append(ParseData.binaryToHex(array[i]));
            // No separator follows the last element: {10, -1} prints as "[0x0A, 0xFF]".
            if (i != array.length - 1) {
                stringBuffer.append(", ");
            }
        }
        stringBuffer.append("]");
        return stringBuffer.toString();
    }

    /**
     * 判断输入的字符串是否为二进制字符串
     *
     * @param str 需要判断的字符串
     * @return true表示是二进制字符串，否则不是
     */
    public static boolean isBinary(String str) {
        // The + needs at least one digit, so "" returns false.
        Pattern pattern = Pattern.compile("^[0-1]+$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * 保留小数点
     * @param value 原始小数
     * @param digits  保留小数位
     * @return 保留小数位后的新的字符串
     */
    public static String keepDecimal(double value,int digits) {
        // "#####0" forces at least one integer digit and adds no grouping. The loop adds "." once
        // and then one "0" per digit. Example: digits 2 gives "#####0.00", so 3.14159 prints as
        // "3.14" and 0.5 as "0.50". Digits of 0 or less give whole numbers.
        StringBuffer format=new StringBuffer("#####0");
        if (digits>0){
            for (int i=0;i<digits;i++){
                if (i==0){
                    format.append(".");
                }
                format.append("0");
            }
        }
        // US symbols fix the decimal separator to '.', which lets oz2lb, lbOz2g and lbOz2oz parse
        // these strings back.
        DecimalFormat decimalFormat = new DecimalFormat(format.toString(), new DecimalFormatSymbols(Locale.US));
        return decimalFormat.format(value);
    }

    public static String g2lbOz(double g,int digits){
        // Rounding happens twice. Example with digits 1: 1000 g × 0.03527396 = 35.27396 is kept as
        // "35.3", which is 2 lb with 3.3 oz left over, so the result is "2:3.3". A
        // NumberFormatException is printed and the method returns null.
        try {
            String oz = g2oz(g,digits);
            String lb_oz = oz2lb(oz,digits);
            return lb_oz;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String oz2lb(String oz,int digits){
        StringBuffer lb=new StringBuffer();
        // The int cast truncates toward zero, and % keeps the dividend's sign, so -20 with digits
        // 0 gives "-1:-4".
        int lbInt  = (int) (Double.parseDouble(oz)/16.0);
        double ozString=Double.parseDouble(oz)%16.0;
        lb.append(lbInt).append(":").append(keepDecimal(ozString,digits));
        return lb.toString();
    }


    public static String g2oz(double g,int digits){
        // Each pair below uses one factor both ways, so oz2g undoes g2oz up to rounding.
        return keepDecimal(g * 0.03527396, digits);
    }
    public static String oz2g(double g,int digits){
        return  keepDecimal(g /0.03527396, digits);
    }
    public static String kg2g(double kg,int digits){
        return keepDecimal(kg * 1000, digits);
    }
    public static String g2kg(double g,int digits){
        return keepDecimal(g / 1000, digits);
    }
    public static String fg2g(double fg,int digits){
        return keepDecimal(fg * 500, digits);
    }
    public static String g2fg(double g,int digits){
        return keepDecimal(g / 500, digits);
    }
    public static String g2mlMilk(double g,int digits){
        return keepDecimal(g * 0.97, digits);
    }
    public static String ml2gMilk( double ml,int digits){
        return keepDecimal(ml / 0.97, digits);
    }
    public static String g2mlWater( double g,int digits){
        // The water pair only formats the number.
        return keepDecimal(g, digits);
    }
    public static String ml2gWater( double ml,int digits){
        return keepDecimal(ml, digits);
    }
    public static String g2flozMilk(double g,int digits){
        return keepDecimal(g * 0.03280351, digits);
    }
    public static String floz2gMilk(double floz,int digits){
        return keepDecimal(floz / 0.03280351, digits);
    }
    public static String g2flozWater(double g,int digits){
        return keepDecimal(g * 0.03381805, digits);
    }
    public static String floz2gWater(double floz,int digits){
        return keepDecimal(floz / 0.03381805, digits);
    }
    public static String lb2g(double lb,int digits){
        return keepDecimal(lb * 453.59237, digits);
    }
    public static String g2lb( double g,int digits){
        return keepDecimal(g / 453.59237, digits);
    }
    public static String lbOz2g(String lb_oz,int digits){
        // Pounds are counted at 16 oz each and added to the ounces before converting to grams.
        // Example: "2:3.3" is 35.3 oz, and 35.3 / 0.03527396 ≈ 1000.74, which gives "1001" with
        // digits 0. Text after a second colon is ignored.
        if (lb_oz.contains(":")) {
            String[] split = lb_oz.split(":");
            try {
                return oz2g(Double.valueOf(split[0]) * 16.0 +
                        Double.valueOf(split[1]),digits);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Reached when there is no colon or when Double.valueOf rejects a part.
        return "-1";
    }

    /**
     * lb oz  转oz
     * @param lb_oz
     * @param digits
     * @return
     */
    public static String lbOz2oz(String lb_oz,int digits) {
        if (lb_oz.contains(":")) {
            String[] split = lb_oz.split(":");
            try {
                // Same parsing as lbOz2g, stopping at total ounces: "2:3.3" with digits 1 gives
                // "35.3".
                return keepDecimal(Double.valueOf(split[0]) * 16.0 +
                        Double.valueOf(split[1]),digits);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return "-1";
    }


    /**
     * int 转byte 数组 根据大端模式
     * @param target
     * @param len
     * @return
     */
    public static byte[] int2Bytes(long target,int len){
        // Writes most significant byte first and drops higher bits. Example: 300 with len 2 gives
        // {0x01, 0x2C}.
        if (len==2){
            byte[] bytes=new byte[2];
            bytes[0]= (byte) ((target >> 8) & 0xFF);
            bytes[1] = (byte) (target & 0xFF);
            return bytes;
        }

        if (len==4){
            byte[] bytes=new byte[4];
            bytes[0]= (byte) ((target >> 24) & 0xFF);
            bytes[1]= (byte) ((target >> 16) & 0xFF);
            bytes[2] = (byte) ((target >> 8) & 0xFF);
            bytes[3] = (byte) (target & 0xFF);
            return bytes;
        }

        // Any len other than 2 or 4 yields null.
        return null;
    }
}
