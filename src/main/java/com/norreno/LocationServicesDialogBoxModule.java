/*
 * Exposes three bridge methods to JavaScript under LocationServicesDialogBoxImpl.NAME. Each passes
 * its arguments unchanged to one LocationServicesDialogBoxImpl built on the same context, and the
 * check method hands over the caller's promise, so the delegate settles it.
 */
package com.norreno;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = LocationServicesDialogBoxImpl.NAME)
public class LocationServicesDialogBoxModule extends ReactContextBaseJavaModule {
    /**
     * There is one delegate per module instance, so any state kept between calls lives there.
     */
    private final LocationServicesDialogBoxImpl delegate;

    public LocationServicesDialogBoxModule(ReactApplicationContext context) {
        super(context);
        delegate = new LocationServicesDialogBoxImpl(context);
    }

    @Override
    public String getName() {
        return LocationServicesDialogBoxImpl.NAME;
    }

    @ReactMethod
    public void checkLocationServicesIsEnabled(ReadableMap options, Promise promise) {
        delegate.checkLocationServicesIsEnabled(options, promise);
    }

    @ReactMethod
    public void forceCloseDialog() {
        delegate.forceCloseDialog();
    }

    @ReactMethod
    public void stopListener() {
        delegate.stopListener();
    }
}
