/*
 * Stand-in for com.huawei.hwddmp.discover.DeviceType of the soft-bus SDK, which no registry serves:
 * the kind of a device on the bus, with the number it travels as. The kinds are those the app maps
 * onto its own device types by that number.
 */
package com.huawei.hwddmp.discover;

public enum DeviceType {
    UNKNOWN_TYPE(0), PHONE(1), PAD(2), TELEVISION(3), CAR(4), WATCH(5), AUDIO(6), PEN(7);

    private final int mValue;

    DeviceType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
