package com.huawei.android.launcher.productive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * PC1: a PC display comes, the system binds PcHomeService with its id, and the PC home (PcHomeLauncher)
 * starts on that display. PC2: its desktop shows the phone's preset layout, loaded into the PC data on
 * the PC grid. PC4: a tap on a desktop icon opens the app. PC7: the dock is sized for the PC display
 * (a 1920 x 1080 monitor), and a tap on its icon opens the app.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class,
        shadows = {StartRunner.ResolvingLauncherApps.class, PcSystemHomeTest.Wallpapers.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PcHomeHomeTest {
    @Test
    public void pcDisplayStartsThePcHomeWithThePhoneApps() throws Exception {
        // Host gap: Robolectric's trace refuses the long section names the pages' touch handling uses.
        android.os.Trace.setAppTracingAllowed(false);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        // A wallpaper, as a device has (the desktop's window takes its blur as its background).
        PcSystemHomeTest.setWallpaper(android.graphics.Color.BLUE);
        StartRunner.startHome();
        PcHost.installProductiveSplit();
        // A 24-inch 1080p monitor: 1920 px over 20.9 inches, 92 dpi.
        int display = PcHost.addMonitor("w1920dp-h1080dp", 92);

        // A bind that names no display (-1) is refused: nothing starts.
        PcHost.bindPcHomeService(-1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        PcHost.bindPcHomeService(display);
        Activity started = PcHost.launchStartedActivity();

        assertTrue(started instanceof PcHomeLauncher);
        assertEquals(display, started.getDisplay().getDisplayId());
        PcHomeLauncher pcHome = (PcHomeLauncher) started;
        PcHost.waitForDesktop(pcHome);
        // The phone's preset layout, on the PC grid: its pages and folder (the phone's dock is not the
        // PC dock, and blank pages are dropped), each page's items packed in their order, four to a
        // row (40 cm of the 92 dpi monitor, 1449 px, over 390 px cells, rounded).
        assertEquals("Page 1\n"
                + "  (0,0) Camera\n"
                + "  (1,0) Gallery\n"
                + "  (2,0) Settings\n"
                + "  (3,0) folder \"Tools\": Calculator, Files, Recorder\n"
                + "  (0,1) Music\n"
                + "Page 2\n"
                + "  (0,0) Email\n"
                + "  (1,0) Browser\n", PcHost.describe(pcHome));

        // PC4: a tap on an app of the desktop, on its image in the desktop's window, starts the app.
        android.view.View camera = PcHost.findIcon(pcHome, "Camera");
        // The start of the PC home itself (the host took it from the list of starts for results).
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        int[] at = new int[2];
        camera.getLocationInWindow(at);
        PcDesktopHomeTest.tap(pcHome.getPcHomeDialog().getWindow().getDecorView(),
                at[0] + camera.getWidth() / 2, at[1] + camera.getPaddingTop() + 10);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.camera2", "com.android.camera.CameraLauncher"),
                opened.getComponent());

        // PC7: the dock is sized for this monitor: PcDockLayoutInfo scales its 1440 px design to the
        // PC display's smaller side, 1080 px: icons of 40 dp are drawn at 30 px, in a row 30 + 2 x 6 px
        // high, in a window of that row and the 48 px under it (71 px icons were the default 2560 px'
        // size). A tap on Gallery's dock icon, in the dock's window, starts Gallery.
        ViewGroup pinnedDock = pcHome.getDockController().getAllLinearLayoutContainers().get(1);
        BubbleTextView gallery = (BubbleTextView) ((ViewGroup) pinnedDock.getChildAt(2)).getChildAt(0);
        assertEquals("com.android.gallery3d", ((ItemInfo) gallery.getTag()).getTargetComponent().getPackageName());
        assertEquals(30, gallery.getIcon().getBounds().width());
        assertEquals(42, gallery.getHeight());
        View dockWindow = gallery.getRootView();
        assertEquals(42 + 48, dockWindow.getHeight());
        gallery.getLocationInWindow(at);
        PcDesktopHomeTest.tap(dockWindow, at[0] + gallery.getWidth() / 2, at[1] + gallery.getHeight() / 2);
        assertEquals(new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }
}
