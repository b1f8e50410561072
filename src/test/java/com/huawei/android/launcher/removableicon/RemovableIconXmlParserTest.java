/*
 * Feeds RemovableIconXmlParser one XML file per temporary customisation folder by pointing the
 * static HwCfgFilePolicy.sCfgDirs at them. The parser gets a database version, and read() keeps
 * only the removable-icon section with the highest version above it. getVersion and
 * getIconInfoList then report that version and its entries. Sections at or below the database
 * version, lower sections and unparsable files add nothing. With no folders, the version is 0 and
 * the list is empty.
 */
package com.huawei.android.launcher.removableicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.cust.HwCfgFilePolicy;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The removable preinstalled-icon list (R3) read from the customisation folders.
 */
@RunWith(RobolectricTestRunner.class)
public class RemovableIconXmlParserTest {
    /**
     * Each test gets fresh folders, so files from one test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // sCfgDirs is static. Clearing it after each test keeps folders from leaking into the next
        // one.
        HwCfgFilePolicy.sCfgDirs = null;
    }

    /**
     * Writes the XML to xml/hw_launcher_app_compliance_config.xml under a new folder and returns
     * the folder path for sCfgDirs.
     */
    private String custDir(String name, String xml) throws Exception {
        File dir = folder.newFolder(name);
        File file = new File(dir, "xml/hw_launcher_app_compliance_config.xml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return dir.getPath();
    }

    /**
     * Looks up a record by package and fails the test with an AssertionError when none exists.
     */
    private static RemovableIconInfo find(List<RemovableIconInfo> list, String pkg) {
        for (RemovableIconInfo info : list) {
            if (pkg.equals(info.getPackage())) {
                return info;
            }
        }
        throw new AssertionError("no entry for " + pkg);
    }

    @Test
    public void newestSectionAboveTheDatabaseVersionWins() throws Exception {
        String base = custDir("base", "<config>"
                + "<system_app_icon_removable version=\"2\"><package name=\"old.app\" removable=\"1\"/>"
                + "</system_app_icon_removable></config>");
        String carrier = custDir("carrier", "<config>"
                + "<system_app_icon_removable version=\"5\">"
                + "<package name=\"com.a\" removable=\"1\" private=\"1\"/>"
                + "<package name=\"com.b\" removable=\"0\"/>"
                + "<override online=\"com.online\" local=\"com.local\"/>"
                + "</system_app_icon_removable>"
                + "<system_app_icon_removable version=\"4\"><package name=\"stale.app\" removable=\"1\"/>"
                + "</system_app_icon_removable></config>");
        // Base holds version 2; carrier holds versions 5 and 4, in that order in the file.
        HwCfgFilePolicy.sCfgDirs = new String[] {base, carrier};

        // Database version 1, so versions 2, 4 and 5 are all newer; only the version 5 section
        // must be used.
        RemovableIconXmlParser parser = new RemovableIconXmlParser(1);
        parser.read();

        assertEquals(5, parser.getVersion());
        List<RemovableIconInfo> list = parser.getIconInfoList();
        // Four entries: com.a and com.b, plus one entry on each side of the override. old.app and
        // stale.app are absent.
        assertEquals(4, list.size());
        // removable="1" gives flag 1, and private="1" adds 16, so com.a has 17.
        assertEquals(1 | 16, find(list, "com.a").getFlags());
        assertEquals(0, find(list, "com.b").getFlags());
        RemovableIconInfo online = find(list, "com.online");
        // The override yields a removable online entry pointing to its local package, and a local
        // entry pointing back.
        assertEquals(1, online.getFlags());
        assertEquals("com.local", online.getLocalPackage());
        assertEquals("com.online", find(list, "com.local").getOnlinePackage());
    }

    @Test
    public void sectionsNotNewerThanTheDatabaseAndBrokenFilesAreSkipped() throws Exception {
        String kept = custDir("kept", "<config><system_app_icon_removable version=\"3\">"
                + "<package name=\"com.a\" removable=\"1\"/></system_app_icon_removable></config>");
        String same = custDir("same", "<config><system_app_icon_removable version=\"2\">"
                + "<package name=\"com.b\" removable=\"1\"/></system_app_icon_removable></config>");
        // The truncated XML cannot be parsed, so although its version 9 is highest it must add
        // nothing and must not stop the read.
        String broken = custDir("broken", "<config><system_app_icon_removable version=\"9\"");
        HwCfgFilePolicy.sCfgDirs = new String[] {kept, same, broken};

        // Database version 2: the "same" section at version 2 is not newer and is skipped, leaving
        // version 3.
        RemovableIconXmlParser parser = new RemovableIconXmlParser(2);
        parser.read();

        assertEquals(3, parser.getVersion());
        List<RemovableIconInfo> list = parser.getIconInfoList();
        assertEquals(1, list.size());
        assertEquals(1, find(list, "com.a").getFlags());

        // With an empty folder list there is nothing to read, so the parser reports version 0 and
        // no entries.
        HwCfgFilePolicy.sCfgDirs = new String[0];
        RemovableIconXmlParser none = new RemovableIconXmlParser(0);
        none.read();
        assertEquals(0, none.getVersion());
        assertTrue(none.getIconInfoList().isEmpty());
    }
}
