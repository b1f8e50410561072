/*
 * Feeds an inline favorites document to WisdomFillFormManager's private parser through reflection,
 * then reads the static default fill-form list it fills. The test checks that both abilityform
 * elements under the default tag are kept, in file order.
 */
package com.huawei.android.launcher.wisdomlayout;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import com.huawei.android.launcher.wisdomlayout.layout.FillFormInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The fill-form file: every abilityform of a type tag is kept, written with or without whitespace between tags.
 */
@RunWith(RobolectricTestRunner.class)
public class WisdomFillFormManagerTest {
    @Test
    public void everyFormOfATypeIsKeptWithoutWhitespaceBetweenTags() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // No whitespace separates the tags, so the parser meets each element's start tag directly,
        // with no text events in between.
        parser.setInput(new StringReader("<favorites><default><abilityform packageName=\"com.a\"/>"
                + "<abilityform packageName=\"com.b\"/></default></favorites>"));
        // The method is private and is looked up with its exact parameter type,
        // XmlPullParser.class.
        Method parse = WisdomFillFormManager.class.getDeclaredMethod("parseAndSaveFillFormCardData",
                XmlPullParser.class);
        parse.setAccessible(true);
        // Invoked on the singleton; the parsed cards land in the list that the static getter below
        // returns.
        parse.invoke(WisdomFillFormManager.getInstance(), parser);

        List<String> packages = new ArrayList<>();
        for (FillFormInfo info : WisdomFillFormManager.getDefaultFillFormInfoList()) {
            packages.add(info.getPackageName());
        }
        // Both packages are expected, in the order they appear in the XML.
        assertEquals(List.of("com.a", "com.b"), packages);
    }
}
