package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.os.SystemProperties;
import android.os.Trace;
import android.os.UserManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowUserManager;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * W1 (service cards off): edit mode's widget button opens the picker, which lists the installed
 * providers A-Z (one whose package is not installed left out) and a provider installed while it is
 * open; a tap on a 4x1 provider (TalkBack hears its row and column) and a drag of a 2x2 one put each
 * on the page at its span, edit mode and the picker staying; W2: the 4x1 widget, framed, is made 2x1
 * and moved a row down, framed there alone; all kept through a reload; outside edit mode a long press
 * and lift leave it in its cell, framed.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class, qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetPickerHomeTest {
    @Test
    public void dragAndTapWidgetsOntoThePage() {
        SystemProperties.set("hw_mc.launcher.ability_form_enable", "false");
        // Music is not installed: the second row of the first page is free.
        StartRunner.installApps(Arrays.stream(StartRunner.DEVICE_APPS).filter(app -> !app[2].equals("Music"))
                .toArray(String[][]::new));
        StartRunner.installApps(new String[][] {
            {"com.example.weather", "com.example.weather.Main", "Weather"},
            {"com.example.notes", "com.example.notes.Main", "Notes"}});
        Trace.setAppTracingAllowed(false);
        HwLauncher home = StartRunner.startHome();
        ((ShadowViewRootImpl) Shadow.extract(home.getWindow().getDecorView().getViewRootImpl()))
                .callWindowFocusChanged(true);
        HomeUser.idle(1000);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UserManager.class))
                .setUserState(Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        // The home is the device's system launcher, which may bind widgets.
        shadowOf(AppWidgetManager.getInstance(home)).setAllowedToBindAppWidgets(true);
        int cellWidth = home.getDeviceProfile().getCellWidthPx();
        int cellHeight = home.getDeviceProfile().getCellHeightPx();
        install(home, provider("com.example.weather", "Weather", cellWidth * 7 / 2, cellHeight / 2));
        install(home, provider("com.example.notes", "Notes", cellWidth * 3 / 2, cellHeight * 3 / 2));
        install(home, provider("com.example.gone", "Gone", cellWidth, cellHeight));

        openPicker(home);
        assertEquals(List.of("Notes", "Weather"), labels(home));
        // A package of a widget alone (no launcher activity) is installed while the picker is open.
        PackageInfo clock = new PackageInfo();
        clock.packageName = "com.example.clock";
        clock.applicationInfo = new ApplicationInfo();
        clock.applicationInfo.packageName = clock.packageName;
        shadowOf(home.getPackageManager()).installPackage(clock);
        install(home, provider("com.example.clock", "Clock", cellWidth, cellHeight));
        ((ShadowLauncherApps) Shadow.extract(home.getSystemService(LauncherApps.class)))
                .notifyPackageAdded("com.example.clock");
        HomeSettles.settle(home);
        assertEquals(List.of("Clock", "Notes", "Weather"), labels(home));

        // The system hands out the next widget id for each add; the picker stays open after an add.
        shadowOf(home.getAppWidgetHost()).setAppWidgetIdToAllocate(1);
        ShadowAccessibilityManager talkBack = shadowOf(home.getSystemService(AccessibilityManager.class));
        talkBack.setEnabled(true);
        talkBack.setTouchExplorationEnabled(true);
        CardPickerHomeTest.tap(home, entry(home, "com.example.weather"));
        awaitWidgets(home, List.of("(0,1) 4x1 com.example.weather"));
        talkBack.setEnabled(false);
        // TalkBack hears the cell's row, then its column (cell (0,1))
        assertEquals(List.of("Weather dropped on page 1, row 2, column 1"), FolderManyAppsHomeTest.announcements(talkBack));
        assertTrue("edit mode", home.isInEditMode());
        assertTrue("the picker", home.getWidgetCustomizeContainer().isShown());

        // W2: Weather, picked up and put back, is framed; its right edge is dragged two cells back. (Robolectric
        // draws no frames: the window is drawn while time passes, so that a page scroll settles.)
        HomeUser.frames(home, 1000);
        View weather = widgetViews(home).get(0);
        int[] at = HomeUser.centre(home, weather);
        HomeUser.longPress(home, at);
        HomeUser.moveAndHold(home, at, new int[] {at[0] + 8, at[1]}, 500);
        HomeUser.touch(home, android.view.MotionEvent.ACTION_UP, at[0] + 8, at[1]);
        View frame = null;
        for (long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS;
                frame == null && System.currentTimeMillis() < end; ) {
            HomeUser.frames(home, 200);
            for (int i = 0; i < home.getDragLayer().getChildCount(); i++) {
                frame = home.getDragLayer().getChildAt(i) instanceof AppWidgetResizeFrame ? home.getDragLayer().getChildAt(i) : frame;
            }
        }
        int[] edge = {frame.getRight() - 4, (frame.getTop() + frame.getBottom()) / 2};
        int[] back = {edge[0] - weather.getWidth() / 4 * 9 / 5, edge[1]};
        HomeUser.touch(home, android.view.MotionEvent.ACTION_DOWN, edge[0], edge[1]);
        HomeUser.moveAndHold(home, edge, back, 200);
        HomeUser.touch(home, android.view.MotionEvent.ACTION_UP, back[0], back[1]);
        awaitWidgets(home, List.of("(0,1) 2x1 com.example.weather"));
        // W2 in edit mode: Weather, framed, picked up in its frame and moved a row down leaves no frame behind
        // and is framed there.
        CellLayout first = home.getWorkspace().getScreenById(0L);
        int[] down = HomeUser.centre(home, weather);
        down[1] += HomeUser.cellShown(home, first, 0, 2)[1] - HomeUser.cellShown(home, first, 0, 1)[1];
        HomeUser.drag(home, weather, down);
        awaitWidgets(home, List.of("(0,2) 2x1 com.example.weather"));
        assertEquals(List.of("around centred"), frames(home, weather));

        shadowOf(home.getAppWidgetHost()).setAppWidgetIdToAllocate(2);
        // D1, W1: Notes dragged from the picker and held 1.2 s, its centre on the corner of Gallery's (1,0) and
        // Settings' (2,0) cells and the free row below: both make way to free cells, drawn there while held; lifted,
        // Notes takes (1,0) and they stay. It comes from below, rests there, moves 4 px and is lifted at once.
        String madeWay = "Gallery (0,1), Settings (3,1)";
        heldOnCorner(home, HomeUser.centre(home, entry(home, "com.example.notes")), first, 1, 0, 4, madeWay,
                "Gallery", "Settings");
        awaitWidgets(home, List.of("(0,2) 2x1 com.example.weather", "(1,0) 2x2 com.example.notes"));
        assertEquals(madeWay, drawnIn(home, first, "Gallery", "Settings"));
        // D1: Notes, on the page, held on the corner of Weather's cells (0,2) and (1,2) and the free row below: Weather
        // makes way to (1,1), in Notes' own cells; lifted, Notes takes (0,2).
        madeWay = "Gallery (0,1), Settings (3,1), com.example.weather (1,1)";
        heldOnCorner(home, HomeUser.centre(home, widgetViews(home).get(1)), first, 0, 2, -1, madeWay, "Gallery",
                "Settings", "com.example.weather");
        awaitWidgets(home, List.of("(1,1) 2x1 com.example.weather", "(0,2) 2x2 com.example.notes"));
        assertEquals(madeWay, drawnIn(home, first, "Gallery", "Settings", "com.example.weather"));
        // Another Notes from the picker held on (1,0)-(2,1), its top-left cell free and Weather in its lower row:
        // Weather makes way to (2,2); lifted still, Notes takes (1,0), Weather stays. That Notes held one column right,
        // on its own (2,0) and Tools' and Settings' cells: they make way to (1,0) and (1,1); lifted still, it takes
        // (2,0).
        shadowOf(home.getAppWidgetHost()).setAppWidgetIdToAllocate(3);
        heldOnCorner(home, HomeUser.centre(home, entry(home, "com.example.notes")), first, 1, 0, 0,
                "com.example.weather (2,2)", "com.example.weather");
        awaitWidgets(home, List.of("(2,2) 2x1 com.example.weather", "(0,2) 2x2 com.example.notes",
                "(1,0) 2x2 com.example.notes"));
        madeWay = "Gallery (0,1), Settings (1,1), Tools (1,0), com.example.weather (2,2)";
        heldOnCorner(home, HomeUser.centre(home, widgetViews(home).get(2)), first, 2, 0, 0, madeWay, "Gallery",
                "Settings", "Tools", "com.example.weather");
        List<String> placed = List.of("(2,2) 2x1 com.example.weather", "(0,2) 2x2 com.example.notes",
                "(2,0) 2x2 com.example.notes");
        awaitWidgets(home, placed);
        assertEquals(madeWay, drawnIn(home, first, "Gallery", "Settings", "Tools", "com.example.weather"));
        String stored = "Camera (0,0)\nGallery (0,1)\nSettings (1,1)\nTools (1,0)\ncom.example.notes (0,2)\n"
                + "com.example.notes (2,0)\ncom.example.weather (2,2)\n";
        assertEquals(stored, rows(home));

        // Another writer changes the favorites: the observer reloads the home, which binds the rows again.
        View before = widgetViews(home).get(0);
        home.getContentResolver().notifyChange(LauncherSettings.Favorites.getFavoriteContentUri(""), null);
        long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS;
        while (widgetViews(home).contains(before) && System.currentTimeMillis() < end) {
            HomeUser.idle(200);
            LockSupport.parkNanos(50_000_000L);
        }
        awaitWidgets(home, placed);
        assertTrue("reloaded", !widgetViews(home).contains(before));
        assertEquals(madeWay, drawnIn(home, home.getWorkspace().getScreenById(0L), "Gallery", "Settings", "Tools",
                "com.example.weather"));
        assertEquals(stored, rows(home));

        // W2 outside edit mode: Weather long-pressed and lifted (its drag opens edit mode, the page shrinking under the
        // finger) stays in its cell and is framed at full size.
        FolderManyAppsHomeTest.back(home);
        weather = widgetViews(home).get(0);
        int[] press = HomeUser.centre(home, weather);
        HomeUser.longPress(home, press);
        HomeUser.touch(home, android.view.MotionEvent.ACTION_UP, press[0], press[1]);
        awaitWidgets(home, placed);
        assertEquals(List.of("around centred"), frames(home, weather));
    }

    /**
     * W1, cards off: with Notes (2x2) alone in the picker, its entry as wide as the picker and its picture drawn
     * centred in it, the picture long pressed at its centre: the drag image starts centred on the finger; moved to the
     * corner of the cells (cellX, 2) and (cellX + 1, 3), held and lifted, Notes lands at (cellX, 2), drawn there and in
     * its row.
     */
    static void notesLandsUnderItsPicture(HwLauncher home, int cellX) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UserManager.class))
                .setUserState(Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        shadowOf(AppWidgetManager.getInstance(home)).setAllowedToBindAppWidgets(true);
        shadowOf(home.getAppWidgetHost()).setAppWidgetIdToAllocate(1);
        int cellWidth = home.getDeviceProfile().getCellWidthPx();
        int cellHeight = home.getDeviceProfile().getCellHeightPx();
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        shadowOf(home.getPackageManager()).installPackage(notes);
        install(home, provider("com.example.notes", "Notes", cellWidth * 3 / 2, cellHeight * 3 / 2));
        openPicker(home);
        assertEquals(List.of("Notes"), labels(home));
        int[] press = HomeUser.centre(home, entry(home, "com.example.notes").findViewById(R.id.widget_preview));
        HomeUser.longPress(home, press);
        android.graphics.Rect image = home.getDragController().getDragView().getCurrentLocation();
        assertEquals("the image's centre at the finger", press[0] + "," + press[1], image.centerX() + "," + image.centerY());
        CellLayout page = home.getWorkspace().getScreenById(0L);
        int[] at = HomeUser.cellShown(home, page, cellX, 2);
        int[] across = HomeUser.cellShown(home, page, cellX + 1, 3);
        int[] corner = {(at[0] + across[0]) / 2, (at[1] + across[1]) / 2};
        HomeUser.moveAndHold(home, press, corner, 1000);
        HomeUser.touch(home, android.view.MotionEvent.ACTION_UP, corner[0], corner[1]);
        awaitWidgets(home, List.of("(" + cellX + ",2) 2x2 com.example.notes"));
        assertEquals("com.example.notes (" + cellX + ",2)", drawnIn(home, page, "com.example.notes"));
        assertTrue(rows(home), rows(home).contains("com.example.notes (" + cellX + ",2)\n"));
    }

    /**
     * A long press at the point, the finger moved to the corner of the page's cells (cellX, cellY) and (cellX + 1,
     * cellY + 1), where they show once the drag has begun, held 1.2 s and lifted; while held, the items shown moved.
     * A nudge of 0 or more: it comes from 1.2 cells below, rests on the corner and is lifted still
     * (0) or moves 4 px and is lifted at once; -1: held moving on the spot.
     */
    private static void heldOnCorner(Launcher home, int[] from, CellLayout page, int cellX, int cellY, int nudge,
            String moved, String... names) {
        java.util.function.Supplier<int[]> corner = () -> {
            int[] at = HomeUser.cellShown(home, page, cellX, cellY);
            int[] across = HomeUser.cellShown(home, page, cellX + 1, cellY + 1);
            return new int[] {(at[0] + across[0]) / 2, (at[1] + across[1]) / 2};
        };
        HomeUser.longPress(home, from);
        int[] over = corner.get();
        over[1] += nudge >= 0 ? Math.round(page.getCellHeight() * page.getScaleY() * 1.2f) : 0;
        HomeUser.moveAndHold(home, from, over, nudge >= 0 ? 0 : 300);
        int[] aimed = corner.get();
        if (nudge > 0) {
            aimed = DragHomeTest.restedMoved(home, aimed);
        } else if (nudge == 0) {
            HomeUser.touch(home, android.view.MotionEvent.ACTION_MOVE, aimed[0], aimed[1]);
            HomeUser.frames(home, 1200);
        } else {
            HomeUser.moveAndHold(home, over, aimed, 1200);
        }
        assertEquals(moved, drawnIn(home, page, names));
        HomeUser.touch(home, android.view.MotionEvent.ACTION_UP, aimed[0], aimed[1]);
    }

    /**
     * The page's items of these titles (a widget's: its provider's package), each with the cell of the area of its spans
     * whose centre is nearest the centre of its view as drawn.
     */
    static String drawnIn(Launcher home, CellLayout page, String... titles) {
        List<String> out = new ArrayList<>();
        for (String title : titles) {
            View view = null;
            for (int i = 0; i < page.getShortcutsAndWidgets().getChildCount(); i++) {
                Object tag = page.getShortcutsAndWidgets().getChildAt(i).getTag();
                if (title.equals(tag instanceof LauncherAppWidgetInfo
                        ? ((LauncherAppWidgetInfo) tag).providerName.getPackageName() : String.valueOf(((ItemInfo) tag).getTitle()))) {
                    view = page.getShortcutsAndWidgets().getChildAt(i);
                }
            }
            int[] centre = HomeUser.inDragLayer(home, view, new int[] {view.getWidth() / 2, view.getHeight() / 2});
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
            int[] nearest = {-1, -1};
            long best = Long.MAX_VALUE;
            for (int x = 0; x + lp.cellHSpan <= page.getCountX(); x++) {
                for (int y = 0; y + lp.cellVSpan <= page.getCountY(); y++) {
                    int[] first = HomeUser.cellShown(home, page, x, y);
                    int[] last = HomeUser.cellShown(home, page, x + lp.cellHSpan - 1, y + lp.cellVSpan - 1);
                    int[] cell = {(first[0] + last[0]) / 2, (first[1] + last[1]) / 2};
                    long distance = (long) (cell[0] - centre[0]) * (cell[0] - centre[0])
                            + (long) (cell[1] - centre[1]) * (cell[1] - centre[1]);
                    if (distance < best) {
                        best = distance;
                        nearest = new int[] {x, y};
                    }
                }
            }
            out.add(title + " (" + nearest[0] + "," + nearest[1] + ")");
        }
        return String.join(", ", out);
    }

    /** The first page's rows as the provider answers them: title (the provider's package for a widget) and cell. */
    static String rows(HwLauncher home) {
        HomeSettles.settle(home);
        StringBuilder rows = new StringBuilder();
        try (android.database.Cursor row = home.getContentResolver().query(LauncherSettings.Favorites.getFavoriteContentUri(""),
                new String[] {"title", "appWidgetProvider", "cellX", "cellY"}, "container=? AND screen=?",
                new String[] {"-100", "0"}, null)) {
            List<String> lines = new ArrayList<>();
            while (row.moveToNext()) {
                String name = row.getString(0) != null ? row.getString(0)
                        : ComponentName.unflattenFromString(row.getString(1)).getPackageName();
                lines.add(name + " (" + row.getInt(2) + "," + row.getInt(3) + ")\n");
            }
            lines.sort(null);
            lines.forEach(rows::append);
        }
        return rows.toString();
    }

    /** The resize frames on the drag layer, each as where it stands around the widget: the widget's bounds and centre. */
    private static List<String> frames(Launcher home, View widget) {
        int[] at = HomeUser.inDragLayer(home, widget, new int[2]);
        float scale = ((View) widget.getParent().getParent()).getScaleX();
        android.graphics.Rect shown = new android.graphics.Rect(at[0], at[1], at[0] + Math.round(widget.getWidth() * scale),
                at[1] + Math.round(widget.getHeight() * scale));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < home.getDragLayer().getChildCount(); i++) {
            View frame = home.getDragLayer().getChildAt(i);
            if (frame instanceof AppWidgetResizeFrame) {
                android.graphics.Rect bounds = new android.graphics.Rect(frame.getLeft(), frame.getTop(), frame.getRight(),
                        frame.getBottom());
                out.add((bounds.contains(shown) ? "around " : "beside ") + (Math.abs(bounds.centerX() - shown.centerX()) <= 1
                        && Math.abs(bounds.centerY() - shown.centerY()) <= 1 ? "centred" : bounds + " " + shown));
            }
        }
        return out;
    }

    private static void openPicker(HwLauncher home) {
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        ServiceCardSheetHomeTest.enterEditMode(home);
        HomeUser.tapInWindow(home.getOverviewPanel().findViewById(R.id.widget_button));
        HomeUser.idle(1000);
    }

    /** Waits until the model's threads are done and the page shows the widgets. */
    static void awaitWidgets(HwLauncher home, List<String> expected) {
        long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS;
        do {
            HomeUser.idle(500);
            HomeSettles.settle(home);
        } while (!expected.equals(widgets(home)) && System.currentTimeMillis() < end);
        assertEquals(expected, widgets(home));
    }

    /** The widgets of the first page (screen 0; edit mode shows a page before it): cell, span, provider's package. */
    private static List<String> widgets(Launcher home) {
        List<String> out = new ArrayList<>();
        for (View view : widgetViews(home)) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
            out.add("(" + lp.cellX + "," + lp.cellY + ") " + lp.cellHSpan + "x" + lp.cellVSpan + " "
                    + ((LauncherAppWidgetInfo) view.getTag()).providerName.getPackageName());
        }
        return out;
    }

    private static List<View> widgetViews(Launcher home) {
        List<View> out = new ArrayList<>();
        CellLayout page = home.getWorkspace().getScreenById(0L);
        ViewGroup items = page == null ? new android.widget.FrameLayout(home) : page.getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i).getTag() instanceof LauncherAppWidgetInfo) {
                out.add(items.getChildAt(i));
            }
        }
        return out;
    }

    private static List<String> labels(Launcher home) {
        List<String> out = new ArrayList<>();
        for (View entry : entries(home.getWidgetCustomizeContainer())) {
            out.add(((PagedViewWidget) entry).getWidgetExpandText());
        }
        return out;
    }

    /** The picker's entry of the package, once its preview (made in the background) shows. */
    static View entry(Launcher home, String pkg) {
        long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS;
        while (System.currentTimeMillis() < end) {
            for (View entry : entries(home.getWidgetCustomizeContainer())) {
                if (((PendingAddItemInfo) entry.getTag()).componentName.getPackageName().equals(pkg)
                        && ((ImageView) entry.findViewById(R.id.widget_preview)).getDrawable() != null) {
                    return entry;
                }
            }
            HomeUser.idle(100);
            LockSupport.parkNanos(50_000_000L);
        }
        throw new AssertionError("no entry " + pkg);
    }

    static List<View> entries(View view) {
        List<View> out = new ArrayList<>();
        if (view instanceof PagedViewWidget) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(entries(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static AppWidgetProviderInfo provider(String pkg, String label, int minWidth, int minHeight) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(pkg, pkg + ".Widget");
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = pkg;
        receiver.name = info.provider.getClassName();
        receiver.nonLocalizedLabel = label;
        receiver.applicationInfo = new ApplicationInfo();
        receiver.applicationInfo.packageName = pkg;
        receiver.applicationInfo.uid = Process.myUid();
        info.providerInfo = receiver;
        info.minWidth = minWidth;
        info.minHeight = minHeight;
        info.resizeMode = AppWidgetProviderInfo.RESIZE_BOTH;
        return info;
    }

    /** Robolectric binds widgets from its plain list of providers and lists a profile's from another. */
    static void install(Launcher home, AppWidgetProviderInfo info) {
        shadowOf(AppWidgetManager.getInstance(home)).addInstalledProvidersForProfile(Process.myUserHandle(), info);
        shadowOf(AppWidgetManager.getInstance(home)).addInstalledProvider(info);
    }
}
