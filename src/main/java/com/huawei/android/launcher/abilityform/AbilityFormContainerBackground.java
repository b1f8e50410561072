/*
 * Draws a translucent black rectangle over the view's whole measured area to act as a mask behind
 * ability form containers. The paint is set once in the constructor and reused on every draw.
 */
package com.huawei.android.launcher.abilityform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.huawei.android.launcher.utils.Logger;

/**
 * ability form container背景遮罩
 *
 */
public class AbilityFormContainerBackground extends View {
    private static final String TAG = "AbilityFormContainerBg ";

    private final Paint mMaskPaint = new Paint();

    public AbilityFormContainerBackground(Context context) {
        super(context);
        // Alpha is 0.15 × 255 truncated to 38, so the mask darkens what lies under it by about 15
        // percent.
        mMaskPaint.setColor(Color.argb((int) (0.15f * 255), 0, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            Logger.warn(TAG, "onDraw param is null");
            return;
        }
        super.onDraw(canvas);
        // Uses the measured size, so the mask covers the view's bounds as of the last measure
        // pass.
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), mMaskPaint);
    }
}
