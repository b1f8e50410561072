package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.android.launcher.abilityform.AbilityFormContainer;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * C2: a card's "More cards" opens the card picker with its app's cards, laid out over the window; Back
 * and Home close it. From the app's icon the picker offers to set the default card: a swipe on its pager
 * turns to the app's other card, which the user sets as the default.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = {HomeUser.Shortcuts.class,
        FormServices.class}, qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardPickerHomeTest {
    private static final String WEATHER = "com.example.weather";

    @Test
    public void moreCardsOpensThePicker() throws InterruptedException {
        StartRunner.installApps(new String[][] {{WEATHER, WEATHER + ".MainActivity", "Weather"}});
        FormServices.BUNDLES.installForm(WEATHER, "entry", WEATHER + ".FormAbility", "today", "Sunny 21", true, 2);
        FormServices.BUNDLES.installForm(WEATHER, "entry", WEATHER + ".FormAbility", "clock", "12:00", false, 2);
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        LauncherApplication app = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        ContentValues card = new ContentValues();
        card.put("_id", 730);
        card.put("itemType", 9);
        card.put("container", -100);
        card.put("screen", 3);
        card.put("spanX", 2);
        card.put("spanY", 2);
        card.put("intent", "#Intent;component=" + WEATHER + "/.FormAbility;S.ohos.extra.param.key.module_name=entry;"
                + "S.original_bundle_name=" + WEATHER + ";S.ohos.extra.param.key.form_name=today"
                + ";i.ohos.extra.param.key.form_dimension=2;l.ohos.extra.param.key.form_identity=0;end");
        app.getContentResolver().insert(favorites, card);
        HomeSettles.settle(home);
        home.getWorkspace().snapToPage(3);
        HomeUser.frames(home, 800);

        View single = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(730L));
        AbilityFormFullSheet sheet = moreCards(home, single, "More cards");
        View add = sheet.findViewById(R.id.button_add_to_screen);
        assertTrue("the picker is laid out", add.isShown() && add.getWidth() > 0 && add.getHeight() > 0);

        home.onBackPressed();
        HomeSettles.settle(home);
        HomeUser.frames(home, 800);
        assertNull(home.getDragLayer().getOpenAbilityFormFullSheet());
        // Home (the HOME intent delivered to the running home) closes it too, for good; the pages go to the
        // default one.
        moreCards(home, single, "More cards");
        Thread.sleep(1100); // (the picker's animations keep Back and Home from the home for a second)
        ActivityThread.currentActivityThread().getInstrumentation().callActivityOnNewIntent(home,
                StartRunner.homeIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        HomeUser.frames(home, 3000);
        assertNull(home.getDragLayer().getOpenAbilityFormFullSheet());
        assertEquals(0, home.getWorkspace().getCurrentPage());
        home.getWorkspace().snapToPage(3);
        HomeUser.frames(home, 800);

        // Again; the card shown (the app's default) is added to the page shown, drawn beside the card with its row;
        // the home stays there, the card's view kept.
        sheet = moreCards(home, single, "More cards");
        tap(home, sheet.findViewById(R.id.button_add_to_screen));
        HomeSettles.settle(home);
        HomeUser.frames(home, 1000);
        HomeSettles.settle(home);
        String added = "page 3, " + WEATHER + " (0,0) row 3 (0,0), " + WEATHER + " (2,0) row 3 (2,0)";
        assertEquals(added, CardSwipeHomeTest.shown(home));
        assertSame(single, home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(730L)));

        // From the icon: the default ("today") is shown, its button disabled; a swipe down turns to "clock".
        View icon = iconOnItsPage(home, "Weather");
        sheet = moreCards(home, icon, "Cards");
        View setDefault = sheet.findViewById(R.id.button_set_default);
        assertTrue(setDefault.isShown() && !setDefault.isEnabled());
        View pages = (View) sheet.findViewById(R.id.ability_form_viewpager).getParent();
        int[] from = HomeUser.centre(home, pages); // the pager itself is turned upside down
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, from[0], from[1]);
        for (int step = 1; step <= 8; step++) {
            HomeUser.frames(home, 16);
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, from[0], from[1] + 40 * step);
        }
        HomeUser.touch(home, MotionEvent.ACTION_UP, from[0], from[1] + 320);
        HomeUser.frames(home, 1200); // the pages settle as they are drawn
        AbilityFormFullSheet picker = sheet;
        assertEquals("clock", HomeSettles.until(home, () -> formName(picker.getCurrentInfo()), "clock"));
        assertTrue(setDefault.isEnabled());
        tap(home, setDefault);
        // The new default moves out of the picker onto the icon, as the icon's card; the picker closes.
        HomeSettles.until(home, () -> home.getDragLayer().getOpenAbilityFormFullSheet(), null);
        assertNull(home.getDragLayer().getOpenAbilityFormFullSheet());
        assertTrue(String.valueOf(app.getSharedPreferences("com.huawei.android.launcher.prefs", 0)
                .getStringSet("sp_default_ability_form", null)).contains("!@#%clock!@#%"));
        AbilityFormContainer container = AbilityFormContainer.getOpen(home);
        assertNotNull("the default card over the icon", container);
        assertEquals("clock", formName((LauncherAbilityFormInfo) container.findViewById(R.id.ability_form_view).getTag()));
        home.onBackPressed();
        HomeSettles.until(home, () -> AbilityFormContainer.getOpen(home), null);
        // Opened again, the picker starts at the new default, its button disabled.
        sheet = moreCards(home, icon, "Cards");
        assertEquals("clock", formName(sheet.getCurrentInfo()));
        assertTrue(!sheet.findViewById(R.id.button_set_default).isEnabled());
        // Started again, page 4 shows both cards from their rows.
        HwLauncher again = DockHomeTest.restart(home);
        again.getWorkspace().snapToPage(3);
        HomeUser.frames(again, 800);
        assertEquals(added, CardSwipeHomeTest.shown(again));
    }

    /**
     * An app's card that declares no description; a swipe in the picker from the icon turns to it
     * from a card that has one: the title under the pages is emptied.
     */
    @Test
    public void swipeToCardWithoutDescription() {
        String diary = "com.example.diary";
        StartRunner.installApps(new String[][] {{diary, diary + ".MainActivity", "Diary"}});
        FormServices.BUNDLES.installForm(diary, "entry", diary + ".FormAbility", "today", "Sunny 21", true, 2);
        FormServices.BUNDLES.installForm(diary, "entry", diary + ".FormAbility", "clock", null, false, 2);
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        View icon = iconOnItsPage(home, "Diary");
        AbilityFormFullSheet sheet = moreCards(home, icon, "Cards");
        TextView title = sheet.findViewById(R.id.ability_form_description);
        assertEquals("Sunny 21", title.getText().toString());
        View pages = (View) sheet.findViewById(R.id.ability_form_viewpager).getParent();
        int[] from = HomeUser.centre(home, pages);
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, from[0], from[1]);
        for (int step = 1; step <= 8; step++) {
            HomeUser.frames(home, 16);
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, from[0], from[1] + 40 * step);
        }
        HomeUser.touch(home, MotionEvent.ACTION_UP, from[0], from[1] + 320);
        HomeUser.frames(home, 1200);
        assertEquals("clock", HomeSettles.until(home, () -> formName(sheet.getCurrentInfo()), "clock"));
        assertEquals("", title.getText().toString());
        FormServices.BUNDLES.uninstallForms(diary);
    }

    private static String formName(LauncherAbilityFormInfo info) {
        return info.getIntent().getStringExtra("ohos.extra.param.key.form_name");
    }

    /** A long press on the card (or icon), a lift, and a tap on the menu's row to the picker: the picker. */
    private static AbilityFormFullSheet moreCards(HwLauncher home, View card, String label) {
        int[] at = HomeUser.inDragLayer(home, card, new int[] {card.getWidth() / 2, 100});
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(1000);
        PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(home);
        assertNotNull("a menu for the card", popup);
        tap(home, CardMenusHomeTest.find(popup, label));
        HomeSettles.settle(home);
        AbilityFormFullSheet sheet = home.getDragLayer().getOpenAbilityFormFullSheet();
        assertNotNull(sheet);
        HomeUser.frames(home, 800);
        return sheet;
    }

    static void tap(HwLauncher home, View view) {
        int[] tap = HomeUser.centre(home, view);
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, tap[0], tap[1]);
        HomeUser.idle(100);
        HomeUser.touch(home, MotionEvent.ACTION_UP, tap[0], tap[1]);
    }

    /** The page icon of that label, its page shown. */
    private static View iconOnItsPage(HwLauncher home, String label) {
        View icon = null;
        for (int page = 0; icon == null && page < home.getWorkspace().getChildCount(); page++) {
            ViewGroup items = ((CellLayout) home.getWorkspace().getPageAt(page)).getShortcutsAndWidgets();
            for (int i = 0; i < items.getChildCount(); i++) {
                if (items.getChildAt(i) instanceof BubbleTextView
                        && label.contentEquals(((BubbleTextView) items.getChildAt(i)).getText())) {
                    icon = items.getChildAt(i);
                    home.getWorkspace().snapToPage(page);
                    HomeUser.frames(home, 800);
                }
            }
        }
        return icon;
    }
}
