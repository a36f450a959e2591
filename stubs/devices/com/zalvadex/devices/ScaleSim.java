// Stand-in for the BLE kitchen scale (the hardware, test scope): a simulated scale that advertises
// service ffb0 with manufacturer data AC + its type, accepts the GATT connection of PabulumService,
// notifies a reading of the weight placed on it every half second in the unit set, and takes the
// unit and tare commands — the wire format PabulumService documents.
package com.zalvadex.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class ScaleSim {
    public static final String ADDRESS = "D0:B5:C2:AC:04:01";
    static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The type byte after AC in its advertising: 04 or 05 for the scales the app takes. */
    public volatile byte type = 0x04;
    /** Whether its advertising lists the ffb0 service. */
    public volatile boolean listsService = true;
    /** Grams on the pan, the tare taken, and the unit code shown (g 0, lb 2, oz 3, kg 4). */
    public volatile double grams;
    public volatile double tare;
    public volatile byte unit;

    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;

    public static ScaleSim inRange() {
        ScaleSim sim = new ScaleSim();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Pabulum Scale");
        SimAdapterShadow.ADVERTISERS.clear();
        SimAdapterShadow.ADVERTISERS.add(callback -> sim.main.post(() -> callback.onLeScan(device, -47, sim.advertising())));
        shadowOf(device).setGattConnectionInterceptor(sim::accept);
        SimGattShadow.DEVICES.put(ADDRESS, sim::onWrite);
        return sim;
    }

    private byte[] advertising() {
        byte[] services = listsService ? new byte[]{3, 0x03, (byte) 0xB0, (byte) 0xFF} : new byte[]{3, 0x03, (byte) 0xF0, (byte) 0x18};
        byte[] record = new byte[3 + services.length + 5];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        System.arraycopy(services, 0, record, 3, services.length);
        int at = 3 + services.length;
        record[at] = 4;
        record[at + 1] = (byte) 0xFF;
        record[at + 2] = (byte) 0xAC;
        record[at + 3] = type;
        record[at + 4] = 0x01;
        return record;
    }

    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        this.gatt = gatt;
        main.post(() -> {
            shadowOf(gatt).notifyConnection(ADDRESS);
            main.postDelayed(this::tick, 500);
        });
    }

    /** Places the weight on the pan. */
    public void put(double grams) {
        this.grams = grams;
        main.post(this::reading);
    }

    /** The link drops, as when the scale goes out of range for a moment. */
    public void drop() {
        main.post(() -> shadowOf(gatt).notifyDisconnection(ADDRESS));
    }

    private void onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] command) {
        if (!characteristic.getUuid().equals(WRITE) || command.length < 2 || command[0] != (byte) 0xAC) {
            return;
        }
        if (command[1] == 0x02 && command.length == 3) {
            unit = command[2];
        } else if (command[1] == 0x03) {
            tare = grams;
        }
        main.post(this::reading);
    }

    private void tick() {
        if (gatt != null && shadowOf(gatt).isConnected()) {
            reading();
            main.postDelayed(this::tick, 500);
        }
    }

    /** AC 01 unit sign decimals w2 w1 w0: the net weight in the unit shown. */
    private void reading() {
        if (gatt == null || !shadowOf(gatt).isConnected() || gatt.getService(SERVICE) == null) {
            return;
        }
        double net = grams - tare;
        int decimals;
        double shown;
        switch (unit) {
            case 4: decimals = 3; shown = net / 1000; break;
            case 2: decimals = 2; shown = net / 453.59237; break;
            case 3: decimals = 1; shown = net / 28.349523125; break;
            default: decimals = 0; shown = net; break;
        }
        long count = Math.round(Math.abs(shown) * Math.pow(10, decimals));
        byte[] frame = {(byte) 0xAC, 0x01, unit, (byte) (net < 0 ? 1 : 0), (byte) decimals,
                (byte) (count >> 16), (byte) (count >> 8), (byte) count};
        BluetoothGattCharacteristic notify = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
        notify.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, frame);
    }
}
