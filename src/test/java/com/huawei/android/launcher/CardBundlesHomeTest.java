package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.android.launcher.abilityform.AbilityFormContainer;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * C1: the card service associates the app of a placed card with a related bundle and the card is
 * named after that bundle, its row keeps it; disassociated, the card is named after its own app again.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = {StartRunner.ResolvingLauncherApps.class,
        FormServices.class}, qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardBundlesHomeTest {
    private static final String CUT = "com.example.cut";

    private static final String PASTE = "com.example.paste";

    /** The cards on the pages: each title as drawn under it, and the related bundle in its row. */
    private static List<String> cards(HwLauncher home) {
        LauncherApplication app = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        List<String> cards = new ArrayList<>();
        for (int page = 0; page < home.getWorkspace().getPageCount(); page++) {
            ViewGroup items = ((CellLayout) home.getWorkspace().getPageAt(page)).getShortcutsAndWidgets();
            for (int i = 0; i < items.getChildCount(); i++) {
                View card = items.getChildAt(i);
                if (card.getTag() instanceof LauncherAbilityFormInfo) {
                    TextView title = card.findViewById(R.id.ability_form_host_view_title);
                    String row = CardMenusHomeTest.column(app, favorites, ((ItemInfo) card.getTag()).getId(), "intent");
                    cards.add((title.isShown() && title.getWidth() > 0 ? title.getText() : "undrawn") + " "
                            + row.replaceAll(".*;S\\.related_bundle_name=([^;]*);.*", "[$1]"));
                }
            }
        }
        Collections.sort(cards);
        return cards;
    }

    @Test
    public void associatedBundleNamesThePlacedCard() {
        // Two card apps and a third app; they name their labels with framework strings (as ServiceCardSheetHomeTest).
        String[] apps = {CUT, "com.example.copy", PASTE};
        StartRunner.installApps(new String[][] {{CUT, CUT + ".Main", "Cut"}, {apps[1], apps[1] + ".Main", "Copy"},
            {PASTE, PASTE + ".Main", "Paste"}});
        FormServices.BUNDLES.installForm(CUT, "entry", CUT + ".FormAbility", "main", "Card", true, 2);
        FormServices.BUNDLES.installForm(apps[1], "entry", apps[1] + ".FormAbility", "main", "Card", true, 2);
        HwLauncher home = HomeUser.start();
        int[] labels = {android.R.string.cut, android.R.string.copy, android.R.string.paste};
        for (int i = 0; i < apps.length; i++) {
            shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(apps[i]).applicationInfo.labelRes =
                    labels[i];
        }
        // Page 2 by a finger swipe; each card app's card swiped up from its icon and pinned (Cut's lands there, and the
        // home stays on page 2; Copy's on a new page).
        HomeUser.swipe(home, 600, 100, home.getDragLayer().getHeight() / 2);
        for (String app : new String[] {"Cut", "Copy"}) {
            AbilityFormContainer container = CardSwipeHomeTest.swipeUp(home, HomeUser.icon(home, app));
            int[] pin = HomeUser.centre(home, container.findViewById(R.id.ability_form_pushpin));
            HomeUser.touch(home, MotionEvent.ACTION_DOWN, pin[0], pin[1]);
            HomeUser.touch(home, MotionEvent.ACTION_UP, pin[0], pin[1]);
            HomeSettles.settle(home);
        }
        List<String> own = List.of("Copy []", "Cut []");
        assertEquals(own, HomeSettles.until(home, () -> cards(home), own));

        // The system associates Cut with Paste: Cut's card is named Paste, its row keeps Paste (Copy's stays).
        home.sendBroadcast(new Intent("common.event.COMMON_EVENT_BUNDLE_ASSOCIATED").putExtra("bundleName", CUT)
                .putExtra("relatedBundleName", PASTE));
        List<String> associated = List.of("Copy []", "Paste [" + PASTE + "]");
        assertEquals(associated, HomeSettles.until(home, () -> cards(home), associated));
        // A harmless mistake: without a bundle name nothing changes.
        home.sendBroadcast(new Intent("common.event.COMMON_EVENT_BUNDLE_DISASSOCIATED"));
        HomeSettles.settle(home);
        assertEquals(associated, cards(home));
        // Disassociated, it is Cut's card again, in its row too.
        home.sendBroadcast(new Intent("common.event.COMMON_EVENT_BUNDLE_DISASSOCIATED").putExtra("bundleName", CUT)
                .putExtra("relatedBundleName", PASTE));
        assertEquals(own, HomeSettles.until(home, () -> cards(home), own));
    }
}
