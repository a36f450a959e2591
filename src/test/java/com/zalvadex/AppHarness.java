package com.zalvadex;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.SystemClock;

import cn.net.zalvotia.pabulumlibrary.pabulum.PabulumService;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Plays React Native's part for tests and the example: launches MainActivity as the app does and
 * records every event the modules emit to JavaScript.
 */
public class AppHarness {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final ReactContext context;
    public final List<String> events = new ArrayList<>();
    private PabulumService scaleService;
    private int startId;
    private final Map<ServiceConnection, Integer> bindCounts = new HashMap<>();
    private final Set<ServiceConnection> pending = new HashSet<>();
    private final Set<ServiceConnection> connected = new HashSet<>();

    public AppHarness() {
        // Robolectric would connect a bind at once with no service; serveScaleService does it.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), PabulumService.class));
        controller = Robolectric.buildActivity(MainActivity.class);
        activity = controller.get();
        context = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactContext();
        context.setJSEventHandler((name, data) -> {
            synchronized (events) {
                events.add(name + " " + json(data));
            }
        });
        controller.setup();
    }

    /** Ends the activity, so the modules let go of what they hold before the next test. */
    public void close() {
        controller.pause().stop().destroy();
        idle(0);
    }

    public <T extends NativeModule> T module(Class<T> type) {
        return context.getNativeModule(type);
    }

    /** Lets time pass on the main looper. */
    public void idle(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        for (serveScaleService(); !looper.isIdle() || (!looper.getNextScheduledTaskTime().isZero()
                && looper.getNextScheduledTaskTime().toMillis() <= end); serveScaleService()) {
            looper.runOneTask();
        }
        if (end > SystemClock.uptimeMillis()) {
            looper.idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    /**
     * Plays Android's part for PabulumService, which Robolectric only records: a started service is
     * created once and gets each start intent, and a bind (made with flags 0, so it waits for the
     * start) connects once the service runs; an unbind drops the connection, as it does on Android.
     * It runs between the main looper's tasks.
     */
    private void serveScaleService() {
        for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            if (scaleService == null) {
                scaleService = Robolectric.buildService(PabulumService.class, started).create().get();
            }
            scaleService.onStartCommand(started, 0, ++startId);
        }
        List<ServiceConnection> bound = shadowOf(activity.getApplication()).getBoundServiceConnections();
        Set<ServiceConnection> known = new HashSet<>(bound);
        known.addAll(bindCounts.keySet());
        for (ServiceConnection connection : known) {
            int count = Collections.frequency(bound, connection);
            int before = bindCounts.getOrDefault(connection, 0);
            if (count < before) {
                connected.remove(connection);
                pending.remove(connection);
            } else if (count > before && !connected.contains(connection)) {
                pending.add(connection);
            }
            bindCounts.put(connection, count);
        }
        if (scaleService != null) {
            for (ServiceConnection connection : new ArrayList<>(pending)) {
                pending.remove(connection);
                connected.add(connection);
                connection.onServiceConnected(new ComponentName(activity, PabulumService.class), scaleService.onBind(null));
            }
        }
    }

    /** Lets real time pass for the background threads, with the main looper keeping step. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 10) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle(10);
        }
    }

    /** Calls a module method as JavaScript would and gives how its promise settled (null: not in 2 s). */
    public String call(Consumer<RecordedPromise> method) {
        RecordedPromise promise = new RecordedPromise();
        method.accept(promise);
        idle(0);
        until(() -> promise.result != null, 2000);
        return promise.result;
    }

    /** Lets time pass until the condition holds, for the given time at most. */
    public boolean until(BooleanSupplier condition, long millis) {
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 10) {
            run(10);
        }
        return condition.getAsBoolean();
    }

    /** Waits up to the given time for an event with that name and data. */
    public boolean await(String name, String data, long millis) {
        return until(() -> events(name).contains(data), millis);
    }

    public List<String> events(String name) {
        List<String> found = new ArrayList<>();
        synchronized (events) {
            for (String event : events) {
                if (event.startsWith(name + " ")) {
                    found.add(event.substring(name.length() + 1));
                }
            }
        }
        return found;
    }

    /** JSON text of an event or result value, as JavaScript would see it. */
    public static String json(Object value) {
        if (value instanceof ReadableMap) {
            return new JSONObject((Map<?, ?>) ((ReadableMap) value).toHashMap()).toString();
        }
        if (value instanceof ReadableArray) {
            return new JSONArray(((ReadableArray) value).toArrayList()).toString();
        }
        return JSONObject.wrap(value) == null ? "null" : String.valueOf(JSONObject.wrap(value));
    }

    /** A promise that keeps how it was first settled, as React Native ignores later ones. */
    public static class RecordedPromise implements Promise {
        public volatile String result;

        protected void settle(String outcome) {
            if (result == null) {
                result = outcome;
            }
        }

        public void resolve(Object value) {
            settle("resolve " + json(value));
        }

        public void reject(String code) {
            settle("reject " + code);
        }

        public void reject(String code, String message) {
            settle("reject " + code + " " + message);
        }

        public void reject(Throwable throwable) {
            settle("reject " + throwable.getMessage());
        }
    }
}
