/*
 * Runs AppPreLoader.load on the test application. It then uses Robolectric's shadow of that
 * application to check that a UserChangedReceiver is among its registered broadcast receivers.
 */
package com.huawei.android.launcher.appload;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.huawei.android.launcher.common.manager.user.multiuser.UserChangedReceiver;
import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start's preload: the business registers that the manifest declares are found and run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppPreLoaderTest.HomeApplication.class)
public class AppPreLoaderTest {
    public static class HomeApplication extends AbsBaseLauncherApplication {
    }

    @Test
    public void manifestDeclaredRegistersRun() {
        Application application = RuntimeEnvironment.getApplication();

        new AppPreLoader().load(application);

        assertTrue(shadowOf(application).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof UserChangedReceiver));
    }
}
