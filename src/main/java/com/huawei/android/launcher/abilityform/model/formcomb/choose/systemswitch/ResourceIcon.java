package com.huawei.android.launcher.abilityform.model.formcomb.choose.systemswitch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.huawei.android.launcher.utils.Logger;

/**
 * An icon drawn from a drawable resource. Two resource icons are equal when they show the same
 * resource.
 */
public class ResourceIcon extends Icon {
    private final int mResId;

    public ResourceIcon(int resId) {
        mResId = resId;
    }

    /**
     * Returns a new drawable of the resource, or null when the context is null or the resource is
     * missing.
     */
    public Drawable getDrawable(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getDrawable(mResId);
        } catch (Resources.NotFoundException e) {
            Logger.err("ResourceIcon", "ResourceIcon getDrawable " + mResId + " error, resources not found!");
            return null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ResourceIcon && ((ResourceIcon) obj).mResId == mResId;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
