package cn.net.zalvotia.pabulumlibrary;

import android.content.Context;

/**
 * Entry point of the scale library: init keeps the application context that the library's
 * service and broadcasts run in.
 */
public class PabulumSDK {
    private static final PabulumSDK INSTANCE = new PabulumSDK();
    private Context context;

    public static PabulumSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
