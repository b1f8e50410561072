/*
 * Builds a tiny, downscaled wallpaper bitmap to serve as a blur background. getWallpaperInfo picks
 * a source bitmap, trying several live-wallpaper snapshots in turn or, for a static wallpaper, the
 * launcher's scaled blur wallpaper. getScaledWallpaperBitmap then crops a region the size of the
 * window times mScale at the launcher's wallpaper offset and draws it into the output.
 */
package com.huawei.android.launcher.productive.rencent.utils;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.huawei.android.app.HwWallpaperManagerEx;
import com.huawei.android.app.WallpaperManagerEx;
import com.huawei.android.launcher.productive.PcCellNumCalculator;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.streetmode.StreetModeLauncher;
import com.huawei.android.launcher.streetmode.StreetModeReceiver;
import com.huawei.android.launcher.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.util.Optional;

/**
 * 模糊效果生成类
 */
public class PcBlurBg {
    // 壁纸截图缩放比例
    private float mScale = 0.05F;

    // 所在Launcher，用于获取壁纸的偏移值
    private PcHomeLauncher mLauncher;

    // 所在StreetLauncher
    private StreetModeLauncher mStreetModeLauncher;

    // 窗口尺寸
    private Point mWindowSize;

    public PcBlurBg(PcHomeLauncher launcher) {
        mLauncher = launcher;
        // The window size is read once here; the output bitmap is this size times mScale, so
        // 2560x1600 gives 128x80.
        mWindowSize = PcCellNumCalculator.getScreenSize(launcher, false, true);
    }

    /**
     * 获取缩放后的壁纸背景
     *
     * @param context 上下文
     * @return 返回缩放后的壁纸
     */
    @SuppressLint("AvoidMax/Min")
    public Optional<Bitmap> getScaledWallpaperBitmap(Context context) {
        Optional<Bitmap> optionalWallpaper = getWallpaperInfo(context);

        if (!optionalWallpaper.isPresent()) {
            return Optional.empty();
        }
        // ARGB_4444 uses half the memory per pixel of ARGB_8888, at the cost of color depth.
        Bitmap scaleWallpaperBitmap = Bitmap.createBitmap(
                (int) (mWindowSize.x * mScale), (int) (mWindowSize.y * mScale), Bitmap.Config.ARGB_4444);

        Bitmap wallpaperBitmap = optionalWallpaper.get();
        int wallpaperBitmapHeight = wallpaperBitmap.getHeight();
        int wallpaperBitmapWidth = wallpaperBitmap.getWidth();
        float[] offset = {0.0F, 0.0F};
        // In street mode, or without a launcher, the offset stays at 0,0 and the crop starts at
        // the top-left corner.
        if (!StreetModeReceiver.isStreetModeOn(context) && mLauncher != null) {
            offset = mLauncher.getWallpaperOffset();
        }
        float left = 0;
        float top = 0;
        if (scaleWallpaperBitmap.getWidth() < wallpaperBitmapWidth) {
            // The crop has the output's pixel size and slides across the spare width by the offset
            // fraction. Example: a 200x100 source, a 128x80 output and an offset of 0.5,0.5 give
            // left 36, top 10 and the rect 36,10,164,90.
            left = (wallpaperBitmapWidth - scaleWallpaperBitmap.getWidth()) * offset[0];
        }
        if (scaleWallpaperBitmap.getHeight() < wallpaperBitmapHeight) {
            top = (wallpaperBitmapHeight - scaleWallpaperBitmap.getHeight()) * offset[1];
        }
        int right = (int) (left + scaleWallpaperBitmap.getWidth());
        int bottom = (int) (top + scaleWallpaperBitmap.getHeight());
        // When the source is smaller than the output in a dimension, that edge is clamped to the
        // source size and the smaller region is stretched to fill the output.
        right = Math.min(right, wallpaperBitmapWidth);
        bottom = Math.min(bottom, wallpaperBitmapHeight);
        Rect rect = new Rect((int) left, (int) top, right, bottom);
        Rect scaleRect = new Rect(0, 0, scaleWallpaperBitmap.getWidth(), scaleWallpaperBitmap.getHeight());
        Canvas canvas = new Canvas(scaleWallpaperBitmap);
        canvas.drawBitmap(wallpaperBitmap, rect, scaleRect, null);
        return Optional.ofNullable(scaleWallpaperBitmap);
    }

    private Optional<Bitmap> getWallpaperInfo(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        Optional<Bitmap> wallpaperBitmapOpt = Optional.empty();
        // A non-null WallpaperInfo means a live wallpaper is set, so the sources below are tried
        // in order, each only while nothing has been obtained yet.
        if (wallpaperManager.getWallpaperInfo() != null) {
            Logger.dbg("PcLauncher.PcBlurBg", " dynamic wallpaper, use live wallpaper snapshot");
            try {
                // 依次尝试各种方式获取动态壁纸截图
                wallpaperBitmapOpt = Optional.ofNullable(getScaledLiveWallpaperBitmap());
                if (!wallpaperBitmapOpt.isPresent()) {
                    wallpaperBitmapOpt = Optional.ofNullable(HwWallpaperManagerEx.screenshotLiveWallpaper(mScale, Bitmap.Config.ARGB_8888));
                }
                if (!wallpaperBitmapOpt.isPresent()) {
                    Point size = PcCellNumCalculator.getScreenSize(context);
                    wallpaperBitmapOpt = Optional.ofNullable(WallpaperManagerEx.getBlurBitmap(
                            wallpaperManager, new Rect(0, 0, size.x, size.y)));
                }
                if (!wallpaperBitmapOpt.isPresent()) {
                    wallpaperBitmapOpt = mLauncher.getLauncherWallpaperManager().createScaleWallpaperForBlur();
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException ends the chain, and whatever was obtained before it
                // is returned, possibly empty.
                Logger.err("PcLauncher.PcBlurBg" + "getWallpaperInfo HwWallpaperManagerEx.screenshotLiveWallpaper failed");
            }
            Logger.dbg("PcLauncher.PcBlurBg", " dynamic wallpaper, finish snapshot");
        } else {
            // For a static wallpaper, street mode with a street launcher that has a wallpaper
            // manager takes priority over the home launcher.
            if (StreetModeReceiver.isStreetModeOn(context) && mStreetModeLauncher != null
                    && mStreetModeLauncher.getLauncherWallpaperManager() != null) {
                return mStreetModeLauncher.getLauncherWallpaperManager().createScaleWallpaperForBlur();
            }
            if (mLauncher != null && mLauncher.getLauncherWallpaperManager() != null) {
                wallpaperBitmapOpt = mLauncher.getLauncherWallpaperManager().createScaleWallpaperForBlur();
            } else {
                Logger.info("PcLauncher.PcBlurBg", "do nothing");
            }
        }
        return wallpaperBitmapOpt;
    }

    private Bitmap getScaledLiveWallpaperBitmap() {
        // A missing or undecodable file returns null, so the next source in the chain is tried.
        Bitmap liveWallBit = BitmapFactory.decodeFile("/data/skin/wallpaper/home_wallpaper_0.jpg");
        if (liveWallBit == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(0.05F, 0.05F);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Re-encoding as JPEG at quality 5 discards detail before scaling, and the bytes are
        // decoded again to get a bitmap.
        liveWallBit.compress(Bitmap.CompressFormat.JPEG, 5, os);
        byte[] bitmaps = os.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmaps, 0, bitmaps.length);
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // The matrix scales both dimensions by 0.05 with filtering; the decoded intermediate is
        // recycled because only the scaled copy is returned.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return newBitmap;
    }
}
