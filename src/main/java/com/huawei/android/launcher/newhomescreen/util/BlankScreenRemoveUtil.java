/*
 * Removes empty desktop screens from the launcher database and then keeps the default home page on
 * the same screen. After an OTA upgrade it works on the workspace_screens table. It finds each
 * screen's id by its rank, deletes the rows of empty screens, renumbers the remaining ranks, and
 * looks up where the remembered home screen ended up. After a local backup it works on the
 * favorites table instead, shifting the screen numbers of desktop items down past each empty
 * screen. Both paths move the home page through resetDefaultScreen.
 */
package com.huawei.android.launcher.newhomescreen.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.CustUtils;
import com.huawei.launcher.cust.LauncherCustProvider;

import java.util.List;
import java.util.Locale;

/**
 * 移除空白屏幕工具类
 */
public class BlankScreenRemoveUtil {
    /**
     * OTA升级场景下，检测并移除空白屏幕
     *
     * @param db SQLiteDatabase
     * @param tableName 表名
     * @param launcherType int
     */
    public static void checkRemoveBlankScreens4Ota(SQLiteDatabase db, String tableName, int launcherType) {
        if (db == null || TextUtils.isEmpty(tableName)) {
            Logger.err("BlankScreenRemoveUtil ", "checkRemoveBlankScreens4Ota param error");
            return;
        }

        // The row count sets how many ranks the loop visits, so the ranks are expected to run 0 to
        // count-1.
        List<Long> screenIds = DatabaseHelper.dbGetAllScreenId(db, "workspace_screens", launcherType);
        if (CollectionUtil.isListEmpty(screenIds)) {
            return;
        }
        long screenCount = screenIds.size();
        long rank = 0L;
        // The home screen's id is captured before any deletion because ids survive renumbering and
        // ranks do not. Example: ranks 0, 1, 2 hold ids 5, 7, 9, and the home index is 2, so
        // homeScreenId is 9; if id 7 is empty it is deleted.
        long homeScreenId = getScreenIdByScreenRank(db, NewHomeScreenUtil.getHomeScreenIndex(), launcherType);
        // Deleting a row leaves the other rows' screenRank values unchanged until
        // updateWorkspaceScreenIndex runs, so each original rank is still looked up exactly once.
        while (rank < screenCount) {
            long screenId = getScreenIdByScreenRank(db, rank, launcherType);
            rank += 1;
            // -1 means no row has this rank, or the query failed, so the rank is skipped.
            if (screenId == -1L) {
                continue;
            }

            if (!LauncherCustProvider.dbIsDesktopScreenEmpty(db, tableName, screenId)) {
                continue;
            }
            // 如果是一个空白屏幕，则移除该空白屏幕
            deleteWorkspaceScreenByScreenId(db, screenId, launcherType);
        }
        // 整理workspace_screen 表，将screenRank整齐排列
        updateWorkspaceScreenIndex(db, launcherType);
        // After renumbering, the remembered id is found at its new rank: in the example above, a
        // home screen at rank 2 becomes rank 1. The lookup yields -1 when no row has that id, and
        // the default screen is then left as it is.
        int homeScreenRank = (int) getScreenRankByScreenId(db, homeScreenId, launcherType);

        Logger.info("BlankScreenRemoveUtil ", String.format(Locale.ENGLISH,
            "checkRemoveBlankScreens4Ota homeScreenRank:%d, homeScreenId:%d", homeScreenRank, homeScreenId));
        if (homeScreenRank >= 0) {
            resetDefaultScreen(homeScreenRank);
        }
    }

    /**
     * Each deletion runs in its own transaction, matched on both id and launcherType. An
     * SQLException is only logged, so the caller's loop goes on to the next rank.
     */
    private static void deleteWorkspaceScreenByScreenId(SQLiteDatabase db, long screenId, int launcherType) {
        if (db == null) {
            return;
        }
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            transaction.getSqLiteDatabase().delete("workspace_screens", "_id = ? and launcherType = ?",
                new String[] {String.valueOf(screenId), String.valueOf(launcherType)});
            transaction.commit();
        } catch (SQLException exception) {
            Logger.err("BlankScreenRemoveUtil ", "dbDeleteScreenByScreenId meets some exception.");
        }
    }

    /**
     * Reads the ids again after the deletions and writes each one's list position as its
     * screenRank, so the ranks become 0 to n-1 in the order dbGetAllScreenId returns them. All
     * updates share one transaction, and commit is reached only after every update has run without
     * an SQLException.
     */
    private static void updateWorkspaceScreenIndex(SQLiteDatabase db, int launcherType) {
        List<Long> screenIds = DatabaseHelper.dbGetAllScreenId(db, "workspace_screens", launcherType);
        if (CollectionUtil.isListEmpty(screenIds) || db == null) {
            return;
        }
        int count = screenIds.size();
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            for (int i = 0; i < count; i++) {
                long screenId = screenIds.get(i);
                ContentValues values = new ContentValues();
                values.put("screenRank", i);
                String[] whereArgs = new String[] {String.valueOf(screenId), String.valueOf(launcherType)};
                transaction.getSqLiteDatabase().update("workspace_screens", values,
                    "_id = ? and launcherType = ?", whereArgs);
            }
            transaction.commit();
        } catch (SQLException exception) {
            Logger.err("BlankScreenRemoveUtil ", "updateWorkspaceScreenIndex exception");
        }
    }

    /**
     * Returns the _id of the first row with this rank and launcher type, or -1 when no row matches
     * or the query throws an SQLException.
     */
    private static long getScreenIdByScreenRank(SQLiteDatabase db, long rank, int launcherType) {
        String[] id = {"_id"};
        String[] selections = new String[] {String.valueOf(rank), String.valueOf(launcherType)};
        long screenId = -1L;
        try (
                Cursor cursor = db.query("workspace_screens", id,
                    "screenRank = ? and launcherType = ?", selections, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                screenId = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } catch (SQLException exception) {
            Logger.err("BlankScreenRemoveUtil ", "getScreenIdByScreenRank error.");
        }
        return screenId;
    }

    /**
     * Inverse of getScreenIdByScreenRank: returns the screenRank of the row with this id and
     * launcher type, or -1 when it is absent or the query fails.
     */
    private static long getScreenRankByScreenId(SQLiteDatabase db, long screenId, int launcherType) {
        String[] id = {"screenRank"};
        String[] selections = new String[] {String.valueOf(screenId), String.valueOf(launcherType)};
        long screenRank = -1L;
        try (
                Cursor cursor = db.query("workspace_screens", id, "_id = ? and launcherType = ?",
                    selections, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                screenRank = cursor.getLong(cursor.getColumnIndex("screenRank"));
            }
        } catch (SQLException exception) {
            Logger.err("BlankScreenRemoveUtil ", "getScreenRankByScreenId error.");
        }
        return screenRank;
    }

    /**
     * The index is saved first, so it is stored even when no Launcher instance or workspace
     * exists. The live default page is changed only when both are present.
     */
    private static void resetDefaultScreen(int rank) {
        CustUtils.saveHomeScreenIndex(rank);
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        final GridPagedWorkspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }
        workspace.setDefaultPage(rank);
    }

    /**
     * 本地备份场景下，移除空白屏幕
     * favorites 表根据 container = -100 处理工作区数据
     *
     * @param db SQLiteDatabase
     * @param tableName 表名
     * @param launcherType int
     */
    public static void checkRemoveBlankScreens4Backup(SQLiteDatabase db, String tableName, int launcherType) {
        if (db == null || TextUtils.isEmpty(tableName)) {
            Logger.err("BlankScreenRemoveUtil ", "checkRemoveBlankScreens4Backup param error");
            return;
        }
        // Screens are visited from the highest number down to 0. Shifting the screens above a
        // removed one then never renumbers a screen still waiting to be checked. Example: screens
        // 0 to 3 where 1 and 2 are empty; removing 2 turns 3 into 2, then removing 1 turns that
        // into 1, leaving screens 0 and 1.
        long maxScreenId = DatabaseUtils.dbGetMaxScreenId(db, tableName);
        for (int screenId = (int) maxScreenId; screenId >= 0; screenId -= 1) {
            if (LauncherCustProvider.dbIsDesktopScreenEmpty(db, tableName, screenId)) {
                // 调整favorites 表中screen大于screenId的值
                if (updateFavoriteScreenId(db, tableName, screenId)) {
                    // The home index is read again for each removal, and it moves down one only
                    // when the home screen lay above the removed screen. A home screen equal to or
                    // below the removed one keeps its index.
                    int homeScreenRank = (int) NewHomeScreenUtil.getHomeScreenIndex();
                    if (homeScreenRank > screenId) {
                        homeScreenRank -= 1;
                        Logger.info("BlankScreenRemoveUtil ", String.format(Locale.ENGLISH,
                            "checkRemoveBlankScreens4Ota homeScreenRank:%d", homeScreenRank));
                        resetDefaultScreen(homeScreenRank);
                    }
                }
            }
        }
    }

    /**
     * Moves every desktop item (container -100) on a screen above row down by one screen, in a
     * single UPDATE statement. Returns true only when execSQL ran without an SQLException.
     */
    private static boolean updateFavoriteScreenId(SQLiteDatabase db, String tableName, int row) {
        if (db == null) {
            return false;
        }
        boolean resultFlag = false;
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(tableName)
            .append(" SET screen = (screen - 1) WHERE screen > ")
            .append(row).append(" AND container = -100");
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            transaction.getSqLiteDatabase().execSQL(sql.toString());
            resultFlag = true;
            transaction.commit();
        } catch (SQLException exception) {
            Logger.err("BlankScreenRemoveUtil ", "updateFavoriteScreenId error");
        }
        return resultFlag;
    }
}
