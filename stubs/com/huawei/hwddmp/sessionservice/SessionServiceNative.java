/*
 * Stand-in for com.huawei.hwddmp.sessionservice.SessionServiceNative, the native side of the
 * distributed session service, which no registry serves and this machine lacks.
 */
package com.huawei.hwddmp.sessionservice;

public final class SessionServiceNative {
    /**
     * Returned when the native session service is absent.
     */
    public static final int ERR_NO_SERVICE = -1;

    private SessionServiceNative() {
    }

    /**
     * Would tell the service whether the package is in the foreground (0) or background (1); with
     * no service there is nobody to tell.
     */
    public static int setTrafficClass(String packageName, int trafficClass) {
        return ERR_NO_SERVICE;
    }
}
