/*
 * Finds and logs mismatches between the launcher's favorites database, the in-memory model and the
 * package manager's launcher activities, on devices where monitoring is switched on. Callers
 * report a failing operation through handleCheck, which either debounces it through a handler on
 * the offload looper or starts a check at once. The check runs on the thread pool: it tags each
 * database row with compare bits, removes matched entries from copied memory lists and formats
 * what is left over. Non-empty results are appended to a rotating log file under the app's
 * external "log" directory and handed to LauncherMonitor as an event intent, while record writes a
 * bare line to the same log without comparing.
 */
package com.huawei.android.launcher.monitor;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.android.content.ContextEx;
import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.HiddenIconsManager;
import com.huawei.android.launcher.HwCustLauncher;
import com.huawei.android.launcher.HwCustManager;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.os.SystemPropertiesEx;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

public class ExceptionMonitor {
    private static final String TAG = "ExceptionMonitor";
    /**
     * Both switches are read from system properties once, at class load, because they are static
     * final fields.
     */
    private static final boolean IS_SUPPORT_MONITOR = SystemPropertiesEx.getBoolean(
            "ro.config.monitor_launcher_exception", false);
    private static final boolean IS_BETA = SystemPropertiesEx.getInt("ro.logsystem.usertype", 0) ==
            3;
    private static final long ONE_SECOND = 1000L;
    /**
     * Delays used by handleCheck: 10 000 ms for most methods and 30 000 ms (3 × 10 000) for
     * onViewRemoved.
     */
    private static final long TEN_SECONDS = 10 * ONE_SECOND;
    private static final long THIRTY_SECONDS = 3 * TEN_SECONDS;
    /**
     * Size in bytes (1 048 576) at or above which getFileOutputStream rotates
     * launcher_record_0.txt into launcher_record_1.txt.
     */
    private static final int MAX_TEMP_LOG_SIZE = 1024 * 1024;
    private static final String LAUNCHER_RECORD_ZERO = "launcher_record_0.txt";
    private static final String LAUNCHER_RECORD_ONE = "launcher_record_1.txt";
    private static final String SIMPLE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Lazy holder: the singleton is built on the first getInstance call, with the context
     * LauncherProvider returns at that moment, and class initialization makes that creation happen
     * once.
     */
    private static class ExceptionMonitorHolder {
        private static final ExceptionMonitor INSTANCE =
                new ExceptionMonitor(LauncherProvider.getProviderContext());
    }

    /**
     * Set once in the constructor from the launcher type; isNeedMonitor turns monitoring on only
     * when it is true.
     */
    private boolean mIsUniHome;
    private Context mContext;
    /**
     * Created lazily by initHandler; volatile so a handler built under the lock is seen by threads
     * that read the field outside it.
     */
    private volatile MonitorHandler mHandler = null;
    /**
     * Maps the method names that handleCheck debounces to distinct message codes, so pending
     * checks for one method replace only each other; names missing from the map are checked at
     * once.
     */
    private Map<String,Integer> mMethodMsgMap = new HashMap<String, Integer>(10);
    /**
     * Customization object fetched on the first isHiddenIcon call and reused afterwards.
     */
    private HwCustLauncher mCustLauncher;

    private ExceptionMonitor(Context context) {
        mContext = context;
        mIsUniHome = (Settings.getLauncherType()
                == 1);
        initMethodMsgMap();
    }

    private void initMethodMsgMap() {
        mMethodMsgMap.put("onViewRemoved", 0);
        mMethodMsgMap.put("query", 1);
        mMethodMsgMap.put("update", 2);
        mMethodMsgMap.put("dbInsertAndCheck", 3);
        mMethodMsgMap.put("delete", 4);
        mMethodMsgMap.put("getTableContent", 5);
        mMethodMsgMap.put("bulkInsert", 6);
    }

    public static ExceptionMonitor getInstance() {
        return ExceptionMonitorHolder.INSTANCE;
    }

    /**
     * Monitor on beta versions or devices that support it, only for the domestic
     * unified home launcher and the owner user.
     */
    private boolean isNeedMonitor() {
        // The property switches enable monitoring, and the launcher type and region then narrow
        // it; the null check on the context comes before the user-id test because that call needs
        // the context.
        boolean result = IS_SUPPORT_MONITOR || IS_BETA;
        result = (mIsUniHome && !VersionUtil.isOversea()) && result;

        if (mContext == null) {
            Logger.err(TAG, "isNeedMonitor the mContext is null");
            return false;
        }
        return result && ContextEx.getUserId(mContext) == 0;
    }

    /**
     * Collects the disabled apps and the hidden icons.
     */
    private StringBuilder getHiddenIcons() {
        // Output looks like "disableApps={a b} hiddenIcons={c d userId:0}", with each section
        // present only when it has entries; an empty builder means there was nothing to report.
        StringBuilder sb = new StringBuilder(128);
        boolean isDisableApps = false;
        boolean isHiddenIcons = false;

        // add disable app
        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> applications = pm.getInstalledApplications(0);
        for (ApplicationInfo info : applications) {
            if (!info.enabled) {
                if (!isDisableApps) {
                    sb.append("disableApps={");
                    isDisableApps = true;
                }
                sb.append(info.packageName).append(" ");
            }
        }
        if (isDisableApps) {
            // The brace goes before the trailing space: "disableApps={a b " becomes
            // "disableApps={a b} ", which keeps a separator before the hidden section.
            sb.insert(sb.length() - 1, "}");
        }

        // add hidden icon
        HiddenIconsManager hiddenManager = HiddenIconsManager.getInstance();
        for (ComponentName name : hiddenManager.getHiddenIcons()) {
            if (!isHiddenIcons) {
                sb.append("hiddenIcons={");
                isHiddenIcons = true;
            }
            String className = name.getClassName();
            // Falls back to the package name when the component carries no class name.
            sb.append(TextUtils.isEmpty(className) ? name.getPackageName() : className).append(" ");
        }
        if (isHiddenIcons) {
            // Only the hidden section is closed with the current user id, written right after the
            // last entry's space.
            int userId = ContextEx.getUserId(mContext);
            sb.append("userId:").append(userId).append("}");
        }
        return sb;
    }

    /**
     * Whether the component is hidden, not shown by the device owner or hidden by customization.
     */
    private boolean isHiddenIcon(ComponentName name) {
        // A null component, such as one taken from an intent with no component, counts as not
        // hidden.
        if (name == null) {
            return false;
        }
        if (HiddenIconsManager.getInstance().isHiddenIcon(name)) {
            return true;
        }
        if (Utilities.isDeviceOwnerNotShowApp(name.getPackageName())) {
            return true;
        }

        if (mCustLauncher == null) {
            Object[] params = {mContext};
            mCustLauncher = HwCustManager.getInstance().getHwCustObj(HwCustLauncher.class, params);
        }
        if (mCustLauncher.needToHideCustApp(name)) {
            return true;
        }
        return false;
    }

    /**
     * Reads every row of the favorites table into ContentValues, each starting with
     * db_compare_result 0 so the compare passes can OR bits into it. An IllegalArgumentException,
     * as from a missing required column, or an SQLiteException yields an empty array, which makes
     * the caller skip the whole check.
     */
    private ContentValues[] getItemsFromDatabase(DatabaseHelper launcherDatabaseHelper) {
        Cursor cursor = null;
        try {
            cursor = launcherDatabaseHelper.getWritableDatabase().query(
                    launcherDatabaseHelper.getFavoriteTableName(), new String[] {
                    "_id", "title", "intent", "container", "screen", "cellX", "cellY",
                    "itemType", "profileId"
            }, null, null, null, null, null);

            // return an array of 0-length when the query gives no cursor
            if (cursor == null) {
                return new ContentValues[0];
            }

            final int id = cursor.getColumnIndexOrThrow("_id");
            final int title = cursor.getColumnIndexOrThrow("title");
            final int intent = cursor.getColumnIndexOrThrow("intent");
            final int container = cursor.getColumnIndexOrThrow("container");
            final int screen = cursor.getColumnIndexOrThrow("screen");
            final int cellx = cursor.getColumnIndexOrThrow("cellX");
            final int celly = cursor.getColumnIndexOrThrow("cellY");
            final int itemType = cursor.getColumnIndexOrThrow("itemType");
            final int profileId = cursor.getColumnIndex("profileId");

            // The array is sized from getCount and i advances once per row, so each slot is filled
            // in cursor order.
            ContentValues[] result = new ContentValues[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                ContentValues contentValues = new ContentValues(cursor.getColumnCount());

                contentValues.put("_id", cursor.getLong(id));
                contentValues.put("title", cursor.getString(title));
                contentValues.put("intent", cursor.getString(intent));
                contentValues.put("container", cursor.getInt(container));
                contentValues.put("screen", cursor.getInt(screen));
                contentValues.put("cellX", cursor.getInt(cellx));
                contentValues.put("cellY", cursor.getInt(celly));
                contentValues.put("itemType", cursor.getInt(itemType));
                contentValues.put("profileId", cursor.getInt(profileId));
                contentValues.put("db_compare_result", 0);
                result[i++] = contentValues;
            }
            return result;
        } catch (IllegalArgumentException | SQLiteException e) {
            return new ContentValues[0];
        } finally {
            // The cursor is closed on every path, including the early returns and the exception
            // path.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (SQLException ex) {
                    Logger.err(TAG, " getItemsFromDatabase close cursor cause exception.");
                }
            }
        }
    }

    /**
     * Returns null for an empty string or for one that Intent.parseUri rejects, so every caller
     * has to check for null.
     */
    private Intent getIntent(String intentStr) {
        if (TextUtils.isEmpty(intentStr)) {
            return null;
        }
        try {
            return Intent.parseUri(intentStr, 0);
        } catch (URISyntaxException ex) {
            return null;
        }
    }

    private String getClassName(Intent intent) {
        if (intent != null && intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        return null;
    }

    /**
     * Matches a memory item by screen and cell. When intent is null the class-name test is
     * skipped, which is how folder-type rows are compared. A memory item with no component class
     * never matches a non-null intent.
     */
    private boolean isBaseInfoEqual(int screen, int x, int y, Intent intent,
            ItemInfo info) {
        if (intent != null) {
            String intentClassName = getClassName(intent);
            String intentClassName2 = getClassName(info.getIntent());

            if (intentClassName2 == null || !intentClassName2.equals(intentClassName)) {
                return false;
            }
        }
        if (x != info.getCellX() || y != info.getCellY() || screen != info.getScreenId()) {
            return false;
        }
        return true;
    }

    /**
     * Unlike the ItemInfo overload, the class names are always compared, so a widget whose memory
     * intent has no component never matches.
     */
    private boolean isBaseInfoEqual(int screen, int x, int y, Intent intent,
            LauncherAppWidgetInfo info) {
        String intentClassName = getClassName(intent);
        String intentClassName2 = getClassName(info.getIntent());
        if (intentClassName2 == null || !intentClassName2.equals(intentClassName)) {
            return false;
        }
        if (x != info.getCellX() || y != info.getCellY() || screen != info.getScreenId()) {
            return false;
        }
        return true;
    }

    /**
     * Finds the memory item with the row's id and requires screen, cells, container, item type and
     * user all to agree. On a match the row gets 6 (bits 0x2 and 0x4) and the memory entry is
     * removed, so it is not reported as leftover later.
     */
    private void handleDownloadAndFolder(int i, ContentValues[] items, List<ItemInfo> itemsIdMap,
            UserHandleCompat user) {
        ContentValues currentItem = items[i];
        long id = currentItem.getAsLong("_id");
        long container = currentItem.getAsLong("container");
        int screen = currentItem.getAsInteger("screen");
        int cellX = currentItem.getAsInteger("cellX");
        int cellY = currentItem.getAsInteger("cellY");
        int itemType = currentItem.getAsInteger("itemType");
        int size = itemsIdMap.size();
        for (int j = 0; j < size; j++) {
            ItemInfo itemInfo = itemsIdMap.get(j);
            // Only items with the same id are candidates; a mismatch in any other field leaves the
            // row at 0 and the memory item in the list.
            if (id == itemInfo.getId()) {
                // Now check DB value is equal to value in memory
                if (isBaseInfoEqual(screen, cellX, cellY, null, itemInfo)
                        && container == itemInfo.getContainer()
                        && itemType == itemInfo.getItemType()
                        && user.equals(itemInfo.getUser())) {
                    items[i].put("db_compare_result", 6);
                    // The break is required: size was taken before the loop, and going on after a
                    // removal would shift indices and run past the end.
                    itemsIdMap.remove(j);
                    break;
                }
            }
        }
    }

    /**
     * Sets bit 0x1 when the row's component class matches a launcher activity, bit 0x8 when the
     * component is hidden, and bit 0x2 when a memory item with the same id, class and position
     * matches; matched activities and memory items are removed from their lists.
     */
    private void handleAppliactionAndShortcut(int i, ContentValues[] items,
            List<ItemInfo> itemsIdMap, List<ResolveInfo> activities, UserHandleCompat user) {
        ContentValues currentItem = items[i];
        Intent intent = getIntent(currentItem.getAsString("intent"));
        if (intent == null) {
            return;
        }

        ComponentName component = intent.getComponent();
        if (component != null) {
            String component_class_name = component.getClassName();
            int activitiesSize = activities.size();
            for (int k = 0; k < activitiesSize; k++) {
                String activity_class_name = activities.get(k).activityInfo.name;
                if (component_class_name.equals(activity_class_name)) {
                    // put rather than OR: the value is still 0 at this point, so this writes
                    // exactly 0x1.
                    items[i].put("db_compare_result", 1);
                    activities.remove(k);
                    break;
                }
            }
        }
        // Hidden rows stop here without a memory match, so they end as 0x8 or 0x9, and
        // isNeedCompare reports neither value.
        if (isHiddenIcon(component)) {
            items[i].put("db_compare_result",
                    items[i].getAsInteger("db_compare_result") | 0x8);
            return;
        }

        long id = currentItem.getAsLong("_id");
        long container = currentItem.getAsLong("container");
        int screen = currentItem.getAsInteger("screen");
        int cellX = currentItem.getAsInteger("cellX");
        int cellY = currentItem.getAsInteger("cellY");
        int itemType = currentItem.getAsInteger("itemType");
        int size = itemsIdMap.size();
        for (int j = 0; j < size; j++) {
            ItemInfo itemInfo = itemsIdMap.get(j);
            // Only memory items of the same item types that this method handles are considered.
            if ((itemInfo.getItemType() == 0)
                    || (itemInfo.getItemType() == 1)
                    || (itemInfo.getItemType() == 7)
                    || (itemInfo.getItemType() == 14)) {
                if (id == itemInfo.getId()) {
                    // Now check DB value is equal to value in memory
                    if (isBaseInfoEqual(screen, cellX, cellY, intent, itemInfo)
                            && container == itemInfo.getContainer()
                            && itemType == itemInfo.getItemType()
                            && user.equals(itemInfo.getUser())) {
                        items[i].put("db_compare_result",
                                items[i].getAsInteger("db_compare_result") | 0x2);
                        itemsIdMap.remove(j);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rows in container -102 are matched against the widget list by position, class, container,
     * type and user, with no id test. Other rows are matched against memory items of type 4 or 8
     * by id. Either match writes 6 and removes the matched entry.
     */
    private void handleAppwidget(int i, ContentValues[] items, List<ItemInfo> itemsIdMap,
            List<LauncherAppWidgetInfo> appwidgets, UserHandleCompat user) {
        ContentValues currentItem = items[i];
        Intent intent = getIntent(currentItem.getAsString("intent"));
        if (intent == null) {
            return;
        }

        long id = currentItem.getAsLong("_id");
        long container = currentItem.getAsLong("container");
        int screen = currentItem.getAsInteger("screen");
        int cellX = currentItem.getAsInteger("cellX");
        int cellY = currentItem.getAsInteger("cellY");
        int itemType = currentItem.getAsInteger("itemType");

        if (container == -102L) {
            int size2 = appwidgets.size();
            for (int j = 0; j < size2; j++) {
                LauncherAppWidgetInfo launcherInfo = appwidgets.get(j);
                if (isBaseInfoEqual(screen, cellX, cellY, intent, launcherInfo)
                        && container == launcherInfo.getContainer()
                        && itemType == launcherInfo.getItemType()
                        && user.equals(launcherInfo.getUser())) {
                    items[i].put("db_compare_result", 6);
                    appwidgets.remove(j);
                    break;
                }
            }
            return;
        }

        int size = itemsIdMap.size();
        for (int j = 0; j < size; j++) {
            ItemInfo itemInfo = itemsIdMap.get(j);
            // The item type is not compared in this branch, so a row of type 4 matches a memory
            // item of type 8 with the same id and position, and the reverse.
            if ((itemInfo.getItemType() == 4)
                    || (itemInfo.getItemType() == 8)) {
                if (id == itemInfo.getId()) {
                    // Now check DB value is equal to value in memory
                    if (isBaseInfoEqual(screen, cellX, cellY, intent, itemInfo)
                            && container == itemInfo.getContainer()
                            && user.equals(itemInfo.getUser())) {
                        items[i].put("db_compare_result", 6);
                        itemsIdMap.remove(j);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Asks for all MAIN/LAUNCHER activities with their meta-data; entries left after matching are
     * reported as activities with no database row.
     */
    private List<ResolveInfo> getActivitiesFromPms() {
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return LauncherPackageManager.queryIntentActivities(mainIntent, mContext.getPackageManager(), PackageManager.GET_META_DATA);
    }

    private boolean isInvalidApp(LauncherApplication launcher) {
        return launcher == null || launcher.getLauncherProvider() == null
                || launcher.getModel() == null;
    }

    /**
     * True when any of the four sources is null or empty, which skips the whole check; for
     * example, this happens when no widget is placed.
     */
    private boolean isInvalidValue(ContentValues[] itemsFromDatabase,
            List<ItemInfo> itemsIdMap, List<LauncherAppWidgetInfo> appwidgets,
            List<ResolveInfo> activities) {
        boolean isNullValuesFromDb =
                itemsFromDatabase == null || itemsFromDatabase.length < 1;
        boolean isEmptyItems = itemsIdMap == null || itemsIdMap.size() < 1;
        boolean isEmptyWidget = appwidgets == null || appwidgets.size() < 1;
        boolean isEmptyActivities = activities == null || activities.size() < 1;
        return (isNullValuesFromDb || isEmptyItems || isEmptyWidget || isEmptyActivities);
    }

    /**
     * Returns null when the application, provider or model isn't ready, when any source is empty,
     * or when the compare throws an IndexOutOfBoundsException or ClassCastException; otherwise it
     * returns the two strings from getComparedResult.
     */
    private String[] getResultOfCheckDatabaseAndMem() {
        String[] results = null;

        try {
            LauncherApplication launcher = LauncherApplication.getActiveInstance();
            if (isInvalidApp(launcher)) {
                return results;
            }

            ContentValues[] itemsFromDatabase =
                    getItemsFromDatabase(launcher.getLauncherProvider().getDatabaseHelper());
            // The model's collections are copied into new lists because the compare removes
            // matched entries from them.
            List<ItemInfo> itemsIdMap = new ArrayList<>(LauncherModel.getItemsIdMap().values());
            List<LauncherAppWidgetInfo> appwidgets = new ArrayList<>(LauncherModel.getAppWidget());
            List<ResolveInfo> activities = getActivitiesFromPms();

            if (isInvalidValue(itemsFromDatabase, itemsIdMap, appwidgets, activities)) {
                return results;
            }
            results = getComparedResult(itemsFromDatabase, itemsIdMap, appwidgets, activities);
        } catch (IndexOutOfBoundsException indexEx) {
            Logger.err(TAG, " getResultOfCheckDBAndMem error with IndexOutOfBoundsException:" + indexEx.getMessage());
        } catch (ClassCastException castEx) {
            Logger.err(TAG, " getResultOfCheckDBAndMem error with ClassCastException:" + castEx.getMessage());
        }
        return results;
    }

    /**
     * Runs the per-type match on each database row, then builds two strings from what is left:
     * index 0 holds full details for the log file and index 1 short component names for the
     * monitor event. The four append passes run in a fixed order (database, memory items, widgets,
     * activities), which is the order of sections in both strings.
     */
    private String[] getComparedResult(ContentValues[] itemsFromDatabase,
            List<ItemInfo> itemsIdMap, List<LauncherAppWidgetInfo> appwidgets,
            List<ResolveInfo> activities) {
        // Maps each row's profile serial number to a user; a null manager leaves every user null,
        // so no row is matched.
        UserManagerCompat userMgr = UserManagerCompat.getInstance(mContext);

        for (int i = 0; i < itemsFromDatabase.length; ++i) {
            // profileId default value is -1
            long profileId = -1;
            // A row with profileId -1 keeps user null and skips matching, so its compare value
            // stays 0 and the database pass still checks it.
            if (itemsFromDatabase[i].getAsLong("profileId") != -1) {
                profileId = itemsFromDatabase[i].getAsLong("profileId");
            }

            UserHandleCompat user = null;
            if (profileId != -1 && userMgr != null) {
                user = userMgr.getUserForSerialNumber(profileId);
            }

            // First check whether there is the icon in the database has been exist in the memory.
            if (user != null) {
                int itemType = itemsFromDatabase[i].getAsInteger("itemType");
                // Item types outside these groups keep a compare value of 0.
                switch (itemType) {
                    case 0:
                    case 1:
                    case 7:
                    case 14:
                        handleAppliactionAndShortcut(i, itemsFromDatabase, itemsIdMap, activities, user);
                        break;
                    case 2:
                    case 3:
                    case 6:
                    case 10:
                        handleDownloadAndFolder(i, itemsFromDatabase, itemsIdMap, user);
                        break;
                    case 4:
                    case 8:
                        handleAppwidget(i, itemsFromDatabase, itemsIdMap, appwidgets, user);
                        break;
                    default:
                        break;
                }
            }
        }

        int userId = ContextEx.getUserId(mContext);
        String[] results = new String[2];
        StringBuilder outPutInfos = new StringBuilder();
        StringBuilder doMonitorInfos = new StringBuilder();
        getDatabaseComparedResult(itemsFromDatabase, userId, outPutInfos, doMonitorInfos);
        getItemListComparedResult(itemsIdMap, userId, outPutInfos, doMonitorInfos);
        getWidgetListComparedResult(appwidgets, userId, outPutInfos, doMonitorInfos);
        getResolveListComparedResult(activities, userId, outPutInfos, doMonitorInfos);
        results[0] = outPutInfos.toString();
        results[1] = doMonitorInfos.toString();
        return results;
    }

    /**
     * Appends the database items that still need comparing and whose app is not installed;
     * items whose app is installed are marked instead.
     */
    private void getDatabaseComparedResult(ContentValues[] itemsFromDatabase, int userId,
            StringBuilder outPutInfos, StringBuilder doMonitorInfos) {
        // get database infos.
        boolean isAppend = false;
        for (int i = 0, length = itemsFromDatabase.length; i < length; i++) {
            if (!isNeedCompare(itemsFromDatabase[i].getAsInteger("db_compare_result"))) {
                continue;
            }

            String infoStr = itemsFromDatabase[i].getAsString("intent");
            Intent infoIntent = getIntent(infoStr);
            // checkApkExist gets the parsed intent, which is null when the row's intent string is
            // empty or malformed.
            if (PackageManagerHelper.checkApkExist(mContext, infoIntent)) {
                itemsFromDatabase[i].put("db_compare_result", itemsFromDatabase[i]
                        .getAsInteger("db_compare_result")
                        | 0x1);
            } else {
                if (!isAppend) {
                    outPutInfos.append("db=");
                    doMonitorInfos.append("db={");
                    isAppend = true;
                }

                outPutInfos.append("{title:").append(itemsFromDatabase[i].getAsString("title"))
                        .append(" ")
                        .append(infoStr).append(" container:")
                        .append(itemsFromDatabase[i].getAsLong("container"))
                        .append(" screen:")
                        .append(itemsFromDatabase[i].getAsInteger("screen"))
                        .append(" cellX:")
                        .append(itemsFromDatabase[i].getAsInteger("cellX"))
                        .append(" cellY:")
                        .append(itemsFromDatabase[i].getAsInteger("cellY"))
                        .append(" itemType:")
                        .append(itemsFromDatabase[i].getAsInteger("itemType"))
                        .append(" profileId:")
                        .append(itemsFromDatabase[i].getAsLong("profileId"))
                        .append(" userId:").append(userId).append("} ");
                // For the monitor string only the component part of an intent URI is kept:
                // "#Intent;component=pkg/.Main;end" gives "component=pkg/.Main". If either marker
                // is missing, the whole string is used.
                if (infoStr != null) {
                    int index = infoStr.indexOf("component");
                    int index2 = infoStr.indexOf(";", index);
                    if (index != -1 && index2 != -1) {
                        infoStr = infoStr.substring(index, index2);
                    }
                    doMonitorInfos.append(infoStr).append(" ");
                }
            }
        }
        if (isAppend) {
            doMonitorInfos.append("} ");
        }
    }

    /**
     * Appends the items in memory that matched no database item.
     */
    private void getItemListComparedResult(List<ItemInfo> itemsIdMap, int userId,
            StringBuilder outPutInfos, StringBuilder doMonitorInfos) {
        // get itemsList infos.
        int size = itemsIdMap.size();
        if (size > 0) {
            outPutInfos.append("sItemsIdMap=");
            doMonitorInfos.append("sItemsIdMap={");
            for (int i = 0; i < size; i++) {
                ItemInfo itemInfo = itemsIdMap.get(i);
                int itemType = itemInfo.getItemType();
                // Only shortcut-type entries that are ShortcutInfo instances carry a title; all
                // others are logged with an empty title.
                CharSequence title = "";
                if (((itemType == 0)
                            || (itemType == 1)
                            || (itemType == 7)
                            || (itemType == 14))
                        && itemInfo instanceof ShortcutInfo) {
                    title = ((ShortcutInfo) itemInfo).getTitle();
                }

                outPutInfos.append("{title:").append(title).append(" ")
                        .append(itemInfo.getIntent())
                        .append(" container:")
                        .append(itemInfo.getContainer())
                        .append(" screen:")
                        .append(itemInfo.getScreenId())
                        .append(" cellX:")
                        .append(itemInfo.getCellX())
                        .append(" cellY:")
                        .append(itemInfo.getCellY())
                        .append(" itemType:").append(itemInfo.getItemType()).append(" userId:").append(userId).append("} ");
                // A null target component appends the text "null" to the monitor string, as
                // StringBuilder does for a null String.
                String className = itemInfo.getTargetComponent() == null ? null : itemInfo
                        .getTargetComponent().getClassName();
                doMonitorInfos.append(className).append(" ");
            }
            doMonitorInfos.append("} ");
        }
    }

    /**
     * Appends the widgets in memory that matched no database item.
     */
    private void getWidgetListComparedResult(List<LauncherAppWidgetInfo> widgetsList,
            int userId, StringBuilder outPutInfos, StringBuilder doMonitorInfos) {
        // Each widget still in the list matched no database row in container -102.
        int size = widgetsList.size();
        if (size > 0) {
            outPutInfos.append("sWidgets=");
            doMonitorInfos.append("sWidgets={");
            for (int i = 0; i < size; i++) {
                LauncherAppWidgetInfo itemInfo = widgetsList.get(i);
                String compName = itemInfo.getTargetComponent() == null ? null : itemInfo
                        .getTargetComponent().getClassName();
                outPutInfos.append("{")
                        .append(compName)
                        .append(" container:")
                        .append(itemInfo.getContainer())
                        .append(" screen:")
                        .append(itemInfo.getScreenId())
                        .append(" cellX:")
                        .append(itemInfo.getCellX())
                        .append(" cellY:")
                        .append(itemInfo.getCellY())
                        .append(" itemType:").append(itemInfo.getItemType()).append(" userId:").append(userId).append("} ");
                doMonitorInfos.append(compName).append(" ");
            }
            doMonitorInfos.append("} ");
        }
    }

    /**
     * Appends the launcher activities that matched no database item and are not hidden.
     */
    private void getResolveListComparedResult(List<ResolveInfo> activitiesList, int userId,
            StringBuilder outPutInfos, StringBuilder doMonitorInfos) {
        // get resolveinfo list
        if (activitiesList.size() > 0) {
            // The section is opened only at the first activity that isn't hidden, so a list made
            // only of hidden activities adds nothing to either string.
            boolean isAppend = false;
            for (ResolveInfo resolveinfo : activitiesList) {
                ActivityInfo info = resolveinfo.activityInfo;
                ComponentName component = new ComponentName(info.packageName, info.name);
                if (isHiddenIcon(component)) {
                    continue;
                }

                if (!isAppend) {
                    outPutInfos.append("resolveList={");
                    doMonitorInfos.append("resolveList={");
                    isAppend = true;
                }
                outPutInfos.append(info.name)
                        .append(" ");
                doMonitorInfos.append(info.name)
                        .append(" ");
            }

            if (isAppend) {
                outPutInfos.append("userId:").append(userId).append("}");
                doMonitorInfos.append("userId:").append(userId).append("}");
            }
        }
    }

    /**
     * Writes the given text as one timestamped line to the log file on a pool thread, without any
     * compare; nothing happens when monitoring is off.
     */
    public void record(final String method) {
        if (!isNeedMonitor()) {
            return;
        }
        ThreadPoolManager.executeRunnable(() -> checkAndWriteFile(method),
                TAG + ".record");
    }

    /**
     * Synchronized together with the volatile field so concurrent first calls create just one
     * handler, bound to the offload executor's looper.
     */
    private synchronized void initHandler() {
        if (mHandler == null) {
            Logger.dbg(TAG, " handleCheck_handler create");
            mHandler = new MonitorHandler(Executors.OFFLOAD_EXECUTOR.getLooper());
        }
    }

    /**
     * Returns early until a launcher activity has been created, or when monitoring is off. For a
     * method in the map, pending messages with its code are removed before a new delayed one is
     * sent, so a burst of calls yields one check with the last call's arguments: 30 s after the
     * last onViewRemoved, or 10 s for the others.
     */
    public void handleCheck(String method, String exception) {
        if (!LauncherApplication.hasLauncherActivityCreated() ||
                !isNeedMonitor()) {
            return;
        }

        if (mMethodMsgMap.containsKey(method)) {
            initHandler();
            if (mHandler == null) {
                Logger.err(TAG, " handleCheck mHandler is null");
                return;
            }
            int msgWhat = mMethodMsgMap.get(method);
            mHandler.removeMessages(msgWhat);
            // The method and exception travel as a two-element array that MonitorHandler reads
            // back.
            Message msg = mHandler.obtainMessage(msgWhat, new String[] {method, exception});
            if (msgWhat == 0) {
                mHandler.sendMessageDelayed(msg, THIRTY_SECONDS);
            } else {
                mHandler.sendMessageDelayed(msg, TEN_SECONDS);
            }
        } else {
            checkAndRecord(method, exception);
        }
    }

    /**
     * All the work, including the database and package manager queries, runs on a pool thread, so
     * the caller's thread or the handler's looper is not held up.
     */
    private void checkAndRecord(String method, String exception) {
        ThreadPoolManager.executeRunnable(() -> {
            Logger.dbg(TAG, " checkAndRecord start");
            String[] results = getResultOfCheckDatabaseAndMem();
            // Nothing is written unless both strings are non-empty; a null result means the
            // compare was skipped or failed.
            if ((results != null) && (results[0].length() > 0) && (results[1].length() > 0)) {
                StringBuilder writeFileInfos = new StringBuilder(method);
                writeFileInfos.append(" ").append(exception).append(" ").append(results[0]);

                StringBuilder hiddenMsg = getHiddenIcons();
                // A length above 1 skips an empty hidden-icons builder.
                if (hiddenMsg.length() > 1) {
                    writeFileInfos.append(hiddenMsg);
                }

                checkAndWriteFile(writeFileInfos.toString());
                StringBuilder doMonitorInfos = new StringBuilder(method).append(" ")
                        .append(exception).append(" ").append(results[1]);
                doMonitor(doMonitorInfos.toString());
                Logger.dbg(TAG, " checkAndRecord end");
            } else {
                Logger.dbg(TAG, " checkAndRecord end and no need to write file");
            }
        }, TAG + ".checkAndRecord");
    }

    /**
     * Packs the failure text, a type and a millisecond timestamp into a string map and passes it,
     * with the fixed event id, as extras of an intent to LauncherMonitor.
     */
    private void doMonitor(String failReason) {
        HashMap<String, String> infos = new HashMap<>(5);
        infos.put("LOST_TYPE", "1");
        infos.put("LOST_TIME", String.valueOf(System.currentTimeMillis()));
        infos.put("FAIL_REASON", failReason);

        final Intent intent = new Intent();
        intent.putExtra("EventId", 907024004);
        intent.putExtra("Infos", infos);
        LauncherMonitor.doMonitor(intent);
    }

    /**
     * Returns true when the directory can't be used, meaning it is null or is missing and mkdir
     * fails; an existing or newly created directory gives false.
     */
    private boolean isDirEmpty(File mFilesDir) {
        if (mFilesDir == null) {
            return true;
        }

        if (mFilesDir.exists()) {
            return false;
        }

        // create the directory when it is missing
        return !mFilesDir.mkdir();
    }

    /**
     * Rotation step: delete the backup, rename the current log to the backup, then create an empty
     * current log. Returns true if any step fails, in which case getFileOutputStream writes
     * nothing.
     */
    private boolean isCreateNewFileFail(File existFile, File delFile) throws IOException {
        if (delFile.exists() && !delFile.delete()) {
            return true;
        }

        if (existFile.renameTo(delFile) && existFile.createNewFile()) {
            // the old log was moved aside and a new empty one created
            return false;
        }

        return true;
    }

    /**
     * Synchronized so pool threads running record and checkAndRecord at the same time never rotate
     * or write the file together; skipped entirely while isCurrentUserUnlock is false.
     */
    private synchronized void checkAndWriteFile(String result) {
        if (!isCurrentUserUnlock()) {
            return;
        }

        BufferedWriter bw = null;
        // An empty Optional means no file could be opened, and the line is dropped; the stream is
        // closed by try-with-resources and the writer in finally.
        try (FileOutputStream fos = getFileOutputStream().orElse(null)) {
            if (fos == null) {
                return;
            }
            bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
            // Each line reads "yyyy-MM-dd HH:mm:ss  text", with two spaces after the time.
            bw.write(getCurrentTime() + "  " + result);
            bw.newLine();
            bw.flush();
        } catch (FileNotFoundException fnfe) {
            Logger.err(TAG, " checkAndWriteFile. File illegal.");
        } catch (SecurityException sec) {
            Logger.err(TAG, " checkAndWriteFile SecurityException");
        } catch (IOException io) {
            Logger.err(TAG, " checkAndWriteFile IOException");
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException ioe) {
                    Logger.err(TAG, " BufferedWriter close error");
                }
            }
        }
    }

    /**
     * Opens launcher_record_0.txt: a missing file is created and opened, one at or over 1 MiB is
     * rotated first and opened for overwrite, and a smaller one is opened for append. IOExceptions
     * from canonical paths or file creation propagate to checkAndWriteFile.
     */
    private Optional<FileOutputStream> getFileOutputStream() throws IOException {
        if (mContext == null) {
            return Optional.empty();
        }

        File mFilesDir = mContext.getExternalFilesDir("log");
        if (isDirEmpty(mFilesDir)) {
            return Optional.empty();
        }

        File file =
                new File(mFilesDir.getCanonicalPath() + File.separator + LAUNCHER_RECORD_ZERO);
        if (!file.exists()) {
            if (!file.createNewFile()) {
                return Optional.empty();
            }
            return Optional.of(new FileOutputStream(file));
        }

        if (file.length() >= MAX_TEMP_LOG_SIZE) {
            File delFile =
                    new File(mFilesDir.getCanonicalPath() + File.separator + LAUNCHER_RECORD_ONE);
            if (isCreateNewFileFail(file, delFile)) {
                return Optional.empty();
            }
            return Optional.of(new FileOutputStream(file));
        }
        return Optional.of(new FileOutputStream(file, true));
    }

    private boolean isCurrentUserUnlock() {
        // Do not write while the current user is still locked
        final UserHandleCompat user = UserHandleCompat.myUserHandle();
        return UserManagerCompat.getInstance(mContext).isUserUnlocked(user);
    }

    private String getCurrentTime() {
        // Times are always formatted in GMT+8, whatever the device's zone.
        SimpleDateFormat format = new SimpleDateFormat(SIMPLE_FORMAT, Locale.CHINESE);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        return format.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Decides which database rows the database pass looks at. Traced values: 0 (nothing matched),
     * 1 (activity only) and 2 (memory only) give true, while 3, 6, 8 and 9 give false. Bit 0x4
     * appears only together with 0x2, as the value 6 set for folders and widgets.
     */
    private boolean isNeedCompare(int compareRet) {
        if (compareRet == 0) {
            return true;
        }

        return ((compareRet & 0x1) != 0 && (compareRet & 0x8) == 0 && (compareRet & 0x2) == 0)
                || ((compareRet & 0x2) != 0 && (compareRet & 0x4) == 0 && (compareRet & 0x1) == 0);
    }

    /**
     * Runs on the offload looper and only hands the saved method and exception to checkAndRecord,
     * which does the work on the pool.
     */
    private class MonitorHandler extends Handler {
        MonitorHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            String[] data = (String[]) msg.obj;
            // Guards against a payload shorter than the two strings handleCheck puts in.
            if (data.length > 1) {
                Logger.ii(TAG, " msg.what:" + msg.what + " data[0]:" + data[0] + " data[1]:" + data[1]);
                checkAndRecord(data[0], data[1]);
            }
        }
    }
}
