/*
 * Measures elapsed time per string tag. start records the current uptime for one or more tags in a
 * static map, and end logs and returns the difference for a single tag and then forgets that tag.
 */
package com.huawei.android.launcher.monitor;

import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TimeMonitor extends BaseMonitor {
    private static final String TAG = "TimeMonitor";
    /**
     * Maps each tag to its start time in uptime milliseconds; a repeated start for the same tag
     * overwrites the earlier time.
     */
    private static final Map<String, Long> TIME_MONITOR = new HashMap<>(8);

    /**
     * start time monitor
     * @param tag the tag to monitor
     */
    public static void start(String... tag) {
        if (tag == null || tag.length == 0) {
            return;
        }
        // One timestamp is shared by every tag in the call; null or empty items are skipped.
        long now = SystemClock.uptimeMillis();
        for (String item : tag) {
            if (!TextUtils.isEmpty(item)) {
                TIME_MONITOR.put(item, now);
            }
        }
    }

    /**
     * end time monitor
     * @param tag monitor tag
     * @return time cost of the want monitor tag
     */
    public static long end(String tag) {
        long now = SystemClock.uptimeMillis();
        // Returns 0 for an empty tag or one that was never started or has already ended; e.g. a
        // start at 1000 and an end at 1250 logs and returns 250.
        if (!TextUtils.isEmpty(tag) && TIME_MONITOR.containsKey(tag)) {
            long cost = now - TIME_MONITOR.get(tag);
            Logger.info(TAG, String.format(Locale.ENGLISH, "%s cost %d ms", tag, cost));
            TIME_MONITOR.remove(tag);
            return cost;
        } else {
            return 0L;
        }
    }

    protected TimeMonitor() {
        super(null, null, 0, 0, false);
    }
}
