/*
 * Runs a strip of page points that acts as a drop target while an item is dragged. Hovering over
 * it drives onDragOver, which clamps the touch x to the point range, spreads the points in a
 * fish-eye layout with computeCurrentPos, maps the touch to a page with computeCurrentScreen, and
 * snaps the workspace to that page. acceptDrop searches that page's CellLayout for free cells and
 * stores the outcome in mFoundCell and mCoordinates, which onDrop and its helpers then read, so
 * acceptDrop must run before onDrop. Drag start and end run a 0-to-1 animator whose value lands in
 * mPosValue and triggers a redraw; on two-panel devices drag start only redraws.
 */
package com.huawei.android.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.huawei.android.launcher.abilityform.AbilityFormContainer;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityformmanager.widget.view.WidgetCustomizeSheet;
import com.huawei.android.launcher.animutils.InterruptibleInOutAnimator;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.drawer.AllAppsContainerView;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.report.DragIconReporter;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.widget.PendingAddWidgetInfo;
import com.huawei.android.launcher.widget.WidgetCustomizeContainer;

import java.util.Locale;

/**
 * Navigation point bar that accepts drops and moves the workspace to the page under the drag.
 */
public class QuickNavigationView extends TwoPanelNavigationView implements DropTarget, DragController.DragListener,
        Insettable {
    /**
     * Per-point weight, keyed by point index, equal to the point's distance from the touch x
     * raised to 0.6; each computeCurrentPos call rewrites every entry.
     */
    private final SparseArray<Float> mFishEyePointScaleMap = new SparseArray<>();

    /**
     * Midpoint x between fish-eye points i and i+1, keyed by i; computeCurrentScreen treats these
     * as the page boundaries, so they must be filled by computeCurrentPos first.
     */
    private final SparseIntArray mNaviPointMiddlePosMap = new SparseIntArray();

    /**
     * Runs from 0 to 1 over 300 ms; mUpdateListener copies each frame's value into mPosValue.
     */
    private InterruptibleInOutAnimator mAnimator;

    // Time of the last drag enter, used to delay drag over handling.
    private long mLastDragEnterTime;

    /**
     * Target cell x and y written by findCell during acceptDrop and read by the drop paths;
     * whenDragSingle sets both to -1 after a single-item placement.
     */
    private int[] mCoordinates = new int[2];

    /**
     * Outcome of the last findCell; onDragOver clears it once the entry delay has passed,
     * acceptDrop sets it again, and the drop paths show an out-of-space toast when it is false.
     */
    private boolean mFoundCell = false;

    /**
     * Null until createNavigationBitmap succeeds, and again after clearNavigationBitmap.
     */
    private Bitmap mNavigationBitmap = null;

    public QuickNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The animator is built here so it exists before any drag callback calls animateIn or
        // animateOut.
        setAnimator();
    }

    private void setAnimator() {
        // Field initializers, mUpdateListener among them, run before the constructor body, so the
        // listener is already non-null when it is attached here.
        mAnimator = new InterruptibleInOutAnimator(
                300L, 0f, 1f);
        mAnimator.getAnimator().addUpdateListener(mUpdateListener);
    }

    /**
     * Lays the points out so the first and last keep their equidistant positions, while the inner
     * points are pushed away from the touch in proportion to their weights. singleScale scales the
     * weights so the outermost two span maxWidth, and the two offsets pin each end. Example with
     * points at 0, 100, 200 and touch 50: weights are about 10.46, 10.46, 20.2, and singleScale is
     * about 6.52. The points land at 0, 136, 200, giving midpoints 68 and 168. The result is also
     * handed to the device profile.
     */
    private void computeCurrentPos(float pointPos) {
        int screenCount = getScreenCount();
        int maxWidth = mEquidistantPointPosMap.get(screenCount - 1) - mEquidistantPointPosMap.get(0);

        // select the left and right point to use fish eye
        int selectedLeft = 0;
        int selectedRight = screenCount - 1;
        // Finds the segment holding pointPos; points up to and including selectedLeft are placed
        // left of the touch, the rest to its right.
        for (int i = 0; i < selectedRight; i++) {
            if (mEquidistantPointPosMap.get(i) <= pointPos && pointPos <= mEquidistantPointPosMap.get(i + 1)) {
                selectedLeft = i;
                break;
            }
        }

        for (int i = 0; i <= selectedRight; ++i) {
            // fish eye scale of each point by its distance to the touch position
            float scale = (float) Math.pow(Math.abs(pointPos - mEquidistantPointPosMap.get(i)), 0.6);
            mFishEyePointScaleMap.put(i, scale);
        }
        float totalScale = mFishEyePointScaleMap.get(selectedRight) + mFishEyePointScaleMap.get(0);
        float singleScale = maxWidth / totalScale;
        float leftOffSet = pointPos - mFishEyePointScaleMap.get(0) * singleScale;
        float rightOffSet = pointPos + mFishEyePointScaleMap.get(selectedRight) * singleScale;
        // These offsets turn the raw ends into corrections, so the first point lands exactly on
        // the first equidistant position and the last on the last.
        leftOffSet = mEquidistantPointPosMap.get(0) - leftOffSet;
        rightOffSet = mEquidistantPointPosMap.get(selectedRight) - rightOffSet;
        for (int i = 0; i <= selectedRight; ++i) {
            if (i <= selectedLeft) {
                mFishEyePointPosMap.put(i, (int) (pointPos - mFishEyePointScaleMap.get(i) * singleScale + leftOffSet));
            } else {
                mFishEyePointPosMap.put(i, (int) (pointPos + mFishEyePointScaleMap.get(i) * singleScale + rightOffSet));
            }
        }
        // compute the middle position between two adjacent navigation points, used to find the current screen
        for (int i = 0; i <= screenCount - 2; ++i) {
            int pos = (mFishEyePointPosMap.get(i) + mFishEyePointPosMap.get(i + 1)) / 2;
            mNaviPointMiddlePosMap.put(i, pos);
        }
        DeviceProfile deviceProfile = mLauncher.getDeviceProfile();
        deviceProfile.setFishEyePointScaleMap(mFishEyePointPosMap);
    }

    /**
     * Returns 0 at or before the first midpoint, maxIndex beyond midpoint maxIndex-1, and
     * otherwise the i whose range starts at midpoint i-1 and ends before midpoint i. With
     * midpoints 68 and 168 and maxIndex 2, a touch at 50 gives 0, at 100 gives 1, and at 180 gives
     * 2. It yields -1 when no range matches, which onDragOver ignores.
     */
    private int computeCurrentScreen(float pointPos, int maxIndex) {
        if (pointPos <= mNaviPointMiddlePosMap.get(0)) {
            return 0;
        }
        if (pointPos > mNaviPointMiddlePosMap.get(maxIndex - 1)) {
            return maxIndex;
        }
        for (int i = 1; i < maxIndex; i++) {
            if (pointPos >= mNaviPointMiddlePosMap.get(i - 1) && pointPos < mNaviPointMiddlePosMap.get(i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass still sees the event, but false is always returned, so under standard
        // dispatch this view does not keep the rest of the gesture.
        super.onTouchEvent(event);
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Called after super, once the view is attached to a window, as View.buildLayer requires.
        buildLayer();
    }

    /**
     * Moves the bottom margin of the view by value * hiboardPointWidth from the origin bottom margin
     *
     * @param value   target value
     */
    public void animateQuickNaviView(float value, float hiboardPointWidth, int originBottomMargin) {
        // Does nothing without a workspace or with non-FrameLayout params. Example: value 0.5,
        // width 40, origin 100 gives a margin of 120 in edit mode and 80 otherwise.
        if (mWorkspace == null) {
            Logger.warn("QuickNavigationView",
                    String.format(Locale.ENGLISH, "animateQuickNaviView workspace is null, and value=%s", value));
            return;
        }
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            Logger.warn("QuickNavigationView",
                    "animateQuickNaviView layout is not FrameLayout.LayoutParams");
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (mWorkspace.getState() == GridPagedWorkspace.State.EDIT_MODE) {
            params.bottomMargin = originBottomMargin + (int) (value * hiboardPointWidth);
        } else {
            params.bottomMargin = originBottomMargin - (int) (value * hiboardPointWidth);
        }
        setLayoutParams(params);
    }

    @Override
    protected int getScreenCount() {
        if (mWorkspace == null) {
            Logger.err("QuickNavigationView", "getScreenCount mWorkspace is null");
            return 0;
        }

        int screenci = mWorkspace.getChildCount();
        if (mWorkspace.getState() != GridPagedWorkspace.State.EDIT_MODE) {
            if (FoldDeviceManager.isTwoPanels()) {
                screenci += (screenci % 2);
            }
        }
        if (mWorkspace.isMovingOutHiboard()) {
            screenci += 1;
        }
        return screenci;
    }

    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        // Two-panel devices only redraw here, so mPosValue keeps its value, which onDragEnd
        // checks.
        if (FoldDeviceManager.isTwoPanels()) {
            invalidate();
        } else {
            mAnimator.animateIn();
        }
    }

    /**
     * return quick navigation icon margin offset
     *
     * @return quick navigation icon margin offset
     */
    public int getNaviBottomMarginOffset() {
        // The docker's bottom margin, negated and truncated toward zero; 24.7 becomes -24.
        float margin = LauncherLayoutManager.getInstance().getCurrentLayoutModel().getDocker().getMarginBottom();
        return (int) -margin;
    }

    @Override
    public void onDragEnd() {
        // Two-panel devices whose mPosValue is still 0 only redraw; every other case animates back
        // toward 0.
        if (FoldDeviceManager.isTwoPanels() && Float.compare(mPosValue, 0f) == 0) {
            invalidate();
        } else {
            mAnimator.animateOut();
        }
    }

    @Override
    public boolean isDropEnabled() {
        if (getVisibility() == GONE) {
            return false;
        }
        if (mLauncher == null || mLauncher.getDragController() == null) {
            return false;
        }
        DragController dragController = mLauncher.getDragController();
        if (dragController.getDragObject() != null) {
            Object dropItem = dragController.getDragObject().dragInfo;
            if (dropItem instanceof ItemInfo) {
                ItemInfo itemInfo = (ItemInfo) dropItem;
                return itemInfo.getItemType() != 9 &&
                        itemInfo.getItemType() != 12;
            }
        }
        return true;
    }

    /**
     * Flies the dragged widget preview into the cell chosen by acceptDrop, then adds the item to
     * the desktop when the animation completes. It skips the drop while the drag layer is
     * animating a move. It relies on mFoundCell and mCoordinates already being set, and it leaves
     * mCoordinates as they are.
     */
    void dropToAddWidgetToDesktop(DropTarget.DragObject dragObject, CellLayout cellLayout) {
        DragLayer dragLayer = mLauncher.getDragLayer();
        if (dragLayer.isMoveViewAnimating()) {
            return;
        }
        PendingAddItemInfo addItemInfo = getPendingAddItemInfo(dragObject.dragInfo);
        if (addItemInfo == null) {
            Logger.warn("QuickNavigationView",
                    "dropToAddWidgetToDesktop: the dragged widget view's tag is null, return");
            return;
        }

        // Spans are clamped to the grid size; when either result is -1, widgets take their spans
        // from the launcher, and other items fall back to one by one.
        int spanX = DataProcessUtil.getMinValue(addItemInfo.getSpanX(), ModelWriter.getCellCountX());
        int spanY = DataProcessUtil.getMinValue(addItemInfo.getSpanY(), ModelWriter.getCellCountY());
        if (spanX == -1 || spanY == -1) {
            if (addItemInfo instanceof PendingAddWidgetInfo) {
                Spans cell = mLauncher.getSpanForWidget((PendingAddWidgetInfo) addItemInfo);
                spanX = cell.getSpanX();
                spanY = cell.getSpanY();
            } else {
                spanX = 1;
                spanY = 1;
            }
        }
        addItemInfo.setSpanX(spanX).setSpanY(spanY);
        Logger.info("QuickNavigationView",
                "QuickNavigation dropToAddWidgetToDesktop x " + mCoordinates[0] + ", y" + mCoordinates[1] + ","
                        + "spanX " + spanX + ",spanY " + spanY + ","
                        + "found " + mFoundCell);
        if (!mFoundCell) {
            LauncherApplication.showToast(R.string.out_of_space_screen, Toast.LENGTH_SHORT);
            return;
        }

        Rect fromRect = new Rect();
        dragLayer.getViewRectRelativeToSelf(dragObject.dragView, fromRect);
        CellLayout.LayoutParams textParams = new CellLayout.LayoutParams(mCoordinates[0], mCoordinates[1], spanX,
                spanY);
        int[] location = cellLayout.getCellCoordRelativeToDragLayer(textParams, true);
        // Centers the drag view on the target cell area; a cell area 200 wide and a view 160 wide
        // give an x offset of 20.
        int xOffset = (textParams.width - dragObject.dragView.getWidth()) / 2;
        int yOffset = (textParams.height - dragObject.dragView.getHeight()) / 2;
        int hX = location[0] + xOffset;
        int hY = location[1] + yOffset;
        Rect toRect = new Rect(hX, hY, hX + dragObject.dragView.getMeasuredWidth(),
                hY + dragObject.dragView.getMeasuredHeight());
        long screenId = mWorkspace.getScreenIdByCellLayout(cellLayout);
        // The lambda reads mCoordinates when it runs, after the 1000 ms animation, not when it is
        // created.
        Runnable onCompleteRunnable = () -> {
            Launcher launcher = mLauncher;
            Workspace workspace = launcher.getWorkspace();
            workspace.addPendingAddItemInfoToDesktop(addItemInfo, -100L,
                    screenId, mCoordinates);
        };

        DragLayer.AnimatorEntity animatorEntity = new DragLayer.AnimatorEntity();
        animatorEntity.mDropView = dragObject.dragView;
        animatorEntity.mDropViewScale = animatorEntity.mDropView.getScaleX();
        int duration = 1000;
        dragLayer.animateView(animatorEntity, fromRect, toRect, 0f, 1f, duration, null, null, null,
                onCompleteRunnable, false, true, true);
    }

    /**
     * Yields null for any tag that is not a PendingAddItemInfo, null included.
     */
    private PendingAddItemInfo getPendingAddItemInfo(Object tag) {
        if (tag instanceof PendingAddItemInfo) {
            return (PendingAddItemInfo) tag;
        }
        return null;
    }

    @Override
    public void onDrop(DropTarget.DragObject dragObject) {
        // mCurrentScreen is the page chosen during onDragOver, so the drop lands on the page the
        // workspace was snapped to.
        View targetLayout = mWorkspace.getChildAt(mCurrentScreen);
        if (!(targetLayout instanceof CellLayout)) {
            Logger.warn("QuickNavigation onDrop the CellLayout of screen "
                    + mCurrentScreen + " is null.");
            return;
        }
        CellLayout cellLayout = (CellLayout) targetLayout;
        if (PopupContainerWithArrow.isShowing(mLauncher)) {
            Logger.info("QuickNavigation onDrop return because "
                    + "popupContainerWithArrow is isShowing.");
            return;
        }
        // A plus page becomes a real page at once when the workspace is still, and mCurrentScreen
        // follows the new current page; while paging, the layout and a flag are handed over so the
        // page is added after the scroll ends.
        if (cellLayout.isPlusScreen()) {
            if (!mWorkspace.isPageMoving()) {
                mWorkspace.addNewScreenByPlusScreen(cellLayout);
                mCurrentScreen = mWorkspace.getCurrentPage();
                invalidate();
            } else {
                mWorkspace.setDropToLayout(cellLayout);
                mWorkspace.setNeedAddScreenAfterScroll(true);
            }
        }
        // Read after the plus-page handling, so the id belongs to the layout the item will be
        // placed in.
        long screenId = mWorkspace.getScreenIdByCellLayout(cellLayout);
        if (dragObject.getIsDragMultiIcons()) {
            MutilSelectedIcons items = mLauncher.getMutilSelectedIcons();
            items.dropAtWorkspace(cellLayout, -100L);
            return;
        }
        whenDragSingle(dragObject, cellLayout, screenId);
    }

    /**
     * Places a single dropped item in the found cell. Widget previews from the customize container
     * take the animated path. Items that are not ItemInfo are ignored, and a drop without a free
     * cell shows a toast and animates the drag view back to its old cell, unless it came from a
     * folder.
     */
    private void whenDragSingle(DropTarget.DragObject dragObject, CellLayout cellLayout, long screenId) {
        if (dragObject.dragSource instanceof WidgetCustomizeContainer &&
                dragObject.dragInfo instanceof PendingAddItemInfo) {
            dropToAddWidgetToDesktop(dragObject, cellLayout);
            return;
        }
        if (!(dragObject.dragInfo instanceof ItemInfo)) {
            return;
        }

        ItemInfo itemInfo = (ItemInfo) dragObject.dragInfo;
        int spanX = itemInfo.getSpanX();
        int spanY = itemInfo.getSpanY();
        Logger.info("QuickNavigationView",
                " QuickNavigation onDrop spanX " + spanX + " spanY " + spanY
                        + ", mCurrentScreen " + mCurrentScreen
                        + ", foundCell " + mFoundCell);
        if (!mFoundCell) {
            LauncherApplication.showToast(R.string.out_of_space_screen, Toast.LENGTH_SHORT);
            // Animate the drag view back to its original cell
            if (!(dragObject.dragSource instanceof Folder) && mWorkspace.getDragInfo() != null) {
                View cell = mWorkspace.getDragInfo().getCell();
                if (cell != null) {
                    mLauncher.getDragLayer().animateViewIntoPosition(dragObject.dragView, cell);
                }
            }
            return;
        }
        // build shortcut info and view
        ShortcutInfo shortcutInfo = null;
        View view;
        // Folder and popup shortcuts get a new view; shortcuts from the app list first pass
        // through the policy, which may return a new item to persist; any other item reuses the
        // workspace's dragged view after detaching it from its old layout.
        if ((dragObject.dragSource instanceof Folder || dragObject.dragSource instanceof PopupContainerWithArrow) &&
                itemInfo instanceof ShortcutInfo) {
            // Create a view from a shortcut
            view = mLauncher.createShortcut(R.layout.application, cellLayout, (ShortcutInfo) itemInfo);
        } else if (dragObject.dragSource instanceof AllAppsContainerView && itemInfo instanceof ShortcutInfo) {
            shortcutInfo = (ShortcutInfo) itemInfo;
            shortcutInfo = LauncherApplication.getLauncherPolicy().createNewItemIfNeeded(shortcutInfo);
            view = mLauncher.createShortcut(R.layout.application, cellLayout, (ShortcutInfo) shortcutInfo);
        } else {
            // Move an existing view
            if (mWorkspace.getDragInfo() == null) {
                return;
            }
            view = mWorkspace.getDragInfo().getCell();
            mWorkspace.removeViewFromCellLayout(view);
        }

        // Build the target cell
        GridCell cellInfo = new GridCell(-100L, screenId,
                mCoordinates[0], mCoordinates[1]);
        cellInfo.setSpanX(spanX).setSpanY(spanY).setCell(view);
        // The view's params, id and database row are updated only when the workspace accepted the
        // item.
        if (mWorkspace.addInScreen(cellInfo)) {
            updateItemPosition(dragObject, screenId, itemInfo, view, shortcutInfo);
        }
        // Reset the cell coordinates
        mCoordinates[0] = -1;
        mCoordinates[1] = -1;
    }

    /**
     * Does nothing when any of the three is null. It writes both the committed and the temporary
     * cell position so later layout passes agree, then sets the view id from the cell. It persists
     * the policy's item when one was created and the dragged item otherwise, animates the drag
     * view into place, and reports app-list shortcut drops with their title.
     */
    private void updateItemPosition(DragObject dragObject, long screenId, ItemInfo itemInfo, View view,
                                    ShortcutInfo shortcutInfo) {
        if (!(dragObject == null || view == null || itemInfo == null)) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof CellLayout.LayoutParams) {
                CellLayout.LayoutParams clp = (CellLayout.LayoutParams) lp;
                clp.tmpCellX = clp.cellX = mCoordinates[0];
                clp.tmpCellY = clp.cellY = mCoordinates[1];
                clp.cellHSpan = itemInfo.getSpanX();
                clp.cellVSpan = itemInfo.getSpanY();
                clp.isLockedToGrid = true;
            }
            // Update the view id for its new cell
            view.setId(ViewUtils.getCellLayoutChildId(-100, screenId, mCoordinates[0], mCoordinates[1]));
            ItemInfo realItemInfo = (shortcutInfo == null) ? itemInfo : shortcutInfo;
            ModelWriter.addOrUpdateItemInDatabase(mLauncher, realItemInfo, new GridCell(-100, screenId,
                    mCoordinates[0], mCoordinates[1]));

            if (mLauncher != null && mLauncher.getDragLayer() != null) {
                mLauncher.getDragLayer().animateViewIntoPosition(dragObject.dragView, view);
            }
            if (dragObject.dragSource instanceof AllAppsContainerView && itemInfo instanceof ShortcutInfo) {
                CharSequence title = shortcutInfo != null ? shortcutInfo.getTitle() : "";
                LauncherReporter.reportData(mLauncher, 1073,
                        "{\"title\":\"%s\"}", title != null ? title.toString() : "");
            }
        }
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
        // onDragOver compares against this to ignore the first 500 ms of hovering.
        mLastDragEnterTime = SystemClock.uptimeMillis();
    }

    @Override
    public void onDragOver(DragObject dragObject) {
        // Runs before the entry delay, as does the hotseat reset below, so both happen even during
        // the first 500 ms.
        if (Utilities.alarmPending(dragObject.dragSource, 1)) {
            return;
        }
        Object userFolderInfo = dragObject.dragInfo;
        // For shortcuts or folders whose container is -101, the dock layout is flagged for reset
        // while the hotseat is visible.
        if ((userFolderInfo instanceof ShortcutInfo || userFolderInfo instanceof FolderInfo) &&
                ((ItemInfo) userFolderInfo).getContainer() == -101L &&
                mLauncher.getHotseat().getVisibility() == VISIBLE) {
            mLauncher.getHotseat().setResetDockLayout(true);
        }
        if ((SystemClock.uptimeMillis() - mLastDragEnterTime) < 500L) {
            return;
        }
        // Cleared on each hover pass so a stale result from an earlier page cannot drive the drop.
        mFoundCell = false;
        mIsDragIn = true;
        int maxIndex = getScreenCount() - 1;
        float touchX = dragObject.dragView.getTouchX();
        //prevent icon scale to the edge of the screen
        if (touchX <= mEquidistantPointPosMap.get(0)) {
            touchX = mEquidistantPointPosMap.get(0);
        } else if (touchX >= mEquidistantPointPosMap.get(maxIndex)) {
            touchX = mEquidistantPointPosMap.get(maxIndex);
        }
        Logger.info("QuickNavigationView", "QuickNavigationView onDragOver touchX: " + touchX);
        computeCurrentPos(touchX);
        int targetScreen = computeCurrentScreen(touchX, getScreenCount() - 1);
        // The workspace snaps only when the page actually changes, and a -1 result leaves the
        // current page as it is.
        if (targetScreen != -1 && mCurrentScreen != targetScreen) {
            mCurrentScreen = targetScreen;
            Logger.info("QuickNavigationView", "QuickNavigationView onDragOver mCurrentScreen: "
                    + mCurrentScreen);
            mWorkspace.snapToPage(mCurrentScreen);
            DragIconReporter.setIconMoveType("MOVE_TYPE_SLIDE_ON_QUICKNAVIGATION");
        }
        invalidate();
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        // Clearing the flag and redrawing lets the points drop the hover layout.
        mIsDragIn = false;
        invalidate();
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        if (Utilities.alarmPending(dragObject.dragSource, 0)) {
            return false;
        }

        if (!isDragObjectValidForm(dragObject)) {
            return false;
        }
        if (dragObject.dragSource instanceof WidgetCustomizeSheet) {
            Logger.warn("QuickNavigationView",
                    "QuickNavigationView acceptDrop() not support from WidgetCustomizeSheet");
            return false;
        }

        CellLayout cellLayout = (CellLayout) mWorkspace.getChildAt(mCurrentScreen);
        if (cellLayout == null) {
            Logger.warn("QuickNavigation acceptDrop: the " +
                    "CellLayout of screen " + mCurrentScreen + " is null.");
            return false;
        }

        if (mLauncher.isAppsViewVisible()) {
            Logger.warn("QuickNavigationView", " QuickNavigationView acceptDrop() return");
            return false;
        }
        // A menu's shortcut that the home holds already is refused, as on the page (the policy tells the user and
        // ends the drag).
        if (dragObject.dragSource instanceof PopupContainerWithArrow && dragObject.dragInfo instanceof ShortcutInfo
                && !LauncherApplication.getLauncherPolicy().isDuplicateDeepShortcut(mLauncher,
                (ShortcutInfo) dragObject.dragInfo)) {
            return false;
        }

        // The clamped spans are stored before the -1 check, and the fallback then overwrites them;
        // dropToAddWidgetToDesktop repeats the same span steps on the drop.
        if (dragObject.dragSource instanceof WidgetCustomizeContainer &&
                dragObject.dragInfo instanceof PendingAddItemInfo) {
            PendingAddItemInfo addItemInfo = (PendingAddItemInfo) dragObject.dragInfo;
            int spanX = DataProcessUtil.getMinValue(addItemInfo.getSpanX(), ModelWriter.getCellCountX());
            int spanY = DataProcessUtil.getMinValue(addItemInfo.getSpanY(), ModelWriter.getCellCountY());
            addItemInfo.setSpanX(spanX).setSpanY(spanY);
            if (spanX == -1 || spanY == -1) {
                if (addItemInfo instanceof PendingAddWidgetInfo) {
                    Spans cell = mLauncher.getSpanForWidget((PendingAddWidgetInfo) addItemInfo);
                    spanX = cell.getSpanX();
                    spanY = cell.getSpanY();
                } else {
                    spanX = 1;
                    spanY = 1;
                }
                addItemInfo.setSpanX(spanX).setSpanY(spanY);
            }
            mFoundCell = findCell(cellLayout, spanX, spanY);
        } else {
            ItemInfo itemInfo = (ItemInfo) dragObject.dragInfo;
            mFoundCell = findCell(cellLayout, itemInfo.getSpanX(), itemInfo.getSpanY());
        }
        return mFoundCell;
    }

    /**
     * Returns false for a null drag object, or for ability-form info dragged from either
     * ability-form container; every other payload passes.
     */
    private boolean isDragObjectValidForm(DragObject dragObject) {
        if (dragObject == null) {
            return false;
        }
        Object dropItem = dragObject.dragInfo;
        DragSource dragSource = dragObject.dragSource;

        if (dropItem instanceof LauncherAbilityFormInfo) {
            if (dragSource instanceof AbilityFormContainer || dragSource instanceof AbilityFormFullSheet) {
                Logger.warn("QuickNavigationView",
                        "QuickNavigationView acceptDrop() not support from AbilityFormContainer" +
                                " and AbilityFormFullSheet");
                return false;
            }
        }
        return true;
    }

    /**
     * Fills mCoordinates with the free cell found for the span and shows an out-of-space toast
     * when there is none.
     */
    private boolean findCell(CellLayout cellLayout, int spanX, int spanY) {
        boolean foundCell = cellLayout.findCellForSpan(mCoordinates, spanX, spanY);
        if (!foundCell) {
            LauncherApplication.showToast(R.string.out_of_space_screen, Toast.LENGTH_SHORT);
        }
        return foundCell;
    }

    private final ValueAnimator.AnimatorUpdateListener mUpdateListener = animation -> {
        // The animator runs from 0 to 1, so mPosValue stays in that range while it drives the
        // redraw.
        mPosValue = (float) animation.getAnimatedValue();
        invalidate();
    };

    /**
     * Draws all navigation points into a new bitmap of the view's size.
     */
    public void createNavigationBitmap() {
        Logger.info("QuickNavigationView", "createNavigationBitmap");
        int height = getHeight();
        // Width comes from the orientation-aware helper rather than getWidth, while height uses
        // the view height.
        int width = getViewWidthByOrientation();
        // The bitmap is not created, and any earlier one is kept, when either size is zero or
        // less.
        if (width <= 0 || height <= 0) {
            Logger.err("QuickNavigationView", "createNavigationBitmap error for width and height");
            return;
        }
        mNavigationBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mNavigationBitmap);
        drawAllPoints(canvas);
    }

    /**
     * Recycles and drops the navigation bitmap.
     */
    public void clearNavigationBitmap() {
        // The null check together with isRecycled lets this be called any number of times.
        if (mNavigationBitmap != null && !mNavigationBitmap.isRecycled()) {
            Logger.info("QuickNavigationView", "clearNavigationBitmap");
            mNavigationBitmap.recycle();
            mNavigationBitmap = null;
        }
    }

    /**
     * Gets the location of this view in the drag layer.
     *
     * @param loc receives the location
     */
    @Override
    public void getLocationInDragLayer(int[] loc) {
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }

    @Override
    public void setVisibility(int visibility) {
        // In edit mode a drawer launcher takes the requested visibility as is; otherwise it forces
        // GONE when the launcher asks to hide the view. Other launchers always take the requested
        // value.
        if (mLauncher instanceof DrawerLauncher) {
            // hide navgation view for user guide flipper
            if (mLauncher.isInEditMode()) {
                super.setVisibility(visibility);
                return;
            }
            if (((DrawerLauncher) mLauncher).needHideNavgationView()) {
                Logger.info("QuickNavigationView", "hide navgation view for user guide flipper");
                super.setVisibility(GONE);
            } else {
                super.setVisibility(visibility);
            }
        } else {
            super.setVisibility(visibility);
        }
    }

    @Override
    public void setInsets(Rect insets) {
        // Insets are only logged and do not change padding or layout.
        Logger.info("QuickNavigationView", "setInsets:" + insets);
    }

    @Override
    protected boolean isCountHiboardPoint() {
        // Answers false while the workspace is dragging and defers to the superclass otherwise.
        if (mWorkspace != null && mWorkspace.isDragging()) {
            return false;
        }
        return super.isCountHiboardPoint();
    }

    public Bitmap getNavigationBitmap() {
        // Null before createNavigationBitmap succeeds or after clearNavigationBitmap.
        return mNavigationBitmap;
    }

    public int getNavigationViewHeight() {
        return mHeight;
    }
}
