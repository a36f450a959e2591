package com.velrivik.lib.ble.callbacks;

import com.velrivik.lib.ble.entity.BleData;

/**
 * Read responses and notifications from the device.
 */
public interface BleReceiveDataCallback {
    void onBleReceive(BleData data);
}
