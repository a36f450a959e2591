/*
 * Robolectric tests for the BLE blender library. They cover CRC8 on command frames, parsing of
 * reply frames into status, version and life results, boot-load reports, resending of unanswered
 * frames, firmware file checks, and how upgrade replies are handled. Tests that need a link use
 * AppHarness with a simulated blender and the React Native module. The other tests pass frames
 * straight to controller.analyzeData. The controller and the upgrade manager are reached through
 * getInstance and carry state between tests, so clear resets their callbacks and shuts down any
 * harness.
 */
package com.velrivik.hb2509lib;

import static com.reactlibrary.magimix.blender.RNMgxBlenderModuleTest.file;
import static com.reactlibrary.magimix.blender.RNMgxBlenderModuleTest.firmware;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;

import com.reactlibrary.magimix.blender.RNMgxBlenderModule;
import com.velrivik.hb2509lib.callback.Hb2509UpgradeCallback;
import com.velrivik.hb2509lib.constants.Cmd;
import com.velrivik.hb2509lib.entity.GetMachineLifeResult;
import com.velrivik.hb2509lib.entity.GetStatusResult;
import com.velrivik.hb2509lib.upgrade.IUpgradeManager;
import com.velrivik.hb2509lib.upgrade.UpgradeManager;
import com.velrivik.hb2509lib.utils.CRC8;
import com.velrivik.lib.ble.entity.BleDevice;
import com.velrivik.lib.ble.util.BleBaseUtil;
import com.zalvadex.AppHarness;
import com.zalvadex.devices.BlenderSim;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Hb2509LibraryTest {
    /**
     * Shared across tests, so any callback a test registers stays until clear removes it.
     */
    private final Hb2509Controller controller = Hb2509Controller.getInstance();
    private final List<String> seen = new ArrayList<>();
    private AppHarness app;
    private BlenderSim blender;

    @After
    public void clear() {
        controller.setSendCmdCallback(null);
        controller.setBootLoadModeCallback(null);
        UpgradeManager.getInstance().release();
        if (app != null) {
            // After the module is released, real time and main-looper time pass so that background
            // work and delayed tasks finish before the activity closes.
            app.module(RNMgxBlenderModule.class).releaseModule();
            app.run(50);
            app.idle(5000);
            app.close();
        }
    }

    /**
     * Adds a placeholder byte and overwrites it with the CRC8 of the bytes before it; the cast
     * keeps the low 8 bits.
     */
    private static byte[] frame(String hex) {
        byte[] data = BleBaseUtil.getHexData(hex + "00");
        data[data.length - 1] = (byte) CRC8.calculateCrc8(Arrays.copyOf(data, data.length - 1));
        return data;
    }

    /**
     * Builds a simulated blender in range, starts the module, scans for 50 ms and connects for 100
     * ms. The status timer is stopped before the tests read the latest written bytes. The last
     * GATT recorded for the address is the one from this connection.
     */
    private BluetoothGatt connect() {
        blender = BlenderSim.inRange();
        app = new AppHarness();
        RNMgxBlenderModule module = app.module(RNMgxBlenderModule.class);
        module.initModule(false);
        module.startScan(new AppHarness.RecordedPromise());
        app.run(50);
        module.connect(BlenderSim.ADDRESS, new AppHarness.RecordedPromise());
        app.run(100);
        module.stopStatusTimer();
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BlenderSim.ADDRESS)).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    @Test
    public void commandFramesCarryTheirCrc8() {
        // Each fixed command constant is the lower-case hex of its first four bytes plus their
        // CRC8, so recomputing from the first eight hex digits must give the constant back.
        for (String fixed : new String[]{Cmd.KEY_ON, Cmd.KEY_OFF, Cmd.HOLD_PAUSE, Cmd.RELEASE_PAUSE, Cmd.GET_STATUS,
                Cmd.GET_VERSION, Cmd.GET_RUNNING_LIFE, Cmd.KEY_CLEAR, Cmd.KEY_ICE, Cmd.KEY_SMOOTHIE, Cmd.KEY_SOUPS, Cmd.KEY_DESSERTS}) {
            assertEquals(fixed, BleBaseUtil.bytes2HexString(frame(fixed.substring(0, 8))).toLowerCase());
        }
        BluetoothGatt gatt = connect();
        BleDevice device = new BleDevice(gatt.getDevice(), 0, new byte[0]);
        // Both shorts are written big-endian after AA 01 0A 04, so 0x0102 and 0x0304 become 01 02
        // 03 04.
        controller.setSpeed(device, (short) 0x0102, (short) 0x0304);
        app.run(150);
        assertEquals(BleBaseUtil.bytes2HexString(frame("AA010A0401020304")), BleBaseUtil.bytes2HexString(shadowOf(gatt).getLatestWrittenBytes()));
        // 600 is 0x0258, so the frame carries the bytes 02 58.
        controller.keySoups(device, (short) 600);
        app.run(150);
        assertEquals(BleBaseUtil.bytes2HexString(frame("AA0108020258")), BleBaseUtil.bytes2HexString(shadowOf(gatt).getLatestWrittenBytes()));
    }

    @Test
    public void analyzeDataParsesStatusVersionAndLife() {
        List<GetStatusResult> status = new ArrayList<>();
        List<GetMachineLifeResult> life = new ArrayList<>();
        // The device is null because replies are fed to analyzeData directly; each request only
        // registers a callback for its reply command.
        controller.getStatus(null, status::add);
        controller.getVersion(null, result -> seen.add(result.getVersion()));
        controller.getMachineLife(null, life::add);

        // A one-byte status payload fills mode, the status flags and the error from that byte, and
        // leaves speed at 0.
        controller.analyzeData(frame("550107015B"));
        GetStatusResult shortForm = status.get(0);
        assertEquals(7, shortForm.getMode());
        assertEquals(1, shortForm.getMotorStatus());
        assertEquals(1, shortForm.getCupStatus());
        assertEquals(1, shortForm.getPulseStatus());
        assertEquals(1, shortForm.getFirstStart());
        assertEquals(0x10, shortForm.getError());
        assertEquals(0, shortForm.getSpeed());

        // The extra leading AB byte is still accepted. The longer payload holds big-endian shorts:
        // 0BB8 = 3000 speed, 001E = 30 time and 0C80 = 3200 setting speed.
        controller.analyzeData(BleBaseUtil.getHexData("AB" + BleBaseUtil.bytes2HexString(frame("55010A07200BB8001E0C80"))));
        GetStatusResult longForm = status.get(1);
        assertEquals(0x20, longForm.getError());
        assertEquals(0, longForm.getMotorStatus());
        assertEquals(3000, longForm.getSpeed());
        assertEquals(30, longForm.getTime());
        assertEquals(3200, longForm.getSettingSpeed());

        // The payload bytes 02 0A become "V2.10", with the second byte printed in decimal.
        controller.analyzeData(frame("55010C02020A"));
        assertEquals("V2.10", seen.get(0));

        // Four payload bytes 00 01 00 02 form the big-endian value 65538 with code 1; a two-byte
        // payload gives code 0.
        controller.analyzeData(frame("55010D0400010002"));
        controller.analyzeData(frame("55010D040001"));
        assertEquals(65538, life.get(0).getMachineLife());
        assertEquals(1, life.get(0).getCode());
        assertEquals(0, life.get(1).getCode());

        controller.setSendCmdCallback(response -> seen.add(response.getCode() + " " + response.getMessage()));
        // Reply command CC reports code 1 "success", and EE reports code 0 "failed", through the
        // send-command callback.
        controller.analyzeData(frame("5501CC00"));
        controller.analyzeData(frame("5501EE00"));
        assertEquals(Arrays.asList("V2.10", "1 success", "0 failed"), seen);
        // Index 2 is removed before index 1 so that the first removal does not shift the second.
        seen.remove(2);
        seen.remove(1);

        // Raising the CRC byte by one makes the check fail, so the frame is dropped and the
        // version callback does not fire again.
        byte[] corrupt = frame("55010C020300");
        corrupt[corrupt.length - 1]++;
        controller.analyzeData(corrupt);
        assertEquals(1, seen.size());
    }

    @Test
    public void bootLoadReportsGiveTheFileCode() {
        // BF reports code 1 and FB reports code 2, each with the hex of the whole frame as its
        // message.
        controller.setBootLoadModeCallback((code, message) -> seen.add(code + " " + message));
        controller.analyzeData(frame("5501BF00"));
        controller.analyzeData(frame("5501FB00"));
        assertEquals(Arrays.asList("1 " + BleBaseUtil.bytes2HexString(frame("5501BF00")),
                "2 " + BleBaseUtil.bytes2HexString(frame("5501FB00"))), seen);
    }

    @Test
    public void anUnansweredFrameIsResentTwiceThenTimesOut() {
        BluetoothGatt gatt = connect();
        controller.setSendCmdCallback(response -> seen.add(response.getMessage()));
        controller.setBootLoadModeCallback((code, message) -> seen.add("boot-load"));
        // In boot-load mode the simulated blender answers with a boot-load report, so the key-on
        // frame counts as unanswered.
        blender.bootLoad = true;
        controller.keyOn(new BleDevice(gatt.getDevice(), 0, new byte[0]));
        app.run(1200);
        // Three reports means the frame was sent once and resent twice before the timeout message
        // was given.
        assertEquals(3, seen.stream().filter("boot-load"::equals).count());
        assertEquals("send data time out", seen.get(seen.size() - 1));

        seen.clear();
        blender.bootLoad = false;
        controller.keyOn(new BleDevice(gatt.getDevice(), 0, new byte[0]));
        app.run(600);
        // When the blender replies normally, no timeout is reported within 600 ms.
        assertTrue(seen.toString(), !seen.contains("send data time out"));
    }

    /**
     * Static, with its own event list, so each upgrade run is checked apart from seen.
     */
    private static class Outcome implements Hb2509UpgradeCallback {
        final List<String> events = new ArrayList<>();

        public void start() {
            events.add("start");
        }

        public void finish() {
            events.add("finish");
        }

        public void failed(int id, String msg) {
            events.add("failed " + id);
        }

        public void progress(int pro) {
            events.add("progress " + pro);
        }
    }

    @Test
    public void upgradeFileChecks() throws IOException {
        Outcome outcome = new Outcome();
        IUpgradeManager manager = UpgradeManager.getInstance().setHb2509UpgradeCallback(outcome);
        // Each rejected file gives one failure: 101 and 102 for the two generated firmware images,
        // and 104 for a path that does not exist.
        manager.setFilePath(file(firmware(0x09, 0x26, 32, false)));
        manager.setFilePath(file(firmware(0x09, 0x25, 32, true)));
        manager.setFilePath("/no/such/firmware.bin");
        assertEquals(Arrays.asList("failed 101", "failed 102", "failed 104"), outcome.events);
    }

    /**
     * Resets the upgrade manager and starts it with a fresh Outcome and a firmware file that
     * passes the checks. It then lets 600 ms of main-looper time pass and feeds the same one-byte
     * reply count times.
     */
    private Outcome replies(int reply, int count) throws IOException {
        UpgradeManager.getInstance().release();
        Outcome outcome = new Outcome();
        IUpgradeManager manager = UpgradeManager.getInstance().setHb2509UpgradeCallback(outcome);
        manager.start(null);
        manager.setFilePath(file(firmware(0x09, 0x25, 32, false)));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        for (int i = 0; i < count; i++) {
            ((UpgradeManager) manager).onBTReceive(new byte[]{(byte) reply});
        }
        return outcome;
    }

    @Test
    public void upgradeRepliesRetryTwiceThenFail() throws IOException {
        // For each retried reply, the failure id is the reply byte in decimal (0x1F = 31). Two
        // such replies give no failure, and the third one fails.
        int[][] retried = {{0x1F, 31}, {0x2F, 47}, {0x3F, 63}, {0x4F, 79}, {0x7F, 127}, {0xBF, 191}};
        for (int[] pair : retried) {
            assertEquals(Integer.toHexString(pair[0]), 0, replies(pair[0], 2).events.stream().filter(e -> e.startsWith("failed")).count());
            assertEquals(Integer.toHexString(pair[0]), "failed " + pair[1], last(replies(pair[0], 3).events));
        }
        // 0x9F and 0xAF fail on the first reply, with ids 159 and 175.
        assertEquals("failed 159", last(replies(0x9F, 1).events));
        assertEquals("failed 175", last(replies(0xAF, 1).events));
        Outcome done = replies(0x39, 1);
        assertEquals("finish", last(done.events));

        // After a 0x19 reply and then a 0x9F failure, start(null) reports "start" to the same
        // Outcome, so the callback is kept across a failed run.
        Outcome failed = replies(0x19, 1);
        ((UpgradeManager) UpgradeManager.getInstance()).onBTReceive(new byte[]{(byte) 0x9F});
        UpgradeManager.getInstance().start(null);
        assertEquals("start", last(failed.events));
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }
}
