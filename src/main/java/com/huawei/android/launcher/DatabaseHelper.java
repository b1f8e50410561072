package com.huawei.android.launcher;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.ota.OTAHelperForLayout;
import com.huawei.android.launcher.pai.PresetAppManager;
import com.huawei.android.launcher.presetlayout.IXmlParser;
import com.huawei.android.launcher.presetlayout.LayoutInfo;
import com.huawei.android.launcher.provider.layoutprovider.LayoutProviderManager;
import com.huawei.android.launcher.unlock.TranslateLauncherDatabases;
import com.huawei.android.launcher.utils.HideApiManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageChangedUtil;
import com.huawei.launcher.cust.LauncherCustProvider;
import com.huawei.launcher.cust.SharedLayoutManager;
import android.os.Build;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher database, launcher.db: a favorites table per home type and grid (favorites4x6,
 * drawer_favorites5x5, simple_..., pchome_...), the pages (workspace_screens, keyed by id and
 * launcher type), the settings backup (settings), the old simple home (favorites) and the
 * power-save home (powersave). It hands out the ids of new items and pages, and loads the preset
 * layout XML into a new favorites table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper ";

    /**
     * The database version; a restore takes backups of versions 14 to this one.
     */
    private static final int DATABASE_VERSION = 36;

    /**
     * The columns of a favorites table, as LauncherSettings, the items and the loader name them.
     */
    private static final String FAVORITES_COLUMNS = " (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT,"
            + " container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER,"
            + " itemType INTEGER, appWidgetId INTEGER NOT NULL DEFAULT -1, appWidgetProvider TEXT,"
            + " iconType INTEGER, iconPackage TEXT, iconResource TEXT, icon BLOB, uri TEXT, displayMode INTEGER,"
            + " appId TEXT, isNewInstalled INTEGER NOT NULL DEFAULT 0, profileId INTEGER DEFAULT 0,"
            + " extendInfo_1 TEXT, sdAppStatus INTEGER NOT NULL DEFAULT 0, downloadAppId TEXT, downloadIcon BLOB,"
            + " downloadLastModified INTEGER DEFAULT 0, downloadProgress INTEGER DEFAULT 0,"
            + " downloadStatus INTEGER DEFAULT 0, downloadAppType INTEGER NOT NULL DEFAULT 0)";

    private static final String SIMPLE_TABLE = "favorites";

    private static final String POWERSAVE_TABLE = "powersave";

    private static final String SCREENS_TABLE = "workspace_screens";

    private static final String SETTINGS_TABLE = "settings";

    private final Context mContext;

    private final Settings mSettings;

    /**
     * The largest item id per launcher type (1 home, 4 drawer, 5 simple, 6 PC home).
     */
    private final Map<Integer, Long> mMaxIds = new HashMap<>();

    private long mMaxScreenId = -1;

    private long mMaxSimpleId = -1;

    private long mMaxPowersaveId = -1;

    public DatabaseHelper(Context context, Settings settings) {
        super(context, "launcher.db", null, DATABASE_VERSION);
        mContext = context;
        mSettings = settings;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info(TAG, "onCreate launcher database");
        // a database made in safe mode is not the one to keep from before safe mode (SafeModeManager)
        SafeModeManager.storeLauncherDBState(mContext);
        createWorkspacesScreenTable(db, SCREENS_TABLE);
        createSettingsTable(db, SETTINGS_TABLE);
        // the record of layout changes that DatabaseUtils and LauncherOpRecordUtils write
        db.execSQL("CREATE TABLE IF NOT EXISTS operation_records (_id INTEGER PRIMARY KEY, op_type TEXT,"
                + " op_time INTEGER, item_id INTEGER, content TEXT)");
        // the unread counts that apps set (ProviderCallUtils.notifyBadgeDatabase), read by RightTopMarkUpdaterManager
        db.execSQL("CREATE TABLE IF NOT EXISTS badge (_id INTEGER PRIMARY KEY, package TEXT, class TEXT,"
                + " badgenumber INTEGER, userid INTEGER)");
        // the favorites table and its preset come with the first load (LoaderTask.init's checkNormalFavoritesTable),
        // once the download models know which preset apps a store is installing
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info(TAG, "onUpgrade " + oldVersion + " -> " + newVersion);
        addDownloadAppTypeColumn(db);
    }

    /**
     * The favorites table of the launcher type on the current grid.
     */
    public String getFavoriteTableName(int launcherType) {
        if (launcherType == 6) {
            return "pchome_favorites" + Settings.getPcCellX() + "x" + Settings.getPcCellY();
        }
        return CellNumCalculator.getInstance(mContext).getFavoriteTableName(launcherType);
    }

    public String getFavoriteTableName() {
        return getFavoriteTableName(Settings.getLauncherType());
    }

    /**
     * Creates a favorites table with the launcher's columns, unless it is there.
     */
    public void createNormalFavoriteTableDynamic(SQLiteDatabase db, String tableName) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + FAVORITES_COLUMNS);
    }

    public void createWorkspacesScreenTable(SQLiteDatabase db, String tableName) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
                + " (_id INTEGER NOT NULL, screenRank INTEGER, launcherType INTEGER NOT NULL DEFAULT 1)");
    }

    /**
     * The settings a backup carries, one name and value a row.
     */
    public void createSettingsTable(SQLiteDatabase db, String tableName) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (name TEXT PRIMARY KEY, value TEXT)");
    }

    /**
     * Older favorites tables get the download type column that the download items write.
     */
    public void addDownloadAppTypeColumn(SQLiteDatabase db) {
        for (String table : getTableNames(db)) {
            if (!table.contains("favorites") || hasColumn(db, table, "downloadAppType")) {
                continue;
            }
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN downloadAppType INTEGER NOT NULL DEFAULT 0");
        }
    }

    /**
     * Makes the favorites table of the launcher type when it is missing, with its preset layout.
     */
    public void checkNormalFavoritesTable(int launcherType) {
        SQLiteDatabase db = getWritableDatabase();
        String tableName = getFavoriteTableName(launcherType);
        if (getTableContent(tableName, db) == -1) {
            Logger.warn(TAG, "checkNormalFavoritesTable create " + tableName);
            createNormalFavoriteTableDynamic(db, tableName);
            loadDefaultFavorites(db, launcherType);
        }
    }

    /**
     * Page ids start again from 0 when the launcher type has no page.
     */
    public void checkWorkspaceScreenTable(int launcherType) {
        SQLiteDatabase db = getWritableDatabase();
        createWorkspacesScreenTable(db, SCREENS_TABLE);
        int count = getTableContent("SELECT COUNT(_id) FROM workspace_screens where launcherType =?", db,
                new String[]{String.valueOf(launcherType)});
        if (count == 0) {
            synchronized (this) {
                mMaxScreenId = 0;
            }
        }
    }

    public void checkSimpleTable() {
        createNormalFavoriteTableDynamic(getWritableDatabase(), SIMPLE_TABLE);
        // the simple home reads the favorites table of launcher type 5 (with its preset and its folders) and its icon matches
        boolean isNew = getTableContent(getFavoriteTableName(5), getWritableDatabase()) == -1;
        checkNormalFavoritesTable(5);
        if (isNew) {
            loadSimpleFolders(getWritableDatabase());
        }
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS simple_iconmatch"
                + " (_id INTEGER PRIMARY KEY, intent TEXT, iconPackage TEXT, iconResource TEXT)");
    }

    /**
     * The simple home's folders (res/xml/simple_folders.xml): a row each, whose title names its string
     * (SimpleUILauncher.addFolderToWorkspace); the simple model finds their apps when it loads.
     */
    private void loadSimpleFolders(SQLiteDatabase db) {
        try (android.content.res.XmlResourceParser parser = mContext.getResources().getXml(R.xml.simple_folders)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "folder".equals(parser.getName())) {
                    ContentValues values = new ContentValues();
                    putPosition(values, attrs);
                    values.put("title", LauncherProvider.getAttributeValue(attrs, "title"));
                    addFolder(db, values, 5);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Logger.warn(TAG, "loadSimpleFolders failed: " + e.getMessage());
        }
    }

    public void checkPowersaveTable() {
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + POWERSAVE_TABLE
                + " (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, cellX INTEGER, cellY INTEGER,"
                + " itemType INTEGER, uri TEXT)");
    }

    /**
     * The rows of the table, or -1 when there is no such table.
     */
    public int getTableContent(String tableName, SQLiteDatabase db) {
        if (db == null || !isTableExist(db, tableName)) {
            return -1;
        }
        return getTableContent("SELECT COUNT(*) FROM " + tableName, db, null);
    }

    /**
     * The number the count query gives, or -1 when it fails.
     */
    public int getTableContent(String countSql, SQLiteDatabase db, String[] selectionArgs) {
        try (Cursor cursor = db.rawQuery(countSql, selectionArgs)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } catch (SQLException e) {
            Logger.warn(TAG, "getTableContent failed: " + e.getMessage());
            return -1;
        }
    }

    public boolean isTableExist(String tableName) {
        return isTableExist(getReadableDatabase(), tableName);
    }

    private static boolean isTableExist(SQLiteDatabase db, String tableName) {
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{tableName})) {
            return cursor != null && cursor.moveToFirst();
        }
    }

    private static List<String> getTableNames(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' order by name", null)) {
            while (cursor != null && cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    private static List<String> getColumns(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor != null && cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        }
        return columns;
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        return getColumns(db, table).contains(column);
    }

    /**
     * Drops the table (callers rename another table to its name, or make it again when they copy
     * into it) and, when asked, gives its space back.
     */
    public void clearTable(String tableName, boolean isNeedExecuteVacuum) {
        SQLiteDatabase db = getWritableDatabase();
        if (!isTableExist(db, tableName)) {
            return;
        }
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        if (isNeedExecuteVacuum) {
            db.execSQL("VACUUM");
        }
        refreshMaxIds();
    }

    public void deleteTable(String tableName) {
        getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Copies the rows of one favorites table into another, column for column where both have it.
     */
    public void transferData(String fromTable, String toTable) {
        SQLiteDatabase db = getWritableDatabase();
        if (!isTableExist(db, fromTable)) {
            Logger.warn(TAG, "transferData no table " + fromTable);
            return;
        }
        createNormalFavoriteTableDynamic(db, toTable);
        List<String> toColumns = getColumns(db, toTable);
        List<String> common = new ArrayList<>();
        for (String column : getColumns(db, fromTable)) {
            if (toColumns.contains(column)) {
                common.add(column);
            }
        }
        String columns = TextUtils.join(",", common);
        db.execSQL("INSERT OR REPLACE INTO " + toTable + " (" + columns + ") SELECT " + columns + " FROM " + fromTable);
        refreshMaxIds();
    }

    /**
     * The page ids of the launcher type, in page order.
     */
    public static List<Long> dbGetAllScreenId(SQLiteDatabase db, String tableName, int launcherType) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = db.query(tableName, new String[]{"_id"}, "launcherType=?",
                new String[]{String.valueOf(launcherType)}, null, null, "screenRank")) {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } catch (SQLException e) {
            Logger.warn(TAG, "dbGetAllScreenId failed: " + e.getMessage());
        }
        return ids;
    }

    /**
     * The ids of the items in the folder, in the given order.
     */
    public ArrayList<Long> getItemsByFolderId(long folderId, int launcherType, String orderBy) {
        ArrayList<Long> ids = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(getFavoriteTableName(launcherType), new String[]{"_id"},
                "container=?", new String[]{String.valueOf(folderId)}, null, null, orderBy)) {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } catch (SQLException e) {
            Logger.warn(TAG, "getItemsByFolderId failed: " + e.getMessage());
        }
        return ids;
    }

    private static long queryMaxId(SQLiteDatabase db, String tableName, String where, String[] args) {
        if (!isTableExist(db, tableName)) {
            return 0;
        }
        try (Cursor cursor = db.rawQuery("SELECT MAX(_id) FROM " + tableName + (where == null ? "" : " WHERE " + where),
                args)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    private synchronized long maxId(int launcherType) {
        Long id = mMaxIds.get(launcherType);
        if (id == null) {
            id = queryMaxId(getWritableDatabase(), getFavoriteTableName(launcherType), null, null);
            mMaxIds.put(launcherType, id);
        }
        return id;
    }

    /**
     * A new item id for the favorites table of the launcher type.
     */
    public synchronized long generateNewId(int launcherType) {
        long id = maxId(launcherType) + 1;
        mMaxIds.put(launcherType, id);
        return id;
    }

    /**
     * The largest item id of the home screen.
     */
    public long getNewId() {
        return maxId(1);
    }

    public long getDrawerNewId() {
        return maxId(4);
    }

    public long getNewSimpleNewId() {
        return maxId(5);
    }

    public long getPcHomeNewId() {
        return maxId(6);
    }

    /**
     * Reads the largest item id of the launcher type from its table again.
     */
    public synchronized void updateMaxFavoriteIDFromDb(SQLiteDatabase db, int launcherType) {
        mMaxIds.put(launcherType, queryMaxId(db, getFavoriteTableName(launcherType), null, null));
    }

    public void initMaxIdPcHome() {
        updateMaxFavoriteIDFromDb(getWritableDatabase(), 6);
    }

    public void initUnihomeDrawerUiMaxIds() {
        SQLiteDatabase db = getWritableDatabase();
        updateMaxFavoriteIDFromDb(db, 1);
        updateMaxFavoriteIDFromDb(db, 4);
    }

    /**
     * Forgets every kept largest id, so each is read again from the tables when next needed.
     */
    public synchronized void refreshMaxIds() {
        mMaxIds.clear();
        mMaxScreenId = -1;
        mMaxSimpleId = -1;
        mMaxPowersaveId = -1;
    }

    public synchronized long generateSimpleNewId() {
        if (mMaxSimpleId < 0) {
            mMaxSimpleId = queryMaxId(getWritableDatabase(), SIMPLE_TABLE, null, null);
        }
        return ++mMaxSimpleId;
    }

    public synchronized long generatePowersaveNewId() {
        if (mMaxPowersaveId < 0) {
            mMaxPowersaveId = queryMaxId(getWritableDatabase(), POWERSAVE_TABLE, null, null);
        }
        return ++mMaxPowersaveId;
    }

    /**
     * The largest page id of the current launcher type.
     */
    public synchronized long getMaxScreenId() {
        if (mMaxScreenId < 0) {
            mMaxScreenId = queryMaxId(getWritableDatabase(), SCREENS_TABLE, "launcherType = ?",
                    new String[]{String.valueOf(Settings.getLauncherType())});
        }
        return mMaxScreenId;
    }

    public synchronized long generateNewScreenId() {
        mMaxScreenId = getMaxScreenId() + 1;
        return mMaxScreenId;
    }

    public synchronized void updateMaxScreenId(long maxScreenId) {
        // never below a page id the table holds (an empty page has no item), so no id is given twice
        mMaxScreenId = Math.max(maxScreenId, queryMaxId(getWritableDatabase(), SCREENS_TABLE, "launcherType = ?",
                new String[]{String.valueOf(Settings.getLauncherType())}));
    }

    /**
     * Loads the preset layout of the launcher type into its new table: the customer's layout file
     * when there is one, else the layout of the preinstalled configuration package.
     */
    private void loadDefaultFavorites(SQLiteDatabase db, int launcherType) {
        // ids are counted from the given database, which may still be opening
        updateMaxFavoriteIDFromDb(db, launcherType);
        File custom = getXmlPathForCustom(getCfgFileList(launcherType));
        // items beyond the grid's columns are left out
        int width = CellNumCalculator.getInstance(mContext).getCellNumXY(launcherType)[0];
        // a layout that another app set through the layout provider (resetHomeLayout) comes before the preset
        if (LayoutProviderManager.getInstance().loadAppManangerLayoutConfig(db, 0, width, 0) > 0) {
            Logger.info(TAG, "loadDefaultFavorites loaded the reset layout");
        } else if (custom != null) {
            loadFavoritesFromFile(db, custom, launcherType, width);
        } else {
            XmlPullParser parser = PresetAppManager.getPresetConfigXmlParser(mContext, launcherType);
            android.content.res.XmlResourceParser ownParser = null;
            if (parser == null) {
                // neither a customer file nor a preinstalled configuration: the app's own layout
                ownParser = mContext.getResources().getXml(R.xml.hw_launcher_default_workspace);
                parser = ownParser;
            }
            loadFavorites(db, parser, launcherType, width);
            if (ownParser != null) {
                ownParser.close();
            }
        }
        // the preset gives no workspace_screens rows: the loader makes the pages from the items
        mContext.getSharedPreferences("com.huawei.android.launcher.prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("LOAD_SCREEN_FROM_FAVORIATE_TABLE" + launcherType, true).commit();
    }

    /**
     * The layout files of the launcher type on its grid in the customisation folders, lowest
     * priority first.
     */
    public ArrayList<File> getCfgFileList(int launcherType) {
        int[] cells = CellNumCalculator.getInstance(mContext).getCellNumXY(launcherType);
        String name = "xml/hw_launcher_default_workspace" + (launcherType == 4 ? "_drawerui" : "") + "_"
                + cells[0] + "x" + cells[1] + ".xml";
        try {
            return CustomizedXmlPath.getCfgFileList(name, 0);
        } catch (NoClassDefFoundError e) {
            Logger.warn(TAG, "getCfgFileList no policy for " + name);
            return new ArrayList<>();
        }
    }

    /**
     * The file of highest priority that exists, or null.
     */
    public static File getXmlPathForCustom(ArrayList<File> xmlList) {
        if (xmlList == null) {
            return null;
        }
        for (int i = xmlList.size() - 1; i >= 0; i--) {
            File file = xmlList.get(i);
            if (file != null && file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Loads a layout file into the favorites table of the current launcher type; items beyond
     * width columns are left out. When the file can't be read, the layout resource is loaded.
     *
     * @return the number of items added
     */
    public int loadFavoritesFromXml(SQLiteDatabase db, int resourceId, File file, int width) {
        int launcherType = Settings.getLauncherType();
        int count = loadFavoritesFromFile(db, file, launcherType, width);
        if (count < 0 && resourceId != 0) {
            count = loadFavorites(db, mContext.getResources().getXml(resourceId), launcherType, width);
        }
        return Math.max(count, 0);
    }

    private int loadFavoritesFromFile(SQLiteDatabase db, File file, int launcherType, int width) {
        try (InputStream input = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, null);
            return loadFavorites(db, parser, launcherType, width);
        } catch (IOException | XmlPullParserException e) {
            Logger.warn(TAG, "loadFavoritesFromFile failed: " + file);
            return -1;
        }
    }

    /**
     * Adds the items of a favorites document: apps, folders with their apps, and the tags the
     * preset parsers know (deep shortcuts, cards, stacks, switches, new pages).
     */
    private int loadFavorites(SQLiteDatabase db, XmlPullParser parser, int launcherType, int width) {
        int count = 0;
        try {
            HideApiManager.beginDocument(parser, "favorites");
            AttributeSet attrs = Xml.asAttributeSet(parser);
            PackageManager pm = mContext.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ContentValues values = new ContentValues();
            int depth = parser.getDepth();
            int type;
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String x = LauncherProvider.getAttributeValue(attrs, "x");
                boolean isDock = "-101".equals(LauncherProvider.getAttributeValue(attrs, "container"));
                if (!isDock && x != null && isNumeric(x) && Integer.parseInt(x) >= width) {
                    Logger.warn(TAG, "loadFavorites left out " + parser.getName() + " at x=" + x);
                    skipElement(parser);
                    continue;
                }
                values.clear();
                putPosition(values, attrs);
                String name = parser.getName();
                if ("favorite".equals(name)) {
                    count += addAppShortcut(db, values, attrs, pm, intent, launcherType) >= 0 ? 1 : 0;
                } else if ("appwidget".equals(name)) {
                    count += addAppWidget(db, values, attrs, pm, launcherType) >= 0 ? 1 : 0;
                } else if ("folder".equals(name)) {
                    String title = getTitle(attrs);
                    values.put("title", createOriginalFolderTitle(attrs, title));
                    long folderId = addFolder(db, values, launcherType);
                    ArrayList<Long> items = new ArrayList<>();
                    ContentValues folderPosition = new ContentValues(values);
                    parserAppFormXml(db, parser, launcherType, intent, values, pm, attrs, folderId, items,
                            parser.getDepth());
                    count += keepFolderOrItsOnlyApp(db, folderId, items, folderPosition, launcherType);
                } else {
                    count += parseByPresetParser(db, parser, attrs, launcherType, -100) ? 1 : 0;
                }
            }
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            Logger.warn(TAG, "loadFavorites stopped: " + e.getMessage());
        }
        Logger.info(TAG, "loadFavorites added " + count + " items for type " + launcherType);
        return count;
    }

    private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            // the element's children go with it
        }
    }

    /**
     * Adds the widget the element names (packageName, className, spanX, spanY) when its provider
     * is installed; its id is allocated and bound once the user is unlocked, as the cloud layout
     * does.
     *
     * @return the new item's id, or -1
     */
    private long addAppWidget(SQLiteDatabase db, ContentValues values, AttributeSet attrs, PackageManager pm,
            int launcherType) {
        String packageName = LauncherProvider.getAttributeValue(attrs, "packageName");
        String className = LauncherProvider.getAttributeValue(attrs, "className");
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            Logger.warn(TAG, "addAppWidget without a provider");
            return -1;
        }
        ComponentName cn = new ComponentName(packageName, className);
        try {
            pm.getReceiverInfo(cn, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info(TAG, "addAppWidget not installed: " + cn);
            return -1;
        }
        int appWidgetId = -1;
        if (TranslateLauncherDatabases.isCurrentUserUnlock(mContext)) {
            appWidgetId = new LauncherAppWidgetHost(mContext, 1024).allocateAppWidgetId();
            AppWidgetManager.getInstance(mContext).bindAppWidgetIdIfAllowed(appWidgetId, cn);
        }
        long id = generateNewId(launcherType);
        values.put("_id", id);
        values.put("itemType", 4);
        values.put("intent", LauncherCustProvider.getAppWidgetIntent(cn).toUri(0));
        values.put("appWidgetId", appWidgetId);
        values.put("appWidgetProvider", cn.flattenToString());
        for (String span : new String[]{"spanX", "spanY"}) {
            String value = LauncherProvider.getAttributeValue(attrs, span);
            values.put(span, value != null && isNumeric(value) ? Integer.parseInt(value) : 1);
        }
        Logger.info(TAG, "addAppWidget " + cn + " id " + appWidgetId);
        return DatabaseUtils.dbInsertAndCheck(db, getFavoriteTableName(launcherType), null, values) < 0 ? -1 : id;
    }

    /**
     * A folder needs two apps: with one, the app takes the folder's place; with none, nothing
     * stays.
     *
     * @return the number of items that stay
     */
    private int keepFolderOrItsOnlyApp(SQLiteDatabase db, long folderId, List<Long> items,
            ContentValues folderPosition, int launcherType) {
        if (items.size() > 1) {
            return 1 + items.size();
        }
        LauncherProvider.deleteId(db, folderId, launcherType);
        if (items.isEmpty()) {
            return 0;
        }
        ContentValues position = new ContentValues();
        for (String column : new String[]{"container", "screen", "cellX", "cellY"}) {
            position.put(column, folderPosition.getAsLong(column));
        }
        db.update(getFavoriteTableName(launcherType), position, "_id=?", new String[]{String.valueOf(items.get(0))});
        return 1;
    }

    private static void putPosition(ContentValues values, AttributeSet attrs) {
        String container = LauncherProvider.getAttributeValue(attrs, "container");
        values.put("container", container != null && isNumeric(container) ? Long.parseLong(container) : -100L);
        for (String[] column : new String[][]{{"screen", "screen"}, {"cellX", "x"}, {"cellY", "y"}}) {
            String value = LauncherProvider.getAttributeValue(attrs, column[1]);
            values.put(column[0], value != null && isNumeric(value) ? Integer.parseInt(value) : 0);
        }
    }

    private boolean parseByPresetParser(SQLiteDatabase db, XmlPullParser parser, AttributeSet attrs,
            int launcherType, long container) {
        String screen = LauncherProvider.getAttributeValue(attrs, "screen");
        LayoutInfo layoutInfo = new LayoutInfo(parser.getName(),
                screen != null && isNumeric(screen) ? Long.parseLong(screen) : -1L, container, launcherType);
        IXmlParser xmlParser = IXmlParser.getXmlParser(this, db, layoutInfo);
        xmlParser.setOpDiff(LauncherProvider.getAttributeValue(attrs, "op"));
        return xmlParser.parse(parser);
    }

    /**
     * Adds the items inside a folder element, up to its end tag, to the folder; their ids go to
     * folderItems.
     */
    public void parserAppFormXml(SQLiteDatabase db, XmlPullParser parser, int launcherType, Intent intent,
            ContentValues values, PackageManager pm, AttributeSet attrs, long folderId, ArrayList<Long> folderItems,
            int depth) {
        try {
            int type;
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("favorite".equals(parser.getName())) {
                    values.clear();
                    values.put("container", folderId);
                    values.put("screen", 0);
                    values.put("cellX", folderItems.size());
                    values.put("cellY", 0);
                    long id = addAppShortcut(db, values, attrs, pm, intent, launcherType);
                    if (id >= 0) {
                        folderItems.add(id);
                    }
                } else if (parseByPresetParser(db, parser, attrs, launcherType, folderId)) {
                    // the preset parser's items in the folder count as its items too
                    try (Cursor cursor = db.query(getFavoriteTableName(launcherType), new String[]{"_id"},
                            "container=?", new String[]{String.valueOf(folderId)}, null, null, null)) {
                        while (cursor != null && cursor.moveToNext()) {
                            if (!folderItems.contains(cursor.getLong(0))) {
                                folderItems.add(cursor.getLong(0));
                            }
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Logger.warn(TAG, "parserAppFormXml stopped: " + e.getMessage());
        }
    }

    /**
     * Adds the app the element names (packageName, className) when it is installed, or its download
     * placeholder when a store is installing it as a preset app.
     *
     * @return the new item's id, or -1
     */
    public long addAppShortcut(SQLiteDatabase db, ContentValues values, AttributeSet attrs, PackageManager pm,
            Intent intent, int launcherType) {
        String packageName = LauncherProvider.getAttributeValue(attrs, "packageName");
        String className = LauncherProvider.getAttributeValue(attrs, "className");
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return -1;
        }
        ComponentName cn = new ComponentName(packageName, className);
        ActivityInfo info;
        try {
            info = pm.getActivityInfo(cn, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (!DownloadCutManager.getInstance().isPresetApp(packageName)) {
                Logger.info(TAG, "addAppShortcut not installed: " + cn);
                return -1;
            }
            // a preset app that a store is installing shows as its download placeholder
            long id = generateNewId(launcherType);
            values.put("_id", id);
            values.put("intent", new Intent(intent).setComponent(cn).toUri(0));
            values.put("itemType", 6);
            values.put("spanX", 1);
            values.put("spanY", 1);
            DownloadCutManager.getInstance().savePresetAppInfoToDb(mContext, values, packageName, false);
            DownloadCutManager.getInstance().savePresetAppIconToDb(mContext, values, packageName);
            return DatabaseUtils.dbInsertAndCheck(db, getFavoriteTableName(launcherType), null, values) < 0 ? -1 : id;
        }
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        long id = generateNewId(launcherType);
        values.put("_id", id);
        values.put("intent", intent.toUri(0));
        values.put("title", info.loadLabel(pm).toString());
        values.put("itemType", 0);
        if (launcherType == 4) {
            // The drawer home's apps are type 1 with their icon, as FavoriteParser.addItemType writes them.
            SharedLayoutManager.saveDrawerLauncherIconToDb(pm, values, info, intent);
        }
        values.put("spanX", 1);
        values.put("spanY", 1);
        return DatabaseUtils.dbInsertAndCheck(db, getFavoriteTableName(launcherType), null, values) < 0 ? -1 : id;
    }

    /**
     * Adds a folder with the title and position the values hold.
     *
     * @return the folder's id, or -1
     */
    public long addFolder(SQLiteDatabase db, ContentValues values, int launcherType) {
        long id = generateNewId(launcherType);
        values.put("_id", id);
        values.put("itemType", 2);
        values.put("spanX", 1);
        values.put("spanY", 1);
        return DatabaseUtils.dbInsertAndCheck(db, getFavoriteTableName(launcherType), null, values) < 0 ? -1 : id;
    }

    /**
     * The title the element shows: its string resource when the title names one, else the text.
     */
    public String getTitle(AttributeSet attrs) {
        String title = LauncherProvider.getAttributeValue(attrs, "title");
        int resId = getTitleResId(title);
        return resId > 0 ? mContext.getString(resId) : title;
    }

    /**
     * The title stored for a folder: a title that names a string resource is kept as
     * "name++++shown title", so the loader shows it in each language.
     */
    public String createOriginalFolderTitle(AttributeSet attrs, String title) {
        String titleAttr = LauncherProvider.getAttributeValue(attrs, "title");
        if (getTitleResId(titleAttr) <= 0) {
            return title;
        }
        return titleAttr.replace("@string/", "") + "++++" + title;
    }

    private int getTitleResId(String title) {
        if (TextUtils.isEmpty(title)) {
            return 0;
        }
        return mContext.getResources().getIdentifier(title.replace("@string/", ""), "string",
                mContext.getPackageName());
    }

    /**
     * Runs the customer's additional layout once per system version; true when it added items.
     */
    public boolean checkNewAppToLauncher(int launcherType) {
        SQLiteDatabase db = getWritableDatabase();
        String tableName = getFavoriteTableName(launcherType);
        int before = getTableContent(tableName, db);
        new OTAHelperForLayout(this, mContext, db).updateAddtionLayout();
        return getTableContent(tableName, db) > before;
    }

    /**
     * Marks the additional layout of this system version as handled, so it is not applied.
     */
    public void updataCotaFlag() {
        mContext.getSharedPreferences("launcher_flag", Context.MODE_PRIVATE).edit()
                .putString("ota_version_sp_key", Build.DISPLAY).apply();
    }

    /**
     * Writes the settings of the restored settings table into the launcher's settings, all but
     * the given names.
     */
    public void settingsDbToXml(ArrayList<String> skippedNames) {
        SQLiteDatabase db = getReadableDatabase();
        if (!isTableExist(db, SETTINGS_TABLE)) {
            return;
        }
        SharedPreferences.Editor editor = mContext.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE)
                .edit();
        try (Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"name", "value"}, null, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (name != null && (skippedNames == null || !skippedNames.contains(name))) {
                    editor.putString(name, cursor.getString(1));
                }
            }
        }
        editor.apply();
        if (mSettings != null) {
            mSettings.load(true);
        }
    }

    /**
     * After a restore, intents that name an app by an old component name point at its new one.
     */
    public void updateNoGmsPhoneCloneMapping(SQLiteDatabase db) {
        String tableName = getFavoriteTableName();
        if (!isTableExist(db, tableName)) {
            return;
        }
        PackageChangedUtil changedUtil = PackageChangedUtil.getInstance(mContext);
        try (Cursor cursor = db.query(tableName, new String[]{"_id", "intent"}, "intent IS NOT NULL", null, null,
                null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Intent intent;
                try {
                    intent = Intent.parseUri(cursor.getString(1), 0);
                } catch (URISyntaxException e) {
                    Logger.warn(TAG, "updateNoGmsPhoneCloneMapping bad intent");
                    continue;
                }
                ComponentName cn = intent.getComponent();
                ComponentName mapped = cn == null ? null : changedUtil.componentNameTranslate(cn);
                if (mapped == null || mapped.equals(cn)) {
                    continue;
                }
                intent.setComponent(mapped);
                ContentValues values = new ContentValues();
                values.put("intent", intent.toUri(0));
                db.update(tableName, values, "_id=?", new String[]{String.valueOf(cursor.getLong(0))});
            }
        }
    }

    /**
     * Tells the apps that asked for the home screen's widgets that the widgets changed.
     */
    public void sendBroadCastForGetWidget(Context context) {
        Intent intent = new Intent("com.huawei.android.launcher.action.WIDGET_CHANGED");
        context.sendBroadcast(intent);
    }

    /**
     * The version a backup of data of the given database version says it has: no newer than
     * this database.
     */
    public static int getBackupConvertVersion(int version) {
        return Math.min(version, DATABASE_VERSION);
    }

    public static boolean isNumeric(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        int start = value.charAt(0) == '-' ? 1 : 0;
        if (start == value.length()) {
            return false;
        }
        for (int i = start; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
