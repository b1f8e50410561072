/*
 * Feeds an inline layout XML through the cast layout parser's parse step and reads back the
 * workspace and dock layout info it fills. Entries are applied in document order, so the valid 4
 * for setCellNumX must survive the later unparsable "four" entry for the same setter.
 */
package com.huawei.android.launcher.common.storage.xml;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import com.huawei.android.launcher.castworkspace.config.CastLayoutXmlParser;
import com.huawei.android.launcher.castworkspace.data.CastCellLayoutInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * A layout configuration XML sets each value through the setter its entry names, converted by the
 * entry's tag; a bad value, an unknown setter or an unknown tag leaves the layout as it was and
 * parsing goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class AbsResourceXmlParserTest {
    @Test
    public void entriesSetValuesByTagAndBadEntriesAreSkipped() throws Exception {
        String xml = "<config>"
                + "<integer name=\"phone_layout_workspace_cell_num_x\" method=\"setCellNumX\">4</integer>"
                + "<integer name=\"phone_layout_workspace_cell_num_x\" method=\"setCellNumX\">four</integer>"
                + "<integer name=\"phone_layout_workspace_no_such\" method=\"setNoSuchValue\">3</integer>"
                + "<unknown name=\"phone_layout_workspace_cell_num_y\" method=\"setCellNumY\">9</unknown>"
                + "<dimen name=\"phone_layout_workspace_cell_height\" method=\"setCellHeight\">7.9px</dimen>"
                + "<float name=\"phone_layout_dock_width\" method=\"setWidth\">320.5</float>"
                + "</config>";
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Built on the Robolectric application; its config instance holds the layout objects the
        // entries write into.
        CastLayoutXmlParser layoutParser = new CastLayoutXmlParser(RuntimeEnvironment.getApplication());

        layoutParser.doBusinessOnParseXml(parser);

        CastCellLayoutInfo workspace = layoutParser.getConfigInstance().getWorkspaceLayoutInfo();
        assertEquals(4, workspace.getCellNumX());
        // Zero, because the only cellNumY entry sits under an unknown tag and nothing set it.
        assertEquals(0, workspace.getCellNumY());
        // The dimen 7.9px arrives as 7, the fraction dropped on the way to an int.
        assertEquals(7, workspace.getCellHeight());
        // A delta of zero works because 320.5 is exact in float.
        assertEquals(320.5f, layoutParser.getConfigInstance().getDockLayoutInfo().getWidth(), 0f);
    }
}
