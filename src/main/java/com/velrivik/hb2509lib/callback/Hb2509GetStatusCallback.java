/*
 * Callback interface that delivers a GetStatusResult object to its implementer.
 */
package com.velrivik.hb2509lib.callback;

import com.velrivik.hb2509lib.entity.GetStatusResult;

public interface Hb2509GetStatusCallback {
    void onGetStatusCallback(GetStatusResult result);
}
