package com.huawei.android.launcher.foldable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import com.huawei.android.content.res.ConfigurationEx;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FloatingPanelLandHomeTest;
import com.huawei.android.launcher.FolderAddAppsHomeTest;
import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.quickstep.HostTasks;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.foldable.animation.FoldAnimationManager;
import com.huawei.android.launcher.foldable.animation.InwardFoldAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;

/**
 * G9: an inward foldable, folded, is unfolded and folded again: each change relays the grid out
 * with the fold animation, played at the screen's thaw or, unreported, after its fallback; a change of the configuration that the fold did not mark keeps the
 * system's animation. The pages, the folders and the dock take the new state's cells (G9); the dock
 * is tall enough for its icons (D10).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w360dp-h780dp-xhdpi",
        shadows = {HomeUser.Shortcuts.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoldHomeTest {
    @Test
    public void foldingRelaysTheGridOutWithTheFoldAnimation() {
        // Inward: main screen 720 x 1560 px, no folding part, unfolded 1440 x 1560 px; folded now.
        newProcess();
        ShadowSystemProperties.override("ro.config.hw_fold_disp", "1560,0,720,1560,1440,1560");
        android.os.Trace.setAppTracingAllowed(false);
        HwFoldScreenManagerEx.setDisplayMode(2);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        String[][] tools = FloatingPanelLandHomeTest.tools(5);
        StartRunner.installApps(tools);
        HwLauncher home = StartRunner.startHome();
        FoldAnimationManager fold = FoldAnimationManager.getInstance();
        assertTrue(fold.getBaseFoldAnim() instanceof InwardFoldAnimation);
        int foldedCell = home.getDeviceProfile().getCellWidthPx();
        assertEquals(720, home.getDeviceProfile().getWidthPx());
        // D4: Tools opened and closed folded, before the unfold; F1: Tool 01-05 added by its picker.
        com.huawei.android.launcher.FolderAdd picker = FolderAddAppsHomeTest.openAddDialog(home);
        for (String[] tool : tools) {
            FolderAddAppsHomeTest.tap(picker, tool[2]);
        }
        FolderAddAppsHomeTest.confirm(home);
        assertEquals(8, home.getWorkspace().getOpenFolder().getItemCount());
        back(home);
        assertEquals(null, home.getWorkspace().getOpenFolder());
        // Tools' icon draws its eight apps' pictures three a row, 3 x 3, at the phone's 31 px. The size within a
        // pixel of the phone's, as a raster may round an edge.
        assertPreviews(home);

        // Unfolded, the change marked with the fold flag: the grid is laid out for the full screen,
        // hidden until the fold animation plays it in (the screen's thaw is not reported here: the
        // animation's own 2 s fallback plays it).
        ConfigurationEx.setExtFlag(4);
        change(home, 1, "w720dp-h780dp-xhdpi");
        assertEquals(1440, home.getDeviceProfile().getWidthPx());
        assertTrue(home.getDeviceProfile().getCellWidthPx() > foldedCell);
        assertTrue(fold.isCustomFoldAnimation() && fold.isFoldAnimationReady());
        assertEquals(View.INVISIBLE, home.getDragLayer().getVisibility());
        HostTasks.settleUntil(() -> home.getDragLayer().getVisibility() == View.VISIBLE);
        assertFalse(fold.isCustomFoldAnimation() || fold.isFoldAnimationReady());
        assertEquals(View.VISIBLE, home.getDragLayer().getVisibility());
        // The pages and the dock take the full screen's cells: Tools, the 4th column, in the window.
        assertGrid(home, 1440);
        assertPreviews(home);
        HomeUser.tapInWindow(HomeUser.icon(home, "Tools"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Tools, built and opened folded, opens with the full screen's 5 columns, whole in the window.
        CellLayout folderOpen = (CellLayout) home.getWorkspace().getOpenFolder().getFolderWorkspace().getChildAt(0);
        assertEquals(5, folderOpen.getCountX());
        HomeUser.frames(home, 500);
        int[] shown = shownAt(home, home.getWorkspace().getOpenFolder());
        assertEquals("0-1440", shown[0] + "-" + shown[1]);
        // F1: Tools' eight apps lie in the folder's own cells (200 px), each icon whole in the window; a tap on
        // Tool 02 starts it.
        for (int i = 0; i < folderOpen.getShortcutsAndWidgets().getChildCount(); i++) {
            BubbleTextView app = (BubbleTextView) folderOpen.getShortcutsAndWidgets().getChildAt(i);
            int iconLeft = shownAt(home, app)[0] + (app.getWidth() - app.getIconSize()) / 2;
            assertTrue(app.getText() + " icon at " + iconLeft, iconLeft >= 0 && iconLeft + app.getIconSize() <= 1440);
        }
        HomeUser.tapInWindow(folderOpen.getChildAt(4, 0));
        assertEquals("com.example.tool02", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());

        // Folded again: the same, back to the main screen's grid; this time the fold service
        // reports the screen's thaw, and the animation plays at once (its fallback is dropped).
        change(home, 2, "w360dp-h780dp-xhdpi");
        assertEquals(foldedCell, home.getDeviceProfile().getCellWidthPx());
        assertTrue(fold.isCustomFoldAnimation() && fold.isFoldAnimationReady());
        HwFoldScreenManagerEx.reportExtraState(1);
        assertFalse(fold.isCustomFoldAnimation());
        HostTasks.settleUntil(() -> home.getDragLayer().getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.getDragLayer().getVisibility());
        // The open folder takes the main screen's 4 columns of its cells, inside the window.
        CellLayout folderPage = (CellLayout) home.getWorkspace().getOpenFolder().getFolderWorkspace().getChildAt(0);
        assertEquals(4, folderPage.getCountX());
        assertEquals(foldedCell, folderPage.getCellWidth());
        assertGrid(home, 720);

        // A change the framework did not mark as a fold's keeps the system's animation: the new
        // grid shows at once.
        ConfigurationEx.setExtFlag(0);
        change(home, 1, "w720dp-h780dp-xhdpi");
        assertNotEquals(foldedCell, home.getDeviceProfile().getCellWidthPx());
        assertFalse(fold.isCustomFoldAnimation() || fold.isFoldAnimationReady());
        assertEquals(View.VISIBLE, home.getDragLayer().getVisibility());
    }

    /**
     * G9, E1, E2: folded on page 2, the unfold and the fold show page 2 whole; in edit mode on page 3 (empty,
     * its remove button shown) the same, and its remove button, tapped after the fold, takes the page away.
     */
    @Test
    public void foldOnAnotherPageShowsThatPage() {
        newProcess();
        ShadowSystemProperties.override("ro.config.hw_fold_disp", "1560,0,720,1560,1440,1560");
        HwFoldScreenManagerEx.setDisplayMode(2);
        ConfigurationEx.setExtFlag(4);
        HwLauncher home = HomeUser.start();
        com.huawei.android.launcher.Workspace pages = home.getWorkspace();
        int y = pages.getHeight() * 3 / 4;
        HomeUser.swipe(home, 540, 180, y);
        assertEquals(1, pages.getCurrentPage());
        StringBuilder shown = new StringBuilder();
        for (int mode : new int[] {1, 2}) {
            change(home, mode, mode == 1 ? "w720dp-h780dp-xhdpi" : "w360dp-h780dp-xhdpi");
            HostTasks.settleUntil(() -> home.getDragLayer().getVisibility() == View.VISIBLE);
            HomeUser.frames(home, 500);
            int[] page = shownAt(home, pages.getPageAt(1));
            int[] email = shownAt(home, HomeUser.icon(home, "Email"));
            shown.append(page[0]).append('-').append(page[1]).append(email[0] >= 0 && email[1] <= page[1] ? " Email in, " : " Email out, ");
        }
        assertEquals("0-1440 Email in, 0-720 Email in, ", shown.toString());

        // Edit mode on page 3 (empty, so its remove button shows), unfolded and folded again.
        HomeUser.swipe(home, 540, 180, y);
        HomeUser.editModeByLongPress(home);
        assertTrue(home.isInEditMode());
        CellLayout third = (CellLayout) pages.getPageAt(pages.getCurrentPage());
        assertEquals(0, third.getShortcutsAndWidgets().getChildCount());
        assertEquals(View.VISIBLE, third.getCellMinus().getVisibility());
        int count = pages.getNormalScreenCount();
        shown.setLength(0);
        for (int mode : new int[] {1, 2}) {
            int width = mode == 1 ? 1440 : 720;
            change(home, mode, mode == 1 ? "w720dp-h780dp-xhdpi" : "w360dp-h780dp-xhdpi");
            HostTasks.settleUntil(() -> home.getDragLayer().getVisibility() == View.VISIBLE);
            HomeUser.frames(home, 500);
            int[] at = shownAt(home, third);
            int[] minus = shownAt(home, third.getCellMinus());
            shown.append(at[0] > 0 && at[1] < width && minus[0] >= 0 && minus[1] <= width ? "in" : "out " + at[0] + "-" + at[1] + " " + minus[0] + "-" + minus[1]).append(", ");
        }
        assertEquals("in, in, ", shown.toString());
        int[] tap = HomeUser.centre(home, third.getCellMinus());
        HomeUser.touch(home, android.view.MotionEvent.ACTION_DOWN, tap[0], tap[1]);
        HomeUser.touch(home, android.view.MotionEvent.ACTION_UP, tap[0], tap[1]);
        HomeUser.frames(home, 1000);
        assertEquals(count - 1, pages.getNormalScreenCount());
        assertEquals(-1, pages.indexOfChild(third));
    }

    /**
     * D10: folded, Camera lifted at Messaging's left edge makes four dock apps; Settings held there
     * opens a fifth cell with Messaging inside the window; the same unfolded; folded again, Music
     * lifted there lands before Messaging.
     */
    @Test
    public void dockTakesAFifthAppHeldOverIt() {
        newProcess();
        ShadowSystemProperties.override("ro.config.hw_fold_disp", "1560,0,720,1560,1440,1560");
        HwFoldScreenManagerEx.setDisplayMode(2);
        ConfigurationEx.setExtFlag(4);
        HwLauncher home = HomeUser.start();
        StringBuilder seen = new StringBuilder();
        for (String[] step : new String[][] {{"Camera", "lift"}, {"Settings", "back"}, {"Settings", "back", "unfolded"},
                {"Music", "lift", "folded"}}) {
            if (step.length > 2) {
                change(home, step[2].equals("unfolded") ? 1 : 2, step[2].equals("unfolded") ? "w720dp-h780dp-xhdpi" : "w360dp-h780dp-xhdpi");
                HostTasks.settleUntil(() -> home.getDragLayer().getVisibility() == View.VISIBLE);
            }
            holdAtMessaging(home, step[0], step[1].equals("lift"));
            seen.append(mHeld).append(" / ").append(dock(home, home.getDragLayer().getWidth())).append(", ");
        }
        assertEquals("Phone Contacts Messaging / Phone Contacts Camera Messaging, "
                + "Phone Contacts Camera Messaging / Phone Contacts Camera Messaging, "
                + "Phone Contacts Camera Messaging / Phone Contacts Camera Messaging, "
                + "Phone Contacts Camera Messaging / Phone Contacts Camera Music Messaging, ", seen.toString());
    }

    /**
     * D10, D2: the fold started unfolded: the dock's icons are drawn whole, a tap on Contacts opens it, Settings held
     * on Contacts' picture, a third of it above the centre, makes a folder; folded, the dock the same, Camera held so
     * on Messaging makes a folder, Music held three quarters
     * above Phone goes in beside it, a tap on the first folder opens it.
     */
    @Test
    @Config(qualifiers = "w720dp-h780dp-xhdpi")
    public void dockOfAFoldStartedUnfolded() {
        newProcess();
        ShadowSystemProperties.override("ro.config.hw_fold_disp", "1560,0,720,1560,1440,1560");
        HwFoldScreenManagerEx.setDisplayMode(1);
        HwLauncher home = HomeUser.start();
        com.huawei.android.launcher.HomeSettles.settle(home);
        assertEquals("Phone Contacts Messaging", dock(home, 1440));
        HomeUser.tapInWindow(dockIcon(home.getHotseat().getLayout(), "Contacts"));
        assertEquals("com.android.contacts", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
        heldAbove(home, "Settings", "Contacts", 1 / 3f);
        assertEquals("Phone Folder 1 Messaging", dock(home, 1440));
        change(home, 2, "w360dp-h780dp-xhdpi");
        HostTasks.settleUntil(() -> home.getDragLayer().getVisibility() == View.VISIBLE);
        HomeUser.frames(home, 500);
        assertEquals("Phone Folder 1 Messaging", dock(home, 720));
        heldAbove(home, "Camera", "Messaging", 1 / 3f);
        assertEquals("Phone Folder 1 Folder 2", dock(home, 720));
        heldAbove(home, "Music", "Phone", 3 / 4f);
        assertEquals("Phone Music Folder 1 Folder 2", dock(home, 720));
        HomeUser.tapInWindow(dockIcon(home.getHotseat().getLayout(), "Folder 1"));
        HomeUser.frames(home, 1000);
        assertEquals(2, home.getWorkspace().getOpenFolder().getItemCount());
    }

    /** The page's app long-pressed and held on the dock icon's picture, that share of it above its centre, and lifted. */
    static void heldAbove(HwLauncher home, String title, String onDock, float share) {
        int[] from = HomeUser.centre(home, HomeUser.icon(home, title));
        HomeUser.longPress(home, from);
        int above = (int) (((BubbleTextView) dockIcon(home.getHotseat().getLayout(), onDock)).getIconSize() * share);
        com.huawei.android.launcher.PadHomeTest.heldOnTheIcon(home, from, onDock, -above);
    }

    /**
     * A page app long-pressed and held at the left edge of the dock's Messaging; lifted there, or moved back to
     * its place on the page and lifted there. While held, the dock's apps drawn whole in the window are noted.
     */
    private void holdAtMessaging(HwLauncher home, String title, boolean lift) {
        CellLayout dock = home.getHotseat().getLayout();
        View messaging = dockIcon(dock, "Messaging");
        int[] from = HomeUser.centre(home, HomeUser.icon(home, title));
        int[] edge = HomeUser.centre(home, messaging);
        edge[0] -= messaging.getWidth() / 2;
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, edge, 600);
        mHeld = dock(home, home.getDragLayer().getWidth());
        if (!lift) {
            HomeUser.moveAndHold(home, edge, from, 600);
        }
        int[] to = lift ? edge : from;
        HomeUser.touch(home, android.view.MotionEvent.ACTION_UP, to[0], to[1]);
        HomeUser.frames(home, 1500);
        HostTasks.settleUntil(() -> !home.getWorkspace().isSwitchingState());
    }

    private String mHeld;

    /** The dock's apps (by cell) drawn whole in the window of this width, each as tall as its picture. */
    static String dock(HwLauncher home, int width) {
        CellLayout dock = home.getHotseat().getLayout();
        java.util.TreeMap<Integer, String> byCell = new java.util.TreeMap<>();
        for (int i = 0; i < dock.getShortcutsAndWidgets().getChildCount(); i++) {
            View icon = dock.getShortcutsAndWidgets().getChildAt(i);
            int[] at = shownAt(home, icon);
            android.graphics.Rect shown = new android.graphics.Rect();
            icon.getGlobalVisibleRect(shown);
            int picture = icon instanceof BubbleTextView ? icon.getPaddingTop() + ((BubbleTextView) icon).getIconSize() : 0;
            if (icon.isShown() && at[0] >= 0 && at[1] <= width && shown.height() >= picture) {
                byCell.put(at[0], String.valueOf(((com.huawei.android.launcher.ItemInfo) icon.getTag()).getTitle()));
            }
        }
        return String.join(" ", byCell.values());
    }

    private static View dockIcon(CellLayout dock, String title) {
        for (int i = 0; i < dock.getShortcutsAndWidgets().getChildCount(); i++) {
            View icon = dock.getShortcutsAndWidgets().getChildAt(i);
            if (title.equals(String.valueOf(((com.huawei.android.launcher.ItemInfo) icon.getTag()).getTitle()))) {
                return icon;
            }
        }
        throw new AssertionError("no dock icon " + title);
    }

    /**
     * The app pictures a folder icon draws on its plate (the plate grey, the pictures blue): their columns x rows and
     * their size, each picture's drawn span in px (min-max where they differ by more than 2 px).
     */
    private static void assertPreviews(HwLauncher home) {
        String drawn = previews(HomeUser.icon(home, "Tools"));
        assertTrue(drawn, drawn.matches("3 x 3 pictures of 3[0-2] px"));
    }

    static String previews(View icon) {
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(icon.getWidth(), icon.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        icon.draw(new android.graphics.Canvas(drawn));
        boolean[][] blue = {new boolean[drawn.getWidth()], new boolean[drawn.getHeight()]};
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                int c = drawn.getPixel(x, y);
                if (android.graphics.Color.alpha(c) == 255 && android.graphics.Color.blue(c) - android.graphics.Color.red(c) > 40) {
                    blue[0][x] = true;
                    blue[1][y] = true;
                }
            }
        }
        java.util.List<Integer> spans = new java.util.ArrayList<>();
        int[] count = new int[2];
        for (int axis = 0; axis < 2; axis++) {
            for (int i = 0; i < blue[axis].length; i++) {
                if (blue[axis][i] && (i == 0 || !blue[axis][i - 1])) {
                    int end = i;
                    while (end < blue[axis].length && blue[axis][end]) {
                        end++;
                    }
                    spans.add(end - i);
                    count[axis]++;
                }
            }
        }
        int min = spans.isEmpty() ? 0 : java.util.Collections.min(spans);
        int max = spans.isEmpty() ? 0 : java.util.Collections.max(spans);
        return count[0] + " x " + count[1] + " pictures of " + (max - min > 2 ? min + "-" + max : String.valueOf(max)) + " px";
    }

    /** The left and right of a view drawn in the window (at its scale). */
    public static int[] shownAt(HwLauncher home, View view) {
        float scale = 1;
        for (View up = view; up.getParent() instanceof View; up = (View) up.getParent()) {
            scale *= up.getScaleX();
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[] {at[0], at[0] + Math.round(view.getWidth() * scale)};
    }

    /** The page's and the dock's cells are the profile's, and the last icon of each is whole in the window. */
    private static void assertGrid(HwLauncher home, int width) {
        CellLayout page = (CellLayout) home.getWorkspace().getChildAt(home.getWorkspace().getCurrentPage());
        assertEquals(home.getDeviceProfile().getCellWidthPx(), page.getCellWidth());
        assertEquals(width, page.getWidth());
        int[] at = new int[2];
        View tools = HomeUser.icon(home, "Tools");
        tools.getLocationInWindow(at);
        assertTrue(at[0] > width / 2 && at[0] + tools.getWidth() <= width);
        // The dock (D10): 136dp tall, so its icons show whole; its last one, Messaging, in the window.
        CellLayout dock = home.getHotseat().getLayout();
        assertEquals(272, home.getHotseat().getHeight());
        View last = dock.getShortcutsAndWidgets().getChildAt(dock.getShortcutsAndWidgets().getChildCount() - 1);
        last.getLocationInWindow(at);
        assertTrue(at[0] > width / 2 && at[0] + last.getWidth() <= width);
    }

    /**
     * Host gap: Robolectric keeps the statics of the class's earlier test, whose application is gone (Android starts
     * each in a new process): the device profile and the display, made for that application and told only its
     * changes, are made again for this one.
     */
    public static void newProcess() {
        for (Object made : new Object[] {com.huawei.android.launcher.InvariantDeviceProfile.INSTANCE,
                com.huawei.android.launcher.utils.DefaultDisplay.INSTANCE}) {
            org.robolectric.util.ReflectionHelpers.setField(made, "mProviderValue", null);
        }
    }

    /** The back key pressed and released, as the window gets it. */
    static void back(HwLauncher home) {
        for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            home.getWindow().getDecorView().dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
        }
        HomeUser.frames(home, 1000);
    }

    /**
     * The device folds or unfolds: the fold service reports the mode, the display and the configuration change.
     * The blur released on the wallpaper helper's thread at the report leaves the window's traversal to
     * the UI thread.
     */
    static void change(HwLauncher home, int mode, String qualifiers) {
        java.util.concurrent.CountDownLatch helperHeld = new java.util.concurrent.CountDownLatch(1);
        ExecutorsEx.WALLPAPER_HELPER_EXECUTOR.execute(() -> {
            try {
                helperHeld.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        HwFoldScreenManagerEx.setDisplayMode(mode);
        HomeUser.frames(home, 100);
        Object window = home.getWindow().getDecorView().getViewRootImpl();
        assertFalse(org.robolectric.util.ReflectionHelpers.<Boolean>getField(window, "mTraversalScheduled"));
        helperHeld.countDown();
        try {
            ExecutorsEx.WALLPAPER_HELPER_EXECUTOR.submit(() -> null).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertFalse("the window's traversal scheduled on the wallpaper helper's thread",
                org.robolectric.util.ReflectionHelpers.<Boolean>getField(window, "mTraversalScheduled"));
        RuntimeEnvironment.setQualifiers(qualifiers);
        ShadowDisplayManager.changeDisplay(0, qualifiers);
        shadowOf(Looper.getMainLooper()).idle();
        Configuration config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        home.getResources().updateConfiguration(config, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        home.onConfigurationChanged(config);
        ((ShadowViewRootImpl) Shadow.extract(home.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
