package com.huawei.android.launcher.utils.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.utils.Logger;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Further named executors of the launcher, and the model's worker thread that loader and database
 * tasks run on (LauncherModel's).
 */
public class ExecutorsEx {
    private static final String TAG = "ExecutorsEx";

    /**
     * Calls out to other processes (binder), such as wallpaper and widget services.
     */
    public static final LooperExecutor BINDER_HELPER_EXECUTOR =
        new LooperExecutor(Executors.createAndStartNewLooper("binder-helper"));

    /**
     * Small UI-related work that must not hold up the main thread.
     */
    public static final LooperExecutor UI_HELPER_EXECUTOR =
        new LooperExecutor(Executors.createAndStartNewForegroundLooper("ui-helper"));

    /**
     * Work for other apps and services, such as external cards, icons and downloads.
     */
    public static final LooperExecutor EXTERNAL_HELPER_EXECUTOR =
        new LooperExecutor(Executors.createAndStartNewLooper("external-helper"));

    /**
     * Wallpaper changes and cache clearing.
     */
    public static final LooperExecutor WALLPAPER_HELPER_EXECUTOR =
        new LooperExecutor(Executors.createAndStartNewLooper("wallpaper-helper"));

    /**
     * Reads and blurs the wallpaper.
     */
    public static final LooperExecutor GET_BLUR_WALLPAPER_EXECUTOR =
        new LooperExecutor(Executors.createAndStartNewLooper("blur-wallpaper-helper"));

    /**
     * Prepares app open and exit animations.
     */
    public static final LooperExecutor APP_ANIMATION_HELPER_EXECUTOR =
        new LooperExecutor(Executors.createAndStartNewForegroundLooper("app-animation-helper"));

    /**
     * A pool of two threads for pairs of tasks that run side by side.
     */
    public static final ThreadPoolExecutor THREAD_DOUBLE_TASK_POOL_EXECUTOR =
        Executors.createPool(2, "double-task-pool");

    /**
     * The handler of the model's worker thread.
     */
    public static Handler getWorker() {
        return Worker.HANDLER;
    }

    /**
     * Runs the task at once on the worker thread, or posts it there from any other thread.
     */
    public static void runOnWorkerThread(Runnable runnable) {
        if (Looper.myLooper() == LauncherModel.getWorkerLooper()) {
            runnable.run();
        } else {
            Worker.HANDLER.post(runnable);
        }
    }

    /**
     * Sets the priority of the worker thread, e.g. {@link Process#THREAD_PRIORITY_DEFAULT} while the
     * launcher loads and background afterwards.
     */
    public static void setWorkerPriority(int priority) {
        try {
            Process.setThreadPriority(((HandlerThread) LauncherModel.getWorkerLooper().getThread()).getThreadId(), priority);
        } catch (IllegalArgumentException | SecurityException e) {
            Logger.warn(TAG + " setWorkerPriority failed", e);
        }
    }

    private ExecutorsEx() {
    }

    /** The handler of LauncherModel's worker thread, made at its first use. */
    private static final class Worker {
        private static final Handler HANDLER = new Handler(LauncherModel.getWorkerLooper());
    }
}
