package com.huawei.android.launcher.productive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.UserHandle;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.WorkProfileHomeTest;
import com.huawei.android.launcher.productive.dock.view.PcBubbleLayout;
import com.huawei.android.launcher.quickstep.HostTasks;
import com.huawei.android.launcher.quickstep.SystemUiSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** A twin made before PC mode starts, on a product for China (one PC desktop a process, as PcTwinHomeTest's). */
@RunWith(StartRunner.AndroidStart.class)
@Config(qualifiers = PcDesktopHomeTest.PC_MONITOR, application = LauncherApplication.class,
        shadows = {PcDesktopHomeTest.Shortcuts.class, PcSystemHomeTest.Wallpapers.class, SystemUiSide.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PcTwinFirstHomeTest {
    /**
     * P2, U1: Gallery's twin, installed in clone user 128 before PC mode starts, shows on the started desktop drawn
     * with the twin mark; its right click offers "Disable app twin", whose dialog's Cancel and Remove are drawn
     * readable on the dialog's card (contrast at least 4.5:1); Cancel keeps the twin. The twin pinned to the dock and
     * dropped on Camera, its menu in the opened folder: Remove asks the system to uninstall Gallery for user 128; the
     * system does: the twin leaves the folder, which closes and gives its cell to Camera, and the dock; the owner's
     * Gallery stays. PC5: the twin
     * and Notes (installed before PC mode), placed by the PC, get rows as placed; their folders (Folder 1 of Camera and
     * the twin, Folder 2 of Music and Notes) come back whole when PC mode starts again.
     */
    @Test
    public void twinMadeBeforePcMode() throws Exception {
        StartRunner.installApps(new String[][] {{"com.example.notes", "com.example.notes.Main", "Notes"}});
        PcHomeLauncher pcHome = PcTwinHomeTest.pcHome(true);
        // PC5: the twin and Notes (installed while PC mode was off), placed by the PC, get their rows
        String placedFirst = "[Gallery 0 -100 0 1,0, Notes 0 -100 0 5,0, Gallery 128 -100 0 0,1]";
        PcDragHomeTest.until(() -> placed(pcHome), placedFirst);
        View twin = gallery((PcCellLayout) pcHome.getWorkspace().getPageAt(0), 128);
        View gallery = gallery((PcCellLayout) pcHome.getWorkspace().getPageAt(0), 0);
        assertFalse("the twin mark drawn", drawn(twin).sameAs(drawn(gallery)));
        // the twin pinned to the dock (its menu's first row), then dropped on Camera: a folder of the two in Camera's
        // cell, opened (host gap: the desktop's window is given the focus a long press needs, as in PcDragHomeTest)
        View window = pcHome.getPcHomeDialog().getWindow().getDecorView();
        ReflectionHelpers.callInstanceMethod(window.getViewRootImpl(), "windowFocusChanged",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        int[] twinAt = PcDragHomeTest.iconAt(twin);
        PcDesktopHomeTest.rightClick(window, twinAt[0], twinAt[1]);
        PcDesktopHomeTest.clickRow(PcDesktopHomeTest.openMenu(), 0);
        ViewGroup dock = pcHome.getDockController().getAllLinearLayoutContainers().get(1);
        assertEquals("[Gallery 0, Gallery 128]", pinned(dock));
        // Notes released off the desktop's cells (the page's margin above Settings) stays before the twin, rows unchanged
        int[] settingsAt = PcDragHomeTest.iconAt(PcHost.findIcon(pcHome, "Settings"));
        PcDragHomeTest.drag(window, PcDragHomeTest.iconAt(PcHost.findIcon(pcHome, "Notes")), new int[] {settingsAt[0], 20});
        assertEquals(placedFirst, placed(pcHome));
        View camera = PcHost.findIcon(pcHome, "Camera");
        PcDragHomeTest.drag(window, twinAt, PcDragHomeTest.iconAt(camera));
        // Notes dropped on Music: Folder 2 in Music's cell. PC mode ends and starts again: both folders come back with
        // the twin and Notes, the rows unchanged.
        PcDragHomeTest.drag(window, PcDragHomeTest.iconAt(PcHost.findIcon(pcHome, "Notes")),
                PcDragHomeTest.iconAt(PcHost.findIcon(pcHome, "Music")));
        long[] folders = {((ItemInfo) PcHost.findIcon(pcHome, "Folder 1").getTag()).getId(),
            ((ItemInfo) PcHost.findIcon(pcHome, "Folder 2").getTag()).getId()};
        String saved = "[Gallery 0 -100 0 1,0, Notes 0 " + folders[1] + " 0 1,0, Gallery 128 " + folders[0] + " 0 1,0]";
        PcDragHomeTest.until(() -> placed(pcHome), saved);
        String desktop = "Page 1\n  (0,0) folder \"Folder 1\": Camera, Gallery\n  (1,0) Gallery\n  (2,0) Settings\n"
                + "  (3,0) folder \"Tools\": Calculator, Files, Recorder\n  (4,0) folder \"Folder 2\": Music, Notes\n"
                + "Page 2\n  (0,0) Email\n  (1,0) Browser\n";
        assertEquals(desktop, PcHost.describe(pcHome));
        PcHomeLauncher restarted = PcDragHomeTest.restart(pcHome.getDisplay().getDisplayId());
        assertEquals(desktop, PcHost.describe(restarted));
        assertEquals(saved, placed(restarted));
        // the start of the PC home itself
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        window = restarted.getPcHomeDialog().getWindow().getDecorView();
        ReflectionHelpers.callInstanceMethod(window.getViewRootImpl(), "windowFocusChanged",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        dock = restarted.getDockController().getAllLinearLayoutContainers().get(1);
        assertEquals("[Gallery 0, Gallery 128]", pinned(dock));
        gallery = gallery((PcCellLayout) restarted.getWorkspace().getPageAt(0), 0);
        PcFolderIcon folder = (PcFolderIcon) PcHost.findIcon(restarted, "Folder 1");
        PcDragHomeTest.click(window, PcDragHomeTest.iconAt(folder));
        PcCellLayout folderPage = (PcCellLayout) folder.getFolder().getAllFolderWorkspace().getPageAt(0);
        twin = gallery(folderPage, 128);
        int[] at = new int[2];
        twinAt = PcDragHomeTest.iconAt(twin);
        for (int button : new int[] {android.app.AlertDialog.BUTTON_NEGATIVE, android.app.AlertDialog.BUTTON_POSITIVE}) {
            PcDesktopHomeTest.rightClick(window, twinAt[0], twinAt[1]);
            ViewGroup menu = PcDesktopHomeTest.openMenu();
            assertEquals("Disable app twin", PcDesktopHomeTest.rowName(menu, 1));
            PcDesktopHomeTest.clickRow(menu, 1);
            android.app.AlertDialog asked = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            Bitmap dialog = drawn(asked.getWindow().getDecorView());
            for (int each : new int[] {android.app.AlertDialog.BUTTON_NEGATIVE, android.app.AlertDialog.BUTTON_POSITIVE}) {
                android.widget.Button shown = asked.getButton(each);
                shown.getLocationInWindow(at);
                double contrast = contrast(shown.getCurrentTextColor(), dialog.getPixel(at[0] + 2, at[1] + 2));
                assertTrue(shown.getText() + " " + contrast, contrast >= 4.5);
            }
            View answer = asked.getButton(button);
            answer.getLocationInWindow(at);
            PcDesktopHomeTest.tap(answer.getRootView(), at[0] + answer.getWidth() / 2, at[1] + answer.getHeight() / 2);
            HostTasks.settleUntil(() -> !asked.isShowing());
            if (button == android.app.AlertDialog.BUTTON_NEGATIVE) {
                assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            }
        }
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the system's uninstall asked", uninstall);
        UserHandle user = uninstall.getParcelableExtra(Intent.EXTRA_USER);
        assertEquals(Intent.ACTION_DELETE + " com.android.gallery3d 128", uninstall.getAction() + " "
                + uninstall.getData().getSchemeSpecificPart() + " " + user.getIdentifier());
        assertSame(twin, gallery(folderPage, 128));
        // the system's uninstall screen, confirmed: the package leaves that user and LauncherApps tells the home;
        // the twin leaves the folder, which gives its cell to Camera, and the dock
        WorkProfileHomeTest.gone("com.android.gallery3d", user);
        WorkProfileHomeTest.tell(callback -> callback.onPackageRemoved("com.android.gallery3d", user));
        HostTasks.settleUntil(() -> !folder.isAttachedToWindow());
        assertNull(restarted.getWorkspace().getOpenFolder());
        PcCellLayout page = (PcCellLayout) restarted.getWorkspace().getPageAt(0);
        assertEquals("Camera", StartRunner.label((ItemInfo) page.getChildAt(0, 0).getTag()));
        assertTrue(page.getChildAt(0, 0).isShown());
        assertNull(gallery(page, 128));
        assertEquals("[Gallery 0]", pinned(dock));
        assertSame(gallery, gallery(page, 0));
        assertTrue(gallery.isShown());
    }

    /** The PC data's rows of Gallery and Notes (title, user, container, page, cell), by a query on the provider. */
    private static String placed(PcHomeLauncher pcHome) {
        android.net.Uri favorites = android.net.Uri.parse("content://com.huawei.android.launcher.settings/"
                + ((LauncherApplication) pcHome.getApplication()).getLauncherProvider().getDatabaseHelper()
                .getFavoriteTableName(6));
        List<String> rows = new ArrayList<>();
        try (android.database.Cursor row = pcHome.getContentResolver().query(favorites,
                new String[] {"title", "profileId", "container", "screen", "cellX", "cellY"},
                "intent like ? or intent like ?", new String[] {"%gallery3d%", "%notes%"}, "_id")) {
            while (row.moveToNext()) {
                rows.add(row.getString(0) + " " + row.getLong(1) + " " + row.getLong(2) + " " + row.getLong(3) + " "
                        + row.getInt(4) + "," + row.getInt(5));
            }
        }
        return rows.toString();
    }

    /** The titles and users of the apps pinned to the dock (its fixed buttons have none). */
    private static String pinned(ViewGroup dock) {
        List<String> apps = new ArrayList<>();
        for (int i = 0; i < dock.getChildCount(); i++) {
            ItemInfo app = ((PcBubbleLayout) dock.getChildAt(i)).getBubbleTextView().getInfo();
            if (app.getTitle() != null) {
                apps.add(app.getTitle() + " " + app.getUser().getUser().getIdentifier());
            }
        }
        return apps.toString();
    }

    /** Gallery's icon of the user on the page, or null. */
    private static View gallery(PcCellLayout page, int user) {
        ViewGroup icons = page.getShortcutsAndWidgets();
        for (int i = 0; i < icons.getChildCount(); i++) {
            ItemInfo item = (ItemInfo) icons.getChildAt(i).getTag();
            if ("Gallery".equals(StartRunner.label(item)) && item.getUser().getUser().getIdentifier() == user) {
                return icons.getChildAt(i);
            }
        }
        return null;
    }

    /** The view drawn over a dark fill. */
    private static Bitmap drawn(View view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        drawn.eraseColor(android.graphics.Color.rgb(20, 30, 60));
        view.draw(new Canvas(drawn));
        return drawn;
    }

    /** The contrast ratio of two colours (WCAG). */
    private static double contrast(int first, int second) {
        double[] luminance = new double[2];
        int[] colours = {first, second};
        for (int i = 0; i < 2; i++) {
            for (int shift = 16; shift >= 0; shift -= 8) {
                double channel = ((colours[i] >> shift) & 0xFF) / 255.0;
                channel = channel <= 0.03928 ? channel / 12.92 : Math.pow((channel + 0.055) / 1.055, 2.4);
                luminance[i] += channel * (shift == 16 ? 0.2126 : shift == 8 ? 0.7152 : 0.0722);
            }
        }
        return (Math.max(luminance[0], luminance[1]) + 0.05) / (Math.min(luminance[0], luminance[1]) + 0.05);
    }
}
