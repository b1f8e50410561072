package com.huawei.android.launcher.quickstep.util;

import android.graphics.Rect;

/**
 * A rectangle that a caller fills in place (e.g. a card's target bounds), handed between helpers.
 */
public class TransformedRect {
    private final Rect mRect = new Rect();

    public Rect getRect() {
        return mRect;
    }
}
