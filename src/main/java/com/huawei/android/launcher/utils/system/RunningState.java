/*
 * Tracks running services and app processes from ActivityManager snapshots and totals the memory
 * of background processes. It also schedules garbage collection and memory trimming on the offload
 * handler. Each update call bumps mSequence, indexes app processes by pid, files service processes
 * by uid, name and pid, files other processes by pid, gathers background items, then sums their
 * sizes from PSS values. ProcessItem.mCurSeq stamps items handled in the current pass. The static
 * recycle methods share sLastRecycleTime and the single sRecycleMemoryRunnable.
 */
package com.huawei.android.launcher.utils.system;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.util.SparseArray;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.perf.PerfUtil;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 监控应用运行情况的监控类
 */
public class RunningState {
    /**
     * Set when the class loads, so recycleMemoryDelay does nothing until 30 minutes after that
     * point.
     */
    private static long sLastRecycleTime = System.currentTimeMillis();
    /**
     * One shared instance, so removeRecycleMemoryRunnable can find and cancel whatever
     * recycleMemoryBackground posted.
     */
    private static Runnable sRecycleMemoryRunnable = () -> recycleMemory("background");

    /**
     * Pass counter bumped by each update. An item whose mCurSeq equals it was already stamped in
     * this pass, either as a service process or as an interesting process.
     */
    int mSequence = 0;
    /**
     * Guards the write of mBackgroundProcessMemory at the end of updateBackgroundProcessMemory.
     */
    final Object mLock = new Object();

    private long mBackgroundProcessMemory;

    /**
     * Service process items keyed by uid, then by process name. Entries persist across passes, so
     * a process keeps the same ProcessItem while its pid changes.
     */
    private SparseArray<Map<String, ProcessItem>> mServiceProcessesByName = new SparseArray<>();

    /**
     * Reverse index of the same service items by pid, kept in step whenever an item's pid changes.
     * changeProcesses checks it first, so a pid owned by a service item is not filed again as a
     * plain running process.
     */
    private SparseArray<ProcessItem> mServiceProcessesByPid = new SparseArray<>();

    /**
     * Membership is tested with contains, which uses ProcessItem.equals and so matches on pid
     * alone.
     */
    private List<ProcessItem> mInterestingProcesses = new ArrayList<>(16);

    /**
     * Non-service app process items keyed by pid. They are pruned at the end of changeProcesses
     * once their pid leaves the snapshot or moves to a service item.
     */
    private SparseArray<ProcessItem> mRunningProcesses = new SparseArray<>();

    private List<ProcessItem> mProcessItems = new ArrayList<>(16);

    /**
     * Rebuilt on every pass. Its order fixes the order of pids sent for PSS, and pss[i] is matched
     * back to item i.
     */
    private List<ProcessItem> mAllProcessItems = new ArrayList<>(16);

    /**
     * Per-pass snapshot of app processes by pid. It is cleared and refilled in update before any
     * service is examined.
     */
    private SparseArray<AppProcessInfo> mTmpAppProcesses = new SparseArray<>();

    /**
     * Reads the flags field and the FLAG_ constants by reflection. A process counts as interesting
     * if it cannot save state, or if it is not persistent, has an importance from
     * IMPORTANCE_FOREGROUND up to but not including 350, and has reason code 0. A reflection
     * failure is logged and gives false.
     */
    private boolean isInterestingProcess(RunningAppProcessInfo pi) {
        try {
            final int flags =
                    ((Integer) RunningAppProcessInfo.class.getDeclaredField("flags").get(pi)).intValue();
            if ((flags & ((Integer) RunningAppProcessInfo.class.getField("FLAG_CANT_SAVE_STATE").get(null))
                    .intValue()) != 0) {
                return true;
            }
            boolean showInFg =
                    pi.importance >= RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && pi.importance
                            < 350;
            if ((flags & ((Integer) RunningAppProcessInfo.class.getField("FLAG_PERSISTENT").get(null))
                    .intValue()) == 0
                    && showInFg
                    && pi.importanceReasonCode == 0) {
                return true;
            }
        } catch (NoSuchFieldException | IllegalAccessException exp) {
            Logger.err("RunningState", " Exception when check interesting process:" + exp.getMessage());
        }
        return false;
    }

    /**
     * 刷新正在运行的服务和进程信息，并统计后台进程占用的内存
     *
     * @param context 上下文
     * @param activityManager 活动管理器
     * @return 进程信息是否有变化
     */
    public boolean update(Context context, ActivityManager activityManager) {
        if (context == null || activityManager == null) {
            return false;
        }
        // Bumping the counter first makes every stamp from the previous pass stale, so items are
        // handled again.
        mSequence++;
        // 获取正在运行的任务和进程
        List<RunningServiceInfo> services = activityManager.getRunningServices(100);
        // getRunningServices returns at most 100 entries. removeIf then edits the returned list in
        // place before any other step reads it.
        if (services != null) {
            // 移除未启动且无客户端的服务，以及常驻进程中的服务
            services.removeIf(
                    service ->
                            ((!service.started && service.clientLabel == 0)
                                    || ((service.flags & RunningServiceInfo.FLAG_PERSISTENT_PROCESS) != 0))
            );
        }
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        // Must be refilled before the service loop, because updateAppProcessInfo and
        // isAppInfoExistedOrInteresting look pids up here.
        mTmpAppProcesses.clear();

        if (!CollectionUtil.isListEmpty(appProcesses)) {
            for (RunningAppProcessInfo appProcessInfo : appProcesses) {
                mTmpAppProcesses.put(appProcessInfo.pid, new AppProcessInfo(appProcessInfo));
            }
        }
        if (!CollectionUtil.isListEmpty(services)) {
            for (RunningServiceInfo service : services) {
                updateAppProcessInfo(service);
            }
        }

        // 构建服务描述
        boolean changed = changeServiceProcesses(context, services, false);
        changed = changeProcesses(context, appProcesses, changed);
        updateAllProcessItems();
        changed = updateBackgroundProcessMemory(changed);
        return changed;
    }

    private void updateAppProcessInfo(RunningServiceInfo service) {
        // Restarting services and services without a pid are ignored. Otherwise the hosting app
        // process is marked as having a service, and as having a foreground one when flagged.
        if (service.restarting != 0 || service.pid <= 0) {
            return;
        }
        AppProcessInfo appProcessInfo = mTmpAppProcesses.get(service.pid);
        if (appProcessInfo != null) {
            appProcessInfo.isServicesExist = true;
            if (service.foreground) {
                appProcessInfo.isForegroundServicesExist = true;
            }
        }
    }

    private boolean changeServiceProcesses(Context context, List<RunningServiceInfo> services,
                                           boolean changed) {
        // A null services list leaves the flag untouched, so no service items are stamped or
        // repointed in this pass.
        if (context == null || services == null) {
            Logger.info("RunningState", "changeProcesses : context or services is empty !");
            return changed;
        }
        for (RunningServiceInfo si : services) {
            // 跳过由其他服务进程或关键进程承载的服务，其余按进程名归类
            if (si.restarting != 0 || si.pid <= 0 || !isAppInfoExistedOrInteresting(si)) {
                // A service is filed when it is restarting, has no pid, or fails the check above.
                // Creating a new process entry raises changed.
                Map<String, ProcessItem> processes = mServiceProcessesByName.get(si.uid);
                if (processes == null) {
                    processes = new HashMap<>(16);
                    mServiceProcessesByName.put(si.uid, processes);
                }
                ProcessItem realProc = processes.get(si.process);
                if (realProc == null) {
                    changed = true;
                    realProc = new ProcessItem();
                    processes.put(si.process, realProc);
                }
                // An entry already stamped this pass is skipped. For example, a second service in
                // the same process does not reset its pid or dependents.
                if (realProc.mCurSeq == mSequence) {
                    continue;
                }
                // A restarting service maps to pid 0. For example, restarting=1 with pid 1234
                // gives 0, which removes the item from the pid index without adding a new key.
                int pid = si.restarting == 0 ? si.pid : 0;
                // A pid change moves the item in mServiceProcessesByPid: the old nonzero pid is
                // removed, and the new pid is added only when it is nonzero.
                if (pid != realProc.mPid) {
                    changed = true;
                    if (realProc.mPid != 0) {
                        mServiceProcessesByPid.remove(realProc.mPid);
                    }
                    if (pid != 0) {
                        mServiceProcessesByPid.put(pid, realProc);
                    }
                    realProc.mPid = pid;
                }
                realProc.mDependentProcesses.clear();
                realProc.mCurSeq = mSequence;
            }
        }
        return changed;
    }

    /**
     * True only when the service's process is in the snapshot, has no foreground service, and has
     * an importance numerically below IMPORTANCE_SERVICE. The process named by its
     * importanceReasonPid must also be in the snapshot and either host a service or be
     * interesting.
     */
    private boolean isAppInfoExistedOrInteresting(RunningServiceInfo si) {
        AppProcessInfo appInfo = mTmpAppProcesses.get(si.pid);
        if (appInfo != null && !appInfo.isForegroundServicesExist
                && appInfo.info.importance < RunningAppProcessInfo.IMPORTANCE_SERVICE) {
            AppProcessInfo processInfo =
                    mTmpAppProcesses.get (
                            appInfo.info.importanceReasonPid);
            if (processInfo != null && (processInfo.isServicesExist
                    || isInterestingProcess(processInfo.info))) {
                return true;
            }
        }
        return false;
    }

    private boolean changeProcesses(Context context, List<RunningAppProcessInfo> appProcesses,
                                    boolean changed) {
        // A null or empty process list skips the pruning loop too, so stale running items survive
        // until a later pass has processes.
        if (context == null || CollectionUtil.isListEmpty(appProcesses)) {
            Logger.warn("RunningState", "changeProcesses : context is empty !");
            return changed;
        }
        for (RunningAppProcessInfo pi : appProcesses) {
            ProcessItem realProc;
            // A pid already owned by a service item reuses that item. Otherwise an existing
            // running item is reused, or a new one is created and counts as a change.
            realProc = mServiceProcessesByPid.get(pi.pid);
            if (realProc == null) {
                // 不是服务时，进程对象为空
                realProc = mRunningProcesses.get(pi.pid);
                if (realProc == null) {
                    changed = true;
                    realProc = new ProcessItem();
                    realProc.mPid = pi.pid;
                    mRunningProcesses.put(pi.pid, realProc);
                }
                realProc.mDependentProcesses.clear();
            }

            // Interesting items are stamped with the current sequence. That stamp keeps them out
            // of mAllProcessItems and out of the background total.
            boolean isInterestingProcess = isInterestingProcess(pi);
            if (isInterestingProcess) {
                if (!mInterestingProcesses.contains(realProc)) {
                    changed = true;
                    mInterestingProcesses.add(realProc);
                }
                realProc.mCurSeq = mSequence;
            }
            // Every item, service or not, gets the latest snapshot. The background importance
            // checks read it later in the same pass.
            realProc.mRunningProcessInfo = pi;
        }
        // Drop entries whose pid is gone from the snapshot or now belongs to a service process.
        for (int i = mRunningProcesses.size() - 1; i >= 0; i--) {
            // The loop walks from the end, so removeAt(i) never shifts an entry not yet visited.
            int pid = mRunningProcesses.keyAt(i);
            if (mTmpAppProcesses.get(pid) == null || mServiceProcessesByPid.get(pid) != null) {
                mRunningProcesses.removeAt(i);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Starts from mProcessItems, then adds running items that were not stamped this pass and whose
     * importance is IMPORTANCE_BACKGROUND or numerically higher.
     */
    private void updateAllProcessItems() {
        mAllProcessItems.clear();
        mAllProcessItems.addAll(mProcessItems);
        for (int i = 0, count = mRunningProcesses.size(); i < count; ++i) {
            ProcessItem item = mRunningProcesses.valueAt(i);
            // mRunningProcessInfo is set for every running item in changeProcesses, which always
            // runs before this.
            if (item.mCurSeq != mSequence && item.mRunningProcessInfo.importance
                    >= RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                mAllProcessItems.add(item);
            }
        }
    }

    /**
     * Builds the pid array in mAllProcessItems order so pss[i] belongs to item i. If getProcessPss
     * throws RemoteException, the loop never runs and the stored total becomes 0.
     */
    private boolean updateBackgroundProcessMemory(boolean changed) {
        long bgMemory = 0;
        try {
            int numProc = mAllProcessItems.size();
            Logger.info("RunningState", "updateBackgroundProcessMemory numProc:" + numProc);
            int[] pids = new int[numProc];
            for (int i = 0; i < numProc; i++) {
                pids[i] = mAllProcessItems.get(i).mPid;
            }
            Logger.info("RunningState", "updateBackgroundProcessMemory before invoke");
            long[] pss = ActivityManagerEx.getProcessPss(pids);
            Logger.info("RunningState", "updateBackgroundProcessMemory after invoke");
            for (int i = 0; i < numProc; i++) {
                ProcessItem item = mAllProcessItems.get(i);
                // updateSize always returns false, so this line leaves changed as it was while
                // storing the new size.
                changed |= item.updateSize(pss[i]);
                boolean isBackground = item.mRunningProcessInfo.importance
                        >= RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                // Uses the same filter as updateAllProcessItems, so with an empty mProcessItems
                // every listed item is counted.
                if (item.mCurSeq != mSequence && isBackground) {
                    bgMemory += item.mSize;
                }
            }
        } catch (RemoteException exp) {
            Logger.err("RunningState", " Exception when update bg-process pss:"
                    + exp.getMessage());
        }
        // The total is published under mLock after the PSS call, so the lock is not held during
        // the remote query.
        synchronized (mLock) {
            mBackgroundProcessMemory = bgMemory;
            return changed;
        }
    }


    /**
     * 进行内存回收操作
     * @param reason 内存回收原因
     */
    public static void recycleMemory(String reason) {
        // UI线程不忙时在后台gc并trimMemory，否则仅调用trimMemory
        if (!LauncherAnimUtils.isUiThreadBusy()) {
            recycleMemory(true, reason);
        } else {
            // Runs on the calling thread with no garbage collection, unlike the other branch,
            // which posts work with a 100 ms delay.
            PerfUtil.trimMemory();
        }
    }

    /**
     * 后台延时回收内存
     */
    public static void recycleMemoryBackground() {
        Handler bgHandler = Executors.OFFLOAD_EXECUTOR.getHandler();
        // Each call posts the shared runnable again, three minutes ahead. Handler.removeCallbacks
        // then drops all pending posts of it at once.
        bgHandler.postDelayed(sRecycleMemoryRunnable, 3 * 60 * 1000L);
    }

    /**
     * 删除后台定时回收任务
     */
    public static void removeRecycleMemoryRunnable() {
        Handler bgHandler = Executors.OFFLOAD_EXECUTOR.getHandler();
        // The check only gates the log line; removeCallbacks does nothing when nothing is pending.
        if (bgHandler.hasCallbacks(sRecycleMemoryRunnable)) {
            Logger.info("RunningState", "removeRecycleMemoryRunnable");
            bgHandler.removeCallbacks(sRecycleMemoryRunnable);
        }
    }

    /**
     * 在后台进行内存回收操作
     * @param isTrimMemory 是否执行trimMemory
     * @param reason 内存回收原因
     */
    public static void recycleMemory(boolean isTrimMemory, String reason) {
        // 放后台执行
        Handler handler = Executors.OFFLOAD_EXECUTOR.getHandler();
        // Runs 100 ms later on the offload handler. gc comes before runFinalization, so finalizers
        // of objects found unreachable can run before the optional trim.
        handler.postDelayed(() -> {
            SystemTraceHelper.traceOnce("recycleMemory " + reason);
            Logger.dbg("RunningState", "recycleMemory. begin.");
            // gc之后执行finalize
            Runtime.getRuntime().gc();
            Runtime.getRuntime().runFinalization();

            if (isTrimMemory) {
                PerfUtil.trimMemory();
            }
            Logger.info("RunningState", "recycleMemory. succ. isTrimMemory:"
                    + isTrimMemory + " reason:" + reason);
        }, 100);
    }

    /**
     * 延迟回收，如果30分钟内回收过则直接返回
     * @param isTrimMemory 是否执行trimMemory
     * @param reason 内存回收原因
     */
    public static void recycleMemoryDelay(boolean isTrimMemory, String reason) {
        long tmpNow = System.currentTimeMillis();
        // Thirty-minute throttle. For example, a call 29 minutes after the last recycle returns
        // without work; a call at 30 minutes schedules one and resets the time to now.
        if (tmpNow - sLastRecycleTime >= 30 * 60 * 1000L) {
            recycleMemory(isTrimMemory, reason);
            sLastRecycleTime = tmpNow;
        }
    }

    /**
     * The priority change runs on a pool thread. SecurityException or IllegalArgumentException
     * from setPriority is logged, not thrown.
     */
    public static void setGcThreadPriority() {
        // 调整gc线程优先级
        Executors.THREAD_POOL_EXECUTOR.execute(
                new TaskWrapper(() -> {
                    try {
                        setGcThreadPriorityEx();
                    } catch (SecurityException | IllegalArgumentException exp) {
                        Logger.err("RunningState", "setGcThreadPriority exception:"
                                + exp.getClass());
                    }
                }, "RunningState.setGcThreadPriority"));
    }

    private static void setGcThreadPriorityEx() {
        // Only daemon threads whose names exactly match one of these two entries are raised.
        String[] daemons = {"HeapTaskDaemon", "ReferenceQueueDaemon",};
        for (Thread tmpThread : getAllThreads()) {
            if (!tmpThread.isDaemon()) {
                continue;
            }
            for (int i = 0; i < daemons.length; i++) {
                if (daemons[i].equals(tmpThread.getName())) {
                    // 10是最大值
                    tmpThread.setPriority(10);
                    Logger.info("RunningState",
                            "setPriority thread:" + tmpThread.getName()
                                    + " priority:" + tmpThread.getPriority());
                }
            }
        }
    }

    /**
     * Climbs to the root ThreadGroup, then enumerates every thread in it and its subgroups. The
     * slack array is twice activeCount because that count is only an estimate. Threads beyond its
     * length would be left out by enumerate. The copy trims the result to the number actually
     * filled.
     */
    private static final Thread[] getAllThreads() {
        ThreadGroup tmpGroup = Thread.currentThread().getThreadGroup(), tmpTopGroup = tmpGroup;
        while (tmpGroup != null) {
            tmpGroup = tmpTopGroup.getParent();
            if (tmpGroup != null) {
                tmpTopGroup = tmpGroup;
            }
        }
        int estimatedSize = tmpTopGroup.activeCount() * 2;
        Thread[] slackList = new Thread[estimatedSize];

        // Enumerate the threads and copy them into an exactly sized array
        int actualSize = tmpTopGroup.enumerate(slackList);
        Thread[] rList = new Thread[actualSize];
        try {
            System.arraycopy(slackList, 0, rList, 0, actualSize);
        } catch (ArrayIndexOutOfBoundsException exp) {
            Logger.err("RunningState", "getAllThreads ArrayIndexOutOfBoundsException");
        }
        return (rList);
    }

    /**
     * Read without taking mLock, so it returns the last total published by update.
     */
    public long getBackgroundProcessMemory() {
        return mBackgroundProcessMemory;
    }

    /**
     * Per-pass flags on one snapshot entry, set by updateAppProcessInfo and read by
     * isAppInfoExistedOrInteresting.
     */
    private static class AppProcessInfo {
        boolean isServicesExist;
        boolean isForegroundServicesExist;
        RunningAppProcessInfo info;

        AppProcessInfo(RunningAppProcessInfo info) {
            this.info = info;
        }
    }

    /**
     * Equality and hash use the pid only, so two distinct items that share a pid count as the same
     * element in the lists.
     */
    private static class ProcessItem {
        int mPid;
        int mCurSeq;
        ActivityManager.RunningAppProcessInfo mRunningProcessInfo;
        long mSize;
        SparseArray<ProcessItem> mDependentProcesses = new SparseArray<ProcessItem>();

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ProcessItem)) {
                return false;
            }
            ProcessItem procItem = (ProcessItem) obj;
            if (mPid != procItem.mPid) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mPid);
        }

        boolean updateSize(long pss) {
            // The shift multiplies by 1024, so a PSS of 300 is stored as 307200.
            mSize = pss << 10;
            return false;
        }
    }
}
