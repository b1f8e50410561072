/*
 * Writes a hide-icons configuration into a cust directory under the app's files and points the
 * configuration-file lookup at that directory. It then checks what the singleton manager answers
 * for components, package names, a null intent, OTA lookups and device-owner mode. The lookup
 * directories are a static field shared by every test in the process, so tearDown clears it. The
 * manager is fetched only after the file and the directory list are in place.
 */
package com.huawei.android.launcher.common.manager.hideicon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.cust.HwCfgFilePolicy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Icons hidden by the preset configuration file: by component, by package, only after an OTA, and
 * shown again in device-owner mode when the entry excepts AFW users.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HideAppManagerTest.App.class)
public class HideAppManagerTest {
    /**
     * Application class the test runs under, so Robolectric starts the launcher's base application
     * code.
     */
    public static class App extends AbsBaseLauncherApplication {
    }

    /**
     * Entries in this order: com.a.Main hidden; com.a.Other hidden, then shown again by a later
     * entry; com.b hidden by package alone; com.c.Main marked include OTA; com.d.Main hidden with
     * an afw exception.
     */
    private static final String CONFIG = "<favorites xmlns:launcher="
            + "\"http://schemas.android.com/apk/res/com.huawei.android.launcher\">"
            + "<favorite launcher:packageName=\"com.a\" launcher:className=\"com.a.Main\"/>"
            + "<favorite launcher:packageName=\"com.a\" launcher:className=\"com.a.Other\"/>"
            + "<favorite launcher:packageName=\"com.a\" launcher:className=\"com.a.Other\" launcher:show=\"true\"/>"
            + "<favorite launcher:packageName=\"com.b\"/>"
            + "<favorite launcher:packageName=\"com.c\" launcher:className=\"com.c.Main\" launcher:include=\"OTA\"/>"
            + "<favorite launcher:packageName=\"com.d\" launcher:className=\"com.d.Main\" launcher:except=\"afw\"/>"
            + "</favorites>";

    @After
    public void tearDown() {
        // Clears the static directory list so a later test does not read this test's file.
        HwCfgFilePolicy.sCfgDirs = null;
    }

    @Test
    public void presetConfigHidesIconsByItsRules() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cust");
        File xml = new File(dir, "xml/hw_launcher_hide_icons_config.xml");
        // Creates cust/xml so the write below has a directory to land in.
        xml.getParentFile().mkdirs();
        Files.write(xml.toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));
        // The lookup searches only the temporary cust directory.
        HwCfgFilePolicy.sCfgDirs = new String[] {dir.getAbsolutePath()};
        HideAppManager manager = HideAppManager.getInstance();

        assertTrue(manager.isHiddenIcon(new ComponentName("com.a", "com.a.Main")));
        // A later show="true" entry undoes an earlier hide of the same component.
        assertFalse(manager.isHiddenIcon(new ComponentName("com.a", "com.a.Other")));
        // A component absent from the file is not hidden.
        assertFalse(manager.isHiddenIcon(new ComponentName("com.x", "com.x.Main")));
        // A package-only entry matches package lookups, not other components of the package.
        assertTrue(manager.isHiddenIcon("com.b"));
        assertFalse(manager.isHiddenIcon(new ComponentName("com.b", "com.b.Main")));
        // A null intent gives false rather than an exception.
        assertFalse(manager.isHiddenIcon((Intent) null));

        Intent ota = new Intent().setComponent(new ComponentName("com.c", "com.c.Main"));
        // com.c.Main carries include="OTA", so the OTA lookup hides it; com.a.Main has no OTA
        // marker, so the same lookup leaves it shown.
        assertTrue(manager.isHiddenIconInOta(ota, UserHandleCompat.myUserHandle()));
        assertFalse(manager.isHiddenIconInOta(
                new Intent().setComponent(new ComponentName("com.a", "com.a.Main")), UserHandleCompat.myUserHandle()));

        ComponentName afw = new ComponentName("com.d", "com.d.Main");
        assertTrue(manager.isHiddenIcon(afw));
        // Marks the device as managed in the secure setting, after which com.d's afw exception
        // shows it again, while com.a.Main, whose entry has no exception, stays hidden.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "isDeviceManagedByGoogle", 1);
        assertFalse(manager.isHiddenIcon(afw));
        assertTrue(manager.isHiddenIcon(new ComponentName("com.a", "com.a.Main")));
    }
}
