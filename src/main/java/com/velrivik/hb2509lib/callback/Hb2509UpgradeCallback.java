/*
 * Listener for upgrade lifecycle: start, finish, failure with id and message, and integer
 * progress.
 */
package com.velrivik.hb2509lib.callback;

public interface Hb2509UpgradeCallback {

    void start();

    void finish();

    void failed(int id,String msg);

    void progress(int pro);
}
