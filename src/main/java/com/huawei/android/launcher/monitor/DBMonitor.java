/*
 * Writes a file-mode database report with the stack of the exception given to setup(), then sends
 * the report and clears its state in one monitor() call.
 */
package com.huawei.android.launcher.monitor;

import android.content.Context;

/**
 * db monitor
 *
 */
public class DBMonitor extends BaseMonitor {
    private Exception mStack;

    public DBMonitor(Context context, int scene) {
        super(context, "DBMonitor", 101, scene, true);
    }

    @Override
    public void monitor() {
        super.monitor();
        if (mStack != null) {
            StackTraceElement[] stackElements = mStack.getStackTrace();
            mReportMsg.append(LINE_SEPARATOR).append("The being append view call stack:");
            for (StackTraceElement stackElement : stackElements) {
                mReportMsg.append(LINE_SEPARATOR);
                mReportMsg.append(stackElement);
            }
        }
        reportResult();
        clear();
    }

    @Override
    public void clear() {
        super.clear();
        mStack = null;
    }

    /**
     * Must be called before monitor() for the stack to be included. clear() resets it after each
     * report.
     */
    public void setup(Exception stack) {
        this.mStack = stack;
    }
}
