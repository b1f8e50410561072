/*
 * Stand-in for com.huawei.ohos.localability.FormState (HarmonyOS form client library): the state of
 * a form provider reported to a host.
 */
package com.huawei.ohos.localability;

public enum FormState {
    UNKNOWN(-1),
    DEFAULT(0),
    READY(1);

    private final int value;

    FormState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values give UNKNOWN.
     */
    public static FormState intToEnum(int value) {
        for (FormState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
