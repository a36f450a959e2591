/*
 * Runs a firmware upgrade over BLE as a reply-driven state machine on one shared instance. start()
 * sends an entry frame and arms a 10 s timeout. setFilePath() checks the file's trailer and CRC16,
 * keeps the file open and schedules sendFileInfo(). onBTReceive() then advances on each device
 * reply: file info acknowledged, then one 16-byte content packet per acknowledgement, then the end
 * frame, then finish. The callback must be set before setFilePath(), because that method's failure
 * paths call it without a null check.
 */
package com.velrivik.hb2509lib.upgrade;

import android.os.Handler;
import android.util.Log;

import com.velrivik.hb2509lib.Hb2509Controller;
import com.velrivik.hb2509lib.callback.Hb2509UpgradeCallback;
import com.velrivik.hb2509lib.constants.Cmd;
import com.velrivik.hb2509lib.utils.CRC16Standard;
import com.velrivik.hb2509lib.utils.CRC8;
import com.velrivik.hb2509lib.utils.DataFormatUtil;
import com.velrivik.lib.ble.entity.BleDevice;
import com.velrivik.lib.ble.util.BleLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class UpgradeManager implements IUpgradeManager, Hb2509HandUpgradeMsg {
    private static final String TAG = "UpgradeManager";
    private Hb2509UpgradeCallback btUpgradeCallback;
    /**
     * Shared instance; release() nulls it, so the next getInstance() builds a fresh manager and
     * stale delayed tasks can tell they belong to a released one.
     */
    private static IUpgradeManager upgradeManager;
    private boolean isStart = false;//是否在发送中
    /**
     * Replaced on every getInstance() call; new Handler() binds to the calling thread's Looper, so
     * delayed steps run on that thread.
     */
    private static Handler handler;
    private boolean timeOut;//获取升级类型超时
    private int sendCount = 0;//记录传输的次数
    private boolean isSending = false;
    private BleDevice device;
    /**
     * Set once the end frame has gone out; it stops setFilePath() from scheduling file info again.
     */
    private boolean hasEnd = false;
    String fileName = "";
    private RandomAccessFile accessFile = null;
    /**
     * Number of content packets, computed by getDataCount() from the file length past offset
     * 0x9000.
     */
    private int dataCount;
    private long fileLength;
    /**
     * Payload bytes per content packet, which also sets each packet's file offset.
     */
    private int sendLength = 16;
    private long startTime;
    private boolean hasVerify;

    UpgradeManager() {}

    public static synchronized IUpgradeManager getInstance() {
        if (upgradeManager == null) {
            upgradeManager = new UpgradeManager();
        }
        // The handler is rebuilt even when the instance already exists, so the last caller's
        // thread runs all later delayed steps.
        handler = new Handler();
        return upgradeManager;
    }

    @Override
    public void start(BleDevice device) {
        this.device = device;
        // A started run with a nonzero sendCount is a transfer in progress, so only the device is
        // updated and nothing is re-sent. A run that failed or was cancelled starts again.
        if (isStart && sendCount > 0) {
            return;
        }
        isStart = true;
        timeOut = false;
        sendCount = 0;
        hasEnd = false;
        isSending = false;
        sendFileInfoNoResponseNum = 0;
        rec1fNum = 0;
        recBfNum = 0;
        hasVerify = false;
        sendContentNoResponseNum = 0;
        rec2fNum = 0;
        rec4fNum = 0;
        rec7fNum = 0;
        rec3fNum = 0;
        sendFileEndNoResponseNum = 0;
        hasSendInfo = false;
        Hb2509Controller.getInstance().setHb2509HandUpgradeMsg(this);
        // Entry frame: four fixed bytes followed by their CRC8.
        byte[] value = new byte[5];
        value[0] = (byte) Cmd.SEND_HEAD;
        value[1] = 0x01;
        value[2] = 0x0E;
        value[3] = 0x00;
        byte[] b = new byte[4];
        System.arraycopy(value, 0, b, 0, 4);
        value[4] = (byte) CRC8.calculateCrc8(b);
        Hb2509Controller.getInstance().send(device, value,false);
        if (btUpgradeCallback != null) {
            btUpgradeCallback.start();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If no firmware path has been set within 10 s of start, the run is reported as
                // timed out with code 103, unless this manager has been released since.
                if (upgradeManager == UpgradeManager.this && fileName.isEmpty()) {
                    timeOut = true;
                    if (btUpgradeCallback != null) {
                        btUpgradeCallback.failed(103, "Get firmware type timeout");
                    }
                }
            }
        }, 10 * 1000);
    }

    @Override
    public void cancel() {
        // Only clears isStart, which makes onBTReceive() drop all later replies; counters and the
        // open file stay as they are until start() or release().
        isStart = false;
    }

    @Override
    public IUpgradeManager setFilePath(final String filePath) {
        Log.d(TAG, "setFilePath() called with: filePath = [" + filePath + "]");
        fileName = filePath;
        // fileName keeps only the last path segment; the start() timeout only checks whether it is
        // still empty.
        String[] split = filePath.split("/");
        fileName=split[split.length-1];

        try (RandomAccessFile file = new RandomAccessFile(filePath, "r")) {
            // The last 12 bytes are a trailer: bytes 2 and 3 identify the firmware and bytes 10
            // and 11 hold the expected CRC16.
            byte[] trailer = new byte[12];
            file.seek(file.length() - 12);
            file.read(trailer);
            int crc = DataFormatUtil.getIntFromBytes(trailer[11], trailer[10]);
            // the trailer must mark the firmware as 0x2509
            if (trailer[3] != 0x25 || trailer[2] != 0x09) {
                btUpgradeCallback.failed(101, "The firmware is not 2509");
                return upgradeManager;
            }
            file.seek(0);
            // The CRC covers everything except the trailer, e.g. a 100,000-byte file checks 99,988
            // bytes.
            byte[] fileAll = new byte[(int) file.length() - 12];
            file.read(fileAll);
            int fileCrc = CRC16Standard.CRC16_IBM(fileAll);
            if (fileCrc != crc) {
                btUpgradeCallback.failed(102, "Firmware CRC16 check error");
                return upgradeManager;
            }
            // The file of an earlier call is closed before the new one takes its place.
            if (accessFile != null) {
                accessFile.close();
            }
            // The try-with-resources handle closes on exit, so a second handle is opened and kept
            // for the transfer.
            accessFile = new RandomAccessFile(filePath, "r");
            // File info is scheduled only once per run, and only while nothing has been sent and
            // neither the end frame nor the timeout has happened.
            if (!hasEnd && !timeOut && sendCount == 0&&!hasSendInfo) {
                hasSendInfo = true;
                //如果当前处于空闲状态,可以进入升级模式,执行升级动作
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Not sent if the run was cancelled or released in the meantime.
                        if (isStart) {
                            sendFileInfo();
                        }
                    }
                }, 500);
            }
        } catch (FileNotFoundException e) {
            btUpgradeCallback.failed(104, "The firmware file not found");
            e.printStackTrace();
        } catch (IOException e) {
            btUpgradeCallback.failed(105, e.getMessage());
            e.printStackTrace();
        }
        return upgradeManager;
    }

    @Override
    public IUpgradeManager setHb2509UpgradeCallback(Hb2509UpgradeCallback callback) {
        this.btUpgradeCallback = callback;
        return upgradeManager;
    }

    @Override
    public boolean isStart() {
        return false;
    }

    @Override
    public void release() {
        // Clears the run state, closes the firmware file and drops the shared instance; any
        // pending 10 s timeout then sees a different instance and stays silent.
        isStart = false;
        timeOut = false;
        sendCount = 0;
        isSending = false;
        hasEnd = false;
        fileName = "";
        try {
            if (accessFile != null) {
                accessFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        accessFile = null;
        upgradeManager = null;
        hasVerify = false;
        hasSendInfo = false;
    }

    /**
     * Retry counters, one per error reply; pre-increment with "< 3" allows two resends, and the
     * third error fails the run.
     */
    private int sendFileInfoNoResponseNum;
    private int sendContentNoResponseNum;
    private int rec2fNum;
    private int rec4fNum;
    private int rec7fNum;
    private int rec3fNum;
    private int rec1fNum;
    private Runnable checkSendFileInfoResponse = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "sendFileInfoNoResponseNum:" + sendFileInfoNoResponseNum);
            if (sendFileInfoNoResponseNum < 10) {
                sendFileInfoNoResponseNum++;
                handler.postDelayed(this, 100);
                sendFileInfo();
            } else {
                cancel();
                btUpgradeCallback.failed(1101, "Send firmware information timeout");
            }
        }
    };
    private int sendFileEndNoResponseNum;
    private int recBfNum;
    private boolean hasSendInfo;
    @Override
    public void onBTReceive(byte[] data) {
        // Replies are ignored once the run is cancelled, finished or released.
        if (!isStart) {
            return;
        }
        if (data.length <= 0) {
            return;
        }
        switch (data[0]) {
            case 0x19://文件信息校验成功
                // Only the first 0x19 is acted on; duplicate acknowledgements would otherwise
                // advance sendCount twice.
                if (hasVerify)return;
                hasVerify = true;
                sendFileInfoNoResponseNum = 0;
                rec1fNum = 0;
                recBfNum = 0;
                if (isStart && !isSending){
                    // The first content packet waits 500 ms; if dataCount is zero the end frame is
                    // sent straight away.
                    if (sendCount < dataCount) {
                        sendCount += 1;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendFileContent();
                            }
                        }, 500);
                        // Progress counts packets already acknowledged, e.g. dataCount 200 and
                        // sendCount 101 give (100 * 100) / 200 = 50.
                        if (btUpgradeCallback != null)
                            btUpgradeCallback.progress((sendCount - 1) * 100 / dataCount);
                    } else {
                        sendEnd();
                        if (btUpgradeCallback != null)
                            btUpgradeCallback.progress(100);
                    }
                }
                break;
            case 0x1F://文件信息发送失败，需要再次发送
                if (++rec1fNum < 3) {
                    sendFileInfo();
                } else {
                    btUpgradeCallback.failed(31, "The firmware error");
                    cancel();
                }
                break;
            case 0x29://文件数据段校验正常
                rec2fNum = 0;
                rec4fNum = 0;
                rec7fNum = 0;
                sendContentNoResponseNum = 0;
                if (isStart && !isSending){
                    // Each acknowledgement sends the next packet immediately; sendCount is 1-based
                    // and names the packet just sent.
                    if (sendCount < dataCount) {
                        sendCount += 1;
                        sendFileContent();
                        if (btUpgradeCallback != null)
                            btUpgradeCallback.progress((sendCount - 1) * 100 / dataCount);
                    } else {
                        sendEnd();
                        if (btUpgradeCallback != null)
                            btUpgradeCallback.progress(100);
                    }
                }
                break;
            case 0x2F://文件数据段校验错误
                // sendCount is unchanged, so the same packet is read and sent again.
                if (++rec2fNum < 3) {
                    sendFileContent();
                } else {
                    btUpgradeCallback.failed(47, "The firmware error");
                    cancel();
                }
                break;
            case 0x39://文件发送完毕
                rec3fNum = 0;
                rec7fNum = 0;
                // Clearing isStart ends the run, so the next start() resets everything instead of
                // resuming.
                isStart = false;
                sendCount = 0;
                btUpgradeCallback.finish();
                break;
            case 0x3F://文件发送结束，需再次发送
                if (++rec3fNum < 3) {
                    sendEnd();
                } else {
                    btUpgradeCallback.failed(63, "The firmware error");
                    cancel();
                }
                break;
            case 0x4F://烧录过程出错
                if (++rec4fNum < 3) {
                    sendFileContent();
                } else {
                    btUpgradeCallback.failed(79, "Firmware burn error");
                    cancel();
                }
                break;
            case 0x7F://帧头错误
                if (++rec7fNum < 3) {
                    // If every packet is already out, the last frame sent was the end frame, so
                    // that frame is the one repeated.
                    if (sendCount >= dataCount) {
                        sendEnd();
                        break;
                    }
                    sendFileContent();
                } else {
                    btUpgradeCallback.failed(127, "The frame head error");
                    cancel();
                }
                break;
            case (byte) 0x9F:
                btUpgradeCallback.failed(159, "MCU upgrade error");
                cancel();
                break;
            case (byte) 0xBF://发送文件信息后无应答
                // 0xBF counts only after file info has been scheduled for this run.
                if (!hasSendInfo)return;
                if (++recBfNum < 3) {
                    sendFileInfo();
                } else {
                    btUpgradeCallback.failed(191, "No response after sending file info");
                    cancel();
                }
                break;
            case (byte) 0xAF://总帧数异常
                btUpgradeCallback.failed(175, "The total number of frames is abnormal. Exit the upgrade mode");
                cancel();

                break;

        }
    }

    /**
     * 发送文件信息
     */
    private void sendFileInfo() {
        // Frame: 0x11, its complement, dataCount as two bytes, then the XOR of those two bytes.
        // sendCount is reset to 0 so content starts at packet 1.
        isSending = true;
        startTime = System.currentTimeMillis();
        if (accessFile != null) {
            if (btUpgradeCallback != null)
                btUpgradeCallback.start();
            getDataCount();
            sendCount = 0;
            hasEnd = false;
            byte[] bytes = new byte[5];
            bytes[0] = 0x11;
            bytes[1] = (byte) ~0x11;
            byte[] len = DataFormatUtil.shortToByte((short) dataCount);
            bytes[2] = len[0];
            bytes[3] = len[1];
            bytes[4] = DataFormatUtil.getXor(len);
            Hb2509Controller.getInstance().send(device, bytes, false);
            isSending = false;
        } else {
            cancel();
        }
    }

    /**
     * 获得发送包的总数
     */
    private void getDataCount() {
        try {
            // The first 0x9000 bytes (36,864) are not sent, but the 12-byte trailer is counted.
            // Example: 37,864 bytes give fileLength 1,000, and 1,000 / 16 = 62 rounds up to 63
            // packets.
            fileLength = accessFile.length() - 0x9000;
            if (fileLength % sendLength != 0) {
                dataCount = (int) (fileLength / sendLength + 1);
            } else {
                dataCount = (int) (fileLength / sendLength);
            }
            BleLog.i("onBleSendData :dataCount===" + dataCount);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送文件内容
     */
    private synchronized void sendFileContent() {
        // isSending is true only while a frame is being built; the finally block clears it even if
        // reading fails.
        isSending = true;
        if (accessFile != null) {
            byte[] data = new byte[sendLength];
            try {
                // Packet n starts at 0x9000 + 16 * (n - 1), e.g. packet 3 starts at 0x9020.
                accessFile.seek(0x9000 + sendLength * (sendCount - 1));
                int read = accessFile.read(data);
                // Frame: 0x21, its complement, payload length, the payload, then the XOR of the
                // payload, so it is read + 4 bytes long. In the example above, packet 63 carries 8
                // bytes in a 12-byte frame.
                byte[] content = new byte[read + 4];
                if (read > 0) {
                    content[0] = 0x21;
                    content[1] = (byte) ~0x21;
                    content[2] = (byte) read;
                    System.arraycopy(data, 0, content, 3, read);
                    byte[] bytes = new byte[read];
                    System.arraycopy(data, 0, bytes, 0, read);
                    content[content.length - 1] = DataFormatUtil.getXor(bytes);
                    Hb2509Controller.getInstance().send(device, content,false);
                } else {
                    // A read at or past end of file returns -1, and the end frame is sent instead
                    // of a packet.
                    sendEnd();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                isSending = false;
            }
        }
    }

    /**
     * 发送结束标识
     */
    private void sendEnd() {
        // Frame: 0x31, its complement, sendCount as two bytes, then their XOR; the device gets the
        // number of packets sent.
        hasEnd = true;
        byte[] bytes = new byte[5];
        bytes[0] = 0x31;
        bytes[1] = (byte) ~0x31;
        bytes[2] = DataFormatUtil.shortToByte((short) sendCount)[0];
        bytes[3] = DataFormatUtil.shortToByte((short) sendCount)[1];
        byte[] len = DataFormatUtil.shortToByte((short) sendCount);
        bytes[4] = DataFormatUtil.getXor(len);
        Hb2509Controller.getInstance().send(device, bytes,false);
    }

}
