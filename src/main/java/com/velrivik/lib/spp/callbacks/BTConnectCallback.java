package com.velrivik.lib.spp.callbacks;

import android.bluetooth.BluetoothDevice;

/**
 * Connection listener
 */
public interface BTConnectCallback {

    /**
     * Not connected Connection not established
     */
    int STATE_NONE = 0;

    /**
     * Connecting Connecting
     */
    int STATE_CONNECTING = 1;

    /**
     * Connected  Connection has been established
     */
    int STATE_CONNECTED = 2;

    /**
     * Disconnect
     */
    int STATE_DISCONNECTED = 3;

    /**
     * Connection change callback
     * @param device currently Equipment
     * @param state  state
     */
    void onBluetoothConnectChange(BluetoothDevice device, int state);
}
