/*
 * Holds one scanned scale's device, signal strength and raw advertisement, and turns it into the
 * map sent to JavaScript with a Scanned event.
 */
package com.reactlibrary.magimix.scales;

import android.bluetooth.BluetoothDevice;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class Peripheral {

    private static final String TAG = "Peripheral";
    private BluetoothDevice device;
    private int advertisingRSSI;
    private byte[] advertisingData;

    public BluetoothDevice getDevice() {
        return device;
    }

    public Peripheral(BluetoothDevice device, int advertisingRSSI, byte[] advertisingData) {
        this.device = device;
        this.advertisingRSSI = advertisingRSSI;
        this.advertisingData = advertisingData;
    }

    /**
     * Only name and address go out; id is the address, the key connect uses to look this entry up
     * again.
     */
    public WritableMap asWritableMap() {
        WritableMap map = Arguments.createMap();
        map.putString("name", device.getName());
        map.putString("id", device.getAddress());
        return map;
    }
}
