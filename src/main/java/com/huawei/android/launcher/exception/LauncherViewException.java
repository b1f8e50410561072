/*
 * Unchecked exception that passes only a message string to RuntimeException.
 */
package com.huawei.android.launcher.exception;

/**
 * Launcher view Exception
 *
 */

public class LauncherViewException extends RuntimeException {
    public LauncherViewException(final String message) {
        super(message);
    }
}
