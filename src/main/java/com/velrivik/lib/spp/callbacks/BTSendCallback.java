package com.velrivik.lib.spp.callbacks;

/**
 * Task interpretation：Bluetooth sends data callbacks
 */
public interface BTSendCallback {
    /**
     * Enter the callback method：The data has been sent out
     * @param success result
     * @param sendBuffer data
     */
    void onBTSend(boolean success, byte[] sendBuffer);
}
