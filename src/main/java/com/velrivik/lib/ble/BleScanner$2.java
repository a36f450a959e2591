package com.velrivik.lib.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class BleScanner$2 implements BluetoothAdapter.LeScanCallback {
    final BleScanner this$0;

    BleScanner$2(BleScanner bleScanner) {
        this.this$0 = bleScanner;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Results from the older scan API go through the same manufacturer filter.
        this.this$0.doFilter(device, rssi, scanRecord);
    }
}
