package com.huawei.hifolder.support.api.log;

import android.content.Context;

/**
 * One link in a chain of log outputs. init returns the node that should stay linked in its place.
 */
public interface LogNode {
    LogNode init(Context context, String processName);

    LogNode setNext(LogNode node);

    /**
     * @param priority Android log priority: {@code Log.DEBUG, Log.WARN}, etc.
     */
    void println(String str, int priority, String tag, String msg);


}
