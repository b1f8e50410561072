package com.huawei.android.launcher.quickstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.FormServices;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.common.manager.distribute.dm.LauncherDeviceManagerService;
import com.huawei.android.launcher.devices.DeviceViewHolder;
import com.huawei.android.launcher.quickstep.util.uioverrides.LottieResource.LottieStatus;
import com.huawei.hwdevicemanager.DeviceManager;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import ohos.sysability.samgr.DistributedTaskManagerService;
import ohos.distributedschedule.task.TaskInfo;
import ohos.superwindow.DistributedWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.List;

/**
 * G6, its first part: with the distributed task manager telling that this device and a nearby phone
 * share their recent tasks, recents shows the device list above the cards: this device first, then
 * the phone. A nearby pad that doesn't share its tasks is left out. A tap on the phone (its item
 * shrinks while pressed) swaps the cards for the tasks it shares (they grow and fade in); a tap on
 * this device shows its own again. G6, the move: Music's card dragged
 * up onto "This phone" springs back; dragged onto "My phone", its window is moved to the phone's display
 * (the distributed window manager stand-in) and the card leaves this device's recents.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w360dp-h780dp-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, HostTasks.class, FormServices.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceListHomeTest {
    @Test
    public void recentsListsTheDevicesThatShareTheirTasks() throws Exception {
        android.os.Trace.setAppTracingAllowed(false); // host gap: Robolectric's trace names are too short
        DistributedTaskManagerService tasks = new DistributedTaskManagerService();
        tasks.setOsdState("-1", DistributedTaskManagerService.OSD_ON);
        tasks.setOsdState("phone-2", DistributedTaskManagerService.OSD_ON);
        tasks.shareTasks("phone-2", task(7, "com.example.notes", "Notes"), task(8, "com.example.clock", "Clock"));
        FormServices.addSystemAbility(DistributedTaskManagerService.ID, tasks);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        HwLauncher home = StartRunner.startHome();
        HostTasks.give(home.getComponentName(), StartRunner.DEVICE_APPS[1], StartRunner.DEVICE_APPS[6]);
        DeviceManager.appear("phone-2", "My phone", DeviceBasicInfo.DeviceType.PHONE);
        DeviceManager.appear("pad-3", "My pad", DeviceBasicInfo.DeviceType.PAD);
        LauncherDeviceManagerService devices = LauncherDeviceManagerService.getInstance();
        devices.getAllRemoteDevices(null);
        HostTasks.settleUntil(() -> devices.getAllRemoteDevices(null).size() == 2);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        IBinder service = SystemUiSide.connect().onBind(new Intent());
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

        com.huawei.android.launcher.quickstep.views.RecentsView<?> recents = home.getRecentOverviewPanel();
        // A finger on "My phone": the item shrinks while pressed; lifted, it is back at its size and the
        // phone is chosen: this device's cards shrink and fade, then the tasks the phone shares grow and fade in.
        View phone = list.getChildAt(1);
        int[] at = centre(phone.findViewById(R.id.device_background));
        long down = SystemClock.uptimeMillis();
        touch(home, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        HostTasks.settleUntil(() -> phone.getScaleX() < 0.95f);
        assertEquals(0.9f, phone.getScaleX(), 0.01f);
        View gallery = recents.getChildAt(0);
        // At each frame of the host, how small and faint the first card is drawn: this device's, then the phone's,
        // until the phone's cards are shown whole, however long the phone takes to send its tasks (a minute at most).
        float[] least = {1f, 1f, 1f, 1f};
        long end = System.currentTimeMillis() + 60000;
        android.view.Choreographer.FrameCallback frames = new android.view.Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                View first = recents.getChildAt(0);
                boolean whole = titles(recents).equals(List.of("Notes", "Clock")) && first.getScaleX() == 1f && first.getAlpha() == 1f;
                if (!whole && System.currentTimeMillis() < end) {
                    int at = first == gallery ? 0 : 2;
                    least[at] = Math.min(least[at], first == null ? 1f : first.getScaleX());
                    least[at + 1] = Math.min(least[at + 1], first == null ? 1f : first.getAlpha());
                    android.view.Choreographer.getInstance().postFrameCallback(this);
                }
            }
        };
        android.view.Choreographer.getInstance().postFrameCallback(frames);
        touch(home, down, MotionEvent.ACTION_UP, at[0], at[1]);
        HostTasks.settleUntil(() -> titles(recents).equals(List.of("Notes", "Clock")));
        assertEquals(List.of("Notes", "Clock"), titles(recents));
        assertTrue("the cards did not shrink and fade: " + least[0] + ", " + least[1], least[0] < 0.98f && least[1] < 0.9f);
        // The phone's cards grow and fade in (SwitchDeviceAnimator's way in).
        assertTrue("the phone's cards came in at once: " + least[2] + ", " + least[3],
                least[2] < 0.98f && least[3] < 0.9f);
        assertEquals(1f, phone.getScaleX(), 0.01f);
        for (int i = 0; i < recents.getChildCount(); i++) {
            View shown = recents.getChildAt(i);
            assertTrue(shown.isShown() && shown.getAlpha() == 1f && shown.getScaleX() == 1f && recents.getAlpha() == 1f);
        }
        // A second tap keeps them; "This phone" shows its own again.
        tap(home, list.getChildAt(1));
        HostTasks.settleUntil(() -> true);
        assertEquals(List.of("Notes", "Clock"), titles(recents));
        tap(home, list.getChildAt(0));
        HostTasks.settleUntil(() -> titles(recents).equals(List.of("Gallery", "Music")));
        assertEquals(List.of("Gallery", "Music"), titles(recents));

        TaskView card = (TaskView) recents.getChildAt(recents.getCurrentPage());
        int task = card.getTask().key.id;
        // Held over this device the card has shrunk towards the list; lifted there, it is restored.
        assertTrue(dragOnto(home, card, list.getChildAt(0)) < 0.9f);
        HostTasks.settleUntil(() -> card.getThumbnail().getTranslationY() == 0f);
        assertEquals(1f, card.getThumbnail().getScaleX(), 0.01f);
        assertNull(DistributedWindowManager.getInstance().movedTo(task));

        dragOnto(home, card, list.getChildAt(1));
        HostTasks.settleUntil(() -> recents.getChildCount() == 1);
        assertEquals("display-phone-2", DistributedWindowManager.getInstance().movedTo(task));
        assertEquals(1, recents.getChildCount());
        // The phone's item tells of the move's success (its success animation, then its normal look).
        HostTasks.settleUntil(() -> status(list, 1) == LottieStatus.L_SUCCESS_NORMAL.getStatus());
        assertEquals(LottieStatus.L_SUCCESS_NORMAL.getStatus(), status(list, 1));

    }

    private static TaskInfo task(int id, String app, String label) {
        TaskInfo task = new TaskInfo();
        task.taskId = id;
        task.bundleName = app;
        task.abilityName = app + ".Main";
        task.label = label;
        return task;
    }

    /** The titles of the cards that recents shows, in order. */
    private static List<String> titles(com.huawei.android.launcher.quickstep.views.RecentsView<?> recents) {
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < recents.getChildCount(); i++) {
            titles.add(((TaskView) recents.getChildAt(i)).getTask().title);
        }
        return titles;
    }

    private static void tap(HwLauncher home, View view) {
        int[] at = centre(view);
        long down = SystemClock.uptimeMillis();
        touch(home, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(home, down, MotionEvent.ACTION_UP, at[0], at[1]);
    }

    /**
     * A finger on the card's centre moved up onto the view in steps, held there, and lifted; the
     * scale of the card's thumbnail before the lift.
     */
    private static float dragOnto(HwLauncher home, TaskView card, View target) {
        int[] from = centre(card);
        int[] to = centre(target);
        long down = SystemClock.uptimeMillis();
        touch(home, down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        for (int step = 1; step <= 20; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            int at = Math.min(step, 12);
            touch(home, down, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * at / 12,
                    from[1] + (to[1] - from[1]) * at / 12);
        }
        float held = card.getThumbnail().getScaleX();
        touch(home, down, MotionEvent.ACTION_UP, to[0], to[1]);
        return held;
    }

    private static void touch(HwLauncher home, long down, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        home.getDragLayer().dispatchTouchEvent(event);
        event.recycle();
    }

    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    private static int status(RecyclerView list, int item) {
        return ((DeviceViewHolder) list.getChildViewHolder(list.getChildAt(item))).getStatus();
    }
}
