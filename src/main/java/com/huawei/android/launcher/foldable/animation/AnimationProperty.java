package com.huawei.android.launcher.foldable.animation;

import android.util.Property;
import android.view.View;

/**
 * A property of a view that a fold animation changes, with the value it has at rest: once the
 * animation is over (or cut short) the property is put back to it.
 */
public enum AnimationProperty {
    ALPHA(View.ALPHA, 1f),
    SCALE_X(View.SCALE_X, 1f),
    SCALE_Y(View.SCALE_Y, 1f),
    TRANSLATION_X(View.TRANSLATION_X, 0f),
    TRANSLATION_Y(View.TRANSLATION_Y, 0f),
    /** Drawables laid on a cell layout's overlay; at rest it has none. */
    CELL_LAYOUT_OVERLAY(null, 0f);

    private final Property<View, Float> mProperty;
    private final float mRestValue;

    AnimationProperty(Property<View, Float> property, float restValue) {
        mProperty = property;
        mRestValue = restValue;
    }

    /** Puts the property of the view back to its rest value. */
    public void reset(View view) {
        if (mProperty == null) {
            view.getOverlay().clear();
        } else {
            mProperty.set(view, mRestValue);
        }
    }
}
