/*
 * Controls a Bluetooth SPP device as a singleton. Key methods send fixed command frames through
 * BTSdk's manager. backups, getStatus and getLife start repeating pollers on
 * AutoCheckStatusManager, and onBTReceive routes replies to the callbacks those calls stored.
 * Frames starting with 0x5A are parsed by PacketEntity and dispatched by command number; other
 * frames go to the upgrade handler set by setBtHandUpgradeMsg. startProgramUpdate detaches the
 * pollers and runs UpgradeManager on BTThreadPool, and the pollers skip sending while an upgrade
 * is running. release tears down the scheduler, the singleton and the callbacks.
 */
package com.velrivik.bl1175lib;

import android.util.Log;

import com.velrivik.bl1175lib.callback.BTBacksUpCallback;
import com.velrivik.bl1175lib.callback.BTControlCallback;
import com.velrivik.bl1175lib.callback.BTGetLifeCallback;
import com.velrivik.bl1175lib.callback.BTGetStatusCallback;
import com.velrivik.bl1175lib.callback.BTGetVersionCallback;
import com.velrivik.bl1175lib.callback.BTHandUpgradeMsg;
import com.velrivik.bl1175lib.callback.BTUpgradeCallback;
import com.velrivik.bl1175lib.constants.Cmd;
import com.velrivik.bl1175lib.entity.PacketEntity;
import com.velrivik.lib.spp.bt.BTSdk;
import com.velrivik.lib.spp.callbacks.BTConnectCallback;
import com.velrivik.lib.spp.callbacks.BTReceiveCallback;
import com.velrivik.lib.spp.callbacks.BTSendCallback;
import com.velrivik.lib.spp.utils.BTThreadPool;
import com.velrivik.lib.spp.utils.BleBaseUtil;

public class BTControlManager implements IControlImpl, BTReceiveCallback, BTSendCallback {
    private final static String TAG = "BTControlManager";
    private static BTControlManager instance;
    /**
     * This delay is passed to send for key and poll commands. The poll runnables reach it as
     * BTControlManager.this.delay, because their method parameter named delay shadows it.
     */
    private int delay = 100;
    /**
     * null means no poller of that kind exists. While one exists, later calls only swap the reply
     * callback.
     */
    private AutoCheckRunable getLifeRunable;
    private AutoCheckRunable backupRunable;
    private AutoCheckRunable getStatusRunable;
    private BTControlCallback mBTControlCallback;
    private BTGetVersionCallback mBTGetVersionCallback;
    private BTGetLifeCallback mBTGetLifeCallback;
    private BTBacksUpCallback mBacksUpCallback;
    private BTGetStatusCallback mGetStatusCallback;
    private BTHandUpgradeMsg btHandUpgradeMsg;


    private BTControlManager() {
        // Registering at construction makes this instance the receiver for every incoming frame.
        BTSdk.getIBTManager().setReceiveCallback(this);
    }

    public synchronized static BTControlManager getInstance() {
        if (instance == null) {
            instance = new BTControlManager();
        }
        return instance;
    }

    @Override
    public void keyOk() {
        // Each key method joins the header and key code as hex text, converts the text to bytes
        // with getHexData and sends the bytes with the class delay. No reply callback is tied to
        // key commands.
        BTSdk.getIBTManager().send(BleBaseUtil.getHexData(Cmd.SEND_HEAD + Cmd.KEY_OK), delay);
    }

    @Override
    public void keyRight() {
        BTSdk.getIBTManager().send(BleBaseUtil.getHexData(Cmd.SEND_HEAD + Cmd.KEY_RIGHT), delay);
    }

    @Override
    public void keyRDown() {
        BTSdk.getIBTManager().send(BleBaseUtil.getHexData(Cmd.SEND_HEAD + Cmd.KEY_R_DOWN), delay);
    }

    @Override
    public void keyLDown() {
        BTSdk.getIBTManager().send(BleBaseUtil.getHexData(Cmd.SEND_HEAD + Cmd.KEY_L_DOWN), delay);
    }

    @Override
    public void keyLeft() {
        BTSdk.getIBTManager().send(BleBaseUtil.getHexData(Cmd.SEND_HEAD + Cmd.KEY_LEFT), delay);
    }

    @Override
    public void keyBack() {
        BTSdk.getIBTManager().send(BleBaseUtil.getHexData(Cmd.SEND_HEAD + Cmd.KEY_BACK), delay);
    }

    @Override
    public void keyStop() {
        BTSdk.getIBTManager().send(BleBaseUtil.getHexData(Cmd.SEND_HEAD + Cmd.KEY_STOP), delay);
    }

    @Override
    public void keyAuto() {
        BTSdk.getIBTManager().send(BleBaseUtil.getHexData(Cmd.SEND_HEAD + Cmd.KEY_AUTO), delay);
    }

    @Override
    public void keyPulse() {
        BTSdk.getIBTManager().send(BleBaseUtil.getHexData(Cmd.SEND_HEAD + Cmd.KEY_PULSE), delay);
    }

    @Override
    public void keyPulseUp() {
        BTSdk.getIBTManager().send(BleBaseUtil.getHexData(Cmd.SEND_HEAD + Cmd.KEY_PULSE_UP), delay);
    }

    @Override
    public void backups(long delay, BTBacksUpCallback backups) {
        // The callback is replaced on every call. The delay, however, applies only when the poller
        // is created, so a second call with another delay keeps the first period.
        mBacksUpCallback = backups;
        if (backupRunable == null) {
            (backupRunable = new AutoCheckRunable() {
                @Override
                public void run() {
                    // Poll only while connected and no upgrade is running
                    if (!UpgradeManager.getInstance().isStart())
                        if (BTSdk.getIBTManager().getConnectState() == BTConnectCallback.STATE_CONNECTED) {
                            BTSdk.getIBTManager().send(BleBaseUtil.getHexData(Cmd.SEND_HEAD + Cmd.Get_backUp), BTControlManager.this.delay);
                        }
                    // The runnable notifies even when nothing was sent, so the manager reschedules
                    // it and polling continues through disconnects and upgrades, until the
                    // observers are removed.
                    setChanged();
                    notifyObservers();
                }
            }).setDelay(delay);
            // The first run is scheduled with zero delay, and later runs follow getDelay.
            AutoCheckStatusManager.getInstance().setSendRunable(backupRunable);

        }
    }

    @Override
    public void getStatus(long delay, BTGetStatusCallback statusCallback) {
        // This uses the same poller pattern as backups, with the status command, and its replies
        // arrive as command 15.
        mGetStatusCallback = statusCallback;
        if (getStatusRunable == null) {
            (getStatusRunable = new AutoCheckRunable() {
                @Override
                public void run() {
                    if (!UpgradeManager.getInstance().isStart())
                        if (BTSdk.getIBTManager().getConnectState() == BTConnectCallback.STATE_CONNECTED) {
                            BTSdk.getIBTManager().send(BleBaseUtil.getHexData(Cmd.SEND_HEAD + Cmd.Get_Status), BTControlManager.this.delay);
                        }
                    setChanged();
                    notifyObservers();
                }
            }).setDelay(delay);
            AutoCheckStatusManager.getInstance().setSendRunable(getStatusRunable);
        }
    }

    @Override
    public void getLife(long delay, BTGetLifeCallback lifeCallback) {
        // This uses the same poller pattern again, with the life command, and its replies arrive
        // as command 17.
        mBTGetLifeCallback = lifeCallback;
        if (getLifeRunable == null) {
            (getLifeRunable = new AutoCheckRunable() {
                @Override
                public void run() {
                    if (!UpgradeManager.getInstance().isStart())
                        if (BTSdk.getIBTManager().getConnectState() == BTConnectCallback.STATE_CONNECTED) {
                            BTSdk.getIBTManager().send(BleBaseUtil.getHexData(Cmd.SEND_HEAD + Cmd.Get_LIFE), BTControlManager.this.delay);
                        }
                    setChanged();
                    notifyObservers();
                }
            }).setDelay(delay);
            AutoCheckStatusManager.getInstance().setSendRunable(getLifeRunable);
        }
    }

    @Override
    public void setPhoneName(String name) {
        // The whole frame comes from Cmd.getPhoneNameCrc. It is sent without the delay argument,
        // and any reply goes to the control callback.
        BTSdk.getIBTManager().send(BleBaseUtil.getHexData(Cmd.getPhoneNameCrc(name)));
    }

    @Override
    public void getVersion(BTGetVersionCallback callBack) {
        // The reply arrives later through onBTReceive as command 19, and only the latest callback
        // receives it.
        mBTGetVersionCallback = callBack;
        BTSdk.getIBTManager().send(BleBaseUtil.getHexData(Cmd.SEND_HEAD + Cmd.Get_VERSION));
    }


    @Override
    public synchronized void startProgramUpdate(String filePath, BTUpgradeCallback callback) {
        // The pollers stop rescheduling, and dropping the references lets the next backups,
        // getStatus or getLife call create a new poller in their place.
        for (AutoCheckRunable runable : new AutoCheckRunable[]{getLifeRunable, backupRunable, getStatusRunable}) {
            if (runable != null) {
                runable.deleteObservers();
            }
        }
        getLifeRunable = null;
        backupRunable = null;
        getStatusRunable = null;
        // The upgrade runs on BTThreadPool, so the caller returns before it starts.
        BTThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                UpgradeManager.getInstance().setFilePath(filePath).setmBtUpgradeCallback(callback).start();
            }
        });

    }

    @Override
    public void cancelProgramUpdate() {
        // The cancel frame is sent only when UpgradeManager reports an upgrade is running.
        if (UpgradeManager.getInstance().isStart()) {
            UpgradeManager.getInstance().sendCancel();
        }
    }

    @Override
    public void onBTReceive(byte[] data) {
        Log.i(TAG, "onBTReceive: " + BleBaseUtil.bytes2HexString(data));
        // Frames starting with 0x5A are command replies; anything else belongs to the upgrade
        if (data[0] == (byte) 0x5A) {
            PacketEntity packetEntity = PacketEntity.parseData(data);
            // Command 14 goes to backups, 15 to status, 17 to life and 19 to version. Any other
            // command hands the raw frame to the control callback.
            if (packetEntity.getCmd() == 14) {
                if (mBacksUpCallback != null)
                    mBacksUpCallback.dataCallback(packetEntity.getPacketData());
            } else if (packetEntity.getCmd() == 15) {
                if (mGetStatusCallback != null)
                    mGetStatusCallback.dataCallback(packetEntity.getPacketData());
            } else if (packetEntity.getCmd() == 17) {
                if (mBTGetLifeCallback != null)
                    mBTGetLifeCallback.dataCallback(packetEntity.getPacketData());
            } else if (packetEntity.getCmd() == 19) {
                if (mBTGetVersionCallback != null)
                    mBTGetVersionCallback.dataCallback(packetEntity.getPacketData());
            } else {
                if (mBTControlCallback != null)
                    mBTControlCallback.controlReceiveData(data);
            }
        } else {
            if (btHandUpgradeMsg != null)
                btHandUpgradeMsg.onBTReceive(data);
        }
    }

    /**
     * The upgrade flow's handler receives every frame whose first byte is not 0x5A.
     */
    protected void setBtHandUpgradeMsg(BTHandUpgradeMsg btHandUpgradeMsg) {
        this.btHandUpgradeMsg = btHandUpgradeMsg;
    }

    @Override
    public void onBTSend(boolean ret, byte[] data) {
    }

    public void setBTControlCallback(BTControlCallback mBTControlCallback) {
        this.mBTControlCallback = mBTControlCallback;
    }

    @Override
    public void setStatus(byte[] status) {
        // The status frame is built entirely by Cmd.setStatusCmd from the given bytes.
        BTSdk.getIBTManager().send(BleBaseUtil.getHexData(Cmd.setStatusCmd(status)));
    }

    @Override
    public void release() {
        // The scheduler shuts down first. Clearing instance makes the next getInstance build a new
        // manager, which registers itself again as the receive callback.
        AutoCheckStatusManager.getInstance().relese();
        getLifeRunable = null;
        backupRunable = null;
        getStatusRunable = null;
        instance = null;
        setBTControlCallback(null);
        setBtHandUpgradeMsg(null);
        UpgradeManager.getInstance().release();
    }
}
