package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Trace;

import com.huawei.android.launcher.locale.LocaleConfigurationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Locale;

/**
 * H8: the system changes the locale: the home, which does not handle it itself, is destroyed (its
 * recents device list, never set up, is let go) and made again, records the new locale and shows
 * its icons; a change that the home handles itself (night mode) keeps it.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class,
        qualifiers = "en-rUS-w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestartHomeTest {
    @Test
    public void aLocaleOrCountryChangeMakesTheHomeAgain() {
        Trace.setAppTracingAllowed(false);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        ActivityController<HwLauncher> controller = Robolectric.buildActivity(HwLauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        HomeSettles.settle(controller.get());
        HwLauncher first = controller.get();
        assertEquals("en_US", LocaleConfigurationHelper.readConfiguration(first).getLocale());

        Configuration french = new Configuration(first.getResources().getConfiguration());
        french.setLocale(Locale.FRANCE);
        controller.configurationChange(french);
        HomeSettles.settle(controller.get());
        HwLauncher second = controller.get();
        assertNotSame(first, second);
        assertEquals("fr_FR", LocaleConfigurationHelper.readConfiguration(second).getLocale());
        assertEquals("Camera", StartRunner.label((ItemInfo) HomeUser.icon(second, "Camera").getTag()));

        HwLauncher third = second;
        Configuration night = new Configuration(third.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        controller.configurationChange(night);
        HomeSettles.settle(third);
        assertSame(third, controller.get());
    }
}
