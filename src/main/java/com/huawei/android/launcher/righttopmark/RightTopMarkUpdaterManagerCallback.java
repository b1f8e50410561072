package com.huawei.android.launcher.righttopmark;

/**
 * callback for right-top mark updates
 */
public interface RightTopMarkUpdaterManagerCallback {
    /**
     * update current item changed badge
     * @param className          application class name
     * @param pkgName            application package name
     * @param unreadCount        application unread message count
     */
    void unreadBadgeStateUpdate(final String className, final String pkgName,
            final int unreadCount);

    /**
     * set unread state of all items
     * @param state false or true
     */
    void setAllUnreadStates(boolean state);

    /**
     * update view badge state
     */
    void updateViewBadgeState();
}
