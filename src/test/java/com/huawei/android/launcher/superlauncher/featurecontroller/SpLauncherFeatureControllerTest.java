/*
 * Checks that a listener added to SpLauncherFeatureController hears a change of the
 * super_launcher_switch secure setting once featureControllerInit has run.
 */
package com.huawei.android.launcher.superlauncher.featurecontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.android.launcher.common.manager.distribute.dm.IFeatureSupportStateChangeListener;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.superlauncher.dm.DeviceStateNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpLauncherFeatureControllerTest {
    @Test
    public void registeredListenerHearsTheSupportStateChange() {
        Context context = RuntimeEnvironment.getApplication();
        SuperLauncherConfig.setContext(context);
        SpLauncherFeatureController controller = new SpLauncherFeatureController(new DeviceStateNotification());
        List<Boolean> states = new ArrayList<>();
        controller.addFeatureListener(new IFeatureSupportStateChangeListener() {
            @Override
            public void notifyFeatureSupportStateChange(boolean state) {
                states.add(state);
            }
        });
        // Init comes after the listener is added, so the listener is registered before any change
        // can be reported.
        controller.featureControllerInit(context);

        // The user turns the feature switch off.
        Settings.Secure.putInt(context.getContentResolver(), "super_launcher_switch", 1);
        // Settings changes reach observers through the main looper, so idling it delivers the
        // change before the check.
        shadowOf(Looper.getMainLooper()).idle();

        // A list holding exactly one false means the listener was called once, with the feature
        // reported as unsupported.
        assertEquals(Arrays.asList(false), states);
        controller.releaseResources();
    }
}
