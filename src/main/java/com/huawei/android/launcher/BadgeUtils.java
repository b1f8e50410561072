package com.huawei.android.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.launcher.abilityform.composite.core.RecommendAppInfo;
import com.huawei.android.launcher.abilityform.composite.core.Utils;
import com.huawei.android.launcher.abilityform.view.AbilityFormContentView;
import com.huawei.android.launcher.badge.BadgeIconInfo;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderCalculator;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.model.RectSize;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.Locale;

/**
 * 给桌面icon添加角标和标记的工具类
 */
public class BadgeUtils {
    /**
     * Extra scale for icons shrunk by their container. It returns 1 for a null view, a missing
     * card-folder calculator, or a composed ability form tag that is not a RecommendAppInfo.
     */
    public static float getBadgeExtraIconScale(View view) {
        if (view == null) {
            return 1F;
        }
        if (CardFolderUtils.isInCardFolder(view)) {
            CardFolderCalculator cardFolderCalculator = CardFolderUtils.getCardFolderCalculatorByTextView(view);
            if (cardFolderCalculator == null) {
                return 1F;
            }
            return cardFolderCalculator.getCardFolderIconScale();
        } else if (Utils.isAppInComposedAbilityFormView(view)) {
            Object tag = view.getTag();
            if (tag instanceof RecommendAppInfo) {
                RecommendAppInfo recommendAppInfo = (RecommendAppInfo) tag;
                return recommendAppInfo.getIconViewScale();
            }
        }
        return 1F;
    }

    private static int getTranslateX(int cellWidth, int iconSize, BadgeIconInfo badgeIconInfo,
            float iconScale, View view) {
        RectSize scaledRectSize = new RectSize((int) (badgeIconInfo.getBitmap().getWidth() * iconScale),
                (int) (badgeIconInfo.getBitmap().getHeight() * iconScale));

        // 区域比计算在最小和最大范围内
        float scaledIconSize = iconSize * 0.9F;
        float part = scaledRectSize.getHeight() * 0.33333334F;
        float availableWidth = cellWidth - scaledIconSize;
        float marginH = availableWidth / 2.0F;
        float margin = DataProcessUtil.getMinValue(marginH - part, 0.0F);

        // In card folders the calculator supplies the overflow and no overhang correction is used.
        if (CardFolderUtils.isInCardFolder(view)) {
            CardFolderCalculator cardFolderCalculator = CardFolderUtils.getCardFolderCalculatorByTextView(view);

            if (cardFolderCalculator != null) {
                part = cardFolderCalculator.getCardFolderMarkExtra();
            }
            margin = 0.0F;
        }
        float translationX;
        if (!RtlUtil.isRtl(LauncherApplication.getActiveInstance().getResources())) {
            float markWidth = badgeIconInfo.getBitmap().getWidth() * iconScale;
            // For left-to-right layouts the mark's right edge sits part past the icon's right
            // edge, then is pulled back by the overhang. With cellWidth 100, iconSize 100, a 30x30
            // mark and both scales 1: scaledIconSize 90, part 10, marginH 5 and margin -5 (the
            // lesser of -5 and 0), so 5 + 90 - 30 + 10 - 5 = 70 and the mark ends at 100.
            translationX = marginH + scaledIconSize - markWidth + part - Math.abs(margin)
                    + (1.0F - badgeIconInfo.getScale()) * markWidth / 2.0F;
        } else {
            float badgeScale = badgeIconInfo.getScale();
            // Badge scales outside [0, 1] fall back to 1. Float.compare treats NaN as greater than
            // 1.0, so NaN also becomes 1.
            if (Float.compare(badgeIconInfo.getScale(), 1.0F) > 0
                    || Float.compare(badgeIconInfo.getScale(), 0.0F) < 0) {
                badgeScale = 1.0F;
            }
            translationX = marginH - part + Math.abs(margin)
               + (1.0F - badgeScale) * scaledRectSize.getWidth() / 2.0F;
        }
        return (int) translationX;
    }

    public static void drawMarkOnBottomWithScale(Canvas canvas, View view, Bitmap bitmap,
            boolean isMultipleCanvas, float scale) {
        if (bitmap == null || view == null) {
            return;
        }
        // Only launcher text views backed by a ShortcutInfo get a bottom mark.
        if (!(view instanceof BubbleTextView)) {
            return;
        }
        BubbleTextView btv = (BubbleTextView) view;
        if (!(btv.getTag() instanceof ShortcutInfo)) {
            return;
        }

        float iconScale = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance())
                .getIconScale();
        int cellWidth = btv.getIconSize();
        // In split screen both the scale and the size used for placement are replaced with
        // split-screen values.
        if (btv.isSplitScreen()) {
            iconScale = btv.getSplitScreenIconScale();
            cellWidth = (int) CellNumCalculator.getInstance(LauncherApplication.getActiveInstance())
                    .getSplitScreenIconSize(cellWidth);
        }
        BadgeIconInfo badgeIconInfo = new BadgeIconInfo()
                .setTopGap(btv.getPaddingTop()).setBitmap(bitmap)
                .setScale(scale).setIconScale(iconScale);

        // Multiple-canvas drawing anchors the mark to the icon box. Otherwise the whole view width
        // is used as the cell.
        if (isMultipleCanvas) {
            drawMarkOnBottomWithScaleInner(canvas, btv, badgeIconInfo, cellWidth);
        } else {
            drawMarkOnBottomWithScaleInner(canvas, btv, btv.getWidth(), badgeIconInfo,
                    cellWidth);
        }
    }

    public static void drawMarkOnBottomWithScaleForView(Canvas canvas, View view, Bitmap bitmap,
                                                   int cellWidth, float scale) {
        if (canvas == null || bitmap == null || view == null) {
            return;
        }

        float iconScale = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance())
                .getIconScale();
        BadgeIconInfo badgeIconInfo = new BadgeIconInfo().setTopGap(view.getPaddingTop())
                .setBitmap(bitmap)
                .setScale(scale)
                .setIconScale(iconScale);
        drawMarkOnBottomWithScaleInner(canvas, view, view.getWidth(), badgeIconInfo, cellWidth);
    }

    /**
     * 为图标添加底部标记图片，支持缩放
     */
    private static void drawMarkOnBottomWithScaleInner(Canvas canvas, View view, int cellWidth,
            BadgeIconInfo badgeIconInfo, int iconSize) {
        if (badgeIconInfo == null) {
            return;
        }
        float iconScale = badgeIconInfo.getIconScale();
        boolean isInCardFolder = CardFolderUtils.isInCardFolder(view);

        // 区域比计算在最小和最大范围内
        int scaledIconSize = (int) (iconSize * 0.9F);
        float iconViewScale = getMarkOnBottomExtraIconScale(view, badgeIconInfo, iconSize, iconScale);
        float newIconScale = iconScale * iconViewScale;
        iconScale = newIconScale;
        int scaledMarkHeight = (int) (badgeIconInfo.getBitmap().getHeight() * iconScale);
        int topGap = Math.max(badgeIconInfo.getTopGap(), 0);

        int maxMarkHeight = scaledMarkHeight;
        // The mark drops 20% of its height below the icon area, less any overhang beyond the cell
        // margin.
        int markExtra = (int) (0.2F * maxMarkHeight);
        int extraY = (int) DataProcessUtil.getMinValue(
                (cellWidth - scaledIconSize) / 2.0F - markExtra, 0.0F);
        int offsetY = 0;
        // Outside card folders the mark follows the view's top padding. In card folders the
        // calculator's extra replaces the 20% markExtra, and the overhang is dropped.
        if (!isInCardFolder) {
            offsetY = topGap;
        } else {
            CardFolderCalculator cardFolderCalculator = CardFolderUtils.getCardFolderCalculatorByTextView(view);

            if (cardFolderCalculator != null) {
                // 获取卡片文件夹中标记的额外高度
                markExtra = cardFolderCalculator.getCardFolderMarkExtra();
            }

            extraY = 0;
        }
        // 处理x
        int left = getTranslateX(cellWidth, iconSize, badgeIconInfo,
                newIconScale, view);
        left = getValidTranslateValue(left);

        // 图标区域底部比计算
        int translationY = (int) (offsetY
                + ((isInCardFolder ? view.getHeight() : iconSize) - scaledIconSize) / 2.0F
                + scaledIconSize - maxMarkHeight + markExtra - Math.abs(extraY)
                + (1.0F - badgeIconInfo.getScale()) * maxMarkHeight / 2.0F);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // save/restore keeps this translate and scale from leaking into later drawing on the same
        // canvas.
        canvas.save();

        canvas.translate(left, translationY); // tranlate x,y坐标轴
        canvas.scale(newIconScale * badgeIconInfo.getScale(),
                newIconScale * badgeIconInfo.getScale());
        if (isInCardFolder) {
            // Card-folder marks are drawn through the density-aware helper instead of drawBitmap.
            CardFolderUtils.drawDisplayDensityBitmap(LauncherApplication.getActiveInstance(), badgeIconInfo.getBitmap(),
                    canvas, paint);
        } else {
            canvas.drawBitmap(badgeIconInfo.getBitmap(), 0, 0, paint);
        }
        canvas.restore();
    }

    /**
     * Scale factor applied on top of iconScale so bottom marks fit small containers.
     */
    private static float getMarkOnBottomExtraIconScale(View view, BadgeIconInfo badgeIconInfo, int iconSize, float iconScale) {
        float iconViewScale = getBadgeExtraIconScale(view);
        boolean isInCardFolder = CardFolderUtils.isInCardFolder(view);
        boolean isComposedAbilityApp = Utils.isAppInComposedAbilityFormView(view);
        int fixedWidth = 0;
        if (isComposedAbilityApp) {
            fixedWidth = iconSize;
        } else {
            fixedWidth = (int) (iconSize * 0.9F);
        }
        // Only in card folders and composed ability forms, the mark is shrunk so its scaled width
        // fits fixedWidth. A 100 px mark with iconScale 1 and fixedWidth 72 gets 72 / 100 / 1 =
        // 0.72.
        if ((isInCardFolder || isComposedAbilityApp)
                && (int) (badgeIconInfo.getBitmap().getWidth() * iconScale * iconViewScale) > fixedWidth) {
            iconViewScale = (float) fixedWidth / badgeIconInfo.getBitmap().getWidth()
                    / iconScale;
        }
        return iconViewScale;
    }

    private static void drawMarkOnBottomWithScaleInner(Canvas canvas, View view,
            BadgeIconInfo badgeIconInfo, int iconSize) {
        if (badgeIconInfo == null || view == null) {
            return;
        }

        float iconScale = badgeIconInfo.getIconScale();
        boolean isInCardFolder = CardFolderUtils.isInCardFolder(view);

        // 计算区域比计算在最小和最大范围内
        float iconViewScale = getMarkOnBottomExtraIconScale(view, badgeIconInfo, iconSize, iconScale);
        float newIconScale = iconScale * iconViewScale;
        iconScale = newIconScale;
        int scaledMarkHeight = (int) (badgeIconInfo.getBitmap().getHeight() * iconScale);
        int scaledMarkWidth = (int) (badgeIconInfo.getBitmap().getWidth() * iconScale);
        int topGap = Math.max(badgeIconInfo.getTopGap(), 0);
        int extraY = 0;
        if (!isInCardFolder) {
            extraY = topGap;
        }

        // 图标区域底部比计算
        int left = view.getWidth() - (view.getWidth() - iconSize) / 2
                - scaledMarkWidth;
        int top = iconSize - scaledMarkHeight + extraY;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.save();
        // 坐标系平移，变换
        canvas.translate(left, top);
        canvas.scale(newIconScale * badgeIconInfo.getScale(),
                newIconScale * badgeIconInfo.getScale());
        if (isInCardFolder) {
            CardFolderUtils.drawDisplayDensityBitmap(LauncherApplication.getActiveInstance(), badgeIconInfo.getBitmap(),
                    canvas, paint);
        } else {
            canvas.drawBitmap(badgeIconInfo.getBitmap(), 0, 0, paint);
        }
        canvas.restore();
    }

    public static void drawMarkOnTopWithScale(Canvas canvas, View view,
            BadgeIconInfo badgeIconInfo, int cellWidth, boolean isInscribedIcon) {
        if (canvas == null || view == null || badgeIconInfo == null
                || badgeIconInfo.getBitmap() == null) {
            return;
        }

        // Out-of-range badge scales draw at 1, the same rule as for the bottom mark.
        float iconViewScale = badgeIconInfo.getScale();
        if (Float.compare(badgeIconInfo.getScale(), 1.0F) > 0
                || Float.compare(badgeIconInfo.getScale(), 0) < 0) {
            iconViewScale = 1.0F;
        }
        float iconScale = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance()).getIconScale();
        // In split screen this container scale is discarded along with the base scale.
        iconScale = iconScale * getBadgeExtraIconScale(view);
        if (view instanceof BubbleTextView) {
            BubbleTextView btv = (BubbleTextView) view;
            if (btv.isSplitScreen()) {
                iconScale = btv.getSplitScreenIconScale();
                cellWidth = (int) CellNumCalculator.getInstance(LauncherApplication.getActiveInstance())
                        .getSplitScreenIconSize(iconScale);
            }
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.save();
        boolean isInCardFolder = CardFolderUtils.isInCardFolder(view);
        Point point = calculateIconTranslate(cellWidth, view, badgeIconInfo, isInscribedIcon, iconScale, isInCardFolder);

        // Runs after the regular placement so ability form icons can override the point.
        setXiaoYiBadgeTranslate(point, view, badgeIconInfo.getBitmap(), iconScale * iconViewScale);
        // 坐标系平移，变换
        canvas.translate(point.x, point.y);
        canvas.scale(iconScale * iconViewScale, iconScale * iconViewScale);
        if (isInCardFolder) {
            CardFolderUtils.drawDisplayDensityBitmap(LauncherApplication.getActiveInstance(), badgeIconInfo.getBitmap(),
                    canvas, paint);
        } else {
            canvas.drawBitmap(badgeIconInfo.getBitmap(), 0, 0, paint);
        }
        canvas.restore();
    }

    private static void setXiaoYiBadgeTranslate(Point point, View view, Bitmap bitmap, float iconScale) {
        if (!(view instanceof BubbleTextView)) {
            return;
        }
        if (view.getParent() != null && view.getParent().getParent() != null
                && view.getParent().getParent() instanceof AbilityFormContentView) {
            Context context = view.getContext();
            int distance = 0;
            if (context != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    distance = (int) (resources.getDimensionPixelSize(R.dimen.xiao_yi_badge_translate) * iconScale);
                }
            }
            BubbleTextView btv = (BubbleTextView) view;
            int iconSize = btv.getIconSize();
            // Inside an AbilityFormContentView this replaces the computed point. The mark is
            // placed at the icon's top-right corner, inset by distance on both axes. distance
            // stays 0 when no context or resources are available.
            point.set((int) ((btv.getWidth() - iconSize) / 2 + iconSize
                    - bitmap.getWidth() * iconScale - distance),
                    (btv.getHeight() - iconSize) / 2 + distance);
        } else {
            Logger.info("BadgeUtils ", "setXiaoYiBadgeTranslate view is not in");
        }
    }

    private static int getValidTranslateValue(int value) {
        return DataProcessUtil.getMaxValue(value, 0);
    }

    private static Point calculateIconTranslate(int cellWidth, View view,
            BadgeIconInfo badgeIconInfo, boolean isInscribedIcon, float iconScale,
            boolean isInCardFolder) {
        RectSize scaledRectSize = new RectSize((int) (badgeIconInfo.getBitmap().getWidth() * iconScale),
                (int) (badgeIconInfo.getBitmap().getHeight() * iconScale));

        float viewScale = badgeIconInfo.getVisibleIconScale();

        // 区域比计算在最小和最大范围内
        int scaledCellWidth = (int) (cellWidth * viewScale);
        // A CardFolder view keeps the unscaled cell width.
        if (view instanceof CardFolder) {
            scaledCellWidth = cellWidth;
        }
        int part = (int) (scaledRectSize.getHeight() * 0.33333334F);
        int availableWidth = view.getWidth() - scaledCellWidth;
        int margin = availableWidth / 2 - part;
        margin = DataProcessUtil.getMinValue(margin, 0);
        int scaledPadding = 0;
        if (view.getPaddingTop() > 0) {
            scaledPadding = view.getPaddingTop();
        }

        // Composed ability form apps shift the overhang by one more pixel.
        if (Utils.isAppInComposedAbilityFormView(view)) {
            margin--;
        }

        // In card folders the calculator's extra replaces part, and neither overhang nor top
        // padding applies.
        if (isInCardFolder) {
            CardFolderCalculator cardFolderCalculator = CardFolderUtils
                    .getCardFolderCalculatorByTextView(view);

            if (cardFolderCalculator != null) {
                part = cardFolderCalculator.getCardFolderMarkExtra();
            }
            margin = 0;
            scaledPadding = 0;
        }

        float badgeadScale = badgeIconInfo.getScale();
        if (Float.compare(badgeIconInfo.getScale(), 1.0F) > 0
                || Float.compare(badgeIconInfo.getScale(), 0) < 0) {
            badgeadScale = 1.0F;
        }
        int translationX = 0;
        if (isInscribedIcon) {
            if (RtlUtil.isRtl(view.getContext().getResources())) {
                translationX = (int) (availableWidth / 2.0F
                        +  (1.0F - badgeadScale) * scaledRectSize.getWidth()
                        / 2.0F) - part;
            } else {
                // Inscribed icons put the mark on the right in left-to-right layouts and on the
                // left in right-to-left ones. Non-inscribed icons use the mirrored formulas. With
                // view width 120, cellWidth 100, viewScale 1 and a 30x30 mark: part 10,
                // availableWidth 20, margin 0, so x = 10 + 100 - 30 + 10 = 90 and the mark ends at
                // the view's right edge.
                translationX = (int) (availableWidth / 2.0F + (1.0F - badgeadScale)
                        * scaledRectSize.getWidth()
                        / 2.0F)
                        + scaledCellWidth - scaledRectSize.getWidth() + part - Math
                        .abs(margin);
            }
        } else {
            if (RtlUtil.isRtl(view.getContext().getResources())) {
                translationX = (int) (availableWidth / 2.0F + (1.0F - badgeadScale)
                        * scaledRectSize.getWidth()
                        / 2.0F)
                        + scaledCellWidth - scaledRectSize.getWidth() + part - Math
                        .abs(margin);
            } else {
                translationX = (int) (availableWidth / 2.0F + (1.0F - badgeadScale)
                        * scaledRectSize.getWidth()
                        / 2.0F) - part;
            }
        }
        // Wrappers and card-folder items centre the icon on the whole view height; other views
        // centre it on the cell width.
        int translationHeight = (view instanceof BubbleTextViewWrapper) || isInCardFolder
                ? view.getHeight() : cellWidth;

        // The mark is lifted by part, a third of its height, above the top of the centred icon.
        // Offsets below zero are passed through getValidTranslateValue.
        int translationY = (int) ((translationHeight - scaledCellWidth) / 2.0F
                + (1.0F - badgeadScale) * scaledRectSize.getHeight() / 2.0F)
                + scaledPadding - part;
        translationX = getValidTranslateValue(translationX);
        translationY = getValidTranslateValue(translationY);
        return new Point(translationX, translationY);
    }

    /**
     * 为图标添加右上角标记图片，不进行缩放
     */
    public static void drawMarkOnTop(Canvas canvas, View view, Bitmap bitmap, int cellWidth,
            boolean isInscribedIcon) {
        // Scale 1 means the mark is drawn at icon scale without extra shrinking.
        BadgeIconInfo badgeIconInfo = new BadgeIconInfo().setScale(1).setBitmap(bitmap);
        drawMarkOnTopWithScale(canvas, view, badgeIconInfo, cellWidth, isInscribedIcon);
    }

    /**
     * 为快捷方式info的图标添加右下角的标签图片
     *
     * @param shortcutInfo 快捷方式信息
     */
    public static Bitmap getIconWithBottomMark(ShortcutInfo shortcutInfo) {
        Bitmap icon = getIconWithBottomMark(shortcutInfo, true);
        return IconBitmapUtils
                .zoomIfNeed(icon, Utilities.getBigIconSize());
    }

    /**
     * 为快捷方式info的图标添加右下角的标签图片
     *
     * @param shortcutInfo 快捷方式信息
     */
    public static Bitmap getIconWithBottomMark(ShortcutInfo shortcutInfo, boolean isPersistence) {
        return getIconWithBottomMark(shortcutInfo, null, null, isPersistence);
    }

    public static Bitmap getIconWithBottomMark(ShortcutInfo shortcutInfo,
            Drawable defaultDrawable, Context context, boolean isPersistence) {
        if (shortcutInfo == null) {
            return null;
        }

        Bitmap result = null;
        if (DynamicIconManager.isDynamicIcon(shortcutInfo)) {
            result = IconBitmapUtils.getIconFromIconCacheFirst(shortcutInfo);
        } else if (defaultDrawable == null || context == null) {
            result = shortcutInfo.getIcon();
        } else {
            result = Utilities.createIconBitmap(defaultDrawable, context, 1);
        }

        Bitmap badgeBitmap = null;
        // Persisted icons reuse the stored container bitmap. Otherwise the clone/trust/dandelion
        // container is built fresh.
        if (isPersistence) {
            badgeBitmap = shortcutInfo.mMarkContainerBitmap;
        } else {
            badgeBitmap = getCloneOrTrustAppMark(shortcutInfo);
        }

        // With an unusable icon or no mark, the icon is returned unchanged.
        if (!GraphicUtil.isBitmapLegal(result) || badgeBitmap == null) {
            return result;
        }

        // The mark is drawn only for restricted apps in student mode or when the mark container is
        // enabled. It is drawn onto a new ARGB_8888 copy, so result is not painted on.
        if ((RestrictedAppUtilities.getStudentMode() && shortcutInfo.isRestrictedApp())
                || shortcutInfo.isShowMarkContainer()) {
            Bitmap bmp = Bitmap
                    .createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(result, 0, 0, new Paint());
            BadgeIconInfo badgeIconInfo = new BadgeIconInfo();
            badgeIconInfo.setTopGap(0).setBitmap(badgeBitmap).setIconScale(1);
            // The icon width serves as both cell and icon size, so the mark lands in the
            // bottom-right of the square icon.
            drawMarkOnBottom(canvas, result.getWidth(), badgeIconInfo, result.getWidth());
            return bmp;
        } else {
            return result;
        }
    }

    public static void drawMarkOnBottom(Canvas canvas, View view, Bitmap bitmap) {
        drawMarkOnBottomWithScale(canvas, view, bitmap, false, 1.0F);
    }

    private static void drawMarkOnBottom(Canvas canvas, int cellWidth, BadgeIconInfo badgeIconInfo,
            int cellWidth1) {
        // Bottom marks built into icon bitmaps are always drawn at full badge scale.
        badgeIconInfo.setScale(1.0F);
        drawMarkOnBottomWithScaleInner(canvas, null, cellWidth, badgeIconInfo, cellWidth1);
    }

    /**
     * 为应用icon角标bitmap新建container
     */
    public static Bitmap getCloneOrTrustAppMark(ShortcutInfo info) {
        if (info == null) {
            return null;
        }

        Bitmap badgeBitmap = null;
        // Precedence is clone mark, then trust space (only when its badge is on), then dandelion.
        if (info.isCloneApp) {
            badgeBitmap = CloneAppManager.getCloneMarkBitmap();
        }
        // 没有克隆标记时，根据可信空间或蒲公英应用配置标记
        if (badgeBitmap == null) {
            if (info.isTrustSpaceApp && TrustSpaceAppManager.getInstance().isTrustSpaceBadgeOn()) {
                badgeBitmap = TrustSpaceAppManager.getTrustSpaceBadge();
            } else if (info.isApplicationIconForDandelion()) {
                badgeBitmap = DandelionPatternManager.getInstance().getSatelliteMarkBitmap();
            }
        }
        // 创建角标容器图片
        if (badgeBitmap != null) {
            Bitmap[] markBitmaps = new Bitmap[] {badgeBitmap};
            // 蒲公英应用的标记不显示背景
            boolean isShowBackground = !(info.isApplicationIconForDandelion());
            // Malicious apps get their own container, and the background flag is ignored.
            if (info.mIsMaliciousApp) {
                return MarkBitmapUtils.getMarkContainerForMaliciousApp(LauncherApplication.getActiveInstance(),
                        markBitmaps);
            }
            return MarkBitmapUtils.getMarkContainerBitmap(LauncherApplication.getActiveInstance(), isShowBackground,
                    markBitmaps);
        }
        return null;
    }

    public static void updateMarkBitmapForAppsView(View view, ShortcutInfo shortcutInfo, String packageName,
            String flag){
        if (shortcutInfo == null || view == null || TextUtils.isEmpty(flag) || TextUtils.isEmpty(packageName)) {
            return;
        }
        if (!packageName.equals(shortcutInfo.getInfoPackageName())) {
            return;
        }
        // Only these two flags trigger a redraw. Other flags are ignored.
        if (TextUtils.equals(flag, "add_malicious_mark_flag") ||
                TextUtils.equals(flag, "add_trustspace_mark_flag")) {
            // invalidate is only valid on the UI thread. Other threads must use postInvalidate.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                view.invalidate();
            } else {
                view.postInvalidate();
            }
            Logger.info("BadgeUtils ", String.format(Locale.ROOT,
                    "updateMarkBitmapForAppsView shortcutInfo = %s, %s, %s",
                    shortcutInfo, shortcutInfo.getUser(), flag));
        }
    }

    public static void reloadBadgeBitmap(Launcher launcher, boolean isDefaultReload, ShortcutInfo shortcutInfo) {
        // Non-foldable devices reload only on a default reload.
        if (!FoldDeviceManager.isFoldable() && !isDefaultReload) {
            return;
        }

        // Only an existing, non-recycled unread bitmap with a nonzero count is regenerated.
        if (shortcutInfo == null || shortcutInfo.getUnreadCount() == 0 || shortcutInfo.getUnReadNumBitmap() == null
                || shortcutInfo.getUnReadNumBitmap().isRecycled()) {
            return;
        }
        long reloadTimeStart = System.currentTimeMillis();
        // The old bitmap is detached before the new one is built from the same count.
        shortcutInfo.setUnReadNumBitmap(null);
        Bitmap badgeBitmap = Utilities.getNum(launcher, shortcutInfo.getUnreadCount());
        if (LauncherLayoutManager.ENABLE_DEBUG) {
            Logger.info("BadgeUtils ", String
                    .format(Locale.ENGLISH, "reload badge bitmap cost=%d",
                            System.currentTimeMillis() - reloadTimeStart));
        }
        shortcutInfo.setUnReadNumBitmap(badgeBitmap);
    }
}
