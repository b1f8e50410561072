package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A5: the device manager (MDM) sends RefreshLauncherLayoutReceiver the places of apps (refreshType
 * 3); the home is laid out again with them. A refresh of an unknown type changes nothing.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefreshLayoutHomeTest {
    @Test
    public void mdmLayoutRefreshMovesTheAppsAndAnUnknownTypeIsIgnored() {
        HwLauncher home = HomeUser.start();
        String before = StartRunner.describe(home);
        ComponentName receiver = new ComponentName(home, "com.huawei.launcher.cust.RefreshLauncherLayoutReceiver");

        home.sendBroadcast(new Intent().setComponent(receiver).putExtra("refreshType", 9));
        HomeSettles.settle(home);
        assertEquals(before, StartRunner.describe(home));

        Bundle apps = new Bundle();
        // the dock's first place, and the second place of the lowest row of the pages; a bad place is left out
        apps.putParcelable("com.android.email/com.android.email.activity.Welcome", new Point(0, 0));
        apps.putParcelable("com.android.browser/com.android.browser.BrowserActivity", new Point(1, 1));
        apps.putParcelable("com.android.music/com.android.music.MusicBrowserActivity", new Point(7, 0));
        home.sendBroadcast(new Intent().setComponent(receiver).putExtra("refreshType", 3)
                .putExtra("homeScreenApps", apps));
        HomeSettles.settle(home);
        // Phone gives up its dock place and moves to the first free cell.
        assertEquals("Page 1\n"
                + "  (0,0) Camera\n"
                + "  (1,0) Gallery\n"
                + "  (2,0) Settings\n"
                + "  (3,0) folder \"Tools\": Calculator, Files, Recorder\n"
                + "  (0,1) Music\n"
                + "  (1,3) Browser\n"
                + "Page 2\n"
                + "Page 3\n"
                + "Page 4\n"
                + "  (0,0) Phone\n"
                + "Dock\n"
                + "  (0) Email\n"
                + "  (1) Contacts\n"
                + "  (2) Messaging\n", StartRunner.describe(home));
    }
}
