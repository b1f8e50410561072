package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.android.launcher.notification.NotificationListener;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.preference.BadgeIconSwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Z1: with notification dots on, the system connects the home's notification listener and tells it
 * of a notification that Camera posts (and of one with neither title nor text, which shows
 * nothing): Camera's icon draws its dot at its top right, and a long press shows it in Camera's popup
 * under a header drawn light with its count; once the notification is removed the icon draws none.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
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

        BubbleTextView icon = (BubbleTextView) HomeUser.icon(home, "Camera");
        ItemInfo camera = (ItemInfo) icon.getTag();
        assertEquals(1, (int) HomeSettles.until(home,
                () -> count(home.getPopupDataProvider().getBadgeInfoForItem(camera)), 1));
        assertTrue("Camera's dot is drawn", HomeSettles.until(home, () -> badgeDrawn(icon) != null, true));
        int[] dot = badgeDrawn(icon);
        android.graphics.Rect bounds = new android.graphics.Rect();
        icon.getIconBounds(bounds);
        assertTrue("at the icon's top right", dot[0] > bounds.centerX() && dot[1] < bounds.centerY());

        // the user long-presses Camera: its popup shows the notification (the system lists it as active)
        ((ShadowNotificationListenerService) Shadow.extract(listener)).addActiveNotification(photo);
        int[] at = HomeUser.centre(home, icon);
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        assertEquals(List.of("Photo saved"), HomeSettles.until(home, () -> PopupContainerWithArrow.getOpen(home)
                == null ? null : texts(PopupContainerWithArrow.getOpen(home).findViewById(R.id.main_view), R.id.title),
                List.of("Photo saved")));
        // its header, "Notifications 1", is dark text on a light row over the dark blur
        View header = ((ViewGroup) PopupContainerWithArrow.getOpen(home).findViewById(R.id.notification_content))
                .getChildAt(0);
        assertEquals(List.of("1"), texts(header, R.id.notification_count));
        assertTrue("a light row", android.graphics.Color.luminance(drawnAt(header, 1, 1)) > 0.8f);
        home.onBackPressed();
        HomeSettles.settle(home);

        listener.onNotificationRemoved(photo);
        assertEquals(0, (int) HomeSettles.until(home,
                () -> count(home.getPopupDataProvider().getBadgeInfoForItem(camera)), 0));
        assertNull("no dot", HomeSettles.until(home, () -> badgeDrawn(icon), null));
    }

    /** The centre of the badge colour's pixels where the window draws the view, or null where none is. */
    static int[] badgeDrawn(View view) {
        android.graphics.Bitmap drawn = windowDrawn(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int badge = view.getResources().getColor(R.color.badge_color, null);
        long x = 0;
        long y = 0;
        int pixels = 0;
        for (int i = 0; i < view.getWidth(); i++) {
            for (int j = 0; j < view.getHeight(); j++) {
                if (drawn.getPixel(at[0] + i, at[1] + j) == badge) {
                    x += i;
                    y += j;
                    pixels++;
                }
            }
        }
        return pixels == 0 ? null : new int[] {(int) (x / pixels), (int) (y / pixels)};
    }

    /** The colour the window draws at a point of the view. */
    private static int drawnAt(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return windowDrawn(view).getPixel(at[0] + x, at[1] + y);
    }

    /** The view's window as it draws. */
    private static android.graphics.Bitmap windowDrawn(View view) {
        View window = view.getRootView();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(drawn));
        return drawn;
    }

    private static int count(com.huawei.android.launcher.badge.BadgeInfo badge) {
        return badge == null ? 0 : badge.getNotificationCount();
    }

    /** The texts shown by the views of this id under the view. */
    private static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getId() == id && view.isShown()) {
            texts.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }

    private static StatusBarNotification posted(String pkg, int id, String title) {
        Notification notification = new Notification.Builder(
                org.robolectric.RuntimeEnvironment.getApplication(), "messages").setContentTitle(title).build();
        return new StatusBarNotification(pkg, pkg, id, null, 10100, 0, notification, Process.myUserHandle(),
                null, System.currentTimeMillis());
    }
}
