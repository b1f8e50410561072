package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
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
 * Z3: on a tablet with Linux (HSL) apps, the home tells the HSL service that it has started; when
 * the service reports an app installed, the home asks it to create that app's icon again.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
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

        @Override
        public HslAppInfo getPreSetAppInfo(String packageName) {
            return null;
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
        assertEquals(List.of("launcherStart"), until(service, List.of("launcherStart")));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.huawei.hsl.permission.installmanager");
        home.sendBroadcast(new Intent("com.huawei.hsl.intent.action.installed").putExtra("packagename", "wps-office"));
        // a report without a package is dropped
        home.sendBroadcast(new Intent("com.huawei.hsl.intent.action.installed"));
        assertEquals(List.of("launcherStart", "createShortcut wps-office"),
                until(service, List.of("launcherStart", "createShortcut wps-office")));
    }

    /** Time passes while the home's threads run, until the service was asked this (30 s at most). */
    private static List<String> until(HslService service, List<String> calls) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!calls.equals(new ArrayList<>(service.calls)) && System.currentTimeMillis() < end) {
            HomeUser.idle(100);
            shadowOf(com.huawei.android.launcher.utils.thread.ExecutorsEx.getWorker().getLooper()).idle();
            Thread.sleep(50);
        }
        return new ArrayList<>(service.calls);
    }
}
