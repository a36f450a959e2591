package com.velrivik.lib.spp.callbacks;

/**
 * Bluetooth sends data callbacks
 */
public interface BTSendCallback {
    /**
     * The data has been sent out
     * @param success result
     * @param sendBuffer data
     */
    void onBTSend(boolean success, byte[] sendBuffer);
}
