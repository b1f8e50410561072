package com.huawei.android.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.locks.LockSupport;

/**
 * Test host: runs the main thread until the model's worker and loader are done with what a change
 * started. The worker is polled, never idled from here: the loader may wait for the main thread.
 */
public final class HomeSettles {
    /**
     * How long a wait may take (wall clock): far above any normal run (a few seconds), so that only a
     * home that never settles fails, also on a loaded machine; below the fork's 600 s, so it fails here.
     */
    public static final long DEADLINE_MS = 300_000;

    private HomeSettles() {
    }

    public static void settle(HwLauncher home) {
        long end = System.currentTimeMillis() + DEADLINE_MS;
        int quiet = 0;
        while (quiet < 5) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(40_000_000L);
            assertTrue("the model's worker died", LauncherModel.getWorkerLooper().getThread().isAlive());
            assertTrue("the home did not settle", System.currentTimeMillis() < end);
            boolean idle = !home.getModel().isLoaderTaskRunning() && home.isFinishBindItem()
                    && shadowOf(LauncherModel.getWorkerLooper()).isIdle() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
        }
    }

    /**
     * Lets the phone's time pass and the home settle until what is read equals what is expected
     * (DEADLINE_MS at most); answers the last reading.
     */
    static <T> T until(HwLauncher home, java.util.function.Supplier<T> read, T expected) {
        long end = System.currentTimeMillis() + DEADLINE_MS;
        T seen = read.get();
        while (!java.util.Objects.equals(seen, expected) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            settle(home);
            seen = read.get();
        }
        return seen;
    }
}
