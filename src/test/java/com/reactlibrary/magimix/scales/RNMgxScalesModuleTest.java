/*
 * Drives the scales module through the app harness against a simulated scale. Bluetooth is on and
 * the module is initialised before each test. initModule binds a service and registers a FOOD_DATA
 * receiver, and clean undoes both. Scan results, connection changes and readings come back as
 * events. The tests check scanning and connecting, readings with units and tare, and the
 * connection-state broadcasts that drive Connected and Disconnected.
 */
package com.reactlibrary.magimix.scales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zalvadex.AppHarness;
import com.zalvadex.devices.ScaleSim;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RNMgxScalesModuleTest {
    private static final String SCANNED = "{\"name\":\"Pabulum Scale\",\"id\":\"" + ScaleSim.ADDRESS + "\"}";
    private ScaleSim scale;
    private AppHarness app;
    private RNMgxScalesModule module;

    @Before
    public void launch() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        scale = ScaleSim.inRange();
        app = new AppHarness();
        module = app.module(RNMgxScalesModule.class);
        module.initModule();
        app.idle(0);
    }

    @After
    public void close() {
        app.close();
    }

    private void connect() {
        module.startScanAndConnect();
        app.idle(0);
        // The scan-and-connect call must produce exactly one Connected event.
        assertEquals(Collections.singletonList("{}"), app.events("Connected"));
    }

    private String lastReading() {
        List<String> readings = app.events("FoodData");
        // Throws if no FoodData event has arrived, so it is only called after a reading was put on
        // the scale.
        return readings.get(readings.size() - 1);
    }

    private boolean scanning() {
        // Scanning counts as active while any LE scan callback is registered with the adapter.
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    @Test
    public void initModuleRegistersAndBindsAndCleanLetsGo() {
        assertEquals(1, shadowOf(app.activity.getApplication()).getBoundServiceConnections().size());
        assertTrue(shadowOf(app.activity.getApplication()).hasReceiverForIntent(new Intent("zalvotia.net.cn.FOOD_DATA")));
        module.clean();
        assertEquals(0, shadowOf(app.activity.getApplication()).getBoundServiceConnections().size());
        // After clean, no receiver is left for the FOOD_DATA intent.
        assertTrue(!shadowOf(app.activity.getApplication()).hasReceiverForIntent(new Intent("zalvotia.net.cn.FOOD_DATA")));
    }

    @Test
    public void cleanAfterADisconnectStillUnregisters() {
        connect();
        module.disconnect();
        app.idle(0);
        // as on Android, unbinding what is no longer bound throws
        shadowOf(app.activity.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        // clean must still unregister the receiver even though unbinding throws here.
        module.clean();
        assertTrue(!shadowOf(app.activity.getApplication()).hasReceiverForIntent(new Intent("zalvotia.net.cn.FOOD_DATA")));
    }

    @Test
    public void ensureBLESupportTellsWhetherThePhoneHasIt() {
        // The answer follows the package manager's BLE feature flag, which is false until set.
        assertEquals("resolve false", app.call(module::ensureBLESupport));
        shadowOf(app.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        assertEquals("resolve true", app.call(module::ensureBLESupport));
    }

    @Test
    public void aScanAndConnectReportsEachScaleOnceAndConnectsToTheFirst() {
        module.startScanAndConnect();
        app.idle(0);
        assertEquals(Collections.singletonList(SCANNED), app.events("Scanned"));
        assertEquals(Collections.singletonList("{}"), app.events("Connected"));
        // Once it has connected to the first scale, the scan is no longer running.
        assertTrue(!scanning());
        // The link is dropped from the device side. The module connects again, giving a second
        // Connected event, without reporting the scale as scanned again.
        scale.drop();
        app.idle(0);
        assertEquals(Collections.singletonList(SCANNED), app.events("Scanned"));
        assertEquals(Arrays.asList("{}", "{}"), app.events("Connected"));
        assertEquals("resolve true", app.call(module::isConnected));
    }

    @Test
    public void stopScanEndsTheScan() {
        // The scale does not list the service, so the scan finds nothing before it is stopped.
        scale.listsService = false;
        module.startScan();
        module.stopScan();
        app.idle(0);
        assertTrue(!scanning());
        assertEquals(0, app.events("Scanned").size());
    }

    @Test
    public void advertisementsWithoutTheServiceOrOfAnotherTypeAreIgnored() {
        scale.listsService = false;
        module.startScan();
        app.idle(0);
        module.stopScan();
        // Each scan is stopped before the simulator changes, so that every case starts with a
        // fresh scan.
        scale.listsService = true;
        // A device that lists the service but advertises type 0x06 is still ignored. Only 0x05 is
        // reported.
        scale.type = 0x06;
        module.startScan();
        app.idle(0);
        assertEquals(0, app.events("Scanned").size());
        module.stopScan();
        scale.type = 0x05;
        module.startScan();
        app.idle(0);
        assertEquals(Collections.singletonList(SCANNED), app.events("Scanned"));
    }

    @Test
    public void connectByIdAndDisconnect() {
        // Connecting by id needs the scale to have been seen in a scan first.
        assertEquals("reject ConnectError Peripheral " + ScaleSim.ADDRESS + " not found.", app.call(p -> module.connect(ScaleSim.ADDRESS, p)));
        module.startScan();
        app.idle(0);
        assertEquals(Collections.singletonList(SCANNED), app.events("Scanned"));
        // startScan alone only reports the scale and does not connect to it.
        assertEquals(0, app.events("Connected").size());
        module.stopScan();
        assertEquals("resolve null", app.call(p -> module.connect(ScaleSim.ADDRESS, p)));
        assertEquals(Collections.singletonList("{}"), app.events("Connected"));
        assertEquals("resolve true", app.call(module::isConnected));
        module.disconnect();
        app.idle(0);
        assertEquals(Collections.singletonList("{}"), app.events("Disconnected"));
        assertEquals("resolve false", app.call(module::isConnected));
        // Unlike a drop, a requested disconnect does not start a new scan.
        assertTrue(!scanning());
    }

    @Test
    public void readingsArriveAndTheLastIsReplayed() {
        connect();
        scale.put(1234);
        app.idle(0);
        assertEquals("{\"weight\":1234,\"weightStr\":\"1234\",\"unit\":\"g\"}", lastReading());
        int count = app.events("FoodData").size();
        // getLastFoodData sends the stored reading again as one more FoodData event with the same
        // payload.
        module.getLastFoodData();
        assertEquals(count + 1, app.events("FoodData").size());
        assertEquals("{\"weight\":1234,\"weightStr\":\"1234\",\"unit\":\"g\"}", lastReading());
    }

    @Test
    public void setUnitChangesTheReadingsUnit() {
        assertEquals("reject ConnectError Peripheral not connected", app.call(p -> module.setUnit("kg", p)));
        connect();
        scale.put(2500);
        // Columns: unit, weight as a number, weight as text. 2500 g gives 2.5 kg shown as 2.500,
        // 5.51 lb, 88.2 oz and 2500 g.
        String[][] units = {{"kg", "2.5", "2.500"}, {"lb", "5.51", "5.51"}, {"oz", "88.2", "88.2"}, {"g", "2500", "2500"}};
        for (String[] unit : units) {
            assertEquals("resolve null", app.call(p -> module.setUnit(unit[0], p)));
            assertEquals("{\"weight\":" + unit[1] + ",\"weightStr\":\"" + unit[2] + "\",\"unit\":\"" + unit[0] + "\"}", lastReading());
        }
    }

    @Test
    public void netWeightTaresTheScale() {
        assertEquals("reject ConnectError Peripheral not connected", app.call(module::netWeight));
        connect();
        scale.put(300);
        // Taring at 300 g makes later readings relative: 420 gives 120 and 200 gives -100.
        assertEquals("resolve null", app.call(module::netWeight));
        scale.put(420);
        app.idle(0);
        assertEquals("{\"weight\":120,\"weightStr\":\"120\",\"unit\":\"g\"}", lastReading());
        scale.put(200);
        app.idle(0);
        assertEquals("{\"weight\":-100,\"weightStr\":\"-100\",\"unit\":\"g\"}", lastReading());
    }

    @Test
    public void connectionStateBroadcastsDriveTheEvents() {
        // State 1 counts as connected. State 0, and a broadcast with no state extra at all, both
        // count as disconnected, which makes two Disconnected events.
        for (Intent state : new Intent[]{
                new Intent("zalvotia.net.cn.BROADCAST_CONNECTION_STATE").putExtra("zalvotia.net.cn.EXTRA_CONNECTION_STATE", 1),
                new Intent("zalvotia.net.cn.BROADCAST_CONNECTION_STATE").putExtra("zalvotia.net.cn.EXTRA_CONNECTION_STATE", 0),
                new Intent("zalvotia.net.cn.BROADCAST_CONNECTION_STATE")}) {
            app.activity.getApplication().sendBroadcast(state);
        }
        app.idle(0);
        assertEquals(1, app.events("Connected").size());
        assertEquals(2, app.events("Disconnected").size());
    }
}
