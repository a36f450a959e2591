package com.velrivik.lib.ble.callbacks;

import com.velrivik.lib.ble.entity.BleData;

/**
 * The outcome of one queued write.
 */
public interface BleSendDataCallback {
    void onBleSendData(BleData data);
}
