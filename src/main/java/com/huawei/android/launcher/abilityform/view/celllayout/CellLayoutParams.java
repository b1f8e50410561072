package com.huawei.android.launcher.abilityform.view.celllayout;

import android.view.ViewDebug;
import android.view.ViewGroup;

import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.utils.Logger;

/**
 * CellLayout用到的LayoutParams视图
 * 继承自ViewGroup.MarginLayoutParams
 * 默认宽高为MATCH_PARENT, 外部可以定制当前视图需要占据多少坑
 */
public class CellLayoutParams extends ViewGroup.MarginLayoutParams {
    /**
     * 当前视图的x轴游标
     */
    @ViewDebug.ExportedProperty
    private int mCellX;

    /**
     * 当前视图的y轴游标
     */
    @ViewDebug.ExportedProperty
    private int mCellY;

    /**
     * 当前视图占位的横向几个坑
     */
    @ViewDebug.ExportedProperty
    private int mHorizontalSpan;

    /**
     * 当前视图占位的纵向几个坑
     */
    @ViewDebug.ExportedProperty
    private int mVerticalSpan;

    /**
     * 临时X轴游标
     */
    private int mTmpCellX;

    /**
     * 临时Y轴游标
     */
    private int mTmpCellY;

    /**
     * 判断是否使用临时游标
     */
    private boolean mIsUseTmpCoords;

    /**
     * 当前视图的X轴坐标
     */
    @ViewDebug.ExportedProperty
    private int positionX;

    /**
     * 当前视图的Y轴坐标
     */
    @ViewDebug.ExportedProperty
    private int positionY;

    /**
     * 是否已对齐网格排列
     */
    private boolean mIsLockedToGrid = true;

    /**
     * 是否可重新排序，默认为true
     */
    private boolean mIsCanReorder = true;

    /**
     * 是否执行了drop事件
     */
    private boolean mIsDropped;

    /**
     * 唯一的构造方法
     *
     * @param cellX 当前坑位的X轴坐标
     * @param cellY 当前坑位的Y轴坐标
     * @param horizontalSpan 当前视图横向放置几个坑
     * @param verticalSpan 当前视图纵向放置几个坑
     */
    public CellLayoutParams(int cellX, int cellY, int horizontalSpan, int verticalSpan) {
        // Size starts as MATCH_PARENT. setup replaces it with the span size only when the view is
        // locked to the grid.
        super(MATCH_PARENT, MATCH_PARENT);
        mCellX = cellX;
        mCellY = cellY;
        mHorizontalSpan = horizontalSpan;
        mVerticalSpan = verticalSpan;
    }

    /**
     * 配置当前子视图的所有信息
     *
     * @param layoutInfo 整个container的数据信息
     * @param cellContainerOffsetY cellContainer的Y坐标偏移
     * @param columnCount 当前容器的列数
     * @param isLayoutRtl 当前的布局是否是从右至左?
     */
    public void setup(CellLayoutInfo layoutInfo, int cellContainerOffsetY, int columnCount, boolean isLayoutRtl) {
        if (layoutInfo == null) {
            // With null info, the previous size and position are left untouched.
            Logger.warn("CellLayoutParams ", "Setup with null layout info.");
            return;
        }
        // When the view is not locked to the grid, setup changes nothing, and positionX/positionY
        // keep whatever setX/setY stored.
        if (mIsLockedToGrid) {
            // 根据当前占用的margin去除当前控件的实际宽高
            width = layoutInfo.getWholeWidth(mHorizontalSpan) - leftMargin - rightMargin;
            height = layoutInfo.getWholeHeight(mVerticalSpan) - topMargin - bottomMargin;

            // 当前视图在container中的x坐标
            int cellX = mCellX;
            // When the flag is set, the temporary coordinates override the real ones, but only for
            // the computed position. mCellX and mCellY stay unchanged.
            if (mIsUseTmpCoords) {
                cellX = mTmpCellX;
            }

            // 如果是从右往左布局的, 那么需要相反
            if (isLayoutRtl && (columnCount > 1)) {
                // This mirrors the cell within the row. For example, 4 columns, cellX 0 and span 2
                // give 2. A single column is not mirrored.
                cellX = columnCount - cellX - mHorizontalSpan;
            }
            // For example, a cell width with gap of 100, cellX 2 and leftMargin 8 give positionX
            // 208.
            positionX = layoutInfo.getCellWidthWithGap() * cellX + leftMargin;

            // 当前视图在container中的y坐标
            int cellY = mCellY;
            if (mIsUseTmpCoords) {
                cellY = mTmpCellY;
            }

            // Only the y position includes the container offset. No x offset is applied.
            positionY = layoutInfo.getCellHeightWithGap() * cellY + topMargin + cellContainerOffsetY;
        }
    }

    @Override
    public String toString() {
        // Only the cell origin is printed, as in the add-failure log. Spans are left out.
        return "(" + mCellX + ", " + mCellY + ")";
    }

    /**
     * 获取X轴游标坐标
     *
     * @return X轴游标坐标
     */
    public int getCellX() {
        return mCellX;
    }

    /**
     * 获取Y轴游标坐标
     *
     * @return Y轴游标坐标
     */
    public int getCellY() {
        return mCellY;
    }

    /**
     * 获取横向占位几个坑
     *
     * @return 横向占位几个坑
     */
    public int getHorizontalSpan() {
        return mHorizontalSpan;
    }

    /**
     * 获取临时X轴游标
     *
     * @return X轴游标
     */
    public int getTmpCellX() {
        return mTmpCellX;
    }

    /**
     * 获取临时Y轴游标
     *
     * @return Y轴游标
     */
    public int getTmpCellY() {
        return mTmpCellY;
    }

    /**
     * 获取纵轴占位几个坑
     *
     * @return 纵轴占位几个坑
     */
    public int getVerticalSpan() {
        return mVerticalSpan;
    }

    /**
     * 获取X轴的坐标
     *
     * @return X轴的坐标
     */
    public int getX() {
        // This returns the position computed by setup or set by setX, not a View coordinate.
        return positionX;
    }

    /**
     * 获取Y轴的坐标
     *
     * @return Y轴的坐标
     */
    public int getY() {
        return positionY;
    }

    /**
     * 当前视图是否可重新排序
     *
     * @return true则可重新排序
     */
    public boolean isCanReorder() {
        return mIsCanReorder;
    }

    /**
     * 是否执行了drop事件
     *
     * @return 若执行了drop事件则true，否则false
     */
    public boolean isDropped() {
        return mIsDropped;
    }

    /**
     * 设置当前视图的X轴游标
     *
     * @param cellX X轴游标
     */
    public void setCellX(int cellX) {
        mCellX = cellX;
    }

    /**
     * 设置当前视图的Y轴游标
     *
     * @param cellY Y轴游标
     */
    public void setCellY(int cellY) {
        mCellY = cellY;
    }

    /**
     * 设置是否执行了Drop
     *
     * @param isDropped 是否执行了Drop
     */
    public void setDropped(boolean isDropped) {
        mIsDropped = isDropped;
    }

    /**
     * 设置横向占位的坑位数量
     *
     * @param hSpan 横向占位的坑位数量
     */
    public void setHorizontalSpan(int hSpan) {
        // A negative span here is replaced by the full cell count when the view is added through
        // addViewToCellLayout.
        mHorizontalSpan = hSpan;
    }

    /**
     * 设置该视图是否需要锁定到网格
     *
     * @param isLockedToGrid 是否锁定到网格
     */
    public void setLockedToGrid(boolean isLockedToGrid) {
        mIsLockedToGrid = isLockedToGrid;
    }

    /**
     * 设置临时的X轴游标坐标
     *
     * @param tmpCellX X轴游标坐标
     */
    public void setTmpCellX(int tmpCellX) {
        mTmpCellX = tmpCellX;
    }

    /**
     * 设置临时的Y轴游标坐标
     *
     * @param tmpCellY Y轴游标坐标
     */
    public void setTmpCellY(int tmpCellY) {
        mTmpCellY = tmpCellY;
    }

    /**
     * 设置是否使用临时坐标的标志
     *
     * @param isUseTmpCoords 是否使用临时坐标
     */
    public void setUseTmpCoords(boolean isUseTmpCoords) {
        mIsUseTmpCoords = isUseTmpCoords;
    }

    /**
     * 设置纵向占位的坑位数量
     *
     * @param vSpan span
     */
    public void setVerticalSpan(int vSpan) {
        mVerticalSpan = vSpan;
    }

    /**
     * 设置当前容器的X轴坐标
     *
     * @param x X轴坐标
     */
    public void setX(int x) {
        positionX = x;
    }

    /**
     * 设置当前容器的Y轴坐标
     *
     * @param y Y轴坐标
     */
    public void setY(int y) {
        positionY = y;
    }
}
