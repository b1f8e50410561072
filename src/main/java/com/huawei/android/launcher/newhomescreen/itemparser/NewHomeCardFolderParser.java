/*
 * Turns a card-folder element from a home-screen layout XML into a folder row in the favorites
 * table for the given screen type, then fills that folder from the element's nested favorite
 * elements. addNewHomeItem first builds the folder's column values from the element's attributes.
 * It then inserts them under a freshly generated id and keeps that id in mContainerId, and the
 * child pass uses that id as the container for every favorite it adds. After the children, backup
 * apps top the folder up to a per-device count. The insert must come before the child pass,
 * because the children need the folder's new id.
 */
package com.huawei.android.launcher.newhomescreen.itemparser;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.exception.LauncherDataException;
import com.huawei.android.launcher.newhomescreen.newscreen.ChangeHomeScreenLoader;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenUtil;
import com.huawei.android.launcher.utils.Logger;

import java.io.IOException;
import java.util.Locale;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * add new home item Card Folder.
 */
public class NewHomeCardFolderParser extends NewHomeItemParser {
    private static final String TAG = "NewHomeCardFolderParser";
    /**
     * Id of the folder row most recently inserted by this instance; -1 until insertToDb runs, and
     * overwritten on every later insert.
     */
    protected long mContainerId = -1L;

    /**
     * add new home item Card Folder.
     *
     * @param localdb current asset db
     * @param databaseHelper database helper
     * @param context Launcher
     * @param otaScreenLoader change home screen loader
     */
    public NewHomeCardFolderParser(SQLiteDatabase localdb, DatabaseHelper databaseHelper, Context context,
                                    ChangeHomeScreenLoader otaScreenLoader) {
        super(localdb, databaseHelper, context, otaScreenLoader);
    }

    @Override
    public boolean addNewHomeItem(XmlPullParser xmlPullParser, int screenType) {
        if (xmlPullParser == null) {
            return false;
        }
        AttributeSet attribute = Xml.asAttributeSet(xmlPullParser);
        Optional<ContentValues> valuesContainer = generateDbValues(attribute);
        if (!valuesContainer.isPresent()) {
            Logger.warn(TAG, "addNewHomeItem db values generate failed");
            return false;
        }

        ContentValues folderValue = valuesContainer.get();
        // A failed insert stops here, so no children are parsed for a folder that has no row.
        if (!insertToDb(screenType, mDb, folderValue)) {
            Logger.warn(TAG, "addNewHomeItem insert to db failed");
            return false;
        }

        return addNewHomeFolderItems(xmlPullParser, screenType, mContainerId);
    }

    /**
     * used to add favorite items in folder.
     *
     * @param xmlPullParser the parser to read favorite
     * @param screenType current screenType
     * @param containerId the folder container
     * @return true if insert to database or false
     */
    private boolean addNewHomeFolderItems(XmlPullParser xmlPullParser, int screenType, long containerId) {
        // Depth of the folder's start tag; the loop reads until the END_TAG that brings the parser
        // back to this depth, so it reads only this element's children.
        int depth = xmlPullParser.getDepth();
        int rank = 0;
        boolean searchWordTag = false;
        NewHomeFavoriteParser favoriteParser = new NewHomeFavoriteParser(mDb, mDatabaseHelper, mContext,
            mOtaScreenLoader);
        try {
            int type;
            // Nested end tags arrive at a greater depth and so do not end the loop.
            while ((type = xmlPullParser.next()) != XmlPullParser.END_TAG
                || xmlPullParser.getDepth() > depth) {
                if (type == XmlPullParser.START_TAG && TextUtils.equals("favorite",
                    xmlPullParser.getName())) {
                    // Rank grows only for favorites that were actually added, so ranks stay
                    // contiguous: if the second of three favorites fails, the third gets rank 1.
                    boolean addTag = favoriteParser.addNewHomeItemInFolder(xmlPullParser, screenType, containerId, rank);
                    // The result becomes true once any favorite is added and stays true even if
                    // later ones fail.
                    searchWordTag = addTag || searchWordTag;
                    if (addTag) {
                        rank++;
                    }
                }
            }
        } catch (XmlPullParserException pullParserException) {
            // A parse error only stops reading children; the backup fill below still runs with the
            // rank reached so far.
            Logger.err(TAG, "addNewHomeFolderItems occurs pullParserException");
        } catch (IOException exception) {
            Logger.err(TAG, "addNewHomeFolderItems occurs IOException");
        }

        // Example: a phone folder with 2 added favorites needs 1 backup app, which is placed
        // starting at rank 2.
        int backupAppNum = getBackupAppNum(rank);
        favoriteParser.addBackupAppInFolder(containerId, backupAppNum, rank, screenType);
        Logger.info(TAG, String.format(Locale.ENGLISH, "addNewHomeFolderItems folderIndex:%d, backupNum:%d",
            rank, backupAppNum));
        // Only parsed favorites decide the result; backup apps added above do not change it.
        return searchWordTag;
    }

    /**
     * Returns how many items are still needed to reach 3, or 4 on a pad; a folder already at or
     * past that count gets 0.
     */
    private int getBackupAppNum(int existNum) {
        int maxNumber = 3;
        if (Utilities.isPad()) {
            maxNumber = 4;
        }
        if (existNum > maxNumber) {
            return 0;
        }
        return maxNumber - existNum;
    }

    /**
     * Throws rather than returning false when there is no helper. On success the generated id is
     * both the row's _id and mContainerId, and any row id other than -1 counts as inserted.
     */
    private boolean insertToDb(int screenType, SQLiteDatabase db, ContentValues values) {
        if (mDatabaseHelper == null) {
            throw new LauncherDataException("NewHomeCardFolderParser dbInsertAndCheck databaseHelper is null.");
        }
        mContainerId = mDatabaseHelper.generateNewId(screenType);
        values.put("_id", mContainerId);
        Logger.dbg(TAG, "insert db values:" + values);
        long rowId = DatabaseUtils.dbInsertAndCheck(db,
            mDatabaseHelper.getFavoriteTableName(screenType), null, values);
        return rowId != -1L;
    }

    /**
     * The result is always present. The title is built by the helper from the element's title
     * attribute, the span is copied straight from the attributes, and the position is parsed
     * against the loader's screen id with container -100.
     */
    private Optional<ContentValues> generateDbValues(AttributeSet attribute) {
        ContentValues values = new ContentValues();
        String originalTitle = mDatabaseHelper.getTitle(attribute);
        values.put("title", mDatabaseHelper.createOriginalFolderTitle(attribute, originalTitle));
        values.put("itemType", 10);
        values.put("spanX", LauncherProvider.getAttributeValue(attribute,
            "spanX"));
        values.put("spanY", LauncherProvider.getAttributeValue(attribute,
            "spanY"));
        int screenId = mOtaScreenLoader.getOtaNewHomeScreenId();
        NewHomeScreenUtil.parsePosition(attribute, values, screenId, -100L);
        return Optional.of(values);
    }
}
