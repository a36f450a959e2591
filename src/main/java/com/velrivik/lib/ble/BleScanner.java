/*
 * Runs Bluetooth LE scans for BleManager. start clears earlier results, starts the platform scan
 * on a background thread and posts a timeout on the manager's main-thread Handler that calls
 * stopScan. Each scan result passes through doFilter, which parses the advertisement with
 * BleBaseUtil.parseData and, when a manufacturer filter is set, keeps only the devices that match.
 * Kept devices are stored by MAC and reported to the manager. isScaning stops a second start from
 * overlapping a scan and lets stopScan report the finish only once per scan.
 */
package com.velrivik.lib.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.velrivik.lib.ble.entity.BleDevice;
import com.velrivik.lib.ble.entity.BleFilter;
import com.velrivik.lib.ble.entity.ParsedUuidV2;
import com.velrivik.lib.ble.util.BleBaseUtil;
import com.velrivik.lib.ble.util.BleLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleScanner {
    private BleFilter mBleFilter;
    private BluetoothAdapter bleAdapter;
    private BleManager mBleManager;
    /**
     * Set by start before the background thread runs; cleared by stopScan or by a failed adapter
     * check. The thread and stopScan both read it under the scanner's lock.
     */
    private boolean isScaning;
    /**
     * Keyed by MAC, so repeated adverts from one device keep only the latest entry.
     */
    private Map<String, BleDevice> mDeviceMap = new HashMap<>(0);
    private Context context;
    /**
     * Empty strings mean no manufacturer filter.
     */
    private String headFilter = "";
    private String codeFilter = "";
    /**
     * Posted by the scan thread as the timeout; it calls stopScan, which reports the finish.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };
    private ScanCallback leScanCallback;

    BleScanner(Context context, BleManager manager) {
        this.context = context;
        mBleManager = manager;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bleAdapter = bluetoothManager.getAdapter();
        createScanCallback();
    }

    void setUuidFilter(BleFilter bleFilter) {
        mBleFilter = bleFilter;
    }

    void setManufacturerFilter(String header, String code) {
        codeFilter = code;
        headFilter = header;
    }

    private void createScanCallback() {
        leScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // A result without a scan record is passed on as an empty byte array, so this path
                // never gives doFilter null.
                if (result.getScanRecord() == null) {
                    doFilter(result.getDevice(), result.getRssi(), new byte[]{});
                } else {
                    doFilter(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                // Reported as the text onScanFailed: followed by the numeric code.
                mBleManager.onScanError("onScanFailed:" + errorCode);
            }
        };
    }

    /**
     * The record is parsed before the filter check, so it is parsed even when no filter is set.
     */
    final void doFilter(BluetoothDevice device, int rssi, byte[] scanRecord) {
        ParsedUuidV2 parsedUuid = BleBaseUtil.parseData(scanRecord);
        // Filtering needs both strings to be non-empty; if either is empty, every result gets
        // through.
        if (codeFilter.isEmpty() || headFilter.isEmpty()) {
            setScanResult(device, rssi, scanRecord);
        } else {
            // The manufacturer data must hold 2 head bytes plus 4 code bytes; missing or shorter
            // data drops the device.
            if (parsedUuid.manufacturer == null || parsedUuid.manufacturer.length < 6) {
                return;
            }
            byte[] headByte = new byte[2];
            System.arraycopy(parsedUuid.manufacturer, 0, headByte, 0, headByte.length);
            byte[] codeByte = new byte[4];
            System.arraycopy(parsedUuid.manufacturer, headByte.length, codeByte, 0, codeByte.length);

            // Bytes become strings in the platform default charset and are compared exactly. With
            // headFilter "AB" and codeFilter "1234", manufacturer bytes 'A','B','1','2','3','4'
            // match, and only those first six bytes count.
            String deviceCode = new String(codeByte);
            String deviceHead = new String(headByte);
            if (headFilter.equals(deviceHead) && codeFilter.equals(deviceCode)) {
                setScanResult(device, rssi, scanRecord);
            }

        }
    }

    /**
     * The timeout is removed even when no scan is running, so a stale timeout cannot stop a later
     * scan.
     */
    synchronized void stopScan() {
        BleLog.i("stopScan");
        mBleManager.getHandler().removeCallbacks(timeoutRunnable);
        // Returning here keeps onScanFinish to one report per scan.
        if (!isScaning) {
            return;
        }
        if (bleAdapter != null && leScanCallback != null) {
            BluetoothLeScanner bluetoothLeScanner = bleAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(leScanCallback);
            }
        }
        isScaning = false;
        // The manager turns this into MSG_SCAN_FINISH on the main thread.
        mBleManager.onScanFinish();
    }


    /**
     * A second start during a scan is ignored, without clearing results or changing the timeout.
     */
    public void start(final int timeoutSecond) {
        if (isScaning) {
            return;
        }
        // Results are cleared before the adapter check, so a failed start also empties getDevices.
        mDeviceMap.clear();
        isScaning = true;
        // A classic discovery in progress, or no LE scanner while Bluetooth is off, blocks the
        // scan and reports an error.
        if (bleAdapter == null || bleAdapter.isDiscovering() || bleAdapter.getBluetoothLeScanner() == null) {
            isScaning = false;
            mBleManager.onScanError("onScanFailed:BleAdapter error");
            return;
        }
        // The platform scan starts off the calling thread, and the timeout counts from then; 10
        // seconds gives a 10000 ms delay.
        new Thread() {
            @Override
            public void run() {
                synchronized (BleScanner.this) {
                    // A stopScan that ran before this thread got here leaves the scan unstarted.
                    if (!isScaning) {
                        return;
                    }
                    bleAdapter.getBluetoothLeScanner().startScan(leScanCallback);
                    mBleManager.getHandler().postDelayed(timeoutRunnable, timeoutSecond * 1000);
                }
            }
        }.start();
    }

    /**
     * Every accepted result is reported, so the callback sees repeats for one device while the map
     * holds one entry per MAC.
     */
    private void setScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        BleLog.i("ScanResult:" + device.getAddress());
        BleDevice bleDevice = new BleDevice(device, rssi, scanRecord);
        mDeviceMap.put(bleDevice.getMac(), bleDevice);
        mBleManager.onScanResult(bleDevice);
    }

    List<BleDevice> getDevices() {
        // Returns a copy, so callers don't see later changes to the map.
        return new ArrayList<>(mDeviceMap.values());
    }

    /**
     * Adapts the legacy LeScanCallback interface to the same doFilter path.
     */
    static class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {
        final BleScanner scanner;

        LegacyScanCallback(BleScanner bleScanner) {
            this.scanner = bleScanner;
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            this.scanner.doFilter(device, rssi, scanRecord);
        }
    }
}
