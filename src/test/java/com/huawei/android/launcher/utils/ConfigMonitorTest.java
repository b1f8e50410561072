/*
 * Builds a ConfigMonitor on the application, changes the font scale, sends one
 * configuration-changed broadcast, and runs the main looper. It then checks that the callback ran
 * exactly once and that the monitor is no longer among the application's registered receivers.
 */
package com.huawei.android.launcher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A monitor tells one configuration change, then listens no more.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigMonitorTest {
    @Test
    public void aMonitorThatFiredIsUnregistered() {
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger told = new AtomicInteger();
        ConfigMonitor monitor = new ConfigMonitor(app, context -> told.incrementAndGet());
        // Changed before the broadcast, so the configuration at delivery differs from the one
        // present when the monitor was built.
        RuntimeEnvironment.setFontScale(1.3f);
        Intent changed = new Intent(Intent.ACTION_CONFIGURATION_CHANGED);
        app.sendBroadcast(changed);
        // Broadcasts are delivered on the main looper; idling it runs the monitor's receive before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, told.get());
        // The same intent is used for the lookup, so only receivers matching a configuration
        // change are searched.
        assertFalse(shadowOf(app).getReceiversForIntent(changed).contains(monitor));
    }
}
