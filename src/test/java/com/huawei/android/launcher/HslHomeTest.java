package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

import com.huawei.hsl.market.entity.HslAppInfo;
import com.huawei.hsl.IHslPackageManagerForLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Z3: on a tablet with Linux (HSL) apps, the home tells the HSL service that it has started; HSL
 * puts a preset app's stub on the home; when the service reports an app installed (the preset one
 * or another), the stub goes and the home asks the service to create that app's icon; the shortcut that the service
 * then pins through the system arrives for each app.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = PinShortcutHomeTest.PinningLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HslHomeTest {
    /** The HSL service (another app): it records what the home asks of it. */
    static class HslService extends IHslPackageManagerForLauncher.Stub {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return this;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public List<HslAppInfo> getPreSetHslPackageList() {
            return new ArrayList<>();
        }

        /** wps-office is a preset app: its label, activity, path and icon, as they cross the binder. */
        @Override
        public HslAppInfo getPreSetAppInfo(String packageName) {
            if (!"wps-office".equals(packageName)) {
                return null;
            }
            android.os.Parcel parcel = android.os.Parcel.obtain();
            parcel.writeString(packageName);
            parcel.writeParcelable(android.graphics.Bitmap.createBitmap(48, 48, android.graphics.Bitmap.Config.ARGB_8888), 0);
            parcel.writeString("WPS Office");
            parcel.writeString("/opt/wps-office");
            parcel.writeString("com.huawei.hsl.WpsOffice");
            parcel.writeInt(0);
            parcel.setDataPosition(0);
            HslAppInfo info = HslAppInfo.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            return info;
        }

        @Override
        public void launcherStart(List<String> packageNames) {
            calls.add("launcherStart");
        }

        @Override
        public void createShortcut(String packageName) {
            calls.add("createShortcut " + packageName);
        }

        @Override
        public void uninstallPackage(String packageName) {
        }

        @Override
        public int getInstallStatus(String packageName) {
            return 0;
        }
    }

    @Test
    public void anInstalledLinuxAppsIconIsMadeAgain() throws Exception {
        android.os.SystemProperties.set("ro.build.characteristics", "tablet");
        android.os.SystemProperties.set("hw_sc.hsl_enable", "true");
        HslService service = new HslService();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.huawei.hsl", "com.huawei.hsl.market.service.HslPackageManagerService"), service);
        HwLauncher home = HomeUser.start();
        assertEquals(List.of("launcherStart"), until(home, service, List.of("launcherStart")));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.huawei.hsl.permission.installmanager");
        home.sendBroadcast(new Intent("com.huawei.hsl.permission.preseticon").putExtra("shortcut_id", "wps-office"));
        assertEquals(Boolean.TRUE, HomeSettles.until(home, () -> shows(home, "WPS Office"), true));
        home.sendBroadcast(new Intent("com.huawei.hsl.intent.action.installed").putExtra("packagename", "wps-office"));
        // a report without a package is dropped
        home.sendBroadcast(new Intent("com.huawei.hsl.intent.action.installed"));
        home.sendBroadcast(new Intent("com.huawei.hsl.intent.action.installed").putExtra("packagename", "gimp"));
        assertEquals(List.of("launcherStart", "createShortcut wps-office", "createShortcut gimp"),
                until(home, service, List.of("launcherStart", "createShortcut wps-office", "createShortcut gimp")));
        assertEquals(Boolean.FALSE, shows(home, "WPS Office"));
        // The service pins each app's shortcut through the system (one activity of HSL for all its apps): both arrive.
        assertTrue(PinShortcutHomeTest.pin(home, linuxApp(home, "wps-office", "WPS Office")));
        assertTrue(PinShortcutHomeTest.pin(home, linuxApp(home, "gimp", "GIMP")));
        assertTrue(shows(home, "WPS Office") && shows(home, "GIMP"));
        PopupHomeTest.shot(home, "/tmp/i52-z3.png");
    }

    /** The shortcut that HSL publishes for a Linux app. */
    private static android.content.pm.ShortcutInfo linuxApp(HwLauncher home, String id, String label) {
        return new android.content.pm.ShortcutInfo.Builder(home, id).setShortLabel(label)
                .setActivity(new ComponentName("com.huawei.hsl", "com.huawei.hsl.LinuxAppActivity"))
                .setIntent(new Intent(Intent.ACTION_VIEW).setPackage("com.huawei.hsl")).build();
    }

    private static boolean shows(HwLauncher home, String title) {
        try {
            return HomeUser.icon(home, title) != null;
        } catch (AssertionError none) {
            return false;
        }
    }

    /** The home settles until the service was asked this (30 s at most). */
    private static List<String> until(HwLauncher home, HslService service, List<String> calls) {
        return HomeSettles.until(home, () -> new ArrayList<>(service.calls), calls);
    }
}
