package com.huawei.android.launcher.exception;

/**
 * Launcher Data Exception Class
 *
 */
public class LauncherDataException extends RuntimeException {

    /**
     * Constructor
     *
     * @param message message
     */
    public LauncherDataException(final String message) {
        // This is unchecked, so callers may throw it without declaring it.
        super(message);
    }
}
