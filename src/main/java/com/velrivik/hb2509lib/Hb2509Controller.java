/*
 * Builds command frames for a blender-style device, writes them over BLE, and parses the device's
 * notification frames into results for registered callbacks. Frames sent with isSendSoon go
 * through mSendDataList one at a time. sendNext takes the head, arms a ResendRunnable for 300 ms
 * and writes the frame. When analyzeData recognises a reply, ackCallBack makes the main-looper
 * handler cancel that timer and send the next frame. getStatus, getVersion and getMachineLife
 * store their callbacks in fields that analyzeData reads when the matching reply arrives, so each
 * new request replaces the previous callback. Upgrade calls are delegated to UpgradeManager.
 */
package com.velrivik.hb2509lib;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrivik.hb2509lib.callback.Hb2509BootLoadCallback;
import com.velrivik.hb2509lib.callback.Hb2509GetBpsCallback;
import com.velrivik.hb2509lib.callback.Hb2509GetMachineLifeCallback;
import com.velrivik.hb2509lib.callback.Hb2509GetStatusCallback;
import com.velrivik.hb2509lib.callback.Hb2509GetVersionCallback;
import com.velrivik.hb2509lib.callback.Hb2509SendCmdCallback;
import com.velrivik.hb2509lib.callback.Hb2509UpgradeCallback;
import com.velrivik.hb2509lib.constants.Cmd;
import com.velrivik.hb2509lib.entity.GetMachineLifeResult;
import com.velrivik.hb2509lib.entity.GetStatusResult;
import com.velrivik.hb2509lib.entity.GetVersionResult;
import com.velrivik.hb2509lib.entity.SendCmdResponse;
import com.velrivik.hb2509lib.upgrade.Hb2509HandUpgradeMsg;
import com.velrivik.hb2509lib.upgrade.UpgradeManager;
import com.velrivik.hb2509lib.utils.CRC8;
import com.velrivik.hb2509lib.utils.DataFormatUtil;
import com.velrivik.lib.ble.BleManager;
import com.velrivik.lib.ble.callbacks.BleSendDataCallback;
import com.velrivik.lib.ble.entity.BleData;
import com.velrivik.lib.ble.entity.BleDevice;
import com.velrivik.lib.ble.util.BleBaseUtil;
import com.velrivik.lib.ble.util.BleLog;

import java.text.MessageFormat;
import java.util.UUID;
import java.util.Vector;

/**
 * One shared instance holds all queue and callback state, so every caller shares one send queue
 * and one set of callbacks.
 */
public class Hb2509Controller implements IHb2509Controller {
    private static final String TAG = "Hb2509Controller";
    private static Hb2509Controller hb2509Controller;
    private Hb2509GetStatusCallback getStatusCallback;
    private Hb2509GetVersionCallback getVersionCallback;
    private Hb2509GetMachineLifeCallback getMachineLifeCallback;
    private Hb2509BootLoadCallback hb2509BootLoadCallback;
    private Hb2509SendCmdCallback sendCmdCallback;
    /**
     * Receives the raw bytes of every notification that has no "5501" header; while it is null,
     * such notifications are dropped.
     */
    private Hb2509HandUpgradeMsg hb2509HandUpgradeMsg;

    public Hb2509HandUpgradeMsg getHb2509HandUpgradeMsg() {
        return hb2509HandUpgradeMsg;
    }

    public void setHb2509HandUpgradeMsg(Hb2509HandUpgradeMsg hb2509HandUpgradeMsg) {
        this.hb2509HandUpgradeMsg = hb2509HandUpgradeMsg;
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static Hb2509Controller getInstance() {
        if (hb2509Controller == null) {
            hb2509Controller = new Hb2509Controller();
        }
        return hb2509Controller;
    }

    public void setSendCmdCallback(Hb2509SendCmdCallback sendCmdCallback) {
        this.sendCmdCallback = sendCmdCallback;
    }

    /**
     * Acts as a FIFO of frames waiting to be written; ResendRunnable re-inserts at index 0 so that
     * a retried frame goes out before newer ones.
     */
    private Vector<BleData> mSendDataList = new Vector<>();
    /**
     * Bound to the main looper, so ack handling and resend timers run on one thread and never
     * overlap each other.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ACK:
                    // The pending timer is removed before advancing, so a late timeout cannot
                    // re-queue a frame that was already acknowledged.
                    if (resendRunnable != null) {
                        mHandler.removeCallbacks(resendRunnable);
                    }
                    sendNext();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Only needs to be distinct among the what-codes this handler checks.
     */
    private static final int MSG_ACK = 0x399;//发送成功确认消息

    @Override
    public void keyOn(BleDevice bleDevice) {
        // Fixed frames come from Cmd hex strings and are queued with isSendSoon, so each one waits
        // for a device reply or a resend timeout.
        send(bleDevice, BleBaseUtil.getHexData(Cmd.KEY_ON), true);
    }

    @Override
    public void keyOff(BleDevice bleDevice) {
        send(bleDevice, BleBaseUtil.getHexData(Cmd.KEY_OFF), true);
    }

    @Override
    public void holdPause(BleDevice bleDevice) {
        send(bleDevice, BleBaseUtil.getHexData(Cmd.HOLD_PAUSE), true);
    }

    @Override
    public void releasePause(BleDevice bleDevice) {
        send(bleDevice, BleBaseUtil.getHexData(Cmd.RELEASE_PAUSE), true);
    }

    @Override
    public void keyClean(BleDevice bleDevice, short second) {
        // The mode commands differ only in byte 2 (0x05 clean through 0x09 desserts), and these
        // are the same codes that analyzeData treats as status replies.
        byte[] hexData = getModePkg(second, 0x05);
        send(bleDevice, hexData, true);
    }

    @Override
    public void keyIce(BleDevice bleDevice, short second) {
        byte[] hexData = getModePkg(second, 0x06);
        send(bleDevice, hexData, true);
    }

    @Override
    public void keySmoothie(BleDevice bleDevice, short second) {
        byte[] hexData = getModePkg(second, 0x07);
        send(bleDevice, hexData, true);
    }

    @Override
    public void keySoups(BleDevice bleDevice, short second) {
        byte[] hexData = getModePkg(second, 0x08);
        send(bleDevice, hexData, true);
    }

    @Override
    public void keyDesserts(BleDevice bleDevice, short second) {
        byte[] hexData = getModePkg(second, 0x09);
        send(bleDevice, hexData, true);
    }

    @Override
    public void setSpeed(BleDevice bleDevice, short time, short speed) {
        // Layout: header, 0x01, command 0x0A, payload length 4, two time bytes, two speed bytes,
        // then CRC8. If shortToByte gives null or a wrong length, those bytes stay 0.
        byte[] data = new byte[9];
        data[0] = (byte) Cmd.SEND_HEAD;
        data[1] = (byte) 0x01;
        data[2] = (byte) 0x0A;
        data[3] = (byte) 0x04;
        byte[] timeArr = DataFormatUtil.shortToByte(time);
        if (timeArr != null && timeArr.length == 2){
            data[4] = timeArr[0];
            data[5] = timeArr[1];
        }

        byte[] speedArr = DataFormatUtil.shortToByte(speed);
        if (speedArr != null && speedArr.length == 2){
            data[6] = speedArr[0];
            data[7] = speedArr[1];
        }
        // The CRC covers bytes 0 to 7 only, because byte 8 is the slot that receives it.
        byte[] src = new byte[8];
        System.arraycopy(data, 0, src, 0, 8);
        byte crc8 = (byte) CRC8.calculateCrc8(src);
        data[8] = crc8;
        send(bleDevice, data, true);
    }

    @Override
    public void getStatus(BleDevice bleDevice, Hb2509GetStatusCallback callback) {
        // The callback is stored before the write because the reply arrives later through
        // analyzeData; status replies to the mode, speed and power-off commands also reach this
        // callback.
        this.getStatusCallback = callback;
        send(bleDevice, BleBaseUtil.getHexData(Cmd.GET_STATUS), true);
    }

    @Override
    public void getVersion(BleDevice bleDevice, Hb2509GetVersionCallback callback) {
        this.getVersionCallback = callback;
        send(bleDevice, BleBaseUtil.getHexData(Cmd.GET_VERSION), true);
    }

    @Override
    public void getMachineLife(BleDevice bleDevice, Hb2509GetMachineLifeCallback getMachineLifeCallback) {
        this.getMachineLifeCallback = getMachineLifeCallback;
        send(bleDevice, BleBaseUtil.getHexData(Cmd.GET_RUNNING_LIFE), true);
    }

    @Override
    public void requestUpgrade(BleDevice bleDevice, Hb2509UpgradeCallback callback) {
        // Any earlier upgrade session is released first, so the new callback and start apply to a
        // fresh session.
        UpgradeManager.getInstance().release();
        UpgradeManager.getInstance().setHb2509UpgradeCallback(callback);
        UpgradeManager.getInstance().start(bleDevice);
    }

    @Override
    public void sendProgramUpgrade(BleDevice bleDevice, String filePath) {
        // Only records the path on UpgradeManager; nothing is written to the device here.
        UpgradeManager.getInstance().setFilePath(filePath);
    }

    @Override
    public void cancelProgramUpgrade() {
        UpgradeManager.getInstance().release();
    }

    @Override
    public synchronized void analyzeData(byte[] value) {
        if (value == null || value.length == 0) {
            return;
        }
        // The hex form allows the header to be found anywhere in the packet; everything before the
        // first "5501" is discarded.
        String hexStr = BleBaseUtil.bytes2HexString(value);
        //使用5501过滤数据
        if (hexStr.contains("5501")) {
            int headerIndex = hexStr.indexOf("5501");
            String validData =  hexStr.substring(headerIndex, hexStr.length());
            byte[] data = BleBaseUtil.getHexData(validData);
            // A frame needs at least the two header bytes and the command byte to be parsed.
            if (data == null || data.length < 3) {
                return;
            }
            byte header0 = (byte) Cmd.RECEIVE_HEAD;
            byte header1 = 0x01;
            if (!(data[0] == header0 && data[1] == header1)) {
                return;
            }
            // CRC8 of every byte except the last must equal the last byte. A mismatch returns
            // without ackCallBack, so the frame in flight is resent when its timer fires.
            byte[] src = new byte[data.length - 1];
            System.arraycopy(data, 0, src, 0, data.length - 1);
            if (CRC8.calculateCrc8(src) != data[data.length - 1]) {//CRC 校验错误
                return;
            }
            // Byte 2 carries the command code the device is answering.
            byte status = data[2];
            switch (status) {
                case 0x05://清洗模式命令包
                case 0x06://ICE 模式命令包
                case 0x07://Smoothie 模式命令包
                case 0x08://软食模式命令包
                case 0x09://甜品模式命令包
                case 0x0A://调速命令包
                case 0x0F://关闭电源
                    //解析设备回复的状态数据
                    ackCallBack();
                    // The ack is posted even for short frames, but a frame under 5 bytes has no
                    // status byte and yields no callback.
                    if (data.length < 5) {
                        break;
                    }
                    // data[4] is a bit field: bit 0 motor, bit 1 cup, bit 3 pulse, bits 4 and 5
                    // error, bit 6 first start. For example, 0x43 gives motor 1, cup 1, pulse 0,
                    // error 0 and firstStart 1.
                    GetStatusResult result = new GetStatusResult();
                    result.setMode(data[2]);
                    if ((data[4] & 0x01) == 0x01) {
                        result.setMotorStatus(1);
                    } else {
                        result.setMotorStatus(0);
                    }
                    if ((data[4] & 0x02) == 0x02) {
                        result.setCupStatus(1);
                    } else {
                        result.setCupStatus(0);
                    }
                    if ((data[4] & 0x08) == 0x08) {
                        result.setPulseStatus(1);
                    } else {
                        result.setPulseStatus(0);
                    }
                    // Both error bits together are error 0x30, so that case is tested first.
                    if ((data[4] & 0x30) == 0x30) {
                        result.setError(0x30);
                    } else if ((data[4] & 0x10) == 0x10) {
                        result.setError(0x10);
                    } else if ((data[4] & 0x20) == 0x20) {
                        result.setError(0x20);
                    } else if ((data[4] & 0x10) == 0x00){
                        result.setError(0x0);
                    }
                    if ((data[4] & 0x40) == 0x40) {
                        result.setFirstStart(1);
                    } else {
                        result.setFirstStart(0);
                    }
                    // Only a 12-byte frame carries the two-byte speed, time and setting speed at
                    // offsets 5, 7 and 9; shorter frames leave them unset.
                    if (data.length == 12) {
                        int speed = DataFormatUtil.getIntFromBytes(data[5], data[6]);
                        int time = DataFormatUtil.getIntFromBytes(data[7], data[8]);
                        int settingSpeed = DataFormatUtil.getIntFromBytes(data[9], data[10]);
                        result.setSpeed(speed);
                        result.setTime(time);
                        result.setSettingSpeed(settingSpeed);
                    }
                    if (getStatusCallback != null) {
                        this.getStatusCallback.onGetStatusCallback(result);
                    }
                    break;
                case 0x0C://获取硬件版本
                    ackCallBack();
                    if (data.length < 6) {
                        break;
                    }
                    // Masking with 0xff reads the bytes as unsigned values, so 0x01 and 0x0A
                    // format as "V1.10".
                    int versionV0 = data[4] & 0xff;//主版本号
                    int versionV1 = data[5] & 0xff;//次版本号
                    String version = MessageFormat.format("V{0}.{1}", versionV0, versionV1);
                    GetVersionResult getVersionResult = new GetVersionResult();
                    getVersionResult.setCode(0);
                    getVersionResult.setMessage("success");
                    getVersionResult.setVersion(version);
                    if (getVersionCallback != null) {
                        this.getVersionCallback.onGetVersionCallback(getVersionResult);
                    }
                    break;
                case 0x0D://获取主机使用寿命
                    ackCallBack();
                    GetMachineLifeResult getMachineLifeResult = new GetMachineLifeResult();
                    // A valid reply is 9 bytes, with the life value in bytes 4 to 7. A wrong
                    // length still acks and still invokes the callback, with code 0; in this
                    // result code 1 marks success.
                    if (data.length != 9) {//包长度不对
                        getMachineLifeResult.setCode(0);
                        getMachineLifeResult.setMessage("package error");
                    } else {//包长度ok
                        getMachineLifeResult.setCode(1);
                        getMachineLifeResult.setMessage("success");
                        getMachineLifeResult.setMachineLife(
                                DataFormatUtil.getIntFromBytes(data[4], data[5], data[6], data[7]));
                    }
                    if (this.getMachineLifeCallback != null) {
                        this.getMachineLifeCallback.controlReceiveData(getMachineLifeResult);
                    }
                    break;
                case (byte) 0xCC://确认指令有效
                    // The device confirmed the command: success is reported first and the queue
                    // advances afterwards. sendCmdCallback also receives each write result from
                    // send, so a single frame can produce two reports.
                    if (sendCmdCallback != null) {
                        SendCmdResponse response = new SendCmdResponse();
                        response.setCode(1);
                        response.setMessage("success");
                        sendCmdCallback.onSendCmdCallback(response);
                    }
                    ackCallBack();
                    break;
                case (byte) 0xEE://指令无效
                    ackCallBack();
                    if (sendCmdCallback != null) {
                        SendCmdResponse response2 = new SendCmdResponse();
                        response2.setCode(0);
                        response2.setMessage("failed");
                        sendCmdCallback.onSendCmdCallback(response2);
                    }
                    break;
                // Boot-load replies do not call ackCallBack. The callback receives 2 for 0xFB and
                // 1 for 0xBF, together with the whole frame as hex.
                case (byte) 0xFB://BootLoad 回复
                    if (hb2509BootLoadCallback != null) {
                        hb2509BootLoadCallback.onBootLoadCallback(2, BleBaseUtil.bytes2HexString(data));
                    }
                    break;
                case (byte) 0xBF://BootLoad 回复
                    if (hb2509BootLoadCallback != null) {
                        hb2509BootLoadCallback.onBootLoadCallback(1, BleBaseUtil.bytes2HexString(data));
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Frames without the header are passed on unparsed, as the original bytes and not the
            // hex string.
            if (hb2509HandUpgradeMsg != null) {//手动升级
                hb2509HandUpgradeMsg.onBTReceive(value);
            }
        }
    }

    private void ackCallBack() {
        // The ack is posted rather than handled directly, so the queue advances on the main thread
        // after analyzeData returns.
        Message msg = mHandler.obtainMessage(MSG_ACK);
        mHandler.sendMessage(msg);
    }

    @Override
    public void setBps(BleDevice bleDevice, int bps) {
        byte[] data = new byte[1];
        data[0] = (byte) bps;
        BleData bleSendData = new BleData();
        UUID serviceUuid = UUID.fromString("0000ff90-0000-1000-8000-00805f9b34fb");
        UUID gattCharacterUuid = UUID.fromString("0000ff93-0000-1000-8000-00805f9b34fb");
        BluetoothGattCharacteristic gattCharacteristic = BleManager.instance().getGattCharacteristic(serviceUuid, gattCharacterUuid);
        // A true result means there is no characteristic; the failure has already been reported,
        // so the method just stops.
        if (checkSendAvailable(data, gattCharacteristic)) return;
        bleSendData.setValue(data);
        bleSendData.setCharacteristic(gattCharacteristic);
        bleSendData.setCallback(new BleSendDataCallback() {
            @Override
            public void onBleSendData(BleData bleSendData) {
                BleLog.i("onBleSendData :" + bleSendData.getSendResult() + "===" + BleBaseUtil.bytes2HexString(data));
                SendCmdResponse response = new SendCmdResponse();
                response.setCode(bleSendData.isSendSuccess() ? 1 : 0);
                response.setMessage(bleSendData.isSendSuccess() ? "success" : "failed");
                response.setData(BleBaseUtil.bytes2HexString(data));
                if (sendCmdCallback != null) {
                    sendCmdCallback.onSendCmdCallback(response);
                }
            }
        });
        BleManager.instance().send(bleSendData);

    }

    @Override
    public void getBps(BleDevice bleDevice, Hb2509GetBpsCallback callback) {
        // The empty array exists only so that the error report has data to print.
        byte[] data = new byte[0];
        BluetoothGattCharacteristic gattCharacteristic = BleManager.instance().getGattCharacteristic(
                UUID.fromString("0000ff90-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000ff93-0000-1000-8000-00805f9b34fb"));
        if (checkSendAvailable(data, gattCharacteristic)) return;
        // Only starts a read of the characteristic that setBps writes; this method returns nothing
        // from the read.
        BleManager.instance().readCharacteristic(gattCharacteristic);
    }

    @Override
    public void setBootLoadModeCallback(Hb2509BootLoadCallback hb2509BootLoadCallback) {
        this.hb2509BootLoadCallback = hb2509BootLoadCallback;
    }

    @Override
    public void disconnectBle(BleDevice bleDevice) {
        // Power-off frame: command 0x0F, payload length 0, CRC over the first 4 bytes. The 0x0F
        // reply is parsed as a status frame.
        byte[] data = new byte[5];
        data[0] = (byte) Cmd.SEND_HEAD;
        data[1] = (byte) 0x01;
        data[2] = (byte) 0x0F;
        data[3] = (byte) 0x00;
        byte[] src = new byte[4];
        System.arraycopy(data, 0, src, 0, src.length);
        byte crc8 = (byte) CRC8.calculateCrc8(src);
        data[4] = crc8;
        send(bleDevice, data, true);
    }

    /**
     * Returns a 7-byte frame: header, 0x01, mode code, payload length 2, two bytes of seconds,
     * then CRC8 over the first 6 bytes.
     */
    private byte[] getModePkg(short second, int modeIdx) {
        byte[] data = new byte[7];
        data[0] = (byte) Cmd.SEND_HEAD;
        data[1] = (byte) 0x01;
        data[2] = (byte) modeIdx;
        data[3] = (byte) 0x02;
        byte[] timeArr = DataFormatUtil.shortToByte(second);
        if (timeArr != null && timeArr.length == 2){
            data[4] = timeArr[0];
            data[5] = timeArr[1];
        }
        byte[] src = new byte[6];
        System.arraycopy(data, 0, src, 0, 6);
        byte crc8 = (byte) CRC8.calculateCrc8(src);
        data[6] = crc8;
        return data;
    }

    /**
     * Writes to the ffe9 characteristic of service ffe5. Every write reports its own result to
     * sendCmdCallback, and data is captured for the log and response text.
     */
    public synchronized void send(BleDevice bleDevice, byte[] data, boolean isSendSoon) {
        BleData bleSendData = new BleData();
        UUID serviceUuid = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
        UUID gattCharacterUuid = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
        BluetoothGattCharacteristic gattCharacteristic = BleManager.instance().getGattCharacteristic(serviceUuid, gattCharacterUuid);
        if (checkSendAvailable(data, gattCharacteristic)) return;
        bleSendData.setValue(data);
        bleSendData.setCharacteristic(gattCharacteristic);
        bleSendData.setCallback(new BleSendDataCallback() {
            @Override
            public void onBleSendData(BleData bleSendData) {
                BleLog.i("onBleSendData :" + bleSendData.getSendResult() + "===" + BleBaseUtil.bytes2HexString(data));
                SendCmdResponse response = new SendCmdResponse();
                response.setCode(bleSendData.isSendSuccess() ? 1 : 0);
                response.setMessage(bleSendData.isSendSuccess() ? "success" : "failed");
                response.setData(BleBaseUtil.bytes2HexString(data));
                if (sendCmdCallback != null) {
                    sendCmdCallback.onSendCmdCallback(response);
                }
            }
        });
        // With true the frame is queued under the ack and resend scheme; with false it is written
        // at once, with no retry and no queue ordering.
        if (isSendSoon) {
            mSendDataList.add(bleSendData);
            // Starts sending only when no frame is awaiting a reply. Otherwise the ack or the
            // resend timer of the frame in flight triggers it.
            if (resendRunnable == null) {
                sendNext();
            }
        } else {
            BleManager.instance().send(bleSendData);
        }
    }

    /**
     * The timer is posted before the write, so an ack that arrives for this frame always finds a
     * timer to cancel.
     */
    public synchronized void sendNext() {
        // Cleared when nothing is left to send, so the next queued frame goes out at once.
        resendRunnable = null;
        if (!mSendDataList.isEmpty()) {
            BleData bleSendData = mSendDataList.remove(0);
            BleLog.i("sendNext()第" + bleSendData.getSendCount() + "次发送");
            resendRunnable = new ResendRunnable(bleSendData);
            mHandler.postDelayed(resendRunnable, 300);
            BleManager.instance().send(bleSendData);
        }
    }

    /**
     * Non-null while a written frame awaits its ack or timeout; send checks it to decide whether
     * to start the queue itself.
     */
    private ResendRunnable resendRunnable;

    /**
     * Returns true meaning that sending is not possible: there is no characteristic, so a code 0
     * response goes to sendCmdCallback.
     */
    private boolean checkSendAvailable(byte[] data, BluetoothGattCharacteristic gattCharacteristic) {
        if (gattCharacteristic == null) {
            SendCmdResponse response = new SendCmdResponse();
            response.setCode(0);
            response.setMessage("Connect the device first");
            response.setData(BleBaseUtil.bytes2HexString(data));
            if (sendCmdCallback != null) {
                sendCmdCallback.onSendCmdCallback(response);
            }
            BleLog.e("Connect the device first");
            return true;
        }
        return false;
    }

    /**
     * Fires 300 ms after a write that got no ack. Below a send count of 3 it increments the count
     * and re-queues the frame at the head; otherwise it reports a timeout. Either way it moves the
     * queue on, so a frame whose count starts at 0 is written at most four times.
     */
    class ResendRunnable implements Runnable {
        private BleData bleData;

        public ResendRunnable(BleData bleData) {
            this.bleData = bleData;
        }

        @Override
        public void run() {
            if (bleData.getSendCount() < 3) {
                bleData.setSendCount(bleData.getSendCount() + 1);
                mSendDataList.add(0, bleData);
            } else {
                SendCmdResponse response = new SendCmdResponse();
                response.setCode(0);
                response.setMessage("send data time out");
                response.setData(BleBaseUtil.bytes2HexString(bleData.getData()));
                if (sendCmdCallback != null) {
                    sendCmdCallback.onSendCmdCallback(response);
                }
            }
            sendNext();
        }
    }
}
