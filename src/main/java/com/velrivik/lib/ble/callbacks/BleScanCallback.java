package com.velrivik.lib.ble.callbacks;

import com.velrivik.lib.ble.entity.BleDevice;

/**
 * Scan results, errors and the end of a scan, delivered on the main thread.
 */
public interface BleScanCallback {
    void onBleScan(BleDevice device);

    void onBleScanError(String message);

    void onBleScanFinish();
}
