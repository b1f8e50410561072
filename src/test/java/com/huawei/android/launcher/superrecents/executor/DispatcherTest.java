/*
 * Checks how Dispatcher treats a device-click select command that arrives while other commands are
 * still queued for device "pad". Sync commands are offered on either side of a select command
 * queued for a network change, with the first sync command held on a latch so nothing runs until
 * every offer is in. The test then checks that the network-change select is dropped, while both
 * sync commands and the click still run.
 */
package com.huawei.android.launcher.superrecents.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.android.launcher.superrecents.command.ISelectDeviceCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DispatcherTest {
    @Test
    public void aDeviceClickDropsPendingSelectCommandsButKeepsSyncCommands() throws InterruptedException {
        Dispatcher dispatcher = new Dispatcher();
        // Holds sync1 inside its executor until all four offers are queued, so the click always
        // finds the network-change command still pending.
        CountDownLatch release = new CountDownLatch(1);
        // Counts down once each for sync1, sync2 and click; netSelect never counts down, so the
        // wait does not depend on it.
        CountDownLatch finished = new CountDownLatch(3);
        // Commands append from executor threads while the test thread reads the list afterwards,
        // so a thread-safe list is used.
        List<String> ran = new CopyOnWriteArrayList<>();

        dispatcher.offerSyncTaskCommand("pad", () -> {
            awaitQuietly(release);
            ran.add("sync1");
            finished.countDown();
        });
        // The cast makes the lambda an ISelectDeviceCommand, the type this offer method takes.
        dispatcher.offerSelectDeviceCommandOnNetChanged("pad", (ISelectDeviceCommand) () -> ran.add("netSelect"));
        dispatcher.offerSyncTaskCommand("pad", () -> {
            ran.add("sync2");
            finished.countDown();
        });
        dispatcher.offerSelectDeviceCommandOnDeviceClicked(() -> {
            ran.add("click");
            finished.countDown();
        });
        // Opened only after the click is offered; sync1 then finishes and the queued commands may
        // run.
        release.countDown();

        // The sync executor runs in order, so a kept net-change command would have run before sync2.
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        // Compared as sets because the click may run on another thread in any order relative to
        // the syncs. The absence of "netSelect" is what shows it was dropped.
        assertEquals(new HashSet<>(List.of("sync1", "sync2", "click")), new HashSet<>(ran));
        assertTrue(ran.indexOf("sync1") < ran.indexOf("sync2"));
    }

    /**
     * Waits at most 5 seconds; on interrupt it restores the interrupt flag and returns, since the
     * Runnable it serves cannot throw a checked exception.
     */
    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
