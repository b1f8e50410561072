/*
 * Builds the badge strip bitmap drawn on a launcher shortcut and sizes badges to the current PC
 * icon size. Each ShortcutInfo keeps an ordered list of flag strings in mBitmaps;
 * addOrRemoveMarkIconInContainer edits that list under a shared lock, and each change calls
 * compoundMarkContainerBitmap. That method maps every flag to a badge image and has
 * getMarkContainerBitmap draw them in a row over a background drawable, scaled to a fraction of
 * the icon size and cached in mMarkContainerBitmap. getMarkContainerBitmapFromView later returns
 * that cache from a view's tag, and flag changes are repeated on the matching productivity dock
 * recent entry.
 */
package com.huawei.android.launcher.productive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.MaliciousAppHelper;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.RestrictedAppUtilities;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.productivity.data.ProductivityDockRecentData;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Optional;

public class PcMarkBitmapUtils {
    private static final String MARK_UTIL = "MarkBitmapUtils";

    /**
     * Serializes the flag-list edits and rebuilds done in addOrRemoveMarkIconInContainer, so
     * concurrent calls cannot add the same flag twice or rebuild from a half-updated list.
     */
    private static final Object MARK_LOCK = new Object();

    /**
     * One shared paint, with anti-aliasing and bitmap filtering, for drawing every badge into a
     * container.
     */
    private static Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * icon for mark container
     *
     * @param context context
     * @param resId resource id
     * @return map
     */
    @SuppressLint("ResourceType")
    public static Bitmap getIconForMarkContainer(Context context, int resId) {
        if (context == null) {
            Logger.info(MARK_UTIL, "getIconForMarkContainer(), context is null ,return null icon.");
            return null;
        }
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(context);
        if (cellNumCalculator == null) {
            Logger.warn(MARK_UTIL, "getIconForMarkContainer, cellNumCalculator is null");
            return null;
        }
        int iconSize = (int) cellNumCalculator.getIconSize(false);
        Bitmap bitmap = GraphicUtil.drawableToBitmap(context.getResources().getDrawable(resId));

        // Kept if reading the dimension throws; string2Float is also given 0.2 as its default.
        float rate = 0.2f;
        try {
            Resources resources = context.getResources();
            // Small mode reads its own scale resource; both values are read as text and parsed to
            // a float.
            if (LayoutUtil.isSmallMode()) {
                rate = DataProcessUtil.string2Float(resources.getString(R.dimen.icon_badge_scale_normal), 0.2f);
            } else {
                rate = DataProcessUtil.string2Float(resources.getString(R.dimen.icon_badge_scale), 0.2f);
            }
        } catch (Exception e) {
            Logger.warn(MARK_UTIL, "getIconForMarkContainer, class cast exception");
        }
        int markSize = (int) (iconSize * rate);
        return Bitmap.createScaledBitmap(bitmap, markSize, markSize, true);
    }

    /**
     * get MarkContainerForMaliciousApp
     *
     * @param context context
     * @param bitmaps bitmap
     * @return Bitmap
     */
    public static Bitmap getMarkContainerForMaliciousApp(Context context, Bitmap... bitmaps) {
        return getMarkContainerBitmap(context, R.drawable.hiad_icon_normal, false, bitmaps);
    }

    /**
     * draw different bitmap
     *
     * @param context context
     * @param bitmaps bitmaps to draw
     * @return map
     */
    public static Bitmap getMarkContainerBitmap(Context context, Bitmap... bitmaps) {
        return getMarkContainerBitmap(context, R.drawable.icon_bg, true, bitmaps);
    }

    /**
     * Tints only when a mask is requested and the launcher activity exists, resolving the color
     * against the activity theme; SRC_IN keeps the drawable's shape and alpha but replaces its
     * colors. Otherwise the drawable is returned as loaded.
     */
    private static Drawable getBackgroundDrawable(Context context, int resId, boolean isShowMask) {
        Resources resources = context.getResources();
        Activity launcher = PcHomeLauncher.getLauncher();
        Drawable drawable = null;
        if (isShowMask && launcher != null) {
            int colorId = resources.getColor(R.color.tmp_mark_color, launcher.getTheme());
            drawable = resources.getDrawable(resId);
            drawable.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
        } else {
            drawable = resources.getDrawable(resId);
        }
        return drawable;
    }

    /**
     * Scales the finished container so its height becomes icon size times rate while keeping its
     * width-to-height ratio. Example: icon size 112 and rate 0.317 give 35, so a 120x40 container
     * becomes 105x35.
     */
    private static Bitmap calculateBitmap(int markHeight, int markWidth, Resources resources, Context context,
            Bitmap bitmap) {
        float rate = 0.317f;
        try {
            rate = DataProcessUtil.string2Float(resources.getString(R.dimen.pc_icon_container_scale), 0.317f);
        } catch (Exception e) {
            Logger.warn(MARK_UTIL, "getMarkContainerBitmap class cast exception");
        }
        // The icon size is truncated to int before multiplying, and the product is truncated
        // again.
        int markSize = (int) ((int) PcCellNumCalculator.getInstance(context)
                .getIconSize(false) * rate);
        // markHeight is positive here because createBitmap already rejects a zero or negative
        // size; width is scaled first because it needs the old height.
        markWidth = (markSize * markWidth) / markHeight;
        markHeight = markSize;
        return Bitmap.createScaledBitmap(bitmap, markWidth, markHeight, true);
    }

    /**
     * draw different bitmap
     * 使用Canvas来绘制图片
     *
     * @param context context
     * @param resId resource id
     * @param isShowMask true false
     * @param bitmaps bitmaps to draw
     * @return map
     */
    @SuppressLint("ResourceType")
    private static Bitmap getMarkContainerBitmap(Context context, int resId, boolean isShowMask, Bitmap... bitmaps) {
        if (bitmaps == null || bitmaps.length == 0) {
            Logger.warn(MARK_UTIL, "getMarkContainerBitmap, bitmaps is null or bitmaps length 0");
            return null;
        }

        Resources resources = context.getResources();
        Drawable backGroundDrawable = getBackgroundDrawable(context, resId, isShowMask);
        if (backGroundDrawable == null) {
            Logger.warn(MARK_UTIL, "getMarkContainerBitmap, backGroundDrawable is null");
            return null;
        }

        // The background's intrinsic size is the single-badge container size; the height stays the
        // same whatever the badge count.
        int markHeight = backGroundDrawable.getIntrinsicHeight();
        int markWidth = backGroundDrawable.getIntrinsicWidth();
        int markCounts = bitmaps.length;
        int space = resources.getDimensionPixelSize(R.dimen.mark_container_image_space);
        // The restricted-app icon is the slot size reference for the margin and width; it is not
        // drawn itself.
        Bitmap mark = RestrictedAppUtilities.getRestrictedAppIcon();
        if (mark == null) {
            Logger.warn(MARK_UTIL, "getMarkContainerBitmap, mark is null");
            return null;
        }

        // Centers one badge horizontally. Example: a background 48 wide and a mark 32 wide give
        // margin 8; three badges with space 4 widen the container to 32*3 + 16 + 8 = 120.
        int margin = (markWidth - mark.getWidth()) / 2;
        if (markCounts > 1) {
            markWidth = mark.getWidth() * markCounts + margin * 2 + space * (markCounts - 1);
        }

        Bitmap containerBm = Bitmap.createBitmap(markWidth, markHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(containerBm);
        backGroundDrawable.setBounds(0, 0, markWidth, markHeight);
        backGroundDrawable.draw(canvas);
        // A null or recycled bitmap leaves its slot empty rather than shifting later badges left,
        // because offsets come from the index.
        for (int index = 0; index < markCounts; index++) {
            Bitmap bitmap = bitmaps[index];
            if (null == bitmap || bitmap.isRecycled()) {
                continue;
            }
            canvas.save();
            // The same margin is the top offset; x steps by this bitmap's width plus space, so
            // index 2 with width 32, space 4 and margin 8 draws at x 80.
            canvas.translate(margin + (bitmap.getWidth() + space) * index, margin);
            canvas.drawBitmap(bitmap, 0, 0, mPaint);
            canvas.restore();
        }

        return calculateBitmap(markHeight, markWidth, resources, context, containerBm);
    }

    /**
     * True only for a trust-space add request on an item of type 7 that is a trust-space app; such
     * items do not receive the trust-space mark.
     */
    private static boolean isAddTruSpaceMarkForDeepShortcut(ShortcutInfo shortcutInfo, String flag) {
        return shortcutInfo.getItemType() == 7
                && "add_trustspace_mark_flag".equals(flag)
                && shortcutInfo.isTrustSpaceApp;
    }

    /**
     * add Or remove MarkIcon In Container
     *
     * @param shortcutInfo ShortcutInfo
     * @param flag mark flag
     */
    public static void addOrRemoveMarkIconInContainer(ShortcutInfo shortcutInfo, String flag) {
        synchronized (MARK_LOCK) {
            // Null input returns from inside the lock, so the dock recent entry is not updated
            // either.
            if (shortcutInfo == null || shortcutInfo.mIntent == null || flag == null) {
                Logger.info(MARK_UTIL, "addOrRemoveMarkIconInContainer, shortcutInfo is null or"
                        + "shortcutInfo intent is null or flag is null");
                return;
            }
            if (isAddTruSpaceMarkForDeepShortcut(shortcutInfo, flag)) {
                Logger.info(MARK_UTIL, "title = " + String.valueOf(shortcutInfo.mIntent)
                        + ", is deepshortcut,not add truspace mark!");
                return;
            }
            int caseValue = -1;
            switch (flag) {
                case "add_clone_mark_flag":
                    caseValue = 0;
                    break;
                case "add_trustspace_mark_flag":
                    caseValue = 1;
                    break;
                case "add_malicious_mark_flag":
                    caseValue = 2;
                    break;
                case "add_low_frequency_mark_flag":
                    caseValue = 3;
                    break;
                default:
                    break;
            }
            switch (caseValue) {
                case 0:
                    if (shortcutInfo.isCloneApp && !shortcutInfo.mBitmaps.contains(
                            "add_clone_mark_flag")) {
                        shortcutInfo.mBitmaps.add("add_clone_mark_flag");
                        compoundMarkContainerBitmap(shortcutInfo);
                    }
                    break;
                case 1:
                    // The trust badge needs both the app flag and the manager's badge switch; if
                    // either is off, an existing trust mark is removed.
                    if (shortcutInfo.isTrustSpaceApp
                            && PcTrustSpaceAppManager.getInstance().isTrustSpaceBadgeOn()) {
                        if (!shortcutInfo.mBitmaps.contains("add_trustspace_mark_flag")) {
                            shortcutInfo.mBitmaps.add("add_trustspace_mark_flag");
                            compoundMarkContainerBitmap(shortcutInfo);
                        }
                    } else if (shortcutInfo.mBitmaps.remove("add_trustspace_mark_flag")) {
                        compoundMarkContainerBitmap(shortcutInfo);
                    } else {
                        Logger.verbose(MARK_UTIL, "ADD_OR_DEL_TRUSTSPACE_MARK_FLAG invalid case.");
                    }
                    break;
                case 2:
                    if (shortcutInfo.mIsMaliciousApp) {
                        if (!shortcutInfo.mBitmaps.contains("add_malicious_mark_flag")) {
                            shortcutInfo.mBitmaps.add("add_malicious_mark_flag");
                            compoundMarkContainerBitmap(shortcutInfo);
                        }
                    } else if (shortcutInfo.mBitmaps.remove("add_malicious_mark_flag")) {
                        compoundMarkContainerBitmap(shortcutInfo);
                    } else {
                        Logger.verbose(MARK_UTIL, "ADD_MALICIOUS_MARK_FLAG invalid case.");
                    }
                    break;
                case 3:
                    addOrRemoveLowFrequency(shortcutInfo);
                    break;
                default:
                    break;
            }
        }
        // Runs after the lock is released, and the recursive call for the dock entry takes the
        // lock itself.
        addRecentInfoToMark(shortcutInfo, flag);
    }

    private static void addRecentInfoToMark(ShortcutInfo shortcutInfo, String flag) {
        // Applies only with the productivity dock enabled and for items whose id is not -2.
        if (Settings.isProductivityDockEnable() && shortcutInfo.getId() != -2L) {
            Optional<ShortcutInfo> recentInfoOptional = ProductivityDockRecentData.getRecentInfoByTruly(shortcutInfo);
            if (!recentInfoOptional.isPresent()) {
                return;
            }
            ShortcutInfo recentInfo = recentInfoOptional.get();
            // Copies the three app-state flags first so the recursive call judges the recent entry
            // by the same conditions as the source shortcut.
            recentInfo.isCloneApp = shortcutInfo.isCloneApp;
            recentInfo.isTrustSpaceApp = shortcutInfo.isTrustSpaceApp;
            recentInfo.mIsMaliciousApp = shortcutInfo.mIsMaliciousApp;
            addOrRemoveMarkIconInContainer(recentInfo, flag);
        }
    }

    /**
     * Adds the low-frequency flag when isFrequencyApp() returns true and removes it otherwise,
     * rebuilding only when the list changed.
     */
    private static void addOrRemoveLowFrequency(ShortcutInfo shortcutInfo) {
        if (shortcutInfo.isFrequencyApp()) {
            if (!shortcutInfo.mBitmaps.contains("add_low_frequency_mark_flag")) {
                shortcutInfo.mBitmaps.add("add_low_frequency_mark_flag");
                compoundMarkContainerBitmap(shortcutInfo);
            }
        } else {
            if (shortcutInfo.mBitmaps.remove("add_low_frequency_mark_flag")) {
                compoundMarkContainerBitmap(shortcutInfo);
            }
        }
    }

    /**
     * When the trust badge applies, a malicious app loses its trust flag so only the malicious
     * badge shows; otherwise the trust flag is added if missing. Nothing changes when the badge
     * does not apply.
     */
    private static ShortcutInfo checkTrustApp(ShortcutInfo shortcutInfo) {
        if (shortcutInfo.isTrustSpaceApp && PcTrustSpaceAppManager.getInstance().isTrustSpaceBadgeOn()) {
            if (shortcutInfo.mIsMaliciousApp) {
                shortcutInfo.mBitmaps.remove("add_trustspace_mark_flag");
            } else if (!shortcutInfo.mBitmaps.contains("add_trustspace_mark_flag")) {
                shortcutInfo.mBitmaps.add("add_trustspace_mark_flag");
            } else {
                Logger.verbose(MARK_UTIL, "checkTrustApp invalid case.");
            }
        }
        return shortcutInfo;
    }

    /**
     * get map in container Bitmap shortcut info
     *
     * @param shortcutInfo ShortcutInfo
     */
    public static void compoundMarkContainerBitmap(ShortcutInfo shortcutInfo) {
        // Runs first so the trust and malicious flags are reconciled before the list is read.
        checkTrustApp(shortcutInfo);
        ArrayList<String> flagArrays = shortcutInfo.mBitmaps;
        int flagSize = flagArrays.size();
        Bitmap[] bitmaps = new Bitmap[flagSize];
        for (int index = 0; index < flagSize; index++) {
            String flag = flagArrays.get(index);
            Bitmap bitmap = null;
            switch (flag) {
                case "add_clone_mark_flag":
                    bitmap = CloneAppManager.getCloneMarkBitmap();
                    break;
                case "add_trustspace_mark_flag":
                    bitmap = PcTrustSpaceAppManager.getTrustSpaceBadge();
                    break;
                case "add_malicious_mark_flag":
                    // Passes whether the list holds more than one flag.
                    bitmap = MaliciousAppHelper.getMaliciousBadgeBitmap(flagArrays.size() > 1);
                    break;
                case "add_low_frequency_mark_flag":
                    bitmap = LowFrequencyAppManager.getLowFrequencyMarkBitmap();
                    break;
                default:
                    break;
            }
            bitmaps[index] = bitmap;
        }
        // Malicious apps get the untinted malicious background; every other app gets the standard
        // background, tinted when the launcher activity is running and untinted otherwise.
        if (shortcutInfo.mIsMaliciousApp) {
            shortcutInfo.mMarkContainerBitmap = PcMarkBitmapUtils.getMarkContainerForMaliciousApp(
                    LauncherApplication.getActiveInstance(), bitmaps);
        } else {
            // Prefers the launcher activity as context, falling back to the application when there
            // is none; tinting still depends on the activity, as getBackgroundDrawable checks.
            Context markContext = PcHomeLauncher.getLauncher();
            if (markContext == null) {
                markContext = LauncherApplication.getActiveInstance();
            }
            shortcutInfo.mMarkContainerBitmap = PcMarkBitmapUtils.getMarkContainerBitmap(
                    markContext, bitmaps);
        }
    }

    /**
     * get map in container form view
     *
     * @param textView TextView
     * @return map
     */
    public static Bitmap getMarkContainerBitmapFromView(TextView textView) {
        if (textView != null && textView.getTag() != null
                && textView.getTag() instanceof ShortcutInfo && textView.getTag() instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) textView.getTag();
            Bitmap markBitmap = shortcutInfo.mMarkContainerBitmap;
            if (markBitmap instanceof Bitmap) {
                return markBitmap;
            }
        }
        return null;
    }

    /**
     * get right unread bitmap
     *
     * @param iconBadge Bitmap
     * @return Bitmap
     */
    public static Bitmap getRightSizeUnReadBitmap(Bitmap iconBadge) {
        if (iconBadge == null || iconBadge.getHeight() == 0 || PcHomeLauncher.getLauncher() == null) {
            return iconBadge;
        }
        Bitmap retBitmap = null;
        float iconSize = PcCellNumCalculator.getInstance(PcHomeLauncher.getLauncher()).getIconSize(false);
        int unReadIconSize = (int) (iconSize * PcCellNumCalculator.getPcRightTopMarkFactor());
        int unReadIconWidth = (int) (iconSize * PcCellNumCalculator.getPcRightTopMarkFactor()
                * iconBadge.getWidth() / iconBadge.getHeight());
        retBitmap = Bitmap.createScaledBitmap(iconBadge, unReadIconWidth, unReadIconSize, true);
        // When scaling made a new bitmap the input is recycled, so callers must use only the
        // returned bitmap; if scaling returned the input itself, it is kept.
        if (retBitmap != null && retBitmap != iconBadge) {
            iconBadge.recycle();
            return retBitmap;
        }
        return iconBadge;
    }
}
