/*
 * Restores launcher favorites records into the PC launcher table and re-lays them out for the PC
 * grid while they are being written. getInitParamData reads the target table and the expected
 * record count from the URI, and builds the app lists and the favorites column names once.
 * recoverData then turns each record into icon or folder data, drops records whose app can no
 * longer be launched, and files each item under a screen, under a folder, or in a buffer until its
 * folder arrives. After the last expected record, resolveData handles each screen in turn. It
 * splits folders that are too full, moves items that do not fit onto a newly inserted screen,
 * assigns cells row by row and bulk-inserts the rows. All of this state is static and stays in
 * place until resetStaticData clears it.
 */
package com.huawei.android.launcher.productive;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.LauncherSettings;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.productive.utils.PcDatabaseHelper;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageChangedUtil;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.work.WorkFolderManager;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PcLauncherDataRecover {

    private static final String TAG = "PcLauncherDataRecover ";

    /**
     * Every launcher activity component collected for the current user and the work user;
     * containComponent searches this list.
     */
    private static List<ComponentName> sAllLauncherApps = new ArrayList<ComponentName>(128);

    /**
     * Each package with at least one launcher activity, listed once; the first activity seen for a
     * package adds it here.
     */
    private static List<String> sAllIconLauncherApps = new ArrayList<String>(128);

    /**
     * Packages that showed a second launcher activity, so an itemType 0 record for them is kept
     * only on an exact component match.
     */
    private static List<String> sMoreIconLauncherApps = new ArrayList<String>(128);

    /**
     * Column names of the favorites table; dataConvert drops every key not listed here.
     */
    private static List<String> favoritesColumnNames = new ArrayList<String>();

    /**
     * Set once getInitParamData has built the static data, so later URIs in the same restore skip
     * rebuilding it.
     */
    private static boolean hasInit;

    /**
     * Table taken from the last getInitParamData URI; recoverData ignores records unless this
     * equals PcDataTransfer.getToTableName().
     */
    private static String recoveringTableName;

    /**
     * Counts every record recoverData accepts for the target table, valid or not, so it can be
     * compared with favoriteRecordsCnt.
     */
    private static int favoritesCnt;

    /**
     * Ids seen or handed out so far; getNewDBId returns one past the largest of them.
     */
    private static List<Integer> dbIds = new ArrayList<Integer>();

    /**
     * Folder titles seen or generated so far, used by getNewFolderName for its numbering.
     */
    private static List<String> folderNames = new ArrayList<String>();

    /**
     * Expected number of records, taken from TOTALCNT; -1 means not set yet, so only the first
     * matching URI sets it.
     */
    private static int favoriteRecordsCnt = -1;

    /**
     * Screens keyed by screen id for desktop items, or by abs(container) for hotseat and -102
     * items.
     */
    private static SparseArray<ScreenRecoverData> screenDatas = new SparseArray<ScreenRecoverData>();

    private static RecoverDataComparator dataComparator = new RecoverDataComparator();

    /**
     * Only passed to getCellCnt, which logs it; getInitParamData sets it to 6.
     */
    private static int sLauncherType = 6;

    public static void initStaticData(Context context) {
        if (context == null) {
            return;
        }

        // Folder capacity is grid cells × 1000; with a 6×4 grid a folder holds 24000 items before
        // makeSiblingFolders splits it.
        BaseFolderRecoverData.maxItemsCnt = Settings.getPcCellX() * Settings.getPcCellY() * 1000;

        // Cleared first so that a repeated call rebuilds the lists instead of appending
        // duplicates.
        sAllLauncherApps.clear();
        sAllIconLauncherApps.clear();
        sMoreIconLauncherApps.clear();

        composeLauncherAppsList(context);
        initFavoritesColumnNames();
    }

    /**
     * The first activity of a package adds the package to sAllIconLauncherApps, and the second
     * adds it to sMoreIconLauncherApps. A third or later activity changes neither list. For
     * example, a package with activities A, B and C adds three components to sAllLauncherApps and
     * one entry to each package list.
     */
    private static void composeLauncherAppsListImpl(ComponentName componentName, String packageName, String className) {
        Logger.dbg(TAG, String.format(Locale.ENGLISH, "initStaticData item:%s - %s", packageName, className));
        sAllLauncherApps.add(componentName);
        if (!sAllIconLauncherApps.contains(packageName)) {
            sAllIconLauncherApps.add(packageName);
        } else if (!sMoreIconLauncherApps.contains(packageName)) {
            sMoreIconLauncherApps.add(packageName);
        }

    }

    /**
     * Skips null entries and entries with a null component, an empty package or an empty class.
     */
    private static void addLauncherActivityInfoToList(List<LauncherActivityInfoCompat> list) {
        ComponentName componentName;
        String packageName;
        String className;
        for (LauncherActivityInfoCompat info : list) {
            if (info == null) {
                continue;
            }

            componentName = info.getComponentName();
            if (componentName == null) {
                continue;
            }

            packageName = componentName.getPackageName();
            className = componentName.getClassName();
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                continue;
            }

            composeLauncherAppsListImpl(componentName, packageName, className);
        }
    }

    /**
     * Work-user apps arrive as ResolveInfo, so the component is built from activityInfo. Entries
     * missing either name are skipped.
     */
    private static void addWorkLauncherInfoIntoList(List<ResolveInfo> list) {
        ComponentName componentName;
        String packageName;
        String className;
        for (ResolveInfo info : list) {
            if (info == null || info.activityInfo == null) {
                continue;
            }

            packageName = info.activityInfo.packageName;
            className = info.activityInfo.name;
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                continue;
            }

            componentName = new ComponentName(packageName, className);
            composeLauncherAppsListImpl(componentName, packageName, className);
        }
    }

    private static void composeLauncherAppsList(Context context) {
        // Current-user activities are added before work-user ones. A package present in both
        // profiles therefore counts as having more than one icon.
        List<LauncherActivityInfoCompat> allCurrentUserApps = LauncherAppsCompat.getInstance(context)
                .getActivityList(null, UserHandleCompat.myUserHandle());
        Logger.info(TAG, String.format(Locale.ENGLISH, "composeLauncherAppsList, initStaticData all current user "
                + "item size:%d", allCurrentUserApps.size()));

        addLauncherActivityInfoToList(allCurrentUserApps);

        Intent mainIntent = new Intent();
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> allWorkApps;
        allWorkApps = WorkFolderManager.queryIntentActivitiesForWorkUser(mainIntent, context.getPackageManager(), 0);

        Logger.info(TAG, String.format(Locale.ENGLISH, "initStaticData all work item size:%d", allWorkApps.size()));

        addWorkLauncherInfoIntoList(allWorkApps);
    }

    /**
     * Reads the column names from a favorites query. The list is replaced only when a cursor comes
     * back; a failed query is only logged and leaves the list as it was.
     */
    private static void initFavoritesColumnNames() {
        Uri uri = LauncherSettings.Favorites.getFavoriteContentUriNoNotify(6, "");
        Cursor cursor = null;
        try {
            // A null projection makes the cursor report every column of the table.
            cursor = ((Application) LauncherApplication.getActiveInstance()).getContentResolver().query(uri, null,
                    null, null, null);
            if (cursor != null) {
                String[] columnNames = cursor.getColumnNames();
                favoritesColumnNames.clear();
                for (String columnName : columnNames) {
                    favoritesColumnNames.add(columnName);
                }
            }

            Logger.info(TAG, String.format(Locale.ENGLISH, "initFavoritesColumnNames, favoritesColumnNames=%s",
                    favoritesColumnNames.toString()));
        } catch (Exception e) {
            Logger.err(TAG, "initFavoritesColumnNames, initStaticData: query db error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void setLauncherType(int type) {
        sLauncherType = type;
    }

    public static void addId(int id) {
        dbIds.add(id);
    }

    /**
     * Sorts dbIds in place and returns the largest id plus one, then records it. For example, ids
     * [7, 3, 5] give 8, and the next call gives 9. An empty list gives 1.
     */
    public static int getNewDBId() {
        Collections.sort(dbIds);
        int id = 1;
        int listSize = dbIds.size();
        if (listSize != 0) {
            id = dbIds.get(listSize - 1) + 1;
        }
        dbIds.add(id);
        return id;
    }

    public static void addFolderName(String folderName) {
        folderNames.add(folderName);
    }

    /**
     * A null title, or one containing COMMON_TITLE, gets the next COMMON_TITLE number. Existing
     * names "folder_title=2" and "folder_title=5" give "folder_title=6", and with no such name the
     * result is "folder_title=1".
     */
    public static String getNewFolderName(String title) {
        String newTitle = null;
        if (title == null || title.indexOf(BaseFolderRecoverData.COMMON_TITLE) >= 0) {
            int index = -1;
            int size = folderNames.size();
            for (int i = 0; i < size; i++) {
                if (folderNames.get(i) != null && folderNames.get(i).indexOf(BaseFolderRecoverData.COMMON_TITLE) >= 0) {
                    // Splitting "folder_title=5" on "=" leaves "5" in names[1]; a name without a
                    // part after "=" is skipped.
                    String[] names = folderNames.get(i).split("=");
                    if (names.length > 1) {
                        int tmpIndex = DataProcessUtil.string2Int(names[1].trim());
                        if (tmpIndex > index) {
                            index = tmpIndex;
                        }
                    }
                }
            }
            if (index != -1) {
                newTitle = BaseFolderRecoverData.COMMON_TITLE + (index + 1);
            } else {
                newTitle = BaseFolderRecoverData.COMMON_TITLE + 1;
            }
        } else {
            // Any other title gets "2" appended, so "Games" becomes "Games2"; a title containing
            // TITLE_SPILIT is kept as it is.
            if (title.indexOf(BaseFolderRecoverData.TITLE_SPILIT) < 0) {
                newTitle = title + "2";
            } else {
                newTitle = title;
            }
        }
        // The new name is recorded so that a later call counts it when numbering.
        folderNames.add(newTitle);
        return newTitle;
    }

    /**
     * Clears everything for the next restore. favoriteRecordsCnt goes back to the -1 marker so the
     * next URI can set it. maxItemsCnt and sLauncherType are left alone, and initStaticData sets
     * maxItemsCnt again once hasInit is false.
     */
    public static void resetStaticData() {
        sAllLauncherApps.clear();
        sMoreIconLauncherApps.clear();
        sAllIconLauncherApps.clear();
        BaseFolderRecoverData.resetFolderStaticData();
        hasInit = false;
        favoritesColumnNames.clear();
        favoriteRecordsCnt = -1; // favorite records count
        favoritesCnt = 0; // move record count
        dbIds.clear();
        folderNames.clear();
        screenDatas.clear();
    }

    /**
     * Uses PackageManagerHelper.isSameComponentName against each collected component; with nothing
     * collected the answer is false.
     */
    private static boolean containComponent(ComponentName componentName) {
        if (sAllLauncherApps.size() < 1) {
            return false;
        }

        for (ComponentName component : sAllLauncherApps) {
            if (PackageManagerHelper.isSameComponentName(component, componentName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * If the column list is empty, it is loaded once more. This returns false when the list is
     * still empty or the values are null, and dataConvert then returns its input unchanged.
     */
    private static boolean isNamesAndValuesValid(ContentValues initialValues) {

        if (favoritesColumnNames == null || favoritesColumnNames.size() == 0) {
            Logger.info(TAG, "isNamesAndValuesValid, favoritesColumnNames is null or favoritesColumnNames size 0");
            initFavoritesColumnNames();
            if (favoritesColumnNames == null || favoritesColumnNames.size() == 0) {
                Logger.info(TAG, "isNamesAndValuesValid, favoritesColumnNames is still null or size 0");
                return false;
            }
        }

        if (initialValues == null) {
            Logger.info(TAG, "isNamesAndValuesValid, initialValues is null");
            return false;
        }

        return true;
    }

    /**
     * Keeps only keys that are also favorites columns, so the rows later passed to bulkInsert
     * carry no column the table lacks. It changes and returns the same ContentValues object.
     */
    @SuppressLint("PreferForInArrayList")
    public static ContentValues dataConvert(ContentValues initialValues) {
        if (!isNamesAndValuesValid(initialValues)) {
            return initialValues;
        }

        // Keys are gathered first and removed afterwards, so the key set is not changed while it
        // is being iterated.
        List<String> removeList = new ArrayList<String>();
        for (String key : initialValues.keySet()) {
            if (!favoritesColumnNames.contains(key)) {
                removeList.add(key);
            }
        }

        if (removeList.size() > 0) {
            int size = removeList.size();
            for (int i = 0; i < size; i++) {
                initialValues.remove(removeList.get(i));
            }
        }

        return initialValues;
    }

    /**
     * Resolving a screen can file overflowing items under a new screen, which grows screenDatas.
     * Screens are tracked by key, so each screen, including ones added meanwhile, is resolved once.
     */
    public static void resolveData() {
        // SparseArray keeps keys sorted, so a screen added while another is resolved can shift the
        // positions of the others. For that reason pos restarts at 0 after each screen, and
        // resolvedScreens remembers keys rather than positions.
        List<Integer> resolvedScreens = new ArrayList<Integer>();
        int pos = 0;
        while (pos < screenDatas.size()) {
            int key = screenDatas.keyAt(pos);
            if (resolvedScreens.contains(key)) {
                pos++;
                continue;
            }
            resolvedScreens.add(key);
            resolveDataInner(pos);
            pos = 0;
        }
    }

    /**
     * Layout and writing happen together for each screen. A screen created by addToNewScreen is
     * therefore written only when its own turn comes.
     */
    private static void resolveDataInner(int pos) {
        ScreenRecoverData data = screenDatas.valueAt(pos);
        data.resolveData();
        data.persistData();
    }

    /**
     * Collects one favorites record; once all records have arrived, resolves and persists every screen.
     */
    public static void recoverData(ContentValues initialValues, boolean isDateSync) {
        // Records outside a data sync, or for another table, are ignored and not counted.
        if (!isDateSync) {
            return;
        }

        String toTableName = PcDataTransfer.getToTableName();
        if (!toTableName.equals(recoveringTableName)) {
            return;
        }
        // Counted before validation, so rejected records also bring the count closer to the total.
        favoritesCnt++;
        RecoverData data = validateData(initialValues);
        if (data != null) {
            Logger.dbg(TAG, "recoverData, addData TABLE_FAVORITES's recorder " + favoritesCnt + "/"
                    + favoriteRecordsCnt);
            Logger.dbg(TAG, data.toString());
            addData(data);
        }

        // Resolution runs once, on the record that makes the count equal the TOTALCNT value.
        if (favoritesCnt == favoriteRecordsCnt) {
            Logger.info(TAG, "recoverData, resolveData begin");
            resolveData();
            Logger.info(TAG, "recoverData, resolveData end");
        }
    }

    /**
     * Must run before the records arrive. It sets the table and the expected count; for example, a
     * URI with TOTALCNT=40 makes the first matching call set favoriteRecordsCnt to 40.
     */
    public static void getInitParamData(Uri uri, boolean isDateSync) {
        if (uri == null) {
            return;
        }
        LauncherProvider.SqlArguments args = new LauncherProvider.SqlArguments(uri);
        String strCnt = uri.getQueryParameter("TOTALCNT");
        int recordCnt = 0;
        if (strCnt != null) {
            recordCnt = DataProcessUtil.string2Int(strCnt);
        }
        recoveringTableName = args.table;
        setLauncherType(6);
        judgeRecoveringTableName(isDateSync, recordCnt);
        // Static data is built only on the first call after a reset.
        if (!hasInit) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "initStaticData begin hasInit = %b", hasInit));
            initStaticData(LauncherApplication.getActiveInstance());
            hasInit = true;
            Logger.info(TAG, String.format(Locale.ENGLISH, "initStaticData begin hasInit = %b", hasInit));
        }
    }

    /**
     * Sets the expected count only during a sync, only for the target table, and only while it
     * still holds -1; later URIs do not overwrite it.
     */
    private static void judgeRecoveringTableName(boolean isDateSync, int recordCnt) {
        if (isDateSync) {
            String toTableName = PcDataTransfer.getToTableName();
            if (toTableName.equals(recoveringTableName) && favoriteRecordsCnt == -1) {
                favoriteRecordsCnt = recordCnt;
            }
        }
    }

    /**
     * Item types 0, 1, 6 and 7 become icon data and type 2 becomes folder data. Any other type, or
     * data that fails its own check, gives null.
     */
    public static RecoverData validateData(ContentValues initialValues) {
        initialValues = dataConvert(initialValues);
        RecoverData data = null;
        // The record must carry itemType, because the value is unboxed straight into an int.
        int type = initialValues.getAsInteger("itemType");
        switch (type) {
            case 0:
            case 1:
            case 6:
            case 7:
                data = new IconRecoverData(initialValues);
                break;
            case 2:
                data = new FolderRecoverData(initialValues);
                break;
            default:
                break;
        }

        if (data == null || !data.validateData()) {
            data = null;
        }

        return data;
    }

    /**
     * Returns null when nothing has been filed under that screen yet.
     */
    public static ScreenRecoverData getScreenRecoverData(int screen) {
        return screenDatas.get(screen);
    }

    /**
     * Adds validated data to its parent screen or folder.
     */
    public static void addData(RecoverData data) {
        if (data == null) {
            Logger.dbg(TAG, "addData data is null");
            return;
        }
        // addToParent files the item under its screen or folder; the id is recorded so that ids
        // generated for split folders do not reuse it.
        data.addToParent();
        addId((int) data.id);
        Logger.dbg(TAG, "addData data: " + data.toString());
    }

    /**
     * The first data registered for a screen wins; a later one for the same screen is ignored.
     */
    public static void addScreenRecoverData(ScreenRecoverData data) {
        if (screenDatas.get(data.screen) == null) {
            screenDatas.put(data.screen, data);
        }
    }

    /**
     * Sorts nulls last, then by orderFactor, then cellY, cellX and id. RecoverData does not
     * override equals, so only the same object compares as 0 in the first check.
     */
    static class RecoverDataComparator implements Comparator<RecoverData>, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public int compare(RecoverData lhs, RecoverData rhs) {
            if (lhs == null && rhs == null) {
                Logger.err(TAG, "compare two object is null");
                return 0;
            }
            if (lhs == null) {
                Logger.err(TAG, "compare lhs is null");
                return 1;
            }

            if (rhs == null) {
                Logger.err(TAG, "compare rhs is null");
                return -1;
            }

            if (lhs.equals(rhs)) {
                return 0;
            }

            // Compared with < rather than by subtraction, so large factors cannot overflow the
            // result.
            if (lhs.orderFactor != rhs.orderFactor) {
                return lhs.orderFactor < rhs.orderFactor ? -1 : 1;
            } else {
                if (lhs.cellY < rhs.cellY) {
                    return -1;
                } else if (lhs.cellY > rhs.cellY) {
                    return 1;
                }
                Logger.info(TAG, "lhs cellY equal rhs cellY");

                if (lhs.cellX < rhs.cellX) {
                    return -1;
                } else if (lhs.cellX > rhs.cellX) {
                    return 1;
                }

                Logger.info(TAG, "lhs cellX equal rhs cellX");

                if (lhs.id != rhs.id) {
                    return lhs.id < rhs.id ? -1 : 1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * One screen's items. children holds every icon and folder, icons and folders split it by
     * kind, and addChild and removeChild keep usedCellCnt equal to folderUsedCellCnt +
     * iconUsedCellCnt.
     */
    static class ScreenRecoverData implements IDataRecover {
        List<RecoverData> children = new ArrayList<RecoverData>();

        int screen;

        List<IconRecoverData> icons = new ArrayList<IconRecoverData>();

        List<BaseFolderRecoverData> folders = new ArrayList<BaseFolderRecoverData>();

        int usedCellCnt;

        int folderUsedCellCnt;

        int iconUsedCellCnt;

        int cellCountX;

        int cellCountY;

        /**
         * Items taken off this screen because they do not fit; they are re-filed under a new
         * screen.
         */
        List<RecoverData> mMoveToNextPage = new ArrayList<RecoverData>(8);

        ScreenRecoverData(int screen) {
            this.screen = screen;
            // The hotseat key gets a single row as wide as the dock's maximum icon count.
            if (screen == Math.abs(LauncherSettings.Favorites.CONTAINER_HOTSEAT)) {
                cellCountX = LauncherApplication.getDockMaxIconNum();
                cellCountY = 1;
            } else {
                int[] cells = getCellCnt(sLauncherType);
                cellCountX = cells[0];
                cellCountY = cells[1];
            }
        }

        /**
         * Both values come from the PC settings whatever the type; the type is only logged.
         */
        public static int[] getCellCnt(int type) {
            int[] cells = new int[2];
            cells[0] = Settings.getPcCellX();
            cells[1] = Settings.getPcCellY();

            Logger.info(TAG, "getCellCnt, type = " + type + ", cells = " + Arrays.toString(cells));
            return cells;
        }

        public void resolveData() {
            Logger.info(TAG, "resolveData was invoked. screen[" + screen + "]'s data resolve");
            // Items filed under the -102 key are not laid out again, but persistData still writes
            // them.
            if (screen == Math.abs(-102)) {
                Logger.info(TAG, "resolveData, screen = " + screen + " equals to CONTAINER_APPWIDGET");
                return;
            }

            // Folders are split before counting so that split-off folders are counted, and the
            // children are sorted before cells are assigned in that order.
            preHandleData();
            analyseData();
            Collections.sort(children, dataComparator);
            mapDataToCellLayout();

            // toMaxScreen returns false, so overflow items always go to a new screen.
            if (!mMoveToNextPage.isEmpty()) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "resolveData, mMoveToNextPage=%s", mMoveToNextPage));
                if (toMaxScreen()) {
                    Logger.warn(TAG, "resolveData, current is max screen, can not add new screen");
                } else {
                    addToNewScreen(mMoveToNextPage);
                }
            }
        }

        @SuppressLint("PreferForInList")
        public void mapDataToCellLayout() {
            mapDataToCellLayoutInner();
        }

        @SuppressLint("PreferForInList")
        private void mapDataToCellLayoutInner() {
            // Cells are taken row by row. Each child takes one cell whatever its span, and a child
            // finds no free cell once the grid is full.
            boolean[][] occupied = new boolean[cellCountY][cellCountX];

            for (RecoverData data : children) {
                data.updatePosition(occupied);
                // A folder gets its own cell first; its children are then placed in the folder's
                // grid.
                if (data instanceof BaseFolderRecoverData) {
                    BaseFolderRecoverData folderData = (BaseFolderRecoverData) data;
                    folderData.updateScreenAndCell();
                    folderData.mapDataToCellLayout();
                }
            }
        }

        @SuppressLint("PreferForInList")
        public void persistData() {
            // Each folder's row is followed by its children's rows, so one bulkInsert writes the
            // screen with its folder contents.
            List<ContentValues> values = new ArrayList<ContentValues>(8);
            List<IconRecoverData> children;
            for (RecoverData data : this.children) {
                values.add(data.values);
                if (data instanceof BaseFolderRecoverData) {
                    children = ((BaseFolderRecoverData) data).children;
                    for (RecoverData iconData : children) {
                        values.add(iconData.values);
                    }
                }
            }
            Logger.dbg(TAG, String.format(Locale.ENGLISH, "persistData screen = %d", screen));
            int size = values.size();
            for (int i = 0; i < size; i++) {
                Logger.dbg(TAG, values.get(i).toString());
            }

            Application launcherApplication = LauncherApplication.getActiveInstance();
            if (launcherApplication == null) {
                Logger.info(TAG, "persistData, LauncherApplication instance is null");
                return;
            }
            ContentResolver resolver = launcherApplication.getContentResolver();
            // notify=false keeps the provider from sending change notifications for this insert.
            Uri uri = Uri.parse("content://com.huawei.android.launcher.settings/" + PcDataTransfer.getToTableName()
                    + "?notify=false");
            ContentValues[] realVales = new ContentValues[values.size()];
            resolver.bulkInsert(uri, values.toArray(realVales));
            // don't close resolver
        }

        /**
         * Resolves each folder, adds the sibling folders split off from overfull ones and recounts the used cells.
         */
        @SuppressLint("PreferForInList")
        private void preHandleData() {
            // Split-off folders are added after the loop, because addChild appends to folders,
            // which the loop is iterating.
            List<RecoverData> addList = new ArrayList<RecoverData>();
            List<RecoverData> removeList = new ArrayList<RecoverData>();
            for (BaseFolderRecoverData data : folders) {
                data.resolveData();
                if (data.result != BaseFolderRecoverData.NEED_RESOLVE) {
                    continue;
                }
                // Only folders that made split-off folders with two or more items report
                // NEED_RESOLVE. Single-item parts were already added to this screen as icons.
                for (BaseFolderRecoverData sliblingData : data.sliblings) {
                    addList.add(sliblingData);
                }
            }

            int size = removeList.size();
            for (int i = 0; i < size; i++) {
                removeChild(removeList.get(i));
            }

            size = addList.size();
            for (int i = 0; i < size; i++) {
                addChild(addList.get(i));
            }

            // Counts are rebuilt from the list sizes, and the overflow list starts empty for this
            // pass.
            usedCellCnt = 0;
            iconUsedCellCnt = 0;
            mMoveToNextPage.clear();

            // add folders cellcnt
            folderUsedCellCnt = folders.size();
            usedCellCnt += folderUsedCellCnt;
            // ascending order
            Collections.sort(icons, dataComparator);

            // add icons count
            iconUsedCellCnt = icons.size();
            usedCellCnt += iconUsedCellCnt;
        }

        /**
         * With an 8-cell grid, 2 folders and 9 icons, used is 11 and delta is 3. There are 6 cells
         * free for icons, so three icons move out. With 10 folders and 3 icons, the 2 excess
         * folders and all 3 icons move out.
         */
        private void analyseData() {
            int definedCnt = cellCountX * cellCountY;
            int delta = usedCellCnt - definedCnt;
            if (delta <= 0) {
                return;
            }

            if (definedCnt > 0) {
                int noFolderDelta = definedCnt - folderUsedCellCnt;

                if (noFolderDelta > 0) {
                    handlerDeltaOutFolder(noFolderDelta);
                } else {
                    // delta + noFolderDelta simplifies to iconUsedCellCnt, so every icon on the
                    // screen is moved.
                    int folderCnt = delta + noFolderDelta;

                    if (noFolderDelta != 0) {
                        // -noFolderDelta is the number of folders beyond the grid size; the
                        // highest-ordered ones are moved.
                        removeOverLoadFolders(-noFolderDelta, mMoveToNextPage);
                    }
                    RecoverData data;
                    for (int i = 0; i < folderCnt; i++) {
                        // Icons are taken from the end of the sorted list. Inserting each at index
                        // 0 keeps them in ascending order, ahead of the moved folders.
                        data = icons.get(icons.size() - 1);
                        removeChild(data);
                        mMoveToNextPage.add(0, data);
                    }
                    // After the removals usedCellCnt equals the cell count, so this second pass
                    // returns at once.
                    analyseData();
                }
            }
        }

        /**
         * The first noFolderDelta icons stay and the rest are moved. With 6 free cells and 9
         * icons, delta is 3, and the icons at sorted positions 7, 8 and 9 leave.
         */
        private void handlerDeltaOutFolder(int noFolderDelta) {
            int delta = iconUsedCellCnt - noFolderDelta;

            boolean maxScreen = toMaxScreen();
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "mBgScreenOrder = %s, toMaxScreen = %b",
                    PcLauncherModel.getBgScreenOrder(), maxScreen));
            if (maxScreen) {
                return;
            }

            // Removing the icon at index noFolderDelta shifts the next one into that index. A
            // hotseat item found there is not removed, yet it still uses up one pass of the loop.
            for (int i = 0; i < delta && noFolderDelta < icons.size(); i++) {
                RecoverData data = icons.get(noFolderDelta);
                if (data != null && data.container != LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                    removeChild(data);
                    mMoveToNextPage.add(data);
                } else {
                    Logger.warn(TAG, "analyseData the data is null or is hotseat, continue");
                    continue;
                }

            }
        }

        private boolean toMaxScreen() {
            return false;
        }

        /**
         * Inserts a new screen id right after this screen in the screen order, saves that order,
         * and re-files the items there. PcLauncherDataRecover.resolveData then resolves their new
         * ScreenRecoverData as well. If the launcher or its database helper is
         * missing, the items are not re-filed.
         */
        private void addToNewScreen(List<RecoverData> datas) {
            if (datas.isEmpty()) {
                Logger.warn(TAG, "addToNewScreen failed.");
                return;
            }

            // The cast matters because the order list holds Long values. A screen missing from the
            // order gives -1, so the new screen goes to the front.
            int currentIndex = PcLauncherModel.getBgScreenOrder().indexOf((long) screen);
            int index = currentIndex + 1;
            PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
            if (launcher == null) {
                return;
            }
            PcDatabaseHelper dbHelper = launcher.getPcDatabaseHelper();
            if (dbHelper == null) {
                return;
            }
            // The new screen id is inserted into the order and the order is saved before the items
            // are re-filed under it.
            long newScreen = dbHelper.generateNewPcScreenId();
            PcLauncherModel.getBgScreenOrder().add(index, newScreen);
            PcModelWriter.updateWorkspaceScreenOrder(LauncherApplication.getActiveInstance(), 6);
            updateIcons(datas, newScreen);
        }

        /**
         * Folders are sorted, and the last deltaFolderCnt of them are removed and appended to
         * addList. With 10 folders and deltaFolderCnt 2, folders 8 and 9 are taken.
         */
        private void removeOverLoadFolders(int deltaFolderCnt, List<RecoverData> addList) {
            int size = 0;

            if ((size = folders.size()) < 1) {
                return;
            }

            if (folders.size() > 1) {
                folders.sort(dataComparator);
            }

            size = folders.size();
            int index = size - deltaFolderCnt;
            // Copied first, so that removeChild does not change folders while it is being read.
            List<BaseFolderRecoverData> removeList = new ArrayList<BaseFolderRecoverData>(8);
            for (int i = index; i < size; i++) {
                removeList.add(folders.get(i));
            }

            for (RecoverData data : removeList) {
                removeChild(data);
            }
            if (addList != null) {
                addList.addAll(removeList);
            }

        }

        @SuppressLint("PreferForInList")
        private void updateIcons(List<RecoverData> datas, long newScreen) {
            for (RecoverData data : datas) {
                data.screen = (int) newScreen;
                data.addToParent();
                data.updateValues();
            }
        }

        @Override
        public void addChild(RecoverData data) {
            if (data instanceof BaseFolderRecoverData) {
                BaseFolderRecoverData folderData = (BaseFolderRecoverData) data;
                folders.add(folderData);
                folderUsedCellCnt++;
            } else {
                if (!(data instanceof IconRecoverData)) {
                    return;
                }
                IconRecoverData iconData = (IconRecoverData) data;
                icons.add(iconData);
                iconUsedCellCnt++;
            }
            children.add(data);
            usedCellCnt = folderUsedCellCnt + iconUsedCellCnt;
        }

        /**
         * Removal finds the item by equals, which is identity here, and decrements the count for
         * that kind.
         */
        private void removeChild(RecoverData data) {
            if (data instanceof IconRecoverData) {
                icons.remove(data);
                iconUsedCellCnt--;
            } else {
                if (!(data instanceof BaseFolderRecoverData)) {
                    return;
                }
                folders.remove(data);
                folderUsedCellCnt--;
            }
            children.remove(data);
            usedCellCnt = folderUsedCellCnt + iconUsedCellCnt;
        }

        /**
         * Screens are the roots of the tree, so there is nothing to attach them to.
         */
        @Override
        public void addToParent() {

        }

        @Override
        public int getCellCntX() {
            return cellCountX;
        }

        @Override
        public int getCellCntY() {
            return cellCountY;
        }
    }

    /**
     * One favorites row. Its fields are parsed from values, and updateValues writes them back into
     * the same object that persistData inserts.
     */
    static class RecoverData implements IDataRecover {

        /**
         * Screen or folder the item was filed under. refreshOrderFactor and updatePosition read
         * its grid size.
         */
        IDataRecover parent;

        long id;

        int screen;

        int itemType;

        /**
         * Position as a single number across pages, rows and columns; the comparator sorts by it
         * first.
         */
        int orderFactor;

        int container;

        int cellX;

        int cellY;

        int spanX;

        int spanY;

        int sdAppStatus;

        String title;

        String intent;

        ContentValues values;

        RecoverData(ContentValues initialValues) {
            this.values = initialValues;
            parseValues(initialValues);

        }

        /**
         * Keeps tempVal when the key is absent or not an integer.
         */
        private int getContentValue(ContentValues values, String key, int tempVal) {
            int ret = tempVal;
            if (values.getAsInteger(key) != null) {
                ret = values.getAsInteger(key);
            }
            return ret;
        }

        /**
         * _id, container and itemType must be present because they are unboxed; screen falls back
         * to 0.
         */
        public final void parseValues(ContentValues values) {
            if (values == null) {
                return;
            }
            id = values.getAsInteger("_id");
            intent = values.getAsString("intent");
            title = values.getAsString("title");
            container = values.getAsInteger("container");
            Integer getAsInteger = values.getAsInteger("screen");
            screen = getAsInteger != null ? getAsInteger : 0;

            // For container -102 the cell and span stay at their current values, which are 0 right
            // after construction.
            if (container != -102) {
                cellX = getContentValue(values, "cellX", cellX);
                cellY = getContentValue(values, "cellY", cellY);

                spanX = getContentValue(values, "spanX", spanX);
                spanY = getContentValue(values, "spanY", spanY);
            }

            itemType = values.getAsInteger("itemType");
            if (values.getAsInteger("sdAppStatus") != null) {
                sdAppStatus = values.getAsInteger("sdAppStatus");
            } else {
                // A missing sdAppStatus becomes -1, so it fails the sdAppStatus == 1 check in
                // validation.
                sdAppStatus = -1;
            }
        }

        /**
         * In a 6×4 parent, screen 2, cellY 1 and cellX 3 give 1×6 + 3 + 2×24 = 57. Without a
         * parent the value is left unchanged.
         */
        public void refreshOrderFactor() {
            if (parent == null) {
                return;
            }
            int cellCntX = parent.getCellCntX();
            int cellCntY = parent.getCellCntY();
            orderFactor = cellY * cellCntX + cellX + screen * (cellCntX * cellCntY);
        }

        /**
         * Copies every parsed field back into values, then recomputes orderFactor for the current
         * parent.
         */
        public void updateValues() {
            if (values == null) {
                return;
            }

            values.put("_id", id);
            values.put("container", container);
            values.put("screen", screen);
            values.put("intent", intent);
            values.put("title", title);
            values.put("spanX", spanX);
            values.put("spanY", spanY);
            values.put("cellX", cellX);
            values.put("cellY", cellY);
            values.put("itemType", itemType);
            values.put("sdAppStatus", sdAppStatus);
            refreshOrderFactor();
        }

        /**
         * First computes a linear index in the source layout, then splits it by the folder grid.
         * From a 4×4 layout, screen 1, cellY 2 and cellX 3 give 27. In a 6×4 folder that becomes
         * screen 1, cellY 0, cellX 3. A zero-sized grid leaves only orderFactor changed.
         */
        public void refreshScreenAndCellInFolder() {
            if (parent == null) {
                return;
            }
            int fromCellSizeX = PcDataTransfer.getFromCellSizeX();
            int fromCellSizeY = PcDataTransfer.getFromCellSizeY();

            orderFactor = screen * (fromCellSizeX * fromCellSizeY) + cellY * fromCellSizeX + cellX;
            int cellCnt = parent.getCellCntX() * parent.getCellCntY();
            if (cellCnt == 0 || parent.getCellCntX() == 0) {
                return;
            }
            screen = orderFactor / cellCnt;
            int cellIndex = orderFactor % cellCnt;
            cellY = cellIndex / parent.getCellCntX();
            cellX = cellIndex % parent.getCellCntX();
        }

        /**
         * Takes the first free cell in row order and marks it. When none is free, the item keeps
         * its cell.
         */
        public void updatePosition(boolean[][] occupied) {
            // items restored into a drawer table keep their position
            String toTableName = PcDataTransfer.getToTableName();
            if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
                    && toTableName.startsWith("drawer_")) {
                return;
            }

            // parent must already be set, which addToParent does.
            int cellCntX = parent.getCellCntX();
            int cellCntY = parent.getCellCntY();

            for (int i = 0; i < cellCntY; i++) {
                for (int j = 0; j < cellCntX; j++) {
                    if (!occupied[i][j]) {
                        occupied[i][j] = true;
                        cellX = j;
                        cellY = i;
                        updateValues();
                        return;
                    }
                }
            }

        }

        /**
         * Desktop items are keyed by their screen, and hotseat and -102 items by abs(container);
         * the ScreenRecoverData is created on first use. A folder is also registered by id, has
         * its title recorded and takes in any icons that arrived before it.
         */
        @Override
        public void addToParent() {
            ScreenRecoverData pareScreenData;
            int screenId;
            switch (container) {
                case LauncherSettings.Favorites.CONTAINER_DESKTOP:
                case LauncherSettings.Favorites.CONTAINER_HOTSEAT:
                case -102:
                    if (container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                        screenId = screen;
                        pareScreenData = getScreenRecoverData(screenId);
                    } else {
                        screenId = Math.abs(container);
                        pareScreenData = getScreenRecoverData(screenId);
                    }

                    if (pareScreenData == null) {
                        pareScreenData = new ScreenRecoverData(screenId);
                        addScreenRecoverData(pareScreenData);
                    }

                    parent = pareScreenData;
                    pareScreenData.addChild(this);
                    refreshOrderFactor();
                    if (this instanceof BaseFolderRecoverData) {
                        BaseFolderRecoverData folderData = (BaseFolderRecoverData) this;
                        BaseFolderRecoverData.addFolderRecoverData(folderData);
                        addFolderName(folderData.title);
                        folderData.addChildInFolder();
                    }
                    break;
                default:
                    // Any other container is a folder id. An icon whose folder is not known yet is
                    // buffered in iconDataInFolder until that folder arrives, so records may come
                    // in any order.
                    BaseFolderRecoverData folderRecoverData = BaseFolderRecoverData.getFolderRecoverData(container);
                    if (folderRecoverData == null) {
                        BaseFolderRecoverData.addIconDataInFolder(this);
                    } else {
                        folderRecoverData.addChild(this);
                        parent = folderRecoverData;
                        refreshOrderFactor();
                    }
                    break;
            }
        }

        /**
         * The base class rejects everything; the icon and folder subclasses supply the real
         * checks.
         */
        public boolean validateData() {
            return false;
        }

        @Override
        public void addChild(RecoverData data) {
        }

        @Override
        public int getCellCntX() {
            return 0;
        }

        @Override
        public int getCellCntY() {
            return 0;
        }

        @Override
        public String toString() {
            return this.getClass().getName() + " id = " + id + " title = " + title + " itemType = " + itemType
                    + " container = " + container + " screen = " + screen + " cellX = " + cellX + " cellY = " + cellY
                    + " spanX = " + spanX + " spanY = " + spanY + " orderFactor = " + orderFactor + " intent = "
                    + intent;

        }

    }

    public static class FolderRecoverData extends BaseFolderRecoverData {

        public FolderRecoverData(ContentValues initialValues) {
            super(initialValues);

        }

    }

    public static class IconRecoverData extends RecoverData {

        public IconRecoverData(ContentValues initialValues) {
            super(initialValues);
        }

        /**
         * Moves iconData into the folder with that id on page 0. The cell is cleared only when
         * this object's container is negative, and makeSiblingFolders passes the icon itself, so
         * both are the same object there.
         */
        public void updateIconForFolder(RecoverData iconData, long folderId) {
            if (iconData == null) {
                return;
            }
            iconData.container = (int) folderId;
            iconData.screen = 0;
            if (container < 0) {
                iconData.cellX = 0;
                iconData.cellY = 0;
            }
            iconData.updateValues();

        }

        @Override
        public boolean validateData() {
            // In factory mode every icon is kept without further checks.
            if (RoPropConstant.IS_FACTORY_MODE) {
                return true;
            }
            // Type 6 is kept only for downloadAppType 1 to 4; otherwise it falls through to the
            // type check below, which rejects it.
            if (this.itemType == 6) {
                Integer originDataAppType = values.getAsInteger("downloadAppType");
                if (originDataAppType == null) {
                    Logger.warn(TAG, "validateData downloadAppType is null, values = " + values);
                } else if (originDataAppType == 1
                        || originDataAppType == 2
                        || originDataAppType == 3
                        || originDataAppType == 4) {
                    Logger.info(TAG, "validateData is pai and cloudbackup download item, do not remove");
                    return true;
                } else {
                    Logger.info(TAG, "validateData itemtype is not any download app type");
                }
            }
            // After this check only types 0, 1 and 7 remain.
            if (this.itemType != 0
                    && this.itemType != 7
                    && this.itemType != 1) {
                return false;
            }
            // sdAppStatus 1 keeps the icon without checking its component.
            if (sdAppStatus == 1) {
                return true;
            }

            if (isSameComponemt()) {
                return true;
            }

            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "validateData, IconDataRecover validate failed intent = %s", intent));
            return false;
        }

        /**
         * True when the intent's component resolves. Otherwise the launcher activities of the same
         * package are tried in turn, and the first one that resolves makes the result true.
         */
        private boolean isActivityExist(Intent intent) {
            if (intent == null || intent.getComponent() == null) {
                return false;
            }

            PackageManager pm = ((Application) LauncherApplication.getActiveInstance()).getPackageManager();
            if (LauncherPackageManager.resolveActivity(intent, pm, 0) != null) {
                return true;
            } else { // the launcher activity of the package may have changed

                Intent queryIntent = new Intent(Intent.ACTION_MAIN, null);
                queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                queryIntent.setPackage(intent.getComponent().getPackageName());
                List<ResolveInfo> homeActivities;
                // A null result means no candidates, so the activity counts as missing.
                homeActivities = LauncherPackageManager.queryIntentActivities(queryIntent, pm, 128);

                if (homeActivities == null) {
                    return false;
                }

                for (ResolveInfo info : homeActivities) {
                    if (info == null || info.activityInfo == null) {
                        continue;
                    }

                    // Only the local Intent is rewritten; the stored intent string is not changed
                    // here.
                    intent.setClassName(intent.getComponent().getPackageName(), info.activityInfo.name);
                    PackageManager changePm = ((Application) LauncherApplication.getActiveInstance()).getPackageManager();
                    if (LauncherPackageManager.resolveActivity(intent, changePm, 0) != null) {
                        Logger.info(TAG, " Activity changed. package name: " + intent.getComponent().getPackageName());
                        return true;
                    }

                }

                Logger.info(TAG, "isActivityExist, IconDataRecover validate failed intent = " + intent + ",Activity is not exist");
                return false;

            }

        }

        /**
         * Parses the stored intent URI; a string that cannot be parsed fails validation.
         */
        private boolean isSameComponemt() {
            // check the component is dismatch
            try {
                Intent intent = Intent.parseUri(this.intent, 0);
                PackageChangedUtil.getInstance(LauncherProvider.getProviderContext()).updateDatabaseIntentOnce(intent);

                ComponentName component = intent.getComponent();

                // check common icons
                if (itemType == 0) {
                    // A type 0 icon without a component cannot be matched, so it is rejected.
                    if (component == null) {
                        return false;
                    }
                    // no need check stk validate
                    if ("com.android.stk".equalsIgnoreCase(component.getPackageName())) {
                        return true;
                    }
                    // The && binds tighter than ||. An icon is kept on an exact component match,
                    // or when its package had exactly one launcher activity in the collected
                    // lists.
                    return containComponent(component)
                            || (sAllIconLauncherApps.contains(component.getPackageName()))
                                    && (!sMoreIconLauncherApps.contains(component.getPackageName()));
                }

                // check clone apps
                if (component != null && CloneAppManager.getInstance().isCloneApp(component)) {
                    // A clone app's component is swapped for its real class before the activity is
                    // resolved.
                    intent.setComponent(CloneAppManager.replaceRealClassInComponent(component));
                    intent.putExtra("clone_app_title_key", "clone_app_title");
                }

                // the launcher's own drawer activity is not restored
                if (component != null &&
                        "com.huawei.android.launcher".equals(component.getPackageName()) &&
                        "com.huawei.android.launcher.drawer.DrawerActivity".equals(component.getClassName())) {
                    Logger.ii(TAG, " remove drawer icon in data recover");
                    return false;
                }

                return isActivityExist(intent);
            } catch (URISyntaxException e) {
                Logger.err(TAG, String.format(Locale.ENGLISH,
                        "IconDataRecover validate failed with URISyntaxException,intent = %s ", intent));
            }
            return false;
        }

    }

    public interface IDataRecover {

        void addChild(RecoverData data);

        void addToParent();

        int getCellCntX();

        int getCellCntY();

    }

    /**
     * Folder data. result records what resolveData decided, children holds its icons, and
     * sliblings holds the folders split off when it held more than maxItemsCnt items.
     */
    public static class BaseFolderRecoverData extends RecoverData {

        IconRecoverData replaceFolderIcon;

        static final int ERROR_RESULT = 0;

        static final int NEED_RESOLVE = 1;

        static final int FOLDER_IS_NULL = 2;

        static final int REPLACE_BY_ICON = 3;

        /**
         * ERROR_RESULT until resolveData runs; it becomes FOLDER_IS_NULL when empty, or
         * NEED_RESOLVE when split into multi-item folders.
         */
        int result = ERROR_RESULT;

        List<IconRecoverData> children = new ArrayList<IconRecoverData>(8);

        List<BaseFolderRecoverData> sliblings = new ArrayList<BaseFolderRecoverData>(8);

        /**
         * Set by initStaticData; it is 0 until then.
         */
        static int maxItemsCnt;

        int cellCntX;

        int cellCntY;

        static final String COMMON_TITLE = "folder_title=";

        private static final String TITLE_SPILIT = "++++";

        /**
         * Icons whose folder has not been seen yet, keyed by folder id.
         */
        static SparseArray<List<IconRecoverData>> iconDataInFolder = new SparseArray<List<IconRecoverData>>(8);

        /**
         * Folders seen so far, keyed by id; the first folder with a given id is kept.
         */
        static SparseArray<BaseFolderRecoverData> folderDatas = new SparseArray<BaseFolderRecoverData>(8);

        /**
         * Each folder uses the PC grid for its own pages.
         */
        public BaseFolderRecoverData(ContentValues initialValues) {
            super(initialValues);
            cellCntX = Settings.getPcCellX();
            cellCntY = Settings.getPcCellY();
        }

        /**
         * Only icon data is buffered; the list for a folder id is created on first use.
         */
        public static void addIconDataInFolder(RecoverData iconData) {
            IconRecoverData data;
            int folderId;
            List<IconRecoverData> list;
            if (iconData instanceof IconRecoverData) {
                data = (IconRecoverData) iconData;
                folderId = iconData.container;
                list = iconDataInFolder.get(folderId);
                if (list == null) {
                    list = new ArrayList<IconRecoverData>(8);
                    list.add(data);
                    iconDataInFolder.put(folderId, list);
                } else {
                    list.add(data);
                }
            }
        }

        public static List<IconRecoverData> getDatasInFolderAt(int folderId) {
            return iconDataInFolder.get(folderId);
        }

        public static void addFolderRecoverData(BaseFolderRecoverData data) {
            if (folderDatas.get((int) data.id) == null) {
                folderDatas.put((int) data.id, data);
            }
        }

        public static BaseFolderRecoverData getFolderRecoverData(int id) {
            return folderDatas.get(id);
        }

        public static void resetFolderStaticData() {
            iconDataInFolder.clear();
            folderDatas.clear();
        }

        @Override
        public boolean validateData() {
            return true;
        }

        /**
         * An empty folder is only marked; a non-empty one is sorted first, so a split keeps the
         * lowest-ordered items in the original folder.
         */
        public void resolveData() {
            if (children.isEmpty()) {
                result = FOLDER_IS_NULL;
                return;
            }
            sortChildren();
            makeSiblingFolders();
        }

        @Override
        public int getCellCntX() {
            return cellCntX;
        }

        @Override
        public int getCellCntY() {
            return cellCntY;
        }

        /**
         * With maxItemsCnt 3 and 8 items, 5 overflow and ceil(5/3) gives 2 split-off folders. The
         * first takes items 3 to 5 and the second takes items 6 and 7. Each one copies this
         * folder's values with a new id and a new title.
         */
        private void makeSiblingFolders() {
            int size = children.size();

            int overFlowCellCnt = size - maxItemsCnt;
            if (overFlowCellCnt <= 0) {
                return;
            }

            sliblings.clear();
            int siblingsCnt = (int) Math.ceil((double) overFlowCellCnt / maxItemsCnt);
            int index;
            ContentValues tempValues;
            for (int i = 0; i < siblingsCnt; i++) {
                index = maxItemsCnt * (i + 1);
                tempValues = new ContentValues(values);
                int folderId = getNewDBId();
                String newTitle = getNewFolderName(title);
                tempValues.put("_id", folderId);
                tempValues.put("title", newTitle);
                BaseFolderRecoverData data = new BaseFolderRecoverData(tempValues);
                for (int j = 0; j < maxItemsCnt && index < size; j++) {
                    // Always removes at index maxItemsCnt, the first item past the kept ones,
                    // because each removal shifts the rest down.
                    IconRecoverData icon = children.remove(maxItemsCnt);
                    icon.parent = data;
                    icon.updateIconForFolder(icon, folderId);
                    data.addChild(icon);
                    index++;
                }

                // A part with one item is replaced by that icon at this folder's cell, taking the
                // part's id, and is added straight to the parent screen.
                if (data.children.size() == 1) {
                    data.parent = parent;
                    data.replaceByIcon();
                    IconRecoverData replaceFolderIcon = data.replaceFolderIcon;
                    replaceFolderIcon.id = data.id;
                    replaceFolderIcon.updateValues();
                    parent.addChild(data.replaceFolderIcon);
                } else {
                    result = NEED_RESOLVE;
                    sliblings.add(data);
                }

            }

            // Each multi-item part joins the same parent. Resolving it only sorts, because it
            // holds at most maxItemsCnt items.
            for (int i = 0; i < sliblings.size(); i++) {
                sliblings.get(i).parent = parent;
                sliblings.get(i).refreshOrderFactor();
                sliblings.get(i).resolveData();
            }

        }

        /**
         * Moves the single child into this folder's place and container so it can stand in for the
         * folder.
         */
        private void replaceByIcon() {
            if (children.size() != 1) {
                return;
            }
            IconRecoverData data = children.get(0);
            data.cellX = cellX;
            data.cellY = cellY;
            data.container = container;
            data.screen = screen;
            data.parent = parent;
            data.updateValues();
            result = REPLACE_BY_ICON;
            replaceFolderIcon = data;
        }

        /**
         * Uses a grid of one folder page and fills free cells in list order. Children left over
         * once it is full keep the cell from updateScreenAndCell.
         */
        public void mapDataToCellLayout() {
            boolean[][] occupied = new boolean[cellCntY][cellCntX];
            int size = children.size();
            IconRecoverData data;
            for (int i = 0; i < size; i++) {
                data = children.get(i);
                data.updatePosition(occupied);
            }
        }

        /**
         * Recomputes each child's page and cell from its source position, then writes the result
         * back to its values.
         */
        public void updateScreenAndCell() {
            int size = children.size();
            IconRecoverData data;
            for (int i = 0; i < size; i++) {
                data = children.get(i);
                if (data != null) {
                    data.refreshScreenAndCellInFolder();
                    data.updateValues();
                }
            }
        }

        public void sortChildren() {
            if (children.size() > 1) {
                Collections.sort(children, dataComparator);
            }
        }

        @Override
        public void addChild(RecoverData data) {
            if (data instanceof IconRecoverData) {
                IconRecoverData iconData = (IconRecoverData) data;
                children.add(iconData);
            }
        }

        @SuppressLint("PreferForInList")
        public void addChildInFolder() {
            // Takes in the icons buffered under this folder's id and points them at this folder.
            List<IconRecoverData> list = getDatasInFolderAt((int) id);
            if (list == null) {
                Logger.info(TAG, "addChildInFolder, icons get from getDatasInFolderAt is null");
                return;
            }
            for (IconRecoverData child : list) {
                child.parent = this;
                child.refreshOrderFactor();
            }
            this.children.addAll(list);
            // The buffer is emptied so the same icons are not added twice when addToParent runs
            // again, for example after a move to a new screen.
            list.clear();
        }

    }

}
