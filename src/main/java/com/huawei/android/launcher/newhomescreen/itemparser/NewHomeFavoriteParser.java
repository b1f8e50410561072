/*
 * Places one app entry from the layout XML into a favorites table, either by moving the app's
 * existing row or by inserting a new one, with an app from the loader's reserve as a fallback. The
 * public entry points set mContainer and mIndexInFolder, turn the parser into an AttributeSet and
 * hand off to the private addNewHomeItem. That method sends type 4 to the insert-only path and
 * type 1 to the path that tries a move first. Both paths end in parsePosition, which reads the two
 * shared fields, so those fields must be set before each item is placed.
 */
package com.huawei.android.launcher.newhomescreen.itemparser;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.newhomescreen.DatabaseItemInfo;
import com.huawei.android.launcher.newhomescreen.newscreen.ChangeHomeScreenLoader;
import com.huawei.android.launcher.newhomescreen.util.NewHomeDbUtil;
import com.huawei.android.launcher.newhomescreen.util.NewHomeRearrangeUtil;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenUtil;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageChangedUtil;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.util.Locale;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;

/*
 * parse favoriteInfo
 */
public class NewHomeFavoriteParser extends NewHomeItemParser {
    private static final String TAG = "NewHomeFavoriteParser";

    /**
     * Values above zero mean "inside a folder" and switch placement to the folder grid and turn
     * off the reserve fallback. Only the folder entry points set a folder id, and the top-level
     * entry point resets it before parsing.
     */
    private long mContainer = -100L;

    private int mIndexInFolder = 0; // position of the next item inside a folder

    public NewHomeFavoriteParser(SQLiteDatabase db, DatabaseHelper databaseHelper, Context context,
            ChangeHomeScreenLoader otaScreenLoader) {
        super(db, databaseHelper, context, otaScreenLoader);
    }

    @Override
    public boolean addNewHomeItem(XmlPullParser parser, int launcherType) {
        if (parser == null) {
            Logger.err(TAG, "addNewHomeItem failed for parser null");
            return false;
        }
        mContainer = -100L;
        mIndexInFolder = 0;
        AttributeSet attrs = Xml.asAttributeSet(parser);
        return addNewHomeItem(launcherType, attrs);
    }

    private boolean addNewHomeItem(int launcherType, AttributeSet attrs) {
        // Both attributes are required, and a missing one returns false before any database work.
        // Launcher types other than 1 and 4 also end in false.
        String packageName = LauncherProvider.getAttributeValue(attrs, "packageName");
        String className = LauncherProvider.getAttributeValue(attrs, "className");
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            Logger.err(TAG, "addNewHomeItem failed for lack param.");
            return false;
        }
        ComponentName componentName = new ComponentName(packageName, className);
        if (launcherType == 4) {
            // if apk in drawer not installed, fall back to a reserve app
            return addFavoriteForDrawer(attrs, componentName, launcherType);
        } else if (launcherType == 1) {
            // if apk in homescreen not installed, fall back to a reserve app
            return addFavoriteForUnihome(attrs, componentName, launcherType);
        }
        return false;
    }

    /**
     * 解析在文件夹内的item
     */
    public boolean addNewHomeItemInFolder(XmlPullParser parser, int launcherType, long containerId,
            int indexInFolder) {
        // The slot index is stored as given and never advanced on this path, so the caller must
        // pass the next free folder slot for each item.
        if (parser == null) {
            Logger.err(TAG, "addNewHomeItem failed for parser null");
            return false;
        }
        mContainer = containerId;
        mIndexInFolder = indexInFolder;
        AttributeSet attrs = Xml.asAttributeSet(parser);
        return addNewHomeItem(launcherType, attrs);
    }

    /**
     * 用reserve里的App填充文件夹，从startIndex开始放num个
     */
    public void addBackupAppInFolder(long containerId, int num, int startIndex, int launcherType) {
        // Only types 1 and 4 are handled. Any other type returns before the fields are touched.
        if (launcherType != 1 && launcherType != 4) {
            return;
        }
        mContainer = containerId;
        mIndexInFolder = startIndex;
        String tableName = mDatabaseHelper.getFavoriteTableName(launcherType);
        // The loop stops early once the reserve yields nothing, so fewer than num apps may be
        // placed. The index advances whether or not each add succeeded.
        for (int index = 0; index < num; index++) {
            Optional<ComponentName> componentName = mOtaScreenLoader.getReserveApp();
            if (!componentName.isPresent()) {
                return;
            }
            if (launcherType == 1) {
                // attrs is null here. With a positive containerId, parsePosition takes the cell
                // from mIndexInFolder and does not read attrs.
                moveIconsToNewHome(null, componentName.get(), tableName);
            } else {
                addIcon(null, componentName.get(), launcherType);
            }
            mIndexInFolder++;
        }
    }

    /**
     * The declared app is tried only if it is installed. If it is missing or the move fails, a
     * top-level item retries once with a reserve app at the same XML position, while a folder item
     * returns false.
     */
    private boolean addFavoriteForUnihome(AttributeSet attrs, ComponentName componentName, int favoriteType) {
        String packageName = componentName.getPackageName();
        String tableName = mDatabaseHelper.getFavoriteTableName(favoriteType);
        if (PackageManagerHelper.isApkInstalled(mContext, packageName)) {
            if (moveIconsToNewHome(attrs, componentName, tableName)) {
                return true;
            }
        }

        if (mContainer > 0L) {
            return false;
        }

        Optional<ComponentName> componentNameOperation = mOtaScreenLoader.getReserveApp();
        if (!componentNameOperation.isPresent()) {
            return false;
        }
        return moveIconsToNewHome(attrs, componentNameOperation.get(), tableName);
    }

    /**
     * Follows the same order as the type-1 path, but each attempt inserts a new row through
     * addIcon instead of moving an existing one.
     */
    private boolean addFavoriteForDrawer(AttributeSet attrs, ComponentName componentName, int favoriteType) {
        String packageName = componentName.getPackageName();
        if (PackageManagerHelper.isApkInstalled(mContext, packageName)) {
            if (addIcon(attrs, componentName, favoriteType)) {
                return true;
            }
        }

        if (mContainer > 0L) {
            // 在文件夹里时不从reserve里取app
            return false;
        }

        Optional<ComponentName> componentNameOperation = mOtaScreenLoader.getReserveApp();
        if (!componentNameOperation.isPresent()) {
            return false;
        }
        return addIcon(attrs, componentNameOperation.get(), favoriteType);
    }

    private boolean moveIconsToNewHome(AttributeSet attrs, ComponentName componentName, String tableName) {
        // Looks for an existing row for the declared package. If there is none and this is not an
        // OTA run, the package name is translated and looked up again; for example, if "a.b" is
        // not found and translates to "c.d", the second lookup uses "c.d".
        Optional<DatabaseItemInfo> favoriteInfo = NewHomeDbUtil.getItemInfoByPackageName(mDb, tableName,
                componentName.getPackageName(), 0);
        String transPackage = componentName.getPackageName();
        if (!favoriteInfo.isPresent() && !mIsFromOta) {
            transPackage = PackageChangedUtil.getInstance(mContext).packageNameTranslate(componentName.getPackageName(),
                    false);
        }
        // When the first lookup found a row, or during OTA, transPackage still equals the original
        // name and no second query runs.
        if (!TextUtils.equals(transPackage, componentName.getPackageName())) {
            favoriteInfo =
                    NewHomeDbUtil.getItemInfoByPackageName(mDb, tableName, transPackage, 0);
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "moveIconsToNewHome package:%s, transPackage:%s, favoriteInfo:%s",
                componentName.getPackageName(), transPackage, favoriteInfo));
        // No row under either name means the icon is inserted fresh, except during OTA, where
        // addUnihomeIcon returns false.
        if (!favoriteInfo.isPresent()) {
            // 新桌面不存在该图标
            return addUnihomeIcon(attrs, componentName);
        }
        // Rows on the dock are left where they are, and the item counts as not placed.
        if (NewHomeDbUtil.isIconOnDock(mDb, tableName, transPackage)) {
            Logger.info(TAG, "moveIconsToNewHome favoriteInfo in dock");
            return false;
        }
        ContentValues values = new ContentValues();
        // The values hold only what parsePosition puts in them, so the update changes placement
        // and keeps the rest of the row.
        parsePosition(values, attrs);
        long rows =
                DatabaseUtils.dbUpdateById(mDb, tableName, favoriteInfo.get().getOccupiedItem().getId(), values);
        if (rows <= 0) {
            Logger.err(TAG, "moveIconsToNewHome move failed");
            return false;
        }
        // Runs only after a successful update and receives the item info read before the update.
        NewHomeRearrangeUtil.checkRearrangeForIconRemove(mDb, favoriteInfo.get(), tableName);
        return true;
    }

    private boolean addUnihomeIcon(AttributeSet attrs, ComponentName componentName) {
        // During OTA a missing row yields false instead of an insert. Otherwise the icon is
        // inserted as type 1.
        if (mIsFromOta) {
            return false;
        }
        return addIcon(attrs, componentName, 1);
    }

    private void parsePosition(ContentValues values, AttributeSet attrs) {
        // Example with a 3-by-3 folder grid: pageSize is 9, and index 10 gives screenId 10/9 = 1,
        // cellX 10%3 = 1 and cellY (10-9)/3 = 0. A cellXmax of zero would throw
        // ArithmeticException.
        if (mContainer > 0L) {
            // inside a folder: derive page and cell from the running index
            int cellXmax = DeviceResourceManager.getDeviceResource(mContext).getFolderCellMaxX();
            int cellYmax = DeviceResourceManager.getDeviceResource(mContext).getFolderCellMaxY();
            int pageSize = cellXmax * cellYmax;
            int screenId = mIndexInFolder / pageSize;
            int cellX = mIndexInFolder % cellXmax;
            int cellY = (mIndexInFolder - (pageSize * screenId)) / cellXmax;

            NewHomeScreenUtil.parsePosition(values, String.valueOf(cellX), String.valueOf(cellY), screenId, mContainer);
        } else {
            // Outside a folder, the cell comes from the XML attributes and the screen comes from
            // the loader's OTA screen id.
            NewHomeScreenUtil.parsePosition(attrs, values, mOtaScreenLoader.getOtaNewHomeScreenId(), mContainer);
        }
    }

    private boolean addIcon(AttributeSet attrs, ComponentName componentName, int favoriteType) {
        // Type 4 uses the drawer value builder and every other type the other builder. An empty
        // result aborts with false, and success requires a positive insert result.
        ContentValues values = null;
        if (favoriteType == 4) {
            values = NewHomeScreenUtil.wrapDrawerIconValues(mDb, mDatabaseHelper, componentName,
                    favoriteType).orElse(null);
        } else {
            values = NewHomeScreenUtil.wrapUnihomeIconValues(mDb, mDatabaseHelper, componentName,
                    favoriteType).orElse(null);
        }
        if (values == null) {
            return false;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH, "addIcon package:%s", componentName.getPackageName()));
        parsePosition(values, attrs);
        String tableName = mDatabaseHelper.getFavoriteTableName(favoriteType);
        long ret = DatabaseUtils.dbInsertAndCheck(mDb, tableName, null, values);
        return ret > 0;
    }
}
