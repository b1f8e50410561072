/*
 * Supplies the drawable for a switch icon from an animated resource. It falls back to the static
 * resource kept by ResourceIcon when the animated one can't be loaded or has no constant state.
 * getInvisibleDrawable always returns that static drawable.
 */
package com.huawei.android.launcher.abilityform.model.formcomb.choose.systemswitch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.huawei.android.launcher.utils.Logger;

/**
 * Customised icons.
 *
 */
public class AnimationIcon extends ResourceIcon {
    private final int mAnimatedResId;

    public AnimationIcon(int animatedResId, int staticResId) {
        super(staticResId);
        mAnimatedResId = animatedResId;
    }

    @Override
    public Drawable getDrawable(Context context) {
        // With no context, null is returned here, before any fallback is tried.
        if (context == null) {
            return null;
        }
        try {
            // newDrawable builds a fresh instance from the shared state. A null drawable from
            // getDrawable throws NullPointerException, which the general catch below turns into
            // the static fallback.
            Drawable.ConstantState constantState = context.getDrawable(mAnimatedResId).getConstantState();
            if (constantState != null) {
                return constantState.newDrawable();
            }
            Logger.err("AnimationIcon", "constantState null");
            return super.getDrawable(context);
        } catch (Resources.NotFoundException e) {
            Logger.err("AnimationIcon",
                    "AnimationIcon getDrawable " + mAnimatedResId + " error, resources not found!");
        } catch (Exception e) {
            Logger.err("AnimationIcon", "AnimationIcon getDrawable " + mAnimatedResId + " error!");
        }
        return super.getDrawable(context);
    }

    /** The static icon, without the animation: the switch's content at rest. */
    public Drawable getInvisibleDrawable(Context context) {
        return super.getDrawable(context);
    }

    /**
     * Equality and hashing are left wholly to ResourceIcon, and mAnimatedResId takes no part in
     * them.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
