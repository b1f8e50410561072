package com.huawei.ohos.collaboration;

/**
 * Business ID of multi-device collaboration.
 */
public enum BusinessId {
    /** Unknown id for invalid. */
    UNKNOWN(-1),
    /** Super launcher. */
    SUPER_LAUNCHER(0),
    /** Pad on car. */
    PAD_ON_CAR(1),
    /** default */
    DEFAULT(999);

    /**
     * Numeric code per constant: UNKNOWN is -1 and DEFAULT is 999.
     */
    private final int value;

    BusinessId(int value) {
        this.value = value;
    }
}
