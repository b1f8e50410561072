/*
 * Decides after a restore whether a fixed widget must be added back to a launcher table, and then
 * adds it. queryIsNeedAddWidget compares the restored "temp_" copy of the favorites table with the
 * live table. When told to, backupRecoverAddWidget rebuilds the shared background screen order and
 * writes it back. It then clears a per-type preference flag and asks the grid options provider,
 * through a content call, to add the widget. The type argument picks the table through
 * getFavoriteTableName, and the temp name is that table name with "temp_" in front.
 */
package com.huawei.android.launcher.utils.backuprecover;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.provider.itemoperationsprovider.ItemOperationsUtils;
import com.huawei.android.launcher.provider.widgetprovider.QueryAddWidgetDbHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * widget recover tool.
 *
 */
public final class BackupRecoverWidgetHelper {
    /**
     * check whether need to add widget.
     *
     * @param type in workspace call this method.
     * @param openHelper database
     * @return whether need to add widget
     */
    public static boolean queryIsNeedAddWidget(int type, DatabaseHelper openHelper) {
        // Without a helper there is nothing to compare, so no widget is added.
        if (openHelper == null) {
            Logger.err(BackupRecoverWidgetHelper.TAG, "queryIsNeedAddWidget openHelper is null.");
            return false;
        }

        boolean isWidgetInOldPhone = false;
        boolean isWidgetInNewPhone = false;
        SQLiteDatabase db = openHelper.getWritableDatabase();
        String newTableName = openHelper.getFavoriteTableName(type);
        String oldTableName = "temp_" + newTableName;
        // A temp table with no content is logged but not fatal; isWidgetInOldPhone then stays
        // false and is never queried.
        boolean has = openHelper.getTableContent(oldTableName, db) > 0;
        if (!has) {
            Logger.err(LOG_BACKUP_RECOVER_WIDGET_TAG,
                String.format(Locale.ENGLISH, "queryIsNeedAddWidget tempTable: %s has not been init.", oldTableName));
        }
        // An empty live table ends the check with false before any widget lookup.
        if (openHelper.getTableContent(newTableName, db) <= 0) {
            Logger.err(LOG_BACKUP_RECOVER_WIDGET_TAG,
                String.format(Locale.ENGLISH, "queryIsNeedAddWidget table: %s has not been init.", newTableName));
            return false;
        }
        Intent widgetIntent = ItemOperationsUtils.getAppWidgetIntent(new ComponentName("com.huawei.hwsearch",
                "com.huawei.hwsearch.base.view.widget.SparkleWidgetProvider"));
        if (has) {
            isWidgetInOldPhone = QueryAddWidgetDbHelper.dbQueryIsWidgetExist(db, oldTableName, widgetIntent);
        }
        isWidgetInNewPhone = QueryAddWidgetDbHelper.dbQueryIsWidgetExist(db, newTableName, widgetIntent);
        Logger.info(LOG_BACKUP_RECOVER_WIDGET_TAG,
            String.format(Locale.ENGLISH, "backupRecoverComplement " +
                    "isWidgetInOldPhone: %b isWidgetInNewPhone: %b",
                isWidgetInOldPhone, isWidgetInNewPhone));
        // True only when the widget is in the live table but not in the temp copy. For example,
        // old false and new true gives true, and both true gives false. With an empty temp table,
        // the result is just whether the live table has the widget.
        return !isWidgetInOldPhone && isWidgetInNewPhone;
    }

    /**
     * add widget .
     *
     * @param app LauncherApplication
     * @param type container in workspace or hotSeat
     * @param openHelper database
     * @param isNeedAdd is Need Add Widget
     */
    public static void backupRecoverAddWidget(LauncherApplication app, int type, DatabaseHelper openHelper,
                                              boolean isNeedAdd) {
        // Null inputs are logged, and isNeedAdd false returns silently; in both cases nothing is
        // written.
        if (app == null || openHelper == null) {
            Logger.err(BackupRecoverWidgetHelper.TAG, "backupRecoverAddWidget app or openHelper is null.");
            return;
        } else if (!isNeedAdd) {
            return;
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // This is the highest screen id in the type's table. Counting ids from 0, a max id of 3
        // means 4 screens are needed, which is why screenCount + 1 is compared below.
        long screenCount = DatabaseUtils.dbGetMaxScreenId(db, openHelper.getFavoriteTableName(type));
        Logger.info(BackupRecoverWidgetHelper.TAG, String
                .format(Locale.ENGLISH, "backupRecoverComplement screenCount: %d", screenCount));

        TreeMap<Integer, Long> orderedScreens = ModelWriter.loadWorkspaceScreensDb(app, type);
        if (orderedScreens == null) {
            orderedScreens = new TreeMap<>();
        }
        Logger.info(BackupRecoverWidgetHelper.TAG,
                "backupRecoverComplement orderedScreens.size(): " + orderedScreens.size());
        // The shared order list is cleared and then refilled. If there are at least screenCount +
        // 1 saved screens, their ids are used in ascending key order; otherwise the ids 0 to
        // screenCount are used. For example, max id 3 with 2 saved screens gives 0,1,2,3, while
        // max id 3 with 5 saved screens gives the five saved ids.
        LauncherModel.getBgScreenOrder().clear();
        if (screenCount + 1 <= orderedScreens.size()) {
            for (Map.Entry<Integer, Long> entry : orderedScreens.entrySet()) {
                LauncherModel.getBgScreenOrder().add(entry.getValue());
            }
        } else {
            for (long i = 0; i <= screenCount; i++) {
                LauncherModel.getBgScreenOrder().add(i);
            }
        }
        // Writes the rebuilt order for this type before the widget add is requested.
        ModelWriter.updateWorkspaceScreenOrder(app, type);

        final String prefName = "com.huawei.android.launcher.prefs";
        final SharedPreferences sPrefs = LauncherApplication.getActiveInstance()
                .getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // The key ends with the type, so each container has its own flag; when it is set, it is
        // removed with a synchronous commit.
        boolean isLoadScreenFromFavoritesTable = sPrefs
                .getBoolean("LOAD_SCREEN_FROM_FAVORIATE_TABLE" + type, false);
        Logger.info(BackupRecoverWidgetHelper.TAG, String.format(Locale.ENGLISH,
                        "backupRecoverAddWidget isLoadScreenFromFavoritesTable: %b",
                isLoadScreenFromFavoritesTable));

        if (isLoadScreenFromFavoritesTable) {
            SharedPreferences.Editor editor = sPrefs.edit();
            editor.remove("LOAD_SCREEN_FROM_FAVORIATE_TABLE" + type);
            editor.commit();
        }

        // The boolean result is discarded, so a failed add shows only in the log.
        callAddWidget(app);
    }

    /**
     * Sends the component with isUpdateAll=false to the provider's "addWidget" method. An empty
     * reply returns false. Otherwise success is read from "result", defaulting to false, and
     * "resultType", defaulting to "11", is only logged.
     */
    private static boolean callAddWidget(LauncherApplication app) {
        Bundle bundle = new Bundle();
        bundle.putString("packageName", "com.huawei.hwsearch");
        bundle.putString("className", "com.huawei.hwsearch.base.view.widget.SparkleWidgetProvider");
        bundle.putBoolean("isUpdateAll", false);
        Bundle resultBundle = ProviderCallUtils.providerCall(app, new Uri.Builder().scheme("content")
                .authority("com.huawei.launcher.provider.gridoptionsprovider.GridOptionsProvider")
                .path("addWidget").build(), "addWidget", "", bundle)
                .orElse(null);
        boolean isAddSuccess = false;
        if (resultBundle == null) {
            Logger.err(BackupRecoverWidgetHelper.TAG, "addWidget return null bundle.");
            return false;
        }
        isAddSuccess = resultBundle.getBoolean("result", false);
        String addResultType = resultBundle.getString("resultType", "11");
        Logger.info(BackupRecoverWidgetHelper.TAG,
                String.format(Locale.ENGLISH, "addWidget isAddSuccess:: %b addResultType: %s",
                        isAddSuccess, addResultType));
        return isAddSuccess;
    }

    /**
     * query exit plain Widgets.
     *
     * @param type container in workspace or hotSeat
     * @param openHelper database
     */
    public static void queryExitWidget(int type, DatabaseHelper openHelper) {
        if (openHelper == null) {
            Logger.err(BackupRecoverWidgetHelper.TAG, "queryExitWidget openHelper is null.");
            return;
        }
        // The temp table is queried before the live one. Any Exception is logged and swallowed, so
        // a failure on the temp table skips the live query and the caller never sees an error.
        try {
            SQLiteDatabase db = openHelper.getWritableDatabase();
            String table = openHelper.getFavoriteTableName(type);
            QueryAddWidgetDbHelper.dbQueryWidget(db, "temp_" + table);
            QueryAddWidgetDbHelper.dbQueryWidget(db, table);
        } catch (Exception e) {
            Logger.err(BackupRecoverWidgetHelper.TAG, "queryExitWidget exception");
        }
    }

    private static final String LOG_BACKUP_RECOVER_WIDGET_TAG = "BackupRecoverWidgetHelper";

    private static final String TAG = "BackupRecoverWidgetHelper";
}
