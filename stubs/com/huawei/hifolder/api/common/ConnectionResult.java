// Stand-in for the cloud-folder client's connection failure (HMS-style SDK piece missing from the first commit).
package com.huawei.hifolder.api.common;

/**
 * The error code of a failed connection (CommonCode.ErrorCode or a bind failure code).
 */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
