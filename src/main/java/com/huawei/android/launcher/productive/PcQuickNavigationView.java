/*
 * Turns a strip of page points into a drop target that lets a dragged item pick a workspace page
 * and land on a free cell there. While a drag hovers, onDragOver warps the evenly spaced points
 * into a fish-eye around the touch x, derives the page under the finger and snaps the workspace to
 * it. acceptDrop then searches that page for a free cell, storing it in the shared mCoordinates
 * array and the outcome in mFoundCell, and the drop methods place shortcuts, moved cells or
 * pending widgets at that cell. An in/out animator started on drag start and reversed on drag end
 * feeds mPosValue and forces redraws.
 */
package com.huawei.android.launcher.productive;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.Insettable;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.PendingAddItemInfo;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.animutils.InterruptibleInOutAnimator;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.productive.allapp.PcAllAppsContainerView;
import com.huawei.android.launcher.report.DragIconReporter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.widget.PendingAddWidgetInfo;
import com.huawei.android.launcher.widget.WidgetCustomizeContainer;

import java.util.Optional;

public class PcQuickNavigationView extends PcBaseQuickNavigationView implements DropTarget, DragController.DragListener, Insettable {
    /**
     * Exponent applied to each point's distance from the touch; being below 1, weights grow slower
     * than distance, e.g. a distance of 100 gives a weight of about 15.85.
     */
    private static final double FISHEYE_POWER = 0.6;

    /**
     * Per-point weight keyed by point index, |touchX - equidistant position|^FISHEYE_POWER,
     * rebuilt on every computeCurrentPos call.
     */
    private SparseArray<Float> mFishEyePointScaleMap = new SparseArray<>();

    private InterruptibleInOutAnimator mAnimator;

    /**
     * Entry i is the midpoint between fish-eye points i and i+1; computeCurrentScreen uses these
     * as the borders between pages.
     */
    private SparseIntArray mNaviPointMiddlePosMap = new SparseIntArray();

    /**
     * Cell x and y written by findCellForSpan in acceptDrop and read by the drop paths;
     * whenDragSingle sets both to -1 once it has handled a found cell.
     */
    private int[] mCoordinates = new int[2];

    /**
     * Outcome of the last findCell call; the drop paths place the item only when it is true and
     * otherwise show a toast.
     */
    private boolean mFoundCell = false;

    /**
     * Uptime of the last drag entry; onDragOver ignores the first 500 ms after it.
     */
    private long mLastDragEnterTime;

    /**
     * Copies each animated value into mPosValue and invalidates, so the next draw uses the new
     * value.
     */
    private ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        public void onAnimationUpdate(ValueAnimator animation) {
            if (animation == null) {
                Logger.warn("PcQuickNavigationView ", "onAnimationUpdate input param is null.");
                return;
            }
            PcQuickNavigationView.this.mPosValue = (float) animation.getAnimatedValue();
            PcQuickNavigationView.this.invalidate();
        }
    };

    public PcQuickNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimator();
    }

    private void setAnimator() {
        // The inner animator's updates go to mUpdateListener; onDragStart and onDragEnd are what
        // start it in and out.
        this.mAnimator = new InterruptibleInOutAnimator(300, 0.0f, 1.0f);
        this.mAnimator.getAnimator().addUpdateListener(this.mUpdateListener);
    }

    /**
     * Recomputes the fish-eye positions for touchX. Example with equidistant points 0, 100, 200
     * and touchX 50: weights are about 10.46, 10.46, 20.2; baseStepFix is 200 / 30.66, about 6.52;
     * the points land near 0, 136 and 200, and the midpoints become 68 and 168. The first and last
     * points always return to their equidistant positions.
     */
    private void computeCurrentPos(float touchX) {
        boolean standardFinished = false;
        // Despite its name this holds the last point index, not the number of screens.
        int screenCount = getScreenCount() - 1;
        int standardPos = 0;
        for (int i = 0; i < screenCount; i++) {
            if (((float) this.mEquidistantPointPosMap.get(i)) <= touchX) {
                if (touchX <= ((float) this.mEquidistantPointPosMap.get(i + 1))) {
                    standardFinished = true;
                    standardPos = i;
                    break;
                }
            }
        }
        // A touch outside every segment falls back to segment 0, so only point 0 is placed on the
        // left side.
        if (!standardFinished) {
            standardPos = 0;
        }
        for (int i = 0; i <= screenCount; i++) {
            this.mFishEyePointScaleMap.put(i, Float.valueOf((float) Math.pow((double) Math.abs(touchX - ((float) this.mEquidistantPointPosMap.get(i))),
                    FISHEYE_POWER)));
        }
        // Scales the weights so that the two outer weights together span the full distance between
        // the outer points.
        float baseStepFix = (((float) this.mEquidistantPointPosMap.get(screenCount)) -
                ((float) this.mEquidistantPointPosMap.get(0))) /
                (this.mFishEyePointScaleMap.get(0).floatValue() + this.mFishEyePointScaleMap.get(screenCount).floatValue());
        // The offsets shift each side so that point 0 lands exactly on its equidistant position
        // and the last point on its own.
        float leftOffset = this.mEquidistantPointPosMap.get(0) - (touchX - (this.mFishEyePointScaleMap.get(0).floatValue() * baseStepFix));
        float rightOffset = this.mEquidistantPointPosMap.get(screenCount) - (touchX + (this.mFishEyePointScaleMap.get(screenCount).floatValue() * baseStepFix));
        int pointIndex = 0;
        while (pointIndex <= screenCount) {
            if (pointIndex <= standardPos) {
                this.mFishEyePointPosMap.put(pointIndex, (int) (touchX - (this.mFishEyePointScaleMap.get(pointIndex).floatValue() * baseStepFix) + leftOffset));
            } else {
                this.mFishEyePointPosMap.put(pointIndex, (int) (touchX + (this.mFishEyePointScaleMap.get(pointIndex).floatValue() * baseStepFix) + rightOffset));
            }
            pointIndex++;
        }
        // Midpoint between each pair of neighbouring fish-eye points
        for (int i = 0; i <= screenCount - 1; i++) {
            // Integer division truncates, e.g. points 0 and 136 give 68.
            this.mNaviPointMiddlePosMap.put(i, (this.mFishEyePointPosMap.get(i) + this.mFishEyePointPosMap.get(i + 1)) / 2);
        }
        ((BaseActivity) this.mLauncher).getDeviceProfile().setFishEyePointScaleMap(this.mFishEyePointPosMap);
    }

    public boolean onHoverEvent(MotionEvent event) {
        if (event == null) {
            Logger.warn("PcQuickNavigationView ", "onHoverEvent input param is null.");
            return false;
        }
        // Only events with action code 7 update the hovered screen, and only when a launcher with
        // a device profile is present; every event still goes to the superclass.
        if (event.getAction() == 7 && this.mLauncher != null && this.mLauncher.getDeviceProfile() != null) {
            this.mCurrHoveredScreen = calculateScreenIndex(event,
                    this.mLauncher.getDeviceProfile().getEquidistantPointPosMap());
        }
        return super.onHoverEvent(event);
    }

    /**
     * Maps x to a page using the midpoints: at or left of the first midpoint gives 0, right of the
     * last gives screenCount, otherwise the page whose midpoint range holds x. With midpoints 68
     * and 168, x = 100 gives 1. When no range matches it returns -1, and onDragOver then keeps the
     * current screen.
     */
    private int computeCurrentScreen(float x, int screenCount) {
        if (x <= ((float) this.mNaviPointMiddlePosMap.get(0))) {
            return 0;
        }
        if (x > ((float) this.mNaviPointMiddlePosMap.get(screenCount - 1))) {
            return screenCount;
        }
        for (int i = 1; i < screenCount; i++) {
            if (x >= ((float) this.mNaviPointMiddlePosMap.get(i - 1)) && x < ((float) this.mNaviPointMiddlePosMap.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (ev == null) {
            Logger.warn("PcQuickNavigationView ", "onTouchEvent input param is null.");
            return false;
        }
        // The superclass still sees the event, but returning false means this view does not
        // consume the touch.
        super.onTouchEvent(ev);
        return false;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks the view to build its layer as soon as it is attached.
        buildLayer();
    }

    /**
     * Moves the view by its bottom margin: in edit mode the margin is fromHeight + current * end,
     * otherwise fromHeight - current * end. With fromHeight 40, end 100 and current 0.5 that gives
     * 90 or -10.
     */
    public void animateQuickNaviView(float start, float current, float end, int fromHeight) {
        if (this.mWorkspace == null) {
            Logger.warn("PcQuickNavigationView ", "animateQuickNaviView() workspace is null, and value = " + current);
            return;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        int formerHeight = layoutParams.bottomMargin;
        if (this.mWorkspace.getState() == PcWorkspace.State.EDIT_MODE) {
            layoutParams.bottomMargin = ((int) (current * end)) + fromHeight;
        } else {
            layoutParams.bottomMargin = fromHeight - ((int) (current * end));
        }
        setLayoutParams(layoutParams);
    }

    public void onDragStart(DragObject dragObject, DragOptions options) {
        // Runs the in/out animator forward for the length of the drag; onDragEnd reverses it.
        this.mAnimator.animateIn();
    }

    public void onDragEnd() {
        this.mAnimator.animateOut();
    }

    public int getNavigationViewHeight() {
        return this.mHeight;
    }

    public boolean isDropEnabled() {
        // Only GONE counts, so a bar that is invisible but still laid out keeps accepting drops.
        return getVisibility() != GONE;
    }

    /**
     * Adds a pending widget or item at the cell found by acceptDrop. It does nothing when the
     * launcher, home dialog or drag layer is missing, or while the drag layer is animating a moved
     * view. Spans are clamped to the grid, and a span of -1 is replaced by the widget's own spans
     * or by 1x1. With a found cell, it animates the drag view into the target cell and adds the
     * item through a runnable. Without one, it only shows a toast.
     */
    void dropToAddWidgetToDesktop(final DragObject dragObject, PcCellLayout target) {
        if (!(this.mLauncher == null || this.mLauncher.getPcHomeDialog() == null || this.mLauncher.getPcHomeDialog().getDragLayer() == null)) {
            PcDragLayer dragLayer = this.mLauncher.getPcHomeDialog().getDragLayer();
            if (!dragLayer.isMoveViewAnimating()) {
                final PendingAddItemInfo pendingInfo = (PendingAddItemInfo) dragObject.dragInfo;
                if (pendingInfo == null) {
                    Logger.warn("PcQuickNavigationView  dropToAddWidgetToDesktop: the dragged widget view's tag is null,return");
                    return;
                }
                // Math.min leaves a span of -1 unchanged, so the -1 check below still catches it.
                int spanX = Math.min(pendingInfo.getSpanX(), PcModelWriter.getCellCountX());
                int spanY = Math.min(pendingInfo.getSpanY(), PcModelWriter.getCellCountY());
                pendingInfo.setSpanX(spanX).setSpanY(spanY);
                if (spanX == -1 || spanY == -1) {
                    spanX = 1;
                    spanY = 1;
                    if (pendingInfo instanceof PendingAddWidgetInfo) {
                        Spans spans = this.mLauncher.getSpanForWidget((PendingAddWidgetInfo) pendingInfo);
                        spanX = spans.getSpanX();
                        spanY = spans.getSpanY();
                    }
                    pendingInfo.setSpanX(spanX).setSpanY(spanY);
                }
                Logger.info("PcQuickNavigationView ", "QuickNavigation dropToAddWidgetToDesktop x " + this.mCoordinates[0] + ", y" + this.mCoordinates[1] + ",spanX " + spanX
                        + ",spanY " + spanY + ",foundCell " + this.mFoundCell);
                if (this.mFoundCell) {
                    Rect r = new Rect();
                    dragLayer.getViewRectRelativeToSelf(dragObject.dragView, r);
                    PcCellLayout.LayoutParams lp = new PcCellLayout.LayoutParams(this.mCoordinates[0], this.mCoordinates[1], spanX, spanY);
                    int[] pos = target.getCellCoordRelativeToDragLayer(lp, true);
                    int dropViewWidth = dragObject.dragView.getWidth();
                    int dropViewHeight = dragObject.dragView.getHeight();
                    // Centres the drag view in the target cell, e.g. a cell 200 wide and a view
                    // 120 wide give pos[0] + 40.
                    int left = pos[0] + ((lp.width - dropViewWidth) / 2);
                    int toTop = pos[1] + ((lp.height - dropViewHeight) / 2);
                    Rect to = new Rect(left, toTop, dragObject.dragView.getMeasuredWidth() + left, dragObject.dragView.getMeasuredHeight() + toTop);
                    // The screen id is fixed now, but the runnable reads mCoordinates only when it
                    // runs.
                    final long screenId = this.mWorkspace.getScreenIdByCellLayout(target);
                    Runnable runnable = new Runnable() {
                        public void run() {
                            PcQuickNavigationView.this.mLauncher.getWorkspace().addPendingAddItemInfoToDesktop(pendingInfo, -100, screenId, PcQuickNavigationView.this.mCoordinates);
                        }
                    };
                    PcDragLayer.AnimatorEntity entity = new PcDragLayer.AnimatorEntity();
                    entity.mDropView = dragObject.dragView;
                    entity.mDropViewScale = entity.mDropView.getScaleX();
                    // The runnable handed to the drag layer here performs the actual add into the
                    // workspace.
                    dragLayer.animateView(entity, r, to, 0.0f, 1.0f, 1000, null, null, null, runnable, false, true);
                    return;
                }
                // No free cell was found, so the drag view is not animated and nothing is added.
                LauncherApplication.showToast(2131755821, 0);
            }
        }
    }

    /**
     * Drops onto the page chosen during onDragOver. A missing launcher, dialog or drag layer, a
     * missing cell layout, or an open popup aborts the drop. A plus screen becomes a real screen
     * at once if the workspace is not scrolling; otherwise the add is deferred until the scroll
     * ends. Multi-icon drags stop after that step and are not placed here.
     */
    public void onDrop(DragObject dragObject) {
        if (dragObject == null) {
            Logger.warn("PcQuickNavigationView ", "onDrop input param is null.");
            return;
        }
        if (!(this.mLauncher == null || this.mLauncher.getPcHomeDialog() == null || this.mLauncher.getPcHomeDialog().getDragLayer() == null)) {
            // mCurrentScreen is the child index last set by onDragOver; this cast needs the
            // workspace to be a ViewGroup.
            PcCellLayout cellLayout = (PcCellLayout) ((ViewGroup) this.mWorkspace).getChildAt(this.mCurrentScreen);
            if (cellLayout == null) {
                Logger.warn("QuickNavigation onDrop the CellLayout of screen " + this.mCurrentScreen + " is null.");
                return;
            } else if (PcPopupContainerWithArrow.getOpen(this.mLauncher) != null) {
                Logger.info("QuickNavigation onDrop return because popupContainerWithArrow is isShowing.");
                return;
            } else {
                if (cellLayout.isPlusScreen()) {
                    if (!((PagedView) this.mWorkspace).isPageMoving()) {
                        this.mWorkspace.addNewScreenByPlusScreen(cellLayout);
                        // Adding a screen can change the current page, so the index is refreshed
                        // to keep it pointing at the target page.
                        this.mCurrentScreen = ((PagedView) this.mWorkspace).getCurrentPage();
                        invalidate();
                    } else {
                        this.mWorkspace.setDropToLayout(cellLayout);
                        this.mWorkspace.setNeedAddScreenAfterScroll(true);
                    }
                }
                long screenId = this.mWorkspace.getScreenIdByCellLayout(cellLayout);
                if (!dragObject.getIsDragMultiIcons()) {
                    whenDragSingle(dragObject, cellLayout, screenId);
                }
            }
        }
    }

    /**
     * Places one dragged item. Widgets from WidgetCustomizeContainer are handed to
     * dropToAddWidgetToDesktop. Shortcuts from a folder or popup get a new view for the same info.
     * Those from all-apps first pass through createNewItemIfNeeded. Any other item moves the
     * workspace's own drag cell out of its current layout. Only a successful addInScreen updates
     * the layout params, view id and database and animates the drag view in.
     */
    private void whenDragSingle(DragObject dragObject, PcCellLayout cellLayout, long screenId) {
        int spanX;
        int spanY;
        View view;
        ShortcutInfo info = null;
        if ((dragObject.dragSource instanceof WidgetCustomizeContainer) && (dragObject.dragInfo instanceof PendingAddItemInfo)) {
            dropToAddWidgetToDesktop(dragObject, cellLayout);
            return;
        }
        ItemInfo item = (ItemInfo) dragObject.dragInfo;
        spanX = item.getSpanX();
        spanY = item.getSpanY();
        Logger.info("PcQuickNavigationView ", " QuickNavigation onDrop spanX " + spanX + " spanY " + spanY + ", mCurrentScreen " + this.mCurrentScreen + ", foundCell " + this.mFoundCell);
        if (this.mFoundCell) {
            if (((dragObject.dragSource instanceof PcFolder) || (dragObject.dragSource instanceof PcPopupContainerWithArrow)) && (item instanceof ShortcutInfo)) {
                view = this.mLauncher.createShortcut(-2147090426, cellLayout, (ShortcutInfo) item);
            } else if ((dragObject.dragSource instanceof PcAllAppsContainerView) && (item instanceof ShortcutInfo)) {
                // info is set only on this path, so the database write below stores the possibly
                // new item rather than the dragged one.
                info = PcModelWriter.getLauncherPolicy().createNewItemIfNeeded((ShortcutInfo) item);
                view = this.mLauncher.createShortcut(-2147090426, cellLayout, info);
            } else {
                view = this.mWorkspace.getDragInfo().getCell();
                this.mWorkspace.removeViewFromCellLayout(view);
            }
            GridCell gridCell = new GridCell(-100, screenId, this.mCoordinates[0], this.mCoordinates[1]);
            gridCell.setSpanX(spanX);
            gridCell.setSpanY(spanY);
            gridCell.setCell(view);
            if (this.mWorkspace.addInScreen(gridCell)) {
                PcCellLayout.LayoutParams lp = (PcCellLayout.LayoutParams) view.getLayoutParams();
                // The page keeps its items packed (addInScreen): the icon stays in the cell it took
                // there, where the drag layer's hit test takes it, not the one found while hovering.
                this.mCoordinates[0] = lp.cellX;
                this.mCoordinates[1] = lp.cellY;
                // The layout params, their temporary copies, the view id and the database record
                // all get this same cell.
                lp.cellX = this.mCoordinates[0];
                lp.tmpCellX = this.mCoordinates[0];
                lp.cellY = this.mCoordinates[1];
                lp.tmpCellY = this.mCoordinates[1];
                lp.cellHSpan = item.getSpanX();
                lp.cellVSpan = item.getSpanY();
                lp.isLockedToGrid = true;
                // The view id is built from the same container, screen and cell values written to
                // the database.
                view.setId(ViewUtils.getCellLayoutChildId(-100, screenId, this.mCoordinates[0], this.mCoordinates[1]));
                PcModelWriter.addOrUpdateItemInDatabase(this.mLauncher, info != null ? info : item, new GridCell(-100, screenId, this.mCoordinates[0], this.mCoordinates[1]));
                this.mLauncher.getPcHomeDialog().getDragLayer().animateViewIntoPosition(dragObject.dragView, view);
            }
            // Cleared whether or not addInScreen succeeded, so a later drop cannot reuse this
            // cell.
            this.mCoordinates[0] = -1;
            this.mCoordinates[1] = -1;
            return;
        }
        // No free cell: the item stays unplaced, and except for folder drags the drag view
        // animates back onto the workspace's drag cell.
        LauncherApplication.showToast(2131755821, 0);
        if (!(dragObject.dragSource instanceof PcFolder)) {
            view = this.mWorkspace.getDragInfo().getCell();
            if (view != null) {
                this.mLauncher.getPcHomeDialog().getDragLayer().animateViewIntoPosition(dragObject.dragView, view);
            }
        }
    }

    public void onDragEnter(DragObject dragObject) {
        this.mLastDragEnterTime = SystemClock.uptimeMillis();
    }

    /**
     * Skips all work while Utilities.alarmPending returns true for the source with 1. Items from
     * container -101 flag the visible hotseat for a layout reset. After the 500 ms settle time,
     * each pass clears mFoundCell, clamps the touch to the outer points, rebuilds the fish-eye and
     * snaps to a newly chosen page.
     */
    public void onDragOver(DragObject dragObject) {
        if (!Utilities.alarmPending(dragObject.dragSource, 1)) {
            Object item = dragObject.dragInfo;
            if (((item instanceof ShortcutInfo) || (item instanceof PcFolderInfo)) && ((ItemInfo) item).getContainer() == -101 && this.mLauncher.getHotseat().getVisibility() == View.VISIBLE) {
                this.mLauncher.getHotseat().setResetDockLayout(true);
            }
            if (SystemClock.uptimeMillis() - this.mLastDragEnterTime >= 500) {
                int screenCount;
                float touchX;
                this.mIsDragIn = true;
                // Cleared on each pass so that an earlier cell search cannot carry over;
                // acceptDrop sets it again.
                this.mFoundCell = false;
                screenCount = getScreenCount() - 1;
                touchX = dragObject.dragView.getTouchX();
                // Clamps x to the outer points, e.g. with points at 0 and 200 a touch at 230 is
                // treated as 200.
                if (touchX <= this.mEquidistantPointPosMap.get(0)) {
                    touchX = this.mEquidistantPointPosMap.get(0);
                } else if (touchX >= this.mEquidistantPointPosMap.get(screenCount)) {
                    touchX = this.mEquidistantPointPosMap.get(screenCount);
                } else {
                    Logger.ii("do nothing");
                }
                Logger.info("PcQuickNavigationView ", "QuickNavigationView onDragOver touchX: " + touchX);
                computeCurrentPos(touchX);
                int currentScreen = computeCurrentScreen(touchX, getScreenCount() - 1);
                // Snaps and reports only when the page actually changes, so a finger resting on
                // one page does not snap again on each pass.
                if (!(currentScreen == -1 || this.mCurrentScreen == currentScreen)) {
                    this.mCurrentScreen = currentScreen;
                    Logger.info("PcQuickNavigationView ", "QuickNavigationView onDragOver mCurrentScreen: " + this.mCurrentScreen);
                    this.mWorkspace.snapToPage(this.mCurrentScreen);
                    DragIconReporter.setIconMoveType("MOVE_TYPE_SLIDE_ON_QUICKNAVIGATION");
                }
                invalidate();
            }
        }
    }

    public void onDragExit(DragObject dragObject) {
        // Clearing the flag and invalidating lets the next draw show the strip as no longer
        // dragged over.
        this.mIsDragIn = false;
        invalidate();
    }

    public Optional<DropTarget> getDropTargetDelegate(DragObject dragObject) {
        Logger.ii("PcQuickNavigationView ", " getDropTargetDelegate " + dragObject.dragView.toString());
        // An empty result means no other target takes the drop in this view's place.
        return Optional.empty();
    }

    /**
     * Rejects the drop when the alarm check with 0 is pending, when the current page has no cell
     * layout, when a folder is open or when the apps view is showing. Otherwise it searches the
     * current page for a free cell, which also fills mCoordinates for onDrop. Pending widgets get
     * their spans clamped to the grid and written back first, the same way
     * dropToAddWidgetToDesktop does.
     */
    public boolean acceptDrop(DragObject dragObject) {
        Logger.ii("PcQuickNavigationView ", " acceptDrop ");
        if (Utilities.alarmPending(dragObject.dragSource, 0)) {
            return false;
        }
        PcCellLayout cellLayout = (PcCellLayout) ((ViewGroup) this.mWorkspace).getChildAt(this.mCurrentScreen);
        if (cellLayout == null) {
            Logger.warn("QuickNavigation acceptDrop: the CellLayout of screen " + this.mCurrentScreen + " is null.");
            return false;
        } else if (this.mWorkspace.getOpenFolder() != null) {
            Logger.info("PcQuickNavigationView ", "PcQuickNavigationView has open folder, acceptDrop() return");
            return false;
        } else if (this.mLauncher.isAppsViewVisible()) {
            Logger.warn("PcQuickNavigationView ", "PcQuickNavigationView acceptDrop() return");
            return false;
        } else {
            int spanX;
            int spanY;
            ItemInfo info;
            if ((dragObject.dragSource instanceof WidgetCustomizeContainer) && (dragObject.dragInfo instanceof PendingAddItemInfo)) {
                info = (PendingAddItemInfo) dragObject.dragInfo;
                // Equivalent to Math.min, so -1 still passes through to the check below.
                if (info.getSpanX() < PcModelWriter.getCellCountX()) {
                    spanX = info.getSpanX();
                } else {
                    spanX = PcModelWriter.getCellCountX();
                }
                if (info.getSpanY() < PcModelWriter.getCellCountY()) {
                    spanY = info.getSpanY();
                } else {
                    spanY = PcModelWriter.getCellCountY();
                }
                info.setSpanX(spanX).setSpanY(spanY);
                if (spanX == -1 || spanY == -1) {
                    spanX = 1;
                    spanY = 1;
                    if (info instanceof PendingAddWidgetInfo) {
                        Spans spans = this.mLauncher.getSpanForWidget((PendingAddWidgetInfo) info);
                        spanX = spans.getSpanX();
                        spanY = spans.getSpanY();
                    }
                    info.setSpanX(spanX).setSpanY(spanY);
                }
                // A failed search has already shown a toast inside findCell.
                this.mFoundCell = findCell(cellLayout, spanX, spanY);
                return this.mFoundCell;
            }
            info = (ItemInfo) dragObject.dragInfo;
            this.mFoundCell = findCell(cellLayout, info.getSpanX(), info.getSpanY());
            return this.mFoundCell;
        }
    }

    private boolean findCell(PcCellLayout cellLayout, int spanX, int spanY) {
        // findCellForSpan writes the cell it finds into mCoordinates; a failed search shows a
        // toast.
        boolean foundCell = cellLayout.findCellForSpan(this.mCoordinates, spanX, spanY);
        if (!foundCell) {
            LauncherApplication.showToast(2131755821, 0);
        }
        return foundCell;
    }

    public void getLocationInDragLayer(int[] pos) {
        // pos is left as it is when the launcher, dialog or drag layer is missing.
        if (!(this.mLauncher == null || this.mLauncher.getPcHomeDialog() == null || this.mLauncher.getPcHomeDialog().getDragLayer() == null)) {
            this.mLauncher.getPcHomeDialog().getDragLayer().getLocationInDragLayer(this, pos);
        }
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setInsets(Rect newInsets) {
        // Insets are only logged; they do not change the layout.
        Logger.info("PcQuickNavigationView ", "setInsets:" + newInsets);
    }

    public int getViewWidthByOrientation() {
        // Returns the x of the screen size from LayoutUtil, whatever the view's own width is.
        return LayoutUtil.getScreenSize(getContext(), false, false).x;
    }
}
