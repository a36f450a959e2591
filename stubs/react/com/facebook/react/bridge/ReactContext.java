// Stand-in for React Native (its runtime needs JNI libraries that do not load on a desktop JVM).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * The modules' view of the app: lifecycle and activity results reach the listeners, and events
 * emitted through RCTDeviceEventEmitter reach the JavaScript side set with setJSEventHandler.
 */
public class ReactContext extends ContextWrapper {
    private final List<LifecycleEventListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityEventListener> activityListeners = new CopyOnWriteArrayList<>();
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private volatile BiConsumer<String, Object> jsEventHandler;
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * React Native calls onHostResume right away on a listener added while the host is already
     * resumed. This stub only records the listener, so the listener hears nothing until the next
     * onHostResume call.
     */
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleListeners.add(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityListeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void setNativeModules(Collection<NativeModule> modules) {
        nativeModules.addAll(modules);
    }

    public Collection<NativeModule> getNativeModules() {
        return nativeModules;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : nativeModules) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public void setJSEventHandler(BiConsumer<String, Object> handler) {
        jsEventHandler = handler;
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // A call other than emit, or an emit made before any handler is set, is dropped and
        // returns null. React Native passes calls on this proxy to the JavaScript runtime.
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    BiConsumer<String, Object> handler = jsEventHandler;
                    if (method.getName().equals("emit") && handler != null) {
                        handler.accept((String) args[0], args[1]);
                    }
                    return null;
                });
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        for (LifecycleEventListener listener : lifecycleListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : lifecycleListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy(Activity activity) {
        for (LifecycleEventListener listener : lifecycleListeners) {
            listener.onHostDestroy();
        }
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityEventListener listener : activityListeners) {
            listener.onNewIntent(intent);
        }
    }
}
