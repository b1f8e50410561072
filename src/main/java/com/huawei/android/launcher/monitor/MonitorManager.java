/*
 * Runs self-monitor engines one after another on a shared thread pool, and forwards log and
 * command messages to a platform logging class that it finds by reflection. enqueueMonitor posts a
 * task that appends the engine to a shared list and then drains that list. The drain calls
 * monitor() on each engine in insertion order while holding the list's lock. Both logMsg overloads
 * fall back to the app Logger when the reflective call cannot be made.
 */
package com.huawei.android.launcher.monitor;

import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 监测引擎管理器
 *
 */
public class MonitorManager {
    private static final String TAG = "MonitorManager";

    /**
     * Created lazily by getInstance; because the getter is synchronized, concurrent first calls
     * cannot build two managers.
     */
    private static MonitorManager sMonitorManager = null;

    /**
     * Pending engines in FIFO order; every read and write happens inside synchronized(mWorkGroup).
     */
    private final ArrayList<ISelfMonitorEngine> mWorkGroup = new ArrayList<>();
    /**
     * Reset to false at the start of every drain; the drain loop stops early only while this is
     * true.
     */
    private boolean mStoped = false;

    private MonitorManager() {}

    /**
     * 获取单例
     *
     * @return 监测引擎管理器
     */
    public static synchronized MonitorManager getInstance() {
        if (sMonitorManager == null) {
            sMonitorManager = new MonitorManager();
        }
        return sMonitorManager;
    }

    /**
     * 任务入队
     *
     * @param task 待执行任务
     */
    public void enqueueMonitor(ISelfMonitorEngine task) {
        // Adding and draining both run on a pool thread, so the caller never waits for engine
        // work.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            synchronized (mWorkGroup) {
                mWorkGroup.add(task);
            }
            // Each enqueue triggers its own drain; if another pool thread is already draining,
            // this one waits on the lock and then finds the list empty or holding only later
            // arrivals.
            execNextMonitor();
        }, "MonitorManager.enqueueMonitor"));
    }

    private void execNextMonitor() {
        mStoped = false;
        // The lock stays held while each monitor() runs, so pool threads adding new engines wait
        // until the whole queue has drained.
        synchronized (mWorkGroup) {
            while (mWorkGroup.size() > 0 && !mStoped) {
                // remove(0) takes the oldest entry, so engines enqueued as A then B run as A, then
                // B.
                ISelfMonitorEngine engine = mWorkGroup.remove(0);
                engine.monitor();
            }
        }
    }

    /**
     * 通过HwLogException输出日志
     *
     * @param aid    应用ID
     * @param level  log等级
     * @param id     掩码
     * @param header 头信息
     * @param msg    详细信息
     */
    public static void logMsg(String aid, int level, int id, String header, String msg) {
        try {
            Class<?> clazz = Class.forName("android.util.HwLogException");
            Method method = clazz.getMethod("msg", new Class[] {String.class, int.class, int.class, String.class,
                String.class});
            // A fresh instance is created on every call, and msg is invoked on it with the five
            // arguments in the declared order.
            Object object = clazz.newInstance();
            method.invoke(object, aid, level, id, header, msg);
            // Returning here skips the fallback below, which runs only after one of the caught
            // reflection failures.
            return;
        } catch (ClassNotFoundException ex) {
            Logger.info(TAG, "logMsg ClassNotFoundException");
        } catch (NoSuchMethodException ex) {
            Logger.info(TAG, "logMsg NoSuchMethodException");
        } catch (IllegalArgumentException ex) {
            Logger.info(TAG, "logMsg IllegalArgumentException");
        } catch (IllegalAccessException ex) {
            Logger.info(TAG, "logMsg IllegalAccessException");
        } catch (InvocationTargetException ex) {
            Logger.info(TAG, "logMsg InvocationTargetException");
        } catch (InstantiationException ex) {
            Logger.info(TAG, "logMsg InstantiationException");
        }
        Logger.info(TAG, "logMsg cause Exception, not support HwLogException.msg");
        // The fallback writes all five values to the app log, e.g. aid "a1", level 3, id 0 gives
        // "appId:a1, level:3, mask:0, header:..., msg:...".
        String line = String.format(Locale.ENGLISH, "appId:%s, level:%d, mask:%d, header:%s, msg:%s", aid, level,
            id, header, msg);
        Logger.info(TAG, line);
    }

    /**
     * 命令行monitor
     *
     * @param aid 操作ID
     * @param op  操作码
     * @return 执行结果
     */
    public static int logMsg(String aid, String op) {
        try {
            Class<?> clazz = Class.forName("android.util.HwLogException");
            Method method = clazz.getMethod("cmd", new Class[] {String.class, String.class});
            Object object = clazz.newInstance();
            Object cmd = method.invoke(object, aid, op);
            // A result that is not an Integer, null included, maps to -1, the same value returned
            // when reflection fails.
            if (cmd instanceof Integer) {
                return (int) cmd;
            }
            return -1;
        } catch (ClassNotFoundException ex) {
            Logger.info(TAG, "logMsg ClassNotFoundException");
        } catch (NoSuchMethodException ex) {
            Logger.info(TAG, "logMsg NoSuchMethodException");
        } catch (IllegalArgumentException ex) {
            Logger.info(TAG, "logMsg IllegalArgumentException");
        } catch (IllegalAccessException ex) {
            Logger.info(TAG, "logMsg IllegalAccessException");
        } catch (InvocationTargetException ex) {
            Logger.info(TAG, "logMsg InvocationTargetException");
        } catch (InstantiationException ex) {
            Logger.info(TAG, "logMsg InstantiationException");
        }
        Logger.info(TAG, "logMsg cause Exception, not support HwLogException.cmd");
        Logger.info(TAG, aid + "," + op);
        return -1;
    }

}
