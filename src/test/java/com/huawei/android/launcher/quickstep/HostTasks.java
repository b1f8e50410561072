package com.huawei.android.launcher.quickstep;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.TaskStackListener;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.os.Process;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityTaskManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * The host's tasks: the system answers ActivityTaskManager's task queries with the same tasks as
 * ActivityManager's, which a test gives through Robolectric's ShadowActivityManager (Robolectric
 * leaves ActivityTaskManager to a service that is not there). Each query gets a list of its own,
 * as from the system.
 */
@Implements(ActivityTaskManager.class)
public class HostTasks extends ShadowActivityTaskManager {
    private static final List<TaskStackListener> LISTENERS = new CopyOnWriteArrayList<>();

    /** While set and not yet counted down, the system is slow: a task's removal waits for it. */
    public static volatile CountDownLatch removalHeld;

    @Implementation
    protected List<ActivityManager.RunningTaskInfo> getTasks(int maxNum, boolean filterOnlyVisibleRecents) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>(activityManager().getRunningTasks(maxNum));
        // The system fills the deprecated id with the task's id (Robolectric's tasks keep 0).
        for (ActivityManager.RunningTaskInfo task : tasks) {
            task.id = task.taskId;
        }
        return tasks;
    }

    /** While set and not yet counted down, the system is slow to list the recent tasks to a background thread. */
    public static volatile CountDownLatch listingHeld;

    @Implementation
    protected List<ActivityManager.RecentTaskInfo> getRecentTasks(int maxNum, int flags, int userId) {
        CountDownLatch held = listingHeld;
        if (held != null && Looper.myLooper() != Looper.getMainLooper()) {
            try {
                held.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return new ArrayList<>(activityManager().getRecentTasks(maxNum, flags));
    }

    @Implementation
    protected void registerTaskStackListener(TaskStackListener listener) {
        LISTENERS.add(listener);
    }

    /** The task leaves recents, and the system tells the task stack's listeners. */
    @Implementation
    protected boolean removeTask(int taskId) throws RemoteException {
        CountDownLatch held = removalHeld;
        if (held != null) {
            try {
                held.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        List<ActivityManager.RecentTaskInfo> recent = new ArrayList<>(activityManager().getRecentTasks(100, 0));
        boolean removed = recent.removeIf(task -> task.taskId == taskId);
        shadowOf(activityManager()).setRecentTasks(recent);
        for (TaskStackListener listener : LISTENERS) {
            listener.onTaskRemoved(taskId);
            listener.onTaskStackChanged();
        }
        return removed;
    }

    private static ActivityManager activityManager() {
        return RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
    }

    /**
     * The home's task on top and running, the apps' tasks behind it in recents (task ids from 1, the
     * last app used last): listed most recent first, as the system lists them; the task stack's listeners
     * are told.
     */
    public static void give(ComponentName top, String[]... apps) {
        List<ActivityManager.RunningTaskInfo> running = new ArrayList<>();
        List<ActivityManager.RecentTaskInfo> recent = new ArrayList<>();
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.taskId = 100;
        home.topActivity = top;
        home.baseActivity = top;
        home.isVisible = true;
        running.add(home);
        int id = 0;
        for (String[] app : apps) {
            // Used before now, one after the other.
            recent.add(0, recentTask(app, ++id, SystemClock.elapsedRealtime() - apps.length + id));
        }
        shadowOf(activityManager()).setTasks(running);
        shadowOf(activityManager()).setRecentTasks(recent);
        stackChanged();
    }

    /**
     * The system starts the device's app (as give() names it) in a new task of this id, which runs in
     * front and is the most recent; the task stack's listeners are told.
     */
    public static void open(String[] deviceApp, int taskId) {
        List<ActivityManager.RecentTaskInfo> recent = new ArrayList<>(activityManager().getRecentTasks(100, 0));
        recent.add(0, recentTask(deviceApp, taskId, SystemClock.elapsedRealtime()));
        shadowOf(activityManager()).setRecentTasks(recent);
        toFront(taskId);
    }

    /**
     * A task of the device's app, running, last active at the time given (on the system's clock,
     * elapsedRealtime, as the system stamps its tasks).
     */
    private static ActivityManager.RecentTaskInfo recentTask(String[] app, int id, long lastActiveTime) {
        ComponentName component = new ComponentName(app[0], app[1]);
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.taskId = id;
        task.persistentId = id;
        task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(component);
        task.baseActivity = component;
        task.topActivity = component;
        task.userId = Process.myUserHandle().getIdentifier();
        task.lastActiveTime = lastActiveTime;
        task.isRunning = true;
        task.taskDescription = new ActivityManager.TaskDescription(app[2]);
        return task;
    }

    /**
     * The system brings a task (the home's, or an app's of recents, which becomes the most recent) to
     * the front, where it runs; the task stack's listeners are told.
     */
    public static void toFront(int taskId) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>(activityManager().getRunningTasks(100));
        List<ActivityManager.RecentTaskInfo> recent = new ArrayList<>(activityManager().getRecentTasks(100, 0));
        ActivityManager.RecentTaskInfo app = recent.stream().filter(t -> t.taskId == taskId).findFirst().orElse(null);
        ActivityManager.RunningTaskInfo front = tasks.stream().filter(t -> t.taskId == taskId).findFirst().orElseGet(() -> {
            ActivityManager.RunningTaskInfo started = new ActivityManager.RunningTaskInfo();
            started.taskId = taskId;
            started.topActivity = app.topActivity;
            started.baseActivity = app.baseActivity;
            started.isVisible = true;
            return started;
        });
        tasks.remove(front);
        tasks.add(0, front);
        if (app != null) {
            recent.remove(app);
            recent.add(0, app);
        }
        shadowOf(activityManager()).setTasks(tasks);
        shadowOf(activityManager()).setRecentTasks(recent);
        stackChanged();
    }

    private static void stackChanged() {
        for (TaskStackListener listener : LISTENERS) {
            try {
                listener.onTaskStackChanged();
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets time pass on the main looper (animations play out) until the background work shows. */
    public static void settleUntil(BooleanSupplier done) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            main.idleFor(Duration.ofMillis(50));
            LockSupport.parkNanos(20_000_000L);
        }
        main.idleFor(Duration.ofSeconds(1));
    }
}
