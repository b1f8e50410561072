package com.huawei.android.launcher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import java.util.Locale;
import java.util.Optional;

/**
 * picture utilities class
 *
 */
public class ThemUtils {
    private static final String TAG = "Themes";

    // Framework theme resource used for non-activity contexts
    private static final int THEME_RES_ID = android.R.style.Theme_DeviceDefault_Light;

    // Framework wallpaper drawable resource
    private static final int WALLPAPER_DRAWABLE_RES_ID = 33751083;

    private static final int DEFAULT_WALLPAPER_COLOR = -1;

    private static final int DEFAULT_WALLPAPER_SIZE = 16;

    /**
     * Get the color defined in the theme file
     * @param context context
     * @param colorId Color ID
     * @return color information
     */
    public static int getThemeColor(Context context, int colorId) {
        if (context == null) {
            Logger.err(TAG, "context is null,unable to get the correct color value and return black");
            return Color.BLACK;
        }
        if (context instanceof Activity) {
            return context.getResources().getColor(colorId, context.getTheme());
        }
        // A non-activity context has no activity theme, so the color is resolved against
        // THEME_RES_ID wrapped around the context.
        return new ContextThemeWrapper(context, THEME_RES_ID).getColor(colorId);
    }

    /**
     * Wallpaper pixels detect
     * @param context context
     * @return true if an online background is used, false otherwise
     */
    public static boolean isUseOnlineBackground(Context context) {
        // Any wallpaper drawable that is not 16x16 counts as online. A 16x16 one counts only if at
        // least one pixel differs from DEFAULT_WALLPAPER_COLOR. A missing or null drawable gives
        // false.
        if (context == null) {
            Logger.warn(TAG, "isUseOnlineBackground context is null");
            return false;
        }
        Drawable drawable = null;
        try {
            drawable = context.getResources().getDrawable(WALLPAPER_DRAWABLE_RES_ID);
        } catch (Resources.NotFoundException e) {
            Logger.warn(TAG, "isUseOnlineBackground drawable is not found");
            return false;
        }
        boolean passFlag = true;
        if (drawable != null) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            if (isDefaultedBackgroundSize(width, height)) {
                passFlag = false;
                // If pixel extraction fails, the array is empty, the loop never runs and passFlag
                // stays false.
                int[] pixels = getDrawablePixels(drawable, width, height);
                for (int pixel : pixels) {
                    if (pixel != DEFAULT_WALLPAPER_COLOR) {//color::rgb(255,255,255)
                        passFlag = true;
                        break;
                    }
                }
            }
        } else {
            passFlag = false;
            Logger.warn(TAG, "isUseOnlineBackground drawable is null");
        }
        return passFlag;
    }

    /**
     * Whether the size matches the default wallpaper size.
     * @return true if both width and height equal the default wallpaper size
     */
    private static boolean isDefaultedBackgroundSize(int width, int height) {
        return width == DEFAULT_WALLPAPER_SIZE && height == DEFAULT_WALLPAPER_SIZE;
    }

    /**
     * Obtain the color value of the picture pixel
     *
     * @param drawable picture
     * @param width Picture width
     * @param height    Picture height
     * @return pixel value
     */
    private static int[] getDrawablePixels(Drawable drawable, int width, int height) {
        // A null drawable or a non-positive size returns an empty array instead of throwing.
        if (drawable != null && width > 0 && height > 0) {
            Optional<Bitmap> bitmap = drawableToBitmap(drawable);
            if (!bitmap.isPresent()) {
                return new int[0];
            }
            // The buffer holds width * height ints, so a 16x16 drawable needs 256. With a stride
            // equal to width, rows are packed without gaps.
            int[] pixels = new int[width * height];
            try {
                // Callers pass the drawable's intrinsic size. A region larger than the bitmap
                // throws, which is caught below and turns into an empty array.
                bitmap.get().getPixels(pixels, 0, width, 0, 0, width, height);
                return pixels;
            } catch (IllegalArgumentException e) {
                Logger.warn(TAG, "get drawable pixels throw illegal argument error");
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.warn(TAG, "get drawable pixels array index out of bounds error");
            } catch (IllegalStateException e) {
                Logger.warn(TAG, "get drawable pixels illegal state error");
            }
            return new int[0];
        }
        Logger.warn(TAG, String.format(Locale.ENGLISH, "getDrawablePixels width = %d,height=%d", width, height));
        return new int[0];
    }

    /**
     * graph to bitmap
     *
     * @param drawable graph
     * @return return bitmap
     */
    private static Optional<Bitmap> drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return Optional.empty();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size report -1 and get no bitmap. Opaque drawables are
        // drawn into RGB_565 and all others into ARGB_8888 so that alpha is kept.
        if (w <= 0 || h <= 0) {
            return Optional.empty();
        }
        // Create bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE
            ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        // Create bitmap canvas
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the bitmap, or the drawable draws at its old bounds and may miss
        // the bitmap.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        // This detaches the bitmap from the canvas once drawing is done.
        canvas.setBitmap(null);
        return Optional.of(bitmap);
    }
}
