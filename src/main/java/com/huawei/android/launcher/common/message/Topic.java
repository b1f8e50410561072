/*
 * Lists the message topics; each key string is what MessageManager uses as its map key.
 */
package com.huawei.android.launcher.common.message;

public enum Topic {

    DEVICE_COUNT_CHANGE("device_count_change"),
    DEVICE_ONLINE("device_online"),
    SEARCH_DEVICE_OVER_TIME("search_device_over_time");

    private String mKey;

    public String getKey() {
        return mKey;
    }

    Topic(String key) {
        mKey = key;
    }
}
