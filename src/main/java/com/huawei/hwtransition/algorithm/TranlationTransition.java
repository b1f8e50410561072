/*
 * Slides pages by setting a horizontal translation of -progress * width * mPanelCount * scaleX.
 * transform does this only for nonzero layout types and for overscroll at either end. Ordinary
 * scrolling on layout type 0 returns true without touching the transformation info.
 */
package com.huawei.hwtransition.algorithm;

import android.view.View;

import com.huawei.hwtransition.model.ScrollProgress;

/**
 * TranlationTransition
 *
 */
public class TranlationTransition extends BaseTransition {

    public TranlationTransition() {
        mAnimationType = "2D";
    }

    @Override
    public boolean isPageSlideAnimationEnable() {
        return true;
    }

    @Override
    protected boolean transform(int part, ScrollProgress scrollProgress, View view, int positionInPage) {
        if (scrollProgress != null && view != null) {
            boolean isMatrixDirty = false;
            float progress = scrollProgress.getProgress();
            if (mLayoutType != 0) {
                isMatrixDirty = true;
            } else if (scrollProgress.isOverScrollFirst()) {
                // Past the first page, progress is shifted up by one unless mIsEdge, so -0.2
                // becomes 0.8. Past the last page it is shifted down by one in the same way.
                progress = getProgressForOverScrollFirst(progress);
                isMatrixDirty = true;
            } else if (scrollProgress.isOverScrollLast()) {
                isMatrixDirty = true;
                if (!mIsEdge) {
                    progress -= 1;
                }
            }

            if (isMatrixDirty) {
                mTransformationInfo.setMatrixDirty(true);
                // Progress 0.5, width 1080, two panels and scale 1 give -1080.
                mTransformationInfo.setTranslationX(progress * view.getWidth() * mPanelCount * view.getScaleX() * -1);
            }

            return true;
        }
        return false;
    }

    private float getProgressForOverScrollFirst(float progress) {
        float progressFinal = progress;

        if (!mIsEdge) {
            progressFinal = progress + 1;
        }
        return progressFinal;
    }
}
