/*
 * Stand-in for Huawei's transition library class com.huawei.hwtransition.algorithm.BaseTransition (not
 * served by any registry): the base of a page-scroll effect. A subclass's transform() writes how one
 * page is drawn (translation, alpha, bounds, a matrix) into mTransformationInfo, for the library's
 * HwTransition (missing; it comes with the workspace) to draw the page with.
 */
package com.huawei.hwtransition.algorithm;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.hwtransition.model.ScrollProgress;

public abstract class BaseTransition {
    protected String mAnimationType = "2D";
    protected int mLayoutType;
    protected boolean mIsEdge;
    protected int mPanelCount = 1;
    protected int mOrientation = LinearLayout.HORIZONTAL;
    protected int mPageSpacing;
    protected boolean mIsAlphaMode = true;
    protected boolean mIsRight2Left;
    protected int mBreakTimes;
    protected boolean mIsUseBg;
    protected final TransformationInfo mTransformationInfo = new TransformationInfo();

    public abstract boolean isPageSlideAnimationEnable();

    /** Fills mTransformationInfo for the page view; false when the page is not transformed. */
    protected abstract boolean transform(int part, ScrollProgress scrollProgress, View view, int positionInPage);

    /** Whether the effect is a soft one that the page scroll may slow down for. */
    public boolean isPageSlideAnimationSoftest() {
        return false;
    }

    /** In how many strips the draw object is drawn; a plain effect draws each page whole. */
    public int getBreakTimes(int duty, int drawIndex, float progress) {
        return 1;
    }

    /** Which of the duty draw objects is drawn at this position; a plain effect keeps their order. */
    public int getDrawingOrder(int duty, int position, int rank, float progress) {
        return position;
    }

    /** Which pages a scroll from start to end passes; a plain effect passes all of them. */
    public void getPageRange(int start, int end, int firstPage, int pageCount, int[] outRange) {
        outRange[0] = start;
        outRange[1] = end;
    }

    /** The area the page view draws in, in its own coordinates. */
    protected Rect getViewDrawRect(View view) {
        return new Rect(0, 0, view.getWidth(), view.getHeight());
    }

    public void setUseBg(boolean isUseBg) {
        mIsUseBg = isUseBg;
    }

    /** How a page is drawn in this frame; each dirty flag marks a part that transform() set. */
    public static class TransformationInfo {
        private final Matrix mMatrix = new Matrix();
        private final Rect mBounds = new Rect();
        private float mTranslationX;
        private float mAlpha = 1f;
        private boolean mIsMatrixDirty;
        private boolean mIsMatrixInformational;
        private boolean mIsAlphaDirty;
        private boolean mIsBoundsDirty;
        private boolean mIsBackgroundDirty;

        public Matrix getMatrix() {
            return mMatrix;
        }

        public Rect getBounds() {
            return mBounds;
        }

        public void setTranslationX(float translationX) {
            mTranslationX = translationX;
        }

        public void setAlpha(float alpha) {
            mAlpha = alpha;
        }

        public void setMatrixDirty(boolean isDirty) {
            mIsMatrixDirty = isDirty;
        }

        /** True when the matrix, not the translation, holds the page's transform. */
        public boolean isMatrixInformational() {
            return mIsMatrixInformational;
        }

        public void setIsMatrixInformational(boolean isInformational) {
            mIsMatrixInformational = isInformational;
        }

        public void setAlphaDirty(boolean isDirty) {
            mIsAlphaDirty = isDirty;
        }

        public void setBoundsDirty(boolean isDirty) {
            mIsBoundsDirty = isDirty;
        }

        public void setBackgroundDirty(boolean isDirty) {
            mIsBackgroundDirty = isDirty;
        }
    }
}
