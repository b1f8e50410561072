package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.huawei.android.launcher.productive.PcDesktopHomeTest;
import com.huawei.cust.HwCfgFilePolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * D4, O1: a tap on "Tools" (13 apps by the device's customer layout) opens it at its first page, where a tap on
 * Calculator starts it; a swipe turns to the second page, where a tap beside the apps starts nothing and a tap on
 * Notes starts it; the back key closes the folder. D5: the folder is renamed by a tap on its title, keys typed and the
 * keyboard's Done (an emptied name keeps the old one). D4: an app of the third row held at the open folder's right edge
 * turns it to its second page, of one row, and is lifted there (held at the left edge of the first page it stays); a
 * reload keeps every app in the folder; one held below the full first page closes the folder and lands on the home page.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderHomeTest {
    /** The apps the customer layout (test resource fullfolder) puts into "Tools" after its three. */
    private static final String[] MORE = {"Clock", "Calendar", "Weather", "Maps", "Compass", "Mirror", "Torch",
        "Health", "Wallet", "Notes"};

    @Test
    public void openPageStartRenameAndCloseAFolder() throws Exception {
        HwLauncher home = HomeUser.start(() -> {
            String[][] apps = new String[MORE.length][];
            for (int i = 0; i < MORE.length; i++) {
                String pkg = "com.example." + MORE[i].toLowerCase(Locale.ROOT);
                apps[i] = new String[] {pkg, pkg + ".Main", MORE[i]};
            }
            StartRunner.installApps(apps);
            android.os.SystemProperties.set(HwCfgFilePolicy.CFG_DIRS_PROPERTY, android.os.SystemProperties.get(
                    HwCfgFilePolicy.CFG_DIRS_PROPERTY) + ":" + StartRunner.customisationFolder(
                    "/fullfolder/xml/hw_launcher_default_workspace_4x4.xml"));
        });
        FolderIcon icon = (FolderIcon) HomeUser.icon(home, "Tools");
        CardPickerHomeTest.tap(home, icon);
        HomeUser.idle(1000);
        Folder folder = home.getWorkspace().getOpenFolder();
        assertNotNull("no open folder", folder);
        assertEquals(List.of("Calculator", "Files", "Recorder", "Clock", "Calendar", "Weather", "Maps", "Compass",
                "Mirror", "Torch", "Health", "Wallet"), titles(folder));
        PopupHomeTest.shot(home, "/tmp/i59-d4-open.png");
        CardPickerHomeTest.tap(home, item(folder, "Calculator"));
        HomeUser.idle(1000);
        assertStarted(home, "com.android.calculator2", "com.android.calculator2.Calculator");

        // D5: a tap on the title starts editing it (all selected); the delete key empties it and the keyboard's
        // Done keeps the old name; a second tap, "Utilities" typed and Done rename the folder.
        FolderEditText name = folder.getFolderName();
        CardPickerHomeTest.tap(home, name);
        HomeUser.idle(500);
        assertEquals("title not being edited", true, folder.isEditingName());
        PcDesktopHomeTest.type(home.getWindow().getDecorView(), "\b");
        assertEquals("", String.valueOf(name.getText()));
        done(name);
        assertEquals("Tools", String.valueOf(name.getText()));
        assertEquals("Tools", String.valueOf(icon.getFolderInfo().getTitle()));
        CardPickerHomeTest.tap(home, name);
        HomeUser.idle(500);
        PcDesktopHomeTest.type(home.getWindow().getDecorView(), "Utilities");
        done(name);
        HomeUser.idle(1000);
        assertEquals(false, folder.isEditingName());
        assertEquals("Utilities", String.valueOf(icon.getFolderInfo().getTitle()));
        assertEquals("Utilities", String.valueOf(icon.getFolderName().getText()));
        HomeSettles.settle(home); // the row is written on the model's worker
        try (Cursor saved = home.getContentResolver().query(LauncherSettings.Favorites.getFavoriteContentUri(""),
                new String[] {"title"}, "_id=?", new String[] {String.valueOf(icon.getFolderInfo().getId())}, null)) {
            assertEquals(true, saved.moveToFirst());
            assertEquals("Utilities", saved.getString(0));
        }

        // A swipe to the left turns to the folder's second page, which shows Notes (and the add button).
        View pages = folder.getFolderWorkspace();
        int[] middle = HomeUser.centre(home, pages);
        HomeUser.swipe(home, middle[0] + pages.getWidth() / 3, middle[0] - pages.getWidth() / 3, middle[1]);
        PopupHomeTest.shot(home, "/tmp/i59-d4-page2.png");
        assertEquals(1, folder.getFolderWorkspace().getCurrentPage());
        assertEquals(List.of("Notes"), titles(folder));
        // A tap beside the apps starts nothing and leaves the folder open; a tap on Notes starts it.
        CardPickerHomeTest.tap(home, pages);
        HomeUser.idle(1000);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(folder, home.getWorkspace().getOpenFolder());
        CardPickerHomeTest.tap(home, item(folder, "Notes"));
        HomeUser.idle(1000);
        assertStarted(home, "com.example.notes", "com.example.notes.Main");

        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        HomeUser.idle(1000);
        assertNull("folder still open", home.getWorkspace().getOpenFolder());
        // D5: the closed folder's icon shows its new name under it.
        assertEquals(true, icon.getFolderName().isShown()
                && icon.getFolderName().getGlobalVisibleRect(new android.graphics.Rect()));

        // D4, its first page full: Wallet held at the left edge of the first page turns to no page and goes back in.
        folder = DragHomeTest.open(home, icon);
        int[] from = HomeUser.centre(home, item(folder, "Wallet"));
        int[] edge = {5, from[1]};
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, edge, 2000);
        assertEquals(0, folder.getFolderWorkspace().getCurrentPage());
        HomeUser.touch(home, MotionEvent.ACTION_UP, edge[0], edge[1]);
        HomeUser.idle(2000);
        folder = DragHomeTest.open(home, icon);
        assertEquals(true, titles(folder).contains("Wallet"));
        // Mirror (third row) held at the right edge turns the folder to its second page, of one row, which keeps the
        // drag there, and is lifted there; the turn shifted Notes back onto the first page.
        from = HomeUser.centre(home, item(folder, "Mirror"));
        edge = new int[] {home.getDragLayer().getWidth() - 5, from[1]};
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, edge, 2000);
        assertEquals(1, folder.getFolderWorkspace().getCurrentPage());
        assertEquals("the folder closed", folder, home.getWorkspace().getOpenFolder());
        PopupHomeTest.shot(home, "/tmp/i81a-d4-turn.png");
        int[] onPage = {middle[0], from[1]};
        HomeUser.moveAndHold(home, edge, onPage, 1000);
        HomeUser.touch(home, MotionEvent.ACTION_UP, onPage[0], onPage[1]);
        HomeUser.idle(2000);
        folder = DragHomeTest.open(home, icon);
        HomeUser.swipe(home, middle[0] + pages.getWidth() / 3, middle[0] - pages.getWidth() / 3, middle[1]);
        assertEquals(List.of("Mirror"), titles(folder));
        // The home loaded again from its rows (a theme change reloads it, as a restart does) keeps all 13 in the folder.
        home.sendBroadcast(new Intent("android.intent.action.OVERLAY_CHANGED", Uri.parse("package:android")));
        HomeUser.idle(1000);
        HomeSettles.settle(home);
        icon = (FolderIcon) HomeUser.icon(home, "Utilities");
        assertEquals(13, icon.getFolderInfo().getFolderShortcutList().size());
        CellLayout reloaded = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        folder = DragHomeTest.open(home, icon);
        // Torch held below the full first page, at the window's foot: the folder closes, Torch lands on the page.
        from = HomeUser.centre(home, item(folder, "Torch"));
        int[] foot = {from[0], home.getDragLayer().getHeight() - 40};
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, foot, 1500);
        assertNull("the folder stays open", home.getWorkspace().getOpenFolder());
        HomeUser.dragTo(home, foot, () -> HomeUser.cellShown(home, reloaded, 2, 1));
        HomeSettles.settle(home);
        assertEquals("Torch", String.valueOf(((ItemInfo) reloaded.getChildAt(2, 1).getTag()).getTitle()));
        assertEquals(12, icon.getFolderInfo().getFolderShortcutList().size());
    }

    /** The soft keyboard's action key: the field's IME action sent through its input connection. */
    private static void done(FolderEditText field) {
        EditorInfo editor = new EditorInfo();
        field.onCreateInputConnection(editor).performEditorAction(editor.imeOptions & EditorInfo.IME_MASK_ACTION);
        HomeUser.idle(500);
    }

    static void assertStarted(HwLauncher home, String packageName, String activity) {
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull("no app started", started);
        assertEquals(new ComponentName(packageName, activity), started.getComponent());
    }

    static View item(View view, String title) {
        List<View> found = new ArrayList<>();
        items(view, found);
        for (View item : found) {
            if (title.equals(String.valueOf(((ShortcutInfo) item.getTag()).getTitle()))) {
                return item;
            }
        }
        throw new AssertionError("no " + title + " shown");
    }

    public static List<String> titles(View view) {
        List<View> found = new ArrayList<>();
        items(view, found);
        List<String> titles = new ArrayList<>();
        for (View item : found) {
            titles.add(String.valueOf(((ShortcutInfo) item.getTag()).getTitle()));
        }
        return titles;
    }

    /** The app views shown in the folder's current page. */
    private static void items(View view, List<View> out) {
        if (view.getTag() instanceof ShortcutInfo && view.isShown() && !(view instanceof FolderAddButton)
                && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                items(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
