/*
 * Draws an app icon's marks over the icon and holds the state that drives them. Callers call
 * applyBadgeState or applyUnreadState, which either set a scale at once or hand it to
 * IconViewBadgeAnimator. The animator feeds values back through setBadgeScale, setUnreadScale or
 * setBottomMarkScale, and each of these invalidates the icon view. The icon view's draw pass then
 * calls the draw methods, which read these scales and the view's ShortcutInfo. Every mark is drawn
 * shifted by the view's scroll offset so it stays on the icon.
 */
package com.huawei.android.launcher.views.icon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.huawei.android.launcher.BadgeUtils;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.badge.BadgeInfo;
import com.huawei.android.launcher.badge.BadgeRenderer;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.graphics.IconPalette;
import com.huawei.android.launcher.hifolder.HiFolderTools;
import com.huawei.android.launcher.popup.PopupDataProvider;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;

/**
 * The marks an app icon draws over itself: the notification badge (through the badge renderer),
 * the unread count, the clone / protected / malicious mark under the icon, the multi-select check,
 * the mobile mark of the productivity dock and the live folder's "not downloaded" and "updated"
 * marks.
 */
public class IconViewBadgeHelper {
    /**
     * Every setter invalidates this view, and every draw method reads its bounds, scroll, padding
     * and info.
     */
    private final BubbleTextView mIconView;

    /**
     * Reused on every badge draw instead of allocating a Rect per frame.
     */
    private final Rect mTempBounds = new Rect();

    private final Point mTempSpaceForBadgeOffset = new Point();

    private BadgeInfo mBadgeInfo;

    private IconPalette mBadgePalette;

    private BadgeRenderer mBadgeRenderer;

    /**
     * Starts at 0. While a badge shrinks out, mBadgeInfo is already null, but a positive scale
     * still lets drawBadgeIfNecessary draw it until the animation reaches 0.
     */
    private float mBadgeScale;

    /**
     * Both default to full size, so these marks show without any animation having run.
     */
    private float mUnreadScale = 1f;

    private float mBottomMarkScale = 1f;

    /**
     * Hides only the notification badge and the unread count; the bottom marks ignore it.
     */
    private boolean mIsForceHideBadge;

    public IconViewBadgeHelper(BubbleTextView view) {
        mIconView = view;
    }

    public void setBadgeRenderer(BadgeRenderer badgeRenderer) {
        mBadgeRenderer = badgeRenderer;
    }

    public IconPalette getBadgePalette() {
        return mBadgePalette;
    }

    public void setBadgePalette(IconPalette palette) {
        mBadgePalette = palette;
    }

    public BadgeInfo getBadgeInfo() {
        return mBadgeInfo;
    }

    public void setBadgeScale(float badgeScale) {
        mBadgeScale = badgeScale;
        mIconView.invalidate();
    }

    public float getBottomMarkScale() {
        return mBottomMarkScale;
    }

    public void setBottomMarkScale(float bottomMarkScale) {
        mBottomMarkScale = bottomMarkScale;
        mIconView.invalidate();
    }

    public void setUnreadScale(float unreadScale) {
        mUnreadScale = unreadScale;
        mIconView.invalidate();
    }

    public void forceHideBadge(boolean isForceHide) {
        mIsForceHideBadge = isForceHide;
        mIconView.invalidate();
    }

    /**
     * Takes the item's notification badge and the calculator's badge renderer (made for the current
     * icon size); the badge's appearing or going is animated when asked.
     */
    public void applyBadgeState(PopupDataProvider popupDataProvider, ItemInfo info, boolean animate) {
        boolean wasBadged = mBadgeInfo != null;
        // The renderer is refreshed on every call, even when the early return below follows, so
        // the badge follows the current icon size.
        mBadgeRenderer = CellNumCalculator.getInstance(mIconView.getContext()).getBadgeRenderer();
        mBadgeInfo = popupDataProvider.getBadgeInfoForItem(info);
        boolean willBeBadged = mBadgeInfo != null;
        // Neither before nor after badged: the palette and scale are left as they were.
        if (!wasBadged && !willBeBadged) {
            return;
        }
        // The resource palette comes first; the icon's own palette is used only when that is null
        // and the icon is a FastBitmapDrawable.
        mBadgePalette = IconPalette.getIconBadgePalette(mIconView.getResources());
        Drawable icon = mIconView.getIcon();
        if (mBadgePalette == null && icon instanceof FastBitmapDrawable) {
            mBadgePalette = ((FastBitmapDrawable) icon).getIconPalette();
        }
        float newScale = willBeBadged ? 1f : 0f;
        // Animates only when the badge appears or goes (XOR), the view is shown and the device is
        // not a lite device. Badged both before and after means no animation, and the scale simply
        // goes to 1.
        if (animate && (wasBadged ^ willBeBadged) && mIconView.isShown() && !Settings.isLiteDevice()) {
            IconViewBadgeAnimator.doBadgeScaleAnimation(mIconView, newScale);
        } else {
            setBadgeScale(newScale);
        }
    }

    /**
     * Shows the unread count at the given scale, growing to it when asked.
     */
    public void applyUnreadState(boolean animate, float value) {
        // When animated, the unread count grows from a fifth of full size up to the given value.
        if (animate && mIconView.isShown() && !Settings.isLiteDevice()) {
            IconViewBadgeAnimator.doUnreadScaleAnimation(mIconView, value);
        } else {
            setUnreadScale(value);
        }
    }

    public void drawBadgeIfNecessary(Canvas canvas) {
        // Nothing is drawn with no renderer, or with no badge info once the scale has fallen to 0
        // or below.
        if (mIsForceHideBadge || mBadgeRenderer == null
                || (getBadgeInfo() == null && Float.compare(mBadgeScale, 0f) <= 0)) {
            return;
        }
        mIconView.getIconBounds(mTempBounds);
        // the view's content is drawn at its scroll offset (a centred single-line label scrolls it)
        mTempBounds.offset(mIconView.getScrollX(), mIconView.getScrollY());
        // Horizontal gap left on each side of the icon, plus the top padding. A 200 px wide view
        // with a 144 px icon gives 28.
        mTempSpaceForBadgeOffset.set((mIconView.getWidth() - mIconView.getIconSize()) / 2, mIconView.getPaddingTop());
        BadgeRenderer.BadgeRendererParam param = new BadgeRenderer.BadgeRendererParam()
                .setPalette(mBadgePalette)
                .setBadgeInfo(getBadgeInfo())
                .setIconBounds(mTempBounds)
                .setSpaceForOffset(mTempSpaceForBadgeOffset)
                .setTargetView(mIconView);
        // Clamped at 0 so the renderer never gets a negative scale.
        mBadgeRenderer.setBadgeScale(Math.max(mBadgeScale, 0f));
        mBadgeRenderer.draw(canvas, param);
    }

    public void drawUnReadMark(Canvas canvas) {
        ShortcutInfo info = mIconView.getInfo();
        // The unread count is skipped when force-hidden, when no bitmap exists, or when its scale
        // is 0 or below.
        if (mIsForceHideBadge || info == null || info.mUnReadNumBitmap == null || mUnreadScale <= 0f) {
            return;
        }
        canvas.save();
        canvas.translate(mIconView.getScrollX(), mIconView.getScrollY());
        // Placed against the icon size, while the selection label below is placed against the
        // whole view width.
        BadgeUtils.drawMarkOnTop(canvas, mIconView, info.mUnReadNumBitmap, mIconView.getIconSize(), true);
        canvas.restore();
    }

    public void drawBottomMarkContainer(Canvas canvas) {
        ShortcutInfo info = mIconView.getInfo();
        // The bitmap alone is not enough: the mark shows only for clone, trust-space, malicious or
        // frequency apps.
        if (info == null || info.mMarkContainerBitmap == null
                || !(info.isCloneApp || info.isTrustSpaceApp || info.mIsMaliciousApp || info.isFrequencyApp())) {
            return;
        }
        drawOnBottom(canvas, info.mMarkContainerBitmap);
    }

    /**
     * The check of a selected icon (or the empty circle of an unselected one) in multi-select.
     */
    public void drawSelectedLabel(Canvas canvas) {
        // A selected label takes precedence over an unselected one; with neither, nothing is
        // drawn.
        Bitmap label = mIconView.hasSelectedLabel() ? mIconView.getSelectedLabelBitmap()
                : mIconView.hasUnSelectedLabel() ? mIconView.getUnSelectedLabelBitmap() : null;
        if (label == null) {
            return;
        }
        canvas.save();
        canvas.translate(mIconView.getScrollX(), mIconView.getScrollY());
        BadgeUtils.drawMarkOnTop(canvas, mIconView, label, mIconView.getWidth(), false);
        canvas.restore();
    }

    public void drawMobileMark(Canvas canvas) {
        drawOnBottom(canvas, ProductivityDockData.getMoblieMarkIcon());
    }

    /**
     * A live folder's app that is not installed yet shows the download mark.
     */
    public void drawLiveFolderDownload(Canvas canvas) {
        ShortcutInfo info = mIconView.getInfo();
        // isCloudApp splits the two live-folder marks, so a single icon shows the download mark or
        // the update mark, never both.
        if (isInLiveFolder(info) && info.isCloudApp()) {
            drawOnBottom(canvas, HiFolderTools.getLiveFolderNoDownloadIcon());
        }
    }

    /**
     * A live folder's app that was just installed or updated shows the update mark.
     */
    public void drawLiveFolderUpdate(Canvas canvas) {
        ShortcutInfo info = mIconView.getInfo();
        if (isInLiveFolder(info) && !info.isCloudApp() && mIconView.isNewApp()) {
            drawOnBottom(canvas, HiFolderTools.getLiveFolderUpdateIcon());
        }
    }

    private static boolean isInLiveFolder(ShortcutInfo info) {
        // Only non-negative container ids are looked up as folders.
        return info != null && info.getContainer() >= 0
                && CloudFolderUtil.isLiveFolder(LauncherModel.findFolderById(info.getContainer()));
    }

    private void drawOnBottom(Canvas canvas, Bitmap mark) {
        // Android's Canvas throws when drawing a recycled bitmap, so one is skipped along with
        // null.
        if (mark == null || mark.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.translate(mIconView.getScrollX(), mIconView.getScrollY());
        // The one bottom scale applies to every mark drawn here: the clone and similar marks, the
        // mobile mark and both live-folder marks.
        BadgeUtils.drawMarkOnBottomWithScale(canvas, mIconView, mark, false, mBottomMarkScale);
        canvas.restore();
    }
}
