package com.velrivik.lib.ble.callbacks;

/**
 * The result of an MTU request.
 */
public interface BleMtuChangedCallback {
    void onMtuChanged(boolean success, int mtu, int status);
}
