package com.huawei.android.launcher.communication.common;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SpLauncherResult
 */
public class SpLauncherResult {
    /**
     * build super launcher success
     */
    public static final int BUILD_SP_LAUNCHER_SUCCESS = 0;

    /**
     * build super launcher fail
     */
    public static final int BUILD_SP_LAUNCHER_FAIL = 1;

    /**
     * build super launcher time out
     */
    public static final int BUILD_SP_LAUNCHER_TIME_OUT = 2;

    /**
     * reset super launcher success
     */
    public static final int RESET_SP_LAUNCHER_SUCCESS = 3;

    /**
     * reset super launcher fail
     */
    public static final int RESET_SP_LAUNCHER_FAIL = 4;

    /**
     * reset super launcher time out
     */
    public static final int RESET_SP_LAUNCHER_TIME_OUT = 5;

    /**
     * disconnect super launcher success
     */
    public static final int DISCONNECT_SP_LAUNCHER_SUCCESS = 6;

    /**
     * disconnect super launcher fail
     */
    public static final int DISCONNECT_SP_LAUNCHER_FAIL = 7;

    /**
     * disconnect super launcher time out
     */
    public static final int DISCONNECT_SP_LAUNCHER_TIME_OUT = 8;

    /**
     * p2p session success
     */
    public static final int P2P_SESSION_SUCCESS = 9;

    /**
     * p2p session fail
     */
    public static final int P2P_SESSION_FAIL = 10;

    /**
     * p2p session time out
     */
    public static final int P2P_SESSION_TIME_OUT = 11;

    /**
     * super launcher already connecting
     */
    public static final int SUPER_LAUNCHER_CONNECTING = 12;

    /**
     * bind collaboration service fail
     */
    public static final int BIND_COLLABORATION_SERVICE_FAIL = 13;

    /**
     * build super launcher all connect fail
     */
    public static final int BUILD_SP_LAUNCHER_ALL_CONNECT_FAIL = 103;

    /**
     * all connect fail
     */
    public static final int ALL_CONNECT_FAIL = 201;

    /**
     * Constant holder, never instantiated. Codes 0 to 11 come in success, fail and time out
     * triples per operation, then 12 and 13 stand alone. 103 and 201 sit apart from that run, so a
     * new code must not reuse either. Result is source-retained: it only lets lint flag an int
     * outside this set, and nothing checks it at runtime.
     */
    private SpLauncherResult() {
    }

    /**
     * result
     *
     */
    @IntDef(value = {
        BUILD_SP_LAUNCHER_SUCCESS,
        BUILD_SP_LAUNCHER_FAIL,
        BUILD_SP_LAUNCHER_TIME_OUT,
        RESET_SP_LAUNCHER_SUCCESS,
        RESET_SP_LAUNCHER_FAIL,
        RESET_SP_LAUNCHER_TIME_OUT,
        DISCONNECT_SP_LAUNCHER_SUCCESS,
        DISCONNECT_SP_LAUNCHER_FAIL,
        DISCONNECT_SP_LAUNCHER_TIME_OUT,
        P2P_SESSION_SUCCESS,
        P2P_SESSION_FAIL,
        P2P_SESSION_TIME_OUT,
        SUPER_LAUNCHER_CONNECTING,
        BIND_COLLABORATION_SERVICE_FAIL,
        BUILD_SP_LAUNCHER_ALL_CONNECT_FAIL,
        ALL_CONNECT_FAIL
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Result {
    }
}
