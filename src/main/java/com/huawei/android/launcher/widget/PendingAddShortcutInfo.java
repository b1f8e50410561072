package com.huawei.android.launcher.widget;

import com.huawei.android.launcher.PendingAddItemInfo;
import com.huawei.android.launcher.compat.ShortcutConfigActivityInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;

/**
 * Represents a shortcut that is being added to the home screen.
 */
public class PendingAddShortcutInfo extends PendingAddItemInfo {
    /**
     * ActivityInfo of the shortcut/ Activity user is trying to add
     */
    private ShortcutConfigActivityInfo activityInfo;

    /**
     * Copies component, user and item type out of activityInfo, so it must not be null.
     */
    public PendingAddShortcutInfo(ShortcutConfigActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
        componentName = activityInfo.getComponent();
        mUser = new UserHandleCompat(activityInfo.getUser());
        mItemType = activityInfo.getItemType();
    }

    public ShortcutConfigActivityInfo getActivityInfo() {
        return activityInfo;
    }

}
