// Stand-in for the remote side of classic Bluetooth (test scope): a Robolectric shadow of
// BluetoothDevice that gives each simulated device's RFCOMM socket and bonds as Android does
// (BONDING, then BONDED, each with its ACTION_BOND_STATE_CHANGED broadcast).
package com.zalvadex.devices;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

@Implements(BluetoothDevice.class)
public class SimDeviceShadow extends ShadowBluetoothDevice {
    /** Device address to the device's answer to an RFCOMM connection. */
    static final Map<String, Function<BluetoothDevice, BluetoothSocket>> SOCKETS = new ConcurrentHashMap<>();

    @RealObject
    private BluetoothDevice real;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        Function<BluetoothDevice, BluetoothSocket> device = SOCKETS.get(real.getAddress());
        return device == null ? super.createRfcommSocketToServiceRecord(uuid) : device.apply(real);
    }

    @Implementation
    @Override
    protected boolean createBond() {
        if (!SOCKETS.containsKey(real.getAddress()) || real.getBondState() != BluetoothDevice.BOND_NONE) {
            return super.createBond();
        }
        Handler main = new Handler(Looper.getMainLooper());
        setBondState(BluetoothDevice.BOND_BONDING);
        main.post(() -> bondStateChanged(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE));
        // Bonding here always succeeds after a fixed 100 ms, with no input from the remote side.
        // Android waits on the remote device, and a failed bond goes back to BOND_NONE.
        main.postDelayed(() -> {
            setBondState(BluetoothDevice.BOND_BONDED);
            bondStateChanged(BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
        }, 100);
        return true;
    }

    private void bondStateChanged(int state, int previous) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, real)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
    }
}
