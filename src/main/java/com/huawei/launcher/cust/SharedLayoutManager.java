package com.huawei.launcher.cust;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.AttributeSet;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.utils.Logger;

/**
 * This class contains some process for opTranslateTitle config.
 */
public class SharedLayoutManager {
    private static final String LAUNCHER_SHARE_LAYOUT_CONFIG_KEY = "hw_launcher_share_layout_config";
    private static final String LAUNCHER_SORT_BY_APP_NAME = "hw_launcher_sort_by_app_name";
    private static final String SHORTCUT_KEY = "shortcut";

    /**
     * determine if trigger shared_layout
     *
     * @param context the context used to read the system settings
     * @param mode workspace mode; only the drawer mode (4) can use the shared layout
     * @return true or false
     */
    public static boolean isShareLayoutConfig(Context context, int mode) {
        // Null context or any mode other than 4 means no shared layout, and the settings are not
        // read.
        if (context == null) {
            return false;
        }
        if (mode != 4) {
            return false;
        }
        // Each setting counts as on only when its string is exactly "true". An unset setting or
        // any other value counts as off.
        final Boolean isLayoutShared = Boolean.TRUE.toString().equals(Settings.System.getString(
                context.getContentResolver(), LAUNCHER_SHARE_LAYOUT_CONFIG_KEY));
        final Boolean isSortByAppName = Boolean.TRUE.toString().equals(Settings.System.getString(
                context.getContentResolver(), LAUNCHER_SORT_BY_APP_NAME));
        // Shared layout applies only when sharing is on and sorting by app name is off.
        return isLayoutShared && !isSortByAppName;
    }

    /**
     * This method setExtra TranslateTitle for intent to open other app's activity
     *
     * @param intent the intent to mark for title translation
     * @param context the context used to read the system settings
     * @param parser the attributes of the layout item
     * @param mode workspace mode; only the drawer mode (4) can use the shared layout
     */
    public static void addDrawerTranslateKey(Intent intent, Context context, AttributeSet parser, int mode) {
        if (intent == null) {
            return;
        }
        // Items whose shortcut attribute is "true" are never marked, even when the shared layout
        // applies.
        String value = LauncherProvider.getAttributeValue(parser, SHORTCUT_KEY);
        if (!isShareLayoutConfig(context, mode) || "true".equals(value)) {
            return;
        }
        intent.putExtra("translatetitle", "1");
    }

    /**
     * Save drawer's apps icon in database
     *
     * @param pm PackageManager
     * @param values ContentValue
     * @param info ActivityInfo
     * @param intent Intent
     */
    public static void saveDrawerLauncherIconToDb(PackageManager pm, ContentValues values,
                                                  ActivityInfo info, Intent intent) {
        // If any argument is null, values and intent are left untouched.
        if (pm == null || values == null || intent == null || info == null) {
            return;
        }
        values.put("itemType", 1);
        Drawable icon = pm.getApplicationIcon(info.applicationInfo);
        // Only bitmap-backed icons are written. Other drawable types leave no icon in values.
        if (icon instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
            Logger.info("SharedLayoutManager ", "saveDrawerLauncherIconToDb writeBitmap " + info);
            ItemInfo.writeBitmap(values, bitmap);
        }
        values.put("iconType", 0);
        // The extra is added before toUri, so it becomes part of the stored intent string. The
        // caller's intent object is changed as well.
        intent.putExtra("translatetitle", "1");
        values.put("intent", intent.toUri(0));
    }
}
