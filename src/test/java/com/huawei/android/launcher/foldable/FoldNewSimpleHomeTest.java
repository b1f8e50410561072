package com.huawei.android.launcher.foldable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

/** FoldHomeTest's fold with the new simple home (a class of its own: the home's kind and grid are the process's). */
@RunWith(com.huawei.android.launcher.StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w720dp-h780dp-xhdpi",
        shadows = {HomeUser.Shortcuts.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoldNewSimpleHomeTest {
    /**
     * X3, D10, D2 (issue 164): the new simple home on the fold started unfolded: the dock's pictures are drawn whole
     * (before: cut 31 px at their bottom, the tablet's 106dp cell layout at the top of the 136dp dock), a tap on Phone's
     * opens it, Settings held on Contacts' picture makes a folder, kept over a restart.
     */
    @Test
    public void newSimpleDockOfAFoldStartedUnfolded() {
        ShadowSystemProperties.override("ro.config.hw_fold_disp", "1560,0,720,1560,1440,1560");
        HwFoldScreenManagerEx.setDisplayMode(1);
        HwLauncher home = HomeUser.start(com.huawei.android.launcher.newsimpleui.NewSimpleHomeTest::switchToNewSimple);
        com.huawei.android.launcher.HomeSettles.settle(home);
        assertEquals("Phone Contacts Messaging", FoldHomeTest.dock(home, 1440));
        int[] phone = com.huawei.android.launcher.DockHomeTest.onPicture(home, "Phone", new int[2]);
        HomeUser.touch(home, android.view.MotionEvent.ACTION_DOWN, phone[0], phone[1]);
        HomeUser.touch(home, android.view.MotionEvent.ACTION_UP, phone[0], phone[1]);
        HomeUser.frames(home, 300);
        assertEquals("com.android.dialer", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
        FoldHomeTest.heldAbove(home, "Settings", "Contacts", 0);
        HwLauncher again = com.huawei.android.launcher.DockHomeTest.restart(home);
        com.huawei.android.launcher.HomeSettles.settle(again);
        assertEquals("Phone Folder 1 Messaging", FoldHomeTest.dock(again, 1440));
    }
}
