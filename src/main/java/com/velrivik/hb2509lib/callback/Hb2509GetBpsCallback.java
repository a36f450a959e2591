/*
 * Callback interface that delivers a single integer bps value to its implementer.
 */
package com.velrivik.hb2509lib.callback;

public interface Hb2509GetBpsCallback {
    void onGetBpsCallback(int bps);
}
