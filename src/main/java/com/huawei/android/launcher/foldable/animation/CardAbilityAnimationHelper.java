/*
 * Animates a launcher card (a single form host, a stacked group or a combination group) from where
 * its content and title sat before a layout change to where they sit after it. initTransformValue
 * picks the content and title views for the card kind, snapshots them as drawables and records
 * their start sizes and screen centres. updateTransformValue records the matching end values, and
 * the create methods read both. The snapshots are added to the overlay and are moved and resized
 * by a spring curve while they fade out; meanwhile the real views fade in and the card is scaled
 * from its start size toward its end size. Corner-clip flags on child form cards are switched on
 * around the drawing of the snapshots.
 */
package com.huawei.android.launcher.foldable.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormCardView;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.FormCombinationCellLayout;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;

/**
 * add widget card animation helper
 */
public class CardAbilityAnimationHelper extends BasicAnimationHelper {
    /**
     * Set only when the constructed view is a stack group. The constructor sets at most one of
     * isFormHostView, isCardGroup and isCardCombination, and that flag decides which card field
     * later branches use.
     */
    protected AbilityFormStackGroup mCardGroup;
    private FormCombinationGroupView mCardCombination;
    private AbilityFormHostView mCard;
    protected boolean isCardGroup;
    private boolean isFormHostView;
    private boolean isCardCombination;
    protected BubbleTextView mCardText;
    protected View mCardContent;
    protected Drawable mTextDrawable;
    /**
     * Each TransformValue pairs a start value, taken in setCardContentPosition before the layout
     * change, with an end value, taken in updateTransformValue after it.
     */
    private TransformValue mContentWidth = new TransformValue();
    private TransformValue mContentHeight = new TransformValue();
    private TransformValue mContentCenterPositionX = new TransformValue();
    private TransformValue mContentCenterPositionY = new TransformValue();
    private TransformValue mCardTextCenterPositionX = new TransformValue();
    private TransformValue mCardTextCenterPositionY = new TransformValue();
    private TransformValue mCardTextWidth = new TransformValue();
    private TransformValue mCardTextHeight = new TransformValue();
    /**
     * StartValue
     */
    private float mDrawableLeft;
    /**
     * With mDrawableLeft, these fields are the content snapshot's bounds at fraction zero. They
     * are built from the start centre and start size, and the left and right edges include the
     * horizontal display offset.
     */
    private float mDrawableRight;
    private float mDrawableTop;
    private float mDrawableBottom;
    /**
     * Start bounds of the title snapshot, built the same way as the content bounds.
     */
    private float mTextDrawableLeft;
    private float mTextDrawableRight;
    private float mTextDrawableTop;
    private float mTextDrawableBottom;
    /**
     * Delta
     */
    private float mDeltaWidth;
    /**
     * mDeltaWidth and mDeltaHeight hold half of the content size change, because each edge moves
     * outward by half. The content and text position deltas are shifts of the centre.
     */
    private float mDeltaHeight;
    private float mDeltaContentPosX;
    private float mDeltaContentPosY;
    /**
     * Half of the title height change. The title has no width delta, so its snapshot keeps its
     * start width while it moves.
     */
    private float mTextDeltaHeight;
    private float mDeltaTextPosX;
    private float mDeltaTextPosY;
    /**
     * These four fields hold the full start-to-end differences of the card and content sizes, used
     * only by the scale animation.
     */
    private float mDeltaCardWidth;
    private float mDeltaCardHeight;
    private float mDeltaContentWidth;
    private float mDeltaContentHeight;
    /**
     * Update
     */
    private float mLeftUpdate;
    /**
     * With mLeftUpdate, these are the per-frame bounds written by updateOverlayData and read by
     * applyOverlayData. They are valid only after updateOverlayData has run.
     */
    private float mRightUpdate;
    private float mTopUpdate;
    private float mBottomUpdate;
    private float mTextLeftUpdate;
    private float mTextRightUpdate;
    private float mTextTopUpdate;
    private float mTextBottomUpdate;

    /**
     * Dispatches on the concrete view type. A view of any other type is logged and leaves all
     * three kind flags false.
     */
    public CardAbilityAnimationHelper(View view, int positionX, int positionY) {
        super(view, positionX, positionY);
        if (view instanceof AbilityFormHostView) {
            this.mCard = (AbilityFormHostView) view;
            this.isFormHostView = true;
            return;
        } else if (view instanceof AbilityFormStackGroup) {
            this.mCardGroup = (AbilityFormStackGroup) view;
            this.isCardGroup = true;
        } else if (view instanceof FormCombinationGroupView) {
            this.mCardCombination = (FormCombinationGroupView) view;
            this.isCardCombination = true;
        } else {
            Logger.err("CardAbilityAnimationHelper", "the view is none");
        }
    }

    /**
     * Chooses the content and title views and the corner radius for the content snapshot. For a
     * stack group these come from the topmost child by elevation. When that child is not a form
     * container with content, only start geometry is recorded, with no snapshots.
     */
    @Override
    protected void initTransformValue() {
        super.initTransformValue();
        float radius;
        if (this.isFormHostView) {
            this.mCardContent = this.mCard.getContentView();
            this.mCardText = this.mCard.getTitleView();
            // A host view without a content view returns before any start geometry is recorded.
            // mCardContent stays null, so the later null checks skip the other steps.
            if (this.mCard.getContentView() == null) {
                return;
            }
            radius = this.mCard.getContentView().getRadius();
        } else if (this.isCardGroup) {
            this.mCardContent = this.mCardGroup.getFormStackView();
            this.mCardText = this.mCardGroup.getTitleView();
            ViewGroup stackView = this.mCardGroup.getFormStackView();
            View topView = getCardGroupTopView(stackView);
            // Only a host view or a combination group on top of the stack is drawn as a snapshot.
            // Any other top child, or an empty stack, falls back to geometry only.
            if (!(topView instanceof AbilityFormHostView
                    || topView instanceof FormCombinationGroupView)) {
                recordStartGeometry();
                return;
            }
            if (!(topView instanceof IAbilityFormContainer)) {
                recordStartGeometry();
                return;
            }
            IAbilityFormContainer topFormContainer = (IAbilityFormContainer) topView;
            if (topFormContainer.getContentView() == null) {
                recordStartGeometry();
                return;
            }
            // Only a host view supplies a corner radius. A combination group on top is snapshotted
            // with radius 0, the same as a standalone combination card.
            if (topFormContainer instanceof AbilityFormHostView) {
                radius = ((AbilityFormHostView) topFormContainer).getContentView().getRadius();
            } else {
                radius = 0;
            }
        } else {
            this.mCardContent = this.mCardCombination.getContentView();
            this.mCardText = this.mCardCombination.getTitleView();
            radius = 0;
        }
        if (this.mCardContent == null || this.mCardText == null) {
            return;
        }
        // The clip flags are set true just before the two snapshots are drawn and reset right
        // after. A setter given a null card does nothing, so only the active card kind is
        // affected.
        setRadiusFlag(this.mCard, true);
        setRadiusFlag(this.mCardGroup, true);
        setRadiusFlag(this.mCardCombination, true);
        this.mTextDrawable = getBubbleTextViewAnimationDrawable(this.mCardText);
        this.mDrawable = getAnimationDrawable(this.mCardContent, radius);
        setRadiusFlag(this.mCard, false);
        setRadiusFlag(this.mCardGroup, false);
        setRadiusFlag(this.mCardCombination, false);
        // Start geometry is recorded after the snapshots are drawn, so both describe the same
        // layout state.
        setCardContentPosition();
        updateInterpolator(this.mDelayRate);
    }

    /**
     * Records start geometry without taking snapshots. Unless mTextDrawable was already set,
     * createOverlayFadAnimation then logs and skips the overlay, and only the alpha and scale
     * animations apply.
     */
    private void recordStartGeometry() {
        if (this.mCardContent == null || this.mCardText == null) {
            return;
        }
        setCardContentPosition();
        updateInterpolator(this.mDelayRate);
    }

    /**
     * Each centre is the view's on-screen position plus half its size. For example, content at x
     * 100 with width 300 gets centre x 250. The title is measured the same way.
     */
    private void setCardContentPosition() {
        // content width
        this.mContentWidth.start = this.mCardContent.getWidth();
        // content height
        this.mContentHeight.start = this.mCardContent.getHeight();
        // content center positionX
        this.mContentCenterPositionX.start =
                getViewPositionOnScreen(this.mCardContent).x + (this.mContentWidth.start / 2);
        // content center positionY
        this.mContentCenterPositionY.start =
                getViewPositionOnScreen(this.mCardContent).y + (this.mContentHeight.start / 2);
        // content text width
        this.mCardTextWidth.start = this.mCardText.getWidth();
        // content text height
        this.mCardTextHeight.start = this.mCardText.getHeight();
        // content text center positionX
        this.mCardTextCenterPositionX.start =
                getViewPositionOnScreen(this.mCardText).x + (this.mCardTextWidth.start / 2);
        // content text center positionY
        this.mCardTextCenterPositionY.start =
                getViewPositionOnScreen(this.mCardText).y + (this.mCardTextHeight.start / 2);
    }

    /**
     * The spring starts after a delay scaled by 200/700 of the given rate. For example, a delay of
     * 0.35 becomes 0.1 of the animation before the spring (parameters 1.8 and 1.5) begins.
     */
    @Override
    protected void updateInterpolator(float delay) {
        super.updateInterpolator(delay);
        float initialDelayFactor = delay * 200 / 700;
        mSpringInterpolator = new HwInterpolatorDelayed(initialDelayFactor, new HwSpringInterpolator(1.8f, 1.5f));
    }

    /**
     * Repeats the start formulas on the laid-out views to fill the end half of each pair. It
     * returns without change when either view is missing.
     */
    @Override
    protected void updateTransformValue() {
        super.updateTransformValue();
        if (mCardContent == null || mCardText == null) {
            return;
        }
        // card content width
        mContentWidth.end = mCardContent.getWidth();
        // card content height
        mContentHeight.end = mCardContent.getHeight();
        // content text width
        mCardTextWidth.end = mCardText.getWidth();
        // content text height
        mCardTextHeight.end = mCardText.getHeight();
        // content center positionX
        mContentCenterPositionX.end =
                getViewPositionOnScreen(mCardContent).x + (mContentWidth.end / 2);
        // content center positionY
        mContentCenterPositionY.end =
                getViewPositionOnScreen(mCardContent).y + (mContentHeight.end / 2);
        // content text center positionX
        mCardTextCenterPositionX.end =
                getViewPositionOnScreen(mCardText).x + (mCardTextWidth.end / 2);
        // content text center positionY
        mCardTextCenterPositionY.end =
                getViewPositionOnScreen(mCardText).y + (mCardTextHeight.end / 2);
    }

    /**
     * Adds both snapshots to the overlay, then computes their fixed start edges and deltas once.
     * It then paints frame zero so the snapshots appear at the start geometry before the first
     * update. Each later update redraws at the animated fraction.
     */
    @Override
    protected void createOverlayFadAnimation() {
        super.createOverlayFadAnimation();
        if (mOverlay == null || mDrawable == null || mTextDrawable == null) {
            Logger.err("CardAbilityAnimationHelper", "createOverlayFadAnimation the mOverlay or mDrawable is null");
            return;
        }
        mOverlay.add(mDrawable);
        mOverlay.add(mTextDrawable);
        // init data
        initOverlayData();
        // init mFadAnimator
        initFadAnimator();
        // apply the initial frame
        doOverlayAnimation(0);
        // mFadAnimator add Listener
        mFadAnimator.addUpdateListener(animation -> {
            if (animation == null) {
                return;
            }
            doOverlayAnimation(animation.getAnimatedFraction());
        });
        mFadAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the title snapshot makes any later doOverlayAnimation call log and
                // return early.
                mTextDrawable = null;
            }
        });
        mAnimatorList.add(mFadAnimator);
    }

    /**
     * Position follows the raw spring value, while size follows the spring value times 1.3333334,
     * clamped at 1, so size finishes once the spring reaches 0.75. For example, a spring value of
     * 0.6 gives size 0.8. Opacity is the inverse of the alpha curve times 1.7766497, clamped: an
     * alpha value of 0.2814 gives 0.5 and alpha (1 - 0.5) * 255 = 127. The overlay is fully
     * transparent once the alpha value passes about 0.563.
     */
    protected void doOverlayAnimation(float fraction) {
        if (mOverlay == null || mDrawable == null || mTextDrawable == null) {
            Logger.err("CardAbilityAnimationHelper", "the mOverlay is null or mDrawable is null");
            return;
        }
        float interpolation = mSpringInterpolator.getInterpolation(fraction);
        float realRatio = mSpringInterpolator.getInterpolation(fraction) * 1.3333334f;
        float successValue = Float.compare(realRatio, 1.0f) >= 0?  1.0f : realRatio;
        updateOverlayData(interpolation, successValue);
        applyOverlayData();
        float alpha = mAlphaInterpolator.getInterpolation(fraction) * 1.7766497f;
        float value = Float.compare(alpha, 1.0f) >= 0?  1.0f : alpha;
        value = (1.0f - value) * 255.0f;
        mDrawable.setAlpha((int) value);
        mTextDrawable.setAlpha((int) value);
    }

    /**
     * The float edges are cast to int, which truncates toward zero.
     */
    protected void applyOverlayData() {
        mDrawable.setBounds((int) mLeftUpdate, (int) mTopUpdate, (int) mRightUpdate, (int) mBottomUpdate);
        mTextDrawable.setBounds((int) mTextLeftUpdate, (int) mTextTopUpdate,
                (int) mTextRightUpdate, (int) mTextBottomUpdate);
    }

    /**
     * The horizontal display offset is added to the start x of both snapshots but not to their end
     * x, so the x deltas are measured from the shifted start. The vertical values are not shifted.
     * For example, centre 250, width 300 and offset 40 give left 140 and right 440; an end centre
     * of 600 then gives mDeltaContentPosX = 600 - 290 = 310.
     */
    protected void initOverlayData() {
        // horizontal display offset
        float deltaPixel = mDeltaDispWidth;
        mDrawableLeft = mContentCenterPositionX.start  + deltaPixel - mContentWidth.start / 2;
        mDrawableRight = mContentCenterPositionX.start + deltaPixel + mContentWidth.start / 2;
        mDeltaWidth = (mContentWidth.end - mContentWidth.start) / 2;
        mDeltaContentPosX = mContentCenterPositionX.end - (mContentCenterPositionX.start + deltaPixel);

        mDrawableTop = mContentCenterPositionY.start - mContentHeight.start / 2;
        mDrawableBottom = mContentCenterPositionY.start + mContentHeight.start / 2;
        mDeltaHeight = (mContentHeight.end - mContentHeight.start) / 2;
        mDeltaContentPosY = mContentCenterPositionY.end - mContentCenterPositionY.start;

        mTextDrawableLeft = mCardTextCenterPositionX.start + deltaPixel - mCardTextWidth.start / 2;
        mTextDrawableRight = mCardTextCenterPositionX.start + deltaPixel + mCardTextWidth.start / 2;
        mDeltaTextPosX = mCardTextCenterPositionX.end - (mCardTextCenterPositionX.start + deltaPixel);

        mTextDrawableTop = mCardTextCenterPositionY.start - mCardTextHeight.start / 2;
        mTextDrawableBottom = mCardTextCenterPositionY.start + mCardTextHeight.start / 2;
        mTextDeltaHeight = (mCardTextHeight.end - mCardTextHeight.start) / 2;
        mDeltaTextPosY = mCardTextCenterPositionY.end - mCardTextCenterPositionY.start;
    }

    /**
     * Passes 394 to the base overload and registers the ALPHA of both content and title with
     * recordAnimPropChange.
     */
    @Override
    protected void createAlphaAnimation() {
        if (this.mCardContent == null || this.mCardText == null) {
            Logger.err("CardAbilityAnimationHelper", "createAlphaAnimation the mCardContent is null");
            return;
        }
        // init alpha animator
        createAlphaAnimation(394L);
        // record alpha changes
        recordAnimPropChange(this.mCardContent, AnimationProperty.ALPHA);
        recordAnimPropChange(this.mCardText, AnimationProperty.ALPHA);
    }

    /**
     * The real views take the alpha curve value directly, so they fade in while the overlay, using
     * the faster scaled curve, fades out.
     */
    @Override
    protected void doAlphaAnimation(float fraction) {
        if (this.mCardContent == null || this.mCardText == null) {
            Logger.err("CardAbilityAnimationHelper", "doAlphaAnimation the mCardContent is null");
            return;
        }
        float realRatio = mAlphaInterpolator.getInterpolation(fraction);
        this.mCardContent.setAlpha(realRatio);
        this.mCardText.setAlpha(realRatio);
    }

    /**
     * Stops if any end size is zero, because the scale steps divide by those sizes. Pivots are set
     * at the centre of the end size so the card scales about its laid-out middle. The update
     * listener uses getScaleFraction with 1.3333334, so scaling completes when the spring reaches
     * 0.75.
     */
    @Override
    protected void createScaleAnimation() {
        if (!checkValid()) {
            return;
        }
        if ((Float.compare(this.mWidth.end, 0f) == 0) || (Float.compare(this.mContentWidth.end, 0f) == 0) ||
                (Float.compare(this.mHeight.end, 0f) == 0) || (Float.compare(this.mContentHeight.end, 0f) == 0)) {
            return;
        }
        this.mDeltaCardWidth = this.mWidth.end - this.mWidth.start;
        this.mDeltaContentWidth = this.mContentWidth.end - this.mContentWidth.start;
        this.mDeltaCardHeight = this.mHeight.end - this.mHeight.start;
        this.mDeltaContentHeight = this.mContentHeight.end - this.mContentHeight.start;
        if (this.isFormHostView) {
            this.mCard.setPivotX(this.mWidth.end / 2f);
            this.mCard.setPivotY(this.mHeight.end / 2f);
        } else if (this.isCardGroup) {
            this.mCardGroup.setPivotX(this.mWidth.end / 2f);
            this.mCardGroup.setPivotY(this.mHeight.end / 2f);
        } else {
            this.mCardCombination.setPivotX(this.mWidth.end / 2f);
            this.mCardCombination.setPivotY(this.mHeight.end / 2f);
        }
        // init scale
        initScaleAnimator();
        // apply the initial frame
        doScaleAnimation(0);
        recordScalePropChanged();
        this.mScaleAnimator.addUpdateListener(animation -> {
            if (animation == null) {
                return;
            }
            float curValue = animation.getAnimatedFraction();
            doScaleAnimation(getScaleFraction(curValue, 1.3333334f));
        });
        mAnimatorList.add(this.mScaleAnimator);
    }

    /**
     * The title records only SCALE_X, because doScaleAnimation sets only the title's horizontal
     * scale.
     */
    private void recordScalePropChanged() {
        recordAnimPropChange(this.mCardText, AnimationProperty.SCALE_X);
        recordAnimPropChange(this.mCardContent, AnimationProperty.SCALE_X, AnimationProperty.SCALE_Y);
        if (this.isFormHostView) {
            recordAnimPropChange(this.mCard, AnimationProperty.SCALE_X, AnimationProperty.SCALE_Y);
        } else if (this.isCardGroup) {
            recordAnimPropChange(this.mCardGroup, AnimationProperty.SCALE_X, AnimationProperty.SCALE_Y);
        } else {
            recordAnimPropChange(this.mCardCombination, AnimationProperty.SCALE_X, AnimationProperty.SCALE_Y);
        }
    }

    /**
     * Example: a spring value of 0.45 times rate 1.3333334 gives 0.6. Values of 0.75 and above
     * clamp to 1.0.
     */
    protected float getScaleFraction(float fraction, float rate) {
        float realRatio = mSpringInterpolator.getInterpolation(fraction) * rate;
        realRatio = Float.compare(realRatio, 1.0f) >= 0? 1.0f : realRatio;
        return realRatio;
    }

    /**
     * The card is scaled so that its visual size runs from its start size to its end size. The
     * children then undo part of that scale. The outer scale is checked for zero and NaN before
     * use.
     */
    private void doScaleAnimation(float fraction) {
        if (!checkValid()) {
            return;
        }
        // Example: start width 200, end width 400 and fraction 0.5 give (200 + 0.5 * 200) / 400 =
        // 0.75.
        float scaleX = (this.mWidth.start + fraction * this.mDeltaCardWidth) / this.mWidth.end;
        float scaleY = (this.mHeight.start + fraction *this.mDeltaCardHeight) / this.mHeight.end;
        if ((Float.compare(scaleX, 0f) == 0) || Float.compare(scaleY, 0f) == 0 ||
                (Float.isNaN(scaleX)) || Float.isNaN(scaleY)) {
            return;
        }
        // keep the title text at its original horizontal size
        this.mCardText.setScaleX(1 / scaleX);
        if (Float.compare(this.mContentWidth.end, 0f) == 0 || Float.compare(this.mContentHeight.end, 0f) == 0) {
            return;
        }
        // init  content ScaleX and ScaleY
        float scaleContentX = (this.mContentWidth.start + fraction *this.mDeltaContentWidth) / this.mContentWidth.end;
        float scaleContentY = (this.mContentHeight.start + fraction *this.mDeltaContentHeight) / this.mContentHeight.end;
        if ((Float.compare(scaleContentX, 0f) == 0) || Float.compare(scaleContentY, 0f) == 0) {
            return;
        }
        // The desired content scale is divided by the parent scale. Example: content from 150 to
        // 360 at fraction 0.5 gives 255 / 360 = 0.708, and dividing by 0.75 gives 0.944.
        this.mCardContent.setScaleX(scaleContentX * (1 / scaleX));
        this.mCardContent.setScaleY(scaleContentY * (1 / scaleY));
        if (this.isFormHostView) {
            this.mCard.setScaleX(scaleX);
            this.mCard.setScaleY(scaleY);
        } else if (this.isCardGroup) {
            this.mCardGroup.setScaleX(scaleX);
            this.mCardGroup.setScaleY(scaleY);
        } else {
            this.mCardCombination.setScaleX(scaleX);
            this.mCardCombination.setScaleY(scaleY);
        }
    }

    /**
     * After the base computation, the vertical distance is replaced by the start centre minus the
     * end centre.
     */
    @Override
    protected void getTranslateDistance() {
        super.getTranslateDistance();
        mTargetyDistance = myCenterPosition.start - myCenterPosition.end;
    }

    @Override
    protected void cancelAnimation() {
        super.cancelAnimation();
    }

    /**
     * Acts only on cards whose tag is a LauncherAbilityFormInfo with composed info and info type
     * 1. It then switches the flags on each form child of the grid layout inside the host form
     * view.
     */
    private void setRadiusFlag(AbilityFormHostView cardView, boolean flag) {
        if (cardView == null) {
            return;
        }
        if (!(cardView.getTag() instanceof LauncherAbilityFormInfo)) {
            return;
        }
        LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) cardView.getTag();
        if (info == null) {
            return;
        }
        if (info.getComposedInfo() != null && info.getInfoType() == 1) {
            View view = cardView.getHostFormView();
            View parent =  view.findViewById(R.id.ability_form_grid_layout);
            // The instanceof check guards the cast below. A missing grid or a non-grid view leaves
            // the flags unchanged.
            if (!(parent instanceof GridLayout)) {
                return;
            }
            setChildAbilityFormCardViewFlag(flag, (GridLayout) view.findViewById(R.id.ability_form_grid_layout));
        }
    }

    /**
     * Applies the flag to the stack's topmost child, whichever of the two card kinds it is. Any
     * other top child is ignored.
     */
    private void setRadiusFlag(AbilityFormStackGroup cardGroup, boolean flag) {
        if (cardGroup == null) {
            Logger.err("CardAbilityAnimationHelper", "setRadiusFlag cardGroup is null");
            return;
        }
        ViewGroup stackView = cardGroup.getFormStackView();
        View topView = getCardGroupTopView(stackView);
        if (topView instanceof FormCombinationGroupView) {
            setRadiusFlag((FormCombinationGroupView) topView, flag);
        }
        if (topView instanceof AbilityFormHostView) {
            setRadiusFlag((AbilityFormHostView) topView, flag);
        }
    }

    /**
     * Returns the child with the greatest getZ. The search starts at -1, so a child at z -1 or
     * lower is never chosen. Because the comparison is strict, ties keep the earliest index: z
     * values 0, 4, 4 select index 1. An empty or null stack gives null.
     */
    protected View getCardGroupTopView(ViewGroup stackView) {
        if (stackView == null) {
            return null;
        }
        int childCount = stackView.getChildCount();
        float maxElevation = -1f;
        View topView = null;
        for (int i = 0; i < childCount; i++) {
            View childAt = stackView.getChildAt(i);
            float childElevation = childAt.getZ();
            if (Float.compare(childElevation, maxElevation) > 0) {
                maxElevation = childElevation;
                topView = childAt;
            }
        }
        return topView;
    }

    /**
     * Reaches the combination's cells through its FormCombinationCellLayout content. Any other
     * content type leaves the flags unchanged.
     */
    private void setRadiusFlag(FormCombinationGroupView groupView, boolean flag) {
        if (groupView == null) {
            return;
        }
        if (!(groupView.getContentView() instanceof FormCombinationCellLayout)) {
            return;
        }
        FormCombinationCellLayout layout = (FormCombinationCellLayout)groupView.getContentView();
        if (layout == null) {
            return;
        }
        setChildAbilityFormCardViewFlag(flag, layout.getCellViewContainer());
    }

    /**
     * Sets force-clip on each child AbilityFormCardView. The class-level preview flag is set with
     * the same value once per matching child. Non-host children are skipped silently, and a host
     * whose content is not an AbilityFormCardView is logged and skipped.
     */
    private void setChildAbilityFormCardViewFlag(boolean isOnPreviewDrawBitmap, ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            if (!(view instanceof AbilityFormHostView)) {
                continue;
            }
            HwAdvancedCardView advancedCardView = ((AbilityFormHostView) view).getContentView();
            AbilityFormCardView abilityFormCardView = null;
            if (advancedCardView instanceof  AbilityFormCardView) {
                abilityFormCardView = (AbilityFormCardView) advancedCardView;
            }
            if (abilityFormCardView == null) {
                Logger.info("CardAbilityAnimationHelper", "the abilityFormCardView is null");
                continue;
            }
            abilityFormCardView.setForceClipRoundCorner(isOnPreviewDrawBitmap);
            AbilityFormCardView.setIsOnPreviewDrawBitmap(isOnPreviewDrawBitmap);
        }
    }

    /**
     * Keeps the current mTextDrawable when the view is null, has no size, or yields no cache
     * bitmap. On each path that reaches the cache, the cache is disabled and destroyed before
     * returning.
     */
    private Drawable getBubbleTextViewAnimationDrawable(View view) {
        if (view == null) {
            return mTextDrawable;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            Logger.info("CardAbilityAnimationHelper", "error for width and height");
            return mTextDrawable;
        }
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        if (!getCacheBitmap(view.getDrawingCache()).isPresent()) {
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
            return mTextDrawable;
        }
        Bitmap bitmap = getCacheBitmap(view.getDrawingCache()).get();
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
        // The view is drawn again onto the bitmap it returned, and the result is wrapped as a
        // RoundedBitmapDrawable.
        Canvas localCanvas = new Canvas(bitmap);
        view.draw(localCanvas);
        return RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
    }

    /**
     * Requires the title and content views, plus the card field that matches whichever kind flag
     * is set. With no kind flag set, only the title and content are checked.
     */
    private boolean checkValid() {
        if (this.mCardText == null ||
                this.mCardContent == null) {
            return false;
        }
        if (this.isFormHostView && this.mCard == null) {
            return false;
        }
        if (this.isCardGroup && this.mCardGroup == null) {
            return false;
        }
        if (this.isCardCombination && this.mCardCombination == null) {
            return false;
        }
        return true;
    }

    /**
     * Update the overlay data
     *
     * @param interpolation position progress
     * @param scale size progress
     */
    protected void updateOverlayData(float interpolation, float scale) {
        // Content edges move outward by the half-size delta times scale, and all edges shift by
        // the centre delta times interpolation. Example: left 140, right 440, mDeltaWidth 30 and
        // mDeltaContentPosX 310 at scale 1 and interpolation 0.5 give left 265 and right 625, a
        // width of 360.
        mLeftUpdate = mDrawableLeft - mDeltaWidth * scale + mDeltaContentPosX * interpolation;
        mRightUpdate = mDrawableRight + mDeltaWidth * scale + mDeltaContentPosX * interpolation;
        mTopUpdate = mDrawableTop - mDeltaHeight * scale + mDeltaContentPosY * interpolation;
        mBottomUpdate = mDrawableBottom + mDeltaHeight * scale + mDeltaContentPosY * interpolation;

        // The title's horizontal edges only shift, so its width stays at the start width, while
        // its height grows by the half delta at each edge.
        mTextLeftUpdate = mTextDrawableLeft + mDeltaTextPosX * interpolation;
        mTextRightUpdate = mTextDrawableRight + mDeltaTextPosX * interpolation;
        mTextTopUpdate = mTextDrawableTop - mTextDeltaHeight * scale +  mDeltaTextPosY * interpolation;
        mTextBottomUpdate = mTextDrawableBottom + mTextDeltaHeight * scale + mDeltaTextPosY * interpolation;
    }
}
