/*
 * Checks when ThermalCtrlManager shows its high-temperature dialog while a source is connected.
 * Power is made non-interactive so the screen counts as off. An ultra-hot report followed by a
 * normal report before the screen comes on leaves no dialog. An ultra-hot report that stands shows
 * nothing until the screen-on broadcast, then shows the dialog with its title. The finally block
 * disconnects the source so later tests find the singleton disconnected.
 */
package com.huawei.android.launcher.superlauncher.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import com.huawei.android.launcher.superlauncher.R;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

/**
 * The hottest level warns the user; with the screen off the warning waits for the screen to come on,
 * and a phone that cooled down meanwhile shows none.
 */
@RunWith(RobolectricTestRunner.class)
public class ThermalCtrlManagerTest {
    @Test
    public void ultraHotWarnsOnceTheScreenIsOnUnlessThePhoneCooledDown() {
        Application app = RuntimeEnvironment.getApplication();
        SuperLauncherConfig.setContext(app);
        ShadowPowerManager power = shadowOf(app.getSystemService(PowerManager.class));
        power.setIsInteractive(false);
        ThermalCtrlManager thermal = ThermalCtrlManager.getInstance();
        thermal.onSourceConnected();
        try {
            thermal.onUltraHot();
            thermal.onNormal();
            // Runs the work posted by both reports while the screen is still off.
            shadowOf(Looper.getMainLooper()).idle();
            screenOn(app, power);
            assertNull("cooled down before the screen came on", ShadowAlertDialog.getLatestAlertDialog());

            power.setIsInteractive(false);
            thermal.onUltraHot();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            screenOn(app, power);

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(R.string.phone_high_thermal_dialog_title),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        } finally {
            thermal.onSourceDisconnect();
            // Idles again so any work posted by the disconnect runs inside this test.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void screenOn(Application app, ShadowPowerManager power) {
        // Interactive is set before the broadcast, so code that reacts to the broadcast already
        // sees the screen as on.
        power.setIsInteractive(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling for one second also runs main-looper tasks posted with delays of up to one
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
