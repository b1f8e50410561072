/*
 * Animates the highlight ring around a form on the launcher grid while another form is dragged
 * onto it, either to create a new combination or to add to an existing group view. Every animator
 * writes one shared rect, mRingDrawRect, which is exposed through getRingDrawRect, and then
 * invalidates the cell layout. initDrawableAndSize must run first, after the base class holds the
 * over view, cell layout, span and drag object. It fixes three rects: the icon bounds, a slightly
 * larger init rect for the ambiguous state, and the enlarged combine rect. The ring then moves
 * between natural, accept and pulsing ambiguous states, and each entry point cancels the animators
 * it competes with.
 */
package com.huawei.android.launcher.abilityform.animation.ringanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.content.ContextCompat;

import com.android.systemui.shared.recents.utilities.RectFEvaluator;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class FormCombinationRingAnimator extends AbsFormRingAnimator implements RingDrawable {
    private static final String TAG = "FormCombinationRingAnimator";
    /**
     * Length of the accept, ambiguity-accept and scaled ambiguity-to-combine animations in
     * milliseconds; the neutral animation uses half of it.
     */
    private static final int NORMAL_ANIMATION_DURATION = 500;
    /**
     * Length of one leg of the endless ambiguity pulse; with REVERSE repeat, one full out-and-back
     * cycle takes 800 ms.
     */
    private static final int AMBIGUOUS_ANIMATION_DURATION = 400;
    // Sine ease-in-out curve
    private static final Interpolator AMBIGUITY_INTERPOLATOR = input -> (float) (0.5f + 0.5f * Math
        .sin(Math.PI * input - Math.PI / 2.0));

    /**
     * Top-left corner of the combine rect, relative to the cell layout.
     */
    private final float[] mCombineViewPosition = new float[2];
    /**
     * Screen position of the hovered form's content, converted to cell layout coordinates in
     * initDrawableAndSize.
     */
    private final int[] mIconPosition = new int[2];
    /**
     * Bounds of the hovered form's content, where the ring starts and where the neutral animation
     * returns it.
     */
    private final RectF mIconRect = new RectF();
    /**
     * Enlarged target the accept animation grows the ring to; also used for hit testing in
     * isInCombineRect.
     */
    private final RectF mCombineRect = new RectF();
    /**
     * Ring bounds for the ambiguous state: the icon rect padded on all sides and widened on one
     * side.
     */
    private final RectF mInitRect = new RectF();
    /**
     * Live ring bounds; every update listener writes here, so it always holds the last drawn
     * frame.
     */
    private final RectF mRingDrawRect = new RectF();
    private ValueAnimator mStackCombineAnimator;
    private ValueAnimator mAmbiguityAcceptAnimator;
    private ValueAnimator mAmbiguityNaturalAnimator;
    private Animator mAmbiguityAnimator;
    /**
     * Fraction of the form size added to the ring; setInnerRingGrowthFactor resets it before the
     * rects are computed.
     */
    private float mRingGrowthFactor = 0.1f;
    private int mFormLayout;
    private int mIconWidth = 0;
    private int mIconHeight = 0;
    /**
     * True for form layout 4, or layout 2 unless both forms are layout 5; these forms grow the
     * ring vertically, all others horizontally.
     */
    private boolean isSmallOrLargeForm;
    private boolean isZSmallForm = false;
    private Paint mPaint;
    private float mRadius;
    /**
     * True while the ring is in the ambiguous state; it blocks a second stack animation in
     * animateStackAndAmbiguity.
     */
    private boolean isAmbiguousAccept;

    /**
     * Drag offsets, already scaled by 1.5; each edge calculation clamps them to the sign of the
     * side the ring grows toward.
     */
    private float mDx;
    private float mDy;
    /**
     * Grid size taken once at construction; used to decide which side of the grid the hovered form
     * sits on.
     */
    private final int mTotalCellX;
    private final int mTotalCellY;

    private ItemInfo mOverInfo;

    private FormCombinationGroupView mFormCombinationGroupView;

    public FormCombinationRingAnimator(Launcher launcher) {
        super();
        mLauncher = launcher;
        mTotalCellX = CellNumCalculator.getInstance(mLauncher).getCellNumX();
        mTotalCellY = CellNumCalculator.getInstance(mLauncher).getCellNumY();
    }

    /**
     * Computes the icon bounds, form layout, growth factor and the init and combine rects.
     * initZSmallForm must run before isSmallOrLargeForm is set, and the growth factor must be set
     * before both rect calculations.
     */
    @Override
    public void initDrawableAndSize() {
        super.initDrawableAndSize();
        initZSmallForm();
        View frontView = null;
        if (mOverView instanceof FormCombinationGroupView) {
            frontView = ((FormCombinationGroupView) mOverView).getContentView();
        } else if (mOverView instanceof AbilityFormHostView) {
            frontView = ((AbilityFormHostView) mOverView).getContentView();
        }

        // Without a content view the icon size stays 0, so the icon rect collapses to a point.
        if (frontView != null) {
            frontView.getLocationOnScreen(mIconPosition);
            final int[] cl = new int[2];
            mCellLayout.getLocationOnScreen(cl);
            mIconPosition[0] -= cl[0];
            mIconPosition[1] -= cl[1];
            // In edit mode the workspace is drawn scaled, so dividing by the shrink factor
            // restores unscaled offsets. For example, an offset of 90 px at factor 0.9 becomes 100
            // px. The zero check avoids division by zero.
            if (mLauncher != null && mLauncher.isInEditMode() && mLauncher.getWorkspace() != null) {
                final float shrinkValue = mLauncher.getWorkspace().getEditModeShrinkFactor();
                if (Float.compare(shrinkValue, 0.0f) != 0) {
                    mIconPosition[0] = (int) (mIconPosition[0] / shrinkValue);
                    mIconPosition[1] = (int) (mIconPosition[1] / shrinkValue);
                }
            }
            mIconWidth = frontView.getWidth();
            mIconHeight = frontView.getHeight();
        }
        mFormLayout = AbilityFormCalculator.getFormLayout(new int[] {mCellAndSpan.getSpanX(), mCellAndSpan.getSpanY()});
        mRingDrawable = ContextCompat.getDrawable(mLauncher, R.drawable.form_combination_bg);
        isSmallOrLargeForm = mFormLayout == 4
            || (mFormLayout == 2 && !isZSmallForm);

        setInnerRingGrowthFactor();
        calculateIconRectAndCombineRect();
        calculateInitRect();
    }

    /**
     * Marks the Z-small case only when both the hovered item and the dragged item report form
     * layout 5. Items that do not implement IFormLayout count as layout 0. Also caches the hovered
     * item for the side checks.
     */
    private void initZSmallForm() {
        int overInfoFormLayout = 0;
        if (mOverView.getTag() instanceof ItemInfo) {
            mOverInfo = (ItemInfo) mOverView.getTag();
            overInfoFormLayout = mOverInfo instanceof IFormLayout ? ((IFormLayout) mOverInfo).getFormLayout() : 0;
        }
        int dragInfoFormLayout = mDragObject.dragInfo instanceof IFormLayout
            ? ((IFormLayout) mDragObject.dragInfo).getFormLayout() : 0;
        if (overInfoFormLayout == dragInfoFormLayout && overInfoFormLayout == 5) {
            this.isZSmallForm = true;
        }
    }

    /**
     * Centres the combine rect on the span's cell area. Its width is formW + formH * ratio and its
     * height is formH + formH * ratio, so both grow by the same number of pixels. For example, a
     * 400x200 form at ratio 0.1 gives a 420x220 ring.
     */
    private void calculateIconRectAndCombineRect() {
        final Point cellPos = mCellLayout
            .cellToPoint(mCellAndSpan.getCellX(), mCellAndSpan.getCellY(), mCellAndSpan.getSpanX());
        final float centerX = cellPos.x + mCellLayout.getLayoutInfo().getCellWidth() * mCellAndSpan.getSpanX() / 2f;
        final CellNumCalculator cellNumCalculator = CellNumCalculator
            .getInstance(LauncherApplication.getActiveInstance());
        float paddingTop = mCellLayout.isHotseat() ? cellNumCalculator.getDockIconVerticalPadding()
            : cellNumCalculator.getBubblePaddingTop();
        final float centerY = cellPos.y + getPreviewSize() / 2f + paddingTop;
        float ratio = mRingGrowthFactor;
        float ringWidth = (mFormSize[0] * ratio * (mFormSize[1] / (float) mFormSize[0]) + mFormSize[0]);
        float ringHeight = (mFormSize[1] * ratio + mFormSize[1]);
        mCombineViewPosition[0] = centerX - ringWidth / 2;
        mCombineViewPosition[1] = centerY - ringHeight / 2;

        mIconRect.set(mIconPosition[0], mIconPosition[1], mIconPosition[0] + mIconWidth, mIconPosition[1] + mIconHeight);
        // The ring starts exactly on the icon, which getAcceptAnimator relies on when it decides
        // whether to fade the ring in.
        mRingDrawRect.set(mIconRect);

        mCombineRect.set(mCombineViewPosition[0], mCombineViewPosition[1], mCombineViewPosition[0] + ringWidth,
            mCombineViewPosition[1] + ringHeight);
    }

    /**
     * Pads the icon rect by half the growth factor on every side, then widens one side more. With
     * a 200x100 icon and factor 0.1 the ratio is 0.05, so the sides get 10 px and top and bottom
     * get 5 px. A vertical form adds 100 * 0.35 = 35 px on top or bottom; a horizontal one adds
     * 200 * 0.25 = 50 px on left or right.
     */
    private void calculateInitRect() {
        float ratio = mRingGrowthFactor / 2;
        final float marginHeight = mIconWidth * ratio;
        final float marginWidth = mIconHeight * ratio;
        if (isSmallOrLargeForm) {
            float wideWidth = mIconHeight * (0.3f + ratio);
            if (isRingFromBottom()) {
                mInitRect.top = mIconRect.top - wideWidth;
                mInitRect.bottom = mIconRect.bottom + marginWidth;
            } else {
                mInitRect.top = mIconRect.top - marginWidth;
                mInitRect.bottom = mIconRect.bottom + wideWidth;
            }
            mInitRect.left = mIconRect.left - marginHeight;
            mInitRect.right = mIconRect.right + marginHeight;
        } else {
            float wideWidth = mIconWidth * (0.2f + ratio);
            if (isZSmallForm()) {
                // If the span would run past the last column from the hovered cell, the ring grows
                // left instead of right.
                if (mOverInfo.getCellX() + mCellAndSpan.getSpanX() > mTotalCellX) {
                    mInitRect.left = mIconRect.left - wideWidth;
                    mInitRect.right = mIconRect.right + marginHeight;
                } else {
                    mInitRect.left = mIconRect.left - marginHeight;
                    mInitRect.right = mIconRect.right + wideWidth;
                }
            } else {
                if (isRingFromRight()) {
                    mInitRect.left = mIconRect.left - wideWidth;
                    mInitRect.right = mIconRect.right + marginHeight;
                } else {
                    mInitRect.left = mIconRect.left - marginHeight;
                    mInitRect.right = mIconRect.right + wideWidth;
                }
            }
            mInitRect.top = mIconRect.top - marginWidth;
            mInitRect.bottom = mIconRect.bottom + marginWidth;
        }
    }

    /**
     * Uses 0.05 for form layout 4 and 0.1 for every other layout. This is computed from the
     * current span, the same input as mFormLayout.
     */
    private void setInnerRingGrowthFactor() {
        if (AbilityFormCalculator.getFormLayout(new int[] {mCellAndSpan.getSpanX(), mCellAndSpan.getSpanY()})
            == 4) {
            mRingGrowthFactor = 0.05f;
        } else {
            mRingGrowthFactor = 0.1f;
        }
    }

    /**
     * Cancels the accept set and the pulse, then shrinks the ring only if the base class still
     * reports the accepted state.
     */
    @Override
    public void animateToNaturalState() {
        if (mAcceptAnimatorSet != null) {
            mAcceptAnimatorSet.cancel();
        }
        if (mAmbiguityAnimator != null) {
            mAmbiguityAnimator.cancel();
        }

        if (!getIsAccept()) {
            return;
        }
        animate(false);
    }

    /**
     * Shrinks the ring back onto the icon rect in 250 ms. srcRect is the same object as
     * mRingDrawRect, so each frame interpolates from the previous frame's rect rather than from
     * the starting rect. When creating a new combination, the ring also fades from opaque to
     * transparent.
     */
    private Animator getNeutralAnimator() {
        ValueAnimator drawAnimator = ValueAnimator.ofFloat(0f, 1f);
        final RectFEvaluator rectFEvaluator = new RectFEvaluator();
        final RectF srcRect = mRingDrawRect;
        final RectF destRect = mIconRect;
        drawAnimator.setDuration(NORMAL_ANIMATION_DURATION / 2);
        drawAnimator.addUpdateListener(animation -> {
            RectF rectF = rectFEvaluator.evaluate(animation.getAnimatedFraction(), srcRect, destRect);
            mRingDrawRect.set(rectF);
            if (isCreateFormCombination()) {
                final int alpha = (int) ((1f - animation.getAnimatedFraction()) * 0xFF);
                mRingDrawable.setAlpha(alpha);
            }
            if (mCellLayout != null) {
                mCellLayout.invalidate();
            }
        });
        drawAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setAccept(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCellLayout != null) {
                    mCellLayout.setOutlineCellXy(-1, -1);
                    mCellLayout.hideContainerAccept(FormCombinationRingAnimator.this);
                    skipTempEditDrawing(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                skipTempEditDrawing(false);
            }
        });
        return drawAnimator;
    }

    /**
     * Announces the action for accessibility before animating. A new combination announces the
     * trigger; an existing group announces the expansion. It then cancels the natural set and the
     * pulse so they stop writing the ring rect.
     */
    @Override
    public void animateToAcceptState() {
        super.animateToAcceptState();
        if (mDragObject.dragInfo instanceof ItemInfo && isCreateFormCombination()) {
            TalkBackHelper.announceForTriggerCreateFormComb((ItemInfo) mDragObject.dragInfo, mOverView,
                mLauncher.getDragController());
        }
        if (!isCreateFormCombination()) {
            mLauncher.getWorkspace().announceExpandFormCombination(mFormCombinationGroupView, mFormLayout,
                mCellAndSpan);
        }
        if (mNaturalAnimatorSet != null) {
            mNaturalAnimatorSet.cancel();
        }
        if (mAmbiguityAnimator != null) {
            mAmbiguityAnimator.cancel();
        }

        animate(true);
    }

    /**
     * Grows the ring from the icon rect to 20 px beyond the init rect on its growth side, then
     * starts the endless pulse when it ends. It is skipped when the dragged form is layout 4 or
     * the ring is already ambiguous. No duration is set, so the ValueAnimator default applies.
     */
    public void animateStackAndAmbiguity() {
        if (mDragObject.dragInfo instanceof IFormLayout
            && ((IFormLayout) mDragObject.dragInfo).getFormLayout() == 4) {
            return;
        }
        if (mAmbiguityAnimator != null) {
            mAmbiguityAnimator.cancel();
        }
        if (isAmbiguousAccept) {
            return;
        }

        final RectF destInitRect = new RectF(mInitRect);
        final RectF srcCombineRect = new RectF(mIconRect);
        mStackCombineAnimator = ValueAnimator.ofFloat(0f, 1f);
        final RectFEvaluator rectFEvaluator = new RectFEvaluator();
        mStackCombineAnimator.addUpdateListener(animation -> {
            // The target edge is recomputed every frame, so drag deltas that arrive during the
            // animation move it.
            calculateStackCombineDestRect(destInitRect);

            RectF rectF = rectFEvaluator.evaluate(animation.getAnimatedFraction(), srcCombineRect, destInitRect);
            mRingDrawRect.set(rectF);
            if (isCreateFormCombination()) {
                final int alpha = (int) (animation.getAnimatedFraction() * 0xFF);
                mRingDrawable.setAlpha(alpha);
            }
            if (mCellLayout != null) {
                mCellLayout.invalidate();
            }
        });

        mStackCombineAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isAmbiguousAccept = true;
                mCellLayout.showContainerAccept(FormCombinationRingAnimator.this);
                skipTempEditDrawing(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mAmbiguityAnimator != null) {
                    mAmbiguityAnimator.cancel();
                }
                mAmbiguityAnimator = getAmbiguityAnimator();
                mAmbiguityAnimator.start();
            }
        });
        mStackCombineAnimator.start();
    }

    /**
     * Moves the growth-side edge of the target 20 px past the init rect and adds the clamped drag
     * delta. For example, a ring growing from the bottom ignores a positive dy, so only upward
     * drags raise its top edge further.
     */
    private void calculateStackCombineDestRect(RectF rectF) {
        if ((getFormLayout() == 2 && !isZSmallForm())
            || getFormLayout() == 4) {
            if (isRingFromBottom()) {
                mDy = Math.min(0.0F, mDy);
                rectF.top = mInitRect.top - 20.0F + mDy;
            } else {
                mDy = Math.max(0.0F, mDy);
                rectF.bottom = mInitRect.bottom + 20.0F + mDy;
            }
        } else if (isZSmallForm()) {
            if (mOverInfo.getCellX() + mCellAndSpan.getSpanX() > mTotalCellX) {
                mDx = Math.min(0.0F, mDx);
                rectF.left = mInitRect.left - 20.0F + mDx;
            } else {
                mDx = Math.max(0.0F, mDx);
                rectF.right = mInitRect.right + 20.0F + mDx;
            }
        } else {
            if (isRingFromRight()) {
                mDx = Math.min(0.0F, mDx);
                rectF.left = mInitRect.left - 20.0F + mDx;
            } else {
                mDx = Math.max(0.0F, mDx);
                rectF.right = mInitRect.right + 20.0F + mDx;
            }
        }
    }

    /**
     * Shrinks the ring from wherever it is to the init rect pulled 20 px inward on its growth
     * side, using a spring curve. It then leaves the accepted state and starts the pulse. The
     * stack animator is cancelled before the pulse, so the pulse its end listener starts is
     * stopped too.
     */
    private void animateCombineToAmbiguity() {
        if (mAcceptAnimatorSet != null) {
            mAcceptAnimatorSet.cancel();
        }
        if (mAmbiguityNaturalAnimator != null) {
            mAmbiguityNaturalAnimator.cancel();
        }
        if (mStackCombineAnimator != null) {
            mStackCombineAnimator.cancel();
        }
        if (mAmbiguityAnimator != null) {
            mAmbiguityAnimator.cancel();
        }

        mAmbiguityAcceptAnimator = ValueAnimator.ofFloat(0f, 1f);
        final RectF destInitRect = new RectF(mRingDrawRect);
        final RectF srcCombineRect = new RectF(mInitRect);
        final RectFEvaluator rectFEvaluator = new RectFEvaluator();
        mAmbiguityAcceptAnimator.setDuration(NORMAL_ANIMATION_DURATION);
        mAmbiguityAcceptAnimator.setInterpolator(new HwSpringInterpolator(1.5f, 2));
        mAmbiguityAcceptAnimator.addUpdateListener(animation -> {
            calculateAmbiguityAcceptDestRect(srcCombineRect);

            // destInitRect holds the ring rect at start and is the start value; srcCombineRect is
            // the end value and is recomputed each frame.
            RectF rectF = rectFEvaluator.evaluate(animation.getAnimatedFraction(), destInitRect, srcCombineRect);
            mRingDrawRect.set(rectF);
            if (mRingDrawable.getAlpha() != 0xFF) {
                mRingDrawable.setAlpha(0xFF);
            }
            if (mCellLayout != null) {
                mCellLayout.invalidate();
            }
        });
        mAmbiguityAcceptAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setAccept(false);
                if (mAmbiguityAnimator != null) {
                    mAmbiguityAnimator.cancel();
                }
                mAmbiguityAnimator = getAmbiguityAnimator();
                mAmbiguityAnimator.start();
            }
        });
        mAmbiguityAcceptAnimator.start();
    }

    /**
     * Mirrors calculateStackCombineDestRect but moves the growth-side edge 20 px inward from the
     * init rect instead of outward.
     */
    private void calculateAmbiguityAcceptDestRect(RectF rectF) {
        if ((getFormLayout() == 2 && !isZSmallForm())
            || getFormLayout() == 4) {
            if (isRingFromBottom()) {
                mDy = Math.min(0.0F, mDy);
                rectF.top = mInitRect.top + 20.0F + mDy;
            } else {
                mDy = Math.max(0.0F, mDy);
                rectF.bottom = mInitRect.bottom - 20.0F + mDy;
            }
        } else if (isZSmallForm()) {
            if (mOverInfo.getCellX() + mCellAndSpan.getSpanX() > mTotalCellX) {
                mDx = Math.min(0.0F, mDx);
                rectF.left = mInitRect.left + 20.0F + mDx;
            } else {
                mDx = Math.max(0.0F, mDx);
                rectF.right = mInitRect.right - 20.0F + mDx;
            }
        } else {
            if (isRingFromRight()) {
                mDx = Math.min(0.0F, mDx);
                rectF.left = mInitRect.left + 20.0F + mDx;
            } else {
                mDx = Math.max(0.0F, mDx);
                rectF.right = mInitRect.right - 20.0F + mDx;
            }
        }
    }

    /**
     * Grows the ring from its current rect to the combine rect, with a duration scaled by how far
     * the left edge still has to travel. For example, with combine left 100, init left 140 and
     * ring left 120, the percent is -20 / -40 = 0.5, giving 250 ms.
     */
    private void animateAmbiguityToCombine() {
        if (mAmbiguityAcceptAnimator != null) {
            mAmbiguityAcceptAnimator.cancel();
        }
        if (mStackCombineAnimator != null) {
            mStackCombineAnimator.cancel();
        }
        if (mAmbiguityAnimator != null) {
            mAmbiguityAnimator.cancel();
        }

        final RectF srcRect = new RectF();
        final RectF destRect = new RectF();
        srcRect.set(mRingDrawRect);
        destRect.set(mCombineRect);
        final RectFEvaluator rectFEvaluator = new RectFEvaluator();
        mAmbiguityNaturalAnimator = ValueAnimator.ofFloat(0f, 1f);
        float percent = (destRect.left - srcRect.left) / (mCombineRect.left - mInitRect.left);
        mAmbiguityNaturalAnimator.setDuration((long) (NORMAL_ANIMATION_DURATION * Math.abs(percent)));
        mAmbiguityNaturalAnimator.setInterpolator(new HwSpringInterpolator(1.2f, 1.5f));
        mAmbiguityNaturalAnimator.addUpdateListener(animator -> {
            RectF rectF = rectFEvaluator.evaluate(animator.getAnimatedFraction(), srcRect, destRect);
            mRingDrawRect.set(rectF);
            if (mRingDrawable.getAlpha() != 0xFF) {
                mRingDrawable.setAlpha(0xFF);
            }
            if (mCellLayout != null) {
                mCellLayout.invalidate();
            }
        });
        mAmbiguityNaturalAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Marks the ring accepted and no longer ambiguous as soon as it starts growing.
                setAccept(true);
                isAmbiguousAccept = false;
            }
        });
        mAmbiguityNaturalAnimator.start();
    }

    /**
     * Builds the endless pulse from the current ring rect. The growth-side edge, with the drag
     * delta removed, swings 20 px toward smaller coordinates and back: up for top or bottom edges,
     * left for left or right edges. The interpolator gives, for example, 0.146 at a quarter of
     * each leg.
     */
    private Animator getAmbiguityAnimator() {
        RectF srcRect = new RectF(mRingDrawRect);
        RectF destRect = new RectF(mRingDrawRect);
        calculateAmbiguitySrcAndDestRect(srcRect, destRect);

        ValueAnimator drawAnimator = ValueAnimator.ofFloat(0f, 1f);
        final RectFEvaluator rectFEvaluator = new RectFEvaluator();
        final RectF sourceRect = srcRect;
        final RectF destinationRect = destRect;
        drawAnimator.setInterpolator(AMBIGUITY_INTERPOLATOR);
        drawAnimator.setDuration(AMBIGUOUS_ANIMATION_DURATION);
        drawAnimator.setRepeatMode(ValueAnimator.REVERSE);
        drawAnimator.setRepeatCount(ValueAnimator.INFINITE);
        drawAnimator.addUpdateListener(animation -> {
            RectF rectF = rectFEvaluator.evaluate(animation.getAnimatedFraction(), sourceRect, destinationRect);
            mRingDrawRect.set(rectF);
            // Adds the live drag delta back after each interpolated frame, so the pulse follows
            // the drag.
            calculateRingFormDir();
        });
        drawAnimator.addListener(new AnimStatusListenerAdapter("FormCombinationRingAnimator_AmbiguityAnimator") {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isAmbiguousAccept = true;
                mCellLayout.setOutlineCellXy(-1, -1);
            }
        });
        return drawAnimator;
    }

    /**
     * Shifts the growth-side edge of the live ring by the clamped drag delta, then redraws. A
     * bottom-anchored ring, for example, only moves its top edge by negative dy.
     */
    private void calculateRingFormDir() {
        if (isSmallOrLargeForm) {
            if (isRingFromBottom()) {
                mDy = Math.min(0.0F, mDy);
                mRingDrawRect.top += mDy;
            } else {
                mDy = Math.max(0.0F, mDy);
                mRingDrawRect.bottom += mDy;
            }
        } else {
            if (isZSmallForm()) {
                if (mOverInfo.getCellX() + mCellAndSpan.getSpanX() > mTotalCellX) {
                    mDx = Math.min(0.0F, mDx);
                    mRingDrawRect.left += mDx;
                } else {
                    mDx = Math.max(0.0F, mDx);
                    mRingDrawRect.right += mDx;
                }
            } else {
                if (isRingFromRight()) {
                    mDx = Math.min(0.0F, mDx);
                    mRingDrawRect.left += mDx;
                } else {
                    mDx = Math.max(0.0F, mDx);
                    mRingDrawRect.right += mDx;
                }
            }
        }
        if (mCellLayout != null) {
            mCellLayout.invalidate();
        }
    }

    /**
     * Subtracts the current delta from the growth-side edge so the pulse range is set without the
     * drag offset; calculateRingFormDir re-adds it each frame.
     */
    private void calculateAmbiguitySrcAndDestRect(RectF srcRect, RectF destRect) {
        if (isSmallOrLargeForm) {
            if (isRingFromBottom()) {
                srcRect.top = mRingDrawRect.top - mDy;
                destRect.top = mRingDrawRect.top - mDy - 20.0F;
            } else {
                srcRect.bottom = mRingDrawRect.bottom - mDy;
                destRect.bottom = mRingDrawRect.bottom - mDy - 20.0F;
            }
        } else {
            if (isZSmallForm()) {
                if (mOverInfo.getCellX() + mCellAndSpan.getSpanX() > mTotalCellX) {
                    srcRect.left = mRingDrawRect.left - mDx;
                    destRect.left = mRingDrawRect.left - mDx - 20.0F;
                } else {
                    srcRect.right = mRingDrawRect.right - mDx;
                    destRect.right = mRingDrawRect.right - mDx - 20.0F;
                }
            } else {
                if (isRingFromRight()) {
                    srcRect.left = mRingDrawRect.left - mDx;
                    destRect.left = mRingDrawRect.left - mDx - 20.0F;
                } else {
                    srcRect.right = mRingDrawRect.right - mDx;
                    destRect.right = mRingDrawRect.right - mDx - 20.0F;
                }
            }
        }
    }

    /**
     * Grows the ring from its current rect to the combine rect over 500 ms with a spring curve.
     * The ring fades in only for a new combination that starts exactly on the icon rect; otherwise
     * the alpha is left as it was.
     */
    private Animator getAcceptAnimator() {
        final RectF srcRect = new RectF();
        final RectF destRect = new RectF();
        srcRect.set(mRingDrawRect);
        destRect.set(mCombineRect);
        ValueAnimator drawAnimator = ValueAnimator.ofFloat(0f, 1f);
        final RectFEvaluator rectFEvaluator = new RectFEvaluator();
        drawAnimator.setDuration(NORMAL_ANIMATION_DURATION);
        drawAnimator.setInterpolator(new HwSpringInterpolator(1.5f, 2));
        final boolean isRingEqualIconRect = mIconRect.equals(mRingDrawRect);
        drawAnimator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            if (isRingEqualIconRect && isCreateFormCombination()) {
                final int alpha = (int) (fraction * 0xFF);
                mRingDrawable.setAlpha(alpha);
            }
            RectF rectF = rectFEvaluator.evaluate(fraction, srcRect, destRect);
            mRingDrawRect.set(rectF);
            if (mCellLayout != null) {
                mCellLayout.invalidate();
            }
        });
        drawAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setAccept(true);
                mCellLayout.setOutlineCellXy(-1, -1);
                skipTempEditDrawing(true);
            }
        });
        return drawAnimator;
    }

    /**
     * Has no effect when creating a new combination, because then no group view is held.
     */
    private void skipTempEditDrawing(boolean isSkip) {
        if (mFormCombinationGroupView != null) {
            mFormCombinationGroupView.setSkipTempEditDrawing(isSkip);
        }
    }

    /**
     * Dispatches to the accept or the natural animation; callers cancel the opposing set first.
     */
    public void animate(boolean isAccept) {
        if (isAccept) {
            animateIn();
        } else {
            animateOut();
        }
    }

    private void animateOut() {
        mNaturalAnimatorSet = LauncherAnimUtils.createAnimatorSet();
        List<Animator> animators = new ArrayList<>();
        animators.add(getNeutralAnimator());
        mNaturalAnimatorSet.playTogether(animators);
        mNaturalAnimatorSet.start();
    }

    /**
     * Starts the accept set, then passes this ring to the cell layout with showContainerAccept.
     * hideContainerAccept later undoes that in the neutral end listener or in
     * animateAmbiguityNeutral.
     */
    private void animateIn() {
        mAcceptAnimatorSet = LauncherAnimUtils.createAnimatorSet();
        List<Animator> animators = new ArrayList<>();
        animators.add(getAcceptAnimator());
        mAcceptAnimatorSet.playTogether(animators);
        mAcceptAnimatorSet.start();
        mCellLayout.showContainerAccept(this);
    }

    /**
     * Drops the ambiguous or accepted ring at once, without animation. The pulse is cancelled
     * last, because the other cancels can start a new one through their end listeners.
     */
    public void animateAmbiguityNeutral() {
        if (isAmbiguousAccept || getIsAccept()) {
            if (mStackCombineAnimator != null) {
                mStackCombineAnimator.cancel();
            }
            if (mAmbiguityAcceptAnimator != null) {
                mAmbiguityAcceptAnimator.cancel();
            }
            if (mAmbiguityAnimator != null) {
                mAmbiguityAnimator.cancel();
            }
            mCellLayout.hideContainerAccept(this);
            skipTempEditDrawing(false);
            isAmbiguousAccept = false;
        }
    }

    /**
     * Result 1 or 2 grows the ring to the combine rect; any other value returns it to the pulsing
     * ambiguous state.
     */
    @Override
    public void onAnimatorTypeChange(int checkResult) {
        Logger.err(TAG, "onAnimatorTypeChange :" + checkResult);
        if (checkResult == 1
            || checkResult == 2) {
            animateAmbiguityToCombine();
        } else {
            animateCombineToAmbiguity();
        }
    }

    /**
     * Splits the grid at half the column count, using integer division. With 5 columns the half is
     * 2, so cells 2 to 4 count as right in left-to-right layouts. RTL flips the test. With no
     * hovered item it returns false.
     */
    public boolean isRingFromRight() {
        if (mOverInfo == null) {
            return false;
        }
        if (mCellLayout.isRtl()) {
            return mOverInfo.getCellX() < mTotalCellX / 2;
        }
        return mOverInfo.getCellX() >= mTotalCellX / 2;
    }

    /**
     * True when the span does not fit below the hovered cell. For example, with 6 rows, cell row 4
     * and span 4, 4 + 4 > 6.
     */
    public boolean isRingFromBottom() {
        if (mOverInfo == null) {
            return false;
        }
        return mOverInfo.getCellY() + mCellAndSpan.getSpanY() > mTotalCellY;
    }

    /**
     * Keeps the group view only when hovering an existing combination; isCreateFormCombination
     * depends on this.
     */
    @Override
    public AbsFormRingAnimator setOverView(View overView) {
        if (overView instanceof FormCombinationGroupView) {
            mFormCombinationGroupView = (FormCombinationGroupView) overView;
        }
        return super.setOverView(overView);
    }

    /**
     * The point is expected in cell layout coordinates, the same space the combine rect is built
     * in.
     */
    public boolean isInCombineRect(int x, int y) {
        return mCombineRect.contains(x, y);
    }

    /**
     * Cancels the stack and ambiguity-accept animators before the pulse, so a pulse restarted by
     * their end listeners is also stopped.
     */
    @Override
    public void stop() {
        super.stop();
        if (mStackCombineAnimator != null) {
            mStackCombineAnimator.cancel();
        }
        if (mAmbiguityAcceptAnimator != null) {
            mAmbiguityAcceptAnimator.cancel();
        }
        if (mAmbiguityAnimator != null) {
            mAmbiguityAnimator.cancel();
        }
    }

    /**
     * True when the hovered view is not a group view, meaning a new combination would be created.
     */
    private boolean isCreateFormCombination() {
        return mFormCombinationGroupView == null;
    }

    /**
     * appendTempModeParams
     *
     * @param paint  paint
     * @param radius radius
     * @return itself
     */
    public FormCombinationRingAnimator appendTempModeParams(Paint paint, float radius) {
        mPaint = paint;
        mRadius = radius;
        return this;
    }

    public RectF getCombineRect() {
        return mCombineRect;
    }

    public int getFormLayout() {
        return mFormLayout;
    }

    @Override
    public int[] getLocationOnScreen() {
        return new int[0];
    }

    @Override
    public RectF getRingDrawRect() {
        return mRingDrawRect;
    }

    public boolean isZSmallForm() {
        return isZSmallForm;
    }

    /**
     * Scales raw drag deltas by 1.5; for example, dx 10 becomes mDx 15, which the next frame's
     * edge calculations use.
     */
    @Override
    public void onDragDeltaFromAddStack(float dx, float dy) {
        float factor = 1.5f;
        mDx = dx * factor;
        mDy = dy * factor;
    }
}
