package com.huawei.android.launcher.quickstep;

import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** LateAnswerPadHomeTest's tablet held upright (a class of its own: a home started before keeps its sizes). */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w800dp-h1280dp-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, SystemUiSide.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LateAnswerPadUprightHomeTest {
    /** A quick swipe up and a tap where it lifted, both before the answer: no picture. */
    @Test
    public void tapBeforeTheAnswerLeavesNoPicture() throws Exception {
        HwLauncher home = LateAnswerPadHomeTest.tablet();
        LateAnswerHomeTest.beforeTheAnswer(home, SystemUiSide.overGallery(home),
                new int[] {800, 2550, 800, 1400}, new int[] {800, 1400, 800, 1400});
    }
}
