package com.huawei.android.launcher.anim;

import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the view properties an animator moves to, for one ObjectAnimator.
 */
public class PropertyListBuilder {
    private final List<PropertyValuesHolder> mProperties = new ArrayList<>();

    /**
     * Scales the view to the value on both axes.
     */
    public PropertyListBuilder scale(float value) {
        mProperties.add(PropertyValuesHolder.ofFloat(View.SCALE_X, value));
        mProperties.add(PropertyValuesHolder.ofFloat(View.SCALE_Y, value));
        return this;
    }

    public PropertyValuesHolder[] build() {
        return mProperties.toArray(new PropertyValuesHolder[0]);
    }
}
