/*
 * Exposes a React Native module registered as "RNRate". Its one JavaScript-callable method hands
 * the callback to an RNRateImpl built from the same application context.
 */
package com.evtelio;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = "RNRate")
public class RNRate extends ReactContextBaseJavaModule {
  private final RNRateImpl delegate;
  
  public RNRate(ReactApplicationContext context) {
    super(context);
    delegate = new RNRateImpl(context);
  }

  @Override
  public String getName() {
    // This must equal the name in the @ReactModule annotation, so that JavaScript reaches the
    // module under one name.
    return "RNRate";
  }

  @ReactMethod
  public void rate(ReadableMap options, Callback completeCallback) {
    delegate.rate(completeCallback);
  }
}
