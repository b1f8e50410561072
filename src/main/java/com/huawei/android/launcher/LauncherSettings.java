/*
 * Builds content URIs for the launcher settings provider: fixed URIs for the workspace screens,
 * badge and settings tables, and computed URIs for the favorites tables. A favorites table name
 * depends on the desktop mode and cell grid, and CellNumCalculator resolves it against the active
 * application instance. In the methods that take a mode, the caller's table prefix is used only
 * when that mode equals the current launcher type. The notify query flag is fixed by each
 * accessor, except in getContentUri, which takes it as an argument.
 */
package com.huawei.android.launcher;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;

import java.util.ArrayList;
import java.util.List;

public class LauncherSettings {
    /**
     * Columns of the favorites tables.
     */
    public interface BaseLauncherColumns extends BaseColumns {
        String INTENT = "intent";

        String ITEM_TYPE = "itemType";

        int ITEM_TYPE_APPLICATION = 0;
    }

    /**
     * Is icon type belongs to widget type.
     *
     * @param itemType item type
     * @return true if type is widget.
     */
    public static boolean isWidget(int itemType) {
        // True for exactly these five item type codes; any other value, including
        // ITEM_TYPE_APPLICATION (0), gives false.
        return itemType == 4
                || itemType == 1000
                || itemType == 1002
                || itemType == 1001
                || itemType == 8;
    }

    /**
     * workspace screen table.
     */
    public static final class WorkspaceScreens implements BaseColumns {
        /**
         * workspace screen content.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.huawei.android.launcher.settings" + "/workspace_screens?notify= false");
    }

    /**
     * badge table.
     */
    public static final class Badge implements BaseColumns {
        /**
         * badge content.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.huawei.android.launcher.settings" + "/badge");
    }

    /**
     * settings table.
     */
    static final class Settings implements BaseColumns {
        /**
         * settings content.
         */
        static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.huawei.android.launcher.settings" + "/settings?notify=false");
    }

    /**
     * favorite table.
     */
    public static final class Favorites implements BaseLauncherColumns {
        public static final int CONTAINER_DESKTOP = -100;

        public static final int CONTAINER_HOTSEAT = -101;

        /**
         * Asks the calculator singleton, bound to the active application instance, for the table
         * name of the current desktop mode.
         */
        private static String getFavoriteTableName() {
            return CellNumCalculator
                    .getInstance(LauncherApplication.getActiveInstance())
                    .getFavoriteTableName();
        }

        /**
         * Same lookup as above, but for the given mode instead of the current one.
         */
        private static String getFavoriteTableName(int desktopModel) {
            return CellNumCalculator
                    .getInstance(LauncherApplication.getActiveInstance())
                    .getFavoriteTableName(desktopModel);
        }

        /**
         * get favorite Content Uri of the current desktop mode, with notify enabled
         *
         * @param tableServerHead table name prefix
         * @return Uri
         */
        public static Uri getFavoriteContentUri(String tableServerHead) {
            return Uri.parse("content://" + "com.huawei.android.launcher.settings"
                    + "/" + tableServerHead + getFavoriteTableName() + "?notify=true");
        }

        /**
         * get favorite Content Uri with desktopMode
         *
         * @param desktopModel desktopModel
         * @return Uri
         */
        public static Uri getFavoriteContentUriNoNotify(int desktopModel, String tableServerHead) {
            String tableName;
            // Only the current mode's table gets the prefix; any other mode uses the bare table
            // name from the calculator.
            if (desktopModel == com.huawei.android.launcher.Settings.getLauncherType()) {
                tableName = tableServerHead + getFavoriteTableName();
            } else {
                tableName = getFavoriteTableName(desktopModel);
            }
            return Uri.parse("content://"
                    + "com.huawei.android.launcher.settings"
                    + "/"
                    + tableName
                    + "?notify=false");
        }

        /**
         * get favorite Content Uri of every desktop layout in the cells list
         *
         * @param tableServerHead table name prefix
         * @return Uri list
         */
        public static List<Uri> getAllFavoriteContentUri(String tableServerHead) {
            List<Uri> favoriteTableList = new ArrayList<Uri>(8);
            // Each entry is split on commas and read as "XxY". Entries that are empty or have no
            // 'x' are skipped and yield no URI.
            String[] allCells = com.huawei.android.launcher.Settings.getDesktopLayoutCellsList().split(",");

            for (String cell : allCells) {
                if (TextUtils.isEmpty(cell) || !cell.contains("x")) {
                    continue;
                }
                // Trace: the entry "4x6" gives 4 and 6, and these go to toFavouriteTableName
                // together with the base name "favorites". The prefix goes in front, and the URI
                // always notifies.
                favoriteTableList.add(Uri.parse("content://"
                        + "com.huawei.android.launcher.settings"
                        + "/" + tableServerHead
                        + LayoutUtil.toFavouriteTableName("favorites",
                                DataProcessUtil.string2Int(cell.split("x")[0]),
                                DataProcessUtil.string2Int(cell.split("x")[1]))
                        + "?notify=true"));
            }

            // The list is empty when the layout list holds no entry with an 'x'.
            return favoriteTableList;
        }

        /**
         * get favorite Content Uri with id, notify, desktopModel
         *
         * @param desktopModel desktopModel
         * @return Uri
         */
        public static Uri getContentUri(long id, boolean notify, int desktopModel,
                String tableServerHead) {
            String tableName;
            if (desktopModel == com.huawei.android.launcher.Settings.getLauncherType()) {
                tableName = tableServerHead + getFavoriteTableName();
            } else if (desktopModel == 6) {
                tableName = getPcHomeTable();
            } else {
                tableName = getFavoriteTableName(desktopModel);
            }

            // The row id is added as a path segment after the table name, and notify is written as
            // "true" or "false".
            return Uri.parse("content://"
                    + "com.huawei.android.launcher.settings" + "/"
                    + tableName + "/"
                    + id + "?notify=" +
                    notify);
        }

        private static String getPcHomeTable() {
            // With PC cell counts 5 and 4, the name is "pchome_favorites5x4". No prefix is added
            // here.
            return "pchome_favorites" + com.huawei.android.launcher.Settings.getPcCellX() + "x"
                    + com.huawei.android.launcher.Settings.getPcCellY();
        }
    }
}
