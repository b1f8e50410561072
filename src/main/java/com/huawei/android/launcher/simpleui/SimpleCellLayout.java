/*
 * Lays out child views on a fixed grid of cells, placing each child by the cell position and span
 * in its grid layout params. During measuring, each child's params are turned into a pixel size
 * and an origin using the shared cell dimensions and the scaled left and top padding. Layout then
 * places children at those stored origins, so measuring must run before layout for positions to be
 * current. A separate boolean occupancy grid is kept beside the children and is set and read only
 * through this class's accessors.
 */
package com.huawei.android.launcher.simpleui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.dynamiccells.MoreDpiAdapter;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

import java.lang.reflect.Array;

public class SimpleCellLayout extends ViewGroup {
    /**
     * Cell size and gaps, which start at zero until setCellDimensions is called; both child sizing
     * and getCellLayoutBottom read them.
     */
    private CellLayoutInfo mLayoutInfo = new CellLayoutInfo(0, 0);

    private int mCurrentCountX = LauncherApplication.getSimpleFolderCellCountX();
    private int mCurrentCountY = LauncherApplication.getSimpleFolderCellCountY();

    /**
     * Sized from the workspace cell counts rather than the current grid counts, and indexed as
     * [x][y].
     */
    private boolean[][] mOccupied;
    private int mPaddingLeft;
    private int mPaddingTop;

    /**
     * Non-static so that setup can read the enclosing layout's scaled padding when it computes the
     * child origin.
     */
    public class LayoutParams extends ViewGroup.MarginLayoutParams {
        public boolean isLockedToGrid = true;
        @ViewDebug.ExportedProperty
        public int mCellX;
        @ViewDebug.ExportedProperty
        public int mCellY;
        @ViewDebug.ExportedProperty
        public int mCellHoriSpan;
        @ViewDebug.ExportedProperty
        public int mCellVertSpan;
        @ViewDebug.ExportedProperty
        int mCoordX;
        @ViewDebug.ExportedProperty
        int mCoordY;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            // Both values are -1, the platform's MATCH_PARENT, and setup replaces them when the
            // child is locked to the grid.
            super(-1, -1);
            this.mCellX = cellX;
            this.mCellY = cellY;
            this.mCellHoriSpan = cellHSpan;
            this.mCellVertSpan = cellVSpan;
        }

        public void setup(CellLayoutInfo cellLayoutInfo) {
            if (cellLayoutInfo == null) {
                Logger.warn("Simple celllayout. Setup with null layout info.");
                return;
            }
            // Children not locked to the grid keep their current width, height and origin
            // unchanged.
            if (this.isLockedToGrid) {
                this.width = (cellLayoutInfo.getWholeWidth(this.mCellHoriSpan) - this.leftMargin)
                        - this.rightMargin;
                this.height = (cellLayoutInfo.getWholeHeight(this.mCellVertSpan) - this.topMargin)
                        - this.bottomMargin;
                // Origin is the cell index times the cell pitch plus padding; for example, cell x
                // 2 with a pitch of 100 and left padding 20 gives 220.
                this.mCoordX = (this.mCellX * cellLayoutInfo.getCellWidthWithGap()) + mPaddingLeft;
                this.mCoordY = (this.mCellY * cellLayoutInfo.getCellHeightWithGap()) + mPaddingTop;
            }
        }

        @Override
        public String toString() {
            return "(" + this.mCellX + ", " + this.mCellY + ")";
        }
    }

    public SimpleCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Padding from the attributes is rescaled for the real density, so a padding of 10 with a
        // scale of 1.5 becomes 15; bottom padding is kept unscaled.
        int paddingTop = (int) (getPaddingTop() * MoreDpiAdapter.getInstance().getSrctoRealDpiScale());
        setPaddingLeft((int) (getPaddingLeft() * MoreDpiAdapter.getInstance().getSrctoRealDpiScale()));
        setPaddingTop(paddingTop);
        // The two setters above must run first because this call reads the fields they fill.
        setPadding(mPaddingLeft, mPaddingTop, (int) (getPaddingRight() * MoreDpiAdapter.getInstance().getSrctoRealDpiScale()), getPaddingBottom());
        this.mOccupied = (boolean[][]) Array.newInstance(boolean.class, new int[]{LauncherApplication.getSimpleWorkspaceCellCountX(), LauncherApplication.getSimpleWorkspaceCellCountY()});
    }

    public boolean addViewToCellLayout(View child, int index, LayoutParams params, boolean markCells) {
        LayoutParams lp = params;
        // Only the origin cell is checked against the current grid; when it falls outside, the
        // child is not added and false is returned.
        if (lp.mCellX < 0 || lp.mCellX > this.mCurrentCountX - 1 || lp.mCellY < 0 || lp.mCellY > this.mCurrentCountY - 1) {
            return false;
        }
        // A negative span is replaced by the whole grid count in that direction.
        if (lp.mCellHoriSpan < 0) {
            lp.mCellHoriSpan = this.mCurrentCountX;
        }
        if (lp.mCellVertSpan < 0) {
            lp.mCellVertSpan = this.mCurrentCountY;
        }
        addView(child, index, params);
        return true;
    }

    public void setCellDimensions(int cellWidth, int cellHeight, int widthGap, int heightGap) {
        this.mLayoutInfo.setDims(cellWidth, cellHeight, widthGap, heightGap);
    }

    public void setGridSize(int x, int y) {
        this.mCurrentCountX = x;
        this.mCurrentCountY = y;
    }

    /**
     * Returns the grid's bottom edge in pixels, shrunk by a configured percentage when isShrink is
     * true; for example, a value of 80, top padding 30 and grid height 500 give 30 + 400 = 430.
     */
    public int getCellLayoutBottom(boolean isShrink, Context context) {
        float percent = ((float) context.getResources().getInteger(R.integer.config_simpleWorkspaceEditmodeShrinkPercentage)) / 100.0f;
        if (!isShrink) {
            return this.mPaddingTop + this.mLayoutInfo.getWholeHeight(this.mCurrentCountY);
        }
        return (int) (((float) this.mPaddingTop) + (((float) this.mLayoutInfo.getWholeHeight(this.mCurrentCountY)) * percent));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            measureChild(getChildAt(i));
        }
        // The view takes the spec sizes in every mode, so its own size does not depend on its
        // children.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Children whose params are not this layout's type are skipped and never measured.
     */
    public void measureChild(View child) {
        if (child == null) {
            return;
        }
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof LayoutParams) {
            LayoutParams cellLp = (LayoutParams) lp;
            // Besides sizing, setup stores the origin that onLayout uses later, so this call must
            // come before layout.
            cellLp.setup(this.mLayoutInfo);
            // Exact specs force the child to take the grid-derived size.
            child.measure(MeasureSpec.makeMeasureSpec(cellLp.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellLp.height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Gone children are not positioned.
            if (child.getVisibility() != View.GONE) {
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp instanceof LayoutParams) {
                    LayoutParams cellSpacingLp = (LayoutParams) lp;
                    // Position comes only from the origin and size stored during measuring; the l,
                    // t, r and b arguments are not used.
                    int childRight = cellSpacingLp.mCoordX + cellSpacingLp.width;
                    int childBottom = cellSpacingLp.mCoordY + cellSpacingLp.height;
                    child.layout(cellSpacingLp.mCoordX, cellSpacingLp.mCoordY, childRight, childBottom);
                }
            }
        }
    }

    public void setPaddingLeft(int paddingLeft) {
        this.mPaddingLeft = paddingLeft;
    }

    private void setPaddingTop(int paddingTop) {
        this.mPaddingTop = paddingTop;
    }

    public void setOccupied(int x, int y) {
        DataProcessUtil.setArrayValue(x, y, this.mOccupied, true);
    }

    public void setOccupied(int x, int y, boolean occupied) {
        DataProcessUtil.setArrayValue(x, y, this.mOccupied, occupied);
    }

    /**
     * Loops over the workspace counts used to allocate the grid, not over the current grid size.
     */
    public void clearOccupiedCells() {
        int xCount = LauncherApplication.getSimpleWorkspaceCellCountX();
        int yCount = LauncherApplication.getSimpleWorkspaceCellCountY();
        for (int x = 0; x < xCount; x++) {
            for (int y = 0; y < yCount; y++) {
                this.mOccupied[x][y] = false;
            }
        }
    }

    public boolean[][] getOccupied() {
        return (boolean[][]) this.mOccupied.clone();
    }

    public int getCountX() {
        return this.mCurrentCountX;
    }

    public int getCountY() {
        return this.mCurrentCountY;
    }

    /**
     * Returns the first child, in child order, whose spanned block covers the cell; a child at (1,
     * 0) spanning 2 by 1 covers x 1 and 2 on row 0. Returns null when no child covers it.
     */
    public View getChildAt(int x, int y) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof LayoutParams) {
                LayoutParams cellSpacingLp = (LayoutParams) lp;
                if (cellSpacingLp.mCellX <= x && x < cellSpacingLp.mCellX + cellSpacingLp.mCellHoriSpan && cellSpacingLp.mCellY <= y && y < cellSpacingLp.mCellY + cellSpacingLp.mCellVertSpan) {
                    return child;
                }
            }
        }
        return null;
    }

    public void enableHardwareLayers() {
        // The layer is only set when it differs.
        if (getLayerType() != View.LAYER_TYPE_HARDWARE) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }
}
