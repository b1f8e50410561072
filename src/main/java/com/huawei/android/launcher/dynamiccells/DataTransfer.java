/*
 * Copies launcher favorites from the table of one grid size into the table of another. The
 * constructor builds both table names from a base name and the two cell sizes, and records whether
 * only the row count grows or only shrinks. transfer then empties the target table and copies rows
 * into it. The names and flags are static, so each new instance replaces what the static getters
 * report to the rest of the launcher.
 */
package com.huawei.android.launcher.dynamiccells;

import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.layout.LayoutUtil;

public class DataTransfer {
    private static String sFromTableName = "";

    private static String sToTableName = "";

    /**
     * Static: shared by every instance and overwritten by each constructor call.
     */
    private static boolean sIsSameCellAndLargeCellY = false;

    private static boolean sIsSameCellXAndSmallerCellY = false;

    private int mFromCellSizeX;

    private int mFromCellSizeY;

    private int mToCellSizeX;

    private int mToCellSizeY;

    public DataTransfer(String tableName , int fromCellSizeX, int fromCellSizeY, int toCellSizeX, int toCellSizeY) {
        this.mFromCellSizeX = fromCellSizeX;
        this.mFromCellSizeY = fromCellSizeY;
        this.mToCellSizeX = toCellSizeX;
        this.mToCellSizeY = toCellSizeY;
        DataTransfer.setFromTableName(LayoutUtil.toFavouriteTableName(tableName,this.mFromCellSizeX,
                this.mFromCellSizeY));
        DataTransfer.setToTableName( LayoutUtil.toFavouriteTableName(tableName,this.mToCellSizeX,
                this.mToCellSizeY)) ;

        // Example: 4x5 to 4x6 sets the first flag true and the second false; 4x6 to 4x5 does the
        // reverse. If the column counts differ, both flags are false.
        DataTransfer.setSameCellAndLargeCellY(mFromCellSizeX == mToCellSizeX && mFromCellSizeY < mToCellSizeY);
        DataTransfer.setSameCellXAndSmallerCellY(mFromCellSizeX == mToCellSizeX && mFromCellSizeY > mToCellSizeY);
    }

    public void transfer() {
        LauncherProvider launcherProvider = LauncherApplication.getActiveInstance().getLauncherProvider();
        // The target is cleared first so that after the copy it holds only rows from the source
        // table.
        launcherProvider.clearTable(getToTableName(), true);
        launcherProvider.transferData(getFromTableName(), getToTableName());
    }

    /**
     * True only when the changeCells query parameter is exactly "true". A null URI or a missing
     * parameter gives false.
     */
    public static boolean needCheckChangeCellsUri( Uri uri) {
        if (uri == null) {
            return false;
         }
         String isChanged = uri.getQueryParameter("changeCells");
         return TextUtils.equals("true", isChanged);
    }

    public static String getFromTableName() {
        return sFromTableName;
    }

    public static String getToTableName() {
        return sToTableName;
    }

    public static boolean isSameCellXAndLargeCellY() {
        return sIsSameCellAndLargeCellY;
    }

    public static boolean isSameCellXAndSmallerCellY() {
        return sIsSameCellXAndSmallerCellY;
    }

    private static void setFromTableName(String tableName ) {
        sFromTableName = tableName;
    }

    public static void setSameCellAndLargeCellY(boolean  changedCell) {
        sIsSameCellAndLargeCellY = changedCell;
    }

    public static void  setSameCellXAndSmallerCellY(boolean  changedCell) {
        sIsSameCellXAndSmallerCellY = changedCell;
    }

    private static void setToTableName(String tableName ) {
        sToTableName = tableName;
    }
}
