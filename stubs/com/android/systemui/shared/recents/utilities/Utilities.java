/*
 * Stand-in for the system UI shared library's com.android.systemui.shared.recents.utilities.Utilities
 * (no registry serves it): the message helper the launcher calls, on android.os.Handler.
 */
package com.android.systemui.shared.recents.utilities;

import android.os.Handler;
import android.os.Message;

public class Utilities {
    /** Runs the runnable next on the handler's thread, ahead of queued messages and of sync barriers. */
    public static void postAtFrontOfQueueAsynchronously(Handler handler, Runnable runnable) {
        Message message = Message.obtain(handler, runnable);
        message.setAsynchronous(true);
        handler.sendMessageAtFrontOfQueue(message);
    }
}
