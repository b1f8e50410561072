/*
 * Holds a resource-use grant from the power kit service for as long as keep-alive is requested,
 * and renews it on a repeating alarm. The constructor binds to the service in the background.
 * startKeepAlive applies for use, registers the alarm receiver and arms an exact alarm 20 minutes
 * out. Each alarm reapplies and arms the next one. stopKeepAlive unregisters the receiver, cancels
 * the alarm and releases the grant. Pool tasks and initPowerKit serialize on this instance's
 * monitor, and each task rechecks mIsKeepAlive, so a quick start followed by a stop ends in the
 * state requested last.
 */
package com.huawei.android.launcher.powerkit;

import static com.huawei.android.launcher.utils.thread.Executors.OFFLOAD_EXECUTOR;
import static com.huawei.android.launcher.utils.thread.Executors.THREAD_POOL_EXECUTOR;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.os.SystemClock;

import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.BroadcastReceiverUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.powerkit.HuaweiPowerKit;
import com.huawei.android.powerkit.PowerKitConnection;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Adapter to powerkit framework.
 */
public class LauncherPowerKit {
    private static final String TAG = LauncherPowerKit.class.getSimpleName();

    /**
     * One action is used for both the receiver's filter and the alarm's PendingIntent, so the
     * receiver accepts only this alarm.
     */
    private static final String ALARM_POWERKIT_ACTION = "huawei.powerkit.action.AlarmReceiver";

    /**
     * Passed with the receiver registration as the permission a broadcaster must hold.
     */
    private static final String ALARM_BROADCAST_PERMISSION = "com.huawei.permission.ALARM_RECEIVER_POWERKIT";

    /**
     * Apply and unapply both pass this same user type, so the release targets the grant that was
     * applied for.
     */
    private static final int USER_TPYE_USER_LAUNCHER = 65535;

    // resource use timeout, 30 minutes
    private static final long TIMEOUT_VALUE = 1800000L;

    // alarm interval, 20 minutes
    private static final long INTERVAL = 1200000L;

    // application package name
    private String mPkgName;

    // application context
    private Context mContext;

    /**
     * Volatile because it is written by pool threads and by the binding callback, and read on the
     * offload handler. Null means not bound, and applyForResourceUse then binds again.
     */
    private volatile HuaweiPowerKit mPowerKit;

    /**
     * Non-null only while initPowerKit waits for the connection callback.
     */
    private volatile CountDownLatch mCountDownLatch;

    /**
     * Stays null when the constructor got a null context.
     */
    private AdvertiseAlarmReceiver mAdvertiserReceiver = null;

    /**
     * Set by the connection callbacks. initPowerKit reads it after its wait to decide whether to
     * keep mPowerKit.
     */
    private AtomicBoolean mIsPowerKitConnected = new AtomicBoolean(false);

    /**
     * Reset on each start and each successful apply, and incremented once per delayed retry;
     * retries stop after it passes 5.
     */
    private AtomicInteger mRetryCount = new AtomicInteger(0);

    private PowerKitConnection mConnection = new PowerKitConnection() {
        @Override
        public void onServiceDisconnected() {
            Logger.info(TAG, "onServiceDisconnected");
            // Sets the flag to false if it was true; the next apply will find mPowerKit null and
            // bind again.
            mIsPowerKitConnected.compareAndSet(true, false);
            mPowerKit = null;
        }

        @Override
        public void onServiceConnected() {
            Logger.info(TAG, "onServiceConnected");
            mIsPowerKitConnected.compareAndSet(false, true);
            // Read into a local because initPowerKit may null the field between the check and
            // countDown.
            CountDownLatch latch = mCountDownLatch;
            if (latch != null) {
                latch.countDown();
            }
        }
    };

    /**
     * The requested keep-alive state. start and stop flip it at once, so repeated calls do
     * nothing, and queued tasks recheck it under the lock.
     */
    private AtomicBoolean mIsKeepAlive = new AtomicBoolean(false);

    /**
     * LauncherPowerKit.
     *
     * @param context context
     * @param pkgName application package name
     */
    public LauncherPowerKit(Context context, String pkgName) {
        // initPowerKit runs on the pool because it can block for up to 3 seconds. mContext, mPkgName
        // and mAdvertiserReceiver are set here. With a null context they are never set.
        if (context == null) {
            Logger.err(TAG, "context is null");
            return;
        }
        // The application context is used for binding, receiver registration and alarms, so none
        // of these hold the caller's context.
        mContext = context.getApplicationContext();
        mPkgName = pkgName;
        mAdvertiserReceiver = new AdvertiseAlarmReceiver();
        THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            initPowerKit();
        }, "LauncherPowerKit.LauncherPowerKit"));
    }

    /**
     * Synchronized with the keep-alive tasks. The await returns as soon as onServiceConnected
     * counts down, or after 3 s. Success is judged by the connection flag, not by the await
     * result. Example: if the callback arrives at 1 s, the wait ends early, the flag is true and
     * the instance is kept.
     */
    private synchronized void initPowerKit() {
        // The latch is installed before getInstance, so a callback that fires during getInstance
        // still finds it.
        mCountDownLatch = new CountDownLatch(1);
        try {
            mPowerKit = HuaweiPowerKit.getInstance(mContext, mConnection);
            // add 3s timeout while binding powerkit service.
            mCountDownLatch.await(3, TimeUnit.SECONDS);
        } catch (SecurityException | InterruptedException e) {
            Logger.err(TAG, "initPowerKit exception:" + e.getLocalizedMessage());
        }
        // A callback after this point finds no latch and only sets the flag.
        mCountDownLatch = null;
        // This check also covers the exception paths, so callers see null unless the connection
        // was confirmed.
        if (!mIsPowerKitConnected.get()) {
            mPowerKit = null;
        }
        Logger.info(TAG, "initPowerKit, service connected state: " + mIsPowerKitConnected.get());
    }

    /**
     * Start keepAlive feature, this method could be called multiply times.
     */
    public void startKeepAlive() {
        // The count is reset before the compareAndSet, so a repeat call while already alive still
        // gives the retry chain a fresh budget of five.
        mRetryCount.set(0);
        // Only the false-to-true change queues work.
        if (mIsKeepAlive.compareAndSet(false, true)) {
            Logger.info(TAG, "startKeepAlive");
            THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
                synchronized (this) {
                    // A stopKeepAlive may have run between queueing and running; if so, nothing is
                    // set up.
                    if (!mIsKeepAlive.get()) {
                        return;
                    }
                    applyForResourceUse();
                    registerReceiver();
                    // Clears any alarm left pending before arming a new one.
                    cancelAlarm();
                    // Uses the ELAPSED_REALTIME base: at elapsed 5,000,000 ms the alarm fires at
                    // 6,200,000 ms.
                    startAlarm(SystemClock.elapsedRealtime() + INTERVAL);
                }
            }, "LauncherPowerKit.startKeepAlive"));
        }
    }

    /**
     * Stop keepAlive feature, this method could be called multiply times.
     */
    public void stopKeepAlive() {
        // Only the true-to-false change queues teardown.
        if (mIsKeepAlive.compareAndSet(true, false)) {
            Logger.info(TAG, "stopKeepAlive");
            THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
                synchronized (this) {
                    // A later start set the flag again, so teardown is skipped and the running
                    // setup is kept.
                    if (mIsKeepAlive.get()) {
                        return;
                    }
                    // The receiver and the alarm are removed before the grant is released.
                    unregisterReceiver();
                    cancelAlarm();
                    releaseApplyResourceUse();
                }
            }, "LauncherPowerKit.stopKeepAlive"));
        }

    }

    /**
     * Each alarm is one-shot, so every delivery reapplies and arms the next alarm, forming a
     * 20-minute chain. Work runs on the pool under the outer instance's monitor, the same lock
     * used by start, stop and initPowerKit.
     */
    private class AdvertiseAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger.err(TAG, "intent is null.");
                return;
            }
            final String action = intent.getAction();
            // A broadcast with any other action is logged and ignored.
            if (!ALARM_POWERKIT_ACTION.equals(action)) {
                Logger.err(TAG, "AlarmReceiver not expected action: " + action);
                return;
            }
            THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
                Logger.info(TAG, "This is Advertise Alarm Receiver");
                synchronized (LauncherPowerKit.this) {
                    if (!mIsKeepAlive.get()) {
                        return;
                    }
                    LauncherPowerKit.this.applyForResourceUse();
                    // The alarm that just fired is no longer pending, so no cancel is needed
                    // before arming.
                    LauncherPowerKit.this.startAlarm(SystemClock.elapsedRealtime() + INTERVAL);
                }
            }, "LauncherPowerKit.onReceive"));
        }
    }

    /**
     * register receiver, this method should be called only once.
     */
    private void registerReceiver() {
        // create an intent filter and add the actions to respond to
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ALARM_POWERKIT_ACTION);
        BroadcastReceiverUtil.registerReceiverSafely(mContext, mAdvertiserReceiver, intentFilter, ALARM_BROADCAST_PERMISSION);
        Logger.info(TAG, "registerReceiver");
    }

    /**
     * unregister receiver, this method should be called only once.
     */
    private void unregisterReceiver() {
        // Both are null when the constructor got a null context.
        if (mAdvertiserReceiver == null || mContext == null) {
            Logger.err(TAG, "unregisterReceiver fail.");
            return;
        }
        BroadcastReceiverUtil.unregisterReceiverSafely(mContext, mAdvertiserReceiver);
        Logger.info(TAG, "unregisterReceiver");
    }

    /**
     * Apply for resource use at powerkit.
     *
     * @return boolean
     */
    private boolean applyForResourceUse() {
        // When not bound, this calls initPowerKit, which can block up to 3 s. The grant lasts 30
        // minutes and the alarm renews it every 20, leaving 10 minutes of overlap. It runs under
        // the lock from pool tasks, but without it from handler retries.
        boolean isApplySuccess = false;
        try {
            if (mPowerKit == null) {
                initPowerKit();
            }
            if (mPowerKit != null) {
                isApplySuccess =
                        mPowerKit.applyForResourceUse(mPkgName, USER_TPYE_USER_LAUNCHER, TIMEOUT_VALUE,
                                "user-launcher is supporting super-launcher");
            }
        } catch (RemoteException remoteException) {
            isApplySuccess = false;
            Logger.err(TAG, "applyForResourceUse remoteException:" + remoteException.getLocalizedMessage());
        }
        // If apply fail, schedule retry after one second, max count is 5.
        if (isApplySuccess) {
            mRetryCount.set(0);
        } else {
            // On failure one retry is posted 1 s later on the offload handler. The first five
            // retries raise the count to 1 through 5 and call this method again. The sixth post
            // raises it to 6 and stops, so there are at most six attempts.
            OFFLOAD_EXECUTOR.getHandler().postDelayed(() -> {
                // If not keep alive, no need to continue retry, return directly.
                if (!mIsKeepAlive.get()) {
                    return;
                }
                // Each failed retry posts the next one, so this counter alone bounds the chain.
                if (mRetryCount.incrementAndGet() <= 5) {
                    applyForResourceUse();
                } else {
                    Logger.info(TAG, "over max retry count");
                }
            }, 1000);
        }
        Logger.info(TAG, "isApplySuccess is " + isApplySuccess);
        return isApplySuccess;
    }

    /**
     * Release the resource use applied at powerkit.
     *
     * @return boolean
     */
    private boolean releaseApplyResourceUse() {
        boolean isReleaseSuccess = false;
        try {
            // When not bound, the instance is fetched without waiting for the connection callback
            // and unapply is tried immediately.
            if (mPowerKit != null) {
                isReleaseSuccess = mPowerKit.unapplyForResourceUse(mPkgName, USER_TPYE_USER_LAUNCHER);
            } else {
                Logger.info(TAG, "init PowerKit again");
                mPowerKit = HuaweiPowerKit.getInstance(mContext, mConnection);
                if (mPowerKit != null) {
                    isReleaseSuccess = mPowerKit.unapplyForResourceUse(mPkgName, USER_TPYE_USER_LAUNCHER);
                }
            }
        } catch (RemoteException e) {
            Logger.err(TAG, "RemoteException " + e.getLocalizedMessage());
        }
        Logger.info(TAG, "isReleaseSuccess is " + isReleaseSuccess);
        return isReleaseSuccess;
    }

    /**
     * Start alarm.
     *
     * @param triggerAtTime trigger time
     */
    private void startAlarm(long triggerAtTime) {
        Logger.info(TAG, "Start alarm");
        AlarmManager am = mContext.getSystemService(AlarmManager.class);
        if (am == null) {
            Logger.err(TAG, "Alarm manager is null");
            return;
        }
        // Exact and allowed while idle, so the renewal still fires in doze.
        am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, triggerAtTime, getPendingIntent());
    }

    /**
     * Cancel alarm.
     */
    private void cancelAlarm() {
        Logger.info(TAG, "Cancel alarm");
        // getPendingIntent builds an equal intent with the same request code, so this matches the
        // PendingIntent set in startAlarm.
        PendingIntent pendingIntent = getPendingIntent();
        AlarmManager am = mContext.getSystemService(AlarmManager.class);
        if (am != null && pendingIntent != null) {
            am.cancel(pendingIntent);
        }
    }

    /**
     * Get pendingIntent.
     *
     * @return PendingIntent
     */
    private PendingIntent getPendingIntent() {
        Intent intent = new Intent();
        intent.setAction(ALARM_POWERKIT_ACTION);
        // Request code 1 and a fixed action make every call resolve to the same PendingIntent.
        return PendingIntent.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
