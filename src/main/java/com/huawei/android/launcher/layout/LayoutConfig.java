/*
 * Holds one desktop layout: screen size, grid cell counts, horizontal padding and icon and font
 * sizes, and chooses between normal, fold-inward and more-column icon sizes. The build methods
 * return the same instance so that calls can be chained. Call order matters: the display info must
 * be set before setIconSizeNormal, because that method reads the current screen width to decide
 * whether the fold-inward size replaces the normal one. Getters re-check the column count on every
 * call, so changing the cell counts later also changes the returned icon and font sizes.
 */
package com.huawei.android.launcher.layout;

import android.content.res.Configuration;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.config.IconLayoutConfig;
import com.huawei.android.launcher.layout.config.SystemViewLayout;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.Objects;

/**
 * 表征桌面布局的属性集合
 *
 */
public class LayoutConfig {
    /**
     * Column threshold: a grid with more columns than this (more than 6 with the productivity desk
     * setting, otherwise more than 4) uses the more-column icon and font sizes.
     */
    private static final int MORE_COLUMN_NUM = Settings.IS_PAD_PRODUCTIVITY_DESK_ENABLE ? 6 : 4;

    private int mScreenHorizonPadding = 0;

    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    private int mCellNumX;

    private int mCellNumY;

    /**
     * Widest column count among the offered grid options; stays 0 until it is set.
     */
    private int mMaxCellNumX = 0;

    private boolean mIsMultiWindow;

    private IconLayoutConfig mIconLayoutConfig = new IconLayoutConfig();

    private LauncherDisplayInfo mDisplayInfo = new LauncherDisplayInfo();

    private SystemViewLayout mSystemViewLayout = new SystemViewLayout();

    private int mIconSizeNormal = 0;

    private int mIconSizeMoreColumn = 0;

    private int mIconSizeFoldInward = 0;

    private float mIconFontSizeNormal = 0;

    private float mIconFontSizeMoreColumn = 0;

    public LayoutConfig() {
        this.mScreenHorizonPadding = 0;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof LayoutConfig) || (getClass() != object.getClass())) {
            return false;
        }
        LayoutConfig that = (LayoutConfig) object;
        return mIconSizeNormal == that.mIconSizeNormal
                && mIconSizeMoreColumn == that.mIconSizeMoreColumn
                && Float.compare(that.mIconFontSizeNormal, mIconFontSizeNormal) == 0
                && Float.compare(that.mIconFontSizeMoreColumn, mIconFontSizeMoreColumn) == 0
                && Float.compare(that.mScreenHorizonPadding, mScreenHorizonPadding) == 0
                && mOrientation == that.mOrientation
                && mCellNumX == that.mCellNumX
                && mCellNumY == that.mCellNumY
                && Objects.equals(mIconLayoutConfig, that.mIconLayoutConfig)
                && Objects.equals(mDisplayInfo, that.mDisplayInfo);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal configs hash alike.
        return Objects.hash(mIconSizeNormal, mIconSizeMoreColumn, mIconFontSizeNormal,
            mIconFontSizeMoreColumn, mScreenHorizonPadding, mOrientation, mCellNumX,
            mCellNumY, mIconLayoutConfig, mDisplayInfo);
    }

    /**
     * Sets the normal size first because setIconSizeMoreColumn falls back to the normal size when
     * its argument is not positive; for example normal 144 with morecolumn -1 gives a more-column
     * size of 144.
     */
    public LayoutConfig buildIconSize(int normal, int fold, int morecolumn) {
        setIconSizeNormal(normal, fold);
        setIconSizeMoreColumn(morecolumn);
        return this;
    }

    public LayoutConfig buildCellNum(int cellNumX, int cellNumY) {
        setCellNumX(cellNumX);
        setCellNumY(cellNumY);
        return this;
    }

    /**
     * Call this before buildIconSize, since the fold-inward decision reads this screen width.
     */
    public LayoutConfig buildDisplayInfo(int screenWidth, int screenHeight) {
        getDisplayInfo().setScreenWidth(screenWidth);
        getDisplayInfo().setScreenHeight(screenHeight);
        return this;
    }

    /**
     * True only when the screen is wider than tall and the navigation bar sits on the right in
     * landscape.
     */
    public boolean isLand() {
        return isScreenLand() && LauncherApplication.isNaviBarOnRightWhenLand();
    }

    public boolean isScreenLand() {
        // A square screen counts as not landscape.
        return getDisplayInfo().getScreenWidth() > getDisplayInfo().getScreenHeight();
    }

    public float getIconSize() {
        // On a foldable in full display mode with one panel and a positive fold-inward size, the
        // normal size (already replaced by the fold-inward size in setIconSizeNormal) wins even
        // for wide grids.
        if (FoldDeviceManager.isFoldable()
                && FoldDeviceManager.isFullDisplayMode(getDisplayInfo().getScreenWidth())
                && mIconSizeFoldInward > 0 && !FoldDeviceManager.isTwoPanels()) {
            return mIconSizeNormal;
        }
        // For example, with a threshold of 4, a 5-column grid returns the more-column size and a
        // 4-column grid the normal size.
        if (mCellNumX > MORE_COLUMN_NUM) {
            Logger.dbg("LL.LayoutConfig", String.format(Locale.ENGLISH,
                    "Return icon size for more-column mode. size:%d", mIconSizeMoreColumn));
            return mIconSizeMoreColumn;
        }

        return mIconSizeNormal;
    }

    public void setIconSizeNormal(int iconSize, int iconSizeFoldInward) {
        mIconSizeNormal = iconSize;
        mIconSizeFoldInward = iconSizeFoldInward;
        // Non-foldable devices, or a fold-inward size of 0 or less such as an unset -1, keep the
        // given normal size.
        if (!FoldDeviceManager.isFoldable() || iconSizeFoldInward <= 0) {
            Logger.info("LL.LayoutConfig", String.format(Locale.ENGLISH,
                    "setIconSizeNormal normal:%d", mIconSizeNormal));
            return;
        }
        // The decision uses the screen width at call time; a later change of display info does not
        // recompute it.
        if (FoldDeviceManager.isFullDisplayMode(getDisplayInfo().getScreenWidth())
                && !FoldDeviceManager.isTwoPanels()) {
            mIconSizeNormal = iconSizeFoldInward;
        }
        Logger.info("LL.LayoutConfig", String.format(Locale.ENGLISH,
                "setIconSizeNormal:%d", mIconSizeNormal));
    }

    public void setIconSizeMoreColumn(int iconSizeMoreColumn) {
        // A size of 0 or less falls back to the current normal size, which may already be the
        // fold-inward size.
        iconSizeMoreColumn = iconSizeMoreColumn <= 0 ? mIconSizeNormal : iconSizeMoreColumn;
        mIconSizeMoreColumn = iconSizeMoreColumn;
        Logger.info("LL.LayoutConfig", String.format(Locale.ENGLISH,
                "setIconSizeMoreColumn:%d", iconSizeMoreColumn));
    }

    public float getIconFontSize() {
        // Uses the same column threshold as getIconSize but has no foldable branch.
        if (mCellNumX > MORE_COLUMN_NUM) {
            Logger.dbg("LL.LayoutConfig", String.format(Locale.ENGLISH,
                    "Return font size for more-column mode. size : %f", mIconFontSizeMoreColumn));
            return mIconFontSizeMoreColumn;
        }

        return mIconFontSizeNormal;
    }

    public void setIconFontSizeNormal(float fontSize) {
        this.mIconFontSizeNormal = fontSize;
    }

    public void setIconFontSizeMoreColumn(float fontSize) {
        Logger.info("LL.LayoutConfig", String.format(Locale.ENGLISH,
                "setIconFontSizeMoreColumn:%f", fontSize));
        this.mIconFontSizeMoreColumn = fontSize;
    }

    public int getCellNumX() {
        return mCellNumX;
    }

    public void setCellNumX(int cellNumX) {
        this.mCellNumX = cellNumX;
    }

    public int getCellNumY() {
        return mCellNumY;
    }

    public void setCellNumY(int cellNumY) {
        this.mCellNumY = cellNumY;
    }

    public LauncherDisplayInfo getDisplayInfo() {
        return mDisplayInfo;
    }

    @Override
    public String toString() {
        // Initial capacity only; the builder grows past 128 characters if needed.
        StringBuilder sb = new StringBuilder(128);
        sb.append("LayoutConfig:")
                .append("[ScreenWidth:")
                .append(getDisplayInfo().getScreenWidth())
                .append(",ScreenHeight:")
                .append(getDisplayInfo().getScreenHeight())
                .append(",ScreenHorizonPadding:")
                .append(getScreenHorizonPadding())
                .append(']')
                .append("[CellX:")
                .append(getCellNumX())
                .append(",CellY:")
                .append(getCellNumY())
                .append(",MaxCellX:")
                .append(getMaxCellNumX())
                .append(']')
                .append("[FontSize:")
                .append(getIconFontSize())
                .append(",IconSize:")
                .append(getIconSize())
                .append(']');

        return sb.toString();
    }

    public IconLayoutConfig getIconLayoutConfig() {
        return mIconLayoutConfig;
    }

    public int getMaxCellNumX() {
        return mMaxCellNumX;
    }

    public void setMaxCellNumX(int maxCellNumX) {
        this.mMaxCellNumX = maxCellNumX;
    }

    /**
     * Returns the stored normal size, which is the fold-inward size when setIconSizeNormal
     * replaced it.
     */
    public float getNormalIconSize() {
        return mIconSizeNormal;
    }

    public int getScreenHorizonPadding() {
        return mScreenHorizonPadding;
    }

    public void setScreenHorizonPadding(int screenHorizonPadding) {
        this.mScreenHorizonPadding = screenHorizonPadding;
    }

    public SystemViewLayout getSystemViewLayout() {
        return mSystemViewLayout;
    }

    public boolean isMultiWindow() {
        return mIsMultiWindow;
    }

    public void setIsMultiWindow(boolean mIsMultiWindow) {
        this.mIsMultiWindow = mIsMultiWindow;
    }
}
