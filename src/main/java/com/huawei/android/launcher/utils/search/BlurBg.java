/*
 * Produces a small wallpaper bitmap for blurred backgrounds, sized at a fixed 0.05 of the window.
 * getScaledWallpaperBitmap gets a source bitmap from getWallpaperInfo. That method takes a
 * live-wallpaper snapshot when a WallpaperInfo is present, and otherwise asks the street-mode or
 * normal launcher's wallpaper manager. The result is then cropped to a window-scaled region at the
 * current wallpaper offset and tinted with a multiply mask. Each constructor sets only one of the
 * Launcher and StreetModeLauncher fields, and subclasses can replace the live-wallpaper path by
 * overriding getLiveWallpaper(WallpaperInfo).
 */
package com.huawei.android.launcher.utils.search;

import android.annotation.SuppressLint;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import com.huawei.android.app.HwWallpaperManagerEx;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.streetmode.StreetModeLauncher;
import com.huawei.android.launcher.streetmode.StreetModeReceiver;
import com.huawei.android.launcher.utils.DeviceUtils;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import java.io.File;
import java.util.Optional;

/**
 * Builds a downscaled wallpaper bitmap used as a blur background.
 */
public class BlurBg {
    // Window width
    private final int mWindowWidth;

    // Window height
    private final int mWindowHeight;

    // Scale
    private final float mScale;

    /**
     * Null when built with the street-mode constructor; every use checks for null.
     */
    private Launcher mLauncher;

    private StreetModeLauncher mStreetModeLauncher;

    public BlurBg(Launcher launcher, boolean isScreenNeedRotation) {
        mLauncher = launcher;
        Point screenSize = CellNumCalculator.getScreenSize(launcher, false, true);
        // With rotation requested, the shorter side becomes the width and the longer the height,
        // so a 2400 by 1080 screen gives width 1080 and height 2400 whatever the current
        // orientation.
        if (isScreenNeedRotation) {
            if (screenSize.x > screenSize.y) {
                mWindowWidth = screenSize.y;
                mWindowHeight = screenSize.x;
            } else {
                mWindowWidth = screenSize.x;
                mWindowHeight = screenSize.y;
            }
        } else {
            mWindowWidth = screenSize.x;
            mWindowHeight = screenSize.y;
        }
        // At 0.05, a 1080 by 2400 window gives a 54 by 120 target bitmap.
        mScale = 0.05f;
    }

    public BlurBg(StreetModeLauncher streetModeLauncher) {
        mStreetModeLauncher = streetModeLauncher;
        Point screenSize = CellNumCalculator.getScreenSize(streetModeLauncher, false, true);
        mWindowWidth = screenSize.x;
        mWindowHeight = screenSize.y;
        mScale = 0.05f;
    }

    /**
     * Get scaled wallpaper bitmap.
     *
     * @param context
     *            Context
     * @return Optional.of(targetBitmap) wallpaper bitmap or return {@code Optional.empty()}.
     */
    @SuppressLint("AvoidMax/Min")
    public Optional<Bitmap> getScaledWallpaperBitmap(Context context) {
        Optional<Bitmap> wallpaperInfo = getWallpaperInfo(context);
        if (!wallpaperInfo.isPresent()) {
            return Optional.empty();
        }

        int desiredWidth = (int) (mWindowWidth * mScale);
        int desiredHeight = (int) (mWindowHeight * mScale);
        // Truncation yields zero for a window side under 20 pixels, and a zero-size bitmap cannot
        // be created.
        if (desiredWidth <= 0 || desiredHeight <= 0) {
            return Optional.empty();
        } else {
            Bitmap targetBitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_4444);
            float[] offsetFactor = new float[] { 0.0f, 0.0f };
            // In street mode, or without a Launcher, the offset stays 0,0 and the crop starts at
            // the top-left.
            if (!StreetModeReceiver.isStreetModeOn(context)) {
                if (mLauncher != null) {
                    offsetFactor = mLauncher.getWallpaperOffset();
                }
            }

            float srcX = 0f;
            Bitmap srcBitmap = wallpaperInfo.get();
            int srcWidth = srcBitmap.getWidth();
            if (targetBitmap.getWidth() < srcWidth) {
                // The crop origin slides across the spare width by the offset fraction: source
                // width 108, target 54 and offset 0.5 give srcX 27, a crop from 27 to 81.
                srcX = (float) (srcWidth - targetBitmap.getWidth()) * offsetFactor[0];
            }

            float srcY = 0f;
            int srcHeight = srcBitmap.getHeight();
            if (targetBitmap.getHeight() < srcHeight) {
                srcY = (float) (srcHeight - targetBitmap.getHeight()) * offsetFactor[1];
            }

            // The right and bottom edges are clamped to the source, so a source smaller than the
            // target is stretched to fill it rather than read past its bounds.
            Rect srcDstRect = new Rect(
                    (int) srcX,
                    (int) srcY,
                    Math.min((int) srcX + targetBitmap.getWidth(), srcWidth),
                    Math.min((int) srcY + targetBitmap.getHeight(), srcHeight)
            );

            Rect targetRect = new Rect(0, 0, targetBitmap.getWidth(), targetBitmap.getHeight());
            Canvas canvas = new Canvas(targetBitmap);
            // When the source is large enough, the crop and target are the same size, so this
            // copies pixels one to one without scaling.
            canvas.drawBitmap(srcBitmap, srcDstRect, targetRect, null);
            addWallpaperMask(targetBitmap);
            return Optional.ofNullable(targetBitmap);
        }
    }

    // Applies a multiply color mask chosen by wallpaper type and night mode.
    private static void addWallpaperMask(Bitmap srcBitmap) {
        if (srcBitmap == null) {
            Logger.warn("Launcher.BlurBg", "origin bitmap is null, return");
            return;
        }
        // The mask reads the wallpaper type and night mode from the static Launcher instance, not
        // from the fields, and live wallpapers get no mask.
        if (Launcher.getLauncher() == null) {
            return;
        }
        if (Launcher.getLauncher().getLauncherWallpaperManager() == null) {
            return;
        }
        if (WallpaperUtil.isLiveWallpaper()) {
            return;
        }
        boolean isNightMode = WallpaperUtil.isInNightMode(Launcher.getLauncher());
        int wallpaperType = Launcher.getLauncher().getLauncherWallpaperManager().getWallpaperType();
        int color = 0;
        // Type 5, type 4 and every other type each get a night and a day color; the other-type day
        // color is zero, which leaves the bitmap untouched.
        if (wallpaperType == 5) {
            if (isNightMode) {
                color = 0x33000000;
            } else {
                color = 0x1A000000;
            }
        } else if (wallpaperType == 4) {
            if (isNightMode) {
                color = 0x26000000;
            } else {
                color = 0x0D000000;
            }
        } else {
            if (isNightMode) {
                color = 0xffd9d9d9;
            } else {
                color = 0x00000000;
            }
        }
        if (color != 0) {
            Canvas wallpaperBitmapCanvas = new Canvas(srcBitmap);
            Paint wallpaperBitmapPaint = new Paint();
            // Drawing the bitmap onto its own canvas through a MULTIPLY filter tints it in place.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            wallpaperBitmapPaint.setColorFilter(colorFilter);
            wallpaperBitmapCanvas.drawBitmap(srcBitmap, 0, 0, wallpaperBitmapPaint);
        }
    }

    private Optional<Bitmap> getWallpaperInfo(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        Optional<Bitmap> wallpaperBitmap = Optional.empty();

        // LiveWallpaper
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        // A non-null WallpaperInfo means a live wallpaper service is set; a static image wallpaper
        // reports null and goes to a wallpaper manager instead.
        if (wallpaperInfo != null) {
            // if dynamic wallpaper, get snapshot from wallpaperservice engine
            wallpaperBitmap = getLiveWallpaper(wallpaperInfo);
        } else {
            // Street mode is used only when it is on and this instance holds a StreetModeLauncher.
            // Otherwise the normal Launcher path is tried, and with neither the result stays
            // empty.
            if (StreetModeReceiver.isStreetModeOn(context)
                    && mStreetModeLauncher != null && mStreetModeLauncher.getLauncherWallpaperManager() != null) {
                wallpaperBitmap = mStreetModeLauncher.getLauncherWallpaperManager().createScaleWallpaperForBlur();
            } else {
                // ImageWallpaper
                if (mLauncher != null && mLauncher.getLauncherWallpaperManager() != null) {
                    wallpaperBitmap = mLauncher.getLauncherWallpaperManager().createScaleWallpaperForBlur();
                }
            }
        }
        // An absent or fully transparent source is rejected here, so callers get either a usable
        // bitmap or empty.
        if (!wallpaperBitmap.isPresent() || GraphicUtil.isBitmapTransparent(wallpaperBitmap.get())) {
            Logger.info("Launcher.BlurBg", "getWallpaperInfo: bitmap exception");
            return Optional.empty();
        }
        return wallpaperBitmap;
    }

    /**
     * Overridable hook called by getWallpaperInfo; the default passes the instance scale to the
     * public two-argument method.
     */
    protected Optional<Bitmap> getLiveWallpaper(WallpaperInfo wallpaperInfo) {
        return getLiveWallpaper(wallpaperInfo, mScale);
    }

    /**
     * Get live wallpaper with wallpaperinfo and scale
     *
     * @param wallpaperInfo
     *            WallpaperInfo
     * @param scale
     *            Bmp scale
     * @return Optional of bitmap
     */
    public Optional<Bitmap> getLiveWallpaper(WallpaperInfo wallpaperInfo, float scale) {
        Logger.dbg("Launcher.BlurBg", " dynamic wallpaper, use live wallpaper snapshot");
        Optional<Bitmap> wallpaperBitmap = Optional.empty();
        ContextWrapper contextWrapper = Launcher.getLauncher();

        // Skip capturing a live wallpaper while the keyguard is locked
        if (WallpaperUtil.isLiveWallpaper()) {
            if (contextWrapper != null && DeviceUtils.isKeyguardLocked(contextWrapper.getBaseContext())) {
                Logger.info("screenshotLiveWallpaper isKeyguardLocked failed");
                return wallpaperBitmap;
            }
        }
        // On tablets a stored wallpaper image is tried first; the screenshot runs only if that
        // yields nothing.
        if (RoPropConstant.IS_TABLET) {
            wallpaperBitmap = getTabletWallpaperRes(wallpaperInfo);
            if (wallpaperBitmap.isPresent()) {
                return wallpaperBitmap;
            }
        }

        // An IllegalArgumentException from the screenshot call is logged and leaves the result
        // empty; a null screenshot also becomes empty through ofNullable.
        try {
           wallpaperBitmap = Optional.ofNullable(HwWallpaperManagerEx.screenshotLiveWallpaper(
                    scale, Bitmap.Config.ARGB_8888));
        } catch (IllegalArgumentException ex) {
            Logger.err("Launcher.BlurBg", "getWallpaperInfo HwWallpaperManagerEx.screenshotLiveWallpaper failed");
        }
        Logger.info("Launcher.BlurBg", " dynamic wallpaper, finish snapshot:" + wallpaperBitmap.isPresent());
        return wallpaperBitmap;
    }

    private Optional<Bitmap> getTabletWallpaperRes(WallpaperInfo wallpaperInfo) {
        Optional<Bitmap> resultBlurBitmap = Optional.empty();
        if (wallpaperInfo == null) {
            return resultBlurBitmap;
        }
        // Only live wallpapers from the one package named here use the stored image files.
        if (!"com.huawei.commonwallpaper".equals(wallpaperInfo.getPackageName())) {
            return resultBlurBitmap;
        }
        String landscapeLauncherWallpaper = "/data/skin/wallpaper/home_wallpaper_0_land.jpg";
        File landscapeFile = new File(landscapeLauncherWallpaper);
        if (landscapeFile.exists() && landscapeFile.length() != 0) {
            String portLauncherWallpaper = "/data/skin/wallpaper/home_wallpaper_0.jpg";
            File portFile = new File(portLauncherWallpaper);
            // Both the landscape and portrait files must exist and be non-empty before either is
            // used; the current rotation then picks one.
            if (portFile.exists() && portFile.length() != 0) {
                String resFile = DisplayRotationListener.isLandscape() ?
                        landscapeLauncherWallpaper : portLauncherWallpaper;
                Bitmap srcBmp = BitmapFactory.decodeFile(resFile);
                if (srcBmp != null) {
                    resultBlurBitmap = Optional.ofNullable(
                            Bitmap.createScaledBitmap(srcBmp,
                                    (int) (srcBmp.getWidth() * mScale), (int) (srcBmp.getHeight() * mScale), true)
                    );
                    // The full-size decode is recycled right after scaling, since only the scaled
                    // copy is returned.
                    srcBmp.recycle();
                    Logger.info("Launcher.BlurBg", "getTabletWallpaperRes, use tablet wallpaper.");
                }
            }
        }
        return resultBlurBitmap;
    }
}
