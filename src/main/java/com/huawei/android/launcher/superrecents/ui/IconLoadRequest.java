/*
 * Specializes HandlerRunnable for icon loads with no end action, so onEnd() only sets the ended
 * flag.
 */
package com.huawei.android.launcher.superrecents.ui;

import android.os.Handler;

/**
 * IconLoadRequest
 *
 */
public abstract class IconLoadRequest extends HandlerRunnable {

    /**
     * constructor
     *
     * @param handler
     */
    public IconLoadRequest(Handler handler) {
        super(handler, null);
    }
}
