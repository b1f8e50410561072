/*
 * Checks the bits that the editor of SuperLauncherDeviceStateSetting writes to the
 * super_launcher_device_state secure setting.
 */
package com.huawei.android.launcher.superlauncher.featurecontroller;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuperLauncherDeviceStateSettingTest {
    @Test
    public void commitStoresTheBitsOfThisEditorOnly() {
        Context context = RuntimeEnvironment.getApplication();
        SuperLauncherDeviceStateSetting setting = new SuperLauncherDeviceStateSetting(context);

        setting.edit().setProductEnabled(true).setWifiEnabled(true).setSettingEnabled(true)
            .setBluetoothEnabled(false).commit();
        assertEquals(11, Settings.Secure.getInt(context.getContentResolver(), "super_launcher_device_state", -1));

        // Bluetooth is set and then cleared, so the last call wins. The stored 2 is wifi's bit
        // alone, not the earlier 11 combined with it, so commit replaces the value instead of
        // adding to the earlier bits.
        setting.edit().setBluetoothEnabled(true).setBluetoothEnabled(false).setWifiEnabled(true).commit();
        assertEquals(2, Settings.Secure.getInt(context.getContentResolver(), "super_launcher_device_state", -1));
    }
}
