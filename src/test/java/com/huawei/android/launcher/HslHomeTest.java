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
        settle(service, 1);
        assertEquals(List.of("launcherStart"), service.calls);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.huawei.hsl.permission.installmanager");
        home.sendBroadcast(new Intent("com.huawei.hsl.intent.action.installed").putExtra("packagename", "wps-office"));
        // a report without a package is dropped
        home.sendBroadcast(new Intent("com.huawei.hsl.intent.action.installed"));
        settle(service, 2);
        assertEquals(List.of("launcherStart", "createShortcut wps-office"), service.calls);
    }

    /** Three seconds of the home's time, and more on a loaded machine until the service has had its calls. */
    private static void settle(HslService service, int calls) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        for (int i = 0; i < 30 || service.calls.size() < calls && System.currentTimeMillis() < end; i++) {
            HomeUser.idle(100);
            shadowOf(com.huawei.android.launcher.utils.thread.ExecutorsEx.getWorker().getLooper()).idle();
            Thread.sleep(50);
        }
    }
}
