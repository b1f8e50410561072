package com.huawei.android.launcher.newsimpleui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherConstants;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.locks.LockSupport;

/**
 * X3: with the new simple home enabled, NewSimpleLauncher (a 3 x 3 grid) starts from the preset in
 * simple_favorites3x3; every app of the device shows, the dock's whole.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class, qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewSimpleHomeTest {
    @Test
    public void newSimpleHomeShowsThePresetOnItsThreeColumns() {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        switchToNewSimple();
        NewSimpleLauncher home = Robolectric.buildActivity(NewSimpleLauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + com.huawei.android.launcher.HomeSettles.DEADLINE_MS;
        do {
            main.idle();
            LockSupport.parkNanos(10_000_000L);
        } while (!(home.isFinishBindItem() && !home.getModel().isLoaderTaskRunning()
                && shadowOf(LauncherModel.getWorkerLooper()).isIdle() && main.isIdle())
                && System.currentTimeMillis() < end);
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
        // The dock holds its icons: each shows whole on the screen (the dock was 16 px tall at the window's edge).
        android.view.ViewGroup dock = home.getHotseat().getLayout().getShortcutsAndWidgets();
        for (int i = 0; i < dock.getChildCount(); i++) {
            com.huawei.android.launcher.BubbleTextView icon = (com.huawei.android.launcher.BubbleTextView) dock.getChildAt(i);
            android.graphics.Rect shown = new android.graphics.Rect();
            icon.getGlobalVisibleRect(shown);
            org.junit.Assert.assertTrue(icon.getTag() + " shows " + shown, shown.height() >= icon.getPaddingTop() + icon.getIconSize());
        }
    }

    /** The system's switch to the new simple home: its activity enabled, the standard home's disabled. */
    static void switchToNewSimple() {
        PackageManager pm = ((Context) ActivityThread.currentActivityThread().getSystemContext()).getPackageManager();
        pm.setComponentEnabledSetting(LauncherConstants.NEWSIMPLEHOME_COMPONENT,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(LauncherConstants.UNIHOME_COMPONENT,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
