/*
 * Manages one classic-Bluetooth serial link. connect starts BTConnectRunnable on a new thread, and
 * its result comes back as a message on a main-looper handler. The handler records the state,
 * notifies the listener, and then starts a single read thread or, after a drop, schedules a
 * reconnect when autoConnect is set. The same handler holds the socket and streams that the
 * workers share, and relays received bytes (what 3) and write results (what 2) to callbacks on the
 * main thread. init must come first, since it sets the adapter and context and registers the
 * receiver that release unregisters.
 */
package com.velrivik.lib.spp.bt.control;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.velrivik.lib.spp.callbacks.BTConnectCallback;
import com.velrivik.lib.spp.callbacks.BTReceiveCallback;
import com.velrivik.lib.spp.callbacks.BTSendCallback;
import com.velrivik.lib.spp.callbacks.BondBluetoothDeviceCallback;
import com.velrivik.lib.spp.utils.BTThreadPool;
import com.velrivik.lib.spp.utils.StreamUtil;

import java.lang.reflect.Method;

public class BTManager implements IBTManager {

    private BluetoothAdapter adapter; //蓝牙适配器
    private BluetoothDevice device;//目标设备
    private boolean autoConnect;//是否需要断线自动重连
    private boolean reading;//是否正在循环读取数据

    /**
     * startReading puts back 1024 if this has been set to 0.
     */
    private int readLength = 1024;//读取buffer长度

    private String pin = "0000";//配对码
    /**
     * Set to CONNECTING by connect, then from what-1 messages, and to DISCONNECTED by disconnect.
     */
    private int connectState = BTConnectCallback.STATE_NONE;//设备当前蓝牙连接状态
    /**
     * Milliseconds: 10 * 1000 gives 10 s between a drop and the reconnect attempt.
     */
    private int autoConnectDelay = 10 * 1000;//自动重连的时间间隔

    private Context context;//界面上下文
    private BondBluetoothDeviceCallback bondCallback;//配对回调

    private BTReceiveCallback receiveCallback;//蓝牙接收数据回调方法

    private BTSendCallback sendCallback;//蓝牙发送数据回调方法

    private BTConnectCallback connectCallback;//连接状态监听

    /**
     * Built on the main looper, so every branch below runs on the main thread whichever worker
     * posted the message.
     */
    private BTMessageHandler handler = new BTMessageHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by BTConnectRunnable with the attempt's result, and by BTReadRunnable
                // with DISCONNECTED when a read fails.
                case 1:
                    /*蓝牙状态变化了*/
                    connectState = msg.arg1;
                    Log.i("bluetoothSppLib", "Connect status change:" + connectState);
                    if (connectCallback != null) {
                        connectCallback.onBluetoothConnectChange(device, connectState);
                    }
                    /*连接中断的情况下，如有必要自动重连*/
                    if (connectState == BTConnectCallback.STATE_DISCONNECTED) {
                        scheduleReconnect();
                        // Clearing reading lets the next connected message start a new read
                        // thread.
                        reading = false;
                    } else {
                        // Any state other than DISCONNECTED comes here; startReading itself does
                        // nothing unless the state is CONNECTED.
                        startReading();
                    }
                    break;
                case 3:
                    /*接收到数据*/
                    if (receiveCallback != null) {
                        receiveCallback.onBTReceive((byte[]) msg.obj);
                    }
                    break;
                case 2:
                    /*数据发送完毕，是否成功，成功返回0*/
                    if (sendCallback != null) {
                        // Code 0 is success and any other code is failure; obj carries the bytes
                        // back.
                        sendCallback.onBTSend(msg.arg1 == 0, (byte[]) msg.obj);
                    }
                    break;
            }
        }
    };

    //重连任务
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // Drops any other queued copy of this task, so several drops scheduled before it runs
            // yield a single attempt.
            handler.removeCallbacks(reconnectTask);
            // Reconnects to the last device with the current autoConnect flag.
            connect(device, autoConnect);
        }
    };


    /**
     * 连接蓝牙设备
     *
     * @param device     蓝牙设备
     * @param autoReconn 是否自动重连
     * @return 设备为空时返回false
     */
    @Override
    public boolean connect(BluetoothDevice device, boolean autoReconn) {
        // Stored even when device is null, and before the state check.
        this.autoConnect = autoReconn;//设置自动重连
        if (device == null) {
            return false;
        }
        // Three cases. If CONNECTED, it only disconnects: nothing new starts and true is returned,
        // so the caller must call again. If neither connected nor connecting, it marks CONNECTING,
        // starts the attempt and remembers the device. If CONNECTING, it only re-sends the current
        // state to the listener.
        if (BTConnectCallback.STATE_CONNECTED == connectState) {
            /*已连接，先断开连接*/
            disconnect();
        } else if (BTConnectCallback.STATE_CONNECTING != connectState) {
            /*当前未发生连接，立即发起连接*/
            connectState = BTConnectCallback.STATE_CONNECTING;
            new Thread(new BTConnectRunnable(handler, device)).start();//连接
            this.device = device;
        } else {
            /*当前正在连接中，重新抛出事件*/
            if (connectCallback != null) {
                connectCallback.onBluetoothConnectChange(device, connectState);
            }
        }
        return true;
    }

    /**
     * 断开连接
     */
    @Override
    public void disconnect() {
        // autoConnect is cleared first so no reconnect follows, and clearing the queue also
        // cancels a pending reconnectTask and any undelivered state, data or send messages.
        autoConnect = false;//停止自动连接
        handler.removeCallbacksAndMessages(null);//移除消息队列
        // Shuts the pool that send() submits its writers to.
        BTThreadPool.shutdown();//关闭线程池
        StreamUtil.closeStream(handler.getInputStream(),//关闭输入流
                handler.getOutputStream(),//关闭输出流
                handler.getSocket());//关闭连接
        // A null input stream ends BTReadRunnable's loop at its next check.
        handler.setInputStream(null);
        handler.setOutputStream(null);
        handler.setSocket(null);
        // The state is set directly and no listener is called here; the adapter-off branch of
        // bondReceiver makes that call itself after disconnect.
        connectState = BTConnectCallback.STATE_DISCONNECTED;
        reading = false;
        Log.i("bluetoothSppLib", "disconnect" + connectState);
    }

    @Override
    public void enableBluetooth() {
        // adapter comes from init, so calling this before init fails.
        adapter.enable();
    }

    /**
     * 当前蓝牙连接状态 0-未连接，1-连接中，2-已连接，3-连接中断开
     *
     * @return 当前蓝牙连接状态
     */
    @Override
    public int getConnectState() {
        return connectState;
    }

    /**
     * 判断手机蓝牙是否已打开
     *
     * @return 手机蓝牙是否已启动
     */
    @Override
    public boolean isBluetoothEnabled() {
        return adapter.isEnabled();
    }

    @Override
    public boolean isNeedBond(BluetoothDevice device) {
        // Only BOND_NONE counts, so a device already bonding or bonded is not bonded again; a null
        // device gives false.
        return  device != null && device.getBondState() == BluetoothDevice.BOND_NONE;
    }

    /**
     * 设备配对
     *
     * @param device 蓝牙设备
     */
    @Override
    public void pairFoodProcessor(BluetoothDevice device) {
        pairFoodProcessor(device, pin);
    }

    @Override
    public void send(byte[] data) {
        // Sends with no delay after the write.
        send(data,0L);
    }

    /**
     * 发送数据
     *
     * @param data 待发送的数据
     */
    @Override
    public void send(byte[] data, long sendDelayMillis) {
        // The write runs on the pool, not the caller's thread; results posted with sendWriteResult
        // reach sendCallback on the main thread.
        ChunkWriter chunkWriter = new ChunkWriter(handler, data);
        chunkWriter.setDelayAfterWrite(sendDelayMillis);
        BTThreadPool.submit(chunkWriter);
    }

    /**
     * 设置自动重连
     *
     * @param autoConnect 自动重连
     */
    @Override
    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    /**
     * 设置蓝牙自动重连的延时时间
     *
     * @param reconnectDelay
     */
    @Override
    public void setAutoConnectDelay(int reconnectDelay) {
        // Milliseconds, read by scheduleReconnect the next time it posts.
        this.autoConnectDelay = reconnectDelay;
    }

    @Override
    public void setBondCallback(BondBluetoothDeviceCallback bondCallback) {
        this.bondCallback = bondCallback;
    }

    /**
     * 设置连接状态回调
     *
     * @param connectCallback 回调实现类
     */
    @Override
    public void setConnectCallback(BTConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    /**
     * 设置读取的字节数组长度
     *
     * @param length 字节数组长度
     */
    @Override
    public void setReadLen(int length) {
        this.readLength = length;
    }


    /**
     * 设置蓝牙接收数据回调方法
     * @param mReceiveCallback
     */
    @Override
    public void setReceiveCallback(BTReceiveCallback mReceiveCallback) {
        this.receiveCallback = mReceiveCallback;
    }

    /**
     * 设置蓝牙发送消息回调方法
     * @param sendCallback
     */
    @Override
    public void setSendCallback(BTSendCallback sendCallback) {
        this.sendCallback = sendCallback;
    }

    /**
     * 如有必要延时 autoConnectDelay 毫秒后重连
     */
    private void scheduleReconnect() {
        // Called on a drop message and when the adapter turns on; without autoConnect nothing is
        // posted.
        if (autoConnect) {//是否自动重连
            handler.postDelayed(reconnectTask, autoConnectDelay);
        }
    }

    /**
     * 读取已连接蓝牙设备接收的数据
     */
    private void startReading() {
        //如果已经开启了循环读取，则不再重复开启
        if (reading) {
            return;
        }
        //如果当前设备未连接
        if (connectState != BTConnectCallback.STATE_CONNECTED) {
            return;
        }
        reading = true;
        BTReadRunnable r = new BTReadRunnable(handler);
        /*读取数据最大字节数*/
        if (readLength == 0) {
            readLength = 1024;
        }
        r.setBufferSize(readLength);
        // A plain thread, not the pool, so disconnect's pool shutdown does not reach it; it ends
        // on a null stream, a state other than connected, or a read failure.
        new Thread(r).start();
    }

    public void init(Context context) {
        this.context = context;

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = bluetoothManager.getAdapter();

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//为指定蓝牙设备配对和取消配对
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//监听获取本地蓝牙适配器的状态信息
        // Catches bond changes and adapter on/off changes until release unregisters it.
        context.registerReceiver(bondReceiver, filter);
    }
    public void release(){
        // Disconnects before unregistering, so the link is down before adapter broadcasts stop
        // arriving.
        disconnect();
        context.unregisterReceiver(bondReceiver);
    }
    @Override
    public void pairFoodProcessor(BluetoothDevice device, String pin) {

        // A device that is already bonding or bonded, or a null device, goes to the else branch
        // and is reported as bonded without any reflection.
        if (isNeedBond(device)) {
            try {
                // createBond and setPin are reached by reflection; either returning false, or any
                // exception, reports failure.
                boolean createBond = (Boolean) device.getClass().getMethod("createBond").invoke(device);
                if (createBond) {//配对
                    Method setPinMethod = device.getClass().getDeclaredMethod("setPin", byte[].class);
                    // The PIN is sent as pin.getBytes(), with "0000" when called through the
                    // one-argument overload.
                    createBond = (Boolean) setPinMethod.invoke(device, new Object[]{pin.getBytes()});
                }
                // Only failure is reported here; success comes later from bondReceiver when the
                // device reaches BOND_BONDED.
                if (!createBond) {
                    if (bondCallback != null) {
                        bondCallback.onBondResult(device, false);
                    }
                }
                Log.i("bluetoothSppLib", "pairFoodProcessor: createBond==" + createBond);
            } catch (Exception e) {
                e.printStackTrace();
                if (bondCallback != null) {
                    bondCallback.onBondResult(device, false);
                }
            }

        } else {
            if (bondCallback != null) {
                bondCallback.onBondResult(device, true);
            }
        }


    }

    private BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                /*配对状态变化*/
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond changes for any device reach bondCallback, not only this.device; BONDING is
                // only logged.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        Log.d("bluetoothSppLib", "bond none");
                        if (bondCallback != null) {
                            bondCallback.onBondResult(device, false);
                        }
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.d("bluetoothSppLib", "bond bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d("bluetoothSppLib", "bond bonded");
                        if (bondCallback != null) {
                            bondCallback.onBondResult(device, true);
                        }
                        break;
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra defaults to STATE_OFF and is treated as the adapter turning off.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                if (BluetoothAdapter.STATE_OFF == state) {
                    // disconnect clears autoConnect, so when the adapter comes back on,
                    // scheduleReconnect posts nothing unless setAutoConnect(true) was called again
                    // in between.
                    disconnect();
                    if (connectCallback != null) {
                        connectCallback.onBluetoothConnectChange(device, connectState);
                    }
                } else if (BluetoothAdapter.STATE_ON == state) {
                    scheduleReconnect();
                }
                Log.d("bluetoothSppLib", "action state changed:" + state);
            }
        }
    };
}
