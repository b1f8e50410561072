/*
 * Image view that clips its drawing to the largest circle centred in its bounds. onSizeChanged
 * computes the centre and radius, and onDraw applies them as a clip path around the normal image
 * drawing.
 */
package com.huawei.android.launcher.capsule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import huawei.android.widget.ImageView;

public class HwClipPathImageView extends ImageView {
    private final Path mPath = new Path();

    private float mRadius;

    private float mCircleX;

    private float mCircleY;

    public HwClipPathImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the clip from affecting anything drawn on the canvas after this
        // view.
        canvas.save();

        mPath.reset();
        mPath.addCircle(mCircleX, mCircleY, mRadius, Path.Direction.CW);
        canvas.clipPath(mPath);
        super.onDraw(canvas);

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mCircleX = w / 2.0F;
        mCircleY = h / 2.0F;
        // Example: a 100 by 60 px view gives centre (50, 30) and radius 30.
        mRadius = Math.min(mCircleX, mCircleY);
    }
}
