/*
 * Filters log calls against a priority threshold and writes formatted lines to logcat through a
 * LogCatNode. init must run before any println, since it creates mLogNode and sets the threshold
 * and module name. Each accepted call builds a LogRecord and passes its header plus message as one
 * string to the node.
 */
package com.huawei.hifolder.support.api.log;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class LogAdaptor {
    private static final String TAG = "SdkLogAdaptor";

    private int mPriority = Log.INFO;
    private LogNode mLogNode;
    private String mModuleName;

    public void init(Context context, int priority, String moduleName) {
        mPriority = priority;
        mModuleName = moduleName;

        LogCatNode logCatNode = new LogCatNode();
        logCatNode.setNext(null);
        mLogNode = logCatNode;
        mLogNode.init(context, moduleName);
    }

    public LogNode getLogNode() {
        return mLogNode;
    }

    public boolean isLoggable(int priority) {
        // When reflection finds the static Log field HWLog set to true, every priority passes
        // whatever mPriority is.
        if (isHWLog()) {
            return true;
        }

        return  priority >= mPriority;
    }

    public void println(int priority, String tag, String msg, Throwable throwable) {
        if (!isLoggable(priority)) {
            return;
        }

        LogRecord record = buildRecord(priority, tag, msg, throwable);

        String output = record.head() + record.body();
        // The last argument gets msg plus the stack trace, but LogCatNode prints only output,
        // which already holds the trace from buildRecord.
        mLogNode.println(output, priority, tag, msg + '\n' + Log.getStackTraceString(throwable));

    }


    public void println(int priority, String tag, String msg) {
        if (!isLoggable(priority)) {
            return;
        }

        LogRecord record = buildRecord(priority, tag, msg, null);

        String output = record.head() + record.body();
        mLogNode.println(output, priority, tag, msg);
    }



    /**
     * Skips the isLoggable check, so it always logs at INFO, and puts a newline between header and
     * body.
     */
    public void println(String tag, String msg) {
        LogRecord record = buildRecord(Log.INFO, tag, msg, null);

        String output = record.head() + '\n' + record.body();
        mLogNode.println(output, Log.INFO, tag, msg);
    }

    private LogRecord buildRecord(int priority, String tag,
                                  String msg, Throwable tr) {
        LogRecord record = new LogRecord(7, mModuleName, priority, tag);
        // tr is typed Throwable, so p(Throwable) runs even when tr is null, always appending a
        // newline before the trace, which may be empty.
        record.p(msg).p(tr);
        return record;
    }

    private static boolean isHWLog() {
        boolean isValue = false;
        try {
            // Reflection runs on each isLoggable call; a missing or unreadable field logs an error
            // and yields false.
            Field field = Log.class.getDeclaredField("HWLog");
            isValue = field.getBoolean(null);
        } catch (NoSuchFieldException nsfe) {
            Log.e(LogAdaptor.TAG, "[getHWLog]: NoSuchFieldException");
        } catch (IllegalArgumentException exc) {
            Log.e(LogAdaptor.TAG, "[getHWLog]: IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(LogAdaptor.TAG, "[getHWLog]: IllegalAccessException");
        }
        return isValue;
    }

}
