package com.huawei.android.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.huawei.android.launcher.accessbilityutils.DragViewStateAnnouncer;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.define.MinMaxPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs a drag: the drag view follows the finger over the drag layer, the drop targets under it
 * hear enter, over and exit, and on release the target that accepts gets the drop and the source
 * hears how it went. Near the left and right edges the drag scroller, or an open folder, turns the pages.
 */
public class DragController {
    private static final String TAG = "DragController";

    private static final int SCROLL_DELAY = 500;

    private static final float FORM_GROUP_MAX_VELOCITY = 1000f;

    private final Launcher mLauncher;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final List<DropTarget> mDropTargets = new ArrayList<>();

    private final List<DragListener> mListeners = new ArrayList<>();

    private final int[] mCoordinatesTemp = new int[2];

    private final Rect mRectTemp = new Rect();

    private final int mScrollZone;

    private DropTarget.DragObject mDragObject;

    private DropTarget mLastDropTarget;

    private DropTarget mFlingToDeleteDropTarget;

    private DragScroller mDragScroller;

    private IBinder mWindowToken;

    private VelocityTracker mVelocityTracker;

    private boolean mIsDragging;

    private boolean mIsEndingDrag;

    private boolean mIsDeferringDrag;
    // A drag refused under the lock: the rest of its touch, until the lift, is no swipe of the home.
    private boolean mIsRefused;

    private DragOptions.PreDragCondition mPreDragCondition;

    private View mDraggedPreview;

    /** The type its caller gave a widget's drag out of a widget list (1), 0 for other drags. */
    private int mDragWidgetType;

    private DragOptions mDragOptions;

    private boolean mIsNeedKeepDragView;

    private boolean mIsDropTargetSwitch;

    private boolean mIsScrollPending;

    private int mMotionDownX;

    private int mMotionDownY;

    private int mLastTouchX;

    private int mLastTouchY;

    /** The finger of the drag has left the touch slop of where it pressed. */
    private boolean mIsMovedAway;

    private int mVerticalThresholdTop;

    private int mVerticalThresholdBottom;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            mIsScrollPending = false;
            if (mDragScroller == null || !mIsDragging) {
                return;
            }
            if (isInLeftScrollZone(mLastTouchX)) {
                mDragScroller.scrollLeft();
            } else if (isInRightScrollZone(mLastTouchX)) {
                mDragScroller.scrollRight();
            }
            mDragScroller.onExitScrollArea();
        }
    };

    /**
     * Hears when a drag starts and ends.
     */
    public interface DragListener {
        void onDragStart(DropTarget.DragObject dragObject, DragOptions options);

        void onDragEnd();

        /** The drop animation of the drag's view ended. */
        default void onDragAnimationEnd() {
        }
    }

    public DragController(Context context) {
        mLauncher = context instanceof Launcher ? (Launcher) context : Launcher.getLauncher();
        mScrollZone = context == null ? 0 : context.getResources().getDimensionPixelSize(R.dimen.scroll_zone);
    }

    // ---------------------------------------------------------------- starting and ending a drag

    /**
     * Starts a drag of the param's bitmap and item from its drag-layer position.
     */
    public DragView startDrag(DragView.DragParam param) {
        if (param == null || mLauncher == null) {
            return null;
        }
        DragView dragView = makeDragView(param, mMotionDownX - param.getDragLayerX(), mMotionDownY - param.getDragLayerY());
        mDragObject = new DropTarget.DragObject();
        mDragObject.dragView = dragView;
        mDragObject.dragInfo = param.getDragInfo();
        mDragObject.dragSource = param.getDragSource();
        mDragObject.isDragComplete = false;
        mDragObject.mStateAnnouncer = DragViewStateAnnouncer.createFor(dragView);
        if (param.getDragInfo() instanceof ItemInfo) {
            dragView.setDragInfo((ItemInfo) param.getDragInfo());
        }
        if (param.getDragRegion() != null) {
            dragView.setDragRegion(new Rect(param.getDragRegion()));
        }
        if (param.getDragOffset() != null) {
            dragView.setDragVisualizeOffset(param.getDragOffset());
        }
        mIsDragging = true;
        mPreDragCondition = param.getDragOptions() == null ? null : param.getDragOptions().getPreDragCondition();
        // With the layout locked (Settings.isHomeLock) every drag stays deferred: nothing leaves its place.
        mIsDeferringDrag = mPreDragCondition != null || Settings.isHomeLock();
        mDragOptions = param.getDragOptions();
        mLastDropTarget = null;
        // A deferred drag tells the listeners only once its condition is met (handleMoveEvent).
        if (mPreDragCondition != null) {
            mPreDragCondition.onPreDragStart(mDragObject);
        } else if (!mIsDeferringDrag) {
            callOnDragStart();
        }
        dragView.show(mMotionDownX, mMotionDownY);
        // The drop reads the finger's place in the image's drag region as shown (DragUtils.getDragViewVisualCenter):
        // the view puts its registration point under the finger (Workspace.beginDragShared centres the image there).
        Rect shown = dragView.getCurrentLocation();
        if (shown != null) {
            Rect region = param.getDragRegion() == null ? new Rect() : param.getDragRegion();
            mDragObject.xOffset = mMotionDownX - shown.left - region.left;
            mDragObject.yOffset = mMotionDownY - shown.top - region.top;
        }
        mLastTouchX = mMotionDownX;
        mLastTouchY = mMotionDownY;
        mIsMovedAway = false;
        handleMoveEvent(mMotionDownX, mMotionDownY);
        return dragView;
    }

    /**
     * Starts a drag of a widget from the widget list: its preview image stays hidden while the
     * bitmap is dragged, and shows again when the drag ends.
     */
    public DragView startDragWidget(ImageView preview, Bitmap bitmap, DragView.DragParam param, int dragType) {
        if (param == null) {
            return null;
        }
        if (bitmap != null) {
            param.setBitmap(bitmap);
        }
        // The drag view starts over the picture as the preview draws it (its padding and image matrix), at the size
        // shown, held where it was touched; the view scales about its centre.
        if (preview != null) {
            int[] at = new int[2];
            float scale = mLauncher.getDragLayer().getLocationInDragLayer(preview, at);
            RectF drawn = new RectF(preview.getDrawable().getBounds());
            preview.getImageMatrix().mapRect(drawn);
            int left = Math.round(at[0] + scale * (preview.getPaddingLeft() + drawn.centerX()) - param.getBitmap().getWidth() / 2f);
            int top = Math.round(at[1] + scale * (preview.getPaddingTop() + drawn.centerY()) - param.getBitmap().getHeight() / 2f);
            param.setInitScale(scale * drawn.width() / param.getBitmap().getWidth())
                    .setDragLayerX(left).setDragLayerY(top)
                    .setRegistrationX(mMotionDownX - left).setRegistrationY(mMotionDownY - top);
        }
        Logger.info(TAG, "startDragWidget type " + dragType);
        mDragWidgetType = dragType;
        DragView dragView = startDrag(param);
        if (preview != null && dragView != null) {
            preview.setVisibility(View.INVISIBLE);
            mDraggedPreview = preview;
        }
        return dragView;
    }

    /**
     * The view that follows the drag, the pointer at the registration point of its image: the caller's, or else
     * where it was pressed in the image placed at its drag-layer position.
     */
    protected DragView makeDragView(DragView.DragParam param, int registrationX, int registrationY) {
        if (!param.hasRegistration()) {
            param.setRegistrationX(registrationX).setRegistrationY(registrationY);
        }
        return new DragView(mLauncher, param);
    }

    private void callOnDragStart() {
        // A widget dragged out of its sheet: the sheets close, as before a tap-add, so that the pages show.
        if (mDragWidgetType == 1) {
            mLauncher.closeWidgetCustomizeSheet(false, false, false);
            mLauncher.closeServiceCardSheet(false, false, false);
        }
        for (DragListener listener : new ArrayList<>(mListeners)) {
            listener.onDragStart(mDragObject, mDragOptions);
        }
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    public boolean isRefused() {
        return mIsRefused;
    }

    public boolean isDeferringDrag() {
        return mIsDragging && mIsDeferringDrag;
    }

    public DropTarget.DragObject getDragObject() {
        return mDragObject;
    }

    public DragView getDragView() {
        return mDragObject == null ? null : mDragObject.dragView;
    }

    public DragViewStateAnnouncer getStateAnnouncer() {
        return mDragObject == null ? null : mDragObject.mStateAnnouncer;
    }

    /**
     * Ends the drag without a drop: the source hears it failed.
     */
    public void cancelDrag() {
        if (!mIsDragging) {
            return;
        }
        if (mLastDropTarget != null) {
            mLastDropTarget.onDragExit(mDragObject);
        }
        mDragObject.setIsCancelled(true);
        mDragObject.isDragComplete = true;
        if (mDragObject.dragSource != null) {
            mDragObject.dragSource.onDropCompleted(null, mDragObject, false, false);
        }
        endDrag();
        // the source put the picked apps down; the folders they left give way as at a drop (drop)
        if (mDragObject.getIsDragMultiIcons()) {
            mLauncher.getMutilSelectedIcons().replaceFolder();
        }
    }

    private void endDrag() {
        if (!mIsDragging || mIsEndingDrag) {
            return;
        }
        // The listeners are told of the end while the drag still counts (a card's container keeps the form
        // that its drag put on the page: AbilityFormContainer.isCreatingPersistedAbilityForm).
        mIsEndingDrag = true;
        boolean isStarted = !mIsDeferringDrag;
        // A pre-drag that never became a drag ends unstarted; a real drag tells the condition it is over.
        if (mPreDragCondition != null) {
            if (mIsDeferringDrag) {
                mPreDragCondition.onPreDragEnd(mDragObject, false);
            } else {
                mPreDragCondition.onDragStart();
            }
            mPreDragCondition = null;
        }
        mIsDeferringDrag = false;
        mDragWidgetType = 0;
        mHandler.removeCallbacks(mScrollRunnable);
        mIsScrollPending = false;
        for (DragListener listener : isStarted ? new ArrayList<>(mListeners) : new ArrayList<DragListener>()) {
            listener.onDragEnd();
        }
        mIsDragging = false;
        mIsEndingDrag = false;
        if (mDraggedPreview != null) {
            mDraggedPreview.setVisibility(View.VISIBLE);
            mDraggedPreview = null;
        }
        if (mDragObject != null && mDragObject.dragView != null && !mIsNeedKeepDragView
                && mDragObject.dragView.getParent() != null && !mDragObject.isDragComplete) {
            mDragObject.dragView.remove();
        }
        releaseVelocityTracker();
    }

    /**
     * Takes the drag view of the object off the drag layer.
     */
    public void removeDragView(DropTarget.DragObject dragObject) {
        if (dragObject != null && dragObject.dragView != null && dragObject.dragView.getParent() != null) {
            dragObject.dragView.remove();
        }
    }

    public void setIsNeedKeepDragView(boolean isNeedKeepDragView) {
        mIsNeedKeepDragView = isNeedKeepDragView;
    }

    /**
     * A drop animation ended, or a source that animates nothing ends its drag: a kept drag view goes now.
     */
    public void callOnDragAnimationEnd() {
        if (mDragObject != null && (!mIsDragging || mDragObject.isDragComplete) && !mIsNeedKeepDragView) {
            removeDragView(mDragObject);
        }
        for (DragListener listener : new ArrayList<>(mListeners)) {
            listener.onDragAnimationEnd();
        }
    }

    /**
     * Whether a long press may now enter edit mode: not while a drag runs.
     */
    public boolean canNotEnterEditState() {
        return mIsDragging;
    }

    // ---------------------------------------------------------------- targets and listeners

    public void addDropTarget(DropTarget target) {
        if (target != null && !mDropTargets.contains(target)) {
            mDropTargets.add(target);
        }
    }

    public void removeDropTarget(DropTarget target) {
        mDropTargets.remove(target);
        if (mLastDropTarget == target) {
            mLastDropTarget = null;
        }
    }

    public void clearDropTarget() {
        mLastDropTarget = null;
    }

    public DropTarget getLastDropTarget() {
        return mLastDropTarget;
    }

    /**
     * Whether the drag moved from one drop target to another since it last went over one.
     */
    public boolean getDropTargetIsSwitch() {
        return mIsDropTargetSwitch;
    }

    public void setFlingToDeleteDropTarget(DropTarget target) {
        mFlingToDeleteDropTarget = target;
    }

    public void addDragListener(DragListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeDragListener(DragListener listener) {
        mListeners.remove(listener);
    }

    public void setDragScoller(DragScroller scroller) {
        mDragScroller = scroller;
    }

    public void setWindowToken(IBinder token) {
        mWindowToken = token;
    }

    /**
     * Limits where the drag may go up and down: above top and below bottom the targets are not asked.
     * Zero for both lifts the limit.
     */
    public void setVerticalThreshold(int top, int bottom) {
        mVerticalThresholdTop = top;
        mVerticalThresholdBottom = bottom;
    }

    // ---------------------------------------------------------------- touches

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        acquireVelocityTracker(ev);
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMotionDownX = x;
                mMotionDownY = y;
                mLastDropTarget = null;
                mIsRefused = false;
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    // a lift with no move since the drag began moves it there first, as onTouchEvent's lift does: the
                    // target under it then hears it enter before it hears the drop
                    handleMoveEvent(x, y);
                    drop(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
            default:
                break;
        }
        return mIsDragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsDragging) {
            boolean isRefused = mIsRefused;
            mIsRefused &= ev.getActionMasked() == MotionEvent.ACTION_MOVE;
            return isRefused;
        }
        acquireVelocityTracker(ev);
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMotionDownX = x;
                mMotionDownY = y;
                handleMoveEvent(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMoveEvent(x, y);
                break;
            case MotionEvent.ACTION_UP:
                handleMoveEvent(x, y);
                drop(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
            default:
                break;
        }
        return true;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mIsDragging && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
            cancelDrag();
            return true;
        }
        return mIsDragging;
    }

    public boolean dispatchUnhandledMove(View focused, int direction) {
        return mIsDragging;
    }

    /**
     * Moves the drag once more to where the finger last was, as after a page scrolled under it.
     */
    public void handleSimulationMoveEvent() {
        if (mIsDragging) {
            handleMoveEvent(mLastTouchX, mLastTouchY);
        }
    }

    private void handleMoveEvent(int x, int y) {
        if (mDragObject == null) {
            return;
        }
        double moved = Math.hypot(x - mMotionDownX, y - mMotionDownY);
        if (mIsDeferringDrag && (mPreDragCondition == null
                ? moved > ViewConfiguration.get(mLauncher).getScaledTouchSlop() : mPreDragCondition.shouldStartDrag(moved))) {
            // Locked, the drag that would start ends where it began, and the user is told why.
            if (Settings.isHomeLock() || mPreDragCondition == null) {
                LauncherApplication.showToast(R.string.icon_lock_toast, 0);
                // the picked icons gathered for it go back to their cells and folders, last taken out first back in
                // (as after a cancelled batch uninstall: HwLauncher), before the drag ends; then nothing is picked
                // any more, nor dragged
                boolean isPicked = mDragObject.getIsDragMultiIcons();
                if (isPicked && mDragObject.dragSource instanceof FloatingIconsPanel) {
                    // taken from the floating panel, they wait there again
                    mLauncher.getMutilSelectedIcons().addIconsToFloatingPanel(0, mLauncher.getMutilSelectedIcons().size());
                    mLauncher.getMutilSelectedIcons().resetStatus();
                    mLauncher.getLongClickedView().setVisibility(View.VISIBLE);
                } else if (isPicked) {
                    Collections.reverse(mLauncher.getMutilSelectedIcons().getSelectedObjects());
                    mLauncher.getMutilSelectedIcons().revert(mLauncher.getMutilSelectedIcons(), false);
                }
                cancelDrag();
                if (isPicked) {
                    mLauncher.getMutilSelectedIcons().resetStatus();
                    mLauncher.showCardHatTip();
                    removeDragView(mDragObject);
                }
                mIsRefused = true;
                return;
            }
            mIsDeferringDrag = false;
            mPreDragCondition.onPreDragEnd(mDragObject, true);
            callOnDragStart();
            // Begun where it was pressed, as an undeferred drag is (startDrag): the target there hears it enter before
            // the move (an open folder, left at once below its rows, hears it leave and closes).
            handleMoveEvent(mMotionDownX, mMotionDownY);
        }
        mLastTouchX = x;
        mLastTouchY = y;
        mIsMovedAway |= moved > ViewConfiguration.get(mLauncher).getScaledTouchSlop();
        if (mDragObject.dragView != null && mDragObject.dragView.getParent() != null) {
            mDragObject.dragView.move(x, y);
            if (mDragObject.getIsDragMultiIcons()) {
                DragLayer.LayoutParams at = (DragLayer.LayoutParams) mDragObject.dragView.getLayoutParams();
                mLauncher.getMutilSelectedIcons().handleMoveEvent(at.getX(), at.getY());
            }
        }
        if (mIsDeferringDrag) {
            return;
        }
        DropTarget target = findDropTarget(x, y, mCoordinatesTemp);
        mDragObject.pointX = mCoordinatesTemp[0];
        mDragObject.pointY = mCoordinatesTemp[1];
        checkTouchMove(target);
        checkScrollState(x, y);
    }

    private void checkTouchMove(DropTarget target) {
        mIsDropTargetSwitch = target != mLastDropTarget && mLastDropTarget != null && target != null;
        if (target != null) {
            if (mLastDropTarget != target) {
                if (mLastDropTarget != null) {
                    mLastDropTarget.onDragExit(mDragObject);
                }
                target.onDragEnter(mDragObject);
            }
            target.onDragOver(mDragObject);
        } else if (mLastDropTarget != null) {
            mLastDropTarget.onDragExit(mDragObject);
        }
        mLastDropTarget = target;
    }

    private void checkScrollState(int x, int y) {
        // an open folder turns its own pages at the same edges (FolderWorkspace.checkScrollState)
        Folder folder = mLauncher == null || mLauncher.getWorkspace() == null ? null
                : mLauncher.getWorkspace().getOpenFolder();
        if (folder != null) {
            int width = mLauncher.getDragLayer().getWidth();
            folder.getFolderWorkspace().checkScrollState(new Point(x, y),
                    new MinMaxPair(Integer.MIN_VALUE, mScrollZone), new MinMaxPair(width - mScrollZone, Integer.MAX_VALUE));
            return;
        }
        if (mDragScroller == null) {
            return;
        }
        if (isInLeftScrollZone(x) || isInRightScrollZone(x)) {
            if (!mIsScrollPending) {
                int direction = isInLeftScrollZone(x) ? 0 : 1;
                if (mDragScroller.onEnterScrollArea(x, y, direction)) {
                    mIsScrollPending = true;
                    mHandler.postDelayed(mScrollRunnable, SCROLL_DELAY);
                }
            }
        } else if (mIsScrollPending) {
            mIsScrollPending = false;
            mHandler.removeCallbacks(mScrollRunnable);
            mDragScroller.onExitScrollArea();
        }
    }

    private boolean isInLeftScrollZone(int x) {
        return x < mScrollZone;
    }

    private boolean isInRightScrollZone(int x) {
        return mLauncher != null && mLauncher.getDragLayer() != null
                && x > mLauncher.getDragLayer().getWidth() - mScrollZone;
    }

    private DropTarget findDropTarget(int x, int y, int[] dropCoordinates) {
        boolean isOutOfThreshold = (mVerticalThresholdTop != 0 || mVerticalThresholdBottom != 0)
                && (y < mVerticalThresholdTop || y > mVerticalThresholdBottom);
        dropCoordinates[0] = x;
        dropCoordinates[1] = y;
        if (isOutOfThreshold) {
            return null;
        }
        for (int i = mDropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = mDropTargets.get(i);
            if (!target.isDropEnabled()) {
                continue;
            }
            target.getHitRect(mRectTemp);
            target.getLocationInDragLayer(mCoordinatesTemp);
            mRectTemp.offset(mCoordinatesTemp[0] - target.getLeft(), mCoordinatesTemp[1] - target.getTop());
            // an open folder's app is held by its picture (its drag region, Workspace.beginDragShared) on the bar
            Rect picture = mDragObject.dragSource instanceof Folder && target instanceof ButtonDropTarget
                    && mDragObject.dragView != null ? mDragObject.dragView.getDragRegion() : null;
            int heldX = picture == null ? x : x - mDragObject.xOffset + picture.width() / 2;
            int heldY = picture == null ? y : y - mDragObject.yOffset + picture.height() / 2;
            if (mRectTemp.contains(heldX, heldY)
                    && isOverShownButton(target, heldX - mCoordinatesTemp[0], heldY - mCoordinatesTemp[1])) {
                DropTarget delegate = target.getDropTargetDelegate(mDragObject).orElse(null);
                if (delegate != null) {
                    target = delegate;
                    target.getLocationInDragLayer(mCoordinatesTemp);
                }
                dropCoordinates[0] = x - mCoordinatesTemp[0];
                dropCoordinates[1] = y - mCoordinatesTemp[1];
                return target;
            }
        }
        return null;
    }

    /**
     * A button of the drop bar takes the drag only over what it shows (its icon and word), not over the rest of the
     * bar's width: in landscape the bar lies over the page's top row, whose items take the drag there.
     */
    private static boolean isOverShownButton(DropTarget target, int x, int y) {
        if (!(target instanceof ButtonDropTarget)) {
            return true;
        }
        ButtonDropTarget button = (ButtonDropTarget) target;
        for (int i = 0; i < button.getChildCount(); i++) {
            View shown = button.getChildAt(i);
            if (shown.getVisibility() == View.VISIBLE && x >= shown.getLeft() && x < shown.getRight()
                    && y >= shown.getTop() && y < shown.getBottom()) {
                return true;
            }
        }
        return false;
    }

    private void drop(int x, int y) {
        // Lifted before the pre-drag became a drag, or in place while the pages shrank under the finger (the edit mode
        // the drag opened): nothing is dropped, the item stays where it was.
        if (mIsDeferringDrag || !mIsMovedAway && mLauncher.isSpringLoaded()) {
            cancelDrag();
            return;
        }
        DropTarget target = findDropTarget(x, y, mCoordinatesTemp);
        mDragObject.pointX = mCoordinatesTemp[0];
        mDragObject.pointY = mCoordinatesTemp[1];
        boolean isAccepted = false;
        PointF velocity = getFlingVelocity();
        boolean isFlingToDelete = velocity != null && mFlingToDeleteDropTarget != null && target == null
                && mDragObject.dragSource != null && mDragObject.dragSource.supportsFlingToDelete();
        if (isFlingToDelete) {
            mFlingToDeleteDropTarget.onFlingToDelete(mDragObject, x, y, velocity);
            target = mFlingToDeleteDropTarget;
            isAccepted = true;
        } else if (target != null) {
            mDragObject.isDragComplete = true;
            target.onDragExit(mDragObject);
            // folders that picked apps left are replaced now; on Uninstall the dialog decides (a cancel brings them back)
            if (mDragObject.getIsDragMultiIcons() && !(target instanceof DeleteDropTarget)) {
                mLauncher.getMutilSelectedIcons().replaceFolder();
            }
            if (target.acceptDrop(mDragObject)) {
                target.onDrop(mDragObject);
                isAccepted = true;
            } else if (!mIsDragging) {
                return; // the target refused the drop by cancelling the drag
            }
        }
        mDragObject.isDragComplete = true;
        if (mDragObject.dragSource != null) {
            // The sources read the third flag as a fling to delete and the fourth as success.
            mDragObject.dragSource.onDropCompleted(target instanceof View ? (View) target : null, mDragObject,
                    isFlingToDelete, isAccepted);
        }
        if (!isAccepted) {
            mDragObject.isDragComplete = false;
        } else {
            // A drop that landed ends the edit mode that the drag entered, whatever its source and target (the sources
            // end it after a failed drop).
            mLauncher.exitSpringLoaded();
        }
        endDrag();
    }

    // ---------------------------------------------------------------- speed

    private void acquireVelocityTracker(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private PointF getFlingVelocity() {
        if (mVelocityTracker == null || mLauncher == null) {
            return null;
        }
        ViewConfiguration config = ViewConfiguration.get(mLauncher);
        mVelocityTracker.computeCurrentVelocity(1000, config.getScaledMaximumFlingVelocity());
        float velocityY = mVelocityTracker.getYVelocity();
        if (velocityY >= -config.getScaledMinimumFlingVelocity() * 4) {
            return null;
        }
        return new PointF(mVelocityTracker.getXVelocity(), velocityY);
    }

    /**
     * Whether the drag moves slowly enough over a form for it to join a form group.
     */
    public boolean isVelocitySatisfiedForFormGroup() {
        if (mVelocityTracker == null) {
            return true;
        }
        mVelocityTracker.computeCurrentVelocity(1000);
        return Math.hypot(mVelocityTracker.getXVelocity(), mVelocityTracker.getYVelocity())
                < FORM_GROUP_MAX_VELOCITY;
    }
}
