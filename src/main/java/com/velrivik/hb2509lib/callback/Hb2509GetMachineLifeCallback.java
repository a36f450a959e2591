/*
 * Callback interface that hands a GetMachineLifeResult object to its receiver.
 */
package com.velrivik.hb2509lib.callback;

import com.velrivik.hb2509lib.entity.GetMachineLifeResult;

public interface Hb2509GetMachineLifeCallback {
    void controlReceiveData(GetMachineLifeResult data);
}
