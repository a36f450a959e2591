/*
 * One item of the BLE path. It holds the target characteristic and optional bytes of its own.
 * SendRunnable fills in the send outcome and error text, and incoming data is marked as read or
 * notification. It also carries a callback, a read-back flag and a count.
 */
package com.velrivik.lib.ble.entity;

import android.bluetooth.BluetoothGattCharacteristic;

import com.velrivik.lib.ble.callbacks.BleSendDataCallback;

/**
 * 通过蓝牙通道发送出去的数据
 */
public class BleData {
    //是否发送成功
    private boolean sendResult;
    //发送失败的信息
    private String errorDes;

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    private BluetoothGattCharacteristic characteristic;

    /**
     * The bytes this item writes, kept apart from the characteristic that queued items share.
     * Without them, isEmpty and getData see whatever value the characteristic holds.
     */
    private byte[] value;

    private BleSendDataCallback callback;

    /**
     * Defaults to true, so after a successful write SendRunnable reads the characteristic back
     * unless this is cleared.
     */
    private boolean needReadCharacteristic = true;

    private int sendCount=1;

    private boolean isRead;//是否是读取

    public BleData() {
    }

    public BleData(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    public boolean getSendResult() {
        return sendResult;
    }

    public void setSendResult(boolean sendResult) {
        this.sendResult = sendResult;
    }

    /**
     * Reads the same field as getSendResult.
     */
    public boolean isSendSuccess() {
        return sendResult;
    }


    public String getErrorDes() {
        return errorDes;
    }

    public void setErrorDes(String errorDes) {
        this.errorDes = errorDes;
    }

    public BleSendDataCallback getCallback() {
        return callback;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public void setCallback(BleSendDataCallback callback) {
        this.callback = callback;
    }

    public boolean isNeedReadCharacteristic() {
        return needReadCharacteristic;
    }

    public void setNeedReadCharacteristic(boolean needReadCharacteristic) {
        this.needReadCharacteristic = needReadCharacteristic;
    }

    /**
     * True for null or zero-length data; with neither bytes nor a characteristic, getData returns
     * an empty array, so this is true.
     */
    public boolean isEmpty() {
        return getData()==null||getData().length==0;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    @Override
    public String toString() {
        // value, sendCount and isRead are not included.
        return "BleData{" +
                "sendResult=" + sendResult +
                ", errorDes='" + errorDes + '\'' +
                ", characteristic=" + characteristic +
                ", callback=" + callback +
                ", needReadCharacteristic=" + needReadCharacteristic +
                '}';
    }

    public byte[] getData() {
        // Example: with value {1,2} that array is returned whatever the characteristic holds; with
        // value and characteristic both null a new empty array is returned; otherwise the
        // characteristic's current value, which may be null.
        if (value!=null){
            return value;
        }
        if (characteristic==null){
            return new byte[0];
        }
        return characteristic.getValue();

    }

    /**
     * Only the reference is kept, so changing the array afterwards changes what gets sent.
     */
    public void setValue(byte[] value) {
        this.value = value;
    }
}
