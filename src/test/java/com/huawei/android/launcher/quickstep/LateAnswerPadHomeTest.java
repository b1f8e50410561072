package com.huawei.android.launcher.quickstep;

import static org.junit.Assert.assertTrue;

import android.os.IBinder;

import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * G1 on the landscape tablet, its home not rotating, with a busy system (issue 173). A class of its own, as
 * LateAnswerHomeTest's: a gesture run before in the same process (Robolectric keeps the app's statics
 * across a class's tests) leaves the tablet's recents without cards.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w1280dp-h800dp-land-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, SystemUiSide.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LateAnswerPadHomeTest {
    /**
     * A swipe up held still over Gallery, the system's answer coming after the lift, opens recents with their
     * clear box, Gallery's card centred, as it does answered before the lift (before: home).
     */
    @Test
    public void heldSwipeAnsweredAfterTheLiftOpensRecents() throws Exception {
        HwLauncher home = HomeUser.start();
        IBinder service = SystemUiSide.overGallery(home);
        SystemUiSide.answerAfterLift = true;
        LateAnswerHomeTest.heldSwipeOpensRecents(home, service, 1280, 1590, 1000, "Gallery");
        assertTrue(home.getRecentClearView().isShown());
    }
}
