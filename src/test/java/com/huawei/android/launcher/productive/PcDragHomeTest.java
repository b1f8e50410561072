package com.huawei.android.launcher.productive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Trace;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * PC5: drag and drop on the PC desktop, with the mouse (PcDesktopHomeTest's monitor). The desktop's icons
 * stand packed in reading order. An icon pressed long and moved follows the pointer; released on an empty
 * cell it goes after the page's last icon, the icons after its old cell moving up, on the page and in the
 * PC data, and a click on it (and on one that moved up) opens it; released off the desktop's cells
 * everything stays; released on another app the two make a folder in that app's place; released on a
 * folder it joins the folder; a folder moves to an empty cell only; held over a page's dot (the quick
 * navigation under the pages) and released, it goes to that page's first free cell (on its own page's
 * dot, after the page's last icon). An app held in an open folder and moved out closes the folder and
 * lands as an icon does, but not on its own folder. A removal that leaves an open folder one app closes it, and
 * drags work on. A pinned app's dock icon moves along the dock, and leaves it dropped off it. The dock pins 18 apps, by
 * menu or drag; then both refuse, the menu saying so.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(qualifiers = PcDesktopHomeTest.PC_MONITOR, application = LauncherApplication.class,
        shadows = {PcDesktopHomeTest.Shortcuts.class, PcSystemHomeTest.Wallpapers.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PcDragHomeTest {
    @Test
    public void iconsMoveAndMakeFolders() throws Exception {
        Trace.setAppTracingAllowed(false);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        // No wallpaper set: a folder opens over the blur of the system's own.
        StartRunner.startHome();
        PcHost.installProductiveSplit();
        int display = ShadowDisplayManager.addDisplay("w3840dp-h2160dp-mdpi");
        PcHomeLauncher pcHome = start(display);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = focused(pcHome);
        PcCellLayout page = (PcCellLayout) pcHome.getWorkspace().getPageAt(0);

        // The folder Tools, pressed long with the mouse and moved to the empty cell (5, 3), goes after the
        // desktop's last icon, which moves up to its cell: the icons stay packed in reading order, where
        // the desktop's hit test takes them to be. A left click on Tools opens it, one on Music starts it.
        View tools = PcHost.findIcon(pcHome, "Tools");
        drag(window, iconAt(tools), cellAt(page, 5, 3));
        assertEquals(tools, page.getChildAt(4, 0));
        assertEquals(PcHost.findIcon(pcHome, "Music"), page.getChildAt(3, 0));
        until(() -> rows(pcHome).get(3), "4 Tools -100 0 4,0");
        assertEquals("8 Music -100 0 3,0", rows(pcHome).get(7));
        click(window, iconAt(tools));
        assertEquals(PcFolder.STATE_OPEN, ((PcFolderIcon) tools).getFolder().getFolderState());
        click(window, new int[] {1900, 1500});
        assertEquals(PcFolder.STATE_CLOSED, ((PcFolderIcon) tools).getFolder().getFolderState());
        // Opened again it stands in the middle of the desktop, and Esc closes it.
        click(window, iconAt(tools));
        int[] folderAt = new int[2];
        ((PcFolderIcon) tools).getFolder().getLocationInWindow(folderAt);
        assertTrue(folderAt[0] > 0 && folderAt[1] > 0);
        assertEquals(PcFolder.STATE_OPEN, ((PcFolderIcon) tools).getFolder().getFolderState());
        // (Esc as the PC mode hands the desktop its keys: shortcut message 25, key 19, which closes what the desktop shows)
        android.os.Messenger pcMode = ReflectionHelpers.getStaticField(com.huawei.android.pc.HwPCManagerEx.class,
                "sSystemUiController");
        pcMode.send(android.os.Message.obtain(null, 25, 19, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PcFolder.STATE_CLOSED, ((PcFolderIcon) tools).getFolder().getFolderState());
        assertTrue(pcHome.getPcHomeDialog().isShowing());
        click(window, iconAt(PcHost.findIcon(pcHome, "Music")));
        assertEquals("com.android.music", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getPackageName());
        assertTrue(pcHome.getPcHomeDialog().isShowing());

        // Tools released on Gallery (a folder goes into no cell but an empty one) stays; Camera
        // released off the desktop's cells (the page's margin): all stays as it was.
        String before = PcHost.describe(pcHome);
        drag(window, iconAt(tools), iconAt(PcHost.findIcon(pcHome, "Gallery")));
        drag(window, iconAt(PcHost.findIcon(pcHome, "Camera")), new int[] {cellAt(page, 0, 0)[0] - 400, 20});
        assertEquals(before, PcHost.describe(pcHome));
        assertEquals(View.VISIBLE, PcHost.findIcon(pcHome, "Camera").getVisibility());
        assertEquals(View.VISIBLE, tools.getVisibility());
        assertEquals("1 Camera -100 0 0,0", rows(pcHome).get(0));

        // Camera onto Settings: a folder of the two in Settings' place, which moves up as Camera leaves.
        drag(window, iconAt(PcHost.findIcon(pcHome, "Camera")), iconAt(PcHost.findIcon(pcHome, "Settings")));
        View folder = page.getChildAt(1, 0);
        assertTrue(folder instanceof PcFolderIcon);
        long folderId = ((PcFolderIcon) folder).getInfo().getId();
        assertEquals("[Settings, Camera]", titles(((PcFolderIcon) folder).getInfo().getFolderShortcutList()));
        until(() -> rows(pcHome).get(0), "1 Camera " + folderId + " 0 1,0");
        assertEquals("3 Settings " + folderId + " 0 0,0", rows(pcHome).get(2));
        until(() -> rows(pcHome).get(rows(pcHome).size() - 1), folderId + " folder_title=1 -100 0 1,0");

        // Music onto the folder Tools: it joins it, after its apps.
        drag(window, iconAt(PcHost.findIcon(pcHome, "Music")), iconAt(tools));
        assertEquals("[Calculator, Files, Recorder, Music]",
                titles(((PcFolderIcon) tools).getInfo().getFolderShortcutList()));
        assertEquals(tools, page.getChildAt(2, 0));
        assertNull(page.getChildAt(3, 0));
        until(() -> rows(pcHome).get(7), "8 Music 4 0 3,0");

        // An app held in the open folder Tools and moved: the folder closes and the desktop takes the
        // drop. Files released on Tools itself stays in it; Music released on an empty cell leaves it
        // and goes after the page's last icon, where a click on it starts it; Recorder held over the
        // page's dot (the quick navigation under the pages) and released there, too.
        PcQuickNavigationView dots = pcHome.getPcHomeDialog().getQuickNavigation();
        // Host gap: Robolectric draws no frames; the dots find their places as they are drawn.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        int[] dotsAt = new int[2];
        dots.getLocationInWindow(dotsAt);
        click(window, iconAt(tools));
        PcFolder toolsFolder = ((PcFolderIcon) tools).getFolder();
        drag(window, iconAt(((PcCellLayout) toolsFolder.getAllFolderWorkspace().getPageAt(0)).getChildAt(1, 0)), iconAt(tools));
        assertEquals(PcFolder.STATE_CLOSED, toolsFolder.getFolderState());
        assertEquals("[Calculator, Files, Recorder, Music]",
                titles(((PcFolderIcon) tools).getInfo().getFolderShortcutList()));
        assertEquals("6 Files 4 0 1,0", rows(pcHome).get(5));
        click(window, iconAt(tools));
        drag(window, iconAt(((PcCellLayout) toolsFolder.getAllFolderWorkspace().getPageAt(0)).getChildAt(3, 0)),
                cellAt(page, 5, 3));
        assertEquals(PcFolder.STATE_CLOSED, toolsFolder.getFolderState());
        assertEquals("[Calculator, Files, Recorder]", titles(((PcFolderIcon) tools).getInfo().getFolderShortcutList()));
        assertEquals(PcHost.findIcon(pcHome, "Music"), page.getChildAt(3, 0));
        until(() -> rows(pcHome).get(7), "8 Music -100 0 3,0");
        click(window, iconAt(PcHost.findIcon(pcHome, "Music")));
        assertEquals("com.android.music", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getPackageName());
        assertTrue(pcHome.getPcHomeDialog().isShowing());
        click(window, iconAt(tools));
        drag(window, iconAt(((PcCellLayout) toolsFolder.getAllFolderWorkspace().getPageAt(0)).getChildAt(2, 0)),
                new int[] {dotsAt[0] + dots.mEquidistantPointPosMap.get(0), dotsAt[1] + dots.getHeight() / 2});
        assertEquals("[Calculator, Files]", titles(((PcFolderIcon) tools).getInfo().getFolderShortcutList()));
        assertEquals(PcHost.findIcon(pcHome, "Recorder"), page.getChildAt(4, 0));
        until(() -> rows(pcHome).get(6), "7 Recorder -100 0 4,0");
        click(window, iconAt(PcHost.findIcon(pcHome, "Recorder")));
        assertEquals("com.android.soundrecorder", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getPackageName());

        // Gallery held over the second page's dot (the quick navigation under the pages) and released
        // there: it goes to that page's first free cell.
        drag(window, iconAt(PcHost.findIcon(pcHome, "Gallery")),
                new int[] {dotsAt[0] + dots.mEquidistantPointPosMap.get(1), dotsAt[1] + dots.getHeight() / 2});
        assertEquals(PcHost.findIcon(pcHome, "Gallery"), ((PcCellLayout) pcHome.getWorkspace().getPageAt(1)).getChildAt(2, 0));
        until(() -> rows(pcHome).get(1), "2 Gallery -100 1 2,0");
        assertEquals(tools, page.getChildAt(1, 0));
        until(() -> rows(pcHome).get(3), "4 Tools -100 0 1,0");

        // Email held over its own page's dot and released there: it goes after the page's last icon,
        // the others moving up, and a click on it (and on Gallery, moved up) starts it.
        PcCellLayout second = (PcCellLayout) pcHome.getWorkspace().getPageAt(1);
        // Host gap: Robolectric draws no frames; the pages scroll to the second as they are drawn.
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int passed = 0; passed < 1000; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(new Canvas(frame));
        }
        View email = PcHost.findIcon(pcHome, "Email");
        drag(window, iconAt(email),
                new int[] {dotsAt[0] + dots.mEquidistantPointPosMap.get(1), dotsAt[1] + dots.getHeight() / 2});
        assertEquals(email, second.getChildAt(2, 0));
        assertEquals(PcHost.findIcon(pcHome, "Gallery"), second.getChildAt(1, 0));
        until(() -> rows(pcHome).get(8), "9 Email -100 1 2,0");
        click(window, iconAt(email));
        assertEquals("com.android.email", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getPackageName());
        click(window, iconAt(PcHost.findIcon(pcHome, "Gallery")));
        assertEquals("com.android.gallery3d", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getPackageName());
        assertTrue(pcHome.getPcHomeDialog().isShowing());

        // PC mode ends and starts again: the desktop comes back in the order the drags left, its rows as they
        // were.
        String desktop = PcHost.describe(pcHome);
        List<String> saved = rows(pcHome);
        PcHomeLauncher restarted = restart(display);
        assertEquals(desktop, PcHost.describe(restarted));
        assertEquals(saved, rows(restarted));

        // Camera uninstalled (the system's removal, told through LauncherApps) leaves Settings in Folder 1's
        // cell, its row saying so, Camera's and the folder's rows gone, and so when PC mode starts again.
        String folderRow = saved.stream().filter(row -> row.contains(" folder_title=1 ")).findFirst().get();
        String place = folderRow.substring(folderRow.indexOf(" -100 "));
        List<String> left = new ArrayList<>();
        for (String row : saved) {
            if (row.startsWith("3 Settings ")) {
                left.add("3 Settings" + place);
            } else if (!row.equals(folderRow) && !row.startsWith("1 Camera ")) {
                left.add(row);
            }
        }
        com.huawei.android.launcher.PackageChangesHomeTest.uninstall("com.android.camera2");
        until(() -> rows(restarted), left);
        desktop = desktop.replace("folder \"Folder 1\": Settings, Camera", "Settings");
        assertEquals(desktop, PcHost.describe(restarted));
        PcHomeLauncher again = restart(display);
        assertEquals(desktop, PcHost.describe(again));
        assertEquals(left, rows(again));

        // H2: Browser (page 2's first cell) and Settings (page 1's) uninstalled, then a removal of a package
        // the device lacks (it changes nothing): the two leave the desktop, the pages close up and their rows go with
        // them, no two rows naming one cell.
        com.huawei.android.launcher.PackageChangesHomeTest.uninstall("com.android.browser");
        com.huawei.android.launcher.PackageChangesHomeTest.uninstall("com.android.settings");
        ShadowLauncherApps system = Shadow.extract(again.getSystemService(LauncherApps.class));
        system.notifyPackageRemoved("com.example.none");
        List<String> gone = List.of("2 Gallery -100 1 0,0", "4 Tools -100 0 0,0", "5 Calculator 4 0 0,0",
                "6 Files 4 0 1,0", "7 Recorder -100 0 2,0", "8 Music -100 0 1,0", "9 Email -100 1 1,0",
                "11 Phone -101 0 0,0", "12 Contacts -101 1 1,0", "13 Messaging -101 2 2,0");
        until(() -> rows(again), gone);
        desktop = "Page 1\n  (0,0) folder \"Tools\": Calculator, Files\n  (1,0) Music\n  (2,0) Recorder\n"
                + "Page 2\n  (0,0) Gallery\n  (1,0) Email\n";
        assertEquals(desktop, PcHost.describe(again));
        // Browser installed again while PC mode is off, and PC mode started again: Browser is placed afresh in the
        // first free cell, Gallery keeps its cell, and still no two rows name one cell.
        PcHost.endDesktop();
        StartRunner.installApps(new String[][] {StartRunner.DEVICE_APPS[8]});
        system.notifyPackageAdded("com.android.browser");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        PcHost.bindPcHomeService(display);
        PcHomeLauncher reinstalled = (PcHomeLauncher) PcHost.launchStartedActivity();
        PcHost.waitForDesktop(reinstalled);
        assertEquals(desktop.replace("Recorder\n", "Recorder\n  (3,0) Browser\n"), PcHost.describe(reinstalled));
        List<String> cells = new ArrayList<>();
        for (String row : rows(reinstalled)) {
            String[] field = row.split(" ");
            assertTrue(row, field[1].equals("Browser") || gone.contains(row));
            assertTrue(row, !cells.contains(field[2] + " " + field[3] + " " + field[4]));
            cells.add(field[2] + " " + field[3] + " " + field[4]);
        }

        // Tools [Calculator, Files] opened; a removal of a package the desktop lacks leaves it open; Files'
        // right click, Uninstall (this oversea product asks the system at once) and the system's removal close it,
        // Calculator in its place, and the desktop takes drags again: Music dropped on Recorder makes a folder.
        View shown = focused(reinstalled);
        PcFolderIcon toolsIcon = (PcFolderIcon) PcHost.findIcon(reinstalled, "Tools");
        click(shown, iconAt(toolsIcon));
        system.notifyPackageRemoved("com.example.none");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PcFolder.STATE_OPEN, toolsIcon.getFolder().getFolderState());
        View files = ((PcCellLayout) toolsIcon.getFolder().getAllFolderWorkspace().getPageAt(0)).getChildAt(1, 0);
        PcDesktopHomeTest.rightClick(shown, iconAt(files)[0], iconAt(files)[1]);
        PcDesktopHomeTest.clickRow(PcDesktopHomeTest.openMenu(), 1);
        assertEquals("com.android.documentsui", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getData().getSchemeSpecificPart());
        com.huawei.android.launcher.PackageChangesHomeTest.uninstall("com.android.documentsui");
        until(() -> toolsIcon.getFolder().getFolderState(), PcFolder.STATE_CLOSED);
        desktop = "Page 1\n  (0,0) Calculator\n  (1,0) Music\n  (2,0) Recorder\n  (3,0) Browser\n"
                + "Page 2\n  (0,0) Gallery\n  (1,0) Email\n";
        assertEquals(desktop, PcHost.describe(reinstalled));
        drag(shown, iconAt(PcHost.findIcon(reinstalled, "Music")), iconAt(PcHost.findIcon(reinstalled, "Recorder")));
        desktop = desktop.replace("(1,0) Music\n  (2,0) Recorder\n  (3,0) Browser",
                "(1,0) folder \"Folder 1\": Recorder, Music\n  (2,0) Browser");
        assertEquals(desktop, PcHost.describe(reinstalled));
        assertEquals("5 Calculator -100 0 0,0", rows(reinstalled).get(1));

        // PC7: Browser pinned after Gallery; Gallery's dock icon dragged with the mouse past Browser's middle
        // goes after it; over the recents
        // button (no pinned app goes before the two fixed buttons), it comes back first; up out of the dock onto the
        // desktop, Gallery (not running) leaves the dock and the desktop stays.
        ViewGroup pinned = reinstalled.getDockController().getAllLinearLayoutContainers().get(1);
        int[] browserAt = iconAt(PcHost.findIcon(reinstalled, "Browser"));
        PcDesktopHomeTest.rightClick(shown, browserAt[0], browserAt[1]);
        PcDesktopHomeTest.clickRow(PcDesktopHomeTest.openMenu(), 0);
        assertEquals("[Gallery, Browser]", dockApps(pinned));
        View dock = pinned.getRootView();
        View browser = dockIcon(pinned, 3);
        drag(dock, iconAt(dockIcon(pinned, 2)),
                new int[] {iconAt(browser)[0] + browser.getWidth() / 2 - 4, iconAt(browser)[1]});
        assertEquals("[Browser, Gallery]", dockApps(pinned));
        drag(dock, iconAt(dockIcon(pinned, 3)), iconAt(dockIcon(pinned, 1)));
        assertEquals("[Gallery, Browser]", dockApps(pinned));
        // PC7: Calculator dragged with the mouse from the desktop onto the dock's pinned area, on Gallery's right
        // half (the dock's place on the screen as its own code reads it; the desktop's window fills the screen): the dock
        // opens a slot after Gallery and pins Calculator there, before Browser, its desktop icon staying in its cell.
        // Browser, pinned already, dragged there is not pinned twice and stays on the desktop.
        // Held there and moved on to an empty cell, Calculator goes after the desktop's last icon as before, and the
        // slot it opened closes.
        View gallery = dockIcon(pinned, 2);
        int[] between = new int[2];
        gallery.getLocationOnScreen(between);
        between = new int[] {between[0] + gallery.getWidth() * 3 / 4, between[1] + gallery.getHeight() / 2};
        drag(shown, iconAt(PcHost.findIcon(reinstalled, "Calculator")), between,
                cellAt((PcCellLayout) reinstalled.getWorkspace().getPageAt(0), 5, 3));
        assertEquals("[Gallery, Browser]", dockApps(pinned));
        desktop = desktop.replace("(0,0) Calculator\n  (1,0) folder \"Folder 1\": Recorder, Music\n  (2,0) Browser",
                "(0,0) folder \"Folder 1\": Recorder, Music\n  (1,0) Browser\n  (2,0) Calculator");
        assertEquals(desktop, PcHost.describe(reinstalled));
        drag(shown, iconAt(PcHost.findIcon(reinstalled, "Calculator")), between);
        assertEquals("[Gallery, Calculator, Browser]", dockApps(pinned));
        assertEquals(desktop, PcHost.describe(reinstalled));
        assertEquals(View.VISIBLE, PcHost.findIcon(reinstalled, "Calculator").getVisibility());
        drag(shown, iconAt(PcHost.findIcon(reinstalled, "Browser")), between);
        assertEquals("[Gallery, Calculator, Browser]", dockApps(pinned));
        assertEquals(desktop, PcHost.describe(reinstalled));
        // (in the drag's steps the mouse leaves the icon's middle only once the drag has started, or the dock takes it)
        drag(dock, iconAt(dockIcon(pinned, 2)), new int[] {iconAt(browser)[0], -150});
        assertEquals("[Calculator, Browser]", dockApps(pinned));
        assertEquals(desktop, PcHost.describe(reinstalled));
        // Started again, the dock shows the pinned apps in the order it wrote, and the desktop its icons.
        PcHomeLauncher later = restart(display);
        assertEquals("[Calculator, Browser]", dockApps(later.getDockController().getAllLinearLayoutContainers().get(1)));
        assertEquals(desktop, PcHost.describe(later));

        // PC7: the dock's pinned area holds 20 icons, its two buttons and 18 apps, by a right click's Pin to dock
        // and by a drag alike. 17 apps installed while PC mode is off are placed on page 1 as it starts again; 15 of them
        // pinned one by one by their menus after Calculator and Browser, the 16th dragged onto the last pinned app's right
        // half is pinned after it.
        PcHost.endDesktop();
        List<String> titles = new ArrayList<>();
        for (int i = 1; i <= 17; i++) {
            StartRunner.installApps(new String[][] {{"com.example.app" + i, "com.example.app" + i + ".Main", "App " + i}});
            system.notifyPackageAdded("com.example.app" + i);
            titles.add("App " + i);
        }
        PcHomeLauncher full = start(display);
        View fullWindow = focused(full);
        pinned = full.getDockController().getAllLinearLayoutContainers().get(1);
        for (String title : titles.subList(0, 15)) {
            int[] at = iconAt(PcHost.findIcon(full, title));
            PcDesktopHomeTest.rightClick(fullWindow, at[0], at[1]);
            PcDesktopHomeTest.clickRow(PcDesktopHomeTest.openMenu(), 0);
        }
        assertEquals("[Calculator, Browser, " + String.join(", ", titles.subList(0, 15)) + "]", dockApps(pinned));
        View last = dockIcon(pinned, pinned.getChildCount() - 1);
        int[] onto = new int[2];
        last.getLocationOnScreen(onto);
        onto = new int[] {onto[0] + last.getWidth() * 3 / 4, onto[1] + last.getHeight() / 2};
        drag(fullWindow, iconAt(PcHost.findIcon(full, titles.get(15))), onto);
        String eighteen = "[Calculator, Browser, " + String.join(", ", titles.subList(0, 16)) + "]";
        assertEquals(eighteen, dockApps(pinned));
        // Then the 17th: its menu's Pin to dock says "The dock is full" and pins nothing, and its drag onto the dock
        // pins nothing, the desktop unchanged.
        int[] seventeenth = iconAt(PcHost.findIcon(full, titles.get(16)));
        PcDesktopHomeTest.rightClick(fullWindow, seventeenth[0], seventeenth[1]);
        PcDesktopHomeTest.clickRow(PcDesktopHomeTest.openMenu(), 0);
        assertEquals("The dock is full", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(eighteen, dockApps(pinned));
        desktop = PcHost.describe(full);
        drag(fullWindow, seventeenth, onto);
        assertEquals(eighteen, dockApps(pinned));
        assertEquals(desktop, PcHost.describe(full));
    }

    /** The desktop's window, given focus (host gap: Robolectric gives a dialog's window none; a long press needs it). */
    private static View focused(PcHomeLauncher pcHome) {
        View window = pcHome.getPcHomeDialog().getWindow().getDecorView();
        ReflectionHelpers.callInstanceMethod(window.getViewRootImpl(), "windowFocusChanged",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
        return window;
    }

    private static View dockIcon(ViewGroup pinned, int index) {
        return ((ViewGroup) pinned.getChildAt(index)).getChildAt(0);
    }

    /** The titles of the dock's pinned apps, after its two fixed buttons. */
    private static String dockApps(ViewGroup pinned) {
        List<String> titles = new ArrayList<>();
        for (int i = 2; i < pinned.getChildCount(); i++) {
            titles.add(String.valueOf(((com.huawei.android.launcher.ItemInfo) dockIcon(pinned, i).getTag()).getTitle()));
        }
        return titles.toString();
    }

    /** PC mode ends and starts again on the display: the new desktop. */
    static PcHomeLauncher restart(int display) throws Exception {
        PcHost.endDesktop();
        return start(display);
    }

    /** PC mode starts on the display: the new desktop. */
    static PcHomeLauncher start(int display) throws Exception {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        PcHost.bindPcHomeService(display);
        PcHomeLauncher restarted = (PcHomeLauncher) PcHost.launchStartedActivity();
        PcHost.waitForDesktop(restarted);
        return restarted;
    }

    private static String titles(List<com.huawei.android.launcher.ShortcutInfo> items) {
        List<String> titles = new ArrayList<>();
        for (com.huawei.android.launcher.ShortcutInfo item : items) {
            titles.add(String.valueOf(item.getTitle()));
        }
        return titles.toString();
    }

    /** The point of the window on the icon's image. */
    static int[] iconAt(View icon) {
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        return new int[] {at[0] + icon.getWidth() / 2, at[1] + icon.getPaddingTop() + 20};
    }

    /** The centre of the page's cell, in the window. */
    private static int[] cellAt(PcCellLayout page, int cellX, int cellY) {
        int[] at = new int[2];
        page.getLocationInWindow(at);
        int[] center = new int[2];
        page.cellToCenterPoint(cellX, cellY, center);
        return new int[] {at[0] + center[0], at[1] + center[1]};
    }

    /** The mouse's left button pressed on from, held, moved to each point in turn in steps and released on the last. */
    static void drag(View window, int[] from, int[]... points) {
        long down = SystemClock.uptimeMillis();
        mouse(window, down, MotionEvent.ACTION_DOWN, from);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        int[] to = from;
        for (int[] point : points) {
            for (int step = 1; step <= 10; step++) {
                mouse(window, down, MotionEvent.ACTION_MOVE, new int[] {to[0] + (point[0] - to[0]) * step / 10,
                        to[1] + (point[1] - to[1]) * step / 10});
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            to = point;
        }
        // Held there a while (the quick navigation turns to the page under the pointer after 500 ms).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        mouse(window, down, MotionEvent.ACTION_MOVE, to);
        mouse(window, down, MotionEvent.ACTION_UP, to);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A click of the mouse's left button. */
    static void click(View window, int[] at) {
        long down = SystemClock.uptimeMillis();
        mouse(window, down, MotionEvent.ACTION_DOWN, at);
        mouse(window, down, MotionEvent.ACTION_UP, at);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void mouse(View window, long down, int action, int[] at) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = at[0];
        coords[0].y = at[1];
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 1, properties, coords, 0,
                action == MotionEvent.ACTION_UP ? 0 : MotionEvent.BUTTON_PRIMARY, 1f, 1f, 0, 0,
                InputDevice.SOURCE_MOUSE, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets the phone's time pass until the reading is as expected (the PC data is written on a worker). */
    static <T> void until(Supplier<T> read, T expected) {
        long end = System.currentTimeMillis() + com.huawei.android.launcher.HomeSettles.DEADLINE_MS;
        while (!Objects.equals(read.get(), expected) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(expected, read.get());
    }

    /** The PC data's rows: title, container, screen, cell, by a query on the provider's authority. */
    static List<String> rows(PcHomeLauncher pcHome) {
        DatabaseHelper helper = ((LauncherApplication) pcHome.getApplication()).getLauncherProvider().getDatabaseHelper();
        List<String> rows = new ArrayList<>();
        try (Cursor c = pcHome.getContentResolver().query(android.net.Uri.parse("content://com.huawei.android.launcher.settings/"
                + helper.getFavoriteTableName(6)), new String[] {"_id", "title", "container", "screen", "cellX", "cellY"},
                null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getLong(0) + " " + c.getString(1) + " " + c.getLong(2) + " " + c.getLong(3) + " "
                        + c.getInt(4) + "," + c.getInt(5));
            }
        }
        return rows;
    }
}
