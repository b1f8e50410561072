package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The card service's broadcasts of an app's cards: ABILITY_REMOVED takes the app's placed cards off the
 * pages, ABILITY_UPDATED keeps them.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = {StartRunner.ResolvingLauncherApps.class,
        FormServices.class}, qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardBroadcastsHomeTest {
    private static final String WEATHER = "com.example.weather";

    private static final String STOCKS = "com.example.stocks";

    /** A card's row as CardPickerHomeTest writes it (form id 0: the form manager hands out its id). */
    private static ContentValues card(long id, String app, String formName, int screen, int cell) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("itemType", 9);
        values.put("container", -100);
        values.put("screen", screen);
        values.put("cellX", cell);
        values.put("cellY", cell);
        values.put("spanX", 2);
        values.put("spanY", 2);
        values.put("intent", "#Intent;component=" + app + "/.FormAbility;S.ohos.extra.param.key.module_name=entry;"
                + "S.original_bundle_name=" + app + ";S.ohos.extra.param.key.form_name=" + formName
                + ";i.ohos.extra.param.key.form_dimension=2;l.ohos.extra.param.key.form_identity=0;end");
        return values;
    }

    /** The cards drawn on the pages: page, cell, the text shown (a card not shown or 0 px wide: "hidden"). */
    private static List<String> cards(HwLauncher home) {
        List<String> cards = new ArrayList<>();
        for (int page = 0; page < home.getWorkspace().getPageCount(); page++) {
            ViewGroup items = ((CellLayout) home.getWorkspace().getPageAt(page)).getShortcutsAndWidgets();
            for (int i = 0; i < items.getChildCount(); i++) {
                View view = items.getChildAt(i);
                if (view.getTag() instanceof LauncherAbilityFormInfo) {
                    LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) view.getTag();
                    cards.add("page " + page + " (" + info.getCellX() + "," + info.getCellY() + ") "
                            + (view.isShown() && view.getWidth() > 0 ? ServiceCardHomeTest.text(view) : "hidden"));
                }
            }
        }
        return cards;
    }

    /**
     * Weather's card alone on page 4, Stocks' on page 1; the system says Weather's cards were removed (the card
     * service has dropped them) and Stocks' updated: Weather's card and its row go at once; Stocks' card stays,
     * drawn, its row kept; the same after a restart.
     */
    @Test
    public void removedCardsLeaveThePagesUpdatedOnesStay() throws Exception {
        StartRunner.installApps(new String[][] {{WEATHER, WEATHER + ".MainActivity", "Weather"},
            {STOCKS, STOCKS + ".MainActivity", "Stocks"}});
        FormServices.BUNDLES.installForm(WEATHER, "entry", WEATHER + ".FormAbility", "today", "Sunny 21", true, 2);
        FormServices.BUNDLES.installForm(STOCKS, "entry", STOCKS + ".FormAbility", "quotes", "Dow +1%", true, 2);
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        LauncherApplication app = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        app.getContentResolver().insert(favorites, card(740, WEATHER, "today", 3, 0));
        app.getContentResolver().insert(favorites, card(741, STOCKS, "quotes", 0, 2));
        HomeSettles.settle(home);
        List<String> placed = List.of("page 0 (2,2) Dow +1%", "page 3 (0,0) Sunny 21");
        assertEquals(placed, HomeSettles.until(home, () -> cards(home), placed));

        // A removal that names no app changes nothing.
        home.sendBroadcast(new Intent("common.event.ABILITY_REMOVED"));
        HomeSettles.settle(home);
        assertEquals(placed, cards(home));
        // Weather's update drops its cards: the card service has none of them, and the system says so.
        FormServices.BUNDLES.uninstallForms(WEATHER);
        home.sendBroadcast(new Intent("common.event.ABILITY_REMOVED").putExtra("bundleName", WEATHER));
        home.sendBroadcast(new Intent("common.event.ABILITY_UPDATED").putExtra("bundleName", STOCKS));
        List<String> left = List.of("page 0 (2,2) Dow +1%");
        assertEquals(left, HomeSettles.until(home, () -> cards(home), left));
        assertEquals("null 0", CardMenusHomeTest.column(app, favorites, 740, "screen") + " "
                + CardMenusHomeTest.column(app, favorites, 741, "screen"));
        HwLauncher again = DockHomeTest.restart(home);
        HomeSettles.settle(again);
        assertEquals(left, HomeSettles.until(again, () -> cards(again), left));
        assertEquals("null 0", CardMenusHomeTest.column(app, favorites, 740, "screen") + " "
                + CardMenusHomeTest.column(app, favorites, 741, "screen"));
    }
}
