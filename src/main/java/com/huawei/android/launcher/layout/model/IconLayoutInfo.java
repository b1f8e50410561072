/*
 * Holds per-icon sizing taken from resources and the current layout config: title font size,
 * paddings, icon size, a mark height and a hyaline margin, all set in the constructor. Callers may
 * then rescale the icon with initIconSize and setIconScale and set title lines, icon-to-title
 * padding and real height; the getters combine these into visible sizes and heights. The
 * constructor order matters: mBasicIconSize is captured right after DPI adaptation, and the
 * hyaline size reads the scale while it is still 1.0.
 */
package com.huawei.android.launcher.layout.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.iconsettings.IconSettingsHelper;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * IconLayoutInfo data for workspace, folder and so on.
 */
public class IconLayoutInfo {
    private static final String TAG = "LL.IconLayoutInfo ";

    /**
     * The DPI-adapted icon size before any scaling by initIconSize.
     */
    protected float mBasicIconSize;

    /**
     * The icon width and height.
     */
    protected float mIconSize;

    /**
     * The icon scale factor.
     */
    protected float mIconScale = 1.0f;

    /**
     * The font size.
     */
    protected float mFontSize;

    /**
     * The paddingTop of cell.
     */
    protected float mPaddingTop;

    /**
     * The horizontal padding of each cell.
     */
    protected float mHorizontalPadding;

    /**
     * The default titleLines is one-line.
     */
    protected int mTitleLines = 1;

    /**
     * Set the expand padding between icon and textView.
     */
    protected float mIconToTitlePadding = 0;

    /**
     * The hyaline size of icon.
     */
    private float mIconHyalineSize = 0;

    /**
     * The text height and icon hyaline add.
     */
    protected float mRealHeight;

    /**
     * Standard size of app icon marker.
     */
    protected int mExtraMarkIconSize;

    /**
     * Constructor.
     *
     * @param context The context.
     * @param isMultiWindow Whether in multi-window mode or not, true for yes.
     */
    public IconLayoutInfo(final Context context, final boolean isMultiWindow) {
        final Resources resources = context.getResources();
        Logger.dbg(TAG, "Create IconLayoutInfo for launcher.");
        // Title font size.
        if (isMultiWindow) {
            // In multi-window mode the title font size is forced to 0 instead of reading the icon
            // title size setting.
            mFontSize = 0;
            Logger.info(TAG, "In multi-window mode, Font size:" + mFontSize);
        } else {
            mFontSize = IconUtil.refreshIconTitleSizeSetting(context, resources);
        }
        Logger.dbg(TAG, "Font size:" + mFontSize);

        // Dock and Cell icon title horizontal distance to cell_layout
        mHorizontalPadding = resources.getDimensionPixelSize(R.dimen.app_icon_padding_left);
        mPaddingTop = resources.getDimensionPixelSize(R.dimen.app_icon_padding_top);

        // Icon size and padding.
        mIconSize = LauncherLayoutManager.getInstance().getCurrentUsedConfig().getIconSize();
        Logger.dbg(TAG, "Icon size:" + mIconSize);
        // The config icon size is replaced by its DPI-adapted value; mBasicIconSize keeps this
        // value even after initIconSize later rescales mIconSize.
        mIconSize = LayoutUtil.getDpiAdaptedIconSize(mIconSize, context);
        mBasicIconSize = mIconSize;
        Logger.ii(TAG, "Adapted icon size:" + mIconSize + " mHorizontalPadding:" + mHorizontalPadding);

        // Standard size of application(icon) mark.
        mExtraMarkIconSize = getStandardMarkExtraHeight(resources);
        // Runs last because it reads mIconSize; mIconHyalineSize is not recomputed when
        // initIconSize or setIconScale later change the size or scale.
        calIconHyalineSize();
    }

    /**
     * These setters store raw values; getTextHeight and getIconRealVisibleHeight read mTitleLines
     * and mIconToTitlePadding on each call, so changes apply at once.
     */
    public void setIconToTitlePadding(float padding) {
        mIconToTitlePadding = padding;
    }

    public void setRealHeight(float height) {
        mRealHeight = height;
    }

    public void setPaddingTop(float paddingTop) {
        mPaddingTop = paddingTop;
    }

    public void setTitleLines(int titleLines) {
        mTitleLines = titleLines;
    }

    /**
     * Replaces mIconSize with IconSettingsHelper's scaled size for resId; each call starts from
     * the current mIconSize, not mBasicIconSize, so repeated calls compound.
     */
    public void initIconSize(int resId, int multiWindowResId) {
        float temp = mIconSize;
        mIconSize = IconSettingsHelper.getScaleIconSize(mIconSize, resId);
        Logger.info(TAG, String.format(Locale.ENGLISH, "initIconSize icon size from %f to %f", temp, mIconSize));
    }

    /**
     * Returns a third of the mark drawable's minimum height, truncated to int (a minimum height of
     * 48 gives 16), or 0 when the drawable is null; the callback is cleared because the drawable
     * is only measured here.
     */
    private int getStandardMarkExtraHeight(Resources res) {
        int iconUpMarginBottom = 0;
        Drawable markImage = res.getDrawable(R.drawable.ic_infosign_1);
        if (markImage != null) {
            int height = (int) (((float) markImage.getMinimumHeight()) * 0.33333334f);
            iconUpMarginBottom = height;
            markImage.setCallback(null);
        } else {
            Logger.err("TAG the drawable is not exist at getStandardMarkExtraHeight !");
        }
        return iconUpMarginBottom;
    }

    /**
     * Stores the scale that IconSettingsHelper derives from the argument, not the argument itself;
     * getScaleIconSize multiplies it into mIconSize.
     */
    public void setIconScale(float scale) {
        mIconScale = IconSettingsHelper.getIconScale(scale);
    }

    /**
     * Trims a truncated margin from each side of the unscaled icon size: for 144, 144 ×
     * 0.052083332 truncates to 7, giving 144 − 14 = 130.
     */
    public float getIconVisibleSize() {
        float rightPadding = (float) ((int) (((float) getIconSize()) * 0.052083332f));
        return ((float) getIconSize()) - (rightPadding * 2.0f);
    }

    /**
     * Title lines times IconUtil's font height for mFontSize; two lines at a font height of 20
     * give 40.
     */
    public float getTextHeight() {
        return ((float) mTitleLines) * IconUtil.getFontHeight(mFontSize);
    }

    /**
     * Icon size plus icon-to-title padding plus the same text height as getTextHeight, for example
     * 100 + 8 + 40 = 148; it uses the unscaled mIconSize.
     */
    public float getIconRealVisibleHeight() {
        return (mIconSize + mIconToTitlePadding) + (((float) mTitleLines) * IconUtil.getFontHeight(mFontSize));
    }

    /**
     * Uses the scaled icon size; during construction the scale is 1.0, so an adapted size of 144
     * gives about 7.5.
     */
    private void calIconHyalineSize() {
        mIconHyalineSize = getScaleIconSize() * 0.052083332f;
        Logger.info(TAG, "mIconHyalineSize=" + mIconHyalineSize);
    }

    @Override
    public String toString() {
        final StringBuilder infoBuff = new StringBuilder(128);
        infoBuff.append("[FontSize:").append(mFontSize).append(", IconSize:").append(mIconSize).append(
                ", IconScale:").append(mIconScale).append(']').append("[TitleLine:").append(mTitleLines).append(
                ", IconToTitlePadding:").append(mIconToTitlePadding).append(", HorizontalPadding:").append(
                mHorizontalPadding).append(", PaddingTop:").append(mPaddingTop).append(", RealHeight:").append(
                mRealHeight).append(", ExtraMarkIconSize:").append(mExtraMarkIconSize).append(']');
        return infoBuff.toString();
    }

    public float getBasicIconSize() {
        return mBasicIconSize;
    }

    public int getExtraMarkIconSize() {
        return mExtraMarkIconSize;
    }

    /**
     * Gets the font size of icon title.
     *
     * @return The font size of icon title.
     */
    public float getFontSize() {
        return mFontSize;
    }

    public float getHorizontalPadding() {
        return mHorizontalPadding;
    }

    public float getIconHyalineSize() {
        return mIconHyalineSize;
    }

    public float getIconScale() {
        return mIconScale;
    }

    public float getIconSize() {
        return mIconSize;
    }

    public float getIconToTitlePadding() {
        return mIconToTitlePadding;
    }

    public float getPaddingTop() {
        return mPaddingTop;
    }

    public float getRealHeight() {
        return mRealHeight;
    }

    /**
     * Multiplies the stored scale into the current, possibly initIconSize-scaled, icon size; 144
     * at scale 0.9 gives 129.6.
     */
    public float getScaleIconSize() {
        return mIconScale * mIconSize;
    }

    public int getTitleLines() {
        return mTitleLines;
    }
}
