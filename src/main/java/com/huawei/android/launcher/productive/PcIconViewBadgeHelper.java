/*
 * Extends the generic icon badge helper for the PC launcher. It keeps its own badge info and
 * refreshes it from a popup data provider, and it draws a bottom mark bitmap on shortcut icons
 * that are clone, trust-space, malicious or frequency apps. applyBadgeState fetches the item's
 * badge and installs the PC badge renderer and a palette. It then either animates the badge scale
 * or sets the scale directly and invalidates the view. drawBottomMarkContainer takes the mark
 * bitmap from the view's ShortcutInfo tag and, for dock icons, swaps in a copy scaled to the dock
 * icon size for the draw only.
 */
package com.huawei.android.launcher.productive;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.huawei.android.launcher.BadgeUtils;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.badge.BadgeInfo;
import com.huawei.android.launcher.badge.BadgeRenderer;
import com.huawei.android.launcher.graphics.IconPalette;
import com.huawei.android.launcher.productive.dock.PcDockLayoutInfo;
import com.huawei.android.launcher.productive.utils.PcDockUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.views.icon.IconViewBadgeAnimator;
import com.huawei.android.launcher.views.icon.IconViewBadgeHelper;

public class PcIconViewBadgeHelper extends IconViewBadgeHelper {
    /**
     * Badge last fetched by applyBadgeState. Null means no badge, and getBadgeInfo returns this
     * field instead of the parent's.
     */
    private BadgeInfo mBadgeInfo;

    /**
     * While true, drawBottomMarkContainer draws nothing. It is changed only through
     * setIsBottomMarkNeedHide.
     */
    private boolean mIsBottomMarkNeedHide = false;

    private BubbleTextView mIconView;

    public PcIconViewBadgeHelper(BubbleTextView view) {
        super(view);
        mIconView = view;
    }

    @Override
    public BadgeInfo getBadgeInfo() {
        return mBadgeInfo;
    }

    public void setIsBottomMarkNeedHide(boolean isNeedHide) {
        mIsBottomMarkNeedHide = isNeedHide;
    }

    public void drawBottomMarkContainer(Canvas canvas) {
        if (canvas == null) {
            Logger.err("PcIconViewBadgeHelper ", "drawBottomMarkContainer canvas is null");
            return;
        }

        if (mIconView == null) {
            return;
        }
        if (mIconView.getTag() instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) mIconView.getTag();
            if (!mIsBottomMarkNeedHide) {
                // Only these four app kinds carry a bottom mark. Any other shortcut returns before
                // canvas.save, so no save is left without its restore.
                if (!shortcutInfo.isCloneApp && !shortcutInfo.isTrustSpaceApp && !shortcutInfo.mIsMaliciousApp
                    && !shortcutInfo.isFrequencyApp()) {
                    return;
                }
                if (shortcutInfo.mMarkContainerBitmap == null) {
                    return;
                }
                canvas.save();
                // Keeps the original bitmap so the field can be restored after drawing. The scaled
                // copy lives in the field only for the draw call.
                Bitmap tempMarkBitmap = shortcutInfo.mMarkContainerBitmap;
                if (PcDockUtils.isViewInDock(mIconView)) {
                    int iconSize = PcDockLayoutInfo.getDockIconSize();
                    float oriIconSize = PcCellNumCalculator.getInstance(PcHomeLauncher.getLauncher()).getIconSize(false);
                    // Scales by dock icon size over regular icon size. For example, a 30px mark
                    // with a 48px dock icon and a 64px regular icon becomes 30*48/64 = 22.5,
                    // truncated to 22.
                    int height = (int) (shortcutInfo.mMarkContainerBitmap.getHeight() * iconSize / oriIconSize);
                    int width = (int) (shortcutInfo.mMarkContainerBitmap.getWidth() * iconSize / oriIconSize);
                    shortcutInfo.mMarkContainerBitmap = Bitmap.createScaledBitmap(tempMarkBitmap, width, height, false);
                }
                // Offsets the canvas by the view's scroll position, so the mark is placed relative
                // to the visible area rather than the scrolled content.
                canvas.translate(mIconView.getScrollX(), mIconView.getScrollY());
                BadgeUtils.drawMarkOnBottomWithScale(canvas, mIconView, shortcutInfo.mMarkContainerBitmap, false,
                    getBottomMarkScale());
                shortcutInfo.mMarkContainerBitmap = tempMarkBitmap;
                canvas.restore();
            }
        }
    }

    public void applyBadgeState(PcPopupDataProvider popupDataProvider, ItemInfo info,
        boolean animate) {
        if (popupDataProvider == null) {
            Logger.err("PcIconViewBadgeHelper ", "applyBadgeState.popupDataProvider is null");
            return;
        }
        // Compares the state before and after the fetch. If the item was not badged and still is
        // not, the renderer is set but palette and scale are left untouched.
        boolean wasBadged = mBadgeInfo != null;
        mBadgeInfo = popupDataProvider.getBadgeInfoForItem(info);
        boolean willBadgeBeShown = mBadgeInfo != null;

        float newBadgeScale = willBadgeBeShown ? 1.0f : 0f;
        super.setBadgeRenderer(PcCellNumCalculator.getInstance(mIconView.getContext()).getBadgeRenderer());
        if (wasBadged || willBadgeBeShown) {
            super.setBadgePalette(IconPalette.getIconBadgePalette(mIconView.getResources()));

            // Falls back to the icon's own palette when resources give no badge palette. This
            // works only if the icon is a FastBitmapDrawable.
            if (super.getBadgePalette() == null) {
                Drawable drawable = mIconView.getIcon();
                if (drawable instanceof FastBitmapDrawable) {
                    super.setBadgePalette(((FastBitmapDrawable) drawable).getIconPalette());
                }
            }

            // Animates only when the badge appears or disappears (the XOR of old and new state),
            // the view is shown and the device is not a lite device. Otherwise the scale jumps
            // straight to 1 or 0 and the view is redrawn.
            if (animate && wasBadged ^ willBadgeBeShown && mIconView.isShown()
                && !Settings.isLiteDevice()) {
                IconViewBadgeAnimator.doBadgeScaleAnimation(mIconView, newBadgeScale);
            } else {
                super.setBadgeScale(newBadgeScale);
               mIconView.invalidate();
            }
        }
    }

    @Override
    public void setBadgeRenderer(BadgeRenderer badgeRenderer) {
        // The passed renderer is only checked for null. The renderer actually installed is always
        // the one from PcCellNumCalculator.
        if (badgeRenderer != null) {
            super.setBadgeRenderer(
                PcCellNumCalculator.getInstance(mIconView.getContext()).getBadgeRenderer());
        }
    }
}
