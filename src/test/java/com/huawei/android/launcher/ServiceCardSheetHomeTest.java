package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Process;
import android.os.UserManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationCellLayout;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardUtils;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowUserManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * C9: in edit mode, the "Cards" button (service cards on, the default) opens the service-card sheet;
 * its "Card combinations" opens the combinations' sheet; its search lists the card apps whose name
 * holds what the user types, the match coloured (none: the empty result); a tap on one opens its card.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = {StartRunner.ResolvingLauncherApps.class,
        FormServices.class}, qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceCardSheetHomeTest {
    /** The cards' double-tap guard (ServiceCardUtils) is static while each test's clock starts anew (a host gap). */
    @After
    public void forgetTheLastTap() {
        ReflectionHelpers.<AtomicLong>getStaticField(ServiceCardUtils.class, "sLastClickTimestamp").set(0);
    }

    @Test
    public void cardsSheetOpensCombinationsAndSearches() {
        // Three card apps; they name their labels with framework strings, "Copy", "Cut" and "Paste"
        // (Robolectric gives an installed package no resources of its own).
        String[] apps = {"com.example.copy", "com.example.cut", "com.example.paste"};
        int[] labels = {android.R.string.copy, android.R.string.cut, android.R.string.paste};
        StartRunner.installApps(new String[][] {{apps[0], apps[0] + ".Main", "Copy"}, {apps[1], apps[1] + ".Main", "Cut"},
                {apps[2], apps[2] + ".Main", "Paste"}});
        for (int i = 0; i < apps.length; i++) {
            FormServices.BUNDLES.installForm(apps[i], "entry", apps[i] + ".FormAbility", "main", "Card", true, 2);
        }
        HwLauncher home = HomeUser.start();
        for (int i = 0; i < apps.length; i++) {
            shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(apps[i]).applicationInfo.labelRes = labels[i];
        }
        openSheet(home);

        // The toolbar's end icon (the search drawable) opens the card search; the user types "Cy" (no card
        // app: the empty result), takes the "y" back and types "u".
        ViewGroup bar = home.findViewById(R.id.hwtoolbar);
        View search = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton && bar.getChildAt(i).hasOnClickListeners()) {
                search = bar.getChildAt(i);
            }
        }
        assertNotNull("the search icon", search);
        CardPickerHomeTest.tap(home, search);
        assertTrue("the card search is open", HomeSettles.until(home, home::isServiceCardSearchSheetOpen, true));
        HomeUser.frames(home, 1000);
        type(home, "Cy");
        RecyclerView list = home.findViewById(R.id.service_card_search_applist);
        assertTrue("no result", HomeSettles.until(home,
                () -> list.findViewById(R.id.service_card_search_empty_text) != null, true));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        type(home, "u");
        assertEquals(List.of("Cut"), HomeSettles.until(home, () -> names(list), List.of("Cut")));
        HomeUser.frames(home, 1000);
        Spanned name = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.service_card_search_item_title)).getText();
        ForegroundColorSpan match = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals(0, name.getSpanStart(match));
        assertEquals(2, name.getSpanEnd(match));

        // A tap on "Cut": its card opens in the card sheet, sliding in over the search.
        CardPickerHomeTest.tap(home, list.getChildAt(0));
        HomeSettles.settle(home);
        HomeUser.frames(home, 1000);
        AbilityFormFullSheet cut = home.getDragLayer().getOpenAbilityFormFullSheet();
        assertNotNull("the card sheet", cut);
        assertEquals("Cut", ((TextView) cut.findViewById(R.id.ability_form_title)).getText().toString());
        View add = cut.findViewById(R.id.button_add_to_screen);
        assertTrue("its add button is shown", add.isShown() && add.getWidth() > 0);
        home.onBackPressed();
        HomeSettles.settle(home);

        // Back closes the sheets and edit mode; opened again, the sheet's "Card combinations" opens its sheet.
        home.onBackPressed();
        HomeSettles.until(home, home::isInEditMode, false);
        openSheet(home);
        CardPickerHomeTest.tap(home, home.findViewById(R.id.combimation_card_item));
        assertTrue("the combinations' sheet is open", HomeSettles.until(home, home::isCombinationCardSheetOpen, true));
        HomeUser.frames(home, 1000);
        View title = home.getDragLayer().getOpenCombinationCardSheet().findViewById(R.id.hwtoolbar);
        assertTrue("its toolbar is shown", title.isShown() && title.getHeight() > 0);
    }

    /**
     * Stocks (cards 2x2 and 2x4) installed while the home runs, then the card service's ABILITY_ADDED
     * naming it: its icon is added, its swipe-up card shows, and the sheet's recommended row offers its card, drawn
     * (the new-install source); the broadcast without a bundle name leaves the row empty.
     */
    @Test
    public void addedAppsCardIsRecommended() {
        HwLauncher home = HomeUser.start();
        shadowOf(home.getSystemService(UserManager.class))
                .setUserState(Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        String stocks = "com.example.stocks";
        StartRunner.installApps(new String[][] {{stocks, stocks + ".Main", "Stocks"}});
        FormServices.BUNDLES.installForm(stocks, "entry", stocks + ".FormAbility", "quotes", "Quotes", true, 2, 3);
        ((ShadowLauncherApps) Shadow.extract(home.getSystemService(LauncherApps.class))).notifyPackageAdded(stocks);
        // The broadcast without a bundle name: the row stays empty.
        home.sendBroadcast(new Intent("common.event.ABILITY_ADDED"));
        HomeSettles.settle(home);
        assertEquals(List.of(), recommended(home));
        home.onBackPressed();
        HomeSettles.settle(home);
        home.onBackPressed();
        HomeSettles.until(home, home::isInEditMode, false);

        // Named, as the card service sends it: the row offers Stocks' card (the 2x4 on the phone).
        home.sendBroadcast(new Intent("common.event.ABILITY_ADDED").putExtra("bundleName", stocks));
        CardSwipeHomeTest.awaitNewlyAble(home, stocks);
        HomeSettles.settle(home);
        View icon = HomeUser.icon(home, "Stocks");
        assertTrue("its icon is drawn", icon.isShown() && icon.getWidth() > 0);
        CardSwipeHomeTest.swipeUp(home, icon);
        home.onBackPressed();
        HomeSettles.settle(home);
        assertEquals(List.of(stocks), recommended(home));
    }

    /**
     * The phone's system switches (the host's system shortcuts, the smart display that the eye comfort switch falls
     * back to; read once in the process, at its first start, so set for each test).
     */
    @Before
    public void offerTheSystemSwitches() {
        ShadowSystemProperties.override("hw.launcher.show_system_shortcut", "true");
        ShadowSystemProperties.override("hw_mc.launcher.smart_display_enable", "1");
    }

    /**
     * C9: on a device that offers the three system switches, the "Card combinations" sheet lists the
     * preset "System" (eye comfort, do not disturb, silent); a tap adds it to the empty page 3 at (0,0): drawn there
     * with its three tiles, its row and each switch's row in it (container its id, its cell), the same after a
     * restart. Asked for again while its switches are on the home, the sheet offers no preset; the combination
     * removed by its menu, it is offered again and lands again.
     */
    @Test
    @Config(shadows = MobileNetworks.class)
    public void presetCombinationLandsWithItsSwitches() {
        HwLauncher home = HomeUser.start();
        LauncherApplication app = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        long first = addPreset(home, favorites);

        // Again, its switches on the home: no preset offered. Removed by its menu, it is offered and lands again.
        assertEquals(0, presets(home).getChildCount());
        home.onBackPressed();
        HomeSettles.settle(home);
        home.onBackPressed();
        HomeSettles.until(home, home::isInEditMode, false);
        View combination = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(first));
        CardMenusHomeTest.tapMenu(home, combination, new int[] {combination.getWidth() / 2, 100}, "Remove combination");
        HomeUser.tapInWindow(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        HomeSettles.settle(home);
        assertEquals(List.of(), rows(app, favorites, first));
        long again = addPreset(home, favorites);
        List<String> stored = rows(app, favorites, again);

        home = DockHomeTest.restart(home);
        assertEquals(stored, rows(app, favorites, again));
        assertEquals(3, tiles(home, again));
    }

    /**
     * C9, C8: a long press on the preset "System" in the "Card combinations" sheet, held, opens its menu with
     * "Add to home screen", the preset drawn where it was; lifted, the menu stays. The mistake, a tap outside the menu:
     * it closes, nothing is added, the preset is drawn. Held again, lifted, "Add to home screen": the preset lands as the
     * tap on it does, drawn with its three switches, its row and theirs in it, the sheets closed; the same after a
     * restart.
     */
    @Test
    @Config(shadows = MobileNetworks.class)
    public void presetMenuAddsItToTheHomeScreen() throws Exception {
        HwLauncher home = HomeUser.start();
        LauncherApplication app = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        View preset = presets(home).getChildAt(0);
        int[] at = holdPreset(home, preset);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.frames(home, 500);
        PopupHomeTest.shot(home, "/tmp/i210-menu.png");
        assertNotNull("the menu stays after the lift", PopupContainerWithArrow.getOpen(home));
        // The mistake: a tap below the preset, outside the menu. No combination or switch row is written.
        int[] below = {at[0], at[1] + preset.getHeight()};
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, below[0], below[1]);
        HomeUser.touch(home, MotionEvent.ACTION_UP, below[0], below[1]);
        HomeUser.frames(home, 1000);
        assertEquals(List.of(false, 0, true), List.of(PopupContainerWithArrow.getOpen(home) != null,
                RemoveHomeTest.rows(home, "itemType >= 12"), preset.isShown()));

        // Held again, lifted, the menu's "Add to home screen": page 1's first free 2x2 place.
        at = holdPreset(home, preset);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.frames(home, 500);
        PopupHomeTest.tapRow(home, "Add to home screen");
        HomeSettles.settle(home);
        HomeUser.frames(home, 2000);
        HomeSettles.settle(home);
        assertEquals(List.of(false, false), List.of(home.isCombinationCardSheetOpen(), home.isServiceCardSheetOpen()));
        List<Object> landed = combination(home, "System");
        PopupHomeTest.shot(home, "/tmp/i210-added.png");
        assertEquals(List.of("12 on -100 page 0 at 1,1 2x2", List.of("switch 0,0 1x1 drawn", "switch 0,1 1x1 drawn",
                "switch 1,0 1x1 drawn"), true), landed);
        long id = LauncherModel.getFormCombinations().values().iterator().next().getId();
        List<String> stored = rows(app, favorites, id);
        assertEquals(List.of("12 -100 0 1 1 2x2", "13 " + id + " 0 0 0 1x1 Eye comfort", "13 " + id
                + " 0 1 0 1x1 Do not disturb", "13 " + id + " 0 0 1 1x1 Silent"), stored);
        home = DockHomeTest.restart(home);
        assertEquals(List.of(landed, stored), List.of(combination(home, "System"), rows(app, favorites, id)));
    }

    /**
     * C9: the preset "System" held (its menu up), the finger moved on: the menu closes, the drag runs; lifted
     * over page 1's cells (2,2)-(3,3) (the sheet covers the window; the drop lands on the page beneath): "System" lands
     * there, drawn with its three switches. The sheet, still open, no longer shows the preset; a tap where it was leaves
     * the rows and the view at page 1's (2,2), also after a restart.
     */
    @Test
    @Config(shadows = MobileNetworks.class)
    public void presetDraggedOutLeavesTheSheet() throws Exception {
        HwLauncher home = HomeUser.start();
        View preset = presets(home).getChildAt(0);
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        int[] from = HomeUser.cellShown(home, page, 2, 2);
        int[] until = HomeUser.cellShown(home, page, 3, 3);
        int[] to = {(from[0] + until[0]) / 2, (from[1] + until[1]) / 2};
        int[] at = holdPreset(home, preset);
        HomeUser.moveAndHold(home, at, to, 300);
        assertEquals(List.of(false, true), List.of(PopupContainerWithArrow.getOpen(home) != null,
                home.getDragController().isDragging()));
        HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        PopupHomeTest.shot(home, "/tmp/i214-phone-dropped.png");
        List<Object> landed = combination(home, "System");
        assertEquals(List.of("12 on -100 page 0 at 2,2 2x2", List.of("switch 0,0 1x1 drawn", "switch 0,1 1x1 drawn",
                "switch 1,0 1x1 drawn"), true), landed);
        assertEquals(List.of(true, false), List.of(home.isCombinationCardSheetOpen(), preset.isShown()));

        LauncherApplication app = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        long id = LauncherModel.getFormCombinations().values().iterator().next().getId();
        List<String> stored = rows(app, favorites, id);
        CardPickerHomeTest.tap(home, preset);
        HomeSettles.settle(home);
        HomeUser.frames(home, 2000);
        HomeSettles.settle(home);
        assertEquals(List.of(landed, stored, true), List.of(combination(home, "System"), rows(app, favorites, id),
                page.getChildAt(2, 2) == home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(id))));
        home = DockHomeTest.restart(home);
        assertEquals(List.of(landed, stored), List.of(combination(home, "System"), rows(app, favorites, id)));
    }

    /**
     * A long press held on the sheet's preset: its menu's "Add to home screen" is drawn in the window, the preset where it
     * was. Returns the point pressed.
     */
    static int[] holdPreset(HwLauncher home, View preset) {
        int[] at = HomeUser.centre(home, preset);
        int[] was = HomeUser.inDragLayer(home, preset, new int[] {0, 0});
        HomeUser.longPress(home, at);
        HomeUser.frames(home, 300);
        PopupContainerWithArrow menu = PopupContainerWithArrow.getOpen(home);
        assertNotNull("the preset's menu", menu);
        View add = CardMenusHomeTest.find(menu, "Add to home screen");
        int[] row = HomeUser.inDragLayer(home, add, new int[] {0, 0});
        assertTrue("Add to home screen in the window", add.isShown() && new Rect(0, 0, home.getDragLayer().getWidth(),
                home.getDragLayer().getHeight()).contains(new Rect(row[0], row[1], row[0] + add.getWidth(),
                row[1] + add.getHeight())));
        int[] now = HomeUser.inDragLayer(home, preset, new int[] {0, 0});
        assertEquals(List.of(was[0], was[1], true), List.of(now[0], now[1], preset.isShown()));
        return at;
    }

    /** The preset of the sheet tapped: it lands drawn on page 3 (0,0) with its three switches, rows in it. */
    private static long addPreset(HwLauncher home, Uri favorites) {
        ViewGroup presets = presets(home);
        assertEquals(1, presets.getChildCount());
        View preset = presets.getChildAt(0);
        assertTrue("the preset is drawn", preset.isShown() && preset.getGlobalVisibleRect(new Rect()));
        CardPickerHomeTest.tap(home, preset);
        HomeSettles.settle(home);
        HomeUser.frames(home, 2000);
        HomeSettles.settle(home);
        LauncherApplication app = (LauncherApplication) home.getApplication();
        long id;
        try (Cursor cursor = app.getContentResolver().query(favorites, new String[] {"_id"}, "itemType=12", null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            id = cursor.getLong(0);
        }
        assertEquals(List.of("12 -100 2 0 0 2x2", "13 " + id + " 2 0 0 1x1 Eye comfort",
                "13 " + id + " 2 1 0 1x1 Do not disturb", "13 " + id + " 2 0 1 1x1 Silent"), rows(app, favorites, id));
        View combination = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(id));
        assertTrue("the combination is drawn", combination.isShown() && combination.getGlobalVisibleRect(new Rect()));
        assertEquals(3, tiles(home, id));
        return id;
    }

    /** Edit mode, Cards, "Card combinations": the sheet's presets. */
    static ViewGroup presets(HwLauncher home) {
        openSheet(home);
        CardPickerHomeTest.tap(home, home.findViewById(R.id.combimation_card_item));
        assertTrue("the combinations' sheet is open", HomeSettles.until(home, home::isCombinationCardSheetOpen, true));
        HomeUser.frames(home, 1000);
        return home.getDragLayer().getOpenCombinationCardSheet().findViewById(R.id.combination_cards_view);
    }

    /** The combination's row and its tiles' rows: type, container, page, cell, span and the tiles' titles. */
    private static List<String> rows(LauncherApplication app, Uri favorites, long id) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(favorites, new String[] {"itemType", "container", "screen",
                "cellX", "cellY", "spanX", "spanY", "title"}, "_id=? OR container=?",
                new String[] {String.valueOf(id), String.valueOf(id)}, "_id")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2) + " "
                        + cursor.getString(3) + " " + cursor.getString(4) + " " + cursor.getString(5) + "x"
                        + cursor.getString(6) + (cursor.getInt(0) == 12 ? "" : " " + cursor.getString(7)));
            }
        }
        return rows;
    }

    /** The tiles the combination on page 3 draws, each laid out in it. */
    private static int tiles(HwLauncher home, long id) {
        View combination = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(id));
        assertTrue("on page 3", combination.getParent().getParent() == home.getWorkspace().getScreenById(2));
        ViewGroup tiles = ((FormCombinationCellLayout) ((FormCombinationGroupView) combination).getContentView())
                .getCellViewContainer();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            assertTrue("tile " + i + " drawn", tiles.getChildAt(i).isShown() && tiles.getChildAt(i).getWidth() > 0);
        }
        return tiles.getChildCount();
    }

    /**
     * A host gap: ConnectivityManager.isNetworkSupported asks a service that Robolectric does not run (false for
     * every type, a Wi-Fi-only device); here it answers from the networks the phone has.
     */
    @Implements(ConnectivityManager.class)
    public static class MobileNetworks extends ShadowConnectivityManager {
        @Implementation
        protected boolean isNetworkSupported(int networkType) {
            return getNetworkInfo(networkType) != null;
        }
    }

    /**
     * C8, C9: edit mode, Cards, "Card combinations", its "Add card combination" (the toolbar's end icon):
     * OK with no card in the preview leaves the editor open, its OK greyed, nothing written (the editor's own check);
     * 12:00 and Milk tapped into the preview, OK: "Combination 1" lands drawn with both cards, its row (type 12) on the
     * page and both card rows in it, at their cells; then 12:00 and the Silent switch (the editor's Shortcuts, System:
     * this phone shows the system switches): "Combination 2" the same. No row is written twice; after a restart both are
     * drawn again with their tiles.
     */
    @Test
    public void newCombinationsLandWithTheirTiles() {
        // Weather's 2x1 card "12:00" and Notes' 2x2 card "Milk".
        for (String[] app : new String[][] {{"com.example.weather", "Weather", "clock", "12:00"},
            {"com.example.notes", "Notes", "memo", "Milk"}}) {
            StartRunner.installApps(new String[][] {{app[0], app[0] + ".Main", app[1]}});
            FormServices.BUNDLES.installForm(app[0], "entry", app[0] + ".FormAbility", app[2], app[3], true,
                    "Milk".equals(app[3]) ? 2 : 1);
        }
        HwLauncher home = HomeUser.start();
        View edit = newCombination(home);
        View ok = edit.findViewById(R.id.form_combination_confirm);
        CardPickerHomeTest.tap(home, ok);
        HomeUser.frames(home, 1000);
        assertEquals(List.of(true, false, 0), List.of(edit.isShown(), ok.isEnabled(),
                RemoveHomeTest.rows(home, "itemType >= 9")));
        pick(home, edit, "com.example.weather", "12:00", "com.example.notes", "Milk");
        CardPickerHomeTest.tap(home, ok);
        HomeSettles.settle(home);
        HomeUser.frames(home, 1000);
        edit = newCombination(home);
        pick(home, edit, "com.example.weather", "12:00", "Shortcuts", "System", "Silent");
        CardPickerHomeTest.tap(home, edit.findViewById(R.id.form_combination_confirm));
        HomeSettles.settle(home);
        HomeUser.frames(home, 1000);
        List<Object> shown = List.of(combination(home, "Combination 1"), combination(home, "Combination 2"));
        assertEquals(List.of(List.of("12 on -100 page 0 at 0,2 4x2", List.of("card 0,0 2x1 drawn", "card 2,0 2x2 drawn"), true),
                List.of("12 on -100 page 1 at 0,1 4x2", List.of("card 0,0 2x1 drawn", "switch 2,0 1x1 drawn"), true)), shown);
        // Each combination and tile has one row, none left outside (container -1).
        assertEquals(List.of(6, 0), List.of(RemoveHomeTest.rows(home, "itemType >= 9"),
                RemoveHomeTest.rows(home, "container = -1")));
        home = DockHomeTest.restart(home);
        HomeSettles.settle(home);
        assertEquals(shown, List.of(combination(home, "Combination 1"), combination(home, "Combination 2")));
    }

    /** From the home (in edit mode or not): Cards, "Card combinations", "Add card combination": the new combination's editor. */
    private static View newCombination(HwLauncher home) {
        presets(home);
        ViewGroup bar = home.getDragLayer().getOpenCombinationCardSheet().findViewById(R.id.hwtoolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if ("Add card combination".contentEquals(String.valueOf(bar.getChildAt(i).getContentDescription()))) {
                CardPickerHomeTest.tap(home, bar.getChildAt(i));
            }
        }
        HomeUser.frames(home, 1500);
        View edit = home.getDragLayer().findViewById(R.id.form_combination_edit_sheet);
        assertTrue("the editor", edit != null && edit.isShown());
        return edit;
    }

    /** Taps, in the editor's list, on each label in turn (a tab, a group, a card or a switch). */
    private static void pick(HwLauncher home, View edit, String... labels) {
        View list = edit.findViewById(R.id.drag_view);
        for (String label : labels) {
            CardPickerHomeTest.tap(home, CardMenusHomeTest.find(list, label));
            HomeUser.frames(home, 1000);
        }
    }

    /**
     * The combination of that title: its row (type, container, page id, cell, span), its tiles' rows (card or switch, cell, span, and
     * "drawn" where the combination, shown on its page, draws that tile at that cell), and whether it is drawn.
     */
    static List<Object> combination(HwLauncher home, String title) {
        FormCombinationInfo info = null;
        for (FormCombinationInfo each : LauncherModel.getFormCombinations().values()) {
            if (title.contentEquals(String.valueOf(each.getTitle()))) {
                info = each;
            }
        }
        assertNotNull(title, info);
        FormCombinationGroupView view = (FormCombinationGroupView) home.getWorkspace().getViewForTag(info);
        PadCardsHomeTest.showPageOf(home, view);
        LauncherApplication app = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        List<String> tiles = new ArrayList<>();
        try (Cursor rows = app.getContentResolver().query(favorites, new String[] {"_id", "cellX", "cellY", "spanX",
                "spanY", "itemType"}, "container = ?", new String[] {String.valueOf(info.getId())}, "cellX, cellY")) {
            while (rows.moveToNext()) {
                View tile = view.getChildAt(rows.getInt(1), rows.getInt(2));
                boolean drawn = tile != null && tile.isShown() && tile.getWidth() > 0
                        && ((ItemInfo) tile.getTag()).getId() == rows.getLong(0);
                tiles.add((rows.getInt(5) == 9 ? "card " : rows.getInt(5) == 13 ? "switch " : rows.getInt(5) + " ")
                        + rows.getInt(1) + "," + rows.getInt(2) + " " + rows.getInt(3) + "x" + rows.getInt(4)
                        + (drawn ? " drawn" : ""));
            }
        }
        String[] row = new String[7];
        String[] columns = {"itemType", "container", "screen", "cellX", "cellY", "spanX", "spanY"};
        for (int i = 0; i < row.length; i++) {
            row[i] = CardMenusHomeTest.column(app, favorites, info.getId(), columns[i]);
        }
        return List.of(String.format("%s on %s page %s at %s,%s %sx%s", (Object[]) row), tiles,
                view.isShown() && view.getWidth() > 0);
    }

    /** Edit mode, Cards: the apps whose cards the sheet's recommended row draws. */
    private static List<String> recommended(HwLauncher home) {
        openSheet(home);
        ViewGroup row = home.findViewById(R.id.recommend_card_item).findViewById(R.id.fa_cards_view);
        List<String> drawn = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            View card = row.getChildAt(i);
            if (card.isShown() && card.getWidth() > 0 && card.getGlobalVisibleRect(new Rect())) {
                drawn.add(((LauncherAbilityFormInfo) card.getTag()).getInfoPackageName());
            }
        }
        return drawn;
    }

    private static void type(HwLauncher home, String text) {
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            home.dispatchKeyEvent(key);
        }
    }

    /** Edit mode, and a tap on its "Cards" button: the service-card sheet. */
    static void openSheet(HwLauncher home) {
        if (!home.isInEditMode()) {
            enterEditMode(home);
        }
        CardPickerHomeTest.tap(home, home.getOverviewPanel().findViewById(R.id.widget_button));
        assertTrue("the service-card sheet is open", HomeSettles.until(home, home::isServiceCardSheetOpen, true));
        HomeUser.frames(home, 1000);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.service_card_search_item_title);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** A long press on the empty lowest row of the page. */
    static void enterEditMode(Launcher home) {
        HomeSettles.settle((HwLauncher) home);
        int[] at = {home.getDragLayer().getWidth() / 2, home.getDragLayer().getHeight() * 2 / 3};
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(1000);
        assertTrue("edit mode", home.isInEditMode());
    }
}
