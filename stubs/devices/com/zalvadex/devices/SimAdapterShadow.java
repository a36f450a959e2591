// Stand-in for the phone's Bluetooth stack around the simulated devices (test scope): a Robolectric
// shadow of BluetoothAdapter that broadcasts on/off as Android does, runs classic discovery and
// legacy LE scans against the simulated devices in range.
package com.zalvadex.devices;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

@Implements(BluetoothAdapter.class)
public class SimAdapterShadow extends ShadowBluetoothAdapter {
    /** Devices that answer a classic discovery: each gets the broadcast sender when it runs. */
    static final List<Runnable> DISCOVERABLE = new CopyOnWriteArrayList<>();
    /** Devices that advertise to legacy LE scans. */
    static final List<Consumer<BluetoothAdapter.LeScanCallback>> ADVERTISERS = new CopyOnWriteArrayList<>();

    static void broadcast(Intent intent) {
        new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(intent));
    }

    @Implementation
    @Override
    protected boolean enable() {
        super.enable();
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        return true;
    }

    @Implementation
    @Override
    protected boolean disable() {
        super.disable();
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        return true;
    }

    @Implementation
    @Override
    protected boolean startDiscovery() {
        boolean started = super.startDiscovery();
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        DISCOVERABLE.forEach(Runnable::run);
        return started;
    }

    @Implementation
    @Override
    protected boolean cancelDiscovery() {
        if (isDiscovering()) {
            broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
        return super.cancelDiscovery();
    }

    @Implementation
    @Override
    protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(serviceUuids, callback);
        if (started) {
            ADVERTISERS.forEach(advertiser -> advertiser.accept(callback));
        }
        return started;
    }
}
