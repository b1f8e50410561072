/*
 * Routes six provider call method names to their task objects and turns badge changes into
 * launcher UI updates. The base handler looks tasks up through getBusinessMap. Each static helper
 * posts its work to the main looper, so the callback runs on the UI thread whatever thread calls
 * the helper. The launcher is looked up only when the posted work runs; if it is not a
 * RightTopMarkUpdaterManagerCallback then, the update is dropped.
 */
package com.huawei.android.launcher.badge.impl;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodHandler;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.righttopmark.RightTopMarkUpdaterManagerCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The provider calls by which other apps set icon badges (unread marks, the badge switch,
 * notification states); each change is shown on the home screen's icons.
 */
public class BadgeCallMethodHandler extends BaseCallMethodHandler {
    /**
     * One map is shared by every instance and filled once by the static block. A capacity of 8
     * holds the six entries without resizing at the default load factor.
     */
    private static final Map<String, ICallMethodTask> BUSINESS_MAP = new HashMap<>(8);

    /**
     * Work posted here runs on the UI thread, where the launcher's views may be touched.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    static {
        BUSINESS_MAP.put("change_badge", new ChangeBadgeTaskImpl());
        BUSINESS_MAP.put("setUnreadState", new SetUnreadStateTaskImpl());
        BUSINESS_MAP.put("setAllUnreadStates", new SetAllUnreadStateTaskImpl());
        BUSINESS_MAP.put("setBadgeState", new SetBadgeStateTaskImpl());
        BUSINESS_MAP.put("setNotificationState", new SetNotificationStateTaskImpl());
        BUSINESS_MAP.put("refreshNotificationState", new RefreshNotificationStateTaskImpl());
    }

    @Override
    protected Map<String, ICallMethodTask> getBusinessMap() {
        return BUSINESS_MAP;
    }

    @Override
    public boolean isPermissionSatisfy(BaseCallMethodInvoker.CallMethodParams params) {
        return true;
    }

    /**
     * Shows the activity's unread mark again, with its current count.
     */
    static void unreadBadgeStateUpdate(String packageName, String className, int userId) {
        // A ComponentName needs both names, so a call missing either one updates nothing.
        if (packageName == null || className == null) {
            return;
        }
        // The count is read on the calling thread at call time and captured by the lambda, so the
        // mark shows the count as it was when this method ran.
        int count = RightTopMarkUpdaterManager.getUnreadNumByComponentName(new ComponentName(packageName, className),
                UserHandleCompat.fromUser(UserHandle.of(userId)));
        // The callback takes the class name before the package name.
        onLauncher(callback -> callback.unreadBadgeStateUpdate(className, packageName, count));
    }

    static void setAllUnreadStates(boolean state) {
        onLauncher(callback -> callback.setAllUnreadStates(state));
    }

    static void updateViewBadgeState() {
        onLauncher(RightTopMarkUpdaterManagerCallback::updateViewBadgeState);
    }

    /**
     * Launcher.getLauncher() is read inside the runnable, not when posting, so a launcher
     * recreated in between still gets the update; a null launcher fails the instanceof test and
     * the action is skipped.
     */
    private static void onLauncher(Consumer<RightTopMarkUpdaterManagerCallback> action) {
        MAIN_HANDLER.post(() -> {
            Launcher launcher = Launcher.getLauncher();
            if (launcher instanceof RightTopMarkUpdaterManagerCallback) {
                action.accept((RightTopMarkUpdaterManagerCallback) launcher);
            }
        });
    }
}
