package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.popup.PopupContainerWithArrow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

/**
 * C9 on a tablet (PadHomeTest's screen; the device offers the system switches as ServiceCardSheetHomeTest sets it up):
 * the "Card combinations" sheet's preset and its menu.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(qualifiers = "w1280dp-h800dp-land-xhdpi", application = LauncherApplication.class,
        shadows = {HomeUser.Shortcuts.class, FormServices.class, ServiceCardSheetHomeTest.MobileNetworks.class,
            com.huawei.android.launcher.quickstep.SystemUiSide.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PadCombinationSheetHomeTest {
    /**
     * C9, C8 on the tablet: a long press held on the preset "System" opens its menu, "Add to home screen" in
     * the window, the preset where it was; the finger moved on past the menu's threshold closes the menu and drags the
     * preset, which the lift lands with its three switches, drawn. The sheet, still open, no longer shows the preset,
     * and a tap where it was changes no row.
     */
    @Test
    public void presetMenuGivesWayToADrag() throws Exception {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        new ServiceCardSheetHomeTest().offerTheSystemSwitches();
        HwLauncher home = HomeUser.start();
        View preset = ServiceCardSheetHomeTest.presets(home).getChildAt(0);
        int[] at = ServiceCardSheetHomeTest.holdPreset(home, preset);
        PopupHomeTest.shot(home, "/tmp/i210-pad-menu.png");
        int[] to = {at[0] + preset.getWidth(), at[1]};
        HomeUser.moveAndHold(home, at, to, 300);
        DragController drag = home.getDragController();
        assertEquals(List.of(false, true, false), List.of(PopupContainerWithArrow.getOpen(home) != null,
                drag.isDragging(), drag.isDeferringDrag()));
        HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        List<Object> landed = ServiceCardSheetHomeTest.combination(home, "System");
        PopupHomeTest.shot(home, "/tmp/i210-pad-dropped.png");
        assertEquals(List.of("12 on -100 page 0 at 0,1 2x2", List.of("switch 0,0 1x1 drawn", "switch 0,1 1x1 drawn",
                "switch 1,0 1x1 drawn"), true), landed);
        boolean shown = preset.isShown();
        CardPickerHomeTest.tap(home, preset);
        HomeSettles.settle(home);
        HomeUser.frames(home, 2000);
        HomeSettles.settle(home);
        PopupHomeTest.shot(home, "/tmp/i214-pad-tapped.png");
        assertEquals(List.of(true, false, 4, landed), List.of(home.isCombinationCardSheetOpen(), shown,
                RemoveHomeTest.rows(home, "itemType >= 12"), ServiceCardSheetHomeTest.combination(home, "System")));
    }
}
