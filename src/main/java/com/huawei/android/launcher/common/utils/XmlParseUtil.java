package com.huawei.android.launcher.common.utils;

import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Xml parse util
 *
 */
public class XmlParseUtil {
    /**
     * recur to specified tag, and dispose to the set state.
     *
     * @param parser XmlPullParser
     * @param tag the tag specified
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static final void beginDocument(XmlPullParser parser, final String tag)
            throws XmlPullParserException, IOException {
        // A null parser or empty tag returns without moving the parser.
        if (parser == null || TextUtils.isEmpty(tag)) {
            return;
        }
        int type;
        // Skips text, comments and end tags until the first start tag, stopping at end of
        // document.
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            // Parse next until start tag found
        }

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        // Only the first start tag is checked; a different name throws rather than searching
        // further.
        if (!parser.getName().equals(tag)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", " + "expected "
                    + tag);
        }
    }
}
