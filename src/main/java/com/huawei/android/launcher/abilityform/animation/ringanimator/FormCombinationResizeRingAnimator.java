/*
 * Animates the background rectangle of a combination group card from the span it holds now to a
 * target span. The constructor finds the CellLayout that holds the view and turns both spans into
 * pixel rectangles. It then starts the drawn rectangle at the initial one. startAnimate() plays
 * the resize together with an optional accept animator and registers this object with the layout
 * through showContainerAccept. On each frame the interpolated rectangle is exposed through
 * getRingDrawRect() and the layout is invalidated, and ResizeAnimatorListener unregisters the
 * object when the set ends.
 */
package com.huawei.android.launcher.abilityform.animation.ringanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.android.systemui.shared.recents.utilities.RectFEvaluator;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合应用缩放动画
 *
 */
public class FormCombinationResizeRingAnimator extends AbsFormRingAnimator implements RingDrawable {
    /**
     * Rectangle drawn on the current frame; its value is copied from the evaluator's output.
     */
    private final RectF mRingDrawRect = new RectF();
    private final RectF mInitRect = new RectF();
    private final RectF mTargetRect = new RectF();
    private final FormCombinationGroupView mFormCombinationGroupView;
    private Paint mPaint;
    private float mRadius;

    public FormCombinationResizeRingAnimator(FormCombinationGroupView view,
                                             CellAndSpan initCellAndSpan, CellAndSpan targetCellAndSpan) {
        mLauncher = Launcher.getLauncher();
        // The view must sit inside a container whose parent is a CellLayout, because
        // initDrawableAndSize() below reads mCellLayout.
        if (view.getParent() != null && view.getParent().getParent() instanceof CellLayout) {
            mCellLayout = (CellLayout) view.getParent().getParent();
        }

        mFormCombinationGroupView = view;
        mCellAndSpan = targetCellAndSpan;
        // Size and drawable follow the target span; the drawable is a fixed resource rather than
        // the one the base initDrawableAndSize() would choose.
        mFormSize = AbilityFormCalculator.getSize(mLauncher, mCellAndSpan.getSpanX(), mCellAndSpan.getSpanY());
        mRingDrawable = ContextCompat.getDrawable(mLauncher, R.drawable.form_combination_bg);

        initDrawableAndSize(mInitRect, initCellAndSpan);
        initDrawableAndSize(mTargetRect, targetCellAndSpan);
        // Starting at the initial rectangle means any draw before the first update still shows the
        // current size.
        mRingDrawRect.set(mInitRect);
    }

    public Animator startAnimate(Animator acceptAnimator) {
        // Stops a running natural-state set so the two sets do not both drive the ring.
        if (null != mNaturalAnimatorSet) {
            mNaturalAnimatorSet.cancel();
        }
        mAcceptAnimatorSet = LauncherAnimUtils.createAnimatorSet();
        List<Animator> animatorList = new ArrayList<>();
        animatorList.add(getResizeAnimator());
        if (null != acceptAnimator) {
            animatorList.add(acceptAnimator);
        }
        mAcceptAnimatorSet.playTogether(animatorList);
        // The duration and interpolator set on the AnimatorSet also apply to its children, so the
        // accept animator is forced to 300 ms with the same spring.
        mAcceptAnimatorSet.setDuration(300);
        mAcceptAnimatorSet.setInterpolator(new HwSpringInterpolator(1.5F, 2.0F));
        mAcceptAnimatorSet.addListener(new ResizeAnimatorListener());
        mAcceptAnimatorSet.start();
        mCellLayout.showContainerAccept(this);
        return mAcceptAnimatorSet;
    }

    private void initDrawableAndSize(RectF rectF, CellAndSpan cellAndSpan) {
        int[] formSize = AbilityFormCalculator.getSize(mLauncher, cellAndSpan.getSpanX(), cellAndSpan.getSpanY());
        // This centres the card horizontally inside its span. For example, a cell width of 200
        // with span 2 and a card width of 360 gives (400 - 360) / 2 = 20.
        float deltaX = (mCellLayout.getLayoutInfo().getCellWidth() * cellAndSpan.getSpanX() - formSize[0]) / 2.0f;
        // Vertically, the card is not centred; it is offset by the bubble top padding plus the
        // transparent icon size.
        float deltaY = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance()).getBubblePaddingTop() +
                CellNumCalculator.getInstance(LauncherApplication.getActiveInstance()).getIconHyalineSize();
        Point point = mCellLayout.cellToPoint(cellAndSpan.getCellX(), cellAndSpan.getCellY(), cellAndSpan.getSpanX());
        // The offsets are added to the point that cellToPoint returns for the span's cell, and the
        // right and bottom edges then extend by the card's width and height.
        rectF.left = deltaX + point.x;
        rectF.top = deltaY + point.y;
        rectF.right = rectF.left + formSize[0];
        rectF.bottom = rectF.top + formSize[1];
    }

    /**
     * 创建缩放动画，只缩放背景
     */
    private Animator getResizeAnimator() {
        // The endpoints are copied into locals so the update listener interpolates between fixed
        // rectangles.
        RectF finalFromRect = new RectF();
        RectF finalToRect = new RectF();
        finalFromRect.set(mInitRect);
        finalToRect.set(mTargetRect);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        RectFEvaluator rectFEvaluator = new RectFEvaluator();
        animator.setDuration(300);
        animator.setInterpolator(new HwSpringInterpolator(1.5F, 2.0F));
        animator.addUpdateListener(animation -> {
            // Each edge is mixed by the animated fraction. With a fraction of 0.5, a left edge
            // going from 20 to 60 gives 40.
            RectF temp = rectFEvaluator.evaluate(animation.getAnimatedFraction(), finalFromRect, finalToRect);
            mRingDrawRect.set(temp);
            if (null != mCellLayout) {
                mCellLayout.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // While the background resizes, the group view skips its temporary edit drawing.
                // The flag is restored on both end and cancel, so it cannot stay set.
                mFormCombinationGroupView.setSkipTempEditDrawing(true);
                setAccept(true);
                // Resets the layout's outline cell to -1, -1 as the resize begins.
                mCellLayout.setOutlineCellXy(-1, -1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                endAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                endAnimation();
            }

            private void endAnimation() {
                mFormCombinationGroupView.setSkipTempEditDrawing(false);
            }
        });

        return animator;
    }

    @Override
    public void onAnimatorTypeChange(int type) {
        Logger.verbose("onAnimatorTypeChange");
    }

    @Override
    public void animateToNaturalState() {
        Logger.verbose("animateToNaturalState");
    }

    @Override
    public int[] getLocationOnScreen() {
        // Returns an empty array rather than a screen position.
        return new int[0];
    }

    public FormCombinationResizeRingAnimator appendTempModeParams(Paint paint, float radius) {
        mPaint = paint;
        mRadius = radius;
        return this;
    }

    @Override
    public RectF getRingDrawRect() {
        return mRingDrawRect;
    }


    public class ResizeAnimatorListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            // This runs when the whole set finishes, and also after a cancel, because Android
            // calls onAnimationEnd after onAnimationCancel. Either way the ring is removed from
            // the layout.
            mCellLayout.hideContainerAccept(FormCombinationResizeRingAnimator.this);
        }
    }
}
