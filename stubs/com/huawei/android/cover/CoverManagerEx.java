/*
 * Stand-in for Huawei's com.huawei.android.cover.CoverManagerEx, which reads the hall sensors of a
 * cover or a slide phone. This host has no hall sensor: every state is -1 (no such sensor).
 */
package com.huawei.android.cover;

public class CoverManagerEx {
    public static int getHallState(int hallType) {
        return -1;
    }
}
