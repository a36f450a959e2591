/*
 * Keeps a scan result as given, with final fields set once in the constructor; getName and getMac
 * read through to the wrapped BluetoothDevice on each call instead of storing copies.
 */
package com.velrivik.lib.ble.entity;

import android.bluetooth.BluetoothDevice;

/**
 * One scan result: the device, its signal strength and the raw advertising record.
 */
public class BleDevice {
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * The name is read from the device on each call and may be null when the device reports none.
     */
    public String getName() {
        return device.getName();
    }

    public String getMac() {
        return device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }
}
