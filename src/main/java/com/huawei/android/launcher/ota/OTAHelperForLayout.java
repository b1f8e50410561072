/*
 * Adds extra desktop icons and folders from a customization XML once after a system version
 * change. updateAddtionLayout gates the work on a changed build version and a changed file digest,
 * then read parses the file with a pull parser and hands each qualifying tag to executeAppLayout
 * or executeFolderLayout. Both place items through findOrAddSpace, which scans screens from
 * mFromScreenId onward and may append a screen, advancing mFromScreenId so later items continue
 * there. mTableName and mFromScreenId are set at the start of each load and shared by every
 * placement and insert that follows.
 */
package com.huawei.android.launcher.ota;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.CustomizedXmlPath;
import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.HideApiManager;
import com.huawei.android.launcher.utils.JLogUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.launcher.cust.LauncherCustProvider;
import com.huawei.android.os.BuildEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OTAHelperForLayout {
    private static final String TAG = "OTAHelperForLayout";

    /**
     * Favorites table for the launcher type being loaded, set in loadFavoritesFromAdditionXml
     * before any lookup or insert uses it.
     */
    private String mTableName;

    /**
     * Screen id where the search for free cells starts; -1 makes findOrAddSpace append a new
     * screen instead of searching.
     */
    private int mFromScreenId;

    private boolean mIsRtl;

    private DatabaseHelper mDatabaseHelper;

    private Context mContext;

    private SQLiteDatabase mDb;

    /**
     * All reads and writes go through the given database and helper; the helper also tracks the
     * highest screen id.
     */
    public OTAHelperForLayout(DatabaseHelper dbH, Context context, SQLiteDatabase db) {
        mDatabaseHelper = dbH;
        mContext = context;
        mDb = db;
    }

    /**
     * Two gates must both pass: the build version differs from the stored one, and the XML path is
     * non-empty with a changed digest under its own preference key.
     */
    public void updateAddtionLayout() {
        Logger.ii(TAG, " updateAddtionLayout begin");
        if (!isOTAReboot()) {
            Logger.ii(TAG, " isOTAReboot version no changed");
            return;
        }
        JLogUtil.logCpu(6, "updateAddtionLayout");
        String xmlPath = getAdditionXmlPath();
        if (!TextUtils.isEmpty(xmlPath) && OtaUtil.isDigestChanged(mContext, xmlPath, "layout_digest_sp_key")) {
            read(xmlPath);
            Logger.ii(TAG, " updateAddtionLayout end");
        } else {
            Logger.ii(TAG, " digest not changed");
        }
    }

    /**
     * Compares the stored version with the current display build string, ignoring case, and on a
     * mismatch saves the new one before returning true. The version is therefore saved before any
     * XML is read, so a second call on the same build returns false whatever the read did.
     */
    private boolean isOTAReboot() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                "launcher_flag", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            String oldVer = sharedPreferences.getString(
                    "ota_version_sp_key", "");
            String currentVer = BuildEx.DISPLAY;
            if (!oldVer.equalsIgnoreCase(currentVer)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("ota_version_sp_key", currentVer);
                editor.apply();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty string when no config file is found or the lookup throws, which makes
     * updateAddtionLayout skip the read.
     */
    private String getAdditionXmlPath() {
        String additionFilePathStr = "";
        try {
            File additionxml = CustomizedXmlPath.getCfgFile(
                    "xml/hw_launcher_addition_workspace.xml", 0);
            if (additionxml != null) {
                additionFilePathStr = additionxml.getPath();
            }
        } catch (NoClassDefFoundError ncdfe) {
            Logger.err(
                    "OTAHelperForLayoutNoClassDefFoundError, get cota xml with getCfgFile failed, use the default.");
        } catch (Exception e) {
            Logger.err(
                    "OTAHelperForLayoutException, get cota xml with getCfgFile failed, use the default.");
        }
        Logger.info(TAG, "additionFilePathStr:" + additionFilePathStr);
        return additionFilePathStr;
    }

    /**
     * Parse and database errors are only logged. The finally block closes the stream and detaches
     * the parser input, except for a resource parser, so the file handle is released on every
     * path.
     */
    private void read(String path) {
        XmlPullParser parser = null;
        InputStream input = null;
        try {
            input = new FileInputStream(path);
            parser = Xml.newPullParser();
            parser.setInput(input, null);
            loadFavoritesFromAdditionXml(parser, 1);
        } catch (RuntimeException e) {
            Logger.err("OTAHelperForLayout checkNewAppToLauncher throw RuntimeException");
        } catch (Exception e) {
            Logger.err("OTAHelperForLayout checkNewAppToLauncher throw Exception");
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Logger.err("OTAHelperForLayoutException:" + e.getMessage());
                }
            }

            try {
                if (parser != null && !XmlResourceParser.class.isInstance(parser)) {
                    parser.setInput(null);
                }
            } catch (XmlPullParserException e) {
                Logger.err("OTAHelperForLayoutException:" + e.getMessage());
            }
        }
    }

    /**
     * Picks the screen just after the default one as the start point. Example: screens [10, 11,
     * 12] with default index 0 gives 0 < 2, so the start is screen 11. With default index 2, 2 < 2
     * fails and the start is -1, so the first placement appends a new screen.
     */
    private void initStartScreenId(int launcherType) {
        Logger.ii(TAG, " initStartScreenId begin");
        int defaultScreen = Settings.getDefaultDesktopLayoutCell("DESKTOP_DEFAULT");
        mIsRtl = RtlUtil.isRtl(mContext.getResources());
        List<Long> allScreenId = DatabaseHelper.dbGetAllScreenId(mDb, "workspace_screens", launcherType);
        Logger.ii(TAG, " initStartScreenId mIsRtl = " + mIsRtl + "; defaultScreenId = " + defaultScreen);
        if (defaultScreen < (allScreenId.size() - 1)) {
            Logger.ii(TAG, " initStartScreenId defaultScreenId in queue allScreenId.size() = " + allScreenId.size());
            mFromScreenId = allScreenId.get(defaultScreen + 1).intValue();
        } else {
            mFromScreenId = -1;
        }
        Logger.ii(TAG, " initStartScreenId end mFromScreenId = " + mFromScreenId);
    }

    /**
     * Walks the children of the favorites element until the end tag at the starting depth. Only
     * start tags whose op attribute is "addinspace" are acted on. attrs is a live view of the
     * parser, so it always reflects the current tag, and one ContentValues is reused because each
     * insert helper clears it first.
     */
    private void loadFavoritesFromAdditionXml(XmlPullParser parser, int launcherType) {
        Logger.ii(TAG, " loadFavoritesFromAdditionXml begin");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        mTableName = mDatabaseHelper.getFavoriteTableName(launcherType);
        initStartScreenId(launcherType);
        try {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            HideApiManager.beginDocument(parser, "favorites");
            ContentValues values = new ContentValues();
            final PackageManager pm = mContext.getPackageManager();
            final int depth = parser.getDepth();
            int type = parser.next();
            while ((type != XmlPullParser.END_TAG || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    type = parser.next();
                    continue;
                }
                String op = LauncherProvider.getAttributeValue(attrs, "op");
                if (!"addinspace".equals(op)) {
                    type = parser.next();
                    continue;
                }
                String name = parser.getName();
                if ("favorite".equals(name)) {
                    executeAppLayout(intent, pm, values, attrs, launcherType);
                } else if ("folder".equals(name)) {
                    executeFolderLayout(parser, intent, pm, attrs, values, launcherType);
                }
                type = parser.next();
            }
        } catch (XmlPullParserException | NumberFormatException | IOException e) {
            Logger.err(TAG + "Got exception parsing favorites.", e);
        }
    }

    /**
     * Skips the entry when its launcher activity does not resolve or an icon with the same
     * component already exists in the table, so repeated runs do not duplicate icons.
     */
    private void executeAppLayout(Intent intent, PackageManager pm,
                                  ContentValues values, AttributeSet attrs, int launcherType) {
        Logger.ii(TAG, " loadFavoritesFromAdditionXml TAG_FAVORITE begin");
        String pkgName = LauncherProvider.getAttributeValue(attrs, "packageName");
        String className = LauncherProvider.getAttributeValue(attrs, "className");
        if (!isAppInstalled(pm, pkgName, className)) {
            Logger.ii(TAG, " app not installed packageName = " + pkgName + "; className = " + className);
            return;
        }
        intent.setComponent(new ComponentName(pkgName, className));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (DatabaseUtils.dbIsIconExists(mDb, mTableName, intent, null, false)) {
            Logger.ii(TAG, " icon db has existed");
            return;
        }
        Logger.ii(TAG, " findSpace begin");
        int screen = mFromScreenId;
        // When a screen is appended here, findOrAddSpace also moves mFromScreenId to it for later
        // entries.
        int[] space = findOrAddSpace(mDb, -100, screen);
        Logger.ii(TAG, " findSpace end position = " + space[0] + "; " + space[1] + "; screen = " + space[2]);
        // Both coordinates stay -1 only when no free cell was found and no screen could be added.
        if (space[0] == -1 && space[1] == -1) {
            Logger.ii(TAG, " reach the maxium screen, no need to add screen");
            return;
        }
        Logger.ii(TAG, " insertAppToDb begin");
        insertAppToDb(mDb, values, attrs, pm, intent, launcherType, space);
        Logger.ii(TAG, " insertAppToDb end");
    }

    /**
     * Refuses when one more screen would reach the workspace maximum. Example: maximum 9 with 8
     * screens gives 9 >= 9, so it returns -1. The new screen gets rank max + 1, and the helper's
     * highest screen id is advanced only after the insert succeeds.
     */
    private int addNewScreen(int launcherType) {
        List<Long> allScreenIds = DatabaseHelper.dbGetAllScreenId(mDb, "workspace_screens", launcherType);
        if (allScreenIds.size() + 1 >= GridPagedWorkspace.getMaxScreen()) {
            return -1;
        }
        long maxRank = DatabaseUtils.dbGetMaxScreenRank(mDb, launcherType);
        long newScreenId = mDatabaseHelper.generateNewScreenId();
        Logger.info(TAG, "add a new screen and newScreenId = " + newScreenId);
        ContentValues values = new ContentValues();
        values.put("_id", String.valueOf(newScreenId));
        values.put("screenRank", maxRank + 1);
        values.put("launcherType", launcherType);
        long insertResult = DatabaseUtils.dbInsertAndCheck(mDb, "workspace_screens", null, values);
        if (insertResult < 0) {
            return -1;
        }
        mDatabaseHelper.updateMaxScreenId(newScreenId);
        return (int) newScreenId;
    }

    /**
     * Deletes one workspace_screens row inside a transaction; database errors are logged, not
     * thrown.
     */
    private void removeNewScreen(long screenIdlong) {
        Logger.ii(TAG, " removeNewScreen screenId = " + screenIdlong);
        if (mDb == null) {
            return;
        }
        try (SQLiteTransaction transaction = new SQLiteTransaction(mDb)) {
            transaction.getSqLiteDatabase().delete("workspace_screens", "_id = ?",
                    new String[]{String.valueOf(screenIdlong)});
            transaction.commit();
        } catch (SQLiteException e) {
            Logger.err(TAG, "removeNewScreen. Database error.");
        }
    }

    /**
     * A title with no matching folder (id -1) creates a folder at a free cell and parses its child
     * entries into it. Otherwise the new entries join the existing folder and all items, old
     * first, are laid out again.
     */
    private void executeFolderLayout(XmlPullParser parser, Intent intent,
                                     PackageManager pm, AttributeSet attrs, ContentValues values, int launcherType)
            throws IOException, XmlPullParserException {
        Logger.ii(TAG, "TAG_FOLDER begin");
        String title = LauncherProvider.getAttributeValue(attrs, "title");
        long folderId = DatabaseUtils.dbGetIdByFolderTitle(mDb, mTableName, title);
        Logger.ii(TAG, String.format(Locale.ENGLISH, "TAG_FOLDER folderId %d", folderId));
        ArrayList<Long> newFolderItems = new ArrayList<>(16);
        final int depth = parser.getDepth();
        // Saved before findOrAddSpace, which changes mFromScreenId when it appends a screen;
        // updateMaxScreenId compares the two to detect that.
        int oldFromScreenId = mFromScreenId;
        if (folderId == -1) {
            long oldMaxScreenId = mDatabaseHelper.getMaxScreenId();
            int[] position = findOrAddSpace(mDb, -100, mFromScreenId);
            Logger.ii(TAG,
                    String.format(Locale.ENGLISH, " TAG_FOLDER position %d; %d, screen = %d", position[0], position[1], position[2]));
            String originalTitle = mDatabaseHelper.getTitle(attrs);
            String originTitle = mDatabaseHelper.createOriginalFolderTitle(attrs, originalTitle);
            folderId = insertFolderToDb(mDb, values, originTitle, launcherType, position);
            mDatabaseHelper.parserAppFormXml(mDb, parser, launcherType, intent, values, pm, attrs, folderId,
                    newFolderItems, depth);
            Logger.ii(TAG, String.format(Locale.ENGLISH, "newFolderItems.size() = %d", newFolderItems.size()));
            // Must run before updateMaxScreenId: it deletes a folder that got at most one item,
            // and only then can an emptied new screen be dropped.
            updateFolderItems(values, launcherType, folderId, newFolderItems, position);
            updateMaxScreenId(newFolderItems, oldFromScreenId, oldMaxScreenId, position);
        } else {
            Logger.ii(TAG, "add the app icon inside the older folder");
            ArrayList<Long> oldFolderItems = mDatabaseHelper.getItemsByFolderId(folderId, launcherType,
                    "screen asc,cellY asc, cellX asc");
            mDatabaseHelper.parserAppFormXml(mDb, parser, launcherType, intent, values, pm, attrs, folderId,
                    newFolderItems, depth);
            oldFolderItems.addAll(newFolderItems);
            LauncherCustProvider.updateFolderItemsPos(mContext, mDb, mTableName, oldFolderItems);
        }
    }

    /**
     * When the folder got no items and placing it appended a screen, that screen is deleted and
     * the helper's highest screen id is restored. Example: start screen 11, the folder lands on
     * new screen 14, no child resolves, so 14 is removed and the saved id is written back.
     */
    private void updateMaxScreenId(ArrayList<Long> newFolderItems, int oldFromScreenId, long oldMaxScreenId,
                                   int[] position) {
        if (newFolderItems.size() == 0) {
            Logger.ii(TAG, String.format(Locale.ENGLISH,
                    "check need to remove screen oldFromScreenId = %d; mFromScreenId = %d", oldFromScreenId,
                    mFromScreenId));
            if (oldFromScreenId != mFromScreenId) {
                removeNewScreen(position[2]);
                mDatabaseHelper.updateMaxScreenId(oldMaxScreenId);
            }
        }
    }

    /**
     * With 0 or 1 new items the folder row is deleted. With exactly 1, that item moves to the
     * folder's former cell on the desktop, so the entry still appears. With 2 or more, item
     * positions inside the folder are recomputed.
     */
    private void updateFolderItems(ContentValues values, int launcherType,
                                   long folderId, ArrayList<Long> newFolderItems, int[] position) {
        if (newFolderItems.size() <= 1) {
            LauncherProvider.deleteId(mDb, folderId, launcherType);
        } else {
            LauncherCustProvider.updateFolderItemsPos(mContext, mDb, mTableName, newFolderItems);
        }
        if (newFolderItems.size() == 1) {
            updateIconOutofFolder(mDb, values, position, newFolderItems.get(0));
        }
    }

    /**
     * True when at least one activity matches a launcher intent for the exact package and class; a
     * null or empty result counts as not installed.
     */
    private boolean isAppInstalled(PackageManager pm, String pkgName, String className) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(pkgName, className);
        List<ResolveInfo> matches = LauncherPackageManager.queryIntentActivities(intent, pm, PackageManager.GET_META_DATA);
        return !(matches == null || matches.size() == 0);
    }

    // Returns {cellX, cellY, screen}; cellX and cellY stay -1 when no screen can be added.
    private int[] findOrAddSpace(SQLiteDatabase db, final int container, int screen) {
        final int[] spaceXY = new int[]{-1, -1, screen};
        if (screen == -1) {
            int newScreenId = addNewScreen(1);
            if (newScreenId == -1) {
                Logger.ii(TAG, " got the maxium screen size ");
                return spaceXY;
            }
            mFromScreenId = newScreenId;
            return new int[]{0, 0, newScreenId};
        }
        // Grid size, screen list and any appended screen all use launcher type 1, whatever type
        // the caller loads.
        int[] cellNumXY = CellNumCalculator.getInstance(mContext).getCellNumXY(1);
        int cellCountX = cellNumXY[0];
        int cellCountY = cellNumXY[1];
        int containerCapacity = cellCountY * cellCountX;
        // Result is a linear cell index on the screen; a value at or past the capacity means the
        // screen has no room.
        int xy = DatabaseUtils.dbGetNextSpaceBehind(db, mTableName, cellCountX, cellCountY,
                String.valueOf(container), String.valueOf(screen));
        List<Long> allScreenId = DatabaseHelper.dbGetAllScreenId(mDb, "workspace_screens", 1);
        long size = allScreenId.size();
        // getScreenIndexByScreen returns 0 for an unknown id, so the scan then resumes from the
        // second screen in list order.
        int idx = getScreenIndexByScreen(screen, allScreenId) + 1;
        while ((xy >= containerCapacity) && (idx < size)) {
            screen = allScreenId.get(idx).intValue();
            xy = DatabaseUtils.dbGetNextSpaceBehind(db, mTableName, cellCountX, cellCountY,
                    String.valueOf(container), String.valueOf(screen));
            idx++;
        }
        // Every remaining screen is full, so a new screen is appended and the item takes its first
        // cell.
        if (xy >= containerCapacity) {
            Logger.err(TAG, " findSpace() --- no enough room, return.");
            int newScreenId = addNewScreen(1);
            if (newScreenId == -1) {
                Logger.ii(TAG, " got the maxium screen size ");
                return spaceXY;
            }
            mFromScreenId = newScreenId;
            return new int[]{0, 0, newScreenId};
        }
        // Row-major split of the index. Example: a 4 x 5 grid has capacity 20; index 13 gives
        // cellX 13 % 4 = 1 and cellY 13 / 4 = 3.
        spaceXY[0] = xy % cellCountX;
        spaceXY[1] = xy / cellCountX;
        spaceXY[2] = screen;
        return spaceXY;
    }

    /**
     * Sets the container to -100, the same container findOrAddSpace searches, plus the screen and
     * cell from findOrAddSpace. The helper then fills in the rest from the XML attributes and
     * inserts the row.
     */
    private void insertAppToDb(SQLiteDatabase db, ContentValues values,
                               AttributeSet attrs, PackageManager pm, Intent intent, int launcherType, int[] position) {
        values.clear();
        values.put("container", -100);
        values.put("screen", position[2]);
        values.put("cellX", position[0]);
        values.put("cellY", position[1]);
        mDatabaseHelper.addAppShortcut(db, values, attrs, pm, intent, launcherType);
    }

    /**
     * Returns the id the helper assigns to the new folder row; the caller passes it to the child
     * parsing and the layout steps.
     */
    private long insertFolderToDb(SQLiteDatabase db, ContentValues values, String title, int launcherType,
                                  int[] position) {
        values.clear();
        values.put("title", title);
        values.put("container", -100);
        values.put("screen", position[2]);
        values.put("cellX", position[0]);
        values.put("cellY", position[1]);
        return mDatabaseHelper.addFolder(db, values, launcherType);
    }

    /**
     * Moves one existing item, found by its id, onto the desktop at the given cell; database
     * errors are logged inside the transaction block.
     */
    private void updateIconOutofFolder(SQLiteDatabase db, ContentValues values, int[] position, long iconoutofFolderId) {
        values.clear();
        values.put("container", -100);
        values.put("screen", position[2]);
        values.put("cellX", position[0]);
        values.put("cellY", position[1]);
        if (db == null) {
            return;
        }
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            transaction.getSqLiteDatabase().update(mTableName, values, "_id=?",
                    new String[]{String.valueOf(iconoutofFolderId)});
            transaction.commit();
        } catch (SQLException e) {
            Logger.err(TAG + " Problem while rearranging workspace items", e);
        }
    }

    /**
     * Linear search comparing the int against each Long by unboxing; an id that is not in the list
     * gives index 0.
     */
    private int getScreenIndexByScreen(int screen, List<Long> allScreenId) {
        int screenIndex = 0;
        int allScreenIdNum = allScreenId.size();
        for (int index = 0; index < allScreenIdNum; index++) {
            if (screen == allScreenId.get(index)) {
                screenIndex = index;
                break;
            }
        }
        return screenIndex;
    }
}
