/*
 * Integer codes for the outcome of register and disconnect operations; the source-retained Result
 * IntDef lets lint check that an int marked with it holds one of these four codes.
 */
package com.huawei.android.launcher.communication.common;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * AllConnectResult
 */
public class AllConnectResult {
    /**
     * operation success
     */
    public static final int SUCCEED = 0;

    /**
     * register fail
     */
    public static final int REGISTER_FAIL = 1;

    /**
     * disconnect fail
     */
    public static final int DISCONNECT_FAIL = 2;

    /**
     * disconnect time out
     */
    public static final int DISCONNECT_TIMEOUT = 3;

    /**
     * Private so the class only holds constants and is never instantiated.
     */
    private AllConnectResult() {
    }

    /**
     * result
     *
     */
    @IntDef(value = {
        SUCCEED,
        REGISTER_FAIL,
        DISCONNECT_FAIL,
        DISCONNECT_TIMEOUT,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Result {
    }
}
