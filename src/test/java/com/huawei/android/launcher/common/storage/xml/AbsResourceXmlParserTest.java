package com.huawei.android.launcher.common.storage.xml;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Xml;

import com.huawei.android.launcher.common.ui.component.celllayout.model.BasicCellLayoutInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * A layout configuration XML sets each value through the setter its entry names, converted by the
 * entry's tag; a bad value or an unknown setter leaves the layout as it was and parsing goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class AbsResourceXmlParserTest {
    /** Routes every entry to one layout, as the cast workspace's layout parser does. */
    private static class LayoutParser extends AbsResourceXmlParser<BasicCellLayoutInfo> {
        private final BasicCellLayoutInfo mLayout;

        LayoutParser(Context context, BasicCellLayoutInfo layout) {
            super(context);
            mLayout = layout;
        }

        @Override
        public void initInvokeMethodMap() {
        }

        @Override
        protected void setSingleResourceConfigByParser(XmlPullParser parser) {
            if (parser.getAttributeCount() <= 0) {
                return;
            }
            try {
                String method = parser.getAttributeValue(null, "method");
                setSingleResourceConfigValueWithObject(parser.getName(), method, parser.nextText().trim(), mLayout);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String getFolderName() {
            return "xml/";
        }

        @Override
        public String getXmlFileName() {
            return "layout.xml";
        }

        @Override
        public int getLocalXml() {
            return 0;
        }
    }

    @Test
    public void entriesSetValuesByTagAndBadEntriesAreSkipped() throws Exception {
        String xml = "<config>"
                + "<integer method=\"setCellNumY\">6</integer>"
                + "<dimen method=\"setCellWidth\">10dp</dimen>"
                + "<dimen method=\"setCellHeight\">7.9px</dimen>"
                + "<integer method=\"setCellNumX\">four</integer>"
                + "<integer method=\"setNoSuchValue\">3</integer>"
                + "<float method=\"setWidth\">320.5</float>"
                + "<unknown method=\"setCellNumY\">9</unknown>"
                + "</config>";
        BasicCellLayoutInfo layout = new BasicCellLayoutInfo(4, 0);
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));

        new LayoutParser(RuntimeEnvironment.getApplication(), layout).doBusinessOnParseXml(parser);

        assertEquals(6, layout.getCellNumY());
        assertEquals(20, layout.getCellWidth());
        assertEquals(7, layout.getCellHeight());
        assertEquals(4, layout.getCellNumX());
        assertEquals(320.5f, layout.getWidth(), 0f);
    }
}
