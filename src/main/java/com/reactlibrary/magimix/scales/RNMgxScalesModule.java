/*
 * Connects JavaScript to a Bluetooth LE weighing scale: @ReactMethod calls drive scanning,
 * connecting and scale commands, and results come back as Scanned, Connected, Disconnected and
 * FoodData events. initModule must run first; it sets up the SDK and adapter, registers the
 * broadcast receiver and binds to PabulumService. A scan feeds mLEScanCallback, which filters
 * advertisements and hands matches to onLeScanCallback; that records them in peripherals by
 * address and, when stickyConnection is set, connects at once. connectDevice starts and binds the
 * service, mServiceConnection stores its binder, and the receiver turns the service's broadcasts
 * into events. Scale commands go through binder only while mLocalBinder is held, and doClean
 * unbinds and unregisters when the host or bridge goes away.
 */
package com.reactlibrary.magimix.scales;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;

import cn.net.zalvotia.pabulumlibrary.PabulumSDK;
import cn.net.zalvotia.pabulumlibrary.bleprofile.BleProfileService;
import cn.net.zalvotia.pabulumlibrary.entity.FoodData;
import cn.net.zalvotia.pabulumlibrary.pabulum.PabulumService;
import cn.net.zalvotia.pabulumlibrary.scandecoder.ScanRecord;
import cn.net.zalvotia.pabulumlibrary.utils.PabulumBleConfig;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RNMgxScalesModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    private static final String TAG = "RNMgxScalesModule";
    /**
     * Event names JavaScript subscribes to; each is emitted through RCTDeviceEventEmitter with a
     * WritableMap, which is empty for Connected and Disconnected.
     */
    private static final String FOOD_DATA_EVENT = "FoodData";
    private static final String CONNECTED_EVENT = "Connected";
    private static final String DISCONNECTED_EVENT = "Disconnected";
    private static final String SCANNED_EVENT = "Scanned";
    protected static final int REQUEST_ENABLE_BT = 2;


    private final ReactApplicationContext reactContext;
    /**
     * Scanned scales keyed by hardware address, the same string sent as id in Scanned and looked
     * up by connect; a later sighting replaces the stored entry.
     */
    Map<String, Peripheral> peripherals = new LinkedHashMap<>();
    /**
     * When true, every accepted advertisement triggers a connect and onDeviceDisconnected restarts
     * the scan; startScanAndConnect sets it, while startScan, stopScan and disconnect clear it.
     */
    private boolean stickyConnection = false;
    /**
     * Guards startLeScan and stopLeScan, so a second start is refused and a stop with no running
     * scan does nothing.
     */
    protected boolean mIsScanning = false;
    /**
     * Last non-null reading, kept so getLastFoodData can emit it again.
     */
    protected FoodData _lastParamFoodData = null;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter adapter;
    /**
     * The same object as mLocalBinder, cast to the service's own binder type in onServiceBinded;
     * only mLocalBinder is cleared on disconnect, so calls on this one are gated by
     * isDeviceConnected.
     */
    private PabulumService.PabulumBinder binder;
    /**
     * Unit code sent by setUnit: 0 g, 0x02 lb, 0x03 oz, 0x04 kg; getFoodData maps incoming codes
     * back with the same table.
     */
    private byte defaultUnit;
    private BleProfileService.LocalBinder mLocalBinder;


    public RNMgxScalesModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Lifecycle registration is what lets onHostDestroy run doClean.
        reactContext.addLifecycleEventListener(this);
        // Manager and adapter stay null until initModule, so isBLEEnabled reports false and scans
        // are refused before then.
        this.bluetoothManager = null;
        this.adapter = null;
        this.defaultUnit = 0;
    }

    /**
     * Get the module declared name
     */
    @Override
    public String getName() {
        // JavaScript finds the module under this name in NativeModules.
        return "RNMgxScales";
    }

    /**
     * Initialize the module
     */
    @ReactMethod
    public void initModule() {
        Log.v(TAG, "initModule");

        Context ctx = reactContext.getApplicationContext();

        PabulumSDK.getInstance().init(ctx);

        bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter can return null on hardware without Bluetooth; the adapter checks in
        // isBLEEnabled and doStopScan then keep scanning off.
        adapter = bluetoothManager.getAdapter();

        // From API 33 an export flag is passed; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app and from the system, which sends ACTION_STATE_CHANGED.
        if (Build.VERSION.SDK_INT >= 33) {
            getCurrentActivity().getApplication().registerReceiver(mCommonBroadcastReceiver, makeIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getCurrentActivity().getApplication().registerReceiver(mCommonBroadcastReceiver, makeIntentFilter());
        }
        // Flags 0 omit BIND_AUTO_CREATE, so this bind creates no service; it completes once
        // connectDevice starts one, or at once if one already runs from an earlier connect.
        ctx.bindService(new Intent(ctx, PabulumService.class), mServiceConnection, 0);

    }

    /**
     * Clean the module its ressources
     */
    @ReactMethod
    public void clean() {
        Log.v(TAG, "clean");

        doClean();
    }


    /**
     * Start scan (and connect automatically to the first discovered)
     */
    @ReactMethod
    public void startScanAndConnect() {
        Log.v(TAG, "startScanAndConnect");
        // The scan connects to the first matching device, and a disconnect restarts it until
        // stopScan or disconnect clears the flag.
        this.stickyConnection = true;
        doStartScan();

    }

    /**
     * Start scan
     */
    @ReactMethod
    public void startScan() {
        Log.v(TAG, "startScan");
        // Only lists the scales found; it connects to none.
        this.stickyConnection = false;
        doStartScan();
    }

    /**
     * Stop scan
     */
    @ReactMethod
    public void stopScan() {
        Log.v(TAG, "stopScan");
        this.stickyConnection = false;
        doStopScan();
    }

    /**
     * Check if the device is connected
     */
    @ReactMethod
    public void isConnected(Promise promise) {
        // Resolves with true whenever a service binder is held; it never rejects.
        promise.resolve(this.isDeviceConnected());
    }

    @ReactMethod
    public void onReadRSSI() {
    }

    /**
     * Check the BLE Support
     */
    @ReactMethod
    public void ensureBLESupport(Promise promise) {

        Context ctx = getReactApplicationContext().getApplicationContext();
        // Checks only that the hardware offers BLE, not that Bluetooth is on; doStartScan tests
        // that separately through isBLEEnabled.
        boolean hasBLESupport = ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        promise.resolve(hasBLESupport);
    }

    /**
     * Connect to BLE
     */
    @ReactMethod
    public void connect(String id, Promise promise) {
        // id is the address sent in a Scanned event, so only scales this module instance has seen
        // can be connected.
        Peripheral peripheral = peripherals.get(id);
        if (peripheral != null) {
            BluetoothDevice device = peripheral.getDevice();

            connectDevice(device);
            // Resolves once the service start and bind are requested; the link itself is reported
            // later by the Connected event.
            promise.resolve(null);

        } else {
            promise.reject("ConnectError", "Peripheral " + id + " not found.");
        }
    }

    /**
     * Disconnect to BLE
     */
    @ReactMethod
    public void disconnect() {
        // Clearing the flag before disconnecting stops onDeviceDisconnected from restarting the
        // scan.
        this.stickyConnection = false;
        disconnectDevice();
        doStopScan();
    }

    /**
     * Set data unit
     */
    @ReactMethod
    public void setUnit(String unit, Promise promise) {
        // binder is set together with mLocalBinder, so it is non-null whenever this check passes.
        if (isDeviceConnected()) {
            if (unit.equals("g")) {
                this.defaultUnit = 0;
            } else if (unit.equals("kg")) {
                this.defaultUnit = 0x04;
            } else if (unit.equals("lb")) {
                this.defaultUnit = 0x02;
            } else if (unit.equals("oz")) {
                this.defaultUnit = 0x03;
            }
            // An unmatched string such as mg leaves defaultUnit as it was, so the previous code, 0
            // at first, is sent again and the promise still resolves.
            binder.setUnit(defaultUnit);
            promise.resolve(null);
        } else {
            promise.reject("ConnectError", "Peripheral not connected");
        }
    }

    /**
     * Get unit
     */
    @ReactMethod
    public void getUnit() {

    }

    /**
     * Get BLE Version
     */
    @ReactMethod
    public void getBLEVersion() {

    }

    /**
     * Net weight
     */
    @ReactMethod
    public void netWeight(Promise promise) {
        if (isDeviceConnected()) {
            // Forwarded to the bound service; the promise resolves with null as soon as the call
            // returns.
            binder.netWeight();
            promise.resolve(null);
        } else {
            promise.reject("ConnectError", "Peripheral not connected");
        }
    }


    /**
     * Get last scanned data
     */
    @ReactMethod
    public void getLastFoodData() {
        Log.v(TAG, "getLastFoodData and " + Boolean.toString(_lastParamFoodData != null));
        // Before any reading has arrived nothing is emitted; there is no promise, so JavaScript
        // hears back only through a FoodData event.
        if (_lastParamFoodData != null) {
            getFoodData(_lastParamFoodData);
        }
    }


    /**
     * Called from mServiceConnection with the bound binder or with null; isDeviceConnected reads
     * the result.
     */
    public void setLocalBinder(final BleProfileService.LocalBinder binder) {
        this.mLocalBinder = binder;
    }

    /**
     * onReceive only sees the actions listed here, so a new branch there also needs its addAction.
     */
    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleProfileService.BROADCAST_CONNECTION_STATE);
        intentFilter.addAction("zalvotia.net.cn.BROADCAST_SERVICES_DISCOVERED");
        intentFilter.addAction("zalvotia.net.cn.BROADCAST_ERROR");
        intentFilter.addAction("zalvotia.net.cn.BROADCAST_INDICATION_SUCCESS");
        intentFilter.addAction("zalvotia.net.cn.BROADCAST_READ_RSSI");
        intentFilter.addAction(PabulumService.BROADCAST_FOOD_DATA);
        intentFilter.addAction("zalvotia.net.cn.DEVICE_UNIT");
        intentFilter.addAction("zalvotia.net.cn.BLE_VERSION");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * Reached only for advertisements that pass the mLEScanCallback filter.
     */
    protected void onLeScanCallback(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        Log.d(TAG, "onLeScanCallback " + device.getName());

        Peripheral peripheral = new Peripheral(device, rssi, scanRecord);

        // In sticky mode each accepted advertisement stops the scan and starts a connect;
        // stickyConnection stays true, so a later disconnect scans again.
        if (stickyConnection) {
            doStopScan();
            connectDevice(device);
        }

        // Scanned fires only the first time an address is put in the map; later sightings only
        // refresh the stored Peripheral.
        if (!peripherals.containsKey(device.getAddress())) {
            Log.d(TAG, "onLeScan and discoverCallback != null");
            WritableMap map = peripheral.asWritableMap();
            reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(SCANNED_EVENT, map);
        }
        peripherals.put(device.getAddress(), peripheral);
    }

    /**
     * Connect to the device
     */
    protected void connectDevice(final BluetoothDevice device) {
        Log.d(TAG, "connectDevice " + device.getAddress());
        // This also stops a plain scan when connect is called from JavaScript; after
        // onLeScanCallback has stopped it already, the mIsScanning guard makes it a no-op.
        doStopScan();

        final Context ctx = getReactApplicationContext().getApplicationContext();
        final Intent intent = new Intent(ctx, PabulumService.class);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, device.getAddress());

        // startService keeps the service running apart from any binding, and the bind then
        // delivers its binder to mServiceConnection.
        ctx.startService(intent);
        ctx.bindService(intent, mServiceConnection, 0);
    }




    private final BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // This check stands apart from the else-if chain below; a connection-state broadcast
            // matches none of that chain's actions, so only this block acts on it.
            if (BleProfileService.BROADCAST_CONNECTION_STATE.equals(action)) {
                final int state = intent.getIntExtra(BleProfileService.EXTRA_CONNECTION_STATE, 0);
                // Only connected and disconnected act; any other state value passes through the
                // switch unhandled.
                switch (state) {
                    case BleProfileService.STATE_CONNECTED: {
                        onDeviceConnected();
                        break;
                    }
                    case BleProfileService.STATE_DISCONNECTED: {
                        onDeviceDisconnected();
                        break;
                    }
                }
            }
            if ("zalvotia.net.cn.BROADCAST_ERROR".equals(action)) {
                Log.e(TAG, "zalvotia.net.cn.BROADCAST_ERROR");
                final String errorMessage = intent.getStringExtra("zalvotia.net.cn.EXTRA_ERROR_MESSAGE");
                final int errorCode = intent.getIntExtra("zalvotia.net.cn.EXTRA_ERROR_CODE", 0);
                onError(errorMessage, errorCode);
            } else if ("zalvotia.net.cn.BROADCAST_INDICATION_SUCCESS".equals(action)) {
                onIndicationSuccess();
            } else if ("zalvotia.net.cn.BROADCAST_READ_RSSI".equals(action)) {
                final int rssi = intent.getIntExtra("zalvotia.net.cn.EXTRA_RSSI", 0);
                onReadRssi(rssi);
            } else if (action.equals(PabulumService.BROADCAST_FOOD_DATA)) {
                // A missing extra gives null, which getFoodData skips.
                final FoodData paramData = (FoodData) intent.getSerializableExtra(PabulumService.EXTRA_FOOD_DATA);
                getFoodData(paramData);
            } else if (action.equals("zalvotia.net.cn.DEVICE_UNIT")) {
                final byte unit = intent.getByteExtra("zalvotia.net.cn.EXTRA_DEVICE_UNIT", (byte) 0);
                getUnit(unit);
            } else if (action.equals("zalvotia.net.cn.BLE_VERSION")) {
                final String version = intent.getStringExtra("zalvotia.net.cn.EXTRA_BLE_VERSION");
                getBleVersion(version);
            } else if ((BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))) {
                // The -1 default matches none of the four adapter states, so a broadcast without
                // the extra does nothing.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        bluetoothStateOn();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        bluetoothTurningOn();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        bluetoothStateOff();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        bluetoothTurningOff();
                        break;
                }
            }
        }
    };


    protected boolean isBLEEnabled() {
        // False before initModule sets adapter, and while Bluetooth is switched off.
        return adapter != null && adapter.isEnabled();
    }

    private boolean isListEmpty(List<ParcelUuid> list) {
        // Null and empty lists count the same, so the scan filter never calls contains on null.
        return list == null || list.size() == 0;
    }

    protected boolean isDeviceConnected() {
        // Connected here means a service binder is held: set in onServiceConnected, cleared by
        // onServiceDisconnected, and by onDeviceDisconnected and doClean unless unbinding throws.
        return mLocalBinder != null;
    }

    protected void doStopScan() {
        // The flag is cleared even with no adapter, so the next doStartScan is not refused as
        // already scanning.
        if (mIsScanning) {
            if (adapter != null) {
                adapter.stopLeScan(mLEScanCallback);
            }
            mIsScanning = false;
        }
    }

    /**
     * Nothing happens when Bluetooth is off or a scan is already running. Neither case informs
     * JavaScript.
     */
    protected void doStartScan() {
        if (isBLEEnabled()) {
            if (!mIsScanning) {
                Log.d(TAG, "start scanning");
                adapter.startLeScan(mLEScanCallback);
                mIsScanning = true;
            } else {
                Log.e(TAG, "ALREADY SCANNING");
            }
        } else {
            Log.e(TAG, "BLE not enabled");
        }
    }

    protected void bluetoothTurningOff() {
        // A running scan is stopped, otherwise the bound service is asked to disconnect;
        // disconnectDevice does nothing when no binder is held.
        if (mIsScanning)
            doStopScan();
        else
            disconnectDevice();
    }

    protected void bluetoothStateOn() {
    }

    protected void bluetoothTurningOn() {
    }

    protected void bluetoothStateOff() {
    }

    public void disconnectDevice() {
        if (mLocalBinder != null) {
            mLocalBinder.disconnect();
        }
    }

    public void onDeviceDisconnected() {
        Log.d(TAG, "onDeviceDisconnected - stickyConnection==" + stickyConnection);
        WritableMap map = Arguments.createMap();
        // Disconnected is emitted before unbinding, so JavaScript hears it even if the unbind
        // below throws.
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(DISCONNECTED_EVENT, map);
        try {
            // With no attached activity nothing is unbound but mLocalBinder is still cleared; when
            // unbinding throws because nothing was bound, mLocalBinder keeps its value.
            if (getCurrentActivity() != null)
                getCurrentActivity().getApplicationContext().unbindService(mServiceConnection);
            mLocalBinder = null;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException " + e);
            //the service is not register
        }
        // In sticky mode the scan restarts, and the next accepted advertisement reconnects through
        // onLeScanCallback.
        if (this.stickyConnection) {
            doStartScan();
        }
    }


    protected void onServiceBinded(BleProfileService.LocalBinder binder) {
        Log.d(TAG, "onServiceBinded");
        // The cast throws unless the bound service is PabulumService; it runs after
        // setLocalBinder, so both fields hold the same object.
        this.binder = (PabulumService.PabulumBinder) binder;
    }

    protected void onIndicationSuccess() {
        Log.d(TAG, "onIndicationSuccess");
    }

    protected void onReadRssi(int rssi) {
        Log.d(TAG, "onReadRssi");
    }

    protected void onError(String errorMessage, int errorCode) {
        Log.e(TAG, "onError: " + errorMessage + " " + errorCode);
    }

    protected void onDeviceConnected() {
        Log.d(TAG, "onDeviceConnected");

        WritableMap map = Arguments.createMap();

        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(CONNECTED_EVENT, map);
    }

    protected void getFoodData(final FoodData paramData) {
        Log.d(TAG, "getFoodData");
        if (paramData != null) {
            this._lastParamFoodData = paramData;
            Log.d(TAG, "getFoodData => " + paramData.getData() + " " + paramData.getUnit());

            String unitVal;
            // Codes mirror setUnit: 0 g, 2 lb, 3 oz, 4 kg; any other code, say 1, is sent as
            // unknown.
            if (paramData.getUnit() == 0) {
                unitVal = "g";
            } else if (paramData.getUnit() == 4) {
                unitVal = "kg";
            } else if (paramData.getUnit() == 2) {
                unitVal = "lb";
            } else if (paramData.getUnit() == 3) {
                unitVal = "oz";
            } else {
                unitVal = "unknown";
            }

            WritableMap map = Arguments.createMap();
            // weight carries the reading as a double and weightStr the string from getData.
            map.putDouble("weight", paramData.getWeight());
            map.putString("weightStr", paramData.getData());
            map.putString("unit", unitVal);

            reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(FOOD_DATA_EVENT, map);
        }
    }


    protected void getUnit(final byte unit) {
        Log.d(TAG, "getUnit");
    }

    protected void getBleVersion(final String version) {
        Log.d(TAG, "getBleVersion " + version);
    }


    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            Log.d(TAG, "onServiceConnected");

            // Both binder fields are set before onDeviceConnected below can emit Connected.
            final BleProfileService.LocalBinder b = (BleProfileService.LocalBinder) service;
            setLocalBinder(b);
            onServiceBinded(b);

            // Reports a link that is already up when the bind completes, as when initModule binds
            // to a service started by an earlier connect.
            if (b.isConnected())
                onDeviceConnected();

        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            // Only mLocalBinder is cleared; binder keeps its old value but is reached only behind
            // isDeviceConnected checks.
            setLocalBinder(null);
        }
    };


    private final BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

            Log.d(TAG, "onLeScan");

            if (device != null) {
                Log.d(TAG, "onLeScan device not null");

                // An advertisement passes only if it lists the service UUID below, carries
                // manufacturer data of at least two bytes whose first is 0xAC, and has type 4 or 5
                // in the second byte.
                final ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
                final List<ParcelUuid> uuidList = record.getServiceUuids();
                boolean isContainsUUID = false;
                if (!isListEmpty(uuidList)) {
                    isContainsUUID = uuidList.contains(ParcelUuid.fromString("0000ffb0-0000-1000-8000-00805f9b34fb"));
                    Log.d(TAG, "uuidList is not empty and isContainsUUID is " + isContainsUUID);
                    for (int i = 0; i < uuidList.size(); i++) {
                        Log.d(TAG, "onLeScan uuidList=" + uuidList.get(i).getUuid().toString());
                    }
                } else {
                    Log.d(TAG, "uuidList is empty");
                }

                if (isContainsUUID) {

                    Log.d(TAG, "onLeScan isContainsUUID");
                    final byte[] specificData = record.getManufacturerSpecificData();

                    // Example: data starting 0xAC, 0x05 is accepted with device type 5; 0xAC, 0x03
                    // is logged and dropped; a single byte is dropped without a log.
                    if (specificData != null && specificData.length >= 2) {
                        if (specificData[0] == (byte) 0xAC) {
                            Log.d(TAG, "onLeScan specificData OK");
                            byte deviceType = specificData[1];
                            if (deviceType == 4 || deviceType == 5) {
                                Log.d(TAG, "onLeScan deviceType OK");
                                // The accepted type is stored in the SDK's shared PabulumBleConfig
                                // before the scale is recorded or connected.
                                PabulumBleConfig.getInstance().setDeviceType(deviceType);

                                onLeScanCallback(device, rssi, scanRecord);
                            } else {
                                Log.d(TAG, "onLeScan deviceType=" + deviceType);
                            }
                        }
                    }
                }
            }
        }
    };


    /**
     * Clean the module its ressources
     */
    protected void doClean() {
        // Unbind and unregister each have their own try: unbind throws when nothing is bound, as
        // after a disconnect, and the receiver must still go. The receiver is unregistered from
        // the Application it was registered on, which needs no attached activity. This runs from
        // clean, onHostDestroy and onCatalystInstanceDestroy, so it may run more than once.
        Context ctx = reactContext.getApplicationContext();
        try {
            ctx.unbindService(mServiceConnection);

            // Cleared only when the unbind succeeds; an exception skips it.
            mLocalBinder = null;
        } catch (IllegalArgumentException e) {
            //already unbind
        }
        try {
            ctx.unregisterReceiver(mCommonBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            //already unregistered
        }
    }

    /**
     * Destroy the module
     */
    @Override
    public void onCatalystInstanceDestroy() {
        Log.d(TAG, "onCatalystInstanceDestroy");
        // Bridge teardown frees the same resources as clean.
        doClean();
    }

    /**
     * Lifecycle
     */

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
        Log.d(TAG, "onDestroy");
        doClean();
    }
}
