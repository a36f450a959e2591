package cn.net.zalvotia.pabulumlibrary.utils;

/**
 * Library-wide settings: the type byte (04 or 05) of the scale last accepted by a scan.
 */
public class PabulumBleConfig {
    private static final PabulumBleConfig INSTANCE = new PabulumBleConfig();
    private byte deviceType;

    public static PabulumBleConfig getInstance() {
        return INSTANCE;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }
}
