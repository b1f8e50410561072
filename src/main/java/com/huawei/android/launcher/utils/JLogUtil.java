/*
 * Sends CPU-demand and foreground-status messages through JlogEx and schedules their automatic
 * undo on the offload executor. logCpu reports a CPU level, then posts a restore message with
 * level 0 after a delay. The foreground methods keep a bit set of active reasons. They report
 * entering at once, and report leaving either when the set empties or after 15 seconds. All state
 * is static and is read both by callers and by tasks on the offload executor.
 */
package com.huawei.android.launcher.utils;

import android.os.Process;

import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.LooperExecutor;
import com.huawei.android.util.JlogEx;

/**
 * Reports CPU and foreground status through JlogEx
 */
public class JLogUtil {
    private static final String TAG = "JLogUtil";
    private static final int LOG_ID_CPU = 570;
    private static final int LOG_ID_STATUS = 490;
    private static final long MIN_DELAY_TIME = 1000L;
    private static final long MAX_DELAY_TIME = 15000L;

    private static final String PACKAGE_NAME = "com.huawei.android.launcher";

    private static final Runnable CPU_RESTORE_RUNNABLE = JLogUtil::restoreCpu;
    private static final Runnable QUIT_FOREGROUND_RUNNABLE = () -> reportForeground(false);

    private static boolean sIsInForegroundScene = false;
    private static int sForegroundFlag = 0;
    private static int sPid = 0;
    private static int sUid = 0;
    private static boolean // if launcher is started, leaving the foreground is not reported
            isLauncherStarted = false;

    public static void logCpu(int sd, String reason) {
        logCpu(sd, reason, MAX_DELAY_TIME);
    }

    public static void logCpu(int sd, String reason, long delayTime) {
        // Clamps the delay into the 1–15 second range: 500 becomes 1000, 20000 becomes 15000.
        long finalDelayTime = Math.min(delayTime, MAX_DELAY_TIME);
        finalDelayTime = Math.max(finalDelayTime, MIN_DELAY_TIME);
        String message = "#P:" + PACKAGE_NAME + "#SD:" + sd + "#FRT:" + System.currentTimeMillis();
        Logger.info(TAG, "logCpu -> " + reason + ", message: " + message + ", result: "
                + log(LOG_ID_CPU, message) + ", finalDelayTime:" + finalDelayTime);
        LooperExecutor looper = Executors.OFFLOAD_EXECUTOR;
        // Cancelling first keeps only one restore pending, so each new call pushes the return to
        // level 0 further out.
        looper.cancelDelayed(CPU_RESTORE_RUNNABLE);
        looper.execute(CPU_RESTORE_RUNNABLE, finalDelayTime);
    }

    private static void restoreCpu() {
        String message = "#P:" + PACKAGE_NAME + "#SD:0#FRT:" + System.currentTimeMillis();
        Logger.info(TAG, "restoreCpu -> message: " + message
                + ", result: " + log(LOG_ID_CPU, message));
    }

    public static void enterForeground(int flag) {
        // Flags are OR'd as bits, so several independent reasons can hold the foreground at once.
        sForegroundFlag |= flag;
        Logger.info(TAG, "enterForeground -> flag:" + flag + ", sForegroundFlag:" + sForegroundFlag);
        LooperExecutor looper = Executors.OFFLOAD_EXECUTOR;
        // Rescheduling restarts the 15 second timeout on every enter; the leave is still reported
        // when the timeout fires, even if flags remain set.
        looper.cancelDelayed(QUIT_FOREGROUND_RUNNABLE);
        reportForeground(true);
        looper.execute(QUIT_FOREGROUND_RUNNABLE, MAX_DELAY_TIME);
    }

    public static void quitForeground(int flag) {
        sForegroundFlag &= ~flag;
        Logger.info(TAG, "quitForeground -> flag:" + flag + ", sForegroundFlag:" + sForegroundFlag);
        // With flags 1 and 2 set, quitting 1 leaves 2, so nothing is reported.
        if (sForegroundFlag != 0) {
            Logger.info(TAG, "quitForeground -> other foreground is running");
            return;
        }
        LooperExecutor looper = Executors.OFFLOAD_EXECUTOR;
        looper.cancelDelayed(QUIT_FOREGROUND_RUNNABLE);
        QUIT_FOREGROUND_RUNNABLE.run();
    }

    private static void reportForeground(boolean isEnter) {
        // Repeated enters or leaves are ignored, so each transition is logged once.
        if (sIsInForegroundScene == isEnter) {
            Logger.info(TAG, "setForegroundReport -> status is not change, isEnter:" + isEnter);
            return;
        }
        sIsInForegroundScene = isEnter;
        if (!isEnter) {
            // Leaving clears every flag and records the state even when the report itself is
            // skipped because the launcher is started.
            sForegroundFlag = 0;
            if (isLauncherStarted) {
                Logger.info(TAG, "setForegroundReport -> launcher is started.");
                return;
            }
        }
        if (sPid == 0 || sUid == 0) {
            sPid = Process.myPid();
            sUid = Process.myUid();
        }
        // Pid and uid are read once and cached; the message looks like "1234|10050|1".
        String message = sPid + "|" + sUid + "|" + (isEnter ? 1 : 0);
        Logger.info(TAG, "setForegroundReport -> message: " + message
                + ", result: " + log(LOG_ID_STATUS, message));
    }

    private static int log(int logId, String message) {
        return JlogEx.d(logId, message);
    }

    public static void setIsLauncherStarted(boolean isStarted) {
        isLauncherStarted = isStarted;
    }
}
