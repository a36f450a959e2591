/*
 * Bridges a Bluetooth SPP food-processor SDK to React Native. JavaScript calls the @ReactMethod
 * methods, which forward to the SDK's scan, connection and control managers. The SDK answers
 * through the callback interfaces this class implements, and most of those answers are emitted to
 * JavaScript as named device events. A session runs in order: startScan, then onDeviceFound stores
 * the first match in mBluetoothDevice, then bond or connect use it, after which key commands,
 * polling requests and program updates go to the control manager. A static flag records SDK setup
 * so that onHostResume can redo it after onHostDestroy has released the SDK.
 */
package com.reactlibrary.magimix.cookexpert;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.velrivik.bl1175lib.BTControlManager;
import com.velrivik.bl1175lib.callback.BTBacksUpCallback;
import com.velrivik.bl1175lib.callback.BTControlCallback;
import com.velrivik.bl1175lib.callback.BTGetLifeCallback;
import com.velrivik.bl1175lib.callback.BTGetStatusCallback;
import com.velrivik.bl1175lib.callback.BTGetVersionCallback;
import com.velrivik.bl1175lib.callback.BTUpgradeCallback;
import com.velrivik.lib.spp.bt.BTSdk;
import com.velrivik.lib.spp.bt.scanner.ScanCallback;
import com.velrivik.lib.spp.callbacks.BTConnectCallback;
import com.velrivik.lib.spp.callbacks.BTReceiveCallback;
import com.velrivik.lib.spp.callbacks.BTSendCallback;
import com.velrivik.lib.spp.callbacks.BTSettingChangedCallback;
import com.velrivik.lib.spp.callbacks.BondBluetoothDeviceCallback;
import com.velrivik.lib.spp.entity.SppBluetoothDevice;
import com.velrivik.lib.spp.utils.BleBaseUtil;

public class RNMgxCookExpertModule extends ReactContextBaseJavaModule implements
                                                                       LifecycleEventListener,
                                                                       ScanCallback,
                                                                       BondBluetoothDeviceCallback,
                                                                       BTConnectCallback,
                                                                       BTReceiveCallback,
                                                                       BTSettingChangedCallback,
                                                                       BTControlCallback,
                                                                       BTSendCallback {
    private static final String TAG= RNMgxCookExpertModule.class.getSimpleName();
    /**
     * Handed to the scan manager's name filter in initSdk.
     */
    private static final String PERIPHERAL_NAME_FILTER = "cook expert";
    /**
     * Interval arguments for the polling calls in getStatus, getLife and backups, respectively.
     */
    private static final int GET_STATUS_INTERVAL= 500;
    private static final int GET_LIFE_INTERVAL = 4000;
    private static final int GET_BACKUPS_INTERVAL = 5000;

    private final ReactApplicationContext reactContext;
    /**
     * Static, so all instances share it. initSdk sets it and onHostDestroy clears it, which makes
     * the next onHostResume initialise the SDK again.
     */
    private static boolean _sdk_inited = false;
    /**
     * The target device. The first onDeviceFound result fills it, bond and connect read it, and
     * disconnect clears it so that a later scan can pick a new one.
     */
    private SppBluetoothDevice mBluetoothDevice;

    // Event identifiers
    private static final String SCAN_EVENT = "PeripheralScanned";
    /**
     * JavaScript listeners must subscribe to these exact strings.
     */
    private static final String SCAN_FINISHED_EVENT = "ScanFinished";
    private static final String SCAN_STARTED_EVENT = "ScanStarted";
    private static final String CONNECT_EVENT = "ConnectStatusChanged";
    private static final String BT_SETTING_EVENT = "BTSettingChanged";
    private static final String BACKUPS_EVENT = "BackupsChanged";
    private static final String STATUS_EVENT = "StatusChanged";
    private static final String LIFE_EVENT = "LifeChanged";
    private static final String VERSION_EVENT = "OnVersion";
    /**
     * The four update events come from the upgrade callbacks in startProgramUpdate; only the
     * progress event carries data.
     */
    private static final String UPDATE_START_EVENT = "UpdatedStarted";
    private static final String UPDATE_FAILED_EVENT = "UpdateFailed";
    private static final String UPDATE_ENDED_EVENT = "UpdatedEnded";
    private static final String UPDATE_PROGRESS_EVENT = "UpdateProgess";

    /**
     * Registers for lifecycle events before initialising the SDK; the connect callback is attached
     * later, in onHostResume.
     */
    public RNMgxCookExpertModule(ReactApplicationContext reactContext) {
        super(reactContext);
        Log.v(TAG, "NEW RNMgxCookExpertModule");
        this.reactContext = reactContext;
        reactContext.addLifecycleEventListener(this);
        initSdk();
    }

    /**
     * The flag is set first, then the SDK is initialised with the React context. After that, this
     * module is attached as the scan, bond, Bluetooth-setting, control and send callback.
     */
    protected void initSdk(){
        Log.v(TAG, "initSdk");
        _sdk_inited= true;
        BTSdk.init(reactContext);
        BTSdk.getScanManager().setScanCallback(this);
        BTSdk.getScanManager().setNameFilter(PERIPHERAL_NAME_FILTER);
        BTSdk.getIBTManager().setBondCallback(this);
        BTSdk.getScanManager().setBTSettingChangedCallback(this);
        BTControlManager.getInstance().setBTControlCallback(this);
        BTSdk.getIBTManager().setSendCallback(this);
    }

    @Override
  public String getName() {
    return "RNMgxCookExpert";
  }

  /**
   * 模块初始化
   */
    @ReactMethod
    public void initModule() {
        Log.v(TAG, "initModule() called");
        if (!BTSdk.getIBTManager().isBluetoothEnabled()) {	// 蓝牙是否打开
            BTSdk.getIBTManager().enableBluetooth();		// 打开蓝牙
        }
    }

    /**
     * 打开蓝牙
     */
    @ReactMethod
    public void enableBluetooth() {
        Log.v(TAG, "enableBluetooth() called");
        BTSdk.getIBTManager().enableBluetooth();
    }

    /**
     * 查询蓝牙是否打开
     */
    @ReactMethod
    public void isBluetoothEnabled(Promise promise){
        Log.v(TAG, "isBluetoothEnabled() called");
        promise.resolve(BTSdk.getIBTManager().isBluetoothEnabled());
    }

    /**
     * 开启蓝牙扫描
     * @param duration 蓝牙扫描持续时间
     */
    @ReactMethod
    public void startScan(Integer duration){
        Log.v(TAG, "startScan(" + duration + ") called");
        // Results arrive asynchronously through onScanStart, onDeviceFound and onScanFinish.
        BTSdk.getScanManager().startScan(duration);
    }

    /**
     * 停止蓝牙扫描
     */
    @ReactMethod
    public void stopScan(){
        Log.v(TAG, "stopScan() called");
        // Does nothing when the SDK has no scan manager to return.
        if (BTSdk.getScanManager() != null) {
            BTSdk.getScanManager().stopScan();
        }
    }

    /**
     * 配对蓝牙 可以通过回调查询是否成功
     */
    @ReactMethod
    public void bond(Promise promise) {
        Log.v(TAG, "bond() called");
        // The promise resolves as soon as pairing is requested. The outcome reaches onBondResult,
        // which only logs it, so JavaScript receives no bond result.
        if (mBluetoothDevice != null) {
            BTSdk.getIBTManager().pairFoodProcessor(mBluetoothDevice.getBluetoothDevice());
            promise.resolve(null);
        } else {
            promise.reject("BondError", "No food processor found to connect to. Scan first a peripheral and then call bond().");
        }
    }

    /**
     * 连接扫描到的蓝牙设备
     */
    @ReactMethod
    public void connect(Promise promise) {
        Log.v(TAG, "connect() called");
        // Rejects until a scan has found a device. Resolving only means the request was sent; the
        // link state arrives later as a ConnectStatusChanged event from onBluetoothConnectChange.
        if (mBluetoothDevice == null) {
            promise.reject("ConnectError", "BluetoothDevice is null");
        } else {
            BTSdk.getIBTManager().connect(mBluetoothDevice.getBluetoothDevice(), true);
            promise.resolve(null);
        }
    }

    /**
     * 断开蓝牙，释放资源
     */
    @ReactMethod
    public void disconnect() {
        Log.v(TAG, "disconnect() called");
        BTSdk.getIBTManager().disconnect();
        // Clearing the field lets onDeviceFound accept a new target on the next scan.
        mBluetoothDevice= null;
    }

    /**
     * 发送按下确认键操作
     */
    @ReactMethod
    public void keyOk() {
        Log.v(TAG, "keyOk() called");
        BTControlManager.getInstance().keyOk();
    }

    /**
     * 发送按下向右操作
     * @param steps 向右操作执行的次数
     */
    @ReactMethod
    public void keyRight(int steps) {
        Log.v(TAG, "keyRight(" + steps + ") called");
        // Sends one key command per step, so 0 or fewer steps send nothing; keyRDown and keyLeft
        // loop the same way.
        for (int i=0; i< steps; i++) {
            BTControlManager.getInstance().keyRight();
        }
    }

    /**
     * 发送按下向右长按操作
     * @param steps 向右长按操作执行的次数
     */
    @ReactMethod
    public void keyRDown(int steps) {
        Log.v(TAG, "keyRDown(" + steps + ") called");
        for (int i=0; i< steps; i++) {
            BTControlManager.getInstance().keyRDown();
        }
    }

    /**
     * 发送向左长按操作
     */
    @ReactMethod
    public void keyLDown() {
        Log.v(TAG, "keyLDown() called");
        BTControlManager.getInstance().keyLDown();
    }

    /**
     * 发送按下向左操作
     * @param steps 向左操作执行的次数
     */
    @ReactMethod
    public void keyLeft(int steps) {
        Log.v(TAG, "keyLeft(" + steps + ") called");
        for (int i=0; i< steps; i++) {
            BTControlManager.getInstance().keyLeft();
        }
    }

    /**
     * 发送按下返回操作
     */
    @ReactMethod
    public void keyBack() {
        Log.v(TAG, "keyBack() called");
        BTControlManager.getInstance().keyBack();
    }

    /**
     * 发送按下停止操作
     */
    @ReactMethod
    public void keyStop() {
        Log.v(TAG, "keyStop() called");
        BTControlManager.getInstance().keyStop();
    }

    /**
     * 发送按下自动程序操作
     */
    @ReactMethod
    public void keyAuto() {
        Log.v(TAG, "keyAuto() called");
        BTControlManager.getInstance().keyAuto();
    }

    /**
     * 发送按下脉冲操作
     */
    @ReactMethod
    public void keyPulse() {
        Log.v(TAG, "keyPulse() called");
        BTControlManager.getInstance().keyPulse();
    }

    /**
     * 发送松开脉冲操作
     */
    @ReactMethod
    public void keyPulseUp() {
        Log.v(TAG, "keyPulseUp() called");
        BTControlManager.getInstance().keyPulseUp();
    }

    /**
     * 发送获取备份数据操作，间隔指定毫秒数
     */
    @ReactMethod
    public void backups() {
        Log.v(TAG, "backups() called");
        // Each data reply the SDK passes here is logged as hex and emitted with every byte as 0 to
        // 255. getStatus and getLife follow the same pattern with their own intervals and events.
        BTControlManager.getInstance().backups(GET_BACKUPS_INTERVAL, new BTBacksUpCallback() {
            @Override
            public void dataCallback(byte[] data) {
                Log.v(TAG, "backups:" + BleBaseUtil.bytes2HexString(data));
                reactContext.getJSModule(RCTDeviceEventEmitter.class).
                        emit(BACKUPS_EVENT, bytes2WritableArray(data));
            }
        });
    }

    /**
     * 发送获取部分状态操作，间隔指定毫秒数
     */
    @ReactMethod
    public void getStatus() {
        Log.v(TAG, "getStatus() called");
        BTControlManager.getInstance().getStatus(GET_STATUS_INTERVAL, new BTGetStatusCallback() {
            @Override
            public void dataCallback(byte[] data) {
                Log.v(TAG, "getStatus:" + BleBaseUtil.bytes2HexString(data));
                reactContext.getJSModule(RCTDeviceEventEmitter.class).
                        emit(STATUS_EVENT,  bytes2WritableArray(data));
            }
        });
    }

    /**
     * 发送获取产品有用寿命操作，间隔指定毫秒数
     */
    @ReactMethod
    public void getLife() {
        Log.v(TAG, "getLife() called");
        BTControlManager.getInstance().getLife(GET_LIFE_INTERVAL, new BTGetLifeCallback() {
            @Override
            public void dataCallback(byte[] data) {
                Log.v(TAG, "getLife:" + BleBaseUtil.bytes2HexString(data));
                reactContext.getJSModule(RCTDeviceEventEmitter.class).
                        emit(LIFE_EVENT, bytes2WritableArray(data));
            }
        });
    }

    /**
     * 查询产品版本
     */
    @ReactMethod
    public void getVersion() {
        Log.v(TAG, "getVersion() called");
        // Unlike the polling calls, no interval is passed here.
        BTControlManager.getInstance().getVersion(new BTGetVersionCallback() {
            @Override
            public void dataCallback(byte[] data) {
                Log.v(TAG, "getVersion:" + BleBaseUtil.bytes2HexString(data));
                reactContext.getJSModule(RCTDeviceEventEmitter.class).
                        emit(VERSION_EVENT, bytes2WritableArray(data));
            }
        });
    }

    /**
     * 开启程序升级
     * @param url
     */
    @ReactMethod
    public void startProgramUpdate(String url) {
        Log.v(TAG, "startProgramUpdate(" + url + ") called");

        // Each upgrade stage is forwarded as its own event. start, failed and finish emit an empty
        // map, while progress emits {progress: i}.
        BTControlManager.getInstance().startProgramUpdate(url, new BTUpgradeCallback() {
            @Override
            public void start() {
                WritableMap parmas = Arguments.createMap();
                reactContext.getJSModule(RCTDeviceEventEmitter.class).
                        emit(UPDATE_START_EVENT, parmas);
            }

            @Override
            public void failed() {
                WritableMap parmas = Arguments.createMap();
                reactContext.getJSModule(RCTDeviceEventEmitter.class).
                        emit(UPDATE_FAILED_EVENT, parmas);
            }

            @Override
            public void finish() {
                WritableMap parmas = Arguments.createMap();
                reactContext.getJSModule(RCTDeviceEventEmitter.class).
                        emit(UPDATE_ENDED_EVENT, parmas);
            }

            @Override
            public void progress(int i) {
                WritableMap parmas = Arguments.createMap();
                parmas.putInt("progress", i);
                reactContext.getJSModule(RCTDeviceEventEmitter.class).
                        emit(UPDATE_PROGRESS_EVENT, parmas);
            }
        });
    }

    @ReactMethod
    public void stopProgramUpdate() {
        Log.v(TAG, "stopProgramUpdate() called");
        BTControlManager.getInstance().cancelProgramUpdate();
    }

    /**
     * 设置程序上位机手机名称
     */
    @ReactMethod
    public void setPhoneName(String name) {
        Log.v(TAG, "setPhoneName(" + name + ") called");
        BTControlManager.getInstance().setPhoneName(name);
    }

    /**
     * 发送烹饪工作设置操作
     */
    @ReactMethod
    public void setStatus(ReadableArray arr) {
        Log.v(TAG, "setStatus(" + arr + ") called " + ReadableArray2bytes(arr));
        // ReadableArray2bytes narrows each JavaScript number to a byte; the log line converts the
        // array a second time.
        BTControlManager.getInstance().setStatus(ReadableArray2bytes(arr));
    }

    // ScanCallback overrides:

    @Override
    public void onDeviceFound(SppBluetoothDevice bluetoothDevice) {
        Log.v(TAG, "found device: " + bluetoothDevice.getBluetoothDevice().getName());
        // Only the first device found becomes the target and is reported with its name. Later
        // finds are only logged until disconnect clears the field.
        if (mBluetoothDevice == null) {
            mBluetoothDevice= bluetoothDevice;
            WritableMap parmas = Arguments.createMap();
            parmas.putString("name", bluetoothDevice.getBluetoothDevice().getName());
            reactContext.getJSModule(RCTDeviceEventEmitter.class).
                    emit(SCAN_EVENT, parmas);
        }
    }

    @Override
    public void onScanFinish() {
        Log.v(TAG, "Finish scan");
        // Scan start and finish carry no data, so an empty map is emitted.
        WritableMap parmas = Arguments.createMap();
        reactContext.getJSModule(RCTDeviceEventEmitter.class).
                emit(SCAN_FINISHED_EVENT, parmas);
    }

    @Override
    public void onScanStart() {
        Log.v(TAG, "Start scan");
        WritableMap parmas = Arguments.createMap();
        reactContext.getJSModule(RCTDeviceEventEmitter.class).
                emit(SCAN_STARTED_EVENT, parmas);
    }

    // BondBluetoothDeviceCallback overrides:

    /**
     * 配对蓝牙结果回调
     * @param bluetoothDevice
     * @param isOk
     */
    @Override
    public void onBondResult(BluetoothDevice bluetoothDevice, boolean isOk){
        // Only logs the result; nothing is sent to JavaScript.
        Log.v(TAG, "Bond result:"+bluetoothDevice.getName()+"==="+isOk);
    }

    // BTConnectCallback overrides

    @Override
    public void onBluetoothConnectChange(BluetoothDevice bluetoothDevice, int status) {
        // Changes reported without a device are dropped. Otherwise the SDK's status integer
        // reaches JavaScript unchanged as "status".
        if (bluetoothDevice == null) {
            return;
        }
        WritableMap parmas = Arguments.createMap();
        parmas.putInt("status", status);
        reactContext.getJSModule(RCTDeviceEventEmitter.class).
                emit(CONNECT_EVENT, parmas);
    }

    // BTReceiveCallback overrides:

    @Override
    public void onBTReceive(byte[] bytes) {
        // Received data is only logged as hex, not forwarded.
        Log.v(TAG, "Receive data:" + BleBaseUtil.bytes2HexString(bytes));

    }

    // BTSettingChangedCallback overrides:

    /**
     * @param state	true  蓝牙开启
     *              false 蓝牙关闭
     */
    @Override
    public void bluetoothSettingChanged(boolean state) {
        // Reports Bluetooth being switched on or off as {enabled: state}.
        WritableMap parmas = Arguments.createMap();
        parmas.putBoolean("enabled",state);
        reactContext.getJSModule(RCTDeviceEventEmitter.class).
                emit(BT_SETTING_EVENT, parmas);
    }

    // BTControlCallback overrides:

    /**
     * 监听透传蓝牙数据回调
     */
    @Override
    public void controlReceiveData(byte[] bytes) {

    }

    // BTSendCallback overrides:

    /**
     * @param state	 返回发送的状态 true表示成功 false表示失败
     * @param data
     */
    @Override
    public void onBTSend(boolean state, byte[] data) {
    }

    // LifecycleEventListener methods:

    @Override
    public void onHostResume() {
        Log.v(TAG, "onHostResume");
        // Re-initialises the SDK after onHostDestroy has cleared the flag.
        if (!_sdk_inited) {
            initSdk();
        }
        // The connect callback is attached on every resume rather than in initSdk, so connection
        // events reach this module from the first resume on.
        BTSdk.getIBTManager().setConnectCallback(this);
    }

    @Override
    public void onHostPause() {
        Log.v(TAG, "onHostPause");
    }

    /**
     * 最后的清理。
     */
    @Override
    public void onHostDestroy() {
        Log.v(TAG, "onHostDestroy");
        // Clearing the static flag makes the next resume run initSdk again.
        _sdk_inited = false;
        // With a device held, the module disconnects and emits a disconnected status itself, so
        // JavaScript sees the link end before the SDK is released.
        if (mBluetoothDevice != null) {
            // We leave fields clean:
            disconnect();
            WritableMap parmas = Arguments.createMap();
            parmas.putInt("status", STATE_DISCONNECTED);
            reactContext.getJSModule(RCTDeviceEventEmitter.class).
                    emit(CONNECT_EVENT, parmas);
        }
        // The control manager is released before the SDK.
        BTControlManager.getInstance().release();
        BTSdk.release();
    }


    private WritableArray bytes2WritableArray(byte[] in) {
        WritableArray out = Arguments.createArray();
        for (int i= 0; i<in.length; i++) {
            // & 0xff maps signed bytes to 0 to 255, so 0xC8 reaches JavaScript as 200 rather than
            // -56.
            out.pushInt(in[i]&0xff);
        }
        return out;
    }

    private byte[] ReadableArray2bytes(ReadableArray in) {
        // Gives one byte per element, in order; an empty array gives an empty byte array.
        byte[] out = new byte[in.size()];
        for (int i= 0; i<in.size(); i++) {
            // The cast keeps the low 8 bits: 200 becomes -56 (0xC8), 256 becomes 0.
            out[i]=  (byte) in.getInt(i);
        }
        return out;
    }

}
