package com.huawei.android.launcher.continuityfolder;

/**
 * One stored folder exchange event: the event type, the folder app id, and the time in epoch
 * milliseconds.
 */
public class ContinuityFolderExchangeEventInfo {
    private int mEventType;

    private long mFolderExchangeTime;

    private String mAppId;

    public long getFolderExchangeTime() {
        return mFolderExchangeTime;
    }

    /**
     * set the folder exchange time
     *
     * @param folderExchangeTime folderExchangeTime
     */
    public void setFolderExchangeTime(long folderExchangeTime) {
        this.mFolderExchangeTime = folderExchangeTime;
    }

    public int getEventType() {
        return mEventType;
    }

    public void setEventType(int eventType) {
        this.mEventType = eventType;
    }

    public String getAppId() {
        return mAppId;
    }

    /**
     * set the appId
     *
     * @param appId  the app id of the item.
     */
    public void setAppId(String appId) {
        this.mAppId = appId;
    }

}
