package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
 * combination's editor lies in the window, its card list at the side.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(qualifiers = "w1280dp-h800dp-land-xhdpi", application = LauncherApplication.class,
        shadows = {HomeUser.Shortcuts.class, FormServices.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PadCardsHomeTest {
    /**
     * C8 (issue 106): "Edit combination" on a combination of two switches opens its editor in the window: the
     * preview and its tiles' delete badges left of the card list, which stands at the side (before: tiles at x -660
     * and -386, the list full width along the bottom); a tap on the first tile's badge and OK leave the combination
     * the other switch.
     */
    @Test
    public void combinationEditorInTheWindow() throws Exception {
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
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.toggle(722, 720, 2, 1, 0));
        HomeSettles.settle(home);
        home.getWorkspace().snapToPage(2);
        HomeUser.frames(home, 800);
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
     * C8 (issue 106): in the temporary edit mode "clock" of "Today", dragged by touch over "Pair", which has room
     * for it, joins "Pair", its row too (before: it stayed in "Today").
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

    /** The shown delete badges of the preview's tiles. */
    private static void collect(View view, List<View> badges) {
        if (view.getId() == R.id.form_combination_remove && view.isShown()) {
            badges.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), badges);
        }
    }

}
