/*
 * Implements ITbBleScanManager and holds two private string fields, mHead and mProductCode.
 */
package com.velrivik.hb2509lib.scanner;

public class TbBleScanManager implements ITbBleScanManager {
    private String mHead = "";
    private String mProductCode = "";

}
