// Stand-in for the radio link of the simulated devices (test scope): a Robolectric shadow of
// BluetoothGatt that hands each accepted characteristic write to the device at that address.
package com.zalvadex.devices;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

@Implements(BluetoothGatt.class)
public class SimGattShadow extends ShadowBluetoothGatt {
    /** Device address to the device's handler of (gatt, characteristic written, bytes written). */
    static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();

    interface Device {
        void onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value);
    }

    @RealObject
    private BluetoothGatt real;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
        boolean accepted = super.writeCharacteristic(characteristic);
        Device device = DEVICES.get(real.getDevice().getAddress());
        if (accepted && device != null) {
            device.onWrite(real, characteristic, value);
        }
        return accepted;
    }
}
