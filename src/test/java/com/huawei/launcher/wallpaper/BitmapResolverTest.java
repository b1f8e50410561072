package com.huawei.launcher.wallpaper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The complexity of a wallpaper counts the share of its black pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapResolverTest {
    @Test
    public void partlyBlackPixelsRaiseTheComplexity() {
        // 3 of 8 pixels black, the rest dark gray: without their share (0.375) the score stays just under 10.
        int gray = Color.rgb(72, 72, 72);
        int[] colors = {Color.BLACK, Color.BLACK, Color.BLACK, gray, gray, gray, gray, gray};
        Bitmap bitmap = Bitmap.createBitmap(colors, 4, 2, Bitmap.Config.ARGB_8888);

        assertEquals(5, BitmapResolver.analyse(bitmap).calculateWallpaperType());
    }
}
