/*
 * Blurs a bitmap with the image kit's BlurAlgorithm at the radius given at construction, writing
 * into a new ARGB_8888 bitmap of the same size.
 */
package com.huawei.android.launcher.ability.blurability.bluralgorithm;

import android.graphics.Bitmap;

import com.huawei.iimagekit.blur.BlurAlgorithm;

public class AbilityFormBlurAlgorithm implements LauncherBlurAlgorithm {
    private int mBlurRadius;
    public AbilityFormBlurAlgorithm(int blurRadius) {
        mBlurRadius = blurRadius;
    }

    @Override
    public Bitmap blurBitmap(Bitmap bitmap) {
        // A null input is returned as is, so callers get null back.
        if (bitmap == null) {
            return bitmap;
        }
        BlurAlgorithm blurAlgorithm = new BlurAlgorithm();
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        blurAlgorithm.blur(bitmap, result, mBlurRadius);
        return result;
    }
}
