package com.velrivik.bl1175lib;

import java.util.Observable;

/**
 * A polling task. It notifies its observer when a run ends, and AutoCheckStatusManager then
 * schedules it again after getDelay() milliseconds.
 */
public abstract class AutoCheckRunable extends Observable implements Runnable {
    private long delay;

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
