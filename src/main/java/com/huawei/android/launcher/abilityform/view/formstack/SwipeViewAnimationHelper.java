/*
 * Animates the item views inside a swipe layout's bottom view as the surface is dragged. Each drag
 * event is mapped to a numbered stage, and that stage decides whether items follow the finger,
 * animate toward a target layout, or start the delete slide. Item positions are kept as a list of
 * gaps: target gaps are computed into start, end or current lists, interpolated by the animators,
 * and then applied through manual layout. The translation, alpha and scale animators play together
 * in one AnimatorSet for stage changes. A separate delete animator slides the surface and bottom
 * views away and notifies the delete listener when it starts. Geometry is read lazily on the first
 * drag event and kept in fields that later events share.
 */
package com.huawei.android.launcher.abilityform.view.formstack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.drawable.delete.DeleteDrawable;

import huawei.android.widget.SwipeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Animation helper for swipe layout.
 */
public class SwipeViewAnimationHelper {
    private static final String TAG = "SwipeViewAnimationHelper";

    /**
     * Scale the delete item reaches when the drag distance equals the action-mode threshold in the
     * viscous stage; it is also the scale at which the delete drawable's progress is 0.5.
     */
    private static final float SCALE_FACTOR = 1.05f;

    /** Scale of the delete item at the limit stage */
    private static final float DELETE_SCALE = 1.2f;

    /**
     * Used both for rounding to the nearest pixel and as the halfway point of the delete
     * drawable's progress.
     */
    private static final float POINT_FIVE_F = 0.5f;

    private static final float ZERO_POSITION = 0.0f;

    private static final float FULL_POSITION = 1.0f;

    /**
     * Tolerance for comparing float alpha and scale values.
     */
    private static final float FLOAT_EPSILON = 1e-5f;

    /** The delete item takes this fraction of the drag distance in the viscous stage */
    private static final float VISCOUS_DIVISOR = 6.0f;

    /** Interpolator resource id of the system animation */
    private static final int ANIM_INTERPOLATOR_ID = com.huawei.android.launcher.R.interpolator.friction25;

    /**
     * Animator durations in milliseconds.
     */
    private static final long TRANSLATION_ANIM_DURATION = 200;

    private static final long ALPHA_ANIM_DURATION = 50;

    private static final long SCALE_ANIM_DURATION = 200;

    private static final long DELETE_ANIM_DURATION = 400;

    /**
     * Initial capacity of the item and margin lists.
     */
    private static final int NUM_ARRAY_SIZE = 8;

    private static final int NUM_TWO = 2;

    private static final int NUM_THREE = 3;

    private static final int VAL_ZERO = 0;

    private static final int VAL_ONE = 1;

    private static final int VAL_TWO = 2;

    private static final int VAL_THREE = 3;

    private static final int VAL_FOUR = 4;

    private static final int VAL_FIVE = 5;

    /** This flag is used to detect animator whether delete or not */
    private boolean mIsDeleteAnimationStarted;

    /** Used to judge whether layout is rtl mode(true) or ltr mode(false). */
    private boolean mIsRtlMode = false;

    /**
     * Children of the bottom view in child order, appended by initItemView; indexes match
     * mCurrentMargins for the first N gaps.
     */
    private final List<View> mItemViews = new ArrayList<>(NUM_ARRAY_SIZE);

    /** Animator for translation */
    private ValueAnimator mValueAnimator;

    private ValueAnimator mAlphaAnimator;

    private ValueAnimator mScaleAnimator;

    private ValueAnimator mDeleteAnimator;

    /**
     * Plays the translation, alpha and scale animators together; the delete animator is not part
     * of it.
     */
    private final AnimatorSet mAnimatorSet = new AnimatorSet();

    /** Item original margin values(left margin and right margin). */
    private final List<Integer> mOriginMargins = new ArrayList<>(NUM_ARRAY_SIZE);

    /** All elements left margin and right margin values. */
    private List<Float> mAllStageStartMargins;

    /**
     * Target gaps for the running animation, same size as mOriginMargins; start and end are
     * interpolated by ratio.
     */
    private List<Float> mAllStageEndMargins;

    /** Sum of items' initial left margin and right margin values, without the delete item's margin. */
    private int mAllItemMargin;

    private final SwipeLayout mSwipeLayout;

    private DeleteDrawable mDeleteDrawable;

    /**
     * Current margin of every item, kept between the frames of the margin animations.
     */
    private List<Float> mCurrentMargins = new ArrayList<>(NUM_ARRAY_SIZE);

    /**
     * Edge this helper reacts to; drag events whose layout edge differs are ignored.
     */
    private SwipeLayout.DragEdge mDragEdge;

    private View mCurrentBottomView;

    private View mSurfaceView;

    /**
     * Last alpha the alpha animator gave the non-delete items, reused as the start of the next
     * fade.
     */
    private float mCurrentAlpha;

    /**
     * Drag distance read from the layout at init; divides the distance when fading the delete
     * item.
     */
    private int mDragDistance;

    /**
     * X position of the surface edge when fully open; the drag distance is measured from here.
     */
    private int mOpenLimit;

    /**
     * Stage of the previous drag event, used to tell a fresh entry into a stage from staying in
     * it.
     */
    private int mPreStage;

    /**
     * Whether the drag is touch driven; frames of the translation animation are only applied while touched.
     */
    private boolean mIsTouched;

    /**
     * Scale range interpolated by the scale animator.
     */
    private float mScaleStart;

    private float mScaleEnd;

    /**
     * Alpha range interpolated by the alpha animator.
     */
    private float mStartAlpha;

    private float mEndAlpha;

    /**
     * Index of item whose swipe direction starts from.
     * <p>Note: Item with the swipe direction is delete item.</p>
     */
    private int mDelItemViewIndex;

    /** Index of the delete item's margin in the margin lists */
    private int mDelMarginIndex;

    /**
     * Surface edge positions interpolated by the delete animator, set just before it starts.
     */
    private int mSurfaceViewStartPos;

    private int mSurfaceViewEndPos;

    /**
     * Distance at which the viscous scale reaches SCALE_FACTOR; used as a divisor.
     */
    private int mActionModeThreshold;

    private boolean mIsInitialized = false;

    /** To record the form size after state open */
    private int formSizeAfterStateOpen;

    /** Form edge to screen edge */
    private int mFormToSide;

    /** Listener for swipe stage changes */
    private SwipeListener mSwipeListener;

    /**
     * Listener notified when the swipe layout stage changes.
     */
    public interface SwipeListener {
        /**
         * Called when the swipe surfaceview position changed.
         *
         * @param layout swipeLayout
         * @param dragRatio range 0-1 indicates how much the surfaceView is open
         * @param stage swipeLayout stage
         * @param isTouched whether is touched
         */
        void onSwipe(SwipeLayout layout, float dragRatio, int stage, boolean isTouched);
    }

    /**
     * Listener for delete action post animation start.
     */
    public interface DeleteListener {
        /**
         * Called when the deletion animation starts.
         *
         * @param layout deleted layout.
         */
        void onDelete(SwipeLayout layout);
    }

    /**
     * Notified from the delete animator's start callback.
     */
    private DeleteListener mListener;

    /**
     * Swipe animation helper constructor method.
     *
     * @param context the context
     * @param swipeLayout the swipe layout
     */
    public SwipeViewAnimationHelper(Context context, SwipeLayout swipeLayout) {
        mSwipeLayout = swipeLayout;
        // Drag events arrive through doDragEvent; the animators below are built and given
        // listeners before the set is assembled.
        mSwipeLayout.addOnDragListener(this::doDragEvent);
        initAnimation(context);
        initAnimationListener();
        initAlphaAnimation();
        initAlphaAnimationListener();
        initScaleAnimator(context);
        initScaleAnimationListener();
        initDeleteAnimator(context);
        initDeleteAnimationListener();
        // The delete animator stays out of the set so it can be started alone on release at the
        // limit.
        mAnimatorSet.playTogether(mValueAnimator, mAlphaAnimator, mScaleAnimator);
    }

    /**
     * Reset delete animation flag
     */
    public void resetDeleteFlag() {
        // While the flag is set, doDragEvent drops every event, so the caller must clear it to
        // reuse this layout.
        mIsDeleteAnimationStarted = false;
    }

    /**
     * Set Swipe edge.
     *
     * @param status DragEdge
     */
    public void setDragEdge(SwipeLayout.DragEdge status) {
        mDragEdge = status;
    }

    /**
     * set swipe delete listener
     *
     * @param listener listener to set
     */
    public void setOnDeleteListener(DeleteListener listener) {
        mListener = listener;
    }

    /**
     * set swipe listener
     *
     * @param listener listener to set
     */
    public void setOnSwipeListener(SwipeListener listener) {
        mSwipeListener = listener;
    }

    private void doDragEvent(float progress, SwipeLayout.Status status, boolean isTouched) {
        // Drag handling pauses while the edit page exit animation runs.
        if (AnimationManager.isAnimationRunning("ability_exit_edit_page_anim")) {
            return;
        }
        // Init runs before the edge check, so geometry is read on the first event even if it comes
        // from another edge.
        if (isNeedInit()) {
            initLimitStatus();
        }
        if (mSwipeLayout.getDragEdge() != mDragEdge) {
            return;
        }

        // Once the delete slide has begun, drag events must not move the items the animator is
        // placing.
        if (mIsDeleteAnimationStarted) {
            return;
        }

        if (mDeleteAnimator.isRunning()) {
            return;
        }
        // Stored for the translation animator's listener, which applies frames only while touched.
        mIsTouched = isTouched;
        int currentStage = getValue(status);
        // From the open stage on, a fixed 40dp offset is used instead of the computed form-to-side
        // distance.
        int offsetFormToSide;
        if (currentStage >= VAL_TWO) {
            offsetFormToSide = formSizeAfterStateOpen;
        } else {
            offsetFormToSide = mFormToSide;
        }
        // How far the drag has gone past the open limit. Example: width 1000 and progress 0.6 give
        // 600; with open limit 700 the distance is 100.
        int distance =
            Math.abs((int) (mSwipeLayout.getMeasuredWidth() * progress) - mOpenLimit);
        // On pad or full display, a release farther than the offset is treated as the full stage,
        // which takes the limit release path and starts the delete slide.
        if (Utilities.isPadOrFullDisplay() && !isTouched && offsetFormToSide > 0
            && distance > offsetFormToSide) {
            currentStage = VAL_FIVE;
        }
        updateAlphaAnimation(distance, currentStage);
        // The swipe listener is told only about the step back from viscous to open.
        if (mSwipeListener != null && mPreStage == VAL_THREE
            && currentStage == VAL_TWO) {
            mSwipeListener.onSwipe(mSwipeLayout, progress, currentStage, isTouched);
        }
        // Stages up to open restore the resting layout: opaque items, original gaps (distance 0)
        // and unit scale.
        if (currentStage <= VAL_TWO) {
            mEndAlpha = FULL_POSITION;
            updateAlpha();
            updateValueAnimation(isTouched, VAL_ZERO);
            updateScaleAnimation(isTouched, VAL_ZERO);
            mPreStage = currentStage;
        } else if (currentStage == VAL_THREE) {
            processViscousAnimation(isTouched, distance);
            mPreStage = currentStage;
        } else {
            processLimitAnimation(isTouched, distance, currentStage);
            mPreStage = currentStage;
        }
    }

    /**
     * Ranks statuses by how far open the layout is, from 1 for Middle to 5 for Full; any other
     * status is 0.
     */
    private int getValue(SwipeLayout.Status status) {
        switch (status) {
            case Middle:
                return VAL_ONE;
            case Open:
                return VAL_TWO;
            case Viscous:
                return VAL_THREE;
            case Limit:
                return VAL_FOUR;
            case Full:
                return VAL_FIVE;
            default:
                return VAL_ZERO;
        }
    }

    /**
     * Restore full alpha of all items if the non-delete items are not fully opaque.
     */
    private void updateAlpha() {
        // Returns while the alpha animator runs so the reset does not fight its frames.
        if (mAlphaAnimator.isRunning()) {
            return;
        }
        // With one item or none there is no non-delete item to check.
        if (mItemViews.size() <= VAL_ONE) {
            return;
        }
        // The first non-delete item stands in for all of them; if it is already opaque, nothing is
        // reset.
        int checkIndex = 0;
        for (int index = 0; index < mItemViews.size(); index++) {
            if (index != mDelItemViewIndex) {
                checkIndex = index;
                break;
            }
        }
        if (Math.abs(mItemViews.get(checkIndex).getAlpha() - FULL_POSITION) < FLOAT_EPSILON) {
            return;
        }
        // The delete item is included, so every item ends fully opaque.
        for (View item : mItemViews) {
            item.setAlpha(FULL_POSITION);
        }
    }

    /**
     * Distance from the edit form's edge to the side: half the free width inside the layout,
     * shifted by the layout's position, and at least half the form width. Example: layout 1000 at
     * left 20, form 600 gives 200 + 20 = 220, raised to 300. Returns 0 when the form container is
     * absent.
     */
    private int calculateFormToSide() {
        View editFormContainer =
            mSurfaceView.findViewById(R.id.form_stack_edit_form_container);
        if (editFormContainer == null) {
            return 0;
        }
        int formWidth = editFormContainer.getMeasuredWidth();
        int offSide = (mSwipeLayout.getMeasuredWidth() - formWidth) / NUM_TWO;
        if (mIsRtlMode) {
            offSide -= (mSwipeLayout.getRight() - mSwipeLayout.getMeasuredWidth());
        } else {
            offSide += mSwipeLayout.getLeft();
        }
        offSide = Math.max(offSide, formWidth / NUM_TWO);
        return offSide;
    }

    private void initLimitStatus() {
        mSurfaceView = mSwipeLayout.getSurfaceView();
        mCurrentBottomView = mSwipeLayout.getCurrentBottomView();
        mDragDistance = mSwipeLayout.getDragDistance();
        mActionModeThreshold = mSwipeLayout.getActionModeThreshold();
        // Returning here leaves mIsInitialized false, so the next drag event tries again.
        if (mSurfaceView == null) {
            return;
        }
        if (mCurrentBottomView == null) {
            return;
        }
        int closeLimit;
        // Closed limit is the inner padded edge on the drag side; the open limit is the drag
        // distance inward from it. Example: width 1000, no right padding, drag distance 300 gives
        // close 1000 and open 700.
        if (mDragEdge == SwipeLayout.DragEdge.Right) {
            closeLimit = mSwipeLayout.getMeasuredWidth() - mSwipeLayout.getPaddingRight();
            mOpenLimit = closeLimit - mDragDistance;
        } else {
            closeLimit = mSwipeLayout.getPaddingLeft();
            mOpenLimit = closeLimit + mDragDistance;
        }
        mIsRtlMode = RtlUtil.isRtl(mSwipeLayout.getResources());
        mFormToSide = calculateFormToSide();
        formSizeAfterStateOpen = (int) LayoutUtil.dpToPx(Launcher.getLauncher(), 40.0f);
        Logger.info(TAG, String.format(Locale.ENGLISH, "closeLimit:%d mOpenLimit:%d mFormToSide:%d",
            closeLimit, mOpenLimit, mFormToSide));
        // Items must be collected before the limits are built, because the margins are measured
        // from the items.
        initItemView();
        initItemLimit();
        mIsInitialized = true;
    }

    /**
     * Empty when the bottom view is not a ViewGroup or the index is past its children.
     */
    private Optional<View> getDelView(int indexOfDel) {
        if (!(mCurrentBottomView instanceof ViewGroup)) {
            return Optional.empty();
        }
        ViewGroup delViewGroup = (ViewGroup) mCurrentBottomView;
        // Guards the child lookup; a delete index of -1 from an empty item list still reaches
        // getChildAt.
        if (indexOfDel >= delViewGroup.getChildCount()) {
            return Optional.empty();
        }
        View delView = delViewGroup.getChildAt(indexOfDel);
        return Optional.of(delView);
    }

    private void initItemView() {
        if (!(mCurrentBottomView instanceof ViewGroup)) {
            return;
        }
        ViewGroup bottomViewGroup = (ViewGroup) mCurrentBottomView;
        int childCount = bottomViewGroup.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View view = bottomViewGroup.getChildAt(index);
            mItemViews.add(view);
        }
    }

    private void initItemLimit() {
        // Margins come first because updateDelItemIndex picks indexes from the list sizes.
        initOriginMargin();
        updateDelItemIndex();
        Optional<View> delViewOptional = getDelView(mDelItemViewIndex);
        if (!delViewOptional.isPresent()) {
            // Without a delete view, the delete drawable and the start and end lists stay unset.
            return;
        }
        mDelItemView = delViewOptional.get();
        if (mDelItemView instanceof ImageView) {
            Drawable drawable = ((ImageView) mDelItemView).getDrawable();
            if (drawable instanceof DeleteDrawable) {
                mDeleteDrawable = (DeleteDrawable) drawable;
            }
        }
        int size = mOriginMargins.size();
        if ((mDelMarginIndex >= VAL_ZERO) && (mDelMarginIndex < size)) {
            // The delete gap is removed from the total so the other gaps can share extra space by
            // their own proportions.
            mAllItemMargin -= mOriginMargins.get(mDelMarginIndex);
        }
        // Fixed-size lists backed by arrays: entries are null until filled and can only be set,
        // not added.
        mAllStageStartMargins = Arrays.asList(new Float[size]);
        mAllStageEndMargins = Arrays.asList(new Float[size]);
    }

    /**
     * Calculate margin between every item after transverse swipe and margin between last item.
     *
     * <p> Note: If there are N items in stackView, mOriginMargins size will be N + 1.
     * Item margin is calculated by using every 2 items' left pos and before last item right pos. </p>
     */
    private void initOriginMargin() {
        // LTR gaps run from the bottom view's left: each is an item's left minus the previous
        // right, and the last is the space after the final item. Example: bottom 400, items at
        // 10–70 and 80–140 give 10, 10, 260 with total 280.
        if (!mIsRtlMode) {
            int pos = 0;
            for (View item : mItemViews) {
                int margin = item.getLeft() - pos;
                mAllItemMargin += margin;
                mOriginMargins.add(margin);
                mCurrentMargins.add((float) margin);
                pos = item.getRight();
            }
            int margin = mCurrentBottomView.getWidth() - pos;
            mOriginMargins.add(margin);
            mCurrentMargins.add((float) margin);
            mAllItemMargin += margin;
        } else {
            // RTL mirrors this from the right edge, and the last gap is the leftmost item's left
            // position.
            int pos = mCurrentBottomView.getWidth();
            for (View item : mItemViews) {
                int margin = pos - item.getRight();
                mAllItemMargin += margin;
                mOriginMargins.add(margin);
                mCurrentMargins.add((float) margin);
                pos = item.getLeft();
            }
            mOriginMargins.add(pos);
            mCurrentMargins.add((float) pos);
            mAllItemMargin += pos;
        }
    }

    /**
     * Choose the delete item and its margin index from the layout direction and the drag edge.
     */
    private void updateDelItemIndex() {
        // The delete item sits on the drag edge side, and its margin is the outer gap beside it.
        // In RTL the child order runs right to left, so the right edge maps to index 0.
        if (mIsRtlMode) {
            if (mDragEdge == SwipeLayout.DragEdge.Right) {
                mDelMarginIndex = VAL_ZERO;
                mDelItemViewIndex = VAL_ZERO;
            } else {
                mDelMarginIndex = mOriginMargins.size() - 1;
                mDelItemViewIndex = mItemViews.size() - 1;
            }
        } else {
            if (mDragEdge == SwipeLayout.DragEdge.Right) {
                mDelMarginIndex = mOriginMargins.size() - 1;
                mDelItemViewIndex = mItemViews.size() - 1;
            } else {
                mDelMarginIndex = 0;
                mDelItemViewIndex = 0;
            }
        }
    }

    private void processViscousAnimation(boolean isTouched, int distance) {
        // Coming back from limit or full, the items animate back to the viscous layout; otherwise
        // they follow the finger.
        if (mPreStage >= VAL_FOUR) {
            startViscousAnimation(distance);
        } else {
            updateValueAnimation(isTouched, distance);
            if (mSwipeLayout.getSwipeMode() == SwipeLayout.SwipeMode.ACTION) {
                updateScaleAnimation(isTouched, distance);
            }
        }
    }

    private void updateScaleAnimation(boolean isTouched, int distance) {
        // Target scale is computed first so the spring-back below can use it.
        mScaleEnd = computeViscousItemScale(distance);
        if (!isTouched) {
            // On release the scale animator is cancelled and the scale is set straight from the
            // distance.
            mScaleAnimator.cancel();
            computeScaleSpringBack(distance);
        } else {
            // While touched, a running scale animation keeps control, and only ACTION mode scales
            // with the finger.
            if (mScaleAnimator.isRunning()) {
                return;
            }
            if (mSwipeLayout.getSwipeMode() != SwipeLayout.SwipeMode.ACTION) {
                return;
            }
            updateScaleWithDistance(distance);
        }
    }

    private void updateAlphaAnimation(int distance, int currentStage) {
        // A non-positive drag distance would divide by zero, so the delete item's alpha is left as
        // is.
        if (mDragDistance <= 0) {
            return;
        }
        float alpha;
        if (currentStage <= VAL_TWO) {
            // The delete item fades as the surface nears the open limit. Example: drag distance
            // 300 and distance 150 give 0.5; distance 450 gives |1 - 1.5| = 0.5.
            alpha = Math.abs(FULL_POSITION - distance / (float) mDragDistance);
            alpha = Math.min(FULL_POSITION, alpha);
        } else {
            alpha = FULL_POSITION;
        }
        mDelItemView.setAlpha(alpha);
    }

    /**
     * Rebound from the maximum distance to the minimum distance is
     * used for scaling back to the normal scale ratio.
     * this is calculated based on the difference distance .
     *
     * @param distance the distance
     */
    private void computeScaleSpringBack(int distance) {
        // Scale grows with the share of the threshold covered, toward the already distance-based
        // mScaleEnd. Example: threshold 200, distance 100 gives mScaleEnd 1.025 and scale 1.0125.
        // A zero threshold keeps scale 1.
        float scale = FULL_POSITION;
        if (mActionModeThreshold != VAL_ZERO) {
            scale = FULL_POSITION
                + (mScaleEnd - FULL_POSITION) * distance / mActionModeThreshold;
        }
        mDelItemView.setScaleX(scale);
        mDelItemView.setScaleY(scale);
        updateDeleteProgress(scale);
    }

    private void updateValueAnimation(boolean isTouched, int distance) {
        // A running animation is retargeted by rewriting its end gaps. On release the current
        // fraction is applied here, because the listener skips frames when not touched.
        if (mValueAnimator.isRunning()) {
            computeViscousItemMargin(distance, mAllStageEndMargins);
            if (!isTouched) {
                updateCurrentMargin(mValueAnimator.getAnimatedFraction());
                updateItemsPosition();
            }
        } else {
            // With no animation, the gaps are written directly and applied at once.
            computeViscousItemMargin(distance, mCurrentMargins);
            updateItemsPosition();
        }
    }

    private void startViscousAnimation(int distance) {
        // ACTION mode animates from the current gaps, scale and alpha to the viscous targets, with
        // the items fading back in; other modes jump there.
        if (mSwipeLayout.getSwipeMode() == SwipeLayout.SwipeMode.ACTION) {
            if (mAnimatorSet.isRunning()) {
                mAnimatorSet.cancel();
            }
            initStartMargins(mAllStageStartMargins);
            computeViscousItemMargin(distance, mAllStageEndMargins);
            mScaleStart = mDelItemView.getScaleX();
            mScaleEnd = computeViscousItemScale(distance);
            mStartAlpha = mCurrentAlpha;
            mEndAlpha = FULL_POSITION;
            mAnimatorSet.start();
        } else {
            computeViscousItemMargin(distance, mCurrentMargins);
            updateItemsPosition();
        }
    }

    private void computeViscousItemMargin(int distance, List<Float> marginList) {
        float initLeft;
        // One sixth of the distance widens the delete gap, and the other five sixths are shared by
        // the other gaps in proportion. Example: distance 120, gaps 10, 10, 260 with the delete
        // gap last and total 20 give 280, 60, 60.
        float delOffset = distance / VISCOUS_DIVISOR;
        for (int index = 0; index < mOriginMargins.size(); index++) {
            float margin = mOriginMargins.get(index);
            if (index == mDelMarginIndex) {
                initLeft = margin + delOffset;
            } else {
                initLeft = margin + (distance - delOffset)
                    * (mAllItemMargin == VAL_ZERO ? ZERO_POSITION : margin / mAllItemMargin);
            }
            marginList.set(index, initLeft);
        }
    }

    private float computeViscousItemScale(int distance) {
        // Linear from 1 at distance 0 to SCALE_FACTOR at the threshold, with no clamp beyond it.
        // Example: threshold 200, distance 100 gives 1.025.
        return FULL_POSITION + (SCALE_FACTOR - FULL_POSITION) * distance / mActionModeThreshold;
    }

    private void updateScaleWithDistance(int distance) {
        float scale = computeViscousItemScale(distance);
        mDelItemView.setScaleX(scale);
        mDelItemView.setScaleY(scale);
        updateDeleteProgress(scale);
    }

    private void updateDeleteProgress(float scale) {
        if (mDeleteDrawable != null) {
            float progress;
            // Two linear segments: scale 1 to 1.05 maps to progress 0 to 0.5, and 1.05 to 1.2 maps
            // to 0.5 to 1. Example: 1.025 gives 0.25, and 1.125 gives 0.75.
            if (scale < SCALE_FACTOR) {
                progress =
                    (scale - FULL_POSITION) * POINT_FIVE_F / (SCALE_FACTOR - FULL_POSITION);
            } else {
                progress =
                    POINT_FIVE_F + (scale - SCALE_FACTOR) * POINT_FIVE_F / (DELETE_SCALE - SCALE_FACTOR);
            }
            mDeleteDrawable.setProgress(progress);
        }
    }

    /**
     * Update every item's margin after changed margins.
     */
    private void updateItemsPosition() {
        // Items are placed one after another from the start edge, each offset by its gap. The
        // running position stays in float and only each edge is rounded, so rounding does not add
        // up. Top and bottom are kept, and the trailing gap is not read.
        if (mIsRtlMode) {
            float initRight = mCurrentBottomView.getWidth();
            for (int index = 0; index < mItemViews.size(); index++) {
                View item = mItemViews.get(index);
                float rightPos = initRight - mCurrentMargins.get(index);
                int right = (int) (rightPos + POINT_FIVE_F);
                int left = right - item.getWidth();
                item.layout(left, item.getTop(), right, item.getBottom());
                initRight = rightPos - item.getWidth();
            }
        } else {
            float initLeft = 0.0f;
            for (int index = 0; index < mItemViews.size(); index++) {
                View item = mItemViews.get(index);
                float leftPos = initLeft + mCurrentMargins.get(index);
                int left = (int) (leftPos + POINT_FIVE_F);
                int right = left + item.getWidth();
                item.layout(left, item.getTop(), right, item.getBottom());
                initLeft = leftPos + item.getWidth();
            }
        }
    }

    /**
     * The stage is recorded after either branch, even where the branch already set it.
     */
    private void processLimitAnimation(boolean isTouched, int distance, int currentStage) {
        if (isTouched) {
            processLimitHandleDown(distance, currentStage);
        } else {
            processLimitHandleUp(distance, currentStage);
        }
        mPreStage = currentStage;
    }

    private void processLimitHandleDown(int distance, int currentStage) {
        // Entering the limit from viscous or below: LINKAGE mode keeps the viscous formula, while
        // other modes animate to the limit layout with the delete item growing to 1.2 and the
        // other items fading out.
        if (mPreStage <= NUM_THREE) {
            if (mSwipeLayout.getSwipeMode() == SwipeLayout.SwipeMode.LINKAGE) {
                computeViscousItemMargin(distance, mCurrentMargins);
                updateItemsPosition();
                mPreStage = currentStage;
            } else {
                if (mAnimatorSet.isRunning()) {
                    mAnimatorSet.cancel();
                }
                computeLimitItemMargin(mAllStageEndMargins);
                initStartMargins(mAllStageStartMargins);
                mScaleStart = mDelItemView.getScaleX();
                mScaleEnd = DELETE_SCALE;
                mStartAlpha = FULL_POSITION;
                mEndAlpha = ZERO_POSITION;
                mAnimatorSet.start();
            }
        } else {
            // Already at the limit, the end gaps are refreshed. When the set is idle they are
            // copied in directly so the items snap to them.
            computeLimitItemMargin(mAllStageEndMargins);
            if (!mAnimatorSet.isRunning()) {
                for (int index = 0; index < mCurrentMargins.size(); index++) {
                    mCurrentMargins.set(index, mAllStageEndMargins.get(index));
                }
                updateItemsPosition();
            }
        }
    }

    private void initDeleteAnimator(Context context) {
        mDeleteAnimator = ValueAnimator.ofFloat(ZERO_POSITION, FULL_POSITION);
        mDeleteAnimator
            .setInterpolator(AnimationUtils.loadInterpolator(context, ANIM_INTERPOLATOR_ID));
        mDeleteAnimator.setDuration(DELETE_ANIM_DURATION);
    }

    private void initDeleteAnimationListener() {
        // Each frame slides the surface and bottom views, then recomputes the limit gaps. This is
        // needed because the bottom view's width changes with the slide, and the gaps are
        // interpolated from the start gaps captured at release.
        mDeleteAnimator.addUpdateListener(animation -> {
            if (animation != null && animation.getAnimatedValue() instanceof Float) {
                float ratio = (float) animation.getAnimatedValue();
                updateSurfaceAndBottomView(ratio);
                computeLimitItemMargin(mAllStageEndMargins);
                for (int index = 0; index < mAllStageStartMargins.size(); index++) {
                    float start = mAllStageStartMargins.get(index);
                    float end = mAllStageEndMargins.get(index);
                    float newMargin = (end - start) * ratio + start;
                    mCurrentMargins.set(index, newMargin);
                }
                updateItemsPosition();
            }
        });
        mDeleteAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The started flag is set only when a listener exists; after it is set, drag
                // events are dropped until resetDeleteFlag.
                if (mListener != null) {
                    mIsDeleteAnimationStarted = true;
                    mListener.onDelete(mSwipeLayout);
                }
            }
        });
    }

    private void updateSurfaceAndBottomView(float ratio) {
        // Right edge: the surface's right edge moves, and the bottom view fills from that edge to
        // the layout's right. Left edge: the surface's left edge moves, and the bottom view spans
        // from the left padding to it.
        if (mDragEdge == SwipeLayout.DragEdge.Right) {
            float surfacePos =
                ((mSurfaceViewEndPos - mSurfaceViewStartPos) * ratio) +
                    mSurfaceViewStartPos;
            // Update surfaceView's location
            mSurfaceView.layout((int) (surfacePos - mSurfaceView.getMeasuredWidth()),
                mSurfaceView.getTop(), (int) surfacePos, mSurfaceView.getBottom());
            // Update bottomView's location
            mCurrentBottomView
                .layout((int) (surfacePos), mCurrentBottomView.getTop(),
                    mSwipeLayout.getMeasuredWidth(), mCurrentBottomView.getBottom());
        } else {
            float surfacePos =
                ((mSurfaceViewEndPos - mSurfaceViewStartPos) * ratio)
                    + mSurfaceViewStartPos;
            mSurfaceView.layout((int) (surfacePos),
                mSurfaceView.getTop(), (int) (surfacePos) + mSurfaceView.getMeasuredWidth(),
                mSurfaceView.getBottom());
            mCurrentBottomView.layout(mSwipeLayout.getPaddingLeft(),
                mCurrentBottomView.getTop(), (int) (surfacePos),
                mCurrentBottomView.getBottom());
        }
    }

    private void processLimitHandleUp(int distance, int currentStage) {
        // LINKAGE mode just follows the distance; other modes start the delete slide.
        if (mSwipeLayout.getSwipeMode() == SwipeLayout.SwipeMode.LINKAGE) {
            computeViscousItemMargin(distance, mCurrentMargins);
            updateItemsPosition();
            mPreStage = currentStage;
        } else {
            if (mAnimatorSet.isRunning()) {
                mAnimatorSet.cancel();
            }

            // Left-edge surfaces slide out to the layout's width, and right-edge ones slide to the
            // left padding.
            if (mDragEdge == SwipeLayout.DragEdge.Left) {
                mSurfaceViewStartPos = mSurfaceView.getLeft();
                mSurfaceViewEndPos = mSwipeLayout.getWidth();
            } else {
                mSurfaceViewStartPos = mSurfaceView.getRight();
                mSurfaceViewEndPos = mSwipeLayout.getPaddingLeft();
            }
            initStartMargins(mAllStageStartMargins);
            mScaleStart = mDelItemView.getScaleX();
            mScaleEnd = DELETE_SCALE;
            mStartAlpha = mCurrentAlpha;
            mEndAlpha = ZERO_POSITION;
            // Starting the delete animator fires onDelete through its start callback before the
            // alpha and scale animators begin.
            mDeleteAnimator.start();
            // The scale animator runs only when the current scale is not already above
            // DELETE_SCALE.
            if (mScaleStart - mScaleEnd < FLOAT_EPSILON) {
                mScaleAnimator.start();
            }
            mAlphaAnimator.start();
        }
    }

    /**
     * Target layout for the limit stage. The delete gap becomes (bottom width - delete item width)
     * / 2, and what is left after subtracting the widths of every item except the delete item is shared
     * by the other gaps by their original proportion. Example: bottom 400, delete item 40 gives
     * 180; two 60-wide items leave 60 to share.
     */
    private void computeLimitItemMargin(List<Float> marginList) {
        float delItemMargin = mCurrentBottomView.getWidth() / (float) NUM_TWO
            - mDelItemView.getWidth() / (float) NUM_TWO;
        marginList.set(mDelMarginIndex, delItemMargin);
        // Widths of every item except the delete item are subtracted from the delete gap to leave
        // the width the other gaps share.
        int allStageWidth = 0;
        for (int index = 0; index < mItemViews.size(); index++) {
            if (index != mDelItemViewIndex) {
                allStageWidth += mItemViews.get(index).getWidth();
            }
        }
        delItemMargin -= allStageWidth;
        for (int index = 0; index < mOriginMargins.size(); index++) {
            if (index != mDelMarginIndex) {
                float margin = mOriginMargins.get(index);
                // A zero total gives each other gap the whole remainder instead of a share.
                // Example from above: gaps 10 and 10 with total 20 split the remaining 60 into 30
                // each.
                float nextMargin =
                    (mAllItemMargin == VAL_ZERO ? FULL_POSITION : margin / mAllItemMargin)
                    * delItemMargin;
                marginList.set(index, nextMargin);
            }
        }
    }

    /**
     * Starts from the gaps on screen, so an interrupted animation resumes from where the items
     * are, not from the original layout.
     */
    private void initStartMargins(List<Float> startMargins) {
        for (int index = 0; index < mCurrentMargins.size(); index++) {
            startMargins.set(index, mCurrentMargins.get(index));
        }
    }

    private void initAnimation(Context context) {
        mValueAnimator = ValueAnimator.ofFloat(ZERO_POSITION, FULL_POSITION);
        mValueAnimator.setInterpolator(AnimationUtils.loadInterpolator(context, ANIM_INTERPOLATOR_ID));
        mValueAnimator.setDuration(TRANSLATION_ANIM_DURATION);
    }

    private void initAnimationListener() {
        mValueAnimator.addUpdateListener(animation -> {
            if (animation != null && animation.getAnimatedValue() instanceof Float) {
                float ratio = (float) animation.getAnimatedValue();
                // Frames are applied only while touched; after release updateValueAnimation
                // applies the fraction itself.
                if (mIsTouched) {
                    updateCurrentMargin(ratio);
                    updateItemsPosition();
                }
            }
        });
    }

    private void updateCurrentMargin(float ratio) {
        for (int index = 0; index < mCurrentMargins.size(); index++) {
            float startMargin = mAllStageStartMargins.get(index);
            float endMargin = mAllStageEndMargins.get(index);
            // Linear blend. Example: start 10, end 60, ratio 0.5 gives 35.
            float margin = startMargin + ((endMargin - startMargin) * ratio);
            mCurrentMargins.set(index, margin);
        }
    }

    private void initAlphaAnimation() {
        mAlphaAnimator = ValueAnimator.ofFloat(ZERO_POSITION, FULL_POSITION);
        // Alpha is linear over 50 ms, while translation and scale use the friction interpolator.
        mAlphaAnimator.setInterpolator(new LinearInterpolator());
        mAlphaAnimator.setDuration(ALPHA_ANIM_DURATION);
    }

    private void initAlphaAnimationListener() {
        mAlphaAnimator.addUpdateListener(animation -> {
            if (animation != null && animation.getAnimatedValue() instanceof Float) {
                float ratio = (float) animation.getAnimatedValue();
                // Saved so a later fade can start from the value on screen.
                mCurrentAlpha =
                    (mEndAlpha - mStartAlpha) * ratio + mStartAlpha;
                int itemViewsSize = mItemViews.size();
                for (int index = 0; index < itemViewsSize; index++) {
                    // The delete item's alpha is handled by updateAlphaAnimation, so it is skipped
                    // here.
                    if (index != mDelItemViewIndex) {
                        mItemViews.get(index).setAlpha(mCurrentAlpha);
                    }
                }
            }
        });
    }

    private void initScaleAnimator(Context context) {
        mScaleAnimator = ValueAnimator.ofFloat(ZERO_POSITION, FULL_POSITION);
        mScaleAnimator.setInterpolator(AnimationUtils.loadInterpolator(context, ANIM_INTERPOLATOR_ID));
        mScaleAnimator.setDuration(SCALE_ANIM_DURATION);
    }

    private void initScaleAnimationListener() {
        mScaleAnimator.addUpdateListener(animation -> {
            if (animation != null && animation.getAnimatedValue() instanceof Float) {
                float ratio = (float) animation.getAnimatedValue();
                updateScaleWithFactor(ratio);
            }
        });
    }

    private void updateScaleWithFactor(float ratio) {
        // Example: from 1.05 to 1.2 at ratio 0.5 gives 1.125, which drives the delete drawable to
        // 0.75.
        float scale = (mScaleEnd - mScaleStart) * ratio + mScaleStart;
        mDelItemView.setScaleX(scale);
        mDelItemView.setScaleY(scale);
        updateDeleteProgress(scale);
    }

    /**
     * Close the swipe layout and restore every item's alpha and scale.
     */
    public void resetSwipeLayoutStatus() {
        if (mSwipeLayout != null) {
            // Make swipeLayout close
            mSwipeLayout.close(false, false);
            // Alpha and scale are restored on every item; gaps and the delete flag are left as
            // they are.
            for (View item : mItemViews) {
                item.setAlpha(FULL_POSITION);
                item.setScaleX(FULL_POSITION);
                item.setScaleY(FULL_POSITION);
            }
        }
    }

    /**
     * Check whether it needs re-initialization.
     *
     * @return Returns true if condition match, false otherwise.
     */
    private boolean isNeedInit() {
        if (!mIsInitialized) {
            return true;
        }
        // The orientation flag is consumed here, so one change causes exactly one re-init.
        if (mIsOrientationChanged) {
            mIsOrientationChanged = false;
            return true;
        }
        return false;
    }

    /**
     * Item at mDelItemViewIndex, resolved in initItemLimit; it is the view that scales and fades
     * with the stage.
     */
    private View mDelItemView;

    /**
     * Read and cleared by isNeedInit to force the geometry to be read again.
     */
    private boolean mIsOrientationChanged;

}
