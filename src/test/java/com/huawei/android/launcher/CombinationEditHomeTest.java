package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.formcombination.FormCombinationResizeFrame;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationCellLayout;
import com.huawei.android.launcher.abilityform.view.FormCombinationFloatingView;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.abilityform.view.FormCombinationPreview;
import com.huawei.android.launcher.abilityform.view.PreviewItemWrapperView;
import com.huawei.android.launcher.abilityform.view.RenameFormCombinationGroupView;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

/**
 * C8: a combination's "Edit combination" opens its edit page laid out over the window; the user removes
 * one of its two switches and confirms: the combination and the database keep the other. Back and Home
 * close its "Rename". A card dragged out of a combination onto the page stands there alone, over the
 * combination's editor and a restart; the combination keeps the rest (left with one card, it becomes
 * that card). Dropped over a full combination, or a switch anywhere on the page, it stays in its combination;
 * dropped over one with room, in the temporary edit mode, it joins that one.
 * A long press and lift on a combination's child put the combination into its temporary edit
 * mode (frame, outline, shaking tiles), where a child pressed briefly is dragged in it or out of it.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = {HomeUser.Shortcuts.class,
        FormServices.class}, qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CombinationEditHomeTest {
    private static final String WEATHER = "com.example.weather";

    @Test
    public void editCombination() throws InterruptedException {
        HwLauncher home = start();
        LauncherApplication app = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        ContentValues switches = row(720, 12, -100, 0);
        switches.put("title", "Switches");
        app.getContentResolver().insert(favorites, switches);
        app.getContentResolver().insert(favorites, toggle(721, 720, 2, 0, 0));
        app.getContentResolver().insert(favorites, toggle(722, 720, 2, 1, 0));
        // Page 3 below the switches: "today" and "week" in a 4x2 combination; page 4: "today", "clock" (2x1)
        // and a switch, and below them "Pair", a switch alone.
        ContentValues weather = row(740, 12, -100, 0);
        weather.put("cellY", 2);
        weather.put("spanX", 4);
        weather.put("title", "Weather");
        app.getContentResolver().insert(favorites, weather);
        app.getContentResolver().insert(favorites, card(741, 740, 2, 0, 0, "today", 2));
        app.getContentResolver().insert(favorites, card(742, 740, 2, 2, 0, "week", 2));
        ContentValues today = row(750, 12, -100, 0);
        today.put("screen", 3);
        today.put("spanX", 4);
        today.put("title", "Today");
        app.getContentResolver().insert(favorites, today);
        app.getContentResolver().insert(favorites, card(751, 750, 3, 0, 0, "today", 2));
        app.getContentResolver().insert(favorites, card(752, 750, 3, 2, 0, "clock", 1));
        app.getContentResolver().insert(favorites, toggle(753, 750, 3, 2, 1));
        ContentValues pair = row(760, 12, -100, 0);
        pair.put("screen", 3);
        pair.put("cellY", 2);
        pair.put("title", "Pair");
        app.getContentResolver().insert(favorites, pair);
        app.getContentResolver().insert(favorites, toggle(761, 760, 3, 0, 0));
        HomeSettles.settle(home);
        home.getWorkspace().snapToPage(2);
        HomeUser.frames(home, 800);

        View combination = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(720L));
        menu(home, combination, new int[] {combination.getWidth() / 2, 100}, "Edit combination");
        FormCombinationFloatingView edit =
                CardMenusHomeTest.find(home.getDragLayer(), FormCombinationFloatingView.class);
        assertNotNull("the edit page", edit);
        View sheet = CardMenusHomeTest.find(edit, FormCombinationParentEditSheet.class);
        assertEquals("the edit page fills the window", home.getDragLayer().getWidth(), sheet.getWidth());
        // Below its title bar the editor's backdrop, the wallpaper's blur (none here: black), hides the page.
        View titleBar = edit.findViewById(R.id.form_combination_title_bar);
        int[] below = HomeUser.inDragLayer(home, titleBar, new int[] {titleBar.getWidth() / 2, titleBar.getHeight() + 20});
        assertEquals(Color.BLACK, CardGroupsHomeTest.draw(home).getPixel(below[0], below[1]));

        // The first switch's delete badge, then the confirm button.
        View firstSwitch = CardMenusHomeTest.find(edit, PreviewItemWrapperView.class);
        CardPickerHomeTest.tap(home, CardMenusHomeTest.find(firstSwitch, ImageButton.class));
        HomeUser.frames(home, 800);
        CardPickerHomeTest.tap(home, edit.findViewById(R.id.form_combination_confirm));
        HomeSettles.settle(home);
        HomeUser.frames(home, 800);
        HomeSettles.settle(home);
        assertNull("the edit page closed",
                CardMenusHomeTest.find(home.getDragLayer(), FormCombinationFloatingView.class));
        FormCombinationInfo info = (FormCombinationInfo) LauncherModel.getItemsIdMap().get(720L);
        assertEquals(1, info.getChildList().size());
        try (Cursor cursor = app.getContentResolver().query(favorites, new String[] {"_id"}, "container=720",
                null, null)) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals(info.getChildList().get(0).getId(), cursor.getLong(0));
        }

        // "Rename": Back closes it (a blank typed over the name keeps the name); Home (the HOME intent to the
        // running home) closes it, and nothing of it stays over the default page the pages go to.
        combination = home.getWorkspace().getViewForTag(info);
        for (boolean back : new boolean[] {true, false}) {
            menu(home, combination, new int[] {combination.getWidth() / 2, 100}, "Rename");
            View rename = CardMenusHomeTest.find(home.getDragLayer(), RenameFormCombinationGroupView.class);
            assertNotNull(rename);
            Thread.sleep(1100); // (the rename's animations keep Back and Home from the home for a second)
            if (back) {
                for (int key : new int[] {KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_BACK}) {
                    for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                        home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, key));
                    }
                    assertEquals(" ", String.valueOf(((TextView) rename.findViewById(R.id.combination_name_edit))
                            .getText()));
                }
            } else {
                ActivityThread.currentActivityThread().getInstrumentation().callActivityOnNewIntent(home,
                        StartRunner.homeIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            HomeUser.frames(home, 1000);
            assertNull(back ? "Back" : "Home", CardMenusHomeTest.find(home.getDragLayer(),
                    RenameFormCombinationGroupView.class));
        }
        assertEquals(0, home.getWorkspace().getCurrentPage());
        assertEquals(View.VISIBLE, combination.getVisibility());
        assertEquals("Switches", CardMenusHomeTest.column(app, favorites, 720, "title"));

        // "week" dragged out of "Weather" onto the free cells (2,0)-(3,1) stands there, a card of the page's
        // size; "Weather", left with "today", becomes that card, in its place.
        // Dropped over a full combination, or a switch dropped anywhere on the pages, an item of a combination goes
        // back to its place in it: "week" of "Weather" over "Switches", the switch of "Switches" over the free
        // cells (2,0)-(3,1).
        home.getWorkspace().snapToPage(2);
        HomeUser.frames(home, 800);
        long kept = info.getChildList().get(0).getId();
        drag(home, child(742), () -> HomeUser.centre(home, home.getWorkspace().getViewForTag(info)));
        drag(home, child(kept), () -> cellsShown(home, 2, 0, 3, 1));
        assertEquals(List.of(741L, 742L), ids(LauncherModel.getFormCombinations().get(740L)));
        assertEquals(List.of(kept), ids(LauncherModel.getFormCombinations().get(720L)));
        assertEquals(List.of("740", "720"), List.of(CardMenusHomeTest.column(app, favorites, 742, "container"),
                CardMenusHomeTest.column(app, favorites, kept, "container")));
        assertTrue(child(742).isShown() && child(kept).isShown());
        dragOut(home, 742, 2, 0, 3, 1);
        assertNull(LauncherModel.getFormCombinations().get(740L));
        assertNull(CardMenusHomeTest.column(app, favorites, 740, "_id"));
        assertOnPage(home, app, favorites, 742, 2, 2, 0);
        assertOnPage(home, app, favorites, 741, 2, 0, 2);
        // "clock" of "Today" dropped over "Pair", which has room for it, joins it, then dragged out of "Pair" onto
        // (2,2)-(3,2) of page 4 stands there; "Today" keeps "today" and the switch, "Pair" its switch.
        home.getWorkspace().snapToPage(3);
        HomeUser.frames(home, 800);
        // "clock" dropped on the place of "today" in its own combination (a lift inside the frame of "Today"),
        // and in edit mode "today" pressed long and lifted in place, stay in "Today".
        drag(home, child(752), () -> HomeUser.centre(home, child(751)));
        int[] free = HomeUser.cellShown(home, (CellLayout) home.getWorkspace().getPageAt(3), 3, 3);
        HomeUser.longPress(home, free);
        HomeUser.touch(home, MotionEvent.ACTION_UP, free[0], free[1]);
        HomeSettles.settle(home);
        assertTrue(home.isInEditMode());
        int[] lifted = HomeUser.centre(home, child(751));
        HomeUser.longPress(home, lifted);
        HomeUser.touch(home, MotionEvent.ACTION_UP, lifted[0], lifted[1]);
        HomeSettles.settle(home);
        home.onBackPressed();
        HomeSettles.settle(home);
        assertEquals(List.of(751L, 752L, 753L), ids(LauncherModel.getFormCombinations().get(750L)));
        assertEquals(List.of(761L), ids(LauncherModel.getFormCombinations().get(760L)));
        assertEquals(List.of("750", "750"), List.of(CardMenusHomeTest.column(app, favorites, 751, "container"),
                CardMenusHomeTest.column(app, favorites, 752, "container")));
        assertTrue(child(751).isShown() && child(752).isShown());
        FormCombinationGroupView pairView = LauncherModel.getFormCombinations().get(760L).getGroupView();
        drag(home, child(752), () -> HomeUser.centre(home, pairView));
        assertEquals(List.of(761L, 752L), ids(LauncherModel.getFormCombinations().get(760L)));
        assertEquals(List.of(751L, 753L), ids(LauncherModel.getFormCombinations().get(750L)));
        ItemInfo clock = LauncherModel.getItemsIdMap().get(752L);
        assertEquals(List.of("760", String.valueOf(clock.getCellX()), String.valueOf(clock.getCellY())), List.of(
                CardMenusHomeTest.column(app, favorites, 752, "container"),
                CardMenusHomeTest.column(app, favorites, 752, "cellX"), CardMenusHomeTest.column(app, favorites, 752, "cellY")));
        assertTrue(child(752).isShown() && pairView.getChildByItemInfo(clock).get() == child(752));
        dragOut(home, 752, 2, 2, 3, 2);
        assertEquals(List.of(761L), ids(LauncherModel.getFormCombinations().get(760L)));
        assertOnPage(home, app, favorites, 752, 3, 2, 2);
        assertEquals(List.of(751L, 753L), ids(LauncherModel.getFormCombinations().get(750L)));
        // The editor of "Today", closed, leaves "clock" as it is.
        View rest = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(750L));
        View content = ((FormCombinationGroupView) rest).getContentView();
        int[] empty = HomeUser.inDragLayer(home, content, new int[] {content.getWidth() * 7 / 8, content.getHeight() / 4});
        int[] restAt = HomeUser.inDragLayer(home, rest, new int[] {0, 0});
        menu(home, rest, new int[] {empty[0] - restAt[0], empty[1] - restAt[1]}, "Edit combination");
        // Its two items deleted there, its OK is drawn greyed.
        View ok = home.getDragLayer().findViewById(R.id.form_combination_confirm);
        int blue = blue(home, ok);
        for (int i = 0; i < 2; i++) {
            View item = CardMenusHomeTest.find(home.getDragLayer(), PreviewItemWrapperView.class);
            CardPickerHomeTest.tap(home, CardMenusHomeTest.find(item, ImageButton.class));
            HomeUser.frames(home, 800);
        }
        assertNull(CardMenusHomeTest.find(home.getDragLayer(), PreviewItemWrapperView.class));
        assertTrue(blue(home, ok) + " of " + blue, blue(home, ok) < blue / 2);
        CardPickerHomeTest.tap(home, home.getDragLayer().findViewById(R.id.form_combination_cancel));
        HomeSettles.settle(home);
        HomeUser.frames(home, 800);
        HomeSettles.settle(home);
        assertNull(CardMenusHomeTest.find(home.getDragLayer(), FormCombinationFloatingView.class));
        assertEquals("-100", CardMenusHomeTest.column(app, favorites, 752, "container"));
        // A restart (a theme change reloads the home from its rows, as a start does) keeps all that.
        home.sendBroadcast(new Intent("android.intent.action.OVERLAY_CHANGED", Uri.parse("package:android")));
        HomeUser.idle(1000);
        HomeSettles.settle(home);
        assertTrue(StartRunner.describe(home), StartRunner.describe(home).contains("Page 3\n"
                + "  (0,0) Switches\n"
                + "  (2,0) com.example.weather\n"
                + "  (0,2) com.example.weather\n"
                + "Page 4\n"
                + "  (0,0) Today\n"
                + "  (0,2) Pair\n"
                + "  (2,2) com.example.weather\n"
                + "Dock\n"));
        assertEquals(List.of(751L, 753L), ids(LauncherModel.getFormCombinations().get(750L)));
        assertEquals(-100, LauncherModel.getItemsIdMap().get(752L).getContainer());

        // The temporary edit mode: a long press and lift on Today's switch show Today's menu and beside it
        // Today's frame, Today outlined in the frame's colour and its tiles shaking.
        home.getWorkspace().snapToPage(3);
        HomeUser.frames(home, 800);
        FormCombinationGroupView group =
                (FormCombinationGroupView) home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(750L));
        View tile = group.getChildByItemInfo(LauncherModel.getItemsIdMap().get(753L)).get();
        int[] at = HomeUser.centre(home, tile);
        // (Robolectric runs an animation to its end in one idle unless its frames are paused.)
        ShadowChoreographer.setPaused(true);
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.frames(home, 300);
        assertNotNull(PopupContainerWithArrow.getOpen(home));
        assertNotNull("Today's frame", CardMenusHomeTest.find(home.getDragLayer(), FormCombinationResizeFrame.class));
        assertEquals("Today, editing", String.valueOf(group.getContentDescription()));
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(group.getWidth(), group.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        group.draw(new android.graphics.Canvas(drawn));
        Rect bounds = new Rect();
        group.getContentBounds(bounds);
        assertEquals(home.getColor(R.color.text_color_primary_activated), drawn.getPixel(bounds.left + 1, bounds.centerY()));
        assertTrue("the tiles shake", shakes(home, tile));
        // The switch pressed past its short press time is dragged from (2,1) one cell right and one up, in
        // Today, and stays there, its row too; the pages are not in edit mode.
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, at[0], at[1]);
        HomeUser.frames(home, 300);
        int[] to = {at[0] + bounds.width() / 4, at[1] - bounds.height() / 2};
        HomeUser.moveAndHold(home, at, to, 600);
        HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        HomeUser.frames(home, 1000);
        assertEquals(List.of("750", "3", "0"), List.of(CardMenusHomeTest.column(app, favorites, 753, "container"),
                CardMenusHomeTest.column(app, favorites, 753, "cellX"), CardMenusHomeTest.column(app, favorites, 753, "cellY")));
        assertEquals(tile, group.getChildAt(3, 0));
        assertEquals(View.VISIBLE, tile.getVisibility());
        assertTrue(!home.isInEditMode() && group.isTempEditMode());
        // A tap 20 px below the outline's top and one
        // on Today's free cell (2,1), lifts inside the frame, keep the mode; a tap on the page below ends it:
        // the frame goes and the tiles rest.
        int[] loc = new int[2];
        group.getLocationInWindow(loc);
        int[] page = HomeUser.cellShown(home, (CellLayout) home.getWorkspace().getPageAt(3), 1, 4);
        for (int[] tap : new int[][] {{at[0], loc[1] + bounds.top + 20}, at, page}) {
            HomeUser.touch(home, MotionEvent.ACTION_DOWN, tap[0], tap[1]);
            HomeUser.touch(home, MotionEvent.ACTION_UP, tap[0], tap[1]);
            HomeUser.frames(home, 500);
            assertEquals(tap != page, group.isTempEditMode());
        }
        assertNull(CardMenusHomeTest.find(home.getDragLayer(), FormCombinationResizeFrame.class));
        assertFalse(shakes(home, tile));
        // In the mode again, the menu closed by a tap inside the frame: a swipe from (2,1) to the right, lifted
        // inside the frame, scrolls to page 3 and ends the mode.
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, at[0], at[1]);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        assertTrue(group.isTempEditMode() && PopupContainerWithArrow.getOpen(home) == null);
        HomeUser.swipe(home, at[0], at[0] + 200, at[1]);
        assertEquals(2, home.getWorkspace().getCurrentPage());
        assertFalse(group.isTempEditMode());
    }

    /**
     * "Edit combination" of "Pair" (two cards), one card's delete badge, OK: the card left stands alone
     * where "Pair" stood, drawn, its row on the page, "Pair" gone, over a restart. "Mixed" (two cards and a switch):
     * a delete badge then Close changes nothing; a card deleted with OK leaves it a card and the switch, and the
     * card deleted then leaves it the switch.
     */
    @Test
    public void editLeftWithOneCard() throws InterruptedException {
        HwLauncher home = start();
        LauncherApplication app = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        // Page 3: "Pair", 4x2 at (0,0), of "today" and "week"; below it "Mixed", 4x2 at (0,2), of "week", "clock"
        // (2x1) and a switch.
        for (long id : new long[] {770, 780}) {
            ContentValues combination = row(id, 12, -100, 0);
            combination.put("cellY", id == 770 ? 0 : 2);
            combination.put("spanX", 4);
            combination.put("title", id == 770 ? "Pair" : "Mixed");
            app.getContentResolver().insert(favorites, combination);
        }
        app.getContentResolver().insert(favorites, card(771, 770, 2, 0, 0, "today", 2));
        app.getContentResolver().insert(favorites, card(772, 770, 2, 2, 0, "week", 2));
        app.getContentResolver().insert(favorites, card(781, 780, 2, 0, 0, "week", 2));
        app.getContentResolver().insert(favorites, card(782, 780, 2, 2, 0, "clock", 1));
        app.getContentResolver().insert(favorites, toggle(783, 780, 2, 2, 1));
        HomeSettles.settle(home);
        home.getWorkspace().snapToPage(2);
        HomeUser.frames(home, 800);

        // "week" deleted from "Pair": "today" stands alone at (0,0), a page card's size.
        edit(home, 772, R.id.form_combination_confirm);
        assertOnPage(home, app, favorites, 771, 2, 0, 0);
        assertNull(LauncherModel.getFormCombinations().get(770L));
        assertNull(CardMenusHomeTest.column(app, favorites, 770, "_id"));
        // "Mixed": the badge of "week" then Close keeps all three; "week" deleted with OK leaves "clock" and the
        // switch, then "clock" deleted the switch, "Mixed" kept, its row too.
        for (long[] step : new long[][] {{781, R.id.form_combination_cancel, 781, 782, 783},
                {781, R.id.form_combination_confirm, 782, 783}, {782, R.id.form_combination_confirm, 783}}) {
            edit(home, step[0], (int) step[1]);
            List<Long> left = new ArrayList<>();
            for (int i = 2; i < step.length; i++) {
                left.add(step[i]);
                assertEquals("780", CardMenusHomeTest.column(app, favorites, step[i], "container"));
                assertTrue(child(step[i]).isShown());
            }
            assertEquals(left, ids(LauncherModel.getFormCombinations().get(780L)));
            assertEquals("-100", CardMenusHomeTest.column(app, favorites, 780, "container"));
        }
        // A restart (a theme change reloads the home from its rows) keeps "today" alone and "Mixed" with its switch.
        home.sendBroadcast(new Intent("android.intent.action.OVERLAY_CHANGED", Uri.parse("package:android")));
        HomeUser.idle(1000);
        HomeSettles.settle(home);
        assertOnPage(home, app, favorites, 771, 2, 0, 0);
        assertEquals(List.of(783L), ids(LauncherModel.getFormCombinations().get(780L)));
    }

    /**
     * The editor's card list: an app's group opened shows its cards, a 2x1 and two 1x2 in a grid three rows
     * high, side by side, none drawn over another.
     */
    @Test
    public void appCardsInTheEditorListDoNotOverlap() throws InterruptedException {
        String notes = "com.example.notes";
        StartRunner.installApps(new String[][] {{notes, notes + ".MainActivity", "Notes"}});
        FormServices.BUNDLES.installForm(notes, "entry", notes + ".FormAbility", "memo", "Memo", true, 1);
        FormServices.BUNDLES.installForm(notes, "entry", notes + ".FormAbility", "pin", "Pin", false, 5);
        FormServices.BUNDLES.installForm(notes, "entry", notes + ".FormAbility", "dot", "Dot", false, 5);
        HwLauncher home = start();
        LauncherApplication app = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        app.getContentResolver().insert(favorites, row(790, 12, -100, 0));
        app.getContentResolver().insert(favorites, toggle(791, 790, 2, 0, 0));
        app.getContentResolver().insert(favorites, toggle(792, 790, 2, 1, 0));
        HomeSettles.settle(home);
        home.getWorkspace().snapToPage(2);
        HomeUser.frames(home, 800);
        View combination = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(790L));
        menu(home, combination, new int[] {combination.getWidth() / 2, combination.getHeight() / 2}, "Edit combination");
        FormCombinationFloatingView edit =
                CardMenusHomeTest.find(home.getDragLayer(), FormCombinationFloatingView.class);
        CardPickerHomeTest.tap(home, CardMenusHomeTest.find(edit, notes));
        HomeUser.frames(home, 800);

        android.widget.GridLayout cards = CardMenusHomeTest.find(edit,
                com.huawei.android.launcher.abilityform.view.formcomb.choosepanel.AppCardItemView.class)
                .getPureCardsGridLayout();
        assertEquals(3, cards.getChildCount());
        Rect[] drawn = new Rect[3];
        for (int i = 0; i < 3; i++) {
            View card = cards.getChildAt(i);
            int[] at = new int[2];
            card.getLocationOnScreen(at);
            drawn[i] = new Rect(at[0], at[1], at[0] + card.getWidth(), at[1] + card.getHeight());
            for (int j = 0; j < i; j++) {
                assertFalse(drawn[j] + " and " + drawn[i], Rect.intersects(drawn[j], drawn[i]));
            }
        }
    }

    /** The home started with Weather and its cards "today" (2x2), "week" (2x2) and "clock" (2x1). */
    private static HwLauncher start() {
        StartRunner.installApps(new String[][] {{WEATHER, WEATHER + ".MainActivity", "Weather"}});
        FormServices.BUNDLES.installForm(WEATHER, "entry", WEATHER + ".FormAbility", "today", "Sunny 21", true, 2);
        FormServices.BUNDLES.installForm(WEATHER, "entry", WEATHER + ".FormAbility", "week", "Mon Tue", false, 2);
        FormServices.BUNDLES.installForm(WEATHER, "entry", WEATHER + ".FormAbility", "clock", "12:00", false, 1);
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        return home;
    }

    /** "Edit combination" of the combination holding the item, the item's delete badge tapped, then OK or Close. */
    private static void edit(HwLauncher home, long item, int button) {
        View combination = home.getWorkspace().getViewForTag(
                LauncherModel.getItemsIdMap().get(LauncherModel.getItemsIdMap().get(item).getContainer()));
        menu(home, combination, new int[] {combination.getWidth() / 2, combination.getHeight() / 2}, "Edit combination");
        // The editor's tiles stand side by side: the badge of the item's tile.
        android.view.ViewGroup tiles =
                (android.view.ViewGroup) CardMenusHomeTest.find(home.getDragLayer(), PreviewItemWrapperView.class).getParent();
        View badge = null;
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (((ItemInfo) tiles.getChildAt(i).getTag()).getId() == item) {
                badge = tiles.getChildAt(i).findViewById(R.id.form_combination_remove);
            }
        }
        CardPickerHomeTest.tap(home, badge);
        HomeUser.frames(home, 800);
        CardPickerHomeTest.tap(home, home.getDragLayer().findViewById(button));
        HomeSettles.settle(home);
        HomeUser.frames(home, 800);
        HomeSettles.settle(home);
    }

    /**
     * C8: in "Edit combination" of a 4x2 combination of cards 730 (0,0) and 731 (2,0), 730's tile lifted
     * over its own place stays; dragged by touch onto 731's place and lifted, it swaps them in the preview; OK: rows and
     * page in that order. Again: 730 from the right onto 731's place swaps them back. In a 4x4 combination on the
     * next page, its
     * switch 734 dragged from (0,0) onto the free cell (1,1) stands there, and its card 735 from (0,2) onto the free
     * top-row place (2,0), the finger in the window. A restart keeps it all.
     */
    @Test
    public void tilesMovedInTheEditorPreview() throws Exception {
        HwLauncher home = start();
        LauncherApplication app = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        ContentValues weather = row(729, 12, -100, 0);
        weather.put("spanX", 4);
        app.getContentResolver().insert(favorites, weather);
        app.getContentResolver().insert(favorites, card(730, 729, 2, 0, 0, "today", 2));
        app.getContentResolver().insert(favorites, card(731, 729, 2, 2, 0, "week", 2));
        ContentValues switches = row(733, 12, -100, 0);
        switches.put("screen", 3);
        switches.put("spanX", 4);
        switches.put("spanY", 4);
        app.getContentResolver().insert(favorites, switches);
        app.getContentResolver().insert(favorites, toggle(734, 733, 3, 0, 0));
        app.getContentResolver().insert(favorites, card(735, 733, 3, 0, 2, "week", 2));
        HomeSettles.settle(home);
        // The combination edited, each {item whose tile is dragged, cell over whose place it is lifted} in its editor,
        // and {item, cellX, cellY} after its OK.
        long[] edited = {729, 729, 733};
        int[][][] moves = {{{730, 0, 0}, {730, 2, 0}}, {{730, 0, 0}}, {{734, 1, 1}, {735, 2, 0}}};
        int[][][] cells = {{{730, 2, 0}, {731, 0, 0}}, {{730, 0, 0}, {731, 2, 0}}, {{734, 1, 1}, {735, 2, 0}}};
        for (int edit = 0; edit < edited.length; edit++) {
            home.getWorkspace().snapToPage(edit < 2 ? 2 : 3);
            HomeUser.frames(home, 800);
            View combination = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(edited[edit]));
            menu(home, combination, new int[] {combination.getWidth() / 2, 20}, "Edit combination");
            FormCombinationCellLayout preview = home.getDragLayer().<FormCombinationPreview>findViewById(
                    R.id.form_combination_preview_area).getCellLayout();
            for (int[] move : moves[edit]) {
                moveTile(home, preview, move[0], move[1], move[2]);
            }
            CardPickerHomeTest.tap(home, home.getDragLayer().findViewById(R.id.form_combination_confirm));
            HomeSettles.settle(home);
            HomeUser.frames(home, 800);
            HomeSettles.settle(home);
            assertCells(app, favorites, cells[edit]);
        }
        home.sendBroadcast(new Intent("android.intent.action.OVERLAY_CHANGED", Uri.parse("package:android")));
        HomeUser.idle(1000);
        HomeSettles.settle(home);
        home.getWorkspace().snapToPage(2);
        HomeUser.frames(home, 800);
        assertCells(app, favorites, new int[][] {cells[1][0], cells[1][1], cells[2][0], cells[2][1]});
    }

    /**
     * The item's tile in the editor's preview long pressed and moved by touch, the finger in the window, until its drawn
     * image lies over the place of the cell, held (a tile standing there shakes), lifted: it stands in that cell, drawn
     * over its place.
     */
    private static void moveTile(HwLauncher home, FormCombinationCellLayout preview, long id, int cellX, int cellY) {
        ItemInfo item = null;
        for (ItemInfo info : preview.getAllChildren().keySet()) {
            item = info.getId() == id ? info : item;
        }
        View tile = preview.getAllChildren().get(item);
        int[] from = HomeUser.centre(home, tile);
        HomeUser.longPress(home, from);
        int[] image = HomeUser.centre(home, CardMenusHomeTest.find(home.getDragLayer(), DragView.class));
        int[] place = {(2 * cellX + item.getSpanX()) * preview.getWidth() / preview.getCountX() / 2,
            (2 * cellY + item.getSpanY()) * preview.getHeight() / preview.getCountY() / 2};
        float scale = home.getDragLayer().getDescendantCoordRelativeToSelf(preview, place);
        int[] to = {from[0] + place[0] - image[0], from[1] + place[1] - image[1]};
        assertTrue("finger at " + to[0] + "," + to[1], to[0] >= 0 && to[1] >= 0
                && to[0] < home.getDragLayer().getWidth() && to[1] < home.getDragLayer().getHeight());
        View pushed = preview.getChildAt(cellX, cellY);
        // Moved there and held (HomeUser.moveAndHold), a tile that makes way shakes.
        // (Robolectric runs an animation to its end in one idle unless its frames are paused.)
        float shook = 0;
        ShadowChoreographer.setPaused(true);
        for (int step = 1; step <= 30; step++) {
            int part = Math.min(step, 10);
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * part / 10,
                    from[1] + (to[1] - from[1]) * part / 10);
            HomeUser.frames(home, 50);
            shook = pushed == null || pushed == tile ? 2 : Math.max(shook, Math.abs(pushed.getTranslationX()));
        }
        ShadowChoreographer.setPaused(false);
        assertTrue("the tile making way shakes", shook > 1);
        HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        HomeUser.frames(home, 1000);
        int[] shown = {tile.getWidth() / 2, tile.getHeight() / 2};
        home.getDragLayer().getDescendantCoordRelativeToSelf(tile, shown);
        assertEquals(tile, preview.getChildAt(cellX, cellY));
        assertTrue(shown[0] + "," + shown[1] + " for " + place[0] + "," + place[1],
                Math.abs(shown[0] - place[0]) < scale * preview.getWidth() / preview.getCountX() / 2
                && Math.abs(shown[1] - place[1]) < scale * preview.getHeight() / preview.getCountY() / 2);
    }

    /** Each {item, cellX, cellY}: its row and its tile shown in its combination on the page at that cell. */
    private static void assertCells(LauncherApplication app, Uri favorites, int[][] cells) {
        for (int[] cell : cells) {
            assertEquals(List.of(String.valueOf(cell[1]), String.valueOf(cell[2])), List.of(
                    CardMenusHomeTest.column(app, favorites, cell[0], "cellX"),
                    CardMenusHomeTest.column(app, favorites, cell[0], "cellY")));
            View shown = child(cell[0]);
            assertTrue(shown.isShown() && LauncherModel.getFormCombinations().get(LauncherModel.getItemsIdMap()
                    .get((long) cell[0]).getContainer()).getGroupView().getChildAt(cell[1], cell[2]) == shown);
        }
    }

    /** The view moves sideways within 20 frames. */
    private static boolean shakes(HwLauncher home, View view) {
        for (int i = 0; i < 20; i++) {
            HomeUser.frames(home, 16);
            if (Math.abs(view.getTranslationX()) > 1) {
                return true;
            }
        }
        return false;
    }

    /** The menu's row of that label tapped (CardMenusHomeTest.tapMenu), the home settled. */
    static void menu(HwLauncher home, View view, int[] point, String label) {
        CardMenusHomeTest.tapMenu(home, view, point, label);
        HomeSettles.settle(home);
        HomeUser.frames(home, 800);
    }

    /** The card dragged out of its combination in its temporary edit mode, lifted over the middle of the current page's cells given. */
    private static void dragOut(HwLauncher home, long card, int left, int top, int right, int bottom) {
        drag(home, child(card), () -> cellsShown(home, left, top, right, bottom));
        // The lift on the page, outside the combination's frame, ended the mode.
        assertNull(CardMenusHomeTest.find(home.getDragLayer(), FormCombinationResizeFrame.class));
    }

    /** The middle of the current page's cells given, where they show now. */
    private static int[] cellsShown(HwLauncher home, int left, int top, int right, int bottom) {
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        int[] topLeft = HomeUser.cellShown(home, page, left, top);
        int[] bottomRight = HomeUser.cellShown(home, page, right, bottom);
        return new int[] {(topLeft[0] + bottomRight[0]) / 2, (topLeft[1] + bottomRight[1]) / 2};
    }

    /** The view of a card or a switch in its combination. */
    static View child(long id) {
        ItemInfo item = LauncherModel.getItemsIdMap().get(id);
        return LauncherModel.getFormCombinations().get(item.getContainer()).getGroupView().getAllChildren().get(item);
    }

    /** The view dragged from its combination in the temporary edit mode, lifted over the point the target gives. */
    static void drag(HwLauncher home, View view, java.util.function.Supplier<int[]> to) {
        int[] from = HomeUser.centre(home, view);
        // A long press and lift put its combination into the temporary edit mode; there the child, pressed
        // past 240 ms, is dragged from the combination.
        HomeUser.longPress(home, from);
        HomeUser.touch(home, MotionEvent.ACTION_UP, from[0], from[1]);
        HomeUser.frames(home, 500);
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, from[0], from[1]);
        HomeUser.frames(home, 300);
        HomeUser.dragTo(home, from, to);
        HomeSettles.settle(home);
        HomeUser.frames(home, 1000);
        HomeSettles.settle(home);
    }

    /** The card stands alone on the page at the cell, with its row, drawn at a card's size on the page. */
    private static void assertOnPage(HwLauncher home, LauncherApplication app, Uri favorites, long id, int screen,
            int cellX, int cellY) {
        LauncherAbilityFormInfo card = (LauncherAbilityFormInfo) LauncherModel.getItemsIdMap().get(id);
        AbilityFormHostView view = (AbilityFormHostView) home.getWorkspace().getViewForTag(card);
        assertTrue(id + " on its page", view != null
                && view.getParent().getParent() == home.getWorkspace().getScreenById(screen));
        assertEquals(List.of(-100L, (long) cellX, (long) cellY), List.of(card.getContainer(), (long) card.getCellX(),
                (long) card.getCellY()));
        assertEquals(List.of("-100", String.valueOf(cellX), String.valueOf(cellY)), List.of(
                CardMenusHomeTest.column(app, favorites, id, "container"),
                CardMenusHomeTest.column(app, favorites, id, "cellX"), CardMenusHomeTest.column(app, favorites, id, "cellY")));
        int[] size = new AbilityFormCalculator(home, card).getSize();
        assertEquals(List.of(size[0], size[1]), List.of(view.getChildAt(0).getWidth(), view.getChildAt(0).getHeight()));
    }

    /** The blue drawn over the view's place in the window. */
    private static int blue(HwLauncher home, View view) {
        android.graphics.Bitmap drawn = CardGroupsHomeTest.draw(home);
        int[] at = HomeUser.inDragLayer(home, view, new int[] {0, 0});
        int blue = 0;
        for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
                blue += Color.blue(drawn.getPixel(x, y));
            }
        }
        return blue;
    }

    private static List<Long> ids(FormCombinationInfo combination) {
        List<Long> ids = new ArrayList<>();
        for (ItemInfo child : combination.getChildList()) {
            ids.add(child.getId());
        }
        return ids;
    }

    /** A card of a combination, whose form is made when it is acquired (form id 0): 2x2, or 2x1 for dimension 1. */
    static ContentValues card(long id, long container, int screen, int cellX, int cellY, String form,
            int dimension) {
        ContentValues values = row(id, 9, container, cellX);
        values.put("screen", screen);
        values.put("cellY", cellY);
        values.put("spanX", 2);
        values.put("spanY", dimension == 1 ? 1 : 2);
        values.put("intent", "#Intent;component=" + WEATHER + "/.FormAbility;S.ohos.extra.param.key.module_name=entry;"
                + "S.original_bundle_name=" + WEATHER + ";S.ohos.extra.param.key.form_name=" + form
                + ";i.ohos.extra.param.key.form_dimension=" + dimension + ";l.ohos.extra.param.key.form_identity=0;end");
        values.put("extendInfo_1", "#Intent;i.workspace_container=-106;end");
        return values;
    }

    /** A switch of the combination at the cell. */
    static ContentValues toggle(long id, long container, int screen, int cellX, int cellY) {
        ContentValues values = row(id, 13, container, cellX);
        values.put("screen", screen);
        values.put("cellY", cellY);
        values.put("intent", "#Intent;i.system_switch_type=2;end");
        values.put("extendInfo_1", "#Intent;i.workspace_container=-106;end");
        return values;
    }

    /** A row on page 3 (screen 2): the combination 2x2 at (0,0), a switch 1x1 at (cellX,0) in it. */
    static ContentValues row(long id, int type, long container, int cellX) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("itemType", type);
        values.put("container", container);
        values.put("screen", 2);
        values.put("cellX", cellX);
        values.put("cellY", 0);
        values.put("spanX", type == 12 ? 2 : 1);
        values.put("spanY", type == 12 ? 2 : 1);
        return values;
    }
}
