package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.util.ArraySet;
import android.view.Choreographer;
import android.view.RemoteAnimationAdapter;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.quickstep.HostTasks;
import com.huawei.android.launcher.quickstep.SystemUiSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * G10: on a lite system with the soft-light effect, the user unlocks the screen while the home lies
 * under the keyguard: the system runs the home's unlock animation (keyguard going away), which waits
 * for the home to be resumed, then grows the home in from a smaller size and answers the system.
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
        homeType.add(2);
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
        }, SystemUiSide.window(home.getTaskId(), 0, 2, home.getComponentName()));

        assertTrue("the unlock animation did not wait for the home", waited[0]);
        assertTrue("the unlock animation is not over", finished);
        assertTrue("the home did not grow in", least[0] < 0.9f);
        assertEquals(1f, dragLayer.getScaleX(), 0.001f);
        assertEquals(1f, dragLayer.getAlpha(), 0.001f);
        assertFalse(LauncherAnimUtils.isUnlockAnimationRunning());
    }
}
