/*
 * Exposes promise-based methods and device events to JavaScript for scanning for a BLE device,
 * connecting to it, sending it commands through the Hb2509 controller and upgrading its firmware.
 * A scan fills the devices list, connect looks up an address in that list, and the connect-change
 * callback sets the shared device field through onConnect or clears it through onDisconnect.
 * onConnect enables notifications, hands every received packet to the controller and starts a
 * timer that polls status and emits it as an event. The isFwRecoveryMode flag blocks the command
 * methods and the poll, and once an upgrade is requested the boot-load callback sends one of two
 * stored file paths. Teardown stops scanning and polling, disconnects and releases the BLE
 * manager.
 */
package com.reactlibrary.magimix.blender;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.velrivik.hb2509lib.Hb2509Controller;
import com.velrivik.hb2509lib.callback.Hb2509BootLoadCallback;
import com.velrivik.hb2509lib.callback.Hb2509GetMachineLifeCallback;
import com.velrivik.hb2509lib.callback.Hb2509GetStatusCallback;
import com.velrivik.hb2509lib.callback.Hb2509GetVersionCallback;
import com.velrivik.hb2509lib.callback.Hb2509SendCmdCallback;
import com.velrivik.hb2509lib.callback.Hb2509UpgradeCallback;
import com.velrivik.hb2509lib.entity.GetMachineLifeResult;
import com.velrivik.hb2509lib.entity.GetStatusResult;
import com.velrivik.hb2509lib.entity.GetVersionResult;
import com.velrivik.hb2509lib.entity.SendCmdResponse;
import com.velrivik.lib.ble.BleManager;
import com.velrivik.lib.ble.callbacks.BleConnectChangeCallback;
import com.velrivik.lib.ble.callbacks.BleReceiveDataCallback;
import com.velrivik.lib.ble.callbacks.BleScanCallback;
import com.velrivik.lib.ble.entity.BleData;
import com.velrivik.lib.ble.entity.BleDevice;
import com.velrivik.lib.ble.util.BleBaseUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Registered with JavaScript under the name returned by getName; as a lifecycle listener it
 * receives host destroy calls that run the shared teardown.
 */
public class RNMgxBlenderModule extends ReactContextBaseJavaModule implements LifecycleEventListener  {
    private static final String TAG = "RNMgxBlenderModule";
    /**
     * Kept to reach RCTDeviceEventEmitter for every event this module emits, and to pass the base
     * context to the BLE manager.
     */
    private final ReactApplicationContext reactContext;
    /**
     * Set by startScan and cleared by stopScan, a scan error or scan finish; while true, startScan
     * does not start a second scan.
     */
    private boolean isScanning = false;
    /**
     * While true, every send*Cmd method rejects with FW_FAILURE_ERROR and the status timer skips
     * polling; initModule(false) is the only place that sets it back to false.
     */
    private boolean isFwRecoveryMode = false;
    /**
     * Set by startProgramUpgrade and cleared when the upgrade reports failed or finish; the
     * boot-load callback reads it to choose between sending a file and emitting
     * BlenderFailureState.
     */
    private boolean isUpgradeRequested = false;
    /**
     * Both paths are held from startProgramUpgrade until the boot-load callback picks one by error
     * code.
     */
    private String stPath = null;
    private String bydPath = null;
    /**
     * Non-null means connected: set in onConnect and cleared in onDisconnect, so it stays null
     * while a connect is still pending.
     */
    private BleDevice device = null;
    /**
     * Replaced with a new list on each startScan and null before the first scan; connect only
     * finds addresses in the latest list.
     */
    private ArrayList<BleDevice> devices;

    /**
     * Codes used as the promise rejection code strings seen by JavaScript.
     */
    private static final String NOT_CONNECTED_ERROR = "NOT_CONNECTED_ERROR";
    private static final String FW_FAILURE_ERROR = "FW_FAILURE_ERROR";
    private static final String SCAN_ERROR = "SCAN_ERROR";
    private static final String CONNECT_ERROR = "CONNECT_ERROR";
    private static final String UPGRADE_ERROR = "UPGRADE_ERROR";
    /**
     * Event names JavaScript subscribes to through the device event emitter.
     */
    private static final String DISCONNECTED_DEVICE_EVENT = "DisconnectedDevice";
    private static final String CONNECTED_DEVICE_EVENT = "ConnectedDevice";
    private static final String SCANNED_DEVICES_EVENT = "ScannedDevices";
    private static final String UPDATED_STATE_EVENT = "UpdatedState";
    private static final String UPDATED_SCAN_STATE_EVENT = "UpdatedScanState";
    private static final String BLENDER_STATUS_EVENT = "BlenderStatus";
    private static final String BLENDER_FAILURE_STATE_EVENT = "BlenderFailureState";
    private static final String UPGRADE_PROGRESS_EVENT = "FwUpdateProgress";
    private static final String UPGRADE_SUCCESS_EVENT = "FwUpdateSuccess";
    private static final String UPGRADE_FAILURE_EVENT = "FwUpdateFailure";

    public RNMgxBlenderModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Without this registration onHostDestroy would not run and the BLE connection would not
        // be torn down with the host.
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
       return "RNMgxBlender";
    }

    @ReactMethod
    public void initModule(boolean isFwRecoveryMode)
    {
        Log.v(TAG, "initModule() called");
        Log.v(TAG,"BleManager init called");
        // Initializes the BLE manager singleton; the flag from JavaScript is kept so that, if
        // true, commands are refused and no status timer starts on connect.
        BleManager.instance().init(reactContext.getBaseContext());
        this.isFwRecoveryMode = isFwRecoveryMode;
    }

    @ReactMethod
    public void releaseModule()
    {
        Log.v(TAG, "releaseModule() called");
        // Uses the same teardown as host destruction.
        stopAndclean();
    }

    @ReactMethod
    public void isScanning(Promise promise) {
        Log.v(TAG, "isScanning() called");
        // Reports the module's own flag, not a query to the BLE manager.
        promise.resolve(isScanning);
    }

    @ReactMethod
    public void isConnected(Promise promise) {
        Log.v(TAG, "isConnected() called");
        // Connection state comes only from the device field, so a connect that has been started
        // but not yet reported by the callback reads as not connected.
        WritableMap ret = Arguments.createMap();
        if (device != null) {
            ret.putBoolean("connected", true);
            ret.putMap("device", device2WritableMap(device));
        } else {
            ret.putBoolean("connected", false);
        }
        promise.resolve(ret);
    }

    @ReactMethod
    public void isBluetoothEnabled(Promise promise) {
        Log.v(TAG, "isBluetoothEnabled() called");
        promise.resolve(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @ReactMethod
    public void startScan(Promise promise) {
        Log.v(TAG, "startScan() called");
        // A call while a scan is already running changes nothing but still resolves.
        if (!isScanning) {
            Log.v(TAG, "onScanStarted");
            isScanning = true;
            WritableMap map = Arguments.createMap();
            map.putBoolean("isScanning", true);
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(UPDATED_SCAN_STATE_EVENT, map);
            // A fresh list per scan keeps devices from an earlier scan out of both the events and
            // connect's lookup.
            devices = new ArrayList<>();

            BleManager.instance().setBleScanCallback(new BleScanCallback() {
                        @Override
                        public void onBleScan(BleDevice device) {
                            Log.v(TAG, "onBleScan");
                            // Every report is appended, so a device reported twice appears twice;
                            // the whole list is re-sent each time, e.g. after the third report the
                            // event holds three entries.
                            devices.add(device);
                            WritableArray availableDevices = Arguments.createArray();
                            int arrayLength = devices.size();
                            for (int i = 0; i < arrayLength; i++) {
                                availableDevices.pushMap(device2WritableMap(devices.get(i)));
                            }
                            WritableMap map = Arguments.createMap();
                            map.putArray("devices", availableDevices);
                            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit(SCANNED_DEVICES_EVENT, map);
                        }

                        @Override
                        public void onBleScanError(String s) {
                            Log.e(TAG, "onBleScanError " + s);
                            // Only the flag is cleared here; unlike onBleScanFinish, no
                            // UpdatedScanState event is emitted.
                            isScanning = false;
                        }

                        @Override
                        public void onBleScanFinish() {
                            Log.v(TAG, "onBleScanFinish");
                            isScanning = false;
                            WritableMap map = Arguments.createMap();
                            map.putBoolean("isScanning", false);
                            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit(UPDATED_SCAN_STATE_EVENT, map);
                        }
                    });
            // The filter and limit arguments go to the manager unchanged; scan results and its end
            // reach JavaScript only through the callback above.
            BleManager.instance().startScan("TB", "1506", 60000);
        }
        // Resolves at once; devices arrive later as ScannedDevices events.
        promise.resolve(null);
    }

    @ReactMethod
    public void stopScan() {
        Log.v(TAG, "stopScan() called");
        // The manager is only asked to stop when a scan is running, but the flag is cleared either
        // way.
        if(isScanning) {
            Log.v(TAG, "BleManager stopScan() called");
            BleManager.instance().stopScan();
        }
        isScanning = false;
    }

    @ReactMethod
    public void connect(String MACString, Promise promise) {
        Log.v(TAG, "connect() called");
        int status = 0;
        int index = 0;
        // Linear search by address: status becomes 1 on a match and index stays there, e.g. for
        // devices [A, B, C] and the address of B the loop stops with index 1.
        while((status == 0) && (devices != null) && (devices.size() > index)) {
            BleDevice refDevice = devices.get(index);
            if(refDevice.getDevice().getAddress().equals(MACString)) {
                status = 1;
            } else {
                index++;
            }
        }
        //If found, current index has the device instance on the array
        if(status != 0) {
            final BleDevice dvc = devices.get(index);
            // Replaces any earlier connect-change callback, so later changes are reported for this
            // device.
            BleManager.instance().setBleConnectChangeCallback(new BleConnectChangeCallback() {
                        @Override
                        public void onConnectChange(boolean isConnect) {
                            Log.d(TAG, "onConnectChange  " + isConnect);
                            if (isConnect) {
                                onConnect(dvc);
                            } else {
                                onDisconnect();
                            }
                        }
                    });

            // The promise resolves right after the connect is started, before the link is up; the
            // actual connection is signalled by the ConnectedDevice event from onConnect.
            BleManager.instance().connect(false, dvc, 10000);
            promise.resolve(device2WritableMap(dvc));

        } else {
            // Also taken before any scan, since devices is still null then.
            promise.reject(CONNECT_ERROR, "Device not found. Please scan first...");
        }
    }

    @ReactMethod
    public void disconnect()
    {
        Log.v(TAG, "disconnect() called");
        // When nothing is connected the call does nothing.
        if (device != null) {
            Log.v(TAG, "disconnect() called on device");
            Log.v(TAG, "Hb2509Controller disconnectBle() called");
            // The controller is told first, then the manager; onDisconnect must run while device
            // is still set because it builds the event's device map from that field.
            Hb2509Controller.getInstance().disconnectBle(device);
            Log.v(TAG, "BleManager disconnect() called");
            BleManager.instance().disconnect();
            onDisconnect();
            device = null;
        }
    }

    @ReactMethod
    public void sendOnCmd(Promise promise) {
        Log.v(TAG, "keyOn() called");
        // Shared guard order for the command methods: not connected is checked before recovery
        // mode. Resolving only means the command was handed to the controller.
        if(device == null) {
            promise.reject(NOT_CONNECTED_ERROR);
        } else if(isFwRecoveryMode) {
            promise.reject(FW_FAILURE_ERROR);
        } else {
            Hb2509Controller.getInstance().keyOn(device);
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void sendStopCmd(Promise promise) {
        Log.v(TAG, "sendStopCmd() called");
        if(device == null) {
            promise.reject(NOT_CONNECTED_ERROR);
        } else if(isFwRecoveryMode) {
            promise.reject(FW_FAILURE_ERROR);
        } else {
            Hb2509Controller.getInstance().keyOff(device);
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void sendPulsePressCmd(Promise promise) {
        Log.v(TAG, "sendPulsePressCmd() called");
        if(device == null) {
            promise.reject(NOT_CONNECTED_ERROR);
        } else if(isFwRecoveryMode) {
            promise.reject(FW_FAILURE_ERROR);
        } else {
            Hb2509Controller.getInstance().holdPause(device);
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void sendPulseReleaseCmd(Promise promise) {
        Log.v(TAG, "sendPulseReleaseCmd() called");
        if(device == null) {
            promise.reject(NOT_CONNECTED_ERROR);
        } else if(isFwRecoveryMode) {
            promise.reject(FW_FAILURE_ERROR);
        } else {
            Hb2509Controller.getInstance().releasePause(device);
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void sendCleanModeCmd(Integer level, Promise promise) {
        Log.v(TAG, "sendCleanModeCmd() called");
        if(device == null) {
            promise.reject(NOT_CONNECTED_ERROR);
        } else if(isFwRecoveryMode) {
            promise.reject(FW_FAILURE_ERROR);
        } else {
            // level is narrowed with shortValue, so values outside the short range wrap, e.g.
            // 32768 becomes -32768.
            Hb2509Controller.getInstance().keyClean(device, level.shortValue());
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void sendICEModeCmd(Integer level, Promise promise) {
        Log.v(TAG, "sendICEModeCmd() called");
        if(device == null) {
            promise.reject(NOT_CONNECTED_ERROR);
        } else if(isFwRecoveryMode) {
            promise.reject(FW_FAILURE_ERROR);
        } else {
            // Same narrowing of level as the clean command.
            Hb2509Controller.getInstance().keyIce(device, level.shortValue());
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void sendSmoothieModeCmd(Integer level, Promise promise) {
        Log.v(TAG, "sendSmoothieModeCmd() called");
        if(device == null) {
            promise.reject(NOT_CONNECTED_ERROR);
        } else if(isFwRecoveryMode) {
            promise.reject(FW_FAILURE_ERROR);
        } else {
            // Same narrowing of level as the clean command.
            Hb2509Controller.getInstance().keySmoothie(device, level.shortValue());
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void sendSoupsModeCmd(Integer level, Promise promise) {
        Log.v(TAG, "sendSoupsModeCmd() called");
        if(device == null) {
            promise.reject(NOT_CONNECTED_ERROR);
        } else if(isFwRecoveryMode) {
            promise.reject(FW_FAILURE_ERROR);
        } else {
            // Same narrowing of level as the clean command.
            Hb2509Controller.getInstance().keySoups(device, level.shortValue());
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void sendDessertsModeCmd(Integer level, Promise promise) {
        Log.v(TAG, "sendDessertsModeCmd() called");
        if(device == null) {
            promise.reject(NOT_CONNECTED_ERROR);
        } else if(isFwRecoveryMode) {
            promise.reject(FW_FAILURE_ERROR);
        } else {
            // Same narrowing of level as the clean command.
            Hb2509Controller.getInstance().keyDesserts(device, level.shortValue());
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void sendSetGearSpeedCmdWithSpeed(Integer mode, Integer speed, Promise promise) {
        Log.v(TAG, "sendSetGearSpeedCmdWithSpeed() called" + mode + ", " + speed);
        if(device == null) {
            promise.reject(NOT_CONNECTED_ERROR);
        } else if(isFwRecoveryMode) {
            promise.reject(FW_FAILURE_ERROR);
        } else {
            // Both mode and speed are narrowed to short before being sent.
            Hb2509Controller.getInstance().setSpeed(device, mode.shortValue(), speed.shortValue());
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void sendGetStatusCmd(Promise promise) {
        Log.v(TAG, "sendGetStatusCmd() called");
        if(device == null) {
            promise.reject(NOT_CONNECTED_ERROR);
        } else if(isFwRecoveryMode) {
            promise.reject(FW_FAILURE_ERROR);
        } else {
            Log.v(TAG, "Hb2509Controller.getInstance().getStatus() called");
            // The promise stays pending until the controller calls back, and then resolves with
            // the same map shape as the BlenderStatus event.
            Hb2509Controller.getInstance().getStatus(device, new Hb2509GetStatusCallback() {
                @Override
                public void onGetStatusCallback(GetStatusResult getStatusResult) {
                    Log.v(TAG, "onGetStatusCallback() called");
                    promise.resolve(getStatus2WritableMap(getStatusResult));
                }
            });
        }
    }

    @ReactMethod
    public void sendGetVersionCmd(Promise promise) {
        Log.v(TAG, "sendGetVersionCmd() called");
        if(device == null) {
            promise.reject(NOT_CONNECTED_ERROR);
        } else if(isFwRecoveryMode) {
            promise.reject(FW_FAILURE_ERROR);
        } else {
            Hb2509Controller.getInstance().getVersion(device, new Hb2509GetVersionCallback(){
                @Override
                public void onGetVersionCallback(GetVersionResult getVersionResult) {
                    Log.v(TAG, "onGetVersionCallback() called");
                    WritableMap map = Arguments.createMap();
                    // The version string from the result is passed through unchanged under the key
                    // "version".
                    map.putString("version", getVersionResult.getVersion());
                    promise.resolve(map);
                }
            });
        }
    }

    @ReactMethod
    public void sendGetMachineLifeCmd(Promise promise) {
        Log.v(TAG, "sendGetMachineLifeCmd() called");
        if (device == null) {
            promise.reject(NOT_CONNECTED_ERROR);
        } else if(isFwRecoveryMode) {
            promise.reject(FW_FAILURE_ERROR);
        } else {
            Hb2509Controller.getInstance().getMachineLife(device, new Hb2509GetMachineLifeCallback() {
                @Override
                public void controlReceiveData(GetMachineLifeResult getMachineLifeResult) {
                    WritableMap ret = Arguments.createMap();
                    // The value from getMachineLife is returned under the key "second".
                    ret.putInt("second", getMachineLifeResult.getMachineLife());
                    promise.resolve(ret);
                }
            });
        }
    }

    
    @ReactMethod
    public void startProgramUpgrade(String stPath, String bydPath, Promise promise) {
        Log.v(TAG, "startProgramUpgrade() called " + stPath + ", " + bydPath);
        // Unlike the command methods, recovery mode does not block an upgrade; only a missing
        // connection does.
        if(device == null) {
            promise.reject(NOT_CONNECTED_ERROR);
        } else {
            try {
                // Polling stops first so no status requests are sent while the upgrade runs.
                stopStatusTimer();
                this.stPath = stPath;
                this.bydPath = bydPath;
                // Set before the request so a boot-load callback during the upgrade sends a file
                // instead of reporting a failure state.
                isUpgradeRequested = true;
                Hb2509Controller.getInstance().requestUpgrade(device, new Hb2509UpgradeCallback() {
                    @Override
                    public void start() {
                        Log.v(TAG, "Hb2509UpgradeCallback.start ");
                        // The promise only covers the start; the outcome arrives as
                        // FwUpdateSuccess or FwUpdateFailure events.
                        promise.resolve(null);
                    }

                    @Override
                    public void failed(int errorCode, String message) {
                        isUpgradeRequested = false;
                        Log.v(TAG, "Hb2509UpgradeCallback.failed errorCode: " + errorCode + ", message: " + message);
                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(UPGRADE_FAILURE_EVENT, null);
                        // After a failure the manager is disconnected, as it also is after finish.
                        BleManager.instance().disconnect();
                    }

                    @Override
                    public void finish() {
                        isUpgradeRequested = false;
                        Log.v(TAG, "Hb2509UpgradeCallback.finish");
                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(UPGRADE_SUCCESS_EVENT, null);
                        BleManager.instance().disconnect();
                    }

                    @Override
                    public void progress(int progress) {
                        Log.v(TAG, "Hb2509UpgradeCallback.progress " + progress);
                        WritableMap map = Arguments.createMap();
                        // Progress arrives as a whole percentage and JS receives a fraction, e.g.
                        // 45 becomes 0.45. Dividing by 100.0 avoids integer division, which would
                        // give 0 for every value under 100.
                        map.putDouble("progress", progress / 100.0);
                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(UPGRADE_PROGRESS_EVENT, map);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Only exceptions thrown while issuing the request reject the promise; later
                // failures come through the failed callback as events.
                promise.reject(UPGRADE_ERROR, e.toString());
            }
        }
    }

    //We will send the upgrade file based on the recovery state
    private void sendUpgradeFile(String upgradePath) {
        try {
            // A thrown error here emits FwUpdateFailure but leaves isUpgradeRequested set.
            Hb2509Controller.getInstance().sendProgramUpgrade(device, upgradePath);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(UPGRADE_FAILURE_EVENT, null);
        }
    }

    private void notifyBleDataChange()
    {
        // Looks up a fixed service and characteristic pair on the connected peripheral so its
        // notifications reach onBleReceive.
        BluetoothGattCharacteristic characteristic = BleManager.instance()
                .getGattCharacteristic(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                                       UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb"));
        // The lookup yields null when the characteristic cannot be found, and then no
        // notifications are enabled.
        if (characteristic != null) {
            BleManager.instance().setCharacteristicNotification(characteristic, true, false);
        } else {
            Log.e(TAG, "Ensure that the device is correctly connected");
        }
    }

    /**
     * Called from the connect-change callback installed by connect, with the device found there.
     */
    public void onConnect(BleDevice dvc) {
        Log.v(TAG, "onConnect");
        // Set first because device2WritableMap and the status timer read this field.
        device = dvc;
        notifyBleDataChange();
        Log.v(TAG, "BleManager.setBleReceiveDataCallback called");
        BleManager.instance().setBleReceiveDataCallback(new BleReceiveDataCallback() {
            @Override
            public void onBleReceive(BleData data) {
                byte[] value = data.getCharacteristic().getValue();
                Log.d(TAG, "onBleReceive:" + BleBaseUtil.bytes2HexString(value));
                // Each notification's raw bytes go to the controller for parsing; this module does
                // not interpret them itself.
                Hb2509Controller.getInstance().analyzeData(value);
            }
        });

        Log.v(TAG, "BleManager.setSendCmdCallback called");
        Hb2509Controller.getInstance().setSendCmdCallback(new Hb2509SendCmdCallback() {
            @Override
            public void onSendCmdCallback(SendCmdResponse sendCmdResponse) {
                Log.v(TAG, "onSendCmdCallback");
            }
        });

        Log.v(TAG, "BleManager.setBootLoadModeCallback called");
        // Entering boot-load mode puts the module into recovery: commands are refused from now on
        // and polling stops.
        Hb2509Controller.getInstance().setBootLoadModeCallback(new Hb2509BootLoadCallback() {
            @Override
            public void onBootLoadCallback(int errorCode, String errorMessage) {
                Log.v(TAG, "====> DETECTED BLENDER_FAILURE_STATE");
                isFwRecoveryMode = true;
                stopStatusTimer();
                if (isUpgradeRequested) {
                    // Error code 1 sends stPath; any other code, e.g. 2, sends bydPath.
                    if(errorCode == 1) {
                        sendUpgradeFile(stPath);
                    } else {
                        sendUpgradeFile(bydPath);
                    }
                } else {
                    // Without a pending upgrade JavaScript is told the device is in a failure
                    // state.
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit(BLENDER_FAILURE_STATE_EVENT, null);
                }
            }
        });

        WritableMap map = Arguments.createMap();
        // The event carries the same device map that connect resolved with.
        map.putMap("device", device2WritableMap(device));
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(CONNECTED_DEVICE_EVENT, map);

        // No polling in recovery mode, e.g. after initModule(true) or a boot-load report.
        if (!isFwRecoveryMode) {
            startStatusTimer();
        }
    }

    public void onDisconnect() {
        Log.v(TAG, "onDisconnect");
        // Polling stops before device is cleared so no timer tick works with a stale connection.
        stopStatusTimer();
        WritableMap map = Arguments.createMap();
        // If device is already null the event is emitted with an empty map.
        if (device != null) {
            map.putMap("device", device2WritableMap(device));
            device = null;
        }

        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(DISCONNECTED_DEVICE_EVENT, map);
    }

    /**
     * Null while no poll is running; stopStatusTimer and startStatusTimer use that to make both
     * calls repeatable.
     */
    Timer statusTimer;
    public void stopStatusTimer() {
        Log.v(TAG, "stopStatusTimer() called");
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
    }

    public void startStatusTimer() {
        Log.v(TAG, "startStatusTimer");
        // A second start keeps the running timer instead of adding another.
        if (statusTimer != null) {
            Log.v(TAG, "statusTimer already started");
        } else {
            final long STATUS_START_DELAY = 2000;
            final long STATUS_HEARTBEAT = 500;
            statusTimer = new Timer();
            // First run after 2000 ms, then every 500 ms on the Timer's own thread, e.g. polls at
            // 2 s, 2.5 s, 3 s after connect.
            statusTimer.schedule(new TimerTask() {
                public void run() {
                    // Re-checked on each tick because device and recovery mode can change after
                    // the timer was scheduled.
                    if ((device != null) && (!isFwRecoveryMode)) {
                        Log.v(TAG, "timer getStatus");
                        Hb2509Controller.getInstance().getStatus(device, new Hb2509GetStatusCallback() {
                            @Override
                            public void onGetStatusCallback(GetStatusResult getStatusResult) {
                                Log.v(TAG, "onGetStatusCallback ...");
                                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                        .emit(BLENDER_STATUS_EVENT, getStatus2WritableMap(getStatusResult));
                            }
                        });
                    }
                }
            }, STATUS_START_DELAY, STATUS_HEARTBEAT);
        }
    }

    @Override
    public void onHostResume() {
        Log.v(TAG, "onHostResume() called");
    }

    @Override
    public void onHostPause() {
        Log.v(TAG, "onHostPause() called");
    }

    @Override
    public void onHostDestroy() {
        Log.d(TAG, "onHostDestroy");
        // Both host destroy and catalyst destroy run the same teardown.
        stopAndclean();
    }

    @Override
    public void onCatalystInstanceDestroy() {
        Log.d(TAG, "onCatalystInstanceDestroy");
        stopAndclean();
    }

    /**
     * Scanning and polling stop before the disconnect, and the manager is released last because
     * disconnect still calls it.
     */
    public void stopAndclean() {
        Log.v(TAG, "stopAndclean() called");
        stopScan();
        stopStatusTimer();
        disconnect();
        Log.v(TAG, "BleManager release() called");
        BleManager.instance().release();
    }

    //Conversion methods
    private WritableMap device2WritableMap(BleDevice dev) {
        // Builds the device shape shared by ScannedDevices, ConnectedDevice, DisconnectedDevice
        // and the connect result.
        WritableMap map = Arguments.createMap();
        map.putString("name", dev.getName());
        // "UUID" holds the platform device address, the string connect compares against, while
        // "MACString" comes from the device's own getMac.
        map.putString("UUID", dev.getDevice().getAddress());
        map.putString("MACString", dev.getMac());
        map.putInt("RSSI", dev.getRssi());
        return map;
    }

    /**
     * Copies the status result into the shape used by both sendGetStatusCmd and BlenderStatus,
     * with getSpeed exposed as "instantSpeed" and toString as "message".
     */
    private WritableMap getStatus2WritableMap(GetStatusResult getStatusResult) {
        Log.v(TAG, "getStatus2WritableMap " + getStatusResult.toString());
        WritableMap map = Arguments.createMap();
        map.putString("message", getStatusResult.toString());
        map.putInt("mode", getStatusResult.getMode());
        map.putInt("firstStart", getStatusResult.getFirstStart());
        map.putInt("instantSpeed", getStatusResult.getSpeed());
        map.putInt("settingSpeed", getStatusResult.getSettingSpeed());
        map.putInt("time", getStatusResult.getTime());
        map.putInt("motor", getStatusResult.getMotorStatus());
        map.putInt("cup", getStatusResult.getCupStatus());
        map.putInt("pulse", getStatusResult.getPulseStatus());
        map.putInt("error", getStatusResult.getError());
        return map;
    }
}
