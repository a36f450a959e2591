// Stand-in for the BLE blender (the hardware, test scope): a simulated device that advertises,
// accepts the GATT connection and answers the hb2509 protocol through Robolectric's Bluetooth
// shadows. Frames: phone AA 01 cmd len payload crc8, blender 55 01 cmd ... crc8; firmware transfer
// in raw frames 11/21/31 answered by single bytes.
package com.zalvadex.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.velrivik.hb2509lib.utils.CRC8;
import com.velrivik.hb2509lib.utils.DataFormatUtil;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BlenderSim {
    public static final String ADDRESS = "C8:FD:19:25:09:01";
    static final UUID WRITE_SERVICE = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
    static final UUID BAUD_SERVICE = UUID.fromString("0000ff90-0000-1000-8000-00805f9b34fb");
    static final UUID BAUD = UUID.fromString("0000ff93-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Which file the blender asks for in boot-load: BF (code 1, first file) or FB (code 2). */
    public volatile boolean asksFirstFile = true;
    /** Boot-load: a failed or pending firmware upgrade; every command gets the boot-load report. */
    public volatile boolean bootLoad;
    public int major = 1;
    public int minor = 10;
    public int lifeSeconds = 54321;

    public volatile boolean power;
    public volatile int mode = 0x0F;
    public volatile boolean motor;
    public volatile boolean pulse;
    public volatile boolean firstStart = true;
    public volatile int seconds;
    public volatile int speed;
    public volatile int settingSpeed;

    /** Each valid command code received, in order. */
    public final List<Integer> commands = new CopyOnWriteArrayList<>();

    private int expectedPackets;
    private ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    /** The firmware bytes of the last finished transfer. */
    public volatile byte[] firmware;

    public static BlenderSim inRange() {
        BlenderSim sim = new BlenderSim();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Blender HB2509");
        byte[] advertising = {2, 1, 6, 7, (byte) 0xFF, 'T', 'B', '1', '5', '0', '6'};
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
                ScanRecord.parseFromBytes(advertising), -52, SystemClock.elapsedRealtimeNanos()));
        shadowOf(device).setGattConnectionInterceptor(sim::accept);
        SimGattShadow.DEVICES.put(ADDRESS, sim::onWrite);
        return sim;
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService write = new BluetoothGattService(WRITE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        write.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattService notify = new BluetoothGattService(NOTIFY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        rx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        notify.addCharacteristic(rx);
        BluetoothGattService baud = new BluetoothGattService(BAUD_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        baud.addCharacteristic(new BluetoothGattCharacteristic(BAUD, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_READ));
        shadow.addDiscoverableService(write);
        shadow.addDiscoverableService(notify);
        shadow.addDiscoverableService(baud);
        shadow.allowCharacteristicNotification(rx);
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(ADDRESS));
    }

    private synchronized void onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] frame) {
        if (!characteristic.getUuid().equals(WRITE) || frame.length == 0) {
            return;
        }
        if (frame[0] == (byte) 0xAA) {
            command(gatt, frame);
        } else {
            transfer(gatt, frame);
        }
    }

    private void command(BluetoothGatt gatt, byte[] frame) {
        if (frame.length < 5 || frame[1] != 0x01 || CRC8.calculateCrc8(Arrays.copyOf(frame, frame.length - 1)) != frame[frame.length - 1]) {
            reply(gatt, 0xEE);
            return;
        }
        int cmd = frame[2];
        commands.add(cmd);
        if (bootLoad || cmd == 0x0E) {
            bootLoad = true;
            incoming = new ByteArrayOutputStream();
            reply(gatt, asksFirstFile ? 0xBF : 0xFB);
            return;
        }
        switch (cmd) {
            case 0x01: power = true; mode = 0x0A; firstStart = false; break;
            case 0x02: case 0x0F: power = false; mode = 0x0F; motor = false; pulse = false; speed = 0; break;
            case 0x03: pulse = true; motor = true; break;
            case 0x04: pulse = false; motor = false; break;
            case 0x05: case 0x06: case 0x07: case 0x08: case 0x09:
                power = true; mode = cmd; motor = true; seconds = DataFormatUtil.getIntFromBytes(frame[4], frame[5]); break;
            case 0x0A:
                power = true; mode = 0x0A; motor = true; seconds = DataFormatUtil.getIntFromBytes(frame[4], frame[5]);
                settingSpeed = DataFormatUtil.getIntFromBytes(frame[6], frame[7]); speed = settingSpeed; break;
            case 0x0B: status(gatt); return;
            case 0x0C: reply(gatt, 0x0C, major, minor); return;
            case 0x0D: reply(gatt, 0x0D, lifeSeconds >>> 24, lifeSeconds >>> 16, lifeSeconds >>> 8, lifeSeconds); return;
            default: reply(gatt, 0xEE); return;
        }
        reply(gatt, 0xCC);
    }

    private void status(BluetoothGatt gatt) {
        int flags = (motor ? 0x01 : 0) | 0x02 | (pulse ? 0x08 : 0) | (firstStart ? 0x40 : 0);
        reply(gatt, mode, flags, speed >> 8, speed, seconds >> 8, seconds, settingSpeed >> 8, settingSpeed);
    }

    /** The raw firmware transfer of boot-load: file info, 16-byte packets, end. */
    private void transfer(BluetoothGatt gatt, byte[] frame) {
        if (!bootLoad || frame.length < 4) {
            return;
        }
        byte[] body = Arrays.copyOfRange(frame, frame[0] == 0x21 ? 3 : 2, frame.length - 1);
        boolean intact = DataFormatUtil.getXor(body) == frame[frame.length - 1];
        switch (frame[0]) {
            case 0x11:
                expectedPackets = DataFormatUtil.getIntFromBytes(frame[2], frame[3]);
                incoming = new ByteArrayOutputStream();
                send(gatt, new byte[]{(byte) (intact ? 0x19 : 0x1F)});
                break;
            case 0x21:
                if (intact && body.length == (frame[2] & 0xff)) {
                    incoming.write(body, 0, body.length);
                }
                send(gatt, new byte[]{(byte) (intact ? 0x29 : 0x2F)});
                break;
            case 0x31:
                if (!intact) {
                    send(gatt, new byte[]{0x3F});
                } else if (DataFormatUtil.getIntFromBytes(frame[2], frame[3]) != expectedPackets) {
                    send(gatt, new byte[]{(byte) 0xAF});
                } else {
                    firmware = incoming.toByteArray();
                    bootLoad = false;
                    power = false;
                    mode = 0x0F;
                    send(gatt, new byte[]{0x39});
                }
                break;
            default:
                send(gatt, new byte[]{0x7F});
        }
    }

    private void reply(BluetoothGatt gatt, int cmd, int... data) {
        byte[] frame = new byte[data.length + 5];
        frame[0] = 0x55;
        frame[1] = 0x01;
        frame[2] = (byte) cmd;
        frame[3] = (byte) data.length;
        for (int i = 0; i < data.length; i++) {
            frame[4 + i] = (byte) data[i];
        }
        frame[frame.length - 1] = (byte) CRC8.calculateCrc8(Arrays.copyOf(frame, frame.length - 1));
        send(gatt, frame);
    }

    /** Notifies on ffe4, as the radio would, from the main looper. */
    private void send(BluetoothGatt gatt, byte[] value) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!shadowOf(gatt).isConnected() || gatt.getService(NOTIFY_SERVICE) == null) {
                return;
            }
            BluetoothGattCharacteristic rx = gatt.getService(NOTIFY_SERVICE).getCharacteristic(NOTIFY);
            rx.setValue(value);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, rx, value);
        });
    }
}
