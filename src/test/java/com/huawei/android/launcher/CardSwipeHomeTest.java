package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.abilityform.AbilityFormContainer;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityformmanager.recommend.datasource.AppInstallDatasource;
import com.huawei.android.launcher.abilityformmanager.utils.RecommendUtils;

import ohos.sysability.samgr.FormManagerService;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * C1: a swipe up on an app with cards opens its card (the pages do not take the steep move, the icon's
 * swipe detector does); the card, dragged out, lands where it is lifted; its pin puts it into a free area.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = {StartRunner.ResolvingLauncherApps.class,
        FormServices.class}, qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the form manager's ids run on across tests: swipeUpOn... counts from 1
public class CardSwipeHomeTest {
    private static final String GALLERY = "com.android.gallery3d";

    private static AbilityFormContainer find(View view) {
        if (view instanceof AbilityFormContainer) {
            return (AbilityFormContainer) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            AbilityFormContainer found = find(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A swipe up on the icon, slowly, and a lift; answers the card opened over the page, fully open. */
    static AbilityFormContainer swipeUp(HwLauncher home, View icon) {
        AbilityFormContainer container = swipeUpAndLift(home, icon);
        assertTrue("no card opened", container != null && container.getParent() == home.getDragLayer());
        HomeSettles.until(home, container::isReadyOpenAnimation, false);
        return container;
    }

    /** The same gesture; answers the card it opened, if any. */
    private static AbilityFormContainer swipeUpAndLift(HwLauncher home, View icon) {
        int[] at = HomeUser.centre(home, icon);
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, at[0], at[1]);
        for (int i = 1; i <= 6; i++) {
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, at[0], at[1] - i * 25);
            HomeUser.idle(60);
        }
        // The finger moves on over the card opening (which takes the gesture from the icon) and lifts.
        HomeUser.touch(home, MotionEvent.ACTION_MOVE, at[0], at[1] - 160);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1] - 160);
        return find(home.getWindow().getDecorView());
    }

    /**
     * The name of the form the card opened over the home shows, as the form manager holds it; "" while the home has
     * not yet been handed the form (it asks for it on its card helper thread once the card has opened).
     */
    private static String shownForm(HwLauncher home) {
        Object info = find(home.getWindow().getDecorView()).findViewById(R.id.ability_form_view).getTag();
        FormManagerService.Card form = info instanceof LauncherAbilityFormInfo
                ? FormServices.FORMS.getForms().get(((LauncherAbilityFormInfo) info).getFormId()) : null;
        return form == null ? "" : form.getFormName();
    }

    /**
     * The home takes the card service's ABILITY_ADDED on its card helper thread: waits until the app named is among the
     * newly installed apps whose cards the sheet recommends.
     */
    static void awaitNewlyAble(HwLauncher home, String bundle) {
        HomeSettles.until(home, () -> RecommendUtils.getPackageSetFromSp(AppInstallDatasource.getInstance().getSpKey())
                .contains(bundle), true);
    }

    /** The cards on the pages: page, cell and form id. */
    private static List<String> cards(HwLauncher home) {
        List<String> cards = new ArrayList<>();
        for (int page = 0; page < home.getWorkspace().getPageCount(); page++) {
            ViewGroup items = ((CellLayout) home.getWorkspace().getPageAt(page)).getShortcutsAndWidgets();
            for (int i = 0; i < items.getChildCount(); i++) {
                if (items.getChildAt(i).getTag() instanceof LauncherAbilityFormInfo) {
                    LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) items.getChildAt(i).getTag();
                    cards.add("page " + page + " (" + info.getCellX() + "," + info.getCellY() + ") form "
                            + info.getFormId());
                }
            }
        }
        return cards;
    }

    @Test
    public void swipeUpOnAnAppOpensItsCardWhichIsPinnedOrDraggedOut() {
        FormServices.BUNDLES.installForm(GALLERY, "entry", GALLERY + ".FormAbility", "photos", "Photos", true, 2);
        FormServices.BUNDLES.installForm("com.android.email", "entry", "com.android.email.FormAbility", "mail", "Mail",
                true, 2);
        HwLauncher home = HomeUser.start();
        CellLayout first = (CellLayout) home.getWorkspace().getPageAt(0);
        // The finger goes down on Gallery, slowly up and lifts: the app's card opens over the page, the
        // form manager hands the home its default card.
        AbilityFormContainer container = swipeUp(home, HomeUser.icon(home, "Gallery"));
        HomeSettles.until(home, () -> shownForm(home), "photos");
        assertEquals(1, FormServices.FORMS.getForms().size());
        FormManagerService.Card card = FormServices.FORMS.getForms().values().iterator().next();
        assertEquals("photos", card.getFormName());
        assertTrue(card.isAcquired());

        // Held and dragged out of the card, the card lands where it is lifted: its 2x2 cells from (2,2).
        int[] from = HomeUser.centre(home, container.findViewById(R.id.ability_form_view));
        HomeUser.longPress(home, from);
        HomeUser.dragTo(home, from, () -> {
            int[] topLeft = HomeUser.cellShown(home, first, 2, 2);
            int[] bottomRight = HomeUser.cellShown(home, first, 3, 3);
            return new int[] {(topLeft[0] + bottomRight[0]) / 2, (topLeft[1] + bottomRight[1]) / 2};
        });
        // The drop ends the drag's edit mode: the page at full size, and a tap on Camera starts it (in edit mode it
        // picks it).
        HomeSettles.until(home, () -> cards(home).size(), 1);
        HomeUser.frames(home, 1000);
        assertFalse(home.isInEditMode());
        assertEquals(List.of("page 0 (2,2) form 1"), cards(home));
        assertEquals(1f, first.getScaleX(), 0.001f);
        assertNull(find(home.getWindow().getDecorView()));
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Camera"));
        HomeUser.idle(1000);
        FolderHomeTest.assertStarted(home, "com.android.camera2", "com.android.camera.CameraLauncher");

        // Opened again, a tap on its pin puts the card into the first free area.
        container = swipeUp(home, HomeUser.icon(home, "Gallery"));
        int[] pin = HomeUser.centre(home, container.findViewById(R.id.ability_form_pushpin));
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, pin[0], pin[1]);
        HomeUser.touch(home, MotionEvent.ACTION_UP, pin[0], pin[1]);
        List<String> expected = List.of("page 0 (2,2) form 1", "page 0 (0,2) form 2");
        assertEquals(expected, HomeSettles.until(home, () -> cards(home), expected));
        // Both are hosted.
        assertTrue(FormServices.FORMS.getForms().get(1L).isAcquired());
        assertTrue(FormServices.FORMS.getForms().get(2L).isAcquired());

        // After those drops on page 1, page 2 shown by a finger swipe, a swipe up on Email opens its card.
        HomeUser.swipe(home, 600, 100, pin[1]);
        swipeUp(home, HomeUser.icon(home, "Email"));
        assertEquals("mail", HomeSettles.until(home, () -> shownForm(home), "mail"));
    }

    /** The page shown (its screen id) and its cards drawn on screen: app and cell, and the cell of its row. */
    static String shown(HwLauncher home) {
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        java.util.TreeSet<String> cards = new java.util.TreeSet<>(); // by app and cell, as drawn in any order
        for (int i = 0; i < page.getShortcutsAndWidgets().getChildCount(); i++) {
            View card = page.getShortcutsAndWidgets().getChildAt(i);
            if (card.getTag() instanceof LauncherAbilityFormInfo && card.isShown()
                    && card.getGlobalVisibleRect(new Rect())) {
                LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) card.getTag();
                CellLayout.LayoutParams cell = (CellLayout.LayoutParams) card.getLayoutParams();
                try (Cursor row = home.getContentResolver().query(LauncherSettings.Favorites.getFavoriteContentUri(""),
                        new String[] {"screen", "cellX", "cellY"}, "_id=?", new String[] {"" + info.getId()}, null)) {
                    cards.add(", " + info.getInfoPackageName() + " (" + cell.cellX + ',' + cell.cellY + ") row "
                            + (row.moveToFirst() ? row.getLong(0) + " (" + row.getInt(1) + "," + row.getInt(2) + ")"
                            : "none"));
                }
            }
        }
        return "page " + home.getWorkspace().getScreenIdByCellLayout(page) + String.join("", cards);
    }

    /**
     * On page 2 Copy's card pinned from its swipe-up card lands at (0,1), and Cut's card held in the
     * Cards sheet's recommended row and dragged onto empty page 3 lands at (1,1), each with its row, and the home
     * stays on that page; a restart keeps both. A swipe up on
     * Browser, which has no card, opens none and changes nothing.
     */
    @Test
    public void swipeUpPinnedAndSheetDraggedCardsKeepTheHomeOnTheirPage() {
        String copy = "com.example.copy";
        String cut = "com.example.cut";
        StartRunner.installApps(new String[][] {{copy, copy + ".Main", "Copy"}, {cut, cut + ".Main", "Cut"}});
        FormServices.BUNDLES.installForm(copy, "entry", copy + ".FormAbility", "main", "Card", true, 2);
        FormServices.BUNDLES.installForm(cut, "entry", cut + ".FormAbility", "main", "Card", true, 2);
        HwLauncher home = HomeUser.start();
        int y = home.getDragLayer().getHeight() / 2;
        // Page 2 by a finger swipe; a swipe up on Browser, which has no card, opens none: the same page and rows.
        HomeUser.swipe(home, 600, 100, y);
        String rows = BatchUninstallHomeTest.rows(home);
        assertNull(swipeUpAndLift(home, HomeUser.icon(home, "Browser")));
        HomeUser.frames(home, 1000);
        assertEquals("page 1", shown(home));
        assertEquals(rows, BatchUninstallHomeTest.rows(home));

        // Copy's card pinned: page 2's first free area, drawn there, and the home stays on page 2.
        AbilityFormContainer container = swipeUp(home, HomeUser.icon(home, "Copy"));
        int[] pin = HomeUser.centre(home, container.findViewById(R.id.ability_form_pushpin));
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, pin[0], pin[1]);
        HomeUser.touch(home, MotionEvent.ACTION_UP, pin[0], pin[1]);
        String copied = "page 1, " + copy + " (0,1) row 1 (0,1)";
        assertEquals(copied, HomeSettles.until(home, () -> shown(home), copied));
        HomeUser.frames(home, 1000);
        assertEquals(copied, shown(home));

        // Page 3; the card service names Cut as newly able (the sheet recommends its card); edit mode, Cards.
        HomeUser.swipe(home, 600, 100, y);
        home.sendBroadcast(new Intent("common.event.ABILITY_ADDED").putExtra("bundleName", cut));
        awaitNewlyAble(home, cut);
        ServiceCardSheetHomeTest.openSheet(home);
        ViewGroup row = home.findViewById(R.id.recommend_card_item).findViewById(R.id.fa_cards_view);
        View card = null;
        for (int i = 0; i < row.getChildCount(); i++) {
            if (cut.equals(((LauncherAbilityFormInfo) row.getChildAt(i).getTag()).getInfoPackageName())) {
                card = row.getChildAt(i);
            }
        }
        assertNotNull("Cut's card in the recommended row", card);
        int[] from = HomeUser.centre(home, card);
        HomeUser.longPress(home, from);
        CellLayout third = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        HomeUser.dragTo(home, from, () -> {
            int[] topLeft = HomeUser.cellShown(home, third, 1, 1);
            int[] bottomRight = HomeUser.cellShown(home, third, 2, 2);
            return new int[] {(topLeft[0] + bottomRight[0]) / 2, (topLeft[1] + bottomRight[1]) / 2};
        });
        String cutThere = "page 2, " + cut + " (1,1) row 2 (1,1)";
        assertEquals(cutThere, HomeSettles.until(home, () -> shown(home), cutThere));
        // Back leaves edit mode on page 3.
        home.onBackPressed();
        HomeSettles.until(home, home::isInEditMode, false);
        HomeUser.frames(home, 1000);
        assertEquals(cutThere, shown(home));

        // Started again, on page 1: pages 2 and 3 show them.
        HwLauncher again = DockHomeTest.restart(home);
        HomeSettles.settle(again);
        HomeUser.swipe(again, 600, 100, y);
        assertEquals(copied, shown(again));
        HomeUser.swipe(again, 600, 100, y);
        assertEquals(cutThere, shown(again));
    }

    /**
     * The app market tells the home that Gallery's update starts and ends, and a minute later that a new
     * one starts; a minute on, while that update runs, a swipe up on Gallery opens no card and tells that the app is
     * being updated.
     */
    @Test
    public void swipeUpWhileAnAppUpdatesAgainOpensNoCard() {
        FormServices.BUNDLES.installForm(GALLERY, "entry", GALLERY + ".FormAbility", "photos", "Photos", true, 2);
        HwLauncher home = HomeUser.start();
        updating(home, 0);
        updating(home, 1);
        HomeUser.idle(60_000);
        updating(home, 0);
        HomeUser.idle(61_000);
        assertNull(swipeUpAndLift(home, HomeUser.icon(home, "Gallery")));
        assertEquals(home.getString(R.string.update_package_message),
                String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** The app market's broadcast of Gallery's update: 0 starts, 1 ends. */
    private static void updating(HwLauncher home, int status) {
        home.sendBroadcast(new Intent("com.huawei.intent.action.UPDATING_PACKAGES_STATUS")
                .putExtra("updatePackageName", GALLERY).putExtra("status", status));
        HomeUser.idle(100);
    }
}
