package com.huawei.android.launcher.utils.thread;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The launcher's shared executors: the main thread, a general thread pool and named looper threads.
 */
public class Executors {
    private static final String TAG = "Executors";

    // The pool's tasks often wait on other processes (binds, binder calls with time limits), and a
    // bind's answer may itself come through this pool: it keeps a phone's eight threads on any machine.
    private static final int POOL_SIZE = Math.max(8, Runtime.getRuntime().availableProcessors());

    private static final long KEEP_ALIVE_SECONDS = 1L;

    /**
     * General pool for background work; idle threads end after a second.
     */
    public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = createPool(POOL_SIZE, "launcher-pool");

    /**
     * The main (UI) thread.
     */
    public static final LooperExecutor MAIN_EXECUTOR = new LooperExecutor(Looper.getMainLooper());

    /**
     * Background work that may wait, such as logging, monitors and delayed checks.
     */
    public static final LooperExecutor OFFLOAD_EXECUTOR =
        new LooperExecutor(createAndStartNewLooper("offload-helper", Process.THREAD_PRIORITY_BACKGROUND));

    /**
     * Ability form (service card) requests and refreshes.
     */
    public static final LooperExecutor FA_HELPER_EXECUTOR = new LooperExecutor(createAndStartNewLooper("fa-helper"));

    /**
     * Display and fold state work.
     */
    public static final LooperExecutor DISPLAY_HELPER_EXECUTOR =
        new LooperExecutor(createAndStartNewLooper("display-helper"));

    /**
     * Builds a pool whose core threads may end when idle, so the pool costs nothing while unused.
     */
    static ThreadPoolExecutor createPool(int size, String name) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), new NamedThreadFactory(name));
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /**
     * Starts a thread of default priority with a looper and returns the looper.
     */
    public static Looper createAndStartNewLooper(String name) {
        return createAndStartNewLooper(name, Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * Starts a thread of foreground priority with a looper and returns the looper.
     */
    public static Looper createAndStartNewForegroundLooper(String name) {
        return createAndStartNewLooper(name, Process.THREAD_PRIORITY_FOREGROUND);
    }

    /**
     * Starts a thread of the given priority with a looper and returns the looper.
     */
    public static Looper createAndStartNewLooper(String name, int priority) {
        HandlerThread thread = new HandlerThread(name, priority);
        thread.start();
        return thread.getLooper();
    }

    /**
     * Runs the task at once on the main thread, or posts it there from any other thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        MAIN_EXECUTOR.execute(runnable);
    }

    /**
     * Runs the callable on the thread pool and waits for its result. The result is empty when the
     * callable returns null, throws, or the wait is interrupted.
     */
    public static <T> Optional<T> submitAndGet(Callable<T> callable) {
        try {
            return Optional.ofNullable(THREAD_POOL_EXECUTOR.submit(callable).get());
        } catch (ExecutionException e) {
            Logger.warn(TAG + " submitAndGet failed", e.getCause());
        } catch (InterruptedException e) {
            Logger.warn(TAG + " submitAndGet interrupted", e);
            Thread.currentThread().interrupt();
        }
        return Optional.empty();
    }

    private Executors() {
    }
}
