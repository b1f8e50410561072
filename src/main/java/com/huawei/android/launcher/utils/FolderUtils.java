/*
 * Static helpers for launcher folders and card folders. They sort folder shortcuts by screen and
 * cell position, and size icons against the visible width of the theme's icon mask, which is
 * computed once into a static cache that clearEdgeSize resets. They also recolor bitmap drawables
 * pixel by pixel. Other helpers reach the open folder through Launcher.getLauncher() and the
 * workspace to report its info, show or animate its shade, and ask the decision engine manager to
 * broadcast; these return quietly when the launcher, workspace or open folder is absent. One more
 * helper decides whether a card folder shows its paging animation.
 */
package com.huawei.android.launcher.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.huawei.android.content.res.ResourcesEx;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.decision.DsEngineManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * FolderUtils
 */
public class FolderUtils {
    /**
     * Value indicating that the effective size inside an icon is not calculated
     * or supported
     */
    private static final int NOT_SUPPORT_EFFECTIVE_VISIBLE_WIDTH = 0;
    /**
     * Scales the requested size before it is combined with the mask width; e.g. size 100 gives
     * (int) (0.86 * 100) = 86.
     */
    private static final float ICON_VISIBLE_AREA_FACTOR = 0.86f;
    /**
     * Cached mask visible width. -1 means not yet computed. 0
     * (NOT_SUPPORT_EFFECTIVE_VISIBLE_WIDTH) means no visible area was found, so sizes pass through
     * unchanged. Any positive value is reused until clearEdgeSize runs.
     */
    private static int sEffectiveVisibleWidth = -1;

    /**
     * 对指定的快捷方式列表 list 根据其在屏幕中的位置进行排序。
     * 排序依据为快捷方式的屏幕 ID、单元格的 Y 坐标和 X 坐标。优先级依次降低。
     *
     * @param list 待排序的快捷方式列表
     */
    public static void sortFolderShortcuts(List<ShortcutInfo> list) {
        if (CollectionUtil.isListEmpty(list)) {
            return;
        }
        // Nulls sort after all non-null items. Each item is keyed as screenId * 100 + cellY * 10 +
        // cellX; e.g. screen 1 at cellX 3, cellY 2 gives 100 + 20 + 3 = 123, which sorts before
        // screen 2 at cell (0, 0), keyed 200.
        Collections.sort(list, (lhs, rhs) -> {
            if (lhs == null && rhs == null) {
                return 0;
            } else if (lhs == null) {
                return 1;
            } else if (rhs == null) {
                return -1;
            }
            final long scale = 100L;
            final int othRate = 10;
            int lVal = (int) (lhs.getScreenId() * scale + lhs.getCellY() * othRate
                    + lhs.getCellX());
            int rVal = (int) (rhs.getScreenId() * scale + rhs.getCellY() * othRate
                    + rhs.getCellX());
            return Integer.compare(lVal, rVal);
        });
    }

    // Not shrink an icon and does not aligned to the edge.
    public static int calculateIconSizeNotEdge(Context context, int size) {
        return calculateIconSizeNotEdge(context, size, false);
    }
    /**
     * Method to calculate the size of adaptive icons
     *
     * @param context context
     * @param size size
     * @param isBlur isBlur
     * @return icon size
     */
    public static int calculateIconSizeNotEdge(Context context, int size, boolean isBlur) {
        if (context == null || context.getResources() == null) {
            return size;
        }
        // Once computed, the width is reused whatever isBlur is, so the first computation decides
        // which mask supplies it.
        if (sEffectiveVisibleWidth == NOT_SUPPORT_EFFECTIVE_VISIBLE_WIDTH) {
            return size;
        }

        // To avoid the repeating calculation effectiveVisibleWidth
        if (sEffectiveVisibleWidth > 0) {
            return DataProcessUtil.getMaxValue((int) (ICON_VISIBLE_AREA_FACTOR * size), sEffectiveVisibleWidth);
        }

        int widthWithVisibleArea = 0;
        Resources res = context.getResources();
        // Lookup falls back from the theme's icon_mask.png (skipped when blurring) to
        // icon_mask_all.png, then to the bundled icon_mask drawable.
        Drawable iconMask = isBlur ? null : ResourcesEx.getThemeDrawableByName(res, "icon_mask.png");
        if (iconMask == null) {
            iconMask = ResourcesEx.getThemeDrawableByName(res, "icon_mask_all.png");
            if (iconMask == null) {
                iconMask = res.getDrawable(R.drawable.icon_mask);
            }
        }
        iconMask = Utilities.scaleThemeDrawable(context, iconMask);

        // Only a BitmapDrawable mask yields a bitmap; any other drawable type leaves null for
        // getIconEffectiveVisibleArea.
        Bitmap iconMaskBitmap = null;
        if (iconMask instanceof BitmapDrawable) {
            iconMaskBitmap = ((BitmapDrawable) iconMask).getBitmap();
        }
        Rect iconMaskRect = IconBitmapUtils.getIconEffectiveVisibleArea(iconMaskBitmap);

        if (iconMaskRect != null) {
            widthWithVisibleArea = iconMaskRect.width();
        }
        // Cached even when no rect was found. In that case 0 is stored, and this call and later
        // ones return size unchanged.
        sEffectiveVisibleWidth = widthWithVisibleArea;
        if (iconMaskRect != null) {
            size = DataProcessUtil.getMaxValue((int) (ICON_VISIBLE_AREA_FACTOR * size), widthWithVisibleArea);
        }

        return size;
    }

    /**
     * 判断 当前是否在文件夹中，或者在卡片中。
     *
     * @return 如果在文件夹中，或者在卡片中，则返回 true；否则返回 false。
     */
    public static boolean isInFolder() {
        ItemInfo folderOpenInfo = FolderUtils.getOpenFolderInfo();
        // A missing launcher, workspace or open folder yields null info and so false; otherwise
        // only item types 2 and 3 count.
        return folderOpenInfo != null
                && (folderOpenInfo.getItemType() == 2
                || folderOpenInfo.getItemType() == 3);
    }

    /**
     * 获得当前文件夹/卡片的 FolderInfo。
     *
     * @return FolderInfo 当前文件夹/卡片的 FolderInfo
     */
    public static FolderInfo getOpenFolderInfo() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return null;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return null;
        }
        Folder openFolder = workspace.getOpenFolder();
        if (openFolder == null) {
            return null;
        }
        return openFolder.getInfo();
    }

    /**
     * 给定的 Drawable 上应用颜色。
     *
     * @param source 输入的 Drawable
     * @param color  应用的颜色
     * @param colour 是否覆盖颜色
     * @return 应用颜色后的 Drawable
     */
    public static Drawable tintColorOnDrawable(Drawable source, int color, boolean colour) {
        // The source comes back untouched when it is not a BitmapDrawable, when there is no
        // launcher context, when the bitmap has no area, or when the new bitmap cannot be
        // allocated.
        if (!(source instanceof BitmapDrawable)) {
            return source;
        }
        Context context = Launcher.getLauncher();
        if (context == null) {
            return source;
        }

        Bitmap sourceBitmap = ((BitmapDrawable) source).getBitmap();
        int sourceWidth = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();

        if (sourceWidth <= 0 || sourceHeight <= 0) {
            return source;
        }

        Optional<Bitmap> optionalBitmap = IconBitmapUtils.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
        if (!optionalBitmap.isPresent()) {
            return source;
        }
        Bitmap bitmap = optionalBitmap.get();
        int[] sourceColor = new int[sourceWidth * sourceHeight];
        sourceBitmap.getPixels(sourceColor, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int targetRed = Color.red(color);
        int targetGreen = Color.green(color);
        int targetBlue = Color.blue(color);
        // With colour true, each pixel keeps its own alpha and takes the target RGB. Otherwise
        // pixels with alpha below 50 stay as they are and all others become color outright, alpha
        // included; e.g. alpha 30 is kept and alpha 200 is replaced.
        int[] finalPixels = Arrays.stream(sourceColor).map(pixel -> {
            return colour ? coverColor(pixel, targetRed, targetGreen, targetBlue) : (Color.alpha(
                    pixel) < 50 ? pixel : color);
        }).toArray();
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(finalPixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight, true, null);
        // Detaches the canvas from the bitmap that the new drawable wraps.
        canvas.setBitmap(null);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private static int coverColor(int sourcePixel, int red, int green, int blue) {
        return Color.argb(Color.alpha(sourcePixel), red, green, blue);
    }

    /**
     * 通知卡片大文件夹是否触发停留态。
     */
    public static void notifyCardFolderTriggerToDs() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        DsEngineManager dsProviderManager = launcher.getDsProviderManager();
        if (dsProviderManager == null) {
            return;
        }
        // Broadcasts only when the decision engine reports that the large folder needs a trigger.
        if (!dsProviderManager.isLargeFolderNeedTrigger()) {
            return;
        }
        dsProviderManager.sendDsBroadcast(true, true);
    }

    /**
     * 在open folder弹出时，立即显示阴影。
     */
    public static void showOpenFolderShade() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return;
        }
        Folder openFolder = launcher.getWorkspace().getOpenFolder();
        // Requires the open folder to have an animator as well as a background; alpha 255 makes
        // the shade fully opaque at once.
        if (openFolder == null || openFolder.getAnimator() == null || openFolder.getBackGroundDrawable() == null) {
            return;
        }
        openFolder.getBackGroundDrawable().setAlpha(255);
    }

    /**
     * 在open folder弹出时，开启阴影动画。
     */
    public static void startOpenFolderShadeAnimation() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return;
        }
        Folder openFolder = launcher.getWorkspace().getOpenFolder();
        if (openFolder == null || openFolder.getAnimator() == null) {
            return;
        }
        openFolder.getAnimator().start();
    }

    /**
     * Whether to display the paging animation of the card
     *
     * @param folderIcon folderIcon
     * @return true or false
     */
    public static boolean isShowCardFolderIconAnim(FolderIcon folderIcon) {
        if (!(folderIcon instanceof CardFolder)) {
            return false;
        }
        // Only card folders qualify. On a pad-like display or a non-square grid, the animation
        // shows once the folder holds at least maxX * maxY items, e.g. 6 items in a 2 x 3 grid. A
        // square grid on other displays returns false.
        if (FoldDeviceManager.isDisplayLikePad()
                || folderIcon.getCardFolderMaxCountX() != folderIcon.getCardFolderMaxCountY()) {
            return folderIcon.getFolder().getItemCount()
                    >= folderIcon.getCardFolderMaxCountX() * folderIcon.getCardFolderMaxCountY();
        }
        return false;
    }

    /**
     * 清除已经缓存的图标边缘值。
     */
    public static void clearEdgeSize() {
        // Makes the next calculateIconSizeNotEdge call recompute the mask width.
        sEffectiveVisibleWidth = -1;
    }
}
