package com.huawei.android.launcher.powersavemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherConstants;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.locks.LockSupport;

/**
 * X4: when the system manager turns on the super power-saving mode, the broadcast starts
 * PowerSaveModeLauncher with six empty slots; an app picked for a slot fills it.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PowerSaveHomeTest {
    @Test
    public void powerSaveBroadcastStartsThePowerSaveHome() {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        ShadowSystemProperties.override("sys.super_power_save", "true");
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(PowerSaveReceiver.ACTION_HWSYSTEMMANAGER_CHANGE_POWERMODE)
                .putExtra("power_mode", 3));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("no home started", started);
        assertEquals(LauncherConstants.POWER_SAVE_COMPONENT, started.getComponent());

        PowerSaveModeLauncher home = Robolectric.buildActivity(PowerSaveModeLauncher.class, started).setup().get();
        GridView grid = home.findViewById(R.id.power_save_model_app_grid);
        main.idle();
        assertEquals(6, grid.getAdapter().getCount());
        assertNull(grid.getAdapter().getItem(0));

        // A tap on an empty slot opens the app picker; the app picked there fills the slot.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName(home, PowerSaveModeAdd.class), pick.getComponent());
        Intent calculator = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator"));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, calculator).putExtra("click_position", 0));
        long end = System.currentTimeMillis() + 20000;
        while (grid.getAdapter().getItem(0) == null && System.currentTimeMillis() < end) {
            main.idle();
            LockSupport.parkNanos(10_000_000L);
        }
        PowerSaveItemInfo picked = (PowerSaveItemInfo) grid.getAdapter().getItem(0);
        assertNotNull("the slot stayed empty", picked);
        assertEquals("Calculator", String.valueOf(picked.getTitle()));

        // Edit (a long press on Calculator): TalkBack offers a tap on Calculator as "Delete Calculator" (before,
        // "Delete %1$s"); the empty slots offer no delete.
        android.view.View cell = grid.getChildAt(0);
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            cell.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action,
                    at[0] + cell.getWidth() / 2, at[1] + cell.getHeight() / 2, 0));
            main.idleFor(java.time.Duration.ofSeconds(1));
        }
        assertEquals("[Delete Calculator]", deleteLabels(grid).toString());
    }

    /** The labels of the tap actions that the grid's cells offer to TalkBack. */
    private static java.util.List<String> deleteLabels(GridView grid) {
        java.util.List<String> labels = new java.util.ArrayList<>();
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
