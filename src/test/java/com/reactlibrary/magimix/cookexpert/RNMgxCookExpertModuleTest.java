/*
 * Drives the Cook Expert module through the app harness against a simulated food processor over
 * the SPP layer. Before any connect, a test has to call initModule and scan for the device. The
 * scan and connect helpers assert that the device is found once and that status 2 is reported.
 * Tests then call module methods and check events, such as key presses, polls, phone name, status
 * and firmware transfers, against the simulator's recorded fields.
 */
package com.reactlibrary.magimix.cookexpert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.velrivik.lib.spp.bt.BTSdk;
import com.zalvadex.AppHarness;
import com.zalvadex.devices.CookExpertSim;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RNMgxCookExpertModuleTest {
    private CookExpertSim device;
    private AppHarness app;
    private RNMgxCookExpertModule module;

    @Before
    public void launch() {
        device = CookExpertSim.inRange();
        app = new AppHarness();
        // Unlike the other suites, initModule is not called here, so the first test can see the
        // adapter before and after initialisation.
        module = app.module(RNMgxCookExpertModule.class);
    }

    @After
    public void close() {
        app.close();
    }

    private void scan() {
        module.initModule();
        app.idle(0);
        module.startScan(10);
        app.idle(0);
        // Exactly one PeripheralScanned event with the simulator's name is required. A repeated
        // report of the same device fails the helper.
        assertEquals(Arrays.asList("{\"name\":\"" + CookExpertSim.NAME + "\"}"), app.events("PeripheralScanned"));
    }

    private void connect() {
        scan();
        assertEquals("resolve null", app.call(module::connect));
        // After a disconnect or host destroy the status reported is 3, while a working link is
        // awaited as status 2.
        assertTrue(app.await("ConnectStatusChanged", "{\"status\":2}", 2000));
    }

    @Test
    public void initModuleSwitchesBluetoothOnAndSettingChangesReachJavaScript() {
        assertEquals("resolve false", app.call(module::isBluetoothEnabled));
        module.initModule();
        app.idle(0);
        assertEquals("resolve true", app.call(module::isBluetoothEnabled));
        BluetoothAdapter.getDefaultAdapter().disable();
        app.idle(0);
        module.enableBluetooth();
        app.idle(0);
        // The adapter turns on during initModule, off by hand, and on again through
        // enableBluetooth. Each change is forwarded once.
        assertEquals(Arrays.asList("{\"enabled\":true}", "{\"enabled\":false}", "{\"enabled\":true}"), app.events("BTSettingChanged"));
    }

    @Test
    public void scanFindsTheFoodProcessorAndFinishesOnTimeOutOrStop() {
        scan();
        assertEquals(1, app.events("ScanStarted").size());
        // Idling 10 s is enough for the scan started with 10 to finish by itself, and it emits one
        // ScanFinished.
        app.idle(10000);
        assertEquals(1, app.events("ScanFinished").size());
        module.startScan(10);
        // Stopping early must also emit ScanFinished, which makes the second event.
        module.stopScan();
        app.idle(0);
        assertEquals(2, app.events("ScanFinished").size());
    }

    @Test
    public void bondAndConnectNeedAScannedDevice() {
        // bond and connect reject with different codes and messages when no device has been
        // scanned.
        assertEquals("reject BondError No food processor found to connect to. Scan first a peripheral and then call bond().", app.call(module::bond));
        assertEquals("reject ConnectError BluetoothDevice is null", app.call(module::connect));
        scan();
        assertEquals("resolve null", app.call(module::bond));
        app.idle(200);
        // The bond state is read from the adapter's record for the device, 200 ms after bond
        // resolved.
        assertEquals(BluetoothDevice.BOND_BONDED, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CookExpertSim.ADDRESS).getBondState());
    }

    @Test
    public void keysReachTheDeviceOneFramePerStep() {
        connect();
        module.keyOk();
        // Keys that take a count send one frame per step. keyRight(3) must register three presses,
        // not one.
        module.keyRight(3);
        module.keyRDown(2);
        module.keyLDown();
        module.keyLeft(2);
        module.keyBack();
        module.keyStop();
        module.keyAuto();
        module.keyPulse();
        module.keyPulseUp();
        // The wait ends when the last key, keyPulseUp at index 10, has arrived. The frames are
        // expected in order, so all earlier keys are in by then. Index 0 is never pressed.
        app.until(() -> device.keyPresses[10] == 1, 3000);
        assertArrayEquals(new int[]{0, 1, 3, 2, 1, 2, 1, 1, 1, 1, 1}, device.keyPresses);
        module.disconnect();
        app.run(100);
        // The connect state is 3 after disconnect, and the next keyOk must not reach the device:
        // the count at index 1 stays at 1.
        assertEquals(3, BTSdk.getIBTManager().getConnectState());
        module.keyOk();
        app.run(200);
        assertEquals(1, device.keyPresses[1]);
    }

    @Test
    public void pollsAndVersionReportUnsignedBytes() {
        connect();
        module.getStatus();
        module.getLife();
        module.backups();
        module.getVersion();
        // Status is polled, so two StatusChanged events are waited for along with the backups
        // reply.
        assertTrue(app.until(() -> app.events("StatusChanged").size() >= 2 && !app.events("BackupsChanged").isEmpty(), 4000));
        assertEquals("[0,0,0,1,1,0,0,0]", app.events("StatusChanged").get(0));
        assertEquals("[0,1,2,3]", app.events("LifeChanged").get(0));
        // The 240 shows that the byte is reported as unsigned. Read as signed, it would be -16.
        assertEquals("[0,240]", app.events("BackupsChanged").get(0));
        // Only one OnVersion event is allowed for the single getVersion call.
        assertEquals(Arrays.asList("[2,1,7]"), app.events("OnVersion"));
    }

    @Test
    public void phoneNameAndStatusFramesReachTheDevice() {
        connect();
        module.setPhoneName("Pixel 9");
        WritableArray status = Arguments.createArray();
        for (int value : new int[]{1, 0, 1, 200, 7}) {
            status.pushInt(value);
        }
        module.setStatus(status);
        app.run(300);
        assertEquals("Pixel 9", device.phoneName);
        // The five values from JavaScript arrive as an eight-byte frame padded with zeros, and 200
        // goes as the unsigned byte 0xC8.
        assertArrayEquals(new byte[]{1, 0, 1, (byte) 200, 7, 0, 0, 0}, device.status);
    }

    static String firmware(int length) throws IOException {
        byte[] content = new byte[length];
        for (int i = 0; i < length; i++) {
            // Every byte follows its index times 31 plus 7, so the content does not repeat every
            // 256 bytes.
            content[i] = (byte) (i * 31 + 7);
        }
        File file = File.createTempFile("cook-expert", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), content);
        return file.getPath();
    }

    @Test
    public void programUpdateSendsTheWholeFile() throws IOException {
        String path = firmware(2500);
        connect();
        module.startProgramUpdate(path);
        assertTrue(app.await("UpdatedEnded", "{}", 5000));
        assertEquals(1, app.events("UpdatedStarted").size());
        // The event names are spelt as the module emits them, including UpdateProgess. The last
        // progress must be 100.
        assertEquals("{\"progress\":100}", app.events("UpdateProgess").get(app.events("UpdateProgess").size() - 1));
        assertTrue(app.until(() -> device.firmware != null, 1000));
        // The device must receive the file's own name as well as every byte of it.
        assertEquals(new File(path).getName(), device.firmwareName);
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), device.firmware);
    }

    @Test
    public void pollingAsksAgainAfterAnUpdateIsNotDoubled() throws IOException {
        String path = firmware(2500);
        connect();
        module.getStatus();
        module.startProgramUpdate(path);
        assertTrue(app.await("UpdatedEnded", "{}", 5000));
        module.getStatus();
        app.run(500);
        int before = app.events("StatusChanged").size();
        app.run(2000);
        // Polling is started both before and after the update. More than 5 StatusChanged events in
        // 2 s would mean two pollers are running at once.
        assertTrue(app.events("StatusChanged").toString(), app.events("StatusChanged").size() - before <= 5);
    }

    @Test
    public void stopProgramUpdateCancelsATransfer() throws IOException {
        // 40000 bytes keeps the transfer running long enough to be stopped after it has started.
        String path = firmware(40000);
        connect();
        module.startProgramUpdate(path);
        assertTrue(app.await("UpdatedStarted", "{}", 2000));
        module.stopProgramUpdate();
        assertTrue(app.await("UpdateFailed", "{}", 2000));
        app.run(300);
        assertNull(device.firmware);
        module.getVersion();
        // After the cancelled transfer, the link still carries normal requests.
        assertTrue(app.await("OnVersion", "[2,1,7]", 2000));
    }

    @Test
    public void aResumeAfterHostDestroyWorksAgain() {
        connect();
        module.onHostDestroy();
        app.idle(0);
        assertEquals("{\"status\":3}", app.events("ConnectStatusChanged").get(app.events("ConnectStatusChanged").size() - 1));
        module.onHostResume();
        // The recorded events are cleared so that the scan helper's check for exactly one
        // PeripheralScanned holds again.
        app.events.clear();
        connect();
        module.getStatus();
        assertTrue(app.await("StatusChanged", "[0,0,0,1,1,0,0,0]", 2000));
    }
}
