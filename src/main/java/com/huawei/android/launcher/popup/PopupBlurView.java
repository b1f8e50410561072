/*
 * Draws a snapshot bitmap of a popup's target view over the popup background, optionally scaled
 * while a card is dragged. setPopupView takes the snapshot, swapping in an enclosing ability form
 * stack if there is one. setViewRect then asks that popup view where the bitmap belongs, so it
 * must come after setPopupView for a position to exist. updateScale prepares a scale around the
 * bitmap's centre, and the next onDraw applies it once.
 */
package com.huawei.android.launcher.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;

public class PopupBlurView extends View {
    private Rect mViewRect;
    private PopupView mPopupView;
    private Bitmap mBlurForeground;
    private Rect mForegroundRect;
    private boolean mIsNeedDrawForeground;
    private Paint mPaint = new Paint();

    private Matrix mForegroundMatrix;
    private boolean isRemoveCard;

    public PopupBlurView(Context context) {
        this(context, null);
    }

    public PopupBlurView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupBlurView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNeedDrawForeground(boolean needDrawForeground) {
        mIsNeedDrawForeground = needDrawForeground;
    }

    /**
     * update scale when drag card
     *
     * @param scale card scale when drag
     */
    public void updateScale(float scale) {
        isRemoveCard = true;
        if (mForegroundMatrix == null) {
            mForegroundMatrix = new Matrix();
        }
        if (mForegroundRect != null && mBlurForeground != null) {
            // The half-width uses integer division before it is added. For example, left 100 and
            // width 301 give a pivot x of 100 + 150 = 250.
            float x = mForegroundRect.left + mBlurForeground.getWidth() / 2;
            float y = mForegroundRect.top + mBlurForeground.getHeight() / 2;
            // setScale replaces any earlier scale instead of compounding with it.
            mForegroundMatrix.setScale(scale, scale, x, y);
            // Without a rect and bitmap, no redraw is requested, although the flag stays set for a
            // later draw.
            invalidate();
        }
    }

    void setPopupView(PopupView view) {
        mPopupView = getPopupView(view);

        // When no bitmap is available, mBlurForeground keeps whatever value it already had.
        mPopupView.getViewBitmap().ifPresent(bitmap -> mBlurForeground = bitmap);
    }

    // Prefer the enclosing ability form stack when the view sits inside one.
    private PopupView getPopupView(PopupView view) {
        // Only views can be searched for a parent stack. When one is found, the stack group is
        // used as the popup view in place of the child.
        if (view instanceof View) {
            View parent = AbilityFormUtil.findParentAbilityFormStack((View) view);
            if (parent instanceof AbilityFormStackGroup) {
                return (PopupView) parent;
            }
        }
        return view;
    }

    void setViewRect(Rect viewRect) {
        mViewRect = viewRect;
        // The foreground position is only computed once both the bitmap and the popup view are
        // set; otherwise any earlier rect is kept.
        if (mBlurForeground != null && mPopupView != null) {
            mForegroundRect = mPopupView.getViewArea(mViewRect, mBlurForeground.getWidth(),
                mBlurForeground.getHeight());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsNeedDrawForeground && mBlurForeground != null && mForegroundRect != null) {
            // canvas.setMatrix replaces the canvas matrix, and only on the first draw after
            // updateScale. Clearing the flag makes later draws skip it until updateScale runs
            // again.
            if (mForegroundMatrix != null && isRemoveCard) {
                canvas.setMatrix(mForegroundMatrix);
                isRemoveCard = false;
            }
            // The bitmap is drawn at its natural size from the rect's top-left corner; the rect's
            // right and bottom are not used.
            canvas.drawBitmap(mBlurForeground, mForegroundRect.left, mForegroundRect.top, mPaint);
        }
    }
}
