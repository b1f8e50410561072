package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.formstack.FormStackEditSheet;
import com.huawei.android.launcher.abilityform.view.formstackguide.FormStackGuideView;
import com.huawei.android.launcher.cardfolder.CardFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * C7, F1, C8: a card stack (two cards), a card folder (two apps) and a card combination (system
 * switches), written through the provider as a restore writes them, show on page 3 and draw; the
 * stack's cards are acquired, a swipe up turns the stack; the fourth swipe shows the stack's guide, which
 * Home closes; a long swipe down opens its edit sheet.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = {HomeUser.Shortcuts.class,
        FormServices.class}, qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardGroupsHomeTest {
    private static final String WEATHER = "com.example.weather";

    private static ContentValues row(long id, int type, long container, int cellX, int cellY, int span) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("itemType", type);
        values.put("container", container);
        values.put("screen", 2);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", span);
        values.put("spanY", span);
        return values;
    }

    /** A card whose form is not yet made (form id 0): the form manager hands out its id when it is acquired. */
    private static ContentValues card(long id, long container, String formName) {
        ContentValues values = row(id, 9, container, 0, 0, 2);
        values.put("intent", "#Intent;component=" + WEATHER + "/.FormAbility;S.ohos.extra.param.key.module_name=entry;"
                + "S.original_bundle_name=" + WEATHER + ";S.ohos.extra.param.key.form_name=" + formName + ";i.ohos.extra.param.key.form_dimension=2;l.ohos.extra.param.key.form_identity=0;end");
        values.put("extendInfo_1", "#Intent;i.workspace_container=-105;end");
        return values;
    }

    /** Draws the window over a dark fill, as a frame is drawn. */
    public static Bitmap draw(HwLauncher home) {
        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xff202830);
        root.draw(canvas);
        return bitmap;
    }

    /** The window views of the stack's guide (a window of its own over the home). */
    private static List<View> guides() {
        List<View> guides = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        guides.removeIf(view -> !(view instanceof FormStackGuideView));
        return guides;
    }

    /** A finger goes down at a point, moves steps times by dy and lifts; the frames then settle. */
    private static void stroke(HwLauncher home, int[] at, int dy, int steps) {
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, at[0], at[1]);
        for (int i = 1; i <= steps; i++) {
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, at[0], at[1] + i * dy);
            HomeUser.idle(16);
        }
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1] + steps * dy);
        HomeUser.frames(home, 800);
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    /**
     * Host gap: each test is a new process on a phone, but the sandbox keeps the stack guide's manager for the next
     * test (a stack's edit sheet marks the guide seen); a new process starts it afresh.
     */
    @org.junit.After
    public void newProcess() {
        if (LauncherApplication.getActiveInstance() == null) {
            return;
        }
        Object guide = com.huawei.android.launcher.abilityform.view.formstackguide.FormStackGuideManager.getInstance();
        for (String flag : new String[] {"isFormStackGuideShowed", "isViewAdded"}) {
            org.robolectric.util.ReflectionHelpers.setField(guide, flag, false);
        }
        for (String count : new String[] {"mUserInterruptTimes", "mUserSlidTimes"}) {
            org.robolectric.util.ReflectionHelpers.setField(guide, count, 0);
        }
    }

    @Test
    public void stackFolderAndCombinationShow() throws Exception {
        StartRunner.installApps(new String[][] {{WEATHER, WEATHER + ".MainActivity", "Weather"},
            {"com.example.notes", "com.example.notes.Main", "Notes"}});
        FormServices.BUNDLES.installForm(WEATHER, "entry", WEATHER + ".FormAbility", "today", "Sunny 21", true, 2);
        FormServices.BUNDLES.installForm(WEATHER, "entry", WEATHER + ".FormAbility", "clock", "12:00", false, 2);
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        LauncherApplication app = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        // A restore writes the whole table: the two apps that the first start put on page 2 go into the folder.
        assertEquals(2, app.getContentResolver().delete(favorites, "intent like '%com.example.weather/.MainActivity%' or intent like '%com.example.notes/.Main%'",
                null));
        ContentValues stack = row(700, 11, -100, 0, 0, 2);
        stack.put("title", "Stack");
        app.getContentResolver().insert(favorites, stack);
        app.getContentResolver().insert(favorites, card(701, 700, "today"));
        app.getContentResolver().insert(favorites, card(702, 700, "clock"));
        ContentValues folder = row(710, 10, -100, 2, 0, 2);
        folder.put("title", "Picks");
        app.getContentResolver().insert(favorites, folder);
        for (int i = 0; i < 2; i++) {
            ContentValues shortcut = row(711 + i, 0, 710, i, 0, 1);
            shortcut.put("intent", i == 0 ? "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10200000;component=com.example.weather/.MainActivity;end"
                    : "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10200000;component=com.example.notes/.Main;end");
            shortcut.put("title", i == 0 ? "Weather" : "Notes");
            app.getContentResolver().insert(favorites, shortcut);
        }
        ContentValues switches = row(720, 12, -100, 0, 2, 2);
        switches.put("title", "Switches");
        app.getContentResolver().insert(favorites, switches);
        for (int i = 0; i < 3; i++) {
            ContentValues toggle = row(721 + i, 13, 720, i % 2, i / 2, 1);
            toggle.put("intent", "#Intent;i.system_switch_type=" + i + ";end");
            toggle.put("extendInfo_1", "#Intent;i.workspace_container=-106;end");
            app.getContentResolver().insert(favorites, toggle);
        }
        HomeSettles.settle(home);
        assertTrue(StartRunner.describe(home).contains("Page 3\n"
                + "  (0,0) Stack\n"
                + "  (2,0) folder \"Picks\": Weather, Notes\n"
                + "  (0,2) Switches\n"
                + "Page 4\n"));
        AbilityFormStackGroup stackGroup = (AbilityFormStackGroup) home.getWorkspace().getViewForTag(
                LauncherModel.getAbilityFormStacks().get(700L));
        assertEquals(2, stackGroup.getFormStackView().getChildCount());
        assertTrue(home.getWorkspace().getViewForTag(LauncherModel.getFolders().get(710L)) instanceof CardFolder);
        // C8: the pages, the combination among them, draw while the pages scroll to page 3.
        home.getWorkspace().snapToPage(2);
        for (int i = 0; i < 40; i++) {
            draw(home);
            HomeUser.idle(16);
        }
        assertEquals(2, home.getWorkspace().getCurrentPage());
        // C7: the stack's two cards are acquired from the form manager and hosted as single cards are.
        for (long id : new long[] {701, 702}) {
            LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) LauncherModel.getItemsIdMap().get(id);
            assertTrue(FormServices.FORMS.getForms().get(info.getFormId()).isAcquired());
            assertTrue(info.getAbilityFormHostView().getParent() == stackGroup.getFormStackView());
            // The card is sized as a single card of its stack's cells: it fills the stack.
            assertEquals(stackGroup.getFormStackView().getWidth(), info.getAbilityFormHostView().getChildAt(0).getWidth());
        }
        // A swipe up on the stack turns to its other card.
        int[] at = HomeUser.centre(home, stackGroup.getFormStackView());
        assertEquals(1, stackGroup.getFormStackView().getCurrentPage());
        stroke(home, at, -30, 6);
        assertEquals(0, stackGroup.getFormStackView().getCurrentPage());
        assertEquals(701L, stackGroup.getFormStackView().getContentInfo().getCurrentInfo().getId());
        // Three swipes more (the fourth in all) show the stack's guide over the home: drawn, it dims the
        // page around the stack, which shows through.
        for (int i = 0; i < 3; i++) {
            assertTrue(guides().isEmpty());
            stroke(home, at, -30, 6);
        }
        assertEquals(1, guides().size());
        int[] stackAt = new int[2];
        stackGroup.getFormStackView().getLocationInWindow(stackAt);
        Bitmap page = draw(home);
        Bitmap guided = draw(home);
        guides().get(0).draw(new Canvas(guided));
        assertEquals(page.getPixel(stackAt[0] + 60, stackAt[1] + 60), guided.getPixel(stackAt[0] + 60, stackAt[1] + 60));
        assertTrue(Color.luminance(guided.getPixel(600, 1100)) < Color.luminance(page.getPixel(600, 1100)) / 2);
        // Home (the system delivers the HOME intent to the running home) closes the guide; the pages then go
        // to the default one, as Home does.
        ActivityThread.currentActivityThread().getInstrumentation().callActivityOnNewIntent(home,
                StartRunner.homeIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
        HomeUser.frames(home, 1000);
        assertTrue(guides().isEmpty());
        assertEquals(0, home.getWorkspace().getCurrentPage());
        home.getWorkspace().snapToPage(2);
        HomeUser.frames(home, 640);
        // A long swipe down opens the stack's edit sheet.
        stroke(home, at, 40, 12);
        assertTrue(find(home.getDragLayer(), FormStackEditSheet.class) != null);
        // In the sheet a swipe left on the first card shows its delete button; a tap deletes the card, and
        // the stack left with one card is dissolved into that card.
        FormStackEditSheet sheet = find(home.getDragLayer(), FormStackEditSheet.class);
        View row = sheet.getPageView().getChildAt(0);
        int[] on = HomeUser.centre(home, row);
        on[0] += 100;
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, on[0], on[1]);
        for (int i = 1; i <= 8; i++) {
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, on[0] - i * 30, on[1]);
            HomeUser.idle(16);
        }
        HomeUser.touch(home, MotionEvent.ACTION_UP, on[0] - 240, on[1]);
        HomeUser.frames(home, 600);
        // The open row's button is drawn whole beside its card (at most 36 dp, 72 px, from where the card
        // stood closed); the closed row's is not drawn.
        View button = row.findViewById(R.id.img_delete);
        View card = row.findViewById(R.id.form_stack_edit_form_container);
        int gap = HomeUser.centre(home, button)[0] - HomeUser.centre(home, card)[0] - (card.getWidth() + button.getWidth()) / 2;
        android.graphics.Rect seen = new android.graphics.Rect();
        button.getGlobalVisibleRect(seen);
        assertEquals(List.of(true, true, true, false), List.of(button.isShown(),
                gap > 0 && gap <= 72 + ((huawei.android.widget.SwipeLayout) row).getDragDistance(),
                seen.width() >= button.getWidth(),
                sheet.getPageView().getChildAt(1).findViewById(R.id.img_delete).isShown()));
        long clock = ((LauncherAbilityFormInfo) LauncherModel.getItemsIdMap().get(702L)).getFormId();
        int[] delete = HomeUser.centre(home, row.findViewById(R.id.img_delete));
        stroke(home, delete, 0, 0);
        assertTrue(LauncherModel.getItemsIdMap().get(702L) == null);
        // Its form leaves the form manager.
        assertFalse(HomeSettles.until(home, () -> FormServices.FORMS.getForms().containsKey(clock), false));
        assertFalse(LauncherModel.getAbilityFormStacks().containsKey(700L));
        assertTrue(home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(701L)) instanceof AbilityFormHostView);
        // C8: a long press picks the combination up; the pages enter edit mode with the card folder's name on them.
        View combination = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(720L));
        int[] held = HomeUser.centre(home, combination);
        HomeUser.longPress(home, held);
        assertTrue(find(home.getDragLayer(), DragView.class) != null);
        HomeUser.touch(home, MotionEvent.ACTION_UP, held[0], held[1]);

        // F1 after a cancel: Notes dragged from the card, where the system takes the touch, is back on it.
        FolderManyAppsHomeTest.back(home); // the combination's menu goes
        View picks = home.getWorkspace().getViewForTag(LauncherModel.getFolders().get(710L));
        CellLayout third = (CellLayout) picks.getParent().getParent();
        int[] notes = HomeUser.centre(home, CardMenusHomeTest.find(picks, "Notes"));
        HomeUser.longPress(home, notes);
        HomeUser.moveAndHold(home, notes, HomeUser.cellShown(home, third, 3, 3), 500);
        assertTrue(home.getDragController().isDragging());
        int[] free = HomeUser.cellShown(home, third, 3, 3);
        HomeUser.touch(home, MotionEvent.ACTION_CANCEL, free[0], free[1]);
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        List<String> drawn = new ArrayList<>();
        CloudFolderHomeTest.titles(picks, drawn);
        assertEquals(List.of("Weather", "Notes"), drawn);
        // D8: in edit mode Email and Browser picked on page 2 and Notes dragged from the card (a card's app heads the
        // picks when pressed), cancelled the same way: Notes, Email and Browser land on page 3 together, and
        // the card, left with Weather alone, gives way to it, its row gone.
        HomeUser.longPress(home, free);
        HomeUser.touch(home, MotionEvent.ACTION_UP, free[0], free[1]);
        HomeUser.idle(1000);
        HomeUser.swipe(home, 100, 600, free[1]);
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Email"));
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Browser"));
        HomeUser.swipe(home, 600, 100, free[1]);
        notes = HomeUser.centre(home, CardMenusHomeTest.find(picks, "Notes"));
        HomeUser.longPress(home, notes);
        HomeUser.moveAndHold(home, notes, free, 500);
        assertTrue(home.getDragController().getDragObject().getIsDragMultiIcons());
        HomeUser.touch(home, MotionEvent.ACTION_CANCEL, free[0], free[1]);
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        String shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("  (2,0) Weather\n")
                && shown.contains("  (2,2) Notes\n  (3,2) Email\n  (2,3) Browser\n") && !shown.contains("Picks"));
        assertEquals(null, CardMenusHomeTest.column((LauncherApplication) home.getApplication(), favorites, 710, "_id"));
        // Stacks 730 and 740 of three cards on page 4, written as a restore writes them.
        String[] forms = {"today", "clock", "today"};
        for (long stackId : new long[] {730, 740}) {
            ContentValues written = row(stackId, 11, -100, stackId == 730 ? 0 : 2, 0, 2);
            written.put("screen", 3);
            app.getContentResolver().insert(favorites, written);
            for (int i = 0; i < 3; i++) {
                app.getContentResolver().insert(favorites, card(stackId + 1 + i, stackId, forms[i]));
            }
        }
        HomeSettles.settle(home);
        home.getWorkspace().snapToPage(3);
        HomeUser.frames(home, 800);
        stackDrags(home, app, favorites, 730, 740, 3, 0, 2);
    }

    /**
     * On a phone of high density (a fling there reaches 30000 px/s) a fast fling up on the stack's edit
     * sheet springs its cards back into place.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxxhdpi")
    public void fastFlingUpInTheStackSheet() throws Exception {
        StartRunner.installApps(new String[][] {{WEATHER, WEATHER + ".MainActivity", "Weather"}});
        FormServices.BUNDLES.installForm(WEATHER, "entry", WEATHER + ".FormAbility", "today", "Sunny 21", true, 2);
        FormServices.BUNDLES.installForm(WEATHER, "entry", WEATHER + ".FormAbility", "clock", "12:00", false, 2);
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        LauncherApplication app = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        app.getContentResolver().insert(favorites, row(800, 11, -100, 0, 0, 2));
        app.getContentResolver().insert(favorites, card(801, 800, "today"));
        app.getContentResolver().insert(favorites, card(802, 800, "clock"));
        HomeSettles.settle(home);
        home.getWorkspace().snapToPage(2);
        HomeUser.frames(home, 800);
        View stack = home.getWorkspace().getViewForTag(LauncherModel.getAbilityFormStacks().get(800L));
        stroke(home, HomeUser.centre(home, ((AbilityFormStackGroup) stack).getFormStackView()), 80, 12);
        FormStackEditSheet sheet = find(home.getDragLayer(), FormStackEditSheet.class);
        assertTrue(sheet != null);
        View top = sheet.getPageView().getChildAt(1);
        float placed = top.getTranslationY();
        int[] on = HomeUser.centre(home, top);
        on[1] += top.getHeight() / 3;
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, on[0], on[1]);
        for (int i = 0; i < 4; i++) {
            HomeUser.idle(4);
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, on[0], on[1] - 80 - i * 600);
        }
        HomeUser.touch(home, MotionEvent.ACTION_UP, on[0], on[1] - 1880);
        HomeUser.frames(home, 1000);
        assertTrue(find(home.getDragLayer(), FormStackEditSheet.class) == sheet);
        assertEquals(placed, top.getTranslationY(), 1f);
    }

    /**
     * The card service's ABILITY_REMOVED for Stocks, whose two cards stand in the combination 720 beside
     * Weather's card, takes them out of it at once, their rows too; the combination gives way to Weather's card, drawn.
     */
    @Test
    public void removedAppsCardsLeaveTheirCombination() throws Exception {
        String stocks = "com.example.stocks";
        StartRunner.installApps(new String[][] {{WEATHER, WEATHER + ".MainActivity", "Weather"},
            {stocks, stocks + ".MainActivity", "Stocks"}});
        FormServices.BUNDLES.installForm(WEATHER, "entry", WEATHER + ".FormAbility", "today", "Sunny 21", true, 2);
        FormServices.BUNDLES.installForm(stocks, "entry", stocks + ".FormAbility", "ticker", "UP", true, 1);
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        LauncherApplication app = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        ContentValues mix = row(720, 12, -100, 0, 0, 2);
        mix.put("spanX", 4);
        app.getContentResolver().insert(favorites, mix);
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.card(721, 720, 2, 0, 0, "today", 2));
        for (int i = 0; i < 2; i++) {
            ContentValues ticker = CombinationEditHomeTest.card(722 + i, 720, 2, 2, i, "ticker", 1);
            ticker.put("intent", ticker.getAsString("intent").replace(WEATHER, stocks));
            app.getContentResolver().insert(favorites, ticker);
        }
        HomeSettles.settle(home);
        home.getWorkspace().snapToPage(2);
        HomeUser.frames(home, 800);
        View page = home.getWorkspace().getPageAt(2);
        assertEquals(Set.of(721L, 722L, 723L), drawnCards(page, new HashSet<>()));
        FormServices.BUNDLES.uninstallForms(stocks);
        home.sendBroadcast(new Intent("common.event.ABILITY_REMOVED").putExtra("bundleName", stocks));
        assertEquals(0, (int) HomeSettles.until(home, () -> RemoveHomeTest.rows(home, "_id in (722, 723)"), 0));
        HomeUser.frames(home, 800);
        // The combination, left with Weather's card alone, gives way to it.
        assertEquals(List.of("-100", Set.of(721L)), List.of(CardMenusHomeTest.column(app, favorites, 721, "container"),
                drawnCards(page, new HashSet<>())));
    }

    /** The ids of the cards drawn under the view (shown, with a width). */
    private static Set<Long> drawnCards(View view, Set<Long> out) {
        if (view.getTag() instanceof LauncherAbilityFormInfo && view.isShown() && view.getWidth() > 0) {
            out.add(((LauncherAbilityFormInfo) view.getTag()).getId());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            drawnCards(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /**
     * C7, D1: a stack (its cards the ids after its own) on the current page: pressed on its card and
     * dragged to the free cells at (x, y) of that page or the next, beside the other stack, the stack moves whole,
     * its cards in it, over a restart; dropped on the other stack it does not join it, the other making way whole;
     * dragged to the bar it finds no Remove there (the bar hides it for a stack, DeleteDropTarget) and stays whole,
     * its cards' forms kept.
     */
    static void stackDrags(HwLauncher started, LauncherApplication app, Uri favorites, long id, long otherId, int page,
            int x, int y) throws Exception {
        int cards = RemoveHomeTest.rows(started, "container = " + id);
        int[] from = HomeUser.centre(started, stackView(started, id));
        HomeUser.longPress(started, from);
        // Free cells on the next page: the finger moved to its edge turns the page, then goes back halfway.
        CellLayout cells = (CellLayout) started.getWorkspace().getPageAt(page);
        int edge = started.getWorkspace().isLayoutRtl() ? 5 : started.getDragLayer().getWidth() - 5;
        int[] at = from;
        for (int step = 1; step <= 60 && cells != started.getWorkspace().getPageAt(started.getWorkspace().getNextPage());
                step++) {
            at = new int[] {from[0] + (edge - from[0]) * Math.min(step, 10) / 10, from[1]};
            HomeUser.touch(started, MotionEvent.ACTION_MOVE, at[0], at[1]);
            HomeUser.frames(started, 50);
        }
        int[] start = {(at[0] + from[0]) / 2, from[1]};
        HomeUser.touch(started, MotionEvent.ACTION_MOVE, start[0], start[1]);
        HomeUser.frames(started, 1000);
        HomeUser.dragTo(started, start, () -> middle(started, cells, x, y));
        HomeSettles.settle(started);
        UninstallHomeTest.back(started);
        PopupHomeTest.shot(started, "/tmp/i145-moved.png");
        List<Object> moved = List.of("-100", String.valueOf(x), String.valueOf(y), cards, List.of(true, cards, cards));
        assertEquals(moved, stackShown(started, app, favorites, page, id));
        HwLauncher home = DockHomeTest.restart(started);
        HomeSettles.settle(home);
        home.getWorkspace().snapToPage(page);
        HomeUser.frames(home, 800);
        assertEquals(moved, stackShown(home, app, favorites, page, id));
        List<Object> other = stackShown(home, app, favorites, page, otherId);
        // Held on the other stack and dropped, it does not join it: it stays a stack of its own, and the other, whole,
        // makes way for it.
        HomeUser.drag(home, stackView(home, id), HomeUser.centre(home, stackView(home, otherId)));
        HomeSettles.settle(home);
        UninstallHomeTest.back(home);
        List<Object> kept = stackShown(home, app, favorites, page, id);
        List<Object> made = stackShown(home, app, favorites, page, otherId);
        assertEquals(List.of("-100", cards, List.of(true, cards, cards), other.get(0), other.get(3), other.get(4)),
                List.of(kept.get(0), kept.get(3), kept.get(4), made.get(0), made.get(3), made.get(4)));
        UninstallHomeTest.dragToDelete(home, stackView(home, id), "stack");
        HomeSettles.settle(home);
        UninstallHomeTest.back(home);
        kept = stackShown(home, app, favorites, page, id);
        assertEquals(List.of("-100", cards, List.of(true, cards, cards)), List.of(kept.get(0), kept.get(3), kept.get(4)));
        for (ItemInfo card : ((FormStackInfo) stackView(home, id).getTag()).getFormList()) {
            assertTrue(FormServices.FORMS.getForms().containsKey(((LauncherAbilityFormInfo) card).getFormId()));
        }
        assertEquals("no drag view left", 0, UninstallHomeTest.dragViews(home));
    }

    private static View stackView(HwLauncher home, long id) {
        return home.getWorkspace().getViewForTag(LauncherModel.getAbilityFormStacks().get(id));
    }

    /**
     * The stack's row (container, cell), its cards' rows, and its view: drawn over its row's cells on the page, its
     * cards' views and its model's cards.
     */
    private static List<Object> stackShown(HwLauncher home, LauncherApplication app, Uri favorites, int page, long id) {
        AbilityFormStackGroup stack = (AbilityFormStackGroup) stackView(home, id);
        int[] at = HomeUser.inDragLayer(home, stack, new int[2]);
        int[] cells = middle(home, (CellLayout) home.getWorkspace().getPageAt(page),
                Integer.parseInt(CardMenusHomeTest.column(app, favorites, id, "cellX")),
                Integer.parseInt(CardMenusHomeTest.column(app, favorites, id, "cellY")));
        boolean drawnThere = stack.getParent().getParent() == home.getWorkspace().getPageAt(page)
                && new android.graphics.Rect(at[0], at[1], at[0] + stack.getWidth(), at[1] + stack.getHeight())
                        .contains(cells[0], cells[1]);
        return List.of(CardMenusHomeTest.column(app, favorites, id, "container"),
                CardMenusHomeTest.column(app, favorites, id, "cellX"), CardMenusHomeTest.column(app, favorites, id, "cellY"),
                RemoveHomeTest.rows(home, "container = " + id), List.of(drawnThere,
                        stack.getFormStackView().getChildCount(), ((FormStackInfo) stack.getTag()).getFormList().size()));
    }

    /** The middle of the 2x2 cells from (x, y) where they show now. */
    private static int[] middle(HwLauncher home, CellLayout page, int x, int y) {
        int[] topLeft = HomeUser.cellShown(home, page, x, y);
        int[] bottomRight = HomeUser.cellShown(home, page, x + 1, y + 1);
        return new int[] {(topLeft[0] + bottomRight[0]) / 2, (topLeft[1] + bottomRight[1]) / 2};
    }
}
