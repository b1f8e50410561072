package com.huawei.android.launcher.exception;

/**
 * Launcher Executor Exception Class
 *
 */
public class LauncherExecutorException extends RuntimeException {

    /**
     * LauncherExecutorException
     *
     * @param message message
     */
    public LauncherExecutorException(final String message) {
        // This is unchecked, so callers may throw it without declaring it.
        super(message);
    }
}
