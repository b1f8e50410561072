/*
 * Caches device-management policy read from the platform admin APIs (home and recent buttons
 * disabled, the single-app package, cloud folders disabled) and applies an MDM-supplied home
 * layout and cloud-folder removal to the launcher database. A layout comes in as a Bundle in
 * parseAndRefreshMdmLayout, which checks and converts each entry to a cell position, keeps them in
 * mHomeScreensApps and restarts the model loader. resetHomeApps later writes those positions into
 * the favorites table, then clears them so they apply once. The cached flags change only when the
 * refresh or update methods run, and the getters return the last stored value.
 */
package com.huawei.android.launcher.utils.interact;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.app.admin.DeviceApplicationManager;
import com.huawei.android.app.admin.DeviceRestrictionManager;
import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.HiddenIconsManager;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.cota.EcotaManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.launcher.cust.CustUtils;
import com.huawei.launcher.cust.LauncherShortcutManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * MdmManager
 *
 *
 * MDM 管理类
 */
public class MdmManager {
    private static final String TAG = "MdmManager ";
    /**
     * Built lazily by getInstance; volatile so other threads see the reference once it is set.
     */
    private static volatile MdmManager sInstance;
    /**
     * These three stay false or null until the matching refresh method is called.
     */
    private boolean mIsHomeDisabled = false;
    private boolean mIsRecentDisabled = false;
    private String mSingleAppName = null;
    /**
     * Pending layout keyed by component: x is the dock slot or column, y is 0 for the dock or the
     * target row. It is null when nothing is pending, filled by parseAndRefreshMdmLayout and
     * consumed by resetHomeApps.
     */
    private Map<ComponentName, Point> mHomeScreensApps;
    /**
     * Set in the constructor from the admin API, so it holds the state at first getInstance until
     * updateCloudFoldersForMdm sees a change.
     */
    private boolean mIsCloudFoldersDisabled = false;

    private MdmManager() {
        mIsCloudFoldersDisabled = isCloudFoldersDisabledFromMdm();
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized MdmManager getInstance() {
        if (sInstance == null) {
            sInstance = new MdmManager();
        }
        return sInstance;
    }

    /**
     * Queries the admin API on every call with a null admin component; any exception, including
     * the API being absent, yields false.
     */
    public static boolean isHomeDisabledRaw() {
        boolean isDisabled = false;
        try {
            DeviceRestrictionManager devRestrictionManager = new DeviceRestrictionManager();
            isDisabled = devRestrictionManager.isHomeButtonDisabled(null);
            if (isDisabled) {
                Logger.info(TAG, "Home function is disabled.");
            }
        } catch (Exception e) {
            Logger.err(TAG, " MDM isHomeButtonDisable api not found", e);
        }
        return isDisabled;
    }

    /**
     * Same pattern as isHomeDisabledRaw, for the task (recent) button.
     */
    public static boolean isRecentDisabledRaw() {
        boolean isDisabled = false;
        try {
            DeviceRestrictionManager devRestrictionManager = new DeviceRestrictionManager();
            isDisabled = devRestrictionManager.isTaskButtonDisabled(null);
            if (isDisabled) {
                Logger.info(TAG, "Recent function is disabled.");
            }
        } catch (Exception e) {
            Logger.err(TAG, " MDM isTaskButtonDisabled api not found", e);
        }
        return isDisabled;
    }

    /**
     * A null package returns false without a query; the disallowed list is fetched on each call,
     * and a null list or any exception also gives false.
     */
    public static boolean isDisallowRunningByDeviceManager(String packageName) {
        if (packageName == null) {
            Logger.info(TAG, "isDisallowRunningByDeviceManager: packageName is null");
            return false;
        }
        boolean isDisallowedRunningApp = false;
        try {
            DeviceApplicationManager devAppManager = new DeviceApplicationManager();
            List<String> applicationList = devAppManager.getDisallowedRunningApp(null);
            if (applicationList != null && applicationList.contains(packageName)) {
                isDisallowedRunningApp = true;
                Logger.info(TAG, "disallowed runnming app is  " + packageName);
            }
        } catch (RuntimeException e) {
            Logger.err("DeviceApplicationManager. Unknown exception happened" + e.getClass().getSimpleName());
        } catch (Exception e) {
            Logger.err("DeviceApplicationManager. Unknown error");
        }
        return isDisallowedRunningApp;
    }

    /**
     * Returns null both when no single app is set and when the call throws.
     */
    public static String getSingleAppNameRaw() {
        String name = null;
        try {
            DeviceApplicationManager devAppManager = new DeviceApplicationManager();
            name = devAppManager.getSingleApp(null);
            if (name != null) {
                Logger.info(TAG, "the single-app was seted, name= " + name);
            }
        } catch (Exception e) {
            Logger.err(TAG, " MDM getSingleApp api not found", e);
        }
        return name;
    }

    /**
     * Refresh functions.
     */
    public void refreshIsHomeDisabled() {
        // Stores the fresh value so isHomeDisabled can answer without calling the admin API.
        mIsHomeDisabled = isHomeDisabledRaw();
    }

    public void refreshIsRecentDisabled() {
        mIsRecentDisabled = isRecentDisabledRaw();
    }

    public void refreshSingleAppName() {
        mSingleAppName = getSingleAppNameRaw();
    }

    /**
     *
     * @param needLockAppPkg needLock Package
     * @return is disable of mdm
     */
    public boolean isSingleAppDisabled(String needLockAppPkg) {
        // True only when a refreshed single-app name exactly equals the given package; false if
        // refreshSingleAppName was never called or either value is null.
        boolean isDisabled = false;
        if (mSingleAppName != null && needLockAppPkg != null) {
            isDisabled = mSingleAppName.equals(needLockAppPkg);
        }
        return isDisabled;
    }

    /**
     * showNavDisabledTip
     *
     */
    public static void showNavDisabledTip() {
        // Posted to the main executor so callers on any thread can use it; 0 is
        // Toast.LENGTH_SHORT.
        Executors.MAIN_EXECUTOR.execute(() ->
                LauncherApplication.showToast(R.string.disable_navibar_hint, 0));
    }

    /**
     * 解析mdm的桌面应用布局数据
     *
     * @param context context
     * @param bundle data
     * @param model model
     */
    public void parseAndRefreshMdmLayout(Context context, Bundle bundle, LauncherModel model) {
        // Each bundle key must be a flattened ComponentName and its value a Point whose x picks
        // the dock (0) or page row 1 or 2, and whose y is the slot. Bad entries are skipped one by
        // one.
        if (bundle == null || context == null || model == null) {
            Logger.err(TAG, "bundle, context or model is null");
            return;
        }
        // Only launcher type 1 takes an MDM layout; any other type ignores the bundle.
        if (Settings.getLauncherType() != 1) {
            Logger.warn(TAG, "is not in unihome laucher");
            return;
        }
        Set<String> hashSet = bundle.keySet();
        if (hashSet == null || hashSet.isEmpty()) {
            Logger.err(TAG, "MDM data is null");
            return;
        }
        Map<ComponentName, Point> tmpMap = new HashMap<ComponentName, Point>(hashSet.size());
        // Grid size is read once per call and bounds every converted position.
        int maxCellNumX = CellNumCalculator.getInstance(context).getCellNumX();
        int maxCellNumY = CellNumCalculator.getInstance(context).getCellNumY();
        for (String str : hashSet) {
            ComponentName componentName = ComponentName.unflattenFromString(str);
            if (componentName == null) {
                Logger.warn(TAG, "componentName is null");
                continue;
            }
            if (!(bundle.get(str) instanceof Point)) {
                Logger.warn(TAG, "point info is illLegal");
                continue;
            }
            // Example with 4 columns and 5 rows: Point(1, 3) becomes (3, 4), column 3 on the
            // bottom row; Point(0, 2) becomes dock slot (2, 0) if the dock holds more than 2
            // icons.
            Point pos = checkAndTransferPos((Point)bundle.get(str), maxCellNumX, maxCellNumY);
            // checkAndTransferPos signals a rejected position only through x being -1.
            if (pos.x == -1) {
                Logger.warn(TAG, "is not a valid point");
                continue;
            }
            tmpMap.put(componentName, pos);
        }
        // If every entry was rejected, the earlier pending map is kept and no reload happens.
        if (tmpMap.size() > 0) {
            // Replaces any pending map rather than merging into it.
            this.mHomeScreensApps = tmpMap;
            model.stopLoader();
            model.startLoader();
            Logger.info(TAG, "refresh for MDM layout start");
        }
    }

    /**
     * 将从mdm获取的应用位置写入桌面数据库
     *
     * @param db database
     * @param tableName tableName
     * @param launcherType current launcher mode
     */
    public void resetHomeApps(SQLiteDatabase db, String tableName, int launcherType) {
        // Turns each pending entry into container, screen and cell values and updates the rows
        // whose intent matches the component. Dock entries get container -101 with the dock index
        // as screen; page entries get container -100 with the home screen id from CustUtils.
        if (launcherType != 1) {
            Logger.warn(TAG, "it is not unihome");
            return;
        }
        if (this.mHomeScreensApps == null || this.mHomeScreensApps.isEmpty()) {
            return;
        }
        String screenXId = CustUtils.getHomeScreenId(launcherType);
        for (Map.Entry<ComponentName, Point> entry : this.mHomeScreensApps.entrySet()) {
            ComponentName key = entry.getKey();
            Point value = entry.getValue();
            ContentValues values = new ContentValues();
            // y 0 is how checkAndTransferPos marks dock slots.
            if (value.y == 0) {
                String[] position = EcotaManager.getInstance().getInsertPositionOfDock(db, tableName,
                        String.valueOf(value.x), String.valueOf(value.x), String.valueOf(value.y));
                // Only the length of the returned array is checked: anything but 3 means no place.
                // break stops all remaining entries, and the clear below still drops them.
                if (position.length != 3) {
                    Logger.warn(TAG, String.format(Locale.ENGLISH, "no space for ComponentName : %s", key));
                    break;
                }
                values.put("container", -101);
                values.put("screen", String.valueOf(value.x));
            } else {
                String[] position = EcotaManager.getInstance().getInsertPositionOfHome(db, tableName,
                        screenXId, value.x, value.y);
                if (position.length != 3) {
                    Logger.warn(TAG, String.format(Locale.ENGLISH, "no space for ComponentName : %s", key));
                    break;
                }
                values.put("container", -100);
                values.put("screen", screenXId);
            }
            values.put("cellX", value.x);
            values.put("cellY", value.y);
            // A result of 0 is logged, and the loop goes on with the next entry.
            long apkId = DatabaseUtils.dbUpdateByIntent(db, tableName, changeCn2Intent(key), values);
            if (apkId == 0) {
                Logger.err(
                        TAG, String.format(Locale.ENGLISH, "insert error, ComponentName : %s", key));
            }
        }
        // Clearing then nulling makes the layout apply once; a later call returns early at the
        // empty check.
        this.mHomeScreensApps.clear();
        this.mHomeScreensApps = null;
    }

    /**
     * 1.坐标转化
     * 2.位置超出范围 返回-1
     */
    private Point checkAndTransferPos(Point coordinate, int cellNumX, int cellNumY) {
        // Input x selects the row (0 dock, 1 or 2 a page row counted up from the bottom) and y the
        // slot. Output x is -1 for a negative y, a y past dock capacity or column count, or any
        // other x. Example: cellNumY 6 and (2, 1) gives (1, 4).
        final int errPosVal = -1;
        final int homePos = 0;
        final int pagePos1 = 1;
        final int pagePos2 = 2;

        Point pos = new Point();
        pos.x = errPosVal;
        if (coordinate.y < homePos) {
            return pos;
        }
        switch (coordinate.x) {
            case homePos :
                if (coordinate.y < LauncherApplication.getDockMaxIconNum()) {
                    pos.x = coordinate.y;
                    pos.y = 0;
                }
                break;
            case pagePos1 :
            case pagePos2 :
                if (coordinate.y < cellNumX) {
                    pos.x = coordinate.y;
                    pos.y = cellNumY - coordinate.x;
                }
                break;
            default :
                break;
        }
        return pos;
    }

    /**
     * change ComponentName to Intent.
     */
    private static Intent changeCn2Intent(ComponentName comp) {
        // Builds a launcher main intent for the component; dbUpdateByIntent uses it to find the
        // rows to update.
        Intent temIntent = new Intent(Intent.ACTION_MAIN);
        temIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        temIntent.setComponent(comp);
        temIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        temIntent.removeExtra("translatetitle");
        LauncherShortcutManager.removeLauncherShortcutExtra(temIntent);
        return temIntent;
    }

    /**
     * updateMdmHiddenIconList
     *
     * @param model model
     */
    public void updateMdmHiddenIconList(LauncherModel model) {
        // Restarts the loader only when HiddenIconsManager reports that the hidden list changed,
        // and only for launcher type 1.
        if (model == null) {
            return;
        }
        if (Settings.getLauncherType() != 1) {
            Logger.warn(TAG, "updateMdmHiddenIconList is not in unihome laucher");
            return;
        }
        boolean isHiddenIconIdChanged = HiddenIconsManager.getInstance().updateMdmHiddenIconList();
        if (isHiddenIconIdChanged) {
            model.stopLoader();
            model.startLoader();
            Logger.info(TAG, "updateMdmHiddenIconList to reload launcher");
        }
    }

    /**
     * Reads the live policy and does nothing if it matches the cached flag. Otherwise it caches
     * the new value and updates the database for any launcher type, but restarts the loader only
     * for type 1.
     */
    public void updateCloudFoldersForMdm(LauncherModel model) {
        if (model == null) {
            return;
        }
        boolean curIsDisabledFromMdm = isCloudFoldersDisabledFromMdm();
        if (isCloudFoldersDisabled() == curIsDisabledFromMdm) {
            return;
        }
        Logger.info(TAG, "updateCloudFoldersForMdm isDisabledFromMdm = " + curIsDisabledFromMdm);
        setIsCloudFoldersDisabled(curIsDisabledFromMdm);
        updateDbForCloudFolders(curIsDisabledFromMdm);
        if (Settings.getLauncherType() == 1) {
            model.stopLoader();
            model.startLoader();
        }
    }

    /**
     * 删除数据库中的云文件夹
     */
    public void deleteCloudFoldersFromDbIfNeeded() {
        // Uses the cached flag, not a fresh admin query.
        if (isCloudFoldersDisabled()) {
            updateDbForCloudFolders(true);
        }
    }

    /**
     * Reaches the database through the active application and its provider, logging and returning
     * if either piece or the table name is missing. Disabled removes the two cloud folders;
     * enabled calls deleteTable on the favorites table for type 1.
     */
    private void updateDbForCloudFolders(boolean disabled) {
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (app == null) {
            Logger.err(TAG, "updateCloudFoldersFromDb failed, app == null");
            return;
        }
        DatabaseHelper dbHelper = null;
        if (app.getLauncherProvider() != null) {
            dbHelper = app.getLauncherProvider().getDatabaseHelper();
        }
        if (dbHelper == null) {
            Logger.err(TAG, "deleteCloudFoldersFromDb failed, dbHelper == null");
            return;
        }
        String tableName = dbHelper.getFavoriteTableName(1);
        if (TextUtils.isEmpty(tableName)) {
            Logger.err(TAG, "deleteCloudFoldersFromDb failed, tableName is empty");
            return;
        }
        if (disabled) {
            deleteTopAppsFolderFromDb(app, dbHelper, tableName);
            deletePopularAppsFolderFromDb(app, dbHelper, tableName);
        } else {
            dbHelper.deleteTable(tableName);
        }
    }

    private void deleteTopAppsFolderFromDb(Context context, DatabaseHelper dbHelper, String tableName) {
        // The placeholder title is how the top-apps folder row is found.
        deleteCloudFolderFromDb(context, dbHelper, tableName,
                "@string/cust_folder_name_top_apps++++");
    }

    private void deletePopularAppsFolderFromDb(Context context, DatabaseHelper dbHelper, String tableName) {
        // The placeholder title is how the popular-apps folder row is found.
        deleteCloudFolderFromDb(context, dbHelper, tableName,
                "@string/cust_folder_name_popular_apps++++");
    }

    /**
     * -1 from the title lookup means the folder is not stored. A folder the model holds is removed
     * through FolderManager; otherwise its rows are deleted directly.
     */
    private void deleteCloudFolderFromDb(Context context, DatabaseHelper dbHelper, String tableName,
            String placeHolder) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long cloudFolderId = DatabaseUtils.dbGetIdByFolderTitle(db, tableName, placeHolder);
        if (cloudFolderId == -1) {
            return;
        }
        FolderInfo displayingFolder = LauncherModel.findFolderById(cloudFolderId);
        if (displayingFolder != null) {
            FolderManager.removeFolderData(context, displayingFolder, true);
        } else {
            deleteCloudFolderByFolderId(db, tableName, cloudFolderId);
        }
    }

    /**
     * Children (container equal to the folder id) are deleted before the folder row, in one
     * transaction. Commit is reached only if both deletes succeed; on SQLiteException the
     * try-with-resources still closes the transaction.
     */
    private void deleteCloudFolderByFolderId(SQLiteDatabase db, String tableName, long folderId) {
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            transaction.getSqLiteDatabase().delete(tableName, "container = ?",
                    new String[]{String.valueOf(folderId)});
            transaction.getSqLiteDatabase().delete(tableName,
                    "_id = ?", new String[]{String.valueOf(folderId)});
            transaction.commit();
        } catch (SQLiteException e) {
            Logger.err(TAG, "deleteCloudFolderByFolderId failed throw SQLiteException");
        }
    }

    /**
     * Reflection keeps this working where the class or method is absent; any listed exception or a
     * non-Boolean result leaves false.
     */
    private static boolean isCloudFoldersDisabledFromMdm() {
        boolean isDisabled = false;
        final String deviceCustomManagerPackage = "com.huawei.android.app.admin.DeviceCustomManager";
        try {
            Class<?> cls = Class.forName(deviceCustomManagerPackage);
            Method methodCloudFolderDisabled = cls.getDeclaredMethod("isCloudFoldersDisabled", ComponentName.class);
            Object instance = cls.newInstance();
            Object isCloudFoldersDisabled = methodCloudFolderDisabled.invoke(instance, (ComponentName)null);
            if (isCloudFoldersDisabled instanceof Boolean) {
                isDisabled = (boolean) isCloudFoldersDisabled;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException | InstantiationException e) {
            Logger.err(TAG, "isCloudFoldersDisabledFromMdm failed throw exception");
        }
        return isDisabled;
    }

    private void setIsCloudFoldersDisabled(boolean isDisabled) {
        mIsCloudFoldersDisabled = isDisabled;
    }

    public boolean isCloudFoldersDisabled() {
        return mIsCloudFoldersDisabled;
    }

    public boolean isHomeDisabled() {
        return mIsHomeDisabled;
    }

    public boolean isRecentDisabled() {
        return mIsRecentDisabled;
    }
}
