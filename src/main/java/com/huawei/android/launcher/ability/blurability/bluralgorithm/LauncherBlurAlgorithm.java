/*
 * Contract for launcher blur strategies: a bitmap in, its blurred result out.
 */
package com.huawei.android.launcher.ability.blurability.bluralgorithm;

import android.graphics.Bitmap;

public interface LauncherBlurAlgorithm {
    Bitmap blurBitmap(Bitmap bitmap);
}
