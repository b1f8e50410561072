package com.huawei.android.launcher.utils.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

/**
 * Calls to other processes run with a time limit: the answer comes back in time, or null when the
 * call is too slow or fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadPoolManagerTest {
    @Test
    public void binderCallAnswersInTimeOrGivesNull() {
        // A generous limit: the pool's first thread starts here, which a loaded machine may take long over.
        assertEquals("ok", ThreadPoolManager.executeBinderMethod(() -> "ok", 20000, "fast", true));

        CountDownLatch never = new CountDownLatch(1);
        assertNull(ThreadPoolManager.executeBinderMethod(() -> {
            never.await();
            return "late";
        }, 50, "slow", true));

        assertNull(ThreadPoolManager.executeCallable(() -> {
            throw new IllegalStateException("remote died");
        }, true));
    }
}
