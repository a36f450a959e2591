/*
 * Receives true when Bluetooth is switched on and false when it is switched off.
 */
package com.velrivik.lib.spp.callbacks;

/**
 * Bluetooth on/off monitor
 */
public interface BTSettingChangedCallback {
    void bluetoothSettingChanged(boolean ison);
}
