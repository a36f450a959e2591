package com.evtelio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Opens the app's own store page: the market details page, or the web page when nothing handles
 * that. The callback gets (true, null) once a page opened, or (false, error message).
 */
public class RNRateImpl {
  private final ReactApplicationContext context;

  public RNRateImpl(ReactApplicationContext context) {
    this.context = context;
  }

  public void rate(Callback callback) {
    String packageName = context.getPackageName();
    try {
      open("market://details?id=" + packageName);
    } catch (ActivityNotFoundException marketMissing) {
      try {
        open("https://play.google.com/store/apps/details?id=" + packageName);
      } catch (ActivityNotFoundException e) {
        callback.invoke(false, e.getMessage());
        return;
      }
    }
    callback.invoke(true, null);
  }

  private void open(String uri) {
    Context from = context.getCurrentActivity() != null ? context.getCurrentActivity() : context;
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    if (from == context) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    from.startActivity(intent);
  }
}
