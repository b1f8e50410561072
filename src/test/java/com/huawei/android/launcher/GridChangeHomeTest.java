package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.preference.ListPreference;

import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A4: the grid chosen on the home settings screen. Choosing the grid in use changes nothing; 4×5
 * has the home restarted (the system starts it again), and the restarted home has pages of four
 * columns and five rows and still its dock, at the dock's height, with its three icons in it.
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
        HomeMoreSettings screen = Robolectric.buildActivity(HomeMoreSettings.class).setup().get();
        HomeMoreSettingsFragment settings = (HomeMoreSettingsFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.home_settings_fragment);
        ListPreference grid = settings.findPreference("home_layout");
        assertEquals("4×4", grid.getValue());
        grid.callChangeListener("4×4");
        assertNull(shadowOf(home.getApplication()).getNextStartedActivity());

        grid.callChangeListener("4×5");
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
}
