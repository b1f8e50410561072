/*
 * Moves launcher favorites rows from a table named for a source grid size into one named for a
 * target grid size, with both names built by LayoutUtil from one prefix. The constructor records
 * the sizes and names; transfer then clears the target, copies the rows and clears the source.
 * Source sizes and both table names are static, so the most recently constructed instance sets
 * them for every instance and for the static getters. Target sizes are kept per instance.
 */
package com.huawei.android.launcher.productive;

import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.productive.utils.PcDatabaseHelper;

public class PcDataTransfer {
    private static String sFromTableName = "";

    private static String sToTableName = "";

    /**
     * Default source grid of 7×5, kept until a constructor replaces it.
     */
    private static int sFromCellSizeX = 7;

    private static int sFromCellSizeY = 5;

    private int mToCellSizeX;

    private int mToCellSizeY;

    private PcDatabaseHelper mDatabaseHelper;

    public PcDataTransfer(String prefix, int fromCellSizeX, int fromCellSizeY, int toCellSizeX, int toCellSizeY,
            PcDatabaseHelper dbHelper) {
        setFromCellSizeX(fromCellSizeX);
        setFromCellSizeY(fromCellSizeY);
        mToCellSizeX = toCellSizeX;
        mToCellSizeY = toCellSizeY;
        mDatabaseHelper = dbHelper;
        // Reads the static source sizes that were just assigned above.
        setFromTableName(LayoutUtil.toFavouriteTableName(prefix, sFromCellSizeX, sFromCellSizeY));
        setToTableName(LayoutUtil.toFavouriteTableName(prefix, mToCellSizeX, mToCellSizeY));
    }

    /**
     * The target is emptied first so it ends up holding only the copied rows; the source is
     * cleared afterwards. A null helper makes this a no-op.
     */
    public void transfer() {
        if (mDatabaseHelper != null) {
            mDatabaseHelper.clearTable(sToTableName, true);
            mDatabaseHelper.transferData(sFromTableName, sToTableName);
            mDatabaseHelper.clearTable(sFromTableName, false);
        }
    }

    private static void setFromTableName(String tableName) {
        sFromTableName = tableName;
    }

    private static void setToTableName(String tableName) {
        sToTableName = tableName;
    }

    public static String getToTableName() {
        return sToTableName;
    }

    private static void setFromCellSizeX(int fromCellSizeX) {
        sFromCellSizeX = fromCellSizeX;
    }

    /**
     * return the cell number in x axis of the source table
     *
     * @return int cell number
     */
    public static int getFromCellSizeX() {
        return sFromCellSizeX;
    }

    private static void setFromCellSizeY(int fromCellSizeY) {
        sFromCellSizeY = fromCellSizeY;
    }

    /**
     * return the cell number in y axis of the source table
     *
     * @return int cell number
     */
    public static int getFromCellSizeY() {
        return sFromCellSizeY;
    }
}
