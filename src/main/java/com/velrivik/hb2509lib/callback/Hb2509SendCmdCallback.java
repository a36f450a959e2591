/*
 * Callback interface that delivers a SendCmdResponse object to its implementer.
 */
package com.velrivik.hb2509lib.callback;

import com.velrivik.hb2509lib.entity.SendCmdResponse;

public interface Hb2509SendCmdCallback {
    void onSendCmdCallback(SendCmdResponse response);
}
