/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.os.TraceEx, which no registry serves:
 * it hands on to android.os.Trace.
 */
package com.huawei.android.os;

import android.os.Trace;

public class TraceEx {
    public static long getTraceTagView() {
        return Trace.TRACE_TAG_VIEW;
    }

    public static void traceBegin(long traceTag, String methodName) {
        Trace.traceBegin(traceTag, methodName);
    }

    public static void traceEnd(long traceTag) {
        Trace.traceEnd(traceTag);
    }
}
