package com.huawei.android.launcher.newsimpleui;

import static org.junit.Assert.assertEquals;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.android.launcher.DockHomeTest;
import com.huawei.android.launcher.HomeSettles;
import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherConstants;
import com.huawei.android.launcher.PadHomeTest;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * X3: with the new simple home enabled, NewSimpleLauncher (a 3 x 3 grid) starts from the preset in
 * simple_favorites3x3; every app of the device shows, the dock's whole.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = {StartRunner.ResolvingLauncherApps.class, HomeUser.Shortcuts.class},
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewSimpleHomeTest {
    @Test
    public void newSimpleHomeShowsThePresetOnItsThreeColumns() {
        HwLauncher home = HomeUser.start(NewSimpleHomeTest::switchToNewSimple);
        HomeSettles.settle(home);
        // The preset's "Tools" folder lies at x=3, beyond the three columns: it is left out, and its
        // apps come as the other installed apps do, after the preset's.
        assertEquals("Page 1\n"
                + "  (0,0) Camera\n"
                + "  (1,0) Gallery\n"
                + "  (2,0) Settings\n"
                + "  (0,1) Music\n"
                + "Page 2\n"
                + "  (0,0) Email\n"
                + "  (1,0) Browser\n"
                + "  (2,0) Calculator\n"
                + "  (0,1) Files\n"
                + "  (1,1) Recorder\n"
                + "Dock\n"
                + "  (0) Phone\n"
                + "  (1) Contacts\n"
                + "  (2) Messaging\n", StartRunner.describe(home));
        // The dock holds its icons: each shows whole on the screen.
        android.view.ViewGroup dock = home.getHotseat().getLayout().getShortcutsAndWidgets();
        for (int i = 0; i < dock.getChildCount(); i++) {
            com.huawei.android.launcher.BubbleTextView icon = (com.huawei.android.launcher.BubbleTextView) dock.getChildAt(i);
            android.graphics.Rect shown = new android.graphics.Rect();
            icon.getGlobalVisibleRect(shown);
            org.junit.Assert.assertTrue(icon.getTag() + " shows " + shown, shown.height() >= icon.getPaddingTop() + icon.getIconSize());
        }
        // D2: Settings held on Contacts' picture, a third of it above its centre, makes a folder on the full
        // dock.
        int[] from = HomeUser.centre(home, HomeUser.icon(home, "Settings"));
        HomeUser.longPress(home, from);
        int third = ((com.huawei.android.launcher.BubbleTextView) DockHomeTest.dockIcon(home.getHotseat().getLayout(),
                "Contacts")).getIconSize() / 3;
        PadHomeTest.heldOnTheIcon(home, from, "Contacts", -third);
        org.junit.Assert.assertTrue(StartRunner.describe(home), StartRunner.describe(home)
                .endsWith("Dock\n  (0) Phone\n  (1) folder \"Folder 1\": Contacts, Settings\n  (2) Messaging\n"));
    }

    /** The system's switch to the new simple home: its activity enabled, the standard home's disabled. */
    public static void switchToNewSimple() {
        PackageManager pm = ((Context) ActivityThread.currentActivityThread().getSystemContext()).getPackageManager();
        pm.setComponentEnabledSetting(LauncherConstants.NEWSIMPLEHOME_COMPONENT,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(LauncherConstants.UNIHOME_COMPONENT,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
