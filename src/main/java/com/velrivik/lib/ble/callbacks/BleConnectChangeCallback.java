/*
 * Listener told whether the Bluetooth link is now up or down.
 */
package com.velrivik.lib.ble.callbacks;

/**
 * 蓝牙连接
 */
public interface BleConnectChangeCallback {

    void onConnectChange(boolean isConnected);
}
