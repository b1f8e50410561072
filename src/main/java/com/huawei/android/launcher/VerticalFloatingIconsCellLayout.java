/*
 * Arranges launcher icons in one vertical column of fixed-size cells, with mCellCountY cells per
 * page of a FloatingIconsPanel. onMeasure spreads the spare height evenly into the gaps between
 * cells. It keeps that gap as a float, which onLayout uses to place each child and to build the
 * hit-test rectangles in mRectAreas that indexOfArea searches. updateLayoutParams must run before
 * layout, so that mRectAreas holds one rectangle per child plus one for the blank tail. When icons
 * are added or removed, blank views are added to or removed from the parent panel so its page
 * count follows the icon count.
 */
package com.huawei.android.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.utils.Logger;

public class VerticalFloatingIconsCellLayout extends FloatingIconsCellLayout {
    // 每列4个icon或文件夹
    private int mCellCountY = 4;

    // 保存launcher对象
    private Launcher mLauncher;

    /**
     * The exact gap from onMeasure. It is kept as a float so that i * gap in onLayout does not
     * pile up the truncation that the integer gap in mLayoutInfo carries.
     */
    private float mHeightGapFloat;

    public VerticalFloatingIconsCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalFloatingIconsCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context);

        // The context must be a Launcher, or this cast throws ClassCastException.
        mLauncher = (Launcher) context;

        CellNumCalculator calculator = CellNumCalculator.getInstance(mLauncher);
        // 设置cell宽度
        mLayoutInfo.setCellWidth((int) mLauncher.getDeviceProfile().getDeviceResource().getDockHeight());

        // 设置cell高度
        mLayoutInfo.setCellHeight((int) calculator.getCellHeight());

        mCellCountY = calculator.getCellNumY();
    }

    /**
     * 不改变ShortcutAndWidgetContainer里应用的个数，而根据应用个数修改FloatingIconsPanel里的页面个数
     *
     */
    @Override
    @SuppressLint("AvoidMax/Min")
    protected void addOrRemoveBlankViewToParent(boolean isAdding) {
        if (!(getParent() instanceof FloatingIconsPanel)) {
            return;
        }
        FloatingIconsPanel parent = (FloatingIconsPanel) getParent();
        // Pages needed for the icons: 9 icons at 4 per column gives ceil(2.25) = 3.
        final int childCount = (int) Math.ceil((double) parent.getIconsCnt() / (double) mCellCountY);
        final int pageCount = parent.getChildCount();
        int deltaPageFrames = childCount - pageCount;
        if (!isAdding) {
            // When removing, the difference is reversed. A negative delta skips the loop, so the
            // page count only moves in the requested direction.
            deltaPageFrames = pageCount - childCount;
        }
        int oldCurrentPage = parent.getCurrentPage();
        // 保证更新后的view的个数>=1
        for (int i = 0; i < deltaPageFrames; i++) {
            if (isAdding) {
                View view = new View(getContext());
                // A GONE view takes no space but still counts as a page of the panel.
                view.setVisibility(View.GONE);
                parent.addView(view);
            } else {
                int currentCount = parent.getChildCount();
                if (currentCount > 1) {
                    parent.removeViewAt(currentCount - 1);
                    // If the shown page was the one removed, snap to the new last page: with 3
                    // pages and current page 2, removing index 2 snaps to page 1.
                    if (oldCurrentPage >= currentCount - 1) {
                        int jumpToPage = Math.max(0, currentCount - 2);
                        parent.snapToPage(jumpToPage);
                    }
                }
            }
        }
        parent.flashScrollingIndicatorWhenNeeded();
    }

    /**
     * Lays out the children vertically and computes the area belonging to each of them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While the panel's invisible animation runs, children and areas stay where they were.
        if (mLauncher.getFloatingIconsPanel().isInvisibleAnimating()) {
            return;
        }
        // 在纵向的CellLayout中对应用进行排列
        final int childCount = getChildCount();

        final int itemsH = mLayoutInfo.getWholeHeight(mCellCountY);
        final int itemX = getPaddingLeft();
        int itemY = 0;
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (null == v) {
                continue;
            }
            int offset = 0;
            // A column with fewer children than mCellCountY is centred by half the unused height.
            if (childCount < mCellCountY) {
                offset = (itemsH - mLayoutInfo.getWholeHeight(childCount)) / 2;
            }
            // 根据图标顺序进行排列
            int childY = (int) mLayoutInfo.getCellHeight() * i + offset + (int) (i * mHeightGapFloat) + getPaddingTop();
            v.layout(itemX, childY, (int) mLayoutInfo.getCellWidth() + itemX,
                    childY + (int) mLayoutInfo.getCellHeight());
            Rect childArea = mRectAreas.get(i);
            // Each area ends at the vertical middle of its child and starts where the previous one
            // ended. A point in the upper half of child i, or in the lower half of child i-1,
            // therefore maps to index i.
            int bottom = v.getTop() + ((int) mLayoutInfo.getCellHeight()) / 2;
            // 区域从上一个区域的底部开始
            childArea.set(itemX, itemY, itemX + (int) mLayoutInfo.getCellWidth(), bottom);
            itemY = bottom;
        }
        // 剩余空白区域的位置处理
        if (childCount > 0) {
            int lastChildIndex = childCount - 1;
            // With 3 children and 4 per column this is 1 blank cell; with exactly 4 the remainder
            // is 0, so it is 4.
            int blank = mCellCountY - childCount % mCellCountY;
            // The extra rectangle at index childCount starts at the last child's middle and
            // catches points below the last icon; it exists because updateLayoutParams adds one
            // rectangle beyond the child count.
            Rect lastChildArea = mRectAreas.get(lastChildIndex + 1);
            lastChildArea.set(itemX, itemY,
                    itemX + (int) mLayoutInfo.getCellWidth(), itemY + blank * (int) mLayoutInfo.getCellHeight());
        }
    }

    @Override
    protected void updateLayoutParams() {
        final int childCount = getChildCount();
        final int size = mRectAreas.size();
        // An empty layout drops all areas, so indexOfArea then returns -1.
        if (childCount <= 0) {
            mRectAreas.clear();
            return;
        }
        // Grows the list to at least childCount + 1 entries: with 0 rects and 3 children the loop
        // adds 4. Surplus rects are kept.
        for (int i = 0; i <= childCount - size; i++) {
            mRectAreas.add(new Rect());
        }
        for (int index = 0; index < childCount; index++) {
            View view = getChildAt(index);
            if (null == view) {
                continue;
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Existing cell params are reset to a one-cell slot at row index; any other params are
            // replaced.
            if (lp instanceof CellLayout.LayoutParams) {
                CellLayout.LayoutParams clp = (CellLayout.LayoutParams) lp;
                clp.cellX = 0;
                clp.cellY = index;
                clp.cellHSpan = 1;
                clp.cellVSpan = 1;
            } else {
                CellLayout.LayoutParams clp = new CellLayout.LayoutParams(0, index, 1, 1);
                view.setLayoutParams(clp);
            }
        }
    }

    /**
     * 查找(x, y)属于哪个区域
     *
     * @param x 坐标x
     * @param y 坐标y
     * @return 区域索引，表示第几个应用
     */
    @Override
    public int indexOfArea(int x, int y) {
        int size = mRectAreas.size();
        for (int i = 0; i < size; i++) {
            // Rect.contains includes the left and top edges but not the right and bottom ones, so
            // two areas sharing an edge never both match it.
            if (mRectAreas.get(i).contains(x, y)) {
                return i;
            }
        }
        // -1 means the point lies outside every area.
        return -1;
    }

    @Override
    public void measureChild(View child) {
        if (null == child) {
            Logger.warn("ShortcutAndWidgetContainer ", "measureChild. child is null.");
            return;
        }
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (!(lp instanceof CellLayout.LayoutParams)) {
            return;
        }
        CellLayout.LayoutParams e = (CellLayout.LayoutParams) lp;
        e.useTmpCoords = false;
        e.cellX = 0;
        int index = indexOfChild(child);
        // The row is the child's position among this layout's children.
        e.cellY = index;

        // On the home screen, setup receives the edit-mode home icon height; inside the box it
        // receives 0.
        if (getParent().getParent() instanceof Workspace) {
            // 主界面
            e.setup(mLayoutInfo, DimensResource.getHomeIconHeightInEditMode(), 0);
        } else {
            // 收纳盒
            e.setup(mLayoutInfo, 0, 0);
        }

        final int cellWidthSpec = MeasureSpec.makeMeasureSpec(e.width, MeasureSpec.EXACTLY);
        final int cellHeightSpec = MeasureSpec.makeMeasureSpec(e.height, MeasureSpec.EXACTLY);
        child.measure(cellWidthSpec, cellHeightSpec);

        int childCount = getChildCount();
        // Applies the same centring offset as onLayout to positionY.
        if (childCount < mCellCountY) {
            int len = mCellCountY;
            int itemsH = mLayoutInfo.getWholeHeight(len);
            int offset = (itemsH - mLayoutInfo.getWholeHeight(childCount)) / 2;
            e.positionY += offset;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only an exact height is handled; any other mode logs a warning and returns without
        // setting a measured size.
        if (heightMode != MeasureSpec.EXACTLY) {
            Logger.warn("ShortcutAndWidgetContainer ", "onMeasure. height mode illegal.");
            return;
        }
        // Despite its name, this holds the exact height from the height spec.
        int measuredWidth = MeasureSpec.getSize(heightMeasureSpec);

        // Height left after padding and full cells, e.g. 1000 - 0 - 4 * 200 = 200. That gives a
        // float gap of 66.67 and an integer gap of 66.
        int extraSpace = measuredWidth - (getPaddingTop() + getPaddingBottom())
                - mCellCountY * (int) mLayoutInfo.getCellHeight();
        float blankHeightGap = 0;
        int heightGap = 0;
        // The check on 1 avoids dividing by zero for a one-cell column; no gap is added when the
        // cells already overflow.
        if (extraSpace > 0 && mCellCountY != 1) {
            blankHeightGap = (float) extraSpace / (mCellCountY - 1);
            heightGap = extraSpace / (mCellCountY - 1);
        }
        mLayoutInfo.setHeightGap(heightGap);
        mHeightGapFloat = blankHeightGap;
        PagedView iconPanel = mLauncher.getFloatingIconsPanel();
        if (iconPanel != null) {
            // The panel's page spacing follows the integer gap.
            iconPanel.setPageSpacing(mLayoutInfo.getHeightGap());
        }

        final int cellWidthSpec = MeasureSpec.makeMeasureSpec((int) mLayoutInfo.getCellWidth(),
                MeasureSpec.EXACTLY);
        final int cellHeightSpec = MeasureSpec.makeMeasureSpec((int) mLayoutInfo.getCellHeight(),
                MeasureSpec.EXACTLY);
        int i = 0;
        while (i < count) {
            View v = getChildAt(i);
            if (v != null) {
                v.measure(cellWidthSpec, cellHeightSpec);
            }
            i++;
        }

        int widthSpecSize;

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
        // An exact width is taken as is; otherwise the layout is one cell wide.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            widthSpecSize = widthMeasureSpec;
        } else {
            widthSpecSize = (int) mLayoutInfo.getCellWidth();
        }
        int heightSpecSize = measuredWidth;
        // More children than one column makes the layout taller than the spec: count cells plus
        // count - 1 float gaps plus padding.
        if (count > mCellCountY) {
            heightSpecSize = (int) mLayoutInfo.getCellHeight() * count
                    + (int) (blankHeightGap * (count - 1))
                    + (getPaddingTop() + getPaddingBottom());
        }
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    public int getCountCellX() {
        // The column count along X is the per-column cell count here, not 1.
        return mCellCountY;
    }

}
