package com.huawei.android.launcher.powersavemode;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Power save settings.
 */
public class PowerSaveSettings {
    /**
     * Column names shared by launcher tables.
     */
    interface BaseLauncherColumns extends BaseColumns {
        /**
         * TITLE constant.
         */
        String TITLE = "title";

        /**
         * INTENT constant.
         */
        String INTENT = "intent";
    }

    /**
     * PowersaveFavorites settings.
     */
    public static final class PowersaveFavorites implements BaseLauncherColumns {
        /**
         * Scheme prefix 'content://'.
         */
        public static final String CONTENT_HEAD = "content://";

        /**
         * URI constant.
         */
        public static final String URI = "uri";

        /**
         * CELLX constant.
         */
        public static final String CELLX = "cellX";

        /**
         * CELLY constant.
         */
        public static final String CELLY = "cellY";

        /**
         * 快捷方式通知.
         */
        public static final Uri CONTENT_URI =
            Uri.parse(CONTENT_HEAD + "com.huawei.android.launcher.settings/powersave?notify=true");

        /**
         * 快捷方式不通知.
         */
        public static final Uri CONTENT_URI_NO_NOTIFICATION =
            Uri.parse(CONTENT_HEAD + "com.huawei.android.launcher.settings/powersave?notify=false");

        /**
         * 备份所有配置的通知.
         */
        public static final Uri CONTENT_ALLBACKUP_URI =
            Uri.parse(CONTENT_HEAD + "com.huawei.android.launcher.settings/powersave?notify=true");

        /**
         * Get Favorite Content Uri.
         *
         * @return favorite content uri.
         */
        public static Uri getFavoriteContentUri() {
            // Builds a new Uri on each call. It has the same value as CONTENT_URI.
            return Uri.parse(CONTENT_HEAD + "com.huawei.android.launcher.settings/powersave?notify=true");
        }

        /**
         * Get Favorite Content Uri Not Notify.
         *
         * @return favorite content uri.
         */
        public static Uri getFavoriteContentUriNoNotify() {
            // Builds a new Uri on each call. It has the same value as CONTENT_URI_NO_NOTIFICATION.
            return Uri.parse(CONTENT_HEAD + "com.huawei.android.launcher.settings/powersave?notify=false");
        }

        /**
         * Get Favorite Content Uri By id.
         *
         * @param id search id
         * @param notify if or not notify
         * @return favorite content uri
         */
        static Uri getContentUri(long id, boolean notify) {
            return Uri.parse(CONTENT_HEAD + "com.huawei.android.launcher.settings/powersave/"
                + id + "?notify=" + notify);
        }
    }
}
