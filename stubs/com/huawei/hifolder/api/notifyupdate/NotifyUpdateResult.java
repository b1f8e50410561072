// Stand-in for the cloud-folder client's notify-update result (HMS-style SDK piece missing from the first commit).
package com.huawei.hifolder.api.notifyupdate;

import com.huawei.hifolder.support.api.client.Result;

public class NotifyUpdateResult extends Result {
    private boolean ready;

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
