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
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * G1 on the landscape tablet, its home not rotating, with a busy system; upright in
 * LateAnswerPadUprightHomeTest. A class of its own, as LateAnswerHomeTest's: a gesture run before in the same
 * process (Robolectric keeps the app's statics across a class's tests) leaves the tablet's recents without
 * cards, and a home started before keeps its sizes.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w1280dp-h800dp-land-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, SystemUiSide.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LateAnswerPadHomeTest {
    /**
     * A swipe up held still over Gallery, the system's answer coming after the lift, opens recents with their
     * clear box, Gallery's card centred, as it does answered before the lift. A quick switch
     * and then a tap, both before the answer, leave no picture of the window.
     */
    @Test
    public void heldSwipeAnsweredAfterTheLiftOpensRecents() throws Exception {
        HwLauncher home = tablet();
        IBinder service = SystemUiSide.overGallery(home);
        SystemUiSide.answerAfterLift = true;
        LateAnswerHomeTest.heldSwipeOpensRecents(home, service, 1280, 1590, 1000, "Gallery");
        assertTrue(home.getRecentClearView().isShown());
        SystemUiSide.answerAfterLift = false;
        HostTasks.toFront(2);
        LateAnswerHomeTest.beforeTheAnswer(home, service, new int[] {300, 1590, 1200, 1540},
                new int[] {1200, 1540, 1200, 1540});
    }

    /** The home started on a tablet. */
    static HwLauncher tablet() throws Exception {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        return HomeUser.start();
    }
}
