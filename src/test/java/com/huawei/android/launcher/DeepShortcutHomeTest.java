package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.os.UserManager;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.shortcuts.DeepShortcutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUserManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * P3: shortcuts of the app's menu, dragged out of the menu and lifted over an empty cell or onto an app, land there
 * (the second in a new folder with the app); each is stored and pinned at the system, and both stay after the next
 * load. The same shortcut dragged out again, onto an app or the page dots, is refused. Each row of the menu shows its
 * icon once and its label. After each drop the home is in its normal state. In the open folder an app's row starts its
 * shortcut (the menu closes) and is dragged out as on the pages.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = PinShortcutHomeTest.PinningLauncherApps.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeepShortcutHomeTest {
    private static final ComponentName GALLERY =
            new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity");
    private static final ComponentName CALCULATOR =
            new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");

    @Test
    public void shortcutDraggedOutOfTheMenuLands() throws Exception {
        HwLauncher home = HomeUser.start();
        // Gallery publishes a shortcut; the user has unlocked the phone, and the home has read it.
        ShadowLauncherApps apps = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(LauncherApps.class));
        // The default home may read other apps' shortcuts (Android gives it the shortcut host permission).
        apps.setHasShortcutHostPermission(true);
        publish(home, apps, GALLERY, "album", "New album");
        publish(home, apps, GALLERY, "roll", "Camera roll");
        shadowOf(home.getSystemService(UserManager.class)).setUserState(Process.myUserHandle(),
                ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        HomeSettles.settle(home);
        UninstallHomeTest.back(home);

        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        dragOut(home, "New album", () -> HomeUser.cellShown(home, page, 2, 2)); // row 3's centre lies on the page dots
        PopupHomeTest.shot(home, "/tmp/i47-p3.png");
        // the drop ends the drag's edit mode: 4 pages at full size, and a tap on Camera starts it (in edit mode it picks it)
        assertNormal(home, page);
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Camera"));
        HomeUser.idle(1000);
        FolderHomeTest.assertStarted(home, "com.android.camera2", "com.android.camera.CameraLauncher");
        dragOut(home, "Camera roll", () -> HomeUser.centre(home, HomeUser.icon(home, "Camera")));
        String shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("(2,2) New album\n") && shown.contains("Camera, Camera roll"));
        assertEquals(0, UninstallHomeTest.dragViews(home));
        // New album dragged out again, onto Gallery: the home holds it already, so it says so and nothing changes.
        dragOut(home, "New album", () -> HomeUser.centre(home, HomeUser.icon(home, "Gallery")));
        assertEquals("New album already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, StartRunner.describe(home));
        assertEquals(0, UninstallHomeTest.dragViews(home));
        // ... and onto the page dots (the shown page's dot), which place it too: refused there as well.
        ShadowToast.reset();
        Thread.sleep(2000); // (the home says the same words again only after two seconds)
        QuickNavigationView dots = home.getQuickNaviView();
        int dotX = home.getDeviceProfile().getEquidistantPointPosMap().get(home.getWorkspace().indexOfChild(page));
        dragOut(home, "New album", () -> HomeUser.inDragLayer(home, dots, new int[] {dotX, dots.getHeight() / 2}));
        assertEquals("New album already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, StartRunner.describe(home));
        assertEquals(0, UninstallHomeTest.dragViews(home));
        // stored, and pinned at the system (what it answers for the app's pinned shortcuts)
        java.util.Map<String, Long> rows = containers(home);
        assertEquals(Long.valueOf(-100), rows.get("New album"));
        assertEquals("in Camera's new folder", rows.get("Camera"), rows.get("Camera roll"));
        assertTrue(rows.get("Camera") >= 0);
        LauncherApps.ShortcutQuery pinned = new LauncherApps.ShortcutQuery().setPackage("com.android.gallery3d")
                .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
        assertEquals(2, home.getSystemService(LauncherApps.class).getShortcuts(pinned, Process.myUserHandle()).size());

        // A theme overlay changes: the model loads the home again from its rows.
        home.sendBroadcast(new Intent("android.intent.action.OVERLAY_CHANGED", Uri.parse("package:android")));
        HomeUser.idle(1000);
        HomeSettles.settle(home);
        assertEquals(shown, StartRunner.describe(home));

        // P2/P3 in the open folder (outside edit mode): Calculator's menu in Tools; a tap on its row starts the shortcut,
        // and the row dragged out (the folder closes) onto the page's dot lands on that page.
        publish(home, apps, CALCULATOR, "history", "History");
        HomeSettles.settle(home);
        Folder tools = DragHomeTest.open(home, HomeUser.icon(home, "Tools"));
        View calculator = ((CellLayout) tools.getFolderWorkspace().getChildAt(0)).getChildAt(0, 0);
        DeepShortcutView row = openMenu(home, calculator, "History");
        CardPickerHomeTest.tap(home, row.getBubbleText());
        HomeUser.idle(1000);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertTrue(String.valueOf(started), started != null && CALCULATOR.getPackageName().equals(started.getPackage()));
        // the menu closes as the shortcut starts; the folder stays open
        assertNull(PopupContainerWithArrow.getOpen(home));
        assertSame(tools, home.getWorkspace().getOpenFolder());
        dragOut(home, openMenu(home, calculator, "History"),
                () -> HomeUser.inDragLayer(home, dots, new int[] {dotX, dots.getHeight() / 2}));
        shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("(1,1) History\n") && shown.contains("\"Tools\": Calculator, Files, Recorder"));
        assertEquals(Long.valueOf(-100), containers(home).get("History"));
        assertNormal(home, page);
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "History"));
        HomeUser.idle(1000);
        started = shadowOf(home).getNextStartedActivity();
        assertTrue(String.valueOf(started), started != null && CALCULATOR.getPackageName().equals(started.getPackage()));
    }

    /**
     * P1 at the system's largest font size (1.45): Gallery's menu with two German shortcuts and Music's menu (no
     * shortcuts) show each row's label whole on one line, "Uninstall" too, within the window.
     */
    @Test
    @Config(fontScale = 1.45f)
    public void menuRowsWholeAtTheLargestFont() throws Exception {
        HwLauncher home = HomeUser.start();
        ShadowLauncherApps apps = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(LauncherApps.class));
        apps.setHasShortcutHostPermission(true);
        publish(home, apps, GALLERY, "neu", "Neues Album erstellen");
        publish(home, apps, GALLERY, "rolle", "Kamerarolle");
        // (the shortcuts go with this test's device: the class's other test publishes its own)
        PinShortcutHomeTest.PinningLauncherApps.APP_SHORTCUTS.clear();
        shadowOf(home.getSystemService(UserManager.class)).setUserState(Process.myUserHandle(),
                ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        HomeSettles.settle(home);
        UninstallHomeTest.back(home);
        openMenu(home, HomeUser.icon(home, "Gallery"), "Kamerarolle");
        PopupHomeTest.shot(home, "/tmp/i119-p1-gallery.png");
        assertWhole(home, "Neues Album erstellen", "Kamerarolle", "Uninstall");
        FolderManyAppsHomeTest.back(home);
        int[] at = HomeUser.centre(home, HomeUser.icon(home, "Music"));
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(1000);
        PopupHomeTest.shot(home, "/tmp/i119-p1-music.png");
        assertWhole(home, "Uninstall");
    }

    /** Each label of the open menu shows whole on one line (no ellipsis), inside the window. */
    private static void assertWhole(HwLauncher home, String... labels) {
        PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(home);
        assertNotNull(popup);
        int[] at = new int[2];
        popup.getLocationInWindow(at);
        assertTrue(at[0] >= 0 && at[0] + popup.getWidth() <= home.getWindow().getDecorView().getWidth());
        // the menu as high as its rows (three at most here), not stretched
        assertTrue("menu " + popup.getHeight() + " px high", popup.getHeight() < home.getWindow().getDecorView().getHeight() / 4);
        for (String label : labels) {
            android.widget.TextView text = text(popup, label);
            assertNotNull(label, text);
            android.text.Layout layout = text.getLayout();
            assertTrue(label + " on " + layout.getLineCount() + " lines, " + layout.getEllipsisCount(0)
                    + " hidden, menu " + popup.getWidth() + " px", layout.getLineCount() == 1
                    && layout.getEllipsisCount(0) == 0);
            assertTrue(label, layout.getLineWidth(0) <= text.getWidth() - text.getTotalPaddingLeft()
                    - text.getTotalPaddingRight());
        }
    }

    private static android.widget.TextView text(View view, String label) {
        if (view instanceof android.widget.TextView && label.contentEquals(((android.widget.TextView) view).getText())) {
            return (android.widget.TextView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.TextView found = text(((android.view.ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The app publishes a (dynamic) shortcut, as Android hands it to the home. */
    public static void publish(android.content.Context home, ShadowLauncherApps apps, ComponentName app, String id, String label)
            throws Exception {
        android.content.pm.ShortcutInfo shortcut = new android.content.pm.ShortcutInfo.Builder(
                home.createPackageContext(app.getPackageName(), 0), id)
                .setShortLabel(label)
                .setActivity(app)
                .setIntent(new Intent(Intent.ACTION_VIEW).setPackage(app.getPackageName()))
                .setRank(0)
                .build();
        ReflectionHelpers.callInstanceMethod(shortcut, "addFlags",
                ClassParameter.from(int.class, android.content.pm.ShortcutInfo.FLAG_DYNAMIC));
        apps.addDynamicShortcut(shortcut);
        PinShortcutHomeTest.PinningLauncherApps.APP_SHORTCUTS.add(shortcut);
        // Android tells the home of all the app's shortcuts (Robolectric only of the one added).
        java.util.List<android.content.pm.ShortcutInfo> all = new java.util.ArrayList<>();
        for (android.content.pm.ShortcutInfo published : PinShortcutHomeTest.PinningLauncherApps.APP_SHORTCUTS) {
            if (published.getPackage().equals(app.getPackageName())) {
                all.add(published);
            }
        }
        ReflectionHelpers.callInstanceMethod(ShadowLauncherApps.class, apps, "shortcutsChanged",
                ClassParameter.from(String.class, app.getPackageName()), ClassParameter.from(java.util.List.class, all));
    }

    /** Gallery's menu opened by a long press; the row of the label held, dragged to the target and lifted. */
    private static void dragOut(HwLauncher home, String label, java.util.function.Supplier<int[]> target) throws Exception {
        dragOut(home, openMenu(home, HomeUser.icon(home, "Gallery"), label), target);
    }

    /** The app's menu opened by a long press and a lift; answers its row of the label. */
    private static DeepShortcutView openMenu(HwLauncher home, View app, String label) throws Exception {
        int[] at = HomeUser.centre(home, app);
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(1000);
        PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(home);
        assertNotNull(popup);
        // (the model's worker fills the rows)
        HomeSettles.until(home, () -> find(popup, label) != null, true);
        DeepShortcutView row = find(popup, label);
        assertNotNull("a shortcut row in the menu", row);
        // the row shows its label and its icon once (beside the label, which draws none)
        PopupHomeTest.shot(home, "/tmp/i52-menu.png");
        assertNull(row.getBubbleText().getCompoundDrawables()[1]);
        assertNotNull(row.getIconView().getBackground());
        assertTrue(row.getBubbleText().getTotalPaddingTop() + row.getBubbleText().getLayout().getHeight()
                <= row.getBubbleText().getHeight());
        return row;
    }

    /**
     * The row held, dragged to the target and lifted. While the menu closes and the pages shrink the finger waits
     * over the page's empty cell (3,2) (not on an item's cell, which would make way), then goes on.
     */
    private static void dragOut(HwLauncher home, DeepShortcutView row, java.util.function.Supplier<int[]> target) {
        int[] from = HomeUser.centre(home, row.getBubbleText());
        HomeUser.longPress(home, from);
        int[] empty = HomeUser.cellShown(home,
                (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage()), 3, 2);
        HomeUser.moveAndHold(home, from, empty, 1500);
        HomeUser.dragTo(home, empty, target);
        HomeSettles.settle(home);
        assertFalse("in edit mode after the drop", home.isInEditMode());
    }

    /** The home's normal state: no edit mode, its 4 pages (no plus pages), the page at full size. */
    private static void assertNormal(HwLauncher home, CellLayout page) {
        HomeUser.frames(home, 1000);
        assertFalse("in edit mode", home.isInEditMode());
        assertEquals(4, home.getWorkspace().getChildCount());
        assertEquals(1f, page.getScaleX(), 0.001f);
    }

    /** The container of each row of the home's table, by title. */
    private static java.util.Map<String, Long> containers(HwLauncher home) {
        LauncherApplication app = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        java.util.Map<String, Long> rows = new java.util.HashMap<>();
        try (Cursor cursor = app.getContentResolver().query(favorites, new String[] {"title", "container"}, null, null,
                null)) {
            while (cursor.moveToNext()) {
                rows.put(cursor.getString(0), cursor.getLong(1));
            }
        }
        return rows;
    }

    private static DeepShortcutView find(View view, String label) {
        if (view instanceof DeepShortcutView && view.getVisibility() == View.VISIBLE
                && label.contentEquals(((DeepShortcutView) view).getBubbleText().getText())) {
            return (DeepShortcutView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                DeepShortcutView found = find(((android.view.ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
