package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/**
 * PadTurnHomeTest's tablet, the combination editor turned (a class of its own: after the class's w600dp test, in one
 * JVM, the landscape editor laid its list out across the whole window).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(qualifiers = "w800dp-h1280dp-port-xhdpi", application = LauncherApplication.class,
        shadows = {HomeUser.Shortcuts.class, FormServices.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PadEditorTurnHomeTest {
    /**
     * C8: the tablet started upright, turned to landscape, then started again there: each time in "Edit
     * combination" a swipe across Weather's cards shows "Mon Tue" whole in the side list, a tap picks it, and "Sunny
     * 21", no longer fitting, is refused (PadCardsHomeTest.pickTheLastCard). Then, Weather's 2x4 card
     * "Week ahead" installed, a swipe across the list shows it whole there and a tap reaches it, refused for the
     * switch.
     */
    @Test
    public void editorListTurned() throws Exception {
        ShadowSystemProperties.override("launcher.cust.cfg_dirs",
                StartRunner.customisationFolder("/tablet/xml/hw_launcher_default_config.xml"));
        HwLauncher home = PadCardsHomeTest.editorHome();
        PadTurnHomeTest.turn(home, "w1280dp-h800dp-land-xhdpi");
        for (int i = 0; i < 2; i++) {
            PadCardsHomeTest.pickTheLastCard(home, 1);
            CardPickerHomeTest.tap(home, home.getDragLayer().findViewById(R.id.form_combination_cancel));
            HomeSettles.settle(home);
            home = DockHomeTest.restart(home);
            HomeSettles.settle(home);
        }
        String weather = "com.example.weather";
        FormServices.BUNDLES.installForm(weather, "entry", weather + ".FormAbility", "big", "Week ahead", false, 3);
        home = DockHomeTest.restart(home);
        HomeSettles.settle(home);
        View big = PadCardsHomeTest.shownWhole(home, "Week ahead", -1400);
        CardPickerHomeTest.tap(home, big);
        HomeUser.frames(home, 1000);
        assertEquals("Not enough space in the combination", ShadowToast.getTextOfLatestToast());
    }
}
