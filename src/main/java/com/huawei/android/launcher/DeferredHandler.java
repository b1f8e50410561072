package com.huawei.android.launcher;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler the models post their UI work to, by default on the main thread. The launcher
 * models make the LauncherDeferredHandler kind of it, which can also defer a task to the idle
 * queue; the simple-mode and power-save models make this plain one.
 */
public class DeferredHandler extends Handler {
    public DeferredHandler() {
        this(Looper.getMainLooper());
    }

    public DeferredHandler(Looper looper) {
        super(looper);
    }
}
