/*
 * Keeps a small copy of the wallpaper, scaled to 5% and cropped to the screen, as a source for
 * blurring. When the productivity dock is enabled, it also builds a blurred, colour-boosted dock
 * background from that copy. createScaleWallpaperForBlur loads the scaled source if needed, crops
 * it, stores it under a lock and then rebuilds the dock bitmap. Fully blurred screen images are
 * delegated to WallpaperBlurCache, which exists only when the context is a Launcher.
 * onWallpaperChange drops all three bitmaps so the next request rebuilds them from the current
 * wallpaper.
 */
package com.huawei.android.launcher.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ability.blurability.WallpaperBlurCache;
import com.huawei.android.launcher.layout.LauncherDisplayInfo;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.productivity.utilities.ProductivityBackgroundUtilities;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;

import huawei.android.widget.effect.engine.HwBlurEngine;

import java.util.Locale;
import java.util.Optional;

public class WallpaperBlur implements WallpaperHolder {
    /**
     * Static, so it is shared across instances; it guards only mScaleWallpaperForBlur, and the
     * other bitmap fields are accessed without it.
     */
    private static final Object BLUR_BITMAP_LOCK = new Object();

    /**
     * For example, a 1080x2340 wallpaper scales to 54x117.
     */
    private static final float BLUR_SCALE = 0.05f;

    private final Context mContext;
    private Bitmap mDockBlurWallpaperBitmap = null;
    /**
     * Uncropped 5% source, reused until the wallpaper changes or the bitmap is recycled.
     */
    private Bitmap mScaleWallpaper;

    /**
     * scale wallpaper to 0.05 for blur each screen.
     */
    private Bitmap mScaleWallpaperForBlur;
    /**
     * Stays null for a non-Launcher context; every cache call is then skipped, and
     * getBlurWallpaperFromCache falls back to a placeholder.
     */
    private WallpaperBlurCache mWallpaperBlurCache;

    /**
     * Wallpaper blur construction.
     *
     * @param context context
     */
    public WallpaperBlur(Context context) {
        mContext = context;

        if (context instanceof Launcher) {
            mWallpaperBlurCache = new WallpaperBlurCache((Launcher) context);
        }
    }

    @Override
    public void clearWallpaper(boolean noCache) {
        // Keeps mScaleWallpaper and the dock bitmap, so a later create only re-crops from the
        // existing source.
        setScaleWallpaperForBlur(null);
        if (mWallpaperBlurCache != null) {
            mWallpaperBlurCache.clearWallpaper(noCache);
        }
    }

    @Override
    public void onWallpaperChange() {
        mScaleWallpaper = null;
        mDockBlurWallpaperBitmap = null;
        setScaleWallpaperForBlur(null);
        if (mWallpaperBlurCache != null) {
            mWallpaperBlurCache.onWallpaperChange();
        }
    }

    /**
     * Get the blurred wallpaper.
     *
     * @param reason value passed on to the blur cache
     * @return Bitmap blurred wallpaper bitmap
     */
    public Bitmap getBlurWallpaperFromCache(String reason) {
        if (mWallpaperBlurCache != null) {
            return mWallpaperBlurCache.getCacheByDeviceScreen(reason);
        }
        Logger.warn("WallpaperBlur", "get blur wallpaper from cache failed");
        // Returns a 1x1 placeholder instead of null so callers always receive a bitmap.
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    /**
     * Preload blurred wallpaper.
     */
    public void preloadBlurWallpaper() {
        if (mWallpaperBlurCache == null) {
            return;
        }
        mWallpaperBlurCache.preloadBlurBackgroundInSubThread();
    }

    private void getScaleSourceBitmap() {
        Logger.dbg("WallpaperBlur", "getScaleSourceBitmap start");
        if (mScaleWallpaper != null && !mScaleWallpaper.isRecycled()) {
            return;
        }
        Optional<Bitmap> wallpaperOpt = WallpaperUtil
                .getBitmap(mContext);
        if (!wallpaperOpt.isPresent()) {
            Logger.info("wallpaper is null when createScaleWallpaperForBlur");
            return;
        }
        Bitmap wallpaperBitmap = wallpaperOpt.get();

        // The cast truncates, so a side under 20 px becomes 0 (19 * 0.05 = 0.95) and is rejected
        // below.
        int scaleWidth = (int) (wallpaperBitmap.getWidth() * BLUR_SCALE);
        int scaleHeight = (int) (wallpaperBitmap.getHeight() * BLUR_SCALE);
        if (scaleWidth <= 0 || scaleHeight <= 0) {
            Logger.err("WallpaperBlur", String.format(
                    Locale.ENGLISH, "createScaleWallpaperForBlur wallpaper exception width=%d height=%d",
                    scaleWidth, scaleHeight));
            return;
        }
        // Filtering is off, so nearest-neighbour sampling is used; the copy is blurred afterwards
        // anyway.
        mScaleWallpaper = Bitmap.createScaledBitmap(wallpaperBitmap, scaleWidth, scaleHeight, false);
        Logger.dbg("WallpaperBlur", "getScaleSourceBitmap end");
    }

    /**
     * Create scale wallpaper for blur.
     *
     * @return Bitmap scale wallpaper for blur
     */
    public Optional<Bitmap> createScaleWallpaperForBlur() {
        // Rebuilds when the cropped copy is unusable or its size no longer equals 5% of the
        // current screen size.
        if (!GraphicUtil.isBitmapLegal(getScaleWallpaperForBlur())
                || !isScaleBitmapFitScreen(getScaleWallpaperForBlur())) {
            getScaleSourceBitmap();
            // getScaleSourceBitmap reports failure only by leaving the field unset, so it is
            // checked here.
            if (mScaleWallpaper == null || mScaleWallpaper.isRecycled()) {
                Logger.info("wallpaper is null when createScaleWallpaperForBlur");
                return Optional.empty();
            }
            Optional<Bitmap> scaleBitmapOpt = WallpaperUtil
                    .cropWallpaperForFitScreen(
                            mContext, mScaleWallpaper);
            if (!scaleBitmapOpt.isPresent()) {
                return Optional.empty();
            }
            setScaleWallpaperForBlur(scaleBitmapOpt.get());
            // The dock bitmap is regenerated each time the cropped copy is regenerated.
            setDockBlurWallpaperBitmap();
        }
        return Optional.ofNullable(getScaleWallpaperForBlur());
    }

    private boolean isScaleBitmapFitScreen(Bitmap scaleWallpaper) {
        Point displaySize = LayoutUtil.getScreenSize(mContext,
                true, true, false);
        // Uses the same truncation as the source, and the match must be exact, e.g. a 1080x2340
        // screen needs exactly 54x117.
        int scaleWidth = (int) (displaySize.x * BLUR_SCALE);
        int scaleHeight = (int) (displaySize.y * BLUR_SCALE);
        int bitmapWidth = scaleWallpaper.getWidth();
        int bitmapHeight = scaleWallpaper.getHeight();
        Logger.dbg("WallpaperBlur",
                " scaleWidth:" + scaleWidth + " scaleHeight:" + scaleHeight
                        + " bitmapWidth:" + bitmapWidth + " bitmapHeight:" + bitmapHeight);
        return scaleWidth == bitmapWidth && scaleHeight == bitmapHeight;
    }

    /**
     * Get dock blur wallpaper bitmap.
     *
     * @return Bitmap
     */
    public Optional<Bitmap> getDockBlurWallpaperBitmap() {
        // A missing dock bitmap triggers the full create path. It can still be empty afterwards
        // when the dock is disabled or a step fails.
        if (!GraphicUtil.isBitmapLegal(mDockBlurWallpaperBitmap)) {
            createScaleWallpaperForBlur();
        }
        return Optional.ofNullable(mDockBlurWallpaperBitmap);
    }

    private void setDockBlurWallpaperBitmap() {
        // With the dock disabled, any previous dock bitmap is left as it is.
        if (!Settings.isProductivityDockEnable()) {
            return;
        }

        if (!GraphicUtil.isBitmapLegal(getScaleWallpaperForBlur())) {
            createScaleWallpaperForBlur();
            return;
        }
        Bitmap bitmapMatchScreen = getMatchedScreenBitmap().orElse(null);
        if (bitmapMatchScreen == null) {
            Logger.warn("WallpaperBlur", "setDockBlurWallpaperBitmap bitmapMatchScreen is null");
            return;
        }
        // Blurs the screen-sized copy using a radius taken from resources.
        Bitmap wallpaperBitmap = HwBlurEngine.blur(bitmapMatchScreen,
                mContext.getResources().getDimensionPixelSize(R.dimen.productivity_wallpaper_blur_radius), 20);

        if (wallpaperBitmap == null) {
            Logger.warn("WallpaperBlur", "setDockBlurWallpaperBitmap wallpaperBitmap is null");
            return;
        }

        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // A saturation above 1 intensifies colours, which offsets the washed-out look of the blur.
        cm.setSaturation(2.45f);   //设置饱和度
        paint.setColorFilter(new ColorMatrixColorFilter(cm));   //设置颜色变换效果，ColorMatrix颜色数组，用于保存颜色数据的值。
        // The destination has the same size as the blurred bitmap, so drawing at 0,0 covers it
        // exactly.
        mDockBlurWallpaperBitmap = IconBitmapUtils.createBitmap(wallpaperBitmap.getWidth(),wallpaperBitmap.getHeight(),Bitmap.Config.ARGB_8888).orElse(null);
        if (mDockBlurWallpaperBitmap == null) {
            Logger.warn("WallpaperBlur", "setDockBlurWallpaperBitmap mDockBlurWallpaperBitmap is null, just return");
            return;
        }
        Logger.info("WallpaperBlur", String.format(Locale.ENGLISH,
                "setDockBlurWallpaperBitmap mDockBlurWallpaperBitmap width: %d, height: %d",
                mDockBlurWallpaperBitmap.getWidth(), mDockBlurWallpaperBitmap.getHeight()));
        Canvas canvas = new Canvas(mDockBlurWallpaperBitmap);
        canvas.drawBitmap(wallpaperBitmap, 0F, 0F, paint);
        // The tint is drawn over the saturated blur, so it must come after drawBitmap.
        canvas.drawColor(mContext.getColor(R.color.dock_background_blur_color));
        // The dock view is refreshed here only when the system blur is not used; otherwise this
        // bitmap is not pushed to it.
        if (!ProductivityBackgroundUtilities.isUseSystemBlur()) {
            ProductivityBackgroundUtilities.refreshDockViewBackground();
        }
    }

    private Optional<Bitmap> getMatchedScreenBitmap() {
        Bitmap bitmap = getScaleWallpaperForBlur();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        if ((bitmapWidth <= 0) || (bitmapHeight <= 0)) {
            Logger.warn("WallpaperBlur", String.format(
                    Locale.ENGLISH, "getMatchedScreenBitmap Width=%d Height=%d", bitmapWidth, bitmapHeight));
            return Optional.empty();
        }

        // Screen size comes from the current layout configuration, not from the bitmap.
        LauncherDisplayInfo mLauncherDisplayInfo = LauncherLayoutManager.getInstance()
                .getCurrentConfig(mContext, false).getDisplayInfo();

        int screenWidth = mLauncherDisplayInfo.getScreenWidth();
        int screenHeight = mLauncherDisplayInfo.getScreenHeight();

        // keep screenWidth as the shorter side
        if (screenWidth >= screenHeight) {
            // Swaps the values so that screenHeight always holds the longer side.
            int tmp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tmp;
        }

        Matrix matrix = new Matrix();
        // A landscape bitmap is stretched to longer-by-shorter and a portrait one to
        // shorter-by-longer. For example, 117x54 with a 1080x2340 screen scales by 2340/117 = 20
        // and 1080/54 = 20, giving 2340x1080.
        if (bitmapWidth > bitmapHeight) {
            float scaleWidth = ((float) screenHeight) / bitmapWidth;
            float scaleHeight = ((float) screenWidth) / bitmapHeight;
            matrix.postScale(scaleWidth, scaleHeight);
        } else {
            float scaleWidth = ((float) screenWidth) / bitmapWidth;
            float scaleHeight = ((float) screenHeight) / bitmapHeight;
            matrix.postScale(scaleWidth, scaleHeight);
        }
        // Filtering is on, so the upscale is smoothed.
        return IconBitmapUtils.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
    }

    private void setScaleWallpaperForBlur(Bitmap wallpaperForBlur) {
        synchronized (BLUR_BITMAP_LOCK) {
            mScaleWallpaperForBlur = wallpaperForBlur;
        }
    }

    private Bitmap getScaleWallpaperForBlur() {
        synchronized (BLUR_BITMAP_LOCK) {
            return mScaleWallpaperForBlur;
        }
    }
}
