/*
 * Registers this object as a system activity notifier and unregisters it when the application
 * terminates, running both system calls as tasks on a shared thread pool. An atomic flag records
 * whether a registration is held, so repeated register calls do nothing until an unregister
 * succeeds. A failed system call puts the flag back to its earlier value. Subclasses handle the
 * notifications and choose the type string passed to register.
 */
package com.huawei.android.launcher.common.manager.ams;

import android.content.Context;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.IHwActivityNotifierEx;
import com.huawei.android.launcher.common.ui.base.ApplicationTerminateManager;
import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbsBaseChangeNotifier extends IHwActivityNotifierEx
    implements ApplicationTerminateManager.TerminateCallBack, ISingleton {
    private static final String TAG = "AbsBaseChangeNotifier";
    /**
     * True from a successful register until the next successful unregister; only the task that
     * wins the compare-and-set calls the system service.
     */
    private AtomicBoolean mIsRegistered = new AtomicBoolean(false);

    /**
     * Hooks onTerminate into application shutdown and enrolls the instance with the singleton
     * manager, so every subclass instance is tracked from construction.
     */
    AbsBaseChangeNotifier() {
        ApplicationTerminateManager.getInstance().addTerminateCallBack(this);
        SingletonsManager.getInstance().register(this);
    }

    @Override
    public void releaseResource(Context context) {
    }

    @Override
    public void onTerminate() {
        unregister();
    }

    /**
     * 在线程池中向AMS注册通知
     *
     * @param type type
     */
    public void register(String type) {
        Executors.THREAD_POOL_EXECUTOR.execute(() -> {
            // The flag is claimed before the system call, so of two concurrent register tasks only
            // one registers and the other just logs.
            if (mIsRegistered.compareAndSet(false, true)) {
                try {
                    ActivityManagerEx.registerHwActivityNotifier(this, type);
                    Logger.info(TAG, "register success:" + type);
                } catch (Exception e) {
                    // Rolls back the claim so that a later register call can retry.
                    mIsRegistered.set(false);
                    Logger.warn(TAG, "register filled:" + type);
                }
            } else {
                Logger.info(TAG, "has been registered:" + type);
            }
        });
    }

    private void unregister() {
        Executors.THREAD_POOL_EXECUTOR.execute(() -> {
            // Only a notifier that is currently registered is unregistered; otherwise the task
            // only logs.
            if (mIsRegistered.compareAndSet(true, false)) {
                try {
                    ActivityManagerEx.unregisterHwActivityNotifier(this);
                    Logger.info(TAG, "unregister success:" + this);
                } catch (Exception e) {
                    mIsRegistered.set(true);
                    Logger.warn(TAG, "unregister filled:" + this);
                }
            } else {
                Logger.info(TAG, "has been unregistered:" + this);
            }
        });
    }
}
