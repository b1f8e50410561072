package com.huawei.android.launcher.quickstep.thirdhome;

import android.view.View;

import java.util.Arrays;

/**
 * The alpha of a view made of several channels (one per feature that fades it); the view shows
 * their product.
 */
public class MultiValueAlpha {
    private final View mView;

    private final float[] mValues;

    public MultiValueAlpha(View view, int channelCount) {
        mView = view;
        mValues = new float[Math.max(channelCount, 1)];
        Arrays.fill(mValues, 1f);
    }

    @Override
    public String toString() {
        float product = 1f;
        for (float value : mValues) {
            product *= value;
        }
        return Arrays.toString(mValues) + " = " + product + " (view " + mView.getAlpha() + ")";
    }
}
