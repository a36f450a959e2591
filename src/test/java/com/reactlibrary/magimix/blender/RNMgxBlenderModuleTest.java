/*
 * Drives the blender module through a Robolectric app harness against a simulated blender in
 * range. Each test builds a fresh simulator, harness and module, then calls module methods.
 * Promise outcomes are read back as "resolve …" or "reject CODE message" strings and events as
 * JSON payloads, and the simulator's fields are polled to see what reached the device. The scan,
 * connect, command, query and firmware-upgrade paths are covered, along with releasing and
 * re-initialising the module. A connection always needs a scan that found the blender first. The
 * static firmware and file helpers build upgrade images on disk.
 */
package com.reactlibrary.magimix.blender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;

import com.velrivik.hb2509lib.utils.CRC16Standard;
import com.zalvadex.AppHarness;
import com.zalvadex.devices.BlenderSim;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RNMgxBlenderModuleTest {
    /**
     * This JSON is what the module reports for the simulated blender in scan results, connect
     * resolutions and connection events. The same address is used as both UUID and MAC string.
     */
    private static final String DEVICE = "{\"name\":\"Blender HB2509\",\"UUID\":\"" + BlenderSim.ADDRESS
            + "\",\"MACString\":\"" + BlenderSim.ADDRESS + "\",\"RSSI\":-52}";
    private AppHarness app;
    private BlenderSim blender;
    private RNMgxBlenderModule module;

    @Before
    public void launch() {
        blender = BlenderSim.inRange();
        app = new AppHarness();
        module = app.module(RNMgxBlenderModule.class);
        // initModule(false) leaves commands accepted. After initModule(true), sendOnCmd is
        // rejected with FW_FAILURE_ERROR.
        module.initModule(false);
    }

    @After
    public void close() {
        // The module is released before the harness closes, so the scan and link end while the
        // looper is still running.
        module.releaseModule();
        app.run(50);
        // the controller is shared by every test: frames still awaiting a reply resend, then time out
        app.idle(5000);
        app.close();
    }

    /**
     * Scanning comes first because connect rejects an address it has not seen in a scan. The 50 ms
     * run gives the scan time to find the simulator.
     */
    private void connect() {
        app.call(module::startScan);
        app.run(50);
        // The promise resolves with the device JSON as soon as connect is accepted. The
        // ConnectedDevice event that follows is awaited separately.
        assertEquals("resolve " + DEVICE, app.call(p -> module.connect(BlenderSim.ADDRESS, p)));
        assertTrue(app.await("ConnectedDevice", "{\"device\":" + DEVICE + "}", 1000));
    }

    @Test
    public void scanReportsTheBlenderUntilStopScan() {
        assertEquals("resolve null", app.call(module::startScan));
        assertEquals("resolve true", app.call(module::isScanning));
        assertTrue(app.await("ScannedDevices", "{\"devices\":[" + DEVICE + "]}", 1000));
        module.stopScan();
        app.run(20);
        // Exactly two scan-state events are expected: true on start and false on stop, with none
        // repeated while results arrive.
        assertEquals(Arrays.asList("{\"isScanning\":true}", "{\"isScanning\":false}"), app.events("UpdatedScanState"));
        assertEquals("resolve false", app.call(module::isScanning));
    }

    @Test
    public void aScanWithBluetoothOffFailsAndOneStoppedAtOnceNeverStarts() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts off, and with background scanning also unavailable there is no way to
        // scan, so startScan has to fail.
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        app.call(module::startScan);
        app.run(50);
        assertEquals("resolve false", app.call(module::isScanning));

        shadowOf(adapter).setEnabled(true);
        // Starting and stopping with no looper time in between checks that the stop cancels the
        // pending start. No scan callback may stay registered.
        module.startScan(new AppHarness.RecordedPromise());
        module.stopScan();
        app.run(100);
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        // After that cancelled attempt, a normal scan must still work.
        assertEquals("resolve null", app.call(module::startScan));
        assertTrue(app.await("ScannedDevices", "{\"devices\":[" + DEVICE + "]}", 1000));
    }

    @Test
    public void releaseModuleEndsTheScanAndTheLink() {
        connect();
        app.call(module::startScan);
        // release is called while both a link and a scan are active. The later initModule and
        // connect show that release can be undone.
        module.releaseModule();
        app.run(50);
        assertEquals("resolve false", app.call(module::isScanning));
        assertEquals("resolve {\"connected\":false}", app.call(module::isConnected));
        module.initModule(false);
        connect();
    }

    @Test
    public void connectAnnouncesTheBlenderAndPollsItsStatus() {
        // Before any scan the device is unknown, so connect rejects with CONNECT_ERROR.
        assertEquals("reject CONNECT_ERROR Device not found. Please scan first...", app.call(p -> module.connect(BlenderSim.ADDRESS, p)));
        connect();
        assertEquals("resolve {\"connected\":true,\"device\":" + DEVICE + "}", app.call(module::isConnected));
        // At least two BlenderStatus events within 5 s show that status is polled repeatedly after
        // connecting, not read once.
        assertTrue(app.until(() -> app.events("BlenderStatus").size() >= 2, 5000));
        module.disconnect();
        app.run(50);
        assertEquals("{\"device\":" + DEVICE + "}", app.events("DisconnectedDevice").get(0));
        assertEquals("resolve {\"connected\":false}", app.call(module::isConnected));
    }

    @Test
    public void connectingAgainClosesTheEarlierLink() {
        connect();
        // The first GATT opened for the blender is kept so it can be checked after the second
        // connect.
        BluetoothGatt first = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BlenderSim.ADDRESS)).getBluetoothGatts().get(0);
        app.call(p -> module.connect(BlenderSim.ADDRESS, p));
        assertTrue(app.until(() -> app.events("ConnectedDevice").size() == 2, 1000));
        // A second connect to the same blender must close the earlier GATT, and it emits a second
        // ConnectedDevice event.
        assertTrue(shadowOf(first).isClosed());
        assertEquals("resolve {\"connected\":true,\"device\":" + DEVICE + "}", app.call(module::isConnected));
    }

    @Test
    public void commandsDriveTheBlender() {
        // Commands are rejected with NOT_CONNECTED_ERROR until a link exists.
        assertEquals("reject NOT_CONNECTED_ERROR", app.call(module::sendOnCmd));
        connect();
        assertEquals("resolve null", app.call(module::sendOnCmd));
        assertTrue(app.until(() -> blender.power, 2000));
        app.call(p -> module.sendSmoothieModeCmd(90, p));
        // The simulator records the mode and run time it received. Smoothie mode with 90 seconds
        // must set mode 0x07 and 90 seconds.
        assertTrue(app.until(() -> blender.mode == 0x07 && blender.seconds == 90, 2000));
        app.call(p -> module.sendSetGearSpeedCmdWithSpeed(30, 1200, p));
        assertTrue(app.until(() -> blender.settingSpeed == 1200, 2000));
        app.call(module::sendPulsePressCmd);
        assertTrue(app.until(() -> blender.pulse, 2000));
        app.call(module::sendPulseReleaseCmd);
        assertTrue(app.until(() -> !blender.pulse, 2000));
        app.call(p -> module.sendCleanModeCmd(30, p));
        assertTrue(app.until(() -> blender.mode == 0x05, 2000));
        app.call(p -> module.sendICEModeCmd(40, p));
        assertTrue(app.until(() -> blender.mode == 0x06, 2000));
        app.call(p -> module.sendSoupsModeCmd(50, p));
        assertTrue(app.until(() -> blender.mode == 0x08, 2000));
        app.call(p -> module.sendDessertsModeCmd(60, p));
        assertTrue(app.until(() -> blender.mode == 0x09 && blender.seconds == 60, 2000));
        app.call(module::sendStopCmd);
        assertTrue(app.until(() -> !blender.power, 2000));

        module.initModule(true);
        assertEquals("reject FW_FAILURE_ERROR", app.call(module::sendOnCmd));
    }

    @Test
    public void commandsSentBackToBackReachTheBlenderOnceEachInOrder() {
        connect();
        // The three commands are sent without waiting for any reply, so the module must queue them
        // itself.
        module.sendOnCmd(new AppHarness.RecordedPromise());
        module.sendPulsePressCmd(new AppHarness.RecordedPromise());
        module.sendStopCmd(new AppHarness.RecordedPromise());
        app.run(1000);
        // Frames with command 0x0B are dropped from the record so that only the three commands are
        // compared. Each must arrive once, in call order: 0x01, 0x03, 0x02.
        blender.commands.removeIf(command -> command == 0x0B);
        assertEquals(Arrays.asList(0x01, 0x03, 0x02), blender.commands);
    }

    @Test
    public void queriesAnswerStatusVersionAndLife() {
        connect();
        // Setting speed 800 for 25 seconds first makes the status reply carry those values as
        // instantSpeed, settingSpeed and time.
        app.call(p -> module.sendSetGearSpeedCmdWithSpeed(25, 800, p));
        app.run(200);
        String status = app.call(module::sendGetStatusCmd);
        assertTrue(status, status.contains("\"mode\":10,\"firstStart\":1,\"instantSpeed\":800,\"settingSpeed\":800,\"time\":25,\"motor\":1,\"cup\":1"));
        assertEquals("resolve {\"version\":\"V1.10\"}", app.call(module::sendGetVersionCmd));
        assertEquals("resolve {\"second\":54321}", app.call(module::sendGetMachineLifeCmd));
    }

    @Test
    public void isBluetoothEnabledResolvesTheAdapterState() {
        assertEquals("resolve false", app.call(module::isBluetoothEnabled));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals("resolve true", app.call(module::isBluetoothEnabled));
    }

    @Test
    public void firmwareUpgradeSendsTheFileTheBlenderAsksFor() throws IOException {
        byte[] first = firmware(0x09, 0x25, 52, false);
        byte[] second = firmware(0x09, 0x25, 20, false);
        connect();
        // The simulator asks for the second image, so the assertion below shows that the module
        // sends the file the device requested.
        blender.asksFirstFile = false;
        String firstPath = file(first);
        String secondPath = file(second);
        assertEquals("resolve null", app.call(p -> module.startProgramUpgrade(firstPath, secondPath, p)));
        assertTrue(app.await("FwUpdateSuccess", "null", 5000));
        // The blender must end up holding the image from offset 0x9000 to the end, which is the
        // data plus the 12-byte trailer. The leading bytes are not sent.
        assertTrue(Arrays.equals(Arrays.copyOfRange(second, 0x9000, second.length), blender.firmware));
        List<String> progress = app.events("FwUpdateProgress");
        // Progress is reported as a fraction, starting at 0 and ending at 1.
        assertEquals("{\"progress\":0}", progress.get(0));
        assertEquals("{\"progress\":1}", last(progress));
    }

    @Test
    public void aFileThatIsNotA2509FirmwareFailsAndARetrySucceeds() throws IOException {
        connect();
        // Identifier bytes 0x09, 0x26 do not match the expected 0x09, 0x25, so the upgrade fails
        // before any data reaches the blender.
        String wrong = file(firmware(0x09, 0x26, 52, false));
        app.call(p -> module.startProgramUpgrade(wrong, wrong, p));
        assertTrue(app.await("FwUpdateFailure", "null", 2000));
        assertEquals(null, blender.firmware);

        module.initModule(true);
        connect();
        byte[] good = firmware(0x09, 0x25, 52, false);
        String goodPath = file(good);
        app.call(p -> module.startProgramUpgrade(goodPath, goodPath, p));
        assertTrue(app.await("FwUpdateSuccess", "null", 5000));
        // Ten idle seconds after the success let any retry or timeout left over from the failed
        // attempt fire. A second FwUpdateFailure would break the count check below.
        app.idle(10000);
        assertEquals(1, app.events("FwUpdateFailure").size());
        assertTrue(Arrays.equals(Arrays.copyOfRange(good, 0x9000, good.length), blender.firmware));
    }

    @Test
    public void aBootLoadReportWithNoUpgradeAskedIsAFailureState() {
        // The simulator reports a boot-load state right after connecting, although no upgrade was
        // started.
        blender.bootLoad = true;
        connect();
        // The module has to reach the failure state on its own within 3.5 s, and from then on it
        // rejects commands.
        assertTrue(app.await("BlenderFailureState", "null", 3500));
        assertEquals("reject FW_FAILURE_ERROR", app.call(module::sendOnCmd));
    }

    static String last(List<String> list) {
        // Throws on an empty list, so callers must check that the events have arrived.
        return list.get(list.size() - 1);
    }

    /** A firmware file: 0x9000 bytes before the data, the data, and the 12-byte trailer. */
    public static byte[] firmware(int id0, int id1, int dataLength, boolean badCrc) {
        // For example, dataLength 52 gives 0x9000 + 52 + 12 = 36928 bytes, with the trailer
        // starting at byte 36916.
        byte[] file = new byte[0x9000 + dataLength + 12];
        for (int i = 0; i < file.length - 12; i++) {
            // Every byte before the trailer is filled from its index times 7, so the CRC covers
            // varied content.
            file[i] = (byte) (i * 7);
        }
        // The CRC is CRC16_IBM over everything but the trailer. XOR with 1 when badCrc is true
        // makes it wrong by one bit.
        int crc = CRC16Standard.CRC16_IBM(Arrays.copyOf(file, file.length - 12)) ^ (badCrc ? 1 : 0);
        int trailer = file.length - 12;
        // The two identifier bytes sit at trailer offsets 2 and 3.
        file[trailer + 2] = (byte) id0;
        file[trailer + 3] = (byte) id1;
        // The CRC is stored little-endian at trailer offsets 10 and 11. The other trailer bytes
        // stay zero.
        file[trailer + 10] = (byte) crc;
        file[trailer + 11] = (byte) (crc >> 8);
        return file;
    }

    public static String file(byte[] content) throws IOException {
        // The temporary file is removed when the JVM exits. The path is returned because the
        // module takes file paths.
        File file = File.createTempFile("firmware", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), content);
        return file.getPath();
    }
}
