// The host example: plays React Native's part and the phone user's part for the app, under
// Robolectric. Run through the README's start command with -Dcalls=<calls file> (and
// -Dtablet=true for a tablet).
package com.zalvadex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.zalvadex.AppHarness;
import com.zalvadex.devices.BlenderSim;
import com.zalvadex.devices.CookExpertSim;
import com.zalvadex.devices.ScaleSim;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs as a single JUnit test so Robolectric supplies the Android environment; run sets up the
 * simulated phone and then plays each script line through play, which reports what changed on
 * screen after every line.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    /**
     * Matches a whole line of the form Module.method(args); the args text is wrapped in brackets
     * and parsed as a JSON array, so Foo.bar(1, "x") yields module Foo, method bar and [1, "x"].
     */
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)");
    private AppHarness app;
    private ScaleSim scale;
    /**
     * The last started-activity intent already reported, compared by identity so that each newly
     * started screen is printed once.
     */
    private Intent lastOpened;
    /**
     * The launch dialog; it is set to null once seen closed, so its closing is printed only once.
     */
    private android.app.Dialog splash;
    /**
     * The alert dialog last reported as shown, or null after its closing was reported.
     */
    private AlertDialog shownDialog;

    @Test
    public void run() throws Exception {
        // The qualifiers are set before anything below is created, so the app is built with the
        // sw800dp configuration.
        if (Boolean.getBoolean("tablet")) {
            RuntimeEnvironment.setQualifiers("sw800dp");
        }
        Context context = RuntimeEnvironment.getApplication();
        // Both location providers, Bluetooth and the BLE feature start enabled, so launch meets
        // each of these preconditions; script lines can switch location and Bluetooth off later.
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The three simulated devices are put in range before the app starts; only the scale is
        // kept, for the scale put and scale drop lines.
        BlenderSim.inRange();
        CookExpertSim.inRange();
        scale = ScaleSim.inRange();
        app = new AppHarness();
        // Every event the app sends to JavaScript is printed as its name and its JSON data.
        app.context.setJSEventHandler((name, data) -> System.out.println("event " + name + " " + AppHarness.json(data)));
        Activity activity = app.activity;
        // The latest dialog right after launch is taken as the splash screen.
        splash = ShadowDialog.getLatestDialog();
        // The navigation bar counts as hidden when its type bit is absent from the requested
        // visible types.
        System.out.println("launch: orientation " + activity.getRequestedOrientation()
                + ", splash showing " + splash.isShowing()
                + ", navigation bar hidden " + ((activity.getWindow().getInsetsController().getRequestedVisibleTypes()
                        & WindowInsets.Type.navigationBars()) == 0)
                + " (behavior " + activity.getWindow().getInsetsController().getSystemBarsBehavior() + ")");
        // The module names printed here are the names that call lines must use.
        for (NativeModule module : app.context.getNativeModules()) {
            System.out.println("module " + module.getName());
        }
        String file = System.getProperty("calls");
        // Without -Dcalls the run ends after the launch report.
        if (file == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            // After trimming, blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                play(line);
            } catch (Exception e) {
                System.out.println("error " + e);
            }
        }
        // A final run of 200 lets work started by the last line finish, as a trailing wait 200
        // line would.
        app.run(200);
    }

    /**
     * The call form is tried first against the whole line; other commands are chosen by their
     * first word and word count, and anything else prints an error.
     */
    private void play(String line) throws Exception {
        String[] words = line.split("\\s+");
        Matcher call = CALL.matcher(line);
        if (call.matches()) {
            call(call.group(1), call.group(2), new JSONArray("[" + call.group(3) + "]"));
        } else if (words[0].equals("wait") && words.length == 2) {
            app.run(Long.parseLong(words[1]));
        } else if (words[0].equals("press") && words.length >= 2) {
            // The rest of the line is the button text, so it may contain spaces: press Turn on
            // looks for a button labelled Turn on.
            press(line.substring("press".length()).trim());
        } else if (words[0].equals("location") && words.length >= 2) {
            LocationManager locations = (LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);
            // The last word decides: on enables and any other word disables. With three words,
            // words[1] names one provider, as in location gps off; any other count switches both
            // gps and network.
            boolean on = words[words.length - 1].equals("on");
            for (String provider : words.length == 3 ? new String[]{words[1]} : new String[]{"gps", "network"}) {
                shadowOf(locations).setProviderEnabled(provider, on);
            }
        } else if (words[0].equals("bluetooth") && words.length == 2) {
            // Any second word other than on turns the adapter off.
            if (words[1].equals("on")) {
                BluetoothAdapter.getDefaultAdapter().enable();
            } else {
                BluetoothAdapter.getDefaultAdapter().disable();
            }
        } else if (words[0].equals("scale") && words.length == 3 && words[1].equals("put")) {
            // For example, scale put 250 passes 250.0 to the simulated scale.
            scale.put(Double.parseDouble(words[2]));
        } else if (words[0].equals("scale") && words.length == 2 && words[1].equals("drop")) {
            scale.drop();
        } else if (words[0].equals("back")) {
            // Takes and consumes the next activity started for a result and answers it with
            // RESULT_CANCELED and no data, as the back button would; if none was started, run
            // prints the resulting exception.
            Intent opened = shadowOf(app.activity).getNextStartedActivityForResult().intent;
            System.out.println("back from " + opened.getAction());
            shadowOf(app.activity).receiveResult(opened, Activity.RESULT_CANCELED, null);
        } else {
            System.out.println("error unknown line");
        }
        // The harness idles after every line, so the reports below see the effect of that line.
        app.idle(0);
        // peek leaves the intent queued, so the identity check against lastOpened keeps one report
        // per screen.
        Intent opened = shadowOf(app.activity).peekNextStartedActivity();
        if (opened != null && opened != lastOpened) {
            lastOpened = opened;
            System.out.println("screen opened " + opened.getAction() + " " + opened.getDataString());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog is reported once, when it is new and showing, with its message and its negative
        // and positive labels; a reported dialog that has stopped showing is then reported closed
        // once.
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            System.out.println("dialog shown: " + shadowOf(dialog).getMessage().toString().trim()
                    + " [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "] [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        } else if (shownDialog != null && !shownDialog.isShowing()) {
            shownDialog = null;
            System.out.println("dialog closed");
        }
        if (splash != null && !splash.isShowing()) {
            splash = null;
            System.out.println("splash closed");
        }
    }

    /**
     * Only the latest alert dialog is searched, and only while it is showing. Buttons are tried
     * positive, then negative, then neutral, and the first visible one whose label equals the text
     * exactly is clicked.
     */
    private void press(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog == null || !dialog.isShowing() ? null : dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE && text.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        // Reached only when no button matched, so nothing is clicked.
        System.out.println("error no button " + text);
    }

    private void call(String moduleName, String methodName, JSONArray json) throws Exception {
        // The first module whose getName equals the given name is used.
        NativeModule module = app.context.getNativeModules().stream()
                .filter(m -> m.getName().equals(moduleName)).findFirst().orElse(null);
        Method method = null;
        // Only public methods marked @ReactMethod qualify; if several share the name, the last one
        // found wins.
        for (Method m : module == null ? new Method[0] : module.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.isAnnotationPresent(ReactMethod.class)) {
                method = m;
            }
        }
        if (method == null) {
            System.out.println("error unknown " + moduleName + "." + methodName);
            return;
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        // JSON values are taken by parameter position, not packed. For m(ReadableMap, Promise,
        // int), the JSON must hold three items and its second is ignored. Promise and Callback
        // slots are filled here, and a missing value becomes null.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == com.facebook.react.bridge.Promise.class) {
                args[i] = new PrintedPromise();
            } else if (types[i] == Callback.class) {
                // The callback prints its arguments as a JSON array.
                args[i] = (Callback) values -> System.out.println("callback " + new JSONArray(java.util.Arrays.asList(values)));
            } else {
                args[i] = convert(json.opt(i), types[i]);
            }
        }
        // An exception thrown by the method reaches run wrapped in an InvocationTargetException
        // and is printed there.
        method.invoke(module, args);
    }

    /**
     * Turns one JSON value into the bridge type that the parameter declares; a value of the wrong
     * shape throws a ClassCastException.
     */
    private static Object convert(Object value, Class<?> type) throws Exception {
        // JSON null and a missing value both become null, which then fails on invoke for a
        // primitive parameter.
        if (value == null || value == JSONObject.NULL) {
            return null;
        } else if (type == ReadableMap.class) {
            JSONObject object = (JSONObject) value;
            WritableMap map = Arguments.createMap();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object v = object.get(key);
                if (v instanceof Boolean) {
                    map.putBoolean(key, (Boolean) v);
                } else if (v instanceof Number) {
                    // Every number goes in as a double, so 3 is stored as 3.0.
                    map.putDouble(key, ((Number) v).doubleValue());
                } else if (v instanceof JSONObject) {
                    map.putMap(key, (ReadableMap) convert(v, ReadableMap.class));
                } else if (v instanceof JSONArray) {
                    map.putArray(key, (ReadableArray) convert(v, ReadableArray.class));
                } else {
                    // Strings and any other value are stored as their text.
                    map.putString(key, String.valueOf(v));
                }
            }
            return map;
        } else if (type == ReadableArray.class) {
            JSONArray array = (JSONArray) value;
            WritableArray out = Arguments.createArray();
            for (int i = 0; i < array.length(); i++) {
                // Every element is pushed as an int: 2.7 becomes 2, and a non-numeric element
                // throws.
                out.pushInt(array.getInt(i));
            }
            return out;
        } else if (type == Integer.class || type == int.class) {
            // An int parameter truncates, so 2.9 gives 2.
            return ((Number) value).intValue();
        } else if (type == Boolean.class || type == boolean.class) {
            // The parsed value is passed as it is, so a non-boolean value fails on invoke.
            return value;
        } else if (type == Double.class || type == double.class) {
            return ((Number) value).doubleValue();
        }
        // Any other type, String included, gets the value's text, so 5 becomes "5".
        return String.valueOf(value);
    }

    /** Prints how the promise settles, once, as React Native ignores later settlements. */
    private static class PrintedPromise extends AppHarness.RecordedPromise {
        @Override
        protected void settle(String outcome) {
            // result is read before super.settle runs, so only a settlement that finds it still
            // null is printed.
            if (result == null) {
                System.out.println(outcome);
            }
            super.settle(outcome);
        }
    }
}
