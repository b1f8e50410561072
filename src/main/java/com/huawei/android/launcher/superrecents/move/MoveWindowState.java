package com.huawei.android.launcher.superrecents.move;

/**
 * Names the states of a session that moves a task's window to another device, for the logs.
 */
public final class MoveWindowState {
    private MoveWindowState() {
    }

    public static String getStateString(int state) {
        switch (state) {
            case 0:
                return "IDLE";
            case 1:
                return "MOVING";
            case 3:
                return "BUSINESS_CONFLICT";
            case 6:
                return "CONFLICT_FAILED";
            case 7:
                return "CANCELLING";
            case 8:
                return "CANCELLED";
            case -10000:
                return "SUCCESS";
            case -10001:
                return "FAILED";
            case -10002:
                return "NOT_SUPPORTED";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }
}
