package com.huawei.android.launcher.badge;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.ShortcutInfo;

/**
 * The badge of a folder: the notifications of the apps inside it, added up.
 */
public class FolderBadgeInfo extends BadgeInfo {
    private int mNumNotifications;

    public FolderBadgeInfo() {
        super(null);
    }

    public void addBadgeInfo(BadgeInfo badgeToAdd) {
        if (badgeToAdd != null) {
            mNumNotifications += badgeToAdd.getNotificationCount();
        }
    }

    public void subtractBadgeInfo(BadgeInfo badgeToSubtract) {
        if (badgeToSubtract != null) {
            mNumNotifications = Math.max(0, mNumNotifications - badgeToSubtract.getNotificationCount());
        }
    }

    public void clearBadgeInfo() {
        mNumNotifications = 0;
    }

    @Override
    public int getNotificationCount() {
        return mNumNotifications;
    }

    /**
     * Whether the folder shows a badge: while one of its apps has notifications, as the launcher's
     * notification data tell now, else as added up so far.
     */
    public boolean hasBadge(FolderInfo folder, Launcher launcher) {
        if (folder == null || launcher == null || launcher.getPopupDataProvider() == null) {
            return mNumNotifications > 0;
        }
        for (ShortcutInfo item : folder.getFolderShortcutList()) {
            BadgeInfo badge = launcher.getPopupDataProvider().getBadgeInfoForItem(item);
            if (badge != null && badge.getNotificationCount() > 0) {
                return true;
            }
        }
        return false;
    }
}
