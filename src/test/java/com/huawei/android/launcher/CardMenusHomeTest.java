package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.android.launcher.abilityform.view.RenameFormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.formstack.FormStackEditSheet;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderResizeFrame;
import com.huawei.android.launcher.cardfolder.CardFolderWorkspace;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The long-press menus of cards and card groups, each entry tapped as its user taps it: C8 a
 * combination renamed and deleted; F1 a folder expanded to a card folder, resized by the frame its
 * long press and lift show, and shrunk back (P1: an app's menu opened on the card leaves it in its place); C7 the
 * C6 a card removed; C7 the stack's edit sheet.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = {HomeUser.Shortcuts.class,
        FormServices.class}, qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardMenusHomeTest {
    private static final String WEATHER = "com.example.weather";

    private static final String APP = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;"
            + "launchFlags=0x10200000;component=";

    /** An item on the first row of page 3 (screen 2) or, for the stack and the single card, page 4. */
    private static ContentValues row(long id, int type, long container, int screen, int cellX, int cellY, int span) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("itemType", type);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", span);
        values.put("spanY", span);
        return values;
    }

    /** A card whose form is not yet made (form id 0): the form manager hands out its id. */
    private static ContentValues card(long id, long container, String formName, int cellX) {
        ContentValues values = row(id, 9, container, 3, cellX, 0, 2);
        values.put("intent", "#Intent;component=" + WEATHER + "/.FormAbility;S.ohos.extra.param.key.module_name=entry;"
                + "S.original_bundle_name=" + WEATHER + ";S.ohos.extra.param.key.form_name=" + formName
                + ";i.ohos.extra.param.key.form_dimension=2;l.ohos.extra.param.key.form_identity=0;end");
        if (container >= 0) {
            values.put("extendInfo_1", "#Intent;i.workspace_container=-105;end");
        }
        return values;
    }

    @Test
    public void cardMenus() throws Exception {
        StartRunner.installApps(new String[][] {{WEATHER, WEATHER + ".MainActivity", "Weather"},
            {"com.example.notes", "com.example.notes.Main", "Notes"}});
        FormServices.BUNDLES.installForm(WEATHER, "entry", WEATHER + ".FormAbility", "today", "Sunny 21", true, 2);
        FormServices.BUNDLES.installForm(WEATHER, "entry", WEATHER + ".FormAbility", "clock", "12:00", false, 2);
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        LauncherApplication app = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        // As a restore writes them: the apps the first start placed go into the folder.
        app.getContentResolver().delete(favorites, "intent like '%" + WEATHER + "/.MainActivity%' or intent like '%com.example.notes/.Main%'"
                + " or intent like '%com.android.email/%'", null);
        ContentValues switches = row(720, 12, -100, 2, 0, 0, 2);
        switches.put("title", "Switches");
        app.getContentResolver().insert(favorites, switches);
        for (int i = 0; i < 3; i++) {
            ContentValues toggle = row(721 + i, 13, 720, 2, i % 2, i / 2, 1);
            toggle.put("intent", "#Intent;i.system_switch_type=" + i + ";end");
            toggle.put("extendInfo_1", "#Intent;i.workspace_container=-106;end");
            app.getContentResolver().insert(favorites, toggle);
        }
        ContentValues folder = row(710, 2, -100, 2, 2, 0, 1);
        folder.put("title", "Picks");
        app.getContentResolver().insert(favorites, folder);
        String[][] picks = {{WEATHER + "/.MainActivity", "Weather"}, {"com.example.notes/.Main", "Notes"},
            {"com.android.email/com.android.email.activity.Welcome", "Email"}};
        for (int i = 0; i < picks.length; i++) {
            ContentValues shortcut = row(711 + i, 0, 710, 2, i, 0, 1);
            shortcut.put("intent", APP + picks[i][0] + ";end");
            shortcut.put("title", picks[i][1]);
            app.getContentResolver().insert(favorites, shortcut);
        }
        ContentValues stack = row(700, 11, -100, 3, 0, 0, 2);
        stack.put("title", "Stack");
        app.getContentResolver().insert(favorites, stack);
        app.getContentResolver().insert(favorites, card(701, 700, "today", 0));
        app.getContentResolver().insert(favorites, card(702, 700, "clock", 0));
        app.getContentResolver().insert(favorites, card(730, -100, "today", 2));
        HomeSettles.settle(home);
        home.getWorkspace().snapToPage(2);
        HomeUser.frames(home, 800);

        // C8: Rename; the user types a name and taps beside it twice (ends the edit, closes).
        View combination = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(720L));
        tapMenu(home, combination, new int[] {combination.getWidth() / 2, 100}, "Rename");
        RenameFormCombinationGroupView rename = find(home.getDragLayer(), RenameFormCombinationGroupView.class);
        ((TextView) rename.findViewById(R.id.combination_name_edit)).setText("  Home ");
        for (int i = 0; i < 2; i++) {
            HomeUser.touch(home, MotionEvent.ACTION_DOWN, 360, 1400);
            HomeUser.touch(home, MotionEvent.ACTION_UP, 360, 1400);
            HomeUser.idle(1000);
        }
        assertNull(find(home.getDragLayer(), RenameFormCombinationGroupView.class));
        HomeSettles.settle(home);
        assertEquals("Home", column(app, favorites, 720, "title"));

        // F1: the folder's "Expand to card" makes it a card folder that shows its apps; "Shrink to folder" undoes it.
        tapMenu(home, home.getWorkspace().getViewForTag(LauncherModel.getFolders().get(710L)), new int[] {84, 100},
                "Expand to card");
        HomeUser.frames(home, 1000); // the card folder grows out of the icon
        View cardFolder = home.getWorkspace().getViewForTag(LauncherModel.getFolders().get(710L));
        assertTrue(cardFolder instanceof CardFolder);
        CardFolderWorkspace apps = find(cardFolder, CardFolderWorkspace.class);
        assertTrue("the card's apps are laid out", apps.getWidth() > 0 && apps.getHeight() > 0);
        HomeSettles.settle(home);
        assertEquals("10", column(app, favorites, 710, "itemType"));
        // P1: a long press and lift on Weather, on the card, open its menu; back leaves Weather first on the card and
        // in its row.
        int[] weather = HomeUser.centre(home, find(cardFolder, "Weather"));
        HomeUser.longPress(home, weather);
        HomeUser.touch(home, MotionEvent.ACTION_UP, weather[0], weather[1]);
        HomeUser.idle(1000);
        assertNotNull(PopupContainerWithArrow.getOpen(home));
        Thread.sleep(1100); // (the rename's exit animation keeps Back from the home for a second)
        home.onBackPressed();
        HomeSettles.settle(home);
        assertNull("back closed Weather's menu", PopupContainerWithArrow.getOpen(home));
        List<String> onCard = new ArrayList<>();
        CloudFolderHomeTest.titles(cardFolder, onCard);
        assertEquals(List.of("Weather", "Notes", "Email"), onCard);
        assertEquals("0 1 2", column(app, favorites, 711, "cellX") + " " + column(app, favorites, 712, "cellX") + " "
                + column(app, favorites, 713, "cellX"));
        // F1, an app dragged out of the card folder: Email, lifted over the page's cell (2,3), leaves the card (its row
        // too) and stays out when Notes is then nudged and lifted over its own card, where it stays once, drawn.
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(2);
        int[] from = HomeUser.centre(home, find(cardFolder, "Email"));
        HomeUser.longPress(home, from);
        HomeUser.dragTo(home, from, () -> HomeUser.cellShown(home, page, 2, 3));
        HomeSettles.settle(home);
        int[] notes = HomeUser.centre(home, find(cardFolder, "Notes"));
        HomeUser.longPress(home, notes);
        HomeUser.dragTo(home, notes, () -> new int[] {notes[0] + 40, notes[1]});
        HomeSettles.settle(home);
        assertEquals("folder \"Picks\": Weather, Notes", StartRunner.label(LauncherModel.getFolders().get(710L)));
        List<String> drawn = new ArrayList<>();
        CloudFolderHomeTest.titles(cardFolder, drawn);
        assertEquals(List.of("Weather", "Notes"), drawn);
        assertEquals("-100 2 (2,3)", column(app, favorites, 713, "container") + " " + column(app, favorites, 713, "screen")
                + " (" + column(app, favorites, 713, "cellX") + "," + column(app, favorites, 713, "cellY") + ")");
        assertSame(page, HomeUser.icon(home, "Email").getParent().getParent());
        // F1, the card resized by its frame: a long press and lift on it show its menu and a frame with four handles
        // around its apps; a pull of the bottom handle far down (taller than a card can be) and one of
        // the left handle two cells over the combination (4x2, no room) are refused, the card 2x2; the bottom handle
        // pulled up a row makes it 2x1, drawn so (its apps a row high, the frame around them) and stored, and down a row
        // 2x2 again.
        int[] inCard = HomeUser.inDragLayer(home, cardFolder, new int[] {60, 380});
        HomeUser.longPress(home, inCard);
        HomeUser.touch(home, MotionEvent.ACTION_UP, inCard[0], inCard[1]);
        HomeUser.frames(home, 1000);
        assertNotNull(PopupContainerWithArrow.getOpen(home));
        CardFolderResizeFrame frame = find(home.getDragLayer(), CardFolderResizeFrame.class);
        assertEquals("4 handles around 2x2 2", sizes(app, favorites, frame, apps, cardFolder));
        int pitch = HomeUser.cellShown(home, page, 0, 1)[1] - HomeUser.cellShown(home, page, 0, 0)[1];
        pull(home, new int[] {(frame.getLeft() + frame.getRight()) / 2, frame.getBottom() - 6}, 0, pitch * 3);
        int column = HomeUser.cellShown(home, page, 1, 0)[0] - HomeUser.cellShown(home, page, 0, 0)[0];
        pull(home, new int[] {frame.getLeft() + 6, (frame.getTop() + frame.getBottom()) / 2}, -column * 2, 0);
        assertEquals("4 handles around 2x2 2", sizes(app, favorites, frame, apps, cardFolder));
        int high = apps.getHeight();
        pull(home, new int[] {(frame.getLeft() + frame.getRight()) / 2, frame.getBottom() - 6}, 0, -pitch);
        assertEquals("4 handles around 2x1 1", sizes(app, favorites, frame, apps, cardFolder));
        assertTrue("a row lower: " + apps.getHeight(), apps.getHeight() < high - pitch / 2);
        assertEquals("(2,0) 2", "(" + column(app, favorites, 710, "cellX") + "," + column(app, favorites, 710, "cellY") + ") "
                + column(app, favorites, 710, "spanX"));
        FolderManyAppsHomeTest.back(home);
        // Back to 2x2 (the menu closed), pressed where the card has no app (its lower left).
        pull(home, new int[] {(frame.getLeft() + frame.getRight()) / 2, frame.getBottom() - 6}, 0, pitch);
        assertEquals("4 handles around 2x2 2", sizes(app, favorites, frame, apps, cardFolder));
        // The right handle pulled a column in: 1x2, kept and stored; pulled
        // a column out, 2x2 again.
        pull(home, new int[] {frame.getRight() - 6, (frame.getTop() + frame.getBottom()) / 2}, -column, 0);
        assertEquals("4 handles around 1x2 2", sizes(app, favorites, frame, apps, cardFolder));
        PopupHomeTest.shot(home, "/tmp/i96-f1-1x2.png");
        assertEquals("1", column(app, favorites, 710, "spanX"));
        pull(home, new int[] {frame.getRight() - 6, (frame.getTop() + frame.getBottom()) / 2}, column, 0);
        assertEquals("4 handles around 2x2 2", sizes(app, favorites, frame, apps, cardFolder));
        tapMenu(home, cardFolder, new int[] {60, 380}, "Shrink to folder");
        assertEquals(FolderIcon.class, home.getWorkspace().getViewForTag(LauncherModel.getFolders().get(710L)).getClass());
        HomeSettles.settle(home);
        assertEquals("2", column(app, favorites, 710, "itemType"));

        // C8: Remove combination, confirmed: the combination and its switch go (of the three, only type 2 is
        // a switch this device has: the others are not loaded).
        combination = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(720L));
        tapMenu(home, combination, new int[] {combination.getWidth() / 2, 100}, "Remove combination");
        AlertDialog remove = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The cards of this combination will be removed from the home screen.",
                ((TextView) remove.findViewById(android.R.id.message)).getText().toString());
        HomeUser.tapInWindow(remove.getButton(AlertDialog.BUTTON_POSITIVE));
        HomeSettles.settle(home);
        assertNull(LauncherModel.getItemsIdMap().get(720L));
        assertNull(column(app, favorites, 720, "_id"));
        assertNull(column(app, favorites, 723, "_id"));

        // C6: the card's Remove, confirmed: the card leaves the page and the database.
        home.getWorkspace().snapToPage(3);
        HomeUser.frames(home, 800);
        View single = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(730L));
        tapMenu(home, single, new int[] {single.getWidth() / 2, 100}, "Remove");
        HomeUser.tapInWindow(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        HomeSettles.settle(home);
        assertNull(LauncherModel.getItemsIdMap().get(730L));
        assertNull(column(app, favorites, 730, "_id"));

        // C7: the stack's "Edit stack" opens its edit sheet.
        View stackGroup = home.getWorkspace().getViewForTag(LauncherModel.getAbilityFormStacks().get(700L));
        tapMenu(home, stackGroup, new int[] {stackGroup.getWidth() / 2, 100}, "Edit stack");
        // The sheet joins the drag layer once the wallpaper's blur is read on the thread pool.
        HomeSettles.until(home, () -> find(home.getDragLayer(), FormStackEditSheet.class) != null, true);
        assertNotNull(find(home.getDragLayer(), FormStackEditSheet.class));
    }

    /** The frame's shown handles, whether it stands around the card's apps, the card's span and its row's spanY. */
    private static String sizes(LauncherApplication app, Uri favorites, View frame, View apps, View card) {
        int shown = 0;
        for (int i = 0; i < ((ViewGroup) frame).getChildCount(); i++) {
            shown += ((ViewGroup) frame).getChildAt(i).isShown() && ((ViewGroup) frame).getChildAt(i).getAlpha() == 1 ? 1 : 0;
        }
        int[] at = HomeUser.inDragLayer((HwLauncher) card.getContext(), apps, new int[2]);
        boolean around = new android.graphics.Rect(frame.getLeft(), frame.getTop(), frame.getRight(), frame.getBottom())
                .contains(new android.graphics.Rect(at[0], at[1], at[0] + apps.getWidth(), at[1] + apps.getHeight()));
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) card.getLayoutParams();
        return shown + " handles " + (around ? "around " : "beside ") + lp.cellHSpan + "x" + lp.cellVSpan + " "
                + column(app, favorites, 710, "spanY");
    }

    /** A resize frame's handle pulled by the finger from the point by dx, dy and lifted. */
    static void pull(HwLauncher home, int[] from, int dx, int dy) {
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, from[0], from[1]);
        HomeUser.moveAndHold(home, from, new int[] {from[0] + dx, from[1] + dy}, 600);
        HomeUser.touch(home, MotionEvent.ACTION_UP, from[0] + dx, from[1] + dy);
        HomeUser.frames(home, 1000);
        HomeSettles.settle(home);
    }

    /** A column of the item's row, or null if there is no row. */
    static String column(LauncherApplication app, Uri favorites, long id, String name) {
        try (Cursor cursor = app.getContentResolver().query(favorites, new String[] {name}, "_id=?",
                new String[] {String.valueOf(id)}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** A long press at the point of the view, a lift, and a tap on the menu's row of that label. */
    static void tapMenu(HwLauncher home, View view, int[] point, String label) {
        int[] at = HomeUser.inDragLayer(home, view, point);
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(1000);
        PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(home);
        assertNotNull("a menu for " + view, popup);
        PopupHomeTest.tapRow(home, label);
    }

    public static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
