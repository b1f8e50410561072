/*
 * Checks SuperLauncherNotificationManager against the session state kept by
 * SuperLauncherStateManager. connectCar marks a car with id car-1, named My car, as connected.
 * notify then posts one notification naming it, updateNotification with a rename map swaps the
 * name, and once the state turns unconnected updateNotification removes it. A second test turns
 * car sound on as the default and follows the notification's single button from car to phone.
 * tearDown cancels the notification and resets the audio singleton so neither test sees the
 * other's leftovers.
 */
package com.huawei.android.launcher.superlauncher.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.huawei.android.launcher.communication.entry.RequestParameters;
import com.huawei.android.launcher.superlauncher.R;
import com.huawei.android.launcher.superlauncher.audio.AudioDeviceChangeMgr;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherState;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherStateManager;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The session notification follows the session state: it names the connected device, follows a
 * rename, and goes away once the session is no longer connected. With car sound as the default, its
 * button moves the sound between car and phone.
 */
@RunWith(RobolectricTestRunner.class)
public class SuperLauncherNotificationManagerTest {
    @After
    public void tearDown() {
        SuperLauncherNotificationManager.getInstance().cancel(RuntimeEnvironment.getApplication());
        // The session ends the way the program ends it, which leaves no audio manager behind.
        AudioDeviceChangeMgr audio = AudioDeviceChangeMgr.getInstance();
        audio.setSupportDefaultCarSound(true);
        audio.dealSpLauncherDisConnected();
    }

    private static void connectCar() {
        // The device type is passed as the ordinal of DeviceBasicInfo.DeviceType.CAR.
        SuperLauncherStateManager.getInstance().updateState(new SuperLauncherState(true,
            new RequestParameters.Builder().setDeviceId("car-1").setDeviceName("My car")
                .setDeviceType(DeviceBasicInfo.DeviceType.CAR.ordinal()).build()));
    }

    @Test
    public void notificationFollowsTheSession() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        connectCar();
        SuperLauncherNotificationManager manager = SuperLauncherNotificationManager.getInstance();

        // The first argument matches the device id set in connectCar, and the rename map below is
        // keyed by the same id.
        manager.notify(context, "car-1", "unique-1");
        assertEquals(1, shadowOf(notificationManager).size());
        Notification shown = shadowOf(notificationManager).getAllNotifications().get(0);
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("My car"));

        manager.updateNotification(context, Collections.singletonMap("car-1", "Family car"));
        shown = shadowOf(notificationManager).getAllNotifications().get(0);
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Family car"));

        // The state turns unconnected with no request parameters. The updateNotification call
        // without a map then removes the notification instead of rewriting it.
        SuperLauncherStateManager.getInstance().updateState(new SuperLauncherState(false, null));
        manager.updateNotification(context);
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void audioButtonMovesTheSoundToThePhone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SuperLauncherConfig.setContext(context);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        connectCar();
        // With car sound as the default, the notification gets one button, titled for moving the
        // sound to the phone.
        AudioDeviceChangeMgr.getInstance().setSupportDefaultCarSound(true);

        SuperLauncherNotificationManager.getInstance().notify(context, "car-1", "unique-1");
        Notification.Action[] actions = shadowOf(notificationManager).getAllNotifications().get(0).actions;
        assertEquals(1, actions.length);
        assertEquals(context.getString(R.string.voice_channel_change_to_phone), actions[0].title.toString());

        // Sending the button's PendingIntent and then idling the main looper delivers and handles
        // the click before the checks.
        actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("DMSDP suspended: the sound plays on the phone", AudioDeviceChangeMgr.getInstance().isMsdpSuspend());
        actions = shadowOf(notificationManager).getAllNotifications().get(0).actions;
        // The same notification is rewritten after the click, and its button is now titled for
        // moving the sound back to the car.
        assertEquals(context.getString(R.string.voice_channel_change_to_car), actions[0].title.toString());
    }
}
