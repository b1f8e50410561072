/*
 * Tracks a grid fill position (X, Y). Cards stack along Y, bounded by the column count. When a
 * card does not fit, Y wraps to 0 and X moves on by the card's spanX. checkSucceedColumn wraps
 * before a card is placed, and updateCursorCommon advances after it is placed.
 */
package com.huawei.android.launcher.abilityform.view.builder.helper;

import android.content.Context;

/**
 * 卡片艺术字布局光标位置类
 * <p>
 * 封装了卡片向上累加的默认行为，子类可复写相应策略
 */
public class Cursor {
    protected int mCursorX = 0;

    protected int mCursorY = 0;

    protected int mColumnCount;

    public Cursor(Context context) {
        mColumnCount = FormCombinationLayoutUtils.getGridLayoutColumnCount(context);
    }

    public Cursor(Context context, int cursorX, int cursorY) {
        this(context);
        mCursorX = cursorX;
        mCursorY = cursorY;
    }

    /**
     * Example: column count 4, Y at 3, spanY 2 gives 3 + 2 > 4, so Y becomes 0 and X grows by
     * spanX. With spanY 1 the sum is 4, so the card stays where it is.
     */
    public void checkSucceedColumn(int spanY, int spanX) {
        // 卡片起始行超过总列数，需要记录进下一列 + 当前光标行置为0
        if (getCursorY() + spanY > mColumnCount) {
            setCursorY(0);
            setCursorX(mCursorX + spanX);
        }
    }

    public void updateCursorCommon(int spanY, int spanX) {
        // 累加当前光标的行，如果已经达到最大行，需记录进下一列 + 当前光标行置为0
        mCursorY += spanY;
        // This test uses >= because Y already points one past the placed card's end, so reaching
        // the count means the column is full.
        if (mCursorY >= mColumnCount) {
            setCursorY(0);
            setCursorX(mCursorX + spanX);
        }
    }

    public int getCursorX() {
        return mCursorX;
    }

    public void setCursorX(int cursorX) {
        mCursorX = cursorX;
    }

    public int getCursorY() {
        return mCursorY;
    }

    public void setCursorY(int cursorY) {
        mCursorY = cursorY;
    }

    public void setColumnCount(int columnCount) {
        mColumnCount = columnCount;
    }
}
