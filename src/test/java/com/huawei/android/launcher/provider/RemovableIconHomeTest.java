package com.huawei.android.launcher.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.UserManager;

import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.StartRunner;
import com.huawei.cust.HwCfgFilePolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowUserManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.locks.LockSupport;

/**
 * R3: a preinstalled app that the customisation lists as removable starts without its icon on the
 * home; another app reads its state, recovers the icon and removes it again through
 * RemovableIconProvider.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemovableIconHomeTest {
    private static final Uri AUTHORITY = Uri.parse("content://com.huawei.android.launcher.removable_icon");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anotherAppRemovesAndRecoversAPreinstalledIcon() throws Exception {
        // The product supports removable icons, and the customisation lists Email as removable.
        ShadowSystemProperties.override("hw_mc.launcher.appicon_removable", "true");
        File config = new File(folder.getRoot(), "xml/hw_launcher_app_compliance_config.xml");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("<config><system_app_icon_removable version=\"1\">"
                + "<package name=\"com.android.email\" removable=\"1\"/>"
                + "</system_app_icon_removable></config>").getBytes(StandardCharsets.UTF_8));
        HwCfgFilePolicy.sCfgDirs = new String[] {folder.getRoot().getPath()};
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        HwLauncher home = StartRunner.startHome();
        ContentResolver resolver = home.getContentResolver();
        Bundle email = new Bundle();
        email.putString("package", "com.android.email");

        // On a fresh device a removable preinstalled app starts without its icon.
        Bundle state = resolver.call(AUTHORITY, "queryAppIconState", null, email);
        assertEquals(0, state.getInt("result_code"));
        assertTrue(state.getBoolean("icon_state"));
        assertFalse(StartRunner.describe(home), StartRunner.describe(home).contains("Email"));
        // the user unlocks the phone, as before any other app runs; Email's icon is recovered and comes back to the home
        shadowOf(home.getSystemService(UserManager.class))
                .setUserState(Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        home.sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED));
        settle();
        assertEquals(0, resolver.call(AUTHORITY, "recoverAppIcon", null, email).getInt("result_code"));
        settle();
        assertFalse(resolver.call(AUTHORITY, "queryAppIconState", null, email).getBoolean("icon_state"));
        assertTrue(StartRunner.describe(home), StartRunner.describe(home).contains("  (1,1) Email\nPage 2\n"));

        assertEquals(0, resolver.call(AUTHORITY, "removeAppIcon", null, email).getInt("result_code"));
        settle();
        assertTrue(resolver.call(AUTHORITY, "queryAppIconState", null, email).getBoolean("icon_state"));
    }

    /** Runs the model's worker and the main looper until both are idle. */
    private static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + com.huawei.android.launcher.HomeSettles.DEADLINE_MS;
        do {
            main.idle();
            LockSupport.parkNanos(20_000_000L);
        } while (!(shadowOf(LauncherModel.getWorkerLooper()).isIdle() && main.isIdle())
                && System.currentTimeMillis() < end);
        main.idle();
    }
}
