package com.huawei.android.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * H5: the phone first starts in safe mode: the home's database is made then, and is marked as a
 * safe-mode one, so that the home started again in safe mode keeps no backup of it as the database
 * from before safe mode.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SafeModeHomeTest {
    @Test
    public void aDatabaseMadeInSafeModeIsNotBackedUp() {
        Context system = (Context) ActivityThread.currentActivityThread().getSystemContext();
        shadowOf(system.getPackageManager()).setSafeMode(true);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().query(Uri.parse("content://com.huawei.android.launcher.settings/workspace_screens"),
                null, null, null, null).close();
        assertTrue(app.getDatabasePath("launcher.db").exists());

        // the home's process starts again, still in safe mode
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = "com.huawei.android.launcher.settings";
        new LauncherProvider().attachInfo(app, info);
        assertFalse(app.getDatabasePath("launcherbak.db").exists());
    }
}
