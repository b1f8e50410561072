/*
 * Wraps one static call that reports whether latency tracking is enabled for the given context.
 */
package com.android.systemui.shared.system;

import android.content.Context;

import com.android.internal.util.LatencyTracker;

public class LatencyTrackerCompatEx {
    private LatencyTrackerCompatEx() {
    }

    public static boolean isEnabled(Context context) {
        return LatencyTracker.isEnabled(context);
    }
}
