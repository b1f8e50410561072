package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Process;
import android.os.SystemProperties;
import android.os.UserManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowUserManager;

/**
 * W1 on a phone in landscape with service cards off (a class of its own: the home reads that switch once a process,
 * and FloatingPanelLandHomeTest's tests run with cards on; WidgetPickerHomeTest's portrait test leaves its sizes).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w780dp-h360dp-land-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetPickerLandHomeTest {
    /**
     * Edit mode by a long press on empty space and a tap on the column's widget button: the picker, the edit column at
     * the right, shows its entries one under another, each with its whole name (before: side by side, 72 px wide
     * each, the names cut).
     */
    @Test
    public void pickerEntriesStandInTheColumn() {
        SystemProperties.set("hw_mc.launcher.ability_form_enable", "false");
        HwLauncher home = HomeUser.start(() -> StartRunner.installApps(new String[][] {
            {"com.example.weather", "com.example.weather.Main", "Weather"},
            {"com.example.notes", "com.example.notes.Main", "Notes"}}));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UserManager.class))
                .setUserState(Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        int cellWidth = home.getDeviceProfile().getCellWidthPx();
        int cellHeight = home.getDeviceProfile().getCellHeightPx();
        WidgetPickerHomeTest.install(home, WidgetPickerHomeTest.provider("com.example.weather", "Weather",
                cellWidth * 7 / 2, cellHeight / 2));
        WidgetPickerHomeTest.install(home, WidgetPickerHomeTest.provider("com.example.notes", "Notes",
                cellWidth * 3 / 2, cellHeight * 3 / 2));
        HomeSettles.settle(home);
        HomeUser.editModeByLongPress(home);
        CardPickerHomeTest.tap(home, home.getOverviewPanel().findViewById(R.id.widget_button));
        WidgetPickerHomeTest.entry(home, "com.example.weather");
        HomeUser.frames(home, 500);
        Rect above = null;
        for (View entry : WidgetPickerHomeTest.entries(home.getWidgetCustomizeContainer())) {
            TextView name = entry.findViewById(R.id.widget_name);
            assertEquals(name.getText() + " not cut", 0, name.getLayout().getEllipsisCount(0));
            Rect shown = new Rect();
            assertTrue(entry.getGlobalVisibleRect(shown) && (above == null || above.bottom <= shown.top));
            above = shown;
        }
    }
}
