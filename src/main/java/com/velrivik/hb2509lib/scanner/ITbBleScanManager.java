/*
 * Empty interface with no methods, implemented by TbBleScanManager.
 */
package com.velrivik.hb2509lib.scanner;

public interface ITbBleScanManager {

}
