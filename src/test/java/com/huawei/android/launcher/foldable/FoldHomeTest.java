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
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.quickstep.HostTasks;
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
        shadows = {StartRunner.ResolvingLauncherApps.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoldHomeTest {
    @Test
    public void foldingRelaysTheGridOutWithTheFoldAnimation() {
        // Inward: main screen 720 x 1560 px, no folding part, unfolded 1440 x 1560 px; folded now.
        ShadowSystemProperties.override("ro.config.hw_fold_disp", "1560,0,720,1560,1440,1560");
        android.os.Trace.setAppTracingAllowed(false);
        HwFoldScreenManagerEx.setDisplayMode(2);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        HwLauncher home = StartRunner.startHome();
        FoldAnimationManager fold = FoldAnimationManager.getInstance();
        assertTrue(fold.getBaseFoldAnim() instanceof InwardFoldAnimation);
        int foldedCell = home.getDeviceProfile().getCellWidthPx();
        assertEquals(720, home.getDeviceProfile().getWidthPx());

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
        HomeUser.tapInWindow(HomeUser.icon(home, "Tools"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Tools, built folded, opens with the full screen's 5 columns.
        assertEquals(5, ((CellLayout) home.getWorkspace().getOpenFolder().getFolderWorkspace().getChildAt(0)).getCountX());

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

    /** The page's and the dock's cells are the profile's, and the last icon of each is whole in the window. */
    private static void assertGrid(HwLauncher home, int width) {
        CellLayout page = (CellLayout) home.getWorkspace().getChildAt(home.getWorkspace().getCurrentPage());
        assertEquals(home.getDeviceProfile().getCellWidthPx(), page.getCellWidth());
        assertEquals(width, page.getWidth());
        int[] at = new int[2];
        View tools = HomeUser.icon(home, "Tools");
        tools.getLocationInWindow(at);
        assertTrue(at[0] > width / 2 && at[0] + tools.getWidth() <= width);
        // The dock (D10): 96dp tall, so its icons show whole; its last one, Messaging, in the window.
        CellLayout dock = home.getHotseat().getLayout();
        assertEquals(192, home.getHotseat().getHeight());
        View last = dock.getShortcutsAndWidgets().getChildAt(dock.getShortcutsAndWidgets().getChildCount() - 1);
        last.getLocationInWindow(at);
        assertTrue(at[0] > width / 2 && at[0] + last.getWidth() <= width);
    }

    /** The device folds or unfolds: the fold service reports the mode, the display and the configuration change. */
    private static void change(HwLauncher home, int mode, String qualifiers) {
        HwFoldScreenManagerEx.setDisplayMode(mode);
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
