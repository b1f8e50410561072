/*
 * Lays out child pages in a row along the orientation handler's primary axis and turns drags,
 * flings, mouse wheel, focus moves and accessibility actions into scrolls that settle on one page
 * or panel group. Touch goes from onInterceptTouchEvent, which starts scrolling once motion passes
 * the slop, to onTouchEvent, which moves the view and on lift picks a target from distance and
 * velocity. snapToPage hands the motion to a page-slide animation or to mScroller, which
 * computeScroll steps once per drawn frame until mNextPage is committed to mCurrentPage. Cached
 * offsets and page scrolls must be reset whenever pages, spacing or layout scale change.
 */
package com.huawei.android.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.huawei.android.launcher.abilityform.AbilityFormViewRefreshUtils;
import com.huawei.android.launcher.abilityform.AbilityReleaseAndRestoreUtil;
import com.huawei.android.launcher.accessbilityutils.DragViewStateAnnouncer;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.animutils.AnimationHelper;
import com.huawei.android.launcher.animutils.DynamicAnimationHelper;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.PageSlideAnimation;
import com.huawei.android.launcher.animutils.RtFloatViewManager;
import com.huawei.android.launcher.cardfolder.CardFolderWorkspace;
import com.huawei.android.launcher.download.DownloadAppWidgetHostView;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.animation.FoldAnimationManager;
import com.huawei.android.launcher.monitor.LauncherMonitor;
import com.huawei.android.launcher.monitor.TouchMonitor;
import com.huawei.android.launcher.productivity.ProductivityDeskFocusHelper;
import com.huawei.android.launcher.productivity.report.ProductivityReporter;
import com.huawei.android.launcher.productivity.utilities.ProductivityAnimationUtilities;
import com.huawei.android.launcher.productivity.utilities.ProductivityFocusUtilities;
import com.huawei.android.launcher.quickstep.BackgroundExtraOffsetHelper;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.report.DragIconReporter;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.define.MinMaxPair;
import com.huawei.android.launcher.utils.external.LogPowerUtils;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.system.SystemTraceHelper;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutAnimationUtil;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwtransition.interpolator.CubicBezierInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * An abstraction of a View that scrolls through its children a page at a time.
 */
public abstract class PagedView extends ViewGroup {
    /**
     * Value of mNextPage while no snap is pending; computeScrollHelper commits a new current page
     * only while mNextPage holds a real index, and getNextPage falls back to mCurrentPage on it.
     */
    public static final int INVALID_PAGE = -1;
    /**
     * Includes every page that exists and is not gone.
     */
    public static final ComputePageScrollsLogic SIMPLE_SCROLL_LOGIC = view -> {
        if (view == null) {
            return false;
        }
        return view.getVisibility() != View.GONE;
    };
    public static final int REORDERING_DROP_REPOSITION_DURATION = 200;
    private static final String TAG = "PagedView ";
    private static final int ANIM_TAG_KEY = 100;
    private static final int DEFAULT_VIEW_INDEX = -1;
    private static final int DIVIDER = 2;
    /**
     * Multiplied by the display density in the constructor to get the smart-slide fling threshold:
     * density 3.0 gives 480, then scaled by 1.5 to 720 px/s.
     */
    private static final float DPI_TO_PIXELS = 160.0f;
    protected static final int INVALID_POINTER = -1;
    /**
     * Fills the offset caches to mean "not computed yet"; a lookup that finds this value computes
     * the offset again instead of returning it.
     */
    protected static final int INVALID_OFFSET = -1;
    /**
     * Fraction of the page size a lift must have travelled before a fling against the move can
     * count as returning to the original page; for a 1080 px page that is 356.4 px.
     */
    protected static final float RETURN_TO_ORIGINAL_PAGE_THRESHOLD = 0.33f;
    /**
     * Fraction of the page size that counts as moving far enough to change page without a fling;
     * for a 1080 px page the finger must travel more than 432 px.
     */
    protected static final float SIGNIFICANT_MOVE_THRESHOLD = 0.4f;
    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;
    /**
     * Set on down when the touch lands in the margin beside the current page (hitsPreviousPage or
     * hitsNextPage); a lift without scrolling then moves one page that way.
     */
    protected static final int TOUCH_STATE_PREV_PAGE = 2;
    protected static final int TOUCH_STATE_NEXT_PAGE = 3;
    /**
     * Set by onStartReordering while a page is dragged to a new position; move and up events then
     * track the finger instead of scrolling.
     */
    public static final int TOUCH_STATE_REORDERING = 4;
    /**
     * Total absolute finger travel, in pixels, that a gesture must exceed before its velocity can
     * make it a fling.
     */
    protected static final int MIN_LENGTH_FOR_FLING = 25;
    /**
     * Below this speed in px/s, snapToPageWithVelocity treats the lift as a plain page advance and
     * uses the fixed snap duration.
     */
    protected static final int MIN_FLING_VELOCITY = 250;
    protected static final int INDICATOR_FADE_IN_DURATION = 150;
    protected static final int INDICATOR_FADE_OUT_DURATION = 1000;
    protected static final int INDICATOR_FLASH_DURATION = 2000;
    /**
     * Divides System.nanoTime so mSmoothingTime is kept in seconds.
     */
    protected static final float NANOTIME_DIV = 1000.0f * 1000.0f * 1000.0f;
    /**
     * Lower bound applied to the lift velocity in getAppropriatedVelocity, so slow flings do not
     * produce very long snap durations.
     */
    protected static final int MINIMUM_SNAP_VELOCITY = Settings.getMinimumSnapVelocity();
    protected static final int TRANSITION_DURATION = 350;
    /**
     * Upper bound for the lift velocity in getAppropriatedVelocity and the top of the velocity
     * range in the smart-slide duration and curve formulas.
     */
    protected static final int MAXIMUM_SNAP_VELOCITY = Settings.getMaximumSnapVelocity();
    // Parameters of the distance based snap model
    private static final float LENGTH_MODEL_CONTROL_POINT_1Y = 0.0f;
    private static final float LENGTH_MODEL_CONTROL_POINT_1X = 0.3f;
    private static final float LENGTH_MODEL_CONTROL_POINT_2X = 0.2f;
    private static final float LENGTH_MODEL_CONTROL_POINT_2Y = 1.0f;
    private static final float LENGTH_MODEL_GET_TIME_CONSTANT = 260.0f;
    private static final float LENGTH_MODEL_GET_TIME_MULTIPLE_FACTOR = 100.0f;
    // Parameters of the velocity based snap model
    private static final float VELOCITY_MODEL_CONTROL_POINT_2Y = 1.0f;
    private static final float VELOCITY_MODEL_CONTROL_POINT_2X = 0.25f;
    /**
     * endReordering arms the post-reordering runnable with this count;
     * onPostReorderingAnimationCompleted runs it when the count reaches zero, so with 1 the first
     * completed animation ends reordering.
     */
    private static final int NUM_ANIMATIONS_RUNNING_BEFORE_ZOOM_OUT = 1;
    /**
     * Duration in milliseconds of the translation that slides neighbouring pages into place after
     * a side-page hover switch.
     */
    private static final int REORDERING_REORDER_REPOSITION_DURATION = 300;
    /**
     * Milliseconds a dragged page must hover over another visible page before the pages are
     * swapped.
     */
    private static final int REORDERING_SIDE_PAGE_HOVER_TIMEOUT = 500;
    /**
     * Snap duration for a mouse-wheel page change when TouchMonitor allows scroll-back; otherwise
     * the mouse path uses 0 and jumps.
     */
    private static final int TRANSITION_DURATION_MOUSE = 300;
    /**
     * Codes kept in mScrollDirCycleScroll and passed as the direction of snapToPageWithVelocity;
     * the two cyclic codes make the snap cross the wrap between first and last page.
     */
    private static final int SCROLL_NORMAL = 0;
    private static final int SCROLL_FROM_FIRST_TO_LAST = 1;
    private static final int SCROLL_FROM_LAST_TO_FIRST = 2;
    /**
     * These velocity-model values shape the cubic Bezier built in setInterpolator(float, float,
     * float): the first control x falls from 0.3 at the fling threshold to 0 at maximum velocity,
     * and the first control y is capped at 0.6.
     */
    private static final float VELOCITY_MODEL_GET_1X_FACTOR2 = 2.0f;
    private static final float VELOCITY_MODEL_GET_1X_FACTOR1 = 0.3f;
    private static final float VELOCITY_MODEL_GET_TIME_RELATED_VELOCITY = 60.0f;
    private static final float VELOCITY_MODEL_GET_TIME_RELATED_WIDTH = 50.0f;
    private static final float VELOCITY_MODEL_GET_TIME_CONSTANT = 240.0f;
    private static final float VELOCITY_MODEL_MAX_1Y = 0.6f;
    /**
     * The smart-slide fling threshold is density times 160 times this factor; the default below is
     * used when density is not positive.
     */
    private static final float PAGE_SNAP_FLING_VELOCITY_FACTOR = 1.5f;
    private static final float PAGE_SNAP_FLING_VELOCITY_DEFAULT = 600;
    /**
     * During a drag, once the view's scaleX is below 1.4 mIsUseScaleDeltaX is cleared and stays
     * cleared until the next down.
     */
    private static final float MIN_SCALE_DELTAX = 1.4f;
    /**
     * With 2, accelerated overscroll reaches its full effect when the finger has gone half a
     * screen past the edge.
     */
    private static final float OVERSCROLL_ACCELERATE_FACTOR = 2;
    /**
     * Damped overscroll is clamped to this fraction of the screen size, so at most 14% of the
     * screen shows past an edge.
     */
    private static final float OVERSCROLL_DAMP_FACTOR = 0.14f;
    /**
     * Read once at class load; when true, lift handling uses the density-based fling threshold and
     * the smart-slide durations and curves.
     */
    private static final boolean LAUNCHER_OPTIMIZATION_PROPERTIES = SystemPropertiesEx.getBoolean(
            "launcher_smartslider_optimization_enable", false);

    /**
     * Used by getPageScrolls to centre pages vertically and to find the scroll start; getInsets
     * returns this same object.
     */
    protected final Rect mInsets = new Rect();
    /**
     * Indicator paddings come from styled attributes and shrink the track in
     * updateScrollIndicatorPosition.
     */
    private final int mScrollIndicatorPaddingLeft;
    private final int mScrollIndicatorPaddingRight;
    /**
     * Default duration of snapToPage and the base that the velocity paths scale by
     * mSnapToPageDurationFactor.
     */
    public final int mPageSnapAnimDuration;

    /**
     * layoutChild moves every page up by this many pixels, at both its top and bottom edge.
     */
    public int mCellLayoutExtraMargin;
    /**
     * Page the view rests on; most paths change it through setCurrentPageDirectly so
     * updateTransitionScrollX sees the change, though scrollTo assigns it directly when clamped at
     * the left bound.
     */
    @ViewDebug.ExportedProperty(category = "launcher") protected int mCurrentPage;
    /**
     * State of a second-finger scroll while an item is being dragged, owned by
     * scrollScreenInDraggingMode.
     */
    protected MultiPointerTouch mMultiPointerTouch = new MultiPointerTouch();
    /**
     * Per-page offset caches filled lazily by getChildOffset and getRelativeChildOffset and reset
     * to INVALID_OFFSET by invalidateCachedOffsets; the layout-scale array replaces mChildOffsets
     * while mLayoutScale is not 1.
     */
    protected int[] mChildOffsets;
    protected int[] mChildRelativeOffsets;
    protected int[] mChildOffsetsWithLayoutScale;
    /**
     * Resting scroll position for each page as computed by getPageScrolls; refreshed on each
     * layout and read through getScrollForPage.
     */
    protected int[] mPageScrolls;
    /**
     * One flag per page: true means the page content was cleared and syncPageItems must reload it;
     * loadAssociatedPages reads the entry of each Page child by index, so the list must have that
     * many entries first.
     */
    protected ArrayList<Boolean> mDirtyPageContent;
    /**
     * One of the TOUCH_STATE constants; it decides whether intercept takes the gesture and what up
     * and move events do.
     */
    @ViewDebug.ExportedProperty(category = "launcher") protected volatile int mTouchState = TOUCH_STATE_REST;
    /**
     * Created by endReordering and run once by onPostReorderingAnimationCompleted, which then
     * drops it.
     */
    private Runnable mPostReorderingPreZoomInRunnable;
    /**
     * Created at the first drag when TalkBack is on and cleared on up; while set,
     * announceCurrentPageDrag stays silent and page moves are announced through it.
     */
    private DragViewStateAnnouncer mDragViewStateAnnouncer;
    /**
     * Last requested scroll before clamping or overscroll damping; scroller animations start from
     * it and snap deltas are measured against it, and with cyclic scrolling it wraps.
     */
    protected int mUnboundedScrollX;
    protected int mTransitionScrollX;
    /**
     * Scratch [left, right] pair reused by dispatchDraw, hover handling and startReordering so no
     * array is allocated per frame.
     */
    protected int[] mTempVisiblePagesRange = new int[2];
    /**
     * Logical scroll including the overscroll amount, while the view's real scroll stays at the
     * bound.
     */
    protected int mOverScrollX;
    /**
     * Multiplies every scaled page size; moving it to or from 1 also switches which offset cache
     * getChildOffset reads.
     */
    protected float mLayoutScale = 1.0f;
    /**
     * Set by performLongClick so the following up is not treated as a tap; cleared by
     * resetTouchState.
     */
    protected boolean mCancelTap;
    protected int mActivePointerId = INVALID_POINTER;
    protected FixFPSScroller mScroller;
    /**
     * While false, loadAssociatedPages returns at once and pages are neither loaded nor cleared.
     */
    protected boolean mContentIsRefreshable = true;
    /**
     * When true, screenScrolled sets each page's alpha from its scroll progress.
     */
    protected boolean mFadeInAdjacentScreens = true;
    protected VelocityTracker mVelocityTracker;
    protected float mLastMotionY;
    protected float mLastMotionX;
    /**
     * Fraction of a pixel lost when a move delta is cut to an int; it is added to the next delta
     * so slow drags do not drift behind the finger.
     */
    protected float mLastMotionXRemainder;
    /**
     * Sum of absolute movement in the gesture, compared with MIN_LENGTH_FOR_FLING at lift.
     */
    protected float mTotalMotionX;
    /**
     * Signed running finger displacement of the gesture, the opposite of the summed scroll deltas.
     */
    protected float mSpringOffsetX;
    /**
     * Finger position in parent coordinates during reordering; scrollTo maps it back into view
     * coordinates so mLastMotionX follows a still finger while the pages scroll under it.
     */
    private float mParentDownMotionX;
    private float mParentDownMotionY;
    /**
     * Set by snapToPage when scroll updates are not deferred; computeScrollHelper then loads the
     * associated pages once the scroll settles.
     */
    protected boolean mDeferLoadAssociatedPagesUntilScrollCompletes;
    /**
     * Holds a SCROLL_ code set when a target wraps past an end; calcPageScrollDeltaWithVelocity
     * resets it to normal after using it.
     */
    protected int mScrollDirCycleScroll = 0;
    /**
     * True when the last move delta was positive, meaning the finger moved toward smaller x.
     */
    protected boolean isMoveToLeft = true;
    /**
     * True when a second finger stopped a running scroll in dragging mode; returned by
     * isHandlingTouch.
     */
    private boolean mIsBeingDragged;
    protected boolean mAllowOverScroll = true;
    /**
     * Until setDataIsReady is called, onMeasure falls back to the default measure and onLayout
     * does nothing.
     */
    protected boolean isDataReady = false;
    protected View.OnLongClickListener mLongClickListener;
    protected boolean mHasScrollIndicator = true;
    protected int mEditPageSpacing;
    /**
     * Passed to the two-finger lift so a target one page past the end can add a new screen;
     * cleared when that happens.
     */
    protected boolean mIsAddNewScreen;
    /**
     * Receives intercepted and touch events; during a drag the scroll goes through its scrollBy,
     * and computeScrollHelper lets it keep following the touch.
     */
    protected PagedViewTouchTracker mTouchTracker = new PagedViewTouchTracker(this);

    // This determines whether to be horizontal or vertical.
    protected PagedOrientationHandler mOrientationHandler = PagedOrientationHandler.PORTRAIT;
    /**
     * Scroll at the down event; updateCurrentScrollProgress measures progress from it.
     */
    protected float mDownScrollX;
    protected float mDownMotionX;
    protected float mDownMotionY;
    protected float mTouchX;
    /**
     * Time in seconds of the last mTouchX update.
     */
    protected float mSmoothingTime;
    protected Interpolator mDefaultInterpolator;
    /**
     * Reset to the default curve at each lift and replaced by the smart-slide curve; snapToPage
     * installs it when spring back applies and the gesture ends on recents.
     */
    protected Interpolator mSpringBackInterpolator;
    /**
     * When true, a lift flings freely through handleScroll instead of snapping to a page, unless
     * the scroll is rebounding or in background state.
     */
    protected boolean mFreeScroll = false;
    /**
     * Set while scrollTo receives a value outside the bounds; such a lift snaps to a page even in
     * free scroll.
     */
    protected boolean mIsRebound = false;
    /**
     * When true, getReturnX is used as the left bound in scrollTo and accelerated overscroll.
     */
    protected boolean mIsNeedReturn = false;
    protected ImageView mScrollIndicator;
    /**
     * Integer resource divided by 1000, so a resource value of 800 makes the factor 0.8.
     */
    protected float mSnapToPageDurationFactor;
    protected boolean mHasLogFirstMove = false;
    /**
     * Makes the next dispatchDraw call screenScrolled even when the screen centre has not moved.
     */
    protected boolean mForceScreenScrolled = false;

    /**
     * Kept as a field so flashScrollingIndicator can remove a pending hide before posting a new
     * one.
     */
    private final Runnable hideScrollingIndicatorRunnable = () -> hideScrollingIndicator(false);
    /**
     * Set when a scroll step has been applied and cleared at the end of dispatchDraw;
     * computeScrollHelper will not step the scroller again until that step is drawn, so at most
     * one step is taken per frame.
     */
    private boolean mComputedScrollUnDrawn;
    /**
     * Set by onGenericMotionEvent and consumed by the next startScroll, which then uses the mouse
     * timing.
     */
    private boolean isMouseScroll = false;
    /**
     * Starts at -1 so the first draw always runs screenScrolled.
     */
    private int mLastScreenCenter = -1;
    /**
     * Lower bound for page sizes in the scaled size methods and the size returned for a missing
     * page; it starts at 0.
     */
    private int mMinimumWidth = 0;
    private boolean mIsUseScaleDeltaX;
    private int mPagingTouchSlop;
    /**
     * Number of move events since down, capped at Integer.MAX_VALUE, passed to the getDeltaX hook.
     */
    private int mMoveTimes = 0;
    /**
     * Page with a pending hover switch, or -1; a new hover on the same page does not post another
     * runnable.
     */
    private int mSidePageHoverIndex = -1;
    private int mPostReorderingPreZoomInRemainingAnimationCount;
    private Runnable mSidePageHoverRunnable;
    /**
     * Set by startReordering; endReordering acts only while it is true and clears it, so
     * reordering ends once per drag.
     */
    private boolean mReorderingStarted = false;
    private float mPageSnapFlingVelocity;
    /**
     * Snap duration in milliseconds computed at a smart-slide lift and used by startScroll and the
     * velocity curve.
     */
    private float mPageSnapAnimationDuration;
    /**
     * Page before the latest switch; notifyChildrenPageSwitch reads it before
     * notifyPageSwitchListener overwrites it.
     */
    private int mPrePage = 0;
    /**
     * Velocity of the last fling snap, fed to the page-slide config and getFinalScrollByPage and
     * cleared on down.
     */
    private int mUpVelocity;
    private ValueAnimator mScrollIndicatorAnimator;
    private boolean mSettleOnPageInFreeScroll = false;
    /**
     * Shared by both point-mapping methods, which return this array itself; a caller must read the
     * values before the next mapping call.
     */
    private final float[] mTmpPoint = new float[2];
    /**
     * Initialised on each down; in background state its extra offset is added to every move.
     */
    private final BackgroundExtraOffsetHelper mBackgroundExtraOffsetHelper =
        new BackgroundExtraOffsetHelper();
    private float mCurrentScrollProgress = 0.0f;
    /**
     * Signed finger travel at lift, passed to the page-slide config and cleared on down.
     */
    private float mMoveDistance;
    /**
     * Panel group index of the dragged page, used to word the TalkBack move announcement.
     */
    private int mDragViewOriginalPage = 0;
    /**
     * Counts down from the touch slop on each move; while it is not negative and compensation is
     * enabled, each move gets one extra pixel in its direction.
     */
    protected int mMoveCompensate;
    /**
     * Set at a smart-slide lift; the next startScroll clears it and uses the smart-slide duration.
     */
    private boolean mIsSingleTouch = false;

    private final Matrix mTmpInvMatrix = new Matrix();

    /**
     * Page being reordered; set by startReordering.
     */
    protected View mDragView;
    protected float mDragViewBaselineLeft;
    private PageSlideAnimation mPageSlideAnimation;
    protected boolean mAllowLongPress = true;

    protected int mMinScrollX;
    protected int mMaxScrollX;
    @ViewDebug.ExportedProperty(category = "launcher") protected int mPageSpacing;
    // Touch/Motion events
    protected int mTouchSlop;
    /**
     * Minimum velocity, in px/s, for a lift to count as a fling when the smart-slide threshold is
     * not used.
     */
    protected int mSnapVelocity = Settings.getSnapVelocity();
    protected int mMaximumVelocity;
    /**
     * Smaller of the scaled touch slop and the paging slop at the moment scrolling starts.
     */
    protected int mRealSlop;
    // Whether the next layout should scroll to the current page
    public boolean mNeedUpdateScrollonLayout = true;
    /**
     * In the long-press cancel path, chooses whether the paging slop or the touch slop decides
     * that scrolling resumes.
     */
    protected boolean mUsePagingTouchSlop = true;
    /**
     * When true, drag moves only invalidate instead of scrolling, and snapToPage loads the
     * associated pages at once.
     */
    protected boolean mDeferScrollUpdate = false;
    @ViewDebug.ExportedProperty(category = "launcher") protected int mNextPage = -1;
    /**
     * Guards pageBeginMoving and pageEndMoving so each hook runs once per movement.
     */
    protected boolean mIsPageMoving = false;
    private boolean mIsReordering;

    /**
     * Both flags come from the resources in reInit; mIsRtl drives the scroll maths, while
     * mIsSupportedRtl picks the insertion index in changeDragIndex.
     */
    protected boolean mIsRtl = false;
    protected boolean mIsSupportedRtl = false;

    public PagedView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The indicator paddings are read first and the TypedArray recycled before any other
        // setup.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagedView, defStyleAttr, 0);
        mScrollIndicatorPaddingLeft = a.getDimensionPixelSize(R.styleable.PagedView_scrollIndicatorPaddingLeft, 0);
        mScrollIndicatorPaddingRight = a.getDimensionPixelSize(R.styleable.PagedView_scrollIndicatorPaddingRight, 0);
        a.recycle();

        setHapticFeedbackEnabled(false);
        final Resources resources = context.getResources();
        // An integer resource holding thousandths, so 800 becomes a factor of 0.8 on snap
        // durations.
        mSnapToPageDurationFactor = resources.getInteger(R.integer.snap_to_page_duration_factor)
                / 1000.0F;
        Logger.info(TAG, "LAUNCHER_OPTIMIZATION_PROPERTIES is " + LAUNCHER_OPTIMIZATION_PROPERTIES);
        if (LAUNCHER_OPTIMIZATION_PROPERTIES) {
            // Density times 160 is the screen density in dpi; with density 2.75 that is 440, and
            // times 1.5 the fling threshold becomes 660 px/s.
            mPageSnapFlingVelocity = context.getResources().getDisplayMetrics().density * DPI_TO_PIXELS;
            if (Float.compare(mPageSnapFlingVelocity, 0.0F) <= 0) {
                mPageSnapFlingVelocity = PAGE_SNAP_FLING_VELOCITY_DEFAULT;
            } else {
                mPageSnapFlingVelocity = mPageSnapFlingVelocity * PAGE_SNAP_FLING_VELOCITY_FACTOR;
            }
        }
        mPageSnapAnimDuration = resources.getInteger(R.integer.snap_to_page_duration);
        // init is overridable and runs inside this constructor, so an override runs before the
        // subclass's own field initialisers.
        init();
    }

    public PagedView(final Context context) {
        // Delegates to the two-argument constructor, which passes a default style attribute of 0.
        this(context, null);
    }

    public PagedView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void init() {
        // Starts on page 0.
        reInit(true);
    }

    protected void reInit(final boolean resetCurrentPage) {
        // Set up the data structures
        mDirtyPageContent = new ArrayList<>();
        // Reserves room for 32 entries; the list itself stays empty.
        mDirtyPageContent.ensureCapacity(32);

        mDefaultInterpolator = AnimationUtils.loadInterpolator(getContext(),
                R.interpolator.slide_cubic_bezier_interpolator);
        mSpringBackInterpolator = mDefaultInterpolator;

        // A new scroller replaces the old one, so any animation on the previous scroller is no
        // longer stepped.
        mScroller = new FixFPSScroller(getContext(), mDefaultInterpolator, this);
        if (resetCurrentPage) {
            setCurrentPageDirectly(0);
        }

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Both slops are the platform values reduced by a Settings amount, so a positive setting
        // makes a drag start after less movement.
        mTouchSlop = configuration.getScaledTouchSlop() - Settings.getTouchSlop();
        mPagingTouchSlop = configuration.getScaledPagingTouchSlop() - Settings.getPagingTouchSlop();
        // Move compensation restarts from the fresh touch slop.
        mMoveCompensate = mTouchSlop;

        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mIsRtl = RtlUtil.isRtl(getResources());
        mIsSupportedRtl = RtlUtil.isRtl(getResources());
    }

    /**
     * Counts every child, including gone pages.
     */
    public int getPageCount() {
        return getChildCount();
    }

    /**
     * Returns the page at the given index.
     */
    public View getPageAt(final int index) {
        return getChildAt(index);
    }

    /**
     * Scrolls to the first page of the current panel group; with two panels and current page 3 it
     * uses page 2, at its child offset minus its relative offset.
     */
    protected void updateCurrentPageScroll() {
        int newX = 0;
        final int page = getLeftmostVisiblePageForIndex(mCurrentPage);

        final int offset = getChildOffset(page);
        final int relOffset = getRelativeChildOffset(page);
        newX = offset - relOffset;
        Logger.info(TAG, String.format(Locale.ENGLISH, "updateCurrentPageScroll newX = %d childOffset = %d relativeChildOffset = %d", newX, offset, relOffset));
        // Goes through the overridden scrollTo, so bounds, overscroll and unbounded tracking all
        // apply.
        scrollTo(newX, 0);
    }

    /**
     * Updates the cached minimum and maximum scroll positions.
     */
    protected void updateMaxScrollX() {
        // The maximum depends on mPageScrolls, so it reads 0 until page scrolls have been
        // computed.
        mMaxScrollX = computeMaxScrollX();
        mMinScrollX = computeMinScrollX();
    }

    protected int computeMinScrollX() {
        return 0;
    }

    /**
     * In left-to-right order the last page scrolls furthest; in right-to-left order page 0 does.
     */
    protected int computeMaxScrollX() {
        final int childCount = getChildCount();
        if (childCount > 0) {
            return getScrollForPage(!mIsRtl ? childCount - 1 : 0);
        }
        return 0;
    }

    @SuppressLint("AvoidMax/Min")
    protected void setCurrentPage(final int currentPage) {
        // Stopping the scroller keeps its next step from overwriting the scroll set below.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        // don't introduce any checks like mCurrentPage == currentPage here; always call
        // updateCurrentPageScroll()
        if(getChildCount()==0) {
            return;
        }
        // In background state the page is also kept inside the scroll bounds and aligned to its
        // panel group; otherwise it is only clamped, so 7 with five pages becomes 4 and -2 becomes
        // 0.
        if (isBackGroundState()) {
            setCurrentPageDirectly(validateNewPage(currentPage));
        } else {
            // limit the current page number to be valid
            setCurrentPageDirectly(Math.max(0, Math.min(currentPage, getPageCount() - 1)));
        }
        // The scroll is set before the indicator update so the indicator reads the new position,
        // and listeners are notified last so they see the new page.
        updateCurrentPageScroll();
        updateScrollingIndicator();
        notifyPageSwitchListener();
        invalidate();
    }

    /**
     * Stores the page without bounds checks or scrolling.
     */
    protected void setCurrentPageDirectly(final int currentPage) {
        Logger.dbg(TAG, String.format(Locale.ROOT, "CurrentPage from %s to %s. obj:%s", mCurrentPage, currentPage, this));
        mCurrentPage = currentPage;
        updateTransitionScrollX(currentPage);
    }

    protected void updateTransitionScrollX(int newPage) {
        Logger.verbose("updateTransitionScrollX");
    }

    /**
     * Steps into the scroll bounds and clamps to [0, count - 1]; with more than one panel it
     * returns the leftmost page of newPage's own group instead, so 5 becomes 4 with two panels.
     */
    private int validateNewPage(final int newPage) {
        final int curPage = AnimationUtil.boundToRange(ensureWithinScrollBounds(newPage), 0, getPageCount() - 1);
        if (getPanelCount() > 1) {
            return getLeftmostVisiblePageForIndex(newPage);
        }
        return curPage;
    }

    /**
     * Rounds down to the first page of the panel group: 5 with two panels gives 4, and with one
     * panel the index is unchanged; Java remainder keeps the dividend's sign, so -1 with two
     * panels gives 0.
     */
    public int getLeftmostVisiblePageForIndex(final int index) {
        return index - index % getPanelCount();
    }

    /**
     * Walks page by page in the direction that raises the scroll until it lies inside
     * [mMinScrollX, mMaxScrollX]; each walk stops and logs when the next page's scroll does not
     * move further, which also ends it past the last page since those scrolls read 0.
     */
    private int ensureWithinScrollBounds(final int newPage) {
        int curPage = newPage;
        // In right-to-left order page scrolls grow as the index falls.
        final int deltaPage = mIsRtl ? -1 : 1;
        int scrollX = getScrollForPage(curPage);
        while (scrollX < mMinScrollX) {
            curPage += deltaPage;
            final int nextX = getScrollForPage(curPage);
            if (nextX <= scrollX) {
                Logger.err(TAG, "validateNewPage: failed to find a page > mMinScrollX");
                break;
            }
            scrollX = nextX;
        }
        scrollX = getScrollForPage(curPage);
        while (scrollX > mMaxScrollX) {
            curPage -= deltaPage;
            final int nextX = getScrollForPage(curPage);
            if (nextX >= scrollX) {
                Logger.err(TAG, "validateNewPage: failed to find a page < mMaxScrollX");
                break;
            }
            scrollX = nextX;
        }
        return curPage;
    }

    /**
     * Notifies the children of the current page about the page switch.
     */
    public void notifyPageSwitchListener() {
        // Children are told about the switch first because they read mPrePage as the page being
        // left.
        notifyChildrenPageSwitch();
        mPrePage = mCurrentPage;
    }

    private void notifyChildrenPageSwitch() {
        int childNum = getChildCount();
        // An index past the last page has no page to notify.
        if (mCurrentPage >= childNum) {
            return;
        }
        // The single-screen switch animation runs before the icons on the page are told.
        updateSingleScreenSwitchStatus();
        View current = getChildAt(mCurrentPage);
        if (current instanceof CellLayout) {
            CellLayout cellLayout = (CellLayout) current;
            int childCount = cellLayout.getInnerChildCount();
            for (int i = 0; i < childCount; ++i) {
                View cellView = cellLayout.getInnerChildAt(i);
                if (cellView instanceof BubbleTextView) {
                    ((BubbleTextView) cellView).onPageSwitch(mPrePage, mNextPage != -1 ? mNextPage : mCurrentPage);
                }
                if (cellView instanceof DownloadAppWidgetHostView) {
                    ((DownloadAppWidgetHostView) cellView).onPageSwitch(mPrePage, mNextPage != -1 ? mNextPage : mCurrentPage);
                }
            }
        }
    }

    /**
     * Only the first call of a movement runs onPageBeginMoving.
     */
    protected void pageBeginMoving() {
        if (!mIsPageMoving) {
            mIsPageMoving = true;
            onPageBeginMoving();
        }
    }

    protected void pageEndMoving() {
        if (mIsPageMoving) {
            mIsPageMoving = false;
            onPageEndMoving();
        }
    }

    protected void onPageBeginMoving() {
        showScrollingIndicator(false);
    }

    protected void onPageEndMoving() {
        flashScrollingIndicator(false);
    }

    /**
     * Stores the listener and sets it on the existing pages only; the view's own listener is not
     * set, and pages added later do not get it here.
     */
    @Override public void setOnLongClickListener(final OnLongClickListener listener) {
        mLongClickListener = listener;
        final int count = getPageCount();
        for (int i = 0; i < count; i++) {
            getPageAt(i).setOnLongClickListener(listener);
        }
    }

    /**
     * Adds to mUnboundedScrollX rather than the real scroll, so damped overscroll does not
     * compound: at unbounded -100 with real scroll 0, scrollBy(-10) asks for -110.
     */
    @Override public void scrollBy(final int x, final int y) {
        scrollTo(mUnboundedScrollX + x, getScrollY() + y);
    }

    /**
     * Splits into three cases: below the left bound from getReturnX, above mMaxScrollX, or inside
     * the range.
     */
    @Override public void scrollTo(int x, final int y) {
        updateUnboundedScrollX(x);
        // Left bound; 0 unless a subclass overrides getReturnX.
        int finalX = getReturnX();
        if (x < finalX) {
            mIsRebound = true;
            if (isCycleScrollEnableNormalMode()) {
                // Cyclic scrolling wraps into the region past the last page: with max 4320 and
                // width 1080, x = -50 scrolls to 5350.
                scrollToVertical(mMaxScrollX + getWidth() + x, y);
            } else {
                // Negative distance past the left bound, fed to the overscroll effect.
                final int deltaX = x - finalX;
                if (mIsNeedReturn) {
                    finalX = getReturnX();
                }
                scrollToVertical(finalX, y);

                // A missing pending page (-1) clamps to page 0.
                mCurrentPage = Math.max(0, Math.min(mNextPage, getPageCount() - 1));
                // Overscroll shows unless a subclass intercepts it or it is disabled; setScrollX
                // re-enters scrollTo with the bound, which then takes the in-range branch.
                if (!interceptOverScroll(true) && mAllowOverScroll) {
                    overScroll(deltaX);
                } else {
                    setScrollX(finalX);
                }
            }
        } else if (x > mMaxScrollX) {
            mIsRebound = true;
            if (isCycleScrollEnableNormalMode()) {
                // Wraps into the region before page 0: with max 4320 and width 1080, x = 4370
                // scrolls to -1030.
                scrollToVertical(-getWidth() + (x - mMaxScrollX), y);
            } else {
                scrollToVertical(mMaxScrollX, y);
                final int deltaX = x - mMaxScrollX;
                if (!interceptOverScroll(false) && mAllowOverScroll) {
                    overScroll(deltaX);
                } else {
                    setScrollX(mMaxScrollX);
                }
            }
        } else {
            // At the left bound getReturnX is read again so a subclass can move the rest point.
            if (mIsNeedReturn && x == finalX) {
                x = getReturnX();
            }
            mIsRebound = false;
            setOverScrollX(x);
            // Inside the range the scroll is multiplied by the handler's rotation factor.
            scrollToVertical(mOrientationHandler.getTaskRotationFactor() * x, y);
        }

        // Records the requested position, even when the real scroll was clamped.
        mTouchX = mOrientationHandler.getPrimaryValue(x, y);
        mSmoothingTime = System.nanoTime() / NANOTIME_DIV;
        // During reordering the fixed finger point is remapped so it stays under the finger while
        // the view scrolls.
        updateLastMotionEvents();
    }

    private void updateLastMotionEvents() {
        if (isReordering(true)) {
            final float[] parentXY = mapPointFromParentToView(this, mParentDownMotionX, mParentDownMotionY);
            mLastMotionX = parentXY[0];
            mLastMotionY = parentXY[1];
            updateDragViewTranslationDuringDrag();
        }
    }

    /**
     * With cyclic scrolling the unbounded value wraps once it passes a full view beyond either
     * end: with max 4320 and size 1080, 5400 becomes 0 and -1080 becomes 4320.
     */
    private void updateUnboundedScrollX(final int curX) {
        mUnboundedScrollX = curX;
        // circular scroll
        final int viewSize = mOrientationHandler.getPrimarySize(this);
        if (isCycleScrollEnableNormalMode()) {
            if (mUnboundedScrollX >= mMaxScrollX + viewSize) {
                mUnboundedScrollX = 0;
            } else if (mUnboundedScrollX <= -viewSize) {
                mUnboundedScrollX = mMaxScrollX;
            }
        }
    }

    /**
     * Rubber-band scroll: beyond either bound only half of the excess is applied, so x = -40
     * scrolls to -20 and x = max + 60 scrolls to max + 30.
     */
    public void scrollTo(final int x, final int y, final boolean isTouch) {
        if (PagedViewTouchTracker.IS_TOUCH_VERBOSE_ENABLED) {
            Logger.info(TAG, "scrollTo THMT x=" + x + ", y=" + y + ", deltaX=" + (x - mUnboundedScrollX));
        }
        mUnboundedScrollX = x;
        // Beyond the left and right boundaries only half of the distance is scrolled.
        if (x < 0) {
            // When the halved value equals the current scroll and is under 7 px, the exact edge is
            // restored, so x = -12 while scrolled to -6 lands on 0.
            if (x / 2 == getScrollX() && Math.abs(x / 2) < 7) {
                super.scrollTo(0, y);
            } else {
                super.scrollTo(x / 2, y);
            }
        } else if (x > mMaxScrollX) {
            if (mMaxScrollX + (x - mMaxScrollX) / 2 == getScrollX() && Math.abs((x - mMaxScrollX) / 2) < 7) {
                super.scrollTo(mMaxScrollX, y);
            } else {
                super.scrollTo(mMaxScrollX + (x - mMaxScrollX) / 2, y);
            }
        } else {
            // Inside the range the logical overscroll position follows x.
            setOverScrollX(x);
            super.scrollTo(x, y);
        }

        mTouchX = x;
        mSmoothingTime = System.nanoTime() / NANOTIME_DIV;
    }

    public void scrollToVertical(final int x, final int y) {
        // Calls the platform scroll directly, skipping the bounds logic and unbounded tracking of
        // the overridden scrollTo.
        super.scrollTo(x, y);
    }

    /**
     * <p>Indicate that the scroller still has scrolling to perform.</p>
     *
     * @return True if the scroller is scrolling, false otherwise.
     */
    @SuppressLint("AvoidMax/Min") protected boolean computeScrollHelper() {
        if (!mScroller.isFinished()) {
            if (mComputedScrollUnDrawn) {
                // the last computed scroll hasn't been drawn yet, keep the old scroll status.
                return false;
            }
            // A false result means the scroller finished on this call; the page is committed by
            // the finished branch on the next call.
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                mComputedScrollUnDrawn = true;
                postInvalidate();
                return true;
            }
            return false;
        } else if (mNextPage != INVALID_PAGE) {
            // The scroll has settled, so the pending page becomes current, clamped into range.
            setCurrentPageDirectly(Math.max(0, Math.min(mNextPage, getPageCount() - 1)));
            // Resume dynamic icon updates on the new page.
            if (this instanceof Workspace) {
                DynamicIconManager.resumeUpdateDynamicIcon(getContext(), mCurrentPage);
            }

            // Cleared before notifying so the switch is reported once and later calls skip this
            // branch.
            mNextPage = INVALID_PAGE;
            notifyPageSwitchListener();

            // Load the associated pages if necessary
            if (mDeferLoadAssociatedPagesUntilScrollCompletes) {
                loadAssociatedPages(mCurrentPage);
                mDeferLoadAssociatedPagesUntilScrollCompletes = false;
            }

            if (this instanceof RecentsView) {
                LauncherAnimUtils.setOverViewScrollStatus(false);
            }

            // With a finger still down the page stays in its moving state.
            if (mTouchState == TOUCH_STATE_REST) {
                pageEndMoving();
                TouchMonitor.endScroll();
                if (this instanceof SmoothPagedView) {
                    final boolean isOverviewState = RecentsAnimUtils.isOverviewState();
                    if (!isOverviewState) {
                        ProductivityAnimationUtilities.setCouldGoToHoverState(this, true);
                    }
                }
            }
            return true;
        }
        // After the scroller and any pending page are done, the touch tracker may take one step
        // per drawn frame.
        if (!mComputedScrollUnDrawn && mTouchTracker.computeScrollFollowingTouch()) {
            mComputedScrollUnDrawn = true;
        }
        // A card folder workspace at rest clears the moving flag without running onPageEndMoving.
        if (mTouchState == TOUCH_STATE_REST && this instanceof CardFolderWorkspace && mIsPageMoving) {
            mIsPageMoving = false;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        // A running page-slide animation drives the scroll itself, so the scroller is not stepped.
        if (isPageSlideRunning()) {
            return;
        }

        computeScrollHelper();
    }

    /**
     * <p>Indicate that the scroller still has scrolling to perform.</p>
     *
     * @param shouldUpdate whether to invalidate while scrolling and to update the current page
     * once the scroll has finished
     * @return True if the scroller is scrolling, false otherwise.
     */
    protected boolean computeScrollHelper(final boolean shouldUpdate) {
        // Unlike the no-argument version this one does not wait for the previous step to be drawn,
        // and it commits through validateNewPage.
        if (mScroller.computeScrollOffset()) {
            // Don't bother scrolling if the page does not need to be moved
            if (mUnboundedScrollX != mScroller.getCurrX()
                    || mOrientationHandler.getPrimaryScroll(this) != mScroller.getCurrX()) {
                scrollTo(mScroller.getCurrX(), 0);
            }
            if (shouldUpdate) {
                invalidate();
            }
            return true;
        } else if (mNextPage != INVALID_PAGE) {
            if (shouldUpdate) {
                setCurrentPageDirectly(validateNewPage(mNextPage));
                mNextPage = INVALID_PAGE;
                notifyPageSwitchListener();
            }
            // Returns false even after committing the page.
            return false;
        }
        return false;
    }

    @Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Before data is ready the default measure runs and the offset caches are left alone.
        if (!isDataReady) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // The page width is split from an exact width, so any other mode is refused.
        if (widthMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
        }

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int verticalPadding = getPaddingTop() + getPaddingBottom();
        int maxChildHeight = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View p = getPageAt(i);
            if (p != null) {
                final LayoutParams lp = p.getLayoutParams();
                // Only WRAP_CONTENT gets AT_MOST; any other layout width or height measures the
                // page to exactly the computed size.
                int childWidthMode = lp.width == LayoutParams.WRAP_CONTENT ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY;
                int childHeightMode = lp.height == LayoutParams.WRAP_CONTENT
                        ? MeasureSpec.AT_MOST
                        : MeasureSpec.EXACTLY;
                p.measure(MeasureSpec.makeMeasureSpec(getPageWidthSize(widthSize), childWidthMode),
                        MeasureSpec.makeMeasureSpec(heightSize - verticalPadding, childHeightMode));
                maxChildHeight = DataProcessUtil.getMaxValue(maxChildHeight, p.getMeasuredHeight());
            }
        }
        // Under AT_MOST the height wraps the tallest page plus vertical padding.
        setMeasuredDimension(widthSize, heightMode == MeasureSpec.AT_MOST ? maxChildHeight + verticalPadding : heightSize);

        // Page sizes may have changed, so every cached offset is reset before the indicator is
        // placed again.
        invalidateCachedOffsets();
        updateScrollIndicatorPosition();
        if (count > 0) {
            // The maximum scroll is the rest position of the first page of the last panel group:
            // six pages with two panels use page 4.
            final int index = count - getPanelCount();
            mMaxScrollX = getChildOffset(index) - getRelativeChildOffset(index);
        } else {
            mMaxScrollX = 0;
        }
    }

    private int getPageWidthSize(int widthSize) {
        // Splits the padded width between the panels: 2200 wide with 40 px padding and two panels
        // gives 1080 per page.
        return (widthSize - (getPaddingLeft() + getPaddingRight())) / getPanelCount();
    }

    /**
     * Switches to the given page while keeping the pages visually in place.
     */
    protected void scrollToNewPageWithoutMovingPages(final int newCurrentPage) {
        // Every page is shifted by the same delta that setCurrentPage will scroll, so nothing
        // moves on screen: from scroll 0 to a page resting at 1080, pages gain 1080 px in x and
        // the scroll becomes 1080.
        final int page = getLeftmostVisiblePageForIndex(newCurrentPage);
        final int newX = getChildOffset(page) - getRelativeChildOffset(page);
        final int delta = newX - mOrientationHandler.getPrimaryScroll(this);
        final int pageCount = getChildCount();
        for (int i = 0; i < pageCount; ++i) {
            final View child = getPageAt(i);
            if (child != null) {
                child.setX(child.getX() + delta);
            }
        }
        setCurrentPage(newCurrentPage);
    }

    public void setLayoutScale(final float scale) {
        // Offsets are recomputed for the new scale, then positions are saved so pages stay where
        // they were after the forced re-layout.
        mLayoutScale = scale;
        invalidateCachedOffsets();
        final int childCount = getChildCount();
        final float[] oldTranlateXs = new float[childCount];
        final float[] oldTranlateYs = new float[childCount];
        List<Integer> invalidIndexes = new ArrayList<>(childCount);
        for (int i = 0; i < childCount; i++) {
            final View child = getPageAt(i);
            if (child != null) {
                if (child.getWidth() <= 0) { // remember pages that have no width yet
                    invalidIndexes.add(i);
                } else {
                    oldTranlateXs[i] = child.getX();
                    oldTranlateYs[i] = child.getY();
                }
            }
        }
        final int measuredWidth = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        final int measuredHeight =
            View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY);
        // Measure and layout run at once so the new scaled sizes apply now rather than on the next
        // frame.
        requestLayout();
        measure(measuredWidth, measuredHeight);
        layout(getLeft(), getTop(), getRight(), getBottom());

        for (int i = 0; i < childCount; i++) {
            // skip the pages that had no width before the layout.
            final View child = getPageAt(i);
            if (child != null && !invalidIndexes.contains(i)) {
                child.setX(oldTranlateXs[i]);
                child.setY(oldTranlateYs[i]);
            }
        }
        // Moves the scroll to the current page under the new sizes without moving pages visually.
        scrollToNewPageWithoutMovingPages(mCurrentPage);
    }

    public void setPageSpacing(int pageSpacing) {
        // Only the offset caches are reset; no layout is requested.
        mPageSpacing = pageSpacing;
        invalidateCachedOffsets();
    }

    @Override protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        if (!isDataReady) {
            return;
        }
        int offset = 0;
        if (getChildCount() > 0) {
            // Page scrolls are refreshed without laying the pages out; layoutChild does that
            // below.
            refreshPageScrolls(false, SIMPLE_SCROLL_LOGIC);
            offset = getRelativeChildOffset(0);
            // A negative spacing asks for centring: a 1080 px view with a 960 px first page sets
            // spacing to 60.
            if (mPageSpacing < 0) {
                Logger.warn(TAG, String.format(Locale.ENGLISH, "onLayout mPageSpacing=%d", mPageSpacing));
                setPageSpacing(
                    (mOrientationHandler.getPrimarySize(new Rect(left, top, right, bottom))
                            - mOrientationHandler.getMeasuredSize(getChildAt(0))) / 2);
            }
        }
        layoutChild(offset);
        // The scroll is moved to the current page once; the flag stays set while the current page
        // is out of range, so a later layout tries again.
        if (mNeedUpdateScrollonLayout) {
            if (mCurrentPage >= 0 && mCurrentPage < getChildCount()) {
                setHorizontalScrollBarEnabled(false);
                final int childOffset =
                    getLeftmostVisiblePageForIndex(mCurrentPage);
                scrollTo(getChildOffset(childOffset) - getRelativeChildOffset(childOffset), 0);
                setHorizontalScrollBarEnabled(true);
                mNeedUpdateScrollonLayout = false;
            }
        }

        // After re-layout the dragged page is realigned with the finger.
        if (isReordering(true)) {
            updateDragViewTranslationDuringDrag();
        }
    }

    /**
     * Places visible pages from the given offset; each keeps its measured width but the cursor
     * moves by the scaled width, plus the spacing after the last page of each panel group. With
     * offset 40, 1000 px pages, spacing 80 and one panel, pages start at 40, 1120 and 2200.
     */
    protected void layoutChild(final int offset) {
        final int childCount = getChildCount();
        int childLeft = offset;
        final int panelCount = getPanelCount();
        final int panelEnders = panelCount - 1;
        for (int i = 0; i < childCount; ++i) {
            final View child = getPageAt(i);
            // Gone pages take no space.
            if (child.getVisibility() != View.GONE) {
                final int childWidth = getNextPageLayoutLeftOffset(i, child);
                final int childHeight = child.getMeasuredHeight();

                final int childTop = getPaddingTop();
                child.layout(childLeft, childTop - mCellLayoutExtraMargin,
                        childLeft + child.getMeasuredWidth(), childTop + childHeight - mCellLayoutExtraMargin);

                childLeft += childWidth;
                if (i % panelCount == panelEnders) {
                    childLeft += mPageSpacing;
                }
            }
        }
    }

    protected int getNextPageLayoutLeftOffset(int i, final View child) {
        return getScaledMeasuredWidth(child);
    }

    public void refreshPageScrolls(final boolean layout, final ComputePageScrollsLogic callback) {
        // With no children mPageScrolls keeps its old contents.
        final int childNum = getChildCount();
        if (childNum <= 0) {
            return;
        }
        // The array is reallocated only when the page count changes.
        if (mPageScrolls == null || childNum != mPageScrolls.length) {
            mPageScrolls = new int[childNum];
        }
        getPageScrolls(mPageScrolls, layout, callback);
    }

    protected void screenScrolled(final int screenCenter) {
        if (isScrollingIndicatorEnabled()) {
            updateScrollingIndicator();
        }

        // Fade the pages based on their scroll progress
        if (mFadeInAdjacentScreens) {
            final int pageCount = getChildCount();
            for (int i = 0; i < pageCount; ++i) {
                final View layout = getChildAt(i);
                if (layout == null) {
                    continue;
                }
                float scrollProgress = getScrollProgress(screenCenter, layout, i);
                // Alpha falls with distance from the centre: progress 0.25 gives 0.75 and a page a
                // full page away is transparent.
                float alpha = 1.0f - Math.abs(scrollProgress);
                layout.setAlpha(alpha);
                layout.invalidate();
            }
            invalidate();
        }
    }

    @Override public void onViewAdded(final View child) {
        super.onViewAdded(child);
        // Makes the next draw re-run screenScrolled so the new page gets its alpha, and drops the
        // cached offsets.
        mForceScreenScrolled = true;
        invalidate();
        invalidateCachedOffsets();
    }

    @Override public void onViewRemoved(final View child) {
        super.onViewRemoved(child);
        // Only screenScrolled and a redraw are forced; the offset caches are reset by the next
        // measure.
        mForceScreenScrolled = true;
        invalidate();
    }

    /**
     * Resets the cached page offsets.
     */
    protected void invalidateCachedOffsets() {
        // Fresh arrays sized to the page count are filled with INVALID_OFFSET; with no pages they
        // become null.
        final int childCount = getChildCount();
        if (childCount == 0) {
            mChildOffsets = null;
            mChildRelativeOffsets = null;
            mChildOffsetsWithLayoutScale = null;
            return;
        }

        mChildOffsets = new int[childCount];
        mChildRelativeOffsets = new int[childCount];
        mChildOffsetsWithLayoutScale = new int[childCount];
        for (int i = 0; i < childCount; ++i) {
            mChildOffsets[i] = INVALID_OFFSET;
            mChildRelativeOffsets[i] = INVALID_OFFSET;
            mChildOffsetsWithLayoutScale[i] = INVALID_OFFSET;
        }
    }

    @SuppressLint("AvoidMax/Min") public int getChildOffset(int index) {
        int[] childOffsets;
        // The cache depends on the layout scale, since scaled offsets differ from unscaled ones.
        if (Float.compare(mLayoutScale, 1.0f) == 0) {
            childOffsets = mChildOffsets;
        } else {
            childOffsets = mChildOffsetsWithLayoutScale;
        }

        // An out-of-range index is clamped to the nearest cached page.
        if (childOffsets != null && (index >= childOffsets.length || index < 0)) {
            index = Math.max(0, Math.min(index, childOffsets.length - 1));
        }
        if (childOffsets != null && childOffsets[index] != INVALID_OFFSET) {
            return childOffsets[index];
        }

        // On a miss the offset is the first page's relative offset plus each earlier page's size
        // and spacing: with relative offset 40, 1000 px pages, spacing 80 and one panel, page 2 is
        // at 40 + 2 × 1080 = 2200.
        final int childCount = getChildCount();
        if (childCount == 0) {
            return 0;
        }

        int offset = getRelativeChildOffset(0);
        // A FloatingIconsPanel uses page widths and adds spacing after every page.
        final boolean concatSpace = this instanceof FloatingIconsPanel;
        final int panelCount = getPanelCount();
        for (int i = 0; i < index; ++i) {
            // With several panels, spacing is only added after the second page of each group.
            final int space = concatSpace | ((i % panelCount) == 1) | panelCount <= 1
                ? mPageSpacing
                : 0;
            offset += (concatSpace ? getScaledMeasuredWidth(getPageAt(i))
                    : getScaledMeasuredSize(getPageAt(i))) + space;
        }
        // Without a cache the value is not stored and is computed on every call.
        if (childOffsets != null) {
            childOffsets[index] = offset;
        }
        return offset;
    }

    public int getRelativeChildOffset(int index) {
        // Uses the cache when it holds a valid entry and computes it otherwise.
        if (isNeedUpdateChildRelativeOffsets(index)) {
            return updateChildRelativeOffsets(index);
        }
        return mChildRelativeOffsets[index];
    }

    protected boolean isNeedUpdateChildRelativeOffsets(final int index) {
        // True when there is no cache, the index is outside it, or its entry is still
        // INVALID_OFFSET.
        return mChildRelativeOffsets == null || index >= mChildRelativeOffsets.length
            || index < 0 || mChildRelativeOffsets[index] == INVALID_OFFSET;
    }

    /**
     * Centers panelCount pages inside the padded area. Example: measured 1080, no padding, page
     * 1000, one panel: (1080 - 1000) / 2 = 40. Each page is scaled about its own centre, which
     * makes up the first page's shrink, so the others count scaled: two pages of 720 at 0.8 in
     * 1440 give (1440 - 720 - 576) / 2 = 72, the pair drawn at 144-1296. The result is cached
     * only for a valid index; a negative result is kept but logged.
     */
    protected int updateChildRelativeOffsets(final int index) {
        int measuredSize = getRealMeasureValue(
                updateMeasuredWidth(
                    getMeasuredWidth()),
                    getMeasuredHeight(),
                    mOrientationHandler.getPrimaryValue(true, false));
        int padding = mOrientationHandler.getPaddingStart(this) + mOrientationHandler.getPaddingEnd(this);
        // getChildWidth and getChildHeight fall back to page 0's size when this page has not been
        // measured.
        int childSize = mOrientationHandler.getPrimaryValue(
                getChildWidth(index),
                getChildHeight(index));
        int offset = mOrientationHandler.getPaddingStart(this) + (measuredSize - padding - childSize
                - getScaledMeasuredSize(getPageAt(index)) * (getPanelCount() - 1)) / 2;
        if(mChildRelativeOffsets != null && index < mChildRelativeOffsets.length && index >= 0){
            mChildRelativeOffsets[index] = offset;
        }
        if (offset < 0) {
            Logger.info(TAG, "Error relativeOffsets,getPaddingStart = %d ,measuredSize = %d ,padding = %d ,childSize = %d ,getPanelCount() = %d ,mLayoutScale = %f , mPageSpacing = %d ",
                mOrientationHandler.getPaddingStart(this), measuredSize, padding, childSize, getPanelCount(), mLayoutScale,
                mPageSpacing);
        }
        return offset;
    }

    protected int getScaledRelativeChildOffset(int index) {
        int padding = mOrientationHandler.getPaddingStart(this) + mOrientationHandler.getPaddingEnd(this);
        final int panelCount = getPanelCount();
        // Centres panelCount scaled pages and the spacing between them: a 2160 px view with two
        // 1000 px pages and spacing 80 gives (2160 - 2000 - 80) / 2 = 40, plus the start padding.
        int offset = (mOrientationHandler.getMeasuredSize(this) - padding
                - getScaledMeasuredSize(getPageAt(index)) * panelCount
                - mPageSpacing * (panelCount - 1)) / 2;
        return mOrientationHandler.getPaddingStart(this) + offset;
    }

    protected int getScaledMeasuredWidth(View child) {
        if (child == null) {
            return 0;
        }
        // Always reads the width, whatever the orientation.
        int measuredWidth = getRealChildMeasureValue(child, child.getMeasuredWidth(), child.getMeasuredHeight(), true);
        // An unmeasured CellLayout uses its desired width.
        if (measuredWidth == 0 && child instanceof CellLayout) {
            measuredWidth = getCellLayoutWidth((CellLayout) child);
        }
        // Rounds to nearest: 1000 at scale 0.85 is 850.5, which becomes 850.
        return (int) (DataProcessUtil.getMaxValue(mMinimumWidth, measuredWidth) * mLayoutScale + 0.5f);
    }

    /**
     * Return the scaled size of the child along the scroll axis. If the child has not been measured yet, the
     * desired size of a CellLayout is used.
     */
    protected int getScaledMeasuredSize(final View child) {
        if (child == null) {
            return 0;
        }
        int measuredSize = getRealChildMeasureValue(
                child,
                child.getMeasuredWidth(),
                child.getMeasuredHeight(),
                mOrientationHandler.getPrimaryValue(true, false));
        if (measuredSize == 0 && child instanceof CellLayout) {
            measuredSize = mOrientationHandler.getPrimaryValue(
                    getCellLayoutWidth((CellLayout) child),
                    getCellLayoutHeight((CellLayout) child));
        }
        // Rounds to nearest after scaling: 999 at 0.9 is 899.1, which becomes 899.
        return (int) (Math.max(mMinimumWidth, measuredSize) * mLayoutScale + 0.5f);
    }

    public void getVisiblePages(final int[] range) {
        final int pageCount = getChildCount();
        if (pageCount > 0) {
            final int panelCount = getPanelCount();
            // Widths are counted in whole panel groups, using page 0's size for the first step.
            final int pageWidth = getScaledMeasuredSize(getPageAt(0)) * panelCount;
            final int screenWidth = mOrientationHandler.getMeasuredSize(this);
            int leftScreen = 0;
            int rightScreen = 0;
            // Starting at the end of the first group, whole groups are skipped while they end at
            // or before the scroll; with relative offset 40, 1000 px pages, spacing 80, screen
            // 1080 and scroll 1500 the first group ends at 1040, so the left page becomes 1.
            int offset = getScaledRelativeChildOffset(0) + pageWidth;
            while (offset <= mOrientationHandler.getPrimaryScroll(this) && leftScreen < pageCount - 1) {
                leftScreen += panelCount;
                offset += getScaledMeasuredSize(getPageAt(leftScreen)) * panelCount
                        + mPageSpacing;
            }
            rightScreen = leftScreen + panelCount - 1;

            final int scrollX = Math.abs(mOrientationHandler.getPrimaryScroll(this) + screenWidth);
            // Groups are added on the right until they cover the screen's far edge; in the example
            // above the far edge is 2580 and page 1 ends at 2120, so the range becomes [1, 2].
            while (offset < scrollX && rightScreen < pageCount - 1) {
                rightScreen += panelCount;
                offset += getScaledMeasuredSize(getPageAt(rightScreen)) * panelCount
                        + mPageSpacing;
            }
            // Scrolled into a wrap region, the range is set to [last page, 0].
            if (isCycleScrollEnableNormalMode()) {
                if (mOrientationHandler.getPrimaryScroll(this) < 0
                        || mOrientationHandler.getPrimaryScroll(this) > mMaxScrollX) {
                    leftScreen = getChildCount() - 1;
                    rightScreen = 0;
                }
            }
            range[0] = leftScreen;
            // With an odd page count the last group has one page: the range ends at the last page.
            range[1] = Math.min(rightScreen, pageCount - 1);
        } else {
            // With no pages the range is [-1, -1] and dispatchDraw draws nothing.
            range[0] = -1;
            range[1] = -1;
        }
    }

    /**
     * screenScrolled runs only when the center has changed or a page was just added or removed
     * (mForceScreenScrolled).
     */
    @Override protected void dispatchDraw(final Canvas canvas) {
        if (PagedViewTouchTracker.IS_TOUCH_DEBUG_ENABLED) {
            Logger.info("PagedView THMT PagedView.dispatchDraw scrollTo " + getScrollX() + "/"
                    + getScrollX() % getMeasuredWidth());
        }
        // Centre of the visible area in content coordinates, compared with the previous draw's
        // value.
        final int screenCenter =
            mOrientationHandler.getMeasuredSize(this) / 2
                    + mOrientationHandler.getPrimaryScroll(this);
        if (screenCenter != mLastScreenCenter || mForceScreenScrolled) {
            screenScrolled(screenCenter);
            mLastScreenCenter = screenCenter;
            mForceScreenScrolled = false;
        }
        if (getChildCount() > 0) {
            getVisiblePages(mTempVisiblePagesRange);
            final int leftScreen = mTempVisiblePagesRange[0];
            final int rightScreen = mTempVisiblePagesRange[1];
            if (leftScreen != -1 && rightScreen != -1) {
                canvas.save();
                // Clips to the visible window at the current scroll.
                if (isShouldClipRect()) {
                    // Clip to the bounds
                    canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getRight() - getLeft(),
                            getScrollY() + getBottom() - getTop());
                }

                // Draw the visible pages
                boolean isNeedFixFold = FoldAnimationManager.getInstance().isIsNeedDrawLastPage()
                    && (rightScreen == leftScreen) && (rightScreen % 2) != 0;
                // When the last page must be drawn and a single odd page is visible, drawing
                // starts one page earlier so its group partner is drawn too.
                final int startScreen = isNeedFixFold ? leftScreen - 1 : leftScreen;
                drawVisibleChild(canvas, startScreen, rightScreen, getDrawingTime());
                canvas.restore();
            }
        }
        // The scroll step has been drawn, so computeScrollHelper may take the next one.
        mComputedScrollUnDrawn = false;
    }

    protected boolean isShouldClipRect() {
        // No clipping in background state or during the back home animation.
        return !isBackGroundState() && !LauncherAnimUtils.getBackHomeAnimatioStatus();
    }

    public void drawVisibleChild(Canvas canvas, int leftScreen, int rightScreen, long drawingTime) {
        // Pages are drawn from right to left, so where pages overlap the lower index paints on
        // top.
        for (int i = rightScreen; i >= leftScreen; --i) {
            View child = getPageAt(i);
            drawChild(canvas, child, drawingTime);
        }
    }

    @Override public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        // A view that is not a direct page gives -1, which snapToPage clamps to page 0; the
        // requested rectangle itself is not used.
        final int page = indexOfChild(child);
        final int newPage = getLeftmostVisiblePageForIndex(page);
        // Returns true after starting a snap to the child's group, and false when already there
        // and idle.
        if (newPage != mCurrentPage || !mScroller.isFinished()) {
            snapToPage(newPage);
            return true;
        }
        return false;
    }

    @Override public boolean dispatchUnhandledMove(final View focused, final int direction) {
        // Focus moves step one page, not one panel group.
        if (direction == View.FOCUS_LEFT) {
            if (mCurrentPage > 0) {
                snapToPage(mCurrentPage - 1);
                return true;
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (mCurrentPage < getPageCount() - 1) {
                snapToPage(mCurrentPage + 1);
                return true;
            }
        }
        return super.dispatchUnhandledMove(focused, direction);
    }

    @Override protected boolean onRequestFocusInDescendants(final int direction, final Rect previouslyFocusedRect) {
        // Send focused views only to the current page.
        final View child = getPageAt(mNextPage == INVALID_PAGE ? mCurrentPage : mNextPage);
        if (child != null) {
            return child.requestFocus(direction, previouslyFocusedRect);
        } else {
            return false;
        }
    }

    /**
     * Besides the current page, the next page in the direction of travel adds its focusables so
     * focus can cross to it; focusableMode is not passed on.
     */
    @Override
    public void addFocusables(final ArrayList<View> views, final int direction, final int focusableMode) {
        // Trap focus views to the current page for now.
        if (mCurrentPage >= 0 && mCurrentPage < getPageCount() && getPageAt(mCurrentPage) != null) {
            getPageAt(mCurrentPage).addFocusables(views, direction);
        }
        if (direction == View.FOCUS_LEFT) {
            if (mCurrentPage > 0) {
                if (getPageAt(mCurrentPage - 1) != null) {
                    getPageAt(mCurrentPage - 1).addFocusables(views, direction);
                }
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (mCurrentPage < getPageCount() - 1) {
                if (getPageAt(mCurrentPage + 1) != null) {
                    getPageAt(mCurrentPage + 1).addFocusables(views, direction);
                }
            }
        }
    }

    @Override
    public void focusableViewAvailable(final View view) {
        // Walks up from the view; it is reported only if the current page is the view or one of
        // its ancestors, and the walk stops at this view or at a parent that is not a View.
        View current = view;
        final View v = getPageAt(mCurrentPage);
        do {
            if (current == v) {
                super.focusableViewAvailable(view);
                return;
            }
            if (current == this) {
                return;
            }
            final ViewParent parent = current.getParent();
            if (parent instanceof View) {
                current = (View) parent;
            } else {
                return;
            }
        } while (true);
    }

    @Override public void requestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
        // Cancels the current page's long press so a child taking over the gesture does not also
        // fire it.
        if (disallowIntercept) {
            getPageAt(mCurrentPage).cancelLongPress();
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    protected boolean hitsPreviousPage(final float x, final float y) {
        // True for touches left of the current page's margin: with relative offset 140 and spacing
        // 40, x < 100; y is not used.
        return Float.compare(x, getRelativeChildOffset(mCurrentPage) - mPageSpacing) < 0;
    }

    protected boolean hitsNextPage(final float x, final float y) {
        // True for touches right of the current page's margin: in a 1080 px view with relative
        // offset 140 and spacing 40, x > 980.
        return Float.compare(x,
                mOrientationHandler.getMeasuredSize(this) - getRelativeChildOffset(mCurrentPage) + mPageSpacing) > 0;
    }

    /**
     * Resets the gesture bookkeeping, keeps a running scroll caught under the finger, and marks
     * touches in the side margins as page taps.
     */
    private void doInterceptTouchDown(final MotionEvent ev) {
        float x = mOrientationHandler.getPrimaryDirection(ev, 0);
        float y = mOrientationHandler.getSecondaryDirection(ev, 0);
        mTouchTracker.preInterceptTouchDown();

        mDownMotionX = x;
        mLastMotionX = x;
        mLastMotionY = y;
        mDownMotionY = y;
        mDownScrollX = mOrientationHandler.getPrimaryScroll(this);
        mLastMotionXRemainder = 0f;
        mTotalMotionX = 0f;
        mSpringOffsetX = 0f;
        mActivePointerId = ev.getPointerId(0);
        mAllowLongPress = true;
        mMoveCompensate = mTouchSlop;
        mCurrentScrollProgress = 0f;
        mHasLogFirstMove = false;

        /*
         * If being flinged and user touches the screen, initiate drag;
         * otherwise don't.
         */
        final boolean finishedScrolling = isFinishedScrolling();
        Logger.info(TAG, "onInterceptTouchEvent, finishedScrolling:" + finishedScrolling);
        // A scroll or slide still running makes the touch catch the page at once.
        if (!finishedScrolling) {
            // we actually should be scrolling right now, so set the state accordingly, so that
            // determineScrollingStart can also follow the flow of captured touches to allow for
            // alternate on click handling (like 'tap to zoom')
            mTouchState = TOUCH_STATE_SCROLLING;
        } else {
            mTouchState = TOUCH_STATE_REST;
            mScroller.abortAnimation();
            handleEventSpring(ev);
        }

        // A touch in a side margin replaces even the scrolling state set above, so tapping beside
        // the page during a fling becomes a page tap.
        if (mTouchState != TOUCH_STATE_PREV_PAGE && mTouchState != TOUCH_STATE_NEXT_PAGE && getChildCount() > 0) {
            if (hitsPreviousPage(x, y)) {
                mTouchState = TOUCH_STATE_PREV_PAGE;
            } else if (hitsNextPage(x, y)) {
                mTouchState = TOUCH_STATE_NEXT_PAGE;
            }
        }
    }

    protected boolean isFinishedScrolling() {
        final boolean finished = mScroller.isFinished();
        // While a page slide runs that is not the softest kind, scrolling never counts as
        // finished; otherwise the scroller decides.
        return !isPageSlideRunning() || isPageSlideAnimationSoftest() ? finished : false;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Every event feeds the velocity tracker, including ones only looked at here.
        acquireVelocityTrackerAndAddMovement(ev);

        if (getChildCount() <= 0) {
            return super.onInterceptTouchEvent(ev);
        }

        /*
         * This method JUST determines whether we want to intercept the motion. If we return true, onTouchEvent
         * will be called and we do the actual scrolling there.
         */
        final int action = ev.getAction();
        boolean result = true;
        // Once scrolling, every move is taken from the children without further checks.
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState == TOUCH_STATE_SCROLLING)) {
            Logger.info(TAG, "PagedView onInterceptTouchEvent, touch state in scrolling state");
            return true;
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                SystemTraceHelper.traceOnce("MoveEvent:" + ev);
                /*
                 * Check whether the user has moved far enough from his original down touch.
                 */
                if (mActivePointerId != INVALID_POINTER) {
                    determineScrollingStart(ev);
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                SystemTraceHelper.traceOnce("DownEvent:" + ev);
                doInterceptTouchDown(ev);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(ev);
                // After a pointer lifts the tracker is dropped, and the next event starts a fresh
                // one.
                releaseVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Lift or cancel ends long press and resets the touch state, which also ends
                // reordering.
                mAllowLongPress = false;
                handleEventSpring(ev);
                releaseVelocityTracker();
                resetTouchState();
                break;
            }
        }
        /*
         * The only time we want to intercept motion events is if we are not at rest.
         */
        mTouchTracker.onInterceptTouchEvent(ev);
        // Events are intercepted in every state except rest, including the side-margin tap states
        // set on down.
        if (mTouchState == TOUCH_STATE_REST) {
            result = false;
        }
        TouchMonitor.dumpTouchEvent(ev, TAG, "onIntercept className: " + getClass().getSimpleName(), " result: " + result);
        return result;
    }

    protected void determineScrollingStart(final MotionEvent ev) {
        determineScrollingStart(ev, 1.0f);
    }

    /*
     * Determines if we should change the touch state to start scrolling
     * after the user moves their touch point too far.
     */
    protected void determineScrollingStart(final MotionEvent ev, final float touchSlopScale) {
        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
        if (pointerIndex == -1) {
            Logger.info(TAG, "determineScrollingStart, touch pointer index invalidate");
            return;
        }
        float x = mOrientationHandler.getPrimaryDirection(ev, pointerIndex);
        float y = mOrientationHandler.getSecondaryDirection(ev, pointerIndex);
        final int xDiff = (int) Math.abs(x - mLastMotionX);
        final int yDiff = (int) Math.abs(y - mLastMotionY);

        // The slop is scaled for the caller: 0.5 with a touch slop of 16 gives 8.
        final int touchSlop = Math.round(touchSlopScale * mTouchSlop);
        final boolean xPaged = xDiff > mPagingTouchSlop;
        boolean xMoved = touchSlop < xDiff;
        boolean yMoved = touchSlop < yDiff;
        Logger.info(TAG, "determineScrollingStart diffX = %d, diffY = %d", xDiff, yDiff);
        // Movement past the slop on either axis, or past the paging slop horizontally, starts
        // scrolling, so a vertical move also enters the scrolling state.
        if (xMoved || xPaged || yMoved) {
            determineEndGestureHomeAnim();
            Logger.info(TAG, "determineScrollingStart. MOVED. Slop:" + touchSlop + " PageSlop:" + mPagingTouchSlop);
            mRealSlop = DataProcessUtil.getMinValue(touchSlop, mPagingTouchSlop);
            PerfTestUtils.traceOnceForBeta("determineScrollingStart. MOVED");
            mTouchState = TOUCH_STATE_SCROLLING;
            // Positive when the finger moved toward smaller x.
            final float deltaX = mLastMotionX - x;
            isMoveToLeft = deltaX > 0;
            mTotalMotionX += Math.abs(deltaX);
            mLastMotionXRemainder = 0;
            // Smoothing restarts from the real scroll.
            mTouchX = mOrientationHandler.getPrimaryScroll(this);
            mSmoothingTime = System.nanoTime() / NANOTIME_DIV;
            pageBeginMoving();
            resetLastMotionX(x);

            // The event-aware variant can restart scrolling after a long press was already
            // cancelled.
            if (Settings.isMoveDegreeEnabled()) {
                cancelCurrentPageLongPress(ev, touchSlopScale);
            } else {
                cancelCurrentPageLongPress();
            }
            TouchMonitor.startScroll(xMoved, xPaged, xDiff);
        }
    }

    /**
     * When a drag starts during the gesture-to-home animation, all launcher spring animations are
     * ended, unless exit-to-capsule is supported or a float-view page slide applies.
     */
    private void determineEndGestureHomeAnim() {
        if (!AnimationManager.isAnimationRunning("gesture_to_home_anim")) {
            return;
        }

        if (ExitAppAnimationManager.getInstance().isSupportExitToCapsuleAnim()) {
            return;
        }

        boolean isNeedLaunchFloatViewAnim = AnimationHelper.isPageSlideAnimationNormal()
                && !RtFloatViewManager.getInstance().isNeedFloatView();
        if (isNeedLaunchFloatViewAnim) {
            return;
        }

        HwSpringAnimationManager.getInstance().endAllLauncherAnimation();
    }

    protected void resetLastMotionX(final float motionX) {
        Logger.verbose("resetLastMotionX");
    }

    protected void cancelCurrentPageLongPress() {
        // The flag makes the cancel happen once per gesture and also blocks long presses scheduled
        // by deeper views.
        if (mAllowLongPress) {
            mAllowLongPress = false;
            // Try canceling the long press. It could also have been scheduled
            // by a distant descendant, so use the mAllowLongPress flag to block
            // everything
            final View currentPage = getPageAt(mCurrentPage);
            if (currentPage != null) {
                currentPage.cancelLongPress();
            }
        }
    }

    protected void cancelCurrentPageLongPress(final MotionEvent ev, final float touchSlopScale) {
        // With long press already off, the movement since the last point is measured again; if it
        // passes the paging test, scrolling restarts and long press is set back on so the block
        // below cancels it.
        if (!mAllowLongPress) {
            if (ev == null) {
                Logger.warn(TAG, "cancelCurrentPageLongPress. Null event.");
                return;
            } else {
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                if (pointerIndex == -1) {
                    return;
                }
                float x = mOrientationHandler.getPrimaryDirection(ev, pointerIndex);
                float y = mOrientationHandler.getSecondaryDirection(ev, pointerIndex);
                final int xDiff = (int) Math.abs(x - mLastMotionX);
                final int yDiff = (int) Math.abs(y - mLastMotionY);
                final int touchSlop = Math.round(touchSlopScale * mTouchSlop);
                boolean xPaged = xDiff > mPagingTouchSlop;
                boolean xMoved = xDiff > touchSlop;
                boolean yMoved = yDiff > touchSlop;
                if (xMoved || xPaged || yMoved) {
                    // mUsePagingTouchSlop picks which threshold restarts scrolling.
                    if (mUsePagingTouchSlop ? xPaged : xMoved) {
                        mAllowLongPress = true;
                        mTouchState = TOUCH_STATE_SCROLLING;
                        mTotalMotionX += Math.abs(mLastMotionX - x);
                        mLastMotionX = x;
                        mLastMotionXRemainder = 0;
                        mTouchX = mOrientationHandler.getPrimaryScroll(this);
                        mSmoothingTime = System.nanoTime() / NANOTIME_DIV;
                        pageBeginMoving();
                    }
                }
            }
        }
        if (mAllowLongPress) {
            mAllowLongPress = false;
            // Try canceling the long press. It could also have been scheduled
            // by a distant descendant, so use the mAllowLongPress flag to block
            // everything
            final View currentPage = getPageAt(mCurrentPage);
            if (currentPage != null) {
                currentPage.cancelLongPress();
            }
        }
    }

    /**
     * Return the relative progress (float between -1 and 1) of the page at<br/> 
     * a given screen center from the index.
     *
     * @param screenCenter
     *                The screen center we are going to scroll to.
     * @param v
     *                The layout been scrolled.
     * @param index
     *                The index of the child.
     * @return The progress, clamped to [-1, 1].
     */
    protected float getScrollProgress(int screenCenter, View v, int index) {
        final int halfScreenSize = mOrientationHandler.getMeasuredSize(this) / 2;

        int totalDistance = 0;

        final int panelCount = getPanelCount();
        // The pages of a panel group rest together, where the group's first page rests.
        final int first = getLeftmostVisiblePageForIndex(index);
        // Distance from the screen centre to the centre of the page's group at rest.
        int delta = screenCenter - (getChildOffset(first) - getRelativeChildOffset(first) + halfScreenSize);

        // The neighbour group on the side the centre has moved toward; right-to-left flips the
        // side.
        int deltaIndex = index + panelCount;
        if ((delta < 0 && !mIsRtl) || (delta > 0 && mIsRtl)) {
            deltaIndex = index - panelCount;
        }

        final int count = getChildCount();
        // The distance to that neighbour sets the scale: with page scrolls 0 and 1080, a centre
        // 540 px past page 0 gives progress 0.5; without a neighbour the scaled page size plus
        // spacing is used.
        if (deltaIndex >= 0 && deltaIndex <= count - 1) {
            totalDistance = Math.abs(getScrollForPage(deltaIndex) - getScrollForPage(index));
        } else {
            int width =
                getScaledMeasuredSize(v)
                        + mPageSpacing * panelCount;
            totalDistance = width;
        }

        final float scrollProgress =
            DataProcessUtil.getMinValue((float) delta / totalDistance, 1.0f);

        return DataProcessUtil.getMaxValue(scrollProgress, -1.0f);
    }

    protected void acceleratedOverScroll(float amount) {
        final int screenSize = mOrientationHandler.getMeasuredSize(this);

        if (screenSize == 0) {
            return;
        }

        // We want to reach the max over scroll effect when the user has
        // over scrolled half the size of the screen
        float f = OVERSCROLL_ACCELERATE_FACTOR * amount / screenSize;
        if (Float.compare(f, 0.0f) == 0) {
            return;
        }

        // Clamp this factor, f, to -1 < f < 1
        if (Float.compare(Math.abs(f), 1.0f) >= 0) {
            f /= Math.abs(f);
        }

        int overScrollAmount = Math.round(f * screenSize);
        // Past the left edge the view scrolls to the left bound; past the right edge the logical
        // overscroll is stored and the view stays at mMaxScrollX.
        if (amount < 0) {
            int left = getMinScrollX();
            if (mIsNeedReturn) {
                left = getReturnX();
            }

            int px = mOrientationHandler.getPrimaryValue(left, mOrientationHandler.getSecondaryScroll(this));
            int py = mOrientationHandler.getSecondaryValue(left, mOrientationHandler.getSecondaryScroll(this));
            super.scrollTo(px, py * mOrientationHandler.getTaskRotationFactor());
        } else {
            mOverScrollX = mMaxScrollX + overScrollAmount;
            int px = mOrientationHandler.getPrimaryValue(mMaxScrollX, mOrientationHandler.getSecondaryScroll(this));
            int py = mOrientationHandler.getSecondaryValue(mMaxScrollX, mOrientationHandler.getSecondaryScroll(this));
            super.scrollTo(px, py * mOrientationHandler.getTaskRotationFactor());
        }
        invalidate();
    }

    /**
     * The ratio is shaped by overScrollInfluenceCurve and scaled by OVERSCROLL_DAMP_FACTOR.
     * Example: size 1080, amount 540: f 0.5, influence 0.875, overscroll round(0.875 * 0.14 *
     * 1080) = 132. The offset is kept in mOverScrollX while the view's own scroll stays at the bound.
     */
    protected void dampedOverScroll(float amount) {
        final int screenSize = mOrientationHandler.getMeasuredSize(this);

        if (screenSize == 0) {
            return;
        }

        float f = (amount / screenSize);

        if (Float.compare(f, 0.0f) == 0) {
            return;
        }
        // The curve grows fast near the edge: f = 0.1 gives 1 - 0.9³ = 0.271.
        final float influence = overScrollInfluenceCurve(Math.abs(f));
        if (Float.compare(influence, 0.0f) == 0) {
            return;
        }
        f = f / (Math.abs(f)) * influence;

        // Clamp this factor, f, to -1 < f < 1
        if (Float.compare(Math.abs(f), 1.0f) >= 0) {
            f /= Math.abs(f);
        }

        // Scaled by the damp factor so at most 14% of the screen shows past an edge.
        int overScrollAmount = Math.round(f * OVERSCROLL_DAMP_FACTOR * screenSize);
        if (amount < 0) {
            mOverScrollX = overScrollAmount;
            super.scrollTo(0, getScrollY());
        } else {
            mOverScrollX = mMaxScrollX + overScrollAmount;
            super.scrollTo(mMaxScrollX, getScrollY());
        }
        invalidate();
    }
    
    /**
     * Damped by default; subclasses may choose another effect.
     */
    protected void overScroll(float amount) {
        dampedOverScroll(amount);
    }

    /**
     * Lets a second finger scroll pages while an item is dragged; it follows the last pointer,
     * starts on its down, scrolls on moves and snaps on its lift.
     */
    public void scrollScreenInDraggingMode(final MotionEvent ev) {
        if (ev == null) {
            return;
        }

        int pointerCount = ev.getPointerCount();
        // A single finger is left to the drag itself.
        if (pointerCount < 2) {
            return;
        }

        int index = pointerCount - 1;
        int pointerId = ev.getPointerId(index);

        acquireVelocityTrackerAndAddMovement(ev);
        final int action = ev.getAction();
        final int pointerIndex = ev.findPointerIndex(pointerId);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                prepareScrollInDraggingMode(ev, pointerIndex);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Once that finger has lifted, later moves are ignored until a new pointer goes
                // down.
                if (mMultiPointerTouch.mHasMultiPointerUp) {
                    return;
                }
                float x = mOrientationHandler.getPrimaryDirection(ev, pointerIndex);
                // Finger movement left scrolls the pages right.
                scrollBy((int) (mMultiPointerTouch.mLastDownX - x), 0);
                mMultiPointerTouch.mLastDownX = x;
                break;
            }
            case MotionEvent.ACTION_UP: {
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                releaseVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                fingerUpFromScrollInDraggingMode(ev, pointerId, pointerIndex);
                break;
            }
        }
    }

    private void prepareScrollInDraggingMode(MotionEvent ev, int pointerIndex) {
        // Records whether a running scroll was stopped by the second finger.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            mIsBeingDragged = true;
        } else {
            mIsBeingDragged = false;
        }

        float x = mOrientationHandler.getPrimaryDirection(ev, pointerIndex);
        mMultiPointerTouch.mLastDownX = x;
        mMultiPointerTouch.mDownMotionX = x;
        mMultiPointerTouch.mHasMultiPointerUp = false;
    }

    private void fingerUpFromScrollInDraggingMode(MotionEvent ev, int pointerId, int pointerIndex) {
        // Handles one lift per second-finger scroll; the flags also mark the lift for
        // isIgnorePageSlide.
        if (mMultiPointerTouch.mHasMultiPointerUp) {
            return;
        }
        mMultiPointerTouch.mHasMultiScrollingUp = true;
        mMultiPointerTouch.mHasMultiPointerUp = true;
        final VelocityTracker velocityTracker = mVelocityTracker;
        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
        int velocityX = (int) mOrientationHandler.getPrimaryVelocity(velocityTracker, pointerId);
        // checking if velocityX direction is consistency with moving direction, 
        // to avoid the conflict of single fingre up and pointer fingre event. 
        float movingLength = mOrientationHandler.getPrimaryDirection(ev, pointerIndex) - mMultiPointerTouch.mDownMotionX;
        
        // Determine whether we should scroll right or left
        final int currentPage = getLeftmostVisiblePageForIndex(mCurrentPage);
        final int childNum = getChildCount();
        // An out-of-range group start falls back to page 0 for the size.
        final int tempCurrentPage = currentPage <= childNum - 1 && currentPage >= 0 ? currentPage : 0;
        final float pageDistance = getScaledMeasuredSize(getPageAt(tempCurrentPage));
        
        final boolean movingPastHalf =
            Float.compare(Math.abs(movingLength), SIGNIFICANT_MOVE_THRESHOLD * pageDistance) > 0;
        final boolean isFaster = Math.abs(velocityX) > mSnapVelocity;
        // A fast lift past a third of a page with velocity against the movement stays put: page
        // 1000, moved +400, velocity -1500 keeps the current page.
        final boolean movingFaster =
            isFaster
                    && Float.compare(Math.abs(movingLength), pageDistance * RETURN_TO_ORIGINAL_PAGE_THRESHOLD) > 0
                    && Float.compare(Math.signum(velocityX), Math.signum(movingLength)) != 0;
        if (DragIconReporter.getIsTwoFinger() && !movingFaster) {
            DragIconReporter.setIconMoveType("MOVE_TYPE_FINGER_MOVE_SCREEN");
        }
        // Moving right or flinging right goes to the previous group; a negative target wraps to
        // the last page or clamps to 0.
        if (isSnapToLeft(velocityX, movingLength, movingPastHalf, isFaster)) {
            int destIndexTemp = movingFaster ? currentPage : currentPage - getPanelCount();

            destIndexTemp = resetFinalPageFromFirstToLast(destIndexTemp);
            snapToPageWithVelocity(destIndexTemp, velocityX, mScrollDirCycleScroll);
        } else if (isSnapToRight(velocityX, movingLength, movingPastHalf, isFaster)) {
            int destIndexTemp = movingFaster ? currentPage : currentPage + getPanelCount();

            // Past the last page the target wraps to 0, adds a screen when mIsAddNewScreen is set,
            // or clamps.
            destIndexTemp = resetFinalPageFromLastToFirst(destIndexTemp, mIsAddNewScreen);
            snapToPageWithVelocity(destIndexTemp, velocityX, mScrollDirCycleScroll);
        } else {
            // Neither far nor fast: snap to the page nearest the centre.
            snapToDestination();
        }
        releaseVelocityTracker();
    }

    protected void enableFreeScroll(boolean settleOnPageWhenEndScroll) {
        setEnableFreeScroll(true);
        mSettleOnPageInFreeScroll = settleOnPageWhenEndScroll;
    }

    public void setEnableFreeScroll(boolean freeScroll) {
        // Returns early only when nothing changes in background state; otherwise the page action
        // below runs again.
        if (mFreeScroll == freeScroll && isBackGroundState()) {
            return;
        }

        boolean oldFreeScroll = mFreeScroll;
        mFreeScroll = freeScroll;
        // Turning free scroll on jumps to the next page without animation, turning it off snaps to
        // it, and while recents is finishing it always snaps.
        if (HwSpringAnimationManager.getInstance().isRecentFinish()) {
            // when recent is finishing, snap to the next page.
            snapToPage(getNextPage());
        } else if (mFreeScroll) {
            setCurrentPage(getNextPage());
        } else if (oldFreeScroll) {
            snapToPage(getNextPage());
        }
    }

    @SuppressLint("AvoidMax/Min") @Override public boolean onTouchEvent(final MotionEvent ev) {
        // Without pages only the down hook runs, and the event goes to the default handler.
        if (getChildCount() <= 0) { // add for empty layout
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                initInfoForDown(ev);
            }
            return super.onTouchEvent(ev);
        }
        // Every event the view handles feeds the velocity tracker.
        acquireVelocityTrackerAndAddMovement(ev);

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // A missing active pointer returns early, skipping the touch tracker and monitor.
                if (isReturnFromHandleActionMove(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_UP: {
                if (isReturnFromHandleActionUp(ev)) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled scroll or side-margin tap settles on the nearest page.
                if (mTouchState == TOUCH_STATE_SCROLLING || mTouchState == TOUCH_STATE_NEXT_PAGE
                        || mTouchState == TOUCH_STATE_PREV_PAGE) {
                    snapToDestination();
                }
                mTouchState = TOUCH_STATE_REST;
                mActivePointerId = INVALID_POINTER;
                releaseVelocityTracker();
                break;
        }
        mTouchTracker.onTouchEvent(ev);
        TouchMonitor.dumpTouchEvent(ev, TAG, "onTouchEvent className: " + getClass().getSimpleName());
        // Every event is consumed once pages exist.
        return true;
    }

    public void stopSpringAnimation() {
        Logger.verbose("stopSpringAnimation");
    }

    private void handleActionDown(MotionEvent ev) {
        mIsRebound = false;
        /*
         * If being flinged and user touches, stop the fling. isFinished
         * will be false if being flinged.
         */
        if (!mScroller.isFinished() && !HwSpringAnimationManager.getInstance().isRecentSpeedUp()) {
            mScroller.abortAnimation();
            stopSpringAnimation();
        }

        setIsNavMouseScrolling(false);
        // Remember where the motion event started
        mLastMotionX = mDownMotionX = mOrientationHandler.getPrimaryDirection(ev, 0);
        mLastMotionXRemainder = 0f;
        mTotalMotionX = 0f;
        mSpringOffsetX = 0f;

        mActivePointerId = ev.getPointerId(0);
        // Intercept may already have caught a running scroll; the movement then begins at once.
        if (mTouchState == TOUCH_STATE_SCROLLING) {
            pageBeginMoving();
        }

        mLastMotionY = mDownMotionY = mOrientationHandler.getSecondaryDirection(ev, 0);
        mDownScrollX = mOrientationHandler.getPrimaryScroll(this);
        mMoveTimes = 0;
        mIsUseScaleDeltaX = true;
        mBackgroundExtraOffsetHelper.initExtraOffsetParamsOnDown(getContext(), mDownMotionX);
        handleEventSpring(ev);
    }

    /**
     * Returns false on every path here, so onTouchEvent goes on to the touch tracker.
     */
    private boolean isReturnFromHandleActionUp(MotionEvent ev) {
        if (mTouchState == TOUCH_STATE_SCROLLING) {
            if (handleActionUpTouchStateScrolling(ev)) {
                return true;
            }
        } else if (mTouchState == TOUCH_STATE_PREV_PAGE) {
            // at this point we have not moved beyond the touch slop
            // (otherwise mTouchState would be TOUCH_STATE_SCROLLING), so
            // we can just page
            final int nextPage = DataProcessUtil.getMaxValue(0, mCurrentPage - 1);
            if (nextPage != mCurrentPage) {
                snapToPage(nextPage);
            } else {
                snapToDestination();
            }
        } else if (mTouchState == TOUCH_STATE_NEXT_PAGE) {
            final int nextPage = DataProcessUtil.getMinValue(getChildCount() - 1, mCurrentPage + 1);
            if (nextPage != mCurrentPage) {
                snapToPage(nextPage);
            } else {
                snapToDestination();
            }
        } else if (mTouchState == TOUCH_STATE_REORDERING) {
            // Update the last motion position
            mLastMotionX = mOrientationHandler.getPrimaryDirection(ev, 0);
            mLastMotionY = mOrientationHandler.getSecondaryDirection(ev, 0);

            // Update the parent down so that our zoom animations take this new
            // movement into account
            float[] pt = mapPointFromViewToParent(this, mLastMotionX, mLastMotionY);
            mParentDownMotionX = pt[0];
            mParentDownMotionY = pt[1];
            updateDragViewTranslationDuringDrag();
        } else if (!mCancelTap) {
            onUnhandledTap(ev);
        }
        handleEventSpring(ev);
        releaseVelocityTracker();
        // Cleanup order: spring state, velocity tracker, pending hover switch, then
        // resetTouchState, which ends reordering.
        removeCallbacks(mSidePageHoverRunnable);

        resetTouchState();
        setVelocity(0, 0);

        mDragViewStateAnnouncer = null;
        return false;
    }

    private boolean handleActionUpTouchStateScrolling(MotionEvent ev) {
        float x = mOrientationHandler.getPrimaryDirection(ev, 0);
        int tempMoveDistance = (int) (x - mDownMotionX);
        mMoveDistance = tempMoveDistance;
        // The last stretch of movement is folded into the totals before deciding.
        mTotalMotionX += Math.abs(mLastMotionX + mLastMotionXRemainder - x);
        mSpringOffsetX -= (mLastMotionX + mLastMotionXRemainder - x);
        final int velocityX = getVelocityX();

        boolean isFling;
        if (LAUNCHER_OPTIMIZATION_PROPERTIES) {
            // A fling needs more than 25 px of total travel and a speed over the threshold: 40 px
            // at 1200 px/s passes a 660 px/s threshold.
            isFling = mTotalMotionX > MIN_LENGTH_FOR_FLING && Math.abs(velocityX) > mPageSnapFlingVelocity;
            mIsSingleTouch = true;
        } else {
            isFling = mTotalMotionX > MIN_LENGTH_FOR_FLING && Math.abs(velocityX) > mSnapVelocity;
        }
        boolean isBackground = isBackGroundState();

        // Free scroll flings freely unless the scroll is rebounding or in background state.
        if (mFreeScroll && !mIsRebound && !isBackground) {
            handleScroll(velocityX);
        } else {
            int tmpCurrentPage = 0;
            if (mCurrentPage <= getChildCount() - 1 && mCurrentPage >= 0) {
                tmpCurrentPage = mCurrentPage;
            }

            final int childWidth = getScaledMeasuredSize(getPageAt(tmpCurrentPage));
            final float currentPageScroll = Math.abs(tempMoveDistance);

            // Moved past a third of a page but flung back: on a 1080 px page, -400 px of movement
            // with +900 px/s velocity is true.
            boolean returnToOriginalPage =
                    currentPageScroll > RETURN_TO_ORIGINAL_PAGE_THRESHOLD * childWidth
                    && Float.compare(Math.signum(velocityX), Math.signum(mMoveDistance)) != 0 && isFling;

            // The scroller's speed is the opposite of the finger velocity, since content scrolls
            // against the finger.
            mScroller.setSpeed(-velocityX);

            final boolean moveAFar = Math.abs(tempMoveDistance) > SIGNIFICANT_MOVE_THRESHOLD * childWidth;
            Pair<Boolean, Boolean> pageFlags = new Pair<>(moveAFar, isFling);
            snapToPageSlowly(ev, velocityX, tempMoveDistance, pageFlags, returnToOriginalPage);
            startSpringBack();
        }
        return false;
    }

    /**
     * Flings the scroller between the first and last page scrolls with the task width as bounce
     * room, predicts the page where it stops, and can make it stop exactly on a page.
     */
    protected void handleScroll(final int velocityX) {
        if (!mScroller.isFinished()) {
            abortScrollerAnimation();
        }
        float scaleX = mOrientationHandler.getPrimaryScale(this);
        // Negated because the content moves against the finger.
        final int velocity = (int) (-velocityX * scaleX) * mOrientationHandler.getTaskRotationFactor();
        final int curX = (int) (mOrientationHandler.getPrimaryScroll(this) * scaleX);
        int startPos = mIsRtl == false ? 0 : getPageCount() - 1;
        int endPos = mIsRtl == false ? getPageCount() - 1 : 0;
        final int startScroll = getScrollForPage(startPos);
        final int endScroll = getScrollForPage(endPos);
        final int hOverScroll = 0;
        final int vOverScroll = 0;
        final int bounceDistance = mOrientationHandler.getTaskWidth();
        mScroller.fling(new Point(curX, mOrientationHandler.getSecondaryScroll(this)), new Point(velocity, 0),
                new MinMaxPair(startScroll, endScroll),
                new MinMaxPair(hOverScroll, vOverScroll), bounceDistance);

        // The final position is mapped back to unscaled units to pick the nearest page.
        int endScrollX = (int) (mScroller.getFinalX() / scaleX);
        mNextPage = getPageNearestToCenterOfScreen(endScrollX);
        if (mSettleOnPageInFreeScroll && Math.abs(endScrollX) <= Math.abs(mMaxScrollX)) {
            // Settle on the start, the end or the page nearest to the final position.
            if (endScrollX < startScroll / 2) {
                endScrollX = 0;
            } else if (endScrollX > (endScroll + mMaxScrollX) / 2) {
                endScrollX = mMaxScrollX;
            } else {
                endScrollX = getScrollForPage(mIsRtl == false ? mNextPage : getPageCount() - 1 - mNextPage);
            }
            mScroller.setFinalX((int) (endScrollX * getScaleX()));
        }

        mScroller.setInterpolator(bounceDistance);
        invalidate();
    }

    /**
     * @return true, directly return from onTouchEvent , false, do not
     *                directly return.
     */
    private boolean isReturnFromHandleActionMove(MotionEvent ev) {
        // The touch tracker sees each move before it is handled.
        mTouchTracker.preTouchMove(ev);

        if (mTouchState == TOUCH_STATE_SCROLLING) {
            return handleActionMoveTouchStateScrolling(ev);
        } else if (mTouchState == TOUCH_STATE_REORDERING) {
            // Update the last motion position
            mLastMotionX = mOrientationHandler.getPrimaryDirection(ev, 0);
            mLastMotionY = mOrientationHandler.getSecondaryDirection(ev, 0);

            // Update the parent down so that our zoom animations take this new
            // movement into account
            float[] pt = mapPointFromViewToParent(this, mLastMotionX, mLastMotionY);
            mParentDownMotionX = pt[0];
            mParentDownMotionY = pt[1];
            updateDragViewTranslationDuringDrag();
            Logger.dbg(TAG, String.format(Locale.ENGLISH,
                    "mLastMotionX:%f, mLastMotionY:%f, mParentDownMotionX:%f, mParentDownMotionY:%f",
                    mLastMotionX,
                    mLastMotionY,
                    mParentDownMotionX, mParentDownMotionY));

            // quick get hover page
            int currentHoverOverPage = getNearestHoverOverPageIndex((int) mLastMotionX);
            // The hovered page may schedule a side-page switch.
            getVisiblePagesRange(currentHoverOverPage);
        } else {
            determineScrollingStart(ev);
        }

        return false;
    }

    private boolean handleActionMoveTouchStateScrolling(MotionEvent ev) {
        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
        if (pointerIndex == -1) {
            Logger.warn(TAG, "onTouchEvent move pointerIndex is -1! should return");
            return true;
        }
        float x = mOrientationHandler.getPrimaryDirection(ev, pointerIndex);

        // The kept remainder makes small movements add up: last 500 with remainder 0.4 and x 497.2
        // gives 3.2.
        float deltaX = mLastMotionX + mLastMotionXRemainder - x;
        isMoveToLeft = deltaX > 0 ? true : false;

        // Adds one pixel in the move direction while the counter is at least 0; from a slop of 16
        // that covers 17 moves.
        if (Settings.isMoveCompensate() && mMoveCompensate >= 0) {
            deltaX += Math.signum(deltaX) * 1.0f;
            mMoveCompensate--;
        }

        if (mMoveTimes < Integer.MAX_VALUE) {
            ++mMoveTimes;
        }
        if (mIsUseScaleDeltaX && (Float.compare(getScaleX(), MIN_SCALE_DELTAX) < 0)) {
            mIsUseScaleDeltaX = false;
        }
        deltaX = getDeltaX(deltaX, mMoveTimes, mIsUseScaleDeltaX);

        mTotalMotionX += Math.abs(deltaX);
        mSpringOffsetX -= deltaX;

        if (PagedViewTouchTracker.IS_TOUCH_DEBUG_ENABLED) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "PagedView.onTouchEvent, deltaX=%f, mDeferScrollUpdate=%b, x=%f", deltaX, mDeferScrollUpdate, x));
        }
        updateCurrentScrollProgress();
        // In background state the view scrolls here, with the helper's extra offset added.
        if (isBackGroundState()) {
            int extraOffset = mBackgroundExtraOffsetHelper.getBackgroundStateExtraOffset();
            scrollBy((int) (deltaX) + extraOffset, 0);
        }
        updateLastMotionX(x, deltaX);
        handleEventSpring(ev);
        return false;
    }

    private void updateCurrentScrollProgress() {
        final int viewSize = mOrientationHandler.getPrimarySize(this);
        if (viewSize == 0) {
            return;
        }

        // Fraction of a view scrolled since down: 270 px in a 1080 px view gives 0.25.
        mCurrentScrollProgress = (mOrientationHandler.getPrimaryScroll(this) - mDownScrollX) /
            (float)viewSize;
        updateScrollProgress(mCurrentScrollProgress);
    }

    protected void updateScrollProgress(float progress) {
        Logger.verbose("updateScrollProgress");
    }

    protected void setScrollNaviDirectlyWithAnim(boolean isFastScroll) {
        Logger.verbose("setScrollNaviDirectlyWithAnim");
    }

    protected void setIsNavMouseScrolling(boolean isMouseScrolling) {
        Logger.verbose("setIsNavMouseScrolling");
    }

    protected void startSpringBack() {
        Logger.verbose("startSpringBack");
    }

    protected void initInfoForDown(MotionEvent ev) {
        Logger.verbose("initInfoForDown");
    }

    protected int getVelocityX() {
        if (mVelocityTracker == null) {
            return 0;
        }

        // Velocity in px/s for the active pointer, capped at the maximum fling velocity; 0 when no
        // tracker exists.
        mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
        return (int) mOrientationHandler.getPrimaryVelocity(mVelocityTracker, mActivePointerId);
    }

    /**
     * Returns the scroll (offset) of the specified page from the cached mPageScrolls array.
     */
    public int getScrollForPage(int index) {
        // Out-of-range indexes and a missing array both give 0.
        if (mPageScrolls == null || index >= mPageScrolls.length || index < 0) {
            return 0;
        } else {
            return mPageScrolls[index];
        }
    }

    private void abortScrollerAnimation() {
        mScroller.abortAnimation();
        // We need to clean up the next page here to avoid computeScrollHelper
        // from
        // updating current page on the pass.
        mNextPage = INVALID_PAGE;
        pageEndMoving();
    }

    /**
     * Snaps to a page after the finger is lifted, or treats the gesture as a tap when
     * the velocity goes against the move direction.
     */
    protected void snapToPageSlowly(MotionEvent ev,
            final int velocityX,
            final int deltaX,
            final Pair<Boolean, Boolean> pageFinder,
            final boolean returnToOriginalPage) {
        if (ev == null || pageFinder == null) {
            return;
        }

        final boolean movingPastHalf = pageFinder.first;
        final boolean isFaster = pageFinder.second;

        // Each lift starts from the default curve.
        mSpringBackInterpolator = mDefaultInterpolator;
        float moveDistance = (float) deltaX;
        setInterpolatorWhenSnapToPageSlowly(velocityX, moveDistance, movingPastHalf, isFaster);
        // 0 when signs agree, 1 when one is zero, 2 when opposite: moving +300 with velocity -800
        // gives 2 and is treated as a tap that snaps back.
        final float signifiantDiff = Math.abs(Math.signum(velocityX) - Math.signum(moveDistance));
        if (signifiantDiff > 1e-7f && velocityX != 0) {
            reportDataOfSnapToPage(mCurrentPage, mCurrentPage);
            if (this instanceof Workspace && !Launcher.getLauncher().isInEditMode()) {
                LauncherMonitor.reportPageMoveFail((int) signifiantDiff,
                        deltaX,
                        velocityX,
                        FoldDeviceManager.isDoubleScreenMode());
            }
            onUnhandledTap(ev);
        } else {
            handlePageMotionEvents(velocityX, deltaX, movingPastHalf, isFaster, returnToOriginalPage);
        }
    }

    private void handlePageMotionEvents(final int velocityX,
            final int deltaX,
            final boolean movingPastHalf,
            final boolean isFaster,
            final boolean returnToOriginalPage) {
        float moveDistance = (float) deltaX;
        if (isSnapToLeft(velocityX, moveDistance, movingPastHalf, isFaster)) {
            // A left snap targets the previous group, scaled by the rotation factor: page 4 with
            // two panels targets 2.
            int destIndex = returnToOriginalPage ? mCurrentPage
                    : mCurrentPage - mOrientationHandler.getTaskRotationFactor() * getPanelCount();
            destIndex = resetFinalPageFromFirstToLast(destIndex);
            reportDataOfSnapToPage(mCurrentPage, destIndex);
            snapToPageWithVelocity(destIndex, velocityX, mScrollDirCycleScroll);
        } else if (isSnapToRight(velocityX, moveDistance, movingPastHalf, isFaster)) {
            int destIndex = returnToOriginalPage ? mCurrentPage
                    : mCurrentPage + mOrientationHandler.getTaskRotationFactor() * getPanelCount();
            destIndex = resetFinalPageFromLastToFirst(destIndex);
            reportDataOfSnapToPage(mCurrentPage, destIndex);
            snapToPageWithVelocity(destIndex, velocityX, mScrollDirCycleScroll);
        } else {
            // Staying on the page is reported with equal indexes and logged as a failed move
            // outside edit mode.
            reportDataOfSnapToPage(mCurrentPage, mCurrentPage);
            if (this instanceof Workspace && !Launcher.getLauncher().isInEditMode()) {
                int diff = (int) Math.abs(Math.signum(velocityX) - Math.signum(moveDistance));
                LauncherMonitor.reportPageMoveFail(diff, deltaX, velocityX, FoldDeviceManager.isDoubleScreenMode());
            }
            snapToDestination();
        }
    }

    private void setInterpolatorWhenSnapToPageSlowly(final int velocityX,
            final float moveDistance,
            final boolean movingPastHalf,
            final boolean isFaster) {
        // Only a smart-slide single-touch lift gets a custom duration and curve.
        if (LAUNCHER_OPTIMIZATION_PROPERTIES && mIsSingleTouch) {
            int lastPageIndex = getChildCount() - 1;
            int index = lastPageIndex < mCurrentPage || mCurrentPage < 0
                ? 0
                : mCurrentPage;
            final float pageWidth = getScaledMeasuredSize(getPageAt(index));
            if (Float.compare(pageWidth, 0.0f) == 0) {
                return;
            }
            // Moved far but slowly: the smaller the move distance, the longer the scroll animation.
            if (movingPastHalf && !isFaster) {
                // A far but slow move: on a 1000 px page, moving 600 px gives (1 - 0.6) × 100 +
                // 260 = 300 ms.
                mPageSnapAnimationDuration = (1 - Math.abs(moveDistance / pageWidth)) * 100
                    + 260;
                setInterpolator();
            } else {
                // Fling: the bigger the velocity, the shorter the scroll animation.
                mPageSnapAnimationDuration = (1
                    - Math.abs(Math.abs(moveDistance) / pageWidth)) * 50
                    + 240 + (1 - (Math.abs(velocityX)
                    - mPageSnapFlingVelocity) / (MAXIMUM_SNAP_VELOCITY - mPageSnapFlingVelocity)) * 60;
                setInterpolator(velocityX, moveDistance, pageWidth);
            }
        }
    }

    // Sets the scroller interpolator when the smart slide optimization is enabled.
    // model by velocity.
    private void setInterpolator(final float velocityX, final float moveDistance, final float pageWidth) {
        float v = Math.abs(velocityX);
        // First control x: 0.3 at the fling threshold, falling to 0 at maximum velocity and never
        // below.
        float v1 = DataProcessUtil.getMaxValue((1.0f
            - (v - mPageSnapFlingVelocity) / (MAXIMUM_SNAP_VELOCITY - mPageSnapFlingVelocity))
            * VELOCITY_MODEL_GET_1X_FACTOR1,
            0.0f);
        // First control y is derived from the speed, duration and remaining distance, capped at
        // 0.6 and adjusted by the subclass hook.
        float v2 =
            v1 * Math.abs(velocityX) * (mPageSnapAnimationDuration / 1000)
                    / ((1 - Math.abs(moveDistance / pageWidth)) * VELOCITY_MODEL_GET_1X_FACTOR2 * pageWidth);
        v2 = Math.abs(v2) >= VELOCITY_MODEL_MAX_1Y ? VELOCITY_MODEL_MAX_1Y : v2;
        v2 = fixControlPoint1y(v2);
        float v3 = fixControlPoint2x(VELOCITY_MODEL_CONTROL_POINT_2X);
        CubicBezierInterpolator cb = new CubicBezierInterpolator(v1, v2, v3, VELOCITY_MODEL_CONTROL_POINT_2Y);
        mScroller.setInterpolator(cb);
        mSpringBackInterpolator = cb;
    }

    // Sets the scroller interpolator when the smart slide optimization is enabled.
    // model by distance.
    private void setInterpolator() {
        // Fixed curve with control points (0.3, 0) and (0.2, 1).
        CubicBezierInterpolator cb = new CubicBezierInterpolator(LENGTH_MODEL_CONTROL_POINT_1X, LENGTH_MODEL_CONTROL_POINT_1Y,
                LENGTH_MODEL_CONTROL_POINT_2X, LENGTH_MODEL_CONTROL_POINT_2Y);
        mScroller.setInterpolator(cb);
        mSpringBackInterpolator = cb;
    }

    protected void reportDataOfSnapToPage(int fromIndex, int toIndex) {
        Logger.verbose("reportDataOfSnapToPage");
    }

    private void getVisiblePagesRange(int sidePageHoverIndex) {
        // A hover over another visible page, when no switch is pending for it and the scroller is
        // idle, posts a delayed switch; hovering over the drag view's own group or nothing cancels
        // it.
        int overviewLeftMostPage = getLeftmostVisiblePageForIndex(indexOfChild(mDragView));
        if (sidePageHoverIndex > -1 && (sidePageHoverIndex != overviewLeftMostPage)) {
            // handle the drag over
            getOverviewModePages(mTempVisiblePagesRange);
            int leftScreen = mTempVisiblePagesRange[0];
            int rightScreen = mTempVisiblePagesRange[1];
            if (leftScreen <= sidePageHoverIndex && sidePageHoverIndex <= rightScreen) {
                // This is a side page for which a timeout hasn't already
                // been set
                if (sidePageHoverIndex != mSidePageHoverIndex && mScroller.isFinished()) {
                    mSidePageHoverIndex = sidePageHoverIndex;
                    mSidePageHoverRunnable = getSidePageHoverRunnable(sidePageHoverIndex);
                    // Set a callback to change the current page after a
                    // timeout
                    postDelayed(mSidePageHoverRunnable, REORDERING_SIDE_PAGE_HOVER_TIMEOUT);
                }
            }
        } else {
            removeCallbacks(mSidePageHoverRunnable);
            mSidePageHoverIndex = -1;
        }
    }

    private void updateLastMotionX(float x, float deltaX) {
        // Sub-pixel moves leave mLastMotionX alone, so they add up against the same reference:
        // three 0.4 px steps give deltas 0.4, 0.8, 1.2 and scroll once.
        if (Math.abs(deltaX) < 1.0f) {
            awakenScrollBars();
        } else {
            mTouchX += deltaX;
            mSmoothingTime = System.nanoTime() / NANOTIME_DIV;
            if (!mDeferScrollUpdate) {
                mTouchTracker.scrollBy((int) deltaX, 0, (int) x);
                if (PagedViewTouchTracker.IS_TOUCH_DEBUG_ENABLED) {
                    Logger.info(TAG, "onTouchEvent().Scrolling: " + deltaX);
                }
            } else {
                invalidate();
            }
            mLastMotionX = x;
            // Keeps the dropped fraction: a delta of 3.7 scrolls 3 and keeps 0.7.
            mLastMotionXRemainder = deltaX - (int) deltaX;
        }
    }

    /* Enable mouse/touchpad scrolling. */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Ignore mouse scrolling while the scroller is still moving.
        if (!mScroller.isFinished()) {
            return true;
        }

        // Set current page to next page, if current page is being set to next page.
        if (mNextPage != INVALID_PAGE) {
            // A pending snap page is committed before the wheel moves again.
            setCurrentPageDirectly(Math.max(0, Math.min(mNextPage, getPageCount() - 1)));
        }

        // Set for every generic event that gets this far, scroll or not, so the next startScroll
        // uses the mouse timing.
        isMouseScroll = true;
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0
                && event.getAction() == MotionEvent.ACTION_SCROLL) {
            if (this instanceof SmoothPagedView && !RecentsAnimUtils.isOverviewState()) {
                // Can't switch to hover when using mouse scroll.
                ProductivityAnimationUtilities.setCouldGoToHoverState(this, false);
            }

            // Handle mouse (or ext. device) by shift + scrolling.
            float hscroll;
            float vscroll;
            // With Shift the vertical wheel scrolls horizontally.
            if ((event.getMetaState() & KeyEvent.META_SHIFT_ON) != 0) {
                vscroll = 0.0f;
                hscroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
            } else {
                vscroll = -event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                hscroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
            }
            if (Float.compare(hscroll, 0.0f) != 0 || Float.compare(vscroll, 0.0f) != 0) {
                // Enter nav mouse scrolling mode
                setIsNavMouseScrolling(true);
                // A wheel turn toward the user makes VSCROLL negative, so vscroll is positive and
                // the next page shows.
                if (Float.compare(hscroll, 0.0f) > 0 || Float.compare(vscroll, 0.0f) > 0) {
                    this.scrollRight();
                } else {
                    this.scrollLeft();
                }
                ProductivityReporter.reportChangePage(getContext(), "mouseScroll");
                return true;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override public boolean onHoverEvent(final MotionEvent event) {
        // Consumes every hover event so it is not handled further by the default view handling.
        return true;
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker == null) {
            return;
        }

        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    private void acquireVelocityTrackerAndAddMovement(final MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /**
     * If one of our pointers is no longer active, reset it.
     */
    private void onSecondaryPointerUp(final MotionEvent ev) {
        // The value taken from the action is the pointer index of the lifting finger.
        final int pointerId =
            (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        if (ev.getPointerId(pointerId) == mActivePointerId) {
            // When the active finger lifts, the other of indexes 0 and 1 takes over, and the down
            // point moves so distance is measured from it.
            final int newPointerIndex = pointerId == 0 ? 1 : 0;
            mDownMotionX =
                mLastMotionX = mOrientationHandler.getPrimaryDirection(ev,
                        newPointerIndex);
            mLastMotionY = mOrientationHandler.getSecondaryDirection(ev, newPointerIndex);
            mLastMotionXRemainder = 0f;
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                // Velocity restarts so the new finger does not inherit the old one's motion.
                mVelocityTracker.clear();
            }
        }
    }

    protected void onUnhandledTap(MotionEvent ev) {
        // An index past the last page is moved to the last page with no scroll.
        if (mCurrentPage >= getPageCount() && mCurrentPage > 0) {
            Logger.err(TAG, "onUnhandledTap-mCurrentPage is out of total page count:" + mCurrentPage);
            this.setCurrentPageDirectly(getPageCount() - 1);
            return;
        }
        // The page is snapped back only when the scroll is off its rest position.
        if (getChildOffset(mCurrentPage) - getRelativeChildOffset(mCurrentPage) != mUnboundedScrollX) {
            snapToPage(mCurrentPage, mPageSnapAnimDuration);
        }
    }

    @Override public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        doRequestChildFocusWork(child);
    }

    protected int getChildWidth(int index) {
        final View child = getPageAt(index);
        if (child != null) {
            int childWidth = mMinimumWidth;
            int measuredWidth = getRealChildMeasureValue(
                    child,
                    child.getMeasuredWidth(),
                    child.getMeasuredHeight(),
                    true);
            // Fall back to the first page when this page is not measured yet.
            final View firstPage = measuredWidth <= 0 ? getPageAt(0) : null;
            if (firstPage != null && firstPage.getMeasuredWidth() > 0) {
                return firstPage.getMeasuredWidth();
            }
            return DataProcessUtil.getMaxValue(childWidth, measuredWidth);
        }
        return mMinimumWidth;
    }

    protected void doRequestChildFocusWork(View child) {
        if (child == null) {
            return;
        }
        int page = indexOfChild(child);
        // Focus changes move pages only outside touch mode, such as with a keyboard.
        if (page >= 0 && page != getCurrentPage() && !isInTouchMode()) {
            snapToPage(page);
        }
    }

    protected int getChildHeight(int index) {
        final View child = getPageAt(index);
        if (child != null) {
            int childHeight = mMinimumWidth;
            int measuredHeight = getRealChildMeasureValue(
                    child,
                    child.getMeasuredWidth(),
                    child.getMeasuredHeight(),
                    false);
            // Fall back to the first page when this page is not measured yet.
            final View firstPage = measuredHeight <= 0 ? getPageAt(0) : null;
            if (firstPage != null && firstPage.getMeasuredHeight() > 0) {
                return firstPage.getMeasuredHeight();
            }
            return DataProcessUtil.getMaxValue(childHeight, measuredHeight);
        }
        return mMinimumWidth;
    }

    private int getScreenCenterX() {
        final int size = mOrientationHandler.getMeasuredSize(this);
        final int childNum = getChildCount();
        final int primaryScroll = mOrientationHandler.getPrimaryScroll(this);
        int screenCenter = size / 2 + primaryScroll;
        // Corrects for cyclic wrap: on the last of five 1080 px pages at scroll -300 the centre
        // 240 becomes 5640.
        if (mCurrentPage == childNum - 1 && primaryScroll < 0) {
            screenCenter += childNum * size;
        } else if (mCurrentPage == 0 && primaryScroll > (childNum - 1) * size) {
            screenCenter -= childNum * size;
        }
        return screenCenter;
    }

    public int getPageNearestToCenterOfScreen() {
        final int screenCenterX = getScreenCenterX();
        int minDistanceFromScreenCenter = Integer.MAX_VALUE;
        int minDistanceFromScreenCenterIndex = -1;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            // Every page is compared using its group's width, and ties keep the lower index; -1
            // means there are no pages.
            int childWidth = getScaledMeasuredSize(getPageAt(i)) * getPanelCount();
            int halfChildWidth = (childWidth) / 2;
            final int childCenter = getChildOffset(i) + halfChildWidth;
            final int distanceFromScreenCenter = Math.abs(childCenter - screenCenterX);
            if (distanceFromScreenCenter < minDistanceFromScreenCenter) {
                minDistanceFromScreenCenter = distanceFromScreenCenter;
                minDistanceFromScreenCenterIndex = i;
            }
        }
        return minDistanceFromScreenCenterIndex;
    }

    public int getDestinationPage() {
        return getPageNearestToCenterOfScreen();
    }

    protected void snapToDestination() {
        snapToPage(getPageNearestToCenterOfScreen(), mPageSnapAnimDuration);
    }

    float distanceInfluenceForSnapDuration(final float f) {
        // Maps 0..1 onto a small sine around 0: 0 gives -0.233, 0.5 gives 0 and 1 gives 0.233.
        return (float) Math.sin((float) ((f - 0.5f) * (0.3f * Math.PI / 2.0f)));
    }

    protected void snapToPageWithVelocity(int whichPage, final int velocityX) {
        snapToPageWithVelocity(whichPage, velocityX, 0);
    }

    /**
     * Fling the view to a particular page.
     *
     * @param whichPage page to snap to
     * @param velocityX velocity of the gesture
     * @param direction cyclic scroll direction: 1 from the first to the last page, 2 from the last to the first page.
     */
    @SuppressLint("AvoidMax/Min") protected void snapToPageWithVelocity(int whichPage, final int velocityX, int direction) {
        // The highest allowed target is the last group start: six pages with two panels cap at 4.
        whichPage = Math.max(0, Math.min(whichPage, getChildCount() - getPanelCount()));
        int halfScreenSize = mOrientationHandler.getPrimarySize(this);
        final int childNum = getChildCount();
        mUpVelocity = velocityX;
        int delta = calcPageScrollDeltaWithVelocity(whichPage, direction, halfScreenSize, childNum);

        // A slow lift across the wrap between first and last page stays on the current page.
        if (isCycleScroll(velocityX, delta, halfScreenSize, childNum, whichPage)) {
            snapToPage(mCurrentPage, (int) (mPageSnapAnimDuration * mSnapToPageDurationFactor));
            return;
        }

        if (Math.abs(velocityX) < MIN_FLING_VELOCITY) {
            // If the velocity is low enough, then treat this more as an
            // automatic page advance than as a fling.
            snapToPage(whichPage, (int) (mPageSnapAnimDuration * mSnapToPageDurationFactor));
        } else {
            // Distance over clamped velocity, times 4000: width 1080 and delta 1080 give a
            // distance of 666; at 2000 px/s that is 0.333, so 1332 ms before the duration factor,
            // passed on as the duration argument.
            float delayFactor = Math.abs((calculateDistanceWithDelta(delta) / getAppropriatedVelocity(velocityX)));
            int duration = (int) (delayFactor * 4000.0f * mSnapToPageDurationFactor);
            boolean regionChanged = mCurrentPage != whichPage;
            snapToPage(whichPage, delta, duration);
            if (regionChanged) {
                // Logged only when the target differs from the current page.
                LogPowerUtils.pushLogPower(0, whichPage);
            }
        }
    }

    private boolean isCycleScroll(final int velocityX,
            final int delta,
            final int halfScreenSize,
            final int childNum,
            final int whichPage) {
        // Only applies with cyclic scrolling.
        if (!isCycleScrollEnableNormalMode()) {
            return false;
        }

        if ((Math.abs(velocityX) < MIN_FLING_VELOCITY) && (Math.abs(delta) > (halfScreenSize / 2))
                && ((mCurrentPage == 0 && whichPage == childNum - 1)
                        || (mCurrentPage == childNum - 1 && whichPage == 0))
                && (getScrollX() < 0 || getScrollX() > mMaxScrollX)) {
            return true;
        }
        return false;
    }

    private float calculateDistanceWithDelta(final int delta) {
        final int pageWidth = getMeasuredWidth() / 2;
        float delayFactor = pageWidth != 0 ? DataProcessUtil.getMinValue(1.0f,
                Math.abs(delta * 1.0f) / (2 * pageWidth)) : 0.0f;
        // Half the width plus a shaped share: with half width 540 and ratio 1, 540 + 540 × 0.233 =
        // 666.
        return pageWidth + (pageWidth * distanceInfluenceForSnapDuration(delayFactor));
    }

    private int getAppropriatedVelocity(final int velocity) {
        // Clamps the speed between the minimum and maximum snap velocities.
        return DataProcessUtil.getMinValue(DataProcessUtil.getMaxValue(Math.abs(velocity), MINIMUM_SNAP_VELOCITY),
                MAXIMUM_SNAP_VELOCITY);
    }

    // this method is to get the delta parameter for scrolling.
    private int calcPageScrollDeltaWithVelocity(final int whichPage, final int direction, final int halfScreenSize, final int childNum) {
        int delta;
        // Cyclic targets past either end scroll into the wrap region; others aim at the page's
        // rest position.
        if (isCycleScrollEnableNormalMode()) {
            int whichPageScroll = 0;
            if (direction == SCROLL_FROM_LAST_TO_FIRST) {
                whichPageScroll = mMaxScrollX + halfScreenSize;
                mScrollDirCycleScroll = SCROLL_NORMAL;
            } else if (direction == SCROLL_FROM_FIRST_TO_LAST) {
                whichPageScroll = -halfScreenSize;
                mScrollDirCycleScroll = SCROLL_NORMAL;
            } else {
                whichPageScroll =
                    getChildOffset(whichPage) - getRelativeChildOffset(whichPage);
            }

            delta = whichPageScroll - mUnboundedScrollX;
            // When the delta's sign contradicts the move or is too large, it is taken from the
            // real scroll instead.
            if (isNeedUpdateDelta(whichPage, delta, halfScreenSize, childNum)) {
                delta = whichPageScroll - mOrientationHandler.getPrimaryScroll(this);
                mUnboundedScrollX = mOrientationHandler.getPrimaryScroll(this);
            }
        } else {
            delta = getFinalScrollByPage(whichPage, mUpVelocity,
                    mOrientationHandler.getPrimaryScroll(this), true) - mUnboundedScrollX;
        }
        return delta;
    }
    
    private boolean isNeedUpdateDelta(final int whichPage, final int delta, final int halfScreenSize, final int childNum) {
        // A wrong sign, except for the first-last wrap pairs, or a delta beyond two view sizes
        // calls for recalibration.
        if ((whichPage > mCurrentPage && delta < 0)
                && (mCurrentPage != 0 || whichPage != (childNum - 1))) {
            return true;
        }
        if ((whichPage < mCurrentPage && delta > 0)
                && (whichPage != 0 || mCurrentPage != (childNum - 1))) {
            return true;
        }
        if (Math.abs(delta) > 2 * halfScreenSize) {
            return true;
        }
        return false;
    }

    protected int getFinalScrollByPage(int page, int velocity, int shift, boolean useVelocityToAdjustScrollRange) {
        // The base version ignores velocity, shift and the flag.
        return getChildOffset(page) - getRelativeChildOffset(page);
    }

    protected void snapToPage(int whichPage) {
        snapToPage(whichPage, mPageSnapAnimDuration);
    }

    public void snapToPageImmediately(int whichPage) {
        // Not animated, with a zero duration.
        snapToPage(whichPage, 0, false);
    }

    public void snapToPage(int whichPage, int duration) {
        snapToPage(whichPage, duration, true);
    }

    /**
     * Snaps to the leftmost page of the panel group containing the given page.
     * 
     * @param whichPage page to snap to
     * @param duration scroll duration used when not animating with the default duration
     * @param animate whether to use the default snap animation duration
     */
    public void snapToPage(int whichPage, int duration, boolean animate) {
        // Spring back only applies when ending on recents.
        if (isNeedSpringBack(mFreeScroll, mIsRebound)
                && LauncherAnimUtils.getGestureEndTarget() == GestureEndTarget.RECENTS) {
            mScroller.setInterpolator(mSpringBackInterpolator);
        }

        // The target is rounded to its group start and clamped.
        whichPage = Math.max(0, Math.min(getLeftmostVisiblePageForIndex(whichPage), getPageCount() - 1));
        int halfScreenSize = mOrientationHandler.getPrimarySize(this);
        final int childNum = getChildCount();
        int delta = calcPageScrollDelta(whichPage, halfScreenSize, childNum);
        // With cyclic scrolling and a delta that is an exact multiple of the size, including 0,
        // first-last jumps move one size across the wrap.
        int finalDelta =
            isCycleScrollEnableNormalMode() && halfScreenSize != 0 && Math.abs(delta) % halfScreenSize == 0
                    ? whichPage == childNum - 1 && mCurrentPage == 0
                        ? -halfScreenSize
                        : whichPage == 0 && mCurrentPage == childNum - 1
                            ? halfScreenSize
                            : delta
                    : delta;
        snapToPage(whichPage, finalDelta, duration, animate);
    }

    // this method is to get the delta parameter for scrolling.
    private int calcPageScrollDelta(final int whichPage, final int halfScreenSize, final int childNum) {
        int delta;
        // Targets across the wrap when the scroll is already outside the bounds.
        if (isCycleScrollEnableNormalMode()) {
            int whichPageScroll = 0;
            if (mCurrentPage == childNum - 1 && whichPage == 0
                    && (mOrientationHandler.getPrimaryScroll(this) < 0
                            || mOrientationHandler.getPrimaryScroll(this) > mMaxScrollX)) {
                whichPageScroll = mMaxScrollX + halfScreenSize;
            } else if (mCurrentPage == 0 && whichPage == childNum - 1
                    && (mOrientationHandler.getPrimaryScroll(this) < 0
                            || mOrientationHandler.getPrimaryScroll(this) > mMaxScrollX)) {
                whichPageScroll = -halfScreenSize;
            } else {
                whichPageScroll =
                    getChildOffset(whichPage) - getRelativeChildOffset(whichPage);
            }
            delta = whichPageScroll - mUnboundedScrollX;
            if (isNeedCalibrationDelta(whichPage, halfScreenSize, childNum, delta)) {
                delta = whichPageScroll - mOrientationHandler.getPrimaryScroll(this);
                mUnboundedScrollX = mOrientationHandler.getPrimaryScroll(this);
            }
        } else {
            delta = getFinalScrollByPage(whichPage, getVelocityX(),
                    mOrientationHandler.getPrimaryScroll(this), false) - mUnboundedScrollX;
        }
        return delta;
    }

    private boolean isNeedCalibrationDelta(final int whichPage, final int halfScreenSize, final int childNum, final int delta) {
        if ((whichPage > mCurrentPage && delta < 0)
                && (mCurrentPage != 0 || whichPage != (childNum - 1))) {
            return true;
        }
        if ((whichPage < mCurrentPage && delta > 0)
                && (whichPage != 0 || mCurrentPage != (childNum - 1))) {
            return true;
        }
        // Deltas of two view sizes or more also call for recalibration.
        if (Math.abs(delta) < (halfScreenSize << 1)) {
            return false;
        }
        return true;
    }

    public void snapToPage(int whichPage, int delta, int duration) {
        snapToPage(whichPage, delta, duration, true);
    }

    @SuppressLint("AvoidMax/Min") public void snapToPage(int whichPage, int delta, int duration, boolean animate) {
        TouchMonitor.snapToPage(whichPage, delta, duration);
        // The previous and target pages are recorded before anything else reads them.
        mPrePage = mCurrentPage;
        mNextPage = whichPage;
        reportDataOfFaCard(mPrePage, whichPage);
        refreshAbilityFormView(mPrePage, mNextPage);
        boolean notHandledByListener = true;
        // When a page slide takes over, mCurrentPage changes at once instead of after the scroll
        // settles.
        if (isHandleByPageSlide(mNextPage, mUpVelocity)) {
            notHandledByListener = false;
            setCurrentPageDirectly(Math.max(0, Math.min(mNextPage, getPageCount() - 1)));
        }

        View focusChild = getFocusedChild();
        // After a page-slide commit the current page already equals the target, so focus is left
        // alone.
        if (focusChild != null && whichPage != mCurrentPage && focusChild == getPageAt(mCurrentPage)) {
            focusChild.clearFocus();
        }
        pageBeginMoving();
        awakenScrollBars(duration);
        if (notHandledByListener) {
            startScroll(delta, duration, animate);
        }
        // Deferred scroll updates load pages now; otherwise they load when the scroll settles.
        if (mDeferScrollUpdate) {
            loadAssociatedPages(mNextPage);
        } else {
            mDeferLoadAssociatedPagesUntilScrollCompletes = true;
        }
        // Children see the target because mNextPage is set.
        notifyPageSwitchListener();

        invalidate();
        // Only a real move is announced.
        if (delta != 0) {
            announceCurrentPageDrag();
        }
    }

    protected void reportDataOfFaCard(int prePage, int whichPage) {
        Logger.verbose("reportDataOfFaCard");
    }

    protected void announceCurrentPageDrag() {
        // With TalkBack on, the drag announcer speaks during an item drag in the workspace;
        // otherwise an accessibility event with the page description is sent.
        if (TalkBackUtils.isTalkbackEnabled()) {
            // don't show in wisdom
            if (WisdomLayoutManager.getInstance().isWisdomLayoutMode() && this instanceof CardFolderWorkspace) {
                return;
            }
            if (mDragViewStateAnnouncer != null) {
                return;
            }
            final Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                return;
            }
            final DragController dragController = launcher.getDragController();
            if (dragController == null) {
                return;
            }
            // No announcement during the show screen animation
            if (WisdomLayoutAnimationUtil.isInShowScreenAnimation()) {
                return;
            }
            DragViewStateAnnouncer stateAnnouncer = dragController.getStateAnnouncer();

            if (this instanceof Workspace && stateAnnouncer != null && dragController.isDragging()) {
                stateAnnouncer.announceScroll(getCurrentPageDescription());
            } else {
                if (WisdomLayoutManager.getInstance().isWisdomLayoutMode() && getPageAt(mCurrentPage) instanceof CellLayout) {
                    getPageAt(mCurrentPage).invalidate();
                }
                Utilities.sendAccessibilityEvent(getCurrentPageDescription());
            }
        }
    }

    private void startScroll(int delta, final int duration, final boolean animate) {
        if (!mScroller.isFinished()) {
            // The scroller is only stopped on the main thread.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                mScroller.abortAnimation();
            } else {
                Logger.info(TAG, "snapToPage is not in uiThread, do not abortAnimation.");
            }
        }
        // A mouse snap uses its own timing and consumes the flag.
        if (isMouseScroll) {
            mScroller.startScroll(mUnboundedScrollX, 0, delta, 0,
                    TouchMonitor.getCanScrollBackStatus() ? TRANSITION_DURATION_MOUSE : 0);
            isMouseScroll = false;
        } else {
            fixScroller();
            if (animate) {
                // A smart-slide lift uses its computed duration once; other animated snaps use the
                // fixed duration, and non-animated ones the given duration.
                if (LAUNCHER_OPTIMIZATION_PROPERTIES && mIsSingleTouch) {
                    mIsSingleTouch = false;
                    mScroller.startScroll(mUnboundedScrollX, 0, delta, 0,
                            (int) (getPageSnapFactorForSmartSlide() * mPageSnapAnimationDuration));
                } else {
                    mScroller.startScroll(mUnboundedScrollX, 0, delta, 0, getFixAnimDuration());
                }
            } else {
                mScroller.startScroll(mUnboundedScrollX, 0, delta, 0, duration);
            }
        }
    }

    protected void fixScroller() {
        Logger.verbose("fixScroller");
    }

    /**
     * Jump to the left page if location is valid.
     */
    public void scrollLeft() {
        int pageSlideInc = getPanelCount();
        if (mScroller.isFinished()) {
            if (mCurrentPage > 0) {
                snapToPage(mCurrentPage - pageSlideInc);
            }
        } else {
            // While snapping, the step starts from the target page so repeated presses add up.
            if (mNextPage > 0) {
                snapToPage(mNextPage - pageSlideInc);
            }
        }
    }

    /**
     * Jump to the right page if location is valid.
     */
    public void scrollRight() {
        int pageSlideInc = getPanelCount();
        if (mScroller.isFinished()) {
            if (mCurrentPage < getChildCount() - 1) {
                snapToPage(mCurrentPage + pageSlideInc);
            }
        } else {
            // While snapping, the step starts from the target page so repeated presses add up.
            if (mNextPage < getChildCount() - 1) {
                snapToPage(mNextPage + pageSlideInc);
            }
        }
    }

    public int getPageForView(View v) {
        int result = -1;
        if (v != null) {
            // Matches the view's direct parent against the pages; a page itself gives -1.
            ViewParent vp = v.getParent();
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                if (vp == getPageAt(i)) {
                    return i;
                }
            }
        }
        return result;
    }

    /*
     * Loads the content of the pages around the given page and clears the other pages.
     */
    public void loadAssociatedPages(int page) {
        loadAssociatedPages(page, false);
    }

    protected void loadAssociatedPages(int page, boolean immediateAndOnly) {
        if (!mContentIsRefreshable) {
            return;
        }
        final int count = getChildCount();

        if (page >= count) {
            return;
        }

        int lowerPageBound = getAssociatedLowerPageBound(page);
        int upperPageBound = getAssociatedUpperPageBound(page);
        Logger.info(TAG, String.format(Locale.ENGLISH, "loadAssociatedPages:%d / %d", lowerPageBound, upperPageBound));
        for (int i = 0; i < count; i++) {
            // Immediate mode touches only the given page and the next one.
            if (immediateAndOnly && !(i >= page && i <= page + 1)) { // only load the current page and one
                // after (if immediate)
                continue;
            }
            if (!(getPageAt(i) instanceof Page)) {
                continue;
            }

            Page layout = (Page) getPageAt(i);
            int numChildren = layout.getPageChildCount();
            // Pages inside the bounds reload when dirty, and others are cleared and marked dirty:
            // page 3 keeps 2 to 4 loaded.
            if (lowerPageBound <= i && i <= upperPageBound) {
                if (mDirtyPageContent.get(i)) {
                    syncPageItems(i, (i == page) && immediateAndOnly);
                    mDirtyPageContent.set(i, false);
                }
            } else {
                if (numChildren > 0) {
                    layout.removeAllViewsOnPage();
                }
                mDirtyPageContent.set(i, true);
            }
        }
    }

    /**
     * Returns the lowest page index to keep loaded around the given page.
     */
    @SuppressLint("AvoidMax/Min") protected int getAssociatedLowerPageBound(int page) {
        return Math.max(0, page - 1);
    }

    /**
     * Returns the highest page index to keep loaded around the given page.
     *
     * @return Pages to prepare.
     */
    protected int getAssociatedUpperPageBound(int page) {
        return Math.min(page + 1, getChildCount() - 1);
    }

    /**
     * Returns the scroll indicator widget used by this paged view. Overwritten by subclasses which may not use the
     * default scroll indicator.
     *
     * @return The scroll indicator to use.
     */
    protected ImageView getScrollingIndicator() {
        // The callers ignore this value and read mScrollIndicator, so subclasses set that field.
        return null;
    }

    /**
     * Shows the scroll indicator and hides it again after a delay.
     *
     * @param animated true if the scroll indicator should be animated when shown.
     */
    public void flashScrollingIndicator(final boolean animated) {
        // A pending hide is removed before showing, and a new hide is posted 2 seconds later.
        removeCallbacks(hideScrollingIndicatorRunnable);
        showScrollingIndicator(!animated);
        postDelayed(hideScrollingIndicatorRunnable, INDICATOR_FLASH_DURATION);
    }

    /**
     * Shows the scroll indicator.
     *
     * @param immediately true if the scroll indicator should be shown without animation.
     */
    public void showScrollingIndicator(final boolean immediately) {
        // A single page shows no indicator.
        if (getChildCount() <= 1) {
            return;
        }
        if (!isScrollingIndicatorEnabled()) {
            return;
        }
        getScrollingIndicator();
        if (mScrollIndicator != null) {
            updateScrollIndicatorPosition();
            mScrollIndicator.setVisibility(VISIBLE);
            cancelScrollingIndicatorAnimations();
            if (immediately) {
                mScrollIndicator.setAlpha(1.0f);
            } else {
                mScrollIndicatorAnimator = ObjectAnimator.ofFloat(mScrollIndicator, "alpha", 1f);
                mScrollIndicatorAnimator.setDuration(INDICATOR_FADE_IN_DURATION);
                mScrollIndicatorAnimator.start();
            }
        }
    }

    protected void cancelScrollingIndicatorAnimations() {
        if (mScrollIndicatorAnimator != null) {
            mScrollIndicatorAnimator.cancel();
        }
    }

    protected boolean isNeedHideScrollingIndicator() {
        return getChildCount() > 1;
    }

    /**
     * Hides the scroll indicator.
     *
     * @param immediately true if the indicator should be hidden without animation.
     */
    protected void hideScrollingIndicator(boolean immediately) {
        if (!isNeedHideScrollingIndicator()) {
            return;
        }
        if (!isScrollingIndicatorEnabled()) {
            return;
        }
        getScrollingIndicator();
        if (mScrollIndicator != null) {
            updateScrollIndicatorPosition();
            cancelScrollingIndicatorAnimations();
            if (immediately) {
                mScrollIndicator.setVisibility(View.INVISIBLE);
                mScrollIndicator.setAlpha(0f);
            } else {
                mScrollIndicatorAnimator = ObjectAnimator.ofFloat(mScrollIndicator, "alpha", 0f);
                mScrollIndicatorAnimator.setDuration(INDICATOR_FADE_OUT_DURATION);
                mScrollIndicatorAnimator.addListener(new AnimatorListenerAdapter() {
                    private boolean isCancelled = false;

                    @Override public void onAnimationEnd(Animator animation) {
                        // A cancelled fade does not hide the indicator, so a following show is not
                        // undone.
                        if (!isCancelled) {
                            mScrollIndicator.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override public void onAnimationCancel(Animator animation) {
                        isCancelled = true;
                    }
                });
                mScrollIndicatorAnimator.start();
            }
        }
    }

    protected void updateScrollingIndicator() {
        if (getChildCount() <= 1) {
            return;
        }
        if (!isScrollingIndicatorEnabled()) {
            return;
        }
        getScrollingIndicator();
        if (mScrollIndicator != null) {
            updateScrollIndicatorPosition();
        }
    }

    protected boolean hasElasticScrollIndicator() {
        return true;
    }

    @SuppressLint("AvoidMax/Min") public void updateScrollIndicatorPosition() {
        if (mScrollIndicator == null) {
            return;
        }
        if (!isScrollingIndicatorEnabled()) {
            return;
        }
        final int childCount = getChildCount();
        if (childCount <= 0) {
            return;
        }
        // Track width is the view size minus the paddings, split evenly per page: 1080 with 40 +
        // 40 padding over five pages gives 200; at half scroll the indicator sits at 0.5 × 800 +
        // 40 = 440.
        int scrollOffset = mOrientationHandler.getMeasuredSize(this);

        int index = Math.max(0, getChildCount() - 1);
        int maxScrollX = getChildOffset(index) - getRelativeChildOffset(index);
        int availableScroll = scrollOffset - mScrollIndicatorPaddingLeft - mScrollIndicatorPaddingRight;
        int iWidth =
            mScrollIndicator.getMeasuredWidth() - mScrollIndicator.getPaddingLeft() - mScrollIndicator.getPaddingRight();
        // With a single page the maximum scroll is 0 and the position is 1.
        float pos = Math.max(0.0f, Math.min(1.0f, maxScrollX != 0
            ? (float) mOrientationHandler.getPrimaryScroll(this) / maxScrollX : 1.0f));
        int childWidth = availableScroll / childCount;

        int indicatorPos = (int) (pos * (availableScroll - childWidth)) + mScrollIndicatorPaddingLeft;
        boolean hasElasticIndicator = hasElasticScrollIndicator();
        if (hasElasticIndicator) {
            // An elastic indicator takes the segment width; a fixed one is centred in the segment.
            if (mScrollIndicator.getMeasuredWidth() != childWidth) {
                mScrollIndicator.getLayoutParams().width = childWidth;
                mScrollIndicator.requestLayout();
            }
        } else {
            indicatorPos += childWidth / 2 - iWidth / 2;
        }
        mScrollIndicator.setTranslationX(indicatorPos);
        mScrollIndicator.invalidate();
    }

    protected boolean isScrollingIndicatorEnabled() {
        return true;
    }

    @Override public CharSequence getAccessibilityClassName() {
        // Many TalkBack features are activated for ScrollView. Pose as one.
        return ScrollView.class.getName();
    }

    @Override public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        // Many TalkBack features are activated for ScrollView. Pose as one.
        info.setScrollable(getPageCount() > 1);
        if (getCurrentPage() < getPageCount() - 1) {
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        }
        if (getCurrentPage() > 0) {
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
        }
        // Long click is removed so accessibility services do not offer it on the container.
        info.setLongClickable(false);
        info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);
    }

    @Override public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setScrollable(getPageCount() > 1);
    }

    /*
     * Suppress the scrolled accessibility events while navigating pages.
     */
    @Override public void sendAccessibilityEvent(final int eventType) {
        if (eventType != AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            super.sendAccessibilityEvent(eventType);
        }
    }

    @Override public boolean performAccessibilityAction(final int action, final Bundle arguments) {
        // The platform handles actions first; backward and forward map to one page left or right.
        if (super.performAccessibilityAction(action, arguments)) {
            return true;
        }

        switch (action) {
            case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
                scrollLeft();
                return true;
            case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
                scrollRight();
                return true;
        }
        return false;
    }

    protected String getCurrentPageDescription() {
        int page = (mNextPage != INVALID_PAGE) ? mNextPage : mCurrentPage;
        int pageCount = getChildCount();
        // In workspace edit mode the count drops by 2 and the page is not incremented; otherwise
        // page 3 reads as 4 of the count.
        if (this instanceof Workspace && Launcher.getLauncher().isInEditMode()) {
            pageCount = getChildCount() - 2;
        } else {
            page = page + 1;
        }
        return String.format(Locale.ROOT, getContext().getString(R.string.default_scroll_format_accessibility), page,
                pageCount);
    }

    public boolean startReordering(final View dragView) {
        final int dragViewIndex = indexOfChild(dragView);
        final int currentPageIndex = getCurrentPage();
        // Returns true without starting in two cases: dragging another page with one panel, or a
        // plus screen.
        if (dragViewIndex != currentPageIndex && getPanelCount() == 1) {
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "startReordering dragViewIndex = %d,currentPageIndex = %d",
                    dragViewIndex, currentPageIndex));
            return true;
        }
        View view = getChildAt(dragViewIndex);
        if (view instanceof WorkspaceCellLayout && ((WorkspaceCellLayout) view).isPlusScreen()) {
            return true;
        }
        // Reordering starts only at rest and for a page in the overview range; otherwise false.
        if (mTouchState == TOUCH_STATE_REST) {
            getOverviewModePages(mTempVisiblePagesRange);
            mReorderingStarted = true;

            final int leftBoundary = mTempVisiblePagesRange[0];
            final int rightBoundary = mTempVisiblePagesRange[1];
            if (leftBoundary <= dragViewIndex && dragViewIndex <= rightBoundary) {
                mDragView = getChildAt(dragViewIndex);
                mDragView.animate().setDuration(100).start();
                mDragViewBaselineLeft = mDragView.getLeft();
                onStartReordering();
                // Group index of the dragged page: 5 with two panels is 2.
                mDragViewOriginalPage = dragViewIndex / getPanelCount();
                announceFirstDrag(mDragView);
                return true;
            }
        }
        return false;
    }

    private void announceFirstDrag(View dragView) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        mDragViewStateAnnouncer = DragViewStateAnnouncer.createFor(dragView);
        String dragText = getContext().getString(R.string.dragged_one_app);
        if (mDragViewStateAnnouncer != null) {
            mDragViewStateAnnouncer.announce(dragText);
        }
    }

    @SuppressLint("AvoidMax/Min") protected void getOverviewModePages(final int[] range) {
        // The whole page set.
        range[0] = 0;
        range[1] = Math.max(0, getChildCount() - 1);
    }

    protected void onStartReordering() {
        mTouchState = TOUCH_STATE_REORDERING;
        mIsReordering = true;
        Utilities.playIvtEffect(1300);
        invalidate();
    }

    private float[] mapPointFromParentToView(final View v, final float x, final float y) {
        // Subtracts the view's position, then applies the inverse of its transform; the returned
        // array is shared.
        mTmpPoint[0] = x - v.getLeft();
        mTmpPoint[1] = y - v.getTop();
        v.getMatrix().invert(mTmpInvMatrix);
        mTmpInvMatrix.mapPoints(mTmpPoint);
        return mTmpPoint;
    }

    public void updateDragViewTranslationDuringDrag() {
        Logger.verbose("updateDragViewTranslationDuringDrag");
    }

    protected void onEndReordering() {
        mIsReordering = false;
        if (mIsPageMoving) {
            pageEndMoving();
        }
    }

    float[] mapPointFromViewToParent(View v, float x, float y) {
        mTmpPoint[0] = x;
        mTmpPoint[1] = y;
        // Applies the view's transform, then adds its position; the returned array is shared.
        v.getMatrix().mapPoints(mTmpPoint);
        mTmpPoint[0] += v.getLeft();
        mTmpPoint[1] += v.getTop();
        return mTmpPoint;
    }

    public void resetTouchState() {
        resetTouchState(true);
    }

    public void resetTouchState(boolean animated) {
        // Reordering ends before the touch state returns to rest.
        endReordering(animated);

        mCancelTap = false;
        mTouchState = TOUCH_STATE_REST;
        mActivePointerId = INVALID_POINTER;
    }

    private void endReordering(boolean animated) {
        if (!mReorderingStarted) {
            return;
        }
        mReorderingStarted = false;
        // The runnable waits for the drop animation to report completion.
        mPostReorderingPreZoomInRunnable = new PostReorderingPreZoomInRunnable();
        mPostReorderingPreZoomInRemainingAnimationCount = NUM_ANIMATIONS_RUNNING_BEFORE_ZOOM_OUT;
        updateDefaultScreen();
        final int dragViewIndex = indexOfChild(mDragView);
        int newPageIndex = dragViewIndex;
        // Update the page position
        int currentScrollX =
            getChildOffset(newPageIndex) - getRelativeChildOffset(newPageIndex);
        // Moves to the dragged page's group when the scroll is not already there.
        if (currentScrollX != mUnboundedScrollX) {
            setCurrentPage(getLeftmostVisiblePageForIndex(newPageIndex));
        }

        animateDragViewToOriginalPosition(animated);
    }

    public void onPostReorderingAnimationCompleted() {
        --mPostReorderingPreZoomInRemainingAnimationCount;
        // Runs once when the count reaches zero and drops the runnable.
        if (mPostReorderingPreZoomInRunnable != null && mPostReorderingPreZoomInRemainingAnimationCount == 0) {
            mPostReorderingPreZoomInRunnable.run();
            mPostReorderingPreZoomInRunnable = null;
        }
    }

    @Override public boolean performLongClick() {
        // The following up is not treated as a tap.
        mCancelTap = true;
        return super.performLongClick();
    }

    public void updateDefaultScreen() {
        Logger.verbose("updateDefaultScreen");
    }

    public int getReturnX() {
        return 0;
    }

    public void animateDragViewToOriginalPosition(boolean animated) {
        Logger.verbose("animateDragViewToOriginalPosition");
    }

    private Runnable getSidePageHoverRunnable(final int index) {
        // Snaps to the hovered page, slides the pages in between one group over, then moves the
        // dragged group: with one panel, drag at 0 and hover at 2, pages 1 and 2 animate from
        // +1080 px to 0.
        return () -> {
            setScrollNaviDirectlyWithAnim(true);
            int dragViewIndex = indexOfChild(mDragView);
            final int currentPage = getLeftmostVisiblePageForIndex(dragViewIndex);

            snapToPage(index);
            // Change position of children
            final int pageSlideInc = getPanelCount();
            final int shiftDelta = currentPage < index ? (-1 * pageSlideInc) : pageSlideInc;
            int lowerIndex = (currentPage < index ? currentPage + pageSlideInc : index);
            // Reverse case: drag at 3 and hover at 1 shifts pages 1 and 2 right.
            int upperIndex = (currentPage > index ? currentPage - 1 : index + 1);

            Logger.dbg(TAG, String.format(Locale.ENGLISH, "shiftDelta: %d lowerIndex: %d upperIndex: %d", shiftDelta, lowerIndex, upperIndex));
            for (int i = lowerIndex; i <= upperIndex; ++i) {
                View v = getChildAt(i);
                if (v != null) {
                    // Animate the page from its old offset to the new one
                    int oldX = getChildOffset(i);
                    int newX = getChildOffset(i + shiftDelta);
                    // A page's previous slide animator, kept in its tag, is cancelled first.
                    if (v.getTag() instanceof AnimatorSet) {
                        ((AnimatorSet) v.getTag()).cancel();
                    }
                    v.setTranslationX(oldX - newX);
                    AnimatorSet anim = new AnimatorSet();
                    anim.setDuration(REORDERING_REORDER_REPOSITION_DURATION);
                    anim.playTogether(ObjectAnimator.ofFloat(v, "translationX", 0f));
                    anim.start();
                    v.setTag(anim);
                }
            }

            changeDragIndex(dragViewIndex, currentPage, index);

            announcerMoveCellLayout(index / pageSlideInc);

            mSidePageHoverIndex = -1;
        };
    }

    private void changeDragIndex(final int dragViewIndex, final int currentPage, final int index) {
        // Find nearby CellLayout
        View dragView = mDragView;
        // When the dragged page is the second of its group, the roles swap so the group's first
        // page is placed first.
        View dragViewNear = getNearPageViewByCurView(mDragView).orElse(null);
        if (dragViewIndex != currentPage) {
            View tmp = dragView;
            dragView = dragViewNear;
            dragViewNear = tmp;
        }
        // Remove two view
        removeView(dragView);
        removeView(dragViewNear);
        // Add two view
        if (mIsSupportedRtl) {
            // In right-to-left order insertion counts from the end.
            addView(dragView, getChildCount() - index);
            if (dragViewNear != null) {
                addView(dragViewNear, getChildCount() - index - 1);
            }
        } else {
            addView(dragView, index);
            if (dragViewNear != null) {
                addView(dragViewNear, index + 1);
            }
        }
    }

    private void announcerMoveCellLayout(final int destIndex) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        // Only a move to another group is announced.
        if (mDragViewStateAnnouncer != null && mDragViewOriginalPage != destIndex) {
            String quantityString = getResources()
                .getQuantityString(
                R.plurals.move_cellLayout_position, destIndex, destIndex);
            String moveLeftTxt = getResources().getQuantityString(R.plurals.move_cellLayout_position_before,
                    destIndex - mDragViewOriginalPage, destIndex - mDragViewOriginalPage);
            String moveRightTxt = getResources().getQuantityString(R.plurals.move_cellLayout_position_behind,
                    mDragViewOriginalPage - destIndex, mDragViewOriginalPage - destIndex);
            StringBuilder announcerBuilder = new StringBuilder();
            if (mDragViewOriginalPage < destIndex) {
                announcerBuilder.append(quantityString).append(" ").append(moveLeftTxt);
            } else {
                announcerBuilder.append(quantityString).append(" ").append(moveRightTxt);
            }
            mDragViewStateAnnouncer.announce(announcerBuilder.toString());
        }
    }

    public int resetFinalPageFromFirstToLast(int destIndex) {
        // A negative target wraps to the last page and records the direction, or clamps to 0.
        if (isCycleScrollEnableNormalMode() && destIndex < 0) {
            destIndex = getChildCount() - 1;
            mScrollDirCycleScroll = SCROLL_FROM_FIRST_TO_LAST;
        } else if (!isCycleScrollEnableNormalMode() && destIndex < 0) {
            destIndex = 0;
        }
        return destIndex;
    }

    public int resetFinalPageFromLastToFirst(int destIndex) {
        return resetFinalPageFromLastToFirst(destIndex, false);
    }

    public void addNewScreen() {
        Logger.verbose("addNewScreen");
    }

    public int resetFinalPageFromLastToFirst(int destIndex, boolean isCreateScreenIfOutOfRange) {
        // Past the end the target wraps to 0 with a direction, or clamps to the last page; one
        // past the end with the flag adds a screen before clamping, so if a page is added the
        // target becomes it.
        if (isCycleScrollEnableNormalMode() && destIndex > getChildCount() - 1) {
            destIndex = 0;
            mScrollDirCycleScroll = SCROLL_FROM_LAST_TO_FIRST;
        } else if (!isCycleScrollEnableNormalMode() && destIndex > getChildCount() - 1) {
            if (isCreateScreenIfOutOfRange && destIndex == getChildCount()) {
                mIsAddNewScreen = false;
                setScrollNaviDirectlyWithAnim(false);
                addNewScreen();
                Logger.info(TAG, "resetFinalPageFromLastToFirst add new screen for drag!");
            }
            destIndex = getChildCount() - 1;
        }
        return destIndex;
    }

    /* Computes the page scrolls into the given array and returns whether any of them changed */
    public boolean getPageScrolls(int[] pageScrolls, boolean layoutChildren, ComputePageScrollsLogic callback) {
        final int pageCount = getChildCount();
        // Pages are walked in visual order, reversed for right-to-left.
        final int startIndex = mIsRtl ? pageCount - 1 : 0;
        final int endIndex = mIsRtl ? -1 : pageCount;
        final int delta = mIsRtl ? -1 : 1;

        final int viewHeight = getRealMeasureValue(getMeasuredWidth(), getMeasuredHeight(), false);
        final int topSpacing = getPaddingTop();
        final int bottomSpacing = getPaddingBottom();
        // Vertical centre of the area between the insets and paddings.
        final int yOffset = (topSpacing + viewHeight + mInsets.top - mInsets.bottom - bottomSpacing) / 2;

        int scrollOffset = mOrientationHandler.getScrollOffsetStart(this, mInsets);
        boolean changed = false;
        final int panelCount = getPanelCount();
        int offsetX = scrollOffset + offsetForPageScrolls();
        for (int i = startIndex; i != endIndex; i += delta) {
            final View page = getPageAt(i);
            // Skipped pages keep their old value and take no space.
            if (callback == null || !callback.shouldIncludeView(page)) {
                continue;
            }

            int childHeight = getRealChildMeasureValue(page, page.getMeasuredWidth(), page.getMeasuredHeight(), false);
            int y = yOffset - (childHeight / 2);
            int childWidth = getRealChildMeasureValue(page, page.getMeasuredWidth(), page.getMeasuredHeight(), true);

            if (layoutChildren) {
                page.layout(offsetX, y, offsetX + childWidth, y + childHeight);
            }

            // Each page's scroll is its start minus the scroll offset: 1080 px pages without
            // spacing give 0, 1080, 2160.
            int newPageScroll = offsetX - scrollOffset;
            if (pageScrolls != null && pageScrolls[i] != newPageScroll) {
                pageScrolls[i] = newPageScroll;
                changed = true;
            }
            offsetX += mOrientationHandler.getPrimaryValue(childWidth, childHeight)
                    + getChildGap();

            // Walking downward in right-to-left order, a group ends at remainder 0.
            int panelEnders = mIsRtl ? 0 : panelCount - 1;
            if (i % panelCount == panelEnders) {
                offsetX += mPageSpacing;
            }
        }
        // With panels each page takes its group leader's scroll.
        if (panelCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                int panelStarter = pageScrolls[getLeftmostVisiblePageForIndex(i)];
                if (pageScrolls[i] != panelStarter) {
                    pageScrolls[i] = panelStarter;
                    changed = true;
                }
            }
        }
        return changed;
    }

    public int offsetForPageScrolls() {
        return 0;
    }

    public int getNearestHoverOverPageIndex(final int lastMotionX) {
        return -1;
    }

    protected int getPageNearestToCenterOfScreen(int screenLeft) {
        // Unlike the no-argument version, each page is compared by its own unscaled size and
        // measured from the given scroll.
        final int screenWidth = mOrientationHandler.getMeasuredSize(this);
        final int screenCenterX = screenLeft + screenWidth / 2;
        int minDistanceFromScreenCenter = Integer.MAX_VALUE;
        int minDistanceFromScreenCenterIndex = -1;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View page = getPageAt(i);
            final int childWidth = mOrientationHandler.getMeasuredSize(page);
            final int childCenter = getChildOffset(i) + (childWidth / 2);
            final int distanceFromScreenCenter = Math.abs(childCenter - screenCenterX);
            if (distanceFromScreenCenter < minDistanceFromScreenCenter) {
                minDistanceFromScreenCenter = distanceFromScreenCenter;
                minDistanceFromScreenCenterIndex = i;
            }
        }
        return minDistanceFromScreenCenterIndex;
    }

    public PagedOrientationHandler getOrientationHandler() {
        return mOrientationHandler;
    }

    protected void setVelocity(float velocityY, float velocityX) {
        Logger.verbose("setVelocity");
    }

    protected boolean isNeedSpringBack(boolean freeScroll, boolean rebound) {
        // Spring back is off by default.
        return false;
    }

    protected int getCellLayoutWidth(CellLayout cellLayout) {
        return cellLayout.getDesiredWidth();
    }

    protected int getCellLayoutHeight(CellLayout cellLayout) {
        return cellLayout.getDesiredHeight();
    }

    protected boolean interceptOverScroll(boolean first) {
        // Overscroll shows by default.
        return false;
    }

    /**
     * Returns the width used to compute the relative child offsets. Subclasses may adjust it.
     *
     * @param measuredWidth real measured width
     * @return width to use
     */
    protected int updateMeasuredWidth(int measuredWidth) {
        return measuredWidth;
    }

    protected boolean isBackGroundState() {
        return false;
    }

    protected float getDeltaX(float deltaX, int moveTimes, boolean isUseScaleDeltaX) {
        return deltaX;
    }

    /*
     * return child measure size according to orientation mode.
     *
     */
    public int getRealChildMeasureValue(View view, int width, int height, boolean horizontal) {
        // Picks width for horizontal and height otherwise; subclasses may swap them.
        return horizontal ? width : height;
    }

    /*
     * return view measure size according to orientation mode.
     *
     */
    public int getRealMeasureValue(int width, int height, boolean horizontal) {
        return horizontal ? width : height;
    }

    /**
     * Whether cyclic scrolling is enabled in normal mode.
     */
    protected boolean isCycleScrollEnableNormalMode() {
        return false;
    }

    protected void handleEventSpring(MotionEvent event) {
        if (event == null) {
            return;
        }
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            // A new touch clears the lift velocity and distance and stops any page slide.
            case MotionEvent.ACTION_DOWN:
                mUpVelocity = 0;
                mMoveDistance = 0f;
                abortPageSlide();
                break;
            default:
                break;
        }
    }

    public boolean isScrolling() {
        return mTouchState == TOUCH_STATE_SCROLLING;
    }

    public boolean isScrollingOrSliding() {
        return isScrolling() || isPageSlideRunning();
    }

    protected float getPageSnapFactorForSmartSlide() {
        return 1.0f;
    }

    @Override public String toString() {
        // Appends alpha, visibility, scale and translation to the default description.
        StringBuilder strBuffer = new StringBuilder(256);
        strBuffer.append(super.toString()).append(' ');
        strBuffer.append("alpha = ").append(getAlpha()).append(',');
        strBuffer.append("vis = ").append(getVisibility()).append(',');
        strBuffer.append("scaleX = ").append(getScaleX()).append(',');
        strBuffer.append("scaleY = ").append(getScaleY()).append(',');
        strBuffer.append("translationX = ").append(getTranslationX()).append(',');
        strBuffer.append("translationY = ").append(getTranslationY());
        return strBuffer.toString();
    }

    private boolean isHandleByPageSlide(final int whichPage, final int velocityX) {
        // Builds a slide from the scroller's current position to the target group; it returns
        // whether a slide took over.
        if (isIgnorePageSlide()) {
            Logger.dbg(TAG, "ignore page scroll animation");
            return false;
        }
        if (getChildCount() <= 0) {
            Logger.info(TAG, " this view has no child");
            return false;
        }
        int currenPageScrollX = mUnboundedScrollX;
        // A running scroller is stopped and its position becomes the start.
        if (mScroller != null && !mScroller.isFinished()) {
            currenPageScrollX = mScroller.getCurrX();
            mScroller.abortAnimation();
        }
        int targetLeftOffset = getChildOffset(whichPage) - getRelativeChildOffset(whichPage);

        PageSlideAnimation.Config config = new PageSlideAnimation.Config();
        config.setView(this);
        config.setHorizontal(mOrientationHandler.getPrimaryValue(true, false));
        config.setScrollValue(currenPageScrollX);
        config.setCurValue(targetLeftOffset);
        config.setTargetValue(targetLeftOffset);
        config.setVelocity(velocityX);
        config.setDistance((int) mMoveDistance);
        config.setTargetPage(whichPage);
        config.setPanelCount(getPanelCount());
        config.setIsSoftest(isPageSlideAnimationSoftest());
        Logger.info(TAG, String.format(Locale.ENGLISH, "start page scroll animation =%s", config));

        if (Settings.isProductivityDockEnable()) {
            ProductivityFocusUtilities.dismissFocusViewBackground();
            ProductivityDeskFocusHelper.clearPrevIcon();
        }
        boolean result = true;
        if (mPageSlideAnimation != null && mPageSlideAnimation.isRunning()) {
            mPageSlideAnimation.cancel();
        }
        mPageSlideAnimation = DynamicAnimationHelper.getInstance().createScrollAnimation(this, config);
        // With no animation, lite devices commit the page at once.
        if (mPageSlideAnimation == null) {
            Logger.info(TAG, " create page slide animation null");
            if (Settings.isLiteDevice()) {
                setCurrentPageDirectly(Math.max(0, Math.min(mNextPage, getPageCount() - 1)));
            }
            result = false;
        } else {
            mPageSlideAnimation.start();
        }

        return result;
    }

    private boolean isIgnorePageSlide() {
        if (!isPageSlideAnimationEnable()) {
            return true;
        }
        // Slides are off in cyclic mode; otherwise only after a two-finger scroll lift or during a
        // touch scroll.
        if (isCycleScrollEnableNormalMode()) {
            // do not support circled animation
            return true;
        }
        if (mMultiPointerTouch.mHasMultiScrollingUp) {
            return false;
        } else {
            return !isScrolling();
        }
    }

    public void abortPageSlide() {
        if (mPageSlideAnimation != null) {
            Logger.info(TAG, " mPageSlideAnimation cancel");
            mPageSlideAnimation.cancel();
            mPageSlideAnimation = null;
        }
    }

    private boolean isPageSlideRunning() {
        return mPageSlideAnimation != null && mPageSlideAnimation.isRunning();
    }

    /**
     * While a slide runs, the logical overscroll is clamped into range: -30 becomes 0.
     */
    private void refreshScrollPageSlide(final int x) {
        if (!isPageSlideRunning()) {
            return;
        }
        // Clamp the scroll to the valid range
        int s = mMaxScrollX;
        int v = x > s ? s : DataProcessUtil.getMaxValue(x, 0);
        setOverScrollX(v);
        invalidate();
    }

    public boolean isPageSlideAnimationEnable() {
        return false;
    }

    public boolean isPageSlideAnimationSoftest() {
        return false;
    }

    public boolean isReordering(final boolean isTouching) {
        if (isTouching) {
            // With isTouching it also requires the reordering touch state.
            return mIsReordering & (mTouchState == TOUCH_STATE_REORDERING);
        }
        return mIsReordering;
    }

    protected PageSlideAnimation getPageSlideAnimation() {
        return mPageSlideAnimation;
    }

    @Override public void setScrollX(int x) {
        if (PagedViewTouchTracker.IS_TOUCH_DEBUG_ENABLED) {
            Logger.info(TAG, "setScrollX " + x);
        }
        // Routed through scrollTo so bounds and overscroll apply.
        scrollTo(x, mOrientationHandler.getSecondaryScroll(this));
        refreshScrollPageSlide(x);
    }

    public int getChildOffsetsLength() {
        if (mChildOffsets != null) {
            return mChildOffsets.length;
        }
        return 0;
    }

    public void setChildOffsets(int index, int offset) {
        // Writes only to an existing cache slot below its length.
        if (mChildOffsets != null && mChildOffsets.length > index) {
            mChildOffsets[index] = offset;
        }
    }

    private void refreshAbilityFormView(int prePage, int nextPage) {
        // Only for a real page change in the workspace.
        if (this instanceof Workspace && prePage != nextPage) {
            AbilityReleaseAndRestoreUtil.getInstance().snapPageToRestoreAbilityForms(nextPage);
            AbilityFormViewRefreshUtils.getInstance().snapPageToSendNotification(prePage, nextPage);
        }
    }

    private void updateSingleScreenSwitchStatus() {
        // In wisdom layout mode each switched page's group partner, or the page itself when it has
        // none, gets the switch animation.
        if (!WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            return;
        }
        if (mPrePage == mCurrentPage) {
            return;
        }
        View currentView = getChildAt(mCurrentPage);
        View preView = getChildAt(mPrePage);
        int currentNearPage = getNearPage(getLeftmostVisiblePageForIndex(mCurrentPage));
        View currentTarget = currentNearPage != -1 ? getChildAt(currentNearPage) : currentView;
        int preNearPage = getNearPage(getLeftmostVisiblePageForIndex(mPrePage));
        WisdomLayoutAnimationUtil.handleSingleSwitchWithAnimation(preNearPage != -1 ? getChildAt(preNearPage) : preView,
                false);
        WisdomLayoutAnimationUtil.handleSingleSwitchWithAnimation(currentTarget, true);
    }

    /**
     * Returns the other page of the panel group containing the given page, or -1 if there is none.
     */
    public int getNearPage(int page) {
        // With two panels 4 gives 5 and 5 gives 4; a single last page 6 of 7 gives -1, as does any
        // page with one panel.
        int nearPage = getLeftmostVisiblePageForIndex(page);
        if (page == nearPage) {
            nearPage = getPanelCount() + page - 1;
        }
        if (nearPage != page && nearPage < getPageCount()) {
            return nearPage;
        }
        return -1;
    }

    public Optional<CellLayout> getNearPageViewByCurView(View view) {
        int index = indexOfChild(view);
        if (index < 0) {
            return Optional.empty();
        }
        int nearPage = getNearPage(index);
        if (nearPage != -1 && getChildAt(nearPage) instanceof CellLayout) {
            return Optional.ofNullable((CellLayout) getChildAt(nearPage));
        }
        return Optional.empty();
    }

    private boolean isSnapToLeft(int velocityX, float moveDistance, boolean movingPastHalf, boolean isFaster) {
        // Moving or flinging right goes toward lower indexes.
        if (isFaster) {
            return velocityX > 0;
        }
        return movingPastHalf && moveDistance > 0.0f;
    }

    private boolean isSnapToRight(int velocityX, float moveDistance, boolean movingPastHalf, boolean isFaster) {
        if (isFaster) {
            return velocityX < 0;
        }
        return movingPastHalf && moveDistance < 0.0f;
    }

    private float overScrollInfluenceCurve(float f) {
        // 1 - (1 - f)³: f = 0.5 gives 0.875.
        f -= 1.0f;
        return f * f * f + 1.0f;
    }

    protected boolean isFreeScroll() {
        return mFreeScroll;
    }

    public boolean isHandlingTouch() {
        return mIsBeingDragged;
    }

    public boolean allowLongPress() {
        return mAllowLongPress;
    }

    public boolean isPageMoving() {
        return mIsPageMoving;
    }

    protected Interpolator getDefaultInterpolator() {
        return mDefaultInterpolator;
    }

    protected int getFixAnimDuration() {
        int animDuration = mPageSnapAnimDuration;
        return animDuration;
    }

    public FixFPSScroller getScroller() {
        return mScroller;
    }

    public int getMinScrollX() {
        return 0;
    }

    public int getChildGap() {
        return 0;
    }

    public int getTouchState() {
        return mTouchState;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public Rect getInsets() {
        return mInsets;
    }

    public int getUnboundedScrollX() {
        return mUnboundedScrollX;
    }

    protected float fixControlPoint1y(float controlPoint) {
        return controlPoint;
    }

    protected float fixControlPoint2x(float controlPoint) {
        return controlPoint;
    }

    public void setNeedUpdateScrollOnlayout(boolean isNeedUpdate) {
        mNeedUpdateScrollonLayout = isNeedUpdate;
    }

    public void setReorderingStarted(boolean isStarted) {
        mReorderingStarted = isStarted;
    }

    public boolean getIsRecordering() {
        return mReorderingStarted;
    }

    public int getPrePage() {
        return mPrePage;
    }

    public void setPrePage(final int prePage) {
        this.mPrePage = prePage;
    }

    public int getPageSpacing() {
        return mPageSpacing;
    }

    @Override public int getMinimumWidth() {
        return mMinimumWidth;
    }

    public void setMaxScrollX(int maxScrollX) {
        mMaxScrollX = maxScrollX;
    }

    protected void setEnableOverscroll(boolean enable) {
        mAllowOverScroll = enable;
    }

    public void setFreeScroll(boolean freeScroll) {
        mFreeScroll = freeScroll;
    }

    protected void setOverScrollX(int x) {
        mOverScrollX = x;
    }

    protected int getPanelCount() {
        // Used as a divisor in many places, so overrides must return at least 1.
        return 1;
    }

    public int getNextPage() {
        return (mNextPage != INVALID_PAGE) ? mNextPage : mCurrentPage;
    }

    public int getRealNextPage() {
        return mNextPage;
    }

    public void setAllowLongPress(boolean allowLongPress) {
        mAllowLongPress = allowLongPress;
    }

    protected void setDataIsReady() {
        isDataReady = true;
    }

    public boolean isNeedScrollCycle() {
        return false;
    }

    /**
     * Request the paged view to pick up any dirty page content.
     */
    public abstract void syncPages();

    /**
     * Request the paged view to pick up the dirty content of the given page.
     */
    public abstract void syncPageItems(int page, boolean immediate);

    /**
     * Two-finger scroll state: down and last x and whether the pointer or scroll has lifted.
     */
    public static class MultiPointerTouch {
        public float mDownMotionX;
        public boolean mHasMultiPointerUp;
        public boolean mHasMultiScrollingUp;
        public float mLastDownX;
    }

    public interface ComputePageScrollsLogic {
        boolean shouldIncludeView(View view);
    }

    /**
     * Ends reordering once the drop animation completes.
     */
    class PostReorderingPreZoomInRunnable implements Runnable {
        @Override
        public void run() {
            onEndReordering();
        }
    }

    public static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
        int currentPage;

        private SavedState(final Parcel in) {
            super(in);
            // Must read in the same order writeToParcel writes.
            currentPage = in.readInt();
        }

        @Override public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(currentPage);
        }
    }
}
