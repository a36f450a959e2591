/*
 * Raw Bluetooth reply receiver; UpgradeManager implements and registers it.
 */
package com.velrivik.bl1175lib.callback;

public interface BTHandUpgradeMsg {
    void onBTReceive(byte[] data);
}
