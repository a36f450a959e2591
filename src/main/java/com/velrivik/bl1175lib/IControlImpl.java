/*
 * Declares the device control surface that BTControlManager implements. It covers one-shot key
 * commands and repeating queries that take a poll period and a reply callback. It also covers the
 * phone-name, version and status commands, starting and cancelling a firmware update, and
 * releasing resources.
 */
package com.velrivik.bl1175lib;

import com.velrivik.bl1175lib.callback.BTBacksUpCallback;
import com.velrivik.bl1175lib.callback.BTGetLifeCallback;
import com.velrivik.bl1175lib.callback.BTGetStatusCallback;
import com.velrivik.bl1175lib.callback.BTGetVersionCallback;
import com.velrivik.bl1175lib.callback.BTUpgradeCallback;

public interface IControlImpl {

    void keyOk();

    void keyRight();

    void keyRDown();

    void keyLDown();

    void keyLeft();

    void keyBack();

    void keyStop();

    void keyAuto();

    void keyPulse();

    void keyPulseUp();

    /**
     * In BTControlManager the delay is the gap between polls and takes effect only on the first
     * call.
     */
    void backups(long delay, BTBacksUpCallback backups);

    void getStatus(long delay, BTGetStatusCallback statusCallback);

    void getLife(long delay, BTGetLifeCallback lifeCallback);

    void setPhoneName(String name);

    void getVersion(BTGetVersionCallback callBack);

    void startProgramUpdate(String filePath, BTUpgradeCallback callback);

    void cancelProgramUpdate();

    void setStatus(byte[] status);

    void release();
}
