/*
 * Singleton broadcast receiver that turns the three user broadcasts (background, foreground,
 * unlocked) into matching calls on the UserChangedManager singleton. register() and unRegister()
 * attach it to and detach it from the application context. An AtomicBoolean flag turns repeated
 * calls into logged no-ops. The constructor adds it to ApplicationTerminateManager, so termination
 * unregisters it, and to SingletonsManager. Its releaseResource is empty, so a resource release
 * leaves the registration and the flag as they were.
 */
package com.huawei.android.launcher.common.manager.user.multiuser;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.android.launcher.common.broadcast.AbsBaseBroadcastReceiver;
import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.common.ui.base.ApplicationTerminateManager;
import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;
import com.huawei.android.launcher.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * User Changed Receiver for receive the user broadcast
 *
 */
public class UserChangedReceiver extends AbsBaseBroadcastReceiver implements
        ApplicationTerminateManager.TerminateCallBack, ISingleton {
    private static final String TAG = "UserChangedReceiver";

    private static final UserChangedReceiver INSTANCE = new UserChangedReceiver();

    /**
     * True between a completed register() and the next unRegister(). It prevents a second
     * registration and stops unregisterReceiver from being called on a receiver that was never
     * registered, which Android rejects with an exception.
     */
    private AtomicBoolean mIsRegistered = new AtomicBoolean(false);

    /**
     * Runs once, when INSTANCE is created at class load, so each callback is added a single time.
     */
    private UserChangedReceiver() {
        ApplicationTerminateManager.getInstance().addTerminateCallBack(this);
        SingletonsManager.getInstance().register(this);
    }

    public static UserChangedReceiver getInstance() {
        return INSTANCE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If either argument is null, nothing is dispatched.
        if (context == null || intent == null) {
            return;
        }

        if (Intent.ACTION_USER_BACKGROUND.equals(intent.getAction())) {
            Logger.info(TAG, "ACTION_USER_BACKGROUND");
            UserChangedManager.getInstance().doUserBackgroundBusiness(intent);
        } else if (Intent.ACTION_USER_FOREGROUND.equals(intent.getAction())) {
            Logger.info(TAG, "ACTION_USER_FOREGROUND");
            UserChangedManager.getInstance().doUserForegroundBusiness(intent);
        } else if (Intent.ACTION_USER_UNLOCKED.equals(intent.getAction())) {
            Logger.info(TAG, "ACTION_USER_UNLOCKED");
            UserChangedManager.getInstance().doUserUnLockBusiness(intent);
        } else {
            Logger.info(TAG, "invalid action: " + intent.getAction());
        }
    }

    @Override
    public String getIntentAction() {
        // No single action is given here, because the three actions come from createIntentFilter()
        // instead.
        return null;
    }

    @Override
    public void register() {
        if (mIsRegistered.get()) {
            Logger.info(TAG, "UserChangedReceiver has been registered");
            return;
        }

        // The application context is used so the registration is not tied to any activity's
        // lifetime.
        AbsBaseLauncherApplication.getApplication().registerReceiver(this,
                createIntentFilter());
        // The flag is set only after registerReceiver returns, so an exception there leaves it
        // false.
        mIsRegistered.set(true);
    }

    @Override
    public void unRegister() {
        if (!mIsRegistered.get()) {
            Logger.info(TAG, "UserChangedReceiver has been registered");
            return;
        }

        AbsBaseLauncherApplication.getApplication().unregisterReceiver(this);
        mIsRegistered.set(false);
    }

    @Override
    public IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_BACKGROUND);
        filter.addAction(Intent.ACTION_USER_FOREGROUND);
        filter.addAction(Intent.ACTION_USER_UNLOCKED);
        return filter;
    }

    /**
     * @param context
     */
    @Override
    public void releaseResource(Context context) {
        // Not to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTerminate() {
        // Detaches the receiver when the application terminates. If it was never registered, this
        // only logs.
        unRegister();
    }
}
