package com.huawei.android.launcher.powersavemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherConstants;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.SmartLayoutHomeTest;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.powermode.PowerModeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * X4: when the system manager turns on the super power-saving mode, the broadcast starts
 * PowerSaveModeLauncher with six empty slots; a tap on a slot opens the app picker and the app tapped
 * there fills it; Edit, a tap on an app and Save take it off; Exit (confirmed) leaves the power-save home.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PowerSaveHomeTest {
    @Test
    public void powerSaveBroadcastStartsThePowerSaveHome() {
        // X5: the smart power mode set to performance before the start is the home's mode from its start, until
        // the system's next broadcast
        android.content.Context system = android.app.ActivityThread.currentActivityThread().getSystemContext();
        android.provider.Settings.System.putInt(system.getContentResolver(), "SmartModeStatus", 5);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        ShadowSystemProperties.override("sys.super_power_save", "true");
        // host gap: a device sets its screen density as a property, which MoreDpiAdapter scales the picker's cells by
        ShadowSystemProperties.override("ro.sf.lcd_density",
                String.valueOf(android.content.res.Resources.getSystem().getDisplayMetrics().densityDpi));
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        assertTrue(PowerModeManager.getInstance().isPerformanceMode());
        app.sendBroadcast(new Intent("huawei.intent.action.POWER_MODE_CHANGED_ACTION").putExtra("state", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PowerModeManager.getInstance().isPerformanceMode());
        app.sendBroadcast(new Intent(PowerSaveReceiver.ACTION_HWSYSTEMMANAGER_CHANGE_POWERMODE)
                .putExtra("power_mode", 3));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("no home started", started);
        assertEquals(LauncherConstants.POWER_SAVE_COMPONENT, started.getComponent());
        shadowOf(app).clearNextStartedActivities();

        PowerSaveModeLauncher home = Robolectric.buildActivity(PowerSaveModeLauncher.class, started).setup().get();
        GridView grid = home.findViewById(R.id.power_save_model_app_grid);
        until("the six slots", () -> grid.getChildCount() == 6 && grid.getChildAt(5).getWidth() > 0);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("[]", titles(grid).toString());

        // A tap on slot 1 opens the picker, where a tap on Calculator fills the slot; then Camera in slot 2.
        pick(home, grid, 0, "Calculator");
        until("Calculator in its slot", () -> titles(grid).contains("Calculator"));
        pick(home, grid, 1, "Camera");
        until("Camera in its slot", () -> titles(grid).contains("Camera"));
        assertEquals("[Calculator, Camera]", titles(grid).toString());
        // The picker left by Back (nothing picked) leaves slot 3 empty. Its list of all apps is drawn in the 4
        // columns that the picker sizes it for.
        HomeUser.tapInWindow(grid.getChildAt(2));
        PowerSaveModeAdd picker = openPicker(home);
        GridView all = picker.findViewById(R.id.all_grid);
        until("the picker's apps", () -> all.getChildCount() > 4 && all.getChildAt(4).getWidth() > 0);
        assertEquals(4, columns(all));
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            picker.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        answer(home, picker);
        assertEquals("[Calculator, Camera]", titles(grid).toString());

        // Exit and Edit (shown with apps in the slots) show a word that reads on them.
        for (int button : new int[] {R.id.power_save_mode_exit, R.id.power_save_mode_edit}) {
            assertTrue(SmartLayoutHomeTest.wordContrast(home, home.findViewById(button)) >= 4.5);
        }
        // Edit (the top bar's right button), a tap on Calculator, Save: Calculator goes, Camera stays.
        HomeUser.tapInWindow(home.findViewById(R.id.power_save_mode_edit));
        until("edit mode", () -> home.findViewById(R.id.power_save_mode_save_edit_state).isShown());
        assertEquals("[Delete Calculator, Delete Camera]", deleteLabels(grid).toString());
        // each app's remove mark shows a word that reads on its red fill
        for (int slot = 0; slot < 2; slot++) {
            assertTrue(markContrast(home, grid.getChildAt(slot)) >= 4.5);
        }
        for (int button : new int[] {R.id.power_save_mode_leave_edit_state, R.id.power_save_mode_save_edit_state}) {
            assertTrue(SmartLayoutHomeTest.wordContrast(home, home.findViewById(button)) >= 4.5);
        }
        HomeUser.tapInWindow(grid.getChildAt(0));
        until("Calculator taken off", () -> !titles(grid).contains("Calculator"));
        HomeUser.tapInWindow(home.findViewById(R.id.power_save_mode_save_edit_state));
        until("edit mode left", () -> home.findViewById(R.id.power_save_mode_exit).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[Camera]", titles(grid).toString());

        // Exit (the top bar's left button) asks first; Cancel stays, Exit leaves and disables this home. The
        // question stays while the battery's level changes.
        AlertDialog exit = exitDialog(home);
        HomeUser.tapInWindow(exit.getButton(AlertDialog.BUTTON_NEGATIVE));
        until("the dialog closed", () -> !exit.isShowing());
        assertFalse(home.isFinishing());
        AlertDialog confirm = exitDialog(home);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 41));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirm.isShowing());
        HomeUser.tapInWindow(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        until("the power-save home left", home::isFinishing);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(LauncherConstants.POWER_SAVE_COMPONENT));
    }

    /** A tap on Exit and the dialog it opens. */
    private static AlertDialog exitDialog(PowerSaveModeLauncher home) {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        HomeUser.tapInWindow(home.findViewById(R.id.power_save_mode_exit));
        until("the exit dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A tap on the slot, a tap on the app in the picker it opens, and the picker's answer to the home. */
    private static void pick(PowerSaveModeLauncher home, GridView grid, int slot, String title) {
        HomeUser.tapInWindow(grid.getChildAt(slot));
        PowerSaveModeAdd picker = openPicker(home);
        until("the picker's apps", () -> find(picker.getWindow().getDecorView(), title) != null);
        HomeUser.tapInWindow(find(picker.getWindow().getDecorView(), title));
        answer(home, picker);
    }

    /** The picker that the home started for its answer (Robolectric starts no activity itself). */
    private static PowerSaveModeAdd openPicker(PowerSaveModeLauncher home) {
        ComponentName picker = new ComponentName(home, PowerSaveModeAdd.class);
        until("the picker started", () -> shadowOf(home).peekNextStartedActivityForResult() != null
                && picker.equals(shadowOf(home).peekNextStartedActivityForResult().intent.getComponent()));
        Intent pick = shadowOf(home).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PowerSaveModeAdd.class, pick).setup().get();
    }

    /** The finished picker's result handed back to the home, as the system does. */
    private static void answer(PowerSaveModeLauncher home, PowerSaveModeAdd picker) {
        until("the picker closed", picker::isFinishing);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void until(String what, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + com.huawei.android.launcher.HomeSettles.DEADLINE_MS;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            LockSupport.parkNanos(10_000_000L);
            assertTrue(what, System.currentTimeMillis() < end);
        } while (!condition.getAsBoolean());
    }

    /** The apps the grid's cells show, in slot order (edit mode hides the empty slots, which keep their last tag). */
    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).isShown() && grid.getChildAt(i).getTag() instanceof PowerSaveItemInfo) {
                titles.add(String.valueOf(((PowerSaveItemInfo) grid.getChildAt(i).getTag()).getTitle()));
            }
        }
        return titles;
    }

    /** The columns in which the grid's cells are drawn, each cell whole inside the window. */
    private static int columns(GridView grid) {
        java.util.Set<Integer> lefts = new java.util.TreeSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            int[] at = new int[2];
            cell.getLocationInWindow(at);
            if (cell.isShown() && cell.getWidth() > 0 && at[0] >= 0 && at[0] + cell.getWidth() <= cell.getRootView().getWidth()) {
                lefts.add(at[0]);
            }
        }
        return lefts.size();
    }

    /** The picker's cell of this app. */
    private static View find(View view, String title) {
        if (view.getTag() instanceof PowerSaveItemInfo && view.getWidth() > 0
                && title.equals(String.valueOf(((PowerSaveItemInfo) view.getTag()).getTitle()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The labels of the tap actions that the grid's cells offer to TalkBack. */
    /**
     * The contrast of the most contrasting colour inside the red remove mark that the slot draws (the middle half
     * of where its red pixels lie) against the colour most of that middle has; 1 where it holds one colour.
     */
    private static double markContrast(android.app.Activity home, View view) {
        View window = home.getWindow().getDecorView();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(drawn);
        canvas.drawColor(0xFF202020);
        window.draw(canvas);
        android.graphics.Rect shown = new android.graphics.Rect();
        view.getGlobalVisibleRect(shown);
        android.graphics.Rect mark = new android.graphics.Rect();
        for (int x = shown.left; x < shown.right; x++) {
            for (int y = shown.top; y < shown.bottom; y++) {
                int colour = drawn.getPixel(x, y);
                if (android.graphics.Color.red(colour) > 150 && android.graphics.Color.green(colour) < 80
                        && android.graphics.Color.blue(colour) < 80) {
                    mark.union(x, y, x + 1, y + 1);
                }
            }
        }
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
        for (int x = mark.left + mark.width() / 4; x < mark.right - mark.width() / 4; x++) {
            for (int y = mark.top + mark.height() / 4; y < mark.bottom - mark.height() / 4; y++) {
                counts.merge(drawn.getPixel(x, y), 1, Integer::sum);
            }
        }
        int fill = java.util.Collections.max(counts.entrySet(), java.util.Map.Entry.comparingByValue()).getKey();
        double most = 1;
        for (int colour : counts.keySet()) {
            most = Math.max(most, androidx.core.graphics.ColorUtils.calculateContrast(colour, fill));
        }
        return most;
    }

    private static List<String> deleteLabels(GridView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            for (android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction action
                    : grid.getChildAt(i).createAccessibilityNodeInfo().getActionList()) {
                if (action.getId() == android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK
                        && action.getLabel() != null) {
                    labels.add(String.valueOf(action.getLabel()));
                }
            }
        }
        return labels;
    }
}
