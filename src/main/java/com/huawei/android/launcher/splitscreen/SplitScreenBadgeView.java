package com.huawei.android.launcher.splitscreen;

import com.huawei.android.launcher.ShortcutInfo;

/**
 * The split screen app picker as the badge and split screen updates see it.
 */
public interface SplitScreenBadgeView {
    /**
     * Shows the new badge of an app of the picker.
     */
    void updateBadge(ShortcutInfo shortcutInfo);

    /**
     * Closes the picker.
     */
    void finishSplitActivity();
}
