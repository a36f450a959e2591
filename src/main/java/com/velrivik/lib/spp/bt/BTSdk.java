/*
 * Process-wide holder of one scan manager and one connection manager, each created lazily from the
 * application context. init builds whichever is missing; release tears both down and nulls them.
 * Both getters therefore return null before init or after release, and a later init rebuilds them.
 */
package com.velrivik.lib.spp.bt;

import android.content.Context;

import com.velrivik.lib.spp.bt.control.IBTManager;
import com.velrivik.lib.spp.bt.control.BTManager;
import com.velrivik.lib.spp.bt.scanner.IBTScanManager;
import com.velrivik.lib.spp.bt.scanner.DefaultBTScanManager;

public class BTSdk {

    private static BTManager sIBTManager;

    private static DefaultBTScanManager sScanManager;

    /**
     * 获取蓝牙连接（发送、接收）实现类
     *
     * @return IBTManager实现类
     */
    public static IBTManager getIBTManager() {
        return sIBTManager;
    }

    public static IBTScanManager getScanManager() {
        return sScanManager;
    }

    /**
     * 初始化方法
     *
     * @param context app上下文
     */
    public static void init(Context context) {
        // The outer check skips the lock once the manager exists; the inner check stops two
        // threads that passed the outer check from both creating one.
        if (sScanManager == null) {
            synchronized (BTSdk.class) {
                if (sScanManager == null) {
                    sScanManager = new DefaultBTScanManager();
                    sScanManager.initialize(context.getApplicationContext());
                }
            }
        }
        if (sIBTManager == null) {
            synchronized (BTSdk.class) {
                if (sIBTManager == null) {
                    sIBTManager = new BTManager();
                    // The application context is passed because BTManager.init keeps it and
                    // registers a broadcast receiver on it.
                    sIBTManager.init(context.getApplicationContext());
                }
            }
        }
    }

    /**
     * 资源释放
     */
    public static void release() {
        if (sScanManager != null) {
            sScanManager.release();
            sScanManager = null;
        }

        if (sIBTManager != null) {
            // BTManager.release disconnects and unregisters its receiver.
            sIBTManager.release();
            sIBTManager = null;
        }
    }
}
