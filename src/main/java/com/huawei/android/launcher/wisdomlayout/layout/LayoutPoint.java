/*
 * Describes one cell of a rows-by-columns grid, together with the grid size, and tests or marks
 * the rectangle of a boolean occupancy matrix that an item's span would cover from that cell.
 * Callers check canItemLayout before setOccupied, and both refuse a matrix whose dimensions differ
 * from the stored row and column counts. getNextLayoutPoint walks cells left to right then top to
 * bottom and yields an empty Optional past the last cell, and isFrontOf compares points in that
 * same order.
 */
package com.huawei.android.launcher.wisdomlayout.layout;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * 布局点位
 */
public class LayoutPoint {

    /**
     * 行数
     */
    private int mRowNum;

    /**
     * 列数
     */
    private int mColNum;

    /**
     * 开始行位置
     */
    private int mStartRowIndex;

    /**
     * 开始列位置
     */
    private int mStartColIndex;

    /**
     * 构造器
     *
     * @param rowNum        行数
     * @param colNum        列数
     * @param startRowIndex 开始行位置
     * @param startColIndex 开始列位置
     */
    public LayoutPoint(int rowNum, int colNum, int startRowIndex, int startColIndex) {
        // No range check is made here; a start outside the grid shows only through
        // isStartPositionValid, and getNextLayoutPoint returns empty for it.
        mRowNum = rowNum;
        mColNum = colNum;
        mStartRowIndex = startRowIndex;
        mStartColIndex = startColIndex;
    }

    /**
     * 能否在此空占进行布局
     *
     * @param itemInfo 要布局的组件或图标
     * @param occupied 全屏占位信息
     * @return 可以布局为true, 无法布局为false
     */
    public boolean canItemLayout(PreviewItemInfo itemInfo, boolean[][] occupied) {
        if (itemInfo == null || !isOccupiedMatch(occupied)) {
            Logger.warn("LayoutPoint ", "canItemLayout failed for invalid param");
            return false;
        }
        ItemInfo item = itemInfo.getItemInfo();
        int xSpan = item.getSpanX();
        int ySpan = item.getSpanY();
        // The rectangle spans columns from the start up to endX exclusive and rows up to endY
        // exclusive; a 2x2 item starting at row 1, column 3 on a 4-column grid gives endX 5, so it
        // does not fit.
        int endX = mStartColIndex + xSpan;
        int endY = mStartRowIndex + ySpan;

        if (endX > mColNum || endY > mRowNum) {
            return false;
        }

        // A single set cell inside the rectangle rejects the placement; occupied is indexed row
        // first, then column.
        for (int i = mStartRowIndex; i < endY; i++) {
            for (int j = mStartColIndex; j < endX; j++) {
                if (occupied[i][j]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 更新所占据的空占
     *
     * @param itemInfo 要布局的组件或图标
     * @param occupied 全屏占位信息
     */
    public void setOccupied(PreviewItemInfo itemInfo, boolean[][] occupied) {
        if (itemInfo == null || !isOccupiedMatch(occupied)) {
            Logger.warn("LayoutPoint ", "setOccupied failed for invalid param");
            return;
        }
        ItemInfo item = itemInfo.getItemInfo();
        int endX = mStartColIndex + item.getSpanX();
        int endY = mStartRowIndex + item.getSpanY();

        // An item that would run off the grid is ignored and the matrix stays unchanged; overlap
        // is not checked here, which is why canItemLayout comes first.
        if (endX > mColNum || endY > mRowNum) {
            return;
        }

        for (int i = mStartRowIndex; i < endY; i++) {
            for (int j = mStartColIndex; j < endX; j++) {
                occupied[i][j] = true;
            }
        }
    }

    /**
     * 是否和occupied矩阵匹配
     *
     * @param occupied 占据空占矩阵
     * @return 匹配为true
     */
    private boolean isOccupiedMatch(boolean[][] occupied) {
        if (occupied == null) {
            return false;
        }

        // Only the first row's length is checked against the column count.
        return occupied.length > 0 && occupied.length == mRowNum && occupied[0].length == mColNum;
    }

    /**
     * 本点位是否在otherPoint点前面
     *
     * @param otherPoint 其他坐标点
     * @return 前面为true
     */
    public boolean isFrontOf(LayoutPoint otherPoint) {
        if (otherPoint == null) {
            Logger.warn("LayoutPoint ", "isFrontOf false for invalid point");
            return false;
        }

        int otherRow = otherPoint.getStartRowIndex();
        // Row-major order: an earlier row wins, and on the same row the smaller column wins; two
        // equal points are not in front of each other.
        return mStartRowIndex < otherRow
            || (mStartRowIndex == otherRow && mStartColIndex < otherPoint.getStartColIndex());
    }

    /**
     * 获取下一个布局点位
     *
     * @return 有时返回下一个点位的Optional，无效时为Optional的空
     */
    public Optional<LayoutPoint> getNextLayoutPoint() {
        if (!isStartPositionValid()) {
            return Optional.empty();
        }
        int nextRowIndex;
        int nextColIndex;
        // On a 4-column grid, column 2 of row 0 steps to column 3, and column 3 wraps to column 0
        // of row 1; from the last cell the next row equals mRowNum, so the result is empty.
        if (mStartColIndex < mColNum - 1) {
            nextRowIndex = mStartRowIndex;
            nextColIndex = mStartColIndex + 1;
        } else {
            nextRowIndex = mStartRowIndex + 1;
            nextColIndex = 0;
        }
        LayoutPoint nextLayoutPoint = new LayoutPoint(mRowNum, mColNum, nextRowIndex, nextColIndex);
        return nextLayoutPoint.isStartPositionValid() ? Optional.of(nextLayoutPoint) : Optional.empty();
    }

    @Override
    public String toString() {
        return new StringBuilder(128)
            .append("layout point: {")
            .append("rowNum-" + mRowNum)
            .append(", colNum-" + mColNum)
            .append(", startRow-" + mStartRowIndex)
            .append(", startCol-" + mStartColIndex)
            .append("}")
            .toString();
    }

    public int getStartColIndex() {
        return mStartColIndex;
    }

    public int getStartRowIndex() {
        return mStartRowIndex;
    }

    /**
     * 布局点位是否有效
     *
     * @return 有效为true, 无效为false
     */
    public boolean isStartPositionValid() {
        return mStartColIndex >= 0 && mStartColIndex < mColNum && mStartRowIndex >= 0 && mStartRowIndex < mRowNum;
    }
}
