/*
 * Keeps a downscaled copy of the desktop wallpaper for blur effects. When the productivity dock is
 * enabled, it also builds a blurred, saturated and tinted dock background from that copy. The
 * WallpaperHolder callbacks only set a dirty flag. The next createScaleWallpaperForBlur call
 * reloads the wallpaper, shrinks each side to five percent, caches the result and then rebuilds
 * the dock bitmap from the cache. All of this work runs on whichever thread calls
 * createScaleWallpaperForBlur.
 */
package com.huawei.android.launcher.productive.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wallpaper.WallpaperHolder;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import huawei.android.widget.effect.engine.HwBlurEngine;

import java.util.Optional;

public class PcWallpaperBlur implements WallpaperHolder {
    private final Context mContext;
    // Is wallpaper bitmap dirty
    private boolean mIsWallpaperDirty = false;
    // the bitmap of scale wallpaper for blurring
    private Bitmap mScaleWallpaperForBlur;
    /**
     * Rebuilt on every createScaleWallpaperForBlur call while the dock is enabled; otherwise it
     * keeps its last value.
     */
    private Bitmap mDockBlurWallpaperBitmap = null;

    /**
     * Constructor
     *
     * @param context          the context
     * @param wallpaperManager the PcLauncherWallpaperManager
     */
    public PcWallpaperBlur(Context context, PcLauncherWallpaperManager wallpaperManager) {
        mContext = context;
    }

    @Override
    public void clearWallpaper(boolean forCleanUpTask) {
        // Both clear variants and the change callback only mark the cache dirty; no bitmap is
        // released here.
        mIsWallpaperDirty = true;
    }

    @Override
    public void onWallpaperChange() {
        mIsWallpaperDirty = true;
    }

    /**
     * Create a scaled wallpaper Bitmap for blurring
     *
     * @return Optional bitmap
     */
    public Optional<Bitmap> createScaleWallpaperForBlur() {
        Logger.info("PcWallpaperBlur ", "createScaleWallpaperForBlur mIsCreateScaleWallpaper = " + mIsWallpaperDirty);
        // The cache is rebuilt when it is marked dirty or when the cached bitmap fails the
        // legality check. The flag is reset before loading, so a failed load keeps the old cache
        // until the next dirty mark or failed check.
        if (mIsWallpaperDirty || !GraphicUtil.isBitmapLegal(mScaleWallpaperForBlur)) {
            mIsWallpaperDirty = false;
            Optional<Bitmap> wallpaper = WallpaperUtil.getBitmapForDesktop(mContext);
            if (!wallpaper.isPresent()) {
                // This part of code will not go unless the wallpaper does not exist
                Logger.info("wallpaper is null when createScaleWallpaperForBlur");
                return Optional.empty();
            }

            Bitmap bitmap = wallpaper.get();
            // Scaling truncates: a 1080x2340 wallpaper becomes 54x117.
            int scaleWallWidth = (int) (bitmap.getWidth() * 0.05F);
            int scaleWallHeight = (int) (bitmap.getHeight() * 0.05F);
            // When the generated image width or height is 0, it may cause problems
            if (scaleWallWidth == 0 || scaleWallHeight == 0) {
                Logger.warn("PcWallpaperBlur  createScaleWallpaperForBlur wallpaper exception width = " + scaleWallWidth
                        + " height = " + scaleWallHeight);
                return Optional.empty();
            }
            // Passing false for the filter selects nearest-neighbour sampling for the downscale.
            mScaleWallpaperForBlur =
                    Bitmap.createScaledBitmap(bitmap, scaleWallWidth, scaleWallHeight, false);
        }
        // This also runs on a cache hit, so the dock bitmap is rebuilt on every call.
        setDockBlurWallpaperBitmap();
        return Optional.ofNullable(mScaleWallpaperForBlur);
    }

    private void setDockBlurWallpaperBitmap() {
        if (!Settings.isProductivityDockEnable()) {
            return;
        }

        if (!GraphicUtil.isBitmapLegal(mScaleWallpaperForBlur)) {
            createScaleWallpaperForBlur();
            return;
        }

        float scaleWidth = mScaleWallpaperForBlur.getWidth();
        float scaleHeight = mScaleWallpaperForBlur.getHeight();
        Matrix matrix = new Matrix();

        final LayoutConfig layoutConfig = LauncherLayoutManager.getInstance().getCurrentConfig(mContext, false);
        // Scales the small copy back to screen size. For example, 54x117 on a 1080x2340 screen
        // gives factors of 20 and 20. Filtering is enabled for this upscale.
        matrix.postScale(layoutConfig.getDisplayInfo().getScreenWidth() / scaleWidth,
                layoutConfig.getDisplayInfo().getScreenHeight() / scaleHeight);
        Bitmap rotateScaleWallpaper = Bitmap.createBitmap(mScaleWallpaperForBlur, 0, 0,
                mScaleWallpaperForBlur.getWidth(), mScaleWallpaperForBlur.getHeight(), matrix, true);

        // The blur radius comes from a dimension resource, and the final argument is passed to the
        // engine unchanged.
        Bitmap dockBlurBitmap = HwBlurEngine.blur(rotateScaleWallpaper,
                mContext.getResources().getDimensionPixelSize(2131166932), 20);

        // do saturation on blur Bitmap
        Paint paint = new Paint();
        ColorMatrix m = new ColorMatrix();
        // Saturation above 1 strengthens colours; 1 leaves them unchanged and 0 gives grayscale.
        m.setSaturation(2.45F);
        paint.setColorFilter(new ColorMatrixColorFilter(m));

        // The blurred bitmap is drawn through the saturation filter into a new ARGB_8888 bitmap. A
        // colour resource is then drawn over the whole canvas using the default source-over mode.
        mDockBlurWallpaperBitmap =
                Bitmap.createBitmap(dockBlurBitmap.getWidth(), dockBlurBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas stretchedCanvas = new Canvas(mDockBlurWallpaperBitmap);
        stretchedCanvas.drawBitmap(dockBlurBitmap, 0, 0, paint);
        stretchedCanvas.drawColor(mContext.getColor(2131099807));
    }
}
