package com.huawei.android.launcher.abilityform.view.builder.helper;

import android.content.Context;

/**
 * 卡片艺术字光标位置类
 * <p>
 * 封装了卡片向左累加的默认行为，子类可复写相应策略
 *
 */
public class GridPositionPointer extends Cursor {
    protected int mRowCount;

    /**
     * 当前列已放卡片中最宽的列跨度，换列时按它推进
     */
    private int mColumnSpan;

    public GridPositionPointer(Context context, int cursorX, int cursorY, int rowCount) {
        super(context, cursorX, cursorY);
        mRowCount = rowCount;
    }

    /**
     * Here X is bounded by mRowCount and Y advances on wrap, the reverse of Cursor. mColumnCount
     * plays no part in these overrides. A wrap moves Y past the widest card of the column.
     */
    @Override
    public void checkSucceedColumn(int spanY, int spanX) {
        // 卡片起始行超过总列数，需要记录进下一列 + 当前光标行置为0
        if (getCursorX() + spanX > mRowCount) {
            setCursorX(0);
            setCursorY(mCursorY + Math.max(mColumnSpan, spanY));
            mColumnSpan = 0;
        }
    }

    @Override
    public void updateCursorCommon(int spanY, int spanX) {
        // 累加当前光标的行，如果已经达到最大行，需记录进下一列 + 当前光标行置为0
        mColumnSpan = Math.max(mColumnSpan, spanY);
        mCursorX += spanX;
        if (mCursorX >= mRowCount) {
            setCursorX(0);
            setCursorY(mCursorY + mColumnSpan);
            mColumnSpan = 0;
        }
    }

    /**
     * Forces the next card into a fresh column even when rows remain in the current one.
     */
    public void updateCursorCommonWithNextColumn(int spanY) {
        // 累加行，同时当前列置0
        setCursorX(0);
        setCursorY(mCursorY + Math.max(mColumnSpan, spanY));
        mColumnSpan = 0;
    }
}
