/*
 * Fallback parser that rejects every element and ignores any op value given to it.
 */
package com.huawei.android.launcher.presetlayout;

import org.xmlpull.v1.XmlPullParser;

/**
 * dummy xml parser
 *
 */
class DummyParser implements IXmlParser {
    @Override
    public boolean parse(XmlPullParser xmlPullParser) {
        return false;
    }

    @Override
    public void setOpDiff(String opDiff) {
    }
}
