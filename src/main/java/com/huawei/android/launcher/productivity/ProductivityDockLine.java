/*
 * A frame layout whose background is painted by a shared utility after the default drawing on each
 * pass.
 */
package com.huawei.android.launcher.productivity;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import com.huawei.android.launcher.productivity.utilities.ProductivityBackgroundUtilities;

/**
 * Productive dock background
 *
 */
public class ProductivityDockLine extends FrameLayout {
    public ProductivityDockLine(Context context) {
        super(context, null);
        // FrameLayout skips onDraw by default; clearing that flag lets the background be painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ProductivityBackgroundUtilities.updateViewBackground(ProductivityDockLine.this, canvas);
    }
}
