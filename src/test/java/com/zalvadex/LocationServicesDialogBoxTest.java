/*
 * Robolectric tests for LocationServicesDialogBoxModule's checkLocationServicesIsEnabled,
 * forceCloseDialog and stopListener, which toggle the GPS and network providers through the shadow
 * LocationManager and read each outcome from a RecordedPromise whose result is a string such as
 * "resolve {...}" or "reject disabled". Every test begins with both providers on, because launch()
 * sets them so. A test then turns providers off or on with location(). It presses dialog buttons
 * found through ShadowAlertDialog, or acts out the return from the system location settings with
 * comeBack(). A fresh harness, module and promise are built before each test and the harness is
 * closed after it.
 */
package com.zalvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.LocationManager;
import android.provider.Settings;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.norreno.LocationServicesDialogBoxModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationServicesDialogBoxTest {
    private AppHarness app;
    private LocationServicesDialogBoxModule module;
    /**
     * Tests that check a second call swap in a new RecordedPromise so its result reflects only
     * that call; a promise the module has not settled keeps a null result.
     */
    private AppHarness.RecordedPromise promise;

    @Before
    public void launch() {
        app = new AppHarness();
        module = app.module(LocationServicesDialogBoxModule.class);
        promise = new AppHarness.RecordedPromise();
        // Both providers start enabled, so a test that wants the dialog must first call
        // location(false, false).
        location(true, true);
    }

    @After
    public void close() {
        app.close();
    }

    /**
     * Sets each provider's enabled flag on the shadow LocationManager of the harness activity,
     * then calls app.idle(0); the provider-event test reads its event counts straight after this
     * call, so any reaction to the change has to have happened by the time it returns.
     */
    private void location(boolean gps, boolean network) {
        LocationManager locations = (LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        app.idle(0);
    }

    /**
     * The message carries HTML markup, yet okOpensTheSettingsAndTheReturnSettlesThePromise expects
     * the dialog to show "Turn on location?", so the module is expected to render it as HTML
     * rather than literally.
     */
    private static WritableMap options() {
        WritableMap options = Arguments.createMap();
        options.putString("message", "<b>Turn on</b> location?");
        options.putString("ok", "YES");
        options.putString("cancel", "NO");
        return options;
    }

    /**
     * Acts out the user coming back from the location settings: it takes the activity start
     * recorded by the shadow, checks that its action is ACTION_LOCATION_SOURCE_SETTINGS, and
     * delivers RESULT_CANCELED with no data. The tests still expect a resolve when a provider is
     * on at that moment, so the outcome is taken from provider state, not from the result code.
     */
    private void comeBack() {
        ShadowActivity.IntentForResult opened = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, opened.intent.getAction());
        shadowOf(app.activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void enabledLocationResolvesAtOnce() {
        // With both providers already on, the result is set as soon as the call returns, with no
        // idle step and with alreadyEnabled true.
        module.checkLocationServicesIsEnabled(options(), promise);
        assertEquals("resolve {\"status\":\"enabled\",\"enabled\":true,\"alreadyEnabled\":true}", promise.result);
    }

    @Test
    public void okOpensTheSettingsAndTheReturnSettlesThePromise() {
        location(false, false);
        module.checkLocationServicesIsEnabled(options(), promise);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Turn on location?", shadowOf(dialog).getMessage().toString().trim());
        // Default options give a dialog that cannot be cancelled;
        // styleColoursAndOutsideTouchOptionsApply shows that preventBackClick and
        // preventOutSideTouch set to false reverse this.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle(0);
        // Pressing OK only opens the settings screen, so the promise must stay unsettled until the
        // activity result arrives.
        assertNull(promise.result);
        // Only GPS is turned on before the return; without enableHighAccuracy one provider is
        // enough, and alreadyEnabled false records that location had been off when the call was
        // made.
        location(true, false);
        comeBack();
        assertEquals("resolve {\"status\":\"enabled\",\"enabled\":true,\"alreadyEnabled\":false}", promise.result);

        location(false, false);
        promise = new AppHarness.RecordedPromise();
        WritableMap direct = options();
        // With showDialog false no button is pressed, yet comeBack() still finds the settings
        // intent, so the module goes straight to settings; the providers are still off on the
        // return, which gives a rejection.
        direct.putBoolean("showDialog", false);
        module.checkLocationServicesIsEnabled(direct, promise);
        comeBack();
        assertEquals("reject disabled", promise.result);
    }

    @Test
    public void cancelAndOpenLocationServicesFalseReject() {
        location(false, false);
        module.checkLocationServicesIsEnabled(options(), promise);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.idle(0);
        // The Cancel button rejects with "disabled", read after idling.
        assertEquals("reject disabled", promise.result);

        promise = new AppHarness.RecordedPromise();
        WritableMap noSettings = Arguments.createMap();
        // With only openLocationServices set to false, the call rejects at once and no activity is
        // started, so neither a dialog nor the settings screen is involved.
        noSettings.putBoolean("openLocationServices", false);
        module.checkLocationServicesIsEnabled(noSettings, promise);
        assertEquals("reject disabled", promise.result);
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void highAccuracyNeedsBothProviders() {
        // GPS is on but network is off: with enableHighAccuracy both providers are required, so
        // the dialog shows and the promise stays unsettled.
        location(true, false);
        WritableMap options = options();
        options.putBoolean("enableHighAccuracy", true);
        module.checkLocationServicesIsEnabled(options, promise);
        assertNull(promise.result);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The same promise is reused: its result is still null from the first call until this
        // call, with default options and the same provider state, resolves as already enabled.
        module.checkLocationServicesIsEnabled(options(), promise);
        assertEquals("resolve {\"status\":\"enabled\",\"enabled\":true,\"alreadyEnabled\":true}", promise.result);
    }

    @Test
    public void styleColoursAndOutsideTouchOptionsApply() {
        location(false, false);
        WritableMap style = Arguments.createMap();
        style.putString("positiveButtonTextColor", "#1565C0");
        style.putString("negativeButtonBackgroundColor", "#B71C1C");
        WritableMap options = options();
        options.putMap("style", style);
        options.putBoolean("preventOutSideTouch", false);
        options.putBoolean("preventBackClick", false);
        module.checkLocationServicesIsEnabled(options, promise);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The colour is given as a hex string, and the positive button's text colour is compared
        // with Color.parseColor of that same string.
        assertEquals(Color.parseColor("#1565C0"), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        // With both prevent flags false, the dialog can be cancelled both by going back and by
        // touching outside it.
        assertTrue(shadowOf(dialog).isCancelable());
        assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());
    }

    @Test
    public void providerListenerSendsEventsUntilStopListener() {
        WritableMap options = options();
        options.putBoolean("providerListener", true);
        module.checkLocationServicesIsEnabled(options, promise);
        // Two calls with providerListener set, followed by exactly one event for one change, show
        // that the second call does not add a second listener.
        module.checkLocationServicesIsEnabled(options, new AppHarness.RecordedPromise());
        location(true, false);
        // Switching network off while GPS stays on still counts as a change and yields one event.
        assertEquals(1, app.events("locationProviderStatusChange").size());
        location(false, false);
        // With both providers off, the latest event reports status disabled and enabled false,
        // recorded as a JSON string.
        assertEquals("{\"status\":\"disabled\",\"enabled\":false}",
                app.events("locationProviderStatusChange").get(app.events("locationProviderStatusChange").size() - 1));
        module.stopListener();
        int seen = app.events("locationProviderStatusChange").size();
        location(true, true);
        // After stopListener no further events are recorded, even for the switch back to both
        // providers on.
        assertEquals(seen, app.events("locationProviderStatusChange").size());
    }

    @Test
    public void forceCloseDialogClosesAPendingDialog() {
        location(false, false);
        module.checkLocationServicesIsEnabled(options(), promise);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is dismissed at once by forceCloseDialog, but the rejection is read only
        // after app.idle(0).
        module.forceCloseDialog();
        assertFalse(dialog.isShowing());
        app.idle(0);
        assertEquals("reject disabled", promise.result);
    }
}
