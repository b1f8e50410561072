/*
 * Hosts the cells of a launcher grid on a cast display. The constructor uses the containerType
 * attribute to pick workspace, dock or folder layout info, builds two occupancy grids at its cell
 * counts, applies its padding and adds one CellViewContainer child to hold the cell views. Callers
 * add views through addViewToCellLayout, which bounds-checks the cell origin, places the view in
 * the container and can mark its cells on the live grid. Measure and layout give every child the
 * padded area, then pad the container so the cells sit centred in it. Subclasses supply a
 * background resource and may override the measured size.
 */
package com.huawei.android.launcher.castworkspace.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.common.ui.component.celllayout.CellViewContainer;
import com.huawei.android.launcher.common.ui.component.celllayout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.gridlayout.GridOccupyStatus;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.GridCell;

import java.util.List;

/**
 * abstract class for CellLayout
 *
 */
public abstract class AbsCastCellLayout extends ViewGroup {
    /**
     * Chosen by the constructor from containerType. It stays null when that attribute is not 0, 1
     * or 2, and then the constructor also skips the grids, the padding and the container.
     */
    @ViewDebug.ExportedProperty(category = "launcher")
    protected BasicCellLayoutInfo mLayoutInfo;

    /**
     * Live occupancy grid. Both grids are sized from the cell counts at construction, and
     * updateLayoutInfo makes them afresh at the new counts.
     */
    protected GridOccupyStatus mOccupyStatus;
    protected GridOccupyStatus mTempOccupyStatus;

    /**
     * Parent of all cell views. It stays null if the constructor returned early, and
     * markCellsAsOccupiedForView accepts only views whose parent is this container.
     */
    protected CellViewContainer mCellViewContainer = null;

    /**
     * A positive resource id is set as the background on every layout pass; zero or less leaves
     * the background as it is.
     */
    protected abstract int getBgDrawableId();

    public AbsCastCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsCastCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context == null) {
            Logger.warn("AbsCastCellLayout", "AbsCastCellLayout: context is null.");
            return;
        }
        // setWillNotDraw(false) lets onDraw run for this group, and turning off padding clipping
        // lets content draw into the padding band.
        setWillNotDraw(false);
        setClipToPadding(false);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellLayout);
        // A missing containerType reads as 0, so the workspace info is the default.
        int containerTypeInt = a.getInteger(R.styleable.CellLayout_containerType, 0);
        a.recycle();
        if (containerTypeInt == 0) {
            // Workspace's actual celllayout info
            mLayoutInfo = CastLayoutConfig.getInstance().getWorkspaceLayoutInfo();
        } else if (containerTypeInt == 1) {
            // Dock celllayout info
            mLayoutInfo = CastLayoutConfig.getInstance().getDockLayoutInfo();
        } else if (containerTypeInt == 2) {
            mLayoutInfo = CastLayoutConfig.getInstance().getFolderLayoutInfo();
        }
        // Without layout info there are no cell counts, so the grids, padding and container are
        // all skipped.
        if (mLayoutInfo == null) {
            Logger.warn("AbsCastCellLayout", "AbsCastCellLayout: mLayoutInfo is null.");
            return;
        }
        // The grids take their size from the chosen info's cell counts, and the padding and
        // container cell dimensions come from that same info.
        initOccupyStatus();
        relayoutPadding();
        mCellViewContainer = new CellViewContainer(context, 0);
        mCellViewContainer.setCellDimensions(mLayoutInfo);

        mCellViewContainer.setClipChildren(false);
        mCellViewContainer.setClipToPadding(false);
        // The container is the only child added here; cell views go into it, not into this group.
        addView(mCellViewContainer);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        int childRight = right - left - getPaddingRight();
        int childBottom = bottom - top - getPaddingBottom();
        // Any child other than the container fills the padded rectangle; the container is laid out
        // after the loop with the same bounds.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child instanceof CellViewContainer)) {
                child.layout(childLeft, childTop, childRight, childBottom);
            }
        }
        if (mCellViewContainer != null) {
            mCellViewContainer.layout(childLeft, childTop, childRight, childBottom);
        }
        // The background is applied again on each layout call, not once.
        int bgDrawableId = getBgDrawableId();
        if (bgDrawableId > 0) {
            setBackgroundResource(bgDrawableId);
        }

        // This runs after the container is laid out because the padding is derived from the
        // container's current width and height.
        setCellViewContainerPadding();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height come from the hook; the default hands back its two arguments unchanged.
        int[] outputSize = modifyMeasureWidthAndHeight(widthMeasureSpec, heightMeasureSpec);
        int width = outputSize[0];
        int height = outputSize[1];
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Every child, the container included, is measured EXACTLY to the size minus this
            // group's padding.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(),
                    MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * set padding value for cellViewContainer
     */
    protected void setCellViewContainerPadding() {
        if (mLayoutInfo == null) {
            return;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof CellViewContainer) {
                CellViewContainer cellViewContainer = (CellViewContainer)child;
                // Centres the grid. The cells span count times cell-with-gap minus one trailing
                // gap, and half of the remaining space goes on each side. For width 1000, 4
                // columns, cell-with-gap 240 and gap 20: (1000 - 960 + 20) / 2 = 30 per side.
                int paddingH = (cellViewContainer.getWidth() - mLayoutInfo.getCellNumX()
                    * mLayoutInfo.getCellWidthWithGap() + mLayoutInfo.getWidthGap()) / 2;
                int paddingV = (cellViewContainer.getHeight() - mLayoutInfo.getCellNumY()
                    * mLayoutInfo.getCellHeightWithGap() + mLayoutInfo.getHeightGap()) / 2;
                child.setPadding(paddingH, paddingV, paddingH, paddingV);
            }
        }
    }

    protected int[] modifyMeasureWidthAndHeight(int widthMeasureSpec, int heightMeasureSpec) {
        return new int[]{widthMeasureSpec, heightMeasureSpec};
    }

    /**
     * onDraw for this class
     *
     * @param canvas canvas for draw
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * dispatchDraw for this class
     *
     * @param canvas canvas for draw
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

    }

    public boolean addViewToCellLayout(View child, int index, int childId, CellLayoutParams layoutParams,
                                          boolean markCells) {
        // Returns false and adds nothing for null input or an origin outside the grid; returns
        // true once the view is added.
        if (child == null || layoutParams == null) {
            return false;
        }
        // Only the origin cell is checked, against 0..count-1, so on a 4-column grid cellX 4 is
        // rejected.
        if (layoutParams.getCellX() < 0 || layoutParams.getCellX() > mLayoutInfo.getCellNumX() - 1
                || layoutParams.getCellY() < 0 || layoutParams.getCellY() > mLayoutInfo.getCellNumY() - 1) {
            return false;
        }
        // A negative span stands for the whole grid in that direction; for example, -1 as the
        // horizontal span on a 4-column grid becomes 4.
        if (layoutParams.getHorizontalSpan() < 0) {
            layoutParams.setHorizontalSpan(mLayoutInfo.getCellNumX());
        }
        if (layoutParams.getVerticalSpan() < 0) {
            layoutParams.setVerticalSpan(mLayoutInfo.getCellNumY());
        }
        // The id is set before the view is added, so it is already in place when the container
        // receives the view.
        child.setId(childId);
        addChildView(child, layoutParams, index);
        // Marking goes to the live grid, mOccupyStatus, not the temporary one.
        if (markCells) {
            markCellsAsOccupiedForView(child);
        }
        return true;
    }

    public void markCellsAsOccupiedForView(View view) {
        markCellsAsOccupiedForView(view, mOccupyStatus);
    }

    /**
     * mark cells for view as occupied on the given occupy status
     *
     * @param view view that will mark as occupied
     * @param targetOccupyStatus occupy status to mark on
     */
    public void markCellsAsOccupiedForView(View view, GridOccupyStatus targetOccupyStatus) {
        // Views not held by this layout's container are ignored, as are views without
        // CellLayoutParams.
        if (view == null || view.getParent() != mCellViewContainer) {
            return;
        }
        LayoutParams layoutParams = view.getLayoutParams();
        if (!(layoutParams instanceof CellLayoutParams)) {
            return;
        }
        CellLayoutParams cellLayoutParams = (CellLayoutParams) layoutParams;
        if (cellLayoutParams == null) {
            Logger.warn("AbsCastCellLayout", "markCellsAsOccupiedForView getLayoutParams is null");
            return;
        }
        GridCell gridCell = new GridCell(cellLayoutParams.getCellX(), cellLayoutParams.getCellY(),
                new Spans(cellLayoutParams.getHorizontalSpan(), cellLayoutParams.getVerticalSpan()));
        targetOccupyStatus.markGrid(gridCell, GridOccupyStatus.Status.OCCUPIED);
    }

    /**
     * Both grids are replaced with new objects, so any earlier occupancy marks are dropped.
     */
    private void initOccupyStatus() {
        if (mLayoutInfo == null) {
            return;
        }
        mOccupyStatus = new GridOccupyStatus(mLayoutInfo.getCellNumX(), mLayoutInfo.getCellNumY());
        mTempOccupyStatus = new GridOccupyStatus(mLayoutInfo.getCellNumX(), mLayoutInfo.getCellNumY());
    }

    private void relayoutPadding() {
        if (mLayoutInfo == null) {
            return;
        }
        // Replaces any padding that came from XML attributes with the four values from the layout
        // info.
        setPadding(mLayoutInfo.getPaddingLeft(), mLayoutInfo.getPaddingTop(),
            mLayoutInfo.getPaddingRight(), mLayoutInfo.getPaddingBottom());
    }

    private void addChildView(View child, CellLayoutParams layoutParams, int index) {
        // A view still attached elsewhere is detached first, because ViewGroup.addView throws for
        // a child that already has a parent.
        if (child.getParent() != null) {
            Logger.warn("AbsCastCellLayout", " the specified child already has a parent.");
            if (child.getParent() instanceof ViewGroup) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
        }
        // The index is passed straight through, so -1 appends the view at the end of the
        // container.
        mCellViewContainer.addView(child, index, layoutParams);
    }

    /**
     * update cell layout info, like number of rows and columns
     *
     * @param columnNum number of columns
     * @param rowNum    number of rows
     */
    public void updateLayoutInfo(int columnNum, int rowNum) {
        // The occupy grids are made afresh at the new counts. The container's cell dimensions are
        // not updated.
        mLayoutInfo.setCellNumX(columnNum);
        mLayoutInfo.setCellNumY(rowNum);
        initOccupyStatus();
    }

    /**
     * get all child views
     *
     * @return All views in cellLayout
     */
    public List<View> getAllChildrenView() {
        // Delegates to the container, so the list holds the cell views and not the container
        // itself.
        return mCellViewContainer.getAllChildren();
    }

    /**
     * get CellViewContainer
     *
     * @return CellViewContainer of this CellLayout
     */
    public CellViewContainer getCellViewContainer() {
        return mCellViewContainer;
    }
}
