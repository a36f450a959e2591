package com.zalvadex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays React Native's part for tests and the example: launches MainActivity as the app does and
 * records every event the modules emit to JavaScript.
 */
public class AppHarness {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final ReactContext context;
    public final List<String> events = new ArrayList<>();

    public AppHarness() {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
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
