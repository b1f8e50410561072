package com.huawei.launcher.iconloader.icons;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers of the icon loader.
 */
public class GraphicsUtils {
    private static final String TAG = "GraphicsUtils";

    /**
     * Compresses the bitmap to PNG bytes, as icons are stored in the database.
     *
     * @param bitmap bitmap
     * @return the PNG bytes, or null when it cannot be written
     */
    public static byte[] flattenBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = bitmap.getWidth() * bitmap.getHeight() * 4;
        try (ByteArrayOutputStream out = new ByteArrayOutputStream(size)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "Could not write bitmap");
            return null;
        }
    }
}
