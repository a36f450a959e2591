/*
 * Empty interface declaring no methods, implemented by TbBleManager.
 */
package com.velrivik.hb2509lib.control;

public interface IBleManager {

}
