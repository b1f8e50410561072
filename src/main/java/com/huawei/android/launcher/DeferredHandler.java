package com.huawei.android.launcher;

import android.os.Looper;

/**
 * The UI-thread handler of the simple-mode and power-save models: the model's deferred handler,
 * by default on the main thread.
 */
public class DeferredHandler extends LauncherDeferredHandler {
    public DeferredHandler() {
        this(Looper.getMainLooper());
    }

    public DeferredHandler(Looper looper) {
        super(looper);
    }
}
