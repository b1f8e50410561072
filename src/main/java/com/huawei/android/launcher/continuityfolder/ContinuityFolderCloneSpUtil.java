package com.huawei.android.launcher.continuityfolder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps a single boolean flag in its own private preferences file.
 */
public class ContinuityFolderCloneSpUtil {
    private static final String PREFS_FOLDER_CLONE = "launcher_continuity_folder_clone_flag";

    private static final String PREFS_FOLDER_CLONE_KEY = "IsSaveContinuityFolder";

    /**
     * Save Clone Flag.
     *
     * @param context launcher application context
     */
    public static void saveCloneFlag(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FOLDER_CLONE, Context.MODE_PRIVATE).edit();
        //if value exist, will override value
        editor.putBoolean(PREFS_FOLDER_CLONE_KEY, true);
        // commit writes synchronously, so getCloneFlag returns true as soon as this returns.
        editor.commit();
    }

    /**
     * Get Clone Flag.
     *
     * @param context launcher application context
     * @return true if clone flag exist
     */
    public static boolean getCloneFlag(Context context) {
        if (context == null) {
            // A null context reads as no flag.
            return false;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_FOLDER_CLONE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(PREFS_FOLDER_CLONE_KEY, false);
    }

    /**
     * Clear Clone Flag.
     *
     * @param context launcher application context
     */
    public static void clearCloneFlag(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FOLDER_CLONE, Context.MODE_PRIVATE).edit();
        // The file holds only the clone key, so clearing it removes just that flag.
        editor.clear();
        editor.commit();
    }
}
