/*
 * Supplies memory figures for the one-key-clean widget. Used-memory percentages come from a system
 * manager service call that runs on a one-thread executor through MemoryThread. The thread stores
 * the result in shared preferences and can also push it to OneKeyCleanHandler. Callers of
 * calculatorAndGetMemory read the stored value at once, so they get the previous result while a
 * new one is computed. getMemoryInfo wraps ActivityManager data and replaces its total with a RAM
 * size taken from a system property or from /proc/meminfo, rounded up. The rest are string
 * formatting helpers.
 */
package com.huawei.android.launcher.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.NamedThreadFactory;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.permission.HwSystemManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemoryManager {
    private static final MemoryManager MEMORY_MANAGER = new MemoryManager();

    private static final ExecutorService M_EXECUTOR = buildDownloadExecutor();

    /**
     * Holds the start of /proc/meminfo, read once when the class loads. It is empty if the read
     * fails.
     */
    private static final String KERNEL_CMD_LINE = getProcInfo("/proc/meminfo");

    private static final Pattern RAM_SIZE_PATTERN =
            Pattern.compile("MemTotal:\\s*(\\d+)\\s*");

    /**
     * -1 means the property is absent, which makes getDeviceRam fall back to parsing
     * /proc/meminfo.
     */
    private static int sConfigRamSize = SystemPropertiesEx.getInt("ro.config.hw_ramSize", -1);

    /**
     * Only read or written under the class lock in startCalculatorMemory, so at most one
     * computation is queued or running at a time.
     */
    private static Future<?> sSubmittedTask = null;

    /**
     * Last percentage the service returned. It is handed back again when the service returns null,
     * and it is 0 before any successful call. It is volatile because the worker thread writes it
     * and other threads read it.
     */
    private static volatile int sUsedPercent;

    private static class MemoryThread implements Runnable {
        private Context mContext;
        private boolean mShouldRefresh;

        MemoryThread(Context context, boolean shouldRefresh) {
            mContext = context;
            mShouldRefresh = shouldRefresh;
        }

        @Override
        public void run() {
            int memoryUsedPercent = getUsedPercent();
            setMemoryInfoToShare(mContext, memoryUsedPercent);
            // Storing the value always happens; pushing it to the widget handler at once, with no
            // delay, happens only when the caller asked for it.
            if (mShouldRefresh) {
                OneKeyCleanHandler.getInstance().sendUpdateMessageWithMemory(0, memoryUsedPercent);
            }
        }
    }

    private MemoryManager() {
    }

    public static synchronized MemoryManager getInstance() {
        return MEMORY_MANAGER;
    }

    /**
     * Never returns null: with a null context or ActivityManager the wrapped MemoryInfo keeps its
     * default zero fields, so the wrapper's getUsedPercent yields 0.
     */
    public static HsmMemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        if (context == null) {
            Logger.err("Launcher.MemoryManager", "getMemoryInfo called, but context is null!");
            return new HsmMemoryInfo(outInfo);
        }
        ActivityManager am = context.getSystemService(ActivityManager.class);
        if (am == null) {
            Logger.err("Launcher.MemoryManager", "getMemoryInfo called, but ActivityManager is null!");
            return new HsmMemoryInfo(outInfo);
        } else {
            am.getMemoryInfo(outInfo);
        }
        long memory = getHuaweiRam();
        // A zero result keeps the total reported by ActivityManager.
        if (memory == 0) {
            Logger.info("Launcher.MemoryManager", "getMemoryInfo can not get huawei ram");
        } else {
            outInfo.totalMem = memory;
        }
        return new HsmMemoryInfo(outInfo);
    }

    /**
     * get huawei ram
     *
     * @return the huawei ram(unit:bytes)
     */
    private static long getHuaweiRam() {
        // The device RAM figure is treated as kilobytes, like MemTotal in /proc/meminfo, and
        // multiplied by 1024 to give bytes.
        return DataProcessUtil.string2Long(getDeviceRam()) * 1024;
    }

    private static String getDeviceRam() {
        String ramSize = "";
        if (sConfigRamSize == -1) {
            Matcher m = RAM_SIZE_PATTERN.matcher(KERNEL_CMD_LINE);
            if (m.find()) {
                ramSize = m.group(1);
            } else {
                Logger.err("Launcher.MemoryManager", "Ram Info not found, display nothing");
            }
            long srcRamSize = DataProcessUtil.string2Long(ramSize);
            // Rounds a non-exact size up to the next multiple of 1048576 kB. For example,
            // 5,800,000 / 1,048,576 gives 5 with a remainder, so it becomes 6 × 1,048,576 =
            // 6,291,456. Exact multiples stay as parsed.
            if (srcRamSize > 0) {
                long a = srcRamSize  / 1048576;
                if (srcRamSize % 1048576 != 0) {
                    a = a + 1;
                    ramSize = String.valueOf(a * 1048576);
                }
            }
            Logger.info("Launcher.MemoryManager", "ramSize =" + ramSize);
            return ramSize;
        } else {
            // The property value is returned as is, with no rounding.
            return String.valueOf(sConfigRamSize);
        }
    }

    private static String getProcInfo(String path) {
        String rst = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            // A single read of at most 2048 bytes is enough for the pattern because MemTotal is
            // the first line of /proc/meminfo.
            byte[] buffer = new byte[2048];
            int tLen = fis.read(buffer);
            if (tLen > 0) {
                rst = new String(buffer, 0, tLen, "UTF-8");
            }
        } catch (IOException e) {
            Logger.dbg("Launcher.MemoryManager", "getProcInfo. IOException");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger.dbg("Launcher.MemoryManager", " getProcInfo. close stream IOException");
                }
            }
        }
        return rst;
    }

    public static int getUsedPercent() {
        Bundle inBundle = new Bundle();
        inBundle.putString("caller", "OnekeycleanWidget");
        Bundle bundle = HwSystemManager.callHsmService("getMemoryUsed", inBundle);
        if (bundle == null) {
            Logger.err("Launcher.MemoryManager", " getUsedPercent, return null!");
            return sUsedPercent;
        }
        // Bundle.getInt gives 0 if the service left out the key, and that 0 is cached too.
        sUsedPercent = bundle.getInt("usedPercent");
        return sUsedPercent;
    }


    /**
     * Returns the stored value before the task just submitted has finished, so the first call on a
     * fresh install returns 0.
     */
    public static int calculatorAndGetMemory(Context context, boolean shouldRefresh) {
        startCalculatorMemory(context, M_EXECUTOR, shouldRefresh);
        return getHwMemoryInfoFromShare(context);
    }

    public static int getHwMemoryInfoFromShare(Context context) {
        if (context == null) {
            return 0;
        }
        SharedPreferences preference = context.getSharedPreferences("com.huawei.android.launcher.prefs",
                Context.MODE_PRIVATE);
        return preference.getInt("memory", 0);
    }

    private static void setMemoryInfoToShare(Context context, int memoryInfoPercent) {
        SharedPreferences preference = context.getSharedPreferences("com.huawei.android.launcher.prefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("memory", memoryInfoPercent);
        editor.apply();
    }

    public static synchronized void startCalculatorMemory(Context context, ExecutorService service,
            boolean shouldRefresh) {
        if (context == null || service == null) {
            Logger.info("Launcher.MemoryManager", "startCalculatorMemory occurs null pointer exception");
            return;
        }
        // While a previous task is still pending or running no new one is submitted, so a request
        // made during that time, including its shouldRefresh flag, is dropped.
        if (sSubmittedTask == null || sSubmittedTask.isDone()) {
            sSubmittedTask = service.submit(new MemoryThread(context, shouldRefresh));
        }
    }

    private static ExecutorService buildDownloadExecutor() {
        // One thread and an unbounded queue. allowCoreThreadTimeOut below lets the idle thread
        // exit after 10 seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), new NamedThreadFactory("MMExecute")) {
            @Override
            protected void afterExecute(Runnable runnable, Throwable throwable) {
                super.afterExecute(runnable, throwable);
                Throwable current = throwable;
                // submit wraps each task in a Future that keeps its exception, so throwable
                // arrives as null. Calling get on the finished Future rethrows it so it can be
                // logged.
                if (current == null && runnable instanceof Future<?>) {
                    try {
                        ((Future<?>)runnable).get();
                    } catch (CancellationException e) {
                        current = e;
                    } catch (ExecutionException e) {
                        current = e.getCause();
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag that catching InterruptedException cleared.
                        Thread.currentThread().interrupt();
                    }
                }
                if (current != null) {
                    Logger.warn("Launcher.MemoryManager", String.format(Locale.ENGLISH,
                            "Uncaught exception=%s", current));
                }
            }
        };
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Strips trailing zeros and then a dangling dot, only from strings that contain a dot: "1.20"
     * becomes "1.2", "3.00" becomes "3." and then "3", and "100" stays unchanged.
     */
    public static String subZeroAndDot(String sourceStr) {
        if (sourceStr == null) {
            return null;
        }
        String tmpStr = sourceStr;
        if (tmpStr.contains(".")) {
            tmpStr = sourceStr.replaceAll("0+?$", "");
            tmpStr = tmpStr.replaceAll("[.]$", "");
        }
        return tmpStr;
    }

    /**
     * Values below 1024 are cut to an integer and formatted (1023.9 gives "1023"). Larger values
     * are divided by 1024 and shown with up to two fraction digits, so 1536 gives "1.5" and 3072
     * gives "3".
     */
    public static String getMemoryString(double memory) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        if ((int) memory < 1024) {
            return String.valueOf(numberFormat.format((int) memory));
        }
        numberFormat.setMaximumFractionDigits(2);
        String formatted = String.valueOf(numberFormat.format(memory / 1024.0));
        // subZeroAndDot only knows '.', so under locales with another decimal separator the
        // formatted string is returned untouched.
        if (DecimalFormatSymbols.getInstance().getDecimalSeparator() != '.') {
            return formatted;
        }
        return subZeroAndDot(formatted);
    }

    /**
     * The class to represent the get informations of hsm memory.
     *
     */
    public static class HsmMemoryInfo {
        private final ActivityManager.MemoryInfo mMemoryInfo;

        public HsmMemoryInfo(ActivityManager.MemoryInfo info) {
            mMemoryInfo = info;
        }

        public long getTotal() {
            return mMemoryInfo.totalMem;
        }

        /**
         * Integer division truncates: a 5.8 GB total reports 5.
         */
        public int getTotalInGb() {
            return (int) (mMemoryInfo.totalMem / 1024 / 1024 / 1024);
        }

        public long getFree() {
            return mMemoryInfo.availMem;
        }

        /**
         * Changes the wrapped MemoryInfo, so getUsed and getUsedPercent reflect the new free size.
         */
        public void setFree(long size) {
            mMemoryInfo.availMem = size;
        }

        public long getUsed() {
            return getTotal() - getFree();
        }

        /**
         * Total 8 GB with 2 GB free gives 6 × 100 / 8 = 75. A total of zero or less returns 0
         * instead of dividing.
         */
        public int getUsedPercent() {
            long totalMemory = getTotal();
            if (totalMemory <= 0) {
                Logger.err("Launcher.MemoryManager", " There must be wrong! totalmemory is:" + totalMemory);
                return 0;
            }
            return (int) (getUsed() * 100 / totalMemory);
        }
    }
}
