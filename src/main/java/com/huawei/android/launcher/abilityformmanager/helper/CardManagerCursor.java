/*
 * Tracks which cells of a rowCount by colCount grid are taken and finds the first free spot for a
 * card of a given span. setState marks a block as taken. checkCurrentLocationState scans forward
 * from a start cell, row by row, and on success stores the found row and column through setCursorX
 * and setCursorY. Finding a spot does not mark it; that takes a separate setState call.
 */
package com.huawei.android.launcher.abilityformmanager.helper;

import android.content.Context;

import com.huawei.android.launcher.abilityform.view.builder.helper.Cursor;

/**
 * set cursor state
 *
 */
public class CardManagerCursor extends Cursor {
    /**
     * Indexed [row][column]; false means the cell is free.
     */
    private boolean[][] mCursorState;

    private int mRowCount;

    /**
     * Constructor.
     *
     * @param context  context
     * @param colCount col
     * @param rowCount row
     */
    public CardManagerCursor(Context context, int colSpan, int rowSpan, int colCount,
                             int rowCount) {
        super(context, colSpan, rowSpan);
        mColumnCount = colCount;
        mRowCount = rowCount;
        mCursorState = new boolean[rowCount][colCount];
    }

    /**
     * colSpan is used as the start row, rowSpan as the start column, colSpanX as the width in
     * columns and rowSpanY as the height in rows. A block reaching past the grid throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setState(int colSpan, int rowSpan, int colSpanX, int rowSpanY) {
        // 给布局占用的格子置true，用于标识被选中状态
        for (int rowIndex = colSpan; rowIndex < colSpan + rowSpanY; rowIndex++) {
            for (int colIndex = rowSpan; colIndex < rowSpan + colSpanX; colIndex++) {
                mCursorState[rowIndex][colIndex] = true;
            }
        }
    }

    /**
     * check current location state
     *
     * @param rowPos  row position
     * @param colPos  col position
     * @param spanX   spanx
     * @param spany   spany
     * @return true if location is ok
     */
    public boolean checkCurrentLocationState(int rowPos, int colPos, int spanX, int spany) {
        // A span that would pass the last column wraps to column 0 of the next row. With 4
        // columns, spanX 2 and colPos 3, 3 + 2 > 4 moves the search to (rowPos + 1, 0). If spanX
        // exceeds the column count, every call wraps, so the row grows until the check below
        // returns false.
        if (colPos + spanX > mColumnCount) {
            rowPos++;
            colPos = 0;
        }
        if (rowPos + spany > mRowCount) {
            return false;
        }
        if (checkState(rowPos, colPos, spanX, spany)) {
            // The row goes to the cursor's X and the column to its Y.
            setCursorX(rowPos);
            setCursorY(colPos);
            return true;
        }
        // Each failure recurses one column to the right, so the call depth can reach the number of
        // cells scanned.
        return checkCurrentLocationState(rowPos, colPos + 1, spanX, spany);
    }

    private boolean checkState(int rowPos, int colPos, int spanX, int spanY) {
        // cursorState初始值为false，选中过后被置true
        // 逐格检查所需要的格子数,满足就返回true,不满足就接着找
        for (int rowNum = rowPos; rowNum < rowPos + spanY; rowNum++) {
            for (int colNum = colPos; colNum < colPos + spanX; colNum++) {
                if (mCursorState[rowNum][colNum]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * init cursor
     */
    public void initCursor() {
        // Resets the stored position to row 0, column 0 without clearing any marked cells.
        setCursorX(0);
        setCursorY(0);
    }
}
