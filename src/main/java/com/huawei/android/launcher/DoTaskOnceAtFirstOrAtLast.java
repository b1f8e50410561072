/*
 * Runs only the first task of a burst of calls and drops the rest. Each call, whether run or
 * dropped, restarts a 500 ms quiet timer, and the next task runs only after that timer expires.
 * Tasks are dispatched through a handler message. They then run at once, or are reposted with a
 * delay to a one-shot target handler set beforehand.
 */
package com.huawei.android.launcher;

import android.os.Handler;
import android.os.Message;

import com.huawei.android.launcher.utils.Logger;

/**
 * 只在第一个或者最后一个做一次，.
 *
 */
public class DoTaskOnceAtFirstOrAtLast {
    private static final int FLAG_PERFORM = 100;

    private static final int FLAG_FIRST = 101;

    private static final int FLAG_LAST = 102;

    /**
     * Quiet period in milliseconds after the latest call before another task is accepted.
     */
    private static final long STEP = 500L;

    private static boolean sIsHasDone = false;

    private static Handler sTargetHandler = null;

    private static long sDelayedTime = 0L;

    /**
     * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that first loads this class.
     */
    private static Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_PERFORM:
                    synchronized (DoTaskOnceAtFirstOrAtLast.class) {
                        // Ends the quiet period, so the next call's task is run.
                        sIsHasDone = false;
                    }
                    break;
                case FLAG_FIRST:
                case FLAG_LAST:
                    if (!(msg.obj instanceof Runnable)) {
                        return;
                    }
                    Runnable runnable = (Runnable) msg.obj;
                    if (runnable == null) {
                        return;
                    }
                    // A target handler serves one task only and is cleared after use; later tasks
                    // run directly.
                    if (sTargetHandler == null) {
                        runnable.run();
                    } else {
                        sTargetHandler.postDelayed(runnable, sDelayedTime);
                        sTargetHandler = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private DoTaskOnceAtFirstOrAtLast() {
    }

    /**
     * 只在第一个runnable执行.
     *
     * @param runnable 需要执行的runnable
     */
    public static synchronized void doTaskOnceAtFirst(final Runnable runnable) {
        // Example: calls at 0, 300 and 700 ms run only the first task. The 300 ms call moves the
        // reset to 800, the 700 ms call moves it to 1200, and a call at 1300 runs.
        if (!sIsHasDone) {
            sIsHasDone = true;
            Message msg = sHandler.obtainMessage();
            msg.obj = runnable;
            msg.what = FLAG_FIRST;
            sHandler.sendMessage(msg);
        } else {
            Logger.info("DoTaskOnceAtFirstOrAtLast ",
                    "runnable is perform frequent during 500ms sIsHasDone=" + sIsHasDone );
        }

        sHandler.removeMessages(FLAG_PERFORM);
        sHandler.sendEmptyMessageDelayed(FLAG_PERFORM, STEP);
    }

    /**
     * Sets the handler the next task is posted to, and its delay.
     *
     * @param handler handler
     * @param delayedTime delayedTime
     */
    public static void setTargetHandler(Handler handler, long delayedTime) {
        // Applies to the next dispatched task only, with the delay in milliseconds.
        sTargetHandler = handler;
        sDelayedTime = delayedTime;
    }

}
