package com.velrivik.lib.spp.bt.scanner;

import com.velrivik.lib.spp.callbacks.BTSettingChangedCallback;
import com.velrivik.lib.spp.entity.SppBluetoothDevice;

import java.util.List;

/**
 * Scanning device interface
 */
public interface IBTScanManager {
    /**
     * Sets the scanning monitor
     *
     * @param callback callback
     */
    void setScanCallback(ScanCallback callback);

    /**
     * Set name filtering
     *
     * @param name nickname
     */
    void setNameFilter(String name);

    /**
     * Start scanning
     *
     * @param timeout Scan timeout，Unit：second
     */
    void startScan(int timeout);

    /**
     * Stop scanning
     */
    void stopScan();

    /**
     * Gets a list of paired Bluetooth devices
     *
     * @return Device list
     */
    List<SppBluetoothDevice> listPairedFoodProcessors();

    /**
     * Gets a list of unpaired Bluetooth devices
     *
     * @return Device list
     */
    List<SppBluetoothDevice> listUnpairFoodProcessor();

    /**
     * Listening to Bluetooth broadcast
     *
     * @param callback callback
     */
    void setBTSettingChangedCallback(BTSettingChangedCallback callback);

    /**
     * Gets a collection of paired Devices in the system
     */
    List<SppBluetoothDevice> getBondedBluetoothDevices();
}
