package com.huawei.android.launcher.presetlayout;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.utils.Logger;

import org.xmlpull.v1.XmlPullParser;

/**
 * This interface provides methods for layout parser to implement
 *
 */
public interface IXmlParser {
    /**
     * This method is to parse xml file and insert item to db
     *
     * @param parser A parser which has been populated with input from default layout file
     * @return true is insert item to db success, otherwise false
     */
    boolean parse(XmlPullParser parser);

    /**
     * This method is to set op diff
     *
     * @param opDiff the op diff
     */
    void setOpDiff(String opDiff);

    /**
     * This method is to get corresponding parser according to layout tag
     *
     * @param helper db helper to provide access to databases
     * @param db the database to input item to db
     * @param layoutInfo the params of parser
     * @return parser for parse
     */
    static IXmlParser getXmlParser(DatabaseHelper helper, SQLiteDatabase db, LayoutInfo layoutInfo) {
        // TextUtils.isEmpty also covers a null tag, and it has to run before the switch, since
        // switching on a null String throws. With no usable tag, helper or database, a DummyParser
        // is returned, so callers never get null.
        if (TextUtils.isEmpty(layoutInfo.getLayoutTag()) || helper == null || db == null) {
            Logger.warn("not valid layout tag");
            return new DummyParser();
        }

        IXmlParser parser;
        // Tags are matched as exact, case-sensitive strings. Any tag not listed here falls through
        // to DummyParser.
        switch (layoutInfo.getLayoutTag()) {
            case "deepshortcut":
                parser = new DeepShortcutParser(helper, db, layoutInfo);
                break;
            case "abilityform":
                parser = new AbilityFormParser(helper, db, layoutInfo);
                break;
            case "formstack":
                parser = new FormStackParser(helper, db, layoutInfo);
                break;
            case "systemshortcut":
                parser = new SystemShortcutParser(helper, db, layoutInfo);
                break;
            case "formcombination":
                parser = new FormCombinationParser(helper, db, layoutInfo);
                break;
            case "addscreen":
                parser = new AddScreenOperationParser(helper, db, layoutInfo);
                break;
            default:
                parser = new DummyParser();
                break;
        }
        return parser;
    }
}
