/*
 * Holds the pair of views a composed ability form scene uses, a background layout and a scene
 * layout, as plain mutable fields set and read through the accessors below.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.view.View;

/**
 * scene views(background and main scene view) for ability form
 */
public class AbilityFormSceneViews {
    private View mBackgroundLayout;

    private View mSceneLayout;

    public View getBackgroundLayout() {
        return mBackgroundLayout;
    }

    public void setBackgroundLayout(View layout) {
        mBackgroundLayout = layout;
    }

    public View getSceneLayout() {
        return mSceneLayout;
    }

    public void setSceneLayout(View layout) {
        mSceneLayout = layout;
    }
}
