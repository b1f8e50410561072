/*
 * Writes a carrier package list as XML into a temporary folder and points HwCfgFilePolicy's static
 * configuration folders at it. It then starts the HwCustLauncherConfigUtilsEx singleton's init and
 * waits until isInitDone reports true. Finally it checks which package names canDisableApp
 * accepts.
 */
package com.huawei.android.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/**
 * The carrier's list of apps that are disabled instead of uninstalled (U4), read from the
 * customisation folder.
 */
@RunWith(RobolectricTestRunner.class)
public class HwCustLauncherConfigUtilsExTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // sCfgDirs is static and so shared with every later test; resetting it stops them from
        // reading this deleted temporary folder.
        HwCfgFilePolicy.sCfgDirs = null;
    }

    @Test
    public void packagesOfTheCarrierListCanBeDisabled() throws Exception {
        File file = new File(folder.getRoot(), "xml/launcher_3rdparty_pkgname_whitelist.xml");
        file.getParentFile().mkdirs();
        // One package sits at the top level, one inside a group and one has no name; both named
        // ones must be accepted, so nested entries count.
        Files.write(file.toPath(), ("<list><package name=\"com.carrier.store\"/>"
                + "<group><package name=\"com.carrier.music\"/></group><package/></list>")
                .getBytes(StandardCharsets.UTF_8));
        HwCfgFilePolicy.sCfgDirs = new String[] {folder.getRoot().getPath()};

        HwCustLauncherConfigUtilsEx config = HwCustLauncherConfigUtilsEx.getInstance();
        config.init(RuntimeEnvironment.getApplication());
        // Waits at most 100 × 50 ms = 5 s; if init is still running then, the assertion below
        // fails.
        for (int i = 0; i < 100 && !config.isInitDone(); i++) {
            Thread.sleep(50);
        }

        assertTrue(config.isInitDone());
        assertTrue(config.canDisableApp("com.carrier.store"));
        assertTrue(config.canDisableApp("com.carrier.music"));
        assertFalse(config.canDisableApp("com.other.app"));
        // An empty name is not accepted, even though the list holds a package element without a
        // name.
        assertFalse(config.canDisableApp(""));
    }
}
