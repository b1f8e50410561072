package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.res.Configuration;
import android.os.Trace;

import com.huawei.android.launcher.locale.LocaleConfiguration;
import com.huawei.android.launcher.locale.LocaleConfigurationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLauncherApps;

import java.util.Locale;

/**
 * H8: the system changes the locale, then the network's country and carrier (mcc, mnc): the home,
 * which does not handle them itself, is destroyed (its recents device list, never set up, is let go)
 * and made again, records the new locale and country and shows its icons, labelled as the system
 * labels the apps in the new language and on the new carrier; a change that the home handles
 * itself (night mode) keeps it. The camera app's count, set on the first home and changed on the
 * second, shows on the second; a package change after the home is made again leaves the destroyed
 * home's edit-mode picks alone; once the home is destroyed, nothing of it follows the counts.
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
        Intent start = StartRunner.homeIntent();
        ActivityController<? extends HwLauncher> controller =
                Robolectric.buildActivity(StartRunner.homeActivity(start), start).setup();
        HomeSettles.settle(controller.get());
        HwLauncher first = controller.get();
        stored(first, "en_US", 0);
        badge(first, 2);

        Configuration french = new Configuration(first.getResources().getConfiguration());
        french.setLocale(Locale.FRANCE);
        // in French, the camera app's label is "Appareil photo" (the system reads it in the new language)
        relabel("com.android.camera2", "Appareil photo");
        controller.configurationChange(french);
        HomeSettles.settle(controller.get());
        HwLauncher second = controller.get();
        assertNotSame(first, second);
        stored(second, "fr_FR", 0);
        assertEquals("Appareil photo", ((android.widget.TextView) HomeUser.icon(second, "Appareil photo")).getText()
                .toString());
        badge(second, 5);
        assertEquals(5, (int) HomeSettles.until(second,
                () -> ((ShortcutInfo) HomeUser.icon(second, "Appareil photo").getTag()).getUnreadCount(), 5));
        assertEquals("Gallery", ((android.widget.TextView) HomeUser.icon(second, "Gallery")).getText().toString());

        Configuration country = new Configuration(second.getResources().getConfiguration());
        country.mcc = 208;
        country.mnc = 1;
        // on this carrier's network (mcc 208, mnc 1) the system labels the camera app "Photo"
        relabel("com.android.camera2", "Photo");
        controller.configurationChange(country);
        HomeSettles.settle(controller.get());
        assertNotSame(second, controller.get());
        stored(controller.get(), "fr_FR", 208);
        assertEquals("Photo", ((android.widget.TextView) HomeUser.icon(controller.get(), "Photo")).getText().toString());

        HwLauncher third = controller.get();
        Configuration night = new Configuration(third.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        controller.configurationChange(night);
        HomeSettles.settle(third);
        assertSame(third, controller.get());

        // Settings picked in edit mode (the count tip shows 1), then the locale changed back: a package change after
        // the home is made again reaches the new home only, and the destroyed one's tip still shows 1. (The home made
        // again is shown, as Android shows it: Robolectric's recreation leaves its window unattached.)
        controller.visible();
        HomeUser.editModeByLongPress(third);
        CardPickerHomeTest.tap(third, HomeUser.icon(third, "Settings"));
        HomeUser.idle(500);
        android.widget.TextView count = third.findViewById(R.id.selected_num_tip);
        assertEquals("1", String.valueOf(count.getText()).trim());
        Configuration english = new Configuration(third.getResources().getConfiguration());
        english.setLocale(Locale.US);
        controller.configurationChange(english);
        HomeSettles.settle(controller.get());
        assertNotSame(third, controller.get());
        ((ShadowLauncherApps) Shadow.extract(controller.get().getSystemService(LauncherApps.class)))
                .notifyPackageRemoved("com.example.none");
        HomeSettles.settle(controller.get());
        assertEquals("1", String.valueOf(count.getText()).trim());

        controller.pause().stop().destroy();
        for (android.net.Uri followed : new android.net.Uri[] {android.net.Uri.parse(
                "content://com.huawei.android.launcher.settings/badge/com.android.camera2/com.android.camera.CameraLauncher/0"),
                android.provider.Settings.Secure.getUriFor("hw_new_system_update")}) {
            assertEquals(followed.toString(), 0, org.robolectric.Shadows.shadowOf(third.getContentResolver())
                    .getContentObservers(followed).size());
        }
    }

    /** The camera app sets its count, as an app does through the launcher's provider. */
    private static void badge(HwLauncher home, int count) {
        android.os.Bundle extras = new android.os.Bundle();
        extras.putString("package", "com.android.camera2");
        extras.putString("class", "com.android.camera.CameraLauncher");
        extras.putInt("badgenumber", count);
        home.getContentResolver().call(android.net.Uri.parse("content://com.huawei.android.launcher.settings/badge"),
                "change_badge", null, extras);
    }

    /** The label the system gives an app's activities from now on (its copy and the launcher service's). */
    private static void relabel(String packageName, String label) {
        android.content.Context system = (android.content.Context) android.app.ActivityThread.currentActivityThread()
                .getSystemContext();
        for (android.content.pm.LauncherActivityInfo info : system.getSystemService(android.content.pm.LauncherApps.class)
                .getActivityList(packageName, android.os.Process.myUserHandle())) {
            info.getActivityInfo().nonLocalizedLabel = label;
            org.robolectric.Shadows.shadowOf(system.getPackageManager()).addActivityIfNotPresent(
                    info.getComponentName()).nonLocalizedLabel = label;
        }
    }

    /** The locale and country that the home recorded (its own thread writes them): polled. */
    private static void stored(HwLauncher home, String locale, int mcc) {
        long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS;
        LocaleConfiguration recorded = LocaleConfigurationHelper.readConfiguration(home);
        while (!(locale.equals(recorded.getLocale()) && recorded.getMcc() == mcc) && System.currentTimeMillis() < end) {
            HomeSettles.settle(home);
            recorded = LocaleConfigurationHelper.readConfiguration(home);
        }
        assertEquals(locale, recorded.getLocale());
        assertEquals(mcc, recorded.getMcc());
    }
}
