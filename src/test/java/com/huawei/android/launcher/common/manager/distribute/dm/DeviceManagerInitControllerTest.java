/*
 * Makes the device manager service refuse to bind and calls initDeviceManager twice on one
 * controller. Each call must report a non-zero failure reason to the listener and leave the
 * controller not initialised. A blocking queue carries each reason from the listener to the test,
 * which waits up to five seconds for it.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.hwdevicemanager.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * When the device manager service refuses to bind, the launcher reports the failure to its listeners
 * and goes back to idle, so that a later attempt binds again.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerInitControllerTest {
    /**
     * sServiceRunning is static, so it is set back to true after each test so that other tests
     * find the service running.
     */
    @After
    public void startService() {
        DeviceManager.sServiceRunning = true;
    }

    @Test
    public void refusedInitIsReportedAndCanBeRetried() throws Exception {
        DeviceManager.sServiceRunning = false;
        BlockingQueue<Integer> failures = new LinkedBlockingQueue<>();
        DeviceManagerInitController controller =
                new DeviceManagerInitController(new DeviceManagerApi(RuntimeEnvironment.getApplication()));
        controller.addListener(new IDeviceManagerInitListener() {
            @Override
            public void onInitFailure(int reason) {
                failures.add(reason);
            }
        });

        controller.initDeviceManager();
        Integer first = failures.poll(5, TimeUnit.SECONDS);
        assertTrue(first != null && first != 0);
        assertFalse(controller.isSucceedInit());

        controller.initDeviceManager();
        // A second bind attempt shows up as the same reason again; if the controller had not
        // returned to idle, poll would give null after five seconds and this would fail.
        assertEquals(first, failures.poll(5, TimeUnit.SECONDS));
        assertFalse(controller.isSucceedInit());
    }
}
