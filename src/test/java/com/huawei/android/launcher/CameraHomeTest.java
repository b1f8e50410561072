package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * O4: the camera app tells the home its cameras (the current and the default one); a tap on its
 * icon starts it and asks the device's camera service to open the current camera ahead of it (the
 * service refuses here). An exit report without its recovery time keeps the current camera; a reset
 * of the camera id, and the recovery time passed since the camera's exit, ask for the default one.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraHomeTest {
    private static final Pattern PRE_LAUNCH = Pattern.compile("preLaunchCamera (-?\\d+) ");

    @Test
    public void aTapOnTheCameraPreLaunchesItsCamera() {
        StartRunner.installApps(new String[][] {{"com.huawei.camera", "com.huawei.camera", "Camera Pro"}});
        HwLauncher home = HomeUser.start();
        // the user turns to the page with the camera's icon (the second)
        for (int i = 0; i < 4 && home.getWorkspace().getCurrentPage() < 1; i++) {
            HomeUser.swipe(home, 600, 100, 700);
        }
        // the camera app holds the permission that the home asks of its reports
        shadowOf(home.getApplication()).grantPermissions("com.huawei.camera.permission.PREFERENCE_PROVIDER");
        home.sendBroadcast(new Intent("com.huawei.camera.action.PREFERENCE_CHANGED")
                .putExtra("current_id", 1).putExtra("default_id", 0));
        HomeSettles.settle(home);
        assertEquals(List.of(1), tap(home, 1));

        // an exit report without its recovery time: the current camera stays, however long after
        home.sendBroadcast(new Intent("com.huawei.camera.action.CAMERA_EXIT"));
        HomeUser.idle(120_000);
        assertEquals(List.of(1, 1), tap(home, 2));

        // the current camera is reset to the default one
        home.sendBroadcast(new Intent("com.huawei.android.launcher.reset_camera_id"));
        HomeSettles.settle(home);
        assertEquals(List.of(1, 1, 0), tap(home, 3));

        home.sendBroadcast(new Intent("com.huawei.camera.action.PREFERENCE_CHANGED")
                .putExtra("current_id", 1).putExtra("default_id", 0));
        home.sendBroadcast(new Intent("com.huawei.camera.action.CAMERA_EXIT").putExtra("recovery_time", 1));
        HomeUser.idle(61_000);
        assertEquals(List.of(1, 1, 0, 0), tap(home, 4));
    }

    /** A tap on the camera's icon: it starts; the cameras asked for, once there are so many. */
    private static List<Integer> tap(HwLauncher home, int asks) {
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Camera Pro"));
        HomeUser.idle(500);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName("com.huawei.camera", "com.huawei.camera"), started.getComponent());
        long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS;
        List<Integer> cameras = asked();
        while (cameras.size() < asks) {
            assertTrue("no pre-launch asked: " + cameras, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.yield();
            cameras = asked();
        }
        return cameras;
    }

    /** The cameras that the home asked the camera service to open, as it logs them. */
    private static List<Integer> asked() {
        List<Integer> cameras = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            Matcher matcher = PRE_LAUNCH.matcher(String.valueOf(item.msg));
            if (matcher.find()) {
                cameras.add(Integer.parseInt(matcher.group(1)));
            }
        }
        return cameras;
    }
}
