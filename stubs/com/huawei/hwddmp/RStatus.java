/*
 * Stand-in for com.huawei.hwddmp.RStatus of the distributed session SDK, which no registry serves:
 * the outcome of a CtrlBus transaction with the reply's data.
 */
package com.huawei.hwddmp;

public class RStatus {
    public enum Status {
        SUCC, INTERNALERR, TRANSFERERR, TIMEOUT, DISCONNECTED
    }

    public final Status status;
    public final String data;

    public RStatus(Status status) {
        this(status, null);
    }

    public RStatus(Status status, String data) {
        this.status = status;
        this.data = data;
    }
}
