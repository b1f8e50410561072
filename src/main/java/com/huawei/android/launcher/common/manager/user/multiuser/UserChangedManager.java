package com.huawei.android.launcher.common.manager.user.multiuser;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * User Changed Manager for receive the user broadcast message, and popup to
 * interesting business
 *
 */
public class UserChangedManager implements ISingleton {
    private static final String TAG = "UserChangedManager";

    private static final UserChangedManager INSTANCE = new UserChangedManager();

    /**
     * Copy-on-write lets each dispatch loop iterate a snapshot. A listener may register or
     * unregister inside a callback without a ConcurrentModificationException, and the change
     * applies from the next event.
     */
    private List<IUserChangedListener> mUserChangedListenerList = new CopyOnWriteArrayList<>();

    private UserChangedManager() {
        // Registering here ties this manager's releaseResource to the shared singleton release.
        SingletonsManager.getInstance().register(this);
    }

    public static UserChangedManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void releaseResource(Context context) {
        // Drops every listener. Each must register again to receive later events.
        mUserChangedListenerList.clear();
    }

    /**
     * Register one business when user change business is need to perform with
     * multiuser feature support
     *
     * @param userChangedListener business for user changed we interesting
     */
    public void registerUserChangedManager(IUserChangedListener userChangedListener) {
        if (userChangedListener == null) {
            Logger.warn(TAG, "registerUserChangedManager with null userChangedListener");
            return;
        }

        // Duplicates are ignored, so a listener is notified once per event.
        if (!mUserChangedListenerList.contains(userChangedListener)) {
            mUserChangedListenerList.add(userChangedListener);
        }
    }

    /**
     * Unregister one business when user change business is need to perform with
     * multiuser feature support
     *
     * @param userChangedListener business for user changed we interesting
     */
    public void unregisterUserChangedManager(IUserChangedListener userChangedListener) {
        if (userChangedListener == null) {
            Logger.warn(TAG, "registerUserChangedManager with null userChangedListener");
            return;
        }
        // Unregistering a listener that was never added does nothing.
        if (mUserChangedListenerList.contains(userChangedListener)) {
            mUserChangedListenerList.remove(userChangedListener);
        }
    }

    /**
     * Perform with the user background business when the Intent is valid
     *
     * @param intent user broadcast
     */
    public void doUserBackgroundBusiness(Intent intent) {
        //当用户切换时，清空资源，下次使用重新获取
        List<IUserChangedListener> registeredListeners = new ArrayList<>(mUserChangedListenerList);
        SingletonsManager.getInstance().releaseResource(AbsBaseLauncherApplication.getApplication());
        for (IUserChangedListener registeredListener : registeredListeners) {
            registerUserChangedManager(registeredListener);
        }

        // Singletons are released before any listener runs, so listeners see freshly released
        // state. An exception from one listener is logged by class name only, and the rest still
        // run.
        for (IUserChangedListener userChangedListener : mUserChangedListenerList) {
            try {
                userChangedListener.doUserToBackground(intent);
            } catch (Exception e) {
                Logger.err(TAG, " doUserBackgroundBusiness with err : "
                        + userChangedListener.getClass().getSimpleName());
            }
        }
    }

    /**
     * Perform with the user foreground business when the Intent is valid
     *
     * @param intent user broadcast
     */
    public void doUserForegroundBusiness(Intent intent) {
        // Same isolation as the background path, but nothing is released first.
        for (IUserChangedListener userChangedListener : mUserChangedListenerList) {
            try {
                userChangedListener.doUserToForeground(intent);
            } catch (Exception e) {
                Logger.err(TAG,
                        " doUserForegroundBusiness with err : " + userChangedListener.getClass().getSimpleName());
            }
        }
    }

    /**
     * Perform business after the user unlock
     *
     * @param intent user broadcast
     */
    public void doUserUnLockBusiness(Intent intent) {
        for (IUserChangedListener userChangedListener : mUserChangedListenerList) {
            try {
                userChangedListener.doUserToUnLock(intent);
            } catch (Exception e) {
                Logger.err(TAG, "doUserUnLockBusiness err:" + userChangedListener.getClass().getSimpleName());
            }
        }
    }
}
