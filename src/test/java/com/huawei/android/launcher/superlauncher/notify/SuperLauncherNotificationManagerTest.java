package com.huawei.android.launcher.superlauncher.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.huawei.android.launcher.communication.entry.RequestParameters;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherState;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherStateManager;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The session notification follows the session state: it names the connected device, follows a
 * rename, and goes away once the session is no longer connected.
 */
@RunWith(RobolectricTestRunner.class)
public class SuperLauncherNotificationManagerTest {
    @Test
    public void notificationFollowsTheSession() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        SuperLauncherStateManager.getInstance().updateState(new SuperLauncherState(true,
            new RequestParameters.Builder().setDeviceId("car-1").setDeviceName("My car")
                .setDeviceType(DeviceBasicInfo.DeviceType.CAR.ordinal()).build()));
        SuperLauncherNotificationManager manager = SuperLauncherNotificationManager.getInstance();

        manager.notify(context, "car-1", "unique-1");
        assertEquals(1, shadowOf(notificationManager).size());
        Notification shown = shadowOf(notificationManager).getAllNotifications().get(0);
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("My car"));

        manager.updateNotification(context, Collections.singletonMap("car-1", "Family car"));
        shown = shadowOf(notificationManager).getAllNotifications().get(0);
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Family car"));

        SuperLauncherStateManager.getInstance().updateState(new SuperLauncherState(false, null));
        manager.updateNotification(context);
        assertEquals(0, shadowOf(notificationManager).size());
    }
}
