/*
 * Lazily makes, once, the bitmap of a soft diagonal band of light one icon wide, for the sweep
 * over a newly installed app's icon; later calls return the same bitmap.
 */
package com.huawei.android.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.huawei.android.launcher.dynamiccells.CellNumCalculator;

/**
 * The light that sweeps over a newly installed app's icon: a soft white diagonal band the size of
 * an icon, made once.
 */
public final class LauncherIconManager {
    private static final int BAND_COLOR = 0x99FFFFFF;

    private static Bitmap sNewAppAnimateIcon;

    private LauncherIconManager() {
    }

    public static synchronized Bitmap getNewAppAnimateIcon() {
        if (sNewAppAnimateIcon == null) {
            LauncherApplication app = LauncherApplication.getActiveInstance();
            // With no application there is nothing to size by: null is returned, nothing is
            // cached, and the next call tries again.
            if (app == null) {
                return null;
            }
            // The icon size comes from the cell calculator, floored at 1 px so createBitmap never
            // gets a zero size.
            int size = Math.max((int) CellNumCalculator.getInstance(app).getIconSize(false), 1);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The gradient runs from the top-left to the bottom-right corner. It is transparent up
            // to 35 %, peaks at the band color at 50 %, and is transparent again from 65 %; CLAMP
            // keeps both corners transparent.
            paint.setShader(new LinearGradient(0, 0, size, size,
                    new int[]{0, BAND_COLOR, 0}, new float[]{0.35f, 0.5f, 0.65f}, Shader.TileMode.CLAMP));
            new Canvas(bitmap).drawRect(0, 0, size, size, paint);
            sNewAppAnimateIcon = bitmap;
        }
        return sNewAppAnimateIcon;
    }
}
