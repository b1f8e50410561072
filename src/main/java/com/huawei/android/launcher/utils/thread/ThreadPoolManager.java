/*
 * Sends work to the shared thread pool and to the main thread. The executeRunnable overloads hand
 * a TaskWrapper to the shared pool. The executeBinderMethod family runs a Callable either inline
 * or on a pool with a bounded wait, and turns failures into a logged null result.
 * exeRunnableInMainThread either posts a task to the main executor or blocks until the main thread
 * has run it.
 */
package com.huawei.android.launcher.utils.thread;

import android.os.Looper;
import android.os.SystemClock;

import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 多线程框架类
 */
public class ThreadPoolManager {
    /**
     * 传建一个runable，并执行当前runnable
     *
     * @param runnable 任务
     */
    public static synchronized void executeRunnable(Runnable runnable) {
        // Both overloads are synchronized on the class, so concurrent callers take turns
        // submitting.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(runnable, ""));
    }

    /**
     * 传建一个runable，并执行当前runnable
     *
     * @param runnable runnable 任务
     * @param taskTag  任务的描述
     */
    public static synchronized void executeRunnable(Runnable runnable, String taskTag) {
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(runnable, taskTag));
    }

    /**
     * 执行Binder的回调函数，并且添加超时的机制，超时时间500 ms
     *
     * @param callable 任务
     * @param tag      binder rpc接口名称
     */
    public static <T> T executeBinderMethod(Callable<T> callable, String tag) {
        return executeBinderMethod(callable, 500, tag, true);
    }

    /**
     * 执行callable的回调， 当needWait为true的时候等待，超时时间500 ms
     *
     * @param callable 任务
     * @param needWait 是否需要等待
     */
    public static <T> T executeCallable(Callable<T> callable, boolean needWait) {
        // With needWait false the 500 ms limit has no effect, because the callable then runs on
        // the caller's thread.
        return executeBinderMethod(callable, 500, "", needWait);
    }

    /**
     * 执行callable的回调， 当needWait为true的时候等待，timeout为设置的超时时间
     *
     * @param callable 任务
     * @param waitTime 超时时间
     * @param tag      binder rpc接口名称或者方法名称
     * @param needWait 是否需要等待
     */
    public static <T> T executeBinderMethod(Callable<T> callable, long waitTime, String tag, boolean needWait) {
        return executeBinderMethod(callable, waitTime, tag, needWait, null);
    }

    /**
     * service picks the pool when waiting; a null service means the shared THREAD_POOL_EXECUTOR.
     * Null is returned for a null callable, a timeout, an interrupt or any Exception from the
     * callable, so a null result cannot be told apart from a failure.
     */
    public static <T> T executeBinderMethod(Callable<T> callable, long waitTime, String tag, boolean needWait,
                                            ExecutorService service) {
        if (callable == null) {
            return null;
        }
        long startTime = 0L;
        T result = null;
        // The task is created even when not waiting, so that the timeout catch block always has
        // something to cancel.
        FutureTask<T> task = new FutureTask<>(callable);
        try {
            startTime = SystemClock.uptimeMillis();
            if (needWait) {
                if (service != null) {
                    service.submit(task);
                } else {
                    Executors.THREAD_POOL_EXECUTOR.submit(task);
                }
                // This blocks for at most waitTime ms. For example, with waitTime 500 and a
                // callable needing 800 ms, get throws TimeoutException near 500 ms. The task is
                // then cancelled with interrupt and null is returned.
                result = task.get(waitTime, TimeUnit.MILLISECONDS);
            } else {
                // Runs on the calling thread with no time limit; waitTime and service are ignored,
                // and an exception from call ends in the generic catch.
                result = callable.call();
            }
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            // 异常处理， 输出日志
            Logger.warn("ThreadPoolManager", String.format(Locale.ENGLISH,
                    "executeBinderMethod Execution or Interrupted or Timeout exception, method:%s cost=%d", tag,
                    SystemClock.uptimeMillis() - startTime));

            // 取消当前任务
            task.cancel(true);
        } catch (Exception e) {
            // 异常日志打印
            Logger.info("ThreadPoolManager",
                    "executeBinderMethod error, " + "method:" + tag + " cost:" + (SystemClock.uptimeMillis() - startTime));
        }
        return result;
    }

    /**
     * 执行主线程的请求，用于汇聚所有的主线程请求， 统计主线程的消息
     *
     * @param target the main thread task that needs to be executed
     * @param needWait true:表示需要等待，false:直接投递到主线程，不等待
     */
    public static void exeRunnableInMainThread(Runnable target, boolean needWait) {
        if (target == null) {
            return;
        }
        if (!needWait) {
            // Returns before target runs, so no result or exception reaches the caller.
            Executors.MAIN_EXECUTOR.post(target);
            return;
        }
        // On the main thread the task runs inline, because blocking here on a task queued to this
        // same thread would never return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            target.run();
            return;
        }
        Callable<Boolean> callable = () -> {
            target.run();
            return true;
        };
        try {
            // Blocks with no time limit until the main thread has run target. An exception from
            // target arrives wrapped in ExecutionException and is only logged.
            Executors.MAIN_EXECUTOR.submit(callable).get();
        } catch (ExecutionException | InterruptedException e) {
            Logger.info("ThreadPoolManager", "exeRunnableInMainThread exception.");
        }
    }
}
