package com.huawei.android.launcher.quickstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.FormServices;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.common.manager.distribute.dm.LauncherDeviceManagerService;
import com.huawei.hwdevicemanager.DeviceManager;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import ohos.sysability.samgr.DistributedTaskManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * G6, its first part: with the distributed task manager telling that this device and a nearby phone
 * share their recent tasks, recents shows the device list above the cards: this device first, then
 * the phone. A nearby pad that doesn't share its tasks is left out.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class,
        shadows = {StartRunner.ResolvingLauncherApps.class, HostTasks.class, FormServices.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceListHomeTest {
    @Test
    public void recentsListsTheDevicesThatShareTheirTasks() throws Exception {
        DistributedTaskManagerService tasks = new DistributedTaskManagerService();
        tasks.setOsdState("-1", DistributedTaskManagerService.OSD_ON);
        tasks.setOsdState("phone-2", DistributedTaskManagerService.OSD_ON);
        FormServices.addSystemAbility(DistributedTaskManagerService.ID, tasks);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        HwLauncher home = StartRunner.startHome();
        HostTasks.give(home.getComponentName(), StartRunner.DEVICE_APPS[1]);
        DeviceManager.appear("phone-2", "My phone", DeviceBasicInfo.DeviceType.PHONE);
        DeviceManager.appear("pad-3", "My pad", DeviceBasicInfo.DeviceType.PAD);
        LauncherDeviceManagerService devices = LauncherDeviceManagerService.getInstance();
        devices.getAllRemoteDevices(null);
        HostTasks.settleUntil(() -> devices.getAllRemoteDevices(null).size() == 2);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        IBinder service = Robolectric.setupService(TouchInteractionService.class).onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.readException();
        RecyclerView list = (RecyclerView) home.getRecentDeviceListView();
        HostTasks.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && list.getChildCount() == 2);

        assertTrue("device list not shown", list.isShown());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("My phone", ((TextView) list.getChildAt(1).findViewById(R.id.device_name)).getText().toString());
    }
}
