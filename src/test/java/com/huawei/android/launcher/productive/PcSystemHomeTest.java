package com.huawei.android.launcher.productive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.trustspace.TrustSpaceManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.notification.NotificationListener;
import com.huawei.android.launcher.preference.BadgeIconSwitchPreference;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.quickstep.HostTasks;
import com.huawei.android.launcher.quickstep.SystemUiSide;
import com.huawei.android.launcher.productive.dock.view.PcBubbleLayout;
import com.huawei.android.launcher.productive.dynamicicon.PcDynamicIcon;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.productive.rencent.views.PcTaskView;
import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;
import com.huawei.android.pc.HwPCManagerEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

/**
 * PC8: the PC mode service (played here) sends the PC's shortcut keys to the Messenger the desktop
 * registered with it: a key it does not know changes nothing, "back to home" puts the desktop's
 * window away. A second bind for the display whose desktop runs starts no second desktop. PC9: the
 * recents key shows the PC recents with the host's recent tasks, cards sized for the monitor; a tap on
 * clear all clears cards and tasks. A tap on the dock's recents button shows the newest cards with
 * clear all, also when opened again; a mouse click on a card starts its task, one on empty space
 * closes recents, and so does Back; a finger's swipe or slow drag leaves the cards in place. With no
 * task, recents show "No recent apps" and a tap closes them. PC8: each Alt+Tab draws the focus on
 * the next card; Alt released after it starts the focused card's task; with no task it closes recents.
 * PC10: an app's count (change_badge) shows on its desktop icon, one set before PC mode, the first one
 * and a change; with dots on, a notification's dot; the calendar's icon follows the date, the clock's
 * hands the seconds; a download's placeholder its progress, and a tap on it pauses it; TrustSpace's
 * mark follows its notices of an app protected and no longer protected, its mark setting and its switch; the
 * recents open over the blur of the wallpaper set last; restarted, the desktop keeps its layout, live folder
 * and download placeholder.
 * PC7: the app the phone showed as PC mode started stands once among the running apps, with the phone's
 * mark, until its window closes; the apps the system starts on the PC display show in the dock (running
 * apps, the pinned app's run mark) until their task ends; the mouse over a running app shows its task's
 * preview, which goes when the mouse leaves.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class,
        shadows = {StartRunner.ResolvingLauncherApps.class, SystemUiSide.class, PcSystemHomeTest.Wallpapers.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PcSystemHomeTest {
    /** The PC mode service's message of a shortcut key (its code in arg1). */
    private static final int MSG_SHORTCUT_KEY = 25;

    private static final int KEY_BACK_TO_HOME = 18;

    /** The PC mode service's messages of a task started and ended on the PC display (task, stack ids). */
    private static final int MSG_TASK_CREATED = 16;

    private static final int MSG_TASK_REMOVED = 17;

    private static final int KEY_RECENTS = 8;

    /** Alt+Tab, and Alt released after it. */
    private static final int KEY_ALT_TAB = 9;

    private static final int KEY_ALT_UP = 13;

    private static void setCount(String pkg, String cls, int count) {
        Bundle extras = new Bundle();
        extras.putString("package", pkg);
        extras.putString("class", cls);
        extras.putInt("badgenumber", count);
        RuntimeEnvironment.getApplication().getContentResolver().call(
                Uri.parse("content://com.huawei.android.launcher.settings/badge"), "change_badge", null, extras);
    }

    private static void setCount(ShortcutInfo camera, int count) {
        setCount("com.android.camera2", "com.android.camera.CameraLauncher", count);
        // The count is read on the worker after the observer's short delay.
        HostTasks.settleUntil(() -> camera.getUnreadCount() == count);
    }

    /**
     * Host gap: Robolectric keeps the set wallpaper but its peekDrawable (the system's service) has none; where the
     * user set none, Android gives the system's own wallpaper (a device as it comes).
     */
    @Implements(android.app.WallpaperManager.class)
    public static class Wallpapers extends ShadowWallpaperManager {
        @Implementation
        protected android.graphics.drawable.Drawable peekDrawable() {
            Bitmap wallpaper = getBitmap(android.app.WallpaperManager.FLAG_SYSTEM);
            if (wallpaper == null) {
                try (java.io.InputStream in = android.app.WallpaperManager.openDefaultWallpaper(
                        RuntimeEnvironment.getApplication(), android.app.WallpaperManager.FLAG_SYSTEM)) {
                    wallpaper = android.graphics.BitmapFactory.decodeStream(in);
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }
            return wallpaper == null ? null : new android.graphics.drawable.BitmapDrawable(null, wallpaper);
        }
    }

    public static void setWallpaper(int color) throws java.io.IOException {
        Bitmap wallpaper = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(color);
        android.app.WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setBitmap(wallpaper);
    }

    /** The icon that the view shows, drawn over a dark fill. */
    private static Bitmap shown(BubbleTextView icon) {
        Rect bounds = icon.getIcon().getBounds();
        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(20, 30, 60));
        icon.getIcon().draw(new Canvas(bitmap));
        return bitmap;
    }

    static void progress(PcHomeLauncher pcHome, int percent) {
        Bundle task = new Bundle();
        task.putString("packageName_", "com.example.game");
        task.putString("name_", "Game");
        task.putInt("status_", 2);
        task.putInt("progress_", percent);
        pcHome.sendBroadcast(new Intent("com.huawei.appmarket.service.downloadservice.progress.Receiver")
                .putExtra("downloadtask.all", task).putExtra("downloadtask.status", 2));
    }

    /** The download placeholder on the desktop: its app and progress (in percent), or null. */
    private static String placeholder(PcHomeLauncher pcHome) {
        View icon = placeholderIcon(pcHome);
        DownloadCutInfo info = icon == null ? null : (DownloadCutInfo) icon.getTag();
        return info == null ? null : info.getDownloadAppId() + " " + Math.round(info.getDownloadProgress() * 100);
    }

    static View placeholderIcon(PcHomeLauncher pcHome) {
        PcWorkspace workspace = pcHome.getWorkspace();
        for (int i = 0; i < workspace.getPageCount(); i++) {
            ViewGroup icons = ((PcCellLayout) workspace.getPageAt(i)).getShortcutsAndWidgets();
            for (int j = 0; j < icons.getChildCount(); j++) {
                if (icons.getChildAt(j).getTag() instanceof DownloadCutInfo) {
                    return icons.getChildAt(j);
                }
            }
        }
        return null;
    }

    private static boolean previewShown() {
        Object controller = ReflectionHelpers.getField(PcRightMenuListener.getInstance(), "mPreviewController");
        return controller != null && ((com.huawei.android.launcher.productive.rightclickmenu.preview.PcHomeProductivityPreviewController) controller).isShowing();
    }

    /** A tap on the view, in its window. */
    private static void tapInWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        PcDesktopHomeTest.tap(view.getRootView(), at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    /**
     * Recents show Gallery's, Music's and Email's cards whole in the window, Email's over Music's in
     * the last column, each with its app's icon and title in its header.
     */
    static void assertNewestCardsShown(PcRecentsView recents, View window) {
        String[] titles = {"Gallery", "Music", "Email"};
        int[][] at = new int[3][2];
        for (int i = 0; i < 3; i++) {
            PcTaskView card = (PcTaskView) recents.getChildAt(i);
            card.getLocationInWindow(at[i]);
            assertTrue(titles[i] + " at " + at[i][0], at[i][0] >= 0 && at[i][0] + card.getWidth() <= window.getWidth());
            assertEquals(titles[i], ((android.widget.TextView) card.getViewHeader().findViewById(R.id.app_label)).getText().toString());
            assertNotNull(((android.widget.ImageView) card.getViewHeader().getIconViews().get(0)).getDrawable());
        }
        assertEquals(at[1][0], at[2][0]);
        assertTrue(at[2][1] < at[1][1]);
        assertTrue(at[0][0] < at[1][0]);
    }

    @Test
    public void shortcutKeysReachTheDesktopAndItsRecents() throws Exception {
        // Host gap: Robolectric's trace refuses the long section names the pages' touch handling uses.
        android.os.Trace.setAppTracingAllowed(false);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        StartRunner.installApps(new String[][] {{"com.android.calendar", "com.android.calendar.AllInOneActivity", "Calendar"},
            {"com.android.deskclock", "com.android.deskclock.AlarmsMainActivity", "Clock"}});
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        setWallpaper(Color.BLUE);
        // The user's setting that shows TrustSpace's marks on icons.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "trust_secure_hint_enable", 1);
        StartRunner.startHome();
        // PC10: an app sets its count on the phone before PC mode starts
        setCount("com.android.email", "com.android.email.activity.Welcome", 3);
        PcHost.installProductiveSplit();
        PcHost.phoneShows(StartRunner.DEVICE_APPS[6]);
        // A 24-inch 1080p monitor: 1920 px over 20.9 inches, 92 dpi.
        int display = PcHost.addMonitor("w1920dp-h1080dp", 92);
        PcHost.bindPcHomeService(display);
        PcHomeLauncher pcHome = (PcHomeLauncher) PcHost.launchStartedActivity();
        PcHost.waitForDesktop(pcHome);
        LinearLayout running = pcHome.getDockController().getAllLinearLayoutContainers().get(0);
        // PC7: the app the phone showed, Music, stands once among the dock's running apps, with the
        // phone's mark; the PC mode tells of a closed window of another app (nothing changes), then
        // of Music's: it leaves the dock.
        HostTasks.settleUntil(() -> running.getChildCount() == 1);
        PcBubbleLayout phoneApp = (PcBubbleLayout) running.getChildAt(0);
        assertEquals(1, running.getChildCount());
        assertEquals("Music", String.valueOf(phoneApp.getBubbleTextView().getInfo().getTitle()));
        assertTrue(phoneApp.findViewById(R.id.img_dock_icon).isShown());
        PcHost.phoneWindowCloses("com.android.camera2");
        assertEquals(phoneApp, running.getChildAt(0));
        assertTrue(phoneApp.findViewById(R.id.img_dock_icon).isShown());
        PcHost.phoneWindowCloses("com.android.music");
        assertEquals(0, running.getChildCount());
        // The start of the PC home itself (the host took it from the list of starts for results).
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        PcHost.bindPcHomeService(display);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // PC10: a count that an app sets (LauncherProvider's change_badge) shows on its desktop icon:
        // the one set before the desktop loaded, a first one (a new badge row) and a change of it.
        ShortcutInfo email = (ShortcutInfo) PcHost.findIcon(pcHome, "Email").getTag();
        HostTasks.settleUntil(() -> email.getUnreadCount() == 3);
        assertEquals(3, email.getUnreadCount());
        ShortcutInfo camera = (ShortcutInfo) PcHost.findIcon(pcHome, "Camera").getTag();
        setCount(camera, 5);
        assertEquals(5, camera.getUnreadCount());
        assertNotNull(camera.getUnReadNumBitmap());
        setCount(camera, 1);
        assertEquals(1, camera.getUnreadCount());

        // PC10: with notification dots on, the system tells the home's listener of Camera's
        // notification: the desktop's Camera carries its dot, Gallery none; removed, the dot goes.
        BadgeIconSwitchPreference.setUnreadState(pcHome, "badge_switch_state", true);
        ReflectionHelpers.setStaticField(NotificationListener.class, "sINM",
                (com.huawei.systemmanager.notificationmanager.IHwNotificationManager) (pkg, uid) -> true);
        NotificationListener listener = NotificationListener.getInstance();
        ReflectionHelpers.setField(listener, "mRankingMap", new NotificationListenerService.RankingMap(
                new NotificationListenerService.Ranking[0]));
        listener.onListenerConnected();
        StatusBarNotification photo = new StatusBarNotification("com.android.camera2", "com.android.camera2", 1,
                null, 10100, 0, new Notification.Builder(pcHome, "m").setContentTitle("Photo").build(),
                Process.myUserHandle(), null, System.currentTimeMillis());
        listener.onNotificationPosted(photo);
        BubbleTextView cameraIcon = (BubbleTextView) PcHost.findIcon(pcHome, "Camera");
        HostTasks.settleUntil(() -> cameraIcon.getBadgeHelper().getBadgeInfo() != null);
        assertEquals(1, cameraIcon.getBadgeHelper().getBadgeInfo().getNotificationCount());
        assertNull(((BubbleTextView) PcHost.findIcon(pcHome, "Gallery")).getBadgeHelper().getBadgeInfo());
        listener.onNotificationRemoved(photo);
        HostTasks.settleUntil(() -> cameraIcon.getBadgeHelper().getBadgeInfo() == null);
        assertNull(cameraIcon.getBadgeHelper().getBadgeInfo());

        // PC10: the calendar's icon shows the date: a date broadcast on the same day leaves it; the user
        // moves to a time zone where it is another day (the system tells the homes) and it changes.
        PcDynamicIcon calendar = (PcDynamicIcon) PcHost.findIcon(pcHome, "Calendar");
        HostTasks.settleUntil(() -> calendar.getUpdater() != null && calendar.getUpdater().containsKey(calendar.getInfo().updaterKey));
        Bitmap today = shown(calendar);
        pcHome.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        HostTasks.settleUntil(() -> true);
        assertTrue(today.sameAs(shown(calendar)));
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"));
        pcHome.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        HostTasks.settleUntil(() -> !today.sameAs(shown(calendar)));
        assertFalse(today.sameAs(shown(calendar)));

        // PC10: the market downloads an app and reports its progress: the desktop shows a placeholder
        // for it with the progress, and follows a later report.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.huawei.appmarket.permission.downloadmanager");
        // Host gap: the phone home's theme keeps the assets it had before the split came (Android rebases it).
        ReflectionHelpers.setField(android.view.ContextThemeWrapper.class, com.huawei.android.launcher.Launcher.getLauncher(), "mTheme", null);
        progress(pcHome, 30);
        HostTasks.settleUntil(() -> "com.example.game 30".equals(placeholder(pcHome)));
        assertEquals("com.example.game 30", placeholder(pcHome));
        progress(pcHome, 60);
        HostTasks.settleUntil(() -> "com.example.game 60".equals(placeholder(pcHome)));
        assertEquals("com.example.game 60", placeholder(pcHome));
        // A tap on it, in its cell of the desktop's window, pauses the download.
        BubbleTextView game = (BubbleTextView) placeholderIcon(pcHome);
        int[] gameAt = new int[2];
        game.getLocationInWindow(gameAt);
        PcDesktopHomeTest.tap(pcHome.getPcHomeDialog().getWindow().getDecorView(),
                gameAt[0] + game.getWidth() / 2, gameAt[1] + game.getPaddingTop() + 10);
        assertEquals("Paused", game.getText().toString());

        // PC10: TrustSpace protects Camera and tells the homes: the desktop's Camera takes the mark;
        // then it ends the protection (the notice's other extra empty, which changes nothing).
        TrustSpaceManager.getDefault().setIntentProtected("com.android.camera2", true);
        pcHome.sendBroadcast(new Intent("com.android.launcher.action.ADD_REMOVE_TRUSTSPACE")
                .putExtra("ADD_TO_TRUSTSPACE", "com.android.camera2"));
        HostTasks.settleUntil(() -> camera.isTrustSpaceApp);
        assertTrue(camera.mBitmaps.contains("add_trustspace_mark_flag"));
        assertNotNull(camera.mMarkContainerBitmap);
        assertFalse(((ShortcutInfo) PcHost.findIcon(pcHome, "Gallery").getTag()).isTrustSpaceApp);
        // The user turns TrustSpace's marks off in its settings (trust_secure_hint_enable, which the desktop
        // follows): Camera, still protected, loses the mark; turned on again, it has it.
        Settings.Secure.putInt(pcHome.getContentResolver(), "trust_secure_hint_enable", 0);
        HostTasks.settleUntil(() -> !camera.mBitmaps.contains("add_trustspace_mark_flag"));
        assertFalse(camera.mBitmaps.contains("add_trustspace_mark_flag"));
        assertTrue(camera.isTrustSpaceApp);
        Settings.Secure.putInt(pcHome.getContentResolver(), "trust_secure_hint_enable", 1);
        HostTasks.settleUntil(() -> camera.mBitmaps.contains("add_trustspace_mark_flag"));
        assertTrue(camera.mBitmaps.contains("add_trustspace_mark_flag"));
        TrustSpaceManager.getDefault().setIntentProtected("com.android.camera2", false);
        pcHome.sendBroadcast(new Intent("com.android.launcher.action.ADD_REMOVE_TRUSTSPACE")
                .putExtra("ADD_TO_TRUSTSPACE", "").putExtra("REMOVE_FROM_TRUSTSPACE", "com.android.camera2"));
        HostTasks.settleUntil(() -> !camera.isTrustSpaceApp);
        assertFalse(camera.mBitmaps.contains("add_trustspace_mark_flag"));

        HostTasks.give(pcHome.getComponentName(), StartRunner.DEVICE_APPS[1], StartRunner.DEVICE_APPS[6]);
        Messenger desktop = ReflectionHelpers.getStaticField(HwPCManagerEx.class, "sSystemUiController");

        // PC7: the system tells the desktop of apps started on the PC display (task 1 Gallery, task
        // 2 Music; task 9 is none): the pinned Gallery shows its run mark, Music joins the dock's
        // running apps; Music's task ends and it leaves them.
        for (ActivityManager.RecentTaskInfo task : pcHome.getSystemService(ActivityManager.class).getRecentTasks(10, 0)) {
            task.displayId = display;
        }
        desktop.send(Message.obtain(null, MSG_TASK_CREATED, 1, 1));
        desktop.send(Message.obtain(null, MSG_TASK_CREATED, 2, 2));
        desktop.send(Message.obtain(null, MSG_TASK_CREATED, 9, 9));
        HostTasks.settleUntil(() -> running.getChildCount() == 1);
        assertEquals("Music", String.valueOf(((ShortcutInfo) ((PcBubbleLayout) running.getChildAt(0)).getBubbleTextView().getTag()).getTitle()));
        assertNotNull(running.getParent());
        ViewGroup gallery = (ViewGroup) pcHome.getDockController().getAllLinearLayoutContainers().get(1).getChildAt(2);
        assertTrue(ReflectionHelpers.<Boolean>getField(gallery, "mIsIconRunning"));
        // The mouse over Music shows the preview of its task (after a while).
        View music = ((PcBubbleLayout) running.getChildAt(0)).getBubbleTextView();
        long now = SystemClock.uptimeMillis();
        MotionEvent hover = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_ENTER, 5, 5, 0);
        hover.setSource(InputDevice.SOURCE_MOUSE);
        music.dispatchGenericMotionEvent(hover);
        HostTasks.settleUntil(PcSystemHomeTest::previewShown);
        assertTrue(previewShown());
        // It goes when the mouse leaves Music.
        MotionEvent exit = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_EXIT, 500, 5, 0);
        exit.setSource(InputDevice.SOURCE_MOUSE);
        music.dispatchGenericMotionEvent(exit);
        HostTasks.settleUntil(() -> !previewShown());
        assertFalse(previewShown());
        desktop.send(Message.obtain(null, MSG_TASK_REMOVED, 2, 2));
        HostTasks.settleUntil(() -> running.getChildCount() == 0);
        assertEquals(0, running.getChildCount());
        assertTrue(pcHome.getPcHomeDialog().isShowing());
        desktop.send(Message.obtain(null, MSG_SHORTCUT_KEY, 99, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pcHome.getPcHomeDialog().isShowing());
        desktop.send(Message.obtain(null, MSG_SHORTCUT_KEY, KEY_BACK_TO_HOME, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pcHome.getPcHomeDialog().isShowing());

        // PC9: the recents key shows the PC recents with the host's tasks; clear all clears them.
        // (The clock of the host starts near 0: the key is taken a while after the boot.)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The user sets a red wallpaper (the system tells the homes): the recents open over its blur.
        setWallpaper(Color.RED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.huawei.gallery.wallpaper.permission");
        pcHome.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        desktop.send(Message.obtain(null, MSG_SHORTCUT_KEY, KEY_RECENTS, 0));
        PcRecentsView recents = pcHome.getRecentOverviewPanel();
        HostTasks.settleUntil(() -> recents.getChildCount() == 2);
        assertEquals(2, recents.getChildCount());
        Bitmap blur = ((android.graphics.drawable.BitmapDrawable) pcHome.getOverviewContainer().getBackground()).getBitmap();
        int middle = blur.getPixel(blur.getWidth() / 2, blur.getHeight() / 2);
        assertTrue(Integer.toHexString(middle), Color.red(middle) > Color.blue(middle));
        assertTrue(pcHome.getPcRecentDialog().isShowing());
        // The cards are sized for the monitor: a thumbnail 0.28 of the display's 1080 px high and
        // 3:2 (302.4 x 453 px) under its header; both are drawn at their places (Music above
        // Gallery, in the window), over the blur.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        View recentsWindow = pcHome.getPcRecentDialog().getWindow().getDecorView();
        Bitmap recentsDrawn = Bitmap.createBitmap(recentsWindow.getWidth(), recentsWindow.getHeight(), Bitmap.Config.ARGB_8888);
        recentsWindow.draw(new Canvas(recentsDrawn));
        for (int i = 0; i < recents.getChildCount(); i++) {
            PcTaskView card = (PcTaskView) recents.getChildAt(i);
            assertEquals(i == 0 ? "Gallery" : "Music", card.getTask().title);
            assertEquals(453, card.getWidth());
            assertEquals(303, card.getThumbnail().getHeight());
            int[] cardAt = new int[2];
            card.getThumbnail().getLocationInWindow(cardAt);
            assertTrue(cardAt[0] + card.getWidth() <= recentsWindow.getWidth());
            assertTrue(cardAt[1] + card.getThumbnail().getHeight() <= recentsWindow.getHeight());
            int thumbnail = recentsDrawn.getPixel(cardAt[0] + 20, cardAt[1] + 20);
            assertTrue(Integer.toHexString(thumbnail), Color.blue(thumbnail) > Color.blue(middle) + 100);
        }
        assertTrue(recents.getChildAt(1).getBottom() < recents.getChildAt(0).getTop());
        // A tap on clear all, in the recents' window, with the system slow to remove the tasks (it
        // removes them after the cards' dismiss ended): the cards go and stay gone.
        View clearAll = pcHome.getRecentClearView().findViewById(R.id.pc_clear_all);
        int[] clearAt = new int[2];
        clearAll.getLocationInWindow(clearAt);
        HostTasks.removalHeld = new CountDownLatch(1);
        PcDesktopHomeTest.tap(recentsWindow, clearAt[0] + clearAll.getWidth() / 2, clearAt[1] + clearAll.getHeight() / 2);
        HostTasks.settleUntil(() -> !pcHome.getPcRecentDialog().isShowing());
        assertEquals(0, recents.getChildCount());
        HostTasks.removalHeld.countDown();
        HostTasks.settleUntil(() -> pcHome.getSystemService(ActivityManager.class).getRecentTasks(10, 0).isEmpty());
        assertEquals(0, recents.getChildCount());
        assertTrue(pcHome.getSystemService(ActivityManager.class).getRecentTasks(10, 0).isEmpty());

        // PC8, the first Alt+Tab after clear all: Gallery, Music, Email and Browser run on the PC display.
        HostTasks.give(pcHome.getComponentName(), StartRunner.DEVICE_APPS[1], StartRunner.DEVICE_APPS[6],
                StartRunner.DEVICE_APPS[7], StartRunner.DEVICE_APPS[8]);
        for (ActivityManager.RecentTaskInfo task : pcHome.getSystemService(ActivityManager.class).getRecentTasks(10, 0)) {
            task.displayId = display;
        }
        KeyEvent altTab = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TAB, 0,
                KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON);
        KeyEvent altUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ALT_LEFT);
        // PC8: Alt pressed and released alone does nothing; Alt+Tab three times, the third 100 ms after the
        // second, opens recents on Browser's card, then moves the focus to Gallery's and Music's, the focused card
        // drawn on a white plate behind its header, Browser's from the opening, which comes before its cards are bound,
        // and the others not, the four cards staying whole in the window; Alt released starts
        // Music's task (2) and closes recents.
        SystemUiSide.CALLS.clear();
        desktop.send(Message.obtain(null, MSG_SHORTCUT_KEY, KEY_ALT_UP, 0, altUp));
        for (int i = 0; i < 3; i++) {
            desktop.send(Message.obtain(null, MSG_SHORTCUT_KEY, KEY_ALT_TAB, 0, altTab));
            if (i == 0) {
                HostTasks.settleUntil(() -> recents.getChildCount() == 4);
            }
            frames(recentsWindow, i == 1 ? 100 : 600);
            recentsDrawn.eraseColor(Color.BLACK);
            recentsWindow.draw(new Canvas(recentsDrawn));
            for (int card = 0; card < 4; card++) {
                int[] at = new int[2];
                recents.getChildAt(card).getLocationInWindow(at);
                assertTrue("card " + card + " at " + at[0], at[0] >= 0 && at[0] + recents.getChildAt(card).getWidth() <= recentsWindow.getWidth());
                assertEquals("card " + card, card == (i + 3) % 4, drawnWhite(recentsDrawn, at[0] + recents.getChildAt(card).getWidth() / 2, at[1] + 4, 40, 8));
            }
        }
        desktop.send(Message.obtain(null, MSG_SHORTCUT_KEY, KEY_ALT_UP, 0, altUp));
        HostTasks.settleUntil(() -> !SystemUiSide.CALLS.isEmpty());
        assertEquals(java.util.List.of("start task 2"), SystemUiSide.CALLS);
        assertFalse(pcHome.getPcRecentDialog().isShowing());
        // PC9: Gallery, Music and Email run on the PC display, Email used last: a tap on the dock's
        // recents button shows the newest cards (Email over Music in the last column, Gallery before
        // them), with clear all.
        HostTasks.give(pcHome.getComponentName(), StartRunner.DEVICE_APPS[1], StartRunner.DEVICE_APPS[6],
                StartRunner.DEVICE_APPS[7]);
        for (ActivityManager.RecentTaskInfo task : pcHome.getSystemService(ActivityManager.class).getRecentTasks(10, 0)) {
            task.displayId = display;
        }
        View recentsButton = pcHome.getDockController().getAllLinearLayoutContainers().get(1).getChildAt(1);
        tapInWindow(recentsButton);
        HostTasks.settleUntil(() -> recents.getChildCount() == 3);
        assertNewestCardsShown(recents, recentsWindow);
        assertTrue(clearAll.isShown());
        // A mouse click on the empty space left of the cards closes recents and starts nothing.
        SystemUiSide.CALLS.clear();
        PcDragHomeTest.click(recentsWindow, new int[] {100, recentsWindow.getHeight() / 2});
        HostTasks.settleUntil(() -> !pcHome.getPcRecentDialog().isShowing());
        assertFalse(pcHome.getPcRecentDialog().isShowing());
        assertTrue(SystemUiSide.CALLS.isEmpty());
        // Opened again, the same cards show, each with its app's icon and title; a mouse click on
        // Music's card starts its task (2) and closes recents.
        tapInWindow(recentsButton);
        HostTasks.settleUntil(() -> true);
        assertNewestCardsShown(recents, recentsWindow);
        int[] musicAt = new int[2];
        ((PcTaskView) recents.getChildAt(1)).getThumbnail().getLocationInWindow(musicAt);
        PcDragHomeTest.click(recentsWindow, new int[] {musicAt[0] + 40, musicAt[1] + 40});
        HostTasks.settleUntil(() -> !SystemUiSide.CALLS.isEmpty());
        assertEquals(java.util.List.of("start task 2"), SystemUiSide.CALLS);
        assertFalse(pcHome.getPcRecentDialog().isShowing());
        // Opened again, Back closes recents, and the recents button then opens them again.
        tapInWindow(recentsButton);
        HostTasks.settleUntil(() -> true);
        assertTrue(pcHome.getPcRecentDialog().isShowing());
        press(recentsWindow, KeyEvent.KEYCODE_BACK);
        assertFalse(pcHome.getPcRecentDialog().isShowing());
        tapInWindow(recentsButton);
        HostTasks.settleUntil(() -> true);
        assertNewestCardsShown(recents, recentsWindow);
        press(recentsWindow, KeyEvent.KEYCODE_BACK);

        // PC9 and PC8 with no task: the recents key shows "No recent apps" (white letters in the
        // window's middle) and a tap there closes recents; Alt+Tab opens them, Alt released closes them.
        HostTasks.give(pcHome.getComponentName());
        desktop.send(Message.obtain(null, MSG_SHORTCUT_KEY, KEY_RECENTS, 0));
        HostTasks.settleUntil(() -> true);
        assertTrue(pcHome.getPcRecentDialog().isShowing());
        assertEquals(0, recents.getChildCount());
        recentsWindow.draw(new Canvas(recentsDrawn));
        assertTrue(drawnWhite(recentsDrawn, recentsWindow.getWidth() / 2 - 100, recentsWindow.getHeight() / 2 - 30, 200, 60));
        PcDesktopHomeTest.tap(recentsWindow, 900, 300);
        HostTasks.settleUntil(() -> true);
        assertFalse(pcHome.getPcRecentDialog().isShowing());
        desktop.send(Message.obtain(null, MSG_SHORTCUT_KEY, KEY_ALT_TAB, 0, altTab));
        HostTasks.settleUntil(() -> true);
        assertTrue(pcHome.getPcRecentDialog().isShowing());
        desktop.send(Message.obtain(null, MSG_SHORTCUT_KEY, KEY_ALT_UP, 0, altUp));
        HostTasks.settleUntil(() -> true);
        assertFalse(pcHome.getPcRecentDialog().isShowing());

        // PC9: Browser runs too, its card over Email's in the last column: a finger's swipe up on
        // empty space, one on Email's card and a slow drag of 100 px held before the lift leave the
        // cards where they are.
        HostTasks.give(pcHome.getComponentName(), StartRunner.DEVICE_APPS[1], StartRunner.DEVICE_APPS[6],
                StartRunner.DEVICE_APPS[7], StartRunner.DEVICE_APPS[8]);
        for (ActivityManager.RecentTaskInfo task : pcHome.getSystemService(ActivityManager.class).getRecentTasks(10, 0)) {
            task.displayId = display;
        }
        tapInWindow(recentsButton);
        HostTasks.settleUntil(() -> recents.getChildCount() == 4);
        int[] galleryAt = new int[2];
        int[] emailAt = new int[2];
        recents.getChildAt(0).getLocationInWindow(galleryAt);
        recents.getChildAt(2).getLocationInWindow(emailAt);
        assertTrue(galleryAt[0] >= 0 && emailAt[0] + recents.getChildAt(2).getWidth() <= recentsWindow.getWidth());
        int[][][] swipes = {{{300, 700}, {300, 200}}, {{emailAt[0] + 100, emailAt[1] + 100}, {emailAt[0] + 100, emailAt[1] - 200}},
            {{300, 500}, {400, 500}}};
        for (int[][] swipe : swipes) {
            swipe(recentsWindow, swipe[0], swipe[1]);
            int[] at = new int[2];
            recents.getChildAt(0).getLocationInWindow(at);
            assertEquals(galleryAt[0], at[0]);
            recents.getChildAt(2).getLocationInWindow(at);
            assertEquals(emailAt[0], at[0]);
        }
        press(recentsWindow, KeyEvent.KEYCODE_BACK);

        // PC8: Alt+Tab twice, then at once a click on empty space, Alt held, closes recents; Alt+Tab opens them
        // again on Browser's card, marked, and Alt released starts its task (4).
        desktop.send(Message.obtain(null, MSG_SHORTCUT_KEY, KEY_ALT_TAB, 0, altTab));
        frames(recentsWindow, 600);
        desktop.send(Message.obtain(null, MSG_SHORTCUT_KEY, KEY_ALT_TAB, 0, altTab));
        PcDragHomeTest.click(recentsWindow, new int[] {100, recentsWindow.getHeight() / 2});
        HostTasks.settleUntil(() -> !pcHome.getPcRecentDialog().isShowing());
        SystemUiSide.CALLS.clear();
        desktop.send(Message.obtain(null, MSG_SHORTCUT_KEY, KEY_ALT_TAB, 0, altTab));
        frames(recentsWindow, 600);
        recentsWindow.draw(new Canvas(recentsDrawn));
        int[] browserAt = new int[2];
        recents.getChildAt(3).getLocationInWindow(browserAt);
        assertTrue(drawnWhite(recentsDrawn, browserAt[0] + recents.getChildAt(3).getWidth() / 2, browserAt[1] + 4, 40, 8));
        desktop.send(Message.obtain(null, MSG_SHORTCUT_KEY, KEY_ALT_UP, 0, altUp));
        HostTasks.settleUntil(() -> !SystemUiSide.CALLS.isEmpty());
        assertEquals(java.util.List.of("start task 4"), SystemUiSide.CALLS);

        // PC8 with eleven tasks, Camera's the oldest (task 1), alone in its column: Alt+Tab twice moves the focus
        // round to Camera's card, which the view turns to the window's left: Camera's card marked, with its title,
        // and the four next cards whole in the window, with theirs; Alt
        // released starts Camera's task.
        HostTasks.give(pcHome.getComponentName(), java.util.Arrays.copyOf(StartRunner.DEVICE_APPS, 11));
        for (ActivityManager.RecentTaskInfo task : pcHome.getSystemService(ActivityManager.class).getRecentTasks(20, 0)) {
            task.displayId = display;
        }
        SystemUiSide.CALLS.clear();
        for (int i = 0; i < 2; i++) {
            desktop.send(Message.obtain(null, MSG_SHORTCUT_KEY, KEY_ALT_TAB, 0, altTab));
            frames(recentsWindow, 600 - 500 * i);
        }
        // 100 ms after the Tab, the view still turning, Camera's and Gallery's cards show their titles
        // (PcRecentsView.snapToPageCycle loads the cards around its page).
        for (int card = 0; card < 2; card++) {
            assertEquals(StartRunner.DEVICE_APPS[card][2], ((android.widget.TextView) ((PcTaskView) recents.getChildAt(card))
                    .getViewHeader().findViewById(R.id.app_label)).getText().toString());
        }
        frames(recentsWindow, 500);
        recentsWindow.draw(new Canvas(recentsDrawn));
        for (int card = 0; card < 5; card++) {
            int[] at = new int[2];
            recents.getChildAt(card).getLocationInWindow(at);
            assertTrue("card " + card + " at " + at[0], at[0] >= 0 && at[0] + recents.getChildAt(card).getWidth() <= recentsWindow.getWidth());
            assertEquals("card " + card, card == 0, drawnWhite(recentsDrawn, at[0] + recents.getChildAt(card).getWidth() / 2, at[1] + 4, 40, 8));
            assertEquals(StartRunner.DEVICE_APPS[card][2], ((android.widget.TextView) ((PcTaskView) recents.getChildAt(card))
                    .getViewHeader().findViewById(R.id.app_label)).getText().toString());
        }
        desktop.send(Message.obtain(null, MSG_SHORTCUT_KEY, KEY_ALT_UP, 0, altUp));
        HostTasks.settleUntil(() -> !SystemUiSide.CALLS.isEmpty());
        assertEquals(java.util.List.of("start task 1"), SystemUiSide.CALLS);

        // PC10, live clock hands: the clock (the theme's dial) on the shown page moves its second hand
        // on its own, with no immersive dock: its icon changes as the seconds pass.
        PcDynamicIcon clock = (PcDynamicIcon) PcHost.findIcon(pcHome, "Clock");
        Bitmap before = shown(clock);
        HostTasks.settleUntil(() -> !before.sameAs(shown(clock)));
        assertFalse(before.sameAs(shown(clock)));

        // PC10 over a reload: PC mode ends (the desktop's activity is destroyed), and a restore writes to the PC
        // data a live folder, "Cloud" (type 3), at page 2's (2,0), holding Email and Browser, and the placeholder of
        // a download the phone does not show (com.example.old, a stale row the loader drops); PC mode starts again.
        // The restarted desktop shows its layout, packed, with "Cloud" and Game's placeholder at 60 %.
        // Calendar and Clock, placed by the PC at its first start, keep their cells before the placeholder,
        // as shown before the restart.
        PcHost.endDesktop();
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri table = Uri.parse("content://com.huawei.android.launcher.settings/" + ((LauncherApplication) pcHome.getApplication())
                .getLauncherProvider().getDatabaseHelper().getFavoriteTableName(6) + "?notify=false");
        long cloud = 50;
        resolver.insert(table, row(cloud, "Cloud", 3, 1, 2));
        for (String app : new String[] {"Email", "Browser"}) {
            android.content.ContentValues into = new android.content.ContentValues();
            into.put("container", cloud);
            resolver.update(table, into, "title = ?", new String[] {app});
        }
        android.content.ContentValues old = row(51, "Old", 6, 1, 3);
        old.put("downloadAppId", "com.example.old");
        old.put("downloadAppType", 1);
        old.put("downloadIcon", new byte[] {0});
        resolver.insert(table, old);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        PcHost.bindPcHomeService(display);
        PcHomeLauncher restarted = (PcHomeLauncher) PcHost.launchStartedActivity();
        PcHost.waitForDesktop(restarted);
        assertEquals("Page 1\n"
                + "  (0,0) Camera\n"
                + "  (1,0) Gallery\n"
                + "  (2,0) Settings\n"
                + "  (3,0) folder \"Tools\": Calculator, Files, Recorder\n"
                + "  (0,1) Music\n"
                + "  (1,1) Calendar\n"
                + "  (2,1) Clock\n"
                + "  (3,1) Paused\n"
                + "Page 2\n"
                + "  (0,0) folder \"Cloud\": Email, Browser\n", PcHost.describe(restarted));
        assertEquals("com.example.game 60", placeholder(restarted));
        // PC10: TrustSpace protects Camera (marked, as above); the user switches TrustSpace off: the system ends its
        // protection and sets the switch (trust_space_switch 0): the desktop reloads, Camera without the mark.
        TrustSpaceManager.getDefault().setIntentProtected("com.android.camera2", true);
        restarted.sendBroadcast(new Intent("com.android.launcher.action.ADD_REMOVE_TRUSTSPACE")
                .putExtra("ADD_TO_TRUSTSPACE", "com.android.camera2"));
        ShortcutInfo marked = (ShortcutInfo) PcHost.findIcon(restarted, "Camera").getTag();
        HostTasks.settleUntil(() -> marked.isTrustSpaceApp);
        TrustSpaceManager.getDefault().setIntentProtected("com.android.camera2", false);
        Settings.System.putInt(restarted.getContentResolver(), "trust_space_switch", 0);
        HostTasks.settleUntil(() -> PcHost.describe(restarted).contains(" Camera\n")
                && PcHost.findIcon(restarted, "Camera").getTag() != marked);
        PcHost.waitForDesktop(restarted);
        ShortcutInfo reloaded = (ShortcutInfo) PcHost.findIcon(restarted, "Camera").getTag();
        assertFalse(reloaded.isTrustSpaceApp);
        assertFalse(reloaded.mBitmaps.contains("add_trustspace_mark_flag"));
        // The reload (the phone's pages reloading at the same time) keeps Game's placeholder in its cell.
        assertEquals("com.example.game 60", placeholder(restarted));
        assertTrue(PcHost.describe(restarted), PcHost.describe(restarted).contains("  (2,1) Clock\n  (3,1) Paused\n"));
        // After the reload the market reports Game at 80 %, then 95 %: the shown placeholder follows, and so does its
        // install.
        for (int percent : new int[] {80, 95}) {
            progress(restarted, percent);
            HostTasks.settleUntil(() -> ("com.example.game " + percent).equals(placeholder(restarted)));
            assertEquals("com.example.game " + percent, placeholder(restarted));
        }
        // the market's notice that it installs Game: the shown placeholder says so
        restarted.sendBroadcast(new Intent("com.huawei.appmarket.service.installerservice.Receiver")
                .putExtra("packagename", "com.example.game").putExtra("status", 1));
        HostTasks.settleUntil(() -> "Installing…".equals(((BubbleTextView) placeholderIcon(restarted)).getText().toString()));
        assertEquals("Installing…", ((BubbleTextView) placeholderIcon(restarted)).getText().toString());
        // The install ends: Game is added (the system's broadcast, LauncherApps' callback), then the market's
        // installanmiend (one naming no package first, dropped): Game takes the placeholder's cell and a click on it
        // starts it.
        StartRunner.installApps(new String[][] {{"com.example.game", "com.example.game.Main", "Game"}});
        restarted.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        ((org.robolectric.shadows.ShadowLauncherApps) org.robolectric.shadow.api.Shadow.extract(
                restarted.getSystemService(android.content.pm.LauncherApps.class))).notifyPackageAdded("com.example.game");
        for (String app : new String[] {"", "com.example.game"}) {
            restarted.sendBroadcast(new Intent("com.huawei.launcher.intent.action.installanmiend").putExtra("packagename", app));
        }
        HostTasks.settleUntil(() -> placeholderIcon(restarted) == null);
        assertTrue(PcHost.describe(restarted), PcHost.describe(restarted).contains("  (2,1) Clock\n  (3,1) Game\n"));
        View installed = PcHost.findIcon(restarted, "Game");
        int[] installedAt = new int[2];
        installed.getLocationInWindow(installedAt);
        PcDragHomeTest.click(restarted.getPcHomeDialog().getWindow().getDecorView(),
                new int[] {installedAt[0] + installed.getWidth() / 2, installedAt[1] + installed.getPaddingTop() + 20});
        assertEquals("com.example.game.Main", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getClassName());
    }

    /** A row of the PC data on the desktop: id, title, type, page and column (row 0). */
    private static android.content.ContentValues row(long id, String title, int type, int screen, int cellX) {
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("_id", id);
        row.put("title", title);
        row.put("itemType", type);
        row.put("container", -100);
        row.put("screen", screen);
        row.put("cellX", cellX);
        row.put("cellY", 0);
        row.put("spanX", 1);
        row.put("spanY", 1);
        return row;
    }

    /** A key pressed and released in the window. */
    static void press(View window, int keyCode) {
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        HostTasks.settleUntil(() -> true);
    }

    /** Time passing while the window is drawn every 16 ms, as frames are (a page scroll moves in dispatchDraw). */
    private static void frames(View window, long millis) {
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            window.draw(new Canvas(frame));
        }
    }

    /** A finger moved from one point of the window to another in 10 steps of 100 ms, held there, lifted. */
    private static void swipe(View window, int[] from, int[] to) {
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        for (int step = 1; step <= 10; step++) {
            frames(window, 100);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    from[0] + (to[0] - from[0]) * step / 10, from[1] + (to[1] - from[1]) * step / 10, 0));
        }
        frames(window, 200);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to[0], to[1], 0));
        frames(window, 1000);
    }

    /** Whether a white pixel is drawn in the rectangle of the bitmap. */
    private static boolean drawnWhite(Bitmap drawn, int left, int top, int width, int height) {
        for (int y = top; y < top + height; y++) {
            for (int x = left; x < left + width; x++) {
                int pixel = drawn.getPixel(x, y);
                if (Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200) {
                    return true;
                }
            }
        }
        return false;
    }
}
