/*
 * Caches drawables and dimension pixel offsets per resource id so repeated lookups reuse the first
 * loaded result, with forceReload bypassing and replacing the cached entry.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseIntArray;

public class CommonResource {
    private Context mContext;
    private SparseArray<Drawable> mDrawables = new SparseArray<Drawable>();
    private SparseIntArray mDimens = new SparseIntArray();

    public CommonResource(Context context) {
        mContext = context;
    }

    public Drawable getDrawable(int drawableId, boolean forceReload) {
        Drawable drawable = mDrawables.get(drawableId);
        if (drawable == null || forceReload) {
            drawable = mContext.getResources().getDrawable(drawableId);
            mDrawables.put(drawableId, drawable);
        }
        return drawable;
    }

    public int getDimens(int dimenId, boolean forceReload) {
        int dimens = mDimens.get(dimenId);
        // SparseIntArray returns 0 for a missing key, so a dimension whose real value is 0 looks
        // uncached and is reloaded on every call.
        if (dimens == 0 || forceReload) {
            dimens = mContext.getResources().getDimensionPixelOffset(dimenId);
            mDimens.put(dimenId, dimens);
        }
        return dimens;
    }
}
