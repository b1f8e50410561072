package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.app.WindowConfiguration;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.util.ArraySet;
import android.view.Choreographer;
import android.view.RemoteAnimationAdapter;
import android.view.RemoteAnimationTarget;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.quickstep.HostTasks;
import com.huawei.android.launcher.quickstep.SystemUiSide;
import com.huawei.android.launcher.quickstep.util.LauncherState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * G10: on a lite system with the soft-light effect, the user unlocks the screen while the home lies
 * under the keyguard: the system runs the home's unlock animation (keyguard going away), which waits
 * for the home to be resumed, then grows the home in from a smaller size and answers the system.
 * G1 on the same device: a swipe up over an app with no icon plays the soft-light return home.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w360dp-h780dp-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, SystemUiSide.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoftLightUnlockHomeTest {
    private static final int TRANSIT_KEYGUARD_GOING_AWAY = 20;

    @Test
    public void unlockGrowsTheHomeInOnceItIsBack() throws Exception {
        ShadowSystemProperties.override("hw_mc.launcher.emui_lite", "true");
        ShadowSystemProperties.override("hw_mc.launcher.softlight_anim", "true");
        android.os.Trace.setAppTracingAllowed(false);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        // The system grants the permission to the system's home.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions("android.permission.CONTROL_REMOTE_APP_TRANSITION_ANIMATIONS");
        HwLauncher home = StartRunner.startHome();
        HostTasks.give(home.getComponentName());
        ArraySet<Integer> homeType = new ArraySet<>();
        homeType.add(WindowConfiguration.ACTIVITY_TYPE_HOME);
        RemoteAnimationAdapter unlock = SystemUiSide.remoteAnimations.getAdapter(TRANSIT_KEYGUARD_GOING_AWAY, homeType);

        // The screen locks: the home is paused under the keyguard, still the top task.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(home);
        View dragLayer = home.getDragLayer();
        // At each frame of the host, how small the home is shown, till it has shrunk.
        float[] least = {1f};
        Choreographer.FrameCallback frames = new Choreographer.FrameCallback() {
            private int mCount;

            @Override
            public void doFrame(long frameTimeNanos) {
                least[0] = Math.min(least[0], dragLayer.getScaleX());
                if (least[0] == 1f && ++mCount < 300) {
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        };
        boolean[] waited = new boolean[1];
        boolean finished = SystemUiSide.runRemoteAnimation(unlock.getRunner(), TRANSIT_KEYGUARD_GOING_AWAY, () -> {
            waited[0] = !LauncherAnimUtils.isUnlockAnimationRunning();
            Choreographer.getInstance().postFrameCallback(frames);
            system.callActivityOnResume(home);
        }, SystemUiSide.window(home.getTaskId(), RemoteAnimationTarget.MODE_OPENING,
                WindowConfiguration.ACTIVITY_TYPE_HOME, home.getComponentName()));

        assertTrue("the unlock animation did not wait for the home", waited[0]);
        assertTrue("the unlock animation is not over", finished);
        assertTrue("the home did not grow in", least[0] < 0.9f);
        assertEquals(1f, dragLayer.getScaleX(), 0.001f);
        assertEquals(1f, dragLayer.getAlpha(), 0.001f);
        assertFalse(LauncherAnimUtils.isUnlockAnimationRunning());

        // G1: an app with no icon on the home runs in front (task 1); the system UI binds the gesture
        // service and sends a quick swipe up from the bottom edge: the window shrinks and fades where it
        // is while the home grows in from 1.5 times its size, and the system is told to end on the home.
        Settings.Secure.putInt(home.getContentResolver(), "secure_gesture_navigation", 1);
        ReflectionHelpers.setField(home.getBaseContext(), "mContextType", 1); // an activity's context has a display
        String[] noIcon = {"com.example.noicon", "com.example.noicon.Main", "No icon"};
        HostTasks.give(new ComponentName(noIcon[0], noIcon[1]), noIcon);
        ActivityManager activityManager = home.getSystemService(ActivityManager.class);
        ActivityManager.RunningTaskInfo running = activityManager.getRunningTasks(1).get(0);
        running.taskId = 1;
        shadowOf(activityManager).setTasks(List.of(running));
        IBinder service = SystemUiSide.connect().onBind(new Intent());
        assertTrue(SystemUiSide.bind(service, SystemUiSide.PROXY));
        // At each frame of the host, how large the home is shown, till it is back at its size (Robolectric
        // runs an animation to its end in one idle unless its frames are paused).
        ShadowChoreographer.setPaused(true);
        float[] most = {1f};
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            private int mCount;

            @Override
            public void doFrame(long frameTimeNanos) {
                most[0] = Math.max(most[0], dragLayer.getScaleX());
                if ((most[0] == 1f || dragLayer.getScaleX() > 1f) && ++mCount < 2000) {
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        });
        SystemUiSide.swipe(service, 360, 1550, 360, 700, 6, 0);
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains("finish toHome=true") && most[0] > 1f
                && dragLayer.getScaleX() == 1f);
        assertTrue(SystemUiSide.CALLS.toString(), SystemUiSide.CALLS.contains("finish toHome=true"));
        assertTrue("the home did not grow in: " + most[0], most[0] > 1.2f);
        assertEquals(1f, dragLayer.getScaleX(), 0.001f);
        assertEquals(1f, dragLayer.getAlpha(), 0.001f);
        assertTrue(home.isInState(LauncherState.NORMAL));
    }

    @Test
    public void returnHomeWithFloatingWindowUpLeavesTheHomeShown() {
        HwLauncher home = StartRunner.startHome();
        Object windows = com.huawei.android.launcher.oscarwindow.OscarWindowMgr.getInstance();
        ReflectionHelpers.setField(windows, "mState", com.huawei.android.launcher.oscarwindow.OscarWindowState.VISIBLE);
        try {
            new com.huawei.android.launcher.exitapp.ReturnToHomeSoftLightAnim(-3000f, 0f)
                    .createSoftLightAnimationToHome(new View(home), new android.graphics.RectF(0, 0, 100, 200)).start();
            assertEquals(1f, home.getDragLayer().getAlpha(), 0.001f);
        } finally {
            ReflectionHelpers.setField(windows, "mState", com.huawei.android.launcher.oscarwindow.OscarWindowState.GONE);
        }
    }
}
