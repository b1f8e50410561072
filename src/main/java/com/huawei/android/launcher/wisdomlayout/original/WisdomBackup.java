/*
 * Keeps per-launch-type copies of the launcher's favorites and workspace screen tables, and keeps
 * those copies in step with later item changes. init must run first. It fetches the database
 * helper, registers a database change observer, fills the supported launch types and tracked item
 * types, loads each type's WisdomBackupInfo and the ignored form ids from shared preferences, and
 * then starts an OriginLauncherModel. saveBackup copies the live tables into backup tables and
 * records metadata, and deleteBackup drops them. While a backup exists for the current launch
 * type, observed adds insert placeholder rows into it and observed deletes remove matching rows,
 * with the model told of each removal.
 */
package com.huawei.android.launcher.wisdomlayout.original;

import android.content.ContentValues;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.decouple.dbmodelobserver.DbChangeObserver;
import com.huawei.android.launcher.decouple.dbmodelobserver.DbChangeObserverCache;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.util.SpHelper;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * the class for backup and restore
 */
public class WisdomBackup {
    private static final String TAG = "WisdomBackup";

    /**
     * Shared-preferences file that holds both the per-type backup metadata and the ignored form id
     * set.
     */
    private static final String SP_NAME = "WisdomBackup";

    private static final String KEY_IGNORE_FORMS = "ignore_forms";

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static WisdomBackup sWisdomBackup;

    private LauncherApplication mContext;

    private DatabaseHelper mOpenHelper;

    private OriginLauncherModel mModel;

    /**
     * Backup metadata keyed by launch type, refilled by loadBackupInfo.
     */
    private SparseArray<WisdomBackupInfo> mBackupInfos = new SparseArray<>();

    /**
     * Launch types that get backup tables. initParams sets them to 1 and 4, and loadBackupInfo,
     * getSupportTables and dump iterate them.
     */
    private List<Integer> mSupportLaunchers = new ArrayList<>();

    // item types that need to be updated
    private List<Integer> mNeedUpdateItemTypes = new ArrayList<>();

    /**
     * Form ids, as decimal strings, whose add events handleItemAdded skips. The set is written to
     * preferences under KEY_IGNORE_FORMS after every change.
     */
    private Set<String> mIgnoreForms = new HashSet<>();

    private WisdomBackup() {}

    /**
     * Synchronizes on the class object so that concurrent first calls create only one instance.
     * Fields such as the context and database helper stay null until init runs.
     */
    public static WisdomBackup getInstance() {
        synchronized (WisdomBackup.class) {
            if (sWisdomBackup == null) {
                sWisdomBackup = new WisdomBackup();
            }
            return sWisdomBackup;
        }
    }

    /**
     * The helper and parameters must be set before loadBackupInfo, because it iterates
     * mSupportLaunchers. The model starts last, after metadata is loaded.
     */
    public void init() {
        mContext = LauncherApplication.getActiveInstance();
        mOpenHelper = mContext.getLauncherProvider().getDatabaseHelper();
        DbChangeObserverCache.getInstance().addObserver(mDbChangeObserver);

        initParams();
        loadBackupInfo();

        startModel();
    }

    /**
     * Replaces any previous model with a fresh one and starts its loading. notifyItemDelete and
     * dump use whichever model is current.
     */
    public void startModel() {
        mModel = new OriginLauncherModel();
        mModel.startLoader();
    }

    public OriginLauncherModel getOriginModel() {
        return mModel;
    }

    /**
     * A backup counts as present only when its stored time is positive. For a type missing from
     * mBackupInfos, getBackupInfo returns a new info with time 0, so the result is false.
     */
    public boolean isBackupExist(int launchType) {
        WisdomBackupInfo info = getBackupInfo(launchType);
        boolean exist = info.getBackUpTime() > 0;
        return exist;
    }

    /**
     * Routes database adds and deletes to the handlers below so the backup table follows the live
     * layout.
     */
    private DbChangeObserver mDbChangeObserver = new DbChangeObserver() {
        @Override
        public void onPostAddItemInfo(ItemInfo item) {
            handleItemAdded(item);
        }

        @Override
        public void onPostDeleteItemInfo(ItemInfo item) {
            handleItemDeleted(item);
        }
    };

    /**
     * Inserts a row for the new item into the current launch type's backup favorites table. Column
     * values come from the item's own onAddToDatabase, and the position columns are then
     * overridden. Untracked types, forms in the ignore set, and launch types without a backup are
     * skipped.
     */
    private void handleItemAdded(ItemInfo item) {
        // only handle shortcut,widget,abilityform
        if (!isNeedUpdate(item)) {
            return;
        }
        // ignore add event for Tmp form.
        if (isIgnoreForm(item)) {
            Logger.info(TAG, "handleItemAdded ignore form " + item);
            return;
        }

        int launchType = Settings.getLauncherType();
        Logger.info(TAG, "handleItemAdded " + item + " in " + launchType);
        if (!isBackupExist(launchType)) {
            Logger.info(TAG, "handleItemAdded backup no exist in " + launchType);
            return;
        }

        ContentValues values = new ContentValues();
        item.onAddToDatabase(mContext, values);

        // actually it is a virtual location
        values.put("container", -100);
        values.put("screen", -1);
        values.put("cellX", 0);
        values.put("cellY", 0);
        values.put("_id", item.getId());

        // mark the entry with an empty intent in extendInfo_1
        values.put("extendInfo_1", new Intent().toUri(0));

        String tableName = getFavoriteBkTable(launchType);
        Uri uri = getContentUri(tableName);
        // Insert failures are only logged, and the backup then lacks this item.
        try {
            mContext.getContentResolver().insert(uri, values);
        } catch (SQLException | IllegalStateException e) {
            Logger.err(TAG, "insert, catch an Exception " + values);
        }
    }

    /**
     * Removes the deleted item's row from the current launch type's backup favorites table, then
     * drops its form id from the ignore set. Shortcut-like types match on _id, itemType and intent
     * URI. Widget and form types match on intent URI, itemType and the widget or form id. For
     * other types the where clause stays empty, so nothing is deleted and the model is not
     * notified. Without a backup, the method returns before the ignore-set update.
     */
    private void handleItemDeleted(ItemInfo item) {
        int launchType = Settings.getLauncherType();
        Logger.info(TAG, "handleItemDeleted " + item + " in " + launchType);
        if (!isBackupExist(launchType)) {
            Logger.info(TAG, "handleItemDeleted backup no exist in " + launchType);
            return;
        }

        String where = "";
        String[] args = {};
        if (isShortcutInfo(item)) {
            where = "_id=? and itemType=? and intent=?";
            args = new String[3];
            args[0] = String.valueOf(item.getId());
            args[1] = String.valueOf(item.getItemType());
            // A null intent is bound as an empty string rather than as null.
            args[2] = item.getIntent() != null ? item.getIntent().toUri(0) : "";
        } else if (isAppWidget(item) || isFormInfo(item)) {
            where = "intent=? and itemType=? and appWidgetId=?";
            // Stays -1 when the item is neither a LauncherAppWidgetInfo nor a
            // LauncherAbilityFormInfo, so the match then requires appWidgetId -1.
            long widgetId = -1;
            if (item instanceof LauncherAppWidgetInfo) {
                widgetId = ((LauncherAppWidgetInfo) item).appWidgetId;
            } else if (item instanceof LauncherAbilityFormInfo) {
                widgetId = ((LauncherAbilityFormInfo) item).getFormId();
            }
            args = new String[3];
            args[0] = item.getIntent() != null ? item.getIntent().toUri(0) : ""; // intent at index 0
            args[1] = String.valueOf(item.getItemType());
            args[2] = String.valueOf(widgetId);
        }

        if (!TextUtils.isEmpty(where)) {
            String tableName = getFavoriteBkTable(launchType);
            Uri uri = getContentUri(tableName);
            mContext.getContentResolver().delete(uri, where, args);
        }

        // Runs for every item type, but changes the set only for LauncherAbilityFormInfo items.
        updateIgnoreForm(item, false);

        // The model hears about a removal only when a delete was issued for it.
        if (!TextUtils.isEmpty(where)) {
            notifyItemDelete(item);
        }
    }

    /**
     * Does nothing before startModel has created a model.
     */
    private void notifyItemDelete(ItemInfo item) {
        if (mModel != null) {
            mModel.onItemRemove(item);
        }
    }

    private boolean isAppWidget(ItemInfo item) {
        int type = item.getItemType();
        return (type == 4 || type == 8);
    }

    private boolean isFormInfo(ItemInfo item) {
        int type = item.getItemType();
        return (type == 9);
    }

    /**
     * Accepts types 1, 7, 13 and 14. handleItemAdded tracks only 7, 13 and 14 (see initParams),
     * but deletes also act on type 1.
     */
    private boolean isShortcutInfo(ItemInfo item) {
        int type = item.getItemType();
        return (type == 1 || type == 7)
                || type == 13 || type == 14;
    }

    /**
     * True only for the six types that initParams lists. Before init the list is empty, so no add
     * is tracked.
     */
    private boolean isNeedUpdate(ItemInfo item) {
        return mNeedUpdateItemTypes.contains(item.getItemType());
    }

    /**
     * Joins the component, type, widget or form id, and user hash with underscores, appends
     * getKeyExtra, and returns the decimal String.hashCode of the result. Folders always get an
     * empty key. For example, component "c", type 4, widget id 12 and no user give "c_4_12_0"
     * followed by the extra, before hashing. Different items can produce the same key if their
     * strings hash alike.
     */
    public static String getItemKey(ItemInfo item) {
        if (item instanceof FolderInfo) {
            return "";
        }
        String componet = item.getComponentName();
        int type = item.getItemType();

        UserHandleCompat user = item.getUser();
        // A null user contributes 0 instead of throwing.
        int userHash = user == null ? 0 : user.hashCode();

        long widgetId = -1;
        if (item instanceof LauncherAppWidgetInfo) {
            widgetId = ((LauncherAppWidgetInfo) item).appWidgetId;
        } else if (item instanceof LauncherAbilityFormInfo) {
            widgetId = ((LauncherAbilityFormInfo) item).getFormId();
        }

        String ret = (componet + "_" + type + "_" + widgetId + "_" + userHash) + getKeyExtra(item);
        return String.valueOf(ret.hashCode());
    }

    /**
     * Appends the item id for form stacks, form combinations and shortcuts, so otherwise identical
     * items differ by id. Type-7 shortcuts also append the deep shortcut id: id 5 with deep id
     * "abc" gives "_5_abc". All other items add nothing.
     */
    private static String getKeyExtra(ItemInfo item) {
        String extra = "";
        if (item instanceof FormStackInfo || item instanceof FormCombinationInfo) {
            extra += ("_" + item.getId());
        } else if (item instanceof ShortcutInfo) {
            ShortcutInfo info = (ShortcutInfo) item;
            int type = info.getItemType();
            if (type != 7) {
                extra += ("_" + item.getId());
            } else {
                extra += ("_" + item.getId() + "_" + info.getDeepShortcutId());
            }
        }

        return extra;
    }

    /**
     * Both lists are cleared before filling, so repeated init calls do not duplicate entries.
     */
    private void initParams() {
        mSupportLaunchers.clear();
        mSupportLaunchers.add(1);
        mSupportLaunchers.add(4);

        mNeedUpdateItemTypes.clear();
        mNeedUpdateItemTypes.add(13);
        mNeedUpdateItemTypes.add(7);

        mNeedUpdateItemTypes.add(8);
        mNeedUpdateItemTypes.add(14);

        mNeedUpdateItemTypes.add(4);
        mNeedUpdateItemTypes.add(9);
    }

    /**
     * Each supported type reads its time, main screen and cell counts from the same preference
     * file. The ignore set is read last, with an empty set passed as the default.
     */
    private void loadBackupInfo() {
        mBackupInfos.clear();
        for (int launchType : mSupportLaunchers) {
            WisdomBackupInfo info = new WisdomBackupInfo(launchType);
            info.parseFromSf(SP_NAME);
            mBackupInfos.put(launchType, info);
        }
        mIgnoreForms = SpHelper.getStringSet(SP_NAME, KEY_IGNORE_FORMS, new HashSet<String>());
    }

    /**
     * For a type with no entry, returns a new info with creation time 0. That object is not stored
     * in mBackupInfos, so each call builds another one.
     */
    public WisdomBackupInfo getBackupInfo(int launchType) {
        return mBackupInfos.get(launchType, new WisdomBackupInfo(launchType));
    }

    /**
     * In one transaction, drops each backup table and recreates it as a full copy of its live
     * table: the type's favorites table and workspace_screens. The metadata is then written to
     * preferences and the transaction committed. An SQLiteException is only logged. info.writeToSf
     * runs only after every copy statement has succeeded.
     */
    public void saveBackup(int launchType) {
        Logger.info(TAG, "saveBackup " + launchType);
        HashMap<String, String> tablesName = getOldTableNames(launchType);
        WisdomBackupInfo info = getBackupInfo(launchType);

        SQLiteDatabase defaultDb = mOpenHelper.getWritableDatabase();
        try (SQLiteTransaction transaction = new SQLiteTransaction(defaultDb)) {
            // Map keys are backup table names and values are source table names.
            Iterator<Map.Entry<String, String>> iterator = tablesName.entrySet().iterator();
            while (iterator.hasNext()) {
                String backup = iterator.next().getKey();
                String origin = tablesName.get(backup);

                String deleteSql = "DROP TABLE IF EXISTS " + backup + ";";
                // SQLite's CREATE TABLE AS SELECT copies column names and rows, but not keys,
                // indexes or constraints.
                String saveSql = "create table " + backup + " as " + "select * from " + origin;
                transaction.getSqLiteDatabase().execSQL(deleteSql);
                transaction.getSqLiteDatabase().execSQL(saveSql);
                Logger.info(TAG, "backup from " + origin + " to " + backup);
            }

            info.writeToSf(SP_NAME);
            transaction.commit();
        } catch (SQLiteException e) {
            Logger.err(TAG, "saveBackup meet exception");
        }
    }

    /**
     * Maps each backup table name to its source table. The favorites source comes from
     * CellNumCalculator for the launch type, and every type copies the shared workspace_screens
     * table. For type 1, "wisdom_1_origin_layout" maps to the calculator's favorites name and
     * "wisdom_1_screen_rank" maps to workspace_screens.
     */
    private HashMap<String, String> getOldTableNames(int launchType) {
        CellNumCalculator calculator = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance());

        HashMap<String, String> tables = new HashMap<>();
        tables.put(getFavoriteBkTable(launchType), calculator.getFavoriteTableName(launchType));
        tables.put(getScreenBkTable(launchType), "workspace_screens");

        return tables;
    }

    public String getFavoriteBkTable(int launchType) {
        return "wisdom_" + launchType + "_origin_layout";
    }

    public String getScreenBkTable(int launchType) {
        return "wisdom_" + launchType + "_screen_rank";
    }

    /**
     * Every backup URI carries the query notify=false. For example, table wisdom_4_origin_layout
     * ends in "/wisdom_4_origin_layout?notify=false".
     */
    public Uri getContentUri(String tableName) {
        String url = "content://com.huawei.android.launcher.settings" + "/" + tableName + "?notify=false";
        return Uri.parse(url);
    }

    /**
     * Drops both backup tables for the type in one transaction, then removes the type's preference
     * keys and resets its info. The preference clear runs even when the drop throws, and
     * afterwards isBackupExist reports false for this type.
     */
    public void deleteBackup(int launchType) {
        Logger.info(TAG, "deleteBackup " + launchType);
        SQLiteDatabase defaultDb = mOpenHelper.getWritableDatabase();

        List<String> tableNames = new ArrayList<>();
        tableNames.add(getFavoriteBkTable(launchType));
        tableNames.add(getScreenBkTable(launchType));

        try (SQLiteTransaction transaction = new SQLiteTransaction(defaultDb)) {
            for (String table : tableNames) {
                if (TextUtils.isEmpty(table)) {
                    continue;
                }
                String dropSql = "DROP TABLE IF EXISTS " + table;
                transaction.getSqLiteDatabase().execSQL(dropSql);
                Logger.info(TAG, "Delete tables " + table);
            }
            transaction.commit();
        } catch (SQLException | IllegalStateException e) {
            Logger.err(TAG, "deleteBackup meet exception.");
        }

        getBackupInfo(launchType).clear(SP_NAME);
    }

    /**
     * Gives the same URI as getContentUri(getFavoriteBkTable(launchType)), but goes through the
     * singleton.
     */
    public Uri getFavoriteQueryUri(int launchType) {
        return getInstance().getContentUri(getFavoriteBkTable(launchType));
    }

    public Uri getScreenQueryUri(int launchType) {
        return getInstance().getContentUri(getScreenBkTable(launchType));
    }

    /**
     * Returns two names per supported type, favorites first and then screens. With types 1 and 4
     * that is four names, and before init the list is empty.
     */
    public List<String> getSupportTables() {
        List<String> tableNames = new ArrayList<>();
        for (int launchType : mSupportLaunchers) {
            tableNames.add(getFavoriteBkTable(launchType));
            tableNames.add(getScreenBkTable(launchType));
        }

        return tableNames;
    }

    /**
     * create an empty, temp table.
     */
    public boolean checkCreateTmpTables(DatabaseHelper helper, SQLiteDatabase db, String newTableName,
            String orginalTable) {
        // Picks the schema by the suffix of newTableName. A name ending in origin_layout calls the
        // helper's favorites-table creator with orginalTable, and a name ending in screen_rank
        // calls its workspace-screens creator. Any other name returns false without calling the
        // helper.
        if (helper == null || db == null || newTableName == null || orginalTable == null) {
            Logger.warn(TAG, " create temp in database helper with null value");
            return false;
        }

        if (newTableName.endsWith("origin_layout")) {
            helper.createNormalFavoriteTableDynamic(db, orginalTable);
            return true;
        } else if (newTableName.endsWith("screen_rank")) {
            helper.createWorkspacesScreenTable(db, orginalTable);
            return true;
        }

        return false;
    }

    /**
     * Puts a form's id into the persisted ignore set so that handleItemAdded skips its later add
     * event. handleItemDeleted takes the id out again, and non-form items leave the set unchanged.
     */
    public void markTempWisdomFormInfo(ItemInfo item) {
        if (item == null) {
            return;
        }
        Logger.info(TAG, "markTempWisdomFormInfo " + item);
        updateIgnoreForm(item, true);
    }

    /**
     * Adds or removes the decimal form id, then writes the whole set back to preferences, even
     * when nothing changed. Removing an absent id leaves the set as it is.
     */
    private void updateIgnoreForm(ItemInfo item, boolean isAdded) {
        if (!(item instanceof LauncherAbilityFormInfo)) {
            return;
        }
        long id = ((LauncherAbilityFormInfo) item).getFormId();
        String formId = String.valueOf(id);
        if (mIgnoreForms == null) {
            mIgnoreForms = new HashSet<>();
        }
        if (isAdded) {
            if (!mIgnoreForms.contains(formId)) {
                mIgnoreForms.add(formId);
            }
        } else {
            mIgnoreForms.remove(formId);
        }

        Logger.info(TAG, "updateIgnoreForm " + mIgnoreForms.toString());
        SpHelper.setStringSet(SP_NAME, KEY_IGNORE_FORMS, mIgnoreForms);
    }

    /**
     * Non-form items always return false. The set is consulted only for LauncherAbilityFormInfo
     * items.
     */
    public boolean isIgnoreForm(ItemInfo item) {
        if (!(item instanceof LauncherAbilityFormInfo)) {
            return false;
        }

        long id = ((LauncherAbilityFormInfo) item).getFormId();
        String formId = String.valueOf(id);
        Logger.info(TAG, "isIgnoreForm formId=" + formId + (mIgnoreForms != null && mIgnoreForms.contains(formId)));
        return mIgnoreForms != null && mIgnoreForms.contains(formId);
    }

    /**
     * dumps
     */
    public void dump(final String prefix, final PrintWriter writer) {
        // Prints one line per supported type's metadata, then the model's dump when a model
        // exists.
        if (prefix == null || writer == null) {
            Logger.warn(TAG, "dump prefix or writer is null");
            return;
        }

        writer.println(prefix + TAG);
        for (int launchType : mSupportLaunchers) {
            writer.println(getBackupInfo(launchType).toString() + "\t");
        }

        if (mModel != null) {
            mModel.dump(prefix, writer);
        }
    }

    /**
     * Clears every key in the backup preference file, including the ignored form ids. In-memory
     * infos and backup tables are left untouched.
     */
    public void clearAllSp() {
        Logger.info(TAG, "clearAllSp ");
        SpHelper.clearAll(SP_NAME);
    }

    /**
     * Copies a widget id change into the backup favorites table that matches the live table's
     * prefix. Names starting with drawer_ map to type 4 and names starting with favorites map to
     * type 1; any other name is skipped. With oldId above 0, every row whose appWidgetId equals
     * oldId is updated. Otherwise the row is found by _id and intent from values plus itemType 4.
     * For example, oldId 0 with values _id 12 updates the row with _id 12 and that intent.
     */
    public void updateWidget(String tableName, ContentValues values, final int oldId, final int newId) {
        if (TextUtils.isEmpty(tableName) || values == null) {
            Logger.warn(TAG, " update widget id in database helper with null value");
            return;
        }

        ContentValues newValues = new ContentValues();
        newValues.put("appWidgetId", newId);

        String whereClause;
        String[] whereArgs;
        if (oldId <= 0) {
            whereArgs = new String[] {String.valueOf(values.getAsLong("_id")),
                values.getAsString("intent"),
                String.valueOf(4)};

            whereClause = "_id" + "= ? and " + "intent"
                    + "= ? and " + "itemType" + "= ?";
        } else {
            whereArgs = new String[] {String.valueOf(oldId)};

            whereClause = "appWidgetId" + "= ?";
        }

        String wisdomTable = "";
        if (tableName.startsWith("drawer_")) {
            wisdomTable = getFavoriteBkTable(4);
        } else if (tableName.startsWith("favorites")) {
            wisdomTable = getFavoriteBkTable(1);
        }

        LauncherApplication application = LauncherApplication.getActiveInstance();
        // Writes to the database directly, not through the content resolver that handleItemAdded
        // uses.
        SQLiteOpenHelper dbHelper = application.getLauncherProvider().getDatabaseHelper();
        if (!TextUtils.isEmpty(wisdomTable)) {
            try {
                SQLiteDatabase storageDb = dbHelper.getWritableDatabase();
                storageDb.update(wisdomTable, newValues, whereClause, whereArgs);
                Logger.info(TAG, "updateWidget " + wisdomTable + " end from " + oldId + " to " + newId);
            } catch (SQLException e) {
                Logger.err(TAG, "updateWidget for some SQLException.");
            }
        }
    }
}
