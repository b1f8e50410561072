package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * A4: the grid chosen on the home settings screen. A tap on "Home screen layout" opens the list of
 * grids; choosing the grid in use changes nothing; 4×5 has the home restarted (the system starts it
 * again), and the restarted home has pages of four columns and five rows and still its dock, at the
 * dock's height, with its three icons in it.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridChangeHomeTest {
    @Test
    public void anotherGridKeepsTheDock() {
        HwLauncher home = HomeUser.start();
        HomeMoreSettings screen = Robolectric.buildActivity(HomeMoreSettings.class,
                new Intent(home, HomeMoreSettings.class)).setup().get();
        choose(screen, "4×4");
        assertNull(shadowOf(home.getApplication()).getNextStartedActivity());

        choose(screen, "4×5");
        Intent restart = shadowOf(home.getApplication()).getNextStartedActivity();
        assertTrue(restart.hasCategory(Intent.CATEGORY_HOME));
        screen.finish();
        HwLauncher again = StartRunner.startHome();

        CellLayout page = (CellLayout) again.getWorkspace().getPageAt(0);
        assertEquals("4x5", page.getCountX() + "x" + page.getCountY());
        Hotseat dock = again.getHotseat();
        assertEquals(View.VISIBLE, dock.getVisibility());
        assertEquals((int) again.getDeviceProfile().getDeviceResource().getDockHeight(), dock.getHeight());
        View icons = dock.getLayout().getShortcutsAndWidgets();
        assertEquals(3, dock.getLayout().getShortcutsAndWidgets().getChildCount());
        for (int i = 0; i < 3; i++) {
            View icon = dock.getLayout().getShortcutsAndWidgets().getChildAt(i);
            assertTrue(icon.getHeight() > 0 && icon.getLeft() >= 0 && icon.getRight() <= icons.getWidth());
        }
    }

    /** A tap on the "Home screen layout" row, then on the grid in the list dialog it opens. */
    private static void choose(HomeMoreSettings screen, String grid) {
        HomeUser.idle(1000);
        HomeUser.tapInWindow(CardMenusHomeTest.find(screen.getWindow().getDecorView(), "Home screen layout"));
        HomeUser.idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the list of grids", dialog.isShowing());
        HomeUser.tapInWindow(CardMenusHomeTest.find(dialog.getWindow().getDecorView(), grid));
        HomeUser.idle(1000);
    }
}
