package com.huawei.android.launcher.badge;

import com.huawei.android.launcher.notification.NotificationInfo;
import com.huawei.android.launcher.notification.NotificationKeyData;
import com.huawei.android.launcher.utils.PackageUserKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The badge of one app of one user: the keys of its posted notifications, and the notification
 * whose icon the badge shows, if any.
 */
public class BadgeInfo {
    private final PackageUserKey mPackageUserKey;
    private final List<NotificationKeyData> mNotificationKeys = new ArrayList<>();
    private NotificationInfo mNotificationToShow;

    public BadgeInfo(PackageUserKey packageUserKey) {
        mPackageUserKey = packageUserKey;
    }

    /**
     * Adds the key, or replaces the entry of the same notification.
     *
     * @return true when the badge changed
     */
    public boolean addOrUpdateNotificationKey(NotificationKeyData notificationKey) {
        int index = mNotificationKeys.indexOf(notificationKey);
        if (index == -1) {
            return mNotificationKeys.add(notificationKey);
        }
        NotificationKeyData old = mNotificationKeys.set(index, notificationKey);
        return old.getCount() != notificationKey.getCount();
    }

    public boolean removeNotificationKey(NotificationKeyData notificationKey) {
        return mNotificationKeys.remove(notificationKey);
    }

    public List<NotificationKeyData> getNotificationKeys() {
        return mNotificationKeys;
    }

    public int getNotificationCount() {
        int count = 0;
        for (NotificationKeyData notificationKey : mNotificationKeys) {
            count += notificationKey.getCount();
        }
        return count;
    }

    /**
     * Whether icons showing this badge must be redrawn to show the other one: its count or its
     * shown notification differs.
     */
    public boolean shouldBeInvalidated(BadgeInfo newBadge) {
        return newBadge == null || getNotificationCount() != newBadge.getNotificationCount()
                || hasNotificationToShow() != newBadge.hasNotificationToShow();
    }

    public void setNotificationToShow(NotificationInfo notificationToShow) {
        mNotificationToShow = notificationToShow;
    }

    public boolean hasNotificationToShow() {
        return mNotificationToShow != null;
    }
}
