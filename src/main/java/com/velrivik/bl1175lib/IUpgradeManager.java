/*
 * Defines a firmware upgrade runner that is configured through chained setters, then started,
 * cancelled, queried and released.
 */
package com.velrivik.bl1175lib;

import com.velrivik.bl1175lib.callback.BTUpgradeCallback;

public interface IUpgradeManager {
    IUpgradeManager setFilePath(String path);
    IUpgradeManager setmBtUpgradeCallback(BTUpgradeCallback callback);
    void start();
    void sendCancel();
    boolean isStart();
    void cancel();
    void release();
}
