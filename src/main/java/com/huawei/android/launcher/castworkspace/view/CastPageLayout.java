/*
 * Workspace page variant of the cast cell layout; it only returns 0 from getBgDrawableId, so
 * onLayout never sets a background on it.
 */
package com.huawei.android.launcher.castworkspace.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Workspace's Page layout class
 *
 *
 */
public class CastPageLayout extends AbsCastCellLayout {
    public CastPageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CastPageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getBgDrawableId() {
        return 0;
    }
}
