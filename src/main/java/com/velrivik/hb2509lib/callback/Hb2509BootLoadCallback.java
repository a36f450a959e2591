/*
 * Callback interface receiving an integer id and message text for boot-load events.
 */
package com.velrivik.hb2509lib.callback;

public interface Hb2509BootLoadCallback {
    void onBootLoadCallback(int id, String msg);
}
