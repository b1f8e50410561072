/*
 * Stand-in for HarmonyOS ohos.media.image.inner.ImageDoubleFwConverter: converts a HarmonyOS pixel
 * map into an Android bitmap.
 */
package ohos.media.image.inner;

import android.graphics.Bitmap;

import ohos.media.image.PixelMap;

public final class ImageDoubleFwConverter {
    private ImageDoubleFwConverter() {
    }

    /**
     * Returns a copy of the pixels that stays valid after the pixel map is released, or null for
     * a missing or empty map.
     */
    public static Bitmap createShadowBitmap(PixelMap pixelMap) {
        if (pixelMap == null || pixelMap.getBitmap() == null || pixelMap.getBitmap().isRecycled()) {
            return null;
        }
        Bitmap source = pixelMap.getBitmap();
        return source.copy(source.getConfig() == null ? Bitmap.Config.ARGB_8888 : source.getConfig(), false);
    }
}
