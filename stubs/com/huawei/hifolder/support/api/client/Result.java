// Stand-in for the HMS client's result base: the status of a call; subclasses add the payload.
package com.huawei.hifolder.support.api.client;

public class Result {
    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
