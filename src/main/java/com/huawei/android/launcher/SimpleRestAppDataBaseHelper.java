/*
 * Carries launcher layout data between stored rows and in-memory items through the context's
 * content resolver and a raw launcher database. One path copies screen, cell, container and item
 * type from rows at the uni-home database URI onto matching ShortcutInfo objects. The other
 * methods only read: ordered screen ids, folder titles, and FolderInfo objects for folders that
 * hold items. The only shared state is the context. No call order is needed between the methods.
 */
package com.huawei.android.launcher;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.CustUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The public methods that use the context do nothing when it is null. updateItemInfo returns
 * without changes, and the list methods return an empty list.
 */
public class SimpleRestAppDataBaseHelper {
    private static final String TAG = "SimpleRestAppDataBaseHelper ";
    private Context mContext;

    public SimpleRestAppDataBaseHelper(Context context) {
        mContext = context;
    }

    /**
     * Updates the given items in place and returns nothing. Items lacking an intent, an intent URI
     * or a user are never touched.
     */
    public void updateItemInfo(List<ShortcutInfo> simpleAllApps) {
        if (mContext == null || simpleAllApps == null || simpleAllApps.isEmpty()) {
            return;
        }

        // Each key is the intent URI followed by the user's serial number, so a URI U with serial
        // 10 becomes "U10". A later item with the same key replaces an earlier one, so only the
        // last is updated.
        Map<String, ShortcutInfo> appsMap = new HashMap<>(32);
        UserManagerCompat userManager = UserManagerCompat.getInstance(mContext);
        for (ShortcutInfo si : simpleAllApps) {
            Intent intent = si.mIntent;
            if (intent == null || intent.toUri(0) == null || si.getUser() == null) {
                continue;
            }
            appsMap.put(intent.toUri(0) + userManager.getSerialNumberForUser(si.getUser()), si);
        }
        ContentResolver cr = mContext.getContentResolver();
        // The query has no projection, selection or sort, so every row is scanned.
        // Try-with-resources closes the cursor on every exit.
        try (Cursor cursor = cr.query(ModelWriter.getUniHomeDatabaseUri(), null, null, null, null)) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int profileId = cursor.getInt(cursor.getColumnIndex("profileId"));
                // The row key is built the same way from the stored intent and profileId. A row
                // therefore matches only when its profileId equals the user serial used for the
                // map. Rows without a match are skipped.
                ShortcutInfo info = appsMap.get(cursor.getString(cursor.getColumnIndex("intent")) + profileId);
                if (info != null) {
                    info.setScreenId(cursor.getInt(cursor.getColumnIndex("screen")));
                    info.setCellX(cursor.getInt(cursor.getColumnIndex("cellX")));
                    info.setCellY(cursor.getInt(cursor.getColumnIndex("cellY")));
                    info.setContainer(cursor.getInt(cursor.getColumnIndex("container")));
                    info.setItemType(cursor.getInt(cursor.getColumnIndex("itemType")));
                    Logger.info(TAG, "info = " + info.toString() +
                            " X = " + info.getCellX() +
                            " Y = " + info.getCellY() +
                            " ScreenId = " + info.getScreenId() +
                            " Container = " + info.getContainer() +
                            " getItemType = " + info.getItemType() +
                            " getIntent.toUri = " + info.mIntent.toUri(0) +
                            " prfileId = " + profileId);
                }
            }
        } catch (SQLiteException e) {
            // The exception is logged and swallowed. Items updated before the failure keep their
            // new values.
            Logger.info(TAG, "updateItemInfo. Database error.");
        }
    }

    /**
     * Returns the _id of each workspace screen whose launcherType is 1, in ascending screenRank
     * order.
     */
    public List<Long> getUniHomeScreenOrder() {
        List<Long> screenList = new ArrayList<>(8);
        if (mContext == null) {
            return screenList;
        }
        ContentResolver cr = mContext.getContentResolver();
        try (Cursor cursor = cr.query(LauncherSettings.WorkspaceScreens.CONTENT_URI, null,
                "launcherType = ?", new String[] {String.valueOf(1)},
                "screenRank")) {
            if (cursor == null) {
                return screenList;
            }
            while (cursor.moveToNext()) {
                // The id is read as an int and widened to long.
                screenList.add((long) cursor.getInt(cursor.getColumnIndex("_id")));
            }
        } catch (SQLiteException e) {
            Logger.info(TAG, "getUiHomeScreenOrder. Database error.");
        }
        return screenList;
    }

    /**
     * Collects folder titles from the content URI using the item-type filter below. Null titles
     * are dropped, and duplicate titles are kept.
     */
    public List<String> getSimpleHomeFolderTitles() {
        List<String> titleList = new ArrayList<>(8);
        if (mContext == null) {
            return titleList;
        }
        ContentResolver cr = mContext.getContentResolver();
        try (Cursor cursor = cr.query(ModelWriter.getContentUri(), null,
                getFolderTypeSelection(), null, null)) {
            if (cursor == null) {
                return titleList;
            }
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                if (title != null) {
                    titleList.add(title);
                }
            }
        } catch (SQLiteException e) {
            Logger.info(TAG, "getSimpleHomeFolderTitles. Database error.");
        }
        return titleList;
    }

    /**
     * Produces the selection "itemType in('2','3')".
     */
    private String getFolderTypeSelection() {
        return "itemType in('" + TextUtils.join("','", Arrays.asList(String.valueOf(2),
                String.valueOf(3))) + "')";
    }

    /**
     * A null screen lists matching folders on every screen; a non-null screen restricts them to
     * that screen. Continuity folders are left out, and a database error yields whatever was read
     * so far.
     */
    public List<FolderInfo> getUniHomeFolders(Integer container, Long screen) {
        List<FolderInfo> apps = new ArrayList<>(8);
        // The database is fetched before the context check, so it is looked up even when the
        // context is null.
        SQLiteDatabase database = CustUtils.getLauncherDatabase();
        if (mContext == null || database == null) {
            return apps;
        }
        String sql = createSqlString4GetUniHomeFolders(container, screen);
        try (Cursor c = database.rawQuery(sql, null)) {
            // Checking c for null inside the loop turns a null cursor into an empty result.
            while (c != null && c.moveToNext()) {
                String appId = c.getString(c.getColumnIndex("appId"));
                if (CloudFolderUtil.isContinuityFolderId(appId)) {
                    Logger.info(TAG, String.format(Locale.ENGLISH, "simple mode not support continuity folder, no need sync folder(%s)",
                            appId));
                    continue;
                }
                FolderInfo fi = new FolderInfo();
                fi.setId(c.getLong(c.getColumnIndex("_id")));
                fi.setTitle(c.getString(c.getColumnIndex("title")));
                fi.setItemType(c.getInt(c.getColumnIndex("itemType")));
                // Runs right after the stored type is set, so a remapped type overrides the column
                // value.
                updateFolderType(fi);
                fi.setCellX(c.getInt(c.getColumnIndex("cellX")));
                fi.setCellY(c.getInt(c.getColumnIndex("cellY")));
                fi.setScreenId(c.getInt(c.getColumnIndex("screen")));
                fi.setIsNewInstalled(c.getInt(c.getColumnIndex("isNewInstalled")));
                apps.add(fi);
            }
        } catch (SQLiteException e) {
            Logger.info(TAG, "getUiHomeFolders. Database error.");
        }
        return apps;
    }

    /**
     * A null folder is ignored. Outside the listed case, the item type stays as read.
     */
    private void updateFolderType(FolderInfo folderInfo) {
        if (folderInfo == null) {
            return;
        }
        // In launcher type 5, item types 10 and 3 are shown as plain folders (type 2)
        if (LauncherApplication.getLauncherPolicy().getLauncherType() == 5
                && (folderInfo.getItemType() == 10
                || folderInfo.getItemType() == 3)
        ) {
            folderInfo.setItemType(2);
        }
    }

    /**
     * Builds the folder query against the table named by the calculator for argument 1. The
     * subquery keeps only rows whose _id is the container of some row with a positive container
     * and an itemType other than 10000. For example, container 5 and screen 3 give "WHERE
     * container = 5 AND screen = 3 AND _id IN (...)".
     */
    private String createSqlString4GetUniHomeFolders(Integer container, Long screen) {
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(mContext);
        String tableName = cellNumCalculator.getFavoriteTableName(1);
        if (screen == null) {
            // A null container becomes "container = null", which no row satisfies, so the result
            // is empty.
            return "SELECT * FROM " + tableName
                    + " WHERE container = " + container
                    + " AND _id IN " + "(SELECT container FROM " + tableName
                    + " WHERE container > 0 AND itemType != " + 10000
                    + ")";
        } else {
            return "SELECT * FROM " + tableName
                    + " WHERE container = " + container
                    + " AND screen = " + screen
                    + " AND _id IN " + "(SELECT container FROM " + tableName
                    + " WHERE container > 0 AND itemType != " + 10000
                    + ")";
        }
    }
}
