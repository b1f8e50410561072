package com.huawei.android.launcher.common.manager.distribute.dm;

/**
 * 网络类型.
 *
 */

public enum NetworkType {
    /**
     * network type is unknown.
     */
    UNKNOWN(0),
    /**
     * network type is wifi.
     */
    WIFI(1),
    /**
     * network type is BLE.
     */
    BLE(2),
    /**
     * network type is BR.
     */
    BR(3);
    /**
     * Numeric code returned by getValue. UNKNOWN is 0; WIFI, BLE and BR are 1 to 3.
     */
    private final int mValue;

    NetworkType(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
