// Stand-in for the food processor (the hardware, test scope): a simulated classic-Bluetooth device
// found by discovery, bonded with PIN 0000, connected over RFCOMM, that reads the bl1175 frames
// (A5 cmd crc8, A5 cmd len data crc8), answers 5A cmd len data crc8, and receives firmware by
// YMODEM with CRC-16/XMODEM.
package com.zalvadex.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.SystemClock;

import com.velrivik.bl1175lib.utils.CRC8;
import com.velrivik.lib.spp.utils.BleBaseUtil;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class CookExpertSim {
    public static final String ADDRESS = "00:1A:7D:DA:71:13";
    public static final String NAME = "cook expert 1175";

    /** Its display state; keys and setStatus change it: running, pulse, auto, right and left dial. */
    public final byte[] status = {0, 0, 0, 1, 1, 0, 0, 0};
    public final int[] keyPresses = new int[11];
    public volatile String phoneName;
    public byte[] life = {0x00, 0x01, 0x02, 0x03};
    public byte[] backups = {0x00, (byte) 0xF0};
    public byte[] version = {0x02, 0x01, 0x07};
    /** The name, size and bytes of the last firmware received whole. */
    public volatile String firmwareName;
    public volatile byte[] firmware;
    /** How many blocks it asked again with NAK. */
    public volatile int naks;

    private OutputStream toPhone;

    public static CookExpertSim inRange() {
        CookExpertSim sim = new CookExpertSim();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        SimAdapterShadow.DISCOVERABLE.clear();
        SimAdapterShadow.DISCOVERABLE.add(() -> SimAdapterShadow.broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_NAME, NAME)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -58)));
        SimDeviceShadow.SOCKETS.put(ADDRESS, sim::accept);
        return sim;
    }

    private BluetoothSocket accept(BluetoothDevice device) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ReflectionHelpers.setField(socket, "mDevice", device);
        ShadowBluetoothSocket shadow = shadowOf(socket);
        Thread link = new Thread(() -> serve(polled(shadow.getOutputStreamSink(), socket), shadow.getInputStreamFeeder()), "cook-expert");
        link.setDaemon(true);
        link.start();
        return socket;
    }

    /**
     * The phone's writes, read as they come: a pipe wakes its reader only on flush or once a
     * second, so the device looks for bytes every few milliseconds while the socket is open.
     */
    private static InputStream polled(InputStream in, BluetoothSocket socket) {
        return new InputStream() {
            private boolean opened;

            @Override
            public int read() throws IOException {
                await();
                return in.read();
            }

            @Override
            public int read(byte[] into, int offset, int length) throws IOException {
                await();
                return in.read(into, offset, Math.min(length, in.available()));
            }

            private void await() throws IOException {
                while (in.available() == 0) {
                    if (socket.isConnected()) {
                        opened = true;
                    } else if (opened) {
                        throw new IOException("link closed");
                    }
                    SystemClock.sleep(2);
                }
            }
        };
    }

    private void serve(InputStream fromPhone, OutputStream toPhone) {
        this.toPhone = toPhone;
        try {
            while (true) {
                int head = fromPhone.read();
                if (head < 0) {
                    return;
                }
                if (head == 0xA5) {
                    command(fromPhone);
                }
            }
        } catch (IOException linkClosed) {
            // the phone closed the link
        }
    }

    private void command(InputStream in) throws IOException {
        int cmd = in.read();
        byte[] frame;
        if (cmd == 0x10 || cmd == 0x12) {
            int length = in.read();
            frame = new byte[length];
            frame[2] = (byte) length;
            readFully(in, frame, 3, length - 3);
        } else {
            frame = new byte[3];
            frame[2] = (byte) in.read();
        }
        frame[0] = (byte) 0xA5;
        frame[1] = (byte) cmd;
        if (!CRC8.calcCrc8(frame, 0, frame.length - 1).equals(BleBaseUtil.bytes2HexString(new byte[]{frame[frame.length - 1]}))) {
            return;
        }
        byte[] data = Arrays.copyOfRange(frame, 3, Math.max(3, frame.length - 1));
        synchronized (this) {
            if (cmd >= 0x01 && cmd <= 0x0A) {
                key(cmd);
            }
        }
        switch (cmd) {
            case 0x0D: receiveFirmware(in); break;
            case 0x0E: reply(0x0E, backups); break;
            case 0x0F: reply(0x0F, status.clone()); break;
            case 0x10: System.arraycopy(data, 0, status, 0, Math.min(data.length, status.length)); break;
            case 0x11: reply(0x11, life); break;
            case 0x12: phoneName = new String(data, StandardCharsets.UTF_8); break;
            case 0x13: reply(0x13, version); break;
            default: break;
        }
    }

    private void key(int key) {
        keyPresses[key]++;
        switch (key) {
            case 0x02: status[3]++; break;
            case 0x03: status[3]--; break;
            case 0x05: status[4]++; break;
            case 0x04: status[4]--; break;
            case 0x07: status[0] ^= 1; break;
            case 0x08: status[2] ^= 1; break;
            case 0x09: status[1] = 1; break;
            case 0x0A: status[1] = 0; break;
            default: break;
        }
    }

    private void reply(int cmd, byte[] data) throws IOException {
        byte[] frame = new byte[data.length + 4];
        frame[0] = 0x5A;
        frame[1] = (byte) cmd;
        frame[2] = (byte) frame.length;
        System.arraycopy(data, 0, frame, 3, data.length);
        frame[frame.length - 1] = BleBaseUtil.getHexData(CRC8.calcCrc8(frame, 0, frame.length - 1))[0];
        send(frame);
    }

    private void send(byte... bytes) throws IOException {
        toPhone.write(bytes);
        toPhone.flush();
    }

    /** The YMODEM receiver: C, block 0 (name, size), 1024-byte blocks, EOT, the closing block 0. */
    private void receiveFirmware(InputStream in) throws IOException {
        send((byte) 'C');
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        String name = null;
        long size = 0;
        int expected = 1;
        while (true) {
            int head = in.read();
            if (head < 0 || head == 0x18) {
                return;
            }
            if (head == 0x04) {
                send((byte) 0x06);
                continue;
            }
            byte[] block = new byte[(head == 0x02 ? 1024 : 128) + 4];
            readFully(in, block, 0, block.length);
            byte[] body = Arrays.copyOfRange(block, 2, block.length - 2);
            int crc = (block[block.length - 2] & 0xff) << 8 | (block[block.length - 1] & 0xff);
            if ((head != 0x01 && head != 0x02) || (block[0] ^ block[1]) != (byte) 0xFF || crc16(body) != crc) {
                naks++;
                send((byte) 0x15);
            } else if (head == 0x01 && name == null) {
                int nul = 0;
                while (body[nul] != 0) {
                    nul++;
                }
                name = new String(body, 0, nul, StandardCharsets.UTF_8);
                int end = nul + 1;
                while (end < body.length && body[end] != 0) {
                    end++;
                }
                size = Long.parseLong(new String(body, nul + 1, end - nul - 1, StandardCharsets.US_ASCII));
                send((byte) 0x06, (byte) 'C');
            } else if (head == 0x01) {
                firmwareName = name;
                firmware = Arrays.copyOf(received.toByteArray(), (int) size);
                send((byte) 0x06);
                return;
            } else if ((block[0] & 0xff) == (expected & 0xff)) {
                received.write(body, 0, body.length);
                expected++;
                send((byte) 0x06);
            } else {
                // A block whose number is not the one expected gets a NAK here and is counted,
                // even when it repeats the previous block after a lost ACK; XMODEM and YMODEM
                // receivers ACK such a duplicate and drop it.
                naks++;
                send((byte) 0x15);
            }
        }
    }

    private static void readFully(InputStream in, byte[] into, int offset, int length) throws IOException {
        for (int read = 0; read < length; ) {
            int n = in.read(into, offset + read, length - read);
            if (n < 0) {
                throw new IOException("link closed");
            }
            read += n;
        }
    }

    /** CRC-16/XMODEM: polynomial 0x1021, initial value 0. */
    private static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xffff;
        }
        return crc;
    }
}
