/*
 * Listens for app market broadcasts that report a package update starting or ending and mirrors
 * them into AppMarketUpdatingPackagesCache. A start adds the package and schedules a two-minute
 * reset on the main executor's handler; an end cancels that reset and removes the package. If no
 * end arrives within two minutes, the reset drops the package itself, so a lost end broadcast
 * cannot leave it marked as updating. Registration is guarded by an atomic flag, and the
 * application terminate callback unregisters the receiver.
 */
package com.huawei.android.launcher.common.manager.pms.appmarket;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.common.broadcast.AbsBaseBroadcastReceiver;
import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.common.ui.base.ApplicationTerminateManager;
import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 应用商店更新应用状态广播接收器
 *
 */
public class AppMarketUpdatingPackagesReceiver extends AbsBaseBroadcastReceiver implements ISingleton,
    ApplicationTerminateManager.TerminateCallBack {
    private static final String TAG = "AppMarketUpdatingPackagesReceiver";

    private static final AppMarketUpdatingPackagesReceiver INSTANCE = new AppMarketUpdatingPackagesReceiver();

    /**
     * The only action onReceive acts on; getIntentAction also returns it.
     */
    private static final String UPDATE_PACKAGES_STATUS_ACTION = "com.huawei.intent.action.UPDATING_PACKAGES_STATUS";

    private static final String UPDATE_PACKAGES_NAME = "updatePackageName";

    private static final String UPDATE_STATUS = "status";

    /**
     * Values of the status extra; any other value falls through the switch and only gets logged.
     */
    private static final int UPDATING_PACKAGES_START = 0;

    private static final int UPDATING_PACKAGES_END = 1;

    /**
     * 2 × 60 × 1000 = 120000 milliseconds, the delay given to postDelayed for each reset task.
     */
    private static final int RESET_PACKAGE_TWO_MINUTES = 2 * 60 * 1000;

    /**
     * Tracks registration so register and unRegister each act only on a real state change: a
     * second register while registered, or an unRegister while not registered, does nothing.
     */
    private AtomicBoolean mIsHaveRegistered = new AtomicBoolean(false);

    /**
     * Pending delayed checks, keyed by package name.
     */
    private final Map<String, Runnable> mResetTasks = new HashMap<>();

    private AppMarketUpdatingPackagesReceiver() {
        SingletonsManager.getInstance().register(this);
        // Added as a terminate callback so onTerminate can unregister the receiver when the
        // application shuts down.
        ApplicationTerminateManager.getInstance().addTerminateCallBack(this);
    }

    /**
     * 获取 {@link AppMarketUpdatingPackagesReceiver} 对象实例
     *
     * @return AppMarketUpdatingPackagesReceiver
     */
    public static AppMarketUpdatingPackagesReceiver getInstance() {
        return INSTANCE;
    }

    /**
     * Holds nothing to release here; the shared cache clears its list through its own
     * releaseResource.
     */
    @Override
    public void releaseResource(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        String action = intent.getAction();
        // Any other action only logs a warning.
        if (UPDATE_PACKAGES_STATUS_ACTION.equals(action)) {
            Logger.info(TAG, "ACTION_PACKAGE_UPDATE");
            handleUpdatingPackages(intent);
        } else {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "invalid intent: %s",
                intent.getAction()));
        }
    }

    /**
     * 注册
     */
    @Override
    public void register() {
        if (mIsHaveRegistered.compareAndSet(false, true)) {
            AbsBaseLauncherApplication.getApplication().registerReceiver(this, createIntentFilter());
        }
    }

    /**
     * 反注册
     */
    @Override
    public void unRegister() {
        if (mIsHaveRegistered.compareAndSet(true, false)) {
            AbsBaseLauncherApplication.getApplication().unregisterReceiver(this);
        }
    }

    @Override
    public String getIntentAction() {
        return UPDATE_PACKAGES_STATUS_ACTION;
    }

    private void handleUpdatingPackages(Intent intent) {
        // A missing package name becomes the empty string, which the cache ignores, and a missing
        // status defaults to end, so such a broadcast never marks a package as updating.
        String packageName = IntentUtils.getIntentStringExtra(intent, UPDATE_PACKAGES_NAME, "");
        int status = IntentUtils.getIntentIntExtra(intent, UPDATE_STATUS, UPDATING_PACKAGES_END);
        Logger.info(TAG, String.format(Locale.ENGLISH, "packageUpdate "
            + "packageName = %s, status = %d", packageName, status));

        switch (status) {
            case UPDATING_PACKAGES_START:
                doUpdatingPackagesStart(packageName);
                break;
            case UPDATING_PACKAGES_END:
                doUpdatingPackagesEnd(packageName);
                break;
            default:
                break;
        }
    }

    private void doUpdatingPackagesStart(String packageName) {
        // A repeated start for a package already marked as updating is ignored and keeps the
        // existing timer, so the two-minute window counts from the first start.
        if (AppMarketUpdatingPackagesCache.getInstance().isUpdating(packageName)) {
            Logger.warn(TAG, " the current package is updating");
            return;
        }
        AppMarketUpdatingPackagesCache.getInstance().addPackage(packageName);

        // Runs on the main handler after the delay: it first drops its own map entry, then removes
        // the package if it is still marked as updating; for example, a start at 0 s with no
        // matching end leaves the package cleared at 120 s.
        Runnable resetTask = () -> {
            mResetTasks.remove(packageName);
            if (!AppMarketUpdatingPackagesCache.getInstance().isUpdating(packageName)) {
                return;
            }

            Logger.warn(TAG, String.format(Locale.ENGLISH, "package update broadcast "
                + "maybe wrong:%s", packageName));

            if (AppMarketUpdatingPackagesCache.getInstance().isUpdating(packageName)) {
                AppMarketUpdatingPackagesCache.getInstance().removePackage(packageName);
            }
        };
        // An older task stored for the same package is cancelled before the new one is posted, so
        // only the latest reset for a package stays queued.
        Runnable oldTask = mResetTasks.put(packageName, resetTask);
        if (oldTask != null) {
            Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(oldTask);
        }
        Executors.MAIN_EXECUTOR.getHandler().postDelayed(resetTask, RESET_PACKAGE_TWO_MINUTES);
    }

    private void doUpdatingPackagesEnd(String packageName) {
        // 需要在下次UPDATING_PACKAGES_ START到来之前，UPDATING_PACKAGES_ END从队列中移除
        Runnable resetTask = mResetTasks.remove(packageName);
        // Cancelling the pending reset stops a stale timer from clearing a package that a later
        // start marks as updating again.
        if (resetTask != null) {
            Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(resetTask);
        }
        if (AppMarketUpdatingPackagesCache.getInstance().isUpdating(packageName)) {
            AppMarketUpdatingPackagesCache.getInstance().removePackage(packageName);
        }
    }

    @Override
    public void onTerminate() {
        unRegister();
    }
}
