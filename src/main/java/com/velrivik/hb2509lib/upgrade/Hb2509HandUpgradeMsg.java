/*
 * Receives raw byte arrays through onBTReceive for upgrade message handling.
 */
package com.velrivik.hb2509lib.upgrade;

public interface Hb2509HandUpgradeMsg {
    void onBTReceive(byte[] data);
}
