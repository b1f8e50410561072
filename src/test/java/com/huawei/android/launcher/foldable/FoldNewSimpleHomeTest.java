package com.huawei.android.launcher.foldable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DockHomeTest;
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

/** FoldHomeTest's fold with the new simple home (a class of its own: the home's kind and grid are the process's). */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w720dp-h780dp-xhdpi",
        shadows = {HomeUser.Shortcuts.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoldNewSimpleHomeTest {
    /**
     * X3, D10, D2, D3, D4: the new simple home on the fold started unfolded: the dock's pictures are drawn
     * whole, a tap on
     * Phone's opens it, Settings held on Contacts' picture makes a folder, kept over a restart; on the full dock, apps
     * held a third of a picture below Phone's, left of Messaging's and right of Folder 1's make or join folders, a tap
     * on Folder 1's picture opens it, and a restart keeps all.
     */
    @Test
    public void newSimpleDockOfAFoldStartedUnfolded() {
        ShadowSystemProperties.override("ro.config.hw_fold_disp", "1560,0,720,1560,1440,1560");
        HwFoldScreenManagerEx.setDisplayMode(1);
        HwLauncher home = HomeUser.start(com.huawei.android.launcher.newsimpleui.NewSimpleHomeTest::switchToNewSimple);
        com.huawei.android.launcher.HomeSettles.settle(home);
        assertEquals("Phone Contacts Messaging", FoldHomeTest.dock(home, 1440));
        int[] phone = DockHomeTest.onPicture(home, "Phone", new int[2]);
        HomeUser.touch(home, android.view.MotionEvent.ACTION_DOWN, phone[0], phone[1]);
        HomeUser.touch(home, android.view.MotionEvent.ACTION_UP, phone[0], phone[1]);
        HomeUser.frames(home, 300);
        assertEquals("com.android.dialer", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
        FoldHomeTest.heldAbove(home, "Settings", "Contacts", 0);
        HwLauncher again = DockHomeTest.restart(home);
        com.huawei.android.launcher.HomeSettles.settle(again);
        assertEquals("Phone Folder 1 Messaging", FoldHomeTest.dock(again, 1440));
        int third = ((BubbleTextView) DockHomeTest.dockIcon(again.getHotseat().getLayout(), "Phone")).getIconSize() / 3;
        DockHomeTest.heldOnDockIcon(again, HomeUser.centre(again, HomeUser.icon(again, "Camera")), "Phone",
                new int[] {0, third});
        DockHomeTest.heldOnDockIcon(again, HomeUser.centre(again, HomeUser.icon(again, "Gallery")), "Messaging",
                new int[] {-third, 0});
        DockHomeTest.heldOnDockIcon(again, HomeUser.centre(again, HomeUser.icon(again, "Music")), "Folder 1",
                new int[] {third, 0});
        int[] folder = DockHomeTest.onPicture(again, "Folder 1", new int[2]);
        HomeUser.touch(again, android.view.MotionEvent.ACTION_DOWN, folder[0], folder[1]);
        HomeUser.touch(again, android.view.MotionEvent.ACTION_UP, folder[0], folder[1]);
        HomeUser.frames(again, 1000);
        assertEquals(java.util.List.of("Contacts", "Settings", "Music"),
                com.huawei.android.launcher.FolderHomeTest.titles(again.getWorkspace().getOpenFolder()));
        HwLauncher last = DockHomeTest.restart(again);
        com.huawei.android.launcher.HomeSettles.settle(last);
        assertTrue(StartRunner.describe(last), StartRunner.describe(last).endsWith("Dock\n"
                + "  (0) folder \"Folder 2\": Phone, Camera\n"
                + "  (1) folder \"Folder 1\": Contacts, Settings, Music\n"
                + "  (2) folder \"Folder 3\": Messaging, Gallery\n"));
    }
}
