/*
 * Declares a JNI-bound static method that computes a CRC-16 over a byte array.
 */
package com.velrivik;

public class CrcTransform {

    public static native int caculateCRC16(byte[] bytes);
}
