/*
 * Works out how an app icon and its title fit vertically in a desktop cell by adding title line
 * heights, icon size, mark size and a fixed offset, then choosing the icon-to-title padding, the
 * real height and the icon scale. The constructor fixes the cell height, screen height and a dock
 * cell height. calculateIcon then takes the one-line or two-line path. When the content does not
 * fit, either path can shrink it to the smaller of the cell and dock heights, and both paths end
 * by passing the layout to the in-cell policy for vertical padding.
 */
package com.huawei.android.launcher.dynamiccells;

import android.content.Context;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.HwCustManager;
import com.huawei.android.launcher.HwCustUtilities;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.iconsettings.IconSettingsHelper;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.layout.model.IconLayoutInfo;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;
import com.huawei.android.launcher.layout.policy.incell.CellInnerPolicyFactory;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

public class BubbleTextLayoutCalculator {
    private static final String TAG = "LL.BubbleTextLayoutCalculator ";

    private float mScreenHeight = 0;

    private float mCellHeight = 0;

    /**
     * Dock cell height in pixels. In landscape it is lowered when the dock icons would not fit
     * below the status bar, and it always passes through IconSettingsHelper.getDockHeight.
     * getMinCellHeight compares it with mCellHeight.
     */
    private float mDockCellHeight = 0;

    private HwCustUtilities mHwCustUtilities;

    /**
     * Pixel value of the cell_offset_y dimension, added to every real height that
     * calculateRealHeight returns.
     */
    private int mOffsetY;

    private LayoutConfig mLayoutConfig;

    /**
     * Constructor.
     *
     * @param context Android Context
     * @param cellHeight cell height
     */
    public BubbleTextLayoutCalculator(Context context, float cellHeight, final LayoutConfig layoutConfig) {
        mCellHeight = cellHeight;
        mLayoutConfig = layoutConfig;
        mScreenHeight = layoutConfig.getDisplayInfo().getScreenHeight();
        // Must run after mLayoutConfig and mScreenHeight are set, because calculateDockHeight
        // reads both.
        calculateDockHeight();
        // The custom utilities object may be absent, so the context is only handed to it when one
        // is returned.
        mHwCustUtilities = HwCustManager.getInstance().getHwCustObj(HwCustUtilities.class);
        if (mHwCustUtilities != null) {
            mHwCustUtilities.setContext(context);
        }
        mOffsetY = context.getResources().getDimensionPixelSize(R.dimen.cell_offset_y);
    }

    private void calculateDockHeight() {
        Context context = LauncherApplication.getActiveInstance();
        mDockCellHeight = DeviceResourceManager.getDeviceResource(context).getDockCellHeight(1.0F, true);
        if (mLayoutConfig.isLand()) {
            // The status bar height is converted by the source-to-real DPI ratio so it is in the
            // same units as the screen height.
            int statusBarHeight = (int) (BaseActivity.getStatusBarHeight() * MoreDpiAdapter.getInstance()
                    .getSrctoRealDpiScale());
            int maxIconNum = LauncherApplication.getDockMaxIconNum();
            // Example: screen 1080, status bar 80 and 5 dock icons of 220 give 1100 > 1000, so
            // each cell becomes (int) 1000 / 5 = 200. The non-zero icon count check keeps the
            // division below from running with zero.
            if (maxIconNum * mDockCellHeight > (mScreenHeight - statusBarHeight) && maxIconNum != 0) {
                float oldHeight = mDockCellHeight;
                int newHeight = (int) (mScreenHeight - statusBarHeight) / maxIconNum;
                Logger.dbg(TAG, String.format(Locale.ENGLISH, " Height not enough, dock cell height reset : %f to : %d",
                        oldHeight, newHeight));
                mDockCellHeight = newHeight;
            }
        }
        // Applied in both orientations, after any landscape reduction.
        mDockCellHeight = IconSettingsHelper.getDockHeight((int) mDockCellHeight);
    }

    /**
     * Real height = lines × font line height + icon size + mark icon size + offset. For example, 1
     * line of 40 with icon 144, mark 0 and offset 8 gives 192. The title-to-icon padding is added
     * by the callers, not here.
     */
    private float calculateRealHeight(int lineNumber, IconLayoutInfo iconLayout) {
        float real = lineNumber * IconUtil.getFontLineHeight(iconLayout.getFontSize());
        real += iconLayout.getIconSize();
        real += iconLayout.getExtraMarkIconSize() + mOffsetY;
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "calculateRealHeight realHeight=%f iconSize=%f", real, iconLayout.getIconSize()));
        return real;
    }

    /**
     * calculate icon and padding.
     *
     * @param launcherLayout layout info.
     * @param isOneLine is one line mode.
     */
    public void calculateIcon(LauncherLayoutInfo launcherLayout, boolean isOneLine) {
        // A null layout is only logged; no icon field is changed and no padding is calculated.
        if (launcherLayout == null) {
            Logger.warn(TAG, "Icon layout is null.");
            return;
        }
        if (isOneLine) {
            calcTitleSingleLine(launcherLayout);
        } else {
            calcTitleMultipleLine(launcherLayout);
        }
    }

    private void calcTitleSingleLine(LauncherLayoutInfo launcherLayout) {
        IconLayoutInfo iconLayout = launcherLayout.getIcon();
        iconLayout.setTitleLines(1);
        float realHeight = calculateRealHeight(1, iconLayout);
        float minCellHeight = getMinCellHeight();
        float totalHeightNomal = realHeight + mLayoutConfig.getIconLayoutConfig().getTitle2IconPaddingNormal();
        // With dynamic layout enabled this branch is taken even when the content does not fit the
        // cell.
        if (totalHeightNomal <= mCellHeight || DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            iconLayout.setIconToTitlePadding(mLayoutConfig.getIconLayoutConfig().getTitle2IconPaddingNormal());
            if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
                Context context = LauncherApplication.getActiveInstance();
                // five columns leave no gap between icon and title
                iconLayout.setIconToTitlePadding(launcherLayout.getWorkspace().getCellNumX() == 5 ? 0F
                        : LayoutUtil.dpToPx(context, 1F));
                totalHeightNomal = minCellHeight;
            }
            iconLayout.setRealHeight(totalHeightNomal);
            iconLayout.setIconScale(LayoutUtil.getSuitableIconScale(1F));
            // In landscape the content can fit the cell but still exceed the dock height, so it is
            // checked against the smaller of the two.
            if (mLayoutConfig.isLand() && !DynamicLayoutUtil.isDynamicLayoutEnabled()) {
                // height not enough. scale down.
                if (totalHeightNomal > minCellHeight) {
                    doScaleDown(minCellHeight, realHeight, iconLayout);
                    Logger.info(TAG, String.format(Locale.ENGLISH, "scale: %f", iconLayout.getIconScale()));
                }
            }
        } else {
            // height not enough. scale down.
            doScaleDown(minCellHeight, realHeight, iconLayout);
        }

        calcVerticalPadding(launcherLayout);
    }

    /**
     * Scales the content to fill minCellHeight. Example: min 180 and real 200 give scale 0.9 and a
     * scaled height of 180, so the padding is (180 − 180) / 2 = 0. The scale is passed through
     * getSuitableIconScale before it is stored.
     */
    private void doScaleDown(float minCellHeight, float realHeight, IconLayoutInfo iconLayoutInfo) {
        float scale = minCellHeight / realHeight;
        float realHeightScaled = realHeight * scale;
        iconLayoutInfo.setIconToTitlePadding((minCellHeight - realHeightScaled) / 2F);
        iconLayoutInfo.setRealHeight(realHeightScaled);
        iconLayoutInfo.setIconScale(LayoutUtil.getSuitableIconScale(scale));
    }

    private void calcTitleMultipleLine(LauncherLayoutInfo launcherLayout) {
        float iconToTitlePadding;

        IconLayoutInfo iconLayout = launcherLayout.getIcon();
        iconLayout.setTitleLines(2);
        float realHeight = calculateRealHeight(2, iconLayout);
        float totalHeightNormal = realHeight + mLayoutConfig.getIconLayoutConfig().getTitle2IconPaddingNormal();
        float totalHeightMin = realHeight + mLayoutConfig.getIconLayoutConfig().getTitle2IconPaddingMin();
        // Three tiers: normal padding if the total is strictly below the cell height, minimum
        // padding if it is at most the cell height, otherwise scale down.
        if (totalHeightNormal < mCellHeight) {
            Logger.info(TAG, "2 line, cell height enough");
            iconToTitlePadding = mLayoutConfig.getIconLayoutConfig().getTitle2IconPaddingNormal();
            iconLayout.setIconToTitlePadding(iconToTitlePadding);
            iconLayout.setRealHeight(totalHeightNormal);
        } else if (totalHeightMin <= mCellHeight) {
            Logger.info(TAG, "2 line, cell height enough for min padding");
            iconToTitlePadding = mLayoutConfig.getIconLayoutConfig().getTitle2IconPaddingMin();
            iconLayout.setIconToTitlePadding(iconToTitlePadding);
            iconLayout.setRealHeight(totalHeightMin);
        } else {
            Logger.info(TAG, "2 line, cell height NOT enough");
            // height not enough. scale down.
            float minCellHeight = getMinCellHeight();
            // Unlike the one-line path, the height passed here already includes the minimum
            // padding.
            doScaleDown(minCellHeight, totalHeightMin, iconLayout);
        }

        calcVerticalPadding(launcherLayout);

        if (LauncherLayoutManager.ENABLE_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "2 line iconLayout: %s", iconLayout.toString()));
        }
    }

    private void calcVerticalPadding(LauncherLayoutInfo launcherLayout) {
        // A fresh policy is created on each call, with null for both extra arguments.
        CellInnerPolicyFactory.createPolicy().calcInnerLayout(launcherLayout, null, null);
    }

    /**
     * Returns the smaller of the desktop cell and dock cell heights, so a scaled icon fits in
     * either place.
     */
    private float getMinCellHeight() {
        return mCellHeight < mDockCellHeight ? mCellHeight : mDockCellHeight;
    }
}
