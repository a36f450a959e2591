/*
 * Class implementing IBleManager, with no fields or methods of its own.
 */
package com.velrivik.hb2509lib.control;

public class TbBleManager implements IBleManager {

}
