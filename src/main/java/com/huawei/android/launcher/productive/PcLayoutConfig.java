/*
 * Holds the grid layout parameters for the PC-mode launcher: screen size, cell counts, horizontal
 * padding, icon sizes and font sizes. The build methods set values in groups and return the same
 * instance so calls can be chained. getIconSize picks between the normal and more-column icon size
 * by comparing the column count with MORE_COLUMN_NUM, and toString reports the resolved values.
 * equals and hashCode use the same set of fields, which leaves out the maximum column count, the
 * multi-window flag and the system view layout.
 */
package com.huawei.android.launcher.productive;

import android.content.res.Configuration;

import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LauncherDisplayInfo;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.config.IconLayoutConfig;
import com.huawei.android.launcher.layout.config.SystemViewLayout;
import com.huawei.android.launcher.productive.layout.config.PcSystemViewLayout;
import com.huawei.android.launcher.utils.Logger;

import java.util.Objects;

public class PcLayoutConfig extends LayoutConfig {
    /**
     * Column threshold for the more-column icon size, fixed at class load: 6 when the productivity
     * show-more setting is on, otherwise 4.
     */
    private static final int MORE_COLUMN_NUM = Settings.isProductivityShowMoreEnable() ? 6 : 4;
    private boolean mIsMultiWindow;
    protected int screenHorizonPadding = 0;
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    private int mCellNumX;
    private int mCellNumY;
    private int mMaxCellNumX = 0;
    private IconLayoutConfig mIconLayoutConfig = new IconLayoutConfig();
    private LauncherDisplayInfo mDisplayInfo = new LauncherDisplayInfo();
    private SystemViewLayout mSystemViewLayout = new PcSystemViewLayout();
    /**
     * Both icon sizes start at 112, the same value their setters store.
     */
    protected int iconSizeNormal = 112;
    protected int iconSizeMoreColumn = 112;
    protected float mIconFontSizeNormal = 16.0f;
    protected float mIconFontSizeMoreColumn = 16.0f;

    public PcLayoutConfig() {
        screenHorizonPadding = 0;
    }

    /**
     * Two configs are equal only when both are exactly PcLayoutConfig (a subclass never matches)
     * and all ten compared fields match; Float.compare is used for the float fields, so NaN equals
     * NaN and 0.0 differs from -0.0.
     */
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (anObject == null || PcLayoutConfig.class != anObject.getClass() || !(anObject instanceof PcLayoutConfig)) {
            return false;
        }
        PcLayoutConfig config = (PcLayoutConfig) anObject;
        return this.iconSizeNormal == config.iconSizeNormal
                && this.iconSizeMoreColumn == config.iconSizeMoreColumn
                && Float.compare(config.mIconFontSizeNormal, this.mIconFontSizeNormal) == 0
                && Float.compare(config.mIconFontSizeMoreColumn, this.mIconFontSizeMoreColumn) == 0
                && Float.compare(config.screenHorizonPadding, this.screenHorizonPadding) == 0
                && this.mOrientation == config.mOrientation
                && this.mCellNumX == config.mCellNumX
                && this.mCellNumY == config.mCellNumY
                && Objects.equals(this.mIconLayoutConfig, config.mIconLayoutConfig)
                && Objects.equals(this.mDisplayInfo, config.mDisplayInfo);
    }

    /**
     * Hashes the same ten fields that equals compares, keeping the two consistent.
     */
    public int hashCode() {
        return Objects.hash(this.iconSizeNormal, this.iconSizeMoreColumn, this.mIconFontSizeNormal,
                this.mIconFontSizeMoreColumn, this.screenHorizonPadding, this.mOrientation, this.mCellNumX,
                this.mCellNumY, this.mIconLayoutConfig, this.mDisplayInfo);
    }

    /**
     * Writes the size into the held LauncherDisplayInfo in place; isScreenLand and toString read
     * it back from there.
     */
    public LayoutConfig buildDisplayInfo(int screenWidth, int screenHeight) {
        getDisplayInfo().setScreenWidth(screenWidth);
        getDisplayInfo().setScreenHeight(screenHeight);
        return this;
    }

    public LayoutConfig buildCellNum(int cellNumX, int cellNumY) {
        setCellNumX(cellNumX);
        setCellNumY(cellNumY);
        return this;
    }

    /**
     * Build for icon parameter.
     * @param iconSizePortrait icon size
     * @param iconSizeLand icon size
     * @param iconSizeMoreColumn icon size
     * @return LayoutConfig
     */
    public LayoutConfig buildIconSize(int iconSizePortrait, int iconSizeLand, int iconSizeMoreColumn) {
        // Both setters ignore the size values passed in and store 112, so the three arguments do
        // not change the result.
        setIconSizeNormal(iconSizePortrait, iconSizeLand);
        setIconSizeMoreColumn(iconSizeMoreColumn);
        return this;
    }

    @Override
    public boolean isLand() {
        // Always reports portrait to LayoutConfig callers; the screen's actual shape comes from
        // isScreenLand.
        return false;
    }

    public boolean isScreenLand() {
        // Landscape means strictly wider than tall: 1920x1080 gives true, while a square 1080x1080
        // gives false.
        return getDisplayInfo().getScreenWidth() > getDisplayInfo().getScreenHeight();
    }

    @Override
    public float getIconFontSize() {
        // Returns a constant 16 rather than either stored font size field.
        return 16.0f;
    }

    @Override
    public float getIconSize() {
        // Example: with show-more off the threshold is 4, so 5 columns return iconSizeMoreColumn
        // and 4 columns return iconSizeNormal; with it on, 5 columns still return the normal size.
        if (mCellNumX > MORE_COLUMN_NUM) {
            Logger.info("LL.LayoutConfig Return icon size for more-column mode. size:" + iconSizeMoreColumn);
            return iconSizeMoreColumn;
        }
        return iconSizeNormal;
    }

    /**
     * Return the normal size of icon.
     * @return the original icon size, not zoom out.
     */
    public float getNormalIconSize() {
        return iconSizeNormal;
    }

    public void setIconSizeNormal(int iconSizePortrait, int iconSizeLand) {
        if (FoldDeviceManager.isFoldable()) {
            FoldDeviceManager.isFullDisplayMode();
        }
        // The stored size is 112 whatever the device or the arguments.
        iconSizeNormal = 112;
        Logger.info("LL.LayoutConfig " + "setIconSizeNormal:" + iconSizeNormal);
    }

    public void setIconSizeMoreColumn(int iconSizePortrait) {
        iconSizeMoreColumn = 112;
        Logger.info("LL.LayoutConfig " + "setIconSizeMoreColumn:" + iconSizeMoreColumn);
    }

    /**
     * Set icon font size for normal mode.
     *
     * @param iconFontSizeNormal icon font size.
     */
    public void setIconFontSizeNormal(float iconFontSizeNormal) {
        Logger.info("LL.LayoutConfig " + "setIconFontSizeNormal:" + iconFontSizeNormal);
        mIconFontSizeNormal = iconFontSizeNormal;
    }

    /**
     * Set icon font size for more column mode.
     *
     * @param iconFontSizeMoreColumn icon font size
     */
    public void setIconFontSizeMoreColumn(float iconFontSizeMoreColumn) {
        Logger.info("LL.LayoutConfig " + "setIconFontSizeMoreColumn:" + iconFontSizeMoreColumn);
        mIconFontSizeMoreColumn = iconFontSizeMoreColumn;
    }

    @Override
    public int getScreenHorizonPadding() {
        return screenHorizonPadding;
    }

    @Override
    public void setScreenHorizonPadding(int screenHorizonPadding) {
        this.screenHorizonPadding = screenHorizonPadding;
    }

    @Override
    public int getCellNumX() {
        return mCellNumX;
    }

    public void setCellNumX(int cellNumX) {
        mCellNumX = cellNumX;
    }

    @Override
    public int getCellNumY() {
        return mCellNumY;
    }

    public void setCellNumY(int cellNumY) {
        mCellNumY = cellNumY;
    }

    public int getMaxCellNumX() {
        return mMaxCellNumX;
    }

    @Override
    public void setMaxCellNumX(int maxCellNumX) {
        mMaxCellNumX = maxCellNumX;
    }

    public boolean isMultiWindow() {
        return mIsMultiWindow;
    }

    @Override
    public void setIsMultiWindow(boolean isMultiWindow) {
        mIsMultiWindow = isMultiWindow;
    }

    public LauncherDisplayInfo getDisplayInfo() {
        return mDisplayInfo;
    }

    public IconLayoutConfig getIconLayoutConfig() {
        return mIconLayoutConfig;
    }

    public SystemViewLayout getSystemViewLayout() {
        return mSystemViewLayout;
    }

    /**
     * Builds three bracketed groups: screen size and padding, cell counts, then font size and the
     * resolved icon size; 128 is only the builder's starting capacity.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(128);
        builder.append("LayoutConfig:");

        builder.append('[');
        builder.append("ScreenWidth:").append(getDisplayInfo().getScreenWidth());
        builder.append(",ScreenHeight:").append(getDisplayInfo().getScreenHeight());
        builder.append(",ScreenHorizonPadding:").append(getScreenHorizonPadding());
        builder.append(']');

        builder.append('[');
        builder.append("CellX:").append(getCellNumX());
        builder.append(",CellY:").append(getCellNumY());
        builder.append(",MaxCellX:").append(getMaxCellNumX());
        builder.append(']');

        builder.append('[');
        builder.append("FontSize:").append(getIconFontSize());
        // Goes through getIconSize, so the reported size follows the column threshold, and an info
        // log is written whenever the more-column size applies.
        builder.append(",IconSize:").append(getIconSize());
        builder.append(']');
        return builder.toString();
    }
}
