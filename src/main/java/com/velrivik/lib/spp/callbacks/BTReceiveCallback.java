package com.velrivik.lib.spp.callbacks;

/**
 * Task interpretation：Bluetooth data received
 */
public interface BTReceiveCallback {
    /**
     * Enter the callback method：Received Bluetooth provides data
     *
     * @param receiveBuffer data
     */
    void onBTReceive(byte[] receiveBuffer);
}
