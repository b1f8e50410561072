/*
 * Builds a downsampled, darkened background drawable for popups and returns null on any failure. A
 * bitmap one eighth of the screen in each dimension is filled, in order, with the cached blurred
 * wallpaper, a blurred drag-layer bitmap (recomputed when the given one is missing or recycled)
 * and a black shade. The wallpaper, drag layer and shade all scale their opacity by the caller's
 * alpha.
 */
package com.huawei.android.launcher.popup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;

public class PopupBlurBgHelper {
    /**
     * Both screen dimensions are divided by this with integer division. For example, a 1080x2340
     * screen gives a 135x292 bitmap. The same factor is passed when the drag layer has to be
     * blurred again.
     */
    private static final int ITX_SAMPLING = 8;
    /**
     * Turns the alpha fraction into a 0–255 paint alpha; for example, 0.5 becomes (int) 127.5 =
     * 127.
     */
    private static final int BACKGROUND_ALPHA_FACTOR = 255;
    /**
     * Strongest shade alpha. At alpha 1 the overlay is argb(51, 0, 0, 0); at 0.5 it is argb(25, 0,
     * 0, 0).
     */
    private static final int ALPHA_OF_SHADOW = 51;

    /**
     * getPopupBlurBg
     * @param blurDragLayer bitmap of blurDragLayer
     * @param alpha alpha
     * @param blurRadius blurRadius
     * @return Drawable
     */
    public static Drawable getPopupBlurBg(Bitmap blurDragLayer, float alpha, int blurRadius) {
        // Stays null on every early return or caught exception, so callers get null instead of an
        // exception.
        Drawable bgDrawable = null;

        try {
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                Logger.err("PopupBlurBgHelper ", "getPopupBlurBg failed for launcher is null.");
                return bgDrawable;
            }

            Point screenSize = CellNumCalculator.getScreenSize(launcher, false, true);
            screenSize.x = screenSize.x / ITX_SAMPLING;
            screenSize.y = screenSize.y / ITX_SAMPLING;
            // ARGB_4444 uses 16 bits per pixel, halving memory compared with ARGB_8888 for this
            // low-resolution background.
            Bitmap bitmap = Bitmap.createBitmap(screenSize.x, screenSize.y, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            drawBlurWallpaper(canvas, launcher, alpha, screenSize);
            // The parameter is replaced locally when the caller's bitmap is absent or already
            // recycled.
            if (blurDragLayer == null || blurDragLayer.isRecycled()) {
                blurDragLayer = Utilities.getBlurDragLayer(launcher, blurRadius, ITX_SAMPLING);
            }
            drawBlurDragLayer(canvas, blurDragLayer, alpha, screenSize);

            // The shade is drawn last so that it darkens both the wallpaper and the drag layer
            // beneath it.
            Paint paint = new Paint();
            paint.setColor(Color.argb((int) (ALPHA_OF_SHADOW * alpha), 0, 0, 0));
            canvas.drawRect(0, 0, screenSize.x, screenSize.y, paint);

            bgDrawable = new FastBitmapDrawable(bitmap);
        } catch (RuntimeException e) {
            Logger.err("PopupBlurBgHelper ", "getPopupBlurBg failed.");
        } catch (Exception ex) {
            Logger.err("PopupBlurBgHelper ", "getPopupBlurBg meet some error.");
        }

        return bgDrawable;
    }

    private static void drawBlurWallpaper(Canvas canvas, Launcher launcher, float alpha, Point screenSize) {
        BitmapDrawable bgDrawable = Utilities.getBlurWallpaperCache(launcher);
        if (bgDrawable == null) {
            Logger.err("PopupBlurBgHelper ", "drawBlurWallpaper failed for bgDrawable is null.");
            return;
        }

        // Maps alpha 0..1 to a 0..255 shadow value for the wallpaper draw.
        int shadow = (int) (alpha * BACKGROUND_ALPHA_FACTOR);
        Utilities.drawBlurWallpaper(launcher, canvas, bgDrawable, shadow, screenSize);
    }

    private static void drawBlurDragLayer(Canvas canvas, Bitmap blurDragLayer, float alpha, Point screenSize) {
        // If the bitmap fails GraphicUtil.isBitmapLegal, nothing is drawn and only the wallpaper
        // and shade remain.
        if (!GraphicUtil.isBitmapLegal(blurDragLayer)) {
            Logger.err("PopupBlurBgHelper ", "drawBlurDragLayer failed for blurDragLayer is null.");
            return;
        }

        int bmWidth = blurDragLayer.getWidth();
        int bmHeight = blurDragLayer.getHeight();

        Paint paint = new Paint();
        paint.setAlpha((int) (alpha * BACKGROUND_ALPHA_FACTOR));
        Rect dst = new Rect(0, 0, screenSize.x, screenSize.y);

        // The whole source bitmap is stretched to fill the downsampled canvas, whatever its own
        // size.
        canvas.drawBitmap(blurDragLayer, new Rect(0, 0, bmWidth, bmHeight), dst, paint);
    }
}
