/*
 * Drives AddSystemShortcutsActivity under Robolectric, pointing HwCfgFilePolicy's config
 * directories at a temporary folder so the test supplies the compliance XML. The prompt names only
 * packages marked removable="1" that are installed and have a label resource. With no config file,
 * the activity finishes at once and stores 2. Agree, Later and Back each build a fresh activity,
 * and the secure setting read afterwards shows what each button wrote or left.
 */
package com.huawei.android.launcher.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.R;
import com.huawei.cust.HwCfgFilePolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * X7: the start-up guide opens the screen that names the removable system apps installed; agree
 * stores state 1, later 2, back answers 11 and stores nothing; with none to name it closes with 2.
 */
@RunWith(RobolectricTestRunner.class)
public class AddSystemShortcutsActivityTest {
    /**
     * Secure-settings key that holds the stored choice; reads pass -1 as the default, so an
     * unwritten key would show as -1.
     */
    private static final String STATE = "settings_add_system_app_icon_shortcut";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Registers a package with Robolectric's package manager, giving it only a name and a label
     * resource id; a labelRes of 0 means there is no label resource.
     */
    private static void install(String packageName, int labelRes) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.labelRes = labelRes;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void namesTheRemovableAppsAndStoresTheChoice() throws Exception {
        // sCfgDirs is static, so each test sets it before building the activity; at this point the
        // folder holds no config file.
        HwCfgFilePolicy.sCfgDirs = new String[] {folder.getRoot().getPath()};
        Activity none = Robolectric.buildActivity(AddSystemShortcutsActivity.class).setup().get();
        assertTrue("nothing to name: closed", none.isFinishing());
        assertEquals(2, Settings.Secure.getInt(none.getContentResolver(), STATE, -1));

        File config = new File(folder.getRoot(), "xml/hw_launcher_app_compliance_config.xml");
        config.getParentFile().mkdirs();
        // Four entries cover each case. notes and weather are removable and installed, fixed is
        // installed but has removable="0", and absent is removable but never installed. Only notes
        // and weather should be named.
        Files.write(config.toPath(), ("<config><system_app_icon_removable version=\"1\">"
                + "<package name=\"com.example.notes\" removable=\"1\"/>"
                + "<package name=\"com.example.weather\" removable=\"1\"/>"
                + "<package name=\"com.example.fixed\" removable=\"0\"/>"
                + "<package name=\"com.example.absent\" removable=\"1\"/>"
                + "</system_app_icon_removable></config>").getBytes(StandardCharsets.UTF_8));
        // The apps name their labels with framework strings (Robolectric gives an installed package no resources of its own).
        install("com.example.notes", android.R.string.copy);
        install("com.example.weather", android.R.string.paste);
        // fixed is installed so that its removable="0" flag, not a missing package, is what keeps
        // it out of the prompt.
        install("com.example.fixed", android.R.string.cut);

        Activity agree = Robolectric.buildActivity(AddSystemShortcutsActivity.class).setup().get();
        String text = ((TextView) agree.findViewById(R.id.copyright_content)).getText().toString();
        // Labels are joined with "and" in config order: Copy from notes, then Paste from weather.
        assertEquals("Add Copy and Paste to the home screen?", text);
        HomeUser.tapInWindow(agree.findViewById(R.id.add_system_shortcuts_agree));
        assertTrue(agree.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(agree).getResultCode());
        // Agree finishes with RESULT_OK and stores 1.
        assertEquals(1, Settings.Secure.getInt(agree.getContentResolver(), STATE, -1));

        Activity later = Robolectric.buildActivity(AddSystemShortcutsActivity.class).setup().get();
        HomeUser.tapInWindow(later.findViewById(R.id.add_system_shortcuts_later));
        // Later overwrites the stored 1 with 2.
        assertEquals(2, Settings.Secure.getInt(later.getContentResolver(), STATE, -1));

        Activity back = Robolectric.buildActivity(AddSystemShortcutsActivity.class).setup().get();
        HomeUser.tapInWindow(back.findViewById(R.id.add_system_shortcuts_back));
        assertTrue(back.isFinishing());
        // Back answers with result code 11 rather than RESULT_OK.
        assertEquals(11, shadowOf(back).getResultCode());
        // Still 2, the value Later wrote, since Back stores nothing.
        assertEquals(2, Settings.Secure.getInt(back.getContentResolver(), STATE, -1));
    }

    @Test
    public void anAppWithAPlainTextLabelIsLeftOutAndThePageStillOpens() throws Exception {
        HwCfgFilePolicy.sCfgDirs = new String[] {folder.getRoot().getPath()};
        File config = new File(folder.getRoot(), "xml/hw_launcher_app_compliance_config.xml");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("<config><system_app_icon_removable version=\"1\">"
                + "<package name=\"com.example.plain\" removable=\"1\"/>"
                + "<package name=\"com.example.notes\" removable=\"1\"/>"
                + "</system_app_icon_removable></config>").getBytes(StandardCharsets.UTF_8));
        // A label written as text in the manifest leaves labelRes 0.
        install("com.example.plain", 0);
        // notes keeps a label resource, so it is the one package expected in the prompt.
        install("com.example.notes", android.R.string.copy);

        Activity page = Robolectric.buildActivity(AddSystemShortcutsActivity.class).setup().get();
        String text = ((TextView) page.findViewById(R.id.copyright_content)).getText().toString();
        // Only Copy is named: the package whose labelRes is 0 is dropped, and the page still shows
        // its prompt.
        assertEquals("Add Copy to the home screen?", text);
    }
}
