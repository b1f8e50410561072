/*
 * Lays out floating icons in one horizontal row, one cell per child, centred when there are fewer
 * children than columns. It also keeps a list of hit rectangles for looking up a point. Adding or
 * removing a child first brings the parent panel's page count in line with the icon count.
 * updateLayoutParams then resizes the rectangle list to children plus one and gives each child its
 * column. onMeasure computes the width gap that getWholeWidth and onLayout use, and onLayout fills
 * the rectangles, relying on the list having count + 1 entries.
 */
package com.huawei.android.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class FloatingIconsCellLayout extends ShortcutAndWidgetContainer {
    /**
     * Filled by onLayout. After updateLayoutParams it holds one area per child plus a trailing
     * area, or nothing when there are no children.
     */
    protected List<Rect> mRectAreas = new ArrayList<>(32);
    /**
     * Column count: the default 4 is replaced in the constructor. It sets the row's nominal width,
     * the centring offset and the pages needed.
     */
    private int mCellCountX = 4;
    private Launcher mLauncher;

    public FloatingIconsCellLayout(Context context) {
        this(context, null);
    }

    public FloatingIconsCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingIconsCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context);
        // The context must be a Launcher or this cast throws, so the view cannot be built from
        // another context.
        this.mLauncher = (Launcher) context;
        CellNumCalculator calculator = CellNumCalculator.getInstance(this.mLauncher);
        this.mLayoutInfo.setCellWidth(calculator.getCellWidth());
        this.mLayoutInfo.setCellHeight(getFloatingCellLayoutHeight(calculator));
        this.mCellCountX = calculator.getCellNumX();
        // On the second fold-device variant outside main display mode the row is fixed at 8
        // columns; otherwise the calculator's column count stands.
        if (!FoldableState.isFoldDevice2() || FoldDeviceManager.isMainDisplayModeWithFoldDevice2()) {
            this.mCellCountX = calculator.getCellNumX();
        } else {
            this.mCellCountX = 8;
        }
    }

    @Override
    public void onViewAdded(View child) {
        // Pages are adjusted first, then the rectangles and cell coordinates are rebuilt for the
        // new child count, before the superclass is notified.
        addOrRemoveBlankViewToParent(true);
        updateLayoutParams();
        super.onViewAdded(child);
    }

    /**
     * Keeps the number of pages in the parent panel in line with the number of icons,
     * adding hidden placeholder pages or removing surplus ones.
     */
    @SuppressLint({"AvoidMax/Min"})
    protected void addOrRemoveBlankViewToParent(boolean isAdd) {
        ViewParent parent = getParent();
        if (parent instanceof FloatingIconsPanel) {
            FloatingIconsPanel paged = (FloatingIconsPanel) parent;
            int numIcons = paged.getIconsCnt();
            int currentPage = paged.getCurrentPage();
            // Pages round up: 9 icons with 4 columns give ceil(2.25) = 3 pages, so a panel holding
            // 2 pages gets one hidden placeholder view.
            int needPageNum = (int) Math.ceil(((double) numIcons) / ((double) this.mCellCountX));
            int paredChildCount = paged.getChildCount();
            int changedPage = needPageNum - paredChildCount;
            // When removing, the surplus is counted the other way round; a zero or negative
            // difference means the loop does nothing.
            if (!isAdd) {
                changedPage = paredChildCount - needPageNum;
            }
            for (int i = 0; i < changedPage; i++) {
                if (isAdd) {
                    View v = new View(getContext());
                    v.setVisibility(View.GONE);
                    paged.addView(v);
                } else if (paredChildCount > 1) {
                    // The index comes from the count read before the loop, so every pass aims at
                    // the same index. Once that page is gone, getChildAt returns null and no
                    // further view is removed.
                    int targetIndex = paredChildCount - 1;
                    // While this layout still has children, the panel is not shrunk below two
                    // pages.
                    if (!(paged.getChildAt(targetIndex) == null || (getChildCount() != 0 && paredChildCount <= 2))) {
                        paged.removeViewAt(targetIndex);
                    }
                    // A user on the removed page is moved to the previous one, never below page 0.
                    if (currentPage == targetIndex) {
                        paged.snapToPage(Math.max(0, paredChildCount - 2));
                    }
                }
            }
            paged.flashScrollingIndicatorWhenNeeded();
        }
    }

    @Override
    public void onViewRemoved(View child) {
        addOrRemoveBlankViewToParent(false);
        updateLayoutParams();
        super.onViewRemoved(child);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // While the panel's invisible animation runs, children and areas keep their previous
        // bounds.
        if (!this.mLauncher.getFloatingIconsPanel().isInvisibleAnimating()) {
            int count = getChildCount();
            int cellLayoutWidth = this.mLayoutInfo.getWholeWidth(this.mCellCountX);
            int childTop = getPaddingTop();
            int lefPx = 0;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                // With fewer children than columns the row is shifted right by half the unused
                // width. For example, 2 children in 4 columns are offset by half of wholeWidth(4)
                // minus wholeWidth(2). A full row starts at the padding.
                int childLeft = (count < this.mCellCountX ? (cellLayoutWidth - this.mLayoutInfo.getWholeWidth(count)) / 2 : 0) + (this.mLayoutInfo.getCellWidthWithGap() * i) + getPaddingLeft();
                child.layout(childLeft, childTop, ((int) this.mLayoutInfo.getCellWidth()) + childLeft, ((int) this.mLayoutInfo.getCellHeight()) + childTop);
                // Each area spans from the previous boundary to the horizontal center of this child
                Rect area = this.mRectAreas.get(i);
                // Area boundaries sit at child centres. A child at left 100 with cell width 80
                // ends its area at 140, where the next area begins.
                int rightPx = child.getLeft() + (((int) this.mLayoutInfo.getCellWidth()) / 2);
                area.set(lefPx, childTop, rightPx, ((int) this.mLayoutInfo.getCellHeight()) + childTop);
                lefPx = rightPx;
            }
            // This needs the list to hold count + 1 rects. With 4 columns and 3 children the
            // trailing area is 1 cell wide; with 4 children, count % 4 is 0, so it spans 4 cells.
            if (count > 0) {
                // Trailing area covers the remaining empty cells after the last child
                this.mRectAreas.get(count).set(lefPx, childTop, lefPx + ((this.mCellCountX - (count % this.mCellCountX)) * ((int) this.mLayoutInfo.getCellWidth())), ((int) this.mLayoutInfo.getCellHeight()) + childTop);
            }
        }
    }

    protected void updateLayoutParams() {
        int count = getChildCount();
        // No children means no areas, so indexOfArea will find nothing.
        if (count <= 0) {
            this.mRectAreas.clear();
            return;
        }
        int areaCounts = this.mRectAreas.size();
        // Tops the list up to count + 1 rects: one per child plus the trailing area. With 3
        // children and an empty list, 4 rects are added. A shorter child list drops the extra rects.
        for (int i = 0; i <= count - areaCounts; i++) {
            this.mRectAreas.add(new Rect());
        }
        while (this.mRectAreas.size() > count + 1) {
            this.mRectAreas.remove(this.mRectAreas.size() - 1);
        }
        // Every child is forced into row 0 at a column equal to its index, spanning one cell, so
        // child order alone decides position.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            if (lp == null) {
                child.setLayoutParams(new CellLayout.LayoutParams(i, 0, 1, 1));
            } else {
                lp.cellX = i;
                lp.cellY = 0;
                lp.cellHSpan = 1;
                lp.cellVSpan = 1;
            }
        }
    }

    /**
     * Returns the index of the area containing the point, or -10101 if none does.
     */
    public int indexOfArea(int screenX, int screenY) {
        // Area i runs from the centre of child i-1 to the centre of child i, and index count is
        // the trailing area. Rect.contains excludes the right edge, so a point on a shared
        // boundary belongs to the area on its right.
        int counts = this.mRectAreas.size();
        for (int i = 0; i < counts; i++) {
            if (this.mRectAreas.get(i).contains(screenX, screenY)) {
                return i;
            }
        }
        return -10101;
    }

    @Override
    public void measureChild(View child) {
        if (child == null) {
            Logger.warn("ShortcutAndWidgetContainer ", "measureChild. child is null.");
            return;
        }
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof CellLayout.LayoutParams) {
            CellLayout.LayoutParams cLp = (CellLayout.LayoutParams) lp;
            // The flag is cleared before delegating to the superclass measure, whose positionX is
            // then adjusted.
            cLp.useTmpCoords = false;
            super.measureChild(child);
            int childNum = getChildCount();
            if (childNum < this.mCellCountX) {
                // The same centring offset that onLayout applies is added to the positionX left by
                // the superclass.
                cLp.positionX += (this.mLayoutInfo.getWholeWidth(this.mCellCountX) - this.mLayoutInfo.getWholeWidth(childNum)) / 2;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        // With no children the default measurement applies.
        if (childCount <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
        // Any other width mode is logged, and the method returns without measuring the children.
        if (widthSpecMode != 1073741824) {
            Logger.warn("ShortcutAndWidgetContainer ", "onMeasure. Meet unexpected width mode:" + widthSpecMode);
            return;
        }
        int initWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // Leftover width after padding and full cells is spread between columns. Width 1080,
        // padding 40 + 40, 4 cells of 200 give 200 left over and a gap of 200 / 3 = 66.
        int widthSize = (initWidth - (getPaddingLeft() + getPaddingRight())) - (this.mCellCountX * ((int) this.mLayoutInfo.getCellWidth()));
        if (widthSize > 0) {
            this.mLayoutInfo.setWidthGap(widthSize / (this.mCellCountX - 1));
        } else {
            this.mLayoutInfo.setWidthGap(0);
        }
        PagedView paged = this.mLauncher.getFloatingIconsPanel();
        if (paged != null) {
            // The panel's page spacing follows the column gap.
            paged.setPageSpacing(this.mLayoutInfo.getWidthGap());
        }
        // Every child is measured at exactly one cell's size, whatever it requests.
        int childWidthSize = View.MeasureSpec.makeMeasureSpec((int) this.mLayoutInfo.getCellWidth(), 1073741824);
        int childHeightSize = View.MeasureSpec.makeMeasureSpec((int) this.mLayoutInfo.getCellHeight(), 1073741824);
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).measure(childWidthSize, childHeightSize);
        }
        int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // A height that is not fixed by the parent becomes one cell height.
        if (heightSpecMode != 1073741824) {
            heightSpecSize = (int) this.mLayoutInfo.getCellHeight();
        }
        // More children than columns widens the measured width past the spec so all cells fit in
        // the single row.
        if (childCount > this.mCellCountX) {
            initWidth = this.mLayoutInfo.getWholeWidth(childCount) + getPaddingLeft() + getPaddingRight();
        }
        setMeasuredDimension(initWidth, heightSpecSize);
    }

    /**
     * Launcher type 5 keeps the cell height at 4 rows and scales it by 1.2 otherwise; other types
     * scale it by 0.8 at 4 rows. A 200 px cell becomes 240 or 160.
     */
    private float getFloatingCellLayoutHeight(CellNumCalculator calculator) {
        if (Settings.getLauncherType() == 5) {
            if (calculator.getCellNumY() == 4) {
                return calculator.getCellHeight();
            }
            return calculator.getCellHeight() * 1.2f;
        } else if (calculator.getCellNumY() != 4) {
            return calculator.getCellHeight();
        } else {
            return calculator.getCellHeight() * 0.8f;
        }
    }

    public int getCountCellX() {
        return this.mCellCountX;
    }
}
