/*
 * Finishes a launcher backup restore or clone after the backed-up tables have been copied in under
 * "temp_" names listed in BackupRecoverStartMethodImpl.sTempTables. doBusiness fetches the running
 * provider and runs backupRecoverComplement, which does every step in a fixed order. It drops the
 * current tables that the backup replaces and renames the temp tables into their place. It then
 * reloads settings and adapts each restored layout to this device's grid sizes, converting cell
 * data when no grid matches. It then re-allocates widget ids for restored desktop widgets, and
 * ends by releasing through LauncherDataRecover.
 */
package com.huawei.android.launcher.utils.backuprecover;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.LauncherAppWidgetHost;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherDataRecover;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.abilityform.AbilityFormCloneManager;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.cloneapp.CloneDeduplicateManager;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutUtils;
import com.huawei.android.launcher.download.HwCloudBackupDownloadModel;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamiccells.DataTransfer;
import com.huawei.android.launcher.dynamiccells.RestoreData;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.wisdomlayout.original.WisdomBackup;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Runs as a provider call task; it keeps no state of its own beyond one call and reads the
 * temp-table list that the start step fills.
 */
class BackupRecoverCompleteMethodImpl implements ICallMethodTask {
    /**
     * Records which of the three layout families (unified favorites, drawer, simple) the backup
     * carried a temp table for; deleting, renaming follow-ups, settings export and cell conversion
     * all key off these flags.
     */
    private static class Config {
        private boolean mIsExistDrawerTable;

        private boolean mIsExistUniTable;

        private boolean mIsExistNewSimpleTable;

        Config(boolean isExistDrawerTable, boolean isExistUniTable, boolean isExistNewSimpleTable) {
            this.mIsExistDrawerTable = isExistDrawerTable;
            this.mIsExistUniTable = isExistUniTable;
            this.mIsExistNewSimpleTable = isExistNewSimpleTable;
        }
    }

    /**
     * Returns an empty Bundle when no provider is available and null after a completed restore, so
     * callers can't tell success from a skipped run by the result alone.
     */
    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams callMethodParams) {
        if (LauncherApplication.getActiveInstance() == null
            || LauncherApplication.getActiveInstance().getLauncherProvider() == null) {
            Logger.warn("BackupRecoverCompleteMethodImpl ", "checkPermission's input parameters occurs null exception");
            return new Bundle();
        }

        LauncherProvider launcherProvider = LauncherApplication.getActiveInstance().getLauncherProvider();
        backupRecoverComplement(launcherProvider, launcherProvider.getDatabaseHelper(), launcherProvider.getSettings());
        return null;
    }

    private void backupRecoverComplement(ContentProvider contentProvider, DatabaseHelper databaseHelper,
        Settings settings) {
        if (!isInputParameterOk(contentProvider, databaseHelper, settings)) {
            return;
        }

        Logger.info("BackupRecoverCompleteMethodImpl ", "backupRecoverComplement start ");
        ProviderCallUtils.setIsCallRecovering(true);
        LauncherApplication application = LauncherApplication.getActiveInstance();
        // The activity is finished only for a local clone; during a cloud backup download it is
        // left running.
        if (application != null && !HwCloudBackupDownloadModel.isInCloudBackup(LauncherApplication.getActiveInstance())) {
            Logger.info("BackupRecoverCompleteMethodImpl ", " backupRecover, need finish activity");
            application.finishActivity();
        }

        int launcherType = Settings.getLauncherType();
        // Computed before any table is dropped or renamed, so it sees the device's tables as they
        // were before the restore; it is used at the end by backupRecoverAddWidget.
        boolean isNeedAddWidget = BackupRecoverWidgetHelper.queryIsNeedAddWidget(launcherType, databaseHelper);
        String phoneCells = Settings.getDesktopLayoutCells();
        Logger.info("BackupRecoverCompleteMethodImpl ",
            String.format(Locale.ENGLISH, "backupRecoverComplement launcherType=%d isNeedAdd=%b phoneCells=%s",
                launcherType, isNeedAddWidget, phoneCells));

        // Also runs against the pre-restore tables, for the same reason as the query above.
        BackupRecoverWidgetHelper.queryExitWidget(launcherType, databaseHelper);

        // Each flag is true when some entry of sTempTables starts with "temp_" plus the name, e.g.
        // "temp_drawer_favorites".
        boolean isExistDrawerTable = isExistTable("drawer_favorites");
        boolean isExistUniTable = isExistTable("favorites");
        boolean isExistNewSimpleTable = isExistTable("simple_favorites");
        Config config = new Config(isExistDrawerTable, isExistUniTable, isExistNewSimpleTable);

        // getSupportTables supplies the full list of tables this launcher can restore; it is
        // reused later for widget id allocation and ability-form cloning.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ArrayList<String> tableNames = RestoreData.getInstance().getSupportTables();
        // Must run before the renames: SQLite refuses to rename a table onto a name that still
        // exists, so leaving an old table in place would leave its temp copy unrenamed.
        deleteTable(db, tableNames, config);
        // Dropped unconditionally; if the backup carried temp_workspace_screens the rename below
        // brings it back, otherwise the block below creates an empty one.
        databaseHelper.deleteTable("workspace_screens");

        Logger.ii("BackupRecoverCompleteMethodImpl ",
            "   sTempTables = " + BackupRecoverStartMethodImpl.sTempTables.toString());
        // Turns each "temp_X" into "X"; each rename has its own transaction, so one failure is
        // logged and the rest continue.
        changeTmpToNormalTable(db, BackupRecoverStartMethodImpl.sTempTables);
        if (!databaseHelper.isTableExist("workspace_screens")) {
            databaseHelper.createWorkspacesScreenTable(db, "workspace_screens");
            // no pages are left: the next load makes them from the restored items' screens, as from a preset's
            // (BackupRecoverWidgetHelper clears the flag when it writes the pages itself)
            contentProvider.getContext().getSharedPreferences("com.huawei.android.launcher.prefs", Context.MODE_PRIVATE)
                    .edit().putBoolean("LOAD_SCREEN_FROM_FAVORIATE_TABLE" + launcherType, true).commit();
        }

        // Wisdom shared preferences are cleared before settings are reloaded and before widget ids
        // are rewritten, since updateWidget later records the new ids there.
        WisdomBackup.getInstance().clearAllSp();
        // change settings database to xml
        settingsDbToXml(databaseHelper, config);

        // Only true when all three families were restored; settings.load then receives false.
        boolean isCommiton = isExistDrawerTable && isExistUniTable && isExistNewSimpleTable;
        settings.load(!isCommiton);
        Context context = contentProvider.getContext();

        // If the table of clone is different, change the cellXY.
        checkAndChangeCell(contentProvider, settings, phoneCells, config);
        // 删除不支持的表
        deleteNotSupportTable(db);
        // Runs after the cell conversion, so screen counts for all three desktops are no longer
        // cached in LAUNCHER_SETTINGS.
        removeMaxScreenInPrefs(context);
        AbilityFormCloneManager.backupRecoverComplement(db, tableNames, context);
        // Every widget id is re-allocated here because ids from the source device are not valid on
        // this one; rows whose id can't be allocated are deleted.
        allocationWidgetId(tableNames, contentProvider);
        HwCloudBackupDownloadModel.backupRecoverComplement(context);
        BackupRecoverWidgetHelper.backupRecoverAddWidget(application, launcherType, databaseHelper, isNeedAddWidget);

        ProviderCallUtils.setIsCallRecovering(false);

        databaseHelper.updateNoGmsPhoneCloneMapping(db);
        CombinationShortcutUtils.cleanUpAfterClone(db, BackupRecoverStartMethodImpl.sTempTables);

        CloneDeduplicateManager.deduplicateAndRestore();
        // Called last, after every restore step; the same call also ends the null-input path of
        // isInputParameterOk.
        LauncherDataRecover.releaseAndKillPocess();
    }

    /**
     * On any null argument this logs, calls releaseAndKillPocess and returns false, so the caller
     * must return at once without touching the database.
     */
    private boolean isInputParameterOk(ContentProvider contentProvider, DatabaseHelper databaseHelper,
        Settings settings) {
        if (contentProvider == null || databaseHelper == null || settings == null) {
            Logger.info("BackupRecoverCompleteMethodImpl ",
                "backupRecoverComplement's input parameters occurs null exception");
            LauncherDataRecover.releaseAndKillPocess();
            return false;
        }
        return true;
    }

    /**
     * Matches by prefix, so suffixed names such as "temp_favorites4x5" also count;
     * "temp_drawer_favorites" does not match "favorites" because the prefix must start at the
     * first character.
     */
    private boolean isExistTable(String name) {
        for (String oneName : BackupRecoverStartMethodImpl.sTempTables) {
            if (oneName.startsWith("temp_" + name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the per-grid favorites and drawer tables for every listed grid size that this device's
     * layout list does not contain; simple_ tables are not touched.
     */
    private static void deleteNotSupportTable(SQLiteDatabase db) {
        if (db == null) {
            Logger.err("BackupRecoverCompleteMethodImpl ", "deleteNotSupportTable db is null");
            return;
        }
        // Example: for "4x5, 4x6,5x5" the trimmed entries remove 4x5, 4x6 and 5x5 from the
        // candidates, leaving 3x3, 3x4, 4x4, 5x4 and 5x6 to be dropped.
        String[] deviceCells = Settings.getDesktopLayoutCells().split(",");
        String[] cellsArray = new String[] {"3x3", "3x4", "4x4", "4x5", "4x6", "5x4", "5x5", "5x6"};
        List<String> removeCells = new ArrayList<String>(256);
        removeCells.addAll(Arrays.asList(cellsArray));
        for (String deviceCell : deviceCells) {
            if (deviceCell != null) {
                removeCells.remove(deviceCell.trim());
            }
        }
        // Each grid size runs in its own transaction with IF EXISTS, so missing tables are not an
        // error and a failure on one size doesn't stop the others.
        for (Iterator iterator = removeCells.iterator(); iterator.hasNext();) {
            String fav = "favorites" + ((String) iterator.next());
            try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
                transaction.getSqLiteDatabase().execSQL("DROP TABLE IF EXISTS " + fav);
                transaction.getSqLiteDatabase().execSQL("DROP TABLE IF EXISTS drawer_" + fav);
                transaction.commit();
            } catch (SQLException ex) {
                Logger.warn("BackupRecoverCompleteMethodImpl ", "deleteNotSupportTable. Database error. Fav:" + fav);
            }
        }
    }

    /**
     * Drops the current copy of each supported table before the temp copy is renamed in; null
     * names are skipped and each drop commits separately.
     */
    private void deleteTable(SQLiteDatabase db, List<String> tableNames, Config config) {
        if (db == null) {
            Logger.err("BackupRecoverCompleteMethodImpl ", "deleteTable db is null");
            return;
        }
        if (tableNames == null) {
            return;
        }
        for (String tableName : tableNames) {
            if (tableName == null) {
                continue;
            }
            // A family without a temp table in the backup keeps its current tables, since nothing
            // would replace them. Tables matching none of the three prefixes are always dropped.
            // Prefixes don't overlap: "drawer_favorites" and "simple_favorites" don't start with
            // "favorites".
            if ((tableName.startsWith("drawer_favorites") && !config.mIsExistDrawerTable)
                || (tableName.startsWith("simple_favorites")
                    && !config.mIsExistNewSimpleTable)
                || (tableName.startsWith("favorites") && !config.mIsExistUniTable)) {
                continue;
            }
            try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
                transaction.getSqLiteDatabase().execSQL("DROP TABLE IF EXISTS " + tableName);
                transaction.commit();
            } catch (SQLException ex) {
                Logger.warn("BackupRecoverCompleteMethodImpl ", "deleteTable. Drop temp failed:" + tableName);
            }
        }
    }

    private void changeTmpToNormalTable(SQLiteDatabase db, List<String> tableNames) {
        if (db == null) {
            Logger.err("BackupRecoverCompleteMethodImpl ", "changeTmpToNormalTable is null");
            return;
        }
        if (tableNames == null) {
            return;
        }
        for (String tableName : tableNames) {
            if (tableName == null) {
                continue;
            }
            // replaceFirst takes a regular expression; "temp_" has no special characters, so only
            // the first literal occurrence is removed, e.g. "temp_favorites" becomes "favorites".
            String normalTableName = tableName.replaceFirst("temp_", "");
            String sql = "ALTER TABLE " + tableName + " RENAME TO " + normalTableName;

            try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
                transaction.getSqLiteDatabase().execSQL(sql);
                transaction.commit();
            } catch (SQLException ex) {
                Logger.warn("BackupRecoverCompleteMethodImpl ", "changeTmpToNormalTable. Alter failed:" + tableName);
            }
        }
    }

    /**
     * Collects the layout-index keys of the families that were not restored and hands that list to
     * DatabaseHelper.settingsDbToXml; when all three were restored the list is empty.
     */
    private void settingsDbToXml(DatabaseHelper databaseHelper, Config config) {
        ArrayList<String> settings = new ArrayList<>(8);
        if (!config.mIsExistDrawerTable) {
            settings.add("DEFAULT_DESKTOP_LAYOUT_DRAWER_INDEX");
        }
        if (!config.mIsExistUniTable) {
            settings.add("DEFAULT_DESKTOP_LAYOUT_INDEX");
        }
        if (!config.mIsExistNewSimpleTable) {
            settings.add("DEFAULT_DESKTOP_LAYOUT_NEW_SIMPLE_INDEX");
        }
        databaseHelper.settingsDbToXml(settings);
    }

    /**
     * cloneCellXY is the layout-cell list read from Settings before settings.load, i.e. this
     * device's own grid list. Each restored family is adapted to it in turn, and at the end it
     * becomes the saved layout list.
     */
    private void checkAndChangeCell(ContentProvider contentProvider, Settings settings, String cloneCellXY,
        Config config) {
        Context context = contentProvider.getContext();
        if (context == null) {
            return;
        }

        // Each family call reads the post-load cell list afresh and puts it back before returning,
        // so the next family sees the same list.
        if (config.mIsExistUniTable) {
            checkAndChangeCellIfNeeded(contentProvider, settings,
                "favorites", "DEFAULT_DESKTOP_LAYOUT_INDEX", cloneCellXY);
        }
        if (config.mIsExistNewSimpleTable) {
            checkAndChangeCellIfNeeded(contentProvider, settings,
                "simple_favorites", "DEFAULT_DESKTOP_LAYOUT_NEW_SIMPLE_INDEX",
                cloneCellXY);
        }
        if (config.mIsExistDrawerTable) {
            // Static recover data is reset between the unified and drawer conversions only when
            // both ran.
            if (config.mIsExistUniTable) {
                LauncherDataRecover.resetStaticData();
            }
            checkAndChangeCellIfNeeded(contentProvider, settings,
                "drawer_favorites", "DEFAULT_DESKTOP_LAYOUT_DRAWER_INDEX",
                cloneCellXY);
        }

        // change currentCellXY to target cellXY
        Settings.setDesktopLayoutCells(cloneCellXY);
        settings.save();
    }

    /**
     * Looks up the backed-up grid size for one family and keeps it as is if this device offers the
     * same size, otherwise converts the table to the nearest available grid.
     */
    private void checkAndChangeCellIfNeeded(ContentProvider contentProvider, Settings settings, String tableName,
        String cellKey, String cloneCellXY) {
        boolean isCellEqualInphone = false;
        // Read after settings.load, so this is the list restored with the settings, which the
        // stored index below refers to.
        String currentCellXY = Settings.getDesktopLayoutCells();
        // The index into that list that the backup used for this family's default layout.
        int cellIndexAtBackupDevice = Settings.getDefaultDesktopLayoutCell(cellKey);
        Logger.ii("BackupRecoverCompleteMethodImpl ",
            " checkAndChangeCellIfNedded cellIndexAtBackupDevice:" + cellIndexAtBackupDevice);

        // get cellXY sizes from the current layout cells
        int[][] phoneCells = LayoutUtil.prepareCellsData(currentCellXY);
        // Column positions inside each prepared cell entry: X at 0, Y at 1.
        int backupCellXIndex = 0;
        int backupCellYIndex = 1;
        // phoneCells.length is the length of the priority cellXY
        if (cellIndexAtBackupDevice >= phoneCells.length) {
            // An index past the end of the list falls back to its first entry rather than failing.
            Logger.err("BackupRecoverCompleteMethodImpl ", " checkAndChangeCell occurs error, use default layout");
            cellIndexAtBackupDevice = 0;
        }
        // Example: list "4x5,5x5" with index 1 gives backupX 5 and backupY 5, so targetLayoutCell
        // becomes "5x5".
        int backupX = phoneCells[cellIndexAtBackupDevice][backupCellXIndex];
        int backupY = phoneCells[cellIndexAtBackupDevice][backupCellYIndex];

        // change currentCellXY to target cellXY, get default cellIndex
        Settings.setDesktopLayoutCells(cloneCellXY);

        // define target cellXY
        String targetLayoutCell = backupX + "x" + backupY;

        Logger.ii("BackupRecoverCompleteMethodImpl ", " checkAndChangeCellIfNedded targetLayoutCell:" + targetLayoutCell);
        // This is to compare whether the defined cell size exists in the target cellXY list,
        // if it exists, directly copy the data without data conversion
        String[] layoutCellsArray = cloneCellXY.split(",");
        // Continuing the example, with cloneCellXY "4x6,5x5" the match is at index 1, so the
        // family's index is set to 1 and no data conversion happens; with "4x6,5x6" nothing
        // matches and changeCells runs.
        for (int index = 0; index < layoutCellsArray.length; index++) {
            if (layoutCellsArray[index].trim().equalsIgnoreCase(targetLayoutCell)) {
                Settings.setDefaultDesktopLayoutCell(cellKey, index);
                isCellEqualInphone = true;
                break;
            }
        }

        // Persists the Settings state while the layout list is cloneCellXY and, when found, the
        // new index.
        settings.save();
        Context providerContext = LauncherProvider.getProviderContext();
        CellNumCalculator calculator = CellNumCalculator.getInstance(providerContext);
        // changeCells runs while Settings still holds cloneCellXY, before the list is put back
        // below.
        if (!isCellEqualInphone) {
            // Go to this line to indicate that the target cellXY does not exist. The following to perform data conversion
            changeCells(tableName, backupX, backupY, calculator, cloneCellXY);
        }
        // Restores the list read at the start so later families resolve their stored index against
        // the same list.
        Settings.setDesktopLayoutCells(currentCellXY);

        // Reports after any conversion, so the calculator's grid reflects the result for this
        // family.
        reportCellCloneCloudBackup(contentProvider.getContext(), calculator, targetLayoutCell);
    }

    /**
     * Picks the nearest grid in cloneCellXY to the backed-up size, stores it as this family's
     * index and moves the table's items from the old grid to the new one.
     */
    private void changeCells(String tableName, int backupX, int backupY, CellNumCalculator calculator,
        String cloneCellXY) {
        // Defaults cover the unified favorites table; the prefixes below switch key and type for
        // drawer (4) and simple (5) tables.
        String launcherKey = "DEFAULT_DESKTOP_LAYOUT_INDEX";
        int launcherType = 1;
        CellNumCalculator.NearestCellResult cell = calculator.getNearestCells(cloneCellXY, backupX, backupY);
        int cellIndex = cell.getIndex();
        if (tableName.startsWith("drawer_")) {
            launcherKey = "DEFAULT_DESKTOP_LAYOUT_DRAWER_INDEX";
            launcherType = 4;
        }

        if (tableName.startsWith("simple_")) {
            launcherKey = "DEFAULT_DESKTOP_LAYOUT_NEW_SIMPLE_INDEX";
            launcherType = 5;
        }
        // Both the preference index and the calculator's cells are changed before the data
        // transfer reads the restore size.
        calculator.changePrefsCells(cellIndex, launcherKey);
        calculator.changeCells(cellIndex);

        // Dynamic update the current cellXY state when you are already on this desktop.
        if (Settings.getLauncherType() == launcherType) {
            // Only refreshed when the converted family is the launcher type in use, so other
            // desktops aren't reloaded.
            calculator.updateData(LauncherProvider.getProviderContext());
        }

        int restoreX = cell.getCellNumX();
        int restoreY = cell.getCellNumY();
        Logger.info("BackupRecoverCompleteMethodImpl ",
            String.format(Locale.ENGLISH, "changeCells() table=%s,backupX=%d,backupY=%d,restoreX=%d,restoreY=%d",
                tableName, backupX, backupY, restoreX, restoreY));
        // Example: a 5x6 backup moved onto a device whose nearest grid is 4x6 transfers table
        // items from 5x6 to 4x6 coordinates.
        new DataTransfer(tableName, backupX, backupY, restoreX, restoreY).transfer();
    }

    /**
     * Drops the stored screen counts for the unified, drawer and simple desktops; apply writes
     * asynchronously.
     */
    private void removeMaxScreenInPrefs(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences settings = context.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("DESKTOP_SCREENS_UNIHOME");
        editor.remove("DESKTOP_SCREENS_DRAWER");
        editor.remove("DESKTOP_SCREENS_NEWSIMPLE");
        editor.apply();
    }

    /**
     * Reports only when the calculator's grid differs from the backed-up size, i.e. when a
     * conversion changed it.
     */
    private void reportCellCloneCloudBackup(Context context, CellNumCalculator calculator, String targetLayoutCell) {
        String curCellXY = calculator.getCellNumX() + "x" + calculator.getCellNumY();
        if (targetLayoutCell.equals(curCellXY)) {
            Logger.ii("BackupRecoverCompleteMethodImpl ", "reportCellCloneCloudBackup the CellXY is not change");
            return;
        }

        // Event 954 carries the source, cloud backup or clone, and the backed-up grid size.
        LauncherReporter.reportData(
            context, 954, "{\"source\":%s,\"targetCellXY\":%s}",
            HwCloudBackupDownloadModel.isInCloudBackup(context) ? "formCloudBackUp" : "formClone", targetLayoutCell);
    }

    /**
     * Creates one widget host per desktop family (ids 1024, 1027, 1028) and deletes each, which
     * clears their old allocations even when tableNames is empty; then it gives new ids to widgets
     * in each favorites table.
     */
    private void allocationWidgetId(ArrayList<String> tableNames, ContentProvider contentProvider) {
        final Context context = contentProvider.getContext();
        final AppWidgetHost appWidgetHost = new LauncherAppWidgetHost(context, 1024);
        appWidgetHost.deleteHost();

        final AppWidgetHost drawerHost =
            new LauncherAppWidgetHost(context, 1027);
        drawerHost.deleteHost();

        final AppWidgetHost simpleHost =
            new LauncherAppWidgetHost(context, 1028);
        simpleHost.deleteHost();

        if (CollectionUtil.isListEmpty(tableNames)) {
            return;
        }
        // settings and workspace_screens hold no widget rows and are skipped; each remaining table
        // goes to its family's host by name prefix.
        for (String tableName : tableNames) {
            if (TextUtils.isEmpty(tableName)) {
                continue;
            }
            if ("settings".equals(tableName)) {
                continue;
            }
            if ("workspace_screens".equals(tableName)) {
                continue;
            }
            if (tableName.startsWith("drawer_")) {
                allocWhiteWidgetId(context, drawerHost, tableName);
            } else if (tableName.startsWith("simple_")) {
                allocWhiteWidgetId(context, simpleHost, tableName);
            } else if (tableName.startsWith("wisdom_")) {
                // Returns rather than continues, so no table listed after the first "wisdom_"
                // table is processed.
                return;
            } else {
                allocWhiteWidgetId(context, appWidgetHost, tableName);
            }
        }
    }

    /**
     * Re-binds every desktop widget row of one table; rows that get a new id are updated in place
     * and rows that fail are deleted.
     */
    private void allocWhiteWidgetId(Context context, AppWidgetHost host, String tableName) {
        if (context == null || TextUtils.isEmpty(tableName)) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        // query the widgets placed on the desktop
        try (Cursor cursor = resolver.query(
            ProviderCallUtils.getContentUriForClone(tableName), null,
            "container=? and itemType=?",
            new String[] {"-100", "4"}, null)) {
            // A null cursor means nothing is rewritten or deleted for this table.
            if (cursor == null) {
                Logger.warn("BackupRecoverCompleteMethodImpl ", "allocWhiteWidgetId, the cursor is null!");
                return;
            }
            // Failed rows are collected here and deleted only after every row has been considered.
            final List<ContentValues> delContentValues = new ArrayList<>(16);
            while (cursor.moveToNext()) {
                ContentValues values = LauncherProvider.cursorToContentValues(cursor);
                // The old id is kept before matchWidgetId overwrites the values, so WisdomBackup
                // can map old to new.
                int oldId = values.getAsInteger("appWidgetId");
                if (!matchWidgetId(context, host, values, delContentValues)) {
                    continue;
                }
                int newId = values.getAsInteger("appWidgetId");
                Long num = values.getAsLong("_id");
                // Rows without an _id are neither updated nor recorded in WisdomBackup.
                if (num != null) {
                    // The notify=false query parameter is kept so the update targets this one row
                    // by _id without a change notification.
                    String noNotifyUri = "content://com.huawei.android.launcher.settings/"
                        + tableName + "/" + num + "?notify=false";
                    resolver.update(Uri.parse(noNotifyUri), values, null, null);
                    WisdomBackup.getInstance().updateWidget(tableName, values, oldId, newId);
                    Logger.info("BackupRecoverCompleteMethodImpl ",
                        String.format(Locale.ENGLISH, "allocWhiteWidgetId in %s is %s", tableName, values));
                }
            }
            // Example: two rows with appWidgetId -1 and one with an unparsable intent give three
            // deletions here, each by _id.
            if (!delContentValues.isEmpty()) {
                int size = delContentValues.size();
                for (int i = 0; i < size; i++) {
                    Long num = delContentValues.get(i).getAsLong("_id");
                    if (num != null) {
                        String noNotifyUri = "content://com.huawei.android.launcher.settings/" + tableName + "/" + num + "?notify=false";
                        resolver.delete(Uri.parse(noNotifyUri), null, null);
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.warn("BackupRecoverCompleteMethodImpl ", " query uri failed at allocWhiteWidgetId throw Exception");
        }
    }

    /**
     * Returns true only after a new id is written into values. Rows with id -1, an unparsable or
     * null intent, a null class name or a failed allocation are added to removeList. A null
     * component returns false without removal, so that row stays unchanged.
     */
    private boolean matchWidgetId(Context context, AppWidgetHost host, ContentValues values,
        List<ContentValues> removeList) {
        int appwidgetId = values.getAsInteger("appWidgetId");
        if (appwidgetId == -1) {
            removeList.add(values);
            Logger.warn("BackupRecoverCompleteMethodImpl ",
                "the widget is invalidate, do not insert. ContentValues is :" + values);
            return false;
        }
        String intentStr = values.getAsString("intent");
        Intent intent;
        try {
            // The stored intent string is parsed with no flags; a URISyntaxException marks the row
            // for removal.
            intent = Intent.parseUri(intentStr, 0);
        } catch (URISyntaxException ex) {
            // remove failure data after recovery
            removeList.add(values);
            Logger.warn("BackupRecoverCompleteMethodImpl ",
                "parse widget intent failed. intent = " + intentStr);
            return false;
        }
        if (intent == null) {
            // remove failure data after recovery
            removeList.add(values);
            Logger.warn("BackupRecoverCompleteMethodImpl ", "parse widget intent failed.");
            return false;
        }
        ComponentName cpn = ((intent)).getComponent();
        if (cpn == null) {
            return false;
        }
        if (cpn.getClassName() == null) {
            Logger.warn("BackupRecoverCompleteMethodImpl ",
                "widget clzname is null,restore failed.cpn = " + cpn.toString());
            removeList.add(values);
            return false;
        }
        // The id is bound to the widget's component from the restored intent, not to anything from
        // the source device.
        appwidgetId = allocateAndBindAppWidgetId(host, cpn, context);
        if (appwidgetId == -1) {
            Logger.warn("BackupRecoverCompleteMethodImpl ", "allocate widget id failed. cpn = " + cpn.toString());
            removeList.add(values);
            return false;
        } else {
            values.put("appWidgetId", appwidgetId);
            return true;
        }
    }

    /**
     * Returns -1 on any exception; otherwise returns the allocated id whether or not
     * bindAppWidgetIdIfAllowed permitted the binding, since its result is not checked.
     */
    private int allocateAndBindAppWidgetId(AppWidgetHost host, ComponentName provider, Context context) {
        int appWidgetId = -1;
        try {
            // A manager held by the recover data is preferred; the system instance is used only
            // when none is set.
            AppWidgetManager appWidgetManager = LauncherDataRecover.WidgetRecoverData.getAppWidgetManager();
            if (appWidgetManager == null) {
                appWidgetManager = AppWidgetManager.getInstance(context);
            }
            appWidgetId = host.allocateAppWidgetId();
            appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, provider);
        } catch (Exception ex) {
            Logger.err("BackupRecoverCompleteMethodImpl ", " allocateAndBindAppWidgetId throw failed");
            appWidgetId = -1;
        }

        return appWidgetId;
    }
}
