package com.huawei.android.launcher.common.utils;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;

import java.util.Optional;

/**
 * Wrapper of a task execution, which used for task log printing.
 * Logging is only enabled in beta or perf model, with tag 'TaskWrapper':
 *
 * 1. every run is logged at debug level with the per-thread count, cost and cost-sum.
 *
 * 2. count period mode: an info log is printed when the per-thread count reaches 10,
 *      then the count starts again.
 *
 * 3. threshold mode: an info log is printed when the task cost reaches 100 or the
 *      per-thread cost-sum reaches 1000; the sum starts again when it reaches 1000.
 */
public class TaskWrapper implements Runnable {
    private static final int MILLIS_10 = 10;
    private static final int MILLIS_100 = 100;
    private static final int MILLIS_1000 = 1_000;
    /**
     * Per-thread counters, so pool threads keep separate count and sum without locking.
     */
    private final static ThreadLocal<Long> TASK_COUNT_LOCAL = new ThreadLocal<>();
    private final static ThreadLocal<Long> TASK_SUM_TIME_LOCAL = new ThreadLocal<>();
    private final Runnable mRunnable;
    private final String mTaskName;

    public TaskWrapper(Runnable runnable, String taskName) {
        mRunnable = runnable;
        mTaskName = taskName;
    }

    @Override
    public void run() {
        if (mRunnable != null) {
            PerfTestUtils.beginTraceForBeta(mTaskName);
            final long startTime = System.currentTimeMillis();
            try {
                mRunnable.run();
            } catch (Exception e) {
                Logger.err("TaskWrapper taskWrapper meets exception. TaskName = " + mTaskName, e);
            }
            logTaskMessage(System.currentTimeMillis() - startTime);
            PerfTestUtils.endTraceForBeta();
        }
    }

    private void logTaskMessage(long cost) {
        // When logging is off, the counters are not updated at all.
        if (!isTaskLoggerEnable()) {
            return;
        }

        long count = Optional.ofNullable(TASK_COUNT_LOCAL.get()).orElse(0L);
        long sum = Optional.ofNullable(TASK_SUM_TIME_LOCAL.get()).orElse(0L);
        count += 1;
        sum += cost;
        Logger.dbg("TaskWrapper", "logTaskMessage -> thread:" + Thread.currentThread().getName() + ", count:" + count
                + ", task:" + mTaskName + ", cost:" + cost + ", sum:" + sum);

        // The threshold here is 10 runs; the count restarts from 0 after the log.
        if (count >= MILLIS_10) {
            Logger.info("TaskWrapper", "count period -> thread:" + Thread.currentThread().getName()
                    + ", task:" + mTaskName + ", cost:" + cost);
            count = 0L;
        }

        // A single cost of 100 or more logs without resetting sum; only a sum of 1000 or more
        // restarts it. Sum 950 plus cost 80 gives 1030, which is logged and reset to 0.
        if (cost >= MILLIS_100 || sum >= MILLIS_1000) {
            Logger.info("TaskWrapper", "threshold -> thread:" + Thread.currentThread().getName() + ", task:" + mTaskName
                    + ", cost:" + cost + ", sum:" + sum);
            sum = sum >= MILLIS_1000 ? 0L : sum;
        }

        // Stored back after both checks so the resets apply to this thread's next run.
        TASK_COUNT_LOCAL.set(count);
        TASK_SUM_TIME_LOCAL.set(sum);
    }

    private static boolean isTaskLoggerEnable() {
        return PerfTestUtils.isBetaModel() || PerfTestUtils.isPerfModel();
    }
}
