package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * C8 on a tablet (PadHomeTest's screen, the productivity dock off, which the device reads once per run): a
 * combination's editor lies in the window, its card list at the side. D2: an app held beside an icon makes a folder.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(qualifiers = "w1280dp-h800dp-land-xhdpi", application = LauncherApplication.class,
        shadows = {HomeUser.Shortcuts.class, FormServices.class,
            com.huawei.android.launcher.quickstep.SystemUiSide.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PadCardsHomeTest {
    /**
     * D2 on the tablet: DragHomeTest.pageOneOfHoldsBeside's holds, a third of the 128 px icon (43 px) off
     * an icon's centre on the page, from the page, the dock and a folder, make their folders or go into them, and the
     * one outside the radius goes to a cell.
     */
    @Test
    public void heldBesideAnIconMakesAFolder() throws Exception {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        assertEquals(DragHomeTest.HELD_BESIDE, DragHomeTest.pageOneOfHoldsBeside(home));
    }

    /**
     * C8: "Edit combination" on a combination of two switches opens its editor in the window: the
     * preview and its tiles' delete badges left of the card list, which stands at the side; a tap on the first tile's
     * badge and OK leave the combination
     * the other switch.
     */
    @Test
    public void combinationEditorInTheWindow() throws Exception {
        HwLauncher home = switchesHome(1, 0);
        LauncherApplication app = (LauncherApplication) home.getApplication();
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        View combination = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(720L));
        CombinationEditHomeTest.menu(home, combination, new int[] {combination.getWidth() / 2, 100}, "Edit combination");
        // Each tile's delete badge lies in the window, left of the card list, which stands at the side.
        View edit = home.getDragLayer().findViewById(R.id.form_combination_edit_sheet);
        View list = edit.findViewById(R.id.drag_view);
        int[] listAt = HomeUser.inDragLayer(home, list, new int[] {0, 0});
        assertTrue("the list at x " + listAt[0], listAt[0] > 0 && listAt[0] + list.getWidth() <= edit.getWidth());
        List<View> badges = new ArrayList<>();
        collect(edit.findViewById(R.id.form_combination_preview_area), badges);
        assertEquals(2, badges.size());
        for (View badge : badges) {
            int[] at = HomeUser.inDragLayer(home, badge, new int[] {0, 0});
            assertTrue("a badge at x " + at[0], at[0] >= 0 && at[0] + badge.getWidth() < listAt[0] && at[1] > 0);
        }
        // The first tile's badge, then OK: the combination keeps the other switch, in its row too.
        CardPickerHomeTest.tap(home, badges.get(0));
        HomeUser.frames(home, 800);
        CardPickerHomeTest.tap(home, edit.findViewById(R.id.form_combination_confirm));
        HomeSettles.settle(home);
        HomeUser.frames(home, 800);
        HomeSettles.settle(home);
        assertNull(home.getDragLayer().findViewById(R.id.form_combination_edit_sheet));
        try (android.database.Cursor rows = app.getContentResolver().query(favorites, null, "container=720", null, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    /**
     * C8: in the temporary edit mode "clock" of "Today", dragged by touch over "Pair", which has room
     * for it, joins "Pair", its row too.
     */
    @Test
    public void cardJoinsAnotherCombination() throws Exception {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        String weather = "com.example.weather";
        StartRunner.installApps(new String[][] {{weather, weather + ".MainActivity", "Weather"}});
        FormServices.BUNDLES.installForm(weather, "entry", weather + ".FormAbility", "today", "Sunny 21", true, 2);
        FormServices.BUNDLES.installForm(weather, "entry", weather + ".FormAbility", "clock", "12:00", false, 1);
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        LauncherApplication app = (LauncherApplication) home.getApplication();
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        android.content.ContentValues today = CombinationEditHomeTest.row(750, 12, -100, 0);
        today.put("spanX", 4);
        app.getContentResolver().insert(favorites, today);
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.card(751, 750, 2, 0, 0, "today", 2));
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.card(752, 750, 2, 2, 0, "clock", 1));
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.toggle(753, 750, 2, 2, 1));
        android.content.ContentValues pair = CombinationEditHomeTest.row(760, 12, -100, 0);
        pair.put("cellY", 2);
        app.getContentResolver().insert(favorites, pair);
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.toggle(761, 760, 2, 0, 0));
        HomeSettles.settle(home);
        home.getWorkspace().snapToPage(2);
        HomeUser.frames(home, 800);
        View pairView = LauncherModel.getFormCombinations().get(760L).getGroupView();
        CombinationEditHomeTest.drag(home, CombinationEditHomeTest.child(752), () -> HomeUser.centre(home, pairView));
        assertEquals("760", CardMenusHomeTest.column(app, favorites, 752, "container"));
        // Its tile is shown inside Pair.
        View clock = CombinationEditHomeTest.child(752);
        int[] centre = HomeUser.centre(home, clock);
        int[] pairAt = HomeUser.inDragLayer(home, pairView, new int[] {0, 0});
        assertTrue(clock.isShown() && new android.graphics.Rect(pairAt[0], pairAt[1], pairAt[0] + pairView.getWidth(),
                pairAt[1] + pairView.getHeight()).contains(centre[0], centre[1]));
    }

    /**
     * C8: on "Switches" the first switch long pressed and lifted shows the menu and the temporary edit mode;
     * after Back the other switch, long pressed near its foot and lifted in place, stays in its cell (1,1), shown, its row
     * too.
     */
    @Test
    public void switchLiftedInPlaceInTheTemporaryEditMode() throws Exception {
        HwLauncher home = switchesHome(1, 1);
        LauncherApplication app = (LauncherApplication) home.getApplication();
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        int[] first = HomeUser.centre(home, CombinationEditHomeTest.child(721));
        HomeUser.longPress(home, first);
        HomeUser.touch(home, MotionEvent.ACTION_UP, first[0], first[1]);
        HomeUser.frames(home, 300);
        assertTrue(com.huawei.android.launcher.popup.PopupContainerWithArrow.getOpen(home) != null);
        FolderManyAppsHomeTest.back(home);
        View other = CombinationEditHomeTest.child(722);
        int[] foot = HomeUser.inDragLayer(home, other, new int[] {other.getWidth() / 2, other.getHeight() - 10});
        HomeUser.longPress(home, foot);
        HomeUser.touch(home, MotionEvent.ACTION_UP, foot[0], foot[1]);
        HomeUser.frames(home, 300);
        assertEquals(List.of("720", "1", "1"), List.of(CardMenusHomeTest.column(app, favorites, 722, "container"),
                CardMenusHomeTest.column(app, favorites, 722, "cellX"), CardMenusHomeTest.column(app, favorites, 722, "cellY")));
        assertTrue(other.isShown() && LauncherModel.getFormCombinations().get(720L).getGroupView().getChildAt(1, 1) == other);
    }

    /**
     * C8: in the combination editor on the tablet the side sheet's card list stands expanded, from below
     * the title bar to the window's foot. In Weather's
     * group (named by its package: the test's apps have no application label) a tap on "12:00" adds that card to the
     * preview; a long press on "Milk" (another app's) lifts it; after a finger drag up 400 px in the list the home
     * stays, no recents behind the editor. OK
     * stores the card in the combination.
     */
    @Test
    public void combinationEditorCardList() throws Exception {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        String weather = "com.example.weather";
        String notes = "com.example.notes";
        StartRunner.installApps(new String[][] {{weather, weather + ".MainActivity", "Weather"},
            {notes, notes + ".Main", "Notes"}});
        // The cards of the class's earlier tests (one process) are the device's no more: its own install only.
        FormServices.BUNDLES.uninstallForms(weather);
        FormServices.BUNDLES.installForm(weather, "entry", weather + ".FormAbility", "today", "Sunny 21", true, 2);
        FormServices.BUNDLES.installForm(weather, "entry", weather + ".FormAbility", "week", "Mon Tue", false, 2);
        FormServices.BUNDLES.installForm(weather, "entry", weather + ".FormAbility", "clock", "12:00", false, 1);
        FormServices.BUNDLES.installForm(notes, "entry", notes + ".FormAbility", "memo", "Milk", true, 2);
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        LauncherApplication app = (LauncherApplication) home.getApplication();
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.row(720, 12, -100, 0));
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.toggle(721, 720, 2, 0, 0));
        HomeSettles.settle(home);
        home.getWorkspace().snapToPage(2);
        HomeUser.frames(home, 800);
        View combination = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(720L));
        CombinationEditHomeTest.menu(home, combination, new int[] {combination.getWidth() / 2, 100}, "Edit combination");
        View edit = home.getDragLayer().findViewById(R.id.form_combination_edit_sheet);
        View list = edit.findViewById(R.id.drag_view);
        View title = edit.findViewById(R.id.form_combination_title_bar);
        int[] listAt = HomeUser.inDragLayer(home, list, new int[] {0, 0});
        assertTrue("the list from y " + listAt[1], listAt[1] >= title.getHeight() && listAt[1] < 300
                && listAt[1] + list.getHeight() == home.getDragLayer().getHeight());
        CardPickerHomeTest.tap(home, CardMenusHomeTest.find(edit, "com.example.weather"));
        HomeUser.frames(home, 1000);
        CardPickerHomeTest.tap(home, CardMenusHomeTest.find(list, "12:00"));
        HomeUser.frames(home, 1000);
        PopupHomeTest.shot(home, "/tmp/i114-c8-added.png");
        View preview = edit.findViewById(R.id.form_combination_preview_area);
        assertTrue("12:00 in the preview", CardMenusHomeTest.find(preview, "12:00") != null);
        // "Sunny 21" (2x2) tapped, with one cell free: no room, said so, nothing laid over the preview.
        // (The class's tests install the same cards again: the one drawn inside the list is tapped.)
        List<View> cards = new ArrayList<>();
        labelled(list, "Sunny 21", cards);
        android.graphics.Rect seen = new android.graphics.Rect();
        cards.removeIf(card -> !card.getLocalVisibleRect(seen));
        cards.get(0).getLocalVisibleRect(seen);
        int[] tap = HomeUser.inDragLayer(home, cards.get(0), new int[] {seen.centerX(), seen.centerY()});
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, tap[0], tap[1]);
        HomeUser.idle(100);
        HomeUser.touch(home, MotionEvent.ACTION_UP, tap[0], tap[1]);
        HomeUser.frames(home, 1000);
        PopupHomeTest.shot(home, "/tmp/i128-c8.png");
        assertEquals("Not enough space in the combination", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(CardMenusHomeTest.find(preview, "Sunny 21"));
        // A swipe across the cards; Milk in Notes' group, opened by a tap.
        swipeRow(home, HomeUser.centre(home, cards.get(0)), -1000);
        CardPickerHomeTest.tap(home, CardMenusHomeTest.find(edit, "com.example.notes"));
        HomeUser.frames(home, 1000);
        int[] milk = HomeUser.centre(home, CardMenusHomeTest.find(list, "Milk"));
        HomeUser.longPress(home, milk);
        assertTrue("Milk lifted", home.getDragController().isDragging());
        HomeUser.touch(home, MotionEvent.ACTION_UP, milk[0], milk[1]);
        HomeUser.frames(home, 1500);
        // Each card of the list lies whole in the window.
        for (String card : new String[] {"12:00", "Sunny 21", "Mon Tue", "Milk"}) {
            View form = CardMenusHomeTest.find(list, card);
            int[] at = HomeUser.inDragLayer(home, form, new int[] {0, form.getHeight()});
            assertTrue(card + " to y " + at[1], form.isShown() && at[1] <= home.getDragLayer().getHeight());
        }
        // A finger drag up 400 px in the list.
        int x = listAt[0] + list.getWidth() / 2;
        int y = home.getDragLayer().getHeight() - 200;
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 10; step++) {
            HomeUser.frames(home, 16);
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, x, y - 40 * step);
        }
        HomeUser.touch(home, MotionEvent.ACTION_UP, x, y - 400);
        HomeUser.frames(home, 1500);
        PopupHomeTest.shot(home, "/tmp/i114-c8-swiped.png");
        assertTrue("the home, no recents", home.isInState(com.huawei.android.launcher.quickstep.util.LauncherState.NORMAL)
                && edit.isShown());
        CardPickerHomeTest.tap(home, edit.findViewById(R.id.form_combination_confirm));
        HomeSettles.settle(home);
        HomeUser.frames(home, 800);
        HomeSettles.settle(home);
        try (android.database.Cursor rows = app.getContentResolver().query(favorites, new String[] {"itemType"},
                "container=720", null, "itemType")) {
            assertEquals(2, rows.getCount());
        }
    }

    /**
     * T1: a right click (press and release in place) on a lone card ("today") opens the card's menu, as one on a
     * combination does. T1/P1: after the desktop's menu, closed by Back or by a tap beside it, a long press and lift on
     * the card, then on the combination, show their menus.
     */
    @Test
    public void rightClickOnALoneCardAndLongPressAfterTheDesktopMenu() throws Exception {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        String weather = "com.example.weather";
        StartRunner.installApps(new String[][] {{weather, weather + ".MainActivity", "Weather"}});
        FormServices.BUNDLES.installForm(weather, "entry", weather + ".FormAbility", "today", "Sunny 21", true, 2);
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        LauncherApplication app = (LauncherApplication) home.getApplication();
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        android.content.ContentValues switches = CombinationEditHomeTest.row(720, 12, -100, 0);
        switches.put("title", "Switches");
        app.getContentResolver().insert(favorites, switches);
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.toggle(721, 720, 2, 0, 0));
        android.content.ContentValues today = CombinationEditHomeTest.card(730, -100, 2, 2, 0, "today", 2);
        today.remove("extendInfo_1");
        app.getContentResolver().insert(favorites, today);
        HomeSettles.settle(home);
        home.getWorkspace().snapToPage(2);
        HomeUser.frames(home, 800);
        View card = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(730L));
        View combination = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(720L));
        int[] empty = {home.getDragLayer().getWidth() / 2, home.getDragLayer().getHeight() * 5 / 8};
        StringBuilder menus = new StringBuilder();
        int[] at = HomeUser.centre(home, card);
        PadHomeTest.mouse(home, MotionEvent.ACTION_BUTTON_PRESS, MotionEvent.BUTTON_SECONDARY, at);
        PadHomeTest.mouse(home, MotionEvent.ACTION_BUTTON_RELEASE, 0, at);
        HomeUser.frames(home, 800);
        PopupHomeTest.shot(home, "/tmp/i114-t1-menu.png");
        menus.append(menu(home)).append(", ");
        home.onBackPressed();
        HomeUser.frames(home, 800);
        // A tap beside ends the press the card took as its long press (the mouse's own down and up are not sent).
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, empty[0], empty[1]);
        HomeUser.touch(home, MotionEvent.ACTION_UP, empty[0], empty[1]);
        HomeUser.frames(home, 800);
        // The desktop's menu, closed by Back, then by a tap beside it; then a long press and lift.
        for (View item : new View[] {card, combination}) {
            PadHomeTest.mouse(home, MotionEvent.ACTION_BUTTON_PRESS, MotionEvent.BUTTON_SECONDARY, empty);
            PadHomeTest.mouse(home, MotionEvent.ACTION_BUTTON_RELEASE, 0, empty);
            menus.append(menu(home)).append(", ");
            if (item == card) {
                home.onBackPressed();
            } else {
                HomeUser.touch(home, MotionEvent.ACTION_DOWN, empty[0] - 300, empty[1]);
                HomeUser.touch(home, MotionEvent.ACTION_UP, empty[0] - 300, empty[1]);
            }
            HomeUser.frames(home, 800);
            at = HomeUser.centre(home, item);
            HomeUser.longPress(home, at);
            HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
            HomeUser.frames(home, 1000);
            menus.append(menu(home)).append(", ");
            home.onBackPressed();
            HomeUser.frames(home, 800);
        }
        assertEquals("card's menu, desktop's menu, card's menu, desktop's menu, combination's menu, ",
                menus.toString());
    }

    /**
     * D10 with the productivity dock off: as PadHomeTest's, Settings and Music held at the page's right
     * edge until the page turned, then dropped right of the full dock's last app: no drag view left.
     */
    @Test
    public void fullDockRefusesAfterAPageTurn() throws Exception {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        PadHomeTest.fillTheDock(home, 1, 2);
        PopupHomeTest.shot(home, "/tmp/i128-d10-off.png");
        assertTrue(StartRunner.describe(home), StartRunner.describe(home).endsWith("(3) Camera\n  (4) Gallery\n"));
    }

    /**
     * C7: in the "Edit stack" sheet of a stack of three cards, the top row swiped 120 px the wrong way
     * stays closed, its button hidden; swiped 80 px the right way it settles open, its delete button shown; a tap on
     * that button removes that card alone. Right to left in
     * stackSheetSwipeRtl.
     */
    @Test
    public void stackSheetSwipe() throws Exception {
        stackSheet(1);
    }

    @Test
    @Config(qualifiers = "+ar-rEG-ldrtl")
    public void stackSheetSwipeRtl() throws Exception {
        stackSheet(-1);
    }

    /** The swipes of stackSheetSwipe; sign 1 for left to right text, -1 for right to left. */
    private static void stackSheet(int sign) throws Exception {
        String[] forms = {"today", "week", "today"};
        HwLauncher home = weatherHome();
        LauncherApplication app = (LauncherApplication) home.getApplication();
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        android.content.ContentValues stack = CombinationEditHomeTest.row(700, 11, -100, 0);
        stack.put("screen", 1);
        stack.put("cellY", 2);
        stack.put("spanX", 2);
        stack.put("spanY", 2);
        app.getContentResolver().insert(favorites, stack);
        // Stack 740 on the next page.
        stack.put("_id", 740);
        stack.put("screen", 2);
        app.getContentResolver().insert(favorites, stack);
        for (int i = 0; i < 6; i++) {
            android.content.ContentValues card = CombinationEditHomeTest.card(701 + i % 3 + i / 3 * 40, i < 3 ? 700 : 740,
                    1, 0, 0, forms[i % 3], 2);
            card.put("extendInfo_1", "#Intent;i.workspace_container=-105;end");
            app.getContentResolver().insert(favorites, card);
        }
        HomeSettles.settle(home);
        View stackGroup = home.getWorkspace().getViewForTag(LauncherModel.getAbilityFormStacks().get(700L));
        int width = home.getDragLayer().getWidth();
        HomeUser.swipe(home, width / 2 + sign * width / 6, width / 2 - sign * width / 6, 1200);
        CombinationEditHomeTest.menu(home, stackGroup, new int[] {stackGroup.getWidth() / 2, 100}, "Edit stack");
        ViewGroup rows = CardMenusHomeTest.find(home.getDragLayer(),
                com.huawei.android.launcher.abilityform.view.formstack.FormStackEditSheet.class).getPageView();
        // The last row (card 703), drawn over the others, which it overlaps.
        huawei.android.widget.SwipeLayout row = (huawei.android.widget.SwipeLayout) rows.getChildAt(2);
        View delete = row.findViewById(R.id.img_delete);
        int[] on = HomeUser.centre(home, row.findViewById(R.id.form_stack_edit_form_container));
        swipeRow(home, on, sign * 120);
        assertEquals(List.of(0f, 0f, 3), List.of(row.getSurfaceView().getTranslationX(), delete.getAlpha(), cards(app, favorites)));
        swipeRow(home, on, -sign * 80);
        PopupHomeTest.shot(home, "/tmp/i140-c7-open.png");
        assertEquals(List.of((float) -sign * row.getDragDistance(), 1f, 3),
                List.of(row.getSurfaceView().getTranslationX(), delete.getAlpha(), cards(app, favorites)));
        // The open row's button is drawn whole beside its card (at most 36 dp, 72 px, from where the card
        // stood closed); a closed row's is not drawn.
        View card = row.findViewById(R.id.form_stack_edit_form_container);
        int gap = sign * (HomeUser.centre(home, delete)[0] - HomeUser.centre(home, card)[0])
                - (card.getWidth() + delete.getWidth()) / 2;
        android.graphics.Rect drawn = new android.graphics.Rect();
        delete.getGlobalVisibleRect(drawn);
        assertEquals(List.of(true, true, true, false), List.of(delete.isShown(),
                gap > 0 && gap <= 72 + row.getDragDistance(), drawn.width() >= delete.getWidth(),
                rows.getChildAt(1).findViewById(R.id.img_delete).isShown()));
        CardPickerHomeTest.tap(home, delete);
        HomeUser.frames(home, 600);
        HomeSettles.settle(home);
        assertEquals(List.of(2, 2), List.of(rows.getChildCount(), cards(app, favorites)));
        assertNull(CardMenusHomeTest.column(app, favorites, 703, "_id"));
        // Stack 700, now of two cards, dragged whole to the next page (this one is full); left to right.
        home.onBackPressed();
        HomeUser.frames(home, 1500);
        // The next page is the one of stack 740 (right to left, its index is the current one's - 1).
        View next = (View) home.getWorkspace().getViewForTag(LauncherModel.getAbilityFormStacks().get(740L)).getParent();
        CardGroupsHomeTest.stackDrags(home, app, favorites, 700, 740,
                home.getWorkspace().indexOfChild((View) next.getParent()), 2, 0);
    }

    /**
     * C1, C2, C6, C8: a stack, a lone 2x2 card and a combination written through the provider as a restore
     * writes them (the last rows, and (0,0)) are each drawn whole in their cells over their titles, and a long press
     * on an item's lower part opens its menu; the frame that the combination's long press shows stands on its face.
     */
    @Test
    public void cardsWholeInTheirCells() throws Exception {
        HwLauncher home = weatherHome();
        placeCards(home);
        assertEquals("700 whole, card's menu; 730 whole, card's menu; 720 whole, combination's menu, framed; ",
                wholeCards(home));
    }

    /**
     * C1: on the tablet held in landscape an app's swipe-up card opens on its icon, whole in the window,
     * on each page: Gallery's on page 1, Email's, Browser's and Weather's on page 2.
     * Right to left in swipeUpCardsOnTheirIconsRtl; turned and restarted in PadTurnHomeTest.swipeUpCardsTurned.
     * The same after the system starts the home again in landscape.
     */
    @Test
    public void swipeUpCardsOnTheirIcons() throws Exception {
        assertEquals(ON_ICONS + "restarted: " + ON_ICONS, swipeUpCardsRestarted());
    }

    @Test
    @Config(qualifiers = "+ar-rEG-ldrtl")
    public void swipeUpCardsOnTheirIconsRtl() throws Exception {
        assertEquals(ON_ICONS + "restarted: " + ON_ICONS, swipeUpCardsRestarted());
    }

    /** swipeUpHome's apps swiped up on, then again on the home started again by the system (DockHomeTest.restart). */
    private static String swipeUpCardsRestarted() {
        HwLauncher home = swipeUpHome();
        String seen = swipeUpCards(home) + "restarted: " + swipeUpCards(DockHomeTest.restart(home));
        forgetSwipeUpCards();
        return seen;
    }

    /** The class's later tests (one process) list no more cards than before. */
    static void forgetSwipeUpCards() {
        for (String app : SWIPED) {
            FormServices.BUNDLES.uninstallForms(app);
        }
    }

    private static final String[] SWIPED = {"com.android.gallery3d", "com.android.email", "com.android.browser"};

    static final String ON_ICONS = "Gallery on its icon; Email on its icon; Browser on its icon; Weather on its icon; ";

    /** weatherHome with a card for Gallery, Email and Browser too (the device profile of this test's display). */
    static HwLauncher swipeUpHome() {
        com.huawei.android.launcher.foldable.FoldHomeTest.newProcess();
        for (String app : SWIPED) {
            FormServices.BUNDLES.installForm(app, "entry", app + ".FormAbility", "main", "Main", true, 2);
        }
        return weatherHome();
    }

    /** Each app of pages 1 and 2 swiped up on: its card's face over its icon and whole in the window, or where it stands. */
    static String swipeUpCards(HwLauncher home) {
        StringBuilder seen = new StringBuilder();
        for (String app : new String[] {"Gallery", "Email", "Browser", "Weather"}) {
            View icon = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().values().stream().filter(info ->
                    info.getContainer() == -100 && app.equals(String.valueOf(info.getTitle()))).findFirst().get());
            showPageOf(home, icon);
            // Host gap: Robolectric runs an animation to its end in one idle unless its frames are paused, so the
            // card's opening outlasted the icon's long press before the finger's next move (interleaved with the
            // frames on a device): its menu and a drag took the swipe, the next swipes opened recents.
            org.robolectric.shadows.ShadowChoreographer.setPaused(true);
            View face = CardSwipeHomeTest.swipeUp(home, icon).findViewById(R.id.ability_form_view);
            org.robolectric.shadows.ShadowChoreographer.setPaused(false);
            HomeUser.frames(home, 800);
            int left = HomeUser.inDragLayer(home, face, new int[] {0, 0})[0];
            int centre = HomeUser.centre(home, icon)[0];
            seen.append(app).append(left <= centre && centre <= left + face.getWidth() && left >= 0
                    && left + face.getWidth() <= home.getDragLayer().getWidth() ? " on its icon; "
                    : " at x " + left + ".." + (left + face.getWidth()) + ", its icon at " + centre + "; ");
            home.onBackPressed();
            HomeUser.frames(home, 800);
        }
        return seen.toString();
    }

    /**
     * C8: in landscape the editor's list lays an app's cards in a fixed row count, adding columns (Weather's
     * two 2x2 cards side by side, wider than the side list); a finger swipe across them toward the start shows
     * "Mon Tue" whole in the list, and a tap puts it in the preview.
     */
    @Test
    public void editorListScrollsAcross() throws Exception {
        pickTheLastCard(1);
    }

    @Test
    @Config(qualifiers = "ar-rEG-ldrtl-w960dp-h600dp-land-xhdpi")
    public void editorListScrollsAcrossRtl() throws Exception {
        pickTheLastCard(-1);
    }

    /** pickTheLastCard's swipe and tap; sign 1 for left to right text, -1 for right to left. */
    private static void pickTheLastCard(int sign) throws Exception {
        // Weather's own install alone (one process for the class's tests).
        FormServices.BUNDLES.uninstallForms("com.example.weather");
        pickTheLastCard(editorHome(), sign);
    }

    /** weatherHome with a combination 720, 4x2, holding a switch, on page 3. */
    static HwLauncher editorHome() {
        HwLauncher home = weatherHome();
        LauncherApplication app = (LauncherApplication) home.getApplication();
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        android.content.ContentValues group = CombinationEditHomeTest.row(720, 12, -100, 0);
        group.put("spanX", 4);
        app.getContentResolver().insert(favorites, group);
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.toggle(721, 720, 2, 0, 0));
        HomeSettles.settle(home);
        return home;
    }

    /**
     * The combination 720's editor opened, Weather's cards swiped across toward the start, Mon Tue tapped; then
     * Sunny 21, partly shown beside it, tapped: no room left for it, said so.
     */
    static void pickTheLastCard(HwLauncher home, int sign) throws Exception {
        View card = shownWhole(home, "Mon Tue", -sign * 600);
        View edit = home.getDragLayer().findViewById(R.id.form_combination_edit_sheet);
        View list = edit.findViewById(R.id.drag_view);
        CardPickerHomeTest.tap(home, card);
        HomeUser.frames(home, 1000);
        View preview = edit.findViewById(R.id.form_combination_preview_area);
        assertTrue("Mon Tue in the preview", CardMenusHomeTest.find(preview, "Mon Tue") != null);
        View sunny = card(list, "Sunny 21");
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(sunny.getLocalVisibleRect(seen));
        int[] tap = HomeUser.inDragLayer(home, sunny, new int[] {seen.centerX(), seen.centerY()});
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, tap[0], tap[1]);
        HomeUser.idle(100);
        HomeUser.touch(home, MotionEvent.ACTION_UP, tap[0], tap[1]);
        HomeUser.frames(home, 1000);
        assertEquals("Not enough space in the combination", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(CardMenusHomeTest.find(preview, "Sunny 21"));
    }

    /**
     * The combination 720's editor opened, Weather's cards swiped dx across from Sunny 21: the card of that label, whole
     * in the list.
     */
    static View shownWhole(HwLauncher home, String label, int dx) throws Exception {
        View combination = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(720L));
        showPageOf(home, combination);
        CombinationEditHomeTest.menu(home, combination, new int[] {combination.getWidth() / 2, 100}, "Edit combination");
        View list = home.getDragLayer().findViewById(R.id.drag_view);
        CardPickerHomeTest.tap(home, CardMenusHomeTest.find(list, "com.example.weather"));
        HomeUser.frames(home, 1000);
        swipeRow(home, HomeUser.centre(home, CardMenusHomeTest.find(list, "Sunny 21")), dx);
        PopupHomeTest.shot(home, "/tmp/i169-c8-list.png");
        View card = card(list, label);
        int cardAt = HomeUser.inDragLayer(home, card, new int[] {0, 0})[0];
        int listAt = HomeUser.inDragLayer(home, list, new int[] {0, 0})[0];
        assertTrue(label + " at x " + cardAt + ".." + (cardAt + card.getWidth()) + ", the list at " + listAt + ".."
                + (listAt + list.getWidth()), cardAt >= listAt && cardAt + card.getWidth() <= listAt + list.getWidth());
        return card;
    }

    /** The card of the list that shows the label. */
    private static View card(View list, String label) {
        View card = CardMenusHomeTest.find(list, label);
        while (!(card instanceof com.huawei.android.launcher.abilityform.AbilityFormHostView)) {
            card = (View) card.getParent();
        }
        return card;
    }

    /** The page of the item on the workspace shown. */
    static void showPageOf(HwLauncher home, View item) {
        home.getWorkspace().snapToPage(home.getWorkspace().indexOfChild((View) item.getParent().getParent()));
        HomeUser.frames(home, 800);
    }

    /** The stack 700, lone 2x2 card 730 (page 2's last rows) and combination 720 (at (0,0)), as a restore writes them. */
    static void placeCards(HwLauncher home) {
        LauncherApplication app = (LauncherApplication) home.getApplication();
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        android.content.ContentValues stack = CombinationEditHomeTest.row(700, 11, -100, 0);
        stack.put("cellY", 2);
        stack.put("spanX", 2);
        stack.put("spanY", 2);
        stack.put("title", "Stack");
        app.getContentResolver().insert(favorites, stack);
        for (int i = 0; i < 2; i++) {
            android.content.ContentValues card = CombinationEditHomeTest.card(701 + i, 700, 2, 0, 0,
                    i == 0 ? "today" : "week", 2);
            card.put("extendInfo_1", "#Intent;i.workspace_container=-105;end");
            app.getContentResolver().insert(favorites, card);
        }
        android.content.ContentValues today = CombinationEditHomeTest.card(730, -100, 2, 2, 2, "today", 2);
        today.remove("extendInfo_1");
        app.getContentResolver().insert(favorites, today);
        android.content.ContentValues group = CombinationEditHomeTest.row(720, 12, -100, 0);
        group.put("title", "Weather");
        app.getContentResolver().insert(favorites, group);
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.card(721, 720, 2, 0, 0, "week", 2));
        HomeSettles.settle(home);
    }

    /** Page 2's three items, each: drawn whole over its title, and a long press on its lower part opens its menu. */
    static String wholeCards(HwLauncher home) throws Exception {
        home.getWorkspace().snapToPage(2);
        HomeUser.frames(home, 800);
        PopupHomeTest.shot(home, "/tmp/i160-land.png");
        StringBuilder seen = new StringBuilder();
        for (long id : new long[] {700, 730, 720}) {
            ViewGroup item = (ViewGroup) home.getWorkspace().getViewForTag(id == 700
                    ? LauncherModel.getAbilityFormStacks().get(700L) : LauncherModel.getItemsIdMap().get(id));
            View face = item.getChildAt(0);
            android.widget.TextView title = ((com.huawei.android.launcher.abilityform.view.IAbilityFormContainer) item)
                    .getTitleView();
            int faceEnd = HomeUser.inDragLayer(home, face, new int[] {0, face.getHeight()})[1];
            int titleEnd = HomeUser.inDragLayer(home, title, new int[] {0, title.getHeight()})[1];
            int itemEnd = HomeUser.inDragLayer(home, item, new int[] {0, item.getHeight()})[1];
            int[] at = HomeUser.inDragLayer(home, face, new int[] {face.getWidth() / 2, face.getHeight() * 7 / 8});
            HomeUser.longPress(home, at);
            HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
            HomeUser.frames(home, 1000);
            View frame = CardMenusHomeTest.find(home.getDragLayer(),
                    com.huawei.android.launcher.abilityform.animation.formcombination.FormCombinationResizeFrame.class);
            int faceStart = HomeUser.inDragLayer(home, face, new int[] {0, 0})[0];
            seen.append(id).append(faceEnd <= itemEnd && titleEnd <= itemEnd ? " whole" : " cut at " + itemEnd + ": face to "
                    + faceEnd + ", title to " + titleEnd).append(title.getHeight() >= title.getLineHeight() ? ", " : ", no title, ")
                    .append(menu(home)).append(frame == null ? "" : Math.abs(frame.getX() - faceStart) <= 1 ? ", framed"
                    : ", frame at x " + frame.getX() + " for " + faceStart).append("; ");
            home.onBackPressed();
            HomeUser.frames(home, 800);
        }
        // The class's later tests (one process) list no more cards than before.
        for (String app : SWIPED) {
            FormServices.BUNDLES.uninstallForms(app);
        }
        return seen.toString();
    }

    /** The tablet started with "Switches", a combination of two switches at (0,0) and the cell given, on page 3 shown. */
    static HwLauncher switchesHome(int cellX, int cellY) {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        LauncherApplication app = (LauncherApplication) home.getApplication();
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        android.content.ContentValues switches = CombinationEditHomeTest.row(720, 12, -100, 0);
        switches.put("title", "Switches");
        app.getContentResolver().insert(favorites, switches);
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.toggle(721, 720, 2, 0, 0));
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.toggle(722, 720, 2, cellX, cellY));
        HomeSettles.settle(home);
        home.getWorkspace().snapToPage(2);
        HomeUser.frames(home, 800);
        return home;
    }

    /** The tablet started with Weather's cards, those combinationEditorCardList installs (one form stands for two cards). */
    static HwLauncher weatherHome() {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        String weather = "com.example.weather";
        StartRunner.installApps(new String[][] {{weather, weather + ".MainActivity", "Weather"}});
        FormServices.BUNDLES.installForm(weather, "entry", weather + ".FormAbility", "today", "Sunny 21", true, 2);
        FormServices.BUNDLES.installForm(weather, "entry", weather + ".FormAbility", "week", "Mon Tue", false, 2);
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        return home;
    }

    /** A finger moved dx across from the point in eight steps and lifted; the row settles. */
    private static void swipeRow(HwLauncher home, int[] at, int dx) {
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, at[0], at[1]);
        for (int i = 1; i <= 8; i++) {
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, at[0] + i * dx / 8, at[1]);
            HomeUser.idle(16);
        }
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0] + dx, at[1]);
        HomeUser.frames(home, 600);
    }

    /** The stack's card rows. */
    private static int cards(LauncherApplication app, android.net.Uri favorites) {
        try (android.database.Cursor rows = app.getContentResolver().query(favorites, null, "container=700", null, null)) {
            return rows.getCount();
        }
    }

    /** The menu shown: an item's (its title) or the desktop's, or none. */
    private static String menu(HwLauncher home) {
        if (home.getDragLayer().findViewById(R.id.desktop_settings) != null) {
            return "desktop's menu";
        }
        com.huawei.android.launcher.popup.PopupContainerWithArrow popup =
                com.huawei.android.launcher.popup.PopupContainerWithArrow.getOpen(home);
        View shown = home.getLongClickedView();
        return popup == null || !popup.isShown() ? "none" : shown == null ? "?" : (shown.getTag()
                instanceof com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo ? "card" : "combination") + "'s menu";
    }

    /** The text views of that label under the view. */
    private static void labelled(View view, String label, List<View> out) {
        if (view instanceof android.widget.TextView && label.contentEquals(((android.widget.TextView) view).getText())) {
            out.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            labelled(((ViewGroup) view).getChildAt(i), label, out);
        }
    }

    /** The shown delete badges of the preview's tiles. */
    private static void collect(View view, List<View> badges) {
        if (view.getId() == R.id.form_combination_remove && view.isShown()) {
            badges.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), badges);
        }
    }

    /**
     * C1 on the tablet: Gallery's swipe-up card pinned on page 1, then Email's on page 2, each lands on
     * the page shown, drawn in the window with its row, and the home stays on that page.
     */
    @Test
    public void pinnedCardsStayOnTheirPage() throws Exception {
        HwLauncher home = swipeUpHome();
        LauncherApplication app = (LauncherApplication) home.getApplication();
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        StringBuilder seen = new StringBuilder();
        for (String name : new String[] {"Gallery", "Email"}) {
            View icon = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().values().stream().filter(info ->
                    info.getContainer() == -100 && name.equals(String.valueOf(info.getTitle()))).findFirst().get());
            showPageOf(home, icon);
            org.robolectric.shadows.ShadowChoreographer.setPaused(true); // as swipeUpCards
            View pin = CardSwipeHomeTest.swipeUp(home, icon).findViewById(R.id.ability_form_pushpin);
            org.robolectric.shadows.ShadowChoreographer.setPaused(false);
            HomeUser.frames(home, 800);
            CardPickerHomeTest.tap(home, pin);
            HomeSettles.settle(home);
            HomeUser.frames(home, 1000);
            HomeSettles.settle(home);
            seen.append("shown page ").append(home.getWorkspace().getCurrentPage() + 1).append(':');
            for (int page = 0; page < home.getWorkspace().getPageCount(); page++) {
                ViewGroup items = ((CellLayout) home.getWorkspace().getPageAt(page)).getShortcutsAndWidgets();
                for (int i = 0; i < items.getChildCount(); i++) {
                    long id = ((ItemInfo) items.getChildAt(i).getTag()).getId();
                    int x = HomeUser.centre(home, items.getChildAt(i))[0];
                    seen.append(items.getChildAt(i).getTag() instanceof
                            com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo ? " page " + (page + 1)
                            + (x > 0 && x < home.getDragLayer().getWidth() ? " drawn" : "") + ", row "
                            + CardMenusHomeTest.column(app, favorites, id, "screen") + " ("
                            + CardMenusHomeTest.column(app, favorites, id, "cellX") + ","
                            + CardMenusHomeTest.column(app, favorites, id, "cellY") + ");" : "");
                }
            }
            seen.append(' ');
        }
        forgetSwipeUpCards();
        assertEquals("shown page 1: page 1 drawn, row 0 (1,1); "
                + "shown page 2: page 1, row 0 (1,1); page 2 drawn, row 1 (0,1); ", seen.toString());
    }

    /**
     * C7, C8: two lone 2x2 cards side by side on page 3, one dragged by touch quickly over the other and
     * held: its face half over the other's drawn face makes a combination of both, from the left and from the right;
     * nearly whole over it (nine tenths) a stack; a fifth over it, or lifted just past its face, neither; a 2x1 card
     * half over a 2x2 one (no stack of those sizes) a combination. Rows through the provider, the page as drawn.
     */
    @Test
    public void cardBroughtOverACardCombinesOrStacks() throws Exception {
        // Weather's own cards (one process for the class's tests) and a 2x1 one.
        FormServices.BUNDLES.uninstallForms("com.example.weather");
        FormServices.BUNDLES.installForm("com.example.weather", "entry", "com.example.weather.FormAbility", "clock",
                "12:00", false, 1);
        HwLauncher home = weatherHome();
        StringBuilder seen = new StringBuilder();
        // From the side given, the part of the target's face covered across (and down: 1.1, just past its foot).
        Object[][] drags = {{"left", 0.5f, 0f}, {"right", 0.5f, 0f}, {"left", 0.9f, 0f}, {"right", 0.2f, 0f},
            {"2x1 left", 0.5f, 0f}, {"left", 1f, 1.1f}};
        for (Object[] drag : drags) {
            String from = (String) drag[0];
            seen.append(from).append(' ').append(drag[1]).append(drag[2].equals(0f) ? "" : " down " + drag[2]).append(": ")
                    .append(bringOver(home, from.startsWith("2x1"), from.endsWith("left") ? 1 : -1, (float) drag[1],
                    (float) drag[2])).append("; ");
        }
        assertEquals("left 0.5: combination, drawn; right 0.5: combination, drawn; left 0.9: stack, drawn; "
                + "right 0.2: apart, drawn; 2x1 left 0.5: combination, drawn; left 1.0 down 1.1: apart, drawn; ",
                seen.toString());
    }

    /**
     * Cards 730 (at (0,0), 2x2 or 2x1) and 731 (2x2, at (2,0)) written on page 3 anew; the one on the side given (1 the
     * left) long pressed on its face, moved a little, then quickly to where its face covers that part of the other's
     * face as drawn across, and down (0: their tops level), held and lifted: the rows' result and whether the
     * page draws it (a combination or stack holding both, or both cards apart).
     */
    private static String bringOver(HwLauncher home, boolean small, int sign, float part, float down)
            throws Exception {
        LauncherApplication app = (LauncherApplication) home.getApplication();
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        app.getContentResolver().delete(favorites, "_id in (730, 731) or (container=-100 and screen=2)", null);
        for (int i = 0; i < 2; i++) {
            android.content.ContentValues card = CombinationEditHomeTest.card(730 + i, -100, 2, 2 * i, 0,
                    i == 0 && small ? "clock" : "today", i == 0 && small ? 1 : 2);
            card.remove("extendInfo_1");
            app.getContentResolver().insert(favorites, card);
        }
        HomeSettles.settle(home);
        home.getWorkspace().snapToPage(2);
        HomeUser.frames(home, 800);
        View dragged = ((ViewGroup) home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap()
                .get(sign > 0 ? 730L : 731L))).getChildAt(0);
        View face = ((ViewGroup) home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap()
                .get(sign > 0 ? 731L : 730L))).getChildAt(0);
        int[] at = HomeUser.centre(home, dragged);
        HomeUser.longPress(home, at);
        int[] from = {at[0] - sign * 80, at[1]};
        HomeUser.moveAndHold(home, at, from, 300);
        android.graphics.Rect target = new android.graphics.Rect();
        home.getDragLayer().getViewRectRelativeToSelf(face, target);
        DragView picture = home.getDragController().getDragView();
        float width = dragged.getWidth() * picture.getScaleX();
        int[] to = {Math.round((sign > 0 ? target.left : target.right) + sign * (part * target.width() - width / 2)),
            Math.round(target.top + down * target.height() + picture.getMeasuredHeight() * picture.getScaleX() / 2)};
        for (int step = 1; step <= 4; step++) {
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * step / 4,
                    from[1] + (to[1] - from[1]) * step / 4);
            HomeUser.frames(home, 50);
        }
        HomeUser.moveAndHold(home, to, to, 1000);
        HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        HomeSettles.settle(home);
        HomeUser.frames(home, 1000);
        HomeSettles.settle(home);
        String container = CardMenusHomeTest.column(app, favorites, 730, "container");
        boolean together = container.equals(CardMenusHomeTest.column(app, favorites, 731, "container"));
        String kind = "-100".equals(container) ? "apart" : !together ? "parted"
                : "12".equals(CardMenusHomeTest.column(app, favorites, Long.parseLong(container), "itemType"))
                ? "combination" : "stack";
        List<String> drawn = new ArrayList<>();
        ViewGroup items = ((CellLayout) home.getWorkspace().getPageAt(2)).getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item.isShown() && item.getTag() instanceof ItemInfo) {
                drawn.add(item instanceof com.huawei.android.launcher.abilityform.view.FormCombinationGroupView
                        ? "combination " + ((ItemInfo) item.getTag()).getId() : item instanceof
                        com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup
                        ? "stack " + ((ItemInfo) item.getTag()).getId() : "card " + ((ItemInfo) item.getTag()).getId());
            }
        }
        java.util.Collections.sort(drawn);
        return kind + (drawn.equals("apart".equals(kind) ? List.of("card 730", "card 731") : List.of(kind + " " + container))
                ? ", drawn" : ", drawn " + drawn);
    }
}
