/*
 * Wraps platform performance hooks for the launcher: pausing concurrent garbage collection around
 * busy moments, trimming graphics memory, and a RAM-size check. delayGcTask posts DELAY_RUNNABLE
 * and RESTORE_RUNNABLE on the offload executor. The two share sLastDelayTime, which holds the time
 * of the last suspend or 0 once restored, so a burst of calls suspends once and restores 1000 ms
 * after the last call. Graphics trimming and the GC hooks are reached by reflection, and each
 * reflective helper logs and returns on failure instead of throwing.
 */
package com.huawei.android.launcher.perf;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.ReflectUtils;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.LooperExecutor;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.util.SystemInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicLong;

/**
 * PerfUtil
 *
 */
public class PerfUtil {

    /**
     * Read once at class load: true when netd.debuggable is "1" or the boolean property is set,
     * and it selects the higher level in trimMemory.
     */
    private static final boolean ENHANCE_TRIM_LEVEL = "1".equals(SystemPropertiesEx.get("netd.debuggable", ""))
        || SystemPropertiesEx.getBoolean("persist.hwnearby.ram.test.network.diable", false);
    private static final String DEVICE_MEM_INFO = SystemInfo.getDeviceRam();
    /**
     * Counts high-usage calls seen by setTrimGfxMemoryOnCall since the last reset;
     * setTrimGfxMemoryInit and setTrimGfxMemoryDelay set it back to 0.
     */
    private static int sTrimGfxCallCount = 0;
    private static int sMemoryPeak = SystemPropertiesEx.getInt("ro.config.launcher_memory_peak",
            460800);
    /**
     * Epoch milliseconds of the last suspend, or 0 when no suspend is active. It is read on the
     * caller's thread in delayGcTask and written on the executor.
     */
    private static AtomicLong sLastDelayTime = new AtomicLong();
    private static final Runnable DELAY_RUNNABLE = () -> {
        // Checked again at run time because two DELAY_RUNNABLE posts queued before either ran
        // would otherwise both suspend within one second.
        if (isLastDelayTimeBelowInterval()) {
            Logger.info("PerfUtil", "delayGcTask return as already delayed");
            PerfTestUtils.traceOnceForBeta("DELAY_RUNNABLE already delayed");
            return;
        }
        // The timestamp is set before notifying, so checks made while the suspend is in progress
        // already see it as recent.
        long newTime = System.currentTimeMillis();
        sLastDelayTime.set(newTime);
        PerfTestUtils.beginTraceForBeta("DELAY_RUNNABLE notify systemServer:" + newTime);
        notifySystemServerEvent(5);
        PerfTestUtils.endTraceForBeta();
        PerfTestUtils.beginTraceForBeta("DELAY_RUNNABLE suspend");
        PerfUtil.suspendConcurrentGc();
        PerfTestUtils.endTraceForBeta();
    };
    private static final Runnable RESTORE_RUNNABLE = () -> {
        // A value of 0 means the state is already restored or was never delayed, so a repeated
        // restore does nothing.
        long lastDelayTime = sLastDelayTime.get();
        if (lastDelayTime == 0) {
            Logger.info("PerfUtil", "restoreGcTask return as already restore");
            PerfTestUtils.traceOnceForBeta("RESTORE_RUNNABLE already restored");
            return;
        }
        // Clearing first lets the next delayGcTask pass the interval check and suspend again.
        sLastDelayTime.set(0);
        Logger.info("PerfUtil", "RESTORE_RUNNABLE -> start notify system server, lastDelayTime:" + lastDelayTime);
        PerfTestUtils.beginTraceForBeta("RESTORE_RUNNABLE notify systemServer:" + lastDelayTime);
        notifySystemServerEvent(6);
        PerfTestUtils.endTraceForBeta();
        PerfTestUtils.beginTraceForBeta("RESTORE_RUNNABLE restore");
        PerfUtil.restoreConcurrentGc();
        PerfTestUtils.endTraceForBeta();
    };

    /**
     * is high memory device.
     *
     * @return isHighMemoryDevice
     */
    public static boolean isHighMemoryDevice() {
        // Compares the parsed RAM string against 8388608; text that does not parse falls back to 0
        // and reports false.
        final int oneG = 8388608;
        int memInt = DataProcessUtil.string2Int(DEVICE_MEM_INFO, 0);
        return memInt > oneG;
    }

    /**
     * delay gc task
     *
     * @param functionFlag
     *            gc function flag
     */
    public static void delayGcTask(int functionFlag) {
        Logger.info("PerfUtil", "delayGcTask functionFlag=" + functionFlag);
        PerfTestUtils.beginTraceForBeta("delayGcTask delay flag:" + functionFlag);
        LooperExecutor executor = Executors.OFFLOAD_EXECUTOR;
        // Trace: a call at t=0 queues a suspend and a restore for t=1000. A call at t=400, after
        // the suspend has run, cancels that restore, skips the suspend because 400 < 1000, and
        // queues the restore for t=1400.
        executor.cancelDelayed(RESTORE_RUNNABLE);
        if (!isLastDelayTimeBelowInterval()) {
            executor.execute(DELAY_RUNNABLE);
        }
        executor.execute(RESTORE_RUNNABLE, 1000L);
        PerfTestUtils.endTraceForBeta();
    }

    /**
     * setTrimGfxMemoryInit
     */
    public static void setTrimGfxMemoryInit() {
        // Enables trimming, then restarts the count of high-usage calls.
        setTrimGfxMemory(true);
        sTrimGfxCallCount = 0;
    }

    /**
     * setTrimGfxMemoryDelay
     */
    public static void setTrimGfxMemoryDelay() {
        // Disables trimming and restarts the count, so setTrimGfxMemoryOnCall must see five more
        // high-usage calls before re-enabling.
        setTrimGfxMemory(false);
        sTrimGfxCallCount = 0;
    }

    /**
     * setTrimGfxMemoryOnCall
     *
     * @param memoryUsage
     *            memoryUsage
     */
    public static void setTrimGfxMemoryOnCall(int memoryUsage) {
        // Usage below 80 is ignored without touching the count. From a reset, the first five calls
        // at 80 or more raise the count from 0 to 5, and the sixth re-enables trimming through
        // setTrimGfxMemoryInit.
        if (memoryUsage < 80) {
            return;
        }
        if (sTrimGfxCallCount < 5) {
            sTrimGfxCallCount += 1;
            return;
        }
        setTrimGfxMemoryInit();
    }

    /**
     * do trimMemory
     */
    public static void trimMemory() {
        Executors.OFFLOAD_EXECUTOR.execute(() -> {
            // Runs on the offload executor rather than the caller's thread; the level is 60 when
            // ENHANCE_TRIM_LEVEL is set, otherwise 20.
            int level = ENHANCE_TRIM_LEVEL ? 60 : 20;
            trimMemory(level);
        });
    }

    private static boolean isLastDelayTimeBelowInterval() {
        long lastDelayTime = sLastDelayTime.get();
        // When lastDelayTime is 0 the difference is the whole epoch time, so a restored state
        // never counts as recent.
        return (System.currentTimeMillis() - lastDelayTime) < 1000L;
    }

    private static void trimMemory(int level) {
        try {
            Logger.dbg("PerfUtil", "trimMemory. do Trim GL.");
            // Gets the WindowManagerGlobal singleton through getInstance, then calls its instance
            // method trimMemory(int); a missing method or instance logs and stops.
            Class<?> cls = Class.forName("android.view.WindowManagerGlobal");
            Method method = ReflectUtils.getMethod(cls, "getInstance");
            if (method == null) {
                Logger.info("PerfUtil", "TAG trimMemory getInstance failed.");
                return;
            }
            Object object = method.invoke(cls);
            if (object == null) {
                Logger.info("PerfUtil", "TAG trimMemory instance invoke failed.");
                return;
            }
            Method localMethod = ReflectUtils.getMethod(cls, "trimMemory",
                    new Class[] { int.class });
            if (localMethod == null) {
                Logger.info("PerfUtil", "TAG trimMemory invoke failed.");
                return;
            }
            localMethod.invoke(object, level);
        } catch (ClassNotFoundException exception) {
            Logger.warn("PerfUtil", "trimMemory ClassNotFoundException");
        } catch (IllegalAccessException exception) {
            Logger.warn("PerfUtil", "trimMemory. exception:IllegalAccessException");
        } catch (InvocationTargetException exception) {
            Logger.warn("PerfUtil", "trimMemory. exception:InvocationTargetException");
        } catch (Exception exception) {
            Logger.warn("PerfUtil", "trimMemory. exception:Exception");
        }
    }

    private static void setTrimGfxMemory(boolean enabled) {
        try {
            Class<?> cls = Class.forName("android.view.WindowManagerGlobal");
            Method method = ReflectUtils.getMethod(cls, "setTrimGfxMemory",
                    new Class[] { boolean.class });
            if (method == null) {
                Logger.warn("PerfUtil", "setTrimGfxMemory Method null");
                return;
            }
            // The null receiver invokes setTrimGfxMemory as a static method.
            method.invoke(null, enabled);
        } catch (ClassNotFoundException exception) {
            Logger.warn("PerfUtil", "setTrimGfxMemory ClassNotFoundException");
        } catch (IllegalArgumentException exception) {
            Logger.warn("PerfUtil", "setTrimGfxMemory IllegalArgumentException");
        } catch (IllegalAccessException exception) {
            Logger.warn("PerfUtil", "setTrimGfxMemory IllegalAccessException");
        } catch (InvocationTargetException exception) {
            Logger.warn("PerfUtil", "setTrimGfxMemory InvocationTargetException");
        }
    }

    private static void suspendConcurrentGc() {
        try {
            // When the class is absent, ClassNotFoundException is logged and skipped, so
            // DELAY_RUNNABLE still notifies the system server without suspending.
            Class<?> cls = Class.forName("dalvik.system.HwGCExtension");
            Method method = ReflectUtils.getMethod(cls, "suspendConcurrentGC");
            if (method == null) {
                Logger.warn("PerfUtil", "suspendConcurrentGc Method null");
                return;
            }
            Logger.info("PerfUtil", "suspendConcurrentGc");
            method.invoke(cls);
        } catch (ClassNotFoundException exception) {
            Logger.warn("PerfUtil", "suspendConcurrentGc ClassNotFoundException");
        } catch (IllegalArgumentException exception) {
            Logger.warn("PerfUtil", "suspendConcurrentGc IllegalArgumentException");
        } catch (IllegalAccessException exception) {
            Logger.warn("PerfUtil", "suspendConcurrentGc IllegalAccessException");
        } catch (InvocationTargetException exception) {
            Logger.warn("PerfUtil", "suspendConcurrentGc InvocationTargetException");
        }
    }

    private static void restoreConcurrentGc() {
        try {
            // Mirrors suspendConcurrentGc; a failure is logged and the restore path continues.
            Class<?> cls = Class.forName("dalvik.system.HwGCExtension");
            Method method = ReflectUtils.getMethod(cls, "restoreConcurrentGC");
            if (method == null) {
                Logger.warn("PerfUtil", "restoreConcurrentGc Method null");
                return;
            }
            Logger.info("PerfUtil", "restoreConcurrentGc");
            method.invoke(cls);
        } catch (ClassNotFoundException exception) {
            Logger.warn("PerfUtil", "restoreConcurrentGc ClassNotFoundException");
        } catch (IllegalArgumentException exception) {
            Logger.warn("PerfUtil", "restoreConcurrentGc IllegalArgumentException");
        } catch (IllegalAccessException exception) {
            Logger.warn("PerfUtil", "restoreConcurrentGc IllegalAccessException");
        } catch (InvocationTargetException exception) {
            Logger.warn("PerfUtil", "restoreConcurrentGc InvocationTargetException");
        }
    }

    /**
     * Type 5 asks ActivityManagerEx to delay the GC task and 6 to restore it; any other value only
     * logs.
     */
    private static void notifySystemServerEvent(int type) {
        try {
            Logger.info("PerfUtil", "notifySystemServerEvent:" + type);
            if (type == 5) {
                ActivityManagerEx.delayGcTask();
            } else if (type == 6) {
                ActivityManagerEx.restoreGcTask();
            }
        } catch (IllegalArgumentException exception) {
            Logger.warn("PerfUtil", "ActivityManagerEx IllegalArgumentException");
        }
    }
}
