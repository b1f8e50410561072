package com.huawei.android.launcher.foldable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.huawei.android.launcher.CardMenusHomeTest;
import com.huawei.android.launcher.HomeMoreSettings;
import com.huawei.android.launcher.HomeSettles;
import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * S1 on the inward fold with two panels, started unfolded with the dual layout on: Home settings, opened
 * from the home's edit mode, offers the dual layout switch; turned off, the home shows one page at a time, turned on
 * again, two side by side.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w720dp-h780dp-xhdpi",
        shadows = {HomeUser.Shortcuts.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoPanelSwitchHomeTest {
    /**
     * S1: the switch, checked, tapped off: page 1 alone fills the window (Tools, its 4th column, whole in it); a
     * quick off and on again by mistake leaves it so; on again: pages 1 and 2 side by side.
     */
    @Test
    public void homeSettingsSwitchTurnsTheSecondPageOffAndOn() {
        HwLauncher home = TwoPanelHomeTest.twoPanelStart();
        Workspace pages = home.getWorkspace();
        assertEquals("0-720 720-1440", shown(home, pages));
        StringBuilder seen = new StringBuilder();
        for (int taps : new int[] {1, 2, 1}) {
            HomeUser.editModeByLongPress(home);
            HomeUser.tapInWindow(home.getOverviewPanel().findViewById(R.id.more_settings_button));
            Intent opened = shadowOf(home).getNextStartedActivity();
            ActivityController<HomeMoreSettings> screen = Robolectric.buildActivity(HomeMoreSettings.class, opened)
                    .setup();
            HomeUser.frames(screen.get(), 500);
            View title = CardMenusHomeTest.find(screen.get().getWindow().getDecorView(), "Show home on both screens");
            Switch dual = ((View) title.getParent().getParent().getParent()).findViewById(android.R.id.switch_widget);
            seen.append(dual.isChecked() ? "on" : "off");
            for (int i = 0; i < taps; i++) {
                HomeUser.tapInWindow(dual);
                seen.append(" > ").append(dual.isChecked() ? "on" : "off");
            }
            // Back to the home: the screen stops.
            screen.pause().stop().destroy();
            HomeSettles.settle(home);
            HomeUser.frames(home, 1000);
            int[] tools = FoldHomeTest.shownAt(home, HomeUser.icon(home, "Tools"));
            seen.append(": ").append(shown(home, pages)).append(", Tools ").append(tools[0] >= 0 && tools[1] <= 1440
                    ? "in" : "out").append(tools[0] > 720 ? " right; " : " left; ");
        }
        assertEquals("on > off: 0-1440 1440-2880, Tools in right; "
                + "off > on > off: 0-1440 1440-2880, Tools in right; "
                + "off > on: 0-720 720-1440, Tools in left; ", seen.toString());
    }

    /** Where pages 1 and 2 are drawn in the window. */
    private static String shown(HwLauncher home, Workspace pages) {
        int[] first = FoldHomeTest.shownAt(home, pages.getPageAt(0));
        int[] second = FoldHomeTest.shownAt(home, pages.getPageAt(1));
        return first[0] + "-" + first[1] + " " + second[0] + "-" + second[1];
    }
}
