/*
 * Static wrappers that open and close a trace section under the view trace tag; calls should pair.
 */
package com.huawei.android.launcher;

import com.huawei.android.os.TraceEx;

public class TraceController {

    public static void traceBegin(String tag) {
        TraceEx.traceBegin(TraceEx.getTraceTagView(), tag);
    }

    public static void traceEnd() {
        TraceEx.traceEnd(TraceEx.getTraceTagView());
    }
}
