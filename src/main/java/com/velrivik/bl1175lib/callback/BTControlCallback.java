/*
 * Listener with one method that takes raw bytes as control data.
 */
package com.velrivik.bl1175lib.callback;

public interface BTControlCallback {
    //收到数据处理
    void controlReceiveData(byte[] data);

}
