/*
 * Handler that catches any Exception thrown while a message is dispatched and logs it. One failing
 * callback then does not end the looper's thread, but Errors still propagate.
 */
package com.huawei.android.launcher.utils.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.launcher.utils.Logger;

class SubThreadHandler extends Handler {
    public SubThreadHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            Logger.info("LauncherHandler ", " handler message occurs exception:" + e);
        }
    }
}
