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
    }
}
