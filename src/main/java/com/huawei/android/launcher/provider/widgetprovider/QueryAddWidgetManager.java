/*
 * Adds an app widget to the launcher's workspace database, and answers whether a widget is already
 * placed there. `addWidget` resolves a target cell area for each launcher type, either from the
 * caller's bundle or from the first matching entry in the configuration XML files. It then checks
 * whether adding is allowed, moves any items covering that area onto a newly inserted screen right
 * after the target, and writes the widget row. Afterwards it restarts the model loader so the
 * workspace reloads from the database. Each per-type outcome is a one-character code, "0" for
 * added and "1" for not added, and these are joined into a two-character result string.
 */
package com.huawei.android.launcher.provider.widgetprovider;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.provider.itemoperationsprovider.ItemOperationsUtils;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Widget Manager.
 *
 */
public final class QueryAddWidgetManager {

    /**
     * Log prefix shared by every message in this class.
     */
    private static final String TAG = "QueryAddWidgetManager ";

    /**
     * Bundle key for the boolean outcome, used both in bundles returned to callers and in the
     * internal location bundles.
     */
    private static final String RESULT = "result";

    /**
     * Single column of the cursor returned by `queryIsWidgetExist`: 0 when the widget is already
     * on the workspace, 1 otherwise.
     */
    private static final String[] COLUMN_NAMES = new String[]{"is_update"};

    /**
     * 查询widget是否存在
     *
     * @param uri uri
     * @return 查询结果
     */
    public static MatrixCursor queryIsWidgetExist(final Uri uri) {
        // Every exit path adds exactly one row, so callers can always read row 0. Any failure to
        // reach the database reports 1, the same value as "not found".
        MatrixCursor matrixCursor = new MatrixCursor(COLUMN_NAMES);
        if (uri == null) {
            Logger.err(TAG, "queryIsWidgetExist uri is null.");
            matrixCursor.addRow(new Object[]{1});
            return matrixCursor;
        }
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application == null) {
            Logger.err(TAG, "queryIsWidgetExist app is null.");
            matrixCursor.addRow(new Object[]{1});
            return matrixCursor;
        }
        LauncherProvider provider = application.getLauncherProvider();
        if (provider == null) {
            Logger.err(TAG, "queryIsWidgetExist provider is null.");
            matrixCursor.addRow(new Object[]{1});
            return matrixCursor;
        }
        DatabaseHelper openHelper = provider.getDatabaseHelper();
        if (openHelper == null) {
            Logger.err(TAG, "queryIsWidgetExist openHelper is null.");
            matrixCursor.addRow(new Object[]{1});
            return matrixCursor;
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        String tableName = openHelper.getFavoriteTableName(Settings.getLauncherType());
        // The uri needs at least three path segments: segment 1 is the package name and segment 2
        // is the class name. Segment 0 is not read here.
        String packageName = uri.getPathSegments().get(1);
        String className = uri.getPathSegments().get(2);
        Intent appWidgetIntent = ItemOperationsUtils.getAppWidgetIntent(new ComponentName(packageName, className));
        // Only the table for the current launcher type is checked, not the other type.
        boolean isWidgetExist = QueryAddWidgetDbHelper.dbQueryIsWidgetExist(db, tableName, appWidgetIntent);
        matrixCursor.addRow(new Object[]{isWidgetExist ? 0 : 1});
        return matrixCursor;
    }

    /**
     * 添加widget的方法
     *
     * @param extras extras
     * @return Bundle
     */
    public static Bundle addWidget(final Bundle extras) {
        // Early failures report resultType "11", the same two-digit form as `addWidgetToLocation`
        // produces when both launcher types fail.
        Bundle addResultBundle = new Bundle();
        if (extras == null) {
            Logger.err(TAG, "addWidget extras is null.");
            addResultBundle.putBoolean(RESULT, false);
            addResultBundle.putString("resultType", "11");
            return addResultBundle;
        }
        String packageName = extras.getString("packageName");
        String className = extras.getString("className");
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            Logger.err(TAG, "addWidget packageName or className is null.");
            addResultBundle.putBoolean(RESULT, false);
            addResultBundle.putString("resultType", "11");
            return addResultBundle;
        }
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application == null) {
            Logger.err(TAG, "addWidget app is null.");
            addResultBundle.putBoolean(RESULT, false);
            addResultBundle.putString("resultType", "11");
            return addResultBundle;
        }
        Intent appWidgetIntent = ItemOperationsUtils.getAppWidgetIntent(new ComponentName(packageName, className));
        Logger.info(TAG, "addWidget intent: " + appWidgetIntent.toUri(0));
        // The bundle returned here replaces the local one, so its RESULT and resultType come from
        // the per-type attempts.
        addResultBundle = addWidgetToLocation(application, appWidgetIntent, extras);
        LauncherModel launcherModel = application.getModel();
        // The loader is stopped and restarted whether or not a row was written, so the in-memory
        // model is re-read from the database.
        launcherModel.stopLoader();
        launcherModel.startLoader();
        return addResultBundle;
    }

    /**
     * Tries the current launcher type first, then the other type unless the extras set
     * `isUpdateAll` to false. With `isUpdateAll` false, the other type's digit stays "1".
     */
    private static Bundle addWidgetToLocation(final LauncherApplication app, final Intent intent, final Bundle extras) {
        int launcherType = Settings.getLauncherType();
        Logger.info(TAG, "addWidgetToLocation current launcherType: " + launcherType);
        // Returns "0" if a widget row was written for this type, "1" otherwise.
        String currentLauncherTypeAddResult = addWidgetByLauncherType(app, intent, extras, launcherType);
        String anotherLauncherTypeAddResult = "1";
        boolean isUpdateAll = extras.getBoolean("isUpdateAll", true);
        if (isUpdateAll) {
            int anotherLauncherType = getAnotherLauncherType(launcherType);
            if (anotherLauncherType == -1) {
                Logger.err(TAG, "addWidgetToLocation another launcherType is invalid.");
            }
            // The same `extras` bundle is passed again. An earlier call may already have written
            // `itemType`, `launcherType`, RESULT or `_id` into it.
            anotherLauncherTypeAddResult = addWidgetByLauncherType(app, intent, extras, anotherLauncherType);
        }
        String addResultType;
        // The digit for launcher type 1 always comes first. For example, if the current type is 4
        // and it returns "0", and type 1 returns "1", the result is "1" + "0" = "10".
        if (launcherType == 1) {
            addResultType = currentLauncherTypeAddResult + anotherLauncherTypeAddResult;
        } else {
            addResultType = anotherLauncherTypeAddResult + currentLauncherTypeAddResult;
        }
        Logger.info(TAG, "addWidgetToLocation addResultType: " + addResultType);
        Bundle addResultBundle = new Bundle();
        // RESULT reflects only the current launcher type, and ignores the other type's outcome.
        addResultBundle.putBoolean(RESULT, "0".equals(currentLauncherTypeAddResult));
        addResultBundle.putString("resultType", addResultType);
        return addResultBundle;
    }

    /**
     * Runs the add pipeline for one launcher type: resolve the location, check preconditions, move
     * covering items to a new screen, then insert the widget row with a fresh id. Any early exit
     * returns "1" and leaves the table untouched.
     */
    private static String addWidgetByLauncherType(final LauncherApplication app,
                                                  final Intent intent, final Bundle extras, final int launcherType) {
        Bundle finalWidgetLocation = getFinalWidgetLocation(extras, launcherType);
        if (!finalWidgetLocation.getBoolean(RESULT, false)) {
            Logger.err(TAG, "addWidgetByLauncherType location is not given and obtained from cfgXml both failed.");
            return "1";
        }
        LauncherProvider provider = app.getLauncherProvider();
        if (provider == null) {
            Logger.err(TAG, "addWidgetByLauncherType provider is null.");
            return "1";
        }
        DatabaseHelper openHelper = provider.getDatabaseHelper();
        if (openHelper == null) {
            Logger.err(TAG, "addWidgetByLauncherType openHelper is null.");
            return "1";
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        String tableName = openHelper.getFavoriteTableName(launcherType);
        String screenId = finalWidgetLocation.getString("screenId");
        // `screenId` comes from the resolved location, so the screen-existence check uses the same
        // screen as the insert.
        if (!isNeedAddWidget(openHelper, tableName, intent, launcherType, screenId)) {
            Logger.err(TAG, "addWidgetByLauncherType no need to add widget because of some exceptions.");
            return "1";
        }
        // Must run before the insert. Otherwise the new widget's own cells could be mistaken for
        // occupied ones.
        Set<String> occupiedItemIdList = getOccupiedItemIdList(app, db, tableName, finalWidgetLocation);
        dbAddOccupiedItemsToNewScreen(launcherType, db, tableName, screenId, occupiedItemIdList);
        // Resyncs the cached maximum id from the database before generating one, so the new `_id`
        // does not collide with rows written outside the provider's counter.
        openHelper.updateMaxFavoriteIDFromDb(db, launcherType);
        long id = provider.generateNewId(launcherType);
        // The id is stored as a string in the location bundle, which the insert helper reads
        // together with `screenId`, x, y, spanX and spanY.
        finalWidgetLocation.putString("_id", String.valueOf(id));
        QueryAddWidgetDbHelper.dbAddWidgetToTargetScreen(app, db, tableName, intent, finalWidgetLocation);
        return "0";
    }

    /**
     * When any item overlaps the target area, inserts a new screen right after the target screen
     * and moves those items onto it, leaving the target area free. With an empty set nothing
     * changes.
     */
    private static void dbAddOccupiedItemsToNewScreen(final int launcherType,
                                                      final SQLiteDatabase db, final String tableName,
                                                      final String screenId, final Set<String> occupiedItemIdSet) {
        int occupiedItemsSize = occupiedItemIdSet.size();
        if (occupiedItemsSize == 0) {
            Logger.info(TAG, "addWidgetByLauncherType no icon occupied, directly add widget to target screen.");
            return;
        }
        DatabaseHelper openHelper = LauncherApplication.getActiveInstance()
                .getLauncherProvider().getDatabaseHelper();
        // The rank is the screen's position in the screen order for this launcher type, looked up
        // from its id.
        int targetScreenRank = QueryAddWidgetDbHelper
                .dbGetScreenRankByScreenId(openHelper, db, screenId, launcherType);
        // Shifts screens after the target rank back by one to open a slot. For example, target
        // rank 2 leaves rank 3 free, and that becomes the new screen's rank.
        QueryAddWidgetDbHelper.dbMoveBackwardOneScreen(db, targetScreenRank);
        // 目标屏幕 + 1，表示之前目标屏幕所在位置的后一个屏幕id和屏幕index
        int newAddScreenRank = targetScreenRank + 1;
        // The maximum screen id in the table is pushed into the helper first, so
        // `generateNewScreenId` produces an id above any existing one. A value of 0 or less leaves
        // the cached maximum as it is.
        long newAddScreenId = DatabaseUtils.dbGetMaxScreenId(db, tableName);
        if (newAddScreenId > 0) {
            openHelper.updateMaxScreenId(newAddScreenId);
        }
        Bundle newAddIdRankBundle = new Bundle();
        newAddIdRankBundle.putLong("newAddScreenId", openHelper.generateNewScreenId());
        newAddIdRankBundle.putInt("newAddScreenRank", newAddScreenRank);
        Logger.info(TAG, "addWidgetByLauncherType newAddIdRankBundle: " + newAddIdRankBundle);
        QueryAddWidgetDbHelper.dbAddOccupiedItemsToNewScreen(db, tableName, newAddIdRankBundle,
                launcherType, occupiedItemIdSet);
    }

    /**
     * Collects the ids of items on the target screen whose cells fall inside the requested widget
     * rectangle. An id is added once, even if the item spans several cells.
     */
    private static Set<String> getOccupiedItemIdList(final LauncherApplication app,
                                                     final SQLiteDatabase db, final String tableName,
                                                     final Bundle extras) {
        Set<String> occupiedItemIdSet = new HashSet<>(4);
        String screenId = extras.getString("screenId");
        // Indexed as [x][y]. A null column or an empty string means the cell is free.
        String[][] occupiedArrays = QueryAddWidgetDbHelper
                .dbQueryScreenOccupiedItems(app, db, tableName, screenId);
        // An empty grid returns an empty set, which makes the caller skip the screen move.
        if (occupiedArrays.length == 0) {
            Logger.warn(TAG, "getOccupiedItemIdList " + "occupiedArrays length is 0.");
            return occupiedItemIdSet;
        }
        int itemX;
        int itemY;
        int spanX;
        int spanY;
        // Any missing or non-numeric coordinate makes `parseInt` throw. The method then reports no
        // occupied items instead of failing the add.
        try {
            itemX = Integer.parseInt(extras.getString("x"));
            itemY = Integer.parseInt(extras.getString("y"));
            spanX = Integer.parseInt(extras.getString("spanX"));
            spanY = Integer.parseInt(extras.getString("spanY"));
        } catch (NumberFormatException pe) {
            Logger.err(TAG, "getOccupiedItemIdList failed for number format.");
            return occupiedItemIdSet;
        }
        // Inclusive bounds. For example, x=1 and spanX=2 give columns 1..2, and y=2 and spanY=2
        // give rows 2..3.
        int maxItemX = itemX + spanX - 1;
        int maxItemY = itemY + spanY - 1;
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(app);
        int maxCellNumberX = cellNumCalculator.getCellNumX();
        int maxCellNumberY = cellNumCalculator.getCellNumY();
        // `itemX` is reused as the loop variable. Negative starts are clamped to 0, and scanning
        // stops at the grid's column count or the array's length, whichever comes first.
        for (itemX = Math.max(itemX, 0); itemX <= maxItemX; itemX++) {
            if (itemX >= maxCellNumberX || itemX >= occupiedArrays.length) {
                break;
            }
            if (occupiedArrays[itemX] == null) {
                continue;
            }
            // Rows are clipped the same way, against the cell count in Y and the length of this
            // column's array.
            for (int itemYIndex = Math.max(itemY, 0); itemYIndex <= maxItemY; itemYIndex++) {
                if (itemYIndex >= maxCellNumberY || itemYIndex >= occupiedArrays[itemX].length) {
                    break;
                }
                String itemId = occupiedArrays[itemX][itemYIndex];
                if (!TextUtils.isEmpty(itemId) && !occupiedItemIdSet.contains(itemId)) {
                    occupiedItemIdSet.add(itemId);
                }
            }
        }
        Logger.info(TAG, "getOccupiedItemIdList occupiedIdSet: " + occupiedItemIdSet);
        return occupiedItemIdSet;
    }

    /**
     * Uses the caller's location when all five fields are present. Otherwise it looks the widget
     * up in the configuration XML for this launcher type.
     */
    private static Bundle getFinalWidgetLocation(final Bundle extras, final int launcherType) {
        String screenId = extras.getString("screenId");
        String x = extras.getString("x");
        String y = extras.getString("y");
        String spanX = extras.getString("spanX");
        String spanY = extras.getString("spanY");
        final boolean isLocationComplete = !TextUtils.isEmpty(screenId) && !TextUtils.isEmpty(x)
                && !TextUtils.isEmpty(y) && !TextUtils.isEmpty(spanX) && !TextUtils.isEmpty(spanY);
        // This is the caller's bundle, not a copy. `itemType`, `launcherType` and RESULT are
        // written straight into `extras`.
        Bundle finalLocation = extras;
        if (!isLocationComplete) {
            // Item type 4 makes `getLocation` search for "appwidget" elements.
            finalLocation.putString("itemType",
                    String.valueOf(4));
            finalLocation.putInt("launcherType", launcherType);
            Logger.info(TAG, "getFinalWidgetLocation "
                    + "get location information from the cfgXml start.");
            // `getLocation` returns a new bundle, so from here on RESULT and `_id` go into that
            // bundle rather than into `extras`.
            finalLocation = getLocation(finalLocation);
            if (!finalLocation.getBoolean(RESULT, false)) {
                Logger.err(TAG, "getFinalWidgetLocation launcherType: " + launcherType
                        + " get location information from the cfgXml failed.");
                finalLocation.putBoolean(RESULT, false);
                return finalLocation;
            }
        }
        // Reached either with a complete caller location or with a successful XML lookup.
        finalLocation.putBoolean(RESULT, true);
        return finalLocation;
    }

    /**
     * Gates the add. The checks run in this order, and the first failing one returns false: the
     * table has rows, the widget is not already present, the screen count is below the maximum,
     * and the target screen exists.
     */
    private static boolean isNeedAddWidget(final DatabaseHelper openHelper, final String tableName,
                                           final Intent intent, final int launcherType,
                                           final String screenId) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // workspace 表还没初始化，无法进行添加
        if (openHelper.getTableContent(tableName, db) <= 0) {
            Logger.err(TAG, "isNeedAddWidget " + tableName + " has not been init.");
            return false;
        }
        // 如果 widget 已存在，不允许再次添加
        if (QueryAddWidgetDbHelper.dbQueryIsWidgetExist(db, tableName, intent)) {
            Logger.err(TAG, "isNeedAddWidget widget is exist in " + tableName);
            return false;
        }
        // 已达最大个数，不允许添加
        int currentScreenNumber = openHelper.getTableContent(
                "SELECT COUNT(_id) FROM workspace_screens where launcherType =?",
                db, new String[] { String.valueOf(launcherType) });
        // Checked even when no item needs moving, because a new screen may be inserted later.
        if (currentScreenNumber >= GridPagedWorkspace.getMaxScreen()) {
            Logger.err(TAG, "isNeedAddWidget number of screens has reached the maximum.");
            return false;
        }
        // 查询workspace screen表中是否存在，不存在则不能添加
        if (!QueryAddWidgetDbHelper.dbQueryIsWorkspaceScreenExist(db, launcherType, screenId)) {
            Logger.err(TAG, "isNeedAddWidget the screen = " + screenId
                    + " which need to add widget is not exist.");
            return false;
        }
        return true;
    }

    /**
     * 获取定制xml中对应item的location信息（即screenId,x,y坐标信息）
     *
     * @param extras extras
     * @return 处理完成后的bundle
     */
    public static Bundle getLocation(final Bundle extras) {
        // Every failure returns a bundle with RESULT false and no location fields.
        Bundle getLocationResultBundle = new Bundle();
        if (extras == null) {
            Logger.err(TAG, "getLocation extras is null.");
            getLocationResultBundle.putBoolean(RESULT, false);
            return getLocationResultBundle;
        }
        String packageName = extras.getString("packageName");
        String className = extras.getString("className");
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            Logger.err(TAG, "getLocation input parameter is incorrect.");
            getLocationResultBundle.putBoolean(RESULT, false);
            return getLocationResultBundle;
        }
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application == null) {
            Logger.err(TAG, "getLocation app is null.");
            getLocationResultBundle.putBoolean(RESULT, false);
            return getLocationResultBundle;
        }
        LauncherProvider provider = application.getLauncherProvider();
        if (provider == null) {
            Logger.err(TAG, "getLocation provider is null.");
            getLocationResultBundle.putBoolean(RESULT, false);
            return getLocationResultBundle;
        }
        DatabaseHelper openHelper = provider.getDatabaseHelper();
        if (openHelper == null) {
            Logger.err(TAG, "getLocation openHelper is null.");
            getLocationResultBundle.putBoolean(RESULT, false);
            return getLocationResultBundle;
        }
        // A missing or non-numeric `itemType` parses to -1, which maps to "error" and is rejected
        // below.
        int itemType = DataProcessUtil.string2Int(extras.getString("itemType"), -1);
        String xmlTag = getXmlTagByItemType(itemType);
        if ("error".equals(xmlTag)) {
            Logger.err(TAG, "getLocation input parameter itemType is incorrect.");
            getLocationResultBundle.putBoolean(RESULT, false);
            return getLocationResultBundle;
        }
        // Falls back to the current launcher type when the extras have no `launcherType` key.
        List<File> fileLists = openHelper.getCfgFileList(extras.getInt("launcherType",
                Settings.getLauncherType()));
        return getLocationFromCfgXml(fileLists, xmlTag, packageName, className);
    }

    /**
     * Searches the files from last to first, so entries in later files take precedence. The first
     * file yielding a complete location wins.
     */
    private static Bundle getLocationFromCfgXml(final List<File> fileLists, final String targetXmlTag,
                                                final String targetPackageName, final String targetClassName) {
        Bundle locationBundle = new Bundle();
        if (fileLists == null || fileLists.size() == 0) {
            Logger.err(TAG, "getLocationFromCfgXml fileLists is null or size = 0.");
            locationBundle.putBoolean(RESULT, false);
            return locationBundle;
        }
        Logger.info(TAG, "getLocationFromCfgXml fileLists = " + fileLists.toString());
        for (int curFileIndex = fileLists.size() - 1; curFileIndex >= 0; curFileIndex--) {
            File curFile = fileLists.get(curFileIndex);
            XmlItemInfo xmlItemInfo = getLocationFromSpecificCfgXml(curFile, targetXmlTag,
                    targetPackageName, targetClassName);
            // A match with any empty coordinate is treated as not found, and the search moves on
            // to the next earlier file.
            if (isXmlItemInfoVaild(xmlItemInfo)) {
                locationBundle.putBoolean(RESULT, true);
                locationBundle.putString("screenId", xmlItemInfo.getScreen());
                locationBundle.putString("x", xmlItemInfo.getX());
                locationBundle.putString("y", xmlItemInfo.getY());
                locationBundle.putString("spanX", xmlItemInfo.getSpanX());
                locationBundle.putString("spanY", xmlItemInfo.getSpanY());
                Logger.info(TAG, "getLocationFromCfgXml "
                        + "item location info " + locationBundle + " is found in file = " + curFile.getPath());
                return locationBundle;
            }
        }
        // Reached when no file has a complete match for this package and class.
        locationBundle.putBoolean(RESULT, false);
        return locationBundle;
    }

    /**
     * True only when the info exists and all five location fields are non-empty. Package, class
     * and container are not checked here.
     */
    private static boolean isXmlItemInfoVaild(final XmlItemInfo xmlItemInfo) {
        return (xmlItemInfo != null)
                && !TextUtils.isEmpty(xmlItemInfo.getScreen())
                && !TextUtils.isEmpty(xmlItemInfo.getX())
                && !TextUtils.isEmpty(xmlItemInfo.getY())
                && !TextUtils.isEmpty(xmlItemInfo.getSpanX())
                && !TextUtils.isEmpty(xmlItemInfo.getSpanY());
    }

    /**
     * Parses one file. Any failure (missing file, bad XML or another exception) is logged and
     * yields null, which the caller treats as no match.
     */
    private static XmlItemInfo getLocationFromSpecificCfgXml(final File xmlFile,
                                                             final String targetXmlTag,
                                                             final String targetPackageName,
                                                             final String targetClassName) {
        InputStream fileInputStream = null;
        XmlItemInfo xmlItemInfo = null;
        XmlPullParser cfgAppsParser = null;
        try {
            fileInputStream = new FileInputStream(xmlFile);
            cfgAppsParser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the document itself.
            cfgAppsParser.setInput(fileInputStream, null);
            xmlItemInfo = parseXmlItemInfo(cfgAppsParser, targetXmlTag,
                    targetPackageName, targetClassName);
        } catch (FileNotFoundException fe) {
            Logger.err(TAG, "getLocationFromSpecificCfgXml failed for file not found.");
        } catch (XmlPullParserException xe) {
            Logger.err(TAG, "getLocationFromSpecificCfgXml failed for xml parse.");
        } catch (Exception e) {
            Logger.err(TAG, "getLocationFromSpecificCfgXml failed for some exception.");
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                // Clearing the input releases the parser's reference to the closed stream. A
                // parser that is an `XmlResourceParser` is left alone.
                if (cfgAppsParser != null && !XmlResourceParser.class.isInstance(cfgAppsParser)) {
                    cfgAppsParser.setInput(null);
                }
            } catch (XmlPullParserException xe) {
                Logger.err(TAG, "getLocationFromSpecificCfgXml close failed for xml parse.");
            } catch (Exception e) {
                Logger.err(TAG, "getLocationFromSpecificCfgXml close failed for some error.");
            }
        }
        return xmlItemInfo;
    }

    /**
     * Scans elements below the parser's starting depth and returns the first element that has the
     * target tag, the target package and class, and a container attribute of "-100". Returns null
     * if none matches or parsing fails.
     */
    private static XmlItemInfo parseXmlItemInfo(final XmlPullParser cfgAppsParser, final String targetXmlTag,
                                                final String targetPackageName, final String targetClassName) {
        XmlItemInfo xmlItemInfo = null;
        try {
            // The attribute set reads from the parser's current event, so the lookups below see
            // the element at the current START_TAG.
            AttributeSet attributes = Xml.asAttributeSet(cfgAppsParser);
            int depth = cfgAppsParser.getDepth();
            int type = 0;
            // Stops at the END_TAG that closes the starting depth, or at the end of the document.
            // At the initial depth of 0 this covers the whole file.
            while (((type = cfgAppsParser.next()) != XmlPullParser.END_TAG
                    || cfgAppsParser.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG
                        || !targetXmlTag.equals(cfgAppsParser.getName())) {
                    continue;
                }
                String curPackageName = LauncherProvider.getAttributeValue(attributes, "packageName");
                String curClassName = LauncherProvider.getAttributeValue(attributes, "className");
                if (!targetPackageName.equals(curPackageName)
                        || !targetClassName.equals(curClassName)) {
                    continue;
                }
                String curContainer = LauncherProvider.getAttributeValue(attributes, "container");
                // An element with the right package and class but a different container is
                // skipped, and the scan continues for a later match.
                if (!String.valueOf(-100).equals(curContainer)) {
                    Logger.warn(TAG, "parseXmlItemInfo container: "
                            + curContainer + " is not equals -100, skip.");
                    continue;
                }
                String screen = LauncherProvider.getAttributeValue(attributes, "screen");
                String x = LauncherProvider.getAttributeValue(attributes, "x");
                String y = LauncherProvider.getAttributeValue(attributes, "y");
                String spanX = LauncherProvider.getAttributeValue(attributes, "spanX");
                String spanY = LauncherProvider.getAttributeValue(attributes, "spanY");
                // Coordinates are kept as raw attribute strings. Missing attributes are checked
                // later by `isXmlItemInfoVaild`.
                xmlItemInfo = new XmlItemInfo(curPackageName, curClassName, curContainer,
                        screen, x, y, spanX, spanY);
                break;
            }
        } catch (XmlPullParserException pe) {
            Logger.err(TAG, "parseXmlItemInfo failed for parse xml.");
        } catch (IOException ie) {
            Logger.err(TAG, "parseXmlItemInfo failed for io exception.");
        } catch (Exception e) {
            Logger.err(TAG, "parseXmlItemInfo failed for exception.");
        }
        return xmlItemInfo;
    }

    /**
     * Pairs launcher types 1 and 4 with each other. Any other type yields -1.
     */
    private static int getAnotherLauncherType(final int curLauncherType) {
        int anotherLauncherType;
        switch (curLauncherType) {
        case 1:
            anotherLauncherType = 4;
            break;

        case 4:
            anotherLauncherType = 1;
            break;

        default:
            anotherLauncherType = -1;
            break;
        }
        return anotherLauncherType;
    }

    /**
     * Maps item type 0 to "favorite" elements and 4 to "appwidget" elements. Anything else yields
     * the "error" sentinel, which `getLocation` rejects.
     */
    private static String getXmlTagByItemType(final int itemType) {
        String xmlTag;
        switch (itemType) {
        case 0:
            xmlTag = "favorite";
            break;

        case 4:
            xmlTag = "appwidget";
            break;

        default:
            xmlTag = "error";
        }
        return xmlTag;
    }
}
