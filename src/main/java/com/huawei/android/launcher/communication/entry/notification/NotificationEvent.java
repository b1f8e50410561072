/*
 * Mutable data holder for one action on a notification. It carries identity fields such as bundle,
 * ability, key and clone index, plus behavior flags such as auto-cancel and window state. Some
 * fields are tagged with explicit serialized keys. copySelf gives a separate instance that can be
 * changed without affecting the original. All other members are plain getters and setters with no
 * checks, so any field may be null or zero unless the caller sets it.
 */
package com.huawei.android.launcher.communication.entry.notification;

import com.huawei.gson.annotations.SerializedName;

public class NotificationEvent {
    // VA使用
    private String abilityName;
    private String bundleName;
    @SerializedName("eventType")
    private int mEventType;

    /**
     * Defaults to false and is not tagged with a serialized key.
     */
    private boolean isSingleFrame = false;

    // 超级桌面使用
    @SerializedName("notificationKey")
    private String mNotificationKey;
    /**
     * Serialized as hasHiWindow. The getter is named hasHiWindow() rather than getHasHiWindow().
     */
    @SerializedName("hasHiWindow")
    private boolean hasHiWindow;
    @SerializedName("isAutoCancel")
    private boolean isAutoCancel;
    @SerializedName("appCloneIndex")
    private int appCloneIndex = 0; // 应用虚拟化所需参数，标记常规应用
    /**
     * Not tagged with a serialized key. It stays null unless setPackInfo is called.
     */
    private String packInfo;

    /**
     * Copies each of the nine fields one by one. A field added to this class must also be added
     * here, or copies will silently lose it. The copy is shallow, but every field is a primitive
     * or a String, so the original and the copy share no mutable state.
     */
    public NotificationEvent copySelf() {
        NotificationEvent event = new NotificationEvent();
        event.abilityName = this.abilityName;
        event.mEventType = this.mEventType;
        event.bundleName = this.bundleName;
        event.appCloneIndex = this.appCloneIndex;

        event.hasHiWindow = this.hasHiWindow;
        event.isAutoCancel = this.isAutoCancel;
        event.isSingleFrame = this.isSingleFrame;
        event.mNotificationKey = this.mNotificationKey;
        event.packInfo = this.packInfo;
        return event;
    }

    public String getAbilityName() {
        return abilityName;
    }

    public void setAbilityName(String abilityName) {
        this.abilityName = abilityName;
    }

    public int getAppCloneIndex() {
        return appCloneIndex;
    }

    public void setAppCloneIndex(int cloneIndex) {
        appCloneIndex = cloneIndex;
    }

    public String getBundleName() {
        return bundleName;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public int getEventType() {
        return mEventType;
    }

    public void setEventType(int eventType) {
        mEventType = eventType;
    }

    public boolean getIsSingleFrame() {
        return isSingleFrame;
    }

    public void setIsSingleFrame(boolean isSingleFrame) {
        this.isSingleFrame = isSingleFrame;
    }

    public String getNotificationKey() {
        return mNotificationKey;
    }

    public void setNotificationKey(String notificationKey) {
        mNotificationKey = notificationKey;
    }

    public boolean hasHiWindow() {
        return hasHiWindow;
    }

    public void setHasHiWindow(boolean hasHiWindow) {
        this.hasHiWindow = hasHiWindow;
    }

    public boolean isAutoCancel() {
        return isAutoCancel;
    }

    public void setAutoCancel(boolean autoCancel) {
        isAutoCancel = autoCancel;
    }

    public String getPackInfo() {
        return packInfo;
    }

    public void setPackInfo(String packInfo) {
        this.packInfo = packInfo;
    }
}
