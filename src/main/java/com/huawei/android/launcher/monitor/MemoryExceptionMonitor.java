/*
 * Takes a heap dump of the launcher process when its memory grows large during monkey testing.
 * Each onPostResume queues a pool task that checks, in order: a cooldown time, the ro.build.hide
 * property, whether a monkey drives the device, and whether total PSS is at least 800000 KB. Only
 * then does it claim the next hour through compare-and-set and write an hprof file into the app's
 * files directory, named by time and PSS. The cooldown is a static atomic shared by tasks on all
 * pool threads.
 */
package com.huawei.android.launcher.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.lifecycle.Lifecycle;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.os.SystemPropertiesEx;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * memory change monitor
 *
 */
public class MemoryExceptionMonitor implements Lifecycle {
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final MemoryExceptionMonitor INSTANCE = new MemoryExceptionMonitor();

    /**
     * Epoch millis before which no dump is attempted; 0 lets the first check proceed at once.
     */
    private static AtomicLong sNextDumpTime = new AtomicLong(0);

    private MemoryExceptionMonitor() {
    }

    private int getMemSize(Context context) {
        ActivityManager am = context.getSystemService(ActivityManager.class);
        Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(new int[] {android.os.Process.myPid()});
        if ((memoryInfos == null) || (memoryInfos.length == 0)) {
            Logger.info("MemoryExceptionMonitor", "getMemSize: memoryInfos is empty");
            return 0;
        }

        // getTotalPss reports kilobytes, so the 800000 threshold below is about 781 MB.
        int memSize = memoryInfos[0].getTotalPss();
        Logger.err("MemoryExceptionMonitor", String.format(Locale.ROOT, "getMemSize: %d", memSize));
        return memSize;
    }

    private void dumpProfFile(Context context) {
        try {
            long nextDumpTime = sNextDumpTime.get();
            // The cheap time check comes first, so the property and memory queries are skipped
            // during the cooldown.
            if (System.currentTimeMillis() < nextDumpTime) {
                return;
            }

            // 仅在 ro.build.hide 开启且处于 monkey 测试时才 dump
            if (!SystemPropertiesEx.getBoolean("ro.build.hide", false)) {
                return;
            }

            if (!ActivityManager.isUserAMonkey()) {
                return;
            }

            // getMemSize returns 0 when no memory info is available, which falls below the
            // threshold.
            int memSize = getMemSize(context);
            // 800MB再dump
            if (memSize < 800000) {
                return;
            }
            // If two tasks pass the checks together, only the one whose read value still matches
            // moves the cooldown 3,600,000 ms ahead and dumps; the other returns.
            if (!sNextDumpTime.compareAndSet(nextDumpTime, System.currentTimeMillis() + (1000 * 60 * 60))) {
                return;
            }

            String formatType = "yyyy-MM-dd_HH.mm.ssss";
            SimpleDateFormat format = new SimpleDateFormat(formatType);
            String date = format.format(new Date(System.currentTimeMillis()));
            StringBuffer sb = new StringBuffer();
            // The file is named by the formatted time, an underscore, the PSS in KB and ".prof",
            // for example a name ending in "_850000.prof".
            String hprofPath = sb.append(context.getFilesDir())
                .append(File.separator).append(date).append("_").append(memSize).append(".prof").toString();
            try {
                Debug.dumpHprofData(hprofPath);
                // 避免频繁dump，每次dump后至少间隔1小时
                sNextDumpTime.set(System.currentTimeMillis() + (1000 * 60 * 60));
            } catch (IOException e) {
                // A failed write restores the cooldown read at the start, so the next resume may
                // try again.
                sNextDumpTime.set(nextDumpTime);
                Logger.err("MemoryExceptionMonitor", "dumpProfFile occur ioexception");
            }
        } catch (Throwable e) {
            // Catching Throwable means any error in the checks or the dump is logged here instead
            // of leaving the pool task.
            Logger.err("MemoryExceptionMonitor", "dumpProfFile occur exception");
        }
    }

    @Override
    public void onPostResume(Context context) {
        // A null context is ignored rather than queued.
        if (context == null) {
            return;
        }
        // The memory query and dump run on the pool, so resuming does not wait for them.
        Executors.THREAD_POOL_EXECUTOR.execute(
            new TaskWrapper(() -> dumpProfFile(context), "MemoryExceptionMonitor.onPostResume"));
    }

    /**
     * MemoryExceptionMonitor getInstance
     *
     * @return MemoryExceptionMonitor
     */
    public static MemoryExceptionMonitor getInstance() {
        return INSTANCE;
    }
}
