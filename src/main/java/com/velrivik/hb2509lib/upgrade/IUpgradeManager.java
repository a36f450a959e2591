/*
 * Upgrade controller contract: set the file path and callback through chainable setters that
 * return the manager, then start on a BleDevice, cancel, check whether it has started, and
 * release.
 */
package com.velrivik.hb2509lib.upgrade;

import com.velrivik.hb2509lib.callback.Hb2509UpgradeCallback;
import com.velrivik.lib.ble.entity.BleDevice;

public interface IUpgradeManager {
    //设置文件路径
    IUpgradeManager setFilePath(String path);
    //设置升级回调函数
    IUpgradeManager setHb2509UpgradeCallback(Hb2509UpgradeCallback callback);
    //开始升级
    void start(BleDevice device);
    //取消升级
    void cancel();
    //判断是否开始升级
    boolean isStart();
    //资源释放
    void release();
}
