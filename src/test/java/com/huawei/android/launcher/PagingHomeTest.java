package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.preference.Preference;

import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;

/**
 * E5: swipes page through the home and the page dots follow; a swipe past the last page stays
 * there until the home setting "cycle scroll" is switched on, and then comes round to the first.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagingHomeTest {
    @Test
    public void swipesTurnThePagesAndTheDotsCyclingOnlyWithTheSetting() {
        HwLauncher home = HomeUser.start();
        Workspace pages = home.getWorkspace();
        int y = pages.getHeight() / 2;
        int last = pages.getPageCount() - 1;
        for (int page = 1; page <= last; page++) {
            HomeUser.swipe(home, 600, 100, y);
            assertEquals(page, pages.getCurrentPage());
            assertEquals(page, home.getQuickNaviView().getCurrentScreen(false));
        }
        HomeUser.swipe(home, 600, 100, y);
        assertEquals(last, pages.getCurrentPage());
        // Held past the last page, the last page is still what shows.
        HomeUser.touch(home, android.view.MotionEvent.ACTION_DOWN, 600, y);
        HomeUser.moveAndHold(home, new int[] {600, y}, new int[] {200, y}, 200);
        int[] at = new int[2];
        pages.getPageAt(last).getLocationInWindow(at);
        assertTrue("last page at x " + at[0], Math.abs(at[0]) < pages.getWidth() / 2);
        HomeUser.touch(home, android.view.MotionEvent.ACTION_UP, 200, y);
        HomeUser.frames(home, 1200);
        assertEquals(last, pages.getCurrentPage());

        HomeMoreSettings screen = Robolectric.buildActivity(HomeMoreSettings.class).setup().get();
        HomeMoreSettingsFragment settings = (HomeMoreSettingsFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.home_settings_fragment);
        Preference cycle = settings.findPreference("cycle_scroll");
        HomeUser.idle(500);
        // A tap on the row's title leaves the switch off (only the switch takes the tap); a tap on the switch
        // turns it on.
        HomeUser.tapInWindow(rowOf(settings.getListView(), String.valueOf(cycle.getTitle())).findViewById(android.R.id.title));
        HomeUser.idle(500);
        Switch cycleSwitch = switchOf(settings.getListView(), String.valueOf(cycle.getTitle()));
        assertFalse(cycleSwitch.isChecked());
        HomeUser.tapInWindow(cycleSwitch);
        HomeUser.idle(500);
        assertTrue(switchOf(settings.getListView(), String.valueOf(cycle.getTitle())).isChecked());
        screen.finish();

        HomeUser.swipe(home, 600, 100, y);
        assertEquals(0, pages.getCurrentPage());
        assertEquals(0, home.getQuickNaviView().getCurrentScreen(false));
    }

    /** The switch of the settings row with this title. */
    private static Switch switchOf(ViewGroup list, String title) {
        ArrayList<View> switches = new ArrayList<>();
        collectSwitches(rowOf(list, title), switches);
        return (Switch) switches.get(0);
    }

    /** The settings row with this title. */
    private static View rowOf(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void collectSwitches(View view, ArrayList<View> switches) {
        if (view instanceof Switch) {
            switches.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSwitches(((ViewGroup) view).getChildAt(i), switches);
            }
        }
    }
}
