/*
 * Discovers classic Bluetooth devices through the system adapter and stores them in two maps keyed
 * by address: one for unbonded devices and one for bonded or bonding ones. initialize must run
 * first, because it fetches the adapter and registers the receiver for discovery start, discovery
 * finish, device found and adapter on/off broadcasts. startScan clears both maps, starts discovery
 * and posts a timeout that calls stopScan on the main looper. Meanwhile the receiver applies the
 * optional name prefix, fills the maps and forwards events to the scan and setting callbacks.
 * release unregisters the receiver and drops the pending timeout, the scan callback and both maps.
 */
package com.velrivik.lib.spp.bt.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.velrivik.lib.spp.callbacks.BTSettingChangedCallback;
import com.velrivik.lib.spp.entity.SppBluetoothDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Scanning device
 */
public class DefaultBTScanManager implements IBTScanManager {
    /**
     * Keyed by device address, so a device reported again during one scan replaces its earlier
     * entry instead of adding a duplicate.
     */
    private Map<String, SppBluetoothDevice> unpairedDevices = new HashMap<String, SppBluetoothDevice>(0);
    private Map<String, SppBluetoothDevice> pairedDevices = new HashMap<String, SppBluetoothDevice>(0);
    private BluetoothAdapter bluetoothAdapter;

    private String nameFilter;
    /**
     * Main-looper handler that runs the scan timeout; the removals in stopScan and release only
     * work because they use this same instance.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };
    private Context appContext;
    private ScanCallback scanCallback;

    @Override
    public List<SppBluetoothDevice> getBondedBluetoothDevices() {
        List<SppBluetoothDevice> sppBluetoothDeviceList = new ArrayList<>();

        // Reads the system bond list directly, independent of any scan, so each entry keeps the
        // default rssi of zero.
        Set<BluetoothDevice> deviceSet = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : deviceSet) {
            SppBluetoothDevice sppBluetoothDevice = new SppBluetoothDevice();
            sppBluetoothDevice.setBluetoothDevice(device);
            sppBluetoothDeviceList.add(sppBluetoothDevice);
        }

        return sppBluetoothDeviceList;
    }

    @Override
    public List<SppBluetoothDevice> listPairedFoodProcessors() {
        // Copies the values into a new list, so later scan results do not change a list that was
        // already returned.
        return new ArrayList<SppBluetoothDevice>(pairedDevices.values());
    }

    @Override
    public List<SppBluetoothDevice> listUnpairFoodProcessor() {
        return new ArrayList<SppBluetoothDevice>(unpairedDevices.values());
    }

    private BTSettingChangedCallback settingChangedCallback;

    @Override
    public void setBTSettingChangedCallback(BTSettingChangedCallback callback) {
        settingChangedCallback = callback;
    }

    @Override
    public void setNameFilter(String nameFilter) {
        this.nameFilter = nameFilter;
    }

    @Override
    public void setScanCallback(ScanCallback callback) {
        this.scanCallback = callback;
    }

    /**
     * Set by startScan and also by the discovery broadcasts, so a discovery started elsewhere also
     * marks this manager as scanning.
     */
    private boolean scanning;

    @Override
    public void startScan(int timeout) {
        // Does nothing while the adapter is off or a scan is running, and in that case no new
        // timeout is posted either.
        if (bluetoothAdapter.isEnabled() && !scanning) {
            scanning = true;
            unpairedDevices.clear();
            pairedDevices.clear();
            bluetoothAdapter.startDiscovery();
            // The timeout is in seconds, so 12 becomes a 12000 ms delay before stopScan runs.
            handler.postDelayed(stopScanTask, timeout * 1000);
        }
    }

    @Override
    public void stopScan() {
        // Removes a pending timeout so that it cannot cut a later scan short.
        handler.removeCallbacks(stopScanTask);
        scanning = false;
        bluetoothAdapter.cancelDiscovery();
    }

    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            //搜索开始
            if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                Log.i("bluetoothSppLib", "Discovery Started...");
                scanning = true;
                if (scanCallback != null)
                    scanCallback.onScanStart();
            }
            //搜索结束
            else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                Log.i("bluetoothSppLib", "Discovery Finished");
                if (scanCallback != null)
                    scanCallback.onScanFinish();
                scanning = false;
            }
            //发现设备
            else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device;
                short rssi;
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                // A null or empty filter accepts every device; otherwise unnamed devices are
                // skipped, and a name must start with the filter, so "AB" matches "ABC-1" but not
                // "XAB".
                if (TextUtils.isEmpty(nameFilter) || (device.getName() != null && device.getName().startsWith(nameFilter))) {
                    Log.i("bluetoothSppLib", "Find -- name: " + device.getName() + " addr: " + device.getAddress());

                    // Only the unbonded map is checked here, so a bonded device gets a new object
                    // each time, and that object replaces its old map entry.
                    SppBluetoothDevice sppBluetoothDevice = unpairedDevices.get(device.getAddress());
                    if (sppBluetoothDevice == null)
                        sppBluetoothDevice = new SppBluetoothDevice();
                    sppBluetoothDevice.setBluetoothDevice(device);
                    sppBluetoothDevice.setRssi(rssi);
                    //Sort the device by its bond state
                    if (device.getBondState() == BluetoothDevice.BOND_NONE)
                        unpairedDevices.put(device.getAddress(), sppBluetoothDevice);
                    else
                        pairedDevices.put(device.getAddress(), sppBluetoothDevice);

                    if (scanCallback != null)
                        scanCallback.onDeviceFound(sppBluetoothDevice);
                }
            }//Bluetooth switched on/off
            else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields 0, which matches neither STATE_OFF nor STATE_ON, so
                // nothing is reported; the turning-on and turning-off states are ignored as well.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (settingChangedCallback == null) {
                    return;
                }
                if (state == BluetoothAdapter.STATE_OFF) {
                    settingChangedCallback.bluetoothSettingChanged(false);
                } else if (state == BluetoothAdapter.STATE_ON)
                    settingChangedCallback.bluetoothSettingChanged(true);
            }
        }
    };

    private void registerScanReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(scanReceiver, intentFilter);
    }

    private void unregisterScanReceiver(Context context) {
        context.unregisterReceiver(scanReceiver);
    }


    public void initialize(Context context) {
        appContext = context.getApplicationContext();
        //Get the BluetoothAdapter instance
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        assert bluetoothManager != null;
        bluetoothAdapter = bluetoothManager.getAdapter();

        // Registered on the application context too, the one release unregisters from.
        registerScanReceiver(appContext);
    }

    public void release() {
        scanning = false;
        // Needs initialize to have run on this instance first, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterScanReceiver(appContext);
        // A null token removes every pending callback and message on this handler, including the
        // scan timeout.
        handler.removeCallbacksAndMessages(null);
        setScanCallback(null);
        unpairedDevices.clear();
        pairedDevices.clear();
    }
}
