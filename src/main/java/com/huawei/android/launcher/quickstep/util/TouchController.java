package com.huawei.android.launcher.quickstep.util;

import android.view.MotionEvent;

import java.io.PrintWriter;

/**
 * Takes touches from the drag layer: it may claim a gesture as it starts, then gets its events.
 */
public interface TouchController {
    boolean onControllerTouchEvent(MotionEvent ev);

    boolean onControllerInterceptTouchEvent(MotionEvent ev);

    default void dump(String prefix, PrintWriter writer) {
        writer.println(prefix + getClass().getSimpleName());
    }
}
