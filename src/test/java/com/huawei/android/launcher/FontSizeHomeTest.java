package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Trace;
import android.widget.TextView;

import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.systemcontext.UserSwitchManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * H1/L2: the system's font size set to 1.3, then 1.45, then 1.3 again while the home runs: the home is made again
 * and its page's and folder's labels take the new size each time. The
 * drawer home's pages the same.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontSizeHomeTest {
    /**
     * Host gap: Robolectric keeps the process's singletons from one test to the next but forgets the receivers
     * they registered (on a device a new process starts); the user-switch follower's receiver is let go.
     */
    @Before
    public void newProcess() {
        ReflectionHelpers.setField(UserSwitchManager.getInstance(), "mUserSwitchReceiver", null);
    }

    @Test
    public void aFontSizeChangeReachesTheLabels() throws Exception {
        Trace.setAppTracingAllowed(false);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        labelsFollowTheFontSize();
    }

    @Test
    public void aFontSizeChangeReachesTheDrawerHomesLabels() throws Exception {
        Trace.setAppTracingAllowed(false);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        PackageManager pm = ((Context) ActivityThread.currentActivityThread().getSystemContext()).getPackageManager();
        pm.setComponentEnabledSetting(LauncherConstants.DRAWERHOME_COMPONENT,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(LauncherConstants.UNIHOME_COMPONENT,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        labelsFollowTheFontSize();
    }

    private static void labelsFollowTheFontSize() throws Exception {
        Intent start = StartRunner.homeIntent();
        ActivityController<? extends HwLauncher> controller =
                Robolectric.buildActivity(StartRunner.homeActivity(start), start).setup();
        HomeSettles.settle(controller.get());
        float atStart = ((TextView) HomeUser.icon(controller.get(), "Camera")).getTextSize();
        float[] scales = {1.3f, 1.45f, 1.3f};
        float[] sizes = new float[scales.length];
        for (int i = 0; i < scales.length; i++) {
            HwLauncher before = controller.get();
            Configuration changed = new Configuration(before.getResources().getConfiguration());
            changed.fontScale = scales[i];
            controller.configurationChange(changed);
            // host gap: the system shows the activity it made again (Robolectric leaves its window unattached)
            controller.visible();
            HomeSettles.settle(controller.get());
            HwLauncher home = controller.get();
            assertNotSame(before, home);
            HomeUser.frames(home, 500);
            TextView camera = (TextView) HomeUser.icon(home, "Camera");
            sizes[i] = camera.getTextSize();
            assertEquals(sizes[i], ((FolderIcon) HomeUser.icon(home, "Tools")).getFolderName().getTextSize(), 0.01f);
            // the label drawn whole in its cell
            assertTrue(camera.getLayout().getLineWidth(0) <= camera.getWidth());
            if (i == 1) {
                PopupHomeTest.shot(home, "/tmp/i119-h1-" + home.getClass().getSimpleName() + ".png");
            }
        }
        String seen = atStart + " -> " + java.util.Arrays.toString(sizes);
        System.out.println("font sizes " + seen + " sp12 " + LayoutUtil.spToPx(controller.get(), 12f));
        assertTrue(seen, sizes[0] > atStart && sizes[1] > sizes[0]);
        assertEquals(seen, sizes[0], sizes[2], 0.01f);
    }
}
