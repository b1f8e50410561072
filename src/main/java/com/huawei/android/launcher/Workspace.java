package com.huawei.android.launcher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityformmanager.utils.CombinationCardUtils;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutUtils;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.hiboard.HiBoardClientManager;
import com.huawei.android.launcher.hifolder.HiFolder;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.model.iconhelper.IconHelperManager;
import com.huawei.android.launcher.productivity.WorkspacePopupMenu;
import com.huawei.android.launcher.utils.EditModeUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.widget.PendingAddWidgetInfo;
import com.huawei.hwtransition.HwTransition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

/**
 * The pages of the home screen. DraggableWorkspace runs the drags over them and GridPagedWorkspace
 * adds and removes the pages; this class places items on the pages, finds free room for new ones,
 * finds the views of items, and keeps the state of the pages (edit mode, the page being moved to,
 * the wallpaper offset).
 */
public class Workspace extends DraggableWorkspace implements HwTransition.DrawChildCallback,
        MultiTouchDetector.MultiTouchListener {
    /** The refresh rate of the screen the pages scroll at, unless the settings give another. */
    public static final int SCREEN_DEFAULT_FREQ = 60;

    private static final String TAG = "Workspace";

    private static final int ITEM_TYPE_APPWIDGET = 4;

    private static final int CONTAINER_DESKTOP = -100;

    private static final int CONTAINER_HOTSEAT = -101;

    private static final float SCALE_TOLERANCE = 0.001f;

    private static final int STATE_CHANGE_DURATION = 300;

    private final HwTransition mHwTransition;

    private final WorkspacePopupMenu mLauncherPopHelper;

    private final int mDragBitmapPadding;

    private boolean mIsAnimationEnd = true;

    private boolean mIsInterceptCellLayoutClick;

    private final MultiTouchDetector mMultiTouchDetector;

    private boolean mIsUseScreenId;

    private boolean mIsPreviewMode;

    private boolean mIsMovedX;

    private boolean mIsLocked;

    private float mRecordDeltaX;

    private int mScreenRate = SCREEN_DEFAULT_FREQ;

    private float mWallpaperOffsetX;

    private float mWallpaperOffsetY = 0.5f;

    private long mScreenId = -1;

    /**
     * Does something to an item and its view; true to stop at this item.
     */
    public interface ItemOperator {
        boolean evaluate(ItemInfo info, View view);
    }

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The pages are measured and laid out as pages from the start, as the folder's are.
        setDataIsReady();
        // A drop this many icon sizes from an icon's cell centre makes a folder (smaller on wide grids).
        mMaxDistanceForFolderCreationFactor = 0.55f;
        mMaxDistanceForFolderCreationFactor5 = 0.45f;
        // A pad's dock takes its own factor, the one HotseatCellLayout reads for its icons' centres.
        mMaxHotseatDistanceForFolderCreationFactor = getResources().getDimension(
                R.dimen.max_hotseat_distance_folder_creation_factor);
        mHwTransition = new HwTransition(this, "Normal", mPageSpacing);
        mHwTransition.setCallBack(this);
        mLauncherPopHelper = mLauncher == null ? null : new WorkspacePopupMenu(this, mLauncher);
        mDragBitmapPadding = getResources().getDimensionPixelSize(R.dimen.drag_bitmap_padding);
        mEditModeShrinkFactor = getResources().getInteger(R.integer.config_workspaceEditModeShrinkPercentage) / 100f;
        mFinalScaleFactor = mEditModeShrinkFactor;
        setOnGenericMotionListener(mLauncherPopHelper);
        setHapticFeedbackEnabled(false);
        mMultiTouchDetector = new MultiTouchDetector(this, 1.0f);
    }

    /**
     * The display's size, which the pages' drop area covers, is read again when the pages' size
     * changes (rotation, fold).
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        mDisplayWidth = getResources().getDisplayMetrics().widthPixels;
        mDisplayHeight = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Takes the drag controller, and hears its drags: the pages are a drop target and turn when a
     * drag nears their edge.
     */
    @Override
    public void setup(DragController dragController) {
        super.setup(dragController);
        if (dragController != null) {
            dragController.addDragListener(this);
            dragController.addDropTarget(this);
            dragController.setDragScoller(this);
        }
    }

    /**
     * The cells of the pages in an orientation (0 portrait, 1 landscape): left and top are the cell
     * width and height, right and bottom the gaps between cells. The other orientation swaps them.
     */
    public static Rect getCellLayoutMetrics(Launcher launcher, int orientation) {
        CellNumCalculator calculator = CellNumCalculator.getInstance(launcher);
        int cellWidth = (int) calculator.getCellWidth();
        int cellHeight = (int) calculator.getCellHeight();
        int widthGap = 0;
        int heightGap = 0;
        Workspace workspace = launcher.getWorkspace();
        CellLayout page = workspace == null ? null : workspace.getScreenByIndex(workspace.getCurrentPage());
        if (page != null) {
            widthGap = page.getWidthGap();
            heightGap = page.getHeightGap();
        }
        boolean isLandscapeNow = launcher.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscapeNow != (orientation == 1)) {
            return new Rect(cellHeight, cellWidth, heightGap, widthGap);
        }
        return new Rect(cellWidth, cellHeight, widthGap, heightGap);
    }

    // ---------------------------------------------------------------- drawing the pages

    public HwTransition getHwTransition() {
        return mHwTransition;
    }

    @Override
    public void drawHwChild(Canvas canvas, View child, long drawingTime) {
        super.drawChild(canvas, child, drawingTime);
    }

    public boolean isAnimationEnd() {
        return mIsAnimationEnd;
    }

    public boolean isPageSlideAnimationNormal() {
        return mHwTransition == null || "Normal".equals(mHwTransition.getTransitionType());
    }

    public void setScreenRate(int screenRate) {
        mScreenRate = screenRate > 0 ? screenRate : SCREEN_DEFAULT_FREQ;
    }

    // ---------------------------------------------------------------- the pages

    /**
     * Each page of the home screen, in order.
     */
    public List<CellLayout> getWorkspaceCellLayouts() {
        List<CellLayout> layouts = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CellLayout) {
                layouts.add((CellLayout) getChildAt(i));
            }
        }
        return layouts;
    }

    /**
     * The pages and, last, the dock.
     */
    public List<CellLayout> getWorkspaceAndHotseatCellLayouts() {
        List<CellLayout> layouts = getWorkspaceCellLayouts();
        if (mLauncher != null && mLauncher.getHotseat() != null && mLauncher.getHotseat().getLayout() != null) {
            layouts.add(mLauncher.getHotseat().getLayout());
        }
        return layouts;
    }

    public ArrayList<ShortcutAndWidgetContainer> getWorkspaceAndHotseatCellLayoutChildren() {
        ArrayList<ShortcutAndWidgetContainer> containers = new ArrayList<>();
        for (CellLayout layout : getWorkspaceAndHotseatCellLayouts()) {
            containers.add(layout.getShortcutsAndWidgets());
        }
        return containers;
    }

    /**
     * Takes every page away.
     */
    public void removeAllWorkspaceScreens() {
        for (CellLayout layout : getWorkspaceCellLayouts()) {
            layout.removeAllViews();
        }
        removeAllViews();
        LauncherModel.getBgWorkspaceScreens().clear();
    }

    @Override
    public int getPanelCount() {
        return mLauncher == null ? super.getPanelCount() : mLauncher.getPanelCount();
    }

    @Override
    public void setCurrentPage(int currentPage) {
        super.setCurrentPage(currentPage);
    }

    @Override
    public void snapToPage(int whichPage) {
        super.snapToPage(whichPage);
    }

    @Override
    public String getCurrentPageDescription() {
        return super.getCurrentPageDescription();
    }

    public int getDefaultPageIndex() {
        return mDefaultScreenIndex;
    }

    /**
     * The page shown beside the page at index (in a spread of two), or -1.
     */
    public int getNearPage(int index) {
        if (getPanelCount() <= 1) {
            return -1;
        }
        int leftmost = getLeftmostVisiblePageForIndex(index);
        int near = index == leftmost ? index + 1 : leftmost;
        return near >= 0 && near < getChildCount() ? near : -1;
    }

    /**
     * The page shown beside the given page, when two are shown.
     */
    public Optional<CellLayout> getNearPageViewByCurView(CellLayout layout) {
        int near = getNearPage(indexOfChild(layout));
        return near < 0 || !(getChildAt(near) instanceof CellLayout) ? Optional.empty()
                : Optional.of((CellLayout) getChildAt(near));
    }

    @Override
    public Optional<CellLayout> getLeftCellLayout() {
        int index = getLeftmostVisiblePageForIndex(getCurrentPage());
        return getChildAt(index) instanceof CellLayout ? Optional.of((CellLayout) getChildAt(index)) : Optional.empty();
    }

    @Override
    public Optional<CellLayout> getRightCellLayout() {
        int index = getLeftmostVisiblePageForIndex(getCurrentPage()) + getPanelCount() - 1;
        if (getPanelCount() <= 1 || index >= getChildCount()) {
            return Optional.empty();
        }
        return getChildAt(index) instanceof CellLayout ? Optional.of((CellLayout) getChildAt(index)) : Optional.empty();
    }

    @Override
    public CellLayout getCurrentDropLayout() {
        // the page a drag drops on while it goes on (DraggableWorkspace keeps it after); outside a drag, the page shown
        if (mDropToLayout != null && mIsDragOccurring) {
            return mDropToLayout;
        }
        View page = getChildAt(getNextPage());
        return page instanceof CellLayout ? (CellLayout) page : null;
    }

    public void setDropToLayout(CellLayout layout) {
        mDropToLayout = layout;
    }

    /**
     * The page whose view a tap on the home mark of edit mode made the default page.
     */
    public void clickDefaultHomeView(CellLayout layout) {
        int index = indexOfChild(layout);
        if (index < 0 || index == mDefaultScreenIndex) {
            return;
        }
        changeDefaultScreen(index);
        for (CellLayout page : getWorkspaceCellLayouts()) {
            page.updateHomeImageView(true, page == layout ? 1.0f : CellLayout.HOME_IMAGE_NOT_SELECTED_ALPHA);
        }
    }

    /**
     * A page that is not the default shows its home mark not selected (half faded).
     */
    public void setNotSelectedHomeImage(CellLayout layout) {
        if (layout != null && indexOfChild(layout) != mDefaultScreenIndex) {
            layout.updateHomeImageView(false, CellLayout.HOME_IMAGE_NOT_SELECTED_ALPHA);
        }
    }

    public CellLayout getDropToLayout() {
        return mDropToLayout;
    }

    public boolean isNeedAddScreenAfterScroll() {
        return mIsNeedAddScreenAfterScroll;
    }

    /**
     * Saves where each item of the page, or of the dock (its slot the screen id), stands.
     */
    public void updateItemLocationsInDatabase(CellLayout layout) {
        if (layout == null) {
            return;
        }
        boolean isDock = mLauncher.isHotseatLayout(layout);
        long screenId = isDock ? -1L : getScreenIdByCellLayout(layout);
        for (int i = 0; i < layout.getInnerChildCount(); i++) {
            View child = layout.getInnerChildAt(i);
            if (child.getTag() instanceof ItemInfo && child.getLayoutParams() instanceof CellLayout.LayoutParams) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                GridCell cell = new GridCell(isDock ? CONTAINER_HOTSEAT : CONTAINER_DESKTOP, screenId, lp.cellX, lp.cellY);
                cell.setSpanX(lp.cellHSpan).setSpanY(lp.cellVSpan);
                ModelWriter.updateItemInDatabase(mLauncher, (ItemInfo) child.getTag(), cell);
            }
        }
    }

    /**
     * Stops the pages that are being removed from animating.
     */
    public void cancelDeleteScreenAnimation() {
        for (CellLayout layout : getWorkspaceCellLayouts()) {
            layout.animate().cancel();
        }
        abortPageSlide();
    }

    /**
     * Ends a page turn at once, on the page it was going to.
     */
    public void abortSnapToPageAnimation() {
        if (mScroller != null && !mScroller.isFinished()) {
            int nextPage = getNextPage();
            mScroller.abortAnimation();
            setCurrentPage(nextPage);
        }
        abortPageSlide();
    }

    /**
     * Hides the home mark of every page.
     */
    public void hideDefaultHomeImage() {
        for (CellLayout layout : getWorkspaceCellLayouts()) {
            View defaultScreen = layout.getDefaultScreenLayout();
            if (defaultScreen != null) {
                defaultScreen.setVisibility(GONE);
            }
            layout.updateHomeImageView(false, 0.0f);
        }
    }

    /**
     * The icons show as selectable (in multi-choice) or as usual; exceptView keeps its look.
     */
    public void updateMultiModeLabel(boolean isMultiMode, View exceptView) {
        mapOverItems((info, view) -> {
            if (view instanceof BubbleTextView && view != exceptView) {
                view.setSelected(isMultiMode && view.isSelected());
                view.invalidate();
            }
            return false;
        });
    }

    /**
     * The icons take their clicks from the launcher again; in multi-choice a long press does not
     * start a drag of one icon.
     */
    public void updateOnClickListeners(boolean isMultiChoice) {
        mapOverItems((info, view) -> {
            if (view instanceof BubbleTextView || view instanceof FolderIcon) {
                view.setOnClickListener(mLauncher);
                view.setLongClickable(!isMultiChoice);
            }
            return false;
        });
    }

    /**
     * The space between the bottom of a page and the bottom of the pages in edit mode.
     */
    public int getCellLayoutBottomDistanceInEdit() {
        View page = getChildAt(getCurrentPage());
        if (page == null) {
            return 0;
        }
        float scaledBottom = page.getTop() + mEditModeTranslateY + page.getHeight() * mFinalScaleFactor;
        return (int) (getHeight() - scaledBottom);
    }

    public float getEditModeShrinkFactor() {
        return mEditModeShrinkFactor;
    }

    public float getEditModeTranslateY() {
        return mEditModeTranslateY;
    }

    public float getFinalScaleFactor() {
        return mFinalScaleFactor;
    }

    // ---------------------------------------------------------------- states

    /**
     * Whether the pages are between normal and edit mode: the page shown is not at the scale of
     * the state.
     */
    public boolean isSwitchingState() {
        View page = getChildAt(getCurrentPage());
        if (page == null) {
            return false;
        }
        float target = getState() == State.EDIT_MODE ? mFinalScaleFactor : 1.0f;
        return Math.abs(page.getScaleX() - target) > SCALE_TOLERANCE;
    }

    /**
     * Enters or leaves edit mode: the pages shrink to the edit-mode scale about a point near their
     * top, showing the default page's home mark, and take clicks; or they grow back. The new layout
     * scale keeps the pages in place at first (setLayoutScale); they slide to their new places as
     * they scale.
     */
    public void changeState(State state) {
        mState = state;
        mLauncher.mIsSpringLoaded &= state == State.EDIT_MODE;
        boolean isEdit = state == State.EDIT_MODE;
        float scale = isEdit ? mFinalScaleFactor : 1.0f;
        setLayoutScale(scale);
        // Edit mode shows plus pages at the ends (exit removes them) while more pages fit.
        if (isEdit && !isScreenAdded() && getMaxScreen() > getNormalScreenCount()) {
            addPlusScreen();
        }
        int pivotY = EditModeUtil.adjustPivotYIfNeeded(getContext());
        // With the dock at the side the drop bar lies over the pages' top: in edit mode their first row goes below it.
        View bar = mLauncher.getHatDropTargetBar();
        mEditModeTranslateY = isEdit && bar != null && Utilities.isVerticalDock(getContext())
                ? Math.max(0, bar.getLayoutParams().height - pivotY * (1 - scale)) : 0;
        for (CellLayout layout : getWorkspaceCellLayouts()) {
            layout.updateScreenRemoveBtnStatus();
            layout.setPivotX(layout.getWidth() / 2f);
            layout.setPivotY(pivotY);
            layout.setOnClickListener(isEdit ? this : null);
            layout.setBackgroundAlpha(isEdit ? 1 : 0);
            layout.animate().scaleX(scale).scaleY(scale).translationX(0).translationY(mEditModeTranslateY)
                    .setDuration(STATE_CHANGE_DURATION).start();
            if (isEdit && layout.getDefaultScreenLayout() != null) {
                layout.getDefaultScreenLayout().setVisibility(VISIBLE);
                layout.updateHomeImageView(true);
            }
        }
        // The home mark shows in edit mode only.
        if (!isEdit) {
            hideDefaultHomeImage();
        }
    }

    /** A tap on a plus page in edit mode makes it a page of its own. */
    @Override
    public void onClick(View view) {
        if (view instanceof CellLayout) {
            addNewScreenByPlusScreen((CellLayout) view);
            // The plus page made a page shows its remove button at once, as the pages do on entering edit mode.
            for (CellLayout layout : getWorkspaceCellLayouts()) {
                layout.updateScreenRemoveBtnStatus();
            }
        }
    }

    /**
     * Whether the pages are animating into or out of edit mode.
     */
    public boolean getIsEditAniRun() {
        return isSwitchingState();
    }

    public boolean isTouchActive() {
        return mTouchState != TOUCH_STATE_REST;
    }

    public int getTouState() {
        return mTouchState;
    }

    public boolean getPageMovingState() {
        return isPageMoving();
    }

    public boolean isScrollFinished() {
        return mScroller == null || mScroller.isFinished();
    }

    public boolean isDragging() {
        return mIsDragOccurring;
    }

    public boolean isFolderAnimation() {
        return mIsFolderAnimation;
    }

    /**
     * Whether the pages are dragged past the first page, towards the screen to its left.
     */
    public boolean isMovingOutHiboard() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL ? getScrollX() > mMaxScrollX : getScrollX() < 0;
    }

    public void setIsInterceptCellLayoutClick(boolean isIntercept) {
        mIsInterceptCellLayoutClick = isIntercept;
    }

    /**
     * Whether items are placed by the screen id they carry rather than by the page shown.
     */
    public void setIsUseScreenId(boolean isUseScreenId) {
        mIsUseScreenId = isUseScreenId;
    }

    /**
     * The page that new items look for room on first while the screen id is used.
     */
    public void setScreenId(long screenId) {
        mScreenId = screenId;
    }

    public void setNeedAddScreenAfterScroll(boolean isNeed) {
        mIsNeedAddScreenAfterScroll = isNeed;
    }

    /**
     * Previewing a page effect: the pages don't take touches meanwhile.
     */
    public void setPreviewMode(boolean isPreviewMode) {
        mIsPreviewMode = isPreviewMode;
    }

    public void setIsMovedX(boolean isMovedX) {
        mIsMovedX = isMovedX;
        if (!isMovedX) {
            mRecordDeltaX = 0;
        }
    }

    /**
     * How far the pages were dragged sideways since the finger went down.
     */
    public int getRecordDeltaX() {
        return (int) mRecordDeltaX;
    }

    /**
     * Stops the pages from taking touches (while a guide shows).
     */
    public void lock() {
        mIsLocked = true;
    }

    public void unlock() {
        mIsLocked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mIsLocked || mIsPreviewMode) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mIsInterceptCellLayoutClick = false;
            mRecordDeltaX = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mIsMovedX) {
            mRecordDeltaX = ev.getX() - mLastMotionX;
        }
        detectPinch(ev);
        return super.onInterceptTouchEvent(ev);
    }

    /** Two fingers pinched together or spread apart on the pages, seen by the page's touches. */
    private void detectPinch(MotionEvent ev) {
        int gesture = mMultiTouchDetector.isMultiTouch(ev) && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                ? mMultiTouchDetector.updateTouchInfo(ev) : -1;
        if (gesture == 1) {
            mMultiTouchDetector.zoomIn();
        } else if (gesture == 2) {
            mMultiTouchDetector.zoomOut();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mMultiTouchDetector.endMultiTouch();
        }
    }

    /**
     * A move steeper than 60 degrees is the swipe of the icon under the finger (its cards), not a page
     * scroll, as the folder's pages take it.
     */
    @Override
    protected void determineScrollingStart(MotionEvent ev) {
        if (Math.abs(ev.getY() - mDownMotionY) > Math.abs(ev.getX() - mDownMotionX) * Math.tan(Math.PI / 3)) {
            return;
        }
        super.determineScrollingStart(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mIsLocked || mIsPreviewMode) {
            return true;
        }
        detectPinch(ev);
        boolean isHandled = super.onTouchEvent(ev);
        // The first page dragged towards the screen beside it: the drag layer hands the rest of the
        // swipe to the negative screen.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getTouchState() == TOUCH_STATE_SCROLLING
                && getCurrentPage() == 0 && isMoveToLeft == (getLayoutDirection() == LAYOUT_DIRECTION_RTL)
                && mLauncher != null && !mLauncher.isInEditMode() && HiBoardClientManager.getInstance().isEnableHiboard()) {
            HiBoardClientManager.getInstance().setMovingOutEnable(true);
            HiBoardClientManager.getInstance().onTouchEvent(ev, MotionEvent.ACTION_DOWN);
        }
        // A tap that a page's button took is not also a tap on the pages.
        if (mIsInterceptCellLayoutClick && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            mIsInterceptCellLayoutClick = false;
            return true;
        }
        return isHandled;
    }

    /**
     * Two fingers pinched together on the pages: edit mode opens.
     */
    public void onTouchSmall() {
        if (mLauncher != null && !mLauncher.isInEditMode() && !mIsDragOccurring) {
            mLauncher.enterEditMode("KNEADING_ENLEM");
        }
    }

    /** Two fingers spread apart on the pages: nothing follows on the pages themselves. */
    @Override
    public void onTouchLarge() {
    }

    public WorkspacePopupMenu getLauncherPopHelper() {
        return mLauncherPopHelper;
    }

    /** The page dots follow each page switch (the page being switched to). */
    @Override
    public void notifyPageSwitchListener() {
        super.notifyPageSwitchListener();
        updateQuickNavigation(getNextPage());
    }

    /** A drag from the pages ends the spring-loaded mode it entered (its plus pages go), as other drag sources do. */
    @Override
    public void onDropCompleted(View target, DropTarget.DragObject dragObject, boolean isFlingToDelete, boolean success) {
        super.onDropCompleted(target, dragObject, isFlingToDelete, success);
        mLauncher.exitSpringLoaded();
    }

    /** The pages scroll round in the normal mode when the home setting is on, as the page dots do. */
    @Override
    protected boolean isCycleScrollEnableNormalMode() {
        return mState == State.NORMAL_MODE && Settings.isCycleScrollEnable() && getChildCount() > 1;
    }

    // ---------------------------------------------------------------- wallpaper

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        updateWallpaperOffset();
    }

    private void updateWallpaperOffset() {
        int pages = getChildCount();
        if (pages <= 1 || getWidth() == 0) {
            mWallpaperOffsetX = 0.5f;
            return;
        }
        float range = (float) getWidth() * (pages - 1);
        mWallpaperOffsetX = Math.max(0f, Math.min(1f, getScrollX() / range));
    }

    public float getHorizontalWallpaperOffset() {
        return mWallpaperOffsetX;
    }

    public float getVerticalWallpaperOffset() {
        return mWallpaperOffsetY;
    }

    /**
     * Hands the wallpaper the offset of the pages now.
     */
    public void syncWallpaperOffsetImmediately() {
        updateWallpaperOffset();
        if (getWindowToken() != null) {
            android.app.WallpaperManager.getInstance(getContext()).setWallpaperOffsets(getWindowToken(),
                    mWallpaperOffsetX, mWallpaperOffsetY);
        }
    }

    // ---------------------------------------------------------------- finding views of items

    private boolean mapOverItems(ItemOperator operator) {
        for (CellLayout layout : getWorkspaceAndHotseatCellLayouts()) {
            ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child.getTag() instanceof ItemInfo && operator.evaluate((ItemInfo) child.getTag(), child)) {
                    return true;
                }
            }
        }
        return false;
    }

    private View findView(ItemOperator operator) {
        View[] found = new View[1];
        mapOverItems((info, view) -> {
            if (operator.evaluate(info, view)) {
                found[0] = view;
                return true;
            }
            return false;
        });
        return found[0];
    }

    /**
     * The view of the item on the pages or the dock, or null.
     */
    public View getViewForTag(Object tag) {
        return tag == null ? null : findView((info, view) -> info == tag);
    }

    /**
     * The open folder of the folder info, or null.
     */
    public Folder getFolderForTag(Object tag) {
        if (mLauncher == null || mLauncher.getDragLayer() == null) {
            return null;
        }
        DragLayer dragLayer = mLauncher.getDragLayer();
        for (int i = 0; i < dragLayer.getChildCount(); i++) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof Folder && ((Folder) child).getInfo() == tag) {
                return (Folder) child;
            }
        }
        return null;
    }

    @Override
    public Folder getOpenFolder() {
        if (mLauncher == null || mLauncher.getDragLayer() == null) {
            return null;
        }
        DragLayer dragLayer = mLauncher.getDragLayer();
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof Folder && ((Folder) child).getInfo() != null
                    && ((Folder) child).getInfo().isOpened()) {
                return (Folder) child;
            }
        }
        return null;
    }

    /**
     * The HiFolder shown over an open folder, or null.
     */
    public HiFolder getVisibleHiFolder() {
        if (mLauncher == null || mLauncher.getDragLayer() == null) {
            return null;
        }
        DragLayer dragLayer = mLauncher.getDragLayer();
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof HiFolder && child.getVisibility() == VISIBLE) {
                return (HiFolder) child;
            }
        }
        return null;
    }

    public Optional<FormCombinationGroupView> getCombinationGroupView(FormCombinationInfo info) {
        View view = getViewForTag(info);
        return view instanceof FormCombinationGroupView ? Optional.of((FormCombinationGroupView) view)
                : Optional.empty();
    }

    /**
     * The icons of apps (not of folders or widgets) on the pages and in the dock.
     */
    public List<View> getAllShortcutsView() {
        List<View> views = new ArrayList<>();
        mapOverItems((info, view) -> {
            if (info instanceof ShortcutInfo) {
                views.add(view);
            }
            return false;
        });
        return views;
    }

    /**
     * The items of the app of the package for the user, on the pages, in the dock and in folders.
     */
    public List<ShortcutInfo> findAppShortcutsByPackageName(UserAppPackage userAppPackage) {
        if (userAppPackage == null) {
            return Collections.emptyList();
        }
        List<ShortcutInfo> found = new ArrayList<>();
        for (ItemInfo info : LauncherModel.getItemsIdMap().values()) {
            if (!(info instanceof ShortcutInfo)) {
                continue;
            }
            ShortcutInfo shortcut = (ShortcutInfo) info;
            ComponentName component = shortcut.getIntent() == null ? null : shortcut.getIntent().getComponent();
            if (component != null && component.getPackageName().equals(userAppPackage.getPackageName())
                    && (shortcut.getUser() == null || shortcut.getUser().equals(userAppPackage.getUser()))) {
                found.add(shortcut);
            }
        }
        return found;
    }

    /**
     * The icon of the item on the pages (or the dock), or null; for a card, the icon of the app it was
     * opened from (its origin icon), where the card's own view is not an icon.
     */
    public BubbleTextView findTargetBubbleTextView(ItemInfo item) {
        View view = getViewForTag(item);
        ComponentName origin = item instanceof LauncherAbilityFormInfo
                ? ((LauncherAbilityFormInfo) item).getOriginIconComponentName() : null;
        if (!(view instanceof BubbleTextView) && origin != null) {
            view = findView((info, child) -> child instanceof BubbleTextView && info instanceof ShortcutInfo
                    && origin.equals(info.getTargetComponent()));
        }
        return view instanceof BubbleTextView ? (BubbleTextView) view : null;
    }

    /**
     * The icon of the item among the dock's recent apps, or null.
     */
    public BubbleTextView findTargetBubbleTextViewFromRecentLayout(ItemInfo item) {
        if (mLauncher == null || mLauncher.getHotseat() == null) {
            return null;
        }
        CellLayout recent = mLauncher.getHotseat().getRecentLayout();
        if (recent == null) {
            return null;
        }
        ShortcutAndWidgetContainer container = recent.getShortcutsAndWidgets();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof BubbleTextView && child.getTag() == item) {
                return (BubbleTextView) child;
            }
        }
        return null;
    }

    @Override
    protected CellLayout getParentCellLayoutForView(View view) {
        for (CellLayout layout : getWorkspaceAndHotseatCellLayouts()) {
            if (layout.getShortcutsAndWidgets().indexOfChild(view) > -1) {
                return layout;
            }
        }
        return null;
    }

    /**
     * The page (or the dock) that shows the item; for an item of the pages or the dock whose view has left (picked,
     * dragged, removed) the one of its row, where its callers look at or close its cell; else null.
     */
    public CellLayout getParentCellLayoutForView(ItemInfo info) {
        View view = getViewForTag(info);
        if (view == null && mLauncher != null
                && (info.getContainer() == CONTAINER_DESKTOP || info.getContainer() == CONTAINER_HOTSEAT)) {
            return mLauncher.getCellLayout(info.getContainer(), info.getScreenId());
        }
        return view == null ? null : getParentCellLayoutForView(view);
    }

    // ---------------------------------------------------------------- adding items

    @Override
    protected void addInScreen(CellLayout layout, View child, boolean isAnimate, long container, long screenId,
            ItemInfo info) {
        if (layout == null || child == null || info == null) {
            return;
        }
        int cellX = mTargetCell[0] >= 0 ? mTargetCell[0] : info.getCellX();
        int cellY = mTargetCell[1] >= 0 ? mTargetCell[1] : info.getCellY();
        GridCell cell = new GridCell(new GridCellIndex(container, screenId, cellX, cellY), child, Math.max(info.getSpanX(), 1),
                Math.max(info.getSpanY(), 1));
        if (addToLayout(layout, child, cell, isAnimate)) {
            ModelWriter.updateItemInDatabase(mLauncher, info, cell);
        }
    }

    private boolean addToLayout(CellLayout layout, View child, GridCell cell, boolean isAnimate) {
        if (child.getParent() instanceof ShortcutAndWidgetContainer
                && child.getParent().getParent() instanceof CellLayout) {
            ((CellLayout) child.getParent().getParent()).removeView(child);
        } else if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        CellLayout.LayoutParams lp = child.getLayoutParams() instanceof CellLayout.LayoutParams
                ? (CellLayout.LayoutParams) child.getLayoutParams() : new CellLayout.LayoutParams(cell.getCellX(),
                cell.getCellY(), cell.getSpanX(), cell.getSpanY());
        lp.cellX = cell.getCellX();
        lp.cellY = cell.getCellY();
        lp.cellHSpan = cell.getSpanX();
        lp.cellVSpan = cell.getSpanY();
        lp.useTmpCoords = false;
        // An icon moved between a page and the dock takes the paddings and title size of its new cell, as bindItem gives them.
        int index = -1;
        if (mLauncher != null && mLauncher.isHotseatLayout(layout)) {
            CellNumCalculator.getInstance(mLauncher).setDockBubbleTextSize(child);
            // The dock lays out and saves its items by child order: an item goes before those of later slots.
            index = 0;
            for (int i = 0; i < layout.getInnerChildCount(); i++) {
                CellLayout.LayoutParams other = (CellLayout.LayoutParams) layout.getInnerChildAt(i).getLayoutParams();
                index += layout.getCountX() == 1 ? (other.cellY < lp.cellY ? 1 : 0) : (other.cellX < lp.cellX ? 1 : 0);
            }
        } else if (child instanceof BubbleTextView) {
            CellNumCalculator.getInstance(getContext()).setBubbleTextSize((BubbleTextView) child);
        } else if (child instanceof FormCombinationGroupView) {
            // A combination stands under the card paddings, where its frame and animations take its content.
            CellNumCalculator.getInstance(getContext()).setAbilityFormHostViewSize((FormCombinationGroupView) child);
        }
        boolean isAdded = layout.addViewToCellLayout(child, index, child.getId(), lp, true);
        if (!isAdded) {
            Logger.warn(TAG, "addInScreen failed at " + cell);
            return false;
        }
        if (mLauncher != null && !(child instanceof Folder)) {
            child.setOnLongClickListener(mLauncher);
            child.setHapticFeedbackEnabled(false);
            if (Settings.isProductivityDockEnable()) {
                // the keys move the productivity desktop's focus among its items (folders and cards too)
                child.setOnKeyListener(new IconKeyEventListener());
            }
        }
        if (isAnimate) {
            child.setAlpha(0f);
            child.animate().alpha(1f).setDuration(200).start();
        }
        layout.hideRemoveBtWhenAddView();
        return true;
    }

    private CellLayout getLayoutForCell(GridCell cell) {
        if (cell.getContainer() == CONTAINER_HOTSEAT) {
            return mLauncher == null || mLauncher.getHotseat() == null ? null : mLauncher.getHotseat().getLayout();
        }
        return getScreenById(cell.getScreenId());
    }

    /**
     * Adds the item's view to the page (or the dock) and cell the grid cell names.
     */
    @Override
    public boolean addInScreen(View child, GridCell cell) {
        if (child == null || cell == null) {
            return false;
        }
        CellLayout layout = getLayoutForCell(cell);
        if (layout == null) {
            Logger.warn(TAG, "addInScreen no page for screen " + cell.getScreenId());
            return false;
        }
        return addToLayout(layout, child, cell, false);
    }

    @Override
    public boolean addInScreen(GridCell cell, boolean isAnimate) {
        if (cell == null || cell.getCell() == null) {
            return false;
        }
        CellLayout layout = getLayoutForCell(cell);
        if (layout == null) {
            return false;
        }
        boolean isAdded = addToLayout(layout, cell.getCell(), cell, isAnimate);
        // An item without a row yet (a card dragged out of its container, a menu's shortcut) is added by the drop
        // that places it.
        if (isAdded && cell.getCell().getTag() instanceof ItemInfo && ((ItemInfo) cell.getCell().getTag()).getId() != -1) {
            ModelWriter.updateItemInDatabase(mLauncher, (ItemInfo) cell.getCell().getTag(), cell);
        }
        return isAdded;
    }

    /**
     * Adds the grid cell's view at its place.
     */
    public boolean addInScreen(GridCell cell) {
        return addInScreen(cell, false);
    }

    /**
     * Adds a one-cell view at the index (container, screen, cell). The view that holds the cell may
     * still be there: callers (a new folder over the icon it replaces) take it off afterwards.
     */
    public boolean addSingleCellToScreen(View child, GridCellIndex index, boolean isLocked) {
        if (child == null || index == null) {
            return false;
        }
        GridCell cell = new GridCell(index, child, 1, 1);
        CellLayout layout = getLayoutForCell(cell);
        if (layout == null) {
            return false;
        }
        Logger.info(TAG, "addSingleCellToScreen locked " + isLocked);
        return addToLayout(layout, child, cell, false);
    }

    /**
     * Adds an item made elsewhere (an ability form) to its place on the pages and saves it, without
     * telling the favorites' observers (the model holds it already; a reload would acquire its card again).
     */
    public boolean addItemToDesktop(GridCell cell, ItemInfo info) {
        if (cell == null || info == null || !addInScreen(cell.getCell(), cell)) {
            return false;
        }
        ModelWriter.addItemToDatabase(mLauncher, info, cell, false);
        return true;
    }

    @Override
    protected void addInNearScreen(CellLayout layout, View view, long container, long screenId) {
        if (layout == null || view == null || !(view.getTag() instanceof ItemInfo)) {
            return;
        }
        ItemInfo info = (ItemInfo) view.getTag();
        int[] cell = new int[2];
        if (!layout.findCellForSpan(cell, Math.max(info.getSpanX(), 1), Math.max(info.getSpanY(), 1))) {
            return;
        }
        GridCell gridCell = new GridCell(new GridCellIndex(container, screenId, cell[0], cell[1]), view,
                Math.max(info.getSpanX(), 1), Math.max(info.getSpanY(), 1));
        if (addToLayout(layout, view, gridCell, true)) {
            ModelWriter.updateItemInDatabase(mLauncher, info, gridCell);
        }
    }

    @Override
    protected void handleSingleIconDrop(CellLayout layout, View view, ItemInfo info) {
        // No room at the drop: the item goes back where it stood.
        if (view == null || info == null) {
            return;
        }
        GridCell cell = new GridCell(new GridCellIndex(info.getContainer(), info.getScreenId(), info.getCellX(),
                info.getCellY()), view, Math.max(info.getSpanX(), 1), Math.max(info.getSpanY(), 1));
        CellLayout original = getLayoutForCell(cell);
        if (original != null && view.getParent() == null) {
            addToLayout(original, view, cell, false);
        }
        if (view.getParent() != null) {
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * Finds free room for spanX by spanY cells, on the page shown and then on the following pages;
     * the cell goes into cellXy. Returns the page's index, or -1.
     */
    public int findNextVacantArea(int[] cellXy, int spanX, int spanY, View ignoreView) {
        int count = getChildCount();
        int start = Math.max(mIsUseScreenId && mScreenId >= 0 ? getScreenIndexById(mScreenId) : getCurrentPage(), 0);
        for (int i = 0; i < count; i++) {
            int index = (start + i) % count;
            View page = getChildAt(index);
            if (page instanceof CellLayout && !((CellLayout) page).isPlusScreen()
                    && ((CellLayout) page).findCellForSpanIgnoringView(cellXy, spanX, spanY, ignoreView)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * findNextVacantArea for the spans of the item; with showOuterWorkspace the pages beside are
     * searched too.
     */
    public int findNextVacantArea(int[] cellXy, ItemInfo info, boolean showOuterWorkspace) {
        if (info == null) {
            return -1;
        }
        Logger.info(TAG, "findNextVacantArea outer " + showOuterWorkspace);
        return findNextVacantArea(cellXy, Math.max(info.getSpanX(), 1), Math.max(info.getSpanY(), 1), null);
    }

    @Override
    public long findNextVacantScreenId(int[] position, ItemInfo info, boolean showOuterWorkspace) {
        int index = findNextVacantArea(position, info, showOuterWorkspace);
        return index < 0 ? -1 : getScreenIdByIndex(index);
    }

    /**
     * Finds free room on a page from startIndex on, adding a page when none has room: the cell in
     * cellXy is kept where it is free, else the page's first free area goes into it. Returns the
     * page's index, or -1 when no page can be added.
     */
    public int findNewScreen(int[] cellXy, int spanX, int spanY, int startIndex) {
        for (int index = Math.max(startIndex, 0); index < getChildCount(); index++) {
            View page = getChildAt(index);
            if (page instanceof CellLayout && !((CellLayout) page).isPlusScreen()
                    && hasRoom((CellLayout) page, cellXy, spanX, spanY)) {
                return index;
            }
        }
        if (getChildCount() >= getMaxScreen()) {
            return -1;
        }
        addNewScreen();
        int index = getChildCount() - 1;
        View page = getChildAt(index);
        if (page instanceof CellLayout && ((CellLayout) page).isPlusScreen() && index > 0) {
            index--;
            page = getChildAt(index);
        }
        return page instanceof CellLayout && hasRoom((CellLayout) page, cellXy, spanX, spanY) ? index : -1;
    }

    private static boolean hasRoom(CellLayout page, int[] cellXy, int spanX, int spanY) {
        return page.isAreaFree(page.getOccupy(), cellXy[0], cellXy[1], spanX, spanY, null)
                || page.findCellForSpan(cellXy, spanX, spanY);
    }

    /**
     * Puts an app's item on the first free cell of the pages. False when there is no room.
     */
    public boolean addAppToDesktop(ItemInfo info, boolean isAnimate, String reason) {
        if (info == null || mLauncher == null) {
            return false;
        }
        int[] cell = new int[2];
        int index = findNextVacantArea(cell, 1, 1, null);
        if (index < 0) {
            index = findNewScreen(cell, 1, 1, 0);
        }
        if (index < 0) {
            Logger.warn(TAG, "addAppToDesktop no room: " + reason);
            return false;
        }
        long screenId = getScreenIdByIndex(index);
        info.setSpanX(1).setSpanY(1);
        GridCell gridCell = new GridCell(CONTAINER_DESKTOP, screenId, cell[0], cell[1]);
        gridCell.setSpanX(1).setSpanY(1);
        if (info.getId() == -1) {
            ModelWriter.addItemToDatabase(mLauncher, info, gridCell, false);
        } else {
            ModelWriter.updateItemInDatabase(mLauncher, info, gridCell);
        }
        View view = info instanceof ShortcutInfo ? mLauncher.createShortcut((ShortcutInfo) info) : null;
        if (view == null) {
            return false;
        }
        Logger.info(TAG, "addAppToDesktop " + reason);
        return addToLayout((CellLayout) getChildAt(index), view, new GridCell(new GridCellIndex(CONTAINER_DESKTOP,
                screenId, cell[0], cell[1]), view, 1, 1), isAnimate);
    }

    /**
     * Puts an installed shortcut on the pages (InstallShortcutReceiver has refused one that stands there already).
     */
    public boolean addAppShortcut(ShortcutInfo info) {
        return info != null && addAppToDesktop(info, true, "addAppShortcut");
    }

    /**
     * Puts the items of newly installed apps on the pages.
     */
    public void addedAppsShortcutInfoOnWorkSpace(List<ShortcutInfo> apps, boolean isNeedOptimize) {
        if (apps == null) {
            return;
        }
        Logger.info(TAG, "addedAppsShortcutInfoOnWorkSpace " + apps.size() + " optimize " + isNeedOptimize);
        for (ShortcutInfo app : apps) {
            if (getViewForTag(app) == null) {
                addAppToDesktop(app, false, "addedApps");
            }
        }
    }

    /**
     * Puts new folders on the pages.
     */
    public void addedFolderInfoOnWorkSpace(List<FolderInfo> folders, String reason) {
        addedFolderInfoOnWorkSpace(folders, false, reason);
    }

    public void addedFolderInfoOnWorkSpace(List<FolderInfo> folders, boolean isAnimate, String reason) {
        if (folders == null || mLauncher == null) {
            return;
        }
        for (FolderInfo folder : folders) {
            if (getViewForTag(folder) != null) {
                continue;
            }
            int[] cell = new int[2];
            int index = findNextVacantArea(cell, 1, 1, null);
            if (index < 0) {
                index = findNewScreen(cell, 1, 1, 0);
            }
            if (index < 0) {
                Logger.warn(TAG, "addedFolderInfoOnWorkSpace no room: " + reason);
                return;
            }
            CellLayout layout = (CellLayout) getChildAt(index);
            GridCell gridCell = new GridCell(CONTAINER_DESKTOP, getScreenIdByIndex(index), cell[0], cell[1]);
            gridCell.setSpanX(1).setSpanY(1);
            ModelWriter.addItemToDatabase(mLauncher, folder, gridCell, true);
            FolderIcon icon = FolderIcon.fromXml(R.layout.folder_icon, mLauncher, layout, folder);
            if (icon != null) {
                gridCell.setCell(icon);
                addToLayout(layout, icon, gridCell, isAnimate);
            }
        }
    }

    /**
     * With no free cell on the pages, the app goes into the first folder of the pages with room.
     */
    public void addToOrCreateFolder(ShortcutInfo info) {
        if (info == null) {
            return;
        }
        for (FolderInfo folder : LauncherModel.getFolders().values()) {
            if (folder.getContainer() == CONTAINER_DESKTOP && !folder.getFolderShortcutList().contains(info)
                    && folder.getFolderShortcutCount() < folder.getFolderMaxItems(getContext())) {
                int rank = folder.getFolderShortcutCount();
                int countX = Math.max(mLauncher.getDeviceProfile().getDeviceResource().getFolderCellMaxX(), 1);
                int perPage = countX * Math.max(mLauncher.getDeviceProfile().getDeviceResource().getFolderCellMaxY(), 1);
                GridCell gridCell = new GridCell(folder.getId(), rank / perPage, rank % perPage % countX,
                        rank % perPage / countX);
                ModelWriter.updateItemInDatabase(mLauncher, info, gridCell);
                folder.add(info);
                return;
            }
        }
        Logger.warn(TAG, "addToOrCreateFolder: no folder has room for " + info.getTitle());
    }

    @Override
    public void addPendingAddItemInfoToDesktop(PendingAddItemInfo info, long container, long screenId, int[] position) {
        if (info == null || mLauncher == null || position == null) {
            return;
        }
        if (info.getItemType() != ITEM_TYPE_APPWIDGET && !(info instanceof PendingAddWidgetInfo)) {
            Logger.warn(TAG, "addPendingAddItemInfoToDesktop: not a widget, type " + info.getItemType());
            return;
        }
        LauncherAppWidgetHost host = mLauncher.getAppWidgetHost();
        ComponentName provider = info.componentName;
        if (host == null || provider == null) {
            return;
        }
        int appWidgetId = host.allocateAppWidgetId();
        AppWidgetManager manager = AppWidgetManager.getInstance(getContext());
        // a widget that another app asked to pin is bound by accepting its request
        PinRequestManager.acceptWidget(appWidgetId);
        if (manager.getAppWidgetInfo(appWidgetId) == null && !manager.bindAppWidgetIdIfAllowed(appWidgetId, provider)) {
            host.deleteAppWidgetId(appWidgetId);
            Logger.warn(TAG, "addPendingAddItemInfoToDesktop: the widget may not be bound " + provider);
            return;
        }
        LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(appWidgetId);
        widget.providerName = provider;
        widget.intent = new android.content.Intent().setComponent(provider);
        // a widget that found room only at its minimum span is added at that span
        PendingWidgetResizeInfo resize = info.getWidgetResizeInfo();
        widget.setSpanX(Math.max(resize.isAutoResize() ? resize.getTempSpanX() : info.getSpanX(), 1))
                .setSpanY(Math.max(resize.isAutoResize() ? resize.getTempSpanY() : info.getSpanY(), 1));
        GridCell gridCell = new GridCell(container, screenId, position[0], position[1]);
        gridCell.setSpanX(widget.getSpanX()).setSpanY(widget.getSpanY());
        // No notify, as the model's other adds: the favorites observer's reload left edit mode and the picker.
        ModelWriter.addItemToDatabase(mLauncher, widget, gridCell, false);
        AppWidgetProviderInfo providerInfo = manager.getAppWidgetInfo(appWidgetId);
        AppWidgetHostView view = host.createView(mLauncher, appWidgetId, providerInfo);
        view.setTag(widget);
        widget.setAppWidgetHostView(view);
        gridCell.setCell(view);
        addInScreen(view, gridCell);
        if (providerInfo != null && providerInfo.configure != null) {
            // The widget's configure activity is started for it, with the dropped content of a drop.
            android.content.Intent configure = new android.content.Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                    .setComponent(providerInfo.configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            if (info instanceof PendingAddWidgetInfo && ((PendingAddWidgetInfo) info).getMimeType() != null) {
                configure.putExtra(EXTRA_CONFIGURATION_DATA_MIME_TYPE, ((PendingAddWidgetInfo) info).getMimeType())
                        .putExtra(EXTRA_CONFIGURATION_DATA, ((PendingAddWidgetInfo) info).getConfigurationData());
            }
            mLauncher.setWaitingForResult(com.huawei.android.launcher.utils.PendingRequestArgs.forWidgetInfo(appWidgetId, widget));
            mLauncher.startActivityForResult(configure, REQUEST_CONFIGURE_APPWIDGET);
        }
    }

    /**
     * Content dragged from another app onto a page: as on a folder's pages, the widget whose configure
     * activity takes the content's type is added (a chooser when several do); other content is declined.
     */
    @Override
    public boolean onDragEvent(android.view.DragEvent event) {
        android.content.ClipDescription desc = event.getClipDescription();
        for (int i = 0; mLauncher != null && desc != null && i < desc.getMimeTypeCount(); i++) {
            List<WidgetMimeTypeHandlerData> widgets = mLauncher.getModel().resolveWidgetsForMimeType(getContext(),
                    desc.getMimeType(i));
            if (widgets.isEmpty()) {
                continue;
            }
            int[] loc = {(int) event.getX(), (int) event.getY()};
            if (event.getAction() == android.view.DragEvent.ACTION_DROP && widgets.size() == 1) {
                mLauncher.addAppWidgetFromDrop(new PendingAddWidgetInfo(widgets.get(0).widgetInfo, desc.getMimeType(i),
                        event.getClipData()), CONTAINER_DESKTOP, getCurrentPage(), null, null, loc);
            } else if (event.getAction() == android.view.DragEvent.ACTION_DROP) {
                WidgetListAdapter adapter = new WidgetListAdapter(desc.getMimeType(i), event.getClipData(), widgets,
                        getCurrentPage(), loc);
                new android.app.AlertDialog.Builder(getContext()).setAdapter(adapter, adapter)
                        .setTitle(R.string.external_drop_widget_pick_title).show();
            }
            return true;
        }
        return false;
    }

    /** The extras that hand a dropped content's type and data to a widget's configure activity. */
    public static final String EXTRA_CONFIGURATION_DATA_MIME_TYPE =
            "com.huawei.android.launcher.extra.widget.CONFIGURATION_DATA_MIME_TYPE";

    public static final String EXTRA_CONFIGURATION_DATA = "com.huawei.android.launcher.extra.widget.CONFIGURATION_DATA";

    private static final int REQUEST_CONFIGURE_APPWIDGET = 5;

    /**
     * Puts a form's view in the cell that was free for it (the drop of a form on the pages).
     */
    public void dropChild(View child, GridCell cell, ItemInfo info, CellLayout layout) {
        if (child == null || cell == null || info == null || layout == null) {
            return;
        }
        if (addToLayout(layout, child, cell, false)) {
            ModelWriter.updateItemInDatabase(mLauncher, info, cell);
        }
    }

    /**
     * Moves the items of the pages aside so the form fits, in the reading order of the page.
     */
    public void rearrangeWorkspace(LauncherAbilityFormInfo info) {
        if (info == null) {
            return;
        }
        CellLayout layout = getScreenById(info.getScreenId());
        View formView = getViewForTag(info);
        if (layout == null || formView == null) {
            return;
        }
        List<View> others = new ArrayList<>();
        for (int i = 0; i < layout.getInnerChildCount(); i++) {
            View child = layout.getInnerChildAt(i);
            if (child != formView && child.getLayoutParams() instanceof CellLayout.LayoutParams) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                if (lp.cellX < info.getCellX() + info.getSpanX() && info.getCellX() < lp.cellX + lp.cellHSpan
                        && lp.cellY < info.getCellY() + info.getSpanY() && info.getCellY() < lp.cellY + lp.cellVSpan) {
                    others.add(child);
                }
            }
        }
        for (View child : others) {
            layout.removeView(child);
        }
        for (View child : others) {
            if (child.getTag() instanceof ItemInfo) {
                ItemInfo item = (ItemInfo) child.getTag();
                int[] cell = new int[2];
                int index = findNextVacantArea(cell, Math.max(item.getSpanX(), 1), Math.max(item.getSpanY(), 1), null);
                if (index >= 0) {
                    GridCell gridCell = new GridCell(new GridCellIndex(CONTAINER_DESKTOP, getScreenIdByIndex(index),
                            cell[0], cell[1]), child, Math.max(item.getSpanX(), 1), Math.max(item.getSpanY(), 1));
                    addInScreen(gridCell, false);
                }
            }
        }
    }

    // ---------------------------------------------------------------- removing items

    @Override
    public void removeViewFromCellLayout(View view) {
        CellLayout layout = getParentCellLayoutForView(view);
        if (layout != null) {
            layout.removeView(view);
        }
    }

    /** A picked icon leaves its page while the pick is dragged (MutilSelectedIcons' gather). */
    @Override
    public void removeViewFromLayoutNotRefreshCardFoldewrWorkspace(View view) {
        removeViewFromCellLayout(view);
    }

    @Override
    public void removeViewFromNearCellLayout(View view) {
        if (mNearDragTargetLayout != null && mNearDragTargetLayout.contains(view)) {
            mNearDragTargetLayout.removeView(view);
        } else {
            removeViewFromCellLayout(view);
        }
    }

    /**
     * Takes the items (of apps being downloaded, or removed) off the pages and out of their folders.
     */
    public void removeItems(List<ShortcutInfo> items, boolean isAnimate, int delay) {
        if (items == null) {
            return;
        }
        for (ShortcutInfo item : items) {
            View view = getViewForTag(item);
            if (view != null) {
                CellLayout layout = getParentCellLayoutForView(view);
                if (layout != null && isAnimate) {
                    layout.removeViewWithAnimation(view, delay, null);
                } else if (layout != null) {
                    layout.removeView(view);
                }
            }
            FolderInfo folder = LauncherModel.getFolders().get(item.getContainer());
            if (folder != null) {
                folder.remove(item);
            }
        }
    }

    /**
     * Takes the widgets off the pages.
     */
    public void removeWidgetItems(List<LauncherAppWidgetInfo> widgets) {
        if (widgets == null) {
            return;
        }
        for (LauncherAppWidgetInfo widget : widgets) {
            removeWidgetViewFromWorkspace(widget);
        }
    }

    /**
     * Takes the widgets of the app being downloaded (by its id) off the pages.
     */
    public void removeWidgetItems(String downloadAppId) {
        List<LauncherAppWidgetInfo> widgets = new ArrayList<>();
        mapOverItems((info, view) -> {
            if (info instanceof LauncherAppWidgetInfo && downloadAppId != null
                    && ((LauncherAppWidgetInfo) info).providerName != null
                    && downloadAppId.equals(((LauncherAppWidgetInfo) info).providerName.getPackageName())) {
                widgets.add((LauncherAppWidgetInfo) info);
            }
            return false;
        });
        removeWidgetItems(widgets);
    }

    /**
     * Takes the widget's view off its page, leaving the widget itself.
     */
    public void removeWidgetViewFromWorkspace(LauncherAppWidgetInfo widget) {
        View view = getViewForTag(widget);
        if (view != null) {
            removeViewFromCellLayout(view);
        }
    }

    /**
     * Takes the form off the pages (the form manager deletes its form); false when it stood on none.
     * A form in a stack is taken out by its stack, which stands down to its last form or goes; a form in a
     * combination by its combination.
     */
    public boolean removeAbilityForm(LauncherAbilityFormInfo info, boolean isAnimate) {
        FormStackInfo stack = LauncherModel.getAbilityFormStacks().get(info.getContainer());
        if (stack != null && stack.getFormList().contains(info)) {
            stack.removeAbilityForm(info, isAnimate);
            return true;
        }
        FormCombinationInfo combination = LauncherModel.getFormCombinations().get(info.getContainer());
        if (combination != null && combination.hasTargetInfo(info)) {
            combination.removeAbilityForm(info, false);
            return true;
        }
        if (mLauncher.getAbilityFormHost() != null) {
            mLauncher.getAbilityFormHost().onAbilityHostViewRemoved(info, true);
        }
        View view = getViewForTag(info);
        CellLayout layout = view == null ? null : getParentCellLayoutForView(view);
        if (layout == null) {
            return false;
        }
        if (isAnimate) {
            layout.removeViewWithAnimation(view, 0, null);
        } else {
            layout.removeView(view);
        }
        return true;
    }

    /**
     * Takes the form combination off the pages; false when it stood on none.
     */
    public boolean removeAbilityFormCombination(FormCombinationInfo info, boolean isDeleteInWorkspace) {
        View view = getViewForTag(info);
        CellLayout layout = view == null ? null : getParentCellLayoutForView(view);
        if (layout == null) {
            return false;
        }
        layout.removeView(view);
        if (isDeleteInWorkspace) {
            ModelWriter.deleteItemFromDatabase(mLauncher, info);
        }
        return true;
    }

    // ---------------------------------------------------------------- showing items anew

    /**
     * The items of the package show their titles anew.
     */
    public void updateShortcutsTitle(String packageName) {
        mapOverItems((info, view) -> {
            if (info instanceof ShortcutInfo && view instanceof BubbleTextView
                    && ((ShortcutInfo) info).getIntent() != null
                    && ((ShortcutInfo) info).getIntent().getComponent() != null
                    && ((ShortcutInfo) info).getIntent().getComponent().getPackageName().equals(packageName)) {
                ((BubbleTextView) view).applyFromShortcutInfo((ShortcutInfo) info);
            }
            if (view instanceof FolderIcon && ((FolderIcon) view).getFolder() != null) {
                ((FolderIcon) view).getFolder().updateShortcutsTitle(packageName);
            }
            return false;
        });
    }

    /**
     * The customised items show anew.
     */
    public void updateCustomizeShortcuts(List<ShortcutInfo> shortcuts) {
        if (shortcuts == null) {
            return;
        }
        for (ShortcutInfo shortcut : shortcuts) {
            View view = getViewForTag(shortcut);
            if (view instanceof BubbleTextView) {
                ((BubbleTextView) view).applyFromShortcutInfo(shortcut);
            }
        }
    }

    /**
     * The mirror image of the dock icon below the dock shows anew.
     */
    public void addInvertedshortcut(View dockIcon, boolean isRefresh) {
        if (dockIcon != null && isRefresh) {
            dockIcon.invalidate();
            if (dockIcon.getParent() instanceof View) {
                ((View) dockIcon.getParent()).invalidate();
            }
        }
    }

    @Override
    public void refreshStkIcon(CellLayout parentCell, CellLayout.LayoutParams lp, View view) {
        if (view instanceof BubbleTextView && view.getTag() instanceof ShortcutInfo) {
            ((BubbleTextView) view).applyFromShortcutInfo((ShortcutInfo) view.getTag());
        }
        if (parentCell != null && lp != null) {
            view.setLayoutParams(lp);
            parentCell.onDropChild(view);
        }
    }

    /**
     * The folder icons turn their preview: to the next page as a drag starts (1), back to the first
     * page as it ends (0).
     */
    @Override
    public void showFolderPreviewAnim(int direction) {
        mapOverItems((info, view) -> {
            if (view instanceof FolderIcon && ((FolderIcon) view).getFolder() != null) {
                ((FolderIcon) view).showPageSnapAni(direction);
            }
            return false;
        });
    }

    @Override
    public void updateChildrenLayersEnabled(boolean isInSpringLoadedMode) {
        boolean isEnable = isInSpringLoadedMode || mIsDragOccurring || isPageMoving();
        for (CellLayout layout : getWorkspaceCellLayouts()) {
            layout.enableHardwareLayer(isEnable);
        }
    }

    /**
     * Ends the resizing of widgets.
     */
    public void exitWidgetResizeMode() {
        if (mLauncher != null && mLauncher.getDragLayer() != null) {
            mLauncher.getDragLayer().clearAllResizeFrames();
        }
    }

    // ---------------------------------------------------------------- drags that start here

    public GridCell getDragInfo() {
        return mDragInfo;
    }

    public int getDragBitmapPadding() {
        return mDragBitmapPadding;
    }

    public void setDragOutline(Bitmap outline) {
        mDragOutline = outline;
    }

    /**
     * The drag started from a view outside the pages (a sheet or a combination).
     */
    public void setDragViewFromOtherSource(View view) {
        setOriginalDragView(view);
    }

    /**
     * A drag of the item's view begins: the view is remembered and the drag info made from it.
     */
    public void onDragStartedWithItem(View view) {
        if (view == null) {
            return;
        }
        setOriginalDragView(view);
        if (view.getTag() instanceof ItemInfo) {
            ItemInfo info = (ItemInfo) view.getTag();
            mDragInfo = new GridCell(new GridCellIndex(info.getContainer(), info.getScreenId(), info.getCellX(),
                    info.getCellY()), view, Math.max(info.getSpanX(), 1), Math.max(info.getSpanY(), 1));
        }
        mDragCellParent = view.getParent();
        mDragOutline = createDragBitmap(view);
    }

    /**
     * A drag of a new item (a widget from the list) begins: its outline is made from the preview,
     * drawn through clipPaint when one is given, at the size of the item's cells.
     */
    public void onDragStartedWithItem(PendingAddItemInfo info, Bitmap preview, Paint clipPaint) {
        if (info == null || preview == null || preview.isRecycled()) {
            return;
        }
        CellLayout layout = getCurrentDropLayout();
        int width = preview.getWidth();
        int height = preview.getHeight();
        if (layout != null) {
            width = layout.getLayoutInfo().getWholeWidth(Math.max(info.getSpanX(), 1));
            height = layout.getLayoutInfo().getWholeHeight(Math.max(info.getSpanY(), 1));
        }
        Bitmap outline = Bitmap.createBitmap(Math.max(width, 1) + mDragBitmapPadding,
                Math.max(height, 1) + mDragBitmapPadding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outline);
        Rect dst = new Rect(mDragBitmapPadding / 2, mDragBitmapPadding / 2, mDragBitmapPadding / 2 + width,
                mDragBitmapPadding / 2 + height);
        canvas.drawBitmap(preview, null, dst, clipPaint);
        mDragOutline = outline;
    }

    /**
     * As onDragStartedWithItem, for a card dragged out of the card manager.
     */
    public void onDragStartedWithItemForAbilityManager(View view) {
        onDragStartedWithItem(view);
    }

    /**
     * The picture of the view that the drag shows.
     */
    public Bitmap createDragBitmap(View view) {
        return createDragBitmap(view, mDragBitmapPadding);
    }

    /**
     * The picture of the view with padding pixels of room around it.
     */
    public Bitmap createDragBitmap(View view, int padding) {
        int width = Math.max(view.getWidth(), 1) + padding;
        int height = Math.max(view.getHeight(), 1) + padding;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(padding / 2f - view.getScrollX(), padding / 2f - view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Starts the drag of the view, from the source it belongs to.
     */
    public void beginDragShared(View view, DragSource source) {
        beginDragShared(view, source, new DragOptions());
    }

    /**
     * Starts the drag of the view, from the source it belongs to, with the options given.
     */
    public void beginDragShared(View view, DragSource source, DragOptions options) {
        beginDragShared(view, source, view == null ? null : view.getTag(), options, new Point());
    }

    /**
     * Starts the drag of the view carrying dragInfo, from source; offset moves the drag view.
     */
    public void beginDragShared(View view, DragSource source, Object dragInfo, DragOptions options, Point offset) {
        if (view == null || mDragController == null || mLauncher == null) {
            return;
        }
        // A card of the combinations' sheet shows its menu (in edit mode too: PopupContainerWithArrow.canShow) and is
        // hidden only once the drag that the menu holds back starts: its source shows nothing again when that drag ends
        // unstarted (CombinationCardItemView).
        boolean isHiddenOnDragStart = false;
        if (CombinationCardUtils.isCombinationManagerCard(view)) {
            options = mLauncher.showMenuForPressedIcon(view);
            isHiddenOnDragStart = options.getPreDragCondition() != null && source != null && source.isNeedHideSourceItem();
            if (isHiddenOnDragStart) {
                options = hideWhenDragStarts(view, options.getPreDragCondition());
            }
        }
        Bitmap bitmap = createDragBitmap(view);
        int[] loc = new int[2];
        float scale = mLauncher.getDragLayer().getLocationInDragLayer(view, loc);
        // The bitmap centred over the view as it shows (the press holds an icon at 0.9, edit mode shrinks the page).
        int dragLayerX = Math.round(loc[0] - (bitmap.getWidth() - scale * view.getWidth()) / 2f);
        int dragLayerY = Math.round(loc[1] - (bitmap.getHeight() - scale * view.getHeight()) / 2f);
        DragView.DragParam param = new DragView.DragParam().setBitmap(bitmap).setDragInfo(dragInfo)
                .setDragSource(source).setDragLayerX(dragLayerX).setDragLayerY(dragLayerY)
                .setDragOffset(offset).setInitScale(scale).setDragOptions(options)
                // an open folder's app draws its picture at the top of its cell: the drop reads the picture
                .setDragRegion(source instanceof Folder ? IconHelperManager.get().getIconHelper(view, null)
                        .getDragRectForDragShared(mDragBitmapPadding, bitmap.getWidth()) : null)
                .setRegistrationX(mLauncher.getDragLayer().getWidth() == 0 ? 0 : bitmap.getWidth() / 2)
                .setRegistrationY(bitmap.getHeight() / 2);
        CellLayout page = getCurrentDropLayout();
        if (source instanceof Folder && page != null) {
            // its outline, a page cell high, draws the picture at a page app's top padding (setBubbleTextSize)
            mDragOutline = Bitmap.createBitmap(bitmap.getWidth(), page.getLayoutInfo().getWholeHeight(1)
                    + mDragBitmapPadding, Bitmap.Config.ARGB_8888);
            new Canvas(mDragOutline).drawBitmap(bitmap, 0,
                    CellNumCalculator.getInstance(mLauncher).getBubblePaddingTop() - view.getPaddingTop(), null);
        }
        if (source != null && source.isNeedHideSourceItem() && !isHiddenOnDragStart) {
            view.setVisibility(INVISIBLE);
        }
        mDragController.startDrag(param);
    }

    /**
     * The menu's condition, which also hides the view once the drag that it holds back starts.
     */
    private static DragOptions hideWhenDragStarts(View view, DragOptions.PreDragCondition menu) {
        DragOptions options = new DragOptions();
        options.setupPreCondition(new DragOptions.PreDragCondition() {
            @Override
            public boolean shouldStartDrag(double distanceDragged) {
                return menu.shouldStartDrag(distanceDragged);
            }

            @Override
            public void onPreDragStart(DropTarget.DragObject dragObject) {
                menu.onPreDragStart(dragObject);
            }

            @Override
            public void onPreDragEnd(DropTarget.DragObject dragObject, boolean dragStarted) {
                menu.onPreDragEnd(dragObject, dragStarted);
                if (dragStarted) {
                    view.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onDragStart() {
                menu.onDragStart();
            }
        });
        return options;
    }

    /**
     * Takes the combination shortcuts that the data list names off the layouts and out of the model.
     */
    public void removeCombShortcutsCombDataList(List<CellLayout> layouts, List<HashMap<String, String>> combDataList) {
        if (layouts == null || combDataList == null || combDataList.isEmpty()) {
            return;
        }
        for (CellLayout layout : layouts) {
            List<View> removed = new ArrayList<>();
            for (int i = 0; i < layout.getInnerChildCount(); i++) {
                View child = layout.getInnerChildAt(i);
                if (child.getTag() instanceof CombinationShortcutInfo && CombinationShortcutUtils
                        .isCombDataListContained(combDataList, (CombinationShortcutInfo) child.getTag())) {
                    removed.add(child);
                }
            }
            for (View child : removed) {
                ItemInfo info = (ItemInfo) child.getTag();
                layout.removeView(child);
                ModelWriter.deleteItemFromDatabase(mLauncher, info);
            }
        }
    }
}
