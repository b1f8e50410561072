/*
 * Decides whether a home-screen widget should be swapped for a form card, and starts the swap.
 * changeWidgetToFa runs a chain of guards: the launcher type, the home lock, a per-component
 * "already changed" flag in shared preferences, the package's sunset meta-data, a backup-recover
 * flag and a calendar-specific size rule. If all of them pass, it opens the writable launcher
 * database and hands the widget to WidgetToFormManager. Two query helpers read the desktop item
 * table: one collects the placed widgets whose stored intent matches a component, and the other
 * checks whether a form with given bundle, form and module names sits on a given screen.
 * changeSPOfWidgetHasChangedToForm writes the flag that isWidgetHasChangedToForm reads.
 */
package com.huawei.android.launcher.newhomescreen.widgettoform;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.launcher.cust.layoutparser.util.LayoutParserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Widget to form utils.
 *
 */
public class WidgetToFormUtil {
    /**
     * Columns read back by getWidgetInfoOnDesktop; each is looked up there by name with
     * getColumnIndexOrThrow, so every name read in that loop must appear here.
     */
    private static final String[] DESKTOP_WIDGET_INFO = new String[]{
        "_id",
        "screen",
        "cellX",
        "cellY",
        "spanX",
        "spanY",
        "appWidgetId"
    };

    /**
     * 获取桌面上所有可替换成卡片的小部件的信息
     *
     * @param db db
     * @param widgetName widgetName
     * @param appWidgetTable appWidgetTable
     * @return List of {@link LauncherAppWidgetInfo}
     */
    public static List<LauncherAppWidgetInfo> getWidgetInfoOnDesktop(
        SQLiteDatabase db , ComponentName widgetName , String appWidgetTable) {
        // The result is never null: null or empty arguments, an empty cursor and a caught query
        // error all yield an empty list.
        List<LauncherAppWidgetInfo> widgetInfoList = new ArrayList<>(8);
        if (db == null || widgetName == null || TextUtils.isEmpty(appWidgetTable)) {
            return widgetInfoList;
        }

        // Rows match by exact equality with the serialized intent, so a row is found only if its
        // stored text is identical to what toUri(0) produces here.
        Intent targetDesktopWidgetIntent = LayoutParserUtil.getAppWidgetIntent(widgetName);
        String selection = "intent = ? and container = ? and itemType = ?";
        // Rows must also have container -100 and itemType 4, compared as strings through the
        // selection arguments.
        String[] selectionArgs = new String[]{
            targetDesktopWidgetIntent.toUri(0),
            String.valueOf(-100),
            String.valueOf(4)
        };
        // try-with-resources closes the cursor even when a column lookup inside the loop throws.
        try (Cursor c = db.query(appWidgetTable, DESKTOP_WIDGET_INFO, selection, selectionArgs, null, null, null)) {
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    LauncherAppWidgetInfo itemInfo = new LauncherAppWidgetInfo(widgetName);
                    // getColumnIndexOrThrow throws IllegalArgumentException for an unknown column;
                    // it is caught below, and rows added before the failure stay in the returned
                    // list.
                    itemInfo.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
                    itemInfo.setScreenId(c.getInt(c.getColumnIndexOrThrow("screen")));
                    itemInfo.setCellX(c.getInt(c.getColumnIndexOrThrow("cellX")));
                    itemInfo.setCellY(c.getInt(c.getColumnIndexOrThrow("cellY")));
                    itemInfo.setSpanX(c.getInt(c.getColumnIndexOrThrow("spanX")));
                    itemInfo.setSpanY(c.getInt(c.getColumnIndexOrThrow("spanY")));
                    // Every returned item shares this one Intent instance rather than holding its
                    // own.
                    itemInfo.intent = targetDesktopWidgetIntent;
                    itemInfo.appWidgetId = c.getInt(c.getColumnIndexOrThrow("appWidgetId"));
                    widgetInfoList.add(itemInfo);
                }
            }
        } catch (IllegalArgumentException e) {
            Logger.err("WidgetToFormUtil ", "getWidgetInfoOnDesktop failed for illegal argument.");
        } catch (SQLException e) {
            Logger.err("WidgetToFormUtil ", "getWidgetInfoOnDesktop occurs exception");
        }
        return widgetInfoList;
    }

    /**
     * 判断卡片是否在桌面上存在
     *
     * @param db db
     * @param formInfoWrapper formInfoWrapper
     * @param formTable formTable
     * @param screenId screenId
     * @return true if exist
     */
    public static boolean isFormExistOnScreen(
        SQLiteDatabase db, FormInfoWrapper formInfoWrapper, String formTable, long screenId) {
        if (db == null || formInfoWrapper == null || TextUtils.isEmpty(formTable)) {
            return false;
        }
        boolean result = false;
        String bundleName = formInfoWrapper.getBundleName();
        String formName = formInfoWrapper.getFormName();
        String moduleName = formInfoWrapper.getModuleName();
        StringBuffer intentNameBuffer = new StringBuffer();
        // Builds a LIKE pattern, e.g. bundle "a.b", form "clock", module "entry" gives
        // "%a.b%clock%entry%", so the three names must appear in the intent in that order with
        // anything between them; a null name becomes the text "null", and any % or _ inside a name
        // acts as a wildcard.
        String intentName = intentNameBuffer.append("%" + bundleName).append("%" + formName).append("%" + moduleName).append("%").toString();
        String[] projection = new String[]{"_id"};
        // Only rows with container -100 and itemType 9 on the requested screen count.
        String selection = "intent like ? and container = ? and itemType = ? and screen = ?";
        String[] selectionArgs = new String[]{
            intentName,
            String.valueOf(-100),
            String.valueOf(9),
            String.valueOf(screenId)
        };
        try (Cursor cursor = db.query(formTable, projection, selection, selectionArgs, null, null, null)) {
            // One matching row is enough for true; the exact count is not used.
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (SQLException e) {
            Logger.err("WidgetToFormUtil ", "isFormExistOnScreen occurs exception");
            result = false;
        }
        return result;
    }

    /**
     * 获取form不同的类型的尺寸
     *
     * @param context context
     * @return Map
     */
    public static Map<Integer, AbilityFormCalculator> getDimensionMap(Context context) {
        // Returns an empty map for a null context, otherwise five calculators keyed 1, 2, 3, 4 and
        // 7; a lookup for any other key, such as 5 or 6, returns null.
        final Map<Integer, AbilityFormCalculator> map = new HashMap<>(8);
        if (context == null) {
            return map;
        }
        map.put(1, new AbilityFormCalculator(
            context, 1));
        map.put(2, new AbilityFormCalculator(
            context, 2));
        map.put(3, new AbilityFormCalculator(
            context, 3));
        map.put(4, new AbilityFormCalculator(
            context, 4));
        map.put(7, new AbilityFormCalculator(
            context, 7));
        return map;
    }

    /**
     * 将桌面上的小部件替换成卡片
     *
     * @param info info
     * @return true is changed successfully
     */
    public static boolean changeWidgetToFa(LauncherAppWidgetInfo info) {
        if (info == null) {
            return false;
        }
        // Each guard below returns false before any database work; the launcher type read here is
        // also passed on to replaceByWidget.
        int launcherType = Settings.getLauncherType();
        if (launcherType == 5) {
            return false;
        }
        if (Settings.isHomeLock(0)) {
            return false;
        }
        // This also stops the swap when no launcher activity exists, because
        // isWidgetHasChangedToForm reports true in that case.
        if (isWidgetHasChangedToForm(info)) {
            return false;
        }
        // isWidgetSupportSunset calls Launcher.getLauncher() without a null check; the previous
        // guard has already returned false when that call gave null.
        if (!isWidgetSupportSunset(info.getInfoPackageName())) {
            return false;
        }
        if (AbilityFormUtil.getSpBackUpRecoverComplement()) {
            return false;
        }
        if (!isNeedReplace(info)) {
            Logger.info("WidgetToFormUtil ", "no need to replace");
            return false;
        }
        LauncherApplication launcherApplication = LauncherApplication.getActiveInstance();
        if (launcherApplication == null) {
            return false;
        }
        LauncherProvider launcherProvider = launcherApplication.getLauncherProvider();
        if (launcherProvider == null) {
            return false;
        }
        DatabaseHelper databaseHelper = launcherProvider.getDatabaseHelper();
        // If the helper is null or opening fails, db stays null and the manager is still
        // constructed and asked to replace the widget.
        SQLiteDatabase db = null;
        if (databaseHelper != null) {
            try {
                db = databaseHelper.getWritableDatabase();
            } catch (IllegalStateException | SQLException e) {
                Logger.warn("WidgetToFormUtil ", "getWritableDatabase exception.");
            }
        }
        WidgetToFormManager widgetToFormManager = new WidgetToFormManager(db, databaseHelper, Launcher.getLauncher());
        // Marks this run as not coming from OTA before replaceByWidget is called.
        widgetToFormManager.setIsFromOta(false);
        return widgetToFormManager.replaceByWidget(Launcher.getLauncher(), info, launcherType);
    }

    /**
     * 判断小部件是否已经变成表单
     *
     * @param widgetInfo widgetInfo
     * @return true if has change to form
     */
    private static boolean isWidgetHasChangedToForm(LauncherAppWidgetInfo widgetInfo) {
        Activity launcher = Launcher.getLauncher();
        if (launcher == null) {
            // Returning true with no launcher makes changeWidgetToFa treat the widget as already
            // converted and stop.
            return true;
        }
        SharedPreferences sp = launcher.getSharedPreferences("widget_changed_to_from", Context.MODE_PRIVATE);
        // Keyed by the component name string; a missing key or a stored false both mean "not yet
        // converted".
        if (sp == null || !sp.contains(widgetInfo.getComponentName())) {
            return false;
        }
        return sp.getBoolean(widgetInfo.getComponentName(), false);
    }

    /**
     * 更新当前小部件已经变成表单了
     *
     * @param widgetName widgetName
     */
    public static void changeSPOfWidgetHasChangedToForm(String widgetName) {
        Activity launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        SharedPreferences sp =
            launcher.getSharedPreferences("widget_changed_to_from", Context.MODE_PRIVATE);
        if (sp == null || TextUtils.isEmpty(widgetName)) {
            return;
        }
        // Writes only when the key is absent, so an existing entry, even false, is never
        // overwritten; commit stores it synchronously before the method returns.
        if (!sp.contains(widgetName)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(widgetName, true);
            editor.commit();
        }
    }

    /**
     * 小部件是否配置了停产机制，默认不支持停产
     *
     * @param packageName packageName
     * @return true if widget support sunset
     */
    public static boolean isWidgetSupportSunset(String packageName) {
        // Needs a non-null Launcher.getLauncher(); when the helper returns no ApplicationInfo the
        // result is false.
        ApplicationInfo appInfo = PackageManagerHelper.getApplicationInfo(
            Launcher.getLauncher().getPackageManager(), packageName, PackageManager.GET_META_DATA);
        if (appInfo != null) {
            Bundle data = appInfo.metaData;
            // Only the exact meta-data value 1 enables sunset; a missing key reads as the default
            // -1 and yields false.
            if (data != null && data.getInt("launcher.widget_sunset", -1)
                == 1) {
                Logger.info("WidgetToFormUtil ", "sunset support " + packageName);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for every package except the two calendar packages. For those, it returns false
     * when the intent or its component is missing, and for CalendarAppWidgetProvider also on a pad
     * or foldable device or when spanY exceeds 4. For example, spanY 4 on a phone gives true and
     * spanY 5 gives false, while other calendar provider classes give true.
     */
    private static boolean isNeedReplace(LauncherAppWidgetInfo launcherInfo) {
        if (launcherInfo == null) {
            return false;
        }
        if ("com.huawei.calendar".equals(launcherInfo.getInfoPackageName())
            || "com.android.calendar".equals(launcherInfo.getInfoPackageName())) {
            if (launcherInfo.getIntent() != null && launcherInfo.getIntent().getComponent() != null) {
                if ("com.android.calendar.mycalendar.CalendarAppWidgetProvider"
                    .equals(launcherInfo.getIntent().getComponent().getClassName())) {
                    if (Utilities.isPad() || FoldDeviceManager.isFoldable()) {
                        return false;
                    }
                    if (launcherInfo.getSpanY() > 4) {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
        return true;
    }
}
