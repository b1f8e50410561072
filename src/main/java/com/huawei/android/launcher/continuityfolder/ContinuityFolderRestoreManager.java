/*
 * Carries continuity folders across a clone in two stages that share a temporary table named
 * "temp_continuity_folder_table" and a clone flag in SharedPreferences. saveContinuityFolderInfo
 * copies the qualifying rows of the current favorites table into the temp table and sets the flag.
 * restoreContinuityFolder runs only while that flag is set. It compares the temp rows with the
 * current table by appId, builds a FolderInfo for each folder that is missing, writes it to the
 * database and the in-memory model, and posts the workspace update to the LauncherModel handler.
 * It then drops the temp table and clears the flag, so the save must happen before the restore.
 */
package com.huawei.android.launcher.continuityfolder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.CustUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handle restore of continuity folder
 *
 */
public class ContinuityFolderRestoreManager {
    /**
     * Used for the clone flag, for building folder infos, for title lookups and for the database
     * write of each restored folder.
     */
    private Context mContext;

    /**
     * constructor
     *
     * @param context context
     */
    public ContinuityFolderRestoreManager(Context context) {
        this.mContext = context;
    }

    /**
     * restore continuity folder
     */
    public void restoreContinuityFolder() {
        // feature not support
        if (!Settings.isContinuityFolderEnabled()) {
            Logger.info("ContinuityFolderRestoreManager", "restoreContinuityFolder isContinuityFolderEnabled false!");
            return;
        }
        // clone flag in sharedPreference is false, no need to restore
        if (!ContinuityFolderCloneSpUtil.getCloneFlag(mContext)) {
            Logger.info("ContinuityFolderRestoreManager", "restoreContinuityFolder no clone flag!");
            return;
        }
        // get continuity folder info in temp table
        List<ContentValues> tempContinuityFolderList = getTempContinuityFolderList();
        if (tempContinuityFolderList.isEmpty()) {
            Logger.warn("ContinuityFolderRestoreManager",
                "restoreContinuityFolder temp ContinuityFolderList folder is empty!");
            return;
        }
        SQLiteDatabase db = CustUtils.getLauncherDatabase();
        String sqlTableName = getCurrentTableName("favorites");
        // This stays null when there is no database; filterExistContinuityFolder then treats every
        // temp row as missing and restores all of them.
        List<ContentValues> currentContinuityFolderList = null;
        if (db != null) {
            currentContinuityFolderList = queryContinuityFolderInfo(db, sqlTableName);
        }
        Launcher launcher = Launcher.getLauncher();
        // This check comes before any folder is created, so a launcher that is not ready causes no
        // writes, and the flag stays set for a retry.
        if (launcher == null || launcher.getWorkspace() == null
                || LauncherApplication.getActiveInstance().getModel() == null) {
            Logger.warn("ContinuityFolderRestoreManager", "restoreContinuityFolder launcher not ready!");
            return;
        }
        ArrayList<FolderInfo> continuityFolderInfos = new ArrayList<>(tempContinuityFolderList.size());
        // filter continuity folder that don't exist in current table, then restore to workspace
        for (ContentValues values : tempContinuityFolderList) {
            filterExistContinuityFolder(currentContinuityFolderList, values, continuityFolderInfos);
        }
        // The database and model writes have already happened inside createContinuityFolderInfo.
        // Only the workspace placement is deferred, and dropping the table and clearing the flag
        // afterwards makes the restore run once per clone.
        addContinuityFolderToWorkSpace(continuityFolderInfos);
        deleteTempContinuityFolderTable();
        // clear bool value in sharedPreference
        ContinuityFolderCloneSpUtil.clearCloneFlag(mContext);
    }

    /**
     * Adds the temp row to the result only when no current folder has the same appId. As a side
     * effect it registers each current folder it scans, up to the first match. For example, with
     * temp appId A and current rows [B, A], B and A are registered, a match is found, and nothing
     * is added.
     */
    private void filterExistContinuityFolder(List<ContentValues> continuityFolderList, ContentValues item,
                                             List<FolderInfo> filteredContinuityFolders) {
        // current continuity folder appId from temp table
        String cloneAppId = item.getAsString("appId");
        if (continuityFolderList == null || continuityFolderList.isEmpty()) {
            // no continuity folder in current database, add continuity folder that from temp table
            filteredContinuityFolders.add(createContinuityFolderInfo(item));
            return;
        }
        boolean isContainFolder = false;
        for (ContentValues values : continuityFolderList) {
            String appId = values.getAsString(
                    "appId");
            // save continuity folder id and title info
            saveContinuityFolderAppId(appId, values.getAsString("title"));
            // current continuity folder in temp table exist in current database, no restore
            if (cloneAppId.equals(appId)) {
                isContainFolder = true;
                break;
            }
        }
        // add continuity folder that exist in temp table but not exist in current database
        if (!isContainFolder) {
            filteredContinuityFolders.add(createContinuityFolderInfo(item));
        }
    }

    /**
     * Only non-empty ids that CloudFolderUtil accepts as continuity folder ids are registered in
     * ContinuityFolderConstant with their title.
     */
    private void saveContinuityFolderAppId(String appId, String title) {
        if (!TextUtils.isEmpty(appId) && CloudFolderUtil.isContinuityFolderId(appId)) {
            ContinuityFolderConstant.setContinutityFolderConfig(appId, title);
        }
    }

    /**
     * The launcher is checked again inside the runnable because it runs later on the model
     * handler. ContinuityFolderManager is initialised only after the folders have been placed.
     */
    private void addContinuityFolderToWorkSpace(final List<FolderInfo> folderInfos) {
        if (folderInfos.isEmpty()) {
            Logger.warn("ContinuityFolderRestoreManager", "addContinuityFolderToWorkSpace param is empty");
            return;
        }
        Runnable runnable = () -> {
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null && launcher.getWorkspace() != null) {
                launcher.getWorkspace().addedFolderInfoOnWorkSpace(folderInfos, true, "addContinuityFolder");
                ContinuityFolderManager.getInstance().init();
            }
        };
        // Add continuity folders to the Workspace.
        LauncherModel.getHandler().post(runnable);
    }

    /**
     * Returns null when the launcher, the values, the workspace or the model is absent; otherwise
     * the new folder is already stored in the database and registered in the model when it is
     * returned.
     */
    private FolderInfo createContinuityFolderInfo(ContentValues values) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || values == null) {
            Logger.warn("ContinuityFolderRestoreManager", "createContinuityFolderInfo fail, param is null");
            return null;
        }
        Workspace workspace = launcher.getWorkspace();
        LauncherModel launcherModel = LauncherApplication.getActiveInstance().getModel();
        if (workspace == null || launcherModel == null) {
            Logger.warn("ContinuityFolderRestoreManager", "createContinuityFolderInfo fail, workspace is null");
            return null;
        }
        int itemType = values.getAsInteger("itemType");
        ContinuityFolderInfo folderInfo = new ContinuityFolderInfo(mContext, itemType);
        // get continuity folder title from database
        String title = values.getAsString("title");
        String appId = values.getAsString("appId");
        // An empty stored title is rebuilt from the string tag mapped to the appId, so the
        // database row gets a non-empty title where that mapping exists.
        if (TextUtils.isEmpty(title)) {
            String stringTag = ContinuityFolderConstant.getStringTagById(appId);
            title = CloudFolderUtil.getDatabaseTitle(stringTag,
                    CloudFolderUtil.getContinuityFolderTitleByTag(mContext, stringTag));
        }
        folderInfo.setTitle(title);
        folderInfo.setAppId(appId);
        folderInfo.setItemType(values.getAsInteger("itemType"));
        folderInfo.setContainer(values.getAsLong("container"));
        // Puts the folder on the last screen in the background screen order; with three screens
        // this gives index 2.
        folderInfo.setScreenId(LauncherModel.getBgScreenOrder().size() - 1);
        saveContinuityFolderAppId(appId, title);
        // The database receives the title as stored before getTitle replaces it with the localized
        // one in memory.
        ModelWriter.addItemToDatabase(mContext, folderInfo, new GridCell(folderInfo.getContainer(),
            folderInfo.getScreenId(), folderInfo.getCellX(), folderInfo.getCellY()), false);
        // set the title that considers multi-language scenarios.
        folderInfo.setTitle(getTitle(appId, title));
        // The folder is keyed by getId() as read after the database insert.
        LauncherModel.getFolders().put(folderInfo.getId(), folderInfo);
        LauncherModel.getWorkspaceItems().add(folderInfo);
        folderInfo.setIsTitleSupportMutiLang(true);
        return folderInfo;
    }

    /**
     * get folder title in the current language
     *
     * @param appId folder appId
     * @param titleInfo the titleInfo from database
     * @return the title result
     */
    private String getTitle(String appId, String titleInfo) {
        // Picks the tag from the title, looks up its localized text and keeps the stored title if
        // the lookup returns empty. When the title has no markers, getTitleTag returns the whole
        // title, so the whole title is used as the tag; the appId fallback applies only when the
        // title itself is empty.
        String folderTitle = titleInfo;
        // Filter out the folder title
        String stringTag = getTitleTag(titleInfo, "@string/",
            "++++");
        if (TextUtils.isEmpty(stringTag)) {
            stringTag = ContinuityFolderConstant.getStringTagById(appId);
        }
        String title = CloudFolderUtil.getContinuityFolderTitleByTag(mContext, stringTag);
        if (!TextUtils.isEmpty(title)) {
            folderTitle = title;
        }
        return folderTitle;
    }

    /**
     * get title tag
     *
     * @param titleInfo titleInfo from database
     * @param startStr startStr
     * @param endStr endStr
     * @return the title tag result
     */
    private String getTitleTag(String titleInfo, String startStr, String endStr) {
        // Returns the text between startStr and endStr, or titleInfo unchanged when either marker
        // is absent or out of order. For "x@string/news++++", index1 is 1 and index2 is 13;
        // substring(1, 13) is "@string/news", and removing the 8-character prefix leaves "news".
        String titleTag = titleInfo;
        if (TextUtils.isEmpty(titleInfo) || TextUtils.isEmpty(startStr) || TextUtils.isEmpty(endStr)) {
            Logger.warn("ContinuityFolderRestoreManager", "param is empty");
            return titleTag;
        }
        int index1 = titleInfo.indexOf(startStr);
        int index2 = titleInfo.indexOf(endStr);
        if (index1 < 0 || index2 < 0) {
            Logger.warn("ContinuityFolderRestoreManager", "index out of range");
            return titleTag;
        } else if (index2 < index1) {
            Logger.warn("ContinuityFolderRestoreManager", "the endString is in front of the startString");
            return titleTag;
        } else if ((index2 - index1) < startStr.length()) {
            Logger.warn("ContinuityFolderRestoreManager", "the startString contains a part of endString");
            return titleTag;
        } else {
            String result = titleInfo.substring(index1, index2);
            titleTag = result.substring(startStr.length());
        }
        return titleTag;
    }

    /**
     * backup continuity folder
     *
     * @param helper DatabaseHelper
     */
    public static void saveContinuityFolderInfo(DatabaseHelper helper) {
        // A null helper does nothing.
        if (helper == null) {
            return;
        }
        String sqlTableName = getCurrentTableName("favorites");
        SQLiteDatabase db = helper.getWritableDatabase();
        List<ContentValues> continuityFolderList = queryContinuityFolderInfo(db, sqlTableName);
        // When no continuity folder exists, no temp table is created and the clone flag is left as
        // it was.
        if (!continuityFolderList.isEmpty()) {
            String tableName = "temp_continuity_folder_table";
            helper.createNormalFavoriteTableDynamic(db, tableName);
            // back up continuity folder info in temp table sync
            for (ContentValues contentValues : continuityFolderList) {
                // Rows are inserted one at a time with their ContentValues unchanged, keeping
                // every column of the favorites row.
                DatabaseUtils.dbInsertAndCheck(db, tableName, null, contentValues);
            }
            // save clone flag in sharedPreference
            ContinuityFolderCloneSpUtil.saveCloneFlag(LauncherApplication.getActiveInstance());
        }
    }

    /**
     * get continuity folder from database
     *
     * @param db sqlite database
     * @param tableName table name to be queried
     * @return list of continuity folder values
     */
    public static List<ContentValues> queryContinuityFolderInfo(SQLiteDatabase db, String tableName) {
        // Returns the rows whose container column equals -100 and whose appId CloudFolderUtil
        // accepts as a continuity folder id. The initial capacity of 8 is only a sizing hint.
        List<ContentValues> folderInfoList = new ArrayList<>(8);
        if (db == null || TextUtils.isEmpty(tableName)) {
            Logger.warn("ContinuityFolderRestoreManager", "queryContinuityFolderInfo param is null");
            return folderInfoList;
        }
        String[] continuityFolderSelectionArgs = {"-100"};
        try (Cursor cursor = db.query(tableName, null, "container"
                + "= ?", continuityFolderSelectionArgs, null, null, null,
                null)) {
            if (cursor == null || cursor.getCount() == 0) {
                Logger.info("ContinuityFolderRestoreManager", "no continuity folder");
                return folderInfoList;
            }
            // cursor value to ContentValues
            while (cursor.moveToNext()) {
                ContentValues values = LauncherProvider.cursorToContentValues(cursor);
                String appId = values.getAsString("appId");
                if (!TextUtils.isEmpty(appId) && CloudFolderUtil.isContinuityFolderId(appId)) {
                    folderInfoList.add(values);
                }
            }
        } catch (SQLException e) {
            Logger.err("ContinuityFolderRestoreManager", "queryContinuityFolderInfo fail");
        }
        return folderInfoList;
    }

    /**
     * Reads every row of the temp table without filtering, because saveContinuityFolderInfo
     * filtered the rows before storing them.
     */
    private static List<ContentValues> getTempContinuityFolderList() {
        List<ContentValues> folderInfoList = new ArrayList<>(8);
        SQLiteDatabase db = CustUtils.getLauncherDatabase();
        if (db == null) {
            Logger.warn("ContinuityFolderRestoreManager", "getTempContinuityFolderList db is null");
            return folderInfoList;
        }
        String tableName = "temp_continuity_folder_table";
        try (Cursor cursor = db.query(tableName, null, null, null, null, null, null,
                null)) {
            if (cursor == null || cursor.getCount() == 0) {
                Logger.info("ContinuityFolderRestoreManager", "no continuity folder info");
                return folderInfoList;
            }
            // cursor value to ContentValues
            while (cursor.moveToNext()) {
                folderInfoList.add(LauncherProvider.cursorToContentValues(cursor));
            }
        } catch (SQLException e) {
            Logger.err("ContinuityFolderRestoreManager", "getTempContinuityFolderList fail");
        }
        return folderInfoList;
    }

    private static void deleteTempContinuityFolderTable() {
        SQLiteDatabase db = CustUtils.getLauncherDatabase();
        if (db == null) {
            Logger.warn("ContinuityFolderRestoreManager", "deleteTempContinuityFolderTable db is null");
            return;
        }
        // The drop runs in an SQLiteTransaction that try-with-resources closes; commit is called
        // before that close. A failure is logged and the table is left in place.
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            String tableName = "temp_continuity_folder_table";
            SQLiteDatabase sqLiteDatabase = transaction.getSqLiteDatabase();
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
            transaction.commit();
        } catch (SQLException e) {
            Logger.warn("ContinuityFolderRestoreManager", "deleteTempContinuityFolderTable." + " Failed.");
        }
    }

    /**
     * get current table name.
     *
     * @param tableNamePattern TableName Prefix
     * @return string current table name
     */
    public static String getCurrentTableName(String tableNamePattern) {
        // Builds the table name from the column and row counts of the default layout. If
        // layoutArray[index] is {4, 6}, "favorites" becomes "favorites4x6".
        int defaultLayoutOrder = Settings.getDefaultDesktopLayoutCell("DEFAULT_DESKTOP_LAYOUT_INDEX");
        int[][] layoutArray = LayoutUtil.prepareCellsData(Settings.getDesktopLayoutCells());
        int numCols = layoutArray[defaultLayoutOrder][0];
        int numRows = layoutArray[defaultLayoutOrder][1];
        String tableNameSuffix = numCols + "x" + numRows;
        return tableNamePattern + tableNameSuffix;
    }

    /**
     * get vacant cell in cell layout
     *
     * @param cellLayout the desktop cell layout
     * @param isVertical true indicates vertical, false indicates horizontal
     * @param targetCell the target cell
     * @return true if get vacant cell successfully
     */
    public static boolean getVacantCell(CellLayout cellLayout, boolean isVertical, int[] targetCell) {
        // Looks for a free 1x1 cell, writes it into targetCell and passes the negation of
        // isVertical to CellLayout.getVacantCell. A null layout returns false.
        if (cellLayout == null) {
            Logger.err("ContinuityFolderRestoreManager", " targetCellLayout is null");
            return false;
        }
        return cellLayout.getVacantCell(targetCell, new Spans(1, 1), !isVertical);
    }
}
