/*
 * Runs submitted tasks one at a time on one shared background thread, which is created lazily on
 * the first submit and again after a shutdown.
 */
package com.velrivik.lib.spp.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool
 */
public class BTThreadPool {

    private static ExecutorService mSingleThreadExecutor = null;

    /**
     * Turn off the thread pool
     */
    public static void shutdown() {
        if (null != mSingleThreadExecutor) {
            try {
                mSingleThreadExecutor.shutdown();
                // Waits up to three seconds for queued tasks to finish, then interrupts anything
                // still running.
                mSingleThreadExecutor.awaitTermination(3000, TimeUnit.MILLISECONDS);
                mSingleThreadExecutor.shutdownNow();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Cleared even when interrupted, so the next submit builds a fresh executor.
                mSingleThreadExecutor = null;
            }
        }
    }


    public static void submit(Runnable runnable) {
        if (mSingleThreadExecutor == null || mSingleThreadExecutor.isShutdown())
            mSingleThreadExecutor = Executors.newSingleThreadExecutor();
        mSingleThreadExecutor.submit(runnable);
    }

}
