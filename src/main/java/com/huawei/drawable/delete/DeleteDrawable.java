/*
 * Draws a delete button from three layered drawables (background, head and body) and animates it
 * by rotating the head and body about their own pivot points. setProgress splits a 0 to 1 progress
 * into two stages, and draw turns each stage's progress into degrees using per-stage rotation
 * amounts. Pivots are given in viewport units and are converted to pixels with mScaleX and
 * mScaleY, which onBoundsChange computes from the bounds size divided by the viewport size.
 * Layers, degrees, viewport and pivots come from XML in inflate or from the setters.
 * onBoundsChange, setAlpha and setColorFilter act only when all three layers are set.
 */
package com.huawei.drawable.delete;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Delete Drawable
 *
 */
public class DeleteDrawable extends Drawable {
    /**
     * delete button animation time stages
     */
    public static final int STAGE_NUM = 2;

    /**
     * animation time stage size
     */
    public static final float STAGE_SIZE = 0.5f;

    /**
     * Used to find the centre of the bounds, which mirroring flips around.
     */
    private static final float HALF = 0.5f;

    /**
     * Default viewport of 40 by 40 units; the default pivot points below are in these units.
     */
    private static final int DEFAULT_VIEWPORT_SIZE = 40;

    private static final int DEFAULT_HEAD_STAGE_1_ROTATION_DEGREES = 12;

    private static final int DEFAULT_HEAD_STAGE_2_ROTATION_DEGREES = 5;

    private static final int DEFAULT_BODY_STAGE_1_ROTATION_DEGREES = 0;

    private static final int DEFAULT_BODY_STAGE_2_ROTATION_DEGREES = -10;

    /**
     * Pivot defaults in viewport units; they become pixels only after multiplying by the scale
     * factors.
     */
    private static final PointF DEFAULT_HEAD_ROTATION_POINT = new PointF(29.5f, 13.5f);

    private static final PointF DEFAULT_BODY_ROTATION_POINT = new PointF(27.6f, 15.2f);

    private static final String TAG = "DeleteDrawable";

    /**
     * setProgress ignores any change smaller than this, which avoids redundant invalidations.
     */
    private static final float EPSILON = 0.000001f;

    private static final boolean IS_DEBUG = false;

    /**
     * A resource id of 0 means the attribute was not given; getResourceId returns it as the
     * default.
     */
    private static final int DEFAULT_RES_ID = 0;

    /**
     * Copied from the static defaults so that set() on these points never changes the shared
     * constants.
     */
    private final PointF mHeadRotationPoint =
            new PointF(DEFAULT_HEAD_ROTATION_POINT.x, DEFAULT_HEAD_ROTATION_POINT.y);

    private final PointF mBodyRotationPoint =
            new PointF(DEFAULT_BODY_ROTATION_POINT.x, DEFAULT_BODY_ROTATION_POINT.y);

    private Drawable mBackground;

    private Drawable mHead;

    private Drawable mBody;

    /**
     * Per-stage turn in degrees: with the defaults, the head reaches 12 at half progress and 17 at
     * full progress.
     */
    private int mHeadStage1RotationDegrees = DEFAULT_HEAD_STAGE_1_ROTATION_DEGREES;

    private int mHeadStage2RotationDegrees = DEFAULT_HEAD_STAGE_2_ROTATION_DEGREES;

    private int mBodyStage1RotationDegrees = DEFAULT_BODY_STAGE_1_ROTATION_DEGREES;

    private int mBodyStage2RotationDegrees = DEFAULT_BODY_STAGE_2_ROTATION_DEGREES;

    private int mViewportWidth = DEFAULT_VIEWPORT_SIZE;

    private int mViewportHeight = DEFAULT_VIEWPORT_SIZE;

    /**
     * whether rtl drawable
     */
    private boolean mIsAutoMirrored = false;

    /**
     * whole animation progress
     */
    private float mProgress = 0;

    /**
     * head and body rotate progress in stage1.
     */
    private float mStage1Progress = 0;

    /**
     * head and body rotate progress in stage2.
     */
    private float mStage2Progress = 0;

    // scale factor from viewport width/height to real value
    private float mScaleX = 1;

    private float mScaleY = 1;

    /**
     * whether revert icon when draw
     */
    private boolean mIsMirrored = false;

    /**
     * With a theme, obtainStyledAttributes lets attribute values resolve against the theme;
     * without one, the raw attribute set is read.
     */
    protected static TypedArray obtainAttributes(Resources res, Resources.Theme theme, AttributeSet set, int[] attrs) {
        if (theme == null) {
            return res.obtainAttributes(set, attrs);
        }
        return theme.obtainStyledAttributes(set, attrs, 0, 0);
    }

    /**
     * set the rotate point.
     *
     * @param headRotationPoint head rotate point in origin size
     * @param bodyRotationPoint body rotate point in origin size
     */
    public void setRotationPoint(PointF headRotationPoint, PointF bodyRotationPoint) {
        // If either point is null, neither pivot changes.
        if (headRotationPoint == null || bodyRotationPoint == null) {
            Log.e(TAG, "setRotationPoint headRotationPoint or bodyRotationPoint is null!");
            return;
        }

        // Values are copied into the drawable's own points, so later changes to the caller's
        // objects have no effect.
        mHeadRotationPoint.set(headRotationPoint);
        mBodyRotationPoint.set(bodyRotationPoint);
    }

    /**
     * set animation progress.
     *
     * @param progress animation progress from 0 to 1
     */
    public void setProgress(float progress) {
        // Because mProgress starts at 0, an initial setProgress(0) returns here without
        // invalidating.
        if (Math.abs(mProgress - progress) < EPSILON) {
            return;
        }

        // Example: 0.25 gives stage1 0.5 and stage2 0; 0.75 gives stage1 1 and stage2 0.5; values
        // below 0 or above 1 clamp both stages to 0 or 1.
        if (progress < 0) {
            mStage1Progress = 0;
            mStage2Progress = 0;
        } else if (progress <= STAGE_SIZE) {
            mStage1Progress = progress * STAGE_NUM;
            mStage2Progress = 0;
        } else if (progress <= 1) {
            mStage1Progress = 1;
            mStage2Progress = (progress - STAGE_SIZE) * STAGE_NUM;
        } else {
            mStage1Progress = 1;
            mStage2Progress = 1;
        }

        // The stored value is the unclamped input, so the epsilon check above compares against
        // what the caller last passed.
        mProgress = progress;
        invalidateSelf();
    }

    @Override
    public void inflate(Resources res, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        // Returning before super.inflate means nothing from XML is applied and the defaults stay.
        if (res == null || parser == null || attrs == null) {
            Log.e(TAG, "resources, xmlPullParser or attributeSet is null when inflating drawable");
            return;
        }
        super.inflate(res, parser, attrs, theme);

        TypedArray a = obtainAttributes(res, theme, attrs, R$styleable.DeleteDrawable);

        if (a == null) {
            Log.e(TAG, "typedArray is null when inflating drawable");
            return;
        }
        // Each read falls back to the current field, so an attribute missing from the XML keeps
        // the default or the value set earlier.
        mIsAutoMirrored = a.getBoolean(R$styleable.DeleteDrawable_autoMirrored, mIsAutoMirrored);

        // A layer is replaced only when its attribute names a resource; otherwise any drawable set
        // through setDrawable stays.
        int temp = a.getResourceId(R$styleable.DeleteDrawable_background, DEFAULT_RES_ID);
        if (temp != DEFAULT_RES_ID) {
            mBackground = getDrawable(temp, res, theme);
        }

        temp = a.getResourceId(R$styleable.DeleteDrawable_head, DEFAULT_RES_ID);
        if (temp != DEFAULT_RES_ID) {
            mHead = getDrawable(temp, res, theme);
        }

        temp = a.getResourceId(R$styleable.DeleteDrawable_body, DEFAULT_RES_ID);
        if (temp != DEFAULT_RES_ID) {
            mBody = getDrawable(temp, res, theme);
        }

        setHeadRotationDegrees(
                a.getInteger(R$styleable.DeleteDrawable_headStage1RotationDegrees, mHeadStage1RotationDegrees),
                a.getInteger(R$styleable.DeleteDrawable_headStage2RotationDegrees, mHeadStage2RotationDegrees));
        setBodyRotationDegrees(
                a.getInteger(R$styleable.DeleteDrawable_bodyStage1RotationDegrees, mBodyStage1RotationDegrees),
                a.getInteger(R$styleable.DeleteDrawable_bodyStage2RotationDegrees, mBodyStage2RotationDegrees));
        // The new viewport affects the scale factors only at the next onBoundsChange.
        setViewportSize(a.getInteger(R$styleable.DeleteDrawable_viewportWidth, mViewportWidth),
                a.getInteger(R$styleable.DeleteDrawable_viewportHeight, mViewportHeight));

        float headX = a.getFloat(R$styleable.DeleteDrawable_headRotationPointX, mHeadRotationPoint.x);
        float headY = a.getFloat(R$styleable.DeleteDrawable_headRotationPointY, mHeadRotationPoint.y);
        float bodyX = a.getFloat(R$styleable.DeleteDrawable_bodyRotationPointX, mBodyRotationPoint.x);
        float bodyY = a.getFloat(R$styleable.DeleteDrawable_bodyRotationPointY, mBodyRotationPoint.y);
        setRotationPoint(new PointF(headX, headY), new PointF(bodyX, bodyY));
        // Recycled only after every attribute has been read.
        a.recycle();
    }

    private Drawable getDrawable(int res, Resources resources, Resources.Theme theme) {
        return resources.getDrawable(res, theme);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            Log.e(TAG, "draw canvas is null!");
            return;
        }

        // The background is drawn unrotated first, then the head, then the body, so the body
        // paints over the head where they overlap.
        drawBackground(canvas);

        // Example with the defaults at progress 0.75: head is 12 × 1 + 5 × 0.5 = 14.5 degrees, and
        // body is 0 × 1 + -10 × 0.5 = -5 degrees.
        float headDegrees = mHeadStage1RotationDegrees * mStage1Progress + mHeadStage2RotationDegrees * mStage2Progress;
        drawDrawable(canvas, mHead, headDegrees, mHeadRotationPoint);

        float bodyDegrees = mBodyStage1RotationDegrees * mStage1Progress + mBodyStage2RotationDegrees * mStage2Progress;
        drawDrawable(canvas, mBody, bodyDegrees, mBodyRotationPoint);
    }

    private void drawBackground(Canvas canvas) {
        if (mBackground == null) {
            Log.e(TAG, "drawBackground failed background drawable is null");
            return;
        }
        mBackground.draw(canvas);
    }

    private void drawDrawable(Canvas canvas, Drawable drawable, float rotateDegrees, PointF rotatePoint) {

        if (drawable == null) {
            Log.e(TAG, "draw head or body failed drawable is null");
            return;
        }
        // save and restore keep each layer's mirror and rotation from affecting the next layer.
        canvas.save();

        if (isNeedMirroring()) {
            // The horizontal flip is applied before the rotation, so in RTL the pivot is mirrored
            // and the rotation turns the opposite way on screen.
            canvas.scale(-1, 1, getBounds().width() * HALF, getBounds().height() * HALF);
        }

        // The pivot is scaled to pixels; for example, 80 by 80 bounds with a 40 viewport gives
        // scale 2, so the default head pivot lands at (59, 27).
        canvas.rotate(rotateDegrees, rotatePoint.x * mScaleX, rotatePoint.y * mScaleY);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Mirroring needs both auto-mirroring to be on and an RTL layout direction.
     */
    private boolean isNeedMirroring() {
        if (!isAutoMirrored()) {
            return false;
        }
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (bounds == null) {
            Log.e(TAG, "on bounds change: bounds is null!");
            return;
        }
        // If any layer is missing, neither the layer bounds nor the scale factors are updated.
        if (mBackground == null || mHead == null || mBody == null) {
            Log.e(TAG, "on bounds change failed drawable is null, bounds:" + bounds);
            return;
        }

        mBackground.setBounds(bounds);
        mHead.setBounds(bounds);
        mBody.setBounds(bounds);

        // calculate drawable scale, before scale the real icon size is view port size
        if (mViewportWidth > 0) {
            // Example: bounds 120 pixels wide with a viewport width of 40 gives mScaleX = 3.
            mScaleX = (float) bounds.width() / mViewportWidth;
        } else {
            // A non-positive viewport keeps the previous scale rather than dividing by it.
            Log.e(TAG, "mViewportWidth value is invalid, value is " + mViewportWidth);
        }
        if (mViewportHeight > 0) {
            mScaleY = (float) bounds.height() / mViewportHeight;
        } else {
            Log.e(TAG, "mViewportHeight value is invalid, value is " + mViewportHeight);
        }
        super.onBoundsChange(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha is applied to all three layers or to none.
        if (mBackground == null || mHead == null || mBody == null) {
            Log.e(TAG, "set alpha failed drawable is null");
            return;
        }

        mBackground.setAlpha(alpha);
        mHead.setAlpha(alpha);
        mBody.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (mBackground == null || mHead == null || mBody == null) {
            Log.e(TAG, "set ColorFilter failed drawable is null");
            return;
        }

        mBackground.setColorFilter(colorFilter);
        mHead.setColorFilter(colorFilter);
        mBody.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the layers contain.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Intrinsic size comes from the background layer only; head and body sizes are not
        // considered.
        if (mBackground != null) {
            return mBackground.getIntrinsicWidth();
        }
        return super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        if (mBackground != null) {
            return mBackground.getIntrinsicHeight();
        }
        return super.getIntrinsicHeight();
    }

    @Override
    public boolean isAutoMirrored() {
        return mIsAutoMirrored;
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        // Redraws only on an actual change, but the base class is updated every time.
        if (mIsAutoMirrored != mirrored) {
            mIsAutoMirrored = mirrored;
            invalidateSelf();
        }
        super.setAutoMirrored(mirrored);
    }

    /**
     * set delete button drawable
     *
     * @param background background layer drawable
     * @param head head layer drawable
     * @param body body layer drawable
     */
    public void setDrawable(Drawable background, Drawable head, Drawable body) {
        // The new layers get no bounds here; they are sized at the next onBoundsChange.
        mBackground = background;
        mHead = head;
        mBody = body;
    }

    /**
     * set body rotate degrees in stage1 and stage2
     *
     * @param stage1 stage1 rotate degree
     * @param stage2 stage2 rotate degree
     */
    public void setBodyRotationDegrees(int stage1, int stage2) {
        mBodyStage1RotationDegrees = stage1;
        mBodyStage2RotationDegrees = stage2;
    }

    /**
     * set head rotate degrees in stage1 and stage2
     *
     * @param stage1 stage1 rotate degree
     * @param stage2 stage2 rotate degree
     */
    public void setHeadRotationDegrees(int stage1, int stage2) {
        mHeadStage1RotationDegrees = stage1;
        mHeadStage2RotationDegrees = stage2;
    }

    /**
     * set viewport size it is for body and head rotate scale.
     *
     * @param width viewport width
     * @param height viewport height
     */
    public void setViewportSize(int width, int height) {
        // Values are stored as given; onBoundsChange rejects non-positive ones when it computes
        // the scale.
        mViewportWidth = width;
        mViewportHeight = height;
    }

    // set whether revert icon when draw
    public void setIsMirrored(boolean isMirrored) {
        mIsMirrored = isMirrored;
    }
}
