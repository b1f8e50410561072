/*
 * Stand-in for HarmonyOS ohos.media.image.PixelMap: an image in memory, held here as an
 * android.graphics.Bitmap.
 */
package ohos.media.image;

import android.graphics.Bitmap;

public class PixelMap {
    private Bitmap bitmap;

    public PixelMap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Frees the pixels; the map is empty afterwards.
     */
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
