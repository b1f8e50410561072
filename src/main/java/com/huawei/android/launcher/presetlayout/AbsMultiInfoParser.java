/*
 * Base for elements that create their own container row and then hold child elements. parse
 * validates, records the op, builds and inserts the container row, and only then walks the
 * children. insertToDb stores the new row's _id in mContainerId, and traverseParse hands that id,
 * mScreen and mOpDiff to each child's parser through a new LayoutInfo. parse returns true only if
 * the container row was inserted and at least one child parsed successfully.
 */
package com.huawei.android.launcher.presetlayout;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.exception.LauncherDataException;
import com.huawei.android.launcher.utils.Logger;

import java.io.IOException;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * abstract multi info attribute parser
 *
 */
abstract class AbsMultiInfoParser extends BaseXmlParser {
    private static final String TAG = "AbsMultiInfoParser ";
    /**
     * database container id
     */
    protected long mContainerId;
    /**
     * Screen index every child LayoutInfo receives; starts as the layout's screen and subclasses
     * may replace it.
     */
    protected long mScreen;

    AbsMultiInfoParser(DatabaseHelper databaseHelper, SQLiteDatabase database, LayoutInfo layoutInfo) {
        super(databaseHelper, database, layoutInfo);
        // Stays -1 until insertToDb assigns the id of the inserted container row.
        mContainerId = -1;
        mScreen = layoutInfo.getScreen();
    }

    @Override
    public boolean parse(XmlPullParser xmlPullParser) {
        if (!isInfoValid(xmlPullParser)) {
            return false;
        }

        AttributeSet attrs = Xml.asAttributeSet(xmlPullParser);
        setOpDiff(LauncherProvider.getAttributeValue(attrs, "op"));
        Optional<ContentValues> values = generateDbValues(attrs);
        if (!values.isPresent()) {
            Logger.warn(TAG, " db values generate failed");
            return false;
        }
        ContentValues contentValues = values.get();
        // The insert must come before traverseParse, because it is what sets mContainerId for the
        // children.
        if (!insertToDb(mLauncherType, mDatabase, contentValues)) {
            Logger.warn(TAG, " insert to db failed");
            return false;
        }

        if (!traverseParse(mContainerId, xmlPullParser)) {
            Logger.warn(TAG, " all child info not valid");
            return false;
        }

        return true;
    }

    /**
     * traverse parsing xml
     *
     * @param id            database container id
     * @param xmlPullParser xml parser
     * @return parse result
     */
    public boolean traverseParse(long id, XmlPullParser xmlPullParser) {
        if (xmlPullParser == null) {
            throw new LauncherDataException("AbsMultiInfoParser traverseParse parser null");
        }

        // Depth of the element whose children are walked. The loop ends at the first END_TAG at or
        // above it. Example: a container at depth 2 has a child whose end tag is at depth 3, which
        // is skipped; the container's own end tag at depth 2 stops the walk.
        int depth = xmlPullParser.getDepth();
        boolean isParseSuccess = false;
        try {
            while (true) {
                int type = xmlPullParser.next();
                if (type == XmlPullParser.END_TAG && xmlPullParser.getDepth() <= depth) {
                    break;
                }

                if (type != XmlPullParser.START_TAG) {
                    continue;
                }

                String tagName = xmlPullParser.getName();
                // Each child gets a parser chosen by its tag name, placed in container id on
                // screen mScreen.
                LayoutInfo layoutInfo = new LayoutInfo(tagName, mScreen, id, mLauncherType);
                IXmlParser parser = IXmlParser.getXmlParser(mDataBaseHelper, mDatabase, layoutInfo);
                if (parser != null) {
                    // The inherited op is set before the child parses; a child that reads its own
                    // non-empty "op" attribute replaces it.
                    parser.setOpDiff(mOpDiff);
                    boolean parseSuccess = parser.parse(xmlPullParser);
                    // Success sticks once any child succeeds; later failures don't undo it, and an
                    // element with no usable children returns false.
                    if (parseSuccess || isParseSuccess) {
                        isParseSuccess = true;
                    }
                }
            }
        } catch (XmlPullParserException e) {
            Logger.err(TAG, " occurs pullParserException");
        } catch (IOException e) {
            Logger.err(TAG, " occurs IOException");
        }

        return isParseSuccess;
    }

    /**
     * insert values into database
     *
     * @param launcherType launcher type
     * @param db           database
     * @param values       insert values
     * @return insert result
     */
    public boolean insertToDb(int launcherType, SQLiteDatabase db, ContentValues values) {
        // Missing arguments throw instead of returning false.
        if (mDataBaseHelper == null || db == null || values == null) {
            throw new LauncherDataException("AbsMultiInfoParser insertToDb param is null.");
        }
        long newId = mDataBaseHelper.generateNewId(launcherType);
        // Overwritten on every insert, so mContainerId always holds the id of the most recent row
        // this parser inserted.
        mContainerId = newId;
        values.put("_id", newId);
        Logger.dbg(TAG, "insert db values:" + values);
        return DatabaseUtils.dbInsertAndCheck(db, mDataBaseHelper.getFavoriteTableName(launcherType),
            null, values) != -1;
    }
}
