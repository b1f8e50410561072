package com.huawei.android.launcher.common.manager.distribute.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;
import com.huawei.hwdevicemanager.DeviceManager;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * SD5: the home's device manager service starts with the home; a nearby device (a car) that comes
 * online is found with its name and type, and is gone once it goes offline. A device going away
 * that was never there changes nothing.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NearbyDeviceHomeTest {
    /** The service's background work settles. */
    private static void settle() {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(20_000_000L);
        }
    }

    @Test
    public void aNearbyDeviceIsFoundAndLost() {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        StartRunner.startHome();
        LauncherDeviceManagerService service = LauncherDeviceManagerService.getInstance();
        assertEquals(0, service.getDeviceReturnValue());
        assertTrue(service.getAllRemoteDevices(null).isEmpty());

        DeviceManager.appear("car-1", "My car", DeviceBasicInfo.DeviceType.CAR);
        service.getAllRemoteDevices(null);
        settle();
        List<EnhancedDeviceBasicInfo> found = service.getAllRemoteDevices(null);
        assertEquals(1, found.size());
        assertEquals("car-1", found.get(0).getDeviceId());
        assertEquals("My car", found.get(0).getDeviceName());
        assertEquals(DeviceBasicInfo.DeviceType.CAR, found.get(0).getDeviceType());

        DeviceManager.disappear("tv-9");
        DeviceManager.disappear("car-1");
        settle();
        assertTrue(service.getAllRemoteDevices(null).isEmpty());
    }
}
