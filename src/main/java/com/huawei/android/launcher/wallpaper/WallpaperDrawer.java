/*
 * Keeps a private copy of the static wallpaper bitmap and paints it onto a canvas during rotation,
 * but only when the launcher supports a fake landscape UI. loadWallpaper captures the workspace
 * offset, then fetches and color-filters the bitmap on a background executor and publishes it
 * through the volatile field. drawWallpaperForRotation reads that field once and draws it shifted
 * by the scroll offset, rotated around its center in transposed modes. The dirty flag forces a
 * reload after a change or clear, and the draw count limits how many non-transposed draws follow
 * each transposed load.
 */
package com.huawei.android.launcher.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherWallpaperManager;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.graphics.RotationMode;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;

import java.util.Locale;

public class WallpaperDrawer implements WallpaperHolder {
    private static final String TAG = "WallpaperDrawer ";

    /**
     * Written by the background load task and read on the drawing thread; volatile makes a newly
     * published bitmap visible to readers. While it is null, nothing is drawn.
     */
    private volatile Bitmap mWallpaperBitmap;

    private final LauncherWallpaperManager mWallpaperManager;

    /**
     * Records wallpaper's offset of a displayed page.
     */
    private float mWallpaperOffset = 0f;

    private boolean mIsWallpaperDirty = false;

    /**
     * Number of draws done while not transposed; reset to 0 when the wallpaper
     * is loaded in a transposed rotation mode, -1 until then.
     */
    private int mRotationDrawCount = -1;

    private Launcher mLauncher;

    public WallpaperDrawer(Launcher launcher, LauncherWallpaperManager wallpaperManager) {
        mLauncher = launcher;
        mWallpaperManager = wallpaperManager;
    }

    /**
     * Clears the wallpaper force, or the wallpaper will not clear when
     * support fake landscape UI is true.
     *
     * @param isForceClear true: force clear wallpaper
     */
    @Override
    public void clearWallpaper(boolean isForceClear) {
        // Without the force flag the cache survives while fake landscape UI is supported, because
        // drawWallpaperForRotation needs it; the load task and the live-wallpaper case pass true.
        if (!isForceClear && (mLauncher != null && mLauncher.isSupportsFakeLandscapeUI())) {
            Logger.info(TAG, "supportsFakeLandscapeUI do not clear wallpaper.");
            return;
        }
        Logger.info(TAG, "clearWallpaper");
        mWallpaperBitmap = null;
        mIsWallpaperDirty = true;
    }

    @Override
    public void onWallpaperChange() {
        mIsWallpaperDirty = true;
        loadWallpaper();
    }

    /**
     * Reload wallpaper into local cache.
     */
    public void loadWallpaper() {
        if (mLauncher == null || !mLauncher.isSupportsFakeLandscapeUI()) {
            return;
        }

        if (WallpaperUtil.isLiveWallpaper()) {
            // wallpaper is live, no need to draw.
            clearWallpaper(true);
            return;
        }

        // Only a transposed load re-arms the non-transposed draw budget. Before the first one the
        // count stays -1, and non-transposed draws are skipped.
        if (mLauncher.getRotationMode().isTransposed) {
            mRotationDrawCount = 0;
        }

        // The offset at load time is remembered so later non-transposed draws of a scrollable
        // wallpaper can tell whether the page has scrolled since.
        mWallpaperOffset = mLauncher.getWorkspace() != null
            ? mLauncher.getWorkspace().getHorizontalWallpaperOffset()
            : 0.0f;

        ExecutorsEx.BINDER_HELPER_EXECUTOR.submit(() -> {
            // A present, non-recycled and clean bitmap is reused; a dirty flag set by
            // onWallpaperChange or a clear forces the reload below.
            if (mWallpaperBitmap != null && !mWallpaperBitmap.isRecycled() && !mIsWallpaperDirty) {
                // already loaded latest wallpaper
                return;
            }

            // The cache is emptied before the fetch, so draws arriving meanwhile find null and
            // skip instead of painting a stale image.
            clearWallpaper(true);

            // load Wallpaper
            Bitmap wallpaperBitmap = WallpaperUtil.getBitmap(mLauncher, true).orElse(null);

            // apply color filter depending on wallpaper type and night mode
            processWallpaperColorIfNeed(wallpaperBitmap);
            // The bitmap is filtered before it is published, so a draw never sees it half
            // processed. A failed fetch stores null and still clears the dirty flag.
            mWallpaperBitmap = wallpaperBitmap;
            mIsWallpaperDirty = false;
        });
    }

    private void processWallpaperColorIfNeed() {
        processWallpaperColorIfNeed(mWallpaperBitmap);
    }

    private void processWallpaperColorIfNeed(Bitmap wallpaperBitmap) {
        if (wallpaperBitmap == null) {
            Logger.warn(TAG, "processWallpaperColorIfNeed mWallpaperBitmap is null, return");
            return;
        }
        // Draw color filter for dark mode.
        boolean isNightMode = WallpaperUtil.isInNightMode(mLauncher);
        int wallpaperType = mWallpaperManager.getWallpaperType();
        int colorType = 0;
        // The filter color depends on the wallpaper type reported by the manager and on night
        // mode. Any other type gets a filter only in night mode, since its day color is zero.
        if (wallpaperType == 5) {
            colorType = isNightMode ? 0x33000000 : 0x1A000000;
        } else if (wallpaperType == 4) {
            colorType = isNightMode ? 0x26000000 : 0x0D000000;
        } else {
            colorType = isNightMode ? 0xFFD9D9D9 : 0x00000000;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH,
                "processWallpaperColorIfNeed wallpaperType: %d, colorType: 0X%X, isNightMode: %b",
                wallpaperType, colorType, isNightMode));
        // Drawing the bitmap onto a canvas backed by itself with a multiply filter changes its
        // pixels in place, which requires a mutable bitmap. A zero color skips the pass.
        if (colorType != 0) {
            Canvas canvas = new Canvas(wallpaperBitmap);
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(colorType, PorterDuff.Mode.MULTIPLY));
            canvas.drawBitmap(wallpaperBitmap, 0, 0, paint);
        }
    }

    /**
     * Draws wallpaper for rotation change.
     */
    public void drawWallpaperForRotation(Canvas canvas, RotationMode rotationMode) {
        if (canvas == null || rotationMode == null) {
            return;
        }

        // The volatile field is read once, so a concurrent clear cannot null it between the check
        // and the draw.
        Bitmap wallpaperBitmap = mWallpaperBitmap;
        if (wallpaperBitmap == null || wallpaperBitmap.isRecycled()) {
            return;
        }

        boolean isEgg = DisplayRotationListener.isPortrait() && LauncherAnimUtils.getBackHomeAnimatioStatus();
        if (isEgg) {
            return;
        }

        /**
         * When not transposed, the wallpaper is drawn only a limited number of
         * times: five for a fixed wallpaper, four for a scrollable one.
         */
        boolean isFixedLandscapeWallpaper = WallpaperUtil.isFixedWallpaper();
        int drawCountThreshold = isFixedLandscapeWallpaper ? 5 : 4;

        if (!rotationMode.isTransposed) {
            /**
             * Stop once the threshold is reached or no transposed load has happened yet.
             */
            if (mRotationDrawCount >= drawCountThreshold || mRotationDrawCount == -1) {
                return;
            }
        }

        if (!isFixedLandscapeWallpaper && Float.compare(mWallpaperOffset, mLauncher.getWorkspace()
                .getHorizontalWallpaperOffset()) != 0 && !rotationMode.isTransposed) {
            /**
             * A scrollable wallpaper whose offset changed since loading is not
             * redrawn when not transposed.
             */
            return;
        }

        // Counted only after every skip check passes, so skipped frames do not use up the budget.
        if (!rotationMode.isTransposed) {
            mRotationDrawCount++;
        }

        drawWallPaperLikeSystemUi(canvas, wallpaperBitmap, rotationMode);
    }

    private void drawWallPaperLikeSystemUi(Canvas canvas, Bitmap wallpaperBitmap, RotationMode rotationMode) {
        // These are the screen extents independent of orientation: for a 1080 by 2400 profile, max
        // is 2400 and min is 1080.
        final int maxBitmapScreen = DataProcessUtil.getMaxValue(mLauncher.getDeviceProfile().getWidthPx(),
                mLauncher.getDeviceProfile().getHeightPx());
        final int minBitmapScreen = DataProcessUtil.getMinValue(mLauncher.getDeviceProfile().getWidthPx(),
                mLauncher.getDeviceProfile().getHeightPx());

        int draggingForce = 0;
        float wallpaperOffset = 0f;
        boolean isFixedLandscapeWallpaper = WallpaperUtil.isFixedWallpaper();
        // Only a scrollable wallpaper follows the workspace scroll; a fixed one keeps offset 0 and
        // uses the centering rules below. In ROTATION_LANDSCAPE the offset is mirrored, so 0.25
        // becomes 0.75.
        if (!isFixedLandscapeWallpaper) {
            draggingForce = 1;
            wallpaperOffset = mLauncher.getWorkspace().getHorizontalWallpaperOffset();
            if (rotationMode == RotationMode.ROTATION_LANDSCAPE) { // 横屏情况下取反,保持壁纸顺序
                wallpaperOffset = 1 - wallpaperOffset;
            }
        }

        // Offset x of wallpaper
        float px = 0f;
        if (draggingForce != 0) { // 滚动壁纸
            // Shifts left by the scrolled share of the overflow beyond the short screen side. A
            // 2160-wide bitmap at offset 0.5 with min 1080 gives px = -540.
            px = -wallpaperOffset * (wallpaperBitmap.getWidth() - minBitmapScreen);
        } else { // 固定壁纸
            if ((wallpaperBitmap.getHeight() == maxBitmapScreen)
                    && (wallpaperBitmap.getWidth() == maxBitmapScreen)) {
                // Square wallpaper
                if (WallpaperUtil.sWallpaperStartingPoints[0] != -1 && !FoldDeviceManager.isFoldable()) {
                    px = -WallpaperUtil.sWallpaperStartingPoints[0];
                } else {
                    px = -(wallpaperBitmap.getWidth() - minBitmapScreen) / 2f;
                }
            } else if (wallpaperBitmap.getWidth() < wallpaperBitmap.getHeight()) {
                // Portrait shaped wallpaper is drawn without offset
                px = 0f;
            } else {
                // Wide wallpaper is centered horizontally
                px = -(wallpaperBitmap.getWidth()
                        - wallpaperBitmap.getHeight() * minBitmapScreen / maxBitmapScreen) / 2f;
            }
        }

        Paint paint = new Paint();
        if (rotationMode.isTransposed) {
            int width = wallpaperBitmap.getWidth();
            int height = wallpaperBitmap.getHeight();
            int bitmapWidthOffset = width / 2;
            int bitmapHeightOffset = height / 2;
            Matrix bitmapMatrix = new Matrix();
            // Moving the center to the origin makes the rotation turn around the bitmap's center.
            // For a quarter turn the sides swap, so translating by half the height on x and half
            // the width on y puts the rotated image back at the origin. px is added on the second
            // axis, so here the shift runs vertically on the canvas.
            bitmapMatrix.postTranslate(-bitmapWidthOffset, -bitmapHeightOffset); // prepare rotate
            bitmapMatrix.postRotate(rotationMode.surfaceRotation);
            bitmapMatrix.postTranslate(bitmapHeightOffset, bitmapWidthOffset + px); // set to correct center
            canvas.drawBitmap(wallpaperBitmap, bitmapMatrix, paint);
        } else {
            canvas.drawBitmap(wallpaperBitmap, px, 0f, paint);
        }
    }

    public void setWallpaperOffset(float wallpaperOffset) {
        mWallpaperOffset = wallpaperOffset;
    }

    public float getWallpaperOffset() {
        return mWallpaperOffset;
    }
}
