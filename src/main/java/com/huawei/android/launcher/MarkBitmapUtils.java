/*
 * Builds the small mark strip shown on launcher icons and keeps each item's list of mark flags in
 * step with its status fields. A flag string given to addOrRemoveMarkIconInContainer is applied to
 * the item under a shared lock, then carried over to the matching productivity-dock recent item
 * and to same-package apps inside composite ability forms. Whenever an item's mBitmaps list
 * changes, compoundMarkContainerBitmap maps each flag to a badge bitmap in list order and draws
 * them side by side on a background drawable. The result is stored in mMarkContainerBitmap, which
 * views read back through their tag.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.launcher.abilityform.AbilityFormHost;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormWrapper;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.composite.core.RecommendAppInfo;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.productivity.data.ProductivityDockRecentData;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MarkBitmapUtils {
    /**
     * One paint shared by every drawing call, with anti-aliasing and bitmap filtering so scaled
     * badges stay smooth.
     */
    private static Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Guards the flag checks and mBitmaps edits in addOrRemoveBottomMark.
     */
    private static final Object MARK_LOCK = new Object();

    /**
     * getIconForMarkContainer
     * @param context context
     * @param resId  resId
     * @return Bitmap
     */
    public static Bitmap getIconForMarkContainer(Context context, int resId) {
        if (null == context) {
            Logger.info("MarkBitmapUtils", "getIconForMarkContainer(), context is null ,return null icon.");
            return null;
        }
        Resources res = context.getResources();
        Drawable drawable = res.getDrawable(resId);
        Bitmap bitmap = GraphicUtil.drawableToBitmap(drawable);
        // Fallback when the scale resource is missing or cannot be parsed.
        float markIconScale = 0.2F;
        try {
            String iconScale = LayoutUtil.isSmallMode() ? res.getString(R.dimen.mark_icon_scale_small) : res
                    .getString(R.dimen.mark_icon_scale);
            markIconScale = DataProcessUtil.string2Float(iconScale, 0.2F);
        } catch (Exception e) {
            Logger.warn("MarkBitmapUtils", "getIconForMarkContainer class cast exception");
        }
        int iconSize = (int) CellNumCalculator.getInstance(context).getIconSize(false);
        // Compound assignment truncates back to int: an icon size of 144 with scale 0.2 gives
        // 28.8, so the badge becomes 28 by 28 pixels.
        iconSize *= markIconScale;
        return Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
    }

    /**
     * True draws the marks on the tinted ic_mark background; false skips the background and only
     * rescales the first bitmap.
     */
    public static Bitmap getMarkContainerBitmap(Context context, boolean isNeedBitmaps, Bitmap... markBitmaps) {
        if (isNeedBitmaps) {
            return getMarkContainerBitmap(context, R.drawable.ic_mark, true, markBitmaps);
        }
        return getMarkContainerBitmap(context, markBitmaps);
    }

    /**
     * Uses its own background and no tint, so flagged items look different from ordinary marked
     * ones.
     */
    public static Bitmap getMarkContainerForMaliciousApp(Context context,
                                                         Bitmap... markBitmaps) {
        return getMarkContainerBitmap(context, R.drawable.ic_malicious_mark, false, markBitmaps);
    }

    /**
     * The tint is applied only when requested and a Launcher instance exists to supply the theme;
     * SRC_IN keeps the drawable's shape and replaces its colours with the mark background colour.
     */
    private static Drawable getBackgroundDrawable(Context context, int id, boolean isNeedColorFilter) {
        Resources res = context.getResources();
        Launcher hostActivity = Launcher.getLauncher();
        Drawable drawable;
        if (isNeedColorFilter && (hostActivity != null)) {
            int color = res.getColor(R.color.mark_bitmap_bg_color, hostActivity.getTheme());
            drawable = res.getDrawable(id);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            drawable = res.getDrawable(id);
        }

        return drawable;
    }

    /**
     * Only the first bitmap is used; any others are ignored.
     */
    private static Bitmap getMarkContainerBitmap(Context context, Bitmap... markBitmaps) {
        if (markBitmaps == null || markBitmaps.length == 0) {
            return null;
        }

        // For an icon size of 144: 144 * 0.317 / 0.9 = 50.72, truncated to a 50 by 50 result.
        int width = (int) (CellNumCalculator.getInstance(context).getIconSize(false)
                * 0.317F
                / 0.9F);
        return Bitmap.createScaledBitmap(markBitmaps[0], width, width, true);
    }

    /**
     * Returns null when there are no bitmaps, no background drawable or no restricted-app icon to
     * measure.
     */
    private static Bitmap getMarkContainerBitmap(Context context, int id, boolean isNeedColorFilter,
                                                 Bitmap... markBitmaps) {
        if (markBitmaps == null || markBitmaps.length == 0) {
            return null;
        }

        Resources res = context.getResources();
        Drawable drawable = getBackgroundDrawable(context, id, isNeedColorFilter);
        if (drawable == null) {
            return null;
        }

        int bgWidth = drawable.getIntrinsicWidth();
        int bgHeight = drawable.getIntrinsicHeight();

        int markCount = markBitmaps.length;
        int margin = res.getDimensionPixelSize(R.dimen.mark_icon_margin);
        // Used only for its width, which fixes the mark cell size used to lay out the strip.
        Bitmap markBitmap = RestrictedAppUtilities.getRestrictedAppIcon();
        if (markBitmap == null) {
            return null;
        }
        int markBitmapWidth = markBitmap.getWidth();
        // Centres one mark horizontally; the same value is reused below as the vertical offset of
        // every mark.
        int markXStartPosition = (bgWidth - markBitmapWidth) / 2;
        int newWidth = bgWidth;
        // Widens the background for several marks: with bgWidth 60, mark width 40 and margin 4,
        // the start is 10 and two marks give 10*2 + 40*2 + 4 = 104 pixels.
        if (markCount > 1) {
            newWidth = markXStartPosition * 2 + markBitmapWidth * markCount + margin * (markCount - 1);
        }

        Bitmap bitmap = Bitmap.createBitmap(newWidth, bgHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, newWidth, bgHeight);
        drawable.draw(canvas);

        int xStartPosition;
        for (int i = 0; i < markCount; i++) {
            // A missing or recycled badge is skipped, but its slot stays empty because positions
            // come from the index i.
            if (markBitmaps[i] == null || markBitmaps[i].isRecycled()) {
                continue;
            }
            // Positions use each bitmap's own width, so marks of the same width line up at equal
            // steps.
            xStartPosition = markXStartPosition + (markBitmaps[i].getWidth() + margin) * i;
            canvas.save();
            canvas.translate(xStartPosition, markXStartPosition);
            canvas.drawBitmap(markBitmaps[i], 0, 0, mPaint);
            canvas.restore();
        }

        float iconScale = getScale(res);
        int iconSize = (int) CellNumCalculator.getInstance(context).getIconSize(false);
        iconSize *= iconScale;
        // Scales to a height of iconSize * getScale and keeps the aspect ratio; multiplying before
        // dividing limits integer loss. With icon size 144 and scale 0.317 the height is 45, and a
        // 104 by 60 strip becomes 104 * 45 / 60 = 78 wide.
        return Bitmap.createScaledBitmap(bitmap, newWidth * iconSize / bgHeight, iconSize, true);
    }

    /**
     * Reads the scale as a string resource and falls back to 0.317 when it is missing or
     * unparsable.
     */
    private static float getScale(Resources res) {
        float iconScale = 0.317F;
        try {
            String scale = res.getString(R.dimen.unreadnum_infosign_scale);
            iconScale = DataProcessUtil.string2Float(scale,
                    0.317F);
        } catch (Exception e) {
            Logger.warn("MarkBitmapUtils", "getMarkContainerBitmap class cast exception");
        }
        return iconScale;
    }

    /**
     * Trust-space marks are not put on item type 7 entries.
     */
    private static boolean isAddTruSpaceMarkForDeepShortcut(ShortcutInfo appInfo, String flag) {
        return appInfo.getItemType() == 7
                && "add_trustspace_mark_flag".equals(flag)
                && appInfo.isTrustSpaceApp;
    }

    /**
     * The item itself is updated first, then same-package apps shown inside composite ability
     * forms.
     */
    public static void addOrRemoveMarkIconInContainer(final ShortcutInfo appInfo, String flag) {
        addOrRemoveBottomMark(appInfo, flag);
        addOrRemoveBottomMarkForSuggestionApps(appInfo, flag);
    }

    /**
     * Adds or removes the mark named by flag, then applies the same change to the matching recent info.
     * @param appInfo appInfo
     * @param flag flag
     */
    public static void addOrRemoveBottomMark(final ShortcutInfo appInfo, String flag) {
        // Null intent or flag returns before any change, so such items keep their current marks.
        synchronized (MARK_LOCK) {
            if (appInfo == null || appInfo.mIntent == null) {
                return;
            }
            if (flag == null) {
                return;
            }
            if (isAddTruSpaceMarkForDeepShortcut(appInfo, flag)) {
                Logger.info("MarkBitmapUtils", "title = " + appInfo.mIntent + ", is deepshortcut,not add truspace mark!");
                return;
            }

            switchFlagMark(appInfo, flag);
        }
        // Runs after the lock is released; it re-enters addOrRemoveMarkIconInContainer with the
        // recent item, which repeats the same flag change for it.
        addRecentInfoToMark(appInfo, flag);
    }

    /**
     * Each case adds the flag to mBitmaps when its condition holds and removes it otherwise, and
     * recomposes only when the list really changed. The clone mark is never removed here,
     * satellite mode has separate add and remove flags, and unknown flags do nothing.
     */
    private static void switchFlagMark(ShortcutInfo appInfo, String flag) {
        switch (flag) {
            case "add_malicious_mark_flag":
                if (appInfo.mIsMaliciousApp) {
                    if (!appInfo.mBitmaps.contains("add_malicious_mark_flag")) {
                        appInfo.mBitmaps.add("add_malicious_mark_flag");
                        compoundMarkContainerBitmap(appInfo);
                    }
                } else if (appInfo.mBitmaps.remove("add_malicious_mark_flag")) {
                    compoundMarkContainerBitmap(appInfo);
                }
                break;
            case "add_clone_mark_flag":
                if (appInfo.isCloneApp) {
                    if (!appInfo.mBitmaps.contains("add_clone_mark_flag")) {
                        appInfo.mBitmaps.add("add_clone_mark_flag");
                        compoundMarkContainerBitmap(appInfo);
                    }
                }
                break;
            case "add_trustspace_mark_flag":
                if (appInfo.isTrustSpaceApp && TrustSpaceAppManager.getInstance().isTrustSpaceBadgeOn()) {
                    if (!appInfo.mBitmaps.contains("add_trustspace_mark_flag")) {
                        appInfo.mBitmaps.add("add_trustspace_mark_flag");
                        compoundMarkContainerBitmap(appInfo);
                    }
                } else if (appInfo.mBitmaps.remove("add_trustspace_mark_flag")) {
                    compoundMarkContainerBitmap(appInfo);
                }
                break;
            case "add_low_frequency_mark_flag":
                addOrRemoveLowFrequency(appInfo);
                break;
            case "remove_satellite_mode_mark_flag":
                if (appInfo.mBitmaps.remove("add_satellite_mode_mark_flag")) {
                    compoundMarkContainerBitmap(appInfo);
                }
                break;
            case "add_satellite_mode_mark_flag" :
                if (!appInfo.mBitmaps.contains("add_satellite_mode_mark_flag")) {
                    appInfo.mBitmaps.add("add_satellite_mode_mark_flag");
                    compoundMarkContainerBitmap(appInfo);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Walks the ability form host's cached views, keeps only forms of info type 1, and collects
     * child apps of the same package after copying the trust-space, frequency and malicious status
     * onto them. Returns an empty list when the package name is empty or no host views exist.
     */
    private static List<RecommendAppInfo> getSamePackageShortcutInfoListInSuggestion(ShortcutInfo shortcutInfo) {
        List<RecommendAppInfo> resultList = new ArrayList<>();
        List<RecommendAppInfo> compositeList = new CopyOnWriteArrayList<>();
        String packageName = shortcutInfo.getInfoPackageName();
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn("MarkBitmapUtils",
                    "getSamePackageShortcutInfoListInSuggestion packageName is empty");
            return resultList;
        }
        // Any missing link from Launcher to the view map yields null instead of throwing.
        ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> abilityPackageCache = Optional.ofNullable(Launcher.getLauncher())
                .map(Launcher::getAbilityFormHost).map(AbilityFormHost::getViews).orElse(null);
        if (abilityPackageCache == null) {
            Logger.warn("MarkBitmapUtils",
                    "getSamePackageShortcutInfoListInSuggestion cachedAbilityMap is null");
            return resultList;
        }
        for (Map.Entry<LauncherAbilityFormInfo, FormWrapper> entry : abilityPackageCache.entrySet()) {
            LauncherAbilityFormInfo info = entry.getKey();
            if (info.getInfoType() != 1) {
                continue;
            }
            List<RecommendAppInfo> appInfos = Optional.ofNullable(info)
                                                      .map(LauncherAbilityFormInfo::getComposedInfo)
                                                      .map(ComposedAbilitiesInfo::getChildApps).orElse(null);
            if (appInfos == null) {
                continue;
            }
            // The child apps are copied into a reused copy-on-write list before they are iterated
            // and changed.
            compositeList.clear();
            compositeList.addAll(appInfos);
            for (RecommendAppInfo iconInfo : compositeList) {
                if (iconInfo != null && packageName.equals(iconInfo.getPackageName())) {
                    // Status is copied before marks are recomputed, so the child app's marks
                    // follow the source item.
                    iconInfo.isTrustSpaceApp = shortcutInfo.isTrustSpaceApp;
                    iconInfo.setIsFrequencyApp(shortcutInfo.isFrequencyApp());
                    iconInfo.mIsMaliciousApp = shortcutInfo.mIsMaliciousApp;
                    resultList.add(iconInfo);
                }
            }
        }
        compositeList.clear();
        return resultList;
    }

    /**
     * Does nothing when the productivity dock is disabled or the item id is -2.
     */
    private static void addRecentInfoToMark(ShortcutInfo appInfo, String flag) {
        if (!Settings.isProductivityDockEnable() || appInfo.getId() == -2L) {
            return;
        }
        Optional<ShortcutInfo> recentInfo = ProductivityDockRecentData.getRecentInfoByTruly(appInfo);
        if (recentInfo.isPresent()) {
            ShortcutInfo r = recentInfo.get();
            // All four status fields are copied so the recent item's marks are rebuilt from the
            // same state as the source item.
            r.isCloneApp = appInfo.isCloneApp;
            r.isTrustSpaceApp = appInfo.isTrustSpaceApp;
            r.mIsMaliciousApp = appInfo.mIsMaliciousApp;
            r.setIsFrequencyApp(appInfo.isFrequencyApp());
            addOrRemoveMarkIconInContainer(r, flag);
        }
    }

    /**
     * Same add, remove and recompose pattern as switchFlagMark, driven by isFrequencyApp.
     */
    private static void addOrRemoveLowFrequency(ShortcutInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        if (appInfo.isFrequencyApp()) {
            if (!appInfo.mBitmaps.contains("add_low_frequency_mark_flag")) {
                appInfo.mBitmaps.add("add_low_frequency_mark_flag");
                compoundMarkContainerBitmap(appInfo);
            }
        } else if (appInfo.mBitmaps.remove("add_low_frequency_mark_flag")) {
            compoundMarkContainerBitmap(appInfo);
        }
    }

    /**
     * For trust-space apps with the badge on, the malicious status wins: the trust-space flag is
     * dropped while the app is flagged and restored otherwise. Changes the item in place and
     * returns the same object.
     */
    private static ShortcutInfo checkTrustApp(ShortcutInfo appInfo) {
        if (appInfo.isTrustSpaceApp && TrustSpaceAppManager.getInstance().isTrustSpaceBadgeOn()) {
            if (appInfo.mIsMaliciousApp) {
                appInfo.mBitmaps.remove("add_trustspace_mark_flag");
            } else if (!appInfo.mBitmaps.contains("add_trustspace_mark_flag")) {
                appInfo.mBitmaps.add("add_trustspace_mark_flag");
            }
        }
        return appInfo;
    }

    /**
     * Rebuilds mMarkContainerBitmap from the current flag list; every path that changes mBitmaps
     * calls it.
     */
    public static void compoundMarkContainerBitmap(ShortcutInfo appInfo) {
        ShortcutInfo cachedInfo = checkTrustApp(appInfo);
        ArrayList<String> bitmaps = cachedInfo.mBitmaps;
        // Read after checkTrustApp, so the count and order already include any trust-space change.
        int count = bitmaps.size();
        Bitmap[] markBitmaps = new Bitmap[count];
        // Array slots match list positions, so list order sets left-to-right drawing order; an
        // unknown flag leaves a null slot that the drawing loop skips.
        for (int i = 0; i < count; i++) {
            String flag = bitmaps.get(i);
            switch (flag) {
                case "add_malicious_mark_flag":
                    // The wider variant is chosen when the item holds more than one mark.
                    markBitmaps[i] = MaliciousAppHelper.getMaliciousBadgeBitmap(bitmaps.size() > 1);
                    break;
                case "add_clone_mark_flag":
                    markBitmaps[i] = CloneAppManager.getCloneMarkBitmap();
                    break;
                case "add_trustspace_mark_flag":
                    markBitmaps[i] = TrustSpaceAppManager.getTrustSpaceBadge();
                    break;
                case "add_low_frequency_mark_flag":
                    markBitmaps[i] = LowFrequencyAppManager.getLowFrequencyMarkBitmap();
                    break;
                case "add_satellite_mode_mark_flag":
                    markBitmaps[i] = DandelionPatternManager.getInstance().getSatelliteMarkBitmap();
                    break;
                default:
                    break;
            }
        }
        // An empty flag list gives a zero-length array, and both paths then store null.
        if (cachedInfo.mIsMaliciousApp) {
            cachedInfo.mMarkContainerBitmap = getMarkContainerForMaliciousApp(
                    LauncherApplication.getActiveInstance(), markBitmaps);
        } else {
            // Items that are application icons in the dandelion sense get only the first badge
            // rescaled, with no background.
            cachedInfo.mMarkContainerBitmap = getMarkContainerBitmap(LauncherApplication.getActiveInstance(),
                    !cachedInfo.isApplicationIconForDandelion(), markBitmaps);
        }
    }

    /**
     * The instanceof test also rejects a null tag, so views tagged with anything other than a
     * ShortcutInfo give null.
     */
    public static Bitmap getMarkContainerBitmapFromView(TextView appView) {
        if (appView == null || appView.getTag() == null
                || !(appView.getTag() instanceof ShortcutInfo)) {
            return null;
        }

        Object info = appView.getTag();
        return ((ShortcutInfo) info).mMarkContainerBitmap;
    }

    /**
     * Calls addOrRemoveBottomMark rather than addOrRemoveMarkIconInContainer, so the change does
     * not reach further suggestion lists.
     */
    private static void addOrRemoveBottomMarkForSuggestionApps(ShortcutInfo info, String flag) {
        List<RecommendAppInfo> list = getSamePackageShortcutInfoListInSuggestion(info);
        for (RecommendAppInfo appInfo : list) {
            addOrRemoveBottomMark(appInfo, flag);
            if (appInfo == null) {
                continue;
            }
            View view = appInfo.getIconView();
            if (view == null) {
                continue;
            }
            // postInvalidate can be called off the UI thread and makes the icon view redraw with
            // its new marks.
            view.postInvalidate();
        }
    }
}
