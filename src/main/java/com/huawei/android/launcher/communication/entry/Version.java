/*
 * Holds two integer version constants, 0 and 1, with no other behavior.
 */
package com.huawei.android.launcher.communication.entry;

/**
 * super launcher version
 *
 */
public class Version {
    public static final int VERSION_0 = 0;

    public static final int VERSION_1 = 1;
}
