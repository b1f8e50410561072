package com.huawei.android.launcher.quickstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.provider.Settings;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.quickstep.views.TaskViewHeader;
import com.huawei.android.launcher.quickstep.util.AppMultiTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * G1: the system UI binds the gesture service, hands its proxy and sends the gestures made over an
 * app: a quick swipe up from the bottom goes home (where the dock's Contacts starts, no recents box left
 * over it, nor after the quick switch or a short swipe back), a swipe held still goes to recents, a quick swipe
 * along the bottom edge switches to the task used before as the system has them now (before recents
 * ever showed, over an app opened since, after the order changed; a short one starts nothing), and
 * so does the recents key pressed twice (G2); a call without the proxy and an event-less parcel are
 * refused. After the recents key over an
 * app, a swipe held over an app opened since shows the tasks as they are now (G3); a middle card
 * dismissed, the card brought to the centre offers its pin button (G4); the "+" card draws its "+"
 * below its header, which has no lock button (G5). Over a game in landscape with do-not-disturb, the
 * first swipe only warns and a second one leaves the app.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w360dp-h780dp-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, SystemUiSide.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureHomeTest {
    @Test
    public void swipesOverAnAppGoHomeOrToRecents() throws Exception {
        // A device with gesture navigation and the quick switch between tasks.
        ShadowSystemProperties.override("hw_mc.launcher.quick_switch_force", "true");
        // A device with the game assistant (its do-not-disturb asks for a second swipe in landscape).
        ShadowSystemProperties.override("ro.config.gameassist", "1");
        // Robolectric checks the length of trace names even when nothing traces.
        android.os.Trace.setAppTracingAllowed(false);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        // Music declares that a new task of it may be opened (G5's "+" card).
        android.os.Bundle multiTask = new android.os.Bundle();
        multiTask.putBoolean("com.huawei.android.multiwindow.multiinstance.enable", true);
        multiTask.putInt("com.huawei.android.multiwindow.multiinstance.level", 1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.android.music").applicationInfo.metaData = multiTask;
        // The user allows pinning an app to the screen.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.LOCK_TO_APP_ENABLED, 1);
        HwLauncher home = StartRunner.startHome();
        Settings.Secure.putInt(home.getContentResolver(), "secure_gesture_navigation", 1);
        // An activity's context is tied to its display on a device (Robolectric makes a plain one).
        ReflectionHelpers.setField(home.getBaseContext(), "mContextType", 1);
        // Gallery runs in front (task 2), Music was used before it (task 1).
        String[] gallery = StartRunner.DEVICE_APPS[1];
        HostTasks.give(new ComponentName(gallery[0], gallery[1]), StartRunner.DEVICE_APPS[6], gallery);
        ActivityManager activityManager = home.getSystemService(ActivityManager.class);
        for (ActivityManager.RecentTaskInfo task : activityManager.getRecentTasks(10, 0)) {
            task.isResizeable = true;
        }
        ActivityManager.RunningTaskInfo running = activityManager.getRunningTasks(1).get(0);
        running.taskId = 2;
        shadowOf(activityManager).setTasks(java.util.List.of(running));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TouchInteractionService overviewService = SystemUiSide.connect();
        IBinder service = overviewService.onBind(new Intent());

        assertFalse("a call without the proxy is taken", SystemUiSide.bind(service, null));
        assertTrue(SystemUiSide.bind(service, SystemUiSide.PROXY));
        assertSame(SystemUiSide.PROXY, RecentsModel.INSTANCE.get(home).getSystemUiProxy());
        assertFalse("an event-less parcel is taken", SystemUiSide.send(service, null));
        assertSame(com.huawei.android.launcher.quickstep.inputconsumers.InputConsumer.NO_OP,
                TouchInteractionService.getConsumer());
        // Before recents ever showed, a quick swipe right along the bottom edge over Gallery starts the
        // task used before it (Music, task 1); the system brings Music to the front, then Gallery again.
        quickSwitch(service, "start task 1");
        HostTasks.toFront(1);
        HostTasks.toFront(2);
        // No gesture's end leaves recents' clear box shown on the home.
        assertFalse("clear box shown after the quick switch", home.getRecentClearView().isShown());

        // A quick swipe up from the bottom edge over the app: home. Its dock's Contacts, under where the
        // clear box stood, starts Contacts; the recent tasks stay.
        SystemUiSide.swipe(service, 360, 1550, 360, 700, 6, 0);
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains("finish toHome=true"));
        assertTrue(SystemUiSide.CALLS.toString(), SystemUiSide.CALLS.contains("finish toHome=true"));
        assertTrue(home.isInState(LauncherState.NORMAL));
        assertFalse("clear box shown on the home", home.getRecentClearView().isShown());
        HomeUser.tapInWindow(com.huawei.android.launcher.DockHomeTest.dockIcon(home.getHotseat().getLayout(), "Contacts"));
        HostTasks.settleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent contacts = shadowOf(home).getNextStartedActivity();
        assertEquals(StartRunner.DEVICE_APPS[10][1], contacts == null ? null : contacts.getComponent().getClassName());
        assertEquals(2, activityManager.getRecentTasks(10, 0).size());

        // A swipe up to the middle, held still: recents.
        SystemUiSide.CALLS.clear();
        SystemUiSide.swipe(service, 360, 1550, 360, 1000, 20, 600);
        HostTasks.settleUntil(() -> home.isInState(LauncherState.OVERVIEW));
        assertTrue(home.isInState(LauncherState.OVERVIEW));

        RecentsView<?> recents = home.getRecentOverviewPanel();
        HostTasks.settleUntil(() -> recents.getChildCount() == 2);
        HomeUser.frames(home, 1000);
        // G3 look: the cards stand the recents page spacing apart, not edge to edge.
        int[] left = new int[2];
        int[] right = new int[2];
        recents.getChildAt(0).getLocationInWindow(left);
        recents.getChildAt(1).getLocationInWindow(right);
        int gap = right[0] - left[0] - recents.getChildAt(0).getWidth();
        assertTrue("gap " + gap, gap >= home.getResources().getDimensionPixelSize(R.dimen.recents_page_spacing));
        // G5: the user brings Music's card (left of Gallery's) to the centre; its icon shows Music's
        // tasks alone, with a "+" card, as Music allows a new task.
        swipeAcross(home, 200, 600, 700);
        TaskViewHeader header = card(recents, "Music").findViewById(R.id.task_view_bar);
        HomeUser.tapInWindow(header.getIconViews().get(0));
        HostTasks.settleUntil(() -> recents.getChildCount() == 2 && AppMultiTask.getInstance().getFilterTask() != null);
        assertEquals("Music", AppMultiTask.getInstance().getFilterTask().title);
        assertEquals(2, recents.getChildCount());
        TaskView plus = (TaskView) recents.getChildAt(1);
        assertTrue(plus.isEmptyTaskView());
        HomeUser.frames(home, 1000);
        // The "+" card takes the cards' size and is described as what it opens: a new window of Music.
        assertEquals(recents.getChildAt(0).getWidth(), plus.getWidth());
        assertEquals(recents.getChildAt(0).getHeight(), plus.getHeight());
        assertEquals(home.getString(R.string.pccast_open_new_window), plus.findViewById(R.id.add_task).getContentDescription());
        // The "+" card, brought to the centre, draws its "+" whole below its header, which shows no lock
        // button (it has no task to lock; Music's card shows its own); a tap on the "+" opens a new task of Music.
        swipeAcross(home, 600, 200, 700);
        android.view.View add = plus.findViewById(R.id.add_task);
        android.graphics.Rect drawnAdd = new android.graphics.Rect();
        android.graphics.Rect plusHeader = new android.graphics.Rect();
        assertTrue(drawnAdd.toString(), add.getGlobalVisibleRect(drawnAdd) && drawnAdd.width() == add.getWidth());
        plus.findViewById(R.id.task_view_bar).getGlobalVisibleRect(plusHeader);
        assertFalse(drawnAdd + " over " + plusHeader, android.graphics.Rect.intersects(drawnAdd, plusHeader));
        assertFalse(((TaskViewHeader) plus.findViewById(R.id.task_view_bar)).getLockButton().isShown());
        assertTrue(header.getLockButton().isShown());
        HomeUser.tapInWindow(add);
        HostTasks.settleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent newTask = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.music.MusicBrowserActivity", newTask.getComponent().getClassName());
        assertTrue((newTask.getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) != 0);
        // Back in one app's tasks goes back to all tasks, still in recents.
        home.onBackPressed();
        HostTasks.settleUntil(() -> AppMultiTask.getInstance().getFilterTask() == null);
        assertNull(AppMultiTask.getInstance().getFilterTask());
        assertTrue(home.isInState(LauncherState.OVERVIEW));
        // Gallery declares nothing: its tasks alone, no "+" card.
        swipeAcross(home, 600, 200, 700);
        HomeUser.tapInWindow(((TaskViewHeader) card(recents, "Gallery").findViewById(R.id.task_view_bar)).getIconViews().get(0));
        HostTasks.settleUntil(() -> AppMultiTask.getInstance().getFilterTask() != null && recents.getChildCount() == 1);
        assertEquals("Gallery", AppMultiTask.getInstance().getFilterTask().title);
        assertEquals(1, recents.getChildCount());
        home.onBackPressed();
        HostTasks.settleUntil(() -> AppMultiTask.getInstance().getFilterTask() == null);
        home.getStateManager().goToState(LauncherState.OVERVIEW, false);
        HostTasks.settleUntil(() -> recents.getChildCount() == 2);

        // G4: each card shows its header (the app's icon and title) as the window is drawn.
        HomeUser.frames(home, 500);
        for (String title : new String[] {"Music", "Gallery"}) {
            TaskViewHeader bar = card(recents, title).findViewById(R.id.task_view_bar);
            android.widget.TextView label = bar.findViewById(R.id.app_label);
            assertEquals(title, label.getText().toString());
            assertTrue(title, label.getHeight() > 0 && bar.getIconViews().get(0).getHeight() > 0);
            assertTrue(title, ((android.widget.ImageView) bar.getIconViews().get(0)).getDrawable() != null);
        }
        // The user turns app pinning off in Settings: the shown card's pin button goes, a tap where it
        // stood opens Gallery's card without pinning it, and the card's menu no longer offers pinning.
        android.view.View pin = card(recents, "Gallery").getActionButton();
        Settings.System.putInt(home.getContentResolver(), Settings.System.LOCK_TO_APP_ENABLED, 0);
        HostTasks.settleUntil(() -> !pin.isShown());
        assertFalse(pin.isShown());
        SystemUiSide.CALLS.clear();
        HomeUser.tapInWindow(pin);
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains("start task 2"));
        assertEquals(java.util.List.of("start task 2"), SystemUiSide.CALLS);
        assertFalse(offers(card(recents, "Music"), R.string.recent_task_option_pin));
        assertTrue(offers(card(recents, "Music"), R.string.recent_task_option_split_screen));
        // Turned on again, the button shows clear of the clear-all box, and a finger on it pins Gallery.
        Settings.System.putInt(home.getContentResolver(), Settings.System.LOCK_TO_APP_ENABLED, 1);
        HostTasks.settleUntil(pin::isShown);
        android.graphics.Rect button = new android.graphics.Rect();
        android.graphics.Rect box = new android.graphics.Rect();
        pin.getGlobalVisibleRect(button);
        home.getRecentClearView().getGlobalVisibleRect(box);
        assertFalse(button + " under " + box, android.graphics.Rect.intersects(button, box));
        SystemUiSide.CALLS.clear();
        HomeUser.tapInWindow(pin);
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains("startPinning 2"));
        assertTrue(SystemUiSide.CALLS.toString(), SystemUiSide.CALLS.contains("startPinning 2"));
        // G4: back in recents (a swipe up held still over pinned Gallery), Music's card brought to the
        // centre, a tap on the split button in its header opens Music in split screen; the button is
        // drawn whole on the window, with nothing drawn over its centre.
        SystemUiSide.swipe(service, 360, 1550, 360, 1000, 20, 600);
        HostTasks.settleUntil(() -> home.isInState(LauncherState.OVERVIEW));
        HomeUser.frames(home, 1000);
        swipeAcross(home, 200, 600, 700);
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        card(recents, "Music").findViewById(R.id.task_view_bar).findViewsWithText(found,
                home.getString(R.string.recents_add_task), android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals("split buttons shown in Music's header", 1, found.size());
        android.view.View split = found.get(0);
        android.graphics.Rect drawn = new android.graphics.Rect();
        assertTrue(drawn.toString(), split.getGlobalVisibleRect(drawn)
                && drawn.width() == split.getWidth() && drawn.height() == split.getHeight() && drawn.width() > 0);
        assertSame(split, topAt(home.getWindow().getDecorView(), drawn.centerX(), drawn.centerY()));
        SystemUiSide.CALLS.clear();
        HomeUser.tapInWindow(split);
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains("task 1 in windowing mode 102"));
        assertTrue(SystemUiSide.CALLS.toString(), SystemUiSide.CALLS.contains("task 1 in windowing mode 102"));

        // G2: back in Gallery, the recents key brings the home to the front in recents; pressed again,
        // it starts the task used before Gallery (Music, task 1).
        home.getStateManager().goToState(LauncherState.NORMAL, false);
        shadowOf(home.getApplication()).clearNextStartedActivities();
        OverviewHomeTest.recentsKey(service);
        HostTasks.settleUntil(() -> shadowOf(home.getApplication()).peekNextStartedActivity() != null);
        assertTrue("recents animation not over", SystemUiSide.bringHomeToFront(home, 2, new ComponentName(gallery[0], gallery[1])));
        HostTasks.settleUntil(() -> home.isInState(LauncherState.OVERVIEW));
        assertTrue(home.isInState(LauncherState.OVERVIEW));
        SystemUiSide.CALLS.clear();
        OverviewHomeTest.recentsKey(service);
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains("start task 1"));
        assertEquals(java.util.List.of("start task 1"), SystemUiSide.CALLS);

        // Back to the app, then a quick swipe along the bottom edge: the task used before.
        home.getStateManager().goToState(LauncherState.NORMAL, false);
        SystemUiSide.CALLS.clear();
        SystemUiSide.swipe(service, 150, 1550, 600, 1500, 5, 0);
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains("start task 1"));
        assertTrue(SystemUiSide.CALLS.toString(), SystemUiSide.CALLS.contains("start task 1"));

        // G3: Browser opened over Gallery (task 3), a swipe up held still shows the system's tasks as
        // they are now (the recents key was last pressed over an app), Browser's card centred.
        HostTasks.open(StartRunner.DEVICE_APPS[8], 3);
        // G1: over Browser, opened since recents last showed, the quick swipe along the bottom edge starts
        // the task used before it (Gallery, task 2); with Gallery then in front, Browser (task 3). A swipe
        // too short to switch goes back to the app and starts nothing.
        quickSwitch(service, "start task 2");
        // The home, on top until the task's window opens, draws no card over its pages.
        HomeUser.frames(home, 500);
        assertTrue("cards drawn " + OverviewHomeTest.titles(recents), java.util.stream.IntStream.range(0, recents.getChildCount())
                .noneMatch(i -> recents.getChildAt(i).isShown() && recents.getChildAt(i).getAlpha() > 0f));
        HostTasks.toFront(2);
        quickSwitch(service, "start task 3");
        HostTasks.toFront(3);
        SystemUiSide.CALLS.clear();
        SystemUiSide.swipe(service, 150, 1550, 210, 1500, 5, 0);
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains("finish toHome=false"));
        // The gesture's end is posted to the main thread once the system's finish returns on the helper thread.
        shadowOf(com.huawei.android.launcher.utils.thread.ExecutorsEx.UI_HELPER_EXECUTOR.getLooper()).idle();
        HostTasks.settleUntil(() -> true);
        assertFalse(SystemUiSide.CALLS.toString(), SystemUiSide.CALLS.stream().anyMatch(call -> call.startsWith("start")));
        assertFalse("clear box shown after the swipe back", home.getRecentClearView().isShown());
        SystemUiSide.swipe(service, 360, 1550, 360, 1000, 20, 600);
        HostTasks.settleUntil(() -> home.isInState(LauncherState.OVERVIEW) && recents.getChildCount() == 3);
        HomeUser.frames(home, 1000);
        assertEquals(java.util.List.of("Music", "Gallery", "Browser"), OverviewHomeTest.titles(recents));
        assertEquals("Browser", OverviewHomeTest.centred(home, recents));
        // G4: Gallery, between Music and Browser, brought to the centre: a short swipe up leaves it with its
        // pin button; a long one dismisses it, and Browser, now centred, shows its pin button, which pins it.
        swipeAcross(home, 200, 600, 700);
        OverviewHomeTest.swipeUp(home, card(recents, "Gallery"), 60);
        HostTasks.settleUntil(() -> card(recents, "Gallery").getTranslationY() == 0f);
        assertTrue(card(recents, "Gallery").getActionButton().isShown());
        OverviewHomeTest.swipeUp(home, card(recents, "Gallery"), 700);
        HostTasks.settleUntil(() -> recents.getChildCount() == 2);
        HomeUser.frames(home, 1000);
        assertEquals("Browser", OverviewHomeTest.centred(home, recents));
        assertTrue(card(recents, "Browser").getActionButton().isShown());
        SystemUiSide.CALLS.clear();
        HomeUser.tapInWindow(card(recents, "Browser").getActionButton());
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains("startPinning 3"));
        assertTrue(SystemUiSide.CALLS.toString(), SystemUiSide.CALLS.contains("startPinning 3"));

        // G7: with an app pinned to the screen, one swipe up does not unpin it, a second one does.
        SystemUiSide.lockTaskMode = ActivityManager.LOCK_TASK_MODE_PINNED;
        SystemUiSide.CALLS.clear();
        SystemUiSide.swipe(service, 360, 1550, 360, 900, 6, 0);
        assertFalse(SystemUiSide.CALLS.toString(), SystemUiSide.CALLS.contains("stopPinning"));
        SystemUiSide.swipe(service, 360, 1550, 360, 900, 6, 0);
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains("stopPinning"));
        assertTrue(SystemUiSide.CALLS.toString(), SystemUiSide.CALLS.contains("stopPinning"));

        // G7: a game in landscape with do-not-disturb: the first swipe up only warns, a second
        // one within 2.5 s leaves the app.
        SystemUiSide.lockTaskMode = ActivityManager.LOCK_TASK_MODE_NONE;
        RuntimeEnvironment.setQualifiers("+land");
        // The system tells its services of the rotation.
        overviewService.onConfigurationChanged(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        com.huawei.android.app.ActivityManagerEx.setGameDndOn(true);
        SystemUiSide.CALLS.clear();
        SystemUiSide.swipe(service, 700, 710, 700, 200, 6, 0);
        HostTasks.settleUntil(() -> "Swipe again to exit".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Swipe again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(SystemUiSide.CALLS.toString(), SystemUiSide.CALLS.contains("finish toHome=true"));
        SystemUiSide.swipe(service, 700, 710, 700, 200, 6, 0);
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains("finish toHome=true"));
        assertTrue(SystemUiSide.CALLS.toString(), SystemUiSide.CALLS.contains("finish toHome=true"));
    }

    /** A quick swipe right along the bottom edge over the app: the system is asked to start a task. */
    static void quickSwitch(IBinder service, String start) throws Exception {
        SystemUiSide.CALLS.clear();
        SystemUiSide.swipe(service, 150, 1550, 600, 1500, 5, 0);
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains(start));
        assertTrue(SystemUiSide.CALLS.toString(), SystemUiSide.CALLS.contains(start));
        assertEquals(SystemUiSide.CALLS.toString(), 1, SystemUiSide.CALLS.stream().filter(call -> call.startsWith("start")).count());
    }

    /** A finger moved across recents at height y in eight steps of 16 ms, lifted, and the page settles. */
    private static void swipeAcross(HwLauncher home, int fromX, int toX, int y) {
        HomeUser.touch(home, android.view.MotionEvent.ACTION_DOWN, fromX, y);
        for (int step = 1; step <= 8; step++) {
            HomeUser.frames(home, 16);
            HomeUser.touch(home, android.view.MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 8, y);
        }
        HomeUser.touch(home, android.view.MotionEvent.ACTION_UP, toX, y);
        HomeUser.frames(home, 1200);
    }

    /**
     * The view drawn on top at a point of the window, down the tree from the last shown child holding
     * it; a bare group (no background, no touches of its own) there counts as none.
     */
    private static android.view.View topAt(android.view.View view, int x, int y) {
        android.graphics.Rect bounds = new android.graphics.Rect();
        for (int i = view instanceof android.view.ViewGroup ? ((android.view.ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            android.view.View child = ((android.view.ViewGroup) view).getChildAt(i);
            android.view.View top = child.isShown() && child.getAlpha() > 0 && child.getGlobalVisibleRect(bounds)
                    && bounds.contains(x, y) ? topAt(child, x, y) : null;
            if (top != null) {
                return top;
            }
        }
        return view instanceof android.view.ViewGroup && view.getBackground() == null && !view.isClickable() ? null : view;
    }

    /** Whether the card's menu, as an accessibility service reads it, holds the option. */
    private static boolean offers(TaskView card, int option) {
        return card.createAccessibilityNodeInfo().getActionList().stream().anyMatch(action -> action.getId() == option);
    }

    private static TaskView card(RecentsView<?> recents, String title) {
        for (int i = 0; i < recents.getChildCount(); i++) {
            if (recents.getChildAt(i) instanceof TaskView && title.equals(((TaskView) recents.getChildAt(i)).getTask().title)) {
                return (TaskView) recents.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + title);
    }
}
