/*
 * Samples the launcher process's memory on a background HandlerThread at a fixed interval. When
 * usage runs high, it logs model cache sizes, a top-objects summary and instance counts of watched
 * classes, and it may write a heap dump. startMemoryMonitor hands setup to an executor, which
 * creates the thread and queues the first check. Each handled message queues the next check before
 * calling monitorMemory. A heap dump goes through forkDumpHeap, which needs the JNI library, and
 * lands in the external cache directory, where only the three newest dumps are kept. mLastMemoInfo
 * and mLastIllegalMemoInfo carry one step's snapshot to later steps and supply the dump file's
 * timestamp.
 */
package com.huawei.android.launcher.monitor;

import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesBaseInfo;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.composite.core.RecommendAppInfo;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.os.SystemPropertiesEx;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoryMonitor {
    private static final String LOG_TAG = "MemoryMonitor";

    /**
     * Read once at class load, so later changes to the properties have no effect until the process
     * restarts.
     */
    private static final boolean IS_MEMEORY_MONITOR_ENABLE = isMemoryMonitorEnable();

    /**
     * Index where the timestamp starts in a dump file name: 18, just after the fixed prefix.
     */
    private static final int TIME_STAMP_START = "launcher_dumpheap_".length();

    /**
     * End of a 13-character timestamp, 31, the shorter form parseDumpFileTime falls back to.
     */
    private static final int TIME_STAMP_END = TIME_STAMP_START + 13;

    /**
     * End of a timestamp in the yyyyMMddHHmmssSSS form that MemoInfoBean writes: 18 + 17 = 35.
     */
    private static final int NEW_TIME_STAMP_END = TIME_STAMP_START + "yyyyMMddHHmmssSSS".length();

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Maps a class name to the highest instance count still treated as normal; a count above it
     * makes the round write a heap dump. Entries at Integer.MAX_VALUE are in practice only
     * recorded and logged.
     */
    private static final HashMap<String, Integer> DUMP_COUNT_CLASSES_MAP = new HashMap<String, Integer>() {
        {
            put("android.graphics.Bitmap", 800);
            put("android.view.View", Integer.MAX_VALUE);
            put("android.appwidget.AppWidgetHostView", Integer.MAX_VALUE);
            put("com.huawei.android.launcher.Launcher", 1);
            put("com.huawei.android.launcher.BubbleTextView", Integer.MAX_VALUE);
            put("com.huawei.android.launcher.CellLayout", Integer.MAX_VALUE);
            put("com.huawei.android.launcher.Folder", Integer.MAX_VALUE);
            put("com.huawei.android.launcher.cardfolder.CardFolder", Integer.MAX_VALUE);
            put("com.huawei.android.launcher.abilityform.AbilityFormHostView", 80);
            put("com.huawei.android.launcher.quickstep.views.LauncherRecentsView", 1);
            put("com.huawei.android.launcher.quickstep.views.TaskView", 20);
            put("com.huawei.android.launcher.quickstep.views.TaskThumbnailView", 20);
            put("com.android.systemui.shared.recents.model.ThumbnailData", 20);
            put("com.android.systemui.shared.recents.model.Task", 96);
        }
    };

    private static final MemoryMonitor INSTANCE = new MemoryMonitor();

    /**
     * True only after System.loadLibrary succeeded; forkDumpHeap returns false without it.
     */
    private static boolean sIsSupportForkDump = false;

    /**
     * Set before the load is tried, so a failed load is not retried on every dump.
     */
    private static boolean sIsLoadLibraryInit = false;

    private Handler mMemoryMonitorHandler = null;

    private HandlerThread mMemoryMonitorThread = null;

    private Context mAppContext = null;

    /**
     * Delay in ms between checks, from a system property: 900000 (15 minutes) by default.
     */
    private int mMonitorInterval;

    /**
     * Total PSS in kB above which a round logs details: 145 * 1024 = 148480 by default.
     */
    private int mMemoryThreshold;

    /**
     * Total PSS in kB above which a heap dump is written and reported: 450 * 1024 = 460800 by
     * default.
     */
    private int mMemoryPeak;

    /**
     * Snapshot from the latest dumpMemoryUsage; checkAndDumpClassInstancesCount adds its counts to
     * it, so that call must come after dumpMemoryUsage.
     */
    private MemoInfoBean mLastMemoInfo;

    /**
     * Snapshot tied to the latest heap dump; its timestamp is the one in the dump file's name.
     */
    private MemoInfoBean mLastIllegalMemoInfo;

    /**
     * Shared by dumpHeapObjects and deleteDumpFileByName, and filled lazily from the first context
     * whose external cache dir is non-null.
     */
    private static File sCacheDir;

    /**
     * A null context or a disabled monitor returns before anything is queued; otherwise setup is
     * handed to Executors.OFFLOAD_EXECUTOR.
     */
    public static void startMemoryMonitor(Context context) {
        if (context == null) {
            Logger.info(LOG_TAG, "startMemoryMonitor context invalid.");
            return;
        }
        if (!IS_MEMEORY_MONITOR_ENABLE) {
            Logger.info(LOG_TAG, "startMemoryMonitor not enable.");
            return;
        }
        Executors.OFFLOAD_EXECUTOR.execute(() -> INSTANCE.initMemoryMonitor(context));
    }

    /**
     * Does nothing until initMemoryMonitor has created the handler.
     */
    public static void restartMemoryMonitor() {
        if (!IS_MEMEORY_MONITOR_ENABLE) {
            return;
        }
        INSTANCE.resetMemoryMonitor();
    }

    private static void loadMemoryMonitorLibrary() {
        sIsLoadLibraryInit = true;
        try {
            System.loadLibrary("MemoryMonitor");
            sIsSupportForkDump = true;
            Logger.err(LOG_TAG, "load memory monitor library success.");
        } catch (UnsatisfiedLinkError e) {
            Logger.err(LOG_TAG, "load memory monitor library failed.");
        }
    }

    /**
     * Returns true only when the parent gets a success result from resumeAndWait for the child. A
     * missing library, a negative pid or an exception all give false.
     */
    private static boolean forkDumpHeap(String path) {
        if (!sIsLoadLibraryInit) {
            loadMemoryMonitorLibrary();
        }
        if (!sIsSupportForkDump) {
            return false;
        }
        boolean isSuccess = false;
        try {
            Logger.info(LOG_TAG, "begin suspendAndFork");
            final int pid = suspendAndFork();
            if (pid == 0) {
                // forked child: write the heap dump, then leave
                try {
                    Debug.dumpHprofData(path);
                } finally {
                    // Placed in finally so the forked child leaves even if dumpHprofData throws,
                    // rather than running on past this point.
                    exitProcess();
                }
            } else if (pid > 0) {
                // Parent branch: the result of waiting on the child decides whether the dump
                // counts as written.
                isSuccess = resumeAndWait(pid);
            }
        } catch (IOException e) {
            Logger.info(LOG_TAG, "dump hprof IOException");
        } catch (Exception e) {
            Logger.info(LOG_TAG, "dump hprof Exception");
        }
        return isSuccess;
    }

    /**
     * Returns at once once the thread exists. The three limits come from system properties, in ms
     * for the interval and kB for the two PSS limits.
     */
    private void initMemoryMonitor(Context context) {
        if (mMemoryMonitorThread != null) {
            return;
        }
        mAppContext = context.getApplicationContext();
        mMonitorInterval = SystemPropertiesEx.getInt("ro.config.launcher_memory_monitor_interval", 15 * 60 * 1000);
        mMemoryThreshold = SystemPropertiesEx.getInt("ro.config.launcher_memory_threshold", 145 * 1024);
        mMemoryPeak = SystemPropertiesEx.getInt("ro.config.launcher_memory_peak", 450 * 1024);
        Logger.info(LOG_TAG, String.format(Locale.ENGLISH, "initMemoryMonitor mMonitorInterval:%d "
            + "mMemoryThreshold:%d mMemoryPeak:%d", mMonitorInterval, mMemoryThreshold, mMemoryPeak));
        // Loaded eagerly here, so forkDumpHeap later finds sIsLoadLibraryInit already set.
        loadMemoryMonitorLibrary();
        mMemoryMonitorThread = new HandlerThread("MemoryMonitor", Process.THREAD_PRIORITY_FOREGROUND);
        mMemoryMonitorThread.start();
        mMemoryMonitorHandler = new Handler(mMemoryMonitorThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The next check is queued before this one runs, so the interval is measured
                    // start to start and the cycle continues even when monitorMemory returns
                    // early.
                    mMemoryMonitorHandler.sendEmptyMessageDelayed(1, mMonitorInterval);
                    monitorMemory();
                }
            }
        };
        mMemoryMonitorHandler.sendEmptyMessageDelayed(1, mMonitorInterval);
    }

    /**
     * Queues a check 3 minutes (180000 ms) out, but only when none is pending, so it never adds a
     * second message next to the periodic one.
     */
    private void resetMemoryMonitor() {
        if (mMemoryMonitorHandler == null) {
            return;
        }
        if (mMemoryMonitorHandler.hasMessages(1)) {
            return;
        }
        Logger.info(LOG_TAG, "resetMemoryMonitor.");
        mMemoryMonitorHandler.sendEmptyMessageDelayed(1, 3 * 60 * 1000);
    }

    /**
     * Replaces mLastMemoInfo with a fresh snapshot first, so later steps of the round use its
     * timestamp even if the reflective call below fails.
     */
    private void dumpMemoryUsage(Debug.MemoryInfo memoryInfo, Map<String, String> memoryStats) {
        mLastMemoInfo = new MemoInfoBean(memoryInfo, memoryStats);
        try {
            LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", LOG_TAG,
                "start dumpMemoryUsage, currentTime:" + mLastMemoInfo.currentTime);
            Class<?> vmDebug = Class.forName("dalvik.system.VMDebug");
            Method method = vmDebug.getDeclaredMethod("dumpTopObjectsByClass");
            // The receiver is null because the method is static. The result is logged only when it
            // is a String; anything else is dropped.
            Object totalMap = method.invoke(null);
            if (totalMap instanceof String) {
                Logger.warn(LOG_TAG, String.format(Locale.ENGLISH,
                    "launcher memory is abnormal, usage dump: %s", (String) totalMap));
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
            | InvocationTargetException e) {
            Logger.warn(LOG_TAG, "dalvik.system.VMDebug.dumpTopObjectsByClass reflect failed");
        }
    }

    /**
     * Calls Debug.countInstancesOfClass through reflection and returns 0 when the lookup or call
     * fails, so an unreadable class never counts as over its limit.
     */
    private static long countInstancesOfClass(Class cls) {
        try {
            Class<?> debug = Class.forName("android.os.Debug");
            Method method = debug.getDeclaredMethod("countInstancesOfClass", Class.class);
            return (long) method.invoke(null, cls);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
            | InvocationTargetException e) {
            Logger.warn(LOG_TAG, "dalvik.system.VMDebug.countInstancesOfClass reflect failed");
        }

        return 0L;
    }

    /**
     * Returns true if any watched class has more instances than its limit, e.g. 900 Bitmaps
     * against 800. If Class.forName cannot find a class, the loop ends early, the summary log is
     * skipped, and the result so far is returned.
     */
    private boolean checkAndDumpClassInstancesCount() {
        boolean isMonitRes = false;
        StringBuffer sb = new StringBuffer("dumpClassInstancesCount:");
        try {
            for (Map.Entry<String, Integer> entry : DUMP_COUNT_CLASSES_MAP.entrySet()) {
                String className = entry.getKey();
                long count = countInstancesOfClass(Class.forName(className));
                sb.append(LINE_SEPARATOR + className + ": " + count);
                mLastMemoInfo.monitMap.put(className, count);
                if (count > entry.getValue()) {
                    isMonitRes = true;
                    Logger.warn(LOG_TAG, String.format(Locale.ENGLISH,
                        "The number of [%s] exceeds the normal range", className));
                }
            }
            Logger.warn(LOG_TAG, sb.toString());
        } catch (ClassNotFoundException e) {
            Logger.warn(LOG_TAG, "dalvik.system.VMDebug.countInstancesOfClass reflect failed");
        }
        return isMonitRes;
    }

    private void dumpHeapObjects(Context context, Debug.MemoryInfo memoryInfo,
        Map<String, String> memoryStats, int totalPss) {
        if (context == null) {
            return;
        }
        // Reuses the latest snapshot, which may come from an earlier round when this round skipped
        // dumpMemoryUsage; a new one is built only if none exists yet.
        if (mLastMemoInfo != null) {
            mLastIllegalMemoInfo = mLastMemoInfo;
        } else {
            mLastIllegalMemoInfo = new MemoInfoBean(memoryInfo, memoryStats);
        }
        final String currentTime = mLastIllegalMemoInfo.currentTime;
        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", LOG_TAG,
            "start dumpHeapObjects, currentTime:" + currentTime);
        try {
            if (sCacheDir == null) {
                sCacheDir = context.getExternalCacheDir();
            }
            if (sCacheDir == null) {
                Logger.warn(LOG_TAG, "getExternalCacheDir is null");
                return;
            }
            // The name is the prefix plus the 17-digit timestamp plus .stripped.hprof, the form
            // parseDumpFileTime reads back.
            String path = sCacheDir + File.separator + getDumpFileName(currentTime);
            if (forkDumpHeap(path)) {
                checkAndReportHprof(path, totalPss);
            }
            // Runs after every attempt, whether or not the dump succeeded.
            clearOldDumpFile(sCacheDir);
        } catch (UnsupportedOperationException e) {
            Logger.err(LOG_TAG, "dumpHeapObjects UnsupportedOperationException");
        }
    }

    /**
     * Reports only dumps taken above mMemoryPeak. A dump triggered by class counts at 200000 kB
     * stays on disk unreported under the default peak of 460800.
     */
    private void checkAndReportHprof(String heapInfoPath, int totalPss) {
        if (totalPss <= mMemoryPeak) {
            Logger.info(LOG_TAG, "checkAndReportHprof -> the threshold has not been exceeded, totalPss:" + totalPss);
            return;
        }
        LauncherReporter.reportHeapInfo(heapInfoPath, totalPss);
    }

    /**
     * Needs at least three directory entries of any kind before parsing; then only names that
     * parse as dumps are sorted, oldest first. With five dumps, subList(0, 2) selects the two
     * oldest for deletion.
     */
    private static void clearOldDumpFile(File path) {
        String[] fileNames = path.list();
        if (fileNames != null && fileNames.length >= 3) {
            List<Pair<String, Long>> dumpFileList = Arrays.stream(fileNames)
                .map(MemoryMonitor::parseDumpFileTime)
                .filter(item -> item.second != -1L)
                .sorted(Comparator.comparingLong(item -> item.second))
                .collect(Collectors.toList());
            if (dumpFileList.size() < 3) {
                Logger.info(LOG_TAG,
                    "clearOldDumpFile -> dump file num has not been exceeded, size:" + dumpFileList.size());
                return;
            }
            // keep the three newest dumps, delete the older ones
            List<String> deleteNames = dumpFileList.subList(0, dumpFileList.size() - 3)
                .stream().map(item -> item.first).collect(Collectors.toList());
            // The filter deletes as it goes, so the count is the number of files actually removed.
            long deleteCount = deleteNames.stream().filter(item -> deleteDumpFileByName(item)).count();
            Logger.info(LOG_TAG, "clearOldDumpFile -> clear finished, deleted file count:" + deleteCount);
        }
    }

    /**
     * Resolves the name against sCacheDir, not the listed directory. Returns false for a missing
     * file, a failed delete or a SecurityException.
     */
    private static boolean deleteDumpFileByName(String fileName) {
        if (sCacheDir == null || TextUtils.isEmpty(fileName)) {
            Logger.info(LOG_TAG, "deleteDumpFileByName failed, fileName:" + fileName);
            return false;
        }
        File deleteFile = new File(sCacheDir, fileName);
        try {
            return deleteFile.exists() && deleteFile.delete();
        } catch (SecurityException err) {
            Logger.err(LOG_TAG, "fail to delete file, throw SecurityException");
            return false;
        }
    }

    private static String getDumpFileName(String currentTime) {
        return "launcher_dumpheap_" + currentTime + ".stripped.hprof";
    }

    /**
     * Pairs the name with its timestamp, or with -1 when the name is empty or lacks the prefix or
     * .hprof suffix, which clearOldDumpFile then skips. For a name of at least 35 characters,
     * characters 18 to 34 are parsed as the 17-digit form; if they are not all digits, characters
     * 18 to 30 are tried. Shorter names get 0 and sort as oldest.
     */
    private static Pair<String, Long> parseDumpFileTime(String fileName) {
        Pair<String, Long> errorRes = new Pair<>(fileName, -1L);
        if (TextUtils.isEmpty(fileName)) {
            return errorRes;
        }
        if (!fileName.endsWith(".hprof") || !fileName.startsWith("launcher_dumpheap")) {
            return errorRes;
        }
        long timeStamp = 0L;
        try {
            if (fileName.length() >= NEW_TIME_STAMP_END) {
                timeStamp = Long.parseLong(fileName.substring(TIME_STAMP_START, NEW_TIME_STAMP_END));
            }
            return new Pair<>(fileName, timeStamp);
        } catch (NumberFormatException e) {
            Logger.info(LOG_TAG, "parseDumpFileTime -> NumberFormatException when parse new");
        }
        try {
            if (fileName.length() >= TIME_STAMP_END) {
                timeStamp = Long.parseLong(fileName.substring(TIME_STAMP_START, TIME_STAMP_END));
            }
        } catch (NumberFormatException e) {
            Logger.info(LOG_TAG, "parseDumpFileTime -> NumberFormatException");
        }
        return new Pair<>(fileName, timeStamp);
    }

    /**
     * A heap dump needs either an over-limit class count or total PSS above mMemoryPeak, with the
     * launcher not resumed and the UI not busy. With defaults, 200000 kB logs details but dumps
     * only if a class limit is broken, while 500000 kB dumps and reports.
     */
    private void monitorMemory() {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        int totalPss = memoryInfo.getTotalPss();
        Map<String, String> memoryStats = memoryInfo.getMemoryStats();
        boolean isLauncherResume = isLauncherResumed();
        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("WARN", LOG_TAG,
            String.format(Locale.ENGLISH, "launcher total memoryStats:%s isLauncherResume:%b",
                memoryStats, isLauncherResume));
        boolean isMonitRes = false;
        // Cache and class-count logging happen only above mMemoryThreshold and outside user
        // interaction.
        if (totalPss > mMemoryThreshold && !isUserInteractivity("dumpMemoryUsage")) {
            dumpCacheInfo();
            RecentsModel.dumpCacheInfo(mAppContext);
            // Returning here also skips the heap-dump step below, even when usage is above the
            // peak.
            if (isLauncherResume) {
                Logger.info(LOG_TAG, "launcher resumed, not dump memory heap objects");
                return;
            }
            PerfTestUtils.beginTraceForBeta("MemoryMonitor.dumpMemoryUsage");
            dumpMemoryUsage(memoryInfo, memoryStats);
            PerfTestUtils.endTraceForBeta();
            PerfTestUtils.beginTraceForBeta("MemoryMonitor.checkAndDumpClassInstancesCount");
            isMonitRes = checkAndDumpClassInstancesCount();
            PerfTestUtils.endTraceForBeta();
        }
        // isMonitRes stays false when the threshold branch did not run, so then only the peak test
        // can trigger a dump.
        if (isMonitRes || totalPss > mMemoryPeak) {
            if (isLauncherResume || isUserInteractivity("dumpHeapObjects")) {
                return;
            }
            PerfTestUtils.beginTraceForBeta("MemoryMonitor.dumpHeapObjects");
            dumpHeapObjects(mAppContext, memoryInfo, memoryStats, totalPss);
            PerfTestUtils.endTraceForBeta();
        }
    }

    /**
     * True while a touch is in progress or the UI thread is busy; the caller name is logged so
     * skipped steps can be traced.
     */
    private static boolean isUserInteractivity(String caller) {
        boolean isTouchInProgres = LauncherAnimUtils.isTouchInProgress();
        boolean res = isTouchInProgres || LauncherAnimUtils.isUiThreadBusy();
        if (res) {
            Logger.info(LOG_TAG, caller + " -> isUserInteractivity, isTouchInProgress:" + isTouchInProgres);
        }
        return res;
    }

    /**
     * No launcher instance counts as not resumed, which lets the dump steps proceed.
     */
    private static boolean isLauncherResumed() {
        BaseActivity launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        return launcher.hasBeenResumed();
    }

    /**
     * User types 3 and 5 count as beta and are always enabled; other types need the property,
     * false by default.
     */
    private static boolean isMemoryMonitorEnable() {
        int userType = SystemPropertiesEx.getInt("ro.logsystem.usertype", 1);
        boolean isBetaUser = userType == 3 || userType == 5;
        if (isBetaUser) {
            return true;
        }
        return SystemPropertiesEx.getBoolean("ro.config.launcher_memory_monitor", false);
    }

    /**
     * Logs the sizes of the background model's collections as JSON, plus the titles of workspace
     * ability-form items. A JSONException drops the whole log line.
     */
    private static void dumpCacheInfo() {
        try {
            JSONObject cache = new JSONObject();
            cache.put("AbilityFormStack", LauncherModel.BG_DATA_MODEL.getAbilityFormStacks().size());
            cache.put("FormCombination", LauncherModel.BG_DATA_MODEL.getFormCombinations().size());
            cache.put("AppWidget", LauncherModel.BG_DATA_MODEL.getAppWidgets().size());
            cache.put("ItemInfo", LauncherModel.BG_DATA_MODEL.getItemsIdMap().size());
            cache.put("Folder", LauncherModel.BG_DATA_MODEL.getFolders().size());
            cache.put("CombinationShortcut", LauncherModel.BG_DATA_MODEL.getCombinationShortcuts().size());
            List<ItemInfo> workspaceItems = LauncherModel.BG_DATA_MODEL.getWorkspaceItems();
            cache.put("WorkspaceItem", workspaceItems.size());
            int count = 0;
            JSONArray cardNameArr = new JSONArray();
            for (ItemInfo itemInfo : workspaceItems) {
                if (itemInfo instanceof LauncherAbilityFormInfo) {
                    cardNameArr.put(itemInfo.getTitle());
                    // count runs over all ability-form items, not only suggestion ones, so a
                    // suggestion card that is the second form gets index 1.
                    getSuggestInfo((LauncherAbilityFormInfo) itemInfo, cache, count);
                    count++;
                }
            }
            cache.put("CardArr", cardNameArr);
            LogCollectHelper.getInstance().writeTypeLogAndPrintLog("WARN", LOG_TAG,
                String.format(Locale.ENGLISH, "launcher object count info: %s.", cache));
        } catch (JSONException e) {
            Logger.err(LOG_TAG, "dumpCacheInfo error");
        }
    }

    /**
     * Acts only for forms from the suggestion bundle. It first stores an empty array under a fixed
     * prefix plus count, so a missing composed info, portrait info or child list still leaves an
     * empty entry.
     */
    private static void getSuggestInfo(LauncherAbilityFormInfo formInfo, JSONObject cache, int count)
        throws JSONException {
        if (!"com.huawei.ohos.suggestion".equals(formInfo.getOriginalBundleName())) {
            return;
        }
        ComposedAbilitiesInfo composedInfo = formInfo.getComposedInfo();
        JSONArray relateAppArr = new JSONArray();
        cache.put("XiaoYi" + count, relateAppArr);
        if (composedInfo == null) {
            return;
        }
        ComposedAbilitiesBaseInfo baseInfo = composedInfo.getPortraitInfo();
        if (baseInfo == null) {
            return;
        }
        List<RecommendAppInfo> childApps = baseInfo.getChildApps();
        if (childApps == null) {
            return;
        }
        for (RecommendAppInfo childApp : childApps) {
            relateAppArr.put(childApp.getAppName());
        }
    }

    private static native boolean resumeAndWait(int pid);

    private static native int suspendAndFork();

    private static native void exitProcess();

    /**
     * Holds one round's memory data; currentTime, in yyyyMMddHHmmssSSS form, is taken at
     * construction.
     */
    private static class MemoInfoBean {

        String version;

        String currentTime;

        Map<String, String> memoryStats;

        /**
         * Filled by checkAndDumpClassInstancesCount with each watched class's instance count.
         */
        HashMap<String, Long> monitMap = new HashMap<>();

        Debug.MemoryInfo memoryInfo;

        MemoInfoBean(Debug.MemoryInfo memoryInfo, Map<String, String> memoryStats) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
            currentTime = simpleDateFormat.format(System.currentTimeMillis());

            this.memoryStats = memoryStats;
            this.memoryInfo = memoryInfo;
            this.version = LauncherMonitorHeader.getAppVersionName(LauncherApplication.getActiveInstance(),
                "com.huawei.android.launcher");
        }
    }
}
