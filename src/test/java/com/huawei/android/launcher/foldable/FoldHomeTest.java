package com.huawei.android.launcher.foldable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import com.huawei.android.content.res.ConfigurationEx;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.quickstep.HostTasks;
import com.huawei.android.launcher.foldable.animation.FoldAnimationManager;
import com.huawei.android.launcher.foldable.animation.InwardFoldAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

/**
 * G9: an inward foldable, folded, is unfolded and folded again: each change relays the grid out
 * with the fold animation, played at the screen's thaw or, unreported, after its fallback; a change of the configuration that the fold did not mark keeps the
 * system's animation.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w360dp-h780dp-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoldHomeTest {
    @Test
    public void foldingRelaysTheGridOutWithTheFoldAnimation() {
        // Inward: main screen 720 x 1560 px, no folding part, unfolded 1440 x 1560 px; folded now.
        ShadowSystemProperties.override("ro.config.hw_fold_disp", "1560,0,720,1560,1440,1560");
        android.os.Trace.setAppTracingAllowed(false);
        HwFoldScreenManagerEx.setDisplayMode(2);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        HwLauncher home = StartRunner.startHome();
        FoldAnimationManager fold = FoldAnimationManager.getInstance();
        assertTrue(fold.getBaseFoldAnim() instanceof InwardFoldAnimation);
        int foldedCell = home.getDeviceProfile().getCellWidthPx();
        assertEquals(720, home.getDeviceProfile().getWidthPx());

        // Unfolded, the change marked with the fold flag: the grid is laid out for the full screen,
        // hidden until the fold animation plays it in (the screen's thaw is not reported here: the
        // animation's own 2 s fallback plays it).
        ConfigurationEx.setExtFlag(4);
        change(home, 1, "w720dp-h780dp-xhdpi");
        assertEquals(1440, home.getDeviceProfile().getWidthPx());
        assertTrue(home.getDeviceProfile().getCellWidthPx() > foldedCell);
        assertTrue(fold.isCustomFoldAnimation() && fold.isFoldAnimationReady());
        assertEquals(View.INVISIBLE, home.getDragLayer().getVisibility());
        HostTasks.settleUntil(() -> home.getDragLayer().getVisibility() == View.VISIBLE);
        assertFalse(fold.isCustomFoldAnimation() || fold.isFoldAnimationReady());
        assertEquals(View.VISIBLE, home.getDragLayer().getVisibility());

        // Folded again: the same, back to the main screen's grid; this time the fold service
        // reports the screen's thaw, and the animation plays at once (its fallback is dropped).
        change(home, 2, "w360dp-h780dp-xhdpi");
        assertEquals(foldedCell, home.getDeviceProfile().getCellWidthPx());
        assertTrue(fold.isCustomFoldAnimation() && fold.isFoldAnimationReady());
        HwFoldScreenManagerEx.reportExtraState(1);
        assertFalse(fold.isCustomFoldAnimation());
        HostTasks.settleUntil(() -> home.getDragLayer().getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.getDragLayer().getVisibility());

        // A change the framework did not mark as a fold's keeps the system's animation: the new
        // grid shows at once.
        ConfigurationEx.setExtFlag(0);
        change(home, 1, "w720dp-h780dp-xhdpi");
        assertNotEquals(foldedCell, home.getDeviceProfile().getCellWidthPx());
        assertFalse(fold.isCustomFoldAnimation() || fold.isFoldAnimationReady());
        assertEquals(View.VISIBLE, home.getDragLayer().getVisibility());
    }

    /** The device folds or unfolds: the fold service reports the mode, the display and the configuration change. */
    private static void change(HwLauncher home, int mode, String qualifiers) {
        HwFoldScreenManagerEx.setDisplayMode(mode);
        RuntimeEnvironment.setQualifiers(qualifiers);
        ShadowDisplayManager.changeDisplay(0, qualifiers);
        shadowOf(Looper.getMainLooper()).idle();
        Configuration config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        home.getResources().updateConfiguration(config, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        home.onConfigurationChanged(config);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
