/*
 * Base class for system activity notifiers that makes registration with ActivityManagerEx
 * idempotent and callable from any thread. register and unregister first record the wanted state
 * in a volatile flag. They then make the system call on the thread pool, inside a lock on the
 * registered flag. Each task acts only if the wanted state still matches and the registered flag
 * flips, so a register quickly followed by unregister leaves nothing registered. Subclasses
 * created with isReleasedOnTerminate are unregistered when the application terminates.
 */
package com.huawei.android.launcher.superlauncher.lifecycle.listener;

import android.content.Context;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.IHwActivityNotifierEx;
import com.huawei.android.launcher.common.ui.base.ApplicationTerminateManager;
import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbsBaseChangeNotifier extends IHwActivityNotifierEx
    implements ApplicationTerminateManager.TerminateCallBack, ISingleton {

    private static final String TAG = "AbsBaseChangeNotifier";

    /**
     * True while the system holds this notifier; it is also the lock that serializes register and
     * unregister tasks.
     */
    private AtomicBoolean mIsRegistered = new AtomicBoolean(false);

    /**
     * Latest requested state; tasks read it when they run, not when they were queued.
     */
    private volatile boolean mIsWanted;

    public AbsBaseChangeNotifier() {
    }

    /**
     * With isReleasedOnTerminate, the notifier joins the terminate callbacks and the singleton
     * registry, so that termination unregisters it.
     */
    protected AbsBaseChangeNotifier(boolean isReleasedOnTerminate) {
        if (isReleasedOnTerminate) {
            ApplicationTerminateManager.getInstance().addTerminateCallBack(this);
            SingletonsManager.getInstance().register(this);
        }
    }

    @Override
    public void releaseResource(Context context) {
    }

    @Override
    public void onTerminate() {
        // Termination goes through the same asynchronous path, so the system call happens after
        // onTerminate returns.
        unregister();
    }

    /**
     * 注册监听，简单做一些幂等，容错处理
     *
     * @param name: register name
     */
    public void register(String name) {
        mIsWanted = true;
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            synchronized (mIsRegistered) {
                // The compareAndSet skips a second system registration, and a failed call resets
                // the flag so a later register can try again.
                if (mIsWanted && mIsRegistered.compareAndSet(false, true)) {
                    try {
                        ActivityManagerEx.registerHwActivityNotifier(this, name);
                        Logger.info(TAG, "register success:" + name);
                    } catch (SecurityException e) {
                        mIsRegistered.set(false);
                        Logger.warn(TAG, "register filled: SecurityException");
                    } catch (Exception e) {
                        mIsRegistered.set(false);
                        Logger.warn(TAG, "register filled:" + name);
                    }
                } else {
                    Logger.info(TAG, "has been registered:" + name);
                }
            }
        }, TAG + ".register"));
    }

    public void unregister() {
        mIsWanted = false;
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            synchronized (mIsRegistered) {
                // Mirrors register: it unregisters only when currently registered and restores the
                // flag if the system call fails.
                if (!mIsWanted && mIsRegistered.compareAndSet(true, false)) {
                    try {
                        ActivityManagerEx.unregisterHwActivityNotifier(this);
                        Logger.info(TAG, "unregister success:" + this);
                    } catch (SecurityException e) {
                        mIsRegistered.set(true);
                        Logger.warn(TAG, "unregister filled:: SecurityException");
                    } catch (Exception e) {
                        mIsRegistered.set(true);
                        Logger.warn(TAG, "unregister filled:" + this);
                    }
                } else {
                    Logger.info(TAG, "has been unregistered:" + this);
                }
            }
        }, TAG + ".unregister"));
    }
}
