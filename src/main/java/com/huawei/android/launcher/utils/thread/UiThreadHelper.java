/*
 * Static holder for one thread id; it reads 0 until set, and access to it is not synchronized.
 */
package com.huawei.android.launcher.utils.thread;

public class UiThreadHelper {
    private static int mUiThreadHelperThreadTid;

    public static int getUiThreadHelperThreadTid() {
        return mUiThreadHelperThreadTid;
    }

    public static void setUiThreadHelperThreadTid(int tid) {
        UiThreadHelper.mUiThreadHelperThreadTid = tid;
    }
}
