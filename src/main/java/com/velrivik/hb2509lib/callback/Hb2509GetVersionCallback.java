/*
 * Callback interface that delivers a GetVersionResult object to its implementer.
 */
package com.velrivik.hb2509lib.callback;

import com.velrivik.hb2509lib.entity.GetVersionResult;

public interface Hb2509GetVersionCallback {
    void onGetVersionCallback(GetVersionResult result);
}
