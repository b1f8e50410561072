package com.huawei.android.launcher.productive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.productive.rencent.views.PcLauncherRecentsView;
import com.huawei.android.launcher.wallpaper.WallpaperResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * PC1: a PC display comes, the system binds PcHomeService with its id, and the PC home (PcHomeLauncher)
 * starts on that display. PC2: its desktop shows the phone's preset layout, loaded into the PC data on
 * the PC grid. PC4: a tap on a desktop icon opens the app. PC3: the page dots are drawn whole above the
 * dock's window; the mouse's click on a page's dot shows that page (on the shown page's own, the page stays).
 * PC7: the dock is sized for the PC display (a 1920 x 1080 monitor), and a tap on its icon opens the app.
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
        View camera = PcHost.findIcon(pcHome, "Camera");
        // The start of the PC home itself (the host took it from the list of starts for results).
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        int[] at = new int[2];
        camera.getLocationInWindow(at);
        PcDesktopHomeTest.tap(pcHome.getPcHomeDialog().getWindow().getDecorView(),
                at[0] + camera.getWidth() / 2, at[1] + camera.getPaddingTop() + 10);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.camera2", "com.android.camera.CameraLauncher"),
                opened.getComponent());

        // PC3: the dots of the two pages are drawn whole in the window, above the dock's window (at
        // the display's foot, bottom centre).
        View window = pcHome.getPcHomeDialog().getWindow().getDecorView();
        PcQuickNavigationView dots = pcHome.getPcHomeDialog().getQuickNavigation();
        Bitmap drawn = draw(window);
        int[] dotsAt = new int[2];
        dots.getLocationInWindow(dotsAt);
        View dock = pcHome.getDockController().getAllLinearLayoutContainers().get(1).getRootView();
        int dockTop = window.getHeight() - dock.getHeight();
        int dotSize = dots.getResources().getDimensionPixelSize(com.huawei.android.launcher.R.dimen.qnb_unselect_width);
        int[] firstDot = dotRows(drawn, dotsAt[0] + dots.mEquidistantPointPosMap.get(0) + dotSize / 2);
        int[] secondDot = dotRows(drawn, dotsAt[0] + dots.mEquidistantPointPosMap.get(1) + dotSize / 2);
        for (int[] dot : new int[][] {firstDot, secondDot}) {
            assertEquals(dotSize, dot[1] - dot[0] + 1, 2);
            assertTrue(dot[1] < dockTop);
        }
        // The mouse on page 1's own dot (the page shown) and clicked: page 1 and the window stay. On page
        // 2's dot and clicked: the desktop shows page 2 (Email), page 1 (Camera) is scrolled away.
        int[] dot1 = {dotsAt[0] + dots.mEquidistantPointPosMap.get(0) + dotSize, (firstDot[0] + firstDot[1]) / 2};
        hover(window, dot1);
        PcDragHomeTest.click(window, dot1);
        settle(window);
        assertTrue(pcHome.getPcHomeDialog().isShowing());
        assertEquals(0, pcHome.getWorkspace().getCurrentPage());
        int[] dot2 = {dotsAt[0] + dots.mEquidistantPointPosMap.get(1) + dotSize / 2, (secondDot[0] + secondDot[1]) / 2};
        hover(window, dot2);
        PcDragHomeTest.click(window, dot2);
        settle(window);
        assertTrue(pcHome.getPcHomeDialog().isShowing());
        assertEquals(1, pcHome.getWorkspace().getCurrentPage());
        // The dots show page 2 as the one shown: its dot is drawn as page 1's was, page 1's as page 2's was.
        Bitmap turned = draw(window);
        int shownDot = drawn.getPixel(dot1[0], dot1[1]);
        int otherDot = drawn.getPixel(dot2[0], dot2[1]);
        assertNotEquals(shownDot, otherDot);
        assertEquals(otherDot, turned.getPixel(dotsAt[0] + dots.mEquidistantPointPosMap.get(0) + dotSize / 2, dot1[1]));
        assertEquals(shownDot, turned.getPixel(dotsAt[0] + dots.mEquidistantPointPosMap.get(1) + dotSize, dot2[1]));
        View email = PcHost.findIcon(pcHome, "Email");
        email.getLocationInWindow(at);
        assertTrue(at[0] >= 0 && at[0] + email.getWidth() <= window.getWidth());
        camera.getLocationInWindow(at);
        assertTrue(at[0] + camera.getWidth() <= 0 || at[0] >= window.getWidth());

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

        // PC3: on a light wallpaper (its analysis gave black text; host gap: Robolectric's wallpaper
        // manager gives the analysis no bitmap) the bar of the page shown is drawn black, as its icons
        // are, not white.
        ReflectionHelpers.setStaticField(WallpaperResolver.class, "sIsBlackColor", true);
        assertTrue(WallpaperResolver.isTextBlack());
        Bitmap light = draw(window);
        int barX = dotsAt[0] + dots.mEquidistantPointPosMap.get(1) + dotSize / 2;
        boolean isBarBlack = false;
        for (int y = dotsAt[1]; y < dotsAt[1] + dots.getHeight(); y++) {
            isBarBlack |= light.getPixel(barX, y) == Color.BLACK;
        }
        assertTrue(isBarBlack);

        // The recents asked to remove no task's card, with no animation controller (a view in no
        // container): nothing is removed or reported.
        new PcLauncherRecentsView(pcHome, null).removeCurrentTaskApp(null);
    }

    /** The window drawn over a dark fill. */
    private static Bitmap draw(View window) {
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.rgb(16, 16, 16));
        window.draw(new Canvas(drawn));
        return drawn;
    }

    /** The first and last rows, at the column, where a dot is drawn on the window's background (its colour at x 0). */
    private static int[] dotRows(Bitmap drawn, int x) {
        int[] rows = {-1, -1};
        for (int y = drawn.getHeight() / 2; y < drawn.getHeight(); y++) {
            if (drawn.getPixel(x, y) != drawn.getPixel(0, y)) {
                rows[0] = rows[0] < 0 ? y : rows[0];
                rows[1] = y;
            }
        }
        return rows;
    }

    /** Robolectric draws no frames: the window is drawn every 16 ms while a page turns. */
    private static void settle(View window) {
        for (int i = 0; i < 100; i++) {
            draw(window);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The mouse moved, no button pressed, to the point of the window. */
    private static void hover(View window, int[] at) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = at[0];
        coords[0].y = at[1];
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, properties, coords, 0, 0,
                1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0);
        window.dispatchGenericMotionEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
