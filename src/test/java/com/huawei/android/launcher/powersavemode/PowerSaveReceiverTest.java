/*
 * Tests the power-save receiver under Robolectric. Each test sets the "sys.super_power_save"
 * system property, hands onReceive a power-mode change intent from change, then reads the
 * power-save home component's enabled state through powerSaveHomeState. The first test also checks
 * the started activity, the receiver's static isEnterPowerSaveMode, and the stored emergency mode.
 * It then leaves the mode through disableLimitPowerModeHome.
 */
package com.huawei.android.launcher.powersavemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.huawei.android.launcher.LauncherConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Switching to the power-save home when the system manager turns the mode on, and back (X4).
 */
@RunWith(RobolectricTestRunner.class)
public class PowerSaveReceiverTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Every intent carries emergency_mode 1, so the first test expects 1 in the preferences; the
     * read's default of 0 would mean nothing was stored.
     */
    private static Intent change(int powerMode) {
        return new Intent(PowerSaveReceiver.ACTION_HWSYSTEMMANAGER_CHANGE_POWERMODE)
                .putExtra("power_mode", powerMode).putExtra("emergency_mode", 1);
    }

    /**
     * Reads COMPONENT_ENABLED_STATE_DEFAULT until something sets the component, which the second
     * test relies on.
     */
    private int powerSaveHomeState() {
        return context.getPackageManager().getComponentEnabledSetting(LauncherConstants.POWER_SAVE_COMPONENT);
    }

    @Test
    public void modeThreeWithThePropertyOnOpensThePowerSaveHome() {
        ShadowSystemProperties.override("sys.super_power_save", "true");

        new PowerSaveReceiver().onReceive(context, change(3));

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, powerSaveHomeState());
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(LauncherConstants.POWER_SAVE_COMPONENT, started.getComponent());
        assertTrue(PowerSaveReceiver.isEnterPowerSaveMode());
        assertEquals(1, context.getSharedPreferences("put_emergency_mode", Context.MODE_PRIVATE)
                .getInt("emergency_mode", 0));

        // While the mode is still on, only a forced exit disables the home.
        PowerSaveReceiver.disableLimitPowerModeHome(context, false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, powerSaveHomeState());
        // Passing true forces the exit even though the mode is still on; the home is then disabled
        // and the mode reads as off.
        PowerSaveReceiver.disableLimitPowerModeHome(context, true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, powerSaveHomeState());
        assertFalse(PowerSaveReceiver.isEnterPowerSaveMode());
    }

    @Test
    public void otherModeOrPropertyOffStaysOnTheNormalHome() {
        // Two negative cases share this test: mode 1 with the property on, then mode 3 with it
        // off.
        ShadowSystemProperties.override("sys.super_power_save", "true");
        new PowerSaveReceiver().onReceive(context, change(1));
        ShadowSystemProperties.override("sys.super_power_save", "false");
        new PowerSaveReceiver().onReceive(context, change(3));

        // Neither call may start an activity or move the component off its default state.
        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, powerSaveHomeState());
    }
}
