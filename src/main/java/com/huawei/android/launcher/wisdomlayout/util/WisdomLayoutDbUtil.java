/*
 * Replaces one launcher type's home-screen layout in the launcher database inside a single
 * SQLiteTransaction. dbUpdateWorkspaceScreenAndFavorite finds the favorites table and the
 * database, rebuilds the workspace_screens rows when screenCount is positive, then clears the
 * favorites rows and re-inserts them screen by screen, ending with a layout-switch operation
 * record. Both private helpers log and rethrow SQLException, so the public method's catch is
 * reached before commit and the commit call is skipped.
 */
package com.huawei.android.launcher.wisdomlayout.util;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.LauncherOpRecord.LauncherOpTypes;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.CustUtils;

import java.util.List;
import java.util.Locale;

/**
 * 智能布局更新数据库
 */
public class WisdomLayoutDbUtil {
    /**
     * 更新WorkspaceScreens表中的屏数据
     *
     * @param database 数据库
     * @param totalScreens 屏数
     * @param tableIndex 桌面类型
     */
    private static void dbUpdateWorkspaceScreens(SQLiteDatabase database, int totalScreens, int tableIndex) {
        try {
            // 删除表中的旧数据
            String[] deletedArgs = new String[]{String.valueOf(tableIndex)};
            // Only this launcher type's rows are deleted, so screens of other launcher types stay
            // as they are.
            database.delete("workspace_screens", "launcherType = ?", deletedArgs);
            Logger.info("WisdomLayoutDbUtil ",
                String.format(Locale.ENGLISH, "dbUpdateWorkspaceScreens screenSize:%d, launcherType:%d", totalScreens, tableIndex));

            // 添加并插入新数据
            for (int index = 0; index < totalScreens; index++) {
                ContentValues insData = new ContentValues();
                // _id and screenRank both take the loop index; for example, totalScreens 3 inserts
                // the rows (0,0), (1,1) and (2,2), all with the given launcherType.
                insData.put("_id", String.valueOf(index));
                insData.put("screenRank", index);
                insData.put("launcherType", tableIndex);
                DatabaseUtils.dbInsertAndCheck(database, "workspace_screens", null, insData);
            }
        } catch (SQLException exception) {
            Logger.err("WisdomLayoutDbUtil ", "dbUpdateWorkspaceScreens meets exception");
            // Rethrown so that the caller's transaction never reaches commit.
            throw exception;
        }
    }

    /**
     * 更新favorites表以及workspace_screens表
     *
     * @param screenItemList 不同屏对应的item值
     * @param screenCount 更新屏数（不大于0 不更新workspaceScreens）
     * @param launcherType 桌面类型
     */
    public static void dbUpdateWorkspaceScreenAndFavorite
        (List<List<ContentValues>> screenItemList, int screenCount, int launcherType) {
        String tableName = CustUtils.getFavoriteTableName(launcherType);
        SQLiteDatabase database = CustUtils.getLauncherDatabase();
        // On a missing database, an empty table name, or a null or empty item list, the method
        // logs and returns without writing anything.
        if (database == null || TextUtils.isEmpty(tableName) || CollectionUtil.isListEmpty(screenItemList)) {
            Logger.err("WisdomLayoutDbUtil ", "dbUpdateWorkspaceScreenAndFavorite fail for invalid param");
            return;
        }

        try (SQLiteTransaction transaction = new SQLiteTransaction(database)) {
            // A screenCount of zero or less leaves workspace_screens untouched, and only the
            // favorites rows are replaced.
            if (screenCount > 0) {
                // Both helpers get the transaction's database handle, so their writes belong to
                // the same transaction.
                dbUpdateWorkspaceScreens(transaction.getSqLiteDatabase(), screenCount, launcherType);
            }
            dbUpdateFavoriteItems(transaction.getSqLiteDatabase(), tableName, screenItemList);
            // Reached only when both helpers finished without an SQLException.
            transaction.commit();
        } catch (SQLException exception) {
            // The exception stops here: the caller gets no signal that the update failed, and
            // commit was not called.
            Logger.err("WisdomLayoutDbUtil ", "dbUpdateWorkspaceScreenAndFavorite meets exception.");
        }
    }

    /**
     * 更新Favorites表
     * @param database 数据库
     * @param tableName 表名
     * @param screenItemList 需要添加的内容
     * */
    private static void dbUpdateFavoriteItems(SQLiteDatabase database, String tableName,
        List<List<ContentValues>> screenItemList) {
        int itemListSize = screenItemList.size();
        try {
            String[] params = new String[]{String.valueOf(-101), String.valueOf(-100)};
            // First removes rows whose container is -101 or -100, then every row with a
            // non-negative container; rows with any other negative container are kept.
            database.delete(tableName, "container in (?, ?)", params);
            database.delete(tableName, "container >= 0", null);
            for (int screenIndex = 0; screenIndex < itemListSize; screenIndex++) {
                // Each inner list holds one screen's rows, which are inserted exactly as given, so
                // each ContentValues must already carry its own container and position fields.
                List<ContentValues> currentScreenData = screenItemList.get(screenIndex);
                Logger.info("WisdomLayoutDbUtil ",
                    String.format(Locale.ENGLISH, "dbUpdateFavoriteItems index:%d, size:%d", screenIndex, currentScreenData.size()));
                for (ContentValues value : currentScreenData) {
                    if (WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG) {
                        Logger.info("WisdomLayoutDbUtil ", "dbUpdateFavoriteItems value: " + value);
                    }
                    DatabaseUtils.dbInsertAndCheck(database, tableName, null, value);
                }
            }
            // Written once, after every insert; an SQLException thrown here also prevents the
            // commit.
            DatabaseUtils.dbInsertOpRecord(null, LauncherOpTypes.OP_SWITCH_LAYOUT, -1L);
        } catch (SQLException e) {
            Logger.err("WisdomLayoutDbUtil ", "dbUpdateFavoriteItems meets exception");
            throw e;
        }
    }
}
