/*
 * Lays out child views side by side along one axis as pages, scrolls them with touch drags, and on
 * release animates to a page with BaseOverScroller, or flings freely when free scroll is on.
 * onLayout fills mPageScrolls with one scroll offset per child and then sets mMinScroll and
 * mMaxScroll. Touch handling sets mIsBeingDragged and moves content through scrollBy and scrollTo;
 * scrollTo clamps to those bounds and turns any excess into overscroll. A release picks a target
 * page, and snapToPage stores it in mNextPage and starts the scroller. computeScroll then replays
 * the scroller position and, once it stops, commits mNextPage into mCurrentPage and refreshes the
 * page indicator. Scroll lookups read mPageScrolls, so before the first layout every page resolves
 * to offset 0.
 */
package com.huawei.android.launcher.abilityform.view.pagedview;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.view.pagedview.indicator.PageIndicator;
import com.huawei.android.launcher.abilityform.view.pagedview.scroller.BaseOverScroller;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.scroller.OverScroll;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;

import java.util.Locale;

/**
 * Simple implementation of a paged view.
 *
 * @param <T> PageIndicator
 */
public class SimplePagedView<T extends View & PageIndicator> extends ViewGroup {
    /**
     * Duration in ms used in two places: the snap time while overscrolled (getPageSnapDuration),
     * and the shortest fling allowed in free scroll (snapToFinalPosForFreeScroll).
     */
    private static final int TAP_TIME = 270;

    /**
     * Value of mNextPage when no snap is pending, in which case getNextPage falls back to
     * mCurrentPage.
     */
    private static final int INVALID_PAGE = -1;

    /**
     * Also compared with the result of MotionEvent.findPointerIndex, which returns -1 when the
     * pointer id is not in the event.
     */
    private static final int INVALID_POINTER = -1;

    /**
     * Counts every child that is not GONE, so INVISIBLE children still take up a page slot and a
     * scroll offset.
     */
    protected static final ComputePageScrollsLogic SIMPLE_SCROLL_LOGIC = (child) -> {
        int visibility = child.getVisibility();
        return visibility != View.GONE;
    };

    /**
     * Subtracted from the view size when measuring each page, and passed to the orientation
     * handler when page offsets and the screen centre are computed.
     */
    protected final Rect mInsets = new Rect();
    /**
     * Share of the current page's size that a drag must exceed to change page without a fling; it
     * defaults to 0.4 when the attribute is absent.
     */
    protected final float mSignificantMoveFactor;
    /**
     * Speed in px/s (the tracker is read in units of 1000 ms) that a release must exceed, in
     * shouldFlingForVelocity, to count as a fling.
     */
    protected final int mFlingThresholdVelocity;
    /**
     * Lower bound on the speed used in snapDurationCalculation, so slow flings do not produce very
     * long snap animations.
     */
    protected final int mMinSnapVelocity;
    /**
     * Release speeds under this value snap with the fixed 750 ms duration instead of a
     * speed-derived one.
     */
    protected final int mMinFlingVelocity;
    /**
     * Last position requested through scrollTo, before clamping. Snaps start from it, so an
     * overscrolled view animates back from where it was drawn.
     */
    protected int mUnboundedScroll;
    /**
     * Scroll bounds, recomputed by updateMinAndMaxScrollX after each layout (or after a running
     * LayoutTransition ends); scrollTo treats anything outside them as overscroll.
     */
    protected int mMinScroll;
    protected int mMaxScroll;
    /**
     * Committed page index. Each assignment here passes through validateNewPage, so it stays
     * within 0..pageCount-1 whenever pages exist.
     */
    @ViewDebug.ExportedProperty(category = "launcher")
    protected int mCurrentPage;
    /**
     * Target of a snap in progress; computeScrollHelper moves it into mCurrentPage and resets it
     * once the scroller finishes.
     */
    @ViewDebug.ExportedProperty(category = "launcher")
    protected int mNextPage = INVALID_PAGE;
    /**
     * Resource id read from the styled attributes, NO_ID when absent.
     */
    protected int mPageIndicatorViewId;
    /**
     * Marker view kept in step with page count and target page; every use checks it for null.
     */
    protected T mPageIndicator;
    /**
     * Set by pageBeginTransition and cleared by pageEndTransition, which makes onPageEndTransition
     * run once per transition however many paths end it.
     */
    protected boolean mIsPageInTransition = false;
    /**
     * While true, snapToPage jumps with setCurrentPage instead of animating; onLayout clears it on
     * the first pass where mCurrentPage is a valid index.
     */
    protected boolean mIsFirstLayout = true;
    /**
     * One scroll offset per child index, rebuilt in onLayout whenever the child count changes.
     */
    protected int[] mPageScrolls;
    protected BaseOverScroller mScroller;
    /**
     * Reverses the order of pages along the axis and swaps which direction counts as back and
     * forward in the snap and bounds logic.
     */
    protected boolean mIsRtl;
    /**
     * Extra space added after every included page when getPageScrolls accumulates positions.
     */
    protected int mPageSpacing = 0;
    /**
     * Cap passed to VelocityTracker.computeCurrentVelocity on release.
     */
    protected int mMaximumVelocity;
    protected VelocityTracker mVelocityTracker;
    /**
     * Every scroll read and write on the primary axis goes through this handler, so the paging
     * logic works the same whatever axis it maps to.
     */
    protected PagedOrientationHandler mOrientationHandler = PagedOrientationHandler.PORTRAIT;
    protected int mTouchSlop;
    /**
     * Total finger travel a release needs before it can count as a fling; a third of it is the
     * near-finished distance in updateIsBeingDraggedOnTouchDown.
     */
    protected int mPageSlop;
    /**
     * Primary-axis coordinate of the last move that scrolled the content; drags are measured from
     * it.
     */
    protected float mLastMotion;
    /**
     * Extra canvas offset drawn by dispatchDraw while the scroller springs back, so content looks
     * pulled past the edge while the real scroll stays clamped.
     */
    protected float mSpringOverScroll;
    protected int mActivePointerId = INVALID_POINTER;
    /**
     * When false, scrollTo still clamps out-of-range positions but no overscroll is applied.
     */
    protected boolean mIsAllowOverScroll = true;
    protected boolean mIsInOverScroll = false;
    /**
     * Run once by onPageEndTransition and then cleared.
     */
    private Runnable mOnPageTransitionEndCallback;
    /**
     * Fraction of a pixel left over because scrollBy takes ints. For example, two moves of 1.6 px
     * scroll 1 px and keep 0.6; the next delta becomes 2.2 and scrolls 2.
     */
    private float mLastMotionRemainder;
    /**
     * Sum of absolute finger movement since the down event; compared with mPageSlop to decide
     * whether a release can be a fling.
     */
    private float mTotalMotion;
    private float mDownMotionX;
    private float mDownMotionY;
    /**
     * Primary coordinate at the down event (or of the pointer that took over); the release delta
     * is measured from it.
     */
    private float mDownMotionPrimary;
    private boolean mIsBeingDragged;
    /**
     * When true, a release flings to any position the scroller settles on, not to the next page by
     * distance.
     */
    private boolean mIsFreeScroll = false;
    /**
     * Interpolator restored before free-scroll flings and used by snaps that pass none.
     */
    private Interpolator mDefaultInterpolator;

    /**
     * Uses a default style of 0.
     */
    public SimplePagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads touch slops and the maximum fling speed from ViewConfiguration, then the paging
     * thresholds from styled attributes.
     */
    public SimplePagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Read once here, so a layout direction change after construction is not picked up.
        mIsRtl = RtlUtil.isRtl(context.getResources());
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();
        mPageSlop = configuration.getScaledPagingTouchSlop();

        // Read settings from XML file
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimplePagedView, defStyle, 0);
        // The velocity attributes are given in dp/s; multiplying by density turns them into px/s.
        // For example, the default 250 at density 3.0 gives 750 px/s.
        float density = getResources().getDisplayMetrics().density;
        mPageIndicatorViewId = typedArray.getResourceId(3, NO_ID);

        mMinFlingVelocity =
            (int) (typedArray.getInt(1, 250) * density);
        mMinSnapVelocity =
            (int) (typedArray.getInt(2, 1500) * density);
        mFlingThresholdVelocity =
            (int) (typedArray.getInt(0, 500) * density);
        // Read as a plain factor, not scaled by density.
        mSignificantMoveFactor = typedArray.getFloat(4, 0.4f);

        // The TypedArray must be recycled after its values are copied, because its storage is
        // shared and reused.
        typedArray.recycle();

        // Only one scroller is created; it drives every snap, fling and spring-back in this view.
        mScroller = new BaseOverScroller(context);
        mDefaultInterpolator = Interpolators.SCROLL;
        mScroller.setInterpolator(mDefaultInterpolator);
    }

    /**
     * Gives every page the view size minus insets as an EXACTLY spec. It falls back to the default
     * measure when there are no pages, when either size is 0, or when either mode is UNSPECIFIED,
     * since a page size cannot come from an unbounded dimension.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without pages, just do the default and return
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width <= 0 || height <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        Logger.dbg("SimplePagedView", String.format(Locale.ENGLISH, "PagedView.onMeasure(): %d, %d", width, height));

        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
            || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Each page gets the full size of the view minus the insets.
        int childWidthSize = width - mInsets.left - mInsets.right;
        // For example, a 1080 px wide view with 24 px left and right insets measures each page
        // exactly 1032 px wide.
        final int childWidthMeasureSpec =
            MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);

        int childHeightSize = height - mInsets.top - mInsets.bottom;
        final int childHeightMeasureSpec =
            MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);

        // Measure each child
        measureChildren(childWidthMeasureSpec, childHeightMeasureSpec);

        // MUST CALL THIS
        setMeasuredDimension(width, height);
    }

    /**
     * Must compute page offsets first, then the scroll bounds (which read those offsets), then
     * align the scroll to the current page, and only then lay out children.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        boolean scrollsChanged = false;
        // Initial check to see if scrolls need to be recomputed
        if (mPageScrolls == null || childCount != mPageScrolls.length) {
            // A new array starts at zero and scrollsChanged is forced to true, so the current page
            // is re-aligned even if every computed offset happens to be 0.
            mPageScrolls = new int[childCount];
            scrollsChanged = true;
        }

        // The array has already been shrunk to length 0 here, so getScrollForPage returns 0 for
        // any index while the view is empty.
        if (childCount == 0) {
            return;
        }

        Logger.dbg("SimplePagedView", "onLayout");

        // Passed on to the orientation handler when it measures each child's bounds.
        boolean childrenLayoutChanged = isNeedLayoutChildrenWhenGetScrolls();
        // getPageScrolls is written before the OR so it always runs; putting scrollsChanged first
        // would let short-circuit evaluation skip refreshing the offsets.
        scrollsChanged =
            getPageScrolls(mPageScrolls, childrenLayoutChanged, SIMPLE_SCROLL_LOGIC) || scrollsChanged;

        // Bounds depend on mPageScrolls, so they must be updated after the offsets above.
        updateMinMaxScrollWithLayoutTransition();

        // On the first layout, scroll to the current page
        if (mIsFirstLayout && mCurrentPage >= 0 && mCurrentPage < childCount) {
            // Puts the scroll on the current page's offset with no animation, the first time a
            // valid current page can be placed.
            updateCurrentPageScroll();
            mIsFirstLayout = false;
        }

        // Now that we've computed the page scrolls, we need to scroll
        // to the current page
        if (mScroller.isFinished() && scrollsChanged) {
            // When offsets changed and no animation is running, re-seats the scroll on the target
            // page so it matches the new offsets. A running snap keeps its own destination.
            setCurrentPage(getNextPage());
        }
        // The version here only logs; the actual placement of children is left to overrides.
        layoutChildren(SIMPLE_SCROLL_LOGIC);
    }

    /**
     * Delays the bounds update while a LayoutTransition is running, because children are still
     * moving and their offsets are not final.
     */
    private void updateMinMaxScrollWithLayoutTransition() {
        LayoutTransition animator = getLayoutTransition();
        // The listener below removes itself, so one registration covers a single run of the
        // transition.
        if (animator != null && animator.isRunning()) {
            animator.addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public void startTransition(LayoutTransition transition, ViewGroup container, View view,
                    int transitionType) {
                }

                @Override
                public void endTransition(LayoutTransition transition, ViewGroup container, View view,
                    int transitionType) {
                    if (transition == null) {
                        return;
                    }

                    // endTransition fires once per animated child; checking isRunning makes the
                    // bounds update wait for the last one.
                    if (!transition.isRunning()) {
                        transition.removeTransitionListener(this);
                        updateMinAndMaxScrollX();
                    }
                }
            });
        } else {
            updateMinAndMaxScrollX();
        }
    }

    /**
     * After removal the current page is re-validated, so it cannot stay on an index past the end;
     * the indicator then gets the new count.
     */
    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);

        // Ensure that we are not currently on a page which was removed.
        mCurrentPage = validateNewPage(mCurrentPage);
        dispatchPageCountChanged();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        dispatchPageCountChanged();
    }

    /**
     * @param canvas canvas
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only translates the canvas while springing with a non-zero spring offset; otherwise
        // draws normally. The save/restore pair keeps the translation from leaking into later
        // drawing.
        if (canvas == null
            || !mScroller.isSpringing()
            || Float.compare(mSpringOverScroll, 0) == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        final int restoreCount = canvas.save();
        mOrientationHandler.set(canvas, PagedOrientationHandler.CANVAS_TRANSLATE, -mSpringOverScroll);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(restoreCount);
    }

    /**
     * Records the down point and watches moves until determineScrollingStart decides a drag has
     * begun. Returning true from then on routes the rest of the gesture to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Skip touch handling if there are no pages to swipe
        if (event == null || getChildCount() <= 0) {
            // Returning false leaves events to the children.
            return false;
        }
        acquireVelocityTrackerAndAddMovement(event);
        final int action = event.getAction();

        // Once a drag is under way, moves are taken at once without running the slop check again.
        if (action == MotionEvent.ACTION_MOVE && mIsBeingDragged) {
            // current touch event is moving
            return true;
        }
        // Masking drops the pointer index bits, so multi-touch actions such as ACTION_POINTER_UP
        // match their constants.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                if (mActivePointerId != INVALID_POINTER) {
                    determineScrollingStart(event);
                }
                break;
            }
            // Stores the same down state as handleDownAction because the child, not this view, may
            // receive the rest of the gesture.
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                // Remember location of down touch
                mDownMotionX = x;
                mDownMotionY = y;
                mLastMotion = mOrientationHandler.getPrimaryDirection(event, 0);
                mDownMotionPrimary = mLastMotion;
                mLastMotionRemainder = 0;
                mTotalMotion = 0;
                mActivePointerId = event.getPointerId(0);
                Logger.dbg("SimplePagedView", String.format(Locale.ENGLISH, "down position: %f, profileId: %f",
                    mDownMotionX, mDownMotionY));
                // May set mIsBeingDragged to true when a scroll is still far from its end, so a
                // touch during an animation grabs the content at once.
                updateIsBeingDraggedOnTouchDown();
                doActionInterceptDown(event);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            // Up and cancel both end the gesture here; the children receive the event, so no page
            // snap is started.
            case MotionEvent.ACTION_UP: {
                // Release the drag
                handleCancelAction(event);
                // Hook runs before resetTouchState, while the pointer and drag state are still
                // set.
                doActionInterceptUp();
                resetTouchState();
                break;
            }
            // The velocity tracker is released here; the next event obtains a new one through
            // acquireVelocityTrackerAndAddMovement.
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(event);
                releaseVelocityTracker();
                break;
            }
            default:
                break;
        }

        // True steals the gesture from the children; onTouchEvent then handles what follows.
        return mIsBeingDragged;
    }

    /**
     * View on touch event
     *
     * @param event event
     * @return return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Skip touch handling if there are no pages to swipe
        if (event == null || getChildCount() <= 0
            || WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            // The hook runs on these early exits too, with event possibly null, and the method
            // returns false so the view consumes nothing.
            handleCancelAction(event);
            return false;
        }
        // Every event, including the up, is added before handling so the release velocity includes
        // the final sample.
        acquireVelocityTrackerAndAddMovement(event);
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                handleDownAction(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMoveAction(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag still settles on the page nearest the centre instead of leaving
                // the content between pages.
                if (mIsBeingDragged) {
                    snapToDestination();
                    onScrollInteractionEnd();
                }
                handleCancelAction(event);
                resetTouchState();
                break;
            case MotionEvent.ACTION_UP:
                // If the active pointer is no longer in the event, the up is consumed with no snap
                // and no reset of touch state.
                int pointerIndex = event.findPointerIndex(mActivePointerId);
                if (pointerIndex == INVALID_POINTER) {
                    return true;
                }

                handleUpAction(event);
                onScrollInteractionEnd();
                resetTouchState();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Like the intercept down path, but also stops a running scroller and, when the touch grabs a
     * moving scroll, starts the interaction and a page transition.
     */
    protected void handleDownAction(MotionEvent event) {
        if (event == null) {
            return;
        }

        updateIsBeingDraggedOnTouchDown();
        // abortScrollerAnimation(false) keeps mNextPage, so the next computeScroll still commits
        // the page that was being targeted.
        if (!mScroller.isFinished()) {
            abortScrollerAnimation(false);
        }

        // Remember where the motion event started
        mDownMotionX = event.getX();
        // Coordinates are taken after the scroller state check so both the intercept and touch
        // paths leave the same fields set.
        mDownMotionY = event.getY();
        mLastMotion = mOrientationHandler.getPrimaryDirection(event, 0);
        mDownMotionPrimary = mLastMotion;
        mLastMotionRemainder = 0;
        mTotalMotion = 0;
        mActivePointerId = event.getPointerId(0);
        if (mIsBeingDragged) {
            onScrollInteractionBegin();
            pageBeginTransition();
        }
    }

    /**
     * While dragging, scrolls by how far the active pointer moved; otherwise keeps testing whether
     * the slop has been crossed.
     */
    protected void handleMoveAction(MotionEvent event) {
        if (event == null) {
            return;
        }

        if (mIsBeingDragged) {
            final int pointerIndex = event.findPointerIndex(mActivePointerId);
            if (pointerIndex == INVALID_POINTER) {
                return;
            }
            // Primary-axis coordinate of the active pointer, not of pointer 0, so a second finger
            // does not move the pages.
            final float x = mOrientationHandler.getPrimaryDirection(event, pointerIndex);
            // Positive when the finger moves toward smaller coordinates, which scrolls the content
            // toward larger offsets; the leftover fraction from the last move is added.
            final float deltaX = mLastMotion + mLastMotionRemainder - x;

            // The full delta is counted even when the move is too small to scroll.
            mTotalMotion += Math.abs(deltaX);

            // Moves under one pixel leave mLastMotion unchanged, so the next event measures from
            // the same point and small moves add up.
            if (Float.compare(Math.abs(deltaX), 1.0f) >= 0) {
                mLastMotion = x;
                // The cast truncates toward zero. For example, a delta of -2.7 scrolls -2 and
                // keeps -0.7 as the remainder.
                int truncatedX = (int) deltaX;
                mLastMotionRemainder = deltaX - truncatedX;
                mOrientationHandler.set(this, PagedOrientationHandler.VIEW_SCROLL_BY, truncatedX);
            } else {
                awakenScrollBars();
            }
        } else {
            determineScrollingStart(event);
        }
    }

    /**
     * Only acts on an up event that ends a drag. It derives release speed, drag distance and fling
     * status, then hands the choice of target to the paged or free-scroll path.
     */
    protected void handleUpAction(MotionEvent event) {
        if (!mIsBeingDragged || event == null) {
            return;
        }
        final int action = event.getAction();
        if (action != MotionEvent.ACTION_UP) {
            return;
        }

        // The caller has already checked that this index exists.
        final int pointerIndex = event.findPointerIndex(mActivePointerId);
        final float x = mOrientationHandler.getPrimaryDirection(event, pointerIndex);
        final VelocityTracker velocityTracker = mVelocityTracker;
        // Units of 1000 give px/s; speeds above mMaximumVelocity are capped.
        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
        int velocity = (int) mOrientationHandler.getPrimaryVelocity(velocityTracker,
            mActivePointerId);
        // Distance from the down point to the release point. Positive means the finger moved
        // toward larger coordinates.
        final int delta = (int) (x - mDownMotionPrimary);
        // Thresholds are scaled by the size of the page the drag started on. For example, a 1000
        // px page with factor 0.4 needs a drag of more than 400 px.
        int pageSpaceOfCurrent = mOrientationHandler.getMeasuredSize(getPageAt(mCurrentPage));

        // true:totalDelta > mSignificantMoveMent
        final boolean isMovingForwardByDelta = Math.abs(delta) > (int) (mSignificantMoveFactor *
            pageSpaceOfCurrent);

        // Adds the last stretch between the final move and the up point before the fling test.
        mTotalMotion += Math.abs(mLastMotion + mLastMotionRemainder - x);
        // Isfling here judges two parameters.
        final boolean isFling = mTotalMotion > mPageSlop && shouldFlingForVelocity(velocity);

        // In LTR these flags are true when the finger moved or flicked toward smaller coordinates,
        // and a true flag leads to isCheckSnapToNextPage; RTL reverses the signs.
        final boolean isCheckMovingBackwardByDelta =
            mIsRtl ? (delta > 0) : (delta < 0);
        final boolean isCheckMovingBackwardByVelocity =
            mIsRtl ? (velocity > 0) : (velocity < 0);

        // For example, in LTR on a 1000 px page, dragging 400 px left and then flicking right fast
        // takes the previous-page branch by velocity, but this flag is true, so the page stays the
        // same.
        if (!mIsFreeScroll) {
            // when the moving distance is larger than a third of the page but the
            // fling goes the other way, stay on the current page
            boolean isMovingForward = Math.abs(delta) > (int) (0.33f * pageSpaceOfCurrent)
                && Math.signum(velocity) != Math.signum(delta) && isFling;

            // The paged path chooses among previous, next or nearest page; free scroll lets the
            // scroller pick a position.
            snapToFinalPageForUnFreeScroll(isMovingForwardByDelta, isCheckMovingBackwardByDelta,
                isFling, isMovingForward, isCheckMovingBackwardByVelocity, velocity);
        } else {
            snapToFinalPosForFreeScroll(isCheckMovingBackwardByVelocity, isFling, velocity);
        }
    }

    /**
     * Hook that only logs here; callers may pass a null event.
     */
    protected void handleCancelAction(MotionEvent event) {
        Logger.verbose("handleCancelAction");
    }

    /**
     * Snap to a page close to the final page after up action happen on screen
     *
     * @param isMovingForwardByDelta true if the move is longer than the significant part of the page
     * @param isCheckMovingBackwardByDelta calculate by delta and mIsRtl
     * @param isFling need more judgement for isMovingForward
     * @param isMovingForward true to stay on the current page: Math.abs(delta) > (int)
     *                          (0.33f * pageSpaceOfCurrent) &&
     *                          Math.signum(velocity) != Math.signum(delta) && isFling
     * @param isCheckMovingBackwardByVelocity calculate by velocity and mIsRtl
     * @param velocity the value calculated from velocityTracker
     */
    private void snapToFinalPageForUnFreeScroll(boolean isMovingForwardByDelta,
        boolean isCheckMovingBackwardByDelta, boolean isFling, boolean isMovingForward,
        boolean isCheckMovingBackwardByVelocity, int velocity) {
        // The previous-page test runs first. When neither test passes, including a fling toward a
        // missing page at either end, the view snaps to the page nearest the screen centre.
        if (isCheckSnapToPrePage(isMovingForwardByDelta, isCheckMovingBackwardByDelta, isFling,
            isCheckMovingBackwardByVelocity)) {
            int bakPage = mCurrentPage;
            bakPage = !isMovingForward ? bakPage - 1 : bakPage;
            snapToPageWithVelocity(bakPage, velocity);
        } else if (isCheckSnapToNextPage(isMovingForwardByDelta, isCheckMovingBackwardByDelta,
            isFling, isCheckMovingBackwardByVelocity)) {
            int bakPage = mCurrentPage;
            bakPage = !isMovingForward ? bakPage + 1 : bakPage;
            snapToPageWithVelocity(bakPage, velocity);
        } else {
            snapToDestination();
        }
    }

    /**
     * A fling decides by velocity direction alone; without a fling, the drag must pass the
     * significant-move distance in the matching direction.
     */
    private boolean isCheckSnapToPrePage(boolean isMovingForwardByDelta,
        boolean isCheckMovingBackwardByDelta, boolean isFling,
        boolean isCheckMovingBackwardByVelocity) {
        // mCurrentPage是移动前的当前页码
        if (mCurrentPage > 0) {
            // Page 0 has no previous page, so this returns false there.
            if (isFling && !isCheckMovingBackwardByVelocity) {
                return true;
            } else if (isMovingForwardByDelta && !isCheckMovingBackwardByDelta && !isFling) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of isCheckSnapToPrePage; it requires a page after the current one.
     */
    private boolean isCheckSnapToNextPage(boolean isMovingForwardByDelta,
        boolean isCheckMovingBackwardByDelta, boolean isFling,
        boolean isCheckMovingBackwardByVelocity) {
        // mCurrentPage是移动前的当前页码
        if (mCurrentPage < (getChildCount() - 1)) {
            if (isFling && isCheckMovingBackwardByVelocity) {
                return true;
            } else if (isMovingForwardByDelta && isCheckMovingBackwardByDelta && !isFling) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops any running animation and clears mNextPage, then either springs back from an edge or
     * flings and adjusts where the fling will end.
     */
    private void snapToFinalPosForFreeScroll(boolean isCheckMovingBackwardByVelocity, boolean isFling, int velocity) {
        if (!mScroller.isFinished()) {
            abortScrollerAnimation(true);
        }

        // Current clamped scroll; the fling and spring-back both start from here, not from the
        // unbounded position.
        int bakCurrentScroll = mOrientationHandler.getPrimaryScroll(this);
        int maxScroll = mMaxScroll;
        int minScroll = mMinScroll;

        // snap back to the scrollable range if we are already out of it
        if (isSnapToFinalPos(bakCurrentScroll, isCheckMovingBackwardByVelocity, isFling)) {
            // Spring-back settles inside the bounds; the target page is the one nearest the centre
            // at the current scroll.
            mScroller.springBack(bakCurrentScroll, minScroll, maxScroll);
            mNextPage = getPageNearestToCenterOfScreen();
        } else {
            // A spring-back may have left another interpolator in place, so the default is
            // restored before flinging.
            mScroller.setInterpolator(mDefaultInterpolator);
            // Velocity is negated because the finger's velocity points opposite to the scroll
            // direction. The last argument is the overscroll distance, for example 1080 * 0.5 *
            // 0.07 = 37.8, rounded to 38 px.
            mScroller.fling(
                bakCurrentScroll,
                -velocity,
                minScroll,
                maxScroll,
                Math.round(getWidth() * 0.5f * 0.07f));
            // Where the fling would stop; the code below may move this end point to a bound or to
            // a page.
            final int finalPos = mScroller.getFinalPos();
            mNextPage = getPageNearestToCenterOfScreen(finalPos);
            // Offsets of the first and last pages in visual order; in RTL the last child is
            // visually first. Ends landing in the first half of the gap between a bound and the
            // nearest page go to the bound, others to the page nearest the centre.
            int firstPageScroll =
                getScrollForPage(mIsRtl ? getPageCount() - 1 : 0);
            int lastPageScroll =
                getScrollForPage(mIsRtl ? 0 : getPageCount() - 1);

            // Detect the overScroll case so that we can make it nice.
            if (finalPos > minScroll && finalPos < maxScroll) {
                // It does not over scroll
                if (finalPos < (firstPageScroll + minScroll) / 2) {
                    // min over scroll
                    mScroller.setFinalPos(minScroll);
                } else if (finalPos > (lastPageScroll + maxScroll) / 2) {
                    // max over scroll
                    mScroller.setFinalPos(maxScroll);
                } else {
                    // snap to a page
                    mScroller.setFinalPos(getScrollForPage(mNextPage));
                }

                // Keeps short flings from ending abruptly. For example, if the scroller reports
                // 200 ms, a shortfall of 70 is passed to extendDuration.
                final int moreDuration = TAP_TIME - mScroller.getDuration();
                if (moreDuration > 0) {
                    // the new duration must be larger than before;
                    mScroller.extendDuration(moreDuration);
                }
            }
        }

        // The scroller advances only through computeScroll, which the redraw triggers.
        invalidate();
    }

    /**
     * Adds the offset to the unbounded scroll instead of the clamped one, so drags past an edge
     * keep adding to the overscroll.
     */
    @Override
    public void scrollBy(int x, int y) {
        mOrientationHandler.delegateScrollBy(this, getUnboundedScroll(), x, y);
    }

    /**
     * Records the requested position, then either scrolls normally or pins to the crossed bound
     * and turns the excess into overscroll.
     */
    @Override
    public void scrollTo(int x, int y) {
        final int xValue = mOrientationHandler.getPrimaryValue(x, y);
        final int orthoValue = mOrientationHandler.getSecondaryValue(x, y);

        // Stored before clamping so getUnboundedScroll reports how far past the edge the request
        // went.
        mUnboundedScroll = xValue;

        // In LTR, for example with bounds 0..2000, a request of -50 pins the scroll at 0 and calls
        // overScroll(-50); RTL swaps which bound each side uses.
        boolean isBeyondLeftBoundary = mIsRtl ? xValue > mMaxScroll
            : xValue < mMinScroll;
        boolean isBeyondRightBoundary = mIsRtl ? xValue < mMinScroll
            : xValue > mMaxScroll;

        // Back inside the range, any spring translation left over is dropped.
        if (!isBeyondLeftBoundary && !isBeyondRightBoundary) {
            mSpringOverScroll = 0;
        }

        if (isBeyondLeftBoundary) {
            mOrientationHandler.delegateScrollTo(this, orthoValue,
                mIsRtl ? mMaxScroll : mMinScroll);
            if (mIsAllowOverScroll) {
                mIsInOverScroll = true;
                overScroll(xValue - (mIsRtl ? mMaxScroll : mMinScroll));
            }
        } else if (isBeyondRightBoundary) {
            mOrientationHandler.delegateScrollTo(this, orthoValue,
                mIsRtl ? mMinScroll : mMaxScroll);
            if (mIsAllowOverScroll) {
                mIsInOverScroll = true;
                overScroll(xValue - (mIsRtl ? mMinScroll : mMaxScroll));
            }
        } else {
            // The first in-range scroll after overscroll calls overScroll(0) once so the
            // overscroll effect can reset.
            if (mIsInOverScroll) {
                overScroll(0);
                mIsInOverScroll = false;
            }

            // Only here does the view's own scroll position move without clamping.
            super.scrollTo(x, y);
        }
    }

    /**
     * Picks one of three behaviours: during spring-back it updates the canvas offset; in free
     * scroll with the scroller running it places the view past the bound by the raw amount;
     * otherwise it applies damped overscroll.
     */
    protected void overScroll(int amount) {
        // Do nothing for spring overScroll animation
        if (mScroller.isSpringing()) {
            // Checked before the zero test so a spring offset is recomputed even for amount 0.
            mSpringOverScroll = getSpringOverScroll(amount);
            invalidate();
            return;
        }

        if (amount == 0) {
            return;
        }

        // For example, with mMaxScroll 2000 and amount 30, the view is placed at 2030.
        if (mIsFreeScroll && !mScroller.isFinished()) {
            int overScrollTo = amount < 0 ? mMinScroll + amount : mMaxScroll + amount;
            mOrientationHandler.delegateScrollTo(this, overScrollTo);
        } else {
            dampedOverScroll(amount);
        }
    }

    /**
     * Turning free scroll on commits the pending page at once, stopping any animation. Turning it
     * off snaps to the pending page only if the horizontal scroll is not already on it.
     */
    public void setEnableFreeScroll(boolean pIsFreeScroll) {
        if (mIsFreeScroll == pIsFreeScroll) {
            return;
        }
        mIsFreeScroll = pIsFreeScroll;
        if (mIsFreeScroll) {
            setCurrentPage(getNextPage());
        } else if (getScrollForPage(getNextPage()) != getScrollX()) {
            snapToPage(getNextPage());
        }
    }

    /**
     * Returns the signed distance past the crossed bound, or 0 when not springing. For example,
     * with mMinScroll 0 and current position -30 it returns -30, and dispatchDraw translates by
     * +30.
     */
    private int getSpringOverScroll(int amount) {
        if (mScroller.isSpringing()) {
            // The upper side is floored at 0, while the lower side keeps its sign.
            return amount < 0 ? mScroller.getCurrPos() - mMinScroll
                : Math.max(0, mScroller.getCurrPos() - mMaxScroll);
        }
        return 0;
    }

    /**
     * Scales the overscroll with OverScroll.dampedScroll against the view size and places the view
     * that far beyond the clamped position.
     */
    protected void dampedOverScroll(int amount) {
        if (amount == 0) {
            return;
        }
        int screenSize = mOrientationHandler.getMeasuredSize(this);
        int overScrollAmount = OverScroll.dampedScroll(amount, screenSize);
        // Do nothing for spring overScroll animation
        if (mScroller.isSpringing()) {
            // During spring-back, the canvas offset replaces the damped scroll.
            mSpringOverScroll = getSpringOverScroll(amount);
            invalidate();
            return;
        }

        // The current scroll is clamped first, so the damped amount is measured from the bound and
        // does not add to earlier overscroll.
        int primaryScrollValue = AnimationUtil.boundToRange(
            mOrientationHandler.getPrimaryScroll(this), mMinScroll, mMaxScroll);
        mOrientationHandler.delegateScrollTo(this, primaryScrollValue + overScrollAmount);
        invalidate();
    }

    /**
     * Scrolls without the bound and over scroll handling of scrollTo.
     *
     * @param x value
     * @param y value
     */
    public void superScrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * Called by the framework while drawing; advances the scroller one step through
     * computeScrollHelper.
     */
    @Override
    public void computeScroll() {
        computeScrollHelper();
    }

    protected boolean computeScrollHelper() {
        return SimplePagedView.this.computeScrollHelper(true);
    }

    /**
     * While the scroller runs, it moves the view to the scroller position and returns true. Once
     * it stops, if a target page is pending and shouldInvalidate is true, it commits that page;
     * with false, only the animation step is done.
     */
    protected boolean computeScrollHelper(boolean shouldInvalidate) {
        if (mScroller.computeScrollOffset()) {
            int currentScroll = mOrientationHandler.getPrimaryScroll(this);
            // Scrolls only when either the unbounded or the actual position differs from the
            // scroller's, so an unchanged position makes no scrollTo call.
            if (mUnboundedScroll != mScroller.getCurrPos()
                || currentScroll != mScroller.getCurrPos()) {
                mOrientationHandler.set(this, PagedOrientationHandler.VIEW_SCROLL_TO, mScroller.getCurrPos());
            }
            if (shouldInvalidate) {
                invalidate();
            }
            return true;
        } else if (mNextPage != INVALID_PAGE && shouldInvalidate) {
            int previousPage = mCurrentPage;
            // Clamped again because pages or bounds may have changed during the animation.
            mCurrentPage = validateNewPage(mNextPage);
            mNextPage = INVALID_PAGE;
            notifyPageSwitchListener(previousPage);

            // If a finger is still dragging, the transition is left open for the drag to end.
            if (!mIsBeingDragged) {
                pageEndTransition();
            }
        } else {
            Logger.dbg("SimplePagedView", "computeScrollHelper() do nothing when come here");
        }
        return false;
    }

    /**
     * Modify the scroll value of each page.
     *
     * @param pageScrolls pagescrolls
     * @param childrenLayoutChanged childrenlayout changed or not
     * @param scrollLogic scroll logic
     * @return true if there is a change
     */
    protected boolean getPageScrolls(final int[] pageScrolls, final boolean childrenLayoutChanged,
        final ComputePageScrollsLogic scrollLogic) {
        // Walks the included children in visual order, RTL from the last index, adding each
        // child's size, mPageSpacing and getChildGap to a running position, and writes each
        // child's offset at its own index.
        if (pageScrolls == null) {
            return false;
        }
        final int childCount = getChildCount();
        boolean hasAdjustedScroll = false;

        // LTR walks indexes 0..childCount-1; RTL walks childCount-1 down to 0, so the visually
        // first page is always visited first.
        final int START = mIsRtl ? (childCount - 1) : 0;
        final int END = mIsRtl ? -1 : childCount;
        final int DELTA = mIsRtl ? -1 : 1;

        // Screen centre and start and end offsets come from the handler and account for insets.
        int screenCenter = mOrientationHandler.getCenterForPage(this, mInsets);
        final int scrollStart = mOrientationHandler.getScrollOffsetStart(this, mInsets);
        int pageScroll = scrollStart;
        int scrollEnd = mOrientationHandler.getScrollOffsetEnd(this, mInsets);

        for (int i = START; i != END; i += DELTA) {
            View child = getPageAt(i);
            // Excluded children get no new value; their slot keeps whatever it held, 0 in a new
            // array.
            if (scrollLogic == null || !scrollLogic.shouldIncludeView(child)) {
                continue;
            }

            // The running position decides where the handler places the child when bounds are
            // measured.
            PagedOrientationHandler.ChildBounds bounds =
                mOrientationHandler.getChildBounds(child, pageScroll, screenCenter,
                    childrenLayoutChanged);
            int measuredSize = bounds.getPrimaryDimension();
            int checkPageScroll;
            // RTL offset is the running position relative to the start. LTR offset is how far the
            // child's end passes the end offset, floored at 0; for example, an end of 2000 against
            // an end offset of 1000 gives 1000.
            if ((mIsRtl)) {
                checkPageScroll = pageScroll - scrollStart;
            } else {
                checkPageScroll = Math.max(0, bounds.getChildPrimaryEnd() - scrollEnd);
            }
            // Only real changes count, so onLayout re-aligns the current page only when an offset
            // moved.
            if (pageScrolls[i] != checkPageScroll) {
                hasAdjustedScroll = true;
                pageScrolls[i] = checkPageScroll;
            }
            // Advances by the page size reported by the bounds.
            pageScroll += measuredSize + mPageSpacing + getChildGap();
        }
        return hasAdjustedScroll;
    }

    /**
     * Hook that only logs here; onLayout calls it last, after offsets and bounds are set.
     */
    protected void layoutChildren(final ComputePageScrollsLogic scrollLogic) {
        Logger.verbose("layoutChildren");
    }

    /**
     * Jumps to the current page's offset, or 0 if the index is invalid. The scroller is started at
     * that position and force-finished so its position matches, which also clears mNextPage and
     * ends any transition.
     */
    protected void updateCurrentPageScroll() {
        // Set the scroll to the current page scroll
        int newX = (mCurrentPage >= 0 && mCurrentPage < getPageCount()) ?
            getScrollForPage(mCurrentPage) : 0;
        mOrientationHandler.set(this, PagedOrientationHandler.VIEW_SCROLL_TO, newX);
        mOrientationHandler.scrollerStartScroll(mScroller, newX);
        forceFinishScroller();
    }

    /**
     * Passes INVALID_PAGE as previous page, so the listener is told the page that was current
     * before the call.
     */
    public void setCurrentPage(int currentPage) {
        setCurrentPage(currentPage, INVALID_PAGE);
    }

    /**
     * Stops any animation and clears the pending target, then jumps to the validated page. The
     * listener is notified even when the page is unchanged.
     */
    public void setCurrentPage(int currentPage, int previousPage) {
        if (!mScroller.isFinished()) {
            abortScrollerAnimation(true);
        }
        // don't introduce any checks like mCurrentPage == currentPage here;
        // if we change
        // pages, we should notify all listeners.

        // pages does not exist, we abort early
        if (getChildCount() == 0) {
            // Leaves mCurrentPage untouched when empty, since there is no valid index to clamp to.
            return;
        }

        // An explicit previous page is reported instead of the current page.
        int bakPreviousPage = previousPage != INVALID_PAGE ? previousPage : mCurrentPage;
        mCurrentPage = validateNewPage(currentPage);
        updateCurrentPageScroll();
        notifyPageSwitchListener(bakPreviousPage);
        invalidate();
    }

    /**
     * Pages are exactly the child views, so GONE children count here too.
     */
    public int getPageCount() {
        return getChildCount();
    }

    /**
     * 270 ms while past a bound, otherwise 750 ms.
     */
    protected int getPageSnapDuration() {
        return isInOverScroll() ? TAP_TIME : 750;
    }

    /**
     * Uses the real scroll position, not the unbounded one.
     */
    protected boolean isInOverScroll() {
        int primaryScroll = mOrientationHandler.getPrimaryScroll(this);
        return primaryScroll > mMaxScroll || primaryScroll < mMinScroll;
    }

    /**
     * Returns 0 for indexes outside mPageScrolls, including before the first layout and for -1.
     */
    public int getScrollForPage(int index) {
        return mPageScrolls != null && index < mPageScrolls.length && index >= 0 ? mPageScrolls[index]
            : 0;
    }

    /**
     * Snap to a page with a duration derived from the velocity.
     *
     * @param whichPage which page
     * @param velocity velocity
     * @return true if the page has to be scrolled
     */
    protected boolean snapToPageWithVelocity(int whichPage, int velocity) {
        // Releases slower than mMinFlingVelocity use the fixed 750 ms; faster ones get a duration
        // from distance and speed, with the distance measured from the unbounded scroll.
        int bakWhichPage = validateNewPage(whichPage);
        int halfScreenSize = mOrientationHandler.getMeasuredSize(this) / 2;
        int delta = getScrollForPage(bakWhichPage) - getUnboundedScroll();
        if (Math.abs(velocity) < mMinFlingVelocity) {
            return snapToPage(bakWhichPage, 750);
        }
        return snapToPage(bakWhichPage, delta, snapDurationCalculation(halfScreenSize, velocity, delta));
    }

    /**
     * Duration scales the remaining distance (in half-screens) by the speed. For example, half
     * size 540 and delta 540 give ratio 0.5, influence 0, distance 540; if getMaxValue yields
     * 6000, 540 / 6000 * 1000 = 90, times 4 gives 360 ms.
     */
    protected int snapDurationCalculation(int halfScreenSize, int velocity, int delta) {
        // Ratio of the delta to the full view size, capped at 1.
        float distanceRatio = Math.min(1f, 1.0f * Math.abs(delta) / (2 * halfScreenSize));
        // The influence term adds between about -0.23 and +0.23, so the effective distance stays
        // between about 0.77 and 1.23 half-screens.
        float distance = halfScreenSize * (distanceInfluenceForSnapDuration(
            distanceRatio) + 1.0f);
        float absVelocity = Math.abs((float) velocity);

        // The speed is divided after comparing it with mMinSnapVelocity through
        // DataProcessUtil.getMaxValue; the result is scaled to ms and multiplied by 4.
        return Math.round(Math.abs(distance / DataProcessUtil.getMaxValue(mMinSnapVelocity, absVelocity))
            * 1000) * 4;
    }

    /**
     * Maps a ratio in 0..1 onto a sine curve centred at 0.5, so the result is 0 for a half-screen
     * move and grows in sign toward either end.
     */
    private float distanceInfluenceForSnapDuration(float inputValue) {
        final float influencedRatio = 0.5f;
        float inputRatio = inputValue - influencedRatio;
        // 0.3 * PI / 2
        double influencedValue = inputRatio * 0.4712389167638204;
        return (float) Math.sin((float) influencedValue);
    }

    /**
     * Snap to a page smoothly.
     *
     * @param index index
     * @return snapToPage(index, 750);
     */
    public boolean snapToPage(int index) {
        return snapToPage(index, 750);
    }

    /**
     * Snap to a page smoothly.
     *
     * @param index index
     * @param duration duration
     * @return snapToPage(index, duration, false, null);
     */
    public boolean snapToPage(int index, int duration) {
        return snapToPage(index, duration, false, null);
    }

    /**
     * Snap to a page by the given scroll distance.
     *
     * @param whichPage whitch page
     * @param delta delta
     * @param duration duration
     */
    protected boolean snapToPage(int whichPage, int delta, int duration) {
        return snapToPage(whichPage, delta, duration, false, null);
    }

    /**
     * Snap to a page.
     *
     * @param whichPage target page
     * @param duration scroll duration
     * @param immediate 默认false
     * @param interpolator scroller 插值器
     */
    protected boolean snapToPage(int whichPage, int duration, boolean immediate,
        Interpolator interpolator) {
        // distance get with finalScroll - unboundedScroll
        int bakWhichPageDis = validateNewPage(whichPage);
        // Distance is measured from the unbounded scroll, so an overscrolled view animates back
        // smoothly instead of jumping to the bound first.
        return snapToPage(bakWhichPageDis, getScrollForPage(bakWhichPageDis) - getUnboundedScroll(), duration,
            immediate, interpolator);
    }

    /**
     * Snap to a page by the given scroll distance.
     *
     * @param whichPage target page
     * @param delta scroll distance
     * @param duration scroll duration
     * @param immediate 默认false
     * @param interpolator scroller 插值器
     */
    protected boolean snapToPage(int whichPage, int delta, int duration, boolean immediate,
        Interpolator interpolator) {
        // Before the first layout, offsets are not known yet, so the page is set directly and
        // false is returned.
        if (mIsFirstLayout) {
            setCurrentPage(whichPage);
            return false;
        }

        // Set before the scroller starts so the indicator, through getNextPage, already shows the
        // target.
        mNextPage = validateNewPage(whichPage);
        awakenScrollBars(duration);
        // immediate forces a zero duration.
        if (immediate) {
            duration = 0;
        } else if (duration == 0) {
            // A zero duration without immediate becomes 1 ms per pixel; for example, a delta of
            // 300 runs for 300 ms.
            duration = Math.abs(delta);
        }

        // A zero-length animation does not open a transition.
        if (duration != 0) {
            pageBeginTransition();
        }

        // Abort with false keeps the mNextPage just set.
        if (!mScroller.isFinished()) {
            abortScrollerAnimation(false);
        }

        // A null interpolator falls back to the default.
        mScroller.setInterpolator(interpolator != null ? interpolator : mDefaultInterpolator);
        // Starts at the unbounded position, matching how delta was measured.
        mScroller.startScroll(getUnboundedScroll(), delta, duration);

        updatePageIndicator();
        // An immediate snap drives computeScroll at once and ends the transition without waiting
        // for a frame.
        if (immediate) {
            computeScroll();
            pageEndTransition();
        }
        invalidate();
        // False when the view is already at the target; the snap still runs in that case.
        return Math.abs(delta) > 0;
    }

    /**
     * Uses the current real scroll position.
     */
    public int getPageNearestToCenterOfScreen() {
        return getPageNearestToCenterOfScreen(mOrientationHandler.getPrimaryScroll(this));
    }

    /**
     * Compares each page's centre (its start plus half its size) with the given position plus half
     * the view size. Ties keep the lower index, and -1 is returned when there are no children.
     */
    private int getPageNearestToCenterOfScreen(int currentPos) {
        int minDistanceFromScreenCenter = Integer.MAX_VALUE;
        int minDistanceFromScreenCenterIndex = -1;
        // Scroll position of the screen centre in the same coordinates as child offsets.
        int currentPosWithMiddleScreenSize =
            currentPos + mOrientationHandler.getMeasuredSize(this) / 2;
        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            int distanceFromScreenCenter = getDisplacementFromScreenCenter(i,
                currentPosWithMiddleScreenSize);
            int absoluteDistanceFromCenter = Math.abs(distanceFromScreenCenter);
            if (absoluteDistanceFromCenter < minDistanceFromScreenCenter) {
                minDistanceFromScreenCenter = absoluteDistanceFromCenter;
                minDistanceFromScreenCenterIndex = i;
            }
        }
        return minDistanceFromScreenCenterIndex;
    }

    /**
     * Signed distance from the child's centre to the screen centre.
     */
    private int getDisplacementFromScreenCenter(int childIndex,
        int currentPosWithMiddleScreenSize) {
        final View child = getPageAt(childIndex);
        final int halfChildSize = mOrientationHandler.getMeasuredSize(child) / 2;
        int offset = getChildOffset(childIndex) + halfChildSize;
        return offset - currentPosWithMiddleScreenSize;
    }

    /**
     * Used on cancel and when no page change is chosen; the duration is shorter when overscrolled.
     */
    protected void snapToDestination() {
        int pageIndex = getPageNearestToCenterOfScreen();
        snapToPage(pageIndex, getPageSnapDuration());
    }

    /**
     * Out-of-range indexes give 0 instead of failing on a missing child.
     */
    protected int getChildOffset(int index) {
        if (index < 0 || (index > getChildCount() - 1)) {
            return 0;
        }
        View child = getPageAt(index);
        return mOrientationHandler.getChildStart(child);
    }

    /**
     * Subclasses receive the page that was current before the switch; the version here only
     * refreshes the indicator.
     */
    protected void notifyPageSwitchListener(int previousPage) {
        // reset must update PageIndicator
        updatePageIndicator();
    }

    /**
     * Uses the system touch slop at its normal scale.
     */
    protected void determineScrollingStart(MotionEvent ev) {
        determineScrollingStart(ev, 1.0f);
    }

    /**
     * Starts a drag once the active pointer moves further than the scaled touch slop along the
     * primary axis. It passes only the distance beyond the slop, signed, to
     * onScrollInteractionBegin.
     */
    protected void determineScrollingStart(MotionEvent event, float touchSlopScale) {
        if (event == null) {
            return;
        }

        // Disallow scrolling if we don't have a valid pointer index
        final int pointerIndex = event.findPointerIndex(mActivePointerId);
        // A missing active pointer cannot start a drag.
        if (pointerIndex == INVALID_POINTER) {
            return;
        }

        final float primaryDirection = mOrientationHandler.getPrimaryDirection(event, pointerIndex);
        // Measured from the last consumed position, which before a drag is the down point.
        final int diff = (int) Math.abs(primaryDirection - mLastMotion);
        // For example, slop 24 and scale 1.5 give 36 px.
        final int touchSlop = Math.round(touchSlopScale * mTouchSlop);

        // Movement exactly equal to the slop does not start a drag.
        boolean isMoved = diff > touchSlop;
        if (!isMoved) {
            return;
        }

        // For example, slop 24 and movement 30 leave 6; the sign follows the direction of the
        // move.
        final int xDiff = diff - touchSlop;
        final int delta = Float.compare(primaryDirection, mLastMotion) < 0 ? -xDiff : xDiff;
        // From here on, onInterceptTouchEvent returns true on every move.
        mIsBeingDragged = true;
        mTotalMotion += Math.abs(mLastMotion - primaryDirection);
        // mLastMotion jumps to the current point, so the slop distance is never scrolled; only
        // later movement moves the pages.
        mLastMotion = primaryDirection;
        mLastMotionRemainder = 0;
        onScrollInteractionBegin(delta, event);

        pageBeginTransition();
        // Stops parent views from taking the gesture once paging has begun.
        requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Strictly greater, so a speed equal to the threshold is not a fling.
     */
    protected boolean shouldFlingForVelocity(int velocity) {
        return (float) Math.abs(velocity) > mFlingThresholdVelocity;
    }

    /**
     * The flag check makes onPageEndTransition run once, however many paths try to end the same
     * transition.
     */
    protected void pageEndTransition() {
        if (mIsPageInTransition) {
            mIsPageInTransition = false;
            onPageEndTransition();
        }
    }

    /**
     * Clears the overscroll flag and runs the pending callback once, clearing it first...
     */
    protected void onPageEndTransition() {
        mIsInOverScroll = false;

        // The callback is cleared after it runs, so it cannot fire for a later transition.
        if (mOnPageTransitionEndCallback != null) {
            mOnPageTransitionEndCallback.run();
            mOnPageTransitionEndCallback = null;
        }
    }

    /**
     * Hook that only logs here; called when a drag begins or grabs a running scroll.
     */
    protected void onScrollInteractionBegin() {
        Logger.verbose("onScrollInteractionBegin");
    }

    /**
     * The overload receives the slop-trimmed delta and the event; here it ignores both and calls
     * the plain hook.
     */
    protected void onScrollInteractionBegin(float deltaX, MotionEvent ev) {
        onScrollInteractionBegin();
    }

    /**
     * Hook that only logs here; called after up and after a cancel that ended a drag.
     */
    protected void onScrollInteractionEnd() {
        Logger.verbose("onScrollInteractionEnd");
    }

    /**
     * Decides whether a touch grabs a running scroll. For example, mPageSlop 48 gives 16 px
     * (integer division): a scroll with less than 16 px left counts as finished.
     */
    protected void updateIsBeingDraggedOnTouchDown() {
        // Remaining distance between the scroller's position and its end.
        final int finalPos = Math.abs(mScroller.getFinalPos() - mScroller.getCurrPos());
        final boolean finishedScrolling =
            (mScroller.isFinished()) || (finalPos < mPageSlop / 3);

        // A nearly finished paged scroll is completed at once, so the touch starts from a settled
        // page instead of mid-animation.
        if (finishedScrolling) {
            mIsBeingDragged = false;
            // In free scroll the scroller is left to finish on its own.
            if (!mScroller.isFinished() && !mIsFreeScroll) {
                setCurrentPage(getNextPage());
                pageEndTransition();
            }
        } else {
            mIsBeingDragged = true;
        }
    }

    /**
     * Marks getNextPage, so during a snap the indicator already shows the target.
     */
    private void updatePageIndicator() {
        if (mPageIndicator == null) {
            return;
        }
        mPageIndicator.setActiveMarker(getNextPage());
    }

    /**
     * First moves the page until its offset is inside the scroll bounds, then clamps the index
     * into 0..pageCount-1.
     */
    private int validateNewPage(int cachedPageNum) {
        return AnimationUtil.boundToRange(ensureWithinScrollBounds(cachedPageNum), 0,
            getPageCount() - 1);
    }

    /**
     * The tracker is obtained lazily and kept until resetTouchState or a pointer-up releases it.
     */
    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /**
     * Clears drag state and the active pointer so the next gesture starts clean.
     */
    private void resetTouchState() {
        releaseVelocityTracker();
        mIsBeingDragged = false;
        mActivePointerId = INVALID_POINTER;
    }

    /**
     * Set to null after recycling so acquireVelocityTrackerAndAddMovement obtains a new one.
     */
    private void releaseVelocityTracker() {
        if (mVelocityTracker == null) {
            return;
        }
        mVelocityTracker.clear();
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * Only acts when the lifted pointer was the active one; another finger lifting changes
     * nothing.
     */
    private void onSecondaryPointerUp(MotionEvent event) {
        int actionIndex = event.getActionIndex();
        if (event.getPointerId(actionIndex) == mActivePointerId) {
            // Pick a new pointer to pick up the slack.
            final int newActionIndex = actionIndex == 0 ? 1 : 0;
            // The new pointer's position becomes both the down and the last point, so the pages do
            // not jump by the gap between the two fingers.
            mLastMotion = mDownMotionPrimary = mOrientationHandler.getPrimaryDirection(event,
                newActionIndex);
            mLastMotionRemainder = 0;
            mActivePointerId = event.getPointerId(newActionIndex);
            // The old samples belong to the lifted pointer, so they are discarded.
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    /**
     * Steps the page toward the range while its offset lies outside the bounds. A step that does
     * not move the offset closer stops the search, which also catches running off the end of the
     * array, where offsets read as 0.
     */
    private int ensureWithinScrollBounds(int finalPage) {
        final int BACK_PAGE_DELTA = mIsRtl ? 1 : -1;
        final int FORWARD_PAGE_DELTA = -BACK_PAGE_DELTA;

        // For example, with offsets 0, 1000, 2000, 3000 and mMaxScroll 2000, page 3 (3000) steps
        // back to page 2 (2000) and stops.
        int finalPageScroll = getScrollForPage(finalPage);

        // if the final page scroll is less than min scroll (scroll left),
        // fail safe to closer page and validate that scroll asserting that
        // is greater than min scroll
        while (finalPageScroll < mMinScroll) {
            // Forward means the direction of growing offsets, which is +1 in LTR and -1 in RTL.
            finalPage += FORWARD_PAGE_DELTA;
            int newFinalPageScroll = getScrollForPage(finalPage);

            // If the offset fails to grow, the loop stops instead of stepping forever.
            if (newFinalPageScroll <= finalPageScroll) {
                Logger.err("SimplePagedView", "validateNewPage: failed to find a finalPage > mMinScrollX");
                finalPageScroll = newFinalPageScroll;
                break;
            }

            finalPageScroll = newFinalPageScroll;
        }

        // if the final page scroll is greater than the max scroll (scroll
        // right),
        // fail safe to closer page and validate that scroll asserting that
        // is less than max scroll
        while (finalPageScroll > mMaxScroll) {
            // Back means the direction of shrinking offsets.
            finalPage += BACK_PAGE_DELTA;
            int newFinalPageScroll = getScrollForPage(finalPage);

            // Stops if the offset fails to shrink.
            if (newFinalPageScroll >= finalPageScroll) {
                // we can't find page with smaller scroll that we are actually
                // scrolling to
                Logger.err("SimplePagedView", "validateNewPage: failed to find a finalPage < mMaxScrollX");
                break;
            }

            finalPageScroll = newFinalPageScroll;
        }

        return finalPage;
    }

    /**
     * With true it also clears the target and ends the transition; with false mNextPage is kept,
     * so the next computeScroll commits it.
     */
    private void abortScrollerAnimation(boolean isUpdateNextPage) {
        // Freeze at the current destination
        mScroller.abortAnimation();

        if (isUpdateNextPage) {
            mNextPage = -1;
            pageEndTransition();
        }
    }

    /**
     * Keeps the indicator's marker count equal to the child count after each add or remove.
     */
    private void dispatchPageCountChanged() {
        if (mPageIndicator != null) {
            mPageIndicator.setMarkersCount(getChildCount());
        }
        invalidate();
    }

    /**
     * Leaves the scroller at its current position, clears the target and ends the transition, all
     * synchronously.
     */
    private void forceFinishScroller() {
        mScroller.forceFinished(true);
        mNextPage = -1;
        pageEndTransition();
    }

    /**
     * Page index equals child index.
     */
    public View getPageAt(int index) {
        return getChildAt(index);
    }

    /**
     * Must run after mPageScrolls is updated, because computeMaxScroll reads it.
     */
    protected void updateMinAndMaxScrollX() {
        mMinScroll = computeMinScroll();
        mMaxScroll = computeMaxScroll();
    }

    /**
     * The lower bound is always 0 here.
     */
    protected int computeMinScroll() {
        return 0;
    }

    /**
     * getPageScrolls gives the largest offset to the last child in LTR and to child 0 in RTL, so
     * that offset becomes the upper bound; it is 0 with no children.
     */
    protected int computeMaxScroll() {
        int childCount = getChildCount();
        if (childCount > 0) {
            return getScrollForPage(mIsRtl ? 0 : childCount - 1);
        } else {
            return 0;
        }
    }

    /**
     * Extra gap per page in getPageScrolls; 0 here.
     */
    protected int getChildGap() {
        return 0;
    }

    /**
     * Hook that only logs here; runs at the end of a down seen during interception.
     */
    protected void doActionInterceptDown(MotionEvent ev) {
        Logger.verbose("doActionInterceptDown");
    }

    /**
     * Hook that only logs here; runs when an intercepted gesture ends, before touch state is
     * reset.
     */
    protected void doActionInterceptUp() {
        Logger.verbose("doActionInterceptUp");
    }

    /**
     * Decides spring-back in free scroll. At or past mMaxScroll it springs back unless a fling has
     * the backward flag false; at or below mMinScroll it springs back unless a fling has the
     * backward flag true. For example, in LTR at mMaxScroll, a leftward fling, with negative
     * velocity, springs back.
     */
    private boolean isSnapToFinalPos(int currentScroll, boolean isCheckMovingBackwardByVelocity, boolean isFling) {
        if (currentScroll >= mMaxScroll && (isCheckMovingBackwardByVelocity || !isFling)) {
            return true;
        }
        return currentScroll <= mMinScroll && !(isCheckMovingBackwardByVelocity && isFling);
    }

    /**
     * The pending target wins over the committed page, so callers see where the view is heading.
     */
    public int getNextPage() {
        return (mNextPage != INVALID_PAGE) ? mNextPage : mCurrentPage;
    }

    /**
     * Hook over mUnboundedScroll; snaps measure and start from it.
     */
    protected int getUnboundedScroll() {
        return mUnboundedScroll;
    }

    /**
     * Returned value is passed to the handler's child bounds lookup for every page in onLayout.
     */
    protected boolean isNeedLayoutChildrenWhenGetScrolls() {
        return true;
    }

    /**
     * Only sets the flag; nothing runs at the start of a transition.
     */
    protected void pageBeginTransition() {
        if (!mIsPageInTransition) {
            mIsPageInTransition = true;
        }
    }

    /**
     * This method set the Orientation. The default assignment is Portrait.
     *
     * @param handler PagedOrientationHandler.PORTRAIT / LANDSCAPE / SEASCAPE
     */
    public void setOrientationHandler(PagedOrientationHandler handler) {
        // A null handler is ignored. Page offsets are not recomputed here; they follow the new
        // handler at the next layout.
        if (handler == null) {
            return;
        }
        mOrientationHandler = handler;
    }

    /**
     * PagedView decide whether to include a view during a scroll.
     *
     */
    public interface ComputePageScrollsLogic {
        /**
         * Determine if a view should be considered for the purposes of scrolling.
         *
         * @param view view to check
         *
         * @return true if the view should be considered in the scroll, false otherwise.
         */
        boolean shouldIncludeView(View view);
    }
}
