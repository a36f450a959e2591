/*
 * Robolectric tests for the serial Bluetooth library: CRC8-terminated command frames, reply packet
 * parsing, routing of replies to per-command callbacks, a failed bond, the native CRC16, and a
 * YMODEM firmware upload that is driven by feeding reply bytes to the upgrade manager. Setup
 * starts the SDK and stores every outgoing frame in sent. Callbacks append to seen, so each test
 * can compare a whole sequence of events. Teardown releases the control manager and the SDK so
 * that callbacks and state from one test do not reach the next.
 */
package com.velrivik.bl1175lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.velrivik.CrcTransform;
import com.velrivik.bl1175lib.callback.BTUpgradeCallback;
import com.velrivik.bl1175lib.constants.Cmd;
import com.velrivik.bl1175lib.entity.PacketEntity;
import com.velrivik.bl1175lib.utils.CRC8;
import com.velrivik.lib.spp.bt.BTSdk;
import com.velrivik.lib.spp.utils.BleBaseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Bl1175LibraryTest {
    /**
     * Callback events as text, in the order they arrive; the tests compare the whole list at once.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * Each frame handed to the send callback is stored whether or not it reports success; lastHead
     * reads only the newest frame.
     */
    private final List<byte[]> sent = new ArrayList<>();

    @Before
    public void init() {
        BTSdk.init(RuntimeEnvironment.getApplication());
        BTSdk.getIBTManager().setSendCallback((ok, data) -> sent.add(data));
    }

    @After
    public void release() {
        // The control manager comes from getInstance and outlives a single test, so its registered
        // callbacks are cleared here along with the SDK.
        BTControlManager.getInstance().release();
        BTSdk.release();
    }

    /**
     * Twenty rounds of running the main looper with 5 ms sleeps give about 100 ms of real time, so
     * work that background threads post to the main looper also gets to run.
     */
    private void idle() {
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void commandFramesAndTheirCrc8() {
        // The CRC8 comes back as two upper-case hex digits; the bytes A5 01 give 56.
        assertEquals("56", CRC8.calcCrc8(BleBaseUtil.getHexData("A501")));
        String name = Cmd.getPhoneNameCrc("Pixel");
        // A phone-name frame is the fixed prefix A5 12 09, then the name's UTF-8 bytes, then one
        // CRC byte; the last two hex digits are cut off before the comparison.
        assertEquals("A51209" + BleBaseUtil.bytes2HexString("Pixel".getBytes(StandardCharsets.UTF_8)), name.substring(0, name.length() - 2));
        // The trailing byte is the CRC8 of every byte before it.
        assertEquals(CRC8.calcCrc8(BleBaseUtil.getHexData(name.substring(0, name.length() - 2))), name.substring(name.length() - 2));
        String status = Cmd.setStatusCmd(new byte[12]);
        assertEquals("A51010", status.substring(0, 6));
        assertEquals(CRC8.calcCrc8(BleBaseUtil.getHexData(status.substring(0, status.length() - 2))), status.substring(status.length() - 2));
    }

    @Test
    public void packetsParseByLength() {
        // A three-byte packet has no length byte, so it parses to header, command and CRC with
        // null data.
        PacketEntity none = PacketEntity.parseData(new byte[]{0x5A, 0x0F, 0x33});
        assertEquals(0x0F, none.getCmd());
        assertEquals(0x33, none.getCrc());
        assertNull(none.getPacketData());
        // A four-byte packet whose length byte is 4 parses to command 0 and is not accepted as
        // command 0x0F.
        assertEquals(0, PacketEntity.parseData(new byte[]{0x5A, 0x0F, 0x04, 0x33}).getCmd());
        // The length byte 6 counts the whole packet, so the data is the 6 - 4 = 2 bytes between
        // the length byte and the CRC.
        PacketEntity data = PacketEntity.parseData(new byte[]{0x5A, 0x11, 0x06, 1, 2, 0x44});
        assertEquals(0x11, data.getCmd());
        assertEquals(6, data.getLength());
        assertArrayEquals(new byte[]{1, 2}, data.getPacketData());
    }

    @Test
    public void repliesAreRoutedByCommand() {
        BTControlManager manager = BTControlManager.getInstance();
        manager.backups(60000, data -> seen.add("backups " + Arrays.toString(data)));
        manager.getStatus(60000, data -> seen.add("status " + Arrays.toString(data)));
        manager.getLife(60000, data -> seen.add("life " + Arrays.toString(data)));
        manager.getVersion(data -> seen.add("version " + Arrays.toString(data)));
        manager.setBTControlCallback(data -> seen.add("control " + Arrays.toString(data)));
        manager.setBtHandUpgradeMsg(data -> seen.add("upgrade " + Arrays.toString(data)));
        // Each reply is 5A, cmd, 05, cmd, 00. For 0x0E, 0x0F, 0x11 and 0x13 only the one payload
        // byte reaches that command's callback. Command 0x20 has no request of its own, so the
        // control callback gets the full frame.
        for (int cmd : new int[]{0x0E, 0x0F, 0x11, 0x13, 0x20}) {
            manager.onBTReceive(new byte[]{0x5A, (byte) cmd, 5, (byte) cmd, 0});
        }
        // Bytes that do not start with 5A go unchanged to the upgrade message callback.
        manager.onBTReceive(new byte[]{0x06, 0x43});
        assertEquals(Arrays.asList("backups [14]", "status [15]", "life [17]", "version [19]",
                "control [90, 32, 5, 32, 0]", "upgrade [6, 67]"), seen);
    }

    @Test
    public void aBondThatCannotStartReportsFailure() {
        BTSdk.getIBTManager().setBondCallback((device, ok) -> seen.add("bonded " + ok));
        BTSdk.getIBTManager().pairFoodProcessor(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66"));
        // The result is checked without idling, so the failed bond is reported before
        // pairFoodProcessor returns.
        assertEquals(Arrays.asList("bonded false"), seen);
    }

    @Test
    public void theNativeCrc16IsXmodem() {
        // "123456789" is the standard CRC check input and gives 0x31C3. Empty input returns the
        // initial value 0. The single byte 1 gives the polynomial 0x1021.
        assertEquals(0x31C3, CrcTransform.caculateCRC16("123456789".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(0, CrcTransform.caculateCRC16(new byte[0]));
        assertEquals(0x1021, CrcTransform.caculateCRC16(new byte[]{1}));
    }

    /**
     * Not static, so that upgrade events go into the same seen list as the other events.
     */
    private class Outcome implements BTUpgradeCallback {
        public void start() {
            seen.add("start");
        }

        public void finish() {
            seen.add("finish");
        }

        public void failed() {
            seen.add("failed");
        }

        public void progress(int progress) {
            seen.add("progress " + progress);
        }
    }

    /**
     * Writes a temporary file of zero bytes of the given length, points the upgrade manager at it
     * with an Outcome callback, and starts the upload.
     */
    private UpgradeManager start(int length) throws IOException {
        File file = File.createTempFile("cook-expert", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[length]);
        UpgradeManager manager = (UpgradeManager) UpgradeManager.getInstance();
        manager.setFilePath(file.getPath()).setmBtUpgradeCallback(new Outcome()).start();
        return manager;
    }

    /**
     * Takes at most three bytes, because the EOT frame is a single byte and shows as "04".
     */
    private String lastHead() {
        idle();
        byte[] last = sent.get(sent.size() - 1);
        return BleBaseUtil.bytes2HexString(Arrays.copyOf(last, Math.min(3, last.length)));
    }

    @Test
    public void ymodemRepliesDriveTheTransfer() throws IOException {
        // 2500 bytes fill three 1024-byte blocks. 'C' brings header block 0 (SOH 00 FF), and ACK
        // plus 'C' brings STX block 1. A NAK resends block 1, so "progress 33" is logged twice.
        // Two ACKs bring blocks 2 and 3 (66 and 100), the next ACK brings EOT, which a NAK
        // repeats, and the last ACK sends the empty block 0 and finishes.
        UpgradeManager manager = start(2500);
        manager.onBTReceive(new byte[]{'C'});
        assertEquals("0100FF", lastHead());
        manager.onBTReceive(new byte[]{0x06, 'C'});
        assertEquals("0201FE", lastHead());
        manager.onBTReceive(new byte[]{0x15});
        assertEquals("0201FE", lastHead());
        manager.onBTReceive(new byte[]{0x06});
        manager.onBTReceive(new byte[]{0x06});
        assertEquals("0203FC", lastHead());
        manager.onBTReceive(new byte[]{0x06});
        assertEquals("04", lastHead());
        manager.onBTReceive(new byte[]{0x15});
        assertEquals("04", lastHead());
        manager.onBTReceive(new byte[]{0x06});
        assertEquals("0100FF", lastHead());
        assertEquals(Arrays.asList("start", "progress 33", "progress 33", "progress 66", "progress 100", "finish"), seen);

        // A CAN reply right after the header makes the manager send CAN bytes back and report
        // failed.
        manager = start(2500);
        manager.onBTReceive(new byte[]{'C'});
        manager.onBTReceive(new byte[]{0x18});
        assertEquals("181818", lastHead());
        assertEquals("failed", seen.get(seen.size() - 1));
    }

    @Test
    public void blockNumbersWrapPast255() throws IOException {
        // 257 KiB is 257 blocks. After block 1, the 255 ACKs send blocks 2 to 256, and block 256
        // wraps to number 00 with complement FF. One more ACK sends block 257 as 01 FE.
        UpgradeManager manager = start(257 * 1024);
        manager.onBTReceive(new byte[]{'C'});
        manager.onBTReceive(new byte[]{0x06, 'C'});
        for (int block = 2; block <= 256; block++) {
            manager.onBTReceive(new byte[]{0x06});
        }
        assertEquals("0200FF", lastHead());
        manager.onBTReceive(new byte[]{0x06});
        assertEquals("0201FE", lastHead());
        // Released here because this upload stops partway and the teardown does not reset the
        // upgrade manager.
        manager.release();
    }
}
