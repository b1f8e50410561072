/*
 * Holds the icon size, spacings, dock height, dock-icon bottom space, reserved space and
 * navigation-dot height of a dynamic layout as plain integers that callers fill through setters
 * and read back through getters. Nothing is derived or checked here: every field starts at 0 and
 * keeps whatever was last set.
 */
package com.huawei.android.launcher.layout.model;

import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.utils.Logger;

/**
 * Class for holding particular data of dynamic layout which change with state.
 */
public class DynamicLayoutInfo {
    /**
     * Log tag, used only when LauncherLayoutManager.ENABLE_DEBUG is on.
     */
    private static final String TAG = "DynamicLayoutInfo";

    /**
     * Icon size.
     */
    private int mIconSize;

    /**
     * Column space between horizontal icons.
     */
    private int mColumnSpace;

    /**
     * Line space between vertical icons.
     */
    private int mLineSpace;

    /**
     * The dock height.
     */
    private int mDockHeight;

    /**
     * The distance space from dock icon to screen bottom.
     */
    private int mBottomSpaceOfDockIcon;

    /**
     * The reserved space.
     */
    private int mReservedSpace;

    /**
     * The height to subtract for navigation dot.
     */
    private int mSubtractHeightForNavigationDot;

    /**
     * Each setter overwrites one field with no range check, so zero or negative values are stored
     * as given.
     */
    public void setIconSize(int iconSize) {
        mIconSize = iconSize;
    }

    public void setColumnSpace(int columnSpace) {
        mColumnSpace = columnSpace;
    }

    public void setLineSpace(int lineSpace) {
        this.mLineSpace = lineSpace;
    }

    public void setDockHeight(int dockHeight) {
        this.mDockHeight = dockHeight;
    }

    public void setBottomSpaceOfDockIcon(int bottomSpaceOfDockIcon) {
        this.mBottomSpaceOfDockIcon = bottomSpaceOfDockIcon;
    }

    public void setReservedSpace(int reservedSpace) {
        this.mReservedSpace = reservedSpace;
    }

    public void setSubtractHeightForNavigationDot(int subtractHeight) {
        this.mSubtractHeightForNavigationDot = subtractHeight;
    }


    /**
     * Construction sets no field; each stays 0 until its setter runs, and the log line appears
     * only when ENABLE_DEBUG is true.
     */
    public DynamicLayoutInfo() {
        if (LauncherLayoutManager.ENABLE_DEBUG) {
            Logger.verbose(TAG, "init DynamicLayoutInfo");
        }
    }

    /**
     * Lists all seven fields for logging, in the order they are declared.
     */
    @Override
    public String toString() {
        return "DynamicLayoutInfo{"
                + "iconSize=" + mIconSize
                + ", columnSpace=" + mColumnSpace
                + ", lineSpace=" + mLineSpace
                + ", dockHeight=" + mDockHeight
                + ", bottomSpaceOfDockIcon=" + mBottomSpaceOfDockIcon
                + ", reservedSpace=" + mReservedSpace
                + ", subtractHeightForNavigationDot=" + mSubtractHeightForNavigationDot
                + '}';
    }

    /**
     * Each getter returns the last stored value, or 0 if the matching setter was never called.
     */
    public int getIconSize() {
        return mIconSize;
    }

    public int getColumnSpace() {
        return mColumnSpace;
    }

    public int getLineSpace() {
        return mLineSpace;
    }

    public int getDockHeight() {
        return mDockHeight;
    }

    public int getBottomSpaceOfDockIcon() {
        return mBottomSpaceOfDockIcon;
    }

    public int getSubtractHeightForNavigationDot() {
        return mSubtractHeightForNavigationDot;
    }
}
