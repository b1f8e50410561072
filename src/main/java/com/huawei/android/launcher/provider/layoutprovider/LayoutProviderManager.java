/*
 * Consumes a pending layout file recorded under resetLayoutConfig in the launcher_flag
 * preferences. While favorites are loaded, the path is read and cleared, and the XML file it names
 * is loaded through the launcher provider's DatabaseHelper and then deleted. The number of loaded
 * items is added to the running count passed in, which is returned unchanged whenever nothing is
 * loaded.
 */
package com.huawei.android.launcher.provider.layoutprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.utils.Logger;

import java.io.File;
import java.util.Locale;
import java.util.Optional;

/**
 * LayoutProvider Manager
 */
public class LayoutProviderManager {
    private static final String TAG = "LayoutProviderManager";

    public static LayoutProviderManager getInstance() {
        // Returns a new instance on each call; the class holds no fields.
        return new LayoutProviderManager();
    }

    /**
     * load App Mananger Layout Config
     *
     * @param db {@link SQLiteDatabase}
     * @param resourceId resource id
     * @param width width
     * @param count number of items loaded so far
     * @return the updated count
     */
    public int loadAppManangerLayoutConfig(SQLiteDatabase db, int resourceId, int width, int count) {
        if (db == null) {
            Logger.warn(TAG, "loadAppManangerLayoutConfig db is null");
            return count;
        }

        SharedPreferences sp = LauncherApplication.getActiveInstance()
            .getSharedPreferences("launcher_flag", Context.MODE_PRIVATE);
        String appManagerLayout = sp.getString("resetLayoutConfig", null);

        if (TextUtils.isEmpty(appManagerLayout)) {
            Logger.info(TAG, "appManagerLayout is null, no need to load");
            return count;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH, "appManagerLayout =%s", appManagerLayout));

        // prevent this loading in loop
        SharedPreferences.Editor editor = sp.edit();
        // Cleared before the file is read, so a load that fails partway is not attempted again on
        // a later pass.
        editor.putString("resetLayoutConfig", null);
        editor.apply();

        final File appManagerFile = new File(appManagerLayout);
        if (appManagerFile.exists()) {
            DatabaseHelper dbHelper = getLauncherDatabaseHelper().orElse(null);
            // In this case the file stays on disk although its preference entry is already
            // cleared.
            if (dbHelper == null) {
                return count;
            }

            // Example: a count of 12 and a file yielding 5 items returns 17.
            count += dbHelper.loadFavoritesFromXml(db, resourceId, appManagerFile, width);
            // A failed delete is only logged; the returned count still includes the loaded items.
            if (!appManagerFile.delete()) {
                Logger.warn(TAG, "delete appManagerFile fail!");
            }
        } else {
            Logger.warn(TAG, "temp app mananger layout file is not found.");
        }

        return count;
    }

    /**
     * getLauncherDatabaseHelper
     *
     * @return DatabaseHelper
     */
    public Optional<DatabaseHelper> getLauncherDatabaseHelper() {
        // Empty when there is no active application or no launcher provider.
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (app == null) {
            return Optional.empty();
        }

        LauncherProvider provider = app.getLauncherProvider();
        if (provider == null) {
            return Optional.empty();
        }
        return Optional.of(provider.getDatabaseHelper());
    }
}
