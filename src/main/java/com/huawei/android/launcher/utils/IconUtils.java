/*
 * Converts icons between Bitmap, Icon and Base64 text, and extracts an app's launcher icon as a
 * Bitmap. bitmap2Base64 compresses to PNG through bitmap2ByteArray and shrinks the image with
 * getZoomBitmap, compressing again, until the bytes fit MAX_SIZE. base64ToIcon decodes through
 * base64ToBitmap. getAdaptiveAppIcon gets the icon from PackageManager and either returns a plain
 * bitmap directly or flattens adaptive background and foreground layers onto a new canvas. Most
 * failures come back as an empty Optional rather than an exception.
 */
package com.huawei.android.launcher.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.android.launcher.common.utils.ResourcesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Optional;

/**
 * IconUtils default related Utility.
 */
public class IconUtils {
    private static final String TAG = "IconUtils";
    /**
     * Upper bound in bytes, 102400, on the PNG data that bitmap2Base64 encodes; larger output
     * causes downscaling.
     */
    private static final int MAX_SIZE = 100 * 1024; // 100k

    /**
     * Method IconUtils get the base64 string.
     *
     * @param bitmap bitmap information
     * @return the icon's base64 string
     */
    public static Optional<String> bitmap2Base64(Bitmap bitmap) {
        if (bitmap == null) {
            return Optional.empty();
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A bitmap with a zero dimension has nothing to compress, so it yields an empty result
        // rather than an empty string.
        if (width == 0 || height == 0) {
            return Optional.empty();
        }
        try {
            byte[] byteArray = bitmap2ByteArray(bitmap);
            int size = byteArray.length;
            Bitmap result = bitmap;
            while (size > MAX_SIZE) {
                // PNG size roughly follows pixel area, so each side is divided by the square root
                // of the size ratio. Example: 409600 bytes gives ratio 4 and zoom 2, so a 200x200
                // bitmap becomes 100x100, a quarter of the area; the loop repeats if the new PNG
                // is still over the limit.
                double zoomSize = Math.sqrt((double) size / (double) MAX_SIZE);
                Optional<Bitmap> optionalBitmap = getZoomBitmap(result,
                    result.getWidth() / zoomSize, result.getHeight() / zoomSize);
                if (!optionalBitmap.isPresent()) {
                    // If scaling fails, the oversized bytes from the last compression are encoded
                    // anyway.
                    break;
                }
                result = optionalBitmap.get();
                byteArray = bitmap2ByteArray(result);
                size = byteArray.length;
            }
            return Optional.of(Base64.encodeToString(byteArray, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    /**
     * Method IconUtils zoom the icon bitmap.
     *
     * @param bitmap bitmap information
     * @param newWidth the new icon's width
     * @param newHeight the new icon's height
     * @return the new icon's bitmap
     */
    public static Optional<Bitmap> getZoomBitmap(Bitmap bitmap, double newWidth, double newHeight) {
        if (bitmap == null || bitmap.isRecycled()) {
            return Optional.empty();
        }
        if (newWidth <= 0 || newHeight <= 0) {
            return Optional.empty();
        }
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        if (oldWidth <= 0 || oldHeight <= 0) {
            return Optional.empty();
        }
        Matrix matrix = new Matrix();
        // Scale factors are relative to the current size, so the matrix maps the full source
        // rectangle onto about newWidth by newHeight pixels; passing true for filtering smooths
        // the scaled pixels.
        float scaleWidth = (float) newWidth / oldWidth;
        float scaleHeight = (float) newHeight / oldHeight;
        matrix.postScale(scaleWidth, scaleHeight);
        return Optional.of(Bitmap.createBitmap(bitmap, 0, 0, oldWidth,
            oldHeight, matrix, true));
    }

    private static byte[] bitmap2ByteArray(Bitmap bitmap) {
        // Starts empty so that an IOException, which is only logged, returns zero bytes;
        // bitmap2Base64 then treats that size as within the limit.
        byte[] result = new byte[0];
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
            // PNG is lossless, so the quality value 100 is ignored and size can only shrink with
            // fewer pixels, which is why bitmap2Base64 rescales.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            result = stream.toByteArray();
        } catch (IOException e) {
            Logger.err(TAG, "bitmap2ByteArray error");
        }
        return result;
    }

    /**
     * base64 to Icon.
     *
     * @param base64 base64 icon string
     * @return icon
     */
    public static Optional<Icon> base64ToIcon(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return Optional.empty();
        }
        Optional<Bitmap> optionalIcon = base64ToBitmap(base64);
        // An undecodable string gives an empty Optional, so no Icon is created.
        return optionalIcon.map(Icon::createWithBitmap);
    }

    /**
     * base64 to Bitmap.
     *
     * @param base64 base64 icon string
     * @return bitmap
     */
    public static Optional<Bitmap> base64ToBitmap(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return Optional.empty();
        }
        try {
            byte[] byteArray = Base64.decode(base64, Base64.DEFAULT);
            // BitmapFactory returns null for bytes that are not an image, and ofNullable turns
            // that into empty; malformed Base64 throws IllegalArgumentException, which is caught
            // below.
            return Optional.ofNullable(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    /**
     * use AdaptiveIconDrawable
     *
     * @param packageName package name of app
     * @param context context
     * @return bitmap
     */
    public static Optional<Bitmap> getAdaptiveAppIcon(String packageName, Context context) {
        if (TextUtils.isEmpty(packageName) || context == null) {
            Logger.warn(TAG, "getAdaptiveAppIcon invalid params");
            return Optional.empty();
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            Logger.warn(TAG, "getAdaptiveAppIcon packageManager is null");
            return Optional.empty();
        }
        try {
            Drawable appIcon = packageManager.getApplicationIcon(packageName);
            // A plain bitmap icon is returned as the drawable's own bitmap, with no padding;
            // drawables of any other type fall through to the empty result.
            if (appIcon instanceof BitmapDrawable) {
                return Optional.ofNullable(((BitmapDrawable) appIcon).getBitmap());
            } else if (appIcon instanceof AdaptiveIconDrawable) {
                AdaptiveIconDrawable adaptiveIcon = (AdaptiveIconDrawable) appIcon;
                // Only the background and foreground layers are stacked, background first, so no
                // mask shape is applied to the combined image.
                Drawable[] drawables = new Drawable[2];
                drawables[0] = adaptiveIcon.getBackground();
                drawables[1] = adaptiveIcon.getForeground();
                LayerDrawable layerDrawable = new LayerDrawable(drawables);
                Bitmap bitmap = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(), layerDrawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Bounds extend 5dp past every edge of the canvas, so the layers are drawn larger
                // than the bitmap and their outer margin is cropped. Example: where 5dp is 15 px
                // and the bitmap is 100x100, bounds run from -15 to 115 on each axis.
                int padding = (int) ResourcesUtil.dpToPx(context, 5f);
                layerDrawable.setBounds(-padding, -padding,
                    canvas.getWidth() + padding, canvas.getHeight() + padding);
                layerDrawable.draw(canvas);
                return Optional.ofNullable(bitmap);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown or uninstalled package is logged and reported as empty.
            Logger.err(TAG, "getAdaptiveAppIcon catch NameNotFoundException");
        }
        return Optional.empty();
    }
}
