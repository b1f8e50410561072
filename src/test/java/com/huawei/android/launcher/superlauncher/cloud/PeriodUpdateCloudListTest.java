/*
 * Feeds a hand-written third_app_filter.xml to PeriodUpdateCloudList and checks which entries
 * survive. The file goes under thirdappfilter/ in a temporary folder, and HwCfgFilePolicy.sCfgDirs
 * is pointed at that folder so the config lookup finds it. tearDown clears the field again. After
 * onInit the test waits for the list to fill, then checks both the super-device list and the
 * orientation adjustments.
 */
package com.huawei.android.launcher.superlauncher.cloud;

import static org.junit.Assert.assertEquals;

import com.huawei.android.launcher.communication.entry.CloudSuperLauncherType;
import com.huawei.android.launcher.superlauncher.entity.OrientationAdjustment;
import com.huawei.cust.HwCfgFilePolicy;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The super-device app lists come from the downloaded (COTA) third_app_filter.xml: only the
 * super_launcher feature counts, known lists keep entries that name a package, and orientation
 * adjustments keep entries with numeric version and index.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodUpdateCloudListTest {
    /**
     * Traced through the parser: the whitelist under feature "other" is skipped, the whitelist
     * entry with an empty package is dropped, unknown_list is dropped, and the orientation entry
     * with version "x" is dropped. That leaves one list entry (com.example.nav) and one adjustment
     * (com.example.video, version 2).
     */
    private static final String XML = "<config>"
        + "<feature name=\"other\"><functions><function name=\"azlayout_app_white_list_for_car\">"
        + "<enable package=\"com.example.ignored\"/></function></functions></feature>"
        + "<feature name=\"super_launcher\"><functions>"
        + "<function name=\"azlayout_app_white_list_for_car\">"
        + "<enable package=\"com.example.nav\" options=\"1\"/><enable package=\"\" options=\"1\"/></function>"
        + "<function name=\"unknown_list\"><enable package=\"com.example.other\"/></function>"
        + "<function name=\"orientation_adjustment\">"
        + "<enable package=\"com.example.video\" version=\"2\" index=\"0\" element=\"landscape\" options=\"0\"/>"
        + "<enable package=\"com.example.bad\" version=\"x\" index=\"0\" element=\"landscape\"/></function>"
        + "</functions></feature></config>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Cleared so that later tests do not keep pointing at this test's temporary folder.
        HwCfgFilePolicy.sCfgDirs = null;
    }

    @Test
    public void cotaFileFillsTheSuperLauncherLists() throws Exception {
        File file = new File(folder.getRoot(), "thirdappfilter/third_app_filter.xml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), XML.getBytes(StandardCharsets.UTF_8));
        HwCfgFilePolicy.sCfgDirs = new String[] {folder.getRoot().getPath()};
        PeriodUpdateCloudList cloudList = PeriodUpdateCloudList.getInstance();

        cloudList.onInit(RuntimeEnvironment.getApplication());
        // The lists may fill after onInit returns, so the loop polls every 20 ms until the list is
        // non-empty or the deadline passes. On a timeout the size check below fails instead of the
        // test hanging.
        long deadline = System.currentTimeMillis() + com.huawei.android.launcher.HomeSettles.DEADLINE_MS;
        while (cloudList.getCloudSuperLauncherList().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }

        List<CloudSuperLauncherType> lists = cloudList.getCloudSuperLauncherList();
        assertEquals(1, lists.size());
        assertEquals(new CloudSuperLauncherType("azlayout_app_white_list_for_car", "com.example.nav", "1"),
            lists.get(0));
        List<OrientationAdjustment> adjustments = cloudList.getOrientationAdjustments();
        assertEquals(1, adjustments.size());
        assertEquals("com.example.video", adjustments.get(0).getPackageName());
        assertEquals(2, adjustments.get(0).getVersion());
    }
}
