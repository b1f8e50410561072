package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * A tablet (PadHomeTest's device, the productivity dock off, the home turning with the screen as the tablet
 * customisation sets it) started in portrait and turned as the system turns it. In a JVM of its own: a turn
 * changes the display that the app's statics follow.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(qualifiers = "w800dp-h1280dp-port-xhdpi", application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PadTurnHomeTest {
    /**
     * E1, E2 (issue 118): the tablet started in portrait on page 2, turned to landscape and back, shows page 2
     * whole (before: at x 960-3520, half of it shown); in edit mode the plus page made a page and the home turned:
     * the new page and its remove button in the window (before: at x 4000-6048, the button at 4978 of 2560), and a
     * tap on it takes the page away.
     */
    @Test
    public void turnedTabletShowsItsPage() {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        ShadowSystemProperties.override("launcher.cust.cfg_dirs",
                StartRunner.customisationFolder("/tablet/xml/hw_launcher_default_config.xml"));
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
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
    }

    /** The tablet turned as the system turns it: the display and the configuration change, the window is resized. */
    private static void turn(HwLauncher home, String qualifiers) {
        org.robolectric.RuntimeEnvironment.setQualifiers(qualifiers);
        org.robolectric.shadows.ShadowDisplayManager.changeDisplay(0, qualifiers);
        HomeUser.idle(0);
        android.content.res.Configuration config = new android.content.res.Configuration(
                org.robolectric.RuntimeEnvironment.getApplication().getResources().getConfiguration());
        home.getResources().updateConfiguration(config, org.robolectric.RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        home.onConfigurationChanged(config);
        ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(
                home.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
        HomeUser.frames(home, 1000);
        HomeSettles.settle(home);
    }
}
