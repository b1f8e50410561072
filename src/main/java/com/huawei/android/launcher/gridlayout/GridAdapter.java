/*
 * Converts between cell coordinates of a CellLayout and pixel positions: grid cells become pixel
 * rectangles, touch points become clamped cell indices, and pixel sizes become span counts. The
 * instance methods read cell size, gaps, padding and column count from the held layout. The static
 * methods take layout data as arguments or read it from the CellNumCalculator singleton. When
 * GridDefine.IS_DEBUG is set, each conversion is logged.
 */
package com.huawei.android.launcher.gridlayout;

import android.graphics.Rect;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamiccells.MoreDpiAdapter;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.Optional;

public class GridAdapter {
    private static final String TAG = GridDefine.subTag("Adapt");

    /**
     * Layout whose cell metrics drive every instance conversion; it is set once, in the
     * constructor.
     */
    private CellLayout mLayout;

    public GridAdapter(CellLayout layout) {
        if (layout == null) {
            Logger.warn(TAG, "Create instance of null layout.");
            // A null argument falls back to the workspace's default screen layout.
            mLayout = getDefaultLayout().get();
        } else {
            mLayout = layout;
        }
    }

    /**
     * Empty when there is no launcher or workspace yet, or when the workspace has no default
     * screen layout.
     */
    private Optional<CellLayout> getDefaultLayout() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            Logger.warn(TAG, "Null launcher or wp when get default layout.");
            return Optional.empty();
        }
        return Optional.ofNullable(launcher.getWorkspace().getDefaultScreenCellLayout());
    }

    public Rect gridToRect(GridCell item, boolean isRtl) {
        if (item == null) {
            Logger.warn(TAG, "Null item to convert to rect.");
            return new Rect();
        }
        int itemWidth = CellLayoutInfo.getCustomSideLength(item.getSpanX(), mLayout.getCellWidth(), mLayout.getWidthGap());
        int itemHeight = CellLayoutInfo.getCustomSideLength(item.getSpanY(), mLayout.getCellHeight(), mLayout.getHeightGap());
        // In RTL the column is mirrored so the item occupies the mirrored span: with 4 columns,
        // cellX 0 and spanX 2 become column 2, which fills columns 2 and 3.
        int x = (isRtl ? (mLayout.getCountX() - item.getCellX() - item.getSpanX()) : item.getCellX());
        // The origin is the padding plus whole column pitches (cell plus gap); the width comes
        // from getCustomSideLength so gaps inside the span are included.
        x = mLayout.getPaddingLeft() + x * mLayout.getLayoutInfo().getCellWidthWithGap();
        int y = mLayout.getPaddingTop() + item.getCellY() * mLayout.getLayoutInfo().getCellHeightWithGap();
        if (GridDefine.IS_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "Grid:%s To Rect[%d, %d, %d, %d]", item, x, y, x + itemWidth, y + itemHeight));
        }
        return new Rect(x, y, x + itemWidth, y + itemHeight);
    }

    /**
     * Delegates using this layout's padding and layout info.
     */
    public GridCellIndex pointToCellIndex(int x, int y) {
        return pointToCellIndex(x, y, mLayout.getPaddingLeft(), mLayout.getPaddingTop(), mLayout.getLayoutInfo());
    }

    public static GridCellIndex pointToCellIndex(int x, int y, int paddingLeft, int paddingTop, CellLayoutInfo layoutInfo) {
        if (layoutInfo == null) {
            Logger.warn(TAG, "Null layout for point->cell.");
            return new GridCellIndex(0, 0);
        }
        int cellX;
        int cellY;

        // A zero pitch would divide by zero, so that axis falls back to index 0.
        if (layoutInfo.getCellWidthWithGap() == 0) {
            Logger.err(TAG, "pointToCellIndex. illegal width. mLayoutInfo:" + layoutInfo);
            cellX = 0;
        } else {
            // Integer division truncates toward zero: with padding 10 and pitch 100, x=260 gives
            // column 2, and points just left of the padding also give 0.
            cellX = (x - paddingLeft) / layoutInfo.getCellWidthWithGap();
        }
        if (layoutInfo.getCellHeightWithGap() == 0) {
            Logger.err(TAG, "pointToCellIndex. illegal height. mLayoutInfo:" + layoutInfo);
            cellY = 0;
        } else {
            cellY = (y - paddingTop) / layoutInfo.getCellHeightWithGap();
        }
        // Clamping makes points outside the grid snap to the nearest edge cell instead of giving
        // an out-of-range index.
        if (cellX < 0) {
            cellX = 0;
        } else if (cellX >= layoutInfo.getCellNumX()) {
            cellX = layoutInfo.getCellNumX() - 1;
        }
        if (cellY < 0) {
            cellY = 0;
        } else if (cellY >= layoutInfo.getCellNumY()) {
            cellY = layoutInfo.getCellNumY() - 1;
        }

        GridCellIndex cellIndex = new GridCellIndex(cellX, cellY);
        if (GridDefine.IS_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "Point:(%d, %d) To CellIndex:%s", x, y, cellIndex.getSimpleCoordinate()));
        }
        return cellIndex;
    }

    /**
     * Scales the size from the source density to the real density, then converts it like
     * rectToGridSpans.
     */
    public static Spans srcDpiRectToGridSpans(float pw, float ph) {
        return rectToGridSpans(pw *
                MoreDpiAdapter.getInstance().getSrctoRealDpiScale(), ph *
                MoreDpiAdapter.getInstance().getSrctoRealDpiScale());
    }

    public static Spans rectToGridSpans(float pw, float ph) {
        CellNumCalculator calculator = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance());
        // The smaller of the widget cell width and height is used as one square unit for both
        // axes.
        int length_avr = DataProcessUtil.getMinValue((int)calculator.getWidgetCellWidth(), (int)calculator.getWidgetCellHeight());
        int maxSpanX = calculator.getCellNumX(); // max spanX
        int maxSpanY = calculator.getCellNumY(); // max spanY
        // Partial cells round up: 250 px with a unit of 120 gives ceil(2.08) = 3 spans.
        int spanX = (int) Math.ceil(pw / length_avr);
        int spanY = (int) Math.ceil(ph / length_avr);
        // Spans are capped at the calculator's column and row counts so the result always fits the
        // grid.
        if (spanX > maxSpanX) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "Rect(width:%f) to Spans. SpanX(%d) larger than CellX(%d).", pw, spanX, maxSpanX));
            spanX = maxSpanX;
        }
        if (spanY > maxSpanY) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "Rect(height:%f) to Spans. SpanY(%d) larger than CellY(%d).", ph, spanY, maxSpanY));
            spanY = maxSpanY;
        }
        return new Spans(spanX, spanY);
    }
}
