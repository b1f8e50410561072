package com.huawei.android.launcher.common.ui.component.cardgridcontainer;

/**
 * Represent the position of the Card, which indicates the row and column occupied by the card in the card list.
 */
public class CardGridCell {
    /**
     * Used when the lookup has no cell for a position. It sits at row 0, column 0 with zero spans,
     * so it never raises the total span count.
     */
    public static final CardGridCell INVALID_CARD_GRID_CELL = new CardGridCell(0, 0, 0, 0);

    private int mSpanRow;

    private int mSpanColumn;

    private int mCellRow;

    private int mCellColumn;

    /**
     * create CardGridCell
     *
     * @param cellRow    card the row in the card list, starting from zero
     * @param spanRow    the number of rows occupied by the card
     * @param cellColumn card the column in the card list, starting from zero
     * @param spanColumn the number of columns occupied by the card
     */
    public CardGridCell(int cellRow, int spanRow, int cellColumn, int spanColumn) {
        this.mCellRow = cellRow;
        this.mSpanRow = spanRow;
        this.mCellColumn = cellColumn;
        this.mSpanColumn = spanColumn;
    }

    public int getSpanColumn() {
        return mSpanColumn;
    }

    public int getSpanRow() {
        return mSpanRow;
    }

    public int getCellRow() {
        return mCellRow;
    }

    public int getCellColumn() {
        return mCellColumn;
    }
}
