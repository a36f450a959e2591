package com.velrivik.bl1175lib.callback;

/**
 * UpgradeManager calls these as an upgrade starts, advances, fails or finishes.
 */
public interface BTUpgradeCallback {
    void start();

    void finish();

    void failed();

    void progress(int progress);
}
