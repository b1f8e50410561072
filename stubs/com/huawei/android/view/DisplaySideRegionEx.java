/*
 * Stand-in for Huawei's com.huawei.android.view.DisplaySideRegionEx: the curved sides of a display,
 * read from Android's display cutout waterfall insets.
 */
package com.huawei.android.view;

import android.graphics.Insets;

public class DisplaySideRegionEx {
    private final Insets mSides;

    DisplaySideRegionEx(Insets sides) {
        mSides = sides;
    }

    /** The width of the wider curved side, or the given value when it is wider. */
    public int getSideWidth(int minWidth) {
        return Math.max(minWidth, Math.max(mSides.left, mSides.right));
    }
}
