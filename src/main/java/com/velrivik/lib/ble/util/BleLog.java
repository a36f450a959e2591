/*
 * Logs under tag "BLE" at info, error or warning level; all output is suppressed while the static
 * openLog switch, which starts true, is false.
 */
package com.velrivik.lib.ble.util;

import android.util.Log;

public class BleLog {
    public static boolean openLog = true;

    public static void i(String msg) {
        if (openLog) {
            Log.i("BLE", msg);
        }
    }

    public static void e(String msg) {
        if (openLog) {
            Log.e("BLE", msg);
        }
    }

    public static void w(String msg) {
        if (openLog) {
            Log.w("BLE", msg);
        }
    }
}
