/*
 * Groups launcher helper methods. The parsePosition overloads all end in the string variant, which
 * writes container, screen and cell coordinates into ContentValues. The two wrap methods build
 * ContentValues for a component's launcher icon from a shared base made by getContentValues, once
 * shouldWrap has passed. Other helpers resolve the home screen id from the stored screen list,
 * find customized config files, detect a non-default home app or active touch exploration, and
 * create a progress dialog or start the theme conversion screen.
 */
package com.huawei.android.launcher.newhomescreen.util;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityManager;

import com.android.systemui.shared.system.PackageManagerWrapper;
import com.huawei.android.launcher.CustomizedXmlPath;
import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.GetOemName;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.newhomescreen.ConfigAbilityForm;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.CustUtils;
import com.huawei.launcher.cust.LauncherCustProvider;
import com.huawei.launcher.cust.layoutparser.util.LayoutParserUtil;

import huawei.android.app.HwProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class NewHomeScreenUtil {
    private static final String TAG = "NewHomeScreenUtil ";

    /**
     * parsePosition
     *
     * @param attrs
     * @param values
     * @param screenNum
     * @param container
     */
    public static void parsePosition(final AttributeSet attrs, final ContentValues values, final int screenNum,
            final long container) {
        // A null attribute set or target leaves the values unchanged.
        if (attrs == null || values == null) {
            return;
        }
        // Empty or absent x/y values make the string overload skip writing, so no partial position
        // is stored.
        String x = LauncherProvider.getAttributeValue(attrs, "x");
        String y = LauncherProvider.getAttributeValue(attrs, "y");
        parsePosition(values, x, y, screenNum, container);
    }

    /**
     * parsePosition
     *
     * @param form
     * @param values
     * @param screenNum
     * @param container
     */
    public static void parsePosition(ConfigAbilityForm form, ContentValues values, int screenNum, long container) {
        // Invalid forms write nothing. Valid ones have their int cells turned into strings for the
        // common overload.
        if (values == null || form == null || !form.isValid()) {
            return;
        }
        parsePosition(values, String.valueOf(form.getCellX()), String.valueOf(form.getCellY()), screenNum, container);
    }

    /**
     * parsePosition
     *
     * @param values
     * @param cellX
     * @param cellY
     * @param screenNum
     * @param container
     */
    public static void parsePosition(final ContentValues values, final String cellX, final String cellY,
            final int screenNum, final long container) {
        // The four position keys are written together or not at all. cellX and cellY are stored as
        // the strings given.
        if (values == null || TextUtils.isEmpty(cellX) || TextUtils.isEmpty(cellY)) {
            return;
        }
        values.put("container", container);
        values.put("screen", screenNum);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
    }

    /**
     * getHomeScreenId
     *
     * @param db
     * @param requestLayoutResId
     * @return long
     */
    public static long getHomeScreenId(final SQLiteDatabase db, final int requestLayoutResId) {
        // 0 is returned both for a missing database and for a home index outside the list of
        // screen ids.
        if (db == null) {
            return 0;
        }
        List<Long> ids = LauncherCustProvider.dbGetAllScreenId(db, requestLayoutResId);
        // The configured home index picks a position in the list of ids. Example: ids [5, 8, 9]
        // with index 1 give 8.
        int index = getHomeScreenIndex();
        if (index >= ids.size() || index < 0) {
            return 0;
        }
        return ids.get(index);
    }

    /**
     * getHomeScreenIndex
     *
     * @return int
     */
    public static int getHomeScreenIndex() {
        return Settings.getDefaultDesktopLayoutCell(LauncherApplication.getLauncherPolicy().getHomePageKey());
    }

    /**
     * isUseThirdHome
     *
     * @return boolean
     */
    public static boolean isUseThirdHome() {
        PackageManagerWrapper packageManagerWrapper = PackageManagerWrapper.getInstance();
        // A null result, meaning no resolved home activity, counts as a third-party home.
        // Otherwise any package other than the launcher's own counts.
        ComponentName homeActivity = packageManagerWrapper.getHomeActivities(new ArrayList<>());
        if (homeActivity == null) {
            return true;
        }
        return !"com.huawei.android.launcher".equals(homeActivity.getPackageName());
    }

    /**
     * Shared base for both icon builders: launch intent URI, a freshly generated id, a localized
     * title and a fixed 1*1 span. Callers add itemType and any icon data.
     */
    private static ContentValues getContentValues(final DatabaseHelper dbhelper, final ComponentName cn,
            final int screen, final PackageManager pm, final ActivityInfo info) {
        ContentValues values = new ContentValues();
        Intent intent = LayoutParserUtil.getAppIntent(cn);
        // Only this target page gets the extra intent flag. Other pages get a plain launch intent.
        if (screen == 4) {
            intent.putExtra("translatetitle", "1");
        }
        values.put("intent", intent.toUri(0));
        values.put("_id", String.valueOf(dbhelper.generateNewId(screen)));
        values.put("title", GetOemName.getOemName(info, pm));
        values.put("spanX", 1);
        values.put("spanY", 1);
        return values;
    }

    /**
     * wrapping icon in drawer for unihome.
     *
     * @param db         sql db
     * @param dbhelper   db helper
     * @param cn         component name
     * @param targetPage target page to insert item
     * @return Optional icon values
     */
    public static Optional<ContentValues> wrapDrawerIconValues(
            final SQLiteDatabase db, final DatabaseHelper dbhelper, final ComponentName cn, final int targetPage) {
        if (!shouldWrap(db, dbhelper, cn)) {
            return Optional.empty();
        }
        Context context = LauncherApplication.getActiveInstance();
        PackageManager pm = context.getPackageManager();
        // A component whose activity info cannot be resolved produces no values, so no row is
        // built for it.
        ActivityInfo info = CustUtils.getPackageActivityInfo(cn, false);
        if (pm == null || info == null) {
            return Optional.empty();
        }
        ContentValues values = getContentValues(dbhelper, cn, targetPage, pm, info);
        values.put("itemType", 1);
        // The icon bitmap is stored only when the app icon is a BitmapDrawable. Other drawable
        // types leave no bitmap, though iconType is still set.
        Drawable icon = pm.getApplicationIcon(info.applicationInfo);
        if (icon instanceof BitmapDrawable) {
            ItemInfo.writeBitmap(values, ((BitmapDrawable) icon).getBitmap());
        }
        values.put("iconType", 0);
        return Optional.of(values);
    }

    /**
     * wrapping icon in unihome
     *
     * @param db         sql db
     * @param dbhelper   db helper
     * @param cn         component name
     * @param targetPage target page to insert item
     * @return Optional icon values
     */
    public static Optional<ContentValues> wrapUnihomeIconValues(
            final SQLiteDatabase db, final DatabaseHelper dbhelper, final ComponentName cn, final int targetPage) {
        if (!shouldWrap(db, dbhelper, cn)) {
            return Optional.empty();
        }
        Context context = LauncherApplication.getActiveInstance();
        PackageManager pm = context.getPackageManager();
        ActivityInfo info = CustUtils.getPackageActivityInfo(cn, false);
        if (pm == null || info == null) {
            return Optional.empty();
        }
        ContentValues values = getContentValues(dbhelper, cn, targetPage, pm, info);
        // Unlike the drawer variant, no icon bitmap or iconType is added here.
        values.put("itemType", 0);
        return Optional.of(values);
    }

    /**
     * getFilePath
     *
     * @param name
     * @return String
     */
    public static String getFilePath(String name) {
        // An empty string means "not found". It is returned for an empty name, a missing file, or
        // any failure during lookup.
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String path = "";
        try {
            File file = CustomizedXmlPath.getCfgFile(name, 0);
            if (file != null) {
                path = file.getPath();
            }
        } catch (NoClassDefFoundError noClassDefFound) {
            Logger.err(TAG, "getFilePath meets error.");
        } catch (Exception ex) {
            Logger.err(TAG, "getFilePath meets exception.");
        }
        return path;
    }

    /**
     * isFileExists
     *
     * @param name
     * @return boolean
     */
    public static boolean isFileExists(String name) {
        if (TextUtils.isEmpty(name)) {
            Logger.warn(TAG, "name is not empty");
            return false;
        }
        // Existence is judged only by getFilePath returning a non-empty path.
        return !TextUtils.isEmpty(getFilePath(name));
    }

    /**
     * isTalkbackEnabled
     *
     * @return boolean
     */
    public static boolean isTalkbackEnabled() {
        boolean accessibilityEnabled = false;
        Context context = LauncherApplication.getActiveInstance();
        // Falls back to the provider's context when the application instance has not been set up
        // yet.
        if (context == null) {
            // 实例没有初始化
            context = LauncherProvider.getProviderContext();
        }
        if (context == null) {
            return accessibilityEnabled;
        }
        AccessibilityManager accessibilityManager = context.getSystemService(AccessibilityManager.class);
        // Both general accessibility and touch exploration must be on. Accessibility alone gives
        // false.
        if (accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
            accessibilityEnabled = true;
        }
        return accessibilityEnabled;
    }

    /**
     * createProgressDialog
     *
     * @param launcher
     * @param resId
     * @return Optional
     */
    public static Optional<HwProgressDialog> createProgressDialog(Context launcher, int resId) {
        if (launcher == null) {
            Logger.err(TAG, "context is null while create progressDialog!");
            return Optional.empty();
        }
        // The dialog cannot be dismissed by the user, so whoever shows it must close it.
        HwProgressDialog progressDialog = new HwProgressDialog(launcher);
        progressDialog.setMessage(launcher.getResources().getString(resId));
        ((Dialog) progressDialog).setCancelable(false);
        return Optional.ofNullable(progressDialog);
    }

    /**
     * notifyConvertTheme
     *
     * @param mLauncher
     */
    public static void notifyConvertTheme(Context mLauncher) {
        if (mLauncher == null) {
            Logger.err(TAG, "notifyConvertTheme");
        }
        // Builds an explicit intent for the settings theme conversion activity with two int
        // extras. FLAG_ACTIVITY_NEW_TASK lets it start from a context that is not an activity.
        Intent intent = new Intent();
        intent.putExtra("convertType", 1);
        intent.putExtra("isOta", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String className = "com.android.settings.thememanager.theme.convert.ThemeConvertActivity";
        intent.setComponent(new ComponentName("com.android.settings", className));
        ActivityUtil.startActivityCommon(mLauncher, intent);
    }

    /**
     * Null checks shared by both wrap methods before any package lookup is done.
     */
    private static boolean shouldWrap(
            final SQLiteDatabase db, final DatabaseHelper dbhelper, final ComponentName cn) {
        return db != null && dbhelper != null && cn != null;
    }
}
