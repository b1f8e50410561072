package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** O1: a tap on an app icon of the started home starts that app's activity, then tells TrustSpace. */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenAppHomeTest {
    @Test
    public void tapOnAnIconStartsItsApp() {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        PackageInfo trustSpace = new PackageInfo();
        trustSpace.packageName = "com.huawei.trustspace";
        trustSpace.applicationInfo = new ApplicationInfo();
        trustSpace.applicationInfo.packageName = trustSpace.packageName;
        shadowOf(((Context) ActivityThread.currentActivityThread().getSystemContext()).getPackageManager())
                .installPackage(trustSpace);
        android.os.Trace.setAppTracingAllowed(false);
        HwLauncher home = StartRunner.startHome();
        // The host's clock starts at boot: let the user look at the home a moment before the tap (a
        // tap within the double-tap time of the clock's zero is dropped as a second tap).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeUser.tapInWindow(HomeUser.icon(home, "Gallery"));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull("no activity started", started);
        assertEquals(new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity"),
                started.getComponent());
        // TrustSpace hears of the start half a second later, off the main thread.
        Intent notice = null;
        long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS;
        while (notice == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            java.util.concurrent.locks.LockSupport.parkNanos(40_000_000L);
            notice = shadowOf(home).getNextStartedService();
        }
        assertNotNull("TrustSpace not told", notice);
        assertEquals("com.huawei.launcher.action.LAUNCHER_APP_STARTUP", notice.getAction());
        assertEquals("com.android.gallery3d", notice.getStringExtra("packageName"));
    }
}
