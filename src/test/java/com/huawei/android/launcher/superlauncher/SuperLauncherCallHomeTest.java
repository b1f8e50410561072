package com.huawei.android.launcher.superlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;
import android.os.Bundle;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;
import com.huawei.hwdevicemanager.DeviceManager;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.locks.LockSupport;

/**
 * SD1 (the request side): the source provider's calls against a device that comes near. The session
 * itself is not built: the soft-bus stand-in carries none (README, issue 36).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuperLauncherCallHomeTest {
    private static final Uri SOURCE = Uri.parse("content://com.huawei.android.launcher.super_launcher_source_signature");

    private static void settle() {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(20_000_000L);
        }
    }

    private static Bundle call(String method, Bundle extras) {
        return RuntimeEnvironment.getApplication().getContentResolver().call(SOURCE, method, null, extras);
    }

    @Test
    public void callsAgainstANearbyDevice() {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        StartRunner.startHome();
        settle();
        assertFalse(call("querySuperLauncherState", null).getBoolean("is_super_launcher_avaiable", true));
        DeviceManager.appear("tv-1", "My TV", DeviceBasicInfo.DeviceType.CAR);
        settle();
        Bundle tv = new Bundle();
        tv.putString("sink_network_id", "tv-1");
        // a disconnect with no session is refused, and so is a device that is not near
        assertFalse(call("disconnectSuperLauncher", tv).getBoolean("is_succeed", true));
        Bundle unknown = new Bundle();
        unknown.putString("sink_network_id", "tv-9");
        assertFalse(call("buildSuperLauncher", unknown).getBoolean("is_succeed", true));
        // the device is found through the device manager and the connect is requested
        assertEquals(true, call("buildSuperLauncher", tv).getBoolean("is_succeed"));
    }
}
