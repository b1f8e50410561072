/*
 * Stand-in for com.huawei.hwddmp.dfilesdk.HmtpNativeInterface of the distributed file SDK, which no
 * registry serves: it would load the SDK's native file-transfer library, which this machine does
 * not have.
 */
package com.huawei.hwddmp.dfilesdk;

public final class HmtpNativeInterface {
    private HmtpNativeInterface() {
    }

    /**
     * @return whether the native library is loaded; never here
     */
    public static boolean loadJni() {
        return false;
    }
}
