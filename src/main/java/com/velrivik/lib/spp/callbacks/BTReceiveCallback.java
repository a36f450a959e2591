package com.velrivik.lib.spp.callbacks;

/**
 * Bluetooth data received
 */
public interface BTReceiveCallback {
    /**
     * Received Bluetooth provides data
     *
     * @param receiveBuffer data
     */
    void onBTReceive(byte[] receiveBuffer);
}
