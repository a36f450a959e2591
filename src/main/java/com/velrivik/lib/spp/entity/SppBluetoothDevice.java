package com.velrivik.lib.spp.entity;

import android.bluetooth.BluetoothDevice;

/**
 * Bluetooth device mode
 */
public class SppBluetoothDevice {
    /**
     * Bluetooth devices
     */
    private BluetoothDevice mBluetoothDevice;

    /**
     * RSSI signal strength
     */
    private int rssi;

    /**
     * Gets the Bluetooth device
     *
     * @return Device
     */
    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    /**
     * Gets the signal strength
     *
     * @return RSSI
     */
    public int getRssi() {
        return rssi;
    }

    /**
     * Setting equipment
     *
     * @param bluetoothDevice device
     */
    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        mBluetoothDevice = bluetoothDevice;
    }

    /**
     * Set the signal strength
     *
     * @param rssi RSSI
     */
    public void setRssi(int rssi) {
        // Scan results store the broadcast's short RSSI here, widened to int.
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        // Assumes a device has been set. With none, getName throws NullPointerException.
        return "SppBluetoothDevice{" + "mBluetoothDevice=" + mBluetoothDevice.getName() + ", rssi=" + rssi + '}';
    }
}
