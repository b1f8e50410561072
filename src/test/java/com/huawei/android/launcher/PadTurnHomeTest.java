package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * H1, P1, E1, E2, F1, C8 on a tablet turned: PadHomeTest's screen started in portrait, the productivity dock off,
 * rotation on as the tablet's customisation sets it, then turned to landscape as the system turns it.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(qualifiers = "w800dp-h1280dp-port-xhdpi", application = LauncherApplication.class,
        shadows = {HomeUser.Shortcuts.class, FormServices.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PadTurnHomeTest {
    /**
     * H1/P1: the tablet (rotation on, as its customisation sets it) started in portrait and turned to landscape: each
     * icon of page 1 has room for its label under its icon, and a long press at the middle of Gallery's cell opens
     * Gallery's menu.
     */
    @Test
    public void turnedTabletDrawsLabels() throws Exception {
        HwLauncher home = turningTablet();
        turn(home, "w1280dp-h800dp-land-xhdpi");
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        ViewGroup items = page.getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i) instanceof BubbleTextView) {
                BubbleTextView icon = (BubbleTextView) items.getChildAt(i);
                assertTrue(icon.getText() + "'s label at y " + icon.getCompoundPaddingTop() + " in " + icon.getHeight(),
                        icon.getCompoundPaddingTop() + icon.getLineHeight() <= icon.getHeight());
            }
        }
        PopupHomeTest.shot(home, "/tmp/i118-turned.png");
        View gallery = HomeUser.icon(home, "Gallery");
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) gallery.getLayoutParams();
        int[] at = HomeUser.cellShown(home, page, lp.cellX, lp.cellY);
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(1000);
        com.huawei.android.launcher.popup.PopupContainerWithArrow popup =
                com.huawei.android.launcher.popup.PopupContainerWithArrow.getOpen(home);
        assertTrue("a menu", popup != null && popup.isShown());
        View pressed = ReflectionHelpers.getField(popup, "mOriginalIcon");
        assertEquals(gallery, pressed);
        // Turned back: its label has room again.
        turn(home, "w800dp-h1280dp-port-xhdpi");
        assertTrue(gallery.getHeight() >= ((BubbleTextView) gallery).getCompoundPaddingTop()
                + ((BubbleTextView) gallery).getLineHeight());
    }

    /**
     * E1, E2: the tablet started in portrait on page 2, turned to landscape and back, shows page 2 whole; in edit mode
     * the plus page made a page and the home turned: the new page and its remove button in the window, and a
     * tap on it takes the page away.
     */
    @Test
    public void turnedTabletShowsItsPage() {
        HwLauncher home = turningTablet();
        Workspace pages = home.getWorkspace();
        HomeUser.swipe(home, 1200, 400, pages.getHeight() * 3 / 4);
        assertEquals(1, pages.getCurrentPage());
        StringBuilder shown = new StringBuilder();
        for (String qualifiers : new String[] {"w1280dp-h800dp-land-xhdpi", "w800dp-h1280dp-port-xhdpi"}) {
            turn(home, qualifiers);
            int[] page = com.huawei.android.launcher.foldable.FoldHomeTest.shownAt(home, pages.getPageAt(1));
            int[] email = com.huawei.android.launcher.foldable.FoldHomeTest.shownAt(home, HomeUser.icon(home, "Email"));
            shown.append(page[0]).append('-').append(page[1]).append(email[0] >= 0 && email[1] <= page[1] ? " Email in, " : " Email out, ");
        }
        assertEquals("0-2560 Email in, 0-1600 Email in, ", shown.toString());

        HomeUser.editModeByLongPress(home);
        int normal = pages.getNormalScreenCount();
        CellLayout plus = (CellLayout) pages.getChildAt(pages.getChildCount() - 1);
        for (int i = 0; i < 6 && pages.getCurrentPage() < pages.indexOfChild(plus); i++) {
            HomeUser.swipe(home, 1200, 400, pages.getHeight() / 2);
        }
        CardPickerHomeTest.tap(home, plus);
        HomeUser.frames(home, 1000);
        assertEquals(normal + 1, pages.getNormalScreenCount());
        turn(home, "w1280dp-h800dp-land-xhdpi");
        int[] at = com.huawei.android.launcher.foldable.FoldHomeTest.shownAt(home, plus);
        int[] minus = com.huawei.android.launcher.foldable.FoldHomeTest.shownAt(home, plus.getCellMinus());
        assertTrue(at[0] + "-" + at[1] + " " + minus[0] + "-" + minus[1],
                at[0] >= 0 && at[1] <= 2560 && minus[0] >= 0 && minus[1] <= 2560);
        CardPickerHomeTest.tap(home, plus.getCellMinus());
        HomeUser.frames(home, 1000);
        assertEquals(normal, pages.getNormalScreenCount());
        assertEquals(-1, pages.indexOfChild(plus));
        turn(home, "w800dp-h1280dp-port-xhdpi");
    }

    /** The tablet turned as the system turns it: the qualifiers, the display, the configuration, the window's size. */
    static void turn(HwLauncher home, String qualifiers) {
        org.robolectric.RuntimeEnvironment.setQualifiers(qualifiers);
        org.robolectric.shadows.ShadowDisplayManager.changeDisplay(0, qualifiers);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.content.res.Configuration config = new android.content.res.Configuration(
                org.robolectric.RuntimeEnvironment.getApplication().getResources().getConfiguration());
        home.getResources().updateConfiguration(config,
                org.robolectric.RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        home.onConfigurationChanged(config);
        ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(
                home.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
        HomeUser.frames(home, 500);
        HomeSettles.settle(home);
    }

    /**
     * F1: the tablet (rotation on) started in portrait, Tools expanded to a card, then turned to landscape:
     * the card's pages lie in the card with its title "Tools" under them.
     */
    @Test
    public void cardFolderTurned() throws Exception {
        HwLauncher home = turningTablet();
        View tools = HomeUser.icon(home, "Tools");
        CardMenusHomeTest.tapMenu(home, tools, new int[] {tools.getWidth() / 2, tools.getHeight() / 2}, "Expand to card");
        HomeUser.frames(home, 1000);
        HomeSettles.settle(home);
        turn(home, "w1280dp-h800dp-land-xhdpi");
        PopupHomeTest.shot(home, "/tmp/i118-card.png");
        View card = HomeUser.icon(home, "Tools");
        View cardPages = card.findViewById(R.id.CardFolderWorkspace);
        android.widget.TextView cardTitle = card.findViewById(R.id.folder_icon_name);
        int[] pagesAt = HomeUser.inDragLayer(home, cardPages, new int[] {0, cardPages.getHeight()});
        int[] titleAt = HomeUser.inDragLayer(home, cardTitle, new int[] {0, 0});
        int[] cardAt = HomeUser.inDragLayer(home, card, new int[] {0, card.getHeight()});
        assertTrue("the card's pages end at y " + pagesAt[1] + ", its title from " + titleAt[1] + " to "
                + (titleAt[1] + cardTitle.getHeight()) + ", the card at " + cardAt[1], cardTitle.isShown()
                && "Tools".contentEquals(cardTitle.getText()) && pagesAt[1] <= titleAt[1]
                && cardTitle.getHeight() >= cardTitle.getLineHeight()
                && titleAt[1] + cardTitle.getHeight() <= cardAt[1]);
        turn(home, "w800dp-h1280dp-port-xhdpi");
    }

    /**
     * C8: the tablet started in portrait with a 4x2 combination "Weather" of two cards on page 1, turned
     * to landscape: its content fills its group over a drawn title.
     */
    @Test
    public void combinationTurned() throws Exception {
        String weather = "com.example.weather";
        StartRunner.installApps(new String[][] {{weather, weather + ".MainActivity", "Weather"}});
        FormServices.BUNDLES.installForm(weather, "entry", weather + ".FormAbility", "today", "Sunny 21", true, 2);
        FormServices.BUNDLES.installForm(weather, "entry", weather + ".FormAbility", "clock", "12:00", false, 1);
        HwLauncher home = turningTablet();
        LauncherApplication app = (LauncherApplication) home.getApplication();
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        android.content.ContentValues group = CombinationEditHomeTest.row(770, 12, -100, 0);
        group.put("screen", 0);
        group.put("cellY", 2);
        group.put("spanX", 4);
        group.put("title", "Weather");
        app.getContentResolver().insert(favorites, group);
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.card(771, 770, 0, 0, 0, "today", 2));
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.card(772, 770, 0, 2, 0, "clock", 1));
        HomeSettles.settle(home);
        turn(home, "w1280dp-h800dp-land-xhdpi");
        PopupHomeTest.shot(home, "/tmp/i118-combination.png");
        com.huawei.android.launcher.abilityform.view.FormCombinationGroupView weatherGroup =
                LauncherModel.getFormCombinations().get(770L).getGroupView();
        View content = weatherGroup.findViewById(R.id.form_combination_celllayout);
        android.widget.TextView title = weatherGroup.getTitleView();
        int contentEnd = HomeUser.inDragLayer(home, content, new int[] {0, content.getHeight()})[1];
        int groupEnd = HomeUser.inDragLayer(home, weatherGroup, new int[] {0, weatherGroup.getHeight()})[1];
        assertTrue("content " + content.getWidth() + "x" + content.getHeight() + " in " + weatherGroup.getWidth() + "x"
                + weatherGroup.getHeight() + ", title " + title.getHeight() + " px", title.isShown()
                && title.getHeight() >= title.getLineHeight() && content.getWidth() > weatherGroup.getWidth() * 3 / 4
                && contentEnd <= groupEnd);
        // Turned back: whole again.
        turn(home, "w800dp-h1280dp-port-xhdpi");
        assertTrue(title.getHeight() >= title.getLineHeight() && content.getWidth() <= weatherGroup.getWidth());
    }

    /**
     * C8: the smaller tablet (its icons smaller upright than in landscape) started upright with a
     * combination of two switches on page 1, turned to landscape and back: both tiles drawn in it each time.
     */
    @Test
    @Config(qualifiers = "w600dp-h960dp-port-xhdpi")
    public void switchesTurned() throws Exception {
        HwLauncher home = turningTablet();
        LauncherApplication app = (LauncherApplication) home.getApplication();
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        android.content.ContentValues group = CombinationEditHomeTest.row(780, 12, -100, 0);
        group.put("screen", 0);
        group.put("cellY", 2);
        group.put("title", "Switches");
        app.getContentResolver().insert(favorites, group);
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.toggle(781, 780, 0, 0, 0));
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.toggle(782, 780, 0, 1, 1));
        HomeSettles.settle(home);
        StringBuilder drawn = new StringBuilder();
        for (String qualifiers : new String[] {"w960dp-h600dp-land-xhdpi", "w600dp-h960dp-port-xhdpi"}) {
            turn(home, qualifiers);
            View combination = LauncherModel.getFormCombinations().get(780L).getGroupView();
            int[] groupAt = HomeUser.inDragLayer(home, combination, new int[] {0, 0});
            for (long tile : new long[] {781, 782}) {
                BubbleTextView view = (BubbleTextView) CombinationEditHomeTest.child(tile);
                int[] at = HomeUser.inDragLayer(home, view, new int[] {0, 0});
                drawn.append(view.isShown() && view.getIcon() != null && at[0] >= groupAt[0]
                        && at[0] + view.getWidth() <= groupAt[0] + combination.getWidth() ? "drawn " : "not drawn ");
            }
        }
        PopupHomeTest.shot(home, "/tmp/i169-switches.png");
        assertEquals("drawn drawn drawn drawn ", drawn.toString());
    }

    /**
     * C1, C2: the tablet started upright with PadCardsHomeTest.placeCards' stack, lone 2x2 card and combination, turned to
     * landscape: each whole over its title and its menu at a long press on its lower part.
     */
    @Test
    public void cardsTurned() throws Exception {
        HwLauncher home = PadCardsHomeTest.weatherHome();
        PadCardsHomeTest.placeCards(home);
        turn(home, "w1280dp-h800dp-land-xhdpi");
        assertEquals("700 whole, card's menu; 730 whole, card's menu; 720 whole, combination's menu, framed; ",
                PadCardsHomeTest.wholeCards(home));
        turn(home, "w800dp-h1280dp-port-xhdpi");
    }

    /**
     * C1: the tablet started upright, turned to landscape: each app's swipe-up card on pages 1 and 2 opens
     * on its icon, whole in the window; the same
     * after the system starts the home again in landscape, and turned back upright. The w600dp tablet turned to
     * w960dp, right to left, in swipeUpCardsTurnedRtl.
     */
    @Test
    public void swipeUpCardsTurned() throws Exception {
        swipeUpCardsTurned("w1280dp-h800dp-land-xhdpi", "w800dp-h1280dp-port-xhdpi");
    }

    @Test
    @Config(qualifiers = "ar-rEG-ldrtl-w600dp-h960dp-port-xhdpi")
    public void swipeUpCardsTurnedRtl() throws Exception {
        swipeUpCardsTurned("ar-rEG-ldrtl-w960dp-h600dp-land-xhdpi", "ar-rEG-ldrtl-w600dp-h960dp-port-xhdpi");
    }

    /** The tablet started upright with swipeUpHome's cards, turned to landscape, restarted, turned back: its apps swiped up on each time. */
    private static void swipeUpCardsTurned(String landscape, String upright) throws Exception {
        HwLauncher home = PadCardsHomeTest.swipeUpHome();
        turn(home, landscape);
        String seen = PadCardsHomeTest.swipeUpCards(home);
        home = DockHomeTest.restart(home);
        seen += "restarted: " + PadCardsHomeTest.swipeUpCards(home);
        turn(home, upright);
        seen += "turned back: " + PadCardsHomeTest.swipeUpCards(home);
        PadCardsHomeTest.forgetSwipeUpCards();
        assertEquals(PadCardsHomeTest.ON_ICONS + "restarted: " + PadCardsHomeTest.ON_ICONS + "turned back: "
                + PadCardsHomeTest.ON_ICONS, seen);
    }

    /**
     * D2: the tablet held upright with the productivity dock off (the first commit's dock, its cell layout
     * filling the dock), PadHomeTest's dock steps: the same folders. The pictures whole in their cells where the folder
     * centre is taken.
     */
    @Test
    public void foldersInTheDockWithoutTheProductivityDock() throws Exception {
        PadHomeTest.tabletsDockAsSet(List.of("Folder 2", "Folder 1", "Messaging", "Music"), "/tmp/dockfolder-pad-off.png");
    }

    /** The same in Arabic, right to left. */
    @Test
    @Config(qualifiers = "ar-rEG-ldrtl-w800dp-h1280dp-port-xhdpi")
    public void foldersInTheDockWithoutTheProductivityDockRightToLeft() throws Exception {
        PadHomeTest.tabletsDockAsSet(List.of("Folder \u0662", "Folder \u0661", "Messaging", "Music"),
                "/tmp/dockfolder-pad-off-rtl.png");
    }

    /**
     * C8: the tablet started in landscape with a combination of a card and two switches on page 1, turned
     * upright, started again there, turned back: each time a tap on each switch turns the ringer to its next mode
     * (normal 2, vibrate 1, silent 0); in edit mode a tap changes nothing.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-xhdpi", shadows = Ringer.class)
    public void switchTapsTurned() throws Exception {
        switchTaps("w800dp-h1280dp-port-xhdpi", "w1280dp-h800dp-land-xhdpi");
    }

    /** switchTaps' steps: turned upright, started again, turned to landscape, then in edit mode. */
    private static void switchTaps(String upright, String landscape) throws Exception {
        com.huawei.android.launcher.foldable.FoldHomeTest.newProcess();
        // (Host gap: the switches' tools, one a process, of the class's earlier test hold that test's audio manager.)
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(
                com.huawei.android.launcher.abilityform.utils.SystemSwitchUtilsManager.class, "SWITCH_UTIL_MAP")).clear();
        String weather = "com.example.weather";
        StartRunner.installApps(new String[][] {{weather, weather + ".MainActivity", "Weather"}});
        FormServices.BUNDLES.installForm(weather, "entry", weather + ".FormAbility", "today", "Sunny 21", true, 2);
        HwLauncher home = turningTablet();
        LauncherApplication app = (LauncherApplication) home.getApplication();
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        android.content.ContentValues group = CombinationEditHomeTest.row(790, 12, -100, 0);
        group.put("screen", 0);
        group.put("cellY", 2);
        group.put("spanX", 4);
        app.getContentResolver().insert(favorites, group);
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.card(791, 790, 0, 0, 0, "today", 2));
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.toggle(792, 790, 0, 2, 0));
        app.getContentResolver().insert(favorites, CombinationEditHomeTest.toggle(793, 790, 0, 3, 1));
        HomeSettles.settle(home);
        android.media.AudioManager audio = app.getSystemService(android.media.AudioManager.class);
        StringBuilder modes = new StringBuilder();
        for (String step : new String[] {upright, "again", landscape, "edit"}) {
            if (step.equals("again")) {
                home = DockHomeTest.restart(home);
                HomeSettles.settle(home);
            } else if (step.equals("edit")) {
                int[] free = HomeUser.cellShown(home, (CellLayout) home.getWorkspace().getPageAt(0), 3, 1);
                HomeUser.longPress(home, free);
                HomeUser.touch(home, MotionEvent.ACTION_UP, free[0], free[1]);
                HomeSettles.settle(home);
            } else {
                turn(home, step);
            }
            for (long tile : step.equals("edit") ? new long[] {792} : new long[] {792, 793}) {
                BubbleTextView view = (BubbleTextView) CombinationEditHomeTest.child(tile);
                assertTrue(step, view.isShown() && view.getIcon() != null);
                CardPickerHomeTest.tap(home, view);
                HomeUser.frames(home, 300);
                modes.append(audio.getRingerMode());
            }
            modes.append(' ');
        }
        assertTrue(home.isInEditMode());
        home.onBackPressed();
        assertEquals("10 21 02 2 ", modes.toString());
    }

    /**
     * The audio service's ringer mode (host gap: Robolectric's audio manager keeps the public mode only, its internal
     * mode, which the system's switches read and set, is a service call answering 0): one mode, and a change written
     * to the global setting, as the system writes it.
     */
    @org.robolectric.annotation.Implements(android.media.AudioManager.class)
    public static class Ringer extends org.robolectric.shadows.ShadowAudioManager {
        @org.robolectric.annotation.Implementation
        protected int getRingerModeInternal() {
            return getRingerMode();
        }

        @org.robolectric.annotation.Implementation
        protected void setRingerModeInternal(int mode) {
            setRingerMode(mode);
            android.provider.Settings.Global.putInt(org.robolectric.RuntimeEnvironment.getApplication()
                    .getContentResolver(), "mode_ringer", mode);
        }
    }

    /** The tablet with rotation on (its customisation) started in the test's orientation and settled. */
    private static HwLauncher turningTablet() {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        ShadowSystemProperties.override("launcher.cust.cfg_dirs",
                StartRunner.customisationFolder("/tablet/xml/hw_launcher_default_config.xml"));
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        return home;
    }

}
