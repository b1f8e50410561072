package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Rect;
import android.os.Process;
import android.os.SystemProperties;
import android.os.UserManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowUserManager;

/**
 * W1 on a phone in landscape with service cards off (a class of its own: the home reads that switch once a process,
 * and FloatingPanelLandHomeTest's tests run with cards on; WidgetPickerHomeTest's portrait test leaves its sizes).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w780dp-h360dp-land-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetPickerLandHomeTest {
    /**
     * Edit mode by a long press on empty space and a tap on the column's widget button: the picker, the edit column at
     * the right, shows its entries one under another, each with its whole name. Then Weather (4x1) tapped on the next
     * page, where one cell alone is free, lands at its minimum span there, written and shown so. Notes (2x2) dragged
     * onto the page, then full, is refused with the picker tap's message.
     */
    @Test
    public void pickerEntriesStandInTheColumn() {
        SystemProperties.set("hw_mc.launcher.ability_form_enable", "false");
        // Eleven more apps: the second page has one cell free.
        String[][] more = new String[13][];
        more[0] = new String[] {"com.example.weather", "com.example.weather.Main", "Weather"};
        more[1] = new String[] {"com.example.notes", "com.example.notes.Main", "Notes"};
        for (int i = 2; i < more.length; i++) {
            String app = String.format("com.example.tool%02d", i - 1);
            more[i] = new String[] {app, app + ".Main", String.format("Tool %02d", i - 1)};
        }
        HwLauncher home = HomeUser.start(() -> StartRunner.installApps(more));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UserManager.class))
                .setUserState(Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        int cellWidth = home.getDeviceProfile().getCellWidthPx();
        int cellHeight = home.getDeviceProfile().getCellHeightPx();
        WidgetPickerHomeTest.install(home, WidgetPickerHomeTest.provider("com.example.weather", "Weather",
                cellWidth * 7 / 2, cellHeight / 2));
        WidgetPickerHomeTest.install(home, WidgetPickerHomeTest.provider("com.example.notes", "Notes",
                cellWidth * 3 / 2, cellHeight * 3 / 2));
        HomeSettles.settle(home);
        HomeUser.editModeByLongPress(home);
        CardPickerHomeTest.tap(home, home.getOverviewPanel().findViewById(R.id.widget_button));
        WidgetPickerHomeTest.entry(home, "com.example.weather");
        HomeUser.frames(home, 500);
        Rect above = null;
        for (View entry : WidgetPickerHomeTest.entries(home.getWidgetCustomizeContainer())) {
            TextView name = entry.findViewById(R.id.widget_name);
            assertEquals(name.getText() + " not cut", 0, name.getLayout().getEllipsisCount(0));
            Rect shown = new Rect();
            assertTrue(entry.getGlobalVisibleRect(shown) && (above == null || above.bottom <= shown.top));
            above = shown;
        }

        shadowOf(AppWidgetManager.getInstance(home)).setAllowedToBindAppWidgets(true);
        Workspace pages = home.getWorkspace();
        CellLayout page = (CellLayout) pages.getPageAt(pages.getCurrentPage());
        int[] from = HomeUser.cellShown(home, page, 3, 3);
        int[] to = HomeUser.cellShown(home, page, 0, 3);
        HomeUser.swipe(home, from[0], to[0], from[1]);
        CellLayout next = (CellLayout) pages.getPageAt(pages.getCurrentPage());
        int free = 0;
        for (int cell = 0; cell < next.getCountX() * next.getCountY(); cell++) {
            free += next.getChildAt(cell % next.getCountX(), cell / next.getCountX()) == null ? 1 : 0;
        }
        assertEquals(StartRunner.describe(home), 1, free);
        CardPickerHomeTest.tap(home, WidgetPickerHomeTest.entry(home, "com.example.weather"));
        View weather = null;
        for (long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS;
                weather == null && System.currentTimeMillis() < end; ) {
            HomeUser.idle(500);
            HomeSettles.settle(home);
            for (int i = 0; i < next.getShortcutsAndWidgets().getChildCount(); i++) {
                View item = next.getShortcutsAndWidgets().getChildAt(i);
                weather = item.getTag() instanceof LauncherAppWidgetInfo ? item : weather;
            }
        }
        assertTrue("Weather on the page", weather != null);
        HomeUser.frames(home, 500);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) weather.getLayoutParams();
        assertEquals("1x1", lp.cellHSpan + "x" + lp.cellVSpan);
        Rect shown = new Rect();
        assertTrue(weather.isShown() && weather.getGlobalVisibleRect(shown) && shown.width() > 0);
        try (android.database.Cursor row = home.getContentResolver().query(
                LauncherSettings.Favorites.getFavoriteContentUri(""), new String[] {"spanX", "spanY", "cellX", "cellY"},
                "_id=?", new String[] {String.valueOf(((ItemInfo) weather.getTag()).mId)}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(lp.cellX + "," + lp.cellY + " 1x1", row.getInt(2) + "," + row.getInt(3) + " "
                    + row.getInt(0) + "x" + row.getInt(1));
        }

        // Notes (2x2) dragged from the column onto the page's centre, now full, is refused as a tap on it would be: the
        // message, nothing written.
        int rows = favorites(home);
        HomeUser.drag(home, WidgetPickerHomeTest.entry(home, "com.example.notes"), HomeUser.centre(home, next));
        HomeSettles.settle(home);
        assertEquals(home.getString(R.string.out_of_space_screen), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(rows, favorites(home));
    }

    private static int favorites(Launcher home) {
        try (android.database.Cursor rows = home.getContentResolver().query(
                LauncherSettings.Favorites.getFavoriteContentUri(""), null, null, null, null)) {
            return rows.getCount();
        }
    }
}
