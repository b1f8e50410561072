/*
 * Serves the launcher's SQLite data (favorites tables, workspace screens, badges) through a
 * ContentProvider and prepares that data once in onCreate, before any other call. Each query,
 * insert, delete and update turns the URI path into a table plus an optional row id with
 * SqlArguments. It then runs against the writable database of the DatabaseHelper built in
 * onCreate, often under the static LOAD_LOCK and inside an SQLiteTransaction. The first path
 * segment can divert a call: badge and widget paths are refused or limited, oobeConfig and
 * iconList read or write removable-icon state, app_icons reads the icon cache, and restore URIs go
 * to LauncherDataRecover or to temp_ tables. Successful writes call sendNotify, which notifies
 * observers unless the URI's notify parameter holds something other than "true". The call entry
 * point hands named methods to an invoker and also finishes removable-icon handling after a backup
 * restore.
 */
package com.huawei.android.launcher;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.content.ContextEx;
import com.huawei.android.launcher.animutils.HwWallpaperAnimation;
import com.huawei.android.launcher.cota.RegionalPhoneManager;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.dynamiccells.DataTransfer;
import com.huawei.android.launcher.monitor.TimeMonitor;
import com.huawei.android.launcher.newsimpleui.NewSimpleLauncher;
import com.huawei.android.launcher.unihome.UniHomeLauncher;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.provider.launcherprovider.LauncherProviderCallMethodInvoker;
import com.huawei.android.launcher.removableicon.RemovableIconInfo;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.removableicon.RemovableIconUtils;
import com.huawei.android.launcher.unlock.TranslateLauncherDatabases;
import com.huawei.android.launcher.utils.ComponentChangeOta;
import com.huawei.android.launcher.utils.HideApiManager;
import com.huawei.android.launcher.utils.JLogUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.ProcessUtil;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.SecurityUri;
import com.huawei.android.launcher.wisdomlayout.debug.DebugWisdomManager;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.fileprotect.HwSfpPolicyManager;
import com.huawei.launcher.cust.utils.VendorCountryUtils;
import com.huawei.launcher.iconloader.util.SQLiteCacheHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Basic Launcher used various system APIs. This component is mainly used to provide database access to launcher
 * settings.
 */
public class LauncherProvider extends ContentProvider {
    /**
     * Read once, when the class loads, from a system property; it is false when the property is
     * unset.
     */
    public static final boolean IS_REGIONPHONE_FEATURE_ENABLED =
            SystemPropertiesEx.getBoolean("ro.config.region_phone_feature", false);

    public static final Uri CONTENT_APPWIDGET_RESET_URI =
            Uri.parse("content://com.huawei.android.launcher.settings/appWidgetReset");
    public static final Uri AUTHORITY_URI = Uri.parse("content://com.huawei.android.launcher.settings");
    /**
     * URI whose first path segment routes query to getCursorOfOobeConfig and insert to
     * dealWithOobeConfig.
     */
    public static final Uri URI_OOBE_CONFIG = AUTHORITY_URI.buildUpon().appendPath("oobeConfig").build();
    /**
     * URI whose first path segment routes query to getCursorOfIconList and insert to
     * dealWithIconList.
     */
    public static final Uri URI_ICON_LIST = AUTHORITY_URI.buildUpon().appendPath("iconList").build();

    // /data/user_de/id/com.huawei.android.launcher
    // this value used to store the device protected storage cannot be access by other program
    private static String sTempFileDir = "";
    /**
     * Static, so it is shared by every provider instance and by the static deleteId. It serializes
     * the normal query path, the normal insert path, non-badge deletes, updates and deleteId, so a
     * union read never sees a half-finished write.
     */
    private static final Object LOAD_LOCK = new Object();
    /**
     * Built in onCreate after mSettings is loaded; every database method dereferences it, so none
     * of them may run before onCreate.
     */
    private DatabaseHelper mOpenHelper;
    private Settings mSettings;
    /**
     * Filled by initWhiteList in onCreate; isCoverByActivity compares the last resumed activity's
     * class name against these entries.
     */
    private List<String> mWhiteList = new ArrayList<String>();
    /**
     * Set this true when first create this launcher, means the launcher cold start
     */
    private boolean mIsLauncherColdStart = false;

    /**
     * Bound to the looper of the thread that constructs the provider; onCreate uses it to defer
     * work until after it returns.
     */
    private final Handler mHandler = new Handler();
    /**
     * Set to true by dealWithIconList once a cloned icon record has been applied; while it is
     * true, dealWithRemovableClone skips its pass for the whole list.
     */
    private AtomicBoolean mIsRemovableIconCloneHandled = new AtomicBoolean(false);

    /**
     * Static copy of the provider's context so static code can reach it through
     * getProviderContext; it stays null until onCreate runs.
     */
    private static Context mProviderContext;

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // Only a first argument of exactly "--proto" selects the proto dump; no arguments or any
        // other first argument falls back to the default ContentProvider dump.
        if (args.length == 0 || !TextUtils.equals(args[0], "--proto")) {
            super.dump(fd, writer, args);
        } else {
            LauncherModelDumper.dumpProto(fd, writer, args);
        }
    }

    @Override
    public boolean onCreate() {
        Logger.ii("LauncherProvider ", "onCreate");
        TimeMonitor.start("LauncherProvider.onCreate", "LauncherProvider.onCreate to bind main screen");
        JLogUtil.logCpu(2, "LauncherProvider OnCreate");
        // Published first so that the static helpers called later in onCreate can already reach
        // the context through getProviderContext.
        setProviderContext(getContext());

        TranslateLauncherDatabases.checkIsDefaultLauncher(getContext());

        // Stays true until a caller clears it with setLauncherColdStart(false); a fresh provider
        // instance always reports a cold start.
        mIsLauncherColdStart = true;

        // if in safe mode, set to default
        SafeModeManager.excuteSafeMode(getContext());

        // do ota for app clone.
        if (TranslateLauncherDatabases.isCurrentUserUnlock(getContext())) {
            // The handled flag is set before the OTA step runs, and both run only when the current
            // user is unlocked.
            OTAHelperForAppClone.getInstance(getContext()).setHasHandleOtaForCloneApp(true);
            OTAHelperForAppClone.getInstance(getContext()).handleOtaForAppClone(false);
        }

        RegionalPhoneManager.getInstance(getContext()).checkCustPathChange();
        mSettings = new Settings(getContext());
        // Runs before mSettings.load, so any translated files are in place when the settings are
        // read.
        TranslateLauncherDatabases.translateFile(getContext(), mSettings);

        boolean isOtaChanged = ComponentChangeOta.isOtaChanged(getContext());
        // load is told whether a component change was detected for an OTA, so it can react to it.
        mSettings.load(isOtaChanged);

        CustomizedXmlPath.readHwFeatureAndIconTitleConfig();

        // Writes 1 or 0 to the secure setting, depending on whether wallpaper animation is
        // supported, on every provider start.
        android.provider.Settings.Secure.putInt(getContext().getContentResolver(), "wallpaper_animation_enable",
                HwWallpaperAnimation.isWallpaperAnimationSupport() ? 1 : 0);

        CustomizedXmlPath.readCloudFolderDefaultConfig();
        Logger.dbg("LauncherProvider ", " end load Settings data");

        // Per-user device-protected storage directory; for user 0 the path is /data/user_de/0
        // followed by the launcher package name.
        setTempFileDir("/data/user_de/" + ContextEx.getUserId(getContext()) + "/com.huawei.android.launcher");

        // a leftover temp file means the last database init failed, so drop the databases dir
        File lastAccessedTempBD = new File(getTempFileDir(), "com-huawei-android-launcher-temp");
        // A marker file that survives from a previous start means the databases directory is
        // deleted here, before DatabaseHelper is built below, so the helper never opens the old
        // files.
        if (lastAccessedTempBD.exists()) {
            Logger.warn("LauncherProvider ", "init database error last time,reload database now");
            deleteFile(new File(getTempFileDir(), "databases"));
        }

        // Posted instead of called, so LauncherAppState is created on the handler's looper only
        // after onCreate has finished.
        mHandler.post(() -> LauncherAppState.getInstance(getContext()));

        // Must follow mSettings.load, because the helper receives the loaded Settings object.
        mOpenHelper = new DatabaseHelper(getContext(), mSettings);

        setSecurityLabel();
        ((LauncherApplication) getContext()).setLauncherProvider(this);
        ((LauncherApplication) getContext()).setSettings(mSettings);
        updateLauncherRecord();
        // Opening the writable database here creates or upgrades the schema during onCreate, so
        // the column step below sees the current tables.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db != null) {
            mOpenHelper.addDownloadAppTypeColumn(db);
        }
        TranslateLauncherDatabases.setIsStartUpGuideToLauncher(true);
        // Must run before any isCoverByActivity call, otherwise the empty list makes every resumed
        // activity count as covering.
        initWhiteList();

        // vendor/country check, may clear the database
        VendorCountryUtils.checkVcAndClearDb(getContext(), mOpenHelper);
        // Closes the timing span opened at the top of onCreate under the same key.
        TimeMonitor.end("LauncherProvider.onCreate");
        return true;
    }

    /**
     * Labels the launcher.db file path with a security level through the file-protection policy
     * manager; nothing is labelled when the context is null.
     */
    private void setSecurityLabel() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (context.getDatabasePath("launcher.db") != null) {
            HwSfpPolicyManager.getDefault().setLabel(context,
                    context.getDatabasePath("launcher.db").getAbsolutePath(),
                    "SecurityLevel", "S1", 0);
        }
    }

    /**
     * Writes the secure "launcher_record" value once it is known. If it already holds 1, 4 or 5 it
     * is left alone; otherwise the current launcher type is used, or the desktop-mode setting when
     * that type is not 1, 4 or 5.
     */
    private void updateLauncherRecord() {
        ContentResolver resolver = (getContext() != null) ? getContext().getContentResolver() : null;
        if (resolver == null) {
            return;
        }
        int record = android.provider.Settings.Secure.getInt(resolver, "launcher_record", -1);
        // The -1 default marks a missing record, so a missing record always goes on to be written.
        if (record == 1 ||
                record == 4 ||
                record == 5) {
            return;
        }

        int type = Settings.getLauncherType();

        Logger.dbg("LauncherProvider ",
                String.format(Locale.ENGLISH, "updateLauncherRecord launcherRecord=%d launcherType=%d", record, type));
        // Example: record -1, launcher type 6, desktop mode 2 gives 1; desktop mode 3 is written
        // as 3 unchanged.
        if (type != 1 &&
                type != 4 &&
                type != 5) {
            // desktop mode 2 falls back to the default launcher type
            type = android.provider.Settings.System.getInt(resolver, "hw_launcher_desktop_mode", 1);
            type = (type == 2) ? 1 : type;
        }
        // record the launcher type
        android.provider.Settings.Secure.putInt(resolver, "launcher_record", type);
    }

    @Override
    public String getType(Uri uri) {
        // Parsing throws IllegalArgumentException for a URI with zero or more than two path
        // segments, so getType does not return for such URIs.
        SqlArguments args = new SqlArguments(uri, null, null);
        // A single-segment URI has no where clause and is reported as a directory;
        // ".../favorites/12" gets where "_id=12" and is reported as an item. A second segment that
        // is not a number leaves where null and also gives the directory type.
        if (TextUtils.isEmpty(args.where)) {
            return "vnd.android.cursor.dir/" + args.table;
        } else {
            return "vnd.android.cursor.item/" + args.table;
        }
    }

    /**
     * Returns the two SELECT statements that getUnionQuery joins with UNION. The no-notify
     * favorites query is used only to learn the table's column names, and it re-enters query and
     * LOAD_LOCK on the same thread, which Java monitors allow. On a null cursor or any exception
     * both array slots stay null.
     */
    private String[] unionFavoriteAndScreenTable(String tableName, boolean isLoadWorkScreen) {
        int launcherType = getLauncherTypeFromFavoriteTable(tableName);
        Uri noNotifyUri = getUriFromLauncherType(launcherType);
        String[] statements = new String[2];

        try (Cursor cursor = query(noNotifyUri, null, null, null, null)) {
            if (cursor == null) {
                return statements;
            }

            queryConditionCollation(tableName, isLoadWorkScreen, launcherType, cursor, statements);
        } catch (SQLException ex) {
            Logger.err("LauncherProvider ", "getRestoreColoums. Query failed.");
        } catch (Exception ex) {
            Logger.err("LauncherProvider ", "getRestoreColoums error");
        }
        return statements;
    }

    /**
     * Matched by name prefix: "drawer_favorites..." gives 4, "simple_favorites..." gives 5, and
     * every other name, "favorites" included, gives 1.
     */
    private int getLauncherTypeFromFavoriteTable(String tableName) {
        if (tableName.startsWith("drawer_favorites")) {
            return 4;
        } else if (tableName.startsWith("simple_favorites")) {
            return 5;
        } else {
            return 1;
        }
    }

    private Uri getUriFromLauncherType(int launcherType) {
        return LauncherSettings.Favorites.getFavoriteContentUriNoNotify(launcherType,
                getPrefixFromLauncherType(launcherType));
    }

    /**
     * Writes into statements in place. Slot 0 holds rows whose container is -100; when the screen
     * table is loaded they are joined to workspace_screens of the same launcher type. Slot 1 holds
     * every row whose container is not -100.
     */
    private void queryConditionCollation(String tableName, boolean isLoadWorkScreen,
            int launcherType, Cursor cursor, String[] statements) {
        String[] columns = cursor.getColumnNames();
        StringBuilder statement1Builder = new StringBuilder();
        StringBuilder statement2Builder = new StringBuilder();
        for (String column : columns) {
            if ("_id".equals(column)) {
                // The join makes _id ambiguous, since both tables have one, so it is qualified
                // with the favorites table and aliased back to _id.
                column = tableName + "._id as _id";
            }
            if (isLoadWorkScreen && "screen".equals(column)) {
                // With workspace screens loaded, the screen column is replaced by the joined
                // screen's rank, so the union result carries a rank rather than a screen id.
                column = "workspace_screens.screenRank as screen";
            }
            statement1Builder.append(",");
            statement1Builder.append(column);
        }

        // The second list keeps the bare column names, because its statement reads only the
        // favorites table and has no join to disambiguate.
        for (String column : columns) {
            statement2Builder.append(",");
            statement2Builder.append(column);
        }

        // substring(1) drops the leading comma. A cursor with no columns makes substring(1, 0)
        // throw, which the caller catches, leaving both statements null.
        String statement1Str = statement1Builder.substring(1, statement1Builder.length());
        String statement2Str = statement2Builder.substring(1, statement2Builder.length());

        // An inner join, so a row with container -100 whose screen has no workspace_screens row of
        // this launcher type drops out of the union. Example for table favorites and type 1: "...
        // FROM favorites JOIN workspace_screens ON favorites.screen=workspace_screens._id and
        // workspace_screens.launcherType=1 WHERE favorites.container=-100".
        String newQueryCondition = "SELECT " + statement1Str + " FROM " +
                tableName + " JOIN workspace_screens ON " +
                tableName + ".screen=workspace_screens._id and " +
                "workspace_screens.launcherType" +
                "=" + launcherType + " WHERE " +
                tableName + ".container=-100";
        String oldQueryCondition = "SELECT " + statement1Str + " FROM " +
                tableName + " WHERE " +
                tableName + ".container=-100";
        String backScreenQueryCondition = "SELECT " + statement2Str + " FROM " +
                tableName +
                " WHERE container <>-100";

        String statement1 = isLoadWorkScreen ? newQueryCondition : oldQueryCondition;
        String statement2 = backScreenQueryCondition;

        statements[0] = statement1;
        statements[1] = statement2;

        Logger.dbg("LauncherProvider ",
                String.format(Locale.ENGLISH, "isLoadWorkScreen = %b", Boolean.valueOf(isLoadWorkScreen)));
        Logger.dbg("LauncherProvider ",
                String.format(Locale.ENGLISH, "getResoreQueryStatement statement1 = %s", statement1));
        Logger.dbg("LauncherProvider ",
                String.format(Locale.ENGLISH, "getResoreQueryStatement statement2 = %s", statement2));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.dbg("LauncherProvider ", "query uri:" + uri);
        // Paths whose first segment is getAppWidgetWithAdded or lock always return null from
        // query, whoever calls.
        if (checkIsWidgetURI(uri)) {
            Logger.info("LauncherProvider ",
                    "can't query data, uid =" + Binder.getCallingUid() + " pid =" + Binder.getCallingPid());
            return null;
        }

        // The special paths produce computed cursors and never touch LOAD_LOCK or the launcher
        // database.
        if (checkIsTargetURI(uri, "oobeConfig")) {
            return getCursorOfOobeConfig();
        } else if (checkIsTargetURI(uri, "iconList")) {
            return getCursorOfIconList();
        } else if (checkIsTargetURI(uri, "app_icons")) {
            return getAppIcons();
        } else {
            return doNormalQuery(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    /**
     * Reads every row of the icons table from the icon cache's own database, not launcher.db,
     * without LOAD_LOCK and without a notification URI. It returns null when the cache database or
     * its helper is missing or SQLite fails.
     */
    private Cursor getAppIcons() {
        try {
            Logger.info("LauncherProvider ", "get app icon: app_icons");
            SQLiteCacheHelper iconDB = IconCache.sIconCache.getIconDb();
            if (iconDB == null) {
                Logger.err("LauncherProvider ", "get app icon error, iconDB is null");
                return null;
            }
            SQLiteOpenHelper openHelper = iconDB.getMySQLiteOpenHelper();
            if (openHelper == null) {
                Logger.err("LauncherProvider ", "get app icon error, openHelper is null");
                return null;
            }
            SQLiteDatabase db = openHelper.getWritableDatabase();
            return db.rawQuery("select * from icons", null);
        } catch (SQLiteException e) {
            Logger.err("LauncherProvider ", "get app icon error " + e.getMessage());
            return null;
        }
    }

    private Cursor doNormalQuery(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Held for the whole read, including the nested query in unionFavoriteAndScreenTable, so a
        // write on another thread cannot land between the two union halves.
        synchronized (LOAD_LOCK) {
            Cursor result = null;
            SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
            Throwable exception = null;
            // Gives the restore logic the URI and selection before the table is chosen and the
            // read is made.
            LauncherDataRecover.prepareSettingsData(uri, selection, selectionArgs);
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            setTableForQueryBuilder(args, qb);
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            try {
                // The union path builds raw SQL from the table's columns and the sort order only,
                // so the caller's projection, selection and selection arguments are not used on
                // it.
                if (isCanUnionDate(uri, qb, args, db)) {
                    String unionQuery = getUnionQuery(uri, sortOrder, qb);
                    result = db.rawQuery(unionQuery, null);
                } else {
                    result = qb.query(
                            db, projection, args.where, args.args, null, null, sortOrder);
                }
                if (result != null) {
                    // Ties the cursor to the requested URI, so sendNotify on that URI after a
                    // write tells the cursor's observers to requery.
                    result.setNotificationUri(getContext().getContentResolver(), uri);
                    Logger.dbg("LauncherProvider ", " queried count: " + result.getCount());
                }
            } catch (IllegalStateException e) {
                Logger.err("LauncherProvider ", "query occur an exception error! " + e.getMessage());
                exception = e;
            } catch (Exception e) {
                Logger.err("LauncherProvider ", "query occur an exception:  getTable:" + qb.getTables());
                exception = e;
            }
            // result is null when the query itself threw; the failure is passed on to
            // DatabaseUtils.goCheck with the table and the operation name.
            if (exception != null) {
                DatabaseUtils.goCheck(qb.getTables(), "query", exception.getMessage());
            }
            return result;
        }
    }

    /**
     * Compares only the first path segment, so ".../iconList/5" matches "iconList". A null URI or
     * a URI with no segments never matches.
     */
    private boolean checkIsTargetURI(Uri uri, String path) {
        if (uri == null) {
            return false;
        }
        List<String> params = SecurityUri.getPathSegments(uri);
        if (!params.isEmpty()) {
            return TextUtils.equals(params.get(0), path);
        }
        return false;
    }

    private Cursor getCursorOfOobeConfig() {
        if (!RemovableIconManager.getInstance(getContext()).isEnabled()) {
            Logger.info("LauncherProvider ", "getCursorOfOobeConfig: removable icon disabled");
            return null;
        }
        // One column and one row holding the current OOBE check state as a string; the method
        // returns null instead when removable icons are disabled.
        MatrixCursor matrixCursor = new MatrixCursor(
                new String[]{"settings_add_system_app_icon_shortcut"});
        matrixCursor.addRow(new String[]{String.valueOf(RemovableIconUtils.getOobeCheckState(getContext()))});
        return matrixCursor;
    }

    private Cursor getCursorOfIconList() {
        if (!RemovableIconManager.getInstance(getContext()).isEnabled()) {
            Logger.info("LauncherProvider ", "getCursorOfIconList: removable icon disabled");
            return null;
        }
        // One row per removable icon. EXTRA is 2 when the icon's online package is installed on
        // this device and 0 otherwise; dealWithIconList on a receiving device tests that same
        // value 2 in EXTRA.
        MatrixCursor cursor =
                new MatrixCursor(new String[]{"package", "online",
                        "local", "flag",
                        "state", "EXTRA"});
        for (RemovableIconInfo iconInfo : RemovableIconManager.getInstance(getContext()).getAllInfoList()) {
            int onlineApkState = PackageManagerHelper.isApkInstalled(getContext(),
                    iconInfo.getOnlinePackage()) ? 2 : 0;
            cursor.addRow(new String[]{iconInfo.getPackage(), iconInfo.getOnlinePackage(),
                    iconInfo.getLocalPackage(), String.valueOf(iconInfo.getFlags()),
                    String.valueOf(iconInfo.getState()), String.valueOf(onlineApkState)});
        }
        return cursor;
    }

    private String getUnionQuery(Uri uri, String sortOrder, SQLiteQueryBuilder qb) {
        String unionQuery;
        // Whether the first union statement joins the screen table depends on whether the restore
        // has already set up workspace screens for this URI.
        boolean isLoadWorkScreen = LauncherDataRecover.checkIfHasInitWorkScreen(uri);
        // No limit is passed; sortOrder is applied to the combined result of the two statements.
        unionQuery = qb.buildUnionQuery(
                unionFavoriteAndScreenTable(qb.getTables(), isLoadWorkScreen), sortOrder, null);
        Logger.dbg("LauncherProvider ", String.format(Locale.ENGLISH, "launcher-restore unionQuery =%s",
                unionQuery));
        return unionQuery;
    }

    private void setTableForQueryBuilder(SqlArguments args, SQLiteQueryBuilder qb) {
        // Generic table names from the URI are mapped to the helper's current favorites table for
        // launcher types 1, 4, 5 and 6; any other name is used exactly as given. Example:
        // "drawer_favorites" becomes getFavoriteTableName(4).
        if (args.table != null && args.table.equals("favorites")) {
            qb.setTables(mOpenHelper.getFavoriteTableName(1));
        } else if (args.table != null && args.table.equals("drawer_favorites")) {
            qb.setTables(mOpenHelper.getFavoriteTableName(4));
        } else if (args.table != null && args.table.equals("simple_favorites")) {
            qb.setTables(mOpenHelper.getFavoriteTableName(5));
        } else if ("pchome_favorites".equals(args.table)) {
            qb.setTables(mOpenHelper.getFavoriteTableName(6));
        } else {
            // Table names are set by the calling code.
            qb.setTables(args.table);
        }
    }

    /**
     * True only when all of these hold: the URI is a multi-restore URI, the chosen table name
     * contains "favorites", workspace_screens reports a count above zero, and the URI table is not
     * pchome_favorites. Example: a restore read of favorites with an empty screen table falls back
     * to the plain query.
     */
    private boolean isCanUnionDate(Uri uri, SQLiteQueryBuilder qb, SqlArguments args, SQLiteDatabase db) {
        if (mOpenHelper == null) {
            return false;
        }
        if (uri == null || qb == null || args == null || db == null) {
            return false;
        }
        boolean contairFavorite = (qb.getTables() != null && qb.getTables().contains("favorites"));
        boolean contairScreens = (mOpenHelper.getTableContent(
                "workspace_screens", db) > 0) && !"pchome_favorites"
                .equals(args.table);
        if (LauncherDataRecover.checkMulitRecoverUri(uri) && contairFavorite && contairScreens) {
            return true;
        }
        return false;
    }

    /**
     * Deletes the favorites row with the given id.
     */
    public static void deleteId(SQLiteDatabase db, long id, int launcherType) {
        // Static and under the same LOAD_LOCK as the instance methods, so callers that hold only a
        // database can delete without racing the provider.
        synchronized (LOAD_LOCK) {
            if (db == null) {
                Logger.warn("LauncherProvider ", "deleteId. Param illegal.");
                return;
            }
            // Get the row uri
            Uri uriToDelete = LauncherSettings.Favorites.getContentUri(id, false, launcherType,
                    getPrefixFromLauncherType(launcherType));

            // The row URI carries the id as its second path segment, so SqlArguments turns id 42
            // into the where clause "_id=42" on the table named by that URI.
            SqlArguments args = new SqlArguments(uriToDelete, null, null);
            String exceptionStr = null;
            try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
                // There should one item only
                transaction.getSqLiteDatabase().delete(args.table, args.where, args.args);
                transaction.commit();
            } catch (SQLiteException ex) {
                exceptionStr = id + " " + ex.getMessage();
                // Failures are not rethrown; the table, the operation name and the id with the
                // message go to DatabaseUtils.goCheck.
                DatabaseUtils.goCheck(args.table, "deleteId", exceptionStr);
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Logger.dbg("LauncherProvider ", "insert:" + uri);
        // Badge inserts are refused by handing back the same URI without writing anything, so
        // callers cannot tell a refusal from a result by checking for null.
        if (checkIsBadgeURI(uri)) {
            Logger.info("LauncherProvider ",
                    "can't insert data into badge table, uid =" + Binder.getCallingUid() + " pid ="
                            + Binder.getCallingPid());
            return uri;
        }
        // Single-restore URIs feed the values to the restore logic instead of a table and always
        // report id 0.
        if (LauncherDataRecover.checkRecoverURI(uri)) {
            LauncherDataRecover.getInitParamData(uri, false);
            LauncherDataRecover.recoverData(initialValues, false);
            return ContentUris.withAppendedId(uri, 0);
        }

        // Multi-restore rows go to a temp_ copy of the table through handleMultiRecoverUri.
        if (LauncherDataRecover.checkMulitRecoverUri(uri)) {
            return handleMultiRecoverUri(initialValues, uri);
        }

        // Dynamic-cell transfer URIs reuse the restore path with the flag set to true and also
        // always report id 0.
        if (DataTransfer.needCheckChangeCellsUri(uri)) {
            LauncherDataRecover.getInitParamData(uri, true);
            LauncherDataRecover.recoverData(initialValues, true);
            return ContentUris.withAppendedId(uri, 0);
        }
        // Both removable-icon paths return the unchanged URI, whether the values were applied or
        // ignored.
        if (checkIsTargetURI(uri, "oobeConfig")) {
            dealWithOobeConfig(initialValues);
            return uri;
        } else if (checkIsTargetURI(uri, "iconList")) {
            dealWithIconList(initialValues);
            return uri;
        }
        synchronized (LOAD_LOCK) {
            // getRowId accepts only single-segment URIs and throws IllegalArgumentException for
            // any other.
            long rowId = getRowId(uri, initialValues);
            // Only a positive row id counts as success; on success a notification is sent for the
            // new row's URI, otherwise null is returned.
            if (rowId > 0) {
                Uri newUri = ContentUris.withAppendedId(uri, rowId);
                sendNotify(newUri);
                return newUri;
            }
        }
        return null;
    }

    /**
     * Writes a restored row into "temp_" plus the URI's table; for example drawer_favorites goes
     * to temp_drawer_favorites. Rows for favorites tables are validated first with validate-only
     * mode switched on around the check.
     */
    private Uri handleMultiRecoverUri(ContentValues initialValues, Uri uri) {
        SqlArguments args = new SqlArguments(uri);
        long rowId = 0;
        String dbInsertTable = "temp_" + args.table;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (args.table.contains("favorites")) {
            LauncherDataRecover.setJustValidateData(true);
            // Sets the launcher type from the table prefix before validation, so the check uses
            // the rules for that layout type.
            setLauncherType(args.table);
            boolean isValidateData = (LauncherDataRecover.validateData(initialValues, false) != null);
            LauncherDataRecover.setJustValidateData(false);
            if (!isValidateData) {
                // A row that fails validation is skipped without an insert, yet reported as
                // success with id 1, so the restore caller goes on to the next row.
                rowId = 1;
            } else {
                rowId = DatabaseUtils.dbInsertAndCheck(db, dbInsertTable, null, initialValues);
            }
        } else {
            rowId = DatabaseUtils.dbInsertAndCheck(db, dbInsertTable, null, initialValues);
        }
        if (rowId <= 0) {
            // rowId is zero or negative here; checkTable turns the failure into null for every
            // table except one.
            return checkTable(dbInsertTable, args.table, rowId);
        } else {
            return getUri(args.table, rowId);
        }
    }

    private Uri checkTable(String dbInsertTable, String table, long rowId) {
        Logger.warn("LauncherProvider ", "handleMultiRecoverUri: table=" + table);
        // For temp_wisdom_1_origin_layout a failed insert still returns a URI, carrying the
        // non-positive id; every other temp table gets null.
        if (!"temp_wisdom_1_origin_layout".equals(dbInsertTable)) {
            return null;
        }
        return getUri(table, rowId);
    }

    private Uri getUri(String table, long rowId) {
        // Example: table "favorites" and row 7 give the settings authority URI with path
        // /favorites/7.
        Uri uri = Uri.parse("content://com.huawei.android.launcher.settings/" + table);
        return ContentUris.withAppendedId(uri, rowId);
    }

    private void dealWithOobeConfig(ContentValues values) {
        if (!RemovableIconManager.getInstance(getContext()).isEnabled()) {
            Logger.info("LauncherProvider ", "dealWithOobeConfig: removable icon disabled");
            return;
        }
        // -1 is used when the key is missing or not a number, and in that case -1 is what gets
        // written below.
        int state = getIntValue(values, "settings_add_system_app_icon_shortcut", -1);
        Logger.info("LauncherProvider ", "dealWithOobeConfig: incoming state " + state + "; my state " +
                RemovableIconUtils.getOobeCheckState(getContext()));

        // The secure setting is written only when the icons are not visible by default; otherwise
        // the incoming state is only logged.
        if (!RemovableIconUtils.isDefaultVisible(getContext())) {
            android.provider.Settings.Secure.putInt(getContext().getContentResolver(),
                    "settings_add_system_app_icon_shortcut", state);
        }
    }

    private void dealWithIconList(ContentValues values) {
        if (!RemovableIconManager.getInstance(getContext()).isEnabled()) {
            Logger.info("LauncherProvider ", "dealWithIconList: removable icon disabled");
            return;
        }

        // get incoming iconInfo
        RemovableIconInfo tmpIconInfo = createRemovableIconInfo(values).orElse(null);
        if (tmpIconInfo == null) {
            Logger.warn("LauncherProvider ", "dealWithIconList: invalid values");
            return;
        }

        // Set before the lookup, so a later backup_recover_complete call skips
        // dealWithRemovableClone even if this method returns early below.
        mIsRemovableIconCloneHandled.set(true);

        // show or hide icon info depending on the values & installed status
        RemovableIconManager.getInstance(getContext()).init();

        RemovableIconInfo existIconInfo = RemovableIconManager.getInstance(getContext())
                .getIconInfo(tmpIconInfo.getPackage()).orElse(null);
        // A package with no local record is stored as received, with its incoming state and flags.
        if (existIconInfo == null) {
            // unknown icon, just insert.
            RemovableIconManager.getInstance(getContext()).addCloneInfo(tmpIconInfo);
            Logger.info("LauncherProvider ", "dealWithIconList: add " + tmpIconInfo);
            return;
        }

        if (!existIconInfo.isLocalApp()) {
            // state changes when icon is a non-local application
            int originState = existIconInfo.getState();
            // For a non-local app the state can only move to 1: an incoming 1 sets 1, any other
            // incoming state keeps the existing one. Example: existing 2 and incoming 1 give 1,
            // which is saved; existing 2 and incoming 2 leave the record untouched.
            existIconInfo.setState(tmpIconInfo.getState() == 1
                    ? 1 : existIconInfo.getState());
            if (originState != existIconInfo.getState()) {
                RemovableIconManager.getInstance(getContext()).updateCloneInfo(existIconInfo);
                Logger.info("LauncherProvider ", "dealWithIconList: non-local app " + existIconInfo
                        + " state changed from " + originState);
            }
            return;
        }

        // only icon is a local application and the online package is not installed,
        // the shortcut state may be changed.
        if (PackageManagerHelper.isApkInstalled(getContext(), existIconInfo.getOnlinePackage())) {
            return;
        }

        // the online package is installed on the sending side, so make the shortcut visible
        int originState = existIconInfo.getState();
        // EXTRA comes from the sender's icon list cursor, where 2 means the sender has the online
        // package. Example: EXTRA 2 gives 2 & 2 = 2, so the icon becomes visible with state 1
        // whatever the incoming state is.
        if ((getIntValue(values, "EXTRA", 0) & 2) != 0) {
            existIconInfo.setState(1);
        } else {
            // else follow the incoming state
            existIconInfo.setState(tmpIconInfo.getState() == 1
                    ? 1 : existIconInfo.getState());
        }

        // The record is written only when the state actually changed, so repeated identical
        // records cause no writes.
        if (originState != existIconInfo.getState()) {
            RemovableIconManager.getInstance(getContext()).updateCloneInfo(existIconInfo);
            Logger.info("LauncherProvider ",
                    "dealWithIconList: local app " + existIconInfo + " state changed from " + originState);
        }
    }

    /**
     * Empty when values are null or the package name is empty. A missing flag defaults to 0 and a
     * missing state to 2; online and local package names may stay null.
     */
    private Optional<RemovableIconInfo> createRemovableIconInfo(ContentValues values) {
        if (values == null) {
            Logger.warn("LauncherProvider ", "createRemovableIconInfo: values is null");
            return Optional.empty();
        }
        String packageName = values.getAsString("package");
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn("LauncherProvider ", "createRemovableIconInfo: packageName is empty!");
            return Optional.empty();
        }
        RemovableIconInfo tempIconInfo = new RemovableIconInfo(packageName);
        tempIconInfo.setOnlinePackage(values.getAsString("online"));
        tempIconInfo.setLocalPackage(values.getAsString("local"));
        tempIconInfo.setFlags(getIntValue(values, "flag", 0), 1);
        tempIconInfo.setState(getIntValue(values, "state", 2));
        return Optional.of(tempIconInfo);
    }

    private int getIntValue(ContentValues values, String key, int defaultValue) {
        // getAsInteger returns null for a missing key or a value it cannot convert, and either
        // case yields the default.
        Integer result = values.getAsInteger(key);
        return result == null ? defaultValue : result;
    }

    private long getRowId(Uri uri, ContentValues initialValues) {
        SqlArguments args = new SqlArguments(uri);
        // The table name from the path is used as given, without the generic favorites mapping
        // that the query path applies.
        long rowId = DatabaseUtils.dbInsertAndCheck(mOpenHelper.getWritableDatabase(), args.table, null, initialValues);
        return rowId;
    }

    /**
     * Prefix mapping for restore: "drawer_" gives 4, "simple_" gives 5, and any other table gives
     * 1.
     */
    private void setLauncherType(String table) {
        if (table.startsWith("drawer_")) {
            LauncherDataRecover.setLauncherType(4);
        } else if (table.startsWith("simple_")) {
            LauncherDataRecover.setLauncherType(5);
        } else {
            LauncherDataRecover.setLauncherType(1);
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        Logger.dbg("launcher-restore", "bulkInsert - uri:" + uri);
        // Refused badge bulk inserts report 0 rows and write nothing.
        if (checkIsBadgeURI(uri)) {
            Logger.info("LauncherProvider ",
                    "can't use provider's bulkInsert method to bulkInsert data into badge table, uid ="
                            + Binder.getCallingUid() + " pid =" + Binder.getCallingPid());
            return 0;
        }
        // For restore or cell-transfer URIs nothing is inserted; the launcher is restarted instead
        // and 0 is returned.
        if (LauncherDataRecover.checkRecoverURI(uri) || DataTransfer.needCheckChangeCellsUri(uri)) {
            LauncherDataRecover.restartLauncher();
            return 0;
        }
        SqlArguments args = new SqlArguments(uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null) {
            Logger.err("LauncherProvider ", "bulkInsert db is null");
            return 0;
        }

        int failedCount = 0;
        // All rows share one transaction, so either the loop reaches commit or an SQLException
        // returns 0 with nothing committed.
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            final int len = values.length;
            for (int i = 0; i < len; i++) {
                ContentValues contentValues = values[i];
                // Favorites-family tables use the checked insert; other tables use a plain insert,
                // and each of their failures is also reported to goCheck with the row values.
                if (isValidTable(args)) {
                    if (DatabaseUtils.dbInsertAndCheck(transaction.getSqLiteDatabase(), args.table,
                            null, contentValues) < 0) {
                        failedCount++;
                    }
                } else {
                    if (transaction.getSqLiteDatabase().insert(args.table, null, contentValues) < 0) {
                        failedCount++;
                        String contentStr = (contentValues != null) ? contentValues.toString() : "null";
                        DatabaseUtils.goCheck(args.table, "bulkInsert", contentStr);
                    }
                }
            }
            transaction.commit();
        } catch (SQLException ex) {
            Logger.err("LauncherProvider ", "bulkInsert Query failed.");
            return 0;
        }
        // Failed rows do not abort the batch. Example: 10 values with 2 failures commit the 8 good
        // rows and return 8.
        if (failedCount != 0) {
            Logger.info("LauncherProvider ", "bulkInsert failed count : " + failedCount + " total :" + values.length);
        }
        // Sent for the request URI after the commit, even when some rows failed.
        sendNotify(uri);
        return values.length - failedCount;
    }

    /**
     * True when the table is the helper's current favorites table for type 1, 4, 5 or 6; false for
     * other tables, a null table, or before the helper exists.
     */
    private boolean isValidTable(SqlArguments args) {
        if (args == null || args.table == null || mOpenHelper == null) {
            return false;
        }
        boolean isDrawer = isTableFromLauncherType(args, 4);
        boolean isSimple = isTableFromLauncherType(args, 5);
        boolean isDefault = isTableFromLauncherType(args, 1);
        boolean isPchome = isTableFromLauncherType(args, 6);
        return isDefault || isDrawer || isSimple || isPchome;
    }

    private boolean isTableFromLauncherType(SqlArguments args, int launcherType) {
        String prefix = getPrefixFromLauncherType(launcherType);
        // Both tests must hold: the name must start with the type's prefix plus "favorites" (for
        // type 1 the prefix is empty) and equal the helper's table name for that type.
        return args.table.startsWith(prefix + "favorites") && args.table.equals(
                mOpenHelper.getFavoriteTableName(launcherType));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logger.dbg("LauncherProvider ", String.format(Locale.ENGLISH, "launcher-restore delete:%s", uri));
        if (checkIsBadgeURI(uri)) {
            int deleteNumber = 0;
            SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
            // Badge rows are deleted only when the caller's uid equals this package's own uid; any
            // other caller gets 0 and nothing is deleted. This branch takes no LOAD_LOCK and sends
            // no notification.
            if (Binder.getCallingUid() == ProviderCallUtils.getUidByPackageName(getContext(), getContext().getPackageName())) {
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                if (db == null) {
                    return 0;
                }
                try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
                    deleteNumber = transaction.getSqLiteDatabase().delete(args.table, args.where,
                        args.args);
                    transaction.commit();
                } catch (Exception exception) {
                    Logger.err("LauncherProvider ", "delete database fail Exception");
                }
                Logger.info("LauncherProvider ",
                        "only HwLauncher can use LauncherProvider's delete method to delete badge table item");
            }
            return deleteNumber;
        } else {
            synchronized (LOAD_LOCK) {
                int count = 0;
                SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
                String argTable = args.table;
                String exceptionMsg = null;
                // recover uris name the generic favorites tables, map them to the real ones
                if (LauncherDataRecover.checkRecoverURI(uri)) {
                    if ("drawer_favorites".equals(argTable)) {
                        argTable = mOpenHelper.getFavoriteTableName(4);
                    } else if ("simple_favorites".equals(argTable)) {
                        argTable = mOpenHelper.getFavoriteTableName(5);
                    } else if ("favorites".equals(argTable)) {
                        argTable = mOpenHelper.getFavoriteTableName(1);
                    }
                }
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                if (db != null) {
                    try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
                        count = transaction.getSqLiteDatabase().delete(argTable, args.where, args.args);
                        transaction.commit();
                    } catch (Exception exception) {
                        Logger.err("LauncherProvider ", "delete database fail Exception");
                        exceptionMsg = "";
                        DatabaseUtils.goCheck(argTable, "delete", exceptionMsg);
                    }
                    // Observers are told only when at least one row was removed; a failed delete
                    // keeps count at 0.
                    if (count > 0) {
                        sendNotify(uri);
                    }
                    return count;
                }
                return 0;
            }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Badge updates are refused for every caller and report 0 rows.
        if (checkIsBadgeURI(uri)) {
            Logger.info("LauncherProvider ",
                    "can't use provider's update method to update data into badge table, uid =" + Binder.getCallingUid()
                            + " pid =" + Binder.getCallingPid());
            return 0;
        }
        int count = 0;

        synchronized (LOAD_LOCK) {
            SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
            SQLiteDatabase db = null;
            try {
                // Opening the database can throw; the error is logged and the method returns 0
                // instead of throwing to the caller.
                db = mOpenHelper.getWritableDatabase();
            } catch (SQLiteException | IllegalStateException e) {
                Logger.err("LauncherProvider ", "update getWritableDatabase:" + e.getClass());
            }
            if (db == null) {
                Logger.err("LauncherProvider ", "update db is null");
                return 0;
            }

            try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
                // A URI with an id segment limits the update to "_id=<id>"; a single-segment URI
                // uses the caller's selection and arguments.
                count = transaction.getSqLiteDatabase().update(args.table, values, args.where, args.args);

                if (count > 0) {
                    sendNotify(uri);
                }
                transaction.commit();
            } catch (Exception e) {
                // The log line joins the table, values, where clause and arguments into readable
                // SQL-like text; then the table is passed to goCheck.
                String updateSql = " update " + args.table + " set " + values.toString() + " where " + args.where
                        + " = " + Arrays.toString(args.args);
                Logger.err("LauncherProvider ", updateSql + " failed , throw Exception");
                DatabaseUtils.goCheck(args.table, "update", "");
            }
            return count;
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Logger.ii("LauncherProvider ", getCallLog(method, arg, extras));
        // Runs the removable-icon restore pass first, then still hands this method name to the
        // invoker below.
        if (Objects.equals(method, "backup_recover_complete")) {
            dealWithRemovableClone();
        }
        // Named methods are handled by the invoker first; a non-null Bundle from it is returned as
        // is.
        Bundle result = new LauncherProviderCallMethodInvoker().handleCallMethod(method, arg, extras, this);
        if (result != null) {
            return result;
        }

        if (isWisdomDebugMethod(method)) {
            return DebugWisdomManager.getInstance().debugWisdom(extras);
        }
        // The base ContentProvider.call returns null, so a method nobody handles yields null.
        return super.call(method, arg, extras);
    }

    /**
     * Builds one log line with method, argument, extras, caller uid and pid. Example: method m,
     * arg a, extras {k=1} give "launcher call - method:m arg:aextras:[k=1] uid:… pid =…". Extras
     * are left out for updateParentAbilityForm.
     */
    private String getCallLog(String method, String arg, Bundle extras) {
        StringBuilder method_sb = new StringBuilder("launcher call - ").append("method:").append(method)
                .append(" arg:").append(arg);
        if (extras != null) {
            if (!"updateParentAbilityForm".equals(method)) {
                method_sb.append("extras:");
                for (String s : extras.keySet()) {
                    method_sb.append("[");
                    method_sb.append(s).append("=").append(extras.get(s));
                    method_sb.append("]");
                }
            }
        }
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();
        return method_sb.append(" uid:").append(uid).append(" pid =").append(pid).toString();
    }

    /**
     * Runs only when removable icons are enabled and no cloned icon record has been applied. Icons
     * with neither a local nor an online package, and local apps whose online package is not
     * installed here, are set to state 1; every other icon keeps its state. The whole list is then
     * written back in one call.
     */
    private void dealWithRemovableClone() {
        if (RemovableIconManager.getInstance(getContext()).isEnabled()
                && !mIsRemovableIconCloneHandled.get()) {
            RemovableIconManager.getInstance(getContext()).init();
            List<RemovableIconInfo> removableIconInfoList =
                    RemovableIconManager.getInstance(getContext()).getAllInfoList();
            for (RemovableIconInfo iconInfo : removableIconInfoList) {
                if (TextUtils.isEmpty(iconInfo.getLocalPackage())
                        && TextUtils.isEmpty(iconInfo.getOnlinePackage())) {
                    // if is a non-association application, then just show icon.
                    Logger.info("LauncherProvider ", "dealWithRemovableClone: set visible for normal apps");
                    iconInfo.setState(1);
                } else if (iconInfo.isLocalApp()
                        && !PackageManagerHelper.isApkInstalled(getContext(), iconInfo.getOnlinePackage())) {
                    // for association application.
                    Logger.info("LauncherProvider ", "dealWithRemovableClone: set visible for local apps");
                    iconInfo.setState(1);
                }
            }
            RemovableIconManager.getInstance(getContext()).updateCloneInfoList(removableIconInfoList);
            mIsRemovableIconCloneHandled.set(false);
        } else {
            Logger.info("LauncherProvider ", "dealWithRemovableClone: not enabled or already handled");
        }
    }

    private boolean isWisdomDebugMethod(String method) {
        return "debugWisdomLayout".equals(method);
    }

    public long generateNewScreenId() {
        return mOpenHelper.generateNewScreenId();
    }

    /**
     * Drops the layout tables, then kills the launcher process 10 ms later on the model worker
     * thread.
     */
    public void resetHomeLayout() {
        clearDb();
        LauncherModel.getWorker().postDelayed(ProcessUtil::killLauncherProcess, 10);
    }

    /**
     * Drops the helper's type 1 and type 4 favorites tables, the favorites_simpleui table and
     * workspace_screens in one transaction. An SQLException stops before commit and is only
     * logged.
     */
    private void clearDb() {
        Logger.info("LauncherProvider ", "clearDb, delete all launcher all favorite db tables");

        String tableName = mOpenHelper.getFavoriteTableName(1);
        String drawerTable = mOpenHelper.getFavoriteTableName(4);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null) {
            Logger.err("LauncherProvider ", "clearDb db is null");
            return;
        }
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            StringBuilder sb = new StringBuilder();
            sb.append("DROP TABLE IF EXISTS ");
            sb.append(tableName);
            transaction.getSqLiteDatabase().execSQL(sb.toString());

            sb = new StringBuilder();
            sb.append("DROP TABLE IF EXISTS ");
            sb.append(drawerTable);
            transaction.getSqLiteDatabase().execSQL(sb.toString());

            sb = new StringBuilder();
            sb.append("DROP TABLE IF EXISTS ");
            sb.append("favorites_simpleui");
            transaction.getSqLiteDatabase().execSQL(sb.toString());

            sb = new StringBuilder();
            sb.append("DROP TABLE IF EXISTS ");
            sb.append("workspace_screens");
            transaction.getSqLiteDatabase().execSQL(sb.toString());
            transaction.commit();
        } catch (SQLException ex) {
            Logger.warn("LauncherProvider ", "clearDb. Drop table failed.");
        }
    }

    public void updateMaxScreenId(long maxScreenId) {
        mOpenHelper.updateMaxScreenId(maxScreenId);
    }

    /**
     * One-shot flag per launcher type: a true value is removed right away with a synchronous
     * commit, so the next call returns false. Example: type 4 reads and removes
     * "LOAD_SCREEN_FROM_FAVORIATE_TABLE4". Being synchronized, only one of two concurrent callers
     * can see true.
     */
    public synchronized boolean isLoadScreenFromFavoriateTable(int type) {
        SharedPreferences preferences = getContext().getSharedPreferences(
                "com.huawei.android.launcher.prefs", Context.MODE_PRIVATE);
        boolean value = preferences.getBoolean("LOAD_SCREEN_FROM_FAVORIATE_TABLE" + type,
                false);
        if (value) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("LOAD_SCREEN_FROM_FAVORIATE_TABLE" + type);
            editor.commit();
        }
        return value;
    }

    /**
     * Reads the same per-type flag without clearing it, so it can be checked before the one-shot
     * read above.
     */
    public boolean getLoadScreenFromFavoriateTable(int type) {
        SharedPreferences preferences = getContext().getSharedPreferences(
                "com.huawei.android.launcher.prefs", Context.MODE_PRIVATE);
        return preferences.getBoolean("LOAD_SCREEN_FROM_FAVORIATE_TABLE" + type,
                false);
    }

    private void sendNotify(Uri uri) {
        // Notifies when the parameter is absent or exactly "true". Example: ?notify=false or
        // ?notify=TRUE suppresses the notification, because the comparison is case-sensitive.
        String notify = uri.getQueryParameter("notify");
        if (notify == null || "true".equals(notify)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * The id counters live in DatabaseHelper; these wrappers expose them to code that holds the
     * provider.
     */
    public long generateNewId(int launcherType) {
        return mOpenHelper.generateNewId(launcherType);
    }

    public long getNewId() {
        return mOpenHelper.getNewId();
    }

    public long getNewSimpleNewId() {
        return mOpenHelper.getNewSimpleNewId();
    }

    public long getDrawerNewId() {
        return mOpenHelper.getDrawerNewId();
    }

    /**
     * Turns a content URI into a table name, a where clause and its arguments. The URI's path
     * segments decide the shape, and any other number of segments is rejected.
     */
    public static class SqlArguments {
        public final String table;
        public final String where;
        public final String[] args;

        public SqlArguments(Uri url, String where, String[] args) {
            List<String> params = SecurityUri.getPathSegments(url);
            // One segment means a whole-table URI: the caller's selection and arguments are kept
            // as given.
            if (params.size() == 1) {
                table = params.get(0);
                this.where = where;
                this.args = args;
            } else if (params.size() == 2) {
                // A row URI must not carry its own selection; a non-empty where throws instead of
                // being combined with the id.
                if (!TextUtils.isEmpty(where)) {
                    throw new UnsupportedOperationException(
                            "WHERE clause not supported: " + url);
                }

                table = params.get(0);

                String id = null;
                try {
                    // Example: ".../favorites/15" gives table favorites and where "_id=15". A last
                    // segment that is not a number is logged, and where stays null.
                    long itemId = ContentUris.parseId(url);
                    id = "_id=" + itemId;
                } catch (NumberFormatException e) {
                    Logger.err("LauncherProvider ", "parseId NumberFormatException :" + e.getMessage());
                } catch (UnsupportedOperationException e) {
                    Logger.err("LauncherProvider ", "parseId UnsupportedOperationException :" + e.getMessage());
                }

                this.where = id;
                this.args = null;
            } else {
                // Zero segments or more than two throw, so callers get an exception rather than a
                // guessed table.
                throw new IllegalArgumentException("Invalid URI: " + url);
            }
        }

        public SqlArguments(Uri url) {
            List<String> params = SecurityUri.getPathSegments(url);
            // This form accepts only whole-table URIs, such as for inserts; a row id segment
            // throws IllegalArgumentException.
            if (params.size() == 1) {
                table = params.get(0);
                where = null;
                args = null;
            } else {
                throw new IllegalArgumentException("Invalid URI: " + url);
            }
        }
    }

    public static void clearLauncherData(Context context) {
        if (context == null) {
            return;
        }
        ActivityManager activityManager = context.getSystemService(ActivityManager.class);
        if (activityManager == null) {
            return;
        }
        // true means the system accepted the request to erase the app's data; only then is the
        // launcher process killed.
        boolean forceStopped = activityManager.clearApplicationUserData();
        if (!forceStopped) {
            Logger.info("LauncherProvider ", "Clear data failed!");
        } else {
            Logger.info("LauncherProvider ", "Clear data success then reboot!");
            ProcessUtil.killLauncherProcess();
        }
    }

    /**
     * Builds an OR chain walking the array from its last element. Example: "container" with {1, 2,
     * 3} gives "container=3 OR container=2 OR container=1"; an empty array gives an empty string.
     */
    public static String buildOrWhereString(String column, int[] values) {
        StringBuilder selectWhere = new StringBuilder();
        for (int i = values.length - 1; i >= 0; i--) {
            selectWhere.append(column).append("=").append(values[i]);
            if (i > 0) {
                selectWhere.append(" OR ");
            }
        }
        return selectWhere.toString();
    }

    /**
     * Delete the file
     *
     * @param file the file need to delete
     */
    public static void deleteFile(File file) {
        try {
            if (file != null && file.exists()) {
                if (file.isDirectory()) {
                    // listFiles returns null on an I/O error, in which case no children are
                    // removed and only the directory delete below is tried.
                    File[] files = file.listFiles();
                    if (files != null) {
                        // Name of the files under the filesdir
                        String[] children = new String[files.length];
                        for (int i = 0; i < files.length; i++) {
                            // Get the names of the files in the current PATH
                            children[i] = files[i].getName();
                        }
                        for (String aChildren : children) {
                            // Each child gets one File.delete call; a failure is logged and the
                            // loop goes on with the next name.
                            if (!new File(file, aChildren).delete()) {
                                Logger.info("LauncherProvider ", "delete child file fail");
                            }
                        }
                    }
                    // Delete the parent again
                    if (!file.delete()) {
                        Logger.info("LauncherProvider ", "delete file fail");
                    }
                }
            }
        } catch (RuntimeException e) {
            Logger.err("LauncherProvider ", "fail to delete file, throw RuntimeException");
        } catch (Exception e) {
            Logger.err("LauncherProvider ", "fail to delete file, throw Exception");
        }
    }

    public void clearTable(String table, boolean isNeedExecuteVaccum) {
        mOpenHelper.clearTable(table, isNeedExecuteVaccum);
    }

    /**
     * Order matters: the favorites table is dropped, then rows move from origin to direction, and
     * origin is emptied last without a vacuum.
     */
    public void transferData(String origin, String direction) {
        // delete old favorites table and move new data to favorites table
        mOpenHelper.deleteTable("favorites");
        mOpenHelper.transferData(origin, direction);
        clearTable(origin, false);
    }

    public static List<ContentValues> queryBaseOnPackageName(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        // Returns an empty list for a null context or URI, for a query that throws
        // IllegalStateException, or for a null cursor.
        if (context == null || uri == null) {
            return new ArrayList<ContentValues>(0);
        }
        List<ContentValues> valuesList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (IllegalStateException e) {
            Logger.info("LauncherProvider ", "queryBaseOnPackageName e" + e.getMessage());
        }
        if (cursor != null) {
            // Each row becomes its own ContentValues; the cursor is closed after the last row.
            while (cursor.moveToNext()) {
                valuesList.add(cursorToContentValues(cursor));
            }
            cursor.close();
        }
        return valuesList;
    }

    public static ContentValues cursorToContentValues(Cursor watchedValues) {
        ContentValues values = new ContentValues();
        int col = watchedValues.getColumnCount();
        for (int i = 0; i < col; i++) {
            // The type is checked per cell of the current row, so one column can map to different
            // value types on different rows.
            int type = watchedValues.getType(i);
            String key = watchedValues.getColumnName(i);
            switch (type) {
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(key);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    // All SQLite integers are stored as Long, whatever their size.
                    values.put(key, watchedValues.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    // getFloat narrows the stored double to float.
                    values.put(key, watchedValues.getFloat(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    values.put(key, watchedValues.getString(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(key, watchedValues.getBlob(i));
                    break;
                default:
                    values.putNull(key);
                    break;
            }
        }
        return values;
    }

    private boolean checkIsBadgeURI(Uri uri) {
        List<String> params = SecurityUri.getPathSegments(uri);
        int paramsSize = params.size();
        if (paramsSize >= 1) {
            // Only the first segment is checked; "badge" and "setAppBadgeCount" both mark badge
            // URIs, which insert, bulkInsert, update and delete treat specially.
            String value = params.get(0);
            if (TextUtils.equals(value, "badge")
                    || TextUtils.equals(value, "setAppBadgeCount")) {
                return true;
            }
        }
        return false;
    }

    private boolean checkIsWidgetURI(final Uri uri) {
        List<String> params = SecurityUri.getPathSegments(uri);
        int paramsSize = params.size();
        if (paramsSize >= 1) {
            String value = params.get(0);
            // These two first segments mark paths whose query always returns null.
            if (TextUtils.equals(value, "getAppWidgetWithAdded") || TextUtils.equals(value, "lock")) {
                return true;
            }
        }
        return false;
    }

    /**
     * update live folder
     */
    public void updateDbForLiveFolder() {
        // Does nothing until onCreate has built the helper.
        if (mOpenHelper == null) {
            return;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The lookup with the extra argument 0 is tried first, and the plain lookup only when that
        // gives an empty name; with no file found nothing is changed.
        String xml = CustomizedXmlPath.getCustomizedFileName("cloud_folder_hota_config.xml", 0);
        if (TextUtils.isEmpty(xml)) {
            xml = CustomizedXmlPath.getCustomizedFileName("cloud_folder_hota_config.xml");
        }
        if (TextUtils.isEmpty(xml)) {
            return;
        }

        parseConfigAndUpdateDatabase(db, xml);
    }

    /**
     * Walks a document whose root is "favorites". For each folder tag with both an appid and an
     * origin title, rows of the current launcher type's favorites table whose title starts with
     * that title get itemType 3 and that appId. Any exception stops the walk, and the stream and
     * parser are released in finally.
     */
    private void parseConfigAndUpdateDatabase(SQLiteDatabase db, String xml) {
        XmlPullParser parser = null;
        InputStream in = null;
        try {
            in = new FileInputStream(xml);
            parser = Xml.newPullParser();
            parser.setInput(in, null);
            AttributeSet attributeSet = Xml.asAttributeSet(parser);
            HideApiManager.beginDocument(parser, "favorites");
            // The table is chosen once from the current launcher type, so only that layout's
            // folders are updated.
            String tableName = mOpenHelper.getFavoriteTableName(Settings.getLauncherType());
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (!TextUtils.equals("folder", name)) {
                    continue;
                }
                // Attributes are read only from the launcher namespace here, unlike
                // getAttributeValue, which also falls back to the attribute without a namespace.
                String title = attributeSet.getAttributeValue(
                        "http://schemas.android.com/apk/res/com.huawei.android.launcher", "title");
                String originTitle = DatabaseUtils.getOriginFolderTitle(attributeSet, title);
                String appId = attributeSet.getAttributeValue(
                        "http://schemas.android.com/apk/res/com.huawei.android.launcher", "appid");
                if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(originTitle)) {
                    ContentValues values = new ContentValues();
                    values.put("itemType", 3);
                    values.put("appId", appId);
                    // A prefix pattern: origin title "Games" becomes "Games%", which matches
                    // "Games" and "Games 2".
                    String queryTitle = originTitle + "%";
                    if (isEntryPresent(db, tableName, queryTitle)) {
                        updateDatabase(db, values, tableName, queryTitle);
                    }
                }
            }
        } catch (XmlPullParserException e) {
            Logger.err("LauncherProvider ", "Got exception parsing cloud_folder_hota_config xml.");
        } catch (IOException e) {
            Logger.err("LauncherProvider ", "Got exception parsing cloud_folder_hota_config xml.");
        } catch (Exception e) {
            Logger.err("LauncherProvider ", "Got throw exception");
        } finally {
            finallyRelease(in, parser);
        }
    }

    private void finallyRelease(InputStream in, XmlPullParser parser) {
        try {
            if (in != null) {
                in.close();
            }
            // The parser's input is reset unless the parser is an XmlResourceParser; stream and
            // parser errors are only logged.
            if (parser != null && !XmlResourceParser.class.isInstance(parser)) {
                parser.setInput(null);
            }
        } catch (IOException e) {
            Logger.err("LauncherProvider ", "Got IOException exception");
        } catch (XmlPullParserException e) {
            Logger.err("LauncherProvider ", "Got XmlPullParserException exception");
        }
    }

    /**
     * Check if entry present in table
     *
     * @param db       database
     * @param table    table to check
     * @param likeName title of entry to check
     * @return present or not
     */
    private boolean isEntryPresent(SQLiteDatabase db, String table, String likeName) {
        // An empty table name never matches and is never queried.
        if (TextUtils.isEmpty(table)) {
            return false;
        }
        try (Cursor cursor = db.query(table, null, "title LIKE ?", new String[]{likeName},
                null, null, null)) {
            // Any number of matching rows above zero counts as present; an SQLException is logged,
            // reported to goCheck, and gives false.
            return (cursor != null) && (cursor.getCount() > 0);
        } catch (SQLException ex) {
            Logger.err("LauncherProvider ", "Got exception while checking the entry : " + ex.getMessage());
            String exSql = "title:" + likeName + " " + ex.getMessage();
            DatabaseUtils.goCheck(table, "isEntryPresent", exSql);
        }
        return false;
    }

    /**
     * updating entry on the given table.
     *
     * @param db         database
     * @param values     values to be updated
     * @param table      on witch table the update should take place
     * @param entryToDel title pattern of the entries to update
     */
    private void updateDatabase(SQLiteDatabase db, ContentValues values, String table,
            String entryToDel) {
        // A null values object, an empty table name or a null database skips the update.
        if ((values == null) || TextUtils.isEmpty(table) || (db == null)) {
            return;
        }
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            // Updates every row whose title matches the LIKE pattern, not a single entry.
            transaction.getSqLiteDatabase().update(table, values, "title LIKE ?",
                new String[]{entryToDel});
            transaction.getSqLiteDatabase().setTransactionSuccessful();
            transaction.commit();
        } catch (SQLException ex) {
            Logger.err("LauncherProvider ", " Problem while updating failed.");
            DatabaseUtils.goCheck(table, "updateDatabase", "title " + ex.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * get value for a key
     *
     * @param parser see above
     * @param name    see above
     * @return value of the key
     */
    public static String getAttributeValue(AttributeSet parser, String name) {
        /*
         * Use the launcher namespace if possible
         */
        String value = parser.getAttributeValue("http://schemas.android.com/apk/res/com.huawei.android.launcher",
                name);
        /*
         * If not from our own namespace use global one
         */
        if (null == value) {
            // Falls back to the attribute without a namespace; the result is null when neither
            // namespace has it.
            value = parser.getAttributeValue(null, name);
        }
        return value;
    }

    public long getPcHomeNewId() {
        if (mOpenHelper == null) {
            // -1 is returned before onCreate has built the helper.
            return -1;
        }
        return mOpenHelper.getPcHomeNewId();
    }

    private void initWhiteList() {
        // Cleared first, so calling this again does not add duplicate entries.
        mWhiteList.clear();
        // The four launcher activity classes listed here are the only ones that do not count as
        // covering the launcher.
        mWhiteList.add(HwLauncher.class.getName());
        mWhiteList.add(UniHomeLauncher.class.getName());
        mWhiteList.add(DrawerLauncher.class.getName());
        mWhiteList.add(NewSimpleLauncher.class.getName());
    }

    /**
     * True when the last resumed activity is known and not in the whitelist; an unknown activity
     * or an empty class name gives false.
     */
    public boolean isCoverByActivity() {
        ActivityInfo activityName = ActivityManagerEx.getLastResumedActivity();
        if (activityName == null) {
            return false;
        }
        String activityClassName = activityName.name;
        if (TextUtils.isEmpty(activityClassName)) {
            return false;
        }
        return !mWhiteList.contains(activityClassName);
    }

    // get prefix according different launcher type
    private static String getPrefixFromLauncherType(int type) {
        // Types 4, 5 and 6 get a table prefix; 1 and any other value get the empty prefix,
        // matching the plain favorites table names.
        String prefix = "";
        if (type == 4) {
            // drawer data store at drawerfavorites_x, so set prefix is DRAWER
            prefix = "drawer_";
        } else if (type == 5) {
            // simple data store at simplefavorites_x, so set prefix is SIMPLE
            prefix = "simple_";
        } else if (type == 6) {
            // pchome data store at pchomefavorites_x, so set prefix is PCHOME
            prefix = "pchome_";
        }
        return prefix;
    }

    public static Context getProviderContext() {
        // null until onCreate has stored the context.
        return mProviderContext;
    }

    public static String getTempFileDir() {
        // Empty until onCreate sets the per-user directory; the leftover-marker check in onCreate
        // reads it.
        return sTempFileDir;
    }

    private static void setProviderContext(Context mProviderContext) {
        LauncherProvider.mProviderContext = mProviderContext;
    }

    public static void setTempFileDir(String aSTempFileDir) {
        // Public and static, so any caller can replace the directory that getTempFileDir returns
        // to every user of it.
        sTempFileDir = aSTempFileDir;
    }

    public DatabaseHelper getDatabaseHelper() {
        return mOpenHelper;
    }

    public boolean isTableExist(String tableName) {
        // Delegates to the helper, so it must not be called before onCreate.
        return mOpenHelper.isTableExist(tableName);
    }

    /**
     * Reads the largest item and screen ids again after rows were added behind the provider.
     */
    public void updateDb() {
        mOpenHelper.refreshMaxIds();
    }

    public Settings getSettings() {
        return mSettings;
    }

    public boolean isLauncherColdStart() {
        // Stays true from onCreate until a caller sets it to false.
        return mIsLauncherColdStart;
    }

    public void setLauncherColdStart(boolean IsLauncherColdStart) {
        mIsLauncherColdStart = IsLauncherColdStart;
    }
}
