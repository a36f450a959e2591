/*
 * Opens the GATT link on the first start command that carries an address while no link is held;
 * later starts are ignored until that link is gone. When the link comes up, service discovery
 * starts; the subclass then finishes its set-up and calls onLinkReady, which sets connected and
 * broadcasts 1. A disconnect, whether asked for through the binder or coming from the device,
 * closes the gatt, clears it and broadcasts 0, so a later start can connect again. Notifications
 * reach the subclass as raw bytes.
 */
package cn.net.zalvotia.pabulumlibrary.bleprofile;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Keeps one GATT connection to the device whose address comes in the start intent, and tells the
 * app of its state with BROADCAST_CONNECTION_STATE (EXTRA_CONNECTION_STATE 1 connected, 0 not).
 * Subclasses say when the link is ready (after their own set-up) and handle the GATT events.
 */
public abstract class BleProfileService extends Service {
    public static final String BROADCAST_CONNECTION_STATE = "zalvotia.net.cn.BROADCAST_CONNECTION_STATE";
    public static final String EXTRA_CONNECTION_STATE = "zalvotia.net.cn.EXTRA_CONNECTION_STATE";
    public static final String EXTRA_DEVICE_ADDRESS = "zalvotia.net.cn.EXTRA_DEVICE_ADDRESS";
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;

    protected BluetoothGatt gatt;
    /**
     * True only from onLinkReady until a disconnect, not merely while the GATT link is up.
     */
    private boolean connected;

    public class LocalBinder extends Binder {
        /**
         * This only asks for the disconnect; closing and the broadcast follow in the state
         * callback.
         */
        public void disconnect() {
            if (gatt != null) {
                gatt.disconnect();
            }
        }

        public boolean isConnected() {
            return connected;
        }
    }

    protected abstract LocalBinder getBinder();

    /** Set-up after the link is up; call onLinkReady when the device can be used. */
    protected abstract void onServicesDiscovered(BluetoothGatt gatt);

    @Override
    public IBinder onBind(Intent intent) {
        return getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String address = intent == null ? null : intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        // A start with a new address while a link is held keeps the existing link.
        if (address != null && gatt == null) {
            BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            gatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        }
        // The system does not restart the service by itself after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        super.onDestroy();
    }

    protected void onLinkReady() {
        connected = true;
        broadcastState(STATE_CONNECTED);
    }

    private void broadcastState(int state) {
        sendBroadcast(new Intent(BROADCAST_CONNECTION_STATE).putExtra(EXTRA_CONNECTION_STATE, state));
    }

    /** A notification from the device. */
    protected abstract void onCharacteristicChanged(byte[] value);

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery starts here, and readiness is left to the subclass's
                // onServicesDiscovered.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                g.close();
                // Clearing gatt lets the next start command connect again.
                gatt = null;
                broadcastState(STATE_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BleProfileService.this.onServicesDiscovered(g);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, android.bluetooth.BluetoothGattCharacteristic characteristic) {
            BleProfileService.this.onCharacteristicChanged(characteristic.getValue());
        }
    };
}
