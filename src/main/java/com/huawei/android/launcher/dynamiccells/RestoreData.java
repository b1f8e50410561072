/*
 * Builds, once per process, the lists of launcher tables and content URIs that backup and restore
 * work with. Table names come from the current desktop cell list (workspace and drawer tables),
 * from fixed 3x3 and 3x4 tables, and from WisdomBackup. Each non-empty name becomes a
 * settings-provider URI that carries a cell-restore flag and an init-workscreen flag. The
 * constructor builds the URIs before it adds the settings table to mSupportTables. The getters
 * return these lists directly.
 */
package com.huawei.android.launcher.dynamiccells;

import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.wisdomlayout.original.WisdomBackup;

import java.util.ArrayList;
import java.util.Locale;

public class RestoreData {
    private static final String TAG_CELLS_RESTORE = "CELLS_RESTORE";

    private static final String TAG_HASINTWORKSCREEN = "INIT_WORKSCREEN";

    public static final String TAG_SETTINGS_EXIST= "SettingsExist";

    /**
     * URI strings in insertion order: the settings URI, one per table, then the optional
     * removable-icon URIs and app_icons.
     */
    private ArrayList<String> mRestoreUris = new ArrayList<String>();

    /**
     * Entries are not de-duplicated, so a size that is both in the cell list and in 3x3 or 3x4
     * yields its favorites table twice.
     */
    private ArrayList<String> mSupportCellsTables = new ArrayList<String>();

    private ArrayList<String> mSupportTables = new ArrayList<String>();

    private RestoreData() {
        initSupportTables();
        setupRestoreUris();
        // mSupportTables ends up as the cell tables followed by settings.
        mSupportTables.addAll(mSupportCellsTables);
        mSupportTables.add("settings");
    }


    public static RestoreData getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void initSupportTables() {
        // restore tables according to current cell list.
        String cellList = Settings.getDesktopLayoutCellsList();
        // Example: " 4x5, 4X6" becomes "4x5,4x6", which yields favorites4x5, drawer_favorites4x5,
        // favorites4x6 and drawer_favorites4x6.
        cellList = cellList.replace(" ", "");
        cellList = cellList.toLowerCase(Locale.getDefault());
        String[] cells = cellList.split(",");
        for (String cell : cells) {
            String tableName = "favorites" + cell;
            mSupportCellsTables.add(tableName);

            tableName = "drawer_favorites" + cell;
            mSupportCellsTables.add(tableName);
        }

        // simple mode and backup-restore tables according to default
        // cells.({3x3,3x4})
        String[] defaultCells = { "3x3", "3x4" };
        for (String cell : defaultCells) {
            String tableName = "favorites" + cell;
            mSupportCellsTables.add(tableName);

            tableName = "simple_favorites" + cell;
            mSupportCellsTables.add(tableName);
        }
        mSupportCellsTables.addAll(WisdomBackup.getInstance().getSupportTables());
    }

    private void setupRestoreUris() {
        addRestoreUri(Uri.parse("content://com.huawei.android.launcher.settings/settings?CELLS_RESTORE=true"));
        for (String table : mSupportCellsTables) {
            // Empty names are skipped so no URI ends with a bare slash.
            if (TextUtils.isEmpty(table)) {
              continue;
            }
            String uri = "content://com.huawei.android.launcher.settings" + "/" + table;
            // The query becomes CELLS_RESTORE=true&INIT_WORKSCREEN= followed by "true" or "false"
            // from getInitWorkScrenFlag.
            String flag ="?" + RestoreData.TAG_CELLS_RESTORE + "=" + "true";
            flag += "&" + RestoreData.TAG_HASINTWORKSCREEN +"=";
            flag += getInitWorkScrenFlag(table);
            Uri restoreUri = Uri.parse(uri + flag);
            addRestoreUri(restoreUri);
        }

        // Removable-icon URIs are added only when that manager reports itself enabled.
        if (RemovableIconManager.getInstance(LauncherProvider.getProviderContext()).isEnabled()) {
            // backup and restore removable icon info.
            addRestoreUri(LauncherProvider.URI_OOBE_CONFIG);
            addRestoreUri(LauncherProvider.URI_ICON_LIST);
        }
        addRestoreUri(Uri.parse("content://com.huawei.android.launcher.settings/app_icons"));

    }

    /**
     * Maps the table prefix to a provider screen type (drawer 4, simple 5, favorites 1) and
     * returns the negation of getLoadScreenFromFavoriateTable for it. Any other table gives
     * "false".
     */
    private String getInitWorkScrenFlag(String table) {
        boolean hasnotInitWorkScreen;
        if (table.startsWith("drawer_favorites")) {
            hasnotInitWorkScreen = !LauncherApplication.getActiveInstance().getLauncherProvider()
                    .getLoadScreenFromFavoriateTable(4);
        } else if (table.startsWith("simple_favorites")) {
            hasnotInitWorkScreen = !LauncherApplication.getActiveInstance().getLauncherProvider()
                    .getLoadScreenFromFavoriateTable(5);
        } else if (table.startsWith("favorites")) {
            hasnotInitWorkScreen = !LauncherApplication.getActiveInstance().getLauncherProvider()
                    .getLoadScreenFromFavoriateTable(1);
        } else {
            return Boolean.FALSE.toString();
        }
        return hasnotInitWorkScreen ?  Boolean.TRUE.toString() : Boolean.FALSE.toString();
    }

    private void addRestoreUri(Uri uri) {
        mRestoreUris.add(uri.toString());
    }

    public ArrayList<String> getRestorableUris() {
        return mRestoreUris;
    }

    public ArrayList<String> getSupportTables() {
        return this.mSupportTables;
    }

    /**
     * singleton
     */
    private static class SingletonHolder {
        private static final RestoreData INSTANCE = new RestoreData();
    }

}
