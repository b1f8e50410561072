package com.huawei.launcher.iconloader.icons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Makes launcher icons of one size from drawables; instances are pooled, so clear() drops what the
 * last user left on the shared canvas.
 */
public class BaseIconFactory {
    protected final Context mContext;

    protected final int mIconBitmapSize;

    protected final int mFillResIconDpi;

    protected final boolean mIsShapeDetection;

    protected final Canvas mCanvas = new Canvas();

    protected BaseIconFactory(Context context, int iconBitmapSize, int fillResIconDpi, boolean isShapeDetection) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mIconBitmapSize = iconBitmapSize;
        mFillResIconDpi = fillResIconDpi;
        mIsShapeDetection = isShapeDetection;
    }

    /**
     * The system's default app icon at the given density.
     */
    public static Drawable getFullResDefaultActivityIcon(int iconDpi) {
        return Resources.getSystem().getDrawableForDensity(android.R.mipmap.sym_def_app_icon, iconDpi, null);
    }

    protected void clear() {
        mCanvas.setBitmap(null);
    }
}
