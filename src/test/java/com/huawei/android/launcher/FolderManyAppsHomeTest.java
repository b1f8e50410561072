package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * On a phone with 44 apps: D4 spoken, with TalkBack on, opening and closing "Tools" is told. D6: the
 * add button's list of apps, taller than its dialog, moves by swipes to its last rows, where the
 * folder fills up ("The folder is full" for one more). D4: a folder of 16 apps shows its page dots
 * inside the folder, in the window. D3: filled by the picker to one below its limit, an app dragged onto it
 * joins it; one more is refused with that toast and stays on its page, and a dock app gets the toast too. D4: in
 * the full folder, an app dragged back a page keeps all its apps in the folder.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderManyAppsHomeTest {
    @Test
    public void aFolderOfManyApps() throws Exception {
        String[][] videos = new String[32][];
        for (int i = 0; i < videos.length; i++) {
            String app = String.format("com.example.video%02d", i + 1);
            videos[i] = new String[] {app, app + ".Main", String.format("Video %02d", i + 1)};
        }
        HwLauncher home = HomeUser.start(() -> StartRunner.installApps(videos));
        HomeSettles.settle(home);

        // D4 spoken: TalkBack tells the folder opened, with its count of apps, and closed.
        ShadowAccessibilityManager talkBack = shadowOf(home.getSystemService(AccessibilityManager.class));
        talkBack.setEnabled(true);
        talkBack.setTouchExplorationEnabled(true);
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Tools"));
        HomeUser.frames(home, 1000);
        back(home);
        assertEquals(List.of("Folder Tools opened, 3 apps", "Folder Tools closed"), announcements(talkBack));
        talkBack.setTouchExplorationEnabled(false);
        talkBack.setEnabled(false);

        // D6: the list of 44 apps is taller than its dialog; its last rows show after a swipe up.
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Tools"));
        HomeUser.frames(home, 1000);
        Folder folder = home.getWorkspace().getOpenFolder();
        CardPickerHomeTest.tap(home, FolderAddAppsHomeTest.find(folder, FolderAddButton.class));
        HomeUser.idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup list = dialog.findViewById(R.id.folder_contentall);
        assertEquals(44, list.getChildCount());
        tap(list, "Browser");
        tap(list, "Camera");
        for (int i = 1; i <= 4; i++) {
            tap(list, String.format("Video %02d", i));
        }
        assertFalse(shown(row(list, "Video 32")));
        for (int swipe = 0; swipe < 3 && !shown(row(list, "Video 32")); swipe++) {
            swipeUp(dialog, list);
        }
        assertTrue(shown(row(list, "Video 32")));
        // A slide mostly sideways (drifting down) from Video 29 to Video 31 checks the three.
        slide(dialog, list, "Video 29", "Video 31");
        assertEquals(List.of(true, true, true, false), List.of(checked(row(list, "Video 29")),
                checked(row(list, "Video 30")), checked(row(list, "Video 31")), checked(row(list, "Video 32"))));
        for (int i = 5; i <= 28; i++) {
            tap(list, String.format("Video %02d", i));
        }
        assertEquals("Apps in Tools (36 selected)", String.valueOf(((android.widget.TextView) dialog.findViewById(
                android.content.res.Resources.getSystem().getIdentifier("alertTitle", "id", "android"))).getText()));
        tap(list, "Video 32");
        assertEquals("The folder is full", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(row(list, "Video 32")));
        for (int i = 12; i <= 31; i++) {
            tap(list, String.format("Video %02d", i));
        }
        HomeUser.tapInWindow(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        HomeUser.idle(2000);
        HomeSettles.settle(home);

        // D4: the folder of 16 apps has two pages; its dots are drawn inside the folder, in the window.
        assertEquals(16, folder.getItemCount());
        assertEquals(2, folder.getFolderWorkspace().getChildCount());
        HomeUser.frames(home, 500);
        View dots = folder.getFolderPageIndicator();
        Rect shownDots = new Rect();
        assertTrue(dots.getGlobalVisibleRect(shownDots));
        assertEquals(dots.getHeight(), shownDots.height());
        Rect inFolder = new Rect();
        folder.getGlobalVisibleRect(inFolder);
        assertTrue(inFolder.contains(shownDots));
        assertTrue(drawnPoints(home, shownDots) > 0);

        // D3: Tools filled by the picker to one below its limit; Music dragged onto it joins it last, as the 36th.
        back(home);
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Tools"));
        HomeUser.frames(home, 1000);
        View pages = folder.getFolderWorkspace();
        int[] middle = HomeUser.centre(home, pages);
        HomeUser.swipe(home, middle[0] + pages.getWidth() / 3, middle[0] - pages.getWidth() / 3, middle[1]);
        CardPickerHomeTest.tap(home, FolderAddAppsHomeTest.find(folder, FolderAddButton.class));
        HomeUser.idle(1000);
        dialog = ShadowDialog.getLatestDialog();
        list = dialog.findViewById(R.id.folder_contentall);
        for (int swipe = 0; swipe < 3 && !shown(row(list, "Video 32")); swipe++) {
            swipeUp(dialog, list);
        }
        for (int i = 12; i <= 30; i++) {
            tap(list, String.format("Video %02d", i));
        }
        HomeUser.tapInWindow(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        assertEquals(35, folder.getItemCount());
        back(home);
        FolderDragHomeTest.dragOnto(home, HomeUser.icon(home, "Music"), HomeUser.icon(home, "Tools"));
        HomeUser.idle(1000);
        assertEquals(36, folder.getItemCount());
        assertEquals("Music", String.valueOf(folder.getInfo().getFolderShortcutList().get(35).getTitle()));

        // D3: Gallery dragged onto the full Tools is refused with the toast and stays on its page.
        int toasts = ShadowToast.shownToastCount();
        quickOnto(home, HomeUser.icon(home, "Gallery"), HomeUser.icon(home, "Tools"));
        HomeUser.idle(1000);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("The folder is full", ShadowToast.getTextOfLatestToast());
        assertEquals(36, folder.getItemCount());
        assertTrue(shown(HomeUser.icon(home, "Gallery")));
        PopupHomeTest.shot(home, "/tmp/i65-d3-full.png");

        // D3 from the dock: Contacts dragged onto the full Tools gets the same toast and, refused, lands on the page's
        // free cell nearest the drop, as Gallery did; the dock keeps Phone and Messaging.
        CellLayout dock = home.getHotseat().getLayout();
        Thread.sleep(2000); // (the home says the same words again only after two seconds)
        toasts = ShadowToast.shownToastCount();
        quickOnto(home, DockHomeTest.dockIcon(dock, "Contacts"), HomeUser.icon(home, "Tools"));
        HomeUser.idle(1000);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("The folder is full", ShadowToast.getTextOfLatestToast());
        assertEquals(36, folder.getItemCount());
        View contacts = HomeUser.icon(home, "Contacts");
        assertEquals("(2,1)", "(" + ((ItemInfo) contacts.getTag()).getCellX() + "," + ((ItemInfo) contacts.getTag()).getCellY() + ")");
        assertTrue(shown(contacts));
        assertEquals(List.of("Phone", "Messaging"), DockHomeTest.dockTitles(dock));

        // D4 in the full Tools: Video 08, first on its second page, held at the folder's left edge turns it to the
        // first page and is lifted there. The first page's last app makes way onto the second page, and that page's
        // last app onto the third; all 36 stay in the open folder.
        folder = DragHomeTest.open(home, HomeUser.icon(home, "Tools"));
        pages = folder.getFolderWorkspace();
        middle = HomeUser.centre(home, pages);
        HomeUser.swipe(home, middle[0] + pages.getWidth() / 3, middle[0] - pages.getWidth() / 3, middle[1]);
        int[] from = HomeUser.centre(home, FolderHomeTest.item(folder, "Video 08"));
        int[] edge = {5, from[1]};
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, edge, 2000);
        assertEquals(0, folder.getFolderWorkspace().getCurrentPage());
        int[] onPage = {middle[0], from[1]};
        HomeUser.moveAndHold(home, edge, onPage, 1000);
        HomeUser.touch(home, MotionEvent.ACTION_UP, onPage[0], onPage[1]);
        HomeUser.idle(2000);
        assertEquals(folder, home.getWorkspace().getOpenFolder());
        int apps = 0;
        for (int i = 0; i < folder.getFolderWorkspace().getChildCount(); i++) {
            apps += ((CellLayout) folder.getFolderWorkspace().getChildAt(i)).getShortcutsAndWidgets().getChildCount();
        }
        assertEquals(36, apps);
    }

    /**
     * The app long pressed, the finger 40 px right in its own cell while the pages shrink to edit mode, then straight
     * onto the target as shown and lifted within the reorder's 350 ms wait, as a user's quick drop (held on a full
     * folder past that wait, the folder makes way).
     */
    private static void quickOnto(HwLauncher home, View app, View target) {
        int[] from = HomeUser.centre(home, app);
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, new int[] {from[0] + 40, from[1]}, 500);
        long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS;
        while (home.getWorkspace().isSwitchingState() && System.currentTimeMillis() < end) {
            HomeUser.frames(home, 50);
        }
        int[] to = HomeUser.centre(home, target);
        HomeUser.touch(home, MotionEvent.ACTION_MOVE, to[0], to[1]);
        HomeUser.frames(home, 100);
        HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        HomeUser.idle(2000);
    }

    /** The back key, pressed and released in the home's window, and the time for the folder (or menu) to close. */
    static void back(HwLauncher home) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        HomeUser.frames(home, 1000);
    }

    static List<String> announcements(ShadowAccessibilityManager manager) {
        List<String> said = new ArrayList<>();
        for (AccessibilityEvent event : manager.getSentAccessibilityEvents()) {
            if (event.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT) {
                said.add(String.valueOf(event.getText().get(0)));
            }
        }
        return said;
    }

    /** A finger drawn up the list in the dialog's window, slowly, and held before it lifts. */
    static void swipeUp(Dialog dialog, View list) {
        View window = dialog.getWindow().getDecorView();
        int[] at = new int[2];
        list.getLocationInWindow(at);
        Rect shownList = new Rect();
        list.getGlobalVisibleRect(shownList);
        int x = at[0] + list.getWidth() / 2;
        int from = shownList.bottom - 20;
        int to = shownList.top + 20;
        long down = SystemClock.uptimeMillis();
        touch(window, down, MotionEvent.ACTION_DOWN, x, from);
        for (int step = 1; step <= 20; step++) {
            HomeUser.idle(16);
            touch(window, down, MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 20);
        }
        HomeUser.idle(300);
        touch(window, down, MotionEvent.ACTION_MOVE, x, to);
        touch(window, down, MotionEvent.ACTION_UP, x, to);
        HomeUser.idle(500);
    }

    /** A finger slid across the list from one app's row to another's, drifting down by a third of a row. */
    private static void slide(Dialog dialog, ViewGroup list, String from, String to) {
        View window = dialog.getWindow().getDecorView();
        int[] start = new int[2];
        int[] end = new int[2];
        row(list, from).getLocationInWindow(start);
        row(list, to).getLocationInWindow(end);
        int width = row(list, from).getWidth();
        int height = row(list, from).getHeight();
        long down = SystemClock.uptimeMillis();
        touch(window, down, MotionEvent.ACTION_DOWN, start[0] + width / 2, start[1] + height / 2);
        for (int step = 1; step <= 10; step++) {
            HomeUser.idle(16);
            touch(window, down, MotionEvent.ACTION_MOVE, start[0] + width / 2 + (end[0] - start[0]) * step / 10,
                    start[1] + height / 2 + (end[1] - start[1] + height / 3) * step / 10);
        }
        touch(window, down, MotionEvent.ACTION_UP, end[0] + width / 2, end[1] + height / 2 + height / 3);
        HomeUser.idle(200);
    }

    private static void touch(View window, long down, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Whether all of the view shows in its window. */
    private static boolean shown(View view) {
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect) && rect.height() == view.getHeight();
    }

    private static boolean checked(View row) {
        return ((CheckBox) row.findViewById(R.id.folder_add_app_checkbox)).isChecked();
    }

    static View row(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.contentEquals(FolderAddAppsHomeTest.find(list.getChildAt(i), BubbleTextView.class).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** A tap on the app's row, where it shows. */
    private static void tap(ViewGroup list, String title) {
        HomeUser.tapInWindow(row(list, title));
        HomeUser.idle(200);
    }

    /** How many pixels of the area of the home's window, drawn over a dark fill, differ from its corner's. */
    private static int drawnPoints(HwLauncher home, Rect area) {
        View window = home.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.DKGRAY);
        window.draw(canvas);
        int background = frame.getPixel(area.left, area.top);
        int points = 0;
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                points += frame.getPixel(x, y) != background ? 1 : 0;
            }
        }
        return points;
    }
}
