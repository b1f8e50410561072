package com.huawei.android.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.android.launcher.hotseat.PadHotseatImpl;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;
import com.huawei.android.launcher.anim.RingAnimator;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderResizeFrame;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.gridlayout.GridOccupyStatus;
import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsFragment;
import com.huawei.android.launcher.layout.controller.CellViewController;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A page of cells: the grid that the home screen, the dock and the folders place their items in.
 * The items stand in a ShortcutAndWidgetContainer; the grid of occupied cells says which cells
 * they cover. The page's own buttons (add, remove, home) come from its layout, workspace_screen.
 */
public class CellLayout extends FrameLayout {
    private static final String TAG = "CellLayout";

    /** createArea: while dragging over, the area is only held in the temporary grid. */
    private static final int MODE_DRAG_OVER = 0;

    /** createArea: on drop, the temporary grid is dropped. */
    private static final int MODE_ON_DROP = 1;

    /** createArea: on the drop of an item from another source (an open folder, the app list), as on drop. */
    private static final int MODE_ON_DROP_EXTERNAL = 2;

    private static final int DEFAULT_COUNT = 4;

    private static final int BACKGROUND_COLOR = 0x33FFFFFF;

    private static final int DRAG_OVER_BACKGROUND_COLOR = 0x66FFFFFF;

    protected CellLayoutInfo mLayoutInfo = new CellLayoutInfo(DEFAULT_COUNT, DEFAULT_COUNT);

    protected Launcher mLauncher;

    protected boolean isRtl;

    protected boolean mIsUpdateSizeAnimating;

    protected ImageView mCellRemoveButton;

    protected final Rect mBackgroundRect = new Rect();

    protected boolean mIsClick;

    protected boolean mIsRemovableBlankScreen;

    private ShortcutAndWidgetContainer mShortcutsAndWidgets;

    private GridOccupyStatus mOccupied;

    private GridOccupyStatus mTmpOccupied;

    private GridOccupyStatus mNearOccupied;

    private boolean[][] mHasCheckEmpty;

    private final Map<String, Integer> mEmptyCellCountMap = new HashMap<>();

    private final List<RingAnimator> mContainerOuterRings = new ArrayList<>();

    private final List<View> mIntersectingViews = new ArrayList<>();

    private final List<View> mNearIntersectingViews = new ArrayList<>();

    private final int[] mOutlineCellXy = {-1, -1};

    private final Paint mOutlinePaint = new Paint();

    private final Paint mBackgroundPaint = new Paint();

    private final Rect mDragOutlineRect = new Rect();

    private Bitmap mDragOutline;

    private CellViewController mViewController;

    private View.OnTouchListener mInterceptTouchListener;

    private boolean mIsHotseat;

    private boolean mIsMobileLayout;

    private boolean mIsRecentLayout;

    private boolean mIsTmpBlankScreen;

    private boolean mIsDragOverlapping;

    private boolean mIsPreViewAnimating;

    private boolean mIsFromLeft;

    private boolean mIsSupportFoundPositionFromNear;

    private boolean mIsFoundPositionFromNear;

    private boolean mIsReorderSuccess;

    private boolean mIsNeedUpdateCellDimensAfterMeasure;

    protected boolean mTouchInHotArea;

    private float mBackgroundAlpha;

    private float mBackgroundAlphaMultiplier = 1.0f;

    private int mShortcutsAndWidgetsLeft;

    private ImageView mCellAdd;

    /** The home mark of a page that is not the home page, seen in edit mode where a tap makes it the home page. */
    public static final float HOME_IMAGE_NOT_SELECTED_ALPHA = 0.5f;

    private ImageView mHomeImageView;

    private ImageView mHomeImageViewBg;

    private FrameLayout mSingleScreenSwitchLayout;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLauncher = context instanceof Launcher ? (Launcher) context : Launcher.getLauncher();
        isRtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        setWillNotDraw(false);
        setClipToPadding(false);
        mOutlinePaint.setAlpha(128);
        initConfig(context);
        mShortcutsAndWidgets = new ShortcutAndWidgetContainer(context);
        mShortcutsAndWidgets.setCellDimensions(mLayoutInfo);
        addView(mShortcutsAndWidgets, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Takes the grid of a home-screen page (cells, cell size) from the device's cell calculator.
     */
    public void initConfig(Context context) {
        int countX = DEFAULT_COUNT;
        int countY = DEFAULT_COUNT;
        if (context != null) {
            CellNumCalculator calculator = CellNumCalculator.getInstance(context);
            if (calculator != null) {
                countX = Math.max(calculator.getCellNumX(), 1);
                countY = Math.max(calculator.getCellNumY(), 1);
                mLayoutInfo.setCellWidth(calculator.getCellWidth());
                mLayoutInfo.setCellHeight(calculator.getCellHeight());
            }
        }
        mLayoutInfo.setCellNumX(countX);
        mLayoutInfo.setCellNumY(countY);
        mOccupied = new GridOccupyStatus(countX, countY);
        mTmpOccupied = new GridOccupyStatus(countX, countY);
        mHasCheckEmpty = new boolean[countX][countY];
        if (mShortcutsAndWidgets != null) {
            mShortcutsAndWidgets.setCellDimensions(mLayoutInfo);
            for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
                markCellsAsOccupiedForView(mShortcutsAndWidgets.getChildAt(i));
            }
        }
        relayoutPadding();
    }

    /**
     * Sets the padding of a home-screen page from the cell calculator.
     */
    void relayoutPadding() {
        if (mLauncher == null) {
            return;
        }
        CellNumCalculator calculator = CellNumCalculator.getInstance(mLauncher);
        int horizon = (int) calculator.getCellLayoutHorizonPadding();
        setPadding(horizon, (int) calculator.getCellLayoutVerticalPaddingTop(), horizon,
                (int) calculator.getCellLayoutVerticalPaddingBottom());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCellAdd = findViewById(R.id.cell_add);
        mCellRemoveButton = findViewById(R.id.cell_minus);
        mHomeImageView = findViewById(R.id.default_screen_home_icon);
        mHomeImageViewBg = findViewById(R.id.default_screen_home_bg);
        mSingleScreenSwitchLayout = findViewById(R.id.single_screen_switch_layout);
        setOperationalViewsRes();
        // Edit mode's taps on the page's remove button and on its home mark (which makes it the home page); a plus page
        // draws no home mark (WorkspaceCellLayout.setPlusScreen), so a tap there makes nothing the home page.
        if (mCellRemoveButton != null) {
            mCellRemoveButton.setOnClickListener(view -> mLauncher.onClickCellLayoutMinus(mCellRemoveButton));
        }
        if (mHomeImageViewBg != null) {
            mHomeImageViewBg.setOnClickListener(view -> {
                if (!isPlusScreen()) {
                    mLauncher.getWorkspace().clickDefaultHomeView(this);
                }
            });
        }
    }

    /**
     * Gives the add and remove buttons and the home mark their images.
     */
    public void setOperationalViewsRes() {
        if (mCellAdd != null) {
            mCellAdd.setImageResource(R.drawable.ic_cell_add);
        }
        if (mCellRemoveButton != null) {
            mCellRemoveButton.setImageResource(R.drawable.ic_cell_minus);
        }
        if (mHomeImageView != null) {
            mHomeImageView.setImageResource(R.drawable.ic_cell_home);
        }
        if (mHomeImageViewBg != null) {
            mHomeImageViewBg.setImageResource(R.drawable.ic_cell_home_bg);
        }
    }

    public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return mShortcutsAndWidgets;
    }

    /**
     * The items lie in the container: a page's cancelled long press (PagedView, once a swipe pages)
     * is theirs too.
     */
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        mShortcutsAndWidgets.cancelLongPress();
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        mShortcutsAndWidgets.setChildrenDrawingCacheEnabled(enabled);
    }

    @Override
    public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        mShortcutsAndWidgets.setChildrenDrawnWithCacheEnabled(enabled);
    }

    /**
     * Puts another container of items in place of this page's own one.
     */
    public void replaceShortcutsAndWidgets(ShortcutAndWidgetContainer container) {
        if (container == null || container == mShortcutsAndWidgets) {
            return;
        }
        int index = indexOfChild(mShortcutsAndWidgets);
        removeView(mShortcutsAndWidgets);
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        mShortcutsAndWidgets = container;
        mShortcutsAndWidgets.setCellDimensions(mLayoutInfo);
        addView(container, Math.max(index, 0), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mOccupied.initStatus(GridOccupyStatus.Status.FREE);
        for (int i = 0; i < container.getChildCount(); i++) {
            markCellsAsOccupiedForView(container.getChildAt(i));
        }
    }

    public int getInnerChildCount() {
        return mShortcutsAndWidgets.getChildCount();
    }

    public View getInnerChildAt(int index) {
        return mShortcutsAndWidgets.getChildAt(index);
    }

    /**
     * The item whose cells cover (cellX, cellY), or null.
     */
    public View getChildAt(int cellX, int cellY) {
        return mShortcutsAndWidgets.getChildAt(cellX, cellY);
    }

    public boolean isExistView(int cellX, int cellY) {
        return getChildAt(cellX, cellY) != null;
    }

    /**
     * Whether the view is one of this page's items.
     */
    public boolean contains(View view) {
        return view != null && mShortcutsAndWidgets.indexOfChild(view) >= 0;
    }

    public CellLayoutInfo getLayoutInfo() {
        return mLayoutInfo;
    }

    public int getCountX() {
        return mLayoutInfo.getCellNumX();
    }

    public int getCountY() {
        return mLayoutInfo.getCellNumY();
    }

    public int getCellWidth() {
        return (int) mLayoutInfo.getCellWidth();
    }

    public int getCellHeight() {
        return (int) mLayoutInfo.getCellHeight();
    }

    public void setCellWidth(int cellWidth) {
        mLayoutInfo.setCellWidth(cellWidth);
        mShortcutsAndWidgets.setCellDimensions(mLayoutInfo);
        requestLayout();
    }

    public void setCellHeight(int cellHeight) {
        mLayoutInfo.setCellHeight(cellHeight);
        mShortcutsAndWidgets.setCellDimensions(mLayoutInfo);
        requestLayout();
    }

    public int getWidthGap() {
        return mLayoutInfo.getWidthGap();
    }

    public int getHeightGap() {
        return mLayoutInfo.getHeightGap();
    }

    public void setWidthGap(int widthGap) {
        mLayoutInfo.setWidthGap(widthGap);
        mShortcutsAndWidgets.setCellDimensions(mLayoutInfo);
    }

    /**
     * The gaps between cells (horizontal, vertical) that share out the room a page of the measured
     * size leaves beside its cells.
     */
    public int[] getGap(int measureWidth, int measureHeight) {
        int countX = getCountX();
        int countY = getCountY();
        int freeX = measureWidth - getPaddingLeft() - getPaddingRight() - countX * getCellWidth();
        int freeY = measureHeight - getPaddingTop() - getPaddingBottom() - countY * getCellHeight();
        return new int[] {countX > 1 && freeX > 0 ? freeX / (countX - 1) : 0,
            countY > 1 && freeY > 0 ? freeY / (countY - 1) : 0};
    }

    public int getDesiredWidth() {
        return getPaddingLeft() + getPaddingRight() + mLayoutInfo.getWholeWidth(getCountX());
    }

    public int getDesiredHeight() {
        return getPaddingTop() + getPaddingBottom() + mLayoutInfo.getWholeHeight(getCountY());
    }

    /**
     * Changes the number of cells; items keep their cells, and the occupied grid is built anew: a forced
     * change marks the items' cells, an unforced one (the dock making room during a drag) leaves them to
     * its caller, which moves the items first.
     */
    public void setGridSize(int countX, int countY, boolean isForce) {
        if (!isForce && mViewController != null && !mViewController.isGridSizeModifiable()) {
            return;
        }
        if (!isForce && countX == getCountX() && countY == getCountY()) {
            return;
        }
        mLayoutInfo.setCellNumX(Math.max(countX, 0));
        mLayoutInfo.setCellNumY(Math.max(countY, 0));
        mOccupied = new GridOccupyStatus(getCountX(), getCountY());
        mTmpOccupied = new GridOccupyStatus(getCountX(), getCountY());
        mHasCheckEmpty = new boolean[getCountX()][getCountY()];
        mShortcutsAndWidgets.setCellDimensions(mLayoutInfo);
        mShortcutsAndWidgets.setMaxCellXCount(getCountX());
        // The items are measured again for the new cells, even where the container keeps its size.
        mShortcutsAndWidgets.requestLayout();
        for (int i = 0; isForce && i < getInnerChildCount(); i++) {
            markCellsAsOccupiedForView(getInnerChildAt(i));
        }
        if (mViewController != null) {
            mViewController.onGridSizeChanged();
        }
        requestLayout();
    }

    /**
     * Lays out the dock's cells for its items: one row (or, in landscape, one column) of count cells.
     */
    public void makeDockCellsForView(int count, boolean isForce, boolean isLand) {
        // A dock turned to the other orientation (its items still in the old column or row) takes them in reverse:
        // the column's foot, its first item, starts the row, as the row's end starts the column's foot. Their items
        // keep the old cells, which the dock turns and saves (NormalHotseatImpl.syncCellData).
        boolean isTurned = false;
        for (int i = 0; i < getInnerChildCount(); i++) {
            if (getInnerChildAt(i).getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) getInnerChildAt(i).getLayoutParams();
                isTurned |= isLand ? getCountX() == 1 && lp.cellX > 0 : getCountY() == 1 && lp.cellY > 0;
            }
        }
        for (int i = getInnerChildCount() - 2; isTurned && i >= 0; i--) {
            mShortcutsAndWidgets.bringChildToFront(getInnerChildAt(i));
        }
        for (int i = 0; i < getInnerChildCount(); i++) {
            View child = getInnerChildAt(i);
            if (!(child.getLayoutParams() instanceof LayoutParams) || i >= count) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.cellX = isLand ? 0 : i;
            lp.cellY = isLand ? i : 0;
            lp.cellHSpan = 1;
            lp.cellVSpan = 1;
            if (child.getTag() instanceof ItemInfo && !isTurned) {
                ((ItemInfo) child.getTag()).setCellX(lp.cellX);
                ((ItemInfo) child.getTag()).setCellY(lp.cellY);
            }
        }
        if (isForce) {
            mOccupied.initStatus(GridOccupyStatus.Status.FREE);
            for (int i = 0; i < getInnerChildCount(); i++) {
                markCellsAsOccupiedForView(getInnerChildAt(i));
            }
        }
        requestLayout();
    }

    public void setViewController(CellViewController controller) {
        mViewController = controller;
    }

    public GridOccupyStatus getOccupy() {
        return mOccupied;
    }

    public boolean isOccupied(int cellX, int cellY) {
        if (cellX < 0 || cellY < 0 || cellX >= getCountX() || cellY >= getCountY()) {
            return false;
        }
        return mOccupied.isOccupied(cellX, cellY);
    }

    public boolean[][] getHasCheckEmpty() {
        if (mHasCheckEmpty == null || mHasCheckEmpty.length != getCountX()) {
            mHasCheckEmpty = new boolean[getCountX()][getCountY()];
        }
        return mHasCheckEmpty;
    }

    /**
     * The counts of empty areas of this page by span, which the empty-cell reporter fills and reads.
     */
    public Map<String, Integer> getEmptyCellCountMap() {
        return mEmptyCellCountMap;
    }

    // ---------------------------------------------------------------- adding and removing items

    /**
     * Adds an item to its cells. Fails (false) when the cells lie outside the grid.
     */
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params, boolean markCells) {
        if (child == null || params == null) {
            return false;
        }
        if (params.cellX < 0 || params.cellY < 0 || params.cellX + params.cellHSpan > getCountX()
                || params.cellY + params.cellVSpan > getCountY()) {
            Logger.warn(TAG, String.format(Locale.ROOT, "addViewToCellLayout out of grid (%d, %d) in %dx%d",
                    params.cellX, params.cellY, getCountX(), getCountY()));
            return false;
        }
        // The dock and its recent and mobile rows show icons and folders without their titles.
        boolean isTitleShown = !mIsHotseat && !mIsRecentLayout && !mIsMobileLayout;
        if (child instanceof BubbleTextView) {
            ((BubbleTextView) child).setTextVisibility(isTitleShown);
        } else if (child instanceof FolderIcon) {
            ((FolderIcon) child).setTextVisible(isTitleShown);
        }
        child.setScaleX(1.0f);
        child.setScaleY(1.0f);
        if (childId != View.NO_ID) {
            child.setId(childId);
        }
        addChildView(child, params, index);
        if (markCells) {
            markCellsAsOccupiedForView(child);
        }
        return true;
    }

    /**
     * Puts the child into the container of items.
     */
    protected void addChildView(View child, LayoutParams lp, int index) {
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        mShortcutsAndWidgets.addView(child, index, lp);
    }

    @Override
    public void removeView(View view) {
        if (view != null && view.getParent() == mShortcutsAndWidgets) {
            markCellsAsUnoccupiedForView(view);
            mShortcutsAndWidgets.removeView(view);
            return;
        }
        super.removeView(view);
    }

    @Override
    public void removeAllViews() {
        mOccupied.initStatus(GridOccupyStatus.Status.FREE);
        mShortcutsAndWidgets.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        if (mShortcutsAndWidgets.getChildCount() > 0) {
            mOccupied.initStatus(GridOccupyStatus.Status.FREE);
            mShortcutsAndWidgets.removeAllViewsInLayout();
        }
    }

    @Override
    public void removeViewInLayout(View view) {
        if (view != null && view.getParent() == mShortcutsAndWidgets) {
            markCellsAsUnoccupiedForView(view);
            mShortcutsAndWidgets.removeViewInLayout(view);
            return;
        }
        super.removeViewInLayout(view);
    }

    /**
     * Frees the view's cells and removes it with a fade; postRunnable runs once it is gone.
     */
    public void removeViewWithAnimation(View view, long delay, Runnable postRunnable) {
        if (view == null) {
            return;
        }
        markCellsAsUnoccupiedForView(view);
        mShortcutsAndWidgets.removeViewWithAnimation(view, delay, postRunnable);
    }

    /**
     * After an item at (cellX, cellY) of the screen was removed: in the dock, the items after it
     * move up to close the gap, and so on a page with Home settings' Auto-align on; their new cells
     * are saved; endRunnable runs at the end.
     */
    public void rearrangeAfterRmItem(long screenId, int cellX, int cellY, long container, Runnable endRunnable) {
        if (mIsHotseat) {
            List<View> children = new ArrayList<>();
            for (int i = 0; i < getInnerChildCount(); i++) {
                children.add(getInnerChildAt(i));
            }
            children.sort((a, b) -> Integer.compare(dockIndexOf(a), dockIndexOf(b)));
            boolean isVertical = getCountX() == 1 && getCountY() > 1;
            mOccupied.initStatus(GridOccupyStatus.Status.FREE);
            int position = 0;
            for (View child : children) {
                if (!(child.getLayoutParams() instanceof LayoutParams)) {
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                lp.cellX = isVertical ? 0 : position;
                lp.cellY = isVertical ? position : 0;
                position++;
                markCellsAsOccupiedForView(child);
                if (child.getTag() instanceof ItemInfo) {
                    ItemInfo info = (ItemInfo) child.getTag();
                    ModelWriter.updateItemInDatabase(getContext(), info,
                            new GridCell(container, screenId, lp.cellX, lp.cellY));
                }
            }
            requestLayout();
        } else if (container == LauncherSettings.Favorites.CONTAINER_DESKTOP && getChildAt(cellX, cellY) == null
                && HomeMoreSettingsFragment.getCheckStatus("auto_align", false)) {
            // the page's one-cell items after the gap, in reading order, each take the place of the one before;
            // larger items stay and are hopped over (as ItemMoveUtil.moveItemsForwards moves the stored rows)
            List<View> after = new ArrayList<>();
            for (int i = 0; i < getInnerChildCount(); i++) {
                View child = getInnerChildAt(i);
                if (child.getLayoutParams() instanceof LayoutParams && child.getTag() instanceof ItemInfo
                        && ((LayoutParams) child.getLayoutParams()).cellHSpan == 1
                        && ((LayoutParams) child.getLayoutParams()).cellVSpan == 1
                        && readingIndexOf(child) > cellY * getCountX() + cellX) {
                    after.add(child);
                }
            }
            after.sort((a, b) -> Integer.compare(readingIndexOf(a), readingIndexOf(b)));
            int[] gap = {cellX, cellY};
            for (View child : after) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int[] left = {lp.cellX, lp.cellY};
                markCellsAsUnoccupiedForView(child);
                lp.cellX = gap[0];
                lp.cellY = gap[1];
                markCellsAsOccupiedForView(child);
                ModelWriter.updateItemInDatabase(getContext(), (ItemInfo) child.getTag(),
                        new GridCell(container, screenId, gap[0], gap[1]));
                gap = left;
            }
            // their container lays them out again (nothing was removed from it when the views had left before)
            getShortcutsAndWidgets().requestLayout();
        }
        if (endRunnable != null) {
            endRunnable.run();
        }
    }

    private int readingIndexOf(View view) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        return lp.cellY * getCountX() + lp.cellX;
    }

    private int dockIndexOf(View view) {
        if (!(view.getLayoutParams() instanceof LayoutParams)) {
            return Integer.MAX_VALUE;
        }
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        return getCountX() == 1 ? lp.cellY : lp.cellX;
    }

    /**
     * A dropped child settles: its layout params leave the temporary cells and it is laid out again.
     */
    public void onDropChild(View child) {
        if (child == null) {
            return;
        }
        if (child.getLayoutParams() instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.isDropped = true;
            lp.useTmpCoords = false;
        }
        child.requestLayout();
        // A resizable widget or a card folder dropped (or put back) is framed, so that its size can be changed: at once,
        // or, after a drop that ends the edit mode the drag opened (leaving it clears frames), once the pages are back
        // at full size.
        if (mLauncher != null && (child instanceof CardFolder || child instanceof LauncherAppWidgetHostView
                && child.getTag() instanceof ItemInfo && ((LauncherAppWidgetHostView) child).getAppWidgetInfo() != null
                && ((LauncherAppWidgetHostView) child).getAppWidgetInfo().resizeMode
                != android.appwidget.AppWidgetProviderInfo.RESIZE_NONE)) {
            new Runnable() {
                @Override
                public void run() {
                    if (mLauncher.isSpringLoaded() || mLauncher.getWorkspace().isSwitchingState()) {
                        postDelayed(this, 16);
                    } else {
                        addResizeFrame(child, mLauncher.getDragLayer());
                    }
                }
            }.run();
        }
    }

    private void addResizeFrame(View child, DragLayer dragLayer) {
        if (child instanceof CardFolder) {
            CardFolderResizeFrame frame = new CardFolderResizeFrame(getContext(), (CardFolder) child, this, dragLayer);
            frame.addViewToDragLayer(dragLayer);
            frame.post(() -> frame.snapToCardfolder(false, (CardFolder) child, false));
            return;
        }
        AppWidgetResizeFrame frame = new AppWidgetResizeFrame(getContext(), (ItemInfo) child.getTag(),
                (LauncherAppWidgetHostView) child, this, dragLayer);
        frame.addViewToDragLayer(dragLayer);
        frame.post(() -> frame.snapToWidget(false));
    }

    public void markCellsAsOccupiedForView(View view) {
        markCells(view, mOccupied, GridOccupyStatus.Status.OCCUPIED);
    }

    public void markCellsAsUnoccupiedForView(View view) {
        markCells(view, mOccupied, GridOccupyStatus.Status.FREE);
    }

    private void markCells(View view, GridOccupyStatus occupied, GridOccupyStatus.Status status) {
        // Only the page's own items take cells.
        if (view == null || occupied == null || !(view.getLayoutParams() instanceof LayoutParams)
                || view.getParent() != mShortcutsAndWidgets) {
            return;
        }
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        markCellsForRect(occupied, lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, status);
    }

    private void markCellsForRect(GridOccupyStatus occupied, int cellX, int cellY, int spanX, int spanY,
            GridOccupyStatus.Status status) {
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (x >= 0 && y >= 0 && x < occupied.getSizeX() && y < occupied.getSizeY()) {
                    occupied.markStatus(x, y, status);
                }
            }
        }
    }

    // ---------------------------------------------------------------- finding cells

    boolean isAreaFree(GridOccupyStatus occupied, int cellX, int cellY, int spanX, int spanY, View ignore) {
        if (cellX < 0 || cellY < 0 || cellX + spanX > getCountX() || cellY + spanY > getCountY()) {
            return false;
        }
        LayoutParams ignoreLp = ownCells(ignore);
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                boolean isIgnored = ignoreLp != null && x >= ignoreLp.cellX && x < ignoreLp.cellX + ignoreLp.cellHSpan
                        && y >= ignoreLp.cellY && y < ignoreLp.cellY + ignoreLp.cellVSpan;
                if (!isIgnored && occupied.isOccupied(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The cells that the item takes here: none for an item of another page (or the dock), or a folder's app (detached
     * while dragged out, its cells the folder's).
     */
    private LayoutParams ownCells(View item) {
        return item != null && item.getLayoutParams() instanceof LayoutParams
                && (item.getParent() == mShortcutsAndWidgets || item.getParent() == null
                        && !(item.getTag() instanceof ItemInfo && ((ItemInfo) item.getTag()).getContainer() > 0))
                ? (LayoutParams) item.getLayoutParams() : null;
    }

    /**
     * Finds the first free area of spanX by spanY cells, row by row (from the right under RTL).
     * The cell goes into cellXy when it is given; false when the page has no room.
     */
    public boolean findCellForSpan(int[] cellXy, int spanX, int spanY) {
        return findCellForSpanIgnoringView(cellXy, spanX, spanY, null);
    }

    /**
     * As findCellForSpan, counting the cells of ignoreView as free.
     */
    public boolean findCellForSpanIgnoringView(int[] cellXy, int spanX, int spanY, View ignoreView) {
        for (int y = 0; y + spanY <= getCountY(); y++) {
            for (int i = 0; i + spanX <= getCountX(); i++) {
                int x = isRtl && mIsHotseat ? getCountX() - spanX - i : i;
                if (isAreaFree(mOccupied, x, y, spanX, spanY, ignoreView)) {
                    if (cellXy != null && cellXy.length >= 2) {
                        cellXy[0] = x;
                        cellXy[1] = y;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the item's own cells are free on this page.
     */
    public boolean findCellForSpanInPlace(ItemInfo info) {
        if (info == null) {
            return false;
        }
        return isAreaFree(mOccupied, info.getCellX(), info.getCellY(), Math.max(info.getSpanX(), 1),
                Math.max(info.getSpanY(), 1), null);
    }

    /**
     * A free cell for an item of spanX by spanY.
     */
    public boolean getVacantCell(int[] vacant, int spanX, int spanY) {
        return findCellForSpan(vacant, spanX, spanY);
    }

    /**
     * A free cell for an item of the given spans; with isIgnoreOccupied the first cell that fits the
     * grid is given whatever stands there.
     */
    public boolean getVacantCell(int[] vacant, Spans spans, boolean isIgnoreOccupied) {
        int spanX = Math.max(spans == null ? 1 : spans.getSpanX(), 1);
        int spanY = Math.max(spans == null ? 1 : spans.getSpanY(), 1);
        if (!isIgnoreOccupied) {
            return findCellForSpan(vacant, spanX, spanY);
        }
        if (spanX > getCountX() || spanY > getCountY()) {
            return false;
        }
        vacant[0] = 0;
        vacant[1] = 0;
        return true;
    }

    /**
     * Free cells for count items, in reading order from the cell fromXy (the drop's target cell; the first
     * cell when null); fewer when the page has less room from there.
     */
    public List<GridCell> findVacantCellsLp(int count, int[] fromXy) {
        int from = fromXy == null || fromXy.length < 2 ? 0 : Math.max(fromXy[1] * getCountX() + fromXy[0], 0);
        List<GridCell> cells = new ArrayList<>();
        for (int i = from; i < getCountX() * getCountY() && cells.size() < count; i++) {
            if (isAreaFree(mOccupied, i % getCountX(), i / getCountX(), 1, 1, null)) {
                cells.add(new GridCell(i % getCountX(), i / getCountX(), new Spans(1, 1)));
            }
        }
        return cells;
    }

    /**
     * The cell, of any occupancy, whose area of spanX by spanY lies nearest to the pixel (pixelX, pixelY).
     */
    public int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY) {
        return findNearestArea(pixelX, pixelY, spanX, spanY, null, false, null);
    }

    /**
     * findNearestArea with the pixel and spans of the cell.
     */
    public int[] findNearestArea(GridCell cell) {
        if (cell == null) {
            return new int[] {-1, -1};
        }
        return findNearestArea(cell.getCellX(), cell.getCellY(), Math.max(cell.getSpanX(), 1),
                Math.max(cell.getSpanY(), 1));
    }

    private int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, View ignoreView,
            boolean isVacantOnly, GridOccupyStatus occupied) {
        int[] best = {-1, -1};
        double bestDistance = Double.MAX_VALUE;
        int[] center = new int[2];
        for (int y = 0; y + spanY <= getCountY(); y++) {
            for (int x = 0; x + spanX <= getCountX(); x++) {
                if (isVacantOnly && !isAreaFree(occupied, x, y, spanX, spanY, ignoreView)) {
                    continue;
                }
                if (spanX == 1 && spanY == 1) {
                    cellToCenterPoint(x, y, center); // a dock cell's centre in the dock's frame, as its drags are
                } else {
                    regionToCenterPoint(x, y, spanX, spanY, center);
                }
                double distance = Math.hypot(center[0] - pixelX, center[1] - pixelY);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best[0] = x;
                    best[1] = y;
                }
            }
        }
        return best;
    }

    /**
     * The pixel distance from (x, y) to the centre of the cell.
     */
    public float getDistanceFromCell(float x, float y, int[] cell) {
        if (cell == null || cell.length < 2) {
            return Float.MAX_VALUE;
        }
        int[] center = new int[2];
        cellToCenterPoint(cell[0], cell[1], center);
        return (float) Math.hypot(x - center[0], y - center[1]);
    }

    /**
     * Whether the cell nearest the drag centre (cell's x, y are pixels) is taken by another item
     * than dragView; the nearest cell is written into result.
     */
    public boolean isNearestDropLocationOccupied(GridCell cell, View dragView, int[] result) {
        int[] nearest = findNearestArea(cell);
        if (result != null && result.length >= 2) {
            result[0] = nearest[0];
            result[1] = nearest[1];
        }
        if (nearest[0] < 0) {
            return false;
        }
        return !isAreaFree(mOccupied, nearest[0], nearest[1], Math.max(cell.getSpanX(), 1),
                Math.max(cell.getSpanY(), 1), dragView);
    }

    /**
     * Whether other items than ignoreView take cells of the area at the cell (its cellX, cellY) with
     * its spans; the items found are kept for getIntersectingViews, and the cell goes into result.
     */
    public boolean isNearestOccupied(GridCell cell, View ignoreView, int[] result) {
        mIntersectingViews.clear();
        if (cell == null) {
            return false;
        }
        int[] area = {cell.getCellX(), cell.getCellY()};
        collectIntersectingViews(area, Math.max(cell.getSpanX(), 1), Math.max(cell.getSpanY(), 1), ignoreView);
        if (result != null && result.length >= 2) {
            result[0] = area[0];
            result[1] = area[1];
        }
        return !mIntersectingViews.isEmpty();
    }

    /**
     * Finds an area for an item dragged or dropped at the pixel of pos (its cellX, cellY) with pos's
     * spans, or, when that has no room, of at least minSpans. dragInfo's cells count as free. The
     * spans granted go into resultSpan. Returns the cell, or {-1, -1} when nothing fits. While dragging
     * over a page, the items on the area nearest pos make way when each finds room (makeWay), and the drop
     * that follows such a reorder keeps it; else the nearest free area is taken, held in the temporary grid
     * while dragging over.
     */
    public int[] createArea(GridCell pos, Spans minSpans, GridCell dragInfo, int[] resultSpan, int mode) {
        mIsFoundPositionFromNear = false;
        mNearIntersectingViews.clear();
        mIntersectingViews.clear();
        View ignoreView = dragInfo == null ? null : dragInfo.getCell();
        int spanX = Math.max(pos.getSpanX(), 1);
        int spanY = Math.max(pos.getSpanY(), 1);
        if ((mode == MODE_DRAG_OVER || (mode == MODE_ON_DROP || mode == MODE_ON_DROP_EXTERNAL) && mIsReorderSuccess)
                && !mIsHotseat) {
            revertTempState();
            int[] aimed = findNearestArea(pos.getCellX(), pos.getCellY(), spanX, spanY);
            collectIntersectingViews(aimed, spanX, spanY, ignoreView);
            if (!mIntersectingViews.isEmpty() && makeWay(aimed, spanX, spanY, ignoreView, mode != MODE_DRAG_OVER)) {
                if (resultSpan != null && resultSpan.length >= 2) {
                    resultSpan[0] = spanX;
                    resultSpan[1] = spanY;
                }
                return aimed;
            }
            mIntersectingViews.clear();
        }
        int minSpanX = minSpans == null ? spanX : Math.max(Math.min(minSpans.getSpanX(), spanX), 1);
        int minSpanY = minSpans == null ? spanY : Math.max(Math.min(minSpans.getSpanY(), spanY), 1);
        int[] result = {-1, -1};
        int grantedX = spanX;
        int grantedY = spanY;
        // The full spans first, then smaller ones down to the minimum.
        outer:
        for (int sx = spanX; sx >= minSpanX; sx--) {
            for (int sy = spanY; sy >= minSpanY; sy--) {
                result = findNearestArea(pos.getCellX(), pos.getCellY(), sx, sy, ignoreView, true, mOccupied);
                if (result[0] >= 0) {
                    grantedX = sx;
                    grantedY = sy;
                    break outer;
                }
            }
        }
        if (result[0] < 0 && mIsSupportFoundPositionFromNear && mNearOccupied != null) {
            mIsFoundPositionFromNear = true;
        }
        int[] nearest = findNearestArea(pos.getCellX(), pos.getCellY(), spanX, spanY);
        collectIntersectingViews(nearest, spanX, spanY, ignoreView);
        mIsReorderSuccess = result[0] >= 0 && result[0] == nearest[0] && result[1] == nearest[1];
        if (resultSpan != null && resultSpan.length >= 2) {
            resultSpan[0] = result[0] >= 0 ? grantedX : -1;
            resultSpan[1] = result[0] >= 0 ? grantedY : -1;
        }
        if (result[0] >= 0) {
            if (mode == MODE_DRAG_OVER) {
                mTmpOccupied.copyFrom(mOccupied);
                markCellsForRect(mTmpOccupied, result[0], result[1], grantedX, grantedY,
                        GridOccupyStatus.Status.OCCUPIED);
            } else if (mode == MODE_ON_DROP) {
                revertTempState();
            }
        }
        return result;
    }

    /**
     * The items on the area (mIntersectingViews) make way: in the temporary grid, where the dragged item's cells are
     * free and the area is taken, each gets the free area of its spans nearest its own cell. When all find room they
     * are drawn there while the drag is held; on the drop (isCommit) they keep those cells, their rows saved.
     */
    private boolean makeWay(int[] area, int spanX, int spanY, View ignoreView, boolean isCommit) {
        // the cells of a dragged item of this page only (a picked item, taken off its own page, has none here)
        LayoutParams draggedLp = ignoreView != null && ignoreView.getParent() == mShortcutsAndWidgets
                ? ownCells(ignoreView) : null;
        if (draggedLp != null) {
            markCellsForRect(mTmpOccupied, draggedLp.cellX, draggedLp.cellY, draggedLp.cellHSpan, draggedLp.cellVSpan,
                    GridOccupyStatus.Status.FREE);
        }
        for (View view : mIntersectingViews) {
            markCells(view, mTmpOccupied, GridOccupyStatus.Status.FREE);
        }
        markCellsForRect(mTmpOccupied, area[0], area[1], spanX, spanY, GridOccupyStatus.Status.OCCUPIED);
        int[] center = new int[2];
        List<int[]> cells = new ArrayList<>();
        for (View view : mIntersectingViews) {
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            if (lp.cellHSpan == 1 && lp.cellVSpan == 1) {
                cellToCenterPoint(lp.cellX, lp.cellY, center); // as findNearestArea measures
            } else {
                regionToCenterPoint(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, center);
            }
            int[] cell = findNearestArea(center[0], center[1], lp.cellHSpan, lp.cellVSpan, null, true, mTmpOccupied);
            if (cell[0] < 0) {
                mTmpOccupied.copyFrom(mOccupied);
                return false;
            }
            markCellsForRect(mTmpOccupied, cell[0], cell[1], lp.cellHSpan, lp.cellVSpan,
                    GridOccupyStatus.Status.OCCUPIED);
            cells.add(cell);
        }
        mIsReorderSuccess = true;
        if (isCommit && draggedLp != null) {
            // the dragged item's cells go with it: it is put into the area (and its cells marked) as it is added
            markCellsAsUnoccupiedForView(ignoreView);
            draggedLp.cellX = area[0];
            draggedLp.cellY = area[1];
        }
        for (int i = 0; isCommit && i < mIntersectingViews.size(); i++) {
            markCellsAsUnoccupiedForView(mIntersectingViews.get(i));
        }
        for (int i = 0; i < mIntersectingViews.size(); i++) {
            View view = mIntersectingViews.get(i);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            lp.tmpCellX = cells.get(i)[0];
            lp.tmpCellY = cells.get(i)[1];
            lp.useTmpCoords = !isCommit;
            if (isCommit) {
                lp.cellX = lp.tmpCellX;
                lp.cellY = lp.tmpCellY;
                markCellsAsOccupiedForView(view);
                if (view.getTag() instanceof ItemInfo) {
                    ItemInfo info = (ItemInfo) view.getTag();
                    ModelWriter.updateItemInDatabase(getContext(), info,
                            new GridCell(info.getContainer(), info.getScreenId(), lp.cellX, lp.cellY));
                }
            }
            view.requestLayout();
        }
        return true;
    }

    private void collectIntersectingViews(int[] cell, int spanX, int spanY, View ignoreView) {
        if (cell[0] < 0) {
            return;
        }
        Rect area = new Rect(cell[0], cell[1], cell[0] + spanX, cell[1] + spanY);
        for (int i = 0; i < getInnerChildCount(); i++) {
            View child = getInnerChildAt(i);
            if (child == ignoreView || !(child.getLayoutParams() instanceof LayoutParams)) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (Rect.intersects(area, new Rect(lp.cellX, lp.cellY, lp.cellX + lp.cellHSpan, lp.cellY + lp.cellVSpan))) {
                mIntersectingViews.add(child);
                if (mIsFoundPositionFromNear) {
                    mNearIntersectingViews.add(child);
                }
            }
        }
    }

    public boolean isReorderSucess() {
        return mIsReorderSuccess;
    }

    /**
     * The items that the area last asked of createArea covers.
     */
    public List<View> getIntersectingViews() {
        return new ArrayList<>(mIntersectingViews);
    }

    /**
     * The items that move to the neighbouring page when the last area was found with its help.
     */
    public List<View> getNearIntersectingViews() {
        List<View> views = new ArrayList<>(mNearIntersectingViews);
        // They go to the neighbouring page in the order they meet it: from the left for the
        // leftmost page of a spread.
        views.sort((a, b) -> Integer.compare(cellXOf(a), cellXOf(b)) * (mIsFromLeft ? 1 : -1));
        return views;
    }

    private static int cellXOf(View view) {
        return view.getLayoutParams() instanceof LayoutParams ? ((LayoutParams) view.getLayoutParams()).cellX : 0;
    }

    public boolean isFoundPositionFromNear() {
        return mIsFoundPositionFromNear;
    }

    public void setSupportFoundPositionFromNear(boolean isSupport) {
        mIsSupportFoundPositionFromNear = isSupport;
    }

    public void setNearGridOccupyStatus(GridOccupyStatus nearOccupied) {
        mNearOccupied = nearOccupied;
    }

    public void setFromLeft(boolean isFromLeft) {
        mIsFromLeft = isFromLeft;
    }

    /**
     * Ends a drag over this page: the temporary grid and the items' temporary cells are dropped.
     */
    public void revertTempState() {
        mTmpOccupied.copyFrom(mOccupied);
        for (int i = 0; i < getInnerChildCount(); i++) {
            View child = getInnerChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp.useTmpCoords && (lp.tmpCellX != lp.cellX || lp.tmpCellY != lp.cellY)) {
                    lp.tmpCellX = lp.cellX;
                    lp.tmpCellY = lp.cellY;
                    lp.useTmpCoords = false; // back at its cell, which later moves change
                    child.requestLayout();
                }
            }
        }
        mIsReorderSuccess = false;
    }

    public void setUseTempCoords(boolean isUseTempCoords) {
        for (int i = 0; i < getInnerChildCount(); i++) {
            View child = getInnerChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                ((LayoutParams) child.getLayoutParams()).useTmpCoords = isUseTempCoords;
            }
        }
    }

    // ---------------------------------------------------------------- cells and pixels

    /**
     * The top left pixel of the cell, in this page's coordinates.
     */
    public void cellToPoint(int cellX, int cellY, int[] result) {
        int x = isRtl ? getCountX() - cellX - 1 : cellX;
        result[0] = getPaddingLeft() + x * mLayoutInfo.getCellWidthWithGap();
        result[1] = getPaddingTop() + cellY * mLayoutInfo.getCellHeightWithGap();
    }

    /**
     * The top left pixel of an area of spanX cells starting at the cell, mirrored under RTL.
     */
    public Point cellToPoint(int cellX, int cellY, int spanX) {
        int x = isRtl ? getCountX() - cellX - spanX : cellX;
        return new Point(getPaddingLeft() + x * mLayoutInfo.getCellWidthWithGap(),
                getPaddingTop() + cellY * mLayoutInfo.getCellHeightWithGap());
    }

    public void cellToCenterPoint(int cellX, int cellY, int[] result) {
        regionToCenterPoint(cellX, cellY, 1, 1, result);
    }

    /**
     * The centre pixel of the area of spanX by spanY cells at the cell.
     */
    public void regionToCenterPoint(int cellX, int cellY, int spanX, int spanY, int[] result) {
        int x = isRtl ? getCountX() - cellX - spanX : cellX;
        result[0] = getPaddingLeft() + x * mLayoutInfo.getCellWidthWithGap()
                + mLayoutInfo.getWholeWidth(spanX) / 2;
        result[1] = getPaddingTop() + cellY * mLayoutInfo.getCellHeightWithGap()
                + mLayoutInfo.getWholeHeight(spanY) / 2;
    }

    /**
     * The rectangle of the item's cells, in this page's coordinates.
     */
    public Rect cellToRect(GridCell cell) {
        Point point = cellToPoint(cell.getCellX(), cell.getCellY(), Math.max(cell.getSpanX(), 1));
        return new Rect(point.x, point.y, point.x + mLayoutInfo.getWholeWidth(Math.max(cell.getSpanX(), 1)),
                point.y + mLayoutInfo.getWholeHeight(Math.max(cell.getSpanY(), 1)));
    }

    /**
     * The rectangle a card folder of spanX cells at the cell takes, in this page's coordinates.
     */
    public Rect getCardFolderPositionRect(int cellX, int cellY, int spanX, View cardFolder) {
        Point point = cellToPoint(cellX, cellY, spanX);
        int width = mLayoutInfo.getWholeWidth(spanX);
        int height = cardFolder != null && cardFolder.getHeight() > 0 ? cardFolder.getHeight()
                : mLayoutInfo.getWholeHeight(spanX);
        return new Rect(point.x, point.y, point.x + width, point.y + height);
    }

    /**
     * The top left pixel of the cells of lp in the drag layer; lp gets the size of its cells. With
     * isScaled the size is the one shown, after the scale of the page (in edit mode).
     */
    public int[] getCellCoordRelativeToDragLayer(LayoutParams lp, boolean isScaled) {
        lp.setup(mLayoutInfo, 0, getCountX());
        int cellX = isRtl ? getCountX() - lp.cellX - lp.cellHSpan : lp.cellX;
        int[] coord = {mLayoutInfo.getCellWidthWithGap() * cellX + lp.leftMargin, lp.positionY};
        if (mLauncher != null && mLauncher.getDragLayer() != null) {
            float scale = mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(mShortcutsAndWidgets, coord);
            if (isScaled) {
                lp.width = Math.round(lp.width * scale);
                lp.height = Math.round(lp.height * scale);
            }
        }
        return coord;
    }

    /**
     * The drag-layer pixel where an item of spans spanXy at cellXy lands, moved by its content offset.
     */
    public int[] getTargetCellCoordinates(int[] cellXy, int[] spanXy, int[] contentOffset) {
        LayoutParams lp = new LayoutParams(cellXy[0], cellXy[1], spanXy[0], spanXy[1]);
        int[] coord = getCellCoordRelativeToDragLayer(lp, false);
        if (contentOffset != null && contentOffset.length >= 2) {
            coord[0] += contentOffset[0];
            coord[1] += contentOffset[1];
        }
        return coord;
    }

    // ---------------------------------------------------------------- drag feedback

    /**
     * Shows where the dragged item would land: the outline bitmap over the cells of the pair's
     * CellAndSpan.
     */
    public void visualizeDropLocation(View view, Bitmap dragOutline, Pair<Point, CellAndSpan> dropLocation,
            DragView dragView, boolean isCardForm) {
        if (dropLocation == null || dropLocation.second == null) {
            return;
        }
        CellAndSpan cellAndSpan = dropLocation.second;
        if (cellAndSpan.getCellX() < 0 || cellAndSpan.getCellY() < 0) {
            clearDragOutlines();
            return;
        }
        mDragOutline = dragOutline;
        setOutlineCellXy(cellAndSpan.getCellX(), cellAndSpan.getCellY());
        Point point = cellToPoint(cellAndSpan.getCellX(), cellAndSpan.getCellY(), Math.max(cellAndSpan.getSpanX(), 1));
        int width = mLayoutInfo.getWholeWidth(Math.max(cellAndSpan.getSpanX(), 1));
        int height = mLayoutInfo.getWholeHeight(Math.max(cellAndSpan.getSpanY(), 1));
        if (dragOutline != null && !isCardForm) {
            int left = point.x + (width - dragOutline.getWidth()) / 2;
            int top = point.y + (height - dragOutline.getHeight()) / 2;
            mDragOutlineRect.set(left, top, left + dragOutline.getWidth(), top + dragOutline.getHeight());
        } else {
            mDragOutlineRect.set(point.x, point.y, point.x + width, point.y + height);
        }
        invalidate();
    }

    public void clearDragOutlines() {
        mDragOutline = null;
        mDragOutlineRect.setEmpty();
        setOutlineCellXy(-1, -1);
        invalidate();
    }

    public void setOutlineCellXy(int cellX, int cellY) {
        mOutlineCellXy[0] = cellX;
        mOutlineCellXy[1] = cellY;
    }

    public int[] getOutLineCellXy() {
        return mOutlineCellXy;
    }

    /**
     * The drag left this page: the drag feedback goes.
     */
    public void onDragExit() {
        if (mIsDragOverlapping) {
            mIsDragOverlapping = false;
        }
        clearDragOutlines();
        revertTempState();
    }

    public void setIsDragOverlapping(boolean isDragOverlapping) {
        if (mIsDragOverlapping != isDragOverlapping) {
            mIsDragOverlapping = isDragOverlapping;
            invalidate();
        }
    }

    /**
     * Shows the ring of a folder, stack or combination that will accept the dragged item.
     */
    public void showContainerAccept(RingAnimator ring) {
        if (ring != null && !mContainerOuterRings.contains(ring)) {
            mContainerOuterRings.add(ring);
        }
        invalidate();
    }

    public void hideContainerAccept(RingAnimator ring) {
        mContainerOuterRings.remove(ring);
        invalidate();
    }

    public void clearContainerOuterRings() {
        mContainerOuterRings.clear();
        invalidate();
    }

    /**
     * Lets the rings go when the page is no longer shown blurred. A fold change releases the blur on the
     * wallpaper helper's thread; the rings are cleared and the page redrawn on the UI thread only (at once
     * when called there).
     */
    public void releaseBlurOuterRings() {
        Executors.MAIN_EXECUTOR.execute(this::clearContainerOuterRings);
    }

    public Collection<RingAnimator> getContainerOutRings() {
        return mContainerOuterRings;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In edit mode the page shows a light background, lighter where a drag is over it.
        if (mBackgroundAlpha > 0 && !mBackgroundRect.isEmpty()) {
            mBackgroundPaint.setColor(mIsDragOverlapping ? DRAG_OVER_BACKGROUND_COLOR : BACKGROUND_COLOR);
            mBackgroundPaint.setAlpha((int) (mBackgroundPaint.getAlpha() * Math.min(1f,
                    mBackgroundAlpha * mBackgroundAlphaMultiplier)));
            canvas.drawRect(mBackgroundRect, mBackgroundPaint);
        }
        if (mDragOutline != null && !mDragOutlineRect.isEmpty()) {
            canvas.drawBitmap(mDragOutline, null, mDragOutlineRect, mOutlinePaint);
        }
        for (RingAnimator ring : mContainerOuterRings) {
            Drawable drawable = ring.getInnerRingDrawable();
            CellAndSpan cellAndSpan = ring.getCellAndSpan();
            if (drawable == null || cellAndSpan == null) {
                continue;
            }
            // The ring is centred on its location on screen, or else on its cells.
            int[] center = new int[2];
            int[] onScreen = ring.getLocationOnScreen();
            if (onScreen != null && onScreen.length >= 2) {
                int[] self = new int[2];
                getLocationOnScreen(self);
                center[0] = onScreen[0] - self[0];
                center[1] = onScreen[1] - self[1];
            } else {
                regionToCenterPoint(cellAndSpan.getCellX(), cellAndSpan.getCellY(),
                        Math.max(cellAndSpan.getSpanX(), 1), Math.max(cellAndSpan.getSpanY(), 1), center);
            }
            int width = ring.getRingWidth(0);
            int height = ring.getRingHeight(0);
            drawable.setBounds(center[0] - width / 2, center[1] - height / 2, center[0] + width / 2,
                    center[1] + height / 2);
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        mBackgroundRect.set(0, getFinalBackgroundTop(), width, height + getFinalBackgroundBottom());
    }

    // ---------------------------------------------------------------- measuring and layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // A dock at the side (a phone in landscape) keeps the width it is given: the pages' width is a bottom dock's.
        int widthSize = Utilities.isVerticalDock(getContext()) ? MeasureSpec.getSize(widthMeasureSpec)
                : updateWidthSpecSize(MeasureSpec.getSize(widthMeasureSpec));
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int[] size = modifyMeasureWidthAndHeight(MeasureSpec.makeMeasureSpec(widthSize, widthMode), heightMeasureSpec);
        int width = size[0];
        int height = size[1];
        if (!isNeedUpdateMeasureSize(widthMode) && getMeasuredWidth() > 0) {
            width = getMeasuredWidth();
        }
        if (isPadDock()) {
            // A pad's dock is as wide as its items and paddings; the dock centres it with its other areas.
            width = Math.min(width, width - updatePaddingLeft(width) + getPaddingLeft() + getPaddingRight());
            // It is as high as its cells (the productivity dock's), which the dock centres in its height.
            height = Math.min(height, getPaddingTop() + getPaddingBottom() + ProductivityDockData.getDockCellHeight());
        }
        // A page that wraps its grid (at most) keeps its gaps: they are a part of the height it wraps.
        updateGaps(width, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? getDesiredHeight() : height);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(width - getPaddingLeft() - getPaddingRight(), 0);
        int innerHeight = Math.max(height - getPaddingTop() - getPaddingBottom(), 0);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mShortcutsAndWidgets) {
                child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
            } else if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0,
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0);
            }
        }
        Logger.dbg(TAG + ' ' + String.format(Locale.ROOT, "onMeasure %d x %d, grid %d x %d, heightSpec %d", width,
                height, getCountX(), getCountY(), heightSize));
    }

    private void updateGaps(int width, int height) {
        int countX = getCountX();
        int countY = getCountY();
        // A measure taller than the screen (a turn's first, at the old window's height) leaves the sharing to the next.
        if (mIsNeedUpdateCellDimensAfterMeasure && countX > 0 && countY > 0
                && height <= getResources().getDisplayMetrics().heightPixels) {
            mLayoutInfo.setCellWidth((width - getPaddingLeft() - getPaddingRight()) / countX)
                    .setCellHeight((height - getPaddingTop() - getPaddingBottom()) / countY);
            mIsNeedUpdateCellDimensAfterMeasure = false;
        }
        if (isPadDock()) {
            // Its cells are the productivity dock's, whatever the dock held when it was last measured.
            mLayoutInfo.setCellWidth(ProductivityDockData.getDockCellWidth());
        }
        int[] gaps = getGap(width, height);
        mLayoutInfo.setWidthGap(gaps[0]);
        mLayoutInfo.setHeightGap(gaps[1]);
        mShortcutsAndWidgets.setCellDimensions(mLayoutInfo);
    }

    /**
     * The size the page takes from its measure specs; subclasses change it.
     */
    protected int[] modifyMeasureWidthAndHeight(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getDesiredWidth();
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = getDesiredHeight();
        }
        return new int[] {width, height};
    }

    protected boolean isNeedUpdateMeasureSize(int widthMeasureSpecMode) {
        return true;
    }

    protected int updateWidthSpecSize(int widthSpecSize) {
        return widthSpecSize;
    }

    /**
     * The left edge of the page's items, from the page's measured width; the dock puts its items
     * after the room it leaves, and moves them while it animates.
     */
    protected int updatePaddingLeft(int measuredWidth) {
        return getPaddingLeft();
    }

    /**
     * Measures a child of the page that is not one of its items.
     */
    protected void handleChildMeasure(int widthMeasureSpec, int heightMeasureSpec, int width, int height) {
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mShortcutsAndWidgets) {
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(width - getPaddingLeft() - getPaddingRight(), 0),
                        MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                        Math.max(height - getPaddingTop() - getPaddingBottom(), 0), MeasureSpec.EXACTLY));
            } else if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    protected boolean isNeedDoChildToPositionAnim(View child) {
        return child != null && child.getVisibility() == VISIBLE && !mIsPreViewAnimating;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the pad, fold and productivity docks place their items after the room their dock data leaves.
        int childLeft = isPadDock() ? updatePaddingLeft(right - left) - getPaddingRight() : getPaddingLeft();
        mShortcutsAndWidgets.layout(childLeft, getPaddingTop(), childLeft + mShortcutsAndWidgets.getMeasuredWidth(),
                getPaddingTop() + mShortcutsAndWidgets.getMeasuredHeight());
    }

    private boolean isPadDock() {
        return mLauncher != null && mLauncher.getHotseat() != null && mLauncher.getHotseat()
                .getHotseatImpl() instanceof PadHotseatImpl && getParent() == mLauncher.getHotseat();
    }

    /**
     * Where the items stand while the dock animates them sideways.
     */
    public void setShortcutsAndWidgetsLeft(int left) {
        mShortcutsAndWidgetsLeft = left;
        requestLayout();
    }

    public int getShortcutsAndWidgetsLeft() {
        return mShortcutsAndWidgetsLeft;
    }

    public void setNeedUpdateCellDimensAfterMeasure() {
        mIsNeedUpdateCellDimensAfterMeasure = true;
        // The items are measured again for the new cells (and the page with them).
        mShortcutsAndWidgets.requestLayout();
    }

    public void enableHardwareLayer(boolean isEnable) {
        mShortcutsAndWidgets.setLayerType(isEnable ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    // ---------------------------------------------------------------- touch

    public void setOnInterceptTouchListener(View.OnTouchListener listener) {
        mInterceptTouchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            mIsClick = true;
            touchInEmptySpace(new Point((int) ev.getX(), (int) ev.getY()));
        } else if (ev != null && ev.getAction() == MotionEvent.ACTION_MOVE) {
            mIsClick = false;
        }
        return mInterceptTouchListener != null && mInterceptTouchListener.onTouch(this, ev);
    }

    private int[] pointToCell(int x, int y) {
        int pitchX = mLayoutInfo.getCellWidthWithGap();
        int pitchY = mLayoutInfo.getCellHeightWithGap();
        if (pitchX <= 0 || pitchY <= 0) {
            return null;
        }
        int cellX = Math.floorDiv(x - getPaddingLeft(), pitchX);
        int cellY = Math.floorDiv(y - getPaddingTop(), pitchY);
        if (isRtl) {
            cellX = getCountX() - cellX - 1;
        }
        if (cellX < 0 || cellY < 0 || cellX >= getCountX() || cellY >= getCountY()) {
            return null;
        }
        return new int[] {cellX, cellY};
    }

    /**
     * Notes whether the touch at the point fell on an item or on empty cells.
     */
    public void touchInEmptySpace(Point touchHotPoint) {
        int[] cell = pointToCell(touchHotPoint.x, touchHotPoint.y);
        mTouchInHotArea = cell != null && getChildAt(cell[0], cell[1]) != null;
    }

    public boolean isClickChildHotArea() {
        return mTouchInHotArea;
    }

    /**
     * Forgets which cell the last long press was over.
     */
    public void clearTagCellInfo() {
        mTouchInHotArea = false;
        mIsClick = false;
    }

    // ---------------------------------------------------------------- states of the page

    public boolean isRtl() {
        return isRtl;
    }

    public boolean isHotseat() {
        return mIsHotseat;
    }

    public void setIsHotseat(boolean isHotseat) {
        mIsHotseat = isHotseat;
    }

    public void setIsMobilelayout(boolean isMobileLayout) {
        mIsMobileLayout = isMobileLayout;
    }

    public void setIsRecentlayout(boolean isRecentLayout) {
        mIsRecentLayout = isRecentLayout;
    }

    public void setIsPreViewAnimating(boolean isPreViewAnimating) {
        mIsPreViewAnimating = isPreViewAnimating;
    }

    public void setIsUpdateSizeAnimating(boolean isUpdateSizeAnimating) {
        mIsUpdateSizeAnimating = isUpdateSizeAnimating;
    }

    public boolean isTmpBlankScreen() {
        return mIsTmpBlankScreen;
    }

    public void setIsTmpBlankScreen(boolean isTmpBlankScreen) {
        mIsTmpBlankScreen = isTmpBlankScreen;
    }

    public boolean isRemovableBlankScreen() {
        return mIsRemovableBlankScreen;
    }

    public void setRemovableBlankScreen(boolean isRemovableBlankScreen) {
        mIsRemovableBlankScreen = isRemovableBlankScreen;
    }

    /**
     * Whether this is the page at the end of the home screen that adds a page; only workspace pages
     * can be.
     */
    public boolean isPlusScreen() {
        return false;
    }

    public void setPlusScreen(boolean isPlusScreen) {
        Logger.dbg(TAG + ' ' + "setPlusScreen ignored for " + getClass().getSimpleName() + ": " + isPlusScreen);
    }

    /**
     * Shows or hides the remove button; only workspace pages have it.
     */
    protected void updateScreenRemoveBtnStatus() {
        if (mCellRemoveButton != null && mLauncher != null && !mLauncher.isInEditMode()) {
            mCellRemoveButton.setVisibility(INVISIBLE);
        }
    }

    public void updateRemoveWhenUpdateHomeView(boolean isDefaultPageCellLayout) {
        updateScreenRemoveBtnStatus();
    }

    /**
     * An item was added: a page with items can no longer be removed.
     */
    public void hideRemoveBtWhenAddView() {
        if (mCellRemoveButton != null) {
            mCellRemoveButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * The horizontal move of the page's buttons; none unless the page spreads over several panels.
     */
    public float calButtonTrans(Workspace workspace) {
        return 0;
    }

    /**
     * Hides the page.
     */
    public void hide() {
        setVisibility(INVISIBLE);
    }

    public void setBackgroundAlpha(float alpha) {
        if (Float.compare(mBackgroundAlpha, alpha) != 0) {
            mBackgroundAlpha = alpha;
            invalidate();
        }
    }

    public void setBackgroundAlphaMultiplier(float multiplier) {
        if (Float.compare(mBackgroundAlphaMultiplier, multiplier) != 0) {
            mBackgroundAlphaMultiplier = multiplier;
            invalidate();
        }
    }

    /**
     * The top of the edit-mode background, above the page's padding.
     */
    protected int getFinalBackgroundTop() {
        return -getPaddingTop() / 2;
    }

    protected int getFinalBackgroundBottom() {
        return getPaddingBottom() / 2;
    }

    // ---------------------------------------------------------------- the page's buttons

    public ImageView getCellAdd() {
        if (mCellAdd == null) {
            mCellAdd = findViewById(R.id.cell_add);
        }
        return mCellAdd;
    }

    public ImageView getCellMinus() {
        if (mCellRemoveButton == null) {
            mCellRemoveButton = findViewById(R.id.cell_minus);
        }
        return mCellRemoveButton;
    }

    public ImageView getHomeImageView() {
        if (mHomeImageView == null) {
            mHomeImageView = findViewById(R.id.default_screen_home_icon);
        }
        return mHomeImageView;
    }

    public ImageView getHomeImageViewBg() {
        if (mHomeImageViewBg == null) {
            mHomeImageViewBg = findViewById(R.id.default_screen_home_bg);
        }
        return mHomeImageViewBg;
    }

    /**
     * The frame of the home mark, shown on the default page in edit mode.
     */
    public View getDefaultScreenLayout() {
        return findViewById(R.id.default_screen_layout);
    }

    /**
     * Inflates the single-screen switch from its stub the first time it is needed.
     */
    public void inflateViewStub() {
        if (mSingleScreenSwitchLayout != null) {
            return;
        }
        View stub = findViewById(R.id.single_screen_switch_layout_stub);
        if (stub instanceof ViewStub) {
            View inflated = ((ViewStub) stub).inflate();
            if (inflated instanceof FrameLayout) {
                mSingleScreenSwitchLayout = (FrameLayout) inflated;
            }
        }
    }

    public FrameLayout getSingleScreenSwitchLayout() {
        return mSingleScreenSwitchLayout;
    }

    public void updateHomeImageView(boolean isAnimate) {
        boolean isDefault = mLauncher != null && mLauncher.getWorkspace() != null
                && mLauncher.getWorkspace().getDefaultPageIndex() == mLauncher.getWorkspace().indexOfChild(this);
        updateHomeImageView(isAnimate, isDefault ? 1.0f : HOME_IMAGE_NOT_SELECTED_ALPHA);
    }

    /**
     * Fades the home mark of the page to alpha (1 on the default page, HOME_IMAGE_NOT_SELECTED_ALPHA on the others in
     * edit mode, 0 when hidden).
     */
    public void updateHomeImageView(boolean isAnimate, float alpha) {
        final ImageView home = getHomeImageView();
        final ImageView homeBg = getHomeImageViewBg();
        if (home == null || homeBg == null) {
            return;
        }
        if (!isAnimate) {
            home.setAlpha(alpha);
            homeBg.setAlpha(alpha);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(home.getAlpha(), alpha);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            home.setAlpha(value);
            homeBg.setAlpha(value);
        });
        animator.start();
    }

    /**
     * Where an item stands in its page: cells, spans, and the pixel position the container gives it.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;

        public int cellY;

        public int tmpCellX;

        public int tmpCellY;

        public boolean useTmpCoords;

        public int cellHSpan;

        public int cellVSpan;

        public boolean isLockedToGrid = true;

        public boolean isDropped;

        public boolean isRecentAdd;

        public int positionX;

        public int positionY;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            cellHSpan = 1;
            cellVSpan = 1;
        }

        /**
         * Works out the size and position of the item from the cell size: offsetY moves it down, and
         * the column is mirrored under RTL across maxCellX columns.
         */
        public void setup(CellLayoutInfo layoutInfo, int offsetY, int maxCellX) {
            if (layoutInfo == null || !isLockedToGrid) {
                return;
            }
            width = layoutInfo.getWholeWidth(cellHSpan) - leftMargin - rightMargin;
            height = layoutInfo.getWholeHeight(cellVSpan) - topMargin - bottomMargin;
            int x = useTmpCoords ? tmpCellX : cellX;
            int y = useTmpCoords ? tmpCellY : cellY;
            positionX = layoutInfo.getCellWidthWithGap() * x + leftMargin;
            positionY = layoutInfo.getCellHeightWithGap() * y + topMargin + offsetY;
        }

        public int getPositionX() {
            return positionX;
        }

        public void setPositionX(int positionX) {
            this.positionX = positionX;
        }

        @Override
        public String toString() {
            return "(" + cellX + ", " + cellY + ")";
        }
    }
}
