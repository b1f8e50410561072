package com.huawei.android.launcher.simpleui;

import android.net.Uri;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;

/**
 * The content URIs of the simple mode's tables in the launcher's provider: its favorites table (the
 * one of launcher type 5, "simple_" and the grid) and its icon match table.
 */
public final class SimpleLauncherSettings {
    private static final String AUTHORITY_URI = "content://com.huawei.android.launcher.settings/";

    private SimpleLauncherSettings() {
    }

    /**
     * The simple mode's favorites: one row an item, with its place and icon.
     */
    public static final class SimpleFavorites {
        private static final String TABLE_NAME = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance())
                .getFavoriteTableName(5);

        public static final Uri CONTENT_URI = Uri.parse(AUTHORITY_URI + TABLE_NAME + "?notify=true");

        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse(AUTHORITY_URI + TABLE_NAME + "?notify=false");

        public static final Uri ICON_MATCH_CONTENT_URI = Uri.parse(AUTHORITY_URI + "simple_iconmatch?notify=false");

        private SimpleFavorites() {
        }

        public static Uri getContentUri(long id, boolean notify) {
            return Uri.parse(AUTHORITY_URI + TABLE_NAME + "/" + id + "?notify=" + notify);
        }
    }
}
