/*
 * Sends a file to a Bluetooth peer in numbered blocks, driven by the short replies passed to
 * onBTReceive. start sends an update command and registers this object for replies. A C reply
 * leads to sendFileInfo, which sends a header block with the file name and length. Each ACK then
 * sends the next block read from the file, and a NAK sends the current one again. After the last
 * block an end marker goes out, and the next ACK sends an all-zero closing block. setFilePath must
 * open the file before start; release closes it after a finish or a cancel.
 */
package com.velrivik.bl1175lib;

import android.util.Log;

import com.velrivik.CrcTransform;
import com.velrivik.bl1175lib.callback.BTHandUpgradeMsg;
import com.velrivik.bl1175lib.callback.BTUpgradeCallback;
import com.velrivik.bl1175lib.constants.Cmd;
import com.velrivik.bl1175lib.constants.Protocol;
import com.velrivik.lib.spp.bt.BTSdk;
import com.velrivik.lib.spp.utils.BleBaseUtil;
import com.velrivik.lib.spp.utils.StreamUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Locale;

/**
 * One shared instance comes from getInstance, and the setters return that instance so calls can be
 * chained.
 */
public class UpgradeManager implements BTHandUpgradeMsg, IUpgradeManager {
    private final static String TAG = "UpgradeManager";

    /**
     * Null until setFilePath opens a file and again after release; sendFileInfo cancels the
     * upgrade when it is null.
     */
    private RandomAccessFile accessFile = null;
    private long fileLength;
    /**
     * Number of data blocks, set by getDataCount as fileLength divided by sendLength, rounded up.
     */
    private int dataCount;
    private static IUpgradeManager upgradeManager;
    private BTUpgradeCallback mBtUpgradeCallback;

    private FileInputStream fis = null;
    String fileName;
    private long startTime;

    /**
     * isStart gates every reply in onBTReceive; isSending makes an ACK that arrives while a block
     * is being built do nothing; hasEnd switches ACK and NAK to their after-end meanings.
     */
    private boolean isStart = false;
    private int sendCount = 0;
    private boolean isSending = false;
    private boolean hasEnd = false;
    /**
     * Size of each data block's body, taken from Protocol.STX_LEN.
     */
    private int sendLength = Protocol.STX_LEN;

    static {
        System.loadLibrary("tbTransform");
    }

    UpgradeManager() {

    }

    /**
     * Synchronized, so callers racing on first use all get the same instance.
     */
    protected synchronized static IUpgradeManager getInstance() {
        if (upgradeManager == null) {
            upgradeManager = new UpgradeManager();
        }
        return upgradeManager;
    }

    @Override
    public IUpgradeManager setFilePath(String path) {
        // Only the last segment after '/' goes into the header block: "/sdcard/fw.bin" gives
        // "fw.bin", and a path with no '/' is used whole.
        String[] segments = path.split("/");
        fileName = segments[segments.length - 1];
        // An earlier file is closed first. If opening fails, accessFile stays null and
        // sendFileInfo cancels.
        StreamUtil.closeStream(accessFile);
        accessFile = null;
        try {
            accessFile = new RandomAccessFile(path, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return upgradeManager;
    }

    @Override
    public IUpgradeManager setmBtUpgradeCallback(BTUpgradeCallback mBtUpgradeCallback) {
        this.mBtUpgradeCallback = mBtUpgradeCallback;
        return upgradeManager;
    }

    @Override
    public void onBTReceive(byte[] data) {
        // Replies before start or after release, and empty replies, are dropped.
        if (isStart && data.length > 0) {
            if (data.length == 1) {
                switch (data[0]) {
                    case Protocol.C:
                        if (!hasEnd) {

                            // A C before any data block sends the header. Once blocks have
                            // started, a C only resets sendCount to 0, so the next C sends the
                            // header again.
                            if (sendCount == 0) {
                                sendFileInfo();
                            } else {
                                sendCount = 0;
                            }
                        }
                        break;
                    case Protocol.ACK:
                        if (hasEnd) {
                            sendFinish();
                        } else {
                            if (isStart && !isSending) {
                                // While blocks remain, the next block is sent; after the last one
                                // the end marker goes out. With dataCount 10, the ACK that sends
                                // block 3 reports (3-1)*100/10 = 20.
                                if (sendCount < dataCount) {
                                    ++sendCount;
                                    sendFileContent();
                                    if (mBtUpgradeCallback != null) {
                                        int progress = (sendCount - 1) * 100 / dataCount;
                                        mBtUpgradeCallback.progress(progress);
                                    }
                                } else {
                                    sendEnd();
                                    if (mBtUpgradeCallback != null) {
                                        mBtUpgradeCallback.progress(100);
                                    }
                                }
                            }
                        }
                        break;
                    case Protocol.CA:
                        cancel();
                        break;
                    case Protocol.NAK:
                        // After the end marker, a NAK sends the marker again.
                        if (hasEnd) {
                            sendEnd();
                        } else {
                            // A NAK asks for the same block again.
                            if (sendCount > 0) {
                                sendFileContent();
                            } else {
                                cancel();
                            }
                        }
                        break;
                }
            } else {
                // A reply of two or more bytes beginning with ACK then C also advances one block.
                // Here progress counts the block just sent: block 3 of 10 reports 30.
                if (Protocol.ACK == data[0] && Protocol.C == data[1]) {
                    if (hasEnd) {
                        sendFinish();
                    } else {
                        if (isStart && !isSending) {
                            if (!hasEnd) {
                                ++sendCount;
                                sendFileContent();
                                if (mBtUpgradeCallback != null) {
                                    int progress = sendCount * 100 / dataCount;
                                    mBtUpgradeCallback.progress(progress);
                                }

                            } else {
                                if (mBtUpgradeCallback != null) {
                                    mBtUpgradeCallback.progress(100);
                                }
                            }
                        }
                    }
                } else if (Protocol.CA == data[0]) {
                    if (hasEnd) {
                        sendFinish();
                    } else {
                        sendCancel();
                    }
                }
            }
        }

    }

    @Override
    public void start() {
        // A call made after data blocks have started is ignored, so a running transfer is not
        // restarted.
        if (sendCount > 0) {
            return;
        }
        isStart = true;
        sendCount = 0;
        hasEnd = false;
        isSending = false;
        BTSdk.getIBTManager().send(BleBaseUtil.getHexData(Cmd.SEND_HEAD + Cmd.Program_Update));
        BTControlManager.getInstance().setBtHandUpgradeMsg(this);
    }

    @Override
    public void cancel() {
        // State is cleared first; sendCount then stays 0 even though sendCancel also releases.
        isStart = false;
        sendCount = 0;
        sendCancel();
    }

    private void sendFileInfo() {
        // isSending stays true while the header is built, so an ACK handled meanwhile is ignored.
        isSending = true;
        startTime = System.currentTimeMillis();
        if (accessFile != null) {
            if (mBtUpgradeCallback != null) {
                mBtUpgradeCallback.start();
            }
            // fileLength and dataCount must be known before the header is built, because the
            // header carries the length.
            getDataCount();
            sendCount = 0;
            hasEnd = false;

            // Data area holds the file name, one zero byte, then the length as decimal text, with
            // the rest left zero. "fw.bin" of 4096 bytes gives "fw.bin", 0, "4096". Name and
            // digits must fit in SOH_LEN, or arraycopy throws.
            byte[] dataBuffers = new byte[Protocol.SOH_LEN];
            // The frame is the head, SOH_LEN data bytes, and the CRC of the data, copied in that
            // order.
            byte[] fullBuffers = new byte[133];
            byte[] headBuffers = getHead();
            byte[] fileNameBuffer = fileName.getBytes();

            byte[] fillZero = new byte[]{0x00};
            byte[] fillLengthBytes = String.valueOf(fileLength).getBytes();
            System.arraycopy(fileNameBuffer, 0, dataBuffers, 0, fileNameBuffer.length);
            System.arraycopy(fillZero, 0, dataBuffers, fileNameBuffer.length, fillZero.length);
            System.arraycopy(fillLengthBytes, 0, dataBuffers, fileNameBuffer.length + 1, fillLengthBytes.length);
            byte[] crcBuffer = getCrc(dataBuffers);
            System.arraycopy(headBuffers, 0, fullBuffers, 0, headBuffers.length);
            System.arraycopy(dataBuffers, 0, fullBuffers, headBuffers.length, Protocol.SOH_LEN);
            System.arraycopy(crcBuffer, 0, fullBuffers, headBuffers.length + Protocol.SOH_LEN, crcBuffer.length);
            BTSdk.getIBTManager().send(fullBuffers);
            isSending = false;
        } else {
            cancel();
        }
    }

    private byte[] getCrc(byte[] buffer) {
        // The CRC16 of the buffer is written as hex, padded by setCRC to four digits, then turned
        // back into bytes.
        StringBuffer stringBuffer = new StringBuffer(Integer.toHexString(CrcTransform.caculateCRC16(buffer)));
        return BleBaseUtil.getHexData(setCRC(stringBuffer));
    }

    private byte[] getHead() {
        // Builds the hex of the SOH code, sendCount and 255 - sendCount, each padded to two
        // digits. Both callers set sendCount to 0 first, so the block number is 00 and its
        // complement is ff.
        int num = 255 - sendCount;
        StringBuffer stringBuffer = new StringBuffer(Integer.toHexString(Protocol.SOH));
        StringBuffer countBuffer = new StringBuffer(Integer.toHexString(sendCount));
        StringBuffer fillZeroBuffer = new StringBuffer(Integer.toHexString(num));

        if (stringBuffer.length() == 1) {
            stringBuffer.insert(0, "0");
        }

        if (countBuffer.length() == 1) {
            countBuffer.insert(0, "0");
        }

        if (fillZeroBuffer.length() == 1) {
            fillZeroBuffer.insert(0, "0");
        }
        stringBuffer.append(countBuffer).append(fillZeroBuffer);
        return BleBaseUtil.getHexData(stringBuffer.toString());
    }


    /**
     * Block n (sendCount, counted from 1) is read from byte offset (n-1)*sendLength. The last,
     * short block keeps zeros after the bytes read, because the buffer is new.
     */
    private synchronized void sendFileContent() {
        isSending = true;
        if (accessFile != null) {
            int blockNumberComplement = 255 - sendCount;
            byte[] fullBuffers = new byte[sendLength + 5];
            byte[] bodyBuffers = new byte[sendLength];
            try {
                accessFile.seek((sendCount - 1) * sendLength);
                // Once sendCount passes the last block, the seek reaches or passes end of file.
                // read then returns -1, and the end marker is sent instead of a block.
                if (accessFile.read(bodyBuffers, 0, sendLength) > 0) {
                    StringBuffer stringBuffer = new StringBuffer(Integer.toHexString(Protocol.STX));
                    StringBuffer countBuffer;
                    StringBuffer fillZeroBuffer;
                    // Block numbers wrap modulo 256: block 256 goes out as 00 with complement ff,
                    // and block 257 as 01 with fe.
                    if (sendCount > 255) {
                        blockNumberComplement = 255 - sendCount % 256;
                        countBuffer = new StringBuffer(Integer.toHexString(sendCount % 256));
                    } else {
                        blockNumberComplement = 255 - sendCount;
                        countBuffer = new StringBuffer(Integer.toHexString(sendCount));
                    }
                    fillZeroBuffer = new StringBuffer(Integer.toHexString(blockNumberComplement));
                    if (stringBuffer.length() == 1) {
                        stringBuffer.insert(0, "0");
                    }

                    if (countBuffer.length() == 1) {
                        countBuffer.insert(0, "0");
                    }

                    if (fillZeroBuffer.length() == 1) {
                        fillZeroBuffer.insert(0, "0");
                    }

                    stringBuffer.append(countBuffer).append(fillZeroBuffer);
                    byte[] headBuffers = BleBaseUtil.getHexData(stringBuffer.toString());

                    System.arraycopy(headBuffers, 0, fullBuffers, 0, headBuffers.length);
                    System.arraycopy(bodyBuffers, 0, fullBuffers, headBuffers.length, sendLength);
                    // The CRC covers only the body, not the head.
                    byte[] crcBuffer = getCrc(bodyBuffers);
                    System.arraycopy(crcBuffer, 0, fullBuffers, sendLength + headBuffers.length, crcBuffer.length);
                    BTSdk.getIBTManager().send(fullBuffers);
                } else {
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
     * Rounds up: 2500 bytes with 1024-byte blocks gives 3 blocks. An empty file gives 0, so the
     * first ACK sends the end marker at once. On an I/O error both fields keep their earlier
     * values.
     */
    private void getDataCount() {
        try {
            fileLength = accessFile.length();
            if (fileLength % sendLength != 0) {
                dataCount = (int) (fileLength / sendLength + 1);
            } else {
                dataCount = (int) (fileLength / sendLength);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Left-pads to four hex digits, so "1a" becomes "001A", and upper-cases using the default
     * locale.
     */
    private String setCRC(StringBuffer stringBuffer) {
        if (stringBuffer.length() == 1) {
            stringBuffer.insert(0, "000");
        } else if (stringBuffer.length() == 2) {
            stringBuffer.insert(0, "00");
        } else if (stringBuffer.length() == 3) {
            stringBuffer.insert(0, "0");
        }

        return stringBuffer.toString().toUpperCase(Locale.getDefault());
    }


    /**
     * Setting sendCount to dataCount + 1 keeps any later ACK from sending data. With hasEnd set,
     * an ACK sends the closing block and a NAK repeats this marker.
     */
    private void sendEnd() {
        hasEnd = true;
        sendCount = dataCount + 1;
        String end = "0" + Integer.toHexString(Protocol.EOT);
        Log.i("test", "send end==" + end);
        BTSdk.getIBTManager().send(BleBaseUtil.getHexData(end));
    }

    /**
     * The closing block reuses the header layout with block 00 and an all-zero data area. The
     * elapsed seconds since sendFileInfo are logged before release and the finish callback.
     */
    private void sendFinish() {
        sendCount = 0;
        byte[] headBuffers = getHead();
        byte[] dataBuffers = new byte[Protocol.SOH_LEN];
        byte[] fullBuffers = new byte[133];
        Arrays.fill(dataBuffers, (byte) 0);
        System.arraycopy(headBuffers, 0, fullBuffers, 0, headBuffers.length);
        System.arraycopy(dataBuffers, 0, fullBuffers, headBuffers.length, Protocol.SOH_LEN);
        byte[] crcBuffers = getCrc(dataBuffers);
        System.arraycopy(crcBuffers, 0, fullBuffers, headBuffers.length + Protocol.SOH_LEN, crcBuffers.length);
        BTSdk.getIBTManager().send(fullBuffers);
        Log.i(TAG, "total Time: " + (System.currentTimeMillis() - startTime) / 1000);
        release();
        if (mBtUpgradeCallback != null) {
            mBtUpgradeCallback.finish();
        }

    }


    @Override
    public void sendCancel() {
        // Sends a fixed cancel sequence, reports failed, then releases.
        BTSdk.getIBTManager().send(BleBaseUtil.getHexData("1818181818"));
        if (mBtUpgradeCallback != null) {
            mBtUpgradeCallback.failed();
        }
        release();
    }

    @Override
    public void release() {
        // Resetting isStart and sendCount lets start run again. Because the file is closed,
        // setFilePath must be called again before another upgrade.
        isStart = false;
        sendCount = 0;
        StreamUtil.closeStream(fis);
        fis = null;
        try {
            if (accessFile != null) {
                accessFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        accessFile = null;
    }

    /**
     * True from start until cancel or release.
     */
    @Override
    public boolean isStart() {
        return isStart;
    }


}
