/*
 * Tests the scanner's manufacturer filter and how the BLE manager reconnects after a disconnect
 * made while connecting. filter sets up the BleManager instance with a callback that records MAC
 * and RSSI, passes one advertisement through doFilter, and idles the main looper so the posted
 * callback runs. Teardown releases the manager so the next test starts over.
 */
package com.velrivik.lib.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.velrivik.lib.ble.callbacks.BleScanCallback;
import com.velrivik.lib.ble.entity.BleDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BleScannerTest {
    private final List<String> found = new ArrayList<>();

    @After
    public void release() {
        BleManager.instance().release();
    }

    private void filter(String head, String code, byte[] advertising) {
        BleManager manager = BleManager.instance();
        manager.init(RuntimeEnvironment.getApplication());
        manager.setBleScanCallback(new BleScanCallback() {
            public void onBleScan(BleDevice device) {
                found.add(device.getMac() + " " + device.getRssi());
            }

            public void onBleScanError(String message) {
            }

            public void onBleScanFinish() {
            }
        });
        BleScanner scanner = new BleScanner(RuntimeEnvironment.getApplication(), manager);
        scanner.setManufacturerFilter(head, code);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        scanner.doFilter(device, -61, advertising);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theManufacturerFilterMatchesHeadAndCode() {
        // Advertising data is a series of length-type-data records: flags 02 01 06, a name record
        // of length 5, then a type-FF record of length 7 holding "TB1506", which matches head "TB"
        // and code "1506".
        byte[] blender = {2, 1, 6, 5, 9, 'H', 'B', '2', 5, 7, (byte) 0xFF, 'T', 'B', '1', '5', '0', '6'};
        filter("TB", "1506", blender);
        assertEquals(1, found.size());
        assertEquals("11:22:33:44:55:66 -61", found.get(0));

        // The wrong code, a manufacturer record cut to "TB15", and a record whose length byte 9
        // runs past the end of the array are all dropped, so the count stays at one.
        filter("TB", "1507", blender);
        filter("TB", "1506", new byte[]{2, 1, 6, 5, (byte) 0xFF, 'T', 'B', '1', '5'});
        filter("TB", "1506", new byte[]{2, 1, 6, 9, (byte) 0xFF, 'T', 'B', '1'});
        assertEquals(1, found.size());
    }

    @Test
    public void aDisconnectWhileConnectingLetsALaterConnectThrough() {
        BleManager manager = BleManager.instance();
        manager.init(RuntimeEnvironment.getApplication());
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        manager.connect(false, new BleDevice(device, -61, new byte[0]), 10);
        // No characteristic is found while the first connection is still in progress.
        assertNull(manager.getCharacteristics(UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb")));
        manager.disconnect();
        manager.connect(false, new BleDevice(device, -61, new byte[0]), 10);
        // Two GATTs show that the connect after the disconnect was not blocked by the earlier
        // attempt.
        assertEquals(2, Shadows.shadowOf(device).getBluetoothGatts().size());
    }

    @Test
    public void withoutAFilterEveryResultIsReported() {
        // With an empty head, even an empty advertisement is reported.
        filter("", "1506", new byte[0]);
        assertEquals(1, found.size());
    }
}
