/*
 * Represents a launchable activity as an item on the power save home screen. The ResolveInfo
 * constructor builds a main/launcher intent for the activity's component and passes the item to
 * the icon cache to fill its title and icon. For components that support unread counts, it then
 * fetches the count and badge bitmap on a worker thread. getIcon loads the icon lazily through the
 * stored intent. A separate flag records whether a delete mark should be shown.
 */
package com.huawei.android.launcher.powersavemode;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;

import java.util.Map;

public class PowerSaveItemInfo extends ShortcutInfo {
    private static final String TAG = "PowerSaveItemInfo";

    /**
     * Changed only through the accessor pair at the end of the class; it starts false, so a new
     * item shows no delete mark.
     */
    private boolean isShowDelMark = false;

    public PowerSaveItemInfo() {
    }

    public PowerSaveItemInfo(PowerSaveItemInfo info) {
        super(info);
    }

    public PowerSaveItemInfo(ResolveInfo info, PowerSaveIconCache iconCache,
                      Map<Object, CharSequence> labelCache) {
        // If info, its activity or application info, or iconCache is null, the constructor logs
        // and returns before it sets componentName or mIntent.
        if (info == null || info.activityInfo == null || info.activityInfo.applicationInfo == null ||
                iconCache == null) {
            Logger.warn(TAG, "PowerSaveItemInfo: info is null or iconCache is null");
            return;
        }

        final String packageName = info.activityInfo.applicationInfo.packageName;
        componentName = new ComponentName(packageName, info.activityInfo.name);
        mIntent = new Intent(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.setComponent(componentName);
        // NEW_TASK lets the intent be started from a non-activity context, and
        // RESET_TASK_IF_NEEDED brings an existing task of the app back to its root when it is
        // relaunched.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        iconCache.getTitleAndIcon(this, info, labelCache);
        if (PowerSaveUtilities.isSupportPowerUnread(componentName)) {
            // Load the unread count off the UI thread and build its badge bitmap
            ExecutorsEx.runOnWorkerThread(new TaskWrapper(() -> {
                // The constructor returns before this task runs, so until it finishes the unread
                // count and mUnReadNumBitmap still hold their earlier values.
                final int num = RightTopMarkUpdaterManager.getUnreadNumByComponentName(componentName);
                setUnreadCount(num);
                mUnReadNumBitmap = Utilities.getNum(LauncherApplication.getActiveInstance(), num);
            },"PowerSaveItemInfo.PowerSaveItemInfo"));
        }
    }

    public Bitmap getIcon(PowerSaveIconCache iconCache) {
        // The icon is fetched only on the first request. If iconCache is null, updateIcon does
        // nothing and this method returns null.
        if (mIcon == null) {
            updateIcon(iconCache);
        }

        return mIcon;
    }

    private void updateIcon(PowerSaveIconCache iconCache) {
        if (iconCache == null) {
            return;
        }

        setIcon(iconCache.getIcon(mIntent));
        iconCache.isDefaultIcon(mIcon);
    }

    public boolean isShowDelMark() {
        return isShowDelMark;
    }

    public void setShowDelMark(boolean showDelMark) {
        isShowDelMark = showDelMark;
    }
}
