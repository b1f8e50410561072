package com.huawei.android.launcher;

import com.huawei.android.launcher.quickstep.SystemUiSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * O2: on a device with the spring animations (read once per process, so a home of its own), the return
 * from an app goes into the capsule of its ongoing activity that the system UI hands in
 * (AppAnimationHomeTest.opensAndReturns).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w360dp-h780dp-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, SystemUiSide.class, SystemUiSide.Compositor.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CapsuleHomeTest {
    @Test
    public void appGoesBackIntoItsCapsule() throws Exception {
        AppAnimationHomeTest.opensAndReturns(true);
    }
}
