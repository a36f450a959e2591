// Stand-in for React Native (its runtime needs JNI libraries that do not load on a desktop JVM).
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReactContext;

/** Hands the activity's lifecycle to the React context of the application's host. */
public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    private ReactContext context() {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactContext();
    }

    public void onCreate(Bundle savedInstanceState) {
        context().setCurrentActivity(activity);
    }

    public void onResume() {
        context().onHostResume(activity);
    }

    public void onPause() {
        context().onHostPause();
    }

    public void onDestroy() {
        context().onHostDestroy(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        context().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        context().onNewIntent(intent);
    }
}
