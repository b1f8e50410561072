package com.huawei.android.launcher.common.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A tool for monitoring time consumption
 *
 */
public class TimeMonitorUtil {
    private static final Map<String, Long> TIME_MONITOR = new ConcurrentHashMap<>(8);

    /**
     * Monitor the operation program name, more than one name can be monitored
     *
     * @param taskNames task names, can be more than one
     */
    public static void start(String... taskNames) {
        if (taskNames == null || taskNames.length == 0) {
            return;
        }
        // All names in one call share one start time; starting a name again overwrites its earlier
        // start.
        final long startTime = SystemClock.uptimeMillis();
        for (String name : taskNames) {
            if (!TextUtils.isEmpty(name)) {
                TIME_MONITOR.put(name, startTime);
            }
        }
    }

    /**
     * End monitoring the specified operating program
     *
     * @param taskName task name, only one name is allowed, and only the first name is monitored
     * @return  Return aim running time 0 indicates unsuccessful acquisition
     */
    public static long end(String taskName) {
        final long endTime = SystemClock.uptimeMillis();
        if (!TextUtils.isEmpty(taskName) && TIME_MONITOR.containsKey(taskName)) {
            // uptimeMillis excludes deep sleep, e.g. start at 1000 and end at 1250 give 250.
            final long costTime = endTime - TIME_MONITOR.get(taskName);
            Logger.info(taskName + " cost " + costTime + " ms");
            // Each start is consumed once; a second end for the same name returns 0.
            TIME_MONITOR.remove(taskName);
            return costTime;
        }

        return 0L;
    }
}
