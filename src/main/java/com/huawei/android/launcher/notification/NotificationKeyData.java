package com.huawei.android.launcher.notification;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * The key of a posted notification, with its shortcut id and the count it stands for (at least one). Two key data are
 * equal when their keys are, so a reposted notification replaces its older entry.
 */
public class NotificationKeyData {
    private final String mNotificationKey;
    private final String mShortcutId;
    private final int mCount;

    private NotificationKeyData(String notificationKey, String shortcutId, int count) {
        mNotificationKey = notificationKey;
        mShortcutId = shortcutId;
        mCount = Math.max(1, count);
    }

    public static NotificationKeyData fromNotification(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        return notification == null ? new NotificationKeyData(sbn.getKey(), null, 1)
                : new NotificationKeyData(sbn.getKey(), notification.getShortcutId(), notification.number);
    }

    public static List<String> extractKeysOnly(List<NotificationKeyData> notificationKeys) {
        List<String> keysOnly = new ArrayList<>(notificationKeys.size());
        for (NotificationKeyData notificationKeyData : notificationKeys) {
            keysOnly.add(notificationKeyData.mNotificationKey);
        }
        return keysOnly;
    }

    public String getNotificationKey() {
        return mNotificationKey;
    }

    /**
     * The id of the shortcut the notification was posted on, or null.
     */
    public String getShortcutId() {
        return mShortcutId;
    }

    public int getCount() {
        return mCount;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NotificationKeyData
                && ((NotificationKeyData) obj).mNotificationKey.equals(mNotificationKey);
    }

    @Override
    public int hashCode() {
        return mNotificationKey.hashCode();
    }
}
