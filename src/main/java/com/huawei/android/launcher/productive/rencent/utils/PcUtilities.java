package com.huawei.android.launcher.productive.rencent.utils;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;

/**
 * Helpers of the PC desktop: the blurred wallpaper behind its panels and the blurred desktop
 * behind the recents (each made once and kept until recycled), icons and the device kind.
 */
public final class PcUtilities {
    private static final String TAG = "PcUtilities";

    private static final Object BLUR_LOCK = new Object();

    private static final int BLUR_SAMPLING = 8;

    private static BitmapDrawable sBlurDrawableCache;

    private static Bitmap sBlurDraglayerCache;

    private PcUtilities() {
    }

    /**
     * The wallpaper of the desktop's screen, blurred; null without a launcher or a wallpaper.
     */
    public static BitmapDrawable getBlurDrawableCache(PcHomeLauncher launcher) {
        synchronized (BLUR_LOCK) {
            if (sBlurDrawableCache != null && sBlurDrawableCache.getBitmap() != null
                    && !sBlurDrawableCache.getBitmap().isRecycled()) {
                return sBlurDrawableCache;
            }
            if (launcher == null) {
                return null;
            }
            Drawable wallpaper;
            try {
                wallpaper = WallpaperManager.getInstance(launcher).peekDrawable();
            } catch (SecurityException e) {
                Logger.warn(TAG, "getBlurDrawableCache no access to the wallpaper");
                return null;
            }
            if (wallpaper == null) {
                return null;
            }
            DisplayMetrics metrics = launcher.getResources().getDisplayMetrics();
            Bitmap bitmap = Utilities.drawableToBitmap(wallpaper, launcher, metrics.widthPixels, metrics.heightPixels);
            Bitmap blurred = bitmap == null ? null : Utilities.blurImageGrayGaussian(launcher, bitmap, bitmap,
                    UnifiedBlurUtils.BlurLevel.BIG.getRadius(), BLUR_SAMPLING);
            sBlurDrawableCache = blurred == null ? null : new BitmapDrawable(launcher.getResources(), blurred);
            return sBlurDrawableCache;
        }
    }

    /** Drops the blurred wallpaper, e.g. when the wallpaper changes. */
    public static void recycleBlurDrawableCache() {
        synchronized (BLUR_LOCK) {
            sBlurDrawableCache = null;
            sBlurDraglayerCache = null;
        }
    }

    /**
     * The desktop (its drag layer) as it is drawn now, blurred, kept until the next recycle of the
     * wallpaper's blur.
     */
    public static Bitmap getBlurDraglayerCache(PcHomeLauncher launcher) {
        synchronized (BLUR_LOCK) {
            if (sBlurDraglayerCache == null || sBlurDraglayerCache.isRecycled()) {
                View dragLayer = launcher == null ? null : launcher.getDragLayer();
                Bitmap shot = dragLayer == null ? null : Utilities.getViewBitmap(dragLayer);
                sBlurDraglayerCache = shot == null ? null : Utilities.blurImageGrayGaussian(launcher, shot, shot,
                        UnifiedBlurUtils.BlurLevel.BIG.getRadius(), BLUR_SAMPLING);
            }
            return sBlurDraglayerCache;
        }
    }

    public static FastBitmapDrawable createIconDrawable(Bitmap icon) {
        return Utilities.createIconDrawable(icon);
    }

    public static boolean isPad() {
        return Utilities.isPad();
    }

    /**
     * A clone app that the desktop's data already holds for the same user.
     */
    public static boolean checkRepeatedCloneApp(ShortcutInfo info) {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (info == null || !info.isCloneApp || launcher == null || launcher.getModel() == null) {
            return false;
        }
        for (ShortcutInfo existing : launcher.getModel().getAllAppData()) {
            if (existing != info && existing.isCloneApp && existing.getComponent() != null
                    && existing.getComponent().equals(info.getComponent())
                    && existing.getUser() != null && existing.getUser().equals(info.getUser())) {
                return true;
            }
        }
        return false;
    }
}
