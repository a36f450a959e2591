package com.velrivik.lib.spp.bt.scanner;

import com.velrivik.lib.spp.entity.SppBluetoothDevice;

/**
 * Scanning dataCallback to listen
 */
public interface ScanCallback {
    /**
     * Scan to start
     */
    void onScanStart();

    /**
     * Scan to stop/End
     */
    void onScanFinish();

    /**
     * Found the device
     *
     * @param device Equipment
     */
    void onDeviceFound(SppBluetoothDevice device);
}
