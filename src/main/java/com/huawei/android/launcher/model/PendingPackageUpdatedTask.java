/*
 * Holds one pending package update: an operation code, a list of widgets or of shortcuts, and a
 * flag for whether icon numbers need updating. The widget constructor keeps the caller's list
 * object. The shortcut constructors copy its entries into a new list, so later additions or
 * removals in the caller's list are not seen. The getters return the internal lists directly.
 * isSdApps groups operation codes 4 and 5.
 */
package com.huawei.android.launcher.model;

import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.ShortcutInfo;

import java.util.ArrayList;
import java.util.List;

public class PendingPackageUpdatedTask {
    private List<ShortcutInfo> mShortcutInfoList;
    private List<LauncherAppWidgetInfo> mWidgetInfoList;
    private boolean shouldUpdateIconNumber;
    private int mOperation;

    public PendingPackageUpdatedTask(int operation, List<LauncherAppWidgetInfo> widgetInfoList,
                                     boolean isWidgetUpdate) {
        mShortcutInfoList = new ArrayList(8);
        mWidgetInfoList = new ArrayList(8);
        shouldUpdateIconNumber = false;
        mOperation = operation;
        // Replaces the empty list built above with the caller's list, so getWidgetInfo returns
        // exactly what was passed, null included.
        mWidgetInfoList = widgetInfoList;
    }

    public PendingPackageUpdatedTask(int operation, List<ShortcutInfo> shortcutInfoList, String[] packages,
                                     boolean shouldUpdateIconNumber) {
        mShortcutInfoList = new ArrayList(8);
        mWidgetInfoList = new ArrayList(8);
        this.shouldUpdateIconNumber = false;
        mOperation = operation;
        // A null shortcut list leaves the task holding an empty list rather than null.
        if (shortcutInfoList != null) {
            mShortcutInfoList.addAll(shortcutInfoList);
        }
        this.shouldUpdateIconNumber = shouldUpdateIconNumber;
    }

    public PendingPackageUpdatedTask(int operation, List<ShortcutInfo> shortcutInfoList) {
        // Delegates with no packages and with the icon-number flag off.
        this(operation, shortcutInfoList, new String[0], false);
    }

    public int getOperation() {
        return mOperation;
    }

    public List<ShortcutInfo> getShortcutInfo() {
        return mShortcutInfoList;
    }

    public List<LauncherAppWidgetInfo> getWidgetInfo() {
        return mWidgetInfoList;
    }

    public boolean isNeedUpdateIconNumber() {
        return shouldUpdateIconNumber;
    }

    public boolean isSdApps() {
        // True only for operation 4 or 5; every other code, including 0, gives false.
        return mOperation == 5 || mOperation == 4;
    }
}
