/*
 * Stand-in for Huawei's transition library class com.huawei.hwtransition.algorithm.BaseTransition (not
 * served by any registry): the base of a page-scroll effect. A subclass's transform() writes how one
 * page is drawn (translation, alpha, bounds, a matrix) into mTransformationInfo; transformPage() runs it
 * and applies the result to the page's view.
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

    public void setLayoutType(int layoutType) {
        mLayoutType = layoutType;
    }

    public void setIsEdge(boolean isEdge) {
        mIsEdge = isEdge;
    }

    public void setPanelCount(int panelCount) {
        mPanelCount = panelCount;
    }

    public void setPageSpacing(int pageSpacing) {
        mPageSpacing = pageSpacing;
    }

    public void setIsRight2Left(boolean isRight2Left) {
        mIsRight2Left = isRight2Left;
    }

    public String getAnimationType() {
        return mAnimationType;
    }

    public TransformationInfo getTransformationInfo() {
        return mTransformationInfo;
    }

    /** Runs transform() for the page and sets the translation and alpha it gives on the view. */
    public boolean transformPage(int part, ScrollProgress scrollProgress, View view, int positionInPage) {
        mTransformationInfo.clearDirty();
        mTransformationInfo.setTranslationX(0f);
        mTransformationInfo.setAlpha(1f);
        if (!transform(part, scrollProgress, view, positionInPage)) {
            return false;
        }
        if (mTransformationInfo.isMatrixDirty() && !mTransformationInfo.isMatrixInformational()) {
            view.setTranslationX(mTransformationInfo.getTranslationX());
        }
        if (mTransformationInfo.isAlphaDirty() && mIsAlphaMode) {
            view.setAlpha(mTransformationInfo.getAlpha());
        }
        return true;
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

        void clearDirty() {
            mIsMatrixDirty = false;
            mIsAlphaDirty = false;
            mIsBoundsDirty = false;
        }

        public Matrix getMatrix() {
            return mMatrix;
        }

        public Rect getBounds() {
            return mBounds;
        }

        public float getTranslationX() {
            return mTranslationX;
        }

        public void setTranslationX(float translationX) {
            mTranslationX = translationX;
        }

        public float getAlpha() {
            return mAlpha;
        }

        public void setAlpha(float alpha) {
            mAlpha = alpha;
        }

        public boolean isMatrixDirty() {
            return mIsMatrixDirty;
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

        public boolean isAlphaDirty() {
            return mIsAlphaDirty;
        }

        public void setAlphaDirty(boolean isDirty) {
            mIsAlphaDirty = isDirty;
        }

        public boolean isBoundsDirty() {
            return mIsBoundsDirty;
        }

        public void setBoundsDirty(boolean isDirty) {
            mIsBoundsDirty = isDirty;
        }

        public boolean isBackgroundDirty() {
            return mIsBackgroundDirty;
        }

        public void setBackgroundDirty(boolean isDirty) {
            mIsBackgroundDirty = isDirty;
        }
    }
}
