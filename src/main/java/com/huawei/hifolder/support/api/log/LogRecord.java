/*
 * Holds one log entry: the constructor captures time, thread id, pid and a caller's file and line
 * from the current stack, chained p calls build up the message, and head and body format it. For
 * example, module mod, tag T, pid 1200, thread 5 and frame Foo.java:42 give a head of "mod [<time>
 * <level>/T 1200:5 Foo.java:42]" and a body of a space plus the message.
 */
package com.huawei.hifolder.support.api.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogRecord {
    private static final String DEFAULT_TAG = "HMS";

    private String module_ = null;

    private String filename_;
    private int linenum_;
    private String tag_ = DEFAULT_TAG;
    private int level_ = 0;
    private long time_ = 0;
    private long threadId_ = 0;
    private int pid_;
    private int methodOffset_ = 0;
    private final StringBuilder buffer_ = new StringBuilder();

    LogRecord(int methodOffset, String module, int level, String tag) {
        methodOffset_ = methodOffset;
        module_ = module;
        level_ = level;
        if (tag != null) {
            tag_ = tag;
        }

        build();
    }

    private LogRecord build() {
        time_ = System.currentTimeMillis();
        Thread thread = Thread.currentThread();
        threadId_ = thread.getId();
        pid_ = android.os.Process.myPid();
        final StackTraceElement[] stack = thread.getStackTrace();
        // methodOffset_ indexes getStackTrace(); if the stack is not that deep, the file stays
        // null and the line stays 0, printed as null:0.
        if (stack.length > methodOffset_) {
            final StackTraceElement element = stack[methodOffset_];
            filename_ = element.getFileName();
            linenum_ = element.getLineNumber();
        }

        return this;
    }

    /**
     * Appends through StringBuilder.append(Object), so null becomes the text "null".
     */
    public <T> LogRecord p(T object) {
        buffer_.append(object);

        return this;
    }

    /**
     * Chosen over the generic p for Throwable-typed arguments, even null; it adds a newline, then
     * the trace, which is empty for null.
     */
    public LogRecord p(Throwable e) {
        p('\n').p(Log.getStackTraceString(e));

        return this;
    }

    public String head() {
        StringBuilder sb = new StringBuilder();
        return head(sb).toString();
    }

    private StringBuilder head(StringBuilder sb) {
        // Built on each call, so no formatter instance is shared between threads.
        final SimpleDateFormat timeFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

        sb.append(module_);
        sb.append(' ');
        sb.append('[');
        sb.append(timeFormat.format(time_));
        final String levelStr = LogLevel.priorityToString(level_);
        sb.append(' ');
        sb.append(levelStr);

        sb.append('/');
        sb.append(tag_);

        sb.append(' ');
        sb.append(pid_);
        sb.append(':');
        sb.append(threadId_);

        sb.append(' ');
        sb.append(filename_);
        sb.append(':');
        sb.append(linenum_);

        sb.append(']');

        return sb;
    }

    public String body() {
        StringBuilder sb = new StringBuilder();
        return body(sb).toString();
    }

    private StringBuilder body(StringBuilder sb) {
        sb.append(' ');
        sb.append(buffer_.toString());

        return sb;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        return body(head(sb)).toString();
    }
}
