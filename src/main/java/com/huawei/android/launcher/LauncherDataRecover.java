package com.huawei.android.launcher;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.huawei.android.launcher.download.HwCloudBackupDownloadModel;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.work.WorkFolderManager;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

/**
 * Restores the home screen from a backup through the provider. A restore URI carries
 * "RECOVER=true" (records of one table, "TOTALCNT" of them) or "CELLS_RESTORE=true" (whole tables
 * copied through temp tables, "INIT_WORKSCREEN" telling whether the screens are to be made too).
 * Each record is checked first: an app icon whose app is not installed here is dropped; the others
 * are written to the favorites table of the launcher type being restored. When the restore ends the
 * launcher process is restarted, so the model loads the new layout.
 */
public final class LauncherDataRecover {
    private static final String TAG = "LauncherDataRecover";

    private static final String PARAM_RECOVER = "RECOVER";

    private static final String PARAM_CELLS_RESTORE = "CELLS_RESTORE";

    private static final String PARAM_INIT_WORKSCREEN = "INIT_WORKSCREEN";

    private static final String PARAM_TOTAL_COUNT = "TOTALCNT";

    private static final long RESTART_DELAY_MILLIS = 500L;

    private static final Set<ComponentName> ALL_LAUNCHER_APPS = new HashSet<>();

    private static int sLauncherType = 1;

    private static boolean sIsJustValidateData;

    private static boolean sHasInit;

    private static String sRecoveringTableName;

    private static int sFavoriteRecordsCnt = -1;

    private static int sFavoritesCnt;

    private LauncherDataRecover() {
    }

    /**
     * The app widget manager the restore binds the restored widgets with.
     */
    public static final class WidgetRecoverData {
        private static AppWidgetManager sAppWidgetManager;

        private WidgetRecoverData() {
        }

        public static AppWidgetManager getAppWidgetManager() {
            return sAppWidgetManager;
        }
    }

    public static int getLauncherType() {
        return sLauncherType;
    }

    public static void setLauncherType(int launcherType) {
        sLauncherType = launcherType;
    }

    public static void setJustValidateData(boolean isJustValidateData) {
        sIsJustValidateData = isJustValidateData;
    }

    public static boolean checkRecoverURI(Uri uri) {
        return uri != null && Boolean.parseBoolean(uri.getQueryParameter(PARAM_RECOVER));
    }

    public static boolean checkMulitRecoverUri(Uri uri) {
        return uri != null && Boolean.parseBoolean(uri.getQueryParameter(PARAM_CELLS_RESTORE));
    }

    public static boolean checkIfHasInitWorkScreen(Uri uri) {
        return uri != null && Boolean.parseBoolean(uri.getQueryParameter(PARAM_INIT_WORKSCREEN));
    }

    /**
     * Reads the apps installed here (and, when asked, those of the work profile too), which the
     * restored icons are checked against.
     */
    public static synchronized void initStaticData(Context context, boolean isWithWorkApps) {
        if (context == null) {
            return;
        }
        ALL_LAUNCHER_APPS.clear();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo info : pm.queryIntentActivities(mainIntent, 0)) {
            ALL_LAUNCHER_APPS.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        if (isWithWorkApps) {
            for (ResolveInfo info : WorkFolderManager.queryIntentActivitiesForWorkUser(mainIntent, pm, 0)) {
                ALL_LAUNCHER_APPS.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        WidgetRecoverData.sAppWidgetManager = AppWidgetManager.getInstance(context);
        sHasInit = true;
        Logger.info(TAG, "initStaticData apps=" + ALL_LAUNCHER_APPS.size());
    }

    public static synchronized void resetStaticData() {
        ALL_LAUNCHER_APPS.clear();
        sHasInit = false;
        sRecoveringTableName = null;
        sFavoriteRecordsCnt = -1;
        sFavoritesCnt = 0;
        sIsJustValidateData = false;
    }

    /**
     * A query of a whole-table restore finds the installed apps read first.
     */
    public static void prepareSettingsData(Uri uri, String selection, String[] selectionArgs) {
        if (checkMulitRecoverUri(uri) && !sHasInit) {
            initStaticData(LauncherApplication.getActiveInstance(), true);
        }
    }

    /**
     * Takes the table and the record count of a restore.
     */
    public static synchronized void getInitParamData(Uri uri, boolean isDateSync) {
        if (uri == null) {
            return;
        }
        LauncherProvider.SqlArguments args = new LauncherProvider.SqlArguments(uri);
        if (!TextUtils.equals(sRecoveringTableName, args.table)) {
            sRecoveringTableName = args.table;
            sFavoritesCnt = 0;
            sFavoriteRecordsCnt = DataProcessUtil.string2Int(uri.getQueryParameter(PARAM_TOTAL_COUNT));
        }
        if (!sHasInit) {
            initStaticData(LauncherApplication.getActiveInstance(), isDateSync);
        }
    }

    /**
     * The record as it is written back, or null when it is not restored here: an item of an
     * unknown kind, or an app icon whose app is not installed.
     */
    public static ContentValues validateData(ContentValues values, boolean isDateSync) {
        if (values == null || values.getAsInteger("itemType") == null) {
            return null;
        }
        int itemType = values.getAsInteger("itemType");
        if (itemType != 0) {
            return values;
        }
        String intentUri = values.getAsString("intent");
        if (TextUtils.isEmpty(intentUri)) {
            return null;
        }
        try {
            ComponentName component = Intent.parseUri(intentUri, 0).getComponent();
            if (component == null || (!ALL_LAUNCHER_APPS.isEmpty() && !ALL_LAUNCHER_APPS.contains(component))) {
                if (component != null && HwCloudBackupDownloadModel.getAppsFromCloudbackup()
                        .containsKey(component.getPackageName())) {
                    // the cloud restore downloads this app; its place on the home gives its turn
                    HwCloudBackupDownloadModel.addDownloadAppInfo(downloadTurn(values), component.getPackageName());
                }
                Logger.info(TAG, "validateData drops " + component + (sIsJustValidateData ? " (check only)" : ""));
                return null;
            }
        } catch (URISyntaxException e) {
            return null;
        }
        return values;
    }

    /**
     * An app's turn among the cloud restore's downloads: the dock's places first, then the pages'
     * cells in reading order, then the folders' items.
     */
    private static int downloadTurn(ContentValues values) {
        int container = DataProcessUtil.string2Int(values.getAsString("container"));
        int screen = DataProcessUtil.string2Int(values.getAsString("screen"));
        int place = screen * 100 + DataProcessUtil.string2Int(values.getAsString("cellY")) * 10
                + DataProcessUtil.string2Int(values.getAsString("cellX"));
        if (container == -101) {
            return screen;
        }
        return container == -100 ? 1000 + place : 1000000 + container * 10000 + place;
    }

    /**
     * Writes one restored record to the favorites table of the type being restored; after the
     * last announced one, the launcher restarts.
     */
    public static synchronized void recoverData(ContentValues values, boolean isDateSync) {
        sFavoritesCnt++;
        ContentValues record = validateData(values, isDateSync);
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (record != null && app != null && app.getLauncherProvider() != null) {
            DatabaseHelper helper = app.getLauncherProvider().getDatabaseHelper();
            SQLiteDatabase db = helper.getWritableDatabase();
            String table = helper.getFavoriteTableName(sLauncherType);
            db.insertWithOnConflict(table, null, record, SQLiteDatabase.CONFLICT_REPLACE);
        }
        if (sFavoriteRecordsCnt > 0 && sFavoritesCnt == sFavoriteRecordsCnt) {
            Logger.info(TAG, "recoverData: all " + sFavoritesCnt + " records restored");
            restartLauncher();
        }
    }

    /**
     * Restarts the launcher process shortly, so the model loads the restored layout.
     */
    public static void restartLauncher() {
        new Handler(Looper.getMainLooper()).postDelayed(LauncherDataRecover::releaseAndKillPocess,
                RESTART_DELAY_MILLIS);
    }

    /**
     * Ends the restore: drops its data and ends the process, which the system starts again as the
     * home screen.
     */
    public static void releaseAndKillPocess() {
        resetStaticData();
        Logger.info(TAG, "restore finished, restarting the launcher");
        Process.killProcess(Process.myPid());
    }
}
