/*
 * Singleton that owns the Bluetooth LE link: it scans through a BleScanner, keeps one GATT
 * connection, runs characteristic writes one at a time from a queue, and passes events to the app
 * callbacks on the main thread. The package-private on* methods, some called from BleScanner, turn
 * events into Handler messages, and handleMessage hands each one to whichever callback is set.
 * Sending is a chain: send queues an item, sendNext starts it on a single-thread executor,
 * onCharacteristicWrite posts MSG_SEND, and the handler calls sendNext for the next item. init
 * must run before sending or connecting does anything, and release undoes it.
 */
package com.velrivik.lib.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.velrivik.lib.ble.callbacks.BleConnectChangeCallback;
import com.velrivik.lib.ble.callbacks.BleMtuChangedCallback;
import com.velrivik.lib.ble.callbacks.BleReceiveDataCallback;
import com.velrivik.lib.ble.callbacks.BleScanCallback;
import com.velrivik.lib.ble.entity.BleData;
import com.velrivik.lib.ble.entity.BleDevice;
import com.velrivik.lib.ble.entity.BleFilter;
import com.velrivik.lib.ble.util.BleLog;

import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleManager {
    /**
     * Created lazily by instance().
     */
    private static BleManager sBleManager;
    private BluetoothAdapter bleAdapter;
    private Context mContext;
    //管理器是否已初始化
    private boolean init;
    //当前发送序列
    private BleData currentSend;
    //连接上的设备
    private BluetoothDevice bluetoothDevice;
    //是否已连接
    private boolean connected;
    /**
     * True from connect until connectStatusChange, disconnect or the timeout clears it; while it
     * is set, further connect calls are ignored.
     */
    private boolean isConnecting;

    /**
     * Created once in init with a reference back to this manager, and passed to every connectGatt
     * call made by connect.
     */
    private BluetoothConnectCallback mConnectCallback;
    /**
     * Null before the first connect and after disconnect.
     */
    private BluetoothGatt gatt;
    /**
     * Built in init; the startScan overloads and stopScan do nothing while it is null.
     */
    private BleScanner mBleScanner;
    //发送数据线程池
    private ExecutorService threadExecutor;
    //数据发送队列
    private Vector<BleData> mSendDataList = new Vector<>();
    //发送延时
    private long sendDelay = 80;
    //扫描状态回调
    private BleScanCallback mBleScanCallback;

    //连接状态回调
    private BleConnectChangeCallback mBleConnectChangeCallback;
    /**
     * Gets the data that onCharacteristicRead posts as MSG_REC.
     */
    private BleReceiveDataCallback mBleReceiveDataCallback;

    //Mtu修改回调
    private BleMtuChangedCallback mtuChangedCallback;

    /**
     * Message codes for mHandler; each on* method posts one of them, so the app callbacks run on
     * the main looper.
     */
    public static final int MSG_SCAN = 1;
    public static final int MSG_SCAN_ERROR = 2;
    public static final int MSG_CONNECT = 3;
    public static final int MSG_SEND = 4;
    public static final int MSG_REC = 5;
    public static final int MSG_MTU = 6;
    public static final int MSG_SCAN_FINISH = 7;

    /**
     * Bound to the main looper, so every callback in handleMessage runs on the main thread,
     * whatever thread posted the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT:
                    if (mBleConnectChangeCallback != null) {
                        // Reports the connected flag as it stands when the message is handled, not
                        // its value when the message was posted.
                        mBleConnectChangeCallback.onConnectChange(connected);
                    }
                    break;
                case MSG_SCAN:
                    // A payload that is not a BleDevice is ignored.
                    if (mBleScanCallback != null && msg.obj instanceof BleDevice) {
                        mBleScanCallback.onBleScan((BleDevice) msg.obj);
                    }
                    break;
                case MSG_SCAN_ERROR:
                    if (mBleScanCallback != null) {
                        // The payload is the error text built by onScanError.
                        mBleScanCallback.onBleScanError(msg.obj.toString());
                    }
                    break;
                case MSG_SCAN_FINISH:
                    if (mBleScanCallback != null) {
                        mBleScanCallback.onBleScanFinish();
                    }
                    break;
                case MSG_SEND:
                    // The next queued write starts before this one is reported, so the queue keeps
                    // moving even if the send callback throws.
                    sendNext();
                    if (msg.obj instanceof BleData) {
                        BleData bleData = (BleData) msg.obj;
                        if (bleData.getCallback() != null) {
                            bleData.getCallback().onBleSendData(bleData);
                        }
                    }
                    break;
                case MSG_REC:
                    if (mBleReceiveDataCallback != null) {
                        mBleReceiveDataCallback.onBleReceive((BleData) msg.obj);
                    }
                    break;
                case MSG_MTU:
                    if (mtuChangedCallback != null) {
                        // arg1 carries the MTU and arg2 the GATT status; success means the status
                        // equals GATT_SUCCESS (0).
                        mtuChangedCallback.onMtuChanged(msg.arg2 == BluetoothGatt.GATT_SUCCESS, msg.arg1, msg.arg2);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posted by connect with a delay of timeOutSecond seconds; connectStatusChange and disconnect
     * remove it, so it runs only if neither has happened by then.
     */
    private Runnable connectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Only a connect that is still pending gets torn down.
            if (isConnecting) {
                isConnecting = false;
                gatt.disconnect();
                gatt.close();
                connected = false;
                // Going through connectStatusChange gives the app a MSG_CONNECT with false.
                connectStatusChange(connected);
            }
        }
    };

    private BleManager() {

    }

    /**
     * Double-checked creation: the class lock is taken only while no instance exists.
     */
    public static BleManager instance() {
        if (sBleManager == null) {
            synchronized (BleManager.class) {
                if (sBleManager == null) {
                    sBleManager = new BleManager();
                }
            }
        }
        return sBleManager;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    /**
     * Package-private access to the queue itself, not a copy.
     */
    Vector<BleData> getSendList() {
        return mSendDataList;
    }

    public void setBleScanCallback(BleScanCallback bleScanCallback) {
        mBleScanCallback = bleScanCallback;
    }

    public void setBleConnectChangeCallback(BleConnectChangeCallback bleConnectChangeCallback) {
        mBleConnectChangeCallback = bleConnectChangeCallback;
    }

    public void setBleReceiveDataCallback(BleReceiveDataCallback bleReceiveDataCallback) {
        mBleReceiveDataCallback = bleReceiveDataCallback;
    }

    public void setMtuChangedCallback(BleMtuChangedCallback mtuChangedCallback) {
        this.mtuChangedCallback = mtuChangedCallback;
    }

    /**
     * Runs once until release; later calls are ignored, even with another context. The adapter
     * comes from the BluetoothManager system service of the application context.
     */
    public void init(Context context) {
        if (!init) {
            init = true;
            mContext = context;
            mBleScanner = new BleScanner(mContext, this);
            BluetoothManager bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            bleAdapter = bluetoothManager.getAdapter();
            mConnectCallback = new BluetoothConnectCallback(this);
        }
    }

    /**
     * Pending messages are removed first, then the link and the scan stop. stopScan runs while
     * init is still true, so a scan in progress still posts MSG_SCAN_FINISH after the purge.
     */
    public void release() {
        if (init) {
            mHandler.removeCallbacksAndMessages(null);
            mContext = null;
            disconnect();
            if (mBleScanner != null) {
                mBleScanner.stopScan();
            }
            // The next instance() returns a new manager that has not been initialised.
            sBleManager = null;
            init = false;
        }
    }

    public List<BluetoothGattService> getServices() {
        return gatt.getServices();
    }

    public List<BluetoothGattCharacteristic> getCharacteristics(UUID serviceUUID) {
        // Null, as in getGattCharacteristic, without a link or before the service is discovered.
        if (gatt == null || gatt.getService(serviceUUID) == null) {
            return null;
        }
        return gatt.getService(serviceUUID).getCharacteristics();
    }

    BluetoothGatt getGatt() {
        return gatt;
    }

    void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Without an adapter or a link, this only logs a line. enable is applied last, on the local
     * GATT; when notification is false no descriptor is written, so only that local setting
     * changes.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable, boolean notification) {
        if (bleAdapter == null || gatt == null) {
            BleLog.i("BluetoothAdapter not initialized");
            return;
        }
        if (notification) {
            // Only the client configuration descriptor (0x2902) gets the notification-enable
            // value: it is the one that turns notifications on, and a second descriptor write
            // issued before the first completes would be refused.
            List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
            for (BluetoothGattDescriptor dp : descriptors) {
                if (!dp.getUuid().equals(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))) {
                    continue;
                }
                dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(dp);
            }
        }
        gatt.setCharacteristicNotification(characteristic, enable);
    }

    /**
     * Sets the UUID filter and leaves any manufacturer filter from an earlier call in place.
     */
    public void startScan(BleFilter bleFilter, int timeoutSecond) {
        if (mBleScanner != null) {
            mBleScanner.setUuidFilter(bleFilter);
            mBleScanner.start(timeoutSecond);
        }
    }

    /**
     * Matching needs both strings to be non-empty (see BleScanner.doFilter); the UUID filter set
     * by another overload stays as it was.
     */
    public void startScan(String headFilter, String codeFilter, int timeout) {
        if (mBleScanner != null) {
            mBleScanner.setManufacturerFilter(headFilter, codeFilter);
            mBleScanner.start(timeout);
        }
    }

    /**
     * Clears only the UUID filter; a manufacturer filter set earlier stays active for this scan.
     */
    public void startScan(int timeout) {
        if (mBleScanner != null) {
            mBleScanner.setUuidFilter(null);
            mBleScanner.start(timeout);
        }
    }

    public void stopScan() {
        if (mBleScanner != null) {
            mBleScanner.stopScan();
        }
    }

    public void disconnect() {
        // Queued sends are dropped without callbacks. shutdownNow interrupts a send that is
        // running, and no MSG_CONNECT is posted from here. A pending connect ends with it, so a
        // later connect is not ignored.
        mHandler.removeCallbacks(connectTimeoutRunnable);
        isConnecting = false;
        mSendDataList.clear();
        // A write dropped by shutdownNow never reports, so nothing counts as in flight.
        currentSend = null;
        if (threadExecutor != null) {
            threadExecutor.shutdownNow();
            threadExecutor = null;
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        connected = false;
    }

    /**
     * Also returns null when the service is found but holds no characteristic with that UUID.
     */
    public BluetoothGattCharacteristic getGattCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        if (gatt == null || gatt.getService(serviceUUID) == null) {
            return null;
        }
        BleLog.i("getGattCharacteristic");

        return gatt.getService(serviceUUID).getCharacteristic(characteristicUUID);
    }

    /**
     * Same lookup, but the write type is set on the characteristic that is found, so later writes
     * through that object use it; a null result is returned as it is.
     */
    public BluetoothGattCharacteristic getGattCharacteristic(UUID serviceUUID, UUID characteristicUUID, int writeType) {
        if (gatt == null || gatt.getService(serviceUUID) == null) {
            return null;
        }
        BluetoothGattCharacteristic gattCharacteristic = gatt.getService(serviceUUID).getCharacteristic(characteristicUUID);
        if (gattCharacteristic != null) {
            gattCharacteristic.setWriteType(writeType);
        }
        BleLog.i("getGattCharacteristic");
        return gattCharacteristic;
    }

    /**
     * Synchronized like sendNext, so adding an item and checking for a write in flight cannot
     * interleave with a queue step. Before init the item is dropped with no callback.
     */
    public synchronized void send(BleData bleData) {
        if (!init) {
            BleLog.i("Please init first");
            return;
        }
        // An item starts at once only when no write is in flight; later items wait until the
        // MSG_SEND of the write in flight calls sendNext.
        mSendDataList.add(bleData);
        if (currentSend == null) {
            sendNext();
        }
    }

    /**
     * Ignored when device is null or a connect is still pending. The timeout is scheduled only
     * once connectGatt returns a GATT object; for example, timeOutSecond 10 gives a 10000 ms
     * delay.
     */
    public synchronized void connect(boolean autoConnect, BleDevice device, int timeOutSecond) {
        if (!init) {
            BleLog.i("Please init first");
            return;
        }
        if (device != null && !isConnecting) {
            // A link left open by an earlier connect is dropped and closed before the new one.
            if (gatt != null) {
                disconnect();
            }
            isConnecting = true;
            // The address of the given device is looked up again on this manager's adapter.
            bluetoothDevice = bleAdapter.getRemoteDevice(device.getDevice().getAddress());
            if (bluetoothDevice == null) {
                BleLog.i("Device not found.  Unable to connect.");
                connected = false;
                // Both failure paths report false through connectStatusChange, which also clears
                // isConnecting.
                connectStatusChange(connected);
                return;
            }
            // mConnectCallback gets this link's events; connected stays false until
            // connectStatusChange is called with true.
            gatt = bluetoothDevice.connectGatt(mContext.getApplicationContext(), autoConnect, mConnectCallback);
            BleLog.i(bluetoothDevice.getName() + "==BLE connect==" + gatt);
            if (gatt == null) {
                BleLog.i("connectGatt.  Unable to connect.");
                connected = false;
                connectStatusChange(connected);
                return;
            }
            mHandler.postDelayed(connectTimeoutRunnable, timeOutSecond * 1000);
        }
    }

    public boolean requestMtu(int mtu) {
        return requestMtu(mtu, null);
    }

    /**
     * The given callback replaces any callback set earlier, even when it is null, as it is from
     * the one-argument form. Without a link this returns false.
     */
    public boolean requestMtu(int mtu, BleMtuChangedCallback callback) {
        mtuChangedCallback = callback;
        if (gatt != null) {
            return gatt.requestMtu(mtu);
        }
        return false;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Takes the head of the queue as the write in flight. With no link, the item is failed with
     * "Ble disconnect" and posted as MSG_SEND, whose handler calls sendNext again; three items
     * queued while disconnected give three failure callbacks, one message apart. Otherwise the
     * item runs on a single-thread executor, which is rebuilt after disconnect has shut it down.
     */
    private synchronized void sendNext() {
        if (!init || mSendDataList.isEmpty()) {
            // Clearing currentSend here lets the next send start at once.
            currentSend = null;
            return;
        }
        currentSend = mSendDataList.remove(0);
        if (!isConnected()) {
            currentSend.setSendResult(false);
            currentSend.setErrorDes("Ble disconnect");
            Message msg = mHandler.obtainMessage(MSG_SEND);
            msg.obj = currentSend;
            mHandler.sendMessage(msg);
            return;
        }
        if (threadExecutor == null || threadExecutor.isShutdown()) {
            threadExecutor = Executors.newSingleThreadExecutor();
        }
        threadExecutor.execute(new SendRunnable(currentSend, this));
    }

    /**
     * Ends the pending connect, records the state, notifies the app and cancels the connect
     * timeout.
     */
    void connectStatusChange(boolean isConnected) {
        if (!init) {
            return;
        }
        isConnecting = false;
        connected = isConnected;
        mHandler.sendEmptyMessage(MSG_CONNECT);
        mHandler.removeCallbacks(connectTimeoutRunnable);
    }

    /**
     * Like the other on* methods, this returns without posting after release, so no callback fires
     * on a released manager.
     */
    void onCharacteristicRead(BleData bleData) {
        if (!init) {
            return;
        }
        Message msg = mHandler.obtainMessage(MSG_REC);
        msg.obj = bleData;
        mHandler.sendMessage(msg);
    }

    /**
     * Marks the write in flight with its characteristic and result, then posts MSG_SEND, which
     * reports it and moves the queue on.
     */
    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, boolean isSuccess) {
        if (!init) {
            return;
        }
        currentSend.setCharacteristic(characteristic);
        currentSend.setSendResult(isSuccess);
        Message msg = mHandler.obtainMessage(MSG_SEND);
        msg.obj = currentSend;
        mHandler.sendMessage(msg);
    }

    void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if (!init) {
            return;
        }
        Message msg = mHandler.obtainMessage(MSG_MTU);
        msg.arg1 = mtu;
        msg.arg2 = status;
        mHandler.sendMessage(msg);
    }

    void onScanError(String errorMsg) {
        if (!init) {
            return;
        }
        Message msg = mHandler.obtainMessage(MSG_SCAN_ERROR);
        msg.obj = errorMsg;
        mHandler.sendMessage(msg);
    }

    void onScanFinish() {
        if (!init) {
            return;
        }
        mHandler.sendEmptyMessage(MSG_SCAN_FINISH);
    }

    void onScanResult(BleDevice device) {
        if (!init) {
            return;
        }
        Message msg = mHandler.obtainMessage(MSG_SCAN);
        msg.obj = device;
        mHandler.sendMessage(msg);
    }

    public long getSendDelay() {
        return sendDelay;
    }

    /**
     * Values below 10 are raised to 10: 5 becomes 10, while 80 stays 80.
     */
    public void setSendDelay(long sendDelay) {
        this.sendDelay = sendDelay;
        if (sendDelay < 10) {
            this.sendDelay = 10;
        }
    }

    /**
     * Returns whether the GATT accepted the read request; false when there is no link or no
     * characteristic.
     */
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (gatt == null || characteristic == null) {
            return false;
        }
        Log.i("BLE", "readCharacteristic");

        return gatt.readCharacteristic(characteristic);
    }

    /**
     * A new list of the devices found since the last scan started, one per MAC; null before init.
     */
    public List<BleDevice> getScanDevices() {
        return mBleScanner == null ? null : mBleScanner.getDevices();
    }

    /**
     * Sets the static BleLog.openLog flag.
     */
    public void openLog(Boolean isOpen) {
        BleLog.openLog = isOpen;
    }
}
