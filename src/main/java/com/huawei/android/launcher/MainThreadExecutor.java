/*
 * Executes submitted work on the application's main looper, through LooperExecutor.
 */
package com.huawei.android.launcher;

import android.os.Looper;

import com.huawei.android.launcher.utils.thread.LooperExecutor;

public class MainThreadExecutor extends LooperExecutor {
    public MainThreadExecutor() {
        super(Looper.getMainLooper());
    }
}
