package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;
import com.huawei.android.launcher.wisdomlayout.original.WisdomBackup;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutAnimationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * A1: in edit mode the smart-layout button opens the layouts, its discard and apply buttons and each
 * page's switch drawn with a word that reads on them; a tap on a page's switch shows that page laid
 * out anew; "classify" previews the apps sorted into a card folder, neither touching the saved
 * layout; apply keeps it, saves the original layout for later (a notice says so) and reloads the home,
 * which shows the card folder; later, smart layout's "original" shows the kept layout and apply (once
 * confirmed) restores it, drawn as it was. All through taps.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartLayoutHomeTest {
    private static List<String> rows(HwLauncher home) {
        DatabaseHelper helper = ((LauncherApplication) home.getApplication()).getLauncherProvider().getDatabaseHelper();
        List<String> rows = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT title, container, screen, cellX, cellY FROM "
                + helper.getFavoriteTableName(1) + " ORDER BY _id", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getInt(3) + "," + c.getInt(4));
            }
        }
        return rows;
    }

    /** The titles of the apps on the first page, in folders or not, sorted. */
    private static List<String> appsOfFirstPage(HwLauncher home) {
        List<String> apps = new ArrayList<>();
        ViewGroup items = ((CellLayout) home.getWorkspace().getChildAt(0)).getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            Object tag = items.getChildAt(i).getTag();
            if (tag instanceof FolderInfo) {
                for (ShortcutInfo app : ((FolderInfo) tag).getFolderShortcutList()) {
                    apps.add(String.valueOf(app.getTitle()));
                }
            } else if (tag instanceof ShortcutInfo) {
                apps.add(String.valueOf(((ShortcutInfo) tag).getTitle()));
            }
        }
        Collections.sort(apps);
        return apps;
    }

    /** Where each item of the first page shows in the window, by title. */
    private static Map<String, Rect> shown(HwLauncher home) {
        Map<String, Rect> shown = new HashMap<>();
        ViewGroup items = ((CellLayout) home.getWorkspace().getChildAt(0)).getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            Rect rect = new Rect();
            items.getChildAt(i).getGlobalVisibleRect(rect);
            shown.put(String.valueOf(((ItemInfo) items.getChildAt(i).getTag()).getTitle()), rect);
        }
        return shown;
    }

    /**
     * Runs the main thread (the clock moving) until the condition holds; it runs first, so the click that
     * a tap posts has been handled when the condition is asked.
     */
    private static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS;
        do {
            assertTrue(what, System.currentTimeMillis() < end);
            HomeUser.idle(50);
            LockSupport.parkNanos(10_000_000L);
        } while (!condition.getAsBoolean());
    }

    /**
     * A long press on the topmost free cell of the current page (edit mode), then the lift. (The page's
     * lowest rows may lie under the page dots and the dock: see README, A1.)
     */
    private static void enterEditMode(HwLauncher home) {
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        int[] cell = new int[2];
        for (int y = 0, x = 0; y < page.getCountY(); x = (x + 1) % page.getCountX(), y += x == 0 ? 1 : 0) {
            if (!page.isOccupied(x, y)) {
                page.cellToCenterPoint(x, y, cell);
                break;
            }
        }
        int[] at = HomeUser.inDragLayer(home, page, cell);
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        until("edit mode", home::isInEditMode);
        HomeUser.tapInWindow(home.getOverviewPanel().findViewById(R.id.wisdom_layout_button));
        until("smart layout", () -> WisdomLayoutManager.getInstance().isWisdomLayoutMode()
            && !home.getWorkspace().isSwitchingState() && !WisdomLayoutAnimationUtil.isInWisdomLayoutAnimation(true));
    }

    /**
     * The contrast ratio (as WCAG reckons it) of the word on a button with the button's fill (the colour
     * most drawn) amid the button's drawn shape, the window drawn over a dark fill.
     */
    public static double wordContrast(android.app.Activity home, View button) {
        View window = home.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        canvas.drawColor(0xFF202020);
        window.draw(canvas);
        Rect shown = new Rect();
        button.getGlobalVisibleRect(shown);
        Map<Integer, Integer> counts = new HashMap<>();
        for (int x = shown.left + shown.width() / 4; x < shown.right - shown.width() / 4; x++) {
            for (int y = shown.top + shown.height() * 2 / 5; y < shown.bottom - shown.height() * 2 / 5; y++) {
                counts.merge(drawn.getPixel(x, y), 1, Integer::sum);
            }
        }
        int fill = Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
        double most = 1;
        for (int colour : counts.keySet()) {
            most = Math.max(most, ColorUtils.calculateContrast(colour, fill));
        }
        return most;
    }

    @Test
    public void switchOnePageClassifyApplyAndBack() {
        // Smart layout is offered on devices of the China region.
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
        HwLauncher home = HomeUser.start();
        List<String> saved = rows(home);
        List<String> original = appsOfFirstPage(home);
        Map<String, Rect> shownAtStart = shown(home);
        enterEditMode(home);

        // The switch on the first page shows that page laid out anew: the same items; nothing saved.
        List<String> firstPage = appsOfFirstPage(home);
        View pageSwitch = ((CellLayout) home.getWorkspace().getChildAt(0)).getSingleScreenSwitchLayout();
        assertEquals(View.VISIBLE, pageSwitch.getVisibility());
        // Discard, apply (not yet enabled) and the switch each show a word that reads on them; the switch
        // says what it does.
        HomeUser.frames(home, 500);
        for (View button : new View[] {home.findViewById(R.id.abandon_layout), home.findViewById(R.id.apply_layout),
                pageSwitch}) {
            assertTrue(wordContrast(home, button) >= 4.5);
        }
        assertEquals("Switch this page's layout", pageSwitch.getContentDescription());
        HomeUser.tapInWindow(pageSwitch);
        until("the page is laid out", () -> !WisdomLayoutAnimationUtil.isInWisdomLayoutAnimation(true));
        assertEquals(firstPage, appsOfFirstPage(home));
        assertEquals(saved, rows(home));

        // The preview shows the classified page; the saved layout is not changed by it.
        HomeUser.tapInWindow(home.findViewById(R.id.classify_layout_button));
        View apply = home.findViewById(R.id.apply_layout);
        until("the classified preview", () -> apply.isEnabled() && !WisdomLayoutAnimationUtil.isInWisdomLayoutAnimation(true));
        assertEquals(saved, rows(home));
        assertFalse(WisdomBackup.getInstance().isBackupExist(1));

        HomeUser.tapInWindow(apply);
        until("the classified layout applied", () -> !home.isInEditMode() && home.getWorkspace().getChildCount() == 1);
        HomeSettles.settle(home);
        assertTrue("the original layout is kept", WisdomBackup.getInstance().isBackupExist(1));
        // One page holds the apps of pages 1 and 2, five of them in the card folder "Other".
        assertEquals(List.of("Browser", "Calculator", "Camera", "Email", "Files", "Gallery", "Music", "Recorder",
                "Settings"), appsOfFirstPage(home));
        FolderInfo other = null;
        ViewGroup items = ((CellLayout) home.getWorkspace().getChildAt(0)).getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i).getTag() instanceof FolderInfo) {
                other = (FolderInfo) items.getChildAt(i).getTag();
            }
        }
        assertEquals("Other", String.valueOf(other.getTitle()));
        assertEquals(10, other.getItemType());
        assertEquals(5, other.getFolderShortcutList().size());

        // The home tells that the original is kept (a dialog over it); OK closes the notice.
        AlertDialog kept = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(kept.isShowing());
        assertEquals("Your layout is kept", ((TextView) kept.findViewById(R.id.title_to_dialog)).getText().toString());
        HomeUser.tapInWindow(kept.getButton(AlertDialog.BUTTON_POSITIVE));
        until("the notice closed", () -> !kept.isShowing());

        // Back to the original: smart layout's "original" shows the kept layout, and apply restores it.
        enterEditMode(home);
        HomeUser.tapInWindow(home.findViewById(R.id.initial_layout_button));
        View applyAgain = home.findViewById(R.id.apply_layout);
        until("the original shown", () -> applyAgain.isEnabled() && !WisdomLayoutAnimationUtil.isInWisdomLayoutAnimation(true));
        assertEquals(original, appsOfFirstPage(home));
        HomeUser.tapInWindow(applyAgain);
        // leaving the applied layout for the original is asked first
        until("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
            && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        HomeUser.tapInWindow(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        until("the original applied", () -> !home.isInEditMode() && home.getWorkspace().getChildCount() >= 2);
        HomeSettles.settle(home);
        assertEquals(saved, rows(home));
        assertEquals(original, appsOfFirstPage(home));
        // As drawn: the first page's items show where they showed before, the page at its full size again.
        HomeUser.frames(home, 500);
        assertEquals(shownAtStart, shown(home));
    }
}
