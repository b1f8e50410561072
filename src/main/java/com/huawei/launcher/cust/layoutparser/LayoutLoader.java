/*
 * Loads a launcher layout XML file and inserts its items into the favorites table. Every start tag
 * under the root is sent, by tag name, to a TagParser taken from getLayoutElementsMap, and each
 * parser that returns a positive row id adds one to the count. The single mValues object is shared
 * by all parsers and is cleared before each element. The constructor registers the loader with its
 * DatabaseParam, which isParamValid requires. In this class getLayoutElementsMap throws, so a
 * working loader must override it.
 */
package com.huawei.launcher.cust.layoutparser;

import android.content.ContentValues;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.utils.HideApiManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.layoutparser.parser.TagParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML layout loader core
 *
 */
public class LayoutLoader {
    /**
     * LOG tag
     */
    public static final String TAG = "LayoutLoader ";

    /**
     * 写数据库值的对象
     */
    protected ContentValues mValues;

    /**
     * 数据库对象
     */
    protected final DatabaseParam mDatabaseParam;

    /**
     * 支持differentApp的解析配置
     */
    private final List<String> mSupportDiffOpList;

    public LayoutLoader(DatabaseParam databaseParam) {
        mDatabaseParam = databaseParam;
        mValues = new ContentValues();
        if (mDatabaseParam != null) {
            mDatabaseParam.setLayoutLoader(this);
        }
        String addStr = "add";
        String addToHeadStr = "addtohead";
        String clearStr = "clear";
        String deleteStr = "delete";
        String insertStr = "insert";
        String insertIntoStr = "insertinto";
        String modifyStr = "modify";
        String replaceStr = "replace";
        // A list of the operation keywords add, addtohead, clear, delete, insert, insertinto,
        // modify and replace.
        mSupportDiffOpList = new ArrayList<>(Arrays.asList(addStr, addToHeadStr, clearStr, deleteStr, insertStr,
                insertIntoStr, modifyStr, replaceStr));
    }

    /**
     * 加载xml布局
     *
     * @param myFile xml files to parse
     * @return counts of successfully inserted items.
     */
    public int loadLayout(File myFile) {
        // Returns 0 without opening the file when the file is null or the parameters fail
        // isParamValid.
        if ((myFile == null) || (mDatabaseParam == null) || (!mDatabaseParam.isParamValid())) {
            return 0;
        }
        XmlPullParser parser = null;
        int added = 0;
        try (InputStream myStream = new FileInputStream(myFile)) {
            parser = Xml.newPullParser();
            // A null encoding lets the pull parser detect the encoding from the document.
            parser.setInput(myStream, null);
            added = loadLayout(parser);
        } catch (XmlPullParserException | IOException exception) {
            Logger.err(TAG, "loadLayout meet some exception.");
        } finally {
            try {
                // Detaches the input from the parser; XmlResourceParser instances are left
                // untouched.
                if ((parser != null) && !(parser instanceof XmlResourceParser)) {
                    parser.setInput(null);
                }
            } catch (XmlPullParserException exception1) {
                Logger.err(TAG, "loadLayout final meet error.");
            }
        }
        return added;
    }

    /**
     * 加载网格布局
     *
     * @param parser parser handle
     * @return counts of successfully inserted items.
     * @throws XmlPullParserException parse error
     * @throws IOException read error
     */
    private int loadLayout(XmlPullParser parser) throws XmlPullParserException, IOException {
        Logger.info(TAG, "loadLayout begin.");
        AttributeSet attrs = Xml.asAttributeSet(parser);
        String layout = "favorites";
        HideApiManager.beginDocument(parser, layout);
        // The root's depth bounds the loop, which stops at the root's matching end tag or at the
        // end of the document. Nested start tags are dispatched too.
        int depth = parser.getDepth();
        Map<String, TagParser> elemTagParseMap = getLayoutElementsMap();
        int type = parser.next();
        int added = 0;
        while (((type != XmlPullParser.END_TAG) || (parser.getDepth() > depth))
                && (type != XmlPullParser.END_DOCUMENT)) {
            if (type != XmlPullParser.START_TAG) {
                type = parser.next();
                continue;
            }
            added += parseAndAdd(parser, attrs, elemTagParseMap);
            type = parser.next();
        }
        return added;
    }

    /**
     * 解析具体的xml内容
     *
     * @param parser parser handle
     * @param attrs attribute handle
     * @param elemTagParserMap parser set
     * @return succeed increase
     */
    protected int parseAndAdd(XmlPullParser parser, AttributeSet attrs, Map<String, TagParser> elemTagParserMap) {
        if ((parser == null) || (attrs == null) || (elemTagParserMap == null)) {
            return 0;
        }
        // Cleared so that keys written for the previous element do not carry over into this one.
        mValues.clear();
        TagParser tagParser = elemTagParserMap.get(parser.getName());
        if (tagParser == null) {
            Logger.err(TAG, "Ignoring unknown element tag: " + parser.getName());
            return 0;
        }
        long id = tagParser.parseAndAdd(parser, attrs, mValues);
        // A positive id counts as one insert; 0 or -1 (a rejected element) counts as none.
        return (id > 0) ? 1 : 0;
    }

    /**
     * 获取数据库名称与解析器之间的映射关系，应由外部相关桌面提供支持
     *
     * @return parse map
     */
    public Map<String, TagParser> getLayoutElementsMap() {
        // This base version always throws, so loadLayout works only in a subclass that supplies
        // the tag-to-parser map.
        throw new NullPointerException();
    }
}
