/*
 * Builds and caches the drawables that card folders draw, all held in static fields shared across
 * the process. Per-size backgrounds are keyed by a "width*height" string, and each key has two
 * drawables over one rounded-corner bitmap. Besides those there is a fold icon background with its
 * measured corner radius, and an empty preview drawable. Each is built lazily from theme resources
 * through a chain of fallbacks: a nine-patch inside the theme icon zip, then the centre pixel
 * colour of a theme image, then a colour resource filled into a bitmap. clearResCache drops all
 * three caches so the next request rebuilds them from the current theme.
 */
package com.huawei.android.launcher.cardfolder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.huawei.android.content.res.ResourcesEx;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.utils.FolderUtils;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.Themes;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class FolderResCache {
    private static final String TAG = "CardFolderResCache";

    /**
     * Filled only by createCardFolderBackground, always together with INNER_RING_RES_CACHE_MAP
     * under the same key, so both maps normally hold the same set of sizes.
     */
    private static final Map<String, Drawable> BACKGROUND_RES_CACHE_MAP = new HashMap<>();

    /**
     * Same keys as the background map; each value is a separate BitmapDrawable wrapping the same
     * bitmap as the matching background entry.
     */
    private static final Map<String, Drawable> INNER_RING_RES_CACHE_MAP = new HashMap<>();

    /**
     * Null means either not built yet or the last build found nothing, so a failed build is
     * retried on the next request.
     */
    private static Drawable sPreviewDrawableCache;

    /**
     * Set by getFoldIconBackgroundDrawable even when the result is null, in which case the next
     * call tries again.
     */
    private static Drawable sFoldIconBackgroundDrawable = null;

    /**
     * Starts at 0 and keeps the value from the last non-null fold icon background;
     * clearFoldIconBackground does not reset it.
     */
    private static float sBgCornerRadius = 0f;

    /**
     * Returns null when there is no launcher or when every candidate image in
     * createEmptyPreviewDrawable fails.
     */
    public static synchronized Drawable getEmptyPreviewDrawable() {
        if (sPreviewDrawableCache == null) {
            sPreviewDrawableCache = createEmptyPreviewDrawable().orElse(null);
        }
        return sPreviewDrawableCache;
    }

    /**
     * Same lazy build as getEmptyPreviewDrawable without returning the result, so the cache can be
     * filled ahead of first use.
     */
    public static synchronized void initEmptyPreviewDrawable() {
        if (sPreviewDrawableCache == null) {
            sPreviewDrawableCache = createEmptyPreviewDrawable().orElse(null);
        }
    }

    public static synchronized void clearEmptyPreviewDrawable() {
        sPreviewDrawableCache = null;
    }

    /**
     * Key shared by both size maps; for example width 200 and height 100 give "200*100".
     */
    public static String getResCacheMapId(int width, int height) {
        return width + "*" + height;
    }

    /**
     * Drops both entries for one size, so the next createCardFolderBackground for that size
     * rebuilds them.
     */
    public static synchronized void releaseDrawableResCache(String id) {
        BACKGROUND_RES_CACHE_MAP.remove(id);
        INNER_RING_RES_CACHE_MAP.remove(id);
    }

    public static synchronized void clearDrawableResCache() {
        BACKGROUND_RES_CACHE_MAP.clear();
        INNER_RING_RES_CACHE_MAP.clear();
    }

    /**
     * Returns null until createCardFolderBackground has succeeded for exactly this width and
     * height.
     */
    public static synchronized Drawable getBackgroundDrawable(int width, int height) {
        String id = getResCacheMapId(width, height);
        return BACKGROUND_RES_CACHE_MAP.get(id);
    }

    public static synchronized Drawable getInnerRingDrawable(int width, int height) {
        String id = getResCacheMapId(width, height);
        return INNER_RING_RES_CACHE_MAP.get(id);
    }

    /**
     * Does nothing when there is no launcher, a dimension is zero or negative, or both maps
     * already hold the size; if only one map holds it, both entries are rebuilt.
     */
    public static synchronized void createCardFolderBackground(int width, int height) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || width <= 0 || height <= 0) {
            return;
        }
        String id = getResCacheMapId(width, height);
        if (BACKGROUND_RES_CACHE_MAP.containsKey(id) && INNER_RING_RES_CACHE_MAP.containsKey(id)) {
            return;
        }
        // The source depends on night mode and theme; it may be a nine-patch or a solid colour
        // bitmap of this size.
        Optional<Drawable> srcOptional = getBackgroundDrawable(launcher, width, height);
        if (!srcOptional.isPresent()) {
            return;
        }
        Optional<Bitmap> outBitmapOption = IconBitmapUtils.createBitmap(
            width, height, Bitmap.Config.ARGB_8888);
        if (outBitmapOption.isPresent()) {
            // 进行裁切桌面文件夹的背景框
            float radius = launcher.getResources().getDimension(R.dimen.ability_form_corner_radius);
            Bitmap roundBitmap = outBitmapOption.get();
            Canvas canvas = new Canvas(roundBitmap);
            // Stretching the source to the full bitmap makes a nine-patch or fill cover the whole
            // area before the corners are cut away.
            srcOptional.get().setBounds(0, 0, width, height);
            srcOptional.get().draw(canvas);
            // Must run after drawing, because it erases pixels already on the canvas; drawing
            // afterwards would paint the square corners back.
            clipRadius(canvas, width, height, radius);
            // Detaches the bitmap from the canvas so the cached drawables own the finished pixels.
            canvas.setBitmap(null);
            BitmapDrawable backgroundDrawable = new BitmapDrawable(launcher.getResources(), roundBitmap);
            // A second drawable object over the same bitmap, so the two cache entries can be given
            // bounds or state separately while sharing pixels.
            BitmapDrawable innerRingDrawable = new BitmapDrawable(launcher.getResources(),
                roundBitmap);
            BACKGROUND_RES_CACHE_MAP.put(id, backgroundDrawable);
            INNER_RING_RES_CACHE_MAP.put(id, innerRingDrawable);
        }
    }

    /**
     * 获取折叠图标背景图
     *
     * @return 背景图
     */
    public static Optional<Drawable> getFoldIconBackgroundDrawable() {
        // Cache hit path; unlike the size caches this method is not synchronized.
        if (FolderResCache.sFoldIconBackgroundDrawable != null) {
            return Optional.of(FolderResCache.sFoldIconBackgroundDrawable);
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "setBackGroundDrawable param is null");
            return Optional.empty();
        }

        // 深色模式使用单独的背景
        Drawable backgroundDrawable;
        // Night mode has its own lookup order; in day mode the theme image wins and the built-in
        // resource is the fallback.
        if (WallpaperUtil.isInNightMode(launcher)) {
            backgroundDrawable = getBackgroundForNightMode(launcher);
        } else {
            // 优先使用主题的背景图片
            backgroundDrawable = ResourcesEx.getThemeDrawableByName(
                launcher.getResources(), "portal_ring_inner_holo.png");

            // 主题取不到则使用原生的
            if (backgroundDrawable == null) {
                backgroundDrawable = launcher.getResources().getDrawable(
                    R.drawable.portal_ring_inner_holo);
            }
        }

        // Scales to the theme icon size; a null result is stored too, which leaves the cache empty
        // for the next call.
        Drawable resultDrawable = Utilities.scaleThemeDrawable(launcher, backgroundDrawable);
        if (resultDrawable == null) {
            Logger.warn(TAG, "getBackgroundDrawable failed, result is null");
        } else {
            Bitmap bitmap;
            // A bitmap is needed to measure the corner radius, so non-bitmap drawables are
            // rendered at their intrinsic size first.
            if (resultDrawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable)resultDrawable).getBitmap();
            } else {
                int width = resultDrawable.getIntrinsicWidth();
                int height = resultDrawable.getIntrinsicHeight();
                bitmap = Utilities.drawableToBitmap(resultDrawable, launcher, width, height);
            }
            FolderResCache.sBgCornerRadius = IconBitmapUtils.calcBitmapCornerRadius(bitmap);
            Logger.info(TAG, "getFoldIconBackgroundDrawable corner radius=%3f",
                FolderResCache.sBgCornerRadius);
        }
        FolderResCache.sFoldIconBackgroundDrawable = resultDrawable;

        return Optional.ofNullable(resultDrawable);
    }

    /**
     * Resets the size maps, fold icon background and empty preview; the stored corner radius is
     * kept.
     */
    public static void clearResCache() {
        FolderResCache.clearDrawableResCache();
        FolderResCache.clearFoldIconBackground();
        FolderResCache.clearEmptyPreviewDrawable();
    }

    /**
     * Order: the theme's dark image as is; if the theme has no light image either, the built-in
     * dark resource; otherwise the theme's light image, tinted with the folder mask colour only
     * under the official theme.
     */
    private static Drawable getBackgroundForNightMode(Launcher launcher) {
        Drawable backgroundDrawable = ResourcesEx.getThemeDrawableByName(
            launcher.getResources(), "portal_ring_inner_holo_dark.png");
        if (backgroundDrawable != null) {
            return backgroundDrawable;
        }
        backgroundDrawable = ResourcesEx.getThemeDrawableByName(launcher.getResources(),
            "portal_ring_inner_holo.png");
        if (backgroundDrawable == null) {
            return launcher.getResources().getDrawable(R.drawable.portal_ring_inner_holo_dark);
        }
        // Under a non-official theme the light image is returned untinted.
        if (WallpaperUtil.isOfficialTheme()) {
            int color = launcher.getResources()
                .getColor(R.color.folder_mask_color, launcher.getTheme());
            backgroundDrawable = FolderUtils.tintColorOnDrawable(backgroundDrawable, color,
                RoPropConstant.IS_EXTEND_TRANSPARENCY_FOR_FOLDER_DARK_BACKGROUND);
        }
        return backgroundDrawable;
    }

    /**
     * Builds a path equal to the full rectangle minus the rounded rectangle, i.e. the four corner
     * areas, and draws it in CLEAR mode so those pixels become fully transparent; with 100 by 100
     * and radius 12 only the areas outside each 12-pixel arc are cleared.
     */
    private static void clipRadius(Canvas canvas, int width, int height, float radius) {
        RectF layer = new RectF(0, 0, width, height);
        Path roundPath = new Path();
        roundPath.addRoundRect(layer, radius, radius, Path.Direction.CW);

        // 裁剪以前的canvas面
        Path path = new Path();
        path.addRect(layer, Path.Direction.CW);

        // 裁剪的路径
        path.op(roundPath, Path.Op.DIFFERENCE);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(path, paint);
        paint.setXfermode(null);
    }

    /**
     * Night mode tries the theme zip's dark nine-patch first, then a solid fill of the card folder
     * colour under the official theme, then getBg4OnlineNight; day mode goes straight to
     * getBackGround4Light.
     */
    private static Optional<Drawable> getBackgroundDrawable(Launcher launcher, int width,
        int height) {
        if (launcher == null) {
            return Optional.empty();
        }

        if (WallpaperUtil.isInNightMode(launcher)) {
            String path = Themes.getDataSkinForLauncher(LauncherApplication.getActiveInstance(),
                Themes.THEME_ICON_PATH);
            Optional<Drawable> bgOpt = getNinePatchDrawable(path, "portal_ring_inner_holo_large_dark.9.png");
            if (bgOpt.isPresent()) {
                return bgOpt;
            }
            // 官方主题使用原生背景色
            if (WallpaperUtil.isOfficialTheme()) {
                int color = launcher.getResources()
                    .getColor(R.color.card_folder_background_color, launcher.getTheme());
                return getDrawableByColor(color, launcher, width, height);
            }
            // 非官方主题，优先线上主题nine-patch图片, 其次主题图片的中心色值
            return getBg4OnlineNight(launcher, width, height);
        } else {
            // 优先线上主题nine-patch图片, 其次主题图片的中心色值
            return getBackGround4Light(launcher, width, height);
        }
    }

    /**
     * 获取浅色模式下背景
     *
     * @param launcher
     * Launcher
     * @param width
     * 宽度
     * @param height
     * 高度
     * @return 背景
     */
    private static Optional<Drawable> getBackGround4Light(Launcher launcher,
        int width, int height) {
        // 优先线上主题nine-patch图片
        String path = Themes.getDataSkinForLauncher(LauncherApplication.getActiveInstance(),
            Themes.THEME_ICON_PATH);
        // An empty result here means no such entry, an unreadable zip, or a bitmap without a
        // nine-patch chunk; all fall through to the next option.
        Optional<Drawable> bgOpt = getNinePatchDrawable(path, "portal_ring_inner_holo_large.9.png");
        if (bgOpt.isPresent()) {
            return bgOpt;
        }
        // Next, a theme image's centre colour as a solid fill.
        Resources resources = launcher.getResources();
        // 次优先线上主题非nine-patch图片
        bgOpt = getBackgroundByCenterOfDrawable(resources, "portal_ring_inner_holo.png", launcher,
            width, height);
        if (bgOpt.isPresent()) {
            return bgOpt;
        }
        // 按设备选择原生背景色资源
        int defaultColor = WallpaperUtil.getBackgroundFixRes(R.color.card_folder_background_color,
            R.color.card_folder_background_color_50);
        // 再其次原生色值
        int color = resources.getColor(defaultColor, launcher.getTheme());
        // Final fallback: a fill of the colour resource chosen per device by getBackgroundFixRes.
        return getDrawableByColor(color, launcher, width, height);
    }

    /**
     * A centre colour of 0 is treated as not found, so an image whose centre pixel is fully
     * transparent black falls through to the next fallback.
     */
    private static Optional<Drawable> getBackgroundByCenterOfDrawable(Resources resources, String fileName,
            Launcher launcher, int width, int height) {
        Drawable tmpDrawable = ResourcesEx.getThemeDrawableByName(resources, fileName);
        int color = GraphicUtil.getCenterPixelFromDrawable(tmpDrawable);
        if (color != 0) {
            return getDrawableByColor(color, launcher, width, height);
        }
        return Optional.empty();
    }

    /**
     * Returns a bitmap of the requested size filled with one colour, or empty when the bitmap
     * cannot be created.
     */
    private static Optional<Drawable> getDrawableByColor(int color, Launcher launcher,
            int width, int height) {
        Optional<Bitmap> outBitmapOption = IconBitmapUtils.createBitmap(width,
            height, Bitmap.Config.ARGB_8888);
        if (!outBitmapOption.isPresent()) {
            return Optional.empty();
        }
        Bitmap outBitmap = outBitmapOption.get();
        Canvas canvas = new Canvas(outBitmap);
        canvas.drawColor(color);
        canvas.setBitmap(null);
        return Optional.of(new BitmapDrawable(launcher.getResources(), outBitmap));
    }

    /**
     * Night mode under a non-official theme: light nine-patch from the zip, then the dark image's
     * centre colour, then the light image's centre colour, then the card folder colour resource.
     */
    private static Optional<Drawable> getBg4OnlineNight(Launcher launcher, int width,
        int height) {
        String path = Themes.getDataSkinForLauncher(LauncherApplication.getActiveInstance(),
            Themes.THEME_ICON_PATH);
        // 优先线上主题nine-patch图片
        Optional<Drawable> bgOpt = getNinePatchDrawable(path, "portal_ring_inner_holo_large.9.png");
        if (bgOpt.isPresent()) {
            return bgOpt;
        }
        Resources resources = launcher.getResources();
        // 次优先线上主题非nine-patch图片
        bgOpt = getBackgroundByCenterOfDrawable(resources, "portal_ring_inner_holo_dark.png", launcher,
            width, height);
        if (bgOpt.isPresent()) {
            return bgOpt;
        }
        bgOpt = getBackgroundByCenterOfDrawable(resources, "portal_ring_inner_holo.png", launcher,
            width, height);
        if (bgOpt.isPresent()) {
            return bgOpt;
        }
        // 再其次原生色值
        int color = resources.getColor(R.color.card_folder_background_color, launcher.getTheme());
        return getDrawableByColor(color, launcher, width, height);
    }

    /**
     * Opens pkgPath as a zip, decodes the named entry and returns a NinePatchDrawable only when
     * the bitmap passes isBitmapLegal, carries a valid nine-patch chunk and a launcher exists for
     * resources; every other outcome, including the caught exceptions, yields empty after logging.
     */
    private static Optional<Drawable> getNinePatchDrawable(String pkgPath, String name) {
        ZipFile themeFile = null;
        InputStream themeFileStream = null;
        try {
            themeFile = new ZipFile(pkgPath);
            ZipEntry zipEntry = themeFile.getEntry(name);
            if (zipEntry == null) {
                return Optional.empty();
            }
            themeFileStream = themeFile.getInputStream(zipEntry);
            Bitmap bitmap = BitmapFactory.decodeStream(themeFileStream);
            if (GraphicUtil.isBitmapLegal(bitmap)) {
                byte[] chunk = bitmap.getNinePatchChunk();
                // The Rect receives the nine-patch padding, which is not used afterwards.
                if (NinePatch.isNinePatchChunk(chunk) && Launcher.getLauncher() != null) {
                    Rect rect = new Rect();
                    Drawable backgroundDrawable = new NinePatchDrawable(Launcher
                        .getLauncher().getResources(), bitmap, chunk, rect, null);
                    return Optional.ofNullable(backgroundDrawable);
                }
            }
            // Same as Optional.empty(): the entry existed but was not a usable nine-patch.
            return Optional.ofNullable(null);
        } catch (FileNotFoundException | ZipException exception) {
            Logger.err(TAG, String.format(Locale.ENGLISH,
                "getInputStreamFromZipFile, file not exist:%s, %s", pkgPath, name));
        } catch (IOException exception) {
            Logger.err(TAG, String.format(Locale.ENGLISH,
                "getInputStreamFromZipFile, IOException:%s, %s", pkgPath, name));
        } catch (SecurityException | IllegalStateException | IndexOutOfBoundsException exception) {
            Logger.err(TAG, "getInputStreamFromZipFile. Illegal data.");
        } finally {
            // The finally block closes both the zip and the stream on every exit, including the
            // early return for a missing entry.
            closeResource(themeFile);
            closeResource(themeFileStream);
        }
        return Optional.empty();
    }

    /**
     * Null is skipped and close failures are logged and swallowed, so cleanup never throws.
     */
    private static void closeResource(Closeable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (IOException exception) {
                Logger.err(TAG, "closeInputStream error.");
            }
        }
    }

    /**
     * Order: the large-folder theme image as is; icon_background_01 tinted under the official
     * theme; the same image untinted if mostly opaque; icon_mask tinted under the official theme
     * or with the stack colour; otherwise empty.
     */
    private static Optional<Drawable> createEmptyPreviewDrawable() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return Optional.empty();
        }
        // 预览大图背景图使用icon_stack_largefolder_background.png作为背景
        Drawable tempDrawable = ResourcesEx.getThemeDrawableByName(launcher.getResources(),
            "icon_stack_largefolder_background.png");
        if (tempDrawable != null) {
            return Optional.ofNullable(tempDrawable);
        }

        tempDrawable = ResourcesEx.getThemeDrawableByName(launcher.getResources(),
            "icon_background_01.png");
        Optional<Drawable> tintDrawable = tintColorForOfficialTheme(tempDrawable, launcher);
        if (tintDrawable.isPresent()) {
            return tintDrawable;
        }

        // Reached only under a non-official theme, since tintColorForOfficialTheme returns a value
        // whenever the official theme is active.
        if (checkIconBackGround(tempDrawable)) {
            return Optional.ofNullable(tempDrawable);
        }

        tempDrawable = ResourcesEx.getThemeDrawableByName(launcher.getResources(),
            "icon_mask.png");
        // Also false when the theme has no icon_mask image, which leads to the empty result.
        if (tempDrawable instanceof BitmapDrawable) {
            Bitmap maskBitmap = ((BitmapDrawable)tempDrawable).getBitmap();
            if (!GraphicUtil.isBitmapLegal(maskBitmap)) {
                return Optional.empty();
            }
            tintDrawable = tintColorForOfficialTheme(tempDrawable, launcher);
            if (tintDrawable.isPresent()) {
                return tintDrawable;
            }
            // A stack colour of 0 falls back to the empty preview colour resource.
            int maskColor = Settings.getStackBackGroundColor();
            if (maskColor == 0) {
                maskColor = launcher.getResources()
                    .getColor(R.color.card_folder_empty_preview_color, launcher.getTheme());
            }
            tempDrawable = FolderUtils.tintColorOnDrawable(tempDrawable, maskColor, false);
            return Optional.ofNullable(tempDrawable);
        }

        return Optional.empty();
    }

    /**
     * Present only under the official theme, tinted with the preview tint colour; empty otherwise
     * tells the caller to try its next option.
     */
    private static Optional<Drawable> tintColorForOfficialTheme(Drawable drawable, Launcher launcher) {
        if (WallpaperUtil.isOfficialTheme()) {
            int maskColor = launcher.getResources()
                .getColor(R.color.card_folder_empty_preview_tint_color, launcher.getTheme());
            drawable = FolderUtils.tintColorOnDrawable(drawable, maskColor, false);
            return Optional.ofNullable(drawable);
        }
        return Optional.empty();
    }

    /**
     * Accepts a bitmap drawable only when fewer than half its pixels are translucent; for 100 by
     * 100, 10000 pixels, it passes with at most 4999 pixels whose alpha is below 255.
     */
    private static boolean checkIconBackGround(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        if (!GraphicUtil.isBitmapLegal(bitmap)) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Reads every pixel row by row with stride equal to the width.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long alphaCount = Arrays.stream(pixels).filter(c -> Color.alpha(c) < 255).count();
        // The cast makes width times height a long product before halving, so the comparison
        // itself cannot overflow int.
        return (alphaCount < (long) width * height / 2);
    }

    /**
     * The next getFoldIconBackgroundDrawable rebuilds it; the corner radius keeps its last value
     * until then.
     */
    public static void clearFoldIconBackground() {
        FolderResCache.sFoldIconBackgroundDrawable = null;
    }

    /**
     * 0 until a fold icon background has been built successfully.
     */
    public static float getBgCornerRadius() {
        return FolderResCache.sBgCornerRadius;
    }
}
