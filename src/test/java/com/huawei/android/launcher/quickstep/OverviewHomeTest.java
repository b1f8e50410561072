package com.huawei.android.launcher.quickstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * G2: the recents key, sent by the system UI through the gesture service's binder, shows recents
 * over the home with the host's recent tasks (G4: a task that can't split has no split button). G3: a
 * card is dismissed, then "clear all" removes the rest.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class,
        shadows = {StartRunner.ResolvingLauncherApps.class, HostTasks.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverviewHomeTest {
    @Test
    public void recentsKeyShowsTheTasksWhichCanBeDismissedAndCleared() throws Exception {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        HwLauncher home = StartRunner.startHome();
        HostTasks.give(home.getComponentName(), StartRunner.DEVICE_APPS[1], StartRunner.DEVICE_APPS[6]);
        RecentsView<?> recents = home.getRecentOverviewPanel();
        assertFalse("recents shown on the home", recents.isShown());
        assertFalse("clear box shown on the home", home.getRecentClearView().isShown());

        // A device has been up longer than a double tap when its recents key is first pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        IBinder service = SystemUiSide.connect().onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.readException();
        // The cards' titles are loaded in the background: wait for both.
        HostTasks.settleUntil(() -> recents.getChildCount() == 2 && title(recents, 0) != null
                && title(recents, 1) != null);

        assertTrue(home.isInState(LauncherState.OVERVIEW));
        assertTrue("recents not shown", recents.isShown());
        assertEquals("Music", title(recents, 0));
        assertEquals("Gallery", title(recents, 1));
        // G4: neither app can be resized, so neither card's header offers split screen.
        assertFalse("split button on Music", splitButton(recents, 0).isShown());
        assertFalse("split button on Gallery", splitButton(recents, 1).isShown());

        recents.getChildAt(0).performAccessibilityAction(R.string.accessibility_close_task, null);
        // The system removes the task in the background: wait for it too.
        HostTasks.settleUntil(() -> recents.getChildCount() == 1 && recentTasks(home).size() == 1);
        assertEquals(1, recents.getChildCount());
        assertEquals("Gallery", title(recents, 0));
        assertEquals(1, recentTasks(home).size());

        // The system manager, which replies when all is removed, holds the permission the reply needs.
        shadowOf(home.getApplication()).grantPermissions("com.android.systemui.permission.removeTask");
        home.getRecentClearView().findViewById(R.id.clear_all_recents_image_button).performClick();
        HostTasks.settleUntil(() -> recents.getChildCount() == 0 && recentTasks(home).isEmpty());
        assertEquals(0, recents.getChildCount());
        assertTrue(recentTasks(home).isEmpty());
    }

    private static String title(RecentsView<?> recents, int index) {
        View card = recents.getChildAt(index);
        return card == null ? null : ((TaskView) card).getTask().title;
    }

    /** The button of the card's header that opens its task in split screen. */
    private static View splitButton(RecentsView<?> recents, int index) {
        android.view.ViewGroup bar = (android.view.ViewGroup) ((android.view.ViewGroup) recents.getChildAt(index)
                .findViewById(R.id.task_view_bar)).getChildAt(0);
        String label = recents.getContext().getString(R.string.recents_add_task);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (label.contentEquals(String.valueOf(bar.getChildAt(i).getContentDescription()))) {
                return bar.getChildAt(i);
            }
        }
        throw new AssertionError("no split button");
    }

    private static java.util.List<ActivityManager.RecentTaskInfo> recentTasks(HwLauncher home) {
        return home.getSystemService(ActivityManager.class).getRecentTasks(100, 0);
    }
}
