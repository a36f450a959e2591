/*
 * Listener with one dataCallback method that receives raw bytes.
 */
package com.velrivik.bl1175lib.callback;

public interface BTGetLifeCallback {
    void dataCallback(byte[] data);
}
