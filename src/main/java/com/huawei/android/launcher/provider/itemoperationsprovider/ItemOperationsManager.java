package com.huawei.android.launcher.provider.itemoperationsprovider;

import android.content.ComponentName;
import android.content.Intent;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.provider.widgetprovider.QueryAddWidgetDbHelper;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The manager of ItemOperationsProvider
 */
public class ItemOperationsManager {
    private static final String TAG = "ItemOperationsManager ";

    private static final Map<Integer, Integer> CONTAINER_MAP = new HashMap<>(3);

    private static final String[] COLUMN_NAMES = new String[]{ "is_update" };

    static {
        CONTAINER_MAP.put(1, -101);
        CONTAINER_MAP.put(2, -100);
        CONTAINER_MAP.put(3, 0);
    }

    /**
     * check if the app exists
     *
     * @param extras app param
     * @return result bundle
     */
    public static Bundle isAppExist(final Bundle extras) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isExist", false);

        // prepare input parameters
        if (extras == null) {
            Logger.err(TAG, "isAppExist extras is null.");
            return bundle;
        }
        String packageName = extras.getString("packageName");
        String className = extras.getString("className");
        int locationType = extras.getInt("locationType");

        // packageName, className and locationType should be verified
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className) || !isValidLocationType(locationType)) {
            Logger.err(TAG, "isAppExist invalid input parameters.");
            return bundle;
        }

        // getDatabaseHelper maybe null
        DatabaseHelper openHelper = ItemOperationsUtils.getDatabaseHelper();
        if (openHelper == null) {
            Logger.err(TAG, "isAppExist openHelper is null.");
            return bundle;
        }

        // handle locationType, unihome (1) or drawer (4)
        int container = CONTAINER_MAP.get(locationType);
        ComponentName componentName = new ComponentName(packageName, className);

        boolean isExistInUnihome = isAppExistWithLauncherType(openHelper, componentName, container, 1);
        boolean isExistInDrawer = isAppExistWithLauncherType(openHelper, componentName, container, 4);

        boolean isExist = isExistInUnihome || isExistInDrawer;

        Logger.info(TAG, "isAppExist isExist = " + isExist
                + ", isExistInUnihome = " + isExistInUnihome + ", isExistInDrawer = " + isExistInDrawer);
        bundle.putBoolean("isExist", isExist);

        return bundle;
    }

    /**
     * location type must be one of the keys of CONTAINER_MAP
     *
     * @param locationType locationType
     * @return true or false
     */
    private static boolean isValidLocationType(int locationType) {
        return CONTAINER_MAP.containsKey(locationType);
    }

    /**
     * check whether the app exists in the table of the given launcher type
     *
     * @param openHelper    openHelper
     * @param componentName ComponentName
     * @param container     container
     * @param launcherType  launcherType
     * @return true, exist
     *         false, not exist
     */
    private static boolean isAppExistWithLauncherType(DatabaseHelper openHelper, ComponentName componentName,
            int container, int launcherType) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        String tableName = openHelper.getFavoriteTableName(launcherType);

        // the table may not be initialized yet
        int tableContent = openHelper.getTableContent(tableName, db);
        if (tableContent <= 0) {
            Logger.warn(TAG, "isAppExistWithLauncherType " + tableName
                    + " has not been init.");
            return false;
        }

        Intent intent = ItemOperationsUtils.getAppIntent(componentName, launcherType);
        int queryLocation = launcherType == 1 ? 0 : 1;

        return ItemOperationsDbHelper.dbQueryIsAppExist(db, tableName, intent, container, queryLocation);
    }

    /**
     * replace app
     *
     * @param extras app param
     * @return result bundle
     */
    public static Bundle replaceApp(final Bundle extras) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", false);
        bundle.putString("resultType", "11");

        // prepare input parameters
        if (extras == null) {
            Logger.err(TAG, "replaceApp extras is null.");
            return bundle;
        }
        String oldPackageName = extras.getString("oldPackageName");
        String oldClassName = extras.getString("oldClassName");
        String newPackageName = extras.getString("newPackageName");
        String newClassName = extras.getString("newClassName");
        int locationType = extras.getInt("locationType");

        // all input parameters should be verified
        if (!isShouldReplaceApp(oldPackageName, oldClassName, newPackageName, newClassName, locationType)) {
            Logger.err(TAG, "replaceApp invalid input parameters or app is not installed.");
            return bundle;
        }

        // getDatabaseHelper maybe null
        DatabaseHelper openHelper = ItemOperationsUtils.getDatabaseHelper();
        if (openHelper == null) {
            Logger.err(TAG, "replaceApp openHelper is null.");
            return bundle;
        }

        // handle locationType, unihome or drawer
        int container = CONTAINER_MAP.get(locationType);
        ComponentName oldComponentName = new ComponentName(oldPackageName, oldClassName);
        ComponentName newComponentName = new ComponentName(newPackageName, newClassName);

        Bundle tmpBundle = replaceAppByComponentName(openHelper, container, oldComponentName, newComponentName);

        // reload launcher layout after the replace attempt
        ItemOperationsUtils.reloadLauncherLayout();

        return tmpBundle;
    }

    private static boolean isShouldReplaceApp(String oldPackageName, String oldClassName, String newPackageName,
            String newClassName, int locationType) {
        return !TextUtils.isEmpty(oldPackageName) && !TextUtils.isEmpty(oldClassName)
                && !TextUtils.isEmpty(newPackageName) && !TextUtils.isEmpty(newClassName)
                && isValidLocationType(locationType)
                && ItemOperationsUtils.isApkInstalled(oldPackageName)
                && ItemOperationsUtils.isApkInstalled(newPackageName);
    }

    /**
     * replace component name
     *
     * @param openHelper      openHelper
     * @param container       container
     * @param oldComponentName old ComponentName
     * @param newComponentName new ComponentName
     * @return result Bundle
     */
    private static Bundle replaceAppByComponentName(DatabaseHelper openHelper, int container,
            ComponentName oldComponentName, ComponentName newComponentName) {

        boolean replaceInUnihomeResult = replaceAppByLauncherType(openHelper, container, oldComponentName,
                newComponentName, 1);

        boolean replaceInDrawerResult = replaceAppByLauncherType(openHelper, container, oldComponentName,
                newComponentName, 4);

        Logger.info(TAG, "replaceAppByComponentName replaceInUnihomeResult = "
                + replaceInUnihomeResult + ", replaceInDrawerResult = " + replaceInDrawerResult);

        return getFinalResultBundle(replaceInUnihomeResult, replaceInDrawerResult);
    }

    /**
     * get final result bundle
     *
     * @param replaceInUnihomeResult replaceInUnihomeResult
     * @param replaceInDrawerResult  replaceInDrawerResult
     * @return final result bundle
     */
    private static Bundle getFinalResultBundle(boolean replaceInUnihomeResult, boolean replaceInDrawerResult) {

        // get final replace result, just judge the result of the current launcher type
        // but out type should include both result of unihome and drawer
        int launcherType = Settings.getLauncherType();
        boolean result = false;
        switch (launcherType) {
            case 1:
                result = replaceInUnihomeResult;
                break;
            case 4:
                result = replaceInDrawerResult;
                break;
            default:
                result = false;
                break;
        }

        String back1 = replaceInUnihomeResult ? "0"
                : "1";
        String back2 = replaceInDrawerResult ? "0"
                : "1";
        String resultType = back1 + back2;

        Bundle bundle = new Bundle();
        bundle.putBoolean("result", result);
        bundle.putString("resultType", resultType);

        return bundle;
    }

    /**
     * replace app with launcher type
     *
     * @param openHelper    openHelper
     * @param container     container
     * @param oldComponent  old ComponentName
     * @param newComponent  new ComponentName
     * @param launcherType  launcherType
     * @return result boolean
     */
    private static boolean replaceAppByLauncherType(DatabaseHelper openHelper, int container,
            ComponentName oldComponent, ComponentName newComponent, int launcherType) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        String tableName = openHelper.getFavoriteTableName(launcherType);

        // the table may not be initialized yet
        int tableContent = openHelper.getTableContent(tableName, db);
        if (tableContent <= 0) {
            Logger.warn(TAG, "replaceAppByLauncherType " + tableName
                    + " has not been init.");
            return false;
        }

        int launcherTypeTmp = (launcherType == 1)
                ? 0 : 1;

        // only when old app is in the given container, we can do replace
        Intent oldIntent = ItemOperationsUtils.getAppIntent(oldComponent, launcherType);
        FavoriteInfo oldAppInfo = ItemOperationsDbHelper.dbGetAppInfoByIntent(db, tableName, oldIntent,
                launcherTypeTmp);
        if (oldAppInfo == null || oldAppInfo.getItemInfo() == null ||
                oldAppInfo.getItemInfo().getContainer() != container) {
            Logger.warn(TAG, "replaceAppByLauncherType old app is not in the dock, skip it.");
            return false;
        }

        // "insert" or "update" or "do nothing"
        Intent newIntent = ItemOperationsUtils.getAppIntent(newComponent, launcherType);
        FavoriteInfo newAppInfo = ItemOperationsDbHelper.dbGetAppInfoByIntent(db, tableName, newIntent,
                launcherTypeTmp);
        String updateOrInsert;
        if (newAppInfo == null || newAppInfo.getItemInfo() == null) {
            newAppInfo = new FavoriteInfo();
            newAppInfo.setIntent(newIntent.toUri(0));
            updateOrInsert = "insert";
        } else {
            if (newAppInfo.getItemInfo().getContainer() == container) {
                updateOrInsert = "neitherUpdateNorInsert";
            } else {
                updateOrInsert = "update";
            }
        }
        Logger.info(TAG, "replaceAppByLauncherType updateOrInsert = " + updateOrInsert);
        if ("neitherUpdateNorInsert".equals(updateOrInsert)) {
            Logger.warn(TAG,
                    "replaceAppByLauncherType old app and new app are in the dock, skip it.");
            return false;
        }

        ItemOperationsDbHelper.dbDeleteByIntent(db, tableName, oldIntent);
        ItemOperationsDbHelper.dbUpdateOrInsert(openHelper, launcherType, newAppInfo, oldAppInfo, updateOrInsert);

        return true;
    }

    /**
     * query whether widget exists in db
     *
     * @param uri uri
     * @return cursor result has 1 column, 0 is not exists, 1 is exists
     */
    public static MatrixCursor queryWidgetReplaceSupport(Uri uri) {
        MatrixCursor matrixCursor = new MatrixCursor(COLUMN_NAMES);

        // prepare input parameters
        if (uri == null) {
            // 0 means false
            matrixCursor.addRow(new Object[]{ 0 });
            return matrixCursor;
        }

        String packageName = uri.getQueryParameter("packageName");
        String className = uri.getQueryParameter("className");
        String screenOffsetStr = uri.getQueryParameter("screenOffset");
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)
                || TextUtils.isEmpty(screenOffsetStr)) {
            // 0 means false
            matrixCursor.addRow(new Object[]{ 0 });
            Logger.err(TAG, "queryWidgetReplaceSupport input parameter is invalid.");
            return matrixCursor;
        }

        // getDatabaseHelper maybe null
        DatabaseHelper openHelper = ItemOperationsUtils.getDatabaseHelper();
        if (openHelper == null) {
            Logger.err(TAG, "queryWidgetReplaceSupport openHelper is null.");
            // 0 means false
            matrixCursor.addRow(new Object[]{ 0 });
            return matrixCursor;
        }

        int screenOffset = DataProcessUtil.string2Int(screenOffsetStr);
        ComponentName componentName = new ComponentName(packageName, className);

        // whichever launcher type is true, then is true
        boolean isReplaceSupportInUnihome = queryWidgetReplaceSupportWithLauncherType(openHelper, componentName,
                screenOffset, 1);
        boolean isReplaceSupportInDrawer = queryWidgetReplaceSupportWithLauncherType(openHelper, componentName,
                screenOffset, 4);
        boolean isReplaceSupport = isReplaceSupportInUnihome || isReplaceSupportInDrawer;

        Logger.info(TAG, "queryWidgetReplaceSupport isReplaceSupport = " + isReplaceSupport +
                ", isReplaceSupportInUnihome = " + isReplaceSupportInUnihome +
                ", isReplaceSupportInDrawer = " + isReplaceSupportInDrawer);

        // one column and two optional value, 0 means false  and 1 means true
        int back = isReplaceSupport ? 1 : 0;
        matrixCursor.addRow(new Object[]{ back });
        return matrixCursor;
    }

    /**
     * check whether the widget exists on the target screen in the table of the given launcher type
     *
     * @param openHelper      openHelper
     * @param componentName   componentName
     * @param screenOffset    screenOffset
     * @param launcherType    launcherType
     * @return true, exists
     *         false, not exists
     */
    private static boolean queryWidgetReplaceSupportWithLauncherType(DatabaseHelper openHelper,
            ComponentName componentName, int screenOffset, int launcherType) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        String tableName = openHelper.getFavoriteTableName(launcherType);

        // the table may not be initialized yet
        int tableContent = openHelper.getTableContent(tableName, db);
        if (tableContent <= 0) {
            Logger.warn(TAG, "queryWidgetReplaceSupportWithLauncherType " + tableName
                    + " has not been init.");
            return false;
        }

        Intent intent = ItemOperationsUtils.getAppWidgetIntent(componentName);
        int screen = getTargetScreenId(openHelper, db, launcherType, screenOffset);

        return ItemOperationsDbHelper.dbQueryIsWidgetExist(db, tableName, intent, screen);
    }

    private static int getTargetScreenId(DatabaseHelper openHelper, SQLiteDatabase db, int launcherType,
            int screenOffset) {
        // target rank is the rank of screen 0 plus the offset
        int screenId = 0;
        int screenRank = QueryAddWidgetDbHelper.dbGetScreenRankByScreenId(openHelper, db, String.valueOf(screenId),
                launcherType);

        int newScreenRank = screenRank + screenOffset;
        return ItemOperationsDbHelper.dbGetScreenIdByScreenRank(openHelper, db, newScreenRank, launcherType);
    }

    /**
     * replace widget
     *
     * @param extras app param
     * @return result bundle
     */
    public static Bundle replaceWidget(final Bundle extras) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", false);
        bundle.putString("resultType", "11");

        // prepare input parameters
        if (extras == null) {
            Logger.err(TAG, "replaceWidget extras is null.");
            return bundle;
        }
        String oldPackageName = extras.getString("oldPackageName");
        String oldClassName = extras.getString("oldClassName");
        String newPackageName = extras.getString("newPackageName");
        String newClassName = extras.getString("newClassName");
        String screenOffsetStr = extras.getString("screenOffset");

        if (!isShouldReplaceWidget(oldPackageName, oldClassName, newPackageName, newClassName, screenOffsetStr)) {
            Logger.err(TAG, "replaceWidget input parameter is invalid "
                    + "or app is not installed..");
            return bundle;
        }

        // getDatabaseHelper maybe null
        DatabaseHelper openHelper = ItemOperationsUtils.getDatabaseHelper();
        if (openHelper == null) {
            Logger.err(TAG, "replaceWidget openHelper is null.");
            return bundle;
        }

        int screenOffset = DataProcessUtil.string2Int(screenOffsetStr);
        ComponentName oldComponentName = new ComponentName(oldPackageName, oldClassName);
        ComponentName newComponentName = new ComponentName(newPackageName, newClassName);

        Bundle tmpBundle = replaceWidgetByComponentName(openHelper, oldComponentName, newComponentName,
                screenOffset);

        // reload launcher layout after the replace attempt
        ItemOperationsUtils.reloadLauncherLayout();

        return tmpBundle;
    }

    private static boolean isShouldReplaceWidget(String oldPackageName, String oldClassName, String newPackageName,
            String newClassName, String screenOffset) {
        return !TextUtils.isEmpty(oldPackageName) && !TextUtils.isEmpty(oldClassName)
                && !TextUtils.isEmpty(newPackageName) && !TextUtils.isEmpty(newClassName)
                && !TextUtils.isEmpty(screenOffset)
                && ItemOperationsUtils.isApkInstalled(oldPackageName)
                && ItemOperationsUtils.isApkInstalled(newPackageName);
    }

    /**
     * replace widget in the unihome and drawer tables
     *
     * @param openHelper       openHelper
     * @param oldComponentName old ComponentName
     * @param newComponentName new ComponentName
     * @param screenOffset     screenOffset
     * @return result Bundle
     */
    private static Bundle replaceWidgetByComponentName(DatabaseHelper openHelper, ComponentName oldComponentName,
            ComponentName newComponentName, int screenOffset) {

        boolean replaceInUnihomeResult = replaceWidgetByLauncherType(openHelper, oldComponentName,
                newComponentName, screenOffset, 1);

        boolean replaceInDrawerResult = replaceWidgetByLauncherType(openHelper, oldComponentName,
                newComponentName, screenOffset, 4);

        Logger.info(TAG, "replaceAppByComponentName replaceInUnihomeResult = "
                + replaceInUnihomeResult + ", replaceInDrawerResult = " + replaceInDrawerResult);

        return getFinalResultBundle(replaceInUnihomeResult, replaceInDrawerResult);
    }

    /**
     * replace widget with launcher type
     *
     * @param openHelper      openHelper
     * @param componentName   componentName
     * @param newComponentName new ComponentName
     * @param screenOffset    screenOffset
     * @param launcherType    launcherType
     * @return result boolean
     */
    private static boolean replaceWidgetByLauncherType(DatabaseHelper openHelper, ComponentName componentName,
            ComponentName newComponentName, int screenOffset, int launcherType) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        String tableName = openHelper.getFavoriteTableName(launcherType);

        // the table may not be initialized yet
        int tableContent = openHelper.getTableContent(tableName, db);
        if (tableContent <= 0) {
            Logger.warn(TAG, "replaceWidgetByLauncherType " + tableName
                    + " has not been init.");
            return false;
        }

        Intent intent = ItemOperationsUtils.getAppWidgetIntent(componentName);
        int screen = getTargetScreenId(openHelper, db, launcherType, screenOffset);

        // get old widget info list
        List<FavoriteInfo> widgetInfoList = ItemOperationsDbHelper.dbGetWidgetInfoListByIntent(db, tableName, intent,
                screen);

        // old widget info list is empty, we will do nothing
        if (CollectionUtil.isListEmpty(widgetInfoList)) {
            return false;
        }

        // delete old widget
        ItemOperationsDbHelper.dbDeleteWidgetByIntent(db, tableName, intent, screen);

        // insert the new widget for each old widget info
        Intent newIntent = ItemOperationsUtils.getAppWidgetIntent(newComponentName);
        for (FavoriteInfo favoriteInfo : widgetInfoList) {
            ItemOperationsDbHelper.dbInsertWidgetByIntent(openHelper, tableName, launcherType, newIntent, favoriteInfo);
        }

        return true;
    }
}
