/*
 * Writes a message string to Android logcat and passes it on to an optional next node, forming a
 * chain; a null string is dropped without forwarding.
 */
package com.huawei.hifolder.support.api.log;

import android.content.Context;
import android.util.Log;

public class LogCatNode implements LogNode {
    private LogNode mLogNodeNext;

    @Override
    public LogNode init(Context context, String processName) {
        if (mLogNodeNext != null) {
            mLogNodeNext = mLogNodeNext.init(context, processName);
        }

        return this;
    }

    /**
     * Replaces the next node and returns the one it displaced, or null.
     */
    @Override
    public LogNode setNext(LogNode node) {
        LogNode next = mLogNodeNext;
        mLogNodeNext = node;
        return next;
    }

    @Override
    public void println(String str, int priority, String tag, String msg) {
        if (str == null) {
            return;
        }

        Log.println(priority, tag, str);

        if (mLogNodeNext != null) {
            mLogNodeNext.println(str, priority, tag, msg);
        }
    }
}
