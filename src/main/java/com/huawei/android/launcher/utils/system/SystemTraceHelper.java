package com.huawei.android.launcher.utils.system;

import android.os.Trace;

import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * Marks sections and moments of the launcher's work in the system trace.
 */
public final class SystemTraceHelper {
    /**
     * Whether the detailed traces of animation frames are wanted; a debug switch read once.
     */
    public static final boolean IS_TRACER_ENABLED = SystemPropertiesEx.getBoolean("hw_mc.launcher.tracer", false);

    private SystemTraceHelper() {
    }

    /**
     * Begins a section on the calling thread; end it with {@link #traceEnd()} on the same thread.
     */
    public static void traceBegin(String sectionName) {
        Trace.beginSection(sectionName);
    }

    /**
     * Ends the section last begun on the calling thread.
     */
    public static void traceEnd() {
        Trace.endSection();
    }

    /**
     * Marks a moment: a section that begins and ends at once.
     */
    public static void traceOnce(String name) {
        Trace.beginSection(name);
        Trace.endSection();
    }

    /**
     * Marks a moment on the main thread, from any thread.
     */
    public static void traceOnceOnUiThread(String name) {
        Executors.runOnUiThread(() -> traceOnce(name));
    }
}
