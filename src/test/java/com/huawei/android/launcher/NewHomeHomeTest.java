package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.huawei.android.launcher.newhomescreen.NewHomeRecommendActivity;
import com.huawei.cust.HwCfgFilePolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

/**
 * A2: another app (the start-up guide) opens the new-home introduction; "enter new home" builds a
 * new home page from the preset in front of the user's pages, which all stay; "keep old" keeps
 * the layout as it is. Without the introduction video the screen closes at once.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewHomeHomeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void enterNewHomeBuildsItFromThePresetAndKeepOldKeepsTheLayout() throws Exception {
        HwLauncher home = HomeUser.start();
        String before = StartRunner.describe(home);
        ActivityInfo declared = home.getPackageManager().getActivityInfo(
                new ComponentName(home, NewHomeRecommendActivity.class), PackageManager.GET_META_DATA);
        assertTrue("other apps start it", declared.exported);

        // No introduction video on this device: the screen closes and nothing changes.
        HwCfgFilePolicy.sCfgDirs = new String[] {folder.getRoot().getPath()};
        ActivityController<NewHomeRecommendActivity> noVideo =
                Robolectric.buildActivity(NewHomeRecommendActivity.class).setup();
        assertTrue(noVideo.get().isFinishing());

        File video = new File(folder.getRoot(), "media/newhomevideo/new_home_introduce_video.mp4");
        video.getParentFile().mkdirs();
        assertTrue(video.createNewFile());

        // "Keep old": the retention dialog answers 3; the layout stays, the choice is stored.
        NewHomeRecommendActivity keep = Robolectric.buildActivity(NewHomeRecommendActivity.class).setup().get();
        keep.findViewById(R.id.choose_enter_old_home).performClick();
        keep.onActivityResult(0, 3, null);
        assertTrue(keep.isFinishing());
        assertFalse(keep.getSharedPreferences("launcher_flag", Activity.MODE_PRIVATE)
                .getBoolean("user_choice_result_for_new_home", true));
        HomeSettles.settle(home);
        assertEquals(before, StartRunner.describe(home));

        // "Enter new home": page 1 is made from the preset (its apps; no folder), the old pages follow.
        NewHomeRecommendActivity enter = Robolectric.buildActivity(NewHomeRecommendActivity.class).setup().get();
        enter.findViewById(R.id.choose_enter_new_home).performClick();
        assertTrue(enter.isFinishing());
        HomeSettles.settle(home);
        // The preset's page-1 apps move to the new page 1; the old home keeps the rest (the folder).
        assertEquals("Page 1\n"
                + "  (0,0) Camera\n"
                + "  (1,0) Gallery\n"
                + "  (2,0) Settings\n"
                + "  (0,1) Music\n"
                + "Page 2\n"
                + "  (0,0) folder \"Tools\": Calculator, Files, Recorder\n"
                + "Page 3\n"
                + "  (0,0) Email\n"
                + "  (1,0) Browser\n"
                + "Page 4\n"
                + "Dock\n"
                + "  (0) Phone\n"
                + "  (1) Contacts\n"
                + "  (2) Messaging\n", StartRunner.describe(home));
        assertTrue(enter.getSharedPreferences("launcher_flag", Activity.MODE_PRIVATE)
                .getBoolean("user_choice_result_for_new_home", false));
    }
}
