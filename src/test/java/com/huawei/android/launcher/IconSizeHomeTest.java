package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.widget.SeekBar;

import androidx.test.platform.app.InstrumentationRegistry;

import com.huawei.android.launcher.iconsettings.IconSettingsHelper;
import com.huawei.android.launcher.iconsettings.preview.IconSettingsPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * L2: on the icon size screen the user drags the seek bar to the largest size and goes back: the
 * home's icons take that size.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconSizeHomeTest {
    @Test
    public void theSizeChosenIsTheHomesAfterBack() throws Exception {
        HwLauncher home = HomeUser.start();
        int before = ((BubbleTextView) HomeUser.icon(home, "Camera")).getIconSize();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(home);
        ActivityController<IconSettingsPreviewActivity> preview =
                Robolectric.buildActivity(IconSettingsPreviewActivity.class).setup();
        HomeUser.idle(500);
        SeekBar bar = preview.get().findViewById(R.id.seek_app_icon);
        bar.setProgress(100);
        preview.get().onBackPressed();
        preview.pause().stop().destroy();
        system.callActivityOnResume(home);
        // the home's items are loaded and bound again
        for (int i = 0; i < 100 && (i < 10 || !home.isFinishBindItem() || home.getModel().isLoaderTaskRunning()); i++) {
            HomeUser.idle(100);
            Thread.sleep(50);
        }
        HomeSettles.settle(home);
        assertEquals(100, IconSettingsHelper.getCurrentProgress());
        int after = ((BubbleTextView) HomeUser.icon(home, "Camera")).getIconSize();
        assertTrue(before + " -> " + after, after > before);
        assertEquals((int) IconSettingsHelper.getIconSize(100), after);
    }
}
