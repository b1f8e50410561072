/*
 * Builds rounded, blurred bitmaps for the cast workspace from the wallpaper or from a bitmap the
 * caller supplies. getWallpaperBitmap picks a wallpaper source through getBitmap on a pool thread
 * and center-crops it to the workspace aspect ratio. It then scales the crop to the layout size,
 * and getProcessedBitmap blurs it and rounds its corners through clipBitmapRound.
 * getDockAreaBitmap cuts a dock-width strip from a given bitmap and rounds it the same way.
 * Failures surface as empty Optionals or a null callback result.
 */
package com.huawei.android.launcher.castworkspace.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.huawei.android.app.WallpaperManagerEx;
import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.service.SuperLauncherUiModeManager;
import com.huawei.android.launcher.common.ui.component.celllayout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.utils.thread.Executors;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

public class DrawUtil {
    /**
     * Theme directory; the preview wallpaper below is read from its wallpaper subfolder when a
     * live wallpaper is active.
     */
    private static final String THEME_PATH = File.separator + "data" + File.separator + "skin";
    private static final String PREVIEW_WALLPAPER_PATH = THEME_PATH + File.separator + "wallpaper" + File.separator
            + "home_wallpaper_0.jpg";

    /**
     * Returns a new ARGB_8888 bitmap of the source's size with everything outside an inset rounded
     * rectangle made transparent. The source itself is left unchanged.
     */
    public static Optional<Bitmap> clipBitmapRound(Bitmap source, float radius, int diffPixel) {
        if (source == null) {
            Logger.warn("DrawUtil", "clipBitmapRound source is null");
            return Optional.empty();
        }
        // A bitmap with no pixels cannot back a result, so zero or negative sizes give an empty
        // Optional.
        if (source.getWidth() <= 0 || source.getHeight() <= 0) {
            Logger.warn("DrawUtil", "clipBitmapRound invalid size");
            return Optional.empty();
        }
        Bitmap resultBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (resultBitmap == null) {
            Logger.warn("DrawUtil", "clipBitmapRound createBitmap invalid");
            return Optional.empty();
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // diffPixel shrinks the kept area on every side, leaving a transparent margin; for
        // example, 100x80 with diffPixel 2 keeps the area from (2,2) to (98,78).
        Rect rect = new Rect(diffPixel, diffPixel, source.getWidth() - diffPixel, source.getHeight() - diffPixel);
        RectF rectF = new RectF(rect);
        Canvas canvas = new Canvas(resultBitmap);
        // Starts from fully transparent pixels so the corners cut away later stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle was just painted, which
        // produces the rounded clip.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rect is used as the source and the destination, so pixels keep their positions
        // and nothing is scaled.
        canvas.drawBitmap(source, rect, rect, paint);
        return Optional.of(resultBitmap);
    }

    /**
     * Makes a solid-color bitmap and passes it to clipBitmapRound to get a rounded, inset shape.
     */
    public static Optional<Bitmap> createEmptyRoundRecBitmap(int width, int height, int radius, int colorValue,
            int diffPixel) {
        // A zero color is fully transparent and would give an invisible shape, so it is rejected
        // together with non-positive sizes and a negative radius.
        if (width <= 0 || height <= 0 || radius < 0 || colorValue == 0) {
            return Optional.empty();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(colorValue);
        // Detaches the canvas from the bitmap before the bitmap is handed on for clipping.
        canvas.setBitmap(null);
        return clipBitmapRound(bitmap, radius, diffPixel);
    }

    /**
     * Delivers its result through the callback on a pool thread, not the calling thread. A null
     * context or callback returns without any callback.
     */
    public static void getWallpaperBitmap(Context context, WallpaperBlurBitmapCallback callback) {
        if (context == null || callback == null) {
            return;
        }
        // Wallpaper loading, cropping, blurring and scaling all run off the caller's thread.
        Executors.THREAD_POOL_EXECUTOR.execute(() -> {
            Bitmap bitmap = getBitmap(context);
            BasicCellLayoutInfo cellLayoutInfo =
                    CastLayoutConfig.getInstance().getWorkspaceLayoutInfo();
            if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                callback.onResult(null);
                Logger.warn("DrawUtil", "WallpaperManagerEx.getBitmap is null or width = 0");
                return;
            }
            if (cellLayoutInfo == null || cellLayoutInfo.getWidth() <= 0 || cellLayoutInfo.getHeight() <= 0) {
                callback.onResult(null);
                Logger.warn("DrawUtil", "getWorkspaceLayoutInfo is null or width = 0");
                return;
            }
            // This width keeps the wallpaper's full height but matches the workspace aspect ratio.
            // For example, a 2000x1000 layout with a 3000x1000 wallpaper gives scaleWidth 2000.
            int scaleWidth = (int) (cellLayoutInfo.getWidth() / cellLayoutInfo.getHeight() * bitmap.getHeight());
            if (scaleWidth <= 0 || bitmap.getHeight() <= 0) {
                callback.onResult(null);
                Logger.warn("DrawUtil", "scaleBitmapWidth or bitmap.getHeight <= 0");
                return;
            }
            // Half the extra width, so the crop is centered; with the numbers above, tempX is 500
            // and the crop spans x 500 to 2500.
            int tempX = (bitmap.getWidth() - scaleWidth) / 2;
            // If the wallpaper is no wider than the target ratio, tempX is zero or negative. The
            // whole bitmap is then used and the next scale stretches it.
            Bitmap srcFillBitmap = tempX > 0 ? Bitmap.createBitmap(bitmap, tempX, 0, scaleWidth, bitmap.getHeight())
                    : bitmap;
            // Unfiltered scaling to the exact workspace size; the blur that follows hides the
            // roughness.
            Bitmap ltrBitmap = Bitmap.createScaledBitmap(srcFillBitmap, (int) cellLayoutInfo.getWidth(),
                    (int) cellLayoutInfo.getHeight(), false);
            // Blurs and rounds the scaled bitmap, and reports null if the blur fails.
            callback.onResult(getProcessedBitmap(context, ltrBitmap).orElse(null));
        });
    }

    /**
     * Chooses where the wallpaper comes from, and may return null.
     */
    private static Bitmap getBitmap(Context context) {
        // When the sink handles wallpaper blur, the wallpaper comes from CastUtil and the
        // WallpaperManager path is skipped.
        if (CastUtil.isSinkSupportWallpaperBlur()) {
            Logger.info("DrawUtil", "getBitmap sink support wallpaper blur");
            return CastUtil.getWallPaper();
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context.getApplicationContext());
        Bitmap bitmap;
        // A non-null WallpaperInfo means a live wallpaper is set, which has no static bitmap, so
        // the theme's preview image is read from disk instead.
        if (wallpaperManager.getWallpaperInfo() != null) {
            bitmap = DrawUtil.readPreviewWallpaper();
        } else {
            bitmap = WallpaperManagerEx.getBitmap(wallpaperManager);
            // Drops the manager's cached copy after reading it.
            wallpaperManager.forgetLoadedWallpaper();
            // If the returned bitmap was already recycled, it is fetched once more. There is no
            // further retry.
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap = WallpaperManagerEx.getBitmap(wallpaperManager);
                wallpaperManager.forgetLoadedWallpaper();
            }
        }
        return bitmap;
    }

    /**
     * Crops a centered, dock-wide strip of the given bitmap on a pool thread and rounds its
     * corners with the dock radius.
     */
    public static void getDockAreaBitmap(Context context, Bitmap bitmap, WallpaperBlurBitmapCallback callback) {
        if (context == null || callback == null) {
            return;
        }
        // Bad input is reported with a null result right away on the calling thread, before any
        // work is queued.
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            callback.onResult(null);
            Logger.warn("DrawUtil", "srcBitmap is null or width <= 0 or height <= 0");
            return;
        }
        Executors.THREAD_POOL_EXECUTOR.execute(() -> {
            BasicCellLayoutInfo cellLayoutInfo =
                    CastLayoutConfig.getInstance().getDockLayoutInfo();
            // Only the dock width is checked, because the crop takes the bitmap's full height.
            if (cellLayoutInfo == null || ((int) cellLayoutInfo.getWidth()) <= 0) {
                callback.onResult(null);
                Logger.warn("DrawUtil", "getDockLayoutInfo is null or width <= 0");
                return;
            }
            // Centers the strip; for example, a 1200-wide bitmap and an 800-wide dock give tempX
            // 200, so the crop spans x 200 to 1000.
            int tempX = (bitmap.getWidth() - (int) cellLayoutInfo.getWidth()) / 2;
            // A bitmap narrower than the dock cannot supply the strip, so the result is null.
            if (tempX < 0) {
                callback.onResult(null);
                return;
            }
            Bitmap bgBitmap = Bitmap.createBitmap(bitmap, tempX, 0, (int) cellLayoutInfo.getWidth(),
                    bitmap.getHeight());
            int radius = CalculatorUtils.getDimenPixelValue(context, R.dimen.cast_dock_corner_radius);
            callback.onResult(clipBitmapRound(bgBitmap, radius, 0).orElse(null));
        });
    }

    /**
     * Blurs, restores the original size, then rounds the corners with the page radius.
     */
    private static Optional<Bitmap> getProcessedBitmap(Context context, Bitmap bitmap) {
        // The sizes are read before blurring because blur returns a bitmap about a tenth as large
        // on each side.
        int bgBitmapWidth = bitmap.getWidth();
        int bgBitmapHeight = bitmap.getHeight();
        // ScriptIntrinsicBlur accepts radii above 0 up to 25, so 25 is the strongest blur it
        // allows.
        Bitmap blurBitmap = blur(context, bitmap, 25.0F).orElse(null);
        if (blurBitmap == null) {
            Logger.warn("DrawUtil", "getProcessedBitmap. blurBitmap is null");
            return Optional.empty();
        }
        /* RS虚化完与期望尺寸不一样 */
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(blurBitmap, bgBitmapWidth, bgBitmapHeight, true);
        // The blurred bitmap is scaled back with filtering above, and is clipped here with no
        // inset.
        int radius = CalculatorUtils.getDimenPixelValue(context, R.dimen.cast_page_corner_radius);
        return clipBitmapRound(scaleBitmap, radius, 0);
    }

    /**
     * Draws a rounded outline directly onto the given bitmap, so the bitmap must be mutable. It
     * does nothing outside night mode.
     */
    public static void addStrokeLine(Bitmap source, float radius, int strokeWidth) {
        if (!SuperLauncherUiModeManager.getInstance().isNightMode()) {
            Logger.warn("DrawUtil", "addStrokeLine not night mode");
            return;
        }
        if (source == null || radius < 0) {
            Logger.warn("DrawUtil", "addStrokeLine not night mode");
            return;
        }
        Paint paint = new Paint();
        // Semi-transparent white, so the outline stays subtle on dark backgrounds.
        paint.setColor(Color.parseColor("#33FFFFFF"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        Canvas canvas = new Canvas(source);
        // A stroke is centered on its path, so insetting by half its width keeps it inside the
        // bitmap; for example, a width of 4 insets 2 pixels.
        int diffPixel = strokeWidth / 2;
        Rect rect = new Rect(diffPixel, diffPixel, source.getWidth() - diffPixel, source.getHeight() - diffPixel);
        RectF rectF = new RectF(rect);
        canvas.drawRoundRect(rectF, radius, radius, paint);
    }

    /**
     * 高斯模糊。
     */
    public static Optional<Bitmap> blur(Context context, Bitmap inputBitmap, float radius) {
        // 参数检查
        if (context == null || inputBitmap == null || radius <= 0) {
            // Invalid input yields an empty Optional rather than an exception.
            return Optional.empty();
        }

        if (inputBitmap.getWidth() == 0 || inputBitmap.getHeight() == 0) {
            return Optional.empty();
        }

        // Blurring runs on a copy shrunk to 10% per side, which is cheaper and widens the
        // effective blur. For example, 1000x600 becomes 100x60.
        int x = Math.round(inputBitmap.getWidth() * 0.1F);
        int y = Math.round(inputBitmap.getHeight() * 0.1F);
        // Very small inputs round to zero (a width of 4 gives 0.4, which rounds to 0) and cannot
        // be shrunk, so they are rejected.
        if (x <= 0 || y <= 0) {
            return Optional.empty();
        }

        Bitmap inShrinkedBitmap = Bitmap.createScaledBitmap(inputBitmap, x, y, false);
        Bitmap outShrinkedBitmap = Bitmap.createBitmap(inShrinkedBitmap);
        // 构建RenderScript并且创建一个脚本对象
        final RenderScript renderScript = RenderScript.create(context.getApplicationContext());
        // U8_4 matches the four 8-bit channels of ARGB_8888 pixels.
        final ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript,
                Element.U8_4(renderScript));
        // 将输入数据和输出数据与渲染脚本分配关联
        final Allocation inAllocation = Allocation.createFromBitmap(renderScript, inShrinkedBitmap);
        final Allocation outAllocation = Allocation.createFromBitmap(renderScript, outShrinkedBitmap);
        // The radius must already be in the range ScriptIntrinsicBlur accepts; this method only
        // rejects values of 0 or less.
        scriptIntrinsicBlur.setRadius(radius);
        scriptIntrinsicBlur.setInput(inAllocation);
        // Runs the blur from the input allocation into the output allocation, and the result is
        // copied back into outShrinkedBitmap next.
        scriptIntrinsicBlur.forEach(outAllocation);
        // 将处理好的数据输出
        outAllocation.copyTo(outShrinkedBitmap);
        // 销毁
        renderScript.destroy();
        // The returned bitmap stays at the shrunken size, and callers scale it up themselves.
        return Optional.of(outShrinkedBitmap);
    }

    /**
     * Reads the theme's preview wallpaper from disk; a missing, empty or unreadable file gives
     * null.
     */
    private static Bitmap readPreviewWallpaper() {
        Logger.info("DrawUtil", " readPreviewWallpaper begin");
        Bitmap bitmap = null;
        // try-with-resources closes the stream on every path.
        try (InputStream inputStream = new FileInputStream(PREVIEW_WALLPAPER_PATH)) {
            int length = inputStream.available();
            // An empty file is skipped without decoding.
            if (length > 0) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
            Logger.info("DrawUtil", " readPreviewWallpaper length = " + length);
        } catch (FileNotFoundException error) {
            Logger.err("DrawUtil", "readPreviewWallpaper invalid file path");
        } catch (IOException e) {
            Logger.err("DrawUtil", "readPreviewWallpaper io exception");
        }
        return bitmap;
    }
}
