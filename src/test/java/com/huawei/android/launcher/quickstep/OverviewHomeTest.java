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
import android.graphics.Rect;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.huawei.android.launcher.HomeUser;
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
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * G2: the recents key, sent by the system UI through the gesture service's binder, shows recents
 * over the home with the host's recent tasks, the last used centred and the cards beside it drawn
 * (G4: a task that can't split has no split button, with pinning off no card shows its pin button;
 * no ordinary card shows the "+"); from the home, the quick switch (on the freshly started home too,
 * and after an app was opened from the home; a cancelled one starts nothing), the recents key pressed
 * again in recents and the next-task command start the task used last; over an app, the quick switch
 * starts the task used before it, and the recents key over an app opened since the cards loaded
 * draws that app's card.
 * G3: a short swipe up on a card leaves it, a long one dismisses it, and the cards then near the
 * centre show their titles and icons; a task the system removes while recents show loses its card
 * (the centred card, dragged there, stays centred), and the recents key later centres the last card;
 * a tap on "clear all" removes the rest.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w360dp-h780dp-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, SystemUiSide.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverviewHomeTest {
    @Test
    public void recentsKeyShowsTheTasksWhichCanBeDismissedAndCleared() throws Exception {
        // The home shown on the screen has the window focus, which the recents key asks of it.
        HwLauncher home = HomeUser.start();
        Settings.Secure.putInt(home.getContentResolver(), "secure_gesture_navigation", 1);
        // App pinning is off in Settings (G4: no card offers its pin button).
        Settings.System.putInt(home.getContentResolver(), Settings.System.LOCK_TO_APP_ENABLED, 0);
        // Gallery, Music, Email, Browser, then Camera used last (tasks 1 to 5).
        HostTasks.give(home.getComponentName(), StartRunner.DEVICE_APPS[1], StartRunner.DEVICE_APPS[6],
                StartRunner.DEVICE_APPS[7], StartRunner.DEVICE_APPS[8], StartRunner.DEVICE_APPS[0]);
        RecentsView<?> recents = home.getRecentOverviewPanel();
        assertFalse("recents shown on the home", recents.isShown());
        assertFalse("clear box shown on the home", home.getRecentClearView().isShown());

        // A device has been up longer than a double tap when its recents key is first pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        IBinder service = SystemUiSide.connect().onBind(new Intent());
        // G2: the system UI's quick switch on the freshly started home starts the task used last (Camera, task 5).
        command(service, 2, 0, 1);
        HostTasks.settleUntil(() -> !SystemUiSide.CALLS.isEmpty());
        assertEquals(List.of("start task 5"), SystemUiSide.CALLS);
        recentsKey(service);
        // The cards' titles are loaded in the background: wait for the centred one's.
        HostTasks.settleUntil(() -> titles(recents).equals(List.of("Gallery", "Music", "Email", "Browser", "Camera"))
                && "Camera".equals(label(recents, 4)));
        HomeUser.frames(home, 1000);

        assertTrue(home.isInState(LauncherState.OVERVIEW));
        assertTrue("recents not shown", recents.isShown());
        // The last used app is centred, the one used before it is drawn beside it; no card shows the "+".
        assertEquals(List.of("Gallery", "Music", "Email", "Browser", "Camera"), titles(recents));
        assertEquals("Camera", centred(home, recents));
        assertEquals("Camera", label(recents, 4));
        TaskView browser = card(recents, "Browser");
        assertTrue("Browser's card not drawn", browser.getAlpha() > 0.9f && browser.getGlobalVisibleRect(new Rect()));
        for (int i = 0; i < recents.getChildCount(); i++) {
            assertFalse("\"+\" on " + title(recents, i), recents.getChildAt(i).findViewById(R.id.add_task).isShown());
            assertFalse("pin button on " + title(recents, i), ((TaskView) recents.getChildAt(i)).getActionButton().isShown());
        }
        // G4: no app can be resized, so no card's header offers split screen.
        assertFalse("split button on Camera", splitButton(recents, 4).isShown());
        assertFalse("split button on Browser", splitButton(recents, 3).isShown());

        // A short swipe up on Camera's card leaves it; a long one dismisses it, and the system removes its task.
        swipeUp(home, card(recents, "Camera"), 60);
        HostTasks.settleUntil(() -> card(recents, "Camera").getTranslationY() == 0f);
        assertEquals(5, recents.getChildCount());
        assertEquals(0f, card(recents, "Camera").getTranslationY(), 0f);
        assertEquals(5, recentTasks(home).size());
        swipeUp(home, card(recents, "Camera"), 700);
        // The system removes the task in the background: wait for it too.
        HostTasks.settleUntil(() -> recents.getChildCount() == 4 && recentTasks(home).size() == 4);
        assertEquals(List.of("Gallery", "Music", "Email", "Browser"), titles(recents));
        assertEquals(4, recentTasks(home).size());
        HomeUser.frames(home, 1000);
        assertEquals("Browser", centred(home, recents));
        // The card now beside the centre shows its app's title and icon (loaded in the background).
        HostTasks.settleUntil(() -> "Email".equals(label(recents, 2)) && icon(recents, 2) != null);
        assertEquals("Email", label(recents, 2));
        assertTrue("no icon on Email's card", icon(recents, 2) != null);
        // Browser's dismissed too: Email at the centre and Music beside it show theirs.
        swipeUp(home, card(recents, "Browser"), 700);
        HostTasks.settleUntil(() -> recents.getChildCount() == 3 && recentTasks(home).size() == 3
                && "Music".equals(label(recents, 1)) && icon(recents, 1) != null);
        HomeUser.frames(home, 1000);
        assertEquals(List.of("Gallery", "Music", "Email"), titles(recents));
        assertEquals("Email", centred(home, recents));
        assertEquals(List.of("Music", "Email"), List.of(label(recents, 1), label(recents, 2)));
        assertTrue("no icon on Music's or Email's card", icon(recents, 1) != null && icon(recents, 2) != null);

        // A finger drags Email's card right by a card: Music comes to the centre. The system removes Gallery's
        // task, left of it, while recents show: its card goes, Music stays centred.
        // Back home, the recents key later centres Email.
        dragToCentre(home, recents, "Email", "Music");
        assertEquals("Music", centred(home, recents));
        android.app.ActivityTaskManager.getInstance().removeTask(1);
        HostTasks.settleUntil(() -> recents.getChildCount() == 2);
        HomeUser.frames(home, 1000);
        assertEquals(List.of("Music", "Email"), titles(recents));
        assertEquals("Music", centred(home, recents));
        home.onBackPressed();
        HostTasks.settleUntil(() -> home.isInState(LauncherState.NORMAL));
        // A tap on Camera starts it; the system gives it a new task (6), and the user goes home.
        HomeUser.tapInWindow(HomeUser.icon(home, "Camera"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(StartRunner.DEVICE_APPS[0][1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        HostTasks.open(StartRunner.DEVICE_APPS[0], 6);
        HostTasks.toFront(100);
        // G2: the system UI's quick switch from the home starts the task used last (Camera, task 6);
        // one it cancels starts nothing. Over Camera, it starts the task used before it (Email, task 3).
        SystemUiSide.CALLS.clear();
        command(service, 2, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(), SystemUiSide.CALLS);
        command(service, 2, 0, 1);
        HostTasks.settleUntil(() -> !SystemUiSide.CALLS.isEmpty());
        assertEquals(List.of("start task 6"), SystemUiSide.CALLS);
        HostTasks.toFront(6);
        SystemUiSide.CALLS.clear();
        command(service, 2, 0, 1);
        HostTasks.settleUntil(() -> !SystemUiSide.CALLS.isEmpty());
        assertEquals(List.of("start task 3"), SystemUiSide.CALLS);
        // The system brings Email to the front, and the user goes home.
        HostTasks.toFront(3);
        HostTasks.toFront(100);
        recentsKey(service);
        HostTasks.settleUntil(() -> titles(recents).equals(List.of("Music", "Camera", "Email")));
        HomeUser.frames(home, 1000);
        assertEquals(List.of("Music", "Camera", "Email"), titles(recents));
        assertEquals("Email", centred(home, recents));
        // G2: recents came from the home, so the recents key pressed again starts the task used last
        // (Email, task 3), and so does the system UI's next-task command.
        SystemUiSide.CALLS.clear();
        recentsKey(service);
        HostTasks.settleUntil(() -> !SystemUiSide.CALLS.isEmpty());
        assertEquals(List.of("start task 3"), SystemUiSide.CALLS);
        SystemUiSide.CALLS.clear();
        command(service, 3);
        HostTasks.settleUntil(() -> !SystemUiSide.CALLS.isEmpty());
        assertEquals(List.of("start task 3"), SystemUiSide.CALLS);

        // The system manager, which replies when all is removed, holds the permission the reply needs.
        shadowOf(home.getApplication()).grantPermissions("com.android.systemui.permission.removeTask");
        // The system removes the tasks only after the cards' dismiss ended: they go and stay gone.
        HostTasks.removalHeld = new CountDownLatch(1);
        HomeUser.tapInWindow(home.getRecentClearView().findViewById(R.id.clear_all_recents_image_button));
        HostTasks.settleUntil(() -> !recents.isShown());
        assertEquals(0, recents.getChildCount());
        HostTasks.removalHeld.countDown();
        HostTasks.settleUntil(() -> recentTasks(home).isEmpty());
        assertEquals(0, recents.getChildCount());
        assertTrue(recentTasks(home).isEmpty());

        // G2: over an app opened since the cards last loaded (Camera, then Email: tasks 7 and
        // 8, each taking the window focus), the recents key draws the app's card.
        for (int task = 7; task <= 8; task++) {
            String[] app = StartRunner.DEVICE_APPS[task == 7 ? 0 : 7];
            HostTasks.open(app, task);
            ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(
                    home.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(false);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(home.getApplication()).clearNextStartedActivities();
            recentsKey(service);
            HostTasks.settleUntil(() -> shadowOf(home.getApplication()).peekNextStartedActivity() != null);
            assertTrue(SystemUiSide.bringHomeToFront(home, task, new android.content.ComponentName(app[0], app[1])));
            int id = task;
            HostTasks.settleUntil(() -> home.isInState(LauncherState.OVERVIEW) && recents.getTaskView(id) != null);
            HomeUser.frames(home, 1000);
            TaskView card = recents.getTaskView(task);
            assertTrue(app[2] + "'s card at alpha " + card.getAlpha(), card.getAlpha() == 1f && card.getGlobalVisibleRect(new Rect()));
            home.onBackPressed();
            HostTasks.settleUntil(() -> home.isInState(LauncherState.NORMAL));
        }
    }

    /**
     * G1, G3 (the quick switch not forced, as GestureHomeTest's device has it): recents opened by a
     * swipe held over Email (Gallery, Music, Email) and cleared (the second tap, while the cards fly off, does
     * nothing); Camera and Browser opened since, the first swipe held over Browser opens recents on the two,
     * and recents draw the clear-all button and the memory line again.
     */
    @Test
    public void heldSwipeAfterClearAllOpensRecents() throws Exception {
        HwLauncher home = HomeUser.start();
        Settings.Secure.putInt(home.getContentResolver(), "secure_gesture_navigation", 1);
        org.robolectric.util.ReflectionHelpers.setField(home.getBaseContext(), "mContextType", 1);
        String[] email = StartRunner.DEVICE_APPS[7];
        HostTasks.give(new android.content.ComponentName(email[0], email[1]), StartRunner.DEVICE_APPS[1], StartRunner.DEVICE_APPS[6], email);
        ActivityManager activityManager = home.getSystemService(ActivityManager.class);
        ActivityManager.RunningTaskInfo running = activityManager.getRunningTasks(1).get(0);
        running.taskId = 3;
        shadowOf(activityManager).setTasks(List.of(running));
        shadowOf(home.getApplication()).grantPermissions("com.android.systemui.permission.removeTask");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        IBinder service = SystemUiSide.connect().onBind(new Intent());
        assertTrue(SystemUiSide.bind(service, SystemUiSide.PROXY));
        RecentsView<?> recents = home.getRecentOverviewPanel();
        SystemUiSide.swipe(service, 360, 1550, 360, 1000, 20, 600);
        HostTasks.settleUntil(() -> home.isInState(LauncherState.OVERVIEW) && recents.getChildCount() == 3);
        HomeUser.frames(home, 1000);
        assertEquals(List.of("Gallery", "Music", "Email"), titles(recents));
        clearBoxDrawn(home);
        android.view.View clearAll = home.getRecentClearView().findViewById(R.id.clear_all_recents_image_button);
        HomeUser.tapInWindow(clearAll);
        HomeUser.frames(home, 100);
        HomeUser.tapInWindow(clearAll);
        HostTasks.settleUntil(() -> !recents.isShown() && activityManager.getRecentTasks(10, 0).isEmpty());
        assertTrue(home.isInState(LauncherState.NORMAL));
        assertTrue(activityManager.getRecentTasks(10, 0).isEmpty());

        HostTasks.open(StartRunner.DEVICE_APPS[0], 4);
        HostTasks.open(StartRunner.DEVICE_APPS[8], 5);
        SystemUiSide.swipe(service, 360, 1550, 360, 1000, 20, 600);
        HostTasks.settleUntil(() -> home.isInState(LauncherState.OVERVIEW) && recents.getChildCount() == 2);
        HomeUser.frames(home, 1000);
        assertTrue(home.isInState(LauncherState.OVERVIEW));
        assertEquals(List.of("Camera", "Browser"), titles(recents));
        assertEquals("Browser", centred(home, recents));
        clearBoxDrawn(home);
        // A tap on Browser's title starts its task, which the system brings to the front.
        SystemUiSide.CALLS.clear();
        HomeUser.tapInWindow(card(recents, "Browser").findViewById(R.id.app_label));
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains("start task 5"));
        assertTrue(SystemUiSide.CALLS.toString(), SystemUiSide.CALLS.contains("start task 5"));
        HostTasks.toFront(5);
        shadowOf(Looper.getMainLooper()).idle();
        SystemUiSide.CALLS.clear();
    }

    /**
     * G2, G3: the recents key from the home loads the cards (Gallery, Music, Email); Email started
     * from its card, the Home key, then the key again opens recents animated: the clear-all button and the
     * memory line are drawn, and the button clears. After the clear all, Camera and
     * Browser opened, Browser started from its card and the Home key, the same.
     */
    @Test
    public void recentsKeyOpensAnimatedWithTheClearBox() throws Exception {
        HwLauncher home = HomeUser.start();
        Settings.Secure.putInt(home.getContentResolver(), "secure_gesture_navigation", 1);
        HostTasks.give(home.getComponentName(), StartRunner.DEVICE_APPS[1], StartRunner.DEVICE_APPS[6],
                StartRunner.DEVICE_APPS[7]);
        RecentsView<?> recents = home.getRecentOverviewPanel();
        shadowOf(home.getApplication()).grantPermissions("com.android.systemui.permission.removeTask");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        IBinder service = SystemUiSide.connect().onBind(new Intent());
        for (List<String> apps : List.of(List.of("Gallery", "Music", "Email"), List.of("Camera", "Browser"))) {
            recentsKey(service);
            HostTasks.settleUntil(() -> titles(recents).equals(apps));
            HomeUser.frames(home, 1000);
            SystemUiSide.CALLS.clear();
            HomeUser.tapInWindow(card(recents, apps.get(apps.size() - 1)).findViewById(R.id.app_label));
            HostTasks.settleUntil(() -> !SystemUiSide.CALLS.isEmpty());
            int task = apps.size() == 3 ? 3 : 5;
            assertEquals(List.of("start task " + task), SystemUiSide.CALLS);
            // The system brings the app's task to the front, over the home; the Home key brings the home back
            // with the HOME intent.
            HostTasks.toFront(task);
            android.app.Instrumentation system = InstrumentationRegistry.getInstrumentation();
            system.callActivityOnPause(home);
            system.callActivityOnStop(home);
            HomeUser.frames(home, 1000);
            HostTasks.toFront(100);
            system.callActivityOnRestart(home);
            system.callActivityOnStart(home);
            system.callActivityOnNewIntent(home, StartRunner.homeIntent()
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
            system.callActivityOnResume(home);
            HostTasks.settleUntil(() -> home.isInState(LauncherState.NORMAL) && !recents.isShown());
            recentsKey(service);
            HostTasks.settleUntil(() -> home.isInState(LauncherState.OVERVIEW) && recents.isShown());
            HomeUser.frames(home, 1000);
            assertEquals(apps, titles(recents));
            clearBoxDrawn(home);
            HomeUser.tapInWindow(home.getRecentClearView().findViewById(R.id.clear_all_recents_image_button));
            HostTasks.settleUntil(() -> !recents.isShown() && recentTasks(home).isEmpty());
            assertTrue(recentTasks(home).isEmpty());
            HostTasks.open(StartRunner.DEVICE_APPS[0], 4);
            HostTasks.open(StartRunner.DEVICE_APPS[8], 5);
            HostTasks.toFront(100);
        }
    }

    /**
     * G3: a long press on "clear all" (Gallery, Music, Email) opens the app management screen
     * and recents stay with their tasks.
     */
    @Test
    public void longPressOnClearAllOpensAppManagementAndKeepsTheTasks() throws Exception {
        HwLauncher home = HomeUser.start();
        Settings.Secure.putInt(home.getContentResolver(), "secure_gesture_navigation", 1);
        HostTasks.give(home.getComponentName(), StartRunner.DEVICE_APPS[1], StartRunner.DEVICE_APPS[6],
                StartRunner.DEVICE_APPS[7]);
        shadowOf(home.getApplication()).grantPermissions("com.android.systemui.permission.removeTask");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        IBinder service = SystemUiSide.connect().onBind(new Intent());
        RecentsView<?> recents = home.getRecentOverviewPanel();
        recentsKey(service);
        HostTasks.settleUntil(() -> titles(recents).equals(List.of("Gallery", "Music", "Email")));
        HomeUser.frames(home, 1000);
        clearBoxDrawn(home);
        shadowOf(home.getApplication()).clearNextStartedActivities();

        View clearAll = home.getRecentClearView().findViewById(R.id.clear_all_recents_image_button);
        int[] at = new int[2];
        clearAll.getLocationInWindow(at);
        float x = at[0] + clearAll.getWidth() / 2f;
        float y = at[1] + clearAll.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        clearAll.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        clearAll.getRootView().dispatchTouchEvent(
                MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        HomeUser.frames(home, 1000);

        assertEquals("com.android.settings.ManageApplications",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue("recents left", recents.isShown());
        assertEquals(List.of("Gallery", "Music", "Email"), titles(recents));
        assertEquals(3, recentTasks(home).size());
    }

    /**
     * G3: a tap on the padlock of Camera's card, centred, and of Browser's beside it locks
     * each in the system's list: drawn closed, described "…, locked", nothing started. Clear all leaves
     * the two and removes the rest; recents opened again shows them still locked. A second tap unlocks
     * Camera, and the next clear all takes it; a tap on Browser's title starts its task.
     */
    @Test
    public void padlockKeepsItsTaskThroughClearAll() throws Exception {
        padlocks();
    }

    /** The padlocks' job, as the user meets it; RtlHomeTest runs it in Arabic. */
    public static void padlocks() throws Exception {
        HwLauncher home = HomeUser.start();
        Settings.Secure.putInt(home.getContentResolver(), "secure_gesture_navigation", 1);
        // TalkBack is on: the cards are described.
        shadowOf(home.getSystemService(android.view.accessibility.AccessibilityManager.class)).setEnabled(true);
        // Gallery, Music, Email, Browser, then Camera used last (tasks 1 to 5).
        HostTasks.give(home.getComponentName(), StartRunner.DEVICE_APPS[1], StartRunner.DEVICE_APPS[6],
                StartRunner.DEVICE_APPS[7], StartRunner.DEVICE_APPS[8], StartRunner.DEVICE_APPS[0]);
        RecentsView<?> recents = home.getRecentOverviewPanel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        IBinder service = SystemUiSide.connect().onBind(new Intent());
        shadowOf(home.getApplication()).grantPermissions("com.android.systemui.permission.removeTask");
        recentsKey(service);
        HostTasks.settleUntil(() -> titles(recents).size() == 5 && "Camera".equals(label(recents, 4))
                && "Browser".equals(label(recents, 3)));
        HomeUser.frames(home, 1000);
        assertEquals("Camera", centred(home, recents));
        assertEquals(List.of(false, false), List.of(closed(home, recents, "Camera"), closed(home, recents, "Browser")));
        SystemUiSide.CALLS.clear();
        String cameraSaid = String.valueOf(card(recents, "Camera").getContentDescription());
        assertTrue(cameraSaid, cameraSaid.endsWith("Camera"));
        for (String app : new String[] {"Camera", "Browser"}) {
            if (app.equals("Browser")) {
                // A finger drags the cards by a card, Browser to the centre (a side card takes no tap).
                dragToCentre(home, recents, "Camera", "Browser");
                assertEquals("Browser", centred(home, recents));
            }
            String said = String.valueOf(card(recents, app).getContentDescription());
            HomeUser.tapInWindow(padlock(recents, app));
            HomeUser.frames(home, 500);
            assertTrue(app + "'s padlock drawn open", closed(home, recents, app));
            assertEquals(said + ", locked", String.valueOf(card(recents, app).getContentDescription()));
        }
        assertEquals(List.of(), SystemUiSide.CALLS);

        // Clear all: the system keeps the locked tasks alone.
        HomeUser.tapInWindow(home.getRecentClearView().findViewById(R.id.clear_all_recents_image_button));
        HostTasks.settleUntil(() -> !recents.isShown() && recentTasks(home).size() == 2);
        assertEquals(List.of(5, 4), taskIds(home));
        // Recents opened again shows the two, still locked.
        recentsKey(service);
        HostTasks.settleUntil(() -> titles(recents).equals(List.of("Browser", "Camera"))
                && "Camera".equals(label(recents, 1)) && "Browser".equals(label(recents, 0)));
        HomeUser.frames(home, 1000);
        assertEquals("Camera", centred(home, recents));
        assertEquals(List.of(true, true), List.of(closed(home, recents, "Camera"), closed(home, recents, "Browser")));
        assertEquals(cameraSaid + ", locked", String.valueOf(card(recents, "Camera").getContentDescription()));
        // The clear-all button and the memory line are drawn again.
        clearBoxDrawn(home);

        // A second tap unlocks Camera, and the next clear all takes it.
        HomeUser.tapInWindow(padlock(recents, "Camera"));
        HomeUser.frames(home, 500);
        assertFalse("Camera's padlock drawn closed", closed(home, recents, "Camera"));
        assertEquals(cameraSaid, String.valueOf(card(recents, "Camera").getContentDescription()));
        HomeUser.tapInWindow(home.getRecentClearView().findViewById(R.id.clear_all_recents_image_button));
        HostTasks.settleUntil(() -> !recents.isShown() && recentTasks(home).size() == 1);
        assertEquals(List.of(4), taskIds(home));
        // Browser, still locked, opens by a tap on its title.
        recentsKey(service);
        HostTasks.settleUntil(() -> titles(recents).equals(List.of("Browser")) && "Browser".equals(label(recents, 0)));
        HomeUser.frames(home, 1000);
        assertTrue("Browser's padlock drawn open", closed(home, recents, "Browser"));
        SystemUiSide.CALLS.clear();
        HomeUser.tapInWindow(card(recents, "Browser").findViewById(R.id.app_label));
        HostTasks.settleUntil(() -> !SystemUiSide.CALLS.isEmpty());
        assertEquals(List.of("start task 4"), SystemUiSide.CALLS);
        // The system brings Browser's task to the front, and the user goes home.
        HostTasks.toFront(4);
        HostTasks.toFront(100);
        shadowOf(Looper.getMainLooper()).idle();
        SystemUiSide.CALLS.clear();
    }

    /** The padlock of the card's header, by its label. */
    private static View padlock(RecentsView<?> recents, String title) {
        return button(card(recents, title), R.string.recents_lock_task);
    }

    /** Whether the card's padlock is drawn closed: in the window, coloured (orange) rather than grey. */
    private static boolean closed(HwLauncher home, RecentsView<?> recents, String title) {
        View padlock = padlock(recents, title);
        assertTrue(title + "'s padlock not shown", padlock.isShown() && padlock.getGlobalVisibleRect(new Rect()));
        View decor = home.getWindow().getDecorView();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(drawn));
        int[] at = new int[2];
        padlock.getLocationInWindow(at);
        // Inside the padlock's solid square.
        int colour = drawn.getPixel(at[0] + padlock.getWidth() / 2, at[1] + padlock.getHeight() * 2 / 3);
        return android.graphics.Color.red(colour) - android.graphics.Color.blue(colour) > 100;
    }

    /** Recents' clear-all button and memory line are drawn, whole, on the window. */
    public static void clearBoxDrawn(HwLauncher home) {
        View box = home.getRecentClearView();
        for (View part : new View[] {box.findViewById(R.id.clear_all_recents_image_button), box.findViewById(R.id.tv_recent_meminfo)}) {
            Rect drawn = new Rect();
            assertTrue(part + " not drawn, the box at alpha " + box.getAlpha(), box.getAlpha() == 1f && part.isShown()
                    && part.getGlobalVisibleRect(drawn) && drawn.width() == part.getWidth() && drawn.width() > 0);
        }
    }

    private static List<Integer> taskIds(HwLauncher home) {
        List<Integer> ids = new java.util.ArrayList<>();
        for (ActivityManager.RecentTaskInfo task : recentTasks(home)) {
            ids.add(task.taskId);
        }
        return ids;
    }

    /** The recents key, as the system UI sends it to the gesture service. */
    public static void recentsKey(IBinder service) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.readException();
    }

    /** A command of the system UI to the gesture service by its code (from the first), with its ints. */
    private static void command(IBinder service, int code, int... ints) throws Exception {
        Parcel data = Parcel.obtain();
        for (int value : ints) {
            data.writeInt(value);
        }
        data.setDataPosition(0);
        Parcel reply = Parcel.obtain();
        service.transact(IBinder.FIRST_CALL_TRANSACTION + code, data, reply, 0);
        reply.readException();
    }

    /** A finger on the lower part of the card moved straight up in ten steps of 16 ms, and lifted. */
    public static void swipeUp(HwLauncher home, View card, int by) {
        int[] at = new int[2];
        card.getLocationOnScreen(at);
        int x = at[0] + card.getWidth() / 2;
        int y = at[1] + card.getHeight() * 3 / 4;
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 10; step++) {
            HomeUser.frames(home, 16);
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, x, y - by * step / 10);
        }
        HomeUser.touch(home, MotionEvent.ACTION_UP, x, y - by);
        HomeUser.frames(home, 1000);
    }

    /** A finger on the middle of the card moved right by the distance in ten steps of 16 ms, and lifted. */
    private static void dragRight(HwLauncher home, View card, int by) {
        int[] at = new int[2];
        card.getLocationOnScreen(at);
        int x = at[0] + card.getWidth() / 2;
        int y = at[1] + card.getHeight() / 2;
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 10; step++) {
            HomeUser.frames(home, 16);
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, x + by * step / 10, y);
        }
        HomeUser.touch(home, MotionEvent.ACTION_UP, x + by, y);
        HomeUser.frames(home, 1000);
    }

    /** A finger drags the centred card by the distance to the next one's place, which it takes. */
    private static void dragToCentre(HwLauncher home, RecentsView<?> recents, String centred, String next) {
        int[] from = new int[2];
        int[] to = new int[2];
        card(recents, next).getLocationOnScreen(from);
        card(recents, centred).getLocationOnScreen(to);
        dragRight(home, card(recents, centred), to[0] - from[0]);
    }

    /** The title of the card drawn at the screen's centre. */
    public static String centred(HwLauncher home, RecentsView<?> recents) {
        int centre = home.getWindow().getDecorView().getWidth() / 2;
        Rect shown = new Rect();
        for (int i = 0; i < recents.getChildCount(); i++) {
            if (recents.getChildAt(i).getGlobalVisibleRect(shown) && shown.left < centre && shown.right > centre
                    && recents.getChildAt(i).getAlpha() > 0.9f) {
                return title(recents, i);
            }
        }
        return null;
    }

    public static List<String> titles(RecentsView<?> recents) {
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < recents.getChildCount(); i++) {
            titles.add(title(recents, i));
        }
        return titles;
    }

    private static TaskView card(RecentsView<?> recents, String title) {
        for (int i = 0; i < recents.getChildCount(); i++) {
            if (title.equals(title(recents, i))) {
                return (TaskView) recents.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + title);
    }

    /** The app of the card's task, by its package. */
    private static String title(RecentsView<?> recents, int index) {
        View card = recents.getChildAt(index);
        String app = card == null ? null : ((TaskView) card).getTask().key.getPackageName();
        for (String[] deviceApp : StartRunner.DEVICE_APPS) {
            if (deviceApp[0].equals(app)) {
                return deviceApp[2];
            }
        }
        return app;
    }

    /** The title that the card's header shows. */
    private static String label(RecentsView<?> recents, int index) {
        View card = recents.getChildAt(index);
        return card == null ? null : String.valueOf(((android.widget.TextView) card.findViewById(R.id.app_label)).getText());
    }

    /** The icon that the card's header shows. */
    private static android.graphics.drawable.Drawable icon(RecentsView<?> recents, int index) {
        View card = recents.getChildAt(index);
        return card == null ? null : ((android.widget.ImageView) ((com.huawei.android.launcher.quickstep.views.TaskViewHeader)
                card.findViewById(R.id.task_view_bar)).getIconViews().get(0)).getDrawable();
    }

    /** The button of the card's header that opens its task in split screen. */
    private static View splitButton(RecentsView<?> recents, int index) {
        return button(recents.getChildAt(index), R.string.recents_add_task);
    }

    /** The button of the card's header with this label. */
    private static View button(View card, int labelId) {
        android.view.ViewGroup bar = (android.view.ViewGroup) ((android.view.ViewGroup) card
                .findViewById(R.id.task_view_bar)).getChildAt(0);
        String label = card.getContext().getString(labelId);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (label.contentEquals(String.valueOf(bar.getChildAt(i).getContentDescription()))) {
                return bar.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + label);
    }

    private static java.util.List<ActivityManager.RecentTaskInfo> recentTasks(HwLauncher home) {
        return home.getSystemService(ActivityManager.class).getRecentTasks(100, 0);
    }
}
