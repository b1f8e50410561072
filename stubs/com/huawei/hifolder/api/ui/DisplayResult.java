// Stand-in for the cloud-folder client's app-click (detail page) result (HMS-style SDK piece missing from the first commit).
package com.huawei.hifolder.api.ui;

import com.huawei.hifolder.support.api.client.Result;

public class DisplayResult extends Result {
    private String toastContent;

    private long startTime;

    public void setToastContent(String toastContent) {
        this.toastContent = toastContent;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
