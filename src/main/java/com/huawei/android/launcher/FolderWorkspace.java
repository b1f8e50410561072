/*
 * Hosts the pages of an open folder as a horizontally paged view whose children must be CellLayout
 * grids, and keeps the folder's page indicator, current content index and current drop layout in
 * step with paging. During an in-folder drag, checkScrollState, mScrollerAlarm and ScrollRunnable
 * turn pages while the drag point rests inside an edge range. On each page change,
 * setCurrentDropLayout swaps one icon between the page being left and the page reached, so the
 * dragged item keeps a free cell. mScrollMode, mScrollState, mInScrollArea, mDragTargetLayout and
 * mScrollDirection are the shared drag state that these paths read and reset. The view also draws
 * pages through an HwTransition effect, toggles hardware layers and drawing caches while pages
 * move, and accepts platform DragEvent drops that resolve to widgets.
 */
package com.huawei.android.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Toast;

import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.folder.FolderAnimationHelper;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.productivity.LauncherGenericMotionListener;
import com.huawei.android.launcher.productivity.utilities.ProductivityAnimationUtilities;
import com.huawei.android.launcher.productivity.utilities.ProductivityFocusUtilities;
import com.huawei.android.launcher.report.CardFolderReporter;
import com.huawei.android.launcher.res.DeviceResource;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.DropActionHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.define.MinMaxPair;
import com.huawei.android.launcher.utils.thread.Alarm;
import com.huawei.android.launcher.utils.thread.OnAlarmListener;
import com.huawei.android.launcher.widget.PendingAddWidgetInfo;
import com.huawei.hwtransition.HwTransition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Also serves as drop target, drag listener and HwTransition draw callback; its touch and click
 * listener methods are empty or return false.
 */
public class FolderWorkspace extends SmoothPagedView
        implements DropTarget, View.OnTouchListener, DragController.DragListener, View.OnClickListener,
        HwTransition.DrawChildCallback {
    private final Paint mExternalDragOutlinePaint = new Paint();
    /**
     * These three flags feed updateChildrenLayersEnabled. Because mChildrenLayersEnabled starts
     * true, the first update that finds no drag, no view animating into place and no page motion
     * switches hardware layers off on every page.
     */
    boolean mAnimatingViewIntoPlace = false;
    boolean mIsDragOccuring = false;
    boolean mChildrenLayersEnabled = true;

    protected Folder mFolder;
    protected Launcher mLauncher;
    private DragController mDragController;

    /**
     * Set by onEnterScrollArea and cleared by onExitScrollArea or onResetScrollArea. While set,
     * snapToNextPageAndSwapIcon re-arms the auto-scroll alarm, and isInvalid refuses multi-pointer
     * scrolling on middle pages.
     */
    private boolean mInScrollArea = false;

    /**
     * Gates the HwTransition drawing path in drawVisibleChild; while false, pages are drawn by the
     * superclass only.
     */
    private boolean isAnimationEnd = true;

    /**
     * Page the drag currently targets. setCurrentDropLayout(null) reverts and exits this layout
     * but leaves the reference in place, so the swap logic can still treat it as the page being
     * left.
     */
    private CellLayout mDragTargetLayout = null;

    /**
     * Only this layout carries the drag-overlapping flag; setCurrentDragOverlappingLayout clears
     * it on the old one before setting it on the new one.
     */
    private CellLayout mDragOverlappingLayout = null;

    /**
     * Cell under the drag point, -1 on both axes when none; reset to -1 whenever a new drop layout
     * is set.
     */
    private int mDragOverX = -1;
    private int mDragOverY = -1;

    /**
     * mScrollMode: indicates the current drag scroll state, 0 when not scrolling
     */
    private int mScrollMode = 0;

    /**
     * Indicates the scroll direction
     * 0 - move left
     * 1 - move right
     * -1 - default
     */
    private int mScrollDirection = -1;
    /**
     * Down position recorded in onInterceptTouchEvent; determineScrollingStart measures the swipe
     * angle from it.
     */
    private float mXDown;
    private float mYDown;
    /**
     * Scratch matrix overwritten by every mapPointFromSelfToChild call that receives no cached
     * inverse.
     */
    private Matrix mTempInverseMatrix = new Matrix();

    /**
     * True from onPageBeginMoving to onPageEndMoving and cleared again by checkInitScroll; while
     * true, scrollScreenInDraggingMode does nothing.
     */
    private boolean mIsPageMoving = false;

    /**
     * Indicates the scroll state
     * 0 - default
     * 1 - on the scroll area
     */
    private int mScrollState = 0;

    /**
     * Window token handed to the drag controller on attach; null while detached.
     */
    private IBinder mWindowToken;
    /**
     * Page-switch effect that draws pages via drawHwChild; created once in initFolderWorkspace.
     */
    private HwTransition mHwTransition;

    /**
     * Continues edge scrolling after an icon swap: fired 1000 ms after a page change made during
     * edge scrolling, its listener sets mode 1 and posts mScrollRunnable 500 ms later.
     */
    private final Alarm mScrollerAlarm = new Alarm();

    /**
     * A single instance, so removeCallbacks(mScrollRunnable) cancels whichever page turn is
     * pending, and the direction it uses is the last one passed to setDirection.
     */
    private final ScrollRunnable mScrollRunnable = new ScrollRunnable();

    /**
     * Runs once at the end of the next page move and is then cleared, so it never runs twice.
     */
    private Runnable mDelayedResizeRunnable;

    /**
     * Does not set a direction; the posted runnable scrolls whichever way it was last told.
     */
    OnAlarmListener mScrollerAlarmListener = new OnAlarmListener() {
        @Override
        public void onAlarm(Alarm alarm) {
            setDragMode(1);
            postDelayed(mScrollRunnable, 500L);
        }
    };

    /**
     * Delegates to the three-argument constructor with a zero default style.
     */
    public FolderWorkspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDataIsReady();
        // Whether adjacent pages fade is read from a boolean resource, not fixed in code.
        mFadeInAdjacentScreens = getResources().getBoolean(R.bool.config_workspaceFadeAdjacentScreens);
        setHapticFeedbackEnabled(false);
        // mLauncher must be assigned before initFolderWorkspace, which reads the drag controller
        // from it.
        mLauncher = com.huawei.android.launcher.Launcher.getLauncher();
        initFolderWorkspace();
        // Lets touches on different child pages be split across pointers.
        setMotionEventSplittingEnabled(true);
    }

    /**
     * Initiating Folder Workspace
     */
    protected void initFolderWorkspace() {
        // The drag controller is fetched only when a launcher instance exists, so it can stay
        // null; onAttachedToWindow checks it before use.
        setCurrentPageDirectly(0);
        mExternalDragOutlinePaint.setAntiAlias(true);
        if (mLauncher != null) {
            mDragController = mLauncher.getDragController();
        }
        // The transition takes the page spacing as it stands at this point; registering this view
        // as callback routes its child drawing back through drawHwChild.
        mHwTransition = new HwTransition(this, "Normal", mPageSpacing);
        mHwTransition.setCallBack(this);
        setWillNotDraw(false);
        setChildrenDrawnWithCacheEnabled(true);
        // Tablets and phones take their fading-edge length from separate dimension resources.
        setFadingEdgeLength(
                Utilities.isPad() ? getResources().getDimensionPixelSize(R.dimen.folder_fading_edge_length_pad)
                        : getResources().getDimensionPixelSize(R.dimen.folder_fading_edge_length));
    }

    /**
     * Both fading edges are always drawn at full strength, whatever the scroll position.
     */
    @Override
    protected float getLeftFadingEdgeStrength() {
        return 1.0f;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return 1.0f;
    }

    /**
     * Fixed at 1, independent of the drag state kept in mScrollMode.
     */
    protected int getScrollMode() {
        return 1;
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    /**
     * No cyclic paging: scrolling stops at the first and last page.
     */
    @Override
    public boolean isNeedScrollCycle() {
        return false;
    }

    @Override
    public boolean isPageSlideAnimationEnable() {
        return true;
    }

    /**
     * These paging hooks are left empty; no page loading or syncing happens in this view.
     */
    @Override
    protected void loadAssociatedPages(int page, boolean immediately) {
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Returns false so the intercept listener set on each CellLayout in onViewAdded never consumes
     * an event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void syncPages() {
    }

    @Override
    public void syncPageItems(int page, boolean immediate) {
    }

    @Override
    protected boolean isScrollingIndicatorEnabled() {
        return true;
    }

    /**
     * Measures every page against this view's size minus padding, wrapping to the largest page
     * only when a dimension is AT_MOST. It then recomputes mMaxScrollX from the new page offsets.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // widthPadding holds top plus bottom padding and heightPadding holds left plus right. The
        // child width is therefore reduced by left plus right padding, and the child height by top
        // plus bottom.
        final int widthPadding = getPaddingTop() + getPaddingBottom();
        final int heightPadding = getPaddingLeft() + getPaddingRight();

        int maxWidth = 0;
        int maxHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getPageAt(i);
            int childWidthMode;
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            // A WRAP_CONTENT page gets an AT_MOST bound; any other width, including MATCH_PARENT
            // or a fixed size, gets EXACTLY with the available size.
            if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                childWidthMode = MeasureSpec.AT_MOST;
            } else {
                childWidthMode = MeasureSpec.EXACTLY;
            }

            int childHeightMode;
            if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                childHeightMode = MeasureSpec.AT_MOST;
            } else {
                childHeightMode = MeasureSpec.EXACTLY;
            }

            child.measure(MeasureSpec.makeMeasureSpec(widthSpecSize - heightPadding, childWidthMode),
                    MeasureSpec.makeMeasureSpec(heightSpecSize - widthPadding, childHeightMode));
            maxHeight = DataProcessUtil.getMaxValue(maxHeight, child.getMeasuredHeight());
            maxWidth = DataProcessUtil.getMaxValue(maxWidth, child.getMeasuredWidth());
        }

        // Only AT_MOST wraps content: with a widest page of 900 px and 40 px of left plus right
        // padding, the measured width becomes 940; EXACTLY and UNSPECIFIED keep the spec size.
        if (widthSpecMode == MeasureSpec.AT_MOST) {
            widthSpecSize = maxWidth + heightPadding;
        }
        if (heightSpecMode == MeasureSpec.AT_MOST) {
            heightSpecSize = maxHeight + widthPadding;
        }
        setMeasuredDimension(widthSpecSize, heightSpecSize);

        // Cached page offsets depend on the new size, so they are dropped before getChildOffset is
        // read below.
        invalidateCachedOffsets();

        // mMaxScrollX is the last page's offset minus its relative offset, which is the scroll
        // position that shows the last page; with no pages it stays 0.
        int maxScrollX = 0;
        if (childCount > 0) {
            int index = childCount - 1;
            maxScrollX = getChildOffset(index) - getRelativeChildOffset(index);
        }
        mMaxScrollX = maxScrollX;
    }

    @Override
    public void updateMaxScrollX() {
        int maxScrollX = 0;
        final int childCount = getChildCount();
        if (childCount > 0) {
            final int index = childCount - 1;
            maxScrollX = getChildOffset(index) - getRelativeChildOffset(index);
        }
        mMaxScrollX = maxScrollX;
    }

    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        // The flag makes updateChildrenLayersEnabled turn on hardware layers for the visible pages
        // during the drag.
        mIsDragOccuring = true;
        updateChildrenLayersEnabled();
    }

    @Override
    public void onDragEnd() {
        mIsDragOccuring = false;
        updateChildrenLayersEnabled();
        // Resetting the scroll mode here keeps a pending edge page turn from firing after the
        // drop.
        onResetScrollMode();
    }

    /**
     * Cancels every pending edge-scroll step, both the alarm and a posted runnable, and returns
     * the drag mode to 0 before leaving the scroll area.
     */
    public void onResetScrollMode() {
        mScrollerAlarm.cancelAlarm();
        removeCallbacks(mScrollRunnable);
        setDragMode(0);
        if (mInScrollArea) {
            onResetScrollArea();
            onExitScrollArea();
        }
    }

    @Override
    public void onViewAdded(View child) {
        // Both this method and addView reject children that are not CellLayout, which is what the
        // unchecked casts elsewhere in the class rely on.
        super.onViewAdded(child);
        if (!(child instanceof CellLayout)) {
            throw new IllegalArgumentException("A FolderWorkspace can only have CellLayout children.");
        }
        CellLayout cl = (CellLayout) child;
        cl.setOnInterceptTouchListener(this);
        cl.setClickable(true);
    }

    /**
     * Maps the point into the page's own coordinates, including its transform, and tests it
     * against the half-open bounds [0, width) by [0, height). An index out of range yields a null
     * child and so false.
     */
    private boolean hitsPage(int index, float x, float y) {
        boolean contains = false;
        final View v = getChildAt(index);
        if (v != null) {
            final float[] localXY = {x, y};
            mapPointFromSelfToChild(v, localXY);
            contains = localXY[0] >= 0 && localXY[0] < v.getWidth() && localXY[1] >= 0 && localXY[1] < v.getHeight();
        }
        return contains;
    }

    @Override
    protected boolean hitsNextPage(float x, float y) {
        // Uses the page being scrolled to when a snap is pending (mNextPage not -1), otherwise the
        // current page. Neighbouring pages are only hit-tested on large screens.
        int currentPage = mNextPage != -1 ? mNextPage : mCurrentPage;
        if (LauncherApplication.isScreenLarge()) {
            return hitsPage(currentPage + 1, x, y);
        } else {
            return false;
        }
    }

    @Override
    protected boolean hitsPreviousPage(float x, float y) {
        int currentPage = mNextPage != -1 ? mNextPage : mCurrentPage;
        if (LauncherApplication.isScreenLarge()) {
            return hitsPage(currentPage - 1, x, y);
        } else {
            return false;
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (mIsSupportedRtl) {
            // In right-to-left layouts, removing a page moves the current page index back by one
            // before the indicator is refreshed.
            setCurrentPage(mCurrentPage - 1);
        }
        updateQuickNavigationPosition(mCurrentPage, false);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return super.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Gestures with more than two pointers are always taken by this view.
        if (ev.getPointerCount() > 2) {
            return true;
        }
        // While the folder background animates open or closed, every event is swallowed. A fresh
        // ACTION_DOWN interrupts the animation registered under key 1.
        if (FolderAnimationHelper.getInstance().isFolderBackgroundAnimating()) {
            Logger.info("FolderWorkspace ", "Intercept click event when doing OpenOrCloseAnim");
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                AnimationManager.interrupt(Integer.valueOf(1));
            }
            return true;
        }

        // Masking strips the pointer index bits, so ACTION_POINTER_UP from any finger matches
        // below.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mXDown = ev.getX();
                mYDown = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // A lift while the touch state is 0 (no scroll started) is reported as an
                // unhandled tap. Long press is then disabled and the event is not intercepted; the
                // superclass is not consulted.
                if (mTouchState == 0) {
                    onUnhandledTap(ev);
                }
                setAllowLongPress(false);
                return false;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Decides whether a drag starts page scrolling based on its angle: up to 30 degrees scrolls
     * normally, 30 to 60 degrees passes a growing factor to the superclass, and steeper drags
     * never start a scroll.
     */
    @Override
    protected void determineScrollingStart(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mXDown);
        float dy = Math.abs(ev.getY() - mYDown);
        // A purely vertical move returns here, before dy / dx would divide by zero.
        if (Float.compare(dx, 0) == 0) {
            return;
        }
        float tangens = (float) Math.atan(dy / dx);
        // Movement beyond touch slop on either axis cancels the page long press and closes the
        // shortcuts container, even when the angle check below then refuses to scroll.
        if (dx > mTouchSlop || dy > mTouchSlop) {
            if (Settings.isMoveDegreeEnabled()) {
                cancelCurrentPageLongPress(ev, 1.0f);
            } else {
                cancelCurrentPageLongPress();
            }
            if (mLauncher != null) {
                mLauncher.closeShortcutsContainer(true);
            }
        }
        if (tangens > (float) (Math.PI / 3)) {
            return;
        }
        // Example: dx = dy = 10 gives atan(1) of about 0.785 rad, so the factor is 1 + 4 *
        // sqrt((0.785 - 0.524) / 0.524) = 1 + 4 * 0.707, about 3.83. The factor rises from 1 at 30
        // degrees to 5 at 60 degrees.
        if (tangens > (float) (Math.PI / 6)) {
            super.determineScrollingStart(ev,
                    1.0f + 4.0f * (float) Math.sqrt((tangens - (float) (Math.PI / 6)) / (float) (Math.PI / 6)));
        } else {
            super.determineScrollingStart(ev);
        }
    }

    @Override
    protected void onPageBeginMoving() {
        // Set before anything else, so getIsPageMoving and isInvalid see the move at once.
        mIsPageMoving = true;
        if (Settings.isProductivityDockEnable()) {
            LauncherGenericMotionListener.getInstance().dismissHover();
        }
        // With hardware acceleration, layers are managed by updateChildrenLayersEnabled; without
        // it, the drawing caches of the pages involved in the move are enabled instead.
        if (isHardwareAccelerated()) {
            updateChildrenLayersEnabled();
        } else {
            if (mNextPage == -1) {
                // we're snapping back to the current page, shift the beginning
                // cache to the left and the ending
                // cache to the right, since we are accelerating in either
                // direction it's probably fair to always pre-cache the page
                // before and the page after
                enableChildrenCache(mCurrentPage - 1, mCurrentPage + 1);
            } else {
                // A pending target page: cache every page between the current page and the target,
                // in either order.
                enableChildrenCache(mCurrentPage, mNextPage);
            }
        }
    }

    @Override
    protected void onPageEndMoving() {
        super.onPageEndMoving();
        if (isHardwareAccelerated()) {
            // Without a launcher workspace there is no state to check, so only the caches are
            // cleared. In EDIT_MODE the hardware layers are left as they are.
            if (mLauncher == null || mLauncher.getWorkspace() == null) {
                clearChildrenCache();
            } else {
                if (mLauncher.getWorkspace().getState() != GridPagedWorkspace.State.EDIT_MODE) {
                    updateChildrenLayersEnabled();
                }
            }
        } else {
            clearChildrenCache();
        }

        // The deferred resize runs here, after motion stops, and is cleared so it cannot run again
        // on a later move.
        if (mDelayedResizeRunnable != null) {
            mDelayedResizeRunnable.run();
            mDelayedResizeRunnable = null;
        }
        mIsPageMoving = false;
        // Page motion ends the edge-scroll cycle, so a later checkScrollState inside an edge range
        // can schedule another page turn.
        if (mScrollState == 1) {
            mScrollState = 0;
        }
        // Mode 3 lasts only for the multi-pointer scroll that set it.
        if (mScrollMode == 3) {
            setDragMode(0);
        }
        if (Settings.isProductivityDockEnable()) {
            ProductivityFocusUtilities.setLastOpenIcon(null);
        }
    }

    @Override
    public void notifyPageSwitchListener() {
        super.notifyPageSwitchListener();
    }

    @Override
    public void drawVisibleChild(Canvas canvas, int leftPage, int rightPage, long drawingTime) {
        // The HwTransition draws from mTransitionScrollX (the damped value set in scrollTo) and is
        // told whether touch state is 1. When it reports the frame handled, the default drawing is
        // skipped.
        if (isAnimationEnd && mHwTransition != null) {
            boolean isScrolled = (mTouchState == 1);
            boolean handled = mHwTransition.animateDispatchDraw(canvas, mTransitionScrollX, isScrolled, leftPage,
                    rightPage);
            if (handled) {
                return;
            }
        }
        super.drawVisibleChild(canvas, leftPage, rightPage, drawingTime);
    }

    @Override
    public void drawHwChild(Canvas canvas, View child, long drawingTime) {
        // Called back by HwTransition to draw one page with plain ViewGroup drawing.
        super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public void setCurrentPage(int currentPage) {
        // Also moves the indicator and records the page as the folder's current content, without
        // running the drop-layout exit and swap logic.
        super.setCurrentPage(currentPage);
        updateQuickNavigationPosition(currentPage, false);
    }

    @Override
    protected void setScrollNaviDirectlyWithAnim(boolean needFadeAnim) {
        // Both the folder and its page indicator may be missing; either case makes this a no-op.
        if (mFolder == null) {
            return;
        }
        BaseQuickNavigationView navi = mFolder.getFolderPageIndicator();
        if (navi == null) {
            return;
        }
        navi.setScrollNaviDirectly(needFadeAnim);
    }

    /**
     * set current screenNum and screenCount (may be the next current drop
     * layout)
     *
     * @param screenIndex the index when current screen is switching
     * @param needInvalidate whether the page at the index becomes the current drop layout
     */
    private void updateQuickNavigationPosition(int screenIndex, boolean needInvalidate) {
        if (mFolder == null) {
            return;
        }
        BasePageIndicator quickNavigationIndicator = mFolder.getFolderPageIndicator();
        if (quickNavigationIndicator != null) {
            // needInvalidate chooses the path: snapToPage passes true and goes through
            // setCurrentDropLayout (with its icon swap), while setCurrentPage, addView and
            // onViewRemoved pass false and only record the page.
            setCurrentDropLayoutOrNot(screenIndex, needInvalidate);
            quickNavigationIndicator.setScreenCount(getChildCount());
            quickNavigationIndicator.setCurrentScreen(screenIndex);
            quickNavigationIndicator.postInvalidate();
        }
    }

    private void setCurrentDropLayoutOrNot(int nextScreenIndex, boolean needInvalidate) {
        // An index out of range yields null, so nothing is assigned to mDragTargetLayout.
        View nextScreenLayout = getChildAt(nextScreenIndex);
        if (needInvalidate) {
            if (nextScreenLayout instanceof CellLayout) {
                setCurrentDropLayout((CellLayout) nextScreenLayout);
            }
        } else {
            // Assigns mDragTargetLayout directly, without reverting or exiting the previous
            // layout.
            mFolder.setCurrentContent(nextScreenIndex);
            if (nextScreenLayout instanceof CellLayout) {
                mDragTargetLayout = (CellLayout) nextScreenLayout;
            }
        }
    }

    @Override
    protected void updateScrollProgress(float progress) {
        // The indicator receives the same progress value the superclass received, so its highlight
        // follows the finger between pages.
        super.updateScrollProgress(progress);
        if (mFolder == null) {
            return;
        }
        BasePageIndicator navi = mFolder.getFolderPageIndicator();
        if (navi == null) {
            return;
        }
        navi.setCurrentScrollProgress(progress);
        navi.postInvalidate();
    }

    @Override
    public void snapToPage(int whichPage, int duration, int delay) {
        super.snapToPage(whichPage, duration, delay);
        // The indicator and drop layout move to the target page as soon as the snap starts, not
        // when it ends.
        updateQuickNavigationPosition(whichPage, true);
    }

    @Override
    public void snapToPage(int whichPage, int duration, int delay, boolean canChanged) {
        super.snapToPage(whichPage, duration, delay, canChanged);
        // Dynamic icon updates resume after the snap is started, before the indicator and drop
        // layout are updated.
        DynamicIconManager.resumeUpdateDynamicIcon(mLauncher);
        updateQuickNavigationPosition(whichPage, true);
    }

    @Override
    public void snapToPage(int whichPage) {
        if (mLauncher != null) {
            // The shortcuts container is closed before any one-argument page snap.
            mLauncher.closeShortcutsContainer();
        }
        super.snapToPage(whichPage);
    }

    /**
     * @return the current page index
     */
    public int getCurrentScreen() {
        return getCurrentPage();
    }

    /**
     * Empty when mCurrentPage has no child; otherwise the page is cast directly, relying on
     * addView accepting only CellLayout pages.
     */
    public Optional<CellLayout> getCurrentCellLayout() {
        CellLayout currentLayout = null;
        View currentPage = getChildAt(mCurrentPage);

        if (currentPage == null) {
            return Optional.empty();
        }
        currentLayout = (CellLayout) currentPage;
        return Optional.of(currentLayout);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @Override
    protected void screenScrolled(int screenCenter) {
        super.screenScrolled(screenCenter);
        // Visible pages change while scrolling, so hardware layers are reassigned on every scroll
        // step.
        enableHwLayersOnVisiblePages();
    }

    @Override
    protected void overScroll(float amount) {
        // Overscroll past either end goes through the superclass's accelerated overscroll.
        acceleratedOverScroll(amount);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the token here means the drag controller receives a fresh one on the next
        // attach.
        mWindowToken = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any pending target page so paging restarts from mCurrentPage.
        mNextPage = -1;
        // Update the drag controller to save the current window token
        mWindowToken = getWindowToken();
        computeScroll();
        if (mDragController != null) {
            mDragController.setWindowToken(mWindowToken);
        }
        // Each attach starts at scroll position 0 with no running scroller animation.
        checkInitScroll();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Scrolls to the given position; the overscroll beyond either end is halved
     * and limited to 45% of the measured width.
     */
    @Override
    public void scrollTo(int x, int y) {
        // Only mTransitionScrollX is damped; super.scrollTo still receives the raw x. Example with
        // width 1000 (limit 450) and mMaxScrollX 2000: x = -300 gives -150, x = -1000 gives -500
        // clamped to -450, x = 2400 gives 400 / 2 + 2000 = 2200, and x = 3500 clamps to 2450.
        mTransitionScrollX = x;
        int maxOverScroll = (int) (getMeasuredWidth() * 0.45f);
        if (mTransitionScrollX < 0) {
            mTransitionScrollX = mTransitionScrollX / 2;
            if (mTransitionScrollX < -maxOverScroll) {
                mTransitionScrollX = -maxOverScroll;
            }
        } else if (mTransitionScrollX > mMaxScrollX) {
            mTransitionScrollX = (mTransitionScrollX - mMaxScrollX) / 2 + mMaxScrollX;
            if (mTransitionScrollX > mMaxScrollX + maxOverScroll) {
                mTransitionScrollX = mMaxScrollX + maxOverScroll;
            }
        }
        super.scrollTo(x, y);
    }

    /**
     * Turns off cached child drawing on every page; the per-child drawing cache is switched off
     * only without hardware acceleration.
     */
    void clearChildrenCache() {
        final int screenCount = getChildCount();
        for (int i = 0; i < screenCount; i++) {
            final View child = getChildAt(i);
            if (child instanceof CellLayout) {
                final CellLayout layout = (CellLayout) child;
                layout.setChildrenDrawnWithCacheEnabled(false);
                if (!isHardwareAccelerated()) {
                    layout.setChildrenDrawingCacheEnabled(false);
                }
            }
        }
    }

    /**
     * Orders and clamps the range to existing pages before enabling caches. Example: three pages
     * with current page 0 snapping back gives (-1, 1), clamped to pages 0 through 1.
     */
    private void enableChildrenCache(int fromPage, int toPage) {
        int start = DataProcessUtil.getMinValue(fromPage, toPage);
        int end = DataProcessUtil.getMaxValue(fromPage, toPage);
        final int screenCount = getChildCount();

        start = DataProcessUtil.getMaxValue(start, 0);
        end = DataProcessUtil.getMinValue(end, screenCount - 1);
        for (int i = start; i <= end; i++) {
            final View child = getChildAt(i);
            if (!(child instanceof CellLayout)) {
                Logger.warn("FolderWorkspace ", "enableChildrenCache. cell layout is null.");
            } else {
                final CellLayout layout = (CellLayout) child;
                layout.setChildrenDrawnWithCacheEnabled(true);
                layout.setChildrenDrawingCacheEnabled(true);
            }
        }
    }

    @Override
    public void onDragEnter(DropTarget.DragObject dragObject) {
        // The page being scrolled to, if any, becomes both drop target and highlighted page.
        CellLayout layout = getCurrentDropLayout();
        setCurrentDropLayout(layout);
        setCurrentDragOverlappingLayout(layout);
    }

    private void onResetScrollArea() {
        // Only clears the highlight and the flag; the drop layout and scroll mode are left as they
        // are.
        setCurrentDragOverlappingLayout(null);
        mInScrollArea = false;
    }

    /**
     * Views without a parent are ignored. Otherwise the owning page is found by searching each
     * page's children, and the view is removed from that page only.
     */
    public void removeViewFromCellLayout(View view) {
        if (view == null || view.getParent() == null) {
            return;
        }
        CellLayout cl = getParentCellLayoutForView(view);
        if (cl != null) {
            cl.removeView(view);
        } else {
            Logger.err("FolderWorkspace ", String.format(Locale.ENGLISH, "getParentCellLayoutForView failed."
                    + " View:[%s]'s parent(CellLayout) is null", view));
        }
    }

    /**
     * search the cell this view at
     *
     * @param view which view we are looking for
     * @return the view this target at
     */
    CellLayout getParentCellLayoutForView(View view) {
        // Linear search over every page, returning the first whose shortcuts-and-widgets container
        // holds the view directly; null when none does.
        ArrayList<CellLayout> layouts = getFolderWorkspaceCellLayouts();
        for (CellLayout l : layouts) {
            if (l == null) {
                continue;
            }

            ViewGroup vg = l.getShortcutsAndWidgets();
            if (vg == null) {
                continue;
            }

            if (vg.indexOfChild(view) > -1) {
                return l;
            }
        }
        return null;
    }

    public ArrayList<View> getItemsInFolderPage(int pageIndex, boolean includeAddBtn) {
        // Defaults to following RTL page order and RTL column order.
        return getItemsInFolderPage(pageIndex, includeAddBtn, false);
    }

    public ArrayList<View> getItemsInFolderPage(int pageIndex, boolean includeAddBtn, boolean ignoreRTL) {
        return getItemsInFolderPage(pageIndex, includeAddBtn, ignoreRTL, false);
    }

    /**
     * Collects the items of a folder page row by row.
     *
     * @param pageIndex The index of page
     * @param includeAddBtn Controll whether add the AddButton in ArrayList list
     * @param ignoreRTL Controll whether use the opposite index
     * @param ignoreIconRTL Controll whether use the opposite index of icon
     * @return the views on the page
     */
    public ArrayList<View> getItemsInFolderPage(int pageIndex, boolean includeAddBtn,
        boolean ignoreRTL, boolean ignoreIconRTL) {
        ArrayList<View> views = new ArrayList<>(16);
        // Pages are mirrored in RTL unless ignoreRTL is set without ignoreIconRTL. Example: three
        // pages in RTL with pageIndex 0 reads child 2.
        int trueIndex = (((mIsSupportedRtl && (!ignoreRTL || ignoreIconRTL))) ?
                getPageCount() - 1 - pageIndex : pageIndex);
        View v = getChildAt(trueIndex);
        // A missing page yields an empty list, not null.
        if (!(v instanceof CellLayout)) {
            return views;
        }
        CellLayout cellLayout = (CellLayout) v;
        int yCount = cellLayout.getCountY();
        // Rows are read top to bottom; within a row, columns run right to left in RTL unless
        // ignoreIconRTL is set. Empty cells are skipped, as is the add button unless includeAddBtn
        // is set.
        for (int i = 0; i < yCount; i++) {
            int xCount = cellLayout.getCountX();
            for (int j = 0; j < xCount; j++) {
                int index = mIsSupportedRtl && !ignoreIconRTL ? xCount - 1 - j : j;
                View iconView = cellLayout.getChildAt(index, i);
                if (iconView != null && (includeAddBtn || !(iconView instanceof FolderAddButton))) {
                    views.add(iconView);
                }
            }
        }
        return views;
    }

    ArrayList<CellLayout> getFolderWorkspaceCellLayouts() {
        // Pages in child order; non-CellLayout children are skipped.
        ArrayList<CellLayout> layouts = new ArrayList<>(32);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof CellLayout) {
                layouts.add((CellLayout) child);
            }
        }
        return layouts;
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        // Leaves loc untouched when there is no launcher or drag layer.
        if (mLauncher != null && mLauncher.getDragLayer() != null) {
            mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Get the screen count of this PagedView
     *
     * @return screen count
     */
    public int getScreenCount() {
        return getChildCount();
    }

    /**
     * Sets the current drop layout and records the scroll direction.
     */
    void setCurrentDropLayout(CellLayout newLayout) {
        // The old target's temporary arrangement is reverted and its drag exit is run before any
        // new target is chosen, including when newLayout is null.
        if (mDragTargetLayout != null) {
            mDragTargetLayout.revertTempState();
            mDragTargetLayout.onDragExit();
        }
        // indexOfChild returns -1 for null or a non-child, so moving from no target to page 2
        // gives direction 1, and moving from page 2 to null gives direction 0.
        int oldIndex = indexOfChild(mDragTargetLayout);
        int newIndex = indexOfChild(newLayout);
        if (oldIndex < newIndex) {
            mScrollDirection = 1;
        } else if (oldIndex > newIndex){
            mScrollDirection = 0;
        } else {
            mScrollDirection = -1;
        }
        if (newLayout != null) {
            Logger.info("FolderWorkspace ", String.format(Locale.ENGLISH, "setCurrentDropLayout from mDragTargetLayout %d, screen to"
                            + " %d, and scrollMode is %d", indexOfChild(mDragTargetLayout), indexOfChild(newLayout),
                    mScrollMode));
            // Must run before mDragTargetLayout is replaced, because the swap needs the page being
            // left as well as the page reached.
            snapToNextPageAndSwapIcon(newLayout);
            mDragTargetLayout = newLayout;
            int currContent = indexOfChild(newLayout);
            mFolder.setCurrentContent(currContent);
            // Clears the remembered drop cell, since cell coordinates from the old page do not
            // apply to the new one.
            setCurrentDropOverCell(-1, -1);
            // Page turns are reported only when the index actually changes.
            if (oldIndex != newIndex) {
                CardFolderReporter.reportFolderPageTurning(mFolder.getInfo(), oldIndex, newIndex);
            }
        }
    }

    /**
     * Keeps the dragged item's page able to take it: when the drag moves to another page, one icon
     * moves between the new page and the old page to free a cell.
     */
    private void snapToNextPageAndSwapIcon(CellLayout newLayout) {
        if (mFolder == null) {
            return;
        }

        // swap icons only when the page changes in the expected folder state
        if (mScrollDirection == -1 || mFolder.getFolderState() != 2) {
            Logger.info("FolderWorkspace ", String.format(Locale.ENGLISH, "not swap icons scrollDirection is %d, folder State is %d",
                    mScrollDirection, mFolder.getFolderState()));
            return;
        }

        // No swap without an active folder drag, without a previous target, or when the target
        // page did not change.
        if (!mFolder.isDragInProgress() || mDragTargetLayout == null || newLayout.equals(mDragTargetLayout)) {
            return;
        }

        // Cell (0, 0) is the default for both the removed cell and the empty cell; each branch
        // overrides only one of them.
        int removeCellX = 0;
        int removeCellY = 0;

        int[] emptyCell = new int[2];
        // RTL mirrors the directions. Moving to a higher index (direction 1 in LTR, 0 in RTL)
        // compacts the old page and finds its free cell, so the new page's first icon at (0, 0)
        // moves back into it. Moving the other way takes the new page's bottom-right icon.
        if (mIsSupportedRtl) {
            if (mScrollDirection == 0) {
                mFolder.reArrangeItems(mDragTargetLayout);

                // if not full
                mDragTargetLayout.findCellForSpan(emptyCell, 1, 1);
            } else if (mScrollDirection == 1) {
                // move the last viewInfo to next page
                removeCellX = newLayout.getCountX() - 1;
                removeCellY = newLayout.getCountY() - 1;
            }
        } else {
            if (mScrollDirection == 1) {
                mFolder.reArrangeItems(mDragTargetLayout);
                // if not full
                mDragTargetLayout.findCellForSpan(emptyCell, 1, 1);
            } else if (mScrollDirection == 0) {
                // move the last viewInfo to next page
                removeCellX = newLayout.getCountX() - 1;
                removeCellY = newLayout.getCountY() - 1;
            }
        }
        addCurrentLayoutItemToLastCellLayout(newLayout, removeCellX, removeCellY, emptyCell);

        // During edge scrolling, the alarm is re-armed so that paging continues 1000 ms after the
        // swap.
        if (mInScrollArea || mScrollMode == 1) {
            mScrollerAlarm.cancelAlarm();
            mScrollerAlarm.setOnAlarmListener(mScrollerAlarmListener);
            mScrollerAlarm.setAlarm(1000L);
        }

        // The folder's recording alarm is cancelled once the swap has been attempted.
        mFolder.cancelRecordAlarm();
    }

    private void addCurrentLayoutItemToLastCellLayout(CellLayout newLayout, int removeCellX, int removeCellY,
            int[] emptyCell) {
        // The moved icon comes from the page just reached; if that cell is empty, nothing moves.
        View removeChild = newLayout.getChildAt(removeCellX, removeCellY);

        Logger.info("FolderWorkspace ", "remove view (" + removeCellX + "," + removeCellY + ") on " + indexOfChild(newLayout));
        if (removeChild == null) {
            Logger.warn("FolderWorkspace swapIcon error not find removeChild removeCellX=" + removeCellX + " removeCellY"
                + removeCellY);
            return;
        }

        // The vacated cell on the new page becomes the folder's empty cell, where the dragged item
        // can land.
        mFolder.setEmptyCell(removeCellX, removeCellY);

        ViewGroup.LayoutParams lp = removeChild.getLayoutParams();
        // Returning here leaves the view in place, with the empty cell already recorded.
        if (!(lp instanceof CellLayout.LayoutParams)) {
            return;
        }
        CellLayout.LayoutParams cellLayoutParams = (CellLayout.LayoutParams) lp;
        // The view leaves the new page before its layout params are rewritten for its cell on the
        // old page.
        newLayout.removeView(removeChild);

        cellLayoutParams.cellX = emptyCell[0];
        cellLayoutParams.cellY = emptyCell[1];
        Object tag = removeChild.getTag();
        if (!(tag instanceof ItemInfo)) {
            return;
        }

        ItemInfo viewInfo = (ItemInfo) tag;

        // Screen ids are stored in LTR order, so in RTL the page index is mirrored. Example: three
        // pages with the old page at index 0 store screen id 2.
        int dropTargetIndex = indexOfChild(mDragTargetLayout);
        if (mIsSupportedRtl) {
            dropTargetIndex = getChildCount() - 1 - dropTargetIndex;
        }
        // Only a change of cell or page updates the item info and reinserts the view.
        if (viewInfo.getCellX() != emptyCell[0] || viewInfo.getCellY() != emptyCell[1]
                || viewInfo.getScreenId() != dropTargetIndex) {
            viewInfo.setCellX(emptyCell[0]).setCellY(emptyCell[1]).setScreenId((long) dropTargetIndex);
            // The add button's info is updated in memory but not written to the database.
            if (!(removeChild instanceof FolderAddButton)) {
                ModelWriter.addOrUpdateItemInDatabase(mLauncher, viewInfo,
                    new GridCell(mFolder.getInfo().mId, (long) dropTargetIndex, viewInfo.getCellX(), viewInfo.getCellY()));
            }

            // if rtl,add the last view to next time
            if (mIsSupportedRtl) {
                // The view goes either into the old page's empty cell directly, after which the
                // new page is compacted, or is handed to the folder to append via
                // addIconToNextPage. Which one is used depends on direction and RTL.
                if (mScrollDirection == 1) {
                    mFolder.addIconToNextPage(mDragTargetLayout, removeChild);
                } else if (mScrollDirection == 0) {
                    mDragTargetLayout.addViewToCellLayout(removeChild, -1, (int) viewInfo.mId, cellLayoutParams, true);
                    mFolder.reArrangeItems(newLayout);
                }
            } else {
                if (mScrollDirection == 1) {
                    mDragTargetLayout.addViewToCellLayout(removeChild, -1, (int) viewInfo.mId, cellLayoutParams, true);
                    mFolder.reArrangeItems(newLayout);
                } else if (mScrollDirection == 0) {
                    mFolder.addIconToNextPage(mDragTargetLayout, removeChild);
                }
            }
        }
        Logger.info("FolderWorkspace ", "after swapicons current emptyCell [" + mFolder.getEmptyCell()[0] + " ,"
            + mFolder.getEmptyCell()[1] + " ] mInScrollArea=" + mInScrollArea + " mScrollMode=" + mScrollMode);
    }

    /**
     * Called as the drag moves. A point strictly inside leftRange or rightRange schedules one page
     * turn 500 ms later on first entry. Leaving both ranges cancels pending turns and exits the
     * scroll area.
     */
    public void checkScrollState(Point driverPoint, MinMaxPair leftRange, MinMaxPair rightRange) {
        // cancel the pending alarm
        mScrollerAlarm.cancelAlarm();
        // Multi-pointer scrolling (mode 3) owns paging, so edge detection only clears the scroll
        // area flag.
        if (mScrollMode == 3) {
            onResetScrollArea();
            return;
        }

        // A missing point or range is handled like leaving the edge ranges.
        if (driverPoint == null || leftRange == null || rightRange == null) {
            clearScrollRunnable();
            return;
        }

        // Bounds are exclusive: with leftRange 0 to 80, x = 40 counts as the left edge, but x = 0
        // and x = 80 do not.
        if (driverPoint.x < leftRange.getMax() && driverPoint.x > leftRange.getMin()) {
            // checkout start scroll
            if (mScrollState == 0) {
                // enter on the left scroll area
                mScrollState = 1;
                // No page turn is posted when there is no page in that direction.
                if (onEnterScrollArea(0)) {
                    mScrollRunnable.setDirection(0);
                    postDelayed(mScrollRunnable, 500L);
                }
            }
        } else if (driverPoint.x < rightRange.getMax() && driverPoint.x > rightRange.getMin()) {
            // checkout start scroll
            if (mScrollState == 0) {
                // enter on the right scroll area
                mScrollState = 1;
                if (onEnterScrollArea(1)) {
                    mScrollRunnable.setDirection(1);
                    postDelayed(mScrollRunnable, 500L);
                }
            }
        } else {
            // out of range.
            clearScrollRunnable();
        }
    }

    /**
     * Cancels a posted page turn. If a turn cycle was active, it restores the default direction 1
     * and leaves the scroll area, and any non-zero drag mode returns to 0.
     */
    private void clearScrollRunnable() {
        removeCallbacks(mScrollRunnable);
        if (mScrollState == 1) {
            mScrollState = 0;
            mScrollRunnable.setDirection(1);
            onExitScrollArea();
        }
        if (mScrollMode != 0) {
            setDragMode(0);
        }
    }

    /**
     * Clears the overlapping flag of the old mDragOverlappingLayout and sets
     * it on the new layout.
     */
    void setCurrentDragOverlappingLayout(CellLayout layout) {
        if (mDragOverlappingLayout != null) {
            // old mDragOverlappingLayout
            mDragOverlappingLayout.setIsDragOverlapping(false);
        }
        mDragOverlappingLayout = layout;
        if (layout != null) {
            layout.setIsDragOverlapping(true);
        }
        // Redraws so the highlight change shows at once, even when the layout is unchanged.
        invalidate();
    }

    /**
     * Pages the folder with a two-finger gesture during an item drag. While the gesture keeps
     * moving, mode 3 suspends edge scrolling.
     */
    @Override
    public void scrollScreenInDraggingMode(MotionEvent ev) {
        if (ev == null) {
            return;
        }

        int pointCount = ev.getPointerCount();
        if (isInvalid(pointCount)) {
            Logger.info("FolderWorkspace ", String.format(Locale.ENGLISH, "mIsPageMoving = %b mInScrollArea = %b "
                    + "mCurrentPage = %d isDragInProgress = %b", mIsPageMoving, mInScrollArea,
                    mCurrentPage, mFolder.isDragInProgress()));
            return;
        }
        // The most recently added pointer decides whether the gesture is inside the folder.
        int pointerId = ev.getPointerId(pointCount - 1);
        int index = ev.findPointerIndex(pointerId);
        Rect folderRect = new Rect();
        mFolder.getHitRect(folderRect);
        // Once mode 3 is set, the gesture keeps paging even after leaving the folder's hit rect.
        if (folderRect.contains((int) ev.getX(index), (int) ev.getY(index)) || mScrollMode == 3) {
            setScrollNaviDirectlyWithAnim(true);
            super.scrollScreenInDraggingMode(ev);
            int action = (ev.getAction() & MotionEvent.ACTION_MASK);
            // Pointer down and move keep mode 3; any other action, such as a pointer lift, returns
            // to mode 0.
            if ((action != MotionEvent.ACTION_POINTER_DOWN) && (ev.getAction() != MotionEvent.ACTION_MOVE)) {
                setDragMode(0);
            } else {
                setDragMode(3);
            }
        }
    }

    /**
     * Example: with three pages and mInScrollArea set, page 1 is refused while pages 0 and 2 pass
     * this test.
     */
    private boolean isInvalid(final int pointCount) {
        // invalid with fewer than two pointers, while a page is moving, when no
        // item is being dragged, or when in the scroll area of a middle page.
        return pointCount < 2 || mIsPageMoving || !mFolder.isDragInProgress()
                || ((mInScrollArea && mCurrentPage < getChildCount() - 1 && mCurrentPage > 0));
    }

    @Override
    protected void pageBeginMoving() {
        super.pageBeginMoving();
    }

    @Override
    protected void pageEndMoving() {
        super.pageEndMoving();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every addView overload reaches here, so non-CellLayout pages are rejected with an
        // exception.
        if (!(child instanceof CellLayout)) {
            throw new IllegalArgumentException("FolderWorkspace can only have cellLayout children.");
        }
        // Adds while the count is at most getMaxPage(); a page offered beyond that is dropped
        // without notice. Example: a limit of 5 still accepts a sixth page and drops a seventh.
        if (getChildCount() <= getMaxPage()) {
            super.addView(child, index, params);
            updateQuickNavigationPosition(mCurrentPage, false);
        }
    }

    public CellLayout getLastChild() {
        // For an empty workspace getChildAt(-1) returns null, so this returns null.
        View child = getChildAt(getChildCount() - 1);
        if (child instanceof CellLayout) {
            return (CellLayout) child;
        } else {
            return null;
        }
    }

    public void checkInitScroll() {
        // The scrollbar is disabled while scroll is forced back to 0, then re-enabled.
        setHorizontalScrollBarEnabled(false);
        // Either the real scroll or the damped transition offset being non-zero triggers the
        // reset, and the scroller's final position is set to match.
        if (getScrollX() != 0 || mTransitionScrollX != 0) {
            scrollTo(0, 0);
            mScroller.setFinalX(0);
        }
        mScroller.abortAnimation();
        setHorizontalScrollBarEnabled(true);
        mIsPageMoving = false;
    }

    /**
     * Enables hardware layers only on visible pages, and does nothing while layers are globally
     * off.
     */
    private void enableHwLayersOnVisiblePages() {
        if (!mChildrenLayersEnabled) {
            return;
        }

        final int screenCount = getChildCount();

        getVisiblePages(mTempVisiblePagesRange);
        int leftScreen = mTempVisiblePagesRange[0];
        int rightScreen = mTempVisiblePagesRange[1];
        // Example: four pages with only page 3 visible and not moving left gives pages 2 through
        // 3; moving left from page 0 gives pages 0 through 1.
        if (leftScreen == rightScreen) {
            // make sure we're caching at least two pages always
            if (isMoveToLeft) {
                rightScreen++;
                rightScreen = Math.min(rightScreen, screenCount - 1);
            } else {
                leftScreen--;
                leftScreen = Math.max(0, leftScreen);
            }
        }
        for (int i = 0; i < screenCount; i++) {
            final View layout = getPageAt(i);
            if (layout instanceof CellLayout) {
                ((CellLayout) layout).enableHardwareLayer(leftScreen <= i && i <= rightScreen);
            }
        }
    }

    void updateChildrenLayersEnabled() {
        // Layers are wanted only while dragging, animating a view into place or moving pages;
        // nothing happens unless this differs from the stored flag.
        boolean small = mIsDragOccuring || mAnimatingViewIntoPlace || isPageMoving();
        boolean enableChildrenLayers = small;

        if (enableChildrenLayers != mChildrenLayersEnabled) {
            mChildrenLayersEnabled = enableChildrenLayers;
            if (small) {
                enableHwLayersOnVisiblePages();
            } else {
                final int pageCount = getPageCount();
                for (int i = 0; i < pageCount; i++) {
                    final View layout = getChildAt(i);
                    if (layout instanceof CellLayout) {
                        ((CellLayout) layout).enableHardwareLayer(false);
                    }
                }
            }
        }
    }

    /**
     * Collects shortcut views of every page, page by page in child order and row-major within a
     * page; other view types are skipped.
     */
    public ArrayList<BubbleTextView> getAllFolderViews() {
        ArrayList<BubbleTextView> views = new ArrayList<BubbleTextView>(32);
        int pageCount = getChildCount();
        for (int i = 0; i < pageCount; i++) {
            View v = getChildAt(i);
            if (v instanceof CellLayout) {
                CellLayout cl = (CellLayout) v;
                final int cellYCount = cl.getCountY();
                final int cellXCount = cl.getCountX();
                for (int y = 0; y < cellYCount; y++) {
                    for (int x = 0; x < cellXCount; x++) {
                        View vv = cl.getChildAt(x, y);
                        if (vv instanceof BubbleTextView) {
                            views.add((BubbleTextView) vv);
                        }
                    }
                }
            }
        }
        return views;
    }

    /**
     * Padding is recomputed from CellNumCalculator on every call, so measurement follows its
     * current values; the result is not clamped.
     */
    @Override
    public int getPaddingTop() {
        CellNumCalculator calculator = CellNumCalculator.getInstance(mLauncher);
        int folderPadding = calculator.getFolderWorkspaceToIconPaddingVertical();
        int iconTop = calculator.getRealIconPaddingTop();
        return folderPadding - calculator.getFolderPaddingTop() - iconTop;
    }

    @Override
    public int getPaddingLeft() {
        CellNumCalculator calculator = CellNumCalculator.getInstance(mLauncher);
        int folderPadding = calculator.getFolderWorkspaceToIconPaddingHorizontal();
        int iconPadding = (int) (calculator.getBubbleHorizontalPaddingInFolder());
        return folderPadding - calculator.getFolderHorizonPadding() - iconPadding;
    }

    @Override
    public int getPaddingRight() {
        CellNumCalculator calculator = CellNumCalculator.getInstance(mLauncher);
        int folderPadding = calculator.getFolderWorkspaceToIconPaddingHorizontal();
        int iconPadding = (int) (calculator.getBubbleHorizontalPaddingInFolder());
        return folderPadding - calculator.getFolderHorizonPadding() - iconPadding;
    }

    @Override
    public int getPaddingBottom() {
        CellNumCalculator calculator = CellNumCalculator.getInstance(mLauncher);
        int folderPadding = calculator.getFolderWorkspaceToIconPaddingVertical();
        int textPaddingBottom = calculator.getBubblePaddingBottom();
        return folderPadding - calculator.getFolderPaddingBottom() - textPaddingBottom;
    }

    /**
     * Calls releaseResources on every BubbleTextView directly inside each page's
     * shortcuts-and-widgets container; the views stay in their pages.
     */
    public void removeFolderWorkspaceBubbleIcon(boolean isCloseIconCache) {
        ArrayList<CellLayout> layouts = getFolderWorkspaceCellLayouts();
        for (CellLayout l : layouts) {
            ViewGroup layout = l.getShortcutsAndWidgets();
            int layoutChildCount = layout.getChildCount();
            for (int j = 0; j < layoutChildCount; j++) {
                View childInFolder = layout.getChildAt(j);
                if (childInFolder instanceof BubbleTextView) {
                    BubbleTextView btv = (BubbleTextView) childInFolder;
                    btv.releaseResources(isCloseIconCache);
                }
            }
        }
    }

    /**
     * Returns the maximum number of folder pages.
     */
    private int getMaxPage() {
        // The device resource value is used when the launcher, profile and resource are all
        // present; otherwise the integer resource is used. The orElse argument is read on every
        // call.
        return Optional.ofNullable(mLauncher).map(Launcher::getDeviceProfile).map(DeviceProfile::getDeviceResource)
                .map(DeviceResource::getFolderPageMaxNum)
                .orElse(getResources().getInteger(R.integer.folder_max_page_num));
    }

    // Return the scroll mode
    public int getFolderScrollMode() {
        // See setDragMode for the values.
        return mScrollMode;
    }
    // Indicate whether page is scrolling.
    public boolean getIsPageMoving() {
        return mIsPageMoving;
    }

    /**
     * Handles platform drag-and-drop on the current page. The drag is accepted at start only if a
     * MIME type resolves, widget drops are added on drop, and any other drop gets an error toast
     * unless it is a dock-mode drag.
     */
    @Override
    public boolean onDragEvent(DragEvent event) {
        ClipDescription desc = event.getClipDescription();

        // Without a current CellLayout page, every event is passed to the superclass.
        View v = getChildAt(mCurrentPage);
        if (!(v instanceof CellLayout)) {
            return super.onDragEvent(event);
        }
        CellLayout layout = (CellLayout) v;

        int[] clipLoc = new int[2];
        // Screen origin of the current page; on drop it is subtracted from the event position.
        layout.getLocationOnScreen(clipLoc);

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                return actionDragStarted(event, layout, clipLoc);
            case DragEvent.ACTION_DRAG_LOCATION:
                // Location updates are accepted without moving any highlight.
                return true;
            case DragEvent.ACTION_DROP:
                ClipData clip = event.getClipData();
                clipLoc[0] = (int) event.getX() - clipLoc[0];
                clipLoc[1] = (int) event.getY() - clipLoc[1];
                Pair<Integer, List<WidgetMimeTypeHandlerData>> result = validateDrag(event);
                if (result != null) {
                    int descIndex = result.first;
                    List<WidgetMimeTypeHandlerData> widgets = result.second;
                    // A null widget list marks the shortcut MIME type. Only the widget case is
                    // acted on in this branch.
                    boolean handleAsShortCut = widgets == null;
                    String mimeType = desc.getMimeType(descIndex);
                    if (!handleAsShortCut) {
                        handleDragDropWidget(widgets, mimeType, clipLoc, clip);
                    }
                } else {
                    // No usable MIME type was found.
                    isDockModeDraggingOrNot(event);
                }
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                // Clears the page's drag feedback however the drag ended.
                layout.onDragExit();
                return true;
            default:
                return super.onDragEvent(event);
        }
    }

    /**
     * Shows the widget error toast unless the drop came from a dock-mode drag.
     */
    private void isDockModeDraggingOrNot(DragEvent event) {
        if (!DropActionHelper.isDockModeDragging(event)) {
            LauncherApplication.showToast(getContext().getString(R.string.external_drop_widget_error_toast),
                    Toast.LENGTH_SHORT);
        }
    }

    private void handleDragDropWidget(List<WidgetMimeTypeHandlerData> widgets, String mimeType,
            int[] dropLoc, ClipData clip) {
        if (widgets != null && mLauncher != null) {
            // A single match is added at once; several matches open a chooser.
            if (widgets.size() == 1) {
                WidgetMimeTypeHandlerData widget = widgets.get(0);
                AppWidgetProviderInfo widgetInfo = widget.widgetInfo;
                PendingAddWidgetInfo dragInfo = new PendingAddWidgetInfo(widgetInfo, mimeType, clip);
                // The widget goes to container -100 on the launcher workspace's current page, not
                // into this folder.
                mLauncher.addAppWidgetFromDrop(dragInfo, (long) -100, mLauncher.getWorkspace().getCurrentPage(),
                        null, null, dropLoc);
            } else {
                WidgetListAdapter adapter = new WidgetListAdapter(mimeType,
                        clip, widgets, mLauncher.getWorkspace().getCurrentPage(), dropLoc);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // The adapter doubles as the click listener, so choosing a row handles the drop.
                builder.setAdapter(adapter, adapter);
                builder.setTitle(getContext().getString(R.string.external_drop_widget_pick_title));
                builder.setIcon(R.drawable.ic_no_applications);
                Dialog dialog = builder.create();
                // Only back or an explicit choice closes the chooser; touches outside it do not.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                dialog.show();
            }
        }
    }

    /**
     * Returning false refuses the drag for this view. Without a page or launcher, the drag is
     * accepted unchecked.
     */
    private boolean actionDragStarted(DragEvent event, CellLayout layout, int[] clipLoc) {
        if (layout != null && mLauncher != null) {
            Pair<Integer, List<WidgetMimeTypeHandlerData>> result = validateDrag(event);

            if (result == null) {
                return false;
            } else {
                List<WidgetMimeTypeHandlerData> widgets = result.second;
                // A shortcut drag needs a free 1x1 cell on the current page; clipLoc is
                // overwritten by the search.
                if (widgets == null && !layout.findCellForSpan(clipLoc, 1, 1)) {
                    mLauncher.showOutOfSpaceMessage();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the index and widgets of the first MIME type that is the shortcut type or resolves
     * to at least one widget; null when none does or a prerequisite is missing.
     */
    private Pair<Integer, List<WidgetMimeTypeHandlerData>> validateDrag(DragEvent event) {
        Pair<Integer, List<WidgetMimeTypeHandlerData>> result = null;
        if (mLauncher == null) {
            return null;
        } else {
            LauncherModel model = mLauncher.getModel();
            if (model == null || event == null) {
                return null;
            }

            ClipDescription desc = event.getClipDescription();
            if (desc == null) {
                Logger.err("FolderWorkspace ", "validateDrag with null desc");
                return null;
            }

            // Order matters: with types text/plain then the shortcut type, and no widget for
            // text/plain, the result is (1, null).
            int descCount = desc.getMimeTypeCount();
            for (int i = 0; i < descCount; i++) {
                String mimeType = desc.getMimeType(i);
                if ("com.android.launcher/shortcut".equals(mimeType)) {
                    result = new Pair<Integer, List<WidgetMimeTypeHandlerData>>(i, null);
                    break;
                }

                List<WidgetMimeTypeHandlerData> widgets = model.resolveWidgetsForMimeType(
                        getContext(), mimeType);

                // An empty list moves on to the next type.
                if (widgets.size() > 0) {
                    result = new Pair<Integer, List<WidgetMimeTypeHandlerData>>(i, widgets);
                    break;
                }
            }
        }
        return result;
    }

    void mapPointFromSelfToChild(View view, float[] xy) {
        // Always inverts the page's current matrix, since no cached inverse is supplied.
        mapPointFromSelfToChild(view, xy, null);
    }

    /**
     * Calculate the point that is mapped from self to its child
     *
     * @param view The View which is used to calculate the point.
     * @param xy point the coordinate of point.
     * @param cachedInverseMatrix the inverse Matrix.
     */
    void mapPointFromSelfToChild(View view, float[] xy, Matrix cachedInverseMatrix) {
        // Callers that pass their own inverse skip the inversion and leave the scratch matrix
        // untouched.
        if (cachedInverseMatrix == null) {
            view.getMatrix().invert(mTempInverseMatrix);
            cachedInverseMatrix = mTempInverseMatrix;
        }
        // Adds this view's scroll and subtracts the page's offset before undoing the page's
        // transform. Example: x = 100 with scrollX 1080 and page left 1080 stays 100 before the
        // matrix is applied.
        xy[0] = xy[0] + getScrollX() - view.getLeft();
        xy[1] = xy[1] + getScrollY() - view.getTop();
        cachedInverseMatrix.mapPoints(xy);
    }

    public CellLayout getCurrentDropLayout() {
        // A pending snap target counts as the drop page.
        int index = (mNextPage == -1) ? mCurrentPage : mNextPage;
        View currentLayout = getChildAt(index);

        return (currentLayout instanceof CellLayout) ? (CellLayout) currentLayout : null;
    }

    @Override
    public void scrollLeft() {
        judgeToSetCouldGoToHoverState(true);
        setScrollNaviDirectlyWithAnim(true);
        // Example: page 1 animating toward page 0 makes a further scrollLeft do nothing, since the
        // target is already the first page.
        if (mScroller.isFinished()) {
            if (mCurrentPage > 0) {
                snapToPage(mCurrentPage - 1);
            }
        } else {
            if (mNextPage > 0) {
                snapToPage(mNextPage - 1);
            }
        }
    }

    @Override
    public void scrollRight() {
        judgeToSetCouldGoToHoverState(false);
        setScrollNaviDirectlyWithAnim(true);
        if (!mScroller.isFinished()) {
            if (mNextPage < getChildCount() - 1) {
                snapToPage(mNextPage + 1);
            }
        } else {
            if (mCurrentPage < getChildCount() - 1) {
                snapToPage(mCurrentPage + 1);
            }
        }
    }

    /**
     * With the productivity dock enabled, marks hover as possible once the step would pass the
     * first or last page, judged by the snap target when animating.
     */
    private void judgeToSetCouldGoToHoverState(boolean isLeftRtl) {
        if (!Settings.isProductivityDockEnable()) {
            return;
        }

        if (isLeftRtl) {
            if (mScroller.isFinished() && mCurrentPage <= 0) {
                ProductivityAnimationUtilities.setCouldGoToHoverState(this, true);
            } else if (!mScroller.isFinished() && mNextPage <= 0) {
                ProductivityAnimationUtilities.setCouldGoToHoverState(this, true);
            }
        } else {
            if (mScroller.isFinished() && mCurrentPage >= getChildCount() - 1) {
                ProductivityAnimationUtilities.setCouldGoToHoverState(this, true);
            } else if (!mScroller.isFinished() && mNextPage >= getChildCount() - 1) {
                ProductivityAnimationUtilities.setCouldGoToHoverState(this, true);
            }
        }
    }

    /**
     * Marks entry into an edge range, clears the drop target and highlights the neighbouring page
     * in the given direction. Returns false at the folder's edge, which stops checkScrollState
     * from posting a turn.
     */
    public boolean onEnterScrollArea(int direction) {
        boolean result = true;
        mInScrollArea = true;

        // Example: next page 0 with direction 0 gives page -1, so no page is highlighted and false
        // is returned.
        int page = getNextPage() + (direction == 0 ? -1 : 1);
        // Clear the current drop layout
        setCurrentDropLayout(null);
        View child;
        if (page >= 0 && page < getChildCount() && (child = getChildAt(page)) instanceof CellLayout) {
            final CellLayout layout = (CellLayout) child;
            // Clear the highlight of the previous target
            if (mDragTargetLayout != null) {
                mDragTargetLayout.setIsDragOverlapping(false);
                mDragTargetLayout.onDragExit();
            }
            setCurrentDragOverlappingLayout(layout);
            invalidate();
        } else {
            result = false;
        }
        // Mode 2 is set even when there is no neighbouring page.
        setDragMode(2);
        Logger.info("FolderWorkspace ", String.format(Locale.ENGLISH, "onEnterScrollArea scrollMode= %d, direction= %d", mScrollMode,
                direction));

        return result;
    }

    public boolean onExitScrollArea() {
        // Restores the drop target and highlight to the current or pending page, which can trigger
        // the icon swap in setCurrentDropLayout.
        Logger.info("FolderWorkspace ", String.format(Locale.ENGLISH, "onExitScrollArea mInScrollArea %b: ", mInScrollArea));
        if (mInScrollArea) {
            invalidate();
            CellLayout layout = getCurrentDropLayout();
            setCurrentDropLayout(layout);
            setCurrentDragOverlappingLayout(layout);

            mInScrollArea = false;
            return true;
        }
        // Nothing to undo when not in the scroll area.
        return false;
    }

    /**
     * Update the drag mode.
     */
    void setDragMode(int dragMode) {
        // Values set in this class: 1 when the scroller alarm fires, 2 on entering an edge range,
        // 3 during multi-pointer paging in a drag, and 0 on reset. Mode 3 makes checkScrollState
        // skip edge scrolling, and onPageEndMoving returns it to 0.
        if (dragMode != mScrollMode) {
            mScrollMode = dragMode;
        }
    }

    /**
     * Set the position of the dragged object in CellLayout.
     *
     * @param cellX cellX position of the touched point of the dragging object
     * @param cellY cellY position of the touched point of the dragging object
     */
    void setCurrentDropOverCell(int cellX, int cellY) {
        // Stores the cell only when it differs from the stored one; -1, -1 means none.
        if (cellY != mDragOverY || cellX != mDragOverX) {
            mDragOverX = cellX;
            mDragOverY = cellY;
        }
    }

    public void setFolder(Folder folder) {
        // Must be set before drags or paging reach code that reads mFolder without a null check,
        // such as setCurrentDropLayout and isInvalid.
        mFolder = folder;
    }
    /**
     * One page turn during edge scrolling: direction 0 scrolls left and any other value right.
     * Afterwards the state returns to 0 and the scroll area is exited, so a drag still resting on
     * the edge schedules the next turn.
     */
    private class ScrollRunnable implements Runnable {
        private int mDirection;

        ScrollRunnable() {
            Logger.verbose("ScrollRunnable");
        }

        @Override
        public void run() {
            if (mDirection == 0) {
                scrollLeft();
            } else {
                scrollRight();
            }
            // Resetting before exit lets the next checkScrollState inside the same edge range
            // start another cycle.
            mScrollState = 0;
            onExitScrollArea();
        }

        /**
         * Set just before each post by checkScrollState, and reset to 1 by clearScrollRunnable.
         */
        void setDirection(int direction) {
            mDirection = direction;
        }
    }
}
