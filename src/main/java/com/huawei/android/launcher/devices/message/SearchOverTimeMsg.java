package com.huawei.android.launcher.devices.message;

import com.huawei.android.launcher.common.message.Message;
import com.huawei.android.launcher.common.message.Topic;

/**
 * message for searching device is over time
 *
 */
public class SearchOverTimeMsg extends Message {
    /**
     * Carries no payload. The SEARCH_DEVICE_OVER_TIME topic alone signals the timeout.
     */
    public SearchOverTimeMsg() {
        super(Topic.SEARCH_DEVICE_OVER_TIME);
    }
}
