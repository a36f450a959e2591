package com.velrivik.lib.spp.bt.control;

import android.bluetooth.BluetoothDevice;

import com.velrivik.lib.spp.callbacks.BTConnectCallback;
import com.velrivik.lib.spp.callbacks.BTReceiveCallback;
import com.velrivik.lib.spp.callbacks.BTSendCallback;
import com.velrivik.lib.spp.callbacks.BondBluetoothDeviceCallback;

/**
 * Classic Bluetooth serial link covering connect, pair, send and receive, with results delivered
 * through the set callbacks. The states are 0 idle, 1 connecting, 2 connected and 3 dropped.
 */
public interface IBTManager {

    /**
     * 连接蓝牙设备
     *
     * @param device     蓝牙设备
     * @param autoReconn 是否自动重连
     */
    boolean connect(BluetoothDevice device, boolean autoReconn);

    /**
     * 断开连接
     */
    void disconnect();
    /**
     * 启动蓝牙
     */
    void enableBluetooth();

    /**
     * 当前蓝牙连接状态 0-未连接，1-连接中，2-已连接，3-连接中断开
     *
     * @return 当前蓝牙连接状态
     */
    int getConnectState();

    /**
     * 判断手机蓝牙是否已打开
     *
     * @return 手机蓝牙是否已启动
     */
    boolean isBluetoothEnabled();

    /**
     * 设备配对
     *
     * @param device 蓝牙设备
     */
    void pairFoodProcessor(BluetoothDevice device);

    /**
     * The pin is handed to the device as its bytes; the one-argument form uses "0000".
     */
    void pairFoodProcessor(BluetoothDevice device, String pin);

    /**
     * True only for a non-null device that has no bond.
     */
    boolean isNeedBond(BluetoothDevice device);
    /**
     * Same as send(data, 0).
     */
    void send(byte[] data);

    /**
     * 发送数据
     *
     * @param data 待发送的数据
     */
    void send(byte[] data, long sendDelayMillis);


    /**
     * 设置自动重连
     *
     * @param autoConnect 自动重连
     */
    void setAutoConnect(boolean autoConnect);

    /**
     * 设置蓝牙自动重连的延时时间
     *
     * @param reconnectDelay
     */
    void setAutoConnectDelay(int reconnectDelay);

    /**
     * Bond results arrive as true or false per device, including from system bond-state
     * broadcasts.
     */
    void setBondCallback(final BondBluetoothDeviceCallback bondCallback);

    /**
     * 设置连接状态回调
     *
     * @param connectCallback 回调实现类
     */
    void setConnectCallback(BTConnectCallback connectCallback);

    /**
     * 设置读取的字节数组长度
     *
     * @param length 字节数组长度
     */
    void setReadLen(int length);

    /**
     * 设置蓝牙接收数据回调方法
     * @param mReceiveCallback
     */
    void setReceiveCallback(BTReceiveCallback mReceiveCallback);

    /**
     * 设置蓝牙发送消息回调方法
     * @param sendCallback
     */
    void setSendCallback(BTSendCallback sendCallback);
}
