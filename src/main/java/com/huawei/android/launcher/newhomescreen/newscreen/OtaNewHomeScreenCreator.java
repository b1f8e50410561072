/*
 * Adds one workspace screen for a launcher type at the home-screen rank and returns its id, or -1
 * when nothing could be added. generateNewHomeScreen first checks the screen count against the
 * workspace maximum. It then shifts existing ranks with moveScreenOrder, draws a fresh id from
 * DatabaseHelper and inserts the row through addNewScreen. If that fresh id already holds desktop
 * items in the favorites table, the id gets its own row at the end and a second id is drawn.
 * restoreScreenOrder is called when either insert fails after the shift.
 */
package com.huawei.android.launcher.newhomescreen.newscreen;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenUtil;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.LauncherCustProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class OtaNewHomeScreenCreator {
    private SQLiteDatabase mSQLiteDatabase;

    private DatabaseHelper mDatabaseHelper;

    public OtaNewHomeScreenCreator(SQLiteDatabase db, DatabaseHelper databaseHelper) {
        mSQLiteDatabase = db;
        mDatabaseHelper = databaseHelper;
    }

    /**
     * 生成一个沧海镜桌面.
     *
     * @param launcherType launcherType
     * @return int 返回桌面的id
     */
    public int generateNewHomeScreen(int launcherType) {
        // Screen ids already in workspace_screens for this launcher type, used here only for their
        // count and for logging.
        List<Long> allWorkspaceScreens =
                DatabaseHelper.dbGetAllScreenId(mSQLiteDatabase, "workspace_screens",
                        launcherType);

        int allSize = allWorkspaceScreens.size();

        // At or above the limit nothing is written. For example, with a maximum of 9 and 9
        // screens, -1 returns before any rank shifts.
        if (allSize >= GridPagedWorkspace.getMaxScreen()) {
            return -1;
        }

        Logger.info("OtaNewHomeScreenCreator",
            String.format(Locale.ROOT, "generateNewHomeScreen allWorkspaceScreens:%s ",
                Arrays.toString(allWorkspaceScreens.toArray())));
        String favoriteTableName = mDatabaseHelper.getFavoriteTableName(launcherType);
        // Distinct screen ids that have rows with container -100 in this launcher type's favorites
        // table.
        List<Long> allFavoriteScreens = getFavoriteScreens(favoriteTableName);

        Logger.info("OtaNewHomeScreenCreator",
            String.format(Locale.ROOT, "generateNewHomeScreen allFavoriteScreens:%s ",
                Arrays.toString(allFavoriteScreens.toArray())));

        long homeScreenRank = NewHomeScreenUtil.getHomeScreenIndex();

        // Opens a slot at the home rank before inserting. For example, with home rank 1, ranks
        // 0,1,2 become 0,2,3 and the new screen takes 1. The shift is committed on its own, so a
        // later insert failure moves the ranks back before returning -1.
        if (!moveScreenOrder((int) homeScreenRank, launcherType)) {
            return -1;
        }
        long newScreenId = mDatabaseHelper.generateNewScreenId();

        // A fresh id that already owns non-empty desktop rows keeps those rows as a screen of its
        // own, at rank allSize + 1. For example, with 4 existing screens it gets rank 5, and
        // another id is drawn for the home screen.
        if (allFavoriteScreens.contains(newScreenId)
                && !LauncherCustProvider.dbIsDesktopScreenEmpty(mSQLiteDatabase, favoriteTableName, newScreenId)) {

            Logger.info("OtaNewHomeScreenCreator",
                String.format(Locale.ROOT, "generateNewHomeScreen newScreenId:%d is exist in favorite table",
                    newScreenId));
            allSize += 1;
            if (!addNewScreen(newScreenId, allSize, launcherType)) {
                restoreScreenOrder(homeScreenRank, launcherType);
                return -1;
            }

            // The replacement id is used without repeating the favorites check.
            newScreenId = mDatabaseHelper.generateNewScreenId();
        }

        Logger.info("OtaNewHomeScreenCreator",
            String.format(Locale.ROOT, "generateNewHomeScreen homeScreenRank:%d, newScreenId:%d", homeScreenRank,
                newScreenId));
        if (!addNewScreen(newScreenId, homeScreenRank, launcherType)) {
            restoreScreenOrder(homeScreenRank, launcherType);
            return -1;
        }

        // The long id is narrowed to int for callers.
        return (int) newScreenId;
    }

    /**
     * The shift runs in its own transaction and is committed before any insert. A SQLException
     * leaves the result false, and the caller then returns -1 without inserting.
     */
    private boolean moveScreenOrder(long otaHomeScreenRank, int launcherType) {
        String sql =
                "UPDATE " + "workspace_screens" + " " + "SET " + "screenRank" + " = ("
                        + "screenRank" + " + 1) " + "WHERE " + "screenRank" + " >= " + otaHomeScreenRank
                        + " AND " + "launcherType" + " = " + launcherType;
        // Checked after the SQL text is built but before any transaction opens.
        if (mSQLiteDatabase == null) {
            Logger.err("OtaNewHomeScreenCreator", "moveScreenOrder mDb is null");
            return false;
        }
        boolean addScreenSuccess = false;
        try (SQLiteTransaction transaction = new SQLiteTransaction(mSQLiteDatabase)) {
            transaction.getSqLiteDatabase().execSQL(sql);
            addScreenSuccess = true;
            transaction.commit();
        } catch (SQLException e) {
            Logger.err("OtaNewHomeScreenCreator", "moveScreenOrder meet error");
        }
        return addScreenSuccess;
    }

    /**
     * Decrements screenRank for every screen of this launcher type after the given rank.
     */
    private void restoreScreenOrder(long otaHomeScreenRank, int launcherType) {
        String sql = "UPDATE workspace_screens SET screenRank = (screenRank - 1) "
                + "WHERE screenRank > ? AND launcherType = ?";
        // Failures are only logged, so the caller still returns -1 even if the ranks stay shifted.
        try (SQLiteTransaction transaction = new SQLiteTransaction(mSQLiteDatabase)) {
            transaction.getSqLiteDatabase().execSQL(sql, new Object[] {otaHomeScreenRank, launcherType});
            transaction.commit();
        } catch (SQLException e) {
            Logger.err("OtaNewHomeScreenCreator", "restoreScreenOrder meet error");
        }
    }

    private List<Long> getFavoriteScreens(String tableName) {
        List<Long> allFavoriteScreens = new ArrayList<>(8);
        String dbHasScreenSql = "container = ?";
        // The distinct query returns each screen id once, however many items sit on that screen.
        try (Cursor cursor = mSQLiteDatabase.query(true, tableName, new String[]{"screen"}, dbHasScreenSql,
                new String[]{String.valueOf(-100)}, null, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    allFavoriteScreens.add(cursor.getLong(0));
                }
            }
        } catch (SQLException e) {
            Logger.err("OtaNewHomeScreenCreator", "getFavoriteScreens meet error");
        }
        return allFavoriteScreens;
    }

    private boolean addNewScreen(long newScreenId, long homeScreenRank, int launcherType) {
        ContentValues values = new ContentValues();
        // The id is stored as a string value; the rank and type are stored as numbers.
        values.put("_id", String.valueOf(newScreenId));
        values.put("screenRank", homeScreenRank);
        values.put("launcherType", launcherType);
        long inserted =
                DatabaseUtils.dbInsertAndCheck(mSQLiteDatabase, "workspace_screens", null,
                    values);
        // dbInsertAndCheck signals failure with a negative row id; the max screen id is then left
        // unchanged.
        if (inserted < 0) {
            return false;
        }
        // Reached only after a successful insert, so updateMaxScreenId sees ids that really have a
        // screen row.
        mDatabaseHelper.updateMaxScreenId(newScreenId);
        return true;
    }
}
