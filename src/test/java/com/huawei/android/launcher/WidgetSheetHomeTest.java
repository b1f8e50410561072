package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.huawei.android.launcher.abilityformmanager.widget.view.WidgetCustomizeSheet;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowUserManager;

import java.util.List;

/**
 * W1 with service cards on (the default): edit mode, Cards, Widgets opens the widget sheet; a long
 * press on an entry starts a drag of that widget: the sheets give way to the pages, and the widget
 * lifted over an empty cell of the page lands there at its span; with TalkBack on, a tap on an entry
 * puts its widget on the page and TalkBack hears its title where it landed; with the widget service
 * not ready, the sheet opened again leaves the placed widgets on the page.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = {HomeUser.Shortcuts.class, WidgetSheetHomeTest.WidgetService.class}, qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetSheetHomeTest {
    @Test
    public void aLongPressOnAnEntryDragsItsWidget() {
        HwLauncher home = HomeUser.start();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UserManager.class))
                .setUserState(Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        shadowOf(AppWidgetManager.getInstance(home)).setAllowedToBindAppWidgets(true);
        int cellWidth = home.getDeviceProfile().getCellWidthPx();
        int cellHeight = home.getDeviceProfile().getCellHeightPx();
        WidgetPickerHomeTest.install(home, WidgetPickerHomeTest.provider("com.android.music", "Player", cellWidth * 3 / 2, cellHeight / 2));
        WidgetPickerHomeTest.install(home, WidgetPickerHomeTest.provider("com.android.email", "Inbox", cellWidth * 3 / 2, cellHeight * 3 / 2));
        WidgetPickerHomeTest.install(home, WidgetPickerHomeTest.provider("com.android.email", "Unread 50% day", cellWidth * 3 / 2, cellHeight / 2));
        for (String more : new String[] {"Mini", "Queue", "Lyrics"}) {
            WidgetPickerHomeTest.install(home, WidgetPickerHomeTest.provider("com.android.music", more, cellWidth, cellHeight / 2));
        }
        shadowOf(home.getAppWidgetHost()).setAppWidgetIdToAllocate(1);

        ServiceCardSheetHomeTest.enterEditMode(home);
        CardPickerHomeTest.tap(home, home.getOverviewPanel().findViewById(R.id.widget_button));
        HomeUser.frames(home, 1000);
        CardPickerHomeTest.tap(home, home.getDragLayer().getOpenServiceCardSheet().findViewById(R.id.widget_button));
        HomeUser.frames(home, 1000);
        WidgetCustomizeSheet sheet = home.getDragLayer().getOpenWidgetCustomizeSheet();
        assertNotNull("the widget sheet", sheet);
        HomeUser.frames(home, 2000);
        // W1: Music's four widgets overflow their row: its trailing edge fades out; a sideways slide moves the row to
        // its last widget.
        View row = entry(sheet, "Player");
        while (row.getId() != R.id.widget_item_list_view) {
            row = (View) row.getParent();
        }
        android.graphics.Rect shownRow = new android.graphics.Rect();
        row.getGlobalVisibleRect(shownRow);
        int[] card = new int[2];
        entry(sheet, "Player").getLocationInWindow(card);
        int y = card[1] + entry(sheet, "Player").getHeight() / 2;
        android.graphics.Bitmap drawn = CardGroupsHomeTest.draw(home);
        assertTrue(android.graphics.Color.luminance(drawn.getPixel(shownRow.right - 1, y))
                < android.graphics.Color.luminance(drawn.getPixel(shownRow.right - row.getHorizontalFadingEdgeLength() - 8, y)) / 2);
        int[] middle = HomeUser.centre(home, row);
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, middle[0] + row.getWidth() / 3, middle[1]);
        for (int step = 1; step <= 8; step++) {
            HomeUser.idle(16);
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, middle[0] + row.getWidth() / 3 - row.getWidth() * 2 / 3 * step / 8, middle[1]);
        }
        HomeUser.touch(home, MotionEvent.ACTION_UP, middle[0] - row.getWidth() / 3, middle[1]);
        HomeUser.frames(home, 1000);
        android.graphics.Rect last = new android.graphics.Rect();
        assertTrue(entry(sheet, "Queue").getGlobalVisibleRect(last) && shownRow.contains(last)
                && last.width() == entry(sheet, "Queue").getWidth());
        // A long press lifted where it started offers the popup and adds nothing; a tap beside it closes it.
        int[] player = HomeUser.centre(home, entry(sheet, "Player"));
        HomeUser.longPress(home, player);
        HomeUser.touch(home, MotionEvent.ACTION_UP, player[0], player[1]);
        HomeUser.frames(home, 500);
        assertNotNull("the popup", PopupContainerWithArrow.getOpen(home));
        CardPickerHomeTest.tap(home, sheet.findViewById(R.id.hwtoolbar));
        HomeUser.frames(home, 500);
        assertNull(PopupContainerWithArrow.getOpen(home));
        for (int i = 0; i < home.getDragLayer().getChildCount(); i++) {
            assertFalse("no picture left behind", home.getDragLayer().getChildAt(i) instanceof DragView);
        }

        // Player (2x1), its picture drawn fitted in its square entry, pressed at its centre and held a quarter cell right
        // of the middle of (1,3)-(2,3): the sheets give way to the pages, its picture centred on the finger; lifted, it
        // lands at (1,3) at its span, drawn and stored there.
        int[] from = HomeUser.centre(home, entry(sheet, "Player"));
        int drawnWidth = entry(sheet, "Player").getWidth();
        HomeUser.longPress(home, from);
        CellLayout page = home.getWorkspace().getScreenById(0L);
        int[] first = HomeUser.cellShown(home, page, 1, 3);
        int[] second = HomeUser.cellShown(home, page, 2, 3);
        int[] to = {(first[0] + second[0]) / 2 + (second[0] - first[0]) / 4, first[1]};
        HomeUser.moveAndHold(home, from, to, 1000);
        View picture = home.getDragController().getDragView();
        assertEquals(to[0], (picture.getLeft() + picture.getRight()) / 2, 1);
        assertEquals(to[1], (picture.getTop() + picture.getBottom()) / 2, 1);
        assertTrue(picture.isShown() && picture.getWidth() * picture.getScaleX() >= drawnWidth);
        assertNull(home.getDragLayer().getOpenWidgetCustomizeSheet());
        assertNull(home.getDragLayer().getOpenServiceCardSheet());
        HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        WidgetPickerHomeTest.awaitWidgets(home, List.of("(1,3) 2x1 com.android.music"));
        assertEquals("com.android.music (1,3)", WidgetPickerHomeTest.drawnIn(home, page, "com.android.music"));
        assertTrue(WidgetPickerHomeTest.rows(home).contains("com.android.music (1,3)\n"));
        assertNull(home.getDragLayer().getOpenWidgetCustomizeSheet());

        // TalkBack on: Cards, Widgets again; a tap on the entry of Mail's widget whose title holds a
        // percent sign puts it on the page, and TalkBack hears that title where it landed.
        CardPickerHomeTest.tap(home, home.getOverviewPanel().findViewById(R.id.widget_button));
        HomeUser.frames(home, 1000);
        CardPickerHomeTest.tap(home, home.getDragLayer().getOpenServiceCardSheet().findViewById(R.id.widget_button));
        HomeUser.frames(home, 3000);
        sheet = home.getDragLayer().getOpenWidgetCustomizeSheet();
        ShadowAccessibilityManager talkBack = shadowOf(home.getSystemService(AccessibilityManager.class));
        talkBack.setEnabled(true);
        talkBack.setTouchExplorationEnabled(true);
        CardPickerHomeTest.tap(home, entry(sheet, "Unread 50% day"));
        HomeUser.frames(home, 1000);
        talkBack.setEnabled(false);
        List<String> said = FolderManyAppsHomeTest.announcements(talkBack);
        assertEquals(said.toString(), 1, said.size());
        assertTrue(said.get(0), said.get(0).startsWith("Unread 50% day dropped on page 1, row "));
        assertTrue(WidgetPickerHomeTest.rows(home).contains("com.android.email ("));

        // The widget service not ready, so every profile's query fails: Cards, Widgets again
        // leaves the placed widgets on the page.
        WidgetService.notReady = true;
        CardPickerHomeTest.tap(home, home.getOverviewPanel().findViewById(R.id.widget_button));
        HomeUser.frames(home, 1000);
        CardPickerHomeTest.tap(home, home.getDragLayer().getOpenServiceCardSheet().findViewById(R.id.widget_button));
        HomeUser.frames(home, 3000);
        assertEquals("com.android.music (1,3)", WidgetPickerHomeTest.drawnIn(home, page, "com.android.music"));
    }

    /** The widget service, which while not ready fails every query of a profile's providers. */
    @Implements(AppWidgetManager.class)
    public static class WidgetService extends ShadowAppWidgetManager {
        static boolean notReady;

        @Implementation
        @Override
        protected List<AppWidgetProviderInfo> getInstalledProvidersForProfile(UserHandle profile) {
            if (notReady) {
                throw new IllegalStateException("widget service not ready");
            }
            return super.getInstalledProvidersForProfile(profile);
        }
    }

    /** The entry's icon of the widget of this title. */
    private static View entry(View view, String title) {
        if (view.getId() == R.id.widget_item_icon_bg
                && title.contentEquals(((TextView) ((View) view.getParent()).findViewById(R.id.widget_item_title)).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = entry(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
