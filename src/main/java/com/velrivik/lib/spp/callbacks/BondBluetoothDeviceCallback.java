package com.velrivik.lib.spp.callbacks;

import android.bluetooth.BluetoothDevice;

/**
 * Pairing Listener
 */
public interface BondBluetoothDeviceCallback {
    /**
     * @param bluetoothDevice device
     * @param isSuccess       result
     */
    void onBondResult(BluetoothDevice bluetoothDevice, boolean isSuccess);
}
