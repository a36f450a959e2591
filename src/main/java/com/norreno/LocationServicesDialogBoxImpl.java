/*
 * Checks whether the device's location providers are on for a React Native caller and settles a
 * promise. It resolves with a status map when they are on and rejects with "disabled" otherwise,
 * and it may first show an AlertDialog or open the system location settings screen.
 * checkLocationServicesIsEnabled stores the promise and options in fields, and
 * checkLocationService reads them. When the settings screen returns, onActivityResult runs the
 * check again with isActivated set to true, so a state that is still off rejects instead of
 * prompting again. With "providerListener" set, a broadcast receiver emits
 * "locationProviderStatusChange" events until stopListener unregisters it.
 */
package com.norreno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.text.Html;
import android.view.Window;
import android.widget.Button;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class LocationServicesDialogBoxImpl implements ActivityEventListener {
    public static final String NAME = "LocationServicesDialogBox";
    private Activity currentActivity;
    /**
     * This is the request code for the settings screen, and onActivityResult uses it to recognise
     * that screen's result.
     */
    private static final int ENABLE_LOCATION_SERVICES = 1009;
    /**
     * sendEvent checks this flag. It becomes true only after the receiver registers, and
     * stopListener clears it, so broadcasts delivered after stopListener emit nothing.
     */
    private Boolean isReceive = false;

    /**
     * The promise and options come from the latest check. A later call replaces both, and they are
     * read again after the settings screen returns.
     */
    private Promise promiseCallback;
    private ReadableMap map;
    private BroadcastReceiver providerReceiver = null;
    /**
     * This field is static, so every instance shares the context that the most recently built
     * instance set.
     */
    static ReactApplicationContext RCTContext;
    /**
     * Provider-change broadcasts trigger sendEvent, which reads the provider state afresh instead
     * of using anything from the intent.
     */
    private final class LocationProviderChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if(action != null && action.matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                sendEvent();
            }
        }
    }
    /**
     * This field is static and holds the most recent prompt, so forceCloseDialog can reach it.
     */
    private static AlertDialog alertDialog;

    public LocationServicesDialogBoxImpl(ReactApplicationContext reactContext) {
        RCTContext = reactContext;
        // Registering as an activity event listener is what routes the settings screen's result to
        // onActivityResult.
        RCTContext.addActivityEventListener(this);
    }

    public void checkLocationServicesIsEnabled(ReadableMap options, Promise promise) {
        promiseCallback = promise;
        map = options;
        currentActivity = RCTContext.getCurrentActivity();
        // Without a current activity no check runs, and the promise is neither resolved nor
        // rejected.
        if (currentActivity != null) {
            checkLocationService(false);
        }
    }

    public void forceCloseDialog() {
        try {
            if(alertDialog != null && alertDialog.isShowing() && promiseCallback != null) {
                // cancel() fires the dialog's OnCancelListener, which rejects the pending promise
                // with "disabled".
                alertDialog.cancel();
            }
        } catch(Exception e) {
            // ignore
        }
    }

    public void stopListener() {
        // The flag is cleared before unregistering, so events stop even if unregisterReceiver
        // throws; that exception is swallowed.
        isReceive = false;
        try {
            if (providerReceiver != null) {
                RCTContext.unregisterReceiver(providerReceiver);
                providerReceiver = null;
            }
        } catch (Exception e) { }
    }

    /**
     * Every branch needs an activity, options and a promise. For example, with providers off,
     * showDialog false and openLocationServices absent, the settings screen opens directly. On
     * return, isActivated is true, so a still-off state rejects.
     */
    private void checkLocationService(Boolean isActivated) {
        if (currentActivity != null && map != null && promiseCallback != null) {
            LocationManager locationManager = (LocationManager) currentActivity.getSystemService(Context.LOCATION_SERVICE);
            WritableMap status = Arguments.createMap();
            if(!isEnabled(locationManager)) {
                // Rejection happens either after the user has already visited settings, or when
                // openLocationServices is explicitly false.
                if(isActivated || (map.hasKey("openLocationServices") && !map.getBoolean("openLocationServices"))) {
                    promiseCallback.reject(new Throwable("disabled"));
                    if(map.hasKey("providerListener") && map.getBoolean("providerListener")) {
                        startListener();
                    }
                } else if(map.hasKey("showDialog") && !map.getBoolean("showDialog")) {
                    newActivity(currentActivity);
                } else {
                    displayPromptForEnablingGPS(currentActivity, map, promiseCallback);
                }
            } else {
                if(map.hasKey("providerListener") && map.getBoolean("providerListener")) {
                    startListener();
                }
                status.putString("status", "enabled");
                status.putBoolean("enabled", true);
                // alreadyEnabled is true on a first check and false when the user turned providers
                // on through the settings screen.
                status.putBoolean("alreadyEnabled", !isActivated);
                promiseCallback.resolve(status);
            }
        }
    }

    private void displayPromptForEnablingGPS(final Activity activity, final ReadableMap optionsJSON, final Promise promise) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The message is parsed as legacy HTML, while the button labels come from the "ok" and
        // "cancel" options as plain text.
        builder.setMessage(Html.fromHtml(optionsJSON.getString("message"), Html.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(optionsJSON.getString("ok"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The OK button opens the settings screen for a result, so
                                // onActivityResult settles the promise later.
                                newActivity(activity);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(optionsJSON.getString("cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                promise.reject(new Throwable("disabled"));
                                dialog.cancel();
                            }
                });
        alertDialog = builder.create();
        // Closing the dialog any other way (back, outside touch, forceCloseDialog) rejects too;
        // after the cancel button's reject, this second one is ignored.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                promise.reject(new Throwable("disabled"));
            }
        });

        // Outside-touch cancelling stays blocked unless the option is explicitly false; the same
        // default applies to the back button below.
        if(!optionsJSON.hasKey("preventOutSideTouch") || optionsJSON.getBoolean("preventOutSideTouch"))
            alertDialog.setCanceledOnTouchOutside(false);
        if(!optionsJSON.hasKey("preventBackClick") || optionsJSON.getBoolean("preventBackClick"))
            alertDialog.setCancelable(false);

        alertDialog.show();

        // Styling runs after show(), because AlertDialog creates its buttons when the dialog is
        // shown.
        if(optionsJSON.hasKey("style")) {
            colorAdjustment(alertDialog, optionsJSON.getMap("style"));
        }
    }

    /**
     * Each colour key is optional and is parsed with Color.parseColor, for example "#FF0000".
     * Nothing is styled if the dialog has no window.
     */
    private void colorAdjustment(AlertDialog alertDialog, ReadableMap map) {
        Window v = alertDialog.getWindow();
        if (v != null) {
            Button positive_btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button negative_btn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if(map.hasKey("backgroundColor"))
                v.setBackgroundDrawable(new ColorDrawable(Color.parseColor(map.getString("backgroundColor"))));
            if(map.hasKey("positiveButtonTextColor"))
                positive_btn.setTextColor(Color.parseColor(map.getString("positiveButtonTextColor")));
            if(map.hasKey("positiveButtonBackgroundColor"))
                positive_btn.setBackgroundColor(Color.parseColor(map.getString("positiveButtonBackgroundColor")));
            if(map.hasKey("negativeButtonTextColor"))
                negative_btn.setTextColor(Color.parseColor(map.getString("negativeButtonTextColor")));
            if(map.hasKey("negativeButtonBackgroundColor"))
                negative_btn.setBackgroundColor(Color.parseColor(map.getString("negativeButtonBackgroundColor")));
        }
    }

    private void newActivity(Activity activity) {
        Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The result is requested with the module's request code, and that result is what triggers
        // the second check.
        activity.startActivityForResult(myIntent, ENABLE_LOCATION_SERVICES);
    }

    private void startListener() {
        // A receiver from an earlier check is unregistered first, so only one sends events.
        stopListener();
        try {
            providerReceiver = new LocationProviderChangedReceiver();
            RCTContext.registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            // The flag is set only after registerReceiver succeeds; if registration throws,
            // sendEvent stays silent.
            isReceive = true;
        } catch (Exception e) { }
    }

    /**
     * GPS alone decides when there are no options. For example, with GPS on and network off,
     * enableHighAccuracy true gives false and anything else gives true.
     */
    private Boolean isEnabled(LocationManager locationManager) {
        Boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(map != null) {
            if(map.hasKey("enableHighAccuracy") && map.getBoolean("enableHighAccuracy")) {
                enabled = enabled && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } else {
                enabled = enabled || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        }

        return enabled;
    }

    private void sendEvent() {
        if(isReceive) {
            // This uses the activity stored by the last check or settings result, not the
            // broadcast's context.
            LocationManager locationManager = (LocationManager) currentActivity.getSystemService(Context.LOCATION_SERVICE);
            WritableMap status = Arguments.createMap();
            if(locationManager != null) {
                boolean isEnabled = isEnabled(locationManager);
                status.putString("status", (isEnabled ? "enabled" : "disabled"));
                status.putBoolean("enabled", isEnabled);
                if(RCTContext != null) {
                    RCTContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("locationProviderStatusChange", status);
                }
            }
        }
    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        // resultCode is not consulted; the provider state is read afresh by the repeated check.
        if (requestCode == ENABLE_LOCATION_SERVICES) {
            currentActivity = activity;
            checkLocationService(true);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
