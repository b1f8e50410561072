package com.huawei.android.launcher.newhomescreen.itemparser;

import org.xmlpull.v1.XmlPullParser;

/**
 * new home item parser interface.
 */
public interface INewHomeParser {
    /**
     * Adds the item read by the parser.
     *
     * @param xmlPullParser the xml read parser.
     * @param screenType the current screenType
     * @return true if add item or false
     */
    default boolean addNewHomeItem(XmlPullParser xmlPullParser, int screenType) {
        // Default adds nothing and reports failure, so only implementations that override this
        // insert items.
        return false;
    }
}
