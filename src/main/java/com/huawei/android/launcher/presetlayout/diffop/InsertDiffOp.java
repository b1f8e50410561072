/*
 * Places an item into a stack container, the one set by setContainer, when its XML containerType
 * is -105. Any other type is returned unchanged. It looks up the stack's screen and counts the
 * stack's current children. It then moves the child at the last cellY down by one and gives that
 * freed cellY to the new item.
 */
package com.huawei.android.launcher.presetlayout.diffop;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.AttributeSet;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

public class InsertDiffOp extends BaseDiffOp {
    public InsertDiffOp(DatabaseHelper helper, SQLiteDatabase database, int launcherType) {
        super(helper, database, launcherType);
    }

    @Override
    public Optional<ContentValues> handleDiffOp(ContentValues values, AttributeSet attrs, int spanX,
                                                int spanY, long screenId) {
        if (values == null || attrs == null) {
            return Optional.empty();
        }
        // A missing containerType becomes -1, so the item is treated as not being in a stack.
        int containerType = DataProcessUtil.string2Int(LauncherProvider.getAttributeValue(
                attrs, "containerType"), -1);
        if (containerType == -105) {
            // Uses mContainer, so setContainer must have been called for this item first.
            if (!insertInfoInStack(values, mContainer)) {
                return Optional.empty();
            }
            Logger.info("InsertDiffOp", "handleDiffOp stack values:" + values);
            return Optional.of(values);
        }
        return Optional.of(values);
    }

    /**
     * Insert item values to stack, it will get the screen id of stack,
     * and then derive the item y position from the stack's child count.
     *
     * @param values the values will be add to stack
     * @param container the stack container id
     * @return true if add success, otherwise false
     */
    private boolean insertInfoInStack(ContentValues values, long container) {
        long stackFirstScreenId = getStackScreenId(container);
        // -1 means the stack row was not found or the lookup failed; values are then left
        // unplaced.
        if (stackFirstScreenId == -1L) {
            return false;
        }
        values.put("container", container);
        values.put("screen", stackFirstScreenId);
        values.put("cellX", 0);
        // The child count must be taken before the shift, because getStackCellY writes to the
        // table.
        int cellY = getStackCellY(container, getStackChildCount(container));
        values.put("cellY", cellY);
        return true;
    }

    /**
     * Counts every row whose container equals the stack id; a query error yields 0.
     */
    private int getStackChildCount(long container) {
        String sql = "select " + "_id" + " from "
                + mDataBaseHelper.getFavoriteTableName(mLauncherType)
                + " where " + "container" + " = " + container;
        int count = 0;
        try (Cursor cursor = mDatabase.rawQuery(sql, null)) {
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (SQLiteException e) {
            Logger.err("InsertDiffOp", "getStackChildCount error");
        }
        return count;
    }

    private int getStackCellY(long container, int count) {
        // An empty stack needs no shift, so the item goes at cellY 0.
        if (count == 0) {
            return 0;
        }
        String tableName = mDataBaseHelper.getFavoriteTableName(mLauncherType);
        ContentValues values = new ContentValues();
        values.put("cellY", count);
        // Example: three children at cellY 0, 1 and 2 give count 3. The row at cellY 2 moves to 3,
        // and the new item receives cellY 2.
        String[] args = new String[]{String.valueOf(count - 1), String.valueOf(container)};
        try (SQLiteTransaction transaction = new SQLiteTransaction(mDatabase)) {
            transaction.getSqLiteDatabase().update(tableName, values,
                    "cellY" + " = ? and "
                            + "container" + " = ?", args);
            transaction.commit();
        } catch (SQLException e) {
            Logger.err("InsertDiffOp", "getStackCellY meet error");
        }
        // count - 1 is returned even if the update failed and was only logged.
        return count - 1;
    }
}
