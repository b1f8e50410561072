package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.huawei.android.launcher.notification.NotificationListener;
import com.huawei.android.launcher.preference.BadgeIconSwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * Z1: with notification dots on, the system connects the home's notification listener and tells it
 * of a notification that Camera posts (and of one with neither title nor text, which shows
 * nothing): Camera's icon carries it; once the notification is removed the icon carries none.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationHomeTest {
    @Test
    public void aPostedNotificationShowsOnItsAppsIcon() {
        HwLauncher home = HomeUser.start();
        // the user turns notification dots on in the home's settings
        BadgeIconSwitchPreference.setUnreadState(home, "badge_switch_state", true);

        NotificationListener listener = NotificationListener.getInstance();
        // host gap: Robolectric's notification service answers false to every question; Android lets
        // an app show badges unless the user turned them off for it
        ReflectionHelpers.setStaticField(NotificationListener.class, "sINM",
                (com.huawei.systemmanager.notificationmanager.IHwNotificationManager) (pkg, uid) -> true);
        StatusBarNotification photo = posted("com.android.camera2", 1, "Photo saved");
        StatusBarNotification empty = posted("com.android.camera2", 2, null);
        // the system's binder hands the listener the ranking of the notifications shown
        ReflectionHelpers.setField(listener, "mRankingMap", new NotificationListenerService.RankingMap(
                new NotificationListenerService.Ranking[0]));
        listener.onListenerConnected();
        listener.onNotificationPosted(photo);
        listener.onNotificationPosted(empty);
        HomeUser.idle(500);
        HomeSettles.settle(home);

        ItemInfo camera = (ItemInfo) HomeUser.icon(home, "Camera").getTag();
        assertEquals(1, home.getPopupDataProvider().getBadgeInfoForItem(camera).getNotificationCount());

        listener.onNotificationRemoved(photo);
        HomeUser.idle(500);
        HomeSettles.settle(home);
        assertNull(home.getPopupDataProvider().getBadgeInfoForItem(camera));
    }

    private static StatusBarNotification posted(String pkg, int id, String title) {
        Notification notification = new Notification.Builder(
                org.robolectric.RuntimeEnvironment.getApplication(), "messages").setContentTitle(title).build();
        return new StatusBarNotification(pkg, pkg, id, null, 10100, 0, notification, Process.myUserHandle(),
                null, System.currentTimeMillis());
    }
}
