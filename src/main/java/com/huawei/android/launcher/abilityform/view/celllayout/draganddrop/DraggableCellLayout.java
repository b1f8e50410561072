/*
 * A cell grid that supports dragging: most drag work, including drop-location search, reorder and
 * outline drawing, is forwarded to a CellLayoutDragDelegate built around this layout. onDropChild
 * finishes a drop by flagging the child's params and marking its cells occupied. The span search
 * looks for vacant cells in the inherited occupancy grid while treating a given view's own cells
 * as free.
 */
package com.huawei.android.launcher.abilityform.view.celllayout.draganddrop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.view.celllayout.BaseCellLayout;
import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.gridlayout.GridOccupyMatcher;
import com.huawei.android.launcher.gridlayout.GridOccupyStatus;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;

import java.util.Optional;

public class DraggableCellLayout extends BaseCellLayout {
    private final CellLayoutDragDelegate mDragDelegate;

    private final int[] mTmpPoint = new int[2];

    public DraggableCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int defaultDragOutlineFadeTime = getResources().getInteger(R.integer.config_dragOutlineFadeTime);
        int defaultDragOutlineMaxAlpha = getResources().getInteger(R.integer.config_dragOutlineMaxAlpha);
        // Styled values at indices 0 and 1 override the resource defaults for outline fade time
        // and maximum alpha; the array is recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DraggableCellLayout);
        int dragOutlineFadeTime = a.getInteger(0, defaultDragOutlineFadeTime);
        int dragOutlineMaxAlpha = a.getInteger(1, defaultDragOutlineMaxAlpha);
        a.recycle();

        mDragDelegate = new CellLayoutDragDelegate(this);
        // Outlines are set up here in the constructor, before any draw or drag call can reach the
        // delegate.
        mDragDelegate.initDragOutlines(dragOutlineFadeTime, dragOutlineMaxAlpha);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super so the outlines appear above the layout's own content.
        mDragDelegate.drawDragOutlines(canvas);
    }

    public void onDragExit() {
        mDragDelegate.onDragExit();
        // Runs after the delegate handles the exit, so temporary reorder state is discarded
        // whenever a drag leaves.
        revertTempState();
    }

    public boolean isNearestDropLocationOccupied(CellAndSpan cellInfo, View ignoringView, int[] direction) {
        return mDragDelegate.isNearestDropLocationOccupied(cellInfo, ignoringView, direction);
    }

    public boolean findSuitableCellWithSpanXy(int[] point, View ignoringView, int[] direction) {
        return mDragDelegate.findSuitableCellWithSpanXy(point, ignoringView, direction);
    }

    /**
     ** 查找离拖动图标位置最近的网格位置.
     **
     * @param cellInfo 单元格信息
     * @param point 拖动图标中点位置坐标相对于workspace的值
     * @param scrollAble 是否可滚动
     */
    public int[] findNearestArea(CellAndSpan cellInfo, int[] point, boolean scrollAble) {
        return mDragDelegate.findNearestArea(cellInfo, point, scrollAble);
    }

    public int[] performReorder(CellAndSpan occupied, View child, int[] direction, int[] mode, int orientation) {
        return mDragDelegate.performReorder(occupied, child, direction, mode, orientation);
    }

    public void revertTempState() {
        mDragDelegate.revertTempState();
    }

    public void visualizeDropLocation(
            DropTarget.DragObject d, CellAndSpan occupied, boolean modified, Bitmap bitmap, int cose) {
        mDragDelegate.visualizeDropLocation(d, occupied, modified, bitmap, cose);
    }

    public void onDropChild(View child) {
        if (child == null) {
            return;
        }

        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof CellLayoutParams) {
            CellLayoutParams cellLp = (CellLayoutParams) lp;
            // Sets the dropped flag and requests layout, then marks the child's cells occupied so
            // later searches see them as taken.
            cellLp.setDropped(true);
            child.requestLayout();
            markCellsAsOccupiedForView(child);
        }
    }

    /**
     * @param cellXY 找到的网格位置
     * @param spanX 需要的spanX
     * @param spanY 需要的spanY
     */
    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        // Passes no ignoring view, so every occupied cell counts against the search.
        return findCellForSpanIgnoringView(cellXY, spanX, spanY, null);
    }

    /**
     ** 查找指定Span空间网格位置.
     **
     * @param pos 找到的网格位置
     * @param spanX 需要的spanX
     * @param spanY 需要的spanY
     */
    public boolean findCellForSpanIgnoringView(int[] pos, int spanX, int spanY, View ignoringView) {
        // A null pos yields false; when no cell is found, pos keeps its previous contents.
        if (pos == null) {
            return false;
        }

        Spans spans = new Spans(spanX, spanY);
        Optional<GridCell> positionFound =
                findCellForSpanThatIntersectsIgnoring(spans, null, ignoringView, mOccupyStatus);
        positionFound.ifPresent(
                c -> {
                    pos[0] = c.getCellX();
                    pos[1] = c.getCellY();
                });

        return positionFound.isPresent();
    }

    private Optional<GridCell> findCellForSpanThatIntersectsIgnoring(
            Spans spans, GridCellIndex nearestCellIndex, View ignoringView,
            GridOccupyStatus gridOccupy) {
        // Cells under ignoringView are freed for the search and marked occupied again afterwards,
        // so a dragged view can land on its own spot and the grid ends unchanged. A null spans or
        // grid returns empty before touching it.
        if ((spans == null) || (gridOccupy == null)) {
            return Optional.empty();
        }

        // mark space take by ignoringView as available
        markCellsAsUnoccupiedForView(ignoringView, gridOccupy);

        // 查找空闲位置
        Optional<GridCell> positionFound
                = GridOccupyMatcher.getMatchedVacantGrid(spans, gridOccupy, nearestCellIndex);
        // 在指定位置未找到空闲位置时，不指定位置重新查找
        if ((nearestCellIndex != null) && nearestCellIndex.isCellValid() && !positionFound.isPresent()) {
            // Reached only when a valid preferred index was given; findCellForSpanIgnoringView
            // passes null, so it always runs a single search.
            positionFound = GridOccupyMatcher.getMatchedVacantGrid(spans, gridOccupy, new GridCellIndex(-1, -1));
        }
        // re-mark space taken by ignoringView as occupied
        markCellsAsOccupiedForView(ignoringView, gridOccupy);
        return positionFound;
    }
}
