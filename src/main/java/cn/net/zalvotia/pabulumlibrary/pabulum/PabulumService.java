package cn.net.zalvotia.pabulumlibrary.pabulum;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import java.util.UUID;

import cn.net.zalvotia.pabulumlibrary.bleprofile.BleProfileService;
import cn.net.zalvotia.pabulumlibrary.entity.FoodData;
import cn.net.zalvotia.pabulumlibrary.utils.ParseData;

/**
 * The scale's GATT service: readings become FOOD_DATA broadcasts, and the binder sends the unit
 * and tare commands.
 *
 * Wire format, service 0000ffb0-0000-1000-8000-00805f9b34fb:
 * - scale to phone, notifications on ffb2: a reading, 8 bytes
 *   AC 01 unit sign decimals w2 w1 w0 — unit code (g 0, lb 2, oz 3, kg 4), sign 0 for positive
 *   and 1 for negative, the number of decimals, and the weight as a
 *   3-byte big-endian count: weight = count / 10^decimals, in that unit;
 * - phone to scale, writes on ffb1: set unit AC 02 unit; tare (net weight) AC 03.
 */
public class PabulumService extends BleProfileService {
    public static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final String BROADCAST_FOOD_DATA = "zalvotia.net.cn.FOOD_DATA";
    public static final String EXTRA_FOOD_DATA = "zalvotia.net.cn.EXTRA_FOOD_DATA";
    public static final byte HEAD = (byte) 0xAC;

    private final PabulumBinder binder = new PabulumBinder();

    public class PabulumBinder extends LocalBinder {
        public void setUnit(byte unit) {
            write(new byte[]{HEAD, 0x02, unit});
        }

        public void netWeight() {
            write(new byte[]{HEAD, 0x03});
        }
    }

    @Override
    protected LocalBinder getBinder() {
        return binder;
    }

    @Override
    protected void onServicesDiscovered(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(SERVICE);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
        gatt.setCharacteristicNotification(notify, true);
        BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
        onLinkReady();
    }

    @Override
    protected void onCharacteristicChanged(byte[] value) {
        FoodData foodData = parseReading(value);
        if (foodData != null) {
            sendBroadcast(new Intent(BROADCAST_FOOD_DATA).putExtra(EXTRA_FOOD_DATA, foodData));
        }
    }

    /** A reading frame as FoodData, or null for any other frame. */
    public static FoodData parseReading(byte[] frame) {
        if (frame == null || frame.length != 8 || frame[0] != HEAD || frame[1] != 0x01) {
            return null;
        }
        int decimals = frame[4];
        double weight = ParseData.getData(5, 6, 7, frame) / Math.pow(10, decimals);
        if (frame[3] == 1) {
            weight = -weight;
        }
        return new FoodData(weight, ParseData.keepDecimal(weight, decimals), frame[2]);
    }

    private void write(byte[] command) {
        if (gatt == null || gatt.getService(SERVICE) == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = gatt.getService(SERVICE).getCharacteristic(WRITE);
        characteristic.setValue(command);
        gatt.writeCharacteristic(characteristic);
    }
}
