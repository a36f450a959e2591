/*
 * Declares the operations for controlling the device over BLE: power, pause, timed modes, speed,
 * status and version queries, upgrade and baud-rate setting. Query methods take a callback that is
 * answered only after the caller passes the device's notification bytes to analyzeData.
 */
package com.velrivik.hb2509lib;

import com.velrivik.hb2509lib.callback.Hb2509BootLoadCallback;
import com.velrivik.hb2509lib.callback.Hb2509GetBpsCallback;
import com.velrivik.hb2509lib.callback.Hb2509GetMachineLifeCallback;
import com.velrivik.hb2509lib.callback.Hb2509GetStatusCallback;
import com.velrivik.hb2509lib.callback.Hb2509GetVersionCallback;
import com.velrivik.hb2509lib.callback.Hb2509UpgradeCallback;
import com.velrivik.lib.ble.entity.BleDevice;

/**
 * Command methods take the target device; replies and write results arrive asynchronously through
 * callbacks, not return values.
 */
public interface IHb2509Controller {
    /**
     * 开机
     */
    void keyOn(BleDevice bleDevice);

    /**
     * 关机
     */
    void keyOff(BleDevice bleDevice);

    /**
     * 长按暂停
     */
    void holdPause(BleDevice bleDevice);

    /**
     * 释放暂停
     */
    void releasePause(BleDevice bleDevice);

    /**
     * 清洗模式
     * @param second 工作时间
     */
    void keyClean(BleDevice bleDevice, short second);

    /**
     * ICE 模式
     * @param second 工作时间
     */
    void keyIce(BleDevice bleDevice, short second);

    /**
     * Smoothie 模式
     * @param second 工作时间
     */
    void keySmoothie(BleDevice bleDevice, short second);

    /**
     * 软食模式
     * @param second 工作时间
     */
    void keySoups(BleDevice bleDevice, short second);

    /**
     * 甜品模式
     * @param second 工作时间
     */
    void keyDesserts(BleDevice bleDevice, short second);

    /**
     * 调速命令
     * @param second 时间
     * @param speed 转速
     */
    void setSpeed(BleDevice bleDevice, short second, short speed);

    /**
     * 获取状态命令
     */
    void getStatus(BleDevice bleDevice, Hb2509GetStatusCallback statusCallback);

    /**
     * 获取硬件版本
     */
    void getVersion(BleDevice bleDevice, Hb2509GetVersionCallback getVersionCallback);

    /**
     * 获取设备运行时间（使用寿命）
     */
    void getMachineLife(BleDevice bleDevice, Hb2509GetMachineLifeCallback getMachineLifeCallback);

    /**
     * 请求软件升级
     */
    void requestUpgrade(BleDevice bleDevice, Hb2509UpgradeCallback iUpgrade);
    
    /**
     * 发送升级程序
     */
    void sendProgramUpgrade(BleDevice bleDevice, String path)throws Exception;
    
    /**
     * Stops any upgrade in progress.
     */
    void cancelProgramUpgrade();

    /**
     * 发送关闭电源命令
     */
    void disconnectBle(BleDevice bleDevice);

    /**
     * Must be fed every notification received from the device, or no query callback will fire.
     */
    void analyzeData(byte[] src);

    /**
     * 设置蓝牙波特率
     */
    void setBps(BleDevice bleDevice, int bps);

    /**
     * Reads the baud-rate characteristic.
     */
    void getBps(BleDevice mBleDevice, Hb2509GetBpsCallback hb2509GetBpsCallback);

    /**
     * Registers the listener for boot-load replies; a later call replaces the earlier listener.
     */
    void setBootLoadModeCallback(Hb2509BootLoadCallback hb2509BootLoadCallback);
}
