/*
 * Drives vertical drag gestures on a stack of ability forms. While the finger moves, the code
 * scrubs two prebuilt animator sets that move, scale, fade and mask the top, second, bottom and
 * third forms; on release it plays a final animation that returns the forms, advances to the next
 * one or brings the bottom form to the top. A single shared instance holds all per-gesture state,
 * so calls must come in this order: initValue on touch down, then createTouchMoveFormAnim to
 * capture the views and build the sets, then handleMove for each move event, and finally handleUp.
 * A long enough downward drag opens the form stack edit sheet instead of scrubbing. Stack order is
 * kept in the children's Z values, and resetParentAttribute restores the raised launcher views and
 * drops the captured state when a gesture ends.
 */
package com.huawei.android.launcher.abilityform.animation.slide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.abilityform.view.formstack.FormStackEditSheet;
import com.huawei.android.launcher.abilityform.view.pagedview.PagedOrientationHandler;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.quickstep.util.AnimationSuccessListener;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DefaultDisplay;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.VibratorUtil;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;
import com.huawei.dynamicanimation.interpolator.SpringInterpolator;

import java.util.List;
import java.util.Locale;

/**
 * Singleton whose fields are the state of the current gesture, shared by every form stack;
 * handleMove and handleUp call isSameFormStack first so that events from another stack do not act
 * on views captured for this one.
 */
public class SlidingStackAnim {
    private static final SlidingStackAnim INSTANCE = new SlidingStackAnim();

    private static final String TAG = "SlidingStackAnim";
    /**
     * Animation type passed to AnimationManager.interrupt when a new drag starts, so running
     * animations of that type stop before the sets are rebuilt.
     */
    private static final int INTERRUPTED_ANIM_TYPE = 64;
    /**
     * Interrupt type under which all three animator sets are created, each with InterruptType.END.
     */
    private static final int INTERRUPT_ANIM_01 = 16;
    /**
     * Multiplied by mSlideUpThreshold for stacks of at most two forms; at 0 it makes
     * mMoveUpSwitchPageThreshold 0 for every stack size.
     */
    private static final float MOVE_UP_SWITCH_PAGE_THRESHOLD_PERCENT = 0.0f;
    private static final float MOVE_UP_OVER_SIZE = 200.0f;
    private static final float SECOND_FORM_START_SCALE_VAL = 0.9f;
    private static final float MAX_SLIDE_UP_VELOCITY = 0.5f;
    /**
     * Duration in ms of both scrub sets; setMoveAnimPlayFraction maps a drag percent onto this
     * span, so a percent of 0.5 becomes play time 250.
     */
    private static final long MAX_SLIDE_DOWN_ANM_DURATION = 500L;
    /**
     * Share of mSlideUpThreshold the drag must pass before the top form's alpha moves toward 1;
     * with a threshold of 300 px this is about 171.4 px.
     */
    private static final float ALPHA_FADE_THRESHOLD = 0.5714286f;
    private static final float SCALE_VALUE = 0.8f;
    private static final float THIRD_FORM_START_SCALE_VAL = 0.8f;
    private static final float MOVE_DOWN_THRESHOLD = 0.3f;
    private static final int EXFA_FORM_STACK_SLIDE_VIBRATION_TYPE = 35;
    private static final int EXFA_OPEN_FORM_STACK = 1;
    private static final float STIFFNESS_VALUE = 228.0f;
    private static final float DAMPING_RATIO_VALUE = 30.0f;
    /**
     * Smallest magnitude of the distance handed to the spring interpolator in actionUpLastAnim.
     */
    private static final float MIN_SPRING_OFFSET = 500.0f;
    /**
     * Release velocity limit used by calculateTarget: above it a downward release advances, and
     * below its negative an upward release brings the bottom form up.
     */
    private static final float SLOW_VELOCITY_THRESHOLD = 1500.0f;
    private static final float FAST_VELOCITY_THRESHOLD = 8000.0f;
    /**
     * Length in ms of the return animation at full progress; it is scaled by mCurrentMovePercent,
     * so 0.4 gives 120 ms.
     */
    private static final float BACK_ANIM_DURATION = 300.0f;
    /**
     * Mask alpha drawn at fraction 1 by drawMask4ContentView.
     */
    private static final float MAX_MASK_ALPHA = 229.0f;
    private static final long PAGE_SPRING_DURATION = 500L;
    private static final float SLIDE_HALF_THRESHOLD = 0.5f;
    /**
     * Z given to the workspace and to the stack's parent during a drag so the moving forms draw
     * above neighbouring views.
     */
    private static final float TOP_FORM_Z = 1000.0f;
    private static final float MAX_SLIDE_DOWN_SIZE_RATIO = 1.2f;
    /**
     * Millimetres converted to pixels in calMaxSlideDownThreshold as one cap on the edit-page
     * distance.
     */
    private static final float WORKSPACE_ENTER_EDIT_LOC_THRESHOLD = 78.0f;
    /**
     * Millimetres subtracted from the distance between the touch point and the window bottom in
     * calMaxSlideDownThreshold.
     */
    private static final float TIP_ENTER_EDIT_LOC_THRESHOLD = 15.0f;
    private static final float MAX_SLIDE_UP_SIZE_RATIO = 0.7f;
    private static final float SNAP_PAGE_THRESHOLD_RATIO = 0.7f;
    private static final float MAX_SLIDE_UP_OFFSET_PARAM = 0.4f;

    /**
     * Never started while the finger moves; its one ValueAnimator runs from 0 to the snap distance
     * and is scrubbed by setMoveAnimPlayFraction during downward drags.
     */
    private AnimatorSet mMoveDownAnimSet = new AnimatorSet();
    /**
     * Upward counterpart of mMoveDownAnimSet, scrubbed in handleMoveUp and in the upward return
     * animation.
     */
    private AnimatorSet mMoveUpAnimSet = new AnimatorSet();
    /**
     * Release animation built in handleUp; it is replaced with a fresh set there and in
     * resetParentAttribute.
     */
    private AnimatorSet mUpAnimSet = new AnimatorSet();
    /**
     * Used until initValue copies the stack's own handler.
     */
    private PagedOrientationHandler mOrientationHandler = PagedOrientationHandler.LANDSCAPE;
    private Vibrator mVibrator;

    /**
     * Top form, the last view of the stack's display child list.
     */
    private View mCurFormHostView;
    /**
     * Form directly under the top one, the second-to-last display child.
     */
    private View mNextFormHostView;
    /**
     * Child whose Z is 0, the bottom of the stack; with two forms it is the same view as
     * mNextFormHostView.
     */
    private View mLastFormHostView;
    /**
     * Child whose Z equals childCount - 3; there is none with two forms, and with three forms it
     * is the same view as mLastFormHostView.
     */
    private View mThirdFormHostView;
    private FormStackEditSheet mEditSheet;

    /**
     * Downward drag distance at which handleMove opens the edit page; handleMoveDown also divides
     * by it to get scrub progress.
     */
    private float mSlideDownThreshold;
    /**
     * Upward distance T; the move-up set starts at value T, and handleUp treats an upward drag
     * past half of T as a LAST release.
     */
    private float mSlideUpThreshold;
    private float mTopBarHeight;
    /**
     * Scrub progress in [0, 1] of the last move; the release animations start from it.
     */
    private float mCurrentMovePercent;
    private float mSnapPageThresholdRatio;
    /**
     * Value saved by initParentAttribute and written back by resetParentAttribute.
     */
    private float mWorkspaceInitZ = 0.0f;
    private float mAbilityGroupInitZ = 0.0f;
    private int mShortcutContainerInitLayerType = 0;
    /**
     * Snapshot taken when the snap animation starts, after any continuation has moved the forms,
     * so the snap interpolates from where the views really are.
     */
    private float mNextFormStartTrans;
    private float mCurFormStartTrans;
    private float mSecondFormStartScale;
    private float mCurFormStartScale;
    private float mNextFormStartScale;
    /**
     * Scale reached by the top form during the first half of the snap animation; the second half
     * continues from it.
     */
    private float mCurFormRealScale;
    /**
     * Last animated fraction at or below 0.5 seen by the snap animation, used to rescale the
     * second half to run from 0 to 1.
     */
    private float mTmpFraction;
    /**
     * Overshoot allowed past mSlideUpThreshold, 200 dp in pixels; it ends the move-up set and
     * limits how much further an upward drag has effect.
     */
    private float mMoveUpOverSize;
    /**
     * Raw Y of the previous move event; the value -1 set in initValue signals that handleMove has
     * not seeded it yet.
     */
    private float mLastEventY;
    /**
     * Speed in pixels per ms above which an upward move's offset is scaled down in handleMoveUp.
     */
    private float mMaxVelocityOfSlideUp;
    /**
     * Turns on the container clip restore and the form reset in resetXiaoYiCard; it is false while
     * old sets are ended in createTouchMoveFormAnim so that those steps are skipped then.
     */
    private boolean mIsNeedResetScale;

    /**
     * need to move up back action flag
     */
    private boolean isNeedMoveUpBackAnim;

    /**
     * The threshold to enter multi page state
     */
    private float mMoveUpSwitchPageThreshold;

    /**
     * handling move slide up animation of form
     */
    private float mSlideUpDelta;

    /**
     * delta of first over threshold of slide up
     */
    private float mFirstOverDeltaOfSlideUp;
    /**
     * Event time paired with mLastEventY; handleMoveUp divides the Y change by the difference to
     * get pixels per millisecond.
     */
    private long mLastEventTime;
    /**
     * Target chosen on release; handleUp uses a caller-supplied value only under accessibility,
     * otherwise calculateTarget decides.
     */
    private SlideTarget mSlideTarget;
    /**
     * True from the first handleMove until handleUp, letting nextFormMoveDownAnim push the second
     * form past the snap threshold only while the finger is down.
     */
    private boolean mIsMoving;

    /**
     * whether the edit page has already been entered during the current move
     */
    private boolean mIsHaveEnterEditPageWhenMove;

    private SlidingStackAnim() {
    }

    /**
     * get instance
     *
     * @return SlidingStackAnim instance
     */
    public static synchronized SlidingStackAnim getInstance() {
        return INSTANCE;
    }

    /**
     * initialize the value needed, such as the maximum slide up and down, the ratio of automatic jump page and so on
     *
     * @param formStackView wanted to act animation
     * @param widthRatio the ratio of second form width
     * @param downEvent down event
     */
    public void initValue(AbilityFormStackView formStackView, float widthRatio, MotionEvent downEvent) {
        // Any early return leaves the thresholds of the previous gesture in place.
        if (formStackView == null || formStackView.getChildCount() <= 1) {
            Logger.warn(TAG, "initOtherFormScale formStackView is invalid:"
                    + formStackView);
            return;
        }

        if (WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            Logger.warn(TAG, "initOtherFormScale isWisdomLayoutMode.");
            return;
        }

        int currentPage = formStackView.getCurrentPage();
        int formSize = formStackView.getChildCount();
        if (currentPage < 0 || currentPage >= formSize) {
            Logger.warn(TAG, "initOtherFormScale currentPage is invalid:" + currentPage);
            return;
        }

        mOrientationHandler = formStackView.getOrientationHandler();
        mIsNeedResetScale = false;
        isNeedMoveUpBackAnim = false;

        mTopBarHeight = formStackView.getTopBarHeight();
        // Every threshold is measured on child 0 and then applied to the whole stack.
        View groupView = formStackView.getChildAt(0);
        mSlideDownThreshold = calMaxSlideDownThreshold(groupView, mOrientationHandler, downEvent);
        mSlideUpThreshold = calMaxSlideUpThreshold(groupView, mOrientationHandler);
        mSnapPageThresholdRatio = calSnapPageThresholdRatio(groupView);
        // Both branches give 0 with the current constant, so the two-form fraction in
        // lastFormMoveUpAnim equals the ordinary one.
        mMoveUpSwitchPageThreshold =
                formSize <= 2 ? mSlideUpThreshold * MOVE_UP_SWITCH_PAGE_THRESHOLD_PERCENT : 0.0f;
        mMoveUpOverSize = LayoutUtil.dpToPx(formStackView.getContext(), MOVE_UP_OVER_SIZE);
        // A widthRatio of 0 or less falls back to 0.9; a ratio such as 0.85 is used as given.
        mSecondFormStartScale = Float.compare(widthRatio, 0f)
                <= 0 ? SECOND_FORM_START_SCALE_VAL : widthRatio;
        // Sentinel read by handleMove to seed the previous event from the first move.
        mLastEventY = -1;
        // 0.5 mm as pixels, compared in handleMoveUp with a speed measured in pixels per
        // millisecond.
        mMaxVelocityOfSlideUp = LayoutUtil.mmToPx(formStackView.getContext(), MAX_SLIDE_UP_VELOCITY);
        // Clears the upward accumulators so a new gesture starts with no overshoot recorded.
        mFirstOverDeltaOfSlideUp = 0f;
        mSlideUpDelta = 0f;
        Logger.info(TAG,
                String.format(Locale.ENGLISH,
                "initValue mTopBarHeight:%f, mSlideDownThreshold:%f, mSlideUpThreshold:%f, "
                        + "mSnapPageThresholdRatio:%f, mMoveUpSwitchPageThreshold:%f, mMoveUpOverSize:%f, "
                        + "mSecondFormStartScale:%f, mMaxVelocityOfSlideUp:%f",
                mTopBarHeight, mSlideDownThreshold, mSlideUpThreshold, mSnapPageThresholdRatio,
                mMoveUpSwitchPageThreshold, mMoveUpOverSize, mSecondFormStartScale, mMaxVelocityOfSlideUp));
    }

    /**
     * handle touch down event, maybe showing anchor point or init the animation value
     * if current index not equals to original index,need to create animation
     *
     * @param formStackView wanted to act animation
     */
    public void createTouchMoveFormAnim(AbilityFormStackView formStackView) {
        // Does nothing for a missing or single-form stack, in wisdom layout mode, or while the
        // edit sheet is open; handleMove and handleUp then act only on views captured by an
        // earlier gesture, if any.
        if (!checkParamForCreateMoveAnim(formStackView)) {
            return;
        }
        Logger.info(TAG, "createTouchMoveFormAnim.");
        // Stops competing launcher animations so the forms are not moved by two animations at
        // once.
        AnimationManager.interrupt(INTERRUPTED_ANIM_TYPE);
        HwSpringAnimationManager.finishReturnHomeAnim();
        // Old sets are ended with the flag off, so any reset their end listeners start skips the
        // clip restore and resetXiaoYiCard; the flag is turned on again for the new gesture.
        mIsNeedResetScale = false;
        endAnimation(mMoveDownAnimSet);
        endAnimation(mMoveUpAnimSet);
        endAnimation(mUpAnimSet);
        mIsNeedResetScale = true;
        // A captured top form means the previous gesture was never reset, so its edit sheet is
        // closed and the parents restored before new views are captured.
        if (mCurFormHostView != null) {
            Logger.warn(TAG, "createTouchMoveFormAnim twice, need to reset attribute first.");
            exitEditPage();
            resetParentAttribute(formStackView);
        }

        initAnimValue(formStackView);
        // The third form is optional, but top, next and bottom are all needed by both sets.
        if (mCurFormHostView == null || mNextFormHostView == null || mLastFormHostView == null) {
            Logger.warn(TAG, "current or next formHostView is null.");
            return;
        }

        // Turns off clipping of the cell's container so the forms can move outside their cell;
        // resetParentAttribute restores it with the saved layer type.
        setShortcutContainerClipAttr(false, View.LAYER_TYPE_NONE);
        createMoveDownAnimation();
        createMoveUpAnimation(formStackView);
        // Clears the target of the previous release so handleUp starts fresh.
        mSlideTarget = null;
    }

    /**
     * create move down animation, move second form to upper and scale to origin size
     */
    private void createMoveDownAnimation() {
        // An unmeasured form (size 0) leaves mMoveDownAnimSet as it was.
        final float formSize = mOrientationHandler.getMeasuredSize(mCurFormHostView);
        if (Float.compare(formSize, 0.0f) <= 0) {
            Logger.warn(TAG, "formSize is invalid:" + formSize);
            return;
        }

        // With formSize 400 and a snap ratio 0.7 the value runs 0..280, so scrubbing to play time
        // 250 gives 140.
        ValueAnimator transAnim = ValueAnimator.ofFloat(0, formSize * mSnapPageThresholdRatio);
        transAnim.addUpdateListener(getUpdateListener4MoveDownAnim(formSize));
        mMoveDownAnimSet = AnimationManager.createInterruptAnimSet(INTERRUPT_ANIM_01,
                AnimationManager.InterruptType.END);
        mMoveDownAnimSet.setInterpolator(Curves.LINEAR);
        mMoveDownAnimSet.setDuration(MAX_SLIDE_DOWN_ANM_DURATION);
        mMoveDownAnimSet.play(transAnim);
    }

    /**
     * create move up animation, move third form to upper and scale to origin size
     *
     * @param formStackView wanted to act animation
     */
    private void createMoveUpAnimation(AbilityFormStackView formStackView) {
        // Measured on the bottom form, which leads this animation.
        final float formSize = mOrientationHandler.getMeasuredSize(mLastFormHostView);
        if (Float.compare(formSize, 0.0f) <= 0) {
            Logger.warn(TAG, "mLastFormHostView formSize is invalid:" + formSize);
            return;
        }

        // Value falls from T to -mMoveUpOverSize, so progress p from handleMoveUp maps to value T
        // - p(T + overshoot); with T 280 and overshoot 600, p 0.5 gives -160.
        ValueAnimator transAnim = ValueAnimator.ofFloat(mSlideUpThreshold, -mMoveUpOverSize);
        transAnim.addUpdateListener(getUpdateListener4MoveUpAnim(formStackView));
        mMoveUpAnimSet = AnimationManager.createInterruptAnimSet(INTERRUPT_ANIM_01,
                AnimationManager.InterruptType.END);
        mMoveUpAnimSet.setInterpolator(Curves.LINEAR);
        mMoveUpAnimSet.setDuration(MAX_SLIDE_DOWN_ANM_DURATION);
        mMoveUpAnimSet.play(transAnim);
    }

    /**
     * Builds the shared per-frame listener for upward movement; it is used both by the scrub set
     * and by the release spring in actionUpLastAnim.
     */
    private ValueAnimator.AnimatorUpdateListener getUpdateListener4MoveUpAnim(AbilityFormStackView formStackView) {
        // Cancels the bottom form's click-up animation so it does not override the scale and alpha
        // set here.
        if (mLastFormHostView instanceof IAbilityFormContainer) {
            ((IAbilityFormContainer) mLastFormHostView).cancelClickUpAnim();
        }
        // Current and next form values are snapshotted when the listener is built, and each frame
        // interpolates from these snapshots.
        final float curViewScale = mCurFormHostView.getScaleX();
        final float curViewTrans = mCurFormHostView.getTranslationY();
        final float curViewAlpha = mCurFormHostView.getAlpha();
        final float nextScale = mNextFormHostView.getScaleX();
        final float nextAlpha = mNextFormHostView.getAlpha();

        // True when the stack has at most two children; the bottom form's translation is then
        // shifted up by the top bar height.
        boolean isMultiPage = formStackView.getChildCount() <= 2;
        final float formSize = mOrientationHandler.getMeasuredSize(mCurFormHostView);
        // Distance at which the bottom form counts as switched; lastFormMoveUpAnim doubles it for
        // its travel.
        final float switchPageThreshold = formSize * mSnapPageThresholdRatio;
        return animation -> {
            if (mLastFormHostView == null) {
                return;
            }

            float value = (Float) animation.getAnimatedValue();
            // Frames whose value has magnitude mMoveUpOverSize are skipped, the end value
            // -mMoveUpOverSize included.
            if (Float.compare(Math.abs(value), mMoveUpOverSize) == 0) {
                return;
            }
            lastFormMoveUpAnim(value, formStackView, switchPageThreshold, isMultiPage);
            curFormMoveUpAnim(value, curViewScale, curViewTrans, curViewAlpha);
            nextFormMoveUpAnim(value, nextScale, nextAlpha);
        };
    }

    /**
     * Lifts the bottom form: in the first half of the drag it moves away, and at the halfway point
     * it is moved to the top of the Z order and comes back over the current form.
     */
    private void lastFormMoveUpAnim(
            float value, AbilityFormStackView formStackView, float switchPageThreshold, boolean isMultiPage) {
        if (mLastFormHostView == null) {
            return;
        }

        // Fraction is 0 at the start value T, 1 when value reaches 0, and above 1 in the
        // overshoot.
        final float deltaOfThreshold = Math.abs(mSlideUpThreshold - value);
        float fraction = deltaOfThreshold / mSlideUpThreshold;
        // When bottom and next are the same view (two forms), the fraction is measured beyond
        // mMoveUpSwitchPageThreshold; at 0 this gives the same number.
        if (mLastFormHostView == mNextFormHostView) {
            final float deltaOfSwitchPageThreshold = mSlideUpThreshold - mMoveUpSwitchPageThreshold;
            fraction = Math.abs(deltaOfThreshold - mMoveUpSwitchPageThreshold)
                    / Math.abs(deltaOfSwitchPageThreshold);
        }

        // With switch threshold 280 and fraction 0.25, moveDistance is 140 and the translation is
        // 140.
        final float moveDistance = 2 * switchPageThreshold * fraction;
        float trans = moveDistance;
        float scale = 1.0f;
        // Below half, a bottom form that was lifted is sent back to Z 0; at half or more it is
        // raised to the top so it draws above the current form, and the current page follows each
        // swap.
        if (Float.compare(fraction, 0.5f) < 0) {
            if (Float.compare(mLastFormHostView.getZ(), 0.0f) != 0) {
                int currentPage = switchFormIndex(formStackView, mLastFormHostView, true);
                formStackView.setCurrentPage(currentPage);
            }
        } else {
            if (Float.compare(mLastFormHostView.getZ(), 0.0f) == 0) {
                int currentPage = switchFormIndex(formStackView, mLastFormHostView, false);
                formStackView.setCurrentPage(currentPage);
            }
            // The path peaks at the threshold and comes back: fraction 0.75 gives 280 - (420 -
            // 280) / 2 = 210, and fraction 1 gives 140 on both branches, after which the form
            // follows value.
            if (Float.compare(fraction, 1.0f) < 0) {
                trans = switchPageThreshold - (moveDistance - switchPageThreshold) / 2;
            } else {
                trans = value + switchPageThreshold / 2;
            }
        }

        // Scale grows from mSecondFormStartScale to 1 over the first switch distance; with start
        // 0.9 and moveDistance 140 of 280 it is 0.95.
        if (Float.compare(moveDistance, switchPageThreshold) < 0) {
            scale = mSecondFormStartScale + moveDistance / switchPageThreshold * (1.0f - mSecondFormStartScale);
        }

        if (isMultiPage) {
            trans += -mTopBarHeight;
        }

        // Alpha follows the friction curve of the fraction, clamped at 1.
        final float alpha = Curves.FRICTION_CURVES.getInterpolation(
                Math.min(fraction, 1.0f));
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "lastFormMoveUpAnim alpha:%f info:%s", alpha, mLastFormHostView.getTag()));
        // process for post transAnim and scaleAnim together
        if (Float.compare(trans, 0.0f) > 0) {
            mLastFormHostView.setScaleX(scale);
            mLastFormHostView.setScaleY(scale);
            mLastFormHostView.setAlpha(alpha);
            drawMask4ContentView(0.0f, mLastFormHostView);
        }
        mLastFormHostView.setTranslationY(trans);
    }

    /**
     * Shrinks the top form toward mSecondFormStartScale and moves it to -mTopBarHeight as the
     * bottom form rises.
     */
    private void curFormMoveUpAnim(
            float value, float originScaleVal, float originTransVal, float originAlphaVal) {
        if (mCurFormHostView == null) {
            return;
        }

        final float deltaOfThreshold = mSlideUpThreshold - value;
        // Clamped to 1, so the overshoot past value 0 leaves the top form where it is.
        final float fraction = Math.min(1.0f, Math.abs(deltaOfThreshold) / mSlideUpThreshold);

        // From origin scale 1 toward 0.9, fraction 0.5 gives 0.95.
        final float scaleVal =
                originScaleVal + fraction * (mSecondFormStartScale - originScaleVal);
        // A NaN scale (for example from a zero threshold) falls back to 1.
        float realScaleVal = (Float.isNaN(scaleVal) ? 1.0f : scaleVal);
        mCurFormHostView.setScaleX(realScaleVal);
        mCurFormHostView.setScaleY(realScaleVal);

        float transVal = originTransVal + fraction * (-mTopBarHeight - originTransVal);
        mCurFormHostView.setTranslationY(transVal);

        // With T 300 the fade starts past about 171.4 px; a delta of 235.7 is halfway through the
        // remaining 128.6 px, so alpha moves halfway from its origin to 1.
        float alpha = originAlphaVal;
        float alphaFadeThreshold = mSlideUpThreshold * ALPHA_FADE_THRESHOLD;
        if (Float.compare(deltaOfThreshold, alphaFadeThreshold) > 0) {
            alpha = originAlphaVal
                    + (1.0f - originAlphaVal)
                    * Math.min(1.0f,
                            (deltaOfThreshold - alphaFadeThreshold) / (mSlideUpThreshold - alphaFadeThreshold));
        }
        mCurFormHostView.setAlpha(alpha);
        // Mask darkens with the same fraction that drives scale and translation.
        drawMask4ContentView(fraction, mCurFormHostView);
    }

    /**
     * Shrinks the second form toward SCALE_VALUE and fades it out as the drag moves up.
     */
    private void nextFormMoveUpAnim(float value, float originScaleVal, float originAlphaVal) {
        if (mNextFormHostView == null) {
            return;
        }

        float deltaOfThreshold = mSlideUpThreshold - value;
        float scaleThreshold = mSlideUpThreshold;
        float alphaFadeThreshold = mSlideUpThreshold * ALPHA_FADE_THRESHOLD;
        // When next is also the bottom form, only the first half top bar height of movement
        // affects it here, leaving the rest to lastFormMoveUpAnim.
        if (mNextFormHostView == mLastFormHostView) {
            scaleThreshold = mTopBarHeight / 2;
            if (Float.compare(Math.abs(deltaOfThreshold), scaleThreshold) > 0) {
                return;
            }
            alphaFadeThreshold = scaleThreshold;
        }

        final float scaleFraction = Math.min(1.0f, deltaOfThreshold / scaleThreshold);
        final float scaleVal = originScaleVal + scaleFraction * (SCALE_VALUE - originScaleVal);
        float realScaleVal = (Float.isNaN(scaleVal) ? 1.0f : scaleVal);
        mNextFormHostView.setScaleX(realScaleVal);
        mNextFormHostView.setScaleY(realScaleVal);

        // With a fade threshold of 171.4, a delta of 85.7 gives alphaFraction 0.5, halving alpha
        // and drawing mask 114.
        float alphaFraction = 1 - Math.min(1.0f, deltaOfThreshold / alphaFadeThreshold);
        mNextFormHostView.setAlpha(originAlphaVal * alphaFraction);
        drawMask4ContentView(alphaFraction, mNextFormHostView);
    }

    /**
     * Same gates as initValue plus the open edit sheet, since moving forms under the sheet is not
     * wanted.
     */
    private boolean checkParamForCreateMoveAnim(AbilityFormStackView formStackView) {
        if (formStackView == null || formStackView.getChildCount() <= 1) {
            Logger.warn(TAG, "formStackView is empty.");
            return false;
        }
        if (WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            Logger.warn(TAG, "createTouchMoveFormAnim isWisdomLayoutMode.");
            return false;
        }
        if (isFormEditOpened()) {
            Logger.warn(TAG, "from edit is open, createTouchMoveFormAnim return.");
            return false;
        }

        return true;
    }

    /**
     * Builds the per-frame listener for downward movement; start translation and alpha of the
     * second form are captured once, when the set is built.
     */
    private ValueAnimator.AnimatorUpdateListener getUpdateListener4MoveDownAnim(float formSize) {
        final PointF transAndAlphaStart = new PointF(mNextFormHostView.getTranslationY(),
                mNextFormHostView.getAlpha());
        // x is the snap distance (end of this set) and y is 0.3 of the form size, where the second
        // form becomes fully opaque.
        final PointF transAndAlphaThreshold =
                new PointF(mSnapPageThresholdRatio * formSize, MOVE_DOWN_THRESHOLD * formSize);
        Logger.info(TAG, "transAndAlphaStart:" + transAndAlphaStart
                + " transAndAlphaThreshold:" + transAndAlphaThreshold);
        return animation -> {
            float value = (Float) animation.getAnimatedValue();
            if (mCurFormHostView == null || mNextFormHostView == null) {
                return;
            }

            // The top form follows the value along the handler's primary axis.
            mOrientationHandler.setTranslation(mCurFormHostView, value);
            nextFormMoveDownAnim(value, transAndAlphaStart, transAndAlphaThreshold);
            thirdFormMoveDownAnim(value, formSize);
        };
    }

    /**
     * Brings the second form from its stacked scale and offset to full size in place as the top
     * form slides away.
     */
    private void nextFormMoveDownAnim(
            float value, PointF transAndAlphaStart, PointF transAndAlphaThreshold) {
        // With x 280, a value of 140 gives fraction 0.5 and, from start scale 0.9, a scale of
        // 0.95.
        final float fractionScale = Math.min(1.0f, value / transAndAlphaThreshold.x);
        float scaleVal =
                mSecondFormStartScale + Math.min(1.0f
                        - mSecondFormStartScale, fractionScale * (1.0f - mSecondFormStartScale));
        scaleVal = (Float.isNaN(scaleVal) ? 1.0f : scaleVal);

        mNextFormHostView.setScaleX(scaleVal);
        mNextFormHostView.setScaleY(scaleVal);
        // The stacked offset shrinks linearly to 0 at the snap distance.
        float transVal = transAndAlphaStart.x * (1 - fractionScale);

        // While the finger is down and the value passes the snap distance, the second form follows
        // at 1.2 times the excess.
        if (mIsMoving && Float.compare(value, transAndAlphaThreshold.x) > 0) {
            transVal = (value - transAndAlphaThreshold.x) * 1.2f;
        }

        mNextFormHostView.setTranslationY(transVal);
        // With formSize 400, alpha reaches 1 at value 120; value 60 is halfway from the start
        // alpha.
        float fractionAlpha = Math.min(1.0f, value / transAndAlphaThreshold.y);
        float alphaVal = transAndAlphaStart.y + fractionAlpha * (1.0f - transAndAlphaStart.y);
        mNextFormHostView.setAlpha(alphaVal);
        if (mNextFormHostView instanceof IAbilityFormContainer) {
            // Mask fades from full at value 0 to none at the snap distance.
            drawMask4ContentView(1.0f - fractionScale, mNextFormHostView);
        }
    }

    /**
     * Grows the third form from 0.8 to the second-form scale and fades it in, so it takes the
     * second slot as the second form moves up.
     */
    private void thirdFormMoveDownAnim(float value, float formSize) {
        if (mThirdFormHostView == null) {
            return;
        }
        final float fractionScale = Math.min(1.0f, value / (formSize * mSnapPageThresholdRatio));
        float scaleVal =
                THIRD_FORM_START_SCALE_VAL + fractionScale * (mSecondFormStartScale - THIRD_FORM_START_SCALE_VAL);
        scaleVal = (Float.isNaN(scaleVal) ? 1.0f : scaleVal);

        mThirdFormHostView.setScaleX(scaleVal);
        mThirdFormHostView.setScaleY(scaleVal);
        // With formSize 400 and ratio 0.7, alpha stays 0 until 120 and reaches 1 at 280; a value
        // of 200 gives 0.5.
        float alphaFraction = Math.min(1.0f, Math.max(0.0f, (value - (formSize * MOVE_DOWN_THRESHOLD)) / (formSize
                * (mSnapPageThresholdRatio - MOVE_DOWN_THRESHOLD))));
        float alphaVal = 1.0f * alphaFraction;
        mThirdFormHostView.setAlpha(alphaVal);
        drawMask4ContentView(alphaFraction, mThirdFormHostView);
    }

    /**
     * handling move event
     *
     * @param deltaY Y direction move value
     * @param formStackView wanted to act animation
     * @param event MotionEvent
     */
    public void handleMove(float deltaY, AbilityFormStackView formStackView, MotionEvent event) {
        Logger.info(TAG, formStackView == null
                ? "formStackView is null"
                : "handleMove formStackView width :" + formStackView.getWidth()
                        + "  height:" + formStackView.getHeight());
        // Set before any gate so handleUp always sees the end of a move.
        mIsMoving = true;
        // Once the edit page has opened in this gesture, or without a computed threshold, event,
        // or with the sheet open, moves are ignored.
        if (!mIsHaveEnterEditPageWhenMove
                && Float.compare(mSlideDownThreshold, 0.0f) > 0
                && event != null
                && !isFormEditOpened()) {
            if (!isSameFormStack(formStackView)) {
                return;
            }

            // 超过进入编辑页编辑阈值
            if (isCanEnterEditPage(deltaY, 0, false)) {
                if (isSupportFormEdit()) {
                    handle4Edit(formStackView);
                    mIsHaveEnterEditPageWhenMove = true;
                }
                return;
            }

            // On the first move the previous event is seeded from the drag start and one frame
            // earlier, so the first speed has a nonzero time span.
            if (Float.compare(mLastEventY, 0.0f) < 0) {
                mLastEventY = event.getRawY() - deltaY;
                mLastEventTime = event.getEventTime() - DefaultDisplay.getSingleFrameMs(formStackView.getContext());
                refreshChildViewIfNeeded(deltaY, formStackView);
            }
            // Only one of these acts, chosen by the sign of deltaY.
            handleMoveDown(deltaY, formStackView);
            handleMoveUp(deltaY, formStackView, event);
            mLastEventY = event.getRawY();
            mLastEventTime = event.getEventTime();
        }
    }

    /**
     * 通过Y值更新对应卡片在滑动时的背景
     *
     * @param moveY 滑动的Y值
     * @param formStackView 元服务卡组
     */
    private void refreshChildViewIfNeeded(float moveY, AbilityFormStackView formStackView) {
        // Refreshes, once per item, the blurred background of the form about to show; only with
        // realtime blur.
        if (!WallpaperUtil.isUseRealtimeBlur()) {
            return;
        }
        List<ItemInfo> stackInfoList = formStackView.getStackInfoList();
        if (stackInfoList.isEmpty() || stackInfoList.size() < 2) {
            return;
        }
        ItemInfo itemInfo;
        // A downward drag picks the second-to-last info, an upward drag the first; the flag is
        // cleared after a refresh so it runs only once.
        if (Float.compare(moveY, 0.0f) >= 0) {
            itemInfo = stackInfoList.get(stackInfoList.size() - 2);
        } else {
            itemInfo = stackInfoList.get(0);
        }
        if (!itemInfo.isIsNeedRefreshBlurBackground()) {
            return;
        }
        if (itemInfo instanceof FormCombinationInfo) {
            FormCombinationGroupView groupView = ((FormCombinationInfo) itemInfo).getGroupView();
            if (groupView != null) {
                groupView.refreshBlurBackground();
                itemInfo.setIsNeedRefreshBlurBackground(false);
            }
        } else if (itemInfo instanceof LauncherAbilityFormInfo) {
            AbilityFormHostView abilityFormHostView = ((LauncherAbilityFormInfo) itemInfo).getAbilityFormHostView();
            if (abilityFormHostView != null) {
                abilityFormHostView.refreshBlurBackground();
                itemInfo.setIsNeedRefreshBlurBackground(false);
            }
        }
    }

    /**
     * The vibrator is fetched lazily from the active application and kept; with no active instance
     * nothing vibrates.
     */
    private void doVibrate() {
        if (mVibrator == null) {
            Context context = LauncherApplication.getActiveInstance();
            if (context == null) {
                return;
            }
            mVibrator = context.getSystemService(Vibrator.class);
        }
        VibratorUtil.doVibrateExFaSlide2EditSmartly(mVibrator, EXFA_FORM_STACK_SLIDE_VIBRATION_TYPE);
    }

    /**
     * guide to show form edit page
     *
     * @param formStackView wanted to act animation
     */
    public void guideShowEditPage(AbilityFormStackView formStackView) {
        // Builds the gesture state and opens the edit page directly, without any drag or
        // threshold.
        if (formStackView == null) {
            return;
        }

        createTouchMoveFormAnim(formStackView);
        handle4Edit(formStackView);
    }

    /**
     * Maps downward drag distance to progress of the move-down set through a damping curve.
     */
    private void handleMoveDown(float deltaY, AbilityFormStackView formStackView) {
        if (Float.compare(deltaY, 0f) < 0) {
            return;
        }

        // A bottom form still lifted by an earlier upward move in this gesture is sent back to Z
        // 0, with the top form made opaque and the bottom form's offset reset.
        if (mLastFormHostView != null && Float.compare(mLastFormHostView.getZ(), 0.0f) > 0) {
            int currentPage = switchFormIndex(formStackView, mLastFormHostView, true);
            formStackView.setCurrentPage(currentPage);
            mCurFormHostView.setAlpha(1);
            mLastFormHostView.setTranslationY(-mTopBarHeight);
        }

        float amount = deltaY / mSlideDownThreshold;
        double amountPowTow = Math.pow(amount, 2);
        double amountPowThree = Math.pow(amount, 3);
        // The cubic flattens the response: a drag of half the threshold gives 0.457, and the full
        // threshold would give 0.65.
        float parabolaValue = 1.036f * amount - 0.1f * (float) amountPowTow - 0.286f * (float) amountPowThree;
        float currentFinger = parabolaValue * mSlideDownThreshold;
        mCurrentMovePercent = Math.abs(currentFinger / mSlideDownThreshold);
        mCurrentMovePercent = Math.min(mCurrentMovePercent, 1.0f);

        setMoveAnimPlayFraction(mCurrentMovePercent, mMoveDownAnimSet);
        // Clears the upward state so a later upward move starts from zero and a BACK release
        // scrubs this set.
        isNeedMoveUpBackAnim = false;
        mSlideUpDelta = 0f;
    }

    /**
     * Accumulates damped upward movement into mSlideUpDelta and scrubs the move-up set with it.
     */
    private void handleMoveUp(float deltaY, AbilityFormStackView formStackView, MotionEvent event) {
        if (Float.compare(deltaY, 0f) >= 0 || mLastFormHostView == null) {
            return;
        }

        // Per-event change in raw Y, negative when moving up.
        float slideUpOffset = event.getRawY() - mLastEventY;
        float velocity = 0f;
        if (event.getEventTime() > mLastEventTime) {
            velocity = Math.abs(slideUpOffset / (event.getEventTime() - mLastEventTime));
        }

        float offsetParam = MAX_SLIDE_UP_OFFSET_PARAM;
        // Fast moves count for less: with a limit of 3 px/ms and a speed of 6, the factor becomes
        // 0.4 * 1.5 / 6 = 0.1.
        if (Float.compare(velocity, mMaxVelocityOfSlideUp) >= 0) {
            offsetParam = offsetParam * mMaxVelocityOfSlideUp * 0.5f / velocity;
        }

        slideUpOffset *= offsetParam;
        if (Float.compare(Math.abs(mSlideUpDelta + slideUpOffset), mSlideUpThreshold) > 0) {
            // The first move past T records deltaY; later moves are scaled by how far the finger
            // has gone since.
            if (Float.compare(mFirstOverDeltaOfSlideUp, 0f) == 0) {
                mFirstOverDeltaOfSlideUp = deltaY;
            } else {
                // With an overshoot of 600, moving another 300 px halves each offset, and at 600
                // px offsets stop adding.
                float offsetRatio = Math.abs(deltaY - mFirstOverDeltaOfSlideUp) / mMoveUpOverSize;
                slideUpOffset *= Math.max(0.0f, 1 - offsetRatio);
            }
        }

        mSlideUpDelta += slideUpOffset;
        // Progress over the whole set: an accumulated 440 with T 280 and overshoot 600 gives 0.5.
        mCurrentMovePercent = Math.abs(mSlideUpDelta) / (mSlideUpThreshold + mMoveUpOverSize);
        mCurrentMovePercent = Math.min(mCurrentMovePercent, 1.0f);
        setMoveAnimPlayFraction(mCurrentMovePercent, mMoveUpAnimSet);
        // Marks the last movement as upward so a BACK release scrubs the move-up set.
        isNeedMoveUpBackAnim = true;
    }

    /**
     * handle move end, create left move animation if need
     *
     * @param deltaY deltaY
     * @param velocity velocity
     * @param formStackView wanted to act animation
     * @param slideTarget move target
     */
    public void handleUp(float deltaY, float velocity, AbilityFormStackView formStackView, SlideTarget slideTarget) {
        // Reset before any gate so a later drag starts unmoving even if this release is ignored.
        mIsMoving = false;
        AbilityFormUtil.setIsSlidingFormStack(false);
        if (mIsHaveEnterEditPageWhenMove) {
            Logger.info(TAG, "edit sheet is creating, return");
            return;
        }

        // Drops any edit-page entry still waiting for the sheet's layout.
        if (mEditSheet != null && mEditSheet.getPageView() != null) {
            mEditSheet.getPageView().setEnterEditRunnable(null);
        }

        if (isFormEditOpened()) {
            Logger.warn(TAG, "form eidt is open, handleUp return.");
            return;
        }

        if (!isSameFormStack(formStackView)) {
            Logger.warn(TAG, "mCurFormHostView is not in formStackView, handleUp return.");
            return;
        }

        if (WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            Logger.warn(TAG, "handleUp isWisdomLayoutMode.");
            return;
        }

        // Ends a release animation that is still running before building a new one.
        endAnimation(mUpAnimSet);
        if (mCurFormHostView == null) {
            return;
        }
        mIsNeedResetScale = true;
        mUpAnimSet = AnimationManager.createInterruptAnimSet(INTERRUPT_ANIM_01, AnimationManager.InterruptType.END);

        mSlideTarget = slideTarget;
        // A supplied target is honoured only with accessibility enabled; otherwise, or when none
        // is given, velocity and distance decide.
        if (!TalkBackUtils.isAccessibilityEnabled() || mSlideTarget == null) {
            mSlideTarget = calculateTarget(velocity, deltaY, formStackView.getHeight());
        }
        // Closes any edit sheet opened in this gesture before the forms are animated back.
        exitEditPage();
        // EDIT adds no child animation and no reset listener, so the set starts empty.
        switch (mSlideTarget) {
            case BACK:
                actionUpBackAnim(mUpAnimSet, formStackView);
                break;
            case NEXT:
                actionUpNextAnim(mUpAnimSet, velocity, formStackView, mOrientationHandler);
                break;
            case LAST:
                actionUpLastAnim(mUpAnimSet, velocity, formStackView);
                break;
            default:
                break;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH,
                "handleUp mCurrentMovePercent:%f", mCurrentMovePercent));

        // Under TalkBack, forms are hidden from accessibility during the animation and focus
        // returns to the current form afterward.
        if (TalkBackUtils.isTalkbackEnabled() && formStackView != null) {
            mUpAnimSet.addListener(getTalkBackListener(formStackView));
        }

        mUpAnimSet.start();
    }

    private AnimatorListenerAdapter getTalkBackListener(AbilityFormStackView formStackView) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setAllFormStackNoAccessibility(formStackView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                setCurrentFormAccessibility(formStackView);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setCurrentFormAccessibility(formStackView);
            }
        };
    }

    private void setAllFormStackNoAccessibility(AbilityFormStackView formStackView) {
        if (formStackView.getContentInfo() == null) {
            Logger.warn(TAG, "the content of FormStackView is null");
            return;
        }
        for (ItemInfo item : formStackView.getContentInfo().getFormList()) {
            formStackView.getViewFromInfo(item).ifPresent(view -> {
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            });
        }
    }

    private void setCurrentFormAccessibility(AbilityFormStackView formStackView) {
        if (formStackView.getContentInfo() == null) {
            Logger.warn(TAG, "the content of FormStackView is null");
            return;
        }
        View currentForm = formStackView.getViewFromInfo(formStackView.getContentInfo().getCurrentInfo()).orElse(null);
        if (currentForm != null) {
            currentForm.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            // Posted to the stack view's queue, so the focus event is sent after this callback
            // returns.
            formStackView.post(() -> {
                currentForm.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            });
        }
    }

    /**
     * Springs the bottom form to the top from where the drag left it, using the same per-frame
     * listener as the move-up set.
     */
    private void actionUpLastAnim(AnimatorSet upAnimSet, float velocity, AbilityFormStackView formStackView) {
        final float formSize = mOrientationHandler.getMeasuredSize(mCurFormHostView);
        // Converts progress back into the set's value: p 0.5 with T 280 and overshoot 600 gives
        // -160.
        float start = mSlideUpThreshold - mCurrentMovePercent * (mSlideUpThreshold + mMoveUpOverSize);
        float end = -formSize * mSnapPageThresholdRatio / 2;

        // 多页场景往上滑有个运行全部卡片后预设高度位置的动画
        if (formStackView.getChildCount() <= 2) {
            // With at most two forms, the end is lowered by the top bar height.
            end += mTopBarHeight;
        }

        final ValueAnimator upAnim = ValueAnimator.ofFloat(start, end);
        upAnim.addUpdateListener(getUpdateListener4MoveUpAnim(formStackView));
        // The spring takes stiffness, damping, a distance of at least 500 in magnitude and the
        // release velocity.
        SpringInterpolator lastTransInterpolator = new SpringInterpolator(STIFFNESS_VALUE,
        DAMPING_RATIO_VALUE, getMinSlideUpOffset(end - start), velocity);
        upAnim.setInterpolator(lastTransInterpolator);
        // Spring duration is stretched by 1.3, or 1.7 for forms four or more cells tall.
        upAnim.setDuration((long) (lastTransInterpolator
                .getDuration() * getDynamicAnimDurationRatio(mCurFormHostView)));
        upAnimSet.play(upAnim);
        // Restores the parents and clears the captured views only if the spring finishes without
        // cancel.
        upAnimSet.addListener(resetParentIndexAndScaleListener(formStackView));
        AbilityFormReporterUtil.slidingToggleFormStack(
                formStackView.getContext(), formStackView.getParent(), SlideTarget.LAST.ordinal());

        // Announces the new top form's title followed by the top-changed string.
        if (mLastFormHostView instanceof IAbilityFormContainer) {
            if (((IAbilityFormContainer) mLastFormHostView).getTitleView() != null) {
                final String accessibilityFormTitle =
                        ((IAbilityFormContainer) mLastFormHostView).getTitleView().getText()
                        + formStackView.getContext().getResources().getString(
                                R.string.accessibility_announce_top_changed);
                Utilities.sendAccessibilityEvent(accessibilityFormTitle);
            }
        }
    }

    /**
     * keeps the spring offset at least MIN_SPRING_OFFSET in magnitude
     *
     * @param offset distance of the spring animation
     * @return the offset used by the spring interpolator
     */
    private float getMinSlideUpOffset(float offset) {
        // 120 becomes 500, -120 becomes -500, and 0 stays 0 because its sign is 0.
        return Math.abs(offset) > MIN_SPRING_OFFSET ? offset : Math.signum(offset) * MIN_SPRING_OFFSET;
    }

    /**
     * Ratio 1.3, or 1.7 when the form's ItemInfo spans four or more rows.
     */
    private float getDynamicAnimDurationRatio(View view) {
        float ratio = 1.3f;
        Object tagObj = view.getTag();
        if (tagObj instanceof ItemInfo) {
            ItemInfo item = (ItemInfo) tagObj;
            if (item.getSpanY() >= 4) {
                ratio = 1.7f;
            }
        }
        return ratio;
    }

    /**
     * 判断当前处理的元服务卡是否同属于一个卡组
     *
     * @param formStackView 当前元服务卡组
     * @return 同属于一个卡组返回true，否则返回false
     */
    private boolean isSameFormStack(AbilityFormStackView formStackView) {
        // False when no form is captured or it is no longer in a stack view; otherwise the stacks'
        // content IDs decide.
        if (mCurFormHostView == null || !(mCurFormHostView.getParent() instanceof AbilityFormStackView)
                || formStackView == null) {
            return false;
        }
        AbilityFormStackView parentFormStackView = (AbilityFormStackView) mCurFormHostView.getParent();
        return parentFormStackView.getContentInfo() != null && formStackView.getContentInfo() != null
                && parentFormStackView.getContentInfo().getId() == formStackView.getContentInfo().getId();
    }

    /**
     * 判断当前状态是否能显示编辑页
     *
     * @return true, 可以显示；false，不能被显示
     */
    private boolean isSupportFormEdit() {
        // A missing launcher counts as not being in edit mode; a popup animation blocks the edit
        // page either way.
        return (Launcher.getLauncher() == null || !Launcher.getLauncher().isInEditMode())
                && !PopupContainerWithArrow.isInAnimating();
    }

    /**
     * judge form edit is open
     *
     * @return form edit is open or not
     */
    private boolean isFormEditOpened() {
        // False when there is no launcher.
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            return launcher.isFormStackEditSheetOpen();
        }
        return false;
    }

    /**
     * 进入编辑页
     *
     * @param formStackView wanted to act animation
     */
    private void handle4Edit(AbilityFormStackView formStackView) {
        // Clears the sliding flag because the sheet, not the drag, now owns the forms.
        AbilityFormUtil.setIsSlidingFormStack(false);
        // The sheet is created and the open is reported once per gesture; resetParentAttribute
        // clears mEditSheet.
        if (mEditSheet == null) {
            mEditSheet = FormStackEditSheet.showFormStackEditSheet(formStackView, false)
                    .orElse(null);
            AbilityFormReporterUtil.reportExpandOrCloseFormStack(Launcher.getLauncher(),
                    formStackView.getContentInfo(), EXFA_OPEN_FORM_STACK);
        }

        if (mEditSheet != null && mEditSheet.getPageView() != null) {
            // Enters the edit page, then restores the parents, which also clears the captured
            // views and mEditSheet, and then vibrates.
            Runnable enterEditRunnable = () -> {
                LongSlideFormStackAnim.enterFormStackEditPage(formStackView, mEditSheet,
                        mCurFormHostView, true);
                resetParentAttribute(formStackView);
                doVibrate();
            };
            // If the page has not laid out its children, entry waits for that layout; otherwise it
            // happens at once.
            if (!mEditSheet.getPageView().isHaveLayoutChildren()) {
                mEditSheet.getPageView().setEnterEditRunnable(enterEditRunnable);
                Logger.info(TAG, "set enter edit runnable.");
            } else {
                enterEditRunnable.run();
            }
        }
    }

    private void exitEditPage() {
        if (mEditSheet != null) {
            Logger.info(TAG, "exitEditPage.");
            mEditSheet.closeEditSheet(false, -1);
        }
    }

    /**
     * Plays the last scrub backward to 0, using the move-up set if the last movement was upward
     * and the move-down set otherwise.
     */
    private void actionUpBackAnim(AnimatorSet upAnimSet, AbilityFormStackView formStackView) {
        final ValueAnimator alphaAnim = ValueAnimator.ofFloat(mCurrentMovePercent, 0.0f);
        alphaAnim.setInterpolator(Curves.FRICTION_CURVES);
        // Duration is proportional to progress: 0.4 gives 120 ms.
        alphaAnim.setDuration((long) (mCurrentMovePercent * BACK_ANIM_DURATION));
        alphaAnim.addUpdateListener(animation -> {
            float percent = (float) animation.getAnimatedValue();
            if (isNeedMoveUpBackAnim) {
                setMoveAnimPlayFraction(percent, mMoveUpAnimSet);
                return;
            }
            setMoveAnimPlayFraction(percent, mMoveDownAnimSet);
        });
        // After an upward return, the bottom form is sent back to Z 0 and the current page
        // updated.
        if (isNeedMoveUpBackAnim) {
            alphaAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    int currentPage = switchFormIndex(formStackView, mLastFormHostView, true);

                    Logger.info(TAG,
                            String.format(Locale.ENGLISH, "actionUpBackAnim currentPage:%d", currentPage));
                    formStackView.setCurrentPage(currentPage);
                }
            });
        }

        upAnimSet.addListener(resetParentIndexAndScaleListener(formStackView));
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "actionUpBackAnim isMoveLastAnim:%b", isNeedMoveUpBackAnim));
        upAnimSet.play(alphaAnim);
    }

    /**
     * Finishes the downward drag and then snaps the second form to the top, within a duration
     * chosen by layout type.
     */
    private void actionUpNextAnim(AnimatorSet upAnimSet, float velocity, AbilityFormStackView formStackView, PagedOrientationHandler orientationHandler) {
        long nextDuration = getDuration4NextAnim();
        long startDelay = continueTransAnim4Up(upAnimSet, nextDuration, velocity, orientationHandler);
        // The snap takes what is left of the total after the continuation.
        snapPageAnimation(upAnimSet, formStackView, orientationHandler, startDelay, nextDuration - startDelay);
        if (mNextFormHostView instanceof IAbilityFormContainer) {
            if (((IAbilityFormContainer) mNextFormHostView).getTitleView() != null) {
                final String accessibilityFormTitle =
                        ((IAbilityFormContainer) mNextFormHostView).getTitleView().getText()
                        + formStackView.getContext().getResources().getString(
                                R.string.accessibility_announce_top_changed);
                Utilities.sendAccessibilityEvent(accessibilityFormTitle);
            }
        }
    }

    /**
     * Plays the rest of the move-down set when the top form has not yet reached the snap distance,
     * and returns how long that takes.
     */
    private long continueTransAnim4Up(AnimatorSet upAnimSet, long duration, float velocity, PagedOrientationHandler orientationHandler) {
        float transVal = orientationHandler.getPrimaryValue(mCurFormHostView.getTranslationX(),
        mCurFormHostView.getTranslationY());
        final float formSize = orientationHandler.getMeasuredSize(mCurFormHostView);
        final float threshold = formSize * mSnapPageThresholdRatio;
        long startDelay = 0;
        if (Float.compare(transVal, threshold) < 0) {
            float thresholdDist = threshold - transVal;
            // With threshold 280 and translation 140, 140 px remain of a 392 px path, so with 500
            // ms the delay is about 178 ms.
            float transDist = threshold / 2 + 0.8f * threshold / 2 + thresholdDist;
            startDelay = (long) (thresholdDist / transDist * duration);

            float fraction = 1.0f;
            if (velocity >= FAST_VELOCITY_THRESHOLD) {
                fraction = Math.min(1.0f, formSize / threshold);
            }

            // Scrubs from current progress to fraction over the delay, so the snap starts where
            // the views stop.
            final ValueAnimator transAnim = ValueAnimator.ofFloat(mCurrentMovePercent, fraction);
            transAnim.setInterpolator(SlidingAnimConfig.NEXT_TRANS_ANIM_INTERPOLATOR);
            transAnim.addUpdateListener(animation -> {
                        float percent = (float) animation.getAnimatedValue();
                        setMoveAnimPlayFraction(percent, mMoveDownAnimSet); });
            transAnim.setDuration(startDelay);
            upAnimSet.play(transAnim);
        }
        return startDelay;
    }

    /**
     * Moves the top form to -mTopBarHeight while shrinking it to 0.8 and then to the second-form
     * scale, and brings the second form to full size in place.
     */
    private void snapPageAnimation(AnimatorSet upAnimSet, AbilityFormStackView formStackView, PagedOrientationHandler orientationHandler, long startDelay, long duration) {
        final ValueAnimator snapPageAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        snapPageAnim.setInterpolator(Curves.LINEAR);
        snapPageAnim.setStartDelay(startDelay);
        snapPageAnim.setDuration(duration);
        snapPageAnim.addListener(getStartEndListenerForUpTransAnimY(formStackView, orientationHandler));
        float curViewEndTranslation = -mTopBarHeight;
        // Reset each time the animation is built so the second half rescales from the real
        // midpoint.
        mTmpFraction = 0.0f;
        // The top form fades to 0 only when a third form exists; otherwise it stays opaque.
        float curViewEndAlpha = mThirdFormHostView == null ? 1.0f : 0.0f;
        snapPageAnim.addUpdateListener(animation -> {
                    float animatedFraction = animation.getAnimatedFraction();
                    float scaleVal;
                    // First half shrinks from the start scale to 0.8 and records where it ended.
                    if (animatedFraction <= 0.5f) {
                        float scaleFraction = Curves.IOS_INTERPOLATOR.getInterpolation(animatedFraction / 0.5f);
                        scaleVal = mCurFormStartScale + scaleFraction * (0.8f - mCurFormStartScale);
                        mCurFormRealScale = scaleVal;
                        mTmpFraction = animatedFraction;
                    } else {
                        // The second half maps the remaining fraction onto 0..1 and moves from the
                        // recorded scale to mSecondFormStartScale.
                        float scaleFraction = Curves.IOS_INTERPOLATOR.getInterpolation(
                                (animatedFraction - mTmpFraction) / (1.0f - mTmpFraction));
                        scaleVal = mCurFormRealScale + scaleFraction * (
                                mSecondFormStartScale - mCurFormRealScale);
                    }
                    float fraction = SlidingAnimConfig.NEXT_TRANS_ANIM_INTERPOLATOR.getInterpolation(animatedFraction);
                    if (mCurFormHostView != null) {
                        mCurFormHostView.setTranslationY(mCurFormStartTrans
                            + fraction * (curViewEndTranslation - mCurFormStartTrans));
                        mCurFormHostView.setScaleX(Float.isNaN(scaleVal) ? 1.0f : scaleVal);
                        mCurFormHostView.setScaleY(Float.isNaN(scaleVal) ? 1.0f : scaleVal);
                        mCurFormHostView.setAlpha((curViewEndAlpha - 1.0f) * fraction + 1.0f);
                        drawMask4ContentView(fraction, mCurFormHostView);
                    }
                    if (mNextFormHostView != null) {
                        // setScaleAnimation
                        if (Float.compare(mNextFormStartScale, 1.0f) != 0) {
                            // Only a second form not already at full scale is scaled, reaching 1
                            // as the fraction reaches 1.
                            float nextViewScaleVal = mNextFormStartScale + fraction * (1.0f
                                    - mNextFormStartScale);
                            nextViewScaleVal = Float.isNaN(nextViewScaleVal) ? 1.0f : nextViewScaleVal;
                            mNextFormHostView.setScaleX(nextViewScaleVal);
                            mNextFormHostView.setScaleY(nextViewScaleVal);
                        }
                        // setTransAnimation
                        if (Float.compare(mNextFormStartTrans, 0.0f) != 0) {
                            // Only a second form with a remaining offset is moved, reaching 0 as
                            // the fraction reaches 1.
                            float nextViewTransVal = mNextFormStartTrans * (1.0f - fraction);
                            mNextFormHostView.setTranslationY(nextViewTransVal);
                        }
                    }
                });
        // Restores the parents and clears the captured views only when the whole release set
        // succeeds.
        upAnimSet.addListener(resetParentIndexAndScaleListener(formStackView));
        upAnimSet.play(snapPageAnim);
    }

    private AnimatorListenerAdapter getStartEndListenerForUpTransAnimY(AbilityFormStackView formStackView, PagedOrientationHandler orientationHandler) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // A bottom form still on top from an upward move is sent back to Z 0 before
                // reordering.
                if (mLastFormHostView != null && Float.compare(mLastFormHostView.getZ(),
                        formStackView.getChildCount() - 1) == 0) {
                    switchFormIndex(formStackView, mLastFormHostView, true);
                }

                if (mCurFormHostView != null) {
                    // Start values are read only now, after the continuation, so the snap begins
                    // from the views' real state.
                    mCurFormStartTrans =
                    orientationHandler.getPrimaryValue(mCurFormHostView.getTranslationX(),
                            mCurFormHostView.getTranslationY());
                    mCurFormStartScale = mCurFormHostView.getScaleX();
                    mNextFormStartScale = mNextFormHostView.getScaleX();
                    mNextFormStartTrans = mNextFormHostView.getTranslationY();
                    // The top form goes to the bottom of the Z order and the form under it becomes
                    // the current page.
                    int currentPage = reSortStackView(formStackView);
                    formStackView.setCurrentPage(currentPage);
                }
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clears the second form's mask, which the move-down listener may have left drawn.
                drawMask4ContentView(0.0f, mNextFormHostView);
                AbilityFormReporterUtil.slidingToggleFormStack(
                        formStackView.getContext(), formStackView.getParent(), SlideTarget.NEXT.ordinal());
            }
        };
    }

    /**
     * Views that are not form containers get no mask; fractions of 0 or less clear it, otherwise
     * alpha is fraction * 229 truncated, so 0.5 gives 114.
     */
    private void drawMask4ContentView(float fraction, View view) {
        if (!(view instanceof IAbilityFormContainer)) {
            return;
        }
        IAbilityFormContainer container = (IAbilityFormContainer) view;
        if (Float.compare(fraction, 0) <= 0) {
            container.drawMaskOverlay(0);
            return;
        }

        container.drawMaskOverlay((int) (fraction * MAX_MASK_ALPHA));
    }

    /**
     * Total next-page duration for the top form's layout type, 500 ms when the layout type has no
     * entry.
     */
    private long getDuration4NextAnim() {
        int layoutType = AbilityFormCalculator.getLayoutTypeByView(mCurFormHostView);
        return SlidingAnimConfig.SLIDE_NEXT_ANIM_DURATION.getOrDefault(layoutType, PAGE_SPRING_DURATION);
    }

    /**
     * Moves the top form to the bottom: with Z values top 2, others 1 and 0, the others become 2
     * and 1, the top becomes 0, and the index of the child with old Z 1 is returned.
     */
    private int reSortStackView(AbilityFormStackView formStackView) {
        int childCount = formStackView.getChildCount();
        int currentIndexInStack = 0;
        float maxZ = -1.0f;

        for (int i = 0; i < childCount; i++) {
            View child = formStackView.getChildAt(i);
            if (child == mCurFormHostView) {
                continue;
            }
            float z = child.getZ();
            child.setZ(z + 1);
            // Strict comparison keeps the first child when Z values tie.
            if (Float.compare(z, maxZ) > 0) {
                currentIndexInStack = i;
                maxZ = z;
            }
        }

        if (mCurFormHostView != null) {
            mCurFormHostView.setZ(0);
        }
        Logger.info(TAG,
                "reSortStackView curPage:" + currentIndexInStack + " childCount:" + childCount);
        return currentIndexInStack;
    }

    /**
     * With isTopToFoot true, the target goes to Z 0, children below it move up one, and the index
     * of the highest other child is returned; otherwise the target goes to childCount - 1,
     * children above it move down one, and its own index is returned. A null target returns 0.
     */
    private int switchFormIndex(AbilityFormStackView formStackView, View targetView, boolean isTopToFoot) {
        int childCount = formStackView.getChildCount();
        if (targetView == null) {
            return 0;
        }

        int currentIndexInStack = 0;
        float maxZ = -1.0f;
        for (int i = 0; i < childCount; i++) {
            View child = formStackView.getChildAt(i);
            if (child == null) {
                continue;
            }
            if (child == targetView) {
                if (!isTopToFoot) {
                    currentIndexInStack = i;
                }
                continue;
            }
            float z = calculateIndexZ(child, targetView, isTopToFoot);
            child.setZ(z);
            if (isTopToFoot && Float.compare(z, maxZ) > 0) {
                currentIndexInStack = i;
                maxZ = z;
            }
        }

        if (isTopToFoot) {
            targetView.setZ(0f);
        } else {
            // Example with Z values 2, 1, 0 and the Z 0 child as target: the others become 1 and 0
            // and the target becomes 2.
            targetView.setZ(childCount - 1f);
        }
        Logger.info(TAG,
                "switchFormIndex isTopToFoot:" + isTopToFoot + " curPage:" + currentIndexInStack);
        return currentIndexInStack;
    }

    /**
     * Shifts a child's Z by one only when it lies on the side of the target that the move passes
     * through, so Z values stay distinct.
     */
    private float calculateIndexZ(View child, View targetView, boolean isTopToFoot) {
        float z = child.getZ();
        float targetZ = targetView.getZ();
        if (isTopToFoot && Float.compare(z, targetZ) < 0) {
            return z + 1;
        } else if (!isTopToFoot && Float.compare(z, targetZ) > 0) {
            return z - 1;
        } else {
            return z;
        }
    }

    /**
     * Finds the views by Z rather than by position, since switchFormIndex and reSortStackView
     * change Z without reordering children.
     */
    private void getLastAndThirdFormView(AbilityFormStackView formStackView) {
        int childCount = formStackView.getChildCount();
        View lastForm = null;
        View thirdForm = null;
        for (int i = 0; i < childCount; i++) {
            View child = formStackView.getChildAt(i);
            if (lastForm != null && thirdForm != null) {
                break;
            }

            if (child == null) {
                continue;
            }

            float z = child.getZ();
            if (Float.compare(z, 0f) == 0) {
                lastForm = child;
            }

            // With two children this looks for Z -1 and finds nothing; with three it matches the Z
            // 0 child again.
            if (Float.compare(z, childCount - 3) == 0) {
                thirdForm = child;
            }
        }
        mLastFormHostView = lastForm;
        mThirdFormHostView = thirdForm;
    }

    /**
     * Chooses LAST for an upward drag past half of T or a release faster than -1500, NEXT for a
     * downward or zero drag at 1500 or more, otherwise BACK; with T 300, -160 gives LAST and -100
     * at -1000 gives BACK. The height is only logged.
     */
    private SlideTarget calculateTarget(float velocity, float deltaY, int formStackViewHeight) {
        SlideTarget slideTarget;
        if (Float.compare(deltaY, 0f) < 0 && (Float.compare(
                Math.abs(deltaY), mSlideUpThreshold * SLIDE_HALF_THRESHOLD) > 0
                || Float.compare(velocity, -SLOW_VELOCITY_THRESHOLD) < 0)) {
            slideTarget = SlideTarget.LAST;
        } else if (Float.compare(velocity, SLOW_VELOCITY_THRESHOLD) >= 0
                && Float.compare(deltaY, 0f) >= 0) {
            slideTarget = SlideTarget.NEXT;
        } else {
            slideTarget = SlideTarget.BACK;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "calculateTarget velocity:%f, slideDelta:%f, viewHeight:%d, target:%s",
                velocity, deltaY, formStackViewHeight, slideTarget));
        return slideTarget;
    }

    /**
     * judge is can enter form edit page
     *
     * @param deltaY deltaY
     * @param velocity velocity default can be fill 0
     * @param isNeedVelocity velocityIsOk
     * @return true is can enter edit page
     */
    private boolean isCanEnterEditPage(float deltaY, float velocity, boolean isNeedVelocity) {
        // handleMove passes velocity 0 and isNeedVelocity false, so only the distance check
        // applies there.
        if (Float.compare(mSlideDownThreshold, 0f) > 0 &&
                Float.compare(deltaY, mSlideDownThreshold) >= 0 &&
                (!isNeedVelocity || Float.compare(velocity, SLOW_VELOCITY_THRESHOLD) < 0)) {
            return true;
        }

        return false;
    }

    /**
     * Converts progress to play time: 0.37 becomes 185 ms, capped at 500; negative progress or a
     * null set is ignored.
     */
    private void setMoveAnimPlayFraction(float percent, AnimatorSet animSet) {
        if (Float.compare(percent, 0f) < 0 || animSet == null) {
            return;
        }

        long playTime = (long) (percent * MAX_SLIDE_DOWN_ANM_DURATION);
        playTime = Math.min(playTime, MAX_SLIDE_DOWN_ANM_DURATION);
        // Times beyond the set's total duration are only logged.
        if (playTime >= 0 && playTime <= animSet.getTotalDuration()) {
            animSet.setCurrentPlayTime(playTime);
            return;
        }

        Logger.warn(TAG, String.format(Locale.ENGLISH,
                "playTime is invalid, playTime:%d fraction:%f getDuration:%d",
                playTime, percent, animSet.getDuration()));
    }

    /**
     * Top and next come from the display child list and bottom and third from Z, so the display
     * list is expected to end with the topmost forms.
     */
    private void initAnimValue(AbilityFormStackView formStackView) {
        List<View> viewList = formStackView.getDisplayChildList();
        if (CollectionUtil.isListEmpty(viewList) || viewList.size() <= 1) {
            return;
        }

        int childCount = viewList.size();
        mCurFormHostView = viewList.get(childCount - 1);
        mNextFormHostView = viewList.get(childCount - 2);
        getLastAndThirdFormView(formStackView);
        // Flags that a stack is being slid until handleUp or the edit page clears it.
        AbilityFormUtil.setIsSlidingFormStack(true);
        mIsMoving = false;
        mIsHaveEnterEditPageWhenMove = false;
        // Raises the workspace and the stack's parent so the forms draw above their neighbours.
        initParentAttribute(formStackView);
    }

    private void initParentAttribute(AbilityFormStackView formStackView) {
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return;
        }
        // Saved before raising so resetParentAttribute can restore it; an early return below keeps
        // the earlier saved values for the later ones.
        mWorkspaceInitZ = launcher.getWorkspace().getZ();

        launcher.getWorkspace().setZ(TOP_FORM_Z);

        if (!(formStackView.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup firstChild = (ViewGroup) formStackView.getParent();
        mAbilityGroupInitZ = firstChild.getZ();

        firstChild.setZ(TOP_FORM_Z);

        if (!(firstChild.getParent() instanceof ShortcutAndWidgetContainer)) {
            return;
        }
        ShortcutAndWidgetContainer shortcutAndWidgetContainer = (ShortcutAndWidgetContainer) firstChild.getParent();
        // Saves the container's layer type for setShortcutContainerClipAttr to restore on reset.
        mShortcutContainerInitLayerType = shortcutAndWidgetContainer.getLayerType();
    }

    private Animator.AnimatorListener resetParentIndexAndScaleListener(AbilityFormStackView formStackView) {
        // Resets only when the animation succeeds, so a cancelled release leaves the state for the
        // next gesture's cleanup in createTouchMoveFormAnim.
        return new AnimationSuccessListener() {
            @Override
            public void onAnimationSuccess(Animator animator) {
                resetParentAttribute(formStackView);
            }
        };
    }

    /**
     * Ends a gesture: restores the saved Z values, resets the stack's forms for the current page,
     * restores clipping and layer type, then drops all captured views and replaces the sets.
     */
    private void resetParentAttribute(AbilityFormStackView formStackView) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && launcher.getWorkspace() != null) {
            launcher.getWorkspace().setZ(mWorkspaceInitZ);
        }

        // The top form's grandparent is the view that initParentAttribute raised while the form
        // was still in the stack.
        if (mCurFormHostView != null
                && mCurFormHostView.getParent() != null
                && mCurFormHostView.getParent().getParent() instanceof View) {
            ((View) mCurFormHostView.getParent().getParent()).setZ(mAbilityGroupInitZ);
        }
        Logger.info(TAG, "up animation end: mIsNeedResetScale " + mIsNeedResetScale
                + " mCurFormHostView:" + mCurFormHostView + " mWorkspaceInitZ "
                + mWorkspaceInitZ);
        if (formStackView != null) {
            formStackView.resetFormAttribute(formStackView.getCurrentPage());
        }

        resetXiaoYiCard(formStackView);
        // Must run before the views are cleared, because it finds the container through
        // mCurFormHostView.
        setShortcutContainerClipAttr(true, mShortcutContainerInitLayerType);

        mCurFormHostView = null;
        mNextFormHostView = null;
        mLastFormHostView = null;
        mThirdFormHostView = null;
        mEditSheet = null;
        // Fresh empty sets make a later endAnimation or scrub act on nothing from this gesture.
        mMoveDownAnimSet = new AnimatorSet();
        mMoveUpAnimSet = new AnimatorSet();
        mUpAnimSet = new AnimatorSet();
    }

    /**
     * Runs during a normal reset, or when the stack has been reduced to at most one form.
     */
    private void resetXiaoYiCard(AbilityFormStackView formStackView) {
        if (mIsNeedResetScale
                || (formStackView != null && formStackView.getChildCount() <= 1)) {
            resetCeliaSuggestionFormHostView(mCurFormHostView);
            resetCeliaSuggestionFormHostView(mNextFormHostView);
            resetCeliaSuggestionFormHostView(mLastFormHostView);
            resetCeliaSuggestionFormHostView(mThirdFormHostView);
        }
    }

    private void resetCeliaSuggestionFormHostView(View formView) {
        // Only form containers already moved out of a stack view and accepted by
        // isCeliaSuggestionAbilityFormInfo are reset.
        if (formView != null
                && formView.getParent() != null
                && !(formView.getParent() instanceof AbilityFormStackView)
                && formView.getTag() instanceof ItemInfo
                && AbilityFormUtil.isCeliaSuggestionAbilityFormInfo((ItemInfo) formView.getTag())
                && formView instanceof IAbilityFormContainer) {
            AbilityFormUtil.resetFormView(formView);
        }
    }

    /**
     * Calculate the maximum threshold for form to enter editing mode
     *
     * @param groupView formStackViewChildView
     * @param orientationHandler orientation handler used to measure the view
     * @param downEvent down event, may be null
     * @return the maximum threshold
     */
    public static float calMaxSlideDownThreshold(View groupView, PagedOrientationHandler orientationHandler, MotionEvent downEvent) {
        int layoutType = AbilityFormCalculator.getLayoutTypeByView(groupView);
        final float measureSize = orientationHandler.getMeasuredSize(groupView);
        final float ratio = SlidingAnimConfig.SLIDE_MAX_SIZE_RATIO.getOrDefault(
                layoutType, MAX_SLIDE_DOWN_SIZE_RATIO);
        final float size = measureSize * ratio;
        float lengthToEdit = SlidingAnimConfig.SLIDE_MAX_LENGTH_TO_EDIT.getOrDefault(
                layoutType, MAX_SLIDE_DOWN_SIZE_RATIO);
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || downEvent == null) {
            return size;
        }
        // densityDpi / 2.54 is pixels per centimetre; with the default 1.2 at 480 dpi this gives
        // about 170 px.
        float screenDist = lengthToEdit * launcher.getResources().getDisplayMetrics().densityDpi * 0.75f / 2.54f;

        float downY = downEvent.getRawY();
        float distBottom = launcher.getWindowHeigth() - downY;
        float distOfTop = LayoutUtil.mmToPx(launcher, WORKSPACE_ENTER_EDIT_LOC_THRESHOLD);
        float distOfTopWithTips = LayoutUtil.mmToPx(launcher, TIP_ENTER_EDIT_LOC_THRESHOLD);
        // Capped by 78 mm and by the gap between the touch point's distance to the window bottom
        // and 15 mm, taken as an absolute value.
        float resultDist = Math.min(distOfTop,
                Math.abs(distBottom - distOfTopWithTips));
        return Math.min(screenDist, resultDist);
    }

    /**
     * Calculate the maximum threshold for the card to slide up
     *
     * @param formStackViewChildView formStackViewChildView
     * @param orientationHandler orientation handler used to measure the view
     * @return the maximum threshold
     */
    private float calMaxSlideUpThreshold(View formStackViewChildView, PagedOrientationHandler orientationHandler) {
        // Form size times a layout ratio, 0.7 by default: a 400 px form gives 280.
        int layoutType = AbilityFormCalculator.getLayoutTypeByView(formStackViewChildView);
        final float measureSize = orientationHandler.getMeasuredSize(formStackViewChildView);
        return measureSize * SlidingAnimConfig.MOVE_UP_FORM_SIZE_RATIO.getOrDefault(
                layoutType, MAX_SLIDE_UP_SIZE_RATIO);
    }

    /**
     * Calculate the ratio of sliding the card automatically
     *
     * @param formStackViewChildView formStackViewChildView
     * @return the ratio of sliding automatically
     */
    private float calSnapPageThresholdRatio(View formStackViewChildView) {
        // Share of the form size the top form must travel before snapping, 0.7 when the layout
        // type has no entry.
        int layoutType = AbilityFormCalculator.getLayoutTypeByView(formStackViewChildView);
        return SlidingAnimConfig.SNAP_PAGE_THRESHOLD_RATIO.getOrDefault(
                layoutType, SNAP_PAGE_THRESHOLD_RATIO);
    }

    private void endAnimation(Animator anim) {
        // Only a running animator is ended, so its end listeners run at most once here.
        if (anim != null && anim.isRunning()) {
            anim.end();
        }
    }

    /**
     * Walks from the top form through its stack view and stack group to the cell container; any
     * other hierarchy, or a gesture whose reset flag is off, is left untouched.
     */
    private void setShortcutContainerClipAttr(boolean clipAttr, int layerType) {
        if (!mIsNeedResetScale || mCurFormHostView == null
                || !(mCurFormHostView.getParent() instanceof AbilityFormStackView)) {
            return;
        }
        AbilityFormStackView abilityFormStackViewChild = (AbilityFormStackView) mCurFormHostView.getParent();
        if (!(abilityFormStackViewChild.getParent() instanceof AbilityFormStackGroup)) {
            return;
        }
        AbilityFormStackGroup abilityFormStackGroup =
                (AbilityFormStackGroup) abilityFormStackViewChild.getParent();
        if (!(abilityFormStackGroup.getParent() instanceof ShortcutAndWidgetContainer)) {
            return;
        }

        // 设置CellLayout子视图的裁剪、padding和图层类型
        ShortcutAndWidgetContainer container = (ShortcutAndWidgetContainer) abilityFormStackGroup.getParent();
        container.setClipChildren(clipAttr);
        container.setClipToPadding(clipAttr);
        container.setLayerType(layerType, null);
    }

    /**
     * Ends any running scrub or release set, so their end listeners run at once.
     */
    public void endSlidAnim() {
        endAnimation(mMoveDownAnimSet);
        endAnimation(mMoveUpAnimSet);
        endAnimation(mUpAnimSet);
    }

    /**
     * Release targets; calculateTarget returns only BACK, NEXT or LAST, and the ordinals of NEXT
     * and LAST are reported.
     */
    public enum SlideTarget {
        /**
         * back
         */
        BACK,
        /**
         * next
         */
        NEXT,
        /**
         * edit
         */
        EDIT,
        /**
         * last
         */
        LAST
    }
}
